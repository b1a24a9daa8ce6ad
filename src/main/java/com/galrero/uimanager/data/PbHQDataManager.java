/*
 * Keeps the quote-side data for every market in one lazily created shared instance: market
 * descriptions, a name table per market, and three quote containers that incoming data is routed
 * into by market id. The parsers read net.minidev JSONObjects whose fields are keyed mostly by
 * numeric strings and convert them through PbSTD. The results are either stored in those
 * containers or returned as new lists of trend, K-line, tick and code records. Market info is best
 * parsed first, because code-table, option and push parsing read MaxNumber, market codes and group
 * trade periods from it; without it those fields stay unset and MaxNumber falls back to 10000.
 * Market status messages can clear a market's stored quotes when its trade date or status moves
 * on.
 */
package com.galrero.uimanager.data;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.data.PbMarketBasicInfo.PbMarketGroupInfo;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbHQDataManager {
    private static final String logTag = "PbHQDataManager";
    
    /**
     * Created on the first call to getInstance and never reset in this class, so every caller
     * shares the same tables and containers for the life of the process.
     */
    private static PbHQDataManager instance = null;
    /**
     * Market descriptions appended by parseMarketInfoData. Code-table, option and push parsing
     * read MaxNumber, market codes and group trade periods from it, and updateMarketStatus changes
     * trade date and status in place.
     */
    private PbMarketInfo marketInfo = new PbMarketInfo();
    /**
     * Name tables keyed by market id. parseCodeTableData and setCodeTableDataFromNative each skip
     * a market that already has an entry, so a later table for the same key is ignored rather than
     * merged or replaced.
     */
    private ConcurrentHashMap<Short, PbNameTable> nameTables = new ConcurrentHashMap<Short, PbNameTable>();
    /**
     * Records saved under a key the caller chooses through saveHqMarketListPbStockRecord; a plain
     * HashMap, so a second save with the same key replaces the first.
     */
    private HashMap<Integer,PbStockRecord > stockRecordMap = new HashMap<>();
    /**
     * Option container for markets where PbDataTools.isOptionTypeB holds (getHQData routes here on
     * isOptionTypeA). It also keeps the underlying records that parseOptionInfoData creates for
     * options outside isQHQQHQMarket markets.
     */
    private PbHQDataQiQuan qiQuanDataQQ = new PbHQDataQiQuan();
    /**
     * Option container for markets where PbDataTools.isQHQQHQMarket holds; getHQData also routes
     * here when isGroup110OrQQHQMarket is true for the contract's market and group flag.
     */
    private PbHQDataQiQuan qiQuanDataQHQQ = new PbHQDataQiQuan();
    /**
     * Container for every market not routed to one of the two option containers, and the store for
     * stock base info added by parseStockInfoData.
     */
    private PbHQDataOther otherHQData = new PbHQDataOther();
    /**
     * Synchronized so that two threads racing on the first call cannot each create an instance;
     * every later call just returns the stored one.
     */
    public static final synchronized PbHQDataManager getInstance() {
        if (instance == null) {
            instance = new PbHQDataManager();
        }
        return instance;
    }
    
    /**
     * Written into price, volume and book fields before parsing, so a field whose key is absent
     * keeps -9999 and can be told apart from a real zero.
     */
    public static int HQ_INVALID_PRICE = -9999;
    
    public PbMarketInfo getMarketInfo() {
        return marketInfo;
    }
    
    public PbHQDataQiQuan getHQData_QQ() {
        return qiQuanDataQQ;
    }
    
    public PbHQDataQiQuan getHQData_QHQQ() {
        return qiQuanDataQHQQ;
    }
    
    public PbHQDataOther getHQData_Other() {
        return otherHQData;
    }
    
    /**
     * Fills record from the container that holds the market and returns that container's result,
     * or false when the market has no name table. The contract's GroupFlag is read from the name
     * table first because isGroup110OrQQHQMarket needs it, and that test is checked before
     * isOptionTypeA; anything matching neither goes to the other-data container.
     */
    public boolean getHQData(PbStockRecord record, short marketId, String Code,boolean getBuySell) {
        boolean getSucc = false;
        PbNameTable table = getNameTable(marketId);
        if(table != null) {
            PbNameTableItem nameitem = new PbNameTableItem();
            table.getItemData(nameitem, marketId, Code);
            if(null != nameitem) {
                if(PbDataTools.isGroup110OrQQHQMarket(marketId, nameitem.GroupFlag)){
                    getSucc = PbHQDataManager.getInstance().getHQData_QHQQ().getData(record, marketId, Code, getBuySell);
                } else if(PbDataTools.isOptionTypeA(marketId)) {
                    getSucc = PbHQDataManager.getInstance().getHQData_QQ().getData(record, marketId, Code, getBuySell);
                } else {
                    getSucc = PbHQDataManager.getInstance().getHQData_Other().getData(record, marketId, Code, getBuySell);
                }
            }
        }
        return getSucc;
    }
    
    /**
     * Returns a filled item only when the market has a table and getItemData reports success;
     * otherwise null, so a caller can test for presence and get the data in one call.
     */
    public PbNameTableItem getNameTableItem(short marketId, String code) {
        PbNameTableItem item = null;
        PbNameTable table = getNameTable(marketId);
        if(table != null) {
            PbNameTableItem nameitem = new PbNameTableItem();
            if(table.getItemData(nameitem, marketId, code)) {
                item = nameitem;
            }
        }
        return item;
    }
    
    /**
     * Hands out the live map, not a copy, so entries added or removed through it are seen by every
     * method here.
     */
    public ConcurrentHashMap<Short, PbNameTable> getNameTableMaps(){
        return nameTables;
    }
    
    /**
     * Returns null when no table has been stored for the market yet.
     */
    public PbNameTable getNameTable(short marketId){
        PbNameTable pnt = null;
        if(nameTables != null) {
            pnt = nameTables.get(marketId);
        }
        return pnt;
    }
    
    /**
     * True once a table for marketId has been stored by either of the two code-table methods.
     */
    public boolean isNameTableExist(short marketId) {
        boolean exist = false;
        if ((null != nameTables) && (true == nameTables.containsKey(marketId))) {
            exist = true;
        }
        return exist;
    }
    
    /**
     * Linear scan of marketInfo by MarketId, skipping null items; returns false when no item
     * matches or marketInfo holds none.
     */
    public boolean isMarketInfoExist(int MarketID) {
        boolean parseSuccess = false;
        if (marketInfo != null) {
            int nMarketCount = marketInfo.getNum();
            for (int i = 0; i < nMarketCount; i++) {
                PbMarketBasicInfo item = marketInfo.getItem(i);
                if (item != null) {
                    if(MarketID == item.MarketId){
                        parseSuccess = true;
                        break;
                    }
                }
            }
        }
        return parseSuccess;
    }
    
    /**
     * Returns true if any status entry caused a market's stored quotes to be cleared. Every entry
     * is processed even after one returns true, so later markets still get their date and status
     * updated. Returns false for null data.
     */
    public boolean parseMarketStatusData(JSONObject data) {
        boolean hasTradeStatusChanged = false;
        PbLog.i(logTag, "Start parseMarketStatusData");
        if (null == data) {
            PbLog.e(logTag, "Start parseMarketStatusData no data recieved");
            return hasTradeStatusChanged;
        }
        // 解析数据
        JSONArray jsonArray = (JSONArray)data.get("Data");
        // Without a "Data" array the object itself is treated as one status entry, which is why
        // the else branch passes data straight to updateMarketStatus.
        if (jsonArray != null) { // 多条数据
            int nSize = jsonArray.size();
            for (int i = 0; i < nSize; i++) {
                JSONObject marketStatusData = (JSONObject) jsonArray.get(i);
                if (true == updateMarketStatus(marketStatusData)) {
                    hasTradeStatusChanged = true;
                }
            }
        } else { // 单条数据
            if (true == updateMarketStatus(data)) {
                hasTradeStatusChanged = true;
            }
        }
        
        return hasTradeStatusChanged;
    }
    
    /**
     * Compares the incoming trade date (key "20") and status (key "80") with those stored for the
     * market in key "11", and returns true only when that market's quotes were cleared. Market ids
     * of 0 or less, markets unknown to marketInfo and entries where either date is null leave
     * everything untouched.
     */
    private boolean updateMarketStatus(JSONObject marketStatusData) {
        boolean bHQDayChanged = false;
        if (marketStatusData != null) {
            int marketId = PbSTD.StringToInt(marketStatusData.getAsString("11"));
            if(marketId > 0){
                String sNewTradeDate = marketStatusData.getAsString("20");
                int nNewTradeStatus = PbSTD.StringToInt(marketStatusData.getAsString("80"));
                PbMarketBasicInfo marketInfo = this.marketInfo.getItemByMarket(marketId);
                if (marketInfo != null) {
                    String sOldTradeDate = marketInfo.TradeDate;
                    int nOldTradeStatus = marketInfo.TradeStatus;
                    
                    // An empty stored date means no date was known yet, so the new date and status
                    // are recorded without clearing any quotes.
                    if ( (null != sOldTradeDate) && (null != sNewTradeDate) ) {
                        if (false == sOldTradeDate.isEmpty()) {
                            // A different trade date (compared ignoring case) records the new date
                            // and status and clears the market's quotes in the container chosen in
                            // this order: isOptionTypeB, then isQHQQHQMarket, then the other-data
                            // container.
                            if (false == sOldTradeDate.equalsIgnoreCase(sNewTradeDate)) {
                                this.marketInfo.updateMarketTradeStatus(marketId, sNewTradeDate, nNewTradeStatus);
                                if(PbDataTools.isOptionTypeB(marketId)) {
                                    qiQuanDataQQ.clearwithMarket(marketId);
                                } else if(PbDataTools.isQHQQHQMarket(marketId)){
                                    qiQuanDataQHQQ.clearwithMarket(marketId);
                                } else {
                                    otherHQData.clearwithMarket(marketId);
                                }
                                bHQDayChanged = true;
                            } else {
                                // With the same date, quotes are also cleared when the stored
                                // status is 1 and the new one lies from 2 to 5. For example old 1
                                // and new 3 clears; old 1 and new 6, or old 2 and new 3, does not.
                                if ( (1 == nOldTradeStatus) && (nNewTradeStatus > 1) && (nNewTradeStatus < 6) ) {
                                    if(PbDataTools.isOptionTypeB(marketId)) {
                                        qiQuanDataQQ.clearwithMarket(marketId);
                                    } else if(PbDataTools.isQHQQHQMarket(marketId)){
                                        qiQuanDataQHQQ.clearwithMarket(marketId);
                                    } else {
                                        otherHQData.clearwithMarket(marketId);
                                    }
                                    bHQDayChanged = true;
                                }
                                
                                // The stored status is rewritten only when it differs, so repeated
                                // identical messages leave marketInfo unchanged.
                                if(nOldTradeStatus != nNewTradeStatus){
                                    this.marketInfo.updateMarketTradeStatus(marketId, sNewTradeDate, nNewTradeStatus);
                                }
                            }
                        } else {
                            this.marketInfo.updateMarketTradeStatus(marketId, sNewTradeDate, nNewTradeStatus);
                        }
                    }
                }
            }
        }
        return bHQDayChanged;
    }
    
    /**
     * Builds one market description with its groups from a single object and appends it to
     * marketInfo; returns false only for null data. reqMarkId appears only in log lines. Numbers
     * pass through PbSTD.StringToInt and are then narrowed to short or byte, so values outside
     * those ranges wrap, e.g. 200 cast to byte becomes -56.
     */
    public boolean parseMarketInfoData(JSONObject data,int reqMarkId) {
        PbLog.i(logTag, "******Start parseMarketInfoData*******%d" + reqMarkId);
        boolean parseSuccess = false;
        if (data == null) {
            return parseSuccess;
        }
        
        // 解析数据
        PbMarketBasicInfo item = new PbMarketBasicInfo();
        item.MarketId = (short)PbSTD.StringToInt(data.getAsString("ID"));
        item.MarketAttr = (byte)PbSTD.StringToInt(data.getAsString("Attr"));
        // Name and Code are set only when their keys are present, so otherwise they keep the
        // defaults of PbMarketBasicInfo.
        if(null != data.get("Name")){
            item.Name = data.getAsString("Name");
        }
        if(null != data.get("Code")){
            item.Code = data.getAsString("Code");
        }
        item.TimeZone = (short)PbSTD.StringToInt(data.getAsString("TimeZone"));
        item.MaxNumber = (short)PbSTD.StringToInt(data.getAsString("MaxNumber"));
        item.StartTime = (short)PbSTD.StringToInt(data.getAsString("Start"));
        item.EndTime = (short)PbSTD.StringToInt(data.getAsString("End"));
        
        JSONArray jsonArray = (JSONArray) data.get("Group");
        if (jsonArray != null) {
            int nSize = jsonArray.size();
            for (int i = 0; i < nSize; i++) {
                JSONObject groupData = (JSONObject) jsonArray.get(i);
                PbMarketGroupInfo groupItem = new PbMarketGroupInfo();
                if (null != groupData.get("Code")) {
                    groupItem.Code = groupData.getAsString("Code");
                }
                if (null != groupData.get("Name")) {
                    groupItem.Name = groupData.getAsString("Name");
                }
                groupItem.Flag = (short) PbSTD.StringToInt(groupData.getAsString("Flag"));
                groupItem.FlagAskBid = (byte) PbSTD.StringToInt(groupData.getAsString("FlagAskBid"));
                
                JSONArray tradeTimeArray = (JSONArray) groupData.get("TradeTime");
                // TradeFields starts at 0 so that a group without a TradeTime array reports no
                // trading periods.
                groupItem.TradeFields = 0;
                if (null != tradeTimeArray) {
                    // The period count is capped by the capacity of the group's Start and End
                    // arrays, so surplus entries are dropped instead of overrunning. With 4 slots
                    // in each, 6 received periods store the first 4 and set TradeFields to 4.
                    int nTradeTimeSize = Math.min(tradeTimeArray.size(),
                            Math.min(groupItem.Start.length, groupItem.End.length));
                    groupItem.TradeFields = (byte) nTradeTimeSize;
                    for (int nItem = 0; nItem < nTradeTimeSize; nItem++) {
                        JSONObject tradeTimeObject = (JSONObject) tradeTimeArray.get(nItem);
                        // A null period object leaves that slot at its prior value but still
                        // counts toward TradeFields.
                        if (null != tradeTimeObject) {
                            groupItem.Start[nItem] = (short) PbSTD.StringToInt(tradeTimeObject.getAsString("Start"));
                            groupItem.End[nItem] = (short) PbSTD.StringToInt(tradeTimeObject.getAsString("End"));
                        }
                    }
                }
                
                item.addGroup(groupItem);
            }
        }
        
        // Appended without checking whether an entry with the same MarketId already exists; what
        // becomes of duplicates is decided inside PbMarketInfo.
        marketInfo.addItem(item);
        PbLog.i(logTag, "******End parseMarketInfoData*******%d" + reqMarkId);
        parseSuccess = true;
        return parseSuccess;
    }
    
    /**
     * Builds a name table from a single object and stores it under the market id read from key
     * "11". Returns true for any non-null data, including the case where a table for
     * requestMarketId already exists and nothing is parsed. When isOptionTypeB or isQHQQHQMarket
     * holds for requestMarketId, every contract is also seeded as a record in the matching option
     * container.
     */
    public boolean parseCodeTableData(JSONObject data,int requestMarketId) {
        PbLog.i(logTag, "Start parseCodeTableData" + requestMarketId);
        boolean parseSuccess = false;
        if (null == data) {
            PbLog.e(logTag, "Start parseCodeTableData no data recieved");
            return parseSuccess;
        }
        
        if (nameTables != null) {
            if (nameTables.containsKey((short) requestMarketId)) {
                return true;
            }
            // 解析数据
            PbNameTable table = new PbNameTable();
            
            table.MarketID = (short) PbSTD.StringToInt(data.getAsString("11"));
            
            // MaxNumber comes from the market's parsed description; a missing description or a
            // value of 0 falls back to 10000.
            PbMarketBasicInfo marketInfo = this.marketInfo.getItemByMarket(table.MarketID);
            if (marketInfo != null) {
                table.MaxNumber = marketInfo.MaxNumber;
            }
            if (table.MaxNumber == 0) {
                table.MaxNumber = 10000;
            }
            
            table.UpdateDate = PbSTD.StringToInt(data.getAsString("21"));
            table.UpdateTime = PbSTD.StringToInt(data.getAsString("22"));
            table.NameTableCRC = PbSTD.StringToInt(data.getAsString("100"));
            // The value is narrowed through byte before widening to short, so 0 to 127 pass
            // unchanged while 200 becomes -56.
            table.NameTableUpdate = (short)(byte)PbSTD.StringToInt(data.getAsString("101"));
            
            JSONArray jsonArray = (JSONArray) data.get("TableSize");
            if (jsonArray != null) {
                int nSize = jsonArray.size();
                for (int i = 0; i < nSize; i++) {
                    JSONObject objInfo = (JSONObject) jsonArray.get(i);
                    PbNameTableItem item = new PbNameTableItem();
                    item.MarketID = table.MarketID;
                    // Text fields are set only when their keys are present and otherwise keep the
                    // item's defaults; numeric fields are always assigned from StringToInt.
                    if (null != objInfo.getAsString("10")) {
                        item.ContractID = objInfo.getAsString("10");
                    }
                    if (null != objInfo.get("2")) {
                        item.ExchContractID = objInfo.getAsString("2");
                    }
                    if (null != objInfo.get("3")) {
                        item.ContractName = objInfo.getAsString("3");
                    }
                    item.GroupOffset = (short) PbSTD.StringToInt(objInfo.getAsString("17"));
                    item.PriceDecimal = (short) PbSTD.StringToInt(objInfo.getAsString("14"));
                    item.VolUnit = (short) PbSTD.StringToInt(objInfo.getAsString("15"));
                    item.PriceRate = PbSTD.StringToInt(objInfo.getAsString("16"));
                    item.ContractCRC = (short) PbSTD.StringToInt(objInfo.getAsString("18"));
                    item.ContractUpdate = (short)PbSTD.StringToInt(objInfo.getAsString("102"));
                    item.Multiplier = PbSTD.StringToInt(objInfo.getAsString("19"));
                    
                    // Group lookup by the offset from key "17" with a null group code; on a hit
                    // the item takes the group's Code and Flag, otherwise both keep their
                    // defaults.
                    PbMarketGroupInfo groupInfo = this.marketInfo.searchMarketGroupInfo(item.MarketID, null, item.GroupOffset);
                    if (groupInfo != null) {
                        item.GroupCode = groupInfo.Code;
                        item.GroupFlag = groupInfo.Flag;
                    }
                    
                    table.add(item);
                    // Each contract's group code is registered with the table, repeats included,
                    // and a default code when no group was found; the table decides how repeats
                    // are kept.
                    table.addGroup(item.GroupCode);
                    
                    // The test uses requestMarketId rather than the id read from key "11". When
                    // both checks hold, the record goes to the QHQQ container because
                    // isQHQQHQMarket is tested first below.
                    if (PbDataTools.isOptionTypeB(requestMarketId)
                            || PbDataTools.isQHQQHQMarket(requestMarketId)) {
                        PbStockRecord record = new PbStockRecord();
                        record.ContractID = item.ContractID;
                        record.MarketID = item.MarketID;
                        record.ContractName = item.ContractName;
                        record.GroupOffset = item.GroupOffset;
                        record.GroupCode = item.GroupCode;
                        record.GroupFlag = item.GroupFlag;
                        record.Multiplier = item.Multiplier;
                        record.PriceDecimal = item.PriceDecimal;
                        record.PriceRate = item.PriceRate;
                        record.VolUnit = item.VolUnit;
                        record.ExchContractID = item.ExchContractID;
                        
                        if (marketInfo != null) {
                            record.MarketCode = marketInfo.Code;
                        }
                        
                        // When the group is known, its trade periods are copied onto the record:
                        // TradeFields plus 4 entries each of Start and End through memcpy, and
                        // GroupFlag is set again from the group.
                        if (groupInfo != null) {
                            record.TradeFields = groupInfo.TradeFields;
                            PbSTD.memcpy(record.Start, groupInfo.Start, 4);
                            PbSTD.memcpy(record.End, groupInfo.End, 4);
                            record.GroupFlag = groupInfo.Flag;
                        }
                        
                        if (PbDataTools.isQHQQHQMarket(requestMarketId)) {
                            // 期货期权
                            qiQuanDataQHQQ.updateData(record, true);
                        } else {
                            // 权证期权
                            qiQuanDataQQ.updateData(record, true);
                        }
                    }
                }
            }
            
            // The table is put into nameTables only after every item has been added, so other
            // readers of the map do not see it half filled.
            nameTables.put(table.MarketID, table);
        }
        PbLog.i(logTag, "End parseCodeTableData" + requestMarketId);
        parseSuccess = true;
        return parseSuccess;
    }
    
    /**
     * Finishes a table that was filled elsewhere in the same way parseCodeTableData does:
     * MaxNumber, group code and flag per item, group registration, and seeding of option
     * containers for option markets. Returns true whenever it returns. The table is stored only
     * when no table exists for requestMarketId and getData(requestMarketId) is non-null.
     */
    public boolean setCodeTableDataFromNative(PbNameTable table,int requestMarketId) {
        if (nameTables != null && !nameTables.containsKey((short) requestMarketId)) {
            PbMarketBasicInfo marketInfo = this.marketInfo.getItemByMarket(table.MarketID);
            if (marketInfo != null) {
                table.MaxNumber = marketInfo.MaxNumber;
            }
            if (table.MaxNumber == 0) {
                table.MaxNumber = 10000;
            }
            if(table.getData(requestMarketId)!= null) {
                for (PbNameTableItem item : table.getData(requestMarketId)) {
                    // Each item's MarketID is overwritten with the table's before the group
                    // lookup, so lookups and seeded records use the table's market.
                    item.MarketID = table.MarketID;
                    
                    PbMarketGroupInfo groupInfo = this.marketInfo.searchMarketGroupInfo(item.MarketID, null, item.GroupOffset);
                    if (groupInfo != null) {
                        item.GroupCode = groupInfo.Code;
                        item.GroupFlag = groupInfo.Flag;
                    }
                    table.addGroup(item.GroupCode);
                    if(PbDataTools.isOptionTypeB(requestMarketId)
                            || PbDataTools.isQHQQHQMarket(requestMarketId)) {
                        PbStockRecord record = new PbStockRecord();
                        record.ContractID = item.ContractID;
                        record.MarketID = item.MarketID;
                        record.ContractName = item.ContractName;
                        record.GroupOffset = item.GroupOffset;
                        record.GroupCode = item.GroupCode;
                        record.GroupFlag = item.GroupFlag;
                        record.Multiplier = item.Multiplier;
                        record.PriceDecimal = item.PriceDecimal;
                        record.PriceRate = item.PriceRate;
                        record.VolUnit = item.VolUnit;
                        record.ExchContractID = item.ExchContractID;
                        
                        if (marketInfo != null) {
                            record.MarketCode = marketInfo.Code;
                        }
                        
                        if (groupInfo != null) {
                            record.TradeFields = groupInfo.TradeFields;
                            PbSTD.memcpy(record.Start, groupInfo.Start, 4);
                            PbSTD.memcpy(record.End, groupInfo.End, 4);
                            record.GroupFlag = groupInfo.Flag;
                        }
                        
                        if (PbDataTools.isQHQQHQMarket(requestMarketId)) {
                            // 期货期权
                            qiQuanDataQHQQ.updateData(record, true);
                        } else {
                            // 权证期权
                            qiQuanDataQQ.updateData(record, true);
                        }
                    }
                }
                
                nameTables.put(table.MarketID, table);
            }
        }
        return true;
    }
    
    /**
     * Sets PbViewTools.globalParamValue from key "1" of each entry divided by 100, so with several
     * entries the last one wins; "250" gives 2.5. Float.valueOf throws for a missing or
     * non-numeric value, and data is read without a null check. Returns true whenever it returns.
     */
    public boolean parseGlobalParamInfoData(JSONObject data) {
        // 解析数据
        JSONArray jsonArray = (JSONArray) data.get("Data");
        if (jsonArray != null) {
            int size = jsonArray.size();
            for (int i = 0; i < size; i++) {
                JSONObject jsonobject = (JSONObject) jsonArray.get(i);
                PbViewTools.globalParamValue = Float.valueOf(jsonobject.getAsString("1")) / 100;
            }
        }
        
        return true;
    }
    
    /**
     * Adds one base-info record per entry to the other-data container unless that market and
     * contract already have one, so the first entry seen for a contract wins and later ones are
     * dropped. nRecordCount counts every entry, duplicates included. Returns true for any non-null
     * data, even one without a "Data" array.
     */
    public boolean parseStockInfoData(JSONObject data) {
        PbLog.e(logTag, "Start parseStockInfoData");
        boolean parseSuccess = false;
        int nRecordCount = 0;
        if (null == data) {
            PbLog.e(logTag, "Start parseStockInfoData no data received");
            return parseSuccess;
        }
        // 解析数据
        JSONArray jsonArray = (JSONArray) data.get("Data");
        if (jsonArray != null) {
            int nSize = jsonArray.size();
            for (int i = 0; i < nSize; i++) {
                JSONObject tmpData = (JSONObject) jsonArray.get(i);
                PbStockBaseInfoRecord item = new PbStockBaseInfoRecord();
                item.ContractID = tmpData.getAsString("10");
                item.MarketID = (short) PbSTD.StringToInt(tmpData.getAsString("11"));
                item.StopFlag = (byte)PbSTD.StringToInt(tmpData.getAsString("1002"));
                item.Avg5Volume = PbSTD.StringToDouble(tmpData.getAsString("1003"));
                item.TotalCapital = PbSTD.StringToDouble(tmpData.getAsString("1010"));
                item.FlowCapital = PbSTD.StringToDouble(tmpData.getAsString("1011"));
                item.AvgNetAssets = PbSTD.StringToDouble(tmpData.getAsString("1012"));
                item.LastAvgProfit = PbSTD.StringToDouble(tmpData.getAsString("1013"));
                item.ForecastAvgProfit = PbSTD.StringToDouble(tmpData.getAsString("1014"));
                item.NetProfit = PbSTD.StringToDouble(tmpData.getAsString("1015"));
                item.TotalAssets = PbSTD.StringToDouble(tmpData.getAsString("1016"));
                item.TotalDebt = PbSTD.StringToDouble(tmpData.getAsString("1017"));
                
                nRecordCount++;
                if (!otherHQData.isStockBaseInfoAdded(item.MarketID, item.ContractID)) {
                    otherHQData.addStockBaseInfo(item);
                }
            }
        }
        parseSuccess = true;
        PbLog.e(logTag, "End parseStockInfoData,nRecordCount=" + nRecordCount);
        return parseSuccess;
    }
    
    /**
     * Stores each option in the container for its market and makes sure its underlying has a
     * record there too. The underlying's code and market are taken from TargetSymbol (key "3001");
     * its contract details come from the underlying market's name table and its periods from
     * marketInfo, so both are best loaded first. Returns true for any non-null data.
     */
    public boolean parseOptionInfoData(JSONObject data) {
        PbLog.e(logTag, "Start parseOptionInfoData");
        boolean parseSuccess = false;
        if (null == data) {
            PbLog.e(logTag, "Start parseOptionInfoData no data recieved");
            return parseSuccess;
        }
        int nRecordCount = 0;
        // 解析数据
        JSONArray jsonArray = (JSONArray) data.get("Data");
        if (jsonArray != null) {
            int nSize = jsonArray.size();
            for (int i = 0; i < nSize; i++) {
                JSONObject tmpData = (JSONObject) jsonArray.get(i);
                PbOptionRecord item = new PbOptionRecord();
                item.ContractID = tmpData.getAsString("10");
                item.MarketID = (short) PbSTD.StringToInt(tmpData.getAsString("11"));
                
                if (null != tmpData.get("3001")) {
                    item.TargetSymbol = tmpData.getAsString("3001");
                }
                // TargetSymbol is split on '.', taking fields 1 and 2 through PbSTD.GetValue as
                // the underlying's code and market code.
                item.StockCode = PbSTD.GetValue(item.TargetSymbol, 1, '.');
                item.StockMarketCode = PbSTD.GetValue(item.TargetSymbol, 2, '.');
                
                // An empty market code makes the underlying's market the option's own market;
                // otherwise the code is resolved to an id through marketInfo.getMarketId.
                if(item.StockMarketCode.length() > 0){
                    item.StockMarket = marketInfo.getMarketId(item.StockMarketCode);
                }else{
                    item.StockMarket = item.MarketID;
                }
                item.OptionAttr = (byte) PbSTD.StringToInt(tmpData.getAsString("3002"));
                item.OptionType = (byte) PbSTD.StringToInt(tmpData.getAsString("3003"));
                item.StrikePrice = PbSTD.StringToValue(tmpData.getAsString("3004"));
                item.StrikeDate = PbSTD.StringToInt(tmpData.getAsString("3005"));
                // Integer division drops the last two digits, e.g. 123456 becomes 1234.
                item.StrikeDateNoDay = (item.StrikeDate / 100);
                item.StrikeUnit = PbSTD.StringToInt(tmpData.getAsString("3006"));
                item.OptionCP = (byte) PbSTD.StringToInt(tmpData.getAsString("3007"));
                item.OptionAdjust = (byte) PbSTD.StringToInt(tmpData.getAsString("3014"));
                item.OptionLife = (byte) PbSTD.StringToInt(tmpData.getAsString("3015"));
                item.OpenLimit = (byte) PbSTD.StringToInt(tmpData.getAsString("3016"));
                item.HisVolatility = PbSTD.StringToValue(tmpData.getAsString("6"));
                item.ImpliedVolatility = PbSTD.StringToValue(tmpData.getAsString("3008"));
                item.Delta = PbSTD.StringToValue(tmpData.getAsString("3009"));
                item.Gamma = PbSTD.StringToValue(tmpData.getAsString("3010"));
                item.Rho = PbSTD.StringToValue(tmpData.getAsString("3011"));
                item.Theta = PbSTD.StringToValue(tmpData.getAsString("3012"));
                item.Vega = PbSTD.StringToValue(tmpData.getAsString("3013"));
                item.AllowTactics = (short) PbSTD.StringToInt(tmpData.getAsString("3017"));
                item.AutoSplitDate = PbSTD.StringToInt(tmpData.getAsString("3018"));
                
                PbLog.i(logTag, "OptionData["+ nRecordCount + "] marketId=" + item.MarketID + " Code=" + item.ContractID + " TargetSymbol=" + item.TargetSymbol);
                nRecordCount++;
                // Options in isQHQQHQMarket markets go to the QHQQ container and all others to the
                // QQ container; a failed update is only logged, and the entry still goes on to the
                // underlying step.
                if (PbDataTools.isQHQQHQMarket(item.MarketID)) {
                    // 期货期权
                    if (!qiQuanDataQHQQ.updateOptionData(item)) {
                        PbLog.e(logTag, "ERROR: PbDataHQ QQ updateOptionData failed");
                    }
                } else {
                    if (!qiQuanDataQQ.updateOptionData(item)) {
                        PbLog.e(logTag, "ERROR: PbDataHQ QQ updateOptionData failed");
                    }
                }
                // An underlying record is created once per market and code; isBiaoDiAdded prevents
                // a second one when several options share the same underlying.
                if (!PbDataTools.isQHQQHQMarket(item.MarketID)) {
                    if (!qiQuanDataQQ.isBiaoDiAdded(item.StockMarket, item.StockCode)) {
                        PbStockRecord newstockrecord = new PbStockRecord();
                        newstockrecord.ContractID = item.StockCode;
                        newstockrecord.MarketID = item.StockMarket;
                        PbNameTable table = nameTables.get(item.StockMarket);
                        if (table != null) {
                            // Linear scan of the table's items: the first item with the same
                            // market and a case-insensitive ContractID match fills the record.
                            // Without a table or a match the record keeps only the code and market
                            // set above.
                            for(int nCount = 0;nCount < (table.getNum(item.StockMarket));nCount++) {
                                PbNameTableItem nameitem = table.getItemData(nCount);
                                if(nameitem != null) {
                                    if(nameitem.MarketID == item.StockMarket) {
                                        if(item.StockCode.equalsIgnoreCase(nameitem.ContractID)) {
                                            newstockrecord.PriceDecimal= nameitem.PriceDecimal;
                                            newstockrecord.PriceRate = nameitem.PriceRate;
                                            newstockrecord.VolUnit = nameitem.VolUnit;
                                            newstockrecord.Multiplier = nameitem.Multiplier;
                                            newstockrecord.ContractName = nameitem.ContractName;
                                            newstockrecord.ContractID = nameitem.ContractID;
                                            newstockrecord.MarketID = nameitem.MarketID;
                                            newstockrecord.GroupCode = nameitem.GroupCode;
                                            newstockrecord.ExchContractID = nameitem.ExchContractID;
                                            newstockrecord.GroupOffset = nameitem.GroupOffset;
                                            newstockrecord.GroupFlag = nameitem.GroupFlag;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        
                        // The group is searched by the offset copied from the name table, or the
                        // record's default offset when nothing matched; a miss is logged and the
                        // record is still added, just without trade periods.
                        PbMarketGroupInfo groupInfo = this.marketInfo.searchMarketGroupInfo(newstockrecord.MarketID, null, newstockrecord.GroupOffset);
                        
                        PbMarketBasicInfo marketInfo  = this.marketInfo.getItemByMarket(newstockrecord.MarketID);
                        if (marketInfo != null) {
                            newstockrecord.MarketCode = marketInfo.Code;
                        }
                        
                        if (groupInfo!= null) {
                            newstockrecord.TradeFields = groupInfo.TradeFields;
                            PbSTD.memcpy(newstockrecord.Start, groupInfo.Start, 4);
                            PbSTD.memcpy(newstockrecord.End, groupInfo.End, 4);
                            newstockrecord.GroupFlag = groupInfo.Flag;
                        } else {
                            PbLog.e(logTag, "ERROR: MarketInfo.search failed,marketId=" + newstockrecord.MarketID + ",code=" + newstockrecord.ContractID);
                        }
                        qiQuanDataQQ.addBiaoDi(newstockrecord);
                    }
                } else {
                    //期货期权
                    if (!qiQuanDataQHQQ.isBiaoDiAdded(item.StockMarket, item.StockCode)) {
                        PbStockRecord newstockrecord = new PbStockRecord();
                        newstockrecord.ContractID = item.StockCode;
                        newstockrecord.MarketID = item.StockMarket;
                        // needGet is true only for a non-empty rule list; a null or empty list
                        // from PbGlobalData takes the plain comparison branch.
                        boolean needGet = false;
                        // Markets with code-map rules match the underlying through PbDataTools.matchCodeVariants
                        // against either the contract or exchange code, instead of the plain
                        // case-insensitive comparison.
                        ArrayList<String> MarketRules =  PbGlobalData.getInstance().getMarketCodeMapRules(item.StockMarket);
                        if (null != MarketRules && !MarketRules.isEmpty()) {
                            needGet = true;
                        }
                        PbNameTable table = nameTables.get(item.StockMarket);
                        if (table != null) {
                            for(int nCount = 0;nCount < (table.getNum(item.StockMarket));nCount++) {
                                PbNameTableItem nameitem = table.getItemData(nCount);
                                if (needGet) {
                                    if(nameitem != null) {
                                        if(nameitem.MarketID == item.StockMarket
                                                && (PbDataTools.matchCodeVariants(nameitem.ContractID, item.StockCode, MarketRules)
                                                        || PbDataTools.matchCodeVariants(nameitem.ExchContractID, item.StockCode, MarketRules))) {
                                            {
                                                newstockrecord.PriceDecimal= nameitem.PriceDecimal;
                                                newstockrecord.PriceRate = nameitem.PriceRate;
                                                newstockrecord.VolUnit = nameitem.VolUnit;
                                                newstockrecord.Multiplier = nameitem.Multiplier;
                                                newstockrecord.ContractName = nameitem.ContractName;
                                                newstockrecord.ContractID = nameitem.ContractID;
                                                newstockrecord.MarketID = nameitem.MarketID;
                                                newstockrecord.GroupCode = nameitem.GroupCode;
                                                newstockrecord.ExchContractID = nameitem.ExchContractID;
                                                newstockrecord.GroupOffset = nameitem.GroupOffset;
                                                newstockrecord.GroupFlag = nameitem.GroupFlag;
                                                //重新赋值标的合约代码
                                                item.StockCode = nameitem.ContractID;
                                                
                                                // StockCode is replaced with the name table's
                                                // ContractID and the option is stored again, so it
                                                // refers to the same code as the underlying record
                                                // added below; isBiaoDiAdded above was checked with
                                                // the code as received.
                                                qiQuanDataQHQQ.updateOptionData(item);
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    if(nameitem != null) {
                                        if(nameitem.MarketID == item.StockMarket) {
                                            // Matching may succeed on ExchContractID, so the
                                            // option is rewritten to the table's ContractID and
                                            // stored again in this branch as well.
                                            if(item.StockCode.equalsIgnoreCase(nameitem.ContractID)
                                                    || item.StockCode.equalsIgnoreCase(nameitem.ExchContractID)) {
                                                newstockrecord.PriceDecimal= nameitem.PriceDecimal;
                                                newstockrecord.PriceRate = nameitem.PriceRate;
                                                newstockrecord.VolUnit = nameitem.VolUnit;
                                                newstockrecord.Multiplier = nameitem.Multiplier;
                                                newstockrecord.ContractName = nameitem.ContractName;
                                                newstockrecord.ContractID = nameitem.ContractID;
                                                newstockrecord.MarketID = nameitem.MarketID;
                                                newstockrecord.GroupCode = nameitem.GroupCode;
                                                newstockrecord.ExchContractID = nameitem.ExchContractID;
                                                newstockrecord.GroupOffset = nameitem.GroupOffset;
                                                newstockrecord.GroupFlag = nameitem.GroupFlag;
                                                //重新赋值标的合约代码
                                                item.StockCode = nameitem.ContractID;
                                                
                                                qiQuanDataQHQQ.updateOptionData(item);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        
                        PbMarketGroupInfo groupInfo = this.marketInfo.searchMarketGroupInfo(newstockrecord.MarketID, null, newstockrecord.GroupOffset);
                        
                        PbMarketBasicInfo marketInfo  = this.marketInfo.getItemByMarket(newstockrecord.MarketID);
                        if (marketInfo != null) {
                            newstockrecord.MarketCode = marketInfo.Code;
                        }
                        
                        if (groupInfo!= null) {
                            newstockrecord.TradeFields = groupInfo.TradeFields;
                            PbSTD.memcpy(newstockrecord.Start, groupInfo.Start, 4);
                            PbSTD.memcpy(newstockrecord.End, groupInfo.End, 4);
                            newstockrecord.GroupFlag = groupInfo.Flag;
                        } else {
                            PbLog.e(logTag, "ERROR: MarketInfo.search failed,marketId=" + newstockrecord.MarketID + ",code=" + newstockrecord.ContractID);
                        }
                        qiQuanDataQHQQ.addBiaoDi(newstockrecord);
                    }
                }
            }
        }
        parseSuccess = true;
        PbLog.e(logTag, "End parseOptionInfoData,nRecordCount=" + nRecordCount);
        return parseSuccess;
    }
    
    // 行情推送
    public PbStockRecord parseHQPushDataWithJSON(JSONObject jsonData) {
        if (jsonData == null) {
            return null;
        }

        PbStockRecord newStockRecord = new PbStockRecord();
        
        newStockRecord.HQRecord = new PbHQRecord();
        
        newStockRecord.HQRecord.nLastClose = HQ_INVALID_PRICE;
        newStockRecord.HQRecord.nLastClear = HQ_INVALID_PRICE;
        newStockRecord.HQRecord.nOpenPrice = HQ_INVALID_PRICE;
        newStockRecord.HQRecord.nHighPrice = HQ_INVALID_PRICE;
        newStockRecord.HQRecord.nLowPrice = HQ_INVALID_PRICE;
        newStockRecord.HQRecord.nLastPrice = HQ_INVALID_PRICE;
        newStockRecord.HQRecord.nUpperLimit = HQ_INVALID_PRICE;
        newStockRecord.HQRecord.nLowerLimit = HQ_INVALID_PRICE;
        newStockRecord.HQRecord.nAveragePrice = HQ_INVALID_PRICE;
        newStockRecord.HQRecord.nClearPrice = HQ_INVALID_PRICE;
        newStockRecord.HQRecord.nClosePrice = HQ_INVALID_PRICE;
        newStockRecord.HQRecord.volume = HQ_INVALID_PRICE;
        newStockRecord.HQRecord.amount = HQ_INVALID_PRICE;
        newStockRecord.HQRecord.dOpenInterest = HQ_INVALID_PRICE;
        // Identity, trade date and update time are assigned unconditionally, so ContractID is null
        // when key "10" is absent.
        newStockRecord.HQRecord.ContractID = jsonData.getAsString("10");
        newStockRecord.HQRecord.MarketID = (short) PbSTD.StringToInt(jsonData.getAsString("11"));
        newStockRecord.HQRecord.nTradeDate = PbSTD.StringToInt(jsonData.getAsString("20"));
        newStockRecord.HQRecord.nUpdateDate = PbSTD.StringToInt(jsonData.getAsString("21"));
        newStockRecord.HQRecord.nUpdateTime = PbSTD.StringToInt(jsonData.getAsString("22"));
        
        // getAsString returns null for a missing key, so each optional field is parsed only when
        // present and otherwise keeps the sentinel set above.
        if (null != jsonData.getAsString("23")) {
            newStockRecord.HQRecord.nLastClose = PbSTD.StringToInt(jsonData.getAsString("23"));
        }
        if (null != jsonData.getAsString("24")) {
            newStockRecord.HQRecord.nLastClear = PbSTD.StringToInt(jsonData.getAsString("24"));
        }
        // A previous settle price of 0 or the sentinel is replaced with the previous close. With
        // key "24" missing and "23" = 1050, both end as 1050; if "23" is missing too, both stay
        // -9999.
        if ((newStockRecord.HQRecord.nLastClear == 0) || (newStockRecord.HQRecord.nLastClear == HQ_INVALID_PRICE)) {
            newStockRecord.HQRecord.nLastClear = newStockRecord.HQRecord.nLastClose;
        }
        
        newStockRecord.HQRecord.dLastOpenInterest = PbSTD.StringToDouble(jsonData.getAsString("25"));
        if (null != jsonData.getAsString("26")) {
            newStockRecord.HQRecord.nOpenPrice = PbSTD.StringToInt(jsonData.getAsString("26"));
        }
        if (null != jsonData.getAsString("27")) {
            newStockRecord.HQRecord.nHighPrice = PbSTD.StringToInt(jsonData.getAsString("27"));
        }
        if (null != jsonData.getAsString("28")) {
            newStockRecord.HQRecord.nLowPrice = PbSTD.StringToInt(jsonData.getAsString("28"));
        }
        if (null != jsonData.getAsString("29")) {
            newStockRecord.HQRecord.nLastPrice = PbSTD.StringToInt(jsonData.getAsString("29"));
        }
        if (null != jsonData.getAsString("30")) {
            newStockRecord.HQRecord.nUpperLimit = PbSTD.StringToInt(jsonData.getAsString("30"));
        }
        if (null != jsonData.getAsString("30")) {
            newStockRecord.HQRecord.nLowerLimit = PbSTD.StringToInt(jsonData.getAsString("31"));
        }
        if (null != jsonData.getAsString("32")) {
            newStockRecord.HQRecord.nAveragePrice = PbSTD.StringToInt(jsonData.getAsString("32"));
        }
        if (null != jsonData.getAsString("33")) {
            newStockRecord.HQRecord.nClearPrice = PbSTD.StringToInt(jsonData.getAsString("33"));
        }
        if (null != jsonData.getAsString("34")) {
            newStockRecord.HQRecord.nClosePrice = PbSTD.StringToInt(jsonData.getAsString("34"));
        }
        if (null != jsonData.getAsString("35")) {
            newStockRecord.HQRecord.volume = PbSTD.StringToDouble(jsonData.getAsString("35"));
        } else {
            newStockRecord.HQRecord.volume = 0;
        }
        if (null != jsonData.getAsString("36")) {
            newStockRecord.HQRecord.amount = PbSTD.StringToDouble(jsonData.getAsString("36"));
        }
        if (null != jsonData.getAsString("39")) {
            newStockRecord.HQRecord.dOpenInterest = PbSTD.StringToDouble(jsonData.getAsString("39"));
        }
        // A TID of 16 fills IndexRecord and leaves ticks, book levels, trading status and the
        // other fields of the else branch unset.
        if(PbSTD.StringToInt(jsonData.getAsString("TID")) == 16){
            newStockRecord.IndexRecord = new PbIndexRecord();
            newStockRecord.IndexRecord.CalcNum = (short)PbSTD.StringToInt(jsonData.getAsString("6003"));
            newStockRecord.IndexRecord.RaiseNum = (short)PbSTD.StringToInt(jsonData.getAsString("6001"));
            newStockRecord.IndexRecord.DownNum= (short)PbSTD.StringToInt(jsonData.getAsString("6002"));
            if (null != jsonData.get("6004")) {
                newStockRecord.IndexRecord.LeadStock = jsonData.getAsString("6004");
            }
            newStockRecord.IndexRecord.AvgRaiseRate = PbSTD.StringToValue(jsonData.getAsString("6005"));
            newStockRecord.IndexRecord.AvgUpIntens = PbSTD.StringToValue(jsonData.getAsString("6011"));
            newStockRecord.IndexRecord.AvgFallIntens = PbSTD.StringToValue(jsonData.getAsString("6012"));
            newStockRecord.IndexRecord.QuickRaiseNum = (short)PbSTD.StringToInt(jsonData.getAsString("6013"));
            newStockRecord.IndexRecord.QuickDownNum = (short)PbSTD.StringToInt(jsonData.getAsString("6014"));
            newStockRecord.IndexRecord.QuickRaiseDifP = PbSTD.StringToInt(jsonData.getAsString("6015"));
            newStockRecord.IndexRecord.QuickDownDifP = PbSTD.StringToInt(jsonData.getAsString("6016"));
            newStockRecord.IndexRecord.QuickRaiseTO = PbSTD.StringToDouble(jsonData.getAsString("6017"));
            newStockRecord.IndexRecord.QuickDownTO= PbSTD.StringToDouble(jsonData.getAsString("6018"));
            newStockRecord.IndexRecord.EnergyDiff = PbSTD.StringToDouble(jsonData.getAsString("6019"));
            newStockRecord.IndexRecord.LeadStockPrice = PbSTD.StringToInt(jsonData.getAsString("6006"));
            newStockRecord.IndexRecord.LeadStockUpRate = PbSTD.StringToValue(jsonData.getAsString("6007"));
        }else{
            newStockRecord.HQRecord.nTradeTicks = PbSTD.StringToInt(jsonData.getAsString("44"));
            newStockRecord.HQRecord.nTradeDirect = PbSTD.StringToInt(jsonData.getAsString("45"));
            // nCurrentVolume is set to the sentinel first because this branch is the only place it
            // is assigned.
            newStockRecord.HQRecord.nCurrentVolume = HQ_INVALID_PRICE;
            if (null!= jsonData.getAsString("47")) {
                newStockRecord.HQRecord.nCurrentVolume = PbSTD.StringToInt(jsonData.getAsString("47"));
            }
            newStockRecord.HQRecord.dLiquidity = PbSTD.StringToValue(jsonData.getAsString("48"));
            
            if (null != jsonData.getAsString("64")) {
                newStockRecord.HQRecord.Min5UpRate = PbSTD.StringToValue(jsonData.getAsString("64"));
            }
           
            newStockRecord.HQRecord.Avg5Volume = HQ_INVALID_PRICE;
            if (null != jsonData.getAsString("1003")) {
                newStockRecord.HQRecord.Avg5Volume = PbSTD.StringToDouble(jsonData.getAsString("1003"));
            }

            newStockRecord.HQRecord.dWPL = HQ_INVALID_PRICE;
            if (null != jsonData.getAsString("37")) {
                newStockRecord.HQRecord.dWPL = PbSTD.StringToValue(jsonData.getAsString("37"));
            }
            
            newStockRecord.HQRecord.TradingStatus = (byte)PbSTD.StringToInt(jsonData.getAsString("7"));
            
            int nSize = 0;
            
            JSONArray jsonArray = (JSONArray) jsonData.get("BidSize");
            // All 5 bid levels are reset to the sentinel before the received ones are copied in,
            // so levels beyond the received count read -9999.
            for (int i = 0; i < 5; i++)
            {
                newStockRecord.HQRecord.buyPrice[i] = HQ_INVALID_PRICE;
                newStockRecord.HQRecord.buyVolume[i] = HQ_INVALID_PRICE;
            }

            if (jsonArray != null) { // 多档买盘数据
                // Only as many levels are read as the price and volume arrays can hold; with 5
                // slots, 8 received levels keep the first 5.
                nSize = Math.min(jsonArray.size(),
                        Math.min(newStockRecord.HQRecord.buyPrice.length, newStockRecord.HQRecord.buyVolume.length));
                for (int i = 0; i < nSize; i++) {
                    JSONObject objInfo = (JSONObject) jsonArray.get(i);
                    newStockRecord.HQRecord.buyPrice[i] = PbSTD.StringToInt(objInfo.getAsString("40"));
                    newStockRecord.HQRecord.buyVolume[i] = PbSTD.StringToInt(objInfo.getAsString("41"));
                }
            }
            
            for (int i = 0; i < 5; i++)
            {
                newStockRecord.HQRecord.sellPrice[i] = HQ_INVALID_PRICE;
                newStockRecord.HQRecord.sellVolume[i] = HQ_INVALID_PRICE;
            }
            
            JSONArray jsonArray_ask = (JSONArray) jsonData.get("AskSize");
            if (jsonArray_ask != null) { // 多档卖盘数据
                nSize = Math.min(jsonArray_ask.size(),
                        Math.min(newStockRecord.HQRecord.sellPrice.length, newStockRecord.HQRecord.sellVolume.length));
                for (int i = 0; i < nSize; i++) {
                    JSONObject objInfo = (JSONObject) jsonArray_ask.get(i);
                    newStockRecord.HQRecord.sellPrice[i] = PbSTD.StringToInt(objInfo.getAsString("42"));
                    newStockRecord.HQRecord.sellVolume[i] = PbSTD.StringToInt(objInfo.getAsString("43"));
                }
            }

        }
        return newStockRecord;
    }

    /**
     * Parses one push object the same way as parseHQPushDataWithJSON, then merges it into the
     * container for its market and returns true for any non-null data. Unlike that method, a
     * missing volume (key "35") stays at the sentinel.
     */
    public boolean parseHQPushData(JSONObject data) {
        PbLog.i(logTag, "Start parseHQPushData");
        boolean parseSuccess = false;
        if (data == null) {
            PbLog.e(logTag, "Start parseHQPushData no data recieved");
            return parseSuccess;
        }
        
        PbHQRecord item = new PbHQRecord();
        PbIndexRecord indexitem = null;
        
        item.nLastClose = HQ_INVALID_PRICE;
        item.nLastClear = HQ_INVALID_PRICE;
        item.nOpenPrice = HQ_INVALID_PRICE;
        item.nHighPrice = HQ_INVALID_PRICE;
        item.nLowPrice = HQ_INVALID_PRICE;
        item.nLastPrice = HQ_INVALID_PRICE;
        item.nUpperLimit = HQ_INVALID_PRICE;
        item.nLowerLimit = HQ_INVALID_PRICE;
        item.nAveragePrice = HQ_INVALID_PRICE;
        item.nClearPrice = HQ_INVALID_PRICE;
        item.nClosePrice = HQ_INVALID_PRICE;
        item.volume = HQ_INVALID_PRICE;
        item.amount = HQ_INVALID_PRICE;
        item.dOpenInterest = HQ_INVALID_PRICE;
        item.ContractID = data.getAsString("10");
        item.MarketID = (short) PbSTD.StringToInt(data.getAsString("11"));
        item.nTradeDate = PbSTD.StringToInt(data.getAsString("20"));
        item.nUpdateDate = PbSTD.StringToInt(data.getAsString("21"));
        item.nUpdateTime = PbSTD.StringToInt(data.getAsString("22"));
        
        if (null != data.getAsString("23")) {
            item.nLastClose = PbSTD.StringToInt(data.getAsString("23"));
        }
        if (null != data.getAsString("24")) {
            item.nLastClear = PbSTD.StringToInt(data.getAsString("24"));
        }
        if ((item.nLastClear == 0) || (item.nLastClear == HQ_INVALID_PRICE)) {
            item.nLastClear = item.nLastClose;
        }
        
        item.dLastOpenInterest = PbSTD.StringToDouble(data.getAsString("25"));
        if (null != data.getAsString("26")) {
            item.nOpenPrice = PbSTD.StringToInt(data.getAsString("26"));
        }
        if (null != data.getAsString("27")) {
            item.nHighPrice = PbSTD.StringToInt(data.getAsString("27"));
        }
        if (null != data.getAsString("28")) {
            item.nLowPrice = PbSTD.StringToInt(data.getAsString("28"));
        }
        if (null != data.getAsString("29")) {
            item.nLastPrice = PbSTD.StringToInt(data.getAsString("29"));
        }
        if (null != data.getAsString("30")) {
            item.nUpperLimit = PbSTD.StringToInt(data.getAsString("30"));
        }
        if (null != data.getAsString("30")) {
            item.nLowerLimit = PbSTD.StringToInt(data.getAsString("31"));
        }
        if (null != data.getAsString("32")) {
            item.nAveragePrice = PbSTD.StringToInt(data.getAsString("32"));
        }
        if (null != data.getAsString("33")) {
            item.nClearPrice = PbSTD.StringToInt(data.getAsString("33"));
        }
        if (null != data.getAsString("34")) {
            item.nClosePrice = PbSTD.StringToInt(data.getAsString("34"));
        }
        if (null != data.getAsString("35")) {
            item.volume = PbSTD.StringToDouble(data.getAsString("35"));
        }
        if (null != data.getAsString("36")) {
            item.amount = PbSTD.StringToDouble(data.getAsString("36"));
        }
        if (null != data.getAsString("39")) {
            item.dOpenInterest = PbSTD.StringToDouble(data.getAsString("39"));
        }

        if(PbSTD.StringToInt(data.getAsString("TID")) == 16){
            indexitem = new PbIndexRecord();
            indexitem.CalcNum = (short)PbSTD.StringToInt(data.getAsString("6003"));
            indexitem.RaiseNum = (short)PbSTD.StringToInt(data.getAsString("6001"));
            indexitem.DownNum= (short)PbSTD.StringToInt(data.getAsString("6002"));
            if (null != data.get("6004")) {
                indexitem.LeadStock = data.getAsString("6004");
            }
            indexitem.AvgRaiseRate = PbSTD.StringToValue(data.getAsString("6005"));
            indexitem.AvgUpIntens = PbSTD.StringToValue(data.getAsString("6011"));
            indexitem.AvgFallIntens = PbSTD.StringToValue(data.getAsString("6012"));
            indexitem.QuickRaiseNum = (short)PbSTD.StringToInt(data.getAsString("6013"));
            indexitem.QuickDownNum = (short)PbSTD.StringToInt(data.getAsString("6014"));
            indexitem.QuickRaiseDifP = PbSTD.StringToInt(data.getAsString("6015"));
            indexitem.QuickDownDifP = PbSTD.StringToInt(data.getAsString("6016"));
            indexitem.QuickRaiseTO = PbSTD.StringToDouble(data.getAsString("6017"));
            indexitem.QuickDownTO= PbSTD.StringToDouble(data.getAsString("6018"));
            indexitem.EnergyDiff = PbSTD.StringToDouble(data.getAsString("6019"));
            indexitem.LeadStockPrice = PbSTD.StringToInt(data.getAsString("6006"));
            indexitem.LeadStockUpRate = PbSTD.StringToValue(data.getAsString("6007"));
        }else{
            item.nTradeTicks = PbSTD.StringToInt(data.getAsString("44"));
            item.nTradeDirect = PbSTD.StringToInt(data.getAsString("45"));
            item.nCurrentVolume = HQ_INVALID_PRICE;
            if (null != data.getAsString("47")) {
                item.nCurrentVolume = PbSTD.StringToInt(data.getAsString("47"));
            }
            item.dLiquidity = PbSTD.StringToValue(data.getAsString("48"));
            
            if (null != data.getAsString("64")) {
                item.Min5UpRate = PbSTD.StringToValue(data.getAsString("64"));
            }
            
            item.Avg5Volume = HQ_INVALID_PRICE;
            if (null != data.getAsString("1003")) {
                item.Avg5Volume = PbSTD.StringToDouble(data.getAsString("1003"));
            }
            
            item.dWPL = HQ_INVALID_PRICE;
            if (null != data.getAsString("37")) {
                item.dWPL = PbSTD.StringToValue(data.getAsString("37"));
            }
            
            item.TradingStatus = (byte)PbSTD.StringToInt(data.getAsString("7"));
            
            int nSize = 0;
            
            JSONArray jsonArray = (JSONArray) data.get("BidSize");
            for (int i = 0; i < 5; i++)
            {
                item.buyPrice[i] = HQ_INVALID_PRICE;
                item.buyVolume[i] = HQ_INVALID_PRICE;
            }
            
            if (jsonArray != null) { // 多档买盘数据
                nSize = Math.min(jsonArray.size(), Math.min(item.buyPrice.length, item.buyVolume.length));
                for (int i = 0; i < nSize; i++) {
                    JSONObject objInfo = (JSONObject) jsonArray.get(i);
                    item.buyPrice[i] = PbSTD.StringToInt(objInfo.getAsString("40"));
                    item.buyVolume[i] = PbSTD.StringToInt(objInfo.getAsString("41"));
                }
            }
            
            for (int i = 0; i < 5; i++)
            {
                item.sellPrice[i] = HQ_INVALID_PRICE;
                item.sellVolume[i] = HQ_INVALID_PRICE;
            }
            
            JSONArray jsonArray_ask = (JSONArray) data.get("AskSize");
            if (jsonArray_ask != null) { // 多档卖盘数据
                nSize = Math.min(jsonArray_ask.size(), Math.min(item.sellPrice.length, item.sellVolume.length));
                for (int i = 0; i < nSize; i++) {
                    JSONObject objInfo = (JSONObject) jsonArray_ask.get(i);
                    item.sellPrice[i] = PbSTD.StringToInt(objInfo.getAsString("42"));
                    item.sellVolume[i] = PbSTD.StringToInt(objInfo.getAsString("43"));
                }
            }
        }

        // Routing mirrors updateMarketStatus: isOptionTypeB goes to the QQ container and
        // isQHQQHQMarket to QHQQ. Other markets are offered as underlying quotes to both option
        // containers and then to the other-data container.
        if(PbDataTools.isOptionTypeB(item.MarketID)) {
            // 权证期权
            if(!qiQuanDataQQ.updateHQData(item, indexitem, true)) {
                PbLog.e(logTag, "qiquan update hq data fail");
            }
        } else if(PbDataTools.isQHQQHQMarket(item.MarketID)) {
            // 期货期权
            if(!qiQuanDataQHQQ.updateHQData(item, indexitem, true)) {
                PbLog.e(logTag, "qiquan update hq data fail");
            }
        } else { // other
            // Both option containers receive the quote, with false as the third argument, so an
            // underlying shared with options is updated there too; their results do not affect the
            // steps that follow.
            if (qiQuanDataQQ.updateBiaoDiHQData(item, indexitem, false)) {
            }
            if(qiQuanDataQHQQ.updateBiaoDiHQData(item, indexitem, false)) {
            }
            // When the other-data container reports failure, a new record is built from the quote,
            // filled with contract details from the name table and group periods from marketInfo,
            // and added with addRecord.
            if (otherHQData.updateHQData(item, indexitem, false)) {
            } else {
                PbLog.e(logTag, "ERROR: PbHQDataOther::updateHQData failed");
                // create a new record
                PbStockRecord newstockrecord = new PbStockRecord();
                // HQRecord is created here if the new record's constructor left it null, because
                // copyData needs a target.
                if (newstockrecord.HQRecord == null) {
                    newstockrecord.HQRecord = new PbHQRecord();
                }
                newstockrecord.HQRecord.copyData(item);
                newstockrecord.HQRecord.bNewUpdated = true;
                if (indexitem != null) {
                    if (newstockrecord.IndexRecord == null) {
                        newstockrecord.IndexRecord = new PbIndexRecord();
                    }
                    newstockrecord.IndexRecord.copyData(indexitem);
                }
                // Contract details are copied from the first table item with the same market and a
                // case-insensitive ContractID match; without a table or a match only the quote and
                // the record's defaults remain.
                PbNameTable table = nameTables.get(newstockrecord.HQRecord.MarketID);
                if (table != null) {
                    for (int nCount = 0; nCount < (table.getNum(newstockrecord.HQRecord.MarketID)); nCount++) {
                        PbNameTableItem nameitem = table.getItemData(nCount);
                        if (nameitem != null) {
                            if (nameitem.MarketID == newstockrecord.HQRecord.MarketID) {
                                if (newstockrecord.HQRecord.ContractID
                                        .equalsIgnoreCase(nameitem.ContractID)) {
                                    newstockrecord.PriceDecimal = nameitem.PriceDecimal;
                                    newstockrecord.PriceRate = nameitem.PriceRate;
                                    newstockrecord.VolUnit = nameitem.VolUnit;
                                    newstockrecord.Multiplier = nameitem.Multiplier;
                                    newstockrecord.ContractName = nameitem.ContractName;
                                    newstockrecord.ContractID = nameitem.ContractID;
                                    newstockrecord.MarketID = nameitem.MarketID;
                                    newstockrecord.GroupCode = nameitem.GroupCode;
                                    newstockrecord.ExchContractID = nameitem.ExchContractID;
                                    newstockrecord.GroupOffset = nameitem.GroupOffset;
                                    newstockrecord.GroupFlag = nameitem.GroupFlag;
                                    break;
                                }
                            }
                        }
                    }
                }

                PbMarketGroupInfo groupInfo = this.marketInfo.searchMarketGroupInfo(newstockrecord.HQRecord.MarketID, null, newstockrecord.GroupOffset);
                
                PbMarketBasicInfo marketInfo = this.marketInfo.getItemByMarket(newstockrecord.HQRecord.MarketID);
                if (marketInfo != null) {
                    newstockrecord.MarketCode = marketInfo.Code;
                }
                
                if (groupInfo != null) {
                    newstockrecord.TradeFields = groupInfo.TradeFields;
                    PbSTD.memcpy(newstockrecord.Start, groupInfo.Start, 4);
                    PbSTD.memcpy(newstockrecord.End, groupInfo.End, 4);
                    newstockrecord.GroupFlag = groupInfo.Flag;
                } else {
                    PbLog.e(logTag, "ERROR: MarketInfo.search failed,marketId=" + newstockrecord.HQRecord.MarketID + ",code=" + newstockrecord.HQRecord.ContractID);
                }
                
                otherHQData.addRecord(newstockrecord, false);
            }
        }
        PbLog.i(logTag, "***********End parseHQPushData********");
        parseSuccess = true;
        return parseSuccess;
    }

    /**
     * Feeds each element of "Data", or data itself when that key is missing, through
     * parseHQPushData. Per-entry results are ignored, so true is returned for any non-null data;
     * reqCnt is not read.
     */
    public boolean parseHQQuotationData(JSONObject data, int reqCnt) {
        PbLog.i(logTag, "Start parseHQQuotationData");
        boolean parseSuccess = false;
        if (null == data) {
            PbLog.e(logTag, "Start parseHQQuotationData no data recieved");
            return parseSuccess;
        }
        
        // 解析数据
        JSONArray jsonDataArray = (JSONArray) data.get("Data");
        if (jsonDataArray != null) { // 多条行情数据
            int nSize = jsonDataArray.size();
            for (int i = 0; i < nSize; i++) {
                JSONObject objData = (JSONObject) jsonDataArray.get(i);
                parseHQPushData(objData);
            }
        } else { // 单条行情数据
            parseHQPushData(data);
        }
        
        PbLog.i(logTag, "***********End parseHQQuotationData********");
        parseSuccess = true;
        return parseSuccess;
    }
    
    /**
     * Turns the first "Data" element that has a TrendSize array into trend points, converting
     * cumulative volume and amount into per-point values, then fills missing prices and open
     * interest from neighbouring points or from record. Returns null for null data, a missing
     * "Data" array, or when no element has TrendSize.
     */
    public ArrayList<PbTrendRecord> parseHQTrendData(JSONObject data, PbStockRecord record) {
        PbLog.i(logTag, "Start parseHQTrendData");
        ArrayList<PbTrendRecord> trendItem = null;
        if (null == data) {
            PbLog.e(logTag, "Start parseHQTrendData no data recieved");
            return trendItem;
        }
        
        int nOpenInterest = 0;
        int nAveragePrice = 0;
        
        // 解析数据
        JSONArray jsonArray = (JSONArray) data.get("Data");
        if (jsonArray != null) {
            int nSize = jsonArray.size();
            for (int i = 0; i < nSize; i++) {
                JSONObject objData = (JSONObject) jsonArray.get(i);
                
                // Overwritten for each element scanned until one with TrendSize is found, so both
                // end up holding that element's keys "23" and "24"; they are used only to fill an
                // empty first point.
                nAveragePrice = PbSTD.StringToInt(objData.getAsString("23"));
                nOpenInterest = PbSTD.StringToInt(objData.getAsString("24"));
                
                JSONArray jsonItemArray = (JSONArray) objData.get("TrendSize");
                if (jsonItemArray != null) {
                    int nArraySize = jsonItemArray.size();
                    trendItem = new ArrayList<PbTrendRecord>(nArraySize);
                    int nTrendNum = 0;
                    double last_volume = 0.00f;
                    double last_amount = 0.00f;
                    for (int j = 0; j < nArraySize; j++) {
                        JSONObject objInfo = (JSONObject) jsonItemArray.get(j);
                        PbTrendRecord item = new PbTrendRecord();
                        item.date = PbSTD.StringToInt(objInfo.getAsString("21"));
                        item.time = PbSTD.StringToInt(objInfo.getAsString("22"));
                        item.now = PbSTD.StringToInt(objInfo.getAsString("29"));
                        item.ccl = PbSTD.StringToDouble(objInfo.getAsString("39"));
                        item.volume = PbSTD.StringToDouble(objInfo.getAsString("35"));
                        item.amount = PbSTD.StringToDouble(objInfo.getAsString("36"));
                        item.volSell = PbSTD.StringToDouble(objInfo.getAsString("37"));
                        item.open = PbSTD.StringToInt(objInfo.getAsString("26"));
                        item.high = PbSTD.StringToInt(objInfo.getAsString("27"));
                        item.low = PbSTD.StringToInt(objInfo.getAsString("28"));
                        item.average = PbSTD.StringToInt(objInfo.getAsString("32"));
                        item.AvgRaiseRate = PbSTD.StringToValue(objInfo.getAsString("6005"));
                        item.AvgUpIntens = PbSTD.StringToValue(objInfo.getAsString("6011"));
                        item.AvgFallIntens = PbSTD.StringToValue(objInfo.getAsString("6012"));

                        nTrendNum++;
                        // At most 1500 points are kept: the 1501st is counted, logged, and the
                        // loop stops before adding it.
                        if (nTrendNum > 1500) {
                            PbLog.e("nTrendNum > MAX_TREND_NUM");
                            break;
                        }
                        
                        // 累计量转为单笔量，先减去上一笔累计值
                        double next_volume = item.volume > 0 ? item.volume : last_volume;
                        if ((item.now == 0) && (item.volume == 0)) {
                            item.volume = 0;
                        } else {
                            item.volume = item.volume - last_volume;
                        }
                        
                        // Amount follows the same rule, e.g. cumulative 5000 then 8000 store 5000
                        // and 3000.
                        double next_amount = item.amount > 0 ? item.amount : last_amount;
                        if ((item.now == 0) && (item.amount == 0)) {
                            item.amount = 0;
                        } else {
                            item.amount -= last_amount;
                        }
                      // An average 30% or more away from the price is zeroed: with price 1000, an
                      // average of 1350 is cleared and 1200 is kept. When the price is 0 the
                      // threshold is 0, so the average is always cleared.
                      if (Math.abs(item.average - item.now) >= (0.3 * item.now)) {
                              item.average = 0;
                      }
                        
                        trendItem.add(item);
                        last_amount = next_amount;
                        last_volume = next_volume;
                    }
                    // Only the first element with a TrendSize array is used; any later elements
                    // are ignored.
                    break;
                }
            }
        } else {
            PbLog.e(logTag, "end parseHQTrendData no data recieved");
            return null;
        }
        
        PbLog.i(logTag, "end parseHQTrendData");
        if (trendItem == null) {
            return null;
        }
        
        int nSize = trendItem.size();
        // A first point with no positive open interest takes the record's previous open interest.
        if ((nSize > 0) && (trendItem.get(0).ccl <= 0) && (record != null) && (record.HQRecord != null)) {
            // record.HQRecord is read here only when it is already set.
            trendItem.get(0).ccl = record.HQRecord.getdLastOpenInterest();
        }
        
        for (int i = 0; i < nSize; i++) {
            PbTrendRecord itemTemp = trendItem.get(i);
            
            if (itemTemp.now == 0) {
                // A first point with no price is filled from the series values. The order depends
                // on PbDataTools.usesLastClearPrice: open-interest field first, then average, or the reverse.
                // PbDataTools.getLastClearOrClose is the last resort.
                if (i == 0) {
                    // Without a record the first point cannot be filled, so the list is returned
                    // at once and no later point gets price or open-interest filling.
                    if (record == null) {
                        return trendItem;
                    }
                    // A missing HQRecord is created on the caller's record, so this method can
                    // change the record it is given.
                    if (record.HQRecord == null) {
                        record.HQRecord = new PbHQRecord();
                    }
                    
                    if (PbDataTools.usesLastClearPrice(record.HQRecord.MarketID, record.GroupFlag) == true) {
                        itemTemp.now = nOpenInterest;
                        if (nOpenInterest == 0) {
                            itemTemp.now = nAveragePrice;
                        }
                    } else {
                        itemTemp.now = nAveragePrice;
                        if (nAveragePrice == 0) {
                            itemTemp.now = nOpenInterest;
                        }
                    }
                    
                    if (itemTemp.now == 0) {
                        // getLastClearOrClose is used only when both series values chosen above
                        // are 0.
                        itemTemp.now = PbDataTools.getLastClearOrClose(record);
                    }
                    itemTemp.high = itemTemp.now;
                    itemTemp.low = itemTemp.now;
                    itemTemp.open = itemTemp.now;
                } else {
                    // Later points with no price copy the previous point's price into now, high,
                    // low and open, giving a flat segment; as points are filled in order, a run of
                    // empty points all carry the last known price.
                    itemTemp.now = trendItem.get(i-1).now;
                    itemTemp.high = trendItem.get(i-1).now;
                    itemTemp.low = trendItem.get(i-1).now;
                    itemTemp.open = trendItem.get(i-1).now;
                }
            } else {
                // A point with a price but a 0 high, low or open gets its price in those fields.
                if (itemTemp.high == 0) {
                    itemTemp.high = itemTemp.now;
                }
                if (itemTemp.low == 0) {
                    itemTemp.low = itemTemp.now;
                }
                if (itemTemp.open == 0) {
                    itemTemp.open = itemTemp.now;
                }
            }
            
            // Non-positive open interest is carried from the previous point only when that one is
            // positive; a run of such points all carry it, since each copies the already filled
            // point before it.
            if ((itemTemp.ccl <= 0) && (i > 0) && (trendItem.get(i-1).ccl > 0)) {
                itemTemp.ccl = trendItem.get(i-1).ccl;
            }
        }
        
        return trendItem;
    }
    
    /**
     * Reads bars from the first "Data" element with a KLineSize array; volume and amount are kept
     * as sent, without the cumulative-to-per-point step used for trend and tick data. Returns null
     * for null data, a missing "Data" array or no KLineSize anywhere, and an empty list for an
     * empty KLineSize.
     */
    public ArrayList<PbKLineRecord> parseHQKLineData(JSONObject jsonData) {
        PbLog.i(logTag, "Start parseHQKLineData");
        ArrayList<PbKLineRecord> kLineItem = null;
        if (null == jsonData) {
            PbLog.e(logTag, "Start parseHQKLineData no data recieved");
            return kLineItem;
        }
        // 解析数据
        JSONArray jsonArray = (JSONArray) jsonData.get("Data");
        if (jsonArray != null) {
            int nSize = jsonArray.size();
            for (int i = 0; i < nSize; i++) {
                JSONObject objData = (JSONObject) jsonArray.get(i);
                JSONArray jsonItemArray = (JSONArray) objData.get("KLineSize");
                if (jsonItemArray != null) {
                    int nArraySize = jsonItemArray.size();
                    kLineItem = new ArrayList<PbKLineRecord>(nArraySize);
                    for (int j = 0; j < nArraySize; j++) {
                        JSONObject objInfo = (JSONObject) jsonItemArray.get(j);
                        PbKLineRecord item = new PbKLineRecord();
                        item.date = PbSTD.StringToInt(objInfo.getAsString("21"));
                        item.time = PbSTD.StringToInt(objInfo.getAsString("22"));
                        item.open = PbSTD.StringToInt(objInfo.getAsString("26"));
                        item.high = PbSTD.StringToInt(objInfo.getAsString("27"));
                        item.low = PbSTD.StringToInt(objInfo.getAsString("28"));
                        item.close = PbSTD.StringToInt(objInfo.getAsString("34"));
                        item.volume = PbSTD.StringToLong(objInfo.getAsString("35"));
                        item.amount = PbSTD.StringToLong(objInfo.getAsString("36"));
                        item.ccl = PbSTD.StringToDouble(objInfo.getAsString("39"));
                        item.clearPrice = PbSTD.StringToInt(objInfo.getAsString("33"));
                        item.volSell = PbSTD.StringToDouble(objInfo.getAsString("37"));
                        item.raiseNum = PbSTD.StringToInt(objInfo.getAsString("6001"));
                        item.fallNum = PbSTD.StringToInt(objInfo.getAsString("6002"));
                        
                        kLineItem.add(item);
                    }
                    break;
                }
            }
        } else {
            PbLog.e(logTag, "end parseHQKLineData no data recieved");
            return kLineItem;
        }
        
        PbLog.i(logTag, "end parseHQKLineData");
        return kLineItem;
    }
    
    // 解析成交明细数据
    public ArrayList<PbDealRecord> parseHQDetailData(JSONObject jsonData) {
        // Reads ticks from the first "Data" element with a TickSize array. totalVolume keeps the
        // value as received while volume becomes the difference from the last positive value, as
        // in the trend parser: 200 then 260 give volumes 200 and 60 with totalVolume 200 and 260.
        // Returns null when the input or either array is missing.
        PbLog.i(logTag, "Start parseHQDetailData");
        ArrayList<PbDealRecord> dealItem = null;
        if (null == jsonData) {
            PbLog.e(logTag, "Start parseHQDetailData no data recieved");
            return dealItem;
        }
        
        // 解析数据
        JSONArray jsonArray = (JSONArray) jsonData.get("Data");
        if (jsonArray != null) {
            int nSize = jsonArray.size();
            for (int i = 0; i < nSize; i++) {
                JSONObject objData = (JSONObject) jsonArray.get(i);

                JSONArray jsonItemArray = (JSONArray) objData.get("TickSize");
                if (jsonItemArray != null) {
                    int nArraySize = jsonItemArray.size();
                    dealItem = new ArrayList<PbDealRecord>(nArraySize);

                    double last_volume = 0;

                    for (int j = 0; j < nArraySize; j++) {
                        JSONObject objInfo = (JSONObject) jsonItemArray.get(j);

                        PbDealRecord item = new PbDealRecord();
                        item.date = PbSTD.StringToInt(objInfo.getAsString("21"));
                        item.time = PbSTD.StringToInt(objInfo.getAsString("22"));
                        item.now = PbSTD.StringToInt(objInfo.getAsString("29"));
                        item.ccl = PbSTD.StringToDouble(objInfo.getAsString("39"));
                        item.volume = PbSTD.StringToDouble(objInfo.getAsString("35"));
                        item.inoutflag = (byte) PbSTD.StringToInt(objInfo.getAsString("45"));
                        item.totalVolume = item.volume;

                        double next_volume = item.volume > 0 ? item.volume : last_volume;
                        
                        if((item.now == 0) && (item.volume == 0)) {
                            item.volume = 0;
                        } else {
                            item.volume -= last_volume;
                        }

                        dealItem.add(item);
                        last_volume = next_volume;
                    }
                    break;
                }
            }
        } else {
            PbLog.e(logTag, "end parseHQDetailData no data recieved");
            return dealItem;
        }
        
        PbLog.i(logTag, "end parseHQDetailData");
        return dealItem;
    }
    
    // 解析成交明细数据格式化
    public ArrayList<PbCJListData> getFilterDealList(PbStockRecord record, ArrayList<PbDealRecord> dealDataList, int nRequestCount) {
        // Builds display rows from parsed ticks: formatted price, a color from the tick price
        // against the base from getLastClearOrClose, size in VolUnit lots, open-interest change,
        // and a kaiping label. Only a null record returns null; record.HQRecord and dealDataList
        // are read without checks.
        ArrayList<PbCJListData> dealListData = null;
        if (record == null) {
            return dealListData;
        }
        
        ArrayList<PbCJListData> dataListData = new ArrayList<PbCJListData>();
        dealListData = new ArrayList<PbCJListData>();
        PbCJListData item;
        
        PbDealRecord dealItem;
        int nSize = dealDataList.size();
        int nlastNow;
        int nLastClose;
        int nColor;
        for (int j = 0; j < nSize; j++) {
            item = new PbCJListData();
            dealItem = dealDataList.get(j);
            item.date = dealItem.date;
            item.time = dealItem.time;
            item.now = PbViewTools.formatPrice(dealItem.now, dealItem.now, record.PriceDecimal, record.PriceRate);
            
            nlastNow = record.HQRecord.nLastPrice;
            nLastClose = PbDataTools.getLastClearOrClose(record);
            // The color follows the tick price's sign against the base from PbDataTools.getLastClearOrClose, not the
            // last price.
            nColor = PbViewTools.getColorByChange(dealItem.now - nLastClose);
            
            item.color = nColor;
            
            if (PbDataTools.isWarrantType(record.MarketID)) {
                // Markets where isWarrantType holds get a size of -1 and an empty kaiping label,
                // and no open-interest change is computed for them.
                item.xianshou = -1;
                item.kaiping = "";
            } else {
                // The first row uses totalVolume, the size as received; later rows use the
                // per-tick difference computed by parseHQDetailData.
                if (j == 0) {
                    item.xianshou = (int) (dealItem.totalVolume / record.VolUnit);
                } else {
                    item.xianshou = (int) (dealItem.volume / record.VolUnit);
                }
                
                // The change is taken against the previous tick, or for the first tick against the
                // record's dLastOpenInterest; 5010 after 5000 gives 10, truncated to int for
                // zengcang.
                double nDValue = dealItem.ccl;
                if (j > 0) {
                    nDValue -= dealDataList.get(j - 1).ccl;
                } else {
                    nDValue -= record.HQRecord.dLastOpenInterest;
                }
                item.zengcang = (int) (nDValue);
                
                // Markets where isSpecialMarketOrGroup200 holds keep the open-interest change but
                // get an empty label.
                if (PbDataTools.isSpecialMarketOrGroup200(record.MarketID, record.GroupFlag)) {
                    item.kaiping = "";
                } else {
                    // Labels are chosen in order: no change, change equal to size, change equal to
                    // minus size, then by sign, each split on inoutflag 1 or not. With size 10: 0
                    // gives 多换 or 空换, 10 gives 双开, -10 gives 双平, 4 gives 多开 or 空开, -4 gives 空平 or
                    // 多平.
                    if (nDValue == 0) {
                        if (dealDataList.get(j).inoutflag == 1) {
                            item.kaiping = "多换";
                        } else {
                            item.kaiping = "空换";
                        }
                    } else if(nDValue == item.xianshou) {
                        item.kaiping = "双开";
                    } else if (nDValue == -item.xianshou) {
                        item.kaiping = "双平";
                    } else if (nDValue > 0) {
                        if (dealDataList.get(j).inoutflag == 1) {
                            item.kaiping = "多开";
                        } else {
                            item.kaiping = "空开";
                        }
                    } else {
                        if (dealDataList.get(j).inoutflag == 1) {
                            item.kaiping = "空平";
                        } else {
                            item.kaiping = "多平";
                        }
                    }
                }
            }
            dataListData.add(item);
        }
        
        // Reversing before truncation keeps the input's last nRequestCount ticks, starting with
        // its final one. With 5 ticks and nRequestCount 3, rows for input positions 4, 3 and 2
        // remain; 5 or more returns the whole reversed list, and 0 or less an empty one.
        Collections.reverse(dataListData);
        dealListData.clear();
        nSize = dataListData.size();
        if (nRequestCount < nSize) {
            for (int j = 0; j < nSize; j++) {
                if(j < nRequestCount) {
                    dealListData.add(dataListData.get(j));
                }
            }
        } else {
            dealListData = dataListData;
        }
        return dealListData;
    }
    
    // 弹出个股分时交易明细界面成交数据格式化
    public ArrayList<PbCJListData> getGeguDealList(PbStockRecord record, ArrayList<PbDealRecord> dealDataList, int nRequestCount) {
        // Same rows as getFilterDealList minus the open-interest change: sizes are computed for
        // every market and kaiping is 买 for inoutflag 1, 卖 otherwise. The same reversal and
        // nRequestCount limit apply, and record.HQRecord and dealDataList are likewise read
        // without checks.
        ArrayList<PbCJListData> dealListData = null;
        if (record == null) {
            return dealListData;
        }
        
        ArrayList<PbCJListData> dataListData = new ArrayList<PbCJListData>();
        dealListData = new ArrayList<PbCJListData>();
        PbCJListData item;
        
        PbDealRecord dealItem;
        int nSize = dealDataList.size();
        int nlastNow;
        int nLastClose;
        int nColor;
        for (int j = 0; j < nSize; j++) {
            item = new PbCJListData();
            dealItem = dealDataList.get(j);
            item.date = dealItem.date;
            item.time = dealItem.time;
            item.now = PbViewTools.formatPrice(dealItem.now, dealItem.now, record.PriceDecimal, record.PriceRate);
            
            nlastNow = record.HQRecord.nLastPrice;
            nLastClose = PbDataTools.getLastClearOrClose(record);
            nColor = PbViewTools.getColorByChange(dealItem.now - nLastClose);
            
            item.color = nColor;
 
            if (j == 0) {
                item.xianshou = (int) (dealItem.totalVolume / record.VolUnit);
            } else {
                item.xianshou = (int) (dealItem.volume / record.VolUnit);
            }
            
            if (dealDataList.get(j).inoutflag == 1) {
                item.kaiping = "买";
            } else {
                item.kaiping = "卖";
            }
            dataListData.add(item);
        }
        
        Collections.reverse(dataListData);
        dealListData.clear();
        nSize = dataListData.size();
        if (nRequestCount < nSize) {
            for (int j = 0; j < nSize; j++) {
                if(j < nRequestCount) {
                    dealListData.add(dataListData.get(j));
                }
            }
        } else {
            dealListData = dataListData;
        }
        return dealListData;
    }
    
    // 解析自选股数据
    public ArrayList<PbCodeInfo> parseSelfStockData(JSONObject jsonData) {
        PbLog.i(logTag, "Start parseSelfStockData");
        // Reads market and code pairs from the lowercase "data" key, without any name-table
        // lookup. Returns null when the input or that key is missing, and an empty list for an
        // empty array.
        ArrayList<PbCodeInfo> selfStockList = null;
        if (null == jsonData) {
            PbLog.e(logTag, "Start parseSelfStockData no data recieved");
            return selfStockList;
        }
        
        // 解析数据
        JSONArray jsonArray = (JSONArray) jsonData.get("data");
        if (jsonArray != null) {
            int nSize = jsonArray.size();
            selfStockList = new ArrayList<PbCodeInfo>(nSize);
            for (int i = 0; i < nSize; i++) {
                JSONObject objData = (JSONObject) jsonArray.get(i);
                
                PbCodeInfo codetItem = new PbCodeInfo();
                codetItem.MarketID = (short) PbSTD.StringToInt(objData.getAsString("market"));
                codetItem.ContractID = objData.getAsString("code");
                selfStockList.add(codetItem);
            }
        }
        
        PbLog.i(logTag, "end parseSelfStockData");
        return selfStockList;
    }
    
 
    // 根据市场和合约代码获取PbNameTableItem
    public ArrayList<PbNameTableItem> getNameTableItems(JSONObject jsonData) {
        PbLog.i(logTag, "Start parseSelfStockData");
        // Returns one name-table item per market and code in "data", in input order: filled by
        // getItemData when the market has a table, otherwise carrying only MarketID and
        // ContractID. A code missing from the table still yields an entry.
        ArrayList<PbNameTableItem> selfStockList = null;
        if (null == jsonData) {
            PbLog.e(logTag, "Start parseSelfStockData no data recieved");
            return selfStockList;
        }
        
        // 解析数据
        JSONArray jsonArray = (JSONArray) jsonData.get("data");
        if (jsonArray != null) {
            int nSize = jsonArray.size();
            selfStockList = new ArrayList<PbNameTableItem>(nSize);
            for (int i = 0; i < nSize; i++) {
                JSONObject objData = (JSONObject) jsonArray.get(i);
                
                short marketID = (short) PbSTD.StringToInt(objData.getAsString("market"));
                String contractID = objData.getAsString("code");
                PbNameTable table = this.getNameTable(marketID);
                PbNameTableItem codetItem = new PbNameTableItem();
                codetItem.MarketID = marketID;
                codetItem.ContractID = contractID;
                if (table != null) {
                    table.getItemData(codetItem, marketID, contractID);
                }
                
                selfStockList.add(codetItem);
            }
        }
        
        PbLog.i(logTag, "end parseSelfStockData");
        return selfStockList;
    }
    
    public void saveHqMarketListPbStockRecord(int key, PbStockRecord value) {
    	stockRecordMap.put(key, value);
    }
    
    /**
     * Returns null for a key that was never saved.
     */
    public PbStockRecord getPbStockRecord(int market) {
    	return stockRecordMap.get(market);
    }
    
    /**
     * Delegates to marketInfo; the result for an unknown market or group code is whatever
     * PbMarketInfo returns.
     */
    public int getMarketGroupOffset(short market, String groupCode) {
    	return marketInfo.getMarketGroupOffset(market, groupCode);
    }
}
