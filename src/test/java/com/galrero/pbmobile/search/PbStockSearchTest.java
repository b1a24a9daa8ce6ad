package com.galrero.pbmobile.search;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.selfstock.PbAppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search (job 5): after the app's start, the search page's code keyboards find a seeded code, and a picked code goes to the history. */
@RunWith(RobolectricTestRunner.class)
public class PbStockSearchTest {

    /** Opens the search page and types on its letter keyboard's digit switch, then on the digit keyboard. */
    private static ActivityController<PbStockSearchActivity> openAndType(int... digitKeys) {
        ActivityController<PbStockSearchActivity> search = Robolectric.buildActivity(PbStockSearchActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_zm_123).performClick();
        View digits = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int key : digitKeys) {
            digits.findViewById(key).performClick();
        }
        return search;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void keyboardsFindSeededCode() throws Exception {
        PbAppRun.startApp();
        ActivityController<PbStockSearchActivity> search = openAndType(R.id.btn_digit_600, R.id.btn_digit_0, R.id.btn_digit_0, R.id.btn_digit_0);
        assertEquals("600000", ((EditText) search.get().findViewById(R.id.edit_public_head_middle)).getText().toString());
        ListView results = search.get().findViewById(R.id.fast_search_lv);
        PbAppRun.waitFor(() -> results.getAdapter().getCount() > 0, 10000);
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("600000", text(row, R.id.tv_fast_search_item_code));
        assertTrue(text(row, R.id.tv_fast_search_item_name).startsWith("浦发银行"));

        // picking the result opens its detail page and keeps the code in the history
        results.performItemClick(row, 0, 0);
        Intent[] detail = new Intent[1];
        PbAppRun.waitFor(() -> (detail[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        assertEquals("600000", detail[0].getStringExtra("code"));
        search.pause().stop().destroy();
        ListView history = Robolectric.buildActivity(PbStockSearchActivity.class).setup().get().findViewById(R.id.lv_fast_search_history);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals("600000", text(history.getAdapter().getView(0, null, history), R.id.tv_fast_search_item_code));
    }

    @Test
    public void codeWithoutMatchShowsNoResult() throws Exception {
        PbAppRun.startApp();
        ActivityController<PbStockSearchActivity> search = openAndType(R.id.btn_digit_600, R.id.btn_digit_0, R.id.btn_digit_0, R.id.btn_digit_0);
        ListView results = search.get().findViewById(R.id.fast_search_lv);
        PbAppRun.waitFor(() -> results.getAdapter().getCount() > 0, 10000);
        View digits = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        digits.findViewById(R.id.btn_digit_9).performClick();
        PbAppRun.waitFor(() -> results.getAdapter().getCount() == 0, 10000);
        assertEquals(View.VISIBLE, results.getVisibility());
    }
}
