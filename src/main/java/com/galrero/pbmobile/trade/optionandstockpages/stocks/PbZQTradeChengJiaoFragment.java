/*
 * Loads the list of the day's trades and shows it in a list view. Each time the fragment becomes
 * visible, or resumes while visible, it registers its handler with PbJYDataManager and sends a new
 * Request_DRCJ request, keeping the returned request number. When a reply carries that number, the
 * rows are read from the manager's cached result and passed to the adapter. initView must run
 * before any reply arrives, because the adapter it creates is used without a null check.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks;

import com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters.StockDealingsAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.views.StockDealingsViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeBaseFragment;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbZQTradeChengJiaoFragment extends PbTradeBaseFragment {
    private StockDealingsAdapter dealingsAdapter;
    /**
     * Number returned by the latest Request_DRCJ call; it is overwritten on each show or resume,
     * so replies to earlier requests stop matching.
     */
    private int requestId;

    @Override
    protected BaseViewHolder createViewHolder() {
        return createDealingsViewHolder();
    }


    @Override
    public void initView() {
        super.initView();
        dealingsAdapter = new StockDealingsAdapter(getContext());
        ((StockDealingsViewHolder) viewHolder).setAdapter(dealingsAdapter);
    }


    @Override
    public void onDataAllReturn(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        // Replies are matched by request id in funRequestNo, so replies meant for other requests
        // sharing the handler are ignored here.
        if (funRequestNo == requestId) {
            // The reply payload jData is not read; the rows come from the result the manager has
            // cached for the current account.
            JSONObject jsonResult = PbJYDataManager.getInstance().getCurrentTradeData().GetDRCJ();
            if (jsonResult != null) {
                JSONArray jsonArray = (JSONArray) jsonResult.get("data");
                dealingsAdapter.setDataList(jsonArray);
            }
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The handler is registered before the request is sent, so the reply is routed to this
            // fragment's callbacks.
            PbJYDataManager.getInstance().setHandler(handler);
            requestId = startPageMonitor();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            PbJYDataManager.getInstance().setHandler(handler);
            requestId = startPageMonitor();
        }
    }

    /**
     * The returned request number is what onDataAllReturn compares against funRequestNo.
     */
    public int startPageMonitor() {
        return PbJYDataManager.getInstance().Request_DRCJ(-1, pageIndex, subIndex);
    }

    public void openDefaultAccount() {

    }

    @Override
    protected int getFunctionIdPrimary() {
        // All three function-id getters return this same value.
        return 902106;
    }

    @Override
    protected int getFunctionIdSecondary() {
        return 902106;
    }

    @Override
    protected int getFunctionIdTertiary() {
        return 902106;
    }

    protected StockDealingsViewHolder createDealingsViewHolder() {
        return new StockDealingsViewHolder(getContext());
    }
}
