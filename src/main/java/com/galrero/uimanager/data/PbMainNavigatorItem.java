/*
 * Holds one main navigator entry: page id, jump type, normal and pressed icon names, and level, as
 * public fields with constructor defaults.
 */
package com.galrero.uimanager.data;

public class PbMainNavigatorItem {
	// 页面id
	public int mPageId;
	// 跳转方式：0=页面跳转 ,1=点击后加载url
	public int mJumpType;
	// 正常状态下按钮图标
	public String mImgNormal;
	// 按下后按钮图标
	public String mImgSelected;
	// 项目所在的层次
	public int mLevel;

	public PbMainNavigatorItem() {
		mPageId = -1;
		mJumpType = 0;
		mImgNormal = "";
		mImgSelected = "";
		mLevel = 0;
	}
}
