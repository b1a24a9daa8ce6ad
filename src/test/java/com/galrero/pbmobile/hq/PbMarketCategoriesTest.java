package com.galrero.pbmobile.hq;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.PbAppStartTest;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import static com.galrero.pbmobile.hq.PbMarketListTest.idle;
import static com.galrero.pbmobile.hq.PbMarketListTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Market lists beyond the futures list: spot, gold, foreign and "my quotes" lists, the stock overview's ranking,
 * sectors and their stocks, reverse repos; the option screener's filter. All on the engine
 * stand-in's seeded contracts.
 */
@RunWith(RobolectricTestRunner.class)
public class PbMarketCategoriesTest {

    private PbFirstMainActivity main;

    @Before
    public void start() throws InterruptedException {
        // the app unpacks its configuration once a process (PbGlobal.init), into files that persist;
        // each test here has new files, so they get it as a process start would
        PbPlatMainController.getInstance().initialize(PbMobileApplication.getInstance());
        PbPlatMainController.getInstance().copyPbresConf(null, null, "pbres.zip", false);
        main = PbAppStartTest.startApp();
        idle(2);
    }

    /** The rows a list shows (its pull-to-refresh header left out), each as "text|text|...". */
    private static List<String> rows(AbsListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            String row = texts(adapter.getView(i, null, list));
            if (!row.startsWith("下拉刷新")) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static String field(String row, int index) {
        return row.split("\\|")[index];
    }

    private static double percent(String text) {
        return Double.parseDouble(text.replace("%", "").replace("+", ""));
    }

    /** The first view under v (v included) that matches. */
    private static View find(View v, Predicate<View> match) {
        if (match.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static View shown(View v, String text) {
        return find(v, x -> x.isShown() && x instanceof TextView && text.equals(((TextView) x).getText().toString()));
    }

    /** Taps the text shown on screen (the view, or the nearest parent, that takes clicks). */
    public static void tap(View root, String text) {
        View v = shown(root, text);
        assertNotNull(text + " is not on screen", v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    public static <T extends View> T shownList(View root, Class<T> type) {
        return type.cast(find(root, x -> type.isInstance(x) && x.isShown()));
    }

    private View screen() {
        return main.getWindow().getDecorView();
    }

    /** Runs a page id as the app's H5 pages and menus do, and starts the activity it asks for. */
    private ActivityController<? extends Activity> openPage(int pageId) throws Exception {
        drainStarted();
        PbUIManager.getInstance().execUICommand(new PbUICommand(pageId, main, new Intent(), false));
        return startNext();
    }

    /** Drops the pages started so far (the start-up's notices). */
    private static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    private static ActivityController<? extends Activity> startNext() throws Exception {
        Intent next = null;
        for (int i = 0; i < 40 && next == null; i++) {
            idle(1);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no page was started", next);
        ActivityController<? extends Activity> page = Robolectric.buildActivity(Class.forName(
                next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        idle(30);
        return page;
    }

    @Test
    public void categoriesListTheirSeededContracts() throws InterruptedException {
        main.switchHQFragment(13);
        idle(30);
        List<String> spot = rows(shownList(screen(), AbsListView.class));
        assertEquals(1, spot.size());
        assertTrue(spot.get(0), spot.get(0).startsWith("白银现货|AG01|"));
        assertTrue(spot.get(0), Math.abs(Double.parseDouble(field(spot.get(0), 2)) - 6800) < 6800 * 0.06);

        // gold: "全部" holds both groups, the deferred (延期) and the spot (现货) contract
        main.switchHQFragment(14);
        idle(30);
        List<String> gold = rows(shownList(screen(), AbsListView.class));
        assertEquals(gold.toString(), 2, gold.size());
        assertTrue(gold.get(0), gold.get(0).startsWith("黄金延期|Au") && field(gold.get(0), 1).endsWith("T+D"));
        assertTrue(gold.get(1), gold.get(1).startsWith("黄金9999|Au99.99|"));

        // foreign markets: the CME's crude oil
        main.switchHQFragment(18);
        idle(30);
        List<String> foreign = rows(shownList(screen(), AbsListView.class));
        assertEquals(foreign.toString(), 1, foreign.size());
        assertTrue(foreign.get(0), foreign.get(0).startsWith("美原油2501|CL2501|"));

        // my quotes: the default titles; the futures exchange lists that exchange's contracts only
        main.switchHQFragment(15);
        idle(30);
        String head = texts(screen());
        assertTrue(head, head.contains("个股|上期所|股票期权|+|"));
        // the first title, the stocks' 个股 page: the stocks of Shanghai and Shenzhen
        PbGuPiaoFragment stockPage = (PbGuPiaoFragment) ((PbWoDeHangQingFragment) shownPage()).currentFragment;
        assertEquals(1, stockPage.menuSelectedPos);
        assertTrue(rows(shownList(screen(), AbsListView.class)).toString(), rows(shownList(screen(), AbsListView.class)).toString().contains("浦发银行|600000|"));
        tap(screen(), "上期所");
        idle(30);
        List<String> shfe = rows(((PbQiHuoFragment) ((PbWoDeHangQingFragment) shownPage()).currentFragment).rightListView);
        assertEquals(shfe.toString(), 2, shfe.size());
        assertTrue(shfe.toString(), shfe.get(0).startsWith("沪铜2412|cu2412|") && shfe.get(1).startsWith("沪金2412|au2412|"));
    }

    @Test
    public void spotFirstMarketWithTwoGroupsListsBoth() throws Exception {
        // the spot market setting with a second group, the foreign crude oil, after the silver;
        // the settings are read once a process, so the shipped file is read again at the end
        Path file = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                PbGlobalData.getInstance().getPbresConfPathWithFileName("PbCashMarket.xml")).toPath();
        byte[] shipped = Files.readAllBytes(file);
        Files.write(file, ("<pbmarkets version=\"1\"><pbmarket name=\"现货市场\" id=\"12000\">"
                + "<MenuName title=\"白银\"><Rules><Rule Category=\"Market\" MarketID=\"12000\" /></Rules></MenuName>"
                + "<MenuName title=\"原油\"><Rules><Rule Category=\"Market\" MarketID=\"5000\" /></Rules></MenuName>"
                + "</pbmarket></pbmarkets>").getBytes(StandardCharsets.UTF_8));
        PbGlobalData.getInstance().setAppComm();
        try {
            main.switchHQFragment(13);
            idle(30);
            // "全部" on first show: both groups' contracts, not the last group's alone
            List<String> spot = rows(shownList(screen(), AbsListView.class));
            assertEquals(spot.toString(), 2, spot.size());
            assertTrue(spot.toString(), spot.get(0).startsWith("白银现货|AG01|") && spot.get(1).startsWith("美原油2501|CL2501|"));
        } finally {
            Files.write(file, shipped);
            PbGlobalData.getInstance().setAppComm();
        }
    }

    private android.support.v4.app.Fragment shownPage() {
        List<android.support.v4.app.Fragment> shown = main.getSupportFragmentManager().getFragments();
        return shown.get(shown.size() - 1);
    }

    /** A finger's drag from the left edge of a drawer layout to the right, then lifted. */
    private static void dragFromLeftEdge(View drawers) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        float y = drawers.getHeight() / 2f;
        drawers.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 2, y, 0));
        for (int i = 1; i <= 4; i++) {
            drawers.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, 2 + 60 * i, y, 0));
        }
        drawers.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 242, y, 0));
        idle(20);
    }

