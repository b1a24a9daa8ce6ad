/*
 * Adapts a list of PbOption objects to rows of the pb_trade_qq_zdxqcc_listview_item layout,
 * reusing recycled row views through a ViewHolder stored as the view tag. Each bind copies name,
 * holding, price, profit and due-date text from the option, colors the profit and remaining-days
 * text, and attaches a fresh click listener to the setting button. A click on that button is not
 * handled here: it is sent to the Handler given at construction as message 100100 with the row
 * position in arg1. The list is held by reference and can be swapped through setOptions.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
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

import java.util.List;

/**
 * <p>期权-行权-持仓列表</p>
 *
 */
public class PbOptionAutoExerciseHoldingAdapter extends BaseAdapter {

    private Context context;
    private List<PbOption> options;

    private Handler handler;

    public PbOptionAutoExerciseHoldingAdapter(Context context, List<PbOption> options, Handler handler) {
        this.context = context;
        this.options = options;
        this.handler = handler;
    }

    /**
     * Only swaps the reference; the list view is not redrawn until notifyDataSetChanged is called
     * on this adapter.
     */
    public void setOptions(List<PbOption> options) {
        this.options = options;
    }

    @Override
    public int getCount() {
        // getCount, getItem and getView all read the current list, so it must be non-null whenever
        // the list view queries the adapter.
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an option when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // 获得容器
            synchronized (this) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated with a null parent, so the layout params of the XML root are not
                // resolved against the list view.
                convertView = inflater.inflate(R.layout.pb_trade_qq_zdxqcc_listview_item, null);
                // 初始化ViewHolder
                viewHolder = new ViewHolder();
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_position_name);
                viewHolder.positionText = (TextView) convertView.findViewById(R.id.tv_position);
                viewHolder.canUseText = (TextView) convertView.findViewById(R.id.tv_canuse);
                viewHolder.averageText = (TextView) convertView.findViewById(R.id.tv_average);
                viewHolder.nowPriceText = (TextView) convertView.findViewById(R.id.tv_nowprice);
                viewHolder.profitText = (TextView) convertView.findViewById(R.id.tv_fudongyingkui_up);
                viewHolder.settingText = (TextView) convertView.findViewById(R.id.tv_xingquan_setting);

                viewHolder.qiImage = (ImageView) convertView.findViewById(R.id.image_position_qi);
                viewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_position_date);
                viewHolder.lastDaysText = (TextView) convertView.findViewById(R.id.tv_position_lastdays);

                // 设置ViewHolder，标签集合，将复杂的findViewById操作，放在本对象中
                convertView.setTag(viewHolder);
            }
        } else {
            // A recycled view was inflated by the branch above, which always stored a ViewHolder
            // as its tag.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PbOption option = options.get(position);
        viewHolder.nameText.setText(option.getMname());
        viewHolder.positionText.setText(option.getMchicang());
        viewHolder.canUseText.setText(option.getMcangcha());
        viewHolder.averageText.setText(option.getAverateprice());

        viewHolder.nowPriceText.setText(option.getMlatestprice());

        viewHolder.profitText.setText(option.getFudongyk());
        // The profit color is picked by PbViewTools.getColorByChange from the numeric value of the
        // same profit text shown.
        viewHolder.profitText.setTextColor(PbViewTools.getColorByChange(PbSTD.StringToValue(option.getFudongyk().toString())));

        // 行权设置
        viewHolder.settingText.setOnClickListener(new OnSettingClickListener(position));

        viewHolder.dateText.setText(option.getmDueTime());
        // The color threshold uses getDays while the text comes from getMoldtime: seven or fewer
        // days gets one fixed opaque color, more days the other.
        if (option.getDays() <= 7) {
            viewHolder.lastDaysText.setTextColor(0xffd42626);
        } else {
            viewHolder.lastDaysText.setTextColor(0xff0d7aff);
        }
        viewHolder.lastDaysText.setText((option.getMoldtime()));

        return convertView;
    }

    /**
     * <p>ViewHolder</p>
     *
     */
    class ViewHolder {
        TextView nameText;
        TextView positionText;
        TextView canUseText;
        TextView averageText;
        TextView nowPriceText;
        TextView profitText;
        TextView settingText;
        ImageView qiImage;
        TextView dateText;
        TextView lastDaysText;
    }

    /**
     * 持仓列表，行权设置按钮响应的监听
     */
    public class OnSettingClickListener implements View.OnClickListener {
        private int position;

        public OnSettingClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The position was captured when the row was bound, so it is rechecked against the
            // current list; a click after setOptions shrank the list, or with a null handler,
            // sends nothing.
            if (position >= 0 && position < options.size() && handler != null) {
                Message message = handler.obtainMessage();
                // The receiver tells this event apart by what = 100100 and reads the row index
                // from arg1.
                message.what = 100100;
                message.arg1 = position;
                handler.sendMessage(message);
            }
        }
    }
}
