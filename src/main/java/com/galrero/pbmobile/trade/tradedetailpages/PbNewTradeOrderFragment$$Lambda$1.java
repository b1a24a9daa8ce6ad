package com.galrero.pbmobile.trade.tradedetailpages;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Touch listener that hands the event and the bound EditText to the fragment's long-press handling
 * for the setup button.
 */
final /* synthetic */ class PbNewTradeOrderFragment$$Lambda$1 implements View.OnTouchListener {
    private final PbNewTradeOrderFragment arg$1;
    private final EditText arg$2;

    private PbNewTradeOrderFragment$$Lambda$1(PbNewTradeOrderFragment fragment, EditText editText) {
        this.arg$1 = fragment;
        this.arg$2 = editText;
    }

    public static View.OnTouchListener lambdaFactory$(PbNewTradeOrderFragment fragment, EditText editText) {
        return new PbNewTradeOrderFragment$$Lambda$1(fragment, editText);
    }

    /**
     * The return value decides whether the touch event is consumed.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return this.arg$1.enableSetupButtonLongTouch(this.arg$2, view, motionEvent);
    }
}
