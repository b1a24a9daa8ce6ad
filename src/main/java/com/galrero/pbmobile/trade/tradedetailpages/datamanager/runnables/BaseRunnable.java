/*
 * Base for background tasks that process their data and then report back as a message to a
 * TradeDetailHandler. run always calls process first and sendResult second, so a subclass sets the
 * reported what code and payload by overriding getMessageWhat and getResultObject.
 */
package com.galrero.pbmobile.trade.tradedetailpages.datamanager.runnables;

import android.os.Message;

import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;

/**
 * 带通知功能的可执行类
 */

public abstract class BaseRunnable<T> implements Runnable {

    private final TradeDetailHandler handler;
    T data;

    public BaseRunnable(TradeDetailHandler handler, T data) {
        this.handler = handler;
        this.data = data;
    }

    @Override
    public void run() {
        process(data);
        sendResult();
    }

    protected abstract int process(T data);

    /**
     * With no handler nothing is sent; otherwise sendToTarget delivers the message on the
     * handler's own thread.
     */
    protected void sendResult() {
        if (null != handler) {
            Message msg = handler.obtainMessage();
            msg.what = getMessageWhat();
            msg.obj = getResultObject();
            msg.sendToTarget();
        }

    }

    public int getMessageWhat() {
        return -555;
    }

    public Object getResultObject() {
        return null;
    }

}
