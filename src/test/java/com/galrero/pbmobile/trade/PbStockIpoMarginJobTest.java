package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbAppStartTest;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** IPO subscription (新股申购) and margin trading (融资融券, 现券还券) from their screens. */
@RunWith(RobolectricTestRunner.class)
public class PbStockIpoMarginJobTest {

    /** Lets the looper run a frame, so views changed since the last one are laid out (list rows made). */
    private static View laidOut(View root) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return root;
    }

    /** The shown view with this id. */
    public static View visible(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = visible(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        return null;
    }

    private static void confirmDialog(final String button) throws Exception {
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PbTradeJobSupport.dialogShowing(button);
            }
        });
        PbTradeJobSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
    }

    private static void waitForDialog(final String text) throws Exception {
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PbTradeJobSupport.dialogShowing(text);
            }
        });
    }

    /** The IPO page's subscription tab with its list and quotas in. */
    private static View openIpoPage() throws Exception {
        PbAppStartTest.startApp();
        PbTradeJobSupport.login("0", "100001", "111111");
        Activity activity = Robolectric.buildActivity(PbTradeXgsgActivity.class).setup().get();
        final View root = activity.getWindow().getDecorView();
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PbTradeJobSupport.findText(laidOut(root), "沪新股A") != null
                        && !PbTradeJobSupport.text(root, R.id.xgsg_shed).isEmpty();
            }
        });
        return root;
    }

    /** Ticks the row of the list that shows the name. */
    private static void tick(View root, String name) {
        ListView list = (ListView) root.findViewById(R.id.pb_qh_trade_cj_listview);
        for (int i = 0; PbTradeJobSupport.findText(laidOut(root), name) == null && i < list.getCount(); i++) {
            list.setSelection(i);
        }
        View row = PbTradeJobSupport.findText(root, name);
        while (row.findViewById(R.id.tv_xg_check) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.tv_xg_check).performClick();
    }

    private static void subscribe(final View root, String name) throws Exception {
        tick(root, name);
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return root.findViewById(R.id.xgsg_yijian).isEnabled();
            }
        });
        root.findViewById(R.id.xgsg_yijian).performClick();
        assertTrue(PbTradeJobSupport.dialogShowing("申购确认"));
        PbTradeJobSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
    }

    /** Opens the query tab (配号 or 中签), queries, and returns its list once it shows the issue (732001). */
    private static View query(final View root, int tab) throws Exception {
        root.findViewById(tab).performClick();
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visible(laidOut(root), R.id.xgsg_zq_cx) != null;
            }
        });
        visible(root, R.id.xgsg_zq_cx).performClick();
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View list = visible(laidOut(root), R.id.pb_qh_trade_cj_listview);
                return list != null && PbTradeJobSupport.findText(list, "732001") != null;
            }
        });
        return visible(root, R.id.pb_qh_trade_cj_listview);
    }

    @Test
    public void ipoSubscriptionGetsAllotmentNumbersAndWins() throws Exception {
        final View root = openIpoPage();
        // the Shanghai quota comes from the stock held there: one number (1000 shares) per 10000 yuan
        final int quota = Integer.parseInt(PbTradeJobSupport.text(root, R.id.xgsg_shed));
        assertTrue(quota >= 10000);
        subscribe(root, "沪新股A");
        // the allotment numbers (配号) of the subscription: the 10000 shares at most, 10 numbers
        View numbers = query(root, R.id.rb_ph);
        assertNotNull(PbTradeJobSupport.findText(numbers, "100000001"));
        assertNotNull(PbTradeJobSupport.findText(numbers, "10"));
        // the quota shrinks by what was subscribed
        Activity again = Robolectric.buildActivity(PbTradeXgsgActivity.class).setup().get();
        final View second = again.getWindow().getDecorView();
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !PbTradeJobSupport.text(second, R.id.xgsg_shed).isEmpty();
            }
        });
        assertEquals(quota - 10000, Integer.parseInt(PbTradeJobSupport.text(second, R.id.xgsg_shed)));
        // the winning list (中签): number 100000003 ends in the winning digit, 1000 shares
        View won = query(second, R.id.rb_zq);
        assertNotNull(PbTradeJobSupport.findText(won, "1000"));
        assertNotNull(PbTradeJobSupport.findText(won, "12340.00"));
    }

    @Test
    public void subscriptionWithoutQuotaIsRefused() throws Exception {
        View root = openIpoPage();
        // nothing is held in Shenzhen, so there is no quota there
        assertEquals("0", PbTradeJobSupport.text(root, R.id.xgsg_szed));
        subscribe(root, "深新股B");
        waitForDialog("申购额度不足");
    }

    private static String first(String key, JSONObject reply) {
        return ((JSONObject) ((JSONArray) reply.get("data")).get(0)).getAsString(key);
    }

    private static void financingBuy(View root, String amount) {
        visible(root, R.id.pb_zq_rzrq_rzmr_radio).performClick();
        ((EditText) visible(root, R.id.pb_zq_amount)).setText(amount);
        visible(root, R.id.btn_jy_zq_buy_sell).performClick();
        PbTradeJobSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认融资买入");
    }

    @Test
    public void financingBuyAddsStockWithoutPaying() throws Exception {
        View root = PbStockTradeJobTest.openOrderPage("5", "500001", "555555");
        final PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        final int held = Integer.parseInt(first("135", data.GetHoldStock()));
        String money = first("93", data.GetMoney());
        financingBuy(root, "100");
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Integer.parseInt(first("135", data.GetHoldStock())) == held + 100;
            }
        });
        // bought with the broker's money: the account's own funds are untouched
        assertEquals(money, first("93", data.GetMoney()));
    }

    @Test
    public void shortSaleBringsInMoneyWithoutSellingStockHeld() throws Exception {
        final View root = PbStockTradeJobTest.openOrderPage("5", "500001", "555555");
        final PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        final String held = first("135", data.GetHoldStock());
        final String money = first("93", data.GetMoney());
        PbTradeJobSupport.clickText(root, "卖出");
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visible(root, R.id.pb_zq_rzrq_rqmc_radio) != null;
            }
        });
        visible(root, R.id.pb_zq_rzrq_rqmc_radio).performClick();
        ((EditText) visible(root, R.id.pb_zq_amount)).setText("100");
        visible(root, R.id.btn_jy_zq_buy_sell).performClick();
        PbTradeJobSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认融券卖出");
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Double.parseDouble(first("93", data.GetMoney())) > Double.parseDouble(money);
            }
        });
        // the stock sold is borrowed: the account's own stock stays
        assertEquals(held, first("135", data.GetHoldStock()));
    }

    @Test
    public void financingBeyondTheCreditLineIsRefused() throws Exception {
        View root = PbStockTradeJobTest.openOrderPage("5", "500001", "555555");
        financingBuy(root, "10000");
        waitForDialog("融资额度不足");
    }

    /** The repay-with-securities page, with the stock owed listed. */
    private static View openRepayPage() throws Exception {
        PbAppStartTest.startApp();
        PbTradeJobSupport.login("5", "500001", "555555");
        Activity activity = Robolectric.buildActivity(PbRZRQTradeXQHQActivity.class).setup().get();
        final View root = activity.getWindow().getDecorView();
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) laidOut(root).findViewById(R.id.lv_rzrq_xqhq);
                return list.getVisibility() == View.VISIBLE && list.getChildCount() > 0
                        && PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock().get("data") != null;
            }
        });
        ListView list = (ListView) root.findViewById(R.id.lv_rzrq_xqhq);
        list.performItemClick(list.getChildAt(0), 0, 0);
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !PbTradeJobSupport.text(root, R.id.tv_max_kh_amount).isEmpty();
            }
        });
        return root;
    }

    private static void repay(View root, String qty) {
        PbTradeJobSupport.setText(root, R.id.edit_huanquan, qty);
        root.findViewById(R.id.btn_huanquan_confirm).performClick();
        assertTrue(PbTradeJobSupport.dialogShowing("还券数量：" + qty));
        PbTradeJobSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
    }

    @Test
    public void repayWithSecuritiesPaysBackTheStockOwed() throws Exception {
        final View root = openRepayPage();
        final int owed = Integer.parseInt(PbTradeJobSupport.text(root, R.id.tv_xhql_input));
        final PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        final int held = Integer.parseInt(first("135", data.GetHoldStock()));
        repay(root, "100");
        // the list comes back with 100 less owed, and 100 fewer shares held
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) laidOut(root).findViewById(R.id.lv_rzrq_xqhq);
                return list.getChildCount() > 0
                        && PbTradeJobSupport.findText(list, String.valueOf(owed - 100)) != null;
            }
        });
        PbJYDataManager.getInstance().Request_HoldStock(-1, -1, -1, null, null);
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Integer.parseInt(first("135", data.GetHoldStock())) == held - 100;
            }
        });
    }

    @Test
    public void repayingMoreThanOwedIsRefused() throws Exception {
        View root = openRepayPage();
        int owed = Integer.parseInt(PbTradeJobSupport.text(root, R.id.tv_xhql_input));
        repay(root, String.valueOf(owed + 100));
        waitForDialog("还券数量错误");
    }
}
