/*
 * Drives PbMarketDetailActivity and PbLandscapeDetailActivity against the quote connection from
 * PbMarketListTest.connectQuotes and checks what the pages compute or show: the order book, K-line
 * bars merged into longer periods, a MACD value recomputed here from the day bars, ticks in time
 * order, news rows from a local NewsServer, the watchlist button and touch gestures on the chart.
 * Every page goes through open, which records its controller so that closePages can destroy it
 * after the test. Helpers read values back by walking views, by collecting drawn texts through a
 * recording Canvas, and by turning packed time and date integers into minutes, seconds and days.
 * Results from the landscape page are handed back to the portrait page with receiveResult.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galrero.informationutils.PbInfoConstant;
import com.galrero.pbmobile.PbAppStartTest;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbGgMxView;
import com.galrero.pbmobile.customui.PbKLineView;
import com.galrero.pbmobile.customui.PbLandScapeKLineView;
import com.galrero.pbmobile.customui.PbLzCCView;
import com.galrero.pbmobile.customui.PbQhDetailNewsView;
import com.galrero.pbmobile.customui.PbXhPanKouView;
import com.galrero.pbmobile.customui.Pb_Ctrl_Trend_FivePrice;
import com.galrero.pbmobile.customui.Pb_LandScape_Ctrl_Kline_RightPanel;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.hq.PbMarketCategoriesTest;
import com.galrero.pbmobile.hq.PbMarketListTest;
import com.galrero.pbmobile.selfstock.PbAppRun;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import newsserver.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** More of the detail page: minute periods, an indicator, five levels, ticks, news, landscape and the watchlist button. */
@RunWith(RobolectricTestRunner.class)
public class PbContractDetailMoreTest {

