/*
 * A public-field holder for a menu title, its group code and its list of PbCUserMarketMenuRule.
 */
package com.galrero.uimanager.data;

import java.util.ArrayList;

/**
 * A menu of a custom quote tab: title, index group code and the rules that pick its contracts.
 */
public class PbCUserMarketMenu {
    public String mTitle;
    public String mZSGroupCode;
    public ArrayList<PbCUserMarketMenuRule> mRules;

    public PbCUserMarketMenu(String title, String zsGroupCode, ArrayList<PbCUserMarketMenuRule> rules) {
        mTitle = title;
        mZSGroupCode = zsGroupCode;
        mRules = rules;
    }

    /**
     * Swaps in the given list reference; the old list is neither merged nor copied.
     */
    public void setUserMarketMenuRules(ArrayList<PbCUserMarketMenuRule> rules) {
        mRules = rules;
    }
}
