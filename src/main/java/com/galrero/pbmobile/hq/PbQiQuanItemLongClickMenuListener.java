/*
 * Wraps a fragment so that it can act as a list's long-click listener: create binds the fragment,
 * and each long press goes to its onMenuItemLongClick with the adapter view, row view, position
 * and id unchanged.
 */
package com.galrero.pbmobile.hq;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

/**
 * Long-click listener for a third list that forwards every argument to onMenuItemLongClick, and whose
 * return value decides whether the press is consumed.
 */
final class PbQiQuanItemLongClickMenuListener implements OnItemLongClickListener {
    private final PbQiQuanFragment fragment;

    private PbQiQuanItemLongClickMenuListener(PbQiQuanFragment pbQiQuanFragment) {
        this.fragment = pbQiQuanFragment;
    }

    /**
     * Each call returns a new wrapper, which holds the fragment for as long as the list keeps the
     * listener.
     */
    public static OnItemLongClickListener create(PbQiQuanFragment pbQiQuanFragment) {
        return new PbQiQuanItemLongClickMenuListener(pbQiQuanFragment);
    }

    public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        return this.fragment.onMenuItemLongClick(adapterView, view, position, id);
    }
}
