/*
 * Shows the held-position list backed by one JSONArray that it shares with
 * PbZqTradePositionListViewAdapter. updateData replaces that array's contents in place and then
 * redraws. Tapping a row looks up its quote record by code and market and makes it the globally
 * current option.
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
import com.galrero.pbmobile.trade.adapter.PbZqTradePositionListViewAdapter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbZqCCView extends LinearLayout implements AdapterView.OnItemClickListener {

    protected Context context;
    private DisplayMetrics metrics;
    private View contentView;
    private ListView listView;

    private Handler handler = null;
    private PbZqTradePositionListViewAdapter adapter;
    /**
     * The same instance is handed to the adapter, so it must be refilled in place and never
     * reassigned.
     */
    private JSONArray data;

    public PbZqCCView(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        initMetrics();
        initView(context);
    }

    private void initMetrics() {
        metrics = PbViewTools.getDisplayMetrics(context);
    }

    private void initView(Context context) {
        LayoutInflater m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = m_inflater.inflate(R.layout.pb_jy_zq_cc_view, null);
        android.widget.LinearLayout.LayoutParams param_content = new android.widget.LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(param_content);
        setFocusable(true);
        setFocusableInTouchMode(true);
        if (listView == null) {
            listView = (ListView) contentView.findViewById(R.id.pb_zq_trade_cc_listview);
            listView.setOnItemClickListener(this);
            if (data == null) {
                data = new JSONArray();
            }
            adapter = new PbZqTradePositionListViewAdapter(context, data, handler);
            listView.setAdapter(adapter);
        }
        addView(contentView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
    }

    private void applyJson(JSONObject json) {
        fillData(json);
        refreshList();
    }

    /**
     * 刷新listview显示
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    public void resetSelection() {
        adapter.setSelectedPosition(-1);
        adapter.notifyDataSetChanged();
    }

    /**
     * A json with no "data" array empties the list, so the previous positions are not kept. The
     * first access does not check json for null; updateData does that check.
     */
    private void fillData(JSONObject json) {
        if (data == null) {
            data = new JSONArray();
        }

        JSONArray tmp = (JSONArray) json.get("data");
        if (tmp != null) {
            data.clear();
            data.addAll(tmp);
        } else {
            data.clear();
        }
    }

    /**
     * Null input is ignored, and the list keeps its current rows.
     */
    public void updateData(JSONObject json) {
        if (json != null) {
            applyJson(json);
        }
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is checked against data, because a tap can arrive for a row that a refill
        // has just removed.
        if (data != null && position < data.size()) {
            PbStockRecord record = new PbStockRecord();
            JSONObject newsObj = (JSONObject) data.get(position);
            String strZqdm = newsObj.getAsString("63");  //证券代码
            String strMarketCBAS = newsObj.getAsString("54");  //市场
            StringBuffer hqCodeStr = new StringBuffer();
            // Converts the trade-side market and code into the quote-side market. The quote code
            // is written into hqCodeStr, and the second buffer's output is not used.
            int nMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strMarketCBAS, strZqdm, hqCodeStr, new StringBuffer());
            // Fills record from quote data. If nothing is found, the current option is left as it
            // is.
            if (!PbHQDataManager.getInstance().getHQData_Other().getData(record, (short) nMarket, hqCodeStr.toString(), false)) {
                return;
            }

            // Only these four fields are copied into the new code info before it becomes the
            // current option.
            PbCodeInfo codeInfo = new PbCodeInfo();
            codeInfo.ContractID = record.ContractID;
            codeInfo.MarketID = record.MarketID;
            codeInfo.GroupOffset = record.GroupOffset;
            codeInfo.ContractName = record.ContractName;
            PbGlobalData.getInstance().setCurrentOption(codeInfo);
        }
    }
}
