/*
 * Holds a fixed ten-slot int array whose slots stay 0 until set.
 */
package com.galrero.uimanager.data;

/**
 * One fund row of the trade page: a title and its STEP field values.
 */
public class PbTradeZJRecord {
    public String mTitle;
    public int[] mStepVaules = new int[10];
}
