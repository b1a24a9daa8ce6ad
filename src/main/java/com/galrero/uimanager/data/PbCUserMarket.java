/*
 * Holds one configured quote tab and its menus as public fields. The constructor fills everything
 * except the two icon fields, which stay null until set directly.
 */
package com.galrero.uimanager.data;

import java.util.ArrayList;

/**
 * A custom quote tab from the market configuration: name, ids, icons and its menus.
 */
public class PbCUserMarket {
    public String mName;
    public String mIds;
    public String mId1;
    public String mId2;
    public String mId3;
    public String mCd;
    public String NormalIcon;
    public String PressIcon;
    public ArrayList<PbCUserMarketMenu> mMarketMenuList;

    public PbCUserMarket(String name, String ids, String id1, String id2, String id3, String cd,
                         ArrayList<PbCUserMarketMenu> marketMenuList) {
        mName = name;
        mIds = ids;
        mId1 = id1;
        mId2 = id2;
        mId3 = id3;
        mCd = cd;
        mMarketMenuList = marketMenuList;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change the tab.
     */
    public ArrayList<PbCUserMarketMenu> getMarketMenuList() {
        return mMarketMenuList;
    }
}
