/*
 * Binds one fragment to a Runnable. Each run calls that fragment's runUpdate once, on whatever
 * thread the task is posted to or run on, and create returns a new task every time.
 */
package com.galrero.pbmobile.hq;

/**
 * Runnable that holds one fragment and forwards run to that fragment's runUpdate hook, so it can
 * be posted to a handler or view.
 */
final class PbQiQuanUpdateTask implements Runnable {
    private final PbQiQuanFragment fragment;

    private PbQiQuanUpdateTask(PbQiQuanFragment pbQiQuanFragment) {
        this.fragment = pbQiQuanFragment;
    }

    public static Runnable create(PbQiQuanFragment pbQiQuanFragment) {
        return new PbQiQuanUpdateTask(pbQiQuanFragment);
    }

    public void run() {
        this.fragment.runUpdate();
    }
}
