/*
 * Shrinks the text size so the longest line fits the view's width, searching between a minimum
 * from a styled attribute and the size the view had when it was built. Text changes and width
 * changes both run fitTextToWidth. It measures candidate sizes on a scratch Paint copied from the
 * view's paint, so the view is resized only once, with the final value in pixels.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.galrero.pbmobile.R;

public class PbAutoScaleTextView extends TextView {

    /**
     * Index 0 of the styleable array; getDimension yields pixels, defaulting to 10 when the
     * attribute is absent.
     */
    private float minTextSize;
    private Paint textPaint = new Paint();
    /**
     * Captured once in the constructor, so later setTextSize calls, including those made here,
     * never raise the ceiling.
     */
    private float maxTextSize;

    public PbAutoScaleTextView(Context context)
    {
        this(context, null);
    }

    public PbAutoScaleTextView(Context context, AttributeSet attr)
    {
        this(context, attr, R.attr.autoScaleTextViewStyle);
    }

    public PbAutoScaleTextView(Context context, AttributeSet attr, int defStyle)
    {
        super(context, attr, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.PbAutoScaleTextView,
                defStyle, 0);
        minTextSize = typedArray.getDimension(0, 10);
        typedArray.recycle();
        maxTextSize = getTextSize();
    }

    public void setMinTextSize(float textSize)
    {
        minTextSize = textSize;
    }

    private void fitTextToWidth(String str, int viewWidth)
    {
        // Zero width (before layout) or empty text leaves the size unchanged.
        if (viewWidth > 0 && str != null && str.length() != 0)
        {
            // Picks the line with the most characters, the first of any ties, not the widest when
            // measured, and measures it with a trailing newline.
            if (str.contains("\n"))
            {
                String[] strs = str.split("\n");
                int len = -1;
                int tL = 0;
                for (int index = 0; index < strs.length; index++)
                {
                    if (len < strs[index].length())
                    {
                        len = strs[index].length();
                        tL = index;
                    }
                }
                str = strs[tL] + "\n";
            }
            int maxWidthDrawable = 0;
            Drawable[] drawables = getCompoundDrawables();
            // Only the left (0) and right (2) compound drawables take horizontal space.
            for (int index = 0; index < drawables.length; index++)
            {
                if (drawables[index] != null
                        && (index == 0 || index == 2))
                {
                    maxWidthDrawable += drawables[index].getIntrinsicWidth();
                }
            }
            // E.g. width 300, a 40 px left icon and padding 10 + 10 leave 240 px for text.
            int targetWidth = viewWidth - maxWidthDrawable - getPaddingLeft() - getPaddingRight();
            float textSizeLow = minTextSize;
            textPaint.set(getPaint());
            float textSizeHigh = maxTextSize;
            // Bisection until the bracket is at most 0.5 px. For min 10 and max 30, 20 fits and
            // becomes low, 25 overflows and becomes high, and so on. Low is kept, so text that
            // overflows even at the minimum still gets the minimum.
            while (textSizeHigh - textSizeLow > 0.5F)
            {
                float textSize = (textSizeHigh + textSizeLow) / 2F;

                textPaint.setTextSize(textSize);
                if (textPaint.measureText(str) >= targetWidth)
                {
                    textSizeHigh = textSize;
                } else
                {
                    textSizeLow = textSize;
                }
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLow);
        }
    }


    @Override
    protected void onTextChanged(CharSequence charSequence, int start, int before, int count)
    {
        super.onTextChanged(charSequence, start, before, count);
        fitTextToWidth(charSequence.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Height-only changes do not refit.
        if (w != oldw)
        {
            fitTextToWidth(getText().toString(), w);
        }
    }
}
