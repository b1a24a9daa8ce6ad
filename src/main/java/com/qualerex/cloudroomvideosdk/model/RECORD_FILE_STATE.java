/*
 * Lists the upload states of a recording file, coded by ordinal 0 to 3. Get maps an out-of-range
 * index to RFS_NoUpload.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum RECORD_FILE_STATE {
	RFS_NoUpload,
	RFS_Uploading,
	RFS_Uploaded,
	RFS_UploadFail;
	public int value() { 
		return this.ordinal();
     }
	private static RECORD_FILE_STATE Get(int index) {
		if (index>=RECORD_FILE_STATE.values().length || index < 0) index=RECORD_FILE_STATE.RFS_NoUpload.ordinal();
		return RECORD_FILE_STATE.values()[index];
     }
}
