package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbQqCCView;
import com.galrero.pbmobile.customui.PbQqKCView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbQqSelfView;
import com.galrero.pbmobile.customui.PbQqTrendFiveView;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Serves as its own click, touch, item-click and radio-group listener, and as the AfterCheck
 * callback whose onProceed or onCancel ProfitCheckManager calls once its check is done.
 */
public class PbQQTradeOrderFragment extends PbBaseFragment implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, ProfitCheckManager.AfterCheck {
    public static final int VIEW_CC_MODE = 0;     // 持仓界面
    public static final int VIEW_KC_MODE = 1;     // 空仓界面
    /**
     * Modes 3 and 4 have no constant: onCheckedChanged passes VIEW_TREND_MODE + 1 for the trend
     * line view and VIEW_TREND_MODE + 2 for the watchlist view, and the handler tests
     * currentViewMode against 3 and 4 directly.
     */
    public static final int VIEW_TREND_MODE = 2;
    /**
     * Layout choices for the four order buttons, passed to pickButtonIds; that method maps only
     * the first two to a button order, and any other value gives null.
     */
    private static final int ORDER_MODE_FIRST = 1;
    private static final int ORDER_MODE_SECOND = 2;
    private static final int ORDER_MODE_THIRD = 3;
    private static final int ORDER_MODE_FOURTH = 4;
    /**
     * Values 102 to 105 are used both as orderState values and as order types passed to
     * prepareOrder and sendOrder; 104 comes from buy2OpenView and 105 from sell2CloseView, and
     * they take the same direction and offset as 100 and 101.
     */
    public static final int ORDER_STATE_SELL_OPEN = 102;
    public static final int ORDER_STATE_BUY_CLOSE = 103;
    public static final int ORDER_STATE_BUY_2OPEN = 104;
    public static final int ORDER_STATE_SELL_2CLOSE = 105;
    /**
     * Default orderState, in which every order button is enabled; it is restored on option
     * switches, on hiding unless covered mode is on, and at the start of most order paths.
     */
    public static final int ORDER_STATE_IDLE = 106;
    public static final String TAG = "PbQQTradeOrderFragment";
    /**
     * These five values match selectedPosition 0 to 4; getPriceByDirection reads modes 3 and 4
     * from quote fields 70 and 71, the same fields updateStockInfoViews shows in limitUpText and
     * limitDownText.
     */
    public static final int PRICE_MODE_OPPONENT = 0; // 对手价
    public static final int PRICE_MODE_LATEST = 1; // 最新价
    public static final int PRICE_MODE_ORDER_BOOK = 2; // 挂单价
    public static final int PRICE_MODE_CUSTOM_A = 3;
    public static final int PRICE_MODE_CUSTOM_B = 4;
    /**
     * Order types for the first two logical buttons; together with the two state constants above
     * they make up the orderTypes table that the four order buttons index into.
     */
    public static final int ORDER_BUY_OPEN = 100;
    public static final int ORDER_SELL_CLOSE = 101;
    // 界面中的全平委托记录
    public PbTradeLocalRecord orderRecord;
    // 用于快捷反手的记录
    public PbTradeLocalRecord reverseRecord;
    /**
     * Request numbers of split orders queued by sendSplitOrders; the 6021 reply branch removes
     * each returning number and, when the list becomes empty, clears the loading state and asks
     * for the entrust list again.
     */
    public ArrayList<Integer> cancelRequestNos;
    /**
     * Request numbers of split orders that submitOrder sends for a record that is not closing a
     * position.
     */
    public ArrayList<Integer> splitRequestNos;
    public ArrayList<String> pendingTips;
    private PbAutoScaleTextView optionChooseText;
    private PbAutoScaleTextView sellPriceText;
    private PbAutoScaleTextView buyPriceText;
    private TextView sellPriceLabel;
    private TextView buyPriceLabel;
    private TextView latestPriceText;
    private TextView changeRateText;
    private TextView limitUpText;
    private TextView limitDownText;
    private TextView priceTypeText;
    public View rootView;
    View lay5View;
    View lay4View;
    ViewFlipper orderFlipper;
    public TextView frontOptionName;
    public TextView frontOptionPrice;
    public TextView behindOptionName;
    public TextView behindOptionPrice;
    private View sell2CloseView;
    private TextView orderPriceText1;
    private TextView orderPriceText2;
    private TextView orderPriceText3;
    private TextView orderPriceText4;
    private TextView orderLabelText1;
    private TextView orderLabelText2;
    private TextView orderLabelText3;
    private TextView orderLabelText4;
    private TextView buy2OpenText;
    private TextView sell2CloseText;
    private ArrayList<PbTradeZJRecord> fundRecords;
    private TextView availableFundLabel;
    private TextView availableFundText;
    private TextView riskLabel;
    private TextView riskText;
    private TextView[] fundLabels;
    private TextView[] fundValues;
    private RadioGroup viewChooseGroup;
    private RadioButton ccRadio;
    private RadioButton wdRadio;
    private PbQqSJPopWindow pricePopup;
    private PbTrendLineView trendLineView;
    private PbQqTrendFiveView trendFiveView;
    private TextView priceStepDownText;
    private TextView priceStepUpText;
    private TextView maxBuyAmountText;
    private TextView maxSellAmountText;
    private TextView maxBuyOpenAmountText;
    private TextView maxSellOpenAmountText;
    private RelativeLayout maxBuyOpenLayout;
    private RelativeLayout maxSellOpenLayout;
    private TextView amountStepUpText;
    private TextView amountStepDownText;
    private View priceTypeView;
    // 价格和数量
    private EditText priceEdit;
    private EditText amountEdit;
    private EditText takeProfitEdit;
    private EditText stopLossEdit;
    private View reducePriceView;
    private View addPriceView;
    private View addAmountView;
    private View reduceAmountView;
    // 备兑
    private CheckBox coverCheck;
    private CheckBox stopProfitCheck;
    private View order1Button;
    private View order2Button;
    private View order3Button;
    private View order4Button;
    private View buy2OpenView;
    /**
     * Request numbers by slot, compared with the requestNO of each reply: 0 option trend, 1 quote
     * subscription, 2 holds, 4 underlying trend, 5 form order, 6 and 8 max buy and sell amounts,
     * 10 full-close order, 11 other record orders, 12 single cancel.
     */
    private int[] requestNos = new int[20];
    /**
     * Shared list obtained from PbGlobalData in initView; the handler clears and refills it in
     * place and appendTrendRecord extends it, so any view holding the same list sees the new data.
     */
    private ArrayList<PbTrendRecord> trendRecords;
    // 标的正股的分时
    private ArrayList<PbTrendRecord> stockTrendRecords;
    private PbAlertDialog confirmDialog;
    private PbAlertDialog errorDialog;
    /**
     * Four amounts taken from field 250 of 6044 replies, with the slot chosen by request number;
     * applyMaxAmounts shows index 0 as max buy and index 2 as max sell.
     */
    private int[] maxAmounts;
    private ArrayList<PbCodeInfo> optionList;
    private PbQqCCView ccView;
    private PbQqKCView kcView;
    private PbQqSelfView selfView;
    // FOK标志
    private ImageView fokImage;
    /**
     * Trade hold reply whose "data" array holds one row per position; rows are read through fields
     * 54 (market), 63 (code), 112, 125, 135, 136 and 137.
     */
    private JSONObject holdStockJson;  // 持仓数据
    private JSONObject moneyJson; // 资金数据
    /**
     * Cached entrust rows from GetDRWT_CD, replaced on every 6019 reply and scanned on each quote
     * push to decide whether the entrust list must be refreshed soon.
     */
    private JSONArray drwtArray;
    // 键盘对象
    private com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard priceKeyboard;
    private com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard countKeyboard;
    private View leftBackView;
    private View rightNextView;
    private ImageView leftBackImage;
    private ImageView rightNextImage;
    // 买卖方向
    private char orderDirection;
    // 开平标志
    private char offsetFlag;
    /**
     * Price text fixed when the order is prepared and sent unchanged by submitFromForm, so a quote
     * that moves while the confirm dialog is open does not change the order price.
     */
    private String orderPriceStr;
    /**
     * Per-lot value read from field 280 by refreshPriceTick; sendOrder multiplies it by the amount
     * to show a margin for non-covered sell-open orders.
     */
    private float unitMultiplier;
    /**
     * Both ids are set to 802201 in initView and passed with every quote and trade request, so
     * replies find their way back to this page.
     */
    private int requestModuleId;
    private int requestFuncId;
    private PbModuleObject hqModule;
    private PbModuleObject tradeModule;
    // 下单进度条
    private Dialog loadingDialog;
    // 当前选中的持仓索引
    private int holdIndex = -1;
    /**
     * Mode of the view actually shown in orderFlipper; swapView updates it, while viewMode records
     * the mode last asked for.
     */
    private int currentViewMode = 0;
    private boolean viewReady = false;
    private PbCodeInfo currentCode = null;
    private PbStockRecord currentRecord = null;
    // 当前期权对应的标的
    private PbStockRecord underlyingRecord = null;
    /**
     * Toggled by the keyboard's FOK key; computePriceTypeCode turns it into 'q' only when no
     * market price type is chosen, and applyPriceText clears it when a market type is chosen.
     */
    public boolean fokEnabled = false;
    /**
     * Set by the cover check box and by hold selection; it decides the bdFlag of new orders, which
     * hold rows computeHoldAmounts counts, and whether the max-buy query is sent.
     */
    private boolean coveredMode = false;
    // 跳价
    private float priceTick = 0.0001F;
    /**
     * Starting value only; updateContractInfo replaces it with the PriceDecimal of the current
     * record.
     */
    private int priceDecimals = 4;
    /**
     * Step of the amount plus and minus buttons, read once from the DefaultOrderCount_AddNum_QQ
     * preference in initView.
     */
    private int amountStep = 1;
    ArrayList<Integer> cancelRequestNosBatch = new ArrayList<>();
    /**
     * Decides which popup name table applyPriceText searches: 3 for markets 1021 and 1091, which
     * use the best-price tables, and 2 for other markets, which use the remaining-limit tables.
     */
    private int priceMode = 2;
    public int viewMode = 0;
    /**
     * Timers for the delayed max-amount query, the entrust refresh and the loading-dialog timeout;
     * java.util.Timer runs their tasks on its own thread, not on the handler's thread.
     */
    private Timer delayTimer = null;
    private Timer pendingTimer = null;
    private Timer priceUpdateTimer = null;
    private Timer timeoutTimer = null;
    private Timer refreshTimer = null;
    /**
     * Delay set from computeTriggerDelay in the quote push; zero leaves startRefreshTimer doing
     * nothing.
     */
    private long refreshIntervalMs = 0L;
    /**
     * Position of the current contract in optionList, used to step to the next or previous option
     * and to enable the arrow buttons.
     */
    private int optionIndex = 0;
    /**
     * Quotes of the options on either side of the current one in optionList, or null when there is
     * none or the lookup fails.
     */
    private PbStockRecord prevOptionRecord = null;
    private PbStockRecord nextOptionRecord = null;
    private int orderState = ORDER_STATE_IDLE;
    /**
     * Both come from the QQOrderUiStyle preference: value 3 selects the four-button layout and the
     * compact hold view, and any other value selects the layout with the extra buy2Open and
     * sell2Close buttons.
     */
    private boolean newOrderStyle = true;
    private boolean compactStyle = true;
    // 当前价格类型的索引，-1 表示手动输入的限价
    private int selectedPosition = -1;
    /**
     * When set, each price derived from a book or last price is moved one priceTick further in the
     * order's direction (up for buys, down for sells); setPriceOrderMode clears it, so callers
     * that want to keep it save and restore it.
     */
    private boolean chaoyiMode = false;
    /**
     * Maps layout slot to logical button: activeButtonIds[k] is the 1-based index into orderTypes
     * of the order placed in the view qq_order_(k+1). Mode B swaps the middle two, so slot 2 holds
     * sell-open and slot 3 holds sell-close.
     */
    private int[] buttonIdsModeA = {1, 2, 3, 4};
    private int[] buttonIdsModeB = {1, 3, 2, 4};
    private int[] orderTypes = {ORDER_BUY_OPEN, ORDER_SELL_CLOSE, ORDER_STATE_SELL_OPEN, ORDER_STATE_BUY_CLOSE};
    private int[] activeButtonIds = null;
    /**
     * Only read through getHoldIndex.
     */
    private int[] holdIndexes = new int[4];
    // 标识委托请求是否已返回
    private boolean requestFinished = true;
    /**
     * Central dispatcher: what 1 and 100010 change the price type, 504 handles a session timeout,
     * 1000 carries trade and quote replies told apart by functionNO and requestNO, 1002 is a quote
     * push, and what values from 100000 up are actions posted by the hold, entrust and watchlist
     * views.
     */
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message message) {
            if (preHandleMessage(message)) {
                Bundle data = message.getData();
                if (data != null) {
                    int moduleId = data.getInt("moduleId");
                    int reservId = data.getInt("reservId");
                    int requestNo = data.getInt("requestNO");
                    int functionNo = data.getInt("functionNO");
                    data.getInt("isLastPack");
                    data.getInt("size");
                    // Replies from module 90002 are kept only when their reservId equals the
                    // current account id from PbJYDataManager; replies from any other module pass
                    // this test regardless of reservId.
                    if (moduleId != 90002 || reservId == PbJYDataManager.getInstance().getCurrentCid()) {
                        JSONObject jData = (JSONObject) data.getSerializable("jData");
                        switch (message.what) {
                            case 1: {
                                // A label chosen in the price popup arrives in message.obj;
                                // clearing the mode first also clears chaoyiMode, and
                                // applyPriceText then maps the label back to its code.
                                selectedPosition = -1;
                                setPriceOrderMode(-1);
                                String label = (String) message.obj;
                                applyPriceText(label);
                                updatePriceButtons();
                                break;
                            }
                            case 504:
                                // Shows a dialog that cannot be dismissed; confirming it runs the
                                // page command 802002.
                                new PbAlertDialog(PbQQTradeOrderFragment.this.activity).build().setTitle("提示")
                                        .setMessage("在线时间超时，请重新登录")
                                        .setCancelable(false).setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent intent = new Intent();
                                                intent.putExtra("pageId", 802002);
                                                PbUICommand command = new PbUICommand(802002,
                                                        PbQQTradeOrderFragment.this.activity, intent, true);
                                                PbUIManager.getInstance().execUICommand(command);
                                            }
                                        }).show();
                                break;
                            case 1000:
                                if (jData != null) {
                                    // Field "1" of the reply parsed as an int; the order branches
                                    // below treat a negative value as failure and show field "2"
                                    // as the error text.
                                    int result = PbSTD.StringToInt(jData.getAsString("1"));
                                    // The option trend reply starts the underlying trend query at
                                    // once, so both series are loaded one after the other; the
                                    // option series replaces trendRecords only when parsing gives
                                    // a list.
                                    if (requestNos[0] == requestNo && functionNo == 11) {
                                        ArrayList<PbTrendRecord> list = PbHQDataManager.getInstance()
                                                .parseHQTrendData(jData, currentRecord);
                                        queryStockTrend();
                                        if (list != null) {
                                            trendRecords.clear();
                                            trendRecords.addAll(list);
                                        }
                                        // currentViewMode 3 is the trend line view, the only view
                                        // that draws these lists.
                                        if (currentViewMode == 3) {
                                            trendLineView.refreshDefault();
                                        }
                                    } else if (requestNos[4] == requestNo && functionNo == 11) {
                                        // The underlying trend is parsed against underlyingRecord
                                        // to match the contract that queryStockTrend asked for.
                                        ArrayList<PbTrendRecord> list = PbHQDataManager.getInstance()
                                                .parseHQTrendData(jData, underlyingRecord);
                                        if (list != null) {
                                            stockTrendRecords.clear();
                                            stockTrendRecords.addAll(list);
                                        }
                                        if (currentViewMode == 3) {
                                            trendLineView.refreshDefault();
                                        }
                                    } else if (requestNos[2] == requestNo && functionNo == 6014) {
                                        // Hold reply: reloads the hold rows, hands them to the
                                        // hold view and recounts the closable amounts, which also
                                        // updates the order buttons.
                                        holdStockJson = PbJYDataManager.getInstance()
                                                .getCurrentTradeData().GetHoldStock();
                                        refreshHoldStock(false);
                                        computeHoldAmounts();
                                    } else if (functionNo == 6012) {
                                        // Money replies are applied whatever their request number.
                                        updateMoneyData();
                                        refreshFundValues();
                                    } else if (functionNo == 6044) {
                                        // 可买卖数量
                                        JSONArray array = (JSONArray) jData.get("data");
                                        if (array != null && array.size() > 0) {
                                            JSONObject object = (JSONObject) array.get(0);
                                            // Each 6044 reply fills the maxAmounts slot that
                                            // belongs to its request number, and the display is
                                            // refreshed after every reply, so the buy and sell
                                            // amounts may appear one at a time.
                                            if (requestNos[6] == requestNo) {
                                                maxAmounts[0] = Integer.valueOf(object.getAsString("250"));
                                            } else if (requestNos[7] == requestNo) {
                                                maxAmounts[1] = Integer.valueOf(object.getAsString("250"));
                                            } else if (requestNos[8] == requestNo) {
                                                maxAmounts[2] = Integer.valueOf(object.getAsString("250"));
                                            } else if (requestNos[9] == requestNo) {
                                                maxAmounts[3] = Integer.valueOf(object.getAsString("250"));
                                            }
                                            updateMaxAmounts(maxAmounts);
                                        }
                                    } else if (functionNo == 6021 && (requestNo == requestNos[5]
                                            || requestNo == requestNos[10]
                                            || requestNo == requestNos[11])) {
                                        requestFinished = true;
                                        dismissLoadingDialog();
                                        if (result < 0) {
                                            String error = jData.getAsString("2");
                                            showErrorDialog(error);
                                            break;
                                        }
                                        requestEntrustList();
                                        JSONArray array = (JSONArray) jData.get("data");
                                        JSONObject object;
                                        String orderNo;
                                        // Field 65 of the first data row holds the order number
                                        // for the toast; with no rows the toast shows an empty
                                        // number.
                                        if (array != null && array.size() > 0
                                                && (object = (JSONObject) array.get(0)) != null) {
                                            orderNo = object.getAsString("65");
                                        } else {
                                            orderNo = "";
                                        }
                                        String tips = String.format("委托编号：%s", orderNo);
                                        Toast.makeText(PbQQTradeOrderFragment.this.activity, tips,
                                                Toast.LENGTH_SHORT).show();
                                    } else if (functionNo == 6021) {
                                        // Parts of a split order: each returning number is
                                        // removed, and only when the last one is back is the
                                        // loading dialog closed and the list refreshed; a failing
                                        // part shows its error at once, without waiting for the
                                        // others.
                                        if (cancelRequestNos.size() > 0
                                                && cancelRequestNos.contains(requestNo)) {
                                            cancelRequestNos.remove(Integer.valueOf(requestNo));
                                            Log.d("CDLOG", " cd request return. nReqNO:" + requestNo);
                                            if (cancelRequestNos.size() == 0) {
                                                requestFinished = true;
                                                ToastUtils.showToast("委托已发送");
                                                dismissLoadingDialog();
                                                requestEntrustList();
                                            }
                                        }
                                        // This error check runs for any 6021 reply that reached
                                        // this branch, whether or not its number was in
                                        // cancelRequestNos.
                                        if (result < 0) {
                                            String error = jData.getAsString("2");
                                            String message1 = error == null || error.isEmpty() ? "委托失败" : error;
                                            showErrorDialog(message1);
                                        }
                                    } else if (functionNo == 6019) {
                                        // Entrust list reply: ends the pending state, stores the
                                        // cancellable rows for the quote-push scan, then asks for
                                        // money and holds again, so every order or cancel round
                                        // trip ends with fresh funds and positions.
                                        requestFinished = true;
                                        dismissLoadingDialog();
                                        drwtArray = PbJYDataManager.getInstance()
                                                .getCurrentTradeData().GetDRWT_CD();
                                        requestMoney();
                                        requestHoldStock(null, null);
                                        if (currentViewMode == 1) {
                                            refreshKcView();
                                        }
                                        Log.d("CDLOG", " drwt return. reqNo:" + requestNo);
                                    } else if (functionNo == 6022) {
                                        // Batch cancel replies: while onCancelResponse reports
                                        // outstanding requests, the send dialog is shown again,
                                        // which also restarts its timeout, so the timeout counts
                                        // from the latest reply.
                                        if (!onCancelResponse(requestNo)) {
                                            showSendLoadingDialog();
                                            break;
                                        }
                                        Log.d("CDALL", "all cd is back");
                                        requestFinished = true;
                                        dismissLoadingDialog();
                                        String error = jData.getAsString("2");
                                        if (result < 0) {
                                            Toast.makeText(PbQQTradeOrderFragment.this.activity, error,
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(PbQQTradeOrderFragment.this.activity,
                                                    "撤单请求已发送成功", Toast.LENGTH_SHORT).show();
                                        }
                                        // The list is asked for again 1.5 s later, so the cancels
                                        // can take effect before it is fetched.
                                        messageHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                requestEntrustList();
                                            }
                                        }, 1500L);
                                    } else if (functionNo == 9012) {
                                        // 交易成本检查
                                        dismissLoadingDialog();
                                        JSONArray array = (JSONArray) jData.get("data");
                                        if (array != null && array.size() > 0) {
                                            // A value of 1 in field 480 of the first row asks the
                                            // user before going on; any other value, or no rows at
                                            // all, goes straight to onCancel.
                                            if (((JSONObject) array.get(0)).getAsNumber("480").intValue() == 1) {
                                                // Only the positive button goes on to onCancel and
                                                // the order; the negative button leaves the order
                                                // unsent.
                                                new PbAlertDialog(PbActivityStack.getInstance().getCurrentActivity())
                                                        .build()
                                                        .setMessage("该笔交易将无法覆盖交易成本，确定下单吗？")
                                                        .setCancelable(false).setCanceledOnTouchOutside(false)
                                                        .setPositiveButton("确定", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                onCancel();
                                                            }
                                                        }).setNegativeButton("取消", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                    }
                                                }).show();
                                                break;
                                            }
                                            onCancel();
                                            break;
                                        }
                                        onCancel();
                                    }
                                }
                                break;
                            case 1002: {
                                // currentViewMode 4 is the watchlist view, which is refreshed on
                                // every push.
                                if (currentViewMode == 4 && selfView != null) {
                                    selfView.refresh();
                                }
                                PbStockRecord record = new PbStockRecord();
                                // Everything below runs only when the current contract's quote can
                                // be read; the record is replaced by a fresh copy rather than
                                // updated in place.
                                if (currentCode != null && PbHQDataManager.getInstance().getHQData_QQ()
                                        .getData(record, currentCode.MarketID, currentCode.ContractID, false)) {
                                    currentRecord = record;
                                    updateStockInfoViews();
                                    // The new tick is appended to trendRecords even when the trend
                                    // line is not shown, so the series is up to date when the user
                                    // switches to it.
                                    appendTrendRecord(record, true);
                                    if (currentViewMode == 3 && trendLineView != null) {
                                        trendLineView.setStockData(currentRecord, underlyingRecord);
                                        trendLineView.refreshDefault();
                                    }
                                    updateContractInfo("", false);
                                    refreshHoldStock(false);
                                    refreshTrendFive();
                                    PbStockRecord entrustRecord = new PbStockRecord();
                                    // Looks for the first entrust row whose contract has a newly
                                    // updated quote and a positive delay from computeTriggerDelay,
                                    // and schedules one entrust refresh after that delay; rows
                                    // without a fresh quote are skipped.
                                    for (int i = 0; i < drwtArray.size(); i++) {
                                        JSONObject object = (JSONObject) drwtArray.get(i);
                                        String market = object.getAsString("54");
                                        String code = object.getAsString("63");
                                        int hqMarket = PbTradeData.GetHQMarketFromTradeMarket(market, code);
                                        if (PbHQDataManager.getInstance().getHQData_QQ()
                                                .getData(entrustRecord, (short) hqMarket, code, true)
                                                && entrustRecord.HQRecord.bNewUpdated) {
                                            // Example: a row with a non-'0' first char in field
                                            // 127 gives 2000, so the list is asked for again 2 s
                                            // later; the break stops the scan at this row.
                                            long delay = computeTriggerDelay(object, entrustRecord);
                                            if (delay > 0L) {
                                                refreshIntervalMs = delay;
                                                startRefreshTimer();
                                                break;
                                            }
                                        }
                                    }
                                }
                                switch (functionNo) {
                                    // Pushes with function number 56005 are passed with their data
                                    // and reservId to the host activity's processPopWindow.
                                    case 56005:
                                        ((PbBaseActivity) PbQQTradeOrderFragment.this.activity)
                                                .processPopWindow(jData, reservId);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            case 100000:
                                // A hold row was tapped; arg1 is its index in the hold data.
                                selectHoldPosition(message.arg1);
                                break;
                            case 100001:
                                // The hold view asks to close the row in arg1.
                                prepareCloseOrder(message);
                                break;
                            case 100002:
                                // The hold view asks for a quick reverse of the row in arg1.
                                prepareReverseOrder(message);
                                break;
                            case 100010: {
                                // Price type sent with a "sjlx" label; with no label the defaults
                                // from preferences are applied instead, including the saved
                                // over-price flag, which is set after setPriceOrderMode so it
                                // survives.
                                setPriceOrderMode(-1);
                                String label = message.getData().getString("sjlx");
                                if (label != null && !label.isEmpty()) {
                                    applyPriceText(label);
                                } else {
                                    selectedPosition = PbPreferenceEngine.getInstance()
                                            .getInt("MySettingConfig", "DefaultOrderMode_QQ", 0);
                                    chaoyiMode = PbPreferenceEngine.getInstance()
                                            .getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QQ", false);
                                    applyPriceText(PbQqSJPopWindow.REMAIN_LIMIT_NAMES[selectedPosition]);
                                }
                                updatePriceButtons();
                                // The max amounts are blanked and queried again 100 ms later,
                                // since they depend on the price type.
                                showEmptyMaxAmounts();
                                schedulePriceUpdate(100L);
                                break;
                            }
                            case 100011:
                                // arg1 is the index of the entrust row to cancel.
                                confirmSingleCancel(message.arg1);
                                break;
                            case 100013:
                            case 100014:
                            case 100015:
                                // what tells which orders to cancel and arg1 is their count, shown
                                // in the confirm dialog.
                                confirmCancelOrder(message.what, message.arg1);
                                break;
                            case 100020:
                                // arg1 indexes the watchlist after it has been filtered to
                                // options.
                                selectSelfStock(message.arg1);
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
     * Order type saved by prepareOrder and used by onCancel when confirmStep is 0.
     */
    int orderType = ORDER_BUY_OPEN;
    // 0：下单，1：全平，2：快捷反手
    int confirmStep = 0;
    /**
     * Single worker thread, so the requests of a split order are sent one after another in order;
     * onPause waits up to 500 ms on it.
     */
    protected ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Checking the box turns on covered mode and leaves only the sell-open button enabled, plus
     * the buy-close button when the contract already has a covered hold; unchecking restores every
     * button only when the state is idle or covered sell-open.
     */
    private CompoundButton.OnCheckedChangeListener coverCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (isChecked) {
                coveredMode = true;
                orderState = ORDER_STATE_SELL_OPEN;
                if (hasCoveredHold()) {
                    order4Button.setEnabled(true);
                    order3Button.setEnabled(true);
                } else {
                    order4Button.setEnabled(false);
                    order3Button.setEnabled(true);
                }
                order1Button.setEnabled(false);
                order2Button.setEnabled(false);
                buy2OpenView.setEnabled(false);
                sell2CloseView.setEnabled(false);
            } else {
                coveredMode = false;
                if (orderState == ORDER_STATE_IDLE || orderState == ORDER_STATE_SELL_OPEN) {
                    orderState = ORDER_STATE_IDLE;
                    order1Button.setEnabled(true);
                    order4Button.setEnabled(true);
                    order3Button.setEnabled(true);
                    order2Button.setEnabled(true);
                    buy2OpenView.setEnabled(true);
                    sell2CloseView.setEnabled(true);
                }
            }
            // Covered mode changes both the max-amount query and which holds count as closable, so
            // both are redone.
            showEmptyMaxAmounts();
            schedulePriceUpdate(100L);
            computeHoldAmounts();
        }
    };
    private View.OnClickListener keyboardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_price_0:
                case R.id.btn_price_1:
                case R.id.btn_price_2:
                case R.id.btn_price_3:
                case R.id.btn_price_4:
                case R.id.btn_price_5:
                case R.id.btn_price_6:
                case R.id.btn_price_7:
                case R.id.btn_price_8:
                case R.id.btn_price_9: {
                    // When the field is empty or shows a price-type label (selectedPosition not
                    // -1), the digit replaces the text; otherwise it is appended. Example: label
                    // shown and '5' pressed gives "5"; "0.12" and '3' gives "0.123".
                    String number = ((Button) view).getText().toString();
                    if (priceEdit.getText().length() == 0 || selectedPosition != -1) {
                        priceEdit.setText(number);
                    } else {
                        if (number != null) {
                            String curText = priceEdit.getText().toString();
                            String text = curText + number;
                            priceEdit.setText(text);
                        }
                    }
                    // Any typed digit switches to a manual limit price: the mode goes to -1, the
                    // type label becomes limit, the popup selection goes back to its first entry
                    // and the price step buttons are enabled again.
                    setPriceOrderMode(-1);
                    selectedPosition = -1;
                    priceTypeText.setText(activity.getResources()
                            .getString(R.string.IDS_QQ_XianzJia));
                    if (pricePopup != null) {
                        pricePopup.setSelection(0);
                        if (pricePopup.isShowing()) {
                            pricePopup.dismiss();
                        }
                    }
                    reducePriceView.setEnabled(true);
                    addPriceView.setEnabled(true);
                    updatePriceButtons();
                    schedulePriceUpdate(100L);
                }
                break;

                // The decimal point follows the same replace-or-append rule, but leaves the type
                // label and the popup as they are.
                case R.id.btn_price_point: {
                    String number = ((Button) view).getText().toString();
                    if (priceEdit.getText().length() == 0 || selectedPosition != -1) {
                        priceEdit.setText(number);
                    } else {
                        if (number != null) {
                            String curText = priceEdit.getText().toString();
                            String text = curText + number;
                            priceEdit.setText(text);
                        }
                    }
                    setPriceOrderMode(-1);
                    selectedPosition = -1;
                    updatePriceButtons();
                    schedulePriceUpdate(100L);
                }
                break;

                case R.id.btn_price_wc:
                    priceKeyboard.dismiss();
                    break;

                case R.id.btn_price_del: {
                    // A price-type label is cleared in full, while a typed price loses only its
                    // last char; either way the price becomes a manual limit.
                    if (selectedPosition != -1) {
                        // 清空
                        priceEdit.setText("");
                    } else {
                        if (priceEdit.getText().length() > 0) {
                            String text = priceEdit.getText().toString();
                            text = text.substring(0, text.length() - 1);
                            priceEdit.setText(text);
                        }
                    }
                    setPriceOrderMode(-1);
                    selectedPosition = -1;
                    updatePriceButtons();
                    schedulePriceUpdate(100L);
                }
                break;

                case R.id.btn_count_first: {
                    // Preset amounts from preferences, with defaults 5, 10, 15 and 20; each
                    // replaces the current amount text rather than adding to it.
                    String number = String.valueOf(PbPreferenceEngine.getInstance()
                            .getInt("com.zhongxinzhengquan.preference.application", "set_count1_qq", 5));
                    if (number != null) {
                        amountEdit.setText(number);
                    }
                }
                break;
                case R.id.btn_count_second: {
                    String number = String.valueOf(PbPreferenceEngine.getInstance()
                            .getInt("com.zhongxinzhengquan.preference.application", "set_count2_qq", 10));
                    if (number != null) {
                        amountEdit.setText(number);
                    }
                }
                break;
                case R.id.btn_count_third: {
                    String number = String.valueOf(PbPreferenceEngine.getInstance()
                            .getInt("com.zhongxinzhengquan.preference.application", "set_count3_qq", 15));
                    if (number != null) {
                        amountEdit.setText(number);
                    }
                }
                break;
                case R.id.btn_count_fourth: {
                    String number = String.valueOf(PbPreferenceEngine.getInstance()
                            .getInt("com.zhongxinzhengquan.preference.application", "set_count4_qq", 20));
                    if (number != null) {
                        amountEdit.setText(number);
                    }
                }
                break;

                case R.id.btn_count_00:
                case R.id.btn_count_0:
                case R.id.btn_count_1:
                case R.id.btn_count_2:
                case R.id.btn_count_3:
                case R.id.btn_count_4:
                case R.id.btn_count_5:
                case R.id.btn_count_6:
                case R.id.btn_count_7:
                case R.id.btn_count_8:
                case R.id.btn_count_9: {
                    // Digits are always appended; the "00" key adds two zeros, so "3" becomes
                    // "300".
                    String number = ((Button) view).getText().toString();
                    if (number != null) {
                        String curText = amountEdit.getText().toString();
                        String text = curText + number;
                        amountEdit.setText(text);
                    }
                }
                break;

                case R.id.btn_count_wc: {
                    countKeyboard.dismiss();
                }
                break;

                case R.id.btn_count_del:
                    if (amountEdit.getText().length() > 0) {
                        String text = amountEdit.getText().toString();
                        text = text.substring(0, text.length() - 1);
                        amountEdit.setText(text);
                    }
                    break;

                case R.id.btn_count_clear: {
                    amountEdit.setText("");
                }
                break;

                case R.id.btn_price_clear: {
                    priceEdit.setText("");
                    setPriceOrderMode(-1);
                    selectedPosition = -1;
                    updatePriceButtons();
                    schedulePriceUpdate(100L);
                }
                break;

                // Each fixed price button selects its mode, which clears over-price, then shows
                // that mode's name from REMAIN_LIMIT_NAMES.
                case R.id.btn_price_duishoujia:
                    setPriceOrderMode(PRICE_MODE_OPPONENT);
                    applyPriceText(PbQqSJPopWindow.REMAIN_LIMIT_NAMES[PRICE_MODE_OPPONENT]);
                    updatePriceButtons();
                    schedulePriceUpdate(100L);
                    break;
                case R.id.btn_price_zuixinjia:
                    setPriceOrderMode(PRICE_MODE_LATEST);
                    applyPriceText(PbQqSJPopWindow.REMAIN_LIMIT_NAMES[PRICE_MODE_LATEST]);
                    updatePriceButtons();
                    schedulePriceUpdate(100L);
                    break;
                case R.id.btn_price_guadanjia:
                    setPriceOrderMode(PRICE_MODE_ORDER_BOOK);
                    applyPriceText(PbQqSJPopWindow.REMAIN_LIMIT_NAMES[PRICE_MODE_ORDER_BOOK]);
                    updatePriceButtons();
                    schedulePriceUpdate(100L);
                    break;

                case R.id.btn_price_chaojia: {
                    // Works only when the keyboard has over-price enabled, which setPriceOrderMode
                    // allows for modes 0 to 2; setPriceOrderMode is not called here because it
                    // would clear chaoyiMode again.
                    if (priceKeyboard.isOverPriceEnabled()) {
                        if (!chaoyiMode) {
                            chaoyiMode = true;
                        }
                        // With chaoyiMode set, applyPriceText rebuilds the label from this name
                        // with its last char replaced by the over-one text.
                        String text = PbQqSJPopWindow.REMAIN_LIMIT_NAMES[selectedPosition];
                        applyPriceText(text);
                        updatePriceButtons();
                        schedulePriceUpdate(100L);
                    }
                }
                break;

                case R.id.pb_key_fok:
                    // Toggles FOK and shows it on the form icon and on the keyboard key.
                    if (fokEnabled) {
                        fokEnabled = false;
                    } else {
                        fokEnabled = true;
                    }
                    updateFokButton(fokEnabled);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 显示错误对话框.
     */
    private void showErrorDialog(String message) {
        if (errorDialog == null) {
            errorDialog = new PbAlertDialog(activity).build();
        }
        if (errorDialog.isShowing()) {
            errorDialog.setMessage(message);
        } else {
            errorDialog.setMessage(message).setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissLoadingDialog();
                        }
                    }).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PbCodeInfo code = PbGlobalData.getInstance().getCurrentOption();
        if (code != null && code.ContractID != null && !code.ContractID.isEmpty()) {
            viewMode = VIEW_CC_MODE;
        } else {
            viewMode = VIEW_CC_MODE;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initView() {
        Bundle bl = getArguments();
        if (bl != null) {
            PbCodeInfo codeinfo = new PbCodeInfo();
            String code = bl.getString("STOCK_CODE");
            short market = bl.getShort("STOCK_MARKET");
            if (code != null && market > 0) {
                codeinfo.MarketID = bl.getShort("STOCK_MARKET");
                codeinfo.ContractID = bl.getString("STOCK_CODE");
            }
            PbGlobalData.getInstance().setCurrentOption(codeinfo);
        }
        requestNos = new int[20];
        cancelRequestNos = new ArrayList<>();
        splitRequestNos = new ArrayList<>();
        maxAmounts = new int[4];
        holdStockJson = new JSONObject();
        moneyJson = new JSONObject();
        drwtArray = new JSONArray();
        requestModuleId = 802201;
        requestFuncId = 802201;
        hqModule = new PbModuleObject();
        // Looks up the quote and trade modules; requests that go through hqModule are skipped
        // while its mModuleObj is null.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        tradeModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);
        trendRecords = PbGlobalData.getInstance().getTrendDataArray();
        stockTrendRecords = PbGlobalData.getInstance().getTrendStockDataArray();
        pageId = 802201;
        if (orderRecord == null) {
            orderRecord = new PbTradeLocalRecord();
        }
        if (reverseRecord == null) {
            reverseRecord = new PbTradeLocalRecord();
        }
        pendingTips = new ArrayList<>();
        optionList = new ArrayList<>();
        amountStep = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_QQ", 1);
        super.initView();
    }

    /**
     * Blanks the max amounts until the next queries return.
     */
    public void startPageMonitor() {
        showEmptyMaxAmounts();
    }

    /**
     * Zeroes the stored amounts and shows the empty text in all four amount fields until fresh
     * 6044 replies arrive.
     */
    private void showEmptyMaxAmounts() {
        if (maxAmounts != null) {
            maxAmounts[0] = 0;
            maxAmounts[1] = 0;
            maxAmounts[2] = 0;
            maxAmounts[3] = 0;
        }
        maxBuyAmountText.setText(getResources().getString(R.string.IDS_QH_NULL));
        maxSellAmountText.setText(getResources().getString(R.string.IDS_QH_NULL));
        maxBuyOpenAmountText.setText(getResources().getString(R.string.IDS_QH_NULL));
        maxSellOpenAmountText.setText(getResources().getString(R.string.IDS_QH_NULL));
    }

    /**
     * Reloads the options that share the current one's underlying, expiry month and call or put
     * type, and finds the current contract in that list; with no match optionIndex keeps its
     * previous value. The neighbour quotes are then read again.
     */
    private void rebuildOptionList() {
        optionList.clear();
        if (currentCode != null && currentRecord != null && currentRecord.OptionRecord != null) {
            optionList = PbHQDataManager.getInstance().getHQData_QQ().getOptionList(currentRecord.OptionRecord.StockCode,
                    currentRecord.OptionRecord.StockMarket, currentRecord.OptionRecord.StrikeDateNoDay,
                    currentRecord.OptionRecord.OptionCP);
            for (int i = 0; i < optionList.size(); i++) {
                if (currentCode.ContractID.equalsIgnoreCase(optionList.get(i).ContractID) &&
                        currentCode.MarketID == optionList.get(i).MarketID) {
                    optionIndex = i;
                }
            }
        } else {
            optionIndex = 0;
        }
        updateNeighborRecords();
    }

    /**
     * 更新当前期权前后相邻的期权记录.
     */
    private void updateNeighborRecords() {
        // Reads the quotes on either side of optionIndex; a failed lookup sets that side to null.
        // At an end of the list the record on that side is left as it was, and
        // updateOptionNavigation checks the index bounds before showing it.
        int size = optionList.size();
        if (size > 0) {
            if (optionIndex < size && optionIndex >= 0) {
                if (optionIndex > 0) {
                    if (prevOptionRecord == null) {
                        prevOptionRecord = new PbStockRecord();
                    }
                    if (!PbHQDataManager.getInstance().getHQData_QQ().getData(prevOptionRecord,
                            optionList.get(optionIndex - 1).MarketID,
                            optionList.get(optionIndex - 1).ContractID, false)) {
                        prevOptionRecord = null;
                    }
                }
                // size is lowered to the last index first. Example: 5 options and index 4 gives 4
                // < 4, false, so there is no next record; index 3 reads entry 4.
                if (optionIndex < --size) {
                    if (nextOptionRecord == null) {
                        nextOptionRecord = new PbStockRecord();
                    }
                    if (!PbHQDataManager.getInstance().getHQData_QQ().getData(nextOptionRecord,
                            optionList.get(optionIndex + 1).MarketID,
                            optionList.get(optionIndex + 1).ContractID, false)) {
                        nextOptionRecord = null;
                    }
                }
            }
        } else {
            prevOptionRecord = null;
            nextOptionRecord = null;
        }
    }

    @Override
    public View createContentView() {
        rootView = activity.getLayoutInflater().inflate(R.layout.pb_jy_qq_order_frag, null);
        optionChooseText = (PbAutoScaleTextView) rootView.findViewById(R.id.qq_jy_option_choose);
        optionChooseText.setOnClickListener(this);
        leftBackView = rootView.findViewById(R.id.left_back_relativelayout);
        leftBackView.setOnClickListener(this);
        rightNextView = rootView.findViewById(R.id.right_next_relativelayout);
        rightNextView.setOnClickListener(this);
        frontOptionName = (TextView) rootView.findViewById(R.id.front_option_name);
        frontOptionPrice = (TextView) rootView.findViewById(R.id.front_option_price);
        behindOptionName = (TextView) rootView.findViewById(R.id.behind_option_name);
        behindOptionPrice = (TextView) rootView.findViewById(R.id.behind_option_price);
        lay4View = rootView.findViewById(R.id.jy_lay4);
        lay5View = rootView.findViewById(R.id.jy_lay5);
        leftBackImage = (ImageView) rootView.findViewById(R.id.left_back_front);
        rightNextImage = (ImageView) rootView.findViewById(R.id.right_go_next);
        sellPriceLabel = (TextView) rootView.findViewById(R.id.qq_jy_tv_sellpricetext);
        buyPriceLabel = (TextView) rootView.findViewById(R.id.qq_jy_tv_buypricetext);
        sellPriceText = (PbAutoScaleTextView) rootView.findViewById(R.id.qq_jy_tv_sellprice);
        buyPriceText = (PbAutoScaleTextView) rootView.findViewById(R.id.qq_jy_tv_buyprice);
        latestPriceText = (TextView) rootView.findViewById(R.id.pb_jy_qq_xj_amount);
        changeRateText = (TextView) rootView.findViewById(R.id.pb_jy_qq_zdf_amount);
        limitUpText = (TextView) rootView.findViewById(R.id.pb_jy_qq_zt_amount);
        limitDownText = (TextView) rootView.findViewById(R.id.pb_jy_qq_dt_amount);
        reducePriceView = rootView.findViewById(R.id.qq_reduceprice);
        reducePriceView.setOnClickListener(this);
        addPriceView = rootView.findViewById(R.id.qq_addprice);
        addPriceView.setOnClickListener(this);
        addAmountView = rootView.findViewById(R.id.qq_addamount);
        addAmountView.setOnClickListener(this);
        reduceAmountView = rootView.findViewById(R.id.qq_reduceamount);
        reduceAmountView.setOnClickListener(this);
        amountStepUpText = (TextView) rootView.findViewById(R.id.zqupmin2);
        amountStepDownText = (TextView) rootView.findViewById(R.id.zqdownmin2);
        priceStepDownText = (TextView) rootView.findViewById(R.id.zqdownmin);
        priceStepUpText = (TextView) rootView.findViewById(R.id.zqupmin);
        priceTypeText = (TextView) rootView.findViewById(R.id.tv_pb_jy_type_choose);
        priceEdit = (EditText) rootView.findViewById(R.id.pb_qq_price);
        amountEdit = (EditText) rootView.findViewById(R.id.pb_qq_amount);
        maxBuyAmountText = (TextView) rootView.findViewById(R.id.jy_max_buy_amount);
        maxSellAmountText = (TextView) rootView.findViewById(R.id.jy_max_sell_amount);
        maxBuyOpenAmountText = (TextView) rootView.findViewById(R.id.jy_max_buyping_amount);
        maxSellOpenAmountText = (TextView) rootView.findViewById(R.id.jy_max_sellping_amount);
        maxBuyOpenLayout = (RelativeLayout) rootView.findViewById(R.id.jy_rlayout_max_buyping);
        maxSellOpenLayout = (RelativeLayout) rootView.findViewById(R.id.jy_rlayout_max_sell_open);
        takeProfitEdit = (EditText) rootView.findViewById(R.id.pb_zy);
        stopLossEdit = (EditText) rootView.findViewById(R.id.pb_zs);
        // GaoJiButtonUiMode 0 keeps the button order 1, 2, 3, 4; any other value swaps the middle
        // two (mode B).
        if (PbPreferenceEngine.getInstance().getInt("MySettingConfig", "GaoJiButtonUiMode", 0) == 0) {
            activeButtonIds = pickButtonIds(ORDER_MODE_FIRST);
        } else {
            activeButtonIds = pickButtonIds(ORDER_MODE_SECOND);
        }
        // Button views are found by resource name: buttonIdName turns a logical button into the
        // name qq_order_N of the slot that holds it, so the red and blue backgrounds follow the
        // logical button, not the slot.
        order1Button = rootView.findViewById(activity.getResources().getIdentifier(buttonIdName(activeButtonIds, 1), "id", activity.getPackageName()));
        order1Button.setBackground(getResources().getDrawable(R.drawable.pb_jy_qq_all_red_btn_press_selector));
        order1Button.setOnClickListener(this);

        order2Button = rootView.findViewById(activity.getResources().getIdentifier(buttonIdName(activeButtonIds, 2), "id", activity.getPackageName()));
        order2Button.setBackground(getResources().getDrawable(R.drawable.pb_jy_qq_all_blue_btn_press_selector));
        order2Button.setOnClickListener(this);

        order3Button = rootView.findViewById(activity.getResources().getIdentifier(buttonIdName(activeButtonIds, 3), "id", activity.getPackageName()));
        order3Button.setBackground(getResources().getDrawable(R.drawable.pb_jy_qq_all_red_btn_press_selector));
        order3Button.setOnClickListener(this);

        order4Button = rootView.findViewById(activity.getResources().getIdentifier(buttonIdName(activeButtonIds, 4), "id", activity.getPackageName()));
        order4Button.setBackground(getResources().getDrawable(R.drawable.pb_jy_qq_all_blue_btn_press_selector));
        order4Button.setOnClickListener(this);

        buy2OpenView = rootView.findViewById(R.id.order_buy_2open);
        buy2OpenView.setOnClickListener(this);

        sell2CloseView = rootView.findViewById(R.id.order_sell_2ping);
        sell2CloseView.setOnClickListener(this);

        // Price and label texts use the same slot mapping, so each label and price stays on the
        // button of its order type.
        orderPriceText1 = (TextView) rootView.findViewById(activity.getResources().getIdentifier(priceTextIdName(1), "id", activity.getPackageName()));
        orderPriceText2 = (TextView) rootView.findViewById(activity.getResources().getIdentifier(priceTextIdName(2), "id", activity.getPackageName()));
        orderPriceText3 = (TextView) rootView.findViewById(activity.getResources().getIdentifier(priceTextIdName(3), "id", activity.getPackageName()));
        orderPriceText4 = (TextView) rootView.findViewById(activity.getResources().getIdentifier(priceTextIdName(4), "id", activity.getPackageName()));

        orderLabelText1 = (TextView) rootView.findViewById(activity.getResources().getIdentifier(labelTextIdName(1), "id", activity.getPackageName()));
        orderLabelText2 = (TextView) rootView.findViewById(activity.getResources().getIdentifier(labelTextIdName(2), "id", activity.getPackageName()));
        orderLabelText3 = (TextView) rootView.findViewById(activity.getResources().getIdentifier(labelTextIdName(3), "id", activity.getPackageName()));
        orderLabelText4 = (TextView) rootView.findViewById(activity.getResources().getIdentifier(labelTextIdName(4), "id", activity.getPackageName()));

        orderLabelText1.setText(R.string.IDS_QQ_BuyOpen);
        orderLabelText2.setText(R.string.IDS_QQ_SellPing);
        orderLabelText3.setText(R.string.IDS_QQ_SellOpen);
        orderLabelText4.setText(R.string.IDS_QQ_BuyPing);

        buy2OpenText = (TextView) rootView.findViewById(R.id.tv_order_buy_2open);
        sell2CloseText = (TextView) rootView.findViewById(R.id.tv_order_sell_2ping);
        // 持仓等等切换界面
        viewChooseGroup = (RadioGroup) rootView.findViewById(R.id.pb_qq_xd_viewchoose);
        viewChooseGroup.setOnCheckedChangeListener(this);

        ccRadio = (RadioButton) rootView.findViewById(R.id.pb_qq_cc_radio);
        wdRadio = (RadioButton) rootView.findViewById(R.id.pb_qq_wd_radio);
        // 备兑
        coverCheck = (CheckBox) rootView.findViewById(R.id.qq_bd_check);
        coverCheck.setOnCheckedChangeListener(coverCheckListener);
        stopProfitCheck = (CheckBox) rootView.findViewById(R.id.qq_zyzx_check);
        // FOK标志
        fokImage = (ImageView) rootView.findViewById(R.id.pb_order_fok);
        // 价格类型选择
        priceTypeView = rootView.findViewById(R.id.pb_jy_qq_price_type);
        priceTypeView.setOnClickListener(this);
        // Style 3, the default, shows the four-button block; any other value shows the block with
        // the extra buttons and hides the two closable-amount rows.
        if (PbPreferenceEngine.getInstance().getInt("MySettingConfig", "QQOrderUiStyle", 3) == 3) {
            newOrderStyle = true;
        } else {
            newOrderStyle = false;
        }
        if (newOrderStyle) {
            compactStyle = true;
            lay5View.setVisibility(View.GONE);
            lay4View.setVisibility(View.VISIBLE);
        } else {
            compactStyle = false;
            lay5View.setVisibility(View.VISIBLE);
            lay4View.setVisibility(View.GONE);
            maxBuyOpenLayout.setVisibility(View.GONE);
            maxSellOpenLayout.setVisibility(View.GONE);
        }
        orderFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_qq_xd_flipper);
        orderFlipper.setOnTouchListener(this);
        orderFlipper.setLongClickable(true);

        initFundFields();
        // Points the base class's handler at this dispatcher before any request is made.
        handler = messageHandler;
        onViewReady();
        bindEditListeners();
        loadDefaultOrderSettings();

        // The flipper starts with the trend-five view when viewMode is VIEW_TREND_MODE and with
        // the hold view otherwise; the matching radio is checked to show which.
        if (viewMode == VIEW_TREND_MODE) {
            wdRadio.setChecked(true);
            if (trendFiveView == null) {
                trendFiveView = new PbQqTrendFiveView(activity, messageHandler);
            }
            currentViewMode = VIEW_TREND_MODE;
            orderFlipper.addView(trendFiveView);
        } else {
            ccRadio.setChecked(true);
            if (ccView == null) {
                ccView = new PbQqCCView(activity, messageHandler, compactStyle);
            }
            currentViewMode = VIEW_CC_MODE;
            orderFlipper.addView(ccView);
        }
        viewReady = true;
        return rootView;
    }

    /**
     * Finds the slot that holds logical button index. Example with mode B {1,3,2,4}: index 2 is at
     * position 2, so the name is qq_order_3. An index that is not found falls back to position 0,
     * which gives qq_order_1.
     */
    private String buttonIdName(int[] activeIds, int index) {
        int position = 0;
        while (true) {
            if (position >= activeIds.length) {
                position = 0;
                break;
            }
            if (activeIds[position] == index) {
                break;
            }
            position++;
        }
        return String.format("qq_order_%d", position + 1);
    }

    /**
     * Same slot search as buttonIdName, over activeButtonIds, for the price text of a logical
     * button (tv_order_N).
     */
    private String priceTextIdName(int index) {
        int position = 0;
        while (true) {
            if (position >= activeButtonIds.length) {
                position = 0;
                break;
            }
            if (activeButtonIds[position] == index) {
                break;
            }
            position++;
        }
        return String.format("tv_order_%d", position + 1);
    }

    /**
     * Same slot search for the label text of a logical button (tv_order_tx_N).
     */
    private String labelTextIdName(int index) {
        int position = 0;
        while (true) {
            if (position >= activeButtonIds.length) {
                position = 0;
                break;
            }
            if (activeButtonIds[position] == index) {
                break;
            }
            position++;
        }
        return String.format("tv_order_tx_%d", position + 1);
    }

    /**
     * Returns the shared array itself, not a copy.
     */
    private int[] pickButtonIds(int mode) {
        int[] ids = null;
        switch (mode) {
            case ORDER_MODE_FIRST:
                ids = buttonIdsModeA;
                break;
            case ORDER_MODE_SECOND:
                ids = buttonIdsModeB;
                break;
            default:
                break;
        }
        return ids;
    }

    public void hideSoftKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Puts the cursor at the end, switches the field to text input and forces the soft keyboard,
     * with the result sent to messageHandler.
     */
    public void showSoftKeyboard(EditText editText) {
        editText.setSelection(editText.getText().length());
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        InputMethodManager imManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.requestFocus();
        imManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED, new ResultReceiver(messageHandler));
    }

    /**
     * Both edit fields suppress the system keyboard on touch and open a custom keyboard at the
     * bottom of the qq_jy_frame view; the touch listeners return false, so the field still handles
     * the touch itself.
     */
    private void bindEditListeners() {
        priceEdit.addTextChangedListener(new TradeTextWatcher(priceEdit, null));
        if (priceKeyboard == null) {
            priceKeyboard = new com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard(activity, false,
                    keyboardClickListener, priceEdit);
        }
        priceEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    priceEdit.setInputType(InputType.TYPE_NULL); // 取消系统键盘
                    hideSoftKeyboard(priceEdit);
                    priceKeyboard.setInputText(priceEdit);
                    // Calling setPriceOrderMode again refreshes whether the keyboard offers
                    // over-price, but it clears chaoyiMode, so the flag is saved before and put
                    // back after.
                    if (selectedPosition >= PRICE_MODE_OPPONENT && selectedPosition <= PRICE_MODE_ORDER_BOOK) {
                        boolean bChaoYiMode = chaoyiMode;
                        setPriceOrderMode(selectedPosition);
                        chaoyiMode = bChaoYiMode;
                    }
                    priceKeyboard.setOutsideTouchable(true);
                    priceKeyboard.setFocusable(false);
                    priceKeyboard.showAtLocation((View) rootView.findViewById(R.id.qq_jy_frame),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });
        amountEdit.addTextChangedListener(new TradeTextWatcher(amountEdit, null));
        amountEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    amountEdit.setInputType(InputType.TYPE_NULL); // 取消系统键盘
                    hideSoftKeyboard(amountEdit);
                    // The count keyboard is created on the first touch and later only pointed at
                    // the field again.
                    if (countKeyboard == null) {
                        countKeyboard = new com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard("6",
                                activity, keyboardClickListener, amountEdit);
                    } else {
                        countKeyboard.setInputText(amountEdit);
                    }
                    countKeyboard.setOutsideTouchable(true);
                    countKeyboard.setFocusable(false);
                    countKeyboard.showAtLocation((View) rootView.findViewById(R.id.qq_jy_frame),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });
    }

    /**
     * Points an existing count keyboard at the amount field again.
     */
    private void refreshCountKeyboard() {
        if (countKeyboard != null) {
            countKeyboard.setInputText(amountEdit);
        }
    }

    /**
     * 刷新现价、涨跌幅、涨停跌停价以及左右期权的现价.
     */
    private void updateStockInfoViews() {
        // Shows quote fields 5 and 24 of the current record, with field 5's colour used for the
        // change text; the fields shown as limit prices are given underlyingRecord as well.
        if (currentRecord != null) {
            String currentValue = PbViewTools.getStringByFieldID(currentRecord, 5);
            String riseFallValue = PbViewTools.getStringByFieldID(currentRecord, 24);
            latestPriceText.setText(currentValue);
            changeRateText.setText(riseFallValue);
            changeRateText.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 5));
            limitUpText.setText(PbViewTools.getStringByFieldID(currentRecord, 70, underlyingRecord));
            limitUpText.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 70));
            limitDownText.setText(PbViewTools.getStringByFieldID(currentRecord, 71, underlyingRecord));
            limitDownText.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 71));
        }
        if (frontOptionPrice != null && prevOptionRecord != null) {
            // Neighbour quotes are read again from the quote store before display, so their prices
            // follow pushes without new records.
            PbHQDataManager.getInstance().getHQData_QQ().getData(prevOptionRecord, prevOptionRecord.MarketID, prevOptionRecord.ContractID, false);
            frontOptionPrice.setText(PbViewTools.getStringByFieldID(prevOptionRecord, 5));
        }
        if (behindOptionPrice != null && nextOptionRecord != null) {
            PbHQDataManager.getInstance().getHQData_QQ().getData(nextOptionRecord, nextOptionRecord.MarketID, nextOptionRecord.ContractID, false);
            behindOptionPrice.setText(PbViewTools.getStringByFieldID(nextOptionRecord, 5));
        }
    }

    private void onViewReady() {
    }

    /**
     * Shows or hides the FOK icon and sets the keyboard's FOK key to match.
     */
    private void updateFokButton(boolean enable) {
        if (fokImage != null) {
            if (enable) {
                fokImage.setVisibility(View.VISIBLE);
            } else {
                fokImage.setVisibility(View.GONE);
            }
        }
        if (priceKeyboard != null) {
            priceKeyboard.setFokSelected(enable);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            PbCodeInfo codeinfo = PbGlobalData.getInstance().getCurrentOption();
            // By Java precedence this resets when the contract id is non-null and differs ignoring
            // case, or when the market differs.
            if (codeinfo != null && currentCode != null && (codeinfo.ContractID != null
                    && !codeinfo.ContractID.equalsIgnoreCase(currentCode.ContractID)
                    || codeinfo.MarketID != currentCode.MarketID)) {
                holdIndex = -1;
            }
            // Each order state leaves only its own order buttons enabled; covered sell-open keeps
            // coveredMode, while every other non-idle state clears it. onStart uses the same
            // table.
            if (orderState == ORDER_STATE_IDLE) {
                order1Button.setEnabled(true);
                order4Button.setEnabled(true);
                order3Button.setEnabled(true);
                order2Button.setEnabled(true);
                buy2OpenView.setEnabled(true);
                sell2CloseView.setEnabled(true);
            } else if (orderState == ORDER_BUY_OPEN) {
                order1Button.setEnabled(true);
                order4Button.setEnabled(false);
                order3Button.setEnabled(false);
                order2Button.setEnabled(false);
                buy2OpenView.setEnabled(true);
                sell2CloseView.setEnabled(false);
                coveredMode = false;
            } else if (orderState == ORDER_STATE_SELL_OPEN) {
                // 备兑模式下卖出开仓
                order1Button.setEnabled(false);
                order4Button.setEnabled(false);
                order3Button.setEnabled(true);
                order2Button.setEnabled(false);
                buy2OpenView.setEnabled(false);
                sell2CloseView.setEnabled(false);
            } else if (orderState == ORDER_STATE_BUY_CLOSE) {
                order1Button.setEnabled(false);
                order4Button.setEnabled(true);
                order3Button.setEnabled(false);
                order2Button.setEnabled(false);
                buy2OpenView.setEnabled(false);
                sell2CloseView.setEnabled(false);
                coveredMode = false;
            } else if (orderState == ORDER_SELL_CLOSE) {
                order1Button.setEnabled(false);
                order4Button.setEnabled(false);
                order3Button.setEnabled(false);
                order2Button.setEnabled(true);
                buy2OpenView.setEnabled(false);
                sell2CloseView.setEnabled(true);
                coveredMode = false;
            } else {
                order1Button.setEnabled(true);
                order4Button.setEnabled(true);
                order3Button.setEnabled(true);
                order2Button.setEnabled(true);
                buy2OpenView.setEnabled(true);
                sell2CloseView.setEnabled(true);
                coveredMode = false;
            }
            requestOptionParams();
            reloadAll();
            PbCodeInfo curCode = PbGlobalData.getInstance().getCurrentOption();
            JSONArray holdStockArray = (JSONArray) holdStockJson.get("data");
            if (holdStockArray != null) {
                String curposition = findPositionIndex(holdStockArray, curCode);
                refreshCurrentOption(true);
                // findPositionIndex returns "0" when nothing matches, and "0" is turned into an
                // empty string before it is passed on.
                updateContractInfo(curposition.equalsIgnoreCase("0") ? "" : curposition, true);
                refreshPriceTick();
                refreshOrders();
                requestMoney();
                requestHoldStock(null, null);
                subscribeQuotes();
                refreshCountKeyboard();
                // Registers this handler with the trade manager again, so trade replies reach this
                // page and not another one.
                PbJYDataManager.getInstance().setHandler(messageHandler);
            }
        } else if (!coveredMode) {
            // When hidden, the order state is cleared unless covered mode is on, so a covered
            // sell-open state survives switching away.
            orderState = ORDER_STATE_IDLE;
        }
    }

    @Override
    public void onResume() {
        // Takes the global option as the current code; if the loaded record is for another
        // contract, the default price type and amount are loaded again.
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            currentCode = PbGlobalData.getInstance().getCurrentOption();
        }
        if (currentRecord != null && (currentRecord.MarketID != currentCode.MarketID
                || !currentRecord.ContractID.equalsIgnoreCase(currentCode.ContractID))) {
            loadDefaultOrderSettings();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        if (!isHidden()) {
            PbCodeInfo codeinfo = PbGlobalData.getInstance().getCurrentOption();
            // When only currentCode's id is non-null, the contracts are treated as different.
            if (codeinfo != null && currentCode != null && (codeinfo.ContractID != null || currentCode.ContractID != null)
                    && (codeinfo.ContractID == null || !codeinfo.ContractID.equalsIgnoreCase(currentCode.ContractID)
                    || codeinfo.MarketID != currentCode.MarketID)) {
                holdIndex = -1;
            }
            if (orderState == ORDER_STATE_IDLE) {
                order1Button.setEnabled(true);
                order4Button.setEnabled(true);
                order3Button.setEnabled(true);
                order2Button.setEnabled(true);
                buy2OpenView.setEnabled(true);
                sell2CloseView.setEnabled(true);
            } else if (orderState == ORDER_BUY_OPEN) {
                order1Button.setEnabled(true);
                order4Button.setEnabled(false);
                order3Button.setEnabled(false);
                order2Button.setEnabled(false);
                buy2OpenView.setEnabled(true);
                sell2CloseView.setEnabled(false);
                coveredMode = false;
            } else if (orderState == ORDER_STATE_SELL_OPEN) {
                // 备兑模式下卖出开仓
                order1Button.setEnabled(false);
                order4Button.setEnabled(false);
                order3Button.setEnabled(true);
                order2Button.setEnabled(false);
                buy2OpenView.setEnabled(false);
                sell2CloseView.setEnabled(false);
            } else if (orderState == ORDER_STATE_BUY_CLOSE) {
                order1Button.setEnabled(false);
                order4Button.setEnabled(true);
                order3Button.setEnabled(false);
                order2Button.setEnabled(false);
                buy2OpenView.setEnabled(false);
                sell2CloseView.setEnabled(false);
                coveredMode = false;
            } else if (orderState == ORDER_SELL_CLOSE) {
                order1Button.setEnabled(false);
                order4Button.setEnabled(false);
                order3Button.setEnabled(false);
                order2Button.setEnabled(true);
                buy2OpenView.setEnabled(false);
                sell2CloseView.setEnabled(true);
                coveredMode = false;
            } else {
                order1Button.setEnabled(true);
                order4Button.setEnabled(true);
                order3Button.setEnabled(true);
                order2Button.setEnabled(true);
                buy2OpenView.setEnabled(true);
                sell2CloseView.setEnabled(true);
                coveredMode = false;
            }
            PbJYDataManager.getInstance().setHandler(messageHandler);
            requestOptionParams();
            reloadAll();
            PbCodeInfo curCode = PbGlobalData.getInstance().getCurrentOption();
            String curposition = findPositionIndex((JSONArray) holdStockJson.get("data"), curCode);
            refreshCurrentOption(true);
            updateContractInfo(curposition.equalsIgnoreCase("0") ? "" : curposition, true);
            refreshPriceTick();
            refreshOrders();
            requestMoney();
            requestHoldStock(null, null);
            subscribeQuotes();
            refreshCountKeyboard();
            // viewMode 3 is the trend line view, whose option trend is asked for again here.
            if (3 == viewMode) {
                queryTrend();
            }
        } else if (!coveredMode) {
            orderState = ORDER_STATE_IDLE;
        }
        super.onStart();
    }

    @Override
    public void onPause() {
        dismissLoadingDialog();
        super.onPause();
        cancelPriceUpdate();
        cancelRefreshTimer();
        cancelDelayTimer();
        cancelPendingTimer();
        try {
            executor.awaitTermination(500L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the max amounts, funds and cancellable orders from cached data without sending new
     * requests.
     */
    public void refreshOrders() {
        updateMaxAmounts(maxAmounts);
        // 刷新资金
        refreshFundValues();
        // 刷新空仓
        refreshKcView();
    }

    /**
     * 更新最大可买卖数量.
     */
    public void updateMaxAmounts(int[] amounts) {
        // Does nothing until createContentView has finished and set viewReady.
        if (viewReady) {
            applyMaxAmounts(amounts);
            computeHoldAmounts();
        }
    }

    /**
     * Shows the max buy amount only when the buy-side price is usable: example, amounts[0] = 12
     * with buy price "----" shows "0", otherwise "12"; a negative amount leaves the text
     * unchanged.
     */
    private void applyMaxAmounts(int[] amounts) {
        if (viewReady) {
            String buyPrice = getPriceByDirection('0');
            String sellPrice = getPriceByDirection('1');
            if (amounts[0] >= 0) {
                String valueString = String.valueOf(amounts[0]);
                if (buyPrice.equalsIgnoreCase("----")) {
                    maxBuyAmountText.setText("0");
                } else {
                    maxBuyAmountText.setText(valueString);
                }
            }
            if (amounts[2] >= 0) {
                String valueString = String.valueOf(amounts[2]);
                if (sellPrice.equalsIgnoreCase("----")) {
                    maxSellAmountText.setText("0");
                } else {
                    maxSellAmountText.setText(valueString);
                }
            }
        }
    }

    /**
     * 计算当前合约持仓中的可平数量.
     */
    private void computeHoldAmounts() {
        if (holdStockJson != null && currentRecord != null) {
            JSONArray holdStockArray = (JSONArray) holdStockJson.get("data");
            if (holdStockArray != null) {
                int openSell = 0;
                int openBuy = 0;
                for (int i = 0; i < holdStockArray.size(); i++) {
                    JSONObject curObject = (JSONObject) holdStockArray.get(i);
                    String scode = curObject.getAsString("54"); //交易市场
                    String ccode = curObject.getAsString("63"); //交易品种
                    StringBuffer sbContractID = new StringBuffer();
                    short market = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(scode, ccode, sbContractID, null);
                    String contractID = sbContractID.toString();
                    if (currentRecord.HQRecord != null && currentRecord.HQRecord.MarketID == market
                            && currentRecord.HQRecord.ContractID.equalsIgnoreCase(contractID)) {
                        float holdBSFloat = PbSTD.StringToValue(curObject.getAsString("112"));
                        float holdBDFloat = PbSTD.StringToValue(curObject.getAsString("125"));
                        boolean zhubuy = holdBSFloat == 0.0F;
                        boolean visibleBd = holdBDFloat == 1.0F;
                        // 可平数量
                        String holdKPSL = getPositionVolume(curObject);
                        // In covered mode only covered non-buy rows count, and only toward
                        // openBuy; outside it covered rows are left out of both sums.
                        if (coveredMode) {
                            if (!zhubuy && visibleBd) {
                                openBuy += PbSTD.StringToInt(holdKPSL);
                            }
                        } else if (!visibleBd) {
                            if (!zhubuy) {
                                openBuy += PbSTD.StringToInt(holdKPSL);
                            } else {
                                openSell += PbSTD.StringToInt(holdKPSL);
                            }
                        }
                    }
                }
                maxBuyOpenAmountText.setText("" + openBuy);
                maxSellOpenAmountText.setText("" + openSell);
                updateOrderButtonsEnabled(openBuy, openSell);
            }
        }
    }

    /**
     * In the four-button layout buy-close needs a non-buy hold and sell-close a buy hold; in the
     * other layout only the sell2Close view is updated.
     */
    private void updateOrderButtonsEnabled(int buy, int sell) {
        if (lay4View.getVisibility() == View.VISIBLE) {
            order4Button.setEnabled(buy > 0);
            order2Button.setEnabled(sell > 0);
        } else if (lay5View.getVisibility() == View.VISIBLE) {
            sell2CloseView.setEnabled(sell > 0);
        }
    }

    /**
     * Although scheduled at a fixed rate, the task cancels its own timer at once, so each call
     * gives one entrust refresh after refreshIntervalMs.
     */
    private void startRefreshTimer() {
        if (refreshIntervalMs > 0L) {
            cancelRefreshTimer();
            refreshTimer = new Timer();
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onRefreshTimer();
                }
            }, refreshIntervalMs, refreshIntervalMs);
        }
    }

    private void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
    }

    /**
     * Runs on the timer thread: drops the timer, then asks for the entrust list.
     */
    private void onRefreshTimer() {
        cancelRefreshTimer();
        // 刷新委托列表
        requestEntrustList();
    }

    /**
     * 延时查询最大可买卖数量.
     */
    private void schedulePriceUpdate(long delayMs) {
        cancelPriceUpdate();
        if (priceEdit.getText().length() > 0 && currentRecord != null && !currentRecord.ContractID.isEmpty()) {
            priceUpdateTimer = new Timer();
            priceUpdateTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The price type and prices are read when the timer fires, on the timer
                    // thread, so they reflect the form at that moment.
                    char priceType = computePriceTypeCode();
                    requestMaxAmounts(currentRecord, priceType);
                }
            }, delayMs);
        }
    }

    /**
     * 根据委托与行情计算刷新委托列表的间隔，0 表示无需刷新.
     */
    private long computeTriggerDelay(JSONObject object, PbStockRecord record) {
        String dflag = object.getAsString("127");
        char type = '0';
        if (dflag != null && dflag.length() > 0) {
            type = dflag.charAt(0);
        }
        long delay;
        if ('0' != type && type != '\0') {
            delay = 2000L;
        } else {
            boolean isbuy = PbSTD.StringToValue(object.getAsString("117")) == 0.0F;
            float thresholdPrice = PbSTD.StringToValue(object.getAsString("129"));
            float currentPrice = PbViewTools.getFloatByFieldID(5, record);
            float currentBuy = (float) record.HQRecord.currentCJAveragePrice;
            if (isbuy) {
                if (record.HQRecord.sellPrice[0] < 1) {
                    return 0L;
                }
                float buyMarketPrice = thresholdPrice - currentPrice;
                float buyLatestPrice = thresholdPrice - currentBuy;
                if (buyMarketPrice > 9e-05F || buyLatestPrice > 9e-05F && currentBuy != 0.0F) {
                    return 1000L;
                }
                if (buyMarketPrice <= 9e-05F && buyMarketPrice > -9e-05F
                        || buyLatestPrice <= 9e-05F && buyLatestPrice > -9e-05F && currentBuy != 0.0F) {
                    return record.HQRecord.currentCJ > 0.0 ? 1000L : 0L;
                }
            } else {
                if (record.HQRecord.buyPrice[0] < 1) {
                    return 0L;
                }
                float sellMarketPrice = currentPrice - thresholdPrice;
                float sellLatestPrice = currentBuy - thresholdPrice;
                if (sellMarketPrice > 9e-05F || sellLatestPrice > 9e-05F && currentBuy != 0.0F) {
                    return 1000L;
                }
                if (sellMarketPrice <= 9e-05F && sellMarketPrice > -9e-05F
                        || sellLatestPrice <= 9e-05F && sellLatestPrice > -9e-05F && currentBuy != 0.0F) {
                    return record.HQRecord.currentCJ > 0.0 ? 1000L : 0L;
                }
            }
            delay = 0L;
        }
        return delay;
    }

    /**
     * Stops a pending max-amount query, if any.
     */
    private void cancelPriceUpdate() {
        if (priceUpdateTimer != null) {
            priceUpdateTimer.cancel();
        }
        priceUpdateTimer = null;
    }

    /**
     * 刷新左右相邻期权的显示及切换按钮状态.
     */
    private void updateOptionNavigation() {
        if (prevOptionRecord != null && optionIndex - 1 >= 0 && optionIndex - 1 < optionList.size()) {
            String name = prevOptionRecord.ContractName;
            if (prevOptionRecord.OptionRecord.OptionCP == 0) {
                name = name.substring(name.indexOf("购") + 1);
            } else if (prevOptionRecord.OptionRecord.OptionCP == 1) {
                name = name.substring(name.indexOf("沽") + 1);
            }
            frontOptionName.setText(name);
            frontOptionPrice.setText(PbViewTools.getStringByFieldID(prevOptionRecord, 5));
        } else {
            frontOptionName.setText("--");
            frontOptionPrice.setText("--");
        }
        if (nextOptionRecord != null && optionIndex + 1 > 0 && optionIndex + 1 < optionList.size()) {
            String name = nextOptionRecord.ContractName;
            if (nextOptionRecord.OptionRecord.OptionCP == 0) {
                name = name.substring(name.indexOf("购") + 1);
            } else if (nextOptionRecord.OptionRecord.OptionCP == 1) {
                name = name.substring(name.indexOf("沽") + 1);
            }
            behindOptionName.setText(name);
            behindOptionPrice.setText(PbViewTools.getStringByFieldID(nextOptionRecord, 5));
        } else {
            behindOptionName.setText("--");
            behindOptionPrice.setText("--");
        }
        // With no current code both arrows are off; at index 0 only next works; at the last index
        // only back works; in between both work.
        if (currentCode == null) {
            leftBackView.setEnabled(false);
            leftBackView.setClickable(false);
            rightNextView.setEnabled(false);
            rightNextView.setClickable(false);
            leftBackImage.setEnabled(false);
            rightNextImage.setEnabled(false);
        } else if (optionIndex <= 0) {
            leftBackView.setEnabled(false);
            leftBackView.setClickable(false);
            rightNextView.setEnabled(true);
            rightNextView.setClickable(true);
            leftBackImage.setEnabled(false);
            rightNextImage.setEnabled(true);
        } else if (optionIndex < optionList.size() - 1) {
            leftBackView.setEnabled(true);
            leftBackView.setClickable(true);
            rightNextView.setEnabled(true);
            rightNextView.setClickable(true);
            leftBackImage.setEnabled(true);
            rightNextImage.setEnabled(true);
        } else {
            leftBackView.setEnabled(true);
            leftBackView.setClickable(true);
            rightNextView.setEnabled(false);
            rightNextView.setClickable(false);
            leftBackImage.setEnabled(true);
            rightNextImage.setEnabled(false);
        }
    }

    /**
     * 更新当前品种信息.
     */
    public void updateContractInfo(String position, boolean updateKmsl) {
        if (currentRecord != null) {
            optionChooseText.setText(currentRecord.ContractName);
            if (pricePopup != null) {
                pricePopup.clearSelection();
            }
            priceDecimals = currentRecord.PriceDecimal;
            // 认购期权才能使用备兑
            if (currentRecord.OptionRecord.OptionCP == 0) {
                coverCheck.setEnabled(true);
                coverCheck.setChecked(coveredMode);
            } else {
                coverCheck.setEnabled(false);
                coverCheck.setChecked(false);
                coveredMode = false;
            }
        } else {
            optionChooseText.setText("选择期权");
            coverCheck.setEnabled(false);
            coverCheck.setChecked(false);
            coveredMode = false;
        }
        if (currentRecord != null && updateKmsl) {
            loadDefaultOrderSettings();
            fokEnabled = false;
            updateFokButton(fokEnabled);
            // 默认委托手数
            int defaultNum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_QQ", 1);
            amountEdit.setText(String.valueOf(defaultNum));
        } else {
            updatePriceButtons();
        }
        updatePriceColors();
        updateOptionNavigation();
        refreshTrendFive();
    }

    /**
     * Field 73 is shown in the sell price views and field 72 in the buy price views, each with the
     * colour that PbViewTools gives for that field.
     */
    private void updatePriceColors() {
        if (currentRecord != null) {
            sellPriceLabel.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 73));
            sellPriceText.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 73));
            sellPriceText.setText(PbViewTools.getStringByFieldID(currentRecord, 73));
            buyPriceLabel.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 72));
            buyPriceText.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 72));
            buyPriceText.setText(PbViewTools.getStringByFieldID(currentRecord, 72));
        }
    }

    /**
     * 加载默认的下单配置.
     */
    public void loadDefaultOrderSettings() {
        selectedPosition = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QQ", 0);
        chaoyiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QQ", false);
        amountStepUpText.setText(String.valueOf(PbPreferenceEngine.getInstance()
                .getInt("MySettingConfig", "DefaultOrderCount_AddNum_QQ", 1)));
        amountStepDownText.setText(String.valueOf(PbPreferenceEngine.getInstance()
                .getInt("MySettingConfig", "DefaultOrderCount_AddNum_QQ", 1)));
        applyPriceText(PbQqSJPopWindow.REMAIN_LIMIT_NAMES[selectedPosition]);
        updatePriceButtons();
        int defaultNum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_QQ", 1);
        amountEdit.setText(String.valueOf(defaultNum));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.pb_qq_cc_radio:
                switchViewMode(VIEW_CC_MODE, true);
                requestHoldStock(null, null);
                break;

            case R.id.pb_qq_kc_radio:
                switchViewMode(VIEW_KC_MODE, true);
                requestEntrustList();
                break;

            case R.id.pb_qq_wd_radio:
                switchViewMode(VIEW_TREND_MODE, true);
                break;

            case R.id.pb_qq_zs_radio:
                switchViewMode(VIEW_TREND_MODE + 1, true);
                break;

            case R.id.pb_qq_zx_radio:
                switchViewMode(VIEW_TREND_MODE + 2, true);
                break;
            default:
                break;
        }
    }

    /**
     * 切换到左右相邻的期权.
     */
    private void moveOption(boolean backward) {
        boolean shouldRefresh;
        if (backward) {
            if (optionIndex > 0) {
                optionIndex--;
                shouldRefresh = true;
            } else {
                shouldRefresh = false;
            }
        } else if (optionIndex >= 0 && optionIndex < optionList.size() - 1) {
            optionIndex++;
            shouldRefresh = true;
        } else {
            shouldRefresh = false;
        }
        if (shouldRefresh) {
            PbGlobalData.getInstance().setCurrentOption(optionList.get(optionIndex));
            orderState = ORDER_STATE_IDLE;
            order1Button.setEnabled(true);
            order4Button.setEnabled(true);
            order3Button.setEnabled(true);
            order2Button.setEnabled(true);
            buy2OpenView.setEnabled(true);
            sell2CloseView.setEnabled(true);
            subscribeQuotes();
            refreshCurrentOption(false);
            updateContractInfo("", true);
            if (3 == viewMode) {
                queryTrend();
            }
        }
    }

    /**
     * 订阅行情.
     */
    private void subscribeQuotes() {
        ArrayList<PbCodeInfo> codeList = new ArrayList<>();
        // 当前品种
        if (currentCode != null) {
            codeList.add(currentCode);
        }
        // 左右相邻的期权
        if (prevOptionRecord != null) {
            codeList.add(new PbCodeInfo(prevOptionRecord.MarketID, prevOptionRecord.ContractID));
        }
        if (nextOptionRecord != null) {
            codeList.add(new PbCodeInfo(nextOptionRecord.MarketID, nextOptionRecord.ContractID));
        }
        // 持仓列表中的品种
        JSONObject holddata = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        if (holddata != null) {
            JSONArray array = (JSONArray) holddata.get("data");
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    JSONObject object = (JSONObject) array.get(i);
                    String scode = object.getAsString("54");    //交易市场
                    String ccode = object.getAsString("63");    //交易品种
                    StringBuffer sb = new StringBuffer();
                    int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(scode, ccode, sb, null);
                    boolean found = false;
                    for (int j = 0; j < codeList.size(); j++) {
                        PbCodeInfo tmpCodeInfo = codeList.get(j);
                        if (market == tmpCodeInfo.MarketID
                                && sb.toString().equalsIgnoreCase(tmpCodeInfo.ContractID)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        codeList.add(new PbCodeInfo((short) market, sb.toString()));
                    }
                }
            }
        }
        // 自选的期权
        ArrayList<PbCodeInfo> selfStockList = PbSelfStockManager.getInstance().getSelfStockList();
        if (selfStockList != null) {
            for (int k = 0; k < selfStockList.size(); k++) {
                PbCodeInfo codeInfo = selfStockList.get(k);
                String contractCode = codeInfo.ContractID;
                short marketID = codeInfo.MarketID;
                if (PbDataTools.isOptionTypeA(marketID)) {
                    boolean found = false;
                    for (int m = 0; m < codeList.size(); m++) {
                        if (marketID == codeList.get(m).MarketID
                                && contractCode.equalsIgnoreCase(codeList.get(m).ContractID)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        codeList.add(codeInfo);
                    }
                }
            }
        }
        PbJSONArray codeArray = new PbJSONArray();
        for (int i = 0; i < codeList.size(); i++) {
            PbCodeInfo code = codeList.get(i);
            PbJSONObject codeObject = new PbJSONObject();
            codeObject.put("2", PbSTD.IntToString(code.MarketID), false);
            codeObject.put("3", code.ContractID, false);
            codeArray.add(codeObject.getString());
        }
        PbJSONObject req = new PbJSONObject();
        req.put("1", codeArray.getString(), true);
        String hqParam = req.toJSONString();
        if (hqModule.mModuleObj != null) {
            requestNos[1] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(requestModuleId, requestFuncId, 0, hqParam);
        }
    }

    /**
     * 切换下方的显示界面.
     */
    private void switchViewMode(int mode, boolean forceShow) {
        switch (mode) {
            case VIEW_CC_MODE:
                if (viewMode != mode) {
                    viewMode = mode;
                    if (ccView == null) {
                        ccView = new PbQqCCView(activity, messageHandler, compactStyle);
                    }
                    if (forceShow) {
                        swapView(mode, ccView);
                    }
                }
                break;

            case VIEW_KC_MODE:
                if (viewMode != mode) {
                    viewMode = mode;
                    if (kcView == null) {
                        kcView = new PbQqKCView(activity, messageHandler);
                    }
                    if (forceShow) {
                        swapView(mode, kcView);
                    }
                    refreshKcView();
                }
                break;

            case VIEW_TREND_MODE:
                if (viewMode != mode) {
                    viewMode = mode;
                    if (trendFiveView == null) {
                        trendFiveView = new PbQqTrendFiveView(activity, messageHandler);
                    }
                    // When the upper area is at least 200 dp tall the five-level view is fixed at
                    // 200 dp. Example at density 3.0: 660 px is 220 dp, so its height becomes 600
                    // px.
                    View fragmentUpView = rootView.findViewById(R.id.fragment_up);
                    fragmentUpView.getLayoutParams();
                    int height = fragmentUpView.getHeight();
                    // 上方区域足够高时将五档界面固定为 200dp
                    if (pxToDp(activity, height) >= 200) {
                        int dpToPx200 = dpToPx(activity, 200.0F);
                        orderFlipper.setMeasureAllChildren(true);
                        trendFiveView.getLayoutParams().height = dpToPx200;
                    }
                    refreshTrendFive();
                    if (forceShow) {
                        swapView(mode, trendFiveView);
                    }
                }
                break;

            case VIEW_TREND_MODE + 1:
                if (viewMode != mode) {
                    viewMode = mode;
                    if (trendLineView == null) {
                        trendLineView = new PbTrendLineView(activity, false, false, true, false);
                    }
                    // The trend line view gets the current and underlying records before the trend
                    // query, so the reply can be drawn against them.
                    trendLineView.setStockData(currentRecord, underlyingRecord);
                    if (forceShow) {
                        swapView(mode, trendLineView);
                    }
                    queryTrend();
                }
                break;

            case VIEW_TREND_MODE + 2:
                if (viewMode != mode) {
                    viewMode = mode;
                    if (selfView == null) {
                    }
                    // A new watchlist view is built each time this mode is entered.
                    selfView = new PbQqSelfView(activity, messageHandler);
                    selfView.refresh();
                    if (forceShow) {
                        swapView(mode, selfView);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rounds to the nearest pixel: 200 dp at density 2.0 gives 400.5, cast to 400.
     */
    public static int dpToPx(Context context, float dipValue) {
        return (int) (context.getResources().getDisplayMetrics().density * dipValue + 0.5F);
    }

    /**
     * Rounds to the nearest dp: 301 px at density 2.0 gives 150.5 + 0.5, cast to 151.
     */
    public static int pxToDp(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Adds the new view after the one shown, moves to it and removes child 0, so the flipper goes
     * back to holding one child; a view that is already current is not added twice.
     */
    private void swapView(int viewMode, View newView) {
        if (viewMode != currentViewMode) {
            orderFlipper.addView(newView);
            currentViewMode = viewMode;
            orderFlipper.showNext();
            orderFlipper.removeViewAt(0);
        }
    }

    /**
     * 更新当前品种.
     */
    public void refreshCurrentOption(boolean updateKmsl) {
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            currentCode = PbGlobalData.getInstance().getCurrentOption();
        }
        if (currentCode != null) {
            PbStockRecord record = new PbStockRecord();
            if (PbHQDataManager.getInstance().getHQData_QQ().getData(record, currentCode.MarketID, currentCode.ContractID, false)) {
                currentRecord = record;
                // 获取对应的标的
                PbStockRecord tmpRecord = new PbStockRecord();
                if (currentRecord.OptionRecord != null && PbHQDataManager.getInstance().getHQData_Other()
                        .getData(tmpRecord, currentRecord.OptionRecord.StockMarket,
                                currentRecord.OptionRecord.StockCode, true)) {
                    underlyingRecord = tmpRecord;
                }
            }
        }
        if (!updateKmsl) {
            rebuildOptionList();
            showEmptyMaxAmounts();
            schedulePriceUpdate(100L);
            coveredMode = false;
            coverCheck.setChecked(false);
            orderState = ORDER_STATE_IDLE;
        }
    }

    /**
     * Reloads contract, money and hold data from the caches, not from the server.
     */
    public void reloadAll() {
        refreshCurrentOption(false);
        updateMoneyData();
        refreshHoldStock(false);
    }

    /**
     * 显示持仓中期权信息.
     */
    public void refreshHoldStock(boolean zhongfChange) {
        if (ccView != null) {
            PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
            if (data != null) {
                holdStockJson = data.GetHoldStock();
                ccView.setHoldData(holdStockJson);
            }
        }
    }

    /**
     * Pushes the current record into the five-level view, if it exists.
     */
    private void refreshTrendFive() {
        if (trendFiveView != null) {
            trendFiveView.setRecord(currentRecord);
        }
    }

    /**
     * Tells an existing entrust view to reload its data.
     */
    private void refreshKcView() {
        if (kcView != null) {
            kcView.refreshData();
        }
    }

    /**
     * 根据价格类型名称设置委托价格.
     */
    public void applyPriceText(String label) {
        if (currentRecord != null) {
            if (currentRecord.MarketID != 1021 && currentRecord.MarketID != 1091) {
                priceMode = 2;
            } else {
                priceMode = 3;
            }
        }
        if (priceMode == 3) {
            int pos = PbSTD.IsHave(PbQqSJPopWindow.BEST_PRICE_NAMES, label);
            if (!label.isEmpty() && pos >= 0) {
                selectedPosition = PbQqSJPopWindow.BEST_PRICE_CODES[pos];
            } else {
                selectedPosition = -1;
            }
        } else {
            int pos = PbSTD.IsHave(PbQqSJPopWindow.REMAIN_LIMIT_NAMES, label);
            if (!label.isEmpty() && pos >= 0) {
                selectedPosition = PbQqSJPopWindow.REMAIN_LIMIT_CODES[pos];
            } else {
                selectedPosition = -1;
            }
        }
        // 超一价时把名称最后一个字替换为超一
        if (chaoyiMode) {
            String text = PbQqSJPopWindow.REMAIN_LIMIT_NAMES[selectedPosition];
            label = text.substring(0, text.length() - 1) + getResources().getString(R.string.IDS_ChaoYi);
        }
        priceEdit.setText(label);
        // A market type (any code other than -1 and 0 to 2, without over-price) shows the market
        // label and turns off FOK and the price step buttons; every other case is a limit price
        // with FOK and stepping allowed.
        if (selectedPosition != -1 && selectedPosition != PRICE_MODE_OPPONENT && selectedPosition != PRICE_MODE_LATEST
                && selectedPosition != PRICE_MODE_ORDER_BOOK && !chaoyiMode) {
            priceTypeText.setText(activity.getResources().getString(R.string.IDS_QQ_ShiJia));
            fokEnabled = false;
            updateFokButton(fokEnabled);
            if (priceKeyboard != null) {
                priceKeyboard.setFokVisible(false);
            }
            reducePriceView.setEnabled(false);
            addPriceView.setEnabled(false);
        } else {
            priceTypeText.setText(activity.getResources().getString(R.string.IDS_QQ_XianzJia));
            if (pricePopup != null) {
                pricePopup.setSelection(0);
                if (pricePopup.isShowing()) {
                    pricePopup.dismiss();
                }
            }
            if (priceKeyboard != null) {
                priceKeyboard.setFokVisible(true);
            }
            reducePriceView.setEnabled(true);
            addPriceView.setEnabled(true);
        }
    }

    /**
     * 更新下单按钮上显示的价格.
     */
    public void updatePriceButtons() {
        if (currentRecord == null) {
            orderPriceText1.setText("--");
            orderPriceText2.setText("--");
            orderPriceText3.setText("--");
            orderPriceText4.setText("--");
            buy2OpenText.setText("--");
            sell2CloseText.setText("--");
        } else {
            String priceString = getPriceByDirection(orderDirection);
            if (selectedPosition == 0 && !chaoyiMode) { // 对手价
                String buyPrice = PbViewTools.getStringByFieldID(currentRecord, 72);
                String sellPrice = PbViewTools.getStringByFieldID(currentRecord, 73);
                orderPriceText1.setText(sellPrice);
                orderPriceText2.setText(buyPrice);
                orderPriceText3.setText(buyPrice);
                orderPriceText4.setText(sellPrice);
                buy2OpenText.setText(sellPrice);
                sell2CloseText.setText(buyPrice);
            } else if (selectedPosition == 1 && !chaoyiMode) { // 最新价
                String priceString1 = PbViewTools.getStringByFieldID(currentRecord, 5);
                String priceString2 = PbViewTools.getStringByFieldID(currentRecord, 5);
                orderPriceText1.setText(priceString1);
                orderPriceText2.setText(priceString2);
                orderPriceText3.setText(priceString2);
                orderPriceText4.setText(priceString1);
                buy2OpenText.setText(priceString1);
                sell2CloseText.setText(priceString2);
            } else if (selectedPosition == 2 && !chaoyiMode) { // 挂单价
                String buyPrice = PbViewTools.getStringByFieldID(currentRecord, 72);
                String sellPrice = PbViewTools.getStringByFieldID(currentRecord, 73);
                orderPriceText1.setText(buyPrice);
                orderPriceText2.setText(sellPrice);
                orderPriceText3.setText(sellPrice);
                orderPriceText4.setText(buyPrice);
                buy2OpenText.setText(buyPrice);
                sell2CloseText.setText(sellPrice);
            } else if (chaoyiMode) {
                String priceString5 = "";
                String priceString6 = "";
                if (selectedPosition == PRICE_MODE_OPPONENT) {
                    priceString5 = PbViewTools.getStringByFieldID(currentRecord, 73);
                    priceString6 = PbViewTools.getStringByFieldID(currentRecord, 72);
                } else if (selectedPosition == PRICE_MODE_LATEST) {
                    priceString5 = PbViewTools.getStringByFieldID(currentRecord, 5);
                    priceString6 = PbViewTools.getStringByFieldID(currentRecord, 5);
                } else if (selectedPosition == PRICE_MODE_ORDER_BOOK) {
                    priceString5 = PbViewTools.getStringByFieldID(currentRecord, 72);
                    priceString6 = PbViewTools.getStringByFieldID(currentRecord, 73);
                }
                if (priceString5.isEmpty()) {
                    priceString5 = "--";
                } else if (!priceString5.equalsIgnoreCase("----")) {
                    priceString5 = PbViewTools.getPriceByStep(priceString5, priceTick, true, priceDecimals);
                }
                if (priceString6.isEmpty()) {
                    priceString6 = "--";
                } else if (!priceString6.equalsIgnoreCase("----")) {
                    priceString6 = PbViewTools.getPriceByStep(priceString6, priceTick, false, priceDecimals);
                }
                orderPriceText1.setText(priceString5);
                orderPriceText2.setText(priceString6);
                orderPriceText3.setText(priceString6);
                orderPriceText4.setText(priceString5);
                buy2OpenText.setText(priceString5);
                sell2CloseText.setText(priceString6);
            } else {
                // Manual or market types show the single price for orderDirection on every button.
                if (priceString.isEmpty()) {
                    priceString = "--";
                }
                orderPriceText1.setText(priceString);
                orderPriceText2.setText(priceString);
                orderPriceText3.setText(priceString);
                orderPriceText4.setText(priceString);
                buy2OpenText.setText(priceString);
                sell2CloseText.setText(priceString);
            }
        }
    }

    /**
     * 当前价格类型对应的委托价格类型代码.
     */
    private char computePriceTypeCode() {
        char result = '0';
        if (selectedPosition == 5) {
            result = 'o';
        } else if (selectedPosition == 6) {
            result = 'p';
        } else if (selectedPosition == 7) {
            result = 'r';
        } else if (selectedPosition == 15) {
            result = 's';
        } else if (selectedPosition == 16) {
            result = 't';
        } else if (selectedPosition == 17) {
            result = 'u';
        } else if (selectedPosition == 18) {
            result = 'v';
        } else if (selectedPosition == 19) {
            result = 'w';
        } else if (fokEnabled) {
            result = 'q';
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pb_jy_qq_price_type: {
                if (pricePopup == null) {
                    short market = currentRecord != null ? currentRecord.MarketID : (short) 1020;
                    pricePopup = new PbQqSJPopWindow(activity, this, market, messageHandler);
                }
                pricePopup.setOutsideTouchable(true);
                pricePopup.setFocusable(false);
                priceEdit.getText().toString();
                if (currentRecord != null) {
                    pricePopup.reload(currentRecord.MarketID);
                } else {
                    pricePopup.reload(0);
                }
                pricePopup.showAsDropDown(priceTypeView, 0, 0);
            }
            break;

            // Steps the price down one tick. A typed price starts from its own text; any other
            // mode starts from getOrderPrice('0', false), with a toast when that is empty.
            // Example: opponent mode with field 72 at 0.1230 and tick 0.0001 gives 0.1229, and the
            // mode becomes a manual limit.
            case R.id.qq_reduceprice:
                if (currentRecord != null) {
                    String currentPrice;
                    if (selectedPosition == -1 && !chaoyiMode) {
                        currentPrice = priceEdit.getText().toString();
                    } else {
                        currentPrice = getOrderPrice('0', Boolean.valueOf(false));
                        if (currentPrice.isEmpty()) {
                            Toast.makeText(activity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    priceEdit.setText(PbViewTools.getPriceByStep(currentPrice, priceTick, false, priceDecimals));
                    selectedPosition = -1;
                    setPriceOrderMode(-1);
                    updatePriceButtons();
                    schedulePriceUpdate(100L);
                }
                break;

            // Steps the price up one tick from the typed price or from getOrderPrice('1', true).
            // With over-price the base is already one tick up, so opponent mode with field 73 at
            // 0.1230 gives 0.1232.
            case R.id.qq_addprice:
                if (currentRecord != null) {
                    String currentPrice;
                    if (selectedPosition == -1 && !chaoyiMode) {
                        currentPrice = priceEdit.getText().toString();
                    } else {
                        currentPrice = getOrderPrice('1', Boolean.valueOf(true));
                        if (currentPrice.isEmpty()) {
                            Toast.makeText(activity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    priceEdit.setText(PbViewTools.getPriceByStep(currentPrice, priceTick, true, priceDecimals));
                    selectedPosition = -1;
                    setPriceOrderMode(-1);
                    updatePriceButtons();
                    schedulePriceUpdate(100L);
                }
                break;

            // Lowers the amount by amountStep, never below 0: with step 5, "3" becomes "0"; text
            // that is not an int is parsed as a double and truncated, and a negative amount is set
            // to "0".
            case R.id.qq_reduceamount:
                if (currentRecord != null) {
                    String amountText = amountEdit.getText().toString();
                    if (amountText.length() > 0) {
                        int amountValue;
                        try {
                            amountValue = Integer.parseInt(amountText);
                        } catch (Exception e) {
                            amountValue = (int) Double.parseDouble(amountText);
                        }
                        if (amountValue < 0) {
                            amountEdit.setText("0");
                            break;
                        }
                        amountValue -= amountStep;
                        if (amountValue < 0) {
                            amountValue = 0;
                        }
                        amountEdit.setText(String.valueOf(amountValue));
                    }
                }
                break;

            // Raises the amount by amountStep; an empty field is left empty.
            case R.id.qq_addamount:
                if (currentRecord != null) {
                    String amountText = amountEdit.getText().toString();
                    if (amountText.length() > 0) {
                        int value;
                        try {
                            value = Integer.parseInt(amountText);
                        } catch (Exception e) {
                            value = (int) Double.parseDouble(amountText);
                        }
                        value += amountStep;
                        amountEdit.setText(String.valueOf(value));
                    }
                }
                break;

            case R.id.qq_jy_option_choose: {
                // 选择期权
                Intent intent = new Intent();
                // Runs the page command 802207 to pick another option.
                PbUICommand command = new PbUICommand(802207, activity, intent, false);
                PbUIManager.getInstance().execUICommand(command);
            }
            break;

            // At the first option the back arrow is turned off and nothing moves; otherwise both
            // arrows are enabled and the previous option is loaded.
            case R.id.left_back_relativelayout:
                if (optionIndex <= 0) {
                    leftBackView.setEnabled(false);
                    leftBackView.setClickable(false);
                    leftBackImage.setEnabled(false);
                    break;
                }
                leftBackView.setEnabled(true);
                leftBackView.setClickable(true);
                rightNextView.setEnabled(true);
                rightNextView.setClickable(true);
                leftBackImage.setEnabled(true);
                rightNextImage.setEnabled(true);
                moveOption(true);
                break;

            case R.id.right_next_relativelayout:
                if (optionIndex >= optionList.size() - 1) {
                    rightNextView.setEnabled(false);
                    rightNextView.setClickable(false);
                    rightNextImage.setEnabled(false);
                    break;
                }
                leftBackView.setEnabled(true);
                leftBackView.setClickable(true);
                rightNextView.setEnabled(true);
                rightNextView.setClickable(true);
                leftBackImage.setEnabled(true);
                rightNextImage.setEnabled(true);
                moveOption(false);
                break;

            // The slot's logical index picks the order type. Example with mode B: qq_order_3 holds
            // 2, so orderTypes[1], ORDER_SELL_CLOSE, is prepared.
            case R.id.qq_order_1:
                prepareOrder(orderTypes[activeButtonIds[0] - 1]);
                break;

            case R.id.qq_order_2:
                prepareOrder(orderTypes[activeButtonIds[1] - 1]);
                break;

            case R.id.qq_order_3:
                prepareOrder(orderTypes[activeButtonIds[2] - 1]);
                break;

            case R.id.qq_order_4:
                prepareOrder(orderTypes[activeButtonIds[3] - 1]);
                break;

            case R.id.order_buy_2open:
                prepareOrder(ORDER_STATE_BUY_2OPEN);
                break;

            case R.id.order_sell_2ping:
                prepareOrder(ORDER_STATE_SELL_2CLOSE);
                break;

            default:
                break;
        }
    }

    private int getHoldIndex(int viewIndex) {
        return holdIndexes[viewIndex];
    }

    /**
     * 刷新当前的合约信息.
     */
    public void refreshWithPrice(String currentPrice) {
        refreshCurrentOption(false);
        updateContractInfo(currentPrice, true);
    }

    /**
     * 下单入口，先进行交易成本检查.
     */
    private void prepareOrder(int type) {
        if (currentRecord != null) {
            // Unless this is a covered sell-open, all buttons are enabled again and the closable
            // amounts recounted, which may turn the close buttons off again.
            if (!coveredMode || orderState != ORDER_STATE_SELL_OPEN) {
                orderState = ORDER_STATE_IDLE;
                order1Button.setEnabled(true);
                order4Button.setEnabled(true);
                order3Button.setEnabled(true);
                order2Button.setEnabled(true);
                buy2OpenView.setEnabled(true);
                sell2CloseView.setEnabled(true);
                computeHoldAmounts();
            }
            if (priceEdit.getText().toString().isEmpty()) {
            }
            String count = amountEdit.getText().toString();
            if (type != ORDER_BUY_OPEN && type != ORDER_STATE_BUY_2OPEN) {
                if (type != ORDER_SELL_CLOSE && type != ORDER_STATE_SELL_2CLOSE) {
                    if (type == ORDER_STATE_SELL_OPEN) {
                        // 卖出开仓
                        orderDirection = '1';
                        offsetFlag = '0';
                    } else if (type == ORDER_STATE_BUY_CLOSE) {
                        // 买入平仓
                        orderDirection = '0';
                        offsetFlag = '1';
                    }
                } else {
                    // 卖出平仓
                    orderDirection = '1';
                    offsetFlag = '1';
                }
            } else {
                // 买入开仓
                orderDirection = '0';
                offsetFlag = '0';
            }
            // The price is fixed now from the current price type and quotes; marketFlag passes
            // covered mode as 1.
            orderPriceStr = getPriceByDirection(orderDirection);
            orderType = type;
            ProfitCheckManager.PbTradeInfo info = ProfitCheckManager.getInstance().createTradeInfo();
            info.lot = count;
            info.priceText = getOrderPriceText();
            info.price = orderPriceStr;
            info.marketFlag = !coveredMode ? 0 : 1;
            info.offsetFlag = offsetFlag;
            info.buySellFlag = orderDirection;
            info.priceMode = computePriceTypeCode();
            confirmStep = 0;
            runProfitCheck(info);
        }
    }

    /**
     * Passes this page as the callback, along with the current and underlying quotes.
     */
    private void runProfitCheck(ProfitCheckManager.PbTradeInfo info) {
        ProfitCheckManager.getInstance().check(pageId, this, currentRecord, underlyingRecord, info);
    }

    /**
     * 当前合约买方持仓的均价.
     */
    private String getOrderPriceText() {
        String priceString;
        if (holdStockJson != null && currentRecord != null) {
            JSONArray holdStockArray = (JSONArray) holdStockJson.get("data");
            if (holdStockArray == null) {
                priceString = "";
            } else {
                for (int i = 0; i < holdStockArray.size(); i++) {
                    JSONObject userHoldObject = (JSONObject) holdStockArray.get(i);
                    String scode = userHoldObject.getAsString("54"); //交易市场
                    String ccode = userHoldObject.getAsString("63"); //交易品种
                    StringBuffer sbContractID = new StringBuffer();
                    short market = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(scode, ccode, sbContractID, null);
                    String contractID = sbContractID.toString();
                    if (currentRecord.HQRecord != null && currentRecord.HQRecord.MarketID == market
                            && currentRecord.HQRecord.ContractID.equalsIgnoreCase(contractID)) {
                        float holdBsFloat = PbSTD.StringToValue(userHoldObject.getAsString("112"));
                        PbSTD.StringToValue(userHoldObject.getAsString("125"));
                        if (holdBsFloat == 0.0F) {
                            PbStockRecord hqRecord = new PbStockRecord();
                            int tmpHQMarket = PbTradeData.GetHQMarketFromTradeMarket(scode, ccode);
                            PbHQDataManager.getInstance().getHQData_QQ().getData(hqRecord, (short) tmpHQMarket, ccode, false);
                            priceString = userHoldObject.getAsString("136");
                            if (hqRecord.PriceDecimal != 0) {
                                // 按照行情价格小数位多一位显示持仓均价
                                priceString = String.format(String.format("%%.%df", Integer.valueOf(hqRecord.PriceDecimal + 1)),
                                        Float.valueOf(PbSTD.StringToValue(priceString)));
                            }
                            return priceString;
                        }
                    }
                }
                priceString = "";
            }
        } else {
            priceString = "";
        }
        return priceString;
    }

    /** ProfitCheckManager sent the cost check (9012): its reply goes on with the order. */
    @Override
    public void onProceed() {
        showCostLoadingDialog();
    }

    /** ProfitCheckManager needs no cost check (or its reply came): the order goes on. */
    @Override
    public void onCancel() {
        // Closes the cost dialog before any confirm dialog opens; a confirmStep other than 0, 1 or
        // 2 does nothing.
        dismissLoadingDialog();
        if (confirmStep == 0) {
            sendOrder(orderType);
        } else if (confirmStep == 1) {
            confirmFullClose();
        } else if (confirmStep == 2) {
            confirmReverse();
        }
    }

    /**
     * 委托确认，按设置决定是否弹框.
     */
    private void sendOrder(int type) {
        String count = amountEdit.getText().toString();
        if (count.isEmpty()) {
        }
        String typeLabel = "";
        String confirmLabel = "";
        if (type != ORDER_BUY_OPEN && type != ORDER_STATE_BUY_2OPEN) {
            if (type != ORDER_SELL_CLOSE && type != ORDER_STATE_SELL_2CLOSE) {
                if (type == ORDER_STATE_SELL_OPEN) {
                    typeLabel = "卖出开仓";
                    orderDirection = '1';
                    offsetFlag = '0';
                    confirmLabel = "确认卖出开仓";
                } else if (type == ORDER_STATE_BUY_CLOSE) {
                    confirmLabel = "确认买入平仓";
                    typeLabel = "买入平仓";
                    orderDirection = '0';
                    offsetFlag = '1';
                }
            } else {
                typeLabel = "卖出平仓";
                orderDirection = '1';
                offsetFlag = '1';
                confirmLabel = "确认卖出平仓";
            }
        } else {
            typeLabel = "买入开仓";
            orderDirection = '0';
            offsetFlag = '0';
            confirmLabel = "确认买入开仓";
        }
        String priceText = getPriceByDirection(orderDirection);
        orderPriceStr = priceText;
        // Market price codes replace the price with their name; a limit price with FOK becomes
        // "限价<price> FOK", and covered orders get " 备兑" added.
        if (selectedPosition == 5) {
            priceText = "市价剩余转限价";
        } else if (selectedPosition == 6) {
            priceText = "市价剩余撤销";
        } else if (selectedPosition == 7) {
            priceText = "全额成交或撤销";
        } else if (selectedPosition == 15) {
            priceText = "对手方最优";
        } else if (selectedPosition == 16) {
            priceText = "本方最优";
        } else if (selectedPosition == 17) {
            priceText = "即时成交剩余撤销";
        } else if (selectedPosition == 18) {
            priceText = "最优五档即时成交";
        } else if (selectedPosition == 19) {
            priceText = "全额成交或撤销";
        } else if (fokEnabled) {
            priceText = String.format("限价%s FOK", priceText);
        }
        if (coveredMode) {
            priceText = priceText + " 备兑";
        }
        String margin;
        if (type == ORDER_STATE_SELL_OPEN && !coveredMode) {
            // 非备兑卖出开仓时计算保证金
            refreshPriceTick();
            // Margin shown as unitMultiplier times the amount with two decimals: 2500.5 and "3"
            // give "7501.50".
            margin = String.format("%.2f", Float.valueOf(unitMultiplier * PbSTD.StringToValue(count)));
        } else {
            margin = null;
        }
        if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true)) {
            // 不需要下单弹框，直接下单
            submitFromForm();
        } else {
            // Orders for buy-open or sell-open (not the 104 button) on a contract 0 to 7 days from
            // expiry show an extra warning line with the days left.
            int days = PbViewTools.getRemainingDays(currentRecord.OptionRecord.StrikeDate);
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            } else {
                confirmDialog = new PbAlertDialog(getActivity()).build();
            }
            // The single confirm dialog is reused: it is closed if open and reset before new
            // content is set.
            confirmDialog.reset();
            if (days >= 0 && days <= 7 && (type == ORDER_BUY_OPEN || type == ORDER_STATE_SELL_OPEN)) {
                confirmDialog.setTitle("委托确认")
                        .setMessage1(String.format("该合约剩余%d天到期！", Integer.valueOf(days)), 0xFFD42626)
                        .setOptionContent(currentRecord.ContractName, currentRecord.OptionRecord.ContractID, priceText,
                                count, typeLabel).setMargin(margin).setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton(confirmLabel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitFromForm();
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            } else {
                confirmDialog.setTitle("委托确认")
                        .setOptionContent(currentRecord.ContractName, currentRecord.OptionRecord.ContractID, priceText,
                                count, typeLabel).setMargin(margin).setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton(confirmLabel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitFromForm();
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }
        }
    }

    /**
     * Adds a pushed tick to the trend. time is nUpdateTime / 100000, so 93015000 gives 930. Ticks
     * older than the last entry are dropped; a tick with the same time adds its volume to the last
     * entry and replaces its price; a later tick is appended only while the list has at most 1500
     * entries.
     */
    public void appendTrendRecord(PbStockRecord record, boolean realTick) {
        if (realTick) {
            PbTrendRecord tr = new PbTrendRecord();
            tr.time = record.HQRecord.nUpdateTime / 100000;
            tr.volume = record.HQRecord.currentCJ;
            tr.now = record.HQRecord.nLastPrice;
            int size = trendRecords.size();
            if (size == 0 || tr.time >= trendRecords.get(trendRecords.size() - 1).time) {
                if (size != 0 && tr.time <= trendRecords.get(trendRecords.size() - 1).time) {
                    // 与最后一条时间相同，累加到最后一条
                    PbTrendRecord lastTr = trendRecords.get(trendRecords.size() - 1);
                    lastTr.volume += tr.volume;
                    lastTr.time = tr.time;
                    lastTr.now = tr.now;
                } else if (size <= 1500) {
                    trendRecords.add(tr);
                }
            }
        }
    }

    /**
     * 选中持仓中的某一条.
     */
    private void selectHoldPosition(int position) {
        JSONArray holdStockArray = (JSONArray) holdStockJson.get("data");
        // An index past the end of the hold list does nothing.
        if (holdStockArray != null && position <= holdStockArray.size() - 1) {
            if (holdIndex != position) {
                holdIndex = position;
            }
            JSONObject holdStockObject = (JSONObject) holdStockArray.get(position);
            String scode = holdStockObject.getAsString("54"); //交易市场
            String ccode = holdStockObject.getAsString("63"); //交易品种
            StringBuffer sb = new StringBuffer();
            short market = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(scode, ccode, sb, null);
            String contractID = sb.toString();
            PbStockRecord tmpRecord = new PbStockRecord();
            if (PbHQDataManager.getInstance().getHQData_QQ().getData(tmpRecord, market, contractID, false)) {
                PbCodeInfo codeInfo = new PbCodeInfo();
                codeInfo.ContractID = tmpRecord.ContractID;
                codeInfo.MarketID = tmpRecord.MarketID;
                codeInfo.GroupFlag = tmpRecord.GroupFlag;
                codeInfo.ContractName = tmpRecord.ContractName;
                PbGlobalData.getInstance().setCurrentOption(codeInfo);
            }
            refreshWithPrice(holdStockObject.getAsString("137"));
            subscribeQuotes();
            coveredMode = PbSTD.StringToValue(holdStockObject.getAsString("125")) == 1.0F;
            coverCheck.setChecked(coveredMode);
        }
    }

    /**
     * 选中自选中的某一个期权.
     */
    private void selectSelfStock(int position) {
        holdIndex = -1;
        ArrayList<PbCodeInfo> codeInfos = PbSelfStockManager.getInstance().getSelfStockList();
        ArrayList<PbCodeInfo> filterCodeInfos = new ArrayList<>();
        holdIndex = -1;
        for (int i = 0; i < codeInfos.size(); i++) {
            PbCodeInfo curCodeInfo = codeInfos.get(i);
            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(curCodeInfo.MarketID);
            if (nameTable != null) {
                PbNameTableItem nameTableItem = new PbNameTableItem();
                nameTable.getItemData(nameTableItem, curCodeInfo.MarketID, curCodeInfo.ContractID);
                if (nameTableItem != null && nameTableItem != null && PbDataTools.isOptionTypeA(nameTableItem.MarketID)) {
                    filterCodeInfos.add(curCodeInfo);
                }
            }
        }
        if (position < filterCodeInfos.size()) {
            PbCodeInfo curCodeInfo = filterCodeInfos.get(position);
            PbGlobalData.getInstance().setCurrentOption(curCodeInfo);
            currentCode = PbGlobalData.getInstance().getCurrentOption();
            JSONArray holdStockArray = (JSONArray) holdStockJson.get("data");
            if (holdStockArray != null) {
                String curposition = findPositionIndex(holdStockArray, curCodeInfo);
                refreshWithPrice(curposition.equalsIgnoreCase("0") ? "" : curposition);
                subscribeQuotes();
            }
        }
    }

    /**
     * 返回持仓的可平数量.
     */
    private String getPositionVolume(JSONObject curObject) {
        String holdKPSL = "0";
        if (curObject != null) {
            holdKPSL = curObject.getAsString("137");
            if (holdKPSL.equalsIgnoreCase("-99999999")) {
                // 可平数量无效时，用持仓数量减去平仓冻结和行权冻结数量
                String zcode = curObject.getAsString("63"); //交易品种
                String scode = curObject.getAsString("54"); //交易市场
                boolean zhubuy = PbSTD.StringToValue(curObject.getAsString("112")) == 0.0F;
                int pingFrozen = PbJYDataManager.getInstance().getCurrentTradeData().GetPingDJSL(zcode, scode, zhubuy);
                int exerciseFrozen = PbJYDataManager.getInstance().getCurrentTradeData().GetXQ_DJSL(zcode, scode);
                int available = (int) PbSTD.StringToValue(curObject.getAsString("135")) - pingFrozen - exerciseFrozen;
                holdKPSL = PbSTD.IntToString(available >= 0 ? available : 0);
            }
        }
        return holdKPSL;
    }

    /**
     * 获取指定合约在持仓中的可平数量，并记录其持仓索引.
     */
    private String findPositionIndex(JSONArray holdStockArray, PbCodeInfo curCode) {
        String currentHold = "0";
        if (holdStockArray != null && curCode != null && holdIndex == -1 && currentCode != null
                && holdStockArray.size() > 0) {
            for (int i = 0; i < holdStockArray.size(); i++) {
                JSONObject userHoldObject = (JSONObject) holdStockArray.get(i);
                String ccode = userHoldObject.getAsString("63"); //交易品种
                String scode = userHoldObject.getAsString("54"); //交易市场
                StringBuffer sb = new StringBuffer();
                int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(scode, ccode, sb, null);
                if (sb.toString().equalsIgnoreCase(curCode.ContractID) && market == curCode.MarketID) {
                    currentHold = getPositionVolume(userHoldObject);
                    if (currentCode.MarketID == market && currentCode.ContractID.equalsIgnoreCase(sb.toString())) {
                        holdIndex = i;
                        return currentHold;
                    }
                }
            }
        }
        return currentHold;
    }

    /**
     * 全平持仓.
     */
    private void prepareCloseOrder(Message message) {
        int commandId = message.arg1;
        if (holdStockJson != null) {
            JSONArray array = (JSONArray) holdStockJson.get("data");
            if (commandId < array.size()) {
                JSONObject object = (JSONObject) array.get(commandId);
                int visibleBd = object.getAsString("125").charAt(0) == '1' ? 1 : 0;
                int zhubuy = PbSTD.StringToValue(object.getAsString("112")) == 0.0F ? 1 : 0;
                String contractName = object.getAsString("64");
                String averagePrice = object.getAsString("136");
                String zcode = object.getAsString("63"); //交易品种
                object.getAsString("54");
                String holdKPSL = getPositionVolume(object);
                String.format("%s        均价：%s    %s张", contractName, averagePrice, holdKPSL);
                orderRecord.clear();
                JSONObject holdInfo = (JSONObject) ((JSONArray) holdStockJson.get("data")).get(commandId);
                String ccode = holdInfo.getAsString("63"); //交易品种
                String scode = holdInfo.getAsString("54"); //交易市场
                orderRecord.mMarketCode = scode;
                orderRecord.mStockCode = ccode;
                if (holdInfo.getAsString("112").charAt(0) == '0') {
                    orderRecord.mMMLB = '1';
                } else {
                    orderRecord.mMMLB = '0';
                    if ((holdInfo.getAsString("125").charAt(0) == '1' ? 1 : 0) != 0) {
                        orderRecord.mBDFlag = 1;
                    } else {
                        orderRecord.mBDFlag = 0;
                    }
                }
                int marketID = PbTradeData.GetHQMarketFromTradeMarket(scode, ccode);
                PbStockRecord curRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData_QQ().getData(curRecord, (short) marketID, zcode, false);
                String price = formatQuotePrice(PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultQuanPingMode_QQ", 0),
                        curRecord, orderRecord.mMMLB, true);
                orderRecord.mWTPrice = price;
                orderRecord.mWTSL = holdKPSL;
                orderRecord.mKPBZ = '1';
                if (orderRecord.mBDFlag == 1) {
                    String coveredPrice = price + " 备兑";
                }
                String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(scode);
                String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(scode);
                orderRecord.mGDZH = gdzh;
                orderRecord.mXWH = xwh;
                orderRecord.mSJType = '0';
                orderRecord.contractName = contractName;
                ProfitCheckManager.PbTradeInfo info = ProfitCheckManager.getInstance().createTradeInfo();
                info.lot = orderRecord.mWTSL;
                info.priceText = getOrderPriceText();
                info.price = orderRecord.mWTPrice;
                info.marketFlag = orderRecord.mBDFlag;
                info.offsetFlag = orderRecord.mKPBZ;
                info.buySellFlag = orderRecord.mMMLB;
                info.priceMode = orderRecord.mSJType;
                // confirmStep 1 makes onCancel open the full-close confirmation once the check is
                // done.
                confirmStep = 1;
                runProfitCheck(info);
            }
        }
    }

    /**
     * Sends orderRecord as a closing order, split or not, through submitOrder; with confirmation
     * on, confirming also turns covered mode off.
     */
    private void confirmFullClose() {
        String content = orderRecord.mWTPrice;
        if (orderRecord.mBDFlag == 1) {
            content = content + " 备兑";
        }
        String tips = orderRecord.contractName != null ? orderRecord.contractName : orderRecord.mStockCode;
        String dir = orderRecord.mMMLB == '1' ? "卖出平仓" : "买入平仓";
        if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true)) {
            // 不需要下单弹框，直接下单
            submitOrder(orderRecord, true);
        } else {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            } else {
                confirmDialog = new PbAlertDialog(getActivity()).build();
            }
            confirmDialog.reset();
            confirmDialog.setTitle("委托确认")
                    .setOptionContent(tips, orderRecord.mStockCode, content, orderRecord.mWTSL, null)
                    .setTradeType(dir).setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认全部平仓", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitOrder(orderRecord, true);
                            // 恢复全局备兑状态
                            resetCoverMode();
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        }
    }

    /**
     * A count of 0 shows nothing; type is passed unchanged to sendBatchCancel.
     */
    private void confirmCancelOrder(final int type, int total) {
        if (total != 0) {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            } else {
                confirmDialog = new PbAlertDialog(getActivity()).build();
            }
            confirmDialog.reset();
            String tips = String.format("您确认撤销这%s笔委托吗？\n", Integer.valueOf(total));
            confirmDialog.setTitle("撤单确认").setMessage(tips)
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendBatchCancel(type);
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        }
    }

    /**
     * 批量撤单：100015 全部，100013 买单，100014 卖单.
     */
    private void sendBatchCancel(int type) {
        // Sends one cancel per cancellable row that fits the type, with field 112 as 0 for buys
        // and 1 for sells, and stores each request number for onCancelResponse.
        JSONArray drwtCDArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (cancelRequestNosBatch == null) {
            cancelRequestNosBatch = new ArrayList<>();
        }
        cancelRequestNosBatch.clear();
        long configTime = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QQ", 10);
        // The delay between rows is the KJFS_ZDCD_TIME_QQ setting, but at least 10 ms; it runs
        // after every row, sent or not, on the thread of the confirm button, so 30 rows take at
        // least 300 ms.
        long sleepTime = configTime <= 10L ? 10L : configTime;
        for (int i = 0; i < drwtCDArray.size(); i++) {
            JSONObject object = (JSONObject) drwtCDArray.get(i);
            if (object != null) {
                PbTradeLocalRecord record = buildLocalRecord(object);
                int bsflag = object.getAsNumber("112").intValue();
                if (type == 100015) {
                    int nReqNO = PbJYDataManager.getInstance().Request_WTCD(-1, requestModuleId, requestFuncId,
                            record.mWTBH, record.mWTSHJ, record.mGDZH, record.mMarketCode,
                            record.mStockCode, record.mXWH, record.mXDXW, record.mKZZD);
                    cancelRequestNosBatch.add(Integer.valueOf(nReqNO));
                    Log.d("CDALL", "send all batch cd request:" + nReqNO);
                } else if (type == 100013) {
                    if (bsflag == 0) {
                        int nReqNO = PbJYDataManager.getInstance().Request_WTCD(-1, requestModuleId, requestFuncId,
                                record.mWTBH, record.mWTSHJ, record.mGDZH, record.mMarketCode,
                                record.mStockCode, record.mXWH, record.mXDXW, record.mKZZD);
                        cancelRequestNosBatch.add(Integer.valueOf(nReqNO));
                        Log.d("CDALL", "send buy batch cd request:" + nReqNO);
                    }
                } else if (type == 100014 && bsflag == 1) {
                    int nReqNO = PbJYDataManager.getInstance().Request_WTCD(-1, requestModuleId, requestFuncId,
                            record.mWTBH, record.mWTSHJ, record.mGDZH, record.mMarketCode,
                            record.mStockCode, record.mXWH, record.mXDXW, record.mKZZD);
                    cancelRequestNosBatch.add(Integer.valueOf(nReqNO));
                    Log.d("CDALL", "send sell batch cd request:" + nReqNO);
                }
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // The send dialog's timeout clears cancelRequestNosBatch and reports an error if replies
        // are still missing.
        showSendLoadingDialog();
    }

    /**
     * Removes one matching number and reports whether none are left. Example: [7, 8] and reply 7
     * leaves [8] and returns false; reply 8 then returns true. A reply that matches nothing
     * returns true only if the list is already empty.
     */
    private boolean onCancelResponse(int reqNo) {
        for (int i = cancelRequestNosBatch.size() - 1; i >= 0; i--) {
            if (reqNo == cancelRequestNosBatch.get(i).intValue()) {
                cancelRequestNosBatch.remove(i);
                Log.d("CDALL", "cd is back. reqNo:" + reqNo);
                break;
            }
        }
        // 集合为空表示所有撤单请求都已返回
        return cancelRequestNosBatch.size() == 0;
    }

    /**
     * Copies an entrust row into a record for cancel requests and dialogs. The name comes from the
     * market and code mapping, or else from field 64. The amount is the unfilled part, field 130
     * minus field 113, with null or empty values taken as 0: example, 10 - 4 = "6".
     */
    private PbTradeLocalRecord buildLocalRecord(JSONObject object) {
        PbTradeLocalRecord result = new PbTradeLocalRecord();
        object.getAsString("65");
        result.mStockCode = object.getAsString("63"); //交易品种
        result.mMarketCode = object.getAsString("54"); //交易市场
        StringBuffer sbMarketCode = new StringBuffer();
        StringBuffer sbContractName = new StringBuffer();
        PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(result.mMarketCode, result.mStockCode,
                sbMarketCode, sbContractName);
        String contractName = sbContractName.toString();
        if (!contractName.isEmpty()) {
            result.mStockMC = contractName;
        } else {
            // 证券名称
            String stockName = object.getAsString("64");
            result.mStockMC = TextUtils.isEmpty(stockName) ? "" : stockName;
        }
        // 委托编号
        result.mWTBH = object.getAsString("65");
        // 委托时间
        result.mWTSHJ = object.getAsString("160");
        // 股东号
        result.mGDZH = object.getAsString("52");
        // 席位号
        result.mXWH = object.getAsString("161");
        // 下单席位
        result.mXDXW = object.getAsString("162");
        // 委托状态
        result.mWTZT = object.getAsString("156");
        // 委托状态名称
        result.mWTZTMC = object.getAsString("157");
        // 标的证券代码
        result.mBiaodiCode = object.getAsString("121");
        // 标的证券名称
        result.mBiaodiMC = object.getAsString("122");
        // 委托价格
        result.mWTPrice = object.getAsString("129");
        result.mKZZD = object.getAsString("44");
        // 委托数量与成交数量相减即为未成交的数量
        String wtNum = object.getAsString("130");
        String cjnum = object.getAsString("113");
        result.mWTSL = String.valueOf((wtNum != null ? (int) PbSTD.StringToValue(wtNum.length() == 0 ? "0" : wtNum) : 0)
                - (cjnum != null ? (int) PbSTD.StringToValue(cjnum.length() == 0 ? "0" : cjnum) : 0));
        return result;
    }

    /**
     * 撤单确认弹框.
     */
    private void confirmSingleCancel(int commandId) {
        JSONArray drwtCDArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (commandId < drwtCDArray.size()) {
            JSONObject object = (JSONObject) drwtCDArray.get(commandId);
            if (object != null) {
                final PbTradeLocalRecord record = buildLocalRecord(object);
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                } else {
                    confirmDialog = new PbAlertDialog(getActivity()).build();
                }
                confirmDialog.reset();
                if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true)) {
                    // 不需要弹框，直接撤单
                    requestNos[12] = PbJYDataManager.getInstance().Request_WTCD(-1, requestModuleId, requestFuncId,
                            record.mWTBH, record.mWTSHJ, record.mGDZH, record.mMarketCode,
                            record.mStockCode, record.mXWH, record.mXDXW, record.mKZZD);
                    showOrderLoadingDialog();
                } else {
                    ArrayList<String> info = new ArrayList<>();
                    info.add("委托编号:");
                    info.add(record.mWTBH);
                    info.add("委托日期:");
                    info.add(record.mWTSHJ);
                    info.add("委托状态:");
                    info.add(record.mWTZTMC);
                    info.add("合约名称:");
                    info.add(record.mStockMC);
                    info.add("委托价格:");
                    info.add(record.mWTPrice);
                    info.add("撤单数量:");
                    info.add(record.mWTSL);
                    confirmDialog.setTitle("撤单确认").setEntrustList(info)
                            .setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestNos[12] = PbJYDataManager.getInstance().Request_WTCD(-1,
                                            requestModuleId, requestFuncId,
                                            record.mWTBH, record.mWTSHJ, record.mGDZH, record.mMarketCode,
                                            record.mStockCode, record.mXWH, record.mXDXW, record.mKZZD);
                                    confirmDialog.dismiss();
                                    showOrderLoadingDialog();
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                }
            }
        }
    }

    /**
     * 快捷反手：平掉当前持仓并反向开仓.
     */
    private void prepareReverseOrder(Message message) {
        // Unless this is a covered sell-open, the buttons and closable amounts are reset as in
        // prepareOrder.
        if (!coveredMode || orderState != ORDER_STATE_SELL_OPEN) {
            orderState = ORDER_STATE_IDLE;
            order1Button.setEnabled(true);
            order4Button.setEnabled(true);
            order3Button.setEnabled(true);
            order2Button.setEnabled(true);
            buy2OpenView.setEnabled(true);
            sell2CloseView.setEnabled(true);
            computeHoldAmounts();
        }
        int commandId = message.arg1;
        if (holdStockJson != null) {
            JSONArray array = (JSONArray) holdStockJson.get("data");
            if (commandId < array.size()) {
                JSONObject lastObject = (JSONObject) array.get(commandId);
                orderRecord.clear();
                reverseRecord.clear();
                if ((lastObject.getAsString("125").charAt(0) == '1' ? 1 : 0) != 0) {
                    orderRecord.mBDFlag = 1;
                } else {
                    orderRecord.mBDFlag = 0;
                }
                if (PbSTD.StringToValue(lastObject.getAsString("112")) == 0.0F) {
                }
                String contractName = lastObject.getAsString("64");
                String averagePrice = lastObject.getAsString("136");
                String zcode = lastObject.getAsString("63"); //交易品种
                String scode = lastObject.getAsString("54"); //交易市场
                String holdKPSL = getPositionVolume(lastObject);
                String.format("%s        均价：%s    %s张", contractName, averagePrice, holdKPSL);
                JSONObject holdInfo = (JSONObject) ((JSONArray) holdStockJson.get("data")).get(commandId);
                String ccode = holdInfo.getAsString("63"); //交易品种
                String scode1 = holdInfo.getAsString("54"); //交易市场
                reverseRecord.mMarketCode = scode;
                orderRecord.mMarketCode = scode;
                reverseRecord.mStockCode = zcode;
                orderRecord.mStockCode = zcode;
                if (holdInfo.getAsString("112").charAt(0) == '0') {
                    orderRecord.mMMLB = '1';
                } else {
                    orderRecord.mMMLB = '0';
                }
                if (orderRecord.mMMLB == '0') {
                    reverseRecord.mMMLB = '0';
                } else if (orderRecord.mMMLB == '1') {
                    reverseRecord.mMMLB = '1';
                }
                int marketID = PbTradeData.GetHQMarketFromTradeMarket(scode1, ccode);
                PbStockRecord curRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData_QQ().getData(curRecord, (short) marketID, ccode, false);
                int configValue = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_QQ", 0);
                String orderPrice = formatQuotePrice(configValue, curRecord, orderRecord.mMMLB, false);
                String reversePrice = formatQuotePrice(configValue, curRecord, reverseRecord.mMMLB, false);
                orderRecord.mWTPrice = orderPrice;
                reverseRecord.mWTPrice = reversePrice;
                orderRecord.mWTSL = holdKPSL;
                reverseRecord.mWTSL = holdKPSL;
                orderRecord.mKPBZ = '1';
                reverseRecord.mKPBZ = '0';
                String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(scode1);
                String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(scode1);
                orderRecord.mGDZH = gdzh;
                orderRecord.mXWH = xwh;
                orderRecord.mSJType = '0';
                orderRecord.contractName = contractName;
                reverseRecord.mGDZH = gdzh;
                reverseRecord.mXWH = xwh;
                reverseRecord.mSJType = '0';
                reverseRecord.contractName = contractName;
                ProfitCheckManager.PbTradeInfo info = ProfitCheckManager.getInstance().createTradeInfo();
                info.lot = orderRecord.mWTSL;
                info.priceText = getOrderPriceText();
                info.price = orderRecord.mWTPrice;
                info.marketFlag = orderRecord.mBDFlag;
                info.offsetFlag = orderRecord.mKPBZ;
                info.buySellFlag = orderRecord.mMMLB;
                info.priceMode = orderRecord.mSJType;
                // confirmStep 2 makes onCancel open the reverse confirmation.
                confirmStep = 2;
                runProfitCheck(info);
            }
        }
    }

    /**
     * Shows the close and open legs side by side, or, when confirmation is off, starts the reverse
     * at once through PbKJFSManager with the account id read when the dialog was built.
     */
    private void confirmReverse() {
        String contractName;
        if (orderRecord.contractName != null) {
            contractName = orderRecord.contractName;
        } else {
            contractName = orderRecord.mStockCode;
        }
        String closeMode = orderRecord.mMMLB == '1' ? "卖出平仓" : "买入平仓";
        String openMode = reverseRecord.mMMLB == '0' ? "买入开仓" : reverseRecord.mMMLB == '1' ? "卖出开仓" : "";
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(getActivity()).build();
        }
        confirmDialog.reset();
        final int account = PbJYDataManager.getInstance().getCurrentCid();
        if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true)) {
            PbKJFSManager.getInstance().setRecords(orderRecord, reverseRecord);
            PbKJFSManager.getInstance().startQuickReverse(requestModuleId, requestFuncId, account, messageHandler);
        } else {
            confirmDialog.setTitle("委托确认")
                    .setOptionContent(contractName, orderRecord.mStockCode, orderRecord.mWTPrice, orderRecord.mWTSL, null)
                    .setTradeType(closeMode).showFsLayout2()
                    .setFs2Content(contractName, reverseRecord.mStockCode, reverseRecord.mWTPrice, reverseRecord.mWTSL)
                    .setFs2TradeType(openMode).setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认快捷反手", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PbKJFSManager.getInstance().setRecords(orderRecord, reverseRecord);
                            PbKJFSManager.getInstance().startQuickReverse(requestModuleId, requestFuncId, account, messageHandler);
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
     * Stops the pending timer, if any.
     */
    private void cancelPendingTimer() {
        if (pendingTimer != null) {
            pendingTimer.cancel();
        }
        pendingTimer = null;
    }

    /**
     * Stops the delay timer, if any.
     */
    private void cancelDelayTimer() {
        if (delayTimer != null) {
            delayTimer.cancel();
        }
        delayTimer = null;
    }

    /**
     * 按全平/快捷反手的价格设置取委托价格.
     */
    private String formatQuotePrice(int mode, PbStockRecord record, char direction, boolean fullClose) {
        String price = "";
        switch (mode) {
            case 0: {
                boolean chaoyi;
                if (fullClose) {
                    chaoyi = PbPreferenceEngine.getInstance()
                            .getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_QQ", false);
                } else {
                    chaoyi = PbPreferenceEngine.getInstance()
                            .getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QQ", false);
                }
                if (direction == '1') {
                    price = PbViewTools.getStringByFieldID(record, 72);
                    if (chaoyi) {
                        price = PbViewTools.getPriceByStep(price, priceTick, false, priceDecimals);
                    }
                    break;
                }
                price = PbViewTools.getStringByFieldID(record, 73);
                if (chaoyi) {
                    price = PbViewTools.getPriceByStep(price, priceTick, true, priceDecimals);
                }
                break;
            }
            case 1:
                price = PbViewTools.getStringByFieldID(record, 5);
                break;
            case 2:
                if (direction == '1') {
                    price = PbViewTools.getStringByFieldID(record, 73);
                    break;
                }
                price = PbViewTools.getStringByFieldID(record, 72);
                break;
            case 3:
                price = PbViewTools.getStringByFieldID(record, 70);
                break;
            case 4:
                price = PbViewTools.getStringByFieldID(record, 71);
                break;
            default:
                break;
        }
        return price;
    }

    /**
     * 调价时使用的基准价格.
     */
    private String getOrderPrice(char direction, Boolean increase) {
        String price = "";
        if (currentRecord != null) {
            if (selectedPosition != -1 && !chaoyiMode) {
                switch (selectedPosition) {
                    case 0:
                    case 2: {
                        priceEdit.getText().toString();
                        if (increase) {
                            price = PbViewTools.getStringByFieldID(currentRecord, 73);
                            if (price.isEmpty()) {
                                price = PbViewTools.getStringByFieldID(currentRecord, 72);
                            }
                            break;
                        }
                        price = PbViewTools.getStringByFieldID(currentRecord, 72);
                        if (price.isEmpty()) {
                            price = PbViewTools.getStringByFieldID(currentRecord, 73);
                        }
                        break;
                    }
                    case 1:
                        price = PbViewTools.getStringByFieldID(currentRecord, 5);
                        if (price.isEmpty()) {
                            price = PbViewTools.getStringByFieldID(currentRecord, 73);
                        }
                        break;
                    case 3:
                        price = PbViewTools.getStringByFieldID(currentRecord, 70);
                        break;
                    case 4:
                        price = PbViewTools.getStringByFieldID(currentRecord, 71);
                        break;
                    default:
                        break;
                }
            } else if (chaoyiMode) {
                if (selectedPosition != 0 && selectedPosition != 2) {
                    if (selectedPosition == 1) {
                        String latest = PbViewTools.getStringByFieldID(currentRecord, 5);
                        if (latest.isEmpty()) {
                            latest = PbViewTools.getStringByFieldID(currentRecord, 73);
                        }
                        if (increase) {
                            price = PbViewTools.getPriceByStep(latest, priceTick, true, priceDecimals);
                        } else {
                            price = PbViewTools.getPriceByStep(latest, priceTick, false, priceDecimals);
                        }
                    }
                } else if (increase) {
                    String sellPrice = PbViewTools.getStringByFieldID(currentRecord, 73);
                    price = PbViewTools.getPriceByStep(sellPrice.isEmpty() ? PbViewTools.getStringByFieldID(currentRecord, 72) : sellPrice,
                            priceTick, true, priceDecimals);
                } else {
                    String buyPrice = PbViewTools.getStringByFieldID(currentRecord, 72);
                    price = PbViewTools.getPriceByStep(buyPrice.isEmpty() ? PbViewTools.getStringByFieldID(currentRecord, 73) : buyPrice,
                            priceTick, false, priceDecimals);
                }
            } else {
                price = priceEdit.getText().toString();
            }
        }
        return price;
    }

    /**
     * 按买卖方向取当前价格类型对应的委托价格.
     */
    private String getPriceByDirection(char direction) {
        String price = "";
        if (currentRecord != null) {
            if (selectedPosition != -1 && !chaoyiMode) {
                switch (selectedPosition) {
                    case 0:
                        price = direction == '1' ? PbViewTools.getStringByFieldID(currentRecord, 72)
                                : PbViewTools.getStringByFieldID(currentRecord, 73);
                        break;
                    case 1:
                        price = PbViewTools.getStringByFieldID(currentRecord, 5);
                        break;
                    case 2:
                        price = direction == '1' ? PbViewTools.getStringByFieldID(currentRecord, 73)
                                : PbViewTools.getStringByFieldID(currentRecord, 72);
                        break;
                    case 3:
                        price = PbViewTools.getStringByFieldID(currentRecord, 70);
                        break;
                    case 4:
                        price = PbViewTools.getStringByFieldID(currentRecord, 71);
                        break;
                    default:
                        price = activity.getApplicationContext().getResources().getString(R.string.IDS_QQ_ShiJia);
                        break;
                }
            } else if (chaoyiMode) {
                if (selectedPosition == 0) {
                    if (direction == '1') {
                        String base = PbViewTools.getStringByFieldID(currentRecord, 72);
                        price = base != null && !base.isEmpty() && !base.equalsIgnoreCase("----")
                                ? PbViewTools.getPriceByStep(base, priceTick, false, priceDecimals) : "0";
                    } else {
                        String base = PbViewTools.getStringByFieldID(currentRecord, 73);
                        price = base != null && !base.isEmpty() && !base.equalsIgnoreCase("----")
                                ? PbViewTools.getPriceByStep(base, priceTick, true, priceDecimals) : "0";
                    }
                } else if (selectedPosition == 1) {
                    if (direction == '1') {
                        String base = PbViewTools.getStringByFieldID(currentRecord, 5);
                        price = base != null && !base.isEmpty() && !base.equalsIgnoreCase("----")
                                ? PbViewTools.getPriceByStep(base, priceTick, false, priceDecimals) : "0";
                    } else {
                        String base = PbViewTools.getStringByFieldID(currentRecord, 5);
                        price = base != null && !base.isEmpty() && !base.equalsIgnoreCase("----")
                                ? PbViewTools.getPriceByStep(base, priceTick, true, priceDecimals) : "0";
                    }
                } else if (selectedPosition == 2) {
                    if (direction == '1') {
                        String base = PbViewTools.getStringByFieldID(currentRecord, 73);
                        price = base != null && !base.isEmpty() && !base.equalsIgnoreCase("----")
                                ? PbViewTools.getPriceByStep(base, priceTick, false, priceDecimals) : "0";
                    } else {
                        String base = PbViewTools.getStringByFieldID(currentRecord, 72);
                        price = base != null && !base.isEmpty() && !base.equalsIgnoreCase("----")
                                ? PbViewTools.getPriceByStep(base, priceTick, true, priceDecimals) : "0";
                    }
                }
            } else {
                price = priceEdit.getText().toString();
            }
        }
        return price;
    }

    /**
     * 从期权参数列表中取当前合约的保证金单价和最小变动价位.
     */
    private void refreshPriceTick() {
        unitMultiplier = 0.0F;
        priceTick = 0.0001F;
        if (currentRecord != null) {
            String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(currentRecord.MarketID, currentRecord.GroupFlag);
            JSONArray array = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList()
                    .get("data");
            if (array != null) {
                int size = array.size();
                for (int i = 0; i < size; i++) {
                    JSONObject object = (JSONObject) array.get(i);
                    String market = object.getAsString("54");
                    if (object.getAsString("63").equalsIgnoreCase(currentRecord.ContractID) && market.equalsIgnoreCase(tradeMarket)) {
                        unitMultiplier = PbSTD.StringToValue(object.getAsString("280"));
                        priceTick = PbSTD.StringToValue(object.getAsString("245"));
                        String format = String.format("%%.%df", Integer.valueOf(priceDecimals));
                        priceStepDownText.setText(String.format(format, Float.valueOf(priceTick)));
                        priceStepUpText.setText(String.format(format, Float.valueOf(priceTick)));
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * 按本地记录下单，超过拆单数量时分批发送.
     */
    public void submitOrder(PbTradeLocalRecord record, boolean isClose) {
        int splitNum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ", 0);
        int total = PbSTD.StringToInt(record.mWTSL);
        if (splitNum > 0 && splitNum < total) {
            if (isClose) {
                if (cancelRequestNos == null) {
                    cancelRequestNos = new ArrayList<>();
                }
                cancelRequestNos.clear();
                sendSplitOrders(cancelRequestNos, total, splitNum, record);
            } else {
                if (splitRequestNos == null) {
                    splitRequestNos = new ArrayList<>();
                }
                splitRequestNos.clear();
                sendSplitOrders(splitRequestNos, total, splitNum, record);
            }
            showOrderLoadingDialog();
        } else {
            if (isClose) {
                requestNos[10] = PbJYDataManager.getInstance().Request_WT(-1, requestModuleId, requestFuncId,
                        record.mMarketCode, record.mStockCode, record.mMMLB, record.mKPBZ, record.mWTSL,
                        record.mWTPrice, record.mGDZH, record.mXWH, record.mBDFlag, record.mSJType);
            } else {
                requestNos[11] = PbJYDataManager.getInstance().Request_WT(-1, requestModuleId, requestFuncId,
                        record.mMarketCode, record.mStockCode, record.mMMLB, record.mKPBZ, record.mWTSL,
                        record.mWTPrice, record.mGDZH, record.mXWH, record.mBDFlag, record.mSJType);
            }
            showOrderLoadingDialog();
        }
    }

    /**
     * 在后台线程中按拆单数量分批委托.
     */
    private void sendSplitOrders(final ArrayList<Integer> requestList, final int total, final int splitNum,
                                 final PbTradeLocalRecord record) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int remain = total;
                while (remain > 0) {
                    int count;
                    if (remain > splitNum) {
                        count = splitNum;
                    } else {
                        count = remain;
                    }
                    remain -= count;
                    String countText = PbSTD.IntToString(count);
                    int reqNo = PbJYDataManager.getInstance().Request_WT(-1, requestModuleId, requestFuncId,
                            record.mMarketCode, record.mStockCode, record.mMMLB, record.mKPBZ, countText,
                            record.mWTPrice, record.mGDZH, record.mXWH, record.mBDFlag, record.mSJType);
                    requestList.add(Integer.valueOf(reqNo));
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
     * Splits by the amount in the form field; an unsplit order sends record.mWTSL and is tracked
     * in slot 5.
     */
    private void submitRecord(PbTradeLocalRecord record) {
        int splitNum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ", 0);
        int total = PbSTD.StringToInt(amountEdit.getText().toString());
        if (splitNum > 0 && splitNum < total) {
            if (cancelRequestNos == null) {
                cancelRequestNos = new ArrayList<>();
            }
            cancelRequestNos.clear();
            sendSplitOrders(cancelRequestNos, total, splitNum, record);
            showOrderLoadingDialog();
        } else {
            requestNos[5] = PbJYDataManager.getInstance().Request_WT(-1, requestModuleId, requestFuncId,
                    record.mMarketCode, record.mStockCode, record.mMMLB, record.mKPBZ, record.mWTSL,
                    record.mWTPrice, record.mGDZH, record.mXWH, record.mBDFlag, record.mSJType);
            showOrderLoadingDialog();
        }
    }

    /**
     * 按界面上的价格和数量下单.
     */
    private void submitFromForm() {
        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(currentRecord.MarketID, currentRecord.GroupFlag);
        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(tradeMarket);
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tradeMarket);
        int bdFlag;
        if (coveredMode) {
            bdFlag = 1;
        } else {
            bdFlag = 0;
        }
        int splitNum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ", 0);
        int total = PbSTD.StringToInt(amountEdit.getText().toString());
        if (splitNum > 0 && splitNum < total) {
            if (cancelRequestNos == null) {
                cancelRequestNos = new ArrayList<>();
            }
            cancelRequestNos.clear();
            PbTradeLocalRecord record = new PbTradeLocalRecord();
            record.mMarketCode = tradeMarket;
            record.mStockCode = currentRecord.ContractID;
            record.mMMLB = orderDirection;
            record.mKPBZ = offsetFlag;
            record.mWTPrice = orderPriceStr;
            record.mGDZH = gdzh;
            record.mXWH = xwh;
            record.mBDFlag = (char) bdFlag;
            record.mSJType = computePriceTypeCode();
            sendSplitOrders(cancelRequestNos, total, splitNum, record);
            showOrderLoadingDialog();
        } else {
            requestNos[5] = PbJYDataManager.getInstance().Request_WT(-1, requestModuleId, requestFuncId, tradeMarket,
                    currentRecord.ContractID, orderDirection, offsetFlag, amountEdit.getText().toString(), orderPriceStr,
                    gdzh, xwh, bdFlag, computePriceTypeCode());
            showOrderLoadingDialog();
        }
    }

    /**
     * 按委托编号撤单.
     */
    public void cancelOrderByNo(PbTradeLocalRecord record, String orderNo) {
        JSONArray array = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT().get("data");
        int i = 0;
        while (i < array.size()) {
            JSONObject object = (JSONObject) array.get(i);
            String wtbh = object.getAsString("65");
            record.mStockCode = object.getAsString("63");
            if (!wtbh.equalsIgnoreCase(orderNo)) {
                i++;
                continue;
            }
            if (PbDataTools.isNotSpecialTradeType(object.getAsString("156"))) {
                record.mWTBH = object.getAsString("65");
                record.mWTSHJ = object.getAsString("160");
                record.mGDZH = record.mGDZH;
                record.mMarketCode = object.getAsString("54");
                record.mXWH = record.mXWH;
                record.mXDXW = object.getAsString("162");
                record.mWTZT = object.getAsString("156");
                record.mWTZTMC = object.getAsString("157");
                record.mBiaodiCode = object.getAsString("121");
                record.mBiaodiMC = object.getAsString("122");
                record.mWTPrice = object.getAsString("129");
                record.mWTSL = object.getAsString("130");
                record.mKZZD = object.getAsString("44");
                requestNos[12] = PbJYDataManager.getInstance().Request_WTCD(-1, requestModuleId, requestFuncId,
                        record.mWTBH, record.mWTSHJ, record.mGDZH, record.mMarketCode,
                        record.mStockCode, record.mXWH, record.mXDXW, record.mKZZD);
            }
            break;
        }
    }

    /**
     * The arguments are not passed on: all holds are requested, and the request number is stored
     * in slot 2.
     */
    public void requestHoldStock(String market, String code) {
        requestNos[2] = PbJYDataManager.getInstance().Request_HoldStock(-1, requestModuleId, requestFuncId, null, null);
    }

    /**
     * Asks for the current option's trend with parameters 4 to 7 set to 0; the request number goes
     * in slot 0, which the reply branch checks.
     */
    private void queryTrend() {
        JSONObject object = new JSONObject();
        object.put("4", 0);
        object.put("5", 0);
        object.put("6", 0);
        object.put("7", 0);
        String param = object.toJSONString();
        if (hqModule.mModuleObj != null && currentCode != null) {
            requestNos[0] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(requestModuleId, requestFuncId,
                    currentCode.MarketID, currentCode.ContractID, param);
        }
    }

    private void queryStockTrend() {
        // Uses the same parameters as queryTrend, so both series cover the same span.
        JSONObject object = new JSONObject();
        object.put("4", 0);
        object.put("5", 0);
        object.put("6", 0);
        object.put("7", 0);
        String param = object.toJSONString();
        if (hqModule.mModuleObj != null && underlyingRecord != null) {
            // Sends the underlying contract. The reply is parsed against the underlying
            // record.
            requestNos[4] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(requestModuleId, requestFuncId,
                    underlyingRecord.MarketID, underlyingRecord.ContractID, param);
        }
    }

    /**
     * 查询最大可买、可卖数量.
     */
    public void requestMaxAmounts(PbStockRecord record, char priceType) {
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData != null && currentTradeData.mTradeLoginFlag) {
            String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(record.MarketID, record.GroupFlag);
            String gdzh = currentTradeData.GetGDZHFromMarket(tradeMarket);
            String xwh = currentTradeData.GetXWHFromMarket(tradeMarket);
            String buyPrice = getPriceByDirection('0');
            String sellPrice = getPriceByDirection('1');
            int bdFlag;
            if (coveredMode) {
                bdFlag = 1;
            } else {
                bdFlag = 0;
            }
            if (!coveredMode) {
                requestNos[6] = PbJYDataManager.getInstance().Request_KMSL(-1, requestModuleId, requestFuncId,
                        tradeMarket, record.ContractID, '0', '0', buyPrice, gdzh, xwh, bdFlag, priceType);
            }
            requestNos[8] = PbJYDataManager.getInstance().Request_KMSL(-1, requestModuleId, requestFuncId,
                    tradeMarket, record.ContractID, '1', '0', sellPrice, gdzh, xwh, bdFlag, priceType);
        }
    }

    /**
     * 刷新委托列表.
     */
    public void requestEntrustList() {
        // Its 6019 reply refreshes cached cancellable orders, money and holds.
        PbJYDataManager.getInstance().Request_DRWT(-1, requestModuleId, requestFuncId);
        Log.d("CDLOG", " request drwt");
    }

    private void requestOptionParams() {
        // Asks for list 6103 from the trade server.
        PbJYDataManager.getInstance().Request_ListQuery(6103, requestModuleId, requestFuncId, -1, null);
    }

    /**
     * Shows the order loading dialog, so requestFinished is false until the entrust reply arrives.
     */
    public void sendAndRequestEntrust() {
        showOrderLoadingDialog();
        requestEntrustList();
    }

    /**
     * 初始化资金显示项.
     */
    private void initFundFields() {
        availableFundLabel = (TextView) rootView.findViewById(R.id.pb_jy_qq_kyzj);
        availableFundText = (TextView) rootView.findViewById(R.id.pb_jy_qq_kyzj_amount);
        riskLabel = (TextView) rootView.findViewById(R.id.pb_jy_qq_fxd);
        riskText = (TextView) rootView.findViewById(R.id.pb_jy_qq_fxd_amount);
        fundLabels = new TextView[]{availableFundLabel, riskLabel};
        fundValues = new TextView[]{availableFundText, riskText};
        fundRecords = new ArrayList<>();
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData != null) {
            if (currentTradeData.m_ZJDataList != null && currentTradeData.m_ZJDataList.size() > 0) {
                fundRecords.addAll(currentTradeData.m_ZJDataList);
            } else {
                PbIniFile tradeCfgIni = PbGlobalData.getInstance().getTradeCfgIni();
                int count = tradeCfgIni.ReadInt("money_wt", "icount", 0);
                for (int i = 0; i < count; i++) {
                    String item = tradeCfgIni.ReadString("money_wt", String.format("item%d", Integer.valueOf(i + 1)), "");
                    if (!item.isEmpty()) {
                        String title = PbSTD.GetValue(item, 1, ',');
                        if (!title.isEmpty()) {
                            PbTradeZJRecord record = new PbTradeZJRecord();
                            record.mTitle = title;
                            String field1 = PbSTD.GetValue(item, 2, ',');
                            if (field1.isEmpty()) {
                                currentTradeData.m_ZJDataList.add(record);
                            } else {
                                record.mStepVaules[0] = PbSTD.StringToInt(field1);
                                String field2 = PbSTD.GetValue(item, 3, ',');
                                if (field2.isEmpty()) {
                                    currentTradeData.m_ZJDataList.add(record);
                                } else {
                                    record.mStepVaules[1] = PbSTD.StringToInt(field2);
                                    currentTradeData.m_ZJDataList.add(record);
                                }
                            }
                        }
                    }
                }
                // 没有配置时使用默认的资金显示项
                if (currentTradeData.m_ZJDataList.size() <= 0) {
                    String[] titles = {"可用资金", "风险度"};
                    int[] fields = {93, 345};
                    int[] backupFields = {-1, 107};
                    for (int i = 0; i < 2; i++) {
                        PbTradeZJRecord record = new PbTradeZJRecord();
                        record.mTitle = titles[i];
                        record.mStepVaules[0] = fields[i];
                        record.mStepVaules[1] = backupFields[i];
                        currentTradeData.m_ZJDataList.add(record);
                    }
                }
                fundRecords.addAll(currentTradeData.m_ZJDataList);
            }
        }
    }

    /**
     * Its reply is applied by the 6012 branch of the handler.
     */
    private void requestMoney() {
        PbJYDataManager.getInstance().Request_Money(-1, requestModuleId, requestFuncId);
    }

    private void updateMoneyData() {
        if (moneyJson == null) {
            moneyJson = new JSONObject();
        }
        // Replaces moneyJson with the trade data's current money object.
        moneyJson = PbJYDataManager.getInstance().getCurrentTradeData().GetMoney();
    }

    /**
     * Writes each fund item into the label and value views at the same index; every data row
     * rewrites all of them, so the last row's values are shown. A missing value shows "--", and so
     * does every value when there is no data array.
     */
    private void refreshFundValues() {
        if (moneyJson != null && viewReady) {
            JSONArray array = (JSONArray) moneyJson.get("data");
            if (array != null) {
                int size = array.size();
                for (int i = 0; i < size; i++) {
                    JSONObject object = (JSONObject) array.get(i);
                    for (int j = 0; j < fundRecords.size(); j++) {
                        PbTradeZJRecord record = fundRecords.get(j);
                        fundLabels[j].setText(record.mTitle + ":");
                        String value = PbTradeData.GetFieldValueStringWithBackup(record.mStepVaules[0],
                                record.mStepVaules[1], object);
                        if (value != null) {
                            fundValues[j].setText(value);
                        } else {
                            fundValues[j].setText("--");
                        }
                    }
                }
            } else {
                availableFundText.setText("--");
                riskText.setText("--");
            }
        }
    }

    /**
     * Returns false so touches on the flipper go on to its normal handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    /**
     * Turns covered mode off and enables every order button again; it does nothing when covered
     * mode is already off.
     */
    public void resetCoverMode() {
        if (coveredMode) {
            orderState = ORDER_STATE_IDLE;
            order1Button.setEnabled(true);
            order4Button.setEnabled(true);
            order3Button.setEnabled(true);
            order2Button.setEnabled(true);
            coverCheck.setChecked(false);
            buy2OpenView.setEnabled(true);
            sell2CloseView.setEnabled(true);
            coveredMode = false;
        }
    }

    /**
     * Over-price is allowed only for modes 0 to 2, and is cleared for any new mode, so callers set
     * chaoyiMode again afterwards when they want to keep it.
     */
    private void setPriceOrderMode(int mode) {
        this.selectedPosition = mode;
        // 只有对手价、最新价、挂单价可以使用超一价
        if (mode > -1 && mode < 3) {
            if (priceKeyboard != null) {
                priceKeyboard.setOverPriceEnabled(true);
            }
        } else if (priceKeyboard != null) {
            priceKeyboard.setOverPriceEnabled(false);
        }
        chaoyiMode = false;
    }

    /**
     * 当前合约是否有备兑持仓.
     */
    private boolean hasCoveredHold() {
        boolean found = false;
        if (holdStockJson != null && currentRecord != null) {
            JSONArray array = (JSONArray) holdStockJson.get("data");
            for (int i = 0; array != null && i < array.size(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                String code = object.getAsString("63");
                int market = PbTradeData.GetHQMarketFromTradeMarket(object.getAsString("54"), code);
                if (currentRecord.ContractID.equalsIgnoreCase(code) && currentRecord.HQRecord.MarketID == market
                        && (object.getAsString("125").charAt(0) == '1' ? 1 : 0) != 0) {
                    return true;
                }
            }
            return found;
        }
        return found;
    }

    /**
     * Shows the send dialog and restarts the timeout: after getWtTimeout() seconds plus 500 ms (15
     * s gives 15.5 s) it closes the dialog and, if batch cancels are still missing, clears them
     * and reports error -2000 through the handler.
     */
    protected void showSendLoadingDialog() {
        dismissLoadingDialog();
        if (loadingDialog == null) {
            loadingDialog = new Dialog(PbActivityStack.getInstance().getCurrentActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (messageHandler != null) {
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                                dismissLoadingDialog();
                                if (cancelRequestNosBatch.size() > 0) {
                                    cancelRequestNosBatch.clear();
                                    messageHandler.sendTradeConnectError(-2000, requestModuleId, requestFuncId,
                                            PbJYDataManager.getInstance().getCurrentTradeData().cid);
                                }
                            }
                        }
                    }, 500L);
                }
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    /**
     * Same timeout as the send dialog, but it reports -2000 whenever it fires, since the cost
     * check reply would have closed the dialog and cancelled the timer.
     */
    protected void showCostLoadingDialog() {
        dismissLoadingDialog();
        if (loadingDialog == null) {
            loadingDialog = new Dialog(PbActivityStack.getInstance().getCurrentActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_cost_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (messageHandler != null) {
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                                dismissLoadingDialog();
                                messageHandler.sendTradeConnectError(-2000, requestModuleId, requestFuncId,
                                        PbJYDataManager.getInstance().getCurrentTradeData().cid);
                            }
                        }
                    }, 500L);
                }
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    /**
     * Marks the order as pending; its timeout reports -2000 only if no order or entrust reply has
     * set requestFinished again.
     */
    protected void showOrderLoadingDialog() {
        dismissLoadingDialog();
        requestFinished = false;
        if (loadingDialog == null) {
            loadingDialog = new Dialog(PbActivityStack.getInstance().getCurrentActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (messageHandler != null) {
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                                dismissLoadingDialog();
                                if (!requestFinished) {
                                    messageHandler.sendTradeConnectError(-2000, requestModuleId, requestFuncId,
                                            PbJYDataManager.getInstance().getCurrentTradeData().cid);
                                }
                            }
                        }
                    }, 500L);
                }
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    /**
     * Stops the timeout and drops the dialog only when it is showing, so the next show builds a
     * new one with the layout that method sets.
     */
    protected void dismissLoadingDialog() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 输入框内容变化时将光标移到末尾.
     */
    class TradeTextWatcher implements TextWatcher {
        private EditText watchedEdit;
        private TextView clearTargetView;

        // 若不为null, 则当文本置为空时, 清空该文本框内容
        public TradeTextWatcher(EditText watchedEdit, TextView clearOnEmptyTextView) {
            this.watchedEdit = watchedEdit;
            this.clearTargetView = clearOnEmptyTextView;
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = watchedEdit.getText().length();
            watchedEdit.setSelection(length);
            if (length == 0 && clearTargetView != null) {
                clearTargetView.setText("");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
