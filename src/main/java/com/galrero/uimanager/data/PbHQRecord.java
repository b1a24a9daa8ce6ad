/*
 * A mutable, serializable holder for one contract's quote snapshot, filled by assigning its public
 * fields directly. copyData overwrites every field in place from another record, and isEqual
 * decides whether two snapshots are the same tick using only market, contract, update time, last
 * price and volume. The four depth arrays are created once with five slots each, and copyData
 * never replaces them, so a record always keeps its own arrays.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * The live quote of one contract (PbStockRecord.HQRecord). Prices are integers scaled by PriceRate;
 * PbHQDataManager.HQ_INVALID_PRICE marks a field a push did not carry.
 */
public class PbHQRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    public short MarketID;
    public String ContractID;
    public int nTradeDate;
    public int nUpdateDate;
    public int nUpdateTime;
    public int nLastClose;
    public int nLastClear;
    public int nOpenPrice;
    public int nHighPrice;
    public int nLowPrice;
    public int nLastPrice;
    public int nUpperLimit;
    public int nLowerLimit;
    public int nAveragePrice;
    public int nClearPrice;
    public int nClosePrice;
    public double volume;
    public double amount;
    public double dOpenInterest;
    public double dLastOpenInterest;
    public int nTradeTicks;
    public int nTradeDirect;
    public int nCurrentVolume;
    public float dLiquidity;
    public float Min5UpRate;
    public double Avg5Volume;
    public float dWPL;
    public byte TradingStatus;
    /**
     * Fixed at five entries. copyData copies buyPrice.length entries from the source, so a source
     * array shorter than five would make System.arraycopy throw.
     */
    public int[] buyPrice = new int[5];
    public int[] buyVolume = new int[5];
    public int[] sellPrice = new int[5];
    public int[] sellVolume = new int[5];
    // Volume and average price of the latest deal (difference between two pushes).
    public double currentCJ;
    public double currentCJAveragePrice;
    public boolean bPriceOrVolumeUpdated;
    public boolean bNewUpdated;

    public PbHQRecord() {
        // ContractID starts as an empty string, so a fresh record never holds null here and
        // isEqual can compare it directly.
        ContractID = "";
    }

    public int getnLastClear() {
        return nLastClear;
    }

    public int getnLastClose() {
        return nLastClose;
    }

    public int getnLastPrice() {
        return nLastPrice;
    }

    public double getdLastOpenInterest() {
        return dLastOpenInterest;
    }

    public boolean isbNewUpdated() {
        return bNewUpdated;
    }

    /**
     * Writes into this object instead of sharing the source, so anyone holding this record sees
     * the new values. Scalars are assigned and the depth arrays are copied element by element. A
     * null source ContractID keeps the current one, and a null source throws NullPointerException.
     */
    public void copyData(PbHQRecord source) {
        MarketID = source.MarketID;
        if (source.ContractID != null) {
            ContractID = source.ContractID;
        }
        nTradeDate = source.nTradeDate;
        nUpdateDate = source.nUpdateDate;
        nUpdateTime = source.nUpdateTime;
        nLastClose = source.nLastClose;
        nLastClear = source.nLastClear;
        nOpenPrice = source.nOpenPrice;
        nHighPrice = source.nHighPrice;
        nLowPrice = source.nLowPrice;
        nLastPrice = source.nLastPrice;
        nUpperLimit = source.nUpperLimit;
        nLowerLimit = source.nLowerLimit;
        nAveragePrice = source.nAveragePrice;
        nClearPrice = source.nClearPrice;
        nClosePrice = source.nClosePrice;
        volume = source.volume;
        amount = source.amount;
        dOpenInterest = source.dOpenInterest;
        dLastOpenInterest = source.dLastOpenInterest;
        nTradeTicks = source.nTradeTicks;
        nTradeDirect = source.nTradeDirect;
        nCurrentVolume = source.nCurrentVolume;
        dLiquidity = source.dLiquidity;
        Min5UpRate = source.Min5UpRate;
        Avg5Volume = source.Avg5Volume;
        dWPL = source.dWPL;
        TradingStatus = source.TradingStatus;
        System.arraycopy(source.buyPrice, 0, buyPrice, 0, buyPrice.length);
        System.arraycopy(source.buyVolume, 0, buyVolume, 0, buyVolume.length);
        System.arraycopy(source.sellPrice, 0, sellPrice, 0, sellPrice.length);
        System.arraycopy(source.sellVolume, 0, sellVolume, 0, sellVolume.length);
        currentCJ = source.currentCJ;
        currentCJAveragePrice = source.currentCJAveragePrice;
        bPriceOrVolumeUpdated = source.bPriceOrVolumeUpdated;
        bNewUpdated = source.bNewUpdated;
    }

    /** Same quote: same contract, update time, last price and volume. */
    public boolean isEqual(PbHQRecord other) {
        // volume is a double compared with ==. For example, the same contract at the same
        // nUpdateTime and nLastPrice with volumes 100 and 101 counts as two quotes, while records
        // that differ only in depth or open interest count as equal.
        return other != null && MarketID == other.MarketID
                && (ContractID == null ? other.ContractID == null : ContractID.equals(other.ContractID))
                && nUpdateTime == other.nUpdateTime && nLastPrice == other.nLastPrice
                && volume == other.volume;
    }
}
