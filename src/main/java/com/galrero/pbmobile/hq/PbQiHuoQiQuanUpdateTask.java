/*
 * Runnable that calls the fragment's runUpdate when run, so that call can be posted or scheduled
 * as a task bound to one fragment.
 */
package com.galrero.pbmobile.hq;

final class PbQiHuoQiQuanUpdateTask implements Runnable {

    private final PbQiHuoQiQuanFragment fragment;

    private PbQiHuoQiQuanUpdateTask(PbQiHuoQiQuanFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(PbQiHuoQiQuanFragment fragment) {
        return new PbQiHuoQiQuanUpdateTask(fragment);
    }

    @Override
    public void run() {
        fragment.runUpdate();
    }
}
