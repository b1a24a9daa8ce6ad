package com.galrero.informationservice;

import android.app.Application;
import android.content.Context;

import com.galrero.commutils.ModuleRecorder;
import com.galrero.informationmodule.PbInformationModule;
import com.galrero.informationservice.interf.PbInformationModuleServiceInterface;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** News list (job 18): the news module answers a list query from the news server, then from its cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the base layer builds and runs without the app's UI
public class PbInformationServiceTest {

    private static final String NEWS = "{\"Indexes\":[{\"ID\":\"1\",\"Title\":\"\u65b0\u95fb\",\"Pubtime\":\"2024-01-02\"}]}";

    private HttpServer server;
    private final List<String> queries = new CopyOnWriteArrayList<String>();

    @Before
    public void startNewsServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/list", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] body = NEWS.getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopNewsServer() {
        server.stop(0);
    }

    @Test
    public void listQueryIsAnsweredFromServerThenFromCache() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String confPath = ModuleRecorder.writeConf(app, "infoserver.cfg",
                ("{\"infoListUrl\":\"" + base + "/list?\",\"infoDetailUrl\":\"" + base + "/detail?\"}").getBytes("UTF-8"));
        ModuleRecorder platform = new ModuleRecorder();
        PbInformationModule module = PbInformationModule.getInstance();
        module.init(app, 90004, confPath, platform, platform);
        module.start();
        PbInformationModuleServiceInterface news =
                (PbInformationModuleServiceInterface) platform.service("PbModuleInformation");

        String query = "{\"groupIDs\":[\"12\"],\"count\":\"20\"}";
        assertTrue(news.inforQueryListWithJson(904000, 904001, query) > 0);
        ModuleRecorder.Reply fromServer = platform.next(r -> r.receiver == 904001);
        assertEquals(90004, fromServer.moduleId);
        assertEquals(NEWS, fromServer.json);
        assertEquals("gcount=1&group1=12&count=20", queries.get(0));

        news.inforQueryListWithJsonRe(904000, 904002, query);
        ModuleRecorder.Reply fromCache = platform.next(r -> r.receiver == 904002);
        assertEquals(NEWS, fromCache.json);
        assertEquals(1, queries.size());
        module.stop();
    }
}
