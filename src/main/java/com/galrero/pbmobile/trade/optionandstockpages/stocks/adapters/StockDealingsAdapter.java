/*
 * Formats the rows of the stock dealings list. Its columns come from StockConfig's dealings list,
 * rows use StockDealingsListItem holders, and each row gets an extra-info grid built from those
 * same dealings columns. shouldSkipItem, createViewHolder and createExtraAdapter forward to
 * protected methods that subclasses can replace, and the default shouldHandleItem returns false,
 * so every row is bound. formatField handles columns 114, 113, 64 and 112 itself and hands any
 * other column to the parent.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.views.StockDealingsListItem;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class StockDealingsAdapter extends BaseOptionAndStockAdapter<Object, StockDealingsListItem, Context> {

    @Override
    protected boolean shouldSkipItem(StockDealingsListItem holder, JSONObject itemData, Object result, int position) {
        return shouldHandleItem(holder, itemData, result, position);
    }

    @Nullable
    @Override
    protected BaseExtraInfosAdapter createExtraAdapter(StockDealingsListItem item, @NonNull JSONObject itemData) {
        return createExtraInfoAdapter(item, itemData);
    }

    @Override
    protected StockDealingsListItem createViewHolder(Context context) {
        return createListItem(context);
    }

    public StockDealingsAdapter(Context context) {
        super(context);
    }

    @Override
    protected JSONArray getColumns() {
        return StockConfig.getInstance().getDealings();
    }

    /**
     * Returning false lets every row bind; a subclass that returns true here makes shouldSkipItem
     * skip that row.
     */
    protected boolean shouldHandleItem(StockDealingsListItem holder, JSONObject itemData, Object result, int position) {
        return false;
    }

    @Override
    protected CharSequence formatField(JSONObject itemData, String sColumnID) {
        if ("114".equalsIgnoreCase(sColumnID)) {
            StringBuffer marketBuff = new StringBuffer();
            StringBuffer codeBuff = new StringBuffer();
            // getMarketAndCode fills the buffers from the item and returns a type; that type and
            // the market string pick, through getPriceDecimal, how many decimals field 114 is
            // formatted with.
            int groupCodeType = PbTradeDetailUtils.getMarketAndCode(itemData, marketBuff, codeBuff);
            int groupCode = PbTradeDetailUtils.getPriceDecimal(groupCodeType, marketBuff.toString());
            return PbTradeDetailUtils.formatNumber(itemData.getAsString("114"), groupCode);
        } else if ("113".equalsIgnoreCase(sColumnID)) {
            // Column 113 is returned as the raw string, without the parent's formatting.
            return itemData.getAsString(sColumnID);
        } else if ("64".equalsIgnoreCase(sColumnID)) {
            // Same two-line layout as BaseStockAdapter: field 64, a line break, then field 63
            // recoloured with pb_color17 and sized to pb_xxh_font26.
            SpannableStringBuilder contractName = new SpannableStringBuilder();
            String itemData64 = itemData.getAsString(sColumnID);
            SpannableString spannableString64 = new SpannableString(itemData64);

            String itemData63 = itemData.getAsString("63");
            SpannableString spannableString63 = new SpannableString(itemData63);
            spannableString63.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.pb_color17)), 0, spannableString63.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            spannableString63.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.pb_xxh_font26)), 0, spannableString63.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            contractName.append(spannableString64).append("\r\n").append(spannableString63);
            return SpannableString.valueOf(contractName);
        } else if ("112".equalsIgnoreCase(sColumnID)) {
            String value = itemData.getAsString(sColumnID), tempName;
            int colorId;
            // Unlike BaseStockAdapter, the whole value is compared: exactly "0" gives the first
            // label in pb_color2, and anything else, null included, gives the second label in
            // pb_color3.
            if ("0".equalsIgnoreCase(value)) {
                tempName = "买入";
                colorId = R.color.pb_color2;
            } else {
                tempName = "卖出";
                colorId = R.color.pb_color3;
            }

            SpannableString spannableString = new SpannableString(tempName);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else {
            return super.formatField(itemData, sColumnID);
        }
    }

    @Nullable
    protected BaseExtraInfosAdapter createExtraInfoAdapter(StockDealingsListItem item, @NonNull JSONObject itemData) {
        // Each call builds a new extra-info adapter over this row's data and the grid held by the
        // row's holder.
        return new StockDealingsExtraInfoAdapter(context, item.getExtraGrid(), itemData);
    }

    @Override
    protected boolean isItemSelectable(int position) {
        return true;
    }

    protected StockDealingsListItem createListItem(Context context) {
        return new StockDealingsListItem(context);
    }
}
