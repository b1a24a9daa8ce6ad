/*
 * A serializable holder of one contract's breadth and sector figures, filled through its public
 * fields; copyData overwrites all of them in place from another record.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * Index and sector statistics of a contract (PbStockRecord.IndexRecord).
 */
public class PbIndexRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    public short CalcNum;
    public short RaiseNum;
    public short DownNum;
    public String LeadStock;
    public int LeadStockPrice;
    public float LeadStockUpRate;
    public float AvgRaiseRate;
    public float AvgUpIntens;
    public float AvgFallIntens;
    public short QuickRaiseNum;
    public short QuickDownNum;
    public int QuickRaiseDifP;
    public int QuickDownDifP;
    public double QuickRaiseTO;
    public double QuickDownTO;
    public double EnergyDiff;

    public PbIndexRecord() {
        // Starts empty rather than null.
        LeadStock = "";
    }

    /**
     * Unlike PbHQRecord.copyData, this copies LeadStock even when it is null, so a null source
     * string replaces the empty default.
     */
    public void copyData(PbIndexRecord source) {
        CalcNum = source.CalcNum;
        RaiseNum = source.RaiseNum;
        DownNum = source.DownNum;
        LeadStock = source.LeadStock;
        LeadStockPrice = source.LeadStockPrice;
        LeadStockUpRate = source.LeadStockUpRate;
        AvgRaiseRate = source.AvgRaiseRate;
        AvgUpIntens = source.AvgUpIntens;
        AvgFallIntens = source.AvgFallIntens;
        QuickRaiseNum = source.QuickRaiseNum;
        QuickDownNum = source.QuickDownNum;
        QuickRaiseDifP = source.QuickRaiseDifP;
        QuickDownDifP = source.QuickDownDifP;
        QuickRaiseTO = source.QuickRaiseTO;
        QuickDownTO = source.QuickDownTO;
        EnergyDiff = source.EnergyDiff;
    }
}
