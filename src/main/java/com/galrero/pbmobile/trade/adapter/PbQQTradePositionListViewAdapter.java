/*
 * Binds a list of PbOption position records to ListView rows, inflating each row once and caching
 * its ViewHolder in the row's tag. Tapping a row toggles selectedPosition, refreshes the list and
 * posts code 100000 to the handler. On the next getView pass, only the selected row shows its
 * action menu, and only while expansion is enabled. The two menu buttons post 100001 or 100002,
 * with the row index in arg1. The options list is held by reference, so after replacing or
 * changing it through getOptions/setOptions, notifyDataSetChanged must be called for the rows to
 * show the new data.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：期权持仓列表自定义适配器
 *
 * @文件名: PbQQTradePositionListViewAdapter.java
 */
public class PbQQTradePositionListViewAdapter extends BaseAdapter {

    /**
     * 上下文对象
     */
    public Context context;

    /**
     * 持仓数据容器集合集
     */
    public ArrayList<PbOption> options;


    /**
     * Receives the click messages from rows and menu buttons; it may be null, in which case a tap
     * still toggles the selection and redraws but nothing is posted.
     */
    private Handler handler;


    /**
     * 被选中的索引
     * int
     */
    private int selectedPosition = -1;

    //默认是true。接口调用setExpandEnabled可更改
    private boolean expandEnabled = true;  //展开收起是否可用


    /**
     * @param context 上下文对象
     * @param options 持仓数据容器集合集
     * @param handler 监听对象
     * @title 构造函数
     * @description 对期权持仓列表自定义适配器进行初始化
     * @throws;
     */
    public PbQQTradePositionListViewAdapter(Context context, ArrayList<PbOption> options, Handler handler) {
        this.context = context;
        this.options = options;
        this.handler = handler;
    }

    /**
     * Same as the three-argument constructor, but sets whether the menu may expand instead of
     * defaulting to true.
     */
    public PbQQTradePositionListViewAdapter(Context context, ArrayList<PbOption> options, Handler handler, boolean isExpand) {
        this.context = context;
        this.options = options;
        this.handler = handler;

        expandEnabled = isExpand;
    }


    /**
     * @return List<PbOption>
     * 返回类型
     * @title 获得持仓组合数据
     * @description
     * @throws;
     */
    public List<PbOption> getOptions() {
        return options;
    }


    /**
     * @param @param options
     * 参数
     * @return void
     * 返回类型
     * @title 设置持仓数据容器集合
     * @description
     * @throws;
     */
    public void setOptions(ArrayList<PbOption> options) {
        // Only swaps the reference: rows are not redrawn until notifyDataSetChanged is called, and
        // selectedPosition is kept, so it may now refer to a different record.
        this.options = options;
    }

    /**
     *
     * @title 获取持仓列表的长度
     * @description
     * @return
     * int
     * @throws;
     */
    @Override
    public int getCount() {
        // options must be non-null here; the count is read directly from the shared list.
        return options.size();
    }

    /**
     *
     * @title 获取当前索引下的持仓
     * @description
     * @param position 持仓列表的索引
     * @return
     * Object
     * @throws;
     */
    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    /**
     *
     * @title 获取当前索引
     * @description
     * @param position 持仓列表的索引
     * @return
     * long
     * @throws;
     */
    @Override
    public long getItemId(int position) {
        // The id is the row index, so ids change whenever the list is reordered or replaced.
        return position;
    }

    /**
     * @param position 持仓列表的索引
     * @return void 返回类型
     * @title 设置被选中的索引
     * @description
     * @throws;
     */
    public void setSelectedPosition(int position) {
        // No range check; the value is only compared with row positions in getView and the click
        // listener.
        selectedPosition = position;
    }

    //根据是否显示修改持仓界面

