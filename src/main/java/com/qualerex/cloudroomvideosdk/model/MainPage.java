/*
 * Names the main page kinds with explicit codes 0 to 2, which match their ordinals.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum MainPage
{
	MAINPAGE_VIDEOWALL(0),   //视频墙
	MAINPAGE_SHARE(1),          //分享
	MAINPAGE_WHITEBOARD(2);  //白板
	private int value = 0;
	MainPage(int value) {
	    this.value = value;
	}
	public int value() {
		return this.value;
    }
	/**
	 * Uses the argument directly as an ordinal. A bad index maps to MAINPAGE_VIDEOWALL, whose
	 * value 0 is also its ordinal.
	 */
	private static MainPage Get(int index) {
		if (index>=MainPage.values().length || index < 0) index=MainPage.MAINPAGE_VIDEOWALL.value;
		return MainPage.values()[index];
     }
}
