package com.qualerex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.qualerex.PbMgrCallback;
import com.galrero.uimanager.data.qualerex.PbQualerexManager;
import com.galrero.uimanager.data.qualerex.PbVideoCallback;
import com.galrero.uimanager.data.qualerex.PbVideoSDKHelper;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.SdkInitDat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 24, video witness, from the data layer (the H5 bridge and the video page are not in the
 * build yet): the bridge's QualerexLogin (PbQualerexManager.login2) with the user's branch logs in
 * to the video service, queues in the branch's queue, the queue position reaches the page, the
 * agent's call opens the video page (805010), and hanging up leaves the page's state as the video
 * page's onDestroy has it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the data layer runs without the app's UI
public class QualerexVideoWitnessTest {

    private static final int VIDEO_PAGE = 805010;

    /** Stands in for PbVideoActivity, which PbGlobal registers for 805010 with the UI. */
    public static class VideoPage extends Activity {
    }

    private final List<Bundle> page = new ArrayList<Bundle>();
    private final List<Integer> mgrMessages = new ArrayList<Integer>();
    private final Handler.Callback mgrListener = msg -> {
        mgrMessages.add(msg.what);
        return false;
    };
    private Activity pageActivity;

    @Before
    public void startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        configure("oemid=PBTEST\r\nserver=127.0.0.1:2727\r\nauthAcnt=pbvideo\r\nauthPswd=pbvideo\r\n");

