/*
 * Holds the views of the deal list: it binds a header row and a ListView from its layout, fills
 * the header with one column per deal title from TradeConfManager, and lets callers attach the row
 * adapter. Column widths come from fixed weights per column index, replacing the base class's
 * near-even weighting.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeConfManager;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;

import java.util.List;

public class DealingsViewHolder extends EntrustAndDealingBaseViewHolder<FragmentActivity> {

    /**
     * Set only in bindViews and left without initializers, so if bindViews runs during
     * super(context), no field initializer resets what it assigned.
     */
    private LinearLayout headerLayout;
    private ListView listView;


    public DealingsViewHolder(FragmentActivity context) {
        super(context);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.pb_jy_qh_cj_fragment;
    }

    /**
     * listView is null until bindViews has run, so call this only once the holder is built.
     */
    public void setAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindViews(View rootView) {
        headerLayout = (LinearLayout) findViewById(R.id.ll_order_list_header);
        listView = (ListView) findViewById(R.id.lv_trade_dealings);
    }

    /**
     * Weights are relative, not pixels: with five titles they sum to 1010, so the left-aligned
     * first column gets 260/1010 of the header width (about 26%) and the rest are right-aligned.
     * Every title from index 4 on gets 240.
     */
    @Override
    public void buildColumns() {

        float weight;
        int gravity;

        if (!PbTradeDetailUtils.isEmpty(getColumnTitles())) {
            for (int i = 0; i < getColumnTitles().size(); i++) {
                if (i == 0) {
                    weight = 260f;
                    gravity = Gravity.LEFT;

                } else if (i == 1) {
                    weight = 130f;
                    gravity = Gravity.RIGHT;

                } else if (i == 2) {
                    weight = 204f;
                    gravity = Gravity.RIGHT;

                } else {
                    if (i == 3) {
                        weight = 176f;
                    } else {
                        weight = 240f;
                    }
                    gravity = Gravity.RIGHT;
                }

                addColumn(getHeaderLayout(), getColumnTitles().get(i), weight, gravity);
            }
        }
    }

    /**
     * Also reached from the base constructor through getColumnCount, before this class's fields
     * are set, so it reads the shared config and no field of this holder.
     */
    @Override
    protected List<String> getColumnTitles() {
        return TradeConfManager.getInstance().getDealTitles();
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    protected LinearLayout getHeaderLayout() {
        return headerLayout;
    }
}
