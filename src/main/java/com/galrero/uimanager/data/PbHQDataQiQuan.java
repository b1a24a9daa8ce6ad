/*
 * Holds two separate sets, each kept as a list for order plus a map by PbHQDataOther.key for
 * lookup: the option contracts and their underlyings. Options arrive from the name table through
 * updateData or addRecord, gain terms through updateOptionData, and take quotes through
 * updateHQData, each of which needs the contract already present. Underlyings go in through
 * addBiaoDi and take quotes through updateBiaoDiHQData. The queries filter records by their
 * OptionRecord fields, sort with OPTION_ORDER and return new lists of copies or PbCodeInfo keys.
 * Every method that touches the collections holds the object's lock.
 */
package com.galrero.uimanager.data;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.tools.PbHQDefine;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Quote store for the option contracts of one kind (stock options or futures options) and their
 * underlyings (biaodi): contracts from the name tables, option terms from the option-info reply,
 * live quotes from pushes.
 */
public class PbHQDataQiQuan {
    /**
     * Insertion order until sort() reorders the list by OPTION_ORDER; getDataList returns
     * whichever order is current.
     */
    private final ArrayList<PbStockRecord> records = new ArrayList<PbStockRecord>();
    private final HashMap<String, PbStockRecord> recordMap = new HashMap<String, PbStockRecord>();
    private final ArrayList<PbStockRecord> biaoDiList = new ArrayList<PbStockRecord>();
    private final HashMap<String, PbStockRecord> biaoDiMap = new HashMap<String, PbStockRecord>();

    /**
     * Delegates so that both stores build identical, case-insensitive keys.
     */
    private static String key(int market, String code) {
        return PbHQDataOther.key(market, code);
    }

    /**
     * Shared by the option and underlying readers. It returns false when either side is null, and
     * it clears the flag only after copyData.
     */
    private static boolean copyOut(PbStockRecord stored, PbStockRecord record, boolean consumeUpdate) {
        if (stored == null || record == null) {
            return false;
        }
        record.copyData(stored);
        if (consumeUpdate && stored.HQRecord != null) {
            stored.HQRecord.bNewUpdated = false;
        }
        return true;
    }

    /** Copies the stored option into record; consumeUpdate clears its "updated since last read" flag. */
    public synchronized boolean getData(PbStockRecord record, short market, String code, boolean consumeUpdate) {
        return copyOut(recordMap.get(key(market, code)), record, consumeUpdate);
    }

    public boolean search(PbStockRecord record, short market, String code) {
        return getData(record, market, code, false);
    }

    /**
     * Reads the underlying set only; an option with the same key is not found here.
     */
    public synchronized boolean getBiaoDiData(PbStockRecord record, short market, String code, boolean consumeUpdate) {
        return copyOut(biaoDiMap.get(key(market, code)), record, consumeUpdate);
    }

    public boolean searchBiaoDi(PbStockRecord record, short market, String code) {
        return getBiaoDiData(record, market, code, false);
    }

    /** Adds a copy of the record; an existing record of the contract is replaced only when replace is set. */
    public synchronized void addRecord(PbStockRecord record, boolean replace) {
        if (record == null) {
            return;
        }
        String k = key(record.MarketID, record.ContractID);
        PbStockRecord stored = recordMap.get(k);
        // Without replace the first record stays. With replace, the contract moves to the end of
        // records.
        if (stored != null && !replace) {
            return;
        }
        // Unlike PbHQDataOther.addRecord, no empty quote is created here; mergeHQData creates one
        // on the first quote.
        PbStockRecord copy = new PbStockRecord();
        copy.copyData(record);
        if (stored != null) {
            records.remove(stored);
        }
        records.add(copy);
        recordMap.put(k, copy);
    }

    /**
     * Takes a contract from the name table: a new one is added, a known one gets the table's
     * static fields and keeps its quote and option terms.
     */
    public synchronized void updateData(PbStockRecord record, boolean replace) {
        if (record == null) {
            return;
        }
        PbStockRecord stored = recordMap.get(key(record.MarketID, record.ContractID));
        // A new contract is stored as a copy through addRecord with replace, so the record passed
        // in is never kept.
        if (stored == null) {
            addRecord(record, true);
        } else if (replace) {
            // The three references are saved before copyData and put back after it, so whatever
            // copyData writes into HQRecord, OptionRecord and IndexRecord is undone. The static
            // fields change; the quote, terms and index data stay.
            PbHQRecord hq = stored.HQRecord;
            PbOptionRecord option = stored.OptionRecord;
            PbIndexRecord index = stored.IndexRecord;
            stored.copyData(record);
            stored.HQRecord = hq;
            stored.OptionRecord = option;
            stored.IndexRecord = index;
        }
    }

