/*
 * Shows a list of trade records that the caller hands in. The constructor flag picks one of two
 * layouts, and each must hold a ListView with the id pb_qh_trade_cj_listview. setData copies the
 * given list into tradeList, the list the adapter was built on, and then redraws. No tap handling
 * is set on the list.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQHTradeCJListViewAdapter;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * @brief 期货成交明细页面
 */
public class PbQhMxView extends LinearLayout{

    protected Context context;

    private DisplayMetrics displayMetrics = null;

    private View rootView;

    private boolean useMxLayout = false;

    /**
     * 成交列表
     */
    private ListView listView;
    private PbQHTradeCJListViewAdapter adapter;
    private ArrayList<PbCJListData> tradeList;

    private Handler handler;

    public PbQhMxView(Context context, boolean showMXLayout) {
        super(context);
        this.context = context;
        // Must be set before initView, which reads it to choose the layout.
        useMxLayout = showMXLayout;
        initDisplay();
        initView(context);
    }

    private void initDisplay() {
        displayMetrics = PbViewTools.getDisplayMetrics(context);

    }

    /**
     * 初始化控件
     *
     * @param context
     */
    private void initView(final Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(useMxLayout){
            rootView = layoutInflater.inflate(R.layout.pb_jy_qh_mx_view, null);
        }else{
            rootView = layoutInflater.inflate(R.layout.pb_jy_qh_xd_mx_view, null);
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);

        setFocusable(true);
        setFocusableInTouchMode(true);

        if (listView == null) {
            listView = (ListView) rootView
                    .findViewById(R.id.pb_qh_trade_cj_listview);

            // tradeList is created here and stays the same object afterwards, since copyList only
            // clears and refills it.
            tradeList = new ArrayList<>();
            adapter = new PbQHTradeCJListViewAdapter(context,tradeList);
            listView.setAdapter(adapter);
        }

        addView(rootView);
        LayoutParams mParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        setLayoutParams(mParams);
    }


    private void updateList(ArrayList<PbCJListData> list){
        copyList(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * 拷贝列表的数据
     */
    private void copyList(ArrayList<PbCJListData> list){
        // Copies rather than keeps the caller's list, so later changes to that list do not reach
        // the adapter until setData is called again. The list must not be null, because addAll
        // would throw.
        tradeList.clear();
        tradeList.addAll(list);
    }

    public void setData(ArrayList<PbCJListData> list){
        updateList(list);
    }
}
