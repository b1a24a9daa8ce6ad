package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.enginestub.EngineSeed;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.jni.NativeTradeRequestService;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;

import net.minidev.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Trade login: account types, nodes, password types, account switch, logout, reconnect. */
@RunWith(RobolectricTestRunner.class)
public class PbTradeLoginJobTest {

    /** The non-empty texts of the visible TextViews under the view. */
    public static java.util.List<String> texts(View view, java.util.List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) texts(((android.view.ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /** Opens the login page, types account and password (with the page's keyboard) and presses login. */
    private static PbTradeLoginOtherActivity login(String account, String key) throws Exception {
        PbTradeLoginOtherActivity activity = openLoginPage();
        typeAndLogin(activity, account, key.equals("1") ? "111111" : "222222");
        return activity;
    }

    /** The login page opened last, to pause and resume it around a chooser page. */
    private static ActivityController<PbTradeLoginOtherActivity> loginPage;

    public static PbTradeLoginOtherActivity openLoginPage() {
        loginPage = Robolectric.buildActivity(PbTradeLoginOtherActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return loginPage.get();
    }

    /** Types the account, then the password with the page's digit keyboard, and presses login. */
    public static void typeAndLogin(PbTradeLoginOtherActivity activity, String account, String password) throws Exception {
        View root = activity.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.edit_zhanghu)).setText(account);
        EditText passwordEdit = root.findViewById(R.id.edit_mima);
        passwordEdit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Field field = PbTradeLoginFragment.class.getDeclaredField("digitKeyboard");
        field.setAccessible(true);
        PopupWindow keyboard = (PopupWindow) field.get(activity.getSupportFragmentManager().getFragments().get(0));
        for (char c : password.toCharArray()) {
            keyboard.getContentView().findViewById(R.id.class.getField("digit_btn_" + c).getInt(null)).performClick();
        }
        root.findViewById(R.id.btn_trade_login).performClick();
    }

    /**
     * Taps the row (login type or trade node) that opens a chooser page, picks the item with the text there and
     * hands the chooser's result back to the login page, as the system does. Returns the chooser's rows.
     */
    public static java.util.List<String> choose(PbTradeLoginOtherActivity login, int rowId, int listId, String item) throws Exception {
        assertEquals(login, loginPage.get());
        return choose(loginPage, rowId, listId, item);
    }

    static java.util.List<String> choose(ActivityController<? extends Activity> page, int rowId, int listId, String item) throws Exception {
        Activity from = page.get();
        from.findViewById(rowId).performClick();
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        page.pause();
        ActivityController<? extends Activity> chooserPage = Robolectric.buildActivity(
                Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent).setup();
        Activity chooser = chooserPage.get();
        ListView list = chooser.findViewById(listId);
        java.util.List<String> rows = new ArrayList<String>();
        for (java.util.List<String> row : rows(list)) rows.addAll(row);
        int position = rowOf(list, item);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertTrue(chooser.isFinishing());
        chooserPage.pause();
        shadowOf(from).receiveResult(next.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        page.resume();
        chooserPage.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        return rows;
    }

    /** Waits until the login page closes (the login went through). */
    private static void loggedIn(final PbTradeLoginOtherActivity activity) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!activity.isFinishing()) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue("not logged in; page shows " + texts(activity.getWindow().getDecorView(), new ArrayList<String>())
                    + (d != null && d.isShowing() ? ", dialog " + texts(d.getWindow().getDecorView(), new ArrayList<String>()) : ""),
                    System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Before
    public void noAccountLoggedIn() {
        // the trade sessions of earlier tests in this JVM (static) are logged out, as at a new start
        PbJYDataManager.getInstance().clearTradeConnectData();
    }

    @After
    public void firstNodeAgain() {
        // the node choice is kept by the trade engine (static) for the next login of the JVM's tests
        PbModuleObject holder = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTradeSpeed", 0, holder);
        for (String type : new String[]{"0", "5", "6", "7", "8", "10"}) {
            ((PbTradeSpeedService) holder.mModuleObj).TSP_SetCurrentNode(type, 1, true);
        }
    }

    @Test
    public void loginWithSeedStockAccount() throws Exception {
        final PbTradeLoginOtherActivity activity = login("100001", "1");
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        assertEquals("100001", user.getAccount());
        assertEquals("0", user.getLoginType());
        assertTrue(PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag);
    }

    @Test
    public void wrongPasswordShowsEngineError() throws Exception {
        final PbTradeLoginOtherActivity activity = login("100001", "2");
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && texts(d.getWindow().getDecorView(), new ArrayList<String>()).contains("交易密码错误");
            }
        });
        assertFalse(activity.isFinishing());
    }

