/*
 * Runs the stock deals page under function id 902512.
 */
package com.galrero.pbmobile.trade;

import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeChengJiaoFragment;

/**
 * Margin (credit account) deals page: the stock page under the margin page id.
 */
public class PbZqRZRQTradeCJFragment extends PbZQTradeChengJiaoFragment {

    @Override
    protected int getFunctionIdPrimary() {
        // All three function-id hooks return the same value, so every inherited request uses
        // 902512.
        return 902512;
    }

    @Override
    protected int getFunctionIdSecondary() {
        return 902512;
    }

    @Override
    protected int getFunctionIdTertiary() {
        return 902512;
    }
}
