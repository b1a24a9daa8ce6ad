/*
 * Video settings: quality range, size type, fps, maxbps and whRate.
 */
package com.qualerex.cloudroomvideosdk.model;

public class VideoCfg
{
	public int maxQuality;
	public int minQuality;
	public VIDEO_SIZE_TYPE sizeType;
	public int fps;
	public int maxbps;
	public int whRate;
}
