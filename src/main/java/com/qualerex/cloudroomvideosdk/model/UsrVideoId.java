/*
 * Identifies one video stream by a user id plus a short video id. Equality and hashing both use
 * these two fields, so instances work as hash keys.
 */
package com.qualerex.cloudroomvideosdk.model;

public class UsrVideoId
{
	public short videoID;

	@Override
	public String toString()
	{
		// Formats the id as the user id, a space, then the video id, for example "u1 2".
		return new StringBuilder().append(userId).append(" ").append(videoID).toString();
	}

	public String userId;

	private void UsrVideoId_setUserId(String id)
	{
		userId = id;
	}

	private String UsrVideoId_getUserId()
	{
		return userId;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null || !(o instanceof UsrVideoId))
			return false;
		else
		{
			UsrVideoId id = (UsrVideoId) o;
			return (this.videoID == id.videoID && this.userId.equals(id.userId)) ? true : false;
		}
	}

	@Override
	public int hashCode()
	{
		// Treats a null userId as 0, multiplies by 31, then adds videoID. For example, a userId
		// hash of 1 and videoID 2 give 33.
		return (userId == null ? 0 : userId.hashCode()) * 31 + videoID;
	}
}
