/*
 * Supplies the extra-info grid of an entrust row with the same column list, getEntrust, that
 * OptionEntrustAdapter uses for its main columns.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.adapters;

import android.content.Context;
import android.widget.GridView;

import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class OptionEntrustExtraInfoAdapter extends BaseExtraInfosAdapter {
    public OptionEntrustExtraInfoAdapter(Context context, GridView gridView, JSONObject object) {
        super(context, gridView, object);
    }

    /**
     * The list is read from the OptionListConfigs singleton on each call.
     */
    @Override
    protected JSONArray getExtraInfoList() {
        return OptionListConfigs.getInstance().getEntrust();
    }
}
