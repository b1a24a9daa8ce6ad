/*
 * Keeps the working state of one order-entry screen and turns it into quote and trade requests.
 * The selected contract flows from loadCurrentOption through queryHqByInfo or loadContractRecord
 * into currentStock, and then into subscribeQuotes and refreshPriceParams, which set the minPrice
 * step that getOrderText and getPriceText use. Price choices from getPriceOptions, getPriceOption
 * or onPriceSelected set orderMode and priceSetType. requestKmsl and the submit methods then map
 * orderMode and the FOK/FAK flags to an entrust type and to time and volume conditions before
 * calling PbJYDataManager. Each returned request ID goes into a fixed slot of requestIds, and an
 * auto-cancel path ties pendingCodes, pendingOpenRecord.mWTZT and a Timer together through
 * resetAndRetry, scheduleAutoCancel, queryCdOrder and checkEntrustStatus.
 */
package com.galrero.pbmobile.trade.tradedetailpages.datamanager;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.trade.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.trade.tradedetailpages.PbNewTradeOrderFragment;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnFOKFAKChangeListener;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbTradeOrderViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.pbmobile.trade.yun.PbYunJYManager;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeDataItem;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbJYDefine;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Registered with a TradeDetailHandler through bindHandler. Of its listener callbacks only
 * onPreProcessMsg returns a value, always true, and the rest have empty bodies, so this class acts
 * on no reply itself.
 */
public class TradeOrderManager implements OnHandlerMsgListener {

    /**
     * Passed unchanged as the first two arguments of every HQ and trade request this class sends;
     * stored once by the constructor after initData has run.
     */
    int sessionId;
    int sessionType;
    /**
     * Supplied by the constructor and used only by submitSplitOrder, which runs its chunked order
     * loop on it instead of on the caller's thread.
     */
    protected ExecutorService executor;
    private static volatile TradeOrderManager instance;
    private PbHQService hqService;
    private PbTradeRequestService tradeRequestService;
    private TradeDetailHandler tradeDetailHandler;
    private Timer refreshTimer;
    /**
     * Created lazily by runOnWorker; having a single thread means submitted tasks run one at a
     * time in submission order.
     */
    private ExecutorService singleExecutor;
    /**
     * Row index into drwtData's "data" array used by getCurrentDrwtArray; a value at or beyond the
     * array size makes that method return the whole array.
     */
    public int selectedIndex;
    public JSONObject holdStockData;
    /**
     * Its "data" array is read as holding rows by refreshHoldYunStatus, fillStepOptionPrice,
     * getCurrentDrwtArray and splitOrderAmounts. This class only initialises it to an empty
     * object, and those methods treat a missing "data" key as having no rows.
     */
    public JSONObject drwtData;
    public JSONObject moneyData;
    public JSONObject moneyListData;
    private JSONObject tempJson;
    public JSONArray moneyArray;
    public JSONArray cachedAnswerArray;

    public String tradeCode;
    /**
     * Fixed slots for returned request IDs: 0 trend, 1 subscribe, 3 tick, 5 holder or simple
     * order, 6 and 8 the two KMSL requests, 10 and 11 auto and manual submitOrder, 12 the WTCD
     * cancel request. A new request of the same kind overwrites its slot.
     */
    public int[] requestIds;
    public int[] extraRequestIds;
    /**
     * Receive the request ID of each chunk sent by submitSplitOrder and are cleared before a new
     * split. submitOrder picks splitBuyIds for auto and splitSellIds for manual orders, while
     * submitFromHolder and submitSimpleOrder always use splitBuyIds.
     */
    public ArrayList<Integer> splitBuyIds;
    public ArrayList<Integer> splitSellIds;

    /**
     * Its mWTZT string drives the auto-cancel state: resetAndRetry sets "1"; checkEntrustStatus
     * moves it to "2" when every pending code has finished, or to "3" when a matched row fails
     * PbDataTools.isNotSpecialTradeType. Both "2" and "3" end the scan in checkEntrustStatus.
     */
    public PbTradeLocalRecord pendingOpenRecord;
    public PbTradeLocalRecord pendingCloseRecord;
    /**
     * Outputs of splitOrderAmounts: the order quantity split into a close part, an open part and a
     * remainder, each cleared and rebuilt on every call.
     */
    public PbTradeLocalRecord openRecord;
    public PbTradeLocalRecord closeRecord;
    public PbTradeLocalRecord remainRecord;

    /**
     * Hold the lists PbGlobalData returns at construction; addTrendRecord and addDealRecord append
     * to or update these lists in place.
     */
    public ArrayList<PbTrendRecord> trendRecords;
    public ArrayList<PbDealRecord> dealRecords;

    public boolean isReady;
    public boolean isLocked = false;

    /**
     * Becomes 1 only when the QHOrderUiStyle preference is 1; any other stored value yields 0.
     */
    public int orderStyle = 0;
    public int orderTypeCode = 201;
    public boolean autoStorage = false;
    public PbCodeInfo currentCode = null;
    public PbStockRecord currentStock = null;

    public List<PbTradeZJRecord> zjRecords = new ArrayList<>();
    public float depositRate;
    public boolean isFokPrice = false;
    public boolean isFakPrice = false;
    public boolean isFlagW = false;
    public String selectedPriceText = "";

    /**
     * Order numbers still awaited by the auto-cancel path. checkEntrustStatus matches them against
     * field "65" of today's entrust rows and removes each one whose status passes
     * PbDataTools.isTradeType3.
     */
    public ArrayList<String> pendingCodes;
    public ArrayList<PbCJListData> codeInfoList;
    /**
     * Side, flag and price that submitFromHolder copies into its order record and request; this
     * class reads them but never assigns them.
     */
    public char orderSide;
    public char orderFlag;
    public String orderPrice;

    /**
     * -1 means a typed custom price. 0 to 4 select a quote field in getOrderText and getPriceText.
     * 9, 20, 21, 22, 26, 28 and 29 change the entrust type and conditions in requestKmsl and the
     * submit methods. Other values come from the PbQqSJPopWindow code tables.
     */
    public int orderMode = -1;
    public boolean isChaoyi = false;
    public int closeSide = 0;
    public int positionSides = 0;
    /**
     * Price step and digit count passed to PbViewTools.getPriceByStep. refreshPriceParams resets
     * minPrice to 0.01 and then replaces it from the tradable-option list, while decimalDigits
     * keeps its initial 2 within this class.
     */
    public float minPrice = 0.01f;
    public int decimalDigits = 2;
    public int defaultCount = 1;

    public int lastMode = -1;
    /**
     * tickCount is the count queryTick sends as parameter "5". tickHalf is computed once at field
     * initialisation, so it is 20 and does not follow later changes to tickCount.
     */
    public int tickCount = 25;
    public int tickHalf = tickCount - 5;
    /**
     * Selects which pair of PbQqSJPopWindow name and code tables is used. getPriceOptions and
     * onPriceSelected set it from the market ID, and getPriceOption reads it. It keeps its
     * previous value when a market matches no branch.
     */
    private int priceSetType = 2;

    /**
     * searchList backs getSearchItemAt and getCodeInfoAt; filteredSearchList is the list that
     * refreshSearchList fills.
     */
    public ArrayList<PbStockSearchDataItem> searchList = new ArrayList<>();
    public ArrayList<PbStockSearchDataItem> filteredSearchList = new ArrayList<>();

    /**
     * submitOrder refuses manual submissions while this is set. The auto-cancel timer,
     * checkEntrustStatus and queryCdOrder are the places in this class that clear it.
     */
    public boolean isBusy = false;
    private Timer cancelTimer = null;
    private Timer retryTimer = null;
    private long lastTime = 0;
    public boolean isEnabled = true;
    public boolean isPaused = false;
    public boolean isPriceKeyboardShown = false;
    private OnFOKFAKChangeListener fokChangeListener;


    /**
     * initData runs before the three arguments are stored, so nothing it calls may depend on
     * sessionId, sessionType or executor.
     */
    public TradeOrderManager(int sessionId, int sessionType, ExecutorService executor) {
        super();
        initData();
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.executor = executor;
    }

    /**
     * Looks up the HQ and trade services by module name. Either may be null; queryTick,
     * subscribeQuotes and syncWtFlash check for that. The five record null checks always pass on a
     * new instance, so every record starts as a new empty PbTradeLocalRecord. loadSettings runs
     * last, so the order style and default count are set by the time construction ends.
     */
    private void initData() {
        requestIds = new int[20];
        splitBuyIds = new ArrayList<Integer>();
        splitSellIds = new ArrayList<Integer>();
        extraRequestIds = new int[4];
        holdStockData = new JSONObject();
        drwtData = new JSONObject();
        moneyData = new JSONObject();
        moneyArray = new JSONArray();
        hqService = (PbHQService) PbH5Utils.queryModule("PbModuleHQ");
        tradeRequestService = (PbTradeRequestService) PbH5Utils.queryModule("PbModuleTrade");
        trendRecords = PbGlobalData.getInstance().getTrendDataArray();
        dealRecords = PbGlobalData.getInstance().getDealDataArray();

        if (pendingOpenRecord == null) {
            pendingOpenRecord = new PbTradeLocalRecord();
        }
        if (pendingCloseRecord == null) {
            pendingCloseRecord = new PbTradeLocalRecord();
        }
        if (openRecord == null) {
            openRecord = new PbTradeLocalRecord();
        }
        if (closeRecord == null) {
            closeRecord = new PbTradeLocalRecord();
        }
        if (remainRecord == null) {
            remainRecord = new PbTradeLocalRecord();
        }
        pendingCodes = new ArrayList<>();
        codeInfoList = new ArrayList<>();
        loadSettings();
    }

    /**
     * Registers this listener under key 0. The same handler is the one given to
     * PbYunJYManager.getInstance in refreshHoldYunStatus and notifyYunManager, and
     * notifyYunManager skips its query until this has been called.
     */
    public void bindHandler(TradeDetailHandler handler) {
        this.tradeDetailHandler = handler;
        this.tradeDetailHandler.addListener(this, 0);
    }

    public void loadSettings() {
        if (PbPreferenceEngine.getInstance().getInt("MySettingConfig", "QHOrderUiStyle", 0) == 1) {
            orderStyle = 1;
        } else {
            orderStyle = 0;
        }
        // The default quantity and the auto-storage flag fall back to 1 and false when their
        // preferences are unset.
        defaultCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_QH", 1);
        autoStorage = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_AUTO_STORAGE_SET_QH", false);
    }

