/*
 * Runs on the Timer's thread and does no page work there itself: it posts a Runnable to the
 * fragment's handler, so handleTimeout and any connect-error report run on that handler's thread
 * 500 ms later. The task reads the fragment's handler, activity, connectionState, pageIndex and
 * subIndex at the moment they are used.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.TimerTask;

/**
 * Timer task that moves timeout handling onto the fragment's handler after a 500 ms delay.
 */
class PbNewTradeOrderTimeoutTask extends TimerTask {
    /**
     * Package-visible reference that the anonymous Runnable reads through this task when it
     * finally runs.
     */
    final PbNewTradeOrderFragment fragment;

    PbNewTradeOrderTimeoutTask(PbNewTradeOrderFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        // Skipped once the handler is null, which happens after the page is torn down.
        if (this.fragment.handler != null) {
            this.fragment.handler.postDelayed(new Runnable() {
                public void run() {
                    // Guards against running timeout handling on a finishing or destroyed host.
                    if (fragment.getActivity() != null && !fragment.getActivity().isFinishing() && !fragment.getActivity().isDestroyed()) {
                        fragment.handleTimeout();
                        // A connect error is reported only if the connection is still down after
                        // the timeout has been handled.
                        if (!fragment.connectionState.connected) {
                            ((PbHandler) fragment.handler).sendTradeConnectError(-1, fragment.pageIndex, fragment.subIndex, PbJYDataManager.getInstance().getCurrentTradeData().cid);
                        }
                    }
                }
            }, 500);
        }
    }
}
