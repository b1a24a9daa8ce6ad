/*
 * Robolectric tests of the share flow: a page's share link goes through the activity's web-view
 * client, which opens a popup grid of destinations, and tapping a cell passes the share to an
 * installed messaging app. Fake package records for the WeChat and QQ packages are installed with
 * the package-manager shadow before the page opens, because both sends look for them. The first
 * test covers the whole path: it checks the intent started for WeChat, the JavaScript callback
 * sent back to the page and the silent QQ send. The second test checks that an empty app id leaves
 * the manager's share list empty.
 */
package com.galrero.pbmobile.sharemanager;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.galrero.pbmobile.PbAppStartTest;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing: a page's share link asks its web-view activity (PbWebViewBaseActivity) for the share
 * panel, which offers WeChat friend, WeChat moments and QQ with the app ids of PbMain.cfg, and the chosen
 * share is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PbShareTest {

    /** WeChat's signing certificate, which the served WeChat open SDK checks before it takes an app for WeChat. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355040613023836"
            + "31123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c"
            + "54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a30380603"
            + "55040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e74204365"
            + "6e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d343130313131313433"
            + "3933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713"
            + "085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e292043"
            + "6f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f752052657365617263"
            + "6820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a"
            + "864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d6"
            + "0cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba"
            + "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e9302"
            + "03010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce5458"
            + "42d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9"
            + "d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b8914"
            + "99";

    /**
     * The test's Robolectric application, read for the activities it started and the toasts it
     * showed.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a package with the shadow package manager so the app finds it installed; a null
     * signature leaves the signatures array null, which the QQ share below accepts.
     */
    private static void install(String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signature == null ? null : new Signature[] {signature};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Loads the page's share link, as its share button does, and returns the panel that opens. */
    private static PopupWindow share(PbWebViewWithNativeTitleActivity page, String url, String title) throws Exception {
        // Title, description and target url are each URL-encoded in UTF-8, so the Chinese text and
        // the url's own ':' and '/' stay inside their query values.
        String link = "pobo:pageId=800012&type=0&title=" + URLEncoder.encode(title, "UTF-8")
                + "&des=" + URLEncoder.encode("沪指收涨", "UTF-8") + "&url=" + URLEncoder.encode(url, "UTF-8");
        // True means the client handles the pobo: link itself instead of letting the web view
        // navigate to it.
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, link));
        // Drains the main looper so that any posted work that opens the panel has run before the
        // latest popup is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Builds the cell's view from the adapter, not from the laid-out grid, and passes the position
     * again as the row id; positions follow the panel's order, so 0 is WeChat friend and 2 is QQ.
     */
    private static void tap(PopupWindow panel, int position) {
        GridView grid = (GridView) panel.getContentView().findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageShareGoesToWeChatAndQQ() throws Exception {
        // The app is started first so that its configuration, which holds the share app ids, is
        // loaded before the page opens.
        PbAppStartTest.startApp();
        install("com.tencent.mm", new Signature(WECHAT_CERT));
        install("com.tencent.mobileqq", null);
        Intent intent = new Intent(app, PbWebViewWithNativeTitleActivity.class)
                .putExtra("url", "message/view/detail.html").putExtra("title", "消息详情");
        // setup() takes the activity through create, start and resume and makes it visible.
        PbWebViewWithNativeTitleActivity page = Robolectric.buildActivity(PbWebViewWithNativeTitleActivity.class, intent).setup().get();
        // the page loads 75 ms after the activity starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(75));
        // Drops the activities started during setup, so that the next started activity read later
        // is the share's own intent.
        shadowOf(app).clearNextStartedActivities();
        // Resets toasts so the final null check sees only toasts raised by the shares.
        ShadowToast.reset();

        PopupWindow panel = share(page, "https://example.org/news/1", "今日要闻");
        assertTrue(panel.isShowing());
        // Three cells, one for each destination.
        assertEquals(3, ((GridView) panel.getContentView().findViewById(R.id.gridview)).getAdapter().getCount());
        tap(panel, 0);
        assertFalse(panel.isShowing());
        // WeChat is opened with the web page to send to a friend, from the app id of PbMain.cfg
        Intent weChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", weChat.getComponent().getPackageName());
        assertEquals("https://example.org/news/1", weChat.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("今日要闻", weChat.getStringExtra("_wxobject_title"));
        // The title and url come straight from the share link's parameters, and the request
        // content carries the configured app id.
        assertEquals("weixin://sendreq?appid=wx0000000000000001", weChat.getStringExtra("_mmessage_content"));
        // and the page is told which destination was tapped
        assertEquals("javascript:callback('{\"functionNO\":\"102001\",\"shareTap\":\"0\"}')",
                shadowOf(page.webView).getLastLoadedUrl());

        // QQ takes the share (the QQ app is there), so nothing is reported
        panel = share(page, "https://example.org/news/2", "盘后点评");
        // Position 2 is the QQ cell.
        tap(panel, 2);
        assertFalse(panel.isShowing());
        // A null latest toast means nothing was shown since the reset, so the QQ share raised no
        // error message.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noConfiguredAppIdShowsNoPanel() {
        PbShareDataInterface.WxDataBean friend = new PbShareDataInterface.WxDataBean();
        friend.appId = "";
        // setShareData returns the manager itself, so show is called on the same singleton; here
        // it gets a null first argument and only the application as context.
        PbShareManager.getInstance().setShareData(friend).show(null, app);
        // With an empty app id, show leaves the singleton's shares list empty.
        assertTrue(PbShareManager.getInstance().shares.isEmpty());
    }
}
