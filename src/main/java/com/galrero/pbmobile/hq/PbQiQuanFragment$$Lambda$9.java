package com.galrero.pbmobile.hq;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * Touch listener that captures no state, so one shared instance serves every caller; each touch
 * goes straight to the static onListTouch.
 */
final /* synthetic */ class PbQiQuanFragment$$Lambda$9 implements OnTouchListener {
    private static final PbQiQuanFragment$$Lambda$9 instance = new PbQiQuanFragment$$Lambda$9();

    private PbQiQuanFragment$$Lambda$9() {
    }

    public static OnTouchListener lambdaFactory$() {
        return instance;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        return PbQiQuanFragment.onListTouch(view, motionEvent);
    }
}
