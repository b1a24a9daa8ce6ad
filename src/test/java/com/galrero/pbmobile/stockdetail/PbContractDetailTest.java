/*
 * Robolectric tests for the market detail screen, reached in two ways. The futures test opens the
 * list from the main activity, taps a row, and launches the recorded intent itself. The other two
 * tests build the detail intent directly from market, code and groupflag extras. Each test
 * connects quotes through PbMarketListTest, checks which detail fragment was created, and after
 * idling reads the drawn data from the PbGlobalData singleton or from the PbKLineView. K-line bars
 * store dates as yyyymmdd integers, which daysBetween unpacks to measure the spacing between bars.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbKLineView;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.hq.PbMarketListTest;
import com.galrero.pbmobile.hq.PbQiHuoFragment;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbTrendRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A contract's detail, opened from the futures list, draws its trend and K-lines from the stand-in's bars. */
@RunWith(RobolectricTestRunner.class)
public class PbContractDetailTest {

    /**
     * Depth-first search that tests the view itself before its children, so a match at the root
     * wins, and otherwise the first match in child order at any depth is returned; null when
     * nothing in the tree is an instance of type.
     */
    public static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Splits each bar's yyyymmdd int by division and remainder, so 20241209 gives 2024, 12, 09,
     * and returns b minus a in whole days, which is negative when b is earlier.
     */
    private static long daysBetween(PbKLineRecord a, PbKLineRecord b) {
        return java.time.temporal.ChronoUnit.DAYS.between(
                java.time.LocalDate.of(a.date / 10000, a.date / 100 % 100, a.date % 100),
                java.time.LocalDate.of(b.date / 10000, b.date / 100 % 100, b.date % 100));
    }

    /**
     * setup() takes the activity through create, start and resume; the idle afterwards lets queued
     * work run before the caller reads any views or PbGlobalData.
     */
    private FragmentActivity openDetail(Intent intent) throws InterruptedException {
        FragmentActivity detail = Robolectric.buildActivity(PbMarketDetailActivity.class, intent).setup().get();
        PbMarketListTest.idle(30);
        return detail;
    }

