/*
 * A process-wide singleton built on BaseHelper. On its first init it records the package name of a
 * manager app, resets MeetingTool's audio output, and registers a receiver for restart broadcasts.
 * When a restart broadcast names that package, the handler relaunches the app 500 ms later. The
 * constructor loads a native C++ runtime library. The Handler binds to the Looper of the thread
 * that first calls getInstance, so that thread must have one.
 */
package com.qualerex.tool;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

@SuppressLint("HandlerLeak")
public class MeetingHelper extends BaseHelper
{
	private final static String TAG = "MeetingHelper";
	
	/**
	 * handler定义
	 */	
	private static final int MSG_RESTARTMEETINGMGRAPP = 3;
	
	/**
	 * Created lazily inside getInstance.
	 */
	private static MeetingHelper mInstance = null;

	/**
	 * MeetingMgr内部广播的监听器
	 */
	private BroadcastReceiver mMeetingMgrReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				String action = intent.getAction();				
				Log.d(TAG, "MeetingMgrReceiver " + " action:" + action);

				// This action string must match the one added to the filter in init.
				if("MeetingMgrHelper.ACTION_RESTART_MEETINGMGR".equals(action))
				{
					// The data URI has the form package:name, and its scheme-specific part is the
					// package name; a missing URI throws, and the catch below swallows the error.
					String packageName = intent.getData().getSchemeSpecificPart();
					Log.d(TAG, "MeetingMgrReceiver " + " packageName:" + packageName + "  MgrPackageName:" + mMgrPackageName);
					
					// Relaunch happens only for the package recorded in init; while
					// mMgrPackageName is null, nothing matches.
					if(packageName != null && packageName.equals(mMgrPackageName))
					{    						
						// 延迟500ms
						mHandler.sendEmptyMessageDelayed(MSG_RESTARTMEETINGMGRAPP, 500);
					}					
				}
			}
			catch (Exception e)
			{
            	//空处理
			}
		}
	};
	
	
	
	/**
	 * logic处理回调
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_RESTARTMEETINGMGRAPP:
					//重启应用
					AndroidTool.StartApplicationWithPackageName(GetAppContext(), mMgrPackageName);
					break;


				default:
					break;
			}

			super.handleMessage(msg);
		}
	};

	private String mMgrPackageName = null;

	/**
	 * 单实例方式，获取MeetingHelper实例
	 * @return MeetingHelper
	 */
	public static MeetingHelper getInstance()
	{
		// Locks on the interned TAG literal so that only one instance is created across threads.
		synchronized(TAG)
		{		
			if(mInstance == null)
			{
				mInstance = new MeetingHelper();
			}
		}
		
		return mInstance;
	}
	/**
	 * 构造
	 */
	private MeetingHelper()
	{
		//加载动态库
		try
		{
			// Loads the shared C++ runtime; a missing library raises an Error, which this catch
			// names alongside Exception.
			System.loadLibrary("gnustl_shared");
		}
		catch(Exception | UnsatisfiedLinkError ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * 初始化
	 * @param context Context 上下文
	 * @param oemKey 	OEM标识
	 * @param mgrPackageName MeetingMgr的包名
	 * @return true
	 */
	public  boolean init(Context context,String oemKey,String mgrPackageName)
	{
		Log.d(TAG, "init");
		
		// A repeated init returns at once, and its new context, key and package name are ignored.
		if(mBInit)
		{
			return true;
		}

		// Set before the receiver is registered so that incoming broadcasts compare against it.
		mMgrPackageName=mgrPackageName;
		
		//初始化通用模块
		super.init(context,oemKey);
		
		//清理缓存中的音频路由信息
		GetMeetingTool().resetAudioOutput();

		//注册MeetingMgr内部广播的监听器
		IntentFilter filter = new IntentFilter();
		filter.addAction("MeetingMgrHelper.ACTION_RESTART_MEETINGMGR");
		// Because the filter has a data scheme, only intents that carry a package: URI are
		// delivered.
		filter.addDataScheme("package");
		GetAppContext().registerReceiver(mMeetingMgrReceiver, filter);	
		
		// Set only after registration, so an exception earlier leaves the helper uninitialised.
		mBInit = true;
		
		return true;
	}

	/**
	 * 重启会议
	 */
	private void restartMeeting()
	{
		Log.d(TAG, "restartMeeting");
		Intent intent = new Intent(MeetingHelper.getInstance().GetMeetingTool().ACTION_RESTART_MEETING);
		// Tags the broadcast with this app's own package, in the same package: form that the
		// receiver parses.
		intent.setData(Uri.parse("package:" + GetAppContext().getPackageName()));
		GetAppContext().sendBroadcast(intent);			
	}

	/**
	 * 获取当前屏幕的缩放系数
	 */
	private float screenScale() {
		// Only logs here; it still calls screenScale with the null context.
		if (GetAppContext() == null) {
			Log.w(TAG, "screenScale context is null");
		}
		return AndroidTool.screenScale(GetAppContext());
	}

}
