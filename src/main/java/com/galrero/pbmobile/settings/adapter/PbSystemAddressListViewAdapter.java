package com.galrero.pbmobile.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.ArrayList;

public class PbSystemAddressListViewAdapter extends BaseAdapter
{
    private ArrayList<String> firstList;
    private ArrayList<String> secondList;
    private Context context;
    /**
     * -1 means no pair is highlighted.
     */
    private int selectedIndex = -1;

    public PbSystemAddressListViewAdapter(Context context,ArrayList<String> firstlist,ArrayList<String> secondlist)
    {
        super();
        this.context = context;
        this.firstList = firstlist;
        this.secondList = secondlist;
    }

    /**
     * The setters only replace the reference. The list is not redrawn until the caller refreshes
     * it.
     */
    public void setFirstList(ArrayList<String> firstlist)
    {
        this.firstList = firstlist;
    }

    public void setSecondList(ArrayList<String> secondlist)
    {
        this.secondList = secondlist;
    }

    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount()
    {
        // The two lists are shown interleaved. Even positions come from firstList and odd
        // positions from secondList, so the two lists are expected to be the same length.
        return firstList.size()+secondList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getItemText(position);
    }

    public String getItemText(int position)
    {
        String text;
        // Example: position 4 shows firstList[2], and position 5 shows secondList[2] cut at its
        // first ':'. A secondList entry with no ':' makes indexOf return -1, and subSequence then
        // throws.
        if (position%2 ==0) {
            text = firstList.get(position/2);
        }else{
            String str = secondList.get(position/2);
            int index= str.indexOf(":");
            text = str.subSequence(0,index).toString();
        }
        return text;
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
        // selectedIndex counts pairs, not rows, so both rows of a pair are highlighted. For
        // example, selectedIndex 1 highlights positions 2 and 3.
        if(selectedIndex == position/2)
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