    /** Attaches option terms to their contract; false when the contract is not stored. */
    public synchronized boolean updateOptionData(PbOptionRecord option) {
        if (option == null) {
            return false;
        }
        PbStockRecord stored = recordMap.get(key(option.MarketID, option.ContractID));
        if (stored == null) {
            return false;
        }
        // The terms are copied into an OptionRecord that belongs to the store and is created on
        // first use, so the caller's option object is not kept.
        if (stored.OptionRecord == null) {
            stored.OptionRecord = new PbOptionRecord();
        }
        stored.OptionRecord.copyData(option);
        return true;
    }

    public synchronized boolean isBiaoDiAdded(short market, String code) {
        return biaoDiMap.containsKey(key(market, code));
    }

    public synchronized void addBiaoDi(PbStockRecord record) {
        // Only the first record of an underlying is kept; later adds with the same key are
        // ignored.
        if (record == null || isBiaoDiAdded(record.MarketID, record.ContractID)) {
            return;
        }
        // Stores the given object itself, not a copy as addRecord does, so the store and the
        // caller share it.
        biaoDiList.add(record);
        biaoDiMap.put(key(record.MarketID, record.ContractID), record);
    }

    public synchronized boolean updateHQData(PbHQRecord item, PbIndexRecord indexItem, boolean isPush) {
        if (item == null) {
            return false;
        }
        PbStockRecord stored = recordMap.get(key(item.MarketID, item.ContractID));
        if (stored == null) {
            return false;
        }
        PbHQDataOther.mergeHQData(stored, item, indexItem);
        return true;
    }

    /**
     * Quotes for an underlying that was never added through addBiaoDi are dropped.
     */
    public synchronized boolean updateBiaoDiHQData(PbHQRecord item, PbIndexRecord indexItem, boolean isPush) {
        if (item == null) {
            return false;
        }
        PbStockRecord stored = biaoDiMap.get(key(item.MarketID, item.ContractID));
        if (stored == null) {
            return false;
        }
        PbHQDataOther.mergeHQData(stored, item, indexItem);
        return true;
    }

    /** A new trade day in the market: its options are dropped (the name table is loaded again). */
    public synchronized void clearwithMarket(int market) {
        // Only options are dropped; the underlyings in biaoDiList and their quotes stay.
        for (int i = records.size() - 1; i >= 0; i--) {
            PbStockRecord record = records.get(i);
            if (record.MarketID == market) {
                records.remove(i);
                recordMap.remove(key(record.MarketID, record.ContractID));
            }
        }
    }

    /**
     * A new list of the stored objects: the list can be changed freely, but the records in it are
     * the store's own.
     */
    public synchronized ArrayList<PbStockRecord> getDataList() {
        return new ArrayList<PbStockRecord>(records);
    }

    public synchronized ArrayList<PbStockRecord> getBiaoDiList() {
        return new ArrayList<PbStockRecord>(biaoDiList);
    }

    /** The underlyings as contract keys with their names. */
    public synchronized ArrayList<PbCodeInfo> getBiaoDiListWithDeal() {
        ArrayList<PbCodeInfo> list = new ArrayList<PbCodeInfo>();
        for (PbStockRecord record : biaoDiList) {
            list.add(record.getCodeInfo());
        }
        return list;
    }

    /** The underlyings for the covered-lock dialog: code "63", name "64", market, exchange code and group offset. */
    public synchronized ArrayList<JSONObject> getJsonObjectQQBiaodiDialogList() {
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        for (PbStockRecord record : biaoDiList) {
            JSONObject object = new JSONObject();
            object.put("63", record.ContractID);
            object.put("64", record.ContractName);
            object.put("market", String.valueOf(record.MarketID));
            object.put("exchcontractID", record.ExchContractID);
            object.put("groupOffset", String.valueOf(record.GroupOffset));
            list.add(object);
        }
        return list;
    }

    /** Whether the record is an option on the underlying; no code (null or "") means any underlying. */
    private static boolean isOptionOf(PbStockRecord record, String code, short market) {
        return record.OptionRecord != null && (code == null || code.isEmpty() || record.OptionRecord.StockMarket == market
                && code.equalsIgnoreCase(record.OptionRecord.StockCode));
    }

