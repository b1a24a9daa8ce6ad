/*
 * Runs the self-stock module against a SelfStockCloudServer started fresh for each test on a free
 * loopback port. startModule writes a config file naming the cloud URL, initialises and starts the
 * module, and fetches its service from the ModuleRecorder. It then initialises that service again
 * for this test's context and sets the token and userid with localonly "false". Replies are read
 * from the recorder by function number, and the cloud's contents are polled with
 * ModuleRecorder.waitFor because posting happens in the background. The queue tests use a port
 * with no listener, so the post fails and is stored under PbKey_SelfStock_Syn_Key; a later sync
 * must replay it on success and keep it when the server returns an error result.
 */
package com.galrero.pbselfstock;

import android.app.Application;
import android.content.Context;

import com.galrero.commutils.ModuleRecorder;
import com.galrero.commutils.https.PbHttpsPost;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.enginestub.LoopbackHttp;
import com.galrero.pbselfstock.module.PbSelfStockModule;
import com.galrero.pbselfstock.service.PbSelfStockService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.ServerSocket;

import selfstockserver.SelfStockCloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Watchlist: the self-stock module adds, deletes and syncs stocks locally and with the
 * cloud server that selfstockserver.cfg names (here the cloud stand-in on loopback).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the base layer builds and runs without the app's UI
public class PbSelfStockServiceTest {

    /**
     * Preference file in which the module keeps its queue of unsent changes, read through
     * PbPreferenceEngine.
     */
    private static final String PREFS = "com.galrero.preference.selfstock";

    private final Context app = RuntimeEnvironment.getApplication();
    private final ModuleRecorder platform = new ModuleRecorder();
    private SelfStockCloudServer cloud;
    private String cloudUrl;
    private PbSelfStockModule module;
    private PbSelfStockService service;

