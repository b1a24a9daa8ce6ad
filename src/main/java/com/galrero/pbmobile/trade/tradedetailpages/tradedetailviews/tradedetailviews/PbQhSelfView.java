/*
 * Lists the user's self-selected contracts, filtered by market group. refreshList reads the
 * self-stock list from PbSelfStockManager and looks each code up in its market's name table from
 * PbHQDataManager. It keeps only entries that pass isGroup100To102 or isGroup110OrQQHQMarket. Kept
 * entries fill items, the list the adapter was built on, and getItemAt reads from that same list,
 * so its indexes follow the filtered rows.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews;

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
import com.galrero.pbmobile.trade.adapter.PbQhSelfListViewAdapter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbQhSelfView extends LinearLayout implements AdapterView.OnItemClickListener {

    protected Context context;

    private Handler handler;

    private DisplayMetrics displayMetrics = null;

    private View rootView;


    private ListView listView;
    private PbQhSelfListViewAdapter adapter;
    private int count = 0;

    /**
     * Filtered name-table entries shown by the adapter. Its indexes differ from those of
     * selfStocks whenever a contract is filtered out, so the third stored contract can be row 1.
     */
    private ArrayList<PbNameTableItem> items;
    /**
     * 自选股
     */
    private ArrayList<PbCodeInfo> selfStocks;


    public PbQhSelfView(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        initDisplay();
        // initView creates items, so the adapter and getItemAt rely on the constructor having
        // finished.
        initView(context);
    }

    private void initDisplay() {
        displayMetrics = PbViewTools.getDisplayMetrics(context);
    }

    /**
     * 初始化控件
     *
     */
    private void initView(final Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.pb_jy_qh_self_view, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
        setFocusable(true);
        setFocusableInTouchMode(true);

        if (listView == null) {
            // Same id as the position view's list; it must exist in pb_jy_qh_self_view.
            listView = (ListView) rootView.findViewById(R.id.pb_qq_trade_cc_listview);
            listView.setOnItemClickListener(this);

            items = new ArrayList<>();
            adapter = new PbQhSelfListViewAdapter(context, items, handler);
            listView.setAdapter(adapter);
        }

        addView(rootView);
        LayoutParams mParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        setLayoutParams(mParams);
    }

    private void reloadData() {
        loadSelfStocks();
        adapter.notifyDataSetChanged();
    }


    /**
     * 获取自选股数据
     */
    private void loadSelfStocks() {
        items.clear();
        if (selfStocks == null) {
            selfStocks = new ArrayList<>();
        }
        // Rebuilt from the manager on every refresh; a null or empty result leaves no rows.
        selfStocks.clear();
        ArrayList<PbCodeInfo> codes = PbSelfStockManager.getInstance().getSelfStockList();
        if (codes != null && codes.size() > 0) {
            selfStocks.addAll(codes);
        }
        count = selfStocks.size();
        for (int i = 0; i < count; i++){
            PbCodeInfo info = selfStocks.get(i);
            PbNameTable table = PbHQDataManager.getInstance().getNameTable(info.MarketID);
            // Contracts whose market has no name table are dropped.
            if (table != null)
            {
                PbNameTableItem itemData = new PbNameTableItem();
                table.getItemData(itemData, info.MarketID, info.ContractID);
                if (itemData != null) {
                    // Only contracts that pass either group check are shown; the others are read
                    // and skipped.
                    if (PbDataTools.isGroup100To102(itemData.MarketID, itemData.GroupFlag)
                            || PbDataTools.isGroup110OrQQHQMarket(itemData.MarketID, itemData.GroupFlag)) {
                        items.add(itemData);
                    }
                }
            }
        }
    }

    public void refreshList() {
        reloadData();
    }

    /**
     * The listed contract at the index message 100020 carries in arg1, or null outside the list.
     */
    public PbNameTableItem getItemAt(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
