/*
 * Meeting number with its password string; ID defaults to zero.
 */
package com.qualerex.cloudroomvideosdk.model;

public class MeetInfo
{
	public int ID;
	public String pswd;
}
