/*
 * Lists the entries that GetDRWT_CD returns from the current trade data. refreshList copies that
 * array into data, the array the CancellableListAdapter was built on, and then tells the adapter
 * to redraw. The adapter also receives the handler. Tapping a row does nothing here.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.CancellableListAdapter;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;

public class PbQhKCView extends LinearLayout implements AdapterView.OnItemClickListener {

    protected Context context;

    private DisplayMetrics displayMetrics = null;

    private View rootView;
    private ListView listView;
    private CancellableListAdapter adapter;

    private JSONArray data;
    /**
     * Entry count from the last load that returned an array.
     */
    private int count = 0;

    private PbHandler handler;

    public PbQhKCView(Context context,PbHandler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        // initData must run first so that data exists when initView hands it to the adapter.
        initData();
        initView(context);
    }

    private void initData() {
        displayMetrics = PbViewTools.getDisplayMetrics(context);
        data = new JSONArray();
    }

    /**
     * 初始化控件
     *
     * @param context
     */
    private void initView(final Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's size is set in code.
        rootView = layoutInflater.inflate(R.layout.pb_jy_qh_kc_view, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
        setFocusable(true);
        setFocusableInTouchMode(true);

        if (listView == null) {
            listView = (ListView) rootView
                    .findViewById(R.id.pb_qh_trade_kc_listview);
            listView.setOnItemClickListener(this);

            adapter = new CancellableListAdapter(context, data,handler);
            listView.setAdapter(adapter);
        }

        addView(rootView);
        LayoutParams mParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        setLayoutParams(mParams);
    }

    private void reloadData() {
        loadEntrustData();
        adapter.notifyDataSetChanged();
    }

    private void loadEntrustData() {
        JSONArray entrustDatas = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        // Cleared before the null check, so a null result empties the list. count is only updated
        // when an array comes back.
        data.clear();
        if (entrustDatas != null) {
            data.addAll(entrustDatas);
            count = data.size();
        }
    }

    public void refreshList() {
        reloadData();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
