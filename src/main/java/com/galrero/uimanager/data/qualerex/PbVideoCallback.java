/*
 * Relays QualerexVideoMeeting in-meeting events to app listeners on one Handler thread: audio and
 * video state, media playback, recording, screen sharing and screen marking. Each implemented
 * callback fills a Message with a MSG_ code and spreads its payload over obj, arg1, arg2 and
 * sometimes the data Bundle, then posts it. handleMessage hands every queued Message to a snapshot
 * of the registered Callbacks. Enum arguments travel as ordinal() ints, and booleans travel either
 * boxed in obj or as 1 and 0 in arg1, so listeners must decode according to the what value. A
 * listener sees only messages dispatched after addCallback, and callbacks with empty bodies post
 * nothing.
 */
package com.galrero.uimanager.data.qualerex;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;

import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.model.ASTATUS;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.ElementID;
import com.qualerex.cloudroomvideosdk.model.MEDIA_STOP_REASON;
import com.qualerex.cloudroomvideosdk.model.MainPage;
import com.qualerex.cloudroomvideosdk.model.RECORD_FILE_STATE;
import com.qualerex.cloudroomvideosdk.model.ScreenMarkData;
import com.qualerex.cloudroomvideosdk.model.Size;
import com.qualerex.cloudroomvideosdk.model.SubPage;
import com.qualerex.cloudroomvideosdk.model.SubPageInfo;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Singleton that turns QualerexVideoMeeting callbacks into Handler messages and passes each one
 * to every registered Callback in order.
 */
public class PbVideoCallback implements QualerexVideoMeeting.QualerexVideoCallback {

   /**
    * handler 初始化
    */
   private Handler handler = new Handler() {

    // Loops over a copy, so listeners may register or unregister from inside their own handler.
    // Return values are ignored, so each listener gets every message. An exception from one
    // listener is printed and dispatch continues with the next.
    @Override
    public void handleMessage(Message msg) {
     for (Callback callback : new ArrayList<Callback>(listeners)) {
      try {
       callback.handleMessage(msg);
      }catch(Exception e){
       e.printStackTrace();
      }
     }
     super.handleMessage(msg);
    }
    
   };
  
  /**
   * Not synchronized: register and unregister only on the handler's thread; handleMessage loops
   * over a copy, so a change during dispatch is allowed.
   */
  private LinkedList<Callback> listeners = new LinkedList<Callback>();
  
  /**
   * Duplicates are detected with equals, so a second registration is ignored and the listener is
   * still called once per message.
   */
  public void addCallback(Callback listener) {
   if(listeners.contains(listener)){
    return;
   }
   try {
    listeners.add(listener);
   } catch (Exception e) {
    e.printStackTrace();
   }
  }
  
  /**
   * Removes the first equal entry; an absent listener is a no-op. A dispatch already running still
   * reaches it through its copied list.
   */
  public void removeCallback(Callback listener) {
   try {
    listeners.remove(listener);
   } catch (Exception e) {
    e.printStackTrace();
   }
  }
  

  private static PbVideoCallback instance = null;
  
  private final static String TAG = "PbVideoCallback";
  
