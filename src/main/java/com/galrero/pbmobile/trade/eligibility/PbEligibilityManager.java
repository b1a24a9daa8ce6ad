/*
 * Runs a chain of suitability and risk checks for one logged-in trade account, one server request
 * at a time, and picks each next step from the server's reply or from the user's choice in a
 * dialog. startCheck records the account, turns the manager on and, one second later, sends the
 * first request. Replies arrive through preProcess into dispatchMessage, which matches each one by
 * function number and stored request number and then calls the handler for that step. Every
 * request goes through the trade module's WTRequest, using page ids captured when the check
 * starts. Timeouts, failed or empty replies, and the final ID-expiry step end the chain by
 * clearing the active flag.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.pbmobile.utils.PbMsgPreProcessor;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import io.reactivex.annotations.NonNull;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Implements PbMsgPreProcessor so that trade replies reach dispatchMessage. One shared instance
 * holds the state of the single check in progress, so starting a new check discards the old one.
 */
public class PbEligibilityManager implements PbMsgPreProcessor {
    private static final String logTag = "PbEligibilityManager";
    private static PbEligibilityManager instance;
    /**
     * Seconds a tracked request may go unanswered before startTimeout turns the manager off; 15
     * gives a 15000 ms timer.
     */
    private static final int timeoutSeconds = 15;
    /**
     * False while a timeout timer is running, and true again after cancelTimeout or
     * resetCheckState.
     */
    private boolean idle = true;
    /**
     * Minimum acceptable risk levels per login type, read from the Appropriate section of the
     * trade INI with a default of 2. checkRiskLevel treats an account at or below the matching
     * value as too low.
     */
    private int lowestOptionLevel;
    private int lowestStockLevel;
    private int lowestMarginLevel;
    /**
     * Dialog texts from the INI, where empty means no text is configured. Only noLevelPrompt has a
     * built-in fallback; the others are shown as read.
     */
    private String noLevelPrompt = "";
    private String lowLevelPrompt = "";
    private String willPastPrompt = "";
    private String confirmPrompt = "";
    /**
     * Filled from the latest 20001 reply by dispatchRiskResponse. riskNotice (field 976) makes
     * requestRiskOrder skip the 20007 request. confirmFlag (field 957) decides whether declining a
     * risk test logs the account out. riskType (field 574) fills the %s in the no-level prompt.
     */
    private String riskNotice, confirmFlag, riskType;
    // 1：先查询适当性 0：直接进行身份证到期查询
    private int riskSupport = 1;
    /**
     * Gate for dispatchMessage: replies are ignored unless a check is running. startCheck sets it;
     * timeouts, failed or empty replies, the ID-expiry step and dialog logouts clear it.
     */
    private boolean active;
    /**
     * Single worker thread, so the 20011 submission and the 20001 request that follows it run off
     * the click handler, one after the other.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    PbTradeRequestService tradeService;
    /**
     * Both are taken from the top UI page by refreshTopPage and passed with every WTRequest.
     */
    int sourcePageId, targetPageId;
    /**
     * Account being checked; it is 0 after resetCheckState, and its login state gates every reply.
     */
    int tradeCid;
    /**
     * Request numbers returned by WTRequest for the 20010, 20008 and 9134 calls. The reply's
     * requestNO is compared with them so that only the awaited reply moves the flow on.
     */
    private int queryRequestNo, confirmRequestNo, riskRequestNo;
    /**
     * Slot 0 holds the 20001 request, slot 1 the 20004 agreement, slot 2 the 6406 ID-expiry query
     * and slot 3 the 20007 request.
     */
    private int[] requestNos;

    /**
     * Looks up the trade module through the platform controller, which fills moduleObject, and
     * keeps it as the request service. loadConfig runs only here, so later INI changes are not
     * picked up, except ShowRefuseOption, which showRefuseDialog rereads on every call.
     */
    private PbEligibilityManager() {
        PbModuleObject moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        tradeService = (PbTradeRequestService) moduleObject.mModuleObj;
        requestNos = new int[4];
        loadConfig();
    }

    /**
     * Creates the manager on the first call; later calls return the same object and so share its
     * check state.
     */
    public static PbEligibilityManager getInstance() {
        if (instance == null) {
            instance = new PbEligibilityManager();
        }
        return instance;
    }

