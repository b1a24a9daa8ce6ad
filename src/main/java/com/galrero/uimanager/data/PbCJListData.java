/*
 * A public-field holder with no behaviour: the price arrives as text in now, while date, time and
 * the sizes are ints.
 */
package com.galrero.uimanager.data;

/**
 * One row of the deal list as shown: price text, colour, size, open-interest change and open/close tag.
 */
public class PbCJListData {
    public int date;
    public int time;
    public String now;
    public int color;
    public int xianshou;
    public int zengcang;
    public String kaiping;
}
