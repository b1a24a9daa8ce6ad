/*
 * Pairs a trade market string with a gdzh value; both are set by the constructor but stay public
 * and writable.
 */
package com.galrero.uimanager.data;

/**
 * A shareholder account (gdzh) of one trade market.
 */
public class PbGdzhData {
    public String mTradeMarket;
    public String mGdzh;

    public PbGdzhData(String tradeMarket, String gdzh) {
        mTradeMarket = tradeMarket;
        mGdzh = gdzh;
    }
}
