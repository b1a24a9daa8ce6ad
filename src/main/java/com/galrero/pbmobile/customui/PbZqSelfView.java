/*
 * Shows the user's self-selected stocks from PbSelfStockManager. Each stock is looked up in its
 * market's name table, and only items that pass the group filter are kept. The tableItems list is
 * owned here and shared with PbZqSelfListViewAdapter. refresh rebuilds it in place and redraws.
 * Taps on rows do nothing.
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

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbZqSelfListViewAdapter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbZqSelfView extends LinearLayout implements AdapterView.OnItemClickListener {

    protected Context context;
    private DisplayMetrics metrics;
    private View contentView;
    private ListView listView;

    /**
     * Number of self-selected stocks read, counted before filtering, so it can be larger than the
     * number of rows shown.
     */
    private int count = 0;
    private Handler handler = null;
    private PbZqSelfListViewAdapter adapter;
    /**
     * Working copy of the self-stock list, rebuilt on each load so the manager's own list is not
     * iterated directly.
     */
    private ArrayList<PbCodeInfo> codeInfos;
    /**
     * Shared with the adapter and rebuilt in place, so it is never reassigned.
     */
    private ArrayList<PbNameTableItem> tableItems;

    public PbZqSelfView(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        initMetrics();
        initView(context);
    }

    private void initMetrics() {
        metrics = PbViewTools.getDisplayMetrics(context);
    }

    public ListView getListView() {
        return listView;
    }

    private void initView(final Context context) {
        LayoutInflater m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = m_inflater.inflate(R.layout.pb_jy_zq_self_view, null);
        android.widget.LinearLayout.LayoutParams param_content = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(param_content);
        setFocusable(true);
        setFocusableInTouchMode(true);
        if (listView == null) {
            listView = (ListView) contentView.findViewById(R.id.pb_zq_trade_self_listview);
            listView.setOnItemClickListener(this);
            tableItems = new ArrayList<>();
            adapter = new PbZqSelfListViewAdapter(context, tableItems, handler);
            listView.setAdapter(adapter);
        }
        addView(contentView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
    }

    private void reload() {
        loadSelfStocks();
        adapter.notifyDataSetChanged();
    }

    /**
     * Example: with three self stocks, where one market has no name table and one item fails the
     * group filter, count is 3 and a single row is shown. Order follows the self-stock list.
     */
    private void loadSelfStocks() {
        tableItems.clear();

        if (codeInfos == null) {
            codeInfos = new ArrayList<>();
        }
        codeInfos.clear();
        ArrayList<PbCodeInfo> selfStockList = PbSelfStockManager.getInstance().getSelfStockList();
        if (selfStockList != null && selfStockList.size() > 0) {
            codeInfos.addAll(selfStockList);
        }

        count = codeInfos.size();

        for (int i = 0; i < count; i++) {
            PbCodeInfo codeInfo = codeInfos.get(i);
            // A stock whose market has no name table is skipped silently.
            PbNameTable nt = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
            if (nt != null) {
                PbNameTableItem ti = new PbNameTableItem();
                nt.getItemData(ti, codeInfo.MarketID, codeInfo.ContractID);
                // The filter uses the name-table item's MarketID and GroupFlag, not the values
                // from the self-stock entry.
                if (PbDataTools.isGroup20To33Or202Or205(ti.MarketID, ti.GroupFlag)) {
                    tableItems.add(ti);
                }
            }
        }
    }

    /**
     * The only public way to reload. Nothing loads at construction, so the list is empty until
     * this is called.
     */
    public void refresh() {
        reload();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
