/*
 * Shows a list of deals under an optional title line. The constructor inflates the stock or
 * futures row layout and binds an adapter to the view's own dataList. setDealData refills that
 * list; setFilterMode switches the adapter's open-interest column; setFilterTitleVisible shows the
 * title only in filter mode.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.adapter.PbGgMxListViewAdapter;
import com.galrero.uimanager.data.PbCJListData;

import java.util.ArrayList;

/**
 * Deal (tick) list of gold and spot contracts. In filter mode (quick-trade markets, whose deals
 * come filtered and carry a buy/sell direction) the open-interest column is hidden and a title
 * line can tell that the list is filtered.
 */
public class PbGoldMxView extends LinearLayout {

    private TextView filterTitle;
    private ListView listView;
    private PbGgMxListViewAdapter adapter;
    private ArrayList<PbCJListData> dataList;
    private boolean hideZengcang;
    private boolean filterMode;

    /**
     * @param isStockMode  stock-style row layout (pb_jy_gg_mx_view) or the futures one
     * @param hideZengcang hide the open-interest column in every mode
     * @param fillParent   take the whole height of the parent
     */
    public PbGoldMxView(Context context, boolean isStockMode, boolean hideZengcang, boolean fillParent) {
        super(context);

        this.hideZengcang = hideZengcang;
        setOrientation(VERTICAL);
        setFocusable(true);
        setFocusableInTouchMode(true);

        filterTitle = new TextView(context);
        filterTitle.setText("成交明细(已过滤)");
        filterTitle.setTextColor(context.getResources().getColor(R.color.pb_color18));
        // Converts 5 dp to pixels: a density of 3 gives 15 px.
        int pad = (int) (5 * context.getResources().getDisplayMetrics().density);
        filterTitle.setPadding(pad, pad, pad, pad);
        filterTitle.setVisibility(View.GONE);
        addView(filterTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Inflated without a parent, so the layout's own root parameters are dropped; the explicit
        // parameters on the next line take their place.
        View contentView = LayoutInflater.from(context).inflate(
                isStockMode ? R.layout.pb_jy_gg_mx_view : R.layout.pb_jy_qh_xd_mx_view, null);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Both row layouts must contain pb_qh_trade_cj_listview; without it listView is null and
        // setAdapter fails.
        listView = (ListView) contentView.findViewById(R.id.pb_qh_trade_cj_listview);
        dataList = new ArrayList<PbCJListData>();
        // The adapter keeps a reference to dataList, which is why setDealData refills it in place;
        // the copy also leaves later changes to the caller's list unseen.
        adapter = new PbGgMxListViewAdapter(context, dataList, hideZengcang);
        listView.setAdapter(adapter);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                fillParent ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT));
    }

    /**
     * Copies the deals into the view's own list and redraws it; a null list is ignored.
     */
    public void setDealData(ArrayList<PbCJListData> list) {
        if (list == null) {
            return;
        }
        dataList.clear();
        dataList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void setFilterMode(boolean filterMode) {
        this.filterMode = filterMode;
        // The column is hidden if either the constructor flag or filter mode asks for it, so
        // leaving filter mode restores the constructor's choice.
        adapter.hideZengcang = hideZengcang || filterMode;
        // Leaving filter mode hides the title, but entering it does not show the title; that needs
        // setFilterTitleVisible.
        if (!filterMode) {
            filterTitle.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    public void setFilterTitleVisible(boolean visible) {
        // Requires both conditions, so calling this before setFilterMode(true) leaves the title
        // hidden.
        filterTitle.setVisibility(visible && filterMode ? View.VISIBLE : View.GONE);
    }
}
