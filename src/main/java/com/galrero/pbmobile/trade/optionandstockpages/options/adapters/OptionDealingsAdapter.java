/*
 * Binds the dealing rows to the column list from OptionListConfigs.getDealings. For the cell of
 * field 64, applyDealingFlags sets or clears an icon according to field 125, and formatField
 * removes spaces and may add a line break. Field 114 is formatted with the price decimals of the
 * row's market, and other fields use the base formatting. Each row's extra grid gets an
 * OptionDealingExtraInfoAdapter over the same row data.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionDealingsListItem;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class OptionDealingsAdapter extends BaseOptionAndStockAdapter {
    public OptionDealingsAdapter(Context context) {
        super(context);
    }

    @Override
    protected JSONArray getColumns() {
        return OptionListConfigs.getInstance().getDealings();
    }

    @Override
    protected boolean shouldSkipItem(BaseListItemViewHolder viewHolder, JSONObject column, Object dataObject, int position) {
        // The base class hands over its holder type, and this adapter always creates
        // OptionDealingsListItem holders, so the cast matches its own createViewHolder.
        return applyDealingFlags((OptionDealingsListItem<Context>) viewHolder, column, dataObject, position);
    }

    /**
     * Acts only on the column whose subscriptionInfo is "64". Field 125 with the value 1 adds the
     * R.drawable.pb_beidui_chengjiao_qq icon on the left with its padding; any other value clears
     * both. Clearing is needed because row views are reused and would otherwise keep the icon from
     * an earlier row. Always returns false, so no cell is skipped.
     */
    protected boolean applyDealingFlags(OptionDealingsListItem<Context> viewHolder, JSONObject column, Object dataObject, int position) {
        String fieldId = column.getAsString("subscriptionInfo");
        if ("64".equals(fieldId)) {
            JSONObject rowData = (JSONObject) dataObject;
            TextView mTextView = viewHolder.getCellView(fieldId);
            boolean isBeiDui = PbSTD.StringToValue(rowData.getAsString("125")) == 1.0f;
            if (isBeiDui) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.pb_beidui_chengjiao_qq);
                // setCompoundDrawables draws nothing without bounds, so the intrinsic size is set
                // first.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                mTextView.setCompoundDrawables(drawable, null, null, null);
                mTextView.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.pb_qq_chengjiao_beidui_leftpadding));
            } else {
                mTextView.setCompoundDrawables(null, null, null, null);
                mTextView.setCompoundDrawablePadding(0);
            }
        }

        return false;
    }

    @Override
    protected CharSequence formatField(JSONObject rowData, String fieldId) {
        // The decimal count comes from the market that getMarketAndCode fills in from the row, so
        // prices in different markets show different precision.
        if ("114".equalsIgnoreCase(fieldId)) {
            StringBuffer strTradeMarket = new StringBuffer();
            StringBuffer strTradeCode = new StringBuffer();

            int dwkc = PbTradeDetailUtils.getPriceDecimal(PbTradeDetailUtils.getMarketAndCode(rowData, strTradeMarket, strTradeCode), strTradeMarket.toString());
            String sCJJG = rowData.getAsString("114");
            return PbTradeDetailUtils.formatNumber(sCJJG, dwkc);
        }
        if ("64".equalsIgnoreCase(fieldId)) {
            // Spaces are removed first. When field 125 is not 1, "\r\n" is put after every 购 if
            // one is present, otherwise after every 沽; for example, "A 购B" becomes "A购\r\nB". A
            // string with neither character is left unchanged.
            boolean isBeiDui = PbSTD.StringToValue(rowData.getAsString("125")) == 1.0f;
            String bsfxztMc = rowData.getAsString(fieldId);
            bsfxztMc = bsfxztMc.replace(" ", "");
            boolean isBuy = bsfxztMc.indexOf("购")!=-1;

            if (!isBeiDui) {
                bsfxztMc = bsfxztMc.replace(isBuy?"购":"沽", isBuy?"购\r\n":"沽\r\n");
            }
            return new SpannableString(bsfxztMc);
        }

        return super.formatField(rowData, fieldId);

    }

    @Override
    protected boolean isItemSelectable(int position) {
        return true;
    }


    @Override
    protected BaseViewHolder createViewHolder(Context context) {
        return createDealingsListItem(context);
    }

    /**
     * Hook for subclasses; createViewHolder and the casts in this class expect an
     * OptionDealingsListItem.
     */
    protected OptionDealingsListItem createDealingsListItem(Context context) {
        return new OptionDealingsListItem<>(context);
    }

    @NonNull
    @Override
    protected String getPlaceholder() {
        // Text the base adapter shows for a missing value.
        return "----";
    }

    @Override
    @Nullable
    protected BaseExtraInfosAdapter createExtraAdapter(BaseListItemViewHolder viewHolder, @NonNull JSONObject rowData) {
        return createDealingExtraAdapter((OptionDealingsListItem<Context>) viewHolder, rowData);
    }

    /**
     * Gives the extra adapter the holder's own grid, so each row's extra info fills its own
     * GridView.
     */
    @Nullable
    protected BaseExtraInfosAdapter createDealingExtraAdapter(OptionDealingsListItem<Context> viewHolder, @NonNull JSONObject rowData) {
        return new OptionDealingExtraInfoAdapter(context, viewHolder.getExtraGrid(), rowData);
    }
}
