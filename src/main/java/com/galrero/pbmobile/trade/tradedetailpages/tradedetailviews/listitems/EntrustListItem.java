/*
 * Holder for one row of the order list, with a detail area that can be expanded. Setters fill
 * name, direction, price, a matched/total quantity ratio, status, time and remark. setStatus picks
 * the status colour and decides whether the cancel button is shown and wired to a
 * CancelTransactionListener that posts to the handler given at construction. toggleDropdown shows
 * the detail area only for the row the caller marks as expanded.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems;

import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listeners.CancelTransactionListener;
import com.galrero.uimanager.data.tools.PbViewTools;

public class EntrustListItem extends BaseViewHolder<FragmentActivity> {

    public LinearLayout dropdownLayout;
    public LinearLayout tradeLayout;
    private PbAutoScaleTextView nameText;
    private TextView directionText;
    private TextView priceText;
    private TextView quantityText;
    private TextView statusText;
    private TextView cancelView;
    private TextView timeText;
    private PbAutoScaleTextView remarkText;
        /**
         * Assigned after super returns, so it is still null while bindViews and onInit run; it is
         * read only later, in setStatus.
         */
        private Handler handler;


    public EntrustListItem(FragmentActivity activity, Handler handler) {
        super(activity);
        this.handler = handler;

    }

    public void setName(String name) {
        nameText.setText(name);
    }

    @Override
    protected void bindViews(View view) {
            nameText = (PbAutoScaleTextView) findViewById(R.id.pb_tv_qh_wtname);
            directionText = (TextView) findViewById(R.id.pb_tv_qh_fx);
            priceText = (TextView) findViewById(R.id.pb_tv_qh_jiage);
            quantityText = (TextView) findViewById(R.id.pb_tv_qh_shuliang);
            statusText = (TextView) findViewById(R.id.pb_tv_qh_zt);
            cancelView = (TextView) findViewById(R.id.pb_tv_qh_cedan);
            dropdownLayout = (LinearLayout) findViewById(R.id.pb_rl_info_xiala);
            timeText = (TextView) findViewById(R.id.tv_qh_wt_time);
            remarkText = (PbAutoScaleTextView) findViewById(R.id.tv_qh_wt_info);
            tradeLayout = (LinearLayout) findViewById(R.id.qh_trade_wt_layout);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.pb_qh_wt_listview_item;
    }

    public void setDirection(CharSequence direction) {
        directionText.setText(direction);
    }

        /**
         * Sets colour and text together; colorId is a resource id resolved through the activity's
         * resources.
         */
        public void setDirectionColor(CharSequence direction, int colorId) {
            int color = getContext().getResources().getColor(colorId);
            directionText.setTextColor(color);
            directionText.setText(direction);
        }

    public void setPrice(String price) {
        priceText.setText(price);
    }

    /**
     * Both amounts are floored to whole numbers before joining, so "3.0" and "10.0" give "3/10".
     * When they differ, the matched part is drawn red and the rest, slash included, black; equal
     * values such as "10/10" are shown plain.
     */
    public void setQuantityRatio(String matchedAmount, String amount) {
        try{
            matchedAmount = String.valueOf((int) Math.floor(PbSTD.StringToDouble(matchedAmount)));
            amount = String.valueOf((int) Math.floor(PbSTD.StringToDouble(amount)));
        }catch(NumberFormatException E){
            E.printStackTrace();
        }

        String ratio = matchedAmount + "/" + amount;
        // Compared as strings after flooring, so "5" and "5.0" both become "5" and count as fully
        // matched.
        if (!matchedAmount.equalsIgnoreCase(amount)){
            SpannableStringBuilder style=new SpannableStringBuilder(ratio);
            ForegroundColorSpan bule = new ForegroundColorSpan(Color.RED);
            ForegroundColorSpan black = new ForegroundColorSpan(Color.BLACK);
            style.setSpan(bule, 0, matchedAmount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(black, matchedAmount.length(), ratio.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            quantityText.setText(style);
        }else{
            quantityText.setText(ratio);
        }
    }

    /**
     * Three exclusive cases in priority order. An expandable row hides the cancel button and uses
     * pb_color2. Otherwise a cancellable row uses pb_color18, shows the button and gets a listener
     * for this position. Any other row hides the button and uses pb_color3. canExpand wins even
     * when isCancelable is true.
     */
    public void setStatus(String statusText, int position, boolean canExpand, boolean isCancelable) {
        this.statusText.setText(PbViewTools.getEntrustStatusText(statusText));
        if( canExpand ) {
           this.cancelView.setVisibility(View.GONE);
           this.statusText.setTextColor(getContext().getResources().getColorStateList(R.color.pb_color2));
        } else if(isCancelable) {
            this.statusText.setTextColor(getContext().getResources().getColorStateList(R.color.pb_color18));
            this.cancelView.setVisibility(View.VISIBLE);
            // A new listener is made on each call, so the posted position follows the item this
            // holder is bound to now when the row is reused.
            this.cancelView.setOnClickListener( new CancelTransactionListener( position, this, handler ) );
        } else {
            this.statusText.setTextColor(getContext().getResources().getColorStateList(R.color.pb_color3));
            this.cancelView.setVisibility(View.GONE);
        }
    }

    public void setEntrustTime(String time) {
        this.timeText.setText("委托时间：" + time);
    }

    public void setRemark(String remark) {
        // Empty or null remarks clear the text, so a reused row does not keep an earlier remark.
        if( TextUtils.isEmpty(remark) ) {
            this.remarkText.setText("");
        } else {
            this.remarkText.setText("备注：" + remark);
        }
    }

    /**
     * Returns the expanded position unchanged when this row is that position, otherwise collapses
     * and returns -1. For example toggleDropdown(4, 4) shows the area and returns 4, while
     * toggleDropdown(5, 4) hides it and returns -1.
     */
    public int toggleDropdown(int position, int currentExpandedPosition) {
        if( position == currentExpandedPosition ) {
            dropdownLayout.setVisibility(View.VISIBLE);
        } else {
            dropdownLayout.setVisibility(View.GONE);
            currentExpandedPosition = -1;
        }
        return currentExpandedPosition;
    }

    public TextView getDirectionText() {
        return directionText;
    }
}
