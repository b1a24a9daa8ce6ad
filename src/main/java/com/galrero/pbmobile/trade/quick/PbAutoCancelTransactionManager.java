/*
 * Cancels quick-trade orders automatically a set number of seconds after they are placed.
 * scheduleCancel refreshes the entrust list, looks up the delay for the order's trade type in a
 * static map filled by loadCancelIntervals, and schedules a QueueCancelTransRunnable. When that
 * fires, submitCancel queues a lookup-and-cancel task and then a pause on one cancel thread, so
 * cancels run one after another, spaced by the account's interval. cancelMatchingOrderAttempt
 * finds the order by its number in the account's stored entrust data, refreshing and retrying
 * while it is absent, and then sends the cancel request. requestCode and requestFlag, set through
 * setRequestParams, go with every refresh and cancel request.
 */
package com.galrero.pbmobile.trade.quick;

import android.support.annotation.MainThread;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 快速下单后自动撤单管理程序
 */
public class PbAutoCancelTransactionManager {
    /** 静态实例 */
    private static volatile PbAutoCancelTransactionManager instance;
    /** 撤单循环任务的执行线程 */
    private final ExecutorService loopExecutor = Executors.newSingleThreadExecutor();
    /** 排队撤单序列 */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(25);
    /** 实际撤单序列 */
    private final ExecutorService cancelExecutor = Executors.newSingleThreadExecutor();
    /** 撤单循环任务 */
    private Runnable cancelLoopTask;
    /** 发送找单、撤单请求时，需要使用的请求编号 */
    private int requestCode;
    /** 发送找单、撤单请求时，需要使用的请求标记 */
    private int requestFlag;
    /**
     * 根据交易类型获取到的自动撤单间隔
     */
    private static HashMap<String, Integer> intervalByTradeType;

    private PbAutoCancelTransactionManager() {
        loadCancelIntervals();
    }

    /**
     * 在回调线程将撤单操作放于线程池
     *
     * @param which 开仓委托回报对象
     */
    @MainThread
    public void scheduleCancel(PbEntrustNum which) {
        if (which == null) return;
        // A fresh entrust-list request goes out first so the data is current when the delayed
        // cancel searches it. The order is dropped without scheduling when its trade type has no
        // account, the first account is not logged in, or the stored interval is zero or negative.
        PbJYDataManager.getInstance().Request_DRWT(-1, requestCode, requestFlag);
        ArrayList<Integer> cidArray = PbJYDataManager.getInstance().getCidArrayFromLoginType(which.contractCode);
        int cid;
        if (cidArray == null || cidArray.size() < 1) return;
        cid = cidArray.get(0);
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (tradeData == null || !tradeData.mTradeLoginFlag) return;
        int interval = intervalByTradeType.get(which.contractCode);
        if (interval <= 0) return;
        int intervalTime = tradeData.m_wtIntervalTime;
        // The map value is in seconds, so the default of 10 runs the cancel 10 seconds after this
        // call. m_wtIntervalTime is handed on as the milliseconds to pause after that cancel.
        scheduler.schedule(new QueueCancelTransRunnable(which, intervalTime), interval, TimeUnit.SECONDS);
    }

    /**
     * 下发撤单请求
     *
     * @param entrust 委托基础信息
     */
    void submitCancel(PbEntrustNum entrust, int intervalTime) {
        // cancelExecutor has one thread, so one order's cancel and the pause after it finish
        // before the next order's cancel starts. With m_wtIntervalTime at 500, two orders that
        // fall due together are cancelled about 500 ms apart.
        cancelExecutor.execute(new cancelRequest(entrust));
        cancelExecutor.execute(new cancelRequestInterval(intervalTime));
    }

    /**
     * The first argument is stored as requestCode and the second as requestFlag. Returning this
     * lets the call be chained after getInstance.
     */
    public PbAutoCancelTransactionManager setRequestParams(int contractType, int requestNo) {
        this.requestCode = contractType;
        this.requestFlag = requestNo;
        return this;
    }

