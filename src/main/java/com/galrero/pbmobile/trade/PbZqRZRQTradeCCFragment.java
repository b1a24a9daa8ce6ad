/*
 * Runs the stock positions page under function id 902510.
 */
package com.galrero.pbmobile.trade;

import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeChiCangFragment;

/**
 * Margin (credit account) funds and positions page: the stock page under the margin page id.
 */
public class PbZqRZRQTradeCCFragment extends PbZQTradeChiCangFragment {

    @Override
    protected int getFunctionIdPrimary() {
        // All three function-id hooks return the same value, so every inherited request uses
        // 902510.
        return 902510;
    }

    @Override
    protected int getFunctionIdSecondary() {
        return 902510;
    }

    @Override
    protected int getFunctionIdTertiary() {
        return 902510;
    }
}
