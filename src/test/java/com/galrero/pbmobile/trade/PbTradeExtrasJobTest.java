/*
 * Exercises the extras reached from the trade side menu under Robolectric: the settlement
 * statement (native and web), password change typed on the page's own digit keyboard, bank
 * transfer through the web page's JavaScript interface, the menu's navigation, and the saved
 * quick-count settings of the futures and stock order keyboards. Futures tests log in with type 8
 * and open the detail activity on cu2412 in market 2000. Each page the app opens is built from the
 * intent it asked to start, fetched with PbTradeJobSupport.started. Web results are read from the
 * ShadowWebView: either the last loaded data or the last evaluated callback script, parsed as
 * JSON.
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.h5browser.engine.interfaces.wt.WTInterface;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import jsdserver.StatementSiteServer;

import static com.galrero.pbmobile.trade.PbTradeJobSupport.idleUntil;
import static com.galrero.pbmobile.trade.PbTradeJobSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Trade extras: settlement statement, password change, bank transfer, the trade menu's pages, keyboard settings. */
@RunWith(RobolectricTestRunner.class)
public class PbTradeExtrasJobTest {

    /** The futures order page (login type 8) whose side menu holds the extras. */
    private static View openFuturesPage() throws Exception {
        // Quotes for the market are connected before the login and before the page is built, so
        // the page has prices to show.
        PbTradeJobSupport.connectQuotes((short) 2000);
        PbTradeJobSupport.login("8", "800001", "888888");
        Intent intent = new Intent().putExtra("MarketID", (short) 2000).putExtra("ContractID", "cu2412");
        // The market and contract reach the page as intent extras, not through the global current
        // option.
        final View root = Robolectric.buildActivity(PbTradeDetailActivity.class, intent).setup().get().getWindow().getDecorView();
        // The wait ends once the latest price text is made only of digits and dots, that is, once
        // a real quote is shown; a placeholder or an empty text does not match.
        idleUntil(() -> PbTradeJobSupport.text(root, R.id.tv_new_price).matches("[0-9.]+"));
        return root;
    }

    @Test
    public void settlementStatementShowsTheAccount() throws Exception {
        PbTradeJobSupport.login("8", "800001", "888888");
        PbTradeJSDActivity page = Robolectric.buildActivity(PbTradeJSDActivity.class).setup().get();
        final TextView text = page.findViewById(R.id.tv_txt);
        // The statement text arrives asynchronously; the account number is only checked after the
        // balance line has appeared.
        idleUntil(() -> text.getText().toString().contains("资金余额"));
        assertTrue(text.getText().toString().contains("800001"));
        assertTrue(page.findViewById(R.id.btn_jyjsd).isEnabled());
        page.findViewById(R.id.btn_jyjsd).performClick();
        // The button's click finishes the page.
        assertTrue(page.isFinishing());
    }

