/*
 * Passes a view's layout change to the fragment's onRootLayoutChange, forwarding the view and all
 * eight old and new bounds in the same order. Outside code can only build one through create, and
 * each listener keeps the fragment it was given.
 */
package com.galrero.pbmobile.stockdetail;

import android.view.View;

final class PbQiHuoDetailFragmentLayoutChangeListener
    implements android.view.View.OnLayoutChangeListener
{

    private PbQiHuoDetailFragmentLayoutChangeListener(PbQiHuoDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    public static android.view.View.OnLayoutChangeListener create(PbQiHuoDetailFragment fragment)
    {
        return new PbQiHuoDetailFragmentLayoutChangeListener(fragment);
    }

    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        fragment.onRootLayoutChange(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }

    private final PbQiHuoDetailFragment fragment;
}
