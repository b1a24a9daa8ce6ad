/*
 * Plain holder filled from a market reply: the scalar fields describe the market, and addGroup
 * appends contract groups in arrival order without checking for duplicates. The constructor and
 * the group class set their string fields to "", so those strings are non-null unless a caller
 * stores null.
 */
package com.galrero.uimanager.data;

import java.util.ArrayList;

/**
 * One market of the market-info reply: code, trade date and status, and its contract groups.
 */
public class PbMarketBasicInfo {
    public short MarketId;
    public byte MarketAttr;
    public String Name;
    public String Code;
    public short TimeZone;
    public short MaxNumber;
    public short StartTime;
    public short EndTime;
    public String TradeDate;
    public int TradeStatus;
    public ArrayList<PbMarketGroupInfo> mGroupList = new ArrayList<PbMarketGroupInfo>();

    public PbMarketBasicInfo() {
        Name = "";
        Code = "";
        TradeDate = "";
    }

    public void addGroup(PbMarketGroupInfo group) {
        mGroupList.add(group);
    }

    /**
     * A contract group of a market with its trading sessions (up to 4, as hhmm).
     */
    public static class PbMarketGroupInfo {
        public String Code = "";
        public String Name = "";
        public short Flag;
        public byte FlagAskBid;
        public byte TradeFields;
        /**
         * Start and End always have four slots each, and any unused session slots stay 0.
         */
        public short[] Start = new short[4];
        public short[] End = new short[4];
    }
}
