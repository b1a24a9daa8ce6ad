/*
 * Same list view as its parent with nothing added; only the data handed to setData differs.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;

/**
 * Leading-fall constituents of an index: the same list as PbLzCCView, fed with the falling
 * ranking.
 */
public class PbLdCCView extends PbLzCCView {

    public PbLdCCView(Activity activity) {
        super(activity);
    }
}
