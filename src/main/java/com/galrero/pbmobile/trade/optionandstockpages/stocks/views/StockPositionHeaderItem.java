/*
 * Position header that keeps OptionPositionHeaderItem's behaviour unchanged and only swaps in the
 * stock position header layout.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.views;

import android.content.Context;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionPositionHeaderItem;

public class StockPositionHeaderItem extends OptionPositionHeaderItem
{
    public StockPositionHeaderItem(Context context)
    {
        super(context);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.pb_stock_position_header_item;
    }
}
