/*
 * Keeps an ordered list of per-market basic information with a date and time stamp and answers
 * lookups on it by market id or market code. Most lookups scan the list in order and stop at the
 * first match, so when two entries share an id only the earlier one is found. Entries are only
 * appended with addItem and cleared with clear. updateMarketTradeStatus edits a matching entry in
 * place, and getMarketList returns the list field itself, so callers share the same storage.
 */
package com.galrero.uimanager.data;

import java.util.ArrayList;

/**
 * 行情服务器返回的市场基本信息，大部分在整个行情周期中是不会变化的
 * 
 */
public class PbMarketInfo {
    public static final int MAX_LOCAL_MARKETINFO_COUNT = 200;

    /**
     * Written only by setDateTime and combined by getLocalDateTime.
     */
    private int date;
    private int time;

    private ArrayList<PbMarketBasicInfo> marketBasicList;

    public PbMarketInfo() {
        this.date = 0;
        this.time = 0;
        marketBasicList = new ArrayList<PbMarketBasicInfo>();
    }

    public int getNum() {
        int nRet = marketBasicList.size();

        return nRet;
    }

    public String getMarketTradeDate(int nMarketId) {
        // Stays null when no entry has the id.
        String strTradeDate = null;

        int nCount = 0;
        nCount = getNum();
        for (int i = 0; i < nCount; i++) {
            PbMarketBasicInfo pBasicInfo = null;
            pBasicInfo = getItem(i);
            if ( pBasicInfo != null) {
                if ( nMarketId == pBasicInfo.MarketId) {
                    strTradeDate = pBasicInfo.TradeDate;
                    break;
                }
            }
        }

        return strTradeDate;
    }

    /**
     * Changes only the first entry with the id. A null trade date is stored as an empty string,
     * and a negative status keeps the old one; for example, (5, null, -1) clears market 5's date
     * and keeps its status.
     */
    public void updateMarketTradeStatus(int nMarketId, String strTradeDate, int nTradeStatus) {
        int nCount = 0;
        nCount = getNum();
        for (int i = 0; i < nCount; i++) {
            PbMarketBasicInfo pBasicInfo = null;
            pBasicInfo = getItem(i);
            if ( pBasicInfo != null) {
                if( nMarketId == pBasicInfo.MarketId ) {
                    if ( strTradeDate != null ) {
                        pBasicInfo.TradeDate = strTradeDate;
                    } else {
                        pBasicInfo.TradeDate = "";
                    }
                    if ( nTradeStatus >= 0 ) {
                        pBasicInfo.TradeStatus = nTradeStatus;
                    }
                    break;
                }
            }
        }

    }

    public PbMarketBasicInfo getItemByMarket(int nMarketId) {
        // Stays null when no entry has the id.
        PbMarketBasicInfo pBasicInfo = null;

        int nCount = 0;
        nCount = getNum();
        for (int i = 0; i < nCount; i++) {
            PbMarketBasicInfo item = getItem(i);
            if( item != null) {
                if( nMarketId == item.MarketId ) {
                    pBasicInfo = item;
                    break;
                }
            }
        }

        return pBasicInfo;
    }

    /**
     * Out-of-range indexes give null instead of throwing, which lets the id scans skip a null
     * check on the index.
     */
    public PbMarketBasicInfo getItem(int index) {
        PbMarketBasicInfo marketBasicInfo = null;

        if (index >= 0 && index < getNum()) {
            marketBasicInfo = marketBasicList.get(index);
        }

        return marketBasicInfo;
    }

    public void addItem(PbMarketBasicInfo item)
    {
        marketBasicList.add(item);
    }

    public int getItemIndex(short MarketID) {
        // Stays -1 when no entry has the id.
        int nIndex = -1;
        int nCount = 0;
        nCount = getNum();
        for (int i = 0; i < nCount; i++) {
            PbMarketBasicInfo pBasicInfo = null;
            pBasicInfo = getItem(i);
            if ( pBasicInfo != null ) {
                if ( MarketID == pBasicInfo.MarketId) {
                    nIndex = i;
                    break;
                }
            }
        }

        return nIndex;
    }

    public void setDateTime(int date, int time)
    {
        this.date = date;
        this.time = time;
    }
    
    
    /**
     * Returns the Code of the first entry with the id, or an empty string when none matches.
     */
    public String getGroupCode(short marketId){
        String groupCode = "";
        for(int i = 0; i < marketBasicList.size(); i ++){
            PbMarketBasicInfo info = marketBasicList.get(i);
            if(info.MarketId == marketId){
                groupCode = info.Code;
                break;
            }
        }
        return groupCode;
    }
    
    /**
     * Returns 0 when no entry has that code; code must not be null because equals is called on it.
     */
    public short getMarketId(String code){
        short marketId = 0;
        for(int i = 0; i < marketBasicList.size(); i ++){
            PbMarketBasicInfo info = marketBasicList.get(i);
            if(code.equals(info.Code)){
                marketId = info.MarketId;
                break;
            }
        }
        return marketId;
    }

    /**
     * Matches an entry by id or, when group_code is non-null, by its Code, and returns its group
     * at position offset. The scan stops at a null entry or at the first match, even if offset is
     * past the end there. For example, an entry with three groups and offset 3 gives null.
     */
    public PbMarketBasicInfo.PbMarketGroupInfo searchMarketGroupInfo(short marketId, String group_code, short offset)
    {
        PbMarketBasicInfo.PbMarketGroupInfo mginfo = null;
        for(int i = 0; i < marketBasicList.size(); i ++){
            PbMarketBasicInfo info = marketBasicList.get(i);
            if(info == null )
                break;
            else if(info.MarketId == marketId || (group_code != null && group_code.equals(info.Code)))
            {
                if(offset < info.mGroupList.size())
                    mginfo = info.mGroupList.get(offset);
                break;
            }
        }
        return mginfo;
    }
    
    /**
     * Looks only inside entries with the given id. It returns the position of the first group
     * whose Code equals group_code, or -1.
     */
    public int getMarketGroupOffset(short marketId, String group_code)
    {
        int offset = -1;
        for(int i = 0; i < marketBasicList.size(); i++)
        {
            PbMarketBasicInfo info = marketBasicList.get(i);
            if(info == null)
                break;
            else if(info.MarketId == marketId)//只搜索某个市场的组
            {
                for(int j =0; j < info.mGroupList.size(); j ++)
                {
                    PbMarketBasicInfo.PbMarketGroupInfo mg = info.mGroupList.get(j);
                    if(mg.Code.equals(group_code))
                    {
                        offset = j;
                        break;
                    }
                }
                // An entry with the right id but no such group lets the scan go on to later
                // entries with the same id.
                if(offset >= 0)
                    break;
            }
        }
        
        
        return offset;
    }
    

    public void clear()
    {
        marketBasicList.clear();
    }
    
    /**
     * Puts date in the high 32 bits and time in the low bits; for example, date 1 and time 2 give
     * 4294967298.
     */
    public long getLocalDateTime()
    {
        return ((long) date << 32) + time;
    }

    public ArrayList<PbMarketBasicInfo> getMarketList() {
        return marketBasicList;
    }
}
