/*
 * Shows the account's funds in a header grid and its stock positions in a list. Each time the
 * fragment is shown, and on every resume, requestData sends a funds request and a holdings request
 * through postTask and records both request numbers. A funds reply fills the header from the first
 * row. A holdings reply is read on the executor and handed to the adapter on the main thread.
 * After that a posted task computes the floating-gain total and subscribes to quotes for the held
 * stocks. Quote pushes recompute the total and refresh the list. The total reaches the header as a
 * MSG_POSITION message handled in onOtherMsgReceived. holdStockData is shared between the executor
 * task that sets it and the later steps that read it.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks;

import android.os.Message;

import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters.StockPositionAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters.StockPositionHeaderAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.views.StockPositionViewHolder;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeBaseFragment;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.PbJYDataManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbZQTradeChiCangFragment extends PbTradeBaseFragment {
    /**
     * Value of Message.what used to carry the formatted floating-gain total back to
     * onOtherMsgReceived.
     */
    private static final int MSG_POSITION = 222;

    private StockPositionHeaderAdapter headerAdapter;
    StockPositionAdapter positionAdapter;
    int positionRequestId;
    int moneyRequestId;
    int holdStockRequestId;
    /**
     * Latest holdings rows. They are set on the executor thread and read by the main-thread
     * adapter update, the posted total calculation and the push handler.
     */
    JSONArray holdStockData;
    PbHQService hqService;

    @Override
    protected BaseViewHolder createViewHolder() {
        return createPositionViewHolder();
    }

    protected StockPositionViewHolder createPositionViewHolder() {
        return new StockPositionViewHolder(getContext());
    }

    @Override
    public void initView() {
        super.initView();
        positionAdapter = new StockPositionAdapter(getActivity());
        ((StockPositionViewHolder) viewHolder).setPositionAdapter(positionAdapter);

        headerAdapter = new StockPositionHeaderAdapter(getContext(), ((StockPositionViewHolder) viewHolder).getHeaderGrid());
        ((StockPositionViewHolder) viewHolder).setHeaderAdapter(headerAdapter);

        // Quote service looked up by module name. It is used to subscribe to quotes for the held
        // stocks once the holdings arrive.
        hqService = (PbHQService) PbH5Utils.queryModule("PbModuleHQ");
    }

    @Override
    public void onDataAllReturn(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        // Only the first element of the funds "data" array is shown; a missing or empty array
        // leaves the header as it is.
        if (funRequestNo == moneyRequestId) {
            JSONObject jsonResult = PbJYDataManager.getInstance().getCurrentTradeData().GetMoney();
            JSONArray jsonArray = (JSONArray) jsonResult.get("data");
            if (jsonArray != null && !jsonArray.isEmpty()){
                headerAdapter.setData((JSONObject) jsonArray.get(0));
            }
        }else if(funRequestNo == holdStockRequestId){
            // The subscribe body runs on the executor because of subscribeOn. Its emission is
            // delivered to accept on the main thread, with errors not delayed and a buffer of 100.
            Observable.create(new ObservableOnSubscribe<JSONArray>() {
                @Override
                public void subscribe(ObservableEmitter<JSONArray> emitter) throws Exception {
                    holdStockData = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock().get("data");
                    // If the reply has no "data" array, the stream completes without emitting. The
                    // list, the total and the quote subscription are then left as they were.
                    if (holdStockData == null){
                        emitter.onComplete();
                    }else{
                        emitter.onNext(holdStockData);
                        emitter.onComplete();
                    }
                }
            }).observeOn(AndroidSchedulers.mainThread(), false,100)
                    .subscribeOn(Schedulers.from(executor))
                    .subscribe(new Consumer<JSONArray>() {
                        @Override
                        public void accept(JSONArray jsonArray) throws Exception {
                            // Reads the field rather than the emitted value; both refer to the
                            // array the subscribe step just stored.
                            positionAdapter.setDataList(holdStockData);
                            // The total calculation and the quote subscription are handed to
                            // postTask, so they do not run on the main thread where accept is
                            // called.
                            postTask(new Runnable() {
                                @Override
                                public void run() {
                                    sendMessage(MSG_POSITION, OptionStockUtils.calcFloatingGainTotal(holdStockData));
                                    positionRequestId = OptionStockUtils.subscribeHoldStockHQ(hqService, pageIndex, subIndex);
                                }
                            });

                        }
                    });
        }
    }

    @Override
    public void onDataPush(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        // Only pushes whose module id is 90000 trigger a recalculation; all other pushes are
        // ignored here.
        if (nModuleID == 90000){
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                    // The emitted 1 only signals accept to refresh the list. The total is computed
                    // and sent from the executor thread before the stream completes.
                    emitter.onNext(1);
                    sendMessage(MSG_POSITION, OptionStockUtils.calcFloatingGainTotal(holdStockData));
                    emitter.onComplete();
                }
            }).observeOn(AndroidSchedulers.mainThread(), false, 100)
                    .subscribeOn(Schedulers.from(executor))
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            positionAdapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        switch (msg.what){
            case MSG_POSITION:
                // msg.obj must be the String made by OptionStockUtils.calcFloatingGainTotal.
                headerAdapter.setFormattedValue((String) msg.obj);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            PbJYDataManager.getInstance().setHandler(handler);
            requestData();
        }
    }

    /**
     * Both requests are sent from one posted task. Their numbers replace the previous ones, so
     * only replies to this round are matched in onDataAllReturn.
     */
    private void requestData() {
        postTask(new Runnable() {
            @Override
            public void run() {
                moneyRequestId = PbJYDataManager.getInstance().Request_Money(-1,pageIndex,subIndex);
                holdStockRequestId = PbJYDataManager.getInstance().Request_HoldStock(-1,pageIndex,subIndex,"","");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is requested on every resume, hidden or not, but the handler is registered only
        // when the fragment is visible.
        requestData();
        if (!isHidden()) {
            PbJYDataManager.getInstance().setHandler(handler);

        }
    }

    public void openDefaultAccount() {
        requestData();
    }

    @Override
    protected int getFunctionIdPrimary() {
        // All three function-id getters return this same value.
        return 902104;
    }

    @Override
    protected int getFunctionIdSecondary() {
        return 902104;
    }

    @Override
    protected int getFunctionIdTertiary() {
        return 902104;
    }
}
