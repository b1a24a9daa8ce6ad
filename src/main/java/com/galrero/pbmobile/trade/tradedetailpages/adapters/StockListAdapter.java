/*
 * Binds position rows backed by PbFutureOption objects. Every row shows name, available amount,
 * average price at two decimals, held quantity, current price and floating profit or loss.
 * Futures/options positions also get a due-date section with days remaining and a rights icon, and
 * the deposit is shown only when getMMBZ is false. Other positions collapse that section and show
 * a position icon instead.
 */
package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.pbmobile.trade.tradedetailpages.datamanager.StockDataManager;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems.StockListItem;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbFutureOption;

import java.util.List;

import net.minidev.json.JSONObject;

/**
 * 持仓列表的adapter
 */

public class StockListAdapter extends BaseTradeAdapter<PbFutureOption, StockListItem, FragmentActivity> {
    public StockListAdapter(FragmentActivity context, List<PbFutureOption> dataList) {
        super(context, dataList);
    }

    @Override
    protected void bindView(StockListItem viewHolder, @NonNull PbFutureOption cellData, int position, View view, ViewGroup viewGroup) {
        bindItem(viewHolder, cellData, position, view, viewGroup);
    }

    @Override
    protected StockListItem createViewHolder(FragmentActivity context) {
        return createItem(context);
    }

    protected StockListItem createItem(FragmentActivity context) {
        return new StockListItem(context);
    }


    protected void bindItem(StockListItem viewHolder, @NonNull PbFutureOption cellData, int i, View view, ViewGroup viewGroup) {
        // Name, average price, held quantity, due date and deposit are dereferenced directly, so
        // each must be non-null.
        viewHolder.setName(cellData.getHyName().toString());
        viewHolder.setAvailableAmount(String.valueOf(cellData.getKyNum()));
        viewHolder.setAvgPrice(
                PbTradeDetailUtils.formatNumber(cellData.getOriginalAveragePrice().toString(), 2)
        );
        viewHolder.setQuantity(cellData.getCcNum().toString());

        boolean isMMBZ = cellData.getMMBZ();
        // isQHQQ decides whether the due-date section applies, and the holder's stored flag is
        // read back just below.
        boolean hasDueDate = cellData.isQHQQ();
        viewHolder.setHasDueDate(hasDueDate);
        if (viewHolder.hasDueDate) {
            String dueDate = cellData.getDueDate().toString();
            viewHolder.setDueDate(dueDate);
            // Days left are computed from the due-date string against today.
            viewHolder.setDaysLeft(PbTradeDetailUtils.getDaysToToday(dueDate));
            viewHolder.setRightsIcon(isMMBZ);
            // The section is expanded only when getMMBZ is false, which is also the only case that
            // shows the deposit.
            viewHolder.setDueSectionExpanded(isMMBZ ? false : true);
            if (!isMMBZ) {
                viewHolder.setDeposit(cellData.getBaoZJ().toString());
            }
        } else {
            viewHolder.setDueSectionExpanded(false);
            // The second icon flag is true only when getMMBZ is false.
            viewHolder.setPositionIcon(false, isMMBZ ? false : true, false);
        }
        viewHolder.setCurrentPrice(String.valueOf(cellData.getNowPrice()));
        viewHolder.setFloating(String.valueOf(cellData.getFDYK()));
    }

    /**
     * Resolves the display name from code field "54" and market field "63" through
     * StockDataManager, falling back to field "64" when the result is empty.
     */
    private void bindItemFields(StockListItem viewHolder, JSONObject cellData) {
        String code = cellData.getAsString("54");
        String marketName = cellData.getAsString("63");
        String name = StockDataManager.getInstance()
                .getHqName(code, marketName);
        viewHolder.setName(TextUtils.isEmpty(name) ? cellData.getAsString("64") : name);
    }

    /**
     * The raw List parameter only delegates, so setting a list still triggers a refresh.
     */
    @Override
    public void setDataList(List dataList) {
        super.setDataList(dataList);
    }
}
