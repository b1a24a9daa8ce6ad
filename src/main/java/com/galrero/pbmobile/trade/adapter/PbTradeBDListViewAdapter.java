/*
 * Binds rows of a list view to JSON records, each a JSONObject whose fields are read by numeric
 * string keys. One of two column layouts is fixed at construction. In simple mode four columns
 * show code, market and two counts, and the fifth text view is hidden. Otherwise five columns show
 * name, code, a status string, a count and an end date. getView inflates pb_lv_bdsd_item_data once
 * per new row, caches its five text views in a ViewHolder stored as the view's tag, and refills
 * them from the record at the requested position on every call.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

public class PbTradeBDListViewAdapter extends BaseAdapter {
    private Context context; //运行上下文
    /**
     * One JSONObject per list row, kept by reference as passed in; getCount, getItemAt and getView
     * all read it, so it must not be null.
     */
    private ArrayList<JSONObject> results;

    /**
     * Set once in the constructor; it picks which fields fill the columns and whether the fifth
     * column is shown.
     */
    private boolean isSimpleMode = false;

    /**
     * Holds the five text views of one inflated row, so a recycled row skips the findViewById
     * lookups.
     */
    public static class ViewHolder {  //自定义控件集合
        TextView tv_bd_item1;

        TextView tv_bd_item2;

        TextView tv_bd_item3;

        TextView tv_bd_item4;

        TextView tv_bd_item5;

    }

    @Override
    public Object getItem(int position) {
        // Delegates to getItemAt, so both return the same JSONObject for a position.
        return getItemAt(position);
    }

    /**
     * 实例化Adapter
     */
    public PbTradeBDListViewAdapter(Context context, ArrayList<JSONObject> data, boolean isSimple) {
        this.context = context;
        this.results = data;

        this.isSimpleMode = isSimple;
    }

    @Override
    public int getCount() {
        return this.results.size();
    }

    public JSONObject getItemAt(int position) {
        return this.results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is on hand, so a new row is inflated and its
        // views cached in the tag; otherwise the holder cached earlier is reused.
        if (convertView == null) {
            synchronized (this) {
                holder = new ViewHolder();

                LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflate.inflate(R.layout.pb_lv_bdsd_item_data, null);
                holder.tv_bd_item1 = (TextView) convertView.findViewById(R.id.tv_bd_item1);
                holder.tv_bd_item2 = (TextView) convertView.findViewById(R.id.tv_bd_item2);
                holder.tv_bd_item3 = (TextView) convertView.findViewById(R.id.tv_bd_item3);
                holder.tv_bd_item4 = (TextView) convertView.findViewById(R.id.tv_bd_item4);
                holder.tv_bd_item5 = (TextView) convertView.findViewById(R.id.tv_bd_item5);

                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A position at or past the end of the list leaves the row's old contents untouched and
        // returns it as is.
        if (position < getCount()) {
            //绘制Item的UI数据部分
            JSONObject optionInfo = this.results.get(position);

            String strOptioncode = optionInfo.getAsString("63");

            if (isSimpleMode)
            {
                holder.tv_bd_item5.setVisibility(View.GONE);

                String strOptionmarket = optionInfo.getAsString("64");

                String strOptionUpCount = optionInfo.getAsString("267");
                String strOptionDownCount = optionInfo.getAsString("268");

                holder.tv_bd_item1.setText(strOptioncode);
                holder.tv_bd_item2.setText(strOptionmarket);
                // The count string is parsed to a double and cast to int, which drops any
                // fraction: a parsed 12.7 shows as 12.
                holder.tv_bd_item3.setText(String.valueOf((int)PbSTD.StringToDouble(strOptionUpCount)));
                holder.tv_bd_item4.setText(String.valueOf((int)PbSTD.StringToDouble(strOptionDownCount)));
            }
            else
            {
                String strOptionName = optionInfo.getAsString("159");
                String strBDType = optionInfo.getAsString("261");
                String strStartDate = optionInfo.getAsString("264");
                String strBDCount = optionInfo.getAsString("130");
                String strEndDate = optionInfo.getAsString("157");

                holder.tv_bd_item1.setText(strOptionName);
                holder.tv_bd_item2.setText(strOptioncode);

                // Status precedence: a non-empty start date wins; otherwise a type field of "3"
                // gives 锁定 and "4" gives 解锁, and any other type leaves the cell empty. For
                // example, an empty start date with type "4" shows 解锁.
                String status = "";
                if (strStartDate != null && !strStartDate.isEmpty())
                {
                    status = strStartDate;
                }
                else if(String.format("%c", '3').equals(strBDType))
                {
                    status = "锁定";
                }
                else if(String.format("%c", '4').equals(strBDType))
                {
                    status = "解锁";
                }

                holder.tv_bd_item3.setText(status);
                holder.tv_bd_item4.setText(String.valueOf((int)PbSTD.StringToDouble(strBDCount)));
                holder.tv_bd_item5.setText(strEndDate);
                // Counterpart of the GONE set in simple mode, so the end-date column is shown
                // whenever the full layout is used.
                holder.tv_bd_item5.setVisibility(View.VISIBLE);
            }
        }

        return convertView;


    }
}