    /**
     * Hook from the message pre-processing chain; it passes every message unchanged to
     * dispatchMessage.
     */
    @Override
    public void preProcess(Message msg) {
        dispatchMessage(msg);
    }

    /*-------------------------------------------data---------------------------------------------*/

    private void loadConfig() {
        PbIniFile tradeInfo = PbGlobalData.getInstance().getTradeCfgIni();
        // Each level falls back to 2 when its key is missing.
        lowestStockLevel = tradeInfo.ReadInt("Appropriate", "LowestPJDJStock", 2);
        lowestMarginLevel = tradeInfo.ReadInt("Appropriate", "LowestPJDJRZRQ", 2);
        lowestOptionLevel = tradeInfo.ReadInt("Appropriate", "LowestPJDJOption", 2);
        noLevelPrompt = tradeInfo.ReadString("Appropriate", "RiskNoLevelOrPast", "");
        lowLevelPrompt = tradeInfo.ReadString("Appropriate", "RiskLowLevel", "");
        willPastPrompt = tradeInfo.ReadString("Appropriate", "RiskLevelWillPast", "");
        confirmPrompt = tradeInfo.ReadString("Appropriate", "RiskNeedConfirm", "");

        // The INI stores a line break as a backslash followed by n. These two characters are
        // turned into a real newline, so a stored A, backslash, n, B is shown as two lines.
        noLevelPrompt = noLevelPrompt.contains("\\n") ? noLevelPrompt.replace("\\n", "\n") : noLevelPrompt;
        lowLevelPrompt = lowLevelPrompt.contains("\\n") ? lowLevelPrompt.replace("\\n", "\n") : lowLevelPrompt;
        willPastPrompt = willPastPrompt.contains("\\n") ? willPastPrompt.replace("\\n", "\n") : willPastPrompt;
        confirmPrompt = confirmPrompt.contains("\\n") ? confirmPrompt.replace("\\n", "\n") : confirmPrompt;

        // 1 starts with the 20010 suitability query and 0 goes straight to the 6406 ID-expiry
        // query. Any other value makes startCheck send nothing.
        riskSupport = tradeInfo.ReadInt("Appropriate", "RiskSupport", 1);
    }

    /*--------------------------------------message dispatch-------------------------------------*/

