/*
 * Shows the cancellable orders of the current trade account in a list whose adapter reads the
 * JSONArray held here. refreshData empties that array, copies in what GetDRWT_CD returns when
 * trade data exists, clears the adapter's selection and notifies it. Nothing updates on its own,
 * so refreshData must run before new orders appear.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQqKCListViewAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;

/**
 * Cancellable option orders of the option order page: the rows GetDRWT_CD gives for the current
 * trade account.
 */
public class PbQqKCView extends LinearLayout {

    /**
     * Shared with the adapter from construction; only its contents ever change.
     */
    private JSONArray data = new JSONArray();
    private PbQqKCListViewAdapter adapter;

    public PbQqKCView(Context context, Handler handler) {
        super(context);
        View rootView = LayoutInflater.from(context).inflate(R.layout.pb_jy_qq_kc_view, null);
        ListView listView = (ListView) rootView.findViewById(R.id.pb_qq_trade_kc_listview);
        adapter = new PbQqKCListViewAdapter(context, data, handler);
        listView.setAdapter(adapter);
        setFocusable(true);
        setFocusableInTouchMode(true);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Reloads the cancellable orders; without trade data the list is emptied.
     */
    public void refreshData() {
        data.clear();
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // A missing trade account and a null order list both leave the rows empty.
        if (tradeData != null && tradeData.GetDRWT_CD() != null) {
            data.addAll(tradeData.GetDRWT_CD());
        }
        // Clears any selected row, since its index may now point at a different order.
        adapter.setSelectedPosition(-1);
        adapter.notifyDataSetChanged();
    }
}
