/*
 * Tests the eligibility page with a session set up directly through the trade module rather than
 * the login page. `login` opens the session, waits until the engine accepts it, and registers it
 * in PbJYDataManager as current; `openPage` must come after it, because the page queries whatever
 * session is current. `waitFor` idles the main looper in 20 ms steps until the bound views show
 * the reply, or fails after 30 s. The last test builds the inadequacy notice over the page itself
 * and reads its views by position.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Eligibility: "my risk test" (page 820010) queries the logged-in account's last risk test
 * (20001) and its data-bound views show the result through PbMyRiskTestPresenter; the button opens
 * the risk test page, and the back area closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PbMyEligibilityTest {

    /**
     * A check that may throw, so lambdas can call engine methods that declare exceptions.
     */
    private interface Condition {
        boolean met() throws Exception;
    }

    /**
     * Idles the looper and sleeps in turn, because replies come from engine threads; the condition
     * is checked after each idle.
     */
    private static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            if (condition.met()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Logs the account in as the trade login page leaves it: the current, logged-in account. */
    private static void login(String type, String account, String password) throws Exception {
        // The trade module needs the application context before it can be queried.
        PbGlobalData.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
        PbModuleObject module = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, module);
        final PbTradeRequestService trade = (PbTradeRequestService) module.mModuleObj;
        // Starts the login and returns the session's cid at once; the answer arrives later.
        final int cid = trade.WTLogin(820010, 820010, type.getBytes(), "0".getBytes(), account.getBytes(),
                password.getBytes(), 0, "{}");
        // `WTLoginRe` is polled with a 1000-byte buffer until it gives a non-negative result,
        // which means the engine accepted the login.
        waitFor(() -> trade.WTLoginRe(cid, 1000, new byte[1000]) >= 0);
        PbTradeData tradeData = new PbTradeData(module);
        // The login flag is set by hand, since the login page that would set it is skipped.
        tradeData.mTradeLoginFlag = true;
        PbJYDataManager.getInstance().addUserAndTradeData(new PbUser(account, password, "", type, "0"), tradeData, cid);
        // Setting the cid makes this the session the page queries.
        PbJYDataManager.getInstance().setCurrentCid(cid);
    }

    private static PbMyEligibilityActivity openPage() {
        return Robolectric.buildActivity(PbMyEligibilityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PbMyEligibilityActivity.class)).setup().get();
    }

    @Test
    public void resultShownAndRetestOpensTheTestPage() throws Exception {
        login("0", "100001", "111111");
        final PbMyEligibilityActivity page = openPage();
        final TextView button = (TextView) page.findViewById(R.id.pb_btn_btn_my_eligibility_test);
        // The status, hint and date views have no ids of their own, so they are found by their
        // position in the layout.
        final TextView status = (TextView) ((ViewGroup) page.findViewById(R.id.rl_circle)).getChildAt(1);
        final TextView hint = (TextView) ((ViewGroup) page.findViewById(R.id.rl_title)).getChildAt(1);
        ViewGroup column = (ViewGroup) button.getParent();
        // The date is the sibling just before the button in the same column.
        final TextView date = (TextView) column.getChildAt(column.indexOfChild(button) - 1);
        // Waits for the queried risk level to bind into the status view.
        waitFor(() -> "稳健型".equals(status.getText().toString()));
        assertEquals(PbMyRiskTestPresenter.RESULT_PREFIX_TEXT, hint.getText().toString());
        assertEquals("测评有效期至：20271231", date.getText().toString());
        assertEquals(PbMyRiskTestPresenter.RETEST_BUTTON_TEXT, button.getText().toString());

        button.performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(PbWebViewNoNativeTitleActivity.class.getName(), started.getComponent().getClassName());
        // The button opens the web page at the risk-test address.
        assertEquals(Const.RISK_EVALUATING_PAGE_URL, started.getStringExtra("url"));

        page.findViewById(R.id.pb_ib_back_my_eligibility_test).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void accountWithoutTestShowsNoResult() throws Exception {
        // An account that has no risk-test record.
        login("6", "600001", "666666");
        PbMyEligibilityActivity page = openPage();
        final TextView status = (TextView) ((ViewGroup) page.findViewById(R.id.rl_circle)).getChildAt(1);
        // the empty 20001 reply falls back to 9111, whose empty reply leaves the no-result state
        Thread.sleep(500);
        // The button then offers a first test instead of a retest.
        waitFor(() -> PbMyRiskTestPresenter.NO_RESULT_HINT.equals(status.getText().toString()));
        assertEquals(PbMyRiskTestPresenter.TEST_BUTTON_TEXT,
                ((TextView) page.findViewById(R.id.pb_btn_btn_my_eligibility_test)).getText().toString());
    }

    /**
     * The notice the eligibility check shows when the broker finds the account unsuited
     * (PbEligibilityManager.showInadequacyDialog, built here the same way over the page on top): its
     * title, its message, and 确定 goes on.
     */
    @Test
    public void inadequacyNoticeShowsItsTextAndConfirmGoesOn() throws Exception {
        // The notice is built with the same calls `showInadequacyDialog` uses, with the page as
        // its owner.
        PbInadequecyDialog notice = new PbInadequecyDialog(openPage());
        notice.content.set(Html.fromHtml("您的风险承受能力等级与该产品不匹配"));
        notice.title.set("温馨提示");
        final boolean[] confirmed = new boolean[1];
        // The confirm listener only records that it ran.
        notice.setConfirmListener(v -> confirmed[0] = true).setCancelable(false).setCanceledOnTouchOutside(false).show();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        // The layout's children are title, message and confirm button, in that order.
        ViewGroup layout = (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("温馨提示", ((TextView) layout.getChildAt(0)).getText().toString());
        assertEquals("您的风险承受能力等级与该产品不匹配", ((TextView) layout.getChildAt(1)).getText().toString());
        TextView confirm = (TextView) layout.getChildAt(2);
        assertEquals("确定", confirm.getText().toString());
        confirm.performClick();
        assertTrue(confirmed[0]);
        // Confirming runs the listener and also closes the notice.
        assertFalse(shown.isShowing());
    }
}
