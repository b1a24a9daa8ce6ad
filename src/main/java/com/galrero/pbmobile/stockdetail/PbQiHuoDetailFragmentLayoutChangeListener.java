package com.galrero.pbmobile.stockdetail;

import android.view.View;

/**
 * Forwards layout changes to the PbQiHuoDetailFragment given to create. It holds a reference to
 * that fragment for as long as the listener is registered.
 */
final class PbQiHuoDetailFragmentLayoutChangeListener
    implements android.view.View.OnLayoutChangeListener
{

    private PbQiHuoDetailFragmentLayoutChangeListener(PbQiHuoDetailFragment pbqihuodetailfragment)
    {
        fragment = pbqihuodetailfragment;
    }

    public static android.view.View.OnLayoutChangeListener create(PbQiHuoDetailFragment pbqihuodetailfragment)
    {
        return new PbQiHuoDetailFragmentLayoutChangeListener(pbqihuodetailfragment);
    }

    public void onLayoutChange(View view, int i, int j, int k, int l, int i1, int j1, int k1, int l1)
    {
        // Passes on the view and its eight new and old bounds unchanged and in the same order.
        fragment.onRootLayoutChange(view, i, j, k, l, i1, j1, k1, l1);
    }

    private final PbQiHuoDetailFragment fragment;
}
