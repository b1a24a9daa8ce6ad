/*
 * Shows the already-set exercise strategies (PbOptionAutoStrategy) and tracks at most one expanded
 * row in selectedPosition, where -1 means none. Tapping a row's toggle area expands or collapses
 * it, refreshes the list and reports the tap to the Handler; only the expanded row shows its menu
 * with change and cancel buttons. Those buttons post their own message codes with the row position
 * in arg1, so the change and cancel actions are carried out by whatever owns the Handler. Rows are
 * built from recycled views through a ViewHolder kept in the view tag.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.utils.PbOptionAutoExerciseUtils;
import com.galrero.pbmobile.trade.optionandstockpages.utils.PbOptionAutoStrategy;

import java.util.List;

/**
 * <p>行权,已设置策略列表</p>
 *
 */
public class PbOptionStrategyListAdapter extends BaseAdapter {

    private Context context;
    private List<PbOptionAutoStrategy> strategys;

    private Handler handler;
    /**
     * Index of the row whose menu is open, or -1; getView shows menuLayout and wires the change
     * and cancel buttons only for the row at this index.
     */
    private int selectedPosition = -1;
    public PbOptionStrategyListAdapter(Context context, List<PbOptionAutoStrategy> strategys, Handler handler) {
        this.context = context;
        this.strategys = strategys;
        this.handler = handler;
    }

    /**
     * Does not reset selectedPosition, so an index chosen before the swap stays open on whatever
     * row now sits there unless clearSelection is called; notifyDataSetChanged is still needed to
     * redraw.
     */
    public void setStrategys(List<PbOptionAutoStrategy> options) {
        this.strategys = options;
    }

    public void clearSelection()
    {
        selectedPosition = -1;
    }

    @Override
    public int getCount() {
        return strategys.size();
    }

    @Override
    public Object getItem(int position) {
        return strategys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * No range check: a value that matches no row simply leaves every menu hidden.
     */
    public void setSelectedPosition(int position)
    {
        selectedPosition = position;
    }

    public int getSelectedPosition()
    {
        return  selectedPosition;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // 获得容器
            synchronized (this) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.pb_trade_qq_zdxq_yszlb_item, null);

                viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_xingquan_quanli);
                viewHolder.optionName = (TextView) convertView.findViewById(R.id.tv_option_name);
                viewHolder.strategyName = (TextView) convertView.findViewById(R.id.tv_strategy_name);
                viewHolder.strategyValue = (TextView) convertView.findViewById(R.id.tv_strategy_value);
                viewHolder.exerciseAmount = (TextView) convertView.findViewById(R.id.tv_exercise_amount);