    @Test
    public void myQuotesDrawerMenuFollowsThePageShown() throws InterruptedException {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.llayout_bottom_panel)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        idle(30);
        PbWoDeHangQingFragment mine = (PbWoDeHangQingFragment) shownPage();
        // the futures exchange's page: its groups after "全部"
        tap(screen(), "上期所");
        idle(30);
        dragFromLeftEdge(mine.drawerLayout);
        assertTrue(String.valueOf(mine.slidingMenuList.getCount()), mine.slidingMenuList.getCount() > 1);
        mine.drawerLayout.closeDrawers();
        idle(20);
        // the options' page has no groups: the menu is "全部" alone
        tap(screen(), "股票期权");
        idle(30);
        dragFromLeftEdge(mine.drawerLayout);
        assertEquals(1, mine.slidingMenuList.getCount());
        assertEquals(PbHQBaseFragment.ALL_ITEM, mine.slidingMenuList.getAdapter().getItem(0));
    }

    @Test
    public void stocksRankSectorsAndReverseRepos() throws Exception {
        // the quotes tab opens on 我的行情, with its own stock page inside; then 股票, as the title menu's entry does
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.llayout_bottom_panel)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        idle(30);
        assertTrue(((PbWoDeHangQingFragment) shownPage()).currentFragment instanceof PbGuPiaoFragment);
        main.switchHQFragment(10);
        idle(30);
        assertTrue(shownPage() instanceof PbGuPiaoFragment);
        // overview: the gainers' list ranks the seeded A-share stocks by their change rate
        ExpandableListView ranks = (ExpandableListView) screen().findViewById(R.id.expandableListView);
        ranks.performItemClick(ranks.getChildAt(0), 0, ranks.getItemIdAtPosition(0));
        idle(30);
        List<String> gainers = rows(ranks);
        assertEquals(gainers.toString(), "涨幅榜|", gainers.get(0));
        assertEquals(gainers.toString(), "跌幅榜|", gainers.get(5));
        HashSet<String> codes = new HashSet<String>();
        for (int i = 1; i <= 4; i++) {
            codes.add(field(gainers.get(i), 1));
            if (i > 1) {   // quotes move a little between the rank's reply and the rows' quotes
                assertTrue(gainers.toString(), percent(field(gainers.get(i - 1), 3)) >= percent(field(gainers.get(i), 3)) - 0.1);
            }
        }
        assertEquals(new HashSet<String>(Arrays.asList("600000", "600519", "000001", "000002")), codes);

        // all stocks, sorted by the last price on a tap of its column: highest first
        tap(screen(), "个股");
        idle(30);
        tap(screen(), "最新");
        idle(30);
        List<String> byPrice = rows(shownList(screen(), AbsListView.class));
        assertTrue(byPrice.toString(), byPrice.size() >= 4 && byPrice.get(0).startsWith("贵州茅台|600519|"));
        for (int i = 1; i < byPrice.size(); i++) {
            assertTrue(byPrice.toString(), Double.parseDouble(field(byPrice.get(i - 1), 2)) >= Double.parseDouble(field(byPrice.get(i), 2)));
        }

        // industry sectors, each with its leading stock, and a sector's stocks on the ranking page
        tap(screen(), "行业");
        idle(30);
        List<String> sectors = rows(shownList(screen(), AbsListView.class));
        assertEquals(sectors.toString(), 2, sectors.size());
        assertTrue(sectors.get(0), sectors.get(0).startsWith("银行|880001|"));
        assertTrue(sectors.get(0), field(sectors.get(0), 3).equals("浦发银行") || field(sectors.get(0), 3).equals("平安银行"));
        assertTrue(sectors.get(1), sectors.get(1).startsWith("房地产|880002|") && field(sectors.get(1), 3).equals("万科A"));
        drainStarted();
        tap(screen(), "银行");
        Activity bank = startNext().get();
        assertTrue(bank instanceof PbHQPaiXuActivity);
        List<String> stocks = rows((AbsListView) bank.findViewById(R.id.listView1));
        assertEquals(stocks.toString(), 2, stocks.size());
        assertTrue(stocks.toString(), stocks.get(0).startsWith("浦发银行|600000|") && stocks.get(1).startsWith("平安银行|000001|"));
        // sorted by the last price on a tap of its column: still the sector's members only, highest first
        tap(bank.getWindow().getDecorView(), "最新");
        idle(30);
        stocks = rows((AbsListView) bank.findViewById(R.id.listView1));
        assertEquals(stocks.toString(), 2, stocks.size());
        assertTrue(stocks.toString(), stocks.get(0).startsWith("平安银行|000001|") && stocks.get(1).startsWith("浦发银行|600000|"));

        // reverse repos: Shanghai's, then Shenzhen's
        Activity repo = openPage(802152).get();
        List<String> sh = rows((AbsListView) repo.findViewById(R.id.pb_bonds_reverse_list));
        assertEquals(sh.toString(), 1, sh.size());
        assertTrue(sh.get(0), sh.get(0).startsWith("GC001|204001|") && field(sh.get(0), 2).endsWith("%"));
        tap(repo.getWindow().getDecorView(), "深市");
        idle(30);
        List<String> sz = rows((AbsListView) repo.findViewById(R.id.pb_bonds_reverse_list));
        assertEquals(sz.toString(), 1, sz.size());
        assertTrue(sz.get(0), sz.get(0).startsWith("R-001|131810|"));
    }

    @Test
    public void optionScreenerFiltersByItsView() throws Exception {
        ActivityController<? extends Activity> page = openPage(801201);
        Activity screener = page.get();
        // default view: short-term rising, so the near-month call on 50ETF
        List<String> calls = rows((AbsListView) screener.findViewById(R.id.hotoption_listView1));
        assertEquals(calls.toString(), 1, calls.size());
        assertTrue(calls.toString(), calls.get(0).contains("10007001") || calls.get(0).contains("50ETF购"));

        // settings: short-term falling, saved; back on the screener the near-month put is listed
        screener.findViewById(R.id.btn_update).performClick();
        page.pause();
        Activity settings = startNext().get();
        GridView views = (GridView) settings.findViewById(R.id.correct_hotoption_gv);
        views.performItemClick(views.getChildAt(3), 3, views.getItemIdAtPosition(3));
        settings.findViewById(R.id.correct_hot_page_start_optional_btn).performClick();
        assertTrue(settings.isFinishing());
        page.resume();
        idle(30);
        List<String> puts = rows((AbsListView) screener.findViewById(R.id.hotoption_listView1));
        assertEquals(puts.toString(), 1, puts.size());
        assertTrue(puts.toString(), puts.get(0).contains("10007002") || puts.get(0).contains("50ETF沽"));

        // a medium-term view finds none of the near-month options, and says so
        screener.findViewById(R.id.btn_update).performClick();
        page.pause();
        settings = startNext().get();
        views = (GridView) settings.findViewById(R.id.correct_hotoption_gv);
        views.performItemClick(views.getChildAt(1), 1, views.getItemIdAtPosition(1));
        settings.findViewById(R.id.correct_hot_page_start_optional_btn).performClick();
        page.resume();
        idle(30);
        assertEquals(0, rows((AbsListView) screener.findViewById(R.id.hotoption_listView1)).size());
        assertEquals("当前筛选条件暂无合约", ShadowToast.getTextOfLatestToast());
    }

    /** Picks a leverage bucket on the settings page and saves it; the screener lists anew on its return. */
    private List<String> screenWithLever(ActivityController<? extends Activity> page, int leverRadio) throws Exception {
        page.get().findViewById(R.id.btn_update).performClick();
        page.pause();
        Activity settings = startNext().get();
        settings.findViewById(leverRadio).performClick();
        settings.findViewById(R.id.correct_hot_page_start_optional_btn).performClick();
        page.resume();
        idle(30);
        return rows((AbsListView) page.get().findViewById(R.id.hotoption_listView1));
    }

    @Test
    public void optionScreenerNarrowsByLeverage() throws Exception {
        ActivityController<? extends Activity> page = openPage(801201);
        assertEquals(1, rows((AbsListView) page.get().findViewById(R.id.hotoption_listView1)).size());
        // the listed call's leverage (杠杆比率): the underlying's price over the option's, on the quotes it subscribed
        PbStockRecord call = new PbStockRecord();
        PbStockRecord etf = new PbStockRecord();
        assertTrue(PbHQDataManager.getInstance().getHQData_QQ().search(call, (short) 1020, "10007001"));
        assertTrue(PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(etf, (short) 1000, "510050"));
        double lever = ((double) etf.HQRecord.nLastPrice / etf.PriceRate) / ((double) call.HQRecord.nLastPrice / call.PriceRate);
        assertTrue(String.valueOf(lever), lever > 20);

        // "<10" and "10~20" leave it out, ">20" lists it, "all" again
        assertEquals(0, screenWithLever(page, R.id.ganggan_1).size());
        assertEquals("当前筛选条件暂无合约", ShadowToast.getTextOfLatestToast());
        assertEquals(0, screenWithLever(page, R.id.ganggan_2).size());
        List<String> high = screenWithLever(page, R.id.ganggan_3);
        assertEquals(high.toString(), 1, high.size());
        assertTrue(high.toString(), high.get(0).contains("10007001") || high.get(0).contains("50ETF购"));
        assertEquals(1, screenWithLever(page, R.id.ganggan_0).size());
    }
}
