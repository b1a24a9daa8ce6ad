/*
 * Queue id, position and waiting time; queID 0 means not queuing.
 */
package com.qualerex.cloudroomvideosdk.model;

public class QueuingInfo
{
	public int queID;
	public int position;
	public int queuingTime;
}
