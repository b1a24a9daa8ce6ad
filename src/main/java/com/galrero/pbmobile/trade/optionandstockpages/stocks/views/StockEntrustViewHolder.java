/*
 * Page-level holder for entrust orders that differs from its base only in taking its column
 * configuration from StockConfig.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.views;

import android.content.Context;

import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseOptionStockViewHolder;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;

import net.minidev.json.JSONArray;

public class StockEntrustViewHolder extends BaseOptionStockViewHolder<Context>
{
    public StockEntrustViewHolder(Context context)
    {
        super(context);
    }

    @Override
    protected JSONArray getConfigs()
    {
        // Same array as StockEntrustListItem, since both read the singleton.
        return StockConfig.getInstance().getEntrust();
    }
}
