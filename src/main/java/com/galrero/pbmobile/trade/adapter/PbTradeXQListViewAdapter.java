/*
 * Shows one row per PbOption for exercise, with position, prices, floating profit, due date,
 * remaining days and an optional insurance figure. getView inflates
 * pb_trade_xingquan_listview_item once per new row and caches its views in a ViewHolder tag. It
 * then rebinds every shown field on each call, so recycled rows keep nothing from an earlier
 * option. The option list can be read or replaced through getOptions and setOptions, and getView
 * reads whichever list is current.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

public class PbTradeXQListViewAdapter extends BaseAdapter {
    public Context context; //运行上下文

    /**
     * One PbOption per row; getOptions returns this same list, and setOptions swaps it without
     * refreshing any view.
     */
    public ArrayList<PbOption> options;

    public List<PbOption> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<PbOption> options) {
        this.options = options;
    }

    public PbTradeXQListViewAdapter(Context context, ArrayList<PbOption> data) {
        this.context = context;
        this.options = data;
    }

    @Override
    public int getCount() {
        return this.options.size();
    }

    @Override
    public Object getItem(int position) {
        return this.options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // A new row is inflated only when no recycled view is given; its looked-up views are
            // cached in the tag for reuse.
            synchronized (this) { //实现同步，仅同一时间只有单个线程访问该代码段
                holder = new ViewHolder();
                LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflate.inflate(R.layout.pb_trade_xingquan_listview_item, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_position_name_part1);
                holder.positionText = (TextView) convertView.findViewById(R.id.tv_position);
                holder.availableText = (TextView) convertView.findViewById(R.id.tv_canuse);
                holder.averagePriceText = (TextView) convertView.findViewById(R.id.tv_average);
                holder.latestPriceText = (TextView) convertView.findViewById(R.id.tv_nowprice);
                holder.floatProfitText = (TextView) convertView.findViewById(R.id.tv_fudongyingkui_up);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.image_position_qi);
                holder.dateText = (TextView) convertView.findViewById(R.id.tv_position_date);
                holder.daysText = (TextView) convertView.findViewById(R.id.tv_position_lastdays);
                holder.insuranceIcon = (ImageView) convertView.findViewById(R.id.image_position_bao);
                holder.insuranceText = (TextView) convertView.findViewById(R.id.tv_position_bao);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_xingquan_zhuangtai);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PbOption option = this.options.get(position);
        // The name is shown on a single line exactly as getMname gives it.
        String optionName = option.getMname().toString();
        holder.nameText.setText(optionName);

        holder.positionText.setText(option.getMchicang());
        holder.availableText.setText(option.getMcangcha());
        holder.averagePriceText.setText(option.getAverateprice());
        holder.latestPriceText.setText(option.getMlatestprice());
        holder.floatProfitText.setText(option.getFudongyk());
        // The floating-profit text is parsed to a number and PbViewTools.getColorByChange picks
        // the colour from it, so the colour matches the shown value.
        int basevalue = PbViewTools.getColorByChange(PbSTD.StringToValue(option.getFudongyk().toString()));
        holder.floatProfitText.setTextColor(basevalue);

        holder.typeIcon.setBackgroundResource(option.getImage_two());
        holder.dateText.setText(option.getmDueTime());
        // Seven or fewer remaining days, including zero or negative, use 0xffd42626; more use
        // 0xff0d7aff. Both branches set a colour, so recycled rows are reset.
        if(option.getDays() <=7){
            holder.daysText.setTextColor(0xffd42626);
        }else{
            holder.daysText.setTextColor(0xff0d7aff);
        }
        holder.daysText.setText(option.getMoldtime());
        // Insurance icon and text show only when both getMMBZ and getBDBZ are false. Otherwise
        // both are hidden with GONE, which frees their space in the row.
        if(!option.getMMBZ()&&!option.getBDBZ()){
            holder.insuranceIcon.setVisibility(View.VISIBLE);
            holder.insuranceText.setVisibility(View.VISIBLE);
            holder.insuranceIcon.setBackgroundResource(option.getImage_three());
            holder.insuranceText.setText(option.getBaoZJ());
        }else{
            holder.insuranceIcon.setVisibility(View.GONE);
            holder.insuranceText.setVisibility(View.GONE);
        }

        return convertView;


    }

    /**
     * Caches the views found in a newly inflated row so later binds of that row skip the lookups.
     */
    public static class ViewHolder {  //自定义控件集合
        TextView nameText;
        TextView positionText;
        TextView availableText;
        TextView averagePriceText;
        TextView latestPriceText;
        TextView floatProfitText;
        ImageView typeIcon;
        TextView dateText;
        TextView daysText;
        ImageView insuranceIcon;
        TextView insuranceText;
        ImageView statusIcon;
    }
}
