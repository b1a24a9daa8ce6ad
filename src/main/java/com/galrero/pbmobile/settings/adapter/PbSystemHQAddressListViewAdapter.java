package com.galrero.pbmobile.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.ArrayList;

public class PbSystemHQAddressListViewAdapter extends BaseAdapter
{
    private ArrayList<String> addressList;
    private Context context;
    /**
     * Starts at 0, so the first address is highlighted until another index is set.
     */
    private int selectedIndex = 0;

    public PbSystemHQAddressListViewAdapter(Context context,ArrayList<String> list)
    {
        super();
        this.context = context;
        this.addressList = list;
    }

    /**
     * Only the reference changes here. The caller must notify the list to redraw it.
     */
    public void setAddressList(ArrayList<String> addressList)
    {
        this.addressList = addressList;
    }

    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount()
    {
        return addressList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getItemText(position);
    }

    public String getItemText(int position)
    {
        return addressList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.pb_my_system_address_lv_item, null);
            holder.labelView = (TextView)convertView.findViewById(R.id.tv_sys_addr_item);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.labelView.setText(getItemText(position));
        // Exactly one row is highlighted, and none if selectedIndex is outside the list.
        if(selectedIndex == position)
        {
            holder.labelView.setTextColor(context.getResources().getColor(R.color.pb_color1));
        }else {
            holder.labelView.setTextColor(context.getResources().getColor(R.color.pb_color18));
        }
        return convertView;
    }

    class ViewHolder
    {
        TextView labelView;
    }
}
