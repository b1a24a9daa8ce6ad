/*
 * The fragment passes its horizontal scrollers to the host through these calls, either alone or
 * paired with the list they belong to.
 */
package com.galrero.pbmobile.selfstock;

import android.widget.ListView;

import com.galrero.pbmobile.customui.PbCHScrollView;

/**
 * Implemented by the activity hosting the watchlist fragment: keeps its sideways scrollers in step.
 */
public interface PbOnSelfFragmentListener {
    void clearSelfHScrollView();

    void addSelfHScrollView(PbCHScrollView pbCHScrollView);

    void addSelfHViews(PbCHScrollView hViewTemp, ListView listView);

    void resetToPosSelf();
}