  /**
   * Codes are grouped by area: 100 to 110 for meeting, audio and video, 114 to 118 for media
   * playback, 121 to 126 for recording, and 140 to 148 for screen share and marks. None overlap
   * PbMgrCallback's 11 to 20.
   */
  public static final int MSG_VIDEO_DATA = 100;
  public static final int MSG_ENTER_MEETING = 101;
  public static final int MSG_MIC_ENERGY = 102;
  public static final int MSG_VIDEO_DEV_CHANGED = 103;
  public static final int MSG_NET_STATE = 104;
  public static final int MSG_AUDIO_STATUS = 105;
  public static final int MSG_VIDEO_STATUS = 106;
  public static final int MSG_MEETING_DROPPED = 107;
  public static final int MSG_USER_ENTER = 108;
  public static final int MSG_MEETING_STOPPED = 109;
  public static final int MSG_DEF_VIDEO_CHANGED = 110;
  public static final int MSG_MEDIA_DATA = 114;
  public static final int MSG_MEDIA_OPENED = 115;
  public static final int MSG_MEDIA_START = 116;
  public static final int MSG_MEDIA_PAUSE = 117;
  public static final int MSG_MEDIA_STOP = 118;
  public static final int MSG_RECORD_ERR = 121;
  public static final int MSG_RECORD_STATE_CHANGED = 122;
  public static final int MSG_CANCEL_UPLOAD_RECORD_ERR = 123;
  public static final int MSG_RECORD_FILE_STATE_CHANGED = 124;
  public static final int MSG_RECORD_FILE_UPLOAD_PROGRESS = 125;
  /**
   * Sent when a record file upload fails; arg1 carries the error ID.
   */
  public static final int MSG_UPLOAD_RECORD_FILE_ERR = 126;
  public static final int MSG_SCREEN_SHARE_DATA = 140;
  public static final int MSG_SCREEN_SHARE_STARTED = 141;
  public static final int MSG_SCREEN_SHARE_STOPPED = 142;
  public static final int MSG_SCREEN_MARK_STARTED = 143;
  public static final int MSG_SCREEN_MARK_STOPPED = 144;
  public static final int MSG_ENABLE_OTHER_MARK = 145;
  public static final int MSG_SEND_MARK_DATA = 146;
  public static final int MSG_SEND_ALL_MARK_DATA = 147;
  public static final int MSG_CLEAR_ALL_MARKS = 148;
  
  
  /**
   * 构造函数
   */
  private PbVideoCallback() {
   super();
   
  }

  /**
   * 获取单实例对象
   * @return 唯一实例对象
   */
  public static PbVideoCallback getInstance() {
    // First calls serialize on the TAG constant, and only the one that sees instance null
    // constructs it.
    synchronized (TAG) {
     if (instance == null) {
      // Construction also builds the Handler with no Looper argument, so it binds to the Looper of
      // this first caller's thread. That thread must have one, and every listener callback later
      // runs there.
      instance =  new PbVideoCallback();
     }
    }
    return instance;
  }

  @Override
  public void audioDevChanged() {
  }

  @Override
  public void audioStatusChanged(String userID, ASTATUS oldStatus,
    ASTATUS newStatus) {
   Message msg = this.handler.obtainMessage(MSG_AUDIO_STATUS);
   msg.obj = userID;
   // Both statuses are sent as ordinals, which a listener can turn back with
   // ASTATUS.values()[msg.arg1]. This holds only while the enum's declaration order stays the
   // same.
   msg.arg1 = oldStatus.ordinal();
   msg.arg2 = newStatus.ordinal();
   msg.sendToTarget();
  }

  @Override
  public void notifyAllAudioClose(String operatorID) {

  }

  @Override
  public void openVideoRslt(String deviceName, boolean success) {

  }

  @Override
  public void defVideoChanged(String userVideoID, short width) {
   Message msg = this.handler.obtainMessage(MSG_DEF_VIDEO_CHANGED);
   // The short width widens to int in arg1 with its value kept; the user video ID is in obj.
   msg.arg1 = width;
   msg.obj = userVideoID;
   msg.sendToTarget();
  }

  @Override
  public void endMeetingRslt(CRVIDEOSDK_ERR_DEF errCode) {

  }

