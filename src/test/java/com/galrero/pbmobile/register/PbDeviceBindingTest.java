/*
 * Robolectric tests that drive the sign-in and user-centre H5 activities by calling their pbESYS
 * JavaScript interface directly and reading the script the app evaluates back into the shadow
 * WebView. The first test hands a login to the sign-in activity, then parses the callback to check
 * the stored token and the bound flag. After that it sends a restart message from the user centre
 * and checks that the token is gone. The second test runs the WebView file chooser through to the
 * activity result. The singletons are process-wide, so each test depends on the @Before setup and
 * on the token it clears first.
 */
package com.galrero.pbmobile.register;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.h5browser.engine.interfaces.sys.SYSInterface;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;
import com.galrero.pbmobile.settings.PbUserCenterActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbMsgController;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device binding: the app-user sign-in page hands its login to the app, which keeps the
 * token and binds this device at the cloud-notice module; signing out in the user centre unbinds it.
 */
@RunWith(RobolectricTestRunner.class)
public class PbDeviceBindingTest {

    @Before
    public void modulesStarted() {
        // the singletons PbMobileApplication set up for the process, pointed at this test's application
        Application app = RuntimeEnvironment.getApplication();
        // Runs before every test, so the shared singletons are bound to this test's fresh
        // Robolectric application and not to one left over from an earlier test.
        PbPreferenceEngine.getInstance().init(app);
        PbGlobalData.getInstance().setApplicationContext(app);
        PbGlobalData.getInstance().initAppPrivate(app);
        PbPlatMainController.getInstance().initialize(app);
        // Registered after initialize, so the platform controller's data replies reach the UI side
        // through a PbMsgController over the PbUIManager singleton.
        PbPlatMainController.getInstance().registerDataCallBack(new PbMsgController(PbUIManager.getInstance()));
    }

    /**
     * Advances both clocks together: each step runs main-looper tasks due within 20 ms of
     * simulated time, then sleeps 20 ms of wall time so background threads can finish and post.
     * For example, idle(200) takes about ten steps.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The JSON the page's callback got last, once it holds the text (at most 5 s). */
    private static JSONObject callback(ShadowWebView web, String part) throws InterruptedException {
        // 250 tries of about 20 ms each give the 5 s limit.
        for (int i = 0; i < 250; i++) {
            String js = web.getLastEvaluatedJavascript();
            // Script that does not hold the expected text (an earlier or unrelated callback) is
            // skipped, and polling goes on.
            if (js != null && js.contains(part)) {
                // The text from the first '{' to the last '}' strips the surrounding call, so a
                // reply like f({...}) parses as one JSON object.
                return (JSONObject) JSONValue.parse(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
            }
            idle(20);
        }
        // Includes the last script seen so a timeout shows what came back instead.
        throw new AssertionError("no callback with " + part + ", last: " + web.getLastEvaluatedJavascript());
    }

    @Test
    public void signInBindsTheDeviceAndSignOutUnbindsIt() throws Exception {
        // The token singleton outlives earlier tests, so it is cleared to start signed out.
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbWebViewWithNativeTitleActivity.class)
                .putExtra("url", "reg/index.html").putExtra("title", "登录");
        PbWebViewWithNativeTitleActivity signIn = Robolectric.buildActivity(PbWebViewWithNativeTitleActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(signIn.webView);
        // Gives the page's load and interface registration time to settle before the interface is
        // used.
        idle(200);

        // the page has signed the user in at the certify server and hands the login over
        SYSInterface sys = (SYSInterface) web.getJavascriptInterface("pbESYS");
        sys.sendMessageToNative("PbKey_H5_Home_Auth_Data", "{\"loginName\":\"13800000000\",\"pwd\":\"good\",\"loginType\":\"0\","
                + "\"userId\":77,\"token\":\"T-9\",\"tokenBeginTime\":20261214090000000,\"tokenActiveTime\":3600}");
        // Only the callback with functionNO 2 answers the auth message; earlier evaluated script
        // is ignored.
        JSONObject reply = callback(web, "\"functionNO\":2");

        assertTrue(signIn.isFinishing());
        assertEquals("T-9", PbGlobalData.getInstance().getCloudCertifyToken());
        assertEquals(77, PbGlobalData.getInstance().getCloudCertifyUserId());
        // The reply nests the outcome under jData, with Success and Data.Bound as string flags.
        JSONObject jData = (JSONObject) reply.get("jData");
        assertEquals("1", jData.getAsString("Success"));
        assertEquals("1", ((JSONObject) jData.get("Data")).getAsString("Bound"));

        // signing out in the user centre forgets the token and unbinds the device
        Intent centreIntent = new Intent(RuntimeEnvironment.getApplication(), PbUserCenterActivity.class)
                .putExtra("url", "user/index.html");
        PbUserCenterActivity centre = Robolectric.buildActivity(PbUserCenterActivity.class, centreIntent).setup().get();
        // Lets the user-centre page load before its interface is looked up.
        idle(200);
        SYSInterface centreSys = (SYSInterface) shadowOf((android.webkit.WebView) centre.findViewById(R.id.pbwv))
                .getJavascriptInterface("pbESYS");
        centreSys.sendMessageToNative("PbKey_H5_APP_RESTART", "restart_app");
        // The longer wait covers the sign-out and unbind work before the checks.
        idle(300);

        assertTrue(centre.isFinishing());
        assertEquals(centre.getString(R.string.PB_EXIT_LOGIN), ShadowToast.getTextOfLatestToast());
        assertTrue(PbRegisterManager.getInstance().isCloudTokenMissing());
    }

    @Test
    public void userCentrePageGetsThePictureChosenForItsUpload() throws Exception {
        Intent centreIntent = new Intent(RuntimeEnvironment.getApplication(), PbUserCenterActivity.class)
                .putExtra("url", "user/index.html");
        PbUserCenterActivity centre = Robolectric.buildActivity(PbUserCenterActivity.class, centreIntent).setup().get();
        idle(200);
        WebView web = (WebView) centre.findViewById(R.id.pbwv);

        // the page's file input: the browser asks the app for a file and waits for it
        final Uri[][] chosen = new Uri[1][];
        // Returning true tells the WebView that the app took the request and will call the
        // callback itself, with a result or without one.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, null));
        // The activity is expected to have started a system chooser for a result.
        ShadowActivity.IntentForResult chooser = shadowOf(centre).getNextStartedActivityForResult();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        Uri picture = Uri.parse("content://media/external/images/media/7");
        // Delivers RESULT_OK with the picture as the result's data; the activity must forward it
        // to the page's callback.
        shadowOf(centre).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertNotNull(chosen[0]);
        // Exactly one Uri is handed over, the one picked.
        assertEquals(1, chosen[0].length);
        assertEquals(picture, chosen[0][0]);
    }
}
