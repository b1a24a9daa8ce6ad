package com.galrero.pbmobile.news;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.h5browser.engine.interfaces.ytz.YTZInterface;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.PbMsgCenterActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbMsgController;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18 (news): the news list, the financial calendar, a news detail and the message centre load their pages. */
@RunWith(RobolectricTestRunner.class)
public class PbNewsTest {

    private static String lastUrl(android.app.Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((android.webkit.WebView) activity.findViewById(R.id.pbwv)).getLastLoadedUrl();
    }

    @Test
    public void newsPageOpensTheNewsListAndTheCalendar() {
        PbNewsActivity news = Robolectric.buildActivity(PbNewsActivity.class,
                new Intent().putExtra("pageId", 904000)).setup().get();
        assertEquals(news.getString(R.string.IDS_jryw),
                ((TextView) news.findViewById(R.id.tv_public_head_middle_name)).getText().toString());
        assertTrue(lastUrl(news), lastUrl(news).endsWith("info/index.html"));

        PbNewsActivity calendar = Robolectric.buildActivity(PbNewsActivity.class,
                new Intent().putExtra("pageId", 904001)).setup().get();
        assertEquals(calendar.getString(R.string.IDS_cjrl),
                ((TextView) calendar.findViewById(R.id.tv_public_head_middle_name)).getText().toString());
        assertTrue(lastUrl(calendar).contains("FinancialCalendar"));
    }

    @Test
    public void newsDetailAndMessageCentreLoadTheirLocalPages() {
        PbNewsDetailActivity detail = Robolectric.buildActivity(PbNewsDetailActivity.class,
                new Intent().putExtra("url", "info/view/detail.html?id=1")).setup().get();
        assertTrue(lastUrl(detail), lastUrl(detail).endsWith("info/view/detail.html?id=1"));

        PbMsgCenterActivity centre = Robolectric.buildActivity(PbMsgCenterActivity.class,
                new Intent().putExtra("url", "message/index.html")).setup().get();
        assertTrue(lastUrl(centre), lastUrl(centre).endsWith("message/index.html"));
    }

    /** The JSON the page's callback got last, once it holds the text (at most 5 s). */
    private static JSONObject callback(ShadowWebView web, String part) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            String js = web.getLastEvaluatedJavascript();
            if (js != null && js.contains(part)) {
                return (JSONObject) JSONValue.parse(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
            }
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        throw new AssertionError("no callback with " + part + ", last: " + web.getLastEvaluatedJavascript());
    }

    @Test
    public void messageCentreListsANoticeTypeAndReadingItLowersTheUnreadCount() throws Exception {
        // the singletons the application set up for the process, pointed at this test's application
        android.app.Application app = RuntimeEnvironment.getApplication();
        PbPreferenceEngine.getInstance().init(app);
        PbGlobalData.getInstance().setApplicationContext(app);
        PbPlatMainController.getInstance().initialize(app);
        PbPlatMainController.getInstance().registerDataCallBack(new PbMsgController(PbUIManager.getInstance()));

        PbMsgCenterActivity centre = Robolectric.buildActivity(PbMsgCenterActivity.class,
                new Intent().putExtra("url", "message/index.html")).setup().get();
        ShadowWebView web = shadowOf((android.webkit.WebView) centre.findViewById(R.id.pbwv));
        YTZInterface messages = (YTZInterface) web.getJavascriptInterface("pbEMSG");
        assertEquals(1, messages.ytzGetUnReadMsgCountByType(2));

        // the page asks the cloud for the trade reminders (type 2) and lists them
        messages.ytzHandleMsgHistoryQuery(2, "");
        JSONObject reply = callback(web, "\"functionNO\":8");
        JSONArray list = (JSONArray) ((JSONObject) reply.get("jData")).get("Data");
        assertEquals(1, list.size());
        JSONObject notice = (JSONObject) list.get(0);
        assertEquals("交易提醒", notice.getAsString("title"));

        // opened, it is read
        messages.ytzUpdateReaded(notice.getAsString("id"));
        assertEquals(0, messages.ytzGetUnReadMsgCountByType(2));

        // a notice that is not there is answered with the module's error
        messages.ytzGetMsgInfo("999");
        reply = callback(web, "\"functionNO\":112");
        assertEquals(-1, ((Number) reply.get("errorCode")).intValue());
        assertEquals("消息不存在", ((JSONObject) reply.get("jData")).getAsString("Message"));
    }
}
