/*
 * Java face of a native queuing service. A single lazily created instance exposes native calls
 * that start work, while their outcomes arrive later through the callback registered with
 * setQueueCallback. Register the callback before initQueue or startQueuing; otherwise there is
 * nothing to deliver their results to. The getters return the current queue list, queuing state
 * and call session straight from native code, with zero ids marking "none" as their docs state.
 */
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.QueueInfo;
import com.qualerex.cloudroomvideosdk.model.QueueStatus;
import com.qualerex.cloudroomvideosdk.model.QueuingInfo;
import com.qualerex.cloudroomvideosdk.model.UserInfo;
import com.qualerex.cloudroomvideosdk.model.VideoSessionInfo;

import java.util.ArrayList;

/**
 * 排队管理类
 * 用户登录后在坐席队列中排队，坐席呼入后转为视频会议
 */
public class QualerexQueue {

	/**
	 * Shared instance; created under the lock in getInstance.
	 */
	private static QualerexQueue mInstance = null;
	/**
	 * Also serves as the lock object for getInstance.
	 */
	private static String TAG = "QualerexQueue";

	private QualerexQueue(){

	}

	public static QualerexQueue getInstance(){
		// Locking on TAG serialises first creation, so concurrent first calls build only one
		// instance.
		synchronized (TAG) {
			if (mInstance == null) {
				mInstance = new QualerexQueue();
			}
		}
		return mInstance;
	}

	/**
	 * 设置排队回调接口
	 * @param pQueueNotice - 回调接口，null则不再回调
	 */
	public native void setQueueCallback(QualerexQueueCallback pQueueNotice);
	/**
	 * 初始化排队数据，结果见initQueueDatRslt
	 * @param sCookie - 扩展字段
	 */
	public native void initQueue(String sCookie);
	/**
	 * 开始排队，结果见startQueuingRslt
	 * @param iQueID - 队列ID
	 * @param sCookie - 扩展字段
	 */
	public native void startQueuing(int iQueID, String sCookie);
	/**
	 * 停止排队，结果见stopQueuingRslt
	 * @param sCookie - 扩展字段
	 */
	public native void stopQueuing(String sCookie);
	/**
	 * 获取所有队列信息
	 * @return 队列列表
	 */
	public native ArrayList<QueueInfo> getAllQueueInfo();
	/**
	 * 获取当前呼叫会话信息
	 * @return 会话信息，meetingID为0时无会话
	 */
	public native VideoSessionInfo getSessionInfo();
	/**
	 * 获取当前排队信息
	 * @return 排队信息，queID为0时未在排队
	 */
	public native QueuingInfo getQueuingInfo();

	/**
	 * QualerexQueue回调接口
	 */
	public interface QualerexQueueCallback {
		/**
		 * Result of initQueue; enRet carries the SDK error code.
		 */
		public abstract void initQueueDatRslt(CRVIDEOSDK_ERR_DEF enRet, String sCookie);
		/**
		 * Pushed whenever a queue's status changes, not only in answer to a call.
		 */
		public abstract void queueStatusChanged(QueueStatus queStatus);
		/**
		 * Pushed when the caller's own queuing state changes; a queID of 0 means not queuing, as
		 * in getQueuingInfo.
		 */
		public abstract void queuingInfoChanged(QueuingInfo queuingInfo);
		public abstract void startQueuingRslt(CRVIDEOSDK_ERR_DEF enRet, String sCookie);
		public abstract void stopQueuingRslt(CRVIDEOSDK_ERR_DEF enRet, String sCookie);
		/**
		 * The start and stop service results name the queue id they concern, unlike the queuing
		 * results.
		 */
		public abstract void startServiceRslt(int iQueID, CRVIDEOSDK_ERR_DEF enRet, String sCookie);
		public abstract void stopServiceRslt(int iQueID, CRVIDEOSDK_ERR_DEF enRet, String sCookie);
		public abstract void responseAssignUserRslt(CRVIDEOSDK_ERR_DEF enRet, String sCookie);
		/**
		 * Pushed without a request; compare reqAssignUserRslt, which answers a request and carries
		 * a cookie.
		 */
		public abstract void autoAssignUser(UserInfo usr);
		public abstract void reqAssignUserRslt(CRVIDEOSDK_ERR_DEF enRet, UserInfo usr, String sCookie);
		/**
		 * Identifies the assignment by queue id and user id string.
		 */
		public abstract void cancelAssignUser(int iQueID, String sUsrID);
	}
}
