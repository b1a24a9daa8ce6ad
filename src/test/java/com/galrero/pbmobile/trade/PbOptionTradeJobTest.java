/*
 * Robolectric tests that drive the options order, selection, exercise, auto-exercise and
 * covered-lock pages against a live quote connection and a logged-in option account. Before each
 * test, the setup connects and loads the option terms, then logs in and requests the tradable
 * contracts, so every page finds contract 10007001 already known. The helpers build each activity
 * by hand from the intent a click started, then wait through idleUntil until replies reach the
 * views or the trade data. Account state stays on the server between tests, so assertions compare
 * against quantities read beforehand, and a test that adds a strategy revokes it again.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.hq.PbMarketListTest;
import com.galrero.pbmobile.hq.PbQiQuanFragment;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.PbContractDetailTest;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbQQTradeChiCangFragment;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.galrero.pbmobile.trade.PbTradeJobSupport.clickText;
import static com.galrero.pbmobile.trade.PbTradeJobSupport.dialogShowing;
import static com.galrero.pbmobile.trade.PbTradeJobSupport.idleUntil;
import static com.galrero.pbmobile.trade.PbTradeJobSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Options trading on the seed's options account (600001): an order from the T-quote, a sell to close, the
 * option selection, exercise and its cancel, auto-exercise strategies, covered lock, and the error paths of those pages.
 */
@RunWith(RobolectricTestRunner.class)
public class PbOptionTradeJobTest {

    /**
     * This is the name the call 10007001 shows on the pages, and it is used to tell when its quote
     * has arrived.
     */
    private static final String CALL = "50ETF购12月2600";

    /** The start's quote steps, then the option account's login as the login page makes it. */
    @Before
    public void connectAndLogin() throws Exception {
        // the start's quote steps (PbStartupActivity): app data, quote connection, start-up data with the option terms;
        // the start-up query goes out once the connection is up (the name tables may be left from an earlier test)
        PbGlobalData.getInstance().initAppPrivate(PbMobileApplication.getInstance());
        // The setup fails here unless the market sync and connect call returns 0.
        assertEquals(0, PbRegisterManager.getInstance().syncMarketsAndConnect(false));
        // The || short-circuits, so no start-up query is sent when earlier data already holds the
        // option terms.
        idleUntil(() -> optionTermsLoaded() || PbStartupDataQuery.getInstance().queryStartupData(800000));
        // A query that was accepted has not necessarily been answered, so this waits separately
        // for the terms to appear.
        idleUntil(PbOptionTradeJobTest::optionTermsLoaded);
        // The returned cid names the logged-in account in every later trade request and in logout.
        int cid = PbTradeJobSupport.login("6", "600001", "666666");
        // the login page asks for the tradable contracts with the trade date (PbTradeLoginFragment.handleLoginResult)
        PbJYDataManager.getInstance().Request_ListQuery(6071, 0, 0, cid, "248:" + PbJYDataManager.getInstance().getCurrentTradeData().trade_date);
        // The mapping from quote code to trade code only resolves once the contract list reply is
        // in, so this waits until 10007001 maps to itself in market 1020.
        idleUntil(() -> "10007001".equals(PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode("10007001", (short) 1020)));
    }

    /** Whether the option terms of 10007001 are in (from the start-up data; they stay from an earlier test). */
    private static boolean optionTermsLoaded() {
        PbStockRecord record = new PbStockRecord();
        // getData fills the given record and returns false when the store has no entry; a record
        // without OptionRecord counts as not loaded.
        return PbHQDataManager.getInstance().getHQData_QQ().getData(record, (short) 1020, "10007001", false)
                && record.OptionRecord != null;
    }

    private static void waitForText(final View root, final String part) throws Exception {
        // The AssertionError is caught and thrown again with the texts on screen, so a timeout
        // shows what was shown instead.
        try {
            idleUntil(() -> PbMarketListTest.texts(root).contains(part));
        } catch (AssertionError e) {
            throw new AssertionError(part + " not in " + PbMarketListTest.texts(root));
        }
    }

