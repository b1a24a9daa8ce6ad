/*
 * Plain holder of one stock's base figures as doubles, keyed by MarketID and ContractID. There are
 * no defaults, so ContractID is null until it is set.
 */
package com.galrero.uimanager.data;

/**
 * F10 basics of a stock: capital, assets and profit figures.
 */
public class PbStockBaseInfoRecord {
    public short MarketID;
    public String ContractID;
    public byte StopFlag;
    public double Avg5Volume;
    public double TotalCapital;
    public double FlowCapital;
    public double AvgNetAssets;
    public double LastAvgProfit;
    public double ForecastAvgProfit;
    public double NetProfit;
    public double TotalAssets;
    public double TotalDebt;
}
