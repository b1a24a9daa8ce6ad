/*
 * Binds the entrust rows to the column list from OptionListConfigs.getEntrust. For the status
 * column (field 156), bindCancelButton shows or hides each row's cancel button and gives it a
 * listener built from the row position and the shared handler. Field 129 is formatted through
 * OptionStockUtils.getPriceDisplayText, and other fields use the base formatting. Each row's extra
 * grid is filled by an OptionEntrustExtraInfoAdapter.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionEntrustListItem;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionCancelTransactionListener;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.tools.PbDataTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class OptionEntrustAdapter extends BaseOptionAndStockAdapter {
    /**
     * Supplied by the owning page and passed to every OptionCancelTransactionListener, so cancel
     * clicks reach that page's handler.
     */
    private final Handler handler;

    public OptionEntrustAdapter(Context context, Handler handler) {
        super(context);
        this.handler = handler;
    }

    @Override
    protected boolean shouldSkipItem(BaseListItemViewHolder viewHolder, JSONObject column, Object dataObject, int position) {
        return bindCancelButton((OptionEntrustListItem<Context>) viewHolder, column, dataObject, position);
    }

    /**
     * Works only when binding the column whose subscriptionInfo is "156". The button is visible
     * only when the status is not isTradeType3 and passes isNotSpecialTradeType; in every other
     * case it is INVISIBLE, which keeps its layout space. A new listener with the current position
     * is set on each bind because holders are reused across rows. Always returns false.
     */
    protected boolean bindCancelButton(OptionEntrustListItem<Context> viewHolder, JSONObject column, Object dataObject, int position) {
        JSONObject rowData = (JSONObject) dataObject;
        String fieldId = column.getAsString("subscriptionInfo");
        if ("156".equalsIgnoreCase(fieldId)) {
            String status = rowData.getAsString("156");
            if (PbDataTools.isTradeType3(status)) {
                viewHolder.getCancelView().setVisibility(View.INVISIBLE);
            } else if (PbDataTools.isNotSpecialTradeType(status)) {
                viewHolder.getCancelView().setVisibility(View.VISIBLE);
                viewHolder.getCancelView().setOnClickListener(new OptionCancelTransactionListener(position, context, handler));
            } else {
                viewHolder.getCancelView().setVisibility(View.INVISIBLE);
            }
        }
        return false;
    }


    @Override
    protected JSONArray getColumns() {
        return OptionListConfigs.getInstance().getEntrust();
    }

    @Override
    protected CharSequence formatField(JSONObject rowData, String fieldId) {
        // The price cell text is built from the whole row, not only field 129.
        if ("129".equalsIgnoreCase(fieldId)) {
            return OptionStockUtils.getPriceDisplayText(rowData);
        }

        return super.formatField(rowData, fieldId);
    }

    @Override
    protected BaseViewHolder createViewHolder(Context context) {
        return createEntrustListItem(context);
    }

    /**
     * Hook for subclasses; the casts in this adapter expect an OptionEntrustListItem.
     */
    protected OptionEntrustListItem<Context> createEntrustListItem(Context context) {
        return new OptionEntrustListItem<>(context);
    }

    @NonNull
    @Override
    protected String getPlaceholder() {
        // Text the base adapter shows for a missing value.
        return "----";
    }

    @Override
    protected boolean isItemSelectable(int position) {
        return true;
    }

    @Override
    @Nullable
    protected BaseExtraInfosAdapter createExtraAdapter(BaseListItemViewHolder viewHolder, @NonNull JSONObject rowData) {
        return createEntrustExtraAdapter((OptionEntrustListItem<Context>) viewHolder, rowData);
    }

    /**
     * Each row's extra adapter is bound to that holder's own grid and to the same row data.
     */
    @Nullable
    protected BaseExtraInfosAdapter createEntrustExtraAdapter(OptionEntrustListItem<Context> viewHolder, @NonNull JSONObject rowData) {
        return new OptionEntrustExtraInfoAdapter(context, viewHolder.getExtraGrid(), rowData);
    }
}
