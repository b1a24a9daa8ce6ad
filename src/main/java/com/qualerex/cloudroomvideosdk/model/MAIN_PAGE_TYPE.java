/*
 * Names the main page shown (video wall, share, whiteboard), coded by ordinal. Get searches for a
 * matching ordinal and returns MAINPAGE_VIDEOWALL when none matches.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum MAIN_PAGE_TYPE {
	MAINPAGE_VIDEOWALL,        //视频墙
	MAINPAGE_SHARE,            //分享
	MAINPAGE_WHITEBOARD;       //白板
	public int value() { 
		return this.ordinal();
     }
	private static MAIN_PAGE_TYPE Get(int value) {
		for(MAIN_PAGE_TYPE e: MAIN_PAGE_TYPE.values())
			if(e.value() == value)
				return e;
		return MAINPAGE_VIDEOWALL;
     }
}
