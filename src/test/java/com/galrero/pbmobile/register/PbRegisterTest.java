/*
 * Robolectric tests of the app-user sign-in against a local sign-in server started at the folder
 * of the app's token-login address. signInFromThePage walks the HTTP steps the page's script would
 * make (send code, register, send code again, sign in) and hands the result to the app through
 * pbESYS. The start tests then check how the saved token is treated at the next start, and
 * autoLogin drives the start's login directly. The token singletons and the server are torn down
 * after each test so later tests start signed out.
 */
package com.galrero.pbmobile.register;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrero.h5browser.engine.interfaces.sys.SYSInterface;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.selfstock.PbAppRun;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.trade.PbTradeJobSupport;
import com.galrero.pbmobile.trade.PbTradeLoginJobTest;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import signinserver.SignInServer;

/**
 * App-user register and sign-in: the H5 sign-in page registers a phone and signs it in at the sign-in
 * server (the folder of PbCommConfig.ini [verify] cloudVer_url, on this machine) and hands the token to the app; the
 * app's next start logs in with that token while the server holds it valid.
 */
@RunWith(RobolectricTestRunner.class)
public class PbRegisterTest {

    /**
     * The one phone used throughout: registered, signed in, and used as the key for the SMS lookup
     * in codeSent.
     */
    private static final String PHONE = "13800000000";

    /**
     * Stays null in tests that start no server, so teardown stops it only when set.
     */
    private SignInServer server;

