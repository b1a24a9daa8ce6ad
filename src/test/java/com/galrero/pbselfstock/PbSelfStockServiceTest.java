package com.galrero.pbselfstock;

import android.app.Application;
import android.content.Context;

import com.galrero.commutils.ModuleRecorder;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbselfstock.module.PbSelfStockModule;
import com.galrero.pbselfstock.service.PbSelfStockService;
import com.sun.net.httpserver.HttpServer;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Watchlist (job 4): the self-stock module adds, deletes and syncs stocks locally and with the
 * cloud server that selfstockserver.cfg names (here one on loopback).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the base layer builds and runs without the app's UI
public class PbSelfStockServiceTest {

    private static final String PREFS = "com.galrero.preference.selfstock";
    private static final String CLOUD_LIST = "{\"result\":\"0\",\"plateid\":\"3\",\"data\":[{\"market\":\"1000\",\"code\":\"600036\"},{\"market\":\"2000\",\"code\":\"000001\"}]}";

    private final Context app = RuntimeEnvironment.getApplication();
    private final ModuleRecorder platform = new ModuleRecorder();
    private final List<JSONObject> requests = new CopyOnWriteArrayList<JSONObject>();
    private HttpServer cloud;
    private PbSelfStockModule module;
    private PbSelfStockService service;

    @Before
    public void startCloud() throws Exception {
        cloud = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cloud.createContext("/selfstock", exchange -> {
            JSONObject request = (JSONObject) JSONValue.parse(readAll(exchange.getRequestBody()));
            requests.add(request);
            String reply = "{\"result\":\"0\",\"timestamp\":\"20240102093000\"}";
            if ("getstock".equals(request.getAsString("method"))) {
                reply = "1".equals(request.getAsString("type"))
                        ? "{\"result\":\"0\",\"data\":[{\"plateid\":\"3\",\"timestamp\":\"20240102093000\"}]}" : CLOUD_LIST;
            }
            byte[] body = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        cloud.start();
        PbPreferenceEngine.getInstance().init(app);
    }

    @After
    public void stopCloud() {
        cloud.stop(0);
    }

    /** Starts the module as the platform does, with its cloud address from selfstockserver.cfg, and logs in. */
    private void startModule(String cloudUrl) throws Exception {
        String confPath = ModuleRecorder.writeConf(app, "selfstockserver.cfg",
                ("{\"cloudServiceUrl\":\"" + cloudUrl + "\"}").getBytes("UTF-8"));
        module = PbSelfStockModule.getInstance();
        module.init(app, 90005, confPath, platform, platform, false);
        module.start();
        service = (PbSelfStockService) platform.service("PbModuleSelfStock");
        // The service is a process-wide singleton that start() initialises only once: bind it to this test's app.
        service.init(app, 90005, platform, false);
        service.modifySelfStockParam("{\"token\":\"tk\",\"userid\":\"42\",\"localonly\":\"false\"}");
    }

    private String cloudUrl() {
        return "http://127.0.0.1:" + cloud.getAddress().getPort() + "/selfstock";
    }

    private JSONObject request(String method) throws Exception {
        ModuleRecorder.waitFor(() -> requests.stream().anyMatch(r -> method.equals(r.getAsString("method"))));
        return requests.stream().filter(r -> method.equals(r.getAsString("method"))).findFirst().get();
    }

    @Test
    public void addDeleteAndSyncWithCloud() throws Exception {
        startModule(cloudUrl());

        assertTrue(service.addSelfStock(803000, 1, "3", "[{\"market\":\"1000\",\"code\":\"600519\"}]") > 0);
        ModuleRecorder.Reply added = platform.next(r -> r.functionNo == 1);
        assertTrue(added.json.contains("600519"));
        JSONObject add = request("addstock");
        assertEquals("42", add.getAsString("userid"));
        assertTrue(add.get("data").toString().contains("\"marketid\":\"1000\""));

        assertTrue(service.delSelfStock(803000, 1, "3", "{\"market\":\"1000\",\"code\":\"600519\"}") > 0);
        ModuleRecorder.Reply deleted = platform.next(r -> r.functionNo == 2);
        assertFalse(deleted.json.contains("600519"));
        assertEquals("600519", request("deletestock").getAsString("code"));

        service.sycSelfStock(803000, 1);
        platform.next(r -> r.functionNo == 5);
        ModuleRecorder.Reply synced = platform.next(r -> r.functionNo == 5 && r.json.contains("600036"));
        assertEquals(90005, synced.moduleId);
        assertTrue(synced.json.contains("000001"));
    }

    @Test
    public void failedPostIsQueuedAndReplayedOnNextSync() throws Exception {
        ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        String deadUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/selfstock";
        closed.close();
        startModule(deadUrl);

        service.addSelfStock(803000, 1, "3", "[{\"market\":\"2000\",\"code\":\"000002\"}]");
        ModuleRecorder.waitFor(() -> !PbPreferenceEngine.getInstance()
                .getString(PREFS, "PbKey_SelfStock_Syn_Key", "").isEmpty());
        assertTrue(PbPreferenceEngine.getInstance().getString(PREFS, "PbKey_SelfStock_Syn_Key", "").contains("000002"));

        startModule(cloudUrl());
        service.sycSelfStock(803000, 1);
        ModuleRecorder.Reply pushed = platform.next(r -> r.json.contains("\"msg\""));
        assertTrue(pushed.json.contains("result"));
        JSONObject replay = requests.stream().filter(r -> r.get("method") == null).findFirst().get();
        assertTrue(replay.toJSONString().contains("000002"));
        assertEquals("", PbPreferenceEngine.getInstance().getString(PREFS, "PbKey_SelfStock_Syn_Key", ""));
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toString("UTF-8");
    }
}
