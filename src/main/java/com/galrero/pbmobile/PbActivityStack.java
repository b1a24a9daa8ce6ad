/*
 * Keeps live activities on a shared singleton stack, so the app can find the foreground activity
 * or close every activity at once. PbBaseActivity pushes itself in onCreate and removes itself in
 * onDestroy, so the top of the stack follows creation order rather than focus.
 */
package com.galrero.pbmobile;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activities of the app in the order they were created; the last one is the current (top) activity.
 */
public class PbActivityStack {
    private static PbActivityStack instance;
    private final Stack<Activity> activities = new Stack<Activity>();

    public static synchronized PbActivityStack getInstance() {
        if (instance == null) {
            instance = new PbActivityStack();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The activity added last and not yet removed, or null when there is none.
     */
    public Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.lastElement();
    }

    public void finishAllActivities() {
        // Iterates over a copy, so the loop is unaffected if the stack changes while activities
        // are being finished.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared at once rather than waiting for each onDestroy; a later removeActivity for an
        // entry that is already gone changes nothing.
        activities.clear();
    }

    /**
     * Finishes every activity; unless keepProcess is set, the process is ended as well.
     */
    public void exitApp(boolean keepProcess) {
        finishAllActivities();
        if (!keepProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }
}
