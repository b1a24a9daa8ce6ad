package com.qualerex.cloudroomvideosdk;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.qualerex.cloudroomvideosdk.model.ASTATUS;
import com.qualerex.cloudroomvideosdk.model.AudioCfg;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.ElementID;
import com.qualerex.cloudroomvideosdk.model.MEDIA_STOP_REASON;
import com.qualerex.cloudroomvideosdk.model.MainPage;
import com.qualerex.cloudroomvideosdk.model.MediaFrame;
import com.qualerex.cloudroomvideosdk.model.MediaInfo;
import com.qualerex.cloudroomvideosdk.model.MemberInfo;
import com.qualerex.cloudroomvideosdk.model.RECORD_FILE_STATE;
import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.RecContentItem;
import com.qualerex.cloudroomvideosdk.model.RecordCfg;
import com.qualerex.cloudroomvideosdk.model.RecordFileShow;
import com.qualerex.cloudroomvideosdk.model.ScreenMarkData;
import com.qualerex.cloudroomvideosdk.model.ScreenShareImg;
import com.qualerex.cloudroomvideosdk.model.Size;
import com.qualerex.cloudroomvideosdk.model.SubPage;
import com.qualerex.cloudroomvideosdk.model.SubPageInfo;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.UsrVideoInfo;
import com.qualerex.cloudroomvideosdk.model.VIDEO_WALL_MODE;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.qualerex.cloudroomvideosdk.model.VideoCfg;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Qualerex Video SDK 会议类。
 */
@SuppressLint("NewApi")
public class QualerexVideoMeeting
{
	/**
	 * Lazily created by getInstance; the constructor is private, so getInstance is the only way to
	 * obtain an instance.
	 */
	private static QualerexVideoMeeting mInstance = null;
	private static String TAG = "QualerexVideo";
	
	private QualerexVideoMeeting() {

	}

	/**
	 * Returns the single shared instance. Creation is guarded by a lock on TAG, so concurrent
	 * first calls still create only one object. The field is read after the lock is released, but
	 * once it is set it never changes.
	 */
	public static QualerexVideoMeeting getInstance() { 
		synchronized (TAG) {
			if (mInstance == null) {
				mInstance = new QualerexVideoMeeting();
			}
		}
		
		return mInstance;
	}
	
	/**
	 * 进入会议
	 * @param eType - 接入类型
	 * @param sMeetingID - 会议号
	 * @param sPassword - 密码
	 * @param sNickName - 显示名字
	 */
    public native void enterMeeting(int eType, String sMeetingID, String sPassword, String sNickName);
    /**
     * 用户手动退出
     */
    public native void exitMeeting();
    /**
     * 设置Cloudroom回调接口
     * @param pCmeetingNotify - 通知接口
     */
    public native void setMeetingCallBack(QualerexVideoCallback pCmeetingNotify);
    /**
     * 获取用户列表
     * @return 用户列表
     */
    public ArrayList<MemberInfo> getAllMembers(){
    	// The list is created here and passed to the native overload, which fills it. When there
    	// are no members, an empty list is returned rather than null.
    	ArrayList<MemberInfo> vMember = new ArrayList<MemberInfo>();
    	getAllMembers(vMember);
    	return vMember;
    }
    private native void getAllMembers(ArrayList<MemberInfo> vMember);
    /**
     * 获取用户信息
     * @param sUserID - 用户ID
     * @return 用户信息，获取失败时为null
     */
    public MemberInfo getMemberInfo(String sUserID){
    	// The native call fills a new MemberInfo and returns true on success. On false the partly
    	// filled object is dropped and null is returned, so callers must check for null.
    	MemberInfo user = new MemberInfo();
    	return getMemberInfo(sUserID, user) ? user : null;
    } 
    private native boolean getMemberInfo(String sUserID, MemberInfo ref_user);
    /**
     * 获取用户昵称
     * @param sUserID - 用户ID
     * @return 用户昵称
     */
    public native String getNickName(String sUserID);
    /**
     * 用户是否在会议中
     * @param sUserID - 用户ID
     * @return 是否在会议中
     */
    public native boolean isUserInMeeting(String sUserID);
    /**
     * 获取自己的ID
     * @return 自己的ID。
     */
    public native String getMyUserID();
    /**
     * 获取主视频
     * @return 主视频播放的用户id。
     */
    public native String getMainVideo();
    /**
     * 获取共享者
     * @return 共享者。
     */
    public native String getScreenSharer();
    /**
     * 设置主视频
     * @param sUserID - 用户ID
     */
    public native void setMainVideo(String sUserID);

