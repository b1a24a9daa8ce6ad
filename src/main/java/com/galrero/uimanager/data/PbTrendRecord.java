/*
 * Holds one trend point's prices, volume and averages as public fields. Copy overwrites every
 * field from another point, so a buffered point can be reused in place.
 */
package com.galrero.uimanager.data;

/**
 * One point of the intraday trend. Prices are integers scaled by the contract's PriceRate.
 */
public class PbTrendRecord {
    public int date;
    public int time;
    public int now;
    public int open;
    public int high;
    public int low;
    public int average;
    public double volume;
    public double amount;
    public double ccl;
    public double volSell;
    public float AvgRaiseRate;
    public float AvgUpIntens;
    public float AvgFallIntens;

    /**
     * The fields are all primitives, so after Copy the two points share no state. source must be
     * non-null.
     */
    public void Copy(PbTrendRecord source) {
        date = source.date;
        time = source.time;
        now = source.now;
        open = source.open;
        high = source.high;
        low = source.low;
        average = source.average;
        volume = source.volume;
        amount = source.amount;
        ccl = source.ccl;
        volSell = source.volSell;
        AvgRaiseRate = source.AvgRaiseRate;
        AvgUpIntens = source.AvgUpIntens;
        AvgFallIntens = source.AvgFallIntens;
    }
}
