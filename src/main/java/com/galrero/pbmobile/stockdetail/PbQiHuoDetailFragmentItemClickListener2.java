package com.galrero.pbmobile.stockdetail;

import android.view.View;
import android.widget.AdapterView;

/**
 * A second item click forwarder for the fragment, routed to a different handler than
 * PbQiHuoDetailFragmentItemClickListener. Each call to create returns a new listener.
 */
final class PbQiHuoDetailFragmentItemClickListener2
    implements android.widget.AdapterView.OnItemClickListener
{

    private PbQiHuoDetailFragmentItemClickListener2(PbQiHuoDetailFragment pbqihuodetailfragment)
    {
        fragment = pbqihuodetailfragment;
    }

    public static android.widget.AdapterView.OnItemClickListener create(PbQiHuoDetailFragment pbqihuodetailfragment)
    {
        return new PbQiHuoDetailFragmentItemClickListener2(pbqihuodetailfragment);
    }

    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // Passes on all four arguments unchanged, together with the owning fragment.
        fragment.onNewsTabItemClick(adapterview, view, i, l);
    }

    private final PbQiHuoDetailFragment fragment;
}
