/*
 * Measures a GridView at the full height of all its rows, so every item is laid out at once and
 * nothing is left to scroll. onMeasure builds each adapter view, measures it at the column width,
 * sums the tallest view of each row and hands that sum to GridView as an exact height.
 */
package com.galrero.pbmobile.trade.optionandstockpages.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class UnscrollableGridView extends GridView {

    private int totalHeight;
    private boolean measureEnabled;

    public UnscrollableGridView(Context context) {
        this(context, null);
    }

    public UnscrollableGridView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public UnscrollableGridView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        totalHeight = 0;
        boolean hasAdapter = getNumColumns() >= 0 && getAdapter() != null;
        if (hasAdapter) {
            // The adapter must extend BaseAdapter, or this cast throws ClassCastException.
            BaseAdapter adapter = (BaseAdapter) getAdapter();
            // sum the tallest child of each row, including a partial last row
            boolean hasMore = true;
            for (int i = 0; hasMore; i++) {
                int len = 0;
                for (int j = 0; j < getNumColumns(); j++) {
                    // Rows fill left to right. With 3 columns, row 1 holds positions 3, 4 and 5;
                    // with 7 items, row 2 measures only position 6 before 7 reaches getCount() and
                    // ends the loop.
                    int childPosition = getNumColumns() * i + j;
                    if (childPosition >= adapter.getCount()) {
                        hasMore = false;
                        break;
                    }
                    View temp = adapter.getView(childPosition, null, null);
                    if (temp == null) {
                        hasMore = false;
                        break;
                    }
                    // Padding and the gaps between columns are subtracted before splitting. For
                    // example, width 1000, padding 20 on each side, 3 columns and spacing 10 give
                    // (1000 - 40 - 20) / 3 = 313 after integer division.
                    int columnWidth = (MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
                            - getPaddingRight()
                            - (getNumColumns() - 1) * getHorizontalSpacing()) / getNumColumns();
                    // (1 << 29) - 1 acts as a very large AT_MOST limit, so each view can take
                    // whatever height it asks for.
                    temp.measure(MeasureSpec.makeMeasureSpec(Math.max(columnWidth, 0),
                                    MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec((1 << 29) - 1,
                                    MeasureSpec.AT_MOST));
                    len = Math.max(len, temp.getMeasuredHeightAndState());
                }
                totalHeight += len;
            }
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec((1 << 29) - 1,
                            MeasureSpec.AT_MOST));
        }
    }
}
