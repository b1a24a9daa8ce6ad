/*
 * Runs an order-entry screen for buying and selling listed securities, including credit-account
 * order types and a separate path for bond repo codes. The user picks a code with custom search
 * keyboards; the quote fields and price and amount inputs then drive debounced max-quantity
 * queries and, after a confirm dialog, an order request sent through PbJYDataManager. Each request
 * number is kept in a slot of requestNos, and tradeHandler matches replies by function number and
 * slot before updating the flipper sub-views (five-level, holdings, today's orders, trend,
 * self-selected, liability, available). currentCode, currentRecord, priceMode, chaoYi, maxAmounts
 * and holdStockCopy are shared by nearly every method. initView allocates requestNos and the data
 * holders, createContentView binds the views, and onResume and onHiddenChanged re-read cached
 * trade data and fire fresh queries each time the page becomes visible.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbByteBuffer;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.PbViewFlipper;
import com.galrero.pbmobile.customui.PbZqCCView;
import com.galrero.pbmobile.customui.PbZqFZView;
import com.galrero.pbmobile.customui.PbZqGdPopWindow;
import com.galrero.pbmobile.customui.PbZqKCView;
import com.galrero.pbmobile.customui.PbZqKYView;
import com.galrero.pbmobile.customui.PbZqSelfView;
import com.galrero.pbmobile.customui.PbZqTrendFiveView;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.trade.PbZqOrderCountKeyBoard;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.adapter.PbZQTradeSearchAdapter;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGdzhData;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.apache.http.util.EncodingUtils;

/**
 * One fragment serves as the click listener for its buttons, the touch listener for the view
 * flipper, and the checked-change listener for both the credit order-type radio group and the
 * sub-view chooser, so onClick and onCheckedChanged dispatch on view ids from several layouts.
 */
public class PbZQTradeBuyFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener{

    /* 视图角标：
     * 0: 趋势五档
     * 1: 持仓
     * 2: 当日委托
     * 3: 分时
     * 4: 自选
     * 5: 负债
     * 6: 可用
     */
    public final static int VIEW_TREND_FIVE = 0;
    public final static int VIEW_HOLDINGS = 1;
    public final static int VIEW_KLINE = 2;
    /**
     * Index 3, the trend line view, has no constant; switchView, showView, the gesture listener
     * and the handler all use the literal 3 for it.
     */
    public final static int VIEW_SELF = 4;
    public final static int VIEW_LIABILITY = 5;
    public final static int VIEW_AVAILABLE = 6;
    public final static int MESSAGE_WHAT_100 = 100;
    public final static int MESSAGE_WHAT_101 = 101;
    public final static int MESSAGE_WHAT_102 = 102;
    public final static int MESSAGE_WHAT_103 = 103;
    public final static int MESSAGE_WHAT_104 = 104;
    public final static int MESSAGE_WHAT_105 = 105;
    public final static int MESSAGE_WHAT_104_ALIAS = 104;
    public final static int STATE_IDLE = 0;
    public final static int STATE_ACTIVE = 1;

    /**
     * The log tag text does not match the class name; it is only an identifier string.
     */
    public final static String TAG = "PbGPTradeBuyFragment";
    /**
     * Private app file read by loadSearchHistory, rewritten by saveSearchHistory and removed by
     * deleteSearchHistory; its layout is described inside loadSearchHistory.
     */
    public static final String SEARCH_HISTORY_FILE = "pb_zq_searchhistory.dat";
    /**
     * searchCode stops scanning once this many matches are collected, so a one-letter key over a
     * large code table never fills more than 100 rows.
     */
    public static final int MAX_SEARCH_RESULTS = 100;
    public static final int MAX_TYPE_INDEX = 3;

    /**
     * TYPE_ZERO and TYPE_ONE are the dataType values confirmOrder receives for the buy and the
     * sell button press.
     */
    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    protected Button btnBuySell;
    protected RadioGroup rgCreditBuy;
    protected RadioGroup rgCreditSell;
    PbViewFlipper viewFlipper;
    /**
     * Character code sent with each order and max-quantity query; initTradeTypeViews seeds it,
     * confirmOrder overwrites it per order type, and getOrderPrice passes it to isSellType to pick
     * bid or ask fields.
     */
    protected char tradeType;//交易类别
    /**
     * ownerId and receiverId are both set to the same page id by initPageIds and travel with every
     * request so replies come back to this page.
     */
    protected int ownerId;
    protected int receiverId;
    /**
     * Request numbers still awaiting an order reply; the handler removes each number as its reply
     * arrives and marks the order finished when the list empties.
     */
    public ArrayList<Integer> pendingRequestNos;
    public ArrayList<String> requestTags;
    /**
     * Set by updateStockName when the name table marks the code as a fund item; it switches the
     * layout, amount step, estimate formula and the order request used by sendOrder.
     */
    boolean isBondRepo;
    private RelativeLayout layoutAccountChoose;
    private TextView tvGudong;
    protected View contentView;
    TextView tvBondFund;
    TextView tvBondDays;
    private View btnAddAmount;
    private TextView tvAmountStepDown;
    private TextView tvAmountStepUp;
    private EditText etPrice;
    private EditText etAmount;
    private LinearLayout popLayout;
    private TextView popText;
    /**
     * Popup under the amount field showing the estimated order value; created once and re-shown,
     * and auto-dismissed by dismissPopupRunnable.
     */
    private PopupWindow estimatePopup;

    //可买，可卖的最大委托数量
    private TextView tvMaxBuy;
    private TextView tvMaxSell;
    /**
     * Money rows to show, each with a title and two field ids (primary and backup) that
     * updateFundViews reads out of the money reply.
     */
    private ArrayList<PbTradeZJRecord> zjRecords;
    private TextView tvTotalAssetTitle;
    private TextView tvTotalAssetValue;
    private TextView tvAvailableTitle;
    private TextView tvAvailableValue;
    /**
     * Indexed in parallel with zjRecords: entry i of zjRecords fills fundTitleViews[i] and
     * fundValueViews[i].
     */
    private TextView[] fundTitleViews;
    private TextView[] fundValueViews;
    private Button btnReset;
    private Button btnSearchCancel;
    private GestureDetector gestureDetector;
    private RadioGroup rgViewChoose;
    private RadioButton rbFiveLevel;
    private RadioButton rbHolding;
    private RadioButton rbOrders;
    private RadioButton rbTrend;
    private RadioButton rbSelf;
    private PbZqGdPopWindow gdPopWindow;
    /**
     * Index into gdzhList of the shareholder account chosen in the account popup; sendOrder reads
     * the account number from this slot.
     */
    private int selectedGdIndex;
    private LinearLayout layoutStockInfo;
    private LinearLayout layoutSearch;
    private RelativeLayout layoutOrder;
    private PbAutoCompleteTextView codeInput;
    private ImageView ivClear;
    private TextView tvStockName;
    private ImageView ivHqDetail;
    private TextView tvChange;
    private TextView tvSellPriceLabel;
    private TextView tvBuyPriceLabel;
    private TextView tvLimitUpLabel;
    private TextView tvLimitDownLabel;
    private PbAutoScaleTextView tvNowPrice;
    private PbAutoScaleTextView tvSellPrice;
    private PbAutoScaleTextView tvBuyPrice;
    private PbAutoScaleTextView tvLimitUpPrice;
    private PbAutoScaleTextView tvLimitDownPrice;
    private View priceTypeView;
    private TextView tvPriceType;
    private View btnReducePrice;
    private View btnAddPrice;
    private TextView tvPriceStepDown;
    private TextView tvPriceStepUp;
    private View btnReduceAmount;
    private PbQQCodePriceKeyBoard priceKeyBoard;
    private PbZqOrderCountKeyBoard countKeyBoard;
    private PbStockDigitKeyBoard digitKeyBoard;
    // 字母键盘.
    private PbStockZMKeyBoard letterKeyBoard;
    private ListView lvSearch;
    // 历史查询
    private ListView lvHistory;
    private TextView tvHistory;
    private PbZQTradeSearchAdapter searchAdapter;
    private PbZQTradeSearchAdapter historyAdapter;
    private ArrayList<PbStockSearchDataItem> historyItems;
    private ArrayList<PbStockSearchDataItem> searchResults;
    private ArrayList<PbStockSearchDataItem> allSearchItems;
    /**
     * Reused across failures: showWtResult only swaps the message while it is already on screen.
     */
    private PbAlertDialog wtResultDialog;
    /**
     * '0' for buy and '1' for sell, set together with tradeType in confirmOrder and sent as the
     * direction of a normal order.
     */
    private char buySellFlag;
    /**
     * Price text finally sent with the order: the computed price, or a market-order name when
     * priceMode is a market code.
     */
    private String wtPrice;
    private float unitPrice;
    private double wtAmount;
    private PbModuleObject hqModule;
    private PbModuleObject tradeModule;
    /**
     * Twenty slots, each holding the latest request number for one request kind: 0 trend, 1 quote
     * subscription, 2 holdings, 5 order, 6 and 7 max quantity, 12 cancel, 13 liability, 14
     * available, 18 occupancy days; the handler compares replies against these slots.
     */
    private int[] requestNos;
    /* 趋势分时数据. */
    private ArrayList<PbTrendRecord> trendRecords;
    private RadioButton rbCreditNormalBuy;
    private RadioButton rbFinancingBuy;
    private RadioButton rbBuyReturnStock;
    private RadioButton rbCreditNormalSell;
    private RadioButton rbShortSell;
    private RadioButton rbSellRepay;
    private PbQqSJPopWindow priceTypePopWindow;//价格委托类型
    private PbTrendLineView trendLineView;//分时图
    private PbZqTrendFiveView trendFiveView;//趋势五档
    private PbZqCCView holdView;//持仓
    private PbZqFZView liabilityView;//负债
    private PbZqKCView ordersView;
    private PbZqSelfView selfView;//自选
    private PbZqKYView availableView;//可用
    private JSONObject holdStock;//持仓返回
    private JSONObject holdStockCopy;//持仓返回
    private JSONObject liabilityData;//负债返回
    private JSONObject availableData;//可用返回
    private JSONObject moneyData;
    private JSONArray todayOrders;//当日委托
    private ArrayList<PbGdzhData> gdzhList;
    private ArrayList<PbCodeInfo> selfStocks;
    private PbAlertDialog confirmDialog;
    /**
     * Two entries: index 0 is the max buyable quantity, index 1 the max sellable quantity, both
     * filled from max-quantity replies or from holdings.
     */
    private int[] maxAmounts;
    private Dialog loadingDialog;
    protected boolean isBuy = true;
    /**
     * Type of the child currently inside the flipper; showView updates it, while currentViewType
     * tracks the selected tab and can change without a flip.
     */
    private int shownViewType = VIEW_TREND_FIVE;
    /**
     * Set only at the end of createContentView; updateMaxAmounts and updateFundViews do nothing
     * before that, because their TextViews are still null.
     */
    private boolean viewCreated = false;//是否绘制完毕
    private PbCodeInfo currentCode = null;
    private PbStockRecord currentRecord = null;
    private boolean isFlashOrder = false;//闪电委托标志位
    /**
     * priceStep and priceDecimal come from the name table in updatePriceStep and fall back to 0.01
     * and 2 in resetAll; amountStep is refreshed by updateAmountStep.
     */
    private float priceStep = 0.01F;
    private int priceDecimal = 2;
    private int amountStep = 100;
    /**
     * Row of holdStockCopy's "data" array that matches currentCode; -1 makes
     * getHoldAvailableAmount scan the rows again, and it is reset whenever the selected code
     * changes.
     */
    private int holdIndex = -1;
    /**
     * Chooses which name table applyPriceType searches: 9 for records whose MarketID is 1001, 8
     * for any other market.
     */
    private int marketPriceMode = 2;
    public int currentViewType = VIEW_TREND_FIVE;
    /**
     * Debounce timer for max-quantity queries; each new request cancels the previous one, so only
     * the last edit within the delay reaches the server.
     */
    private Timer kmslTimer = null;
    /**
     * Timer that re-queries today's orders after orderQueryInterval milliseconds, started from
     * push updates when getOrderQueryDelay returns a positive delay.
     */
    private Timer orderQueryTimer = null;
    private long orderQueryInterval = 0L;
    /**
     * Values 0 to 2 are quick prices computed from quote fields; the codes 15 to 21 set by
     * applyPriceType are market order types mapped by getMarketOrderType.
     */
    private int priceMode = -1;//-1 表示没有任何快键，不是 0，1，2
    /**
     * setPriceMode always clears this flag, so any caller that wants to keep it has to save and
     * restore it around that call.
     */
    private boolean chaoYi = false;//是否超一
    /**
     * These indices are compared with buyType and sellType; buy kinds use 0 to 2 and sell kinds 3
     * to 5, so the two groups never collide.
     */
    protected int typeNormalBuy = 0;//委托类型 ：普通买入
    protected int typeFinancingBuy = 1;//信用交易 ：融资买入
    protected int typeBuyReturnStock = 2;//信用交易 ：买券还券
    protected int typeNormalSell = 3;//委托类型 ：普通卖出
    protected int typeShortSell = 4;//信用交易 ：融券卖出
    protected int typeSellRepay = 5;//信用交易 ：卖券还款
    protected int buyType = typeNormalBuy;//默认普通买入
    protected int sellType = typeNormalSell;//默认普通卖出
    /**
     * Cleared by showLoading and set again by every reply branch that closes the loading dialog;
     * the timeout in showLoading reports a connection error only while it is still false.
     */
    private boolean wtFinished = true;//委托是否完成
    private Timer wtTimeoutTimer = null;//委托超时自动关闭等待框

