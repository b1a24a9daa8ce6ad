/*
 * Drives the watchlist end to end under Robolectric. Each test starts the app through PbAppRun and
 * opens the watchlist tab of the main activity. It moves to the search and edit pages by clicking
 * real views and building new controllers from the intents they record. The main activity is
 * paused while another page is in front and resumed on return. Rows are read by drawing them
 * through the list adapter, so assertions see displayed text. Cloud tests start a local
 * SelfStockCloudServer and sign in through the web page's JavaScript bridge, and the @After hook
 * undoes both.
 */
package com.galrero.pbmobile.selfstock;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.https.PbHttpsPost;
import com.galrero.h5browser.engine.interfaces.sys.SYSInterface;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomMenuPanel;
import com.galrero.pbmobile.dslv.PbDragSortListView;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.stockdetail.PbContractDetailTest;
import com.galrero.pbselfstock.constant.PbSelfStockConstants;
import com.galrero.pbselfstock.module.PbSelfStockModule;
import com.galrero.pbselfstock.service.PbSelfStockService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbSelfStockManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import selfstockserver.SelfStockCloudServer;

/**
 * Watchlist: from the app's start, stocks added from search show in the watchlist with live quotes;
 * with the app user signed in, the watchlist goes up to the self-stock cloud and comes down from it.
 */
@RunWith(RobolectricTestRunner.class)
public class PbSelfStockTest {

