/*
 * Holds an option's terms and greeks as public fields. copyData overwrites every field from
 * another record, so a cached record can be refreshed in place. The fixed serialVersionUID keeps
 * serialized records matched to this class for as long as the value stays unchanged.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * Option terms of a contract (PbStockRecord.OptionRecord): underlying, call/put, strike and expiry.
 */
public class PbOptionRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    public short MarketID;
    public String ContractID;
    public String TargetSymbol;
    public String StockCode;
    public String StockMarketCode;
    public short StockMarket;
    public byte OptionAttr;
    public byte OptionType;
    public float StrikePrice;
    public int StrikeDate;
    public int StrikeDateNoDay;
    public int StrikeUnit;
    public byte OptionCP;
    public byte OptionAdjust;
    public byte OptionLife;
    public byte OpenLimit;
    public float HisVolatility;
    public float ImpliedVolatility;
    public float Delta;
    public float Gamma;
    public float Rho;
    public float Theta;
    public float Vega;
    public short AllowTactics;
    public int AutoSplitDate;

    /**
     * Strings start as "" and the numeric fields at Java defaults, so an unfilled record reads as
     * zeros rather than nulls.
     */
    public PbOptionRecord() {
        ContractID = "";
        TargetSymbol = "";
        StockCode = "";
        StockMarketCode = "";
    }

    /**
     * String fields are copied by reference, which is enough because Strings are immutable. source
     * must be non-null. Only the fields listed here are copied, so any new field must also be
     * added here or copies will silently keep their old value.
     */
    public void copyData(PbOptionRecord source) {
        MarketID = source.MarketID;
        ContractID = source.ContractID;
        TargetSymbol = source.TargetSymbol;
        StockCode = source.StockCode;
        StockMarketCode = source.StockMarketCode;
        StockMarket = source.StockMarket;
        OptionAttr = source.OptionAttr;
        OptionType = source.OptionType;
        StrikePrice = source.StrikePrice;
        StrikeDate = source.StrikeDate;
        StrikeDateNoDay = source.StrikeDateNoDay;
        StrikeUnit = source.StrikeUnit;
        OptionCP = source.OptionCP;
        OptionAdjust = source.OptionAdjust;
        OptionLife = source.OptionLife;
        OpenLimit = source.OpenLimit;
        HisVolatility = source.HisVolatility;
        ImpliedVolatility = source.ImpliedVolatility;
        Delta = source.Delta;
        Gamma = source.Gamma;
        Rho = source.Rho;
        Theta = source.Theta;
        Vega = source.Vega;
        AllowTactics = source.AllowTactics;
        AutoSplitDate = source.AutoSplitDate;
    }
}
