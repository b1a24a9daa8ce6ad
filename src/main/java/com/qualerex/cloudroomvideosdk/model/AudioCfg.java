/*
 * Two audio switches passed to the SDK; both default to false.
 */
package com.qualerex.cloudroomvideosdk.model;

public class AudioCfg
{
	public boolean _privAgc;
	public boolean _privEC;
}
