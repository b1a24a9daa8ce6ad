/*
 * Shrinks the view's font one pixel at a time until the text fits between the left and right
 * paddings, stopping at MIN_TEXT_SIZE. baseTextSize keeps the size that was last requested, from
 * the constructor or setTextSize. Every refit starts again from that size, so text that gets
 * shorter can grow back. Refits run when the text changes, when the width changes and when a new
 * size is set. Before the first layout the width is 0, so fitting waits for onSizeChanged.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Single-line TextView that shrinks its text size until the text fits its width.
 */
public class PbShrinkTextView extends TextView {

    /**
     * This is a pixel size, because it is compared with getTextSize(), which works in pixels.
     */
    private static final float MIN_TEXT_SIZE = 8;
    private float baseTextSize;
    private final Paint measurePaint = new Paint();

    public PbShrinkTextView(Context context) {
        super(context);
        baseTextSize = getTextSize();
    }

    public PbShrinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        baseTextSize = getTextSize();
        // This refits at once at the new base size, so a view that is already laid out does not
        // keep the old shrunk size.
        fitText(getText().toString(), getWidth());
    }

    private void fitText(String text, int viewWidth) {
        int available = viewWidth - getPaddingLeft() - getPaddingRight();
        if (available <= 0 || baseTextSize <= 0) {
            return;
        }
        float size = baseTextSize;
        measurePaint.set(getPaint());
        measurePaint.setTextSize(size);
        // Example: with a base of 40px, a text 300px wide and 250px available, the size drops by
        // 1px per step until the text fits or the size reaches 8.
        while (size > MIN_TEXT_SIZE && measurePaint.measureText(text) > available) {
            size -= 1;
            measurePaint.setTextSize(size);
        }
        // Calling the superclass version skips this class's override, which would otherwise
        // overwrite baseTextSize with the shrunk size and stop the text from growing back.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            fitText(getText().toString(), w);
        }
    }
}
