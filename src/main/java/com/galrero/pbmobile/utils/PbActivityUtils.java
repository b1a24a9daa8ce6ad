/*
 * Static helpers that ask the ActivityManager whether this app's process, tasks or activities are
 * running or in front. They also build device identifiers and descriptions, size a window from the
 * screen width, and turn FLAG_SECURE on or off to block screenshots and screen recording.
 * isAppInForeground checks process importance on Lollipop and later and falls back to
 * isAppTopActivity on older releases. hasRunningAppActivity uses the private getActivityNames,
 * which reads the activities declared for this package. The secure-flag helpers register listeners
 * so that the flag follows an activity's lifecycle or a fragment's visibility.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;

import java.util.HashSet;
import java.util.List;

public class PbActivityUtils {
    /**
     * The private constructor keeps the class from being created, since every member is static.
     */
    private PbActivityUtils() {
    }

    /**
     * 用于判断app是不是在运行
     */
    public static boolean isAppTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single most recent task is fetched, and get(0) expects the list to hold at
        // least one entry.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;

        String currentPackageName = cn.getPackageName();
        // The result is true only when the top activity's package is the fixed literal
        // "com.zxzq.mhdcx", which is not compared with context.getPackageName().
        if (!TextUtils.isEmpty(currentPackageName)
                && currentPackageName.equals("com.zxzq.mhdcx")) {
            //app在运行
            return true;
        } else
            return false;
    }

    /**
     * 用于所有android系统
     */
    public static boolean isAppInForeground(Context context) {
        // On Lollipop and later a match returns true at once, so this variable only carries the
        // pre-Lollipop result or the default false.
        boolean processImportance = false;
        //Android 5.0以上用以下方法来判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later a null context gives false, while the older branch passes it
            // on to isAppTopActivity.
            if (context != null) {
                ActivityManager am = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
                if (list == null) {
                    return processImportance;
                }

                for (ActivityManager.RunningAppProcessInfo process : list) {
                    // Only the process whose name equals the package name matches, so extra
                    // processes such as "pkg:remote" are skipped.
                    if (process.processName.equals(context.getPackageName())) {
                        Log.d("process_im", " process importance" + process.importance);
                        // Only IMPORTANCE_FOREGROUND counts; a visible or service importance keeps
                        // the scan going and can end in false.
                        if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            return true;
                        }
                    }
                }
            }
        } else {
            processImportance = isAppTopActivity(context);
        }

        return processImportance;
    }

    /**
     * 用于判断进程是不是在运行
     */
    public static boolean isAppProcessRunning(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        // A null process list is treated the same as "not running".
        if (list != null) {// 获取运行的进程，判断应用是否死掉
            String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo process : list) {
                if (process.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 用于判断最上层 Activity 的包名是否为空
     */
    public static boolean isTopActivityPackageEmpty(Activity activity) {
        ActivityManager am = (ActivityManager) activity
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am
                .getRunningTasks(1);
        // With no task the result is false; otherwise it depends only on the top activity's
        // package name of the first task.
        if (runningTaskInfo.size()>0&&"".equals(runningTaskInfo.get(0).topActivity.getPackageName())) {
            return true;
        }
        return false;
    }

    public static String getDeviceId(Context context) {
        String deviceId;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId may give null or an empty string, and either one leads to the fallback
        // below.
        deviceId=tm.getDeviceId();
        // 取不到设备号时，用 ANDROID_ID 拼接 SERIAL
        if (null == deviceId || deviceId.isEmpty()) {
            String m_szAndroidID = Build.SERIAL;
            // The fallback is ANDROID_ID followed by Build.SERIAL when the serial is non-empty,
            // e.g. ANDROID_ID "a1b2" and SERIAL "XYZ" give "a1b2XYZ".
            deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            if (m_szAndroidID != null && !m_szAndroidID.isEmpty()){
                deviceId +=m_szAndroidID;
            }
        }
        // Only a null result is replaced by "pobodefault"; an empty string is returned as it is.
        if (null == deviceId){
            deviceId = "pobodefault";
        }

        return deviceId;
    }

    public static String getDeviceInfo() {
        // Builds one comma-separated "Key: value" line from Build fields; VERSION_CODES.BASE is
        // the constant 1, not the running version.
        String deviceBord = "Product: " + android.os.Build.PRODUCT;
        deviceBord += ", CPU_ABI: " + android.os.Build.CPU_ABI;
        deviceBord += ", TAGS: " + android.os.Build.TAGS;
        deviceBord += ", VERSION_CODES.BASE: "
                + android.os.Build.VERSION_CODES.BASE;
        deviceBord += ", MODEL: " + android.os.Build.MODEL;
        deviceBord += ", SDK: " + android.os.Build.VERSION.SDK;
        deviceBord += ", VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE;
        deviceBord += ", DEVICE: " + android.os.Build.DEVICE;
        deviceBord += ", DISPLAY: " + android.os.Build.DISPLAY;
        deviceBord += ", BRAND: " + android.os.Build.BRAND;
        deviceBord += ", BOARD: " + android.os.Build.BOARD;
        deviceBord += ", FINGERPRINT: " + android.os.Build.FINGERPRINT;
        deviceBord += ", ID: " + android.os.Build.ID;
        deviceBord += ", MANUFACTURER: " + android.os.Build.MANUFACTURER;
        deviceBord += ", USER: " + android.os.Build.USER;
        return deviceBord;
    }

    /**
     * 判断本进程的activity是否有正在运行的
     * 判断逻辑：如果运行中的任务里有以本应用的activity为根的，则认为有正在运行的activity。
     */
    public static boolean hasRunningAppActivity(Context context) {
        HashSet<String> activityNames = getActivityNames(context);
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans up to 1000 tasks and matches on each task's root activity, so a task rooted in
        // another app with one of ours on top does not count.
        List<ActivityManager.RunningTaskInfo> runningTasks = mActivityManager.getRunningTasks(1000);
        for (ActivityManager.RunningTaskInfo runningTask : runningTasks) {
            if (activityNames.contains(runningTask.baseActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the fully qualified class names of this package's declared activities; a failed
     * lookup or no activities gives an empty set, which makes hasRunningAppActivity return false.
     */
    private static HashSet<String> getActivityNames(Context context) {
        HashSet<String> activityNames = new HashSet<>();
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return activityNames;
        }
        if (packageInfo.activities != null) {
            for (ActivityInfo activityInfo : packageInfo.activities) {
                activityNames.add(activityInfo.name);
            }
        }
        return activityNames;
    }

    /**
     * 按屏幕宽度的比例来设定窗口的宽度与高度，比例为负时保持原值
     */
    public static void setWindowSizeRatio(Context context, Window window, float widthRatio,
                                          float heightRatio) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // A null window leaves everything unchanged.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            Point size = new Point();
            display.getSize(size);
            // A negative ratio keeps the current value, and both sizes scale from the screen
            // width: on a 1080-wide screen, ratios 0.8 and 0.5 give 864 and 540.
            params.width = widthRatio < 0 ? params.width : (int) (size.x * widthRatio);
            params.height = heightRatio < 0 ? params.height : (int) (size.x * heightRatio);
            window.setAttributes(params);
        }
    }

    public static void setSecureFlag(@NonNull final PbBaseActivity activity, boolean hideDetail) {
        // Passing false clears the flag at once but does not remove any fragment added by an
        // earlier call.
        if (!hideDetail) {// 清除防录屏flag
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {// 添加防录屏flag
            // Adds a fragment with no UI, tagged "empty", whose listener sets FLAG_SECURE when the
            // activity comes to the foreground and clears it when the activity goes to the
            // background; each call with true adds one more such fragment.
            PbLifecycleFragment secureFragment = new PbLifecycleFragment();
            activity.getFragmentManager().beginTransaction().add(secureFragment, "empty").commit();
            secureFragment.setLifeChangedListener(new PbInterfaceActivityLifeChanged() {
                @Override
                public void onActivityForeground(Activity act) {
                    act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }

                @Override
                public void onActivityBackground(Activity act) {
                    act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            });
        }
    }

    public static void setSecureFlagForFragment(@NonNull final PbBaseFragment fragment) {
        // Replaces the fragment's listener so the flag is set while the fragment is visible and
        // cleared when it is hidden; getActivity() must be non-null whenever this fires.
        fragment.setLifeChangedListener(new PbInterfaceFragmentLifeChanged() {
            @Override
            public void onFragmentVisibleChanged(boolean visible) {
                if (visible) {
                    fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    fragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        });
    }
}
