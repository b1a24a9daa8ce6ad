/*
 * Drives the news pages through Robolectric. PbNewsActivity takes its title and local page from
 * the pageId extra, and PbNewsDetailActivity and PbMsgCenterActivity load their url extra. The
 * tests call the pbEMSG and pbEINFO JavaScript bridges directly, as the pages' scripts would.
 * Replies come back as JavaScript evaluated on the shadow WebView, which callback polls and parses
 * into JSON. Tests that need news start a NewsServer on the loopback port of
 * PbInfoConstant.LIST_ROOT_URL, and stopNewsServer shuts it after each test.
 */
package com.galrero.pbmobile.news;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.h5browser.engine.interfaces.info.INFOInterface;
import com.galrero.h5browser.engine.interfaces.ytz.YTZInterface;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.informationutils.PbInfoConstant;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbQhDetailNewsView;
import com.galrero.pbmobile.hq.PbMarketListTest;
import com.galrero.pbmobile.selfstock.PbAppRun;
import com.galrero.pbmobile.settings.PbMsgCenterActivity;
import com.galrero.pbmobile.stockdetail.PbContractDetailTest;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbMsgController;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.util.concurrent.TimeUnit;

import newsserver.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * News: the news list, the financial calendar, a news detail and the message centre load their pages; the
 * news come from the news server that infoserver.cfg names (here the news-server stand-in on loopback).
 */
@RunWith(RobolectricTestRunner.class)
public class PbNewsTest {

    /**
     * Runs the main looper's pending tasks first, so that a loadUrl posted during setup has
     * reached the WebView, then reads the last URL the shadow recorded for the page's pbwv view.
     */
    private static String lastUrl(android.app.Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((android.webkit.WebView) activity.findViewById(R.id.pbwv)).getLastLoadedUrl();
    }

