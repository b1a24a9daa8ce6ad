/*
 * Shows the orders that can be cancelled, taken from the current trade data's GetDRWT_CD list. The
 * array is created before the adapter is built and shared with it. refresh reloads that array in
 * place and then redraws. Taps on rows do nothing.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbZqKCListViewAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;

public class PbZqKCView extends LinearLayout implements AdapterView.OnItemClickListener {

    protected Context context;
    private DisplayMetrics metrics;
    private View contentView;
    private ListView listView;

    /**
     * Row count after the last load that returned data. When GetDRWT_CD returns null, the list is
     * cleared but count keeps its previous value.
     */
    private int count = 0;
    private Handler handler = null;
    private PbZqKCListViewAdapter adapter;
    private JSONArray data;

    public PbZqKCView(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        init();
        initView(context);
    }

    /**
     * Must run before initView, because initView passes data to the adapter, and it must not be
     * null then.
     */
    private void init() {
        metrics = PbViewTools.getDisplayMetrics(context);
        data = new JSONArray();
    }

    private void initView(Context context) {
        LayoutInflater m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = m_inflater.inflate(R.layout.pb_jy_zq_kc_view, null);
        android.widget.LinearLayout.LayoutParams param_content = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(param_content);
        setFocusable(true);
        setFocusableInTouchMode(true);
        if (listView == null) {
            listView = (ListView) contentView.findViewById(R.id.pb_zq_trade_kc_listview);
            listView.setOnItemClickListener(this);
            adapter = new PbZqKCListViewAdapter(context, data, handler);
            listView.setAdapter(adapter);
        }
        addView(contentView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
    }

    private void reload() {
        loadData();
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears first, so a null result from the trade data leaves an empty list rather than the old
     * orders.
     */
    private void loadData() {
        JSONArray drwt = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        data.clear();
        if (drwt != null) {
            data.addAll(drwt);
            count = data.size();
        }
    }

    /**
     * The only public way to reload. Nothing loads at construction, so the list stays empty until
     * this is called.
     */
    public void refresh() {
        reload();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