    /**
     * Collects every TextView's text under v, depth first in child order, into out, and returns
     * out so calls can be nested. Views that are neither a TextView nor a ViewGroup add nothing.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The texts of the watchlist's row i, drawn by its adapter. */
    private static List<String> rowTexts(ListView list, int i) {
        // Adapter positions count header views first, so row i sits at position headers + i. Past
        // the end, an empty list is returned so contains() simply fails instead of throwing.
        if (list.getCount() <= list.getHeaderViewsCount() + i) {
            return new ArrayList<>();
        }
        // A null convertView makes the adapter draw a fresh row from its current data, even for
        // rows that are off screen.
        return texts(list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list), new ArrayList<>());
    }

    /** On the open search page, types a code on the digit keyboard and taps the first result's add button unless it is in the watchlist already. */
    private static View searchAndAdd(PbStockSearchActivity search, String code) {
        // Runs 600 ms of delayed work so the page's letter keyboard popup is showing before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        PopupWindow letters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Switching to digits opens a new popup, which then becomes the latest one.
        letters.getContentView().findViewById(R.id.btn_zm_123).performClick();
        View digits = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        String rest = code;
        // Codes beginning 600 or 000 use the matching three-digit key, and only the last three
        // digits are typed singly. For example, 600519 gives the 600 key and then 5, 1, 9, while
        // 399001 types all six digits.
        if (code.startsWith("600") || code.startsWith("000")) {
            digits.findViewById(code.startsWith("600") ? R.id.btn_digit_600 : R.id.btn_digit_000).performClick();
            rest = code.substring(3);
        }
        for (char c : rest.toCharArray()) {
            // Each key id is looked up by the name btn_digit_<c> at run time. A character with no
            // such id yields 0 and no view.
            digits.findViewById(search.getResources().getIdentifier("btn_digit_" + c, "id", search.getPackageName())).performClick();
        }
        ListView results = search.findViewById(R.id.fast_search_lv);
        PbAppRun.waitFor(() -> results.getAdapter().getCount() > 0, 10000);
        View row = results.getAdapter().getView(0, null, results);
        // The first result must be exactly the typed code, so the add below targets the intended
        // stock.
        assertEquals(code, ((TextView) row.findViewById(R.id.tv_fast_search_item_code)).getText().toString());
        // The add button shows only for stocks not yet in the watchlist, so the tap is skipped
        // when it is hidden.
        if (row.findViewById(R.id.img_btn_item_add_minus).getVisibility() == View.VISIBLE) {
            row.findViewById(R.id.img_btn_item_add_minus).performClick();
        }
        // Idles once so the add's work runs before the row is returned.
        PbAppRun.waitFor(() -> true, 0);
        return row;
    }

    /**
     * Set by openWatchlist. Every other page pauses and resumes this controller around itself.
     */
    private ActivityController<PbFirstMainActivity> main;

    /** Starts the app and opens the watchlist tab. */
    private ListView openWatchlist() throws Exception {
        // The main activity is built from the intent startApp found, so it gets the extras the
        // launcher passed.
        main = Robolectric.buildActivity(PbFirstMainActivity.class, PbAppRun.startApp()).setup();
        PbBottomMenuPanel tabs = PbContractDetailTest.find(main.get().getWindow().getDecorView(), PbBottomMenuPanel.class);
        // The bottom panel's second child is the watchlist tab. Its fragment may not be attached
        // right after the click, hence the wait.
        tabs.getChildAt(1).performClick();
        PbAppRun.waitFor(() -> watchlist() != null, 5000);
        return watchlist().findViewById(R.id.lv_pb_mystock_listview);
    }

    /** The watchlist tab's view (other tabs hold views with the same ids). */
    private View watchlist() {
        // Returns the root view of the attached PbSelfStockFragment, or null until one is
        // attached.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof PbSelfStockFragment) {
                return f.getView();
            }
        }
        return null;
    }

    /** Taps the watchlist's search icon and returns the search page it opens. */
    private ActivityController<PbStockSearchActivity> openSearch() {
        watchlist().findViewById(R.id.img_public_head_right_search).performClick();
        // Robolectric only records the start, so the recorded intent is checked and built into the
        // search page by hand after pausing main.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PbStockSearchActivity.class.getName(), intent.getComponent().getClassName());
        main.pause();
        return Robolectric.buildActivity(PbStockSearchActivity.class, intent).setup();
    }

    private void closeSearch(ActivityController<PbStockSearchActivity> search) {
        // Cancel runs the page's own close logic first. The controller then finishes its lifecycle
        // before main resumes and refreshes.
        search.get().findViewById(R.id.pb_hq_search_tv_cancel).performClick();
        search.pause().stop().destroy();
        main.resume();
    }

    /** Index of the first row that shows text (a name or code), or -1. */
    private static int rowOf(ListView list, String text) {
        // Indices exclude header views, matching rowTexts. The first match wins, so duplicates are
        // not seen here.
        for (int i = 0; i < list.getCount() - list.getHeaderViewsCount(); i++) {
            if (rowTexts(list, i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void addFromSearchShowsLiveQuote() throws Exception {
        ListView list = openWatchlist();
        ActivityController<PbStockSearchActivity> search = openSearch();
        View row = searchAndAdd(search.get(), "600000");
        // After the add, the drawn row shows the delete variant of its button.
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_btn_item_add_minus_del).getVisibility());
        closeSearch(search);

        // Waits for the row and for a price of the form 7.dd in it, because the name can show
        // before any quote arrives.
        PbAppRun.waitFor(() -> list.getVisibility() == View.VISIBLE && rowOf(list, "600000") >= 0
                && rowTexts(list, rowOf(list, "600000")).stream().anyMatch(t -> t.matches("7\\.\\d\\d")), 10000);
        assertTrue(rowTexts(list, rowOf(list, "600000")).contains("浦发银行"));
        // and on screen
        PbAppRun.waitFor(() -> texts(list, new ArrayList<>()).contains("浦发银行"), 5000);
        assertEquals(View.GONE, watchlist().findViewById(R.id.tv_pb_mystock_add).getVisibility());

        // with two rows the refresh header is scrolled away at rest; one more added then is the top row, and gets
        // its quote too (R-001: no other test here has it quoted, so no earlier quote fills its row)
        search = openSearch();
        searchAndAdd(search.get(), "600519");
        closeSearch(search);
        // A first visible position of 1 means the header at position 0 is scrolled away, the state
        // in which the next add must be made.
        PbAppRun.waitFor(() -> rowOf(list, "600519") >= 0 && list.getFirstVisiblePosition() == 1, 10000);
        search = openSearch();
        searchAndAdd(search.get(), "131810");
        closeSearch(search);
        // The third stock must come in as row 0 and carry a quote with three decimals.
        PbAppRun.waitFor(() -> rowOf(list, "R-001") == 0
                && rowTexts(list, 0).stream().anyMatch(t -> t.matches("1\\.\\d\\d\\d")), 10000);
    }

    @Test
    public void editMovesToTopAndDeletes() throws Exception {
        ListView list = openWatchlist();
        ActivityController<PbStockSearchActivity> search = openSearch();
        searchAndAdd(search.get(), "600519");
        closeSearch(search);
        search = openSearch();
        searchAndAdd(search.get(), "000002");
        closeSearch(search);
        PbAppRun.waitFor(() -> rowOf(list, "贵州茅台") >= 0 && rowOf(list, "万科A") >= 0, 10000);
        // the lower of the two goes to the top, the other is deleted
        final String top = rowOf(list, "贵州茅台") > rowOf(list, "万科A") ? "贵州茅台" : "万科A";
        final String gone = top.equals("贵州茅台") ? "万科A" : "贵州茅台";

        // The left head button opens the edit page, which is again built from the recorded intent.
        watchlist().findViewById(R.id.tv_public_head_left).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        main.pause();
        ActivityController<PbSelfStockEditActivity> edit = Robolectric.buildActivity(PbSelfStockEditActivity.class, intent).setup();
        ListView rows = edit.get().findViewById(R.id.pb_self_edit_dslvlist);
        int low = rowOf(rows, top);
        // A positive index means the stock is not already on top, so the move-to-top button has
        // work to do.
        assertTrue(low > 0);
        // Each getView call draws a new row from the adapter's data, so the click acts on the
        // current data. rowOf then draws the rows again to read the result.
        rows.getAdapter().getView(low, null, rows).findViewById(R.id.pb_mystock_edit_zhiding).performClick();
        assertEquals(0, rowOf(rows, top));
        // Only the other stock is checked, so delete must remove it and leave the moved one.
        rows.getAdapter().getView(rowOf(rows, gone), null, rows).findViewById(R.id.check_pb_mystock_edit_checkbox).performClick();
        edit.get().findViewById(R.id.btn_pb_mystock_edit_delete).performClick();
        assertEquals(-1, rowOf(rows, gone));
        // The right head button finishes the edit page, and its changes must reach the watchlist
        // after main resumes.
        edit.get().findViewById(R.id.tv_public_head_right).performClick();
        assertTrue(edit.get().isFinishing());
        edit.pause().stop().destroy();
        main.resume();

        PbAppRun.waitFor(() -> rowOf(list, top) == 0 && rowOf(list, gone) == -1, 10000);
    }

    /** Drops the watchlist's in-memory state, as a new process has none, and runs the application's start again. */
    private static void restartProcess() throws Exception {
        // Nulls each singleton's static field named instance by reflection, so the next
        // getInstance builds a fresh object that loads from storage. A class without that field
        // throws NoSuchFieldException.
        for (Class<?> type : new Class<?>[]{PbSelfStockModule.class, PbSelfStockService.class, PbSelfStockManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Repeats the Application's start-up on the same object. Stored preferences and files stay
        // as they were.
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void addedStockStaysAfterRestart() throws Exception {
        openWatchlist();
        ActivityController<PbStockSearchActivity> search = openSearch();
        searchAndAdd(search.get(), "399001");
        closeSearch(search);
        // Main is destroyed first so no live activity keeps using the dropped singletons.
        main.pause().stop().destroy();

        restartProcess();
        ListView list = openWatchlist();
        // The in-memory lists were dropped, so the row can only come from what was stored.
        PbAppRun.waitFor(() -> rowOf(list, "深证成指") >= 0, 10000);
    }

    @Test
    public void duplicateAddKeepsOneRow() throws Exception {
        ListView list = openWatchlist();
        ActivityController<PbStockSearchActivity> search = openSearch();
        View row = searchAndAdd(search.get(), "000002");
        // a second tap on add, as on a row drawn before the first add
        row.findViewById(R.id.img_btn_item_add_minus).performClick();
        PbAppRun.waitFor(() -> true, 0);
        closeSearch(search);
        PbAppRun.waitFor(() -> rowOf(list, "万科A") >= 0, 10000);
        int shown = 0;
        // Counts every row that shows the name, and exactly one must remain.
        for (int i = 0; i < list.getCount() - list.getHeaderViewsCount(); i++) {
            shown += rowTexts(list, i).contains("万科A") ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    private SelfStockCloudServer cloud;

    @After
    public void signOutAndStopCloud() {
        // the sign-in singletons outlive the test: later tests run signed out, as a new install does
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
        PbSelfStockManager.getInstance().modifySelfStockParam(false, "", 0);
        // Only startCloud sets cloud, so tests that never started it skip the stop.
        if (cloud != null) {
            cloud.stop();
        }
    }

    /** Starts the self-stock cloud at the address the app's selfstockserver.cfg names (on this machine). */
    private SelfStockCloudServer startCloud() throws Exception {
        URL url = new URL(PbSelfStockConstants.SelfSTOCK_PATH_YUN);
        // The configured cloud URL must point at loopback, so the server started here is the one
        // the app reaches.
        assertEquals("127.0.0.1", url.getHost());
        cloud = new SelfStockCloudServer();
        // Serves at the port and path of that same URL.
        cloud.start(url.getPort(), url.getPath());
        return cloud;
    }

    /** The app-user sign-in page hands the login it made (user 77) to the app, as in the register job. */
    private void signIn() {
        main.pause();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbWebViewWithNativeTitleActivity.class)
                .putExtra("url", "reg/index.html").putExtra("title", "登录");
        ActivityController<PbWebViewWithNativeTitleActivity> page = Robolectric.buildActivity(PbWebViewWithNativeTitleActivity.class, intent).setup();
        PbAppRun.waitFor(() -> true, 0);
        // Fetches the object the page registered under the script name pbESYS and calls it
        // directly, as the page's script would.
        SYSInterface sys = (SYSInterface) shadowOf(page.get().webView).getJavascriptInterface("pbESYS");
        // The login carries user id 77, the id the cloud assertions below query (with plate 3).
        sys.sendMessageToNative("PbKey_H5_Home_Auth_Data", "{\"loginName\":\"13800000000\",\"pwd\":\"good\",\"loginType\":\"0\","
                + "\"userId\":77,\"token\":\"T-9\",\"tokenBeginTime\":20261214090000000,\"tokenActiveTime\":3600}");
        // The page finishes itself once it has handed the login to the app.
        PbAppRun.waitFor(() -> page.get().isFinishing(), 5000);
        page.pause().stop().destroy();
        main.resume();
    }

    @Test
    public void stockAddedWhenSignedInGoesToTheCloud() throws Exception {
        ListView list = openWatchlist();
        startCloud();
        signIn();
        ActivityController<PbStockSearchActivity> search = openSearch();
        searchAndAdd(search.get(), "600519");
        closeSearch(search);

        // Waits until the cloud holds the stock, written as market,code, for user 77 and plate 3.
        PbAppRun.waitFor(() -> cloud.stocks("77", "3").contains("1000,600519"), 10000);
        // The new stock must be the first entry the cloud lists.
        assertEquals(0, cloud.stocks("77", "3").indexOf("1000,600519"));
        PbAppRun.waitFor(() -> rowOf(list, "贵州茅台") >= 0, 5000);
    }

    @Test
    public void cloudWatchlistShowsAfterSignIn() throws Exception {
        ListView list = openWatchlist();
        // the user's watchlist as another phone of theirs left it in the cloud
        startCloud();
        // Seeds the cloud directly over HTTP, sending 000001 and then 600519.
        PbHttpsPost.doHttpsPost(PbSelfStockConstants.SelfSTOCK_PATH_YUN,
                "{\"method\":\"addstock\",\"token\":\"T-9\",\"userid\":\"77\",\"plateid\":\"3\",\"timestamp\":\"--\","
                        + "\"data\":[{\"marketid\":\"1001\",\"code\":\"000001\"},{\"marketid\":\"1000\",\"code\":\"600519\"}]}");
        // The server lists 600519 first, even though it was sent second.
        assertEquals(Arrays.asList("1000,600519", "1001,000001"), cloud.stocks("77", "3"));
        // The stock is absent before sign-in, so a row that shows later must have come down from
        // the cloud.
        assertEquals(-1, rowOf(list, "平安银行"));

        signIn();
        PbAppRun.waitFor(() -> rowOf(list, "贵州茅台") >= 0 && rowOf(list, "平安银行") >= 0, 10000);
        // The cloud's order carries over into the watchlist.
        assertTrue(rowOf(list, "贵州茅台") < rowOf(list, "平安银行"));
    }

    @Test
    public void signedOutNothingGoesUpUntilSignIn() throws Exception {
        ListView list = openWatchlist();
        startCloud();
        ActivityController<PbStockSearchActivity> search = openSearch();
        searchAndAdd(search.get(), "000002");
        closeSearch(search);
        PbAppRun.waitFor(() -> rowOf(list, "万科A") >= 0, 10000);
        // Gives any upload half a second of real time before asserting that none happened.
        long later = System.currentTimeMillis() + 500;
        PbAppRun.waitFor(() -> System.currentTimeMillis() > later, 2000);
        assertTrue(cloud.stocks("77", "3").isEmpty());

        // signing in takes the phone's watchlist up to the user's cloud
        signIn();
        // After sign-in, the stock added while signed out appears in the cloud as 1001,000002.
        PbAppRun.waitFor(() -> cloud.stocks("77", "3").contains("1001,000002"), 10000);
        assertTrue(rowOf(list, "万科A") >= 0);
    }

    /** Drags row which of the edit list sideways off it, as a person does with its handle: the list tells its owner. */
    private static void swipeAway(ListView rows, int which) throws Exception {
        // Reads the list's removeListener field by reflection and calls remove with the row, as
        // the drag-sort list does when a swipe ends. getDeclaredField looks only at the runtime
        // class itself, not its superclasses.
        Field listener = rows.getClass().getDeclaredField("removeListener");
        listener.setAccessible(true);
        ((PbDragSortListView.RemoveListener) listener.get(rows)).remove(which);
    }

    @Test
    public void editDeletesTheCheckedRowAfterASwipe() throws Exception {
        ListView list = openWatchlist();
        ActivityController<PbStockSearchActivity> search = openSearch();
        searchAndAdd(search.get(), "600519");
        closeSearch(search);
        search = openSearch();
        searchAndAdd(search.get(), "000002");
        closeSearch(search);
        PbAppRun.waitFor(() -> rowOf(list, "贵州茅台") >= 0 && rowOf(list, "万科A") >= 0, 10000);
        // the upper of the two is swiped away, the lower one checked and deleted
        final String upper = rowOf(list, "贵州茅台") < rowOf(list, "万科A") ? "贵州茅台" : "万科A";
        final String lower = upper.equals("贵州茅台") ? "万科A" : "贵州茅台";

        watchlist().findViewById(R.id.tv_public_head_left).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        main.pause();
        ActivityController<PbSelfStockEditActivity> edit = Robolectric.buildActivity(PbSelfStockEditActivity.class, intent).setup();
        ListView rows = edit.get().findViewById(R.id.pb_self_edit_dslvlist);
        // Taken before the swipe and the delete, so both rows must be gone afterwards.
        int count = rows.getAdapter().getCount();
        rows.getAdapter().getView(rowOf(rows, lower), null, rows).findViewById(R.id.check_pb_mystock_edit_checkbox).performClick();
        // The swipe removes the upper row through the listener, then delete removes the checked
        // lower row.
        swipeAway(rows, rowOf(rows, upper));
        edit.get().findViewById(R.id.btn_pb_mystock_edit_delete).performClick();
        assertEquals(-1, rowOf(rows, lower));
        assertEquals(count - 2, rows.getAdapter().getCount());
        edit.get().findViewById(R.id.tv_public_head_right).performClick();
        edit.pause().stop().destroy();
        main.resume();

        // Neither stock may remain in the watchlist after returning from the edit page.
        PbAppRun.waitFor(() -> rowOf(list, upper) == -1 && rowOf(list, lower) == -1, 10000);
    }
}
