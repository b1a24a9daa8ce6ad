package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;

import java.util.ArrayList;

/**
 * 会议大厅管理类
 * 用于获取会议室列表、创建会议、结束会议、用户登录等
 */
public class QualerexVideoMgr {
	
	/**
	 * The singleton is created only through getInstance, because the constructor is private.
	 */
	private static QualerexVideoMgr mInstance = null;
	private static String TAG = "QualerexMgr";
	
	private QualerexVideoMgr(){
		
	}
	/**
	 * Creation is locked on TAG, so racing first calls return the same instance.
	 */
	public static QualerexVideoMgr getInstance(){
		synchronized (TAG) {
			if (mInstance == null) {
				mInstance = new QualerexVideoMgr();
			}
		}
		return mInstance;
	}
	
	/**
	 * 登陆服务器
	 * @param pLoginDat - 登录数据类
	 * @param sExtend - 扩展字段
	 */
    public native void login(LoginDat pLoginDat, String sExtend);
    /**
     * 登陆服务器
     * @param pLoginDat - 登录数据类
     */
    public void login(LoginDat pLoginDat){
    	// Logs in with an empty extend string. The same string comes back in the loginSuccess or
    	// loginFail callbacks.
    	login(pLoginDat, "");
    }
    /**
     * 退出服务器
     */
    public native void logout();
    /**
     * 设置DND状态
     * @param emDNDStatus - DND状态类型
     * @param sExtend - 扩展字段
     */
    public native void setDNDStatus(int emDNDStatus, String sExtend);
    /**
     * 设置DND状态
     * @param emDNDStatus - DND状态类型
     */
    public void setDNDStatus(int emDNDStatus){
    	// Sets the status with an empty extend string. The result arrives through
    	// setDNDStatusSuccess or setDNDStatusFail.
    	setDNDStatus(emDNDStatus, "");
    }
    /**
     * 创建会议
     * @param sSubject - 会议主题
     * @param bVideoCall - 是否视频呼叫
     * @param sExtend - 扩展字段
     */
    public native void createMeeting(String sSubject, boolean bVideoCall, String sExtend);
    /**
     * 创建会议
     * @param sSubject - 会议主题
     * @param bVideoCall - 是否视频呼叫
     */
    public void createMeeting(String sSubject, boolean bVideoCall){
    	// Creates the meeting with an empty extend string. The result arrives through
    	// createMeetingSuccess or createMeetingFail.
    	createMeeting(sSubject, bVideoCall, "");
    }
    /**
     * 结束会议
     * @param iMeetingID - 会议id
     * @param sExtend - 扩展字段
     */
    public native void stopMeeting(int iMeetingID, String sExtend);
    /**
     * 结束会议
     * @param iMeetingID - 会议id
     */
    public void stopMeeting(int iMeetingID){
    	// Stops the meeting with an empty extend string. The result arrives through
    	// stopMeetingRslt.
    	stopMeeting(iMeetingID, "");
    }
    /**
     * 获取会议室列表
     * @param sExtend - 扩展字段
     */
    public native void getMeetings(String sExtend);    
    /**
     * 获取会议室列表
     */
    public void getMeetings(){
    	// The meeting list is not returned here. It arrives later through getMeetingSuccess or
    	// getMeetingFailed.
    	getMeetings("");
    }
    /**
     * 呼叫用户
     * @param sUserID - 用户ID
     * @param sMeetInfo - 会议信息
     * @param sDualToken - 邀请内容
     * @param sExtend - 扩展字段
     * @return 呼叫标识
     */
    public native String call(final String sUserID, final MeetInfo sMeetInfo, String sDualToken, String sExtend);
    /**
     * 呼叫用户
     * @param sUserID - 用户ID
     * @param sMeetInfo - 会议信息
     * @param sDualToken - 邀请内容
     * @return 呼叫标识
     */
    public String call(final String sUserID, final MeetInfo sMeetInfo, String sDualToken){
    	// Calls with an empty extend string. The returned identifier is produced at once, and
    	// success or failure is reported later through callSuccess or callFail.
    	return call(sUserID, sMeetInfo, sDualToken, "");
    }
    /**
     * 接受呼叫邀请
     * @param sUserID - 用户ID
     * @param sMeetInfo - 会议信息
     * @param sExtend - 扩展字段
     * @param sRsv - 保留字段
     */
    public native void acceptCall(String sUserID, MeetInfo sMeetInfo, String sExtend, String sRsv);
    /**
     * 接受呼叫邀请
     * @param sUserID - 用户ID
     * @param sMeetInfo - 会议信息
     * @param sExtend - 扩展字段
     */
    public void acceptCall(String sUserID, MeetInfo sMeetInfo, String sExtend){
    	// Accepts with an empty reserved field.
    	acceptCall(sUserID, sMeetInfo, sExtend, "");
    }
    /**
     * 接受呼叫邀请
     * @param sUserID - 用户ID
     * @param sMeetInfo - 会议信息
     */
    public void acceptCall(String sUserID, MeetInfo sMeetInfo){
    	// Accepts with an empty extend field and an empty reserved field.
    	acceptCall(sUserID, sMeetInfo,"", "");
    }
    /**
     * 拒绝呼叫邀请
     * @param sUserID - 用户ID
     * @param sReason - 拒绝原因
     * @param sExtend - 扩展字段
     */
    public native void rejectCall(String sUserID, String sReason, String sExtend);
    /**
     * 拒绝呼叫邀请
     * @param sUserID - 用户ID
     * @param sReason - 拒绝原因
     */
    public void rejectCall(String sUserID, String sReason){
    	// Rejects with an empty extend string.
    	rejectCall(sUserID, sReason, "");
    }
    /**
     * 拒绝呼叫邀请
     * @param sUserID - 用户ID
     */
    public void rejectCall(String sUserID){
    	// Rejects with an empty reason and an empty extend string.
    	rejectCall(sUserID,"", "");
    }
    /**
     * 挂断呼叫
     * @param sUserID - 用户ID
     * @param sReason - 原因
     * @param sExtend - 扩展字段
     */
    public native void hangupCall(String sUserID, String sReason, String sExtend);
    /**
     * 挂断呼叫
     * @param sUserID - 用户ID
     * @param sReason - 原因
     */
    public void hangupCall(String sUserID, String sReason){
    	// Hangs up with an empty extend string.
    	hangupCall(sUserID, sReason, "");
    }
    /**
     * 挂断呼叫
     * @param sUserID - 用户ID
     */
    public void hangupCall(String sUserID){
    	// Hangs up with an empty reason and an empty extend string.
    	hangupCall(sUserID, "","");
    }
    /**
     * 透明传输数据
     * @param sUserID - 用户ID
     * @param sData - 发送数据内容
     * @return 数据标识
     */
    public native String sendBuffer(String sUserID, byte[] sData);
    /**
     * 发送文件
     * @param sUserID - 用户ID
     * @param sFileName - 本地文件地址
     * @return 文件标识
     */
    public native String sendFile(String sUserID, String sFileName);
    /**
     * 发送命令数据
     * @param sUserID - 用户ID
     * @param sData - 发送数据内容
     * @return 数据标识
     */
    public native String sendCmd(String sUserID, byte[] sData);
    /**
     * 取消发送
     * @param sID - 发送标识
     */
    public native void cancelSend(String sID);
    /**
     * 设置CloudroomVideoMgr回调接口
     * @param pMgrNotice - QualerexVideoMgr回调接口
     */
    public native void setMgrCallBack(QualerexVideoMgrCallback pMgrNotice);
    /**
     * QualerexVideoMgr回调接口
     */
    public interface QualerexVideoMgrCallback {    	
		/**
		 * 登陆成功
		 * @param sCookie - 登录校验数据
		 * @param sExtend - 扩展字段，供回调判断用
		 */
		public abstract void loginSuccess(String sCookie, String sExtend);
		/**
		 * 登录失败，回调失败原因
		 * @param enRet - 错误码
		 * @param sExtend - 扩展字段，供回调判断用
		 */
		public abstract void loginFail(CRVIDEOSDK_ERR_DEF enRet, String sExtend);
		/**
		 * 已下线
		 * @param enRet - 错误码
		 */
		public abstract void lineOff(CRVIDEOSDK_ERR_DEF enRet);
		/**
		 * 请求设置DND状态成功
		 * @param sExtend - 扩展字段，供回调判断用
		 */
		public abstract void setDNDStatusSuccess(String sExtend);
		/**
		 * 请求设置DND状态失败，返回失败原因
		 * @param enRet - 错误码
		 * @param sExtend - 扩展字段，供回调判断用
		 */
		public abstract void setDNDStatusFail(CRVIDEOSDK_ERR_DEF enRet, String sExtend); 
		/**
		 * 创建会议成功
		 * @param sMeetInfo - 会议信息
		 * @param sExtend - 扩展字段，供回调判断用
		 */
		public abstract void createMeetingSuccess(MeetInfo sMeetInfo, String sExtend);
		/**
		 * 创建会议失败，回调失败原因
		 * @param enRet - 错误码
		 * @param sExtend - 扩展字段，供回调判断用
		 */
		public abstract void createMeetingFail(CRVIDEOSDK_ERR_DEF enRet, String sExtend);
		/**
		 * 结束会议结果
		 * @param enRet - 错误码
		 * @param sExtend - 扩展字段，供回调判断用
		 */
		public abstract void stopMeetingRslt(CRVIDEOSDK_ERR_DEF enRet, String sExtend);
		/**
		 * 获取会议室列表成功
		 * @param vNetMeetInfo - 会议信息列表
		 * @param sExtend - 扩展字段，供回调判断用
		 */
		public abstract void getMeetingSuccess(ArrayList<MeetInfo> vNetMeetInfo, String sExtend);
		/**
		 * 获取会议室列表失败，回调失败原因
		 * @param enRet - 错误码
		 * @param sExtend - 扩展字段，供回调判断用
		 */
		public abstract void getMeetingFailed(CRVIDEOSDK_ERR_DEF enRet, String sExtend);
		/**
		 * 呼叫用户成功
		 * @param sUserID - 用户ID
		 * @param emCallID - 呼叫标识
		 * @param sDualToken - 邀请内容
		 * @param sExtend - 扩展字段，供回调判断用
		 */
		public abstract void callSuccess(String sUserID, int emCallID, String sDualToken, String sExtend);
		/**
		 * 呼叫用户失败，回调失败原因
		 * @param sUserID - 用户ID
		 * @param enRet - 错误码
		 * @param sExtend - 扩展字段，供回调判断用
		 */
		public abstract void callFail(String sUserID, CRVIDEOSDK_ERR_DEF enRet, String sExtend);
		/**
		 * 对方接受呼叫邀请
		 * @param sUserID - 用户ID
		 * @param pMeetInfo - 会议信息
		 * @param sExtend - 扩展字段，供回调判断用
		 */
		public abstract void notifyCallAccepted(String sUserID, MeetInfo pMeetInfo, String sExtend);
		/**
		 * 接受邀请呼叫成功
		 * @param sUserID - 用户ID
		 * @param sExtend - 扩展字段，供回调判断用
		 */
		public abstract void acceptCallSuccess(String sUserID, String sExtend);
		/**
		 * 接受邀请呼叫失败，回调失败原因
		 * @param sUserID - 用户ID
		 * @param enRet - 错误码
		 * @param sExtend - 扩展字段，供回调判断用
		 */
		public abstract void acceptCallFail(String sUserID, CRVIDEOSDK_ERR_DEF enRet, String sExtend);
		/**
		 * 对方拒绝呼叫邀请
		 * @param sUserID - 用户ID
		 * @param enRet - 错误码
		 * @param sExtend - 扩展字段，供回调判断用
		 */
		public abstract void notifyCallRejected(String sUserID, CRVIDEOSDK_ERR_DEF enRet, String sExtend);
		/**
		 * 拒绝呼叫邀请成功
		 * @param sUserID - 用户ID
		 * @param sExtend - 扩展字段，供回调判断用
		 */
		public abstract void rejectCallSuccess(String sUserID, String sExtend);
		/**
		 * 拒绝呼叫邀请失败，回调失败原因
		 * @param sUserID - 用户ID
		 * @param enRet - 错误码
		 * @param sExtend - 扩展字段，供回调判断用
		 */
		public abstract void rejectCallFail(String sUserID, CRVIDEOSDK_ERR_DEF enRet, String sExtend);
		/**
		 * 对方挂断呼叫
		 * @param sUserID - 用户ID
		 * @param sExtend - 扩展字段，供回调判断用
		 */
		public abstract void notifyCallHungup(String sUserID, String sExtend);
		/**
		 * 挂断呼叫成功
		 * @param sUserID - 用户ID
		 * @param sExtend - 扩展字段，供回调判断用
		 */
		public abstract void hangupCallSuccess(String sUserID, String sExtend);
		/**
		 * 挂断呼叫失败，回调失败原因
		 * @param sUserID - 用户ID
		 * @param enRet - 错误码
		 * @param sExtend - 扩展字段，供回调判断用
		 */
		public abstract void hangupCallFail(String sUserID, CRVIDEOSDK_ERR_DEF enRet, String sExtend);
		/**
		 * 有呼叫请求到达
		 * @param sUserID - 用户ID
		 * @param pMeetInfo - 会议信息
		 * @param DualToken - 邀请内容
		 * @param sExtend - 扩展字段，供回调判断用
		 */
		public abstract void notifyCallIn(String sUserID, MeetInfo pMeetInfo, String DualToken, String sExtend);
		/**
		 * 当前用户收到透明数据
		 * @param sUserID - 用户ID
		 * @param sData - 透明数据
		 */
		public abstract void notifyBufferData(String sUserID, byte[] sData);
		/**
		 * 发送透明数据结果
		 * @param sUserID - 用户ID
		 * @param enRet - 错误码
		 * @param sID - 数据标识
		 */
		public abstract void sendBufferRlst(String sUserID, CRVIDEOSDK_ERR_DEF enRet, String sID);
		/**
		 * 文件发送进度
		 * @param sUserID - 用户ID
		 * @param iPos - 当前发送的位置
		 * @param iTotal - 总长度
		 * @param sID - 文件标识
		 */
		public abstract void sendProgress(String sUserID, int iPos, int iTotal, String sID);
		/**
		 * 发送文件结果
		 * @param sUserID - 用户ID
		 * @param sFileName - 本地文件地址
		 * @param enRet - 错误码
		 * @param sID - 文件标识
		 */
		public abstract void sendFileRlst(String sUserID, String sFileName, CRVIDEOSDK_ERR_DEF enRet, String sID);
		/**
		 * 当前用户收到文件
		 * @param sUserID - 用户ID
		 * @param sFileName - 保存文件地址
		 * @param sID - 文件标识
		 */
		public abstract void notifyFileData(String sUserID, String sFileName, String sID);
		/**
		 * 当前用户收到命令数据
		 * @param sUserID - 用户ID
		 * @param sData - 命令数据
		 */
		public abstract void notifyCmdData(String sUserID, byte[] sData);
		/**
		 * 发送命令数据结果
		 * @param sUserID - 用户ID
		 * @param enRet - 错误码
		 * @param sID - 数据标识
		 */
		public abstract void sendCmdRlst(String sUserID, CRVIDEOSDK_ERR_DEF enRet, String sID);
		/**
		 * 取消发送结果
		 * @param sID - 标识
		 * @param enRet - 错误码
		 * @param sExtend - 扩展字段，供回调判断用
		 */
		public abstract void cancelSendRlst(String sID, CRVIDEOSDK_ERR_DEF enRet, String sExtend);
		/**
		 * 收到取消发送通知
		 * @param sID-标识
		 */
		public abstract void notifyCancelSend(String sID);
	}
    
}