                viewHolder.qiImage = (ImageView) convertView.findViewById(R.id.image_position_qi);
                viewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_position_date);
                viewHolder.lastDaysText = (TextView) convertView.findViewById(R.id.tv_position_lastdays);

                viewHolder.infoLayout = convertView.findViewById(R.id.ll_option_info);

                // 切换区域的控件
                viewHolder.menuLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_already_set_list_menu);
                viewHolder.changeButton = (TextView) convertView.findViewById(R.id.tv_change);
                viewHolder.cancelButton = (TextView) convertView.findViewById(R.id.tv_cancle);
                viewHolder.toggleLayout = convertView.findViewById(R.id.ll_qq_zdxq_strategy);
                // 设置ViewHolder，标签集合，将复杂的findViewById操作，放在本对象中
                convertView.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PbOptionAutoStrategy strategy = strategys.get(position);
        viewHolder.optionName.setText(strategy.contractCode);
        // optionStyle drives both this icon and infoLayout below, so they are shown or hidden
        // together.
        if(strategy.optionStyle)
        {
            viewHolder.icon.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.icon.setVisibility(View.GONE);
        }

        viewHolder.strategyName.setText(strategy.strategyName);

        String amountStr = strategy.triggerValue;
        // Percentage trigger types get a "%" after the raw trigger value; other types show the
        // value unchanged.
        if (PbOptionAutoExerciseUtils.isPercentTriggerCode(strategy.triggerTypeCode)) {
            amountStr += "%";
        }
        viewHolder.strategyValue.setText(amountStr);

        // The quantity text is parsed as a double and truncated to int, e.g. "12.7" shows 12; a
        // result of zero is shown as "--".
        int volume = (int) PbSTD.StringToDouble(strategy.exerciseQuantity);
        String strVlume = String.valueOf(volume);
        if (volume == 0) {
            strVlume = "--";
        }
        viewHolder.exerciseAmount.setText(strVlume);

        if(strategy.optionStyle)
        {
            viewHolder.infoLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.infoLayout.setVisibility(View.GONE);
        }

        viewHolder.dateText.setText(strategy.limitValue);
        // orderType, not a day count, picks the lastDaysText color: 7 or less gets one fixed
        // opaque color, larger values the other.
        if (strategy.orderType <= 7)
        {
            viewHolder.lastDaysText.setTextColor(0xffd42626);
        }
        else
        {
            viewHolder.lastDaysText.setTextColor(0xff0d7aff);
        }
        viewHolder.lastDaysText.setText((strategy.remark));

        // 切换展开策略详情
        viewHolder.toggleLayout.setOnClickListener(new ToggleOnClickListener(position));

        //展开
        if(selectedPosition == position)
        {
            // The menu shows only on the selected row; its listeners are rebuilt on every bind so
            // they carry the current position and this row's holder.
            viewHolder.menuLayout.setVisibility(View.VISIBLE);
            // 修改
            viewHolder.changeButton.setOnClickListener(new BtnZhanKaiListener(position, viewHolder));

            // 取消该策略
            viewHolder.cancelButton.setOnClickListener(new BtnZhanKaiListener(position, viewHolder));
        }
        else
        {
            // A recycled view must have its menu hidden explicitly, or a row reused from the
            // expanded one would still show it.
            viewHolder.menuLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * <p>ViewHolder</p>
     *
     */
    class ViewHolder {
        ImageView icon;
        TextView optionName;
        TextView strategyName;
        TextView strategyValue;
        TextView exerciseAmount;

        ImageView qiImage;
        TextView dateText;
        TextView lastDaysText;

        View infoLayout;

        RelativeLayout menuLayout;
        TextView changeButton;
        TextView cancelButton;
        View toggleLayout;
    }

    /**
     * 已设置策略列表，切换按钮响应的监听
     */
    class ToggleOnClickListener implements View.OnClickListener
    {
        private int position;

        public ToggleOnClickListener(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            // Tapping another row moves the expansion there and tapping the expanded row collapses
            // it; e.g. with 2 selected, tapping 2 gives -1 and tapping 4 gives 4.
            if( selectedPosition == -1 || selectedPosition != position )
            {
                setSelectedPosition(position);
            }
            else
            {
                selectedPosition = -1;
            }
            // selectedPosition is already updated before the message is sent, so the handler reads
            // the new state through getSelectedPosition.
            notifyDataSetChanged();
            if (handler != null) {
                Message message = handler.obtainMessage();
                // what = 100000 reports a toggle tap; arg1 holds the tapped row whether it was
                // opened or closed.
                message.what = 100000;
                message.arg1 = position;
                handler.sendMessage(message);
            }
        }
    }


    /**
     * <p>已设置策略列表，修改和取消按钮的单击事件</p>
     *
     */
    class BtnZhanKaiListener implements View.OnClickListener
    {
        private int position;
        /**
         * The holder is captured at bind time so onClick can tell which of its two buttons was
         * pressed.
         */
        private ViewHolder holder;

        /**
         * 构造
         */
        public BtnZhanKaiListener(int position, ViewHolder holder)
        {
            this.position = position;
            this.holder = holder;
        }

        /**
         * One listener class serves both buttons: the clicked view is compared with the holder's
         * change button, which sends 100101, and its cancel button, which sends 100102, each with
         * the row in arg1 and only when a handler is set.
         */
        @Override
        public void onClick(View v)
        {
            //修改
            if (v == holder.changeButton)
            {
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = 100101;
                    message.arg1 = position;
                    handler.sendMessage(message);
                }
            }
            //取消该策略
            else if (v == holder.cancelButton)
            {
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = 100102;
                    message.arg1 = position;
                    handler.sendMessage(message);
                }
            }
        }
    }
}
