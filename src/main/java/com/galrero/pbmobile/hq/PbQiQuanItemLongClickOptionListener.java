/*
 * Wraps a fragment so that it can act as a list's long-click listener: create binds the fragment,
 * and each long press goes to its onOptionItemLongClick with all four arguments unchanged.
 */
package com.galrero.pbmobile.hq;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

/**
 * Long-click listener for a second list that forwards every argument to onOptionItemLongClick, and whose
 * return value decides whether the press is consumed.
 */
final class PbQiQuanItemLongClickOptionListener implements OnItemLongClickListener {
    private final PbQiQuanFragment fragment;

    private PbQiQuanItemLongClickOptionListener(PbQiQuanFragment pbQiQuanFragment) {
        this.fragment = pbQiQuanFragment;
    }

    /**
     * Each call returns a new wrapper, so listeners on separate lists are distinct objects that
     * share one fragment.
     */
    public static OnItemLongClickListener create(PbQiQuanFragment pbQiQuanFragment) {
        return new PbQiQuanItemLongClickOptionListener(pbQiQuanFragment);
    }

    public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        return this.fragment.onOptionItemLongClick(adapterView, view, position, id);
    }
}
