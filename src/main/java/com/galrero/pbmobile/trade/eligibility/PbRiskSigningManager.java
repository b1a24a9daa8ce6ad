/*
 * Runs a three-step exchange with the trade module so the user can sign a risk confirmation: a
 * status query (function 20001), a content query (20007) keyed by a value from the first reply,
 * and a signing submission (20008) after the user confirms a dialog. Each request stores its
 * request number in pendingRequestNo and starts a five-second timer. preProcess accepts only
 * module 90002 replies whose number matches, cancels the timer, and then either moves to the next
 * step or shows a message dialog. The static requestInFlight flag blocks a new queryRiskStatus
 * until a step ends by error, timeout, cancel or a signing reply.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.utils.PbMsgPreProcessor;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUIManager;

import io.reactivex.annotations.NonNull;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 签署风险书
 */
public class PbRiskSigningManager implements PbMsgPreProcessor {
    /**
     * Found through the platform controller in the constructor. All three requests go through its
     * WTRequest, whose return value is the number that replies are matched against.
     */
    private PbTradeRequestService tradeRequestService;

    /**
     * Single shared instance. The state fields are static, so every caller sees the same pending
     * request.
     */
    private static final PbRiskSigningManager INSTANCE = new PbRiskSigningManager();
    /**
     * Overwritten on every getInstance call, so requests use the top page and cid that were
     * current at the latest call. Both page ids take the same value.
     */
    private static int topPageId, requestPageId, currentCid;
    /**
     * Request number of the latest outgoing request. A reply with any other requestNO is ignored
     * by preProcess, and its timer keeps running.
     */
    private static int pendingRequestNo;
    /**
     * Set by startTimeout. It is cleared by an error or timeout dialog, a dialog cancel, a missing
     * activity, or a 20008 reply. While true, queryRiskStatus does nothing.
     */
    static boolean requestInFlight = false;
    /**
     * Only the most recent timer is kept, so cancelTimeout can stop only that one.
     */
    private static Timer timeoutTimer;
    private static final String timeoutMessage = "请求超时!";
    private static final String alreadySignedMessage = "您已签署，无需重复签署!";

    /**
     * Refreshes the static page and cid snapshots before returning the shared instance, so callers
     * should call it from the page that is meant to own the dialogs.
     */
    public static PbRiskSigningManager getInstance() {
        topPageId = PbUIManager.getInstance().getTopPageId();
        requestPageId = PbUIManager.getInstance().getTopPageId();
        currentCid = PbJYDataManager.getInstance().getCurrentCid();
        return INSTANCE;
    }

