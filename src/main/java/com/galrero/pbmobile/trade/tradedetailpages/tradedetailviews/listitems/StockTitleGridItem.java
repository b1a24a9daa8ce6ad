/*
 * Holder for one name/value cell in the stock summary grid. setValue always recolours the value
 * with pb_color18, while setValueWithColor takes a colour resource id from the caller. On a reused
 * cell, whichever of the two ran last decides the colour.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

/**
 * 股票的标题Item类
 */

public class StockTitleGridItem extends BaseViewHolder<FragmentActivity> {


    private TextView nameText;
    private TextView valueText;

    public StockTitleGridItem(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected void bindViews(View view) {
        nameText = (TextView) findViewById(R.id.tv_name);
        valueText = (TextView) findViewById(R.id.tv_value);
    }

    public void setName(String name) {
        nameText.setText(name);
    }

    public void setValue(String value) {
        valueText.setText(value);
        valueText.setTextColor( getContext().getResources().getColor( R.color.pb_color18 ) );
    }

    public void setValueWithColor(String value, int color) {
        valueText.setTextColor(getContext().getResources().getColor(color));
        valueText.setText(value);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pb_jy_gridview_item;
    }


}
