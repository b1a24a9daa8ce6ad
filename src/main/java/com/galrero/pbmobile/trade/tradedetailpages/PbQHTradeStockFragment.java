/*
 * Shows futures option positions. initView hands the handler to StockDataManager, builds the title
 * grid and the list adapter over the manager's option list, and registers this page for
 * processed-push callbacks. onResume and becoming visible subscribe quotes for that list. Message
 * -666 reloads the list from the manager, rebinds the adapter and subscribes again, while -555
 * only redraws the title grid. Tapping a row sets the current option in global data and opens the
 * order page. Pushes processed on a worker thread come back through onDataPushProcessed, which
 * posts a list update to the handler's thread.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.os.Message;
import android.support.annotation.WorkerThread;
import android.view.View;
import android.widget.AdapterView;

import com.galrero.pbmobile.trade.tradedetailpages.adapters.StockInfoTitleGridAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.StockListAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.StockDataManager;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.runnables.ProportionallyUpdateListViewRunnable;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnDataPushProcessedListener;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.StockViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.List;

import net.minidev.json.JSONObject;

public class PbQHTradeStockFragment extends PbTradeDetailBaseFragment implements AdapterView.OnItemClickListener, OnDataPushProcessedListener {

    private StockListAdapter stockListAdapter;
    private StockInfoTitleGridAdapter titleAdapter;
    /**
     * 行情订阅请求的返回值
     */
    private int proportionRequestId;

    /**
     * A null list skips subscription, and an empty one makes clicks do nothing.
     */
    private List<PbFutureOption> options;

    @Override
    protected BaseViewHolder createViewHolder() {
        return startPageMonitor();
    }

    @Override
    public void initView() {
        super.initView();

        // The cast holds because this class keeps the TradeDetailHandler created in the base
        // onCreate and never swaps in the parent's handler.
        StockDataManager.getInstance().setTradeDetailHandler((TradeDetailHandler) handler);

        titleAdapter = new StockInfoTitleGridAdapter(getActivity());
        ((StockViewHolder) viewHolder).setInfoAdapter(titleAdapter);

        // The same list object is held here and given to the adapter; the -666 message later gives
        // both the adapter and this field the new list used for clicks and
        // subscriptions.
        options = StockDataManager.getInstance().getFutureOptions();
        stockListAdapter = new StockListAdapter(getActivity(), options);
        ((StockViewHolder) viewHolder).setStockAdapter(stockListAdapter);
        ((StockViewHolder) viewHolder).getStockList().setOnItemClickListener(this);

        StockDataManager.getInstance().setDataPushListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Requires the hosting activity to be a PbTradeDetailActivity; any other host throws
        // ClassCastException here.
        PbTradeDetailActivity activity = (PbTradeDetailActivity) getActivity();
        if (!PbTradeDetailUtils.isEmpty(options)) {

            // The clicked position indexes options directly, so it relies on the adapter rows
            // matching this list's order.
            PbFutureOption option = options.get(position);
            PbCodeInfo code = new PbCodeInfo();
            code.MarketID = option.getHqMarket();
            code.ContractID = option.getHqCode();
            PbGlobalData.getInstance().setCurrentOption(code);
            // After storing the market and contract codes, asks the activity to check order page
            // 0.
            activity.setOrderPageChecked(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshOptions();
    }

    private void refreshOptions() {
        // The returned request id replaces the previous one on every subscription.
        if (options != null) {
            proportionRequestId = StockDataManager.getInstance().subscribeHq(options, pageIndex, subIndex);
        }
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

        switch (msg.what) {
            // The list is fetched again, so both the adapter and this field point to the new list
            // before quotes are subscribed for it.
            case -666:

                options = StockDataManager.getInstance().getFutureOptions();
                stockListAdapter.setDataList(options);
                titleAdapter.notifyDataSetChanged();

                refreshOptions();

                break;

            // Only the title grid redraws; the list and the subscription are left as they are.
            case -555:


                titleAdapter.notifyDataSetChanged();

                break;
            default:
                break;
        }
    }


    @Override
    public void onHiddenChanged(boolean z) {
        super.onHiddenChanged(z);
        // Each time the page is shown, quotes are subscribed again for the current list.
        if (!z) {
            refreshOptions();
        }
    }

    protected StockViewHolder startPageMonitor() {
        return new StockViewHolder(getActivity());
    }

    public void openDefaultAccount() {
        // With no request service, nothing is sent.
        if (requestService != null) {
            // 请求查询实时持仓
            requestService.WTSynFlash(PbJYDataManager.getInstance().getCurrentTradeData().cid, 0, "");
        }
    }

    /**
     * Runs on a worker thread, so the view work is handed to the handler instead of touching the
     * list here.
     */
    @WorkerThread
    @Override
    public void onDataPushProcessed(int position) {
        updateListProportion(position);
    }

    private void updateListProportion(int position) {
        // After onDestroy has cleared the handler, postToHandler drops this update.
        postToHandler(new ProportionallyUpdateListViewRunnable(
                ((StockViewHolder) viewHolder).getStockList(),
                stockListAdapter,
                position));
    }

    /**
     * All three ids are 902305.
     */
    @Override
    protected int getFunctionIdPrimary() {
        return 902305;
    }

    @Override
    protected int getFunctionIdSecondary() {
        return 902305;
    }

    @Override
    protected int getFunctionIdTertiary() {
        return 902305;
    }
}