    /**
     * 获取用户默认视频
     * @param sUserID - 用户ID
     * @return 默认视频ID
     */
    public native short getDefaultVideo(String sUserID);

    /**
     * 设置用户默认视频
     * @param sUserID - 用户ID
     * @param sVideoID - 默认视频ID
     */
    public native void setDefaultVideo(String sUserID, short sVideoID);
    
    /**
     * 打开会议用户的音频
     * @param sUserID - 用户ID
     */
    public native void openMic(String sUserID);
    /**
     * 获取音频配置
     * @return AudioCfg - 音频参数。
     */
    public AudioCfg getAudioCfg(){
    	// Always returns a non-null AudioCfg. The native getter has no success flag, so a failed
    	// read cannot be told apart from a default-valued config.
    	AudioCfg audioCfg = new AudioCfg();
    	getAudioCfg(audioCfg);
    	return audioCfg;
    }
    private native void getAudioCfg(AudioCfg ref_sAudioCfg);
    /**
     * 关闭会议指定用户的音频
     * @param sUserID - 用户ID
     */
    public native void closeMic(String sUserID);
    /**
     * 闭音所有与会者的音频
     */
    public native void setAllAudioClose();
    /**
     * 获取用户音频状态
     * @param sUserID - 用户ID
     * @return 用户音频状态
     */
    public ASTATUS getAudioStatus(String sUserID){
    	// The native layer returns the status as an ordinal and this method maps it onto ASTATUS.
    	// Any value outside 1..length-1 becomes ASTATUS[0], and that includes 0 itself, which maps
    	// to element 0 anyway. With four constants, for example, 2 maps to element 2, while 7 or
    	// -1 map to element 0.
    	int iStatus = getAudioStatusInt(sUserID);
    	ASTATUS[] mStatus = ASTATUS.values();
    	if(iStatus > 0 && iStatus < mStatus.length)
    		return mStatus[iStatus];
    	else
    		return mStatus[0];
    }
    private native int getAudioStatusInt(String sUserID);
    /**
     * 设置音频配置
     * @param sAudioCfg - 音频配置。
     */
    public native void setAudioCfg(AudioCfg sAudioCfg);
    /**
     * 关闭会议用户的视频
     * @param sUserID - 用户ID
     */
    public native void closeVideo(String sUserID);
    /**
     * 请求打开对方的视频
     * @param sUserID - 用户ID
     */
    public native void openVideo(String sUserID);
    /**
     * 获取用户视频状态
     * @param sUserID - 用户ID
     * @return 用户视频状态
     */
    public VSTATUS getVideoStatus(String sUserID){
    	// Maps the native ordinal onto VSTATUS using the same rule as getAudioStatus. Any value
    	// that is out of range or negative falls back to VSTATUS[0].
    	int iStatus = getVideoStatusInt(sUserID);
    	VSTATUS[] mStatus = VSTATUS.values();
    	if(iStatus > 0 && iStatus < mStatus.length)
    		return mStatus[iStatus];
    	else
    		return mStatus[0];
    }
    private native int getVideoStatusInt(String sUserID);
    /**
     * 获取指定视频的视频流
     * @param sUsrVideoId - 视频标识
     * @param ref_sVideoImg - 存放视频流相关参数
     * @return 是否获取成功
     */
    private native boolean getVideoImg(UsrVideoId sUsrVideoId, RawFrame ref_sVideoImg);
    public RawFrame getVideoImg(UsrVideoId sUsrVideoId){
    	// Returns null when the native call reports no frame is available. Otherwise it returns
    	// the RawFrame that the native side filled.
    	RawFrame pRawFrame = new RawFrame();
    	boolean bRet = getVideoImg(sUsrVideoId, pRawFrame);
    	return (bRet ? pRawFrame: null);
    }
    /**
     * 获取指定用户的所有视频信息
     * @param sUserID - 用户ID
     * @return 用户视频列表
     */
    public ArrayList<UsrVideoInfo> getAllVideoInfo(String sUserID){
    	// The native side appends this user's videos to the list. An unknown user or a user with
    	// no videos gives an empty list, not null.
    	ArrayList<UsrVideoInfo> pVideoInfo = new ArrayList<UsrVideoInfo>();
    	getAllVideoInfo(sUserID, pVideoInfo);
    	return pVideoInfo;
    }
    private native void getAllVideoInfo(String sUserID, ArrayList<UsrVideoInfo> vUsrVideoInfo);
    /**
     * 获取可观看的视频列表
     * @return 视频列表
     */
    public ArrayList<UsrVideoId> getWatchableVideos(){
    	// Always returns a non-null list, which is empty when nothing can be watched.
    	ArrayList<UsrVideoId> vVideoList = new ArrayList<UsrVideoId>();
    	getWatchableVideos(vVideoList);
    	return vVideoList;
    }
    private native void getWatchableVideos(ArrayList<UsrVideoId> vVideoList);
    /**
     * 设置麦克风音量大小
     * @param iVolume - 音量大小
     * @return 是否发送成功
     */
    public native boolean setMicVolume(int iVolume);
    /**
     * 获取麦克风音量大小
     * @return 返回麦克风音量大小
     */
    public native int getMicVolume();
    /**
     * 获取麦克风音量能量值
     * @param sUserID - 用户ID
     * @return 返回麦克风能量值
     */
    public native int getMicEnergy(String sUserID);
    /**
     * 设置扬声器关闭或开启
     * @param bSpeakerOut - false:关闭，true:开启
     * @return 是否发送成功
     */
    public native boolean setSpeakerOut(boolean bSpeakerOut);
    /**
     * 获取扬声器是否开启
     * @return 扬声器是否开启
     */
    public native boolean getSpeakerOut();
    /**
     * 设置所有扬声器闭音(不接收其它成员的音频数据)
     * @param bMute - true:闭音，false:开音
     */
    public native void setSpeakerMute(boolean bMute);
    /**
     * 获取所有扬声器是否闭音(不接收其它成员的音频数据)
     * @return 所有扬声器是否闭音
     */
    public native boolean getSpeakerMute();
    /**
     * 设置扬声器音量大小
     * @param iVolume - 音量大小
     * @return 是否发送成功
     */
    public native boolean setSpeakerVolume(int iVolume);
    /**
     * 获取扬声器音量大小
     * @return 返回扬声器音量大小
     */
    public native int getSpeakerVolume();
    /**
     * 获取音频设备
     * @param vAudioDevName - 音频设备名称
     * @param vAudioDevID - 音频设备ID
     */
    public native void getAudioDeviceName(ArrayList<String> vAudioDevName, ArrayList<String> vAudioDevID);
    /**
     * 设置视频配置
     * @param sVideoCfg - 视频参数。
     */
    public native void setVideoCfg(VideoCfg sVideoCfg);
    /**
     * 设置媒体配置
     * @param sVideoCfg - 视频参数
     */
    public native boolean setMediaCfg(VideoCfg sVideoCfg);
    /**
     * 获取媒体配置
     * @return VideoCfg - 视频参数。
     */
    public VideoCfg getMediaCfg(){
    	// Unlike getVideoCfg, the native getter here has no result flag, so this method always
    	// returns an object.
    	VideoCfg pMediaCfg = new VideoCfg();
    	getMediaCfg(pMediaCfg);
    	return pMediaCfg;
    }
    private native void getMediaCfg(VideoCfg ref_sMediaCfg);
    /**
     * 获取视频配置
     * @return VideoCfg - 视频参数，获取失败时为null。
     */
    public VideoCfg getVideoCfg(){
    	// Returns null when the native getter reports failure. This differs from getMediaCfg.
    	VideoCfg pVideoCfg = new VideoCfg();
    	boolean bRet = getVideoCfg(pVideoCfg);
    	return (bRet ? pVideoCfg : null);
    }
    private native boolean getVideoCfg(VideoCfg ref_sVideoCfg);
    /**
     * 屏幕共享是否已开启
     */
    public native boolean isScreenShareStarted();
    /**
     * 是否允许其他人标注
     */
    public native boolean isEnableOtherMark();
    /**
     * 是否处于标注状态
     */
    public native boolean isMarkedState();
    /** 
     * 获取当前屏幕共享解码的共享图片
     * @param ref_sScreenImg - 存放共享图片
     * @return 是否获取成功，true为成功
     */
    private native boolean getShareScreenDecodeImg(ScreenShareImg ref_sScreenImg);
    public ScreenShareImg getShareScreenDecodeImg(){
    	// Returns null when no decoded share image is available.
    	ScreenShareImg pScreeShareImg = new ScreenShareImg();
    	boolean bRet = getShareScreenDecodeImg(pScreeShareImg);
    	return (bRet ? pScreeShareImg : null);
    }
    /**
     * 清除所有标注数据
     */
    public native void clearAllMarks();
    /**
     * 获取所有的共享标注数据
     */
    public native void getAllMarkData();
    /**
    * 给指定人发送IM消息
    * @param sUserID 发送给谁
    * @param sMsg 消息的内容
    * @param sAckID 消息发送结果的确定标识
    * @return 标识对应消息的ID
    */
    public native String sendIMmsg(String sUserID, String sMsg, String sAckID);
    public String sendIMmsg(String sUserID, String sMsg){
    	// Sends with an empty acknowledgement ID. The return value is still the ID that identifies
    	// the message.
    	return sendIMmsg(sUserID, sMsg, "");
    }
    /**
     * 取消网盘文件传输
     * @param sFileName 文件名
     */
    public native void cancleNetDiskFile(String sFileName);
    /**
     * 取消上传录像文件
     * @param sMediaName 录制的文件名，从录像回调方法中获取
     */
    public native void cancelUploadRecordFile(String sMediaName);
    /**
     * 删除以前录制的视频文件
     * @param sRecodeFileName - 录制的文件名，从录像回调方法中获取
     */
    public native int removeFromFileMgr(String sRecodeFileName);
    /**
     * 设置录制的视频内容
     * @param vMediaName 录制内容列表
     */
    public native void setRecordVideos(ArrayList<RecContentItem> vMediaName);
    /**
     * 暂停/恢复媒体播放
     * @param bPause 暂停/恢复
     */
    public native void pausePlayMedia(boolean bPause);
    public native void playbackRecordFile(String sFile);
    /**
     * 停止录像
     */
    public native void stopRecording();
    /**
     * 设置共享图片
     * @param sMediaName 媒体名称
     * @param pFrame RGBA数据
     */
    public native void setPicResource(String sMediaName, MediaFrame pFrame);
    /**
     * 设置共享图片
     * @param sMediaName 媒体名称
     * @param sUrl 图片文件路径
     */
    public void setPicResource(String sMediaName, String sUrl){
    	// Decodes the image file, converts it to ARGB_8888, and hands the raw pixels to the
    	// MediaFrame overload. decodeFile returns null for an unreadable or undecodable path, and
    	// the method then returns without setting any resource.
    	int nWidth = 0;
		int nHeight = 0;
		
		Bitmap bmp = BitmapFactory.decodeFile(sUrl);
		if (bmp == null)
			return;
		// The copy is made mutable and in ARGB_8888, so every pixel takes 4 bytes whatever format
		// the file decoded to.
		bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
		
		// The buffer is sized to exactly getByteCount(). For a 100x50 image that is 100*50*4 =
		// 20000 bytes, laid out row by row.
		ByteBuffer buffer = ByteBuffer.allocate(bmp.getByteCount());
		bmp.copyPixelsToBuffer(buffer);
		
		// The backing array of a heap buffer is used directly, without copying.
		byte[] buf = buffer.array();
		nWidth = bmp.getWidth();
		nHeight = bmp.getHeight();
		
		MediaFrame pFrame = new MediaFrame();
		pFrame.buf = buf;
		// RGBA 像素格式
		pFrame.fmt = 28;
		// Width and height are in pixels and must match the buffer length divided by 4.
		pFrame.w = nWidth;
		pFrame.h = nHeight;
		// The frame time is wall-clock milliseconds.
		pFrame.frameTime = System.currentTimeMillis();
		setPicResource(sMediaName, pFrame);
    }
    /**
     * 设置共享图片文件
     * @param sMediaName 媒体名称
     * @param sFile 图片文件路径
     */
    private native void setPicFileResource(String sMediaName, String sFile);
    /**
     * 开始播放媒体
     * @param sMediaName 媒体文件路径
     * @param bPause 是否暂停
     */
    public native void startPlayMedia(String sMediaName, boolean bPause);
    public native void stopPlayMedia();
    /**
     * 获取录像时长
     */
    public native int recordDuration();
    /**
     * 获取录像文件的大小(以BYTE为单位)
     * @return 录像文件的大小(以BYTE为单位)
     */
    public native int recordFileSize();
    public native void setFileUploadRate(int dwKB);
    public native void setFileDownloadRate(int dwKB);
    /**
     * 下传文件
     * @param sFileName - 文件名称
     * @param sLocalFileName - 本地文件名称
     */
    public native void downloadNetDiskFile(String sFileName, String sLocalFileName);
    /**
     * 上传文件
     * @param sLocalFileName - 本地文件名称
     * @param sFileName - 文件名称
     */
    public native void uploadNetDiskFile(String sLocalFileName, String sFileName);
    /**
     * 删除指定文件
     * @param sFileName 文件名称
     */
    public native void deleteNetDiskFile(String sFileName);
    /**
     * 获取网盘上对应的文件名称列表
     */
    private native void getAllFilesInMediaPath(ArrayList<String> vMediaPath);
    public ArrayList<String> getAllFilesInMediaPath(){
    	// Always returns a non-null list, which the native side fills.
    	ArrayList<String> vMediaPath = new ArrayList<String>();
    	getAllFilesInMediaPath(vMediaPath);
    	return vMediaPath;
    }
    /**
     * 获取播放媒体文件信息
     * @return sMediaInfo - MediaInfo type
     */
    private native boolean getMediaInfo(MediaInfo sMediaInfo);
    public MediaInfo getMediaInfo(){
    	// Returns null when no media information is available, for example when nothing is
    	// playing.
    	MediaInfo pMediaInfo = new MediaInfo();
    	boolean bRet = getMediaInfo(pMediaInfo);
    	return (bRet ? pMediaInfo : null);
    }
    /**
     * 获取正在播放媒体的一帧数据
     * @param sMediaName - 媒体名称
     * @return MediaFrame - 媒体一帧数据
     */
    private native boolean getMediaImg(String sMediaName, MediaFrame ref_pFrame);
    public MediaFrame getMediaImg(String sMediaName){
    	// Returns null when the named media has no frame to give.
    	MediaFrame pMediaFrame = new MediaFrame();
    	boolean bRet = getMediaImg(sMediaName, pMediaFrame);
    	return (bRet ? pMediaFrame : null);
    }
    /**
     * 获取正在播放视频媒体的声音大小
     * @return 音量大小
     */
    public native int getMediaVolume();
    /**
     * 设置正在播放视频媒体的声音大小
     * @param iVolume 音量大小
     */
    public native void setMediaVolume(int iVolume);
    /**
     * 媒体播放位置
     * @param iMediaPos - 媒体播放位置
     */
    public native void setMediaPlayPos(int iMediaPos);
    /**
     * 录像文件需要加密
     * @param sFlag - 是否加密
     */
    public native void setRecordFileEncrypt(boolean sFlag);
    /**
     * 获取服务器当前时间(秒)
     */
    public native int getCurrentSvrTime();
    /**
     * 获取录像配置
     * @return RecordCfg - 录像参数。
     */
    public RecordCfg getRecCfg(){
    	// Always returns a non-null RecordCfg. The native getter reports no failure.
    	RecordCfg sRecordCfg = new RecordCfg();
    	getRecCfg(sRecordCfg);
    	return sRecordCfg;
    }
    private native void getRecCfg(RecordCfg sRecordCfg);
    /**
     * 获取所有的录像文件
     * @return 录像文件列表
     */
    public ArrayList<RecordFileShow> getAllRecordFiles(){
    	// Always returns a non-null list, which is empty when there are no record files.
    	ArrayList<RecordFileShow> ppFileList = new ArrayList<RecordFileShow>();
    	getAllRecordFiles(ppFileList);
    	return ppFileList;
    }
    private native void getAllRecordFiles(ArrayList<RecordFileShow> vRecordNames);
    /**
     * 开启录像
     * @param sRecordCfg 录像配置
     * @return 开启录像是否成功
     */
    public native boolean startRecording(RecordCfg sRecordCfg);
    /**
     * 发送标注数据
     * @param sMarkData 标注数据
     */
    public native void sendMarkData(ScreenMarkData sMarkData);
    /**
     * 主辅画面切换
     * @param eMainPage:主画面类型
     * @param pSubPage:需要显示的共享画面
     */
    public native void switchToPage(MainPage eMainPage, SubPage pSubPage);

