/* Stand-in for Tencent XG push (com.tencent.android.tpush, not served): the app's push credentials and debug flag. */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static long accessId;
    static String accessKey;
    static boolean debug;

    public static void setAccessId(Context context, long id) {
        accessId = id;
    }

    public static void setAccessKey(Context context, String key) {
        accessKey = key;
    }

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }
}
