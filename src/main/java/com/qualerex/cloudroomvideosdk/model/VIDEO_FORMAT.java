/*
 * Lists raw video frame formats with explicit codes 0 and 30. For a 640x480 YUV420P frame, the
 * byte count is 307200 + 76800 + 76800 = 460800.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum VIDEO_FORMAT {
	//P420(I420)视频数据格式为：Y + U + V
	//数据大小：亮度 Y width*height，色度U (width/2)*(height/2)，色度V (width/2)*(height/2)，字节数=Y+U+V
	VFMT_YUV420P(0),
	VFMT_ARGB32(30);    //可直接显示的RGB位图
	private int value = 0;
	VIDEO_FORMAT(int value) {
	    this.value = value;
	}
	public int value() {
		return this.value;
    }
	/**
	 * Uses the argument as an ordinal. Any index outside 0 and 1 falls back to position 0, which
	 * is VFMT_YUV420P.
	 */
	private static VIDEO_FORMAT Get(int index) {
		if (index>=VIDEO_FORMAT.values().length || index < 0) index=VIDEO_FORMAT.VFMT_YUV420P.value;
		return VIDEO_FORMAT.values()[index];
     }
}
