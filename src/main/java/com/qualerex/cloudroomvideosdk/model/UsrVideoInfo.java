/*
 * One video source: owning user id, short video number and name.
 */
package com.qualerex.cloudroomvideosdk.model;

public class UsrVideoInfo
{
	public String userId;
	public short videoID;
	public String videoName;
}
