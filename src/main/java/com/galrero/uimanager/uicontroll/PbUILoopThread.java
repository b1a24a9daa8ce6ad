/*
 * Bridges a background consumer to the main thread. start launches one worker that blocks on the
 * queue and posts each command to the main looper. There, openPage looks up the class that addMap
 * registered for the page id and starts it from the command's activity. Registrations sit in a
 * concurrent map, so they may be added while the worker runs. stop clears the flag and interrupts
 * the blocked take so the worker can leave its loop.
 */
package com.galrero.uimanager.uicontroll;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galrero.commutils.fileutils.PbLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Takes page commands from the queue and opens, on the main thread, the activity registered for
 * the command's page id (PbUIController.regUIListener registers page id and class).
 */
public class PbUILoopThread {
    private final PbUILoopQueue queue;
    /**
     * Page id to activity class; a later addMap for the same id replaces the earlier class.
     */
    private final ConcurrentHashMap<Integer, Class<?>> pageClasses = new ConcurrentHashMap<Integer, Class<?>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so the worker sees the change made by stop from another thread.
     */
    private volatile boolean running = false;
    private Thread thread;

    public PbUILoopThread(PbUILoopQueue queue) {
        this.queue = queue;
    }

    public void addMap(int pageId, Class<?> clazz) {
        if (clazz != null) {
            pageClasses.put(pageId, clazz);
        }
    }

    public void start() {
        // A second start is ignored while running, so this object never runs two workers at once.
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(new Runnable() {
            public void run() {
                while (running) {
                    final PbUICommand command = queue.getCommand();
                    // Null comes back when take is interrupted. The loop then rechecks running:
                    // after stop it exits, otherwise it waits again.
                    if (command == null) {
                        continue;
                    }
                    // Posting makes openPage run on the main thread, in the order the commands
                    // were taken.
                    mainHandler.post(new Runnable() {
                        public void run() {
                            openPage(command);
                        }
                    });
                }
            }
        }, "PbUILoopThread");
        thread.start();
    }

    public void stop() {
        // The flag is cleared before the interrupt, so the worker finds running false when the
        // interrupted take returns null.
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void openPage(PbUICommand command) {
        Class<?> clazz = pageClasses.get(command.mPageId);
        // An unregistered page id or a missing activity logs and drops the command; nothing is
        // started.
        if (clazz == null || command.mActivity == null) {
            PbLog.e("PbUILoopThread", "no page registered for id " + command.mPageId);
            return;
        }
        // setClass replaces any component already set on the caller's intent, so the registered
        // class always wins.
        Intent intent = command.mIntent != null ? command.mIntent : new Intent();
        intent.setClass(command.mActivity, clazz);
        command.mActivity.startActivity(intent);
        // finish comes after startActivity, so the requesting page closes only once the next one
        // has been requested.
        if (command.mCloseCurrent) {
            command.mActivity.finish();
        }
    }
}
