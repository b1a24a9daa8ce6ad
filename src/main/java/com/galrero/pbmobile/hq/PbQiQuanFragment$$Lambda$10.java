package com.galrero.pbmobile.hq;

import com.galrero.uimanager.data.PbStockRecord;

import java.util.Comparator;

/**
 * Comparator of stock records whose two int settings are fixed at creation; every comparison
 * passes them to compareRecords along with both records.
 */
final /* synthetic */ class PbQiQuanFragment$$Lambda$10 implements Comparator {
    private final int arg$1;
    private final int arg$2;

    private PbQiQuanFragment$$Lambda$10(int i, int i2) {
        this.arg$1 = i;
        this.arg$2 = i2;
    }

    public static Comparator lambdaFactory$(int i, int i2) {
        return new PbQiQuanFragment$$Lambda$10(i, i2);
    }

    public int compare(Object obj, Object obj2) {
        // Both arguments are cast to PbStockRecord, so sorting a list with any other element type
        // throws ClassCastException.
        return PbQiQuanFragment.compareRecords(this.arg$1, this.arg$2, (PbStockRecord) obj, (PbStockRecord) obj2);
    }
}
