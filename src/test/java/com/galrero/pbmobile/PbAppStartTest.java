/*
 * Brings the app from its launcher activity to the first main screen and reads what that screen
 * shows; other tests reuse startApp and visibleTexts. The start-up runs partly off the main
 * looper. startApp therefore alternates idling the looper with real sleeps, scans the queue of
 * started activities, and builds the main activity from the intent it finds. The test then prints
 * the visible texts and each bottom tab's page id and image. It checks the tab order and that the
 * first tab is selected.
 */
package com.galrero.pbmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.home.PbMainNavgatorManager;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.uimanager.data.PbMainNavigatorItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The start: the launcher runs until the app opens its main screen, whose visible texts are printed. */
@RunWith(RobolectricTestRunner.class)
public class PbAppStartTest {

    /** Starts the launcher and idles the main looper until the app asks for PbFirstMainActivity; then starts it. */
    public static PbFirstMainActivity startApp() throws InterruptedException {
        // as in a new process, where the launcher's first-launch flag starts set
        PbStartupActivity.isStartupActivityFirstLaunched = true;
        // setup() runs create, start and resume; the start-up then carries on by itself.
        Robolectric.buildActivity(PbStartupActivity.class).setup();
        Intent main = null;
        // At most 600 rounds, each advancing the looper by 50 ms and sleeping 50 ms of real time,
        // so roughly 30 s before giving up.
        for (int i = 0; i < 600 && main == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next;
            // Every queued start is consumed. Starts of other activities are dropped, and scanning
            // stops at the first intent for PbFirstMainActivity.
            while (main == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && PbFirstMainActivity.class.getName().equals(next.getComponent().getClassName()))
                    main = next;
            }
            if (main == null) Thread.sleep(50);
        }
        assertNotNull("the start-up did not open the main screen", main);
        // Robolectric does not launch started activities by itself, so the main screen is built
        // here from the captured intent, extras included.
        PbFirstMainActivity activity = Robolectric.buildActivity(PbFirstMainActivity.class, main).setup().get();
        // Idles again so work posted during setup has run before callers inspect the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The non-empty texts of the TextViews that are visible on screen. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so the recursion stops here.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed and blank ones skipped. They are collected depth-first, each
            // parent before its children.
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    @Test
    public void startsToMainScreen() throws Exception {
        PbFirstMainActivity main = startApp();
        List<String> texts = visibleTexts(main);
        System.out.println("Main screen shows:");
        for (String text : texts) System.out.println("  " + text);

        // The tab panel is the first child of the bottom panel layout; its children are the tabs
        // in display order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.llayout_bottom_panel)).getChildAt(0);
        // Navigator items of type 0 are read in tab order, so item i gives tab i's page id. The
        // list needs at least as many items as there are tabs.
        List<PbMainNavigatorItem> items = PbMainNavgatorManager.getInstance().findByType(0).getItems();
        int[] pageIds = new int[tabs.getChildCount()];
        for (int i = 0; i < pageIds.length; i++) {
            pageIds[i] = items.get(i).mPageId;
            // Prints the selected image for the selected tab and the normal image for the others.
            System.out.println("  tab " + pageIds[i] + " " + (tabs.getChildAt(i).isSelected() ? items.get(i).mImgSelected : items.get(i).mImgNormal));
        }
        assertTrue(texts.contains(main.getString(R.string.app_name)));
        assertArrayEquals(new int[]{900001, 803000, 801000, 902000, 805001}, pageIds);
        assertTrue(tabs.getChildAt(0).isSelected());
    }
}