    /**
     * Newest first, since open inserts at index 0, so closePages tears pages down in the reverse
     * order of opening.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    private <T extends FragmentActivity> T open(Class<T> type, Intent intent) throws InterruptedException {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(0, controller);
        // Thirty rounds of PbMarketListTest.idle give the new page time to request and draw its
        // quotes before the caller reads it.
        PbMarketListTest.idle(30);
        return controller.get();
    }

    /** Closes the pages, so that none of them takes the next test's quote replies. */
    @After
    public void closePages() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    private FragmentActivity openDetail(int market, String code, int groupFlag) throws InterruptedException {
        // Quotes are connected before the page is built, so it opens against a live connection.
        PbMarketListTest.connectQuotes();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbMarketDetailActivity.class);
        // Market and group flag are cast to short and put as short extras, the same way the search
        // page's detail intent carries the market.
        intent.putExtra("market", (short) market);
        intent.putExtra("code", code);
        intent.putExtra("groupflag", (short) groupFlag);
        return open(PbMarketDetailActivity.class, intent);
    }

    /** Picks a minute period from the pop-up list under the "minute" radio button. */
    private static void pickMinutePeriod(FragmentActivity detail, String label) throws InterruptedException {
        // Clicking the minute radio button opens a pop-up list, which is then the application's
        // latest pop-up window.
        detail.findViewById(R.id.rb_one_minute_kline).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView periods = pop.getContentView().findViewById(R.id.lv_pb_detail_pop_kline);
        for (int i = 0; i < periods.getCount(); i++) {
            View row = periods.getAdapter().getView(i, null, periods);
            // texts puts '|' after each string a view shows, so a row that reads only 5分钟 gives
            // "5分钟|".
            if (PbMarketListTest.texts(row).equals(label + "|")) {
                periods.performItemClick(row, i, i);
                PbMarketListTest.idle(30);
                // A pick must close the pop-up and relabel the radio button with the chosen
                // period.
                assertFalse(pop.isShowing());
                assertEquals(label, ((RadioButton) detail.findViewById(R.id.rb_one_minute_kline)).getText().toString());
                return;
            }
        }
        throw new AssertionError("no period " + label);
    }

    /**
     * Takes integer texts only, such as the futures book's prices and volumes; a decimal text
     * would make parseInt throw.
     */
    private static int number(View view, int id) {
        return Integer.parseInt(((TextView) view.findViewById(id)).getText().toString());
    }

    private static int minutes(PbKLineRecord bar) {
        // Reads time as packed HHMMSS: 143000 gives 14*60 + 30 = 870 minutes, so minute-of-day
        // checks can work on it.
        return bar.time / 10000 * 60 + bar.time / 100 % 100;
    }

    @Test
    public void futuresBookAndMinutePeriodsMergedFromTheFiveMinuteBars() throws InterruptedException {
        FragmentActivity detail = openDetail(2000, "cu2412", 100);
        View root = detail.getWindow().getDecorView();
        // the order-book tab (盘口): bid under ask, and outer plus inner volume make the day's volume
        detail.findViewById(R.id.rb_gg_pankou).performClick();
        PbMarketListTest.idle(5);
        View book = PbContractDetailTest.find(root, PbXhPanKouView.class);
        assertTrue(number(book, R.id.tv_buyjia_content) < number(book, R.id.tv_selljia_content));
        assertTrue(number(book, R.id.tv_waipan_content) > 0 && number(book, R.id.tv_neipan_content) > 0);
        // Outer plus inner volume must equal the volume shown for the day.
        assertEquals(number(book, R.id.tv_chengjiaoliang_content),
                number(book, R.id.tv_waipan_content) + number(book, R.id.tv_neipan_content));

        pickMinutePeriod(detail, "5分钟");
        PbKLineView kLine = PbContractDetailTest.find(root, PbKLineView.class);
        // The list is copied before the 15-minute pick, so these bars stay available whether or
        // not the view refills the same list.
        List<PbKLineRecord> fives = new ArrayList<PbKLineRecord>(kLine.getKLineData());
        assertFalse(fives.isEmpty());
        // the last bar may be the one in progress
        for (PbKLineRecord five : fives.subList(0, fives.size() - 1)) {
            // Each finished bar sits on a five-minute mark (870 % 5 == 0 for 14:30), and its time
            // goes into the failure message.
            assertEquals(five.time + "", 0, minutes(five) % 5);
        }

        pickMinutePeriod(detail, "15分钟");
        List<PbKLineRecord> fifteens = kLine.getKLineData();
        assertFalse(fifteens.isEmpty());
        // today's finished 15-minute bars (made from the trend's minutes) are the three 5-minute bars of their quarter hour
        for (PbKLineRecord bar : fifteens.subList(0, fifteens.size() - 1)) {
            // Bars from earlier dates are skipped, so only bars on the last bar's date are
            // compared with the 5-minute bars.
            if (bar.date != fifteens.get(fifteens.size() - 1).date) {
                continue;
            }
            assertEquals(0, minutes(bar) % 15);
            List<PbKLineRecord> parts = new ArrayList<PbKLineRecord>();
            for (PbKLineRecord five : fives) {
                // A 15-minute bar stamped at its end takes the 5-minute bars in (end − 15, end]:
                // for 10:15 (615) those are the bars at 10:05, 10:10 and 10:15.
                if (five.date == bar.date && minutes(five) > minutes(bar) - 15 && minutes(five) <= minutes(bar)) {
                    parts.add(five);
                }
            }
            assertEquals(bar.time + "", 3, parts.size());
            // Open comes from the first part and close from the third; volume is the sum of the
            // parts, and every part's high and low lie within the merged bar's range.
            assertEquals(parts.get(0).open, bar.open);
            assertEquals(parts.get(2).close, bar.close);
            long volume = 0;
            for (PbKLineRecord part : parts) {
                volume += part.volume;
                assertTrue(part.high <= bar.high && part.low >= bar.low);
            }
            assertEquals(volume, bar.volume);
        }
    }

    /** Collects the texts a view draws. */
    private static List<String> drawnTexts(View view) {
        final List<String> texts = new ArrayList<String>();
        // Only the drawText(String, float, float, Paint) overload is recorded; Math.max(1, …)
        // keeps the bitmap at least 1×1, because createBitmap rejects the zero size an unmeasured
        // view would give.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        view.draw(canvas);
        return texts;
    }

    /** The exponential average the MACD uses: the mean of the first n closes, then (2x + (n-1)ema) / (n+1). */
    private static double ema(List<PbKLineRecord> bars, int n) {
        double ema = 0;
        // Seeds with the mean of the first n closes, then folds in each later close: with n = 2
        // and closes 10, 20, 30 the seed is 15 and the result is (2·30 + 1·15)/3 = 25; bars must
        // hold at least n entries.
        for (int i = 0; i < n; i++) {
            ema += bars.get(i).close / (double) n;
        }
        for (int i = n; i < bars.size(); i++) {
            ema = (2 * bars.get(i).close + (n - 1) * ema) / (n + 1);
        }
        return ema;
    }

    @Test
    public void landscapeKLineShowsMacdComputedFromTheDayBars() throws InterruptedException {
        FragmentActivity detail = openDetail(2000, "cu2412", 100);
        // The day K-line comes first, so the switch button launches the landscape page with
        // viewtype 3.
        detail.findViewById(R.id.rb_ri_kline).performClick();
        PbMarketListTest.idle(20);
        detail.findViewById(R.id.kLine_switch_btn).performClick();
        // The landscape activity is not launched for real: its intent is taken from the shadow
        // application and built with open.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PbLandscapeDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("viewtype", 0));

        FragmentActivity landscape = open(PbLandscapeDetailActivity.class, intent);
        View root = landscape.getWindow().getDecorView();
        assertTrue(PbMarketListTest.texts(root).contains("沪铜2412(cu2412)"));
        PbLandScapeKLineView kLine = PbContractDetailTest.find(root, PbLandScapeKLineView.class);
        List<PbKLineRecord> days = kLine.getKLineData();
        assertTrue(days.size() > 30);

        Pb_LandScape_Ctrl_Kline_RightPanel panel = PbContractDetailTest.find(root, Pb_LandScape_Ctrl_Kline_RightPanel.class);
        View macd = null;
        // Keeps the last TextView in the right panel that reads MACD and clicks it to switch the
        // indicator.
        for (TextView t : textViews(panel, new ArrayList<TextView>())) {
            macd = "MACD".equals(t.getText().toString()) ? t : macd;
        }
        macd.performClick();
        String shown = null;
        // Scans the texts the inner KLine view draws and keeps the last MACD legend line, whose
        // DIF value follows "DIF: ".
        for (String text : drawnTexts(PbContractDetailTest.find(root, PbLandScapeKLineView.KLine.class))) {
            shown = text.startsWith("MACD(12,26,9)  DIF: ") ? text : shown;
        }
        assertNotNull(shown);
        PbStockRecord quote = new PbStockRecord();
        assertTrue(PbHQDataManager.getInstance().getHQData_Other().getData(quote, (short) 2000, "cu2412", false));
        // DIF is EMA12 minus EMA26 of the raw closes, divided by the quote's PriceRate, and the
        // drawn value must match it within 0.02.
        double dif = (ema(days, 12) - ema(days, 26)) / quote.PriceRate;
        double drawn = Double.parseDouble(shown.substring(shown.indexOf("DIF: ") + 5));
        assertEquals(shown, dif, drawn, 0.02);

        // week bars there; closing the landscape page takes its period back to the portrait page
        landscape.findViewById(R.id.rb_week_kline).performClick();
        PbMarketListTest.idle(20);
        List<PbKLineRecord> weeks = kLine.getKLineData();
        assertTrue(weeks.size() > 10);
        // The check uses the two bars before the last one, since the last may be the running week;
        // a gap of seven days or more shows they are week bars.
        assertTrue(daysBetween(weeks.get(weeks.size() - 3), weeks.get(weeks.size() - 2)) >= 7);
        landscape.findViewById(R.id.img_pb_big_view_close).performClick();
        assertTrue(landscape.isFinishing());
        // Closing returns result code 1 with viewtype 4 for the week period, where the launch
        // intent carried 3 for the day period.
        assertEquals(1, shadowOf(landscape).getResultCode());
        assertEquals(4, shadowOf(landscape).getResultIntent().getIntExtra("viewtype", 0));
        // receiveResult hands the landscape result to the portrait page together with the launch
        // intent, as onActivityResult would get it, since the two separately built activities are
        // not linked.
        shadowOf(detail).receiveResult(intent, shadowOf(landscape).getResultCode(), shadowOf(landscape).getResultIntent());
        PbMarketListTest.idle(20);
        assertTrue(((RadioButton) detail.findViewById(R.id.rb_week_kline)).isChecked());
        // The portrait chart now holds week bars: its bar at the same index has the same date as
        // the landscape bar.
        assertEquals(weeks.get(weeks.size() - 2).date, PbContractDetailTest.find(detail.getWindow().getDecorView(), PbKLineView.class)
                .getKLineData().get(weeks.size() - 2).date);
    }

    /** Quotes tab (我的行情's 个股 list) → 万科A → the K-line button: the stock landscape page (a tall screen lays out all the rows). */
    @Test
    @Config(qualifiers = "h1500dp")
    public void stockLandscapeFromTheQuotesTab() throws InterruptedException {
        // the configuration is unpacked once a process, into this test's new files as a process start would
        PbPlatMainController.getInstance().initialize(PbMobileApplication.getInstance());
        // Unpacks pbres.zip into this test's files before start-up, as a process start would.
        PbPlatMainController.getInstance().copyPbresConf(null, null, "pbres.zip", false);
        PbFirstMainActivity main = PbAppStartTest.startApp();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.llayout_bottom_panel)).getChildAt(0)).getChildAt(2).performClick();
        PbMarketListTest.idle(30);
        AbsListView list = PbMarketCategoriesTest.shownList(main.getWindow().getDecorView(), AbsListView.class);
        // Drains the activities that start-up queued, so the next getNextStartedActivity returns
        // the one the tap starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the start-up's pages, dropped
        }
        PbMarketCategoriesTest.tap(list, "万科A");
        PbMarketListTest.idle(5);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PbMarketDetailActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity detail = open(PbMarketDetailActivity.class, intent);
        detail.findViewById(R.id.rb_ri_kline).performClick();
        PbMarketListTest.idle(20);
        detail.findViewById(R.id.kLine_switch_btn).performClick();
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PbLandscapeDetailActivity.class.getName(), intent.getComponent().getClassName());

        FragmentActivity landscape = open(PbLandscapeDetailActivity.class, intent);
        View root = landscape.getWindow().getDecorView();
        // The text dump doubles as the failure message.
        assertTrue(PbMarketListTest.texts(root), PbMarketListTest.texts(root).contains("万科A(000002)"));
        assertTrue(PbContractDetailTest.find(root, PbLandScapeKLineView.class).getKLineData().size() > 30);
    }

    private static long daysBetween(PbKLineRecord a, PbKLineRecord b) {
        // Dates are packed as yyyymmdd, so 20241206 becomes 2024-12-06; the result is b minus a in
        // days.
        return java.time.temporal.ChronoUnit.DAYS.between(
                java.time.LocalDate.of(a.date / 10000, a.date / 100 % 100, a.date % 100),
                java.time.LocalDate.of(b.date / 10000, b.date / 100 % 100, b.date % 100));
    }

    /**
     * Collects depth-first into out, in child order, and returns out so that callers can start
     * from an empty list.
     */
    private static List<TextView> textViews(View v, List<TextView> out) {
        if (v instanceof TextView) {
            out.add((TextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                textViews(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void stockDetailShowsTheBookTicksAndNews() throws Exception {
        // the news server stand-in at the address of the app's news setting (infoserver.cfg "infoListUrl")
        int port = new URL(PbInfoConstant.LIST_ROOT_URL).getPort();
        PbAppRun.holdPort(port); // PbNewsTest serves it too
        NewsServer server = new NewsServer();
        // The try/finally stops the server even when an assertion fails, since this class has no
        // @After hook for it.
        server.start(port);
        try {
            FragmentActivity detail = openDetail(1000, "600000", 20);
            View root = detail.getWindow().getDecorView();
            PbStockRecord quote = new PbStockRecord();
            String[] book = null;
            // five levels beside the trend: sell 5 .. sell 1, buy 1 .. buy 5, one cent apart around the last price
            // (the quote moves every few seconds: read it and the page until both show the same push)
            for (int i = 0; i < 20 && (book == null || !String.format("%.2f", quote.HQRecord.buyPrice[0] / 1000.0).equals(book[16])); i++) {
                PbMarketListTest.idle(1);
                assertTrue(PbHQDataManager.getInstance().getHQData_Other().getData(quote, (short) 1000, "600000", false));
                book = PbMarketListTest.texts(PbContractDetailTest.find(root, Pb_Ctrl_Trend_FivePrice.class)).split("\\|");
            }
            // Each level is three texts (label, price, volume) with sell 5 first, so level L
            // starts at index 3L: buy 1, level 5, starts at 15 with its price at 16.
            assertEquals("卖五", book[0]);
            assertEquals("买一", book[15]);
            for (int level = 0; level < 10; level++) {
                // Levels 0–4 map to sellPrice[4..0] and levels 5–9 to buyPrice[0..4], and every
                // level's volume must be positive.
                int price = level < 5 ? quote.HQRecord.sellPrice[4 - level] : quote.HQRecord.buyPrice[level - 5];
                assertEquals(String.format("%.2f", price / 1000.0), book[level * 3 + 1]);
                assertTrue(Integer.parseInt(book[level * 3 + 2]) > 0);
            }
            // Sell 1's price (book[13]) must be 0.02 above buy 1's price (book[16]).
            assertEquals(0.02, Double.parseDouble(book[13]) - Double.parseDouble(book[16]), 1e-9);

            // ticks (明细): the newest first (a push may share the last tick's second)
            PbGgMxView ticks = PbContractDetailTest.find(root, PbGgMxView.class);
            // At least five ticks are needed; all rows are gathered first so that the failure
            // message can show them.
            assertTrue(ticks.adapter.getCount() >= 5);
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < ticks.adapter.getCount(); i++) {
                all.append(PbMarketListTest.texts(ticks.adapter.getView(i, null, null))).append('\n');
            }
            for (int i = 1; i < ticks.adapter.getCount(); i++) {
                // Each row's leading time, parsed by seconds, must be no later than the row above
                // it; equal times are allowed.
                assertTrue(all.toString(), seconds(PbMarketListTest.texts(ticks.adapter.getView(i - 1, null, null)))
                        >= seconds(PbMarketListTest.texts(ticks.adapter.getView(i, null, null))));
            }

            // the announcements tab lists the news server's items; a tap opens the news page
            detail.findViewById(R.id.rb_gg_xinwen).performClick();
            PbQhDetailNewsView news = PbContractDetailTest.find(root, PbQhDetailNewsView.class);
            ListView list = PbContractDetailTest.find(news, ListView.class);
            // Polls for up to 200 idle rounds until two news rows are present.
            for (int i = 0; i < 200 && list.getAdapter().getCount() < 2; i++) {
                PbMarketListTest.idle(1);
            }
            // the news of key 6000 (600000's first four characters), newest first
            assertTrue(PbMarketListTest.texts(list.getAdapter().getView(0, null, list)).contains("浦发银行公告二"));
            // Tapping the second row opens the news detail page with news_id n1.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(PbNewsDetailActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("n1", opened.getStringExtra("news_id"));
        } finally {
            server.stop();
        }
    }

    private static int seconds(String row) {
        // Takes the text before the first '|' as hh:mm:ss, so "09:30:05|…" gives 9*3600 + 30*60 +
        // 5 = 34205.
        String[] t = row.substring(0, row.indexOf('|')).split(":");
        return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
    }

    @Test
    public void watchlistAddAndRemoveFromTheDetailPage() throws InterruptedException {
        FragmentActivity detail = openDetail(1000, "600519", 20);
        // 600519 starts outside the watchlist, so the first tap adds it; both the toast text and
        // the manager's state are checked.
        assertFalse(PbSelfStockManager.getInstance().isStockExist("600519", (short) 1000));
        detail.findViewById(R.id.btn_detail_buttom_add_zixuan).performClick();
        PbMarketListTest.idle(5);
        assertEquals("已添加到自选！", ShadowToast.getTextOfLatestToast());
        assertTrue(PbSelfStockManager.getInstance().isStockExist("600519", (short) 1000));

        // the stock's menu holds only "delete", so a second tap deletes at once
        detail.findViewById(R.id.btn_detail_buttom_add_zixuan).performClick();
        PbMarketListTest.idle(5);
        assertEquals("该自选已删除！", ShadowToast.getTextOfLatestToast());
        assertFalse(PbSelfStockManager.getInstance().isStockExist("600519", (short) 1000));
    }


    @Test
    public void goldContractWithNoQuoteYetOpensAndShowsTheQuoteWhenItComes() throws InterruptedException {
        // as from search: no list has quoted the contract, so the page builds it from the code table
        PbStockRecord cached = new PbStockRecord();
        PbMarketListTest.connectQuotes();
        // The contract is absent from the quote cache before the page opens, so the page has to
        // build it without a quote.
        assertFalse(PbHQDataManager.getInstance().getHQData_Other().getData(cached, (short) 3000, "Au(T+D)", false));
        FragmentActivity detail = openDetail(3000, "Au(T+D)", 100);
        // This code opens a page whose first fragment is PbGuiJinShuDetailFragment.
        assertTrue(detail.getSupportFragmentManager().getFragments().get(0) instanceof PbGuiJinShuDetailFragment);
        String shown = PbMarketListTest.texts(detail.getWindow().getDecorView());
        // The page's texts must begin with the name and code in parentheses, then a time, then a
        // price shaped 5dd.dd, which shows that a quote arrived.
        assertTrue(shown, shown.matches("黄金延期\\(.*\\)\\|[-0-9: ]+\\|5\\d\\d\\.\\d\\d\\|.*"));
    }

    /** Sends a finger's events (frame coordinates; a second pointer when x2 >= 0) to the chart frame, then lets time pass. */
    private static void finger(View frame, float x, float y, float x2, float spread) {
        long down = SystemClock.uptimeMillis();
        List<MotionEvent> events = new ArrayList<MotionEvent>();
        // With a single finger, down and then up 50 ms later at the same spot, the chart gets a
        // tap.
        events.add(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (x2 >= 0) {
            // Pointer index 1 is packed into the action with ACTION_POINTER_INDEX_SHIFT, and the
            // move shifts the second finger by spread pixels before both fingers lift.
            events.add(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x2));
            events.add(twoFingers(down, MotionEvent.ACTION_MOVE, x, y, x2 + spread));
            events.add(twoFingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x2 + spread));
        }
        events.add(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        for (MotionEvent event : events) {
            frame.dispatchTouchEvent(event);
        }
        // A second of looper time lets any delayed tap or zoom handling run before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static MotionEvent twoFingers(long down, int action, float x, float y, float x2) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[1].id = 1;
        at[0].x = x;
        at[0].y = y;
        at[1].x = x2;
        at[1].y = y;
        // Two pointers with ids 0 and 1 share one y; the arguments after the coordinates are meta
        // state, button state, x and y precision, device id, edge flags, source and flags.
        return MotionEvent.obtain(down, down + 20, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Gives the chart the height a phone's page leaves it, and returns where its K-line area lies in the chart frame's
     * coordinates, where touches come in.
     */
    private static Rect chartInFrame(FragmentActivity detail, PbKLineView kLine) throws InterruptedException {
        View flipper = detail.findViewById(R.id.pb_detail_trend_kline_flipper);
        // Fixes the flipper at 400 px and lays it out again, so the chart has a real size before
        // its position is read.
        flipper.getLayoutParams().height = 400;
        flipper.requestLayout();
        PbMarketListTest.idle(2);
        View chart = PbContractDetailTest.find(kLine, PbKLineView.KLine.class);
        int[] chartAt = new int[2];
        int[] frameAt = new int[2];
        chart.getLocationInWindow(chartAt);
        detail.findViewById(R.id.pb_detail_trend_kline_framelayout).getLocationInWindow(frameAt);
        // The chart's offset inside the frame comes from both views' window locations; touches go
        // to the frame, so the rectangle uses the frame's coordinates.
        int left = chartAt[0] - frameAt[0], top = chartAt[1] - frameAt[1];
        return new Rect(left, top, left + chart.getWidth(), top + chart.getHeight());
    }

    @Test
    public void tapsOnTheDayKLineCycleTheIndicatorAndSwitchToBoll() throws InterruptedException {
        FragmentActivity detail = openDetail(2000, "cu2412", 100);
        detail.findViewById(R.id.rb_ri_kline).performClick();
        PbMarketListTest.idle(20);
        View root = detail.getWindow().getDecorView();
        PbKLineView kLine = PbContractDetailTest.find(root, PbKLineView.class);
        Rect at = chartInFrame(detail, kLine);
        View chart = PbContractDetailTest.find(kLine, PbKLineView.KLine.class);
        View frame = detail.findViewById(R.id.pb_detail_trend_kline_framelayout);
        float x = at.exactCenterX();
        float top = at.top;
        // The price band is 40% of the way down the chart, and the indicator band lies near the
        // bottom: for a 400 px chart it is 400 − 10 − 50 = 340 px below the top.
        float priceY = top + chart.getHeight() * 0.4f;
        float indicatorY = top + chart.getHeight() - 10 - chart.getHeight() / 8f;
        int tech = kLine.getTechType();
        assertFalse(drawnTexts(chart).contains("  BOLL(20,2)"));

        // a pinch in the price band zooms; its fingers' lifting is no tap
        finger(frame, x - 100, priceY, x + 100, 80);
        // The pinch leaves the indicator as it was, and the BOLL legend is still not drawn.
        assertEquals(tech, kLine.getTechType());
        assertFalse(drawnTexts(chart).contains("  BOLL(20,2)"));

        // a tap in the indicator band shows the next indicator, one in the price band the BOLL chart
        finger(frame, x, indicatorY, -1, 0);
        // Indicators cycle from 1 to 4: tech % 4 + 1 takes 4 to 1 and 1 to 2.
        assertEquals(tech % 4 + 1, kLine.getTechType());
        finger(frame, x, priceY, -1, 0);
        // A tap in the price band draws the BOLL legend without changing the indicator.
        assertTrue(drawnTexts(chart).contains("  BOLL(20,2)"));
        assertEquals(tech % 4 + 1, kLine.getTechType());
    }

    @Test
    public void minutePeriodPickedOnTheLandscapePageComesBackToTheStockPage() throws InterruptedException {
        FragmentActivity detail = openDetail(1000, "600000", 20);
        detail.findViewById(R.id.rb_ri_kline).performClick();
        PbMarketListTest.idle(20);
        detail.findViewById(R.id.kLine_switch_btn).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PbLandscapeDetailActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity landscape = open(PbLandscapeDetailActivity.class, intent);
        pickMinutePeriod(landscape, "5分钟");

        landscape.findViewById(R.id.img_pb_big_view_close).performClick();
        // A 5-minute period comes back as viewtype 8.
        assertEquals(8, shadowOf(landscape).getResultIntent().getIntExtra("viewtype", 0));
        shadowOf(detail).receiveResult(intent, shadowOf(landscape).getResultCode(), shadowOf(landscape).getResultIntent());
        PbMarketListTest.idle(30);
        assertEquals("5分钟", ((RadioButton) detail.findViewById(R.id.rb_one_minute_kline)).getText().toString());
        List<PbKLineRecord> bars = PbContractDetailTest.find(detail.getWindow().getDecorView(), PbKLineView.class).getKLineData();
        assertFalse(bars.isEmpty());
        // 5-minute bars: several a day, each at a five-minute mark
        assertEquals(bars.get(0).date, bars.get(1).date);
        for (PbKLineRecord five : bars.subList(0, bars.size() - 1)) {
            assertEquals(five.time + "", 0, minutes(five) % 5);
        }
    }

    /** Drags a finger to the right over the chart frame (frame coordinates), step by step, then lets time pass. */
    private static void dragRight(View frame, float x, float y, float step, int steps) {
        long down = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            // Each move adds step pixels 20 ms after the last; with step 3000 and 3 steps the
            // finger ends 9000 px to the right, past the chart's width, pulling the view to its
            // first bar.
            frame.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x + step * i, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * steps + 20, MotionEvent.ACTION_UP, x + step * steps, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void indexDayKLineDraggedToItsStartLoadsOlderBarsAndKeepsTheGainers() throws InterruptedException {
        FragmentActivity detail = openDetail(1000, "000001", 10);
        // Code 000001 with group flag 10 opens PbZhiShuDetailFragment, whose page holds the
        // PbLzCCView ranking list.
        assertTrue(detail.getSupportFragmentManager().getFragments().get(0) instanceof PbZhiShuDetailFragment);
        View root = detail.getWindow().getDecorView();
        ListView gainers = PbContractDetailTest.find(PbContractDetailTest.find(root, PbLzCCView.class), ListView.class);
        int ranked = gainers.getAdapter().getCount();
        assertTrue(ranked > 0);
        detail.findViewById(R.id.rb_ri_kline).performClick();
        PbMarketListTest.idle(20);
        PbKLineView kLine = PbContractDetailTest.find(root, PbKLineView.class);
        Rect at = chartInFrame(detail, kLine);
        View frame = detail.findViewById(R.id.pb_detail_trend_kline_framelayout);
        // The drag starts 10 px inside the chart's left edge, in the price band.
        float x = at.left + 10;
        float priceY = at.top + at.height() * 0.4f;

        // each drag to the first bar asks for older bars, which go in front; the gainers stay
        int bars = kLine.getKLineData().size();
        // Each of the two drags must raise the bar count above the previous count, so older bars
        // load every time and not just once.
        for (int drag = 0; drag < 2; drag++) {
            dragRight(frame, x, priceY, 3000, 3);
            PbMarketListTest.idle(20);
            assertTrue(bars + " -> " + kLine.getKLineData().size(), kLine.getKLineData().size() > bars);
            bars = kLine.getKLineData().size();
        }
        // The ranking list filled before the drags keeps its row count.
        assertEquals(ranked, gainers.getAdapter().getCount());
    }
}
