/*
 * Binds one fragment to a Runnable. Each run calls that fragment's runRefresh once, on whatever
 * thread the task is posted to or run on, and create returns a new task every time.
 */
package com.galrero.pbmobile.hq;

/**
 * Runnable that holds one fragment and forwards run to that fragment's runRefresh hook, so it can
 * be posted to a handler or view.
 */
final class PbQiQuanRefreshTask implements Runnable {
    private final PbQiQuanFragment fragment;

    private PbQiQuanRefreshTask(PbQiQuanFragment pbQiQuanFragment) {
        this.fragment = pbQiQuanFragment;
    }

    public static Runnable create(PbQiQuanFragment pbQiQuanFragment) {
        return new PbQiQuanRefreshTask(pbQiQuanFragment);
    }

    public void run() {
        this.fragment.runRefresh();
    }
}
