package com.galrero.pbmobile.hq;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

/**
 * Long-click listener for a list row that forwards the adapter view, row view, position and id
 * unchanged to onListItemLongClick on the captured fragment.
 */
final /* synthetic */ class PbQiQuanFragment$$Lambda$4 implements OnItemLongClickListener {
    private final PbQiQuanFragment arg$1;

    private PbQiQuanFragment$$Lambda$4(PbQiQuanFragment pbQiQuanFragment) {
        this.arg$1 = pbQiQuanFragment;
    }

    public static OnItemLongClickListener lambdaFactory$(PbQiQuanFragment pbQiQuanFragment) {
        return new PbQiQuanFragment$$Lambda$4(pbQiQuanFragment);
    }

    /**
     * The returned value decides whether the long press is consumed, so a false result lets a
     * plain click fire afterwards.
     */
    public boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        return this.arg$1.onListItemLongClick(adapterView, view, i, j);
    }
}
