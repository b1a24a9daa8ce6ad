package com.galrero.pbmobile.hq;

/**
 * Runnable that holds one fragment and forwards run to that fragment's runUpdate hook, so it can
 * be posted to a handler or view.
 */
final /* synthetic */ class PbQiQuanFragment$$Lambda$3 implements Runnable {
    private final PbQiQuanFragment arg$1;

    private PbQiQuanFragment$$Lambda$3(PbQiQuanFragment pbQiQuanFragment) {
        this.arg$1 = pbQiQuanFragment;
    }

    public static Runnable lambdaFactory$(PbQiQuanFragment pbQiQuanFragment) {
        return new PbQiQuanFragment$$Lambda$3(pbQiQuanFragment);
    }

    public void run() {
        this.arg$1.runUpdate();
    }
}
