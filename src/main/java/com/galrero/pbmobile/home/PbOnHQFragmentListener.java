/*
 * Callbacks through which a quote fragment asks its host to switch the quote page by type, read
 * the current page, and register horizontal scrollers with their lists so they scroll together.
 */
package com.galrero.pbmobile.home;

import android.widget.ListView;

import com.galrero.pbmobile.customui.PbCHScrollView;

/**
 * Implemented by the activity hosting the quote fragments: switching the quote page and keeping
 * the sideways scrollers of a quote list in step.
 */
public interface PbOnHQFragmentListener {
    void switchHQFragment(int hqType);

    int getHQPage();

    void clearHScrollView();

    void addHScrollView(PbCHScrollView pbCHScrollView);

    void addHViews(PbCHScrollView hViewTemp, ListView listView);

    void resetToPos();
}
