package com.galrero.pbmobile.hq;

/**
 * Runnable that holds one fragment and forwards run to that fragment's runReload hook, so it can
 * be posted to a handler or view.
 */
final /* synthetic */ class PbQiQuanFragment$$Lambda$2 implements Runnable {
    private final PbQiQuanFragment arg$1;

    private PbQiQuanFragment$$Lambda$2(PbQiQuanFragment pbQiQuanFragment) {
        this.arg$1 = pbQiQuanFragment;
    }

    public static Runnable lambdaFactory$(PbQiQuanFragment pbQiQuanFragment) {
        return new PbQiQuanFragment$$Lambda$2(pbQiQuanFragment);
    }

    public void run() {
        this.arg$1.runReload();
    }
}
