/*
 * Base for trade-detail screens that receive server replies through a TradeDetailHandler and run
 * work on a fixed pool of three threads. onCreate builds the handler, registers the activity as
 * its listener and copies the three ids from the subclass getters. Because of that, subclasses can
 * read uiHandler, primaryIndex, secondaryIndex and uiId right after super.onCreate. post,
 * postDelayed and submit all queue on the pool, and sendMsgToMainHandler hands results from pool
 * threads to the handler. Every listener callback has an empty default, and onPreProcessMsg
 * returns true.
 */
package com.galrero.pbmobile.trade.personalinfo.bases;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.minidev.json.JSONObject;

public abstract class PbAsyncBaseActivity extends PbBaseActivity implements OnHandlerMsgListener {

    /**
     * Shared by post, postDelayed and submit; with three threads a fourth task waits in the queue.
     */
    ExecutorService executor = Executors.newFixedThreadPool(3);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TradeDetailHandler handler = new TradeDetailHandler();
        handler.addListeners(this);
        uiHandler = handler;
        primaryIndex = getPrimaryIndex();
        secondaryIndex = getSecondaryIndex();
        uiId = getUiId();
    }

    public void post(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Sleeps on a pool thread, so each delayed task holds one of the three threads for its whole
     * delay; an interrupt cuts the wait short and the task still runs.
     */
    public void postDelayed(final Runnable runnable, final long delayMillis) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runnable.run();
            }
        });
    }


    public <V> Future<V> submit(Callable<V> callable) {
        return executor.submit(callable);
    }

    /**
     * Lets pool threads pass a code and payload to the handler; it does nothing once uiHandler is
     * null.
     */
    public <T> void sendMsgToMainHandler(int msgType, T obj) {
        if (uiHandler != null) {
            Message msg;
            msg = uiHandler.obtainMessage();
            msg.what = msgType;
            msg.obj = obj;
            msg.sendToTarget();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets queued tasks finish, but any later post call is rejected with an
        // exception.
        executor.shutdown();
        if (uiHandler != null) {
            if (uiHandler instanceof TradeDetailHandler) {
                ((TradeDetailHandler) uiHandler).showRemoteLoginDialog();
            }
            // A null token clears every pending message and callback, such as a late
            // MSG_USER_INFO_FAILED, so none is delivered after destroy.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }



    @Override
    public boolean onPreProcessMsg(@Nullable JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        return true;
    }

    @Override
    public void onDataRepReturn(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }

    @Override
    public void onDataTimeOut(@Nullable JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }

    @Override
    public void onModuleCurrentStatus(Bundle bundle, JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }

    @Override
    public void onDataPush(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }

    @Override
    public void onDataAllReturn(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }

    /**
     * Read once in onCreate into uiId, secondaryIndex and primaryIndex.
     */
    protected abstract int getUiId();

    protected abstract int getSecondaryIndex();

    protected abstract int getPrimaryIndex();
}
