/*
 * Robolectric tests that bring up the quote connection and the main activity, then read what the
 * futures list and the option T-quote pages display. connectQuotes, idle and texts are public
 * static so other tests can reuse them. connectQuotes must finish before a quote page is built,
 * because it waits for the name table and the start-up data the pages read. Each test switches the
 * main activity's quote fragment by number and idles so the data can arrive. It then takes the
 * newest fragment from the fragment manager and inspects its list view or its call and put lists.
 */
package com.galrero.pbmobile.hq;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.data.PbStockRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The futures list with its sort, and the option T-quote, on the engine stand-in's seeded contracts. */
@RunWith(RobolectricTestRunner.class)
public class PbMarketListTest {

    /**
     * Each round drains the main looper and then sleeps 50 ms of real time, so replies posted from
     * other threads can arrive before the next drain; idle(30) therefore waits about 1.5 s plus
     * the drains.
     */
    public static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The start's quote steps, as PbStartupActivity takes them: app data, quote connection, start-up data. */
    public static void connectQuotes() throws InterruptedException {
        PbGlobalData.getInstance().initAppPrivate(PbMobileApplication.getInstance());
        assertEquals(0, PbRegisterManager.getInstance().syncMarketsAndConnect(false));
        // Polls for up to 200 rounds until the name table for 2090 exists. A timeout ends the loop
        // without failing, so the failure appears later, at the start-up query assertion.
        for (int i = 0; i < 200 && PbHQDataManager.getInstance().getNameTable((short) 2090) == null; i++) {
            idle(1);
        }
        // a reconnect still under way (from the test before) refuses the query: wait it out
        boolean sent = false;
        // The assignment inside the condition keeps each try's result in sent, so the assertion
        // below sees whether any of up to 200 tries, each followed by 10 idle rounds, was
        // accepted.
        for (int i = 0; i < 200 && !(sent = PbStartupDataQuery.getInstance().queryStartupData(800000)); i++) {
            idle(10);
        }
        assertTrue(sent);
        // No assertion follows this wait, so a timeout shows up only as missing or wrong rows in
        // the tests.
        for (int i = 0; i < 200 && !PbHQStartQueryManager.getInstance().isAllStartQueryReady(); i++) {
            idle(1);
        }
    }

    /**
     * Walks the tree depth first, with a view's own text ahead of its children's, and puts '|'
     * after each text. A row built from name, code and price views reads "name|code|price|...".
     */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    private PbFirstMainActivity main;

    @Before
    public void start() throws InterruptedException {
        connectQuotes();
        // setup() takes the activity through create, start and resume so it is visible; idle(2)
        // lets the layout work it posts run.
        main = Robolectric.buildActivity(PbFirstMainActivity.class).setup().get();
        idle(2);
    }

    /**
     * The last fragment in the manager's list is taken as the page just switched to; if another
     * type is on top, cast throws ClassCastException and the test fails there.
     */
    private <T> T shownQuotePage(Class<T> type) {
        List<android.support.v4.app.Fragment> shown = main.getSupportFragmentManager().getFragments();
        return type.cast(shown.get(shown.size() - 1));
    }

    /** The rows the list shows (after its pull-to-refresh header): "name|code|price|rate|change|...". */
    private static List<String> rows(PbQiHuoFragment page) {
        ListAdapter adapter = page.rightListView.getAdapter();
        List<String> rows = new ArrayList<String>();
        // Starts at 1 because adapter position 0 is the pull-to-refresh header. Passing no
        // convertView makes every row freshly built and bound.
        for (int i = 1; i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, page.rightListView)));
        }
        return rows;
    }

    private static double price(String row) {
        // Field 2 of a row is the price, so "沪铜2412|cu2412|75100|..." gives 75100.0; a non-numeric
        // price throws NumberFormatException.
        return Double.parseDouble(row.split("\\|")[2]);
    }

    @Test
    public void futuresListShowsTheSeededContractsAndSortsByPrice() throws InterruptedException {
        // Number 11 puts the PbQiHuoFragment taken below on top; 30 rounds give its quotes time to
        // arrive.
        main.switchHQFragment(11);
        idle(30);
        PbQiHuoFragment page = shownQuotePage(PbQiHuoFragment.class);

        List<String> rows = rows(page);
        assertEquals(3, rows.size());
        // the header row stands above the list, and the contracts' rows are laid out on screen
        assertTrue(page.rightListView.getChildCount() >= 3);
        assertTrue(page.rightListView.getChildAt(1).getHeight() > 0 && page.rightListView.getChildAt(2).getTop() > 0);
        assertTrue(rows.get(0), rows.get(0).startsWith("沪铜2412|cu2412|"));
        assertTrue(rows.get(1), rows.get(1).startsWith("沪金2412|au2412|"));
        assertTrue(rows.get(2), rows.get(2).startsWith("沪深300指数2412|IF2412|"));
        // prices move around each seeded close, within the day's limits
        assertTrue(rows.get(0), Math.abs(price(rows.get(0)) - 75000) < 75000 * 0.06);

        TextView lastPrice = (TextView) page.getView().findViewById(R.id.item2);
        assertEquals("最新", lastPrice.getText().toString());
        lastPrice.performClick();   // first click: highest price first
        idle(20);
        rows = rows(page);
        assertTrue(rows.toString(), rows.get(0).contains("|cu2412|") && rows.get(1).contains("|IF2412|")
                && rows.get(2).contains("|au2412|"));

        lastPrice.performClick();   // second click: lowest first
        idle(20);
        rows = rows(page);
        // Only the two ends are checked; with three rows, IF2412 is left in the middle.
        assertTrue(rows.toString(), rows.get(0).contains("|au2412|") && rows.get(2).contains("|cu2412|"));

        lastPrice.performClick();   // third click: the sort is cleared and the list's own order is back
        idle(20);
        rows = rows(page);
        assertTrue(rows.toString(), rows.get(0).contains("|cu2412|") && rows.get(1).contains("|au2412|")
                && rows.get(2).contains("|IF2412|"));
    }

    @Test
    public void optionTQuotePairsCallsAndPutsOfTheUnderlying() throws InterruptedException {
        main.switchHQFragment(12);
        idle(30);
        PbQiQuanFragment page = shownQuotePage(PbQiQuanFragment.class);

        // The underlying's calls fill the left list and its puts the right; the one pair must
        // share a strike, compared with delta 0, so exactly.
        assertEquals("510050", page.mBiaoDiCode);
        assertEquals(1, page.mLeftStockList.size());
        assertEquals(1, page.mRightStockList.size());
        PbStockRecord call = page.mLeftStockList.get(0);
        PbStockRecord put = page.mRightStockList.get(0);
        assertEquals("10007001", call.ContractID);
        assertEquals("10007002", put.ContractID);
        assertEquals(call.OptionRecord.StrikePrice, put.OptionRecord.StrikePrice, 0);

        // Switching on the same activity replaces the page; the futures-option contracts are named
        // by underlying, C or P, and strike 75000.
        main.switchHQFragment(20);
        idle(30);
        PbQiHuoQiQuanFragment futuresOptions = shownQuotePage(PbQiHuoQiQuanFragment.class);
        assertEquals("cu2412", futuresOptions.mBiaoDiCode);
        assertEquals("cu2412C75000", futuresOptions.mLeftStockList.get(0).ContractID);
        assertEquals("cu2412P75000", futuresOptions.mRightStockList.get(0).ContractID);
    }
}
