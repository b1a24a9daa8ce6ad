/*
 * Plain data holder for one bottom-menu entry; enabled starts as true and the other fields start
 * as zero or null.
 */
package com.galrero.pbmobile.customui;

/**
 * One row of PbDetailBottomMenuWindow.
 */
public class PbDetailBottomMenuItem {
    public int id;
    public String title;
    public int backgroundResId;
    public int iconResId;
    public int textColor;
    public float textSize;
    public boolean enabled = true;
}
