/*
 * Lists recording error kinds, coded by ordinal, with ERR_NULL at 0 meaning no error.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum RECORD_ERRTYPE {
	ERR_NULL,        //无错误
	CATCH_SCREEN_ERR, //捕捉屏幕错
	RECORD_MAX,    //录像时长超上限
	NO_DISK,	   //磁盘空间不足。
	OTHRE_ERR;
	public int value() { 
		return this.ordinal();
     }
	/**
	 * An index outside 0 to 4 maps to OTHRE_ERR.
	 */
	private static RECORD_ERRTYPE Get(int index) {
		if (index>=RECORD_ERRTYPE.values().length || index < 0) index=RECORD_ERRTYPE.OTHRE_ERR.ordinal();
		return RECORD_ERRTYPE.values()[index];
     }
}
