/*
 * Stores one navigation bar's type, selected index and tab items, and works out which page the
 * selection opens.
 */
package com.galrero.pbmobile.home;

import com.galrero.uimanager.data.PbMainNavigatorItem;

import java.util.ArrayList;

public class PbMainNavigatorModel
{
    public int navType = 0;
    public int selectedIndex = 0;
    private ArrayList<PbMainNavigatorItem> items = new ArrayList<PbMainNavigatorItem>();

    /**
     * Returns the selected item's page id when selectedIndex is in range. Otherwise navType 0
     * takes item 0 and any other type takes item 1. For example, selectedIndex 7 with five items
     * and navType 1 gives the second item's id.
     */
    public int getPageId()
    {
        if (items == null)
        {
            return -1;
        }
        else if (selectedIndex >= 0 && selectedIndex < items.size())
        {
            return items.get(selectedIndex).mPageId;
        }
        else if (navType == 0)
        {
            return items.get(0).mPageId;
        }
        else
        {
            return items.get(1).mPageId;
        }

    }

    public PbMainNavigatorModel()
    {
    }

    /**
     * Returns the live list, so changes made by callers affect getPageId.
     */
    public ArrayList<PbMainNavigatorItem> getItems()
    {
        return items;
    }

    /**
     * A null or empty list is ignored and the old items are kept. Otherwise the elements are
     * copied into the model's own list.
     */
    public void setItems(ArrayList<PbMainNavigatorItem> newItems)
    {
        if(newItems != null && newItems.size() > 0)
        {
            items.clear();
            items.addAll(newItems);
        }
    }

}
