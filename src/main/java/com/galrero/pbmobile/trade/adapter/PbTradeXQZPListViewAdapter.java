/*
 * Binds a JSON array of exercise-assignment records to list rows. Each element is read as a
 * JSONObject keyed by numeric field ids. getView inflates pb_trade_xqzp_listview_item once per
 * recycled row and caches its six text views in a ViewHolder tag. Each call then fills the text
 * views from the record at that position. The quote code and display name come from PbTradeData,
 * and the status text and colour come from PbViewTools.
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
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Rows of the exercise-assignment (行权指派) records, today's or historical: time, option name and
 * code, quantity, price and status of each record.
 */
public class PbTradeXQZPListViewAdapter extends BaseAdapter {

    public Context context;

    /**
     * The array is used by reference; setRecords swaps the reference only, and the list shows the
     * new rows after the next redraw.
     */
    public JSONArray records;

    public PbTradeXQZPListViewAdapter(Context context, JSONArray data) {
        this.context = context;
        this.records = data;
    }

    public void setRecords(JSONArray records) {
        this.records = records;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With no recycled view, the row is inflated and its text views are looked up once and
        // stored in the tag; recycled rows read them back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the root's layout params from the XML are not
            // applied; the list assigns its own.
            convertView = inflate.inflate(R.layout.pb_trade_xqzp_listview_item, null);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_xqzp_time);
            holder.optionNameText = (TextView) convertView.findViewById(R.id.tv_xqzp_optionname);
            holder.optionCodeText = (TextView) convertView.findViewById(R.id.tv_xqzp_optioncode);
            holder.quantityText = (TextView) convertView.findViewById(R.id.tv_xqzp_num);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_xqzp_price);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_xqzp_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every element is cast to JSONObject, so the array must hold only objects.
        JSONObject record = (JSONObject) this.records.get(position);
        holder.timeText.setText(record.getAsString("159"));

        String code = record.getAsString("63");
        StringBuffer hqCode = new StringBuffer();
        StringBuffer displayName = new StringBuffer();
        // The trade market (field 54) and code (field 63) are mapped to a quote code and name;
        // only the name buffer is used here.
        PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(record.getAsString("54"), code, hqCode, displayName);
        String name = displayName.toString();
        // Same name fallback as the other exercise lists: display name, then field "64", then
        // the code.
        if (TextUtils.isEmpty(name)) {
            name = record.getAsString("64");
        }
        if (TextUtils.isEmpty(name)) {
            name = code;
        }
        holder.optionNameText.setText(name);
        holder.optionCodeText.setText(code);

        // The quantity in field 130 is parsed as a number and truncated to an int, so "10.0" shows
        // as "10".
        holder.quantityText.setText(PbSTD.IntToString((int) PbSTD.StringToValue(record.getAsString("130"))));
        holder.priceText.setText(record.getAsString("129"));

        // One status value (field 156) drives both the text and its colour, so they always match.
        String status = record.getAsString("156");
        holder.statusText.setText(PbViewTools.getEntrustStatusText(status));
        holder.statusText.setTextColor(PbViewTools.getEntrustStatusColor(status));
        return convertView;
    }

    /**
     * Caches the row's text views so scrolling does not repeat findViewById.
     */
    public static class ViewHolder {
        TextView timeText;
        TextView optionNameText;
        TextView optionCodeText;
        TextView quantityText;
        TextView priceText;
        TextView statusText;
    }
}
