/*
 * Shows an options account's positions with a header of money figures and floating gain, and opens
 * the order page for a tapped position. The fragment registers its handler with OptionDataManager
 * and PbJYDataManager, asks for account data whenever it becomes visible, and reacts to the
 * replies in onDataAllReturn and onDataPush. Position loading and gain calculation share the
 * positionData field and both run on singleExecutor, a single thread, so the list is loaded before
 * the gain is computed from it. Results are delivered on the main thread to the two adapters. A
 * loading dialog with a timeout timer is shown by openDefaultAccount and closed by
 * dismissLoadingDialog.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionPositionAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionPostionHeaderAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionDataManager;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionPositionViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeBaseFragment;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQQTradeChiCangFragment extends PbTradeBaseFragment implements AdapterView.OnItemClickListener {
    OptionPositionAdapter positionAdapter;
    OptionPostionHeaderAdapter headerAdapter;
    JSONArray positionData;
    /**
     * Holds the value returned by subscribePositionHQ, which is stored again after each
     * subscription.
     */
    int positionCount;
    /**
     * openDefaultAccount sets this to false, and the timeout reports a connection error only while
     * it is still false.
     */
    boolean idle = true;
    private Timer timeoutTimer = null;
    private Dialog loadingDialog;

    /**
     * One worker thread, so tasks queued by refreshPositions and fetchPositionData run one after
     * another in the order they were subscribed.
     */
    private ExecutorService singleExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void initView() {
        super.initView();
        // The manager keeps this handler and account, so its later replies arrive in
        // onDataAllReturn and onDataPush.
        OptionDataManager.getInstance().setHandler(handler).setAccount(pageIndex, subIndex);
        // initView casts viewHolder to OptionPositionViewHolder, so createViewHolder must return
        // that type.
        headerAdapter = new OptionPostionHeaderAdapter(getActivity(), ((OptionPositionViewHolder) viewHolder).getHeaderGrid());
        ((OptionPositionViewHolder) viewHolder).setHeaderAdapter(headerAdapter);
        positionAdapter = new OptionPositionAdapter(getActivity());
        ((OptionPositionViewHolder) viewHolder).setPositionAdapter(positionAdapter);
    }

    @Override
    public void onDataAllReturn(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        // funRequestNo is matched against request numbers kept by OptionDataManager; replies that
        // match neither are ignored.
        if (funRequestNo == OptionDataManager.getInstance().money) {
            // The money figures come from the current trade data, not from jData, and only the
            // first row feeds the header.
            JSONArray array = ((JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetMoney().get("data"));
            if (array != null && !array.isEmpty()) {
                headerAdapter.setData((JSONObject) array.get(0));
            }
        } else if (funRequestNo == OptionDataManager.getInstance().holdStock) {
            // refreshPositions is queued before fetchPositionData, so positionData holds the new
            // list when the gain is computed.
            refreshPositions();
            // After the gain is shown, the quote subscription runs on executor and its result is
            // stored in positionCount.
            fetchPositionData(() -> positionCount = OptionDataManager.getInstance().subscribePositionHQ());
        }
    }

    private void fetchPositionData(Runnable runnable) {
        Observable.create((ObservableOnSubscribe<String>) o -> {
            // Reads the positionData field written by refreshPositions on the same thread.
            String floatingValue = OptionDataManager.getInstance().calculateFloatingGain(positionData);
            if (TextUtils.isEmpty(floatingValue)) {
                // A null or empty result is shown as "----" instead of a blank value.
                o.onNext("----");
            } else {
                o.onNext(floatingValue);
            }
            o.onComplete();
        }).observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribeOn(Schedulers.from(singleExecutor))
                .subscribe((value) -> {
                    headerAdapter.setFormattedValue(value);
                }, (error) -> {
                    // errors are ignored
                }, () -> {
                    if (runnable != null) {
                        // Runs only after a normal completion, on executor rather than the main
                        // thread; an error skips it.
                        executor.execute(runnable);
                    }
                });

    }

    private void refreshPositions() {
        Observable.create((ObservableOnSubscribe<JSONArray>) o -> {
            positionData = OptionDataManager.getInstance().getPositionData();
            if (positionData == null) {
                // A null list ends the stream with an error, so the adapter keeps the rows it
                // already had.
                o.onError(new Throwable("持仓数据获取失败"));
                return;
            }
            o.onNext(positionData);
            o.onComplete();
        }).observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribeOn(Schedulers.from(singleExecutor))
                .subscribe((value) -> {
                    positionAdapter.setDataList(value);
                }, (error) -> {
                    // Appending "" keeps the log text non-null when the error has no message.
                    PbLog.e("PbQQTradeChiCang", error.getLocalizedMessage() + "");
                });
    }

    @Override
    public void onDataPush(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        // Only a push with nModuleID 90000 refreshes positions and gain; other pushes are ignored.
        if (90000 == nModuleID) {
            refreshPositions();
            // Passing null refreshes the gain without subscribing to quotes again.
            fetchPositionData(null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The refresh and quote subscription run when the page is shown, and also in onResume
        // when isHidden() is false.
        if (!hidden) {
            PbJYDataManager.getInstance().setHandler(handler);
            OptionDataManager.getInstance().refreshAccountData();
            executor.execute(() -> {
                positionCount = OptionDataManager.getInstance().subscribePositionHQ();
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            ((OptionPositionViewHolder) viewHolder).setOnItemClickListener(this);
            PbJYDataManager.getInstance().setHandler(handler);
            OptionDataManager.getInstance().refreshAccountData();
            executor.execute(() -> {
                positionCount = OptionDataManager.getInstance().subscribePositionHQ();
            });
        }
    }

    /**
     * Only requests account data again; unlike onResume it does not re-register the handler.
     */
    public void startPageMonitor() {
        OptionDataManager.getInstance().refreshAccountData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the inherited executor.
        executor.shutdown();
    }

    protected void openDefaultAccount() {
        // Cancels any pending timer and closes any open dialog before a new wait starts.
        dismissLoadingDialog();
        idle = false;
        if (loadingDialog == null) {
            // The dialog is built on the activity at the top of PbActivityStack, not on this
            // fragment's activity.
            loadingDialog = new Dialog(PbActivityStack.getInstance().getCurrentActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
        // The wait lasts getWtTimeout() seconds times 1000; a value of 30 gives 30000 ms.
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Runnable r = () -> {
                    // The timer fires on its own thread, and by the time the posted task runs 500
                    // ms later the activity may be gone.
                    if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                        return;
                    }
                    dismissLoadingDialog();
                    // The connection error with code -2000 is sent only while idle is still false.
                    if (!idle) {
                        ((PbHandler) handler).sendTradeConnectError(-2000, pageIndex, subIndex, PbJYDataManager.getInstance().getCurrentTradeData().cid);
                    }
                };
                postToHandlerDelayed(r, 500);
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    protected void dismissLoadingDialog() {
        // Cancels the timer but keeps the reference; openDefaultAccount replaces it with a new
        // Timer.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            // Cleared only when the dialog was showing, so the next openDefaultAccount builds a
            // new one.
            loadingDialog = null;
        }
    }

    @Override
    protected BaseViewHolder createViewHolder() {
        return createPositionViewHolder();
    }

    /**
     * The primary, secondary and tertiary function ids all return the same value, 902206.
     */
    @Override
    protected int getFunctionIdPrimary() {
        return 902206;
    }

    @Override
    protected int getFunctionIdSecondary() {
        return 902206;
    }

    @Override
    protected int getFunctionIdTertiary() {
        return 902206;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击持仓item，设置当前期权并切换到下单页
        Observable.create((ObservableOnSubscribe<PbCodeInfo>) o -> {
            // Runs on an io thread; an empty row completes the stream without a value, so no page
            // switch happens.
            Object object = parent.getItemAtPosition(position);
            if (object == null) {
                o.onComplete();
            } else {
                JSONObject jsonObject = (JSONObject) object;
                // Field "63" gives the contract code, and field "54" is turned together with that
                // code into a quote market id, then narrowed to short.
                String optionCode = jsonObject.getAsString("63");
                int marketId = PbTradeData.GetHQMarketFromTradeMarket(jsonObject.getAsString("54"), optionCode);
                PbCodeInfo curOptionCode = new PbCodeInfo();
                curOptionCode.MarketID = (short) marketId;
                curOptionCode.ContractID = optionCode;
                PbGlobalData.getInstance().setCurrentOption(curOptionCode);
                o.onNext(curOptionCode);
                o.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribe((optionCode) -> {
                    ((PbTradeDetailActivity) getActivity()).setOrderPageChecked(0);
                });
    }

    /**
     * createViewHolder delegates here, so overriding this method changes the holder that initView
     * casts and uses.
     */
    protected OptionPositionViewHolder createPositionViewHolder() {
        return new OptionPositionViewHolder(getContext());
    }


}
