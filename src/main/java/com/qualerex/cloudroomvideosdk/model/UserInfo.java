/*
 * A user id with a free-form parameter string; both start null.
 */
package com.qualerex.cloudroomvideosdk.model;

public class UserInfo
{
	public String usrID;
	public String param;
}
