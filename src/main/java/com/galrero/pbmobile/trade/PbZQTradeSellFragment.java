/*
 * Turns the buy fragment's order page into a sell page by overriding two setup hooks: one sets the
 * sell trade type and button look and shows only the credit-sell radio group for credit accounts,
 * the other sets the page ids.
 */
package com.galrero.pbmobile.trade;

import android.view.View;
import android.widget.RadioGroup;

import com.galrero.pbmobile.R;

public class PbZQTradeSellFragment extends PbZQTradeBuyFragment
{
    public static final String TAG2 = "PbZQTradeSellFragment";

    @Override
    protected void initTradeTypeViews()
    {
        // The buy fragment's shared fields are switched to sell here, so the inherited order logic
        // sees a sell from this point on.
        tradeType = '1';
        isBuy = false;
        if (btnBuySell != null)
        {
            btnBuySell.setBackgroundResource(R.drawable.pb_selector_trade_zq_sell_btn);
            btnBuySell.setText("卖出");
        }

        rgCreditBuy= (RadioGroup) contentView.findViewById(R.id.pb_zq_xd_rzrq_buy_viewchoose);
        rgCreditSell = (RadioGroup) contentView.findViewById(R.id.pb_zq_xd_rzrq_sell_viewchoose);
        // Both radio groups are looked up whatever the account type, so the layout must define
        // both ids; the buy group stays hidden either way because this page only sells.
        if(isCreditAccount())
        {
            rgCreditBuy.setVisibility(View.GONE);
            rgCreditSell.setVisibility(View.VISIBLE);
            rgCreditSell.setOnCheckedChangeListener(this);
        }
        else
        {
            rgCreditBuy.setVisibility(View.GONE);
            rgCreditSell.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initPageIds()
    {
        ownerId = 802102;
        receiverId = 802102;
        pageId = 802102;
    }
}
