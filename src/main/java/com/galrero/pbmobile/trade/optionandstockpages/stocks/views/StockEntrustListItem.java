/*
 * List item for one entrust row, building its cells from the entrust array of the shared
 * StockConfig and hiding its cancel control.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.views;

import android.content.Context;

import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;

import net.minidev.json.JSONArray;

public class StockEntrustListItem extends BaseListItemViewHolder<Context>
{
    public StockEntrustListItem(Context context)
    {
        super(context);
    }

    @Override
    protected JSONArray getConfigs()
    {
        return StockConfig.getInstance().getEntrust();
    }

    @Override
    protected void onInit()
    {
        super.onInit();
        // Hidden only after super.onInit has completed the base setup.
        setCancelVisible(false);
    }
}
