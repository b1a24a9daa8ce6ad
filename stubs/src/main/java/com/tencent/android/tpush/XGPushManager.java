/* Stand-in for Tencent XG push (com.tencent.android.tpush, not served; its push server can't be reached here):
   registers the device for push. The device token is made on this device and kept in its preferences, as the
   token the push service hands out stays the same for an installed app. pushToToken is the push service's side:
   a message sent to a token reaches the app registered with it. */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {
    private static final String PREFS = "tpush.stand-in";
    private static final String KEY_TOKEN = "token";
    /** Error code reported when the access id or key is missing. */
    private static final int ERROR_ACCESS = 10004;
    /** The app registered on this device, null before a registration succeeds. */
    private static Context registered;

    /**
     * Registers with the access id and key set in XGPushConfig and reports on the main thread: onSuccess with the
     * device token (flag 0), or onFail when the id or key is missing.
     */
    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Unlike XG, no network is used here, so onFail comes only for a missing id or key.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (XGPushConfig.accessId <= 0 || TextUtils.isEmpty(XGPushConfig.accessKey)) {
                    if (callback != null) {
                        callback.onFail(null, ERROR_ACCESS, "accessId or accessKey is not set");
                    }
                    return;
                }
                // The XG SDK gets the token from its push server; here it is a random UUID plus
                // the access id in hex, made once and kept in preferences, so it stays until the
                // app's data is cleared.
                String token = deviceToken(appContext);
                registered = appContext;
                if (XGPushConfig.debug) {
                    Log.d("XGPush", "registered, token " + token);
                }
                if (callback != null) {
                    callback.onSuccess(token, 0);
                }
            }
        });
    }

    /**
     * Sends a text message to the device registered with this token: it reaches the app's receiver on the main
     * thread as a PUSH_MESSAGE broadcast. Returns false when no app here is registered with the token.
     */
    public static boolean pushToToken(String token, String title, String content, String customContent) {
        final Context context = registered;
        if (context == null || token == null
                || !token.equals(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, null))) {
            return false;
        }
        final Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(context.getPackageName())
                .putExtra("title", title).putExtra("content", content).putExtra("custom_content", customContent);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
        return true;
    }

    private static String deviceToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(XGPushConfig.accessId);
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
