/*
 * Delayed task on the auto-cancel scheduler: when its delay ends, it hands the order and the
 * post-cancel pause in milliseconds to submitCancel.
 */
package com.galrero.pbmobile.trade.quick;

import com.galrero.pbmobile.stockdetail.PbEntrustNum;

public class QueueCancelTransRunnable implements Runnable {
    private final PbEntrustNum entrust;
    private final int intervalMillis;

    public QueueCancelTransRunnable(PbEntrustNum entrustInfo, int waitMillis) {
        this.entrust = entrustInfo;
        this.intervalMillis = waitMillis;
    }

    @Override
    public void run() {
        PbAutoCancelTransactionManager.getInstance().submitCancel(entrust, intervalMillis);
    }
}
