/*
 * Holds the four strings exactly as given. Nothing here checks which of them the category needs,
 * so any of them may be null.
 */
package com.galrero.uimanager.data;

/**
 * A rule of a custom menu: by market, by market and group, or by market and code.
 */
public class PbCUserMarketMenuRule {
    public String mCategory;
    public String mGroupCode;
    public String mMarketID;
    public String mCode;

    public PbCUserMarketMenuRule(String category, String groupCode, String marketID, String code) {
        mCategory = category;
        mGroupCode = groupCode;
        mMarketID = marketID;
        mCode = code;
    }
}
