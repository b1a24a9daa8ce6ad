/*
 * Empty type passed to queueStatusChanged; it declares no fields itself.
 */
package com.qualerex.cloudroomvideosdk.model;

public class QueueStatus
{
}