    /**
     * Builds the price text shown for a price mode by reading a quote field from stockRecord. Mode
     * 0 reads field 72 when flagBS is '1' and field 73 otherwise; mode 2 does the reverse. Mode 1
     * reads field 5, mode 3 field 70 and mode 4 field 71, and any other mode returns an empty
     * string. For example, mode 2 with flagBS '1' returns field 73 unchanged.
     */
    public String getOrderText(int mode, PbStockRecord stockRecord, char flagBS, boolean isQuanPing) {
        String orderText = "";
        switch (mode) {
            case 0: {
                // Only mode 0 applies the chaoyi shift. When the preference chosen by isQuanPing
                // is true, the field value moves one minPrice step with decimalDigits places,
                // passing false for flagBS '1' and true otherwise.
                boolean isNow;
                if (isQuanPing) {
                    isNow = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_QH", false);
                } else {
                    isNow = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QH", false);
                }
                if (flagBS == '1') {
                    orderText = PbViewTools.getStringByFieldID(stockRecord, 72);
                    if (isNow) {
                        orderText = PbViewTools.getPriceByStep(orderText, minPrice, false, decimalDigits);
                    }
                    break;
                }
                orderText = PbViewTools.getStringByFieldID(stockRecord, 73);
                if (isNow) {
                    orderText = PbViewTools.getPriceByStep(orderText, minPrice, true, decimalDigits);
                }
                break;
            }
            case 1:
                orderText = PbViewTools.getStringByFieldID(stockRecord, 5);
                break;
            case 2:
                if (flagBS == '1') {
                    orderText = PbViewTools.getStringByFieldID(stockRecord, 73);
                    break;
                }
                orderText = PbViewTools.getStringByFieldID(stockRecord, 72);
                break;
            case 3:
                orderText = PbViewTools.getStringByFieldID(stockRecord, 70);
                break;
            case 4:
                orderText = PbViewTools.getStringByFieldID(stockRecord, 71);
                break;
            default:
                break;
        }
        return orderText;
    }

    public int getOrderStyle() {
        return this.orderStyle;
    }

    public int getDefaultCount() {
        return this.defaultCount;
    }

    public int getOrderTypeCode() {
        return orderTypeCode;
    }

    public void setOrderTypeCode(int code) {
        orderTypeCode = code;
    }

    /**
     * Reads the stored default mode, 0 when unset, into orderMode; loadAndGetOrderMode does the
     * same and also returns it.
     */
    public void loadOrderMode() {
        this.orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
    }

