/*
 * Renders each PbGdzhData in a list as one text row made of a market prefix followed by the mGdzh
 * value. Rows are created once and recycled through a ViewHolder kept in the view's tag. Every
 * getView call rebinds the text from the item at that position.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGdzhData;

import java.util.ArrayList;

public class PbZqGdzhAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<PbGdzhData> gdzhList;

    /**
     * The list is kept by reference; getCount and getView read it live, so changes need
     * notifyDataSetChanged before the next layout.
     */
    public PbZqGdzhAdapter(Context context, ArrayList<PbGdzhData> gdzhList)
    {
        this.context = context;
        this.gdzhList = gdzhList;
    }

    @Override
    public int getCount()
    {
        return gdzhList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return gdzhList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            // The holder is created and tagged while holding the adapter's lock. The reuse branch
            // casts the tag back to ViewHolder.
            synchronized (this)
            {
                holder = new ViewHolder();
                LayoutInflater mlf = LayoutInflater.from(context);
                convertView = mlf.inflate(R.layout.pb_zq_gdzh_list_item, null);
                holder.zqGdzhText = (TextView) convertView.findViewById(R.id.zq_gdzh);
                convertView.setTag(holder);
            }
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        PbGdzhData item = gdzhList.get(position);
        // The string constant is the receiver of equals, so a null mTradeMarket matches neither
        // branch instead of throwing. For example, "SZSE-A" with mGdzh "0001" reads "深A-0001".
        StringBuilder builder = new StringBuilder();
        // These compare mTradeMarket by value against the known market codes.
        // Other markets produce an empty row.
        if("SHSE-A".equals(item.mTradeMarket)){
            builder.append("沪A-").append(item.mGdzh);
        }else if("SZSE-A".equals(item.mTradeMarket)){
            builder.append("深A-").append(item.mGdzh);
        }
        holder.zqGdzhText.setText(builder.toString());

        return convertView;
    }

    class ViewHolder
    {
        TextView zqGdzhText;
    }

    ;
}
