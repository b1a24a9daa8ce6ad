/*
 * Lists server names for the trade login page and marks the row at selectedIndex with a check
 * icon. getView inflates pb_trade_login_jy_server_listview_item once per new row and caches the
 * name text and check icon in a ViewHolder tag. On every call it rewrites both, so recycled rows
 * carry nothing from their earlier position. Selecting a server only stores an index, and the mark
 * follows it when rows are bound again.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.ArrayList;

/**
 * 服务器选择列表适配类
 */
public class PbTradeServerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> items;
    /**
     * Never initialised, so it starts at 0 and the first server row is checked until another index
     * is set.
     */
    private int selectedIndex;

    /**
     * 构造器
     *
     * @param con   上下文对象
     * @param items 服务器名称列表
     */
    public PbTradeServerAdapter(Context con, ArrayList<String> items) {
        this.context = con;
        this.inflater = LayoutInflater.from(con);
        this.items = items;
    }

    /**
     * 获取选中项索引
     *
     * @return 选中项索引
     */
    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * 设置选中项索引
     *
     * @param selectedIndex 选中项索引
     */
    public void setSelectedIndex(int selectedIndex) {
        // Only stores the index; no row is redrawn until getView is called for it again.
        this.selectedIndex = selectedIndex;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return this.items.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            synchronized (this) { // 实现同步，仅同一时间只有单个线程访问该代码段
                holder = new ViewHolder();
                view = this.inflater.inflate(R.layout.pb_trade_login_jy_server_listview_item, null);
                holder.nameText = (TextView) view
                        .findViewById(R.id.tv_trade_server_name);
                holder.checkIcon = (ImageView) view
                        .findViewById(R.id.iv_trade_select_gou);
                view.setTag(holder);
            }
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String serverName = this.items.get(position);

        // Null and empty names both produce empty text, so a recycled row never keeps the previous
        // server's name.
        if (serverName != null && serverName.length() != 0) {
            holder.nameText.setText(serverName);
        } else {
            holder.nameText.setText("");
        }

        // Only the row whose position equals selectedIndex shows the icon. INVISIBLE hides it
        // while keeping its space, and an index outside the list leaves every row unmarked.
        if (this.selectedIndex == position) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    class ViewHolder { // 自定义控件集合
        TextView nameText;
        ImageView checkIcon;
    }
}
