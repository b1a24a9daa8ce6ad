/*
 * Holds one bar's date, time, prices, volume, amount and counts as plain public fields. Copy
 * overwrites every field from another bar, so a stored bar can be reused in place. The nested
 * class keeps one moving average's per-bar values together with its parameter and colour.
 */
package com.galrero.uimanager.data;

/**
 * One K-line bar. Prices are integers scaled by the contract's PriceRate.
 */
public class PbKLineRecord {
    public int date;
    public int time;
    public int open;
    public int high;
    public int low;
    public int close;
    public int clearPrice;
    public long volume;
    public long amount;
    public double ccl;
    public double volSell;
    public int raiseNum;
    public int fallNum;

    /**
     * Assigns field by field, and source must be non-null. All fields are primitives, so the two
     * bars share no state afterwards.
     */
    public void Copy(PbKLineRecord source) {
        date = source.date;
        time = source.time;
        open = source.open;
        high = source.high;
        low = source.low;
        close = source.close;
        clearPrice = source.clearPrice;
        volume = source.volume;
        amount = source.amount;
        ccl = source.ccl;
        volSell = source.volSell;
        raiseNum = source.raiseNum;
        fallNum = source.fallNum;
    }

    /**
     * Moving-average values of one bar, one slot per configured average.
     */
    public static class PbKAverageInfo {
        // The detail pages keep at most 800 bars (PbZhiShuDetailFragment.MAX_KLINE_NUM).
        public int[] data = new int[800];
        public int para;
        public int color;
    }
}
