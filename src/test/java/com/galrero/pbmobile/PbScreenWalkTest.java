/*
 * Starts the app, clears the cloud notice, then touches each bottom tab of the main screen in turn
 * and checks every screen it reaches, opening a few further screens by touch from the watchlist,
 * quotes and trade tabs. Each check goes through assertUsable: it idles, then check walks the
 * shown view tree depth-first and collects faults for controls and texts that measure 0 px, reach
 * past the window root, or whose centre, put through hit, lands on an unrelated view. touch sends
 * a down and an up to the decor view and then idles. opened takes the next intent the application
 * recorded and builds that activity, so each touch that starts an activity must be followed by
 * exactly one opened call before the next one.
 */
package com.galrero.pbmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement.PbYTZDialogManagementActivity;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.selfstock.PbAppRun;
import com.galrero.pbmobile.trade.PbStockIpoMarginJobTest;
import com.galrero.pbmobile.trade.PbStockTradeJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The walk from the start on a phone of 360 by 740 dp, drawn with native graphics: each screen reached by touch shows
 * its controls and texts with a size, on the screen, and a touch at a control's centre reaches that control.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PbScreenWalkTest {

    /**
     * Runs the paused main looper for ten rounds of 50 ms, 500 ms in all, with a 10 ms
     * SystemClock.sleep between rounds, so layout passes and work the app posts with a short delay
     * get to run before views are measured.
     */
    private static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            SystemClock.sleep(10);
        }
    }

    /**
     * Gives the resource entry name for a view with an id, and the class's simple name otherwise,
     * for fault messages. An id set on a view is taken to name a resource, since
     * getResourceEntryName throws for one that does not.
     */
    private static String name(View view) {
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
    }

    /** The topmost view at a point of the window that takes a touch, as the window hands it on. */
    private static View hit(View view, int x, int y) {
        // Works in window coordinates, the same ones touch uses for its events.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Bounds are half-open: a view at x 0 and 100 px wide takes x 0 to 99, so a point on its
        // right or bottom edge belongs to the next view.
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight())
            return null;
        // Children are tried last to first, since later children draw on top. A child whose
        // subtree holds no clickable view returns null, and the search goes on to the siblings
        // beneath it and finally to the group itself.
        if (view instanceof ViewGroup)
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = hit(((ViewGroup) view).getChildAt(i), x, y);
                if (found != null) return found;
            }
        return view.isClickable() ? view : null;
    }

    /**
     * True when ancestor is the view itself or anywhere on its parent chain. The walk ends at the
     * first parent that is not a View, the window's root holder.
     */
    private static boolean within(View view, View ancestor) {
        for (Object p = view; p instanceof View; p = ((View) p).getParent()) if (p == ancestor) return true;
        return false;
    }

    /**
     * Starts at the parent, so a scroll view or list does not count as scrolled itself. Views
     * inside one may lie outside the screen by design, so check skips their off-screen and reach
     * tests.
     */
    private static boolean scrolled(View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent())
            if (p instanceof ScrollView || p instanceof HorizontalScrollView || p instanceof AbsListView) return true;
        return false;
    }

    /** The faults of the shown controls and texts under view: 0 px, off the screen, or out of a touch's reach. */
    private static void check(View root, View view, List<String> faults) {
        // Returning here skips the whole subtree of an invisible or gone view, since the recursion
        // at the end is never reached.
        if (view.getVisibility() != View.VISIBLE) return;
        // A text view only counts as a text when its text is non-empty, so empty labels are
        // checked only if they are clickable.
        boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
        // Parent is taken to be a ViewGroup. The room is the column's height less every child not
        // GONE, the web view included. Example: a 600 px column holding a 56 px bar, a 48 px
        // footer and a web view laid out at 0 px leaves 496 px, which passes; siblings filling all
        // 600 px leave 0, a fault.
        if (view instanceof WebView) {
            // Robolectric lays out no web view: the room its siblings leave it in its column is checked instead
            ViewGroup column = (ViewGroup) view.getParent();
            int room = column.getHeight();
            for (int i = 0; i < column.getChildCount(); i++)
                if (column.getChildAt(i).getVisibility() != View.GONE) room -= column.getChildAt(i).getHeight();
            if (room <= 0) faults.add(name(view) + " is 0 px");
        } else if (view.isClickable() || text) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // Size is tested first, so a collapsed view is reported as 0 px and never also as off
            // the screen.
            if (view.getWidth() == 0 || view.getHeight() == 0) faults.add(name(view) + " is 0 px");
            else if (!scrolled(view) && (at[0] < 0 || at[1] < 0 || at[0] + view.getWidth() > root.getWidth() || at[1] + view.getHeight() > root.getHeight()))
                faults.add(name(view) + " is off the screen");
            else if (view.isClickable() && !scrolled(view)) {
                // The centre uses integer division, so a 101 px wide view is touched 50 px in.
                View reached = hit(root, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
                // Passes when the touch lands on the view itself, on a clickable view inside it,
                // or on a clickable view that contains it; any other view, or none, means the
                // control cannot be reached.
                if (reached == null || !(within(reached, view) || within(view, reached)))
                    faults.add(name(view) + " is not reached by a touch");
            }
        }
        // Children are checked even after a fault is recorded for their group, so one message can
        // list faults at several depths.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) check(root, ((ViewGroup) view).getChildAt(i), faults);
    }

    /**
     * Checks the whole window, decor included, of an activity.
     */
    private static void assertUsable(String screen, Activity activity) {
        assertUsable(screen, activity.getWindow().getDecorView());
    }

    /**
     * Idles first so pending layout has run; the assertion message lists every fault found.
     */
    private static void assertUsable(String screen, View root) {
        idle();
        List<String> faults = new ArrayList<>();
        check(root, root, faults);
        assertEquals(screen + ": " + faults, 0, faults.size());
    }

    /** A tap at the view's centre, as a finger gives it to the window. */
    private static void touch(Activity activity, View view) {
        // Same centre as check, but in floats, so odd sizes are touched at the half pixel.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The up comes 60 ms of event time after the down; both are sent at once. The idle
        // afterwards lets the click, which the view posts on the up, and anything it starts, run.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The activity the last touch asked for (within 10 s, as the app may ask from a reply), started. */
    private static Activity opened() {
        // A one-element array lets the lambda hand the intent out. getNextStartedActivity removes
        // the intent it returns, so each call takes a new one.
        final Intent[] asked = new Intent[1];
        PbAppRun.waitFor(() -> (asked[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        Intent intent = asked[0];
        try {
            // Builds the class named by the intent's component with the same intent, so its extras
            // reach the activity, and runs setup to bring it to resumed and shown. A missing class
            // fails the test as an AssertionError.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void eachScreenFromTheStartIsUsable() throws Exception {
        PbFirstMainActivity main = PbAppStartTest.startApp();
        idle();
        // the cloud notice that the start-up receives is shown as a dialog over the main screen
        Activity notices = opened();
        assertTrue(notices instanceof PbYTZDialogManagementActivity);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertUsable("cloud notice dialog", notice.getWindow().getDecorView());
        notice.dismiss();
        notices.finish();
        // The tabs are the children of the first child of the bottom panel, and names are matched
        // by position, so exactly five tab children are expected.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.llayout_bottom_panel)).getChildAt(0);
        String[] names = {"home", "watchlist", "quotes", "trade", "mine"};
        for (int i = 0; i < tabs.getChildCount(); i++) {
            touch(main, tabs.getChildAt(i));
            assertTrue(names[i] + " tab selected", tabs.getChildAt(i).isSelected());
            assertUsable(names[i] + " tab", main);
            if (i == 1) {
                // The watchlist's header search button opens the search screen, which also shows a
                // code keyboard in a popup window.
                touch(main, PbStockIpoMarginJobTest.visible(main.getWindow().getDecorView(), R.id.img_public_head_right_search));
                Activity search = opened();
                assertUsable("search", search);
                PopupWindow keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                assertTrue("the code keyboard shows", keyboard.isShowing());
                assertUsable("code keyboard", keyboard.getContentView().getRootView());
                // The popup is dismissed before the search screen is finished.
                keyboard.dismiss();
                search.finish();
            } else if (i == 2) {
                // The first shown row's name area in the right-hand list opens the detail of that
                // contract.
                AbsListView rows = (AbsListView) PbStockIpoMarginJobTest.visible(main.getWindow().getDecorView(), R.id.listView_right);
                touch(main, PbStockIpoMarginJobTest.visible(rows, R.id.nameLayout));
                Activity detail = opened();
                assertUsable("contract detail", detail);
                detail.finish();
                // This touch switches the main screen's own content rather than starting an
                // activity, so the check runs on main.
                touch(main, PbStockTradeJobTest.findText(main.getWindow().getDecorView(), "股票期权"));
                assertUsable("option T-quote", main);
                touch(main, PbStockTradeJobTest.findText(main.getWindow().getDecorView(), "筛选"));
                Activity screener = opened();
                assertUsable("option screener", screener);
                screener.finish();
            } else if (i == 3) {
                // On the trade tab the trade type row opens the account types screen.
                touch(main, PbStockIpoMarginJobTest.visible(main.getWindow().getDecorView(), R.id.rlayout_jiaoyileixing));
                Activity types = opened();
                assertUsable("account types", types);
                types.finish();
            }
        }
    }
}
