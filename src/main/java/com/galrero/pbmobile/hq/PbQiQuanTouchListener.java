/*
 * Routes a view's touch events to the fragment's static onListTouch, and that call's return value
 * decides whether the event is consumed.
 */
package com.galrero.pbmobile.hq;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * Touch listener that captures no state, so one shared instance serves every caller; each touch
 * goes straight to the static onListTouch.
 */
final class PbQiQuanTouchListener implements OnTouchListener {
    /**
     * Created when the class loads; getInstance always returns this same object, so every view
     * that sets it shares one instance.
     */
    private static final PbQiQuanTouchListener instance = new PbQiQuanTouchListener();

    private PbQiQuanTouchListener() {
    }

    public static OnTouchListener getInstance() {
        return instance;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        return PbQiQuanFragment.onListTouch(view, motionEvent);
    }
}
