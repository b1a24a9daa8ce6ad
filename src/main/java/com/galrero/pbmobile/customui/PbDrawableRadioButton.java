/*
 * Draws up to four bitmap icons around a radio button's centered text, one per side, and keeps
 * each icon out of the area the text takes up. Icons and margins come from styled attributes in
 * the constructor or from the setters. layoutIcons turns them into positioned copies whenever the
 * size or text changes, and onDraw paints only those copies. Both arrays use the same indices: 0
 * for left, 1 for top, 2 for right and 3 for bottom.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galrero.pbmobile.R;

public class PbDrawableRadioButton extends RadioButton {

    private static final int ICON_COUNT = 5;

    private Context context;
    private float textWidth;
    private Paint paint;
    private Matrix matrix;
    private Rect textBounds;
    private TextPaint textPaint;
    private DrawBean[] drawBeans;
    private DrawBean laidOutBeans[];
    private int viewHeight;
    private int viewWidth;

    public PbDrawableRadioButton(Context context) {
        this(context, null);
    }

    public PbDrawableRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PbDrawableRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Indices 0 to 3 of the styleable hold the icon resources and indices 4 to 7 the matching
        // margins. An icon with no resource leaves its slot null, and that slot is skipped
        // everywhere.
        drawBeans = new DrawBean[4];
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PbDrawableRadioButton);
        int resId = ta.getResourceId(0, 0);
        if ( resId != 0 ) {
            int margin = ta.getInteger(4, 0);
            drawBeans[0] = new DrawBean(BitmapFactory.decodeResource(context.getResources(), resId), margin, 0);
        }
        resId = ta.getResourceId(1, 0);
        if ( resId != 0 ) {
            int margin = ta.getInteger(5, 0);
            drawBeans[1] = new DrawBean(BitmapFactory.decodeResource(context.getResources(), resId), margin, 1);
        }
        resId = ta.getResourceId(2, 0);
        if ( resId != 0 ) {
            int margin = ta.getInteger(6, 0);
            drawBeans[2] = new DrawBean(BitmapFactory.decodeResource(context.getResources(), resId), margin, 2);
        }
        resId = ta.getResourceId(3, 0);
        if ( resId != 0 ) {
            int margin = ta.getInteger(7, 0);
            drawBeans[3] = new DrawBean(BitmapFactory.decodeResource(context.getResources(), resId), margin, 3);
        }
        ta.recycle();
        paint = new Paint();
        matrix = new Matrix();
        textBounds = new Rect();
        // Uses the same four slots as drawBeans. Only layoutIcons fills it, and it stays empty
        // until the view has a width.
        laidOutBeans = new DrawBean[ICON_COUNT - 1];
        textPaint = new TextPaint();
    }

    public void setFirstIcon(int resId) {
        setIconBitmap(0, resId);
    }

    public void setSecondIcon(int resId) {
        setIconBitmap(1, resId);
    }

    public void setThirdIcon(int resId) {
        setIconBitmap(2, resId);
    }

    public void setFourthIcon(int resId) {
        setIconBitmap(3, resId);
    }

    /**
     * If a laid-out copy already exists, updating it lets the next draw show the new bitmap
     * without a relayout. A newly created icon is not drawn until layoutIcons runs again on a size
     * or text change.
     */
    private void setIconBitmap(int index, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if ( drawBeans[index] == null ) {
            drawBeans[index] = new DrawBean(bitmap, 0, index);
        } else {
            drawBeans[index].bitmap = bitmap;
            if ( laidOutBeans[index] != null ) laidOutBeans[index].bitmap = bitmap;
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        layoutIcons();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        layoutIcons();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Icons are painted after the button's own content so that they appear on top of it.
        super.onDraw(canvas);
        for ( DrawBean bean : laidOutBeans ) {
            if ( bean == null ) continue;
            matrix.setTranslate(bean.x, bean.y);
            canvas.drawBitmap(bean.bitmap, matrix, paint);
        }
    }

    /**
     * Can run from the superclass constructor's setText before this class's fields exist. That is
     * why textPaint is null-checked and the method returns early while viewWidth is 0, before
     * drawBeans or textBounds are touched.
     */
    private void layoutIcons() {
        String text = getText() == null ? null : getText().toString();
        if ( text != null && textPaint != null) {
            textPaint.setTextSize(getTextSize());
            textWidth = textPaint.measureText(text, 0, text.length());
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
        }
        if ( viewWidth == 0 ) return;
        // Free space on each side of the centered text, less 5 px per side. For example, width 200
        // and text width 80 give (200 - 80 - 10) / 2 = 55. These values are passed to each icon as
        // its right and bottom bounds.
        int left = (int)((viewWidth - textWidth - 10) / 2);
        int top = (viewHeight - textBounds.height() - 10) / 2;
        for ( int i = 0; i < drawBeans.length; i++ ) {
            if ( drawBeans[i] == null ) continue;
            // Fresh copies are made each time, so clamping never alters the stored margin.
            laidOutBeans[i] = new DrawBean(drawBeans[i].bitmap, drawBeans[i].margin, i);
            laidOutBeans[i].layoutBean(laidOutBeans[i].margin, left, top);
        }
    }

    private class DrawBean {
        Bitmap bitmap;
        int margin;
        int x;
        int y;
        int side;

        DrawBean(Bitmap b, int m, int s) {
            bitmap = b;
            margin = m;
            side = s;
        }

        /**
         * The margin parameter shadows the field, so clamping changes only this local value. With
         * bound 55 and an icon 20 px wide, the largest margin is 35. A requested margin of 50
         * becomes 35, giving x = 35 on the left or viewWidth - 20 - 35 on the right. A bound
         * smaller than the icon allows only margin 0.
         */
        void layoutBean(int margin, int right, int bottom) {
            int iconWidth = bitmap.getWidth();
            int iconHeight = bitmap.getHeight();
            int maxHorMargin = right - iconWidth < 0 ? 0 : right - iconWidth;
            int maxVerMargin = bottom - iconHeight < 0 ? 0 : bottom - iconHeight;
            switch (side)
            {
                case 0:
                    margin = margin > maxHorMargin ? maxHorMargin : margin;
                    // The shift by one halves the leftover height, which centers the icon on the
                    // other axis.
                    y = (viewHeight - iconHeight) >> 1;
                    x = margin;
                    break;
                case 1:
                    margin = margin > maxVerMargin ? maxVerMargin : margin;
                    x = (viewWidth - iconWidth) >> 1;
                    y = margin;
                    break;
                case 2:
                    margin = margin > maxHorMargin ? maxHorMargin : margin;
                    x = viewWidth - iconWidth - margin;
                    y = (viewHeight - iconHeight) >> 1;
                    break;
                case 3:
                    margin = margin > maxVerMargin ? maxVerMargin : margin;
                    x = (viewWidth - iconWidth) >> 1;
                    y = viewHeight - iconHeight - margin;
                    break;
                default:
                    break;
            }
        }
    }
}
