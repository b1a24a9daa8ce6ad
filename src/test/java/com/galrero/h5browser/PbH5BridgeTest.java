/*
 * Drives the app's native-titled web-view activity under Robolectric and calls the JavaScript
 * bridge objects it registers, as a page would, checking their answers. openPage builds the
 * activity from an intent, waits until a real page address has been loaded, then reports the page
 * start to the web client. waitFor alternates main-looper time with real sleeps, because engine
 * and worker threads post their results back to the main looper. The tests cover quote connection
 * and callbacks, trade access before login and for remote pages, file-access settings, pobo:
 * navigation, audio recording to WAV and Base64, path limits, and dialing on a device without a
 * dialer.
 */
package com.galrero.h5browser;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.h5browser.engine.interfaces.hq.HQInterface;
import com.galrero.h5browser.engine.interfaces.sys.SYSInterface;
import com.galrero.h5browser.engine.interfaces.wt.WTInterface;
import com.galrero.pbmobile.PbAppStartTest;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbMsgController;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * H5 pages: a page in the app's own web-view activity (PbWebViewWithNativeTitleActivity, page
 * 900004) calls the bridge objects PbEngine registers (pbEHQ, pbEWT, pbESYS) and gets its answers,
 * with the engine stand-in behind the modules.
 */
@RunWith(RobolectricTestRunner.class)
public class PbH5BridgeTest {

    /**
     * Runs before each test so that the shared singletons point at this test's application and
     * messages from the platform controller reach the UI manager.
     */
    @Before
    public void startApp() {
        // PbMobileApplication ran PbGlobal.init for the first test of the process; the
        // singletons it set up keep the first application, so point them at this one
        Application app = RuntimeEnvironment.getApplication();
        PbPreferenceEngine.getInstance().init(app);
        PbGlobalData.getInstance().setApplicationContext(app);
        PbPlatMainController.getInstance().initialize(app);
        // Without this callback the engine's replies would have no route to the pages, and the
        // callback waits below would time out.
        PbPlatMainController.getInstance().registerDataCallBack(new PbMsgController(PbUIManager.getInstance()));
    }

