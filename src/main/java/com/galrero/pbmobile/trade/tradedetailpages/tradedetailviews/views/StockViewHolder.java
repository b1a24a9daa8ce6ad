/*
 * Binds a GridView for info and a ListView for stocks from its layout and lets callers attach a
 * separate adapter to each; unlike the order and deal holders, it builds no header columns.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

import java.util.List;

public class StockViewHolder extends BaseViewHolder<FragmentActivity> {
    private ListView stockList;
    private GridView infoGrid;


    private List<String> columnTitles;

    public StockViewHolder(FragmentActivity context) {
        super(context);
    }

    /**
     * Both setters need bindViews to have run; before that, both views are null.
     */
    public void setInfoAdapter(BaseTradeAdapter adapter) {
        this.infoGrid.setAdapter(adapter);
    }

    public void setStockAdapter(BaseTradeAdapter adapter) {
        this.stockList.setAdapter(adapter);
    }

    @Override
    protected void bindViews(View rootView) {
        infoGrid = (GridView) findViewById(R.id.pb_info_view);
        stockList = (ListView) findViewById(R.id.lv_stock);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.pb_jy_qh_cc_fragment;
    }

    public ListView getStockList() {
        return stockList;
    }
}