    @Test
    public void futuresDetailDrawsTrendAndKLinesFromTheStandInsBars() throws InterruptedException {
        PbMarketListTest.connectQuotes();
        PbFirstMainActivity main = Robolectric.buildActivity(PbFirstMainActivity.class).setup().get();
        main.switchHQFragment(11);
        PbMarketListTest.idle(30);
        List<Fragment> shown = main.getSupportFragmentManager().getFragments();
        // The futures list is taken as the fragment added last to the main activity's manager.
        PbQiHuoFragment list = (PbQiHuoFragment) shown.get(shown.size() - 1);
        ListAdapter rows = list.getView() == null ? null : ((android.widget.ListView) list.getView().findViewById(R.id.listView_right)).getAdapter();
        View first = rows.getView(1, null, null);
        first.findViewById(R.id.hv_item).performClick();          // the cu2412 row
        PbMarketListTest.idle(5);
        // Robolectric only records the started intent, so the test reads it back and opens the
        // detail activity itself with that same intent.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("cu2412", opened.getStringExtra("code"));

        FragmentActivity detail = openDetail(opened);
        assertTrue(detail.getSupportFragmentManager().getFragments().get(0) instanceof PbQiHuoDetailFragment);
        String shownTexts = PbMarketListTest.texts(detail.getWindow().getDecorView());
        assertTrue(shownTexts, shownTexts.startsWith("沪铜2412(cu2412)"));

        // The trend comes from the shared PbGlobalData singleton, not from the view; more than one
        // record means there are points to join into a line.
        ArrayList<PbTrendRecord> trend = PbGlobalData.getInstance().getTrendDataArray();
        assertTrue(trend.size() > 1);
        assertNotNull(find(detail.getWindow().getDecorView(), PbTrendLineView.class));

        detail.findViewById(R.id.rb_ri_kline).performClick();
        PbMarketListTest.idle(20);
        PbKLineView kLine = find(detail.getWindow().getDecorView(), PbKLineView.class);
        assertNotNull(kLine);
        ArrayList<PbKLineRecord> days = kLine.getKLineData();
        assertTrue(days.size() > 10);
        // For daily bars the last two must be under seven days apart, which still lets a weekend
        // gap pass, e.g. 20241206 to 20241209 is 3.
        assertTrue(daysBetween(days.get(days.size() - 2), days.get(days.size() - 1)) < 7);

        detail.findViewById(R.id.rb_week_kline).performClick();
        PbMarketListTest.idle(20);
        // The same PbKLineView found under the daily tab is read again, so the weekly tab has to
        // refill that view.
        ArrayList<PbKLineRecord> weeks = kLine.getKLineData();
        assertTrue(weeks.size() > 10);
        // For weekly bars the third-last and second-last must be at least seven days apart, so
        // daily data left in the view fails here; the last bar is left out of the check.
        assertTrue(daysBetween(weeks.get(weeks.size() - 3), weeks.get(weeks.size() - 2)) >= 7);

        // the first of the list has no previous contract; the right arrow steps to the next one
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.img_llayout_middle_up_left).getVisibility());
        detail.findViewById(R.id.img_llayout_middle_up_right).performClick();
        PbMarketListTest.idle(30);
        shownTexts = PbMarketListTest.texts(detail.getWindow().getDecorView());
        assertTrue(shownTexts, shownTexts.startsWith("沪金2412(au2412)"));
        // Now that a previous contract exists, the left arrow must show again.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img_llayout_middle_up_left).getVisibility());
    }

    @Test
    public void stockDetailShowsFiveDayTrend() throws InterruptedException {
        PbMarketListTest.connectQuotes();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbMarketDetailActivity.class);
        intent.putExtra("market", (short) 1000);
        intent.putExtra("code", "600000");
        intent.putExtra("groupflag", (short) 20);
        FragmentActivity detail = openDetail(intent);
        assertTrue(detail.getSupportFragmentManager().getFragments().get(0) instanceof PbGeGuDetailFragment);

        detail.findViewById(R.id.rb_fiveday).performClick();
        PbMarketListTest.idle(30);
        // The five-day trend holds one list of records per day: there must be five lists, and
        // index 4 must hold more than one record.
        ArrayList<ArrayList<PbTrendRecord>> fiveDays = PbGlobalData.getInstance().getTrendDataArrayFive();
        assertEquals(5, fiveDays.size());
        assertTrue(fiveDays.get(4).size() > 1);
    }

    @Test
    public void goldFiveDayTrendHoldsFiveDifferentDays() throws InterruptedException {
        PbMarketListTest.connectQuotes();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbMarketDetailActivity.class);
        intent.putExtra("market", (short) 3000);
        intent.putExtra("code", "Au(T+D)");
        intent.putExtra("groupflag", (short) 100);
        FragmentActivity detail = openDetail(intent);
        assertTrue(detail.getSupportFragmentManager().getFragments().get(0) instanceof PbGuiJinShuDetailFragment);

        detail.findViewById(R.id.rb_fiveday).performClick();
        PbMarketListTest.idle(30);
        ArrayList<ArrayList<PbTrendRecord>> fiveDays = PbGlobalData.getInstance().getTrendDataArrayFive();
        assertEquals(5, fiveDays.size());
        // today first, then each earlier trading day once
        for (int i = 1; i < 5; i++) {
            // Only the first record of each day is compared; strict greater-than rejects two lists
            // with the same date, and the failure message prints both dates.
            assertTrue(fiveDays.get(i - 1).get(0).date + " " + fiveDays.get(i).get(0).date,
                    fiveDays.get(i - 1).get(0).date > fiveDays.get(i).get(0).date);
        }
    }
}
