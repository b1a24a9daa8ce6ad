/*
 * Exercises the trade module through its request API, with the results collected by
 * PbCallbackRecorder. @Before initialises the platform, starts the modules, registers the recorder
 * before any request and looks up the trade service. login() sends WTLogin and waits for the "all"
 * reply of module 90002 with function 6011 whose reservId is the returned connection id. request()
 * sends WTRequest on that connection and waits by request number. Each reply body has a "data"
 * array of rows keyed by numeric tags; the helpers read rows and values by tag, and the tests
 * compare values taken before and after an order.
 */
package com.galrero.tradeModule;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.platform.PbCallbackRecorder;
import com.galrero.platform.PbCallbackRecorder.Event;
import com.galrero.platform.PbPlatMainController;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Trade login, a buy order, cancel, and the money and position queries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the module layer runs without the app's UI
public class PbTradeOrderTest {

    private PbCallbackRecorder recorder;
    private PbTradeRequestService trade;

    @Before
    public void start() {
        PbPlatMainController platform = PbPlatMainController.getInstance();
        platform.initialize(RuntimeEnvironment.getApplication());
        platform.startModule();
        recorder = PbCallbackRecorder.register();
        PbModuleObject holder = new PbModuleObject();
        platform.queryModule("PbModuleTrade", 0, holder);
        trade = (PbTradeRequestService) holder.mModuleObj;
    }

    private Event login(String account, String password) throws InterruptedException {
        // The positive number WTLogin returns is the connection id, which the reply carries as
        // reservId and which every later request on this login uses.
        final int cid = trade.WTLogin(5, 5, "0".getBytes(), "0".getBytes(), account.getBytes(), password.getBytes(), 0, "{}");
        assertTrue(cid > 0);
        return recorder.await(new PbCallbackRecorder.Match() {
            @Override
            public boolean test(Event e) {
                // Matched by reservId rather than requestNo, because WTLogin returns a connection
                // id, not a request number.
                return "all".equals(e.kind) && e.moduleId == 90002 && e.reservId == cid && e.functionNo == 6011;
            }
        });
    }

    private JSONObject request(int cid, int function, String json) throws InterruptedException {
        int requestNo = trade.WTRequest(5, 5, cid, function, json);
        assertTrue(requestNo > 0);
        Event reply = recorder.reply(90002, requestNo);
        // Also checks that the reply carries the function that was requested, not another reply
        // with a reused number.
        assertEquals(function, reply.functionNo);
        return reply.json;
    }

    private static JSONObject row(JSONObject reply, int index) {
        return (JSONObject) ((JSONArray) reply.get("data")).get(index);
    }

