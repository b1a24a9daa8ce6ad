/*
 * A queue's numeric id and name, as getAllQueueInfo returns them.
 */
package com.qualerex.cloudroomvideosdk.model;

public class QueueInfo
{
	public int queID;
	public String name;
}