	/**
	 * SDK回调接口
	 */
	public interface QualerexVideoCallback{
		/**
		 * 进入会议返回
		 * @param err - 错误码
		 */
		public abstract void enterMeetingRslt(CRVIDEOSDK_ERR_DEF err);
		/**
		 * 退出会议返回
		 * @param err - 错误码
		 */
		public abstract void endMeetingRslt(CRVIDEOSDK_ERR_DEF err);
		/**
		 * 有用户进入会议
		 * @param sUserId - 用户id
		 */
		public abstract void userEnterMeeting(String sUserId);
		/**
		 * 有用户离开会议
		 * @param sUserId - 用户id
		 */
		public abstract void userLeftMeeting(String sUserId);
		/**
		 * 收到即时消息
		 * @param sUserId - 用户id
		 * @param sMsg - 消息
		 * @param timestamp - 时间戳
		 */
		public abstract void notifyIMmsg(String sUserId, String sMsg, int timestamp);
		/**
		 * 收到发送即时消息结果
		 * @param sUserId - 用户id
		 * @param err - 错误码
		 * @param sAckId - 确认ID
		 */
		public abstract void sendIMmsgRlst(String sUserId, CRVIDEOSDK_ERR_DEF err, String sAckId);
		/**
		 * 通知用户打开视频返回
		 * @param sUserId - 用户ID
		 * @param bRet - true:接受，false:拒绝
		 */
		public abstract void openVideoRslt(String sUserId, boolean bRet);
		/**
		 * 视频数据回调
		 * @param sUsrVideoId - 视频标识
		 * @param tmCapture - 采集时间
		 */
		public abstract void notifyVideoData(UsrVideoId sUsrVideoId, long tmCapture);
		/**
		 * 视频状态改变
		 * @param sUserId - 用户ID
		 * @param eOldStaus - 旧状态
		 * @param eNewStatus - 新状态
		 */
		public abstract void videoStatusChanged(String sUserId, VSTATUS eOldStaus, VSTATUS eNewStatus);
		/**
		 * 音频设备发生改变
		 */
		public abstract void audioDevChanged();
		/**
		 * 网络状态
		 * @param iNetStat - 网络状态
		 */
		public abstract void netStateChanged(int iNetStat);
		/**
		 * 音频状态改变
		 * @param sUserId - 用户ID
		 * @param eOldAsStatus - 旧状态
		 * @param eNewAsStatus - 新状态
		 */
		public abstract void audioStatusChanged(String sUserId, ASTATUS eOldAsStatus, ASTATUS eNewAsStatus);
		/**
		 * 设置主视频
		 * @param sUserId - 用户ID
		 */
		public abstract void notifyMainVideo(String sUserId);
		/**
		 * 用户默认视频改变
		 * @param sUserId - 用户ID
		 * @param videoId - 默认视频ID
		 */
		public abstract void defVideoChanged(String sUserId, short videoId);
		/**
		 * 回调音量值
		 * @param sUserId - 用户ID
		 * @param dwEnergy - 分贝值
		 * @param dwVolume - 音量值
		 */
		public abstract void micEnergyUpdate(String sUserId, int dwEnergy, int dwVolume);
		/**
		 * 录像状态改变
		 * @param beginable - 录像状态
		 */
		public abstract void recordStateChanged(int beginable);
		/**
		 * 录像出错
		 * @param iErroNO - 具体错误号
		 */
		public abstract void recordErr(int iErroNO);
		/**
		 * 取消上传录像文件失败
		 * @param iErroNO - 具体错误号
		 */
		public abstract void cancelUploadRecordFileErr(int iErroNO);
		/**
		 * 录像上传失败
		 * @param sFileName - 录像文件名称
		 * @param iErroNO - 具体错误号
		 */
		public abstract void uploadRecordFileErr(String sFileName, int iErroNO);
		/**
		 * 视频设备发生改变
		 * @param sUserID - 用户ID
		 */
		public abstract void videoDevChanged(String sUserID);

