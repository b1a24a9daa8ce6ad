/*
 * Lists SDK log levels, coded by ordinal, from the most verbose (DEBUG at 0) to the most severe
 * (CRIT at 4). Declaration order therefore sets both code and severity.
 */
package com.qualerex.cloudroomvideosdk.model;

//日志等级
public enum SDK_LOG_LEVEL_DEF {
	SDKLEVEL_DEBUG,        //优先记录所有级别，之后开头,函数名,日志发生时间
	SDKLEVEL_INFO,         //SDK的状态信息如,login登陆状态等,会议室的状态信息如,设备信息等,远端用户的状态等,视频播放,声音播放/采集状态，帧率,时间戳等
	SDKLEVEL_WARN,         //调用函数的参数有误,使用了过时函数/策略
	SDKLEVEL_ERR,		   //重要事件出错
	SDKLEVEL_CRIT;		   //关键数据缺失，回调异常等
	public int value() { 
		return this.ordinal();
     }
	/**
	 * An index outside 0 to 4 maps to SDKLEVEL_DEBUG.
	 */
	private static SDK_LOG_LEVEL_DEF Get(int index) {
		if (index>=SDK_LOG_LEVEL_DEF.values().length || index < 0) index=SDK_LOG_LEVEL_DEF.SDKLEVEL_DEBUG.ordinal();
		return SDK_LOG_LEVEL_DEF.values()[index];
     }
}