    /**
     * @param isExpand true:显示展开 false:不显示展开
     * @return void
     * 返回类型
     * @title 设置是否展开布局
     * @description
     * @throws;
     */
    public void setExpandEnabled(boolean isExpand) {
        // Takes effect at the next getView pass, so call notifyDataSetChanged for visible rows to
        // update.
        expandEnabled = isExpand;
    }

    //获取被选中index

    /**
     * @return int
     * 返回类型
     * @title 获得选中index
     * @description
     * @throws;
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     *
     * @title 获取持仓展开收起的使能
     * @description
     * @return
     * boolean
     * @throws;
     */
    public boolean isExpandEnabled() {
        return expandEnabled;
    }

    /**
     * @param @param  position 持仓列表信息的索引
     * @param @param  convertView convertView view对象
     * @param @param  parent parent ViewGroup对象
     * @param @return 参数
     * @return View 返回类型
     * @title 对数据赋值
     * @description
     * @throws;
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            synchronized (this) {
                holder = new ViewHolder();
                LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.pb_trade_position_listview_item, null);

                holder.nameText = convertView.findViewById(R.id.tv_position_name_part1);
                holder.positionText = convertView.findViewById(R.id.tv_position);
                holder.canUseText = convertView.findViewById(R.id.tv_canuse);
                holder.averageText = convertView.findViewById(R.id.tv_average);
                holder.nowPriceText = convertView.findViewById(R.id.tv_nowprice);
                holder.floatProfitText = convertView.findViewById(R.id.tv_fudongyingkui_up);
                holder.typeImage = convertView.findViewById(R.id.image_position_qi);
                holder.dateText = convertView.findViewById(R.id.tv_position_date);
                holder.lastDaysText = convertView.findViewById(R.id.tv_position_lastdays);
                holder.insuranceImage = convertView.findViewById(R.id.image_position_bao);
                holder.insuranceText = convertView.findViewById(R.id.tv_position_bao);
                holder.menuLayout = convertView.findViewById(R.id.rlayout_chicang_list_menu);
                holder.closeAllText = convertView.findViewById(R.id.tv_cc_quanping);
                holder.reverseText = convertView.findViewById(R.id.tv_cc_fanshou);
                holder.layout = convertView.findViewById(R.id.qq_trade_cc_layout);

                // Storing the holder in the tag lets recycled rows skip the findViewById lookups
                // in the else branch.
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 设置资源
        PbOption bean = options.get(position);

        holder.nameText.setText(bean.getMname());
        // setCompoundDrawables uses the drawable's bounds as they are, so setBounds must run first
        // or the icon is drawn with empty bounds.
        Drawable drawable = context.getResources().getDrawable(bean.getImage_one());
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.nameText.setCompoundDrawables(drawable, null, null, null);

        holder.positionText.setText(bean.getMchicang());
        holder.canUseText.setText(bean.getMcangcha());
        holder.averageText.setText(bean.getAverateprice());
        holder.nowPriceText.setText(bean.getMlatestprice());
        holder.floatProfitText.setText(bean.getFudongyk());
        // The profit text is parsed to a number so that PbViewTools.getColorByChange can pick the
        // text colour from its value.
        float yk = PbSTD.StringToValue(bean.getFudongyk().toString());
        int iColor = PbViewTools.getColorByChange(yk);
        holder.floatProfitText.setTextColor(iColor);
        holder.typeImage.setBackgroundResource(bean.getImage_two());
        holder.dateText.setText(bean.getmDueTime());


        // Seven days or fewer gives the first opaque colour and eight or more gives the second;
        // for example, 7 gives the first and 8 gives the second.
        if (bean.getDays() <= 7) {
            holder.lastDaysText.setTextColor(0xffd42626);
        } else {
            holder.lastDaysText.setTextColor(0xff0d7aff);
        }

        holder.lastDaysText.setText(bean.getMoldtime());

        // The insurance image and text are hidden if either flag is set and shown only when both
        // are false; both branches set visibility because recycled rows keep the previous row's
        // state.
        if (bean.getMMBZ() || bean.getBDBZ()) {
            holder.insuranceImage.setVisibility(View.GONE);
            holder.insuranceText.setVisibility(View.GONE);
        } else {
            holder.insuranceImage.setVisibility(View.VISIBLE);
            holder.insuranceText.setVisibility(View.VISIBLE);
            holder.insuranceImage.setBackgroundResource(bean.getImage_three());
            holder.insuranceText.setText(bean.getBaoZJ());
        }


        // 设置监听事件

        holder.layout.setOnClickListener(new CCOnClickListener(position));

        // Listeners are created on each bind so that they capture this position and holder; a
        // recycled row would otherwise keep listeners for the row it showed before.
        if ((selectedPosition == position) && expandEnabled) {
            holder.menuLayout.setVisibility(View.VISIBLE);
            holder.closeAllText.setOnClickListener(new BtnZhanKaiListener(position, holder));
            holder.reverseText.setOnClickListener(new BtnZhanKaiListener(position, holder));

        } else {
            holder.menuLayout.setVisibility(View.GONE);
        }

        // Reverse is enabled or disabled explicitly in both branches for the same recycling
        // reason, even when the menu is hidden.
        if (bean.getBDBZ()) {//不可点反手
            holder.reverseText.setEnabled(false);
        } else {
            holder.reverseText.setEnabled(true);
        }

        return convertView;
    }

    /**
     * @ClassName: ViewHolder
     * @Description: 定义界面控件
     * @参数说明:
     */
    public static class ViewHolder {
        /**
         * Not looked up in getView, so it stays null.
         */
        ImageView icon;
        TextView nameText;
        TextView positionText;
        TextView canUseText;
        TextView averageText;
        TextView nowPriceText;
        TextView floatProfitText;
        ImageView typeImage;
        TextView dateText;
        TextView lastDaysText;
        ImageView insuranceImage;
        TextView insuranceText;
        RelativeLayout menuLayout;
        TextView closeAllText;
        TextView reverseText;
        /**
         * The row's clickable area, which gets the CCOnClickListener that toggles the selection.
         */
        View layout;

    }

