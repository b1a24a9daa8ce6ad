/*
 * Builds a sideways-scrolling row of cells from a ListAdapter and keeps them in a single
 * horizontal LinearLayout inside the scroll view. setAdapter moves the one shared DataSetObserver
 * to the new adapter and rebuilds the row. Every later data change runs fillItems again, which
 * passes the cells already present to getView for reuse, swaps in any new view at the same index,
 * drops surplus cells from the end and rewires each cell's click to report its position.
 * scrollToItem rebuilds first and then, after layout, scrolls the least distance that brings the
 * cell fully into view.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Horizontal tab strip: one cell per adapter item in a row that scrolls sideways. A tap on a cell
 * goes to the OnItemClickListener with the cell's position.
 */
public class PbHorizontalListView extends HorizontalScrollView {

    /**
     * Sole child of the scroll view; after fillItems, cell i is always child i.
     */
    private LinearLayout container;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * A single observer instance, so setAdapter can unregister exactly what it registered.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public PbHorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public PbHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PbHorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // A WRAP_CONTENT width lets the row grow wider than the screen, so the scroll view has
        // something to scroll.
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter listAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = listAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillItems();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private void fillItems() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // The current cell at index i, or null when the row is shorter; the adapter may hand
            // it back reused or return a new view.
            View old = i < container.getChildCount() ? container.getChildAt(i) : null;
            View cell = adapter.getView(i, old, container);
            // Only a different view is swapped in, and a reused view keeps its place.
            if (cell != old) {
                if (old != null) {
                    container.removeViewAt(i);
                }
                container.addView(cell, i);
            }
            final int position = i;
            // The listener is replaced on every rebuild so a reused cell reports its new position;
            // the AdapterView argument is null because there is no AdapterView here.
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
                    }
                }
            });
        }
        // Trims cells beyond the new count: 5 cells and 3 items leave children 0 to 2, and a null
        // adapter empties the row.
        while (container.getChildCount() > count) {
            container.removeViewAt(container.getChildCount() - 1);
        }
    }

    /**
     * Redraws the cells (so the adapter's selection shows) and scrolls the given cell into view.
     */
    public void scrollToItem(int position) {
        fillItems();
        if (position < 0 || position >= container.getChildCount()) {
            return;
        }
        final View cell = container.getChildAt(position);
        // Posted so the cell's left and right are read after the rebuilt row has been laid out.
        post(new Runnable() {
            @Override
            public void run() {
                int left = cell.getLeft();
                int right = cell.getRight();
                int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                // Example: visible width 300, scrollX 100 and a cell from 350 to 450. Its right
                // edge 450 is past 400, so the view scrolls to 150 and the cell's right edge meets
                // the view's.
                if (left < getScrollX()) {
                    smoothScrollTo(left, 0);
                } else if (right > getScrollX() + visibleWidth) {
                    smoothScrollTo(right - visibleWidth, 0);
                }
            }
        });
    }
}
