/*
 * Shows a list backed by a JSONArray that it shares with PbZqTradeKRListViewAdapter. setData
 * replaces its contents in place and redraws, and refresh only redraws. Taps on rows do nothing.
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
import com.galrero.pbmobile.trade.adapter.PbZqTradeKRListViewAdapter;

import net.minidev.json.JSONArray;

public class PbZqKYView extends LinearLayout implements AdapterView.OnItemClickListener {

    protected Context context;
    private View contentView;
    private ListView listView;

    private Handler handler = null;
    private PbZqTradeKRListViewAdapter adapter;
    /**
     * Shared with the adapter, so it is refilled in place and never reassigned.
     */
    private JSONArray data;

    public PbZqKYView(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = m_inflater.inflate(R.layout.pb_jy_zq_ky_view, null);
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
            adapter = new PbZqTradeKRListViewAdapter(context, data, handler);
            listView.setAdapter(adapter);
        }
        addView(contentView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
    }

    /**
     * Clears, then copies newData in. A null newData throws after the clear, so the list would be
     * left empty.
     */
    public void setData(JSONArray newData) {
        data.clear();
        data.addAll(newData);
        adapter.notifyDataSetChanged();
    }

    /**
     * Redraws the current rows without fetching new ones.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View parentView, int position, long id) {

    }
}
