/*
 * Forwards each long press on a list item to the fragment's onMenuItemLongClick and returns its
 * boolean, which tells Android whether the long press was consumed.
 */
package com.galrero.pbmobile.hq;

import android.view.View;
import android.widget.AdapterView;

final class PbQiHuoQiQuanItemLongClickMenuListener implements AdapterView.OnItemLongClickListener {

    private final PbQiHuoQiQuanFragment fragment;

    private PbQiHuoQiQuanItemLongClickMenuListener(PbQiHuoQiQuanFragment fragment) {
        this.fragment = fragment;
    }

    public static AdapterView.OnItemLongClickListener create(PbQiHuoQiQuanFragment fragment) {
        return new PbQiHuoQiQuanItemLongClickMenuListener(fragment);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return fragment.onMenuItemLongClick(parent, view, position, id);
    }
}
