/*
 * Keeps a bounded list of notification dialogs, guarded by PbYTZUtils.lock. getInstance(true)
 * returns one lazily created shared queue, and getInstance(false) returns a new private queue on
 * every call. Dialogs add themselves when shown and remove themselves when dismissed. When the
 * list empties, the current activity is finished if it is the management activity.
 */
package com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement;

import android.app.Activity;

import com.galrero.h5browser.engine.impl.confmanager.PbH5Const;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;

import java.util.LinkedList;
import java.util.List;

public class PbYTZDialogQueue {
    private final LinkedList<PbNotificationDialog> dialogs = new LinkedList<>();
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static PbYTZDialogQueue instance;
    private PbYTZDialogQueue() {

    }

    public static PbYTZDialogQueue getInstance(boolean throughFactory) {

        if (!throughFactory) {
            // Not stored, so each false call gets its own independent queue.
            return new PbYTZDialogQueue();
        }

        if (instance == null) {

            synchronized (PbYTZDialogQueue.class) {
                if (instance == null) {
                    instance = new PbYTZDialogQueue();
                }
            }
        }
        return instance;
    }


    public void enqueue(PbNotificationDialog dialog) {
        synchronized (PbYTZUtils.lock) {
            if (dialogs.size() >= PbH5Const.PB_MAX_NOTIFICATION_POPUP_WINDOW) {
                PbNotificationDialog dialogDequeued = dialogs.getFirst(); // 取出最先加入队列的对话框
                if (dialogDequeued == null) return;
                // Dismissing calls back into remove on this lock, which Java allows because
                // monitors are reentrant; with a limit of 3 and three queued dialogs, the oldest
                // is removed first and the new one makes three again.
                dialogDequeued.dismissDialog();
            }

            dialogs.add(dialog);
        }
    }


    public void remove(PbNotificationDialog dialog) {
        synchronized (PbYTZUtils.lock) {
            dialogs.remove(dialog);

            if (dialogs.size() == 0) {
                Activity activity = PbActivityStack.getInstance().getCurrentActivity();
                if (activity instanceof PbYTZDialogManagementActivity) {
                    // Finishes only when the top activity is the management activity, so emptying
                    // the queue does not close any other screen.
                    activity.finish();
                }
            }
        }
    }


    public List<PbNotificationDialog> getDialogs() {
        // Returns the live list, so callers should iterate it while holding PbYTZUtils.lock.
        return dialogs;
    }
}
