/*
 * Shows a list backed by a JSONArray that it shares with PbZqTradeFZListViewAdapter. setData swaps
 * the array's contents and redraws. Taps on rows do nothing.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbZqTradeFZListViewAdapter;

import net.minidev.json.JSONArray;

public class PbZqFZView extends LinearLayout implements AdapterView.OnItemClickListener {

    protected Context context;
    private View contentView;
    private ListView listView;

    private Handler handler = null;
    private PbZqTradeFZListViewAdapter adapter;
    /**
     * Shared with the adapter. setData works on this same instance, so the adapter never needs a
     * new list.
     */
    private JSONArray data;

    public PbZqFZView(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = m_inflater.inflate(R.layout.pb_jy_zq_fz_view, null);
        android.widget.LinearLayout.LayoutParams param_content = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(param_content);
        setFocusable(true);
        setFocusableInTouchMode(true);
        if (listView == null) {
            listView = (ListView) contentView.findViewById(R.id.pb_zq_trade_fz_listview);
            listView.setOnItemClickListener(this);
            if (data == null) {
                data = new JSONArray();
            }
            adapter = new PbZqTradeFZListViewAdapter(context, data, handler);
            listView.setAdapter(adapter);
        }
        addView(contentView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
    }

    /**
     * Replaces every row in place. A null newData throws from addAll after the old rows are
     * already cleared, so the list would be left empty.
     */
    public void setData(JSONArray newData) {
        data.clear();
        data.addAll(newData);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only redraws. It does not reload data, so call setData first when the rows changed.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