    /**
     * Scans every row for one whose "63" equals the code; it returns null when none does, and the
     * caller's getAsString then throws.
     */
    private static JSONObject position(JSONObject reply, String code) {
        for (Object o : (JSONArray) reply.get("data")) {
            if (code.equals(((JSONObject) o).getAsString("63"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /**
     * Reads the value under key from the first row; Double.parseDouble throws if the value is
     * missing.
     */
    private static double money(JSONObject reply, String key) {
        return Double.parseDouble(row(reply, 0).getAsString(key));
    }

    @Test
    public void buyOrderChangesMoneyAndPosition() throws InterruptedException {
        Event loggedIn = login("100001", "111111");
        assertEquals("0", loggedIn.json.getAsString("1"));
        assertEquals("100001", row(loggedIn.json, 0).getAsString("51"));
        int cid = loggedIn.reservId;

        double before = money(request(cid, 6012, ""), "93");
        long held = Long.parseLong(position(request(cid, 6014, ""), "600000").getAsString("135"));

        // A buy of 100 of 600000 with limit 8.60; the fill price in the push must not exceed that
        // limit.
        JSONObject order = request(cid, 6021, "{\"54\":\"SHSE-A\",\"63\":\"600000\",\"112\":\"0\",\"129\":\"8.60\",\"130\":\"100\"}");
        assertEquals("0", order.getAsString("1"));
        // The fill arrives as a push with function 56006, not as a reply to the order request.
        Event deal = recorder.await(new PbCallbackRecorder.Match() {
            @Override
            public boolean test(Event e) {
                return "push".equals(e.kind) && e.moduleId == 90002 && e.functionNo == 56006;
            }
        });
        double dealPrice = Double.parseDouble(row(deal.json, 0).getAsString("114"));
        assertTrue(dealPrice <= 8.60);

        // The "93" value must fall by exactly the fill cost: with 100000 before and a fill at
        // 8.50, the expected value is 100000 − 850 = 99150, within 0.005.
        assertEquals(before - dealPrice * 100, money(request(cid, 6012, ""), "93"), 0.005);
        assertEquals(held + 100, Long.parseLong(position(request(cid, 6014, ""), "600000").getAsString("135")));

        byte[] buffer = new byte[5000];
        // The fill list is copied into a fixed 5000-byte buffer and 0 means success; its last row
        // must carry the same "65" value as the order reply.
        assertEquals(0, trade.WTQuBargainRe(cid, buffer.length, buffer));
        JSONObject deals = (JSONObject) JSONValue.parse(buffer);
        assertEquals(row(order, 0).getAsString("65"), row(deals, ((JSONArray) deals.get("data")).size() - 1).getAsString("65"));
    }

    @Test
    public void wrongPasswordIsRefused() throws InterruptedException {
        Event refused = login("100001", "000000");
        // The refusal comes as an "all" reply with errorCode -100 and the same code, as text,
        // under "1".
        assertEquals(-100, refused.errorCode);
        assertEquals("-100", refused.json.getAsString("1"));
        assertEquals("交易密码错误", refused.json.getAsString("2"));
        // The refused connection id is unusable afterwards: both calls on it return -1.
        assertEquals(-1, trade.WTLoginRe(refused.reservId, 1000, new byte[1000]));
        assertEquals(-1, trade.WTQuMoney(5, 5, refused.reservId, ""));
    }

    @Test
    public void openEntrustCanBeCancelledOnce() throws InterruptedException {
        int cid = login("100001", "111111").reservId;
        double before = money(request(cid, 6012, ""), "93");

        // at the lower price limit, below any quote the seed gives, so the order stays open
        JSONObject order = request(cid, 6021, "{\"54\":\"SZSE-A\",\"63\":\"000002\",\"112\":\"0\",\"129\":\"6.48\",\"130\":\"1000\"}");
        String entrust = row(order, 0).getAsString("65");
        assertEquals(before - 6480, money(request(cid, 6012, ""), "93"), 0.005);

        assertEquals("0", request(cid, 6022, "{\"65\":\"" + entrust + "\"}").getAsString("1"));
        assertEquals(before, money(request(cid, 6012, ""), "93"), 0.005);
        JSONObject entrusts = request(cid, 6019, "");
        JSONObject cancelled = row(entrusts, ((JSONArray) entrusts.get("data")).size() - 1);
        assertEquals(entrust, cancelled.getAsString("65"));
        // The last entrust row is the cancelled order, with "5" under "156".
        assertEquals("5", cancelled.getAsString("156"));

        // Cancelling the same entrust a second time is answered with -301.
        assertEquals("-301", request(cid, 6022, "{\"65\":\"" + entrust + "\"}").getAsString("1"));
    }

    @Test
    public void orderBeyondTheMoneyIsRefused() throws InterruptedException {
        int cid = login("100001", "111111").reservId;
        // 1800 × 1000 gives a total of 1,800,000, and the order is refused with -205.
        JSONObject refused = request(cid, 6021, "{\"54\":\"SHSE-A\",\"63\":\"600519\",\"112\":\"0\",\"129\":\"1800\",\"130\":\"1000\"}");
        assertEquals("-205", refused.getAsString("1"));
    }
}