    @After
    public void signOutAndStop() {
        // the sign-in singletons outlive the test: later tests run signed out, as a new install does
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the sign-in server stand-in under the folder of the app's token-login address. */
    private void startServer() throws Exception {
        // The app's own token-login setting decides where the server must listen; it has to be the
        // loopback host for a local server to answer.
        URL url = new URL(PbGlobalData.getInstance().getCloudCertifyURL());
        assertEquals("127.0.0.1", url.getHost());
        server = new SignInServer();
        // The port comes from the URL and the path is cut at its last '/', so a path like
        // /a/b/login serves under /a/b.
        server.start(url.getPort(), url.getPath().substring(0, url.getPath().lastIndexOf('/')));
    }

    /** Posts a form as the page does and returns the reply's loginUser, which must be a success. */
    private static JSONObject post(String base, String method, String phone, String code) throws Exception {
        // Each call is the base folder plus the method name, such as base/sendCode or base/signin.
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/" + method).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // The phone goes in as is and only the code is URL-encoded; with no code (sendCode)
            // the body is just phone=.
            out.write(("phone=" + phone + (code == null ? "" : "&code=" + URLEncoder.encode(code, "UTF-8"))).getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getInputStream throws on an HTTP error status, so a failing call ends the test here
        // rather than at the JSON check.
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[1024];
            // Reads until read returns -1 at end of stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        JSONObject user = (JSONObject) ((JSONObject) JSONValue.parse(body.toString("UTF-8"))).get("loginUser");
        // A returnFlag other than 0 fails with the whole loginUser JSON as the message.
        assertEquals(user.toJSONString(), 0, user.getAsNumber("returnFlag").intValue());
        return user;
    }

    /** The code the server's last SMS to the phone holds. */
    private String codeSent() {
        // Keeps only the digits of the SMS text, so the code must be the only number the message
        // holds.
        return server.smsDelivered.get(PHONE).replaceAll("\\D", "");
    }

    /**
     * From the main screen, opens the sign-in page as the app does and does what the page's script does (Robolectric
     * runs no JavaScript): the server's address from the app's setting, a code to register the phone, another to sign
     * in, and the sign-in handed to the app through pbESYS.
     */
    private void signInFromThePage() throws Exception {
        // The main screen is built from the app's start intent first, because the sign-in page is
        // opened from it.
        ActivityController<PbFirstMainActivity> main = Robolectric.buildActivity(PbFirstMainActivity.class, PbAppRun.startApp()).setup();
        PbRegisterManager.getInstance().openRegisterPage(false);
        Intent intent = PbTradeJobSupport.started(PbWebViewNoNativeTitleActivity.class);
        // startsWith allows a query after the page path.
        assertTrue(intent.getStringExtra("url"), intent.getStringExtra("url").startsWith("/reg/index.html"));
        // Paused as it would be when the sign-in page comes on top.
        main.pause();
        ActivityController<PbWebViewNoNativeTitleActivity> page = Robolectric.buildActivity(PbWebViewNoNativeTitleActivity.class, intent).setup();
        PbAppRun.waitFor(() -> true, 0);
        SYSInterface sys = (SYSInterface) shadowOf(page.get().webView).getJavascriptInterface("pbESYS");

        // Finds the cloudVer_url line in the config the page reads, with any indentation and
        // spacing around '='; group 1 is the value up to the first whitespace.
        Matcher setting = Pattern.compile("(?m)^\\s*cloudVer_url\\s*=\\s*(\\S+)").matcher(sys.readConfig("conf/PbCommConfig.ini"));
        assertTrue(setting.find());
        // Cut at the last '/' in the same way as in startServer, so the page's calls reach the
        // folder the server serves.
        String base = setting.group(1).substring(0, setting.group(1).lastIndexOf('/'));
        post(base, "sendCode", PHONE, null);
        // Each codeSent reads the SMS from the sendCode just before it: one code registers and a
        // fresh one signs in.
        post(base, "register", PHONE, codeSent());
        post(base, "sendCode", PHONE, null);
        JSONObject user = post(base, "signin", PHONE, codeSent());
        JSONObject auth = new JSONObject();
        auth.put("loginName", user.get("loginName"));
        // The token goes in as pwd and loginType is "1", which is how the app later logs in with
        // the token.
        auth.put("pwd", user.get("token"));
        auth.put("loginType", "1");
        auth.put("userId", user.get("userId"));
        auth.put("token", user.get("token"));
        auth.put("tokenBeginTime", user.get("tokenBeginTime"));
        auth.put("tokenActiveTime", user.get("tokenActiveTime"));
        sys.sendMessageToNative("PbKey_H5_Home_Auth_Data", auth.toJSONString());
        // Handing over the sign-in should close the page; this waits up to 5 s for it.
        PbAppRun.waitFor(() -> page.get().isFinishing(), 5000);
        // The page is torn down and the main screen resumed, as when the user comes back from the
        // sign-in.
        page.pause().stop().destroy();
        main.resume();
        assertEquals(user.get("token"), PbGlobalData.getInstance().getCloudCertifyToken());
    }

    @Test
    public void signedInTokenIsAcceptedAtTheNextStart() throws Exception {
        startServer();
        // a token with half an hour to run: the app renews it with the server at each start (in its last 30 minutes)
        server.tokenActiveMinutes = 30;
        signInFromThePage();
        // the next start, a second on (the app's token times go by the second): the token is due for renewal
        long nextSecond = System.currentTimeMillis() / 1000 * 1000 + 1000;
        PbAppRun.waitFor(() -> System.currentTimeMillis() >= nextSecond, 3000);
        // By then the app counts the token as expired, so the next start has to renew it with the
        // server.
        assertTrue(PbGlobalData.getInstance().isCloudCertifyTokenExpired());
        PbAppRun.startApp(); // the main screen comes, with no dialog on the way
    }

    @Test
    public void expiredTokenIsRefused() throws Exception {
        startServer();
        // Zero minutes makes the server treat the token as invalid at the next start.
        server.tokenActiveMinutes = 0; // runs out as it is issued
        signInFromThePage();

        // Set so the startup activity runs its first-launch path, which includes the token check.
        PbStartupActivity.isStartupActivityFirstLaunched = true;
        Robolectric.buildActivity(PbStartupActivity.class).setup();
        // the refusal among the dialogs shown, not the latest one: the screens of the sign-in (and of earlier tests)
        // stay live and may show and dismiss dialogs of their own while the start waits for the server
        Dialog[] refusal = new Dialog[1];
        // Scans every shown dialog on each poll, for up to 30 s, until one showing the expiry text
        // is found.
        PbAppRun.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && PbTradeLoginJobTest.texts(dialog.getWindow().getDecorView(), new ArrayList<String>()).contains("登录已过期，请重新登录")) {
                    refusal[0] = dialog;
                }
            }
            return refusal[0] != null;
        }, 30000);
        List<String> texts = PbTradeLoginJobTest.texts(refusal[0].getWindow().getDecorView(), new ArrayList<String>());
        // The refusal must offer both signing in again and quitting.
        assertTrue(texts.toString(), texts.contains("重新登录") && texts.contains("退出"));
    }

    /** Runs the start's auto-login and returns the final result message (what 200). */
    private static Message autoLogin(String name, String pwd) throws InterruptedException {
        // An array so the anonymous handler can store the result it receives.
        final Message[] result = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only what 200 is the final result; any other message is ignored.
                if (msg.what == 200) {
                    // Copied with Message.obtain, because the looper recycles the message after
                    // handleMessage returns.
                    result[0] = Message.obtain(msg);
                }
            }
        };
        // Cleared so only the saved user info set here is in place for the login.
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
        PbGlobalData.getInstance().setHQUserInfo(name, pwd, 1); // as the H5 sign-in page saves it (pwd: the token)
        PbRegisterManager.getInstance().setHandler(handler);
        // The result comes back as messages to the handler set just before this call.
        PbRegisterManager.getInstance().tryAutoLogin(true);
        // Polls for up to about 3 s (100 steps of 30 ms), running posted main-looper work each
        // time; without a result it returns null.
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void unreachableServerIsAFailedConnection() throws Exception {
        // No server is started in this test, so the connection cannot succeed.
        Message result = autoLogin(PHONE, "4664a77d1da0dba8");

        // arg1 of -1 with this text marks a failed connection, not a refused login.
        assertEquals(-1, result.arg1);
        assertEquals("服务器通讯失败！", result.obj);
    }

    @Test
    public void certifyFailureIsShownNotRetried() throws Exception {
        // The main screen has to be live to show the failure dialog.
        Robolectric.buildActivity(PbFirstMainActivity.class, PbAppRun.startApp()).setup();
        // signed in; the certification runs out while the sign-in server can't be reached (none is started)
        PbGlobalData.getInstance().setHQUserInfo(PHONE, "4664a77d1da0dba8", 1);
        // Routes every message through PbHandler's shared preHandleMessage, where the
        // certification result is handled.
        PbHandler handler = new PbHandler() {
            @Override
            public void handleMessage(Message msg) {
                preHandleMessage(msg);
            }
        };
        // An expiry notice with err 0.
        JSONObject expired = new JSONObject();
        expired.put("data", "认证过期");
        expired.put("err", 0);
        // Message 2000 carries the notice under jData, which is the form the handler reads.
        Message msg = handler.obtainMessage(2000);
        // JSONObject extends HashMap, so it can go into the Bundle as a Serializable.
        msg.getData().putSerializable("jData", expired);
        handler.sendMessage(msg);
        // Waits up to 10 s for a dialog that shows the failure text.
        PbAppRun.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && PbTradeLoginJobTest.texts(dialog.getWindow().getDecorView(), new ArrayList<String>()).contains("认证失败！")) {
                    return true;
                }
            }
            return false;
        }, 10000);
    }
}
