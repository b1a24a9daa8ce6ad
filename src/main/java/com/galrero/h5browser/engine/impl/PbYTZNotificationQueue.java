/*
 * Hands out notification ids in a ring from 0 to PB_MAX_NOTIFICATION_LIMIT-1 and remembers which
 * message id received each one, so a later read can find and cancel the matching notification. One
 * shared instance, created lazily with double-checked locking on a volatile field, holds both the
 * map and the counter.
 */
package com.galrero.h5browser.engine.impl;

import com.galrero.h5browser.engine.impl.confmanager.PbH5Const;

import java.util.LinkedHashMap;
import java.util.Map;

public class PbYTZNotificationQueue {

    private int nextId = 0;

    private final int maxSize = PbH5Const.PB_MAX_NOTIFICATION_LIMIT;

    private final LinkedHashMap<Integer, String> notifications;

    private static volatile PbYTZNotificationQueue instance = null;

    private PbYTZNotificationQueue() {
        notifications = new LinkedHashMap<>(maxSize);
    }

    public static PbYTZNotificationQueue getInstance() {
        PbYTZNotificationQueue sInst = instance;
        if (sInst == null) {
            synchronized (PbYTZNotificationQueue.class) {
                sInst = instance;
                if (sInst == null) {
                    sInst = new PbYTZNotificationQueue();
                    instance = sInst;
                }
            }
        }
        return sInst;
    }

    public int putAndGenerateNotificationId(String msgId) {
        // Ids wrap after maxSize. With a limit of 3 they run 0, 1, 2, 0, and the fourth put
        // replaces the message stored under 0, so the map never holds more than maxSize entries.
        if (nextId >= maxSize) {
            nextId = 0;
        }
        int requestCode = nextId++;
        this.notifications.put(requestCode, msgId);
        return requestCode;
    }

    public int getNotificationId(String msgId) {
        for (Map.Entry<Integer, String> entry : notifications.entrySet()) {
            // A linear scan that is case-insensitive and returns the first key in insertion order;
            // it returns -1 when nothing matches, and a null msgId throws NullPointerException.
            if (msgId.equalsIgnoreCase(entry.getValue())) {
                return entry.getKey();
            }
        }
        return -1;
    }
}