    /**
     * Double-checked locking: instance is volatile, so a thread that sees it non-null also sees
     * the fully built manager, and the lock is taken only while it is still null.
     */
    public static PbAutoCancelTransactionManager getInstance() {
        if (instance == null) {
            synchronized (PbAutoCancelTransactionManager.class) {
                if (instance == null) {
                    instance = new PbAutoCancelTransactionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each supported trade type gets its delay in seconds from the MySettingConfig preferences, or
     * 10 when unset. Calling again overwrites the entries of supported types, and entries for
     * other types stay in the static map.
     */
    public void loadCancelIntervals() {
        if (intervalByTradeType == null) intervalByTradeType = new HashMap<>();
        if (PbGlobalData.getInstance().isTradeSupport("8")) {
            int interval = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_QH", 10);
            intervalByTradeType.put("8", interval);
        }

        if (PbGlobalData.getInstance().isTradeSupport("7")) {
            int interval = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_GJS", 10);
            intervalByTradeType.put("7", interval);
        }

        if (PbGlobalData.getInstance().isTradeSupport("6")) {
            int interval = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_QQ", 10);
            intervalByTradeType.put("6", interval);
        }

        if (PbGlobalData.getInstance().isTradeSupport("10")) {
            int interval = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_XH", 10);
            intervalByTradeType.put("10", interval);
        }
    }

    /**
     * 启动撤单循环任务
     */
    @Deprecated
    public void startCancelLoop() {
        // Requests the entrust list, then starts at most one polling task on loopExecutor. Later
        // calls only repeat the request, because cancelLoopTask is already set.
        PbJYDataManager.getInstance().requestDRWT(requestCode, requestFlag);
        if (cancelLoopTask == null) {
            cancelLoopTask = new Runnable() {
                int interval;

                {
                    interval = 10;
                }

                @Override
                public void run() {
                    // The loop runs without end. Every 500 ms it walks the list and adds one to
                    // each logged-in order's time counter, so an order is due after interval * 2
                    // ticks: with interval 10 that is 20 ticks, about 10 seconds. Orders whose
                    // account is missing or logged out are skipped without counting.
                    for (; ; ) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        List<PbEntrustNum> entrusts = PbQuickTradeManager.getInstance().entrustList;
                        ListIterator<PbEntrustNum> iterator = entrusts.listIterator();
                        while (iterator.hasNext()) {
                            PbEntrustNum entrustNum = iterator.next();
                            ArrayList<Integer> cidArray = PbJYDataManager.getInstance()
                                    .getCidArrayFromLoginType(entrustNum.contractCode);
                            int cid;
                            if (cidArray == null || cidArray.size() < 1) continue;
                            cid = cidArray.get(0);
                            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
                            if (tradeData == null || !tradeData.mTradeLoginFlag) {
                                continue;
                            }
                            interval = intervalByTradeType.get(entrustNum.contractCode);
                            entrustNum.time++;
                            if (entrustNum.time >= interval * 2 && interval > 0) {
                                // Once due, disabled orders are dropped without a cancel. Enabled
                                // ones are cancelled, and the loop then waits the account's
                                // m_wtIntervalTime before going on.
                                if (entrustNum.enabled) {
                                    cancelMatchingOrder(entrustNum.contractCode, entrustNum.entrustNo);
                                    try {
                                        Thread.sleep(tradeData.m_wtIntervalTime);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // entrustList is a CopyOnWriteArrayList, whose iterator walks a
                                // snapshot and does not support remove. Removal therefore goes
                                // through the list itself, and the ongoing walk is unaffected.
                                entrusts.remove(entrustNum);
                            }
                        }
                    }
                }
            };
            loopExecutor.execute(cancelLoopTask);
        }
    }

    /**
     * 根据委托号找单，并执行撤单请求
     *
     * @param contractType 合约所属交易类型
     * @param entrustNo    委托编号
     */
    private void cancelMatchingOrder(String contractType, String entrustNo) {
        cancelMatchingOrderAttempt(contractType, entrustNo, 0);
    }

    private void cancelMatchingOrderAttempt(String contractType, String entrustNo, int attempt) {
        // Each call adds one to attempt and stops when it reaches 20. Starting from 0, that allows
        // at most 19 lookups, each failed one followed by a refresh request and a 250 ms pause.
        if (++attempt == 20) return;
        ArrayList<Integer> cids = PbJYDataManager.getInstance().getCidArrayFromLoginType(contractType);
        // As in scheduleCancel, a null or empty list ends the attempt.
        if (cids == null || cids.size() < 1) return;
        int cid = cids.get(0);
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (tradeData == null) return;
        JSONObject rspObj = tradeData.GetDRWT();
        if (rspObj == null) return;
        JSONObject entrustInfo;
        JSONArray entrustArray = (JSONArray) rspObj.get("data");
        // A missing or empty data array means the list may not have arrived yet, so it is
        // refreshed and the search retried.
        if (entrustArray == null || entrustArray.size() < 1) {
            PbJYDataManager.getInstance().Request_DRWT(-1, requestCode, requestFlag);
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            cancelMatchingOrderAttempt(contractType, entrustNo, attempt);
            return;
        }
        for (int i = 0; i < entrustArray.size(); i++) {
            entrustInfo = (JSONObject) entrustArray.get(i);
            String thisNo = entrustInfo.getAsString("65");
            PbTradeLocalRecord localRecord = new PbTradeLocalRecord();
            localRecord.mStockCode = entrustInfo.getAsString("63");
            // Only the first entry whose "65" field equals entrustNo, ignoring case, is handled.
            // The method then returns whether or not a cancel was sent, so a found order is not
            // retried.
            if (thisNo.equalsIgnoreCase(entrustNo)) {
                if (PbDataTools.isNotSpecialTradeType(entrustInfo.getAsString("156"))) {
                    localRecord.mMarketCode = entrustInfo.getAsString("54");
                    // The holder and seat accounts come from the account of the cid found above.
                    String gdzh = tradeData
                            .GetGDZHFromMarket(localRecord.mMarketCode);
                    String xwh = tradeData
                            .GetXWHFromMarket(localRecord.mMarketCode);
                    localRecord.mWTBH = entrustInfo.getAsString("65");
                    localRecord.mWTSHJ = entrustInfo.getAsString("160");
                    localRecord.mGDZH = gdzh;
                    localRecord.mXWH = xwh;
                    localRecord.mXDXW = entrustInfo.getAsString("162");
                    localRecord.mWTZT = entrustInfo.getAsString("156");
                    localRecord.mWTZTMC = entrustInfo.getAsString("157");
                    localRecord.mBiaodiCode = entrustInfo.getAsString("121");
                    localRecord.mBiaodiMC = entrustInfo.getAsString("122");
                    localRecord.mWTPrice = entrustInfo.getAsString("129");
                    localRecord.mWTSL = entrustInfo.getAsString("130");
                    String szGdState = entrustInfo.getAsString("44");
                    // The cancel goes to the same cid the entry was read from. It carries the
                    // entry's fields plus the account's holder and seat numbers for the entry's
                    // market.
                    PbJYDataManager.getInstance().Request_WTCD(cid, requestCode, requestFlag,
                            localRecord.mWTBH,
                            localRecord.mWTSHJ,
                            localRecord.mGDZH,
                            localRecord.mMarketCode,
                            localRecord.mStockCode,
                            localRecord.mXWH,
                            localRecord.mXDXW,
                            szGdState);
                }
                return;
            }
        }
        // No entry matched, which can happen when a new order is not yet in the stored list, so
        // the list is refreshed and the search repeated.
        PbJYDataManager.getInstance().Request_DRWT(-1, requestCode, requestFlag);
        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        cancelMatchingOrderAttempt(contractType, entrustNo, attempt);
    }

    private static class cancelRequest implements Runnable {
        PbEntrustNum entrust;

        cancelRequest(PbEntrustNum entrust) {
            this.entrust = entrust;
        }

        @Override
        public void run() {
            PbAutoCancelTransactionManager.getInstance().cancelMatchingOrder(entrust.contractCode, entrust.entrustNo);
        }
    }

    /**
     * Queued right after a cancelRequest on the same single thread, this task holds that thread
     * for sleepMillis so the next cancel waits.
     */
    private static class cancelRequestInterval implements Runnable {
        long sleepMillis;

        cancelRequestInterval(long sleepMillis) {
            this.sleepMillis = sleepMillis;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(sleepMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
