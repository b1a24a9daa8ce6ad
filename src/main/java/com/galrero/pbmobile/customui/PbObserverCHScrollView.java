/*
 * Adds scroll-state and edge reporting to PbCHScrollView. Touch events drive the state: a move
 * marks touch scrolling, and lifting the finger starts a checker that samples scrollX every 50 ms.
 * While scrollX keeps changing, the checker reports fling; once two samples match, it reports idle
 * and then onScrollStoped. Every scroll change also reports whether the content sits at the left
 * edge, at the right edge or between them. All callbacks run on the main thread and only fire once
 * a listener has been set with setOnScrollStopListner.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * PbCHScrollView that tells a listener how the scroll goes: touch scroll, fling, idle when it
 * stops, and whether it sits at the left edge, the right edge or in between.
 */
public class PbObserverCHScrollView extends PbCHScrollView {

    public enum ScrollType {
        IDLE, TOUCH_SCROLL, FLING
    }

    public interface ScrollViewListener {
        void onScrollChanged(ScrollType scrollType);

        void onScrollToLeftEdge();

        void onScrollToRightEdge();

        void onScrollToMiddle();

        void onScrollStoped();
    }

    /**
     * Sampling interval of the stop check, in milliseconds.
     */
    private static final int CHECK_DELAY = 50;

    private ScrollViewListener scrollViewListener;
    private ScrollType scrollType = ScrollType.IDLE;
    /**
     * Reset to -1 on each lift, so the first check counts as movement; even a tap with no scroll
     * passes through FLING for one interval before IDLE.
     */
    private int lastScrollX = -1;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable stopChecker = new Runnable() {
        @Override
        public void run() {
            if (getScrollX() == lastScrollX) {
                setScrollType(ScrollType.IDLE);
                if (scrollViewListener != null) {
                    scrollViewListener.onScrollStoped();
                }
                handler.removeCallbacks(this);
                return;
            }
            setScrollType(ScrollType.FLING);
            lastScrollX = getScrollX();
            handler.postDelayed(this, CHECK_DELAY);
        }
    };

    public PbObserverCHScrollView(Context context) {
        super(context);
    }

    public PbObserverCHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PbObserverCHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollStopListner(ScrollViewListener listener) {
        this.scrollViewListener = listener;
    }

    /**
     * Reports only real transitions, so a stream of moves fires TOUCH_SCROLL once.
     */
    private void setScrollType(ScrollType type) {
        if (scrollType != type) {
            scrollType = type;
            if (scrollViewListener != null) {
                scrollViewListener.onScrollChanged(type);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A new drag cancels any pending stop check left over from an earlier fling.
                handler.removeCallbacks(stopChecker);
                setScrollType(ScrollType.TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastScrollX = -1;
                handler.post(stopChecker);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener == null) {
            return;
        }
        View child = getChildAt(0);
        if (l <= 0) {
            scrollViewListener.onScrollToLeftEdge();
        } else if (child != null && l + getWidth() - getPaddingLeft() - getPaddingRight() >= child.getWidth()) {
            scrollViewListener.onScrollToRightEdge();
        } else {
            scrollViewListener.onScrollToMiddle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the sampling so the checker does not keep running for a detached view.
        handler.removeCallbacks(stopChecker);
        super.onDetachedFromWindow();
    }
}