    /** The rows of a list as their texts, one list of texts a row. */
    private static java.util.List<java.util.List<String>> rows(ListView list) {
        java.util.List<java.util.List<String>> rows = new ArrayList<java.util.List<String>>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list), new ArrayList<String>()));
        }
        return rows;
    }

    private static int rowOf(ListView list, String text) {
        java.util.List<java.util.List<String>> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) return i;
        }
        throw new AssertionError(text + " not in " + rows);
    }

    /**
     * A futures account logs in beside the stock one (its login type picked on the type page); the account page
     * then switches back to the stock account and logs the futures one out.
     */
    @Test
    public void secondAccountOfAnotherTypeThenSwitchAndLogout() throws Exception {
        loggedIn(login("100001", "1"));
        int stockCid = PbJYDataManager.getInstance().getCurrentCid();

        PbTradeLoginOtherActivity page = openLoginPage();
        java.util.List<String> types = choose(page, R.id.rlayout_jiaoyileixing, R.id.lv_jy_type, "期货交易");
        assertTrue(types.toString(), types.contains("普通沪深交易"));
        assertEquals("期货交易", PbTradeJobSupport.text(page.getWindow().getDecorView(), R.id.tv_jiaoyileixing_input));
        typeAndLogin(page, "800001", "888888");
        loggedIn(page);
        assertEquals("800001", PbJYDataManager.getInstance().getCurrentUser().getAccount());
        assertEquals("8", PbJYDataManager.getInstance().getCurrentUser().getLoginType());

        PbTradeAccountSwitchActivity switcher = Robolectric.buildActivity(PbTradeAccountSwitchActivity.class).setup().get();
        ListView accounts = switcher.findViewById(R.id.lv_trade_account_switch);
        int stockRow = rowOf(accounts, "100001");
        rowOf(accounts, "800001");
        accounts.performItemClick(accounts.getAdapter().getView(stockRow, null, accounts), stockRow, stockRow);
        assertTrue(switcher.isFinishing());
        assertEquals(stockCid, PbJYDataManager.getInstance().getCurrentCid());

        switcher = Robolectric.buildActivity(PbTradeAccountSwitchActivity.class).setup().get();
        accounts = switcher.findViewById(R.id.lv_trade_account_switch);
        int futuresRow = rowOf(accounts, "800001");
        accounts.getAdapter().getView(futuresRow, null, accounts).findViewById(R.id.btn_already_acc_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PbTradeJobSupport.dialogShowing("确认退出该账号吗？"));
        PbTradeJobSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        shadowOf(Looper.getMainLooper()).idle();
        String list = rows(accounts).toString();
        assertFalse(list, list.contains("800001"));
        assertTrue(list, list.contains("100001"));
        assertEquals(stockCid, PbJYDataManager.getInstance().getCurrentCid());
        // the engine closed the futures connection
        assertFalse(PbJYDataManager.getInstance().getLoginList().contains("800001"));
    }

    /** A trade node on loopback: it accepts connections and holds them until closed (the node going down). */
    static final class LoopbackNode {
        final java.net.ServerSocket server;
        final java.util.List<java.net.Socket> links = new java.util.concurrent.CopyOnWriteArrayList<java.net.Socket>();

        LoopbackNode(int port) throws java.io.IOException {
            server = new java.net.ServerSocket();
            server.setReuseAddress(true);
            server.bind(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), port));
            Thread accept = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) links.add(server.accept());
                    } catch (java.io.IOException closed) {
                    }
                }
            });
            accept.setDaemon(true);
            accept.start();
        }

        void close() throws java.io.IOException {
            server.close();
            for (java.net.Socket link : links) link.close();
        }
    }

    /**
     * Logged in at the node 备用交易 (here a loopback server), the trade page sees the node drop the link: the app
     * reconnects by itself three times, then asks; once the node is back, 重新连接 connects again.
     */
    @Test
    public void droppedNodeLinkReconnectsOnRequest() throws Exception {
        LoopbackNode node = new LoopbackNode(0);
        JSONObject backup = (JSONObject) EngineSeed.get().list("tradeNodes").get(1);
        Object seedPort = backup.get("port");
        backup.put("port", node.server.getLocalPort());
        try {
            PbTradeJobSupport.connectQuotes((short) 1000);
            PbTradeLoginOtherActivity page = openLoginPage();
            choose(page, R.id.rlayout_jiaoyifuwuqi, R.id.lv_jy_server, "备用交易");
            assertEquals("备用交易", PbTradeJobSupport.text(page.getWindow().getDecorView(), R.id.tv_jiaoyifuwuqi_input));
            typeAndLogin(page, "100001", "111111");
            loggedIn(page);
            final int cid = PbJYDataManager.getInstance().getCurrentCid();
            Robolectric.buildActivity(PbTradeDetailActivity.class).setup();
            PbTradeJobSupport.idleFor(300);

            node.close();
            PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return PbTradeJobSupport.dialogShowing("交易连接出错");
                }
            });
            assertTrue(PbJYDataManager.getInstance().Request_Money(cid, 0, 0) < 0);

            node = new LoopbackNode(node.server.getLocalPort());
            PbTradeJobSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重新连接");
            final Dialog waiting = ShadowDialog.getLatestDialog();
            PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !waiting.isShowing();
                }
            });
            assertFalse(PbTradeJobSupport.dialogShowing("交易连接出错"));
            assertTrue(PbJYDataManager.getInstance().Request_Money(cid, 0, 0) >= 0);
        } finally {
            backup.put("port", seedPort);
            node.close();
        }
    }

    /** The password type page, opened from the password change page, switches that page to the fund password. */
    @Test
    public void passwordTypePageSwitchesToTheFundPassword() throws Exception {
        PbTradeJobSupport.login("0", "100001", "111111");
        // the start unpacks the app's config (pbres), where the page reads its password types
        PbPlatMainController.getInstance().initialize(RuntimeEnvironment.getApplication());
        PbPlatMainController.getInstance().copyPbresConf(null, null, "pbres.zip", true);
        PbGlobalData.getInstance().initAppPrivate(PbMobileApplication.getInstance());
        ActivityController<PbTradePwdChangeActivity> page = Robolectric.buildActivity(PbTradePwdChangeActivity.class).setup();
        assertTrue(texts(page.get().getWindow().getDecorView(), new ArrayList<String>()).contains("原交易密码"));
        java.util.List<String> types = choose(page, R.id.rlayout_mimaleixing, R.id.lv_jy_type, "资金密码");
        assertTrue(types.toString(), types.contains("交易密码"));
        java.util.List<String> shown = texts(page.get().getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("原资金密码"));
        assertFalse(shown.toString(), shown.contains("原交易密码"));
    }

    private static final String PHONE = "13800138000";

    /**
     * On the node 短信验证交易 (its config asks for an SMS check) the login opens the SMS page first, with no
     * phone checked yet; there the phone number asks for a code, which the stand-in's SMS gateway delivers.
     */
    private static ActivityController<PbTradeSmsVerificationActivity> smsCodeSent(PbTradeLoginOtherActivity page) throws Exception {
        PbPreferenceEngine.getInstance().saveString("tradeLoginConfig", "SmsVerifyPhoneNum", "");
        choose(page, R.id.rlayout_jiaoyifuwuqi, R.id.lv_jy_server, "短信验证交易");
        typeAndLogin(page, "100001", "111111");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(PbTradeSmsVerificationActivity.class.getName(), next.getComponent().getClassName());
        loginPage.pause();
        ActivityController<PbTradeSmsVerificationActivity> sms = Robolectric.buildActivity(PbTradeSmsVerificationActivity.class, next).setup();
        View root = sms.get().getWindow().getDecorView();
        NativeTradeRequestService.smsDelivered.remove(PHONE);
        ((EditText) root.findViewById(R.id.edit_register_phonenum)).setText(PHONE);
        root.findViewById(R.id.btn_register_hqyzm).performClick();
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "验证码已发出，请注意查收".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        return sms;
    }

    /** Types the code on the SMS page and presses verify; waits for the page's answer. */
    private static void verify(ActivityController<PbTradeSmsVerificationActivity> sms, String code, final String answer) throws Exception {
        View root = sms.get().getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.edit_register_yzm)).setText(code);
        root.findViewById(R.id.btn_sms_verify_down).performClick();
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PbTradeJobSupport.dialogShowing(answer);
            }
        });
    }

    /** The code the phone received, typed on the SMS page, checks the phone; the login then goes through. */
    @Test
    public void smsNodeLoginChecksThePhoneWithTheDeliveredCode() throws Exception {
        PbTradeLoginOtherActivity page = openLoginPage();
        ActivityController<PbTradeSmsVerificationActivity> sms = smsCodeSent(page);
        String code = NativeTradeRequestService.smsDelivered.get(PHONE).replaceAll("\\D", "");
        verify(sms, code, "手机号验证完成");
        PbTradeJobSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        assertTrue(sms.get().isFinishing());
        assertEquals(PHONE, PbPreferenceEngine.getInstance().getString("tradeLoginConfig", "SmsVerifyPhoneNum", ""));
        sms.pause().stop().destroy();
        loginPage.resume();
        page.findViewById(R.id.btn_trade_login).performClick();
        loggedIn(page);
        assertEquals("100001", PbJYDataManager.getInstance().getCurrentUser().getAccount());
    }

    /** A code other than the one delivered is refused: the page says so and no phone counts as checked. */
    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        ActivityController<PbTradeSmsVerificationActivity> sms = smsCodeSent(openLoginPage());
        String code = NativeTradeRequestService.smsDelivered.get(PHONE).replaceAll("\\D", "");
        verify(sms, code.equals("000000") ? "111111" : "000000", "验证失败,请重新获取验证码");
        assertFalse(sms.get().isFinishing());
        assertEquals("", PbPreferenceEngine.getInstance().getString("tradeLoginConfig", "SmsVerifyPhoneNum", ""));
    }

    /** The login page keeps screenshots out while shown, and lets them again once the user leaves it. */
    @Test
    public void loginPageIsSecureOnlyWhileShown() {
        PbTradeLoginOtherActivity page = openLoginPage();
        int flag = android.view.WindowManager.LayoutParams.FLAG_SECURE;
        assertTrue((page.getWindow().getAttributes().flags & flag) != 0);
        loginPage.pause().stop();
        assertEquals(0, page.getWindow().getAttributes().flags & flag);
        loginPage.restart().start().resume();
        assertTrue((page.getWindow().getAttributes().flags & flag) != 0);
    }

    /** A signed-in user taps account opening and leaves the page before the channel service answers. */
    @Test
    public void accountOpeningAnsweredAfterThePageIsLeftOpensNothing() throws Exception {
        PbGlobalData.getInstance().setHQUserInfo("13800000000", "token", 1);
        try {
            openLoginPage().findViewById(R.id.tv_trade_register).performClick();
            loginPage.pause().stop().destroy();
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
        }
    }
}
