/*
 * Shows one row per PbOption with position, prices, floating profit, due date, remaining days and
 * an optional insurance figure. The row also carries a tappable status icon whose image depends on
 * the option's trade market. getView inflates the row layout once per new row, caches its views in
 * a ViewHolder tag, then rebinds every field on each call. That way a recycled row carries nothing
 * over from its previous position. Taps on the status icon are passed to an
 * onFangQiXQClickListener that must be registered through setClickListener before any tap arrives.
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

public class PbTradeFQXQListViewAdapter extends BaseAdapter  {
    public Context context; //运行上下文

    /**
     * One PbOption per row; setOptions only swaps the reference and does not refresh any view by
     * itself.
     */
    public ArrayList<PbOption> options;

    /**
     * Returns the same list object the adapter reads from, so changes through it affect the rows
     * shown.
     */
    public List<PbOption> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<PbOption> options) {
        this.options = options;
    }

    private int selectedPosition = -1;
    /**
     * Receives status-icon taps; it stays null until setClickListener is given a non-null
     * listener.
     */
    private onFangQiXQClickListener clickListener;
    public PbTradeFQXQListViewAdapter(Context context, ArrayList<PbOption> data) {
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

    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition()
    {
        return this.selectedPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means a new row must be inflated and its views cached in the tag;
        // otherwise the cached holder is reused.
        if (convertView == null) {
            synchronized (this) { //实现同步，仅同一时间只有单个线程访问该代码段
                holder = new ViewHolder();
                LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflate.inflate(R.layout.pb_trade_qhqq_xingquan_listview_item, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_position_name_part1);
                holder.positionText = (TextView) convertView.findViewById(R.id.tv_position);
                holder.availableText = (TextView) convertView.findViewById(R.id.tv_canuse);
                holder.averagePriceText = (TextView) convertView.findViewById(R.id.tv_average);
                holder.latestPriceText = (TextView) convertView.findViewById(R.id.tv_nowprice);
                holder.floatProfitText = (TextView) convertView.findViewById(R.id.tv_fudongyingkui_up);
                holder.floatProfitDownText = (TextView) convertView.findViewById(R.id.tv_fudongyingkui_down);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.image_position_qi);
                holder.dateText = (TextView) convertView.findViewById(R.id.tv_position_date);
                holder.daysText = (TextView) convertView.findViewById(R.id.tv_position_lastdays);
                holder.insuranceIcon = (ImageView) convertView.findViewById(R.id.image_position_bao);
                holder.insuranceText = (TextView) convertView.findViewById(R.id.tv_position_bao);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_xingquan_zhuangtai);
                holder.rightsIcon = (ImageView) convertView.findViewById(R.id.iv_xingquan_quanli);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PbOption option = this.options.get(position);

        // 期权名称拆分为两行显示
        String optionName = option.getMname().toString();
        // PbDataTools.splitContractName fills the list and the result is not checked, so fewer than two parts
        // makes get(1) throw.
        ArrayList<String> optionNames = new ArrayList<>();
        PbDataTools.splitContractName(optionName,optionNames);
        // The first two parts are joined with a line break, so parts X and Y show as X above Y.
        optionName = optionNames.get(0).concat("\n").concat(optionNames.get(1));
        holder.nameText.setText(optionName);
        holder.positionText.setText(option.getMchicang());
        holder.availableText.setText(option.getMcangcha());
        holder.averagePriceText.setText(option.getAverateprice());
        holder.latestPriceText.setText(option.getMlatestprice());
        holder.floatProfitText.setText(option.getFudongyk());
        // The floating-profit text is parsed to a number and PbViewTools.getColorByChange picks
        // the text colour from it, so the colour follows the value shown in the same view.
        int basevalue = PbViewTools.getColorByChange(PbSTD.StringToValue(option.getFudongyk().toString()));
        holder.floatProfitText.setTextColor(basevalue);
        // Cleared on every bind, so a recycled row never keeps text from an earlier option.
        holder.floatProfitDownText.setText("");

        holder.typeIcon.setBackgroundResource(option.getImage_two());
        holder.dateText.setText(option.getmDueTime());
        // Seven or fewer days, including zero or negative values, use 0xffd42626; more use
        // 0xff0d7aff. Both branches set a colour, so a recycled row never keeps the old one.
        if(option.getDays() <=7){
            holder.daysText.setTextColor(0xffd42626);
        }else{
            holder.daysText.setTextColor(0xff0d7aff);
        }
        holder.daysText.setText(option.getMoldtime());
        // The insurance icon and text appear only when both getMMBZ and getBDBZ are false. Any
        // true flag hides both with GONE, which also frees their space.
        if(!option.getMMBZ()&&!option.getBDBZ()){
            holder.insuranceIcon.setVisibility(View.VISIBLE);
            holder.insuranceText.setVisibility(View.VISIBLE);
            holder.insuranceIcon.setBackgroundResource(option.getImage_three());
            holder.insuranceText.setText(option.getBaoZJ());
        }else{
            holder.insuranceIcon.setVisibility(View.GONE);
            holder.insuranceText.setVisibility(View.GONE);
        }

        // 针对行权提供不同的图标显示
        String tradeMarket = option.tradeMarket;
        int ivStatus = 0;
        // equalsIgnoreCase on the literal matches "DCE" in any case and returns false for a null
        // market, so a null market falls through to the default icon.
        if ("DCE".equalsIgnoreCase(tradeMarket)) {
            ivStatus = R.drawable.pb_xingquan_quxiaozidongxingquan; //大商所
        } else if ("CZCE".equalsIgnoreCase(tradeMarket)) {
            ivStatus = R.drawable.pb_xingquan_fangqixingquan; // 郑商所
        } else {
            ivStatus = R.drawable.pb_xingquan_quxiaozidongxingquan; // 其他交易所使用取消自动行权
        }
        // A fresh listener is set on every bind and captures this call's position, so a recycled
        // icon reports the row it now shows. It calls clickListener directly, so a listener must
        // be set before the icon is tapped.
        holder.statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick(position);
            }
        });
        holder.statusIcon.setImageResource(ivStatus);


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
        TextView floatProfitDownText;
        ImageView iconView;
        ImageView typeIcon;
        TextView dateText;
        TextView daysText;
        ImageView insuranceIcon;
        TextView insuranceText;
        ImageView statusIcon;
        ImageView rightsIcon;

    }

    /**
     * A null listener is ignored, so once set the listener can be replaced but not cleared.
     */
    public void setClickListener(onFangQiXQClickListener listener) {
        if (listener != null)
            this.clickListener = listener;
    }

    /**
     * Callback for taps on a row's status icon; onItemClick receives the adapter position of that
     * row.
     */
    public interface onFangQiXQClickListener{

        public abstract void onItemClick(int position);
    }

}
