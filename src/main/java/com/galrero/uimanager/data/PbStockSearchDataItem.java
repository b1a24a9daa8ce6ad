/*
 * Plain holder of one searchable contract. All strings start null and the short fields 0 until
 * they are filled.
 */
package com.galrero.uimanager.data;

/**
 * One contract of the code search: code, exchange code, name, pinyin initials and group.
 */
public class PbStockSearchDataItem {
    public short market;
    public String code;
    public String extcode;
    public String name;
    public String jianpin;
    public String compareCode;
    public short groupFlag;
    public short groupOffset;
    public String groupCode;
}
