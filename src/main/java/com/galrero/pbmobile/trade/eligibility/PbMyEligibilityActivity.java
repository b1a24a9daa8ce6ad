/*
 * Shows the user's risk-test result. onPreCreated binds the layout to a PbMyRiskTestPresenter and
 * registers handler under uiId 820010. updatePageName runs there and again in every onResume; it
 * resets the presenter and sends a function-20001 query. A 20001 reply with a row binds the result
 * and both dates. A reply with an empty list falls back to a function-9111 query, whose first row
 * supplies only the result. Each request arms a timeout that either reply removes; if the timeout
 * fires, a dialog offers to start over from 20001 or to leave.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.databinding.PbActivityMyEligibilityBinding;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/*
 * 风险测评结果查看
 */
public class PbMyEligibilityActivity extends PbBaseActivity {

    /**
     * This value is used as the Message.what of the timeout, not as a delay: the message with what
     * 15000 is posted after REQUEST_TIMEOUT_MS, which is 5000 ms.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final int REQUEST_TIMEOUT_MS = 5000;
    private PbTradeRequestService tradeService;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            int functionNo = data.getInt("functionNO");
            switch (msg.what) {
                case 1000:
                    if (functionNo == 20001) {
                        handler.removeMessages(TIMEOUT_MS);
                        JSONObject jsonObject = (JSONObject) data.getSerializable("jData");
                        // A reply without jData still removes the timeout but changes nothing on
                        // screen.
                        if (jsonObject != null) {
                            JSONArray jsonArray = (JSONArray) jsonObject.get("data");
                            if (jsonArray != null && jsonArray.size() > 0) {
                                JSONObject bodyObj = (JSONObject) jsonArray.get(0);
                                if (bodyObj != null) {
                                    String testResult = bodyObj.getAsString("574");
                                    String testIndate = bodyObj.getAsString("610");
                                    String testTime = bodyObj.getAsString("575");
                                    // Field 574 fills the result slot, 610 the validity slot and
                                    // 575 the test-date slot; the presenter shows the validity
                                    // date whenever it is non-empty.
                                    presenter.bindResult(testResult, testIndate, testTime);
                                }
                            } else {
                                // The fallback query re-arms the timeout, so the 9111 reply must
                                // arrive within another 5 seconds.
                                queryRiskTestResult();
                            }
                        }
                    } else if (functionNo == 9111) {
                        handler.removeMessages(TIMEOUT_MS);
                        JSONObject jsonObject = (JSONObject) data.getSerializable("jData");
                        if (jsonObject != null) {
                            JSONArray jsonArray = (JSONArray) jsonObject.get("data");
                            if (jsonArray != null && jsonArray.size() > 0) {
                                JSONObject bodyObj = (JSONObject) jsonArray.get(0);
                                String testResult = bodyObj.getAsString("574");
                                // Only the result changes; the date text stays as updatePageName
                                // left it, which is empty after its reset.
                                presenter.setResult(testResult);
                            } else {
                                // An empty 9111 list leaves the page in its no-result state.
                                presenter.bindResult(null, null, null);
                            }
                        }
                    }
                    break;

                case TIMEOUT_MS:
                    showQueryTimeoutDialog();
                    break;
            }
        }
    };
    private PbMyRiskTestPresenter presenter;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        PbActivityMyEligibilityBinding binding = DataBindingUtil.setContentView(this, R.layout.pb_activity_my_eligibility);
        presenter = new PbMyRiskTestPresenter(this);
        binding.setPresenter(presenter);
        new PbSystemBarEngine(this).applySystemBarTint();
        uiId = 820010;
        uiHandler = handler;
        updatePageName();
    }

    final void updatePageName() {
        // Resetting first means a stale result is never shown while the query runs, and a query
        // that fails leaves the no-result texts in place.
        presenter.bindResult(null, null, null);
        //首先尝试v2
        if (tradeService == null) {
            PbModuleObject moduleObject = new PbModuleObject();
            PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
            tradeService = (PbTradeRequestService) moduleObject.mModuleObj;
        }
        tradeService.WTRequest(uiId, uiId, PbJYDataManager.getInstance().getCurrentCid(), 20001, "");
        handler.removeMessages(TIMEOUT_MS);
        handler.sendEmptyMessageDelayed(TIMEOUT_MS, REQUEST_TIMEOUT_MS);
    }

    /*
     * 查询风险测评结果
     */
    private void queryRiskTestResult() {
        //尝试v1
        if (tradeService == null) {
            // This lookup is normally skipped, because updatePageName has already set
            // tradeService.
            PbModuleObject moduleObject = new PbModuleObject();
            PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
            tradeService = (PbTradeRequestService) moduleObject.mModuleObj;
        }
        tradeService.WTRequest(uiId, uiId, PbJYDataManager.getInstance().getCurrentCid(), 9111, "");
        handler.removeMessages(TIMEOUT_MS);
        handler.sendEmptyMessageDelayed(TIMEOUT_MS, REQUEST_TIMEOUT_MS);
    }

    private void showQueryTimeoutDialog() {
        new PbAlertDialog(PbActivityStack.getInstance().getCurrentActivity()).build().setMessage("查询超时").setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("重新查询", view -> updatePageName())
                .setNegativeButton("退出", view -> finish())
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Together with the call in onPreCreated, this sends the query again each time the page
        // returns to the foreground.
        updatePageName();
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeMessages(TIMEOUT_MS);
    }
}