    /** Expiry months (yyyyMM) of the options on an underlying, ascending. */
    public synchronized ArrayList<String> getDateArray(String code, short market) {
        // Example: options expiring in 202409, 202406 and again 202409 give ["202406", "202409"];
        // with no code, the months of all options are collected.
        ArrayList<Integer> months = new ArrayList<Integer>();
        for (PbStockRecord record : records) {
            // contains on boxed Integers compares values, so each month appears once.
            if (isOptionOf(record, code, market) && !months.contains(record.OptionRecord.StrikeDateNoDay)) {
                months.add(record.OptionRecord.StrikeDateNoDay);
            }
        }
        Collections.sort(months);
        ArrayList<String> dates = new ArrayList<String>();
        for (Integer month : months) {
            dates.add(String.valueOf(month));
        }
        return dates;
    }

    /** Options on an underlying in one expiry month (0: all) of one side (OptionCP), by strike. */
    public synchronized ArrayList<PbCodeInfo> getOptionList(String code, short market, int strikeMonth, byte optionCP) {
        // Example: strikeMonth 202409 with optionCP 1 gives the options with OptionCP 1 expiring
        // that month, sorted by OPTION_ORDER; strikeMonth 0 drops the month test.
        ArrayList<PbStockRecord> matched = new ArrayList<PbStockRecord>();
        for (PbStockRecord record : records) {
            if (isOptionOf(record, code, market) && record.OptionRecord.OptionCP == optionCP
                    && (strikeMonth == 0 || record.OptionRecord.StrikeDateNoDay == strikeMonth)) {
                matched.add(record);
            }
        }
        Collections.sort(matched, OPTION_ORDER);
        ArrayList<PbCodeInfo> list = new ArrayList<PbCodeInfo>();
        for (PbStockRecord record : matched) {
            list.add(record.getCodeInfo());
        }
        return list;
    }

    /** Days to expiry that end the screener's terms: about a month (the near months), 1~3 months, 3~12 months. */
    private static final int[] TERM_DAYS = {0, 60, 92, 366};

    /**
     * Options passing a screening condition: the underlying (or all, PbOptionFilterCondition.SCREEN_ALL_STOCK_CODE;
     * the settings page saves no id, only the underlying's name without its month digits, or "全部标的") and the
     * view of FilterPeriod: 0-2 calls (看涨), 3-5 puts (看跌), expiring within a short, medium or long term;
     * LeverId 0 "<10", 1 "10~20", 2 ">20" (3 all) on the quote's leverage (field 301, 杠杆比率), an option
     * without a leverage yet (no quote of it or its underlying) in none of them.
     */
    public synchronized ArrayList<PbStockRecord> getOptionListWithHQ(PbOptionFilterCondition condition) {
        ArrayList<PbStockRecord> list = new ArrayList<PbStockRecord>();
        if (condition == null) {
            return list;
        }
        // An empty, non-null ContractID switches matching to the underlying's name, because the
        // settings page saves no id.
        boolean byName = condition.ContractID != null && condition.ContractID.isEmpty();
        // With any of these three, every underlying passes and only the side, term and leverage
        // filters apply.
        boolean allUnderlyings = condition.ContractID == null
                || PbOptionFilterCondition.SCREEN_ALL_STOCK_CODE.equalsIgnoreCase(condition.ContractID)
                || (byName && "全部标的".equals(condition.ContractName));
        int term = condition.FilterPeriod % 3;
        for (PbStockRecord record : records) {
            if (record.OptionRecord == null) {
                continue;
            }
            // May be null when the underlying was never added through addBiaoDi. In that case a
            // by-name filter drops the option, and the leverage text is computed without it.
            PbStockRecord underlying = biaoDiMap.get(key(record.OptionRecord.StockMarket, record.OptionRecord.StockCode));
            // The regex strips a trailing run of digits that follows a non-digit, so an underlying
            // named "ABC2406" matches a saved name "ABC". A name made only of digits is left as it
            // is.
            if (!allUnderlyings && (byName ? underlying == null || underlying.ContractName == null
                    || !underlying.ContractName.replaceFirst("(?<=\\D)\\d+$", "").equals(condition.ContractName)
                    : !isOptionOf(record, condition.ContractID, condition.MarketID))) {
                continue;
            }
            // Example: FilterPeriod 4 gives term 1 and requires puts (OptionCP 1), keeping options
            // with 60 < days <= 92. FilterPeriod 0 keeps calls with days <= 60, including any
            // negative count, since term 0 has no lower bound.
            int days = PbViewTools.getRemainingDays(record.OptionRecord.StrikeDate);
            if (record.OptionRecord.OptionCP != (condition.FilterPeriod < 3 ? 0 : 1)
                    || days > TERM_DAYS[term + 1] || (term > 0 && days <= TERM_DAYS[term])) {
                continue;
            }
            // LeverId values outside 0 to 2 skip this block, so the leverage check never drops
            // anything for them.
            if (condition.LeverId >= 0 && condition.LeverId < 3) {
                String leverText = PbViewTools.getStringByFieldID(record, 301, underlying);
                float lever = PbSTD.StringToValue(leverText);
                // The placeholder text is excluded before the value is tested. Example: with
                // LeverId 1, lever values of 10, 15.2 and 20 are kept and 20.5 is dropped; with
                // LeverId 0, exactly 10 is dropped.
                if (PbHQDefine.PLACEHOLDER_DASHES.equals(leverText) || (condition.LeverId == 0 ? lever >= 10
                        : condition.LeverId == 1 ? lever < 10 || lever > 20 : lever <= 20)) {
                    continue;
                }
            }
            // Copies are returned, so callers can change the results without touching the store.
            PbStockRecord copy = new PbStockRecord();
            copy.copyData(record);
            list.add(copy);
        }
        // The results come back in OPTION_ORDER regardless of the current order of records.
        Collections.sort(list, OPTION_ORDER);
        return list;
    }

