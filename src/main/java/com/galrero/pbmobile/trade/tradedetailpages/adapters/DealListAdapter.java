/*
 * Binds deal rows from JSONObjects that already carry display-ready fields such as name,
 * direction, price, quantity, time and a direction colour. Row height is also taken from each
 * record. All field binding depends on the row layout already having layout params.
 */
package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems.DealingsListItem;

import net.minidev.json.JSONObject;

/**
 * 成交列表的adapter
 */

public class DealListAdapter extends BaseTradeAdapter<Object, DealingsListItem, Activity> {


    public DealListAdapter(Activity context) {
        super(context);
    }


    @Override
    protected DealingsListItem createViewHolder(Activity context) {
        return createItem(context);
    }

    @Override
    protected void bindView(DealingsListItem viewHolder, @NonNull Object cellData, int i, View view, ViewGroup viewGroup) {
        bindItem(viewHolder, cellData, i, view, viewGroup);
    }

    protected void bindItem(DealingsListItem viewHolder, @NonNull Object cellData, int i, View view, ViewGroup viewGroup) {
        JSONObject json = (JSONObject) cellData;

        ViewGroup.LayoutParams layoutParams = viewHolder.tradeLayout.getLayoutParams();
        // With no layout params, the row keeps whatever text it last showed.
        if (layoutParams != null) {
            // "listHeight" and "tradeColor" must be present, because a missing number cannot be
            // unboxed to int.
            int height = json.getAsNumber("listHeight").intValue();
            if (height < 0) {
                // Negative values are taken as LayoutParams size constants such as MATCH_PARENT or
                // WRAP_CONTENT and used as they are.
                layoutParams.height = height;
            } else {
                // Non-negative values are read as dimension resource ids and converted to pixels.
                layoutParams.height = context.getResources().getDimensionPixelSize(height);
            }
            viewHolder.setLayoutParams(layoutParams);

            viewHolder.setName(json.getAsString("contractName"));
            viewHolder.setDirection((CharSequence) json.getAsString("tradeDirection"));
            viewHolder.setPrice(json.getAsString("price"));
            viewHolder.setQuantity(json.getAsString("dealQuantity"));
            viewHolder.setTime(json.getAsString("dealTime"));
            viewHolder.setDirectionColor(json.getAsNumber("tradeColor").intValue());
        }

    }

    protected DealingsListItem createItem(Activity context) {
        return new DealingsListItem(context);
    }
}
