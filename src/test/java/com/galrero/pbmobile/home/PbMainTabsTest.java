package com.galrero.pbmobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2, the main tabs: tapping each tab of the main screen shows that tab's page. */
@RunWith(RobolectricTestRunner.class)
public class PbMainTabsTest {

    private static Fragment shown(PbFirstMainActivity main) {
        Fragment visible = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment.isVisible()) {
                assertEquals("only one page is shown", null, visible);
                visible = fragment;
            }
        return visible;
    }

    @Test
    public void tappingEachTabShowsItsPage() throws Exception {
        PbFirstMainActivity main = PbAppStartTest.startApp();
        assertTrue(shown(main) instanceof PbHomeFragment);

        ViewGroup bar = (ViewGroup) main.findViewById(R.id.llayout_bottom_panel);
        PbBottomMenuPanel tabs = (PbBottomMenuPanel) bar.getChildAt(0);
        assertEquals(5, tabs.getChildCount());
        Class<?>[] pages = {PbHomeFragment.class, PbSelfStockFragment.class, PbHQBaseFragment.class,
                PbTradeLoginFragment.class, PbUserFragment.class};
        for (int i : new int[]{1, 2, 3, 4, 0}) {
            tabs.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = shown(main);
            assertTrue("tab " + i + " shows " + page, pages[i].isInstance(page));
            assertTrue(tabs.getChildAt(i).isSelected());
        }
    }
}
