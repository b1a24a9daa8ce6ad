/*
 * Shows one trade user's personal details in a data-bound form backed by a PersonalDataManager and
 * a Presenter. On creation it sends a function 6032 query for the current cid on a background
 * thread and starts a 10-second timer. A matching reply to onDataAllReturn cancels the timer and
 * loads the first record of its data array into the manager off the UI thread. An empty array or
 * the timer firing ends in an exit dialog that cannot be cancelled; the timer reaches the UI only
 * as an MSG_USER_INFO_FAILED message handled in onOtherMsgReceived. The activity listens to the
 * handler while resumed and stops on pause, where it also dismisses the presenter.
 */
package com.galrero.pbmobile.trade.personalinfo;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.databinding.PbPersonalInfoBinding;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.personalinfo.bases.PbAsyncBaseActivity;
import com.galrero.pbmobile.trade.personalinfo.data.PersonalDataManager;
import com.galrero.pbmobile.trade.personalinfo.presenter.Presenter;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbPersonalInfoActivity extends PbAsyncBaseActivity {

    private Presenter presenter;
    PersonalDataManager dataManager;
    private PbTradeRequestService requestService;

    /**
     * Runs only the query timeout; shut down in onDestroy, after which scheduleTimeout returns
     * without scheduling.
     */
    private ScheduledThreadPoolExecutor scheduler;
    /**
     * Pending timeout task, replaced on each scheduleTimeout and cancelled once a reply is
     * handled.
     */
    private ScheduledFuture<?> timeoutFuture;

    /**
     * Trade connection id read once in onCreate; -1 makes queryUserInfo send nothing.
     */
    private int cid;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.scheduler = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(5);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.applySystemBarTint();

        dataManager = new PersonalDataManager();
        // The cid must be read before the Presenter is built, because the presenter receives it as
        // a copied int.
        cid = PbJYDataManager.getInstance().getCurrentCid();
        PbPersonalInfoBinding binding = DataBindingUtil.setContentView(this, R.layout.pb_personal_info);

        // Resets the edit state before it is bound to the layout below: read-only, not submitting,
        // nothing loaded.
        dataManager.setEditable(false);
        dataManager.editState.submitting.set(false);
        dataManager.editState.infoLoaded.set(false);

        // Looked up by module name and shared by the presenter and queryUserInfo.
        requestService = (PbTradeRequestService) PbH5Utils.queryModule("PbModuleTrade");
        // primaryIndex and secondaryIndex are already set here because super.onCreate fills them
        // from the getters below, all 820000.
        presenter = new Presenter(PbPersonalInfoActivity.this, dataManager, requestService, primaryIndex, secondaryIndex, cid);
        bindSaveClick(binding, presenter);

        ((TradeDetailHandler)uiHandler).addListeners(presenter);

        binding.setPresenter(presenter);
        binding.setEditeable(dataManager.editState);
        binding.setBean(dataManager.personalInfo);


        Toast.makeText(PbPersonalInfoActivity.this, "正在查询用户信息...", Toast.LENGTH_SHORT).show();
        // Query and timer run on the base class executor, not the UI thread; the timer starts
        // after the request is sent.
        post(new Runnable() {
            @Override
            public void run() {
                queryUserInfo();
                scheduleTimeout();
            }
        });

    }

    // 保存信息后, 隐藏键盘
    private void bindSaveClick(final PbPersonalInfoBinding binding, Presenter presenter) {
        presenter.setOnSaveClickedListener(new Presenter.OnSaveClicked() {
            @Override
            public void onSave() {
                binding.etFieldOne.clearFocus();
                binding.etFieldTwo.clearFocus();
                binding.etFieldFive.clearFocus();
                binding.etFieldFour.clearFocus();
                binding.etFieldSix.clearFocus();
            }

        });
    }

    // 10秒后仍未取消则发送查询失败消息
    final void scheduleTimeout() {
        // Drops any earlier timer so at most one is pending.
        cancelTimeout();
        // Scheduling on a shut-down executor is rejected with an exception, so after onDestroy it
        // returns early.
        if (scheduler.isShutdown()) {
            return;
        }
        // After 10 seconds the task sends MSG_USER_INFO_FAILED unless cancelTimeout ran first.
        timeoutFuture = scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                if (uiHandler != null) {
                    sendMsgToMainHandler(Utils.MSG_USER_INFO_FAILED, null);
                }
            }
        }, 10, TimeUnit.SECONDS);
    }

    private void cancelTimeout() {
        if (timeoutFuture != null && !timeoutFuture.isCancelled()) {
            timeoutFuture.cancel(true);
        }
    }

    @Override
    public void onDataAllReturn(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        // Replies are ignored unless this activity's own cid is currently logged in.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (tradeData == null || !tradeData.mTradeLoginFlag) {
            return;
        }
        // nReservID is used here as the cid when looking up the user.
        PbUser user = PbJYDataManager.getInstance().getUserByCid(nReservID);
        if (user == null) {
            return;
        }
        // Only module 90002 replies for function 6032, the function queryUserInfo sends, are
        // handled.
        if (nModuleID == 90002 && nFunctionID == 6032) {
            String loginType = user.getLoginType();
            // Only login types "0" and "6" are processed; for any other type the timer is left
            // running, so the failure dialog appears after 10 seconds.
            if ("0".equalsIgnoreCase(loginType) || "6".equalsIgnoreCase(loginType)) {
                // Field "1" holds the status code; a negative value means the query failed.
                int errorID = PbSTD.StringToInt(jData.getAsString("1"));
                if (errorID < 0) {
                    cancelTimeout();
                    handleQueryError(errorID);
                } else {
                    // Records arrive in the "data" array.
                    JSONArray infos = (JSONArray) jData.get("data");
                    if (com.galrero.pbmobile.trade.eligibility.Utils.isNullOrEmpty(infos)) {
                        cancelTimeout();
                        showExitDialog("用户信息为空", "退出", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    } else {
                        // Only the first record is used.
                        final JSONObject info = (JSONObject) infos.get(0);
                        // The timer is not cancelled on this path, so the failure dialog still
                        // follows 10 seconds after the query.
                        if (info == null) {
                            handleQueryError(errorID);
                        } else {
                            cancelTimeout();
                            // Loading runs on the executor; infoLoaded is set only after
                            // loadFromJson has finished.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    dataManager.loadFromJson(info);
                                    dataManager.editState.infoLoaded.set(true);
                                }
                            });
                        }
                    }
                }
            }
        }
    }


    @Override
    protected void onResume() {
        // Registers for handler callbacks each time the activity returns to the foreground;
        // onPause removes it again.
        super.onResume();
        ((TradeDetailHandler)uiHandler).addListeners(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((TradeDetailHandler)uiHandler).removeListeners(this);
        if (presenter != null) {
            presenter.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow drops a pending timeout so it cannot fire after the activity is gone.
        scheduler.shutdownNow();
    }

    final void queryUserInfo() {
        // With cid -1 no request is sent, and the timer started alongside still shows the failure
        // dialog after 10 seconds.
        if (cid != -1) {
            // Function 6032 with empty parameters; the reply is handled by the 6032 branch of
            // onDataAllReturn.
            requestService.WTRequest(primaryIndex, secondaryIndex, cid, 6032, "");
        }
    }

    private void handleQueryError(int errorID) {
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        switch (msg.what) {
            //查询用户信息超时
            case Utils.MSG_USER_INFO_FAILED:
                showExitDialog("查询用户信息失败", "退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                break;
        }
    }

    @Override
    protected int getUiId() {
        // The same id is returned for the UI and both indexes; the base onCreate reads all three.
        return 820000;
    }

    @Override
    protected int getSecondaryIndex() {
        return 820000;
    }

    @Override
    protected int getPrimaryIndex() {
        return 820000;
    }

    /**
     * Back press and outside touches cannot close the dialog, so the button's listener is the only
     * way out.
     */
    private void showExitDialog(String msg, String btnText, View.OnClickListener clickListener) {
        PbAlertDialog dialog = new PbAlertDialog(this);
        dialog.build()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMessage(msg)
                .setPositiveButton(btnText, clickListener);
        dialog.show();
    }


}
