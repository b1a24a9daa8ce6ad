/*
 * View holder for a single memo line in the extra-info area. It inflates the public extra text
 * view layout and shows the text passed to setMemo.
 */
package com.galrero.pbmobile.trade.optionandstockpages.publicviews;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

public class PublicExtraInfoViewHolder extends BaseViewHolder<Context> {

    private TextView memoView;

    public PublicExtraInfoViewHolder(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pb_option_stock_public_extra_textview;
    }

    public void setMemo(String memo) {
        // memoView is set only in bindViews, so setMemo needs the view bound first.
        memoView.setText(memo);
    }

    @Override
    protected void bindViews(View contentView) {
        memoView = (TextView) findViewById(R.id.tv_public_memo);
    }

}
