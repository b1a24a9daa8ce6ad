/*
 * List item for one dealings row, building its cells from the dealings array of the shared
 * StockConfig and hiding its cancel control.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.views;

import android.content.Context;

import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;

import net.minidev.json.JSONArray;

public class StockDealingsListItem extends BaseListItemViewHolder<Context>
{
    public StockDealingsListItem(Context context)
    {
        super(context);
    }

    @Override
    protected JSONArray getConfigs()
    {
        return StockConfig.getInstance().getDealings();
    }

    @Override
    protected void onInit()
    {
        super.onInit();
        // Runs after super.onInit so the base setup is finished before the cancel control is
        // hidden.
        setCancelVisible(false);
    }
}
