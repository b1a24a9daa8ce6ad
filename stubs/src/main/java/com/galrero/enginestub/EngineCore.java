/*
 * Stand-in for the native engines' threads and buffer handling: replies and pushes run on one
 * background thread, timers on another, and the synchronous readers copy JSON text into the
 * caller's byte buffer.
 */
package com.galrero.enginestub;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class EngineCore {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final AtomicInteger requestNo = new AtomicInteger();

    private static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "pbengine");
            t.setDaemon(true);
            return t;
        }
    };
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(DAEMON);
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(DAEMON);

    private EngineCore() {
    }

    /** Request numbers are positive and shared by all engines. */
    public static int nextRequestNo() {
        int n = requestNo.incrementAndGet();
        if (n <= 0) {
            requestNo.set(1);
            n = 1;
        }
        return n;
    }

    public static void post(Runnable task) {
        worker.execute(task);
    }

    public static void postDelayed(Runnable task, long delayMs) {
        timer.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    /** Runs the task on the reply thread every periodMs until the returned future is cancelled. */
    public static ScheduledFuture<?> every(final Runnable task, long periodMs) {
        return timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                post(task);
            }
        }, periodMs, periodMs, TimeUnit.MILLISECONDS);
    }

    public static byte[] bytes(String text) {
        return text == null ? new byte[0] : text.getBytes(UTF8);
    }

    public static String text(byte[] data, int len) {
        if (data == null) {
            return "";
        }
        int end = Math.min(len < 0 ? data.length : len, data.length);
        int n = 0;
        while (n < end && data[n] != 0) {
            n++;
        }
        return new String(data, 0, n, UTF8);
    }

    /**
     * The HQ/notice/upgrade readers: the text's byte length is returned; the text is copied only
     * when the buffer holds it.
     */
    public static int fill(byte[] buffer, int bufferLen, String text) {
        byte[] data = bytes(text);
        copy(buffer, bufferLen, data);
        return data.length;
    }

    /**
     * The trade readers: 0 when the text was copied, otherwise the byte length the buffer needs.
     */
    public static int fillRe(byte[] buffer, int bufferLen, String text) {
        byte[] data = bytes(text);
        return copy(buffer, bufferLen, data) ? 0 : data.length;
    }

    private static boolean copy(byte[] buffer, int bufferLen, byte[] data) {
        int room = buffer == null ? 0 : Math.min(bufferLen, buffer.length);
        if (room < data.length) {
            return false;
        }
        System.arraycopy(data, 0, buffer, 0, data.length);
        Arrays.fill(buffer, data.length, room, (byte) 0);
        return true;
    }
}
