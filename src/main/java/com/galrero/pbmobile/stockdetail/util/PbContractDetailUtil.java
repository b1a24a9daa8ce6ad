/*
 * Static K-line helpers that turn a list of base-period bars into the longer period a chart view
 * needs. It groups consecutive bars and folds each later bar into the first bar of its group.
 */
package com.galrero.pbmobile.stockdetail.util;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbKDateTools;

import java.util.ArrayList;

/**
 * K-line helpers of the contract detail pages.
 */
public class PbContractDetailUtil {

    /**
     * Merges history bars of the base period into the period a chart view shows: view 7 is 3
     * minutes (from 1-minute bars), 9 is 15 and 10 is 30 minutes (from 5-minute bars), 12 is 120
     * and 13 is 240 minutes (from 60-minute bars). Bars are merged only within one trading
     * session. Other view types get a copy of the bars as they are. The given bars are not
     * changed.
     */
    public static ArrayList<PbKLineRecord> convertKLineByViewType(ArrayList<PbKLineRecord> kLines, int viewType,
                                                                  PbStockRecord stockRecord) {
        ArrayList<PbKLineRecord> result = new ArrayList<PbKLineRecord>();
        if (kLines == null || kLines.isEmpty()) {
            return result;
        }
        // Bars per merged bar. Example: view 10 merges 6 five-minute bars into 30 minutes, and
        // view 13 merges 4 sixty-minute bars into 240. The default of 1 means every bar starts its
        // own group, so the result is a one-to-one copy.
        int barsPerGroup;
        switch (viewType) {
            case 7:
            case 9:
                barsPerGroup = 3;
                break;
            case 10:
                barsPerGroup = 6;
                break;
            case 12:
                barsPerGroup = 2;
                break;
            case 13:
                barsPerGroup = 4;
                break;
            default:
                barsPerGroup = 1;
                break;
        }
        PbKLineRecord group = null;
        int merged = 0;
        for (PbKLineRecord bar : kLines) {
            // Null entries are skipped; they neither count towards a group nor close it.
            if (bar == null) {
                continue;
            }
            // A new group starts when there is no group yet, when the group already holds
            // barsPerGroup bars, or when PbKDateTools.isInTradingSession rejects the pair. With
            // 1-minute bars for view 7, the bars at 09:01 to 09:04 give one group ending at 09:03
            // and a new group at 09:04.
            if (group != null && merged < barsPerGroup && PbKDateTools.isInTradingSession(group, bar, stockRecord)) {
                // The group keeps the open of its first bar from Copy, takes the time, close and
                // position fields of the latest bar, widens high and low, and sums volume, amount
                // and volSell.
                group.date = bar.date;
                group.time = bar.time;
                group.close = bar.close;
                group.high = Math.max(group.high, bar.high);
                group.low = Math.min(group.low, bar.low);
                group.clearPrice = bar.clearPrice;
                group.ccl = bar.ccl;
                group.volume += bar.volume;
                group.amount += bar.amount;
                group.volSell += bar.volSell;
                group.raiseNum = bar.raiseNum;
                group.fallNum = bar.fallNum;
                merged++;
            } else {
                // The group is a copy, so merging never writes into the caller's bars.
                group = new PbKLineRecord();
                group.Copy(bar);
                result.add(group);
                merged = 1;
            }
        }
        return result;
    }
}
