/*
 * Orders PbStockRecord objects through the fragment's static compareRecords, using the sort column
 * and order fixed at creation. It is a raw Comparator, so sorting anything other than
 * PbStockRecord elements fails on the cast.
 */
package com.galrero.pbmobile.hq;

import com.galrero.uimanager.data.PbStockRecord;

import java.util.Comparator;

final class PbQiHuoQiQuanSortComparator implements Comparator {

    private final int sortColumn;
    private final int sortOrder;

    private PbQiHuoQiQuanSortComparator(int sortColumn, int sortOrder) {
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
    }

    public static Comparator create(int sortColumn, int sortOrder) {
        return new PbQiHuoQiQuanSortComparator(sortColumn, sortOrder);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return PbQiHuoQiQuanFragment.compareRecords(this.sortColumn, this.sortOrder, (PbStockRecord) lhs, (PbStockRecord) rhs);
    }
}
