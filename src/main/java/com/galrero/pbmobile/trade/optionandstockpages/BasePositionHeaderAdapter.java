/*
 * Header grid adapter that shows one title-and-number cell for each entry of a moneyInfo array
 * taken from configuration. The numbers are read from the infoData record set through setData.
 * Each cell's text is produced by formatValue on an io thread and written to the holder on the
 * main thread. Field 101 instead uses formattedValue, which setFormattedValue rounds to two
 * decimals. Both setters redraw the grid.
 */
package com.galrero.pbmobile.trade.optionandstockpages;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionPositionHeaderItem;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public abstract class BasePositionHeaderAdapter<VIEWHOLDER extends OptionPositionHeaderItem>
        extends BaseTradeAdapter<Object, VIEWHOLDER, Context> {


    protected JSONObject infoData;
    protected JSONArray moneyInfos;
    protected String formattedValue;
    /**
     * Hidden by initViewHolder when isEmptyValue reports the money info list as empty.
     */
    protected final GridView gridView;

    public void setData(JSONObject data) {
        infoData = data;
        notifyDataSetChanged();
    }

    public BasePositionHeaderAdapter(Context context, GridView gridView) {
        super(context);
        this.gridView = gridView;

        // Called from the constructor, so a subclass implementation runs before subclass fields
        // are initialized. An empty array makes the next get throw IndexOutOfBoundsException.
        JSONArray jsonArray = getMoneyInfoArray();
        // 先判断最后一项, 快速结束.
        JSONObject mlParam = (JSONObject) jsonArray.get(jsonArray.size() - 1);
        if ("true".equalsIgnoreCase(mlParam.getAsString("isMoneyInfo"))) {
            this.moneyInfos = (JSONArray) mlParam.get("moneyInfo");
            dataList = this.moneyInfos;
        } else {
            // Unlike the constructor in BaseExtraInfosAdapter, this loop stops at the first entry
            // marked isMoneyInfo. If none is marked, moneyInfos stays null and dataList is not
            // assigned here.
            for (Object object : jsonArray) {
                JSONObject param = (JSONObject) object;
                if ("true".equalsIgnoreCase(param.getAsString("isMoneyInfo"))) {
                    this.moneyInfos = (JSONArray) param.get("moneyInfo");
                    dataList = this.moneyInfos;
                    break;
                }
            }
        }
    }

    @Override
    protected void initViewHolder(@NonNull OptionPositionHeaderItem viewHolder) {
        if (OptionStockUtils.isEmptyValue(moneyInfos)) {
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void bindView(OptionPositionHeaderItem holder, @NonNull Object item, int position, View convertView, ViewGroup parent) {
        JSONObject data = (JSONObject) item;
        holder.setTitle(data.getAsString("name"));
        String field = data.getAsString("field");
        // Until setData is called, only titles appear. formatValue reads infoData and
        // formattedValue when the background task runs, not at bind time.
        if (null != this.infoData) {
            Observable
                    .just(field)
                    //新线程处理数据
                    .map(value -> {
                        return formatValue(value);
                    })
                    .subscribeOn(Schedulers.io())
                    //主线程UI操作
                    .observeOn(AndroidSchedulers.mainThread(), false, 100)
                    .subscribe(result -> {
                        holder.setNumbers(result);
                    });
        }
    }

    /**
     * 按字段类型和需要显示内容做格式化处理
     *
     */
    protected CharSequence formatValue(String field) {
        CharSequence value;
        // An entry with no field name shows "----".
        if (TextUtils.isEmpty(field)) {
            value = new SpannableString("----");
        } else if ("345".equalsIgnoreCase(field)) {
            // Field 345 shows its raw text, or "--.--%" when the value is missing or empty.
            value = infoData.getAsString(field);
            if (TextUtils.isEmpty((String) value)) {
                value = new SpannableString("--.--%");
            } else {
                value = new SpannableString((String) value);
            }
        } else if (("-" + "345").equalsIgnoreCase(field)) {
            // The value is read from field 345, with the leading minus dropped. "25%" parses to
            // 0.25 and shows 100 / 0.25 = "400.00%". "0.5" without a percent sign shows 1 / 0.5 =
            // "2.00". A parsed value of 0.0 shows "--.--%".
            String rate = infoData.getAsString(field.substring(1, field.length()));
            rate = null == rate ? "" : rate;
            int index = rate.indexOf("%");
            String append = "%";

            double rates = 0.0;
            if (-1 != index) {
                rates = PbSTD.StringToDouble(rate.substring(0, index)) / 100.0;
            } else {
                rates = PbSTD.StringToDouble(rate);
                append = "";
            }

            if (0.0 == rates) {
                value = new SpannableString("--.--%");
            } else {
                // BigDecimal rounds the double result half-up to two decimals, and toPlainString
                // avoids exponent notation.
                value = -1 == index ? new BigDecimal(1 / rates).setScale(2, RoundingMode.HALF_UP).toPlainString() : String.format("%s%s", new BigDecimal(100 / rates).setScale(2, RoundingMode.HALF_UP).toPlainString(), append);
            }
        } else if ("101".equalsIgnoreCase(field)) {
            int color = R.color.pb_color1_grey;
            // Positive values get a leading "+" and pb_color2, negative values get pb_color3, and
            // zero shows "0.00" in pb_color1_grey. An empty value shows "----.--" with no colour
            // span.
            String equity = formattedValue;
            if (TextUtils.isEmpty(equity)) {
                value = "----.--";
            } else {
                if (PbSTD.StringToValue(equity) > 0) {
                    value = new SpannableString("+" + equity);
                    color = R.color.pb_color2;
                } else if (PbSTD.StringToValue(equity) == 0) {
                    value = new SpannableString("0.00");
                } else {
                    value = new SpannableString(equity);
                    color = R.color.pb_color3;
                }
                int rgb = context.getResources().getColor(color);
                ((Spannable) value).setSpan(new ForegroundColorSpan(rgb), 0, value.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } else {
            // Any other field shows its raw value from infoData, or "----" when the value is
            // missing or empty.
            value = infoData.getAsString(field);
            if (TextUtils.isEmpty((String) value)) {
                value = new SpannableString("----");
            } else {
                value = new SpannableString((String) value);
            }
        }
        return value;
    }

    protected abstract JSONArray getMoneyInfoArray();

    public void setFormattedValue(String formattedValue) {
        // Stores the text rounded to two decimals by PbTradeDetailUtils.formatNumber, then redraws
        // so field 101 cells pick it up.
        this.formattedValue = PbTradeDetailUtils.formatNumber(formattedValue, 2);
        notifyDataSetChanged();
    }
}
