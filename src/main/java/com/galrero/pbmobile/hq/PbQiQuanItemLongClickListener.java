/*
 * Builds a long-click listener bound to one fragment that hands each long press to the fragment's
 * onListItemLongClick and returns its answer as the consumed flag.
 */
package com.galrero.pbmobile.hq;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

/**
 * Long-click listener for a list row that forwards the adapter view, row view, position and id
 * unchanged to onListItemLongClick on the captured fragment.
 */
final class PbQiQuanItemLongClickListener implements OnItemLongClickListener {
    private final PbQiQuanFragment fragment;

    private PbQiQuanItemLongClickListener(PbQiQuanFragment pbQiQuanFragment) {
        this.fragment = pbQiQuanFragment;
    }

    /**
     * The constructor is private, so this factory is the only way to get one, and each call
     * returns a new listener bound to the given fragment.
     */
    public static OnItemLongClickListener create(PbQiQuanFragment pbQiQuanFragment) {
        return new PbQiQuanItemLongClickListener(pbQiQuanFragment);
    }

    /**
     * The returned value decides whether the long press is consumed, so a false result lets a
     * plain click fire afterwards.
     */
    public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        return this.fragment.onListItemLongClick(adapterView, view, position, id);
    }
}
