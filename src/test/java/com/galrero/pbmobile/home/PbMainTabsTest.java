/*
 * Starts the app to its first main screen and taps the bottom tabs. Each tap must show exactly the
 * fragment mapped to that tab and mark the tab selected. A second test hands the first screen a
 * navigator item with page id 600002 and builds the second main screen from the intent it starts,
 * then taps that screen's tabs. Handing it page id 600001 must then start the first screen with
 * page id 900001 while the second screen finishes.
 */
package com.galrero.pbmobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.galrero.pbmobile.PbAppStartTest;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomMenuPanel;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.pbmobile.selfstock.PbSelfStockFragment;
import com.galrero.pbmobile.settings.PbUserFragment;
import com.galrero.pbmobile.trade.PbTradeLoginFragment;
import com.galrero.uimanager.data.PbMainNavigatorItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main tabs: tapping each tab of the main screen shows that tab's page. */
@RunWith(RobolectricTestRunner.class)
public class PbMainTabsTest {

    /**
     * Returns the single visible fragment and fails if two are visible; returns null if none is.
     */
    private static Fragment shown(PbBaseMainActivity main) {
        Fragment visible = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment.isVisible()) {
                assertEquals("only one page is shown", null, visible);
                visible = fragment;
            }
        return visible;
    }

    /** The activity of the given class the app asked to start, waited for up to 10 s. */
    private static Intent started(Class<?> type) throws InterruptedException {
        // Up to 500 rounds of idling plus a 20 ms sleep. Queued starts of other classes are
        // consumed and dropped.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) return next;
            Thread.sleep(20);
        }
        return null;
    }

    /** Taps the main screen's five tabs in this order; each shows its page and is selected. */
    private static PbBottomMenuPanel tapTabs(PbBaseMainActivity main, int... order) {
        PbBottomMenuPanel tabs = (PbBottomMenuPanel) ((ViewGroup) main.findViewById(R.id.llayout_bottom_panel)).getChildAt(0);
        assertEquals(5, tabs.getChildCount());
        // Expected page type by tab index; the order array chooses which tabs are tapped and in
        // what sequence.
        Class<?>[] pages = {PbHomeFragment.class, PbSelfStockFragment.class, PbHQBaseFragment.class,
                PbTradeLoginFragment.class, PbUserFragment.class};
        for (int i : order) {
            tabs.getChildAt(i).performClick();
            // Idling after the click lets the fragment switch commit before the shown page is
            // inspected.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = shown(main);
            assertTrue("tab " + i + " shows " + page, pages[i].isInstance(page));
            assertTrue(tabs.getChildAt(i).isSelected());
        }
        return tabs;
    }

    @Test
    public void tappingEachTabShowsItsPage() throws Exception {
        PbFirstMainActivity main = PbAppStartTest.startApp();
        assertTrue(shown(main) instanceof PbHomeFragment);

        // Taps from tab 1 round to tab 0, so every tab is left once and the home page is shown
        // again at the end.
        tapTabs(main, 1, 2, 3, 4, 0);
    }

    /** The config's navigator holds no 600002 tab, so the tap a 600002 tab makes is handed to the main screen. */
    @Test
    public void secondMainScreenShowsItsTabsAndGoesBack() throws Exception {
        PbFirstMainActivity first = PbAppStartTest.startApp();
        PbMainNavigatorItem toSecond = new PbMainNavigatorItem();
        toSecond.mPageId = 600002;
        // Only mPageId is set on the item; its other fields keep their defaults.
        first.onBottomPanelClick(toSecond);
        Intent intent = started(PbSecondMainActivity.class);
        assertNotNull("the 600002 tab did not open the second main screen", intent);
        PbSecondMainActivity second = Robolectric.buildActivity(PbSecondMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Ends on tab 1, whose selection is checked again after the second screen is left.
        PbBottomMenuPanel tabs = tapTabs(second, 0, 2, 3, 4, 1);

        PbMainNavigatorItem toFirst = new PbMainNavigatorItem();
        toFirst.mPageId = 600001;
        second.onBottomPanelClick(toFirst);
        Intent back = started(PbFirstMainActivity.class);
        assertNotNull("the 600001 tab did not go back to the first main screen", back);
        // The intent back carries 900001 in its pageId extra, which is the first tab's id in the
        // start test.
        assertEquals(900001, back.getIntExtra("pageId", -1));
        assertTrue(second.isFinishing());
        assertTrue(tabs.getChildAt(1).isSelected());
    }
}
