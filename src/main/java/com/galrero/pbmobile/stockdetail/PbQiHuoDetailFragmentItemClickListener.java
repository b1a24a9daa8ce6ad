/*
 * Forwards a list item click to the fragment's onNewsItemClick with all four arguments unchanged.
 * Outside code can only build one through create, and each listener keeps the fragment it was
 * given for its whole life.
 */
package com.galrero.pbmobile.stockdetail;

import android.view.View;
import android.widget.AdapterView;

final class PbQiHuoDetailFragmentItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    private PbQiHuoDetailFragmentItemClickListener(PbQiHuoDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    public static android.widget.AdapterView.OnItemClickListener create(PbQiHuoDetailFragment fragment)
    {
        return new PbQiHuoDetailFragmentItemClickListener(fragment);
    }

    public void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
        fragment.onNewsItemClick(adapterview, view, position, id);
    }

    private final PbQiHuoDetailFragment fragment;
}
