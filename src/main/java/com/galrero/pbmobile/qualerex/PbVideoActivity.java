/*
 * Runs a one-to-one video call screen on top of a meeting SDK: it joins the meeting given in the
 * launch intent, shows the local and remote video streams and offers camera, microphone,
 * resolution and quality controls. SDK events arrive as messages in mainCallback, which turns each
 * message code into a view update or an exit. Decoded frames are fetched and rendered on a
 * separate HandlerThread, so frame work stays off the UI thread. A self-rescheduling background
 * check and a once-per-second prompt timer both run on mMainHandler until onDestroy clears them.
 * Leaving the screen closes the meeting, removes the callbacks and notifies the state manager.
 */
package com.galrero.pbmobile.qualerex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.model.ASTATUS;
import com.qualerex.cloudroomvideosdk.model.AudioCfg;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.UsrVideoInfo;
import com.qualerex.cloudroomvideosdk.model.VIDEO_SIZE_TYPE;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.qualerex.cloudroomvideosdk.model.VideoCfg;
import com.qualerex.tool.AndroidTool;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.qualerex.PbQualerexManager;
import com.galrero.uimanager.data.qualerex.PbMgrCallback;
import com.galrero.uimanager.data.qualerex.PbTools;
import com.galrero.uimanager.data.qualerex.PbVideoCallback;
import com.galrero.uimanager.data.qualerex.PbVideoSDKHelper;

import java.util.ArrayList;

@SuppressLint({"NewApi","HandlerLeak","ClickableViewAccessibility","DefaultLocale"})
public class PbVideoActivity extends PbBaseActivity implements OnTouchListener {
	private static final String TAG = "VideoActivity";
	
	// Message codes used only for this activity's own delayed timers on mMainHandler, kept apart
	// from the numeric codes that the SDK callbacks deliver.
	private static final int SHOW_PROMPT_WHAT = 10000;
	private static final int CHECK_BACKGROUND_WHAT = 1001;
	private static final int HIDE_OPTIONS_WHAT = 1002;
	
	private TextView cameraIndicator;
	// Bound by bindViews and re-bound after every configuration change, so these references must
	// not be cached elsewhere.
	PbYUVVideoView peerVideoView = null,selfVideoView = null;
	private TextView promptView = null;
	private Button videoSizeButton = null, videoModeButton = null, switchCameraButton = null,closeCameraButton = null;
	private Button cameraButton = null,micButton = null;
	ProgressBar micProgress = null;
	private View optionsView = null;
	// The selected dialog index is stored as each config button's Integer tag and is used to index
	// these arrays.
	private String[] modeNames = null,sizeNames = null;
	
	// Created when the activity is created, started in onCreate and quit in onDestroy; frame
	// fetching and rendering run on its looper.
	private HandlerThread videoThread = new HandlerThread("VideoThread");
	private Handler videoHandler = null;
	
