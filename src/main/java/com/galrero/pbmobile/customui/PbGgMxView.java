/*
 * Shows a list of trade detail rows, inflating one of two layouts depending on the mode flag given
 * to the constructor. setTradeList copies the given rows into the list the adapter holds, then
 * tells the adapter to refresh. setStockRecord only stores the record.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.adapter.PbGgMxListViewAdapter;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbGgMxView extends LinearLayout {

    protected Context context;
    private DisplayMetrics displayMetrics;
    private PbStockRecord stockRecord;
    private Handler handler;

    private View contentView;                              //主视图
    private ListView listView;                      //成交明细的列表视图
    public PbGgMxListViewAdapter adapter;                    //成交明细适配器

    private ArrayList<PbCJListData> dataList;     //成交明细数据集

    private boolean isStockMode = false;

    public PbGgMxView(Context context, boolean isStockMode) {
        super(context);
        this.context = context;
        this.isStockMode = isStockMode;
        initMetrics();
        initView(context);
    }

    private void initMetrics() {
        displayMetrics = PbViewTools.getDisplayMetrics(context);
        setStockRecord(stockRecord);
    }

    public void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is looked up by pb_qh_trade_cj_listview in either case, so both layouts must
        // contain that id.
        if(isStockMode)
        {
            contentView = inflater.inflate(R.layout.pb_jy_gg_mx_view,null);
        }
        else
        {
            contentView = inflater.inflate(R.layout.pb_jy_qh_xd_mx_view,null);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(lp);

        setFocusable(true);
        setFocusableInTouchMode(true);

        if(listView == null) {
            listView = (ListView) contentView.findViewById(R.id.pb_qh_trade_cj_listview);
            dataList = new ArrayList<PbCJListData>();
            // The adapter receives dataList itself, so later changes to that list reach it when
            // notifyDataSetChanged is called.
            adapter = new PbGgMxListViewAdapter(this.context,dataList, false);
            listView.setAdapter(adapter);
        }
        addView(contentView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
    }

    private void updateList(ArrayList<PbCJListData> list) {
        replaceItems(list);
        adapter.notifyDataSetChanged();
    }

    // List Functions
    private void replaceItems(final ArrayList<PbCJListData> newList) {
        // Rows are copied into the shared list, so later changes to the caller's list do not show.
        // A null list throws after the old rows are already cleared.
        dataList.clear();
        dataList.addAll(newList);
    }

    public void setTradeList(ArrayList<PbCJListData> list) {
        updateList(list);
    }

    public void setStockRecord(PbStockRecord record) {
        stockRecord = record;
    }
}
