/*
 * Lists video wall layouts, from one large view up to a 5 by 5 grid, coded by ordinal 0 to 9.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum VIDEO_WALL_MODE {
	VLO_1v1_M,      //1*1（大画面）
	VLO_WALL1_M,    //1*1（铺满）
	VLO_WALL2,     //2*2
	VLO_WALL4,     //2*2 +1特
	VLO_WALL5_M,   //1*5 铺满
	VLO_WALL6_M,  //1*6
	VLO_WALL9,    //3*3
	VLO_WALL13_M,  //1*13, 铺满
	VLO_WALL16,   //4*4
	VLO_WALL25;    //5*5
	private int value() { 
		return this.ordinal();
     }
	/**
	 * An index outside 0 to 9 maps to VLO_WALL2, the 2 by 2 grid, rather than to the first
	 * constant.
	 */
	private static VIDEO_WALL_MODE Get(int index) {
		if (index>=VIDEO_WALL_MODE.values().length || index < 0) index=VIDEO_WALL_MODE.VLO_WALL2.ordinal();
		return VIDEO_WALL_MODE.values()[index];
     }
}
