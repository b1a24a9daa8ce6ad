package com.galrero.pbmobile.hq;

/**
 * Runnable that holds one fragment and forwards run to that fragment's runRefresh hook, so it can
 * be posted to a handler or view.
 */
final /* synthetic */ class PbQiQuanFragment$$Lambda$1 implements Runnable {
    private final PbQiQuanFragment arg$1;

    private PbQiQuanFragment$$Lambda$1(PbQiQuanFragment pbQiQuanFragment) {
        this.arg$1 = pbQiQuanFragment;
    }

    public static Runnable lambdaFactory$(PbQiQuanFragment pbQiQuanFragment) {
        return new PbQiQuanFragment$$Lambda$1(pbQiQuanFragment);
    }

    public void run() {
        this.arg$1.runRefresh();
    }
}
