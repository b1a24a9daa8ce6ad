/*
 * Runnable that calls the fragment's runRefresh when run, so that call can be posted or scheduled
 * as a task bound to one fragment.
 */
package com.galrero.pbmobile.hq;

final class PbQiHuoQiQuanRefreshTask implements Runnable {

    private final PbQiHuoQiQuanFragment fragment;

    private PbQiHuoQiQuanRefreshTask(PbQiHuoQiQuanFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(PbQiHuoQiQuanFragment fragment) {
        return new PbQiHuoQiQuanRefreshTask(fragment);
    }

    @Override
    public void run() {
        fragment.runRefresh();
    }
}
