package com.galrero.pbmobile.hq;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

/**
 * Click listener for a second list that forwards the adapter view, row view, position and id
 * unchanged to onOptionItemClick on the captured fragment.
 */
final /* synthetic */ class PbQiQuanFragment$$Lambda$7 implements OnItemClickListener {
    private final PbQiQuanFragment arg$1;

    private PbQiQuanFragment$$Lambda$7(PbQiQuanFragment pbQiQuanFragment) {
        this.arg$1 = pbQiQuanFragment;
    }

    public static OnItemClickListener lambdaFactory$(PbQiQuanFragment pbQiQuanFragment) {
        return new PbQiQuanFragment$$Lambda$7(pbQiQuanFragment);
    }

    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        this.arg$1.onOptionItemClick(adapterView, view, i, j);
    }
}
