/*
 * Plain holder. list is not created here and stays null until a caller assigns it.
 */
package com.galrero.uimanager.data;

import java.util.ArrayList;

/**
 * A configurable stock menu (quote tab) with its plates.
 */
public class PbStockMenuSettingData {
    public int id;
    public String name;
    public int pageId;
    public int hqType;
    public boolean checked;
    public ArrayList<PbStockMenuPlateData> list;
}
