/*
 * Runs a two-leg order sequence as a singleton. The left record is sent first, possibly split into
 * pieces; each 6021 response is matched to a tracked request id and its order number is kept.
 * Today's orders are then queried, and once the left record's state reaches "2" the right record
 * is sent. handleMessage is the single entry for platform messages; a 1002 quote update may start
 * a timer that re-queries orders, and an auto-cancel timer cancels left orders still open after a
 * configured number of seconds. setRecords must precede startQuickReverse, and busy, orderNos,
 * requestIds and the timers are shared by the calling thread, the splitting thread and Timer
 * threads.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 快捷反手管理器
 */
public class PbKJFSManager {
    private static final String TAG = "PbKJFSManager";
    /**
     * Created on the first getInstance call, then returned to every later caller.
     */
    private static PbKJFSManager instance;

    private PbTradeLocalRecord leftRecord;//先发出的委托
    private PbTradeLocalRecord rightRecord;//后发出的委托
    private int topPageId;//关联的topPageId
    private int topPageIdSecond;//关联的topPageId
    /**
     * Passed to getCurrentTradeData by every lookup in this class; only startQuickReverse assigns
     * it, and only when it actually places an order.
     */
    private int tradeIndex = -1;
    private long quickRetryDelay = 0;//查询委托定时器的时间间隔,为0时不开启定时器
    private Timer retryTimer = null;//查询委托定时器
    /**
     * Cleared by an error response, after the right record is sent, when the left state becomes
     * "3", by the auto-cancel timer and by refreshOrder; a true value makes startQuickReverse
     * refuse a new run.
     */
    private boolean busy = false; //正在反手中
    private Timer autoCancelTimer = null;//自动撤单定时器
    /**
     * showLoading sets this false; the 6021 handler sets it true once every tracked response is
     * in. The loading timeout reads it to decide whether to report a connection error.
     */
    private boolean responded = true;
    private Timer timeoutTimer = null;
    private PbAlertDialog alertDialog;
    /**
     * A copy-on-write list lets the auto-cancel timer iterate a snapshot while updatePendingOrders
     * removes finished numbers on another thread.
     */
    private CopyOnWriteArrayList<String> orderNos = new CopyOnWriteArrayList<>();//委托编号列表
    /**
     * Request ids of left-record pieces whose 6021 responses are still awaited. The list also
     * serves as the lock for itself and for unsentPieces.
     */
    private ArrayList<Integer> requestIds = new ArrayList<>();
    private int unsentPieces = 0;//尚未发出的拆单数量，由requestIds加锁保护
    private PbHandler handler;
    /**
     * Filled by the queryModule call in the constructor; subscribeQuote casts its mModuleObj to
     * PbHQService.
     */
    private PbModuleObject moduleObject = new PbModuleObject();
    private Dialog loadingDialog;

    public static PbKJFSManager getInstance() {
        if (instance == null) {
            instance = new PbKJFSManager();
        }
        return instance;
    }

    private PbKJFSManager() {
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
    }

    /**
     * Both records must be set before startQuickReverse or any message handling; the handlers skip their work
     * while either is null.
     */
    public void setRecords(PbTradeLocalRecord left, PbTradeLocalRecord right) {
        leftRecord = left;
        rightRecord = right;
    }

