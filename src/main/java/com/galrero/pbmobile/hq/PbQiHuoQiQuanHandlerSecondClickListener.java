/*
 * Shared, stateless click listener whose onClick does nothing; the handler sets it as the confirm
 * button of the order error dialog.
 */
package com.galrero.pbmobile.hq;

import android.view.View;

final class PbQiHuoQiQuanHandlerSecondClickListener implements View.OnClickListener {

    private static final PbQiHuoQiQuanHandlerSecondClickListener INSTANCE = new PbQiHuoQiQuanHandlerSecondClickListener();

    private PbQiHuoQiQuanHandlerSecondClickListener() {}

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View v) {
        // Intentionally Empty
    }
}
