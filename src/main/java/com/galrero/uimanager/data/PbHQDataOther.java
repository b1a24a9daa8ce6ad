/*
 * Keeps one stored PbStockRecord per market and code in two views that must stay in step. records
 * holds insertion order, and recordMap finds a record by key; every mutator changes both while
 * holding the object's lock. Callers never receive stored quote records: getData copies out into
 * the caller's record, and addRecord stores a copy. Quotes enter only through updateHQData, which
 * needs the contract added first. mergeHQData is shared with PbHQDataQiQuan. The base info map is
 * separate, and clearwithMarket leaves it alone.
 */
package com.galrero.uimanager.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Quote store for every contract that is not an option: live quotes merged from pushes and replies,
 * plus the F10 basics of stocks.
 */
public class PbHQDataOther {
    private final ArrayList<PbStockRecord> records = new ArrayList<PbStockRecord>();
    private final HashMap<String, PbStockRecord> recordMap = new HashMap<String, PbStockRecord>();
    private final HashMap<String, PbStockBaseInfoRecord> baseInfoMap = new HashMap<String, PbStockBaseInfoRecord>();

    /**
     * Builds the lookup key from the market and the upper-cased code, so code lookups ignore case,
     * and a null code maps to the same key as "". For example, key(1, "ab12") gives "1|AB12". It
     * is package-private so that PbHQDataQiQuan uses the same keys.
     */
    static String key(int market, String code) {
        return market + "|" + (code == null ? "" : code.toUpperCase());
    }

    /**
     * Copies the stored record of the contract into record. consumeUpdate clears the store's
     * "updated since last read" flag, so the next read with it reports only newer quotes.
     */
    public synchronized boolean getData(PbStockRecord record, short market, String code, boolean consumeUpdate) {
        // A missing contract and a null output record both return false, and record is left
        // untouched.
        PbStockRecord stored = recordMap.get(key(market, code));
        if (stored == null || record == null) {
            return false;
        }
        record.copyData(stored);
        // The flag is cleared on the stored record only after copyData has run, so clearing it
        // never happens before the copy is taken.
        if (consumeUpdate && stored.HQRecord != null) {
            stored.HQRecord.bNewUpdated = false;
        }
        return true;
    }

    /**
     * A plain lookup that leaves the update flag as it is.
     */
    public boolean search(PbStockRecord record, short market, String code) {
        return getData(record, market, code, false);
    }

    /**
     * Adds a copy of the record; an existing record of the contract is replaced only when replace is
     * set. A record built from the name table gets an empty quote, filled when the quote comes.
     */
    public synchronized void addRecord(PbStockRecord record, boolean replace) {
        if (record == null) {
            return;
        }
        String k = key(record.MarketID, record.ContractID);
        PbStockRecord stored = recordMap.get(k);
        // Without replace, the first record of a contract wins and later adds are ignored.
        if (stored != null && !replace) {
            return;
        }
        // This sets HQRecord on the caller's object as well, before the object is copied.
        if (record.HQRecord == null) {
            record.HQRecord = new PbHQRecord();
        }
        PbStockRecord copy = new PbStockRecord();
        copy.copyData(record);
        // The old entry is removed from the list and the copy is appended, so a replaced contract
        // moves to the end of records. The map entry is simply overwritten.
        if (stored != null) {
            records.remove(stored);
        }
        records.add(copy);
        recordMap.put(k, copy);
    }

    /** Merges a quote into the stored record of its contract; false when the contract is not stored. */
    public synchronized boolean updateHQData(PbHQRecord item, PbIndexRecord indexItem, boolean isPush) {
        if (item == null) {
            return false;
        }
        // Quotes for contracts that were never added are dropped, not created.
        PbStockRecord stored = recordMap.get(key(item.MarketID, item.ContractID));
        if (stored == null) {
            return false;
        }
        mergeHQData(stored, item, indexItem);
        return true;
    }

    /** A new trade day in the market: its quotes are dropped. */
    public synchronized void clearwithMarket(int market) {
        // Walks backwards so that removing by index does not shift the entries still to be
        // visited. The short MarketID widens to int for the comparison.
        for (int i = records.size() - 1; i >= 0; i--) {
            PbStockRecord record = records.get(i);
            if (record.MarketID == market) {
                records.remove(i);
                recordMap.remove(key(record.MarketID, record.ContractID));
            }
        }
    }

    public synchronized boolean isStockBaseInfoAdded(short market, String code) {
        return baseInfoMap.containsKey(key(market, code));
    }

    /**
     * Stores the caller's object itself and replaces any earlier entry with the same key; a null
     * info is ignored.
     */
    public synchronized void addStockBaseInfo(PbStockBaseInfoRecord info) {
        if (info != null) {
            baseInfoMap.put(key(info.MarketID, info.ContractID), info);
        }
    }

    /**
     * Copies only the listed F10 fields into out, and out keeps whatever else it had.
     */
    public synchronized boolean getStockBaseInfo(PbStockBaseInfoRecord out, short market, String code) {
        PbStockBaseInfoRecord info = baseInfoMap.get(key(market, code));
        if (info == null || out == null) {
            return false;
        }
        out.MarketID = info.MarketID;
        out.ContractID = info.ContractID;
        out.StopFlag = info.StopFlag;
        out.Avg5Volume = info.Avg5Volume;
        out.TotalCapital = info.TotalCapital;
        out.FlowCapital = info.FlowCapital;
        out.AvgNetAssets = info.AvgNetAssets;
        out.LastAvgProfit = info.LastAvgProfit;
        out.ForecastAvgProfit = info.ForecastAvgProfit;
        out.NetProfit = info.NetProfit;
        out.TotalAssets = info.TotalAssets;
        out.TotalDebt = info.TotalDebt;
        return true;
    }

