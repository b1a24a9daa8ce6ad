/*
 * Plain holder. plateChecked starts false and plateName is null until assigned.
 */
package com.galrero.uimanager.data;

/**
 * A plate (sector) entry of a stock menu setting.
 */
public class PbStockMenuPlateData {
    public int plateId;
    public String plateName;
    public boolean plateChecked;
}
