/*
 * Supplies the option position header grid by plugging OptionPositionHeaderItem views and the
 * OptionListConfigs position config into BasePositionHeaderAdapter, which does the remaining work,
 * including value formatting.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.adapters;

import android.content.Context;
import android.widget.GridView;

import com.galrero.pbmobile.trade.optionandstockpages.BasePositionHeaderAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionPositionHeaderItem;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

import net.minidev.json.JSONArray;

public class OptionPostionHeaderAdapter extends BasePositionHeaderAdapter
{
    public OptionPostionHeaderAdapter(Context context,GridView gridView)
    {
        super(context,gridView);
    }

    @Override
    protected BaseViewHolder createViewHolder(Context context)
    {
        // createViewHolder forwards to the protected createHeaderItem, so a subclass can override
        // that factory to supply its own header item while this method stays unchanged.
        return createHeaderItem(context);
    }

    protected OptionPositionHeaderItem createHeaderItem(Context context)
    {
        return new OptionPositionHeaderItem(context);
    }

    @Override
    protected JSONArray getMoneyInfoArray()
    {
        return OptionListConfigs.getInstance().getPosition();
    }

    @Override
    protected CharSequence formatValue(String value)
    {
        return super.formatValue(value);
    }
}