    /**
     * Merges a parsed quote into a record. Fields the quote did not carry hold
     * PbHQDataManager.HQ_INVALID_PRICE and keep their stored value. The volume and amount growth
     * since the stored quote become the latest deal (currentCJ, currentCJAveragePrice).
     */
    static void mergeHQData(PbStockRecord record, PbHQRecord item, PbIndexRecord indexItem) {
        // HQ_INVALID_PRICE is read once from PbHQDataManager and is the single marker of a missing
        // value for prices, volumes and book levels alike.
        final int invalid = PbHQDataManager.HQ_INVALID_PRICE;
        if (record.HQRecord == null) {
            record.HQRecord = new PbHQRecord();
        }
        PbHQRecord hq = record.HQRecord;
        // These are taken before any field is overwritten, because they are the baseline for the
        // deal and change flags below.
        int oldPrice = hq.nLastPrice;
        double oldVolume = hq.volume;
        double oldAmount = hq.amount;

        hq.MarketID = item.MarketID;
        hq.ContractID = item.ContractID;
        // Dates and times use 0, not HQ_INVALID_PRICE, to mean "not carried".
        if (item.nTradeDate != 0) hq.nTradeDate = item.nTradeDate;
        if (item.nUpdateDate != 0) hq.nUpdateDate = item.nUpdateDate;
        if (item.nUpdateTime != 0) hq.nUpdateTime = item.nUpdateTime;
        if (item.nLastClose != invalid) hq.nLastClose = item.nLastClose;
        if (item.nLastClear != invalid) hq.nLastClear = item.nLastClear;
        if (item.nOpenPrice != invalid) hq.nOpenPrice = item.nOpenPrice;
        if (item.nHighPrice != invalid) hq.nHighPrice = item.nHighPrice;
        if (item.nLowPrice != invalid) hq.nLowPrice = item.nLowPrice;
        if (item.nLastPrice != invalid) hq.nLastPrice = item.nLastPrice;
        if (item.nUpperLimit != invalid) hq.nUpperLimit = item.nUpperLimit;
        if (item.nLowerLimit != invalid) hq.nLowerLimit = item.nLowerLimit;
        if (item.nAveragePrice != invalid) hq.nAveragePrice = item.nAveragePrice;
        if (item.nClearPrice != invalid) hq.nClearPrice = item.nClearPrice;
        if (item.nClosePrice != invalid) hq.nClosePrice = item.nClosePrice;
        if (item.volume != invalid) hq.volume = item.volume;
        if (item.amount != invalid) hq.amount = item.amount;
        if (item.dOpenInterest != invalid) hq.dOpenInterest = item.dOpenInterest;
        // dLastOpenInterest, like the dates, treats 0 as missing.
        if (item.dLastOpenInterest != 0) hq.dLastOpenInterest = item.dLastOpenInterest;
        if (item.nCurrentVolume != invalid) hq.nCurrentVolume = item.nCurrentVolume;
        if (item.Avg5Volume != invalid) hq.Avg5Volume = item.Avg5Volume;
        if (item.dWPL != invalid) hq.dWPL = item.dWPL;
        // These five are copied as they come, with no missing check, so a quote that lacks them
        // overwrites the stored values.
        hq.nTradeTicks = item.nTradeTicks;
        hq.nTradeDirect = item.nTradeDirect;
        hq.dLiquidity = item.dLiquidity;
        hq.Min5UpRate = item.Min5UpRate;
        hq.TradingStatus = item.TradingStatus;
        // The loop runs over the stored book depth, so the item's four arrays must be at least
        // that long.
        for (int i = 0; i < hq.buyPrice.length; i++) {
            if (item.buyPrice[i] != invalid) hq.buyPrice[i] = item.buyPrice[i];
            if (item.buyVolume[i] != invalid) hq.buyVolume[i] = item.buyVolume[i];
            if (item.sellPrice[i] != invalid) hq.sellPrice[i] = item.sellPrice[i];
            if (item.sellVolume[i] != invalid) hq.sellVolume[i] = item.sellVolume[i];
        }

        // Example: a stored volume of 1000 and amount of 50000, followed by a quote with volume
        // 1030 and amount 51560, gives currentCJ 30 and currentCJAveragePrice 1560 / 30 = 52.
        double dealVolume = hq.volume - oldVolume;
        // If oldVolume is 0, as on the first quote, the whole cumulative volume would look like
        // one deal, so currentCJ is set to 0. currentCJAveragePrice then keeps its previous value.
        if (dealVolume > 0 && oldVolume > 0) {
            hq.currentCJ = dealVolume;
            hq.currentCJAveragePrice = (hq.amount - oldAmount) / dealVolume;
        } else {
            hq.currentCJ = 0;
        }
        // Set only when the last price or the cumulative volume actually moved; a quote that
        // changes only the book leaves it false.
        hq.bPriceOrVolumeUpdated = hq.nLastPrice != oldPrice || hq.volume != oldVolume;
        // Set on every merge and reset by a getData call with consumeUpdate.
        hq.bNewUpdated = true;

        // Index data is optional; once created, IndexRecord is overwritten by each quote that
        // carries index data and is kept when a quote carries none.
        if (indexItem != null) {
            if (record.IndexRecord == null) {
                record.IndexRecord = new PbIndexRecord();
            }
            record.IndexRecord.copyData(indexItem);
        }
    }
}
