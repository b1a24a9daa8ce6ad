/*
 * Feeds push broadcasts and JavaScript-bridge calls into the app and checks what comes out. push()
 * sends a broadcast with the push action, restricted to the app's own package, then idles the main
 * looper so the receiver has run before the assertions. The background test reports the app's only
 * process as IMPORTANCE_CACHED and expects exactly one notification carrying the push title. The
 * broken-push test expects neither an activity start nor a notification. The binding test calls
 * the pbEMSG bridge object directly and reads each answer with reply(), which polls the WebView's
 * last evaluated JavaScript.
 */
package com.galrero.pbmobile.ytz;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galrero.h5browser.engine.interfaces.ytz.YTZInterface;
import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;
import com.galrero.pbmobile.settings.PbSystemSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Cloud notices: an XG push text message in the background, a broken one, and the cloud account binding. */
@RunWith(RobolectricTestRunner.class)
public class PbCloudNoticeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void push(String title, String content, String custom) {
        // setPackage keeps the broadcast within this app, so only its own registered receiver can
        // get it.
        Intent intent = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName());
        intent.putExtra("title", title).putExtra("content", content).putExtra("custom_content", custom);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noticeInTheBackgroundIsPostedAsANotification() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The shadow ActivityManager now lists only this process, with cached importance, so any
        // process-state query the app makes sees it in that state.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        push("条件单", "条件单已触发", "{\"k\":\"9002,4\",\"p\":\"1000,600000,,,20\",\"l\":\"1\"}");

        // Exactly one notification: a duplicate post would fail here as surely as a missing one.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("条件单", shadowOf(notification).getContentTitle().toString());
    }

    @Test
    public void brokenPushIsDroppedWithoutNotice() {
        // An activity is set up first and the started-activity queue is cleared, so the null check
        // below only concerns anything the two pushes start.
        Robolectric.buildActivity(PbSystemSettingActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        // The first custom_content is not JSON at all. The second parses but has only k, so both
        // are expected to be dropped.
        push("价格预警", "x", "not json");
        push("价格预警", "x", "{\"k\":\"9003\"}"); // a key without its type
        assertNull(shadowOf(app).getNextStartedActivity());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    /** The jData of the next page callback holding the function's reply (at most 5 s). */
    private static JSONObject reply(ShadowWebView web, int function) throws InterruptedException {
        // The trailing comma anchors the number, so for function 5 the pattern "functionNO":5,
        // does not match "functionNO":56.
        String part = "\"functionNO\":" + function + ",";
        // The reply must differ from the script evaluated before the call. Because of this, the
        // second function-6 query cannot return the first query's answer.
        String before = web.getLastEvaluatedJavascript();
        // 250 rounds of 20 ms, about 5 s, before failing.
        for (int i = 0; i < 250; i++) {
            String js = web.getLastEvaluatedJavascript();
            if (js != null && !js.equals(before) && js.contains(part)) {
                // The text between the first '{' and the last '}' is taken as the callback's JSON
                // argument, and its jData part is returned.
                JSONObject call = (JSONObject) JSONValue.parse(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
                return (JSONObject) call.get("jData");
            }
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        throw new AssertionError("no reply " + function + ", last: " + web.getLastEvaluatedJavascript());
    }

    @Test
    public void tradeAccountBoundToTheCloudUserGetsItsNotices() throws Exception {
        Intent intent = new Intent(app, PbWebViewWithNativeTitleActivity.class)
                .putExtra("url", "condition/index.html").putExtra("title", "条件单");
        PbWebViewWithNativeTitleActivity page = Robolectric.buildActivity(PbWebViewWithNativeTitleActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(page.webView);
        YTZInterface cloud = (YTZInterface) web.getJavascriptInterface("pbEMSG");

        // Binds account 100001 with its password. The reply to function 5 reports Success "1" and
        // echoes the UserID.
        cloud.ytzCloudRequestBindOtherAccount("100001", 0, "111111", 0, "ANDROID");
        JSONObject bound = reply(web, 5);
        assertEquals("1", bound.getAsString("Success"));
        assertEquals("100001", ((JSONObject) bound.get("Data")).getAsString("UserID"));

        cloud.ytzCloudRequestOtherAccountBindRelateQuery("100001", "111111");
        assertEquals("1", ((JSONObject) reply(web, 6).get("Data")).getAsString("Bound"));
        // The same account queried with a different password reports Bound "0", so the query
        // checks the password as well as the account.
        cloud.ytzCloudRequestOtherAccountBindRelateQuery("100001", "000000");
        assertEquals("0", ((JSONObject) reply(web, 6).get("Data")).getAsString("Bound"));

        // an account without its password is refused
        cloud.ytzCloudRequestBindOtherAccount("100002", 0, "", 0, "ANDROID");
        JSONObject refused = reply(web, 5);
        assertEquals("0", refused.getAsString("Success"));
        assertEquals("账号或密码为空", refused.getAsString("Message"));
    }
}
