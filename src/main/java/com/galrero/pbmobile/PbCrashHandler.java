/*
 * Replaces the default uncaught-exception handler once init has run. On a crash it writes a report
 * under LOG_DIR named by the crash time, holding that time, the app version, the fields of Build
 * and the stack traces, shows a toast with the file path from a separate thread, waits four
 * seconds, finishes all activities and ends the process.
 */
package com.galrero.pbmobile;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Calendar;

import org.apache.http.impl.cookie.DateUtils;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误报告.
 *
 */
public class PbCrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String  TAG         = PbCrashHandler.class.toString();
    /**
     * Resolved once when the class loads, from the storage directory PbFileService reports.
     */
    public static final String  LOG_DIR     = PbFileService.getSDCardDirectory() + "/PbMobile/CrashLog/";
    public static final String  FILE_SUFFIX = ".txt";
    public static final String  DATE_FORMAT = "yyyy-MM-dd-HH-mm-ss";
    private static final String VERSION_PREFIX = "Version: ";

    /**
     * Created eagerly, so getInstance returns this instance.
     */
    private static PbCrashHandler instance = new PbCrashHandler();
    private Context context;
    private String deviceInfo       = "";

    private PbCrashHandler() {}

    public static PbCrashHandler getInstance() {
        if (instance == null) {
            instance = new PbCrashHandler();
        }
        return instance;
    }

    /**
     * Only crashes after this call are handled; context serves the toast and the package lookup.
     */
    public void init(Context context) {
        this.context = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 收集错误报告
        handleCrash (ex, thread);
        // 打印出当前调用栈信息
        ex.printStackTrace();
        // 结束活动界面
        PbActivityStack.getInstance().finishAllActivities();
        // Ends the process right after the report, so the crash goes no further than this handler.
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void handleCrash(final Throwable ex, Thread thread) {
        if(ex == null)
            return;

        // 创建目录，并收集到LOG_DIR目录
        PbFileService.makeDir(LOG_DIR);

        Calendar calendar = Calendar.getInstance();
        // The pattern uses dashes only, so the time also serves as the file name, which is that
        // time plus .txt.
        final String time = DateUtils.formatDate(calendar.getTime(), DATE_FORMAT);
        final String fileName = time + FILE_SUFFIX;

        // A Toast needs a Looper on its thread; this thread prepares its own and loops so the
        // toast can show while the crashing thread goes on writing the report.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(context, "Crash log saved to: " + LOG_DIR + fileName, Toast.LENGTH_LONG).show();
                Looper.loop();
            }

        }.start();

        collectDeviceInfo(context);//收集设备信息，包括应用程序版本、系统版本、系统硬件属性等等 
        saveCrashReport(ex, fileName, time);

        try {
            // Holds the crashing thread four seconds after the report is saved, giving the toast
            // time to appear before uncaughtException ends the process.
            Thread.sleep(4000);
        } catch (InterruptedException e) {
            PbLog.e(TAG, "Error :" + "InterruptedException");
        }
    }

    /** 
     * 收集应用程序版本信息和设备信息，保存到deviceInfo，后面一起生成错误报告
     */
    private void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                //版本号
                deviceInfo += VERSION_PREFIX + pi.versionName + "\n";
            }
        } catch (PackageManager.NameNotFoundException e) {
            PbLog.e(TAG, "Error while collect package info " + "NameNotFoundException");
        }

        // 反射机制 
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // get(null) reads static fields; a field whose read throws is logged and skipped.
                deviceInfo += field.getName() + ": " + field.get(null) + "\n";
            } catch (Exception e) {
                PbLog.e(TAG, "Error while collect crash info " + "Exception");
            }
        }
    }

    /** 
     * 保存错误信息到文件 
     */
    private void saveCrashReport(Throwable ex, String fileName, String time) {
        PrintWriter printWriter = null;
        try {
            StringWriter stringWriter = new StringWriter();
            printWriter = new PrintWriter(stringWriter);
            // printStackTrace already writes the Caused by chain; the loop then writes each
            // cause's own trace as well.
            ex.printStackTrace(printWriter);
            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            String result = stringWriter.toString();
                // File layout: the time on the first line, then the device info, then the traces.
                PbFileService.saveDataToFile(new File(LOG_DIR + fileName), time + "\n" + deviceInfo + result);
        } catch (Exception e) {
            PbLog.e(TAG, "an error occured while writing report file..." + "Exception");
        }finally{
            // Closed in finally, also when writing fails.
            PbFileService.close(printWriter);
        }
    }
}
