/*
 * Enumerates open states (unknown, not opened, closed, open, opening), each carrying an explicit
 * int code that value() returns; the private Get maps a code back to its constant.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum ASTATUS
{
	AUNKNOWN(0),		//未知（多出的一项）
	ANULL(1),              //未打开
	ACLOSE(2),           //主动关闭
	AOPEN(3),           //成功打开
	AOPENING(4);        //正打开

	private int value = 0;  
	private ASTATUS(int value) {     
		this.value = value;  
	}
	public int value() {  
		return this.value;  
	}  
	private static ASTATUS Get(int value) {
		// Starts at AUNKNOWN and scans values() for a constant whose code matches. For example,
		// Get(3) gives AOPEN, while Get(9) finds no match and gives AUNKNOWN.
		int index = ASTATUS.AUNKNOWN.ordinal();
		for(int i = 0; i < ASTATUS.values().length; i++)
			if(ASTATUS.values()[i].value() == value)
			{
				index = i;
				break;
			}
        if (index>=ASTATUS.values().length || index < 0)  index=ASTATUS.AUNKNOWN.ordinal();
        return ASTATUS.values()[index];
     }
}