    /**
     * Not synchronized itself; the filtering runs under the lock inside getOptionListWithHQ, and
     * the keys are built afterwards from the returned copies.
     */
    public ArrayList<PbCodeInfo> getOptionList(PbOptionFilterCondition condition) {
        ArrayList<PbCodeInfo> list = new ArrayList<PbCodeInfo>();
        for (PbStockRecord record : getOptionListWithHQ(condition)) {
            list.add(record.getCodeInfo());
        }
        return list;
    }

    /** The underlyings of the given options, each once. */
    public synchronized ArrayList<PbCodeInfo> getStockListByOptionList(ArrayList<PbCodeInfo> options) {
        ArrayList<PbCodeInfo> list = new ArrayList<PbCodeInfo>();
        if (options == null) {
            return list;
        }
        // Options that are not stored here, or that have no terms yet, are skipped.
        for (PbCodeInfo option : options) {
            PbStockRecord record = recordMap.get(key(option.MarketID, option.ContractID));
            if (record == null || record.OptionRecord == null) {
                continue;
            }
            // The key has only market and code; the name is "" and the group fields are 0.
            PbCodeInfo underlying = new PbCodeInfo(record.OptionRecord.StockMarket, record.OptionRecord.StockCode);
            // PbCodeInfo equality on market and code removes duplicates. Each check scans the
            // list, so the cost grows with the square of the result size.
            if (!list.contains(underlying)) {
                list.add(underlying);
            }
        }
        return list;
    }

    /** Orders the options by underlying, expiry, call before put, then strike. */
    public synchronized void sort() {
        // Reorders the stored list in place, so getDataList returns the new order afterwards.
        Collections.sort(records, OPTION_ORDER);
    }

    private static final Comparator<PbStockRecord> OPTION_ORDER = new Comparator<PbStockRecord>() {
        @Override
        public int compare(PbStockRecord a, PbStockRecord b) {
            PbOptionRecord oa = a.OptionRecord;
            PbOptionRecord ob = b.OptionRecord;
            if (oa == null || ob == null) {
                // Records without terms sort last: a null oa against a non-null ob gives 1 - 0 =
                // 1, and two nulls compare equal.
                return (oa == null ? 1 : 0) - (ob == null ? 1 : 0);
            }
            // String.valueOf turns a null StockCode into the text "null", which then sorts as that
            // word.
            int c = String.valueOf(oa.StockCode).compareTo(String.valueOf(ob.StockCode));
            if (c == 0) c = Integer.compare(oa.StrikeDate, ob.StrikeDate);
            if (c == 0) c = Integer.compare(oa.OptionCP, ob.OptionCP);
            if (c == 0) c = Float.compare(oa.StrikePrice, ob.StrikePrice);
            return c;
        }
    };
}
