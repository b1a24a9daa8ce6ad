/*
 * Header row for a group in the option position list: a title text and a count text, taken from
 * the header item layout and set by the caller.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

public class OptionPositionHeaderItem extends BaseViewHolder<Context>{

    private TextView titleView;
    private TextView numbersView;

    public OptionPositionHeaderItem(Context context) {
        super(context);
    }

    /**
     * Both text views must be bound here before setTitle or setNumbers is called, since those
     * setters do not check for null.
     */
    @Override
    protected void bindViews(View contentView) {
        titleView = (TextView) findViewById(R.id.tv_pos_title);
        numbersView = (TextView) findViewById(R.id.tv_pos_numbers);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setNumbers(CharSequence numbers){
        numbersView.setText(numbers);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pb_option_stock_position_header_item;
    }

}
