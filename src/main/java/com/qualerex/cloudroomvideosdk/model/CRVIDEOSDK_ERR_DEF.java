/*
 * Lists the SDK's error codes as constants with explicit int values, grouped into numbered ranges:
 * general errors from 0, network from 200, queueing from 400, calls from 600, meeting rooms from
 * 800, messaging from 1000 and sharing from 1100. value() exposes the code, and Get maps a code
 * back to its constant by linear search. Because the codes are sparse, ordinal() differs from
 * value() for every constant after CRVIDEOSDK_NOT_INIT and cannot stand in for it.
 */
package com.qualerex.cloudroomvideosdk.model;

//错误码列表 别人调我们的接口，会时候会返回这些错误码。
public enum CRVIDEOSDK_ERR_DEF
{
	CRVIDEOSDK_NOERR(0),               //成功 
	CRVIDEOSDK_UNKNOWERR(1),           //未知错误
	CRVIDEOSDK_OUTOF_MEM(2),           //内存不足
	CRVIDEOSDK_INNER_ERR(3),           //SDK内部错误
	CRVIDEOSDK_MISMATCHCLIENTVER(4),   //SDK版本号与SERVER交互不通常出现

	CRVIDEOSDK_MEETPARAM_ERR(5),       //传入的meetRoom相关参数有误
	CRVIDEOSDK_ERR_DATA(6),            //服务器数据错误
	CRVIDEOSDK_ANCTPSWD_ERR(7),        //登录密碼错误
	CRVIDEOSDK_SERVER_EXCEPTION(8),    //服务器异常

	CRVIDEOSDK_LOGINSTATE_ERROR(9),    //当前登录状态不能执行该操作
	CRVIDEOSDK_USER_BEEN_KICKOUT(10),  //该用户在其它端被踢了
	CRVIDEOSDK_NOT_INIT(11),           //SDK未初始化



	/**
	 * Codes 12 to 199 are unassigned, so Get returns CRVIDEOSDK_UNKNOWERR for any of them.
	 */
	CRVIDEOSDK_NETWORK_INITFAILED(200),      //网路初始化失败
	CRVIDEOSDK_NO_SERVERINFO(201),           //服务器信息丢失
	CRVIDEOSDK_NOSERVER_RSP(202),            //服务器无响应
	CRVIDEOSDK_CREATE_CONN_FAILED(203),      //创建连接失败
	CRVIDEOSDK_SOCKETEXCEPTION(204),         //连接服务器异常，请检测网络连接是否正常。
	CRVIDEOSDK_SOCKETTIMEOUT(205),           //连接服务器超时，请检测网络连接是否正常。
	CRVIDEOSDK_FORCEDCLOSECONNECTION(206),   //强行和SERVER交互的Socket错误
	CRVIDEOSDK_CONNECTIONLOST(207),          //和SERVER交互的Socket连接断开
	

	// 排队错误码
	CRVIDEOSDK_QUE_ID_INVALID(400),           // 排队ID非法
	CRVIDEOSDK_QUE_NOUSER(401),               // 排队服务没有可用坐席
	CRVIDEOSDK_QUE_USER_CANCELLED(402),       // 用户取消排队
	CRVIDEOSDK_QUE_SERVICE_NOT_START(403),    // 服务未开始（非工作时间）
	CRVIDEOSDK_ALREADY_OTHERQUE(404),         // 用户正在不同的队列里排队
	// 呼叫错误
	CRVIDEOSDK_INVALID_CALLID(600),
	CRVIDEOSDK_ERR_CALL_EXIST(601),
	CRVIDEOSDK_ERR_BUSY(602),
	CRVIDEOSDK_ERR_OFFLINE(603),
	CRVIDEOSDK_ERR_NOANSWER(604),
	CRVIDEOSDK_ERR_USER_NOT_FOUND(605),
	CRVIDEOSDK_ERR_REFUSE(606),    // 拒绝接听、取消呼叫
	
	
	
	//会议室操作
	CRVIDEOSDK_MEETNOTEXIST(800),           //会议室不存在
	CRVIDEOSDK_AUTHERROR(801),              //创建会议鉴权出错
	CRVIDEOSDK_MEMBEROVERFLOWERROR(802),    //会议室人数达到上限
	CRVIDEOSDK_RESOURCEALLOCATEERROR(803),
	CRVIDEOSDK_MEETROOMLOCKED(804),         //会议室已锁定

	
	// 发送消息失败
	CRVIDEOSDK_SENDFAIL(1000),            //发送消息失败
	CRVIDEOSDK_CONTAIN_SENSITIVEWORDS(1001), //发送消息内容包含敏感词
	
	
	//分享
	CRMEETINGSDK_SENDCMD_LARGE(1100),
	CRMEETINGSDK_SENDBUFFER_LARGE(1101),
	CRMEETINGSDK_SENDDATA_TARGETINVALID(1102), //发送分享文件的接收方错误
	CRMEETINGSDK_SENDFILE_FILEINERROR(1103),   //文件打开出错
	CRMEETINGSDK_TRANSID_INVALID(1104);        //文件传输ID不存在

	/**
	 * Holds the code set by the constructor, which is distinct from the ordinal.
	 */
	private int value = 0;
	CRVIDEOSDK_ERR_DEF(int value) {
	    this.value = value;
	}
	public int value() {
		return this.value;
    }
	/**
	 * Compares value() against every constant in declaration order. An unmatched code such as 12
	 * or 1105 falls back to CRVIDEOSDK_UNKNOWERR rather than null.
	 */
	private static CRVIDEOSDK_ERR_DEF Get(int value) {
		for(CRVIDEOSDK_ERR_DEF e: CRVIDEOSDK_ERR_DEF.values())
			if(e.value() == value)
				return e;
		return CRVIDEOSDK_UNKNOWERR;
     }
}