    public void loadChaoyiMode() {
        isChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);
    }

    /**
     * For each row of drwtData, asks PbYunJYManager for orders matching the trade market "54",
     * contract "63", side "112" and the "503" value. A non-empty result is stored under "1008" on
     * that row, and getCurrentDrwtArray later returns it for the selected row. Rows with no match
     * keep any "1008" set by an earlier call.
     */
    public void refreshHoldYunStatus() {
        JSONArray drwtArray = (JSONArray) drwtData.get("data");
        if (drwtArray != null) {
            for (int i = 0; i < drwtArray.size(); i++) {
                JSONObject holdDictionary = (JSONObject) drwtArray.get(i);
                String contractID = holdDictionary.getAsString("63");
                String tradeMarket = holdDictionary.getAsString("54");
                String bs = holdDictionary.getAsString("112");
                String kpbz = holdDictionary.getAsString("503");
                // The "503" value is flipped before filtering: 1 becomes "2" and 2 becomes "1".
                // Any other value passes through as read, and a missing value stays null.
                if (kpbz != null) {
                    int value = PbSTD.StringToInt(kpbz);
                    if (value == 1) {
                        kpbz = "2";
                    } else if (value == 2) {
                        kpbz = "1";
                    }
                }
                JSONArray yunOrderArray = PbYunJYManager.getInstance(tradeDetailHandler).filterOrders(tradeMarket, contractID, bs, kpbz);
                if (yunOrderArray != null && yunOrderArray.size() > 0) {
                    holdDictionary.put("1008", yunOrderArray);
                }
            }
        }
    }

    public void resetFlags() {
        this.isFakPrice = false;
        this.isFokPrice = false;
    }

    /**
     * Copies the search item's code, market, group offset and name into a new PbCodeInfo; returns
     * null when getSearchItemAt finds nothing at that index.
     */
    public PbCodeInfo getCodeInfoAt(int index) {
        PbStockSearchDataItem item = getSearchItemAt(index);
        if (item == null) {
            return null;
        }
        PbCodeInfo codeInfo = new PbCodeInfo();
        codeInfo.ContractID = item.code;
        codeInfo.MarketID = item.market;
        codeInfo.GroupOffset = item.groupOffset;
        codeInfo.ContractName = item.name;
        return codeInfo;
    }

    public PbStockSearchDataItem getSearchItemAt(int index) {
        if (PbTradeDetailUtils.isEmpty(searchList)) {
            return null;
        }
        // Bounds check: with three items only indexes 0 to 2 are returned, and -1 or 3 give null.
        if (index < 0 || index > searchList.size() - 1) {
            return null;
        }
        return searchList.get(index);
    }

    public int loadAndGetOrderMode() {
        this.orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
        return this.orderMode;
    }

    private void runOnWorker(Runnable task) {
        if (singleExecutor == null) {
            singleExecutor = Executors.newSingleThreadExecutor();
        }
        singleExecutor.submit(task);
    }

    /**
     * Sends a trend query for currentStock with parameters "4" to "7" all set to 0 and keeps its
     * ID in slot 0; does nothing when no contract is loaded.
     */
    public void queryTrend() {
        if (currentStock == null) {
            return;
        }
        JSONObject trendParams = new JSONObject();
        trendParams.put("4", 0);
        trendParams.put("5", 0);
        trendParams.put("6", 0);
        trendParams.put("7", 0);
        String paramJson = trendParams.toJSONString();
        requestIds[0] = hqService.HQQueryTrend(sessionId, sessionType, currentStock.MarketID, currentStock.ContractID, paramJson);
    }

    public void onEmptyAction(String action, String param) {

    }

    public void requestMoney() {
        PbJYDataManager.getInstance().Request_Money(-1, sessionId, sessionType);
    }

    /**
     * Asks for tickCount ticks, with parameter "4" set to "-1" and "6" set to "1". The request is
     * skipped, and slot 3 left as it was, when the HQ service or currentStock is missing.
     */
    public void queryTick() {
        PbJSONObject pbParams = new PbJSONObject();
        pbParams.put("4", "-1", false);
        pbParams.put("5", String.valueOf(tickCount), false);
        pbParams.put("6", "1", false);
        String paramJson = pbParams.getString();
        if (hqService != null && currentStock != null) {
            requestIds[3] = hqService.HQQueryTick(sessionId, sessionType, currentStock.MarketID, currentStock.ContractID, paramJson);
        }
    }

    /**
     * Returns true once every pending order number has reached the status accepted by
     * PbDataTools.isTradeType3. State "2" returns true at once and state "3" returns false without
     * scanning; an empty pendingCodes list also returns false. Otherwise it checks each entrust
     * row whose "65" number is pending and whose "63" contract equals
     * pendingOpenRecord.mStockCode, ignoring case. Only the first matching pending code per row is
     * handled.
     */
    public boolean checkEntrustStatus() {
        boolean isDealAll = false;
        if (pendingCodes.size() != 0) {
            if (pendingOpenRecord.mWTZT.equals("2")) {
                isDealAll = true;
            } else if (!pendingOpenRecord.mWTZT.equals("3")) {
                JSONObject entrustObject = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
                if (entrustObject != null) {
                    JSONArray entrustDatas = (JSONArray) entrustObject.get("data");
                    if (entrustDatas != null) {
                        for (int i = 0; i < entrustDatas.size(); i++) {
                            JSONObject dataRecord = (JSONObject) entrustDatas.get(i);
                            String wtbh = dataRecord.getAsString("65");
                            String contractID = dataRecord.getAsString("63");
                            for (int j = 0; j < pendingCodes.size(); j++) {
                                if (wtbh.equals(pendingCodes.get(j)) && contractID.equalsIgnoreCase(pendingOpenRecord.mStockCode)) {
                                    String wtzt = dataRecord.getAsString("156");
                                    // Example: pendingCodes holds A and B. Row A passes
                                    // isTradeType3 and is removed. When row B also passes, the
                                    // list empties, the state becomes "2", the cancel timer stops
                                    // and the method returns true. A row failing
                                    // isNotSpecialTradeType sets state "3", stops the timer and
                                    // clears busy, but the scan goes on.
                                    if (PbDataTools.isTradeType3(wtzt)) {
                                        pendingCodes.remove(j);
                                        if (pendingCodes.size() == 0) {
                                            pendingOpenRecord.mWTZT = "2";
                                            cancelTimer();
                                            return true;
                                        }
                                    } else if (!PbDataTools.isNotSpecialTradeType(wtzt)) {
                                        pendingOpenRecord.mWTZT = "3";
                                        cancelTimer();
                                        setBusy(false);
                                    } else {
                                        pendingOpenRecord.mWTZT = "1";
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return isDealAll;
    }

    /**
     * Type flag: '1' only for orderMode 9, and '0' for every other mode, including the other named
     * modes.
     */
    public char getSjType() {
        return orderMode == 9 ? '1' : '0';
    }

    /**
     * Sends the two KMSL queries, one with side code '0' and one with '1', using the entrust type
     * and conditions derived from orderMode. It returns without a request when trade data is
     * missing, the trade login flag is off, or stock is null.
     */
    public void requestKmsl(String buyPrice, String sellPrice, PbStockRecord stock, char orderSide) {
        if (PbJYDataManager.getInstance().getCurrentTradeData() == null
                || !PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag || stock == null) {
            return;
        }
        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(stock.MarketID, stock.GroupOffset);
        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(tradeMarket);
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tradeMarket);
        int entrustType = 50;
        char timeCondition = PbJYDefine.TIME_CONDITION_GFD;
        char volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
        // Mapping: modes 9 and 22 give 49 with IOC; 26 gives 49 with GFD; 28 gives 51 with IOC; 29
        // gives 51 with GFD; 20 gives 71 with IOC; 21 gives 71 with GFD. Otherwise isFokPrice
        // gives 50 with IOC and ALL volume, and the default is 50 with GFD and ANY volume. Only
        // isFokPrice is consulted here; the submit methods also check isFakPrice.
        if (orderMode == 9) {
            entrustType = 49;
            timeCondition = PbJYDefine.TIME_CONDITION_IOC;
            volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
        } else if (orderMode == 22) {
            entrustType = 49;
            timeCondition = PbJYDefine.TIME_CONDITION_IOC;
            volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
        } else if (orderMode == 26) {
            entrustType = 49;
            timeCondition = PbJYDefine.TIME_CONDITION_GFD;
            volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
        } else if (orderMode == 28) {
            entrustType = 51;
            timeCondition = PbJYDefine.TIME_CONDITION_IOC;
            volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
        } else if (orderMode == 29) {
            entrustType = 51;
            timeCondition = PbJYDefine.TIME_CONDITION_GFD;
            volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
        } else if (orderMode == 20) {
            entrustType = 71;
            timeCondition = PbJYDefine.TIME_CONDITION_IOC;
            volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
        } else if (orderMode == 21) {
            entrustType = 71;
            timeCondition = PbJYDefine.TIME_CONDITION_GFD;
            volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
        } else if (isFokPrice) {
            entrustType = 50;
            timeCondition = PbJYDefine.TIME_CONDITION_IOC;
            volumeCondition = PbJYDefine.VOLUME_CONDITION_ALL;
        }
        String hc = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(stock.ContractID, stock.ExchContractID, stock.MarketID);

        // Each side is requested only when its price is neither "0" nor "----", unless orderSide
        // is '1', which forces both requests. Example: buyPrice "----", sellPrice "3.20" and
        // orderSide '0' send only the second request, into slot 8.
        if ((!buyPrice.equalsIgnoreCase("0") && !buyPrice.equalsIgnoreCase("----")) || orderSide == '1') {
            requestIds[6] = PbJYDataManager.getInstance().Request_KMSL(-1, sessionId, sessionType, tradeMarket, hc, '0', '0', buyPrice, gdzh, xwh, 0, orderSide, (char) entrustType, timeCondition, volumeCondition, null);
        }
        if ((!sellPrice.equalsIgnoreCase("0") && !sellPrice.equalsIgnoreCase("----")) || orderSide == '1') {
            requestIds[8] = PbJYDataManager.getInstance().Request_KMSL(-1, sessionId, sessionType, tradeMarket, hc, '1', '0', sellPrice, gdzh, xwh, 0, orderSide, (char) entrustType, timeCondition, volumeCondition, null);
        }
    }

    public boolean isChaoyiMode() {
        loadChaoyiMode();
        return isChaoyi;
    }

    /**
     * Turns a chosen price label into orderMode for the current market, then updates the edit text
     * and the FOK/FAK controls. The market ID picks priceSetType, and markets outside the listed
     * IDs keep the previous value. The label is looked up in that type's name table and the code
     * at the same index becomes orderMode; an empty or unknown label gives -1. Example: market
     * 1090 uses the REMAIN_LIMIT tables, so a label at index 6 sets REMAIN_LIMIT_CODES[6]. Does
     * nothing when currentCode is null.
     */
    public void onPriceSelected(String selectedText, EditText editText, PbTradeOrderCodePriceKeyBoard keyboard, PbTradeOrderViewHolder holder) {
        if (currentCode == null) {
            return;
        }
        short market = currentCode.MarketID;
        if (market == 1021 || market == 1091) {
            priceSetType = 3;
        } else if (market == 1020 || market == 1090) {
            priceSetType = 2;
        } else if (market == 2000 || market == 2001 || market == 2090 || market == 21001
                || market == 21005 || market == 22001) {
            priceSetType = 4;
        } else if (market == 2100 || market == 2101 || market == 2102 || market == 2190
                || market == 21002 || market == 21006) {
            priceSetType = 5;
        } else if (market == 21003 || market == 2200 || market == 21007 || market == 2201
                || market == 2290 || market == 2202) {
            priceSetType = 6;
        } else if (market == 21004 || market == 2300 || market == 2390) {
            priceSetType = 7;
        } else if (market == 2400 || market == 2490) {
            priceSetType = 10;
        }
        if (priceSetType == 3) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.BEST_PRICE_NAMES, selectedText);
            if (!selectedText.isEmpty() && index >= 0) {
                orderMode = PbQqSJPopWindow.BEST_PRICE_CODES[index];
            } else {
                orderMode = -1;
            }
        } else if (priceSetType == 2) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.REMAIN_LIMIT_NAMES, selectedText);
            if (!selectedText.isEmpty() && index >= 0) {
                orderMode = PbQqSJPopWindow.REMAIN_LIMIT_CODES[index];
            } else {
                orderMode = -1;
            }
        } else if (priceSetType == 4) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.LIMIT_ONLY_NAMES, selectedText);
            if (!selectedText.isEmpty() && index >= 0) {
                orderMode = PbQqSJPopWindow.LIMIT_ONLY_CODES[index];
            } else {
                orderMode = -1;
            }
        } else if (priceSetType == 5) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.PLAIN_MARKET_NAMES, selectedText);
            if (!selectedText.isEmpty() && index >= 0) {
                orderMode = PbQqSJPopWindow.PLAIN_MARKET_CODES[index];
            } else {
                orderMode = -1;
            }
        } else if (priceSetType == 6) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.PLAIN_MARKET_ALT_NAMES, selectedText);
            if (!selectedText.isEmpty() && index >= 0) {
                orderMode = PbQqSJPopWindow.PLAIN_MARKET_ALT_CODES[index];
            } else {
                orderMode = -1;
            }
        } else if (priceSetType == 7) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.BEST_LEVEL_NAMES, selectedText);
            if (!selectedText.isEmpty() && index >= 0) {
                orderMode = PbQqSJPopWindow.BEST_LEVEL_CODES[index];
            } else {
                orderMode = -1;
            }
        } else if (priceSetType == 10) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.LIMIT_ONLY_ALT_NAMES, selectedText);
            if (!selectedText.isEmpty() && index >= 0) {
                orderMode = PbQqSJPopWindow.LIMIT_ONLY_ALT_CODES[index];
            } else {
                orderMode = -1;
            }
        }

        // In chaoyi mode the label is rebuilt from the 1020 table at index orderMode: its last
        // character is replaced with "超一". A custom price (-1) keeps the chosen label as it is.
        if (isChaoyi && orderMode != -1) {
            // This always reads REMAIN_LIMIT_NAMES, whichever table set orderMode, so orderMode
            // has to be a valid index into that table here.
            String defaultTextArray = PbQqSJPopWindow.REMAIN_LIMIT_NAMES[orderMode];
            defaultTextArray = defaultTextArray.substring(0, defaultTextArray.length() - 1) + "超一";
            selectedText = defaultTextArray;
        }
        editText.setText(selectedText);

        // 非自定义价格模式需要禁用FOK/FAK
        if (orderMode != -1 && orderMode != 0 && orderMode != 1 && orderMode != 2 && orderMode != 3 && orderMode != 4 && isChaoyi == false) {
            // Outside chaoyi, named modes other than 0 to 4 clear both flags, hide both views and
            // disable the controls, so the submit methods use the default or named-mode
            // conditions. A custom price, modes 0 to 4, and chaoyi keep the controls enabled and
            // clear the keyboard's price selection.
            isFokPrice = false;
            isFakPrice = false;
            holder.setFokVisible(isFokPrice, keyboard);
            holder.setFakVisible(isFakPrice, keyboard);
            if (keyboard != null) {
                keyboard.setFokFakEnabled(false);
            }
            holder.getFokFakView().setEnabled(false);
            holder.getFokFakView().setEnabled(false);
        } else {
            if (keyboard != null) {
                keyboard.setFokFakEnabled(true);
                keyboard.selectPriceItem(-1);
            }
            holder.getFokFakView().setEnabled(true);
            holder.getFokFakView().setEnabled(true);
        }
        // With chaoyi on, modes 0 to 4 also turn off chasing on the keyboard. The keyboard is
        // optional throughout this method, but holder must be non-null.
        if ((orderMode == 0 || orderMode == 1 || orderMode == 2 || orderMode == 3 || orderMode == 4) && isChaoyi && keyboard != null) {
            keyboard.setChaseEnabled(false);
        }
    }

    // 根据选择的价格模式获取下单的价格
    private String getPriceText(EditText price, Boolean isSell) {
        String priceText = "";
        // 空合约直接返回
        if (currentStock == null)
            return priceText;

        // There are three regimes: a named mode without chaoyi reads a quote field, chaoyi moves a
        // quote field one minPrice step, and a custom price outside chaoyi returns the edit text.
        // For modes 0 and 2 the edit text is read and then replaced, so the quote field always
        // wins: a sell takes field 73 and falls back to 72, a buy takes 72 and falls back to 73.
        // Mode 1 takes field 5 and falls back to 73. Modes 3 and 4 have no fallback, and other
        // modes return an empty string.
        if (orderMode != -1 && !isChaoyi) {
            switch (orderMode) {
                case 0:
                case 2: {
                    priceText = price.getText().toString();
                    if (isSell) {
                        priceText = PbViewTools.getStringByFieldID(currentStock, 73);
                        if (priceText.isEmpty()) {
                            priceText = PbViewTools.getStringByFieldID(currentStock, 72);
                        }
                    } else {
                        priceText = PbViewTools.getStringByFieldID(currentStock, 72);
                        if (priceText.isEmpty()) {
                            priceText = PbViewTools.getStringByFieldID(currentStock, 73);
                        }
                    }
                    break;
                }
                case 1:
                    priceText = PbViewTools.getStringByFieldID(currentStock, 5);
                    if (priceText.isEmpty()) {
                        priceText = PbViewTools.getStringByFieldID(currentStock, 73);
                    }
                    break;
                case 3:
                    priceText = PbViewTools.getStringByFieldID(currentStock, 70);
                    break;
                case 4:
                    priceText = PbViewTools.getStringByFieldID(currentStock, 71);
                    break;
                default:
                    break;
            }
        } else if (isChaoyi) {
            // In chaoyi, modes 0 and 2 step from field 73 or 72 as above, and mode 1 steps from
            // field 5, or 73 when that is empty, passing true for a sell and false for a buy.
            // Every other mode, including the custom -1, yields an empty string here.
            if (orderMode != 0 && orderMode != 2) {
                if (orderMode == 1) {
                    String lastPrice = PbViewTools.getStringByFieldID(currentStock, 5);
                    if (lastPrice.isEmpty()) {
                        lastPrice = PbViewTools.getStringByFieldID(currentStock, 73);
                    }
                    if (isSell) {
                        priceText = PbViewTools.getPriceByStep(lastPrice, minPrice, true, decimalDigits);
                    } else {
                        priceText = PbViewTools.getPriceByStep(lastPrice, minPrice, false, decimalDigits);
                    }
                }
            } else if (isSell) {
                String basePrice = PbViewTools.getStringByFieldID(currentStock, 73);
                priceText = PbViewTools.getPriceByStep(basePrice.isEmpty() ? PbViewTools.getStringByFieldID(currentStock, 72) : basePrice, minPrice, true, decimalDigits);
            } else {
                String basePrice = PbViewTools.getStringByFieldID(currentStock, 72);
                priceText = PbViewTools.getPriceByStep(basePrice.isEmpty() ? PbViewTools.getStringByFieldID(currentStock, 73) : basePrice, minPrice, false, decimalDigits);
            }
        } else {
            priceText = price.getText().toString();
        }
        return priceText;
    }

    // 设置键盘右侧按钮状态监听器
    public void setFokChangeListener(OnFOKFAKChangeListener listener) {
        this.fokChangeListener = listener;
    }

    /**
     * 根据合约信息获取行情数据（HQ模块）
     *
     * @return true 本地已有数据
     */
    public boolean queryHqByInfo(PbStockRecord record, PbCodeInfo codeInfo, boolean isIncremental) {
        short market = codeInfo.MarketID;
        String contract = codeInfo.ContractID;

        if (record == null || market == 0 || contract == null || contract.isEmpty())
            return false;

        if (PbDataTools.isGroup110OrQQHQMarket(codeInfo.MarketID, codeInfo.GroupFlag)) {
            return PbHQDataManager.getInstance().getHQData_QHQQ().getData(record, market, contract, isIncremental);
        } else {
            return PbHQDataManager.getInstance().getHQData_Other().getData(record, market, contract, isIncremental);
        }
    }

    /**
     * 根据市场和合约代码获取行情数据（HQ模块）
     *
     * @return true 本地已有数据
     */
    public boolean queryHqByCode(PbStockRecord record, short market, String contract, boolean isIncremental) {

        if (record == null || market == 0 || contract == null || contract.isEmpty())
            return false;

        boolean result = false;
        boolean isQHQQ = false;

        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(market);
        if (nameTable != null) {
            PbNameTableItem nameItem = new PbNameTableItem();
            nameTable.getItemData(nameItem, market, contract);
            if (nameItem.MarketID != 0 && nameItem.ContractID != null && !nameItem.ContractID.isEmpty())
                isQHQQ = PbDataTools.isGroup110OrQQHQMarket(nameItem.MarketID, nameItem.GroupFlag);
        }

        if (isQHQQ) {
            result = PbHQDataManager.getInstance().getHQData_QHQQ().getData(record, market, contract, isIncremental);
        } else {
            result = PbHQDataManager.getInstance().getHQData_Other().getData(record, market, contract, isIncremental);
        }
        return result;
    }

    /**
     * Dedup key made of the market ID, '$' and the lower-cased contract. For example, 1020 and
     * "ABC" give "1020$abc", so codes differing only in case count as one.
     */
    private String buildCodeKey(int marketID, String contractID) {
        return marketID + "$" + contractID.toLowerCase();
    }

    /**
     * Builds and sends one subscription covering the current contract, every holding and every
     * self-selected stock, appending to subscribeCodes or to a new list when that is null. A null
     * currentCode keeps the previously stored one. Entries are added in that order and skipped
     * when their key is already in codeSet. On the way, holdStockData is replaced by the trade
     * data's current holdings.
     */
    public void subscribeQuotes(PbCodeInfo currentCode, ArrayList<PbCodeInfo> subscribeCodes) {
        if (subscribeCodes == null) {
            subscribeCodes = new ArrayList<>();
        }
        if (currentCode != null) {
            this.currentCode = currentCode;
        }
        HashSet<String> codeSet = new HashSet<>();
        if (this.currentCode != null && this.currentCode.ContractID != null) {
            subscribeCodes.add(this.currentCode);
            codeSet.add(buildCodeKey(this.currentCode.MarketID, this.currentCode.ContractID));
        }
        holdStockData = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        if (holdStockData != null) {
            JSONArray holdStockDataArray = (JSONArray) holdStockData.get("data");
            if (holdStockDataArray != null) {
                for (int i = 0; i < holdStockDataArray.size(); i++) {
                    JSONObject packageHoldStock = (JSONObject) holdStockDataArray.get(i);
                    String tradeMarket = packageHoldStock.getAsString("54");
                    String contract = packageHoldStock.getAsString("63");
                    StringBuffer stockCode = new StringBuffer();
                    // Holding rows carry a trade market and code; this converts them to an HQ
                    // market and code, and rows whose HQ market is not positive are left out.
                    int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, contract, stockCode, null);
                    if (hqMarket > 0) {
                        String key = buildCodeKey(hqMarket, stockCode.toString().toLowerCase());
                        if (!codeSet.contains(key)) {
                            subscribeCodes.add(new PbCodeInfo((short) hqMarket, stockCode.toString()));
                            codeSet.add(key);
                        }
                    }
                }
            }
        }
        for (PbCodeInfo fav : PbSelfStockManager.getInstance().getSelfStockList()) {
            String key = buildCodeKey(fav.MarketID, fav.ContractID);
            if (!codeSet.contains(key)) {
                subscribeCodes.add(fav);
                codeSet.add(key);
            }
        }
        // Payload shape: key "1" holds an array of objects with "2" set to the market ID and "3"
        // to the contract. The request ID goes to slot 1, and nothing is sent without the HQ
        // service.
        PbJSONArray contracts = new PbJSONArray();
        for (int i = 0; i < subscribeCodes.size(); i++) {
            PbCodeInfo codeInfo = subscribeCodes.get(i);
            PbJSONObject json = new PbJSONObject();
            json.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
            json.put("3", codeInfo.ContractID, false);
            contracts.add(json.getString());
        }
        PbJSONObject pbParams = new PbJSONObject();
        pbParams.put("1", contracts.getString(), true);
        String paramJson = pbParams.toJSONString();
        if (hqService != null) {
            requestIds[1] = hqService.HQSubscribe(sessionId, sessionType, 0, paramJson);
        }
    }

    /**
     * Runs only when no quote is cached. It builds a bare record from the name table and sets
     * currentStock only on a match; otherwise currentStock is null. The code match ignores case.
     */
    public void loadContractRecord(PbCodeInfo codeInfo) {
        if (codeInfo == null) {
            return;
        }
        PbStockRecord stockNew = new PbStockRecord();
        boolean hasData = queryHqByInfo(stockNew, codeInfo, false);
        if (!hasData) {
            currentStock = null;
            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
            if (nameTable != null) {
                for (int indexTable = 0; indexTable < nameTable.getNum(codeInfo.MarketID); indexTable++) {
                    PbNameTableItem item = nameTable.getItemData(indexTable);
                    if (item != null && item.MarketID == codeInfo.MarketID
                            && codeInfo.ContractID.equalsIgnoreCase(item.ContractID)) {
                        currentStock = stockNew;
                        currentStock.PriceDecimal = item.PriceDecimal;
                        currentStock.PriceRate = item.PriceRate;
                        currentStock.VolUnit = item.VolUnit;
                        currentStock.ContractName = item.ContractName;
                        currentStock.ContractID = item.ContractID;
                        currentStock.MarketID = item.MarketID;
                        currentStock.GroupCode = item.GroupCode;
                        currentStock.GroupOffset = item.GroupOffset;
                        currentStock.ExchContractID = item.ExchContractID;
                        currentStock.GroupOffset = item.GroupOffset;
                        currentStock.GroupFlag = item.GroupFlag;
                        break;
                    }
                }
            }
            // After a match, the record is completed from the market info: market code, trade
            // fields, four start and four end entries, and a group flag that replaces the one from
            // the name table. It is then added to the QHQQ or general store according to that
            // flag. When no group info exists, only an error is logged and the rest still runs.
            if (currentStock != null) {
                PbMarketBasicInfo.PbMarketGroupInfo groupInfo = PbHQDataManager.getInstance().getMarketInfo().searchMarketGroupInfo(currentStock.MarketID, null, currentStock.GroupOffset);
                PbMarketBasicInfo tempInfo = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(currentStock.MarketID);

                if (tempInfo != null) {
                    currentStock.MarketCode = tempInfo.Code;
                }

                if (groupInfo != null) {
                    //保存交易数据字段定义
                    currentStock.TradeFields = groupInfo.TradeFields;
                    //保存交易时间信息
                    PbSTD.memcpy(currentStock.Start, groupInfo.Start, 4);
                    PbSTD.memcpy(currentStock.End, groupInfo.End, 4);
                    currentStock.GroupFlag = groupInfo.Flag;
                } else {
                    PbLog.e("MyApp", "ERROR: MarketInfo.search failed,marketId=" + (int) currentStock.HQRecord.MarketID + ",code=" + currentStock.HQRecord.ContractID);
                }

                if (PbDataTools.isGroup110OrQQHQMarket(currentStock.MarketID, currentStock.GroupFlag)) {
                    PbHQDataManager.getInstance().getHQData_QHQQ().addRecord(currentStock, false);
                } else {
                    PbHQDataManager.getInstance().getHQData_Other().addRecord(currentStock, false);
                }
            }
        }
    }

    /**
     * Copies field "244" from the step-option dealt list onto each drwtData row, taking the first
     * dealt row with the same "63" contract and "54" market, both compared ignoring case. Nothing
     * changes when drwtData has no "data" or the dealt list has none, and with an empty dealt list
     * the rows stay untouched.
     */
    public void fillStepOptionPrice() {
        if (drwtData == null) {
            return;
        }
        JSONArray drwtArray = (JSONArray) drwtData.get("data");
        if (drwtArray == null) {
            return;
        }

        JSONArray holdStockArray = new JSONArray();

        JSONArray dealArray = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().get("data");
        if (dealArray == null) {
            return;
        }
        if (dealArray.size() > 0) {
            holdStockArray.addAll(dealArray);
        }

        int optionPrice = 0;
        for (int i = 0; i < drwtArray.size(); i++) {
            JSONObject drwtDictionary = (JSONObject) drwtArray.get(i);
            String contractID = drwtDictionary.getAsString("63");
            String contractMarket = drwtDictionary.getAsString("54");

            int holdArrayCount = holdStockArray.size();
            if (holdArrayCount > 0) {
                for (int j = 0; j < holdArrayCount; j++) {
                    JSONObject holdDictionary = (JSONObject) holdStockArray.get(j);
                    String holdMarket = holdDictionary.getAsString("54");
                    if (holdDictionary.getAsString("63").equalsIgnoreCase(contractID) && holdMarket.equalsIgnoreCase(contractMarket)) {
                        optionPrice = PbSTD.StringToInt(holdDictionary.getAsString("244"));
                        PbSTD.StringToValue(holdDictionary.getAsString("245"));
                        break;
                    }
                }
                drwtDictionary.put("244", String.valueOf(optionPrice));
            }
        }
    }

    /**
     * Asks PbYunJYManager to query orders with argument 2; this is skipped until bindHandler has
     * supplied a handler.
     */
    private void notifyYunManager() {
        if (tradeDetailHandler != null) {
            PbYunJYManager.getInstance(tradeDetailHandler).queryOrders(2);
        }
    }

    /**
     * Returns drwtData's row array. When selectedIndex is inside it and that row carries a "1008"
     * array from refreshHoldYunStatus, the nested array is returned instead and kept in
     * cachedAnswerArray. Example: with three rows, selectedIndex 1 and "1008" on row 1, the nested
     * array comes back; with selectedIndex 3, all three rows come back.
     */
    public JSONArray getCurrentDrwtArray() {
        if (drwtData == null) {
            return null;
        }
        JSONArray currentArray = (JSONArray) drwtData.get("data");
        if (currentArray == null) {
            return null;
        }

        int answerCount = currentArray.size();
        if (selectedIndex < answerCount) {
            JSONObject currentDrwt = (JSONObject) currentArray.get(selectedIndex);
            Object answerObject = currentDrwt.get("1008");
            if (answerObject != null) {
                cachedAnswerArray = (JSONArray) answerObject;
                currentArray = cachedAnswerArray;
            }
        }

        return currentArray;
    }

    /**
     * Fills filteredSearchList with tradable, non-option stocks. When the trade data already has a
     * search list, that list is copied in after a clear. Otherwise the global search codes are
     * filtered: options are skipped, and an item is kept only when its lower-cased code appears in
     * the tradable-option list. Its trade market there must equal, ignoring case, the item's
     * market converted with group offset 0. Kept items are also added to the trade data with
     * addStockIntoSearchList.
     */
    public void refreshSearchList() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        ArrayList<PbStockSearchDataItem> arrayStockCanTrade = tradeData.getSearchStockList();
        if (arrayStockCanTrade != null && arrayStockCanTrade.size() > 0) {
            filteredSearchList.clear();
            filteredSearchList.addAll(arrayStockCanTrade);
        } else {
            ArrayList<PbStockSearchDataItem> arrayStockSearch = null;
            try {
                arrayStockSearch = PbGlobalData.getInstance().getSearchCodeArray();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            CopyOnWriteArrayList<PbTradeDataItem> canTradeOptionList = tradeData.getCanTradeOptionList();
            // Returns with the list untouched when either source list is missing or empty,
            // including after an interrupted fetch that left arrayStockSearch null.
            if (canTradeOptionList == null || canTradeOptionList.isEmpty() || arrayStockSearch == null || arrayStockSearch.isEmpty()) {
                return;
            }
            int countStockSearch = arrayStockSearch.size();
            canTradeOptionList.size();

            // Maps each code to its trade market; when a code appears twice, the later item's
            // trade market wins.
            HashMap<String, String> optionMarketMap = new HashMap<String, String>();
            for (PbTradeDataItem optionItem : canTradeOptionList) {
                optionMarketMap.put(optionItem.hqCode.toLowerCase(), optionItem.tradeMarket);
            }

            for (int indexStockSearch = 0; indexStockSearch < countStockSearch; indexStockSearch++) {
                PbStockSearchDataItem stockSearchItem = arrayStockSearch.get(indexStockSearch);
                boolean isOption = (
                        PbDataTools.isOptionTypeA(stockSearchItem.market)
                                || PbDataTools.isGroup110OrQQHQMarket(stockSearchItem.market, stockSearchItem.groupFlag)
                                || PbDataTools.isGroup110OrQQHQMarket(stockSearchItem.market, stockSearchItem.groupFlag)
                                || PbDataTools.isGroup110OrQQHQMarket(stockSearchItem.market, stockSearchItem.groupFlag)
                                || PbDataTools.isGroup110OrQQHQMarket(stockSearchItem.market, stockSearchItem.groupFlag)
                                || PbDataTools.isGroup110OrQQHQMarket(stockSearchItem.market, stockSearchItem.groupFlag)
                                || PbDataTools.isGroup204(stockSearchItem.market, stockSearchItem.groupFlag));

                if (isOption) {
                    continue;
                }
                String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(stockSearchItem.market, 0);
                String marketAvailable = optionMarketMap.get(stockSearchItem.code.toLowerCase());
                if (marketAvailable != null && marketAvailable.equalsIgnoreCase(tradeMarket)) {
                    tradeData.addStockIntoSearchList(stockSearchItem);
                    filteredSearchList.add(stockSearchItem);
                }
            }
        }
    }

    /**
     * moneyData ends up as whatever GetMoney returns for the current trade data.
     */
    public void refreshMoney() {
        if (this.moneyData == null) {
            this.moneyData = new JSONObject();
        }
        this.moneyData = PbJYDataManager.getInstance().getCurrentTradeData().GetMoney();
    }

    @Override
    public boolean onPreProcessMsg(@Nullable JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        return true;
    }

    @Override
    public void onDataTimeOut(@Nullable JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }

    @Override
    public void onDataRepReturn(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }

    @Override
    public void onDataPush(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }

    @Override
    public void onDataAllReturn(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }

    public void onStart() {

    }

    public void onStop() {

    }

    @Override
    public void onModuleCurrentStatus(Bundle bundle, JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }

    /**
     * Sends WTSynFlash keyed by the current trade data's cid; this is skipped when the trade
     * service is missing.
     */
    public void syncWtFlash() {
        int key;
        if (tradeRequestService != null) {
            key = PbJYDataManager.getInstance().getCurrentTradeData().cid;
            tradeRequestService.WTSynFlash(key, 0, "");
        }
    }

    /**
     * Marks the pending open record as "1" and restarts the auto-cancel timer; returns without any
     * change if either pending record is null.
     */
    public void resetAndRetry() {
        if (pendingOpenRecord == null || pendingCloseRecord == null) {
            return;
        }
        pendingOpenRecord.mWTZT = "1";
        scheduleAutoCancel(sessionId, sessionType);
    }

    /**
     * Starts a new timer after cancelling any old one. The delay comes from KJFS_ZDCD_TIME_QH in
     * seconds, 10 when unset, so 10 gives a first run after 10000 ms. The task cancels the timer
     * held in the field on its first run, so the repeat period does not take effect. On the Timer
     * thread it clears busy. If orders are pending, trade login is on and the state is still "1",
     * it calls queryCdOrder for each pending code with m_wtIntervalTime between calls.
     */
    private void scheduleAutoCancel(int sessionId, int sessionType) {
        cancelTimer();
        long intervalSeconds = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QH", 10);
        cancelTimer = new Timer();
        cancelTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancelTimer.cancel();
                setBusy(false);
                if (pendingCodes.size() > 0 && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
                    PbLog.d("WTCD", "size" + String.valueOf(pendingCodes.size()));
                    if (pendingOpenRecord.mWTZT.equals("1")) {
                        for (int i = 0; i < pendingCodes.size(); i++) {
                            String WTBH = pendingCodes.get(i);
                            PbLog.d("WTCD", "KC" + WTBH);
                            queryCdOrder(pendingOpenRecord, WTBH);
                            try {
                                Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        setBusy(false);
                    }
                }
            }
        }, intervalSeconds * 1000, intervalSeconds * 1000);
    }

    /**
     * Stops the auto-cancel timer if one exists and always clears the field, so a later
     * scheduleAutoCancel starts with no timer.
     */
    private void cancelTimer() {
        if (cancelTimer != null) {
            cancelTimer.cancel();
        }
        cancelTimer = null;
    }

    public void setBusy(boolean busy) {
        isBusy = busy;
    }

    /**
     * Finds the GetDRWT_CD row whose "65" number equals tempWTBH, ignoring case. If its "156"
     * status passes PbDataTools.isNotSpecialTradeType, it copies the row's fields into record and
     * sends Request_WTCD, keeping the ID in slot 12. A matching row that fails that check is
     * skipped and the scan continues. record.mGDZH is sent as it already stands on record.
     */
    public void queryCdOrder(PbTradeLocalRecord record, String tempWTBH) {
        JSONArray drwtArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (drwtArray != null) {
            PbLog.d("WTCD", "drwt" + drwtArray.size());
            for (int i = 0; i < drwtArray.size(); i++) {
                JSONObject drwtDictionary = (JSONObject) drwtArray.get(i);
                String wtbh = drwtDictionary.getAsString("65");

                record.mStockCode = drwtDictionary.getAsString("63");
                String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(record.mMarketCode);
                if (wtbh.equalsIgnoreCase(tempWTBH)) {
                    if (PbDataTools.isNotSpecialTradeType(drwtDictionary.getAsString("156"))) {
                        record.mWTBH = drwtDictionary.getAsString("65");
                        record.mWTSHJ = drwtDictionary.getAsString("160");
                        record.mMarketCode = drwtDictionary.getAsString("54");
                        record.mXWH = xwh;
                        record.mXDXW = drwtDictionary.getAsString("162");
                        record.mWTZT = drwtDictionary.getAsString("156");
                        record.mWTZTMC = drwtDictionary.getAsString("157");
                        record.mBiaodiCode = drwtDictionary.getAsString("121");
                        record.mBiaodiMC = drwtDictionary.getAsString("122");
                        record.mWTPrice = drwtDictionary.getAsString("129");
                        record.mWTSL = drwtDictionary.getAsString("130");
                        String bzdm = drwtDictionary.getAsString("44");
                        PbLog.d("WTCD", record.mWTBH);
                        requestIds[12] = PbJYDataManager.getInstance().Request_WTCD(-1, sessionId, sessionType, record.mWTBH, record.mWTSHJ, record.mGDZH, record.mMarketCode, record.mStockCode, record.mXWH, record.mXDXW, bzdm);
                        break;
                    }
                    PbLog.d("WTCD", "drwtcontinuetempWTBH");
                }
            }
        }
        // Busy is cleared only when record.mWTBH is one of the pending codes.
        if (pendingCodes.contains(record.mWTBH)) {
            isBusy = false;
        }
    }

    /**
     * Sends a prepared record. Manual calls are refused with a toast while busy; auto calls go
     * through. DEFAULT_CHAIDAN_NUM_QH splits the order only when it is positive and below the
     * quantity: with quantity 10, a setting of 3 splits and a setting of 0 or 10 does not. This
     * path always passes entrust type '2' with GFD and ANY volume, ignoring orderMode and FOK/FAK.
     * Auto uses splitBuyIds or slot 10; manual uses splitSellIds or slot 11.
     */
    public void submitOrder(PbTradeLocalRecord record, boolean isAuto, boolean isClearZero, PbNewTradeOrderFragment fragment) {
        if (!isAuto && isBusy) {
            Toast.makeText(fragment.getActivity(), "之前的快捷反手还未完成，请稍后再操作！", Toast.LENGTH_SHORT).show();
            return;
        }

        //判断是否有拆单设置
        int chaidanCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QH", 0);
        int orderCount = PbSTD.StringToInt(record.mWTSL);

        String tradeMarket = record.mMarketCode;
        String stockCode = record.mStockCode;

        //拆单设置有值，且设置的拆单数量少于委托数量
        if (chaidanCount > 0 && chaidanCount < orderCount) {
            char timeCondition = PbJYDefine.TIME_CONDITION_GFD;
            char volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
            if (isAuto) {
                if (splitBuyIds == null) {
                    splitBuyIds = new ArrayList<>();
                }
                splitBuyIds.clear();
                submitSplitOrder(splitBuyIds, orderCount, chaidanCount, record, '2', timeCondition, volumeCondition, '1', "0");
            } else {
                if (splitSellIds == null) {
                    splitSellIds = new ArrayList<>();
                }
                splitSellIds.clear();
                submitSplitOrder(splitSellIds, orderCount, chaidanCount, record, '2', timeCondition, volumeCondition, '1', "0");
            }

            fragment.onOrderRequested();
        } else {
            char timeCondition = PbJYDefine.TIME_CONDITION_GFD;
            char volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
            if (isAuto) {
                requestIds[10] = PbJYDataManager.getInstance().Request_WT(-1, sessionId, sessionType, tradeMarket, stockCode, record.mMMLB, record.mKPBZ, record.mWTSL, record.mWTPrice, record.mGDZH, record.mXWH, record.mBDFlag, record.mSJType, '2', timeCondition, volumeCondition, '1', "0");
            } else {
                requestIds[11] = PbJYDataManager.getInstance().Request_WT(-1, sessionId, sessionType, tradeMarket, stockCode, record.mMMLB, record.mKPBZ, record.mWTSL, record.mWTPrice, record.mGDZH, record.mXWH, record.mBDFlag, record.mSJType, '2', timeCondition, volumeCondition, '1', "0");
            }
            fragment.onOrderRequested();
        }

        // With isClearZero set, both FOK/FAK flags are cleared after sending and the fragment's
        // views are refreshed.
        if (isClearZero) {
            resetFlags();
            if (fragment != null) {
                fragment.refreshFokFakViews();
            }
        }
    }

    /**
     * Builds and sends an order from currentStock, the holder's quantity text, and orderSide,
     * orderFlag and orderPrice; does nothing when no contract is loaded. The mode mapping matches
     * requestKmsl plus one more branch: isFakPrice, checked after isFokPrice, gives 50 with IOC
     * and ANY volume. A split order uses splitBuyIds; an unsplit order goes to slot 5.
     */
    public void submitFromHolder(boolean isClearZero, PbTradeOrderViewHolder holder, PbNewTradeOrderFragment fragment) {
        if (currentStock != null) {
            String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(currentStock.MarketID, currentStock.GroupOffset);
            String hc = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(currentStock.ContractID, currentStock.ExchContractID, currentStock.MarketID);
            String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(tradeMarket);
            String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tradeMarket);

            int entrustType = 50;
            char timeCondition = PbJYDefine.TIME_CONDITION_GFD;
            char volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
            if (orderMode == 9) {
                entrustType = 49;
                timeCondition = PbJYDefine.TIME_CONDITION_IOC;
                volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
            } else if (orderMode == 22) {
                entrustType = 49;
                timeCondition = PbJYDefine.TIME_CONDITION_IOC;
                volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
            } else if (orderMode == 26) {
                entrustType = 49;
                timeCondition = PbJYDefine.TIME_CONDITION_GFD;
                volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
            } else if (orderMode == 28) {
                entrustType = 51;
                timeCondition = PbJYDefine.TIME_CONDITION_IOC;
                volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
            } else if (orderMode == 29) {
                entrustType = 51;
                timeCondition = PbJYDefine.TIME_CONDITION_GFD;
                volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
            } else if (orderMode == 20) {
                entrustType = 71;
                timeCondition = PbJYDefine.TIME_CONDITION_IOC;
                volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
            } else if (orderMode == 21) {
                entrustType = 71;
                timeCondition = PbJYDefine.TIME_CONDITION_GFD;
                volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
            } else if (isFokPrice) {
                entrustType = 50;
                timeCondition = PbJYDefine.TIME_CONDITION_IOC;
                volumeCondition = PbJYDefine.VOLUME_CONDITION_ALL;
            } else if (isFakPrice) {
                entrustType = 50;
                timeCondition = PbJYDefine.TIME_CONDITION_IOC;
                volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
            }

            //判断是否有拆单设置
            int chaidanCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QH", 0);
            int orderCount = PbSTD.StringToInt(holder.getQuantityEdit().getText().toString());

            PbTradeLocalRecord record = new PbTradeLocalRecord();
            record.mMarketCode = tradeMarket;
            record.mStockCode = hc;
            record.mGDZH = gdzh;
            record.mXWH = xwh;
            record.mMMLB = orderSide;
            record.mKPBZ = orderFlag;
            record.mWTSL = holder.getQuantityEdit().getText().toString();
            record.mWTPrice = orderPrice;
            record.mSJType = getSjType();
            record.mBDFlag = 0;

            //拆单设置有值，且设置的拆单数量少于委托数量
            if (chaidanCount > 0 && chaidanCount < orderCount) {
                if (splitBuyIds == null) {
                    splitBuyIds = new ArrayList<>();
                }
                splitBuyIds.clear();
                submitSplitOrder(splitBuyIds, orderCount, chaidanCount, record, (char) entrustType, timeCondition, volumeCondition, '1', "0");

                fragment.onOrderRequested();
            } else {
                requestIds[5] = PbJYDataManager.getInstance().Request_WT(-1, sessionId, sessionType, tradeMarket, hc, orderSide, orderFlag, holder.getQuantityEdit().getText().toString(), orderPrice, gdzh, xwh, 0, getSjType(), (char) entrustType, timeCondition, volumeCondition, '1', "0");
                fragment.onOrderRequested();
            }

            if (isClearZero) {
                resetFlags();
                if (fragment != null) {
                    fragment.refreshFokFakViews();
                }
            }
        }
    }

    /**
     * Runs on the executor, so it returns before any request is sent, and the caller's
     * onOrderRequested fires first. Each pass sends the smaller of the remaining count and
     * chaidanCount, appends the ID to splitIds, then sleeps m_wtIntervalTime, also after the last
     * chunk. Example: 10 with chaidanCount 3 sends 3, 3, 3 and 1.
     */
    private void submitSplitOrder(ArrayList<Integer> splitIds, int orderCount, int chaidanCount, PbTradeLocalRecord record, char entrustType, char timeCondition, char volumeCondition, char xdlb, String bzdm) {

        executor.execute(new Runnable() {
            @Override
            public void run() {

                int count = orderCount;
                int tempCount = 0;
                while (count > 0) {
                    if (count > chaidanCount) {
                        tempCount = chaidanCount;
                    } else {
                        tempCount = count;
                    }
                    count -= tempCount;
                    String strWTSL = PbSTD.IntToString(tempCount);
                    int requestID = PbJYDataManager.getInstance().Request_WT(-1, sessionId, sessionType, record.mMarketCode, record.mStockCode, record.mMMLB, record.mKPBZ, strWTSL, record.mWTPrice, record.mGDZH, record.mXWH, record.mBDFlag, record.mSJType, entrustType, timeCondition, volumeCondition, xdlb, bzdm);

                    splitIds.add(requestID);
                    PbLog.d("CDLOG", " new wt cd:" + requestID + " size:" + splitIds.size());
                    try {
                        Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Works like submitFromHolder, but all order fields, including mSJType, come from record. It
     * uses the same mode and FOK/FAK mapping, splitBuyIds for splits, and slot 5 otherwise.
     */
    public void submitSimpleOrder(PbTradeLocalRecord record, boolean isClearZero, PbNewTradeOrderFragment fragment) {

        //判断是否有拆单设置
        int chaidanCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QH", 0);
        int orderCount = PbSTD.StringToInt(record.mWTSL);
        int entrustType = 50;
        char timeCondition = PbJYDefine.TIME_CONDITION_GFD;
        char volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;

        if (orderMode == 9) {
            entrustType = 49;
            timeCondition = PbJYDefine.TIME_CONDITION_IOC;
            volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
        } else if (orderMode == 22) {
            entrustType = 49;
            timeCondition = PbJYDefine.TIME_CONDITION_IOC;
            volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
        } else if (orderMode == 26) {
            entrustType = 49;
            timeCondition = PbJYDefine.TIME_CONDITION_GFD;
            volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
        } else if (orderMode == 28) {
            entrustType = 51;
            timeCondition = PbJYDefine.TIME_CONDITION_IOC;
            volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
        } else if (orderMode == 29) {
            entrustType = 51;
            timeCondition = PbJYDefine.TIME_CONDITION_GFD;
            volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
        } else if (orderMode == 20) {
            entrustType = 71;
            timeCondition = PbJYDefine.TIME_CONDITION_IOC;
            volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
        } else if (orderMode == 21) {
            entrustType = 71;
            timeCondition = PbJYDefine.TIME_CONDITION_GFD;
            volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
        } else if (isFokPrice) {
            entrustType = 50;
            timeCondition = PbJYDefine.TIME_CONDITION_IOC;
            volumeCondition = PbJYDefine.VOLUME_CONDITION_ALL;
        } else if (isFakPrice) {
            entrustType = 50;
            timeCondition = PbJYDefine.TIME_CONDITION_IOC;
            volumeCondition = PbJYDefine.VOLUME_CONDITION_ANY;
        }

        if (chaidanCount > 0 && chaidanCount < orderCount) {
            if (splitBuyIds == null) {
                splitBuyIds = new ArrayList<>();
            }
            splitBuyIds.clear();
            submitSplitOrder(splitBuyIds, orderCount, chaidanCount, record, (char) entrustType, timeCondition, volumeCondition, '1', "0");
            fragment.onOrderRequested();
        } else {
            requestIds[5] = PbJYDataManager.getInstance().Request_WT(-1, sessionId, sessionType, record.mMarketCode, record.mStockCode, record.mMMLB, record.mKPBZ, record.mWTSL, record.mWTPrice, record.mGDZH, record.mXWH, record.mBDFlag, record.mSJType, (char) entrustType, timeCondition, volumeCondition, '1', "0");
            fragment.onOrderRequested();
        }

        if (isClearZero) {
            resetFlags();
            if (fragment != null) {
                fragment.refreshFokFakViews();
            }
        }
    }

    /**
     * When isAddTrendRecord is true, appends a deal point from the quote, with time set to
     * nUpdateTime divided by 1000. The first point is added only when total volume is non-zero,
     * and it takes currentCJ as its volume. Later points need a time no earlier than the last
     * point's and either a larger total volume or a changed price; their volume is the
     * total-volume difference. Example: last total 500 and new total 520 give volume 20, while the
     * same total at a new price gives volume 0.
     */
    public void addDealRecord(PbStockRecord stockNew, boolean isAddTrendRecord) {
        if (isAddTrendRecord) {
            PbDealRecord dealTemp = new PbDealRecord();
            dealTemp.time = stockNew.HQRecord.nUpdateTime / 1000;
            dealTemp.now = stockNew.HQRecord.nLastPrice;
            dealTemp.totalVolume = stockNew.HQRecord.volume;
            dealTemp.ccl = stockNew.HQRecord.dOpenInterest;
            dealTemp.inoutflag = (byte) stockNew.HQRecord.nTradeDirect;
            int dealLen = dealRecords.size();
            if (dealLen == 0) {
                if (stockNew.HQRecord.volume != 0) {
                    dealTemp.volume = stockNew.HQRecord.currentCJ;
                    dealRecords.add(dealTemp);
                }
            } else {
                if ((dealTemp.time >= dealRecords.get(dealRecords.size() - 1).time) && ((dealTemp.totalVolume > dealRecords.get(dealRecords.size() - 1).totalVolume) || (dealTemp.now != dealRecords.get(dealRecords.size() - 1).now))) {
                    dealTemp.volume = dealTemp.totalVolume - dealRecords.get(dealRecords.size() - 1).totalVolume;
                    dealRecords.add(dealTemp);
                }
            }
        }
    }

    /**
     * Updates the trend list from the quote, with time set to nUpdateTime divided by 100000, so
     * 93015000 and 93059000 both give 930. A later time appends a point while the list has at most
     * 1500 entries, so the list never exceeds 1501. The same time merges into the last point,
     * adding the volume and taking the new price. An earlier time is dropped.
     */
    public void addTrendRecord(PbStockRecord stockNew, boolean isAddTrendRecord) {
        if (isAddTrendRecord) {
            PbTrendRecord trendTemp = new PbTrendRecord();
            trendTemp.time = stockNew.HQRecord.nUpdateTime / 100000;
            trendTemp.volume = stockNew.HQRecord.currentCJ;
            trendTemp.now = stockNew.HQRecord.nLastPrice;
            int trendLen = trendRecords.size();
            if (trendLen == 0 || (trendTemp.time >= trendRecords.get(trendRecords.size() - 1).time)) {
                if (trendLen == 0 || (trendTemp.time > trendRecords.get(trendRecords.size() - 1).time)) {
                    if (trendLen <= 1500) {
                        trendRecords.add(trendTemp);
                    }
                } else {
                    PbTrendRecord trendRecordTemp = trendRecords.get(trendRecords.size() - 1);
                    trendRecordTemp.volume += trendTemp.volume;
                    trendRecordTemp.time = trendTemp.time;
                    trendRecordTemp.now = trendTemp.now;
                }
            }
        }
    }

    /**
     * Resets depositRate to 0 and minPrice to 0.01, then takes both from the first tradable-option
     * item whose code and trade market match currentStock, ignoring case. Without a contract,
     * trade data or a match, the defaults stay.
     */
    public void refreshPriceParams() {
        depositRate = 0.f;
        minPrice = 0.01f;
        if (currentStock != null) {
            String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(currentStock.MarketID, currentStock.GroupOffset);
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData != null) {
                CopyOnWriteArrayList<PbTradeDataItem> stockList = tradeData.getCanTradeOptionList();
                if (stockList != null && stockList.size() > 0) {
                    for (PbTradeDataItem item : stockList) {
                        if (item.hqCode.equalsIgnoreCase(currentStock.ContractID) && item.tradeMarket.equalsIgnoreCase(tradeMarket)) {
                            depositRate = PbSTD.StringToValue(item.strDWBZJ);
                            minPrice = PbSTD.StringToValue(item.strMinPrice);
                            PbSTD.subZeroAndDot(item.strMinPrice);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * A current option in PbGlobalData replaces currentCode. If a quote is cached, it becomes
     * currentStock; otherwise loadContractRecord builds one from the name table, which can leave
     * currentStock null. In both cases the method then subscribes quotes, refreshes the price
     * parameters and has the holder refresh its prices with isLocked.
     */
    public void loadCurrentOption(PbTradeOrderViewHolder holder) {
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            currentCode = PbGlobalData.getInstance().getCurrentOption();
        }

        if (currentCode != null) {
            PbStockRecord stockNew = new PbStockRecord();
            boolean hasQuoteData = queryHqByInfo(stockNew, currentCode, false);
            if (hasQuoteData) {
                currentStock = stockNew;
                subscribeQuotes(currentCode, null);
                refreshPriceParams();
                holder.refreshPrices(isLocked);
            } else {
                loadContractRecord(currentCode);
                subscribeQuotes(currentCode, null);
                refreshPriceParams();
                holder.refreshPrices(isLocked);
            }
        }
    }

    protected PbTradeData getTradeData() {
        return PbJYDataManager.getInstance().getCurrentTradeData();
    }

    /**
     * Returns the "data" array of today's entrust object from the current trade data.
     */
    public JSONArray getTodayEntrustArray() {
        return (JSONArray) getTradeData().GetDRWT().get("data");
    }

    /**
     * Splits record's quantity into close, open and remainder parts using matching holdings in
     * drwtData. Rows match on contract "63" and market "54", ignoring case, and on a side "112"
     * opposite the order's: a '1' order matches '0' rows, and any other side matches '1' rows.
     * Without a "data" array, the whole order goes to remainRecord and the method returns at once.
     */
    public void splitOrderAmounts(PbTradeLocalRecord record, boolean isSetPaiping) {
        //找到记录的持仓中是否包含当前的合约代码
        openRecord.clear();
        closeRecord.clear();
        remainRecord.clear();

        openRecord.mWTSL = "0";
        closeRecord.mWTSL = "0";
        remainRecord.mWTSL = "0";

        int openTemp;
        int closeTemp;
        if (drwtData != null) {
            JSONArray holdArray = (JSONArray) drwtData.get("data");
            if (holdArray == null) {
                remainRecord.mStockCode = record.mStockCode;
                remainRecord.mMarketCode = record.mMarketCode;
                remainRecord.mWTPrice = record.mWTPrice;
                remainRecord.mKPBZ = record.mKPBZ;
                remainRecord.mMMLB = record.mMMLB;
                remainRecord.mGDZH = record.mGDZH;
                remainRecord.mXWH = record.mXWH;
                remainRecord.mSJType = record.mSJType;
                remainRecord.mWTSL = record.mWTSL;
                return;
            }

            openTemp = 0;
            closeTemp = 0;
            boolean isFind = false;
            for (int i = 0; i < holdArray.size(); i++) {
                JSONObject holdDictionary = (JSONObject) holdArray.get(i);
                String stock = holdDictionary.getAsString("63");
                String market = holdDictionary.getAsString("54");
                String bs = holdDictionary.getAsString("112");
                //当前是卖出的话，相反的为买入持仓
                char value = record.mMMLB == '1' ? '0' : '1';
                if (record.mStockCode.equalsIgnoreCase(stock) && record.mMarketCode.equalsIgnoreCase(market) && value == bs.charAt(0)) {
                    closeRecord.mStockCode = stock;
                    closeRecord.mMarketCode = market;
                    openRecord.mStockCode = stock;
                    openRecord.mMarketCode = market;
                    remainRecord.mStockCode = stock;
                    remainRecord.mMarketCode = market;
                    // 支持平今的市场
                    if (PbTradeData.IsTradeMarketSupportPingJin(record.mMarketCode)) {
                        char holdKpbz = '2';
                        String tempSide = holdDictionary.getAsString("503");
                        if (tempSide != null) {
                            holdKpbz = tempSide.charAt(0);
                        }
                        if (holdKpbz == '1') {
                            boolean isAsOpen = PbSTD.StringToValue(holdDictionary.getAsString("112")) == 0.f;
                            closeRecord.mWTPrice = record.mWTPrice;
                            remainRecord.mWTPrice = record.mWTPrice;
                            String volume = holdDictionary.getAsString("137");
                            // The quantity comes from field "137". When that is "-99999999", it is
                            // field "135" minus GetDJSL for the row, floored at 0; for example, 8
                            // minus 10 gives 0.
                            if (volume.equalsIgnoreCase("-99999999")) {
                                int dsDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(stock, market, isAsOpen, 0);
                                int legalVolume = (int) PbSTD.StringToValue(holdDictionary.getAsString("135")) - dsDJSL;
                                if (legalVolume < 0) {
                                    legalVolume = 0;
                                }
                                volume = PbSTD.IntToString(legalVolume);
                            }
                            closeTemp = (int) PbSTD.StringToValue(volume);
                            closeRecord.mKPBZ = '2';
                            closeRecord.mMMLB = record.mMMLB;
                            remainRecord.mKPBZ = record.mKPBZ;
                            remainRecord.mMMLB = record.mMMLB;
                            closeRecord.mGDZH = record.mGDZH;
                            closeRecord.mXWH = record.mXWH;
                            closeRecord.mSJType = record.mSJType;
                            remainRecord.mGDZH = record.mGDZH;
                            remainRecord.mXWH = record.mXWH;
                            remainRecord.mSJType = record.mSJType;
                        } else {
                            boolean isAsOpen = PbSTD.StringToValue(holdDictionary.getAsString("112")) == 0.f;
                            openRecord.mWTPrice = record.mWTPrice;
                            remainRecord.mWTPrice = record.mWTPrice;
                            String volume = holdDictionary.getAsString("137");
                            if (volume.equalsIgnoreCase("-99999999")) {
                                int dsDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(stock, market, isAsOpen, 0);
                                int legalVolume = (int) PbSTD.StringToValue(holdDictionary.getAsString("135")) - dsDJSL;
                                if (legalVolume < 0) {
                                    legalVolume = 0;
                                }
                                volume = PbSTD.IntToString(legalVolume);
                            }
                            openTemp = (int) PbSTD.StringToValue(volume);
                            openRecord.mKPBZ = '1';
                            openRecord.mMMLB = record.mMMLB;
                            remainRecord.mKPBZ = record.mKPBZ;
                            remainRecord.mMMLB = record.mMMLB;
                            openRecord.mGDZH = record.mGDZH;
                            openRecord.mXWH = record.mXWH;
                            openRecord.mSJType = record.mSJType;
                            remainRecord.mGDZH = record.mGDZH;
                            remainRecord.mXWH = record.mXWH;
                            remainRecord.mSJType = record.mSJType;
                        }
                        isFind = true;
                    } else {
                        boolean isAsOpen = PbSTD.StringToValue(holdDictionary.getAsString("112")) == 0.f;
                        openRecord.mWTPrice = record.mWTPrice;
                        remainRecord.mWTPrice = record.mWTPrice;
                        String volume = holdDictionary.getAsString("137");
                        if (volume.equalsIgnoreCase("-99999999")) {
                            int dsDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(stock, market, isAsOpen, 0);
                            int legalVolume = (int) PbSTD.StringToValue(holdDictionary.getAsString("135")) - dsDJSL;
                            if (legalVolume < 0) {
                                legalVolume = 0;
                            }
                            volume = PbSTD.IntToString(legalVolume);
                        }
                        openTemp = (int) PbSTD.StringToValue(volume);
                        openRecord.mKPBZ = '1';
                        openRecord.mMMLB = record.mMMLB;
                        remainRecord.mKPBZ = record.mKPBZ;
                        remainRecord.mMMLB = record.mMMLB;
                        openRecord.mGDZH = record.mGDZH;
                        openRecord.mXWH = record.mXWH;
                        openRecord.mSJType = record.mSJType;
                        remainRecord.mGDZH = record.mGDZH;
                        remainRecord.mXWH = record.mXWH;
                        remainRecord.mSJType = record.mSJType;
                        isFind = true;
                    }
                }
            }
            if (!isFind) { // 当前合约没有持仓，直接记录在剩余委托中
                remainRecord.mStockCode = record.mStockCode;
                remainRecord.mMarketCode = record.mMarketCode;
                remainRecord.mWTSL = record.mWTSL;
                remainRecord.mWTPrice = record.mWTPrice;
                remainRecord.mKPBZ = record.mKPBZ;
                remainRecord.mMMLB = record.mMMLB;
                remainRecord.mGDZH = record.mGDZH;
                remainRecord.mXWH = record.mXWH;
                remainRecord.mSJType = record.mSJType;
            }
        } else {
            openTemp = 0;
            closeTemp = 0;
        }

        int ordertemp = (int) PbSTD.StringToValue(record.mWTSL);
        // When the order is smaller than close plus open, isSetPaiping fills the close part first,
        // and otherwise the open part is filled first. Example with close 3 and open 5: order 6
        // gives close 3 and open 3 with isSetPaiping, and open 5 and close 1 without it. Order 10
        // keeps 3 and 5 and leaves a remainder of 2.
        if (isSetPaiping) {
            if (ordertemp < (closeTemp + openTemp)) { // 下单数量小于开仓+平仓数量
                if (ordertemp > closeTemp) {
                    openTemp = ordertemp - closeTemp;
                } else {
                    openTemp = 0;
                    closeTemp = ordertemp;
                }
            }
        } else if (ordertemp < (closeTemp + openTemp)) { // 下单数量小于开仓+平仓数量
            if (ordertemp > openTemp) {
                closeTemp = ordertemp - openTemp;
            } else {
                openTemp = ordertemp;
                closeTemp = 0;
            }
        }

        int remainTemp = ordertemp - closeTemp - openTemp;
        closeRecord.mWTSL = String.valueOf(closeTemp);
        openRecord.mWTSL = String.valueOf(openTemp);
        remainRecord.mWTSL = String.valueOf(remainTemp);
    }

    /**
     * Maps a market type to priceSetType and returns that table's labels from index 5 on, so the
     * first five entries are never offered here; getPriceOption adds the 5 back. An unmatched type
     * returns an empty list and leaves priceSetType as it was. Types 1000 and 1001 set types 8 and
     * 9, which onPriceSelected never sets.
     */
    public ArrayList<String> getPriceOptions(int type) {
        ArrayList<String> items = new ArrayList<>();
        items.clear();
        if (type == 1020 || type == 1090) {
            priceSetType = 2;
            for (int i = 0; i < PbQqSJPopWindow.REMAIN_LIMIT_NAMES.length; i++) {
                if (i > 4) {
                    items.add(PbQqSJPopWindow.REMAIN_LIMIT_NAMES[i]);
                }
            }
        } else if (type == 1021 || type == 1091) {
            priceSetType = 3;
            for (int i = 0; i < PbQqSJPopWindow.BEST_PRICE_NAMES.length; i++) {
                if (i > 4) {
                    items.add(PbQqSJPopWindow.BEST_PRICE_NAMES[i]);
                }
            }
        } else if (type == 2000 || type == 2001 || type == 2090 || type == 21001 || type == 21005 || type == 22001) {
            priceSetType = 4;
            for (int i = 0; i < PbQqSJPopWindow.LIMIT_ONLY_NAMES.length; i++) {
                if (i > 4) {
                    items.add(PbQqSJPopWindow.LIMIT_ONLY_NAMES[i]);
                }
            }
        } else if (type == 2100 || type == 2101 || type == 2102 || type == 2190 || type == 21002 || type == 21006) {
            priceSetType = 5;
            for (int i = 0; i < PbQqSJPopWindow.PLAIN_MARKET_CODES.length; i++) {
                if (i > 4) {
                    items.add(PbQqSJPopWindow.PLAIN_MARKET_NAMES[i]);
                }
            }
        } else if (type == 21003 || type == 2200 || type == 21007 || type == 2201 || type == 2290 || type == 2202) {
            priceSetType = 6;
            for (int i = 0; i < PbQqSJPopWindow.PLAIN_MARKET_ALT_NAMES.length; i++) {
                if (i > 4) {
                    items.add(PbQqSJPopWindow.PLAIN_MARKET_ALT_NAMES[i]);
                }
            }
        } else if (type == 21004 || type == 2300 || type == 2390) {
            priceSetType = 7;
            for (int i = 0; i < PbQqSJPopWindow.BEST_LEVEL_NAMES.length; i++) {
                if (i > 4) {
                    items.add(PbQqSJPopWindow.BEST_LEVEL_NAMES[i]);
                }
            }
        } else if (type == 1000) {
            priceSetType = 8;
            for (int i = 0; i < PbQqSJPopWindow.FIVE_LEVEL_NAMES.length; i++) {
                if (i > 4) {
                    items.add(PbQqSJPopWindow.FIVE_LEVEL_NAMES[i]);
                }
            }
        } else if (type == 1001) {
            priceSetType = 9;
            for (int i = 0; i < PbQqSJPopWindow.IMMEDIATE_NAMES.length; i++) {
                if (i > 4) {
                    items.add(PbQqSJPopWindow.IMMEDIATE_NAMES[i]);
                }
            }
        } else if (type == 2400 || type == 2490) {
            priceSetType = 10;
            for (int i = 0; i < PbQqSJPopWindow.LIMIT_ONLY_ALT_NAMES.length; i++) {
                if (i > 4) {
                    items.add(PbQqSJPopWindow.LIMIT_ONLY_ALT_NAMES[i]);
                }
            }
        }

        return items;
    }

    /**
     * index is a position in the list from getPriceOptions, so list entry 0 maps to table entry 5.
     * Sets orderMode and selectedPriceText from the current priceSetType's tables. When
     * priceSetType matches no branch, the previous label is returned and orderMode is unchanged.
     */
    public String getPriceOption(int index) {
        if (priceSetType == 3) {
            orderMode = PbQqSJPopWindow.BEST_PRICE_CODES[index + 5];
            selectedPriceText = PbQqSJPopWindow.BEST_PRICE_NAMES[index + 5];
        } else if (priceSetType == 2) {
            orderMode = PbQqSJPopWindow.REMAIN_LIMIT_CODES[index + 5];
            selectedPriceText = PbQqSJPopWindow.REMAIN_LIMIT_NAMES[index + 5];
        } else if (priceSetType == 4) {
            orderMode = PbQqSJPopWindow.LIMIT_ONLY_CODES[index + 5];
            selectedPriceText = PbQqSJPopWindow.LIMIT_ONLY_NAMES[index + 5];
        } else if (priceSetType == 5) {
            orderMode = PbQqSJPopWindow.PLAIN_MARKET_CODES[index + 5];
            selectedPriceText = PbQqSJPopWindow.PLAIN_MARKET_NAMES[index + 5];
        } else if (priceSetType == 6) {
            orderMode = PbQqSJPopWindow.PLAIN_MARKET_ALT_CODES[index + 5];
            selectedPriceText = PbQqSJPopWindow.PLAIN_MARKET_ALT_NAMES[index + 5];
        } else if (priceSetType == 7) {
            orderMode = PbQqSJPopWindow.BEST_LEVEL_CODES[index + 5];
            selectedPriceText = PbQqSJPopWindow.BEST_LEVEL_NAMES[index + 5];
        } else if (priceSetType == 8) {
            orderMode = PbQqSJPopWindow.FIVE_LEVEL_CODES[index + 5];
            selectedPriceText = PbQqSJPopWindow.FIVE_LEVEL_NAMES[index + 5];
        } else if (priceSetType == 9) {
            orderMode = PbQqSJPopWindow.IMMEDIATE_CODES[index + 5];
            selectedPriceText = PbQqSJPopWindow.IMMEDIATE_NAMES[index + 5];
        } else if (priceSetType == 10) {
            orderMode = PbQqSJPopWindow.LIMIT_ONLY_ALT_CODES[index + 5];
            selectedPriceText = PbQqSJPopWindow.LIMIT_ONLY_ALT_NAMES[index + 5];
        }

        return selectedPriceText;
    }

    /**
     * currentStock must be non-null; returns false when its ContractID is null or empty.
     */
    public boolean hasContract() {
        if (TextUtils.isEmpty(currentStock.ContractID)) {
            return false;
        } else {
            return true;
        }
    }

}
