/*
 * Shared, stateless touch listener that returns the result of the fragment's static onListTouch,
 * which tells Android whether the touch event was consumed.
 */
package com.galrero.pbmobile.hq;

import android.view.MotionEvent;
import android.view.View;

final class PbQiHuoQiQuanTouchListener implements View.OnTouchListener {

    private static final PbQiHuoQiQuanTouchListener INSTANCE = new PbQiHuoQiQuanTouchListener();

    private PbQiHuoQiQuanTouchListener() {}

    public static View.OnTouchListener getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return PbQiHuoQiQuanFragment.onListTouch(v, event);
    }
}
