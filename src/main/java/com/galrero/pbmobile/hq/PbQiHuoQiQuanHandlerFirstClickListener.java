/*
 * Shared, stateless click listener whose onClick does nothing; the handler sets it as the confirm
 * button of the inquiry error dialog.
 */
package com.galrero.pbmobile.hq;

import android.view.View;

final class PbQiHuoQiQuanHandlerFirstClickListener implements View.OnClickListener {

    private static final PbQiHuoQiQuanHandlerFirstClickListener INSTANCE = new PbQiHuoQiQuanHandlerFirstClickListener();

    private PbQiHuoQiQuanHandlerFirstClickListener() {}

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View v) {
        // Intentionally Empty
    }
}
