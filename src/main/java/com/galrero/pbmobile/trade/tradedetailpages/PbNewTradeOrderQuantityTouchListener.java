/*
 * Does the same forwarding as the price listener: each touch, plus the fixed EditText, goes to the
 * fragment's enableSetupButtonLongTouch, and that method's result decides whether Android treats
 * the event as consumed.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Same touch forwarding as the first listener, bound to a different EditText.
 */
final class PbNewTradeOrderQuantityTouchListener implements View.OnTouchListener {
    private final PbNewTradeOrderFragment fragment;
    private final EditText editText;

    private PbNewTradeOrderQuantityTouchListener(PbNewTradeOrderFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    /**
     * Factory that keeps the constructor private and hands back only the interface type.
     */
    public static View.OnTouchListener create(PbNewTradeOrderFragment fragment, EditText editText) {
        return new PbNewTradeOrderQuantityTouchListener(fragment, editText);
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        return this.fragment.enableSetupButtonLongTouch(this.editText, view, motionEvent);
    }
}
