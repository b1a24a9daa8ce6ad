/*
 * Builds the extra-info grid for an entrust row from StockConfig's entrust columns, the same list
 * StockEntrustAdapter uses for the main row; grid, context and row data pass straight to
 * BaseExtraInfosAdapter.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters;

import android.content.Context;
import android.widget.GridView;

import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class StockEntrustExtraInfoAdapter extends BaseExtraInfosAdapter{
    public StockEntrustExtraInfoAdapter(Context context, GridView grid, JSONObject core) {
        super(context, grid, core);
    }

    @Override
    protected JSONArray getExtraInfoList() {
        return StockConfig.getInstance().getEntrust();
    }
}
