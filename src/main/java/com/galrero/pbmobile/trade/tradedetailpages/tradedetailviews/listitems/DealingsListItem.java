/*
 * Holder for one row of the executed-trades list, built from an Activity context. Callers fill it
 * through setters for name, price, quantity and time, plus a direction label whose text and colour
 * are set separately. setLayoutParams resizes the row's trade layout instead of the root view.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

/**
 * 成交单listItem的holder类
 */

public class DealingsListItem extends BaseViewHolder<Activity> {


    public TextView directionText;
    public View tradeLayout;
    private TextView nameText;
    private TextView priceText;
    private TextView quantityText;
    private TextView timeText;

    public DealingsListItem(Activity activity) {
        super(activity);
    }

    @Override
    protected void bindViews(View view) {
        nameText = (TextView) findViewById(R.id.pb_tv_qh_cjname);
        directionText = (TextView) findViewById(R.id.pb_tv_qh_cj_fx);
        priceText = (TextView) findViewById(R.id.tv_qh_cj_price);
        quantityText = (TextView) findViewById(R.id.pb_tv_qh_cj_shuliang);
        timeText = (TextView) findViewById(R.id.tv_qh_cj_time);
        tradeLayout = findViewById(R.id.qh_trade_wt_layout);
    }

    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        tradeLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pb_jy_cj_listview_item;
    }

    public void setName(String name) {
        nameText.setText(name);
    }

    public void setPrice(String matchPrice) {
        priceText.setText(matchPrice);
    }

    public void setQuantity(String matchAmount) {
        // The amount arrives as text and is parsed by PbSTD.StringToDouble, then the int cast
        // truncates toward zero, so "12.9" shows as 12 and "-3.5" as -3.
        int quantity = (int) PbSTD.StringToDouble(matchAmount);
        quantityText.setText(String.valueOf(quantity));
    }

    public void setTime(String time) {
        timeText.setText(time);
    }

    public void setDirection(CharSequence direction) {
        directionText.setText(direction);
    }

    /**
     * color is a colour resource id, not a packed ARGB value; it is resolved through the holder's
     * resources before it is applied.
     */
    public void setDirectionColor(int color) {
        int i = getContext().getResources().getColor(color);
        directionText.setTextColor(i);
    }
}