    /**
     * The module lookup fills finder.mModuleObj, which is cast to the trade service.
     */
    private PbRiskSigningManager() {
        if (null == tradeRequestService) {
            PbModuleObject finder = new PbModuleObject();
            PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, finder);
            tradeRequestService = (PbTradeRequestService) finder.mModuleObj;
        }
    }

    /**
     * 拦截处理风险书请求的返回信息
     */

    @Override
    public void preProcess(Message msg) {
        if (null != msg) {
            Bundle bundle = msg.getData();
            if (null != bundle) {
                int functionNO = bundle.getInt("functionNO");
                int moduleId = bundle.getInt("moduleId");
                int requestNo = bundle.getInt("requestNO");

                // Only msg.what 1000 from module 90002 carrying a jData object is handled. Each
                // branch also requires requestNO to equal pendingRequestNo, so late or unrelated
                // replies fall through untouched.
                switch (msg.what) {
                    case 1000:// 交易通知处理
                        if (moduleId == 90002) {
                            JSONObject jsonObject = (JSONObject) bundle.getSerializable("jData");
                            if (null != jsonObject) {
                                if (functionNO == 20001 && pendingRequestNo == requestNo) {
                                    cancelTimeout();
                                    JSONArray jsonArray = (JSONArray) jsonObject.get("data");
                                    // Field "1" is parsed as an int. A negative value is treated
                                    // like empty data and ends the flow with the already-signed
                                    // message.
                                    int errorCode = PbSTD.StringToInt(jsonObject.getAsString("1"));
                                    if (Utils.isNullOrEmpty(jsonArray) || errorCode < 0) {
                                        showErrorDialog(alreadySignedMessage);
                                    } else {
                                        // Next step: the first row's 973 value is sent as the
                                        // 20007 query. The 20001 timer was already canceled, so
                                        // the new request starts its own timer.
                                        requestRiskSigning(((JSONObject) jsonArray.get(0)).getAsString("973"));
                                    }
                                    handleResponse(msg);
                                } else if (functionNO == 20007/*风险书查询*/ && pendingRequestNo == requestNo) {
                                    cancelTimeout();
                                    JSONArray array = (JSONArray) jsonObject.get("data");
                                    int errorCode = PbSTD.StringToInt(jsonObject.getAsString("1"));
                                    if (Utils.isNullOrEmpty(array) || errorCode < 0) {
                                        showErrorDialog(alreadySignedMessage);
                                    } else {
                                        // The flow continues only if the content reply has rows
                                        // and a non-negative code.
                                        processSignedRisks(array, bundle.getInt("reservId"));
                                    }
                                    handleResponse(msg);
                                } else if (functionNO == 20008 && pendingRequestNo == requestNo/*风险书签署*/) {
                                    cancelTimeout();
                                    PbLog.d("签署成功 20008==返回" + bundle);
                                    handleResponse(msg);
                                    // A signing reply ends the flow. No dialog is shown here; only
                                    // the busy flag is cleared.
                                    requestInFlight = false;
                                }

                            }
                            break;
                        }
                    default:
                        break;
                }
            }
        }
    }

    private void handleResponse(Message msg) {
    }


    /**
     * Decides from the first row's 974 flag. An empty flag, "1" or "0" means there is nothing to
     * sign and shows the already-signed message. Any other value, such as "2", opens the risk
     * dialog.
     */
    private void processSignedRisks(@NonNull JSONArray array, int reservId) {
        String flag = ((JSONObject) array.get(0)).getAsString("974");
        if (TextUtils.isEmpty(flag) || "1".equals(flag) || "0".equals(flag)) {
            showErrorDialog(alreadySignedMessage);
        } else {
            showRiskDialog(array);
        }
    }

    private void showRiskDialog(@NonNull JSONArray array) {
        // Joins the non-empty 972 texts of all rows in order and skips null rows; for example,
        // rows "A", "" and "B" give "AB". The same joined text is shown (after formatRiskText) and
        // is submitted on confirm.
        final StringBuilder signContent = new StringBuilder();
        for (Object obj : array) {
            if (obj == null) continue;
            JSONObject jsonObject = (JSONObject) obj;
            String text = jsonObject.getAsString("972");
            if (!TextUtils.isEmpty(text)) {
                signContent.append(text);
            }
        }
        final String riskId = ((JSONObject) array.get(0)).getAsString("973");//签字风险ID
        Activity activity = PbActivityStack.getInstance().getCurrentActivity();
        // Without a current activity the dialog cannot be built, so the busy flag is cleared
        // instead of leaving the flow stuck.
        if (activity != null) {
            RiskPromptDialog dialog = new RiskPromptDialog(activity);
            dialog.message.set(PbEligibilityManager.formatRiskText(signContent));
            // The dialog is not cancelable, so the flow continues only through its two buttons.
            // Cancel clears the flag; confirm leaves it set and sends 20008.
            dialog.setCancelable(false);
            dialog.content.set("越级交易风险确认书");
            dialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestInFlight = false;
                }
            }).setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitSigning(riskId, signContent.toString());
                }
            }).show();
        } else {
            requestInFlight = false;
        }
    }

    /**
     * Sends the joined text under 972 and the risk id under 973 as function 20008, then restarts
     * the timeout.
     */
    private void submitSigning(String riskId, String signing) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("972", signing);
        jsonObject.put("973", riskId);

        // The signing request's number is stored in pendingRequestNo so its reply is matched.
        pendingRequestNo = tradeRequestService.WTRequest(topPageId, requestPageId, currentCid, 20008, jsonObject.toJSONString());
        startTimeout();
    }

    /**
     * Entry point. It is ignored while a step is pending; otherwise it sends 20001 with an empty
     * body, using the ids captured by getInstance.
     */
    public void queryRiskStatus() {
        if (requestInFlight) {
            PbLog.d("cancel request while already running==");
            return;
        }
        PbLog.d("request==current page id="
                + PbUIManager.getInstance().getTopPageId() + "supposed to be902000");
        pendingRequestNo = tradeRequestService.WTRequest(topPageId, requestPageId, currentCid, 20001, "");
        startTimeout();
    }

    private void requestRiskSigning(String riskId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("973", riskId);
        String request = jsonObject.toJSONString();
        pendingRequestNo = tradeRequestService.WTRequest(topPageId, requestPageId, currentCid, 20007, request);
        startTimeout();
    }

    /**
     * Marks the flow busy and schedules a one-shot check after 5000 ms. If no matching reply
     * cancels the timer first, the timeout message is shown, and showing it clears the flag.
     */
    private void startTimeout() {
        requestInFlight = true;
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread cannot touch views, so the dialog is posted to the current
                // activity's UI thread. If there is no current activity at that moment, no dialog
                // is shown and the busy flag is cleared.
                Activity current = PbActivityStack.getInstance().getCurrentActivity();
                if (current == null) {
                    requestInFlight = false;
                    return;
                }
                current
                        .runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showErrorDialog(timeoutMessage);
                            }
                        });
            }
        }, 5000L);
    }

    /**
     * Stops only the latest timer. It does not clear requestInFlight; the branch that follows does
     * that.
     */
    private void cancelTimeout() {
        if (null != timeoutTimer) timeoutTimer.cancel();
    }

    private void showErrorDialog(String message) {
        // The message is shown only while the top page is still the one captured by getInstance,
        // so a user who has moved to another page sees no dialog. The busy flag is cleared either
        // way.
        if (PbUIManager.getInstance().getTopPageId() == topPageId) {
            new PbAlertDialog(PbActivityStack.getInstance()
                    .getCurrentActivity())
                    .build()
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        }
        requestInFlight = false;
    }

    /**
     * Lets callers check whether a step is pending before they start the flow.
     */
    public boolean isRequestInFlight() {
        return requestInFlight;
    }
}
