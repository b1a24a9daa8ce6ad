/*
 * Measures a grid to its full content height, so the scroll view around it does the scrolling
 * instead of the grid.
 */
package com.galrero.pbmobile.hq.myhq;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that shows all its rows (no scrolling of its own), for use inside a ScrollView.
 */
public class PbMyGridView extends GridView {

    public PbMyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PbMyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A very large AT_MOST bound that still fits the size bits of a MeasureSpec without
        // touching the mode bits; GridView then takes the height of all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
