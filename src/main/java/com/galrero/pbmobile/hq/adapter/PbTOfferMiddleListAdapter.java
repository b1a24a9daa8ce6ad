/*
 * Lists plain strings in a single column, one TextView per row, and marks the row at selectedIndex
 * with its own background drawable while every other row gets pb_color_t1.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.ArrayList;

public class PbTOfferMiddleListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<String> items;

    private int selectedIndex; // 当前选中
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    class ViewHolder {
        TextView textView;
    }

    public PbTOfferMiddleListAdapter(Context context, ArrayList<String> items) {
        // The list is held as given, so later changes to it show up after the owner calls
        // notifyDataSetChanged.
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int item) {
        return items == null ? null : items.get(item);
    }

    @Override
    public long getItemId(int item) {
        return item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (convertView == null) {
            synchronized (this) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.pb_hq_qq_t_our_listview_middle, null);
                holder.textView = (TextView) view.findViewById(R.id.leftTv1);
                view.setTag(holder);
            }
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // An out-of-range position returns the view unbound, keeping its earlier text and
        // background.
        if (position >= 0 && position < items.size()) {
            // Both backgrounds are set on every bind, so a recycled row drops a highlight from its
            // previous position.
            if(position == selectedIndex)
                view.setBackgroundResource(R.drawable.pb_t_offer_beside_xingquanjia);
            else
                view.setBackgroundResource(R.color.pb_color_t1);
            holder.textView.setText(items.get(position));
        }
        return view;
    }

}
