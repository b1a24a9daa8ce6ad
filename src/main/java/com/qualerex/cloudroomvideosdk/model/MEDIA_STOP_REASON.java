/*
 * Lists reasons media playback stopped, coded by ordinal, so reordering the constants changes
 * their codes.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum MEDIA_STOP_REASON {
	MEDIA_CLOSE,
	MEDIA_FINI,            //播完主动停止
	MEDIA_FILEOPEN_ERR,    //打开文件失败
	MEDIA_FORMAT_ERR,      //文件格式不对
	MEDIA_UNSUPPORT,       //不支持的视频格式
	MEDIA_EXCEPTION;       //执行异常
	public int value() { 
		return this.ordinal();
     }
	/**
	 * Any index outside 0 to 5 maps to MEDIA_CLOSE.
	 */
	private static MEDIA_STOP_REASON Get(int index) {
		if (index>=MEDIA_STOP_REASON.values().length || index < 0) index=MEDIA_STOP_REASON.MEDIA_CLOSE.ordinal();
		return MEDIA_STOP_REASON.values()[index];
     }
}
