/*
 * Exercises the stock search page once PbAppRun.startApp has seeded the app. openAndFind types a
 * code on the pop-up keyboards and waits for the fast-search list; the tests then open a result,
 * check the history list and its file, and drive the futures quick-search tab through its exchange
 * and variety dialogs. Started activities are read from the shadow application. A fresh
 * PbStockSearchActivity is built after the previous one is destroyed to see what the history kept.
 * One test clears PbHQDataManager's and PbSearchManager's private singleton state by reflection,
 * to replay a search made before any market arrived.
 */
package com.galrero.pbmobile.search;

import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.selfstock.PbAppRun;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.tools.PbSearchManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search: after the app's start, the search page's code keyboards find a seeded code, and a picked code goes
 * to the history; the quick futures search lists contracts by exchange and variety; the history can be cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class PbStockSearchTest {

    /**
     * Starts the app, opens the search page and types on its letter keyboard's digit switch, then on the digit
     * keyboard; waits for the results the typed code finds.
     */
    private static ActivityController<PbStockSearchActivity> openAndFind(int... digitKeys) {
        // startApp comes first because it brings up the markets and the code table that the search
        // reads.
        PbAppRun.startApp();
        ActivityController<PbStockSearchActivity> search = Robolectric.buildActivity(PbStockSearchActivity.class).setup();
        // 600 ms of looper time lets the page show its letter keyboard pop-up before any key is
        // looked up on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // btn_zm_123 switches from the letter keyboard to the digit keyboard, which then becomes
        // the latest pop-up read on the next line.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_zm_123).performClick();
        View digits = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Keys are clicked in order, and btn_digit_600 types three characters at once, so 600, 0,
        // 0, 0 give 600000.
        for (int key : digitKeys) {
            digits.findViewById(key).performClick();
        }
        ListView results = search.get().findViewById(R.id.fast_search_lv);
        // Results arrive after the keys are typed, so this waits up to 10 s for at least one row.
        PbAppRun.waitFor(() -> results.getAdapter().getCount() > 0, 10000);
        return search;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void keyboardsFindSeededCode() throws Exception {
        ActivityController<PbStockSearchActivity> search = openAndFind(R.id.btn_digit_600, R.id.btn_digit_0, R.id.btn_digit_0, R.id.btn_digit_0);
        assertEquals("600000", ((EditText) search.get().findViewById(R.id.edit_public_head_middle)).getText().toString());
        ListView results = search.get().findViewById(R.id.fast_search_lv);
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("600000", text(row, R.id.tv_fast_search_item_code));
        assertTrue(text(row, R.id.tv_fast_search_item_name).startsWith("浦发银行"));

        // picking the result opens its detail page and keeps the code in the history
        results.performItemClick(row, 0, 0);
        Intent[] detail = new Intent[1];
        // A one-element array holds the intent the lambda finds, since a lambda cannot assign a
        // captured local.
        PbAppRun.waitFor(() -> (detail[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        assertEquals("600000", detail[0].getStringExtra("code"));
        // The page is destroyed before a new one is built, so the new page's history list shows
        // what the first page stored.
        search.pause().stop().destroy();
        ListView history = Robolectric.buildActivity(PbStockSearchActivity.class).setup().get().findViewById(R.id.lv_fast_search_history);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals("600000", text(history.getAdapter().getView(0, null, history), R.id.tv_fast_search_item_code));
    }

    @Test
    public void codeSearchedBeforeTheMarketsCameInIsFoundOnceTheyHave() throws Exception {
        // as in a new process, where no market has come in yet and search has loaded nothing
        Field markets = PbHQDataManager.class.getDeclaredField("instance");
        markets.setAccessible(true);
        markets.set(null, null);
        Field loaded = PbSearchManager.class.getDeclaredField("allItems");
        loaded.setAccessible(true);
        loaded.set(PbSearchManager.getInstance(), null);
        // the search page asks for the codes before the quote connection has brought the markets
        PbSearchManager.getInstance().loadAllItems();

        // The only check is openAndFind's own wait: 600000 has to turn up once startApp brings the
        // markets, even though the load above ran before them.
        openAndFind(R.id.btn_digit_600, R.id.btn_digit_0, R.id.btn_digit_0, R.id.btn_digit_0);
    }

    @Test
    public void codeWithoutMatchShowsNoResult() throws Exception {
        ActivityController<PbStockSearchActivity> search = openAndFind(R.id.btn_digit_600, R.id.btn_digit_0, R.id.btn_digit_0, R.id.btn_digit_0);
        ListView results = search.get().findViewById(R.id.fast_search_lv);
        View digits = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Appending 9 makes 6000009; the list must drop to zero rows yet stay visible rather than
        // hide.
        digits.findViewById(R.id.btn_digit_9).performClick();
        PbAppRun.waitFor(() -> results.getAdapter().getCount() == 0, 10000);
        assertEquals(View.VISIBLE, results.getVisibility());
    }

    @Test
    public void resultsHeldByTheCallerKeepTheirRowsThroughTheNextSearch() throws Exception {
        PbAppRun.startApp();
        // The list returned by the first search is held across a second search, and its rows must
        // not change: item 0 still reads 600000 after searching 9.
        List<PbStockSearchDataItem> found = PbSearchManager.getInstance().search("600000");
        assertEquals("600000", found.get(0).code);
        PbSearchManager.getInstance().search("9");
        assertEquals("600000", found.get(0).code);
    }

    /** The search page's tab whose title is text. */
    private static RadioButton tab(PbStockSearchActivity search, String text) {
        // The tabs are children of the first child of the headscroll container, and only a
        // RadioButton whose text equals the title matches.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) search.findViewById(R.id.pb_search_headscroll)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i) instanceof RadioButton && text.equals(((RadioButton) tabs.getChildAt(i)).getText().toString())) {
                return (RadioButton) tabs.getChildAt(i);
            }
        }
        throw new AssertionError("no tab " + text);
    }

    /** Taps the selector view id and, in the bottom list it opens, the row that reads text. */
    private static void pick(PbStockSearchActivity search, int selector, String text) {
        search.findViewById(selector).performClick();
        // The selector opens a dialog whose device_list rows are strings, compared with getItem.
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.device_list);
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (text.equals(choices.getAdapter().getItem(i))) {
                choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
                PbAppRun.waitFor(() -> true, 0);
                return;
            }
        }
        throw new AssertionError("no choice " + text);
    }

    @Test
    public void quickFuturesSearchListsContractsAndOpensOne() throws Exception {
        PbAppRun.startApp();
        ActivityController<PbStockSearchActivity> search = Robolectric.buildActivity(PbStockSearchActivity.class).setup();
        RadioButton futures = tab(search.get(), search.get().getString(R.string.IDS_Qhquicksearch));
        futures.performClick();
        // The futures panel's listView exists only once the tab has been shown, so the wait is on
        // findViewById returning non-null.
        PbAppRun.waitFor(() -> search.get().findViewById(R.id.listView) != null, 5000);
        assertEquals(View.VISIBLE, search.get().findViewById(R.id.search_framelayout).getVisibility());
        ListView contracts = search.get().findViewById(R.id.listView);
        // pick the exchange, then the variety, from their bottom lists
        pick(search.get(), R.id.llayout_biaodi, "上期所");
        assertEquals("上期所", ((TextView) search.get().findViewById(R.id.tv_biaodiname)).getText().toString());
        // Picking the exchange narrows the list to its two contracts, and the variety pick below
        // leaves one.
        assertEquals(2, contracts.getAdapter().getCount());
        pick(search.get(), R.id.llayout_date, "沪铜");
        assertEquals(1, contracts.getAdapter().getCount());
        View row = contracts.getAdapter().getView(0, null, contracts);
        assertEquals("沪铜2412", text(row, R.id.item1));

        // tapping the contract opens its detail and keeps it in the history
        contracts.performItemClick(row, 0, 0);
        Intent[] detail = new Intent[1];
        PbAppRun.waitFor(() -> (detail[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        assertEquals("cu2412", detail[0].getStringExtra("code"));
        // The detail intent carries the market as a short extra, so it is read with getShortExtra
        // and a short default.
        assertEquals(2000, detail[0].getShortExtra("market", (short) 0));
        search.pause().stop().destroy();
        ListView history = Robolectric.buildActivity(PbStockSearchActivity.class).setup().get().findViewById(R.id.lv_fast_search_history);
        assertEquals("cu2412", text(history.getAdapter().getView(0, null, history), R.id.tv_fast_search_item_code));
    }

    @Test
    public void clearingTheHistoryEmptiesItForTheNextSearch() throws Exception {
        ActivityController<PbStockSearchActivity> search = openAndFind(R.id.btn_digit_600, R.id.btn_digit_0, R.id.btn_digit_0, R.id.btn_digit_0);
        ListView results = search.get().findViewById(R.id.fast_search_lv);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        search.pause().stop().destroy();
        // The history lives in an app-private file named FILENAME_SEARCH_HISTORY, and a single
        // pick creates it.
        File file = RuntimeEnvironment.getApplication().getFileStreamPath(PbStockSearchActivity.FILENAME_SEARCH_HISTORY);
        assertTrue(file.exists());

        // the history's last row asks to clear it; confirming clears the list and its file
        ListView history = Robolectric.buildActivity(PbStockSearchActivity.class).setup().get().findViewById(R.id.lv_fast_search_history);
        // There are two rows: the picked code and the trailing row that asks to clear the history.
        assertEquals(2, history.getAdapter().getCount());
        int last = history.getAdapter().getCount() - 1;
        history.performItemClick(history.getAdapter().getView(last, null, history), last, last);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.btn_pos).performClick();
        // After confirming, one row is left and the file is gone; a page built afterwards also
        // shows one row, so the cleared code does not come back.
        assertEquals(1, history.getAdapter().getCount());
        assertFalse(file.exists());

        ListView next = Robolectric.buildActivity(PbStockSearchActivity.class).setup().get().findViewById(R.id.lv_fast_search_history);
        assertEquals(1, next.getAdapter().getCount());
    }

    @Test
    public void quickFuturesSearchListsEveryContractBeforeAPick() throws Exception {
        PbAppRun.startApp();
        ActivityController<PbStockSearchActivity> search = Robolectric.buildActivity(PbStockSearchActivity.class).setup();
        tab(search.get(), search.get().getString(R.string.IDS_Qhquicksearch)).performClick();
        PbAppRun.waitFor(() -> search.get().findViewById(R.id.listView) != null, 5000);
        // as it opens, on all exchanges and all varieties, the list holds every seeded futures contract
        assertEquals("全部市场", ((TextView) search.get().findViewById(R.id.tv_biaodiname)).getText().toString());
        ListView contracts = search.get().findViewById(R.id.listView);
        // Before any pick, the list fills with every seeded futures contract, three in all, with
        // 沪铜2412 first.
        PbAppRun.waitFor(() -> contracts.getAdapter().getCount() == 3, 5000);
        assertEquals("沪铜2412", text(contracts.getAdapter().getView(0, null, contracts), R.id.item1));
    }
}
