/*
 * Row view for one option trade record: the cells come from the dealings entry of
 * OptionListConfigs through the base class, and the cancel button is hidden after the base setup
 * has built the cells.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.views;

import android.content.Context;

import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;

import net.minidev.json.JSONArray;

public class OptionDealingsListItem<C extends Context> extends BaseListItemViewHolder<C> {

    public OptionDealingsListItem(C context) {
        super(context);
    }

    @Override
    protected void onInit() {
        super.onInit();
        setCancelVisible(false);//成交无需撤单
    }

    @Override
    protected JSONArray getConfigs() {
        return OptionListConfigs.getInstance().getDealings();
    }

}
