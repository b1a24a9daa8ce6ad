package cn.priderex.authsdk.util;

import android.util.Log;

/**
 * 日志
 */
public class MELog {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
