/*
 * Page holder for the option dealings list. Its header columns come from the same dealings
 * configuration that OptionDealingsListItem uses for its row cells, so headers and cells follow
 * one column layout.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.views;

import android.app.Activity;

import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseOptionStockViewHolder;

import net.minidev.json.JSONArray;

public class OptionDealingsViewholder extends BaseOptionStockViewHolder<Activity> {

    public OptionDealingsViewholder(Activity context) {
        super(context);
    }

    @Override
    protected JSONArray getConfigs() {
        return OptionListConfigs.getInstance().getDealings();
    }

}
