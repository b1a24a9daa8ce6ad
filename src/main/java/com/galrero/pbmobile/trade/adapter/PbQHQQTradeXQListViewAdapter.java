/*
 * Binds a list of PbOption objects to rows that show a contract name split over two lines,
 * position figures, a colour chosen by the sign of floating profit, a remaining-days label and
 * optional margin views. getView fills each row from the option's getters. It colours the days
 * label by a seven-day threshold and hides both margin views when either getMMBZ or getBDBZ is
 * true. A tap on a row's status icon is forwarded by position to the
 * onXingQuannButtonClickListener. That listener must therefore be set before any icon is tapped,
 * because the click handler calls it without a check.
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
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

public class PbQHQQTradeXQListViewAdapter extends BaseAdapter {
    public Context context;

    public ArrayList<PbOption> options;



    public PbQHQQTradeXQListViewAdapter(Context context, ArrayList<PbOption> options) {
        this.context = context;
        this.options = options;
    }

    public List<PbOption> getOptions() {
        return options;
    }

    /**
     * Does not notify the list; a redraw needs notifyDataSetChanged.
     */
    public void setOptions(ArrayList<PbOption> options) {
        this.options = options;
    }

    private int selectedPosition = -1;// 选中的position
    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }


    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are inflated only when no recycled view is supplied; otherwise the holder saved in
        // the tag is reused.
        if (convertView == null) {
            synchronized (this) {
                holder = new ViewHolder();
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(
                        R.layout.pb_trade_qhqq_xingquan_listview_item, null);
                //　名称
                holder.positionNamePart1View = (TextView) convertView.findViewById(R.id.tv_position_name_part1);
                //　持仓
                holder.positionView = (TextView) convertView.findViewById(R.id.tv_position);
                holder.quanliImageView = (ImageView) convertView.findViewById(R.id.iv_xingquan_quanli);
                //可用
                holder.canUseView = (TextView) convertView.findViewById(R.id.tv_canuse);
                //均价
                holder.averageView = (TextView) convertView.findViewById(R.id.tv_average);
                //现价
                holder.nowPriceView = (TextView) convertView.findViewById(R.id.tv_nowprice);
                //浮动盈亏
                holder.floatProfitView = (TextView) convertView.findViewById(R.id.tv_fudongyingkui_up);
                //到期
                holder.qiImageView = (ImageView) convertView.findViewById(R.id.image_position_qi);
                //到期时间
                holder.dateView = (TextView) convertView.findViewById(R.id.tv_position_date);
                //剩余天数
                holder.lastDaysView = (TextView) convertView.findViewById(R.id.tv_position_lastdays);
                //保证金
                holder.baoImageView = (ImageView) convertView.findViewById(R.id.image_position_bao);
                //保证金数额
                holder.baoView = (TextView) convertView.findViewById(R.id.tv_position_bao);
                //状态
                holder.statusImageView = (ImageView) convertView.findViewById(R.id.iv_xingquan_zhuangtai);

                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // position must be a valid index into options, because get throws for anything out of
        // range.
        final PbOption option = options.get(position);

        String optionName=option.getMname().toString();
        ArrayList<String> parts = new ArrayList<>();
        PbDataTools.splitContractName(optionName, parts);
        // Both parts are read without checking the return of PbDataTools.splitContractName, so the name is always
        // shown on two lines and parts must hold at least two entries.
        optionName = parts.get(0).concat("\n").concat(parts.get(1));
        holder.positionNamePart1View.setText(optionName);

        //　持仓
        holder.positionView.setText(option.getMchicang());
        //　可用
        holder.canUseView.setText(option.getMcangcha());
        //　均价
        holder.averageView.setText(option.getAverateprice());
        //　现价
        holder.nowPriceView.setText(option.getMlatestprice());
        //　浮动盈亏
        holder.floatProfitView.setText(option.getFudongyk());
        // The floating profit string is parsed to a number and its value picks the text colour, so
        // "-12.5" passes -12.5 to getColorByChange.
        int deducColor = PbViewTools.getColorByChange(PbSTD.StringToValue(option.getFudongyk().toString()));
        holder.floatProfitView.setTextColor(deducColor);
        // 背景
        holder.qiImageView.setBackgroundResource(option.getImage_two());
        // 到期时间
        holder.dateView.setText(option.getmDueTime());
        //　剩余天数
        if (option.getDays() <= 7) {
            // Seven days or fewer use 0xffd42626 and anything larger uses 0xff0d7aff; for example,
            // 7 takes the first colour and 8 takes the second. Both branches set a colour, so
            // recycled rows never keep a stale one.
            holder.lastDaysView.setTextColor(0xffd42626);
        }
        else {
            holder.lastDaysView.setTextColor(0xff0d7aff);
        }
        holder.lastDaysView.setText(option.getMoldtime());

        // If either flag is true, both margin views are hidden. Otherwise both are shown and
        // filled, and they are reset on every bind so recycled rows stay consistent.
        if (option.getMMBZ()|| option.getBDBZ())
        {
            holder.baoImageView.setVisibility(View.GONE);
            holder.baoView.setVisibility(View.GONE);
        }
        else {
            holder.baoImageView.setVisibility(View.VISIBLE);
            holder.baoView.setVisibility(View.VISIBLE);
            holder.baoImageView.setBackgroundResource(option.getImage_three());
            holder.baoView.setText(option.getBaoZJ());
        }

        //状态
        holder.statusImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // position is the final parameter captured when this row was bound, so the
                // callback receives the row shown at the time of the tap.
                listener.onItemButtonClick(position);
            }
        });

        return convertView;
    }

    public static class ViewHolder
    {

        TextView positionNamePart1View;//期权名称

        TextView positionView;//持仓

        ImageView quanliImageView;//权利

        TextView canUseView;

        TextView averageView;//均价

        TextView nowPriceView;

        TextView floatProfitView;//浮动盈亏

        ImageView qiImageView;

        TextView dateView;//日期

        TextView lastDaysView;//剩余天数

        ImageView baoImageView;

        TextView baoView;//保证金

        ImageView statusImageView;

    }

    private onXingQuannButtonClickListener listener;

    public void setOnXingQuannButtonClickListener(onXingQuannButtonClickListener listener) {
        // A null argument is ignored, so once a listener is set it cannot be cleared through this
        // method.
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * Implemented by the screen that hosts the list; it receives the adapter position of the row
     * whose status icon was tapped.
     */
    public interface onXingQuannButtonClickListener {
        /**
         * 按钮点击事件对外的接口
         */
        void onItemButtonClick(int position);
    }

}
