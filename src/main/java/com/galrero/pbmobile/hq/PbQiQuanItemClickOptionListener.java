/*
 * Builds a click listener bound to one fragment that hands each row click straight to the
 * fragment's onOptionItemClick.
 */
package com.galrero.pbmobile.hq;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

/**
 * Click listener for a second list that forwards the adapter view, row view, position and id
 * unchanged to onOptionItemClick on the captured fragment.
 */
final class PbQiQuanItemClickOptionListener implements OnItemClickListener {
    private final PbQiQuanFragment fragment;

    private PbQiQuanItemClickOptionListener(PbQiQuanFragment pbQiQuanFragment) {
        this.fragment = pbQiQuanFragment;
    }

    /**
     * The constructor is private, so this factory is the only way to get one, and each call
     * returns a new listener bound to the given fragment.
     */
    public static OnItemClickListener create(PbQiQuanFragment pbQiQuanFragment) {
        return new PbQiQuanItemClickOptionListener(pbQiQuanFragment);
    }

    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        this.fragment.onOptionItemClick(adapterView, view, position, id);
    }
}
