/*
 * Raw frame bytes with width and height; all start empty.
 */
package com.qualerex.cloudroomvideosdk.model;

public class RawFrame
{
	public byte[] dat;
	public int frameWidth;
	public int frameHeight;
}
