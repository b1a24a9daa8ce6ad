/*
 * Plain holder. mNavigatorArray is not created here and stays null until a caller assigns a list.
 */
package com.galrero.uimanager.data;

import java.util.ArrayList;

/**
 * One navigator (tab bar) level of the main screen with its items and default item.
 */
public class PbMainNavigator {
    public int mLevel;
    public int mDefaultItem;
    public ArrayList<PbMainNavigatorItem> mNavigatorArray;
}
