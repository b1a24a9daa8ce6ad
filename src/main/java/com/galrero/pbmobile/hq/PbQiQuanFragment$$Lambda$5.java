package com.galrero.pbmobile.hq;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

/**
 * Click listener for a list row that forwards the adapter view, row view, position and id
 * unchanged to onListItemClick on the captured fragment.
 */
final /* synthetic */ class PbQiQuanFragment$$Lambda$5 implements OnItemClickListener {
    private final PbQiQuanFragment arg$1;

    private PbQiQuanFragment$$Lambda$5(PbQiQuanFragment pbQiQuanFragment) {
        this.arg$1 = pbQiQuanFragment;
    }

    public static OnItemClickListener lambdaFactory$(PbQiQuanFragment pbQiQuanFragment) {
        return new PbQiQuanFragment$$Lambda$5(pbQiQuanFragment);
    }

    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        this.arg$1.onListItemClick(adapterView, view, i, j);
    }
}
