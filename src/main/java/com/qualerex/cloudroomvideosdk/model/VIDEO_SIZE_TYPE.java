/*
 * Lists video size presets with explicit codes 2 to 13, so each code is its ordinal plus 2.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum VIDEO_SIZE_TYPE
{
	VSIZE_SZ_128(2),		//2
	VSIZE_SZ_160(3),		//3
	VSIZE_SZ_192(4),		//4
	VSIZE_SZ_256(5),		//5
	VSIZE_SZ_288(6),		//6
	VSIZE_SZ_320(7),		//7
	VSIZE_SZ_360(8),		//8
	VSIZE_SZ_400(9),		//9
	VSIZE_SZ_480(10),		//10
	VSIZE_SZ_576(11),		//11
	VSIZE_SZ_720(12),		//12
	VSIZE_SZ_1080(13);		//13
	
	private int value = 0;  
	VIDEO_SIZE_TYPE(int value) {     
		this.value = value;  
	}
	public int value() {  
		return this.value;  
	}  
	/**
	 * Treats the argument as an ordinal, not a code. Get(0) gives VSIZE_SZ_128, whose code is 2,
	 * and any index outside 0 to 11 also falls back to VSIZE_SZ_128.
	 */
	private static VIDEO_SIZE_TYPE Get(int index) {
        if (index>= VIDEO_SIZE_TYPE.values().length || index < 0)  index= VIDEO_SIZE_TYPE.VSIZE_SZ_128.ordinal();

        return VIDEO_SIZE_TYPE.values()[index];
     }
	

}
