/*
 * One class serves both menu entries and ranked rows. Each use fills only its own fields and
 * leaves the rest at their defaults.
 */
package com.galrero.uimanager.data;

/**
 * A ranking menu entry (id, name, range, count) or one ranked contract of its list.
 */
public class PbTopRankData {
    public short id;
    public String name;
    public short range;
    public int count;
    public boolean isExpand;
    public short sortField;
    public short market;
    public String code;
    public float fSortValue;
    public int nLastPrice;
    public int nLastClear;
    public int nLastClose;
}