  @Override
  public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF errcode) {
   Message msg = this.handler.obtainMessage(MSG_ENTER_MEETING);
   // Posted for success and failure alike, with the SDK result code in obj for listeners to
   // inspect.
   msg.obj = errcode;
   msg.sendToTarget();
  }

  @Override
  public void meetingDropped() {
   // Dropped and stopped meetings post distinct codes, neither with a payload.
   this.handler.sendEmptyMessage(MSG_MEETING_DROPPED);
  }

  @Override
  public void notifyRoomStateChanged(boolean locked) {

  }

  @Override
  public void notifyLockRoomFail(boolean locked) {

  }

  @Override
  public void meetingStopped() {
   this.handler.sendEmptyMessage(MSG_MEETING_STOPPED);
  }

  @Override
  public void micEnergyUpdate(String userID, int left, int right) {
   Message msg = this.handler.obtainMessage(MSG_MIC_ENERGY);
   msg.arg1 = left;
   msg.arg2 = right;
   msg.obj = userID;
   msg.sendToTarget();
  }

  @Override
  public void netStateChanged(int level) {
   // The level argument is not forwarded, so listeners learn only that the state changed.
   this.handler.sendEmptyMessage(MSG_NET_STATE);
  }

  @Override
  public void notifyScreenShareData(String userID, Rect rect, Size size) {
   Message msg = this.handler.obtainMessage(MSG_SCREEN_SHARE_DATA);
   // The Rect goes in obj, and userID goes into the Bundle that getData creates on demand; the
   // Size argument is dropped.
   msg.obj = rect;
   msg.getData().putString("userID", userID);
   msg.sendToTarget();
  }

  @Override
  public void notifyScreenShareStarted() {
   this.handler.sendEmptyMessage(MSG_SCREEN_SHARE_STARTED);
  }

  @Override
  public void notifyScreenShareStopped() {
   this.handler.sendEmptyMessage(MSG_SCREEN_SHARE_STOPPED);
  }

  @Override
  public void notifyVideoData(UsrVideoId vID, long timestamp) {
   // Only the UsrVideoId is posted; the timestamp is dropped.
   Message msg = this.handler.obtainMessage(MSG_VIDEO_DATA);
   msg.obj = vID;
   msg.sendToTarget();
  }

  @Override
  public void notifyScreenMarkStarted() {
   this.handler.sendEmptyMessage(MSG_SCREEN_MARK_STARTED);
  }

  @Override
  public void notifyScreenMarkStopped() {
   this.handler.sendEmptyMessage(MSG_SCREEN_MARK_STOPPED);
  }

  @Override
  public void enableOtherMark(boolean enabled) {
   Message msg = this.handler.obtainMessage(MSG_ENABLE_OTHER_MARK);
   // The boolean is autoboxed, so listeners cast obj to Boolean.
   msg.obj = enabled;
   msg.sendToTarget();
  }

  @Override
  public void sendMarkData(ScreenMarkData data) {
   Message msg = this.handler.obtainMessage(MSG_SEND_MARK_DATA);
   msg.obj = data;
   msg.sendToTarget();
  }

  @Override
  public void sendAllMarkData(ArrayList<ScreenMarkData> lstData) {
   Message msg = this.handler.obtainMessage(MSG_SEND_ALL_MARK_DATA);
   // obj holds the same list object the SDK passed in; no copy is made here.
   msg.obj = lstData;
   msg.sendToTarget();
  }

  @Override
  public void clearAllMarks() {
   this.handler.sendEmptyMessage(MSG_CLEAR_ALL_MARKS);
  }

  @Override
  public void userEnterMeeting(String userID) {
   Message msg = this.handler.obtainMessage(MSG_USER_ENTER);
   msg.obj = userID;
   msg.sendToTarget();
  }

  /**
   * Empty, so listeners get MSG_USER_ENTER on arrival but no message when a user leaves.
   */
  @Override
  public void userLeftMeeting(String userID) {

  }

  @Override
  public void videoDevChanged(String userID) {
   Message msg = this.handler.obtainMessage(MSG_VIDEO_DEV_CHANGED);
   msg.obj = userID;
   msg.sendToTarget();
  }

  @Override
  public void videoStatusChanged(String userID, VSTATUS oldStatus,
    VSTATUS newStatus) {
   Message msg = this.handler.obtainMessage(MSG_VIDEO_STATUS);
   msg.obj = userID;
   // Old and new statuses travel as VSTATUS ordinals in arg1 and arg2, with the user ID in obj.
   msg.arg1 = oldStatus.ordinal();
   msg.arg2 = newStatus.ordinal();
   msg.sendToTarget();
  }

  @Override
  public void notifyMediaOpened(int mediaID,Size size) {
   Message msg = this.handler.obtainMessage(MSG_MEDIA_OPENED);
   // Here the media ID is an int in arg1 and the Size is in obj. notifyMediaData instead sends a
   // String media ID in obj, so each code must be read its own way.
   msg.obj = size;
   msg.arg1 = mediaID;
   msg.sendToTarget();
  }

  @Override
  public void notifyMediaPause(String mediaPath, boolean bPaused) {
   Message msg = this.handler.obtainMessage(MSG_MEDIA_PAUSE);
   msg.obj = mediaPath;
   // true becomes 1 and false becomes 0 in arg1.
   msg.arg1 = bPaused?1:0;
   msg.sendToTarget();
  }

  @Override
  public void notifyMediaStart(String mediaPath) {
   Message msg = this.handler.obtainMessage(MSG_MEDIA_START);
   msg.obj = mediaPath;
   msg.sendToTarget();
  }

  @Override
  public void notifyMediaStop(String mediaPath, MEDIA_STOP_REASON reason) {
   Message msg = this.handler.obtainMessage(MSG_MEDIA_STOP);
   // Only the path is sent; the MEDIA_STOP_REASON is dropped.
   msg.obj = mediaPath;
   msg.sendToTarget();
  }

  @Override
  public void notifyPlayPosSetted(int position) {

  }


  /**
   * The IM, page, video-wall, board and net-disk callbacks below post nothing.
   */
  @Override
  public void sendIMmsgRlst(String taskID, CRVIDEOSDK_ERR_DEF errCode, String cookie) {

  }

  @Override
  public void notifyIMmsg(String fromUserID, String text, int sendTime) {

  }

  @Override
  public void notifySwitchToPage(MainPage mainPage, SubPage subPage) {

  }

  @Override
  public void notifyVideoWallMode(int wallMode) {

  }

  @Override
  public void notifyMainVideo(String userID) {

  }

  @Override
  public void notifyInitBoards(ArrayList<SubPageInfo> boards) {

  }

  @Override
  public void notifyInitBoardElements(SubPage board, ArrayList<String> elements,
    String operatorID) {

  }

  @Override
  public void notifyCreateBoard(SubPage board, String title, int width, int height,
    String operatorID) {

  }

  @Override
  public void notifyCloseBoard(SubPage board, String operatorID) {

  }

  @Override
  public void notifyBoardBkImage(SubPage board, String imageID, String operatorID) {

  }

  @Override
  public void notifyAddBoardElement(SubPage board, byte[] element, String operatorID) {

  }

  @Override
  public void notifyDelBoardElement(SubPage board, ArrayList<ElementID> elementIDs,
    String operatorID) {

  }

  @Override
  public void notifyMouseHotSpot(SubPage board, int x, int y, String operatorID) {

  }

  @Override
  public void notifyNetDiskFileDeleteRslt(String fileID, Boolean success) {

  }

  @Override
  public void notifyNetDiskTransforProgress(String fileID, int percent, Boolean isUpload) {

  }

  @Override
  public void notifyMediaData(String mediaID, int msec) {
   Message msg = this.handler.obtainMessage(MSG_MEDIA_DATA);
   // The media ID string goes in obj and the millisecond position goes in arg1.
   msg.obj = mediaID;
   msg.arg1 = msec;
   msg.sendToTarget();
  }
  @Override
  public void recordErr(int recordErrID) {
    // Record errors, record state changes and cancel-upload errors each carry only an int in arg1,
    // with obj left unset.
    Message msg = handler.obtainMessage(MSG_RECORD_ERR);
    msg.arg1 = recordErrID;
    msg.sendToTarget();
  }

  @Override
  public void recordStateChanged(int currentRecordState) {
    Message msg = handler.obtainMessage(MSG_RECORD_STATE_CHANGED);
    msg.arg1 = currentRecordState;
    msg.sendToTarget();
  }

  @Override
  public void cancelUploadRecordFileErr(int cancelUploadErrID) {
    Message msg = handler.obtainMessage(MSG_CANCEL_UPLOAD_RECORD_ERR);
    msg.arg1 = cancelUploadErrID;
    msg.sendToTarget();
  }

  @Override
  public void notifyRecordFileStateChanged(String recordFileID,
      RECORD_FILE_STATE recordFileState) {
    Message msg = handler.obtainMessage(MSG_RECORD_FILE_STATE_CHANGED);
    msg.obj = recordFileID;
    // The file state travels as its RECORD_FILE_STATE ordinal, and the file ID is in obj.
    msg.arg1 = recordFileState.ordinal();
    msg.sendToTarget();
  }

  @Override
  public void notifyRecordFileUploadProgress(String recordFileID,
      int progress) {
    Message msg = handler.obtainMessage(MSG_RECORD_FILE_UPLOAD_PROGRESS);
    msg.obj = recordFileID;
    // The progress value is in arg1, passed through unchanged, and the record file ID is in obj.
    msg.arg1 = progress;
    msg.sendToTarget();
  }

  @Override
  public void uploadRecordFileErr(String recordFileID, int uploadErrID) {
    // Listeners get the error ID in arg1.
    Message msg = handler.obtainMessage(MSG_UPLOAD_RECORD_FILE_ERR);
    // The file ID in obj tells listeners which upload the error belongs to.
    msg.obj = recordFileID;
    msg.arg1 = uploadErrID;
    msg.sendToTarget();
  }

}
