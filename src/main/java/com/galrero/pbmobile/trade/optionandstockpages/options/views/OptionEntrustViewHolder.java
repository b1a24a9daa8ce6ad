/*
 * Page holder for the option order list. Its header cells come from the entrust configuration that
 * OptionEntrustListItem also reads for its rows.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.views;

import android.content.Context;

import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseOptionStockViewHolder;

import net.minidev.json.JSONArray;

public class OptionEntrustViewHolder<C extends Context> extends BaseOptionStockViewHolder<C> {

    public OptionEntrustViewHolder(C context) {
        super(context);
    }

    @Override
    protected JSONArray getConfigs() {
        return OptionListConfigs.getInstance().getEntrust();
    }

}
