/*
 * Binds one fragment to a Runnable. Each run calls that fragment's runReload once, on whatever
 * thread the task is posted to or run on, and create returns a new task every time.
 */
package com.galrero.pbmobile.hq;

/**
 * Runnable that holds one fragment and forwards run to that fragment's runReload hook, so it can
 * be posted to a handler or view.
 */
final class PbQiQuanReloadTask implements Runnable {
    private final PbQiQuanFragment fragment;

    private PbQiQuanReloadTask(PbQiQuanFragment pbQiQuanFragment) {
        this.fragment = pbQiQuanFragment;
    }

    public static Runnable create(PbQiQuanFragment pbQiQuanFragment) {
        return new PbQiQuanReloadTask(pbQiQuanFragment);
    }

    public void run() {
        this.fragment.runReload();
    }
}
