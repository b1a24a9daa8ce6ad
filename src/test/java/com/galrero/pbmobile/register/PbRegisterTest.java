package com.galrero.pbmobile.register;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrero.uimanager.data.PbGlobalData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 21 (app-user login): with a saved account and no valid token, the start logs in at the cloud
 * certify server (PbCommConfig.ini [verify] cloudVer_url, on this machine) and keeps its token.
 */
@RunWith(RobolectricTestRunner.class)
public class PbRegisterTest {

    private HttpServer server;
    private String lastBody;

    /** The certify server: password "good" gets a token, any other is refused with the server's text. */
    private void startCertifyServer() throws Exception {
        URL url = new URL(PbGlobalData.getInstance().getCloudCertifyURL());
        assertEquals("127.0.0.1", url.getHost());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            lastBody = URLDecoder.decode(body.toString("UTF-8"), "UTF-8");
            String reply = lastBody.contains("pwd=good")
                    ? "{\"loginUser\":{\"returnFlag\":0,\"token\":\"T-1\",\"userId\":77,\"tokenBeginTime\":20261214090000000,\"tokenActiveTime\":3600}}"
                    : "{\"loginUser\":{\"returnFlag\":-1,\"loginName\":\"密码错误\"}}";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Runs the start's auto-login and returns the final result message (what 200). */
    private static Message autoLogin(String name, String pwd) throws InterruptedException {
        final Message[] result = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 200) {
                    result[0] = Message.obtain(msg);
                }
            }
        };
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
        PbGlobalData.getInstance().setHQUserInfo(name, pwd, 0); // as the H5 sign-in page saves it
        PbRegisterManager.getInstance().setHandler(handler);
        PbRegisterManager.getInstance().tryAutoLogin(true);
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void savedAccountIsCertifiedAndItsTokenKept() throws Exception {
        startCertifyServer();
        Message result = autoLogin("13800000000", "good");

        assertEquals(0, result.arg1);
        assertEquals("认证成功", result.obj);
        assertTrue(lastBody, lastBody.contains("loginName=13800000000"));
        assertEquals("T-1", PbGlobalData.getInstance().getCloudCertifyToken());
        assertEquals(77, PbGlobalData.getInstance().getCloudCertifyUserId());
    }

    @Test
    public void wrongPasswordIsReportedWithTheServersText() throws Exception {
        startCertifyServer();
        Message result = autoLogin("13800000000", "bad");

        assertEquals(-1, result.arg1);
        assertEquals("密码错误", result.obj);
        assertTrue(PbRegisterManager.getInstance().isCloudTokenMissing());
    }

    @Test
    public void unreachableServerIsAFailedConnection() throws Exception {
        Message result = autoLogin("13800000000", "good");

        assertEquals(-1, result.arg1);
        assertEquals("服务器通讯失败！", result.obj);
    }
}
