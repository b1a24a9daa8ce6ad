/*
 * Scrolls wide rows sideways in step with a header. Touches pass through a GestureDetector in both
 * the intercept and touch paths; a mostly horizontal drag moves offset, and scrollColumns clamps
 * it and applies it to the header and to the item view of every visible row. layoutChildren
 * reapplies the offset after each layout so new or recycled rows match, and release snaps to a
 * column. setWidth and setItemId must be called before rows can scroll.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * ListView whose rows are wider than the screen: a sideways drag scrolls the header (headerLayout)
 * and the wide part of every row (the view with the item id) together, up to the content width.
 * On release the offset snaps to a whole column (screen width / screen item number).
 */
public class PbHVListView extends ListView {
    public LinearLayout headerLayout;
    private int contentWidth;
    /**
     * While this is NO_ID, findViewById finds nothing, so rows do not scroll and only the header
     * moves.
     */
    private int itemId = View.NO_ID;
    private int screenItemNum = 1;
    /**
     * Current sideways offset in pixels, kept between 0 and contentWidth minus the view width.
     */
    private int offset = 0;
    private final GestureDetector gestureDetector;

    public PbHVListView(Context context) {
        this(context, null);
    }

    public PbHVListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Mostly vertical drags are left to the list. distanceX is positive when the
                // finger moves left, which raises offset and shows the columns further right.
                if (Math.abs(distanceX) <= Math.abs(distanceY)) {
                    return false;
                }
                scrollColumns(offset + (int) distanceX);
                return true;
            }
        });
    }

    /** Width of the header and of each row's wide part. */
    public void setWidth(int width) {
        contentWidth = width;
    }

    /** Id of the wide, sideways-scrolling view inside each row. */
    public void setItemId(int id) {
        itemId = id;
    }

    /** Number of columns that fit on the screen. */
    public void setScreenItemNum(int num) {
        // At least 1, which keeps the column width division valid.
        screenItemNum = Math.max(1, num);
    }

    public void resetScroll() {
        scrollColumns(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once the detector takes a sideways drag, the list intercepts it, so a drag that starts
        // on a row's child still scrolls the columns.
        return gestureDetector.onTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = gestureDetector.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // For example, width 1080 with 4 columns gives 270: an offset of 400 (1.48 columns)
            // snaps to 270, and 420 (1.56) snaps to 540, which is then clamped.
            int column = Math.max(1, getWidth() / screenItemNum);
            scrollColumns(Math.round((float) offset / column) * column);
        }
        return handled || super.onTouchEvent(ev);
    }

    @Override
    protected void layoutChildren() {
        // Runs after super has placed the rows, so freshly bound or recycled rows take the current
        // offset.
        super.layoutChildren();
        applyOffset();
    }

    private void scrollColumns(int newOffset) {
        // With contentWidth 1620 and width 1080, the largest offset is 540; content narrower than
        // the view allows only 0.
        offset = Math.max(0, Math.min(newOffset, Math.max(0, contentWidth - getWidth())));
        applyOffset();
    }

    private void applyOffset() {
        if (headerLayout != null) {
            headerLayout.scrollTo(offset, 0);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i).findViewById(itemId);
            if (item != null) {
                item.scrollTo(offset, 0);
            }
        }
    }
}