    /**
     * The quantity of the account's rows of 10007001 on one side (field 112: "0" buy or long, "1" sell) in a reply kept
     * by the trade data (positions or entrusts).
     */
    private static long sum(JSONObject reply, String field, String side) {
        long sum = 0;
        // A null reply or a reply without "data" gives 0. Rows of other contracts or of the other
        // side are skipped, and parseLong throws if the field is missing or not a number.
        JSONArray rows = reply == null ? null : (JSONArray) reply.get("data");
        if (rows != null) {
            for (Object o : rows) {
                JSONObject row = (JSONObject) o;
                if ("10007001".equals(row.getAsString("63")) && side.equals(row.getAsString("112"))) {
                    // For example, with rows (10007001, side "0", 135=3) and (10007001, side "1",
                    // 135=4), a call with side "0" returns 3.
                    sum += Long.parseLong(row.getAsString(field));
                }
            }
        }
        return sum;
    }

    private static View dialogView() {
        // This reads whichever dialog was shown last, so each call has to come right after the
        // action that opens the wanted dialog.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static View openOrderPage() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("MarketID", (short) 1020);
        intent.putExtra("ContractID", "10007001");
        // Building from the intent runs the order page for market 1020 and contract 10007001, just
        // as the trade button passes them.
        final View root = Robolectric.buildActivity(PbTradeDetailActivity.class, intent).setup().get().getWindow().getDecorView();
        // The wait covers both the quote name and the positions reply, so a later sum of held
        // quantity reads a loaded reply rather than 0.
        idleUntil(() -> PbMarketListTest.texts(root).contains(CALL)
                && PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock().get("data") != null);
        return root;
    }

