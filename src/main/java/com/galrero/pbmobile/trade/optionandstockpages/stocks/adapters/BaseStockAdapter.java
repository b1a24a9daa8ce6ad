/*
 * Supplies the shared cell formatting for the stock list adapters, leaving column lists and view
 * holders to subclasses. Column 64 is drawn as two lines, its own value above field 63 in a
 * smaller coloured style. Column 112 becomes a coloured label built by PbDataTools. Every other
 * column falls through to BaseOptionAndStockAdapter's formatting, and no row is skipped at this
 * level.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;
import com.galrero.uimanager.data.tools.PbDataTools;

import net.minidev.json.JSONObject;

public abstract class BaseStockAdapter<V extends BaseListItemViewHolder<Context>> extends BaseOptionAndStockAdapter<Object, V, Context> {

    public BaseStockAdapter(Context context) {
        super(context);
    }

    /**
     * Returns false for every row, so subclasses that keep this version bind all items;
     * StockEntrustAdapter overrides it to run its cancel-button check.
     */
    @Override
    protected boolean shouldSkipItem(V holder, JSONObject itemData, Object result, int position) {
        return false;
    }

    @Override
    protected CharSequence formatField(JSONObject itemData, String sColumnID) {
        // Both fields come from the same item, and the spans cover only field 63, so field 64
        // keeps the cell's default colour and size.
        if ("64".equalsIgnoreCase(sColumnID)) {
            SpannableStringBuilder contractName = new SpannableStringBuilder();
            String itemData64 = itemData.getAsString(sColumnID);
            SpannableString spannableString64 = new SpannableString(itemData64);

            String itemData63 = itemData.getAsString("63");
            SpannableString spannableString63 = new SpannableString(itemData63);
            spannableString63.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.pb_color17)), 0, spannableString63.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            spannableString63.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.pb_xxh_font26)), 0, spannableString63.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // The CRLF puts field 63 on a second line; valueOf turns the builder into a
            // SpannableString that keeps the spans.
            contractName.append(spannableString64).append("\r\n").append(spannableString63);
            return SpannableString.valueOf(contractName);
        } else if ("112".equalsIgnoreCase(sColumnID)) {
            // Only the first character of the value is handed to buildTradeTypeArgs, so a
            // multi-character value is judged by that character alone.
            String iterm112 = itemData.getAsString(sColumnID);
            // [0] is the label to show, [1] the flag that picks its colour
            Object[] iterm112Arrays = PbDataTools.buildTradeTypeArgs(iterm112.charAt(0), "");
            // Starting from pb_color3 means flag "1" and any unmatched flag share that colour;
            // only "0" switches to pb_color2.
            int colorId = R.color.pb_color3;
            switch (String.valueOf(iterm112Arrays[1])) {
                case "0":
                    colorId = R.color.pb_color2;
                    break;
                case "1":
                    colorId = R.color.pb_color3;
                default:
                    break;
            }
            SpannableString tempString = new SpannableString((CharSequence) iterm112Arrays[0]);
            tempString.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), 0, tempString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return tempString;
        } else {
            return super.formatField(itemData, sColumnID);
        }
    }
}