		/**
		* 会议已被终止
		*/
		public abstract void meetingStopped();

		/**
		 * 会议掉线
		 */
		public abstract void meetingDropped();

		/**
		 * 共享画面收到其他用户的标注
		 * @param sMarkData - 标注数据
		 */
		public abstract void sendMarkData(ScreenMarkData sMarkData);

		/**
		 * 装入刚打开会议时所有同步的标注数据
		 * @param vMarkData - 标注列表
		 */
		public abstract void sendAllMarkData(ArrayList<ScreenMarkData> vMarkData);

		/**
		 * 共享文件下载或上传进度
		 * @param szLocalFileName 文件名称
		 * @param nValue 进度值
		 * @param bUpload true:上传,false:下载
		 */
		public abstract void notifyNetDiskTransforProgress (String szLocalFileName, int nValue, Boolean bUpload);
		/**
		 * 更新会议室状态
		 * @param bLocked
		 */
		public abstract void notifyRoomStateChanged(boolean bLocked);
		/**
		 * 锁定房间失败
		 */
		public abstract void notifyLockRoomFail(boolean bLock);
		/**
		 * 删除网盘文件结果
		 * @param szFileName
		 * @param bSucc
		 */

		public abstract void notifyNetDiskFileDeleteRslt(String szFileName, Boolean bSucc);

