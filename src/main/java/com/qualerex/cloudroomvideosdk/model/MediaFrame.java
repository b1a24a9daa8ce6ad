/*
 * One media frame: bytes, format code, width, height and timestamp.
 */
package com.qualerex.cloudroomvideosdk.model;

public class MediaFrame
{
	public byte[] buf;
	public int fmt;
	public int w;
	public int h;
	public long frameTime;
}
