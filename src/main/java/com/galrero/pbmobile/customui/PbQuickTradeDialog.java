/*
 * Runs a quick-order dialog for one contract: it shows bid and ask quotes and the closable long
 * and short holdings, takes a price mode or a typed price from a custom keyboard, and sends order
 * requests through PbJYDataManager. Callers construct it, call createView, then the setters
 * (setTradeData before setStockRecord), and show it with show2, which registers messageHandler
 * before querying holdings. Per-market defaults load from preferences into static maps shared by
 * all instances. The default-order paths split the quantity against held positions into
 * close-today, close and open records and send them on the single orderSender thread.
 * messageHandler matches reply ids to refresh holdings, report results or close the dialog.
 */
package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbJYDefine;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Besides building the dialog, the instance is the click listener for every button wired in
 * createView. It is also passed to ProfitCheckManager.check as the AfterCheck callback, where
 * onCancel shows a confirmation for the default order and onProceed does nothing.
 */
public class PbQuickTradeDialog implements View.OnClickListener, ProfitCheckManager.AfterCheck
{
    /**
     * Action codes for showOrderConfirm, each selecting a direction and an open/close flag:
     * BUY_OPEN gives '0' and '0', SELL_OPEN '1' and '0', SELL_CLOSE '1' and '1', BUY_CLOSE '0' and
     * '1'. The two close actions also take their quantity from the holdings views rather than from
     * the amount field.
     */
    public static final int BUY_OPEN = 100;
    public static final int SELL_OPEN = 101;
    public static final int SELL_CLOSE = 102;
    public static final int BUY_CLOSE = 103;

    /**
     * A what-code that messageHandler answers by showing the system keyboard for priceEdit.
     */
    private static final int MSG_SHOW_KEYBOARD = 10001;

    /**
     * Per-market settings keyed by the market codes "8", "7", "6" and "10". They are static, so
     * every dialog instance reads the same maps, and each constructor reloads them from
     * preferences. A market that PbGlobalData.isTradeSupport rejects gets no entry, and entries
     * are never removed, so a lookup for such a market returns null or a value from an earlier
     * load.
     */
    private static HashMap<String, Integer> autoCancelSecondsByMarket;
    private static HashMap<String, Integer> defaultSplitNumByMarket;
    private static HashMap<String, Integer> defaultQuantityByMarket;
    private static HashMap<String, Integer> defaultModeByMarket;
    private static HashMap<String, Boolean> defaultChaoYiByMarket;

    /**
     * Split orders (and the records of a confirmation) are sent on this one background thread,
     * in the order they were confirmed, with the account's m_wtIntervalTime pause after each
     * chunk, so the UI thread is not blocked.
     */
    private static final ExecutorService orderSender = Executors.newSingleThreadExecutor();

    /**
     * Parallel arrays: priceLabels[i] is the text put into priceEdit and priceModes[i] is the mode
     * stored in selectedPriceIndex for it. setPriceText maps a label to its mode and
     * applyDefaultOrderValues maps a mode to its label, so both arrays must keep the same length
     * and order.
     */
    private static final String[] priceLabels = { "对手价", "最新价", "挂单价" };
    private static final int[] priceModes = { 0, 1, 2 };

    /**
     * The four order fields below hold the last prepared order. showOrderConfirm,
     * checkProfitAndSubmit, onCancel, placeOrder and placeOrderPingJin write them, and the submit
     * methods reached from dispatchOrder read them when the confirm button is tapped, so a later
     * preparation overwrites what an open confirmation will send.
     */
    private char orderDirection; // 委托买卖类别
    private char openCloseFlag; // 委托开平标志
    private String orderPrice; // 委托价格
    private String orderVolume; // 委托数量

    private Dialog dialog; // 当前对话框
    private View dialogView; // 当前视图
    /**
     * A mode value from priceModes, or a market-order mode such as 5 to 19, or -1 when priceEdit
     * holds typed digits. It starts at 0, the 对手价 mode, until setPriceText or a keyboard key
     * changes it. getPriceText, getOrderTypeCode, getAutoCancelFlag and getSpecialFlag all branch
     * on it.
     */
    private int selectedPriceIndex; // 选中的价格序号
    private String contractType;

    /**
     * When false, each view update is skipped: setStockRecord does no refresh at all, holdings are
     * still read but not displayed, and setBuyMode leaves the button as it is.
     */
    private boolean quoteEnabled = true; // 是否允许更新行情

    private PbStockRecord stockRecord = null; // 当前合约
    private boolean isBuy = true; // 买入或卖出
    private boolean fokEnabled = false; // FOK开关
    private boolean bdFlagEnabled = false; // 备兑操作标志
    /**
     * Reset to 0.0001 and then overwritten from the step list by loadContractParams; until that
     * runs for the current contract, the price step buttons and the one-tick over-price use this
     * default.
     */
    private float priceTick = 0.0001f; // 价格变动单位
    /**
     * Copied from stockRecord.PriceDecimal in setStockRecord and passed to
     * PbViewTools.getPriceByStep.
     */
    private int priceDecimals = 4; // 价格小数位数
    /**
     * Step for the amount buttons in onClick; nothing in this class changes it from 1.
     */
    private int amountStep = 1; // 数量变动单位
    private PbTradeData tradeData = null; // 交易帐户数据
    /**
     * Only stored and returned by setKeepOpen and isKeepOpen; nothing else in the class reads it.
     */
    private boolean keepOpen = false;

	/**
	 * Working records shared by buildOpenRecords or buildPingJinRecords, which rebuild all three
	 * on each call, and showRecordsConfirm, which shows and submits those with a positive mWTSL.
	 * They are public and mutable, so in the three-row confirmation a second placeOrder before the
	 * user taps confirm changes what that confirmation sends.
	 */
	public  PbTradeLocalRecord closeRecord; //平仓记录
	public  PbTradeLocalRecord closeTodayRecord; //平今仓记录
	public  PbTradeLocalRecord openRecord;  //开仓记录
	/**
	 * Ids of split chunks sent by submitGjsOrder and submitQqOrder. It is a synchronized list
	 * because orderSender's thread clears and adds to it while messageHandler, on the UI thread,
	 * checks and removes ids.
	 */
	public  List<Integer> splitRequestIds;

    /**
     * messageHandler treats an order reply whose id is in this list like the reply to
     * orderRequestIds[1], removing the id first.
     */
    public ArrayList<Integer> batchRequestIds;

    private LinearLayout rootLayout;
    private TextView contractText; // 合约代码
    private TextView buyPriceText; // 买一价
    private TextView sellPriceText; // 卖一价
    private ImageView closeImage; // 关闭按钮
    private ImageView refreshImage; // 刷新按钮
    private ImageView fokImage; // FOK标志

    private EditText priceEdit; // 报价输入框
    private ImageView priceAddImage; // 升价按钮
    private ImageView priceDelImage; // 降价按钮
    private EditText amountEdit; // 数量输入框
    private ImageView amountAddImage; // 增加数量按钮
    private ImageView amountDelImage; // 减少数量按钮
    private Button submitButton; // 确定下单按钮

    private TextView longPositionText; // 多仓数量
    private TextView shortPositionText; // 空仓数量
    private TextView longAvgPriceText; // 多仓均价
    private TextView shortAvgPriceText; // 空仓均价
    private Button closeLongButton; // 平多仓按钮
    private Button closeShortButton; // 平空仓按钮

    /**
     * Request ids by slot: slot 2 holds the last holdings query and slot 1 the last single order,
     * which messageHandler resets to -1 once its reply arrives.
     */
    private int[] orderRequestIds;

    /**
     * Both start at 802400 and are passed as the UI and module ids on order and query requests;
     * setTradeModuleId changes both together. registerUiListener and dismissDialog use the literal
     * 802400 whatever these hold.
     */
    private int tradeUiId;
    private int tradeModuleId;
    private PbUIListener uiListener;
    private Display display;
    private Context context;
    private PbModuleObject moduleObject;
    private PbQQCodePriceKeyBoard priceKeyboard;
    /**
     * Holdings read from the current trade data at the start of placeOrder or placeOrderPingJin;
     * the record builders split the order against it. It is an empty object until then.
     */
    private JSONObject holdSnapshotJson;

    /**
     * Holdings most recently read by refreshHoldingViews and searched by getPositionAvgPrice;
     * createView starts it as an empty object.
     */
    private JSONObject holdStockJson;
    /**
     * stockCode, shareholderCode and seatCode are written by placeOrder and placeOrderPingJin;
     * checkEntrustResult compares today's order rows against stockCode.
     */
    private String stockCode; // 交易代码，下单时初始化
    private String shareholderCode; // 股东账号，下单时初始化
    private String seatCode; // 席位，下单时初始化

    /**
     * Read from field 280 of the matching step-list row by loadContractParams, and 0 when no row
     * matches; the margin shown on confirmation is this value times the volume.
     */
    private float contractMultiplier; // 合约乘数
    /**
     * One alert reused for order confirmations: each preparation dismisses the previous one and
     * calls reset before filling it again. dismissListener is attached every time placeOrder or
     * placeOrderPingJin fills it, and once when showOrderConfirm creates it.
     */
    private PbAlertDialog confirmDialog; // 对话框
    private DialogInterface.OnDismissListener dismissListener; // 对话框取消监听器

    /** 创建快捷下单对话框 */
    public PbQuickTradeDialog(Context context)
    {
        this.context = context;
        // The display size is used again in createView to make the root layout cover the whole
        // screen.
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        orderRequestIds = new int[4];

        // Default ids used until setTradeModuleId is called.
        tradeUiId = 802400;
        tradeModuleId = 802400;

        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0,
                moduleObject);

		// The records and id lists are created here so the handler and the senders never meet
		// null; instance fields start null, so each of these branches runs during construction.
		if(closeRecord == null){
			closeRecord = new PbTradeLocalRecord();
		}
		
		if(closeTodayRecord == null){
			closeTodayRecord = new PbTradeLocalRecord();
		}
		
		if(openRecord == null){
			openRecord = new PbTradeLocalRecord();
		}
		
		if(splitRequestIds == null){
			splitRequestIds = Collections.synchronizedList(new ArrayList<Integer>());
		}

        // A plain list, since only messageHandler reads and removes from it, on the UI thread.
        if(batchRequestIds == null){
            batchRequestIds = new ArrayList<Integer>();
        }

        holdSnapshotJson = new JSONObject();
        
