/*
 * Connects the Qualerex video SDK to the app's UI. login() starts an SDK login and registers
 * messageCallback, which handles both the SDK's login, call and meeting events and this class's
 * own queue timer messages. On login success the queue is initialised with this object as its
 * callback; the queue results either resume an existing queue position or join the queue that
 * matches the group and branch. While queuing, a self-rescheduling one-second message advances the
 * wait time and forwards the position to outHandler as what=1000 bundles. The queuing flag decides
 * whether an incoming call is accepted and opens the video page, or is rejected; bind() must
 * supply the handler and activity before either can reach the UI.
 */
package com.galrero.uimanager.data.qualerex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qualerex.cloudroomvideosdk.QualerexQueue;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.QueueInfo;
import com.qualerex.cloudroomvideosdk.model.QueueStatus;
import com.qualerex.cloudroomvideosdk.model.QueuingInfo;
import com.qualerex.cloudroomvideosdk.model.UserInfo;
import com.qualerex.cloudroomvideosdk.model.VideoSessionInfo;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.util.ArrayList;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Singleton that turns Qualerex login, call and queue events into messages for the bound
 * outHandler. Login and queue callbacks are only registered after login succeeds in starting a
 * login.
 */
public class PbQualerexManager implements QualerexQueue.QualerexQueueCallback {

    public Activity activity;
    private static final String TAG = "PbQualerexManager";
    private static PbQualerexManager instance = null;

    private static final int MSG_QUEUING_STOPPED = 100;
    private static final int MSG_QUEUING_UPDATE = 101;

    /**
     * Set when a queue position arrives, and cleared when queuing stops or by resetState. onCallIn
     * accepts a call only while this is true.
     */
    private boolean queuing = false;
    private String idCard = "";
    private String userName = "";

