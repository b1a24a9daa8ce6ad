/*
 * Writes a memory snapshot to the log at error level under the tag Memory, with every figure in
 * whole megabytes. It covers the process heap limit, allocated heap and free heap from Runtime,
 * then the device's total and available memory, its low-memory flag and threshold from
 * ActivityManager.
 */
package com.galrero.pbmobile.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbMobileApplication;

public class PbMemoryInfo {
    public static void logMemoryInfo(Context context)
    {
        // 最大分配内存
        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.maxMemory();
        long totalMemory = rt.totalMemory();
        long freeMemory = rt.freeMemory();

        // Integer division truncates: 268435456 bytes prints as 256M, and anything under 1048576
        // bytes prints as 0M.
        PbLog.e("Memory", "maxMemory:" + Long.toString(maxMemory / (1024 * 1024)) + "M");
        PbLog.e("Memory", "totalMemory:" + Long.toString(totalMemory / (1024 * 1024)) + "M" );
        PbLog.e("Memory", "freeMemory:" + Long.toString(freeMemory / (1024 * 1024)) + "M");

        ActivityManager activityManager = (ActivityManager) PbMobileApplication.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills outInfo in place; lowMemory is set when availMem drops below
        // threshold.
        activityManager.getMemoryInfo(outInfo);
        PbLog.e("Memory","系统总内存:" + outInfo.totalMem / (1024 * 1024) + "M");
        PbLog.e("Memory","系统剩余内存:" + ( outInfo.availMem / (1024 * 1024)) + "M");
        PbLog.e("Memory","系统是否处于低内存运行："+ outInfo.lowMemory);
        PbLog.e("Memory","系统剩余内存低于" + outInfo.threshold / (1024 * 1024) + "M时为低内存运行");
    }
}
