/*
 * Drives the gold and spot order pages of PbTradeDetailActivity end to end under Robolectric.
 * Every test first goes through open. It connects quotes for the market, logs in, and asks for the
 * tradable contract list. It then waits until the contract's quote code maps to a trade code, and
 * only then builds the page. buyOne types a price and quantity, confirms the dialog, and polls the
 * shared PbJYDataManager trade data (positions, today's entrusts, today's deals) until the order
 * shows in all three. That data lives in singletons that outlive a test, so quantities and entrust
 * counts are compared against what was there before each step.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.galrero.pbmobile.trade.PbTradeJobSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The gold (login type 7) and spot (login type 10) order pages of PbTradeDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class PbGoldSpotTradeJobTest {

    private View open(String type, String account, String password, short market, final String code) throws Exception {
        PbTradeJobSupport.connectQuotes(market);
        // The returned connection id is what the contract list query below is sent on.
        int cid = PbTradeJobSupport.login(type, account, password);
        // the login page's eligibility check has loaded the trade config (trade markets) by then; the contract
        // list's codes are mapped to quote codes through it
        PbGlobalData.getInstance().getTradeCfgIni();
        // the login page asks for the tradable contracts with the trade date (PbTradeLoginFragment.handleLoginResult)
        PbJYDataManager.getInstance().Request_ListQuery(6071, 0, 0, cid, "248:" + PbJYDataManager.getInstance().getCurrentTradeData().trade_date);
        final short m = market;
        // GetTradeCodeFromHQCode returns the code itself only once the contract list reply has
        // mapped it. The page is built after this wait so that the contract in its intent is
        // already known to the trade data.
        idleUntil(() -> code.equals(PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(code, m)));
        Intent intent = new Intent();
        intent.putExtra("MarketID", market);
        intent.putExtra("ContractID", code);
        final View root = Robolectric.buildActivity(PbTradeDetailActivity.class, intent).setup().get().getWindow().getDecorView();
        // A fixed idle lets the page's own start-up queries settle before any test taps it.
        PbTradeJobSupport.idleFor(1500);
        return root;
    }

    /**
     * A reply without "data" becomes an empty array, so callers can loop or call isEmpty without a
     * null check. A null reply still throws on get.
     */
    private static JSONArray rows(JSONObject reply) {
        JSONArray rows = (JSONArray) reply.get("data");
        return rows == null ? new JSONArray() : rows;
    }

    /** The quantity held of a contract, as the trade data holds it. */
    private static long held(String code) {
        long qty = 0;
        // One contract can have several position rows, so every row whose field 63 matches is
        // added. For example, rows of 1 and 2 give 3.
        for (Object o : rows(PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock())) {
            JSONObject row = (JSONObject) o;
            if (code.equals(row.getAsString("63"))) {
                qty += Long.parseLong(row.getAsString("135"));
            }
        }
        return qty;
    }

    private static JSONArray entrusts() {
        return rows(PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT());
    }

    /** Types the price on the page's price keyboard. */
    private static void typePrice(View root, int editId, String price) {
        View edit = root.findViewById(editId);
        long now = SystemClock.uptimeMillis();
        // Only a lifted touch is sent: the field opens its keyboard popup on ACTION_UP, and
        // latestPopup then picks that popup up.
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        View keyboard = PbTradeJobSupport.latestPopup();
        // One key tap per character, so "580" taps 5, then 8, then 0 on the popup.
        for (char c : price.toCharArray()) {
            PbTradeJobSupport.clickText(keyboard, String.valueOf(c));
        }
    }

    /** Buys one at the price, confirms the dialog naming the contract, waits for the position, entrust and deal. */
    private static void buyOne(View root, String price, String name, final String code) throws Exception {
        // The baseline is taken before ordering, so the wait looks for a rise of one. With 3 held
        // before, it waits for 4.
        final long before = held(code);
        typePrice(root, R.id.pb_qq_price, price);
        PbTradeJobSupport.setText(root, R.id.pb_qq_amount, "1");
        root.findViewById(R.id.order_buy_in_open).performClick();
        // The short idle lets the confirmation dialog come up before it is checked by the contract
        // name.
        PbTradeJobSupport.idleFor(100);
        assertTrue(PbTradeJobSupport.dialogShowing(name));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // All three must hold at once: the position up by one, an entrust listed and a deal
        // listed.
        idleUntil(() -> held(code) == before + 1 && !entrusts().isEmpty()
                && !rows(PbJYDataManager.getInstance().getCurrentTradeData().GetDRCJ()).isEmpty());
    }

    @Test
    public void goldBuyOrderBecomesEntrustDealAndPosition() throws Exception {
        // Gold uses login type 7 on market 3000.
        View root = open("7", "700001", "777777", (short) 3000, "Au(T+D)");
        assertEquals("黄金延期", PbTradeJobSupport.text(root, R.id.gjs_jy_tv_stock_name));
        buyOne(root, "580", "黄金延期", "Au(T+D)");
        // After one buy the first entrust row is checked for its field 54 value and its contract
        // code.
        JSONObject entrust = (JSONObject) entrusts().get(0);
        assertEquals("G", entrust.getAsString("54"));
        assertEquals("Au(T+D)", entrust.getAsString("63"));
        // Switching to the position tab loads its list asynchronously, hence the poll on the
        // adapter below.
        root.findViewById(R.id.pb_gjs_cc_radio).performClick();
        final ListView positions = root.findViewById(R.id.pb_qq_trade_cc_listview);
        idleUntil(() -> positions.getAdapter().getCount() > 0
                && PbTradeJobSupport.contains(positions.getAdapter().getView(0, null, positions), "黄金延期"));
    }

    @Test
    public void spotBuyOrderBecomesEntrustDealAndPosition() throws Exception {
        View root = open("10", "1000001", "101010", (short) 12000, "AG01");
        buyOne(root, "7200", "白银现货", "AG01");
        JSONObject entrust = (JSONObject) entrusts().get(0);
        // The spot entrust carries a different field 54 value from the gold one.
        assertEquals("GT-S", entrust.getAsString("54"));
        assertEquals("AG01", entrust.getAsString("63"));
    }

    @Test
    public void spotOrderBeyondTheAvailableMoneyShowsTheRefusal() throws Exception {
        View root = open("10", "1000001", "101010", (short) 12000, "AG01");
        typePrice(root, R.id.pb_qq_price, "7200");
        // At 7200 a quantity of 1000 is large enough for the account's money check to refuse it.
        PbTradeJobSupport.setText(root, R.id.pb_qq_amount, "1000");
        root.findViewById(R.id.order_buy_in_open).performClick();
        PbTradeJobSupport.idleFor(100);
        // The refusal comes only after the confirmation dialog is accepted, so it is clicked
        // first.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        idleUntil(() -> PbTradeJobSupport.dialogShowing("可用资金不足"));
    }

    /** The spot page's letter keyboard hands over to its digit keyboard (123) for the rest of the code. */
    @Test
    public void fullSpotCodeTypedOnTheCodeKeyboardPicksTheContract() throws Exception {
        final View root = open("10", "1000001", "101010", (short) 12000, "AG01");
        // Clearing the chosen contract makes the typed code the only thing that can pick it again.
        root.findViewById(R.id.xh_option_clear).performClick();
        View code = root.findViewById(R.id.xh_jy_option_choose);
        long now = SystemClock.uptimeMillis();
        // As with the price field, a lifted touch opens the letter keyboard popup.
        code.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        View letters = PbTradeJobSupport.latestPopup();
        PbTradeJobSupport.clickText(letters, "a");
        PbTradeJobSupport.clickText(letters, "g");
        // After this tap latestPopup returns the digit keyboard, so the rest of the code is typed
        // there.
        letters.findViewById(R.id.btn_zm_123).performClick();
        View digits = PbTradeJobSupport.latestPopup();
        PbTradeJobSupport.clickText(digits, "0");
        PbTradeJobSupport.clickText(digits, "1");
        // Once "ag01" is typed in full, the chooser shows the contract's name.
        idleUntil(() -> "白银现货".equals(PbTradeJobSupport.text(root, R.id.xh_jy_option_choose)));
    }

    /**
     * 反手 on the gold position, tapped twice before the first order's answer (the order confirmation turned off in
     * the trade settings), sends one reverse: the second tap is told the first is still running.
     */
    @Test
    public void goldQuickReverseTappedTwiceSendsOneReverse() throws Exception {
        View root = open("7", "700001", "777777", (short) 3000, "Au(T+D)");
        buyOne(root, "580", "黄金延期", "Au(T+D)");
        root.findViewById(R.id.pb_gjs_cc_radio).performClick();
        final ListView positions = root.findViewById(R.id.pb_qq_trade_cc_listview);
        idleUntil(() -> positions.getAdapter().getCount() > 0
                && PbTradeJobSupport.contains(positions.getAdapter().getView(0, null, positions), "黄金延期"));
        // The entrust count after the buy; the reverse must add exactly two to it.
        final int before = entrusts().size();
        // Turning the gold order confirmation off makes each 反手 tap send at once. The finally
        // block turns it back on because buyOne in other tests asserts the confirmation dialog.
        com.galrero.commutils.fileutils.PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", false);
        try {
            // Tapping the row reveals its action buttons; the row is asked for again after idling
            // so the button is taken from the row as it now is.
            positions.getAdapter().getView(0, null, positions).findViewById(R.id.qq_trade_cc_layout).performClick();
            PbTradeJobSupport.idleFor(100);
            View reverse = positions.getAdapter().getView(0, null, positions).findViewById(R.id.tv_cc_fanshou);
            // Two taps with no idle between, so the second lands while the first reverse is still
            // pending and gets the toast.
            reverse.performClick();
            reverse.performClick();
            PbTradeJobSupport.idleFor(100);
            assertTrue(org.robolectric.shadows.ShadowToast.showedToast("之前的快捷反手还未完成，请稍后再操作！"));
        } finally {
            com.galrero.commutils.fileutils.PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);
        }
        // the close leg, then the open leg once the app's entrust query sees the close done: two entrusts, not more.
        // The close may fill after the query its order reply sends, so today's entrusts are asked for again as the
        // reverse does on a quote push.
        final int top = com.galrero.uimanager.uicontroll.PbUIManager.getInstance().getTopPageId();
        // Each poll that falls short asks for today's entrusts again, so a close that fills after
        // its own query still gets seen. For example, with before = 1 the wait ends at 3.
        idleUntil(() -> {
            if (entrusts().size() == before + 2) {
                return true;
            }
            PbJYDataManager.getInstance().Request_DRWT(-1, top, top);
            return false;
        });
        // The extra idle gives a late third entrust time to arrive, so the exact count below
        // really shows that only one reverse went out.
        PbTradeJobSupport.idleFor(500);
        assertEquals(before + 2, entrusts().size());
    }
}