    /** The page as the app opens it: its address and title in the intent, then the page loads. */
    private static PbWebViewWithNativeTitleActivity openPage(String url) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbWebViewWithNativeTitleActivity.class)
                .putExtra("url", url).putExtra("title", "H5");
        final PbWebViewWithNativeTitleActivity page =
                Robolectric.buildActivity(PbWebViewWithNativeTitleActivity.class, intent).setup().get();
        // The shadow records loaded URLs and evaluated scripts, and the tests read both to see
        // what the page received.
        final ShadowWebView web = shadowOf(page.webView);
        waitFor(new Condition() {
            public boolean met() {
                // Setup may first load javascript: URLs, so the wait continues until the last
                // loaded address is the page itself.
                return !web.getLastLoadedUrl().startsWith("javascript:");
            }
        });
        // the browser starts the page it loads
        web.getWebViewClient().onPageStarted(page.webView, web.getLastLoadedUrl(), null);
        return page;
    }

    /**
     * A one-method check that waitFor polls; the tests pass anonymous classes so that the check
     * can read their final locals.
     */
    private interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds (engine and loop threads post to it). */
    private static void waitFor(Condition condition) throws InterruptedException {
        // The deadline is thirty seconds of wall time; each round sleeps at least 20 ms, so there
        // are at most about 1500 rounds before the AssertionError.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Advances the main looper's clock by 20 ms and runs the tasks that have come due,
            // including those other threads posted meanwhile.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            if (condition.met()) {
                return;
            }
            // The real sleep gives the engine threads time to post their next result before the
            // next round.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void quoteBridgeAnswersThroughThePageCallback() throws InterruptedException {
        PbWebViewWithNativeTitleActivity page = openPage("hq/index.html");
        final ShadowWebView web = shadowOf(page.webView);
        final HQInterface hq = (HQInterface) web.getJavascriptInterface("pbEHQ");

        // Connects the quote module to the two listed markets; the query below is only sent after
        // this connection is running.
        hq.hqConnect(0, "{\"info\":{},\"market\":[\"1000\",\"1001\"]}");
        waitFor(new Condition() {
            public boolean met() {
                // Polls until the run status reads 20, and only then sends the quotation query.
                return hq.hqGetRunStatus() == 20;
            }
        });
        hq.hqQueryQuotation("{\"2\":[{\"3\":\"1000\",\"4\":\"600000\"}]}");
        waitFor(new Condition() {
            public boolean met() {
                // The reply arrives as a script run on the web view, so the wait ends when the
                // last evaluated script is a callback call.
                return web.getLastEvaluatedJavascript() != null
                        && web.getLastEvaluatedJavascript().startsWith("javascript:callback(");
            }
        });

        // the reply tells the page a quote arrived; the page then reads it from the quote store
        String call = web.getLastEvaluatedJavascript();
        // Checking the closing quote and bracket first makes the substring below safe: it drops
        // the 21-character prefix "javascript:callback('" and the last two characters, which
        // leaves the JSON argument.
        assertTrue(call, call.endsWith("')"));
        JSONObject reply = (JSONObject) JSONValue.parse(call.substring("javascript:callback('".length(), call.length() - 2));
        assertEquals(90000, ((Number) reply.get("moduleId")).intValue());
        assertEquals(10, ((Number) reply.get("functionNO")).intValue());
        assertEquals(PbUIPageDef.PBPAGE_ID_H5_NATIVE, ((Number) reply.get("recver")).intValue());
        // these readers take (code, market)
        assertEquals("7.85", hq.hqGetLastBasePrice("600000", "1000"));
        // The current price moves, so only a band is checked; 7.85 ± 10% is 7.065 to 8.635, which
        // lies within 7.0 to 8.7.
        double now = Double.parseDouble(hq.hqGetNowPrice("600000", "1000"));
        assertTrue(now > 7.0 && now < 8.7);
    }

    @Test
    public void tradeBridgeBeforeLoginHasNoSession() throws InterruptedException {
        PbWebViewWithNativeTitleActivity page = openPage("trade/index.html");
        ShadowWebView web = shadowOf(page.webView);
        String pageUrl = web.getLastLoadedUrl();
        WTInterface wt = (WTInterface) web.getJavascriptInterface("pbEWT");

        // -1: the connection id the page has before any login (wtGetCurrentConnectionCID)
        assertFalse(wt.wtGetIsConnected(-1));
        assertEquals(-1, wt.wtQueryMoney(-1, "{}"));
        assertEquals("", wt.wtQueryMoneyRe(-1));
        assertEquals(null, wt.wtQueryEntrustRe(-1));
        // The sleep and one second of looper time give any late reply the chance to arrive; the
        // page staying on its own address with no script evaluated shows the calls above produced
        // neither a redirect nor a callback.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(pageUrl, web.getLastLoadedUrl());
        assertEquals(null, web.getLastEvaluatedJavascript());
    }

    @Test
    public void remotePageMayNotUseTheTradeBridge() throws InterruptedException {
        PbWebViewWithNativeTitleActivity page = openPage("http://localhost/trade.html");
        ShadowWebView web = shadowOf(page.webView);
        WTInterface wt = (WTInterface) web.getJavascriptInterface("pbEWT");
        HQInterface hq = (HQInterface) web.getJavascriptInterface("pbEHQ");

        // a page from the network outside the white list (pbres/conf/permission.json) gets every module but trade
        assertEquals("", wt.wtGetLoginList());
        // The quote bridge still answers the remote page, so the refusal above is specific to
        // trade.
        assertEquals("pbhqunit", hq.hqGetModuleName());

        // A local page in the same process gets a JSON login list with Accinfo, which shows that
        // the empty string above is a refusal and not a lack of data.
        PbWebViewWithNativeTitleActivity local = openPage("trade/index.html");
        WTInterface localWt = (WTInterface) shadowOf(local.webView).getJavascriptInterface("pbEWT");
        JSONObject logins = (JSONObject) JSONValue.parse(localWt.wtGetLoginList());
        assertNotNull(logins.get("Accinfo"));
    }

    @Test
    public void pageFromTheAppsFilesReadsNoOtherFileNorOrigin() throws InterruptedException {
        PbWebViewWithNativeTitleActivity page = openPage("reg/index.html");
        android.webkit.WebSettings settings = page.webView.getSettings();

        // the page itself loads from the app's files; the sign-in server answers it with CORS
        assertTrue(settings.getAllowFileAccess());
        // File URLs may read neither other files nor other origins, although the page itself loads
        // from a file.
        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void pageNavigationOpensTheNamedPage() throws InterruptedException {
        final PbWebViewWithNativeTitleActivity page = openPage("hq/index.html");
        ShadowWebView web = shadowOf(page.webView);

        // A true result means the app handled the pobo: address itself instead of letting the web
        // view load it.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page.webView,
                "pobo:pageId=801001&market=1000&code=600000&closeBefore=1"));
        // A one-element array lets the anonymous condition hand back the intent;
        // getNextStartedActivity removes each intent it returns, so the intent must be kept when
        // it is found.
        final Intent[] started = new Intent[1];
        waitFor(new Condition() {
            public boolean met() {
                started[0] = shadowOf(page).getNextStartedActivity();
                return started[0] != null;
            }
        });

        assertEquals(PbMarketDetailActivity.class.getName(), started[0].getComponent().getClassName());
        // The market travels as a short extra, so it is read with a short default.
        assertEquals(1000, started[0].getShortExtra("market", (short) 0));
        assertEquals("600000", started[0].getStringExtra("code"));
        // closeBefore=1 in the address made the web page finish once it had started the detail
        // page.
        assertTrue(page.isFinishing());
    }

    /** The microphone: each read takes 20 ms, at its real pace, and fills in (the start of) the given bytes. */
    private static void microphone(final byte[] read) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored, because catching the exception clears it.
                    Thread.currentThread().interrupt();
                }
                // Only the start of the caller's buffer is filled; for example, a 4096-byte
                // request gets 1764 bytes and a count of 1764, and the rest of the buffer is left
                // untouched.
                int n = Math.min(sizeInBytes, read.length);
                System.arraycopy(read, 0, audioData, offsetInBytes, n);
                return n;
            }
        });
    }

    @Test
    public void audioRecorderStartsAndStopsForThePage() throws Exception {
        // the microphone: 20 ms of a tone per read
        byte[] tone = new byte[1764];
        // 1764 bytes are 882 two-byte samples, which is 20 ms at 44100 Hz mono; i * 7 cut to a
        // byte gives varying, non-zero data.
        for (int i = 0; i < tone.length; i++) {
            tone[i] = (byte) (i * 7);
        }
        microphone(tone);
        PbWebViewWithNativeTitleActivity page = openPage("account/video.html");
        SYSInterface sys = (SYSInterface) shadowOf(page.webView).getJavascriptInterface("pbESYS");

        // Zero means the recorder started; the sleep lets about fifteen 20 ms reads happen before
        // it is stopped.
        assertEquals(0, sys.startRecord());
        Thread.sleep(300);
        assertEquals(0, sys.stopRecord());

        File wav = new File(sys.getTheLastRecordPath());
        assertTrue(wav.getPath(), wav.exists());
        // Anything beyond the 44-byte header shows that audio data was written.
        assertTrue(wav.length() > 44);
        RandomAccessFile in = new RandomAccessFile(wav, "r");
        byte[] header = new byte[44];
        in.readFully(header);
        in.close();
        // WAV header fields are little-endian, so the buffer is set to that order before the
        // integers are read.
        ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(header, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(header, 8, 4, "US-ASCII"));
        // The RIFF size field excludes its 8-byte tag and size; for example, a 10044-byte file
        // gives 10036 at offset 4 and 10000 at offset 40.
        assertEquals(wav.length() - 8, b.getInt(4));
        // Offset 22 holds the channel count and offset 24 the sample rate.
        assertEquals(1, b.getShort(22));
        assertEquals(44100, b.getInt(24));
        assertEquals(wav.length() - 44, b.getInt(40));

        // Cancelling after a stop returns 0 and deletes the finished file.
        assertEquals(0, sys.cancelRecord());
        assertFalse(wav.exists());
    }

    @Test
    public void recordingGoesToThePageAsBase64UntilItIsRemoved() throws Exception {
        microphone(new byte[1764]);   // 20 ms of silence per read
        PbWebViewWithNativeTitleActivity page = openPage("account/video.html");
        SYSInterface sys = (SYSInterface) shadowOf(page.webView).getJavascriptInterface("pbESYS");
        assertEquals(0, sys.startRecord());
        Thread.sleep(200);
        assertEquals(0, sys.stopRecord());

        String path = sys.getTheLastRecordPath();
        byte[] wav = java.nio.file.Files.readAllBytes(new File(path).toPath());
        // The Base64 text handed to the page must decode to exactly the bytes on disk, header
        // included.
        byte[] sent = android.util.Base64.decode(sys.getRecordBase64String(path), android.util.Base64.DEFAULT);
        org.junit.Assert.assertArrayEquals(wav, sent);

        // removed, there is nothing left to send or to cancel
        sys.removeRecord(path);
        assertFalse(new File(path).exists());
        assertEquals(null, sys.getRecordBase64String(path));
        // Once the recording is removed, cancelRecord reports -2 instead of 0.
        assertEquals(-2, sys.cancelRecord());
    }

    @Test
    public void pageGetsAndRemovesOnlyRecordings() throws Exception {
        PbWebViewWithNativeTitleActivity page = openPage("account/video.html");
        SYSInterface sys = (SYSInterface) shadowOf(page.webView).getJavascriptInterface("pbESYS");
        // the watchlist the app keeps in its files folder, not a recording
        File watchlist = new File(RuntimeEnvironment.getApplication().getFilesDir(), "selfstock.dat");
        java.nio.file.Files.write(watchlist.toPath(), "{}".getBytes("UTF-8"));

        // A file that is not a recording gets null instead of its contents, and removeRecord
        // leaves it in place.
        assertEquals(null, sys.getRecordBase64String(watchlist.getPath()));
        sys.removeRecord(watchlist.getPath());
        assertTrue(watchlist.exists());
        // readConfig reads from the files folder of the context the app data keeps
        File files = PbGlobalData.getInstance().getContext().getFilesDir();
        // With pbres/public present, ../../ from it would land on the selfstock.dat written here,
        // so the empty answer shows that the path is not followed out of the folder.
        new File(files, "pbres/public").mkdirs();
        java.nio.file.Files.write(new File(files, "selfstock.dat").toPath(), "{}".getBytes("UTF-8"));
        assertEquals("", sys.readConfig("../../selfstock.dat"));
    }

    @Test
    public void minePageServicePhoneOnADeviceWithoutADialerLeavesTheAppRunning() throws Exception {
        // Starts the full app at its main activity, unlike the other tests, which open the web
        // page on its own.
        PbFirstMainActivity main = PbAppStartTest.startApp();
        // the mine tab
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.llayout_bottom_panel)).getChildAt(0)).getChildAt(4).performClick();
        // Idling lets the tab switch and the mine page's setup run before the web view is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        WebView mine = (WebView) main.findViewById(R.id.pbwv_setting);

        // a tablet: no app handles a dial; the mine page's customer-service link asks for one
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The dial request is taken by the app, so the web view does not load the address.
        assertTrue(shadowOf(mine).getWebViewClient().shouldOverrideUrlLoading(mine, "pobo:pageId=800007&tel=95555"));
        shadowOf(Looper.getMainLooper()).idle();

        // The main activity still running shows that the failed dial start did not bring the app
        // down.
        assertFalse(main.isFinishing());
    }
}
