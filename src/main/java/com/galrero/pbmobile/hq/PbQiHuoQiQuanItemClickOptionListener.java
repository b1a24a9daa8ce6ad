/*
 * Forwards each item click on a list to the fragment's onOptionItemClick with the same arguments
 * unchanged. Each instance created through create is bound to a single fragment.
 */
package com.galrero.pbmobile.hq;

import android.view.View;
import android.widget.AdapterView;

final class PbQiHuoQiQuanItemClickOptionListener implements AdapterView.OnItemClickListener {

    private final PbQiHuoQiQuanFragment fragment;

    private PbQiHuoQiQuanItemClickOptionListener(PbQiHuoQiQuanFragment fragment) {
        this.fragment = fragment;
    }

    public static AdapterView.OnItemClickListener create(PbQiHuoQiQuanFragment fragment) {
        return new PbQiHuoQiQuanItemClickOptionListener(fragment);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.onOptionItemClick(parent, view, position, id);
    }
}
