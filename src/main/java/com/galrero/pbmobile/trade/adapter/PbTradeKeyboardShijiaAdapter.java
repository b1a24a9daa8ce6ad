/*
 * Lists strings in a single-column picker and highlights the one row whose index matches
 * selectedIndex. getView inflates pb_trade_sj_list_item once per new row, caches its text view and
 * row layout in a ViewHolder tag, and on every call resets the background and text. That way
 * recycled rows show only the current position's state.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.ArrayList;

public class PbTradeKeyboardShijiaAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> items;
    /**
     * -1 means no row is highlighted; any index outside the list has the same effect.
     */
    private int selectedIndex = -1;

    public PbTradeKeyboardShijiaAdapter(Context context, ArrayList<String> data){
        this.inflater=LayoutInflater.from(context);
        this.context=context;
        this.items=data;
    }
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    /**
     * Only stores the index; rows change colour the next time getView binds them.
     */
    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
    }
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        if (view==null) {
            synchronized (this) { //实现同步，仅同一时间只有单个线程访问该代码段
                holder=new ViewHolder();
                view = this.inflater.inflate(R.layout.pb_trade_sj_list_item, null);
                holder.textView=(TextView) view.findViewById(R.id.zq_sj);
                holder.rowLayout=(LinearLayout) view.findViewById(R.id.tv_qq_sj);
                view.setTag(holder);
            }
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // Both branches set a background, so a recycled row never keeps the highlight from its
        // previous position. The selected row gets the lower-valued rgb(230,230,236) and all
        // others rgb(247,247,250).
        if (selectedIndex == i){
            holder.rowLayout.setBackgroundColor(Color.rgb(230,230,236));
        } else {
            holder.rowLayout.setBackgroundColor(Color.rgb(247,247,250));
        }

        String optionItem = items.get(i);
        holder.textView.setText(optionItem);

        return view;
    }
    class ViewHolder {
        TextView textView;
        LinearLayout rowLayout;
    }
}
