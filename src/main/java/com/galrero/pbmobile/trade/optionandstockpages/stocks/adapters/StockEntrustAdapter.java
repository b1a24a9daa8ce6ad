/*
 * Formats the rows of the stock entrust list on top of BaseStockAdapter, using StockConfig's
 * entrust columns and StockEntrustListItem holders. During binding, shouldSkipItem is used to work
 * out, on a computation thread, whether a row's cancel view should show. The result is applied on
 * the main thread, where clicks are wired to OptionCancelTransactionListener with the handler
 * passed to the constructor. pendingBinds keeps one token per holder, so only the newest status
 * bind of a recycled holder may change its cancel view.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.views.StockEntrustListItem;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionCancelTransactionListener;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.tools.PbDataTools;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

public class StockEntrustAdapter extends BaseStockAdapter<StockEntrustListItem> {

    /**
     * Passed to every cancel click listener this adapter creates; it is set only in the
     * constructor.
     */
    Handler handler;

    /**
     * Weak keys let holders the list drops be collected without manual removal; each value is the
     * token of that holder's latest status-column bind.
     */
    private final Map<StockEntrustListItem, Object> pendingBinds = new WeakHashMap<>();

    @Override
    protected boolean shouldSkipItem(StockEntrustListItem holder, JSONObject itemData, Object result, int position) {
        return subscribeCancelVisibility(holder, itemData, result, position);
    }

    @Nullable
    @Override
    protected BaseExtraInfosAdapter createExtraAdapter(StockEntrustListItem item, @NonNull JSONObject itemData) {
        return createExtraInfoAdapter(item, itemData);
    }

    @Override
    protected StockEntrustListItem createViewHolder(Context context) {
        return createListItem(context);
    }

    public StockEntrustAdapter(Context context, Handler handler) {
        super(context);
        this.handler = handler;
    }

    @Override
    protected JSONArray getColumns() {
        return StockConfig.getInstance().getEntrust();
    }

    protected boolean subscribeCancelVisibility(StockEntrustListItem holder, JSONObject infos, Object result, int position) {
        // The cancel button is shown only when field 156 of the result holds a usable value
        final Object token = new Object();
        // Only the status column (156) sets the cancel view, and only its latest bind of this
        // holder applies; the other columns emit nothing and leave the view as it set it.
        if ("156".equalsIgnoreCase(infos.getAsString("subscriptionInfo"))) {
            pendingBinds.put(holder, token);
        }
        // The source runs on a computation thread and emits only for key 156; for any other key it
        // emits nothing, so the subscriber never touches the view.
        Observable.<Boolean>create(e -> {
            JSONObject r = (JSONObject) result;
            String key = infos.getAsString("subscriptionInfo");
            if ("156".equalsIgnoreCase(key)) {
                String available = r.getAsString("156");
                // The cancel view is shown when the value is neither trade type 3 nor a special
                // trade type, as PbDataTools judges them.
                Boolean cal = !PbDataTools.isTradeType3(available) && PbDataTools.isNotSpecialTradeType(available);
                e.onNext(cal);
                e.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribeOn(Schedulers.computation())
                .subscribe(r -> {
                    // A newer bind has replaced the token, so this late result is dropped; for
                    // example, a holder rebound from position 3 to 7 ignores the answer computed
                    // for 3.
                    if (pendingBinds.get(holder) != token) {
                        return;
                    }
                    if (r) {
                        holder.getCancelView().setVisibility(View.VISIBLE);
                        // The listener captures this bind's position, so a fresh one is set each
                        // time the view is shown.
                        holder.getCancelView().setOnClickListener(new OptionCancelTransactionListener(position, context, handler));
                    } else {
                        holder.getCancelView().setVisibility(View.INVISIBLE);
                    }
                });
        // Always false: rows are never skipped, and the check only changes the cancel view.
        return false;
    }

    @Override
    protected CharSequence formatField(JSONObject itemData, String sColumnID) {
        if ("130".equalsIgnoreCase(sColumnID)) {
            // Column 130 is formatted with zero decimal places.
            return PbTradeDetailUtils.formatNumber(itemData.getAsString(sColumnID), 0);
        } else if ("129".equalsIgnoreCase(sColumnID)) {
            // Column 129 is built by OptionStockUtils from the whole item, not only from its own
            // field.
            return OptionStockUtils.getMarketPriceLabel(itemData);
        } else {
            return super.formatField(itemData, sColumnID);
        }
    }

    @Nullable
    protected BaseExtraInfosAdapter createExtraInfoAdapter(StockEntrustListItem item, @NonNull JSONObject itemData) {
        return new StockEntrustExtraInfoAdapter(context, item.getExtraGrid(), itemData);
    }

    @Override
    protected boolean isItemSelectable(int position) {
        return true;
    }

    protected StockEntrustListItem createListItem(Context context) {
        return new StockEntrustListItem(context);
    }

    @NonNull
    @Override
    protected String getPlaceholder() {
        // Entrust rows report four dashes as their placeholder text.
        return "----";
    }
}
