/*
 * Drives the quote module through the platform controller and checks what it reports back.
 * connect() starts the platform, registers a callback recorder, looks up the module object and
 * connects it to two markets. It then blocks until module 90000 reports status 5 with those
 * markets and, later, status 20. Each test then sends a request on the shared hq service and reads
 * the answer from the same recorder. A reply is matched by its request number, and a push by its
 * kind and function number.
 */
package com.galrero.hqunit;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.platform.PbCallbackRecorder;
import com.galrero.platform.PbCallbackRecorder.Event;
import com.galrero.platform.PbPlatMainController;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Contract detail: quotes of a seeded contract come back through the module callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the module layer runs without the app's UI
public class PbHQQuoteTest {

    /**
     * Collects the module's callbacks; connect() and every test read from this one recorder.
     */
    private PbCallbackRecorder recorder;
    private PbHQService hq;

    @Before
    public void connect() throws InterruptedException {
        PbPlatMainController platform = PbPlatMainController.getInstance();
        platform.initialize(RuntimeEnvironment.getApplication());
        platform.startModule();
        // Registered before HQConnect, so the status events that connect() waits for are recorded.
        recorder = PbCallbackRecorder.register();
        PbModuleObject holder = new PbModuleObject();
        // Fills holder.mModuleObj with the module registered under this name; the cast below
        // expects a PbHQService.
        platform.queryModule("PbModuleHQ", 0, holder);
        hq = (PbHQService) holder.mModuleObj;

        hq.HQConnect(0, "{\"info\":{},\"market\":[\"1000\",\"1001\"]}");
        // Blocks until module 90000 sends a status event with status 5. Its JSON must list exactly
        // the markets passed to HQConnect, in the same order.
        Event markets = recorder.await(new PbCallbackRecorder.Match() {
            @Override
            public boolean test(Event e) {
                return "status".equals(e.kind) && e.moduleId == 90000 && e.status == 5;
            }
        });
        assertEquals("[\"1000\",\"1001\"]", ((JSONArray) markets.json.get("Markets")).toJSONString());
        // Waits for the later status 20 as well, so no test starts before the connection has
        // reported it.
        recorder.await(new PbCallbackRecorder.Match() {
            @Override
            public boolean test(Event e) {
                return "status".equals(e.kind) && e.moduleId == 90000 && e.status == 20;
            }
        });
    }

    @Test
    public void quoteQueryAnswersWithTheContractsFields() throws InterruptedException {
        // Queries contract 600000 of market 1000. The positive request number is the key the reply
        // is matched by.
        int requestNo = hq.HQQueryQuotation(801109, 801110, "{\"2\":[{\"3\":\"1000\",\"4\":\"600000\"}]}");
        assertTrue(requestNo > 0);

        // Takes the reply of module 90000 that carries this request number. Its owner and receiver
        // must echo the two ids the query was sent with.
        Event reply = recorder.reply(90000, requestNo);
        assertEquals(10, reply.functionNo);
        assertEquals(801109, reply.owner);
        assertEquals(801110, reply.receiver);
        JSONObject quote = (JSONObject) ((JSONArray) reply.json.get("Data")).get(0);
        assertEquals("600000", quote.getAsString("10"));
        assertEquals("1000", quote.getAsString("11"));
        assertEquals("7850", quote.getAsString("23"));
        // Field 29 must lie between field 31 (lower bound) and field 30 (upper bound). For
        // example, with 31=7700 and 30=8000, any value from 7700 to 8000 passes.
        long last = Long.parseLong(quote.getAsString("29"));
        assertTrue(last >= Long.parseLong(quote.getAsString("31")) && last <= Long.parseLong(quote.getAsString("30")));
        assertEquals(5, ((JSONArray) quote.get("BidSize")).size());
        assertEquals(5, ((JSONArray) quote.get("AskSize")).size());
    }

    @Test
    public void codeTableAndSubscriptionPushes() throws InterruptedException {
        PbNameTable table = new PbNameTable();
        // Fills table with the binary name table of market 1000; a positive return means entries
        // were read.
        assertTrue(hq.HQGetNameTableBinary(table, 1000) > 0);
        PbNameTableItem item = new PbNameTableItem();
        // Looks up 600000 in the table just filled. Its name, price decimals and price rate must
        // match the seeded record.
        assertTrue(table.getItemData(item, 1000, "600000"));
        assertEquals("浦发银行", item.ContractName);
        assertEquals(2, item.PriceDecimal);
        assertEquals(1000, item.PriceRate);

        // The subscription JSON nests under key 1 with keys 2 and 3, unlike the query's keys 2, 3
        // and 4.
        assertTrue(hq.HQSubscribe(801109, 801109, 0, "{\"1\":[{\"2\":\"1001\",\"3\":\"000002\"}]}") > 0);
        // Two pushes of function 10 must arrive, each carrying code 000002. await blocks for each
        // one in turn.
        for (int i = 0; i < 2; i++) {
            Event push = recorder.await(new PbCallbackRecorder.Match() {
                @Override
                public boolean test(Event e) {
                    return "push".equals(e.kind) && e.moduleId == 90000 && e.functionNo == 10;
                }
            });
            JSONObject quote = (JSONObject) ((JSONArray) push.json.get("Data")).get(0);
            assertEquals("000002", quote.getAsString("10"));
        }
        // Ends the subscription with an empty request body.
        hq.HQUnSubscribe(801109, 801109, 0, "");
    }

    @Test
    public void unknownContractIsRefused() {
        // Both calls must return -1. The first asks for code 999999 in market 1000; the second
        // asks for 600000 in market 1001.
        assertEquals(-1, hq.HQQueryTrend(1, 1, (short) 1000, "999999", "{}"));
        assertEquals(-1, hq.HQGetQuotation(new byte[100], 100, (short) 1001, "600000", ""));
    }
}
