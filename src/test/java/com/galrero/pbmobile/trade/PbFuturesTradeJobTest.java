/*
 * Tests that drive the futures order page the way a user does: typing on its popup keyboards,
 * pressing order buttons and confirming dialogs. They then check the result both in the page's
 * lists and in the JSON held by PbJYDataManager's current trade data. Setup runs in a fixed order,
 * each step awaited with idleUntil: quote connection for market 2000, login, contract list, the
 * page, then today's entrusts. Each test takes its counts at the start and compares against those,
 * so orders and positions left by other tests don't upset its checks.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galrero.hqunit.PbNameTable;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.PbNewTradeOrderFragment;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeBaseFragment;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.galrero.pbmobile.trade.PbTradeJobSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The futures order page (PbTradeDetailActivity, login type 8): order, entrusts, deals, positions, quick reverse, cancel, errors. */
@RunWith(RobolectricTestRunner.class)
public class PbFuturesTradeJobTest {

    /**
     * Controller of the page opened in setup, kept so a test can recreate the screen or take it
     * through pause, stop and destroy.
     */
    private ActivityController<PbTradeDetailActivity> screen;
    /**
     * Decor view that every control is looked up from; a test that opens a second page reassigns
     * it.
     */
    private View root;

    @Before
    public void openOrderPage() throws Exception {
        PbTradeJobSupport.connectQuotes((short) 2000);
        // login returns the connection id that the contract-list request below must carry.
        int cid = PbTradeJobSupport.login("8", "800001", "888888");
        // the login page asks for the tradable contracts with the trade date (PbTradeLoginFragment.handleLoginResult)
        PbJYDataManager.getInstance().Request_ListQuery(6071, 0, 0, cid, "248:" + PbJYDataManager.getInstance().getCurrentTradeData().trade_date);
        // The wait ends once the trade side maps quote code cu2412 on market 2000 to a trade code,
        // that is, once the reply to the request above has been applied.
        idleUntil(() -> "cu2412".equals(PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode("cu2412", (short) 2000)));
        Intent intent = new Intent();
        intent.putExtra("MarketID", (short) 2000);
        intent.putExtra("ContractID", "cu2412");
        screen = Robolectric.buildActivity(PbTradeDetailActivity.class, intent).setup();
        root = screen.get().getWindow().getDecorView();
        // Ready once the latest-price label holds only digits and dots and holdings data has
        // arrived, which held() depends on.
        idleUntil(() -> PbTradeJobSupport.text(root, R.id.tv_new_price).matches("[0-9.]+")
                && PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock().get("data") != null);
        // Today's entrusts are loaded before any test runs, so entrusts().size() gives a real
        // starting count.
        PbJYDataManager.getInstance().Request_DRWT(-1, 0, 0);
        idleUntil(() -> PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT().get("data") != null);
    }

    /** Orders left open (their prices move away from the quote) are cancelled, so no later test sees them fill. */
    @After
    public void cancelOpenEntrusts() throws Exception {
        // Each cancellable row is cancelled by passing its own fields 65, 160, 52, 54 and 63
        // through unchanged.
        for (Object o : PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD()) {
            JSONObject row = (JSONObject) o;
            PbJYDataManager.getInstance().Request_WTCD(-1, 0, 0, row.getAsString("65"), row.getAsString("160"),
                    row.getAsString("52"), row.getAsString("54"), row.getAsString("63"), "", "", "");
        }
        // Today's entrusts are fetched again, and the wait lasts until the cancellable list is
        // empty, so the next test starts with no open orders.
        PbJYDataManager.getInstance().Request_DRWT(-1, 0, 0);
        idleUntil(() -> PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD().isEmpty());
    }

    /** The quantity of the cu2412 position of the direction ("0" long, "1" short), as the page's holdings hold it. */
    private static long held(String direction) {
        // Rows of other contracts or the other direction are skipped; matching rows are summed
        // from field 135, so long rows of 2 and 3 give 5, and no match gives 0.
        JSONArray rows = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock().get("data");
        long qty = 0;
        for (Object o : rows) {
            JSONObject row = (JSONObject) o;
            if ("cu2412".equals(row.getAsString("63")) && direction.equals(row.getAsString("112"))) {
                qty += Long.parseLong(row.getAsString("135"));
            }
        }
        return qty;
    }