        // Reloads every static per-market map, so settings changed since the last dialog was built
        // take effect for this instance and for any other live one.
        initSettings();
    }

    /**
     * The loaders are independent of each other; each fills only its own map or maps.
     */
    private void initSettings() {
        loadAutoCancelSeconds();
        loadSplitNumSettings();
        loadDefaultQuantity();
        loadDefaultKmkmMode();
    }

    // 读取自动撤单延时时间
    public static void loadAutoCancelSeconds() {
        // Created once and then updated in place, so a market that is no longer supported keeps
        // the value from an earlier load.
        if (autoCancelSecondsByMarket == null) {
            autoCancelSecondsByMarket = new HashMap<String, Integer>();
        }

        // Market "8" reads the _QH key, "7" the _GJS key, "6" the _QQ key and "10" the _XH key;
        // all four loaders use the same pairing.
        if (PbGlobalData.getInstance().isTradeSupport("8")) {
            int seconds = PbPreferenceEngine.getInstance()
                    .getInt("MySettingConfig", "KMKM_ZDCD_TIME_QH", 10);
            autoCancelSecondsByMarket.put("8", seconds);
        }

        if (PbGlobalData.getInstance().isTradeSupport("7")) {
            int seconds = PbPreferenceEngine.getInstance()
                    .getInt("MySettingConfig", "KMKM_ZDCD_TIME_GJS", 10);
            autoCancelSecondsByMarket.put("7", seconds);
        }

        if (PbGlobalData.getInstance().isTradeSupport("6")) {
            int seconds = PbPreferenceEngine.getInstance()
                    .getInt("MySettingConfig", "KMKM_ZDCD_TIME_QQ", 10);
            autoCancelSecondsByMarket.put("6", seconds);
        }

        if (PbGlobalData.getInstance().isTradeSupport("10")) {
            int seconds = PbPreferenceEngine.getInstance()
                    .getInt("MySettingConfig", "KMKM_ZDCD_TIME_XH", 10);
            autoCancelSecondsByMarket.put("10", seconds);
        }
    }

    // 读取默认的拆单数量
    private void loadSplitNumSettings()
    {
        // A split size of 0, the default, means no splitting: the submit paths send a single
        // request when the size is 0 or less, or is at least the total quantity.
        if (defaultSplitNumByMarket == null)
        {
            defaultSplitNumByMarket = new HashMap<String, Integer>();
        }

        if (PbGlobalData.getInstance().isTradeSupport("8"))
        {
            int splitNum = PbPreferenceEngine
                    .getInstance()
                    .getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QH", 0);
            defaultSplitNumByMarket.put("8", splitNum);
        }

        if (PbGlobalData.getInstance().isTradeSupport("7"))
        {
            int splitNum = PbPreferenceEngine
                    .getInstance()
                    .getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_GJS", 0);
            defaultSplitNumByMarket.put("7", splitNum);
        }

        if (PbGlobalData.getInstance().isTradeSupport("6"))
        {
            int splitNum = PbPreferenceEngine
                    .getInstance()
                    .getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ", 0);
            defaultSplitNumByMarket.put("6", splitNum);
        }

        if (PbGlobalData.getInstance().isTradeSupport("10"))
        {
            int splitNum = PbPreferenceEngine
                    .getInstance()
                    .getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_XH", 0);
            defaultSplitNumByMarket.put("10", splitNum);
        }
    }

    // 读取默认的下单手数
    private void loadDefaultQuantity()
    {
        // Default lot count per market, 1 when unset; checkProfitAndSubmit, onCancel and both
        // placeOrder methods use it instead of the amount field.
        if (defaultQuantityByMarket == null)
        {
            defaultQuantityByMarket = new HashMap<String, Integer>();
        }

        if (PbGlobalData.getInstance().isTradeSupport("8"))
        {
            int quantity = PbPreferenceEngine
                    .getInstance()
                    .getInt("MySettingConfig", "Default_KMKM_NUM_QH", 1);
            defaultQuantityByMarket.put("8", quantity);
        }

        if (PbGlobalData.getInstance().isTradeSupport("7"))
        {
            int quantity = PbPreferenceEngine
                    .getInstance()
                    .getInt("MySettingConfig", "Default_KMKM_NUM_GJS", 1);
            defaultQuantityByMarket.put("7", quantity);
        }

        if (PbGlobalData.getInstance().isTradeSupport("6"))
        {
            int quantity = PbPreferenceEngine
                    .getInstance()
                    .getInt("MySettingConfig", "Default_KMKM_NUM_QQ", 1);
            defaultQuantityByMarket.put("6", quantity);
        }

        if (PbGlobalData.getInstance().isTradeSupport("10"))
        {
            int quantity = PbPreferenceEngine
                    .getInstance()
                    .getInt("MySettingConfig", "Default_KMKM_NUM_XH", 1);
            defaultQuantityByMarket.put("10", quantity);
        }
    }

    // 读取默认的下单模式
    private void loadDefaultKmkmMode()
    {
        // Default price mode per market (0 when unset, the 对手价 mode in getPriceByMode) and whether
        // to go one tick past the opposite quote (false when unset). The default-order paths unbox
        // both values, so their market needs an entry here.
        if (defaultModeByMarket == null)
        {
            defaultModeByMarket = new HashMap<String, Integer>();
        }

        if (defaultChaoYiByMarket == null)
        {
            defaultChaoYiByMarket = new HashMap<String, Boolean>();
        }

        if (PbGlobalData.getInstance().isTradeSupport("8")) {
            int mode = PbPreferenceEngine
                    .getInstance()
                    .getInt("MySettingConfig", "DefaultKMKMMode_QH", 0);
            defaultModeByMarket.put("8", mode);

            boolean chaoYi = PbPreferenceEngine.getInstance().getBoolean(
                    "MySettingConfig", "DefaultKMKMMode_CHAOYI_QH", false);
            defaultChaoYiByMarket.put("8", chaoYi);

        }

        if (PbGlobalData.getInstance().isTradeSupport("7")) {
            int mode = PbPreferenceEngine
                    .getInstance()
                    .getInt("MySettingConfig", "DefaultKMKMMode_GJS", 0);
            defaultModeByMarket.put("7", mode);

            boolean chaoYi = PbPreferenceEngine.getInstance().getBoolean(
                    "MySettingConfig", "DefaultKMKMMode_CHAOYI_GJS", false);
            defaultChaoYiByMarket.put("7", chaoYi);

        }

        if (PbGlobalData.getInstance().isTradeSupport("6")) {
            int mode = PbPreferenceEngine
                    .getInstance()
                    .getInt("MySettingConfig", "DefaultKMKMMode_QQ", 0);
            defaultModeByMarket.put("6", mode);

            boolean chaoYi = PbPreferenceEngine.getInstance().getBoolean(
                    "MySettingConfig", "DefaultKMKMMode_CHAOYI_QQ", false);
            defaultChaoYiByMarket.put("6", chaoYi);

        }

        if (PbGlobalData.getInstance().isTradeSupport("10")) {
            int mode = PbPreferenceEngine
                    .getInstance()
                    .getInt("MySettingConfig", "DefaultKMKMMode_XH", 0);
            defaultModeByMarket.put("10", mode);

            boolean chaoYi = PbPreferenceEngine.getInstance().getBoolean(
                    "MySettingConfig", "DefaultKMKMMode_CHAOYI_XH", false);
            defaultChaoYiByMarket.put("10", chaoYi);

        }
    }

    /** 创建交易对话框 */
    public PbQuickTradeDialog createView()
    {
        // Must run before any setter that touches views or the Dialog, such as setBuyMode,
        // setStockRecord with quotes enabled, or setCancelable, because the views and the Dialog
        // are created only here.
        dialogView = LayoutInflater.from(context).inflate(
                R.layout.pb_quick_trade_dialog, null);

        rootLayout = (LinearLayout) dialogView
                .findViewById(R.id.llayout_parent);

        contractText = (TextView) dialogView.findViewById(R.id.tv_contract);
        buyPriceText = (TextView) dialogView.findViewById(R.id.tv_buyprice);
        sellPriceText = (TextView) dialogView.findViewById(R.id.tv_sellprice);

        // Each clickable view points to this instance; onClick tells them apart by object
        // identity.
        closeImage = (ImageView) dialogView.findViewById(R.id.img_close);
        closeImage.setOnClickListener(this);

        refreshImage = (ImageView) dialogView.findViewById(R.id.img_refresh);
        refreshImage.setOnClickListener(this);

        // Shown or hidden by setFokEnabled to mirror fokEnabled.
        fokImage = (ImageView) dialogView.findViewById(R.id.pb_order_fok);

        priceAddImage = (ImageView) dialogView.findViewById(R.id.img_price_add);
        priceAddImage.setOnClickListener(this);
        priceDelImage = (ImageView) dialogView.findViewById(R.id.img_price_del);
        priceDelImage.setOnClickListener(this);

        amountAddImage = (ImageView) dialogView
                .findViewById(R.id.img_amount_add);
        amountAddImage.setOnClickListener(this);
        amountDelImage = (ImageView) dialogView
                .findViewById(R.id.img_amount_del);
        amountDelImage.setOnClickListener(this);

        submitButton = (Button) dialogView.findViewById(R.id.btn_xiadan);
        submitButton.setOnClickListener(this);

        longPositionText = (TextView) dialogView
                .findViewById(R.id.tv_duocang_num);
        shortPositionText = (TextView) dialogView
                .findViewById(R.id.tv_kongcang_num);

        longAvgPriceText = (TextView) dialogView
                .findViewById(R.id.tv_duocang_junjia);
        shortAvgPriceText = (TextView) dialogView
                .findViewById(R.id.tv_kongcang_junjia);
        closeLongButton = (Button) dialogView.findViewById(R.id.btn_pingduocang);
        closeLongButton.setOnClickListener(this);
        closeShortButton = (Button) dialogView.findViewById(R.id.btn_pingkongcang);
        closeShortButton.setOnClickListener(this);

        // priceEdit is filled through the custom keyboard bound in bindPriceKeyboard; amountEdit
        // is changed by typing or by the amount buttons in onClick.
        priceEdit = (EditText) dialogView.findViewById(R.id.edit_price);
        amountEdit = (EditText) dialogView.findViewById(R.id.edit_amount);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(dialogView);
        // Back first closes the price keyboard popup and consumes the key; when the popup is not
        // showing the key is left unconsumed, so the Dialog applies its normal back handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                boolean bIsHand = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (priceKeyboard != null && priceKeyboard.isShowing()) {
                        priceKeyboard.dismiss();
                        bIsHand = true;
                    }
                }
                return bIsHand;
            }
        });

        // Sizes the root to the full display width and height, so the dialog content covers the
        // screen.
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(display
                .getWidth() * 1, display.getHeight() * 1));

        // Reset on every createView; refreshHoldingViews replaces it with the account's holdings.
        holdStockJson = new JSONObject();

        // Needs priceEdit and rootLayout, so it runs after the view lookups above.
        bindPriceKeyboard();

        return this;
    }

    /**
     * setStockRecord and setBuyMode read this flag when they run, so it must be set before them to
     * affect them.
     */
    public PbQuickTradeDialog setQuoteEnabled(boolean enable) {
        this.quoteEnabled = enable;
        return this;
    }

    /**
     * Needed by the holdings query, the submit methods and loadContractParams, which read
     * tradeData.cid or its account lookups; set it before show2 and before setStockRecord.
     */
    public PbQuickTradeDialog setTradeData(PbTradeData trade) {
        tradeData = trade;
        return this;
    }

    public PbQuickTradeDialog setContractType(String type) {
        contractType = type;
        return this;
    }

    /**
     * Setting a contract refreshes quotes and holdings and resets the price and amount fields to
     * their defaults, discarding typed input; with quotes disabled nothing is refreshed. Call it
     * after createView and setTradeData.
     */
    public PbQuickTradeDialog setStockRecord(PbStockRecord record) {

        stockRecord = record;
        if (stockRecord != null) {
            // Only the decimals are copied here; priceTick keeps its last value until
            // loadContractParams runs.
            priceDecimals = stockRecord.PriceDecimal;
        }
        if (quoteEnabled) {
            refreshAll();
        }

        return this;
    }

    /**
     * isBuy picks BUY_OPEN or SELL_OPEN for the submit button and the default-order paths; the
     * button's background and text change only when quotes are enabled.
     */
    public PbQuickTradeDialog setBuyMode(boolean buyPrice) {
        isBuy = buyPrice;

        if (quoteEnabled) {
            if (isBuy) {
                submitButton.setBackgroundResource(R.drawable.pb_quick_trade_buy_btn);
                submitButton.setText(context.getResources().getString(R.string.IDS_MaiRu));
            } else {
                submitButton.setBackgroundResource(R.drawable.pb_quick_trade_sell);
                submitButton.setText(context.getResources().getString(R.string.IDS_MaiChu));
            }
        }

        return this;
    }

    public PbQuickTradeDialog setPlaceholder(String placeholder) {
        return this;
    }

    public String getTitleText() {
        return "";
    }

    /**
     * Needs createView first, since dialog is null until then.
     */
    public PbQuickTradeDialog setCancelable(boolean flag) {
        dialog.setCancelable(flag);
        return this;
    }

    public PbQuickTradeDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);

        return this;
    }

    /*** 注册界面消息监听 */
    public void registerUiListener()
    {
        // Registers the fixed UI id 802400 as the top listener and attaches messageHandler, so
        // order replies, holdings replies and quote updates for that id reach this dialog.
        PbUIManager.getInstance().registerTop(802400);
        uiListener = PbUIManager.getInstance().getUIListener(802400);
        if (uiListener != null)
        {
            uiListener.regHandler(messageHandler);
        }
    }

    /**
     * Both ids take the same value; they go with the order and query requests and to
     * PbAutoCancelTransactionManager.
     */
    public void setTradeModuleId(int moduleId)
    {
        tradeModuleId = moduleId;
        tradeUiId = moduleId;
    }

    /**
     * Stored for confirmDialog, not attached to the main dialog.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /*** 显示对话框 */
    public void show2()
    {
        // The handler is registered before the holdings query so the reply, matched through
        // orderRequestIds[2], is not missed.
        registerUiListener();
        dialog.show();
        requestHoldStock(null, null);
    }

    /** 消除对话框 */
    public void dismissDialog()
    {
        // Unregisters before dismissing, so replies arriving afterwards are not handled here; a
        // second call only unregisters again, since dismiss runs only while the dialog is showing.
        uiListener = PbUIManager.getInstance().getUIListener(802400);
        if (uiListener != null)
        {
            uiListener.unRegHandler();
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void onTradeUpdate() {
    }

    /*** 更新行情价格界面 */
    private void refreshStockQuote() {
        // Looks up the latest quote in the store that fits the contract's market: option type A
        // markets use the QQ store, group 110 or QQ quote markets the QHQQ store, and all others
        // the Other store. The result is copied into the existing stockRecord, so any caller
        // holding that object sees the new values. messageHandler calls this for module 90000
        // updates.
        if (stockRecord != null) {
            PbStockRecord newRecord = new PbStockRecord();
            if (PbDataTools.isOptionTypeA(stockRecord.MarketID)) {
                PbHQDataManager.getInstance().getHQData_QQ()
                        .search(newRecord, stockRecord.MarketID, stockRecord.ContractID);
            } else if (PbDataTools.isGroup110OrQQHQMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
                PbHQDataManager
                        .getInstance()
                        .getHQData_QHQQ()
                        .search(newRecord, stockRecord.MarketID,
                                stockRecord.ContractID);
            } else {
                PbHQDataManager
                        .getInstance()
                        .getHQData_Other()
                        .search(newRecord, stockRecord.MarketID, stockRecord.ContractID);
            }
            stockRecord.copyData(newRecord);

            if (quoteEnabled) {
                refreshPriceViews();
            }
        }
    }

    /**
     * Writes field 22 into the contract view, field 72 into the buy-price view and field 73 into
     * the sell-price view, each price in the colour PbViewTools picks for its field; without a
     * contract all three show "--".
     */
    private void refreshPriceViews() {
        if (quoteEnabled) {
            if (stockRecord != null) {

                contractText.setText(PbViewTools.getStringByFieldID(stockRecord, 22));
                buyPriceText.setText(PbViewTools.getStringByFieldID(stockRecord, 72));
                buyPriceText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 72));

                sellPriceText.setText(PbViewTools.getStringByFieldID(stockRecord, 73));
                sellPriceText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 73));
            } else {
                contractText.setText("--");
                buyPriceText.setText("--");
                sellPriceText.setText("--");

            }
        }
    }

    /*** 更新持仓界面 */
    private void refreshHoldingViews() {
        // Each view keeps "--" unless a matching holding row is found; without tradeData or a
        // contract all four views are reset to "--".
        String longPositionNum = "--";
        String shortPositionNum = "--";
        String longAvgPrice = "--";
        String shortAvgPrice = "--";

        if (tradeData != null && stockRecord != null) {
            // Reads holdings for this account's cid and keeps them in holdStockJson for
            // getPositionAvgPrice.
            holdStockJson = PbJYDataManager.getInstance().getCurrentTradeData(tradeData.cid).GetHoldStock();

            if (holdStockJson != null) {
                JSONArray data = (JSONArray) holdStockJson.get("data");
                // A missing data array gives size 0, so no row is read.
                for (int i = 0, size = data == null ? 0 : data.size(); i < size; i++) {
                    JSONObject obj = (JSONObject) data.get(i);
                    if (obj != null) {
                        // 交易合约代码和交易市场
                        String tmpTradeCode = obj.getAsString("63");
                        String tmpTradeMarket = obj.getAsString("54");

                        StringBuffer sb = new StringBuffer();
                        StringBuffer siginCode = new StringBuffer();

                        // Maps the row's trade market and code back to a quote market, returned,
                        // and a quote code, written into sb, so the row can be compared with
                        // stockRecord's MarketID and ContractID.
                        int hqMarket = PbTradeData
                                .GetHQMarketAndCodeFromTradeMarketAndCode(
                                        tmpTradeMarket, tmpTradeCode, sb,
                                        siginCode);

                        if (hqMarket == stockRecord.MarketID
                                && sb.toString().equals(
                                        stockRecord.ContractID)) {

                            // 持仓方向,0 多仓，1 空仓
                            String position = obj.getAsString("112");
                            float value = PbSTD.StringToValue(position);
                            boolean isLong = (value == 0.0f);

                            if (isLong) {

                                // 可平 （持仓总数－持仓冻结）
                                String tmp137 = obj.getAsString("137");
                                // When field 137 holds -99999999, the amount is field 135 minus
                                // the frozen quantity from GetDJSL, which is given field 125,
                                // floored at 0. Example: field 135 of "10" with GetDJSL returning
                                // 3 gives "7"; if GetDJSL returns 12, the result is "0".
                                if (tmp137.equalsIgnoreCase("-99999999")) {
                                    String tmpDJSL = obj.getAsString("125");
                                    int totalQty = PbSTD
                                            .StringToInt(tmpDJSL);
                                    int realDJSL = tradeData.GetDJSL(tmpTradeCode,
                                            tmpTradeMarket, isLong, totalQty);
                                    tmp137 = obj.getAsString("135");

                                    int kpql = PbSTD.StringToInt(tmp137);
                                    kpql -= realDJSL;
                                    if (kpql < 0) {
                                        kpql = 0;
                                    }
                                    tmp137 = PbSTD.IntToString(kpql);
                                }
                                // If several rows match the same side, the last one wins for both
                                // the amount and the average price.
                                longPositionNum = tmp137;

                                // 均价
                                longAvgPrice = obj.getAsString("136");

                            } else {

                                // 可平 （持仓总数－持仓冻结）
                                String tmp137 = obj.getAsString("137");
                                // Same computation as the long side, with isLong false passed to
                                // GetDJSL.
                                if (tmp137.equalsIgnoreCase("-99999999")) {
                                    String tmpDJSL = obj.getAsString("125");
                                    int totalQty = PbSTD
                                            .StringToInt(tmpDJSL);
                                    int realDJSL = tradeData.GetDJSL(tmpTradeCode,
                                            tmpTradeMarket, isLong, totalQty);
                                    tmp137 = obj.getAsString("135");

                                    int kpql = PbSTD.StringToInt(tmp137);
                                    kpql -= realDJSL;
                                    if (kpql < 0) {
                                        kpql = 0;
                                    }
                                    tmp137 = PbSTD.IntToString(kpql);
                                }
                                shortPositionNum = tmp137;

                                // 均价
                                shortAvgPrice = obj.getAsString("136");

                            }
                        }
                    }
                }

            }

        }
        // The lookup above runs either way; only the display depends on quoteEnabled.
        if (quoteEnabled) {
            longPositionText.setText(longPositionNum);
            shortPositionText.setText(shortPositionNum);
            longAvgPriceText.setText(longAvgPrice);
            shortAvgPriceText.setText(shortAvgPrice);
        }

    }

    /*** 刷新界面 */
    private void refreshAll() {
        // applyDefaultOrderValues runs last, needs a non-null stockRecord, and replaces the price
        // and amount inputs.
        refreshPriceViews();
        refreshHoldingViews();
        applyDefaultOrderValues();
    }

    /**
     * Same refresh as refreshAll without touching the price and amount inputs.
     */
    private void refreshPriceAndHolding()
    {
        refreshPriceViews();
        refreshHoldingViews();
    }

    /** 隐藏键盘 */
    public void hideKeyboard(EditText editText) {
        // Hides the system keyboard only when the input method reports itself active.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** 显示键盘 */
    public void showKeyboard(final EditText editText)
    {
        // Puts the cursor at the end and switches the field back to text input, undoing the
        // TYPE_NULL set when the custom keyboard opens, then forces the system keyboard; the
        // result is delivered through messageHandler.
        editText.setSelection(editText.getText().length());
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.requestFocus();
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED, new ResultReceiver(messageHandler));
    }

    /*** 刷新UI处理 */
    public Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            Bundle msgBundle = msg.getData();
            if (msgBundle != null)
            {
                int moduleID = msgBundle.getInt("moduleId");
                int reqID = msgBundle.getInt("requestNO");
                int functionNo = msgBundle.getInt("functionNO");

                switch (msg.what)
                {
                    case 1000:
                        {
                            JSONObject jResult = (JSONObject) msgBundle.getSerializable("jData");
                            // Field 1 of the reply holds the error number; a negative value marks
                            // failure, and field 2 then holds the message shown.
                            int errorNo = PbSTD.StringToInt(jResult.getAsString("1"));

                            // Three cases: the reply to the last holdings query refreshes the
                            // holdings views; a reply to the last single order or to a batch id is
                            // reported and handed to auto-cancel; any other order reply is matched
                            // against split chunks, and one that matches nothing closes the
                            // dialog.
                            if (orderRequestIds[2] == reqID
                                    && functionNo == PbJYDataManager.FUNC_HOLDSTOCK)
                            {
                                refreshHoldingViews();
                            }
                            else if (functionNo == PbJYDataManager.FUNC_WT
                                    && (reqID == orderRequestIds[1]
                                        || (batchRequestIds.size() > 0 && batchRequestIds.contains(reqID))))
                            {
                                // A batch id is removed from its list, while the single-order slot
                                // is reset to -1 instead.
                                if(batchRequestIds.size() > 0 && batchRequestIds.contains(reqID)) {
                                    batchRequestIds.remove(Integer.valueOf(reqID));
                                } else {
                                    if (reqID != orderRequestIds[1]) {
                                        dismissDialog();
                                        return;
                                    }
                                    // After this reset a repeat of the same id no longer matches
                                    // this branch.
                                    orderRequestIds[1] = -1;
                                }

                                if (errorNo < 0)
                                {
                                    String errorInfo = jResult.getAsString("2");

                                    // This local alert shadows the confirmDialog field, so the
                                    // reusable confirmation is left alone.
                                    PbAlertDialog	confirmDialog = new PbAlertDialog(PbQuickTradeDialog.this.context).build()
                                            .setTitle("委托")
                                            .setMessage(errorInfo)
                                            .setCancelable(false)
                                            .setCanceledOnTouchOutside(false)
                                            .setPositiveButton("确认", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                }
                                            });
                                    confirmDialog.show();
                                }
                                else
                                {
                                    // On success the order number is read from field 65 of the
                                    // first data row; it stays empty when the reply has no rows.
                                    String wtbh = "";
                                    JSONArray dataArray = (JSONArray) jResult.get("data");
                                    JSONObject data;
                                    if (dataArray != null && dataArray.size() > 0
                                            && (data = (JSONObject) dataArray.get(0)) != null)
                                    {
                                        wtbh = data.getAsString("65"); // 委托编号
                                    }
                                    String msg1 = String.format("委托编号：%s", wtbh);
                                    Toast.makeText(context, msg1,
                                            Toast.LENGTH_SHORT).show();

                                    // The order number goes to PbAutoCancelTransactionManager with
                                    // time 0, after setRequestParams gives the manager this
                                    // dialog's UI and module ids.
                                    PbEntrustNum entrust = new PbEntrustNum();
                                    entrust.entrustNo = wtbh;
                                    entrust.time = 0;

                                    PbAutoCancelTransactionManager.getInstance().setRequestParams(tradeUiId,
                                            tradeModuleId);
                                    PbAutoCancelTransactionManager.getInstance().scheduleCancel(entrust);
                                }
                            }
                            else if (functionNo == PbJYDataManager.FUNC_WT)
                            {
                                // Each matched chunk id is removed. A failed chunk shows a generic
                                // failure alert without the server's message, so every failing
                                // chunk raises its own alert.
                                if (splitRequestIds.size() > 0 && splitRequestIds.contains(reqID))
                                {
                                    splitRequestIds.remove(Integer.valueOf(reqID));
                                    if (errorNo < 0)
                                    {
                                        PbAlertDialog confirmDialog = new PbAlertDialog(PbQuickTradeDialog.this.context).build()
                                                .setTitle("委托")
                                                .setMessage("委托失败")
                                                .setCancelable(false)
                                                .setCanceledOnTouchOutside(false)
                                                .setPositiveButton("确认", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                    }
                                                });
                                        confirmDialog.show();
                                    }
                                    else
                                    {
                                        // A successful chunk reports the order number from the
                                        // first row of the account's current WT data rather than
                                        // from the reply itself.
                                        JSONArray dataArray = (JSONArray) PbJYDataManager
                                                .getInstance().getCurrentTradeData(tradeData.cid).GetWT()
                                                .get("data");
                                        String wtbh = "";
                                        JSONObject data;
                                        if (dataArray != null && dataArray.size() > 0
                                                && (data = (JSONObject) dataArray.get(0)) != null)
                                        {
                                            wtbh = data.getAsString("65"); // 委托编号
                                        }
                                        String msg1 = String.format("委托编号：%s", wtbh);
                                        Toast.makeText(context, msg1,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else
                                {
                                    // An order reply matching no tracked id closes the dialog, and
                                    // the early return skips super.handleMessage. submitRequests
                                    // does not put its ids in any of these lists, so replies to
                                    // its requests take this path.
                                    dismissDialog();
                                    return;
                                }
                            }
                        }
                        break;
                    // Module 90000 refreshes the quote; other modules with function 56005 or 56006
                    // run checkEntrustResult, whose result is not used here.
                    case 1002:
                        if (moduleID == 90000)
                        {
                            refreshStockQuote();
                        } else {
                            switch (functionNo)
                            {
                                case 56005:
                                {
                                    checkEntrustResult();
                                }
                                break;
                                case 56006:
                                {
                                    checkEntrustResult();
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case MSG_SHOW_KEYBOARD: // 弹出键盘
                        // Shows the system keyboard for priceEdit and switches the field back to
                        // text input.
                        showKeyboard(priceEdit);
                        break;
                    default:
                        break;
                }

                // Reached for every message with a bundle except the two early returns above.
                super.handleMessage(msg);
            }
        }
    };

    /** 价格键盘按键处理 */
    private View.OnClickListener keyboardClickListener = new View.OnClickListener() {
        // Handles the custom price keyboard. Label keys store a mode through setPriceText; digit,
        // point, delete and clear keys edit typed text and leave selectedPriceIndex at -1, so the
        // price is then taken literally.
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.pb_key_fok:
                    // Toggles FOK; setFokEnabled updates both the marker image and the keyboard's
                    // FOK key. getOrderTypeCode and submitQhOrder read the flag when the order is
                    // sent.
                    if (fokEnabled) {
                        fokEnabled = false;
                    } else {
                        fokEnabled = true;
                    }
                    setFokEnabled(fokEnabled);
                    break;
                case R.id.btn_price_duishoujia:
                    setPriceText(priceLabels[0]);
                    break;
                case R.id.btn_price_zuixinjia:
                    setPriceText(priceLabels[1]);
                    break;
                case R.id.btn_price_guadanjia:
                    setPriceText(priceLabels[2]);
                    break;
                case R.id.btn_price_chaojia:
                    // No over-price label of its own: 对手价 is the price getPriceText raises one
                    // tick (超价一档) when the 超一 setting is on.
                    setPriceText(priceLabels[0]);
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
                case R.id.btn_price_9:
                {
                    String keyText = ((Button) view).getText().toString();
                    // Digits append only to typed text; when the field is empty or shows a label,
                    // the key replaces it. Example: with 对手价 shown, pressing 5 gives "5"; with
                    // "12" typed, it gives "125".
                    if (priceEdit.getText().length() != 0 && selectedPriceIndex == -1) {
                        if (keyText != null) {
                            String newText = priceEdit.getText().toString() + keyText;
                            priceEdit.setText(newText);
                        }
                    } else {
                        priceEdit.setText(keyText);
                    }
                    selectedPriceIndex = -1;
                }
                break;
                case R.id.btn_price_point:
                {
                    String keyText = ((Button) view).getText().toString();
                    // Same rule as the digits: after a label the point replaces it with ".", after
                    // "12" it gives "12.".
                    if (priceEdit.getText().length() != 0 && selectedPriceIndex == -1) {
                        if (keyText != null) {
                            String newText = priceEdit.getText().toString() + keyText;
                            priceEdit.setText(newText);
                        }
                    } else {
                        priceEdit.setText(keyText);
                    }
                    selectedPriceIndex = -1;
                }
                break;
                case R.id.btn_price_wc:
                    priceKeyboard.dismiss();
                    break;
                case R.id.btn_price_del:
                {
                    // With a label shown, delete removes the whole label at once; typed text loses
                    // its last character, and an empty field stays empty.
                    if (selectedPriceIndex != -1) {
                        priceEdit.setText("");
                    } else if (priceEdit.getText().length() > 0) {
                        String text = priceEdit.getText().toString();
                        String newText = text.substring(0, text.length() - 1);
                        priceEdit.setText(newText);
                    }
                    selectedPriceIndex = -1;
                }
                break;
                case R.id.btn_price_clear:
                {
                    priceEdit.setText("");
                    selectedPriceIndex = -1;
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Links priceEdit to the cursor watcher and to the touch handler that opens
     * PbQQCodePriceKeyBoard in place of the system keyboard.
     */
    private void bindPriceKeyboard() {
        // The watcher keeps the cursor at the end after every change; it is given no title view
        // here.
        priceEdit.addTextChangedListener(new TradeTextWatcher(priceEdit, null));
        priceEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger-up the field is switched to TYPE_NULL and the system keyboard hidden,
                // so only the custom keyboard enters text. The popup is created on first use and
                // then reused with this field.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    priceEdit.setInputType(InputType.TYPE_NULL);
                    hideKeyboard(priceEdit);

                    if (priceKeyboard == null) {
                        priceKeyboard = new PbQQCodePriceKeyBoard(context, false,
                                keyboardClickListener, priceEdit);
                    } else {
                        priceKeyboard.setInputText(priceEdit);
                    }

                    priceKeyboard.setOutsideTouchable(true);
                    // Not focusable, so key events stay with the dialog, whose key listener closes
                    // the popup on back.
                    priceKeyboard.setFocusable(false);
                    priceKeyboard.showAtLocation(rootLayout, Gravity.BOTTOM
                            | Gravity.CENTER, 0, 0);

                }
                // Returns false so the EditText still handles the touch itself.
                return false;
            }
        });
    }

    /**
     * Keeps the cursor at the end of the field after each change and clears titleText when the
     * field becomes empty and a title view was given.
     */
    class TradeTextWatcher implements TextWatcher {
        private EditText editText;
        private TextView titleText;

        public TradeTextWatcher(EditText editText, TextView titleText) {
            this.editText = editText;
            this.titleText = titleText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            int length = editText.getText().length();
            // setSelection changes only the cursor, not the text, so it does not call this watcher
            // again.
            editText.setSelection(length);

            if (length == 0 && titleText != null) {
                titleText.setText("");
            }
        }
    }

    /*** 设置默认下单价格、数量 */
    public void applyDefaultOrderValues() {
        // Picks preference keys by market group: groups 100 to 102 and group 110 or QQ quote
        // markets use the _QH keys, option type A markets the _QQ keys, and all others keep mode 0
        // and amount 1. The values are read straight from preferences, not from the static maps.
        int defaultMode = priceModes[0];

        if (PbDataTools.isGroup100To102(
                stockRecord.MarketID, stockRecord.GroupFlag)
                || PbDataTools.isGroup110OrQQHQMarket(
                        stockRecord.MarketID, stockRecord.GroupFlag)) {
            defaultMode = PbPreferenceEngine
                    .getInstance().getInt("MySettingConfig", "DefaultKMKMMode_QH", 0);
        } else if (PbDataTools.isOptionTypeA(
                stockRecord.MarketID)) {
            defaultMode = PbPreferenceEngine
                    .getInstance().getInt("MySettingConfig", "DefaultKMKMMode_QQ", 0);
        }

        String defaultText = priceLabels[0];
        // Maps the stored mode to its label; a value not in priceModes falls back to 对手价. Example:
        // stored mode 2 gives 挂单价, stored mode 7 gives 对手价.
        for (int i = 0; i < priceModes.length; i++) {
            if (defaultMode == priceModes[i]) {
                defaultText = priceLabels[i];
                break;
            }
        }

        setPriceText(defaultText);

        // The default amount follows the same market groups as the default mode.
        int defaultAmount = 1;
        if (PbDataTools.isGroup100To102(
                stockRecord.MarketID, stockRecord.GroupFlag)
                || PbDataTools.isGroup110OrQQHQMarket(
                        stockRecord.MarketID, stockRecord.GroupFlag)) {
            defaultAmount = PbPreferenceEngine
                    .getInstance().getInt("MySettingConfig", "Default_KMKM_NUM_QH", 1);
        } else if (PbDataTools.isOptionTypeA(
                stockRecord.MarketID)) {
            defaultAmount = PbPreferenceEngine
                    .getInstance().getInt("MySettingConfig", "Default_KMKM_NUM_QQ", 1);
        }

        amountEdit.setText(String.valueOf(defaultAmount));
    }

    /*** 设置报价方式文本 */
    public void setPriceText(String priceText)
    {
        // Finds the label's index with PbSTD.IsHave and stores priceModes at that index; empty or
        // unknown text stores -1, so the text is then read as a typed price. Example: 最新价 is at
        // index 1 and is stored as mode 1.
        int index = PbSTD.IsHave(priceLabels, priceText);
        if (!(priceText.isEmpty()) && index >= 0)
        {
            selectedPriceIndex = priceModes[index];
        }
        else
        {
            selectedPriceIndex = -1;
        }
        // Setting the text fires TradeTextWatcher, which moves the cursor to the end.
        priceEdit.setText(priceText);
    }

    /**
     * Resolves a price mode against a quote record without touching the inputs; the default-order
     * paths call it with the market's stored mode and over-price flag. Modes other than 0 to 2
     * give an empty string, and a null record gives "----".
     */
    private String getPriceByMode(int orderMode, PbStockRecord record,
            char direction, boolean supportTick) {
        if (record == null) {
            return "----";
        }

        String priceText = "";
        switch (orderMode) {
            case 0: // 对手价
            {
                // 卖
                if (direction == '1') {
                    // For mode 0 a sell (direction '1') takes field 72 and a buy takes field 73.
                    // With supportTick the price moves one priceTick, down for a sell and up for a
                    // buy, matching the price buttons' use of false and true.
                    priceText = PbViewTools.getStringByFieldID(record, 72);
                    if (supportTick) {
                        priceText = PbViewTools.getPriceByStep(
                                priceText, priceTick, false, priceDecimals);
                    }
                    // 买
                } else {
                    priceText = PbViewTools.getStringByFieldID(record, 73);
                    if (supportTick) {
                        priceText = PbViewTools.getPriceByStep(
                                priceText, priceTick, true, priceDecimals);
                    }
                }
            }
            break;
            case 1: // 最新价
            {
                // Mode 1 uses field 5 for both directions.
                priceText = PbViewTools.getStringByFieldID(record, 5);
            }
            break;
            case 2: // 挂单价
            {
                // 卖
                if (direction == '1') {
                    // Mode 2 swaps the mode 0 fields, field 73 for a sell and 72 for a buy, and is
                    // never moved by a tick.
                    priceText = PbViewTools.getStringByFieldID(record, 73);
                    // 买
                } else {
                    priceText = PbViewTools.getStringByFieldID(record, 72);
                }
            }
            break;
            default:
                break;
        }
        return priceText;
    }

    /**
     * Resolves the confirmation price from selectedPriceIndex: modes 0 to 2 work as in
     * getPriceByMode, with the one-tick setting read from the _QH or _QQ preference by market
     * group; modes 3 and 4 read fields 70 and 71; market-order modes and any other value give an
     * empty price; -1 returns the typed text. Without a contract it returns an empty string.
     */
    private String getPriceText(char direction) {
        String priceText = "";
        if (stockRecord == null) {
            return priceText;
        }
        // 是否超价一档
        boolean supportTick = false;
        // Markets in neither group never go one tick over.
        if (PbDataTools.isGroup100To102(
                stockRecord.MarketID, stockRecord.GroupFlag)
                || PbDataTools.isGroup110OrQQHQMarket(
                        stockRecord.MarketID, stockRecord.GroupFlag)) {
            supportTick = PbPreferenceEngine
                    .getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QH", false);
        } else if (PbDataTools.isOptionTypeA(
                stockRecord.MarketID)) {
            supportTick = PbPreferenceEngine
                    .getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QQ", false);
        }

        if (selectedPriceIndex != -1) {
            switch (selectedPriceIndex) {
                case 0: // 对手价
                {
                    // 卖
                    if (direction == '1') {
                        priceText = PbViewTools.getStringByFieldID(
                                stockRecord, 72);
                        if (supportTick) {
                            priceText = PbViewTools.getPriceByStep(
                                    priceText, priceTick, false, priceDecimals);
                        }
                        // 买
                    } else {
                        priceText = PbViewTools.getStringByFieldID(
                                stockRecord, 73);
                        if (supportTick) {
                            priceText = PbViewTools.getPriceByStep(
                                    priceText, priceTick, true, priceDecimals);
                        }
                    }
                }
                break;
                case 1: // 最新价
                {
                    priceText = PbViewTools.getStringByFieldID(
                            stockRecord, 5);
                }
                break;
                case 2: // 挂单价
                {
                    // 卖
                    if (direction == '1') {
                        priceText = PbViewTools.getStringByFieldID(
                                stockRecord, 73);
                        // 买
                    } else {
                        priceText = PbViewTools.getStringByFieldID(
                                stockRecord, 72);
                    }
                }
                break;
                case 3:
                {
                    priceText = PbViewTools.getStringByFieldID(
                            stockRecord, 70);
                }
                break;
                case 4:
                {
                    priceText = PbViewTools.getStringByFieldID(
                            stockRecord, 71);
                }
                break;
                case 5: // 市价剩余转限价
                {
                    priceText = "";
                }
                break;
                case 6: // 市价剩余撤销
                {
                    priceText = "";
                }
                break;
                case 7: // 全额成交或撤销
                {
                    priceText = "";
                }
                break;
                case 15: // 对手方最优
                {
                    priceText = "";
                }
                break;
                case 16: // 本方最优
                {
                    priceText = "";
                }
                break;
                case 17: // 即时成交剩余撤销
                {
                    priceText = "";
                }
                break;
                case 18: // 最优五档即时成交
                {
                    priceText = "";
                }
                break;
                case 19: // 全额成交或撤销
                {
                    priceText = "";
                }
                break;
                default:
                    priceText = "";
                    break;
            }
        } else {
            // Typed text is returned as it stands, without checking that it is a number.
            priceText = priceEdit.getText().toString();
        }


        return priceText;
    }

    /*** 获取进行委托所需的基础信息 */
    private void loadContractParams() {
        // Both values are reset first, so a contract absent from the step list ends with
        // multiplier 0 and tick 0.0001.
        contractMultiplier = 0;
        priceTick = 0.0001f;

        if (stockRecord != null) {
            // Step-list rows are keyed by trade market, so the quote market is mapped first using
            // the record's group offset.
            String tempTradeMarket = PbTradeData
                    .GetTradeMarketFromHQMarket(stockRecord.MarketID,
                            stockRecord.GroupOffset);

            // Reads the step list for tradeData.cid, so tradeData must be set. The first row whose
            // trade market matches and whose code equals either the contract id or the exchange
            // contract id supplies both values.
            JSONObject stepOptionDealedJson = PbJYDataManager.getInstance().getCurrentTradeData(tradeData.cid).GetStepOptionDealedList();
            JSONArray stepArray = (JSONArray) stepOptionDealedJson.get("data");

            if (stepArray != null) {
                for (int i = 0, size = stepArray.size(); i < size; i++) {
                    JSONObject obj = (JSONObject) stepArray.get(i);
                    String tradeMarket = obj.getAsString("54");
                    String tradeCode = obj.getAsString("1001");
                    // && binds before ||, so the test reads as (code equals ContractID and market
                    // matches) or (code equals ExchContractID and market matches).
                    if (tradeCode.equalsIgnoreCase(stockRecord.ContractID)
                            && (tradeMarket.equalsIgnoreCase(tempTradeMarket))
                            || (tradeCode.equalsIgnoreCase(stockRecord.ExchContractID)
                            && (tradeMarket
                            .equalsIgnoreCase(tempTradeMarket)))) {

                        String multiplier = obj.getAsString("280");
                        contractMultiplier = PbSTD.StringToValue(multiplier);

                        String tick = obj.getAsString("245");
                        priceTick = PbSTD.StringToValue(tick);

                        break;
                    }
                }
            }
        }
    }

    /**
     * Called only from the keyboard's FOK key, so priceKeyboard exists by then.
     */
    private void setFokEnabled(boolean enable)
    {
        // 显示或隐藏
        if (enable)
        {
            fokImage.setVisibility(View.VISIBLE);
        }
        else
        {
            fokImage.setVisibility(View.GONE);
        }

        // 切换键盘显示按钮
        priceKeyboard.setFokSelected(enable);
    }

    /** 显示下单对话框 */
    private void showOrderConfirm(int integer) {

        // Prepares the confirmation for the dialog's own inputs. Opens use the typed amount; the
        // close actions replace it with the closable count shown in the holdings views, which may
        // be "--". The price is resolved by getPriceText at this moment, so a selected label
        // becomes the current quote.
        if (stockRecord == null)
        {
            return;
        }

        String priceStr = priceEdit.getText().toString();
        String confirmTitle = "";
        // An empty price or amount field shows an alert and nothing else happens.
        if (priceStr.isEmpty())
        {
            PbAlertDialog	confirmDialog = new PbAlertDialog(PbQuickTradeDialog.this.context).build()
            .setTitle("提示")
            .setMessage("请输入委托价格")
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            confirmDialog.show();
            return;
        }

        String volumeStr = amountEdit.getText().toString();
        if (volumeStr.isEmpty())
        {
        	PbAlertDialog	confirmDialog = new PbAlertDialog(PbQuickTradeDialog.this.context).build()
        	.setTitle("提示")
        	.setMessage("请输入委托数量")
        	.setCancelable(false)
        	.setCanceledOnTouchOutside(false)
        	.setPositiveButton("确认", new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {

            	}
        	});
        	confirmDialog.show();
            return;
        }
        else
        {
            // Any value other than the four action codes leaves the previous direction and flag in
            // place.
            if (integer == BUY_OPEN) // 买开
            {
                orderDirection = '0';
                openCloseFlag = '0';
                confirmTitle = "确认买入开仓";
            }
            else if (integer == SELL_CLOSE) // 卖平
            {
                orderDirection = '1';
                openCloseFlag = '1';
                // SELL_CLOSE closes the long side, so its quantity is the long view's closable
                // count.
                volumeStr = longPositionText.getText().toString();
                confirmTitle = "确认卖出平仓";
            }
            else if (integer == SELL_OPEN) // 卖开
            {
                orderDirection = '1';
                openCloseFlag = '0';
                confirmTitle = "确认卖出开仓";
            }
            else if (integer == BUY_CLOSE) // 买平
            {
                orderDirection = '0';
                openCloseFlag = '1';
                // BUY_CLOSE closes the short side, so its quantity is the short view's closable
                // count.
                volumeStr = shortPositionText.getText().toString();
                confirmTitle = "确认买入平仓";
            }

            // The resolved volume and price are stored for dispatchOrder, which reads them when
            // confirm is tapped.
            orderVolume = volumeStr;
            priceStr = getPriceText(orderDirection);
            orderPrice = priceStr;

            String tradeWayStr = "";

            // The trade-way line names a market-order mode; for any other mode it shows 限价 and the
            // price, with FOK appended when enabled. Example: price 3500 with FOK gives "限价3500
            // FOK".
            if(selectedPriceIndex == 5)
            {
                tradeWayStr = "市价剩余转限价";
            }
            else if(selectedPriceIndex == 6)
            {
                tradeWayStr = "市价剩余撤销";
            }
            else if(selectedPriceIndex == 7)
            {
                tradeWayStr = "全额成交或撤销";
            }
            else if(selectedPriceIndex == 15)
            {
                tradeWayStr = "对手方最优";
            }
            else if(selectedPriceIndex == 16)
            {
                tradeWayStr = "本方最优";
            }
            else if(selectedPriceIndex == 17)
            {
                tradeWayStr = "即时成交剩余撤销";
            }
            else if(selectedPriceIndex == 18)
            {
                tradeWayStr = "最优五档即时成交";
            }
            else if(selectedPriceIndex == 19)
            {
                tradeWayStr = "全额成交或撤销";
            }
            else
            {
                if (fokEnabled)
                {
                    tradeWayStr = String.format("限价%s FOK", priceStr);
                }
                else
                {
                    tradeWayStr = String.format("限价%s", priceStr);
                }
            }

            // 计算保证金
            String marginStr = null;
            // Margin appears only for SELL_OPEN: loadContractParams supplies the multiplier, which
            // is multiplied by the volume and shown with two decimals. Example: multiplier 10 and
            // volume "3" give "30.00".
            if (integer == SELL_OPEN)
            {
                loadContractParams();
                float tempVolume = PbSTD.StringToValue(volumeStr);
                float margin = contractMultiplier * tempVolume;
                marginStr = String.format("%.2f", margin);
            }


            // Reuses one alert: an existing one is dismissed and then reset below; a newly built
            // one gets dismissListener only at creation.
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            } else {
                confirmDialog = new PbAlertDialog(context).build();
                confirmDialog.setOnDismissListener(dismissListener);
            }
            confirmDialog.reset();
            // The shown code defaults to ContractID; contract type "8" shows ExchContractID
            // instead.
            String contractCode = stockRecord.ContractID;
            if (contractType == "8") {
                contractCode = stockRecord.ExchContractID;
            } else if (contractType == "6") {
                contractCode = stockRecord.ContractID;
            }

            // The trade-type text is set only for opens; closes pass an empty string.
            String tradeType = "";
            if (integer == BUY_OPEN) {
                tradeType = "买开";
            } else if (integer == SELL_OPEN) {
                tradeType = "卖开";
            }

            // Confirm calls dispatchOrder, which sends using the order fields set above; cancel
            // only closes the alert.
            confirmDialog
                    .setTitle("委托确认")
                    .setOptionContent(
                            stockRecord.ContractName,
                            contractCode, tradeWayStr, volumeStr, tradeType)
                    .setMargin(marginStr).setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton(confirmTitle, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dispatchOrder();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();

        }
    }

    // 按默认数量和价格进行盈亏检查
    public void checkProfitAndSubmit() {
        // Prepares an open order from market defaults, not from the dialog's inputs: the market's
        // default quantity or 1, and the price from getPriceByMode with the market's stored mode
        // and over-price flag. The filled trade info goes to ProfitCheckManager.check with this
        // instance as the AfterCheck callback.
        if (stockRecord == null)
        {
            return;
        }

        String volumeStr = "1";

        int integer = BUY_OPEN;
        if(isBuy){
            integer = BUY_OPEN;

        }else{
            integer = SELL_OPEN;
        }


        // This code keys every per-market map; when it is null the quantity stays at 1.
        String market = PbDataTools.getSpecialCode(stockRecord.MarketID, stockRecord.GroupFlag);
        if (market != null)
        {
            // A market without a stored quantity keeps 1.
            Integer num = defaultQuantityByMarket.get(market);
            if (num != null)
            {
                volumeStr = PbSTD.IntToString(num);
            }
        }

        if (integer == BUY_OPEN) // 买开
        {
            orderDirection = '0';
            openCloseFlag = '0';
        }
        else if (integer == SELL_CLOSE) // 卖平
        {
            orderDirection = '1';
            openCloseFlag = '1';
        }
        else if (integer == SELL_OPEN) // 卖开
        {
            orderDirection = '1';
            openCloseFlag = '0';
        }
        else if (integer == BUY_CLOSE) // 买平
        {
            orderDirection = '0';
            openCloseFlag = '1';
        }
        orderVolume = volumeStr;

        // Loads the multiplier and priceTick first, so getPriceByMode's tick step uses this
        // contract's step.
        loadContractParams();
        if (integer == SELL_OPEN)
        {
            String.format("%.2f", contractMultiplier * PbSTD.StringToValue(volumeStr));
        }

        // 获取默认价格
        int modeIndex = defaultModeByMarket.get(market);
        boolean supportTick = defaultChaoYiByMarket
                .get(market);
        orderPrice = getPriceByMode(modeIndex, stockRecord, orderDirection,
                supportTick);

        ProfitCheckManager.PbTradeInfo info = ProfitCheckManager.getInstance().createTradeInfo();
        info.lot = volumeStr;
        info.price = orderPrice;
        // The 备兑 flag becomes 1 or 0, and priceMode carries the same type code that submitQqOrder
        // sends.
        info.marketFlag = (bdFlagEnabled ? 1 : 0); // 备兑标志
        info.offsetFlag = openCloseFlag;
        info.buySellFlag = orderDirection; // 买卖类别：0为买，1为卖
        info.priceMode = getOrderTypeCode();
        // Looks up the underlying through stockRecord.OptionRecord, so stockRecord must carry
        // option data.
        PbStockRecord optionRecord = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData_QQ()
                .searchBiaoDi(optionRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode);
        ProfitCheckManager.getInstance().check(tradeModuleId, this, stockRecord, optionRecord, info);
    }

    /**
     * Finds the first long holding whose quote market and code match the underlying's HQRecord and
     * returns its field 136, formatted with one decimal more than the contract's PriceDecimal when
     * that is not 0. Returns an empty string when there is no data, no match, or a null input.
     */
    private String getPositionAvgPrice(PbStockRecord underlyingStock)
    {
        String avgPrice;

        if (holdStockJson != null && underlyingStock != null)
        {
            JSONArray holdArray = (JSONArray) holdStockJson.get("data");
            if (holdArray == null)
            {
                return "";
            }

            for (int i = 0; i < holdArray.size(); i++)
            {
                JSONObject obj = (JSONObject) holdArray.get(i);
                String tradeMarket = obj.getAsString("54");
                String tradeCode = obj.getAsString("63");

                StringBuffer codeSb = new StringBuffer();
                short hqMarket = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(
                        tradeMarket, tradeCode, codeSb, null);
                String hqCode = codeSb.toString();
                if (underlyingStock.HQRecord != null
                        && underlyingStock.HQRecord.MarketID == hqMarket
                        && underlyingStock.HQRecord.ContractID.equalsIgnoreCase(hqCode))
                {
                    // 持仓方向
                    float positionDirection = PbSTD.StringToValue(obj.getAsString("112"));
                    PbSTD.StringToValue(obj.getAsString("125"));

                    if (positionDirection == 0.0f)
                    {
                        PbStockRecord record = new PbStockRecord();
                        int marketId = PbTradeData.GetHQMarketFromTradeMarket(
                                tradeMarket, tradeCode);
                        PbHQDataManager.getInstance().getHQData_QQ().getData(record, (short) marketId, tradeCode, false);

                        avgPrice = obj.getAsString("136");
                        if (record.PriceDecimal != 0) {
                            // Builds the format string first: PriceDecimal 2 gives "%.3f", so
                            // "3.14159" is shown as "3.142".
                            avgPrice = String.format(String.format("%%.%df",
                                    record.PriceDecimal + 1), PbSTD.StringToValue(avgPrice));
                        }
                        return avgPrice;
                    }
                }

            }
            avgPrice = "";
        }
        else
        {
            avgPrice = "";
        }

        return avgPrice;
    }

    /**
     * AfterCheck callback that shows the confirmation for the default order, prepared as in
     * checkProfitAndSubmit: default quantity and price for the market, margin for sell-opens, and
     * an auto-cancel reminder. Confirm calls dispatchOrder with the order fields set here.
     */
    @Override
    public void onCancel() {

        if (stockRecord == null)
        {
            return;
        }

        String volumeStr = "1";
        String priceStr = "";

        String market = PbDataTools.getSpecialCode(stockRecord.MarketID, stockRecord.GroupFlag);
        
        // Only BUY_OPEN or SELL_OPEN can result here, so only those two branches below are
        // reached.
        int integer = BUY_OPEN;
        if(isBuy){
            integer = BUY_OPEN;

        }else{
            integer = SELL_OPEN;
        }

        if (market != null)
        {
            Integer num = defaultQuantityByMarket.get(market);
            if (num != null)
            {
                volumeStr = PbSTD.IntToString(num);
            }
        }
        String confirmTitle = "";
        String tradeType = "";
        if (integer == BUY_OPEN) // 买开
        {
            orderDirection = '0';
            openCloseFlag = '0';
            confirmTitle = "确认";
            tradeType = "买入开仓";
        }
        else if (integer == SELL_CLOSE) // 卖平
        {
            orderDirection = '1';
            openCloseFlag = '1';
            confirmTitle = "确认";
            tradeType = "卖出开仓";
        }
        else if (integer == SELL_OPEN) // 卖开
        {
            orderDirection = '1';
            openCloseFlag = '0';
            confirmTitle = "确认";
            tradeType = "卖出开仓";
        }
        else if (integer == BUY_CLOSE) // 买平
        {
        	confirmTitle = "确认";
        	tradeType = "买入平仓";
            orderDirection = '0';
            openCloseFlag = '1';
        }
        orderVolume = volumeStr;

        // 计算保证金
        loadContractParams();
        String marginStr = null;
        // Margin only for sell-opens, multiplier times volume as in showOrderConfirm; the contract
        // parameters are loaded before the price too, so the one-tick step uses this contract's
        // priceTick.
        if (integer == SELL_OPEN)
        {
            float tempVolume = PbSTD.StringToValue(volumeStr);
            float margin = contractMultiplier * tempVolume;
            marginStr = String.format("%.2f", margin);
        }

        // 获取默认价格
        int modeIndex = defaultModeByMarket.get(market);
        boolean supportTick = defaultChaoYiByMarket.get(market);
        priceStr = getPriceByMode(modeIndex, stockRecord, orderDirection,
                supportTick);
        orderPrice = priceStr;

        if (confirmDialog != null) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(context).build();
        }
        confirmDialog.reset();
        String contractCode = stockRecord.ContractID;
        if (contractType == "8") {
            contractCode = stockRecord.ExchContractID;
        } else if (contractType == "6") {
            contractCode = stockRecord.ContractID;
        }


        // The reminder uses the market's auto-cancel delay, 10 seconds when the market is unknown;
        // a delay of 0 or less shows no reminder.
        int timeOut = 10;
        Integer tempTime;
        if (market != null && (tempTime = autoCancelSecondsByMarket.get(market)) != null)
        {
            timeOut = tempTime;
        }
        if (timeOut > 0) {
            confirmDialog.setTimeReminder(PbSTD.IntToString(timeOut));
        }
        String openType = "";
        if (integer == BUY_OPEN) {
            openType = "买开";
        } else if (integer == SELL_OPEN) {
            openType = "卖开";
        }

        // Unlike showOrderConfirm, the raw price goes in the trade-way slot and the direction text
        // is set separately through setTradeType.
        confirmDialog
                .setTitle("委托确认")
                .setOptionContent(
                        stockRecord.ContractName,
                        contractCode, priceStr, volumeStr, openType)
                .setMargin(marginStr).setTradeType(tradeType).setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(confirmTitle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchOrder();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();

    }

    @Override
    public void onProceed() {
    }

    /*** 询价请求 */
    public void requestQuote() {
        // Sends an inquiry for the contract, using the account's gdzh and xwh for the mapped trade
        // market and the trade code mapped from the quote codes. The returned request id is not
        // stored.
        String tempTradeMarket = PbTradeData
                .GetTradeMarketFromHQMarket(stockRecord.MarketID,
                        stockRecord.GroupOffset);
        String gdzh = tradeData.GetGDZHFromMarket(tempTradeMarket);
        String xwh = tradeData.GetXWHFromMarket(tempTradeMarket);
        String tradecode = tradeData.GetTradeCodeFromHQCode(
                stockRecord.ContractID, stockRecord.ExchContractID,
                stockRecord.MarketID);

        PbJYDataManager.getInstance().Request_XunJia(
                tradeData.cid, tradeUiId, tradeUiId, tempTradeMarket,
                tradecode, gdzh, xwh);
    }

    /** 下单请求 */
    public void placeOrder()
    {
        // Default-order path that splits the quantity against current holdings: it takes a
        // holdings snapshot, finds the market's default quantity and price, builds a base record,
        // lets buildOpenRecords divide it into close-today, close and open parts, and shows those
        // parts for confirmation.
        if (stockRecord == null)
        {
            return;
        }

        // Uses the current trade data, not tradeData.cid, for the snapshot and the account lookups
        // below.
        holdSnapshotJson = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();

        int integer = BUY_OPEN;
        if(isBuy){
            integer = BUY_OPEN;

        }else{
            integer = SELL_OPEN;
        }
        // Loaded before the price so a one-tick over-price uses this contract's step.
        loadContractParams();

        String volumeStr = "1";

        String market = PbDataTools.getSpecialCode(stockRecord.MarketID, stockRecord.GroupFlag);
        if (market != null)
        {
            Integer num = defaultQuantityByMarket.get(market);
            if (num != null)
            {
                volumeStr = PbSTD.IntToString(num);
            }
        }

        if (integer == BUY_OPEN) // 买开
        {
            orderDirection = '0';
            openCloseFlag = '0';
        }
        else if (integer == SELL_OPEN) // 卖开
        {
            orderDirection = '1';
            openCloseFlag = '0';
        }
        orderVolume = volumeStr;

        // 获取默认价格
        int modeIndex = defaultModeByMarket.get(market);
        boolean supportTick = defaultChaoYiByMarket.get(market);
        String priceStr;
        priceStr = getPriceByMode(modeIndex, stockRecord, orderDirection,
                supportTick);

        float price = PbSTD.StringToValue(priceStr);
        // A price that PbSTD.StringToValue turns into 0 stops here with an alert, before any
        // record is built.
        if (price == 0.0f) // 无有效报价
        {
        	PbAlertDialog	confirmDialog = new PbAlertDialog(PbQuickTradeDialog.this.context).build()
        	.setTitle("提示")
        	.setMessage("无法获取正确的价格")
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        	confirmDialog.show();
            return;
        }

        orderPrice = priceStr;
    	// A fresh base record; the three shared records are rebuilt from it below.
    	PbTradeLocalRecord tempRecord = new PbTradeLocalRecord();

        String tempTradeMarket = PbTradeData.GetTradeMarketFromHQMarket(
                stockRecord.MarketID, stockRecord.GroupOffset);

        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData()
                .GetGDZHFromMarket(tempTradeMarket);
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData()
                .GetXWHFromMarket(tempTradeMarket);
        String tradecode = PbJYDataManager.getInstance().getCurrentTradeData()
                .GetTradeCodeFromHQCode(stockRecord.ContractID,
                        stockRecord.ExchContractID, stockRecord.MarketID);
		// The base record carries the whole default quantity; buildOpenRecords reads it and
		// rewrites the three shared records.
		tempRecord.mMarketCode = tempTradeMarket;
		tempRecord.mStockCode = tradecode;
		tempRecord.mMMLB = orderDirection;
	    tempRecord.mKPBZ = openCloseFlag;
	    tempRecord.mWTSL = orderVolume;
	    tempRecord.mWTPrice = orderPrice;
	    tempRecord.mGDZH = gdzh;
	    tempRecord.mXWH = xwh;

        // checkEntrustResult later matches today's order rows against stockCode.
        shareholderCode = gdzh;
        seatCode = xwh;
        stockCode = tradecode;

        buildOpenRecords(tempRecord);

        if (confirmDialog != null) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(context).build();
        }
        // The listener is attached on every call, unlike the other confirmation paths.
        confirmDialog.setOnDismissListener(dismissListener);
        confirmDialog.reset();

        showRecordsConfirm(tempRecord, market);
    }

    /** 下单请求（区分平今） */
    public void placeOrderPingJin()
    {
        // Same flow as placeOrder, but buildPingJinRecords decides whether a market separates
        // today's positions with PbTradeData.IsTradeMarketSupportPingJin on the trade market and
        // reads field 503 instead of 1007.
        if (stockRecord == null)
        {
            return;
        }

        holdSnapshotJson = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();

        int integer = BUY_OPEN;
        if(isBuy){
            integer = BUY_OPEN;

        }else{
            integer = SELL_OPEN;
        }
        loadContractParams();

        String volumeStr = "1";

        String market = PbDataTools.getSpecialCode(stockRecord.MarketID, stockRecord.GroupFlag);
        if (market != null)
        {
            Integer num = defaultQuantityByMarket.get(market);
            if (num != null)
            {
                volumeStr = PbSTD.IntToString(num);
            }
        }

        if (integer == BUY_OPEN) // 买开
        {
            orderDirection = '0';
            openCloseFlag = '0';
        }
        else if (integer == SELL_OPEN) // 卖开
        {
            orderDirection = '1';
            openCloseFlag = '0';
        }
        orderVolume = volumeStr;

        // 获取默认价格
        int modeIndex = defaultModeByMarket.get(market);
        boolean supportTick = defaultChaoYiByMarket.get(market);
        String priceStr;
        priceStr = getPriceByMode(modeIndex, stockRecord, orderDirection,
                supportTick);

        float price = PbSTD.StringToValue(priceStr);
        if (price == 0.0f) // 无有效报价
        {
            PbAlertDialog	confirmDialog = new PbAlertDialog(PbQuickTradeDialog.this.context).build()
            .setTitle("提示")
            .setMessage("无法获取正确的价格")
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            confirmDialog.show();
            return;
        }

        orderPrice = priceStr;
        PbTradeLocalRecord tempRecord = new PbTradeLocalRecord();

        String tempTradeMarket = PbTradeData.GetTradeMarketFromHQMarket(
                stockRecord.MarketID, stockRecord.GroupOffset);

        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData()
                .GetGDZHFromMarket(tempTradeMarket);
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData()
                .GetXWHFromMarket(tempTradeMarket);
        String tradecode = PbJYDataManager.getInstance().getCurrentTradeData()
                .GetTradeCodeFromHQCode(stockRecord.ContractID,
                        stockRecord.ExchContractID, stockRecord.MarketID);
        tempRecord.mMarketCode = tempTradeMarket;
        tempRecord.mStockCode = tradecode;
        tempRecord.mMMLB = orderDirection;
        tempRecord.mKPBZ = openCloseFlag;
        tempRecord.mWTSL = orderVolume;
        tempRecord.mWTPrice = orderPrice;
        tempRecord.mGDZH = gdzh;
        tempRecord.mXWH = xwh;

        shareholderCode = gdzh;
        seatCode = xwh;
        stockCode = tradecode;

        // Rewrites the same three shared records that buildOpenRecords uses.
        buildPingJinRecords(tempRecord);

        if (confirmDialog != null) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(context).build();
        }
        confirmDialog.setOnDismissListener(dismissListener);
        confirmDialog.reset();

        showRecordsConfirm(tempRecord, market);
    }

    /*** 持仓查询 */
    public void requestHoldStock(String yyb, String account) {
        // Both arguments are not passed on; the query is for tradeData.cid with null filters. The
        // id goes to slot 2 so messageHandler recognises the reply and refreshes the holdings
        // views.
        orderRequestIds[2] = PbJYDataManager
                .getInstance().Request_HoldStock(
                tradeData.cid, tradeUiId,
                tradeModuleId, null, null);
    }

    private void dispatchOrder() {
        // Contract type "6" sends through submitQqOrder, "8" through submitQhOrder and "7" through
        // submitGjsOrder; any other type sends nothing.
        if (contractType == "6") {
            submitQqOrder();
        } else if (contractType == "8") {
            submitQhOrder();
        } else if (contractType == "7") {
            submitGjsOrder();
        }
    }

    /**
     * Sends the prepared order for contract type "7" using the market's split size. Without
     * splitting, one request goes out on the calling thread and its id lands in orderRequestIds[1]
     * and in PbQuickTradeManager; otherwise the chunks are queued on orderSender.
     */
    private void submitGjsOrder() {
        if (tradeData != null) {
            String tempTradeMarket = PbTradeData.GetTradeMarketFromHQMarket(
                    stockRecord.MarketID, stockRecord.GroupOffset);
            String gdzh = tradeData.GetGDZHFromMarket(tempTradeMarket);
            String xwh = tradeData.GetXWHFromMarket(tempTradeMarket);

            // Unboxing needs an entry for market "7", present only when that market was supported
            // at load time.
            int chuandanNum = defaultSplitNumByMarket.get("7");

            int totalNum = PbSTD.StringToInt(orderVolume);

            // Example: total 10 with split size 4 sends chunks of 4, 4 and 2; a size of 0, or of
            // 10 or more, sends one request for 10.
            if (chuandanNum <= 0 || chuandanNum >= totalNum)
            {
                orderRequestIds[1] = PbJYDataManager
                        .getInstance().Request_WT(tradeData.cid,
                                tradeUiId, tradeModuleId, tempTradeMarket,
                                stockRecord.ContractID, orderDirection,
                                openCloseFlag, orderVolume,
                                orderPrice, gdzh, xwh, 0,
                                getAutoCancelFlag());

                //存到记录队列中
                String market = PbDataTools.getSpecialCode(stockRecord.MarketID, stockRecord.GroupFlag);
                // The market stored with the id is the PbDataTools special code, the same key the
                // settings maps use.
                PbRequestItem item = new PbRequestItem(orderRequestIds[1], market);
                PbQuickTradeManager.getInstance().addRequestItem(item);
            }
            else
            {
                if (splitRequestIds == null)
                {
                    splitRequestIds = Collections.synchronizedList(new ArrayList<Integer>());
                }
                // The order fields are copied into finals because the task runs later on
                // orderSender, by which time another preparation may have changed them.
                final PbStockRecord contract = stockRecord;
                final char direction = orderDirection, openClose = openCloseFlag, autoCancelFlag = getAutoCancelFlag();
                final String price = orderPrice;
                // The chunk loop runs on orderSender, so this method returns before any chunk is
                // sent.
                orderSender.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The list is emptied before a new split batch is sent, so replies to an
                        // earlier batch are no longer recognised by the handler.
                        splitRequestIds.clear();
                        // totalNum and chuandanNum are effectively final locals captured by the
                        // task, so the loop works on the values read at submit time.
                        int remainNum = totalNum;
                        while (remainNum > 0)
                        {
                            int temp = 0;
                            if (remainNum > chuandanNum)
                            {
                                temp = chuandanNum;
                                remainNum -= chuandanNum;
                            }
                            else
                            {
                                temp = remainNum;
                                remainNum = 0;
                            }

                            String num = PbSTD.IntToString(temp);

                            // The synchronized list's own methods lock this same object, so
                            // messageHandler's contains check waits until the new id is added and
                            // a fast reply still finds it. The manager lock makes the request and
                            // its registration one step for other code that locks the manager.
                            synchronized (splitRequestIds) {
                                synchronized (PbQuickTradeManager.getInstance()) {
                                    int requestItemId = PbJYDataManager.getInstance()
                                            .Request_WT(tradeData.cid, tradeUiId,
                                                    tradeModuleId, tempTradeMarket,
                                                    contract.ContractID, direction,
                                                    openClose, num,
                                                    price, gdzh, xwh, 0,
                                                    autoCancelFlag);
                                    splitRequestIds.add(requestItemId);

                                    //存到记录队列中
                                    String market = PbDataTools.getSpecialCode(contract.MarketID, contract.GroupFlag);
                                    PbRequestItem item = new PbRequestItem(requestItemId, market);
                                    PbQuickTradeManager.getInstance().addRequestItem(item);
                                }
                            }

                            try {
                                // Pauses for the account's order interval between chunks, on
                                // orderSender's thread, so the dialog's thread is not held.
                                Thread.sleep(PbJYDataManager.getInstance()
                                        .getCurrentTradeData(tradeData.cid).m_wtIntervalTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
            }
        }
    }

    /**
     * '1' only when selectedPriceIndex is 9, otherwise '0'.
     */
    private char getAutoCancelFlag() {
        char autoCancelFlag = '0';
        int mode = selectedPriceIndex;
        if (mode == 9)
        {
            autoCancelFlag = '1';
        }
        return autoCancelFlag;
    }

    /**
     * Same flow as submitGjsOrder for contract type "6", sending the 备兑 flag as 1 or 0 and
     * getOrderTypeCode as the last argument instead of the auto-cancel flag.
     */
    private void submitQqOrder() {
        if (tradeData != null) {
            String tempTradeMarket = PbTradeData.GetTradeMarketFromHQMarket(
                    stockRecord.MarketID, stockRecord.GroupOffset);
            String gdzh = tradeData.GetGDZHFromMarket(tempTradeMarket);
            String xwh = tradeData.GetXWHFromMarket(tempTradeMarket);

            int isBdkc = bdFlagEnabled ? 1 : 0;

            int chuandanNum = defaultSplitNumByMarket.get("6");

            int totalNum = PbSTD.StringToInt(orderVolume);

            if (chuandanNum <= 0 || chuandanNum >= totalNum)
            {
                orderRequestIds[1] = PbJYDataManager
                        .getInstance().Request_WT(tradeData.cid,
                                tradeUiId, tradeModuleId, tempTradeMarket,
                                stockRecord.ContractID, orderDirection,
                                openCloseFlag, orderVolume,
                                orderPrice, gdzh, xwh, isBdkc,
                                getOrderTypeCode());

                //存到记录队列中
                String market = PbDataTools.getSpecialCode(stockRecord.MarketID, stockRecord.GroupFlag);
                PbRequestItem item = new PbRequestItem(orderRequestIds[1], market);
                PbQuickTradeManager.getInstance().addRequestItem(item);
            }
            else
            {
                if (splitRequestIds == null)
                {
                    splitRequestIds = Collections.synchronizedList(new ArrayList<Integer>());
                }
                final PbStockRecord contract = stockRecord;
                // The type code is computed now, from the current selectedPriceIndex and FOK flag,
                // not when each chunk is sent.
                final char direction = orderDirection, openClose = openCloseFlag, orderTypeCode = getOrderTypeCode();
                final String price = orderPrice;
                orderSender.execute(new Runnable() {
                    @Override
                    public void run() {
                        splitRequestIds.clear();
                        int remainNum = totalNum;
                        while (remainNum > 0)
                        {
                            int temp = 0;
                            if (remainNum > chuandanNum)
                            {
                                temp = chuandanNum;
                                remainNum -= chuandanNum;
                            }
                            else
                            {
                                temp = remainNum;
                                remainNum = 0;
                            }

                            String num = PbSTD.IntToString(temp);

                            // Same locking as in submitGjsOrder: the id is added before
                            // messageHandler can check for it.
                            synchronized (splitRequestIds) {
                                synchronized (PbQuickTradeManager.getInstance()) {
                                    int requestItemId = PbJYDataManager.getInstance()
                                            .Request_WT(tradeData.cid, tradeUiId,
                                                    tradeModuleId, tempTradeMarket,
                                                    contract.ContractID, direction,
                                                    openClose, num,
                                                    price, gdzh, xwh, isBdkc,
                                                    orderTypeCode);
                                    splitRequestIds.add(requestItemId);

                                    //存到记录队列中
                                    String market = PbDataTools.getSpecialCode(contract.MarketID, contract.GroupFlag);
                                    PbRequestItem item = new PbRequestItem(requestItemId, market);
                                    PbQuickTradeManager.getInstance().addRequestItem(item);
                                }
                            }

                            try {
                                // Waits the account's order interval between chunks, on
                                // orderSender's thread rather than the current one.
                                Thread.sleep(PbJYDataManager.getInstance()
                                        .getCurrentTradeData(tradeData.cid).m_wtIntervalTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
            }
        }

    }

    /**
     * Contract type "8" sends one request with no splitting, using the trade code mapped from the
     * quote codes. The time and volume conditions default to GFD and ANY; FOK switches them to IOC
     * and ALL.
     */
    private void submitQhOrder() {
        if (tradeData != null) {
            String tempTradeMarket = PbTradeData.GetTradeMarketFromHQMarket(
                    stockRecord.MarketID, stockRecord.GroupOffset);
            String gdzh = tradeData.GetGDZHFromMarket(tempTradeMarket);
            String xwh = tradeData.GetXWHFromMarket(tempTradeMarket);
            String tradecode = tradeData.GetTradeCodeFromHQCode(
                    stockRecord.ContractID, stockRecord.ExchContractID,
                    stockRecord.MarketID);
            char orderFlag = PbJYDefine.TIME_CONDITION_GFD;// 委托类型
            char eveningUpOrderFlag = PbJYDefine.VOLUME_CONDITION_ANY;

            if (fokEnabled) // FOK
            {
                orderFlag = PbJYDefine.TIME_CONDITION_IOC;
                eveningUpOrderFlag = PbJYDefine.VOLUME_CONDITION_ALL;
            }

            // The id goes to orderRequestIds[1] only; unlike the other two submit methods it is
            // not registered with PbQuickTradeManager.
            orderRequestIds[1] = PbJYDataManager
                    .getInstance().Request_WT(tradeData.cid,
                            tradeUiId, tradeModuleId, tempTradeMarket,
                            tradecode, orderDirection,
                            openCloseFlag, orderVolume,
                            orderPrice, gdzh, xwh, 0,
                            getSpecialFlag(), '2', orderFlag,
                            eveningUpOrderFlag, '1', "0");
        }
    }

    /**
     * '1' only when selectedPriceIndex is 9, otherwise '0'; submitQhOrder sends it.
     */
    private char getSpecialFlag() {
        char specialFlag = '0';
        int mode = selectedPriceIndex;
        if (mode == 9)
        {
            specialFlag = '1';
        }

        return specialFlag;
    }

    /**
     * Market-order modes map to their own letters and take precedence over FOK; FOK gives 'q' only
     * for other modes, and a plain limit order gives '0'. Example: mode 0 with FOK gives 'q',
     * while mode 6 with FOK still gives 'p'.
     */
    private char getOrderTypeCode() {
        // 默认 限价指令
        char tzlb = '0';
        int mode = selectedPriceIndex;

        // 市价剩余转限价
        if (mode == 5) {
            tzlb = 'o';
            // 市价剩余撤销
        } else if (mode == 6) {
            tzlb = 'p';
            // 全额成交或撤销
        } else if (mode == 7) {
            tzlb = 'r';
            // 对手方最优
        } else if (mode == 15) {
            tzlb = 's';
            // 本方最优
        } else if (mode == 16) {
            tzlb = 't';
            // 即时成交剩余撤销
        } else if (mode == 17) {
            tzlb = 'u';
            // 最优五档即时成交
        } else if (mode == 18) {
            tzlb = 'v';
            // 全额成交或撤销
        } else if (mode == 19) {
            tzlb = 'w';
            //FOK
        } else if (fokEnabled) {
            tzlb = 'q';
        }
        return tzlb;
    }

    @Override
    public void onClick(View v) {
        // Routes the dialog's buttons by identity: close, refresh holdings, submit (buy-open or
        // sell-open by isBuy), close long (SELL_CLOSE), close short (BUY_CLOSE), and the price and
        // amount steppers.
        if (v == closeImage) // 关闭
        {
            dismissDialog();
        }
        else if (v == refreshImage) // 刷新
        {
            requestHoldStock(null, null);
        }
        else if (v == submitButton) // 买开 & 卖开
        {
            if(isBuy){
                showOrderConfirm(BUY_OPEN);
            }else{
                showOrderConfirm(SELL_OPEN);
            }

        }
        else if (v == closeLongButton) // 卖平
        {
            showOrderConfirm(SELL_CLOSE);
        }
        else if (v == closeShortButton) // 买平
        {
            showOrderConfirm(BUY_CLOSE);
        }
        else if (v == priceAddImage) // 增加价格
        {
            if (stockRecord != null)
            {
                String priceText = "";
                // With a label selected, it is first resolved to a buy-side price and then
                // stepped; a mode that resolves to an empty price leaves the field unchanged.
                // After stepping, selectedPriceIndex becomes -1, so the stepped number counts as
                // typed text.
                if (selectedPriceIndex != -1)
                {
                    priceText = getPriceText('0');
                    if(priceText.isEmpty()){
                        return;
                    }
                }
                else
                {
                    priceText = priceEdit.getText().toString();
                }
                // The step is priceTick, which stays 0.0001 until loadContractParams runs for this
                // contract.
                priceText = PbViewTools.getPriceByStep(priceText,
                        priceTick, true, priceDecimals);
                priceEdit.setText(priceText);
                selectedPriceIndex = -1;
            }
        }
        else if (v == priceDelImage) // 减少价格
        {
            if (stockRecord != null)
            {

                String priceText = "";
                // Same as the add button but stepping down; a label is still resolved on the buy
                // side.
                if (selectedPriceIndex != -1)
                {
                    priceText = getPriceText('0');
                    if(priceText.isEmpty()){
                        return;
                    }
                }
                else
                {
                    priceText = priceEdit.getText().toString();
                }
                priceText = PbViewTools.getPriceByStep(priceText,
                        priceTick, false, priceDecimals);
                priceEdit.setText(priceText);
                selectedPriceIndex = -1;
            }
        }
        else if (v == amountAddImage) // 增加数量
        {
            if (stockRecord != null)
            {
                String volumeStr = amountEdit.getText().toString();
                // Parses an integer, or falls back to a decimal truncated toward zero. Example:
                // "2.7" becomes 2, then 3 after the step. An empty field is left alone.
                if (volumeStr.length() > 0)
                {
                    int temp;
                    try
                    {
                        temp = Integer.parseInt(volumeStr);
                    } catch (Exception e)
                    {
                        double volume = Double.parseDouble(volumeStr);
                        temp = (int) volume;
                    }

                    temp += amountStep;
                    volumeStr = String.valueOf(temp);
                    amountEdit.setText(volumeStr);
                }

            }
        }
        else if (v == amountDelImage) // 减少数量
        {
            if (stockRecord != null)
            {
                String volumeStr = amountEdit.getText().toString();
                if (volumeStr.length() > 0)
                {
                    int temp;
                    try
                    {
                        temp = Integer.parseInt(volumeStr);
                    } catch (Exception e)
                    {
                        double volume = Double.parseDouble(volumeStr);
                        temp = (int) volume;
                    }

                    // Never goes below 0: a negative value becomes 0, otherwise the step is
                    // subtracted and floored at 0. Example: 1 becomes 0 and 0 stays 0.
                    if (temp < 0)
                    {
                        temp = 0;
                    }
                    else {
                        temp -= amountStep;
                        if (temp < 0)
                        {
                            temp = 0;
                        }
                    }

                    // 最小为0
                    volumeStr = String.valueOf(temp);
                    amountEdit.setText(volumeStr);
                }

            }
        }
    }

    /**
     * Splits a base order into the three shared records by current holdings: a close-today part, a
     * close part, and an open part for the quantity the holdings do not cover. It reads
     * holdSnapshotJson, so placeOrder takes the snapshot first.
     */
    private void buildOpenRecords(PbTradeLocalRecord record) {
        int needPingjinCount; //平今数量
        int needPingcangCount; //平仓数量
        // All three records are cleared and set to "0", so parts not matched below carry no
        // quantity.
        closeRecord.clear();
        closeTodayRecord.clear();
        openRecord.clear();

        closeRecord.mWTSL = "0";
        closeTodayRecord.mWTSL = "0";
        openRecord.mWTSL = "0";

        if(holdSnapshotJson != null){
            JSONArray data = (JSONArray) holdSnapshotJson.get("data");
            // A snapshot without a data array sends the whole base record to openRecord and
            // returns before the allocation step.
            if(data == null){
                openRecord.mStockCode = record.mStockCode;
                openRecord.mMarketCode = record.mMarketCode;
                openRecord.mWTPrice = record.mWTPrice;
                openRecord.mKPBZ = record.mKPBZ;
                openRecord.mMMLB = record.mMMLB;
                openRecord.mGDZH = record.mGDZH;
                openRecord.mXWH = record.mXWH;
                openRecord.mSJType = record.mSJType;
                openRecord.mWTSL = record.mWTSL;
                return;
            }
            needPingcangCount = 0;
            needPingjinCount = 0;

            boolean createCloseRecord = false;

            for (int i = 0; i < data.size(); i++)
            {
                JSONObject obj = (JSONObject) data.get(i);
                String current_stockCode = obj.getAsString("63");
                String current_marketCode = obj.getAsString("54");
                // 48 and 49 are the char codes of '0' and '1'; only rows with the same trade code
                // and market whose direction text starts with that character count as positions to
                // close.
                String tmpQuery_MM = obj.getAsString("112");

                // 卖出对应多仓('0')，买入对应空仓('1')
                int jyDestMM = record.mMMLB == '1' ? 48 : 49;

                // 建立平仓记录
                if(record.mStockCode.equalsIgnoreCase(current_stockCode)
                        && record.mMarketCode.equalsIgnoreCase(current_marketCode)
                        && jyDestMM == tmpQuery_MM.charAt(0)){
                    // A matching row sets the codes on all three records, so openRecord takes the
                    // row's code spelling rather than the base record's.
                    closeTodayRecord.mStockCode = current_stockCode;
                    closeTodayRecord.mMarketCode = current_marketCode;

                    closeRecord.mStockCode = current_stockCode;
                    closeRecord.mMarketCode = current_marketCode;

                    openRecord.mStockCode = current_stockCode;
                    openRecord.mMarketCode = current_marketCode;

                    // The row's quote market decides whether today's and earlier positions are
                    // closed separately.
                    int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(current_marketCode,
                            current_stockCode, new StringBuffer(), new StringBuffer());
                    //此市场支持今昨仓
                    if (PbGlobalData.getInstance().isXHMarketSuppportJZ(hqMarket))
                    {
                        // Field 1007 starting with '1' marks the row as today's position; a
                        // missing field defaults to '2', which takes the close branch.
                        char kcbz = '2';
                        String backupField = obj.getAsString("1007");
                        if (backupField != null)
                        {
                            kcbz = backupField.charAt(0);
                        }

                        if (kcbz == '1') // 平今
                        {
                            // The side passed to GetDJSL follows the row's direction value, 0
                            // meaning long.
                            boolean isLong = PbSTD.StringToValue(obj.getAsString("112")) == 0.0f;
                            closeTodayRecord.mWTPrice = record.mWTPrice;
                            openRecord.mWTPrice = record.mWTPrice;

                            String tmp137 = obj.getAsString("137");
                            // With -99999999 in field 137, closable is field 135 minus GetDJSL,
                            // floored at 0; here GetDJSL is given 0 rather than the row's field
                            // 125.
                            if (tmp137.equalsIgnoreCase("-99999999"))
                            {
                                int pcsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(current_stockCode, current_marketCode, isLong, 0);
                                int kpql = (int) PbSTD.StringToValue(obj.getAsString("135")) - pcsl;
                                if (kpql < 0)
                                {
                                    kpql = 0;
                                }
                                tmp137 = PbSTD.IntToString(kpql);
                            }

                            // Assigned, not added: if two matching rows fall into the same branch,
                            // the later row's count replaces the earlier one.
                            needPingjinCount = (int) PbSTD.StringToValue(tmp137);

                            // 平今标志
                            closeTodayRecord.mKPBZ = '2';
                            // 买卖标志
                            closeTodayRecord.mMMLB = record.mMMLB;

                            // 开仓买卖标志
                            openRecord.mKPBZ = record.mKPBZ;
                            openRecord.mMMLB = record.mMMLB;

                            // 平仓委托目标股东和席位，开仓委托目标股东和席位
                            closeTodayRecord.mGDZH = record.mGDZH;
                            closeTodayRecord.mXWH = record.mXWH;
                            closeTodayRecord.mSJType = record.mSJType;

                            openRecord.mGDZH = record.mGDZH;
                            openRecord.mXWH = record.mXWH;
                            openRecord.mSJType = record.mSJType;
                        }
                        else // 平仓
                        {
                            // Any marker other than '1' goes to the close part with flag '1'.
                            boolean isLong = PbSTD.StringToValue(obj.getAsString("112")) == 0.0f;
                            closeRecord.mWTPrice = record.mWTPrice;
                            openRecord.mWTPrice = record.mWTPrice;

                            String tmp137 = obj.getAsString("137");
                            if (tmp137.equalsIgnoreCase("-99999999"))
                            {
                                int pcsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(current_stockCode, current_marketCode, isLong, 0);
                                int kpql = (int) PbSTD.StringToValue(obj.getAsString("135")) - pcsl;
                                if (kpql < 0)
                                {
                                    kpql = 0;
                                }
                                tmp137 = PbSTD.IntToString(kpql);
                            }

                            needPingcangCount = (int) PbSTD.StringToValue(tmp137);

                            // 平仓标志
                            closeRecord.mKPBZ = '1';
                            // 买卖标志
                            closeRecord.mMMLB = record.mMMLB;

                            // 开仓买卖标志
                            openRecord.mKPBZ = record.mKPBZ;
                            openRecord.mMMLB = record.mMMLB;

                            // 平仓委托目标股东和席位，开仓委托目标股东和席位
                            closeRecord.mGDZH = record.mGDZH;
                            closeRecord.mXWH = record.mXWH;
                            closeRecord.mSJType = record.mSJType;

                            openRecord.mGDZH = record.mGDZH;
                            openRecord.mXWH = record.mXWH;
                            openRecord.mSJType = record.mSJType;
                        }
                    }
                    else
                    {
                        // Markets without separate today's positions put every matching row into
                        // the close part.
                        boolean isLong = PbSTD.StringToValue(obj.getAsString("112")) == 0.0f;
                        closeRecord.mWTPrice = record.mWTPrice;
                        openRecord.mWTPrice = record.mWTPrice;

                        String tmp137 = obj.getAsString("137");
                        if (tmp137.equalsIgnoreCase("-99999999"))
                        {
                            int pcsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(current_stockCode,
                                    current_marketCode, isLong, 0);
                            int kpql = (int) PbSTD.StringToValue(obj.getAsString("135")) - pcsl;
                            if (kpql < 0)
                            {
                                kpql = 0;
                            }
                            tmp137 = PbSTD.IntToString(kpql);
                        }
                        needPingcangCount = (int) PbSTD.StringToValue(tmp137);

                        // 平仓标志
                        closeRecord.mKPBZ = '1';
                        // 买卖标志
                        closeRecord.mMMLB = record.mMMLB;

                        // 开仓买卖标志
                        openRecord.mKPBZ = record.mKPBZ;
                        openRecord.mMMLB = record.mMMLB;

                        // 平仓委托目标股东和席位，开仓委托目标股东和席位
                        closeRecord.mGDZH = record.mGDZH;
                        closeRecord.mXWH = record.mXWH;
                        closeRecord.mSJType = record.mSJType;

                        openRecord.mGDZH = record.mGDZH;
                        openRecord.mXWH = record.mXWH;
                        openRecord.mSJType = record.mSJType;
                    }
                    createCloseRecord = true;
                }
            }
            // No matching row: the whole base record becomes the open part.
            if (createCloseRecord == false)
            {
                openRecord.mStockCode = record.mStockCode;
                openRecord.mMarketCode = record.mMarketCode;

                openRecord.mWTSL = record.mWTSL;
                openRecord.mWTPrice = record.mWTPrice;

                openRecord.mKPBZ = record.mKPBZ;
                openRecord.mMMLB = record.mMMLB;

                openRecord.mGDZH = record.mGDZH;
                openRecord.mXWH = record.mXWH;
                openRecord.mSJType = record.mSJType;
            }

        }else{
            // With no snapshot both closable counts stay 0, so the whole quantity becomes the open
            // part, but only mWTSL is set on openRecord.
            needPingcangCount = 0;
            needPingjinCount = 0;
        }

        // Fits the quantity to the closable counts, filling close-today first. Example with today
        // 3 and close 4: total 5 gives today 3, close 2, open 0; total 2 gives today 2, close 0,
        // open 0; total 10 gives 3, 4 and 3 to open.
        int pingcangSumQl = (int) PbSTD.StringToValue(record.mWTSL); //委托总数
        if (pingcangSumQl < needPingjinCount + needPingcangCount) {
            if (pingcangSumQl > needPingjinCount) {
                needPingcangCount = pingcangSumQl - needPingjinCount;
            } else {
                needPingcangCount = 0;
                needPingjinCount = pingcangSumQl;
            }
        }

        int openCount = pingcangSumQl - needPingjinCount - needPingcangCount; //开仓数量
        closeTodayRecord.mWTSL = String.valueOf(needPingjinCount);
        closeRecord.mWTSL = String.valueOf(needPingcangCount);
        openRecord.mWTSL = String.valueOf(openCount);

    }

    /**
     * Same split as buildOpenRecords, except that separate today's positions are tested with
     * PbTradeData.IsTradeMarketSupportPingJin on the base record's trade market, and the today
     * marker is read from field 503.
     */
    private void buildPingJinRecords(PbTradeLocalRecord record) {
        int needPingjinCount; //平今数量
        int needPingcangCount; //平仓数量
        closeRecord.clear();
        closeTodayRecord.clear();
        openRecord.clear();

        closeRecord.mWTSL = "0";
        closeTodayRecord.mWTSL = "0";
        openRecord.mWTSL = "0";

        if(holdSnapshotJson != null){
            JSONArray data = (JSONArray) holdSnapshotJson.get("data");
            if(data == null){
                openRecord.mStockCode = record.mStockCode;
                openRecord.mMarketCode = record.mMarketCode;
                openRecord.mWTPrice = record.mWTPrice;
                openRecord.mKPBZ = record.mKPBZ;
                openRecord.mMMLB = record.mMMLB;
                openRecord.mGDZH = record.mGDZH;
                openRecord.mXWH = record.mXWH;
                openRecord.mSJType = record.mSJType;
                openRecord.mWTSL = record.mWTSL;
                return;
            }
            needPingcangCount = 0;
            needPingjinCount = 0;

            boolean createCloseRecord = false;

            for (int i = 0; i < data.size(); i++)
            {
                JSONObject obj = (JSONObject) data.get(i);
                String current_stockCode = obj.getAsString("63");
                String current_marketCode = obj.getAsString("54");
                String tmpQuery_MM = obj.getAsString("112");

                // 卖出对应多仓('0')，买入对应空仓('1')
                int jyDestMM = record.mMMLB == '1' ? 48 : 49;

                // 建立平仓记录
                if(record.mStockCode.equalsIgnoreCase(current_stockCode)
                        && record.mMarketCode.equalsIgnoreCase(current_marketCode)
                        && jyDestMM == tmpQuery_MM.charAt(0)){
                    closeTodayRecord.mStockCode = current_stockCode;
                    closeTodayRecord.mMarketCode = current_marketCode;

                    closeRecord.mStockCode = current_stockCode;
                    closeRecord.mMarketCode = current_marketCode;

                    openRecord.mStockCode = current_stockCode;
                    openRecord.mMarketCode = current_marketCode;

                    //此市场支持平今
                    if (PbTradeData.IsTradeMarketSupportPingJin(record.mMarketCode))
                    {
                        char kcbz = '2';
                        // Field 503 starting with '1' marks today's position; a missing field
                        // defaults to '2', which takes the close branch.
                        String backupField = obj.getAsString("503");
                        if (backupField != null)
                        {
                            kcbz = backupField.charAt(0);
                        }

                        if (kcbz == '1') // 平今
                        {
                            boolean isLong = PbSTD.StringToValue(obj.getAsString("112")) == 0.0f;
                            closeTodayRecord.mWTPrice = record.mWTPrice;
                            openRecord.mWTPrice = record.mWTPrice;

                            String tmp137 = obj.getAsString("137");
                            if (tmp137.equalsIgnoreCase("-99999999"))
                            {
                                int pcsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(current_stockCode, current_marketCode, isLong, 0);
                                int kpql = (int) PbSTD.StringToValue(obj.getAsString("135")) - pcsl;
                                if (kpql < 0)
                                {
                                    kpql = 0;
                                }
                                tmp137 = PbSTD.IntToString(kpql);
                            }

                            needPingjinCount = (int) PbSTD.StringToValue(tmp137);

                            // 平今标志
                            closeTodayRecord.mKPBZ = '2';
                            // 买卖标志
                            closeTodayRecord.mMMLB = record.mMMLB;

                            // 开仓买卖标志
                            openRecord.mKPBZ = record.mKPBZ;
                            openRecord.mMMLB = record.mMMLB;

                            // 平仓委托目标股东和席位，开仓委托目标股东和席位
                            closeTodayRecord.mGDZH = record.mGDZH;
                            closeTodayRecord.mXWH = record.mXWH;
                            closeTodayRecord.mSJType = record.mSJType;

                            openRecord.mGDZH = record.mGDZH;
                            openRecord.mXWH = record.mXWH;
                            openRecord.mSJType = record.mSJType;
                        }
                        else // 平仓
                        {
                            boolean isLong = PbSTD.StringToValue(obj.getAsString("112")) == 0.0f;
                            closeRecord.mWTPrice = record.mWTPrice;
                            openRecord.mWTPrice = record.mWTPrice;

                            String tmp137 = obj.getAsString("137");
                            if (tmp137.equalsIgnoreCase("-99999999"))
                            {
                                int pcsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(current_stockCode, current_marketCode, isLong, 0);
                                int kpql = (int) PbSTD.StringToValue(obj.getAsString("135")) - pcsl;
                                if (kpql < 0)
                                {
                                    kpql = 0;
                                }
                                tmp137 = PbSTD.IntToString(kpql);
                            }

                            needPingcangCount = (int) PbSTD.StringToValue(tmp137);

                            // 平仓标志
                            closeRecord.mKPBZ = '1';
                            // 买卖标志
                            closeRecord.mMMLB = record.mMMLB;

                            // 开仓买卖标志
                            openRecord.mKPBZ = record.mKPBZ;
                            openRecord.mMMLB = record.mMMLB;

                            // 平仓委托目标股东和席位，开仓委托目标股东和席位
                            closeRecord.mGDZH = record.mGDZH;
                            closeRecord.mXWH = record.mXWH;
                            closeRecord.mSJType = record.mSJType;

                            openRecord.mGDZH = record.mGDZH;
                            openRecord.mXWH = record.mXWH;
                            openRecord.mSJType = record.mSJType;
                        }
                    }
                    else
                    {
                        // Markets without separate today's positions put every matching row into
                        // the close part.
                        boolean isLong = PbSTD.StringToValue(obj.getAsString("112")) == 0.0f;
                        closeRecord.mWTPrice = record.mWTPrice;
                        openRecord.mWTPrice = record.mWTPrice;

                        String tmp137 = obj.getAsString("137");
                        if (tmp137.equalsIgnoreCase("-99999999"))
                        {
                            int pcsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(current_stockCode,
                                    current_marketCode, isLong, 0);
                            int kpql = (int) PbSTD.StringToValue(obj.getAsString("135")) - pcsl;
                            if (kpql < 0)
                            {
                                kpql = 0;
                            }
                            tmp137 = PbSTD.IntToString(kpql);
                        }
                        needPingcangCount = (int) PbSTD.StringToValue(tmp137);

                        // 平仓标志
                        closeRecord.mKPBZ = '1';
                        // 买卖标志
                        closeRecord.mMMLB = record.mMMLB;

                        // 开仓买卖标志
                        openRecord.mKPBZ = record.mKPBZ;
                        openRecord.mMMLB = record.mMMLB;

                        // 平仓委托目标股东和席位，开仓委托目标股东和席位
                        closeRecord.mGDZH = record.mGDZH;
                        closeRecord.mXWH = record.mXWH;
                        closeRecord.mSJType = record.mSJType;

                        openRecord.mGDZH = record.mGDZH;
                        openRecord.mXWH = record.mXWH;
                        openRecord.mSJType = record.mSJType;
                    }
                    createCloseRecord = true;
                }
            }
            if (createCloseRecord == false)
            {
                openRecord.mStockCode = record.mStockCode;
                openRecord.mMarketCode = record.mMarketCode;

                openRecord.mWTSL = record.mWTSL;
                openRecord.mWTPrice = record.mWTPrice;

                openRecord.mKPBZ = record.mKPBZ;
                openRecord.mMMLB = record.mMMLB;

                openRecord.mGDZH = record.mGDZH;
                openRecord.mXWH = record.mXWH;
                openRecord.mSJType = record.mSJType;
            }

        }else{
            needPingcangCount = 0;
            needPingjinCount = 0;
        }

        // Same allocation as buildOpenRecords: close-today first, then close, and the rest opens.
        int pingcangSumQl = (int) PbSTD.StringToValue(record.mWTSL); //委托总数
        if (pingcangSumQl < needPingjinCount + needPingcangCount) {
            if (pingcangSumQl > needPingjinCount) {
                needPingcangCount = pingcangSumQl - needPingjinCount;
            } else {
                needPingcangCount = 0;
                needPingjinCount = pingcangSumQl;
            }
        }

        int openCount = pingcangSumQl - needPingjinCount - needPingcangCount; //开仓数量
        closeTodayRecord.mWTSL = String.valueOf(needPingjinCount);
        closeRecord.mWTSL = String.valueOf(needPingcangCount);
        openRecord.mWTSL = String.valueOf(openCount);

    }

    /**
     * Sends one record on orderSender, split by the market's split size, which is unboxed, so the
     * market needs an entry in defaultSplitNumByMarket. The ids are registered only with
     * PbQuickTradeManager, so messageHandler's id lists never contain them.
     */
    private void submitRequests(PbTradeLocalRecord shownRecord) {
        // A copy, because the shared records may be rebuilt while this one waits on orderSender.
        final PbTradeLocalRecord record = new PbTradeLocalRecord();
        record.copy(shownRecord);
        // The price is captured now from orderPrice; the single request sends record.mWTPrice,
        // while each chunk sends this captured price.
        final String price = orderPrice;
        String market = PbDataTools.getSpecialCode(stockRecord.MarketID, stockRecord.GroupFlag);
        int chuandanNum = defaultSplitNumByMarket.get(market);

        // showRecordsConfirm passes only records with a positive quantity.
        int totalNum = PbSTD.StringToInt(record.mWTSL);

        String tempTradeMarket = PbTradeData.GetTradeMarketFromHQMarket(
                stockRecord.MarketID, stockRecord.GroupOffset);
        // Trade market and code are looked up now, on the calling thread, from the current trade
        // data.
        String tradecode = PbJYDataManager.getInstance()
                .getCurrentTradeData()
                .GetTradeCodeFromHQCode(stockRecord.ContractID,
                        stockRecord.ExchContractID, stockRecord.MarketID);
        char orderFlag = PbJYDefine.TIME_CONDITION_GFD;// 委托类型
        char eveningUpOrderFlag = PbJYDefine.VOLUME_CONDITION_ANY;

        // Split only when a positive chunk size is smaller than the total. Example: 7 lots with
        // chunk 3 are sent as 3, 3 and 1. A chunk of 0, or a chunk of 7 or more, sends a single
        // request. Either way the requests are sent on orderSender, so the records of one
        // confirmation still go out in the order they were submitted, off the UI thread.
        orderSender.execute(new Runnable() {
            @Override
            public void run() {
                if (chuandanNum <= 0 || chuandanNum >= totalNum)
                {
                    synchronized (PbQuickTradeManager.getInstance()) {
                        // -1 is passed where the other submit paths pass tradeData.cid; the time
                        // and volume conditions are GFD and ANY on every request from this method.
                        int localRequestId = PbJYDataManager
                                .getInstance().Request_WT(-1,
                                        tradeUiId, tradeModuleId, tempTradeMarket,
                                        tradecode, record.mMMLB, record.mKPBZ,
                                        record.mWTSL, record.mWTPrice, record.mGDZH, record.mXWH, record.mBDFlag,
                                        record.mSJType, '2', orderFlag,
                                        eveningUpOrderFlag, '1', "0");
                        PbRequestItem item = new PbRequestItem(localRequestId, market);
                        PbQuickTradeManager.getInstance().addRequestItem(item);
                    }
                }
                else
                {
                    int remainNum = totalNum;
                    while (remainNum > 0)
                    {
                        int temp = 0;
                        if (remainNum > chuandanNum)
                        {
                            temp = chuandanNum;
                            remainNum -= chuandanNum;
                        }
                        else
                        {
                            temp = remainNum;
                            remainNum = 0;
                        }

                        String num = PbSTD.IntToString(temp);

                        synchronized (PbQuickTradeManager.getInstance()) {
                            int localRequestId = PbJYDataManager
                                    .getInstance().Request_WT(-1,
                                            tradeUiId, tradeModuleId, tempTradeMarket,
                                            tradecode, record.mMMLB, record.mKPBZ,
                                            num, price, record.mGDZH, record.mXWH,
                                            record.mBDFlag, record.mSJType, '2', orderFlag,
                                            eveningUpOrderFlag, '1', "0");
                            PbRequestItem item = new PbRequestItem(localRequestId, market);
                            PbQuickTradeManager.getInstance().addRequestItem(item);
                        }

                        try {
                            // Sleeps between chunks for the account's configured order interval,
                            // on orderSender's thread, once per chunk, so 3 chunks wait 3 times.
                            Thread.sleep(PbJYDataManager.getInstance()
                                    .getCurrentTradeData().m_wtIntervalTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });

    }

    /**
     * Shows one, two or three rows, one for each record with a positive quantity, and on confirm
     * submits exactly those records in the order close-today, close, open. With none positive
     * nothing is shown. The reminder shows the market's auto-cancel delay, 10 seconds by default,
     * unless it is 0 or less.
     */
    private void showRecordsConfirm(PbTradeLocalRecord localRecord, String market) {
        int timeOut;
        Integer tempTime;
        if (market != null && (tempTime = autoCancelSecondsByMarket.get(market)) != null) {
            timeOut = tempTime;
        } else {
            timeOut = 10;
        }

        // Counts the records with a positive quantity; the three flags note which ones.
        int disableCount = 0; //可用记录数

        final PbTradeLocalRecord confirmRecord1 =	new PbTradeLocalRecord();
        final PbTradeLocalRecord confirmRecord2 =	new PbTradeLocalRecord();

        boolean closeTodayEnable = false;
        boolean closeEnable = false;
        boolean kpEnable = false;


        if((int) PbSTD.StringToValue(closeTodayRecord.mWTSL) > 0)
        {
            disableCount++;
            closeTodayEnable = true;
        }

        if((int) PbSTD.StringToValue(closeRecord.mWTSL) > 0)
        {
            disableCount++;
            closeEnable = true;
        }

        if((int) PbSTD.StringToValue(openRecord.mWTSL) > 0)
        {
            disableCount++;
            kpEnable = true;
        }

        // All three present: the rows read the shared records, and the confirm handler submits
        // those shared records, which submitRequests copies at the moment of the tap.
        if(disableCount == 3){

            String closeTodayString = "";
            // mMMLB '0' gives a buy label and '1' a sell label; any other value leaves the label
            // empty.
            if(closeTodayRecord.mMMLB == '0'){
                closeTodayString = "买入平今";
            }else if(closeTodayRecord.mMMLB == '1'){
                closeTodayString = "卖出平今";
            }

            String closeString = "";
            if(closeRecord.mMMLB == '0'){
                closeString = "买入平仓(自动)";
            }else if(closeRecord.mMMLB == '1'){
                closeString = "卖出平仓(自动)";
            }

            String openString = "";
            if(openRecord.mMMLB == '0'){
                openString = "买入开仓(自动)";
            }else if(openRecord.mMMLB == '1'){
                openString = "卖出开仓(自动)";
            }
            if (timeOut > 0) {
                confirmDialog.setTimeReminder(PbSTD.IntToString(timeOut));
            }
            // Every row shows ExchContractID, whatever the contract type.
            confirmDialog.setTitle("委托确认")
                    .setOptionContent(
                            stockRecord.ContractName, stockRecord.ExchContractID,
                            closeTodayRecord.mWTPrice, closeTodayRecord.mWTSL,
                            null)
                    .setTradeType(closeTodayString).showFsLayout()
                    .setFsContent(
                            stockRecord.ContractName,
                            stockRecord.ExchContractID,
                            closeRecord.mWTPrice, closeRecord.mWTSL)
                    .setFsTradeType(closeString).showFsLayout2()
                    .setFs2Content(
                            stockRecord.ContractName,
                            stockRecord.ExchContractID,
                            openRecord.mWTPrice, openRecord.mWTSL)
                    .setFs2TradeType(openString).setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitRequests(closeTodayRecord);
                            submitRequests(closeRecord);
                            submitRequests(openRecord);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();

        }

        //可用数量为2
        if(disableCount == 2){

            // Two present: the pair is copied into confirmRecord1 and confirmRecord2 in the order
            // close-today, close, open, so confirm sends copies taken now and later rebuilds of
            // the shared records do not change them.
            confirmRecord1.clear();
            confirmRecord2.clear();
            String closeTodayString = "";
            String closeString = "";
            if(closeTodayEnable && closeEnable){
                confirmRecord1.copy(closeTodayRecord);
                confirmRecord2.copy(closeRecord);

                if(closeTodayRecord.mMMLB == '0'){
                    closeTodayString = "买入平今";
                }else if(closeTodayRecord.mMMLB == '1'){
                    closeTodayString = "卖出平今";
                }
                if(closeRecord.mMMLB == '0'){
                    closeString = "买入平仓(自动)";
                }else if(closeRecord.mMMLB == '1'){
                    closeString = "卖出平仓(自动)";
                }
            }
            else if(closeTodayEnable && kpEnable){
                confirmRecord1.copy(closeTodayRecord);
                confirmRecord2.copy(openRecord);

                if(closeTodayRecord.mMMLB == '0'){
                    closeTodayString = "买入平今";
                }else if(closeTodayRecord.mMMLB == '1'){
                    closeTodayString = "卖出平今";
                }
                if(openRecord.mMMLB == '0'){
                    closeString = "买入开仓(自动)";
                }else if(openRecord.mMMLB == '1'){
                    closeString = "卖出开仓(自动)";
                }
            }
            else if(closeEnable && kpEnable){
                confirmRecord1.copy(closeRecord);
                confirmRecord2.copy(openRecord);

                if(closeRecord.mMMLB == '0'){
                    closeTodayString = "买入平仓(自动)";
                }else if(closeRecord.mMMLB == '1'){
                    closeTodayString = "卖出平仓(自动)";
                }
                if(openRecord.mMMLB == '0'){
                    closeString = "买入开仓(自动)";
                }else if(openRecord.mMMLB == '1'){
                    closeString = "卖出开仓(自动)";
                }
            }

            if (timeOut > 0) {
                confirmDialog.setTimeReminder(PbSTD.IntToString(timeOut));
            }
            confirmDialog.setTitle("委托确认")
                    .setOptionContent(
                            stockRecord.ContractName, stockRecord.ExchContractID,
                            confirmRecord1.mWTPrice, confirmRecord1.mWTSL,
                            null)
                    .setTradeType(closeTodayString).showFsLayout()
                    .setFsContent(
                            stockRecord.ContractName,
                            stockRecord.ExchContractID,
                            confirmRecord2.mWTPrice, confirmRecord2.mWTSL)
                    .setFsTradeType(closeString).setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sent in row order; the single orderSender thread runs queued tasks
                            // one after another in that order.
                            submitRequests(confirmRecord1);
                            submitRequests(confirmRecord2);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();

        }

        //可用数量为1
        if(disableCount == 1){

            // One present: that record is copied into confirmRecord1 and shown with its own label.
            confirmRecord1.clear();
            String closeTodayString = "";
            if(closeTodayEnable){
                confirmRecord1.copy(closeTodayRecord);

                if(closeTodayRecord.mMMLB == '0'){
                    closeTodayString = "买入平今";
                }else if(closeTodayRecord.mMMLB == '1'){
                    closeTodayString = "卖出平今";
                }

            }
            else if(closeEnable){
                confirmRecord1.copy(closeRecord);

                if(closeRecord.mMMLB == '0'){
                    closeTodayString = "买入平仓(自动)";
                }else if(closeRecord.mMMLB == '1'){
                    closeTodayString = "卖出平仓(自动)";
                }
            }
            else if(kpEnable){
                confirmRecord1.copy(openRecord);

                if(openRecord.mMMLB == '0'){
                    closeTodayString = "买入开仓(自动)";
                }else if(openRecord.mMMLB == '1'){
                    closeTodayString = "卖出开仓(自动)";
                }

            }
            if (timeOut > 0) {
                confirmDialog.setTimeReminder(PbSTD.IntToString(timeOut));
            }
            confirmDialog.setTitle("委托确认")
                    .setOptionContent(
                            stockRecord.ContractName, stockRecord.ExchContractID,
                            confirmRecord1.mWTPrice, confirmRecord1.mWTSL,
                            null)
                    .setTradeType(closeTodayString).setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitRequests(confirmRecord1);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();

        }

    }

    /***
     * 根据当日委托更新快捷委托的撤单状态
     */
	public boolean checkEntrustResult()
	{
        // For each of today's order rows whose code equals stockCode, the first
        // PbQuickTradeManager entry with the same order number is examined and marked disabled
        // when PbDataTools.isTradeType3 accepts the row's status. Entries are marked, not removed.
        // Returns true only if the list is empty right after such a marking, and false otherwise.
        boolean deal = false;
        int entrustSize = PbQuickTradeManager.getInstance().entrustList.size();
        
	    // With nothing queued, today's orders are not read.
	    if (entrustSize == 0)
	    {
	        return deal;
	    }
	    
	    //查当日委托信息
	    JSONObject drwtobject = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
	    if (drwtobject != null)
	    {
	    	JSONArray data = (JSONArray)drwtobject.get("data");
	        if (data != null)
	        {
	            for (int i = 0; i < data.size(); i++)
	            {
	                JSONObject obj = (JSONObject)data.get(i);
	
	                // Field 65 is compared with each entry's order number, as in messageHandler,
	                // and field 63 with stockCode.
	                String cwtbh = obj.getAsString("65");
	                String ccode = obj.getAsString("63");
	
	                //先找到匹配编号
	                ListIterator<PbEntrustNum> iterator = PbQuickTradeManager.getInstance().entrustList.listIterator();
	                while (iterator.hasNext())
	                {
	                    PbEntrustNum tempRecord = iterator.next();

	                    if (!cwtbh.equals(tempRecord.entrustNo) ||
	                            !ccode.equals(stockCode))
	                    {
	                        continue;
	                    }

	                    String zjgStatus = obj.getAsString("156");

	                    // Only the entry's enabled flag changes here.
	                    if (PbDataTools.isTradeType3(zjgStatus))
	                    {//已撤单
	                        tempRecord.enabled = false; //不可用

	                        if(PbQuickTradeManager.getInstance().entrustList.size() == 0)
	                        {
	                            return true;
	                        }
	                    }
	                    else if (!PbDataTools.isNotSpecialTradeType(zjgStatus))
	                    {
	                    }
	                    // Stops at the first entry with the matching number, whatever its status.
	                    break;
	                }
	            }
	        }
	    }
	    return deal;
	}

    public void setKeepOpen(boolean keepOpen) {
        this.keepOpen = keepOpen;
    }

    public boolean isKeepOpen() {
        return keepOpen;
    }
}