    public void dispatchMessage(Message msg) {
        // Replies that arrive after a timeout or after the chain has ended are dropped here.
        if (!active) {
            return;
        }
        if (msg != null) {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                // reservId carries the reply's account id, which is used to look up the user and
                // is passed on to the step handlers.
                int moduleId = bundle.getInt("moduleId");
                int funcNO = bundle.getInt("functionNO");
                int requestNO = bundle.getInt("requestNO");
                int cid = bundle.getInt("reservId");
                // A reply is handled only while the account under check is still logged in, so
                // after a dialog logout any later replies stop here.
                PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeCid);
                if (currentTradeData == null || !currentTradeData.mTradeLoginFlag) {
                    return;
                }
                PbUser pbuser = PbJYDataManager.getInstance().getUserByCid(cid);

                switch (msg.what) {
                    case 1000: {
                        if (moduleId == 90002) {

                            /*--------------- 适当性流程 start ---------------*/
                            if (pbuser != null) {

                                // Only login types 0, 5 and 6 take part, the same three that
                                // checkRiskLevel maps to configured thresholds.
                                String loginType = pbuser.getLoginType();
                                // 期权、融资、股票登录
                                if (!"0".equalsIgnoreCase(loginType) && !"5".equalsIgnoreCase(loginType)
                                        && !"6".equalsIgnoreCase(loginType)) {
                                    return;
                                }
                                JSONObject respMsg = (JSONObject) bundle.getSerializable("jData");
                                if (respMsg == null) {
                                    return;
                                }
                                // Field 1 is the reply's result code; a negative value marks a
                                // failed request.
                                int error = PbSTD.StringToInt(respMsg.getAsString("1"));

                                // Reply to the 20010 query. An empty data list or a negative code
                                // goes straight to the 20001 check; otherwise the first record may
                                // need the inadequacy dialog.
                                if ((funcNO == 20010) && (queryRequestNo == requestNO)) {

                                    cancelTimeout();
                                    // 情况1. 适当性查询，返回错误或者无数据，相当于不需要显示提示界面
                                    JSONArray jsonArray = (JSONArray) respMsg.get("data");
                                    if (jsonArray == null || jsonArray.isEmpty()) {
                                        requestAppropriateCheck();
                                    } else {
                                        if (error < 0) {
                                            // 查询返回错误，转入适当性检查
                                            requestAppropriateCheck();
                                        } else {
                                            // 情况2. 适当性查询， 返回别的信息，需要显示提示界面
                                            showInadequacyDialog((JSONObject) jsonArray.get(0), cid);
                                        }
                                    }
                                } else if ((funcNO == 20001) && (requestNos[0] == requestNO)) {

                                    // Reply to the 20001 check. A failure or an empty list ends
                                    // the chain here, while a record goes on to
                                    // dispatchRiskResponse.
                                    cancelTimeout();

                                    // 请求风控适当性检查
                                    if (error < 0) {
                                        setActive(false);
                                    } else {
                                        JSONArray array = (JSONArray) respMsg.get("data");
                                        if (array == null || array.isEmpty()) {
                                            setActive(false);
                                        } else {
                                            dispatchRiskResponse((JSONObject) array.get(0), cid);
                                        }
                                    }
                                } else if ((funcNO == 6406) && (requestNos[2] == requestNO)) {

                                    // Reply to the 6406 ID-expiry query, which is the last step. A
                                    // failure or no data just turns the manager off; a record may
                                    // show the expiry notice first.
                                    cancelTimeout();
                                    if (error < 0) {
                                        setActive(false);
                                    } else {
                                        JSONArray array = (JSONArray) respMsg.get("data");
                                        if (array == null || array.isEmpty()) {
                                            setActive(false);
                                        } else {
                                            showIdExpiry((JSONObject) array.get(0), cid);
                                        }
                                    }
                                } else if ((funcNO == 20007) && (requestNos[3] == requestNO)) {

                                    // Reply to 20007. A failure or no data moves on to the 9134
                                    // risk query; a record goes to handleRiskArray.
                                    cancelTimeout();
                                    JSONArray array = (JSONArray) respMsg.get("data");
                                    if (Utils.isNullOrEmpty(array) || error < 0) {
                                        requestRiskTest();
                                    } else {
                                        handleRiskArray(array, cid);
                                    }
                                } else if ((funcNO == 20008) && (confirmRequestNo == requestNO)) {

                                    // The 20008 confirmation reply is not inspected; any answer
                                    // moves on to the 9134 query.
                                    cancelTimeout();
                                    requestRiskTest();
                                } else if ((funcNO == 9134) && (riskRequestNo == requestNO)) {

                                    // Reply to 9134. A failure or no data moves on to the
                                    // ID-expiry query; a record goes to showRiskWarning.
                                    cancelTimeout();
                                    JSONArray array = (JSONArray) respMsg.get("data");
                                    if (Utils.isNullOrEmpty(array) || error < 0) {
                                        requestCheckStep();
                                    } else {
                                        showRiskWarning(array, cid);
                                    }
                                }
                            /*--------------- 适当性流程 end ---------------*/
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }

    /*---------------------------------------风控处理------------------------------------------*/

    private void handleRiskArray(@NonNull JSONArray array, int cid) {
        // Field 974 of the first record decides the path. Empty, 0 or 1 moves on to the 9134
        // query, and any other value, for example 2, opens the confirmation dialog.
        String level = ((JSONObject) array.get(0)).getAsString("974");

        if (TextUtils.isEmpty(level) || "1".equals(level) || "0".equals(level)) {
            requestRiskTest();
        } else {
            showRiskDialog(array);
        }
    }

    /**
     * Joins field 972 of every non-null record, with no separator, into one prompt, and takes the
     * code from field 973 of the first record. Cancelling moves on to the 9134 query; confirming
     * sends both values back as a 20008 request. With no current activity, no dialog is shown and
     * no request follows.
     */
    private void showRiskDialog(@NonNull JSONArray array) {
        StringBuilder riskPrompt = new StringBuilder();
        for (Object aJsonArray : array) {
            JSONObject obj = (JSONObject) aJsonArray;
            if (obj != null) {
                String msg = obj.getAsString("972");
                if (!TextUtils.isEmpty(msg)) {
                    riskPrompt.append(msg);
                }
            }
        }
        String code = ((JSONObject) array.get(0)).getAsString("973");
        Activity top = PbActivityStack.getInstance().getCurrentActivity();

        if (top != null) {
            RiskPromptDialog dialog = new RiskPromptDialog(top);
            dialog.message.set(formatRiskText(riskPrompt));
            dialog.content.set("越级交易风险确认书");
            dialog.setCancelListener(v -> requestRiskTest())
                    .setConfirmListener(v -> submitRiskConfirm(code, riskPrompt.toString())).show();
        }
    }

    /**
     * After trimming, text that starts with '<' and ends with '>' is rendered as HTML; anything
     * else is returned as plain text. So '<b>x</b>' is shown bold, while 'x <b>' stays literal.
     */
    public static CharSequence formatRiskText(StringBuilder riskPrompt) {
        String unformatted = riskPrompt.toString().trim();
        if (unformatted.startsWith("<") && unformatted.endsWith(">")) {
            return Html.fromHtml(unformatted);
        }
        return unformatted;
    }

    /**
     * Sends the joined prompt and the code as a 20008 request, and stores its request number so
     * dispatchMessage can match the reply.
     */
    private void submitRiskConfirm(String code, String riskPrompt) {
        JSONObject object = new JSONObject();
        object.put("972", riskPrompt);
        object.put("973", code);
        String data = object.toJSONString();
        confirmRequestNo = tradeService.WTRequest(sourcePageId, targetPageId, tradeCid, 20008, data);
    }

    /*----------------------------------流程控制--------------------------------------------*/

    public void startCheck(int cid) {
        // Clears the previous run first so that old slot numbers cannot match a new reply. A cid
        // of 0 or less leaves the manager off and sends nothing.
        resetCheckState();
        tradeCid = cid;
        if (tradeCid > 0) {
            setActive(true);
            // The first request waits 1000 ms on a Timer thread, and the page ids come from
            // whichever page is on top at that moment.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    refreshTopPage();
                    if (riskSupport == 1) {
                        queryRiskLevel();
                    } else if (riskSupport == 0) {
                        requestCheckStep();
                    }
                }
            }, 1000);
        }
    }

    private void queryRiskLevel() {
        // The returned number goes into queryRequestNo; unlike the later steps, this request
        // starts no timeout.
        queryRequestNo = tradeService.WTRequest(sourcePageId, targetPageId, tradeCid, 20010, "");
    }

    /**
     * Needs fields 233, 234 and 243 all present and a current activity; otherwise it falls through
     * to the 20001 check. Field 234 is only checked, never sent. Confirming sends 233 and 243,
     * with 362 set to 1, as a 20011 request on the executor and then starts the 20001 check. The
     * 20011 reply is not matched by dispatchMessage.
     */
    private void showInadequacyDialog(JSONObject jsonObject, int cid) {
        String sqid = jsonObject.getAsString("233");
        String submit = jsonObject.getAsString("234");
        String msg = jsonObject.getAsString("243");
        if (TextUtils.isEmpty(sqid) || TextUtils.isEmpty(submit) || TextUtils.isEmpty(msg)) {
            requestAppropriateCheck();
        } else {
            Activity top = PbActivityStack.getInstance().getCurrentActivity();
            if (top == null) {
                requestAppropriateCheck();
            } else {
                PbInadequecyDialog dialog = new PbInadequecyDialog(top);
                dialog.content.set(Html.fromHtml(msg));
                dialog.title.set("温馨提示");
                dialog.setConfirmListener(v -> executor.execute(() -> {
                    JSONObject reqObj = new JSONObject();
                    reqObj.put("233", sqid);
                    reqObj.put("243", msg);
                    reqObj.put("362", "1");
                    tradeService.WTRequest(sourcePageId, targetPageId, tradeCid, 20011, reqObj.toJSONString());
                    requestAppropriateCheck();
                })).setCancelable(false).setCanceledOnTouchOutside(false).show();
            }
        }
    }

    /**
     * Clears the account, the four slot request numbers and both flags. queryRequestNo,
     * confirmRequestNo and riskRequestNo keep their last values.
     */
    private void resetCheckState() {
        tradeCid = 0;
        requestNos[0] = 0;
        requestNos[1] = 0;
        requestNos[2] = 0;
        requestNos[3] = 0;
        active = false;
        idle = true;
    }

    private void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Does nothing while the manager is off, which is why startCheck sets the active flag before
     * this runs. Source and target both get the current top page id.
     */
    private void refreshTopPage() {
        if (active) {
            sourcePageId = PbUIManager.getInstance().getTopPageId();
            targetPageId = PbUIManager.getInstance().getTopPageId();
        }
    }

    // 适当性检查。请求风控
    final void requestAppropriateCheck() {
        // Sends the 20001 risk check with an empty body and starts the 15 s timeout.
        requestNos[0] = tradeService.WTRequest(sourcePageId, targetPageId, tradeCid, 20001, "");
        startTimeout();
    }

    // 用户发起风控适当性协议申请
    private void sendRiskAgreement(String apprid, String riskpro, boolean isSign, String reserve1) {
        // Builds the 20004 body. Fields 937 and 938 echo the ids from the 20001 record, 362 is 1
        // for agree and 0 for refuse, and 190 carries the prompt text that was shown.
        // dispatchMessage has no branch for the 20004 reply, so the flow goes on without waiting.
        JSONObject riskObj = new JSONObject();
        riskObj.put("937", apprid);
        riskObj.put("938", riskpro);
        riskObj.put("362", isSign ? "1" : "0");
        riskObj.put("190", reserve1);
        String jyPwdJsonObj = riskObj.toJSONString();
        requestNos[1] = tradeService.WTRequest(sourcePageId, targetPageId, tradeCid, 20004, jyPwdJsonObj);
    }

    /**
     * Sends the 9134 risk query, stores it in riskRequestNo and starts the timeout; several paths
     * meet here.
     */
    final void requestRiskTest() {
        riskRequestNo = tradeService.WTRequest(sourcePageId, targetPageId, tradeCid, 9134, "");
        startTimeout();
    }

    // 交易时候，风险警示选项选择
    private void sendRiskChoice(boolean select) {
        // Reports the warning choice as 9135, with 362 set to 1 or 0. The reply is not matched,
        // and the caller moves on to the ID-expiry step.
        JSONObject riskObj = new JSONObject();
        riskObj.put("362", select ? "1" : "0");
        String jyPwdJsonObj = riskObj.toJSONString();
        tradeService.WTRequest(sourcePageId, targetPageId, tradeCid, 9135, jyPwdJsonObj);
    }

    // 身份证快到期查询
    final void requestCheckStep() {
        // Sends the 6406 ID-expiry query into slot 2 and starts the timeout; its reply leads to
        // the final step.
        requestNos[2] = tradeService.WTRequest(sourcePageId, targetPageId, tradeCid, 6406, "");
        startTimeout();
    }

    /*------------------------------------超时处理--------------------------------------------*/

    private Timer timeoutTimer;

    /**
     * Replaces any running timer, so only the latest request is timed. If no matching reply
     * cancels it within 15000 ms, the Timer thread turns the manager off and later replies are
     * ignored.
     */
    private void startTimeout() {
        cancelTimeout();
        idle = false;
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancelTimeout();
                setActive(false);
            }
        }, timeoutSeconds * 1000);
    }

    /**
     * Runs when an awaited reply arrives or the risk test page opens; with no timer running it
     * only resets idle.
     */
    private void cancelTimeout() {
        idle = true;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
    }

    /*---------------------------------处理风控查询相应数据-------------------------------------*/

    private void dispatchRiskResponse(JSONObject json, int cid) {
        // These three values are stored in fields because later dialogs, requestRiskOrder and
        // handleActivityResult read them after this record has been dropped.
        String state = json.getAsString("572");   //风测状态
        String isExpire = json.getAsString("672");  //风测等级过期
        confirmFlag = json.getAsString("957");    //风控确认
        String isNeedElevation = json.getAsString("935");
        riskNotice = json.getAsString("976");
        riskType = json.getAsString("574");   //风测等级

        // Checks run in this order. Field 935 equal to 1 jumps to the ID-expiry query. Otherwise
        // field 672 equal to 1 or 3 asks for a new risk test with request code 1001. Every other
        // case, including state 3, 4 or 5 in field 572, goes to checkRiskLevel.
        if (!TextUtils.isEmpty(isNeedElevation) && isNeedElevation.equals("1")) {
            requestCheckStep();
        } else if (!TextUtils.isEmpty(isExpire) && (isExpire.equals("1") || isExpire.equals("3"))) {
            showNormalPrompt(cid, confirmFlag, riskType, 1001);
        } else if (!TextUtils.isEmpty(state) && ("3".equals(state) || "4".equals(state) || "5".equals(state))) {
            checkRiskLevel(json, cid);
        } else {
            checkRiskLevel(json, cid);
        }
    }

    /**
     * code5722 receives riskType (field 574). Confirming opens the risk test with the given
     * request code. Cancelling logs the account out when Utils.isFlagSet accepts confirmFlag, and
     * otherwise moves on to the ID-expiry query.
     */
    private void showNormalPrompt(int cid, String confirmFlag, String code5722, int openTestResultCode) {
        String msg = TextUtils.isEmpty(noLevelPrompt) ? "您需要进行最新的\r\n适当性风险等级测评" : noLevelPrompt;
        // Formatting uses noLevelPrompt itself. The built-in fallback contains no %s, so it is
        // shown as it stands.
        msg = msg.contains("%s") ? String.format(noLevelPrompt, code5722) : msg;
        Activity top = PbActivityStack.getInstance().getCurrentActivity();

        new NormalPromptDialog(top).setMessage(msg).setCancelable(false).setCanceledOnTouchOutside(false)
                .setCancelListener(v -> {
                    if (Utils.isFlagSet(confirmFlag)) {
                        setActive(false);
                        logoutCid(cid);
                    } else {
                        requestCheckStep();
                    }
                }).setConfirmListener(v -> openRiskTest(openTestResultCode)).show();
    }

    /**
     * Stops the running timeout. With no configured URL, it opens the bundled evaluation page for
     * a result, which handleActivityResult expects under the same code (1001 or 1002). With a URL,
     * it opens that URL in an external viewer and moves on to the ID-expiry query at once, without
     * waiting for the test.
     */
    private void openRiskTest(int code) {
        cancelTimeout();
        Activity top = PbActivityStack.getInstance().getCurrentActivity();
        String riskTest = PbGlobalData.getInstance().getRiskTestUrl();
        if ("".equals(riskTest)) {
            Intent intent = new Intent(top, PbWebViewNoNativeTitleActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", "PbRiskEvaluatingPage/page.html");
            intent.putExtras(bundle);
            intent.putExtra("goback", "goback=0");
            top.startActivityForResult(intent, code);
        } else {
            top.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(riskTest)));
            requestCheckStep();
        }
    }

    /**
     * When cid is the current account and a trade page is on top, it logs the account out and
     * clears the current account, the profit alerts and the global cid entry. It then leaves the
     * page: a trade detail activity is finished, and any other page is sent to page 802002.
     * Otherwise it only logs out cid and removes it from the global data.
     */
    final void logoutCid(int cid) {
        int currentCid = PbJYDataManager.getInstance().getCurrentCid();
        if (currentCid == cid && PbHandler.isTradePageId(PbUIManager.getInstance().getTopPageId())) {
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;

            int i = PbJYDataManager.getInstance().getCurrentCid();
            PbJYDataManager.getInstance().logoutAccount(i);
            PbJYDataManager.getInstance().clearCurrentCid();
            ProfitCheckManager.getInstance().clearAlerts();
            PbGlobalData.getInstance().removeCid(i);

            // 如果当前顶部页面是交易详情页，直接finish
            if (PbActivityStack.getInstance().getCurrentActivity() instanceof PbTradeDetailActivity) {
                PbActivityStack.getInstance().getCurrentActivity().finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("pageId", 802002);
                PbUICommand command = new PbUICommand(802002,
                        PbActivityStack.getInstance().getCurrentActivity(), intent, false);
                PbUIManager.getInstance().execUICommand(command);
            }
        } else {
            PbJYDataManager.getInstance().logoutAccount(cid);
            PbGlobalData.getInstance().removeCid(cid);
        }
    }

    /**
     * The threshold depends on the login type: 0 uses lowestStockLevel, 5 uses lowestMarginLevel,
     * 6 uses lowestOptionLevel, and any other type uses 2. The account level comes from field 572
     * and defaults to 2. For example, with LowestPJDJStock at 2, a type 0 account at level 2 is
     * too low, while level 3 passes.
     */
    private void checkRiskLevel(JSONObject json, int cid) {
        int level = 2;
        PbUser pbuser = PbJYDataManager.getInstance().getUserByCid(cid);
        if (pbuser != null) {
            String loginType = pbuser.getLoginType();
            if ("0".equalsIgnoreCase(loginType)) {
                level = lowestStockLevel;
            } else if ("5".equalsIgnoreCase(loginType)) {
                level = lowestMarginLevel;
            } else if ("6".equalsIgnoreCase(loginType)) {
                level = lowestOptionLevel;
            }
        }

        int risklevel = 2;
        String tmpStr = json.getAsString("572");
        if (!TextUtils.isEmpty(tmpStr)) {
            risklevel = PbSTD.StringToInt(tmpStr);
        }
        String isExpire = json.getAsString("672");
        String apprid = json.getAsString("937");
        String riskpro = json.getAsString("938");
        String confirmFlag = json.getAsString("957");
        String tempStr = json.getAsString("574");

        // The test is "at or below", so a level equal to the threshold also triggers the warning.
        boolean isDangerLevel = risklevel <= level;
        // Field 937 with a PbSTD.StringToValue result of 1 requires an explicit agreement, and
        // this takes priority over the level check.
        boolean isNeedConfirm = !TextUtils.isEmpty(apprid) && (1 == (int) PbSTD.StringToValue(apprid));

        Activity top = PbActivityStack.getInstance().getCurrentActivity();

        // The agreement prompt may contain %s, which is filled with field 574; the low-level
        // prompt is shown as configured.
        if (isNeedConfirm) {
            String dimissPrompt = confirmPrompt;
            dimissPrompt = dimissPrompt.contains("%s") ? String.format(confirmPrompt, tempStr) : dimissPrompt;
            showRefuseDialog(json, cid, apprid, riskpro, top, dimissPrompt);
        } else if (isDangerLevel) {
            showRefuseDialog(json, cid, apprid, riskpro, top, lowLevelPrompt);
        } else {
            requestRiskOrder(json, cid);
        }
    }

    /**
     * ShowRefuseOption is read again on each call, with a default of 0. Any value other than 1
     * offers both confirm and refuse, each sending 20004 with the choice; a value of 1 offers
     * confirm only. Every button then moves on to requestRiskOrder, so refusing does not stop the
     * chain.
     */
    private void showRefuseDialog(JSONObject json, int cid, String apprid, String riskpro, Activity top, String dimissPrompt) {
        PbIniFile tradeInfo = PbGlobalData.getInstance().getTradeCfgIni();
        int showRefuseOption = tradeInfo.ReadInt("Appropriate", "ShowRefuseOption", 0);
        if (1 != showRefuseOption) {
            new PbAlertDialog(top).build()
                    .setMessage(dimissPrompt)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", v -> {
                        sendRiskAgreement(apprid, riskpro, true, dimissPrompt);
                        requestRiskOrder(json, cid);
                    })
                    .setNegativeButton("拒绝", v -> {
                        sendRiskAgreement(apprid, riskpro, false, dimissPrompt);
                        requestRiskOrder(json, cid);
                    }).show();
        } else {
            new PbAlertDialog(top).build()
                    .setMessage(dimissPrompt)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", v -> {
                        sendRiskAgreement(apprid, riskpro, true, dimissPrompt);
                        requestRiskOrder(json, cid);
                    }).show();
        }
    }

    /**
     * Resumes the chain after the risk test page. Code 1001 comes from the expired-level prompt
     * and 1002 from the will-expire prompt. RESULT_OK moves on to the ID-expiry query. Any other
     * result logs out the current account when Utils.isFlagSet accepts confirmFlag, and otherwise
     * also moves on.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1001: {
                if (resultCode == Activity.RESULT_OK) {
                    requestCheckStep();
                } else {
                    if (Utils.isFlagSet(confirmFlag)) {
                        logoutCid(PbJYDataManager.getInstance().getCurrentCid());
                    } else {
                        requestCheckStep();
                    }
                }
            }
            break;
            case 1002: {
                if (resultCode == Activity.RESULT_OK) {
                    requestCheckStep();
                } else {
                    if (Utils.isFlagSet(confirmFlag)) {
                        logoutCid(PbJYDataManager.getInstance().getCurrentCid());
                    } else {
                        requestCheckStep();
                    }
                }
            }
            break;
            // Code 12345 ignores resultCode and goes straight to the confirmFlag decision.
            case 12345: {
                if (Utils.isFlagSet(confirmFlag)) {
                    logoutCid(PbJYDataManager.getInstance().getCurrentCid());
                } else {
                    requestCheckStep();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Field 672 equal to 2 means the level will expire soon. The user may open the test with
     * request code 1002, or cancel, which logs out or moves on to the ID-expiry query depending on
     * confirmFlag. Otherwise, a non-empty riskNotice skips to the 9134 query. In the remaining
     * case, the 973 code is sent as 20007.
     */
    final void requestRiskOrder(JSONObject json, int cid) {
        String code5732 = json.getAsString("973");
        String isExpire = json.getAsString("672");    //风测是否过期,测评等级是否即将过期
        boolean isWillExpire = !TextUtils.isEmpty(isExpire) && isExpire.equals("2");
        if (isWillExpire) {
            String msg = willPastPrompt;
            new PbAlertDialog(PbActivityStack.getInstance().getCurrentActivity()).build()
                    .setMessage(msg)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("前往", v -> openRiskTest(1002))
                    .setNegativeButton("取消", v -> {
                        // confirmFlag here is the field set from the last 20001 reply, not a value
                        // read from json.
                        if (Utils.isFlagSet(confirmFlag)) {
                            setActive(false);
                            logoutCid(cid);
                        } else {
                            requestCheckStep();
                        }
                    }).show();
        } else if (!TextUtils.isEmpty(riskNotice)) {
            requestRiskTest();
        } else {
            JSONObject riskObj = new JSONObject();
            riskObj.put("973", code5732);
            String jyPwdJsonObj = riskObj.toJSONString();
            requestNos[3] = tradeService.WTRequest(sourcePageId, targetPageId, tradeCid, 20007, jyPwdJsonObj);
            // A negative request number is treated as a failed send, so the flow goes on to 9134
            // instead of waiting for a reply.
            if (requestNos[3] < 0) {
                requestRiskTest();
            }
        }
    }

    /**
     * Field 919 of the first record decides the path: empty or 0 moves on to the ID-expiry query.
     * Otherwise, field 190 of every non-null record is joined, with no separator, into the warning
     * text. Either button reports the choice through 9135 and then moves on to the ID-expiry
     * query. With no current activity, no dialog is shown and nothing follows.
     */
    private void showRiskWarning(JSONArray array, int cid) {
        String control = ((JSONObject) array.get(0)).getAsString("919");
        if (TextUtils.isEmpty(control) || "0".equals(control)) {
            requestCheckStep();
        } else {
            StringBuilder riskPrompt = new StringBuilder();
            for (Object aJsonArray : array) {
                JSONObject obj = (JSONObject) aJsonArray;
                if (obj != null) {
                    String msg = obj.getAsString("190");
                    if (!TextUtils.isEmpty(msg)) {
                        riskPrompt.append(msg);
                    }
                }
            }
            Activity top = PbActivityStack.getInstance().getCurrentActivity();
            if (top != null) {
                new PbAlertDialog(top).build()
                        .setCanceledOnTouchOutside(false)
                        .setCancelable(false)
                        .setDetailMessage(riskPrompt.toString())
                        .setPositiveButton("确认", v -> {
                            sendRiskChoice(true);
                            requestCheckStep();
                        })
                        .setNegativeButton("拒绝", v -> {
                            sendRiskChoice(false);
                            requestCheckStep();
                        }).show();
            }
        }
    }

    /**
     * Final step. When field 814 is 1, the notice from field 481 (or a fixed text if that is
     * empty) must be confirmed before the manager turns off; any other value turns it off at once.
     * Nothing here logs the account out.
     */
    private void showIdExpiry(JSONObject json, int cid) {
        String isNeedPrompt = json.getAsString("814");
        String prompt = json.getAsString("481");
        prompt = TextUtils.isEmpty(prompt) ? "身份证快到期" : prompt;
        if (!TextUtils.isEmpty(isNeedPrompt) && "1".equals(isNeedPrompt)) {
            new PbAlertDialog(PbActivityStack.getInstance().getCurrentActivity()).build()
                    .setMessage(prompt)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", v -> setActive(false)).show();
        } else {
            setActive(false);
        }
    }
}
