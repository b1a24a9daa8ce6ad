/*
 * Shows exercise records from a JSONArray whose elements are JSONObjects read by numeric string
 * keys. Each row shows the trade time, a display name, a quantity, a status text with its colour,
 * and a second status view. The display name comes from PbTradeData, with a fallback chain, and is
 * split over two lines when PbDataTools can split it. getView inflates pb_trade_xqcd_listview_item
 * once per new row, caches its five text views in a ViewHolder tag, and rebinds them for in-range
 * positions.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbTradeXQCDListViewAdapter extends BaseAdapter {

    public Context context; //运行上下文

    /**
     * One record per row; every element must be a JSONObject, because getView casts to it.
     */
    public JSONArray records;

    public JSONArray getRecords() {
        return records;
    }

    /**
     * Only swaps the reference; rows show the new records once they are bound again.
     */
    public void setRecords(JSONArray records) {
        this.records = records;
    }

    private int selectedPosition = -1;

    public PbTradeXQCDListViewAdapter(Context context, JSONArray data) {
        this.context = context;
        this.records = data;
    }

    @Override
    public int getCount() {
        return this.records.size();
    }

    @Override
    public Object getItem(int position) {
        return this.records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition()
    {
        return this.selectedPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means a new row is inflated and its views cached in the tag;
        // otherwise the cached holder is reused.
        if (convertView == null) {
            synchronized (this) { //实现同步，仅同一时间只有单个线程访问该代码段
                holder = new ViewHolder();
                LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflate.inflate(R.layout.pb_trade_xqcd_listview_item, null);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_xqcd_time);
                holder.optionNameText = (TextView) convertView.findViewById(R.id.tv_xqcd_optionname);
                holder.quantityText = (TextView) convertView.findViewById(R.id.tv_xqcd_num);
                holder.statusText = (TextView) convertView.findViewById(R.id.tv_xqcd_state1);
                holder.extraStatusText = (TextView) convertView.findViewById(R.id.tv_xqcd_state2);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions at or past the end of the array skip binding and return the row unchanged.
        if (position < getCount()) {
            JSONObject recordInfo = (JSONObject) this.records.get(position);

            String strTradeTime = recordInfo.getAsString("159");
            holder.timeText.setText(strTradeTime);

            String strCode = recordInfo.getAsString("63");
            String strMarket= recordInfo.getAsString("54");
            StringBuffer hqMarket = new StringBuffer();
            StringBuffer displayName = new StringBuffer();
            // Fills the two StringBuffers from the record's market and code; the name shown is
            // read back from displayName.
            PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strMarket, strCode, hqMarket, displayName);
            String strMarkeHQyName = hqMarket.toString();
            String strOptionName = displayName.toString();
            // Name fallback chain: the derived display name, then field "64", then the raw code.
            // If the first two are empty, the code itself is shown.
            if (TextUtils.isEmpty(strOptionName))
                strOptionName = recordInfo.getAsString("64");
            if (TextUtils.isEmpty(strOptionName)) strOptionName = strCode;

            // 期权名称拓展为两行的显示
            ArrayList<String> optionNames = new ArrayList<>();
            // The split is used only when PbDataTools.splitContractName reports success; otherwise the name stays
            // on one line.
            if (PbDataTools.splitContractName(strOptionName,optionNames)) {
                strOptionName = optionNames.get(0).concat("\n").concat(optionNames.get(1));
            }
            holder.optionNameText.setText(strOptionName);

            String strTradeCount = recordInfo.getAsString("130");
            // The parsed value is cast to int, so any fraction is dropped before PbSTD.IntToString
            // formats the count.
            int iTradeCount = (int) PbSTD.StringToValue(strTradeCount);
            holder.quantityText.setText(PbSTD.IntToString(iTradeCount));

            String strStatus = recordInfo.getAsString("156");
            // Text and colour are both derived from the same status code, so they always describe
            // one status.
            String strStatusText = PbViewTools.getEntrustStatusText(strStatus);
            holder.statusText.setText(strStatusText);
            int color = PbViewTools.getEntrustStatusColor(strStatus);
            holder.statusText.setTextColor(color);


            // Both branches set the visibility, so a recycled row never keeps the previous
            // record's state.
            if (PbDataTools.isNotSpecialTradeType(strStatus))
                holder.extraStatusText.setVisibility(View.VISIBLE);
            else
                holder.extraStatusText.setVisibility(View.GONE);
        }

        return convertView;


    }

    public static class ViewHolder {  //自定义控件集合
        TextView timeText;
        TextView optionNameText;
        TextView quantityText;
        TextView statusText;
        TextView extraStatusText;
    }
}
