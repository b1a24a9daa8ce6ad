/*
 * Adds an in-place reorder of the model list to the market-cell adapter; the drag grid calls
 * exchange when a dragged cell is dropped.
 */
package com.galrero.pbmobile.hq.myhq.adapter;

import android.content.Context;

import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;

import java.util.List;

/**
 * Cells of the user's own market grid, which PbDragGridView can reorder by dragging.
 */
public class PbDragAdapter extends PbOtherAdapter {

    public PbDragAdapter(Context context, List<PbMineHQModel> models, boolean isUserGrid) {
        super(context, models, isUserGrid);
    }

    /**
     * Moves the cell at dragPosition to dropPosition, shifting the cells in between.
     */
    public void exchange(int dragPosition, int dropPosition) {
        if (dragPosition == dropPosition || dragPosition < 0 || dropPosition < 0
                || dragPosition >= models.size() || dropPosition >= models.size()) {
            return;
        }
        // Remove then insert is a move, not a swap: for A B C D, exchange(0, 2) gives B C A D and
        // exchange(2, 0) gives C A B D.
        PbMineHQModel dragItem = models.remove(dragPosition);
        models.add(dropPosition, dragItem);
        notifyDataSetChanged();
    }
}
