/*
 * Runs a quick reverse trade on one account. The primary record's order is sent first, possibly
 * split into several requests, and the secondary record's order is sent only after every tracked
 * primary order reaches a status accepted by PbDataTools.isTradeType3. Orders still pending when
 * the auto-cancel delay runs out are withdrawn instead. startReverse starts the sequence, and
 * handleMessage drives it from the order and entrust-list replies through placeOrders,
 * checkOrderStatus and the timers. The reversing flag, the tracked order numbers and the records'
 * mWTZT are shared between the handler thread and two Timer threads, and setRecords must run
 * before startReverse because startReverse reads secondaryRecord without a null check.
 */
package com.galrero.pbmobile.trade;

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
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXhKJFSManager {
    private static final String TAG = "PbXhKJFSManager";
    /**
     * Created by getInstance without any locking.
     */
    private static PbXhKJFSManager instance = null;

    /**
     * Filled by the platform module query in the constructor; subscribeQuote uses its mModuleObj
     * as the quote service whenever it is set.
     */
    private PbModuleObject hqModule = null;
    private PbAlertDialog alertDialog = null;

    /**
     * Page ids passed with each request; placeOrders, requestEntrustList and cancelOrder overwrite
     * them with the current top page id just before sending, so the values stored by startReverse
     * are not the ones sent.
     */
    private int sourcePageId;
    private int targetPageId;
    /**
     * Index of the trade session whose data is looked up; it stays -1 until startReverse sets it,
     * and handleMessage returns early whenever no trade data exists for it.
     */
    private int tradeIndex = -1;

    /**
     * primaryRecord is ordered first and its mWTZT tracks the reverse: "1" while pending, "2" once
     * every tracked order passes isTradeType3, and "3" once one fails isNotSpecialTradeType.
     * secondaryRecord is ordered afterwards, and its mWTZT becomes "1" once sent, which keeps it
     * from being sent twice.
     */
    private PbTradeLocalRecord primaryRecord, secondaryRecord;

    /**
     * Milliseconds between entrust-list refreshes, taken from calcRefreshPeriod; zero means no
     * refresh timer is started.
     */
    private long timerPeriod = 0;
    private Timer refreshTimer = null;
    /**
     * True from startReverse until the reverse completes, is rejected or the auto-cancel fires;
     * while it is true, startReverse refuses a new reverse and handleMessage keeps subscribing
     * quotes for the secondary record.
     */
    private boolean reversing = false;
    private Timer autoCancelTimer = null;
    /**
     * Entrust numbers of the primary's orders still awaited; adds and removes lock the list itself
     * because the auto-cancel timer thread copies it.
     */
    private ArrayList<String> orderNumbers = new ArrayList<>();
    /**
     * Request numbers of the primary's place-order requests in the current reverse; each reply
     * removes its id, so an empty list means every split request has answered.
     */
    private ArrayList<Integer> requestIds = new ArrayList<>();

    /**
     * Snapshot of GetDRWT_CD taken by cacheDrwtCd, compared against the current list in
     * syncOrderNumbers.
     */
    JSONArray cachedDrwtCd;

    public static PbXhKJFSManager getInstance() {
        if (instance == null) {
            instance = new PbXhKJFSManager();
        }
        return instance;
    }

    /**
     * Looks up the quote module once; if the platform leaves mModuleObj unset, subscribeQuote
     * sends nothing.
     */
    private PbXhKJFSManager() {
        hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
    }

    public void setRecords(PbTradeLocalRecord record,PbTradeLocalRecord recordSelf) {
        primaryRecord = record;
        secondaryRecord = recordSelf;
    }

    /**
     * Dispatches trade replies: what 1000 carries a reply payload, and what 1002 runs the
     * refresh-period check over the GetDRWT_CD list.
     */
    public void handleMessage(Message msg) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeIndex);
        if (tradeData == null)
            return;

        // Subscribe quotes for the reverse record while a reverse is in progress
        subscribeQuote();

        switch (msg.what) {
            case 1000:
                if (secondaryRecord == null || primaryRecord == null) {
                    break;
                }

                Bundle bundle = msg.getData();
                if (bundle == null) {
                    break;
                }

                // Only replies from module 90002, for a user whose login type is "10" and with a
                // jData payload, are handled; all others fall through.
                int moduleId = bundle.getInt("moduleId");
                if (moduleId != 90002)
                    break;

                // Check the login type
                int cid = bundle.getInt("reservId");
                PbUser user = PbJYDataManager.getInstance().getUserByCid(cid);
                if (user == null || !user.getLoginType().equals("10")) {
                    break;
                }

                int requestId = bundle.getInt("requestNO");
                int functionNO = bundle.getInt("functionNO");
                JSONObject returnData = (JSONObject) bundle.getSerializable("jData");

                if (returnData == null) {
                    break;
                }

                if (functionNO == 6021) // Place an Order
                {
                    // removed is true only when this reply answers one of the primary's tracked
                    // requests, which separates the reverse's own orders from the secondary order
                    // and unrelated orders.
                    boolean removed = false;
                    if (requestIds.size() > 0 && requestIds.contains(requestId)) {
                        requestIds.remove(Integer.valueOf(requestId));
                        removed = true;
                    }

                    // A negative result code is a rejection: its text from field "2" is shown in a
                    // dialog, and a rejected primary request ends the reverse.
                    int result = PbSTD.StringToInt(returnData.getAsString("1"));
                    if (result < 0) {
                        if (removed == true) {
                            reversing = false;
                        }
                        String errMsg = returnData.getAsString("2");
                        showErrorDialog(errMsg);
                        break;
                    }

                    // Asks for the entrust list right away so the 6019 reply can check the new
                    // order's status.
                    requestEntrustList();

                    String weituoNum = "";
                    JSONArray weituoList = (JSONArray) returnData.get("data");
                    if (weituoList != null && weituoList.size() > 0) {
                        JSONObject weituoMsg = (JSONObject) weituoList.get(0);
                        if (weituoMsg != null) {
                            weituoNum = weituoMsg.getAsString("65");// Entrustment No
                        }
                    }

                    String sInfo = String.format("委托编号：%s", weituoNum);
                    Toast.makeText(PbActivityStack.getInstance().getCurrentActivity(), sInfo, Toast.LENGTH_SHORT).show();

                    // For the primary's own orders the entrust number is tracked, and
                    // markRecordPending runs once the last split request has replied. Example: a
                    // split into 10, 10 and 5 puts three ids in requestIds, and only the third
                    // successful reply calls markRecordPending.
                    if (removed == true) {
                        reversing = true;
                        synchronized (orderNumbers) {
                            orderNumbers.add(weituoNum);
                        }

                        if (requestIds.size() == 0) {
                            markRecordPending(secondaryRecord, primaryRecord);
                        }
                    }

                } else if (functionNO == 6019)  // Entrust List
                {
                    // When checkOrderStatus reports the primary done, the secondary is sent unless
                    // its mWTZT shows it was already sent, and the reverse ends.
                    boolean result = checkOrderStatus();
                    if (result == true)
                    {
                        if (secondaryRecord.mWTZT.isEmpty() || secondaryRecord.mWTZT.equals("0")) {
                            if (secondaryRecord.mStockCode.isEmpty()) {
                                break;
                            }
                            // Sent with initMode false, so its request ids are not tracked and its
                            // reply leaves the reverse state alone.
                            placeOrders(secondaryRecord, false);
                            secondaryRecord.mWTZT = "1";
                            reversing = false;
                        }
                    }
                }
                break;

            case 1002: {
                if (secondaryRecord == null || primaryRecord == null) {
                    break;
                }

                // Looks for the first entry that belongs to either record and has a freshly
                // updated quote; a positive period computed for it starts the refresh timer and
                // ends the scan.
                JSONArray weituoCodeList = tradeData.GetDRWT_CD();
                if (weituoCodeList == null) {
                    break;
                }

                PbStockRecord stockRecord = new PbStockRecord();
                for (int i = 0; i < weituoCodeList.size(); i++) {
                    JSONObject weituoMsg = (JSONObject) weituoCodeList.get(i);

                    String marketId = weituoMsg.getAsString("54");
                    String stockID = weituoMsg.getAsString("63");
                    int qqMarket = PbTradeData.GetHQMarketFromTradeMarket(marketId, stockID);

                    // Skips entries for other instruments, entries whose quote cannot be read, and
                    // quotes without bNewUpdated; getData fills stockRecord, which is reused for
                    // every entry.
                    if (!(((marketId.equalsIgnoreCase(primaryRecord.mMarketCode) && stockID.equalsIgnoreCase(primaryRecord.mStockCode)) ||
                            (marketId.equalsIgnoreCase(secondaryRecord.mMarketCode) && stockID.equalsIgnoreCase(secondaryRecord.mStockCode))) &&
                            PbHQDataManager.getInstance().getHQData_Other().getData(
                                    stockRecord, (short) qqMarket, stockID, true) && stockRecord.HQRecord.bNewUpdated)) {
                        continue;
                    }

                    long interval = calcRefreshPeriod(weituoMsg, stockRecord);

                    if (interval > 0) {
                        timerPeriod = interval;
                        startRefreshTimer();
                        break;
                    }
                }

                break;
            }
        }
    }

    /**
     * Chooses how often to re-request the entrust list for one order: 3000 ms when field "127"
     * starts with anything other than '0', otherwise 2000 ms or 0 depending on the order price
     * against the quote.
     */
    private long calcRefreshPeriod(JSONObject weituoMsg, PbStockRecord stockRecord) {
        long interval = 0;

        String strSZBUYMarketMode;
        char szBUYMarketMode = '0';
        strSZBUYMarketMode = weituoMsg.getAsString("127");
        if (strSZBUYMarketMode != null && strSZBUYMarketMode.length() > 0)
            szBUYMarketMode = strSZBUYMarketMode.charAt(0);

        // A missing or empty field "127" keeps the default '0' and takes this branch.
        if (szBUYMarketMode == '0' || szBUYMarketMode == '\0') {
            float maibiao = PbSTD.StringToValue(weituoMsg.getAsString("117"));
            // Field "117" equal to 0 marks a buy; any other value is handled as a sell.
            boolean isBuy = (maibiao == 0);

            float price = PbSTD.StringToValue(weituoMsg.getAsString("129"));// Price
            float huValue = PbViewTools.getFloatByFieldID(5, stockRecord);
            float cjValue = (float) stockRecord.HQRecord.currentCJAveragePrice;
            if (isBuy) {
                // A first sell price below 1 returns 0, so no refresh is scheduled.
                if (stockRecord.HQRecord.sellPrice[0] < 1) {
                    return 0L;
                }
                float chaHu = price - huValue;// HU difference
                float chaCj = price - cjValue;// CJ difference
                // Differences within 0.00009 count as equal, and cjValue != 0 keeps a zero average
                // price from deciding. Example: a buy at 10.50 with huValue 10.40 gives chaHu
                // 0.10, so 2000 ms. A buy at 10.40 with huValue 10.40 and cjValue 0 gives 2000 ms
                // only if currentCJ is positive. A buy at 10.30 against 10.40 with cjValue 0
                // matches neither branch and stays 0.
                if (chaHu > 0.00009f || (chaCj > 0.00009f && cjValue != 0)) {
                    interval = 2000L;
                } else if ((chaHu <= 0.00009f && chaHu > -0.00009f) ||
                        (chaCj <= 0.00009f && chaCj > -0.00009f && cjValue != 0)) {
                    if (stockRecord.HQRecord.currentCJ > 0) {
                        interval = 2000L;
                    } else {
                        interval = 0L;
                    }
                }
            } else {
                if (stockRecord.HQRecord.buyPrice[0] < 1) {
                    return 0L;
                }
                // Mirrors the buy side: quote values minus the order price, and the first buy
                // price must be at least 1.
                float chaHu = huValue - price;// HU difference
                float chaCj = cjValue - price;// CJ difference
                if (chaHu > 0.00009f || (chaCj > 0.00009f && cjValue != 0)) {
                    interval = 2000L;
                } else if ((chaHu <= 0.00009f && chaHu > -0.00009f) ||
                        (chaCj <= 0.00009f && chaCj > -0.00009f && cjValue != 0)) {
                    if (stockRecord.HQRecord.currentCJ > 0) {
                        interval = 2000L;
                    } else {
                        interval = 0L;
                    }
                }
            }
        } else {
            interval = 3000L;
        }

        return interval;
    }

    /**
     * Returns true only when the last tracked primary order reaches an isTradeType3 status, or
     * when the primary is already "2" while numbers are still tracked. An empty tracked list or a
     * primary at "3" gives false.
     */
    private boolean checkOrderStatus() {
        if (orderNumbers.size() == 0) {
            return false;
        }

        if (primaryRecord.mWTZT.equals("2")) {
            return true;
        }

        if (primaryRecord.mWTZT.equals("3")) {
            return false;
        }

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeIndex);
        if (tradeData == null) {
            return false;
        }

        // Entrustment list
        JSONObject weituoListData = tradeData.GetDRWT();
        if (weituoListData == null) {
            return false;
        }

        JSONArray weituoList = (JSONArray) weituoListData.get("data");
        if (weituoList == null) {
            return false;
        }

        // Each entrust entry is matched against the tracked numbers and the primary's stock code;
        // the inner loop stops after a match, so an entry updates at most one tracked number.
        for (int i = 0; i < weituoList.size(); i++) {
            JSONObject weituoMsg = (JSONObject) weituoList.get(i);

            String entrustNo = weituoMsg.getAsString("65");
            String stockCode = weituoMsg.getAsString("63");

            for (int j = 0; j < orderNumbers.size(); j++) {
                if (entrustNo.equals(orderNumbers.get(j)) && stockCode.equalsIgnoreCase(primaryRecord.mStockCode)) {
                    String status = weituoMsg.getAsString("156");
                    // The inner loop breaks right after this removal, so the shifted indices are
                    // never visited.
                    if (PbDataTools.isTradeType3(status)) {
                        synchronized (orderNumbers) {
                            orderNumbers.remove(j);
                        }
                        // Returns as soon as the last tracked number is removed, leaving later
                        // entries unchecked.
                        if (orderNumbers.size() == 0) {
                            primaryRecord.mWTZT = "2";
                            cancelAutoCancelTimer();
                            return true;
                        }
                    } else if (!PbDataTools.isNotSpecialTradeType(status)) {
                        primaryRecord.mWTZT = "3";
                        cancelAutoCancelTimer();
                        setReversing(false);
                    } else {
                        primaryRecord.mWTZT = "1";
                    }
                    break;
                }
            }
        }

        return false;
    }

    /**
     * Starts a reverse with the primary record. It refuses while a reverse is running, and returns
     * without action when the secondary has already been sent or has no stock code; the tracked
     * numbers are cleared before those two checks.
     */
    public void startReverse(int curtPageId, int parentId, int indexID) {
        if (reversing)  // A previous reverse is still in progress
        {
            Toast.makeText(PbActivityStack.getInstance().getCurrentActivity(), "之前的快捷反手还未完成，请稍后再操作！", Toast.LENGTH_SHORT).show();
            return;
        }

        synchronized (orderNumbers) {
            orderNumbers.clear();
        }

        if (!(secondaryRecord.mWTZT.isEmpty() || secondaryRecord.mWTZT.equals("0"))) {
            return;
        }

        if (secondaryRecord.mStockCode.isEmpty()) {
            return;
        }

        this.sourcePageId = curtPageId;
        this.targetPageId = parentId;
        this.tradeIndex = indexID;
        reversing = true;
        // initMode true, so the primary's request ids are tracked for the 6021 replies.
        placeOrders(primaryRecord, true);
    }

    /**
     * Sends one place-order request for record, or splits the order into pieces of the configured
     * size; in initMode the request ids go into requestIds. The total quantity is read from
     * secondaryRecord.mWTSL whichever record is sent, while the single-request case sends
     * record.mWTSL as is.
     */
    private void placeOrders(PbTradeLocalRecord record, boolean initMode) {
        //Reading the number of "order-splitting", XH
        int fixedNum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_XH", 0);
        int orderNum = (int) PbSTD.StringToValue(secondaryRecord.mWTSL);
        sourcePageId = PbUIManager.getInstance().getTopPageId();
        targetPageId = PbUIManager.getInstance().getTopPageId();

        // A piece size of 0 or less, or one not smaller than the total, sends a single request.
        if (fixedNum <= 0 || fixedNum >= orderNum) {

            if (requestIds == null) {
                requestIds = new ArrayList<>();
            }
            requestIds.clear();

            // Place an order
            int requestId = PbJYDataManager.getInstance().Request_WT(-1, sourcePageId, targetPageId,
                    record.mMarketCode,
                    record.mStockCode,
                    record.mMMLB,
                    record.mKPBZ,
                    record.mWTSL,
                    record.mWTPrice,
                    record.mGDZH,
                    record.mXWH,
                    record.mBDFlag,
                    record.mSJType);

            if (initMode) requestIds.add(requestId);

        } else {  // Split order processing
            if (requestIds == null) {
                requestIds = new ArrayList<>();
            }
            requestIds.clear();

            // Example: a total of 25 with piece size 10 sends 10, 10 and 5, sleeping
            // m_wtIntervalTime after each request, so this call blocks its thread for the whole
            // split.
            while (orderNum > 0) {
                int count = 0;
                if (orderNum > fixedNum) {
                    count = fixedNum;
                } else {
                    count = orderNum;
                }
                orderNum = orderNum - count;

                String sCount = PbSTD.IntToString(count);

                // Place an order
                int requestId = PbJYDataManager.getInstance().Request_WT(-1, sourcePageId, targetPageId,
                        record.mMarketCode,
                        record.mStockCode,
                        record.mMMLB,
                        record.mKPBZ,
                        sCount,
                        record.mWTPrice,
                        record.mGDZH,
                        record.mXWH,
                        record.mBDFlag,
                        record.mSJType);

                if (initMode) requestIds.add(requestId);

                try {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData(tradeIndex).m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Marks primaryRecord as pending and arms the auto-cancel timer; nothing happens if either
     * record is unset.
     */
    private void markRecordPending(PbTradeLocalRecord recordMR, PbTradeLocalRecord recordSR) {
        if (primaryRecord == null || secondaryRecord == null) {
            return;
        }

        primaryRecord.mWTZT = "1";// Placement status in progress

        scheduleAutoCancel();
    }

    /**
     * Replaces any running refresh timer; the tick stops the timer before requesting the entrust
     * list, so each start gives a single refresh after timerPeriod ms.
     */
    private void startRefreshTimer() {
        if (timerPeriod > 0) {
            stopRefreshTimer();
            refreshTimer = new Timer();
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onRefreshTick();
                }
            }, timerPeriod, timerPeriod);
        }
    }

    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
    }

    private void onRefreshTick() {
        stopRefreshTimer();
        requestEntrustList();
    }

    /**
     * Arms a fresh auto-cancel timer; its task cancels the timer on the first run, so it fires
     * once.
     */
    private void scheduleAutoCancel() {
        cancelAutoCancelTimer();

        // Delay in seconds from settings, defaulting to 10 and never below 10. Example: a setting
        // of 5 fires after 10 s, and a setting of 30 fires after 30 s.
        long delay = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_XH", 10);
        if (delay <= 10) delay = 10;    // At least 10 seconds

        autoCancelTimer = new Timer();
        autoCancelTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                autoCancelTimer.cancel();
                // The reverse ends whether or not anything is cancelled; the list is copied under
                // its lock so the cancel loop works on a stable snapshot while the handler thread
                // keeps changing it.
                setReversing(false);

                ArrayList<String> pending;
                synchronized (orderNumbers) {
                    pending = new ArrayList<>(orderNumbers);
                }
                if (pending.size() > 0) {
                    PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeIndex);
                    // Cancels only while logged in and while the primary is still "1"; once it has
                    // moved to "2" or "3", the pending numbers are left alone.
                    if (tradeData != null && tradeData.mTradeLoginFlag
                            && primaryRecord.mWTZT.equals("1"))   // 委托执行中
                    {
                        PbLog.d(TAG, "WTBHSIZE:" + pending.size());
                        for (int i = 0; i < pending.size(); i++) {
                            final String orderNo = pending.get(i);
                            PbLog.d(TAG, "WTBH:" + orderNo);
                            cancelOrder(primaryRecord, orderNo);
                            try {
                                Thread.sleep(tradeData.m_wtIntervalTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        setReversing(false);
                    }
                }
            }
        }, delay * 1000, delay * 1000);
    }

    /**
     * Requests the entrust list for the current top page; the 6019 reply drives checkOrderStatus.
     */
    private void requestEntrustList() {
        sourcePageId = PbUIManager.getInstance().getTopPageId();
        targetPageId = PbUIManager.getInstance().getTopPageId();

        // Entrustment inquiry
        PbJYDataManager.getInstance().Request_DRWT(-1, sourcePageId, targetPageId);
    }

    /**
     * Finds orderNumber in the GetDRWT list, ignoring case, and sends a cancel for it. Before
     * sending, it copies the entry's fields into record, so the caller's record is overwritten
     * with that order's code, market, price and quantity. An entry whose status fails
     * isNotSpecialTradeType gets no cancel, and the method returns before its final check.
     */
    private void cancelOrder(PbTradeLocalRecord record, final String orderNumber) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeIndex);
        JSONObject weituoListData = tradeData.GetDRWT();
        JSONArray weituoList = (JSONArray) weituoListData.get("data");
        JSONObject weituoMsg;

        sourcePageId = PbUIManager.getInstance().getTopPageId();
        targetPageId = PbUIManager.getInstance().getTopPageId();

        for (int i = 0; i < weituoList.size(); i++) {
            weituoMsg = (JSONObject) weituoList.get(i);
            String orderNo = weituoMsg.getAsString("65");// Entrustment No
            String stockCode = weituoMsg.getAsString("63");// Stock code
            // mStockCode is taken only from the matching entry.

            if (orderNo.equalsIgnoreCase(orderNumber)  // Find the matching order
            ) {
                record.mStockCode = stockCode;
                if (!PbDataTools.isNotSpecialTradeType(weituoMsg.getAsString("156")))
                {
                    return;
                }
                record.mWTBH = weituoMsg.getAsString("65");// The entrustment number field
                record.mWTSHJ = weituoMsg.getAsString("160");
                record.mGDZH = record.mGDZH;// Stock holder account
                record.mMarketCode = weituoMsg.getAsString("54");// Market code
                record.mXWH = record.mXWH;// Seat Number
                record.mXDXW = weituoMsg.getAsString("162");
                record.mWTZTMC = weituoMsg.getAsString("157");// Entrustment status name
                record.mBiaodiCode = weituoMsg.getAsString("121");
                record.mBiaodiMC = weituoMsg.getAsString("122");

                record.mWTPrice = weituoMsg.getAsString("129");// Entrustment price
                record.mWTSL = weituoMsg.getAsString("130");// Commissioned quantity

                PbJYDataManager.getInstance().Request_WTCD(-1, sourcePageId, targetPageId,
                        record.mWTBH,// The entrustment number field
                        record.mWTSHJ,
                        record.mGDZH,// Stock holder account
                        record.mMarketCode,// Market code
                        record.mStockCode,
                        record.mXWH,// Seat Number
                        record.mXDXW,
                        null);
                break;
            }
        }

        // If the cancelled number is still tracked, the reverse is marked finished; when no entry
        // matched, record.mWTBH keeps its previous value.
        synchronized (orderNumbers) {
            if (orderNumbers.contains(record.mWTBH)) {
                reversing = false;
            }
        }
    }

    private void cancelAutoCancelTimer() {
        if (autoCancelTimer != null) {
            autoCancelTimer.cancel();
        }
        autoCancelTimer = null;
    }

    private void setReversing(boolean reverse) {
        reversing = reverse;
    }

    /**
     * Shows a modal dialog with the rejection text; its confirm button only cancels the refresh
     * timer.
     */
    private void showErrorDialog(String errMsg) {
        alertDialog = new PbAlertDialog(PbActivityStack.getInstance().getCurrentActivity())
                .build().setTitle("委托")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (refreshTimer != null) {
                            refreshTimer.cancel();
                        }
                    }
                });
        alertDialog.setMessage(errMsg).show();
    }

    /**
     * While a reverse is running, subscribes quotes for the secondary record. The trade-side
     * market and code are converted to the quote side, and the request has the form {"1": [{"2":
     * market, "3": code}]}.
     */
    private void subscribeQuote() {
        if (!reversing || primaryRecord == null || secondaryRecord == null) {
            return;
        }

        String mMarketCode = secondaryRecord.mMarketCode;
        String mStockCode = secondaryRecord.mStockCode;


            StringBuffer buffCodeName = new StringBuffer();
            StringBuffer buffMarketName = new StringBuffer();

            // The converted code is written into buffCodeName, and the return value is the quote
            // market id.
            short qhMarket = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(mMarketCode, mStockCode, buffCodeName, buffMarketName);
            String code = buffCodeName.toString();

            PbCodeInfo pbCodeInfo = new PbCodeInfo(qhMarket, code);

            ArrayList<PbCodeInfo> codeInfos = new ArrayList<>();
            codeInfos.add(pbCodeInfo);

            PbJSONArray jCodes = new PbJSONArray();
            for (int j = 0; j < codeInfos.size(); j++) {
                PbCodeInfo data = codeInfos.get(j);
                PbJSONObject joCode = new PbJSONObject();
                joCode.put("2", PbSTD.IntToString(data.MarketID), false);
                joCode.put("3", data.ContractID, false);
                jCodes.add(joCode.getString());
            }
            PbJSONObject jRequest = new PbJSONObject();
            jRequest.put("1", jCodes.getString(), true);
            String strParams = jRequest.toJSONString();

            // No subscription is sent while the quote module is not loaded.
            if (hqModule.mModuleObj != null) {
                PbHQService hQService = (PbHQService) hqModule.mModuleObj;
                hQService.HQSubscribe(-1, -1, 1, strParams);
            }


    }

    // Adds the order numbers present in only one of the cached and current entrust lists
    private void syncOrderNumbers() {
        if (cachedDrwtCd == null) {
            return;
        }

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        JSONArray newDrwtCd = tradeData.GetDRWT_CD();

        ArrayList<String> strArray1 = extractOrderNumbers(cachedDrwtCd);
        ArrayList<String> strArray2 = extractOrderNumbers(newDrwtCd);

        List<String> strList = symmetricDifference(strArray1, strArray2);

        for (String str : strList) {
            if (!orderNumbers.contains(str)) {
                synchronized (orderNumbers) {
                    orderNumbers.add(str);
                }
            }
        }
    }

    /**
     * Returns the strings whose combined count is 1, in HashMap order. Duplicates in list1
     * collapse to one, while a string repeated in list2 but absent from list1 counts 2 and is
     * dropped. Example: [A, B] and [B, C] give A:1, B:2, C:1, so [A, C].
     */
    private List<String> symmetricDifference(List<String> list1, List<String> list2) {
        Map<String, Integer> counts = new HashMap<>(list1.size() + list2.size());
        List<String> difference = new ArrayList<>();

        for (String str : list1) {
            counts.put(str, 1);
        }

        for (String str : list2) {
            Integer result = counts.get(str);
            if (result != null) counts.put(str, result + 1);
            else counts.put(str, 1);
        }

        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (entry.getValue() == 1) difference.add(entry.getKey());
        }

        return difference;
    }

    /**
     * A null array gives an empty list, and entries without field "65" are skipped.
     */
    private ArrayList<String> extractOrderNumbers(JSONArray drwtCd) {
        ArrayList<String> list = new ArrayList<>();

        if (drwtCd == null) {
            return list;
        }

        for (int i = 0; i < drwtCd.size(); i++) {
            JSONObject weituoMsg = (JSONObject) drwtCd.get(i);
            String orderNumber = weituoMsg.getAsString("65");
            if (orderNumber != null) {
                list.add(orderNumber);
            }
        }

        return list;
    }

    /**
     * Stores the current GetDRWT_CD list as the baseline for syncOrderNumbers.
     */
    private void cacheDrwtCd() {
        cachedDrwtCd = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
    }
}