		/**
		 * 所有用户闭音
		 */
		public abstract void notifyAllAudioClose(String szUserId);

		/**
		 * 录像文件状态改变
		 * @param sFileName 文件名称
		 * @param state 状态
		 */
		public abstract void notifyRecordFileStateChanged(String sFileName, RECORD_FILE_STATE state);

		/**
		 * 录像文件上传进度
		 * @param sFileName 文件名称
		 * @param Value 上传进度
		 */
		public abstract void notifyRecordFileUploadProgress(String sFileName, int Value);

		/**
		 * 共享屏幕回调
		 * @param szUid 共享者ID
		 * @param pRect 共享图片信息
		 * @param pSize 共享图片大小
		 */
		public abstract void notifyScreenShareData(String szUid, Rect pRect, Size pSize);

		/**
		 * 多媒体打开结果
		 * @param iErrorNo - 错误号
		 */
		public abstract void notifyMediaOpened(int iErrorNo, Size pSize);
		/**
		 * 多媒体播放开始
		 * @param sFileName - 多媒体的文件名字路径
		 */
		public abstract void notifyMediaStart(String sFileName);
		/**
		 * 播放暂停切换
		 * @param sFileName - 多媒体的文件名字路径
		 * @param iIsPause - 是否暂停
		 */
		public abstract void notifyMediaPause(String sFileName, boolean iIsPause);
		/**
		 * 媒体播放停止
		 * @param sFileName - 多媒体的文件名字路径
		 * @param eReason - 结束原因
		 */
		public abstract void notifyMediaStop(String sFileName, MEDIA_STOP_REASON eReason);
		/**
		 * 播放节点更新
		 * @param sFileName - 多媒体的文件名字路径
		 * @param iPos - 播放节点
		 */
		public abstract void notifyMediaData(String sFileName, int iPos);
		/**
		 * 设置播放节点结果
		 * @param iPos - 播放节点
		 */
		public abstract void notifyPlayPosSetted(int iPos);

