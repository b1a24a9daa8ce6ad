/*
 * Relays QualerexVideoMgr session and call events to app code on one Handler thread. Each
 * implemented SDK callback packs its arguments into a Message and posts it. The Message's what
 * comes from the MSG_ constants, and its payload goes in obj and the data Bundle. handleMessage
 * then walks a snapshot of the listener list and hands the same Message to each Callback. The
 * shared state is the lazily built singleton and its listener list, so a listener sees only
 * messages dispatched after it calls addCallback. Callbacks with empty bodies post nothing.
 */
package com.galrero.uimanager.data.qualerex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;

import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Singleton that turns QualerexVideoMgr callbacks into Handler messages and fans each one out to
 * every registered Callback, in registration order.
 */
public class PbMgrCallback implements QualerexVideoMgr.QualerexVideoMgrCallback {

  /**
   * handler 初始化
   */
  private Handler handler = new Handler() {

    // Iterates over a copy, so a listener may add or remove callbacks from inside its own handler.
    // The boolean each Callback returns is ignored, so every listener sees every message. An
    // exception from one listener is printed and the loop moves on to the next.
    @Override
    public void handleMessage(Message msg) {
      for (Callback callback : new ArrayList<Callback>(listeners)) {
        try {
          callback.handleMessage(msg);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // The base Handler implementation does nothing, so dispatch is complete after the loop
      // above.
      super.handleMessage(msg);
    }

  };

  /**
   * Plain LinkedList with no locking: add and remove are safe only from the handler's thread;
   * handleMessage loops over a copy, so a change during dispatch is allowed.
   */
  private LinkedList<Callback> listeners = new LinkedList<Callback>();

  /**
   * contains compares with equals, so registering the same listener again is ignored and it still
   * receives each message once.
   */
  public void addCallback(Callback listener) {
    if (listeners.contains(listener)) {
      return;
    }
    try {
      listeners.add(listener);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Removes the first matching entry, and an unregistered listener is a no-op. A dispatch already
   * in progress still reaches the removed listener, because handleMessage loops over its own copy.
   */
  public void removeCallback(Callback listener) {
    try {
      listeners.remove(listener);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static PbMgrCallback instance = null;

  private static final String TAG = "PbMgrCallback";

  /**
   * Values of msg.what for the messages posted below. 11 to 20 do not overlap the 100 to 148 range
   * used by PbVideoCallback, so a Callback registered with both can tell the sources apart by what
   * alone.
   */
  public static final int MSG_LINE_OFF = 11;
  public static final int MSG_LOGIN_SUCCESS = 12;
  public static final int MSG_LOGIN_FAIL = 13;
  public static final int MSG_CREATE_MEETING_SUCCESS = 14;
  public static final int MSG_CREATE_MEETING_FAIL = 15;
  public static final int MSG_ACCEPT_CALL_SUCCESS = 16;
  public static final int MSG_HANGUP_CALL_SUCCESS = 17;
  // 对方结束通话
  public static final int MSG_CALL_HUNGUP = 18;
  // 对方接受通话
  public static final int MSG_CALL_ACCEPTED = 19;
  // 对方呼入
  public static final int MSG_CALL_IN = 20;

  /**
   * 构造函数
   */
  private PbMgrCallback() {
    super();
  }

  /**
   * 获取单实例对象
   * 
   * @return 唯一实例对象
   */
  public static PbMgrCallback getInstance() {
    // First calls serialize on the TAG constant, and only the one that finds instance null
    // constructs it.
    synchronized (TAG) {
      if (instance == null) {
        // Constructing the object also runs the field initializer that builds the Handler with no
        // Looper argument. The Handler therefore binds to the Looper of the thread making this
        // first call, which must have one. All listener code later runs on that thread.
        instance = new PbMgrCallback();
      }
    }
    return instance;
  }

  @Override
  public void createMeetingFail(CRVIDEOSDK_ERR_DEF errcode, String cookie) {
    // obj carries the error code. The cookie is not forwarded, unlike in createMeetingSuccess and
    // loginFail.
    Message msg = handler.obtainMessage(MSG_CREATE_MEETING_FAIL);
    msg.obj = errcode;
    msg.sendToTarget();
  }

  @Override
  public void createMeetingSuccess(MeetInfo meetInfo, String cookie) {
    Message msg = handler.obtainMessage(MSG_CREATE_MEETING_SUCCESS);
    msg.obj = meetInfo;
    // Message.getData creates an empty Bundle when none is set, so the cookie goes straight into
    // it. Listeners read it under the key cookie, with the MeetInfo in obj.
    Bundle data = msg.getData();
    data.putString("cookie", cookie);
    msg.setData(data);
    msg.sendToTarget();
  }

  /**
   * Empty: meeting-list results and failures reach no listener.
   */
  @Override
  public void getMeetingSuccess(ArrayList<MeetInfo> meetings, String cookie) {

  }

  @Override
  public void getMeetingFailed(CRVIDEOSDK_ERR_DEF errCode, String cookie) {

  }

  @Override
  public void lineOff(CRVIDEOSDK_ERR_DEF errCode) {
    // Posts only MSG_LINE_OFF. The error code is not passed on, so listeners cannot see why the
    // line dropped.
    handler.sendEmptyMessage(MSG_LINE_OFF);
  }

  @Override
  public void loginFail(CRVIDEOSDK_ERR_DEF errCode, String cookie) {
    Message msg = handler.obtainMessage(MSG_LOGIN_FAIL);
    Bundle data = new Bundle();
    data.putString("cookie", cookie);
    msg.setData(data);
    // Listeners read the error code from obj and the cookie from the Bundle key cookie.
    msg.obj = errCode;
    msg.sendToTarget();
  }

  /**
   * 登录成功回调
   */
  @Override
  public void loginSuccess(String userID, String cookie) {
    Message msg = handler.obtainMessage(MSG_LOGIN_SUCCESS);
    // userID is sent twice, as obj and under the Bundle key userID, so either lookup works.
    msg.obj = userID;
    Bundle data = new Bundle();
    data.putString("userID", userID);
    data.putString("cookie", cookie);
    msg.setData(data);
    msg.sendToTarget();
  }

  /**
   * Empty, like the other bodiless overrides here, so do-not-disturb, stop-meeting, call and
   * reject results post no message.
   */
  @Override
  public void setDNDStatusFail(CRVIDEOSDK_ERR_DEF errCode, String cookie) {

  }

  @Override
  public void setDNDStatusSuccess(String cookie) {

  }

  @Override
  public void stopMeetingRslt(CRVIDEOSDK_ERR_DEF errCode, String cookie) {

  }

  @Override
  public void acceptCallFail(String callID, CRVIDEOSDK_ERR_DEF errCode, String cookie) {

  }

  @Override
  public void acceptCallSuccess(String callID, String cookie) {
    Message msg = handler.obtainMessage(MSG_ACCEPT_CALL_SUCCESS);
    // Only the callID travels, in obj; the cookie is dropped.
    msg.obj = callID;
    msg.sendToTarget();
  }

  @Override
  public void callFail(String calleeID, CRVIDEOSDK_ERR_DEF errCode, String cookie) {

  }

  @Override
  public void callSuccess(String callID, int meetID, String param, String cookie) {

  }

  @Override
  public void hangupCallFail(String callID, CRVIDEOSDK_ERR_DEF errCode, String cookie) {

  }

  @Override
  public void hangupCallSuccess(String callID, String cookie) {
    // Empty message: listeners learn that a hang-up succeeded but not which callID.
    handler.sendEmptyMessage(MSG_HANGUP_CALL_SUCCESS);
  }

  @Override
  public void notifyCallAccepted(String callID, MeetInfo meetInfo,
                                 String cookie) {
    // MeetInfo goes in obj and the callID goes in the Bundle under callID, the same layout
    // MSG_CALL_IN uses.
    Message msg = handler.obtainMessage(MSG_CALL_ACCEPTED);
    msg.obj = meetInfo;
    Bundle data = msg.getData();
    if (data == null) {
      data = new Bundle();
    }
    data.putString("callID", callID);
    msg.setData(data);
    msg.sendToTarget();
  }

  @Override
  public void notifyCallHungup(String callID, String cookie) {
    handler.sendEmptyMessage(MSG_CALL_HUNGUP);
  }

  @Override
  public void notifyCallIn(String callID, MeetInfo meetInfo, String callerID,
                           String params) {
    // Listeners get MeetInfo from obj, and callID, callerID and the params string from the Bundle.
    // Note that the Bundle key is param, singular.
    Message msg = handler.obtainMessage(MSG_CALL_IN);
    msg.obj = meetInfo;
    Bundle data = msg.getData();
    if (data == null) {
      data = new Bundle();
    }
    data.putString("callID", callID);
    data.putString("callerID", callerID);
    data.putString("param", params);
    msg.setData(data);
    msg.sendToTarget();
  }

  @Override
  public void notifyCallRejected(String callID, CRVIDEOSDK_ERR_DEF reason,
                                 String cookie) {

  }

  @Override
  public void rejectCallFail(String callID, CRVIDEOSDK_ERR_DEF errCode, String cookie) {

  }

  @Override
  public void rejectCallSuccess(String callID, String cookie) {

  }

  @Override
  public void sendCmdRlst(String taskID, CRVIDEOSDK_ERR_DEF errCode, String cookie) {

  }

  @Override
  public void sendBufferRlst(String taskID, CRVIDEOSDK_ERR_DEF errCode, String cookie) {

  }

  @Override
  public void sendFileRlst(String taskID, String fileName, CRVIDEOSDK_ERR_DEF errCode,
                           String cookie) {

  }

  @Override
  public void sendProgress(String taskID, int sentLength, int totalLength, String cookie) {

  }

  @Override
  public void cancelSendRlst(String taskID, CRVIDEOSDK_ERR_DEF errCode, String cookie) {

  }

  /**
   * The command, buffer and file transfer callbacks from here on post no message.
   */
  @Override
  public void notifyCmdData(String sourceUserID, byte[] data) {

  }

  @Override
  public void notifyBufferData(String sourceUserID, byte[] data) {

  }

  @Override
  public void notifyFileData(String sourceUserID, String tmpFile, String fileName) {

  }

  @Override
  public void notifyCancelSend(String taskID) {

  }

}
