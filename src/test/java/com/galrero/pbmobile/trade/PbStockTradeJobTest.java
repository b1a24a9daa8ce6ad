/*
 * Exercises the stock order page of PbTradeDetailActivity under Robolectric. openOrderPage starts
 * the app, logs in a stock account, makes 600000 the current option and waits until the page shows
 * the stock's name and the positions and money replies are in. Tests then type amounts, press buy
 * or sell, confirm through the latest dialog, and either compare first-row fields of GetHoldStock
 * and GetMoney before and after or wait for a refusal dialog. The view searches skip hidden
 * branches because the buy and sell pages share ids and only the shown copy is meant.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbAppStartTest;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Stock trading, from the stock order page of the trade screen. */
@RunWith(RobolectricTestRunner.class)
public class PbStockTradeJobTest {

    /**
     * Starts the app (quote connection), logs in the account and opens the order page on 600000, with the account's
     * positions and money in.
     */
    static View openOrderPage(String loginType, String account, String password) throws Exception {
        PbAppStartTest.startApp();
        PbTradeJobSupport.login(loginType, account, password);
        PbCodeInfo code = new PbCodeInfo();
        // The current option must be set before the activity is built, so the page opens on 600000
        // in market 1000.
        code.MarketID = 1000;
        code.ContractID = "600000";
        PbGlobalData.getInstance().setCurrentOption(code);
        PbTradeDetailActivity activity = Robolectric.buildActivity(PbTradeDetailActivity.class).setup().get();
        final View root = activity.getWindow().getDecorView();
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three must hold: the page shows the stock's name, and both the positions
                // reply and the money reply carry a "data" entry. Without those entries the tests'
                // row() reads would fail.
                return PbTradeLoginJobTest.texts(root, new java.util.ArrayList<String>()).contains("浦发银行")
                        && PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock().get("data") != null
                        && PbJYDataManager.getInstance().getCurrentTradeData().GetMoney().get("data") != null;
            }
        });
        // The decor view is returned because the tests search the whole window, including tabs
        // outside the order form.
        return root;
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given string; the first match
     * wins. A view that is not VISIBLE returns null without its children being looked at, so a
     * hidden page is skipped whole.
     */
    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * When no dialog exists or the latest one is dismissed, this gives an empty list, so contains
     * checks are simply false.
     */
    private static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? new java.util.ArrayList<String>()
                : PbTradeLoginJobTest.texts(d.getWindow().getDecorView(), new java.util.ArrayList<String>());
    }

    /**
     * Reads one field of the first entry in the reply's "data" array, as a string. An empty array
     * makes get(0) throw IndexOutOfBoundsException, so callers rely on openOrderPage having waited
     * for the data.
     */
    private static String row(String key, Object data) {
        return ((net.minidev.json.JSONObject) ((net.minidev.json.JSONArray) ((net.minidev.json.JSONObject) data).get("data")).get(0)).getAsString(key);
    }

    @Test
    public void buyOrderShowsInPositionsAndMoney() throws Exception {
        final View root = openOrderPage("0", "100001", "111111");
        final com.galrero.uimanager.data.PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        // Fields 135 of the first position and 93 of the money reply are snapshotted before the
        // order so the change can be measured.
        final String before = row("135", data.GetHoldStock());
        final String money = row("93", data.GetMoney());
        ((EditText) root.findViewById(R.id.pb_zq_amount)).setText("100");
        root.findViewById(R.id.btn_jy_zq_buy_sell).performClick();
        // The buy button must open a confirm dialog, which is confirmed by clicking its view
        // labelled 确认买入.
        assertTrue(dialogTexts().contains("确认买入"));
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认买入").performClick();
        // The order's effect is awaited through field 93 changing. Until the refreshed money reply
        // arrives, the other checks would read stale rows.
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !row("93", data.GetMoney()).equals(money);
            }
        });
        // The position must grow by exactly the 100 ordered: 500 before gives 600 after.
        assertTrue(Integer.parseInt(row("135", data.GetHoldStock())) == Integer.parseInt(before) + 100);
        assertTrue(Double.parseDouble(row("93", data.GetMoney())) < Double.parseDouble(money));
        // The page itself must show the refreshed field 93 value, not only the data.
        assertTrue(PbTradeLoginJobTest.texts(root, new java.util.ArrayList<String>()).contains(row("93", data.GetMoney())));
        // the positions tab: its header (总资产, 总市值, 总盈亏) over the list of holdings
        findText(root, "持仓").performClick();
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // findVisible is used because these ids can occur on more than one page.
                View grid = findVisible(root, R.id.gv_position_header);
                View list = findVisible(root, R.id.lv_content);
                // The header must show the three labels plus the money reply's field 97 value. The
                // list's texts are joined with toString so the stock's name can be matched inside
                // any row.
                return grid != null && list != null && PbTradeLoginJobTest.texts(grid, new java.util.ArrayList<String>())
                        .containsAll(java.util.Arrays.asList("总资产", "总市值", "总盈亏", row("97", data.GetMoney())))
                        && PbTradeLoginJobTest.texts(list, new java.util.ArrayList<String>()).toString().contains("浦发银行");
            }
        });
    }

    @Test
    public void emptyAmountIsRefused() throws Exception {
        View root = openOrderPage("0", "100001", "111111");
        ((EditText) root.findViewById(R.id.pb_zq_amount)).setText("");
        root.findViewById(R.id.btn_jy_zq_buy_sell).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认买入").performClick();
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialogTexts().contains("委托数量错误");
            }
        });
    }

    /**
     * Same walk as findText but matches substrings, for status words that sit inside longer texts.
     */
    private static View findTextContaining(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTextContaining(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void cancelRemovesOpenEntrust() throws Exception {
        final View root = openOrderPage("0", "100001", "111111");
        // An open entrust: a buy limited below the market stays unfilled.
        PbJYDataManager.getInstance().Request_WT(-1, -1, -1, "SHSE-A", "600000", '0', '0', "100", "7.10", "100001-SHSE-A", "", 0, '0');
        // Opens the entrusts tab and waits for an entrust in the 已报 state, the open order placed
        // just above.
        findText(root, "委托").performClick();
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findTextContaining(root, "已报") != null;
            }
        });
        // The cancel button is waited for separately, visible and with a click listener, before it
        // is pressed.
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View cancel = root.findViewById(R.id.tv_public_cancel_trans);
                return cancel != null && cancel.getVisibility() == View.VISIBLE && cancel.hasOnClickListeners();
            }
        });
        root.findViewById(R.id.tv_public_cancel_trans).performClick();
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Pressing cancel must bring up the 撤单确认 dialog, which is confirmed by its 确认
                // view.
                return dialogTexts().contains("撤单确认");
            }
        });
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done once no visible text contains 已报 any longer. The cancel button must then be
                // hidden as well.
                return findTextContaining(root, "已报") == null;
            }
        });
        assertTrue(root.findViewById(R.id.tv_public_cancel_trans).getVisibility() != View.VISIBLE);
    }

    /** Switches the order page to selling, types the amount, sells and confirms the sale. */
    private static void sell(final View root, String amount) throws Exception {
        // Switching to selling is confirmed by the shared order button reading 卖出. Only then does
        // findVisible pick the sell page's amount field and button.
        findText(root, "卖出").performClick();
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View button = findVisible(root, R.id.btn_jy_zq_buy_sell);
                return button != null && "卖出".equals(((TextView) button).getText().toString());
            }
        });
        ((EditText) findVisible(root, R.id.pb_zq_amount)).setText(amount);
        findVisible(root, R.id.btn_jy_zq_buy_sell).performClick();
        // The sell button must open a dialog offering 确认卖出, and clicking that view confirms the
        // sale.
        assertTrue(dialogTexts().contains("确认卖出"));
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认卖出").performClick();
    }

    @Test
    public void sellShrinksThePositionAndShowsTheDeal() throws Exception {
        final View root = openOrderPage("0", "100001", "111111");
        final com.galrero.uimanager.data.PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        final String before = row("135", data.GetHoldStock());
        final String money = row("93", data.GetMoney());
        sell(root, "100");
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !row("93", data.GetMoney()).equals(money);
            }
        });
        // The position must shrink by exactly 100 and the money in field 93 must rise.
        assertTrue(Integer.parseInt(row("135", data.GetHoldStock())) == Integer.parseInt(before) - 100);
        assertTrue(Double.parseDouble(row("93", data.GetMoney())) > Double.parseDouble(money));
        // the deals page lists the fill
        findText(root, "成交").performClick();
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Returns false while the deals reply is missing or its data is not a non-empty
                // array. Otherwise the last deal must hold "1" in field 112 and "100" in field
                // 113, and its field 114 value must appear on the page.
                net.minidev.json.JSONObject deals = data.GetDRCJ();
                if (deals == null || !(deals.get("data") instanceof net.minidev.json.JSONArray)) return false;
                net.minidev.json.JSONArray rows = (net.minidev.json.JSONArray) deals.get("data");
                if (rows.isEmpty()) return false;
                net.minidev.json.JSONObject last = (net.minidev.json.JSONObject) rows.get(rows.size() - 1);
                return "1".equals(last.getAsString("112")) && "100".equals(last.getAsString("113"))
                        && findTextContaining(root, last.getAsString("114")) != null;
            }
        });
    }

    @Test
    public void sellBeyondThePositionIsRefused() throws Exception {
        final View root = openOrderPage("0", "100001", "111111");
        final com.galrero.uimanager.data.PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        final String before = row("135", data.GetHoldStock());
        // Asks for 100 more than held: 500 held gives an order of 600. That must bring up the
        // refusal saying the sellable quantity is short.
        sell(root, String.valueOf(Integer.parseInt(before) + 100));
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialogTexts().contains("可卖数量不足");
            }
        });
        // The refused sale must leave the position unchanged.
        assertTrue(row("135", data.GetHoldStock()).equals(before));
    }

    /** With a money unit stored, the keypad's fixed-count keys still count in 万股: 5万股 fills 50000. */
    @Test
    public void fixedCountKeysKeepTheShareUnit() throws Exception {
        final View root = openOrderPage("0", "100001", "111111");
        // Stores 元 as the fixed-money unit before the keypad opens, so the keypad sees it.
        PbPreferenceEngine.getInstance().saveString("com.zhongxinzhengquan.preference.application", "set_fix_money_unit", "元");
        EditText amount = (EditText) findVisible(root, R.id.pb_zq_amount);
        // A bare ACTION_UP on the amount field opens the keypad popup, which latestPopup then
        // returns.
        amount.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        View keys = PbTradeJobSupport.latestPopup();
        keys.findViewById(R.id.pb_zq_xd_num_fixnum_radio).performClick();
        // In fixed-count mode the first key still reads in 万股. Pressing 5万股 writes 5 × 10000 =
        // 50000 shares.
        assertEquals("5万股", PbTradeJobSupport.text(keys, R.id.btn_count_first));
        keys.findViewById(R.id.btn_count_first).performClick();
        assertEquals("50000", amount.getText().toString());
    }

    /** The shown view with this id (the buy and sell pages hold the same ids). */
    private static View findVisible(View view, int id) {
        // A view that is not VISIBLE ends the search of its whole subtree, so only the shown copy
        // of a shared id is found, first in depth-first order.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findVisible(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        return null;
    }
}
