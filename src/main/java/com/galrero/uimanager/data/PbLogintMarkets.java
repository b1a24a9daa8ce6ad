/*
 * Plain holder of one login type's trade flag and market codes. marketList starts empty, never
 * null, so callers can add to it directly.
 */
package com.galrero.uimanager.data;

import java.util.ArrayList;

/**
 * A login type the configuration offers, whether trading is supported for it, and its quote markets.
 */
public class PbLogintMarkets {
    public String type;
    public boolean tradeSupported;
    public ArrayList<String> marketList = new ArrayList<String>();

    /** The quote kind shown for this login type: the login type itself. */
    public String getSupportHQType() {
        return type;
    }
}