    /**
     * Single receiver for trade and quote replies; msg.what picks the event kind, and within what
     * 1000 the function number together with the requestNos slots picks the branch.
     */
    PbHandler tradeHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // preHandleMessage comes from the base fragment; nothing here runs when it returns
            // false.
            if (preHandleMessage(msg)) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    int module = bundle.getInt("moduleId");
                    int reservId = bundle.getInt("reservId");
                    int nRequestNo = bundle.getInt("requestNO");
                    int nFNID = bundle.getInt("functionNO");
                    // Replies from module 90002 are accepted only when reservId equals the current
                    // trade connection id; messages from any other module pass straight through.
                    if (module != 90002 || reservId == PbJYDataManager.getInstance().getCurrentCid()) {
                        switch (msg.what) {
                            // A price string in msg.obj is written into etPrice as a manual price:
                            // quick mode is dropped, the old max quantities are cleared and a new
                            // max-quantity query runs 100 ms later.
                            case 1: {
                                String price = (String) msg.obj;
                                if (currentRecord != null && !TextUtils.isEmpty(price)) {
                                    etPrice.setText(price);
                                    priceMode = -1;
                                    setPriceMode(-1);
                                    clearMaxAmounts();
                                    requestMaxAmountDelayed(100L);
                                }
                            }
                            break;
                            // Shows a non-cancellable dialog whose confirm button opens page
                            // 802002 through the UI manager; the fragment does nothing else on
                            // this event.
                            case 504: {
                                // 在线时间超时
                                new PbAlertDialog(activity).build().setTitle("提示")
                                        .setMessage("在线时间超时，请重新登录")
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                Intent loginIntent = new Intent();
                                                loginIntent.putExtra("pageId", 802002);
                                                PbUICommand OpenPageCmd = new PbUICommand(802002, activity, loginIntent, true);
                                                PbUIManager.getInstance().execUICommand(OpenPageCmd);
                                            }
                                        }).show();
                            }
                            break;
                            // Reply carrying a JSON body under "jData": key "1" holds the result
                            // code (negative means failure) and key "2" the message shown to the
                            // user.
                            case 1000: {
                                JSONObject jResponse = (JSONObject) bundle.getSerializable("jData");
                                if (jResponse != null) {
                                    int result = PbSTD.StringToInt(jResponse.getAsString("1"));
                                    // The trend reply is used only when its request number matches
                                    // slot 0, so replies to older trend requests for a previous
                                    // code are ignored.
                                    if (requestNos[0] == nRequestNo && nFNID == 11)//分时
                                    {
                                        ArrayList<PbTrendRecord> list =
                                                PbHQDataManager.getInstance().parseHQTrendData(jResponse, currentRecord);
                                        if (list != null) {
                                            // clear plus addAll keeps the same list object, which
                                            // is the shared array from PbGlobalData, so anything
                                            // else that holds it sees the new rows.
                                            trendRecords.clear();
                                            trendRecords.addAll(list);
                                        }
                                        if (shownViewType == 3)
                                            trendLineView.refreshDefault();
                                    } else if (requestNos[2] == nRequestNo && nFNID == 6014)//持仓
                                    {
                                        // updateHoldStock(true) re-reads the cached holdings,
                                        // deep-copies them, refills the holdings view and
                                        // re-subscribes quotes for the held codes.
                                        updateHoldStock(true);
                                    } else if (nFNID == 6012)//资金
                                    {
                                        updateMoney();
                                        updateFundViews();
                                    } else if (nFNID == 6044) {//可买，可卖
                                        if (result >= 0) {
                                            JSONArray array = (JSONArray) jResponse.get("data");
                                            if (array != null && array.size() > 0) {
                                                JSONObject firstRow = (JSONObject) array.get(0);

                                                // Slot 6 is the primary query; it sets the buy max
                                                // and, unless the available view is showing,
                                                // recomputes the sell max from holdings so both
                                                // labels update together.
                                                if (requestNos[6] == nRequestNo) {
                                                    float f = PbSTD.StringToValue(firstRow.getAsString("250"));
                                                    maxAmounts[0] = (int) f;

                                                    if (currentViewType != VIEW_AVAILABLE) {
                                                        maxAmounts[1] = getHoldAvailableAmount();
                                                    }
                                                } else if (requestNos[7] == nRequestNo) {
                                                    // Slot 7 is only sent for short sells; a missing
                                                    // "250" is read as "0" so the sell max becomes 0
                                                    // rather than failing.
                                                    float f = PbSTD.StringToValue(firstRow.getAsString("250") == null ? "0" : firstRow.getAsString("250"));

                                                    maxAmounts[1] = (int) f;
                                                }

                                                // Both labels are rewritten from maxAmounts, so the
                                                // side not touched by this reply keeps its earlier
                                                // value.
                                                updateMaxAmounts(maxAmounts);
                                            }
                                        }
                                    } else if (nFNID == 6021 || (nFNID == 9124 && (nRequestNo == requestNos[5] || nRequestNo == requestNos[10] || nRequestNo == requestNos[11]))) {
                                        wtFinished = true;
                                        dismissLoading();
                                        // A failed order shows the server message in the reused
                                        // result dialog instead of a toast, so it stays until
                                        // confirmed.
                                        if (result < 0) {
                                            String info = jResponse.getAsString("2");

                                            showWtResult(info);
                                        } else {
                                            // On success today's orders are re-queried, and that
                                            // reply in turn chains money and holdings queries.
                                            requestTodayOrders();

                                            JSONArray data = (JSONArray) jResponse.get("data");
                                            String info = "";
                                            if (data != null && data.size() > 0) {
                                                JSONObject object = (JSONObject) data.get(0);
                                                if (object != null) {
                                                    info = object.getAsString("65");
                                                }
                                            }

                                            // Key "65" of the first data row is shown as the order
                                            // number; an empty reply still shows the toast with an
                                            // empty number.
                                            info = String.format("委托编号：%s", info);

                                            Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
                                        }
                                    } else if (nFNID == 6021 && nRequestNo == requestNos[14]) {
                                        wtFinished = true;
                                        dismissLoading();
                                        if (result < 0) {
                                            String info = jResponse.getAsString("2");

                                            showWtResult(info);
                                        } else {
                                            requestAvailable();
                                        }
                                    } else if (nFNID == 6021) {
                                        if (pendingRequestNos.size() > 0 && pendingRequestNos.contains(nRequestNo)) {
                                            pendingRequestNos.remove(Integer.valueOf(nRequestNo));
                                            if (pendingRequestNos.size() == 0) {
                                                wtFinished = true;
                                            }
                                            dismissLoading();
                                            if (result < 0) {
                                                String info = jResponse.getAsString("2");

                                                showWtResult(info);
                                            } else {
                                                requestTodayOrders();

                                                JSONArray data = (JSONArray) jResponse.get("data");
                                                String info = "";
                                                if (data != null && data.size() > 0) {
                                                    JSONObject object = (JSONObject) data.get(0);
                                                    if (object != null) {
                                                        info = object.getAsString("65");
                                                    }
                                                }

                                                info = String.format("委托编号：%s", info);

                                                Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } else if (nFNID == 6019)//当日委托
                                    {
                                        // Today's orders reply: the list comes from the cached
                                        // trade data rather than the message, and the orders view
                                        // is refreshed only while it is in the flipper.
                                        wtFinished = true;
                                        dismissLoading();
                                        if (PbJYDataManager.getInstance().getCurrentTradeData() != null) {
                                            todayOrders = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                                            if (shownViewType == VIEW_KLINE) {
                                                refreshOrdersView();
                                            }
                                            // Money and holdings are re-queried after each orders
                                            // reply so available cash and positions reflect fills.
                                            requestMoney();
                                            requestHoldStock(null, null);
                                        }
                                    } else if (nFNID == 6022)//撤单
                                    {
                                        // Cancel reply: the wait state ends and the result is
                                        // toasted, while the order list refresh follows the fixed
                                        // delay below.
                                        wtFinished = true;
                                        dismissLoading();
                                        String info = jResponse.getAsString("2");
                                        if (result < 0) {
                                            Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(activity, "撤单请求已发送成功", Toast.LENGTH_SHORT).show();
                                        }

                                        // Waits 1500 ms before re-querying
                                        // today's orders after a cancel.
                                        postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                requestTodayOrders();
                                            }
                                        }, 1500);
                                    } else if (nFNID == 7006)//负债
                                    {
                                        // Liability reply; on success a deep copy of the whole
                                        // response is kept so selectLiabilityItem can index the
                                        // same rows the view shows.
                                        String info = jResponse.getAsString("2");
                                        if (result < 0) {
                                            Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
                                        } else {
                                            if (liabilityView != null) {
                                                JSONArray data = (JSONArray) jResponse.get("data");
                                                // The copy is made only while liabilityView exists,
                                                // so a reply before that view is created leaves
                                                // liabilityData unchanged.
                                                liabilityData = PbTradeData.deepCopy(jResponse);
                                                liabilityView.setData(data);
                                            }
                                        }
                                    } else if (nFNID == 7106)//可用
                                    {
                                        // Same handling as the liability reply, kept in
                                        // availableData for selectAvailableItem.
                                        String info = jResponse.getAsString("2");
                                        if (result < 0) {
                                            Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
                                        } else {
                                            if (availableView != null) {
                                                JSONArray data = (JSONArray) jResponse.get("data");
                                                availableData = PbTradeData.deepCopy(jResponse);
                                                availableView.setData(data);
                                            }
                                        }
                                    } else if (nFNID == 9133)//占款天数
                                    {
                                        // Occupancy-days reply: only the reply numbered in slot 18
                                        // is used, and key "915" of the first row is parsed as an
                                        // int.
                                        JSONArray array = (JSONArray) jResponse.get("data");
                                        if (array != null && array.size() > 0) {
                                            JSONObject firstRow = (JSONObject) array.get(0);

                                            if (requestNos[18] == nRequestNo) {

                                                int days = PbSTD.StringToInt(firstRow.getAsString("915"));

                                                updateBondDays(days);
                                            }
                                        }
                                    } else if (nFNID == 9124 && nRequestNo == requestNos[5]) {
                                        wtFinished = true;
                                        dismissLoading();
                                        if (result < 0) {
                                            String info = jResponse.getAsString("2");

                                            showWtResult(info);
                                        } else {
                                            requestTodayOrders();
                                        }
                                    }
                                }
                            }
                            break;
                            // Push update: acts only when trade data exists and the message came
                            // from module 90000; it refreshes the visible list views and the
                            // current quote.
                            case 1002: {
                                if (PbJYDataManager.getInstance().getCurrentTradeData() != null && module == 90000) {
                                    if (shownViewType == VIEW_SELF && selfView != null) {
                                        selfView.refresh();
                                    }
                                    if (shownViewType == VIEW_HOLDINGS) {
                                        updateHoldStock(false);
                                    }
                                    // A fresh record is filled and swapped in only when the lookup
                                    // succeeds, so a failed lookup keeps the previous quote on
                                    // screen.
                                    PbStockRecord stockRecord_option = new PbStockRecord();
                                    if (currentCode != null && PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord_option, currentCode.MarketID, currentCode.ContractID, false)) {
                                        currentRecord = stockRecord_option;
                                        if (shownViewType == 3 && trendLineView != null) {
                                            trendLineView.setStockData(currentRecord, null);
                                            trendLineView.refreshDefault();
                                        }
                                        // notDisplayCode is true so the code input is not
                                        // rewritten, which would also rerun the search through
                                        // OptionTextWatcher on every tick.
                                        updateOptionViews("", false, true);

                                        updateTrendFive();
                                    }

                                    PbStockRecord stockRecord_holding = new PbStockRecord();
                                    // Scans today's orders for one whose code has a newly updated
                                    // quote; the first positive delay from getOrderQueryDelay
                                    // starts the order re-query timer and ends the scan.
                                    JSONArray list = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                                    if (list != null) {
                                        for (int i = 0; i < list.size(); ++i) {
                                            JSONObject jWT_Item = (JSONObject) list.get(i);
                                            String trade_market = jWT_Item.getAsString("54");
                                            String trade_code = jWT_Item.getAsString("63");
                                            //根据交易市场查询行情市场
                                            StringBuffer stringBuffer = new StringBuffer();
                                            // The order rows hold trade-side market and code (keys
                                            // "54" and "63"); this helper converts them to the
                                            // quote market id and writes the quote code into
                                            // stringBuffer.
                                            int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(
                                                    trade_market,
                                                    trade_code,
                                                    stringBuffer, new StringBuffer());
                                            if (PbHQDataManager.getInstance().getHQData_Other()
                                                    .getData(stockRecord_holding, (short) market, stringBuffer.toString(), true)
                                                    && stockRecord_holding.HQRecord.bNewUpdated) {
                                                long delay = getOrderQueryDelay(jWT_Item, stockRecord_holding);
                                                if (delay > 0L) {
                                                    orderQueryInterval = delay;
                                                    startOrderQueryTimer();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                            // Row taps from the holdings, liability, available and self views
                            // arrive with the row index in arg1.
                            case 100000: {
                                int flag = msg.arg1;
                                selectHoldItem(flag);
                            }
                            break;
                            case 100003: {
                                int flag = msg.arg1;
                                selectLiabilityItem(flag);
                            }
                            break;
                            case 100004: {
                                int flag = msg.arg1;
                                selectAvailableItem(flag);
                            }
                            break;
                            case 100010: {
                                // setPriceMode(-1) clears chaoYi, so an empty selection reloads
                                // both the default mode and the over-price flag from preferences
                                // before applying them.
                                setPriceMode(-1);
                                String sjlx = msg.getData().getString("sjlx");
                                // An empty "sjlx" means the default price type from settings;
                                // otherwise the chosen type name is applied directly.
                                if (sjlx.isEmpty()) {
                                    priceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_ZQ", 0);
                                    chaoYi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_ZQ", false);
                                    applyPriceType(PbQqSJPopWindow.LIMIT_ONLY_NAMES[priceMode]);
                                } else {
                                    applyPriceType(sjlx);
                                }
                                // A new price type changes the price used by the max-quantity
                                // query, so the old max values are blanked and a query follows 100
                                // ms later.
                                clearMaxAmounts();
                                requestMaxAmountDelayed(100L);
                            }
                            break;
                            // arg1 is the position in the cached today's-orders list of the order
                            // to cancel.
                            case 100011: {
                                int flag = msg.arg1;
                                confirmCancelOrder(flag);
                            }
                            break;
                            case 100020: {
                                int flag = msg.arg1;
                                selectSelfItem(flag);
                            }
                            break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles the letter and digit search keyboards, appending key labels to codeInput; each
     * setText fires OptionTextWatcher, which reruns searchCode over the whole text.
     */
    private View.OnClickListener searchKeyBoardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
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
                case R.id.btn_zm_m: {
                    String str = ((Button) v).getText().toString();
                    // An empty field takes the label as the whole text, otherwise it is appended;
                    // for a three-letter entry "ABC" the search runs on "A", "AB" and "ABC".
                    if (codeInput.getText().length() == 0) {
                        codeInput.setText(str);
                        break;
                    }
                    if (str != null) {
                        String strNext = codeInput.getText().toString() + str;
                        codeInput.setText(strNext);
                    }
                }
                break;
                case R.id.btn_zm_123:
                    // Switches to the digit keyboard: it is created on first use, otherwise
                    // re-bound to codeInput, and shown at the bottom of the search panel either
                    // way.
                    letterKeyBoard.dismiss();
                    if (digitKeyBoard == null) {
                        digitKeyBoard = new PbStockDigitKeyBoard(activity, searchKeyBoardListener, codeInput);
                        digitKeyBoard.setOutsideTouchable(false);
                        digitKeyBoard.setFocusable(false);
                        digitKeyBoard.showAtLocation((View) contentView.findViewById(R.id.llayout_zq_jy_order_serach_view_down),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        break;
                    }
                    digitKeyBoard.bindEditText(codeInput);
                    digitKeyBoard.setOutsideTouchable(false);
                    digitKeyBoard.setFocusable(false);
                    digitKeyBoard.showAtLocation((View) contentView.findViewById(R.id.llayout_zq_jy_order_serach_view_down),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.btn_zm_space: {
                    String str = ((Button) v).getText().toString();
                    if (codeInput.getText().length() == 0) {
                        codeInput.setText(str);
                        break;
                    }
                    if (str != null) {
                        String strNext = codeInput.getText().toString() + str;
                        codeInput.setText(strNext);
                    }
                }
                break;
                case R.id.btn_zm_confirm:
                    // Confirm closes the keyboard and returns to the order panels without
                    // selecting a code; a code is chosen only by tapping a list row.
                    letterKeyBoard.dismiss();
                    showSearchView(false);
                    break;
                // Prefix keys append their whole label, so a prefix key followed by digits builds
                // a full code in few taps.
                case R.id.btn_digit_600:
                case R.id.btn_digit_601:
                case R.id.btn_digit_300:
                case R.id.btn_digit_000:
                case R.id.btn_digit_002: {
                    String str = ((Button) v).getText().toString();
                    if (codeInput.getText().length() == 0) {
                        codeInput.setText(str);
                        break;
                    }
                    if (str != null) {
                        String strNext = codeInput.getText().toString() + str;
                        codeInput.setText(strNext);
                    }
                }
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
                case R.id.btn_digit_0: {
                    // Digit keys are cast to TextView rather than Button, reading the label the
                    // same way.
                    String str = ((TextView) v).getText().toString();
                    if (codeInput.getText().length() == 0) {
                        codeInput.setText(str);
                        break;
                    }
                    if (str != null) {
                        String strNext = codeInput.getText().toString() + str;
                        codeInput.setText(strNext);
                    }
                }
                break;
                case R.id.btn_digit_ABC:
                    // Mirror of the 123 key: swaps to the letter keyboard, creating it once and
                    // re-binding it afterwards.
                    digitKeyBoard.dismiss();
                    if (letterKeyBoard == null) {
                        letterKeyBoard = new PbStockZMKeyBoard(activity, searchKeyBoardListener, codeInput, false);
                        letterKeyBoard.setOutsideTouchable(false);
                        letterKeyBoard.setFocusable(false);
                        letterKeyBoard.showAtLocation((View) contentView.findViewById(R.id.llayout_zq_jy_order_serach_view_down),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        break;
                    }
                    letterKeyBoard.bindEditText(codeInput);
                    letterKeyBoard.setOutsideTouchable(false);
                    letterKeyBoard.setFocusable(false);
                    letterKeyBoard.showAtLocation((View) contentView.findViewById(R.id.llayout_zq_jy_order_serach_view_down),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.btn_digit_confirm:
                    digitKeyBoard.dismiss();
                    showSearchView(false);
                    break;
                case R.id.btn_digit_clear:
                    // Clearing fires the watcher with empty text, which makes searchCode show the
                    // history list again.
                    if (codeInput.getText().length() > 0) {
                        codeInput.setText("");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared by the price keyboard and the amount keyboard; price keys keep priceMode in sync with
     * what etPrice shows, and amount keys only edit etAmount.
     */
    public View.OnClickListener keyBoardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String str = null;
            switch (v.getId()) {
                // Quick price keys: setPriceMode enables the over-price key, applyPriceType writes
                // the mode's name into etPrice, and the max quantity is re-queried 100 ms later.
                case R.id.btn_price_duishoujia:
                    setPriceMode(0);
                    applyPriceType(PbQqSJPopWindow.LIMIT_ONLY_NAMES[0]);
                    requestMaxAmountDelayed(100L);
                    break;
                case R.id.btn_price_zuixinjia:
                    setPriceMode(1);
                    applyPriceType(PbQqSJPopWindow.LIMIT_ONLY_NAMES[1]);
                    requestMaxAmountDelayed(100L);
                    break;
                case R.id.btn_price_guadanjia:
                    setPriceMode(2);
                    applyPriceType(PbQqSJPopWindow.LIMIT_ONLY_NAMES[2]);
                    requestMaxAmountDelayed(100L);
                    break;
                case R.id.btn_price_chaojia: {
                    // The over-price key works only while setPriceMode has enabled it, which
                    // happens just for modes 0 to 2, so priceMode is a valid index into
                    // LIMIT_ONLY_NAMES here.
                    if (priceKeyBoard.isOverPriceEnabled()) {
                        if (!chaoYi) {
                            chaoYi = true;
                        }

                        // setPriceMode is not called here because it would clear chaoYi;
                        // applyPriceType sees chaoYi set and writes the over-price variant of the
                        // quick price name.
                        str = PbQqSJPopWindow.LIMIT_ONLY_NAMES[priceMode];
                        applyPriceType(str);
                        requestMaxAmountDelayed(100L);
                    }
                }
                break;
                case R.id.btn_price_1:
                case R.id.btn_price_4:
                case R.id.btn_price_7:
                case R.id.btn_price_2:
                case R.id.btn_price_5:
                case R.id.btn_price_8:
                case R.id.btn_price_0:
                case R.id.btn_price_3:
                case R.id.btn_price_6:
                case R.id.btn_price_9: {
                    str = ((Button) v).getText().toString();

                    // In quick mode etPrice holds a price-type name, not a number, so the first
                    // digit replaces it; in manual mode digits are appended, for example "10."
                    // plus "5" gives "10.5".
                    if (etPrice.getText().length() != 0 && priceMode == -1) {
                        if (str != null) {
                            String strPrev = etPrice.getText().toString();
                            String strNext = strPrev + str;

                            etPrice.setText(strNext);
                        }
                    } else {
                        // 第一个数或者之前为快捷价格.
                        etPrice.setText(str);
                    }

                    // Any typed digit makes the price manual: the mode is dropped, the type label
                    // returns to limit, the popup selection goes back to its first entry and the
                    // step buttons are re-enabled.
                    setPriceMode(-1);
                    priceMode = -1;
                    tvPriceType.setText(activity.getResources().getString(R.string.IDS_QQ_XianzJia));
                    if (priceTypePopWindow != null) {
                        priceTypePopWindow.setSelection(0);
                        if (priceTypePopWindow.isShowing()) {
                            priceTypePopWindow.dismiss();
                        }
                    }
                    btnAddPrice.setEnabled(true);
                    btnReducePrice.setEnabled(true);
                    requestMaxAmountDelayed(100L);
                }
                break;
                case R.id.btn_price_point: {
                    str = ((Button) v).getText().toString();

                    // The decimal point follows the same replace-or-append rule as digits but
                    // leaves the price type label and popup untouched.
                    if (etPrice.getText().length() != 0 && priceMode == -1) {
                        if (str != null) {
                            String strPrev = etPrice.getText().toString();
                            String strNext = strPrev + str;

                            etPrice.setText(strNext);
                        }
                    } else {
                        etPrice.setText(str);
                    }

                    setPriceMode(-1);
                    priceMode = -1;
                    requestMaxAmountDelayed(100L);
                }
                break;
                case R.id.btn_price_wc: {
                    // Done closes the keyboard and shows the estimate using the current amount
                    // text.
                    priceKeyBoard.dismiss();
                    int amount = PbSTD.StringToInt(etAmount.getText().toString());
                    showEstimate(amount);
                }
                break;
                case R.id.btn_price_del: {
                    // A quick-mode name cannot be trimmed a character at a time, so delete clears
                    // it entirely; a manual price loses only its last character.
                    if (priceMode != -1) {
                        etPrice.setText("");
                    } else {
                        if (etPrice.getText().length() > 0) {
                            String s = etPrice.getText().toString();

                            etPrice.setText(s.substring(0, s.length() - 1));
                        }
                    }

                    setPriceMode(-1);
                    priceMode = -1;
                    requestMaxAmountDelayed(100L);
                }
                break;
                // The four first-row amount keys pass index 0 to 3 to fillAmountByKey, which reads
                // them as a ratio, a money sum or a share count depending on the keyboard mode.
                case R.id.btn_count_first:
                    fillAmountByKey(0);
                    break;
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
                case R.id.btn_count_0: {
                    // Amount digits, including "00", are always appended; the amount has no quick
                    // mode to replace.
                    str = ((Button) v).getText().toString();
                    if (str != null) {
                        String strPrev = etAmount.getText().toString();
                        String strNext = strPrev + str;

                        etAmount.setText(strNext);
                    }
                }
                break;
                case R.id.btn_count_second:
                    fillAmountByKey(1);
                    break;
                case R.id.btn_count_third:
                    fillAmountByKey(2);
                    break;
                case R.id.btn_count_fourth:
                    fillAmountByKey(3);
                    break;
                case R.id.btn_count_wc: {
                    // Closing the amount keyboard shows the estimate; StringToInt parses the
                    // amount text.
                    countKeyBoard.dismiss();

                    int amount = PbSTD.StringToInt(etAmount.getText().toString());

                    showEstimate(amount);
                }
                break;
                case R.id.btn_count_del: {
                    // Removes the last character; on an empty field nothing changes.
                    if (etAmount.getText().length() > 0) {
                        String oldAmount = etAmount.getText().toString();

                        String newAmount = oldAmount.substring(0, oldAmount.length() - 1);

                        etAmount.setText(newAmount);
                    }
                }
                break;
                case R.id.btn_count_clear:
                    etAmount.setText("");
                    break;
                case R.id.btn_price_clear: {
                    // Clearing the price also leaves quick mode, so the next digit starts a manual
                    // price.
                    etPrice.setText("");
                    setPriceMode(-1);
                    priceMode = -1;
                    requestMaxAmountDelayed(100L);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Posted by showEstimate three seconds after the estimate popup appears; it checks that the
     * activity is still alive before dismissing.
     */
    private Runnable dismissPopupRunnable = new Runnable() {

        @Override
        public void run() {
            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()
                    && estimatePopup != null && estimatePopup.isShowing()) {
                estimatePopup.dismiss();
            }
        }
    };

    /**
     * Creates the result dialog once; while it is showing only the message is replaced, so
     * repeated failures do not stack dialogs.
     */
    private void showWtResult(String info) {
        if (wtResultDialog == null) {
            wtResultDialog = new PbAlertDialog(activity).build();
        }
        if (wtResultDialog.isShowing()) {
            wtResultDialog.setMessage(info);
        } else {
            wtResultDialog.setTitle("委托").setMessage(info).setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }

    /**
     * Adds nothing to the base class behaviour.
     */
    @Override
    public void onCreate(Bundle options) {
        super.onCreate(options);
    }

    /**
     * Inflates the order layout and binds every view; showSearchView and initSearch run before
     * updateStockName because the search panel and codeInput must exist first, and
     * applyDefaultOrderMode runs last because it writes into etPrice, tvPriceType and the step
     * buttons.
     */
    @Override
    public View createContentView() {

        contentView = activity.getLayoutInflater().inflate(R.layout.pb_jy_zq_buy_frag, null);
        tvGudong = (TextView)contentView.findViewById(R.id.tv_zq_chose_gudong);
        layoutAccountChoose = (RelativeLayout)contentView.findViewById(R.id.zq_zh_choose_lay);
        // A fresh account popup is built on each tap from the current gdzhList, so accounts
        // reloaded by loadGdzhList appear without further work.
        layoutAccountChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gdPopWindow = new PbZqGdPopWindow(activity, gdzhList, tvGudong, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // selectGdzh updates the label and selectedGdIndex, which sendOrder later
                        // uses to pick the account number.
                        selectGdzh(position);
                        if(gdPopWindow != null)
                        {
                            gdPopWindow.dismiss();
                        }

                    }
                });

                gdPopWindow.showAsDropDown(tvGudong,0,0);

            }
        });
        layoutStockInfo = (LinearLayout)contentView.findViewById(R.id.llayout_zq_jy_stock_info);
        layoutSearch = (LinearLayout)contentView.findViewById(R.id.llayout_zq_jy_order_serach_view_down);
        layoutOrder = (RelativeLayout)contentView.findViewById(R.id.llayout_zq_jy_order_view);
        btnSearchCancel = (Button)contentView.findViewById(R.id.zq_search_cancel);
        btnSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchView(false);
                // 隐藏.
                if (digitKeyBoard != null)
                    digitKeyBoard.dismiss();

            }
        });
        // The order panels are shown and the search panel hidden from the start.
        showSearchView(false);

        initSearch();


        tvStockName = (TextView)contentView.findViewById(R.id.zq_jy_tv_stock_name);
        ivHqDetail = (ImageView)contentView.findViewById(R.id.zq_jy_iv_hq_detail);
        ivHqDetail.setOnClickListener(this);
        updateStockName();
        tvNowPrice = (PbAutoScaleTextView)contentView.findViewById(R.id.zq_jy_tv_nowprice);
        tvChange = (TextView)contentView.findViewById(R.id.zq_jy_tv_nowzd);
        tvSellPriceLabel = (TextView)contentView.findViewById(R.id.zq_jy_tv_sellpricetext);
        tvSellPrice = (PbAutoScaleTextView)contentView.findViewById(R.id.zq_jy_tv_sellprice);
        tvBuyPriceLabel = (TextView)contentView.findViewById(R.id.zq_jy_tv_buypricetext);
        tvBuyPrice = (PbAutoScaleTextView)contentView.findViewById(R.id.zq_jy_tv_buyprice);
        tvLimitUpLabel = (TextView)contentView.findViewById(R.id.zq_jy_tv_ztpricetext);
        tvLimitUpPrice = (PbAutoScaleTextView)contentView.findViewById(R.id.zq_jy_tv_ztprice);
        tvLimitDownLabel = (TextView)contentView.findViewById(R.id.zq_jy_tv_dtpricetext);
        tvLimitDownPrice = (PbAutoScaleTextView)contentView.findViewById(R.id.zq_jy_tv_dtprice);

        priceTypeView = contentView.findViewById(R.id.pb_jy_zq_price_type);
        priceTypeView.setOnClickListener(this);
        tvPriceType = (TextView)contentView.findViewById(R.id.tv_pb_jy_type_choose);
        btnReducePrice = contentView.findViewById(R.id.zq_reduceprice);
        btnReducePrice.setOnClickListener(this);
        btnAddPrice = contentView.findViewById(R.id.zq_addprice);
        btnAddPrice.setOnClickListener(this);
        btnReduceAmount = contentView.findViewById(R.id.zq_reduceamount);
        btnReduceAmount.setOnClickListener(this);
        btnAddAmount = contentView.findViewById(R.id.zq_addamount);
        btnAddAmount.setOnClickListener(this);
        tvPriceStepDown = (TextView)contentView.findViewById(R.id.zqdownmin);
        tvPriceStepUp = (TextView)contentView.findViewById(R.id.zqupmin);
        tvAmountStepDown = (TextView)contentView.findViewById(R.id.zqdownmin2);
        tvAmountStepUp = (TextView)contentView.findViewById(R.id.zqupmin2);

        etPrice = (EditText)contentView.findViewById(R.id.pb_zq_price);
        etAmount = (EditText)contentView.findViewById(R.id.pb_zq_amount);

        // The price watcher also receives the amount field so it can recompute the estimate when
        // the price changes.
        etPrice.addTextChangedListener(new ZQPriceTextWatcher(etPrice,etAmount));

        etAmount.addTextChangedListener(new ZQAmountTextWatcher(etAmount));

        tvMaxBuy = (TextView)contentView.findViewById(R.id.jy_max_buy_amount);
        tvMaxSell = (TextView)contentView.findViewById(R.id.jy_max_sell_amount);

        btnBuySell = (Button)contentView.findViewById(R.id.btn_jy_zq_buy_sell);
        btnBuySell.setOnClickListener(this);
        //信用交易
        rbCreditNormalBuy = (RadioButton)contentView.findViewById(R.id.pb_zq_rzrq_ptmr_radio);
        rbFinancingBuy = (RadioButton)contentView.findViewById(R.id.pb_zq_rzrq_rzmr_radio);
        rbBuyReturnStock = (RadioButton)contentView.findViewById(R.id.pb_zq_rzrq_mqhq_radio);
        rbCreditNormalSell = (RadioButton)contentView.findViewById(R.id.pb_zq_rzrq_ptmc_radio);
        rbShortSell = (RadioButton)contentView.findViewById(R.id.pb_zq_rzrq_rqmc_radio);
        rbSellRepay = (RadioButton)contentView.findViewById(R.id.pb_zq_rzrq_mqhk_radio);
        // Needs the six credit radio buttons found just above, and decides which radio group is
        // visible.
        initTradeTypeViews();

        btnReset = (Button)contentView.findViewById(R.id.btn_jy_zq_reset);
        btnReset.setOnClickListener(this);

        rgViewChoose =(RadioGroup)contentView.findViewById(R.id.pb_zq_xd_viewchoose);
        rgViewChoose.setOnCheckedChangeListener(this);
        rbFiveLevel = (RadioButton)contentView.findViewById(R.id.pb_zq_wd_radio);
        rbHolding = (RadioButton)contentView.findViewById(R.id.pb_zq_cc_radio);
        rbOrders = (RadioButton)contentView.findViewById(R.id.pb_zq_kc_radio);
        rbTrend = (RadioButton)contentView.findViewById(R.id.pb_zq_zs_radio);
        rbSelf = (RadioButton)contentView.findViewById(R.id.pb_zq_zx_radio);
        // Touches on the flipper go to onTouch, which feeds the fling detector; setting it
        // long-clickable keeps the flipper receiving the rest of each gesture.
        viewFlipper = (PbViewFlipper)contentView.findViewById(R.id.pb_zq_xd_flipper);
        viewFlipper.setOnTouchListener(this);
        viewFlipper.setLongClickable(true);
        //总资产和可用
        tvTotalAssetTitle = (TextView)contentView.findViewById(R.id.pb_jy_zq_zzc);
        tvTotalAssetValue = (TextView)contentView.findViewById(R.id.pb_jy_zq_zzc_amount);
        tvAvailableTitle = (TextView)contentView.findViewById(R.id.pb_jy_zq_ky);
        tvAvailableValue = (TextView)contentView.findViewById(R.id.pb_jy_zq_ky_amount);
        // Only two money views exist, for total and available.
        fundTitleViews = new TextView[]{tvTotalAssetTitle, tvAvailableTitle};
        fundValueViews = new TextView[]{tvTotalAssetValue, tvAvailableValue};

        // handler is the base fragment's field; pointing it at tradeHandler routes messages
        // handled by the base class into this handler.
        handler = tradeHandler;

        // The first flipper child follows currentViewType: the five-level view when it is still 0,
        // the holdings view otherwise; shownViewType is set to match so showView can swap later.
        if(currentViewType == VIEW_TREND_FIVE)
        {
            rbFiveLevel.setChecked(true);
            if(trendFiveView == null)
            {
                trendFiveView = new PbZqTrendFiveView(activity, tradeHandler);
            }
            shownViewType = VIEW_TREND_FIVE;
            viewFlipper.addView(trendFiveView);
        }
        else
        {
            rbHolding.setChecked(true);
            if(holdView == null)
            {
                holdView = new PbZqCCView(activity, tradeHandler);
            }
            shownViewType = VIEW_HOLDINGS;
            viewFlipper.addView(holdView);
        }

        // Adds a second watcher to each field and installs the touch handlers that open the custom
        // keyboards.
        initPriceAmountInputs();
        applyDefaultOrderMode();

        gestureDetector = new GestureDetector(activity,new PbZqGestureListener());
        // Set last, so refresh calls that land during inflation leave labels untouched.
        viewCreated = true;

        return  contentView;
    }

    /**
     * Toggles between two modes: search shows only the search panel and its cancel button,
     * otherwise the account, quote and order panels are shown.
     */
    private void showSearchView(boolean show) {
        if (!show) {
            layoutAccountChoose.setVisibility(View.VISIBLE);
            layoutStockInfo.setVisibility(View.VISIBLE);
            layoutOrder.setVisibility(View.VISIBLE);
            layoutSearch.setVisibility(View.GONE);
            btnSearchCancel.setVisibility(View.GONE);
        } else {
            layoutAccountChoose.setVisibility(View.GONE);
            layoutStockInfo.setVisibility(View.GONE);
            layoutOrder.setVisibility(View.GONE);
            layoutSearch.setVisibility(View.VISIBLE);
            btnSearchCancel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the name label from the name table and copies GroupFlag and GroupOffset into
     * currentCode, because getAmountStep, getDefaultAmount and GetTradeMarketFromHQMarket read the
     * group flag later.
     */
    private void updateStockName() {
        // 根据当前code设置名称
        isBondRepo = false;

        // A code with no contract id or market 0 shows "----"; if the name table for the market is
        // missing, the label is left as it was.
        if (currentCode != null && currentCode.ContractID != null && !currentCode.ContractID.isEmpty() && currentCode.MarketID != 0) {
            short market = currentCode.MarketID;
            String code = currentCode.ContractID;
            // 根据当前市场，商品代码获取商品name
            PbNameTable nt = PbHQDataManager.getInstance().getNameTable(market);
            if (nt != null) {
                PbNameTableItem ni = new PbNameTableItem();
                nt.getItemData(ni, market, code);

                tvStockName.setText(ni.ContractName);
                //更新GroupFlag
                currentCode.GroupFlag = ni.GroupFlag;
                // isBondRepo was reset above, so each name lookup decides repo mode afresh.
                currentCode.GroupOffset = ni.GroupOffset;
                if(PbDataTools.isFundItem(ni))
                {
                    isBondRepo = true;
                    // onBondRepoChanged switches the layout and resets the amount step and default
                    // amount; updateBondRepoViews is then called again for both outcomes.
                    onBondRepoChanged(isBondRepo);
                }
                updateBondRepoViews();

            }
        }
        else
            tvStockName.setText("----");
    }

    /**
     * 搜索框
     */
    private void initSearch() {
        // Data first, so the adapters built in initSearchLists wrap the same searchResults and
        // historyItems lists that searches and history edits later mutate.
        initSearchData();
        initSearchInput();
    }

    private void initSearchData() {
        allSearchItems = new ArrayList<PbStockSearchDataItem>();
        // The empty list made above is replaced at once by the global search table for login type
        // "0".
        allSearchItems = PbGlobalData.getInstance().getSearchCodeArrayByLoginType("0");

        searchResults = new ArrayList<PbStockSearchDataItem>();

        loadSearchHistory();
    }

    /**
     * Wires codeInput to the custom search keyboards instead of the system keyboard.
     */
    private void initSearchInput() {
        codeInput = (PbAutoCompleteTextView)contentView.findViewById(R.id.zq_jy_option_choose);
        codeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On release the text is cleared, input type 0 stops the soft keyboard from
                // opening, and the digit keyboard is created once or re-bound before the search
                // panel is shown.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    codeInput.setText("");
                    codeInput.setInputType(0);
                    hideSoftInput(codeInput);
                    if (digitKeyBoard == null) {
                        // 第一次.
                        digitKeyBoard = new PbStockDigitKeyBoard(activity, searchKeyBoardListener, codeInput);

                    } else {
                        digitKeyBoard.bindEditText(codeInput);
                    }
                    digitKeyBoard.setOutsideTouchable(false);
                    digitKeyBoard.setFocusable(false);
                    digitKeyBoard.showAtLocation((View) contentView.findViewById(R.id.llayout_zq_jy_order_serach_view_down),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                    showSearchView(true);
                    if (codeInput.getText().length() > 0) {
                        if (searchAdapter != null) {
                            searchAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (historyAdapter != null)
                            historyAdapter.notifyDataSetChanged();
                    }
                }
                // Returning false lets the EditText handle the touch as well, so it still takes
                // focus.
                return false;
            }
        });

        codeInput.addTextChangedListener(new OptionTextWatcher(codeInput, codeInput));
        ivClear = (ImageView)contentView.findViewById(R.id.zq_option_clear);
        ivClear.setOnClickListener(this);

        initSearchLists();

    }

    /**
     * Builds each list once; a result tap stores the item in history, closes the search panel and
     * selects the code, with trend data requested again when the trend tab is current.
     */
    private void initSearchLists() {
        if (lvSearch == null) {
            lvSearch = (ListView) contentView.findViewById(R.id.fast_search_lv);
            searchAdapter = new PbZQTradeSearchAdapter(activity.getApplicationContext(), searchResults, false);
            lvSearch.setAdapter(searchAdapter);
            lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // searchResults is the list the adapter shows, so the tapped position indexes
                    // straight into it.
                    PbStockSearchDataItem item = searchResults.get(position);
                    addSearchHistory(item);
                    showSearchView(false);

                    PbCodeInfo code = new PbCodeInfo(item.market, item.code);
                    selectSearchCode(code);
                    hideSearchKeyBoards();
                    if (3 == currentViewType)
                        requestTrend();

                }
            });
            lvSearch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSearchKeyBoards();
                    return false;
                }
            });
        }

        // 历史查询
        if (lvHistory == null) {
            lvHistory = (ListView) contentView.findViewById(R.id.lv_fast_search_history);
            historyAdapter = new PbZQTradeSearchAdapter(activity.getApplicationContext(), historyItems, true);
            lvHistory.setAdapter(historyAdapter);
            lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The last history entry is the sentinel row used to clear history, so tapping
                    // it opens the confirm dialog instead of selecting a code.
                    if (position == historyItems.size() - 1) {
                        // 历史列表最后一行为清除记录.
                        showClearHistoryDialog();
                    } else {
                        PbStockSearchDataItem item = historyItems.get(position);
                        if (item != null) {
                            showSearchView(false);
                            PbCodeInfo code = new PbCodeInfo(item.market, item.code);
                            selectSearchCode(code);

                        }

                    }
                    hideSearchKeyBoards();
                    if (3 == currentViewType)
                        requestTrend();

                }
            });
            lvHistory.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSearchKeyBoards();
                    return false;
                }
            });
        }
        tvHistory = (TextView) contentView.findViewById(R.id.tv_history);
        tvHistory.setVisibility(View.VISIBLE);
    }

    private void hideSearchKeyBoards() {
        if (digitKeyBoard != null) {
            digitKeyBoard.dismiss();
        }

        if (letterKeyBoard != null) {
            letterKeyBoard.dismiss();
        }

    }

    /**
     * Reads the history file into historyItems and always leaves an extra null at the end for the
     * clear row; returns 0 when the file was read and -1 otherwise.
     */
    private int loadSearchHistory() {
        int isOK = -1;
        if (historyItems == null) {
            historyItems = new ArrayList<PbStockSearchDataItem>();
        }

        historyItems.clear();

        PbFileService fs = new PbFileService(activity.getApplicationContext());
        int dataSize = fs.getFileSize(SEARCH_HISTORY_FILE);

        // One spare byte past the reported size; the records are parsed straight out of this
        // buffer.
        byte[] pData = new byte[dataSize + 1];

        int result = fs.readFile(SEARCH_HISTORY_FILE, pData);

        if (result == -1) {
            // On a read failure the list holds only the null sentinel, so the history list shows
            // just the clear row.
            historyItems.add(null);

        } else {
            // 成功，那么解析数据。
			/*
			 * short(2)								item num
			 * {
			 *  market short(2), code, extcode, name (各为 short(2) 长度 + 内容), groupflag short(2)
			 * }
			 */
            short num = PbByteBuffer.getShort(pData, 0);
            // Each field is a 2-byte length followed by its bytes; for one item with a 6-byte
            // code, a 0-byte extcode and a 4-byte name the offsets run 2, 4, 6, 12, 14, 14, 16, 20
            // and end at 22 after the group flag.
            int offset = 2;

            for (int nIndex = 0; nIndex < num; ++nIndex) {

                // market
                short market = PbByteBuffer.getShort(pData, offset);
                offset += 2;

                // code
                short codeCount = PbByteBuffer.getShort(pData, offset);
                offset += 2;

                byte[] code = new byte[codeCount];

                PbByteBuffer.getBytes(pData, offset, code, 0, codeCount);

                String strCode = EncodingUtils.getString(code, "UTF-8");

                offset += codeCount;

                // extcode
                short extcodeCount = PbByteBuffer.getShort(pData, offset);
                offset += 2;

                byte[] extcode = new byte[extcodeCount];

                PbByteBuffer.getBytes(pData, offset, extcode, 0, extcodeCount);

                String strExtCode = EncodingUtils.getString(extcode, "UTF-8");

                offset += extcodeCount;

                // name.
                short namecount = PbByteBuffer.getShort(pData, offset);

                offset += 2;
                byte[] name = new byte[namecount];
                PbByteBuffer.getBytes(pData, offset, name, 0, namecount);

                String strName = EncodingUtils.getString(name, "UTF-8");

                offset += namecount;
                short groupflag = PbByteBuffer.getShort(pData, offset);
                offset += 2;

                PbStockSearchDataItem item = new PbStockSearchDataItem();

                item.market = market;
                item.code = strCode;
                item.extcode = strExtCode;
                item.name = strName;
                item.groupFlag = groupflag;
                // Items are parsed in full to keep the offsets right, but only those passing the
                // market and group check are kept.
                if (PbDataTools.isGroup20To33Or202Or205(item.market, item.groupFlag))
                    historyItems.add(item);
            } // for.

            historyItems.add(null);
            isOK = 0;
        }

        return isOK;
    }

    /**
     * Adds a code to history unless the same market and code (case-insensitive) is already there,
     * inserting it before the trailing sentinel, then rewrites the file either way.
     */
    public void addSearchHistory(PbStockSearchDataItem item) {
        if (historyItems == null) {
            historyItems = new ArrayList<PbStockSearchDataItem>();
        }

        boolean isNeededToSave = true;

        // The loop stops one short of the end so the sentinel is never compared.
        for (int index = 0; index < historyItems.size() - 1; ++index) {
            PbStockSearchDataItem existing = historyItems.get(index);
            if (item.code.equalsIgnoreCase(existing.code) && item.market == existing.market) {
                isNeededToSave = false;
                break;
            }
        } // for.

        if (isNeededToSave) {
            int index = historyItems.size();

            // A non-empty list always ends with the sentinel, so inserting at size-1 keeps it
            // last; an empty list gets the item followed by a new sentinel.
            if (index > 0) {
                historyItems.add(index - 1, item);
            } else {
                historyItems.add(item);
                historyItems.add(null);
            }
        }

        saveSearchHistory();
    }

    /**
     * A negative file size means the file is absent, in which case no delete is attempted.
     */
    private void deleteSearchHistory() {
        PbFileService fs = new PbFileService(activity.getApplicationContext());
        int dataSize = fs.getFileSize(SEARCH_HISTORY_FILE);

        if (dataSize >= 0) {
            fs.deleteFile(SEARCH_HISTORY_FILE);
        }
    }

    /**
     * Writes the entries before the sentinel in the layout loadSearchHistory reads, saving only
     * the bytes up to the final offset.
     */
    private void saveSearchHistory() {
        int count = historyItems.size() - 1;
        int totalSize = 2;//头2个字节

        // 每条记录按100字节预留.
        byte[] pData = new byte[totalSize + count * 100];

        // item个数.
        PbByteBuffer.putShort(pData, 0, (short) count);
        // The header holds the entry count; any null entry inside that range is skipped, while the
        // header still counts it.
        int offset = 2;

        for (int index = 0; index < count; ++index) {
            PbStockSearchDataItem item = historyItems.get(index);
            if (item != null) {
                // market
                PbByteBuffer.putShort(pData, offset, item.market);
                offset += 2;

                // code
                byte[] code = item.code.getBytes();
                int codeCount = code.length;

                PbByteBuffer.putShort(pData, offset, (short) codeCount);
                offset += 2;

                PbByteBuffer.putBytes(pData, offset, code, 0, codeCount);

                offset += codeCount;

                byte[] extcode = item.extcode.getBytes();
                int extcodeCount = extcode.length;

                PbByteBuffer.putShort(pData, offset, (short) extcodeCount);
                offset += 2;

                PbByteBuffer.putBytes(pData, offset, extcode, 0, extcodeCount);

                offset += extcodeCount;

                // name.

                byte[] name = item.name.getBytes();
                int namecount = name.length;

                PbByteBuffer.putShort(pData, offset, (short) namecount);
                offset += 2;
                PbByteBuffer.putBytes(pData, offset, name, 0, namecount);

                offset += namecount;
                PbByteBuffer.putShort(pData, offset, item.groupFlag);
                offset = offset + 2;
            }
        } // for.
        PbFileService fs = new PbFileService(activity.getApplicationContext());

        try {
            // Failures are only logged; the in-memory history stays as it is.
            fs.saveToFile(SEARCH_HISTORY_FILE, pData, offset);
            PbLog.i("SearchActivity", "saveHistorySearchResultToFile Success!");
        } catch (Exception e) {
            PbLog.e("SearchActivity", "saveHistorySearchResultToFile Error!");
        }

    }

    /**
     * 根据输入内容搜索代码
     *
     * @param key
     */
    private void searchCode(String key) {
        // Fills searchResults from allSearchItems for the typed key; an empty key shows the
        // history list and hides no results beyond clearing them.
        searchResults.clear();
        // Any non-empty key hides the history list and its title until the field is cleared again.
        if (key.length() == 0) {
            // 如果没有搜索条件，那么显示历史。.
            if (historyItems.size() > 0) {
                lvHistory.setVisibility(View.VISIBLE);
                tvHistory.setVisibility(View.VISIBLE);
                searchAdapter.notifyDataSetChanged();
            }
            searchAdapter.notifyDataSetChanged();
            return;
        } else {
            lvHistory.setVisibility(View.GONE);
            tvHistory.setVisibility(View.GONE);
        }

        if (allSearchItems != null) {
            for (int i = 0; i < allSearchItems.size(); i++) {
                PbStockSearchDataItem ii = allSearchItems.get(i);

                char ch = key.charAt(0);
                // The first character picks the match rule: a letter compares code, then extcode,
                // by prefix or suffix ignoring case, then the jianpin field by substring; a digit
                // compares the code only; anything else matches by name substring.
                if (ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z') {
                    String code = ii.code;
                    if (code.toUpperCase().startsWith(key.toUpperCase()) || code.toUpperCase().endsWith(key.toUpperCase())) {
                        searchResults.add(ii);
                    }

                    else {
                        String extcode = ii.extcode;

                        if (extcode.toUpperCase().startsWith(key.toUpperCase()) ||
                                extcode.toUpperCase().endsWith(key.toUpperCase()
                                )) {
                            searchResults.add(ii);

                        } else {
                            String py = ii.jianpin;

                            if (py.toUpperCase().contains(key.toUpperCase())) {
                                searchResults.add(ii);
                            }
                        }
                    }
                } else if (ch >= '0' && ch <= '9') {
                    String code = ii.code;
                    // Digits match at either end, so key "60" matches code "600000" by prefix and
                    // "123460" by suffix.
                    if (code.startsWith(key) || code.endsWith(key)) {
                        searchResults.add(ii);
                    }
                } else {

                    if (ii.name.contains(key)) {
                        searchResults.add(ii);
                    }
                } // if

                // The cap is checked after each item, so at most MAX_SEARCH_RESULTS rows are
                // collected.
                if (searchResults.size() >= MAX_SEARCH_RESULTS) {
                    break;
                }
            } // for.

            searchAdapter.notifyDataSetChanged();
        } // if.
    }

    /**
     * Confirms before clearing; on confirm the in-memory history is reduced to a single empty item
     * in the last position, which the history tap handler treats as the clear row, and the file is
     * deleted.
     */
    private void showClearHistoryDialog() {
        PbAlertDialog dlg = new PbAlertDialog(activity).build().setMessage(activity.getResources().getString(R.string.IDS_QingChuSouSuoJiLu)).setCancelable(true).setCanceledOnTouchOutside(false);
        dlg.setPositiveButton(activity.getResources().getString(R.string.IDS_QueRenQingChu), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (historyItems != null) {
                    historyItems.clear();
                    PbStockSearchDataItem item = new PbStockSearchDataItem();

                    item.market = 0;
                    item.code = "";
                    item.name = "";
                    historyItems.add(item);

                    historyAdapter.notifyDataSetChanged();

                    deleteSearchHistory();
                } // if.
            }
        });

        dlg.setNegativeButton(activity.getResources().getString(R.string.IDS_QuXiao), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        dlg.show();
    }

    /**
     * Seeds tradeType from the account kind ('g' for credit, '0' otherwise); credit accounts see
     * the buy-type radio group, and the sell group stays hidden in both branches.
     */
    protected void initTradeTypeViews() {
        tradeType = isCreditAccount()?'g':'0';
        isBuy = true;
        rgCreditBuy = (RadioGroup)contentView.findViewById(R.id.pb_zq_xd_rzrq_buy_viewchoose);
        rgCreditSell = (RadioGroup)contentView.findViewById(R.id.pb_zq_xd_rzrq_sell_viewchoose);
        if(isCreditAccount())
        {
            rgCreditBuy.setVisibility(View.VISIBLE);
            rgCreditSell.setVisibility(View.GONE);
            rgCreditBuy.setOnCheckedChangeListener(this);

        }
        else
        {
            rgCreditBuy.setVisibility(View.GONE);
            rgCreditSell.setVisibility(View.GONE);
        }
    }

    /**
     * 是否信用账户
     * @return
     */
    protected boolean isCreditAccount() {
        // A credit account is one whose login type equals "5" ignoring case; a null login type
        // counts as not credit.
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user.getLoginType() != null && user.getLoginType().equalsIgnoreCase("5"))
            return true;
        return false;
    }

    /**
     * Adds a second watcher to each input and replaces the system keyboard with the custom price
     * and amount keyboards, created on first touch and re-bound afterwards.
     */
    private void initPriceAmountInputs() {
        etPrice.addTextChangedListener(new TradeTextWatcher(etPrice, null));
        etPrice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    etPrice.setInputType(0);
                    hideSoftInput(etPrice);
                    if (priceKeyBoard == null) {
                        priceKeyBoard = new PbQQCodePriceKeyBoard(activity, false, keyBoardClickListener, etPrice);
                        priceKeyBoard.initViews();
                    } else {
                        priceKeyBoard.setInputText(etPrice);
                    }

                    // In quick mode setPriceMode is called again to enable the over-price key, but
                    // it clears chaoYi, so the flag is saved before and restored after.
                    if (priceMode >= 0 && priceMode <= 2) {
                        boolean enableChaoYi = chaoYi;

                        setPriceMode(priceMode);

                        chaoYi = enableChaoYi;
                    }
                    // The keyboards are not focusable, so the EditText keeps focus and its cursor
                    // while they are shown.
                    priceKeyBoard.setOutsideTouchable(true);
                    priceKeyBoard.setFocusable(false);
                    priceKeyBoard.showAtLocation((View) contentView.findViewById(R.id.zq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });

        etAmount.addTextChangedListener(new TradeTextWatcher(etAmount, null));

        etAmount.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    etAmount.setInputType(0);
                    hideSoftInput(etAmount);
                    if (countKeyBoard == null) {
                        countKeyBoard = new PbZqOrderCountKeyBoard(activity, keyBoardClickListener, etAmount);
                    } else
                        countKeyBoard.bindEditText(etAmount);
                    countKeyBoard.setOutsideTouchable(true);
                    countKeyBoard.setFocusable(false);
                    countKeyBoard.showAtLocation((View) contentView.findViewById(R.id.zq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });
    }

    /**
     * 隐藏软键盘
     * @param et
     */
    private void hideSoftInput(EditText et) {
        // Hides the system keyboard only when the input method manager reports it active.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Over-price is offered only for quick modes 0 to 2; every call clears chaoYi, so an
     * over-price choice never outlives a mode change.
     */
    private void setPriceMode(int mode) {
        priceMode = mode;
        if (priceKeyBoard != null) {
            if (mode >= 0 && mode <= 2) {
                priceKeyBoard.setOverPriceEnabled(true);
            } else {
                priceKeyBoard.setOverPriceEnabled(false);
            }
        }

        chaoYi = false;
    }

    /**
     * chaoYi is read before the mode because applyPriceType consults it; the saved mode indexes
     * LIMIT_ONLY_NAMES, and the amount step and default amount are reset in the same pass.
     */
    private void applyDefaultOrderMode() {
        chaoYi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_ZQ", false);
        priceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_ZQ", 0);
        applyPriceType(PbQqSJPopWindow.LIMIT_ONLY_NAMES[priceMode]);
        updateAmountStep();
        resetAmount();
    }

    /**
     * Turns a price-type name into priceMode and shows it: the name is searched in the immediate
     * or five-level name table according to marketPriceMode, and a name found in neither leaves
     * priceMode at -1.
     */
    private void applyPriceType(String priceType) {
        if (currentRecord != null) {
            // Without a current record marketPriceMode keeps its previous value, starting from 2,
            // which picks the five-level tables.
            if (currentRecord.MarketID == 1001) {
                marketPriceMode = 9;
            } else {
                marketPriceMode = 8;
            }
        }
        if (marketPriceMode == 9) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.IMMEDIATE_NAMES, priceType);
            if (!priceType.isEmpty() && index >= 0) {
                priceMode = PbQqSJPopWindow.IMMEDIATE_CODES[index];
            } else {
                priceMode = -1;
            }
        } else {
            int index = PbSTD.IsHave(PbQqSJPopWindow.FIVE_LEVEL_NAMES, priceType);
            if (!priceType.isEmpty() && index >= 0) {
                priceMode = PbQqSJPopWindow.FIVE_LEVEL_CODES[index];
            } else {
                priceMode = -1;
            }
        }
        // With over-price set, the last character of the quick-price name is swapped for the
        // over-price resource text, and that combined text is what etPrice shows.
        if (chaoYi) {
            String name = PbQqSJPopWindow.LIMIT_ONLY_NAMES[priceMode];
            priceType = name.substring(0, name.length() - 1) + getResources().getString(R.string.IDS_ChaoYi);
        }
        etPrice.setText(priceType);
        // Modes -1 to 4 count as limit prices with step buttons enabled; any other code is a
        // market type, so the label says market price and the step buttons are disabled.
        if (priceMode != -1 && priceMode != 0 && priceMode != 1 && priceMode != 2 && priceMode != 3 && priceMode != 4) {
            tvPriceType.setText(activity.getResources().getString(R.string.IDS_ZQ_ShiJia));
            btnAddPrice.setEnabled(false);
            btnReducePrice.setEnabled(false);
        } else {
            tvPriceType.setText(activity.getResources().getString(R.string.IDS_ZQ_XianJia));
            if (priceTypePopWindow != null) {
                priceTypePopWindow.setSelection(0);
                if (priceTypePopWindow.isShowing()) {
                    priceTypePopWindow.dismiss();
                }
            }
            btnAddPrice.setEnabled(true);
            btnReducePrice.setEnabled(true);
        }
    }

    /**
     * Reads the code and page id passed in arguments, publishes a valid code as the global current
     * option, allocates request slots and data holders, and loads the self-selected codes,
     * shareholder accounts and money row setup before the base initView.
     */
    @Override
    public void initView() {
        int pageType = -1;
        Bundle bundle = getArguments();
        if (bundle != null) {
            PbCodeInfo code = new PbCodeInfo();
            code.MarketID = bundle.getShort("STOCK_MARKET");
            code.ContractID = bundle.getString("STOCK_CODE");
            // Only a non-zero market with a non-empty code is published; otherwise the previous
            // global option stays.
            if(code.MarketID != 0 && code.ContractID != null && !code.ContractID.isEmpty())
            {
                // 设置当前商品
                PbGlobalData.getInstance().setCurrentOption(code);
            }

            pageType = bundle.getInt("PageId");
        }


        if(isCreditAccount())
            selectCreditTradeType(pageType);

        initPageIds();
        hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ",0,hqModule);
        tradeModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade",0,tradeModule);
        // Twenty slots, enough for the highest index used (18).
        requestNos = new int[20];

        pendingRequestNos = new ArrayList<Integer>();
        requestTags = new ArrayList<String>();
        maxAmounts = new int[2];
        holdStock = new JSONObject();
        holdStockCopy = new JSONObject();
        moneyData = new JSONObject();
        todayOrders = new JSONArray();

        // The trend list is the shared global array, which the handler refills in place and
        // clearTrendLine empties.
        trendRecords = PbGlobalData.getInstance().getTrendDataArray();


        loadSelfStocks();
        loadGdzhList();
        loadFundRecords();
        super.initView();
    }

    /**
     * Maps the page id to a credit order type and checks exactly the matching radio button; an
     * unknown page id leaves the types and radio buttons untouched.
     */
    private void selectCreditTradeType(int pageType) {
        if(isBuy)
        {
            switch (pageType) {
                case 802501://普通买入
                    buyType = typeNormalBuy;
                    rbCreditNormalBuy.setChecked(true);
                    rbFinancingBuy.setChecked(false);
                    rbBuyReturnStock.setChecked(false);
                    rbCreditNormalSell.setChecked(false);
                    rbShortSell.setChecked(false);
                    rbSellRepay.setChecked(false);
                    break;
                case 802503://融资买入
                    buyType = typeFinancingBuy;
                    rbCreditNormalBuy.setChecked(false);
                    rbFinancingBuy.setChecked(true);
                    rbBuyReturnStock.setChecked(false);
                    rbCreditNormalSell.setChecked(false);
                    rbShortSell.setChecked(false);
                    rbSellRepay.setChecked(false);
                    break;
                case 802504://买券还券
                    buyType = typeBuyReturnStock;
                    rbCreditNormalBuy.setChecked(false);
                    rbFinancingBuy.setChecked(false);
                    rbBuyReturnStock.setChecked(true);
                    rbCreditNormalSell.setChecked(false);
                    rbShortSell.setChecked(false);
                    rbSellRepay.setChecked(false);
                    break;
                default:
                    break;
            }
        }
        else
        {
            switch (pageType) {
                case 802502://普通卖出
                    sellType = typeNormalSell;
                    rbCreditNormalBuy.setChecked(false);
                    rbFinancingBuy.setChecked(false);
                    rbBuyReturnStock.setChecked(false);
                    rbCreditNormalSell.setChecked(true);
                    rbShortSell.setChecked(false);
                    rbSellRepay.setChecked(false);
                    break;
                case 802505://融券卖出
                    sellType = typeShortSell;
                    rbCreditNormalBuy.setChecked(false);
                    rbFinancingBuy.setChecked(false);
                    rbBuyReturnStock.setChecked(false);
                    rbCreditNormalSell.setChecked(false);
                    rbShortSell.setChecked(true);
                    rbSellRepay.setChecked(false);
                    break;
                case 802506://卖券还款
                    sellType = typeSellRepay;
                    rbCreditNormalBuy.setChecked(false);
                    rbFinancingBuy.setChecked(false);
                    rbBuyReturnStock.setChecked(false);
                    rbCreditNormalSell.setChecked(false);
                    rbShortSell.setChecked(false);
                    rbSellRepay.setChecked(true);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Uses the same page id for owner, receiver and the page itself; sendOrder compares pageId
     * against 802101 to choose the repo direction code.
     */
    protected void initPageIds() {
        ownerId = 802101;
        receiverId = 802101;
        pageId = 802101;
    }

    /**
     * Rebuilds selfStocks from the self-selected list, keeping only codes whose name table entry
     * passes the market and group check; codes whose market has no name table are logged and
     * skipped.
     */
    private void loadSelfStocks() {
        if (selfStocks == null) {
            selfStocks = new ArrayList<PbCodeInfo>();
        }

        selfStocks.clear();

        ArrayList<PbCodeInfo> pArr = PbSelfStockManager.getInstance().getSelfStockList();
        if (pArr != null && pArr.size() > 0) {
            for (int i = 0; i < pArr.size(); ++i) {
                PbCodeInfo tmp = pArr.get(i);
                PbNameTable nt = PbHQDataManager.getInstance().getNameTable(tmp.MarketID);
                if (nt == null) {
                    PbLog.e("index " + i + ":" + (int) tmp.MarketID + ":" + tmp.ContractID);
                } else {
                    PbNameTableItem ni = new PbNameTableItem();

                    nt.getItemData(ni, tmp.MarketID, tmp.ContractID);

                    if (ni != null && PbDataTools.isGroup20To33Or202Or205(ni.MarketID, ni.GroupFlag)) {
                        selfStocks.add(tmp);
                    }
                }
            } // for.
        }
    }

    /**
     * Rebuilds the account list on each call: all SHSE-A accounts first, then SZSE-A, so positions
     * stay stable for selectedGdIndex between reloads.
     */
    private void loadGdzhList() {
        gdzhList = new ArrayList<PbGdzhData>();
        //得到股东号
        PbTradeData tradedata = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradedata != null) {
            ArrayList<String> shArrayList = tradedata.GetStockGDZHFromMarket("SHSE-A");//得到沪A股东号
            ArrayList<String> szArrayList = tradedata.GetStockGDZHFromMarket("SZSE-A");//得到深A股东号
            if (gdzhList.size() <= 0) {
                if (shArrayList.size() > 0) {
                    for (int i = 0; i < shArrayList.size(); i++) {
                        gdzhList.add(new PbGdzhData("SHSE-A", shArrayList.get(i)));
                    }
                }
                if (szArrayList.size() > 0) {
                    for (int i = 0; i < szArrayList.size(); i++) {
                        gdzhList.add(new PbGdzhData("SZSE-A", szArrayList.get(i)));
                    }
                }
            }
        }

    }

    /**
     * Prepares the money rows: reuses the list cached on the trade data when present, otherwise
     * reads them from the "stock_money_wt" section of the broker config file, or of
     * PbTradeConfig.ini when that file is absent.
     */
    private void loadFundRecords() {
        zjRecords = new ArrayList<PbTradeZJRecord>();
        PbTradeData tradedata = PbJYDataManager.getInstance().getCurrentTradeData();

        if (tradedata != null) {
            if (tradedata.m_ZJDataList != null && tradedata.m_ZJDataList.size() > 0) {
                zjRecords.addAll(tradedata.m_ZJDataList);
            } else {
                String filename = String.format("qsconfig_%s.ini", "");
                PbFileService fileService = new PbFileService(activity.getApplicationContext());

                int m_nConfFileSize = fileService.getFileSize(filename);
                boolean bFileExist = (m_nConfFileSize < 0) ? false : true;

                String resStrETF = null;
                PbIniFile m_pIniConf = new PbIniFile();

                if (bFileExist) {
                    resStrETF = PbGlobalData.getInstance().getPbresConfPathWithFileName(filename);

                    m_pIniConf.setFilePathAndName(activity, resStrETF);
                } else {
                    resStrETF = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTradeConfig.ini");

                    m_pIniConf.setFilePathAndName(activity, resStrETF);
                }

                // item num.
                int item_count = m_pIniConf.ReadInt("stock_money_wt", "icount", 0);

                // Each itemN value is "title,field,backup"; "A,10,20" gives title A with primary
                // field 10 and backup 20, and a missing field keeps its default in mStepVaules.
                for (int i = 0; i < item_count; i++) {
                    String sKey = String.format("item%d", i + 1);
                    String all_data = m_pIniConf.ReadString("stock_money_wt", sKey, "");

                    if (all_data.isEmpty())
                        continue;

                    String title = PbSTD.GetValue(all_data, 1, ',');

                    if (title.isEmpty())
                        continue;

                    PbTradeZJRecord record = new PbTradeZJRecord();
                    record.mTitle = title;

                    title = PbSTD.GetValue(all_data, 2, ',');
                    if (title.isEmpty()) {
                        // Records are appended to the trade data's own list, so the next call
                        // finds them cached and skips the file.
                        tradedata.m_ZJDataList.add(record);
                        continue;
                    }

                    record.mStepVaules[0] = PbSTD.StringToInt(title);

                    title = PbSTD.GetValue(all_data, 3, ',');
                    if (title.isEmpty()) {
                        tradedata.m_ZJDataList.add(record);
                        continue;
                    }
                    record.mStepVaules[1] = PbSTD.StringToInt(title);

                    tradedata.m_ZJDataList.add(record);

                } // for

                // With no configured rows, two fixed rows are added so the two money views always
                // have something to show.
                if (tradedata.m_ZJDataList.size() <= 0) {
                    String[] titles = {"总资产", "可用资金"};
                    int[] values = {97, 93};
                    int[] values2 = {-1, -1};

                    for (int i = 0; i < 2; ++i) {
                        PbTradeZJRecord record = new PbTradeZJRecord();
                        record.mTitle = titles[i];
                        record.mStepVaules[0] = values[i];
                        record.mStepVaules[1] = values2[i];

                        tradedata.m_ZJDataList.add(record);
                    }
                } // if.

                zjRecords.addAll(tradedata.m_ZJDataList);
            }
        } // if.
    }

    /**
     * On becoming visible the page re-syncs: a changed global code resets holdIndex, cached data
     * is re-read, money, holdings and orders are re-queried, quotes are re-subscribed and the
     * trade manager's handler is taken over; on hiding, popups and timers are stopped.
     */
    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        if(!isHidden) {
            PbCodeInfo codeCurrent = PbGlobalData.getInstance().getCurrentOption();
            if(codeCurrent != null && currentCode != null)
            {
                // Comparing the global option with currentCode before refreshTradeData replaces it
                // is what lets a code change reset holdIndex.
                if(!codeCurrent.ContractID.equalsIgnoreCase(currentCode.ContractID) || codeCurrent.MarketID != currentCode.MarketID)
                {
                    holdIndex = -1;
                }
            }
            loadGdzhList();
            refreshTradeData();
            refreshOptionViews();
            requestMoney();
            requestHoldStock(null, null);
            requestTodayOrders();
            subscribeHQ(currentCode, null);
            // The trade manager delivers replies to this handler from now on, which matters when
            // several trade pages share it.
            PbJYDataManager.getInstance().setHandler(tradeHandler);
            fillDefaultAmount();

        }
        else
        {
            hidePopups();
        }
    }

    /**
     * Returns to the order panels, cancels the pending estimate dismissal and both timers, and
     * closes every keyboard and the estimate popup.
     */
    private void hidePopups()
    {
        showSearchView(false);
        cancelEstimateDismiss();
        stopOrderQueryTimer();
        cancelMaxAmountTimer();
        if(digitKeyBoard!=null)
        {
            digitKeyBoard.dismiss();
        }
        if(letterKeyBoard != null)
        {
            letterKeyBoard.dismiss();
        }
        if(priceKeyBoard != null)
        {
            priceKeyBoard.dismiss();
        }
        if(countKeyBoard != null)
        {
            countKeyBoard.dismiss();
        }
        if(estimatePopup != null)
        {
            estimatePopup.dismiss();
        }
    }

    /**
     * Same re-sync as onHiddenChanged when the fragment is visible, plus re-binding the amount
     * keyboard and re-requesting trend data when the trend tab is current; it does nothing while
     * hidden.
     */
    @Override
    public void onResume() {
        if(!isHidden())
        {
            PbCodeInfo codeCurrent = PbGlobalData.getInstance().getCurrentOption();
            if(codeCurrent != null && currentCode != null)
            {
                if(!codeCurrent.ContractID.equalsIgnoreCase(currentCode.ContractID) || codeCurrent.MarketID != currentCode.MarketID)
                {
                    holdIndex = -1;
                }
            }
            loadGdzhList();
            refreshTradeData();
            refreshOptionViews();
            requestMoney();
            requestHoldStock(null, null);
            requestTodayOrders();
            subscribeHQ(currentCode, null);
            bindCountKeyBoard();
            PbJYDataManager.getInstance().setHandler(tradeHandler);

            fillDefaultAmount();

            if(3 == currentViewType)
                requestTrend();

        }
        super.onResume();
    }

    /**
     * Closes popups and stops timers after the base teardown so no timer fires into a destroyed
     * page.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hidePopups();
    }

    /**
     * For a non-repo code, buys get the default quantity and sells the available held quantity;
     * repo codes keep their amount.
     */
    private void fillDefaultAmount() {
        if(PbGlobalData.getInstance().getCurrentOption() != null && !isRepoOrder())
        {
            int max = getDefaultAmount();
            if(!isBuy)
            {
                max = getHoldAvailableAmount();
            }
            etAmount.setText(String.valueOf(max));
        }
    }

    /**
     * Selects the first account whose trade market matches the current code; without a current
     * code the whole form is reset.
     */
    private void selectGdzhForCurrentOption() {
        PbCodeInfo code = PbGlobalData.getInstance().getCurrentOption();
        if (code != null) {
            for (int i = 0; i < gdzhList.size(); i++) {
                if (gdzhList.get(i).mTradeMarket.equalsIgnoreCase(PbTradeData.GetTradeMarketFromHQMarket(code.MarketID, code.GroupFlag))) {
                    selectGdzh(i);
                    break;
                }
            }

        } else {
            resetAll();
        }
    }

    /**
     * The label is prefixed by market; an account in any other market gets an empty label, yet its
     * index is still stored.
     */
    private void selectGdzh(int index) {
        PbGdzhData data = gdzhList.get(index);
        StringBuilder temp = new StringBuilder();
        if ("SHSE-A".equals(data.mTradeMarket)) {
            temp.append("沪A-").append(data.mGdzh);
        } else if ("SZSE-A".equals(data.mTradeMarket)) {
            temp.append("深A-").append(data.mGdzh);
        }
        tvGudong.setText(temp.toString());
        selectedGdIndex = index;
    }

    /**
     * updateCurrentOption runs first so currentCode and currentRecord are current before holdings
     * and account selection read them.
     */
    public void refreshTradeData() {
        updateCurrentOption(false);
        updateMoney();
        updateHoldStock(false);
        selectGdzhForCurrentOption();
    }

    /**
     * The global option replaces currentCode only when it is non-null, and currentRecord only when
     * a quote is found, so failed lookups keep the previous values.
     */
    public void updateCurrentOption(boolean skipRequest) {
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            currentCode = PbGlobalData.getInstance().getCurrentOption();
        }
        if (currentCode != null) {
            PbStockRecord record = new PbStockRecord();
            if (PbHQDataManager.getInstance().getHQData_Other().getData(record, currentCode.MarketID, currentCode.ContractID, false)) {
                currentRecord = record;
            }
            updatePriceStep();
        }
        if (!skipRequest) {
            requestMaxAmountDelayed(100L);
        }
    }

    /**
     * Derives the tick from the name table's price decimals: 3 decimals give format "%.3f" and
     * step 1 / 10^3 = 0.001, shown on both step labels; without a name table entry the previous
     * step stays.
     */
    private void updatePriceStep() {
        if (currentCode != null) {
            PbNameTable nt = PbHQDataManager.getInstance().getNameTable(currentCode.MarketID);
            if (nt != null) {
                PbNameTableItem ni = new PbNameTableItem();
                if (nt.getItemData(ni, currentCode.MarketID, currentCode.ContractID)) {
                    priceDecimal = ni.PriceDecimal;
                    String format = String.format("%%.%df", priceDecimal);
                    double pow = Math.pow(10.0, priceDecimal);
                    priceStep = new BigDecimal("1").divide(new BigDecimal(pow), priceDecimal, BigDecimal.ROUND_HALF_UP).floatValue();
                    tvPriceStepDown.setText(String.format(format, priceStep));
                    tvPriceStepUp.setText(String.format(format, priceStep));
                }
            }
        }
    }

    /**
     * Stores the amount step used by the +/- buttons and shows it on both step labels.
     */
    private void updateAmountStep() {
        amountStep = getAmountStep();
        String step = getAmountStepString();
        tvAmountStepUp.setText(step);
        tvAmountStepDown.setText(step);
    }

    /**
     * Writes the default quantity into the amount field.
     */
    private void resetAmount() {
        int amount = getDefaultAmount();
        etAmount.setText(PbSTD.IntToString(amount));
    }

    /**
     * Called when repo mode turns on, so the layout, the amount step and the default amount all
     * change together.
     */
    private void onBondRepoChanged(boolean bondRepo) {
        updateBondRepoViews();
        updateAmountStep();
        resetAmount();
    }

    private String getAmountStepString() {
        return PbSTD.IntToString(getAmountStep());
    }

    /**
     * Two code groups get a step from the name table's VolUnit: with VolUnit 10 the first gives
     * 100000 / 10 = 10000 and the second 1000 / 10 = 100; a VolUnit of 0 or any other code uses
     * the "DefaultOrderCount_AddNum_ZQ" setting, 100 by default.
     */
    private int getAmountStep() {
        if (currentCode != null && currentCode.ContractID != null) {
            if (PbDataTools.isFund1000Group205(currentCode.MarketID, currentCode.GroupFlag, currentCode.ContractID)) {
                PbNameTableItem item = getNameTableItem();
                if (item.VolUnit != 0) {
                    return 100000 / item.VolUnit;
                }
            } else if (PbDataTools.isGroup40(currentCode.MarketID, currentCode.GroupFlag)) {
                PbNameTableItem item = getNameTableItem();
                if (item.VolUnit != 0) {
                    return 1000 / item.VolUnit;
                }
            }
        }
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_ZQ", 100);
    }

    /**
     * Returns an empty item when the market has no name table, so callers reading VolUnit see its
     * default value; currentCode must be non-null.
     */
    private PbNameTableItem getNameTableItem() {
        PbNameTableItem item = new PbNameTableItem();
        short market = currentCode.MarketID;
        String code = currentCode.ContractID;
        PbNameTable nt = PbHQDataManager.getInstance().getNameTable(market);
        if (nt != null) {
            nt.getItemData(item, market, code);
        }
        return item;
    }

    /**
     * Same group rules as getAmountStep, but the fallback is the "DefaultOrderCount_ZQ" setting,
     * so the default amount and the step can differ.
     */
    private int getDefaultAmount() {
        if (currentCode != null && currentCode.ContractID != null) {
            if (PbDataTools.isFund1000Group205(currentCode.MarketID, currentCode.GroupFlag, currentCode.ContractID)) {
                PbNameTableItem item = getNameTableItem();
                if (item.VolUnit != 0) {
                    return 100000 / item.VolUnit;
                }
            } else if (PbDataTools.isGroup40(currentCode.MarketID, currentCode.GroupFlag)) {
                PbNameTableItem item = getNameTableItem();
                if (item.VolUnit != 0) {
                    return 1000 / item.VolUnit;
                }
            }
        }
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_ZQ", 100);
    }

    /**
     * Debounces max-quantity queries: each call cancels the pending timer, so edits less than the
     * delay apart send one query for the last state; nothing is scheduled without a price or a
     * record with a code.
     */
    private void requestMaxAmountDelayed(long delay) {
        cancelMaxAmountTimer();
        if (etPrice.getText().length() > 0 && currentRecord != null && !currentRecord.ContractID.isEmpty()) {
            // 开启定时器.
            kmslTimer = new Timer();

            // The task runs on the Timer thread and reads currentRecord and priceMode when it
            // fires, not when it was scheduled.
            kmslTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    char c = getMarketOrderType();
                    requestMaxAmount(currentRecord, c);
                }
            }, delay);
        }
    }

    /**
     * Works out the price for an order side in three ways: a quick mode without over-price reads a
     * quote field, over-price moves that quote one tick, and manual mode returns etPrice's text;
     * without a record the result is "".
     */
    private String getOrderPrice(char type) {
        String str = "";

        if (currentRecord != null) {
            if (priceMode != -1 && !chaoYi) {
                // 快捷价格.
                switch (priceMode) {
                    // Mode 0 takes field 72 for sell types and 73 for buys, mode 2 the reverse,
                    // and mode 1 the latest price as a float string; any other mode returns the
                    // market-price resource text.
                    case 0: {
                        // 对手价：卖出为买一价，买入为卖一价.
                        if (isSellType(type)) {
                            str = PbViewTools.getStringByFieldID(currentRecord, 72);
                        } else {
                            str = PbViewTools.getStringByFieldID(currentRecord, 73);
                        }
                    }
                    break;
                    case 1: {
                        //取得最新价
                        str = String.valueOf(PbViewTools.getFloatByFieldID(5, currentRecord));
                    }
                    break;
                    case 2: {
                        // 挂单价：卖出为卖一价，买入为买一价.
                        if (isSellType(type)) {
                            str = PbViewTools.getStringByFieldID(currentRecord, 73);
                        } else {
                            str = PbViewTools.getStringByFieldID(currentRecord, 72);
                        }
                    }
                    break;
                    default: {
                        str = getResources().getString(R.string.IDS_QQ_ShiJia);
                        break;
                    }
                } // switch
            } //if
            else if (chaoYi) {
                // 超一处理：在快捷价格基础上加减一个最小变动价位.
                if (priceMode == 0) {
                    // Over-price moves one priceStep with the same helper the price buttons use,
                    // in the add direction for buys and the reduce direction for sells; a missing
                    // or "----" quote becomes "0".
                    if (isSellType(type)) {
                        str = PbViewTools.getStringByFieldID(currentRecord, 72);

                        if (str == null || str.isEmpty()) {
                            str = "0";
                        } else if (str.equalsIgnoreCase("----")) {
                            str = "0";
                        } else {
                            str = PbViewTools.getPriceByStep(str, priceStep, false, priceDecimal);
                        }
                    } else {
                        str = PbViewTools.getStringByFieldID(currentRecord, 73);

                        if (str == null || str.isEmpty()) {
                            str = "0";
                        } else if (str.equalsIgnoreCase("----")) {
                            str = "0";
                        } else {
                            str = PbViewTools.getPriceByStep(str, priceStep, true, priceDecimal);
                        }
                    }
                } else if (priceMode == 1) {
                    str = String.valueOf(PbViewTools.getFloatByFieldID(5, currentRecord));

                    if (str == null || str.isEmpty()) {
                        str = "0";
                    } else if (str.equalsIgnoreCase("----")) {
                        str = "0";
                    } else {
                        if (isSellType(type)) {
                            str = PbViewTools.getPriceByStep(str, priceStep, false, priceDecimal);
                        } else {
                            str = PbViewTools.getPriceByStep(str, priceStep, true, priceDecimal);
                        }
                    }
                } else if (priceMode == 2) {
                    if (isSellType(type)) {
                        str = PbViewTools.getStringByFieldID(currentRecord, 73);

                        if (str == null || str.isEmpty()) {
                            str = "0";
                        } else if (str.equalsIgnoreCase("----")) {
                            str = "0";
                        } else {
                            str = PbViewTools.getPriceByStep(str, priceStep, false, priceDecimal);
                        }
                    } else {
                        str = PbViewTools.getStringByFieldID(currentRecord, 72);

                        if (str == null || str.isEmpty()) {
                            str = "0";
                        } else if (str.equalsIgnoreCase("----")) {
                            str = "0";
                        } else {
                            str = PbViewTools.getPriceByStep(str, priceStep, true, priceDecimal);
                        }
                    }
                }
            } // if
            else {
                // 手动输入的价格.
                str = etPrice.getText().toString();
            }
        } // if.

        return str;
    }

    /**
     * Sell-side codes are '1', 'h', 'b', 'd' and 'D'; getOrderPrice uses this to pick the bid or
     * ask field.
     */
    private boolean isSellType(char type) {
        if (type == '1' || type == 'h' || type == 'b' || type == 'd' || type == 'D') {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps market priceMode codes to the order-type character sent with orders and queries; 18 and
     * 20 both map to 'a', and any mode outside 15 to 21 gives '0'.
     */
    private char getMarketOrderType() {
        char nType = '0';

        if (priceMode == 20) {
            nType = 'a';
        } else if (priceMode == 21) {
            nType = 'b';
        } else if (priceMode == 15) {
            nType = 'e';
        } else if (priceMode == 16) {
            nType = 'f';
        } else if (priceMode == 17) {
            nType = 'c';
        } else if (priceMode == 18) {
            nType = 'a';
        } else if (priceMode == 19) {
            nType = 'd';
        }

        return nType;
    }

    /**
     * Sends the max-quantity query for the selected order type, storing its number in slot 6; a
     * short sell also sends a 'b' query into slot 7, so the handler gets two replies filling
     * maxAmounts[0] and [1].
     */
    public void requestMaxAmount(PbStockRecord stockRecord, char energy_segment) {

        if (stockRecord != null) {
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            // Nothing is sent unless trade data exists and its login flag is set.
            if(tradeData != null && tradeData.mTradeLoginFlag) {
                String mkt = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupFlag);
                //交易账号
                String zhanghu = tradeData.GetGDZHFromMarket(mkt);
                //席位号
                String xiweiCode = tradeData.GetXWHFromMarket(mkt);

                // The price is always computed with type '0', so quick prices here are taken from
                // the buy-side field even for sells.
                String price = getOrderPrice('0');
                char jiaoyilb = '0';
                // The order-type character depends on side and type: financing buy 'a',
                // buy-to-return 'c', short sell and sell-to-repay 'g', and plain trades 'g' on
                // credit accounts or '0' otherwise.
                if(isBuy && buyType == typeFinancingBuy)
                {
                    jiaoyilb = 'a';
                    requestNos[6] = PbJYDataManager.getInstance()
                                           .Request_KMSL(-1,
                                                         ownerId, receiverId,
                                                         mkt,
                                                         stockRecord.ContractID,
                                                         jiaoyilb,
                                                         '0',
                                                         price,
                                                         zhanghu,
                                                         xiweiCode,
                                                         0,
                                                         energy_segment);
                }
                else if(isBuy && buyType == typeBuyReturnStock)
                {
                    jiaoyilb = 'c';
                    requestNos[6] = PbJYDataManager.getInstance()
                                           .Request_KMSL(-1,
                                                         ownerId, receiverId,
                                                         mkt,
                                                         stockRecord.ContractID,
                                                         jiaoyilb,
                                                         '0',
                                                         price,
                                                         zhanghu,
                                                         xiweiCode,
                                                         0,
                                                         energy_segment);
                }
                else if(isBuy && buyType == typeNormalBuy)
                {
                    jiaoyilb = isCreditAccount()?'g':'0';
                    requestNos[6] = PbJYDataManager.getInstance()
                                           .Request_KMSL(-1,
                                                         ownerId, receiverId,
                                                         mkt,
                                                         stockRecord.ContractID,
                                                         jiaoyilb,
                                                         '0',
                                                         price,
                                                         zhanghu,
                                                         xiweiCode,
                                                         0,
                                                         energy_segment);
                }
                else if(!isBuy && (sellType == typeShortSell || sellType == typeSellRepay))
                {
                    jiaoyilb = 'g';
                    requestNos[6] = PbJYDataManager.getInstance()
                                           .Request_KMSL(-1,
                                                         ownerId, receiverId,
                                                         mkt,
                                                         stockRecord.ContractID,
                                                         jiaoyilb,
                                                         '0',
                                                         price,
                                                         zhanghu,
                                                         xiweiCode,
                                                         0,
                                                         energy_segment);
                }
                else if(!isBuy && sellType == typeNormalSell)
                {
                    jiaoyilb = isCreditAccount()?'g':'0';
                    requestNos[6] = PbJYDataManager.getInstance()
                                           .Request_KMSL(-1,
                                                         ownerId, receiverId,
                                                         mkt,
                                                         stockRecord.ContractID,
                                                         jiaoyilb,
                                                         '0',
                                                         price,
                                                         zhanghu,
                                                         xiweiCode,
                                                         0,
                                                         energy_segment);
                }
                else
                {
                    jiaoyilb = isCreditAccount()?'g':'0';
                    requestNos[6] = PbJYDataManager.getInstance()
                                           .Request_KMSL(-1,
                                                         ownerId, receiverId,
                                                         mkt,
                                                         stockRecord.ContractID,
                                                         jiaoyilb,
                                                         '0',
                                                         price,
                                                         zhanghu,
                                                         xiweiCode,
                                                         0,
                                                         energy_segment);
                }
                if(!isBuy && sellType == typeShortSell)
                {
                    jiaoyilb = 'b';
                    requestNos[7] = PbJYDataManager.getInstance()
                                           .Request_KMSL(-1,
                                                         ownerId, receiverId,
                                                         mkt,
                                                         stockRecord.ContractID,
                                                         jiaoyilb,
                                                         '0',
                                                         price,
                                                         zhanghu,
                                                         xiweiCode,
                                                         0,
                                                         energy_segment);
                }
            }
        }
    }

    /**
     * Queries occupancy days for a repo code, keeping the request number in slot 18 so the handler
     * accepts only the latest reply; it needs trade data with its login flag set.
     */
    private void requestBondDays(PbCodeInfo codeInfo, char energy_segment) {

        if(codeInfo != null) {
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData != null && tradeData.mTradeLoginFlag) {
                String mkt = PbTradeData.GetTradeMarketFromHQMarket(codeInfo.MarketID, codeInfo.GroupFlag);
                //交易账号
                String zhanghu = tradeData.GetGDZHFromMarket(mkt);
                //席位号
                String xiweiCode = tradeData.GetXWHFromMarket(mkt);

                requestNos[18] = PbJYDataManager.getInstance()
                                        .Request_SJZYTS(-1,
                                                        ownerId, receiverId,
                                                        mkt,
                                                        codeInfo.ContractID,
                                                        zhanghu,
                                                        xiweiCode,
                                                        String.valueOf(energy_segment));

            }
        }
    }

    /**
     * Cancels and forgets the pending max-quantity query, if any.
     */
    private void cancelMaxAmountTimer() {
        if (kmslTimer != null)
            kmslTimer.cancel();
        kmslTimer = null;
    }

    /**
     * Takes the money snapshot from the cached trade data; current trade data must exist here.
     */
    private void updateMoney() {
        if(moneyData == null)
        {
            moneyData = new JSONObject();
        }

        moneyData = PbJYDataManager.getInstance().getCurrentTradeData().GetMoney();
    }

    /**
     * hasNewData为true时重新取持仓数据
     */
    public void updateHoldStock(boolean hasNewData) {
        // true re-reads and deep-copies the cached holdings, fills the view from the copy and
        // re-subscribes quotes; false just redraws the view from what it already has.
        if (hasNewData) {
            if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
                return;
            } else {
                holdStock = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
                holdStockCopy = PbTradeData.deepCopy(holdStock);
            }
        }

        if(holdView != null)
        {
            if (hasNewData) {
                holdView.updateData(holdStockCopy);
                subscribeHQ(null, null);
            } else {
                holdView.refreshList();
            }
        }
    }

    /**
     * 订阅当前商品、持仓和自选股票的行情.
     *
     * @param codeinfo
     * @param list
     */
    private void subscribeHQ(PbCodeInfo codeinfo, ArrayList<PbCodeInfo> list) {
        // Subscribes quotes for the current code, every held code and every self-selected code,
        // de-duplicated by market and code ignoring case; a non-null codeinfo also becomes
        // currentCode.
        if (list == null) {

            list = new ArrayList<PbCodeInfo>();
        }

        if (codeinfo != null) {
            this.currentCode = codeinfo;
        }

        if (this.currentCode != null && !list.contains(this.currentCode)) {
            list.add(this.currentCode);
        }

        int count = list.size();
        // Holdings are re-read and copied here too, so subscriptions follow the latest cached
        // positions.
        holdStock = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        holdStockCopy = PbTradeData.deepCopy(holdStock);

        JSONArray jHolds = holdStockCopy != null ? (JSONArray) holdStockCopy.get("data") : null;


        if (jHolds != null) {
            for (int i = 0; i < jHolds.size(); ++i) {
                JSONObject jHold = (JSONObject) jHolds.get(i);
                String trade_market = jHold.getAsString("54");
                String trade_code = jHold.getAsString("63");
                //根据交易市场查询行情市场
                StringBuffer stringBuffer = new StringBuffer();
                int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(
                trade_market,
                trade_code,
                stringBuffer, new StringBuffer());
                String code = stringBuffer.toString();

                //判断当前的列表中是否已有
                boolean m_bFound = false;

                // count tracks the list size as codes are added, so later holdings and
                // self-selected codes are checked against earlier additions as well.
                for (int j = 0; j < count; j++) {
                    if (market == list.get(j).MarketID && code.equalsIgnoreCase(list.get(j).ContractID)) {
                        m_bFound = true;
                        break;
                    }
                }

                if (m_bFound == false) {
                    list.add(new PbCodeInfo((short) market, code));
                    ++count;
                }
            } // for.
        } // if.

        if (selfStocks != null && selfStocks.size() > 0) {
            for (int i = 0; i < selfStocks.size(); ++i) {
                PbCodeInfo codeInfo_tmp = selfStocks.get(i);

                boolean m_bFound = false;

                for (int j = 0; j < count; ++j) {
                    if (codeInfo_tmp.MarketID == list.get(j).MarketID &&
                            codeInfo_tmp.ContractID.equalsIgnoreCase(list.get(j).ContractID)) {
                        m_bFound = true;
                        break;
                    }
                }

                if (m_bFound == false) {
                    list.add(codeInfo_tmp);
                    ++count;
                }
            } // for.
        } // if.

        // 生成订阅请求.
        PbJSONArray codes = new PbJSONArray();

        for (int i = 0; i < list.size(); ++i) {
            PbCodeInfo item = list.get(i);
            PbJSONObject code = new PbJSONObject();

            code.put("2", PbSTD.IntToString(item.MarketID), false);
            code.put("3", item.ContractID, false);

            codes.add(code.getString());
        }

        PbJSONObject jobj = new PbJSONObject();

        jobj.put("1", codes.getString(), true);

        String strSubscribe = jobj.toJSONString();

        if (hqModule.mModuleObj != null)
            requestNos[1] =
            ((PbHQService)hqModule.mModuleObj).HQSubscribe(ownerId, receiverId, 0, strSubscribe);
    }

    /**
     * Redraws the code, name and quote fields without resetting inputs, then the money fields.
     */
    public void refreshOptionViews() {
        updateOptionViews("", false, false);
        updateFundViews();
    }


    /**
     * resetInputs表示是否重置界面上的输入
     *
     * @param amount
     */
    public void updateOptionViews(String amount, boolean resetInputs, boolean notDisplayCode) {
        // notDisplayCode skips rewriting codeInput, which would otherwise rerun the search through
        // its watcher.
        if (currentCode != null && !notDisplayCode) {
            codeInput.setText(currentCode.ContractID);

            updateStockName();
        }


        // resetInputs re-selects the account for the code's market, re-applies the default price
        // mode and sets the amount to the given text, or to the default when it is empty or the
        // code is a repo code.
        if(currentCode != null && resetInputs)
        {
            if (priceTypePopWindow != null) {
                priceTypePopWindow.clearSelection();
            }

            for (int i = 0; i < gdzhList.size(); i++) {
                if (gdzhList.get(i).mTradeMarket.equalsIgnoreCase(PbTradeData.GetTradeMarketFromHQMarket(currentCode.MarketID, currentCode.GroupFlag))) {
                    selectGdzh(i);
                    break;
                }
            }

            applyDefaultOrderMode();

            if (!amount.isEmpty() && !isRepoAmount()) {
                etAmount.setText(amount);
            } else {
                int max = getDefaultAmount();
                etAmount.setText(String.valueOf(max));
            }
        }

        if(currentRecord != null)
        {
            updatePriceViews();
        }

    }

    /**
     * Fills price, change, ask, bid and the two limit prices from quote field ids 5, 24, 73, 72,
     * 70 and 71; each ask and bid label takes its value's colour.
     */
    private void updatePriceViews() {
        if (currentRecord != null) {
            tvNowPrice.setText(PbViewTools.getStringByFieldID(currentRecord, 5));

            tvNowPrice.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 5));

            tvChange.setText(PbViewTools.getStringByFieldID(currentRecord, 24));

            tvChange.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 24));


            tvSellPriceLabel.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 73));

            tvSellPrice.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 73));

            tvSellPrice.setText(PbViewTools.getStringByFieldID(currentRecord, 73));

            tvBuyPriceLabel.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 72));

            tvBuyPrice.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 72));

            tvBuyPrice.setText(PbViewTools.getStringByFieldID(currentRecord, 72));

            tvLimitUpPrice.setText(PbViewTools.getStringByFieldID(currentRecord, 70));

            tvLimitDownPrice.setText(PbViewTools.getStringByFieldID(currentRecord, 71));

        }
    }

    private void updateTrendFive() {
        if (trendFiveView != null)
            trendFiveView.setStockRecord(currentRecord);

    }


    /**
     * maxAmount[0]表示可买,maxAmount[1]表示可卖
     * @param maxAmount
     */
    public void updateMaxAmounts(int[] maxAmount) {
        // Writes both labels from maxAmount; before the view exists there is nothing to write.
        if(viewCreated)
        {

            tvMaxBuy.setText(String.valueOf(maxAmount[0]));

            tvMaxSell.setText(String.valueOf(maxAmount[1]));
        }
    }

    /**
     * Finds the held row for currentCode and returns its "137" value truncated to an int, so
     * "1500.00" yields 1500; with no matching row or no data it returns 0.
     */
    private int getHoldAvailableAmount() {
        int max_amount = 0;
        // An empty copy is refilled from the cache first, so the first call after startup can
        // still find the position.
        if (holdStockCopy != null && holdStockCopy.size() == 0) {
            //重新赋值.
            holdStock = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
            holdStockCopy = PbTradeData.deepCopy(holdStock);
        }

        if(holdStockCopy != null)
        {
            JSONArray jHolds = (JSONArray) holdStockCopy.get("data");

            if(jHolds != null)
            {
                // A remembered holdIndex is used as is; only -1 triggers a scan, which converts
                // each row's trade market and code to quote form before comparing.
                if(holdIndex == -1 && currentCode != null && jHolds.size() > 0)
                {
                    for(int i = 0; i < jHolds.size(); ++i)
                    {
                        JSONObject jHold = (JSONObject) jHolds.get(i);

                        String trade_code = jHold.getAsString("63");
                        String trade_market = jHold.getAsString("54");

                        //根据交易市场查询行情市场
                        StringBuffer stringBuffer = new StringBuffer();
                        int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(
                        trade_market,
                        trade_code,
                        stringBuffer, new StringBuffer());

                        if(currentCode.MarketID == market
                        && currentCode.ContractID.equalsIgnoreCase(stringBuffer.toString()))
                        {
                            holdIndex = i;
                            break;
                        }
                    }
                }

                // The bounds check covers a holdIndex left over from a longer list.
                if(holdIndex != -1 && holdIndex <= jHolds.size() -1 )
                {
                    JSONObject jHold = (JSONObject) jHolds.get(holdIndex);

                    String str_access_stock = jHold.getAsString("137");
                    double access_stock = PbSTD.StringToDouble(str_access_stock);
                    max_amount = (int) access_stock;
                }
            }
        }

        return max_amount;
    }

    /**
     * For each money row, every configured record's title and value are written, the value read
     * from the primary field with the backup field as fallback; a null result shows "--", and with
     * several money rows the last one wins.
     */
    private void updateFundViews() {
        if(moneyData != null && viewCreated)
        {
            JSONArray money_items = (JSONArray) moneyData.get("data");

            if (money_items != null) {
                int size_poss = money_items.size();

                for (int index = 0; index < size_poss; ++index) {
                    JSONObject money_item = (JSONObject) money_items.get(index);
                    for(int index_bk = 0; index_bk < zjRecords.size(); ++ index_bk) {
                        PbTradeZJRecord dataItem = zjRecords.get(index_bk);
                        fundTitleViews[index_bk].setText(dataItem.mTitle + ":");

                        String number = PbTradeData.GetFieldValueStringWithBackup(dataItem.mStepVaules[0], dataItem.mStepVaules[1], money_item);
                        if (number != null) {
                            fundValueViews[index_bk].setText(number);
                        } else {
                            fundValueViews[index_bk].setText("--");
                        }

                        // Copies the available value into the repo fund label after each write,
                        // keeping the two in step.
                        updateBondFund();
                    } // for.

                }

            } // if.
            else {
                // Without a data array both money values show "--".
                tvAvailableValue.setText("--");
                tvTotalAssetValue.setText("--");
            }

        }
    }

    /**
     * Repo mode hides the normal layout and shows the repo layout, mirrors the available fund,
     * blanks the days label and queries days afresh; otherwise the normal layout returns.
     */
    public void updateBondRepoViews() {
        if(isBondRepo)
        {
            contentView.findViewById(R.id.jy_lay1).setVisibility(View.GONE);
            contentView.findViewById(R.id.bonds_reverse_repo_layout).setVisibility(View.VISIBLE);
            if (tvBondFund == null) {
                tvBondFund = (TextView) contentView.findViewById(R.id.bonds_expendable_fund_value);
            }

            updateBondFund();

            if (tvBondDays == null) {
                tvBondDays = (TextView) contentView.findViewById(R.id.bonds_occupancy_days_value);
            }

            tvBondDays.setText(getResources().getString(R.string.IDS_Null));

            requestBondDays(currentCode, getMarketOrderType());
        }
        else
        {
            contentView.findViewById(R.id.jy_lay1).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.bonds_reverse_repo_layout).setVisibility(View.GONE);
        }
    }

    /**
     * The days are written only while the label is visible, so a reply arriving after leaving repo
     * mode changes nothing.
     */
    private void updateBondDays(int days) {
        // 占款天数
        if (tvBondDays != null && tvBondDays.getVisibility() == View.VISIBLE) {
            tvBondDays.setText(String.valueOf(days));
        }
    }

    /**
     * The repo fund shows the same text as the available money label, only while it is visible.
     */
    private void updateBondFund() {

        if (tvBondFund != null && tvBondFund.getVisibility() == View.VISIBLE) {
            //得到可用资金，然后赋值过去。
            tvBondFund.setText(tvAvailableValue.getText());
        }
    }

    /**
     * 得到小数点后两位
     * @param value
     * @return
     */
    private String truncateToTwoDecimals(String value) {
        // Keeps at most two digits after the point: "12.3456" has its point at 2 and length 7, so
        // it becomes "12.34"; "12.3" is returned unchanged, as are null and "".
        if (value != null && !value.isEmpty()) {
            int length = value.length();

            int ret = value.indexOf(".");
            if (ret != -1 && length - ret > 2) {
                ret += 3;

                value = value.substring(0, ret);

            }
        }

        return value;
    }

    /**
     * The request number is not stored; the handler recognises money replies by function number
     * alone.
     */
    private void requestMoney() {
        PbJYDataManager.getInstance().Request_Money(-1, ownerId, receiverId);
    }

    /**
     * The market and code parameters are ignored; the full holdings list is always requested and
     * its number kept in slot 2 for the handler's match.
     */
    public void requestHoldStock(String mktid, String stkid) {
        //每次拉取全量数据。
        requestNos[2] = PbJYDataManager.getInstance().Request_HoldStock(-1, ownerId, receiverId, null, null);
    }

    /**
     * Liability list query; its number goes in slot 13, while the handler's 7006 branch matches on
     * function number.
     */
    public void requestLiability() {
        requestNos[13] = PbJYDataManager.getInstance().Request_ListQuery(7006, ownerId, receiverId, -1, null);
    }

    /**
     * Available list query stored in slot 14; the handler's 7106 branch matches on function
     * number.
     */
    public void requestAvailable() {
        requestNos[14] = PbJYDataManager.getInstance().Request_ListQuery(7106, ownerId, receiverId, -1, null);
    }

    /**
     * Redraws the orders view if it has been created.
     */
    private void refreshOrdersView() {
        if(ordersView != null)
        {
            ordersView.refresh();
        }
    }

    /**
     * Not stored in a slot; the handler handles every 6019 reply as the orders result.
     */
    public void requestTodayOrders() {
        PbJYDataManager.getInstance().Request_DRWT(-1, ownerId, receiverId);
    }

    /**
     * The loading dialog stays until the orders reply arrives or the timeout fires.
     */
    public void requestTodayOrdersWithLoading() {
        requestTodayOrders();
        showLoading();
    }

    /**
     * Re-binds the amount keyboard to etAmount after a resume.
     */
    private void bindCountKeyBoard() {
        if(countKeyBoard != null)
        {
            countKeyBoard.bindEditText(etAmount);
        }
    }

    /**
     * Selects the code of liability row flag: key "512" holds the code and "54" the trade market,
     * converted to quote form, published as the global option and applied with the default amount;
     * liabilityData must come from an earlier 7006 reply.
     */
    private void selectLiabilityItem(int flag) {
        clearMaxAmounts();
        JSONArray array = (JSONArray)liabilityData.get("data");
        JSONObject drwt_item = (JSONObject) array.get(flag);
        String trade_code = drwt_item.getAsString("512");
        String trade_market = drwt_item.getAsString("54");

        //根据交易市场查询行情市场
        StringBuffer stringBuffer = new StringBuffer();
        int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(
        trade_market,
        trade_code,
        stringBuffer, new StringBuffer());

        PbCodeInfo info = new PbCodeInfo();
        info.MarketID = (short) market;
        info.ContractID = stringBuffer.toString();
        PbGlobalData.getInstance().setCurrentOption(info);

        changeOption(PbSTD.IntToString(getDefaultAmount()));

        subscribeHQ(info, null);
    }

    /**
     * Same as selectLiabilityItem but over availableData, passing an empty amount so
     * updateOptionViews falls back to the default quantity.
     */
    private void selectAvailableItem(int flag) {
        clearMaxAmounts();
        JSONArray array = (JSONArray)availableData.get("data");
        JSONObject drwt_item = (JSONObject) array.get(flag);
        String trade_code = drwt_item.getAsString("512");
        String trade_market = drwt_item.getAsString("54");

        //根据交易市场查询行情市场
        StringBuffer stringBuffer = new StringBuffer();
        int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(
        trade_market,
        trade_code,
        stringBuffer, new StringBuffer());

        PbCodeInfo info = new PbCodeInfo();
        info.MarketID = (short) market;
        info.ContractID = stringBuffer.toString();
        PbGlobalData.getInstance().setCurrentOption(info);

        changeOption("");

        subscribeHQ(info, null);
    }

    /**
     * Clears the current code, quote, max values, five-level and trend data first so nothing stale
     * shows, then selects the held row; holdIndex is set to the row so getHoldAvailableAmount
     * reads it directly.
     */
    private void selectHoldItem(int index) {

        currentCode = null;
        currentRecord = null;
        clearMaxAmounts();
        holdIndex = -1;
        clearTrendFive();
        clearTrendLine();
        JSONArray data = (JSONArray) holdStockCopy.get("data");

        if (data != null && index <= data.size() - 1) {
            if (holdIndex != index) {
                holdIndex = index;
            }
            JSONObject drwt_item = (JSONObject) data.get(index);
            String code_item = drwt_item.getAsString("63");
            String trade_market_item = drwt_item.getAsString("54");

            //根据交易市场查询行情市场
            StringBuffer stringBuffer = new StringBuffer();
            int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(
            trade_market_item,
            code_item,
            stringBuffer, new StringBuffer());

            PbCodeInfo info = new PbCodeInfo();
            info.MarketID = (short) market;
            info.ContractID = stringBuffer.toString();
            PbGlobalData.getInstance().setCurrentOption(info);

            // Buys start at the default quantity and sells at the held available quantity.
            int amount_default = getDefaultAmount();
            if(!isBuy)
            {
                amount_default = getHoldAvailableAmount();
            }
            changeOption(PbSTD.IntToString(amount_default));

            subscribeHQ(info, null);
        }
    }

    /**
     * Selects the self-selected code at index after clearing the same state as selectHoldItem; an
     * index outside selfStocks leaves the page cleared.
     */
    private void selectSelfItem(int index) {

        currentCode = null;
        currentRecord = null;
        clearMaxAmounts();
        holdIndex = -1;
        clearTrendFive();
        clearTrendLine();

        if (selfStocks != null && selfStocks.size() > 0 && index <= selfStocks.size() - 1) {
            PbCodeInfo info = selfStocks.get(index);

            PbGlobalData.getInstance().setCurrentOption(info);
            currentCode = PbGlobalData.getInstance().getCurrentOption();

            int amount_default = getDefaultAmount();
            if(!isBuy)
            {
                amount_default = getHoldAvailableAmount();
            }
            changeOption(PbSTD.IntToString(amount_default));

            subscribeHQ(info, null);
        }
    }

    /**
     * 搜索切换
     * @param info
     */
    private void selectSearchCode(PbCodeInfo info) {

        // Applies a search pick the same way: clears state, publishes the code and sets the
        // starting amount by side before re-subscribing quotes.
        currentCode = null;
        currentRecord = null;
        clearMaxAmounts();
        holdIndex = -1;
        clearTrendFive();
        clearTrendLine();
        PbGlobalData.getInstance().setCurrentOption(info);
        currentCode = PbGlobalData.getInstance().getCurrentOption();
        int amount_default = getDefaultAmount();
        if(!isBuy)
        {
            amount_default = getHoldAvailableAmount();
        }
        changeOption(PbSTD.IntToString(amount_default));

        subscribeHQ(info, null);
    }

    /**
     * 撤单确认
     * @param position
     */
    private void confirmCancelOrder(int position) {

        // Builds the cancel details from today's-orders row position and shows a confirm dialog;
        // confirming sends the cancel with its number in slot 12, handled later by the 6022
        // branch.
        final PbTradeLocalRecord tradeRecord = new PbTradeLocalRecord();

        JSONObject drwt_item = (JSONObject) PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD().get(position);

        if(drwt_item != null)
        {
            String name = drwt_item.getAsString("64");
            tradeRecord.mStockCode = drwt_item.getAsString("63");
            tradeRecord.mWTBH = drwt_item.getAsString("65");
            tradeRecord.mWTSHJ = drwt_item.getAsString("160");
            tradeRecord.mGDZH = drwt_item.getAsString("52");
            tradeRecord.mMarketCode = drwt_item.getAsString("54");
            tradeRecord.mXWH = drwt_item.getAsString("161");
            tradeRecord.mXDXW = drwt_item.getAsString("162");
            tradeRecord.mWTZT = drwt_item.getAsString("156");
            tradeRecord.mWTZTMC = drwt_item.getAsString("157");
            tradeRecord.mBiaodiCode = drwt_item.getAsString("121");
            tradeRecord.mBiaodiMC = drwt_item.getAsString("122");
            tradeRecord.mWTPrice = drwt_item.getAsString("129");
            String total = drwt_item.getAsString("130");

            String cj_count = drwt_item.getAsString("113");

            int i_total = 0;

            // Empty or missing counts read as 0; with total "1000" and filled "300" the
            // cancellable quantity is "700".
            if(total != null)
            {
                i_total = (int)PbSTD.StringToValue(total.length() == 0?"0":total);
            }

            int i_cj = 0;

            if(cj_count != null)
            {
                i_cj = (int)PbSTD.StringToValue(cj_count.length() == 0?"0":cj_count);
            }

            //可撤数量
            tradeRecord.mWTSL = String.valueOf(i_total - i_cj);


            // A dialog already in use is dismissed and reset rather than recreated.
            if(confirmDialog != null)
            {
                confirmDialog.dismiss();
            }
            else
            {
                confirmDialog = new PbAlertDialog(getActivity()).build();
            }
            confirmDialog.reset();

            ArrayList<String> values = new ArrayList<>();

            values.add("委托编号:");
            values.add(tradeRecord.mWTBH);
            values.add("委托时间:");
            values.add(tradeRecord.mWTSHJ);
            values.add("委托状态:");
            values.add(tradeRecord.mWTZTMC);
            values.add("股票名称:");
            values.add(name);
            values.add("委托价格:");
            values.add(tradeRecord.mWTPrice);
            values.add("撤单数量:");
            values.add(tradeRecord.mWTSL);


            confirmDialog.setTitle("撤单确认").setEntrustList(values).setCancelable(false).setCanceledOnTouchOutside(false).
            setPositiveButton("确认", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Request_WTCD is sent with the order's number, time, account, market, code
                    // and the two seat fields copied from the row.
                    requestNos[12] = PbJYDataManager.getInstance().Request_WTCD(
                    -1, ownerId, receiverId,
                    tradeRecord.mWTBH,
                    tradeRecord.mWTSHJ,
                    tradeRecord.mGDZH,
                    tradeRecord.mMarketCode,
                    tradeRecord.mStockCode,
                    tradeRecord.mXWH,
                    tradeRecord.mXDXW,
                    null);
                    confirmDialog.setDefaultLabels();
                    showLoading();
                }
            }).setNegativeButton("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            }).show();
        }
    }

    /**
     * Zeroes both max values and shows the null placeholder text on both labels.
     */
    private void clearMaxAmounts() {
        if(maxAmounts != null)
        {
            maxAmounts[0] = 0;
            maxAmounts[1] = 0;

        }
        tvMaxBuy.setText(getResources().getString(R.string.IDS_Null));
        tvMaxSell.setText(getResources().getString(R.string.IDS_Null));
    }

    private void clearTrendFive() {

        if(trendFiveView!=null)
        {
            trendFiveView.clearData();
        }
    }

    /**
     * Empties the shared trend array and redraws the trend view blank if it exists.
     */
    private void clearTrendLine() {
        // 设置到默认状况
        trendRecords.clear();
        if (trendLineView != null)
            trendLineView.refreshDefault();
    }

    /**
     * Callers publish the new code as the global option first; updateCurrentOption picks it up
     * before the inputs are reset with the given amount.
     */
    public void changeOption(String amount) {
        updateCurrentOption(false);
        updateOptionViews(amount, true, false);
    }

    /**
     * The step buttons act only when a record is loaded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zq_reduceamount:
                if (currentRecord != null) {
                    String strAmout = etAmount.getText().toString();
                    // Integer.parseInt fails on text such as "150.5", which is then parsed as a
                    // double and truncated to 150.
                    if (strAmout.length() > 0) {
                        int i = 0;
                        try {
                            i = Integer.parseInt(strAmout);
                        } catch (Exception e) {
                            double _i = Double.parseDouble(strAmout);
                            i = (int) _i;
                        }

                        if (i < 0) {
                            etAmount.setText("0");
                            break;
                        }

                        // The result is clamped at zero: 150 with step 100 gives 50, and 50 gives
                        // 0.
                        i -= amountStep;
                        if (i < 0) {
                            i = 0;
                        }

                        etAmount.setText(String.valueOf(i));
                    }
                }
                break;

            case R.id.zq_addamount:
                if (currentRecord != null) {
                    // Adds one amount step to a non-empty amount; an empty field stays empty.
                    String strAmout = etAmount.getText().toString();
                    if (strAmout.length() > 0) {
                        int number = 0;
                        try {
                            number = Integer.parseInt(strAmout);
                        } catch (Exception e) {
                            double _i = Double.parseDouble(strAmout);
                            number = (int) _i;
                        }

                        number += amountStep;

                        etAmount.setText(String.valueOf(number));
                    }
                }

                break;
            case R.id.zq_jy_iv_hq_detail://简版F10
            {
                // When the cloud token is missing and page 801001 requires a registered login, the
                // registration page opens instead of the detail page.
                if (PbRegisterManager.getInstance().isCloudTokenMissing()
                        && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                    PbRegisterManager.getInstance().openRegisterPage(false);
                    break;
                }

                if (currentCode != null && !currentCode.ContractID.isEmpty() && currentCode.MarketID != 0) {
                    PbNameTable nt = PbHQDataManager.getInstance().getNameTable(currentCode.MarketID);
                    if (nt != null) {
                        PbNameTableItem ni = new PbNameTableItem();
                        nt.getItemData(ni, currentCode.MarketID, currentCode.ContractID);
                        Intent intent = new Intent();
                        intent.putExtra("market", ni.MarketID);
                        intent.putExtra("code", ni.ContractID);
                        intent.putExtra("groupflag", ni.GroupFlag);
                        intent.putExtra("hideflag", "1");
                        intent.putExtra("langflag", "1");
                        PbUICommand OpenPageCmd = new PbUICommand(801001, activity, intent, false);
                        PbUIManager.getInstance().execUICommand(OpenPageCmd);
                    }
                }
            }
            break;
            case R.id.zq_option_clear: {
                codeInput.setText("");
            }
            break;
            case R.id.pb_jy_zq_price_type: {

                // The price type popup is created once, seeded with the record's market or 1020
                // when none is loaded, and reloaded with the current market (or 0) on each
                // opening.
                if (priceTypePopWindow == null) {
                    short market = 1020;
                    if (currentRecord != null) {
                        market = currentRecord.MarketID;
                    }
                    priceTypePopWindow = new PbQqSJPopWindow(activity, this, market, tradeHandler);
                }

                priceTypePopWindow.setOutsideTouchable(true);
                priceTypePopWindow.setFocusable(false);

                if (currentRecord != null) {
                    priceTypePopWindow.reload(currentRecord.MarketID);
                } else {
                    priceTypePopWindow.reload(0);
                }
                priceTypePopWindow.showAsDropDown(priceTypeView, 0, 0);
            }
            break;

            case R.id.zq_reduceprice: {
                if (currentRecord != null) {
                    String strPrice = null;
                    // In quick or over-price mode the shown text is a name, so the computed price
                    // is taken first and becomes the base of a manual price; an empty computed
                    // price stops with a toast.
                    if (priceMode != -1 || chaoYi) {
                        strPrice = getOrderPrice(tradeType);

                        if (strPrice.isEmpty()) {
                            Toast.makeText(activity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    } else {
                        strPrice = etPrice.getText().toString();
                    }

                    priceMode = -1;

                    // For a manual price "10.00" with step 0.01 the field gets the next lower
                    // tick; setPriceMode then makes the change manual and the max quantity is
                    // re-queried.
                    etPrice.setText(PbViewTools.getPriceByStep(strPrice, priceStep, false, priceDecimal));

                    setPriceMode(-1);

                    clearMaxAmounts();
                    requestMaxAmountDelayed(100L);
                }
            }
            break;

            case R.id.zq_addprice: {
                if (currentRecord != null) {
                    String strPrice = null;
                    if (priceMode != -1 || chaoYi) {
                        strPrice = getOrderPrice(tradeType);

                        if (strPrice.isEmpty()) {
                            Toast.makeText(activity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    } else {
                        strPrice = etPrice.getText().toString();
                    }

                    priceMode = -1;

                    // Mirror of the reduce case, moving one tick up.
                    etPrice.setText(PbViewTools.getPriceByStep(strPrice, priceStep, true, priceDecimal));

                    setPriceMode(-1);

                    clearMaxAmounts();
                    requestMaxAmountDelayed(100L);
                }
            }
            break;
            case R.id.btn_jy_zq_buy_sell:
            {
                // The same button places buys or sells according to isBuy.
                if(isBuy) {
                    confirmOrder(TYPE_ZERO);
                } else {
                    confirmOrder(TYPE_ONE);
                }
            }
            break;
            case R.id.btn_jy_zq_reset:
            {
                resetAll();
            }
            break;
            default:
                break;

        }
    }

    /**
     * Clears the selected code everywhere, including the global option, restores default ticks and
     * price mode, stops the pending query and clears the quote views; the popup is dropped so it
     * is rebuilt for the next market, and the five-level tab is clicked to bring that view back.
     */
    private void resetAll() {
        currentCode = null;
        currentRecord = null;
        isBondRepo = false;
        updateBondRepoViews();
        PbGlobalData.getInstance().setCurrentOption(currentCode);
        tvGudong.setText("");
        codeInput.setText("");
        tvStockName.setText("----");
        priceStep = 0.01f;
        priceDecimal = 2;
        tvPriceStepDown.setText("0.01");
        tvPriceStepUp.setText("0.01");
        priceTypePopWindow = null;
        applyDefaultOrderMode();
        cancelMaxAmountTimer();
        //清空数值
        clearMaxAmounts();
        clearTrendFive();
        clearTrendLine();
        rbFiveLevel.performClick();
    }

    /**
     * Works out tradeType and buySellFlag from the side and the credit order type, then shows a
     * confirm dialog whose button calls sendOrder; nothing happens without a loaded record.
     */
    protected void confirmOrder(int dataType) {
        if(currentRecord != null)
        {
            String strAmout = etAmount.getText().toString();

            String num_tip = "";
            String tip = "";

            if(isCreditAccount())
            {
                // For credit accounts each side and type pair gets its own code: normal buy 'g',
                // normal sell 'h', financing buy 'a', buy-to-return 'c', short sell 'b',
                // sell-to-repay 'd'; if no pair matches, the previous tradeType stays.
                if(dataType == TYPE_ZERO && buyType == typeNormalBuy)
                {
                    tradeType = 'g';
                    buySellFlag = '0';
                    num_tip = "确认买入";
                }
                else if(dataType == TYPE_ONE && sellType == typeNormalSell)
                {
                    tradeType = 'h';
                    buySellFlag = '1';
                    num_tip = "确认卖出";
                }
                else if(dataType == TYPE_ZERO && buyType == typeFinancingBuy)
                {
                    tradeType = 'a';
                    buySellFlag = '0';
                    num_tip = "确认融资买入";
                }
                else if(dataType == TYPE_ZERO && buyType == typeBuyReturnStock)
                {
                    tradeType = 'c';
                    buySellFlag = '0';
                    num_tip = "确认买券还券";
                }
                else if(dataType == TYPE_ONE && sellType == typeShortSell)
                {
                    tradeType = 'b';
                    buySellFlag = '1';
                    num_tip = "确认融券卖出";
                }
                else if(dataType == TYPE_ONE && sellType == typeSellRepay)
                {
                    tradeType = 'd';
                    buySellFlag = '1';
                    num_tip = "确认卖券还款";
                }
            }
            else
            {
                if (dataType == TYPE_ZERO) {
                    tradeType = '0';
                    buySellFlag = '0';
                    num_tip = "确认买入";
                } else if (dataType == TYPE_ONE) {
                    num_tip = "确认卖出";
                    tradeType = '1';
                    buySellFlag = '1';
                }
            }

            // wtPrice keeps the computed price unless priceMode is a market code, in which case
            // both the shown and sent price become that mode's name.
            String realPrice = getOrderPrice(tradeType);

            wtPrice = realPrice;

            if (priceMode == 20) {
                realPrice = "五档即成剩撤";
                wtPrice = "五档即成剩撤";
            } else if (priceMode == 21) {
                realPrice = "五档即成转限";
                wtPrice = "五档即成转限";
            } else if (priceMode == 15) {
                realPrice = "对手方最优";
                wtPrice = "对手方最优";
            } else if (priceMode == 16) {
                realPrice = "本方最优";
                wtPrice = "本方最优";
            } else if (priceMode == 17) {
                realPrice = "即时成交剩撤";
                wtPrice = "即时成交剩撤";
            } else if (priceMode == 18) {
                realPrice = "五档即成剩撤";
                wtPrice = "五档即成剩撤";
            } else if (priceMode == 19) {
                realPrice = "全额成交或撤";
                wtPrice = "全额成交或撤";
            }

            if (dataType == 0) {
                tip = "买入";
            } else if (dataType == 1) {
                tip = "卖出";
            }

            // The confirm dialog is shared with the cancel flow, so it is dismissed and reset
            // before reuse.
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            } else {
                confirmDialog = new PbAlertDialog(getActivity()).build();
            }

            confirmDialog.reset();


            confirmDialog.setTitle("委托确认").setOptionContent(currentRecord.ContractName, currentRecord.ContractID, realPrice, strAmout, tip).setCancelable(false).setCanceledOnTouchOutside(false).
            setPositiveButton(num_tip, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendOrder();
                }
            }).setNegativeButton("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            }).show();
        }
    }

    /**
     * Sends the order using the account chosen in the popup (empty when the index is out of range)
     * and the seat for the code's market; the request number goes in slot 5, and the loading
     * dialog waits for the reply.
     */
    private void sendOrder() {

        String marketCode = PbTradeData.GetTradeMarketFromHQMarket(currentRecord.MarketID, currentRecord.GroupFlag);
        String zhanghu = "";
        if(gdzhList != null && selectedGdIndex < gdzhList.size()) {
            zhanghu = gdzhList.get(selectedGdIndex).mGdzh;
        }
        String xiweiCode = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketCode);

        int bMax = isFlashOrder?1:0;

        // Repo codes use Request_GZWT with direction 'C' on page 802101 and 'D' otherwise; other
        // codes send Request_WT with the raw amount text, the order flags and the market order
        // type.
        if(isBondRepo)
        {
            char mWTZT;

            if (pageId == 802101) {
                mWTZT = 'C';
            } else {
                mWTZT = 'D';
            }

            requestNos[5] = PbJYDataManager.getInstance().Request_GZWT(-1, ownerId, receiverId, marketCode, currentRecord.ContractID, String.valueOf(mWTZT), getBondAmount(), wtPrice, zhanghu, xiweiCode, '0');
        }
        else {
            requestNos[5] = PbJYDataManager.getInstance().Request_WT(-1, ownerId, receiverId, marketCode, currentRecord.ContractID, tradeType, buySellFlag, etAmount.getText().toString(), wtPrice, zhanghu,  xiweiCode, bMax, getMarketOrderType());
        }
        showLoading();
    }

    /**
     * Normalises the amount through an int, so "0100" is sent as "100".
     */
    @NonNull
    private String getBondAmount() {
        int webAmount = PbSTD.StringToInt(etAmount.getText().toString());
        return String.valueOf(webAmount);
    }

    /**
     * Credit type buttons set buyType or sellType, relabel the holdings tab and move between the
     * holdings, liability and available views when one of them is shown; each re-queries the max
     * quantity because the order-type character changes.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId)
        {
            case R.id.pb_zq_rzrq_ptmr_radio:
            {
                buyType = typeNormalBuy;
                rbHolding.setText(activity.getResources().getString(R.string.IDS_GP_CC));
                if(currentViewType == 5)//在负债界面
                {
                    switchView(1, true);
                    requestHoldStock(null, null);
                }
                requestMaxAmountDelayed(100L);
            }
            break;
            case R.id.pb_zq_rzrq_rzmr_radio:
            {
                buyType = typeFinancingBuy;
                rbHolding.setText(activity.getResources().getString(R.string.IDS_GP_CC));
                if(currentViewType == 5)//在负债界面
                {
                    switchView(1, true);
                    requestHoldStock(null, null);
                }
                requestMaxAmountDelayed(100L);
            }
            break;
            case R.id.pb_zq_rzrq_mqhq_radio:
            {
                buyType = typeBuyReturnStock;
                rbHolding.setText(activity.getResources().getString(R.string.IDS_GP_FZ));
                if(currentViewType == 1)//在持仓界面
                {
                    switchView(VIEW_LIABILITY, true);
                    requestLiability();
                }
                requestMaxAmountDelayed(100L);
            }
            break;
            case R.id.pb_zq_rzrq_ptmc_radio:
            {
                sellType = typeNormalSell;
                rbHolding.setText(activity.getResources().getString(R.string.IDS_GP_CC));
                if(currentViewType == 6)//在可用界面
                {
                    switchView(1, true);
                    requestHoldStock(null, null);
                }
                requestMaxAmountDelayed(100L);
            }
            break;
            case R.id.pb_zq_rzrq_rqmc_radio:
            {
                sellType = typeShortSell;
                rbHolding.setText(activity.getResources().getString(R.string.IDS_GP_KR));
                if(currentViewType == 1)//在持仓界面
                {
                    switchView(VIEW_AVAILABLE, true);
                    requestAvailable();
                }
                requestMaxAmountDelayed(100L);
            }
            break;
            case R.id.pb_zq_rzrq_mqhk_radio:
            {
                sellType = typeSellRepay;
                rbHolding.setText(activity.getResources().getString(R.string.IDS_GP_CC));
                if(currentViewType == 6)//在可用界面
                {
                    switchView(1, true);
                    requestHoldStock(null, null);
                }
                requestMaxAmountDelayed(100L);
            }
            break;
            case R.id.pb_zq_wd_radio:
                switchView(VIEW_TREND_FIVE, true);
                break;
            case R.id.pb_zq_cc_radio:
                // The holdings tab opens the liability view for buy-to-return, the available view
                // for short sells, and real holdings otherwise, each followed by a fresh query.
                if(buyType == typeBuyReturnStock || sellType == typeShortSell)
                {
                    if(buyType == typeBuyReturnStock)
                    {
                        switchView(VIEW_LIABILITY, true);
                        requestLiability();
                    }
                    else
                    {
                        switchView(VIEW_AVAILABLE, true);
                        requestAvailable();
                    }
                }
                else {
                    switchView(VIEW_HOLDINGS, true);
                    requestHoldStock(null, null);
                }
                break;
            case R.id.pb_zq_kc_radio:
                switchView(VIEW_KLINE, true);
                requestTodayOrders();
                break;
            case R.id.pb_zq_zs_radio:
                switchView(3, true);
                break;
            case R.id.pb_zq_zx_radio:
                switchView(4, true);
                break;
            default:
                break;
        }

    }


    /**
     * Changes nothing if type is already current; otherwise it creates the target view once,
     * refreshes it and, when bringToFront is set, swaps it into the flipper.
     */
    private void switchView(int type, boolean bringToFront) {
        switch (type)
        {
            case VIEW_TREND_FIVE://趋势五档
                if(currentViewType != type) {
                    currentViewType = type;
                    if(trendFiveView == null) {
                        trendFiveView = new PbZqTrendFiveView(activity, tradeHandler);
                    }
                    // When the upper container is at least 200 dp tall, the five-level view is
                    // fixed at 200 dp and the flipper measures all children.
                    int height = contentView.findViewById(R.id.fragment_up).getHeight();
                    if(PbViewTools.px2dip(activity, height) >= 200)
                    {
                        int newHeight = PbViewTools.dip2px(activity, 200.0f);
                        viewFlipper.setMeasureAllChildren(true);
                        trendFiveView.getLayoutParams().height = newHeight;
                    }

                    updateTrendFive();
                    if (bringToFront) {
                        showView(type, trendFiveView);
                    }
                }
                break;
            case VIEW_HOLDINGS://持仓
                if(currentViewType != type) {
                    currentViewType = type;
                    if(holdView == null) {
                        holdView = new PbZqCCView(activity, tradeHandler);
                    }
                    if (bringToFront) {
                        showView(type, holdView);
                    }

                }
                break;
            case VIEW_KLINE://当日委托
                if(currentViewType != type) {
                    currentViewType = type;
                    if(ordersView == null) {
                        ordersView = new PbZqKCView(activity, tradeHandler);
                    }
                    if (bringToFront) {
                        showView(type, ordersView);
                    }
                }
                break;
            case 3://分时
                if(currentViewType != type) {
                    currentViewType = type;
                    if(trendLineView == null) {
                        trendLineView = new PbTrendLineView(activity, false, false, true, false);
                    }
                    trendLineView.setShowCJE(true);
                    // The trend view is pointed at the current record and a new trend request is
                    // sent on every switch to it.
                    trendLineView.setStockData(currentRecord, null);
                    trendLineView.legendLayout.setVisibility(View.GONE);
                    if (bringToFront) {
                        showView(type, trendLineView);
                    }
                    requestTrend();
                }
                break;
            case VIEW_SELF://自选
                if(currentViewType != type) {
                    currentViewType = type;
                    if(selfView == null)
                    {
                        selfView = new PbZqSelfView(activity, tradeHandler);
                    }
                    selfView.refresh();
                    if (bringToFront) {
                        showView(type, selfView);
                    }
                }
                break;
            case VIEW_LIABILITY://负债
                if(currentViewType != type) {
                    currentViewType = type;
                    if(liabilityView == null) {
                        liabilityView = new PbZqFZView(activity, tradeHandler);
                    }
                    liabilityView.refreshList();
                    if (bringToFront) {
                        showView(type, liabilityView);
                    }
                }
                break;
            case VIEW_AVAILABLE://可用
                if(currentViewType != type) {
                    currentViewType = type;
                    if(availableView == null)
                    {
                        availableView = new PbZqKYView(activity, tradeHandler);
                    }
                    availableView.refresh();
                    if (bringToFront) {
                        showView(type, availableView);
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Keeps exactly one child in the flipper: the new view is added, shown, and the old child at
     * index 0 removed, so later code can find the visible view at child 0.
     */
    private void showView(int type, View view) {
        if (type != shownViewType) {
            viewFlipper.addView(view);

            shownViewType = type;

            viewFlipper.showNext();
            viewFlipper.removeViewAt(0);
        }
    }

    private void requestTrend() {
        //请求分时数据
        JSONObject jTreTrend = new JSONObject();
        // All four range values are 0; the request number is stored in slot 0 so the handler drops
        // replies to earlier trend requests.
        jTreTrend.put("4", 0);//开始时间，默认0
        jTreTrend.put("5", 0);//结束时间，默认0
        jTreTrend.put("6", 0);//开始位置，默认0
        jTreTrend.put("7", 0);//数据个数，默认0

        String sRequest = jTreTrend.toJSONString();

        if (hqModule.mModuleObj != null && currentCode != null) {
            requestNos[0] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(ownerId, receiverId, currentCode.MarketID, currentCode.ContractID, sRequest);
        }
    }

    /**
     * 返回毫秒
     * @param jWT_Item
     * @param stockRecord
     * @return
     */
    private long getOrderQueryDelay(JSONObject jWT_Item, PbStockRecord stockRecord)
    {
        // Picks the delay before re-querying orders: an order whose "127" status starts with
        // anything other than '0' gives 2000 ms, and an open order gives 1000 ms or 0 depending on
        // how its price sits against the latest and average prices.
        char mWTZT = '0';

        String zt = jWT_Item.getAsString("127");

        if(zt != null && zt.length() > 0)
        {
            mWTZT = zt.charAt(0);
        }

        if('0' != mWTZT && mWTZT != '\0')
        {
            return 2000;
        }

        // A side value of 0 in "117" means buy.
        boolean bBuyType = PbSTD.StringToValue(jWT_Item.getAsString("117")) == 0.0f;

        float wt_price = PbSTD.StringToValue(jWT_Item.getAsString("129"));

        float new_price = PbViewTools.getFloatByFieldID(5, stockRecord);//最新价

        float avg_price = (float)stockRecord.HQRecord.currentCJAveragePrice;

        float risk_buy;

        float risk_sell;

        float waste_buy;

        float waste_sell;

        if(bBuyType)//买
        {
            // Without an ask price a buy order returns 0, and without a bid price a sell order
            // does the same.
            if(stockRecord.HQRecord.sellPrice[0] < 1){
                return 0;}
            risk_buy = wt_price - new_price;
            waste_buy = wt_price - avg_price;

            // A buy above the latest price by more than 0.00009, or above a non-zero average,
            // gives 1000; for example a buy at 10.05 with latest 10.00 has risk 0.05 and returns
            // 1000.
            if(risk_buy > 0.00009f || (waste_buy > 0.00009f && 0 != avg_price))
            {
                return  1000;
            }
            // Since && binds tighter than ||, this is: risk within the tolerance, or waste within
            // the tolerance with a non-zero average; either then returns 1000 only when the
            // current volume is positive.
            if(risk_buy <= 0.00009f && risk_buy > -0.00009f || (waste_buy <= 0.00009f && waste_buy > -0.00009f) && 0 != avg_price)
            {
                if(stockRecord.HQRecord.currentCJ > 0)
                    return  1000;
                else {
                    return  0;
                }
            }
        }
        else//卖
        {
            if(stockRecord.HQRecord.buyPrice[0] < 1){return 0;}
            risk_sell = new_price - wt_price;
            waste_sell = avg_price - wt_price;

            // Sells use the mirrored differences, latest minus order price and average minus order
            // price, with the same thresholds.
            if(risk_sell > 0.00009f || (waste_sell > 0.00009f && 0 != avg_price))
            {
                return  1000;
            }
            if(risk_sell <= 0.00009f && risk_sell > -0.00009f || (waste_sell <= 0.00009f && waste_sell > -0.00009f) && 0 != avg_price)
            {
                if(stockRecord.HQRecord.currentCJ > 0)
                    return  1000;
                else {
                    return 0;
                }
            }
        }

        return  0;
    }


    /**
     * Schedules a repeating task, but the task stops its own timer on first run, so one orders
     * query is sent after orderQueryInterval; later push updates start the timer again.
     */
    private void startOrderQueryTimer() {
        if(orderQueryInterval > 0)
        {
            stopOrderQueryTimer();
            orderQueryTimer = new Timer();
            orderQueryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    stopOrderQueryTimer();
                    //委托查询
                    requestTodayOrders();
                }
            }, orderQueryInterval, orderQueryInterval);
        }
    }

    /**
     * Cancels and forgets the order query timer.
     */
    private void stopOrderQueryTimer() {
        if (orderQueryTimer != null)
            orderQueryTimer.cancel();
        orderQueryTimer = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The gesture detector sees every touch for flings, and the same event is handed to the
        // flipper's visible child so its lists still scroll; returning false leaves the flipper's
        // own handling in place.
        gestureDetector.onTouchEvent(event);
        //解决事件冲突
        View currentView = viewFlipper.getChildAt(0);

        if(currentView != null) {
            currentView.dispatchTouchEvent(event);
        }
        return false;
    }

    /**
     * Mode 0 reads the key as a fraction of the max, mode 1 as a money amount, mode 2 as a fixed
     * share count; any other mode leaves the amount unchanged.
     */
    protected void fillAmountByKey(int which) {
        if (countKeyBoard != null) {
            switch (countKeyBoard.getMode()) {
                case 0: {
                    fillAmountByRatio(which);
                }
                break;
                case 1: {
                    fillAmountByMoney(which);
                }
                break;
                case 2: {
                    fillAmountByCount(which);
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Buy keys 0, 1 and 2 divide the buy max by 4, 3 and 2 and round down to whole hundreds; key 3
     * keeps divisor 1 and still rounds. A max of 2350 with key 1 gives 2350 / 3 = 783, then 700.
     */
    protected void fillAmountByRatio(int which) {
        int amount = 0;

        if(isBuy)
        {
            int max = maxAmounts[0];

            if (max == 0) {
                etAmount.setText("0");
                return;
            }

            int divisor = 1;
            switch (which) {
                case 0:
                    divisor = 4;
                    break;
                case 1:
                    divisor = 3;
                    break;
                case 2:
                    divisor = 2;
                    break;
                default:
                    break;
            }
            amount = max / divisor / 100 * 100;
        } else {
            // Sells use the held available quantity: key 0 gives max / 400 * 100, so 2350 gives
            // 500; key 3 sells the whole quantity without rounding.
            int max = getHoldAvailableAmount();

            if (max == 0) {
                etAmount.setText("0");
                return;
            }

            switch (which) {
                case 0:
                    amount = max / 400 * 100;
                    break;
                case 1:
                    amount = max / 300 * 100;
                    break;
                case 2:
                    amount = max / 200 * 100;
                    break;
                case 3:
                    amount = max;
                    break;
                default:
                    amount = 0;
                    break;
            }
        }

        etAmount.setText(PbSTD.IntToString(amount));
    }

    private void fillAmountByMoney(int which) {
        // A price equal to "市价" is replaced by the latest price; otherwise the text is parsed as a
        // number.
        String strPrice = getOrderPrice(tradeType);

        float f = 0.0f;

        if ("市价".equalsIgnoreCase(strPrice)) {
            f = PbViewTools.getFloatByFieldID(5, currentRecord);
        } else {
            f = PbSTD.StringToValue(strPrice);
        }

        String str_multi = countKeyBoard.getFixMoneyUnit();

        int[] arrays = countKeyBoard.getFixMoneyValues();

        float multi = 1;

        // A unit of "万元" multiplies the key's value by 10000; with value 1 and price 12.5 the
        // amount is 10000 / 12.5 = 800, already a whole hundred.
        if ("万元".equalsIgnoreCase(str_multi)) {
            multi = 10000.0f;
        }

        float nValue = 0.0f;
        int amount = 0;

        switch (which) {
            case 0: {
                nValue = arrays[0];
                nValue *= multi;
                amount = (int) (nValue / f);
                // 按100股取整
                amount = amount / 100 * 100;
            }
            break;
            case 1: {
                nValue = arrays[1];
                nValue *= multi;
                amount = (int) (nValue / f);
                amount = amount / 100 * 100;
            }
            break;
            case 2: {
                nValue = arrays[2];
                nValue *= multi;
                amount = (int) (nValue / f);
                amount = amount / 100 * 100;
            }
            break;
            case 3: {
                nValue = arrays[3];
                nValue *= multi;
                amount = (int) (nValue / f);
                amount = amount / 100 * 100;
            }
            break;
            default:
                amount = 0;
                break;
        }

        etAmount.setText(PbSTD.IntToString(amount));
    }

    private void fillAmountByCount(int which) {
        // A unit of "万股" multiplies by 10000, so a key value of 2 fills 20000; other units use the
        // value as is.
        String strMulti = countKeyBoard.getFixCountUnit();
        int multi = 1;

        if (strMulti.equalsIgnoreCase("万股")) {
            multi = 10000;
        }

        int[] arr = countKeyBoard.getFixCountValues();
        int value = 0;

        switch (which) {
            case 0: {
                value = multi * arr[0];
            }
            break;
            case 1: {
                value = multi * arr[1];
            }
            break;
            case 2: {
                value = multi * arr[2];
            }
            break;
            case 3: {
                value = multi * arr[3];
            }
            break;
            default:
                value = 0;
                break;
        }

        etAmount.setText(PbSTD.IntToString(value));
    }

    /**
     * Shows the estimate for a price and amount and posts its removal three seconds later; a
     * pending removal is cancelled first, so repeated edits keep the popup up, and a "市价" price
     * shows nothing.
     */
    private void showEstimate(int amount) {
        if (currentCode != null) {
            cancelEstimateDismiss();

            String price = getOrderPrice(tradeType);

            if (!"市价".equalsIgnoreCase(price)) {
                showEstimatePopup(amount, PbSTD.StringToValue(price));

                tradeHandler.postDelayed(dismissPopupRunnable, 1000 * 3);
            }
        }
    }

    /**
     * Removes only the pending dismissal runnable.
     */
    private void cancelEstimateDismiss() {
        tradeHandler.removeCallbacks(dismissPopupRunnable);
    }

    /**
     * Only shown while the activity window has focus; the layout and text view are built once, and
     * the popup is created on first use and re-shown under the amount field after that.
     */
    private void showEstimatePopup(int amount, float price) {
        if (getActivity() != null && getActivity().hasWindowFocus()) {
            if (estimatePopup != null && estimatePopup.isShowing()) {
                estimatePopup.dismiss();
            }

            if (popLayout == null || popText == null) {
                popLayout = new LinearLayout(activity);
                popLayout.setBackground(getResources().getDrawable(R.drawable.pb_jy_zq_order_price_pop));
                popLayout.setGravity(Gravity.CENTER);
                //添加文本控件
                popText = new TextView(activity);
                popText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                popText.setTextColor(Color.WHITE);
                popText.setGravity(Gravity.CENTER);
                popLayout.addView(popText);
            }

            // 根据数量和价格设置对应的字符串.
            popText.setText(getEstimateText(amount, price));

            if (estimatePopup == null) {
                estimatePopup = new PopupWindow(popLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                estimatePopup.setFocusable(false);
                estimatePopup.setOutsideTouchable(true);
                estimatePopup.setBackgroundDrawable(new BitmapDrawable());
                estimatePopup.showAsDropDown(etAmount);
            } else {
                if (!estimatePopup.isShowing()) {
                    estimatePopup.showAsDropDown(etAmount);
                }
            }
        }
    }

    /**
     * isRepoAmount, isRepoPrice and isRepoOrder all return isBondRepo.
     */
    private boolean isRepoAmount() {
        return isBondRepo;
    }

    private boolean isRepoPrice() {
        return isBondRepo;
    }

    private boolean isRepoOrder() {
        return isBondRepo;
    }

    /**
     * 金额的时候， 单位都是元.
     *
     * @param amount 以股票的数量来计算。
     * @param price
     * @return
     */
    private String getEstimateText(int amount, float price) {
        // 债券逆回购按每手面值计算
        double result = amount * (isRepoAmount() ? getNameTableItem().VolUnit * 1.0f : price);
        // Repo codes value each unit at the name table's VolUnit, other codes at the price; 500 at
        // 12.34 gives 6170.0, shown as "6,170.00", and 0.5 formats as ".50", so a leading "0" is
        // added.
        String info = "0.00";

        if (result != 0) {
            DecimalFormat format = new DecimalFormat("#,###.00");

            info = format.format(result);
            if (result < 1) {
                info = "0" + info;
            }
        }

        return "预估：" + info + "元";
    }

    /**
     * Each call replaces any earlier wait: it closes the old dialog, marks the order unfinished,
     * shows a non-cancellable dialog on the current activity and restarts the timeout of
     * getWtTimeout seconds.
     */
    protected void showLoading() {
        dismissLoading();

        wtFinished = false;

        if(loadingDialog == null)
        {
            loadingDialog = new Dialog(PbActivityStack.getInstance().getCurrentActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }

        loadingDialog.show();

        if (wtTimeoutTimer != null) {
            wtTimeoutTimer.cancel();
        }

        wtTimeoutTimer = null;

        wtTimeoutTimer = new Timer();

        // When the timeout fires the work is posted to the handler 500 ms later, and a connection
        // error -2000 is raised only if no reply marked the order finished meanwhile.
        wtTimeoutTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if(tradeHandler != null) {
                    tradeHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                                dismissLoading();
                                if (!wtFinished) {
                                    tradeHandler.sendTradeConnectError(-2000, ownerId, receiverId, PbJYDataManager.getInstance().getCurrentTradeData().cid);
                                }
                            }
                        }
                    }, 500);
                }
            }

        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    /**
     * Cancels the timeout and discards the dialog, so the next showLoading builds a new one on
     * whatever activity is current.
     */
    protected void dismissLoading() {
        if (wtTimeoutTimer != null) {
            wtTimeoutTimer.cancel();
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * A fling more horizontal than vertical and over 100 dp moves through the tabs in order
     * five-level, holdings, orders, trend, self-selected, wrapping at both ends: a leftward swipe
     * goes back one tab, a rightward swipe forward.
     */
    class PbZqGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float x = e1.getX() - e2.getX();
            float y = e1.getY() - e2.getY();
            int distance = PbViewTools.px2dip(activity, Math.abs(x));

            if(Math.abs(y) < Math.abs(x) && distance > 100){
                PbLog.d("FILL:", velocityY+":"+velocityX);
                if(x > 0){
                    if(shownViewType == VIEW_TREND_FIVE)
                    {
                        rbFiveLevel.setChecked(false);
                        rbSelf.setChecked(true);
                        // Checking the radio button also fires the group listener, and switchView
                        // returns early once the type is current, so the direct call does not add
                        // the view twice.
                        onCheckedChanged(null,R.id.pb_zq_zx_radio);
                    }
                    else if(shownViewType == VIEW_HOLDINGS || shownViewType == VIEW_LIABILITY || shownViewType == VIEW_AVAILABLE)
                    {
                        rbHolding.setChecked(false);
                        rbFiveLevel.setChecked(true);
                        onCheckedChanged(null,R.id.pb_zq_wd_radio);
                    }
                    else if(shownViewType == VIEW_KLINE)
                    {
                        rbOrders.setChecked(false);
                        rbHolding.setChecked(true);
                        onCheckedChanged(null,R.id.pb_zq_cc_radio);
                    }
                    else if(shownViewType == 3)
                    {
                        rbTrend.setChecked(false);
                        rbOrders.setChecked(true);
                        onCheckedChanged(null,R.id.pb_zq_kc_radio);
                    }
                    else if(shownViewType == VIEW_SELF)
                    {
                        rbSelf.setChecked(false);
                        rbTrend.setChecked(true);
                        onCheckedChanged(null,R.id.pb_zq_zs_radio);
                    }
                }
                else {
                    if(shownViewType == VIEW_TREND_FIVE)
                    {
                        rbFiveLevel.setChecked(false);
                        rbHolding.setChecked(true);
                        onCheckedChanged(null,R.id.pb_zq_cc_radio);
                    }
                    else if(shownViewType == VIEW_HOLDINGS || shownViewType == VIEW_LIABILITY || shownViewType == VIEW_AVAILABLE)
                    {
                        rbHolding.setChecked(false);
                        rbOrders.setChecked(true);
                        onCheckedChanged(null,R.id.pb_zq_kc_radio);
                    }
                    else if(shownViewType == VIEW_KLINE)
                    {
                        rbOrders.setChecked(false);
                        rbTrend.setChecked(true);
                        onCheckedChanged(null,R.id.pb_zq_zs_radio);
                    }
                    else if(shownViewType == 3)
                    {
                        rbTrend.setChecked(false);
                        rbSelf.setChecked(true);
                        onCheckedChanged(null,R.id.pb_zq_zx_radio);
                    }
                    else if(shownViewType == VIEW_SELF)
                    {
                        rbSelf.setChecked(false);
                        rbFiveLevel.setChecked(true);
                        onCheckedChanged(null,R.id.pb_zq_wd_radio);
                    }
                }

            }
            return true;
        }

        /**
         * Claims every scroll so the flipper does not drag between views.
         */
        @Override
        public boolean onScroll(MotionEvent e1,MotionEvent e2,float distanceX,
                                float distanceY){
            return true;
        }
    }

    /**
     * Keeps the cursor at the end of the price and recomputes the estimate when the text really
     * changed and a record is loaded.
     */
    class ZQPriceTextWatcher implements TextWatcher {

        private String oldText;//原来的值
        private EditText priceText;//价格
        private EditText amountText;//数量

        public ZQPriceTextWatcher(EditText et, EditText amount) {
            priceText = et;
            amountText = amount;
        }

        @Override
        public void afterTextChanged(Editable arg0) {

            int len = priceText.getText().length();
            priceText.setSelection(len);

            //在数据改变的情况下，刷新预估金额
            if(len > 0 && currentRecord != null && !priceText.getText().toString().trim().equalsIgnoreCase(oldText)) {
                int cout = PbSTD.StringToInt(amountText.getText().toString().trim());
                showEstimate(cout);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            oldText = String.valueOf(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    /**
     * Keeps the cursor at the end of the amount and shows a new estimate on every non-empty change
     * while a record is loaded.
     */
    class ZQAmountTextWatcher implements TextWatcher {

        private String oldText;
        private EditText amountText;

        public ZQAmountTextWatcher(EditText et) {
            amountText = et;
        }

        @Override
        public void afterTextChanged(Editable arg0) {

            int len = amountText.getText().length();
            amountText.setSelection(len);

            if(len > 0 && currentRecord != null) {
                int cout = PbSTD.StringToInt(amountText.getText().toString().trim());

                showEstimate(cout);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            oldText = String.valueOf(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }


    /**
     * Reruns the code search on every change of codeInput and toggles the clear icon; when the old
     * text equalled the record's contract name and the length changed, the selected code is
     * dropped here and globally.
     */
    class OptionTextWatcher implements TextWatcher {

        private String oldText;
        private EditText inputText;
        private TextView labelView;

        public OptionTextWatcher(EditText et, TextView tv) {
            inputText = et;
            labelView = tv;
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            int len = inputText.getText().length();
            inputText.setSelection(len);

            if (oldText != null && !oldText.isEmpty() && oldText.length() != inputText.length() &&
            currentCode != null && currentRecord != null && currentRecord.ContractName.equals(oldText)) {
                currentCode = null;
                currentRecord = null;
                //清空全局
                PbGlobalData.getInstance().setCurrentOption(currentCode);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            oldText = String.valueOf(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                ivClear.setVisibility(View.VISIBLE);
            } else {
                ivClear.setVisibility(View.GONE);
            }
            // Runs on programmatic setText as well as key presses, so writing a code into the
            // field also refreshes the search results.
            searchCode(inputText.getText().toString());
        }
    }

    /**
     * Moves the cursor to the end and clears the linked view when the text empties; both uses in
     * this class pass null, so only the cursor move happens.
     */
    class TradeTextWatcher implements TextWatcher {

        private EditText editText;
        private TextView linkedView;

        public TradeTextWatcher(EditText et, TextView tv) {
            editText = et;
            linkedView = tv;
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            int len = editText.getText().length();
            editText.setSelection(len);

            if (len == 0 && linkedView != null) {
                linkedView.setText("");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }
    }
}
