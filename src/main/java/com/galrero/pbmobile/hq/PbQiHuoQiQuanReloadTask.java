/*
 * Runnable that calls the fragment's runReload when run, so that call can be posted or scheduled
 * as a task bound to one fragment.
 */
package com.galrero.pbmobile.hq;

final class PbQiHuoQiQuanReloadTask implements Runnable {

    private final PbQiHuoQiQuanFragment fragment;

    private PbQiHuoQiQuanReloadTask(PbQiHuoQiQuanFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(PbQiHuoQiQuanFragment fragment) {
        return new PbQiHuoQiQuanReloadTask(fragment);
    }

    @Override
    public void run() {
        fragment.runReload();
    }
}
