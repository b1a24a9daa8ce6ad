/*
 * Stateless static helpers over Android system services. They launch another app by package, read
 * the screen density, run a shell command through su, and test whether a process is in the
 * foreground. None of them throws to the caller for the cases handled: a missing launcher, a
 * failed su or a null process list end in a log line or false.
 */
package com.qualerex.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.DataOutputStream;
import java.util.List;

/**
 * Android系统相关的静态工具
 */
public class AndroidTool
{
	private final static String TAG = "AndroidTool";

	/**
	 * 按包名启动应用
	 * @param context Context对象
	 * @param packageName 应用包名
	 */
	public static void StartApplicationWithPackageName(Context context, String packageName)
	{
		// Null when the package is not installed or has no launcher activity; that case is logged
		// and skipped.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if(intent == null)
		{
			Log.w(TAG, "StartApplication no launcher for " + packageName);
			return;
		}
		// NEW_TASK is needed when context is not an Activity, such as the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 屏幕的缩放系数
	 */
	public static float screenScale(Context context)
	{
		// density is the dp-to-px factor. For example, it is 2.0 on a 320 dpi screen, so 10 dp is
		// 20 px.
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 以root身份执行命令
	 * @return 命令执行成功为true
	 */
	public static boolean suCommand(String cmd)
	{
		try
		{
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			// The command, then exit, is written to the su shell's stdin. Without exit the shell
			// would keep reading and waitFor would not return.
			os.writeBytes(cmd + "\nexit\n");
			os.flush();
			// True only when su exits with status 0, which after exit is the status of the last
			// command.
			return process.waitFor() == 0;
		}
		catch (Exception e)
		{
			// Any exception, including su not being present, gives false.
			Log.w(TAG, "suCommand fail: " + cmd);
			return false;
		}
	}

	/**
	 * 应用是否在前台
	 * @param packageName 应用的进程名(包名)
	 */
	public static boolean isAppForground(Context context, String packageName)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// The system may return null here; that is treated as not in the foreground.
		if(processes == null)
		{
			return false;
		}
		for(ActivityManager.RunningAppProcessInfo info : processes)
		{
			// Matches by process name, so an app whose process is named differently from
			// packageName is reported as not in the foreground.
			if(info.processName.equals(packageName))
			{
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
}
