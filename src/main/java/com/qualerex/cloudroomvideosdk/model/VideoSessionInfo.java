/*
 * Call session ids; a meetingID of 0 means there is no session.
 */
package com.qualerex.cloudroomvideosdk.model;

public class VideoSessionInfo
{
	public int meetingID;
	public String callID;
	public String peerID;
}
