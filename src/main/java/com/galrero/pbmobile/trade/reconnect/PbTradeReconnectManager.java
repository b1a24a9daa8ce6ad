/*
 * Runs trade reconnection on one background thread. reconnect() sets the reconnecting flag and
 * queues a task. The task finds the current account id in the global id list, retries the connect
 * call up to retryCount times with 100 ms pauses until it gets a non-negative result, and reports
 * the last result to the handler. While the flag is set, further reconnect() calls queue nothing.
 * The task never clears the flag; only reset() does, and then another attempt can start.
 */
package com.galrero.pbmobile.trade.reconnect;

import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 交易重连管理类
 */
public class PbTradeReconnectManager {

    private static PbTradeReconnectManager instance = null;

    /**
     * Set by reconnect() and cleared by the constructor or reset(); while it is true, reconnect()
     * returns without queuing a task.
     */
    public boolean reconnecting = false;

    /**
     * 重连线程池
     */
    private ExecutorService executor;

    /**
     * 获取单例
     */
    public static synchronized PbTradeReconnectManager getInstance() {
        if (null == instance) {
            instance = new PbTradeReconnectManager();
        }

        return instance;
    }

    /**
     * 私有构造器
     */
    private PbTradeReconnectManager() {
        reconnecting = false;
        // Runs queued reconnect tasks one after another, off the caller's thread.
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * 重连
     */
    public synchronized void reconnect(final PbHandler handler, final int moduleId, final int sessionId,
                                       final int retryCount) {

        // Only a call made while the flag is clear starts work, so repeated failures in a row
        // produce one attempt until reset() is called.
        if (!reconnecting) {
            reconnecting = true;
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    int resultCode = 0;
                    ArrayList<Integer> cidList = PbGlobalData.getInstance().getJYCidArray();
                    int cidOld = PbJYDataManager.getInstance().getCurrentCid();
                    for (int i = 0; i < cidList.size(); i++) {
                        final int cid = cidList.get(i);
                        // Only the entry equal to the current id is reconnected; if that id is not
                        // in the list, no connect call is made and the handler gets no callback.
                        if (cid == cidOld) {
                            // 重连交易
                            for (int j = 0; j < retryCount; j++) {
                                resultCode = PbJYDataManager.getInstance().reconnectConnect(moduleId,
                                        sessionId, cid);

                                if (resultCode >= 0) {
                                    break;
                                } else {
                                    try {
                                        Thread.sleep(100);
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            // Reports the last result whether it succeeded or not, so the handler
                            // decides how to handle a negative code.
                            handler.sendTradeConnectError(resultCode, moduleId, sessionId, cid);
                        }
                    }
                }
            };

            executor.execute(task);
        }

    }

    /**
     * 重置
     */
    public void reset() {
        // Lets the next reconnect() call queue a task again.
        reconnecting = false;
    }
}