    @Test
    public void buyFromTheTQuoteShowsInEntrustsAndPositions() throws Exception {
        PbFirstMainActivity main = Robolectric.buildActivity(PbFirstMainActivity.class).setup().get();
        // PbMarketListTest.idle(30) then lets the switched-in fragment load its quotes before its
        // list is read.
        main.switchHQFragment(12);
        PbMarketListTest.idle(30);
        List<Fragment> shown = main.getSupportFragmentManager().getFragments();
        // The fragment just switched in is taken to be the last one in the manager's list.
        PbQiQuanFragment tQuote = (PbQiQuanFragment) shown.get(shown.size() - 1);
        ListView calls = PbContractDetailTest.find(tQuote.getView(), PbTListView.class);           // the calls' side of the T
        // The click goes to position 1 of the calls' list, with a view built from the adapter for
        // that position.
        calls.performItemClick(calls.getAdapter().getView(1, null, calls), 1, 1);

        // Robolectric only records started intents, so each next activity is built from the intent
        // that the click started.
        Intent detailIntent = started(PbMarketDetailActivity.class);
        assertEquals("10007001", detailIntent.getStringExtra("code"));
        View detail = Robolectric.buildActivity(PbMarketDetailActivity.class, detailIntent).setup().get().getWindow().getDecorView();
        PbMarketListTest.idle(10);
        detail.findViewById(R.id.btn_detail_buttom_trade).performClick();

        Intent tradeIntent = started(PbTradeDetailActivity.class);
        final PbTradeDetailActivity trade = Robolectric.buildActivity(PbTradeDetailActivity.class, tradeIntent).setup().get();
        final View root = trade.getWindow().getDecorView();
        idleUntil(() -> PbMarketListTest.texts(root).contains(CALL)
                && PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock().get("data") != null);
        // The buy is judged against the held quantity beforehand, because positions from earlier
        // tests remain on the account.
        final long held = sum(PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock(), "135", "0");

        PbTradeJobSupport.setText(root, R.id.pb_qq_amount, "2");
        root.findViewById(R.id.qq_order_1).performClick();                  // 买开
        assertTrue(dialogShowing("确认买入开仓"));
        assertTrue(PbMarketListTest.texts(dialogView()).contains("|10007001|"));
        clickText(dialogView(), "确认买入开仓");
        // The test waits until the buy side's field 135 has grown by exactly the 2 ordered; for
        // example, 5 held before means 7 after.
        idleUntil(() -> sum(PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock(), "135", "0") == held + 2);
        // The day's buy-side entrusts of 10007001 must add up to exactly 2 in field 113.
        assertEquals(2, sum(PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT(), "113", "0"));

        // Tabs are switched by their visible text; the order must show as filled before the
        // positions tab is opened.
        clickText(root, "委托");
        waitForText(root, "已成");
        clickText(root, "持仓");
        // A one-element array lets the polling lambda hand out the list it finds.
        final ListView[] list = new ListView[1];
        idleUntil(() -> {
            // The fragments are searched again on every poll, because the positions fragment and
            // its view are created after the tab click.
            for (Fragment f : trade.getSupportFragmentManager().getFragments()) {
                if (f instanceof PbQQTradeChiCangFragment && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.lv_content);
                }
            }
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0;
        });
        ListView rows = list[0];
        String row = "";
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // The texts of every row are joined together, so the check below can match the call's
            // row wherever it sits.
            row += PbMarketListTest.texts(rows.getAdapter().getView(i, null, rows));
        }
        // Carriage returns are stripped before matching; with 5 held before, the expected fragment
        // is CALL + " |7\n".
        assertTrue(row, row.replace("\r", "").contains(CALL + " |" + (held + 2) + "\n"));   // name, held over closable
        // the call's row carries its price decimals, not an empty record's
        PbStockRecord record = new PbStockRecord();
        // The quote store's own record for the call supplies the price decimals the row should
        // carry.
        PbHQDataManager.getInstance().getHQData_QQ().getData(record, (short) 1020, "10007001", false);
        JSONObject first = (JSONObject) rows.getAdapter().getItem(0);
        assertEquals("10007001", first.getAsString("63"));
        assertEquals(record.PriceDecimal, ((Number) first.get("reservedDecimal")).intValue());
    }

    /** 卖平 of the held call goes out (its trade-cost check first) and closes part of the position. */
    @Test
    public void sellToCloseOfTheHeldCallShrinksThePosition() throws Exception {
        View root = openOrderPage();
        // As with the buy, the check is relative, this time expecting the held quantity to drop by
        // 2.
        final long held = sum(PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock(), "135", "0");
        PbTradeJobSupport.setText(root, R.id.pb_qq_amount, "2");
        root.findViewById(R.id.qq_order_2).performClick();                  // 卖平
        assertTrue(dialogShowing("确认卖出平仓"));
        clickText(dialogView(), "确认卖出平仓");
        idleUntil(() -> sum(PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock(), "135", "0") == held - 2);
        // Sell-side entrusts of 10007001 are summed with side "1".
        assertEquals(2, sum(PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT(), "113", "1"));
    }

    /** 选择期权 from the order page, on 全部标的: the seed's call, and its put under 认沽. */
    @Test
    public void optionSelectionOfAllUnderlyingsListsCallsAndPuts() throws Exception {
        View root = openOrderPage();
        root.findViewById(R.id.qq_jy_option_choose).performClick();
        // The option-selection activity is built from the intent that the choose button started.
        final View page = Robolectric.buildActivity(PbQQTradeOptionSelectActivity.class,
                started(PbQQTradeOptionSelectActivity.class)).setup().get().getWindow().getDecorView();
        // This opens the underlying picker dialog, whose first row must be the all-underlyings
        // entry.
        page.findViewById(R.id.llayout_biaodi).performClick();
        ListView underlyings = ShadowDialog.getLatestDialog().findViewById(R.id.device_list);
        assertEquals("全部标的|", PbMarketListTest.texts(underlyings.getAdapter().getView(0, null, underlyings)));
        // Picking position 0 loads the options of every underlying into the page list.
        underlyings.performItemClick(underlyings.getAdapter().getView(0, null, underlyings), 0, 0);
        final View list = page.findViewById(R.id.listView);
        waitForText(list, CALL);
        page.findViewById(R.id.rb_rengu).performClick();
        waitForText(list, "50ETF沽12月2600");
        // After switching to the put side, the call's name must be gone from the list.
        assertTrue(!PbMarketListTest.texts(list).contains(CALL));
    }

    @Test
    public void emptyQuantityIsRefusedByTheOrder() throws Exception {
        View root = openOrderPage();
        // An empty quantity does not stop the confirm dialog; the refusal comes after confirming.
        PbTradeJobSupport.setText(root, R.id.pb_qq_amount, "");
        root.findViewById(R.id.qq_order_1).performClick();
        clickText(dialogView(), "确认买入开仓");
        idleUntil(() -> dialogShowing("委托数量错误"));
        // The buy-side rows of 10007001 must sum to 0 in field 130.
        assertEquals(0, sum(PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT(), "130", "0"));
    }

    /** The exercise page as the trade menu opens it (page 802204). */
    private static View openExercisePage() throws Exception {
        Intent intent = new Intent();
        // The page is chosen by the pageId extra, as the trade menu would pass it.
        intent.putExtra("pageId", 802204);
        final View root = Robolectric.buildActivity(PbTradeOtherActivity.class, intent).setup().get().getWindow().getDecorView();
        final ListView holdings = root.findViewById(R.id.lv_xqcc);
        // The wait requires exactly one exercisable holding, the seed's call.
        idleUntil(() -> holdings.getAdapter().getCount() == 1);
        String row = PbMarketListTest.texts(holdings.getAdapter().getView(0, null, holdings));
        // The row shows the name split over two lines, then held 5 and exercisable 5.
        assertTrue(row, row.contains("50ETF购\n12月2600|5|5|"));     // name on two lines, held, exercisable
        // Tapping the row opens the exercise dialog, and the helper returns only once that dialog
        // shows the exercisable 5.
        holdings.performItemClick(holdings.getAdapter().getView(0, null, holdings), 0, 0);
        idleUntil(() -> dialogShowing("可行权数量：5"));
        return root;
    }

    /**
     * An exercise shows in the exercise entrusts and the assignments; its cancel turns it cancelled and frees the
     * quantity again.
     */
    @Test
    public void exerciseOfAHeldCallShowsInTheExerciseEntrustsAndCanBeCancelled() throws Exception {
        final View root = openExercisePage();
        EditText quantity = ShadowDialog.getLatestDialog().findViewById(R.id.edit_num);
        // The quantity field starts at the full exercisable amount and is lowered to 2 before
        // confirming.
        assertEquals("5", quantity.getText().toString());
        quantity.setText("2");
        clickText(dialogView(), "确认行权");

        root.findViewById(R.id.rb_xqwt).performClick();
        final ListView entrusts = root.findViewById(R.id.lv_xqwt);
        // The entrusts list may have no adapter until its tab has loaded, hence the null check.
        idleUntil(() -> entrusts.getAdapter() != null && entrusts.getAdapter().getCount() == 1);
        String row = PbMarketListTest.texts(entrusts.getAdapter().getView(0, null, entrusts));
        assertTrue(row, row.contains("12月2600|2|已报|"));
        root.findViewById(R.id.rb_xqzp).performClick();                     // 行权指派: at the strike price
        final ListView assigned = root.findViewById(R.id.lv_xqzp);
        idleUntil(() -> assigned.getAdapter().getCount() == 1);
        // The assignment lists 2 of 10007001 at 2.6000.
        assertTrue(PbMarketListTest.texts(assigned.getAdapter().getView(0, null, assigned)).contains("|10007001|2|2.6000|"));

        root.findViewById(R.id.rb_xqwt).performClick();
        idleUntil(() -> entrusts.getAdapter().getCount() == 1);
        // Tapping the exercise entrust asks for a cancel; confirming it should turn the row
        // cancelled.
        entrusts.performItemClick(entrusts.getAdapter().getView(0, null, entrusts), 0, 0);
        assertTrue(dialogShowing("是否确定要进行撤单？"));
        clickText(dialogView(), "确定");
        idleUntil(() -> PbMarketListTest.texts(entrusts.getAdapter().getView(0, null, entrusts)).contains("|已撤|"));
        root.findViewById(R.id.rb_xqcc).performClick();
        final ListView holdings = root.findViewById(R.id.lv_xqcc);
        // After the cancel, the holdings row shows 5 held and 5 exercisable again, so the quantity
        // is freed.
        idleUntil(() -> PbMarketListTest.texts(holdings.getAdapter().getView(0, null, holdings)).contains("|5|5|"));
    }

    @Test
    public void exerciseOfMoreThanHeldIsRefused() throws Exception {
        openExercisePage();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_num)).setText("6");
        clickText(dialogView(), "确认行权");
        idleUntil(() -> dialogShowing("可行权数量不足"));
    }

    /**
     * The auto-exercise page (page 802209, as the trade menu opens it) with the held call listed. The login page keeps
     * the node's business type (PPFType) as the account's (PbTradeLoginFragment.refreshNodeSelection, mJYGT).
     */
    private static View openAutoExercisePage() throws Exception {
        PbModuleObject holder = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTradeSpeed", 0, holder);
        byte[] buffer = new byte[20000];
        ((PbTradeSpeedService) holder.mModuleObj).TSP_GetServerFromFile(buffer.length, buffer);
        // LoginType_6 matches the login type "6" used in the setup login.
        JSONObject nodes = (JSONObject) ((JSONObject) JSONValue.parse(new String(buffer, "UTF-8").trim())).get("LoginType_6");
        // mJYGT must be set before the page is built.
        PbJYDataManager.getInstance().getCurrentTradeData().mJYGT = ((JSONObject) nodes.get("Node1")).getAsString("PPFType");

        Intent intent = new Intent();
        intent.putExtra("pageId", 802209);
        View root = Robolectric.buildActivity(PbTradeOtherActivity.class, intent).setup().get().getWindow().getDecorView();
        final ListView holdings = root.findViewById(R.id.lv_xqcc);
        // The page must list exactly one holding, the call, before the settings are used.
        idleUntil(() -> holdings.getAdapter().getCount() == 1);
        String row = PbMarketListTest.texts(holdings.getAdapter().getView(0, null, holdings));
        assertTrue(row, row.contains("50ETF购\n12月2600|"));
        assertTrue(PbMarketListTest.texts(root).contains("行权设置|策略列表|"));
        return root;
    }

    /** The held call's 设置: the settings tab by contract, with the call picked. */
    private static void settingsOfTheHeldCall(View root) throws Exception {
        ListView holdings = root.findViewById(R.id.lv_xqcc);
        // The settings control sits inside the row view that the adapter builds, so the click goes
        // to that view.
        holdings.getAdapter().getView(0, null, holdings).findViewById(R.id.tv_xingquan_setting).performClick();
        idleUntil(() -> root.findViewById(R.id.ll_xingquan_setting).getVisibility() == View.VISIBLE);
        assertEquals(CALL + "(10007001)", PbTradeJobSupport.text(root, R.id.tv_hydm_input));
    }

    @Test
    public void autoExerciseStrategySetOnTheHeldCallIsListed() throws Exception {
        View root = openAutoExercisePage();
        settingsOfTheHeldCall(root);
        // The default strategy after picking the call is shown here, before any picker is touched.
        assertEquals("实值深度百分比", PbTradeJobSupport.text(root, R.id.tv_cl_input));
        PbTradeJobSupport.setText(root, R.id.edit_cl_value, "5");
        PbTradeJobSupport.setText(root, R.id.edit_zdxq_num_input, "2");
        root.findViewById(R.id.btn_xingquan_exercise).performClick();
        assertTrue(dialogShowing("是否开启自动行权"));
        clickText(dialogView(), "确认开启");

        root.findViewById(R.id.rb_set_list).performClick();
        final ListView strategies = root.findViewById(R.id.lv_yszlb);
        idleUntil(() -> strategies.getAdapter().getCount() == 1);
        String row = PbMarketListTest.texts(strategies.getAdapter().getView(0, null, strategies));
        // The listed row carries the trigger value as 5% and the quantity 2.
        assertTrue(row, row.contains("10007001|") && row.contains("实值深度百分比|5%|2|"));
    }

    @Test
    public void autoExerciseStrategyNeedsATriggerValue() throws Exception {
        View root = openAutoExercisePage();
        settingsOfTheHeldCall(root);
        // Only the quantity is filled; with the trigger value left empty, pressing the button
        // brings up the input-error dialog instead of the confirm.
        PbTradeJobSupport.setText(root, R.id.edit_zdxq_num_input, "2");
        root.findViewById(R.id.btn_xingquan_exercise).performClick();
        assertTrue(dialogShowing("输入参数有误，请重新输入！"));
    }

    /** The covered-lock page (page 802208) with the underlying 510050 the account holds. */
    private static PbQqBdsdActivity openCoveredLock() throws Exception {
        final PbQqBdsdActivity page = Robolectric.buildActivity(PbQqBdsdActivity.class).setup().get();
        final ListView holdings = page.findViewById(R.id.lv_bdzqcc);
        // The wait requires an adapter holding exactly one underlying holding before the page is
        // returned.
        idleUntil(() -> holdings.getAdapter() != null && holdings.getAdapter().getCount() == 1);
        return page;
    }

    @Test
    public void coveredLockMovesTheUnderlyingFromLockableToLocked() throws Exception {
        final PbQqBdsdActivity page = openCoveredLock();
        final ListView holdings = page.findViewById(R.id.lv_bdzqcc);
        holdings.performItemClick(holdings.getAdapter().getView(0, null, holdings), 0, 0);
        assertEquals("50ETF", ((android.widget.TextView) page.findViewById(R.id.tv_bdsd_option_choose)).getText().toString());
        // Before locking, the whole 10000 held is shown as lockable.
        assertEquals("10000", ((android.widget.TextView) page.findViewById(R.id.tv_bdsd_can_lock_amount)).getText().toString());
        ((EditText) page.findViewById(R.id.et_bdsd_amount)).setText("3000");
        page.findViewById(R.id.btn_suoding).performClick();
        assertTrue(dialogShowing("锁定数量：3000"));
        clickText(dialogView(), "确认锁定");
        // A successful lock reports its entrust number in a toast.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("委托编号："));
        // After locking 3000 out of 10000, the row shows 7000 lockable and 3000 locked.
        idleUntil(() -> PbMarketListTest.texts(holdings.getAdapter().getView(0, null, holdings)).contains("|7000|3000|"));

        page.findViewById(R.id.rb_bdwt).performClick();
        final ListView entrusts = page.findViewById(R.id.lv_bdsdwt);
        idleUntil(() -> entrusts.getAdapter() != null && entrusts.getAdapter().getCount() == 1);
        String row = PbMarketListTest.texts(entrusts.getAdapter().getView(0, null, entrusts));
        assertTrue(row, row.contains("锁定") && row.contains("3000"));
    }

    @Test
    public void coveredLockNeedsAQuantityAHoldingAndEnoughStock() throws Exception {
        PbQqBdsdActivity page = openCoveredLock();
        // The checks come in order: a missing quantity first, then no selected holding, and only
        // after confirming, too large a quantity.
        page.findViewById(R.id.btn_suoding).performClick();
        assertTrue(dialogShowing("请输入锁定数量"));
        ((EditText) page.findViewById(R.id.et_bdsd_amount)).setText("100");
        page.findViewById(R.id.btn_suoding).performClick();
        assertTrue(dialogShowing("请选择一支持仓合约"));

        ListView holdings = page.findViewById(R.id.lv_bdzqcc);
        holdings.performItemClick(holdings.getAdapter().getView(0, null, holdings), 0, 0);
        ((EditText) page.findViewById(R.id.et_bdsd_amount)).setText("20000");   // more than the 10000 held
        page.findViewById(R.id.btn_suoding).performClick();
        clickText(dialogView(), "确认锁定");
        idleUntil(() -> dialogShowing("可锁定数量不足"));
    }

    /** The exercise page, left while the account is logged out (the trade menu's logout), comes up again. */
    @Test
    public void exercisePageComesBackAfterTheAccountIsLoggedOut() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("pageId", 802204);
        org.robolectric.android.controller.ActivityController<PbTradeOtherActivity> page = Robolectric.buildActivity(PbTradeOtherActivity.class, intent).setup();
        final ListView holdings = page.get().findViewById(R.id.lv_xqcc);
        idleUntil(() -> holdings.getAdapter().getCount() == 1);
        // The page is stopped before the logout, so the logout happens while it is in the
        // background.
        page.pause().stop();
        PbJYDataManager.getInstance().logoutAccount(PbJYDataManager.getInstance().getCurrentCid());
        // The page must survive restart and resume without an account; after 300 idle steps it
        // must not be finishing.
        page.restart().resume();
        PbTradeJobSupport.idleFor(300);
        assertTrue(!page.get().isFinishing());
    }

    /** Taps the picker row of the auto-exercise settings (its touch listener) and picks the item at the index. */
    private static void pick(View root, int rowId, int index) {
        // A single ACTION_UP at (0,0) is dispatched, because the row reacts through its touch
        // listener rather than a click.
        root.findViewById(rowId).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.device_list);
        // Each pick goes through the dialog that the touch just opened.
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
    }

    /** The row of the strategy list that shows the text, or -1. */
    private static int rowOf(ListView strategies, String part) {
        for (int i = 0; i < strategies.getAdapter().getCount(); i++) {
            if (PbMarketListTest.texts(strategies.getAdapter().getView(i, null, strategies)).contains(part)) {
                // The first matching row is returned, and -1 when none matches.
                return i;
            }
        }
        return -1;
    }

    /**
     * A strategy for all contracts of a market, with the market and strategy picked and then the scope changed and
     * changed back: it goes out with the market and strategy the pickers show, and is listed.
     */
    @Test
    public void autoExerciseStrategyForAMarketGoesOutAsShown() throws Exception {
        final View root = openAutoExercisePage();
        root.findViewById(R.id.rb_xq_setting).performClick();
        idleUntil(() -> root.findViewById(R.id.ll_xingquan_setting).getVisibility() == View.VISIBLE);
        pick(root, R.id.ll_zdxq_xqfw, 1);                                   // all contracts of a market
        pick(root, R.id.ll_zdxq_market, 1);
        pick(root, R.id.ll_zdxq_cl, 1);
        // Switching the scope to by-contract and back is meant to leave the pickers showing the
        // market and strategy chosen before.
        pick(root, R.id.ll_zdxq_xqfw, 0);                                   // by contract, and back
        pick(root, R.id.ll_zdxq_xqfw, 1);
        // Market and strategy are read back from the pickers, so the confirm dialog and the list
        // are checked against what is shown.
        String market = PbTradeJobSupport.text(root, R.id.tv_market_input);
        String strategy = PbTradeJobSupport.text(root, R.id.tv_cl_input);
        PbTradeJobSupport.setText(root, R.id.edit_cl_value, "5");
        root.findViewById(R.id.btn_xingquan_exercise).performClick();
        // The confirm text must name the same market and strategy.
        assertTrue(dialogShowing("市场: " + market + " ") && dialogShowing("策略:" + strategy + "\n"));
        clickText(dialogView(), "确认开启");

        root.findViewById(R.id.rb_set_list).performClick();
        final ListView strategies = root.findViewById(R.id.lv_yszlb);
        // A market-wide strategy lists "--" where contract and quantity would be.
        final String row = "|" + strategy + "|5%|--|";                      // no contract, no quantity
        idleUntil(() -> rowOf(strategies, row) >= 0);

        // revoked as it was set, scope 4 and its market (the list's own revoke sends the scope it shows, 6, and is
        // refused), so the account's strategies stay as the other cases expect
        JSONObject revoke = new JSONObject();
        revoke.put("275", "0");
        revoke.put("288", "4");
        // The market field is derived from the picked market's text, so the revoke matches
        // whichever of the two markets picker row 1 gave.
        revoke.put("54", "上海股票期权".equals(market) ? "SHQQ-A" : "SZQQ-A");
        // The revoke is sent straight to the trade service with the current cid, bypassing the
        // page.
        PbTradeJobSupport.service(new PbModuleObject()).WTRequest(0, 0, PbJYDataManager.getInstance().getCurrentCid(), 6110, revoke.toJSONString());
        // Switching to another tab and back makes the strategy list show its current contents, so
        // the wait sees the revoked row gone.
        root.findViewById(R.id.rb_xqcc).performClick();
        root.findViewById(R.id.rb_set_list).performClick();
        idleUntil(() -> rowOf(strategies, row) < 0);
    }
}
