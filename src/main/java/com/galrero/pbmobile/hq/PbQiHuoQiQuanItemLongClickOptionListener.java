/*
 * Forwards each long press on a list item to the fragment's onOptionItemLongClick and returns its
 * boolean, which tells Android whether the long press was consumed.
 */
package com.galrero.pbmobile.hq;

import android.view.View;
import android.widget.AdapterView;

final class PbQiHuoQiQuanItemLongClickOptionListener implements AdapterView.OnItemLongClickListener {

    private final PbQiHuoQiQuanFragment fragment;

    private PbQiHuoQiQuanItemLongClickOptionListener(PbQiHuoQiQuanFragment fragment) {
        this.fragment = fragment;
    }

    public static AdapterView.OnItemLongClickListener create(PbQiHuoQiQuanFragment fragment) {
        return new PbQiHuoQiQuanItemLongClickOptionListener(fragment);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return fragment.onOptionItemLongClick(parent, view, position, id);
    }
}
