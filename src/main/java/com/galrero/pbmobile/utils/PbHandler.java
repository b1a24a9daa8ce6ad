/*
 * Screens messages that reach a shared Android Handler for trade, push and cloud-certification
 * events, and reacts with dialogs, reconnects, relogins or logouts before the caller's own
 * handling. preHandleMessage first runs any supplied preprocessors and the three KJFS managers. It
 * then switches on msg.what, reading module, function, cid (reservId), owner and recver from the
 * message Bundle. Connection failures lead to showTradeErrorDialog, whose reconnect button starts
 * PbTradeReconnectManager plus a once-a-second timer that reports back through
 * sendTradeConnectError as a 2001 message. Cloud certification cycles through case 2000:
 * requestCloudCertify posts the credentials, and its failures come back as a 2000 message with err
 * -1. The handler keeps one error dialog, one loading dialog and one reconnect timer as shared
 * state, so a visible error dialog is updated instead of stacked.
 */
package com.galrero.pbmobile.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbAsyncHttpResponseHandler;
import com.galrero.commutils.httputils.PbRequestParams;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.PbGjsKJFSManager;
import com.galrero.pbmobile.trade.PbKJFSManager;
import com.galrero.pbmobile.trade.PbXhKJFSManager;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbHandler extends Handler {
    /**
     * Guards showRemoteLoginDialog so that repeated remote-login errors do not stack dialogs; it
     * turns false again only when the user presses that dialog's logout button.
     */
    boolean isRemoteLoginDialogShown = false;
    /**
     * Reconnect progress dialog; dismissLoadingDialog sets it to null whenever it closes it, so a
     * later showReconnectingDialog builds a fresh one for the activity that is current then.
     */
    private Dialog loadingDialog;
    /**
     * Timer created by showReconnectingDialog; a successful login response in case 1000 cancels
     * it, and SchTimerTask cancels it itself once it reports a result.
     */
    private Timer reconnectTimer;
    /**
     * The single trade error dialog; while it is showing, further connection errors only replace
     * its text, and a successful login response sets it to null.
     */
    private PbAlertDialog alertDialog;

    /**
     * Same as the varargs form with no preprocessors.
     */
    public boolean preHandleMessage(Message msg) {
        return preHandleMessage(msg, null);
    }

    /**
     * Returns false on the paths that act on the message here and true otherwise; bRet starts
     * true, so message codes not listed in the switch pass through as true.
     */
    public boolean preHandleMessage(Message msg, PbMsgPreProcessor... processors) {
        boolean bRet = true;

        // Preprocessors run in array order before anything else sees the message; a null or empty
        // array skips them.
        if (null != processors && processors.length > 0) {
            for (PbMsgPreProcessor processor : processors) {
                processor.preProcess(msg);
            }
        }

        // These managers see every message, whatever the switch below decides.
        PbKJFSManager.getInstance().handleMessage(msg);
        PbGjsKJFSManager.getInstance().handleMessage(msg);
        PbXhKJFSManager.getInstance().handleMessage(msg);

        Bundle bundle = msg.getData();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so a message without these fields, such
            // as the 2001 message from sendTradeConnectError, which has no moduleId or functionNO,
            // reads them as 0.
            int moduleID = bundle.getInt("moduleId");
            int reservID = bundle.getInt("reservId");
            PbLog.d(PbHandler.class.getSimpleName(), "preHandleMessage:" + reservID);
            int owner = bundle.getInt("owner");
            int recver = bundle.getInt("recver");
            int functionNo = bundle.getInt("functionNO");

            switch (msg.what) {
                case 1: {
                    if (moduleID == 90000) {
                        Bundle data = msg.getData();
                        if (data != null) {
                            JSONObject jData = (JSONObject) data.getSerializable("jData");
                            if (null != jData) {
                            	String errorCode = jData.getAsString("ErrID");
                            	if (errorCode != null && !errorCode.isEmpty()) {
                            		// Example: ErrID "-1001" triggers a relogin with the saved
                            		// account and returns false, while "-999" or an empty ErrID
                            		// leaves bRet true.
                            		if (PbSTD.StringToInt(errorCode) <= -1000) {      //需要重新登录
                                        PbRegisterManager.getInstance().reloginWithSavedAccount();
                                        bRet = false;
                                    }
                            	}
                            }
                        }
                    }
                    break;
                }

                case PbJYDataManager.MSG_ONLINE_TIMEOUT:
                    bRet = false;
                    showOnlineTimeoutDialog();
                    break;

                case 1000:
                    JSONObject jsonObject = (JSONObject) bundle.get("jData");
                    // A login type of "10" together with errorCode -7 opens the remote-login
                    // dialog; errorCode is stored as a long and narrowed to int here, and handling
                    // then goes on to the function checks below.
                    if (moduleID == 90002) {
                        String type = PbJYDataManager.getInstance().getLoginTypeByCid(reservID);
                        int errorCode = (int) bundle.getLong("errorCode");
                        if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("10") && errorCode == -7) {
                            showRemoteLoginDialog();
                        }
                    }
                    // While the top page is 802002, a login response is left to the caller with
                    // true, without resetting reconnect state or touching any dialog.
                    if (functionNo == PbJYDataManager.FUNC_LOGIN) {
                        if (PbUIManager.getInstance().getTopPageId() == 802002) {
                            bRet = true;
                            break;
                        }
                        PbTradeReconnectManager.getInstance().reset();
                        if (null != jsonObject) {
                            String result = jsonObject.getAsString("1");
                            // Field "1" is the result code. "0" or above counts as success: the
                            // reconnect timer stops, the cid leaves the global list, the stored
                            // error dialog is forgotten and a 6040 list query is sent for the same
                            // owner, receiver and cid. A negative result only closes the loading
                            // dialog.
                            if (PbSTD.StringToInt(result) >= 0) {
                                int cid = bundle.getInt("reservId");
                                if (null != reconnectTimer) {
                                    reconnectTimer.cancel();
                                }
                                PbGlobalData.getInstance().removeCid(cid);
                                alertDialog = null;
                                PbJYDataManager.getInstance().Request_ListQuery(6040, owner, recver, reservID, "");
                                dismissLoadingDialog();
                            } else {
                                dismissLoadingDialog();
                            }
                            bRet = false;
                        } else {
                            bRet = true;
                        }
                    } else if (functionNo == 6091) {
                        if (null != jsonObject) {
                            String result = (String) jsonObject.get("1");
                            if (PbSTD.StringToInt(result) < 0) {
                                bRet = false;
                            } else {
                                JSONArray jRecords = (JSONArray) jsonObject.get("data");
                                if (null != jRecords && jRecords.size() > 0) {
                                    StringBuilder builder = new StringBuilder();
                                    for (Object obj : jRecords) {
                                        JSONObject jRecord = (JSONObject) obj;
                                        String content = jRecord.getAsString("190");
                                        if (null != content) {
                                            builder.append(content);
                                        }
                                    }
                                    PbAlertDialog dialog = new PbAlertDialog(PbActivityStack.getInstance().getCurrentActivity()).build()
                                            .setDetailMessage(builder.toString())
                                            .setCancelable(false)
                                            .setCanceledOnTouchOutside(false)
                                            .setNegativeButton("确认", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                }
                                            });
                                    dialog.show();

                                    PbLog.d("6091查询请求接受弹出Dialog==");
                                }
                            }
                        }

                        bRet = false;
                    }
                    break;
                case 1002:
                    // Module 90007 posts a system notification; the message stays unconsumed
                    // unless the function check below also matches.
                    if (moduleID == 90007) {
                        PbYTZUtils.showNotification(PbActivityStack.getInstance().getCurrentActivity(), bundle);
                        bRet = true;
                    }
                    // The current activity must be a PbBaseActivity for this cast to succeed; a
                    // null jData leaves the message to the caller.
                    if (functionNo == 56003 || functionNo == 6091) {
                        jsonObject = (JSONObject) bundle.get("jData");
                        if (null != jsonObject) {
                            ((PbBaseActivity) PbActivityStack.getInstance().getCurrentActivity()).processPushNoticeDialog(jsonObject);
                            bRet = false;
                        }
                    }
                    break;
                case 1003:
                    // For module 90002 a send timeout resets reconnect state if it answers a
                    // login, records the cid with keepCidForJY and offers reconnect or logout
                    // through the error dialog; page 802002 on top skips all of this.
                    Bundle bundle1 = msg.getData();
                    if (PbUIManager.getInstance().getTopPageId() == 802002) {
                        bRet = true;
                        break;
                    }
                    if (null != bundle1) {
                        if (moduleID == 90002) {
                            if (functionNo == PbJYDataManager.FUNC_LOGIN){
                                PbTradeReconnectManager.getInstance().reset();
                            }
                            PbGlobalData.getInstance().keepCidForJY(reservID);
                            showTradeErrorDialog(owner, recver, reservID, "交易发送数据超时");
                        }
                        bRet = false;
                    }
                    break;
                case 1004:
                    Bundle b = msg.getData();
                    int err = bundle.getInt("status");
                    if (PbUIManager.getInstance().getTopPageId() == 802002) {
                        bRet = true;
                        break;
                    }
                    if (null != b) {
                        // Trace for module 90002 without a network: a visible error dialog ends
                        // handling with true; otherwise the dialog appears only if the failing cid
                        // is the current one, and the message is consumed either way.
                        if (moduleID == 90002 && err < 0) {
                            PbGlobalData.getInstance().keepCidForJY(reservID);
                            if (!isNetworkAvailable()) {
                                if (alertDialog != null && alertDialog.isShowing()) {
                                    break;
                                }
                                if (PbJYDataManager.getInstance().getCurrentCid() == reservID) {
                                    showTradeErrorDialog(owner, recver, reservID, "交易连接出错");
                                }
                                bRet = false;
                                break;
                            }
                            // With a network, a visible error dialog also ends handling with true.
                            // Status -1, -2 or -3 starts an automatic reconnect with flag 3 and
                            // keeps bRet true, e.g. -2 reconnects with no dialog; any other
                            // negative status shows the error dialog.
                            if (alertDialog != null && alertDialog.isShowing()) {
                                break;
                            }
                            if (err == -1 || err == -2 || err == -3) {
                                startTradeReconnect(owner, recver, 3);
                                break;
                            } else if (err < 0) {
                                showTradeErrorDialog(owner, recver, reservID, "交易连接出错");
                                bRet = false;
                            }
                        } else if (moduleID == 90007) {
                            JSONObject jData = (JSONObject) bundle.get("jData");
                            String m = "", code = "", s = "";
                            if (null != jData) {
                                s = jData.getAsString("Success");
                                code = jData.getAsString("ErrorCode");
                                m = jData.getAsString("Message");
                            }
                            if (err == 2100) {
                                bRet = false;
                            } else if (err == -2100) {
                                bRet = false;
                            }
                        } else {
                            bRet = true;

                        }
                    }
                    break;
                case 2000:
                    // Case 2000 drives cloud certification. Guests skip it and sync markets with
                    // false. Otherwise a missing or non-negative err starts requestCloudCertify
                    // with the saved credentials. A negative err, which every failed certification
                    // sends back, shows the failure dialog instead, so failures do not loop into
                    // new requests. An empty or missing jData does nothing.
                    JSONObject data = (JSONObject) bundle.getSerializable("jData");
                    if (PbGlobalData.getInstance().isGuestLogin()) {
                        PbRegisterManager.getInstance().syncMarketsAndConnect(false);
                    } else {
                        if (null != data && !data.isEmpty()) {
                            String errData = data.getAsString("data");
                            Number errNum = data.getAsNumber("err");
                            int certifyErr = null != errNum ? errNum.intValue() : 0;
                            if (null == errData) {
                                errData = "";
                            }
                            if (certifyErr < 0) {
                                //认证失败弹出提示框
                                PbAlertDialog alertDialog = new PbAlertDialog(PbActivityStack.getInstance().getCurrentActivity()).build()
                                        .setTitle("提示")
                                        .setMessage(errData)
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setNegativeButton("重新认证", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The reboot runs 500 ms after the tap through this
                                                // handler's queue, using whichever activity is
                                                // current by then.
                                                postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        PbH5Utils.reboot(PbActivityStack.getInstance().getCurrentActivity());
                                                    }
                                                }, 500);
                                            }
                                        });
                                alertDialog.show();
                            } else {
                                requestCloudCertify(PbGlobalData.getInstance().getLoginName(),
                                        PbGlobalData.getInstance().getLoginType(),
                                        PbGlobalData.getInstance().getLoginPwd());
                            }
                        }
                    }
                    bRet = false;
                    break;
                case 2001:
                    // Case 2001 comes from sendTradeConnectError. Reconnect state is reset first;
                    // only a negative err shows the error dialog, while 0, which SchTimerTask
                    // sends when the cid array is empty, is consumed silently.
                    PbTradeReconnectManager.getInstance().reset();
                    int tmp = bundle.getInt("err");
                    if (tmp < 0) {
                        PbLog.d(PbHandler.class.getSimpleName(), "err:" + reservID);
                        PbGlobalData.getInstance().keepCidForJY(reservID);
                        showTradeErrorDialog(owner, recver, reservID, "交易连接出错");
                    }
                    bRet = false;
                    break;
            }
        }

        return bRet;
    }

    /**
     * Shows at most one remote-login dialog at a time; its only button clears the flag and logs
     * out the current user.
     */
    private void showRemoteLoginDialog() {
        if (!isRemoteLoginDialogShown) {
            PbAlertDialog remineDialog = new PbAlertDialog(PbActivityStack.getInstance().getCurrentActivity()).build()
                    .setTitle("提示")
                    .setMessage("账号正在异地登录!")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("退出登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isRemoteLoginDialogShown = false;
                            logoutCurrentUser();
                        }
                    });
            remineDialog.show();
            isRemoteLoginDialogShown = true;
        }

    }


    /**
     * Does nothing without a current user. Otherwise it logs out that user's cid, clears profit
     * alerts and the current cid, turns off the login refresh flag and opens page 802002 from the
     * current activity.
     */
    protected void logoutCurrentUser() {
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            Integer CID = currentUser.getCid();
            PbJYDataManager.getInstance().logoutAccount(CID);
            //回到交易页
            ProfitCheckManager.getInstance().clearAlerts();
            PbJYDataManager.getInstance().clearCurrentCid();
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            Intent intent = new Intent();
            intent.putExtra("pageId", 802002);
            PbUICommand command = new PbUICommand(
                    802002, PbActivityStack.getInstance().getCurrentActivity(), intent, false);
            PbUIManager.getInstance().execUICommand(command);
        }
    }

    /**
     * The flag passes through unchanged: automatic reconnects from case 1004 use 3, and the user's
     * reconnect button uses 1.
     */
    private void startTradeReconnect(int owner, int recver, int LoginInfoFlag) {
        PbTradeReconnectManager.getInstance().reconnect(this, owner, recver, LoginInfoFlag);
    }

    /**
     * Queues a 2001 message for case 2001 of preHandleMessage; LoginInfoFlag is stored under
     * "reservId", so it is read back there as the cid. The call may come from the timer thread,
     * since delivery happens on this handler's thread.
     */
    public void sendTradeConnectError(int error, int owner, int recver, int LoginInfoFlag) {
        Message msg = this.obtainMessage();
        msg.what = 2001;
        Bundle bundle = new Bundle();
        bundle.putString("data", "");
        bundle.putInt("err", error);
        bundle.putInt("owner", owner);
        bundle.putInt("recver", recver);
        bundle.putInt("reservId", LoginInfoFlag);
        msg.setData(bundle);
        this.sendMessage(msg);

    }

    /**
     * Closes any visible loading dialog, reuses a hidden one or else builds a non-cancelable one,
     * then starts a timer whose SchTimerTask checks once per second after a one-second delay.
     */
    protected void showReconnectingDialog(int owner, int recver, int reservID) {
        dismissLoadingDialog();
        if (loadingDialog == null) {
            loadingDialog = new Dialog(PbActivityStack.getInstance().getCurrentActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_list_loading);
            loadingDialog.setCancelable(false);
        }

        loadingDialog.show();
        // Each call creates a new Timer and stores it in the field.
        reconnectTimer = new Timer();
        SchTimerTask task = new SchTimerTask(reconnectTimer, owner, recver, reservID);
        reconnectTimer.schedule(task, 1000, 1000);
    }

    /**
     * Only a visible dialog is closed and dropped; a hidden instance stays for reuse.
     */
    protected void dismissLoadingDialog() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Closes the loading dialog first. If the error dialog is visible, only its text changes, so
     * its buttons keep the owner, recver and cid of the call that built it.
     */
    protected void showTradeErrorDialog(final int owner, final int recver, final int reservID, String alertMessage) {
        dismissLoadingDialog();
        if (null != alertDialog && alertDialog.isShowing()) {
            if (alertDialog.isShowing()) {
                alertDialog.setMessage(alertMessage);
            }
            return;
        }

        // A dialog that exists but is hidden is rebuilt, so it carries the new message and ids.
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = new PbAlertDialog(PbActivityStack.getInstance().getCurrentActivity()).build()
                    .setTitle("提示")
                    .setMessage(alertMessage)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("重新连接", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The reconnect button shows the loading dialog with its timer, then
                            // asks PbTradeReconnectManager to reconnect with flag 1.
                            showReconnectingDialog(owner, recver, reservID);
                            startTradeReconnect(owner, recver, 1);
                        }
                    }).setNegativeButton("退出登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A full logout happens only when the failing cid is the current one
                            // and a trade page is on top: the account is logged out, cleared and
                            // removed, then a trade detail activity is closed or page 802002 is
                            // opened. Otherwise only that cid is logged out and removed, and the
                            // current account and page stay.
                            if (PbJYDataManager.getInstance().getCurrentCid() == reservID && isTradePageId(PbUIManager.getInstance().getTopPageId())) {
                                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                                int CID = PbJYDataManager.getInstance().getCurrentCid();
                                PbJYDataManager.getInstance().logoutAccount(CID);
                                PbJYDataManager.getInstance().clearCurrentCid();
                                ProfitCheckManager.getInstance().clearAlerts();                                PbGlobalData.getInstance().removeCid(CID);
                                if(PbActivityStack.getInstance().getCurrentActivity() instanceof PbTradeDetailActivity) {
                                    PbActivityStack.getInstance().getCurrentActivity().finish();
                                }
                                else {
                                    Intent intent = new Intent();
                                    intent.putExtra("pageId", 802002);
                                    PbUICommand command = new PbUICommand(
                                            802002, PbActivityStack.getInstance().getCurrentActivity(), intent, false);
                                    PbUIManager.getInstance().execUICommand(command);
                                }
                            } else {
                                PbJYDataManager.getInstance().logoutAccount(reservID);
                                PbGlobalData.getInstance().removeCid(reservID);
                            }
                        }
                    });
        }
        alertDialog.show();
    }

    /**
     * Posts the login name, type, password and device details to the cloud certification URL. The
     * answer arrives asynchronously in the handler below, and the method itself always returns -1.
     */
    private int requestCloudCertify(String loginName, int loginType, String pwd) {
        PbAsyncHttpClient client = new PbAsyncHttpClient();
        PbRequestParams params = new PbRequestParams();

        String version = "3.3.42.0";
        if (version.isEmpty()) {
            version = "1.0.0.0";
        }

        String poboNumber = PbGlobalData.getInstance().getPoboNumber();
        // A null or empty poboNumber is sent as "123"; deviceId carries the local IP address.
        params.put("poboNumber", null == poboNumber || poboNumber.isEmpty() ? "123" : poboNumber);
        params.put("loginName", loginName);
        params.put("loginType", PbSTD.IntToString(loginType));
        params.put("pwd", pwd);
        params.put("orgNumber", PbGlobalData.getInstance().getJGID());
        params.put("deviceId", PbGlobalData.getInstance().getLocalIpAddress());
        params.put("OS", PbGlobalData.getInstance().getAndroidInfo());
        params.put("version", version);
        String cloudCertifyURL = PbGlobalData.getInstance().getCloudCertifyURL();
        client.post(cloudCertifyURL, params, new PbAsyncHttpResponseHandler() {
            String errorMessage = "";
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (response == null || response.isEmpty()) {
                    return;
                }

                try {
                    //解析认证返回的JSON
                    JSONObject resultObject = (JSONObject)JSONValue.parse(response);
                    if (null == resultObject) {
                        errorMessage = "服务器返回数据格式错误！";
                        // 发送消息
                        Message msg = PbHandler.this.obtainMessage();
                        msg.what = 2000;
                        Bundle bundle = new Bundle();
                        JSONObject data = new JSONObject();
                        data.put("data", errorMessage);
                        // An err of -1 with text makes case 2000 show the failure dialog with
                        // that text.
                        data.put("err", -1);
                        bundle.putSerializable("jData", data);
                        msg.setData(bundle);
                        // dispatchMessage handles the message directly on the calling thread
                        // instead of queueing it.
                        PbHandler.this.dispatchMessage(msg);
                    } else {
                        JSONObject loginUserObj = (JSONObject) resultObject.get(("loginUser"));
                        if (null == loginUserObj) {
                            errorMessage = "服务器返回数据格式错误！";

                            // 发送消息
                            Message msg = PbHandler.this.obtainMessage();
                            msg.what = 2000;
                            Bundle bundle = new Bundle();
                            JSONObject data = new JSONObject();
                            data.put("data", errorMessage);
                            data.put("err", -1);
                            bundle.putSerializable("jData", data);
                            msg.setData(bundle);
                            PbHandler.this.dispatchMessage(msg);
                        } else {
                            int returnFlag = loginUserObj.getAsNumber("returnFlag").intValue();
                            String cloudCertifyToken = loginUserObj.getAsString("token");

                            // Example: returnFlag 0 with token "abc" stores the token info and
                            // calls syncMarketsAndConnect(true); returnFlag 0 without a token, or
                            // any other flag, counts as a failure.
                            if (returnFlag == 0 && (cloudCertifyToken != null && !cloudCertifyToken.isEmpty())) {
                                PbGlobalData.getInstance().setCloudCertifyTokenInfo(loginUserObj);//存储认证Token

                                errorMessage = "认证成功！";
                                PbRegisterManager.getInstance().syncMarketsAndConnect(true);
                            } else {
                                errorMessage = loginUserObj.getAsString("loginName");

                                // 发送消息
                                Message msg = PbHandler.this.obtainMessage();
                                msg.what = 2000;
                                Bundle bundle = new Bundle();
                                JSONObject data = new JSONObject();
                                // This path sends err -1, which shows the re-certify dialog;
                                // it has no "data", so the message is empty.
                                data.put("err", -1);
                                bundle.putSerializable("jData", data);
                                msg.setData(bundle);
                                PbHandler.this.dispatchMessage(msg);
                            }
                        }
                    }

                } catch (Exception e) {
                    errorMessage = "服务器返回数据格式错误！";

                    // 发送消息
                    Message msg = PbHandler.this.obtainMessage();
                    msg.what = 2000;
                    Bundle bundle = new Bundle();
                    JSONObject data = new JSONObject();
                    data.put("data", errorMessage);
                    data.put("err", -1);
                    bundle.putSerializable("jData", data);
                    msg.setData(bundle);
                    PbHandler.this.dispatchMessage(msg);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // 发送消息
                Message msg = PbHandler.this.obtainMessage();
                msg.what = 2000;
                Bundle bundle = new Bundle();
                JSONObject data = new JSONObject();
                String errorMsg = "认证失败！";
                data.put("data", errorMsg);
                data.put("err", -1);
                bundle.putSerializable("jData", data);
                msg.setData(bundle);
                PbHandler.this.dispatchMessage(msg);
            }
        });

        return -1;
    }


    /**
     * Uses the current activity as the Context; no active network gives false, and a network that
     * is still connecting already counts as available.
     */
    public boolean isNetworkAvailable() {
        Context context = PbActivityStack.getInstance().getCurrentActivity();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            return info.isConnectedOrConnecting();
        }
        return false;
    }


    /**
     * 触发在线超时框
     */
    public void showOnlineTimeoutDialog() {
        // Each call builds a new dialog. Confirming drops the current cid and profit alerts, then
        // closes a trade detail activity or, on a trade page, returns to page 802002; on any other
        // page the view stays.
        PbAlertDialog timeOutDialog = new PbAlertDialog(PbActivityStack.getInstance().getCurrentActivity()).build()
                .setTitle("提示")
                .setMessage("在线时间超时，请重新登录")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int CID = PbJYDataManager.getInstance().getCurrentCid();
                        PbGlobalData.getInstance().removeCid(CID);
                        PbJYDataManager.getInstance().clearCurrentCid();
                        ProfitCheckManager.getInstance().clearAlerts();
                        if (PbActivityStack.getInstance().getCurrentActivity() instanceof PbTradeDetailActivity) {
                            PbActivityStack.getInstance().getCurrentActivity().finish();
                        } else if (isTradePageId(PbUIManager.getInstance().getTopPageId())) {
                            Intent intent = new Intent();
                            intent.putExtra("pageId", 802002);
                            PbUICommand command = new PbUICommand(
                                    802002, PbActivityStack.getInstance().getCurrentActivity(), intent, false);
                            PbUIManager.getInstance().execUICommand(command);
                        }
                    }
                });
        timeOutDialog.show();
    }

    /**
     * 判断当前的page是否是交易页面
     */
    public static boolean isTradePageId(int pageId) {
        // If PbBaseMainActivity.CURRENT_PAGE is 802000 or 902000, every pageId counts as a trade
        // page; otherwise only the listed ids do, e.g. 802002 gives true, while 802000 passed as
        // pageId gives false.
        boolean isTradePage = false;
        if (PbBaseMainActivity.CURRENT_PAGE == 802000 || PbBaseMainActivity.CURRENT_PAGE == 902000) {
            isTradePage = true;
        } else {
            switch (pageId) {
                case 902000:
                case 802001:
                case 802002:
                case 802003:
                case 802004:
                case 802100:
                case 802101:
                case 802102:
                case 902103:
                case 902104:
                case 902105:
                case 902106:
                case 902107:
                case 802200:
                case 802201:
                case 902202:
                case 902203:
                case 802204:
                case 902205:
                case 902206:
                case 802207:
                case 802208:
                case 802300:
                case 802301:
                case 902302:
                case 902303:
                case 902304:
                case 902305:
                case 902306:
                case 902307:
                case 902308:
                case 802310:
                case 802311:
                case 802400:
                case 802401:
                case 802500:
                case 802501:
                case 802502:
                case 802503:
                case 802504:
                case 802505:
                case 802506:
                case 802507:
                case 902508:
                case 902509:
                case 902510:
                case 902511:
                case 902512:
                case 902513:
                case 802150:
                case 802151:
                case 802600:
                case 802601:
                case 902602:
                case 902603:
                case 902604:
                case 902605:
                case 902606:
                case 902607:
                case 902608:
                case 902609:
                case 902610:
                case 902611:
                case 802700:
                case 902704:
                case 902703:
                case 902707:
                case 902705:
                case 902702:
                case 802701:
                case 902706:
                    isTradePage = true;
                    break;
                default:
                    break;
            }
        }
        return isTradePage;

    }

    /**
     * Polls the trade cid list on each tick of the Timer thread. An empty list sends err 0 with
     * cid 0; a non-empty list after 20 ticks, about 20 seconds at the one-second period, sends err
     * -1 for the saved cid. Both ways dismiss the loading dialog and cancel the timer.
     */
    class SchTimerTask extends TimerTask {
        int tickCount = 0;
        Timer timer;
        int owner;
        int recver;
        int reservId;

        public SchTimerTask(Timer timer, int owner, int recver, int reservID) {
            this.timer = timer;
            this.owner = owner;
            this.recver = recver;
            this.reservId = reservID;
        }

        @Override
        public void run() {
            tickCount++;
            // Example: with cids still pending, ticks 1 to 19 do nothing and tick 20 reports -1;
            // if the list is empty at tick 5, tick 5 reports 0.
            if ((PbGlobalData.getInstance().getJYCidArray().size() > 0) && (tickCount >= 20)) {
                PbLog.d(PbHandler.class.getSimpleName(), "dispatchNetMsg:" + -1);
                // run executes on the Timer thread, so the dismissal is posted to this handler's
                // thread instead of done here.
                post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
                sendTradeConnectError(-1, owner, recver, reservId);
                timer.cancel();
            } else if (PbGlobalData.getInstance().getJYCidArray().size() == 0) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
                sendTradeConnectError(0, owner, recver, 0);
                timer.cancel();
            }
        }

    }

}
