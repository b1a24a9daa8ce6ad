/*
 * Robolectric tests for the video-witness flow driven from the web page's pbESYS interface.
 * PageScripts shadows WebView and records every script the app evaluates in a static list; pageGot
 * parses that list to find callback replies by function number and field. openPage writes the
 * video service settings into PbGlobalData by reflection, initialises the video SDK with its
 * manager callback, and builds the web-view activity; logout ends the login after every test. The
 * service runs in real time, so runFor advances the main looper by the wall-clock time that has
 * passed, and waitFor gives each step up to 15 s. The tests therefore move in order: login, queue
 * positions, the agent's call, the video page, then hang-up.
 */
package com.galrero.pbmobile.qualerex;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.h5browser.engine.interfaces.sys.SYSInterface;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.qualerex.PbMgrCallback;
import com.galrero.uimanager.data.qualerex.PbQualerexManager;
import com.galrero.uimanager.data.qualerex.PbVideoSDKHelper;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;
import com.qualerex.cloudroomvideosdk.model.SdkInitDat;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video witness: the web page's pbESYS.QualerexLogin in the app's web-view activity logs in
 * to the video service (the videostub stand-in), queues in the branch's queue, the queue position
 * reaches the page's callback, the agent's call opens PbVideoActivity (805010) on its meeting, and
 * hanging up there returns to the page with the call ended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PbVideoWitnessTest.PageScripts.class)
public class PbVideoWitnessTest {

