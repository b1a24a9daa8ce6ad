/*
 * Forwards each long press on a list item to the fragment's onListItemLongClick and returns its
 * boolean, which tells Android whether the long press was consumed.
 */
package com.galrero.pbmobile.hq;

import android.view.View;
import android.widget.AdapterView;

final class PbQiHuoQiQuanItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private final PbQiHuoQiQuanFragment fragment;

    private PbQiHuoQiQuanItemLongClickListener(PbQiHuoQiQuanFragment fragment) {
        this.fragment = fragment;
    }

    public static AdapterView.OnItemLongClickListener create(PbQiHuoQiQuanFragment fragment) {
        return new PbQiHuoQiQuanItemLongClickListener(fragment);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return fragment.onListItemLongClick(parent, view, position, id);
    }
}
