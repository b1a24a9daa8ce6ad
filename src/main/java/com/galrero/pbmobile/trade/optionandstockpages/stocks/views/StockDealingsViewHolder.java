/*
 * Page-level holder for dealings that differs from its base only in taking its column
 * configuration from StockConfig.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.views;

import android.content.Context;

import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseOptionStockViewHolder;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;

import net.minidev.json.JSONArray;

public class StockDealingsViewHolder extends BaseOptionStockViewHolder<Context>
{
    public StockDealingsViewHolder(Context context)
    {
        super(context);
    }

    @Override
    protected JSONArray getConfigs()
    {
        // Read through the singleton, so every dealings holder and list item uses the same array.
        return StockConfig.getInstance().getDealings();
    }
}
