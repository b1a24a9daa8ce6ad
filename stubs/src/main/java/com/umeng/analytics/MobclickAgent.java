/* Stand-in for Umeng statistics (com.umeng.analytics, not served; its server can't be reached here): session
   reports are accepted; nothing is sent. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void setScenarioType(Context context, EScenarioType type) {
    }

    /**
     * Empty: Umeng records sessions and uploads them.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public enum EScenarioType {
        E_DUM_NORMAL
    }
}
