/*
 * Checks, under Robolectric, that trade and quote replies reach the data stores and the page that
 * asked, and that a page command opens the activity registered for a page id. start brings up the
 * platform singleton and registers a fresh PbMsgController on it. It starts the manager's loop if
 * none runs and gives both page ids a Handler that copies each message into a list. Replies are
 * posted from other threads to the main looper, so every test polls through waitFor, which idles
 * that looper until a condition holds. Tests that need an account call login first.
 */
package com.galrero.uimanager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbMsgController;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The data layer's reply path: engine stand-in -> platform callback -> PbMsgController -> PbUIManager
 * queues -> PbDataLoopThread (stores) -> PbUIController -> the asking page's PbUIListener Handler;
 * and page commands opening the activity registered for a page id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the data layer runs without the app's UI
public class PbUIManagerDataPathTest {

    /**
     * PAGE sends the trade requests, receives their replies and maps to TargetActivity; OTHER_PAGE
     * maps to Activity, is made the top page and asks for the quote.
     */
    private static final int PAGE = 802002;
    private static final int OTHER_PAGE = 801109;

    public static class TargetActivity extends Activity {
    }

    /**
     * Written on the main looper by the page handlers and read by the waitFor conditions; each
     * entry is a Message.obtain copy, because the looper recycles the message handed to
     * handleMessage once it returns.
     */
    private final List<Message> pageMessages = new ArrayList<Message>();
    private final List<Message> otherMessages = new ArrayList<Message>();
    private PbUIManager uiManager;