    /**
     * @ClassName: CCOnClickListener
     * @Description: 点击持仓项展开或收起菜单的监听
     * @参数说明:
     */
    class CCOnClickListener implements View.OnClickListener {

        /**
         * Index captured when the row was bound; it is used as the message arg1 and as the new
         * selection.
         */
        private int position;

        public CCOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Toggle trace: with 2 selected, tapping 2 collapses it to -1; tapping 5 selects 5;
            // with nothing selected, tapping 3 selects 3.
            if (selectedPosition != -1) {
                if (selectedPosition == position) {
                    selectedPosition = -1;
                } else {
                    setSelectedPosition(position);
                }
            } else {
                setSelectedPosition(position);
            }
            // Redraws first so that the menu's new visibility is applied before the handler reacts
            // to the message.
            notifyDataSetChanged();
            if (handler != null) {
                // A message from obtainMessage is sent with what 100000 and the tapped index in
                // arg1.
                Message msg = handler.obtainMessage();
                msg.what = 100000;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }

        }

    }

    /**
     * @ClassName: BtnZhanKaiListener
     * @Description: 点击全平或反手的监听
     * @参数说明:
     */
    class BtnZhanKaiListener implements View.OnClickListener {
        private int position;
        private ViewHolder holder;

        /**
         * Captures the holder so that onClick can tell which of its two buttons was pressed.
         */
        public BtnZhanKaiListener(int position, ViewHolder holder) {
            super();
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {

            // Both menu buttons share this listener class, so the view is compared by reference
            // with the holder's fields to choose 100001 or 100002.
            if (v == holder.closeAllText) {



                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 100001;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }

            } else if (v == holder.reverseText) {


                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 100002;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }


            }

        }

    }


}
