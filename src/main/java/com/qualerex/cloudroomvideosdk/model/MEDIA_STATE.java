/*
 * Lists media playback states, coded by ordinal 0 to 2. Get turns an out-of-range index such as -1
 * or 3 into MEDIA_STOP.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum MEDIA_STATE {
	MEDIA_START,            //开始播放
	MEDIA_PAUSE,            //暂停播放
	MEDIA_STOP;             //停止播放
	public int value() { 
		return this.ordinal();
     }
	private static MEDIA_STATE Get(int index) {
		if (index>=MEDIA_STATE.values().length || index < 0) index=MEDIA_STATE.MEDIA_STOP.ordinal();
		return MEDIA_STATE.values()[index];
     }
}
