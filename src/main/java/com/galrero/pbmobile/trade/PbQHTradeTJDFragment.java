/*
 * Supplies no content view: createContentView returns null.
 */
package com.galrero.pbmobile.trade;

import android.view.View;

import com.galrero.pbmobile.PbBaseFragment;

public class PbQHTradeTJDFragment extends PbBaseFragment {

    @Override
    public View createContentView() {

        return null;
    }

}
