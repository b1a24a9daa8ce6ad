/*
 * Works with PbBaseActivity to keep rows in step. The link exists only when the view is built with
 * a PbBaseActivity context; without one, hostActivity stays null and the view scrolls on its own.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.galrero.pbmobile.PbBaseActivity;

/**
 * Sideways row or header scroller. The view being touched marks itself as the host activity's
 * mTouchView and hands its scroll to the activity's onScrollChanged, which moves the other
 * registered views to the same offset.
 */
public class PbCHScrollView extends HorizontalScrollView {

    private PbBaseActivity hostActivity;

    public PbCHScrollView(Context context) {
        super(context);
        bindHost(context);
    }

    public PbCHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindHost(context);
    }

    public PbCHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bindHost(context);
    }

    private void bindHost(Context context) {
        // A context that wraps the activity is not an instance of it, so such a view is not
        // linked.
        if (context instanceof PbBaseActivity) {
            hostActivity = (PbBaseActivity) context;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (hostActivity != null) {
            // Set before the scroll is handled, so the first move of a drag is already attributed
            // to this view.
            hostActivity.mTouchView = this;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Views moved by the activity take the else branch and do not forward, which prevents a
        // loop. The touched view hands its scroll on instead of calling super.onScrollChanged.
        if (hostActivity != null && hostActivity.mTouchView == this) {
            hostActivity.onScrollChanged(l, t, oldl, oldt);
        } else {
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