    @Before
    public void startCloud() throws Exception {
        cloud = new SelfStockCloudServer();
        // Port 0 lets the system choose a free port; the returned URL already includes the
        // /selfstock path.
        cloudUrl = cloud.start(0, "/selfstock");
        // The preference engine is initialised with this context before any test reads the queue
        // key.
        PbPreferenceEngine.getInstance().init(app);
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** Starts the module as the platform does, with its cloud address from selfstockserver.cfg, and logs in. */
    private void startModule(String cloudUrl) throws Exception {
        String confPath = ModuleRecorder.writeConf(app, "selfstockserver.cfg",
                ("{\"cloudServiceUrl\":\"" + cloudUrl + "\"}").getBytes("UTF-8"));
        module = PbSelfStockModule.getInstance();
        // 90005 is the module id, which addDeleteAndSyncWithCloud later finds again on a synced
        // reply.
        module.init(app, 90005, confPath, platform, platform, false);
        module.start();
        service = (PbSelfStockService) platform.service("PbModuleSelfStock");
        // The service is a process-wide singleton that start() initialises only once: bind it to this test's app.
        service.init(app, 90005, platform, false);
        // userid 42 and token tk are the values that cloud.stocks("42", "3") and the direct post
        // below use to address the same user.
        service.modifySelfStockParam("{\"token\":\"tk\",\"userid\":\"42\",\"localonly\":\"false\"}");
    }

    @Test
    public void addDeleteAndSyncWithCloud() throws Exception {
        startModule(cloudUrl);

        // addSelfStock takes a JSON array and returns a positive number when accepted; the local
        // reply arrives as function 1.
        assertTrue(service.addSelfStock(803000, 1, "3", "[{\"market\":\"1000\",\"code\":\"600519\"}]") > 0);
        ModuleRecorder.Reply added = platform.next(r -> r.functionNo == 1);
        assertTrue(added.json.contains("600519"));
        // The cloud lists entries as "market,code", so market 1000 with code 600519 appears as
        // "1000,600519".
        ModuleRecorder.waitFor(() -> cloud.stocks("42", "3").contains("1000,600519"));

        // Unlike addSelfStock, delSelfStock takes a single JSON object rather than an array.
        assertTrue(service.delSelfStock(803000, 1, "3", "{\"market\":\"1000\",\"code\":\"600519\"}") > 0);
        ModuleRecorder.Reply deleted = platform.next(r -> r.functionNo == 2);
        assertFalse(deleted.json.contains("600519"));
        ModuleRecorder.waitFor(() -> cloud.stocks("42", "3").isEmpty());

        // another phone of the user's adds two stocks to the plate
        PbHttpsPost.doHttpsPost(cloudUrl, "{\"method\":\"addstock\",\"token\":\"tk\",\"userid\":\"42\",\"plateid\":\"3\","
                + "\"data\":[{\"marketid\":\"2000\",\"code\":\"000001\"},{\"marketid\":\"1000\",\"code\":\"600036\"}]}");
        // The stocks were added straight on the cloud, not through the module, so only a sync can
        // bring them into the local list.
        service.sycSelfStock(803000, 1);
        // The first function-5 reply is consumed. The assertion then waits for one that contains
        // 600036, so an earlier reply without the cloud's stocks cannot satisfy it.
        platform.next(r -> r.functionNo == 5);
        ModuleRecorder.Reply synced = platform.next(r -> r.functionNo == 5 && r.json.contains("600036"));
        assertEquals(90005, synced.moduleId);
        assertTrue(synced.json.contains("000001"));
    }

    @Test
    public void failedPostIsQueuedAndReplayedOnNextSync() throws Exception {
        // Binding to port 0 and then closing the socket leaves a port that was free and now has no
        // listener, so the module's post is refused.
        ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        String deadUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/selfstock";
        closed.close();
        startModule(deadUrl);

        service.addSelfStock(803000, 1, "3", "[{\"market\":\"2000\",\"code\":\"000002\"}]");
        // A non-empty queue key shows that the failed add was stored for a later replay.
        ModuleRecorder.waitFor(() -> !PbPreferenceEngine.getInstance()
                .getString(PREFS, "PbKey_SelfStock_Syn_Key", "").isEmpty());
        assertTrue(PbPreferenceEngine.getInstance().getString(PREFS, "PbKey_SelfStock_Syn_Key", "").contains("000002"));

        // Restarting with the live URL points the service at the working cloud. The sync then
        // replays the queued add: a reply with "msg" carries a result, the cloud receives
        // 2000,000002, and the queue key is emptied.
        startModule(cloudUrl);
        service.sycSelfStock(803000, 1);
        ModuleRecorder.Reply pushed = platform.next(r -> r.json.contains("\"msg\""));
        assertTrue(pushed.json.contains("result"));
        ModuleRecorder.waitFor(() -> cloud.stocks("42", "3").contains("2000,000002"));
        assertEquals("", PbPreferenceEngine.getInstance().getString(PREFS, "PbKey_SelfStock_Syn_Key", ""));
    }

    @Test
    public void refusedReplayStaysQueued() throws Exception {
        ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        String deadUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/selfstock";
        closed.close();
        startModule(deadUrl);
        service.addSelfStock(803000, 1, "3", "[{\"market\":\"2000\",\"code\":\"000002\"}]");
        ModuleRecorder.waitFor(() -> PbPreferenceEngine.getInstance()
                .getString(PREFS, "PbKey_SelfStock_Syn_Key", "").contains("000002"));

        // the cloud answers the sync but refuses the replay (the plate changed meanwhile)
        HttpServer refusing = LoopbackHttp.serve(0, "/selfstock", exchange -> LoopbackHttp.reply(exchange, 200, "application/json;charset=UTF-8",
                LoopbackHttp.body(exchange).contains("getstock") ? "{\"result\":\"0\",\"data\":[]}" : "{\"result\":\"-13\"}"));
        try {
            startModule("http://127.0.0.1:" + refusing.getAddress().getPort() + "/selfstock");
            service.sycSelfStock(803000, 1);
            // The -13 appears in the reply, and the queued 000002 entry is still stored
            // afterwards.
            assertTrue(platform.next(r -> r.json.contains("\"msg\"")).json.contains("-13"));
            assertTrue(PbPreferenceEngine.getInstance().getString(PREFS, "PbKey_SelfStock_Syn_Key", "").contains("000002"));
        } finally {
            // Stopping the server in finally releases its port even when an assertion fails.
            refusing.stop(0);
        }
    }
}
