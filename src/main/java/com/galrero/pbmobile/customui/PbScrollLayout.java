/*
 * Pager that lays its children side by side, each measured to the layout's own size, and scrolls
 * the layout itself so that one child fills the view at a time. Drags move the scroll directly,
 * clamped between the first and last screen. On release, a fast fling steps one screen and a slow
 * one settles on the nearest screen. Both go through snapToScreen, which animates with a Scroller
 * driven by computeScroll and reports the new index to scrollChangedListener.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: each child fills the whole layout and is one screen; a swipe or snapToScreen
 * scrolls to a screen and tells scrollChangedListener which one is shown.
 */
public class PbScrollLayout extends ViewGroup {

    public interface onScrollChangedListener {
        void onScrollChanged(int whichScreen);
    }

    /**
     * Speed in pixels per second that a release must exceed to step a screen instead of settling
     * on the nearest one.
     */
    private static final int SNAP_VELOCITY = 600;

    /**
     * Public field, set directly; it is called only when the screen index actually changes.
     */
    public onScrollChangedListener scrollChangedListener;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * Index of the screen shown or being animated to; only snapToScreen changes it.
     */
    private int curScreen;
    private int touchSlop;
    private float lastMotionX;
    private float downMotionX;
    private boolean dragging;
    private boolean moved;

    public PbScrollLayout(Context context) {
        this(context, null);
    }

    public PbScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Children get the layout's own measure specs, so each one is a full screen wide.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        // Keeps the current screen in view after a size change: screen 2 at width 720 scrolls to
        // 1440.
        scrollTo(curScreen * MeasureSpec.getSize(widthMeasureSpec), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    public int getCurrentScreenIndex() {
        return curScreen;
    }

    public void snapToScreen(int whichScreen) {
        // Clamped to valid indexes: -1 becomes 0, and a value past the end becomes the last
        // screen.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int destX = whichScreen * getWidth();
        if (getScrollX() != destX) {
            int delta = destX - getScrollX();
            // The duration in milliseconds is twice the distance in pixels, so a 720 px move takes
            // 1440 ms.
            scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
            invalidate();
        }
        // The listener fires as the animation starts, not when it ends.
        if (curScreen != whichScreen) {
            curScreen = whichScreen;
            if (scrollChangedListener != null) {
                scrollChangedListener.onScrollChanged(whichScreen);
            }
        }
    }

    private void snapToDestination() {
        int width = getWidth();
        if (width > 0) {
            // Adding half a width rounds to the nearest screen: with width 720 and scrollX 400,
            // (400 + 360) / 720 = 1.
            snapToScreen((getScrollX() + width / 2) / width);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // postInvalidate brings computeScroll back on the next frame until the scroller
            // finishes.
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = ev.getX();
                // A touch that lands during an animation is intercepted at once, so the moving
                // page can be caught.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                // Up and cancel end interception, so the next gesture starts fresh.
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionX = x;
                downMotionX = x;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downMotionX) > touchSlop) {
                    moved = true;
                }
                int deltaX = (int) (lastMotionX - x);
                lastMotionX = x;
                // The scroll stops at 0 and at the last screen's offset; 3 screens of 720 px give
                // a range of 0 to 1440.
                int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
                int newX = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
                scrollTo(newX, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) velocityTracker.getXVelocity();
                // A positive velocity means the finger moved right, which steps back a screen, and
                // a negative one steps forward; a slower release settles on the nearest screen.
                if (!moved) {
                    // 单击不滚动: 切屏由外部的触摸监听处理
                } else if (velocityX > SNAP_VELOCITY && curScreen > 0) {
                    snapToScreen(curScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
                    snapToScreen(curScreen + 1);
                } else {
                    snapToDestination();
                }
                // Recycled at the end of each gesture; the next touch obtains a new tracker.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        // Consumes every event so the drag keeps receiving the rest of its event stream.
        return true;
    }
}
