/*
 * Stores every callback the platform delivers to a registered UI data callback as an Event in a
 * thread-safe queue, so that a test thread can wait for callbacks sent from module threads. All
 * five interface methods pass through add(), which fills the fields that kind of callback has,
 * leaves the rest at 0 and parses the JSON text. await() takes events in arrival order and throws
 * away those that do not match, so a later await never sees events an earlier one skipped. reply()
 * narrows this to the final "all" reply for one module and request number.
 */
package com.galrero.platform;

import com.galrero.platform.data.PbUICallbackInterface;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test side of the UI callback: registers with the platform in place of the data layer and keeps
 * every reply, push and status the modules send, so a test can wait for the one it expects.
 */
public class PbCallbackRecorder implements PbUICallbackInterface {

    /** One callback: kind "all", "push" or "status", with its numbers and parsed JSON. */
    public static class Event {
        /**
         * Besides "all", "push" and "status", add() also records "frame" and "timeout" events.
         */
        public String kind;
        /**
         * Fields a callback does not supply stay 0; push events, for example, always have
         * requestNo 0, so matching on requestNo is only meaningful for "all", "frame" and
         * "timeout".
         */
        public int moduleId, reservId, owner, receiver, requestNo, functionNo, status;
        public long errorCode;
        public JSONObject json;
    }

    public interface Match {
        boolean test(Event e);
    }

    /**
     * Unbounded, so module threads never block while adding an event.
     */
    private final LinkedBlockingQueue<Event> events = new LinkedBlockingQueue<Event>();

    public static PbCallbackRecorder register() {
        PbCallbackRecorder recorder = new PbCallbackRecorder();
        PbPlatMainController.getInstance().registerDataCallBack(recorder);
        return recorder;
    }

    private boolean add(String kind, int moduleId, int reservId, int owner, int receiver, int requestNo,
                        int functionNo, long errorCode, int status, String json) {
        Event e = new Event();
        e.kind = kind;
        e.moduleId = moduleId;
        e.reservId = reservId;
        e.owner = owner;
        e.receiver = receiver;
        e.requestNo = requestNo;
        e.functionNo = functionNo;
        e.errorCode = errorCode;
        e.status = status;
        // A null or empty string gives null json, and so does JSON that is not an object, such as
        // an array. Callers must therefore check json before reading it.
        Object parsed = json == null || json.isEmpty() ? null : JSONValue.parse(json);
        e.json = parsed instanceof JSONObject ? (JSONObject) parsed : null;
        events.add(e);
        // Always reports the callback as handled to the platform.
        return true;
    }

    /** Waits up to 30 s for the first event that matches, dropping the ones before it. */
    public Event await(Match match) throws InterruptedException {
        // The 30 s deadline uses the wall clock; the 100 ms poll makes the loop check it regularly
        // even when no events arrive.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Event e = events.poll(100, TimeUnit.MILLISECONDS);
            if (e != null && match.test(e)) {
                return e;
            }
        }
        throw new AssertionError("no matching module callback within 30 s");
    }

    public Event reply(final int moduleId, final int requestNo) throws InterruptedException {
        return await(new Match() {
            @Override
            public boolean test(Event e) {
                return "all".equals(e.kind) && e.moduleId == moduleId && e.requestNo == requestNo;
            }
        });
    }

    @Override
    public boolean DataAllReturn(int moduleId, int reservId, int owner, int receiver, int requestNo, int functionNo,
                                 long errorCode, int isLastPack, int size, String json) {
        // isLastPack and size are not kept, so a multi-part reply shows up as several "all" events
        // that reply() cannot tell apart.
        return add("all", moduleId, reservId, owner, receiver, requestNo, functionNo, errorCode, 0, json);
    }

    @Override
    public boolean DataRepReturn(int moduleId, int reservId, int owner, int receiver, int requestNo, int functionNo,
                                 int allFrame, int curFrame, int size, String json) {
        // allFrame and curFrame are dropped, and errorCode is always 0 for frames.
        return add("frame", moduleId, reservId, owner, receiver, requestNo, functionNo, 0, 0, json);
    }

    @Override
    public boolean DataPush(int moduleId, int reservId, int functionNo, int size, String json) {
        return add("push", moduleId, reservId, 0, 0, 0, functionNo, 0, 0, json);
    }

    @Override
    public boolean DataTimeOut(int moduleId, int reservId, int owner, int receiver, int requestNo, int functionNo) {
        return add("timeout", moduleId, reservId, owner, receiver, requestNo, functionNo, 0, 0, null);
    }

    @Override
    public boolean ModulCurStatus(int moduleId, int reservId, int status, int size, String json) {
        return add("status", moduleId, reservId, 0, 0, 0, 0, 0, status, json);
    }
}
