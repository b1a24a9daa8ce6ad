/*
 * Plain holder for one quick-trade menu entry's text, id, icon and style.
 */
package com.galrero.pbmobile.customui;

public class PbQuickTradeMenuItem {
	// 显示文本
	public String title = "";
	// 菜单编号
	public int menuId = -1;
	// 图标
	public int iconId = -1;
	public int textColor = 0x00FFFFFF;
	public float textSize = 15f;	
}
