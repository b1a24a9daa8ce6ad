/*
 * Runs the stock orders page under function id 902509.
 */
package com.galrero.pbmobile.trade;

import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeWTFragment;

/**
 * Margin (credit account) entrusts (with cancel) page: the stock page under the margin page id.
 */
public class PbZqRZRQTradeWTFragment extends PbZQTradeWTFragment {

    @Override
    protected int getFunctionIdPrimary() {
        // All three function-id hooks return the same value, so every inherited request uses
        // 902509.
        return 902509;
    }

    @Override
    protected int getFunctionIdSecondary() {
        return 902509;
    }

    @Override
    protected int getFunctionIdTertiary() {
        return 902509;
    }
}
