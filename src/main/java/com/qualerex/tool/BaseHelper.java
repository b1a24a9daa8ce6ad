/*
 * Holds the application context, the OEM key and a single MeetingTool, all set on the first
 * successful init. Later init calls keep those first values.
 */
package com.qualerex.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

@SuppressLint("HandlerLeak")
class BaseHelper
{
	private final static String TAG = "BaseHelper";

	/**
	 * MeetingTool
	 */
	private MeetingTool mMeetingTool = null;
	
	/**
	 * 上下文
	 */
	private Context mContext = null;
	private String mOemKey = null;
	/**
	 * Never set here; a subclass sets it once its own init finishes.
	 */
	boolean mBInit = false;

	
	/**
	 * 初始化
	 * 
	 * @param context   			Context对象
	 * @param oemKey	  			OEM号
	 * @return 
	 */
	protected boolean init(Context context,String oemKey)
	{
		if(context == null)
		{
			Log.e(TAG,"init fail(context is null)");
			return false;
		}
		
		//记录启动参数
		Log.d(TAG, "init oemKey:" + oemKey);
				
		//避免重复调用init
		if(mContext != null)
		{
			Log.d(TAG,"initSdk has init!");
		}
		else
		{
			// Keeps the application context rather than the caller's context, so a passed Activity
			// is not retained.
			mContext = context.getApplicationContext();
			mOemKey = oemKey;
			
			//创建MeetingTool实例
			mMeetingTool = new MeetingTool(this);
		}
		
		// Also returns true when already initialised, even though the new oemKey was ignored.
		return true;
	}
	
	
	
	/**
	 * 获取MeetingTool对象
	 * 
	 * @return 
	 */
	public MeetingTool GetMeetingTool()
	{
		return mMeetingTool;
	}

	
	/**
	 * 获取应用的context
	 * 
	 * @return Context
	 */
	public Context GetAppContext()
	{
		return mContext;
	}

	public String GetOemKey() {
		return mOemKey;
	}

}