    /** Today's entrusts as the trade data holds them (the stand-in keeps the account between tests). */
    private static JSONArray entrusts() {
        JSONArray rows = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT().get("data");
        // Before any reply the data key is absent, and that counts as zero entrusts instead of
        // failing.
        return rows == null ? new JSONArray() : rows;
    }

    /** The entrust sent last (the highest entrust number); an empty row if none. */
    private static JSONObject newest() {
        // The empty start row's field 65 is null and counts as 0, so any higher-numbered row
        // replaces it; with rows 12, 15 and 14 the loop returns 15, and on equal numbers the first
        // one seen stays.
        JSONObject newest = new JSONObject();
        for (Object o : entrusts()) {
            JSONObject row = (JSONObject) o;
            if (Integer.parseInt(row.getAsString("65")) > Integer.parseInt(newest.getAsString("65") == null ? "0" : newest.getAsString("65"))) {
                newest = row;
            }
        }
        return newest;
    }

    private void typePrice(String price) {
        View edit = root.findViewById(R.id.edit_price);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP touch on the price field opens the page's keyboard popup; each character's
        // key is then clicked by its label, so an empty price only opens the keyboard.
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        View keyboard = PbTradeJobSupport.latestPopup();
        for (char c : price.toCharArray()) {
            PbTradeJobSupport.clickText(keyboard, String.valueOf(c));
        }
    }

    /**
     * Expects a confirmation dialog to follow the button press; its positive button sends the
     * order.
     */
    private void order(int button, String quantity) {
        PbTradeJobSupport.setText(root, R.id.edit_quantity, quantity);
        root.findViewById(button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_pos).performClick();
    }

    /**
     * Returns null while the tab holding that list has no view yet, which is why the tab waits
     * check for null first.
     */
    private static ListView list(View root, int id) {
        return root.findViewById(id);
    }

    @Test
    public void orderPageShowsTheHeldPosition() throws Exception {
        final ListView positions = list(root, R.id.pb_qq_trade_cc_listview);
        idleUntil(() -> positions.getAdapter().getCount() > 0);
        // Either direction counts here; the first row must then name the copper contract.
        assertTrue(held("0") + held("1") > 0);
        assertTrue(PbTradeJobSupport.contains(positions.getAdapter().getView(0, null, positions), "沪铜2412"));
    }

    @Test
    public void buyOrderShowsAsEntrustDealAndPosition() throws Exception {
        final int before = entrusts().size();
        final long longBefore = held("0");
        typePrice("79000");
        order(R.id.rl_btn_buy, "1");
        // At 79000 the buy is expected to fill, so the wait needs three things together: one more
        // entrust, the newest row's field 156 at "3", and the long quantity up by one.
        idleUntil(() -> entrusts().size() == before + 1 && "3".equals(newest().getAsString("156")) && held("0") == longBefore + 1);
        JSONObject row = newest();
        assertEquals("SHFE", row.getAsString("54"));
        assertEquals("cu2412", row.getAsString("63"));

        root.findViewById(R.id.rb_newtrade_entrust).performClick();
        // The entrust list exists only once its tab's page is built; its row count must equal all
        // of today's entrusts, not just those for cu2412.
        idleUntil(() -> list(root, R.id.lv_trade_detail_entrust) != null
                && list(root, R.id.lv_trade_detail_entrust).getAdapter().getCount() == before + 1);
        ListView entrustList = list(root, R.id.lv_trade_detail_entrust);
        assertTrue(PbTradeJobSupport.contains(entrustList.getAdapter().getView(0, null, entrustList), "沪铜2412"));

        root.findViewById(R.id.rb_newtrade_deal).performClick();
        idleUntil(() -> list(root, R.id.lv_trade_dealings) != null
                && list(root, R.id.lv_trade_dealings).getAdapter().getCount() > 0);
        ListView dealList = list(root, R.id.lv_trade_dealings);
        assertTrue(PbTradeJobSupport.contains(dealList.getAdapter().getView(0, null, dealList), "沪铜2412"));

        root.findViewById(R.id.rb_newtrade_position).performClick();
        final ListView positions = list(root, R.id.pb_qq_trade_cc_listview);
        // The first position row must show the new long quantity, e.g. "4" when 3 were held; only
        // contains() on the row's text is checked.
        idleUntil(() -> positions.getAdapter().getCount() > 0 && PbTradeJobSupport.contains(
                positions.getAdapter().getView(0, null, positions), String.valueOf(longBefore + 1)));
    }