	// Registered with both callback hubs in initState, so it handles their messages as well as the
	// timer messages posted to mMainHandler. It returns false for every code, so a Handler's own
	// handleMessage still runs after it.
	private Handler.Callback mainCallback = new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message message) {
			switch(message.what){
			case 101:
				onEnterMeetingResult((CRVIDEOSDK_ERR_DEF)message.obj);
				break;
			case 102:
			{
				// Only the local user's level drives the bar. The modulo keeps the value in range:
				// with max 100, a gain of 130 shows as 30.
				String userID = (String)message.obj;
				int gain = message.arg2;
				if(QualerexVideoMeeting.getInstance().getMyUserID().equals(userID)){
					micProgress.setProgress(gain%micProgress.getMax());
				}
			}
			break;
			case 17:
				exitVideoCall();
				break;
			case 18:
				showHangupDialog();
				break;
			case 106:
				// Refreshes the camera button first, then rebinds the video views only if the
				// event concerns the local user or the current peer.
				updateCameraButton();
			{
				String userID = (String) message.obj;
				String selfUserId = QualerexVideoMeeting.getInstance().getMyUserID();
				String peerUserId = PbVideoSDKHelper.getInstance().getPeerUserId();
				if(userID != null && (userID.equals(peerUserId) || userID.equals(selfUserId))){
					updateVideoViews();
				}
			}
				break;
			// Rendering is not done here; onVideoFrameReady posts it to the video thread.
			case 100://视频图像帧已经准备好了(解码JPEG图片会消耗CPU)
				onVideoFrameReady((UsrVideoId)message.obj);
				break;
			// Same filter as code 106: other users' changes don't rebind the two views.
			case 110:
			{
				String userID = (String) message.obj;
				String selfUserId = QualerexVideoMeeting.getInstance().getMyUserID();
				String peerUserId = PbVideoSDKHelper.getInstance().getPeerUserId();
				if(userID != null && (userID.equals(peerUserId) || userID.equals(selfUserId))){
					updateVideoViews();
				}
			}
				break;
			case 103://勾选了视频
				updateCameraIndicator();
				break;
			case 105:
				updateMicButton();
				break;
			case 107:
				exitVideoCall();
				break;
			case 109:
				exitVideoCall();
				break;
			case SHOW_PROMPT_WHAT:
				updatePromptText();
				break;
			case CHECK_BACKGROUND_WHAT:
				checkBackground();
				break;
			case HIDE_OPTIONS_WHAT:
				hideOptions();
				break;
			}
			return false;
		}
	};
	public Handler mMainHandler = new Handler(mainCallback);
	private Handler.Callback workerCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch(message.what){
			// Handles a frame message that reaches the worker handler directly; it returns true so
			// the message is treated as consumed.
			case 100://视频图像帧已经准备好了(解码JPEG图片会消耗CPU)
				onVideoFrameReady((UsrVideoId)message.obj);
				return true;
			}
			return false;
		}
	};
	// Zero means the app was in the foreground at the last check, or no check has run yet.
	private long backgroundSince = 0;
	private HeadsetReceiver headsetReceiver = null;

	// Reschedules itself every 10 seconds before doing anything, so it keeps polling even on an
	// early return. The first background tick records the time, and later background ticks compare
	// against it. For example, if the app goes to the background at time T, the call ends at the
	// first tick after T + 180000 ms (three minutes). Any foreground tick resets the counter.
	final void checkBackground(){
		this.mMainHandler.removeMessages(CHECK_BACKGROUND_WHAT);
		this.mMainHandler.sendEmptyMessageDelayed(CHECK_BACKGROUND_WHAT, 10000);
		
		Context context = PbMobileApplication.getInstance().getApplicationContext();
		boolean forground = AndroidTool.isAppForground(context, context.getPackageName());
		PbLog.d(TAG,"checkBackground forground:"+forground);
		if(forground){
			backgroundSince = 0;
		}
		else if(backgroundSince == 0){
			backgroundSince = System.currentTimeMillis();
		}
		else if(System.currentTimeMillis() - backgroundSince > 180000){
			PbLog.d(TAG,"checkBackground exitVideoCall");
			backgroundSince = 0;
			// Stops further polling before the exit so no more ticks reach a finishing activity.
			this.mMainHandler.removeMessages(CHECK_BACKGROUND_WHAT);
			exitVideoCall();
		}
	}
	final void exitVideoCall(){
		finish();

		QualerexVideoMeeting.getInstance().exitMeeting();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Object modeTag = this.videoModeButton.getTag(), sizeTag = this.videoSizeButton.getTag();
		this.setContentView(R.layout.pb_activity_video);	
		
		this.bindViews();
		this.videoModeButton.setTag(modeTag);this.videoModeButton.setText(modeNames[(Integer)modeTag]);
		this.videoSizeButton.setTag(sizeTag);this.videoSizeButton.setText(sizeNames[(Integer)sizeTag]);
		this.updateVideoViews();
		this.registerHeadsetReceiver();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PbLog.d("qualerex",("onCreate: starting videoactivity"));
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//让屏幕不灭(不休眠)
		setContentView(R.layout.pb_activity_video);	
		PbLog.d("qualerex",("onCreate: finish set content view"));
		
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		// Captured once here and used as the bounds when the self preview is dragged.
		this.screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;

		this.videoThread.start();
		this.videoHandler = new Handler(this.videoThread.getLooper(), this.workerCallback);
		// The crash handler is switched on from the video thread itself, the first task on its
		// looper.
		this.videoHandler.post(new Runnable() {
			
			@Override
			public void run() {
				PbQualeRexCrashHandler.setEnabled(true);
			}
		});

		this.bindViews();
		this.initState();
		
		try {
			// The microphone permission is requested only when it is missing; the result is not
			// awaited before initState has run.
			int recordpermission = ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO);
			if (recordpermission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO},1);
			}
		}catch (Exception ex){

		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PbLog.d("qualerex", ("onResume: is activity shown?"));
	}
	// Registers the callbacks and starts both timers. When the intent carries a positive meetID it
	// stores the meeting and shows the progress dialog; the enter result later arrives as message
	// 101. It also sets the default config button tags.
	private void initState() {
		PbVideoCallback.getInstance().addCallback(this.mainCallback);//注册音视频回调
		PbMgrCallback.getInstance().addCallback(mainCallback);//注册管理类回调
		
		//启动自动关闭视频通话检测定时器(后台连续三分钟)
		this.mMainHandler.sendEmptyMessageDelayed(CHECK_BACKGROUND_WHAT, 10000);
		
		//更新摄像头按钮状态(关闭、打开)
		this.updateCameraButton();
		//更新提示信息
		this.updatePromptText();
		//更新麦克按钮状态(关闭、打开)
		this.updateMicButton();
		
		Intent intent = this.getIntent();
		int meetID = intent.getIntExtra("meetID", 0);
		String meetPwd = intent.getStringExtra("password");
		
		if(meetID > 0){
			PbVideoSDKHelper.getInstance().setMeeting(meetID, meetPwd);
			// Posted rather than called directly, so the dialog is shown after onCreate has
			// finished.
			this.mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					showEnteringDialog();					
				}
			});
		}
		//进入面板设置
		modeNames = new String[]{getString(R.string.mode_fluency),getString(R.string.mode_quality)};
		// Index order must match the constants of VIDEO_SIZE_TYPE, because applyVideoConfig uses
		// the tag as an ordinal into VIDEO_SIZE_TYPE.values().
		sizeNames = new String[]{"400*300","224*128","288*160","336*192","448*256","512*288","576*320","640*360","720*400","848*480","1024*576","1280*720","1920*1080"};
		this.videoModeButton.setTag(0);this.videoModeButton.setText(modeNames[0]);
		// The default size is the 360 constant's ordinal, and that ordinal also picks the label
		// from sizeNames.
		int videoSizeType = VIDEO_SIZE_TYPE.VSIZE_SZ_360.ordinal();
		this.videoSizeButton.setTag(videoSizeType);
		this.videoSizeButton.setText(sizeNames[videoSizeType]);
		
		//音量键调节通话音量
		this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		
		// The decor view's listener (onTouch below) consumes every touch that reaches it.
		this.getWindow().getDecorView().setOnTouchListener(this);
	}
	
	private void bindViews() {
		peerVideoView = (PbYUVVideoView)this.findViewById(R.id.yuv_peer);
		selfVideoView = (PbYUVVideoView)this.findViewById(R.id.yuv_self);

		this.selfVideoView.setOnTouchListener(touchListener);
		promptView = (TextView)this.findViewById(R.id.tv_prompt);
		optionsView = this.findViewById(R.id.view_options);
		switchCameraButton = (Button)this.findViewById(R.id.btn_switchcamera);
		closeCameraButton = (Button)this.findViewById(R.id.btn_closecamera);
		cameraButton = (Button) this.findViewById(R.id.btn_camera);
		videoSizeButton = (Button) this.findViewById(R.id.btn_videosize);
		videoModeButton = (Button) this.findViewById(R.id.btn_videomode);
		micButton = (Button)this.findViewById(R.id.btn_mic);
		micProgress = (ProgressBar)this.findViewById(R.id.pb_mic);
		cameraIndicator = (TextView)this.findViewById(R.id.tv_camera_indicator);
	}
	// Called after entering the meeting and after each dialog change, always with a width/height
	// ratio of 1.
	final void applyDefaultVideoConfig(){
		this.applyVideoConfig(1);
	}
	// Tag 0 in the mode button selects the range 22–36 and any other tag selects 22–25. The size
	// tag becomes the enum constant, the frame rate is fixed at 12, and maxbps -1 leaves the rate
	// automatic. The private audio flags are cleared only when an audio config is returned.
	private void applyVideoConfig(int whRate){
		VideoCfg videoCfg = QualerexVideoMeeting.getInstance().getVideoCfg();

		//最大最小画质
		if(((Integer)videoModeButton.getTag()) <= 0){  //流畅
			videoCfg.maxQuality = 36;
			videoCfg.minQuality = 22;			
		}else{//清晰
			videoCfg.maxQuality = 25;
			videoCfg.minQuality = 22;
		}
        //设置分辨率
		int videoSizeType = (Integer)videoSizeButton.getTag();
        videoCfg.sizeType = VIDEO_SIZE_TYPE.values()[videoSizeType];
        
		videoCfg.fps = 12;
		videoCfg.maxbps = -1;//视频码率(-1即自动,单位:bps)
		
		videoCfg.whRate = whRate;
		
		String log = String.format("resetVideoCfg sizeType:%s(%d) Quality:%d-%d"
				,videoCfg.sizeType,videoCfg.sizeType.ordinal()
				,videoCfg.minQuality,videoCfg.maxQuality
				);
		
		QualerexVideoMeeting.getInstance().setVideoCfg(videoCfg);
		AudioCfg audioCfg = QualerexVideoMeeting.getInstance().getAudioCfg();
		if(audioCfg != null){
			audioCfg._privAgc = false;
			audioCfg._privEC = false;
			QualerexVideoMeeting.getInstance().setAudioCfg(audioCfg);
		}
	}
	final void showEnteringDialog(){
		PbUITool.showProgressDialog(this, getString(R.string.entering));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.mMainHandler.removeCallbacksAndMessages(null);
		this.videoThread.quit();
		
		this.unregisterHeadsetReceiver();
		QualerexVideoMeeting.getInstance().exitMeeting();
		
		PbVideoCallback.getInstance().removeCallback(this.mainCallback);
		PbMgrCallback.getInstance().removeCallback(this.mainCallback);
		
		Message message = new Message();
		message.what = 1000;
		Bundle bundle = new Bundle();
		bundle.putString("functionNO", "101005");
		bundle.putString("errorCode", "0");
		bundle.putString("status", "-1");   // 会议结束
		message.setData(bundle);
		
		PbQualerexManager.getInstance().resetState();//视频结束,更新状态管理器
		PbQualerexManager.getInstance().forwardMessage(message);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are consumed on both down and up, so the call is left only through the
		// close button or an exit path.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyUp(keyCode, event);
	}
	private int screenWidth,screenHeight;
	// Always dismisses the entering dialog first. On success it makes the first camera whose name
	// contains "FRONT" the default before opening the mic and video, so the front camera is
	// opened. If no name matches, the SDK's default stays. Any error code hangs up the call by its
	// id and closes the screen.
	private void onEnterMeetingResult(CRVIDEOSDK_ERR_DEF result) {
		PbUITool.dismissProgressDialog(this);
		if(result == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR){
			this.registerHeadsetReceiver();//注册耳机广播监听器
			//更新控件
			updateCameraButton();
			updatePromptText();
			updateMicButton();
			
			ArrayList<String> inputs = new ArrayList<String>();
			ArrayList<String> outputs = new ArrayList<String>();
			QualerexVideoMeeting.getInstance().getAudioDeviceName(inputs, outputs);	
			//进入会议成功，默认打开麦克风、摄像头，并配置音视频
			PbLog.d(TAG, "enterSuccess  mics:"+inputs.toString() + "  spearks:" + outputs.toString());
			String userId = QualerexVideoMeeting.getInstance().getMyUserID();
			ArrayList<UsrVideoInfo> infos = QualerexVideoMeeting.getInstance().getAllVideoInfo(userId);
			//默认打开前置摄像头
			for(UsrVideoInfo info:infos){
				if(info.videoName.contains("FRONT")){
					QualerexVideoMeeting.getInstance().setDefaultVideo(userId, info.videoID);
					break;
				}
			}
			//打开默认视频
			QualerexVideoMeeting.getInstance().openMic(userId);
			QualerexVideoMeeting.getInstance().openVideo(userId);
			
			this.applyDefaultVideoConfig();
			
			//默认使用扬声器
			QualerexVideoMeeting.getInstance().setSpeakerOut(true);
			PbLog.d(TAG,"setSpeakerOut:" + QualerexVideoMeeting.getInstance().getSpeakerOut());
		}else{
			
			QualerexVideoMgr.getInstance().hangupCall(PbVideoSDKHelper.getInstance().getCallId(), "VideoActivity");
			this.exitVideoCall();
		}
	}
	// Builds ids from each user's default camera. Only ids that are in the watchable list are
	// bound to a view and sent to watchVideos; a view whose id is absent gets null.
	// onVideoFrameReady then drops frames for that view because the ids no longer match.
	final void updateVideoViews(){
		ArrayList<UsrVideoId> watchableVideos = QualerexVideoMeeting.getInstance().getWatchableVideos();
		
		String selfUserId = QualerexVideoMeeting.getInstance().getMyUserID();
		UsrVideoId selfVideoId = new UsrVideoId();
		selfVideoId.userId = selfUserId;
		selfVideoId.videoID = QualerexVideoMeeting.getInstance().getDefaultVideo(selfUserId);
		
		String peerUserId = PbVideoSDKHelper.getInstance().getPeerUserId();
		UsrVideoId peerVideoId = new UsrVideoId();
		peerVideoId.userId = peerUserId;
		peerVideoId.videoID = QualerexVideoMeeting.getInstance().getDefaultVideo(peerUserId);
		
		ArrayList<UsrVideoId> watchVideIds = new ArrayList<UsrVideoId>();
		if(watchableVideos.contains(selfVideoId)){
			this.selfVideoView.setUsrVideoId(selfVideoId);
			watchVideIds.add(selfVideoId);
		}
		else{
			this.selfVideoView.setUsrVideoId(null);
		}
		if(watchableVideos.contains(peerVideoId)){
			watchVideIds.add(peerVideoId);
			this.peerVideoView.setUsrVideoId(peerVideoId);
		}
		else{
			this.peerVideoView.setUsrVideoId(null);
		}
		
		QualerexVideoMeeting.getInstance().watchVideos(watchVideIds);
	}
	
	final void updateCameraButton(){
		String userID = QualerexVideoMeeting.getInstance().getMyUserID();
		VSTATUS status = QualerexVideoMeeting.getInstance().getVideoStatus(userID);
		// VOPENING counts as open, so the button offers "close" while the camera is still
		// starting.
		if(status == VSTATUS.VOPEN || status == VSTATUS.VOPENING){
			cameraButton.setText(R.string.close_camera);
		}else{
			cameraButton.setText(R.string.open_camera);
		}
		this.updateCameraIndicator();
	}
	
	final void updateMicButton(){
		String userID = QualerexVideoMeeting.getInstance().getMyUserID();
		ASTATUS status = QualerexVideoMeeting.getInstance().getAudioStatus(userID);
		if(status == ASTATUS.AOPEN || status == ASTATUS.AOPENING){
			this.micButton.setText(R.string.close_mic);
		}else{
			this.micButton.setText(R.string.open_mic);
		}
		
		boolean open = (status == ASTATUS.AOPEN || status == ASTATUS.AOPENING);
		this.micProgress.setVisibility(open?View.VISIBLE:View.GONE);
	}
	final void updateCameraIndicator(){
		String userID = QualerexVideoMeeting.getInstance().getMyUserID();
		ArrayList<UsrVideoInfo> videoList = QualerexVideoMeeting.getInstance().getAllVideoInfo(userID);
		VSTATUS status = QualerexVideoMeeting.getInstance().getVideoStatus(userID);
		// Switching is offered whenever the camera is open, and while it is opening only if the
		// user has more than one device.
		boolean hasMutilVideo = (status == VSTATUS.VOPEN) || (status == VSTATUS.VOPENING && videoList.size() > 1);
		this.switchCameraButton.setVisibility(hasMutilVideo?View.VISIBLE:View.GONE);
		this.cameraIndicator.setVisibility(hasMutilVideo?View.VISIBLE:View.GONE);
	}
	
	final void updatePromptText(){
		// Reschedules itself every second so the elapsed time keeps counting.
		this.mMainHandler.removeMessages(SHOW_PROMPT_WHAT);
		this.mMainHandler.sendEmptyMessageDelayed(SHOW_PROMPT_WHAT, 1000);
		
		String peerAccount = PbVideoSDKHelper.getInstance().getPeerUserId();
		String prompt = getString(R.string.meeting_prompt1, peerAccount);
		long startTime = PbVideoSDKHelper.getInstance().getCallStartTime();
		// The duration is added only for a start time in the past. For example, a call that
		// started 125000 ms ago gives 125 seconds to formatDuration.
		if(startTime > 0 && startTime < System.currentTimeMillis()){
			String startSince = PbTools.formatDuration((int)(System.currentTimeMillis() - startTime) / 1000);
			prompt += getString(R.string.meeting_prompt2, startSince);
		}
		this.promptView.setText(prompt);
	}

	// Runs on the video thread. It picks the view by comparing the frame's user with the local
	// user, skips frames whose id differs from the id bound to that view, and ignores empty or
	// null frame buffers.
	private void onVideoFrameReady(final UsrVideoId videoId) {
		this.videoHandler.post(new Runnable() {
			@Override
			public void run() {
				PbYUVVideoView videoView = null;
				String usrId = QualerexVideoMeeting.getInstance().getMyUserID();
				boolean self = usrId.equals(videoId.userId);
				if(self)videoView = PbVideoActivity.this.selfVideoView;
				else videoView = PbVideoActivity.this.peerVideoView;
				//检测当前视频控件关联的视频ID是否符合
				if(!videoId.equals(videoView.getUsrVideoId())){
					return;
				}
				
				RawFrame buf = QualerexVideoMeeting.getInstance().getVideoImg(videoId);
				boolean available = buf != null && buf.dat != null && buf.dat.length > 0;
				if(available){
					videoView.getYUVRender().updateFrame(buf.dat, buf.frameWidth, buf.frameHeight);
				}
			}
		});
	}
	
	public void onViewClick(View view) {
		String userID = QualerexVideoMeeting.getInstance().getMyUserID();
		switch(view.getId()){
		case R.id.btn_switchcamera:
			// Moves to the device that follows the current default in the list, wrapping round.
			// With ids [0, 1], default 0 selects 1. Default 1 matches on the last entry, so
			// dstVideoInfo keeps entry 0. A default not in the list also falls back to entry 0.
			short lastOpenVideo = QualerexVideoMeeting.getInstance().getDefaultVideo(userID);
			ArrayList<UsrVideoInfo> usrVideoInfos = QualerexVideoMeeting.getInstance().getAllVideoInfo(userID);
			if(usrVideoInfos.size() > 1){
				boolean matched = false;
				UsrVideoInfo dstVideoInfo = usrVideoInfos.get(0);
				for(UsrVideoInfo videoInfo:usrVideoInfos){
					if(!matched){
						if(videoInfo.videoID == lastOpenVideo){
							matched = true;
						}
						continue;
					}
					dstVideoInfo = videoInfo;
					break;
				}
				QualerexVideoMeeting.getInstance().setDefaultVideo(dstVideoInfo.userId, dstVideoInfo.videoID);				
			}
			break;
		case R.id.btn_closecamera:
			// Holds the call id, not a user id; hangup is skipped when the id is empty, but the
			// screen closes either way.
			String peerUserId = PbVideoSDKHelper.getInstance().getCallId();
			if(!TextUtils.isEmpty(peerUserId)){
				QualerexVideoMgr.getInstance().hangupCall(peerUserId, "VideoActivity");
			}
			exitVideoCall();
			break;
		case R.id.btn_camera:{
			VSTATUS status = QualerexVideoMeeting.getInstance().getVideoStatus(userID);
				// Toggles the camera; VOPENING is treated like open, so pressing during start-up
				// closes it.
				if(status == VSTATUS.VOPEN || status == VSTATUS.VOPENING){
					QualerexVideoMeeting.getInstance().closeVideo(userID);
				}else{
					QualerexVideoMeeting.getInstance().openVideo(userID);
				}
				break;
			}
		case R.id.btn_videosize:
			this.showVideoCfgDialog((Button) view,this.sizeNames);
			break;
		case R.id.btn_videomode:
			this.showVideoCfgDialog((Button) view,this.modeNames);
			break;
		case R.id.btn_mic:
			ASTATUS status = QualerexVideoMeeting.getInstance().getAudioStatus(userID);
			if(status == ASTATUS.AOPEN || status == ASTATUS.AOPENING){
				QualerexVideoMeeting.getInstance().closeMic(userID);
			}
			else{
				QualerexVideoMeeting.getInstance().openMic(userID);
			}
			break;
		}
	}
	// Both dialog outcomes end the call the same way.
	final void showHangupDialog(){
		PbUITool.showConfirmDialog(this, getString(R.string.call_hanguped),
				new PbUITool.ConfirmDialogCallback() {
					@Override
					public void onCancel() {
						PbVideoActivity.this.exitVideoCall();
					}
					@Override
					public void onConfirm() {
						PbVideoActivity.this.exitVideoCall();
					}
				});
	}
	// The null check makes repeated calls harmless; it is called both after entering the meeting
	// and after each configuration change.
	private void registerHeadsetReceiver(){
		if(this.headsetReceiver == null){
			this.headsetReceiver = new HeadsetReceiver();
			IntentFilter headsetFilter = new IntentFilter();
			headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);		
			this.registerReceiver(this.headsetReceiver,headsetFilter);
		}
	}
	private void unregisterHeadsetReceiver(){
		if(this.headsetReceiver != null){
			this.unregisterReceiver(this.headsetReceiver);
			this.headsetReceiver = null;
		}
	}
	private static class HeadsetReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			PbLog.d(TAG,"HeadsetReceiver : " + intent.getAction());
			if(intent.hasExtra("state")) {
				int state = intent.getIntExtra("state", 0);
				PbLog.d(TAG,"HeadsetReceiver state:"+state);
				// A headset state of 1 routes audio away from the speaker; any other value,
				// including a missing extra read as 0, turns the speaker on.
				QualerexVideoMeeting.getInstance().setSpeakerOut(state == 1?false:true);
				PbLog.d(TAG,"setSpeakerOut:" + QualerexVideoMeeting.getInstance().getSpeakerOut());
			}
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	private void showOptions(){
		this.mMainHandler.removeMessages(HIDE_OPTIONS_WHAT);
		this.optionsView.setVisibility(View.VISIBLE);
		this.mMainHandler.sendEmptyMessageDelayed(HIDE_OPTIONS_WHAT, 3000);
	}
	final void hideOptions(){
		this.mMainHandler.removeMessages(HIDE_OPTIONS_WHAT);
		this.optionsView.setVisibility(View.GONE);
	}

	// Drags the self preview by the finger's movement since the last event, clamped to the screen.
	// For example, with a width of 1080, a view 300 wide at left 900 moved by +50 would end at
	// right 1250; it is clamped to right 1080 and left 780.
	private OnTouchListener touchListener =  new OnTouchListener() {
        private int rawDownX;
        private int rawDownY;
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                        rawDownX =(int)event.getRawX();
                        rawDownY =(int)event.getRawY();
                        break;
                case MotionEvent.ACTION_MOVE:
                	int deltaX = (int)event.getRawX() - rawDownX;
                	int deltaY = (int)event.getRawY() - rawDownY;
                	int newLeft = v.getLeft() + deltaX;
                	int newTop = v.getTop() + deltaY;
                	int newRight = v.getRight() + deltaX;
                	int newBottom = v.getBottom() + deltaY;
                	if(newLeft < 0){
                		newLeft = 0;
                		newRight = 0 + v.getWidth();
                	}
                	if(newRight > screenWidth){
                		newRight = screenWidth;
                		newLeft = newRight - v.getWidth();
                	}
                	if(newTop < 0){
                		newTop = 0;
                		newBottom = 0 + v.getHeight();
                	}
                	if(newBottom > screenHeight){
                		newBottom = screenHeight;
                		newTop = newBottom - v.getHeight();
                	}
                	 v.layout(newLeft,newTop, newRight, newBottom);
                     // The reference point is reset after each move, so the next delta is measured
                     // from this event and not from the original touch-down.
                     rawDownX =(int)event.getRawX();
                     rawDownY =(int)event.getRawY();
                     break;
                case MotionEvent.ACTION_UP:
                	break;
                }
                return true;
        }
	};

	// Opens with the button's current tag preselected. Config is reapplied only when a different
	// item is picked; the dialog closes on any choice.
	public void showVideoCfgDialog(final Button button,final String[] items){
    	AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
    	dlgBuilder.setSingleChoiceItems(items, (Integer) button.getTag(),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if((Integer) button.getTag() != which){
					button.setTag(which);
					button.setText(items[which]);			
					applyDefaultVideoConfig();
				}
				dialog.dismiss();
			}
		});	
    	AlertDialog dlg = dlgBuilder.create();
    	dlg.show();
    }
}
