/*
 * Lists type names for the login page and marks the row at selectedIndex with a check icon.
 * getView inflates the row layout once per new row, caches its name text and check icon in a
 * ViewHolder tag, and rebinds both on every call. The selection is only a stored index read by
 * getView, so the mark follows whatever index was last set once rows are bound again.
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
 * 交易登录页类型选择列表适配类
 */
public class PbTradeLeiXingAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> items;
    /**
     * Never initialised, so it starts at 0 and the first row shows its check mark until another
     * index is set.
     */
    private int selectedIndex;

    /**
     * 构造器
     *
     * @param con  上下文对象
     * @param data 类型名称列表
     */
    public PbTradeLeiXingAdapter(Context con, ArrayList<String> data) {
        this.context = con;
        this.inflater = LayoutInflater.from(con);
        this.items = data;
    }

    /**
     * Get selected item index.
     */
    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Set selected item.
     *
     * @param selectedIndex Selected index
     */
    public void setSelectedIndex(int selectedIndex) {
        // Only stores the index; the check mark moves when the rows are next bound.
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
    public long getItemId(int i) {
        return i;
    }

    /*
     * 创建列表项 (non-Javadoc)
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
                view = this.inflater.inflate(R.layout.pb_trade_login_jy_type_listview_item, null);
                holder.nameText = (TextView) view.findViewById(R.id.tv_trade_type_name);
                holder.checkIcon = (ImageView) view.findViewById(R.id.iv_trade_select_gou);

                view.setTag(holder);
            }
        } else {
            holder = (ViewHolder) view.getTag();
        }
        String item = this.items.get(position);
        // Null and empty names both show as empty text, so a recycled row never keeps an earlier
        // name.
        if (item == null || item.length() == 0) {
            holder.nameText.setText("");
        } else {
            holder.nameText.setText(item);
        }

        // Each branch sets the icon's visibility, so exactly the row at selectedIndex shows it.
        // INVISIBLE keeps the icon's space in the layout while hiding it.
        if (this.selectedIndex == position) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /*
     * 列表项中的各个控件
     */
    class ViewHolder { // 自定义控件集合
        TextView nameText;
        ImageView checkIcon;
    }

}
