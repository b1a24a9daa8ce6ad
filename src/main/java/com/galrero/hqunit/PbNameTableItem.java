/*
 * Holds one contract's fields with the text fields starting empty rather than null, and copyData
 * overwrites every field from another item.
 */
package com.galrero.hqunit;

/**
 * One contract of a market's code table (name table), as the engine fills it through
 * HQGetNameTableBinary or PbHQDataManager parses it from HQGetNameTable.
 */
public class PbNameTableItem {
    public short MarketID;
    /**
     * Empty defaults let callers read the text fields without null checks.
     */
    public String ContractID = "";
    public String ExchContractID = "";
    public String ContractName = "";
    public String GroupCode = "";
    public short GroupFlag;
    public short GroupOffset;
    public short PriceDecimal;
    public int PriceRate;
    public short VolUnit;
    public int Multiplier;
    public short ContractCRC;
    public short ContractUpdate;

    /**
     * source must not be null, because reading its first field would throw NullPointerException.
     * Strings are shared rather than duplicated, and since String is immutable, later
     * reassignments in source do not affect this item.
     */
    public void copyData(PbNameTableItem source) {
        MarketID = source.MarketID;
        ContractID = source.ContractID;
        ExchContractID = source.ExchContractID;
        ContractName = source.ContractName;
        GroupCode = source.GroupCode;
        GroupFlag = source.GroupFlag;
        GroupOffset = source.GroupOffset;
        PriceDecimal = source.PriceDecimal;
        PriceRate = source.PriceRate;
        VolUnit = source.VolUnit;
        Multiplier = source.Multiplier;
        ContractCRC = source.ContractCRC;
        ContractUpdate = source.ContractUpdate;
    }
}
