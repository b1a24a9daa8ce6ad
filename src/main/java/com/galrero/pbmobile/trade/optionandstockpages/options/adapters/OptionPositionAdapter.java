/*
 * Binds option position rows for a list built on BaseOptionAndStockAdapter, taking each row as a
 * JSONObject keyed by numeric-string field codes and the column layout from the OptionListConfigs
 * position config. bindView lets the base class bind first, then pushes days left, due date, icon,
 * cell background and guarantee values onto the OptionPositionListItem. formatField turns one
 * field of a row into colored display text: keys 1010, 141, 136, 135 and 137 get their own
 * handling, and every other key falls back to the base formatting. Rows are never skipped, never
 * selectable and get no extra-info adapter.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionPositionListItem;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class OptionPositionAdapter extends BaseOptionAndStockAdapter<Object, OptionPositionListItem, Context>
{
    public OptionPositionAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected OptionPositionListItem createViewHolder(Context context)
    {
        return new OptionPositionListItem(this.context);
    }

    @Override
    protected JSONArray getColumns()
    {
        // Columns come from the same config array that OptionPostionHeaderAdapter returns as its
        // money info.
        return OptionListConfigs.getInstance().getPosition();
    }

    @Override
    protected boolean shouldSkipItem(OptionPositionListItem holder, JSONObject item, Object bean, int position)
    {
        // No row is filtered out, so every item handed in is displayed.
        return false;
    }

    protected void bindView(OptionPositionListItem holder, @NonNull Object bean, int position, View convertView, ViewGroup parent)
    {
        // Base binding runs before the option-specific setters below, so any holder state both
        // touch ends with these values.
        super.bindView(holder, bean, position, convertView, parent);
        // The bean must be a JSONObject or this cast throws; getAsNumber(...).intValue() below
        // also requires daysLeft, bdbz and mmbz to be present in the row.
        JSONObject positionData = (JSONObject) bean;
        holder.setDaysLeft(positionData.getAsNumber("daysLeft").intValue(),positionData.getAsString("daysExpression"));
        holder.setDueDate(positionData.getAsString("dueDate"));
        holder.setIconResource(positionData.getAsNumber("bdbz").intValue());
        holder.setCellDrawable(positionData.getAsNumber("mmbz").intValue());
        String qqzzc = positionData.getAsString("152");
        String cccbye = positionData.getAsString("112");
        String contractCode = positionData.getAsString("125");
        // bdbz is read a second time here and passed to setGuarantee together with fields 152, 112
        // and 125 of the row.
        holder.setGuarantee(qqzzc, cccbye, contractCode, positionData.getAsNumber("bdbz").intValue());
    }

    protected void onBindExtra(OptionPositionListItem holder, @NonNull JSONObject item, List<String> extraColumnKeys, List<String> extraColumnTitles)
    {
        super.onBindExtra(holder, item, extraColumnKeys, extraColumnTitles);
    }

    @Override
    @Nullable
    protected BaseExtraInfosAdapter createExtraAdapter(OptionPositionListItem holder, @NonNull JSONObject item)
    {
        return null;
    }

    @Override
    protected boolean isItemSelectable(int position)
    {
        return false;
    }

    @Override
    protected CharSequence formatField(JSONObject itemData, String key) {
        CharSequence sequence;
        // Key 1010 is shown as a signed percentage: positive values get pb_color2 and a leading +,
        // negative ones pb_color3 and no added sign, zero stays black; e.g. a positive input
        // becomes "+", then its 2-decimal form, then "%".
        if("1010".equals(key)) {
            String value = itemData.getAsString(key);
            // A literal "-" is passed through in black without parsing, formatting or a percent
            // sign.
            if(!value.equals("-")) {
                double dValue = PbSTD.StringToDouble(value);
                boolean isAddSymbol = false;
                int iColorId = R.color.pb_color_black;
                if(dValue > 0) {
                    iColorId = R.color.pb_color2;
                    isAddSymbol = true;
                } else if(dValue < 0) {
                    iColorId = R.color.pb_color3;
                }
                int color = context.getResources().getColor(iColorId);
                // The color and sign are chosen from the raw parsed number, and the + is added
                // after formatNumber, so the sign is never part of the formatted input.
                value = PbTradeDetailUtils.formatNumber(value, 2);
                if(isAddSymbol) {
                    value = "+"+value;
                }
                value += "%";
                SpannableString spannableString = new SpannableString(value);
                // The span covers the whole string, including the added sign and percent.
                spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sequence = spannableString;
            }
            else
            {
                int color = context.getResources().getColor(R.color.pb_color_black);
                SpannableString spannableString = new SpannableString(value);
                spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sequence = spannableString;
            }
        }
        else if ("141".equalsIgnoreCase(key))
        {
            String value = itemData.getAsString(key);
            double dValue = PbSTD.StringToDouble(value);
            boolean isAddSymbol = false;
            int iColorId = R.color.pb_color_black;
            if(dValue > 0)
            {
                iColorId = R.color.pb_color2;
                isAddSymbol = true;
            }
            else if(dValue < 0)
            {
                iColorId = R.color.pb_color3;
            }
            int pb_color = context.getResources().getColor(iColorId);
            value = PbTradeDetailUtils.formatNumber(value, 2);
            if (isAddSymbol)
            {
                value = "+" + value;
            }

            SpannableString spannableString = new SpannableString(value);
            spannableString.setSpan(new ForegroundColorSpan(pb_color), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sequence = spannableString;
        }
        else if("136".equalsIgnoreCase(key))
        {
            // Key 136 is formatted with one more decimal than the instrument's price precision:
            // getMarketAndCode gets empty name and code buffers plus the row and returns a market
            // id, and that id with the name buffer feeds getPriceDecimal; e.g. a precision of 3
            // gives 4 decimals.
            StringBuffer name = new StringBuffer();
            StringBuffer code = new StringBuffer();
            int id = PbTradeDetailUtils.getMarketAndCode(itemData, name, code);
            int decimal = PbTradeDetailUtils.getPriceDecimal(id, name.toString());
            String value = itemData.getAsString("136");
            int iColorId = R.color.pb_color1;
            int color = context.getResources().getColor(iColorId);
            value = PbTradeDetailUtils.formatNumber(value, decimal + 1);
            SpannableString spannableString = new SpannableString(value);
            spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sequence = spannableString;
        }
        else if("135".equalsIgnoreCase(key) || "136".equalsIgnoreCase(key))
        {
            String value = itemData.getAsString(key);
            SpannableString spannableString = new SpannableString(value);
            int iColorId = R.color.pb_color1;
            int color = context.getResources().getColor(iColorId);
            spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sequence = spannableString;
        }
        else if("137".equalsIgnoreCase(key))
        {
            // Key 137 is not read directly but goes through calculateRemaining.
            sequence = calculateRemaining(itemData);
        }
        else
        {
            sequence = super.formatField(itemData, key);
        }
        return sequence;
    }

    /*
    *	计算可平
    */
    private String calculateRemaining(JSONObject itemData)
    {
        // A null row yields "0" rather than failing.
        if(itemData == null)
        {
            return "0";
        }
        // Field 137 is returned as is unless it equals the literal -99999999; only then is the
        // value recomputed from the row and the current trade data.
        String all_OCQS = itemData.getAsString("137");
        if(all_OCQS.equalsIgnoreCase("-99999999")) {
            String code = itemData.getAsString("63");
            String market = itemData.getAsString("54");
            String contractCode = itemData.getAsString("112");
            // isKPCC is true when field 112 parses to zero; with code from 63, market from 54 and
            // the integer of field 125 it forms the input to GetDJSL.
            boolean isKPCC = PbSTD.StringToValue(contractCode) == 0;
            String all_CCSL = itemData.getAsString("125");
            int ccsl = PbSTD.StringToInt(all_CCSL);
            int xplcxsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market, isKPCC, ccsl);
            // 可平即为0和差值的最大值
            double keping_sl = PbSTD.StringToDouble(itemData.getAsString("135"));
            // The cast applies before the subtraction, so field 135 is truncated first; e.g.
            // "10.8" with GetDJSL = 3 gives 10 - 3 = 7, while GetDJSL = 12 gives -2, which the
            // next line clamps to 0.
            int nAllSub = (int) keping_sl - xplcxsl;
            nAllSub = nAllSub >= 0 ? nAllSub : 0;
            return PbSTD.IntToString(nAllSub);
        }
        return all_OCQS;
    }
}
