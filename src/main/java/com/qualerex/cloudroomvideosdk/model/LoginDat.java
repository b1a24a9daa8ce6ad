/*
 * Nickname plus account and password strings, all null until set.
 */
package com.qualerex.cloudroomvideosdk.model;

public class LoginDat
{
	public String nickName;
	public String privAcnt;
	public String authAcnt;
	public String authPswd;
}
