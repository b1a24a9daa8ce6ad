/*
 * Forwards each item click on a list to the fragment's onListItemClick with the same arguments
 * unchanged. Each instance created through create is bound to a single fragment.
 */
package com.galrero.pbmobile.hq;

import android.view.View;
import android.widget.AdapterView;

final class PbQiHuoQiQuanItemClickListener implements AdapterView.OnItemClickListener {

    private final PbQiHuoQiQuanFragment fragment;

    private PbQiHuoQiQuanItemClickListener(PbQiHuoQiQuanFragment fragment) {
        this.fragment = fragment;
    }

    public static AdapterView.OnItemClickListener create(PbQiHuoQiQuanFragment fragment) {
        return new PbQiHuoQiQuanItemClickListener(fragment);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.onListItemClick(parent, view, position, id);
    }
}
