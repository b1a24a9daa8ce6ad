/*
 * Base list adapter for trade rows whose cells are described by a JSON column array. Each column
 * names one or more comma-separated record fields and an optional divider, or marks an extra-info
 * column that feeds a nested grid. bindView walks the columns for every row and formats and
 * colours each cell through setTextColorFor, formatValue, formatValues and formatField, which
 * subclasses may extend. Tapping a selectable row toggles selectedPosition and redraws the list,
 * so only that row shows its extra area.
 */
package com.galrero.pbmobile.trade.optionandstockpages;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.LinkedList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public abstract class BaseOptionAndStockAdapter<DATA, V extends BaseListItemViewHolder<C>, C extends Context> extends BaseTradeAdapter<DATA, V, C> {

    /**
     * A value of -1 means no row is expanded; otherwise it holds the position last tapped through
     * onItemClickedListener.
     */
    private int selectedPosition = -1;
    private boolean enabled = false;

    protected int position = -1;

    protected final JSONArray columns;

    public BaseOptionAndStockAdapter(C context) {
        super(context);
        // Columns are read once here, but bindView calls getColumns again for every row.
        columns = getColumns();
    }

    @Override
    protected void bindView(V holder, @NonNull DATA item, int position, View convertView, ViewGroup parent) {
        List<String> subscribeInfos = new LinkedList<>();
        List<String> dividers = new LinkedList<>();

        this.position = position;
        setItemClick(holder, isItemSelectable(position), position); //根据条件，对点击事件做监听或者重置
        holder.setExtraVisibleIfEqual(selectedPosition, position); //是选中条目的情况下，设置底部的功能区是否可见

        // shouldSkipItem is asked first, so a skipped column is neither formatted nor recorded in
        // the lists passed to onBindExtra.
        for (JSONObject data : (Iterable<JSONObject>) (Iterable) getColumns()) {
            if (shouldSkipItem(holder, data, item, position)) {
                continue;
            }
            // Extra columns are handled only when the holder has a grid. The first bind creates
            // its adapter, and later binds reuse it and swap in this row's record. These columns
            // are never added to the lists.
            if ("true".equalsIgnoreCase(data.getAsString("isExtra")) && null != holder.getExtraGrid()) {
                if (null == holder.getExtraGrid().getAdapter()) {
                    setupExtraAdapter(holder, (JSONObject) item);
                } else {
                    BaseExtraInfosAdapter extraInfosAdapter = (BaseExtraInfosAdapter) holder.getExtraGrid().getAdapter();
                    extraInfosAdapter.setData((JSONObject) item);
                }
                continue;
            }

            String subscriptionInfo = data.getAsString("subscriptionInfo");
            String divider = data.getAsString("divider");
            // The two lists stay aligned index by index, and a missing divider is stored as an
            // empty string.
            dividers.add(TextUtils.isEmpty(divider) ? "" : divider);
            subscribeInfos.add(subscriptionInfo);
            TextView view = holder.getCellView(subscriptionInfo);
            // A column with no matching cell stops the loop and leaves the remaining columns
            // unbound; its entries were already added to both lists.
            if (null == view) {
                break;
            }
            setTextColorFor(view, (JSONObject) item, subscriptionInfo);
            CharSequence value = formatValue((JSONObject) item, subscriptionInfo, divider);
            view.setText(value);
            holder.getContainer().requestLayout();
        }

        // scrollIdle comes from the base adapter, and extra binding is skipped while it is false.
        if (scrollIdle) {
            onBindExtra(holder, (JSONObject) item, subscribeInfos, dividers);
        }
    }

    protected void onBindExtra(V holder, @NonNull JSONObject item, List<String> subscribeInfos, List<String> dividers) {

    }

    @NonNull
    protected String getPlaceholder() {
        return "----\r\n---- ";
    }

    protected void setupExtraAdapter(V holder, @NonNull JSONObject item) {

        BaseExtraInfosAdapter extraAdapter = createExtraAdapter(holder, item);

        // When no adapter is created, the grid keeps a null adapter, so the next bind of this row
        // tries again.
        if (null != extraAdapter) {
            holder.getExtraGrid().setAdapter(extraAdapter);
        }
    }

    protected abstract @Nullable BaseExtraInfosAdapter createExtraAdapter(V holder, @NonNull JSONObject item);

    private void setItemClick(V holder, final boolean enabled, final int position) {
        if (enabled) {
            holder.getContainer().setOnClickListener(new onItemClickedListener(position));
        } else {
            // setOnClickListener marks a view clickable even for a null listener, so clickability
            // is reset afterwards to leave the row inert.
            holder.getContainer().setOnClickListener(null);
            holder.getContainer().setClickable(false);
        }
    }

    /**
     * Only the first field in the list decides the colour. For "112,113", a 112 value of "0" gives
     * pb_color2 and any other value gives pb_color3. Lists that start with another field stay
     * black.
     */
    protected void setTextColorFor(TextView view, JSONObject data, String subInfoList) {
        String[] fields;
        if (subInfoList.indexOf(",") != -1) {
            fields = subInfoList.split(",");
        } else {
            fields = new String[]{subInfoList};
        }

        int color = Color.BLACK;

        if ("112".equalsIgnoreCase(fields[0])) {
            color = "0".equalsIgnoreCase(data.getAsString(fields[0])) ? context.getResources().getColor(R.color.pb_color2) : context.getResources().getColor(R.color.pb_color3);
        }
        view.setTextColor(color);
    }

    protected CharSequence formatValue(JSONObject data, String subInfoList, String separate) {
        if (TextUtils.isEmpty(subInfoList)) {
            return "----";
        }
        String[] fields;
        if (subInfoList.indexOf(",") != -1) {
            fields = subInfoList.split(",");
        } else {
            fields = new String[]{subInfoList};
        }

        CharSequence sb = formatValues(data, fields, separate);

        return sb;
    }

    /**
     * Each field is formatted and followed by the separator, then the last separator is cut off
     * and a space is appended. For example, parts A and B with "/" give "A/B/", then "A/B", then
     * "A/B ". With an empty separator the parts are joined directly.
     */
    protected CharSequence formatValues(JSONObject data, String[] infoList, String separate) {
        boolean addSeparate = false;
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (final String field : infoList) {
            sb.append(new SpannableString(formatField(data, field)));
            if (!TextUtils.isEmpty(separate)) {
                addSeparate = true;
                sb.append(separate);
            }
        }

        if (addSeparate) {
            sb.delete(sb.length() - separate.length(), sb.length());
        }
        sb.append(" ");
        return sb;
    }

    protected @CallSuper
    CharSequence formatField(JSONObject data, String field) {
        SpannableString spannableString = null;

        // Field 113 is shown as is, or empty when absent, and is coloured pb_color2 over its whole
        // length.
        if ("113".equalsIgnoreCase(field)) {
            spannableString = new SpannableString(data.getAsString(field) == null ? "" : data.getAsString(field));

            int color;

            color = context.getResources().getColor(R.color.pb_color2);
            spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if ("156".equalsIgnoreCase(field)){
            String value = data.getAsString(field);
            // The text comes from PbViewTools.getEntrustStatusText. The colour resource id is
            // picked from the raw code and resolved once below: 3 gives pb_color2, 4 and 5 give
            // pb_color3, and anything else, including null, gives pb_color18.
            spannableString = new SpannableString(PbViewTools.getEntrustStatusText(value));
            int color;
            if (String.valueOf('0').equalsIgnoreCase(value)) {
                color = R.color.pb_color18;
            } else if (String.valueOf('1').equalsIgnoreCase(value)) {
                color = R.color.pb_color18;
            } else if (String.valueOf('2').equalsIgnoreCase(value)) {
                color = R.color.pb_color18;
            } else if (String.valueOf('4').equalsIgnoreCase(value)) {
                color = R.color.pb_color3;
            } else if (String.valueOf('5').equalsIgnoreCase(value)) {
                color = R.color.pb_color3;
            } else if (String.valueOf('6').equalsIgnoreCase(value)) {
                color = R.color.pb_color18;
            } else if (String.valueOf('3').equalsIgnoreCase(value)) {
                color = R.color.pb_color2;
            } else {
                // 默认颜色
                color = R.color.pb_color18;
            }

            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }else {
            String value = data.getAsString(field);
            // Fields 112 and 117 return plain text with no colour span. A null 112 value counts as
            // not "0", and 117 values other than 0, 1 or 2 fall through to the raw value.
            if ("112".equalsIgnoreCase(field)) { // 0 为买，否则为卖
                return "0".equalsIgnoreCase(value) ? new SpannableString("买") : new SpannableString("卖");
            } else if ("117".equalsIgnoreCase(field)) {
                if ("0".equalsIgnoreCase(value)) {
                    return new SpannableString("开");
                } else if ("1".equalsIgnoreCase(value)) {
                    return new SpannableString("平");
                } else if ("2".equalsIgnoreCase(value)) {
                    return new SpannableString("平今");
                }
            }
            spannableString = new SpannableString(value == null ? "" : value);
        }
        return spannableString;
    }

    /**
     * listItem点击事件
     */
    protected class onItemClickedListener implements View.OnClickListener {

        private int position;

        public onItemClickedListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The listener keeps the position it was bound with. Tapping the expanded row
            // collapses it, and tapping another row moves the selection there.
            if (selectedPosition != -1 && selectedPosition == position) { // 重复点击
                selectedPosition = -1;
            } else {
                selectedPosition = position;
            }

            // A full redraw lets every bound row run setExtraVisibleIfEqual again against the new
            // selection.
            notifyDataSetChanged();
        }
    }

    /**
     * 获取columns配置
     */
    protected abstract JSONArray getColumns();

    /**
     * 条目是否可点击选中
     */
    protected abstract boolean isItemSelectable(int position);

    /**
     * 是否跳过该列的处理
     */
    protected abstract boolean shouldSkipItem(V holder, JSONObject data, DATA item, int position);
}