    /**
     * Receives both PbMgrCallback SDK events and queueHandler's own MSG_QUEUING_* ticks. Messages
     * going to the page are rewritten to what=1000 and forwarded as copies.
     */
    public Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            PbLog.d("qualerex", "qualerex handleMessage: " + message.what);
            switch (message.what) {
                case PbMgrCallback.MSG_LOGIN_SUCCESS: {
                    message.what = 1000;
                    Bundle bundle = new Bundle();
                    bundle.putString("functionNO", PbErrPackage.FUNC_NO_LOGIN_SUCCESS);
                    bundle.putString("errorCode", "0");
                    message.setData(bundle);
                    forwardMessage(message);
                    // The queue is set up only after the success bundle has been forwarded, so the
                    // page sees the login result before any queue message.
                    initQualerexQueue();
                    PbLog.d(TAG, "qualerex login successful");
                    break;
                }
                case 11: {
                    message.what = 1000;
                    Bundle bundle = new Bundle();
                    bundle.putString("functionNO", PbErrPackage.FUNC_NO_LOGIN_FAILED);
                    bundle.putString("errorCode", "-1");
                    message.setData(bundle);
                    forwardMessage(message);
                    break;
                }
                case PbMgrCallback.MSG_LOGIN_FAIL: {
                    // Only the SDK session is logged out on a login-state error. Unlike logout(),
                    // this keeps messageCallback registered and leaves the PbVideoSDKHelper ids
                    // untouched.
                    CRVIDEOSDK_ERR_DEF error = (CRVIDEOSDK_ERR_DEF) message.obj;
                    PbErrPackage.sendErrorMessage(PbErrPackage.FUNC_NO_QUEUE, error, outHandler);
                    if (error == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_LOGINSTATE_ERROR) {
                        QualerexVideoMgr.getInstance().logout();
                    }
                    break;
                }

                case PbMgrCallback.MSG_CALL_ACCEPTED: {//start video call
                    String callID = message.getData().getString("callID");
                    MeetInfo meetInfo = (MeetInfo) message.obj;
                    startVideoActivity(callID, meetInfo);
                    break;
                }

                case PbMgrCallback.MSG_CALL_IN: { // call in
                    String callID = message.getData().getString("callID");
                    String callerID = message.getData().getString("callerID");
                    String param = message.getData().getString("param");
                    MeetInfo meetInfo = (MeetInfo) message.obj;
                    onCallIn(callID, meetInfo, callerID, param);
                    break;
                }

                case PbMgrCallback.MSG_CREATE_MEETING_SUCCESS: {
                    MeetInfo meetInfo = (MeetInfo) message.obj;
                    String param = message.getData().getString("cookie");
                    callPendingUser(meetInfo, param);
                    break;
                }
                case 15: { //queue error
                    // arg1 is used as an index into values(), not compared with value(). An arg1
                    // outside that range throws ArrayIndexOutOfBoundsException.
                    CRVIDEOSDK_ERR_DEF error = CRVIDEOSDK_ERR_DEF.values()[message.arg1];
                    String description = (String) message.obj;
                    handleQueueError(error, description);
                    PbErrPackage.sendErrorMessage(PbErrPackage.FUNC_NO_QUEUE, error, outHandler);
                    break;
                }
                case MSG_QUEUING_UPDATE: { // 排队位置和时长送到页面, 每秒一次
                    QueuingInfo queuingInfo = (QueuingInfo) message.obj;
                    message.what = 1000;
                    Bundle bundle = new Bundle();
                    bundle.putString("functionNO", PbErrPackage.FUNC_NO_QUEUE);
                    bundle.putString("errorCode", "0");
                    bundle.putString("queID", String.valueOf(queuingInfo.queID));
                    bundle.putString("position", String.valueOf(queuingInfo.position));
                    bundle.putString("queuingTime", String.valueOf(queuingInfo.queuingTime));
                    message.setData(bundle);
                    // The copy sent to outHandler carries the same QueuingInfo object as obj.
                    // updateQueuingDialog then increments its queuingTime, while the bundle keeps
                    // this tick's values as strings.
                    forwardMessage(message);
                    updateQueuingDialog(queuingInfo);
                    break;
                }
                case MSG_QUEUING_STOPPED:
                case 16: { //queue stopped
                    // Clearing the flag makes later call-ins be rejected. Removing the pending
                    // tick ends the one-second loop.
                    queuing = false;
                    queueHandler.removeMessages(MSG_QUEUING_UPDATE);
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Created when the singleton is built, so it runs on the Looper of the thread that first calls
     * getInstance. All posted queue work and ticks run on that thread.
     */
    private Handler queueHandler = new Handler(messageCallback);

    public static synchronized PbQualerexManager getInstance() {
        if (instance == null) {
            instance = new PbQualerexManager();
        }
        return instance;
    }

    private PbQualerexManager() {
    }

    public Handler outHandler;

    /**
     * Until this is called, forwardMessage and sendErrorMessage drop their messages, and the
     * methods that open pages or set the orientation have no activity to use.
     */
    public void bind(Handler handler, Activity activity) {
        outHandler = handler;
        this.activity = activity;
    }

    private void initQualerexQueue() {
        QualerexQueue.getInstance().setQueueCallback(this);
        // Queue data arrives later through initQueueDatRslt. The empty user id check below only
        // reports failure to the page; it does not undo the queue setup.
        QualerexQueue.getInstance().initQueue("");
        if (TextUtils.isEmpty(PbVideoSDKHelper.getInstance().getUserId())) {
            Message message = new Message();
            message.what = 1000;

            Bundle bundle = new Bundle();
            bundle.putString("functionNO", PbErrPackage.FUNC_NO_QUEUE);
            bundle.putString("errorCode", "-1");
            bundle.putString("queID", "");
            bundle.putString("position", "");
            bundle.putString("queuingTime", "");

            message.setData(bundle);
            forwardMessage(message);
        }
    }

    /**
     * A null queueInfo means the group has no usable queue. The failure bundle has the same empty
     * fields as the one in initQualerexQueue, so the UI can treat both the same way.
     */
    private void startQueuing(QueueInfo queueInfo) {
        if (queueInfo != null) {
            QualerexQueue.getInstance().startQueuing(queueInfo.queID, null);
        } else {
            // 组内无有效队列
            Message message = new Message();
            message.what = 1000;

            Bundle bundle = new Bundle();
            bundle.putString("functionNO", PbErrPackage.FUNC_NO_QUEUE);
            bundle.putString("errorCode", "-1");
            bundle.putString("queID", "");
            bundle.putString("position", "");
            bundle.putString("queuingTime", "");
            message.setData(bundle);
            forwardMessage(message);
        }
    }

    /**
     * A message handed to handleMessage is still marked in use and cannot be sent again, so a copy
     * taken from outHandler is sent instead. copyFrom copies what, args, obj and the data bundle.
     */
    public void forwardMessage(Message message) {
        if (outHandler != null && message != null) {
            Message cloneMsg = outHandler.obtainMessage();
            cloneMsg.copyFrom(message);
            outHandler.sendMessage(cloneMsg);
        }
    }

    /**
     * Branch id from the login JSON key "yyb". initQueueDatRslt uses it with the group id to
     * choose which queue to join.
     */
    String branchId = "";

    private String phone = "";

    private UserInfo pendingCallUser = null;
    private boolean hasPendingCall = false;

    /**
     * Called when a meeting is created. It does anything only if a pending user is recorded,
     * calling that user into the new meeting and storing them as the peer.
     */
    private void callPendingUser(MeetInfo meetInfo, String param) {
        if (hasPendingCall && (pendingCallUser != null)) {
            QualerexVideoMgr.getInstance().call(pendingCallUser.usrID, meetInfo, pendingCallUser.param, TAG);
            PbVideoSDKHelper.getInstance().setPeerUserId(pendingCallUser.usrID);
        }
    }

    /**
     * Stores the call id, then opens the video page with the meeting's ID and password. This needs
     * the activity passed to bind().
     */
    private void startVideoActivity(String callID, MeetInfo meetInfo) {
        PbVideoSDKHelper.getInstance().setCallId(callID);

        Intent intent = new Intent();
        intent.putExtra("meetID", meetInfo.ID);
        intent.putExtra("password", meetInfo.pswd);

        PbUICommand uiCommand = new PbUICommand(PbUIPageDef.PBPAGE_ID_QUALEREX_VEDIO, activity, intent, false);
        PbUIManager.getInstance().execUICommand(uiCommand);
    }

    private void onCallIn(String callID, MeetInfo meetInfo, String callNO, String param) {

        //不在排队过程中（当前已经退出排队）
        PbLog.d("qualerex", "onCallIn: ");
        // A call that arrives after queuing has stopped is rejected at once, without touching the
        // stored call state.
        if (!queuing) {
            PbLog.d(TAG, "onCallIn but not queuing");
            QualerexVideoMgr.getInstance().rejectCall(callID);
            return;
        }

        if (TextUtils.isEmpty(idCard)) {
            idCard = "";
        }

        if (TextUtils.isEmpty(userName)) {
            userName = "";
        }

        // The accept cookie carries the login's id card and name, with empty strings when they are
        // missing, for example {"idcard":"","name":""}. If serialisation throws, the call is
        // accepted with an empty cookie.
        JSONObject cookie = new JSONObject();
        cookie.put("idcard", idCard);
        cookie.put("name", userName);
        String ck = "";
        try {
            ck = cookie.toJSONString();
        } catch (Exception e) {

        }


        // The call is accepted before the call id and peer are stored and before the video page
        // opens.
        QualerexVideoMgr.getInstance().acceptCall(callID, meetInfo, ck);
        PbVideoSDKHelper.getInstance().setCallId(callID);
        PbVideoSDKHelper.getInstance().setPeerUserId(callNO);

        Intent intent = new Intent();
        intent.putExtra("meetID", meetInfo.ID);
        intent.putExtra("password", meetInfo.pswd);

        PbLog.d("qualerex", "onCallIn: start video activity ");
        PbUICommand uiCommand = new PbUICommand(PbUIPageDef.PBPAGE_ID_QUALEREX_VEDIO, activity, intent, false);
        PbUIManager.getInstance().execUICommand(uiCommand);
    }

    /**
     * After a video call: the call is over and the user no longer queues.
     */
    public void resetState() {
        queuing = false;
        hasPendingCall = false;
        pendingCallUser = null;
        // Stops the tick loop. The SDK's own queue is not told to stop here.
        queueHandler.removeMessages(MSG_QUEUING_UPDATE);
        PbVideoSDKHelper.getInstance().setCallId(null);
        PbVideoSDKHelper.getInstance().setPeerUserId(null);
    }

    private void handleQueueError(CRVIDEOSDK_ERR_DEF error, String description) {
        // Any queue error drops the pending outgoing call, so a later meeting creation will not
        // call that user.
        hasPendingCall = false;
        pendingCallUser = null;
        PbErrPackage.sendErrorMessage(PbErrPackage.FUNC_NO_QUEUE, error, outHandler);
    }

    private void updateQueuingDialog(QueuingInfo queuingInfo) {
        // Returning here also stops the tick loop, because no new tick is scheduled while a video
        // call is active.
        if (PbVideoSDKHelper.getInstance().isInVideoCall()) {
            return;
        }
        if (queuingInfo == null) {
            return;
        }
        PbLog.d(TAG, "updateQueuingDialog position:" + queuingInfo.position + "  queuingTime:" + queuingInfo.queuingTime);
        queuing = true;

        // Clears any pending tick first, so an SDK update that arrives during ticking replaces the
        // loop instead of starting a second one.
        queueHandler.removeMessages(MSG_QUEUING_UPDATE);
        Message message = queueHandler.obtainMessage(MSG_QUEUING_UPDATE);
        // The time is advanced locally by one second per tick, e.g. 41 becomes 42. messageCallback
        // sends each tick's position and time to the page and schedules the next tick.
        queuingInfo.queuingTime += 1;
        message.obj = queuingInfo;
        message.arg1 = 0;
        queueHandler.sendMessageDelayed(message, 1000);
    }

    @Override
    public void initQueueDatRslt(final CRVIDEOSDK_ERR_DEF err, String s) {
        // The queue data is read on queueHandler's thread. This block runs whatever err is, and
        // the error message below is sent straight away from the calling thread.
        queueHandler.post(() -> {
            ArrayList<QueueInfo> queueInfos = QualerexQueue.getInstance().getAllQueueInfo();
            PbVideoSDKHelper.getInstance().getQueueInfoList().clear();
            if (queueInfos.size() > 0) {
                PbVideoSDKHelper.getInstance().getQueueInfoList().addAll(queueInfos);
            }
            VideoSessionInfo sessionInfoList = QualerexQueue.getInstance().getSessionInfo();
            // An active session, meaning a meeting id above 0 and a non-empty call id, restores
            // the call id and peer so the ongoing call can be recognised.
            if (sessionInfoList != null && sessionInfoList.meetingID > 0 && !TextUtils.isEmpty(sessionInfoList.callID)) {
                PbVideoSDKHelper.getInstance().setCallId(sessionInfoList.callID);
                PbVideoSDKHelper.getInstance().setPeerUserId(sessionInfoList.peerID);
            }
            QueuingInfo queuingInfo = QualerexQueue.getInstance().getQueuingInfo();
            // A queue id above 0 means the user is already queued, so ticking resumes instead of
            // joining again. Otherwise the queue matching the group id and branchId is joined, and
            // a null match is reported as failure.
            if (queuingInfo != null && queuingInfo.queID > 0) {
                updateQueuingDialog(queuingInfo);
            } else {
                QueueInfo queueInfo = PbVideoSDKHelper.getInstance().findQueueInfo(PbGlobalData.getInstance().getJGID(), branchId);
                startQueuing(queueInfo);
            }
        });
        PbErrPackage.sendErrorMessage(PbErrPackage.FUNC_NO_QUEUE, err, outHandler);
    }

    @Override
    public void queueStatusChanged(QueueStatus queueStatus) {


    }

    @Override
    public void queuingInfoChanged(QueuingInfo queuingInfo) {
        // The SDK update is posted, so the queuing flag and the tick loop are only changed on
        // queueHandler's thread.
        queueHandler.post(() -> updateQueuingDialog(queuingInfo));
    }

    @Override
    public void startQueuingRslt(final CRVIDEOSDK_ERR_DEF err, String s) {
        queueHandler.post(() -> {
            if (err == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                // On success the SDK's current position starts the tick loop and sets queuing to
                // true.
                updateQueuingDialog(QualerexQueue.getInstance().getQueuingInfo());
            } else {
                PbErrPackage.sendErrorMessage(PbErrPackage.FUNC_NO_QUEUE, err, outHandler);
            }
        });
    }

    @Override
    public void stopQueuingRslt(CRVIDEOSDK_ERR_DEF err, String s) {
        if (err == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
            // queuing is cleared only when the SDK confirms the stop, through MSG_QUEUING_STOPPED
            // on queueHandler's thread. After a failed stop the flag stays as it was.
            queueHandler.sendEmptyMessage(MSG_QUEUING_STOPPED);
        }
        PbErrPackage.sendErrorMessage(PbErrPackage.FUNC_NO_QUEUE, err, outHandler);
    }

    @Override
    public void startServiceRslt(int i, CRVIDEOSDK_ERR_DEF err, String s) {
        PbErrPackage.sendErrorMessage(PbErrPackage.FUNC_NO_QUEUE, err, outHandler);
    }

    @Override
    public void stopServiceRslt(int i, CRVIDEOSDK_ERR_DEF err, String s) {
        PbErrPackage.sendErrorMessage(PbErrPackage.FUNC_NO_QUEUE, err, outHandler);
    }

    @Override
    public void responseAssignUserRslt(CRVIDEOSDK_ERR_DEF err, String s) {
        PbErrPackage.sendErrorMessage(PbErrPackage.FUNC_NO_QUEUE, err, outHandler);
    }

    @Override
    public void autoAssignUser(UserInfo userInfo) {

    }

    @Override
    public void reqAssignUserRslt(CRVIDEOSDK_ERR_DEF err, UserInfo userInfo, String s) {
        PbErrPackage.sendErrorMessage(PbErrPackage.FUNC_NO_QUEUE, err, outHandler);
    }

    @Override
    public void cancelAssignUser(int i, String s) {

    }

    /**
     * Returns 0 when a login has started; the result arrives later in messageCallback. It returns
     * -1 for empty or unparsable JSON, including JSON that is not an object, and -2 when no server
     * address is configured.
     */
    public int login(String loginJson) {
        PbLog.d(TAG, "QualerexLogin: called");
        if (TextUtils.isEmpty(loginJson)) {
            PbLog.d(TAG, "qualerex login: param error");
            return -1;
        }

        String userId = PbVideoSDKHelper.getInstance().getUserId();
        PbLog.d(TAG, "qualerex login: userid: " + userId);
        // An existing session is fully logged out first, so its callbacks and stored ids do not
        // carry over into the new login.
        if (!TextUtils.isEmpty(userId)) {
            logout();
        }


        try {
            JSONObject jsonObject = (JSONObject) JSONValue.parse(loginJson);
            // If the JSON parses to null, the fields keep their values from an earlier login. A
            // missing key sets the field to null.
            if (jsonObject != null) {
                branchId = jsonObject.getAsString("yyb");
                phone = jsonObject.getAsString("phone");
                idCard = jsonObject.getAsString("idcard");
                userName = jsonObject.getAsString("name");
            }

        } catch (Exception e) {
            return -1;
        }

        String server = PbGlobalData.getInstance().getQualeRexServer();
        PbLog.d(TAG, "server: " + server);
        if (TextUtils.isEmpty(idCard)) {
            idCard = "";
        }

        if (TextUtils.isEmpty(userName)) {
            userName = "";
        }
        // idCard and userName are normalised to empty strings, but phone is not: a missing "phone"
        // appears as the text "null", for example "null||".
        String loginInfo = phone + "|" + userName + "|" + idCard;

        if (TextUtils.isEmpty(server)) {
            return -2;
        }
        if (TextUtils.isEmpty(loginInfo)) {
            return -3;
        }

        // The callback is registered before the SDK login is started, so the login result cannot
        // be missed.
        PbMgrCallback.getInstance().addCallback(messageCallback);

        QualerexVideoSDK.getInstance().setServerAddr(server);

        LoginDat loginDat = new LoginDat();
        loginDat.nickName = loginInfo;
        loginDat.privAcnt = loginInfo;
        loginDat.authAcnt = PbGlobalData.getInstance().getCloudUser();
        // The SDK receives only the MD5 hex of the stored password.
        loginDat.authPswd = PbMD5Util.md5Hex(PbGlobalData.getInstance().getCloudMM());

        QualerexVideoMgr.getInstance().login(loginDat, "user");
        PbLog.d(TAG, "qualerex login begins");
        return 0;
    }

    public void logout() {
        QualerexVideoMgr.getInstance().logout();
        PbVideoSDKHelper.getInstance().setPeerUserId(null);
        PbVideoSDKHelper.getInstance().setCallId(null);
        PbVideoSDKHelper.getInstance().setUserId(null);
        PbMgrCallback.getInstance().removeCallback(messageCallback);
        // Removing both callbacks means later SDK login, call and queue events no longer reach
        // this manager.
        QualerexQueue.getInstance().setQueueCallback(null);
    }

    public void stopQueuing(String cookie) {
        if (cookie == null) {
            cookie = "";
        }
        // Without a logged-in user id this does nothing. Otherwise the local ticks stop at once,
        // while queuing stays true until stopQueuingRslt confirms the stop.
        if (!TextUtils.isEmpty(PbVideoSDKHelper.getInstance().getUserId())) {
            queueHandler.removeMessages(MSG_QUEUING_UPDATE);
            QualerexQueue.getInstance().stopQueuing(cookie);
        }
    }

    public void setOrientation(int from) {
        // 1 selects landscape and any other value selects portrait. activity must already be set
        // by bind().
        if (from == 1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
