/*
 * SDK start-up data: OEM id, save path and a log-console switch.
 */
package com.qualerex.cloudroomvideosdk.model;

public class SdkInitDat
{
	public String oemID;
	public String sdkDatSavePath;
	public boolean showSDKLogConsole;
}
