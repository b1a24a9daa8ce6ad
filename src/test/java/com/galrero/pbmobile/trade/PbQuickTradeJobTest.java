/*
 * Drives the futures quote detail page's buy button end to end under Robolectric.
 * openFuturesDetail walks from the main screen's futures list to cu2412's detail page. login signs
 * in the futures account and waits for its tradable contract list. Each test then clicks buy and
 * follows the confirm dialog, the toasts or the refusal dialog, and checks the day's entrust list
 * fetched with Request_DRWT. Tests that change the stored quick-order settings or the order
 * interval restore them in finally blocks, so later tests see quantity 1, no split and a 20 ms
 * interval again.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.hq.PbQiHuoFragment;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.trade.quick.PbTradeLoginActivity;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.galrero.pbmobile.trade.PbTradeJobSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quick trade from the futures quote page (PbQiHuoDetailFragment's buy and sell buttons). */
@RunWith(RobolectricTestRunner.class)
public class PbQuickTradeJobTest {

    /** The quote screen's futures list (PbFirstMainActivity, market list 11), then cu2412's detail page from its row. */
    private static FragmentActivity openFuturesDetail() throws Exception {
        // The quote connection is made before the main activity is built, so the futures list has
        // quotes to fill its rows from.
        PbTradeJobSupport.connectQuotes((short) 2000);
        PbFirstMainActivity main = Robolectric.buildActivity(PbFirstMainActivity.class).setup().get();
        main.switchHQFragment(11);
        // A one-element array lets the lambda below hand the found ListView back out, since a
        // lambda can only capture effectively final locals.
        final ListView[] list = new ListView[1];
        idleUntil(() -> {
            List<Fragment> shown = main.getSupportFragmentManager().getFragments();
            // The newest fragment in the manager is taken as the shown list. With no fragments it
            // is null and the wait simply keeps polling.
            Fragment last = shown.isEmpty() ? null : shown.get(shown.size() - 1);
            list[0] = last instanceof PbQiHuoFragment && last.getView() != null
                    ? (ListView) last.getView().findViewById(R.id.listView_right) : null;
            // More than one row is required because row index 1 is clicked next. A missing adapter
            // or a short list means the quotes have not arrived yet.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 1;
        });
        ListAdapter rows = list[0].getAdapter();
        // getView builds row 1's view straight from the adapter, and a click on its hv_item starts
        // the detail activity. The row being cu2412 is checked through the intent's extra below.
        rows.getView(1, null, null).findViewById(R.id.hv_item).performClick();          // the cu2412 row
        final Intent[] opened = new Intent[1];
        idleUntil(() -> {
            Intent next;
            // Drains every recorded start, keeping the last one aimed at PbMarketDetailActivity.
            // Other activities started on the way are skipped, and the loop ends when the queue
            // returns null.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && PbMarketDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
                    opened[0] = next;
                }
            }
            return opened[0] != null;
        });
        assertEquals("cu2412", opened[0].getStringExtra("code"));
        // Robolectric only records started intents, so the detail activity is built by hand from
        // the captured intent, which carries the "code" extra.
        final FragmentActivity detail = Robolectric.buildActivity(PbMarketDetailActivity.class, opened[0]).setup().get();
        idleUntil(() -> PbTradeJobSupport.contains(detail.getWindow().getDecorView(), "cu2412"));
        return detail;
    }

    /** The seed's futures account logged in, with the tradable contract list the login page asks for after a login. */
    private static void login() throws Exception {
        // The returned cid identifies this login for the list query below.
        int cid = PbTradeJobSupport.login("8", "800001", "888888");
        final PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        // The wait that follows ends only when the current trade data's tradable contract list is
        // non-null and non-empty. Without that list the quick order could not go ahead.
        PbJYDataManager.getInstance().Request_ListQuery(6071, 0, 0, cid, "248:" + data.trade_date);
        idleUntil(() -> data.getCanTradeOptionList() != null && !data.getCanTradeOptionList().isEmpty());
    }

    /**
     * Gives the reply's "data" array, or a new empty array when the reply or its data is null.
     * Counts before any reply then start at 0 instead of failing.
     */
    private static JSONArray rows(JSONObject reply) {
        JSONArray rows = reply == null ? null : (JSONArray) reply.get("data");
        return rows == null ? new JSONArray() : rows;
    }

    @Test
    public void buyFromQuotePageBecomesAnEntrust() throws Exception {
        FragmentActivity detail = openFuturesDetail();
        login();
        // Counted after login, so the later comparison sees only entrusts added by this click.
        final int entrustsBefore = rows(PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT()).size();

        detail.findViewById(R.id.btn_detail_buttom_buy).performClick();
        idleUntil(() -> PbTradeJobSupport.dialogShowing("cu2412"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_pos).performClick();

        // The toast's text after the prefix is the entrust number: "委托编号：123" leaves "123".
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("委托编号："));
        String entrustNo = ShadowToast.getTextOfLatestToast().substring("委托编号：".length());
        // The entrust list is requested again so the new order shows up in GetDRWT. The wait needs
        // more rows than were counted before the click.
        PbJYDataManager.getInstance().Request_DRWT(PbJYDataManager.getInstance().getCurrentCid(), 0, 0);
        idleUntil(() -> rows(PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT()).size() > entrustsBefore);
        boolean found = false;
        for (Object o : rows(PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT())) {
            JSONObject row = (JSONObject) o;
            // With |=, found stays true once any row matches. The match needs field 65 to equal
            // the toast's number, field 63 to be cu2412 and field 112 to be "0".
            found |= entrustNo.equals(row.getAsString("65")) && "cu2412".equals(row.getAsString("63"))
                    && "0".equals(row.getAsString("112"));
        }
        assertTrue(found);
    }

    @Test
    public void orderTheAccountCannotPayShowsTheRefusal() throws Exception {
        FragmentActivity detail = openFuturesDetail();
        login();
        // the trade settings' default quick-order quantity for futures, far more than the money covers
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "Default_KMKM_NUM_QH", 1000);
        try {
            detail.findViewById(R.id.btn_detail_buttom_buy).performClick();
            idleUntil(() -> PbTradeJobSupport.dialogShowing("cu2412"));
            // The confirm dialog must show the stored quantity, which proves the setting was read.
            assertTrue(PbTradeJobSupport.dialogShowing("1000"));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            // Waits for the refusal dialog saying the available funds are short, and checks that
            // it also names the entrust.
            idleUntil(() -> PbTradeJobSupport.dialogShowing("可用资金不足"));
            assertTrue(PbTradeJobSupport.dialogShowing("委托"));
        } finally {
            // Restored to 1 even when an assertion fails, so the other tests keep their one-lot
            // order.
            PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "Default_KMKM_NUM_QH", 1);
        }
        PbJYDataManager.getInstance().Request_DRWT(PbJYDataManager.getInstance().getCurrentCid(), 0, 0);
        // Nothing is expected to change, so a fixed 500 ms idle replaces a condition wait. After
        // it, no entrust row may hold "1000" in field 130.
        PbTradeJobSupport.idleFor(500);
        for (Object o : rows(PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT())) {
            assertTrue(!"1000".equals(((JSONObject) o).getAsString("130")));
        }
    }

    @Test
    public void splitBuyConfirmReturnsBeforeTheChunksAreSent() throws Exception {
        FragmentActivity detail = openFuturesDetail();
        login();
        final PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        final int entrustsBefore = rows(data.GetDRWT()).size();
        // the trade settings' quick-order quantity and split size for futures, and a 1 s order interval
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "Default_KMKM_NUM_QH", 3);
        // With quantity 3 and split size 1, one confirm should send three one-lot chunks, and the
        // 1000 ms interval spaces them out.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QH", 1);
        data.m_wtIntervalTime = 1000;
        try {
            detail.findViewById(R.id.btn_detail_buttom_buy).performClick();
            idleUntil(() -> PbTradeJobSupport.dialogShowing("cu2412"));
            final int toastsBefore = ShadowToast.shownToastCount();
            long start = System.currentTimeMillis();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            // The click must return in under one interval. Had confirm sent the chunks inline, it
            // would take at least the 1000 ms gap between two chunks.
            assertTrue(System.currentTimeMillis() - start < 1000);
            // One toast per chunk, so three more than before the click.
            idleUntil(() -> ShadowToast.shownToastCount() == toastsBefore + 3);      // an entrust number per chunk
        } finally {
            PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "Default_KMKM_NUM_QH", 1);
            PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QH", 0);
            // Puts back the trade data's interval of 20 ms for later tests.
            data.m_wtIntervalTime = 20;
        }
        PbJYDataManager.getInstance().Request_DRWT(PbJYDataManager.getInstance().getCurrentCid(), 0, 0);
        idleUntil(() -> rows(data.GetDRWT()).size() == entrustsBefore + 3);
        // Assumes the three new entrusts are appended after the old rows, and each must hold "1"
        // in field 130, one lot per chunk.
        for (Object o : rows(data.GetDRWT()).subList(entrustsBefore, entrustsBefore + 3)) {
            assertEquals("1", ((JSONObject) o).getAsString("130"));
        }
    }

    @Test
    public void withoutFuturesLoginBuyOpensTheQuickLoginPage() throws Exception {
        FragmentActivity detail = openFuturesDetail();
        // Logs out every cid of login type "8", so no futures account stays logged in.
        for (Integer cid : PbJYDataManager.getInstance().getCidArrayFromLoginType("8")) {
            PbJYDataManager.getInstance().logoutAccount(cid);
        }
        detail.findViewById(R.id.btn_detail_buttom_buy).performClick();
        // With no futures login, the buy click starts the quick login page instead of an order.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(PbTradeLoginActivity.class.getName(), next.getComponent().getClassName());
        // The login page is told to use login type "8", with USE_LOGINTYPE set to true.
        assertEquals("8", next.getStringExtra("LOGINTYPE"));
        assertTrue(next.getBooleanExtra("USE_LOGINTYPE", false));
    }
}
