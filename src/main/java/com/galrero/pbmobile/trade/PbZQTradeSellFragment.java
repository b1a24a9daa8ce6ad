package com.galrero.pbmobile.trade;

import android.view.View;
import android.widget.RadioGroup;

import com.galrero.pbmobile.R;

/**
 * Sell variant of the buy fragment: reuses its layout and logic and only swaps the direction flag,
 * button look, mode radio groups and request ids.
 */
public class PbZQTradeSellFragment extends PbZQTradeBuyFragment
{
    public static final String TAG2 = "PbZQTradeSellFragment";

    @Override
    protected void startPageMonitor()
    {
        // Direction code '1' marks a sell order; the buy fragment's own value is not set here, so
        // this assignment must run before any order is built.
        orderTypeChar = '1';
        isBuyMode = false;
        if (buySellButton != null)
        {
            buySellButton.setBackgroundResource(R.drawable.pb_selector_trade_zq_sell_btn);
            buySellButton.setText("卖出");
        }

        buyModeGroup= (RadioGroup) mRootView.findViewById(R.id.pb_zq_xd_rzrq_buy_viewchoose);
        sellModeGroup = (RadioGroup) mRootView.findViewById(R.id.pb_zq_xd_rzrq_sell_viewchoose);
        // Only the sell-mode radio group is ever shown here; the buy group stays hidden in both
        // branches.
        if(openDefaultAccount())
        {
            buyModeGroup.setVisibility(View.GONE);
            sellModeGroup.setVisibility(View.VISIBLE);
            sellModeGroup.setOnCheckedChangeListener(this);
        }
        else
        {
            buyModeGroup.setVisibility(View.GONE);
            sellModeGroup.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initRequestIds()
    {
        // All three ids share one value, which keeps this page's requests apart from the parent's.
        lModuleId = 802102;
        lReservId = 802102;
        lPageId = 802102;
    }
}
