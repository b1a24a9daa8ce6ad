/*
 * Page holder for the option position list. The base class builds the header cells from the
 * position configuration. This class adds a header GridView with its own adapter, lets callers set
 * the list adapter and click listener, and colors the first half of slash-separated header names.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionPositionAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionPostionHeaderAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseOptionStockViewHolder;

import net.minidev.json.JSONArray;

public class OptionPositionViewHolder<C extends Context> extends BaseOptionStockViewHolder<C> {

    /**
     * Bound in bindViews, so getHeaderGrid and setHeaderAdapter need bindViews to have run first.
     */
    private GridView headerGrid;

    public OptionPositionViewHolder(C context) {
        super(context);
    }

    public GridView getHeaderGrid() {
        return headerGrid;
    }

    @Override
    protected JSONArray getConfigs() {
        return OptionListConfigs.getInstance().getPosition();
    }

    public void setHeaderAdapter(OptionPostionHeaderAdapter adapter) {
        headerGrid.setAdapter(adapter);
    }

    public void setPositionAdapter(OptionPositionAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    @Override
    protected void bindViews(View contentView) {
        // The super call binds listView and headerContainer. Without it, setPositionAdapter and
        // the base header building would find null views.
        super.bindViews(contentView);
        headerGrid = (GridView) findViewById(R.id.gv_position_header);
    }

    @Override
    protected CharSequence formatCellText(String name) {
        if (TextUtils.isEmpty(name)) {
            return super.formatCellText(name);
        }
        CharSequence finalCharSeq;
        // Example: "Qty/Avail" becomes "Qty" in pb_color1 followed by plain "/Avail". A name with
        // no slash goes to the base formatting unchanged.
        if (name.contains("/")) {
            // The limit of -1 keeps trailing empty parts, so split[1] always exists once a slash
            // is present. With more slashes, as in "a/b/c", only the first two parts are shown.
            String[] split = name.split("/", -1);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            String first = split[0];
            // A name like "a/" keeps an empty second part, so only the colored "a" shows; "/b" gives
            // an empty first part with no color.
            String second = split[1];
            if (!TextUtils.isEmpty(first)) {
                SpannableString spannableString = new SpannableString(first);
                ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.pb_color1));
                // The span covers only the first part. The slash and second part are appended
                // after it uncolored.
                spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(spannableString);
            }
            if (!TextUtils.isEmpty(second)) {
                builder.append("/");
                builder.append(second);
            }
            finalCharSeq = builder;
        } else {
            finalCharSeq = super.formatCellText(name);
        }
        return finalCharSeq;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pb_option_stock_position;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        // This uses the listView field that the base bindViews sets, so that binding must have
        // happened first.
        listView.setOnItemClickListener(itemClickListener);
    }

}
