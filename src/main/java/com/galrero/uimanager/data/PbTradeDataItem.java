/*
 * Plain holder. The margin and tick are kept as strings, so callers must parse them before any
 * arithmetic.
 */
package com.galrero.uimanager.data;

/**
 * A tradable contract from the contract query: trade market, quote code, unit margin and price tick.
 */
public class PbTradeDataItem {
    public String tradeMarket;
    public String hqCode;
    public String strDWBZJ;
    public String strMinPrice;
}
