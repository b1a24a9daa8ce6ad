/*
 * Binds cancellable-order rows, where each data item is a JSONObject record. For each row it
 * resolves the market and code through PbTradeDetailUtils. A name-table lookup for that market
 * decides whether the contract is futures or options. It then fills in name, side, price and
 * remaining quantity, and attaches a cancel-button listener that sends the row position to the
 * supplied handler. The holder type and item factory can be swapped by overriding createItem.
 */
package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems.CancellableListItem;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.List;

import net.minidev.json.JSONObject;

/**
 * 可撤列表的adapter
 */

public class CancellableListAdapter extends BaseTradeAdapter<Object, CancellableListItem, Context> {

    /**
     * May be null, in which case cancel clicks do nothing.
     */
    PbHandler handler;

    public CancellableListAdapter(Context context, PbHandler handler) {
        super(context);
        this.handler = handler;
    }

    public CancellableListAdapter(Context context, List<Object> dataList, PbHandler handler) {
        super(context, dataList);
        this.handler = handler;
    }


    @Override
    protected CancellableListItem createViewHolder(Context context) {
        return createItem(context);
    }

    @Override
    protected void bindView(CancellableListItem viewHolder, @NonNull Object cellData, int i, View view, ViewGroup viewGroup) {
        bindItem(viewHolder, cellData, i, view, viewGroup);
    }

    protected void bindItem(CancellableListItem viewHolder, @NonNull Object cellData, int i, View view, ViewGroup viewGroup) {
        // Items must be JSONObjects; any other type fails with a ClassCastException here.
        JSONObject json = (JSONObject) cellData;
        StringBuffer code = new StringBuffer();
        StringBuffer stockName = new StringBuffer();
        // code and stockName are filled in by the call as output buffers, and the return value is
        // the market id.
        int marketId = PbTradeDetailUtils.getMarketAndCode(json, code, stockName);
        // The market id is narrowed to short for the name-table lookup.
        PbNameTable namedb = PbHQDataManager.getInstance().getNameTable((short) marketId);
        // Without a name table for this market the row is not treated as futures or options.
        boolean isQHQQ = false;
        if (namedb != null) {
            // A fresh item is filled by getItemData, and its MarketID and GroupFlag drive the
            // futures/options check.
            PbNameTableItem nameItem = new PbNameTableItem();
            namedb.getItemData(nameItem, marketId, code.toString());
            isQHQQ = PbDataTools.isGroup110OrQQHQMarket(nameItem.MarketID, nameItem.GroupFlag);
        }
            // The name falls back in order: the resolved stock name, then field "64", then field
            // "63"; a null or empty value moves on to the next.
            String name = "";
            if (!TextUtils.isEmpty(stockName)) {
                name = stockName.toString();
            }
            if (TextUtils.isEmpty(name)) {
                name = json.getAsString("64");
            }
            if (TextUtils.isEmpty(name)) {
                name = json.getAsString("63");
            }
            // The second argument is the inverse of the futures/options flag.
            viewHolder.setName(name, !isQHQQ);

            PbTradeDetailUtils.bindSideText(viewHolder.directionText, (JSONObject) cellData);
            // Decimal places come from the market and code, so the same price can show different
            // precision per contract.
            viewHolder.setPrice(PbTradeDetailUtils.getPriceText(json, PbTradeDetailUtils.getPriceDecimal(marketId, code.toString())));
            String entrustAmount = json.getAsString("130");
            String dealAmount = json.getAsString("113");
            // Remaining quantity is entrusted minus dealt; e.g. "100" and "30" give 70, and any
            // fraction is dropped by the int cast.
            int cancelAmount = (int) (PbSTD.StringToValue(entrustAmount) - PbSTD.StringToValue(dealAmount));
            viewHolder.setQuantity(cancelAmount);

            // A new listener is made on every bind, so a recycled row reports its current
            // position.
            viewHolder.setOnClickListener(viewHolder.cdView, new BtnZhanKaiListener(i, viewHolder));
    }

    protected CancellableListItem createItem(Context context) {
        return new CancellableListItem(context);
    }

    /**
     * 撤单事件
     */
    private class BtnZhanKaiListener implements View.OnClickListener {
        /**
         * Captured at bind time; it goes stale if the list changes without a rebind.
         */
        private int position;
        private CancellableListItem item;

        BtnZhanKaiListener(int position, CancellableListItem item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // Reacts only to the cancel view; other views sharing this listener are ignored.
            if (view == item.cdView) {  //撤单
                if (handler != null) {
                    // The handler receives message code 100011, with the row index in arg1.
                    int message = 100011;
                    Message message1 = handler.obtainMessage();
                    message1.what = message;
                    message1.arg1 = position;
                    handler.sendMessage(message1);
                }
            }
        }
    }
}
