/*
 * Formats the money summary values in a position header grid. The list of fields comes from the
 * same StockConfig position array that the row adapter uses. Field 457 gets a sign and a colour
 * chosen from its value, field 97 is shown with two decimals, and all other fields fall through to
 * the base formatter.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.GridView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.optionandstockpages.BasePositionHeaderAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.views.StockPositionHeaderItem;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;

import net.minidev.json.JSONArray;

public class StockPositionHeaderAdapter extends BasePositionHeaderAdapter {
    public StockPositionHeaderAdapter(Context context, GridView gridView) {
        super(context, gridView);
    }

    @Override
    protected JSONArray getMoneyInfoArray() {
        return StockConfig.getInstance().getPosition();
    }

    @Override
    protected CharSequence formatValue(String field) {
        CharSequence result;

        if ("457".equalsIgnoreCase(field)) {
            // Field 457 reads the inherited formattedValue, not infoData as field 97 does. An
            // empty value shows a placeholder instead.
            if (TextUtils.isEmpty(formattedValue)) {
                result = "----.--";
            } else {
                int colorID = OptionStockUtils.getChangeColorRes((CharSequence) formattedValue);
                int color = context.getResources().getColor(colorID);
                String prefix = "";
                // Only strictly positive values get an explicit "+". For example, "12.5" becomes
                // "+" followed by formatNumber("12.5", 2). Zero and negative values get no prefix.
                if (PbSTD.StringToValue(formattedValue) > 0) {
                    prefix = "+";
                }
                String number = PbTradeDetailUtils.formatNumber(formattedValue, 2);
                SpannableString valueSS = new SpannableString(prefix + number);
                // The whole text, sign included, takes the colour getChangeColorRes picked from
                // the raw value.
                valueSS.setSpan(new ForegroundColorSpan(color), 0, valueSS.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                result = valueSS;
            }
        } else if ("97".equalsIgnoreCase(field)) {
            String originalValue = infoData.getAsString(field);
            String value = PbTradeDetailUtils.formatNumber(originalValue, 2);
            result = value;
        } else {
            result = super.formatValue(field);
        }

        return result;
    }

    @Override
    protected BaseViewHolder createViewHolder(Context context) {
        return createItem(context);
    }

    protected StockPositionHeaderItem createItem(Context context) {
        return new StockPositionHeaderItem(context);
    }
}
