/*
 * Forwards every touch on the bound view, together with one fixed EditText, to the fragment's
 * enableSetupButtonLongTouch, and returns that method's boolean as the listener's result. The
 * fragment makes every decision; the listener keeps only its two references.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Touch listener that hands the event and the bound EditText to the fragment's long-press handling
 * for the setup button.
 */
final class PbNewTradeOrderPriceTouchListener implements View.OnTouchListener {
    private final PbNewTradeOrderFragment fragment;
    private final EditText editText;

    private PbNewTradeOrderPriceTouchListener(PbNewTradeOrderFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    /**
     * Static factory that returns the View.OnTouchListener type, so callers never need the private
     * constructor or this package-private class.
     */
    public static View.OnTouchListener create(PbNewTradeOrderFragment fragment, EditText editText) {
        return new PbNewTradeOrderPriceTouchListener(fragment, editText);
    }

    /**
     * The return value decides whether the touch event is consumed.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return this.fragment.enableSetupButtonLongTouch(this.editText, view, motionEvent);
    }
}
