/*
 * Expandable list meant to sit inside a ScrollView. It measures itself tall enough to show every
 * row instead of scrolling on its own.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ScrollView;

public class PbExpandableListViewForScrollView extends ExpandableListView {

    public ScrollView parentScrollView;

    public PbExpandableListViewForScrollView(Context context) {
        super(context);
    }

    public PbExpandableListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PbExpandableListViewForScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top two
        // bits store the mode. AT_MOST with that size lets the list report its full content
        // height.
        int spec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(Integer.valueOf(widthMeasureSpec) == null ? Integer.MIN_VALUE : widthMeasureSpec, spec);
    }

    /**
     * parentScrollView must be set first. Passing false stops the parent from intercepting
     * touches, and passing true lets it intercept them again.
     */
    private void setParentScrollAble(boolean flag) {
        parentScrollView.requestDisallowInterceptTouchEvent(!flag);
    }
}