    /** The page's side of the web view: every script the app runs in it (callback('...')). */
    @Implements(WebView.class)
    public static class PageScripts extends ShadowWebView {
        /**
         * Static so the test can read the scripts without holding a shadow instance. openPage and
         * logout clear it, so one test never sees another test's scripts.
         */
        static final List<String> run = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            run.add(script);
            // Calling super keeps ShadowWebView's own record of the evaluated script as well.
            super.evaluateJavascript(script, callback);
        }
    }

    private ActivityController<PbWebViewWithNativeTitleActivity> pageController;
    private PbWebViewWithNativeTitleActivity page;
    private SYSInterface sys;

    @Before
    public void openPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The video settings below are written straight into PbGlobalData's private fields; a
        // renamed field fails here with NoSuchFieldException.
        PbGlobalData.getInstance().setApplicationContext(app);
        // the video service of PbCommConfig.ini's [QualeRex], institution 1000
        setting("jgId", "1000");
        setting("qualeRexServer", "127.0.0.1:2727");
        setting("qualeRexUser", "pbvideo");
        setting("qualeRexPassword", "pbvideo");
        // what PbMobileApplication.onCreate does when the configuration has an OEM id
        SdkInitDat initDat = new SdkInitDat();
        initDat.oemID = "PBVIDEO";
        initDat.sdkDatSavePath = app.getFilesDir().getPath();
        // The SDK and the manager callback are set up before the activity is built, so the page's
        // login finds an initialised SDK and its results go to PbMgrCallback.
        QualerexVideoSDK.getInstance().init(app, initDat);
        QualerexVideoMgr.getInstance().setMgrCallBack(PbMgrCallback.getInstance());
        // Cleared after the SDK set-up and before the page opens, so the list holds only scripts
        // that this test's page received.
        PageScripts.run.clear();

        Intent intent = new Intent(app, PbWebViewWithNativeTitleActivity.class).putExtra("url", "account/video.html");
        pageController = Robolectric.buildActivity(PbWebViewWithNativeTitleActivity.class, intent).setup();
        page = pageController.get();
        sys = (SYSInterface) shadowOf(page.webView).getJavascriptInterface("pbESYS");
    }

    private static void setting(String name, String value) throws Exception {
        Field field = PbGlobalData.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(PbGlobalData.getInstance(), value);
    }

    @After
    public void logout() {
        // Runs even after a failed test, so every test logs in afresh.
        sys.QualerexLogout();
        PageScripts.run.clear();
    }

    private interface Condition {
        boolean met();
    }

    /** Runs the main looper with its clock kept with the real time the stand-in server runs on. */
    private static void runFor(long ms, Condition condition) throws InterruptedException {
        // Each pass sleeps 20 ms and then advances the looper by the real time since the last
        // pass; a pass that took 23 ms idles 23 ms, so posted delays line up with the server's
        // timing. With a null condition it simply runs for ms; with a condition it returns as soon
        // as the condition holds, or throws after ms.
        long last = System.currentTimeMillis();
        long end = last + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(now - last, TimeUnit.MILLISECONDS);
            last = now;
            if (condition != null && condition.met()) {
                return;
            }
        }
        if (condition != null) {
            throw new AssertionError("timed out");
        }
    }

    private static void waitFor(String what, Condition condition) throws InterruptedException {
        try {
            runFor(15000, condition);
        } catch (AssertionError e) {
            // Rethrows with every recorded script, so a timeout shows what the page did get.
            throw new AssertionError("timed out waiting for " + what + "; page got " + PageScripts.run);
        }
    }

    /** The callback('...') the page got with this function number and value, or null. */
    private static JSONObject pageGot(String functionNo, String key, String value) {
        // Iterates over a copy, since scripts can be appended while this loop runs. The first,
        // oldest match is returned.
        for (String script : new ArrayList<>(PageScripts.run)) {
            if (script.startsWith("javascript:callback('")) {
                // Strips the "javascript:callback('" prefix and the closing "')". getAsString
                // compares values as text, so a reply with "position":"3" or a numeric 3 matches
                // "3" alike.
                JSONObject reply = (JSONObject) JSONValue.parse(script.substring("javascript:callback('".length(), script.length() - 2));
                if (reply != null && functionNo.equals(reply.getAsString("functionNO")) && value.equals(reply.getAsString(key))) {
                    return reply;
                }
            }
        }
        return null;
    }

    @Test
    public void queueingCallAndHangup() throws Exception {
        // A return of 0 only means the login was accepted; success arrives later as a 101003 reply
        // with errorCode 0.
        assertEquals(0, sys.QualerexLogin(
                "{\"yyb\":\"0001\",\"phone\":\"13800000000\",\"name\":\"Li\",\"idcard\":\"110101199001011234\"}"));
        waitFor("login success", () -> pageGot("101003", "errorCode", "0") != null);

        // two customers are ahead in branch 0001's queue: the page sees the position fall to first
        waitFor("position 3", () -> pageGot("101004", "position", "3") != null);
        // queID 1 names the queue the position came from.
        assertEquals("1", pageGot("101004", "position", "3").getAsString("queID"));
        waitFor("position 1", () -> pageGot("101004", "position", "1") != null);

        // the agent calls in: the call is accepted and the video page opens on its meeting
        waitFor("video page", () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(PbVideoActivity.class.getName(), started.getComponent().getClassName());
        // The intent must carry the meeting's positive meetID for the video page to enter it.
        assertTrue(started.getIntExtra("meetID", 0) > 0);
        ActivityController<PbVideoActivity> controller = Robolectric.buildActivity(PbVideoActivity.class, started);
        // The web page is paused while the video page is in front and resumed after hang-up, as
        // with a real switch between them.
        pageController.pause();
        final PbVideoActivity video = controller.setup().get();
        final TextView camera = (TextView) video.findViewById(R.id.btn_camera);
        // The camera button's label changes to close_camera only once the meeting is entered and
        // the camera is open, so the label is how the test sees that state.
        waitFor("meeting entered, camera open", () -> camera.getText().toString().equals(video.getString(R.string.close_camera)));
        String me = QualerexVideoMeeting.getInstance().getMyUserID();
        assertEquals(VSTATUS.VOPEN, QualerexVideoMeeting.getInstance().getVideoStatus(me));
        waitFor("call time shown", () -> ((TextView) video.findViewById(R.id.tv_prompt)).getText().toString().contains("agent0001"));

        // the camera button closes the camera
        camera.performClick();
        waitFor("camera closed", () -> camera.getText().toString().equals(video.getString(R.string.open_camera)));

        // hang up: the video page closes and the page hears the call ended
        int before = PageScripts.run.size();
        video.findViewById(R.id.btn_closecamera).performClick();
        assertTrue(video.isFinishing());
        controller.pause().stop().destroy();
        pageController.resume();
        waitFor("call ended on the page", () -> pageGot("101005", "status", "-1") != null);
        assertFalse(PbVideoSDKHelper.getInstance().isInVideoCall());
        assertNull(PbVideoSDKHelper.getInstance().getCallId());
        // queuing ended with the accepted call: no position reached the page after it
        runFor(1500, null);
        for (String script : PageScripts.run.subList(before, PageScripts.run.size())) {
            assertFalse(script, script.contains("\"position\":\""));
        }
    }

    @Test
    public void branchWithoutQueueTellsThePage() throws Exception {
        assertEquals(0, sys.QualerexLogin("{\"yyb\":\"0099\",\"phone\":\"13900000000\"}"));
        waitFor("no queue", () -> pageGot("101004", "errorCode", "-1") != null);
        // With branch 0099 the 101004 reply carries errorCode -1 and an empty queID.
        assertEquals("", pageGot("101004", "errorCode", "-1").getAsString("queID"));
    }

    @Test
    public void stopQueuingStopsThePositionUpdates() throws Exception {
        assertEquals(0, sys.QualerexLogin("{\"yyb\":\"0001\",\"phone\":\"13700000000\"}"));
        waitFor("queued", () -> pageGot("101004", "position", "3") != null);
        sys.QualerexStopQueuing("");
        // 800 ms lets updates already in flight arrive; the next 2.5 s must add no script at all,
        // and no video page may be started.
        runFor(800, null);
        int updates = PageScripts.run.size();
        runFor(2500, null);
        assertEquals(PageScripts.run.subList(updates, PageScripts.run.size()).toString(), updates, PageScripts.run.size());
        assertNull(shadowOf(page).peekNextStartedActivity());
    }

    @Test
    public void wrongServiceAccountIsReportedAndNothingQueues() throws Exception {
        // Runs after openPage, so it overrides the password set there before the login.
        setting("qualeRexPassword", "wrong");

        assertEquals(0, sys.QualerexLogin("{\"yyb\":\"0001\",\"phone\":\"13600000000\"}"));
        waitFor("login error", () -> pageGot("101004", "error", "CRVIDEOSDK_ANCTPSWD_ERR") != null);
        // The failure arrives as a 101004 reply with the error name and errCode 7, and no 101003
        // success ever reaches the page.
        assertEquals("7", pageGot("101004", "error", "CRVIDEOSDK_ANCTPSWD_ERR").getAsString("errCode"));
        assertNull(pageGot("101003", "errorCode", "0"));
    }

    @Test
    public void listenerLeavingOnLoginSparesTheOthers() throws Exception {
        // This listener removes itself while the login message is being handled; the test passes
        // only if the listeners after it still get that message, which shows up as the page's
        // 101003 success.
        PbMgrCallback.getInstance().addCallback(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == PbMgrCallback.MSG_LOGIN_SUCCESS) {
                    PbMgrCallback.getInstance().removeCallback(this);
                }
                return false;
            }
        });
        assertEquals(0, sys.QualerexLogin("{\"yyb\":\"0001\",\"phone\":\"13300000000\"}"));
        waitFor("login success", () -> pageGot("101003", "errorCode", "0") != null);
    }

    @Test
    public void loginWithoutInfoIsRefused() {
        // Empty login info is refused with -1 at once, so no reply is awaited.
        assertEquals(-1, sys.QualerexLogin(""));
    }

    /** The agent's call taken from branch 0001's queue: the video page, opened on its meeting and entered. */
    private ActivityController<PbVideoActivity> enterCall(String phone) throws Exception {
        // Returns with the web page paused and the meeting entered; the caller must call hangUp to
        // end the call and resume the page.
        assertEquals(0, sys.QualerexLogin("{\"yyb\":\"0001\",\"phone\":\"" + phone + "\"}"));
        waitFor("video page", () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent started = shadowOf(page).getNextStartedActivity();
        pageController.pause();
        ActivityController<PbVideoActivity> controller = Robolectric.buildActivity(PbVideoActivity.class, started).setup();
        final PbVideoActivity video = controller.get();
        final TextView camera = (TextView) video.findViewById(R.id.btn_camera);
        waitFor("meeting entered, camera open", () -> camera.getText().toString().equals(video.getString(R.string.close_camera)));
        return controller;
    }

    /** Hangs up on the video page and goes back to the web page. */
    private void hangUp(ActivityController<PbVideoActivity> controller) throws Exception {
        controller.get().findViewById(R.id.btn_closecamera).performClick();
        controller.pause().stop().destroy();
        pageController.resume();
        waitFor("call ended on the page", () -> pageGot("101005", "status", "-1") != null);
    }

    @Test
    public void enteringDialogClosesWhenTheMeetingIsEntered() throws Exception {
        ActivityController<PbVideoActivity> controller = enterCall("13500000000");
        // Once the camera is open, the latest dialog must be the ProgressDialog shown while
        // entering the meeting, and it must close on its own.
        final Dialog entering = ShadowDialog.getLatestDialog();
        assertTrue(entering instanceof ProgressDialog);
        waitFor("entering dialog closed", () -> !entering.isShowing());
        hangUp(controller);
    }

    @Test
    public void videoModeIsChosenAfterThePhoneIsTurned() throws Exception {
        ActivityController<PbVideoActivity> controller = enterCall("13400000000");
        PbVideoActivity video = controller.get();
        Configuration landscape = new Configuration(video.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The test keeps using the same video instance after the change, so the button checked
        // below belongs to the activity that was turned.
        controller.configurationChange(landscape);

        Button mode = (Button) video.findViewById(R.id.btn_videomode);
        assertEquals(video.getString(R.string.mode_fluency), mode.getText().toString());
        mode.performClick();
        // Picking item 1 of the latest alert dialog moves the mode button from mode_fluency to
        // mode_quality.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(video.getString(R.string.mode_quality), mode.getText().toString());
        hangUp(controller);
    }
}
