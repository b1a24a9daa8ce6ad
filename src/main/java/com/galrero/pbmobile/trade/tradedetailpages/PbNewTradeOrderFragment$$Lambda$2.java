package com.galrero.pbmobile.trade.tradedetailpages;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Same touch forwarding as the first listener, bound to a different EditText.
 */
final /* synthetic */ class PbNewTradeOrderFragment$$Lambda$2 implements View.OnTouchListener {
    private final PbNewTradeOrderFragment arg$1;
    private final EditText arg$2;

    private PbNewTradeOrderFragment$$Lambda$2(PbNewTradeOrderFragment fragment, EditText editText) {
        this.arg$1 = fragment;
        this.arg$2 = editText;
    }

    public static View.OnTouchListener lambdaFactory$(PbNewTradeOrderFragment fragment, EditText editText) {
        return new PbNewTradeOrderFragment$$Lambda$2(fragment, editText);
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        return this.arg$1.enableSetupButtonLongTouch(this.arg$2, view, motionEvent);
    }
}
