/*
 * Plain float holder for one computed row, with no behaviour.
 */
package com.galrero.uimanager.data;

/**
 * One row of the gain/loss table: price, yield, gain and rate.
 */
public class PbProfitRecord {
    public float price;
    public float syl;
    public float sy;
    public float rate;
}