    @Before
    public void start() {
        PbPlatMainController platform = PbPlatMainController.getInstance();
        platform.initialize(RuntimeEnvironment.getApplication());
        platform.startModule();
        uiManager = PbUIManager.getInstance();
        // another test may have put its own receiver on the platform since the manager registered
        platform.registerDataCallBack(new PbMsgController(uiManager));
        // The manager singleton outlives a single test, so its loop is started only when no live
        // thread named PbUILoopThread is found, which keeps repeated set-ups from starting it
        // again.
        boolean loopRunning = false;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            loopRunning |= thread.isAlive() && "PbUILoopThread".equals(thread.getName());
        }
        if (!loopRunning) {
            uiManager.startLoop();
        }
        // Each registration ties a page id to the activity class that a PbUICommand for it opens;
        // the listeners are empty because the tests only look at the Handlers registered on them
        // next.
        uiManager.regUIListener(PAGE, TargetActivity.class, new PbUIListener() {
        });
        uiManager.regUIListener(OTHER_PAGE, Activity.class, new PbUIListener() {
        });
        // These handlers run on the main looper, so messages land in the lists only as waitFor
        // idles it.
        uiManager.getUIListener(PAGE).regHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                pageMessages.add(Message.obtain(msg));
            }
        });
        uiManager.getUIListener(OTHER_PAGE).regHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                otherMessages.add(Message.obtain(msg));
            }
        });
        // With OTHER_PAGE on top, the first test can check that a reply addressed to PAGE is not
        // copied to the top page.
        uiManager.registerTop(OTHER_PAGE);
    }

    private interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds (the loop threads post to it). */
    private static void waitFor(Condition condition) throws InterruptedException {
        // Polls every 20 ms for up to 30 s; a reply that never comes fails the test with an
        // AssertionError instead of hanging it.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Runs what the loop threads have posted to the main looper so far, delivering it to
            // the page handlers before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static Object module(String name) {
        PbModuleObject holder = new PbModuleObject();
        // Fills holder.mModuleObj with the module registered under name.
        PbPlatMainController.getInstance().queryModule(name, 0, holder);
        return holder.mModuleObj;
    }

    /** Logs in like the trade login page: service login, then the account and its data are kept by cid. */
    private int login() throws InterruptedException {
        PbModuleObject tradeModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);
        // A positive cid means the request was issued; login is finished only when PAGE has the
        // reply with functionNO 6011.
        final int cid = ((PbTradeRequestService) tradeModule.mModuleObj).WTLogin(PAGE, PAGE, "0".getBytes(),
                "0".getBytes(), "100001".getBytes(), "111111".getBytes(), 0, "{}");
        assertTrue(cid > 0);
        waitFor(new Condition() {
            public boolean met() {
                return reply(pageMessages, 6011) != null;
            }
        });
        PbTradeData tradeData = new PbTradeData(tradeModule);
        // The cid and flag are set before the data is stored, because this same PbTradeData is
        // what the tests read back through getCurrentTradeData(cid).
        tradeData.cid = cid;
        tradeData.mTradeLoginFlag = true;
        PbJYDataManager.getInstance().addUserAndTradeData(new PbUser("0", "0", "100001", "node", "", ""), tradeData, cid);
        PbJYDataManager.getInstance().setCurrentCid(cid);
        return cid;
    }

    private static Message reply(List<Message> messages, int function) {
        for (Message m : messages) {
            // Only messages with what 1000 are looked at; the first whose Bundle carries the given
            // functionNO is returned, or null, so conditions can poll for it.
            if (m.what == 1000 && m.getData().getInt("functionNO") == function) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void replyReachesTheAskingPageAsMessage1000() throws InterruptedException {
        int cid = login();
        final int requestNo = PbJYDataManager.getInstance().Request_Money(cid, PAGE, PAGE);
        // The request number returned here must come back in the reply as requestNO.
        assertTrue(requestNo > 0);
        waitFor(new Condition() {
            public boolean met() {
                return reply(pageMessages, 6012) != null;
            }
        });

        Bundle data = reply(pageMessages, 6012).getData();
        // The reply names its module, carries the cid as reservId and the asking page as recver.
        assertEquals(90002, data.getInt("moduleId"));
        assertEquals(cid, data.getInt("reservId"));
        assertEquals(PAGE, data.getInt("recver"));
        assertEquals(requestNo, data.getInt("requestNO"));
        // jData is the parsed reply body; the test expects field "1" to be "0" and one row under
        // data.
        JSONObject jData = (JSONObject) data.getSerializable("jData");
        assertEquals("0", jData.getAsString("1"));
        assertEquals(1, ((JSONArray) jData.get("data")).size());
        // the top page does not get a reply that names its receiver
        assertNull(reply(otherMessages, 6012));
    }

    @Test
    public void tradeReplyFillsTheAccountsTradeData() throws InterruptedException {
        int cid = login();
        PbJYDataManager.getInstance().Request_HoldStock(cid, PAGE, PAGE, null, null);
        waitFor(new Condition() {
            public boolean met() {
                return reply(pageMessages, 6014) != null;
            }
        });

        // Read from the account's trade data, not from the message: the test relies on the store
        // being filled before the page gets reply 6014.
        JSONArray positions = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData(cid).GetHoldStock().get("data");
        boolean found = false;
        for (Object o : positions) {
            found |= "600000".equals(((JSONObject) o).getAsString("63"));
        }
        assertTrue(found);
    }

    @Test
    public void quoteReplyFillsTheContractsRecord() throws InterruptedException {
        final PbHQService hq = (PbHQService) module("PbModuleHQ");
        // Connects to markets 1000 and 1001; the loop thread handles the connect statuses
        // asynchronously, so the name table is polled for.
        hq.HQConnect(0, "{\"info\":{},\"market\":[\"1000\",\"1001\"]}");
        // status 4 and 5 make the loop thread load market info and name tables into PbHQDataManager
        waitFor(new Condition() {
            public boolean met() {
                return PbHQDataManager.getInstance().getNameTable((short) 1000) != null;
            }
        });

        hq.HQQueryQuotation(OTHER_PAGE, OTHER_PAGE, "{\"2\":[{\"3\":\"1000\",\"4\":\"600000\"}]}");
        final PbStockRecord record = new PbStockRecord();
        waitFor(new Condition() {
            public boolean met() {
                // Waits for a filled HQRecord with a positive last price, not only for getHQData
                // to return true.
                return PbHQDataManager.getInstance().getHQData(record, (short) 1000, "600000", false)
                        && record.HQRecord != null && record.HQRecord.nLastPrice > 0;
            }
        });
        assertEquals("600000", record.HQRecord.ContractID);
        assertEquals(7850, record.HQRecord.nLastClose);
        assertTrue(record.HQRecord.nLastPrice >= record.HQRecord.nLowerLimit
                && record.HQRecord.nLastPrice <= record.HQRecord.nUpperLimit);
        assertTrue(record.HQRecord.buyPrice[0] > 0 && record.HQRecord.sellPrice[0] > 0);
        // the reply itself still reaches the page, without the quote body the store already took
        waitFor(new Condition() {
            public boolean met() {
                return reply(otherMessages, 10) != null;
            }
        });
        assertNull(reply(otherMessages, 10).getData().getSerializable("jData"));
    }

    @Test
    public void uiCommandOpensTheActivityRegisteredForThePage() throws InterruptedException {
        // A created Robolectric activity; its ShadowActivity records the intents it starts instead
        // of opening them.
        final Activity from = Robolectric.buildActivity(Activity.class).create().get();
        final ShadowActivity shadow = shadowOf(from);
        Intent intent = new Intent();
        intent.putExtra("code", "600000");
        // A false last argument leaves from open, as isFinishing confirms below.
        uiManager.execUICommand(new PbUICommand(PAGE, from, intent, false));
        waitFor(new Condition() {
            public boolean met() {
                return shadow.peekNextStartedActivity() != null;
            }
        });
        Intent started = shadow.getNextStartedActivity();
        assertEquals(TargetActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("600000", started.getStringExtra("code"));
        assertFalse(from.isFinishing());

        // a page id nobody registered opens nothing; closeCurrent finishes the page that asked
        uiManager.execUICommand(new PbUICommand(123456, from, new Intent(), true));
        uiManager.execUICommand(new PbUICommand(PAGE, from, new Intent(), true));
        waitFor(new Condition() {
            public boolean met() {
                return shadow.peekNextStartedActivity() != null;
            }
        });
        assertEquals(TargetActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertNull(shadow.getNextStartedActivity());
        assertTrue(from.isFinishing());
        // Closing the asking page does not remove PAGE's registration.
        assertNotNull(uiManager.getUIListener(PAGE));
    }
}
