package com.galrero.pbmobile.hq;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

/**
 * Long-click listener for a third list that forwards every argument to onMenuItemLongClick, and whose
 * return value decides whether the press is consumed.
 */
final /* synthetic */ class PbQiQuanFragment$$Lambda$8 implements OnItemLongClickListener {
    private final PbQiQuanFragment arg$1;

    private PbQiQuanFragment$$Lambda$8(PbQiQuanFragment pbQiQuanFragment) {
        this.arg$1 = pbQiQuanFragment;
    }

    public static OnItemLongClickListener lambdaFactory$(PbQiQuanFragment pbQiQuanFragment) {
        return new PbQiQuanFragment$$Lambda$8(pbQiQuanFragment);
    }

    public boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        return this.arg$1.onMenuItemLongClick(adapterView, view, i, j);
    }
}
