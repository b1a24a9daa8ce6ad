/*
 * Refresh handler that loads nothing: it keeps the refreshing header up for one second and then
 * calls refreshFinish on the main thread, whatever thread onRefresh came from.
 */
package com.galrero.pbmobile.customui;

import android.os.Handler;
import android.os.Looper;

/**
 * Pull-to-refresh listener of the market overview pages: the quotes come by push, so the refresh
 * only shows the header for a moment and then ends it.
 */
public class PbMyListener implements PbPullToRefreshLayout.OnRefreshListener {

    /**
     * Milliseconds the header stays in the refreshing state.
     */
    private static final int REFRESH_DELAY = 1000;

    @Override
    public void onRefresh(final PbPullToRefreshLayout pullToRefreshLayout) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshLayout.refreshFinish();
            }
        }, REFRESH_DELAY);
    }
}
