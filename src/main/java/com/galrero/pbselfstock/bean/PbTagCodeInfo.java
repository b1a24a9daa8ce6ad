/*
 * Plain holder of a market ID and a code, both stored as strings.
 */
package com.galrero.pbselfstock.bean;

public class PbTagCodeInfo {
    public String marketId;
    public String code;
}