    @Test
    public void newsPageOpensTheNewsListAndTheCalendar() {
        // pageId 904000 gives the news list: the header shows IDS_jryw and the page ends in
        // info/index.html, while 904001 below gives the calendar page.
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
    public void newsPageWithoutExtrasOpensTheNewsList() {
        // With no pageId extra at all, the activity falls back to the same title and page as
        // 904000.
        PbNewsActivity news = Robolectric.buildActivity(PbNewsActivity.class, new Intent()).setup().get();
        assertEquals(news.getString(R.string.IDS_jryw),
                ((TextView) news.findViewById(R.id.tv_public_head_middle_name)).getText().toString());
        assertTrue(lastUrl(news), lastUrl(news).endsWith("info/index.html"));
    }

    @Test
    public void newsDetailAndMessageCentreLoadTheirLocalPages() {
        // The url extra is relative and only its suffix is asserted, so whatever base the activity
        // puts in front is left open.
        PbNewsDetailActivity detail = Robolectric.buildActivity(PbNewsDetailActivity.class,
                new Intent().putExtra("url", "info/view/detail.html?id=1")).setup().get();
        assertTrue(lastUrl(detail), lastUrl(detail).endsWith("info/view/detail.html?id=1"));

        PbMsgCenterActivity centre = Robolectric.buildActivity(PbMsgCenterActivity.class,
                new Intent().putExtra("url", "message/index.html")).setup().get();
        assertTrue(lastUrl(centre), lastUrl(centre).endsWith("message/index.html"));
    }

    /** The JSON the page's callback got last, once it holds the text (at most 5 s). */
    private static JSONObject callback(ShadowWebView web, String part) throws InterruptedException {
        // Each of the 250 rounds gives the looper 20 ms to run posted callbacks and sleeps 20 ms
        // so background threads can answer, which bounds the wait near 5 s of wall time.
        for (int i = 0; i < 250; i++) {
            String js = web.getLastEvaluatedJavascript();
            // Only a script containing part counts, so earlier unrelated evaluations are skipped;
            // the JSON is cut from the first '{' to the last '}', e.g. cb({"a":1}) yields {"a":1}.
            if (js != null && js.contains(part)) {
                return (JSONObject) JSONValue.parse(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
            }
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The message carries the last script seen, to show what arrived instead.
        throw new AssertionError("no callback with " + part + ", last: " + web.getLastEvaluatedJavascript());
    }

    @Test
    public void messageCentreListsANoticeTypeAndReadingItLowersTheUnreadCount() throws Exception {
        // the singletons the application set up for the process, pointed at this test's application
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Each singleton gets this test's application before the activity opens, and
        // registerDataCallBack routes the platform's replies to a PbMsgController, which is how
        // the query answers below reach the page.
        PbPreferenceEngine.getInstance().init(app);
        PbGlobalData.getInstance().setApplicationContext(app);
        PbPlatMainController.getInstance().initialize(app);
        PbPlatMainController.getInstance().registerDataCallBack(new PbMsgController(PbUIManager.getInstance()));

        PbMsgCenterActivity centre = Robolectric.buildActivity(PbMsgCenterActivity.class,
                new Intent().putExtra("url", "message/index.html")).setup().get();
        ShadowWebView web = shadowOf((android.webkit.WebView) centre.findViewById(R.id.pbwv));
        YTZInterface messages = (YTZInterface) web.getJavascriptInterface("pbEMSG");
        // The seeded data holds one unread notice of type 2 before anything is read.
        assertEquals(1, messages.ytzGetUnReadMsgCountByType(2));

        // the page asks the cloud for the trade reminders (type 2) and lists them
        messages.ytzHandleMsgHistoryQuery(2, "");
        // functionNO 8 tags the history-query reply, so the wait ignores any other script the page
        // evaluates.
        JSONObject reply = callback(web, "\"functionNO\":8");
        JSONArray list = (JSONArray) ((JSONObject) reply.get("jData")).get("Data");
        assertEquals(1, list.size());
        JSONObject notice = (JSONObject) list.get(0);
        assertEquals("交易提醒", notice.getAsString("title"));

        // opened, it is read
        messages.ytzUpdateReaded(notice.getAsString("id"));
        // Marking the notice read by its id drops the type-2 unread count from 1 to 0.
        assertEquals(0, messages.ytzGetUnReadMsgCountByType(2));

        // a notice that is not there is answered with the module's error
        messages.ytzGetMsgInfo("999");
        // functionNO 112 tags the message-info reply; the unknown id 999 comes back with errorCode
        // -1.
        reply = callback(web, "\"functionNO\":112");
        assertEquals(-1, ((Number) reply.get("errorCode")).intValue());
        assertEquals("消息不存在", ((JSONObject) reply.get("jData")).getAsString("Message"));
    }

    private NewsServer newsServer;

    /** The news server stand-in at the address of the app's news setting (infoserver.cfg, on this machine). */
    private void startNewsServer() throws Exception {
        URL list = new URL(PbInfoConstant.LIST_ROOT_URL);
        assertEquals("127.0.0.1", list.getHost());
        // PbAppRun.holdPort is called with the port before the server binds it, as
        // PbContractDetailMoreTest does for the same port.
        PbAppRun.holdPort(list.getPort());
        newsServer = new NewsServer();
        newsServer.start(list.getPort());
    }

    @After
    public void stopNewsServer() {
        // Only tests that called startNewsServer set the field, so the rest pass straight through.
        if (newsServer != null) {
            newsServer.stop();
        }
    }

    @Test
    public void futuresDetailNewsTabListsTheContractsNews() throws Exception {
        startNewsServer();
        // Quotes are connected before the page is built, and idle(30) gives the page time to load
        // before the news tab is tapped.
        PbMarketListTest.connectQuotes();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbMarketDetailActivity.class)
                .putExtra("market", (short) 2000).putExtra("code", "cu2412").putExtra("groupflag", (short) 100);
        ActivityController<PbMarketDetailActivity> detail = Robolectric.buildActivity(PbMarketDetailActivity.class, intent).setup();
        PbMarketListTest.idle(30);
        detail.get().findViewById(R.id.rb_gg_xinwen).performClick();
        View news = PbContractDetailTest.find(detail.get().getWindow().getDecorView(), PbQhDetailNewsView.class);
        ListView list = PbContractDetailTest.find(news, ListView.class);
        // Waits up to 5000 ms for exactly two rows, the items the server holds for this contract.
        PbAppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000);
        // the news of key cu24 (cu2412's first four characters), newest first
        assertTrue(PbMarketListTest.texts(list.getAdapter().getView(0, null, list)).contains("沪铜主力合约小幅上涨"));
        assertTrue(PbMarketListTest.texts(list.getAdapter().getView(1, null, list)).contains("铜期货周报"));
        detail.pause().stop().destroy();
    }

    @Test
    public void newsPageListsTheColumnsAndOpensOneAsTheNativeNewsDetail() throws Exception {
        startNewsServer();
        PbNewsActivity page = Robolectric.buildActivity(PbNewsActivity.class,
                new Intent().putExtra("pageId", 904000)).setup().get();
        PbWebView webView = page.findViewById(R.id.pbwv);
        ShadowWebView web = shadowOf(webView);
        // what info/index.html asks on load: its columns' news
        INFOInterface info = (INFOInterface) web.getJavascriptInterface("pbEINFO");
        // The query returns a positive value when it is sent; the answer arrives later through the
        // page callback whose script contains Indexes.
        assertTrue(info.inforQueryListWithJson("{\"groupIDs\":[\"12\",\"13\"],\"count\":\"20\"}") > 0);
        JSONArray items = (JSONArray) ((JSONObject) callback(web, "Indexes").get("jData")).get("Indexes");
        // Five items come from columns 12 and 13, newest first, so item 0 is the one the tap below
        // opens.
        assertEquals(5, items.size());
        JSONObject newest = (JSONObject) items.get(0);
        assertEquals("沪深两市成交额回升", newest.getAsString("Title"));

        // a tapped title opens the native news detail (page 904002) with the page for its id
        webView.getPbWebViewClient().shouldOverrideUrlLoading(webView,
                "pobo:pageId=904002&url=info/index.html?id=" + newest.getAsString("ID"));
        // A one-element array lets the lambda store the started intent, since a captured local
        // must be effectively final.
        Intent[] opened = new Intent[1];
        PbAppRun.waitFor(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        assertEquals(PbNewsDetailActivity.class.getName(), opened[0].getComponent().getClassName());
        PbNewsDetailActivity detail = Robolectric.buildActivity(PbNewsDetailActivity.class, opened[0]).setup().get();
        ShadowWebView detailWeb = shadowOf((android.webkit.WebView) detail.findViewById(R.id.pbwv));
        // The detail page loads the url carried in the started intent; its suffix shows that the
        // newest item's ID is n102.
        assertTrue(lastUrl(detail), lastUrl(detail).endsWith("info/index.html?id=n102"));
        // what the page asks with its id
        ((INFOInterface) detailWeb.getJavascriptInterface("pbEINFO")).inforQueryDetailWithJson("{\"id\":\"n102\"}");
        // The detail reply's jData holds the item's title and full content.
        JSONObject item = (JSONObject) callback(detailWeb, "Content").get("jData");
        assertEquals("沪深两市成交额回升", item.getAsString("Title"));
        assertEquals("两市半日成交额较昨日同期有所回升，银行板块走强。", item.getAsString("Content"));
    }

    @Test
    public void unknownNewsIdIsRefusedToTheDetailPage() throws Exception {
        startNewsServer();
        PbNewsDetailActivity detail = Robolectric.buildActivity(PbNewsDetailActivity.class,
                new Intent().putExtra("url", "info/index.html?id=n999")).setup().get();
        ShadowWebView web = shadowOf((android.webkit.WebView) detail.findViewById(R.id.pbwv));
        ((INFOInterface) web.getJavascriptInterface("pbEINFO")).inforQueryDetailWithJson("{\"id\":\"n999\"}");
        // Waits on Message, the key of the error reply's jData; the message names the unknown id.
        JSONObject reply = callback(web, "Message");
        assertEquals(-1, ((Number) reply.get("errorCode")).intValue());
        assertEquals("资讯不存在: n999", ((JSONObject) reply.get("jData")).getAsString("Message"));
    }
}
