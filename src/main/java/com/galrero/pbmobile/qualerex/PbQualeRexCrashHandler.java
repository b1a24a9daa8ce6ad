/*
 * Works per thread: it only sees exceptions thrown on a thread that called setEnabled(true)
 * itself.
 */
package com.galrero.pbmobile.qualerex;

import com.galrero.commutils.fileutils.PbLog;

/**
 * Crash handler of a video thread: a crash there is logged under the video tag and then handed to
 * the process's default handler (PbCrashHandler where installed).
 */
public class PbQualeRexCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "QualeRex";

    /**
     * Installs (true) or removes (false) the handler on the calling thread.
     */
    public static void setEnabled(boolean enabled) {
        // Passing null clears the thread's own handler, so crashes on that thread go back to its
        // thread group and the process default handler.
        Thread.currentThread().setUncaughtExceptionHandler(enabled ? new PbQualeRexCrashHandler() : null);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        PbLog.e(TAG, "video thread " + thread.getName() + " crashed: " + ex);
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Without a default handler the crash is only logged here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
