/*
 * Adds drag-to-reorder to the full-height grid. A long click records the pressed cell and its
 * position and dims it. Each move then shifts that cell by the finger's offset from the initial
 * press. A release or cancel snaps the cell back, restores its opacity and has a PbDragAdapter
 * move the item to the cell under the finger.
 */
package com.galrero.pbmobile.hq.myhq;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.galrero.pbmobile.hq.myhq.adapter.PbDragAdapter;

/**
 * Non-scrolling grid of the user's markets: a long press picks a cell up, it follows the finger,
 * and the cells are reordered where it is dropped.
 */
public class PbDragGridView extends PbMyGridView {

    private int dragPosition = AdapterView.INVALID_POSITION;
    private View dragView;
    /**
     * Point of the last ACTION_DOWN, in the grid's own coordinates. Moves are measured from here,
     * so the cell keeps its offset from the finger instead of jumping to it.
     */
    private float downX;
    private float downY;

    public PbDragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PbDragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragPosition = position;
                dragView = view;
                view.setAlpha(0.6f);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragView != null) {
                    dragView.setTranslationX(ev.getX() - downX);
                    dragView.setTranslationY(ev.getY() - downY);
                    return true;
                }
                break;
            // A cancel is handled like a release, so a cancelled drag can still reorder the cells
            // if its last point lies over a cell.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragView != null) {
                    dragView.setTranslationX(0);
                    dragView.setTranslationY(0);
                    dragView.setAlpha(1f);
                    dragView = null;
                    // Uses the release point: releasing over the third cell gives 2, while a gap
                    // or a point outside the cells gives INVALID_POSITION and the order stays as
                    // it was.
                    int dropPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                    if (dropPosition != AdapterView.INVALID_POSITION && getAdapter() instanceof PbDragAdapter) {
                        ((PbDragAdapter) getAdapter()).exchange(dragPosition, dropPosition);
                    }
                    dragPosition = AdapterView.INVALID_POSITION;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