    /**
     * The web view's form post as the device's browser makes it (Robolectric's web view loads nothing): the form goes
     * to the address and its answer is the page shown; a connection that fails is the client's error.
     */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        @RealObject
        private WebView real;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                connection.getOutputStream().write(postData);
                InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                loadDataWithBaseURL(url, new Scanner(in, "UTF-8").useDelimiter("\\A").next(), "text/html", "utf-8", null);
                getWebViewClient().onPageFinished(real, url);
            } catch (IOException e) {
                getWebViewClient().onReceivedError(real, WebViewClient.ERROR_CONNECT, e.toString(), url);
            }
        }
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void settlementSiteShowsTheAccountsStatement() throws Exception {
        // the statement site at the address the app's PbCommConfig.ini names (on this machine)
        View root = openFuturesPage();
        URL url = new URL(PbGlobalData.getInstance().getTradeJSDURL());
        // The address must be local before a server is started on its port and path, so the test
        // never posts to a remote site.
        assertEquals("127.0.0.1", url.getHost());
        StatementSiteServer site = new StatementSiteServer();
        site.start(url.getPort(), url.getPath());
        // The finally block stops the server even when an assertion fails.
        try {
            root.findViewById(R.id.trademenu_settlement).performClick();
            PbTradeJSDWebActivity page = Robolectric.buildActivity(PbTradeJSDWebActivity.class,
                    started(PbTradeJSDWebActivity.class)).setup().get();
            final ShadowWebView web = shadowOf(page.webView);
            // The page counts as loaded once PostingWebView has handed it data.
            idleUntil(() -> web.getLastLoadDataWithBaseURL() != null);
            String statement = web.getLastLoadDataWithBaseURL().data;
            assertTrue(statement, statement.contains("客户号 800001  客户名称 期货测试"));
            assertTrue(statement, statement.contains("<td>cu2412 沪铜2412</td><td>买</td><td>2</td>"));
            assertTrue(page.findViewById(R.id.btn_trade_jyjsd).isEnabled());
            // A connection error would surface as a load-failure dialog, so its absence shows the
            // post succeeded.
            assertFalse(PbTradeJobSupport.dialogShowing("加载失败"));
        } finally {
            site.stop();
        }
    }

    /** Types into a password field with the page's own digit keyboard. */
    private static void typePassword(PbTradePwdChangeActivity page, int field, String digits) {
        EditText edit = page.findViewById(field);
        // A touch-up event on the field opens the digit keyboard popup that latestPopup then
        // returns.
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        View keyboard = PbTradeJobSupport.latestPopup();
        for (char c : digits.toCharArray()) {
            PbTradeJobSupport.clickText(keyboard, String.valueOf(c));
        }
        // Only the length is compared, which shows each key press added exactly one character.
        assertEquals(digits.length(), edit.getText().length());
    }

    /**
     * Enters the old password, then the new one twice, and submits. It returns without waiting;
     * callers wait for the result dialog.
     */
    private static PbTradePwdChangeActivity changePassword(String old, String fresh) {
        // the start unpacks the app's config (pbres), where the page reads its password types, into this test's files
        PbPlatMainController.getInstance().initialize(RuntimeEnvironment.getApplication());
        // Must run after initialize and before the page is built, since the page reads its
        // password types from the unpacked config.
        PbPlatMainController.getInstance().copyPbresConf(null, null, "pbres.zip", true);
        PbGlobalData.getInstance().initAppPrivate(PbMobileApplication.getInstance());
        PbTradePwdChangeActivity page = Robolectric.buildActivity(PbTradePwdChangeActivity.class).setup().get();
        typePassword(page, R.id.edit_mima_old, old);
        typePassword(page, R.id.edit_mima, fresh);
        typePassword(page, R.id.edit_mima2, fresh);
        page.findViewById(R.id.btn_trade_mima_change).performClick();
        return page;
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        PbTradeJobSupport.login("7", "700001", "777777");
        PbTradePwdChangeActivity page = changePassword("777777", "135790");
        idleUntil(() -> PbTradeJobSupport.dialogShowing("密码修改成功"));
        // Confirming the success dialog is what finishes the page.
        PbTradeJobSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        assertTrue(page.isFinishing());
        // Logging in with the new password proves the change reached the trade side, not just the
        // page.
        assertTrue(PbTradeJobSupport.login("7", "700001", "135790") >= 0);
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        PbTradeJobSupport.login("0", "100001", "111111");
        PbTradePwdChangeActivity page = changePassword("123123", "246802");
        idleUntil(() -> PbTradeJobSupport.dialogShowing("原密码错误"));
        // On refusal the page stays open, and the unchanged old password still logs in below.
        assertFalse(page.isFinishing());
        assertTrue(PbTradeJobSupport.login("0", "100001", "111111") >= 0);
    }

    /** The reply the page's callback got last for the function, or null. */
    private static JSONObject reply(ShadowWebView web, int function) {
        // Expects a script of the form javascript:callback('<json>'). The prefix is cut off, and
        // so are the last two characters, the closing quote and parenthesis. For example,
        // javascript:callback('{"functionNO":6082}') yields {"functionNO":6082}.
        String call = web.getLastEvaluatedJavascript();
        if (call == null || !call.startsWith("javascript:callback('")) {
            return null;
        }
        JSONObject reply = (JSONObject) JSONValue.parse(call.substring("javascript:callback('".length(), call.length() - 2));
        // A reply for another function number gives null, so a stale callback is never taken for
        // this request.
        return ((Number) reply.get("functionNO")).intValue() == function ? reply : null;
    }

    private static JSONObject request(final ShadowWebView web, WTInterface wt, int function, String json) throws Exception {
        // The last script is saved before sending so that a callback left over from an earlier
        // request is not mistaken for this one's.
        final String last = web.getLastEvaluatedJavascript();
        assertTrue(wt.wtGeneralRequest(wt.wtGetCurrentConnectionCID(), function, json) >= 0);
        // the page gets its callback 500 ms after the reply
        long end = System.currentTimeMillis() + 30000;
        // The first test is reference identity: any newly evaluated script counts as new, even if
        // its text is equal.
        while (web.getLastEvaluatedJavascript() == last || reply(web, function) == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor advances the looper's clock by 100 ms per turn, so the delayed callback
            // fires after a few turns rather than after half a second of real time. The sleep
            // leaves background threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return reply(web, function);
    }

    private static String field(JSONObject reply, String key) {
        // Reads one key from the first row of jData's "data" array.
        return ((JSONObject) ((JSONArray) ((JSONObject) reply.get("jData")).get("data")).get(0)).getAsString(key);
    }

    @Test
    public void bankTransferFromTheMenuMovesMoney() throws Exception {
        View root = openFuturesPage();
        root.findViewById(R.id.trademenu_banktransfer).performClick();
        PbTradeMoreActivity page = Robolectric.buildActivity(PbTradeMoreActivity.class, started(PbTradeMoreActivity.class)).setup().get();
        final ShadowWebView web = shadowOf(page.webView);
        // the page loads its address 50 ms after it starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().endsWith("future/view/future-transfer-query.html"));
        // The page registers its bridge under the name "pbEWT"; requests go through it as the web
        // page's script would send them.
        WTInterface wt = (WTInterface) web.getJavascriptInterface("pbEWT");

        JSONObject before = request(web, wt, 6082, "{}");
        JSONObject in = request(web, wt, 6081, "{\"220\":\"50000\"}");
        assertEquals(0L, ((Number) in.get("errorCode")).longValue());
        JSONObject after = request(web, wt, 6082, "{}");
        // 6081 with 50000 must raise field 91 by exactly that much and lower field 224 by the
        // same; for example, 100000 in 91 becomes 150000.
        assertEquals(Double.parseDouble(field(before, "91")) + 50000, Double.parseDouble(field(after, "91")), 0.001);
        assertEquals(Double.parseDouble(field(before, "224")) - 50000, Double.parseDouble(field(after, "224")), 0.001);

        // more than the account has free cannot go out to the bank
        JSONObject out = request(web, wt, 6080, "{\"220\":\"99999999\"}");
        assertTrue(((Number) out.get("errorCode")).longValue() < 0);
        // The refusal's message is read from key "2" of jData.
        assertEquals("可转出资金不足", ((JSONObject) out.get("jData")).getAsString("2"));
        // A fresh 6082 query after the refusal must show field 91 unchanged.
        assertEquals(field(after, "91"), field(request(web, wt, 6082, "{}"), "91"));
    }

    @Test
    public void tradeMenuOpensItsPages() throws Exception {
        View root = openFuturesPage();
        root.findViewById(R.id.trademenu_settlement).performClick();
        // started drains every queued start each time, so each later check only sees starts made
        // after the previous one.
        assertNotNull(started(PbTradeJSDWebActivity.class));
        root.findViewById(R.id.trademenu_password).performClick();
        assertNotNull(started(PbTradePwdChangeActivity.class));
        root.findViewById(R.id.trademenu_banktransfer).performClick();
        Intent more = started(PbTradeMoreActivity.class);
        assertEquals("future/view/future-transfer-query.html", more.getStringExtra("url"));

        // the more page's own links open the app's pages
        PbTradeMoreActivity page = Robolectric.buildActivity(PbTradeMoreActivity.class, more).setup().get();
        ShadowWebView web = shadowOf(page.webView);
        // The client must claim the pobo: link, returning true, and start the password page for
        // page id 802004.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page.webView, "pobo:pageId=802004"));
        assertNotNull(started(PbTradePwdChangeActivity.class));
    }

    @Test
    public void futuresCountSettingsReachTheOrderKeyboard() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditText quantity = new EditText(host);
        // The "8" argument and the null are passed exactly as the order page would; the keyboard
        // is bound to the quantity field.
        PbQHOrderCountKeyBoard keyboard = new PbQHOrderCountKeyBoard("8", host, null, quantity);
        keyboard.getContentView().findViewById(R.id.pb_key_setting).performClick();
        PbTradeKeyBoradSettingActivity settings = Robolectric.buildActivity(PbTradeKeyBoradSettingActivity.class,
                started(PbTradeKeyBoradSettingActivity.class)).setup().get();
        ((EditText) settings.findViewById(R.id.et_count_first)).setText("3");
        ((EditText) settings.findViewById(R.id.et_count_fourth)).setText("0");
        // Back is sent as a key press; the test expects the typed counts to be saved by the time
        // the page leaves.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // Rebinding the field makes the keyboard read the saved counts again and relabel its
        // buttons.
        keyboard.setInputText(quantity);
        assertEquals("3手", ((TextView) keyboard.getContentView().findViewById(R.id.btn_count_first)).getText().toString());
        // The second count was not edited, so its default of 10 still shows.
        assertEquals("10手", ((TextView) keyboard.getContentView().findViewById(R.id.btn_count_second)).getText().toString());
        // a count of 0 is not kept: the default stands
        assertEquals("20手", ((TextView) keyboard.getContentView().findViewById(R.id.btn_count_fourth)).getText().toString());
    }

    @Test
    public void stockAmountSettingsReachTheOrderKeyboard() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditText amount = new EditText(host);
        PbZqOrderCountKeyBoard keyboard = new PbZqOrderCountKeyBoard(host, null, amount);
        View content = keyboard.getContentView();
        // The fixed-amount mode is selected before the settings are opened; the settings page then
        // shows "5" as the first count.
        content.findViewById(R.id.pb_zq_xd_num_fixnum_radio).performClick();
        content.findViewById(R.id.pb_key_setting).performClick();
        PbZQAmountKeyBoradSettingActivity settings = Robolectric.buildActivity(PbZQAmountKeyBoradSettingActivity.class,
                started(PbZQAmountKeyBoradSettingActivity.class)).setup().get();
        assertEquals("5", ((EditText) settings.findViewById(R.id.et_count_first)).getText().toString());
        ((EditText) settings.findViewById(R.id.et_count_first)).setText("2");
        ((EditText) settings.findViewById(R.id.et_count_third)).setText("30");
        // Here the header's back button, not the key, saves the counts and finishes the page.
        settings.findViewById(R.id.img_public_head_left_back).performClick();
        assertTrue(settings.isFinishing());

        keyboard.bindEditText(amount);
        // The saved number is shown with the 万股 suffix, so "2" becomes "2万股".
        assertEquals("2万股", ((TextView) content.findViewById(R.id.btn_count_first)).getText().toString());
        assertEquals("30万股", ((TextView) content.findViewById(R.id.btn_count_third)).getText().toString());
    }
}
