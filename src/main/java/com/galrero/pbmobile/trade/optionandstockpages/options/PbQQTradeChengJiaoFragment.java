/*
 * Shows the day's option dealings, refreshing them whenever the fragment becomes visible or
 * resumes while visible. Each refresh registers this fragment's handler with the PbJYDataManager
 * singleton, sends a request and stores its sequence number in requestId. onDataAllReturn acts
 * only on the reply carrying that number: it hides any loading dialog and hands the reply's "data"
 * array to the adapter. showLoading pairs a non-cancelable dialog with a timer; hideLoading
 * cancels both.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options;

import android.app.Dialog;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionDealingsAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionDealingsViewholder;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeBaseFragment;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQQTradeChengJiaoFragment extends PbTradeBaseFragment {

    private Dialog loadingDialog;
    private int requestId;
    private OptionDealingsAdapter adapter;

    @Override
    protected BaseViewHolder createViewHolder() {
        // Delegating to startPageMonitor lets a subclass supply its own holder; initView's cast
        // needs that holder to be an OptionDealingsViewholder.
        return startPageMonitor();
    }

    protected OptionDealingsViewholder startPageMonitor() {
        return new OptionDealingsViewholder(getActivity());
    }

    @Override
    public void initView() {
        super.initView();
        adapter = new OptionDealingsAdapter(getContext());
        ((OptionDealingsViewholder)viewHolder).setAdapter(adapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The handler is registered before the request goes out, so it is already in place
            // when the request is sent.
            PbJYDataManager.getInstance().setHandler(handler);
            requestId = openDefaultAccount();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same refresh as becoming visible, but skipped while isHidden() is true.
        if (!isHidden()) {
            PbJYDataManager.getInstance().setHandler(handler);
            requestId = openDefaultAccount();
        }
    }

    //请求当日成交，返回请求序号
    public int openDefaultAccount() {
        // Returns the request sequence number, later matched against funRequestNo in onDataAllReturn.
        return PbJYDataManager.getInstance().Request_DRCJ(-1, pageIndex, subIndex);
    }

    //重新请求当日成交
    public void refreshDealings() {
        requestId = openDefaultAccount();
    }

    @Override
    public void onDataAllReturn(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

        // Stale replies are dropped: after two refreshes giving requestId 7 then 8, a late reply
        // numbered 7 is ignored.
        if (funRequestNo == requestId) {
            hideLoading();
            JSONObject object = PbJYDataManager.getInstance().getCurrentTradeData().GetDRCJ();
            // When GetDRCJ returns null, the list keeps whatever it showed before.
            if (null != object) {
                JSONArray array = (JSONArray) object.get("data");
                adapter.setDataList(array);
            }
        }
    }


    @Override
    protected int getFunctionIdPrimary() {
        // All three function-id levels return the same id, 902202.
        return 902202;
    }

    @Override
    protected int getFunctionIdSecondary() {
        return 902202;
    }

    @Override
    protected int getFunctionIdTertiary() {
        return 902202;
    }

    /**
     * Starts true and showLoading sets it false; the timeout error is only reported while it is
     * false.
     */
    boolean idle = true;

    //显示loading页面
    protected void showLoading() {
        //如果之前的弹框存在，则先关闭
        hideLoading();
        idle = false;
        // A dialog that still exists but is not showing is reused rather than rebuilt.
        if (null == loadingDialog) {
            loadingDialog = new Dialog(PbActivityStack.getInstance().getCurrentActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();

        // hideLoading above already cancelled any previous timer, so a fresh timer is made on each
        // call.
        timeoutTimer = null;
        timeoutTimer = new Timer();
        // The delay is getWtTimeout seconds converted to milliseconds; a timeout of 30 fires after
        // 30000 ms.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // The task runs on the timer's thread, so the dialog work is passed to
                // postToHandlerDelayed with a further 500 ms delay.
                PbQQTradeChengJiaoFragment.this.postToHandlerDelayed(() -> {
                    // If the activity is gone or closing, nothing is hidden or reported.
                    if (getActivity() == null
                            || getActivity().isDestroyed()
                            || getActivity().isFinishing()) {

                        return;
                    }

                    hideLoading();
                    if (!idle) {
                        ((PbHandler) handler).sendTradeConnectError(-2000, pageIndex, subIndex, PbJYDataManager.getInstance().getCurrentTradeData().cid);
                    }
                }, 500);
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    private Timer timeoutTimer = null;

    protected void hideLoading() {

        if (null != timeoutTimer) {
            // The timer field is not cleared, but cancelling an already cancelled Timer has no
            // effect.
            timeoutTimer.cancel();
        }


        // Only a showing dialog is torn down and nulled.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    protected PbTradeData getTradeData() {
        return PbJYDataManager.getInstance().getCurrentTradeData();
    }

}