		/**
		 * 通知清除标注数据
		 */
		public abstract void clearAllMarks();

		/**
		 * 指示是否允许其他人标注
		 * @param bEnable - 是否启用，true启用，false则不然。
		 */
		public abstract void enableOtherMark(boolean bEnable);

		/**
		 * 开启标注
		 */
		public abstract void notifyScreenMarkStarted();
		/**
		 * 关闭标注
		 */
		public abstract void notifyScreenMarkStopped();
		/**
		 * 开启屏幕共享
		 */
		public abstract void notifyScreenShareStarted();
		/*
		 * 关闭屏幕共享
		 */
		public abstract void notifyScreenShareStopped();

		/**
		 * The callbacks from here down are board and page notifications. Each carries the SubPage
		 * it applies to, and the sOperator argument where the interface declares it.
		 */
		public abstract void notifySwitchToPage(MainPage eMainPage, SubPage pSubPage);

		public abstract void notifyCreateBoard(SubPage sSubPage, String sImgUrl, int w, int h, String sOperator);

		public abstract void notifyCloseBoard(SubPage sSubPage, String sOperator);

		public abstract void notifyDelBoardElement(SubPage sSubPage, ArrayList<ElementID> vElementId, String sOperator);

		public abstract void notifyBoardBkImage(SubPage sSubPage, String sImgUrl, String sOperator);

