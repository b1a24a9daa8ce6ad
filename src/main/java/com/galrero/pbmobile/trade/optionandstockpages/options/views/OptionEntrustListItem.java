/*
 * Row view for one option order, built from the entrust entry of OptionListConfigs.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.views;

import android.content.Context;
import android.view.View;

import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;

import net.minidev.json.JSONArray;

public class OptionEntrustListItem<C extends Context> extends BaseListItemViewHolder<C> {

    public OptionEntrustListItem(C context) {
        super(context);
    }

    @Override
    protected void onInit() {
        super.onInit();
        // INVISIBLE keeps the cancel slot's space in the row, unlike setCancelVisible(false),
        // which uses GONE. This call needs the layout to have bound a cancel view, because there
        // is no null check here.
        getCancelView().setVisibility(View.INVISIBLE);
    }

    @Override
    protected JSONArray getConfigs() {
        return OptionListConfigs.getInstance().getEntrust();
    }

}
