/*
 * Two Handler.Callback listeners keep the shared state current: one stores the user id when login
 * succeeds, and the other stamps callStartTime when a meeting is entered without error. setCallId
 * clears that stamp, so a start time always belongs to the call that was set before the meeting
 * was entered. getQueueInfoList returns the list itself, not a copy, and findQueueInfo searches
 * whatever callers have put into it.
 */
package com.galrero.uimanager.data.qualerex;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.QueueInfo;

import java.util.ArrayList;

/**
 * Singleton holding the video session: the logged-in user, the peer and call of the current video
 * call, and the queues of the server. Created before the SDK starts, so its callbacks are
 * registered ahead of every page's: the user id is known before anyone handles the login success.
 */
public class PbVideoSDKHelper {

    private static PbVideoSDKHelper instance = null;

    private String userId = null;
    private String peerUserId = null;
    private String callId = null;
    private long callStartTime = 0;
    private final ArrayList<QueueInfo> queueInfoList = new ArrayList<QueueInfo>();

    private Handler.Callback mgrCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == PbMgrCallback.MSG_LOGIN_SUCCESS) {
                userId = (String) message.obj;
            }
            // Returning false leaves the message unconsumed, so other registered callbacks still
            // see it.
            return false;
        }
    };

    private Handler.Callback videoCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Only a successful entry sets the time, and a failed entry leaves it at 0.
            if (message.what == PbVideoCallback.MSG_ENTER_MEETING && message.obj == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                callStartTime = System.currentTimeMillis();
            }
            return false;
        }
    };

    /**
     * synchronized so that two threads can't each create an instance and register the callbacks
     * twice.
     */
    public static synchronized PbVideoSDKHelper getInstance() {
        if (instance == null) {
            instance = new PbVideoSDKHelper();
        }
        return instance;
    }

    /**
     * The constructor is private, so the callbacks are registered only once, on the first call to
     * getInstance.
     */
    private PbVideoSDKHelper() {
        PbMgrCallback.getInstance().addCallback(mgrCallback);
        PbVideoCallback.getInstance().addCallback(videoCallback);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPeerUserId() {
        return peerUserId;
    }

    public void setPeerUserId(String peerUserId) {
        this.peerUserId = peerUserId;
    }

    public String getCallId() {
        return callId;
    }

    /**
     * A new call (or none, for null) starts without a start time; it gets one when its meeting is
     * entered.
     */
    public void setCallId(String callId) {
        this.callId = callId;
        this.callStartTime = 0;
    }

    public long getCallStartTime() {
        return callStartTime;
    }

    public boolean isInVideoCall() {
        // A null id and an empty id both mean there is no call.
        return !TextUtils.isEmpty(callId);
    }

    public ArrayList<QueueInfo> getQueueInfoList() {
        return queueInfoList;
    }

    /**
     * The queue of a branch of an institution is named "jgid_branchId"; null when the server has
     * none.
     */
    public QueueInfo findQueueInfo(String jgid, String branchId) {
        // For example, jgid "A" and branchId "7" give "A_7", and a null part becomes the text
        // "null".
        String name = jgid + "_" + branchId;
        // A linear scan that returns the first match; a queue with a null name never matches.
        for (QueueInfo queueInfo : queueInfoList) {
            if (name.equals(queueInfo.name)) {
                return queueInfo;
            }
        }
        return null;
    }

    /**
     * Enters the meeting of the current call; the result arrives as PbVideoCallback's
     * MSG_ENTER_MEETING.
     */
    public void setMeeting(int meetID, String meetPwd) {
        // The callback is set before entering, so that the result message reaches PbVideoCallback.
        QualerexVideoMeeting.getInstance().setMeetingCallBack(PbVideoCallback.getInstance());
        // meetID is sent as decimal text, so 42 is sent as "42". userId is still null here if no
        // login success has been seen and setUserId has not been called.
        QualerexVideoMeeting.getInstance().enterMeeting(0, String.valueOf(meetID), meetPwd, userId);
    }
}
