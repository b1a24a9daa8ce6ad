/*
 * ViewFlipper subclass with no behaviour of its own; its two constructors let it be created in
 * code or inflated from layout XML.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper used by the order pages to flip between their panels.
 */
public class PbViewFlipper extends ViewFlipper {
    public PbViewFlipper(Context context) {
        super(context);
    }

    public PbViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
