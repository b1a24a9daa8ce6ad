/*
 * Lists video content source kinds (bitmap, picture, screen capture, media, timestamp), coded by
 * ordinal 0 to 4. Get maps an out-of-range index to RECVTP_VIDEO.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum REC_VCONTENT_TYPE {
	RECVTP_VIDEO,   //视频位图
	RECVTP_PIC,     //图画
	RECVTP_SCREEN,  //捕捉屏幕
	RECVTP_MEDIA,  //视频媒体
	RECVTP_TIMESTAMP;    //时间戳媒体
	public int value() { 
		return this.ordinal();
     }
	private static REC_VCONTENT_TYPE Get(int index) {
		if (index>=REC_VCONTENT_TYPE.values().length || index < 0) index=REC_VCONTENT_TYPE.RECVTP_VIDEO.ordinal();
		return REC_VCONTENT_TYPE.values()[index];
     }
}