        // what PbMobileApplication.onCreate does with an OEM id, and PbGlobal's page registration
        PbVideoSDKHelper.getInstance();
        SdkInitDat initDat = new SdkInitDat();
        initDat.oemID = PbGlobalData.getInstance().getQualeRexOEMID();
        initDat.sdkDatSavePath = app.getFilesDir().getPath();
        assertEquals(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR, QualerexVideoSDK.getInstance().init(app, initDat));
        QualerexVideoSDK.getInstance().setLogOpen(true);
        QualerexVideoMgr.getInstance().setMgrCallBack(PbMgrCallback.getInstance());
        boolean loopRunning = false;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            loopRunning |= thread.isAlive() && "PbUILoopThread".equals(thread.getName());
        }
        if (!loopRunning) {
            PbUIManager.getInstance().startLoop();
        }
        PbUIManager.getInstance().regUIListener(VIDEO_PAGE, VideoPage.class, new PbUIListener() {
        });

        // the H5 page's host binds its handler, which hands what=1000 bundles to the page
        pageActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Handler pageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1000) {
                    page.add(new Bundle(msg.getData()));
                }
            }
        };
        PbQualerexManager.getInstance().bind(pageHandler, pageActivity);
        PbMgrCallback.getInstance().addCallback(mgrListener);
    }

    /** The configuration the start unpacks: institution 1000, the video service in PbCommConfig.ini. */
    private static void configure(String qualeRex) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field global = PbGlobalData.class.getDeclaredField("sInstance");
        global.setAccessible(true);
        global.set(null, null);
        PbGlobalData.getInstance().setApplicationContext(app);
        Field jgId = PbGlobalData.class.getDeclaredField("jgId");
        jgId.setAccessible(true);
        jgId.set(PbGlobalData.getInstance(), "1000");
        File ini = new File(app.getFilesDir(), PbGlobalData.getInstance().getPbresConfPathWithFileName("PbCommConfig.ini"));
        ini.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(ini);
        out.write(("[QualeRex]\r\n" + qualeRex).getBytes("UTF-8"));
        out.close();
    }

    @After
    public void logout() {
        PbMgrCallback.getInstance().removeCallback(mgrListener);
        PbQualerexManager.getInstance().logout2();
    }

    private interface Condition {
        boolean met();
    }

    /** Runs the main looper, its clock kept with the real time the stand-in server runs on. */
    private static void runFor(long ms, Condition condition) throws InterruptedException {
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
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    private Bundle pageGot(String functionNo, String key, String value) {
        for (Bundle bundle : page) {
            if (functionNo.equals(bundle.getString("functionNO")) && value.equals(bundle.getString(key))) {
                return bundle;
            }
        }
        return null;
    }

    @Test
    public void queueingCallAndHangup() throws Exception {
        assertEquals(0, PbQualerexManager.getInstance().login2(
                "{\"yyb\":\"0001\",\"phone\":\"13800000000\",\"name\":\"Li\",\"idcard\":\"110101199001011234\"}"));
        waitFor("login success", () -> pageGot("101003", "errorCode", "0") != null);

        // two customers are ahead in branch 0001's queue: the page sees the position fall to first
        waitFor("position 3", () -> pageGot("101004", "position", "3") != null);
        Bundle queued = pageGot("101004", "position", "3");
        assertEquals("0", queued.getString("errorCode"));
        assertEquals("1", queued.getString("queID"));
        waitFor("position 1", () -> pageGot("101004", "position", "1") != null);

        // the agent calls in: the call is accepted and the video page opens on its meeting
        ShadowActivity host = shadowOf(pageActivity);
        waitFor("video page", () -> host.peekNextStartedActivity() != null);
        Intent video = host.getNextStartedActivity();
        assertEquals(VideoPage.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getIntExtra("meetID", 0) > 0);
        assertNotNull(video.getStringExtra("password"));
        assertEquals("agent0001", PbVideoSDKHelper.getInstance().getPeerUserId());
        assertTrue(PbVideoSDKHelper.getInstance().isInVideoCall());
        waitFor("call accepted", () -> mgrMessages.contains(PbMgrCallback.MSG_ACCEPT_CALL_SUCCESS));

        // the video page enters the meeting (initState) ...
        final List<Object> entered = new ArrayList<Object>();
        Handler.Callback meeting = msg -> {
            if (msg.what == PbVideoCallback.MSG_ENTER_MEETING) {
                entered.add(msg.obj);
            }
            return false;
        };
        PbVideoCallback.getInstance().addCallback(meeting);
        PbVideoSDKHelper.getInstance().setMeeting(video.getIntExtra("meetID", 0), video.getStringExtra("password"));
        waitFor("meeting entered", () -> !entered.isEmpty());
        PbVideoCallback.getInstance().removeCallback(meeting);
        assertEquals(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR, entered.get(0));
        assertTrue(PbVideoSDKHelper.getInstance().getCallStartTime() > 0);

        // ... hangs up (btn_closecamera), and on destroy resets the manager and tells the page
        int ticks = page.size();
        QualerexVideoMgr.getInstance().hangupCall(PbVideoSDKHelper.getInstance().getCallId(), "VideoActivity");
        waitFor("hung up", () -> mgrMessages.contains(PbMgrCallback.MSG_HANGUP_CALL_SUCCESS));
        Message ended = new Message();
        ended.what = 1000;
        Bundle bundle = new Bundle();
        bundle.putString("functionNO", "101005");
        bundle.putString("errorCode", "0");
        bundle.putString("status", "-1");
        ended.setData(bundle);
        PbQualerexManager.getInstance().resetState();
        PbQualerexManager.getInstance().forwardMessage(ended);
        waitFor("call ended on the page", () -> pageGot("101005", "status", "-1") != null);
        assertFalse(PbVideoSDKHelper.getInstance().isInVideoCall());
        // queuing ended with the accepted call: no position reached the page after it
        for (Bundle after : page.subList(ticks, page.size())) {
            assertFalse(after.containsKey("position"));
        }
    }

    @Test
    public void branchWithoutQueueTellsThePage() throws Exception {
        assertEquals(0, PbQualerexManager.getInstance().login2("{\"yyb\":\"0099\",\"phone\":\"13900000000\"}"));
        waitFor("no queue", () -> pageGot("101004", "errorCode", "-1") != null);
        assertEquals("", pageGot("101004", "errorCode", "-1").getString("queID"));
    }

    @Test
    public void stopQueuingStopsThePositionUpdates() throws Exception {
        assertEquals(0, PbQualerexManager.getInstance().login2("{\"yyb\":\"0001\",\"phone\":\"13700000000\"}"));
        waitFor("queued", () -> pageGot("101004", "position", "3") != null);
        PbQualerexManager.getInstance().stopQueuing2("");
        runFor(200, null);
        int updates = page.size();
        runFor(2500, null);
        assertEquals(updates, page.size());
        assertTrue(shadowOf(pageActivity).peekNextStartedActivity() == null);
    }

    @Test
    public void wrongServiceAccountIsReportedAndNothingQueues() throws Exception {
        configure("server=127.0.0.1:2727\r\nauthAcnt=pbvideo\r\nauthPswd=wrong\r\n");

        assertEquals(0, PbQualerexManager.getInstance().login2("{\"yyb\":\"0001\",\"phone\":\"13600000000\"}"));
        waitFor("login error", () -> pageGot("101004", "error", "CRVIDEOSDK_ANCTPSWD_ERR") != null);
        assertEquals("7", pageGot("101004", "error", "CRVIDEOSDK_ANCTPSWD_ERR").getString("errCode"));
        assertTrue(pageGot("101003", "errorCode", "0") == null);
    }
}
