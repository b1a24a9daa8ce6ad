package com.galrero.pbmobile.stockdetail;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards list item clicks to the PbQiHuoDetailFragment given to create. Each call to create
 * returns a new listener.
 */
final class PbQiHuoDetailFragmentItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    private PbQiHuoDetailFragmentItemClickListener(PbQiHuoDetailFragment pbqihuodetailfragment)
    {
        fragment = pbqihuodetailfragment;
    }

    public static android.widget.AdapterView.OnItemClickListener create(PbQiHuoDetailFragment pbqihuodetailfragment)
    {
        return new PbQiHuoDetailFragmentItemClickListener(pbqihuodetailfragment);
    }

    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // Passes on all four arguments unchanged, together with the owning fragment.
        fragment.onNewsItemClick(adapterview, view, i, l);
    }

    private final PbQiHuoDetailFragment fragment;
}
