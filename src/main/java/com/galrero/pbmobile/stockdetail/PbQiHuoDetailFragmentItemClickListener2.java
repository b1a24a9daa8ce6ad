/*
 * Forwards a list item click to the fragment's onNewsTabItemClick with all four arguments
 * unchanged. Outside code can only build one through create, and each listener keeps the fragment
 * it was given for its whole life.
 */
package com.galrero.pbmobile.stockdetail;

import android.view.View;
import android.widget.AdapterView;

final class PbQiHuoDetailFragmentItemClickListener2
    implements android.widget.AdapterView.OnItemClickListener
{

    private PbQiHuoDetailFragmentItemClickListener2(PbQiHuoDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    public static android.widget.AdapterView.OnItemClickListener create(PbQiHuoDetailFragment fragment)
    {
        return new PbQiHuoDetailFragmentItemClickListener2(fragment);
    }

    public void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
        fragment.onNewsTabItemClick(adapterview, view, position, id);
    }

    private final PbQiHuoDetailFragment fragment;
}
