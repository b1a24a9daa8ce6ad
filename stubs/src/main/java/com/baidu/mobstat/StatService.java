/* Stand-in for Baidu mobile statistics (com.baidu.mobstat; its collecting server can't be reached here): the calls
   that set it up and report sessions and pages are accepted; nothing is sent. */
package com.baidu.mobstat;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class StatService {
    public static void setDebugOn(boolean debugOn) {
    }

    public static void setAppKey(String appKey) {
    }

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
    }

    public static void setSessionTimeOut(int seconds) {
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int intervalHours,
                                          boolean onlyWifi) {
    }

    /**
     * Statistics of the pages shown in webView; the page's own client keeps working.
     */
    public static void bindJSInterface(Context context, WebView webView, WebViewClient client) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