		public abstract void notifyInitBoards ( ArrayList<SubPageInfo>vSubPageInfo );

		public abstract void notifyInitBoardElements(SubPage sSubPage, ArrayList<String> vElementJson, String sOperator);

		public abstract void notifyMouseHotSpot(SubPage sSubPage, int x, int y, String sOperator);

		/**
		 * bufElement is the raw element data, the same kind of buffer that addBoardElement takes.
		 */
		public abstract void notifyAddBoardElement(SubPage sSubPage, byte[] bufElement, String sOperator);

		/**
		 * mode is a raw int here, whereas getVideoWallMode maps the native value onto
		 * VIDEO_WALL_MODE.
		 */
		public abstract void notifyVideoWallMode(int mode);
	}

	public native void watchVideos(ArrayList<UsrVideoId> VideoList);

	public native void uploadRecordFile(String sMediaName);

	public native SubPage createBoard(String url, int w, int h, String operator);
	public SubPage createBoard(String url, int w, int h){
		// Creates the board with an empty operator string.
		return createBoard(url,w,h,"");
	}

	public native void closeBoard(SubPage sSubPage);

	public native void delBoardElement(SubPage sSubPage, ArrayList<ElementID> Elements);

	public native ElementID addBoardElement(SubPage sSubPage, byte[] bufElement);

