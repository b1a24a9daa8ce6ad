/*
 * Lists video open states with explicit codes 0 to 4, which equal their ordinals, in the same
 * layout as ASTATUS.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum VSTATUS
{
	VUNKNOWN(0),		//未知（多出的一项）
	VNULL(1),              //未打开
	VCLOSE(2),           //正常关闭
	VOPEN(3),           //成功打开
	VOPENING(4);        //正打开

	private int value = 0;  
	private VSTATUS(int value) {     
		this.value = value;  
	}
	public int value() {  
		return this.value;  
	}  
	/**
	 * An index of 5 or more maps to VUNKNOWN through its code 0, which is also its ordinal.
	 */
	private static VSTATUS Get(int index) {
		if (index>=VSTATUS.values().length) index=VSTATUS.VUNKNOWN.value;
		return VSTATUS.values()[index];
	}
}
