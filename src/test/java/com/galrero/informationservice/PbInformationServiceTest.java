/*
 * Starts a local news server on a free port and writes a config file that points the news module's
 * list and detail URLs at it. A ModuleRecorder is passed as both platform arguments and later
 * hands out the module's service by name. A list query is first answered from the server. After
 * the server stops, the same query through the Re variant must return the identical JSON string.
 */
package com.galrero.informationservice;

import android.app.Application;
import android.content.Context;

import com.galrero.commutils.ModuleRecorder;
import com.galrero.informationmodule.PbInformationModule;
import com.galrero.informationservice.interf.PbInformationModuleServiceInterface;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import newsserver.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** News list: the news module answers a list query from the news server, then from its cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the base layer builds and runs without the app's UI
public class PbInformationServiceTest {

    @Test
    public void listQueryIsAnsweredFromServerThenFromCache() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NewsServer server = new NewsServer();
        // start(0) returns the port actually bound, so both URLs follow whatever port the system
        // chose.
        String base = "http://127.0.0.1:" + server.start(0);
        String confPath = ModuleRecorder.writeConf(app, "infoserver.cfg",
                ("{\"infoListUrl\":\"" + base + "/news/list?\",\"infoDetailUrl\":\"" + base + "/news/detail?\"}").getBytes("UTF-8"));
        ModuleRecorder platform = new ModuleRecorder();
        PbInformationModule module = PbInformationModule.getInstance();
        // The module reaches the platform only through this recorder, which also receives its
        // replies.
        module.init(app, 90004, confPath, platform, platform);
        module.start();
        PbInformationModuleServiceInterface news =
                (PbInformationModuleServiceInterface) platform.service("PbModuleInformation");

        // the two newest items of column 12
        String query = "{\"groupIDs\":[\"12\"],\"count\":\"2\"}";
        assertTrue(news.inforQueryListWithJson(904000, 904001, query) > 0);
        // Replies are told apart by receiver: 904001 for this query, and 904002 for the one sent
        // after the server stops.
        ModuleRecorder.Reply fromServer = platform.next(r -> r.receiver == 904001);
        assertEquals(90004, fromServer.moduleId);
        JSONArray indexes = (JSONArray) ((JSONObject) JSONValue.parse(fromServer.json)).get("Indexes");
        assertEquals(2, indexes.size());
        assertEquals("沪深两市成交额回升", ((JSONObject) indexes.get(0)).getAsString("Title"));
        assertEquals("央行开展逆回购操作", ((JSONObject) indexes.get(1)).getAsString("Title"));

        // with the server gone, the cache answers
        server.stop();
        news.inforQueryListWithJsonRe(904000, 904002, query);
        ModuleRecorder.Reply fromCache = platform.next(r -> r.receiver == 904002);
        // With no server running, an equal JSON string can only come from what the module kept
        // from the first answer.
        assertEquals(fromServer.json, fromCache.json);
        module.stop();
    }
}
