/*
 * Holds the order list views: it binds the header and ListView from its layout, lays out header
 * columns from the entrust titles in TradeConfManager with fixed weights, and keeps the adapter it
 * is given. After setAdapter, callers pass rows through setData and then call refresh to redraw
 * the list.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.EntrustListAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeConfManager;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;

import java.util.List;

import net.minidev.json.JSONArray;

public class EntrustViewHolder extends EntrustAndDealingBaseViewHolder<FragmentActivity> {
    /**
     * Like the header, these have no initializers, so values assigned during the superclass
     * constructor are not reset.
     */
    private ListView listView;
    private BaseTradeAdapter adapter;

    private LinearLayout headerLayout;

    public EntrustViewHolder(FragmentActivity context) {
        super(context);
    }

    /**
     * Reads the config directly because the base constructor calls this before this class's fields
     * are set.
     */
    @Override
    protected int getColumnCount() {
        return TradeConfManager.getInstance().getEntrustTitles().size();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pb_jy_qh_wt_fragment;
    }

    @Override
    protected void bindViews(View rootView) {
        headerLayout = (LinearLayout) findViewById(R.id.ll_order_list_header);
        listView = (ListView) findViewById(R.id.lv_trade_detail_entrust);
    }

    @Override
    public List<String> getColumnTitles() {
        return TradeConfManager.getInstance().getEntrustTitles();
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    protected LinearLayout getHeaderLayout() {
        return headerLayout;
    }


    /**
     * Keeps the adapter for refresh and setData. Before this runs, refresh throws on the null
     * adapter and setData does nothing.
     */
    public void setAdapter(BaseTradeAdapter adapter) {
        this.listView.setAdapter(adapter);
        this.adapter = adapter;
    }

    /**
     * For five titles the weights sum to 1011. The first column is left-aligned, the fourth (index
     * 3) is centered and the rest are right-aligned. Every title from index 4 on gets 156.
     */
    @Override
    public void buildColumns() {

        float weight;
        int gravity;

        if (!PbTradeDetailUtils.isEmpty(getColumnTitles())) {
            for (int i = 0; i < getColumnTitles().size(); i++) {
                if (i == 0) {
                    weight = 250f;
                    gravity = Gravity.LEFT;

                } else if (i == 1) {
                    weight = 134f;
                    gravity = Gravity.RIGHT;

                } else if (i == 2) {
                    weight = 231f;
                    gravity = Gravity.RIGHT;

                } else if (i == 3) {
                    weight = 240f;
                    gravity = Gravity.CENTER;

                } else {
                    weight = 156f;
                    gravity = Gravity.RIGHT;
                }

                addColumn(getHeaderLayout(), getColumnTitles().get(i), weight, gravity);
            }
        }
    }

    /**
     * Only redraws; setData does not notify the list, so call this after it.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();

    }

    /**
     * The array is handed over only when the adapter is an EntrustListAdapter; with any other
     * adapter, or none, it is ignored.
     */
    public void setData(JSONArray jsonArray) {

        if (adapter instanceof EntrustListAdapter) {
            adapter.setDataList(jsonArray);
        }

    }
}
