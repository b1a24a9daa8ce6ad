/*
 * Builds and runs a precious-metals order page as a fragment. initView allocates the request-id
 * slots, the reusable order records and the holdStockCopy position table. createContentView binds
 * the order form, the ViewFlipper pages and the two custom-keyboard listeners. Quote and trade
 * replies arrive in messageHandler, which matches each reply's function number and request number
 * against the requestIds slot written when that request was sent, then refreshes quoteJson,
 * accountJson, holdStockCopy and the views. The price field holds either typed digits (orderMode
 * -1) or a named price label set by updateOrderPrice, and chaoyiEnabled moves a named price by one
 * tick. Buy and sell taps go through requestOrder, which can split an order into close-today,
 * close and open legs with splitOrder before sending through PbJYDataManager, while
 * showLoadingAndWait and isAutoRefresh track whether a reply came back before the timeout.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbGJSTrendFiveView;
import com.galrero.pbmobile.customui.PbGjsKCView;
import com.galrero.pbmobile.customui.PbGjsSelfView;
import com.galrero.pbmobile.customui.PbGoldHYPopWindow;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.adapter.PbFastSearchAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhCCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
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
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbJYDefine;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    public static final String TAG = "PbGJSTradeOrderFragment";
    public static final int TAB_ORDER = 0;
    public static final int TAB_CANCEL = 1;
    public static final int TAB_POSITION = 2;
    public static final int TAB_QUERY = 3;
    public static final int TAB_MORE = 4;
    public static final int MODE_NORMAL = 0;
    public static final int PAGE_MAIN = 0;
    public static final int STATE_IDLE = 0;
    public static final int VIEW_KC = 0;
    public static final int VIEW_TREND = 1;
    public static final int VIEW_FIVE = 2;
    public static final int VIEW_SELF = 3;
    public static final int VIEW_MENU = 12;
    public static final int DIRECTION_BUY = 200;
    public static final int DIRECTION_SELL = 201;
    public static final int OFFSET_OPEN = 202;
    public static final int OFFSET_CLOSE = 203;
    public static final int OFFSET_CLOSE_TODAY = 204;
    public static final int OFFSET_AUTO = 205;

    public static final int CLICK_LEFT = 100;
    public static final int CLICK_RIGHT = 101;
    public static final int OPTION_SWITCH = 0;
    public static final int OPTION_RESET = 1;
    private static final String CHAO_YI = "超一";
    private static final int MSG_TREND = 1;
    private static final int MSG_FIVE = 2;
    private static final int MSG_MENU = 4;
    private static final int MSG_SORT_DESC = 7;
    private static final int MSG_SORT_ASC = 10;
    private static final int MSG_BUY_REFRESH = 11;

    View mHeaderView;

    private TextView mNameText;

    private ImageView mIconImage;
    private TextView mDealTypeText;
    private TextView mPointText;
    private TextView mHandsText;
    private TextView mPriceTypeText;
    private TextView mTriggerPriceText;
    private TextView mConditionText;
    private TextView mAppendText;
    private TextView mMarketValueText;
    private TextView mPositionText;
    private TextView mDirectionText;
    private TextView mPriceValueText;
    private TextView mDepositText;
    private TextView mRemarkText;

    private View mPriceArea;
    private EditText mCodeEdit;
    private EditText mTriggerEdit;
    private View mOrderButton;

    private RadioGroup mDirectionGroup;
    private RadioButton mBuyButton;
    private RadioButton mSellButton;

    private View mQueryView;
    private View mOrderView;

    private TextView mLeftTabText;
    private TextView mRightTabText;

    private RadioGroup mOffsetGroup;
    private RadioGroup mPriceTypeGroup;
    private RadioButton mOpenButton;
    private RadioButton mCloseButton;
    private RadioButton mCloseTodayButton;
    private ImageView mMoreImage;
    public int mQuoteType = 1;

    private ImageView mArrowImage;

    private boolean mIsReleased = false;

    private JSONObject mFundData;
    private JSONObject mPositionData;
    private JSONObject mOrderData;
    private JSONObject mDealData;
    private JSONArray mRecordArray;
    private JSONObject mQueryData;

    private TextView mFundKeyText;
    private TextView mFundValueText;
    private TextView mFundStatusText;
    private TextView mFundStatusColorText;
    private TextView[] mFiveKeyTexts;
    private TextView[] mFiveValueTexts;
    private double mAvailableFund;
    public static final int QUERY_MARKET_VALUE = 2;
    public static final int QUERY_FUND = 3;
    public static final int QUERY_POSITION = 0;
    public static final int QUERY_TODAY_ORDER = 1;
    public static final int QUERY_TODAY_DEAL = 2;
    public static final int QUERY_HISTORY_ORDER = 5;

    ArrayList<PbStockSearchDataItem> mSelfSearchItems;
    ArrayList<PbStockSearchDataItem> mAllSearchItems;

    public PbTradeLocalRecord mCurrentRecord;
    public PbTradeLocalRecord mSavedRecord;
    public PbTradeLocalRecord mKLineRecord;
    public PbTradeLocalRecord mSellRecord;
    public ArrayList<Integer> mAmountList;
    private PbCodeInfo mSelectedCodeInfo;

    private int[] mPriceColors;
    private int[] mIndexArray;

    private int mRefreshCount = 0;
    private long mLastClickTime = 0L;

    private int mBuySellFlag = 0;

    public boolean mNoPositionCache = false;

    public boolean mFastSwitchTab = false;

    private int mDirection = DIRECTION_SELL;
    private int mOffset = OFFSET_CLOSE;
    private int mPriceRate = 1;
    private int mMenuIndex = -1;
    private int mSubMenuIndex = 2;
    private String mInputText;
    private boolean mShowThirdMenu = false;

    /**
     * Same lifecycle as priceTimer: null when idle.
     */
    private Timer mCodeTimer = null;
    private Timer mQueryTimer = null;

    private int mLastMenuPosition = -1;
    private boolean mKLineSwitched = false;

    private int mKLineType = 1;
    private int mKLinePeriod = 1;
    private int mStartIndex = 0;
    private int mEndIndex = 0;
    private int mRefreshInterval = 15;
    private int mPageIndex = 1;
    private boolean mFirstShow = true;
    private int mPriceType = 0;
    private char mDirectionChar;
    private char mOffsetChar;
    private int mMaxBuyCount;
    private int mMaxSellCount;
    private String mLoadingText;

    public static final int LEVEL_COUNT = 5;
    /**
     * Used by updateOrderPrice whenever chaoyiEnabled is set: the chosen mode's label loses its
     * last character and this text is appended, so the price field shows the over-price form of
     * that named mode.
     */
    private static final String CHAOYI_LABEL = "超一";
    public static final int PRICE_OPPONENT = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_BUY_CLOSE = 2;
    /**
     * Shares the value 2 with MODE_BUY_CLOSE and MODE_2. refreshPriceDisplay reuses it as the
     * holdState value for matched rows that disagree on field 503, and that value then leaves
     * displayState unchanged.
     */
    public static final int MODE_NEUTRAL = 2;
    public static final int MODE_2 = MODE_BUY_CLOSE;
    /**
     * Value 3 has two roles. currentMode equal to MODE_3 means the trend page is the flipper's
     * page, and as a price mode it selects quote field 70 in resolveKJFSPrice, resolvePriceByMode
     * and resolveFixedPrice.
     */
    public static final int MODE_3 = 3;
    public static final int MODE_0 = 0;
    /**
     * Value 1 is the starting currentMode, which matches positionView being the only flipper child
     * after createContentView. refreshAll rebuilds positions only while currentMode still equals
     * it.
     */
    public static final int MODE_QUICK = 1;

    ArrayList<PbStockSearchDataItem> searchResults;
    ArrayList<PbStockSearchDataItem> searchHistory;
    View rootView2;

    /**
     * Index of the page that showPageView last placed in contentFlipper. Handlers test it to
     * decide whether the trend, K or self page needs a redraw. It is kept apart from
     * currentTabIndex, which switchPage updates even when rebuild is false.
     */
    private int currentMode = MODE_QUICK;
    private TextView codeNameText;

    private PbQqSJPopWindow popWindow;
    private PbTrendLineView trendLineView;
    /**
     * Both ids are set to 802201 in initView and are passed as the first two arguments of every
     * quote and trade request made in this class.
     */
    private int sessionId;  //交易会话id
    private int accountIndex;   //交易账号ID

    /**
     * The selected contract as market plus code. subscribeQuotes sets it when given a code, and
     * refreshCurrentOption and refreshOption copy it from the global option. While it is null, a
     * 1002 push only redraws positions.
     */
    private PbCodeInfo currentCode2 = null;
    /**
     * Quote record of the selected contract. While it is null the price helpers return an empty
     * string, the tick and amount buttons do nothing, requestOrder returns at once and
     * updateButtonVisibility hides the quantity labels.
     */
    private PbStockRecord currentStock = null;
    private EditText priceEdit;
    private TextView holdText;
    /**
     * FOK flag. priceKeyListener keeps at most one of fokChecked and fakChecked true, and
     * updateOrderPrice clears both when a market-type price mode is chosen.
     */
    public boolean fokChecked = false;
    private PbAutoScaleTextView priceText;
    private TextView amountText;
    private PbStockDigitKeyBoard digitKeyBoard;//数字键盘
    private PbStockZMKeyBoard letterKeyBoard;//字母键盘
    private PbQHOrderCountKeyBoard countKeyBoard;
    private PbQQCodePriceKeyBoard priceKeyBoard;
    /**
     * Self page, created lazily by switchPage(4) and updated on every 1002 push while currentMode
     * is 4.
     */
    private PbGjsSelfView selfView;

    /**
     * Filled by queryModule in initView. mModuleObj is cast to PbTradeRequestService for
     * reconnects in the 1004 branch and for the sync call in refreshOrders.
     */
    private PbModuleObject tradeModule;

    /**
     * Open leg of a quick reverse. handleReverseMessage pairs it with buyOpenRecord, which carries
     * the close leg, and both get the same quantity.
     */
    public PbTradeLocalRecord buyRecord;
    /**
     * Request ids of split order batches. Each 6021 reply whose id is still listed removes that
     * id, and isAutoRefresh turns true only when the list becomes empty, so the timeout in
     * showLoadingAndWait waits for every batch.
     */
    public ArrayList<Integer> orderIds;

    /**
     * Position data from GetHoldStock. Several methods reassign it before reading it, so its
     * contents always come from the latest trade data rather than being cached across replies.
     */
    private JSONObject accountJson;
    private JSONObject accountJson2;
    /**
     * Cancellable orders from GetDRWT_CD, refreshed on each 6019 reply. The 1002 branch uses a
     * local list of the same name instead.
     */
    private JSONArray dealedArray;
    /**
     * Twenty request-number slots, allocated in initView. The slots written here are 0 trend, 1
     * subscribe, 2 hold stock, 3 tick, 5 single order, 6 and 8 quantity queries, 10 unsplit close
     * and 12 cancel. A reply is routed by comparing its requestNO with these slots, so once a
     * newer request overwrites a slot, a late reply to the older request falls through to the next
     * branch.
     */
    private int[] requestIds;
    /**
     * Holds four counts, not widths. Each 6044 reply stores its field 250 at the index tied to its
     * slot (slot 6 to index 0, 7 to 1, 8 to 2, 9 to 3). showSummaryCounts displays them, and
     * clearPriceLabels zeroes them whenever the price changes.
     */
    private int[] columnWidths;
    /**
     * Shared lists obtained from PbGlobalData in initView. This class clears and refills them in
     * place, so every other holder of the same list objects sees each change.
     */
    private ArrayList<PbTrendRecord> trendRecords;
    private ArrayList<PbDealRecord> dealRecords;
    /**
     * Price-type label from the last 100010 message with a non-empty "sjlx" value. requestOrder
     * sends it instead of the resolved price when that price equals the literal checked there.
     */
    private String marketPriceText;
    /**
     * Delay in milliseconds from getOrderDelay. startRefreshTimer uses it both as the first delay
     * and as the period.
     */
    private long lastTickTime = 0L;
    private int lastPosition = 0;
    /**
     * -1 means the price field holds typed digits. 0 to 2 are the named modes handled by
     * refreshPriceDisplay and the resolve helpers, and other values come from the popup code
     * tables in updateOrderPrice. Changes that should also update the over-price key go through
     * setOrderMode.
     */
    private int orderMode = -1;
    /**
     * When true, a named price is moved by one priceTick through getPriceByStep, using the same
     * direction flags as the add-price and reduce-price buttons. setOrderMode always clears it,
     * which is why setListener saves and restores it.
     */
    private boolean chaoyiEnabled = false;
    /**
     * showLoadingAndWait sets it false and replies set it back to true. If it is still false when
     * the countdown ends, a connect error -2000 is sent through the handler.
     */
    private boolean isAutoRefresh = true;

    /**
     * Receives every quote and trade callback for this page. Messages without a Bundle, or that
     * preHandleMessage rejects, are dropped before any routing.
     */
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            msg.getData();

            Bundle bundle = msg.getData();
            // Without a Bundle there is no module id or request number to route on, so the message
            // is ignored.
            if (bundle == null) {
                return;
            }
            // preHandleMessage is inherited from PbBaseFragment; a false return ends handling
            // here.
            if (!preHandleMessage(msg)) {
                return;
            }

            int moduleId = bundle.getInt("moduleId");
            int subId = bundle.getInt("reservId");
            int requestNo = bundle.getInt("requestNO");
            int funcNo = bundle.getInt("functionNO");
            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
            // Messages from module 90002 are handled only when their reservId equals the current
            // trade cid, so replies for another connection are skipped. Messages from any other
            // module always pass.
            if (moduleId != 90002 || subId == PbJYDataManager.getInstance().getCurrentCid()) {
                switch (msg.what) {
                    // Data replies. Each branch below is chosen by function number and, where a
                    // slot is named, by the request number stored when that request was sent.
                    case 1000:
                        bundle.getInt("isLastPack");
                        bundle.getInt("size");
                        if (jData != null) {
                            // Field "1" holds the reply status. The order and cancel branches
                            // treat a negative value as failure and then show field "2" through
                            // getOrderErrorMessage.
                            int errorno = PbSTD.StringToInt(jData.getAsString("1"));

                            // Trend data is accepted only for the id in slot 0, written by
                            // requestTrendQuery. The list is refilled in place because
                            // trendRecords is shared with PbGlobalData and the trend view.
                            if (requestIds[0] == requestNo && funcNo == 11) {
                                ArrayList<PbTrendRecord> trendList = PbHQDataManager.getInstance().parseHQTrendData(jData, currentStock);
                                if (trendList != null) {
                                    trendRecords.clear();
                                    trendRecords.addAll(trendList);
                                }
                                // The trend view is redrawn only while the trend page is the
                                // current flipper page.
                                if (currentMode == MODE_3) {
                                    trendLineView.refreshDefault();
                                }
                            } else if (requestIds[3] == requestNo && funcNo == 12) {
                                // Tick detail for the id in slot 3, written by queryTick. A null
                                // parse result leaves the previous deal records as they were.
                                ArrayList<PbDealRecord> dealList = PbHQDataManager.getInstance().parseHQDetailData(jData);
                                if (dealList != null) {
                                    dealRecords.clear();
                                    dealRecords.addAll(dealList);
                                }
                            } else if (funcNo == 6012) {
                                // Money replies are taken for any request number; loadMoney
                                // replaces quoteJson and refreshZjItems then writes the configured
                                // fields.
                                loadMoney();
                                refreshZjItems();
                            } else if (requestIds[2] == requestNo && funcNo == 6014) {//持仓
                                // The order matters: accountJson is refreshed first,
                                // subscribeQuotes adds every held contract, refreshHoldStock(true)
                                // rebuilds holdStockCopy and the position page, and
                                // updateTotalProfit reads both.
                                accountJson = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
                                subscribeQuotes(null, null);
                                refreshHoldStock(true);
                                updateTotalProfit();
                            } else if (funcNo == 6044) {
                                // Quantity replies: only the first row's field "250" is used.
                                // Example: a reply for the id in slot 8 with "250" equal to "12"
                                // sets columnWidths[2] to 12, and showSummaryCounts then writes 12
                                // into infoText9.
                                JSONArray array = (JSONArray) jData.get("data");
                                if (array != null && array.size() > 0) {
                                    JSONObject json = (JSONObject) array.get(0);
                                    //按请求号写入对应位置的数量
                                    if (requestIds[6] == requestNo) {
                                        columnWidths[0] = Integer.valueOf(json.getAsString("250"));
                                    } else if (requestIds[7] == requestNo) {
                                        columnWidths[1] = Integer.valueOf(json.getAsString("250"));
                                    } else if (requestIds[8] == requestNo) {
                                        columnWidths[2] = Integer.valueOf(json.getAsString("250"));
                                    } else if (requestIds[9] == requestNo) {
                                        columnWidths[3] = Integer.valueOf(json.getAsString("250"));
                                    }
                                    // updateButtonVisibility runs next so that the labels shown
                                    // match the current order type and holdings.
                                    showSummaryCounts(columnWidths);
                                    updateButtonVisibility();
                                }
                            } else if (funcNo == 6021
                                    && (requestNo == requestIds[5] || requestNo == requestIds[10]
                                    || requestNo == requestIds[11])) {
                                //委托返回
                                isAutoRefresh = true;
                                // Replies for the single-order slots 5, 10 and 11 first end the
                                // wait and close the loading dialog, then report the result.
                                hideLoading();
                                String errTxt;
                                // A negative status shows the server message in the shared alert.
                                // Success re-queries today's orders and toasts the order number
                                // from field "65" of the first data row, or an empty number when
                                // there are no rows.
                                if (errorno < 0) {//错误
                                    errTxt = getOrderErrorMessage(jData);
                                    showOrderAlert("委托", errTxt);
                                } else {//正确
                                    resetOrderHint();

                                    // Re-querying today's orders starts a chain: the 6019 branch
                                    // then re-queries positions and money.
                                    requestDrwt();//重新获取当日委托
                                    String ordrid = "";
                                    JSONArray array = (JSONArray) jData.get("data");
                                    if (array != null && array.size() > 0) {
                                        JSONObject wtbhItem = (JSONObject) array.get(0);
                                        if (wtbhItem != null) {
                                            ordrid = wtbhItem.getAsString("65");
                                        }
                                    }
                                    errTxt = String.format("委托编号：%s", ordrid);
                                    Toast.makeText(activity, errTxt, Toast.LENGTH_SHORT).show();
                                }
                            } else if (funcNo == 6021) {
                                // Split batches. A reply counts only if its request id is still in
                                // orderIds; replies for ids not listed are ignored.
                                if ((orderIds.size() > 0) && (orderIds.contains(requestNo))) {
                                    // The cast to Object selects List.remove(Object), which
                                    // removes the id by value; remove(int) would treat the id as a
                                    // list position. Example: with ids 41, 42 and 43, the reply
                                    // for 41 leaves [42, 43] and isAutoRefresh stays false.
                                    orderIds.remove((Object) requestNo);
                                    if (orderIds.size() == 0) {
                                        isAutoRefresh = true;
                                    }
                                    // The loading dialog closes on the first batch reply, while
                                    // isAutoRefresh waits for the last one.
                                    hideLoading();
                                    String errTxt;
                                    if (errorno < 0) {//错误
                                        errTxt = getOrderErrorMessage(jData);
                                        showOrderAlert("委托", errTxt);
                                    } else {//正确
                                        requestDrwt();//重新获取当日委托
                                        JSONArray array = (JSONArray) jData.get("data");
                                        if (array != null && array.size() > 0) {
                                            JSONObject wtbhItem = (JSONObject) array.get(0);
                                            errTxt = String.format("委托编号：%s", wtbhItem.getAsString("65"));
                                            Toast.makeText(activity, errTxt, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            } else if (funcNo == 6019) {//当日委托返回
                                // Today's orders reply. It stores the cancellable list and today's
                                // orders, then chains hold-stock and money queries. The K page is
                                // refreshed only while currentMode equals MODE_BUY_CLOSE (2).
                                isAutoRefresh = true;
                                hideLoading();
                                {
                                    dealedArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                                    accountJson2 = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
                                    requestHoldStockQuery(null, null);
                                    requestMoney();
                                    if (currentMode == MODE_BUY_CLOSE) {
                                        refreshKChart();
                                    }
                                }
                            } else if (funcNo == 6022) {//撤单
                                // Cancel reply: any status ends the wait. The toast shows the
                                // server message on failure and a fixed text on success.
                                isAutoRefresh = true;
                                hideLoading();
                                String errTxt = getOrderErrorMessage(jData);
                                if (errorno < 0) {//错误
                                    Toast.makeText(activity, errTxt, Toast.LENGTH_SHORT).show();
                                } else {//正确
                                    Toast.makeText(activity, "撤单请求已发送成功", Toast.LENGTH_SHORT).show();
                                }
                                // Today's orders are queried again 1.5 s later.
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestDrwt();
                                    }
                                }, 1500);
                            }
                        }
                        break;
                    // msg.obj carries a price string. When a contract is selected, it replaces the
                    // price field and switches to typed mode; setOrderMode(-1) also clears the
                    // over-price flag, then the counts are cleared and a quantity query runs after
                    // 100 ms.
                    case 11: {
                        String price = (String) msg.obj;
                        if (currentStock != null && !TextUtils.isEmpty(price)) {
                            priceEdit.setText(price);
                            orderMode = -1;
                            setOrderMode(-1);
                            clearPriceLabels();
                            schedulePriceCheck(100L);
                        }
                        break;
                    }
                    // Quote push, handled only for module 90000 once trade data is loaded. The
                    // self page refreshes while currentMode is 4. With a selected contract, the
                    // record is re-read from the quote cache and appended to the trend and deal
                    // lists before the form is redrawn; without one, only positions are redrawn.
                    case 1002: {
                        if (PbJYDataManager.getInstance().getCurrentTradeData() != null && moduleId == 90000) {
                            if (currentMode == 4 && selfView != null) {
                                selfView.update();
                            }

                            PbStockRecord item = new PbStockRecord();
                            if (currentCode2 != null) {
                                if (PbHQDataManager.getInstance().getHQData_Other().getData(item, currentCode2.MarketID, currentCode2.ContractID, false)) {
                                    currentStock = item;
                                    refreshStockViews();
                                    addTrendRecord(item, true);
                                    addDealRecord(item, true);
                                    if (currentMode == MODE_3 && trendLineView != null) {
                                        trendLineView.setStockData(currentStock, null);
                                        trendLineView.refreshDefault();
                                    }
                                    // isRefresh true keeps the code and name text as they are, so
                                    // a push never overwrites what the user is typing.
                                    refreshStock("", false, true);
                                    refreshFiveLevel();
                                    refreshHoldStock(false);
                                }
                            } else {
                                refreshHoldStock(false);
                            }

                            // Profit is recomputed on every push because it uses quote field 5 of
                            // each held contract.
                            updateTotalProfit();

                            // Scans the cancellable orders. The first one whose contract quote was
                            // just updated and for which getOrderDelay returns a positive delay
                            // starts the hold-stock refresh timer, and break ends the scan there.
                            JSONArray dealedArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                            if (dealedArray != null) {
                                for (int index = 0; index < dealedArray.size(); index++) {
                                    JSONObject dealedItem = (JSONObject) dealedArray.get(index);
                                    String value = dealedItem.getAsString("54");
                                    String contractCode = dealedItem.getAsString("63");
                                    StringBuffer codeBuffer = new StringBuffer();
                                    // codeBuffer receives the quote-side code, and the return
                                    // value is the quote market id.
                                    int marketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(value, contractCode, codeBuffer, null);
                                    item = new PbStockRecord();
                                    if (PbHQDataManager.getInstance().getHQData_Other().getData(item, (short) marketId, codeBuffer.toString(), true)) {
                                        if (item.HQRecord.bNewUpdated) {
                                            long timeDelay = getOrderDelay(dealedItem, item);
                                            if (timeDelay > 0) {
                                                lastTickTime = timeDelay;
                                                startRefreshTimer();
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // Resets lastPosition and rebuilds positions, resubscribing the held
                    // contracts.
                    case 10:
                        lastPosition = 0;
                        refreshHoldStock(true);
                        break;
                    // arg1 is the tapped position row, which selectOrderStock toggles as the
                    // selection.
                    case 100000: {
                        int subTopId = msg.arg1;
                        selectOrderStock(subTopId);
                        break;
                    }
                    // Error reply. The text is field "2" of jData, falling back to a fixed timeout
                    // message when that field is missing or empty.
                    case 1003: {
                        msg.getData();
                        Bundle errorBundle = msg.getData();
                        if (errorBundle == null && moduleId == 90002) {
                            showOrderAlert("提示", "发送数据超时");
                            break;
                        }
                        JSONObject errorItem = (JSONObject) errorBundle.getSerializable("jData");
                        String error;
                        if (errorItem != null) {
                            error = errorItem.getAsString("2");
                        } else {
                            error = null;
                        }
                        String errTxt = error == null || error.isEmpty() ? "发送数据超时" : error;
                        showOrderAlert("提示", errTxt);
                        break;
                    }
                    // Status change. For module 90000, status 20 resubscribes the current contract
                    // and re-queries tick and trend data; any other status of that module is
                    // ignored.
                    case 1004: {
                        msg.getData();
                        Bundle statusBundle = msg.getData();
                        if (statusBundle != null) {
                            int status = bundle.getInt("status");
                            if (moduleId == 90000) {
                                if (status == 20) {
                                    subscribeQuotes(currentCode2, null);
                                    queryTick();
                                    requestTrendQuery();
                                }
                                break;
                            }
                            // For other modules, a missing jData means a bare status. Only module
                            // 90002 with status -1 or -2 reaches the reconnect, which passes the
                            // message's own reservId as the connection id.
                            JSONObject errorItem = (JSONObject) statusBundle.getSerializable("jData");
                            if (errorItem == null) {
                                subId = statusBundle.getInt("reservId", 0);
                                status = statusBundle.getInt("status", 0);
                                if (statusBundle.getInt("moduleId", 0) != 90002 || status != -1 && status != -2) {
                                    break;
                                }
                                if (tradeModule != null) {
                                    ((PbTradeRequestService) tradeModule.mModuleObj).WTReconnect(sessionId, accountIndex, subId, "");
                                    break;
                                }
                            }
                            // With jData present, its field "2" is shown as an alert.
                            String error = errorItem.getAsString("2");
                            showOrderAlert("提示", error);
                        }
                        break;
                    }
                    // Session timeout. The dialog cannot be cancelled; its confirm drops the popup
                    // and keyboard references, so they are rebuilt on next use, and runs UI
                    // command 802002.
                    case 504:
                        new PbAlertDialog(activity).build()
                                .setTitle("提示")
                                .setMessage("在线时间超时，请重新登录")
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popWindow = null;
                                        priceKeyBoard = null;
                                        countKeyBoard = null;
                                        digitKeyBoard = null;
                                        letterKeyBoard = null;
                                        Intent intent = new Intent();
                                        intent.putExtra("pageId", 802002);
                                        PbUICommand command = new PbUICommand(802002, activity, intent, true);
                                        PbUIManager.getInstance().execUICommand(command);
                                    }
                                }).show();
                        break;
                    // Close-all request for the position row in arg1.
                    case 100001: {
                        int evnetId = msg.arg1;
                        handleCloseMessage(msg);
                        break;
                    }
                    // Quick reverse for the position row in arg1.
                    case 100002: {
                        int evnetId = msg.arg1;
                        handleReverseMessage(msg);
                        break;
                    }
                    // Unlike the other cases, the index comes from the bundle key "pos" and
                    // selects an entry of codeInfoList.
                    case 100032: {
                        int pos = bundle.getInt("pos");
                        selectCodeInfo(pos);
                        break;
                    }
                    // arg1 is an index into the cancellable order list read by cancelEntrust.
                    case 100011: {
                        int evnetId = msg.arg1;
                        cancelEntrust(evnetId);
                        break;
                    }
                    // A single search hit is selected automatically only when the typed text
                    // equals its name, extcode, code or jianpin, ignoring case; several hits wait
                    // for an explicit pick.
                    case 100003:
                        if (searchResults.size() == 1) {
                            PbStockSearchDataItem result2 = searchResults.get(0);
                            String cell = codeNameText.getText().toString();
                            if (cell.equalsIgnoreCase(result2.name) || cell.equalsIgnoreCase(result2.extcode)
                                    || cell.equalsIgnoreCase(result2.code) || cell.equalsIgnoreCase(result2.jianpin)) {
                                onStockSelected(result2);
                            }
                        }
                        break;
                    // Price-type pick from the popup under key "sjlx". An empty value restores the
                    // default mode and over-price flag from preferences; otherwise the label is
                    // mapped and kept in marketPriceText. setOrderMode(-1) runs first, so the
                    // over-price flag stays false unless the preference sets it again.
                    case 100010: {
                        setOrderMode(-1);
                        String type = msg.getData().getString("sjlx");
                        if (type.isEmpty()) {
                            orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_GJS", 0);
                            chaoyiEnabled = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", false);
                            updateOrderPrice(PbQqSJPopWindow.REMAIN_LIMIT_NAMES[orderMode]);
                        } else {
                            updateOrderPrice(type);
                            marketPriceText = type;
                        }
                        refreshPriceDisplay();
                        clearPriceLabels();
                        schedulePriceCheck(100L);
                        break;
                    }
                    // arg1 is a position in the filtered self list that selectSelfStock rebuilds.
                    case 100020: {
                        selectSelfStock(msg.arg1);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };
    private TextView infoText1;
    private View  addPriceButton;
    private View limitPriceUpView;
    private EditText amountEdit;
    public boolean fakChecked = false;

    /**
     * Shared by the price keyboard and the count keyboard, since setListener passes this listener
     * to both, so one switch covers price keys, count keys and the FOK and FAK toggles.
     */
    private View.OnClickListener priceKeyListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                // Named price keys set the mode, put that mode's REMAIN_LIMIT_NAMES label in the
                // field, redraw the side prices, clear the counts and re-query quantities after
                // 100 ms. updateOrderPrice maps the label back through the current layout's table,
                // so the final orderMode comes from that table.
                case R.id.btn_price_duishoujia:
                    setOrderMode(PRICE_OPPONENT);
                    updateOrderPrice(  PbQqSJPopWindow.REMAIN_LIMIT_NAMES[0]);
                    refreshPriceDisplay();
                    clearPriceLabels();
                    schedulePriceCheck(100);//延迟检查
                    break;
                case R.id.btn_price_zuixinjia:
                    setOrderMode(1);
                    updateOrderPrice(  PbQqSJPopWindow.REMAIN_LIMIT_NAMES[1]);
                    refreshPriceDisplay();
                    clearPriceLabels();
                    schedulePriceCheck(100);//延迟检查
                    break;
                case R.id.btn_price_guadanjia:
                    setOrderMode(MODE_NEUTRAL);
                    updateOrderPrice(  PbQqSJPopWindow.REMAIN_LIMIT_NAMES[2]);
                    refreshPriceDisplay();
                    clearPriceLabels();
                    schedulePriceCheck(100);//延迟检查
                    break;
                // Over-price key. It is ignored unless the keyboard allows it. It turns
                // chaoyiEnabled on and re-applies the current named mode, which needs orderMode to
                // be a valid REMAIN_LIMIT_NAMES index; setOrderMode enables the key only for modes
                // 0 to 2.
                case R.id.btn_price_chaojia:
                    if(priceKeyBoard.isOverPriceEnabled() == false) return;
                        if(!chaoyiEnabled)
                        {
                            chaoyiEnabled = true;
                        }
                    updateOrderPrice(PbQqSJPopWindow.REMAIN_LIMIT_NAMES[orderMode]);
                    refreshPriceDisplay();
                    clearPriceLabels();
                    schedulePriceCheck(100);//延迟检查
                    break;
                // Digit keys append only when the field already holds typed digits and the
                // over-price flag is off; a named label is replaced instead. Example: "3.1" in
                // typed mode plus 5 gives "3.15", while a label plus 5 gives "5".
                case R.id.btn_price_0:
                case R.id.btn_price_1:
                case R.id.btn_price_2:
                case R.id.btn_price_3:
                case R.id.btn_price_4:
                case R.id.btn_price_5:
                case R.id.btn_price_6:
                case R.id.btn_price_7:
                case R.id.btn_price_8:
                case R.id.btn_price_9:
                    String priceTxt = ((Button)view).getText().toString();
                    if((priceEdit.getText().length()!=0) && (orderMode == -1) && (!chaoyiEnabled))
                    {
                        if (priceTxt != null)
                        {
                            String edtTxt = priceEdit.getText().toString() + priceTxt;
                            priceEdit.setText(edtTxt);
                        }
                    }
                    else
                    {
                        priceEdit.setText(priceTxt);
                    }
                    // Any digit switches to typed mode: the mode becomes -1, the type text shows
                    // limit entry, and the price-type popup goes back to its first entry and
                    // closes.
                    setOrderMode(-1);
                    orderMode = -1;
                    infoText1.setText(activity.getResources().getString(R.string.IDS_QHXianJiaWeitTuo));
                    if(popWindow!=null)
                    {
                        popWindow.setSelection(0);
                        if(popWindow.isShowing())
                        {
                            popWindow.dismiss();
                        }
                    }
                    // Both tick buttons are enabled again because updateOrderPrice disables them
                    // for market-type modes.
                    limitPriceUpView.setEnabled(true);
                    addPriceButton.setEnabled(true);
                    refreshPriceDisplay();
                    clearPriceLabels();
                    schedulePriceCheck(100);//延迟检查
                    break;

                // The point key uses the same append-or-replace rule as digits, so a point typed
                // over a label leaves just ".".
                case R.id.btn_price_point:
                    String pointTxt = ((Button)view).getText().toString();
                    if((priceEdit.getText().length()!=0) && (orderMode == -1) && (!chaoyiEnabled))
                    {
                        if (pointTxt != null)
                        {
                            String edtTxt = priceEdit.getText().toString() + pointTxt;
                            priceEdit.setText(edtTxt);
                        }
                    }
                    else
                    {
                        priceEdit.setText(pointTxt);
                    }
                    setOrderMode(-1);
                    orderMode = -1;
                    refreshPriceDisplay();
                    clearPriceLabels();
                    schedulePriceCheck(100);//延迟检查
                    break;

                // Delete trims one character of typed digits. On a named or over-price label it
                // clears the whole field, because such a label is not edited character by
                // character.
                case R.id.btn_price_del:
                    if((orderMode == -1) && (chaoyiEnabled == false))
                    {
                        if(priceEdit.getText().length() > 0)
                        {
                            String edtTxt = priceEdit.getText().toString();
                            edtTxt = edtTxt.substring(0, edtTxt.length() - 1);
                            priceEdit.setText(edtTxt);
                        }
                    }
                    else
                    {
                        priceEdit.setText("");
                    }
                    setOrderMode(-1);
                    orderMode = -1;
                    refreshPriceDisplay();
                    clearPriceLabels();
                    schedulePriceCheck(100);//延迟检查
                    break;

                // The done key only closes the keyboard; the field keeps its text and mode.
                case R.id.btn_price_wc:
                    priceKeyBoard.dismiss();
                    break;

                case R.id.btn_price_clear:
                    priceEdit.setText("");
                    orderMode = -1;
                    setOrderMode(-1);
                    refreshPriceDisplay();
                    clearPriceLabels();
                    schedulePriceCheck(100);//延迟检查
                    break;

                // Count keys always append and have no replace rule. Example: "1" followed by "00"
                // gives "100".
                case R.id.btn_count_0:
                case R.id.btn_count_1:
                case R.id.btn_count_2:
                case R.id.btn_count_3:
                case R.id.btn_count_4:
                case R.id.btn_count_5:
                case R.id.btn_count_6:
                case R.id.btn_count_7:
                case R.id.btn_count_8:
                case R.id.btn_count_9:
                case R.id.btn_count_00:
                    String amountTxt = ((Button)view).getText().toString();
                    if (amountTxt != null)
                    {
                        String edtTxt = amountEdit.getText().toString() + amountTxt;
                        amountEdit.setText(edtTxt);
                    }
                    break;

                // The four preset keys replace the amount with a stored preference value, whose
                // defaults are 5, 10, 15 and 20.
                case R.id.btn_count_first://默认第1等分
                    int setCount1 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count1_gjs", 5);
                    String amountTxtf = String.valueOf(setCount1);
                    if (amountTxtf != null)
                    {
                        amountEdit.setText(amountTxtf);
                    }
                    break;
                case R.id.btn_count_second://默认第2等分
                    int setCount2 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count2_gjs", 10);
                    String amountTxts = String.valueOf(setCount2);
                    if (amountTxts != null)
                    {
                        amountEdit.setText(amountTxts);
                    }
                    break;
                case R.id.btn_count_third://默认第3等分
                    int setCount3 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count3_gjs", 15);
                    String amountTxtt = String.valueOf(setCount3);
                    if (amountTxtt != null)
                    {
                        amountEdit.setText(amountTxtt);
                    }
                    break;
                case R.id.btn_count_fourth://默认第4等分
                    int setCount4 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count4_gjs", 20);
                    String amountTxtfo = String.valueOf(setCount4);
                    if (amountTxtfo != null)
                    {
                        amountEdit.setText(amountTxtfo);
                    }
                    break;

                case R.id.btn_count_wc:
                    countKeyBoard.dismiss();
                    break;

                case R.id.btn_count_del:
                    if(amountEdit.getText().length() > 0)
                    {
                        String amEdtTxt = amountEdit.getText().toString();
                        amEdtTxt = amEdtTxt.substring(0, amEdtTxt.length() - 1);
                        amountEdit.setText(amEdtTxt);
                    }
                    break;

                case R.id.btn_count_clear:
                    amountEdit.setText("");
                    break;

                // FOK and FAK are exclusive: turning one on clears the other, and tapping the
                // active one turns it off. The cleared flag is applied before the active one,
                // because both share fokIcon and the last call decides what it shows.
                case R.id.pb_key_fok:
                    if (fokChecked) {
                        fokChecked = false;
                    } else {
                        fokChecked = true;
                        fakChecked = false;
                        setFakState(fakChecked);
                    }
                    setFokState(fokChecked);
                    break;

                case R.id.pb_key_fak:
                    if (fakChecked) {
                        fakChecked = false;
                    } else {
                        fakChecked = true;
                        fokChecked = false;
                        setFokState(fokChecked);
                    }
                    setFakState(fakChecked);

                    break;
                default:

                    break;

            }
        }
    };

    /**
     * Code keyboard listener. Every letter, digit and prefix key adds its button text to
     * codeNameText; the confirm and mode keys only dismiss the keyboard that sent them.
     */
    private View.OnClickListener codeKeyListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            String amountTxt;
            switch (view.getId())
            {
                case R.id.btn_zm_q:
                case R.id.btn_zm_w:
                case R.id.btn_zm_e:
                case R.id.btn_zm_r:
                case R.id.btn_zm_t:
                case R.id.btn_zm_y:
                case R.id.btn_zm_u:
                case R.id.btn_zm_i:
                case R.id.btn_zm_o:
                case R.id.btn_zm_p:
                case R.id.btn_zm_a:
                case R.id.btn_zm_s:
                case R.id.btn_zm_d:
                case R.id.btn_zm_f:
                case R.id.btn_zm_g:
                case R.id.btn_zm_h:
                case R.id.btn_zm_j:
                case R.id.btn_zm_k:
                case R.id.btn_zm_l:
                case R.id.btn_zm_z:
                case R.id.btn_zm_x:
                case R.id.btn_zm_c:
                case R.id.btn_zm_v:
                case R.id.btn_zm_b:
                case R.id.btn_zm_n:
                case R.id.btn_zm_m:
                    amountTxt = ((Button)view).getText().toString();
                    // Both branches give the same text, since setting an empty field equals
                    // appending to it.
                    if(codeNameText.getText().length()==0)
                    {
                        codeNameText.setText(amountTxt);
                    }
                    else
                    {
                        if (amountTxt != null)
                        {
                            String edtTxt = codeNameText.getText().toString() + amountTxt;
                            codeNameText.setText(edtTxt);
                        }
                    }
                    break;

                case R.id.btn_zm_space:
                    amountTxt = ((Button)view).getText().toString();
                    if(codeNameText.getText().length()==0)
                    {
                        codeNameText.setText(amountTxt);
                    }
                    else
                    {
                        if (amountTxt != null)
                        {
                            String edtTxt = codeNameText.getText().toString() + amountTxt;
                            codeNameText.setText(edtTxt);
                        }
                    }
                    break;

                // This key only dismisses the letter keyboard; no digit keyboard is opened from
                // here.
                case R.id.btn_zm_123:
                    letterKeyBoard.dismiss();
                    break;

                case R.id.btn_zm_confirm:
                    letterKeyBoard.dismiss();
                    break;

                case R.id.btn_digit_1:
                case R.id.btn_digit_2:
                case R.id.btn_digit_3:
                case R.id.btn_digit_4:
                case R.id.btn_digit_5:
                case R.id.btn_digit_6:
                case R.id.btn_digit_7:
                case R.id.btn_digit_8:
                case R.id.btn_digit_9:
                case R.id.btn_digit_0:
                    // Digit keys are read as TextView, while the letter and prefix keys are read
                    // as Button.
                    amountTxt = ((TextView)view).getText().toString();
                    if(codeNameText.getText().length()==0)
                    {
                        codeNameText.setText(amountTxt);
                    }
                    else
                    {
                        if (amountTxt != null)
                        {
                            String edtTxt = codeNameText.getText().toString() + amountTxt;
                            codeNameText.setText(edtTxt);
                        }
                    }
                    break;

                // Prefix keys append their whole multi-digit label in one press.
                case R.id.btn_digit_000:
                case R.id.btn_digit_300:
                case R.id.btn_digit_600:
                case R.id.btn_digit_601:
                case R.id.btn_digit_002:
                    amountTxt = ((Button)view).getText().toString();
                    if(codeNameText.getText().length()==0)
                    {
                        codeNameText.setText(amountTxt);
                    }
                    else
                    {
                        if (amountTxt != null)
                        {
                            String edtTxt = codeNameText.getText().toString() + amountTxt;
                            codeNameText.setText(edtTxt);
                        }
                    }
                    break;

                case R.id.btn_digit_ABC:
                    digitKeyBoard.dismiss();
                    break;

                case R.id.btn_digit_confirm:
                    digitKeyBoard.dismiss();
                    break;

                // Clear empties the code text only when it has content.
                case R.id.btn_digit_clear:
                    if(codeNameText.getText().length() > 0)
                    {
                        codeNameText.setText("");
                    }
                    break;

                default:
                    break;

            }
        }
    };
    public final static int MODE_OPEN = 204;
    public final static int MAX_RECORD_MATCHED = 100;
    /**
     * Inflated in createContentView. setListener and the keyboards anchor to its qq_jy_frame
     * child.
     */
    public View rootView;
    LinearLayout orderLayout;
    /**
     * After showPageView it holds exactly one page at a time, starting with positionView.
     */
    ViewFlipper contentFlipper;
    /**
     * Reused order records created once in initView. buyOpenRecord is the close leg of close-all
     * and reverse; cancelRecord, buyOpenRecord2 and sellOpenRecord hold the close, close-today and
     * open legs from splitOrder.
     */
    public PbTradeLocalRecord buyOpenRecord;
    public PbTradeLocalRecord cancelRecord;
    public PbTradeLocalRecord sellOpenRecord;
    public PbTradeLocalRecord buyOpenRecord2;
    /**
     * Created empty in initView.
     */
    public ArrayList<String> stockNameList;

    private RadioGroup pmsp_viewchoosegroup;
    private RadioButton wdBtn, cc_rabtn;
    private View buyInOpenBtn, sellInOpenBtn;
    private TextView buyOpenText, sellOpenText;
    private RadioGroup xh_pmsp_viewchoosegroup, yq_pmsp_viewchoosegroup;
    private RadioButton xhmrBtn, xhmc_rabtn, yqzdBtn;
    private ImageView iv_hq_detail;
    private PbGoldHYPopWindow mExpFundHyPopWindow;
    private PbQhCCView positionView;
    private ImageView fokIcon;
    private JSONObject gdzhObj;
    private ImageView clearIcon;
    private TextView infoText2, hintTextView, feeTextView, balanceText, infoText8, infoText9, infoText11, infoText10, addNumInput, addNumLabel;
    private View zhSpinner;
    private EditText tiaojiaEdit, ydjEdit;
    private View amount_up, amount_down, price_type;
    private PbModuleObject hqModule;
    /**
     * Cleared together with dealRecords and then pushed to detailView when that view exists.
     */
    private ArrayList<PbCJListData> cjListRecords;
    /**
     * Contract list for the popup, copied in loadGoldHYList. selectCodeIndex, selectCodeInfo and
     * selectSelfStock index it.
     */
    private ArrayList<PbCodeInfo> codeInfoList;
    /**
     * 贵金属行情弹框索引
     */
    private int selectedCodeIndex;
    /**
     * Position table that the UI reads. refreshHoldStock() deep-copies accountJson and may insert
     * today-close rows, while refreshHoldStock(boolean) replaces it with a shallow JSONObject
     * clone whose "data" array is the same object as accountJson's.
     */
    private JSONObject holdStockCopy;

    private TextView balance_label_txt, marginText, available_label_txt, availableAmountText;
    private TextView[] labelTexts;
    private TextView[] valueTexts;

    /**
     * False until createContentView has bound the views; showSummaryCounts and refreshZjItems
     * return while it is false.
     */
    private boolean dataReady = false;
    public boolean mISshowFok = false;
    /**
     * 201 allows buying only and 202 selling only; 200 comes from the other spot radio. initView
     * sets it from the argument "mmlb" for spot contracts, and refreshStock resets it to 201.
     */
    private int buySideMode = 201;
    /**
     * 203, 204 or 205 from the non-spot radios. 203 makes requestOrder divide the order with
     * splitOrder; updateOrderViews resets it to 203 for non-spot contracts.
     */
    private int orderType = 203;
    /**
     * Step for the amount plus and minus buttons, read once in initView from the preference that
     * resetOrderInputs also displays.
     */
    private int addNumStep = 1;
    /**
     * Starts at 1 because positionView is the first flipper page; switchPage ignores a request for
     * the index already current.
     */
    public int currentTabIndex = 1;
    public static final int TYPE_BUY_CLOSE = 3;
    public static final int TYPE_SELL_OPEN = 2;
    public static final int ORDER_TYPE_205 = 205;
    public static final int TYPE_BUY_OPEN = 0;
    /**
     * Money data from GetMoney, set by loadMoney. refreshZjItems and updateTotalProfit return
     * early while it is null.
     */
    private JSONObject quoteJson;

    /**
     * Per money item: a title plus a primary and a backup field id, loaded by initZjRecords.
     * refreshZjItems can show at most two.
     */
    private ArrayList<PbTradeZJRecord> zjRecords;

    /**
     * One-shot timer from schedulePriceCheck; each new schedule cancels the previous one first.
     */
    private Timer priceTimer = null;
    private int matchState = 0;//0.买开 1.卖平 2.卖开 3.买平
    /**
     * Hold-stock refresh timer from startRefreshTimer; its task cancels it after the first run.
     */
    private Timer blinkTimer = null;
    /**
     * Row count sent as parameter "5" of queryTick.
     */
    int defaultMaxLines = 25;
    /**
     * Computed once at construction as 25 - 5 = 20. Changing defaultMaxLines later does not update it.
     */
    int maxPageSize = defaultMaxLines - 5;

	public static final int MODE_NONE = 0;
	public static final int LAYOUT_NORMAL = 2;
	public static final int MODE_CLOSE = 3;
	public static final int MAX_QUANTITY_LIMIT = 100;
	public static final int PAGE_DELAY_LONG = 101;
	/**
	 * Decimal count passed to getPriceByStep. refreshStock copies currentStock.PriceDecimal into
	 * it, and resetOrderForm resets it to 4.
	 */
	private int priceDecimals = 4;
	private TextView infoText;

	/**
	 * Market group chosen in updateOrderPrice that decides which popup name and code table maps a
	 * label to orderMode. A market outside every list keeps the previous value, which starts at 2.
	 */
	private int layoutMode = 2;
	private PbGjsKCView kChartView;
	private PbGJSTrendFiveView fiveLevelView;
    public static final int FLAG_FIRST = 1;
    public static final int FLAG_SECOND = 2;
    public static final int FLAG_THIRD = 3;
    public static final int FLAG_FOURTH = 4;

    // 委托确认对话框
    private PbAlertDialog confirmDialog;

    /**
     * Side character, '0' or '1', set by requestOrder. refreshPriceDisplay and
     * submitOrderFromInput also pass it as the side to resolveFixedPrice, so the last order's side
     * carries into later price displays.
     */
    private char inputSeparator;//买卖类别
    private char offsetFlag;//开平标志

    /**
     * Price text chosen by requestOrder and sent later by submitOrderFromInput, possibly after a
     * confirm dialog.
     */
    private String orderPrice;

    private int displayState = 0;//203 自动开仓, 204 开仓, 205 平仓

    /**
     * Defaults to 0.0001; refreshPriceTick replaces it with field 245 of the matching dealt row.
     */
    private float priceTick = (float)0.0001;

    /**
     * Index into the holdStockCopy rows of the tapped position, or -1 for none; a second tap on
     * the same row clears it.
     */
    private int selectedIndex = -1;
    //平仓相关
    private boolean closeTodayFlag = false;
    public final static int MODE_4 = 4;
    /**
     * Today's deals and orders, read by computeSplitPlan when it divides holdings into today and
     * earlier parts.
     */
    private JSONObject mTodayDeals;
    private JSONObject mTodayOrders;
    public static final int MODE_CHAIDAN = 1;
    /**
     * Preference keys for the default price mode and its over-price flag; other methods use the
     * same keys as literals.
     */
    private static final String CHAOYI_SWITCH_KEY = "DefaultOrderMode_CHAOYI_GJS";
    private static final String ORDER_MODE_PREF_KEY = "DefaultOrderMode_GJS";
    /**
     * Fallback error text, used when a reply carries no usable field "2".
     */
    private static final String DEFAULT_ERROR = "\u59d4\u6258\u5931\u8d25";
    private PbQhMxView detailView;
    private PbCodeInfo currentCode;

    /**
     * Loading dialog. hideLoading sets it to null, so each showLoadingAndWait builds a new one.
     */
    private Dialog dialog;
    /**
     * Reused by showOrderAlert, so a second error updates the dialog already shown instead of
     * stacking another.
     */
    private PbAlertDialog alertDialog;
    /**
     * Reply timeout timer; each showLoadingAndWait cancels and replaces it.
     */
    private Timer countdownTimer = null;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Text watcher for the price and amount fields. Only afterTextChanged acts, moving the cursor
     * to the end after every edit.
     */
    class TradeTextWatcher implements TextWatcher {
        private EditText mHostView;

        private TextView mDstView;

        public TradeTextWatcher(EditText hostView, TextView dstView) {
            mHostView = hostView;
            mDstView = dstView;
        }

        @Override
        public void afterTextChanged(Editable string) {
            // Keeping the cursor at the end lets the custom keyboards append text without tracking
            // a caret.
            int pos = mHostView.getText().length();
            mHostView.setSelection(pos);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Reads the contract passed in the arguments, allocates the request slots, lists and order
     * records, looks up the quote and trade modules, builds the position copy and loads the
     * contract list before the base setup runs.
     */
    @Override
    public void initView() {
        Bundle arg = getArguments();
        if (arg != null) {
            PbCodeInfo info = new PbCodeInfo();
            info.MarketID = arg.getShort("STOCK_MARKET");
            info.ContractID = arg.getString("STOCK_CODE");
            // The global option is set only when the arguments carry a non-zero market and a
            // non-null code.
            if (info.MarketID != 0 && info.ContractID != null) {
                PbGlobalData.getInstance().setCurrentOption(info);

                // Defaults to true. It matters only for spot contracts, where true gives
                // buySideMode 201 and false gives 202.
                boolean mmlb = arg.getBoolean("mmlb", true);

                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(
                        info.MarketID);
                if (nameTable != null) {
                    PbNameTableItem item = new PbNameTableItem();
                    nameTable.getItemData(item, info.MarketID, info.ContractID);

                    if (PbDataTools.isMarket3000Group201(item.MarketID, item.GroupFlag)) {
                        buySideMode = mmlb ? 201 : 202;
                    }
                }
            }
        }
        // 绑定存放订单号的数组
        requestIds = new int[20];
        // Allocated before any request can be sent, because replies and split orders index these.
        orderIds = new ArrayList<Integer>();

        // Four slots, matching the four counts that showSummaryCounts displays.
        columnWidths = new int[4];

        gdzhObj = new JSONObject();
        accountJson = new JSONObject();
        holdStockCopy = new JSONObject();

        dealedArray = new JSONArray();

        // The same fixed id is used as both session and account argument in every request.
        sessionId = 802201;
        accountIndex = 802201;

        hqModule = new PbModuleObject();
        // queryModule fills hqModule; its mModuleObj may still be null, and every quote request
        // checks for that.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);

        tradeModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);

        // Shared list objects; the handler and the add helpers modify them in place.
        trendRecords = PbGlobalData.getInstance().getTrendDataArray();
        dealRecords = PbGlobalData.getInstance().getDealDataArray();

        pageId = 802201;

        // Records are created only when missing, so running initView again keeps the existing
        // ones.
        if (buyOpenRecord == null) {
            buyOpenRecord = new PbTradeLocalRecord();
        }
        if (buyRecord == null) {
            buyRecord = new PbTradeLocalRecord();
        }
        if (cancelRecord == null) {
            cancelRecord = new PbTradeLocalRecord();
        }
        if (sellOpenRecord == null) {
            sellOpenRecord = new PbTradeLocalRecord();
        }
        if (buyOpenRecord2 == null) {
            buyOpenRecord2 = new PbTradeLocalRecord();
        }
        stockNameList = new ArrayList<String>();
        cjListRecords = new ArrayList<PbCJListData>();

        addNumStep = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "DefaultOrderCount_AddNum_GJS", 1);

        // Builds accountJson and holdStockCopy before the views exist. It calls
        // getCurrentTradeData without a null check, so trade data must already be loaded.
        refreshHoldStock();

        //加载贵金属行情列表
        loadGoldHYList();

        // The base initView runs last, after every list and record it may reach exists.
        super.initView();
    }

    /**
     * Inflates the order layout and binds its views, fills searchHistory, makes positionView the
     * first flipper page, then runs data setup, listeners and default inputs. dataReady turns true
     * only at the end.
     */
    @Override
    public View createContentView() {
        rootView = activity.getLayoutInflater().inflate(R.layout.pb_jy_gjs_order_frag, null);

        codeNameText = (TextView) rootView
                .findViewById(R.id.gjs_jy_option_choose);
        codeNameText.setOnClickListener(this);
        priceText = (PbAutoScaleTextView) rootView
                .findViewById(R.id.gjs_jy_tv_stock_name);

        pmsp_viewchoosegroup = (RadioGroup) rootView
                .findViewById(R.id.pb_gjs_xd_viewchoose);
        pmsp_viewchoosegroup.setOnCheckedChangeListener(this);

        iv_hq_detail = (ImageView) rootView
                .findViewById(R.id.zq_jy_iv_hq_detail);
        iv_hq_detail.setOnClickListener(this);
        orderLayout = (LinearLayout) rootView
                .findViewById(R.id.qq_jy_up);

        searchResults = new ArrayList<PbStockSearchDataItem>();
        searchHistory = new ArrayList<PbStockSearchDataItem>();
        // Search entries for login type "8", filtered below into searchHistory.
        ArrayList<PbStockSearchDataItem> temp = PbGlobalData.getInstance().getSearchCodeArrayByLoginType("8");

        JSONObject dealObj = PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList();
        JSONArray array = (JSONArray) dealObj.get("data");

        // History is built only when the dealt list has data; with no records, searchHistory
        // stays empty.
        if (array != null && array.size() > 0) {
            PbStockSearchDataItem item;
            // For each entry, the quote code and market are converted to trade code and market,
            // and the entry is added on the first dealt row with the same pair. break stops the
            // inner scan, so an entry dealt on three rows is still added once.
            for (int i = 0; i < temp.size(); i++) {
                item = temp.get(i);
                String code = item.code;
                short market = item.market;
                String apexcode = item.extcode;
                String TradeCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(code, apexcode, market);
                String TradeMarket = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeMarketFromHQMarket(market, 0);

                for (int j = 0; j < array.size(); j++) {
                    JSONObject itemObj = (JSONObject) array.get(j);
                    String Field_Code = "63";
                    String itemCode = itemObj.getAsString(Field_Code);
                    String marketCode = "54";
                    String itemMarketCode = itemObj.getAsString(marketCode);

                    if (TradeCode.equalsIgnoreCase(itemCode)
                            && TradeMarket.equalsIgnoreCase(itemMarketCode)) {
                        searchHistory.add(item);
                        break;
                    }
                }

            }
        }

        // The adapter receives both search lists and the handler, which is how picks arrive as
        // handler messages.
        new PbFastSearchAdapter(activity, searchResults,
                searchHistory, messageHandler);

        getResources().getDimensionPixelSize(
                R.dimen.pb_trade_search_result_item_height);
        clearIcon = (ImageView) rootView
                .findViewById(R.id.gjs_option_clear);
        clearIcon.setOnClickListener(this);

        // limitPriceUpView is bound to qq_reduceprice, the price-decrease button, and
        // addPriceButton to qq_addprice. updateOrderPrice enables both only for typed and
        // limit-type modes.
        limitPriceUpView = rootView
                .findViewById(R.id.qq_reduceprice);
        limitPriceUpView.setOnClickListener(this);

        addPriceButton = rootView
                .findViewById(R.id.qq_addprice);
        addPriceButton.setOnClickListener(this);

        amount_up = rootView
                .findViewById(R.id.qq_addamount);
        amount_up.setOnClickListener(this);

        amount_down = rootView
                .findViewById(R.id.qq_reduceamount);
        amount_down.setOnClickListener(this);

        infoText2 = (TextView) rootView
                .findViewById(R.id.zqdownmin);
        hintTextView = (TextView) rootView
                .findViewById(R.id.zqupmin);
        infoText1 = (TextView) rootView
                .findViewById(R.id.tv_pb_jy_type_choose);
        priceEdit = (EditText) rootView
                .findViewById(R.id.pb_qq_price);
        amountEdit = (EditText) rootView
                .findViewById(R.id.pb_qq_amount);
        holdText = (TextView) rootView
                .findViewById(R.id.pb_kbuy_tv);
        amountText = (TextView) rootView
                .findViewById(R.id.pb_ksell_tv);
        feeTextView = (TextView) rootView
                .findViewById(R.id.pb_kbuyp_tv);
        balanceText = (TextView) rootView
                .findViewById(R.id.pb_ksellp_tv);
        infoText8 = (TextView) rootView
                .findViewById(R.id.qh_jy_max_buy_amount);
        infoText9 = (TextView) rootView
                .findViewById(R.id.qh_jy_max_sell_amount);
        infoText11 = (TextView) rootView
                .findViewById(R.id.qh_jy_max_buyping_amount);
        infoText10 = (TextView) rootView
                .findViewById(R.id.qh_jy_max_sellping_amount);
        tiaojiaEdit = (EditText) rootView
                .findViewById(R.id.pb_zy);
        ydjEdit = (EditText) rootView
                .findViewById(R.id.pb_zs);
        buyInOpenBtn = rootView
                .findViewById(R.id.order_buy_in_open);
        buyInOpenBtn.setOnClickListener(this);

        sellInOpenBtn = rootView
                .findViewById(R.id.order_sell_in_open);
        sellInOpenBtn.setOnClickListener(this);

        buyOpenText = (TextView) rootView
                .findViewById(R.id.tv_order_buy_open);
        sellOpenText = (TextView) rootView
                .findViewById(R.id.tv_order_sell_open);

        addNumInput = (TextView) rootView
                .findViewById(R.id.zqupmin2);
        addNumLabel = (TextView) rootView
                .findViewById(R.id.zqdownmin2);

        rootView2 = rootView
                .findViewById(R.id.jy_laybtn2);

        xh_pmsp_viewchoosegroup = (RadioGroup) rootView
                .findViewById(R.id.pb_gjs_xd_xh_viewchoose);
        xh_pmsp_viewchoosegroup.setOnCheckedChangeListener(this);
        xhmrBtn = (RadioButton) rootView
                .findViewById(R.id.pb_gjs_xhmr_radio);
        xhmc_rabtn = (RadioButton) rootView
                .findViewById(R.id.pb_gjs_xhmc_radio);
        yq_pmsp_viewchoosegroup = (RadioGroup) rootView
                .findViewById(R.id.pb_gjs_xd_yq_viewchoose);
        yq_pmsp_viewchoosegroup.setOnCheckedChangeListener(this);
        yqzdBtn = (RadioButton) rootView
                .findViewById(R.id.pb_gjs_yqzd_radio);
        wdBtn = (RadioButton) rootView
                .findViewById(R.id.pb_gjs_wd_radio);
        cc_rabtn = (RadioButton) rootView
                .findViewById(R.id.pb_gjs_cc_radio);

        // price_type and zhSpinner are looked up with the same view id.
        price_type = rootView
                .findViewById(R.id.pb_jy_qq_price_type);
        price_type.setOnClickListener(this);
        fokIcon = (ImageView) rootView
                .findViewById(R.id.pb_order_fok);

        zhSpinner = rootView
                .findViewById(R.id.pb_jy_qq_price_type);

        rootView.findViewById(R.id.img_choose_option).setVisibility(View.GONE);
        contentFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_qq_xd_flipper);
        // onTouch returns false, so the flipper and its pages still receive the touches.
        contentFlipper.setOnTouchListener(this);
        contentFlipper.setLongClickable(true);

        // positionView is created once and reused, and it is added to the flipper on each
        // inflation.
        if (positionView == null) {
            positionView = new PbQhCCView(activity, messageHandler);
        }
        // The position view is added once per inflation; positionView itself is reused across calls.
        contentFlipper.addView(positionView);

        balance_label_txt = (TextView) rootView.findViewById(R.id.pb_jy_zq_zzc);
        marginText = (TextView) rootView.findViewById(R.id.pb_jy_zq_zzc_amount);
        available_label_txt = (TextView) rootView.findViewById(R.id.pb_jy_zq_ky);
        availableAmountText = (TextView) rootView.findViewById(R.id.pb_jy_zq_ky_amount);
        // Entry j of zjRecords writes labelTexts[j] and valueTexts[j], so at most two money items
        // can be shown.
        labelTexts = new TextView[]{
                balance_label_txt,
                available_label_txt,
        };
        valueTexts = new TextView[]{
                marginText,
                availableAmountText
        };
        // Stores messageHandler in the inherited handler field.
        handler = messageHandler;

        initData();

        setListener();

        initZjRecords();

        updateExtraViews();

        // resetOrderInputs needs the price and amount fields and both tick buttons bound above.
        resetOrderInputs();

        dataReady = true;
        return rootView;
    }

    /**
     * Copies the global contract list into a new list that selectCodeIndex, selectCodeInfo and
     * selectSelfStock index.
     */
    private void loadGoldHYList() {
        codeInfoList = new ArrayList<PbCodeInfo>();
        codeInfoList.addAll(PbGlobalData.getInstance().getGoldHY());
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyboard(EditText editText) {
        // Hides the system keyboard only while the input method is active.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示贵金属合约列表弹窗
     */
    public void startPageMonitor() {
        // The popup is built once and reused. Before each show it gets selectedCodeIndex, and it
        // drops below codeNameText; picks come back as message 100032.
        if (mExpFundHyPopWindow == null) {
            mExpFundHyPopWindow = new PbGoldHYPopWindow(activity, this, messageHandler);
        }
        mExpFundHyPopWindow.setSelectedIndex(selectedCodeIndex);
        mExpFundHyPopWindow.setBackgroundDimmed(true)
                .showAsDropDown(codeNameText, 0, 0);

    }

    /**
     * 显示软键盘
     */
    public void showSoftKeyboard(EditText editText) {
        // Switches the field to text input before focusing, because setListener sets TYPE_NULL on
        // the price and amount fields to keep the system keyboard away.
        editText.setSelection(editText.getText().length());
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.requestFocus();// 获取焦点
        // 强制显示输入法键盘
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED, new ResultReceiver(messageHandler));
    }


    /**
     * 设置价格、数量输入框输入监听器
     */
    private void setListener() {
        // On ACTION_UP each field is set to TYPE_NULL and the system keyboard is hidden, then a
        // custom keyboard is created once, reattached on later touches and shown at the bottom of
        // qq_jy_frame. Both touch handlers return false, so the field still handles the touch.
        priceEdit.addTextChangedListener(new TradeTextWatcher(
                priceEdit, null));
        priceEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    priceEdit.setInputType(InputType.TYPE_NULL);
                    priceEdit.setHorizontallyScrolling(false);//设置水平不滚动
                    priceEdit.setMaxLines(5);
                    hideSoftKeyboard(priceEdit);
                    if (priceKeyBoard == null) {
                        priceKeyBoard = new PbQQCodePriceKeyBoard(activity, true, priceKeyListener, priceEdit);
                        priceKeyBoard.initViews();
                    } else {
                        priceKeyBoard.setInputText(priceEdit);
                    }
                    if (orderMode >= 0 && orderMode <= 2) {
                        // setOrderMode is called again only to restore the keyboard's mode, but it
                        // can reset chaoyiEnabled, so the flag is saved here and put back
                        // afterwards to keep the user's choice.
                        boolean tempChaoyIsChecked = chaoyiEnabled;
                        setOrderMode(orderMode);
                        chaoyiEnabled = tempChaoyIsChecked;
                    }
                    priceKeyBoard.setOutsideTouchable(true);
                    priceKeyBoard.setFocusable(false);
                    priceKeyBoard.showAtLocation((View) rootView.findViewById(R.id.qq_jy_frame),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });
        amountEdit.addTextChangedListener(new TradeTextWatcher(
                amountEdit, null));
        amountEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    amountEdit.setInputType(InputType.TYPE_NULL);//设置软键盘不存在
                    hideSoftKeyboard(amountEdit);
                    if (countKeyBoard == null) {
                        // The count keyboard, with type "7", also gets priceKeyListener, which is
                        // why that listener handles the count keys.
                        countKeyBoard = new PbQHOrderCountKeyBoard("7", activity, priceKeyListener,
                                amountEdit);
                    } else {
                        countKeyBoard.setInputText(amountEdit);
                    }
                    countKeyBoard.setOutsideTouchable(true);
                    countKeyBoard.setFocusable(false);
                    countKeyBoard.showAtLocation((View) rootView.findViewById(R.id.qq_jy_frame),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });

    }

    /**
     * 刷新数量键盘
     */
    private void refreshCountKeyBoard() {
        // Reattaches the existing count keyboard to amountEdit after resume; nothing happens when
        // no keyboard was built yet.
        if (countKeyBoard != null) {
            countKeyBoard.setInputText(amountEdit);
        }
    }

    private void refreshStockViews() {
        if (currentStock != null) {
            PbViewTools.getStringByFieldID(currentStock, 5);
            PbViewTools.getStringByFieldID(currentStock, 32);
        }
    }

    /**
     * Spot contracts (isMarket3000Group201) get the buy/sell group and the buySideMode buttons.
     * Others get the open/close group with both buttons enabled and orderType reset to 203;
     * checking yqzdBtn fires onCheckedChanged, which redraws the quantity labels.
     */
    private void updateOrderViews(PbStockRecord stockRecord) {
        if (stockRecord != null) {
            if (PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag)) {
                xh_pmsp_viewchoosegroup.setVisibility(View.VISIBLE);
                yq_pmsp_viewchoosegroup.setVisibility(View.GONE);
                updateOrderModeViews();
            } else {
                xh_pmsp_viewchoosegroup.setVisibility(View.GONE);
                yq_pmsp_viewchoosegroup.setVisibility(View.VISIBLE);

                buyInOpenBtn.setEnabled(true);
                sellInOpenBtn.setEnabled(true);

                holdText.setText(getActivity().getResources().getString(R.string.IDS_GJS_BuyOpen));
                amountText.setText(getActivity().getResources().getString(R.string.IDS_GJS_SellOpen));
                orderType = 203;
                yqzdBtn.setChecked(true);
            }
        }
    }

    private void updateOrderModeViews() {

        // 201 enables only the buy button and 202 only the sell button; 200 leaves both buttons as
        // they were. The labels are set to the plain buy and sell resources either way.
        switch (buySideMode) {
            case 201:
                xhmrBtn.setChecked(true);

                buyInOpenBtn.setEnabled(true);
                sellInOpenBtn.setEnabled(false);
                break;
            case 202:
                xhmc_rabtn.setChecked(true);

                buyInOpenBtn.setEnabled(false);
                sellInOpenBtn.setEnabled(true);
                break;
        }

        holdText.setText(getActivity().getResources().getString(R.string.IDS_GJS_Buy));
        amountText.setText(getActivity().getResources().getString(R.string.IDS_GJS_Sell));

    }

    private void updateExtraViews() {
    }

    private void setFokState(boolean checked) {
        // FOK and FAK share fokIcon, so a false call hides the icon whichever flag showed it;
        // callers apply the cleared flag first.
        if (fokIcon != null) {
            if (checked) {
                fokIcon.setImageResource(R.drawable.pb_order_fok);
                fokIcon.setVisibility(View.VISIBLE);
            } else {
                fokIcon.setVisibility(View.GONE);
            }
        }
        if (priceKeyBoard != null) {
            priceKeyBoard.setFokSelected(checked);
        }
    }

    private void setFakState(boolean checked) {
        if (checked) {
            fokIcon.setImageResource(R.drawable.pb_order_fak);
            fokIcon.setVisibility(View.VISIBLE);
        } else {
            fokIcon.setVisibility(View.GONE);
        }
        if (priceKeyBoard != null) {
            priceKeyBoard.setFakSelected(checked);
        }
    }

    /**
     * 读取资金显示项，交易数据中没有时从配置文件读取
     */
    private void initZjRecords() {
        // Three sources, in this order: the live m_ZJDataList if it is non-empty; otherwise the
        // "gold_money_wt" section of the broker ini when it exists, or of PbTradeConfig.ini;
        // otherwise two built-in defaults. Loaded items are appended to
        // currentTradeData.m_ZJDataList, so later calls take the first branch.
        zjRecords = new ArrayList<>();
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData == null) {
            return;
        }

        if (currentTradeData.m_ZJDataList != null && currentTradeData.m_ZJDataList.size() > 0) {
            zjRecords.addAll(currentTradeData.m_ZJDataList);
            return;
        }

        String qsConfigName = String.format("qsconfig_%s.ini", "");
        // A file size of zero or more is taken as the file existing.
        boolean hasQsConfig = new PbFileService(activity.getApplicationContext()).getFileSize(qsConfigName) >= 0;
        PbIniFile iniFile = new PbIniFile();
        String configPath;
        if (hasQsConfig) {
            configPath = PbGlobalData.getInstance().getPbresConfPathWithFileName(qsConfigName);
        } else {
            configPath = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTradeConfig.ini");
        }
        iniFile.setFilePathAndName(activity, configPath);
        int count = iniFile.ReadInt("gold_money_wt", "icount", 0);
        for (int i = 0; i < count; i++) {
            // Keys item1 to itemN, up to icount. Each value is a comma-separated title, primary
            // field id and backup field id; the backup is read only when a primary id is present,
            // and lines with an empty title are skipped.
            String line = iniFile.ReadString("gold_money_wt", String.format("item%d", i + 1), "");
            if (line.isEmpty()) {
                continue;
            }
            String title = PbSTD.GetValue(line, 1, ',');
            if (title.isEmpty()) {
                continue;
            }
            PbTradeZJRecord record = new PbTradeZJRecord();
            record.mTitle = title;
            String step1 = PbSTD.GetValue(line, 2, ',');
            if (!step1.isEmpty()) {
                record.mStepVaules[0] = PbSTD.StringToInt(step1);
                String step2 = PbSTD.GetValue(line, 3, ',');
                if (!step2.isEmpty()) {
                    record.mStepVaules[1] = PbSTD.StringToInt(step2);
                }
            }
            currentTradeData.m_ZJDataList.add(record);
        }

        if (currentTradeData.m_ZJDataList.size() <= 0) {
            // 默认显示项
            String[] titles = {"总资产", "可用资金"};
            // The two defaults use field ids 97 and 93 with -1 as backup.
            int[] steps = {97, 93};
            int[] backupSteps = {-1, -1};
            for (int i = 0; i < 2; i++) {
                PbTradeZJRecord record = new PbTradeZJRecord();
                record.mTitle = titles[i];
                record.mStepVaules[0] = steps[i];
                record.mStepVaules[1] = backupSteps[i];
                currentTradeData.m_ZJDataList.add(record);
            }
        }
        zjRecords.addAll(currentTradeData.m_ZJDataList);
    }

    /**
     * Showing the page again redraws and re-queries, then re-registers messageHandler with
     * PbJYDataManager so that trade replies come here again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshAll();
            refreshPriceTick();
            openDefaultAccount();
            if (currentMode == MODE_2)
                refreshKChart();
            requestHoldStockQuery(null, null);
            requestMoney();
            subscribeQuotes(currentCode2, null);
            PbJYDataManager.getInstance().setHandler(messageHandler);
        }
    }


    @Override
    public void onResume() {
        // Refreshing happens only while visible, but the handler is registered with
        // PbJYDataManager in any case.
        if (!isHidden()) {
            refreshAll();
            refreshPriceTick();
            openDefaultAccount();
            updateOrderViews(currentStock);
            requestHoldStockQuery(null, null);
            requestMoney();
            subscribeQuotes(currentCode2, null);
            refreshCountKeyBoard();
        }
        PbJYDataManager.getInstance().setHandler(messageHandler);
        hideSoftKeyboard(priceEdit);
        super.onResume();
    }

    @Override
    public void onPause() {
        // A paused page drops the loading dialog; the countdown timer keeps running.
        hideLoading();
        super.onPause();
    }

    public void openDefaultAccount() {
        // keepOld false leaves the amount untouched, and isRefresh false rewrites the code and
        // name text.
        refreshStock("", false, false);
        showSummaryCounts(columnWidths);
        refreshZjItems();
    }


    /***
     * 显示汇总信息：买开,卖平,卖开,买平的数量
     *
     * @param counts
     */
    public void showSummaryCounts(int[] counts) {
        // Only positive counts are written, so a zero keeps whatever clearPriceLabels put there.
        // The mapping is index 0 to infoText8, 1 to infoText10, 2 to infoText9 and 3 to
        // infoText11. Example: {3, 0, 5, 0} writes "3" into infoText8 and "5" into infoText9.
        if (!dataReady) {
            return;
        }

        String firstLine = "";
        if (counts[0] > 0) {
            firstLine = firstLine + String.format("买开：%d", counts[0]);
            infoText8.setText(String.valueOf(counts[0]));
        }

        if (counts[1] > 0) {
            firstLine = firstLine + String.format(" 卖平：%d", counts[1]);
            infoText10.setText(String.valueOf(counts[1]));
        }

        if (counts[2] > 0) {
            firstLine = firstLine + String.format(" 卖开：%d", counts[2]);
            infoText9.setText(String.valueOf(counts[2]));
        }

        if (counts[3] > 0) {
            firstLine = firstLine + String.format(" 买平：%d", counts[3]);
            infoText11.setText(String.valueOf(counts[3]));
        }
    }

    /***
     * 更新资金显示项
     */
    private void refreshZjItems() {
        // Returns until money data exists and the views are bound.
        if (quoteJson == null || !dataReady) {
            return;
        }

        JSONArray dataArray = (JSONArray) quoteJson.get("data");
        if (dataArray != null) {
            int count = dataArray.size();

            // Every data row overwrites the same labels, so with several rows only the last row's
            // values remain visible.
            for (int i = 0; i < count; i++) {
                JSONObject item = (JSONObject) dataArray.get(i);
                String k = "";

                for (int j = 0; j < zjRecords.size(); j++) {
                    PbTradeZJRecord record = zjRecords.get(j);

                    labelTexts[j].setText(record.mTitle + ":");

                    // The backup field id is used when the primary id gives no value; a null or
                    // empty result shows "--".
                    k = PbTradeData.GetFieldValueStringWithBackup(
                            record.mStepVaules[0], record.mStepVaules[1], item);

                    if (k != null && !k.isEmpty()) {
                        valueTexts[j].setText(k);
                    } else {
                        valueTexts[j].setText("--");
                    }
                }
            }
        } else {
            // Without a "data" array both money values show "--".
            availableAmountText.setText("--");
            marginText.setText("--");
        }
    }

    /**
     * Cuts, without rounding, to two decimals. Example: "12.3456" gives "12.34", while "12.3" and
     * "12" are returned as they are; null and empty input come back unchanged.
     */
    private String truncateToTwoDecimals(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }

        int dotIndex = input.indexOf(".");
        int length = input.length();

        if (dotIndex != -1 && (length - dotIndex) > 2) {
            return input.substring(0, dotIndex + 3); // 包括小数点之后的两位
        } else {
            return input;
        }
    }

    /**
     * Shows total money plus floating profit of the positions in marginText. Nothing is written
     * unless accountJson has a "data" array.
     */
    private void updateTotalProfit() {
        if (quoteJson == null || accountJson == null) {
            return;
        }

        double totalProfitLoss = 0;

        String totalProfitLossString = null;
        JSONArray dataArray = (JSONArray) quoteJson.get("data");
        if (dataArray != null) {
            // Only the first money row is read. Field 98 is used when present; otherwise the sum
            // of fields 93, 94 and 152 is used.
            JSONObject item = (JSONObject) dataArray.get(0);
            totalProfitLossString = item.getAsString("98");
            double dataJYSZ = PbSTD.StringToValue(item.getAsString("93"));
            double dataYHSS = PbSTD.StringToValue(item.getAsString("94"));
            double dataGJSZ = PbSTD.StringToValue(item.getAsString("152"));
            if (totalProfitLossString != null && !totalProfitLossString.isEmpty()) {
                totalProfitLoss = PbSTD.StringToDouble(totalProfitLossString);
            } else {
                totalProfitLoss = dataJYSZ + dataYHSS + dataGJSZ;
            }
        }

        // fillDealedCounts runs first so that field 244 of each position row is fresh before it is
        // used as a multiplier.
        fillDealedCounts();

        double pingCangProfit = 0d; // 平仓盈亏

        dataArray = (JSONArray) accountJson.get("data");

        if (dataArray != null) {
            // Iterates over a shallow clone of the array; the row objects are still the ones
            // inside accountJson.
            JSONArray array = (JSONArray) dataArray.clone();

            for (int i = 0; i < array.size(); i++) {
                JSONObject item = (JSONObject) array.get(i);

                String cpdm = item.getAsString("63");
                String jybs = item.getAsString("54");

                // bsbz is 1 when field 112 is zero, which picks the sign of the profit term below.
                int bsbz = (PbSTD.StringToValue(item.getAsString("112")) == 0f) ? 1 : 0;

                PbStockRecord record = new PbStockRecord();
                StringBuffer ContractID = new StringBuffer();
                // Rows whose trade market and code have no name-table entry add nothing to the
                // profit.
                PbNameTableItem item3 = PbTradeData.GetNameTableItemFromTradeMarketAndCode(jybs, cpdm);
                if (item3 != null) {
                    PbHQDataManager.getInstance().getHQData_Other().getData(record,
                            item3.MarketID, item3.ContractID, false);
                }

                int pingJinType = 0;
                // Field 503 is read only for markets that support close-today; otherwise the type
                // stays 0.
                if (PbTradeData.IsTradeMarketSupportPingJin(jybs)) {
                    int publicPingJinType = 2;
                    String strPingJinType = item.getAsString("503");
                    if (strPingJinType != null) {
                        publicPingJinType = (int) (PbSTD.StringToValue(strPingJinType));
                    }

                    if (publicPingJinType == 2) {
                        pingJinType = 2;
                    } else if (publicPingJinType == 1) {
                        pingJinType = 1;
                    }
                }

                String holdNumber = "";
                if (pingJinType == 1) {
                    holdNumber = item.getAsString("135");
                } else {
                    holdNumber = item.getAsString("135");
                }
                int qsbs = 0;
                if (item3 != null) {
                    qsbs = record.PriceDecimal;
                }
                // A price text that Float.valueOf cannot parse is caught and printed, so one bad
                // row does not stop the loop.
                try {
                    String wtjg;
                    if (pingJinType == 1) {
                        wtjg = item.getAsString("136");
                    } else {
                        wtjg = item.getAsString("136");
                    }
                    String format = String.format("%%.%df", qsbs + 1);
                    String.format(format, Float.valueOf(wtjg));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (pingJinType == 1) {
                    item.getAsString("137");
                } else {
                    item.getAsString("137");
                }

                if (item3 != null) {
                    double price;
                    if (pingJinType == 1) {
                        price = PbSTD.StringToDouble(item.getAsString("136"));
                    } else {
                        price = PbSTD.StringToDouble(item.getAsString("136"));
                    }

                    // Per row: (field 5 − field 136) × field 244 × field 135 when field 112 is
                    // zero, and the reverse difference otherwise. Example: 136 = 400, field 5 =
                    // 402.5, 244 = 10, 135 = 3 gives 2.5 × 10 × 3 = 75; with a total of 1000 the
                    // text becomes "1075.00".
                    int sl = (int) PbSTD.StringToValue(holdNumber);
                    int cjsl = (int) PbSTD.StringToValue(item.getAsString("244"));
                    double price2 = PbViewTools.getFloatByFieldID(5, record);
                    double tempPrice;
                    if (bsbz != 0) {
                        tempPrice = (price2 - price) * cjsl * sl;
                    } else {
                        tempPrice = (price - price2) * cjsl * sl;
                    }
                    pingCangProfit = pingCangProfit + tempPrice;
                }
            }

            marginText.setText(String.format("%.2f", (totalProfitLoss + pingCangProfit)));
        }
    }

    /**
     * 启动定时刷新
     */
    private void startRefreshTimer() {
        // Runs only with a positive delay. The first and the periodic delay are both lastTickTime,
        // but the task cancels its own timer, so one hold-stock query runs about lastTickTime ms
        // later, followed by openAccountChannel.
        if (lastTickTime > 0) {
            cancelRefreshTimer();

            blinkTimer = new Timer();
            blinkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    requestHoldStockQuery(null, null);
                    cancelRefreshAndQuery();
                }
            }, lastTickTime, lastTickTime);
        }
    }

    private void cancelRefreshTimer() {
        if (blinkTimer != null) {
            blinkTimer.cancel();
        }
        blinkTimer = null;
    }

    private void cancelRefreshAndQuery() {
        // Stops the refresh timer, then calls openAccountChannel.
        cancelRefreshTimer();
        openAccountChannel();
    }

    private void schedulePriceCheck(long delay) {
        // Any pending check is cancelled first, so quick price edits lead to a single query.
        cancelPriceTimer();
        // Nothing is scheduled without price text or without a selected contract code.
        if (priceEdit.getText().length() > 0) {
            if (currentStock != null && !currentStock.ContractID.isEmpty()) {
                priceTimer = new Timer();
                priceTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread. Bid and ask come from resolveFixedPrice for
                        // sides '0' and '1', and the loop sleeps 500 ms between reads, for at most
                        // ten reads, while both are "0" or "----" and the quote flag is not '1'.
                        int i = 0;
                        char flag = getQuoteFlag();
                        String bid1 = resolveFixedPrice('0');
                        String ask1 = resolveFixedPrice('1');
                        // 等待行情价格，最多重试10次
                        while (flag != '1' &&
                                (bid1.equalsIgnoreCase("0") || bid1.equalsIgnoreCase("----")) &&
                                (ask1.equalsIgnoreCase("0") || ask1.equalsIgnoreCase("----")) &&
                                i < 10) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            bid1 = resolveFixedPrice('0');
                            ask1 = resolveFixedPrice('1');

                            i += 1;
                        }

                        // After ten empty reads, about five seconds, no query is sent. Example:
                        // prices that arrive after 1.2 s end the loop at i = 3 and the query is
                        // sent.
                        if (i < 10) {
                            if (currentStock != null) {
                                requestKmslQuery(bid1, ask1, currentStock, flag);
                            }
                        }
                    }
                }, delay);
            }
        }
    }

    /**
     * 计算委托的刷新延时
     *
     * @param item
     * @param stock
     * @return 延时毫秒数
     */
    private long getOrderDelay(JSONObject item, PbStockRecord stock) {
        // Chooses the hold-stock refresh delay for one open order: 2000 ms for a price type other
        // than '0' or empty in field 127, otherwise 1000 ms or 0 from the price comparison below.
        long result = 0;

        String tp2 = item.getAsString("127");
        char priceType = '0';
        if (tp2 != null && tp2.length() > 0) {
            priceType = tp2.charAt(0);
        }

        if ('0' == priceType
                || priceType == '\0') {
            String bsbz = item.getAsString("117");
            // Field 117 equal to zero marks a buy order; field 129 is its price, compared with
            // quote field 5 and HQRecord.currentCJAveragePrice.
            boolean orderBuy = (PbSTD.StringToValue(bsbz) == 0);
            float orderPrice = PbSTD.StringToValue(item.getAsString("129"));
            float latestPrice = PbViewTools.getFloatByFieldID(5, stock);
            float averagePrice = (float) stock.HQRecord.currentCJAveragePrice; //均价

            // A buy returns 0 when there is no ask (sellPrice[0] < 1). It returns 1000 when the
            // order price is above field 5, or above a non-zero average, by more than 0.00009.
            // Example: buy at 402.60 with field 5 at 402.50 gives 1000.
            if (orderBuy) {
                // 买单
                if (stock.HQRecord.sellPrice[0] < 1) {
                    return 0;
                }
                float latestDiff = orderPrice - latestPrice;
                float averageDiff = orderPrice - averagePrice;
                // && binds tighter than ||, so the average only counts when it is non-zero, while
                // the field 5 test stands on its own.
                if (latestDiff > 0.00009f || averageDiff > 0.00009f && averagePrice != 0) {
                    return 1000;
                }
                if (latestDiff <= 0.00009f && latestDiff > -0.00009f
                        || averageDiff <= 0.00009f && averageDiff > -0.00009f && averagePrice != 0) {
                    // A price equal to field 5 or the average within the tolerance gives 1000 only
                    // when HQRecord.currentCJ is positive.
                    return stock.HQRecord.currentCJ > 0 ? 1000 : 0;
                }
            } else {
                // 卖单
                if (stock.HQRecord.buyPrice[0] < 1) {
                    return 0;
                }
                // Sell orders mirror the buy rules: they need a bid and compare field 5 and the
                // average against the order price.
                float latestDiff = latestPrice - orderPrice;
                float averageDiff = averagePrice - orderPrice;
                if (latestDiff > 0.00009f || averageDiff > 0.00009f && averagePrice != 0) {
                    return 1000;
                }
                if (latestDiff <= 0.00009f && latestDiff > -0.00009f
                        || averageDiff <= 0.00009f && averageDiff > -0.00009f && averagePrice != 0) {
                    return stock.HQRecord.currentCJ > 0 ? 1000 : 0;
                }
            }
            // Prices outside every tolerance case give 0, and the caller then keeps scanning.
            result = 0;
        } else {
            result = 2000;
        }
        return result;
    }

    /**
     * 取消价格查询定时器
     */
    private void cancelPriceTimer() {
        // Cancel and null together let schedulePriceCheck tell that no check is pending.
        if (priceTimer != null) {
            priceTimer.cancel();
        }

        priceTimer = null;
    }

    /**
     * Sets which quantity labels show, based on spot or orderType and matchState, and fills
     * infoText10 and infoText11 with closable quantities of the current contract.
     */
    private void updateButtonVisibility() {
        int sum1, sum2;

        sum1 = 0;
        sum2 = 0;

        // Without a contract every quantity label is hidden.
        if (currentStock == null) {
            holdText.setVisibility(View.INVISIBLE);
            amountText.setVisibility(View.INVISIBLE);
            balanceText.setVisibility(View.INVISIBLE);
            feeTextView.setVisibility(View.INVISIBLE);
            infoText8.setVisibility(View.INVISIBLE);
            infoText9.setVisibility(View.INVISIBLE);
            infoText10.setVisibility(View.INVISIBLE);
            infoText11.setVisibility(View.INVISIBLE);

            return;
        }

        // Without a "data" array the visibility stays as it was.
        JSONArray dataArray = (JSONArray) holdStockCopy.get("data");
        if (dataArray != null) {
            JSONArray array = (JSONArray) dataArray.clone();

            for (int i = 0; i < array.size(); i++) {
                JSONObject item = (JSONObject) array.get(i);
                String cpdm = item.getAsString("63");
                String jybs = item.getAsString("54");
                item.getAsString("112");
                StringBuffer ContractID2 = new StringBuffer();

                int MarketID2 = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(jybs, cpdm, ContractID2, null);

                // Only rows whose trade market and code convert to the current quote market and
                // code are counted.
                if (!(currentStock.ContractID.equalsIgnoreCase(ContractID2.toString())
                        && currentStock.MarketID == MarketID2)) {
                    continue;
                }

                boolean isBuy = (PbSTD.StringToValue(item.getAsString("112")) == 0f);
                String weituosl = item.getAsString("137");
                int pingJinType = 2;
                if (PbTradeData.IsTradeMarketSupportPingJin(jybs)) {
                    int marketSupportPingJinType = 2;
                    String strPingJinType = item.getAsString("503");
                    if (strPingJinType != null) {
                        marketSupportPingJinType = Integer.valueOf(strPingJinType);
                    }

                    if (marketSupportPingJinType == 2) {
                        pingJinType = 2;
                    } else if (marketSupportPingJinType == 1) {
                        pingJinType = 1;
                    }
                }

                // "-99999999" in field 137 means the closable count is field 135 minus the frozen
                // count (GetJCDJSL for close-today rows, GetDJSL otherwise), floored at zero.
                // Example: 135 = 10 with 4 frozen gives 6.
                if (weituosl != null && weituosl.equalsIgnoreCase("-99999999")) {
                    int fulltotal = Integer.valueOf(item.getAsString("135"));
                    int zrkysl = 0;
                    if (pingJinType == 1) {
                        zrkysl = fulltotal - PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(cpdm, jybs, isBuy, 0);
                        if (zrkysl < 0) {
                            zrkysl = 0;
                        }
                    } else {
                        zrkysl = fulltotal - PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(cpdm, jybs, isBuy, 0);
                        if (zrkysl < 0) {
                            zrkysl = 0;
                        }
                    }
                    weituosl = PbSTD.IntToString(zrkysl);
                }

                // Rows with field 112 zero add to sum2, shown in infoText11; others add to sum1,
                // shown in infoText10.
                if (isBuy) {
                    sum2 += Integer.valueOf(weituosl);
                } else {
                    sum1 += Integer.valueOf(weituosl);
                }
            }

            // Spot contracts show the plain buy and sell labels with infoText8 and infoText9.
            if (PbDataTools.isMarket3000Group201(currentStock.MarketID, currentStock.GroupFlag)) {
                amountText.setVisibility(View.VISIBLE);
                holdText.setVisibility(View.VISIBLE);
                balanceText.setVisibility(View.INVISIBLE);
                feeTextView.setVisibility(View.INVISIBLE);

                infoText8.setVisibility(View.VISIBLE);
                infoText9.setVisibility(View.VISIBLE);
                infoText10.setVisibility(View.INVISIBLE);
                infoText11.setVisibility(View.INVISIBLE);

                infoText10.setText("" + sum1);
                infoText11.setText("" + sum2);
            } else if (orderType == ORDER_TYPE_205) {
                // Close orders (205) show the balance and fee labels with both closable sums.
                amountText.setVisibility(View.INVISIBLE);
                holdText.setVisibility(View.INVISIBLE);
                balanceText.setVisibility(View.VISIBLE);
                feeTextView.setVisibility(View.VISIBLE);

                infoText8.setVisibility(View.INVISIBLE);
                infoText9.setVisibility(View.INVISIBLE);
                infoText10.setVisibility(View.VISIBLE);
                infoText11.setVisibility(View.VISIBLE);

                infoText10.setText("" + sum1);
                infoText11.setText("" + sum2);

            } else if (orderType == 204) {
                // Open orders (204) show the open labels and quantities.
                amountText.setVisibility(View.VISIBLE);
                holdText.setVisibility(View.VISIBLE);
                balanceText.setVisibility(View.INVISIBLE);
                feeTextView.setVisibility(View.INVISIBLE);

                infoText8.setVisibility(View.VISIBLE);
                infoText9.setVisibility(View.VISIBLE);
                infoText10.setVisibility(View.INVISIBLE);
                infoText11.setVisibility(View.INVISIBLE);

                infoText10.setText("" + sum1);
                infoText11.setText("" + sum2);

            } else if (orderType == 203) {
                // For 203 the layout follows matchState from refreshPriceDisplay. Values 13 and
                // 14, which it uses for mixed rows, match no branch and leave the visibility as it
                // was.
                if (matchState == 0) {//买开
                    amountText.setVisibility(View.VISIBLE);
                    holdText.setVisibility(View.VISIBLE);
                    balanceText.setVisibility(View.INVISIBLE);
                    feeTextView.setVisibility(View.INVISIBLE);

                    infoText8.setVisibility(View.VISIBLE);
                    infoText9.setVisibility(View.VISIBLE);
                    infoText10.setVisibility(View.INVISIBLE);
                    infoText11.setVisibility(View.INVISIBLE);

                    infoText10.setText("" + sum1);
                    infoText11.setText("" + sum2);

                } else if (matchState == 3) {//买平
                    amountText.setVisibility(View.INVISIBLE);
                    holdText.setVisibility(View.INVISIBLE);
                    balanceText.setVisibility(View.VISIBLE);
                    feeTextView.setVisibility(View.VISIBLE);

                    infoText8.setVisibility(View.INVISIBLE);
                    infoText9.setVisibility(View.INVISIBLE);
                    infoText10.setVisibility(View.VISIBLE);
                    infoText11.setVisibility(View.VISIBLE);

                    infoText10.setText("" + sum1);
                    infoText11.setText("" + sum2);
                } else if (matchState == 1) {//卖平
                    amountText.setVisibility(View.INVISIBLE);
                    holdText.setVisibility(View.VISIBLE);
                    balanceText.setVisibility(View.INVISIBLE);
                    feeTextView.setVisibility(View.VISIBLE);

                    infoText8.setVisibility(View.VISIBLE);
                    infoText9.setVisibility(View.INVISIBLE);
                    infoText10.setVisibility(View.INVISIBLE);
                    infoText11.setVisibility(View.VISIBLE);

                    infoText10.setText("" + sum1);
                    infoText11.setText("" + sum2);

                } else if (matchState == 2) {//卖开
                    amountText.setVisibility(View.VISIBLE);
                    holdText.setVisibility(View.INVISIBLE);
                    balanceText.setVisibility(View.VISIBLE);
                    feeTextView.setVisibility(View.INVISIBLE);

                    infoText8.setVisibility(View.INVISIBLE);
                    infoText9.setVisibility(View.VISIBLE);
                    infoText10.setVisibility(View.VISIBLE);
                    infoText11.setVisibility(View.INVISIBLE);

                    infoText10.setText("" + sum1);
                    infoText11.setText("" + sum2);
                }
            }
        }
    }

	/**
	 * Rewrites the code and name text unless isRefresh is set. With keepOld and a contract, the
	 * first argument is written into amountEdit, not the price field: selectOrderStock passes the
	 * default count and selectSelfStock the closable quantity; empty falls back to the
	 * DefaultOrderCount_GJS preference.
	 */
	public void refreshStock(String price, boolean keepOld, boolean isRefresh) {

		if (currentStock != null) {
			PbTradeData.GetTradeMarketFromHQMarket(currentStock.MarketID,
					0);
			if (!isRefresh) {
				codeNameText.setText(currentStock.ExchContractID);
				priceText.setText(currentStock.ContractName);
			}

		} else {
			if (!isRefresh) {
				codeNameText.setText("");
			}
		}

		if (currentStock != null && keepOld) {
			refreshPriceDisplay();

			if (!price.isEmpty()) {
				amountEdit.setText(price);
			} else {
				int config = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_GJS", 1);
				amountEdit.setText(String.valueOf(config));

			}
			// Selecting a contract clears FOK, syncs the popup index and resets buySideMode to 201
			// before the order buttons are rebuilt.
			fokChecked = false;
			setFokState(fokChecked);
			{
				selectCodeIndex(new PbCodeInfo(currentStock.MarketID, currentStock.ContractID));
			}
			buySideMode = 201;

			updateOrderViews(currentStock);
		} else {
			refreshPriceDisplay();
		}
		// priceDecimals follows the contract's PriceDecimal, so later tick steps round to its
		// precision.
		if (currentStock != null) {
			priceDecimals = currentStock.PriceDecimal;
		}
	}

	private void refreshKChart() {
		// The K page is updated only after switchPage(2) has built it.
		if (kChartView != null) {
			kChartView.update();
		}
	}

	public void resetOrderInputs() {
		// Restores defaults from preferences. The stored mode indexes REMAIN_LIMIT_NAMES, so it
		// must be a valid index of that array; the amount resets to DefaultOrderCount_GJS.
		priceEdit.setText("");

		orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_GJS", 0);
		chaoyiEnabled = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", false);
		addNumInput.setText(String.valueOf(PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_GJS", 1)));
		addNumLabel.setText(String.valueOf(PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_GJS", 1)));
		updateOrderPrice(PbQqSJPopWindow.REMAIN_LIMIT_NAMES[orderMode]);

		refreshPriceDisplay();
		int config = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_GJS", 1);
		amountEdit.setText(String.valueOf(config));
	}

	/**
	 * One listener for three radio groups: the open/close radios set orderType and redraw labels,
	 * the spot radios set buySideMode and the enabled button, and the page radios call switchPage
	 * with indexes 0 to 4.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		switch (checkedId) {
			case R.id.pb_gjs_yqzd_radio:
				orderType = 203;
				updateButtonVisibility();
				break;
			case R.id.pb_gjs_yqkc_radio:
				orderType = 204;
				updateButtonVisibility();
				break;
			case R.id.pb_gjs_yqpc_radio:
				orderType = 205;
				updateButtonVisibility();
				break;
			case R.id.pb_gjs_xhzd_radio:
				buySideMode = 200;
				break;
			case R.id.pb_gjs_xhmr_radio:
				buySideMode = 201;
				buyInOpenBtn.setEnabled(true);
				sellInOpenBtn.setEnabled(false);
				break;
			case R.id.pb_gjs_xhmc_radio:
				buySideMode = 202;
				buyInOpenBtn.setEnabled(false);
				sellInOpenBtn.setEnabled(true);
				break;
			case R.id.pb_gjs_wd_radio:
				switchPage(0, true);
				break;
			case R.id.pb_gjs_cc_radio:
				switchPage(1, true);
				break;
			case R.id.pb_gjs_kc_radio:
				switchPage(2, true);
				break;
			case R.id.pb_gjs_zs_radio:
				switchPage(3, true);
				break;
			case R.id.pb_gjs_zx_radio:
				switchPage(4, true);
				break;

			default:
				break;
		}
	}

	private void queryTick() {
		// Parameters "4" = -1, "5" = defaultMaxLines (25) and "6" = 1. The request id goes to slot
		// 3, which the handler matches for function 12.
		PbJSONObject jsonObject = new PbJSONObject();
		jsonObject.put("4", "-1", false);
		jsonObject.put("5",String.valueOf(defaultMaxLines), false);
		jsonObject.put("6", "1", false);
		String json = jsonObject.getString();
		// Nothing is sent until the quote module and a contract exist.
		if ((hqModule.mModuleObj != null) && (currentStock != null)) {
			requestIds[3] = ((PbHQService) hqModule.mModuleObj).HQQueryTick(sessionId, accountIndex, currentStock.MarketID, currentStock.ContractID, json);
		}
	}

	private void subscribeQuotes(PbCodeInfo code, ArrayList<PbCodeInfo> list) {
		// Builds one subscription list: the given code, which also becomes currentCode2, every
		// held contract converted to quote market and code, then all self stocks. Duplicates are
		// not removed. Example: one code, two positions and three self stocks give six entries.
		if (list == null) {
			list = new ArrayList<>();
		}
		if (code != null) {
			currentCode2 = code;
			list.add(code);
		}

		// As a side effect accountJson is refreshed from GetHoldStock here.
		accountJson = PbJYDataManager.getInstance()
				.getCurrentTradeData()
				.GetHoldStock();
		if (accountJson != null) {
			JSONArray data = (JSONArray) accountJson.get("data");
			if (data != null){
				for (int i = 0; i < data.size(); i++) {
					JSONObject stockObj = (JSONObject) data.get(i);
					String jyMarket = stockObj.getAsString("54");
					String jyCode = stockObj.getAsString("63");

					StringBuffer resultId = new StringBuffer();
					int marketHQFromTradeMarketAndCode = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(
									jyMarket, jyCode, resultId, null);
					PbCodeInfo info = new PbCodeInfo(
							(short) marketHQFromTradeMarketAndCode, resultId.toString());
					list.add(info);
				}
			}
		}

		list.addAll(PbSelfStockManager.getInstance().getSelfStockList());
		// Each entry becomes an object with "2" = market and "3" = code; the id of the single
		// request goes to slot 1.
		PbJSONArray codeJsonArray = new PbJSONArray();
		for (int i = 0; i < list.size(); i++) {
			PbCodeInfo codeInfo = list.get(i);
			PbJSONObject jsonObject1 = new PbJSONObject();
			jsonObject1.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
			jsonObject1.put("3", codeInfo.ContractID, false);
			codeJsonArray.add(jsonObject1.getString());
		}

		PbJSONObject jsonObject = new PbJSONObject();
		jsonObject.put("1", codeJsonArray.getString(), true);
		String json = jsonObject.toJSONString();
		if (hqModule.mModuleObj != null) {
			requestIds[1] = ((PbHQService) hqModule.mModuleObj)
					.HQSubscribe(sessionId, accountIndex, 0, json);
		}
	}

	private void refreshFiveLevel() {
		// Hands the current record to the five-level view once switchPage(0) has built it.
		if (fiveLevelView != null) {
			fiveLevelView.setStockRecord(currentStock);
		}
	}

	private void switchPage(int mode, boolean rebuild) {
		// Indexes 0 to 4 are the five-level, positions, K, trend and self pages. A request for the
		// index already current does nothing, views are created on first use and then kept, and
		// rebuild decides whether the page is put into the flipper.
		switch (mode) {

			case 0: {
				if (currentTabIndex != mode) {
					currentTabIndex = mode;
					if (fiveLevelView == null) {
						fiveLevelView = new PbGJSTrendFiveView(activity,messageHandler);
					}
					View spaceUp = rootView.findViewById(R.id.fragment_up);
					spaceUp.getLayoutParams();
					int Height = spaceUp.getHeight();
					int height = PbViewTools.px2dip(activity,Height);
					// When the upper area is at least 200 dp tall, the five-level page height is
					// set to 200 dp.
					if (height >= 200) {
						int h = PbViewTools.dip2px(activity,200f);

						contentFlipper.setMeasureAllChildren(true);
						ViewGroup.LayoutParams layoutParams1 = fiveLevelView.getLayoutParams();
						layoutParams1.height = h;
					}
					refreshFiveLevel();
					if(rebuild){
						showPageView(mode, fiveLevelView);
					}
				}
			}
			break;
			case 1: {
				if (currentTabIndex != mode) {
					currentTabIndex = mode;
					if (positionView == null) {
						positionView = new PbQhCCView(activity, messageHandler);
					}

					// Switching to positions also re-queries holdings so the page shows fresh
					// rows.
					requestHoldStockQuery(null, null);
					if(rebuild){
						showPageView(mode, positionView);
					}

				}
			}
			break;
			case 2: {
				if (currentTabIndex != mode) {
					currentTabIndex = mode;
					if (kChartView == null) {

						kChartView = new PbGjsKCView(activity,messageHandler);
					}
					kChartView.update();
					if(rebuild){
						showPageView(mode, kChartView);
					}
				}
			}
			break;
			case 3: {
				if (currentTabIndex != mode) {
					currentTabIndex = mode;
					if (trendLineView == null) {
						trendLineView = new PbTrendLineView(activity,false,false,true,false);
					}
					trendLineView.legendLayout.setVisibility(View.GONE);
					trendLineView.setStockData(currentStock, null);
					if(rebuild){
						showPageView(mode, trendLineView);
					}
					// The trend query runs after the page is placed, so its reply can redraw the
					// view when currentMode equals MODE_3.
					requestTrendQuery();
				}
			}
			break;
			case 4: {
				if (currentTabIndex != mode) {
					currentTabIndex = mode;
					if (selfView == null) {
						selfView = new PbGjsSelfView(activity,messageHandler);
					}
					selfView.update();
					if(rebuild){
						showPageView(mode, selfView);
					}
				}
			}
			break;
		}
	}

	private void showPageView(int i, View view) {

		// Adds the new page, shows it and removes child 0, so the flipper goes back to one child
		// and currentMode records the index.
		if (i != currentMode) {
			{
				contentFlipper.addView(view);
				currentMode = i;
				contentFlipper.showNext();
				contentFlipper.removeViewAt(0);
			}
		}
	}

	private boolean isSpecialMarket(short marketId) {
		// The same market set that updateOrderPrice maps to layoutMode 4.
		return marketId == 2000
				|| marketId == 2001
				|| marketId == 2090 ||

				marketId == 21001 ||
				marketId == 21005 ||
				marketId == 22001;
	}

	public void refreshCurrentOption() {

		if (PbGlobalData.getInstance().getCurrentOption() != null) {
			currentCode2 = PbGlobalData.getInstance().getCurrentOption();
		}

		if (currentCode2 != null) {
			PbStockRecord stockRecord = new PbStockRecord();
			if (PbHQDataManager.getInstance().getHQData_Other()
					.getData(stockRecord, currentCode2.MarketID,
							currentCode2.ContractID, false)) {
				currentStock = stockRecord;
				subscribeQuotes(currentCode2, null);
				refreshPriceTick();
				clearPriceLabels();
			} else {
				loadStockRecord(currentCode2);
				refreshPriceTick();
				clearPriceLabels();
			}
		}

		schedulePriceCheck(100L);

	}

	public void refreshOption(boolean needRefreshOrderMode) {

		if (PbGlobalData.getInstance().getCurrentOption() != null) {
			currentCode2 = PbGlobalData.getInstance().getCurrentOption();
		}

		if (!needRefreshOrderMode) {
			orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
					"DefaultOrderMode_GJS", 0);
			chaoyiEnabled = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", false);
			updateOrderPrice(PbQqSJPopWindow.REMAIN_LIMIT_NAMES[orderMode]);
		}
		if (currentCode2 != null) {
			PbStockRecord stockRecord = new PbStockRecord();
			if (PbHQDataManager.getInstance().getHQData_Other()
					.getData(stockRecord, currentCode2.MarketID,
							currentCode2.ContractID, false)) {
				currentStock = stockRecord;
				subscribeQuotes(currentCode2, null);
				refreshPriceTick();
				clearPriceLabels();
			} else {
				loadStockRecord(currentCode2);
				refreshPriceTick();
				clearPriceLabels();
			}
		}

		if (!needRefreshOrderMode) {
			schedulePriceCheck(100L);
		}

	}

	private void clearPriceLabels() {

		if (columnWidths != null) {
			columnWidths[0] = 0;
			columnWidths[1] = 0;
			columnWidths[2] = 0;
			columnWidths[3] = 0;
		}


		infoText8
				.setText(getResources().getString(R.string.IDS_QH_NULL));
		infoText9
				.setText(getResources().getString(R.string.IDS_QH_NULL));
		infoText10
				.setText(getResources().getString(R.string.IDS_QH_NULL));
		infoText11
				.setText(getResources().getString(R.string.IDS_QH_NULL));
	}

	private void loadStockRecord(PbCodeInfo codeInfo) {
		// Builds a record for a contract that has no cached quote. It scans the name table of the
		// contract's market for the code and copies the static fields.
		if (codeInfo != null) {
			PbStockRecord stockRecord = new PbStockRecord();
			if (!PbHQDataManager.getInstance().getHQData_Other()
					.getData(stockRecord, codeInfo.MarketID,
							codeInfo.ContractID, false)) {
				// currentStock is cleared first and stays null when the code is not in the name
				// table.
				this.currentStock = null;
				PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
				if (nameTable != null) {
					for (int i = 0; i < nameTable.getNum(codeInfo.MarketID); i++) {

						PbNameTableItem item = nameTable.getItemData(i);
						if (item != null && item.MarketID == codeInfo.MarketID) {
							if (codeInfo.ContractID.equalsIgnoreCase(item.ContractID)) {
								this.currentStock = stockRecord;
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
				}
				// Adds market code, trade fields, session bounds and group flag from the market
				// info, then registers the record with addRecord so later getData calls find it.
				if (currentStock != null) {

					PbMarketBasicInfo.PbMarketGroupInfo pbMarketGroupInfo = PbHQDataManager
							.getInstance()
							.getMarketInfo()
							.searchMarketGroupInfo(currentStock.MarketID,
									null,
									currentStock.GroupOffset);
					PbMarketBasicInfo itemByMarket = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(currentStock.MarketID);
					if( itemByMarket != null){
						currentStock.MarketCode = itemByMarket.Code;
					}
					if (pbMarketGroupInfo != null) {
						currentStock.TradeFields = pbMarketGroupInfo.TradeFields;
						PbSTD.memcpy(currentStock.Start, pbMarketGroupInfo.Start, 4);
						PbSTD.memcpy(currentStock.End, pbMarketGroupInfo.End, 4);
						currentStock.GroupFlag = pbMarketGroupInfo.Flag;
					} else {
						PbLog.e("MyApp", "ERROR: MarketInfo.search failed,marketId=" + (int) currentStock.HQRecord.MarketID
								+ ",code=" + currentStock.HQRecord.ContractID);
					}
					PbHQDataManager.getInstance().getHQData_Other()
							.addRecord(currentStock, false);
				}
			}
		}
	}

	public void refreshAll() {
		// Re-reads contract and money, rebuilds positions while the positions page is current, and
		// redraws the trend page while currentMode equals MODE_CLOSE (3).
		refreshCurrentOption();
		loadMoney();

		if (currentMode == MODE_QUICK) {
			refreshHoldStock(true);
		}

		if (currentMode == MODE_CLOSE) {
			if (trendLineView != null) {
				trendLineView.setStockData(currentStock, null);
				trendLineView.refreshDefault();
				requestTrendQuery();
			}
		}

	}

	public void loadMoney() {
		// The new empty object is replaced at once by GetMoney, so quoteJson ends up as whatever
		// GetMoney returns.
		if (quoteJson == null) {
			quoteJson = new JSONObject();
		}
		quoteJson = PbJYDataManager.getInstance().getCurrentTradeData().GetMoney();

	}

	public void refreshHoldStock(boolean reloadQuotes) {
		// Shallow-clones the hold data into holdStockCopy, so the "data" array is shared with
		// accountJson. reloadQuotes also refills field 244, redraws the position page with its
		// reload flag and resubscribes quotes.
		PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (pbTradeData != null) {
			accountJson = pbTradeData.GetHoldStock();
			if (accountJson != null) {
				holdStockCopy = (JSONObject) accountJson.clone();
				if( reloadQuotes){
					fillDealedCounts();
				}
				if (positionView != null) {
					if (reloadQuotes){
						positionView.updateView(holdStockCopy,true,false);
						subscribeQuotes(null, null);
					}else{
						positionView.updateView(holdStockCopy,false,false);
					}
				}
			}
		}



	}





	public void updateOrderPrice(String string) {

		if (currentStock != null) {
			{
				if( currentStock.MarketID == 1021 ||
						currentStock.MarketID == 1091){
					layoutMode = 3;
				} else if(currentStock.MarketID == 1020 ||
						currentStock.MarketID == 1090) {
					layoutMode = 2;
				} else if(currentStock.MarketID == 2000 ||
						currentStock.MarketID == 2001 ||
						currentStock.MarketID == 2090 ||
						currentStock.MarketID == 21001 ||
						currentStock.MarketID == 21005 ||
						currentStock.MarketID == 22001){
					layoutMode = 4;
				} else if( currentStock.MarketID == 2100 ||
						currentStock.MarketID == 2101 ||
						currentStock.MarketID == 2102 ||
						currentStock.MarketID == 2190 ||
						currentStock.MarketID == 21002 ||
						currentStock.MarketID == 21006){
					layoutMode = 5;
				} else if( currentStock.MarketID == 21003 ||
						currentStock.MarketID == 2200 ||
						currentStock.MarketID == 21007 ||
						currentStock.MarketID == 2201 ||
						currentStock.MarketID == 2290 ||
						currentStock.MarketID == 2202){
					layoutMode = 6;
				} else if( currentStock.MarketID == 21004 ||
						currentStock.MarketID == 2300 ||
						currentStock.MarketID == 2390 ){
					layoutMode = 7;
				}
			}

		}

		// Example: in layout 2 a label found at index 1 of REMAIN_LIMIT_NAMES sets orderMode to
		// REMAIN_LIMIT_CODES[1].
		if (layoutMode == 3) {
			int isHave = PbSTD.IsHave(PbQqSJPopWindow.BEST_PRICE_NAMES,string);
			if( string.isEmpty() || isHave < 0){
				orderMode = -1;
			}else{
				orderMode = PbQqSJPopWindow.BEST_PRICE_CODES[isHave];
			}
		} else if (layoutMode == 2) {
			int isHave = PbSTD.IsHave(PbQqSJPopWindow.REMAIN_LIMIT_NAMES,string);
			if( string.isEmpty() || isHave < 0){
				orderMode = -1;
			}else{
				orderMode = PbQqSJPopWindow.REMAIN_LIMIT_CODES[isHave];
			}
		}else if (layoutMode == 4) {

			int isHave = PbSTD.IsHave(PbQqSJPopWindow.LIMIT_ONLY_NAMES,string);
			if( string.isEmpty() || isHave < 0){
				orderMode = -1;
			}else{
				orderMode = PbQqSJPopWindow.LIMIT_ONLY_CODES[isHave];
			}
		} else if (layoutMode == 5) {
			int isHave = PbSTD.IsHave(PbQqSJPopWindow.PLAIN_MARKET_NAMES,string);
			if( string.isEmpty() || isHave < 0){
				orderMode = -1;
			}else{
				orderMode = PbQqSJPopWindow.PLAIN_MARKET_CODES[isHave];
			}
		} else if (layoutMode == 6) {
			int isHave = PbSTD.IsHave(PbQqSJPopWindow.PLAIN_MARKET_ALT_NAMES,string);
			if( string.isEmpty() || isHave < 0){
				orderMode = -1;
			}else{
				orderMode = PbQqSJPopWindow.PLAIN_MARKET_ALT_CODES[isHave];
			}
		} else if (layoutMode == 7) {
			int isHave = PbSTD.IsHave(PbQqSJPopWindow.BEST_LEVEL_NAMES,string);
			if( string.isEmpty() || isHave < 0){
				orderMode = -1;
			}else{
				orderMode = PbQqSJPopWindow.BEST_LEVEL_CODES[isHave];
			}
		}
		// With over-price on, the label is rebuilt from REMAIN_LIMIT_NAMES[orderMode] minus its
		// last character plus CHAOYI_LABEL, so orderMode must be a valid index of that array at
		// this point.
		if (chaoyiEnabled) {
			String label = PbQqSJPopWindow.REMAIN_LIMIT_NAMES[orderMode];
			String prefix = label.substring(0, label.length() - 1);
			string = prefix + CHAOYI_LABEL;
		}
		// The price field holds a label, not a number, in every named mode; this is why the key
		// handlers replace rather than append.
		priceEdit.setText(string);


		// Typed and limit-type modes keep FOK, FAK and the tick buttons. Other modes are
		// market-type: both flags are cleared and hidden, and the tick buttons are disabled.
		if (orderMode == -1 || orderMode == 0 || orderMode == 1 || orderMode == 2 || chaoyiEnabled) {
			infoText1.setText(activity.getResources()
					.getString(R.string.IDS_QHXianJiaWeitTuo));
			if (popWindow != null) {
				popWindow.setSelection(0);
				if( popWindow.isShowing()){
					popWindow.dismiss();
				}
			}
			if (priceKeyBoard != null) {
				priceKeyBoard.setFokVisible(true);
				priceKeyBoard.setFakVisible(true);
			}
			limitPriceUpView.setEnabled(true);
			addPriceButton.setEnabled(true);
		} else {
			infoText1.setText(activity.getResources()
					.getString(R.string.IDS_QHShiJiaWeitTuo));
			fokChecked = false;
			fakChecked = false;
			setFokState(fokChecked);
			setFakState(fakChecked);
			if( priceKeyBoard != null){
				priceKeyBoard.setFokVisible(false);
				priceKeyBoard.setFakVisible(false);
			}
			limitPriceUpView.setEnabled(false);
			addPriceButton.setEnabled(false);
		}

	}

    /**
     * 根据持仓刷新买卖价格显示
     */
    public void refreshPriceDisplay() {

        // Without a contract both side prices show "----".
        if (currentStock == null) {
            buyOpenText.setText("----");
            sellOpenText.setText("----");
        } else {
            // matchState summarises the rows of the current contract: 0 none, 1 only rows with
            // field 112 zero, 2 only non-zero rows, 3 both.
            matchState = 0;

            // holdState tracks field 503 of those rows: '1' gives 1, other values 0, and rows that
            // disagree give MODE_NEUTRAL.
            JSONArray arr = (JSONArray) holdStockCopy.get("data");
            // 持仓方向：-1 无，0、1 各为一个方向，2 两个方向都有
            int holdState = -1;
            if (arr != null) {
                int size = arr.size();
                JSONObject itemJS;
                String mTradeCode, mTradeMarket;
                StringBuffer tcode = new StringBuffer();
                for (int i = 0; i < size; i++) {
                    itemJS = (JSONObject) arr.get(i);
                    mTradeCode = itemJS.getAsString("63");
                    mTradeMarket = itemJS.getAsString("54");
                    tcode.setLength(0);
                    // A row matches when its trade market and code convert to the current quote
                    // market and code.
                    if (PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(mTradeMarket,
                            mTradeCode,
                            tcode,
                            null) == currentStock.MarketID && tcode.toString().equalsIgnoreCase(currentStock.ContractID)) {
                        String quantityStr = itemJS.getAsString("112");
                        float quantityVal = PbSTD.StringToValue(quantityStr);
                        char mmlb;
                        if (PbTradeData.IsTradeMarketSupportPingJin(mTradeMarket)) {
                            String mmlbStr = itemJS.getAsString("503");
                            if (mmlbStr != null) {
                                mmlb = mmlbStr.charAt(0);
                            } else {
                                mmlb = '2';
                            }
                        } else {
                            mmlb = '2';
                        }
                        boolean zeroQuantity = (quantityVal == 0);
                        // The first matching row sets matchState to 1 or 2 and seeds holdState
                        // from field 503.
                        if (matchState == 0) {
                            if (zeroQuantity) {
                                matchState++;
                            } else {
                                matchState += 2;
                            }
                            if (mmlb == '2') {
                                holdState = 0;
                            } else if (mmlb == '1') {
                                holdState = 1;
                            } else {
                                holdState = 0;
                            }
                        } else if (matchState == 2) {
                            // When later rows are of the same kind, holdState is combined; a row
                            // of the other kind moves matchState to 3.
                            if (zeroQuantity) {
                                matchState++;
                            } else {
                                if (holdState == 0) {
                                    if (mmlb == '2') {
                                        holdState = 0;
                                    } else if (mmlb == '1') {
                                        holdState = MODE_NEUTRAL;
                                    }
                                } else if (holdState == 1) {
                                    if (mmlb == '2') {
                                        holdState = MODE_NEUTRAL;
                                    } else if (mmlb == '1') {
                                        holdState = 1;
                                    }
                                }
                            }
                        } else if (matchState == 1) {
                            if (zeroQuantity) {
                                if (holdState == 0) {
                                    if (mmlb == '2') {
                                        holdState = 0;
                                    } else if (mmlb == '1') {
                                        holdState = MODE_NEUTRAL;
                                    }
                                } else if (holdState == 1) {
                                    if (mmlb == '2') {
                                        holdState = MODE_NEUTRAL;
                                    } else if (mmlb == '1') {
                                        holdState = 1;
                                    }
                                }
                            } else {
                                matchState += 2;
                            }
                        }
                        // Once both kinds are seen, nothing more can change, so the scan stops.
                        if (matchState == 3) {
                            break;
                        }
                    }
                }
            }

            // 两个方向都有持仓时不更新显示状态
            if (holdState == MODE_NEUTRAL) {
                // Mixed field 503 values turn matchState 1 or 2 into 13 or 14, which the switch
                // below ignores, keeping the previous displayState.
                if (matchState == 1 || matchState == 2) {
                    matchState += 12;
                }
            }

            // matchState 1 gives displayState 2 and matchState 2 gives 1; 0 and 3 keep their
            // value.
            switch (matchState) {
                case 0:
                    displayState = 0;
                    break;
                case 1:
                    displayState = 2;
                    break;
                case 2:
                    displayState = 1;
                    break;
                case 3:
                    displayState = 3;
                    break;
                default:
                    break;
            }

            // A selected row overrides displayState: field 112 zero gives 2, otherwise 1, and
            // field 503 '1' sets closeTodayFlag. This applies only when the current contract
            // matched some row and the index is within the array.
            if (selectedIndex >= 0) {
                if (arr != null) {
                    if (arr.size() > 0 && arr.size() > selectedIndex && matchState != 0) {
                        JSONObject itemJS = (JSONObject) arr.get(selectedIndex);
                        float quantityVal = PbSTD.StringToValue(itemJS.getAsString("112"));
                        boolean zeroQuantity = (quantityVal == 0);

                        char mmlb;
                        String tradeMarket = itemJS.getAsString("54");
                        if (PbTradeData.IsTradeMarketSupportPingJin(tradeMarket)) {
                            String mmlbStr = itemJS.getAsString("503");
                            if (mmlbStr != null) {
                                mmlb = mmlbStr.charAt(0);
                            } else {
                                mmlb = '2';
                            }
                        } else {
                            mmlb = '2';
                        }
                        if (mmlb == '2') {
                            closeTodayFlag = false;
                        } else if (mmlb == '1') {
                            closeTodayFlag = true;
                        } else {
                            closeTodayFlag = false;
                        }

                        if (zeroQuantity) {
                            displayState = 2;
                        } else {
                            displayState = 1;
                        }
                    }
                }
            }

            // With no matching row, close-today is always off.
            if (matchState == 0) {
                closeTodayFlag = false;
            }

            // Fallback text for typed and market-type modes: the price resolved for the last order
            // side.
            String priceText = resolveFixedPrice(inputSeparator);
            // Mode 0 shows field 73 on the buy side and 72 on the sell side; mode 1 shows field 5
            // on both; mode 2 shows 72 on buy and 73 on sell.
            if (orderMode == 0 && !chaoyiEnabled) {
                String buyOpenPrice = PbViewTools.getStringByFieldID(currentStock, 73);
                String sellClosePrice = PbViewTools.getStringByFieldID(currentStock, 72);
                buyOpenText.setText(buyOpenPrice);
                sellOpenText.setText(sellClosePrice);
            } else if (orderMode == 1 && !chaoyiEnabled) {
                String buyOpenPrice = PbViewTools.getStringByFieldID(currentStock, 5);
                String sellClosePrice = PbViewTools.getStringByFieldID(currentStock, 5);
                buyOpenText.setText(buyOpenPrice);
                sellOpenText.setText(sellClosePrice);
            } else if (orderMode == 2 && !chaoyiEnabled) {
                String buyOpenPrice = PbViewTools.getStringByFieldID(currentStock, 72);
                String sellClosePrice = PbViewTools.getStringByFieldID(currentStock, 73);
                buyOpenText.setText(buyOpenPrice);
                sellOpenText.setText(sellClosePrice);
            } else if (chaoyiEnabled) {
                // With over-price on, the same fields are stepped by getPriceByStep, true for buy
                // and false for sell as the tick buttons use them. An empty field shows "--" and
                // "----" is left unchanged.
                String buyOpenPrice = "";
                String sellClosePrice = "";
                if (orderMode == 0) {
                    buyOpenPrice = PbViewTools.getStringByFieldID(currentStock, 73);
                    sellClosePrice = PbViewTools.getStringByFieldID(currentStock, 72);

                } else if (orderMode == 1) {
                    buyOpenPrice = PbViewTools.getStringByFieldID(currentStock, 5);
                    sellClosePrice = PbViewTools.getStringByFieldID(currentStock, 5);

                } else if (orderMode == 2) {
                    buyOpenPrice = PbViewTools.getStringByFieldID(currentStock, 72);
                    sellClosePrice = PbViewTools.getStringByFieldID(currentStock, 73);

                }
                if (buyOpenPrice.isEmpty()) {
                    buyOpenPrice = "--";

                } else if (!buyOpenPrice.equalsIgnoreCase("----")) {
                    buyOpenPrice = PbViewTools.getPriceByStep(buyOpenPrice, priceTick, true, priceDecimals);
                }
                if (sellClosePrice.isEmpty()) {
                    sellClosePrice = "--";

                } else if (!sellClosePrice.equalsIgnoreCase("----")) {
                    sellClosePrice = PbViewTools.getPriceByStep(sellClosePrice, priceTick, false, priceDecimals);
                }


                buyOpenText.setText(buyOpenPrice);
                sellOpenText.setText(sellClosePrice);
            } else {
                // Typed or market-type modes show the fallback text on both sides, or "--" when it
                // is empty.
                if (priceText.isEmpty()) {
                    priceText = "--";
                }
                buyOpenText.setText(priceText);
                sellOpenText.setText(priceText);
            }

            // Label visibility depends on the matchState just computed, so it is redrawn last.
            updateButtonVisibility();


        }

    }

    private void selectCodeIndex(PbCodeInfo contractInfo) {
        // Stores the index of the first entry with the same market and code, ignoring case;
        // without a match the previous index stays.
        PbCodeInfo otherCode = null;
        int nNum = codeInfoList.size();
        for (int i = 0; i < nNum; i++) {
            otherCode = codeInfoList.get(i);
            if (otherCode.MarketID == contractInfo.MarketID && otherCode.ContractID.equalsIgnoreCase(contractInfo.ContractID)) {
                selectedCodeIndex = i;
                break;
            }
        }
    }

    private char getQuoteFlag() {
        // Gives '1' only for orderMode 9 and '0' otherwise. The flag goes into order and quantity
        // requests, and '1' lets quantity queries run without bid and ask.
        char cRet = '0';
        if (orderMode == 9) {
            cRet = '1';
        }
        return cRet;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Routes taps on the code field, detail icon, tick and amount buttons and the two order
     * buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.galrero.pbmobile.R.id.gjs_jy_option_choose:
                startPageMonitor();
                break;
            case com.galrero.pbmobile.R.id.zq_jy_iv_hq_detail:
                // When the cloud token is missing and the page requires login, the register page
                // opens instead of the detail page.
                if (PbRegisterManager.getInstance().isCloudTokenMissing()
                        && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                    PbRegisterManager.getInstance().openRegisterPage(false);
                    break;
                }
                // Opens detail page 801001 for the selected contract, using its name-table entry
                // for market, code and group flag.
                if (currentCode2 != null && currentCode2.ContractID != null && currentCode2 != null
                        && !currentCode2.ContractID.isEmpty() && currentCode2.MarketID != 0) {
                    PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(currentCode2.MarketID);
                    if (nameTable != null) {
                        PbNameTableItem item = new PbNameTableItem();
                        nameTable.getItemData(item, currentCode2.MarketID, currentCode2.ContractID);
                        Intent intent = new Intent();
                        intent.putExtra("market", item.MarketID);
                        intent.putExtra("code", item.ContractID);
                        intent.putExtra("groupflag", item.GroupFlag);
                        intent.putExtra("hideflag", "1");
                        intent.putExtra("langflag", "1");
                        PbUICommand command = new PbUICommand(801001, activity, intent, false);
                        PbUIManager.getInstance().execUICommand(command);
                    }
                }
                break;
            // Reduce price. In typed mode the typed text is stepped down; in a named or over-price
            // mode it starts from the sell-side price of resolvePriceByMode and toasts when none
            // exists. The stepped value then becomes a typed price and a quantity check follows.
            case com.galrero.pbmobile.R.id.qq_reduceprice:
                if (currentStock != null) {
                    String price;
                    if (orderMode == -1 && !chaoyiEnabled) {
                        price = priceEdit.getText().toString();
                    } else {
                        price = resolvePriceByMode('0', Boolean.valueOf(false));
                        if (price.isEmpty()) {
                            Toast.makeText(activity, "\u65e0\u6cd5\u83b7\u53d6\u6b63\u786e\u7684\u4ef7\u683c", 0).show();
                            break;
                        }
                    }
                    priceEdit.setText(PbViewTools.getPriceByStep(price, priceTick, false, priceDecimals));
                    orderMode = -1;
                    setOrderMode(-1);
                    refreshPriceDisplay();
                    clearPriceLabels();
                    schedulePriceCheck(100L);
                }
                break;
            // Increase price, mirroring reduce but stepping up from the buy-side price.
            case com.galrero.pbmobile.R.id.qq_addprice:
                if (currentStock != null) {
                    String price;
                    if (orderMode == -1 && !chaoyiEnabled) {
                        price = priceEdit.getText().toString();
                    } else {
                        price = resolvePriceByMode('1', Boolean.valueOf(true));
                        if (price.isEmpty()) {
                            Toast.makeText(activity, "\u65e0\u6cd5\u83b7\u53d6\u6b63\u786e\u7684\u4ef7\u683c", 0).show();
                            break;
                        }
                    }
                    priceEdit.setText(PbViewTools.getPriceByStep(price, priceTick, true, priceDecimals));
                    orderMode = -1;
                    setOrderMode(-1);
                    refreshPriceDisplay();
                    clearPriceLabels();
                    schedulePriceCheck(100L);
                }
                break;
            case com.galrero.pbmobile.R.id.qq_reduceamount:
                if (currentStock != null) {
                    String amountStr = amountEdit.getText().toString();
                    if (amountStr.length() > 0) {
                        int amount;
                        try {
                            // Decimal text is truncated by the fallback parse, so "2.7" counts as
                            // 2.
                            amount = Integer.parseInt(amountStr);
                        } catch (Exception e) {
                            amount = (int) Double.parseDouble(amountStr);
                        }
                        // A negative amount is reset to "0" without stepping.
                        if (amount < 0) {
                            amountEdit.setText("0");
                            break;
                        }
                        // The result never goes below zero. Example: 3 minus a step of 5 gives 0.
                        int newAmount = amount - addNumStep;
                        int result = newAmount < 0 ? 0 : newAmount;
                        amountEdit.setText(String.valueOf(result));
                    }
                }
                break;
            case com.galrero.pbmobile.R.id.qq_addamount:
                if (currentStock != null) {
                    String amountStr = amountEdit.getText().toString();
                    if (amountStr.length() > 0) {
                        int amount;
                        try {
                            amount = Integer.parseInt(amountStr);
                        } catch (Exception e) {
                            amount = (int) Double.parseDouble(amountStr);
                        }
                        // Adding has no upper bound.
                        int newAmount = amount + addNumStep;
                        amountEdit.setText(String.valueOf(newAmount));
                    }
                }
                break;
            // 100 is the buy button and 101 the sell button for requestOrder.
            case com.galrero.pbmobile.R.id.order_buy_in_open:
                requestOrder(100);
                break;
            case com.galrero.pbmobile.R.id.order_sell_in_open:
                requestOrder(101);
                break;
            default:
                break;
        }
    }

    public void refreshByCode(String code) {
        refreshOption(false);
        refreshStock(code, true, false);
    }

    /**
     * 下单
     *
     * @param type 100 买入，101 卖出
     */
    private void requestOrder(int type) {
        // Does nothing without a contract. resetOnlineTime is called before validation, so even a
        // rejected tap counts as activity.
        if (currentStock != null) {
            PbJYDataManager.getInstance().resetOnlineTime();
            // An empty price or amount shows a prompt and sends nothing.
            if (priceEdit.getText().toString().isEmpty()) {
                new PbAlertDialog(activity).build().setTitle("\u63d0\u793a").setMessage("\u8bf7\u8f93\u5165\u59d4\u6258\u4ef7\u683c")
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("\u786e\u8ba4", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
            } else {
                String amount = amountEdit.getText().toString();
                if (amount.isEmpty()) {
                    new PbAlertDialog(activity).build().setTitle("\u63d0\u793a").setMessage("\u8bf7\u8f93\u5165\u59d4\u6258\u6570\u91cf")
                            .setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton("\u786e\u8ba4", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                } else {
                    String tradeTypeText;
                    String confirmText;
                    // 1 表示自动开仓，需要拆单
                    int autoFlag;
                    // Spot contracts are checked first and ignore orderType. Only 203 sets
                    // autoFlag, which sends the order through splitting. An unknown type leaves
                    // inputSeparator and offsetFlag at their previous values.
                    if (type == 100) {
                        if (PbDataTools.isMarket3000Group201(currentStock.MarketID, currentStock.GroupFlag)) {
                            inputSeparator = '0';
                            offsetFlag = '0';
                            tradeTypeText = "\u4e70\u5165";
                            confirmText = "\u786e\u8ba4\u4e70\u5165";
                            autoFlag = 0;
                        } else if (orderType == 203) {
                            // Automatic open (203) sets autoFlag to 1, which takes the split path
                            // below; 204 opens and 205 closes with offset flag '1'.
                            inputSeparator = '0';
                            offsetFlag = '0';
                            tradeTypeText = "\u4e70\u5165\u5f00\u4ed3";
                            confirmText = "\u786e\u8ba4\u81ea\u52a8\u4e70\u5165\u5f00\u4ed3";
                            autoFlag = 1;
                        } else if (orderType == 204) {
                            inputSeparator = '0';
                            offsetFlag = '0';
                            tradeTypeText = "\u4e70\u5165\u5f00\u4ed3";
                            confirmText = "\u786e\u8ba4\u4e70\u5165\u5f00\u4ed3";
                            autoFlag = 0;
                        } else if (orderType == 205) {
                            inputSeparator = '0';
                            offsetFlag = '1';
                            tradeTypeText = "\u4e70\u5165\u5e73\u4ed3";
                            confirmText = "\u786e\u8ba4\u4e70\u5165\u5e73\u4ed3";
                            autoFlag = 0;
                        } else {
                            tradeTypeText = "";
                            confirmText = "";
                            autoFlag = 0;
                        }
                    } else if (type == 101) {
                        if (PbDataTools.isMarket3000Group201(currentStock.MarketID, currentStock.GroupFlag)) {
                            inputSeparator = '1';
                            offsetFlag = '0';
                            tradeTypeText = "\u5356\u51fa";
                            confirmText = "\u786e\u8ba4\u5356\u51fa";
                            autoFlag = 0;
                        } else if (orderType == 203) {
                            inputSeparator = '1';
                            offsetFlag = '0';
                            tradeTypeText = "\u5356\u51fa\u5f00\u4ed3";
                            confirmText = "\u786e\u8ba4\u81ea\u52a8\u5356\u51fa\u5f00\u4ed3";
                            autoFlag = 1;
                        } else if (orderType == 204) {
                            inputSeparator = '1';
                            offsetFlag = '0';
                            tradeTypeText = "\u5356\u51fa\u5f00\u4ed3";
                            confirmText = "\u786e\u8ba4\u5356\u51fa\u5f00\u4ed3";
                            autoFlag = 0;
                        } else if (orderType == 205) {
                            inputSeparator = '1';
                            offsetFlag = '1';
                            tradeTypeText = "\u5356\u51fa\u5e73\u4ed3";
                            confirmText = "\u786e\u8ba4\u5356\u51fa\u5e73\u4ed3";
                            autoFlag = 0;
                        } else {
                            tradeTypeText = "";
                            confirmText = "";
                            autoFlag = 0;
                        }
                    } else {
                        tradeTypeText = "";
                        confirmText = "";
                        autoFlag = 0;
                    }
                    // inputSeparator must be set above before the price is read, because
                    // resolveFixedPrice depends on the side.
                    if (autoFlag == 0) {
                        // Only modes 0, 1 and 2 demand a non-zero price. Typed (-1) and other
                        // modes pass, and typed text was already checked to be non-empty above.
                        String price = resolveFixedPrice(inputSeparator);
                        if (orderMode != 0 && orderMode != 2 && orderMode != 1 || PbSTD.StringToValue(price) != 0.0F) {
                            orderPrice = price;
                            // When the resolved text equals the literal checked here and a popup
                            // label was stored, that label is sent instead.
                            if (marketPriceText != null && !marketPriceText.isEmpty() && orderPrice.equalsIgnoreCase("\u5e02\u4ef7")) {
                                orderPrice = marketPriceText;
                            }
                            // Is_XDCDFS_Set_GJS, true by default, shows a confirmation; false
                            // sends at once.
                            if (!PbPreferenceEngine.getInstance()
                                    .getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true)) {
                                submitOrderFromInput();
                            } else {
                                // confirmDialog is reused: a showing instance is dismissed, then
                                // reset before new content is set.
                                if (confirmDialog != null) {
                                    confirmDialog.dismiss();
                                } else {
                                    confirmDialog = new PbAlertDialog(getActivity()).build();
                                }
                                confirmDialog.reset();
                                confirmDialog.setTitle("\u59d4\u6258\u786e\u8ba4")
                                        .setOptionContent(currentStock.ContractName, currentStock.ExchContractID, orderPrice, amount, null)
                                        .setTradeType(tradeTypeText).setCancelable(false).setCanceledOnTouchOutside(false)
                                        .setPositiveButton(confirmText, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                PbGJSTradeOrderFragment.this.submitOrderFromInput();
                                            }
                                        }).setNegativeButton("\u53d6\u6d88", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }).show();
                            }
                        } else {
                            new PbAlertDialog(activity).build().setTitle("\u63d0\u793a")
                                    .setMessage("\u65e0\u6cd5\u83b7\u53d6\u6b63\u786e\u7684\u4ef7\u683c")
                                    .setCancelable(false).setCanceledOnTouchOutside(false)
                                    .setPositiveButton("\u786e\u8ba4", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).show();
                        }
                    } else {
                        String price = resolveFixedPrice(inputSeparator);
                        if (orderMode != 0 && orderMode != 2 && orderMode != 1 || PbSTD.StringToValue(price) != 0.0F) {
                            orderPrice = price;
                            if (marketPriceText != null && !marketPriceText.isEmpty() && orderPrice.equalsIgnoreCase("\u5e02\u4ef7")) {
                                orderPrice = marketPriceText;
                            }
                            // Automatic open builds one record in trade terms, and splitOrder
                            // divides it into close-today, close and open legs.
                            PbTradeLocalRecord record = new PbTradeLocalRecord();
                            String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(currentStock.MarketID, currentStock.GroupOffset);
                            String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(tradeMarket);
                            String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tradeMarket);
                            String tradeCode = PbJYDataManager.getInstance().getCurrentTradeData()
                                    .GetTradeCodeFromHQCode(currentStock.ContractID, currentStock.ExchContractID, currentStock.MarketID);
                            record.mMarketCode = tradeMarket;
                            record.mStockCode = tradeCode;
                            record.mMMLB = inputSeparator;
                            record.mKPBZ = offsetFlag;
                            record.mWTSL = amountEdit.getText().toString();
                            record.mWTPrice = orderPrice;
                            record.mGDZH = gdzh;
                            record.mXWH = xwh;
                            splitOrder(record);
                            if (!PbPreferenceEngine.getInstance()
                                    .getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true)) {
                                // Direct sending submits each leg with a positive quantity in the
                                // order close, close-today, open. Example: 10 lots against 4
                                // closable and 3 close-today gives 4, 3 and 3.
                                if (Integer.valueOf(cancelRecord.mWTSL).intValue() > 0) {
                                    submitLocalRecord(cancelRecord);
                                }
                                if (Integer.valueOf(buyOpenRecord2.mWTSL).intValue() > 0) {
                                    submitLocalRecord(buyOpenRecord2);
                                }
                                if (Integer.valueOf(sellOpenRecord.mWTSL).intValue() > 0) {
                                    submitLocalRecord(sellOpenRecord);
                                }
                                // 拆单后各腿都没有数量时按原单提交
                                if (Integer.valueOf(cancelRecord.mWTSL).intValue() <= 0
                                        && Integer.valueOf(buyOpenRecord2.mWTSL).intValue() <= 0
                                        && Integer.valueOf(sellOpenRecord.mWTSL).intValue() <= 0) {
                                    // When all legs are zero the original record is sent.
                                    submitLocalRecord(record);
                                }
                            } else {
                                if (confirmDialog != null) {
                                    confirmDialog.dismiss();
                                } else {
                                    confirmDialog = new PbAlertDialog(getActivity()).build();
                                }
                                confirmDialog.reset();
                                // With confirmation on, the legs are shown together and sent only
                                // when confirmed.
                                showClosePositionDialog(record);
                            }
                        } else {
                            new PbAlertDialog(activity).build().setTitle("\u63d0\u793a")
                                    .setMessage("\u65e0\u6cd5\u83b7\u53d6\u6b63\u786e\u7684\u4ef7\u683c")
                                    .setCancelable(false).setCanceledOnTouchOutside(false)
                                    .setPositiveButton("\u786e\u8ba4", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).show();
                        }
                    }
                }
            }
        }
    }

    private void showClosePositionDialog(final PbTradeLocalRecord localRecord){
        // Shows one confirmation for one, two or three non-zero legs from splitOrder; with no
        // non-zero leg nothing is shown.
        final PbTradeLocalRecord localRecord1 = new PbTradeLocalRecord();
        final PbTradeLocalRecord localRecord2 = new PbTradeLocalRecord();

        // count: number of orders to send; flag: bit mask of which records carry a volume
        int count = 0;
        // flag bit 4 marks buyOpenRecord2, bit 2 cancelRecord and bit 1 sellOpenRecord. Example:
        // flag 6 means close-today plus close.
        int flag = 0;
        String sTradeType = "";
        String sTradeType2 = "";
        String sTradeType3 = "";

        if(Integer.valueOf(buyOpenRecord2.mWTSL) > 0){
            count++;
            flag |= 4;
        }

        if(Integer.valueOf(cancelRecord.mWTSL) > 0){
            count++;
            flag |= 2;
        }

        if(Integer.valueOf(sellOpenRecord.mWTSL) > 0){
            count++;
            flag |=1;
        }

        //三单一起报
        if(count == 3) {
            // Each leg's label is chosen from its mMMLB, '0' for buy and '1' for sell.
            if(buyOpenRecord2.mMMLB == '0'){
                sTradeType = "买入平今";
            }else if(buyOpenRecord2.mMMLB == '1'){
                sTradeType = "卖出平今";
            }

            if(cancelRecord.mMMLB == '0'){
                sTradeType2 = "买入平仓";
            }else if(cancelRecord.mMMLB == '1'){
                sTradeType2 = "卖出平仓";
            }

            if(sellOpenRecord.mMMLB == '0'){
                sTradeType3 = "买入开仓";
            }else if(sellOpenRecord.mMMLB == '1'){
                sTradeType3 = "卖出开仓";
            }

            confirmDialog.setTitle("委托确认").setOptionContent(currentStock.ContractName, currentStock.ExchContractID, buyOpenRecord2.mWTPrice, buyOpenRecord2.mWTSL, null)
            .setTradeType(sTradeType).showFsLayout().setFsContent(currentStock.ContractName, currentStock.ExchContractID, cancelRecord.mWTPrice, cancelRecord.mWTSL)
            .setFsTradeType(sTradeType2).showFsLayout2().setFs2Content(currentStock.ContractName, currentStock.ExchContractID, sellOpenRecord.mWTPrice, sellOpenRecord.mWTSL)
            .setFs2TradeType(sTradeType3).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认自动净仓", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The three-leg confirm sends the shared records as they are when the button
                    // is tapped, in the order close-today, close, open.
                    submitLocalRecord(buyOpenRecord2);
                    submitLocalRecord(cancelRecord);
                    submitLocalRecord(sellOpenRecord);
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            }).show();
        }

        //两单一起报
        if(count == 2){
            // The one- and two-leg cases copy the legs into final locals, so the confirm sends the
            // values shown.
            localRecord1.clear();
            localRecord2.clear();

            if(flag == 4 + 2){
                localRecord1.copy(buyOpenRecord2);
                localRecord2.copy(cancelRecord);

                if(buyOpenRecord2.mMMLB == '0'){
                    sTradeType = "买入平今";
                }else if(buyOpenRecord2.mMMLB == '1'){
                    sTradeType = "卖出平今";
                }

                if(cancelRecord.mMMLB == '0'){
                    sTradeType2 = "买入平仓";
                }else if(cancelRecord.mMMLB == '1'){
                    sTradeType2 = "卖出平仓";
                }
            }else if(flag == 1 + 4){
                localRecord1.copy(buyOpenRecord2);
                localRecord2.copy(sellOpenRecord);

                if(buyOpenRecord2.mMMLB == '0'){
                    sTradeType = "买入平今";
                }else if(buyOpenRecord2.mMMLB == '1'){
                    sTradeType = "卖出平今";
                }

                if(sellOpenRecord.mMMLB == '0'){
                    sTradeType2 = "买入开仓";
                }else if(sellOpenRecord.mMMLB == '1'){
                    sTradeType2 = "卖出开仓";
                }
            }else if(flag == 2 + 1){
                localRecord1.copy(cancelRecord);
                localRecord2.copy(sellOpenRecord);

                if(cancelRecord.mMMLB == '0'){
                    sTradeType = "买入平仓";
                }else if(cancelRecord.mMMLB == '1'){
                    sTradeType = "卖出平仓";
                }

                if(sellOpenRecord.mMMLB == '0'){
                    sTradeType2 = "买入开仓";
                }else if(sellOpenRecord.mMMLB == '1'){
                    sTradeType2 = "卖出开仓";
                }
            }

            confirmDialog.setTitle("委托确认").setOptionContent(currentStock.ContractName, currentStock.ExchContractID, localRecord1.mWTPrice, localRecord1.mWTSL, null)
                        .setTradeType(sTradeType).showFsLayout().setFsContent(currentStock.ContractName, currentStock.ExchContractID, localRecord2.mWTPrice, localRecord2.mWTSL)
                        .setFsTradeType(sTradeType2).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认自动净仓", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                submitLocalRecord(localRecord1);
                                submitLocalRecord(localRecord2);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }).show();
        }

        //单独一单报
        if(count == 1){
            localRecord1.clear();

            if(flag == 4){
                localRecord1.copy(buyOpenRecord2);

                if(buyOpenRecord2.mMMLB == '0'){
                    sTradeType = "买入平今";
                }else if(buyOpenRecord2.mMMLB == '1'){
                    sTradeType = "卖出平今";
                }
            }else if(flag == 2){
                localRecord1.copy(cancelRecord);

                if(cancelRecord.mMMLB == '0'){
                    sTradeType = "买入平仓";
                }else if(cancelRecord.mMMLB == '1'){
                    sTradeType = "卖出平仓";
                }
            }else if(flag == 1){
                localRecord1.copy(sellOpenRecord);

                if(sellOpenRecord.mMMLB == '0'){
                    sTradeType = "买入开仓";
                }else if(sellOpenRecord.mMMLB == '1'){
                    sTradeType = "卖出开仓";
                }
            }

            confirmDialog.setTitle("委托确认").setOptionContent(currentStock.ContractName, currentStock.ExchContractID, localRecord1.mWTPrice, localRecord1.mWTSL, null)
                    .setTradeType(sTradeType).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认自动净仓", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitLocalRecord(localRecord1);
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            }).show();
        }
    }

    public void addTrendRecord(PbStockRecord stock, boolean isNewStock){
        // Trend time is nUpdateTime / 100000. An update older than the last record is dropped, an
        // equal time merges volume and price into the last record, and a newer time is appended
        // unless the list already holds more than 1500 records.
        if(isNewStock){
            PbTrendRecord record = new PbTrendRecord();
            record.time = stock.HQRecord.nUpdateTime / 100000;
            record.volume = stock.HQRecord.currentCJ;
            record.now = stock.HQRecord.nLastPrice;

            int size = trendRecords.size();

            if(size == 0 || record.time >= trendRecords.get(trendRecords.size() - 1).time){

            }else{
                return;
            }

            if(size != 0 && record.time <= trendRecords.get(trendRecords.size() - 1).time){
                PbTrendRecord temp = trendRecords.get(trendRecords.size() - 1);
                temp.volume += record.volume;
                temp.time = record.time;
                temp.now = record.now;
            }else{
                if (size > 1500){
                    return;
                }
                trendRecords.add(record);
            }
        }
    }

    public void addDealRecord(PbStockRecord stockRecord, boolean isNewStock){
        // Deal time is nUpdateTime / 1000. An empty list takes the first update only when total
        // volume is non-zero, using HQRecord.currentCJ as its volume.
        if(isNewStock){
            PbDealRecord dealRecord = new PbDealRecord();
            dealRecord.time = stockRecord.HQRecord.nUpdateTime / 1000;
            dealRecord.now = stockRecord.HQRecord.nLastPrice;
            dealRecord.totalVolume = stockRecord.HQRecord.volume;
            dealRecord.ccl = stockRecord.HQRecord.dOpenInterest;
            dealRecord.inoutflag = (byte) stockRecord.HQRecord.nTradeDirect;

            if(dealRecords.size() == 0){
                if(stockRecord.HQRecord.volume == 0){
                    return;
                }else{
                    dealRecord.volume = stockRecord.HQRecord.currentCJ;
                    dealRecords.add(dealRecord);
                    return;
                }
            }

                // Later updates are appended only when not older and when total volume grew or the
                // price changed; volume is the growth. Example: totals 1200 then 1250 give a
                // record of 50.
                if(dealRecord.time >= dealRecords.get(dealRecords.size() - 1).time && (dealRecord.totalVolume > dealRecords.get(dealRecords.size() - 1).totalVolume || dealRecord.now != dealRecords.get(dealRecords.size() - 1).now)){
                dealRecord.volume = dealRecord.totalVolume - dealRecords.get(dealRecords.size() - 1).totalVolume;
                dealRecords.add(dealRecord);
            }
        }
    }

    private void selectSelfStock(int position) {
        // Clears trend and deal data, then keeps only self stocks that appear in codeInfoList;
        // position indexes this filtered list.
        clearDealRecords();
        clearTrendRecords();

        PbCodeInfo currentStock = null;
        ArrayList<PbCodeInfo> stockList = PbSelfStockManager.getInstance().getSelfStockList();
        ArrayList<PbCodeInfo> finalStockList = new ArrayList<>();
        for (int i = 0; i < stockList.size(); i++) {
            PbCodeInfo stockInfo = stockList.get(i);
            PbNameTable namTable = PbHQDataManager.getInstance().getNameTable(stockInfo.MarketID);
            if (namTable != null) {
                PbNameTableItem nameItem = new PbNameTableItem();
                namTable.getItemData(nameItem, stockInfo.MarketID, stockInfo.ContractID);
                if (nameItem == null) {
                    return;
                }

                int count = codeInfoList.size();

                for(int i1 = 0; i1 < count; i1++){
                    PbCodeInfo codeInfoItem = codeInfoList.get(i1);
                    // A self stock matching several entries of codeInfoList is added once per
                    // match.
                    if(nameItem.MarketID == codeInfoItem.MarketID && nameItem.ContractID.equalsIgnoreCase(codeInfoItem.ContractID)){
                        finalStockList.add(stockInfo);
                    }
                }
            }
        }

        if (position < finalStockList.size()) {
            currentStock = finalStockList.get(position);
            PbGlobalData.getInstance().setCurrentOption(currentStock);

            String zdsl = "0";

            // When the chosen contract is held, its closable quantity from field 137, or the
            // computed count for "-99999999", becomes the amount; zero leaves the default amount.
            JSONArray data = (JSONArray) holdStockCopy.get("data");
            if(data != null)
            {
                for (int i = 0; i < data.size(); i++)
                {
                    JSONObject record = (JSONObject) data.get(i);
                    String code = record.getAsString("63");
                    String market = record.getAsString("54");
                    if (code.equalsIgnoreCase(currentStock.ContractID) && market.equalsIgnoreCase(String.valueOf(currentStock.MarketID))) {
                        zdsl = record.getAsString("137");

                        boolean bback = false;
                        float positionTime = PbSTD.StringToValue(record.getAsString("112"));
                        if (positionTime == 0.0f) {
                            bback = true;
                        } else {
                            bback = false;
                        }
                        char pingJinFlag = 0;
                        if (PbTradeData.IsTradeMarketSupportPingJin(market)) {
                            String ptable = record.getAsString("503");
                            if (ptable != null) {
                                pingJinFlag = ptable.charAt(0);
                            }
                        } else {
                            pingJinFlag = '2';
                        }

                        int nPingJin = 0;
                        if (pingJinFlag == '2') {
                            nPingJin = 0;
                        } else if (pingJinFlag == '1') {
                            nPingJin = 1;
                        }

                        if (zdsl.equalsIgnoreCase("-99999999")) {
                            int kcsl = 0;
                            if (nPingJin == 0) {
                                kcsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market, bback, 0);
                            } else {
                                kcsl = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(code, market, bback, 0);
                            }
                            int holdst = Integer.valueOf(record.getAsString("135"));
                            int quanpingNum = holdst - kcsl;
                            if (quanpingNum < 0) {
                                quanpingNum = 0;
                            }
                            zdsl = PbSTD.IntToString(quanpingNum);
                        }
                    }
                }
            }
            if (zdsl.equalsIgnoreCase("0")) {
                refreshByCode("");
            } else {
                refreshByCode(zdsl);
            }
            // Subscribing with the chosen code also makes it currentCode2.
            subscribeQuotes(currentStock, null);
        }
    }

    private void selectOrderStock(int position) {
        // Toggles the row selection. A position beyond the last row returns before anything else
        // changes.
        clearDealRecords();
        clearTrendRecords();

        PbStockRecord currentStock = new PbStockRecord();
        JSONArray data = (JSONArray) holdStockCopy.get("data");

        if(data != null && position <= data.size() - 1){
            if(selectedIndex == position){
                selectedIndex = -1;
            }else{
                selectedIndex = position;
            }
        }else{
            return;
        }

        JSONObject stock = (JSONObject) data.get(position);

        String code = stock.getAsString("63");
        String market = stock.getAsString("54");
        String zdsl = stock.getAsString("137");
        boolean bback = false;
        float positionTime = PbSTD.StringToValue(stock.getAsString("112"));
        if (positionTime == 0.0f) {
            bback = true;
        } else {
            bback = false;
        }
        char pingJinFlag = 0;
        if (PbTradeData.IsTradeMarketSupportPingJin(market)) {
            String ptable = stock.getAsString("503");
            if (ptable != null) {
                pingJinFlag = ptable.charAt(0);
            }
        } else {
            pingJinFlag = '2';
        }

        int nPingJin = 0;
        if (pingJinFlag == '2') {
            nPingJin = 0;
        } else if (pingJinFlag == '1') {
            nPingJin = 1;
        }

        if (zdsl.equalsIgnoreCase("-99999999")) {
            int kcsl = 0;
            if (nPingJin == 0) {
                kcsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market, bback, 0);
            } else {
                kcsl = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(code, market, bback, 0);
            }
            int holdst = Integer.valueOf(stock.getAsString("135"));
            int quanpingNum = holdst - kcsl;
            if (quanpingNum < 0) {
                quanpingNum = 0;
            }
            zdsl = PbSTD.IntToString(quanpingNum);
        }

        StringBuffer marketcode = new StringBuffer();
        short qqMarketNo = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, marketcode, null);

        PbCodeInfo currentCode = new PbCodeInfo();
        // The global option becomes the cached quote contract, or the converted trade code when no
        // quote is cached yet; the amount resets to DefaultOrderCount_GJS.
        if (PbHQDataManager.getInstance().getHQData_Other().getData(currentStock, qqMarketNo, marketcode.toString(), false)) {
            currentCode.ContractID = currentStock.ContractID;
            currentCode.MarketID = currentStock.MarketID;

            PbGlobalData.getInstance().setCurrentOption(currentCode);
        }
        else {
            currentCode.ContractID = marketcode.toString();
            currentCode.MarketID = qqMarketNo;

            PbGlobalData.getInstance().setCurrentOption(currentCode);
        }

        int nDefaultValue = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_GJS", 1);
        refreshByCode(String.valueOf(nDefaultValue));
        subscribeQuotes(currentCode, null);
    }

    private void selectCodeInfo(int position) {
        // Out-of-range positions are ignored; otherwise the entry becomes the global option and is
        // subscribed.
        if(position < 0 || position >= codeInfoList.size())
            return;
        PbCodeInfo codeInfo = codeInfoList.get(position);
        PbGlobalData.getInstance().setCurrentOption(codeInfo);
        refreshByCode("");
        requestTrendQuery();
        subscribeQuotes(codeInfo, null);
    }

    private void handleCloseMessage(Message msg) {
        // Closes the whole position in row arg1 with one order built in buyOpenRecord.
        PbJYDataManager.getInstance().resetOnlineTime();

        int index = msg.arg1;

        if (holdStockCopy == null) {
            return;
        }

        JSONArray data = (JSONArray) holdStockCopy.get("data");

        // An index past the last row returns without a dialog.
        if(data == null || index > data.size() - 1){
            return;
        }

        JSONObject holdStock = (JSONObject) data.get(index);

        if (index < data.size()) {
            boolean isPortfolioAccount = false;
            float ckye = PbSTD.StringToValue(holdStock.getAsString("112"));
            if (ckye == 0.0f) {
                isPortfolioAccount = true;
            } else {
                isPortfolioAccount = false;
            }

            int pingJinFlag = 0;
            char pingJinFlag2 = 0;
            String market = holdStock.getAsString("54");
            if (PbTradeData.IsTradeMarketSupportPingJin(market)) {
                String ptable = holdStock.getAsString("503");
                if (ptable != null) {
                    pingJinFlag2 = ptable.charAt(0);
                }
            } else {
                pingJinFlag2 = '2';
            }
            if (pingJinFlag2 == '2') {
                pingJinFlag = 0;
            } else if (pingJinFlag2 == '1') {
                pingJinFlag = 1;
            }

            String title = holdStock.getAsString("64");

            if (title == null || title.isEmpty()) {
                title =  holdStock.getAsString("63");
            }

            String code = holdStock.getAsString("136");
            code =  holdStock.getAsString("63");
            String orderMarket = holdStock.getAsString("54");
            String orderCode = holdStock.getAsString("63");

            String zdsl = holdStock.getAsString("137");
            // "-99999999" means the closable quantity is field 135 minus the frozen count, floored
            // at zero.
            if (zdsl.equalsIgnoreCase("-99999999")) {
                int kcsl = 0;
                if (pingJinFlag == 0) {
                    kcsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(orderCode, orderMarket, isPortfolioAccount, 0);
                } else {
                    kcsl = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(orderCode, orderMarket, isPortfolioAccount, 0);
                }
                int holdst = Integer.valueOf(holdStock.getAsString("135"));
                int quanpingNum = holdst - kcsl;
                if (quanpingNum < 0) {
                    quanpingNum = 0;
                }
                zdsl = PbSTD.IntToString(quanpingNum);
            }
            //获取市场+代码
            buyOpenRecord.clear();
            JSONArray records = (JSONArray) holdStockCopy.get("data");
            JSONObject record = (JSONObject) records.get(index);
            code = record.getAsString("63");
            market = record.getAsString("54");

            buyOpenRecord.mMarketCode = market;
            buyOpenRecord.mStockCode = code;


            String sTradeType = "";

            String sMMSL = "0.00";

            //计算买卖类别
            char mmlb = record.getAsString("112").charAt(0);
            // The close side is the opposite of the row's field 112: '0' gives sell '1', anything
            // else buy '0'.
            if (mmlb == '0') {
                buyOpenRecord.mMMLB = '1';
                sTradeType = "卖出平仓";
            } else {
                buyOpenRecord.mMMLB = '0';
                sTradeType = "买入平仓";
            }

            StringBuffer marketcode = new StringBuffer();
            short qqMarketNo = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, marketcode, null);
            PbStockRecord stockDetail = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData_Other().getData(stockDetail, qqMarketNo, marketcode.toString(), false);

            int ptmode;
            // Price mode comes from DefaultQuanPingMode_GJS, and resolveKJFSPrice reads the
            // close-all over-price preference because findTrueMode is true.
            ptmode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultQuanPingMode_GJS", 0);

            sMMSL = resolveKJFSPrice(ptmode, stockDetail, buyOpenRecord.mMMLB, true);

            // Modes 0 to 2 need a non-zero price, otherwise an alert is shown and nothing is sent.
            if (ptmode == 0 || ptmode == 2 || ptmode == 1) {
                if (PbSTD.StringToValue(sMMSL) == 0.0f) {
                    new PbAlertDialog(activity).build().setTitle("提示").setMessage("无法获取正确的价格").setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            }).show();
                    return;
                }
            }

            buyOpenRecord.mWTPrice = sMMSL;
            buyOpenRecord.mWTSL = zdsl;

            // Offset flag '2' for rows with field 503 '1', '1' otherwise.
            if (pingJinFlag != 0) {
                buyOpenRecord.mKPBZ = '2';
            } else {
                buyOpenRecord.mKPBZ = '1';
            }
            String tmpPrice = buyOpenRecord.mWTPrice;

            if (buyOpenRecord.mBDFlag == 1) {
                tmpPrice = buyOpenRecord.mWTPrice + " 备兑";
            }

            String gddm = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(market);
            String gddm_num = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(market);

            buyOpenRecord.mGDZH = gddm;
            buyOpenRecord.mXWH = gddm_num;
            buyOpenRecord.mSJType = '0';

            // Sending goes through submitSplitOrder with newOrder true, directly or after
            // confirmation.
            if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true)) {
                submitSplitOrder(buyOpenRecord, true);
            } else {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                } else {
                    confirmDialog = new PbAlertDialog(getContext()).build();
                }
                confirmDialog.reset();
                confirmDialog.setTitle("委托确认")
                .setOptionContent(title, buyOpenRecord.mStockCode, tmpPrice, buyOpenRecord.mWTSL, null)
                .setTradeType(sTradeType).setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认全部平仓", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submitSplitOrder(buyOpenRecord, true);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).show();
            }
        }
    }

    /**
     * 反手
     */
    private void handleReverseMessage(Message msg) {
        // Quick reverse for row arg1: buyOpenRecord closes the held quantity and buyRecord opens
        // the same quantity on the same side as the close, which is the side opposite the holding.
        PbJYDataManager.getInstance().resetOnlineTime();
        int index = msg.arg1;
        if (holdStockCopy == null) {
            return;
        }

        JSONArray holdStockArray = (JSONArray) holdStockCopy.get("data");
        // Returns when index is past the last row. A negative index is not rejected here and would
        // make get() throw.
        if (holdStockArray == null || index > holdStockArray.size() - 1) {
            return;
        }
        JSONObject holdStock = (JSONObject) holdStockArray.get(index);
        if (index >= holdStockArray.size()) {
            return;
        }

        String MMLB_oppsite = holdStock.getAsString("112");
        boolean isReserve = PbSTD.StringToValue(MMLB_oppsite) == 0.0F;
        String stockName = holdStock.getAsString("64");
        if (stockName == null || stockName.isEmpty()) {
            stockName = holdStock.getAsString("63");
        }
        holdStock.getAsString("136");
        String stockCode = holdStock.getAsString("63");
        String market = holdStock.getAsString("54");
        char tpyzbz = '2';
        if (PbTradeData.IsTradeMarketSupportPingJin(holdStock.getAsString("54"))) {
            String pjlb = holdStock.getAsString("503");
            if (pjlb != null) {
                tpyzbz = pjlb.charAt(0);
            }
        }
        int kpbz;
        if (tpyzbz == '2') {
            kpbz = 0;
        } else if (tpyzbz == '1') {
            kpbz = 1;
        } else {
            kpbz = 0;
        }
        String hyzl = holdStock.getAsString("137");
        // "-99999999" means field 135 minus the frozen count, floored at zero, is both legs'
        // quantity.
        if (hyzl.equalsIgnoreCase("-99999999")) {
            int djs = Integer.valueOf(holdStock.getAsString("135"));
            int dwc = 0;
            if (kpbz == 0) {
                dwc = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(stockCode, market, isReserve, 0);
            } else {
                dwc = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(stockCode, market, isReserve, 0);
            }
            djs = djs - dwc;

            if (djs < 0) {
                djs = 0;
            }
            hyzl = PbSTD.IntToString(djs);
        }

        buyOpenRecord.clear();
        buyRecord.clear();
        JSONObject jo = (JSONObject) ((JSONArray) holdStockCopy.get("data")).get(index);
        String code = jo.getAsString("63");
        String tradeMarket = jo.getAsString("54");
        buyOpenRecord.mMarketCode = buyRecord.mMarketCode = market;
        buyOpenRecord.mStockCode = buyRecord.mStockCode = stockCode;

        String button = "";
        if (jo.getAsString("112").charAt(0) == '0') {
            button = "卖出平仓";
            buyOpenRecord.mMMLB = '1';
        } else {
            button = "买入平仓";
            buyOpenRecord.mMMLB = '0';
        }
        String button2 = "";
        // buyRecord copies the close leg's side. Example: field 112 "0" gives close side '1' and
        // open side '1'.
        if (buyOpenRecord.mMMLB == '0') {
            button2 = "买入开仓";
            buyRecord.mMMLB = '0';
        } else if (buyOpenRecord.mMMLB == '1') {
            button2 = "卖出开仓";
            buyRecord.mMMLB = '1';
        }

        StringBuffer szCode = new StringBuffer();
        int marketHQ = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, code, szCode, null);
        // 快捷反手取委托价格
        PbStockRecord stockRecord = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, (short) marketHQ, szCode.toString(), false);

        // Both prices come from DefaultKJFSMode_GJS, and a zero price in modes 0 to 2 aborts with
        // an alert.
        int defaultMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_GJS", 0);
        String price1 = resolveKJFSPrice(defaultMode, stockRecord, buyOpenRecord.mMMLB, false);
        String price2 = resolveKJFSPrice(defaultMode, stockRecord, buyRecord.mMMLB, false);
        if (defaultMode == 0 || defaultMode == 2 || defaultMode == 1) {
            float price1Value = PbSTD.StringToValue(price1);
            float price2Value = PbSTD.StringToValue(price2);
            if (price1Value == 0 || price2Value == 0) {
                new PbAlertDialog(activity).
                        build().
                        setTitle("提示").
                        setMessage("无法获取正确的价格").
                        setCancelable(false)
                        .setCanceledOnTouchOutside(false).
                        setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                return;
            }
        }

        buyOpenRecord.mWTPrice = price1;
        
        buyRecord.mWTPrice = price2;

        buyOpenRecord.mWTSL = hyzl;
        buyRecord.mWTSL = hyzl;
        
        if (kpbz != 0) {
            buyOpenRecord.mKPBZ = '2';
        } else {
            buyOpenRecord.mKPBZ = '1';
        }
        // The open leg always uses offset '0'; the close leg uses '2' for close-today rows and '1'
        // otherwise.
        buyRecord.mKPBZ = '0';

        String GDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(tradeMarket);
        String XWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tradeMarket);

        buyOpenRecord.mGDZH = GDZH;
        buyOpenRecord.mXWH = XWH;
        buyOpenRecord.mSJType = '0';

        buyRecord.mGDZH = GDZH;
        buyRecord.mXWH = XWH;
        buyRecord.mSJType = '0';

        if (confirmDialog != null) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(getActivity()).build();
        }
        confirmDialog.reset();

        // cid is captured when the tap happens and used by the confirm later.
        final int cid = PbJYDataManager.getInstance().getCurrentCid();

        if (PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true) == false) {
            // PbGjsKJFSManager receives both records and runs the reverse with this page's
            // handler.
            PbGjsKJFSManager.getInstance().setRecords(buyOpenRecord, buyRecord);
            PbGjsKJFSManager.getInstance().startQuickReverse(sessionId, accountIndex, cid, messageHandler);
        } else {
            confirmDialog.setTitle("委托确认")
                    .setOptionContent(stockName, buyOpenRecord.mStockCode, buyOpenRecord.mWTPrice, buyOpenRecord.mWTSL, null)
                    .setTradeType(button)
                    .showFsLayout()
                    .setFsContent(stockName, buyRecord.mStockCode, buyRecord.mWTPrice, buyRecord.mWTSL)
                    .setFsTradeType(button2)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认快捷反手", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PbGjsKJFSManager.getInstance().setRecords(buyOpenRecord, buyRecord);
                            PbGjsKJFSManager.getInstance().startQuickReverse(sessionId, accountIndex, cid, messageHandler);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }

    /**
     * 撤单
     */
    private void cancelEntrust(int pos){
        // Builds a cancel request from row pos of the cancellable list; an out-of-range pos or a
        // null row returns.
        PbJYDataManager.getInstance().resetOnlineTime();
        final PbTradeLocalRecord cancelRecord = new PbTradeLocalRecord();
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        JSONArray listData = currentTradeData.GetDRWT_CD();// 可撤
        String wtbh, wtshj, hy_name, wtjg, wtzthm, dhhm;

        if (listData == null || pos > listData.size() - 1) {
            return;
        }
        JSONObject listItem = (JSONObject) listData.get(pos);
        if(listItem == null){
            return;
        }
        // 委托编号
        listItem.getAsString("65");
        hy_name = listItem.getAsString("64");
        cancelRecord.mStockCode = listItem.getAsString("63");
        wtbh = cancelRecord.mWTBH = listItem.getAsString("65");
        wtshj = cancelRecord.mWTSHJ = listItem.getAsString("159");
        cancelRecord.mGDZH = cancelRecord.mGDZH;
        cancelRecord.mMarketCode = listItem.getAsString("54");
        cancelRecord.mXWH = currentTradeData.GetXWHFromMarket(cancelRecord.mMarketCode);
        cancelRecord.mXDXW = listItem.getAsString("162");
        cancelRecord.mWTZT = listItem.getAsString("156");
        wtzthm = cancelRecord.mWTZTMC = listItem.getAsString("157");
        cancelRecord.mBiaodiCode = listItem.getAsString("121");
        cancelRecord.mBiaodiMC = listItem.getAsString("122");
        wtjg = cancelRecord.mWTPrice = listItem.getAsString("129");
        String wtsl_key = listItem.getAsString("130");
        String cjsl_key = listItem.getAsString("113");
        int wt_sl = 0;
        if (wtsl_key != null) {
            wt_sl = (int) PbSTD.StringToValue(wtsl_key);
        }
        int cj_sl = 0;
        if (cjsl_key != null) {
            cj_sl = (int) PbSTD.StringToValue(cjsl_key);
        }
        // The cancel quantity is field 130 minus field 113. Example: 10 and 4 give "6".
        cancelRecord.mWTSL = String.valueOf(wt_sl - cj_sl);
        dhhm = listItem.getAsString("44");

        // A missing account field is looked up from the row's market.
        if (cancelRecord.mGDZH == null) {
            cancelRecord.mGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(cancelRecord.mMarketCode);
        }

        if (confirmDialog != null) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(getActivity()).build();
        }
        confirmDialog.reset();

        // The request id goes to slot 12 in both paths; the 6022 reply closes the wait.
        if (PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true) == false) {
            requestIds[12] = PbJYDataManager.getInstance().Request_WTCD(-1,
                    sessionId, accountIndex, cancelRecord.mWTBH, cancelRecord.mWTSHJ, cancelRecord.mGDZH,
                    cancelRecord.mMarketCode, cancelRecord.mStockCode, cancelRecord.mXWH, cancelRecord.mXDXW, dhhm);
            showLoadingAndWait();
        } else {
            ArrayList<String> items = new ArrayList<>();
            items.add("委托编号:");
            items.add(wtbh);
            items.add("委托时间:");
            items.add(wtshj);
            items.add("委托状态:");
            items.add(wtzthm);
            items.add("合约名称:");
            items.add(hy_name);
            items.add("委托价格:");
            items.add(wtjg);
            items.add("撤单数量:");
            items.add(cancelRecord.mWTSL);

            confirmDialog
                    .setTitle("撤单确认")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setEntrustList(items)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestIds[12] = PbJYDataManager.getInstance()
                                    .Request_WTCD(-1, sessionId, accountIndex,
                                            cancelRecord.mWTBH, cancelRecord.mWTSHJ, cancelRecord.mGDZH,
                                            cancelRecord.mMarketCode, cancelRecord.mStockCode, cancelRecord.mXWH,
                                            cancelRecord.mXDXW, dhhm);
                            // Both buttons reset the dialog's labels because the dialog is shared
                            // with the order confirmations.
                            confirmDialog.setDefaultLabels();
                            showLoadingAndWait();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.setDefaultLabels();
                        }
                    })
                    .show();
        }
    }

    private String resolveKJFSPrice(int mode, PbStockRecord stock, char mmlb, boolean findTrueMode) {
        // Price for close-all and quick reverse, without touching the form. Mode 0 takes field 72
        // for sell and 73 for buy, mode 1 field 5, mode 2 the reverse of mode 0, 3 field 70 and 4
        // field 71; other modes give "".
        String price = "";
        // This local flag hides the field, so the form's over-price state is not changed.
        boolean chaoyiEnabled = false;
        switch (mode) {
            case MODE_0: {
                if (findTrueMode) {
                    // The over-price preference differs by caller: close-all reads the QuanPing
                    // key and reverse reads the KJFS key.
                    chaoyiEnabled = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_GJS", false);
                } else {
                    chaoyiEnabled = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_GJS", false);
                }
                if (mmlb == '1') {
                    price = PbViewTools.getStringByFieldID(stock, 72);
                    if (chaoyiEnabled) {
                        price = PbViewTools.getPriceByStep(price, priceTick, false, priceDecimals);
                    }
                } else {
                    price = PbViewTools.getStringByFieldID(stock, 73);
                    if (chaoyiEnabled) {
                        price = PbViewTools.getPriceByStep(price, priceTick, true, priceDecimals);
                    }
                }
                break;
            }
            case MODE_1:
                price = PbViewTools.getStringByFieldID(stock, 5);
                break;
            case MODE_2:
                if (mmlb == '1') {
                    price = PbViewTools.getStringByFieldID(stock, 73);
                } else {
                    price = PbViewTools.getStringByFieldID(stock, 72);
                }
                break;
            case MODE_3:
                price = PbViewTools.getStringByFieldID(stock, 70);
                break;
            case MODE_4:
                price = PbViewTools.getStringByFieldID(stock, 71);
                break;
            default:
                break;
        }
        return price;
    }

    /**
     * 开平报价
     */
    private String resolvePriceByMode(char tradeMode, Boolean isBuy) {
        // Price for the tick buttons. Typed mode without over-price returns the field text; other
        // paths read quote fields with fallbacks and give "" without a contract.
        String value = "";
        if (currentStock != null) {
            if (orderMode == -1 || chaoyiEnabled) {
                if (chaoyiEnabled) {
                    // With over-price, modes 0 and 2 both take field 73 for buy and 72 for sell,
                    // each falling back to the other, then step by one tick; mode 1 uses field 5
                    // falling back to 73.
                    if (orderMode == MODE_0 || orderMode == MODE_2) {
                        if (isBuy) {
                            value = PbViewTools.getStringByFieldID(currentStock, 73);
                            if (value.isEmpty()) {
                                value = PbViewTools.getStringByFieldID(currentStock, 72);
                            }
                            value = PbViewTools.getPriceByStep(value, priceTick, true, priceDecimals);
                        } else {
                            value = PbViewTools.getStringByFieldID(currentStock, 72);
                            if (value.isEmpty()) {
                                value = PbViewTools.getStringByFieldID(currentStock, 73);
                            }
                            value = PbViewTools.getPriceByStep(value, priceTick, false, priceDecimals);
                        }
                    } else if (orderMode == MODE_1) {
                        value = PbViewTools.getStringByFieldID(currentStock, 5);
                        if (value.isEmpty()) {
                            value = PbViewTools.getStringByFieldID(currentStock, 73);
                        }
                        if (isBuy) {
                            value = PbViewTools.getPriceByStep(value, priceTick, true, priceDecimals);
                        } else {
                            value = PbViewTools.getPriceByStep(value, priceTick, false, priceDecimals);
                        }
                    }
                } else {
                    value = priceEdit.getText().toString();
                }
            } else {
                // Named modes without over-price use the same fields without stepping; modes 3 and
                // 4 read fields 70 and 71.
                switch (orderMode) {
                    case MODE_0:
                    case MODE_2:
                        priceEdit.getText().toString();
                        if (isBuy) {
                            value = PbViewTools.getStringByFieldID(currentStock, 73);
                            if (value.isEmpty()) {
                                value = PbViewTools.getStringByFieldID(currentStock, 72);
                            }
                        } else {
                            value = PbViewTools.getStringByFieldID(currentStock, 72);
                            if (value.isEmpty()) {
                                value = PbViewTools.getStringByFieldID(currentStock, 73);
                            }
                        }
                        break;
                    case MODE_1:
                        value = PbViewTools.getStringByFieldID(currentStock, 5);
                        if (value.isEmpty()) {
                            value = PbViewTools.getStringByFieldID(currentStock, 73);
                        }
                        break;
                    case MODE_3:
                        value = PbViewTools.getStringByFieldID(currentStock, 70);
                        break;
                    case MODE_4:
                        value = PbViewTools.getStringByFieldID(currentStock, 71);
                        break;
                    default:
                        break;
                }
            }
        }
        return value;
    }

    private String resolveFixedPrice(char tradeMode) {
        // Price sent with an order or shown for a side; tradeMode '1' is the sell side and
        // anything else buy.
        String value = "";
        if (currentStock != null) {
            if (orderMode == -1 || chaoyiEnabled) {
                // With over-price, a missing or "----" field gives "0", which callers read as no
                // price. Example: mode 2 with side '0' steps field 72 up.
                if (chaoyiEnabled) {
                    if (orderMode == MODE_0) {
                        if (tradeMode == '1') {
                            value = PbViewTools.getStringByFieldID(currentStock, 72);
                            if (value == null || value.isEmpty() || value.equalsIgnoreCase("----")) {
                                value = "0";
                            } else {
                                value = PbViewTools.getPriceByStep(value, priceTick, false, priceDecimals);
                            }
                        } else {
                            value = PbViewTools.getStringByFieldID(currentStock, 73);
                            if (value == null || value.isEmpty() || value.equalsIgnoreCase("----")) {
                                value = "0";
                            } else {
                                value = PbViewTools.getPriceByStep(value, priceTick, true, priceDecimals);
                            }
                        }
                    } else if (orderMode == MODE_1) {
                        if (tradeMode == '1') {
                            value = PbViewTools.getStringByFieldID(currentStock, 5);
                            if (value == null || value.isEmpty() || value.equalsIgnoreCase("----")) {
                                value = "0";
                            } else {
                                value = PbViewTools.getPriceByStep(value, priceTick, false, priceDecimals);
                            }
                        } else {
                            value = PbViewTools.getStringByFieldID(currentStock, 5);
                            if (value == null || value.isEmpty() || value.equalsIgnoreCase("----")) {
                                value = "0";
                            } else {
                                value = PbViewTools.getPriceByStep(value, priceTick, true, priceDecimals);
                            }
                        }
                    } else if (orderMode == MODE_2) {
                        if (tradeMode == '1') {
                            value = PbViewTools.getStringByFieldID(currentStock, 73);
                            if (value == null || value.isEmpty() || value.equalsIgnoreCase("----")) {
                                value = "0";
                            } else {
                                value = PbViewTools.getPriceByStep(value, priceTick, false, priceDecimals);
                            }
                        } else {
                            value = PbViewTools.getStringByFieldID(currentStock, 72);
                            if (value == null || value.isEmpty() || value.equalsIgnoreCase("----")) {
                                value = "0";
                            } else {
                                value = PbViewTools.getPriceByStep(value, priceTick, true, priceDecimals);
                            }
                        }
                    }
                } else {
                    value = priceEdit.getText().toString();
                }
            } else {
                // Without over-price, mode 0 uses field 72 for sell and 73 for buy, and mode 2 the
                // reverse; other codes return the market-order text resource.
                switch (orderMode) {
                    case MODE_0:
                        priceEdit.getText().toString();
                        if (tradeMode == '1') {
                            value = PbViewTools.getStringByFieldID(currentStock, 72);
                        } else {
                            value = PbViewTools.getStringByFieldID(currentStock, 73);
                        }
                        break;
                    case MODE_1:
                        value = PbViewTools.getStringByFieldID(currentStock, 5);
                        break;
                    case MODE_2:
                        if (tradeMode == '1') {
                            value = PbViewTools.getStringByFieldID(currentStock, 73);
                        } else {
                            value = PbViewTools.getStringByFieldID(currentStock, 72);
                        }
                        break;
                    case MODE_3:
                        value = PbViewTools.getStringByFieldID(currentStock, 70);
                        break;
                    case MODE_4:
                        value = PbViewTools.getStringByFieldID(currentStock, 71);
                        break;
                    default:
                        value = getResources().getString(com.galrero.pbmobile.R.string.IDS_QHShiJiaWeitTuo);
                        break;
                }
            }
        }
        return value;
    }

    private void refreshPriceTick() {
        // Falls back to 0.0001, then takes field 245 of the first dealt row whose quote code and
        // trade market match the current contract, also showing it in the two hint views.
        priceTick = 0.0001f;
        if (currentStock != null) {
            String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(currentStock.MarketID, currentStock.GroupOffset);
            PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (currentTradeData != null) {
                JSONObject holdStockCopy = currentTradeData.GetStepOptionDealedList();
                JSONArray holdStockArray = (JSONArray) holdStockCopy.get("data");
                if (holdStockArray != null) {
                    JSONObject holdStock;
                    String market;
                    String code;
                    String minPrice;
                    int len = holdStockArray.size();
                    for (int i = 0; i < len; i++) {
                        holdStock = (JSONObject) holdStockArray.get(i);
                        market = holdStock.getAsString("54");
                        code = holdStock.getAsString("63");
                        StringBuffer szHQCode = new StringBuffer();
                        PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, szHQCode, null);
                        if (szHQCode.toString().equalsIgnoreCase(currentStock.ContractID) && market.equalsIgnoreCase(tradeMarket)) {
                            holdStock.getAsString("280");
                            minPrice = holdStock.getAsString("245");
                            priceTick = PbSTD.StringToValue(minPrice);
                            String out = PbSTD.subZeroAndDot(minPrice);
                            infoText2.setText(out);
                            hintTextView.setText(out);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds accountJson from the current trade data and works on a deep copy, so rows added or
     * edited below never touch the source object. Nothing happens when the dealed list has no
     * "data" array.
     */
    public void refreshHoldStock()
    {
        // Requires loaded trade data, since getCurrentTradeData is used without a null check.
        accountJson = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();

        //复制数据
        PbJYDataManager.getInstance().getCurrentTradeData();
        // Every later edit goes into this copy. computeSplitPlan reads accountJson and writes
        // holdStockCopy, so the two must start out with matching rows.
        holdStockCopy = PbTradeData.deepCopy(accountJson);
        JSONArray dealedList = new JSONArray();

        JSONObject json = PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList(); //已成交的委托
        JSONArray array = (JSONArray) json.get("data");
        if(array != null)
        {
            if(array.size() > 0)  //之前有过委托
            {
                // dealedList gathers the dealt rows once so each position row can be matched
                // against it.
                dealedList.addAll(array);
            }

            //更新成交信息
            JSONArray arrayHold = (JSONArray) accountJson.get("data");
            String code = null;
            String market = null;
            String code2 = null;
            String market2 = null;

            int dealedCount = 0;
            float dealedAverage = 0;
            if(arrayHold != null && arrayHold.size() > 0)
            {
                JSONArray arrayCopy = (JSONArray) holdStockCopy.get("data");

                // arrayCopy is the list being edited; inserting after i and then incrementing i
                // skips the row just inserted.
                for (int i = 0; i< arrayCopy.size();i++)
                {
                    JSONObject holdStock = (JSONObject) arrayCopy.get(i);

                    code = holdStock.getAsString("63");
                    market = holdStock.getAsString("54");

                    int dealedCountTmp = dealedList.size();
                    if(dealedCountTmp > 0)
                    {
                        for(int j=0; j<dealedCountTmp;j++)
                        {
                            JSONObject order = (JSONObject) dealedList.get(j);
                            String market3 = order.getAsString("54");

                            code2 = order.getAsString("63");
                            market2 = market3;
                            // The first dealt row with the same code and market sets field 244 of
                            // the position row.
                            if(code2.equalsIgnoreCase(code) && market2.equalsIgnoreCase(market))
                            {
                                dealedCount = (int) PbSTD.StringToValue(order.getAsString("244"));
                                dealedAverage =  PbSTD.StringToValue(order.getAsString("245"));
                                break;
                            }
                        }
                        holdStock.put("244",String.valueOf(dealedCount));
                    }

                    if(PbTradeData.IsTradeMarketSupportPingJin(market))
                    {
                        String todayCount = holdStock.getAsString("1101");
                        String maxCount = holdStock.getAsString("135");
                        // 只有部分为今仓时，拆出一条单独的今仓记录
                        boolean splitToday = todayCount != null
                                && Integer.valueOf(todayCount) > 0
                                && Integer.valueOf(todayCount) < Integer.valueOf(maxCount);
                        // Example: 1101 = 3 and 135 = 10 split. With 1104 = 1 the copy gets 137 =
                        // "2" and 1007 '1' and is placed right after the original.
                        if(splitToday)
                        {
                            holdStock.getAsString("64");
                            holdStock.getAsString("112");
                            JSONObject record = new JSONObject();
                            for (Object key1 : holdStock.keySet())
                            {
                                String key = (String) key1;
                                record.put(key, holdStock.get(key1));
                            }
                            String closeCount = holdStock.getAsString("1104");
                            if(closeCount == null)
                            {
                                record.put("1007", '2');
                            }
                            else
                            {
                                int closeCountInt = Integer.valueOf(closeCount);
                                record.put("137", String.valueOf(Integer.valueOf(todayCount) - closeCountInt));
                                record.put("1007", '1');
                                i++;
                                arrayCopy.add(i, record);
                            }
                        }
                        else
                        {
                            // Unsplit rows get 1007 '2' when 1104 is missing, or 137 = 1101 − 1104
                            // and 1007 '1' when 1104 is positive; 1007 is stored as a boxed
                            // Character.
                            String closeCount = holdStock.getAsString("1104");
                            if(closeCount == null)
                            {
                                holdStock.put("1007", '2');
                            }
                            else if(Integer.valueOf(closeCount) > 0)
                            {
                                int closeCountInt = Integer.valueOf(closeCount);
                                holdStock.put("137", String.valueOf(Integer.valueOf(todayCount) - closeCountInt));
                                holdStock.put("1007", '1');
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Splits each held row into a today part and a remainder, using today's deals. Reads
     * accountJson and writes holdStockCopy, so refreshHoldStock must run first or holdStockCopy
     * is null.
     */
    public void computeSplitPlan()
    {
        // Both today lists are stored in fields before the copy is edited.
        mTodayDeals = PbJYDataManager.getInstance().getCurrentTradeData().GetDRCJ();
        mTodayOrders = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();

        JSONArray arrHoldStockCopy = (JSONArray) holdStockCopy.get("data");
        JSONArray dealedList = new JSONArray();

        JSONObject jsonDealed = PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList(); //已成交的委托
        JSONArray array = (JSONArray) jsonDealed.get("data");
        if(array != null)
        {
            if(array.size() > 0)  //之前有过委托
            {
                dealedList.addAll(array);
            }

            //更新成交信息
            JSONArray arrayHold = (JSONArray) accountJson.get("data");
            String code2 = null;
            String market2 = null;

            if(arrayHold != null && arrayHold.size() > 0)
            {
                arrayHold.size();
                JSONArray arrayDeal = (JSONArray) mTodayDeals.get("data");
                // With today's deals present, rows are divided; without them only field 244 is
                // filled.
                if(arrayDeal != null && arrayDeal.size() > 0)
                {
                    float dealedAverage = 0;
                    int dealedCount = 0;
                    // i indexes accountJson and j indexes the copy. They move together until a row
                    // is inserted into the copy, and then j runs one ahead for each insert.
                    for (int i = 0,j=0; i< arrayHold.size() && j < arrHoldStockCopy.size();j++, i++)
                    {
                        JSONObject holdStock = (JSONObject) arrayHold.get(i);
                        String code3 = holdStock.getAsString("63");
                        String market3 = holdStock.getAsString("54");
                        String dir = holdStock.getAsString("64");

                        // Field 112 decides the side: 0 makes bOpen true for the frozen-count
                        // lookups below.
                        String sMMLB = holdStock.getAsString("112");  //买卖类别
                        int mmlb = 0;
                        if(sMMLB != null)
                        {
                            mmlb = Integer.valueOf(sMMLB);
                        }
                        boolean bOpen = (mmlb == 0);
                        boolean isSupportPingjin = PbTradeData.IsTradeMarketSupportPingJin(market3);

                        //查询已成交的委托，得到已报单的数量和详细
                        int dealedCountTmp = dealedList.size();
                        if(dealedCountTmp > 0)
                        {
                            for(int n2=0; n2<dealedCountTmp;n2++)
                            {
                                JSONObject order = (JSONObject) dealedList.get(n2);
                                String market5 = order.getAsString("54");

                                code2 = order.getAsString("63");
                                market2 = market5;
                                if(code2.equalsIgnoreCase(code3) && market2.equalsIgnoreCase(market3))
                                {
                                    dealedCount = PbSTD.StringToInt(order.getAsString("244"));
                                    dealedAverage =  PbSTD.StringToValue(order.getAsString("245"));
                                    break;
                                }
                            }
                        }

                        //计算平今仓的数量和详细信息
                        int closeTodayCount;
                        float closeTodayTotal;
                        // For close-today markets, today's deals for the same code add to the
                        // today total when their 112 equals the row's and field 117 is '0'.
                        // Opposite-side deals with 117 '2' add to an offset that is subtracted
                        // when it does not exceed the today count.
                        if(isSupportPingjin)
                        {
                            closeTodayCount = 0;
                            int offsetCount = 0;
                            closeTodayTotal = 0;
                            float offsetTotal = 0;
                            for (int m = 0; m < arrayDeal.size(); m++)
                            {
                                JSONObject deal = (JSONObject) arrayDeal.get(m);
                                String code4 = deal.getAsString("63");
                                deal.getAsString("54");

                                char bs = ' ';
                                String buysell = deal.getAsString("117");
                                if(buysell != null)
                                {
                                    bs = buysell.charAt(0);
                                }
                                String sMmlb2 = deal.getAsString("112");
                                int mmlb2 = 0;
                                if(sMmlb2 != null)
                                {
                                    mmlb2 = Integer.valueOf(String.valueOf(sMmlb2.charAt(0)));
                                }
                                // Example: same-side deals of 5 at 400 and 3 at 401 give 8 and
                                // 3203; an offset of 2 at 402 leaves 6 and 2399.
                                int count = Integer.valueOf(deal.getAsString("113"));
                                if(code4.equalsIgnoreCase(code3))
                                {
                                    float price = PbSTD.StringToValue(deal.getAsString("114"));
                                    if(mmlb == mmlb2)
                                    {
                                        if(bs == '0')
                                        {
                                            closeTodayTotal += price * count;
                                            closeTodayCount += count;
                                        }
                                    }
                                    else if(bs == '2')
                                    {
                                        offsetTotal += price * count;
                                        offsetCount += count;
                                    }
                                }
                            }

                            if(closeTodayCount >= offsetCount)
                            {
                                closeTodayCount -= offsetCount;
                                closeTodayTotal -= offsetTotal;
                            }
                        }
                        else
                        {
                            closeTodayTotal = 0;
                            closeTodayCount = 0;
                        }

                        if(closeTodayCount > 0&& isSupportPingjin)
                        {
                            int maxStock = Integer.valueOf(holdStock.getAsString("135"));
                            if(maxStock >= closeTodayCount)
                            {
                                // When today's count equals field 135, the whole row is marked '1'
                                // with no split.
                                if(maxStock == closeTodayCount )  //原单不用拆分
                                {
                                    JSONObject row = (JSONObject) arrHoldStockCopy.get(j);
                                    row.put("1007", '1');
                                    row.put("244", String.valueOf(dealedCount));
                                }
                                else
                                {
                                    // The remainder row keeps 135 − today at (136 × 135 − today
                                    // total) / remainder. Example: 10 at 400 with 6 today
                                    // totalling 2399 leaves 4 at 400.25.
                                    int countReduce = maxStock - closeTodayCount;
                                    float totalPriceReduce = PbSTD.StringToValue(holdStock.getAsString("136")) * maxStock - closeTodayTotal;
                                    float priceCloseToday = closeTodayTotal / closeTodayCount;
                                    float priceReduce =totalPriceReduce / countReduce;

                                    // Closable counts subtract frozen quantities, GetDJSL for the
                                    // remainder and GetJCDJSL for the today row, and are floored
                                    // at zero.
                                    int canDeduceCount = countReduce - PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code3, market3, bOpen, 0);
                                    if(canDeduceCount < 0)
                                    {
                                        canDeduceCount = 0;
                                    }
                                    int canDeduceCountCloseToday = closeTodayCount - PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(code3, market3, bOpen, 0);
                                    if(canDeduceCountCloseToday < 0)
                                    {
                                        canDeduceCountCloseToday = 0;
                                    }

                                    //format price
                                    String format = String.valueOf(dealedAverage);
                                    // Decimals follow the text of dealedAverage. Example: 400.5
                                    // gives one decimal, so 400.25 prints "400.3" and 2399 / 6
                                    // prints "399.8".
                                    int index = format.indexOf(".");
                                    int length = 0;
                                    if (index > 0 && index < (format.length() - 1))
                                    {
                                        String s1 = format.substring(index + 1);
                                        length = s1.length();
                                    }
                                    String formatString = "%%.%df";
                                    String finalString = String.format(formatString, length);
                                    String resultString = String.format(finalString, priceReduce);

                                    JSONObject row = (JSONObject) arrHoldStockCopy.get(j);
                                    row.put("135", String.valueOf(countReduce));
                                    row.put("137", String.valueOf(canDeduceCount));
                                    row.put("136", resultString);
                                    row.put("1007", '2');
                                    row.put("244", String.valueOf(dealedCount));

                                    //插入新的持仓记录
                                    row = new JSONObject();
                                    row.put("63", code3);
                                    row.put("64", dir);
                                    row.put("54", market3);
                                    row.put("141", "0");
                                    row.put("136", String.format(finalString, priceCloseToday));
                                    row.put("137", String.valueOf(canDeduceCountCloseToday));
                                    row.put("112", String.valueOf(mmlb));
                                    row.put("135", String.valueOf(closeTodayCount));
                                    row.put("244",  String.valueOf(dealedCount));
                                    row.put("1007", '1');

                                    // The new today row goes right after its source, and j moves
                                    // past it so the source and copy indexes stay paired.
                                    arrHoldStockCopy.add(j+1, row);
                                    j++;
                                }
                            }
                        }
                        else
                        {
                            // Rows without today's quantity are marked '2' with their dealt count.
                            JSONObject row = (JSONObject) arrHoldStockCopy.get(j);
                            row.put("244", String.valueOf(dealedCount));
                            row.put("1007", '2');
                        }
                    }
                }
                else
                {
                    int dealedCount = 0;
                    for (int i = 0; i < arrHoldStockCopy.size(); i++)
                    {
                        JSONObject holdStock = (JSONObject) arrHoldStockCopy.get(i);
                        String code = holdStock.getAsString("63");
                        String market = holdStock.getAsString("54");

                        int dealedCountTmp = dealedList.size();
                        if(dealedCountTmp > 0)
                        {
                            for(int n2=0; n2<dealedCountTmp;n2++)
                            {
                                JSONObject order = (JSONObject) dealedList.get(n2);
                                String market5 = order.getAsString("54");

                                code2 = order.getAsString("63");
                                market2 = market5;
                                if(code2.equalsIgnoreCase(code) && market2.equalsIgnoreCase(market))
                                {
                                    dealedCount = (int) PbSTD.StringToValue(order.getAsString("244"));
                                    PbSTD.StringToValue(order.getAsString("245"));
                                    break;
                                }
                            }
                            holdStock.put("244", String.valueOf(dealedCount));
                        }
                    }
                }
            }
        }
    }

    /**
     * Divides an order into cancelRecord (flag '1'), buyOpenRecord2 (flag '2') and sellOpenRecord (the rest), with
     * sellOpenRecord taking whatever the first two cannot cover. All three are cleared first, so a row
     * that does not match leaves zero quantities.
     */
    private void splitOrder(PbTradeLocalRecord record)
    {
        // Every leg starts from zero, so rows that do not match leave zero quantities.
        cancelRecord.clear();
        buyOpenRecord2.clear();
        sellOpenRecord.clear();
        cancelRecord.mWTSL = "0";
        buyOpenRecord2.mWTSL = "0";
        sellOpenRecord.mWTSL = "0";
        int cn = 0;
        int cn2 = 0;
        if(holdStockCopy != null)
        {
            JSONArray array = (JSONArray) holdStockCopy.get("data");
            // With no rows, the whole order goes to sellOpenRecord. The early return skips the quantity
            // split, so only sellOpenRecord keeps the full quantity.
            if (array == null)
            {
                sellOpenRecord.mStockCode = record.mStockCode;
                sellOpenRecord.mMarketCode = record.mMarketCode;
                sellOpenRecord.mWTPrice = record.mWTPrice;
                sellOpenRecord.mKPBZ = record.mKPBZ;
                sellOpenRecord.mMMLB = record.mMMLB;
                sellOpenRecord.mGDZH = record.mGDZH;
                sellOpenRecord.mXWH = record.mXWH;
                sellOpenRecord.mSJType = record.mSJType;
                sellOpenRecord.mWTSL = record.mWTSL;
                return;
            }

            boolean foundPJ = false;
            for (int i=0;i<array.size();i++)
            {
                JSONObject rc = (JSONObject) array.get(i);
                String code = rc.getAsString("63");
                String market = rc.getAsString("54");
                String buysell = rc.getAsString("112");
                // Rows on the side opposite the order match: a sell order ('1') closes rows whose
                // 112 starts with '0'.
                char bs = (record.mMMLB == '1') ? '0' : '1';

                if (record.mStockCode.equalsIgnoreCase(code)
                    && record.mMarketCode.equalsIgnoreCase(market)
                    && (bs == buysell.charAt(0)))
                {
                    buyOpenRecord2.mStockCode = code;
                    buyOpenRecord2.mMarketCode = market;
                    cancelRecord.mStockCode = code;
                    cancelRecord.mMarketCode = market;
                    sellOpenRecord.mStockCode = code;
                    sellOpenRecord.mMarketCode = market;

                    boolean bOpen;
                    // In close-today markets, rows with 503 '1' fill the close-today leg
                    // (buyOpenRecord2, offset '2') and others the close leg (cancelRecord, offset
                    // '1'); other markets fill only the close leg.
                    boolean isSupportPingjin = PbTradeData.IsTradeMarketSupportPingJin(record.mMarketCode);
                    if (isSupportPingjin)
                    {
                        char kpbz = '2';
                        String sKpbz = rc.getAsString("503");
                        if (null != sKpbz) {
                            kpbz = sKpbz.charAt(0);
                        }

                        boolean bClose = (kpbz == '1');
                        if (!bClose)
                        {
                            bOpen = (0 == PbSTD.StringToValue(rc.getAsString("112")));

                            cancelRecord.mWTPrice = record.mWTPrice;
                            sellOpenRecord.mWTPrice = record.mWTPrice;

                            String dsString = rc.getAsString("137");
                            int dj = 0;
                            // "-99999999" means field 135 minus GetDJSL, floored at zero, is the
                            // closable quantity.
                            if (dsString.equalsIgnoreCase("-99999999"))
                            {
                                dj = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market,  bOpen, 0);
                                int ds = Integer.valueOf(rc.getAsString("135"));
                                ds -= dj;
                                if(ds < 0)
                                {
                                    ds = 0;
                                }
                                dsString = PbSTD.IntToString(ds);
                            }

                            cn = Integer.valueOf(dsString);

                            cancelRecord.mKPBZ = '1';
                            cancelRecord.mMMLB = record.mMMLB;
                            sellOpenRecord.mKPBZ = record.mKPBZ;
                            sellOpenRecord.mMMLB = record.mMMLB;

                            cancelRecord.mGDZH = record.mGDZH;
                            cancelRecord.mXWH = record.mXWH;
                            cancelRecord.mSJType = record.mSJType;
                            sellOpenRecord.mGDZH = record.mGDZH;
                            sellOpenRecord.mXWH = record.mXWH;
                            sellOpenRecord.mSJType = record.mSJType;
                        }
                        else
                        {
                            bOpen = (0 == PbSTD.StringToValue(rc.getAsString("112")));

                            buyOpenRecord2.mWTPrice = record.mWTPrice;
                            sellOpenRecord.mWTPrice = record.mWTPrice;

                            String dsString = rc.getAsString("137");

                            int dj = 0;
                            if (dsString.equalsIgnoreCase("-99999999"))
                            {
                                dj = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market,  bOpen, 0);
                                int ds = Integer.valueOf(rc.getAsString("135"));
                                ds -= dj;
                                if(ds < 0)
                                {
                                    ds = 0;
                                }
                                dsString = PbSTD.IntToString(ds);
                            }

                            cn2 = Integer.valueOf(dsString);

                            buyOpenRecord2.mKPBZ = '2';
                            buyOpenRecord2.mMMLB = record.mMMLB;
                            sellOpenRecord.mKPBZ = record.mKPBZ;
                            sellOpenRecord.mMMLB = record.mMMLB;

                            buyOpenRecord2.mGDZH = record.mGDZH;
                            buyOpenRecord2.mXWH = record.mXWH;
                            buyOpenRecord2.mSJType = record.mSJType;
                            sellOpenRecord.mGDZH = record.mGDZH;
                            sellOpenRecord.mXWH = record.mXWH;
                            sellOpenRecord.mSJType = record.mSJType;
                        }
                        foundPJ = true;
                    }
                    else
                    {
                        bOpen = (0 == PbSTD.StringToValue(rc.getAsString("112")));

                        cancelRecord.mWTPrice = record.mWTPrice;
                        sellOpenRecord.mWTPrice = record.mWTPrice;

                        String dsString = rc.getAsString("137");

                        int dj = 0;
                        if (dsString.equalsIgnoreCase("-99999999"))
                        {
                            dj = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market,  bOpen, 0);
                            int ds = Integer.valueOf(rc.getAsString("135"));
                            ds -= dj;
                            if(ds < 0)
                            {
                                ds = 0;
                            }
                            dsString = PbSTD.IntToString(ds);
                        }

                        cn = Integer.valueOf(dsString);

                        cancelRecord.mKPBZ = '1';
                        cancelRecord.mMMLB = record.mMMLB;
                        sellOpenRecord.mKPBZ = record.mKPBZ;
                        sellOpenRecord.mMMLB = record.mMMLB;

                        cancelRecord.mGDZH = record.mGDZH;
                        cancelRecord.mXWH = record.mXWH;
                        cancelRecord.mSJType = record.mSJType;
                        sellOpenRecord.mGDZH = record.mGDZH;
                        sellOpenRecord.mXWH = record.mXWH;
                        sellOpenRecord.mSJType = record.mSJType;
                        foundPJ = true;
                    }
                }
            }
                    // With no matching row the whole order becomes the open leg.
                    if (!foundPJ)
                    {
                        sellOpenRecord.mStockCode = record.mStockCode;
                        sellOpenRecord.mMarketCode = record.mMarketCode;
                        sellOpenRecord.mWTSL = record.mWTSL;
                        sellOpenRecord.mWTPrice = record.mWTPrice;
                        sellOpenRecord.mKPBZ = record.mKPBZ;
                        sellOpenRecord.mMMLB = record.mMMLB;
                        sellOpenRecord.mGDZH = record.mGDZH;
                        sellOpenRecord.mXWH = record.mXWH;
                        sellOpenRecord.mSJType = record.mSJType;
            }
        }

        // Close-today is filled first, then close, and the open leg takes the rest. Example: 10
        // with close-today 3 and close 4 gives 3, 4, 3; 5 gives 3, 2, 0; 2 gives 2, 0, 0.
        int total = Integer.valueOf(record.mWTSL);
        if((cn2 + cn) >total)
        {
            if(total > cn2)
            {
                cn = total - cn2;
            }
            else
            {
                cn = 0;
                cn2 = total;
            }
        }
        int cn3 = total - cn2 - cn;

        buyOpenRecord2.mWTSL = String.valueOf(cn2);
        cancelRecord.mWTSL = String.valueOf(cn);
        sellOpenRecord.mWTSL = String.valueOf(cn3);
    }

    public void submitSplitOrder(PbTradeLocalRecord record, boolean newOrder)
    {
        // DEFAULT_CHAIDAN_NUM_GJS splits only when positive and below the total. Example: 25 with
        // 10 gives batches of 10, 10 and 5.
        int splitNumber = PbPreferenceEngine.getInstance().getInt("MySettingConfig",  "DEFAULT_CHAIDAN_NUM_GJS",0);
        int total = PbSTD.StringToInt(record.mWTSL);
        String market = record.mMarketCode;
        String code = record.mStockCode;
        if((splitNumber > 0) && (splitNumber < total))
        {
            int value = 0;
            if(newOrder)
            {
                if(orderIds == null)
                    orderIds = new ArrayList<>();
                // A new order clears orderIds so only this order's batches count for
                // isAutoRefresh.
                orderIds.clear();
            }
            while (total > 0)
            {
                if(total > splitNumber)
                    value = splitNumber;
                else
                    value = total;
                total -= value;
                String vol = PbSTD.IntToString(value);
                char gz = PbJYDefine.TIME_CONDITION_GFD;
                char wtlb = PbJYDefine.VOLUME_CONDITION_ANY;
                char ordertype = '2';
                char kpbz = '1';
                String cond = "0";
                // Every batch uses the extended request with order type '2', GFD time condition,
                // any-volume condition, condition flag '1' and condition "0".
                int reqId = PbJYDataManager.getInstance().Request_WT( -1, sessionId, accountIndex, market, code,
                    record.mMMLB, record.mKPBZ, vol, record.mWTPrice, record.mGDZH, record.mXWH, record.mBDFlag,
                    record.mSJType, ordertype, gz, wtlb, kpbz, cond);

                if (newOrder)
                {
                    orderIds.add(reqId);
                }

                // The pause of m_wtIntervalTime between batches runs on the calling thread.
                try {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            showLoadingAndWait();
        }
        else
        {
            char gz = PbJYDefine.TIME_CONDITION_GFD;
            char wtlb = PbJYDefine.VOLUME_CONDITION_ANY;
            char ordertype = '2';
            char kpbz= '1';
            String cond = "0";
            // On the unsplit path nothing is sent unless newOrder is true, and the id is stored in
            // slot 10 of requestIds, which must already exist.
            if (newOrder)
            {
                requestIds[10] = PbJYDataManager.getInstance().Request_WT(-1, sessionId, accountIndex, market, code, record.mMMLB, record.mKPBZ,
                    record.mWTSL, record.mWTPrice, record.mGDZH, record.mXWH, record.mBDFlag,
                    record.mSJType, ordertype, gz, wtlb, kpbz, cond);
            }
            showLoadingAndWait();
        }
    }

    /**
     * Writes the matched dealed count into accountJson's own rows, not into the copy, so a later
     * deep copy picks up these values.
     */
    public void fillDealedCounts()
    {
        // Only runs when the dealt list has a "data" array.
        JSONArray dealedList = new JSONArray();

        //已成交的委托
        JSONObject json = PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList();

        JSONArray array = (JSONArray) json.get("data");
        if(array != null)
        {
            if(array.size() > 0)  //之前有过委托
            {
                dealedList.addAll(array);
            }

            //更新成交信息
            JSONArray arrayHold = (JSONArray) accountJson.get("data");
            String code = null;
            String market = null;
            String code2 = null;
            String market2 = null;

            int dealedCount = 0;
            float dealedAverage = 0;
            if(arrayHold != null && arrayHold.size() > 0)
            {
                arrayHold.size();
                // Each position row gets field 244 from the first dealt row with the same code and
                // market.
                for (int i = 0; i< arrayHold.size();i++)
                {
                    JSONObject holdStock = (JSONObject) arrayHold.get(i);
                    code = holdStock.getAsString("63");
                    market = holdStock.getAsString("54");

                    int dealedCountTmp = dealedList.size();
                    if(dealedCountTmp > 0)
                    {
                        dealedCount = 0;
                        //找到对应的已成交表的记录
                        for(int i2=0; i2<dealedCountTmp;i2++)
                        {
                            JSONObject order = (JSONObject) dealedList.get(i2);
                            String market3 = order.getAsString("54");

                            code2 = order.getAsString("63");
                            market2 = market3;
                            if(code2.equalsIgnoreCase(code) && market2.equalsIgnoreCase(market))
                            {
                                dealedCount = (int) PbSTD.StringToValue(order.getAsString("244"));
                                dealedAverage =  PbSTD.StringToValue(order.getAsString("245"));
                                break;
                            }
                        }

                        // Rows with no match get 0, because dealedCount is reset for each row.
                        holdStock.put("244",String.valueOf(dealedCount));
                    }
                }
            }
        }
    }

    private void submitLocalRecord(PbTradeLocalRecord record) {
        // Same splitting rule as submitSplitOrder, sending each batch with the short request form.
        int chaidanNum = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "DEFAULT_CHAIDAN_NUM_GJS", 0);
        int remainingQty = PbSTD.StringToInt(record.mWTSL);

        if (chaidanNum > 0 && chaidanNum < remainingQty) {
            if (orderIds == null) {
                orderIds = new ArrayList<>();
            }
            // orderIds is cleared before every split send, so only the latest record's batches are
            // awaited.
            orderIds.clear();
            while (remainingQty > 0) {
                int batchQty = remainingQty > chaidanNum ? chaidanNum : remainingQty;
                remainingQty -= batchQty;
                String batchQtyText = PbSTD.IntToString(batchQty);
                int requestId = PbJYDataManager.getInstance().Request_WT(-1, sessionId,
                        accountIndex, record.mMarketCode, record.mStockCode, record.mMMLB,
                        record.mKPBZ, batchQtyText, record.mWTPrice, record.mGDZH, record.mXWH,
                        record.mBDFlag, record.mSJType);
                orderIds.add(requestId);
                try {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            showLoadingAndWait();
            return;
        }
        // An unsplit record's id goes to slot 5, handled with the single-order replies.
        int requestId = PbJYDataManager.getInstance().Request_WT(-1, sessionId, accountIndex,
                record.mMarketCode, record.mStockCode, record.mMMLB, record.mKPBZ,
                record.mWTSL, record.mWTPrice, record.mGDZH, record.mXWH,
                record.mBDFlag, record.mSJType);
        requestIds[5] = requestId;
        showLoadingAndWait();
    }

    private void submitOrderFromInput() {
        // Sends the form's order; the side, offset and price come from requestOrder, while the
        // amount is read from the field again here.
        if (currentStock == null) {
            return;
        }

        String marketCode = PbTradeData.GetTradeMarketFromHQMarket(currentStock.MarketID,
                currentStock.GroupOffset);
        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData()
                .GetGDZHFromMarket(marketCode);
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData()
                .GetXWHFromMarket(marketCode);
        String tradeCode = PbJYDataManager.getInstance().getCurrentTradeData()
                .GetTradeCodeFromHQCode(currentStock.ContractID, currentStock.ExchContractID,
                        currentStock.MarketID);
        int chaidanNum = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "DEFAULT_CHAIDAN_NUM_GJS", 0);
        // Split with the same rule as the other senders. Example: 12 with 5 gives 5, 5 and 2.
        int remainingQty = PbSTD.StringToInt(amountEdit.getText().toString());

        if (chaidanNum > 0 && chaidanNum < remainingQty) {
            if (orderIds == null) {
                orderIds = new ArrayList<>();
            }
            orderIds.clear();
            while (remainingQty > 0) {
                int batchQty = remainingQty > chaidanNum ? chaidanNum : remainingQty;
                remainingQty -= batchQty;
                String batchQtyText = PbSTD.IntToString(batchQty);
                int requestId = PbJYDataManager.getInstance().Request_WT(-1, sessionId,
                        accountIndex, marketCode, tradeCode, inputSeparator, offsetFlag,
                        batchQtyText, orderPrice, gdzh, xwh, 0, getQuoteFlag());
                orderIds.add(requestId);
                try {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            showLoadingAndWait();
            return;
        }

        // Unsplit orders store their id in slot 5 and use getQuoteFlag as price type.
        int requestId = PbJYDataManager.getInstance().Request_WT(-1, sessionId, accountIndex,
                marketCode, tradeCode, inputSeparator, offsetFlag,
                amountEdit.getText().toString(), orderPrice, gdzh, xwh, 0, getQuoteFlag());
        requestIds[5] = requestId;
        showLoadingAndWait();
    }


    public void applyDrwtRecord(PbTradeLocalRecord record, String targetNo) {
        // Looks up the cancellable order whose field 65 equals targetNo and sends a cancel for it
        // into slot 12.
        JSONArray array = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (array == null) {
            return;
        }
        PbLog.d("WTCD", "drwt" + array.size());
        for (int idx = 0; idx < array.size(); idx++) {
            JSONObject object = (JSONObject) array.get(idx);
            String recordNo = object.getAsString("65");
            // record.mStockCode is written for each scanned row before the number check, so it
            // ends holding the matched row's code, or the last row's when none matches.
            record.mStockCode = object.getAsString("63");
            // The seat number is looked up with this entry's own market field.
            String xwh = PbJYDataManager
                    .getInstance()
                    .getCurrentTradeData()
                    .GetXWHFromMarket(object.getAsString("54"));
            if (!recordNo.equalsIgnoreCase(targetNo)) {
                continue;
            }
            // A matching order whose status in field 156 fails isNotSpecialTradeType is skipped
            // and the scan goes on.
            if (PbDataTools.isNotSpecialTradeType(object.getAsString("156"))) {
                record.mWTBH = object.getAsString("65");
                record.mWTSHJ = object.getAsString("160");
                record.mGDZH = record.mGDZH;
                record.mMarketCode = object.getAsString("54");
                record.mXWH = xwh;
                record.mXDXW = object.getAsString("162");
                record.mWTZT = object.getAsString("156");
                record.mWTZTMC = object.getAsString("157");
                record.mBiaodiCode = object.getAsString("121");
                record.mBiaodiMC = object.getAsString("122");
                record.mWTPrice = object.getAsString("129");
                record.mWTSL = object.getAsString("130");
                String extraField = object.getAsString("44");
                PbLog.d("WTCD", record.mWTBH);
                requestIds[12] = PbJYDataManager.getInstance().Request_WTCD(
                        -1,
                        sessionId,
                        accountIndex,
                        record.mWTBH,
                        record.mWTSHJ,
                        record.mGDZH,
                        record.mMarketCode,
                        record.mStockCode,
                        record.mXWH,
                        record.mXDXW,
                        extraField
                );
                return;
            }
            PbLog.d("WTCD", "drwtcontinuetempWTBH");
        }
    }

    private void requestMoney() {
        // The reply, function 6012, is handled for any request number.
        PbJYDataManager.getInstance().Request_Money(-1, sessionId, accountIndex);
    }


    public void requestHoldStockQuery(String firstValue, String secondValue) {
        // The arguments do not reach the request; the id goes to slot 2, which the 6014 branch
        // matches.
        int requestId = PbJYDataManager.getInstance().Request_HoldStock(
                -1, sessionId, accountIndex, null, null);
        requestIds[2] = requestId;
    }

    private void requestTrendQuery() {
        // Four zero parameters; the id goes to slot 0, which the function 11 branch matches.
        JSONObject object = new JSONObject();
        object.put("4", 0);
        object.put("5", 0);
        object.put("6", 0);
        object.put("7", 0);
        String json = object.toJSONString();
        if (hqModule.mModuleObj != null && currentStock != null) {
            requestIds[0] = ((PbHQService) hqModule.mModuleObj)
                    .HQQueryTrend(sessionId, accountIndex, currentStock.MarketID,
                            currentStock.ContractID, json);
        }
    }


    public void requestKmslQuery(String firstValue, String secondValue,
                                  PbStockRecord record, char flag) {
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData == null || !currentTradeData.mTradeLoginFlag || record == null) {
            return;
        }
        String marketCode = PbTradeData.GetTradeMarketFromHQMarket(record.MarketID,
                record.GroupOffset);
        String gdzh = currentTradeData.GetGDZHFromMarket(marketCode);
        String xwh = currentTradeData.GetXWHFromMarket(marketCode);
        String tradeCode = PbJYDataManager.getInstance().getCurrentTradeData()
                .GetTradeCodeFromHQCode(record.ContractID, record.ExchContractID,
                        record.MarketID);
        if (!firstValue.equalsIgnoreCase("0")
                && !firstValue.equalsIgnoreCase("----")
                || flag == '1') {
            // The buy side goes to slot 6 and the sell side to slot 8; the replies fill
            // columnWidths[0] and [2].
            requestIds[6] = PbJYDataManager.getInstance().Request_KMSL(-1, sessionId,
                    accountIndex, marketCode, tradeCode, '0', '0', firstValue, gdzh, xwh,
                    0, flag);
        }
        if (!secondValue.equalsIgnoreCase("0")
                && !secondValue.equalsIgnoreCase("----")
                || flag == '1') {
            requestIds[8] = PbJYDataManager.getInstance().Request_KMSL(-1, sessionId,
                    accountIndex, marketCode, tradeCode, '1', '0', secondValue, gdzh, xwh,
                    0, flag);
        }
    }

    public void requestDrwt() {
        // The 6019 reply then chains the position and money queries.
        PbJYDataManager.getInstance().Request_DRWT(-1, sessionId, accountIndex);
    }

    public void resetOrderHint() {
        // No-op for GJS order view.
    }

    public void refreshOrders() {
        // Triggers a sync through the trade module when present, then re-queries today's orders
        // and waits.
        if (tradeModule != null && tradeModule.mModuleObj != null) {
            ((PbTradeRequestService) tradeModule.mModuleObj).WTSynFlash(
                    PbJYDataManager.getInstance().getCurrentTradeData().cid, 0, "");
        }
        requestDrwt();
        showLoadingAndWait();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the flipper's touches to the default handling.
        return false;
    }

    private void setOrderMode(int mode) {
        // Over-price is allowed on the price keyboard only for modes 0 to 2. chaoyiEnabled is
        // always cleared, so callers that keep it must restore it.
        orderMode = mode;
        if (orderMode > -1 && orderMode < 3) {
            if (priceKeyBoard != null) {
                priceKeyBoard.setOverPriceEnabled(true);
            }
        } else if (priceKeyBoard != null) {
            priceKeyBoard.setOverPriceEnabled(false);
        }
        chaoyiEnabled = false;
    }

    public void resetOrderForm() {
        // Brings the form back to defaults after the contract is dropped: timers, counts, tick,
        // decimals, inputs, selection, and trend and deal data.
        cancelPriceTimer();
        clearPriceLabels();
        updateButtonVisibility();
        popWindow = null;
        priceTick = 0.0001F;
        priceDecimals = 4;
        infoText2.setText("0.0001");
        hintTextView.setText("0.0001");
        resetOrderInputs();
        selectedIndex = -1;
        if (positionView != null) {
            positionView.clearSelection();
        }
        clearDealRecords();
        clearTrendRecords();
    }

    private void clearDealRecords() {
        // Clears the shared deal list and the detail list, then pushes the empty list to
        // detailView.
        dealRecords.clear();
        cjListRecords.clear();
        if (detailView != null) {
            detailView.setData(cjListRecords);
        }
    }

    private void clearTrendRecords() {
        // Clears the shared trend list and redraws the trend view when it exists.
        trendRecords.clear();
        if (trendLineView != null) {
            trendLineView.refreshDefault();
        }
    }

    public void onStockSelected(PbStockSearchDataItem item) {
        // A search pick becomes the global option and the selection is reset. refreshOption(false)
        // already reloads the defaults; they are read again before the form is redrawn, subscribed
        // and re-queried.
        PbCodeInfo info = new PbCodeInfo();
        info.ContractID = item.code;
        info.MarketID = item.market;
        info.GroupOffset = item.groupOffset;
        info.ContractName = item.name;
        selectedIndex = -1;
        PbGlobalData.getInstance().setCurrentOption(info);
        refreshOption(false);
        orderMode = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", ORDER_MODE_PREF_KEY, 0);
        chaoyiEnabled = PbPreferenceEngine.getInstance().getBoolean(
                "MySettingConfig", CHAOYI_SWITCH_KEY, false);
        updateOrderPrice(PbQqSJPopWindow.REMAIN_LIMIT_NAMES[orderMode]);
        refreshStock("", false, false);
        subscribeQuotes(currentCode2, null);
        queryTick();
        requestTrendQuery();
        dismissKeyboards();
    }

    private void dismissKeyboards() {
        // Only the code keyboards are closed; price and count keyboards stay as they are.
        if (letterKeyBoard != null && letterKeyBoard.isShowing()) {
            letterKeyBoard.dismiss();
        }
        if (digitKeyBoard != null && digitKeyBoard.isShowing()) {
            digitKeyBoard.dismiss();
        }
    }

    protected void showLoadingAndWait() {
        // Replaces any loading dialog, marks the reply as pending and starts a timeout of
        // getWtTimeout seconds. Example: 30 gives about 30.5 s with the 500 ms post.
        hideLoading();
        isAutoRefresh = false;
        if (dialog == null) {
            dialog = new Dialog(PbActivityStack.getInstance().getCurrentActivity(), R.style.AlertDialogStyle);
            dialog.setContentView(R.layout.pb_send_loading);
            dialog.setCancelable(false);
        }

        dialog.show();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        countdownTimer = null;
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (messageHandler != null) {
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // On API 17 and later the post does nothing once the activity is gone
                            // or finishing.
                            if (Build.VERSION.SDK_INT >= 17) {
                                if ((getActivity() == null)
                                        || getActivity().isFinishing()
                                        || getActivity().isDestroyed()) {
                                    return;
                                }
                            }

                            hideLoading();

                            // A reply that came in meanwhile has set isAutoRefresh, so the error
                            // -2000 is sent only when none did.
                            if (!isAutoRefresh) {
                                messageHandler.sendTradeConnectError(-2000, sessionId, accountIndex,
                                        PbJYDataManager.getInstance().getCurrentTradeData().cid);
                            }
                        }
                    }, 500);
                }
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    protected void hideLoading() {
        // Nulling dialog makes the next showLoadingAndWait build a fresh one.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog.dismiss();
            dialog = null;
        }

    }

    private String getOrderErrorMessage(JSONObject object) {
        // Field "2" of the reply, or DEFAULT_ERROR when the reply or that field is missing or
        // empty.
        String message = DEFAULT_ERROR;
        if (object != null) {
            message = object.getAsString("2");
        }
        if (message == null || message.isEmpty()) {
            message = DEFAULT_ERROR;
        }
        return message;
    }

    private void showOrderAlert(String title, String message) {
        // Built once and reused. When already showing, title and message are replaced; a new
        // showing uses the fixed title literal instead of the title argument.
        if (alertDialog == null) {
            alertDialog = new PbAlertDialog(activity)
                    .build()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("\u786e\u8ba4", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
        if (alertDialog.isShowing()) {
            alertDialog.setTitle(title).setMessage(message);
        } else {
            alertDialog.setTitle("\u59d4\u6258").setMessage(message).setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("\u786e\u8ba4", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Watcher for a code field: it shows the clear icon while text is present and drops the
     * selected contract when the name text is edited.
     */
    class OptionTextWatcher implements TextWatcher {
        private EditText editText;
        private TextView hintText;
        private String lastText;

        public OptionTextWatcher(EditText editText, TextView hintText) {
            this.editText = editText;
            this.hintText = hintText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = String.valueOf(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                clearIcon.setVisibility(View.VISIBLE);
            } else {
                clearIcon.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = editText.getText().length();
            editText.setSelection(length);

            // When the length changed and the old text was the current contract name, the
            // selection is dropped: currentCode keeps the old code, the global option gets
            // currentCode2, which is null by then, and the form resets.
            if (lastText != null && !lastText.isEmpty() && lastText.length() != editText.length()) {
                if (currentCode2 != null && currentStock != null && currentStock.ContractName.equals(lastText)) {
                    currentCode = currentCode2;
                    currentCode2 = null;
                    currentStock = null;

                    PbGlobalData.getInstance().setCurrentOption(currentCode2);
                    resetOrderForm();
                }
            }
        }
    }
}
