/*
 * Page-level holder for stock positions built on the option position holder. It takes columns from
 * StockConfig's position array, switches the header grid to three columns with zero side margins,
 * and lets callers attach the header and list adapters.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters.StockPositionAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionPositionViewHolder;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters.StockPositionHeaderAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;

public class StockPositionViewHolder extends OptionPositionViewHolder<Context>
{
    public StockPositionViewHolder(Context context)
    {
        super(context);
    }

    @Override
    protected JSONArray getConfigs()
    {
        return StockConfig.getInstance().getPosition();
    }

    @Override
    protected void onInit()
    {
        super.onInit();
        // Applied after super.onInit, so it replaces whatever column count the base setup chose.
        getHeaderGrid().setNumColumns(3);
        // The cast requires the header grid's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getHeaderGrid().getLayoutParams();
        // Both side margins become 0 px, removing any margin the base layout gave the header.
        params.rightMargin = PbViewTools.dip2px(context, 0.0F);
        params.leftMargin = PbViewTools.dip2px(context, 0.0F);
        // Setting the params back applies the changed margins and requests a new layout.
        getHeaderGrid().setLayoutParams(params);
    }

    public void setHeaderAdapter(StockPositionHeaderAdapter adapter)
    {
        // Sets the adapter that fills the three-column header grid.
        getHeaderGrid().setAdapter(adapter);
    }

    public void setPositionAdapter(StockPositionAdapter adapter)
    {
        // Sets the adapter that fills the position list, whose rows are built separately from the
        // header.
        getListView().setAdapter(adapter);
    }
}
