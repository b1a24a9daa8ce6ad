/*
 * Drives the whole flow under Robolectric on the main looper, with no real camera or network. Each
 * step is started by a click or by a script call. The activity it opens is taken from the shadow's
 * started-activity list, built by hand, and given a created surface, and its result is handed back
 * with receiveResult. Requests answer on other threads, so waitFor idles the main looper in 10 ms
 * steps until a condition holds or 20 s pass. Each test's outcome is the single callback('...')
 * script that PageScripts records, parsed as JSON.
 */
package cn.priderex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import cn.priderex.authsdk.BeginAuthenticationActivity;
import cn.priderex.authsdk.LFBankcardActivity;
import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.R;
import cn.priderex.authsdk.http.ApiRequest;

import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.ocrsdk.priderex.Const;
import com.galrero.h5browser.engine.impl.PbSYSImpl;
import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;
import com.priderex.face.OfflineFaceLivenessActivity;
import com.priderex.ocr.ui.camera.CameraActivity;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import idserver.IdentityServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Identity check: the page's pbESYS.startIdAuth in the app's web-view activity, as PbSYSImpl
 * runs it, through the ID-card camera, the OCR and name/ID check, the face liveness and compare, to
 * the bank-card step where the server asks for it, to the result in the page's callback; the identity
 * server is the loopback stand-in, at the address of PbCommConfig.ini's [PrideRex].
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IdentityCheckTest.PageScripts.class)
public class IdentityCheckTest {

