/*
 * Lets the user drag a list row by its visible drag handle and reorders or removes items through
 * the owner's listeners. Interception grabs a touch-down that lands on a visible drag handle and
 * records the row and the down point. The rest of the gesture then comes to onTouchEvent, where
 * the row follows the finger by view translation only. On release the row snaps back and the owner
 * is told either to remove it (a long sideways move) or to drop it on the row under the finger.
 * The adapter is never changed here; the listeners must change it.
 */
package com.galrero.pbmobile.dslv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galrero.pbmobile.R;

/**
 * ListView whose rows are reordered by dragging their drag handle (R.id.drag_handle) up or down;
 * a row dragged sideways past half the list's width is removed. The owner moves or removes the
 * item in its adapter when told through DropListener or RemoveListener.
 */
public class PbDragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    /**
     * When false, no drag is ever started and the list scrolls and clicks as a plain ListView.
     */
    private boolean dragEnabled = true;
    /** Position of the row being dragged, or INVALID_POSITION. */
    private int dragPosition = INVALID_POSITION;
    /**
     * Finger position at touch-down in list coordinates; both the row translation and the
     * remove-or-drop decision are measured from it.
     */
    private float downX;
    private float downY;

    public PbDragSortListView(Context context) {
        super(context);
    }

    public PbDragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PbDragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN can start a drag; returning true sends every later event of the gesture
        // to onTouchEvent, which finds dragPosition set.
        if (dragEnabled && ev.getAction() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (position != INVALID_POSITION && isOnDragHandle(position, (int) ev.getX(), (int) ev.getY())) {
                dragPosition = position;
                downX = ev.getX();
                downY = ev.getY();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // No drag in progress, so normal scrolling and clicks apply.
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        // Visible children are indexed from the first visible position; the row may be gone from
        // view after recycling, hence the null checks below.
        View row = getChildAt(dragPosition - getFirstVisiblePosition());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (row != null) {
                    row.setTranslationX(ev.getX() - downX);
                    row.setTranslationY(ev.getY() - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (row != null) {
                    row.setTranslationX(0);
                    row.setTranslationY(0);
                }
                // The drag state is cleared before any listener runs, so a listener that changes
                // the adapter, or a cancel, never leaves a stale drag.
                int from = dragPosition;
                dragPosition = INVALID_POSITION;
                if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    break;
                }
                // Example: on a 600px-wide list, release 320px right of the down point and the row
                // is removed; release 250px away and it is dropped instead.
                if (Math.abs(ev.getX() - downX) > getWidth() / 2) {
                    if (removeListener != null) {
                        removeListener.remove(from);
                    }
                } else {
                    // The target is sampled at the horizontal centre, so a sideways offset of the
                    // finger still hits a row; where no row is found it goes to the first or last
                    // visible row, by direction.
                    int to = pointToPosition(getWidth() / 2, (int) ev.getY());
                    if (to == INVALID_POSITION) {
                        to = ev.getY() < downY ? getFirstVisiblePosition() : getLastVisiblePosition();
                    }
                    if (dropListener != null) {
                        dropListener.drop(from, to);
                    }
                }
                break;
            default:
                break;
        }
        // Every event of a drag is consumed, so the ListView itself sees nothing until the gesture
        // ends.
        return true;
    }

    /**
     * MotionEvent coordinates are relative to the list, so the handle's screen position minus the
     * list's screen position gives its box; e.g. handle at (900, 420) on a list at (0, 300) yields
     * a box from (900, 120).
     */
    private boolean isOnDragHandle(int position, int x, int y) {
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(R.id.drag_handle);
        if (handle == null || handle.getVisibility() != VISIBLE) {
            return false;
        }
        int[] handleLocation = new int[2];
        int[] listLocation = new int[2];
        handle.getLocationOnScreen(handleLocation);
        getLocationOnScreen(listLocation);
        int left = handleLocation[0] - listLocation[0];
        int top = handleLocation[1] - listLocation[1];
        return new Rect(left, top, left + handle.getWidth(), top + handle.getHeight()).contains(x, y);
    }
}
