/*
 * A plain HorizontalScrollView subclass with the three standard constructors, so it can be created
 * in code or inflated from layout XML with or without a style; it adds no behaviour.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Sideways scroller of the T-quote rows.
 */
public class PbTHScrollView extends HorizontalScrollView {

    public PbTHScrollView(Context context) {
        super(context);
    }

    public PbTHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PbTHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
