/*
 * Holds one encoded H.264 output buffer from MediaEncoder.encode, with its size, timestamp and the
 * key-frame and parameter-set flags.
 */
package com.qualerex.tool;

public class MedaiEncodeRslt {
	byte[] rsltData = null;
	int rsltDataSize = 0;
	boolean isKeyFrame = false;
	boolean hasPPSSPS = false;
	long presentationTimeUs = 0;
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("rsltDataSize:").append(this.rsltDataSize).append(" isKeyFrame:").append(isKeyFrame).append(" hasPPSSPS:").append(hasPPSSPS);
		
		return sb.toString();
	}
}
