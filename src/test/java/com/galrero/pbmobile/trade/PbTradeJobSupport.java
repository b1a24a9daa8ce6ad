/*
 * Holds the helpers the trade job tests share. These are polling waits on the Robolectric main
 * looper, view-tree searches by text, access to the latest dialog, popup and started activity, and
 * the two start-up sequences the pages need before they are built: the quote connection and the
 * trade login. idleUntil fails by assertion after 30 s, while idleFor only passes time. login
 * leaves PbJYDataManager with a current cid and a filled PbTradeData, which the tests read back.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the trade job tests: the login the login page makes, and waiting on the engine stand-in. */
public final class PbTradeJobSupport {

    /**
     * Only static helpers; no instances.
     */
    private PbTradeJobSupport() {
    }

    /** Idles the main looper until the condition holds (at most 30 s). */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // The looper is idled before each check, so a condition that becomes true once pending
            // tasks run returns at once. The timeout is only asserted after a failed check, and
            // exceptions from the condition propagate unchanged.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep gives background threads real time to deliver replies between idles.
            Thread.sleep(20);
        }
    }

    /** The last activity of the given class the app asked to start. */
    public static Intent started(final Class<?> type) throws Exception {
        // A one-element array lets the lambda store its result.
        final Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent next;
            // Drains the whole queue on each poll and keeps the last intent for the class. Intents
            // for other classes are consumed and lost to later calls.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Idles the main looper for a while, for replies that must NOT come. */
    static void idleFor(long millis) throws Exception {
        // Runs for the given real time and never fails, for checks that something did not happen.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static String text(View root, int id) {
        // Throws if the id is missing or the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void setText(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Clicks the first shown view under root whose text is the given text. */
    static void clickText(View root, String text) {
        View view = findText(root, text);
        // The assertion turns a missing text into a readable failure instead of a
        // NullPointerException.
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }

    /**
     * Unlike the searches in the stock test, this one does not check visibility, so hidden views
     * also match.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The content of the popup window (custom keyboard) shown last. */
    static View latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails when no popup window has been shown since the application started.
        assertNotNull(popup);
        return popup.getContentView();
    }

    /** Whether a dialog is showing whose views hold the text somewhere. */
    static boolean dialogShowing(String part) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is looked at, and it must still be showing.
        return dialog != null && dialog.isShowing() && contains(dialog.getWindow().getDecorView(), part);
    }

    static boolean contains(View view, String part) {
        // Matches a substring anywhere in the tree, hidden views included.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }

    static PbTradeRequestService service(PbModuleObject holder) {
        // queryModule fills the holder's mModuleObj; the holder itself is then passed on to
        // PbTradeData in login.
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, holder);
        return (PbTradeRequestService) holder.mModuleObj;
    }

    /**
     * The start-up's steps the trade pages rely on (PbStartupActivity: the app's private config, then the quote
     * connection, reconnectHQ, until the market's name table is in, then the spot contract list).
     */
    static void connectQuotes(final short marketId) throws Exception {
        // The app's private config is loaded first, before the quote module is queried and
        // reconnected.
        PbGlobalData.getInstance().initAppPrivate(PbMobileApplication.getInstance());
        PbModuleObject holder = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, holder);
        ((PbHQService) holder.mModuleObj).HQReConnect(-1);
        // The connection is taken as ready once this market's name table has arrived.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PbHQDataManager.getInstance().getNameTable(marketId) != null;
            }
        });
        // The spot contract list is only loaded when quote support for "10" is configured.
        if (PbGlobalData.getInstance().isHQSupport("10")) {
            PbGlobalData.getInstance().initXHTradeHY();
        }
    }

    /**
     * Logs in as the login page does (PbTradeLoginFragment.startWtLogin, handleLoginResult and doLogin):
     * WTLogin, the login reply's row into PbTradeData, the user and data into PbJYDataManager, current cid.
     */
    static int login(String loginType, String account, String password) throws Exception {
        final PbModuleObject holder = new PbModuleObject();
        final PbTradeRequestService trade = service(holder);
        final int cid = trade.WTLogin(802002, 802002, loginType.getBytes(), "0".getBytes(),
                account.getBytes(), password.getBytes(), 0, "{}");
        // A negative cid means the login request was not sent.
        assertTrue(cid >= 0);
        final byte[] buffer = new byte[5000];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls WTLoginRe until it returns 0. The reply must fit in the 5000-byte buffer.
                return trade.WTLoginRe(cid, buffer.length, buffer) == 0;
            }
        });
        // trim removes the trailing zero bytes left in the buffer, since it strips every character
        // up to U+0020.
        JSONObject reply = (JSONObject) JSONValue.parse(new String(buffer).trim());
        // Key "1" must be "0" in the login reply; the fields read next come from the first row of
        // its "data".
        assertEquals("0", reply.getAsString("1"));
        JSONObject item = (JSONObject) ((JSONArray) reply.get("data")).get(0);
        PbTradeData tradeData = new PbTradeData(holder);
        tradeData.zjzh = item.getAsString("51");
        tradeData.session = item.getAsString("4");
        tradeData.trade_date = item.getAsString("75");
        tradeData.cid = cid;
        tradeData.mTradeLoginFlag = true;
        PbUser user = new PbUser(account, password, "127.0.0.1", loginType, "0");
        user.setCid(cid);
        // Registering the user and data and then making this cid current is what lets later
        // getCurrentTradeData calls return this login's data.
        PbJYDataManager.getInstance().addUserAndTradeData(user, tradeData, cid);
        PbJYDataManager.getInstance().setCurrentCid(cid);
        return cid;
    }
}