	public native void setVideoWallMode(VIDEO_WALL_MODE eMode);

	private native boolean getCurrentSubPage(SubPage ref_pSubPage);
	/**
	 * Returns null when the native call reports that there is no current sub page.
	 */
	public SubPage getCurrentSubPage(){
		SubPage pSubPage = new SubPage();
		boolean bRet = getCurrentSubPage(pSubPage);
		return (bRet ? pSubPage: null);
	}
	public native void setMouseHotSpot(SubPage sSubPage, int x, int y);

	private native int getCurrentMainPageInt();
	public MainPage getCurrentMainPage(){
		// Maps the native ordinal onto MainPage with the same rule as getAudioStatus. Values out
		// of range and 0 both give MainPage[0].
		int iStatus = getCurrentMainPageInt();
		MainPage[] mStatus = MainPage.values();
		if(iStatus > 0 && iStatus < mStatus.length)
			return mStatus[iStatus];
		else
			return mStatus[0];
	}

	private native int getVideoWallModeInt();
	public VIDEO_WALL_MODE getVideoWallMode(){
		// Unlike the other ordinal mappers, this one accepts 0 as a valid index. Out-of-range
		// values fall back to VLO_1v1_M rather than to element 0. With five constants, for
		// example, 5 and -1 both give VLO_1v1_M.
		int iStatus = getVideoWallModeInt();
		VIDEO_WALL_MODE[] mStatus = VIDEO_WALL_MODE.values();
		if(iStatus < mStatus.length && iStatus >= 0)
			return mStatus[iStatus];
		else
			return VIDEO_WALL_MODE.VLO_1v1_M;
	}
}
