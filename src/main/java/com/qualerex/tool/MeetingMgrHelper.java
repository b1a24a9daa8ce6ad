/*
 * Singleton over BaseHelper whose init succeeds at most once. After the first successful
 * BaseHelper init, mBInit makes every later call return true at once. A failed init leaves mBInit
 * unset, so the next call tries again.
 */
package com.qualerex.tool;

import android.content.Context;
import android.util.Log;

public class MeetingMgrHelper extends BaseHelper
{
	private final static String TAG = "MeetingMgrHelper";

	private static MeetingMgrHelper mInstance = null;

	/**
	 * 单实例方式，获取MeetingMgrHelper实例
	 * @return MeetingMgrHelper
	 */
	public static MeetingMgrHelper getInstance()
	{
		// Locking on TAG serialises first creation, so concurrent first calls build only one
		// instance.
		synchronized(TAG)
		{
			if(mInstance == null)
			{
				mInstance = new MeetingMgrHelper();
			}
		}
		return mInstance;
	}

	private MeetingMgrHelper()
	{
	}

	/**
	 * 初始化
	 * @param context Context 上下文
	 * @param oemKey 	OEM标识
	 * @param mgrPackageName MeetingMgr的包名
	 * @return 成功为true
	 */
	public boolean init(Context context, String oemKey, String mgrPackageName)
	{
		Log.d(TAG, "init");
		// Already initialised: later calls return true without touching context or keys.
		if(mBInit)
		{
			return true;
		}
		if(!super.init(context, oemKey))
		{
			return false;
		}
		// Set only after BaseHelper's init succeeded.
		mBInit = true;
		return true;
	}
}