    @Test
    public void quickReverseClosesTheLongPositionThenOpensShort() throws Exception {
        final ListView positions = list(root, R.id.pb_qq_trade_cc_listview);
        idleUntil(() -> positions.getAdapter().getCount() > 0);
        final int before = entrusts().size();
        final long longBefore = held("0");
        int row = 0;
        // Moves to the first row whose getMMBZ() is true, the row whose menu is used; such a row
        // has to exist.
        while (!((PbFutureOption) positions.getAdapter().getItem(row)).getMMBZ()) {
            row++;
        }
        // a tap on the row shows its menu (close all, reverse, stop)
        positions.getAdapter().getView(row, null, positions).findViewById(R.id.qq_trade_cc_layout).performClick();
        PbTradeJobSupport.idleFor(100);
        positions.getAdapter().getView(row, null, positions).findViewById(R.id.tv_cc_fanshou).performClick();
        PbTradeJobSupport.idleFor(100);
        assertTrue(PbTradeJobSupport.dialogShowing("卖出平仓并卖出开仓"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // the close leg first; the open leg of the same quantity goes out once the close is accepted
        idleUntil(() -> entrusts().size() == before + 2);
        // The newest entrust is the open leg, and its field 130 quantity equals the whole long
        // position counted before, e.g. "2" when 2 were held.
        JSONObject open = newest();
        assertEquals("1", open.getAsString("112"));
        assertEquals("0", open.getAsString("117"));
        assertEquals(String.valueOf(longBefore), open.getAsString("130"));
        for (Object o : entrusts()) {
            JSONObject close = (JSONObject) o;
            // The close leg is the entrust numbered one below the open leg, e.g. 14 for 15; it has
            // the same field 112 value but "1" in field 117, and the same quantity.
            if (Integer.parseInt(close.getAsString("65")) == Integer.parseInt(open.getAsString("65")) - 1) {
                assertEquals("1", close.getAsString("112"));
                assertEquals("1", close.getAsString("117"));
                assertEquals(String.valueOf(longBefore), close.getAsString("130"));
            }
        }
    }

    @Test
    public void openEntrustIsCancelledFromTheCancellableList() throws Exception {
        final int before = entrusts().size();
        typePrice("71000");
        order(R.id.rl_btn_buy, "1");
        // At 71000 the buy is expected to stay open, so the wait is for field 156 at "1".
        idleUntil(() -> entrusts().size() == before + 1 && "1".equals(newest().getAsString("156")));
        root.findViewById(R.id.rb_newtrade_cancellable).performClick();
        final ListView open = list(root, R.id.pb_qh_trade_kc_listview);
        // Exactly one row is expected because the cleanup after each test cancels every open
        // entrust, leaving only this test's order.
        idleUntil(() -> open.getAdapter().getCount() == 1);
        open.getAdapter().getView(0, null, open).findViewById(R.id.tv_kc_cd).performClick();
        PbTradeJobSupport.idleFor(100);
        assertTrue(PbTradeJobSupport.dialogShowing("撤销委托"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // Done when the newest entrust's field 156 has left "1" and the list is empty; its field
        // 113 must then read "0".
        idleUntil(() -> !"1".equals(newest().getAsString("156")) && open.getAdapter().getCount() == 0);
        assertEquals("0", newest().getAsString("113"));
    }

    /** A row of a market whose name table is not in is bound too, so a recycled row's cancel asks for its own order. */
    @Test
    public void recycledCancellableRowWithoutANameTableCancelsItsOwnOrder() throws Exception {
        final int before = entrusts().size();
        typePrice("71000");
        order(R.id.rl_btn_buy, "1");
        idleUntil(() -> entrusts().size() == before + 1 && "1".equals(newest().getAsString("156")));
        // The second order reuses the price already typed and must also stay open.
        order(R.id.rl_btn_buy, "2");
        idleUntil(() -> entrusts().size() == before + 2 && "1".equals(newest().getAsString("156")));
        root.findViewById(R.id.rb_newtrade_cancellable).performClick();
        final ListView open = list(root, R.id.pb_qh_trade_kc_listview);
        idleUntil(() -> open.getAdapter().getCount() == 2);
        // Row 0's view is built first and then passed as the convert view for position 1, as a
        // recycled row would be.
        View row = open.getAdapter().getView(0, null, open);
        // The name table of market 2000 is out only while the row is bound and clicked, and
        // finally puts it back so later tests still find it.
        PbNameTable table = PbHQDataManager.getInstance().getNameTableMaps().remove((short) 2000);
        try {
            open.getAdapter().getView(1, row, open).findViewById(R.id.tv_kc_cd).performClick();
        } finally {
            PbHQDataManager.getInstance().getNameTableMaps().put((short) 2000, table);
        }
        PbTradeJobSupport.idleFor(100);
        String second = ((JSONObject) open.getAdapter().getItem(1)).getAsString("65");
        // The dialog must name the second row's field 65, not the one the reused view was first
        // bound to.
        assertTrue(PbTradeJobSupport.dialogShowing("确认撤销委托 " + second + " "));
    }

    @Test
    public void orderBeyondTheAvailableMoneyIsRefused() throws Exception {
        final int before = entrusts().size();
        typePrice("79000");
        // 100 lots at 79000 is expected to exceed the available money, so the refusal dialog is
        // awaited instead of a new entrust.
        order(R.id.rl_btn_buy, "100");
        idleUntil(() -> PbTradeJobSupport.dialogShowing("可用资金不足"));
        // After a fresh fetch and a pause the count must be unchanged, which shows the refused
        // order was never recorded.
        PbJYDataManager.getInstance().Request_DRWT(-1, 0, 0);
        PbTradeJobSupport.idleFor(300);
        assertEquals(before, entrusts().size());
    }

    /** With long and short both held, a tapped position row of another contract is the one the close button closes. */
    @Test
    public void closeButtonClosesTheTappedRowOfAnotherContract() throws Exception {
        final long longBefore = held("0");
        final long shortBefore = held("1");
        typePrice("79000");
        order(R.id.rl_btn_buy, "1");
        idleUntil(() -> held("0") == longBefore + 1);
        // a quote price mode first, whose label the typed digits replace
        typePrice("");
        PbTradeJobSupport.latestPopup().findViewById(R.id.btn_price_duishoujia).performClick();
        typePrice("71000");
        // A sell of 1 at 71000 is expected to fill, raising the short quantity by one.
        order(R.id.rl_btn_sell, "1");
        idleUntil(() -> held("1") == shortBefore + 1);
        // the order page opened again, on IF2412
        screen.pause().stop().destroy();
        Intent intent = new Intent();
        intent.putExtra("MarketID", (short) 2300);
        intent.putExtra("ContractID", "IF2412");
        root = Robolectric.buildActivity(PbTradeDetailActivity.class, intent).setup().get().getWindow().getDecorView();
        idleUntil(() -> "沪深300指数2412".equals(PbTradeJobSupport.text(root, R.id.tv_contract_name)));
        final ListView positions = list(root, R.id.pb_qq_trade_cc_listview);
        // At least two rows are needed, so that both a long and a short row can be found.
        idleUntil(() -> positions.getAdapter().getCount() > 1);
        int row = 0;
        // The first row with getMMBZ() false is tapped; that tap has to switch the page's contract
        // to 沪铜2412.
        while (((PbFutureOption) positions.getAdapter().getItem(row)).getMMBZ()) {
            row++;
        }
        positions.getAdapter().getView(row, null, positions).findViewById(R.id.qq_trade_cc_layout).performClick();
        idleUntil(() -> "沪铜2412".equals(PbTradeJobSupport.text(root, R.id.tv_contract_name)));
        root.findViewById(R.id.rl_btn_close).performClick();
        assertTrue(PbTradeJobSupport.dialogShowing("买入平仓"));
        // then the long row of the same contract
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        row = 0;
        while (!((PbFutureOption) positions.getAdapter().getItem(row)).getMMBZ()) {
            row++;
        }
        positions.getAdapter().getView(row, null, positions).findViewById(R.id.qq_trade_cc_layout).performClick();
        PbTradeJobSupport.idleFor(100);
        root.findViewById(R.id.rl_btn_close).performClick();
        assertTrue(PbTradeJobSupport.dialogShowing("卖出平仓"));
    }

    /** The page of a bottom tab is shut down when another tab replaces it, and comes back when its tab is chosen again. */
    @Test
    public void entrustTabShowsAgainAfterTheDealTab() throws Exception {
        root.findViewById(R.id.rb_newtrade_entrust).performClick();
        idleUntil(() -> list(root, R.id.lv_trade_detail_entrust) != null);
        // The order page is found under its class name as tag; the first fragment of its child
        // manager is the entrust page, kept so it can be checked after it is replaced.
        Fragment order = screen.get().getSupportFragmentManager().findFragmentByTag(PbNewTradeOrderFragment.class.getName());
        PbTradeBaseFragment entrustPage = (PbTradeBaseFragment) order.getChildFragmentManager().getFragments().get(0);
        root.findViewById(R.id.rb_newtrade_deal).performClick();
        idleUntil(() -> list(root, R.id.lv_trade_dealings) != null);
        assertTrue(entrustPage.executor.isShutdown());
        root.findViewById(R.id.rb_newtrade_entrust).performClick();
        // Back on the tab, the list must again hold as many rows as today's entrusts.
        idleUntil(() -> list(root, R.id.lv_trade_detail_entrust) != null
                && list(root, R.id.lv_trade_detail_entrust).getAdapter().getCount() == entrusts().size());
    }

    /** A screen recreated (rotation) holds one order page, the one the fragment manager restored being replaced. */
    @Test
    public void recreatedScreenHoldsOneOrderPage() throws Exception {
        // recreate() destroys the activity and rebuilds it from saved state; the fragments are
        // counted only after a pause.
        screen.recreate();
        PbTradeJobSupport.idleFor(300);
        int pages = 0;
        for (Fragment page : screen.get().getSupportFragmentManager().getFragments()) {
            pages += page instanceof PbNewTradeOrderFragment ? 1 : 0;
        }
        assertEquals(1, pages);
    }

    /** With two money items (as the page's own default when the config has none) the money reply fills two labels. */
    @Test
    public void twoMoneyItemsFillTheMoneyLabels() throws Exception {
        // Removing index 2 leaves two money items if the list held three; the shared trade data is
        // changed before the new page opens, so the page reads the shorter list.
        PbJYDataManager.getInstance().getCurrentTradeData().m_ZJDataList.remove(2);
        Intent intent = new Intent();
        intent.putExtra("MarketID", (short) 2000);
        intent.putExtra("ContractID", "cu2412");
        final View page = Robolectric.buildActivity(PbTradeDetailActivity.class, intent).setup().get().getWindow().getDecorView();
        // The label must read 可用资金: and its value must be digits only, which shows the money reply
        // filled the two labels.
        idleUntil(() -> "可用资金:".equals(PbTradeJobSupport.text(page, R.id.tv_avaliable_tag))
                && PbTradeJobSupport.text(page, R.id.tv_avaliable).matches("[0-9]+"));
    }

    /** The code keyboard carries letters and digits, so a whole code is typed on it and its one match is picked. */
    @Test
    public void fullCodeTypedOnTheCodeKeyboardPicksTheContract() throws Exception {
        // The contract name is cleared first; the ACTION_UP touch on the name then opens the code
        // keyboard popup.
        root.findViewById(R.id.iv_newtrade_clear_contract_name).performClick();
        View name = root.findViewById(R.id.tv_contract_name);
        long now = SystemClock.uptimeMillis();
        name.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        View keyboard = PbTradeJobSupport.latestPopup();
        // Lowercase keys are clicked by their labels; once the full code is typed only one
        // contract matches, and the page picks it with no further tap.
        for (char c : "if2412".toCharArray()) {
            PbTradeJobSupport.clickText(keyboard, String.valueOf(c));
        }
        idleUntil(() -> "沪深300指数2412".equals(PbTradeJobSupport.text(root, R.id.tv_contract_name)));
    }

    @Test
    public void emptyQuantityIsRefusedOnThePage() throws Exception {
        PbTradeJobSupport.setText(root, R.id.edit_quantity, "");
        root.findViewById(R.id.rl_btn_buy).performClick();
        // The empty quantity is refused with a toast on the page itself.
        assertEquals("请输入委托数量", ShadowToast.getTextOfLatestToast());
    }

}
