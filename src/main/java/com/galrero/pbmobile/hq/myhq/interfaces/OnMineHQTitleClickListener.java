/*
 * Callback contract for clicks on one of three title positions, each receiving a type code.
 */
package com.galrero.pbmobile.hq.myhq.interfaces;

public interface OnMineHQTitleClickListener {
	public void onFirstTitleClick(int type);
	public void onSecondTitleClick(int type);
	public void onThirdTitleClick(int type);

}
