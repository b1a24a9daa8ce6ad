/*
 * Row holder for a cancellable order entry: it binds name, direction, price and quantity views
 * from its layout and fills them. The direction label joins a buy or sell word with the open/close
 * text from PbTradeDetailUtils.getOffsetText and is coloured to match. The name goes into one of
 * two text views chosen by isJys, and the other view is hidden.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;

public class CancellableListItem extends BaseViewHolder<Context> {

    public View cdView;
    public TextView directionText;
    private TextView priceText;
    private TextView quantityText;
    private LinearLayout layout;
    private TextView nameText;

    private TextView altNameText;

    public CancellableListItem(Context context) {
        super( context);
    }

    @Override
    protected void bindViews( View view) {
        layout = (LinearLayout) findViewById(R.id.qq_trade_kc_layout);
        nameText = (TextView) findViewById(R.id.pb_tv_qq_kcname);
        altNameText = (TextView) findViewById(R.id.tv_qhqq_name);

        directionText = (TextView) findViewById(R.id.pb_tv_qq_kclx);
        priceText = (TextView) findViewById(R.id.pb_tv_qq_kcwtjg);
        quantityText = (TextView) findViewById(R.id.pb_tv_qq_kcsl);
        cdView = findViewById(R.id.tv_kc_cd);
    }

    public void setPrice(String price) {
        this.priceText.setText(price);
    }

    /**
     * buyIndicator must not be null: only "0" (case ignored) counts as buy and any other value as
     * sell. The label is the buy or sell word followed by the offset text, so "0" gives "买" plus
     * getOffsetText(openClose).
     */
    public void setDirectionAndPrice(String openClose, String buyIndicator) {
        String diff = PbTradeDetailUtils.getOffsetText(openClose);
        boolean isBuy = false;
        if( buyIndicator.equalsIgnoreCase( String.valueOf( '0') ) ) {
            isBuy = true;
            buyIndicator = "买";
        } else {
            buyIndicator = "卖";
        }
        // 设置多空的颜色
        setDirectionColor(isBuy);

        String direction = buyIndicator + diff;
        this.directionText.setText(direction);
    }

    /**
     * Buy uses pb_color2 and sell pb_color3, both loaded as colour state lists.
     */
    private void setDirectionColor(boolean isBuy) {
        directionText.setTextColor( isBuy ?  context.getResources().getColorStateList( R.color.pb_color2 ) :
                context.getResources().getColorStateList( R.color.pb_color3 ) );
    }


    /**
     * Exactly one of the two name views is visible after each call, so a reused row that switches
     * between kinds shows no stale name.
     */
    public void setName(String name, boolean isJys) {
        if(isJys) {
            altNameText.setVisibility(View.GONE);
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(name);
        } else {
            altNameText.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.GONE);
            altNameText.setText(name);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.pb_qh_kc_listview_item;
    }

    public void setQuantity(int quantity) {
        this.quantityText.setText(String.valueOf(quantity));
    }
}