    /** The page's side of the web view: the callbacks the app runs in it. */
    @Implements(WebView.class)
    public static class PageScripts extends ShadowWebView {
        /**
         * Static so the shadow and the test see the same list; cleared in startServer so each test
         * sees only its own callbacks.
         */
        static final List<String> run = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Only result callbacks are recorded; other scripts the page runs are not counted.
            if (script.startsWith("javascript:callback('")) {
                run.add(script);
            }
            // Every script, recorded or not, still reaches the default shadow behaviour.
            super.evaluateJavascript(script, callback);
        }
    }

    private IdentityServer server;
    private PbWebViewWithNativeTitleActivity page;

    @Before
    public void startServer() throws Exception {
        // The server address comes from the app's own configuration. The test fails here, before
        // anything starts, if that host is not loopback.
        URL url = new URL(PbGlobalData.getInstance().getPrideRexServer());
        assertEquals("127.0.0.1", url.getHost());
        // Built with the same app id, secret and license key that the SDK's Const holds.
        server = new IdentityServer(Const.APP_ID, Const.APP_SECRET, Const.LICENSE_KEY);
        server.start(url.getPort());
        // Granted up front, so the flow's permission checks for camera, phone state and storage
        // succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PageScripts.run.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbWebViewWithNativeTitleActivity.class)
                .putExtra("url", "account/index.html");
        // setup runs create, start and resume, so the web view and its pbESYS interface exist.
        page = Robolectric.buildActivity(PbWebViewWithNativeTitleActivity.class, intent).setup().get();
        // The SDK keeps card images in static fields across tests. Clearing them makes the waits
        // in startCheckAndReadCard react only to this test's pictures.
        PriderexAuthSDK.idCardFrontImage = null;
        PriderexAuthSDK.idCardBackImage = null;
    }

    @After
    public void stopServer() {
        // Tests that already stopped the server reach this call a second time.
        server.stop();
    }

    @Test
    public void checkPassesAndTheUserInfoReachesThePage() throws Exception {
        // Sets the card data the server reports; the card-number view must then show the same id.
        server.showCard("张三", "11010519491231002X", "2015.01.01", "2035.01.01");
        BeginAuthenticationActivity auth = startCheckAndReadCard();
        assertEquals("11010519491231002X", ((TextView) auth.findViewById(R.id.tv_cardNo)).getText().toString());

        auth.findViewById(R.id.btn_next).performClick();
        passFaceCheck(auth);

        // Success: one callback with errorCode 0, the check closed, no further activity started,
        // and faceImage cleared.
        assertUserInfoReachesThePage("张三", "11010519491231002X");
        assertTrue(auth.isFinishing());
        assertNull(shadowOf(auth).getNextStartedActivity());
        assertNull(PriderexAuthSDK.faceImage);
    }

    @Test
    public void bankCardStepAfterTheFaceEndsTheCheck() throws Exception {
        // Makes the server request the bank-card step after the face check.
        server.askBankCard(true);
        server.showCard("张三", "11010519491231002X", "2015.01.01", "2035.01.01");
        // Card number, bank, holder and id number the server reports for the bank-card picture.
        server.showBankCard("6222020200112233446", "工商银行", "张三", "11010519491231002X");
        LFBankcardActivity bankCard = openBankCardStep();

        // The number read from the picture must appear unchanged on the confirm screen.
        assertEquals("6222020200112233446", ((TextView) bankCard.findViewById(R.id.tv_bankcardNo)).getText().toString());
        bankCard.findViewById(R.id.btn_confirm).performClick();
        assertUserInfoReachesThePage("张三", "11010519491231002X");
        assertTrue(bankCard.isFinishing());
    }

    @Test
    public void bankCardFailingTheCheckEndsInTheErrorPath() throws Exception {
        server.askBankCard(true);
        server.showCard("张三", "11010519491231002X", "2015.01.01", "2035.01.01");
        server.showBankCard("6222020200112233445", "工商银行", "张三", "11010519491231002X");   // wrong check digit
        LFBankcardActivity bankCard = openBankCardStep();

        bankCard.findViewById(R.id.btn_confirm).performClick();
        JSONObject result = waitForPageMessage();
        // Failures arrive as errorCode -1, with a message holding the code and the server's error
        // text.
        assertEquals("-1", result.getAsString("errorCode"));
        assertEquals("code: -1, error: 银行卡号校验失败", result.getAsString("errorMsg"));
        assertTrue(bankCard.isFinishing());
    }

    @Test
    public void refusedIdNumberEndsInTheErrorPath() throws Exception {
        server.showCard("李四", "110105194912310021", "2015.01.01", "2035.01.01");   // wrong check digit
        BeginAuthenticationActivity auth = startCheckAndReadCard();

        auth.findViewById(R.id.btn_next).performClick();
        JSONObject result = waitForPageMessage();
        assertEquals("-1", result.getAsString("errorCode"));
        assertEquals("code: -1, error: 身份证号码校验失败", result.getAsString("errorMsg"));
        assertTrue(auth.isFinishing());
        // No request was started, so the flow stops at the ID check, before the liveness step.
        assertNull(shadowOf(auth).getNextStartedActivityForResult());
    }

    @Test
    public void lostServerAtTheIdCheckEndsInTheErrorPath() throws Exception {
        server.showCard("张三", "11010519491231002X", "2015.01.01", "2035.01.01");
        BeginAuthenticationActivity auth = startCheckAndReadCard();

        // Stopped after the card is read but before btn_next, so the ID check request is the one
        // that fails.
        server.stop();
        auth.findViewById(R.id.btn_next).performClick();
        JSONObject result = waitForPageMessage();
        assertEquals("-1", result.getAsString("errorCode"));
        assertEquals("code: -1, error: 网络请求失败", result.getAsString("errorMsg"));
        assertTrue(auth.isFinishing());
    }

    @Test
    public void lostServerAtTheResultQueryEndsInTheErrorPath() throws Exception {
        server.showCard("张三", "11010519491231002X", "2015.01.01", "2035.01.01");
        BeginAuthenticationActivity auth = startCheckAndReadCard();
        auth.findViewById(R.id.btn_next).performClick();
        passFaceCheck(auth);

        // the face compare answered (its answer still queued for the main looper), the server goes before the query
        MessageQueue queue = Looper.getMainLooper().getQueue();
        long deadline = System.currentTimeMillis() + 20000;
        // The loop only sleeps and never idles the looper, so the queued compare answer stays
        // unhandled while the message list is scanned.
        for (boolean answered = false; !answered; Thread.sleep(10)) {
            // Reads the looper's private message list under the queue's own lock, so the list is
            // not walked mid-change; an ApiRequest in any message's obj ends the wait.
            synchronized (queue) {
                for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                    answered |= m.obj instanceof ApiRequest;
                }
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
        }
        // With the compare answered but not yet handled, stopping now makes the following result
        // query the request that fails.
        server.stop();
        JSONObject result = waitForPageMessage();
        assertEquals("-1", result.getAsString("errorCode"));
        // A failed result query reports a fixed failure message, not the network error seen at the
        // ID check.
        assertEquals("认证失败", result.getAsString("errorMsg"));
    }

    /** The ID card and face passed, the bank-card step the check opens, its picture taken and read. */
    private LFBankcardActivity openBankCardStep() throws Exception {
        BeginAuthenticationActivity auth = startCheckAndReadCard();
        auth.findViewById(R.id.btn_next).performClick();
        passFaceCheck(auth);
        final Intent[] started = new Intent[1];
        // The step opens with a plain startActivity, so it is read from the next started activity,
        // not from a for-result request.
        waitFor(() -> (started[0] = shadowOf(auth).getNextStartedActivity()) != null);
        assertEquals(LFBankcardActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(auth.isFinishing());
        LFBankcardActivity bankCard = Robolectric.buildActivity(LFBankcardActivity.class, started[0]).setup().get();
        assertEquals("张三", ((TextView) bankCard.findViewById(R.id.tv_name)).getText().toString());
        // Confirm stays hidden until the bank-card picture has been read.
        assertEquals(View.GONE, bankCard.findViewById(R.id.btn_confirm).getVisibility());

        // 700 is the request code the bank-card step's camera request must carry.
        takePicture(bankCard, R.id.img_bankcard, 700);
        waitFor(() -> bankCard.findViewById(R.id.btn_confirm).getVisibility() == View.VISIBLE);
        return bankCard;
    }

    /** The liveness check the ID check opens, passed, and its result back to the check. */
    private static void passFaceCheck(BeginAuthenticationActivity auth) throws Exception {
        ShadowActivity.IntentForResult liveness = waitForStarted(auth);
        // The liveness step must be started for a result with request code 802.
        assertEquals(802, liveness.requestCode);
        OfflineFaceLivenessActivity face = Robolectric.buildActivity(OfflineFaceLivenessActivity.class, liveness.intent).setup().get();
        // Creating the surface runs the liveness activity's camera setup.
        openPreview(face.findViewById(android.R.id.content));
        // An all-zero frame the size of a 640x480 preview at 12 bits per pixel: 640*480*3/2 =
        // 460800 bytes.
        face.onPreviewFrame(new byte[640 * 480 * 3 / 2], null);   // the one action asked for (open the mouth)
        // 2008 is the result code the liveness activity is expected to set; it is forwarded
        // unchanged.
        assertEquals(2008, shadowOf(face).getResultCode());
        // Delivers that code, with null data, to the ID check's onActivityResult.
        shadowOf(auth).receiveResult(liveness.intent, 2008, null);
        // Cleared so a later wait sees only activities started after this point.
        shadowOf(auth).clearNextStartedActivities();
    }

    private void assertUserInfoReachesThePage(String name, String cid) throws Exception {
        JSONObject result = waitForPageMessage();
        assertEquals("0", result.getAsString("errorCode"));
        // The OCR data arrives inside the callback JSON with quotes written as &quot;. They are
        // turned back into quotes before the text is parsed as JSON.
        JSONObject userInfo = (JSONObject) JSONValue.parse(result.getAsString(Const.KEY_OCR_DATA).replace("&quot;", "\""));
        JSONObject data = (JSONObject) userInfo.get("data");
        assertEquals(name, data.getAsString("name"));
        assertEquals(cid, data.getAsString("cid"));
    }

    /** startIdAuth as the page calls it, consent, both sides of the card taken, the OCR read. */
    private BeginAuthenticationActivity startCheckAndReadCard() throws Exception {
        ((PbSYSImpl) shadowOf(page.webView).getJavascriptInterface("pbESYS")).startIdAuth(true);
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(BeginAuthenticationActivity.class.getName(), started[0].getComponent().getClassName());
        // Cleared so the page's started list does not still return this activity later.
        shadowOf(page).clearNextStartedActivities();
        BeginAuthenticationActivity auth = Robolectric.buildActivity(BeginAuthenticationActivity.class, started[0]).setup().get();

        // The consent tips show first; ticking the box and agreeing must hide them.
        assertEquals(View.VISIBLE, auth.findViewById(R.id.tips_layout).getVisibility());
        auth.findViewById(R.id.checkbox).performClick();
        auth.findViewById(R.id.btn_agree).performClick();
        assertEquals(View.GONE, auth.findViewById(R.id.tips_layout).getVisibility());

        // Front and back use request codes 600 and 601. Each wait ends when the SDK has stored
        // that side's image in its static field.
        takePicture(auth, R.id.img_id_front, 600);
        waitFor(() -> PriderexAuthSDK.idCardFrontImage != null);
        takePicture(auth, R.id.img_id_back, 601);
        waitFor(() -> PriderexAuthSDK.idCardBackImage != null);

        auth.findViewById(R.id.btn_ver_id).performClick();
        // btn_next appears only once the OCR and name/ID check have answered.
        waitFor(() -> auth.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
        return auth;
    }

    private void takePicture(Activity activity, int side, int requestCode) throws Exception {
        activity.findViewById(side).performClick();
        ShadowActivity.IntentForResult request = waitForStarted(activity);
        assertEquals(requestCode, request.requestCode);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, request.intent).setup().get();
        // The content view's first child is the FrameLayout that CameraActivity builds, with the
        // preview at index 0 and the shutter at index 1.
        ViewGroup layout = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        // Creating the surface opens the camera and enables the shutter.
        openPreview(layout);
        layout.getChildAt(1).performClick();   // the shutter
        // RESULT_OK means onPictureTaken wrote the file and returned its path under imagePath.
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The camera's result intent, carrying imagePath, reaches the requesting activity's
        // onActivityResult.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
    }

    /** The surface of the first SurfaceView under the view is there: the camera preview starts. */
    private static void openPreview(View view) {
        // Follows first children only; a branch that ends without a SurfaceView throws
        // ClassCastException at its leaf.
        while (!(view instanceof SurfaceView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback may change the holder's callback list while
        // surfaceCreated runs.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    private static ShadowActivity.IntentForResult waitForStarted(Activity activity) throws Exception {
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Only for-result starts are seen here, which is how the picture and liveness steps are
        // opened.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    /** The one callback('...') the page gets: the check's result. */
    private JSONObject waitForPageMessage() throws Exception {
        waitFor(() -> !PageScripts.run.isEmpty());
        // Exactly one callback is allowed; a second would mean the result was reported twice.
        assertEquals(1, PageScripts.run.size());
        String script = PageScripts.run.get(0);
        // Strips the javascript:callback(' prefix and the last two characters, the closing quote
        // and parenthesis, leaving the JSON text.
        return (JSONObject) JSONValue.parse(script.substring("javascript:callback('".length(), script.length() - 2));
    }

    /** Runs the main looper until the condition holds (the requests answer on other threads). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling runs whatever worker threads have posted back to the main looper, including
            // request answers.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            // Fails once 20 s of wall-clock time have passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }
}
