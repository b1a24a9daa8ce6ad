/*
 * A public-field holder for one tick: the price now is an int, and the volumes and ccl are
 * doubles.
 */
package com.galrero.uimanager.data;

/**
 * One tick (deal) of the deal list.
 */
public class PbDealRecord {
    public int date;
    public int time;
    public int now;
    public double volume;
    public double totalVolume;
    public double ccl;
    public byte inoutflag;
}
