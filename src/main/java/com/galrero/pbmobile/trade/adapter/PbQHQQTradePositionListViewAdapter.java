/*
 * Shows futures and futures-option positions, one row per PbFutureOption, and turns taps into
 * Handler messages that carry the row index in arg1. Tapping a row's position area toggles
 * selectedPosition, refreshes the list and sends 100000. The selected row then shows a menu whose
 * close-all, reverse and stop buttons send 100001, 100002 and 100006. Option rows (isQHQQ) use a
 * second name view and a bottom area with expiry and margin details, which futures rows hide.
 * Whether the stop button shows and is enabled depends on cloud trade support, read once at
 * construction, and on each contract's market and trade code.
 */
package com.galrero.pbmobile.trade.adapter;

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
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbQHQQTradePositionListViewAdapter extends BaseAdapter
{

    public Context context;
    public ArrayList<PbFutureOption> options;
    private int selectedPosition = -1;// 选中的项
    private Handler handler;
    /**
     * Read once in the constructor through checkCloudTradeSupport(-1, -1), so this adapter does
     * not see later changes to that support.
     */
    private final boolean cloudTradeSupported;

    public PbQHQQTradePositionListViewAdapter(Context context, ArrayList<PbFutureOption> options, Handler handler)
    {
        this.context = context;
        this.options = options;
        this.handler = handler;
        cloudTradeSupported = PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1);
    }

    public ArrayList<PbFutureOption> getOptions()
    {
        return options;
    }

    /**
     * Swaps the list without notifying; visible rows change only when they are next bound.
     */
    public void setOptions(ArrayList<PbFutureOption> options)
    {
        this.options = options;
    }

    @Override
    public int getCount()
    {
        return options.size();
    }

    @Override
    public Object getItem(int position)
    {
        return options.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * -1 means no row is selected, so no row shows the menu.
     */
    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition()
    {
        return this.selectedPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            synchronized (this)
            {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.pb_qh_trade_position_listview_item, null);

                holder.directionImage = (ImageView) convertView.findViewById(R.id.iv_qh_cc_fx);
                holder.nameText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_qh_name);
                holder.qhqqNameText = (TextView) convertView.findViewById(R.id.tv_qhqq_name);
                holder.ccNumText = (TextView) convertView.findViewById(R.id.tv_qh_cc);
                holder.kyNumText = (TextView) convertView.findViewById(R.id.tv_qh_ky);
                holder.averagePriceText = (TextView) convertView.findViewById(R.id.tv_average);
                holder.floatProfitText = (TextView) convertView.findViewById(R.id.tv_fudongyingkui_up);
                holder.qiImage = (ImageView) convertView.findViewById(R.id.image_position_qi);
                holder.dueDateText = (TextView) convertView.findViewById(R.id.tv_position_date);
                holder.dueDaysText = (TextView) convertView.findViewById(R.id.tv_position_lastdays);
                holder.baoImage = (ImageView) convertView.findViewById(R.id.image_position_bao);
                holder.baoText = (TextView) convertView.findViewById(R.id.tv_position_bao);
                holder.baozhiImage = (ImageView) convertView.findViewById(R.id.img_baozhi);
                holder.menuLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_chicang_list_menu);
                holder.closeAllButton = (ImageView) convertView.findViewById(R.id.tv_cc_quanping);
                holder.reverseButton = (ImageView) convertView.findViewById(R.id.tv_cc_fanshou);
                holder.stopButton = (TextView) convertView.findViewById(R.id.img_cc_zszy);
                holder.ccLayout = convertView.findViewById(R.id.qq_trade_cc_layout);
                holder.bottomLayout = convertView.findViewById(R.id.llayout_qhqq_trade_cc_bottom);
                convertView.setTag(holder);
            }
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        PbFutureOption option = options.get(position);
        boolean isQQ = option.isQHQQ();
        holder.directionImage.setImageResource(option.getImage_one());
        holder.nameText.setText(option.getHyName());
        // Option rows hide nameText and show the name in qhqqNameText; futures rows do the
        // reverse. Both visibilities are set on every bind because rows are recycled.
        if (isQQ)
        {
            holder.nameText.setVisibility(View.GONE);
            holder.qhqqNameText.setVisibility(View.VISIBLE);
            holder.qhqqNameText.setText(option.getHyName());
        }
        else
        {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.qhqqNameText.setVisibility(View.GONE);
            holder.nameText.setText(option.getHyName());
        }
        // Only a TBBZ value of "3" shows the baozhi image; null, empty or any other value makes it
        // INVISIBLE, which keeps its space.
        String tbbz = option.getTBBZ();
        boolean showBaoZhi;
        if (tbbz == null || tbbz.isEmpty())
        {
            showBaoZhi = false;
        }
        else
        {
            showBaoZhi = "3".equals(tbbz);
        }
        if (showBaoZhi)
        {
            holder.baozhiImage.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.baozhiImage.setVisibility(View.INVISIBLE);
        }

        holder.ccNumText.setText(option.getCcNum());
        holder.kyNumText.setText(option.getKyNum());
        holder.averagePriceText.setText(option.getAveragePrice());
        holder.floatProfitText.setText(option.getFDYK());
        // The text color comes from PbViewTools.getColorByChange applied to the numeric value
        // parsed from the floating profit text, so getFDYK must be non-null.
        int color = PbViewTools.getColorByChange(PbSTD.StringToValue(option.getFDYK().toString()));
        holder.floatProfitText.setTextColor(color);
        if (isQQ)
        {
            holder.bottomLayout.setVisibility(View.VISIBLE);
            holder.qiImage.setBackgroundResource(option.getImage_two());
            holder.dueDateText.setText(option.getDueDate());
            // Seven days or fewer to expiry uses the first color and more uses the second; for
            // example 7 days takes the first and 8 days the second.
            if (option.getDays() <= 7)
            {
                holder.dueDaysText.setTextColor(0xFFD42626);

            }
            else
            {
                holder.dueDaysText.setTextColor(0xFF0D7AFF);
            }
            holder.dueDaysText.setText(option.getDueDays());

            // When getMMBZ is true, the margin image and text are hidden; otherwise they show
            // getImage_three and getBaoZJ.
            if (option.getMMBZ())
            {
                holder.baoImage.setVisibility(View.GONE);
                holder.baoText.setVisibility(View.GONE);
            }
            else
            {
                holder.baoImage.setVisibility(View.VISIBLE);
                holder.baoText.setVisibility(View.VISIBLE);
                holder.baoImage.setBackgroundResource(option.getImage_three());
                holder.baoText.setText(option.getBaoZJ());
            }
        }
        else
        {
            holder.bottomLayout.setVisibility(View.GONE);
        }

        // Rebound on every bind so a recycled row reports its current position.
        holder.ccLayout.setOnClickListener(new CCOnClickListener(position));
        // 选中项显示操作菜单
        if (selectedPosition == position)
        {
            // The three menu buttons share one listener class, which tells them apart by comparing
            // the clicked view with the holder's fields.
            holder.menuLayout.setVisibility(View.VISIBLE);
            // 全平
            holder.closeAllButton.setOnClickListener(new BtnZhanKaiListener(position, holder));
            // 反手
            holder.reverseButton.setOnClickListener(new BtnZhanKaiListener(position, holder));
            // 止损止盈
            holder.stopButton.setOnClickListener(new BtnZhanKaiListener(position, holder));
        }
        else
        {
            // 未选中隐藏操作菜单
            holder.menuLayout.setVisibility(View.GONE);
        }
        if (cloudTradeSupported)
        {//支持云交易，判断合约是否支持云交易，分别显示止损止盈是否可点击
            boolean canTrade = PbYTZUtils.canTradeByMarketCode(option.getHqMarket(), option.getGroupFlag());
            if (canTrade)
            {
                // A contract counts as a spread by the prefix of its trade code; for example "SPD
                // x" is a spread, so a tradable contract with that code loses the stop button.
                boolean isCombinedContract = isSpreadContract(option.getTradeCode().toString());
                if (isCombinedContract)
                {//组合合约不能设置止盈止损
                    holder.stopButton.setVisibility(View.GONE);
                    holder.stopButton.setEnabled(false);
                    setButtonBackground(holder.stopButton, false);
                }
                else
                {//主柜合约，显示且可点击
                    holder.stopButton.setVisibility(View.VISIBLE);
                    holder.stopButton.setEnabled(true);
                    setButtonBackground(holder.stopButton, true);
                }
            }
            else
            {//此合约不支持云交易，按钮灰色且不可点击
                holder.stopButton.setVisibility(View.VISIBLE);
                holder.stopButton.setEnabled(false);
                setButtonBackground(holder.stopButton, false);
            }
        }
        else
        {//不支持云交易，按钮灰色且不可点击，隐藏止盈止损按钮
            holder.stopButton.setVisibility(View.GONE);
            holder.stopButton.setEnabled(false);
            setButtonBackground(holder.stopButton, false);
        }

        return convertView;
    }

    /**
     * Swaps between the enabled and disabled list button drawables; the caller sets the button's
     * enabled state separately.
     */
    private void setButtonBackground(View view, boolean enable)
    {
        if (enable)
        {
            view.setBackground(this.context.getResources().getDrawable(R.drawable.pb_newtrade_list_btn_bg));
        }
        else
        {
            view.setBackground(this.context.getResources().getDrawable(R.drawable.pb_newtrade_list_btn_bg_disable));
        }
    }

    private boolean isSpreadContract(String code)
    {
        // Matches by prefix only: "SP ", "SPC " and "SPD " need the trailing space while "IPS"
        // does not. For example "SPX1" is not a spread but "IPS1" is.
        return (code.startsWith("SP ") || code.startsWith("SPC ") || code.startsWith("SPD ") || code.startsWith("IPS"));
    }

    class CCOnClickListener implements View.OnClickListener
    {

        private int position;

        public CCOnClickListener(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View view)
        {
            // Tapping the selected row clears the selection, and tapping any other row selects it.
            // notifyDataSetChanged is called before the handler is messaged.
            if (selectedPosition != -1 && selectedPosition == position)
            {
                selectedPosition = -1;
            }
            else
            {
                setSelectedPosition(position);
            }
            notifyDataSetChanged();
            if (handler != null)
            {
                Message msg = handler.obtainMessage();
                // Message code 100000 is sent for every position-area tap, whether it selected or
                // cleared the row.
                msg.what = 100000;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        }

    }

    class BtnZhanKaiListener implements View.OnClickListener
    {

        private int position;

        /**
         * The holder captured at bind time supplies the button references used in the identity
         * checks below.
         */
        private ViewHolder holder;

        public BtnZhanKaiListener(int position, ViewHolder holder)
        {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View view)
        {
            // The action is chosen by view identity: close-all sends 100001, reverse sends 100002
            // and stop sends 100006, each with the row index in arg1 and only when a handler is
            // set.
            if (view == holder.closeAllButton)
            {
                if (handler != null)
                {
                    Message msg = handler.obtainMessage();
                    msg.what = 100001;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            }
            else if (view == holder.reverseButton)
            {
                if (handler != null)
                {
                    Message msg = handler.obtainMessage();
                    msg.what = 100002;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            }
            else if (view == holder.stopButton)
            {
                if (handler != null)
                {
                    Message msg = handler.obtainMessage();
                    msg.what = 100006;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Caches a row's child views, found once when the row is inflated and then stored as the view
     * tag for reuse.
     */
    public static class ViewHolder
    {
        ImageView directionImage;
        PbAutoScaleTextView nameText;
        TextView qhqqNameText;
        TextView ccNumText;
        TextView kyNumText;
        TextView averagePriceText;
        TextView floatProfitText;
        ImageView qiImage;
        TextView dueDateText;
        TextView dueDaysText;
        ImageView baoImage;
        TextView baoText;
        RelativeLayout menuLayout;
        ImageView closeAllButton;
        ImageView reverseButton;
        TextView stopButton;
        ImageView baozhiImage;
        View ccLayout;
        View bottomLayout;
    }
}
