/*
 * Horizontal progress bar that draws a caption centred on the bar after the bar itself; setText
 * stores the text and requests a redraw.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar with a text drawn in its middle (the start-up progress).
 */
public class PbProgressBar extends ProgressBar {
    private String text = "";
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PbProgressBar(Context context) {
        this(context, null);
    }

    public PbProgressBar(Context context, AttributeSet attrs) {
        // Defaults to the platform's horizontal bar style instead of the spinner.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public PbProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 12 scaled pixels, so the size follows the user's font scale.
        textPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 12);
        textPaint.setColor(0xff333333);
    }

    public synchronized void setText(String text) {
        // Null becomes empty, which onDraw treats as no caption.
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text.isEmpty()) {
            return;
        }
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // bounds.centerY is negative for text above the baseline, so subtracting it lowers the
        // baseline until the glyphs' centre sits on the view's centre. With height 40, bounds top
        // -10 and bottom 0, centerY is -5 and the baseline lands at 25.
        float x = (getWidth() - bounds.width()) / 2f;
        float y = getHeight() / 2f - bounds.centerY();
        canvas.drawText(text, x, y, textPaint);
    }
}