    /**
     * 总控指令处理
     */
    public void handleMessage(Message msg) {
        // Every message is ignored until a trade account exists for tradeIndex, which is -1 until
        // startQuickReverse places an order.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeIndex);
        if (tradeData == null) return;
        // Runs on every message, but subscribeQuote returns at once unless a run is busy and both
        // records are set.
        subscribeQuote();
        JSONObject jData;
        switch (msg.what) {
            case 1000: {
                if (rightRecord == null || leftRecord == null) break;
                Bundle bundle = msg.getData();
                if (bundle == null) break;
                int moduleId = bundle.getInt("moduleId");
                //交易模块
                if (moduleId == 90002) {
                    // The reservId value is used as the cid. Users that are not found, or whose
                    // login type is not "6", are ignored.
                    int cid = bundle.getInt("reservId");
                    PbUser user = PbJYDataManager.getInstance().getUserByCid(cid);
                    if (user == null || !user.getLoginType().equals("6")) {
                        break;
                    }
                    final int requestNo = bundle.getInt("requestNO");
                    final int functionNo = bundle.getInt("functionNO");
                    jData = (JSONObject) bundle.getSerializable("jData");
                    if (jData == null) break;
                    if (functionNo == 6021) {
                        boolean valid = false;
                        boolean allAnswered;
                        // Reads and removes under the same lock the splitting thread uses, so the
                        // id check, the removal and the unsentPieces read form one consistent
                        // view. Example: 3 pieces give unsentPieces 3; allAnswered stays false
                        // until all three ids have been added and removed.
                        synchronized (requestIds) {
                            if (requestIds.size() > 0) {
                                for (int i : requestIds) {
                                    if (requestNo == i) {
                                        valid = true;
                                        break;
                                    }
                                }
                                if (valid) {
                                    // The cast to Integer selects remove(Object), so the matching
                                    // value is removed rather than the element at index requestNo.
                                    requestIds.remove((Integer) requestNo);
                                }
                            }
                            // For the right record no ids are tracked and unsentPieces is 0, so
                            // any 6021 response counts as all answered.
                            allAnswered = requestIds.size() == 0 && unsentPieces == 0;
                        }
                        // Once every piece is sent and the last tracked response arrives (or none
                        // were tracked), the loading dialog closes and today's orders are queried,
                        // which comes back as a 6019 message.
                        if (allAnswered) {
                            responded = true;
                            //隐藏加载框
                            hideLoading();
                            //查询当日委托
                            queryTodayOrders();
                        }
                        // Field "1" parsed as an int; a negative value is an error whose text in
                        // field "2" is shown. This check runs after the loading dialog may already
                        // have been closed above.
                        final int error = PbSTD.StringToInt(jData.getAsString("1"));
                        if (error < 0) {
                            busy = false;
                            showAlert(jData.getAsString("2"));
                            break;
                        }
                        // Field "65" of the first data row; the empty string is kept when the
                        // response has no rows.
                        String orderNo = "";
                        final JSONArray array = (JSONArray) jData.get("data");
                        final JSONObject obj;
                        if (array != null && array.size() > 0 && (obj = (JSONObject) array.get(0)) != null) {
                            orderNo = obj.getAsString("65");
                        }
                        //仅第一次请求之后获得委托编号才保存并修改状态
                        if (valid) {
                            busy = true;
                            orderNos.add(orderNo);
                            // Only the response that completes the set starts the auto-cancel
                            // timer. With 3 pieces, three order numbers are collected but
                            // onOrderSubmitted runs once.
                            if (allAnswered)
                                onOrderSubmitted(rightRecord, leftRecord);
                        }
                    } else if (functionNo == 6019) {
                        // Continues only when updatePendingOrders reports the left record as state
                        // "2".
                        if (!updatePendingOrders()) {
                            break;
                        }
                        //当前委托状态为空或者未报，才发起委托
                        if ((rightRecord.mWTZT.isEmpty() || rightRecord.mWTZT.equals("0")) && !rightRecord.mStockCode.isEmpty()) {
                            placeOrder(rightRecord, false);
                            // Marking the right record "1" right after sending keeps later 6019
                            // responses from sending it again, since the condition above needs an
                            // empty or "0" state.
                            rightRecord.mWTZT = "1";
                            busy = false;
                        }
                    }
                    break;
                }
                break;
            }
            //根据行情判断是否需要定时查询委托
            case 1002: {
                if (rightRecord == null || leftRecord == null) break;
                // One record is reused for every row; getData overwrites it on each lookup.
                PbStockRecord myStockRecord = new PbStockRecord();
                JSONArray array = tradeData.GetDRWT_CD();
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        jData = (JSONObject) array.get(i);
                        final String market = jData.getAsString("54");
                        final String code = jData.getAsString("63");
                        final int market_hq = PbTradeData.GetHQMarketFromTradeMarket(market, code);

                        // && binds tighter than ||, so a row matches when its market and code
                        // equal those of either the left or the right record.
                        if (market.equalsIgnoreCase(leftRecord.mMarketCode) && code.equalsIgnoreCase(leftRecord.mStockCode)
                                || market.equalsIgnoreCase(rightRecord.mMarketCode) && code.equalsIgnoreCase(rightRecord.mStockCode)) {
                            // getData fills myStockRecord and returns true only when quote data
                            // for that market and code exists.
                            if (PbHQDataManager.getInstance().getHQData_QQ().getData(myStockRecord, (short) market_hq, code, true)) {
                                // 判断行情是否更新
                                if ((myStockRecord.HQRecord.bNewUpdated)) {
                                    long delay = calcDelay(jData,myStockRecord);
                                    // The break leaves the for loop, not the switch, so the first
                                    // row giving a positive delay starts or restarts the timer and
                                    // the scan ends.
                                    if (delay > 0) {//开启/更新定时器
                                        quickRetryDelay = delay;
                                        startQuoteTimer();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns a query delay in milliseconds, with 0 meaning no timer. A non-empty field "127"
     * whose first char is not '0' gives 2000 outright; otherwise the price in field "129" is
     * compared with two quote prices using a 0.00009 tolerance for float equality.
     */
    private long calcDelay(JSONObject jData,PbStockRecord myStockRecord) {
        final String sbty = jData.getAsString("127");
        char sbtyc = '0';
        if (sbty != null && sbty.length() > 0)
            sbtyc = sbty.charAt(0);
        final boolean bIsBuy = '0' == sbtyc || sbtyc == '\0';
        if (!bIsBuy) {
            return 2000;
        }
        final float WT_PriceAsk = PbSTD.StringToValue(jData.getAsString("117"));
        // Field "117" parsing to 0 selects the branch compared against sellPrice[0]; any other
        // value uses buyPrice[0] and reversed differences.
        final boolean bMarketPriceSubmit = WT_PriceAsk == 0.0f;
        final float WT_PriceSubmit = PbSTD.StringToValue(jData.getAsString("129"));//委托价格
        final float StrikePrice = PbViewTools.getFloatByFieldID(5, myStockRecord);
        // A LastPrice of 0 disables every comparison that uses it, leaving only StrikePrice.
        final float LastPrice = (float) myStockRecord.HQRecord.currentCJAveragePrice;

        //根据委托价格与盘口价格计算查询间隔
        if (bMarketPriceSubmit) {
            if (myStockRecord.HQRecord.sellPrice[0] < 1) {
                return 0;
            }
            //现在的委托价格和盘口价格的比较
            if ((WT_PriceSubmit - StrikePrice) > 0.00009f
                    ||
                    ((WT_PriceSubmit - LastPrice) > 0.00009f && LastPrice != 0)) {//委托价格高于盘口价格，1s后查询
                return 1000;
            } else if (((WT_PriceSubmit - StrikePrice) <= 0.00009f && (WT_PriceSubmit - StrikePrice) > -0.00009f)
                    ||
                    ((WT_PriceSubmit - LastPrice) <= 0.00009f && (WT_PriceSubmit - LastPrice) > -0.00009f && LastPrice != 0)) {//委托价格等于盘口价格，成交量>0时1s后查询
                if (myStockRecord.HQRecord.currentCJ > 0.0) {
                    return 1000;
                } else {
                    return 0;
                }
            }
        } else {
            // Mirrors the branch above. Example: StrikePrice 10.00 against field "129" at 9.98
            // gives 0.02, above the tolerance, so the result is 1000; equal prices return 1000
            // only when currentCJ is positive.
            if (myStockRecord.HQRecord.buyPrice[0] < 1) {
                return 0;
            }
            //现在的委托价格和盘口价格的比较
            if ((StrikePrice - WT_PriceSubmit) > 0.00009f
                    ||
                    ((LastPrice - WT_PriceSubmit) > 0.00009f && LastPrice != 0)) {//委托价格低于盘口价格，1s后查询
                return 1000;
            } else if (((StrikePrice - WT_PriceSubmit) <= 0.00009f && (StrikePrice - WT_PriceSubmit) > -0.00009f)
                    ||
                    ((LastPrice - WT_PriceSubmit) <= 0.00009f && (LastPrice - WT_PriceSubmit) > -0.00009f && LastPrice != 0)) {//委托价格等于盘口价格，成交量>0时1s后查询
                if (myStockRecord.HQRecord.currentCJ > 0.0) {
                    return 1000;
                } else {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * 根据当日委托更新先发出委托的状态，状态变为"2"时返回true
     */
    private boolean updatePendingOrders() {
        boolean bRequestTD = false;
        // No collected order numbers means no left order to check, so the result is false.
        if (orderNos.size() == 0) {
            return bRequestTD;
        }
        // A left record already at "2" returns true without scanning; at "3" the result stays
        // false.
        if (leftRecord.mWTZT.equals("2")) {
            bRequestTD = true;
        } else if (leftRecord.mWTZT.equals("3")) {
        } else {
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeIndex);
            if (tradeData == null) return bRequestTD;
            JSONObject jdataWT = tradeData.GetDRWT();
            if (jdataWT == null) return bRequestTD;
            JSONArray array = (JSONArray) jdataWT.get("data");
            if (array == null) return bRequestTD;
            // Scans the rows from GetDRWT for ones whose field "65" equals a collected order
            // number and whose field "63" equals the left record's stock code.
            for (int i = 0; i < array.size(); i++) {
                JSONObject obj = (JSONObject) array.get(i);
                final String WTBH = obj.getAsString("65");
                final String StockCode = obj.getAsString("63");
                for (int j = 0; j < orderNos.size(); j++) {
                    if (!WTBH.equals(orderNos.get(j))) continue;
                    if (!StockCode.equalsIgnoreCase(leftRecord.mStockCode)) {
                        continue;
                    }
                    final String wtzt = obj.getAsString("156");
                    // A status accepted by isTradeType3 drops that number. The left state becomes
                    // "2" only when the list empties. Example: with two pieces, the first match
                    // leaves one number and breaks; the second match empties the list and returns
                    // true.
                    if (PbDataTools.isTradeType3(wtzt)) {
                        orderNos.remove(j);//从委托编号列表清除
                        if (orderNos.size() != 0) break;
                        leftRecord.mWTZT = "2";
                        stopAutoCancelTimer();
                        bRequestTD = true;
                    } else if (!PbDataTools.isNotSpecialTradeType(wtzt)) {
                        leftRecord.mWTZT = "3";
                        stopAutoCancelTimer();
                        setBusy(false);
                    } else {
                        leftRecord.mWTZT = "1";
                    }
                    // Leaves the inner loop straight after any removal, so the index shift from
                    // remove(j) never affects the scan.
                    break;
                }
            }
        }
        return bRequestTD;
    }

    /**
     * 发起快捷反手
     */
    public void startQuickReverse(int topPageId, int topPageIdSecond, int tradeIndex, PbHandler handler) {
        // Stored before the busy check so the loading timeout always has the latest handler.
        this.handler = handler;
        //正在反手操作中
        if (busy) {
            Toast.makeText(PbActivityStack.getInstance().getCurrentActivity(), "之前的快捷反手还未完成，请稍后再操作！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Order numbers from an earlier run are dropped so only this run's left orders are
        // tracked.
        orderNos.clear();
        //当前委托状态为空或者未报，才发起委托
        if ((rightRecord.mWTZT.isEmpty() || rightRecord.mWTZT.equals("0")) && !rightRecord.mStockCode.isEmpty()) {
            this.topPageId = topPageId;
            this.topPageIdSecond = topPageIdSecond;
            this.tradeIndex = tradeIndex;
            // Set before placeOrder so a second call made while this run's pieces are still going
            // out is refused.
            setBusy(true);
            placeOrder(leftRecord, true);
        }
    }

    private void placeOrder(PbTradeLocalRecord tradeRecord, boolean bShowLoading) {
        // The split size comes from this preference key; the default 0 means send in one request.
        int chaidanNum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ", 0);
        // The split decision and piece quantities use rightRecord.mWTSL whichever record is sent;
        // the unsplit path sends tradeRecord.mWTSL.
        final int totalWTSL = (int) PbSTD.StringToValue(rightRecord.mWTSL);
        topPageId = PbUIManager.getInstance().getTopPageId();
        topPageIdSecond = PbUIManager.getInstance().getTopPageId();
        // Splits only when the piece size is positive and below the total. Example: total 25 and
        // piece size 10 give pieces 10, 10, 5, and unsentPieces becomes (25 + 9) / 10 = 3.
        if (chaidanNum > 0 && chaidanNum < totalWTSL) {
            if (requestIds == null) {
                requestIds = new ArrayList<>();
            }
            requestIds.clear();
            // Only the left record (bShowLoading true) is tracked, so the right record's responses
            // never wait on this count.
            unsentPieces = bShowLoading ? (totalWTSL + chaidanNum - 1) / chaidanNum : 0;
            // Pieces go out from a background thread with a pause between them, so 6021 responses
            // can reach handleMessage while later pieces are still unsent.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int remainWTSL = totalWTSL;
                    while (remainWTSL > 0) {
                        int splitQty = remainWTSL;
                        if (remainWTSL > chaidanNum) {
                            splitQty = chaidanNum;
                        }
                        remainWTSL -= splitQty;
                        String WTSL = PbSTD.IntToString(splitQty);
                        // The lock is held across Request_WT and the add, so a 6021 handler
                        // running on another thread waits until the id is recorded before checking
                        // it.
                        synchronized (requestIds) {
                            int requestId = PbJYDataManager.getInstance().Request_WT(-1, topPageId, topPageIdSecond,
                                    tradeRecord.mMarketCode, tradeRecord.mStockCode, tradeRecord.mMMLB, tradeRecord.mKPBZ,
                                    WTSL, tradeRecord.mWTPrice, tradeRecord.mGDZH, tradeRecord.mXWH,
                                    tradeRecord.mBDFlag, tradeRecord.mSJType);
                            if (bShowLoading) {
                                requestIds.add(requestId);
                                unsentPieces--;
                            }
                        }
                        try {
                            // Pauses for the trade data's m_wtIntervalTime after every piece,
                            // including the last.
                            Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData(tradeIndex).m_wtIntervalTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
            // The dialog is shown on the calling thread as soon as the thread starts, not after
            // the last piece.
            showLoading();
        } else {
            if (requestIds == null) {
                requestIds = new ArrayList<>();
            }
            requestIds.clear();
            unsentPieces = 0;
            // Sends one request with the record's own quantity; its id is tracked only for the
            // left record.
            int requestId = PbJYDataManager.getInstance().Request_WT(-1, topPageId, topPageIdSecond,
                    tradeRecord.mMarketCode, tradeRecord.mStockCode, tradeRecord.mMMLB, tradeRecord.mKPBZ,
                    tradeRecord.mWTSL, tradeRecord.mWTPrice, tradeRecord.mGDZH, tradeRecord.mXWH,
                    tradeRecord.mBDFlag, tradeRecord.mSJType);
            if (bShowLoading) {
                requestIds.add(requestId);
            }
            showLoading();
        }
    }

    private void onOrderSubmitted(PbTradeLocalRecord dest, PbTradeLocalRecord src) {
        if (leftRecord == null || rightRecord == null) return;
        // Runs once all left pieces are answered and marks the left record "1", the state the
        // auto-cancel timer requires before it cancels anything.
        leftRecord.mWTZT = "1";
        startAutoCancelTimer();
    }

    /**
     * 开启查询委托定时器
     */
    private void startQuoteTimer() {
        // A non-positive delay means no query is needed, and no timer starts.
        if (quickRetryDelay <= 0) return;
        stopQuoteTimer();
        retryTimer = new Timer();
        // Scheduled as a repeating timer, but onQuoteTimerTick stops it first, so each start
        // yields one query after quickRetryDelay.
        retryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                onQuoteTimerTick();
            }
        }, quickRetryDelay, quickRetryDelay);
    }

    /**
     * 关闭查询委托定时器
     */
    private void stopQuoteTimer() {
        if (retryTimer != null) {
            retryTimer.cancel();
        }
        retryTimer = null;
    }

    /**
     * 查询委托定时器每次到期执行的事件
     */
    private void onQuoteTimerTick() {
        // Stopping first makes the timer one-shot; only another 1002 quote update can start it
        // again.
        stopQuoteTimer();
        queryTodayOrders();
    }

    /**
     * 开启自动撤单定时器
     */
    private void startAutoCancelTimer() {
        stopAutoCancelTimer();
        // Delay in seconds from preferences, 10 by default; zero or less turns auto-cancel off.
        long time = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QQ", 10);
        if (time <= 0) {
            return;
        }
        autoCancelTimer = new Timer();
        autoCancelTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling on the first run makes the timer fire once. Example: the default 10
                // fires 10000 ms after the left record is marked "1".
                autoCancelTimer.cancel();
                setBusy(false);
                PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeIndex);
                // Cancels only while order numbers remain, the account is logged in and the left
                // record is still "1"; a state of "2" or "3" skips this.
                if (orderNos.size() > 0 && tradeData != null && tradeData.mTradeLoginFlag && leftRecord.mWTZT.equals("1")) {
                    PbLog.d(TAG, "WTBHSIZE:" + orderNos.size());
                    for (String WTBH : orderNos) {
                        PbLog.d(TAG, "WTBH:" + WTBH);
                        // Sends at most one cancel per order number, pausing m_wtIntervalTime
                        // between requests to space them like the split orders.
                        refreshOrder(leftRecord, WTBH);
                        try {
                            Thread.sleep(tradeData.m_wtIntervalTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    setBusy(false);
                }
            }
        }, time * 1000, time * 1000);
    }

    /**
     * 查询当日委托
     */
    private void queryTodayOrders() {
        // The page ids are refreshed from the current top page before each query.
        topPageId = PbUIManager.getInstance().getTopPageId();
        topPageIdSecond = PbUIManager.getInstance().getTopPageId();
        PbJYDataManager.getInstance().Request_DRWT(-1, topPageId, topPageIdSecond);
    }

    /**
     * 在当日委托数据中查找该委托，存在且可撤时发送撤单请求，否则不执行任何操作
     */
    private void refreshOrder(PbTradeLocalRecord dest, String WTBH) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeIndex);
        JSONObject jData = tradeData.GetDRWT();
        JSONArray array = (JSONArray) jData.get("data");
        topPageId = PbUIManager.getInstance().getTopPageId();
        topPageIdSecond = PbUIManager.getInstance().getTopPageId();
        for (int i = 0; i < array.size(); i++) {
            JSONObject obj = (JSONObject) array.get(i);
            String tmp = obj.getAsString("65");
            // Order numbers are matched without regard to case.
            if (!tmp.equalsIgnoreCase(WTBH)) {
                continue;
            }
            // The stock code is overwritten before the status check, so it changes even when no
            // cancel is sent.
            dest.mStockCode = obj.getAsString("63");
            String zt = obj.getAsString("156");
            // A status rejected by isNotSpecialTradeType returns early, which also skips the busy
            // update at the end.
            if (!PbDataTools.isNotSpecialTradeType(zt)) {
                return;
            }
            dest.mWTBH = obj.getAsString("65");//委托编号
            dest.mWTSHJ = obj.getAsString("160");//委托时间
            dest.mGDZH = dest.mGDZH;//股东账号
            dest.mMarketCode = obj.getAsString("54");//市场代码
            dest.mXWH = dest.mXWH;//席位号
            dest.mXDXW = obj.getAsString("162");//下单席位
            dest.mWTZTMC = obj.getAsString("157");//委托状态名称
            dest.mBiaodiCode = obj.getAsString("121");//标的代码
            dest.mBiaodiMC = obj.getAsString("122");//标的名称
            dest.mWTPrice = obj.getAsString("129");//委托价格
            dest.mWTSL = obj.getAsString("130");//委托数量
            // The cancel request uses the fields just copied from the matching row of today's
            // orders.
            PbJYDataManager.getInstance().Request_WTCD(-1, topPageId, topPageIdSecond, dest.mWTBH,
                    dest.mWTSHJ, dest.mGDZH, dest.mMarketCode, dest.mStockCode,
                    dest.mXWH, dest.mXDXW, null);
            break;
        }
        // After a cancel, mWTBH holds the number taken from orderNos, so busy is cleared; a number
        // with no matching row leaves busy unchanged unless dest already held a listed number.
        if (orderNos.contains(dest.mWTBH)) {
            busy = false;
        }
    }

    /**
     * 关闭自动撤单定时器
     */
    private void stopAutoCancelTimer() {
        if (autoCancelTimer != null) {
            autoCancelTimer.cancel();
        }
        // Nulled so the next start builds a new Timer; a cancelled java.util.Timer cannot schedule
        // again.
        autoCancelTimer = null;
    }

    private void setBusy(boolean newBusy) {
        busy = newBusy;
    }

    /**
     * The first call builds the dialog. A dialog that is already open only gets the new message;
     * otherwise title, button and message are set and the dialog is shown.
     */
    private void showAlert(String msg) {
        if (alertDialog == null) {
            alertDialog = new PbAlertDialog(PbActivityStack.getInstance().getCurrentActivity()).build();
        }
        if (alertDialog.isShowing()) {
            alertDialog.setMessage(msg);
        } else {
            alertDialog.setTitle("委托").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirm button also closes any loading dialog still open.
                    hideLoading();
                }
            });
            alertDialog.setMessage(msg);
            alertDialog.show();
        }
    }

    private void subscribeQuote() {
        // Subscribes only during a run, and only to the right record's quote.
        if (!busy || leftRecord == null || rightRecord == null) {
            return;
        }
        final String market = rightRecord.mMarketCode;
        final String code = rightRecord.mStockCode;
        StringBuffer localCode = new StringBuffer();
        // Converts the trade market and code to a quote market; the quote code is written into
        // localCode.
        int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, localCode, null);
        final String hqCode = localCode.toString();
        final PbCodeInfo codeInfo = new PbCodeInfo((short) hqMarket, hqCode);
        ArrayList<PbCodeInfo> codes = new ArrayList<>();
        codes.add(codeInfo);

        // Each code becomes an object with key "2" for the market id and key "3" for the contract
        // id; the array is wrapped under key "1".
        PbJSONArray jArray = new PbJSONArray();
        for (int i = 0; i < codes.size(); ++i) {
            PbCodeInfo ci = codes.get(i);
            PbJSONObject jObj = new PbJSONObject();
            jObj.put("2", PbSTD.IntToString(ci.MarketID), false);
            jObj.put("3", ci.ContractID, false);

            String nextCode = jObj.getString();
            jArray.add(nextCode);
        }

        PbJSONObject jControl = new PbJSONObject();
        jControl.put("1", jArray.getString(), true);
        String codeData = jControl.toJSONString();

        // Nothing is sent when the constructor's module lookup left mModuleObj null.
        if (moduleObject.mModuleObj != null) {
            ((PbHQService) moduleObject.mModuleObj).HQSubscribe(-1, -1, 1, codeData);
        }
    }

    protected void showLoading() {
        // hideLoading also nulls loadingDialog, so a new dialog is built for the current activity
        // each time.
        hideLoading();

        responded = false;
        if (loadingDialog == null) {
            loadingDialog = new Dialog(PbActivityStack.getInstance().getCurrentActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        // Only one timeout is pending at a time; a new loading dialog replaces the previous
        // countdown.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
        timeoutTimer = new Timer();
        // Fires once after getWtTimeout() seconds, then waits another 500 ms on the handler.
        // Example: a timeout of 30 reports error -2000 at about 30500 ms if responded is still
        // false.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            if (!responded) {
                                handler.sendTradeConnectError(-2000, topPageId, topPageIdSecond, PbJYDataManager.getInstance().getCurrentTradeData().cid);
                            }
                        }
                    }, 500);
                }
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    protected void hideLoading() {
        // Cancels and dismisses the dialog, then drops the reference so showLoading creates a
        // fresh one next time.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
