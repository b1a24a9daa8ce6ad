/*
 * Base for trade pages. Each instance owns a single-thread executor for background work and builds
 * its view through createViewHolder. In onCreate it creates a TradeDetailHandler and registers
 * itself with it. The tertiary id becomes pageId in onCreate, and the secondary and primary ids
 * become pageIndex and subIndex in initView. Background tasks report back through sendMessage or
 * postToHandler, which do nothing once the handler is null. Handler registration follows the
 * page's visibility, and onDestroy unregisters, clears the handler's queue and shuts the executor
 * down.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.View;

import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.minidev.json.JSONObject;

/**
 * 交易-基础Fragment
 */
public abstract class PbTradeBaseFragment<VIEWHOLDER extends BaseViewHolder> extends PbBaseFragment implements OnHandlerMsgListener {

    /**
     * Set in createContentView and null before it.
     */
    protected VIEWHOLDER viewHolder;

    // 线程池
    public ExecutorService executor;

    {
        // An instance initializer, so the executor exists from construction, before onCreate. With
        // one thread, tasks run in submission order.
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * 提交线程任务
     */
    public void postTask(Runnable runnable) {
        // Once onDestroy has shut the executor down, execute throws RejectedExecutionException
        // until onCreate replaces it.
        executor.execute(runnable);
    }

    /**
     * 提交线程任务
     *
     * @param runnable 任务
     * @param delay    睡眠时间
     */
    protected void postTaskDelayed(final Runnable runnable, final long delay) {

        if (executor != null) {

            // The sleep runs on the executor's only thread, so it also delays every task queued
            // after it; an interrupt ends the sleep early and the task still runs.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runnable.run();
                }
            });
        }
    }

    /**
     * Returns a Future the caller can use to wait for the result or to cancel the task.
     */
    protected Future submitTask(Callable task) {
        return executor.submit(task);
    }

    protected ExecutorService getExecutor() {
        return executor;
    }

    @Override
    public View createContentView() {
        // The holder's view becomes the fragment's content, so createViewHolder has to return a
        // built holder.
        viewHolder = createViewHolder();
        return viewHolder.view;
    }

    protected abstract VIEWHOLDER createViewHolder();

    protected abstract int getFunctionIdPrimary();

    protected abstract int getFunctionIdSecondary();

    protected abstract int getFunctionIdTertiary();

    @Override
    public void onDataRepReturn(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        // do nothing
    }

    @Override
    public void onDataTimeOut(@Nullable JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }

    @Override
    public void onDataAllReturn(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }

    @Override
    public boolean onPreProcessMsg(@Nullable JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        return true;
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        // do nothing
    }

    @Override
    public void onDataPush(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }

    @Override
    public void onModuleCurrentStatus(Bundle bundle, JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }

    /**
     * Dropped without notice after onDestroy() has cleared the handler.
     */
    public void sendMessage(int what, Object obj) {
        if (handler != null) {
            // obtainMessage takes a pooled Message already targeted at this handler, which is why
            // sendToTarget delivers it there.
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.obj = obj;
            msg.sendToTarget();
        }
    }

    public void postToHandler(Runnable r) {
        // A null runnable is ignored as well as a missing handler.
        if (handler != null && r != null) {
            handler.post(r);
        }
    }

    public void postToHandlerDelayed(Runnable r, long delayMillis) {
        if (handler != null && r != null) {
            handler.postDelayed(r, delayMillis);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment added again after onDestroy gets a new executor; the old one was shut down.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        // pageId is fixed here, before any view is built.
        pageId = getFunctionIdTertiary();
        // Each onCreate makes a new handler; a subclass may later replace it in initView with its
        // parent's handler.
        handler = new TradeDetailHandler();
        ((TradeDetailHandler) handler).addListeners(this);
    }

    @CallSuper
    @Override
    public void initView() {
        // The secondary id becomes pageIndex and the primary id becomes subIndex.
        pageIndex = getFunctionIdSecondary();
        subIndex = getFunctionIdPrimary();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isHidden()) {
            // 隐藏时移除监听，显示时重新注册
            if (handler instanceof TradeDetailHandler) {
                ((TradeDetailHandler) handler).removeListeners(this);
            }
        } else {
            if (handler instanceof TradeDetailHandler) {
                ((TradeDetailHandler) handler).addListeners(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the handler is the parent's shared one, removeCallbacksAndMessages(null) also drops
        // the parent's pending messages, and only this fragment's reference is set to null.
        if (handler instanceof TradeDetailHandler) {
            ((TradeDetailHandler) handler).removeListeners(this);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        try {
            // Stops new tasks and waits up to 500 ms for queued ones to finish.
            executor.shutdown();
            // The result is ignored: tasks still running after 500 ms keep running, because
            // shutdown does not interrupt them.
            executor.awaitTermination(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
