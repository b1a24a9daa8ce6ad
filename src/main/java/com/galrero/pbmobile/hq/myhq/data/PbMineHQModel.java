/*
 * Plain holder for one market title: display name, short name, numeric market id and group type,
 * whose TYPE_ constants are the values the manager switches on; -1 marks an unset id or type.
 */
package com.galrero.pbmobile.hq.myhq.data;

public class PbMineHQModel {

    public static final int TYPE_STOCK_MENU = 0;
    public static final int TYPE_QH = 1;
    public static final int TYPE_WP = 3;
    public static final int TYPE_STOCK_OPTION = 2;
    public static final int TYPE_GJ = 5;
    public static final int TYPE_XH = 4;
    public static final int TYPE_OPTION = 7;

    public String marketName = "";
    public String shortName = "";
    public int marketId = -1;
    public int hqTitleType = -1;

    public boolean checked = false;

    public PbMineHQModel() {
        super();
    }
}
