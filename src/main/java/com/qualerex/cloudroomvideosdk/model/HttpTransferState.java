/*
 * Lists HTTP file transfer states, coded by their ordinal 0 to 3. Get maps an index back to a
 * state and falls back to HTTPFS_NULL when the index is negative or 4 or above.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum HttpTransferState {
	HTTPFS_NULL,
	HTTPFS_QUEUE,
	HTTPFS_TRANSFERING,
	HTTPFS_FINISHED;
	public int value() { 
		return this.ordinal();
     }
	private static HttpTransferState Get(int index) {
		if (index>=HttpTransferState.values().length || index < 0) index=HttpTransferState.HTTPFS_NULL.ordinal();
		return HttpTransferState.values()[index];
     }
}
