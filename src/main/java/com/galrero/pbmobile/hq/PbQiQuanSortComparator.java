/*
 * Captures a column and an order once, so that a plain Comparator can be passed to a sort. All the
 * comparison logic stays in the fragment's static compareRecords, which gets both values on every
 * call.
 */
package com.galrero.pbmobile.hq;

import com.galrero.uimanager.data.PbStockRecord;

import java.util.Comparator;

/**
 * Comparator of stock records whose two int settings are fixed at creation; every comparison
 * passes them to compareRecords along with both records.
 */
final class PbQiQuanSortComparator implements Comparator {
    private final int sortColumn;
    private final int sortOrder;

    private PbQiQuanSortComparator(int sortColumn, int sortOrder) {
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
    }

    /**
     * The returned Comparator is raw, so the element type is not checked at compile time; a wrong
     * element type only shows up at the casts in compare.
     */
    public static Comparator create(int sortColumn, int sortOrder) {
        return new PbQiQuanSortComparator(sortColumn, sortOrder);
    }

    public int compare(Object lhs, Object rhs) {
        // Both arguments are cast to PbStockRecord, so sorting a list with any other element type
        // throws ClassCastException.
        return PbQiQuanFragment.compareRecords(this.sortColumn, this.sortOrder, (PbStockRecord) lhs, (PbStockRecord) rhs);
    }
}
