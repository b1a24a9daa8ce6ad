package com.galrero.pbmobile.trade;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbGoldHYPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.trade.adapter.PbFastSearchAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhCCView;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * @Description:贵金属交易下单
 */
public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    public final static int MODE_OPEN = 204;
    public final static int MAX_RECORD_MATCHED = 100;

    public final static int MODE_2 = 2;
    public final static int MODE_3 = 3;
    public View rootView;
    LinearLayout mOrderLayout;
    ViewFlipper mViewFlipper;
    public PbTradeLocalRecord mRequestBuyOpen;
    public PbTradeLocalRecord mRequestBuy;
    public PbTradeLocalRecord mRequestCancel;
    public PbTradeLocalRecord mRequestSellOpen;
    public PbTradeLocalRecord mRequestSell;
    public ArrayList<Integer> mOrderIDList;
    ArrayList<PbStockSearchDataItem> mStockSearchList;
    ArrayList<PbStockSearchDataItem> mSearchHistoryList;
    public ArrayList<String> mMarketShowNameList;
    View mRootView2;

    private RadioGroup pmsp_viewchoosegroup;
    private RadioButton wdBtn, cc_rabtn;
    private View buyInOpenBtn, sellInOpenBtn;
    private TextView tv_buy_in_open, tv_sell_in_open;
    private RadioGroup xh_pmsp_viewchoosegroup, yq_pmsp_viewchoosegroup;
    private RadioButton xhmrBtn, xhmc_rabtn, yqzdBtn;
    private ImageView iv_hq_detail;
    private PbGoldHYPopWindow mExpFundHyPopWindow;
    private PbQhCCView pbQhCCView;
    private ImageView fok_icon_img;
    private JSONObject stockObj, gdzhObj;
    private TextView cccode_section;
    private PbAutoScaleTextView priceText;
    private ImageView order_code_set;
    private TextView hintText, upMinOrderNum, downMinOrderNum, balance_1_kb_tv, hold_1_ks_tv,
            balance_2_kb_tv, hold_2_ks_tv, max_buy_amount_tv, max_sell_amount_tv, max_buyping_amount_tv, max_sellping_amount_tv,
            lot_text, lot_text_two;
    private View zhSpinner;
    private EditText priceEditText, amountEditText, tiaojiaEdit, ydjEdit;
    private View price_down, price_up, amount_up, amount_down, price_type;
    private PbModuleObject mHQModule;
    private PbModuleObject tradeModule;
    private int[] mRequestIDs;
    private ArrayList<PbTrendRecord> trendRecordList;
    private ArrayList<PbDealRecord> dealList;
    private ArrayList<PbCJListData> sortList;
    private ArrayList<PbCodeInfo> mGoldHyPopList;
    /**
     * 贵金属行情弹框索引
     */
    private int mGoldHyPopIndex;
    private int[] mFiledWidth;
    private JSONArray dealedEntrustArray;
    private JSONObject stockObjCopy;

    private TextView balance_label_txt, balance_value_txt, available_label_txt, available_value_txt;
    private TextView[] labels;
    private TextView[] values;

    private PbQHOrderCountKeyBoard mCountKeyBoard;
    private PbQQCodePriceKeyBoard mPriceKeyBoard;
    private int mOwner;
    private int mReceiver;

    private boolean isload = false;
    private PbStockRecord mStockRecord = null;
    public boolean mISshowFok = false;
    private int mITradeType = 201;
    private int orderType = 203;
    private int mAddnumType = 1;
    public int mCurrentMenu = 1;
    private int mOrderMode = -1;
    private boolean chaoyiIsChecked = false;

    /**
     * The target view is stored but never read here; only the host field's cursor is moved.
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
            // Each edit moves the cursor to the end, so keys from the custom keyboards always
            // append to the text.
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

    @Override
    public void initView() {
        Bundle arg = getArgumentBundle();
        if (arg != null) {
            PbCodeInfo info = new PbCodeInfo();
            info.MarketID = arg.getShort("STOCK_MARKET");
            info.ContractID = arg.getString("STOCK_CODE");
            // The current option is set only when both a nonzero market and a code were passed;
            // otherwise the defaults stay in place.
            if (info.MarketID != 0 && info.ContractID != null) {
                PbGlobalData.getInstance().setCurrentOption(info);

                // The buy/sell flag defaults to true, so without it a spot contract opens in trade
                // type 201.
                boolean mmlb = arg.getBoolean("mmlb", true);

                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(
                        info.MarketID);
                if (nameTable != null) {
                    PbNameTableItem item = new PbNameTableItem();
                    nameTable.getItemData(item, info.MarketID, info.ContractID);

                    // Trade type is changed only for spot contracts; other contracts keep 201.
                    if (PbDataTools.isSpotContract(item.MarketID, item.GroupFlag)) {
                        mITradeType = mmlb ? 201 : 202;
                    }
                }
            }
        }
        // 绑定存放订单号的数组
        mRequestIDs = new int[20];
        mOrderIDList = new ArrayList<Integer>();

        mFiledWidth = new int[4];

        gdzhObj = new JSONObject();
        stockObj = new JSONObject();
        stockObjCopy = new JSONObject();

        dealedEntrustArray = new JSONArray();

        // Owner, receiver and page ID share one value, so replies routed by either owner or page
        // reach this fragment.
        mOwner = 802201;
        mReceiver = 802201;

        mHQModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, mHQModule);

        tradeModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);

        trendRecordList = PbGlobalData.getInstance().getTrendDataArray();
        dealList = PbGlobalData.getInstance().getDealDataArray();

        pageId = 802201;

        // Request records are created only when missing, so records already set are kept on a
        // repeat initView.
        if (mRequestBuyOpen == null) {
            mRequestBuyOpen = new PbTradeLocalRecord();
        }
        if (mRequestBuy == null) {
            mRequestBuy = new PbTradeLocalRecord();
        }
        if (mRequestCancel == null) {
            mRequestCancel = new PbTradeLocalRecord();
        }
        if (mRequestSellOpen == null) {
            mRequestSellOpen = new PbTradeLocalRecord();
        }
        if (mRequestSell == null) {
            mRequestSell = new PbTradeLocalRecord();
        }
        mMarketShowNameList = new ArrayList<String>();
        sortList = new ArrayList<PbCJListData>();

        // Falls back to 1 when the setting has never been saved.
        mAddnumType = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "DefaultOrderCount_AddNum_GJS", 1);

        // Data is prepared and the gold contract list loaded before super.initView, so the base
        // class sees filled fields.
        prepareData();

        //加载贵金属行情列表
        loadGoldHYList();

        // Called last so all fields above exist before the base setup runs.
        super.initView();
    }

    @Override
    public View createContentView() {
        rootView = activity.getLayoutInflater().inflate(R.layout.pb_jy_gjs_order_frag, null);

        cccode_section = (TextView) rootView
                .findViewById(R.id.gjs_jy_option_choose);
        cccode_section.setOnClickListener(this);
        priceText = (PbAutoScaleTextView) rootView
                .findViewById(R.id.gjs_jy_tv_stock_name);

        pmsp_viewchoosegroup = (RadioGroup) rootView
                .findViewById(R.id.pb_gjs_xd_viewchoose);
        pmsp_viewchoosegroup.setOnCheckedChangeListener(this);

        iv_hq_detail = (ImageView) rootView
                .findViewById(R.id.zq_jy_iv_hq_detail);
        iv_hq_detail.setOnClickListener(this);
        mOrderLayout = (LinearLayout) rootView
                .findViewById(R.id.qq_jy_up);

        mStockSearchList = new ArrayList<PbStockSearchDataItem>();
        mSearchHistoryList = new ArrayList<PbStockSearchDataItem>();
        ArrayList<PbStockSearchDataItem> temp = PbGlobalData.getInstance().getSearchCodeArrayByLoginType("8");

        JSONObject dealObj = PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList();
        JSONArray array = (JSONArray) dealObj.get("data");

        // History is built only when the dealt list has data; with no records, mSearchHistoryList
        // stays empty.
        if (array != null && array.size() > 0) {
            PbStockSearchDataItem item;
            for (int i = 0; i < temp.size(); i++) {
                item = temp.get(i);
                String code = item.code;
                short market = item.market;
                String apexcode = item.extcode;
                // Search items carry quote-side codes, and they are converted to trade-side code
                // and market before being compared with dealt records.
                String TradeCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(code, apexcode, market);
                String TradeMarket = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeMarketFromHQMarket(market, 0);

                // Each dealt record is matched on field "63" against the trade code and field "54"
                // against the trade market, ignoring case. The first match adds the item once and
                // the inner loop stops, so one item never appears twice.
                for (int j = 0; j < array.size(); j++) {
                    JSONObject itemObj = (JSONObject) array.get(j);
                    String Field_Code = "63";
                    String itemCode = itemObj.getAsString(Field_Code);
                    String marketCode = "54";
                    String itemMarketCode = itemObj.getAsString(marketCode);

                    if (TradeCode.equalsIgnoreCase(itemCode)
                            && TradeMarket.equalsIgnoreCase(itemMarketCode)) {
                        mSearchHistoryList.add(item);
                        break;
                    }
                }

            }
        }

        // The adapter is built but not kept; only its constructor's effects remain.
        new PbFastSearchAdapter(activity, mStockSearchList,
                mSearchHistoryList, messageHandler);

        getResources().getDimensionPixelSize(
                R.dimen.pb_trade_search_result_item_height);
        order_code_set = (ImageView) rootView
                .findViewById(R.id.gjs_option_clear);
        order_code_set.setOnClickListener(this);

        price_down = rootView
                .findViewById(R.id.qq_reduceprice);
        price_down.setOnClickListener(this);

        price_up = rootView
                .findViewById(R.id.qq_addprice);
        price_up.setOnClickListener(this);

        amount_up = rootView
                .findViewById(R.id.qq_addamount);
        amount_up.setOnClickListener(this);

        amount_down = rootView
                .findViewById(R.id.qq_reduceamount);
        amount_down.setOnClickListener(this);

        upMinOrderNum = (TextView) rootView
                .findViewById(R.id.zqdownmin);
        downMinOrderNum = (TextView) rootView
                .findViewById(R.id.zqupmin);
        hintText = (TextView) rootView
                .findViewById(R.id.tv_pb_jy_type_choose);
        priceEditText = (EditText) rootView
                .findViewById(R.id.pb_qq_price);
        amountEditText = (EditText) rootView
                .findViewById(R.id.pb_qq_amount);
        balance_1_kb_tv = (TextView) rootView
                .findViewById(R.id.pb_kbuy_tv);
        hold_1_ks_tv = (TextView) rootView
                .findViewById(R.id.pb_ksell_tv);
        balance_2_kb_tv = (TextView) rootView
                .findViewById(R.id.pb_kbuyp_tv);
        hold_2_ks_tv = (TextView) rootView
                .findViewById(R.id.pb_ksellp_tv);
        max_buy_amount_tv = (TextView) rootView
                .findViewById(R.id.qh_jy_max_buy_amount);
        max_sell_amount_tv = (TextView) rootView
                .findViewById(R.id.qh_jy_max_sell_amount);
        max_buyping_amount_tv = (TextView) rootView
                .findViewById(R.id.qh_jy_max_buyping_amount);
        max_sellping_amount_tv = (TextView) rootView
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

        tv_buy_in_open = (TextView) rootView
                .findViewById(R.id.tv_order_buy_open);
        tv_sell_in_open = (TextView) rootView
                .findViewById(R.id.tv_order_sell_open);

        lot_text = (TextView) rootView
                .findViewById(R.id.zqupmin2);
        lot_text_two = (TextView) rootView
                .findViewById(R.id.zqdownmin2);

        mRootView2 = rootView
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

        price_type = rootView
                .findViewById(R.id.pb_jy_qq_price_type);
        price_type.setOnClickListener(this);
        fok_icon_img = (ImageView) rootView
                .findViewById(R.id.pb_order_fok);

        zhSpinner = rootView
                .findViewById(R.id.pb_jy_qq_price_type);

        rootView.findViewById(R.id.img_choose_option).setVisibility(View.GONE);
        mViewFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_qq_xd_flipper);
        mViewFlipper.setOnTouchListener(this);
        mViewFlipper.setLongClickable(true);

        if (pbQhCCView == null) {
            pbQhCCView = new PbQhCCView(activity, messageHandler);
        }
        // The position view is added once per inflation; pbQhCCView itself is reused across calls.
        mViewFlipper.addView(pbQhCCView);

        balance_label_txt = (TextView) rootView.findViewById(R.id.pb_jy_zq_zzc);
        balance_value_txt = (TextView) rootView.findViewById(R.id.pb_jy_zq_zzc_amount);
        available_label_txt = (TextView) rootView.findViewById(R.id.pb_jy_zq_ky);
        available_value_txt = (TextView) rootView.findViewById(R.id.pb_jy_zq_ky_amount);
        labels = new TextView[]{
                balance_label_txt,
                available_label_txt,
        };
        values = new TextView[]{
                balance_value_txt,
                available_value_txt
        };
        // Messages from the popups, keyboards and adapter share this same handler.
        handler = messageHandler;

        initData();

        setListener();

        initZJ();

        initPageViews();

        refreshPage();

        // Set only after every view is bound and the first refresh is done.
        isload = true;
        return rootView;
    }

    private void loadGoldHYList() {
        mGoldHyPopList = new ArrayList<PbCodeInfo>();
        // A copy is taken, so changes to this list do not touch the global contract list.
        mGoldHyPopList.addAll(PbGlobalData.getInstance().getGoldHY());
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyboard(EditText editText) {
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
        if (mExpFundHyPopWindow == null) {
            mExpFundHyPopWindow = new PbGoldHYPopWindow(activity, this, messageHandler);
        }
        // The popup is created once, and the last chosen index is applied each time it is shown.
        mExpFundHyPopWindow.setSelectedIndex(mGoldHyPopIndex);
        mExpFundHyPopWindow.setBackgroundDimmed(true)
                .showAsDropDown(cccode_section, 0, 0);

    }

    /**
     * 显示软键盘
     */
    public void showSoftKeyboard(EditText editText) {
        // Cursor goes to the end before the text input type is restored, so typing appends.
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
        priceEditText.addTextChangedListener(new TradeTextWatcher(
                priceEditText, null));
        priceEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A null input type stops the system keyboard from opening for this field, so
                    // only the custom price keyboard takes input.
                    priceEditText.setInputType(InputType.TYPE_NULL);
                    priceEditText.setHorizontallyScrolling(false);//设置水平不滚动
                    priceEditText.setMaxLines(5);
                    hideSoftKeyboard(priceEditText);
                    // The price keyboard is created once and then reattached, so repeated taps do
                    // not build a new popup each time.
                    if (mPriceKeyBoard == null) {
                        mPriceKeyBoard = new PbQQCodePriceKeyBoard(activity, true, priceKeyListener, priceEditText);
                        mPriceKeyBoard.initKeyboard();
                    } else {
                        mPriceKeyBoard.attachEditText(priceEditText);
                    }
                    // The mode is reapplied only when it falls in 0..2; the initial -1 means no
                    // mode has been chosen yet, so the keyboard opens in its default state.
                    if (mOrderMode >= 0 && mOrderMode <= 2) {
                        // setOrderMode is called again only to restore the keyboard's mode, but it
                        // can reset chaoyiIsChecked, so the flag is saved here and put back
                        // afterwards to keep the user's choice.
                        boolean tempChaoyIsChecked = chaoyiIsChecked;
                        setOrderMode(mOrderMode);
                        chaoyiIsChecked = tempChaoyIsChecked;
                    }
                    mPriceKeyBoard.setOutsideTouchable(true);
                    // Not focusable, so the popup does not take focus from the EditText it writes
                    // into.
                    mPriceKeyBoard.setFocusable(false);
                    mPriceKeyBoard.showAtLocation(rootView.findViewById(R.id.qq_jy_frame),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                // Returning false lets the EditText still handle the touch itself, so it keeps
                // focus and cursor behaviour.
                return false;
            }
        });
        amountEditText.addTextChangedListener(new TradeTextWatcher(
                amountEditText, null));
        amountEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    amountEditText.setInputType(InputType.TYPE_NULL);//设置软键盘不存在
                    hideSoftKeyboard(amountEditText);
                    if (mCountKeyBoard == null) {
                        // The count keyboard is created once, with "7", and reattached after that.
                        mCountKeyBoard = new PbQHOrderCountKeyBoard("7", activity, priceKeyListener,
                                amountEditText);
                    } else {
                        mCountKeyBoard.attachEditText(amountEditText);
                    }
                    mCountKeyBoard.setOutsideTouchable(true);
                    mCountKeyBoard.setFocusable(false);
                    mCountKeyBoard.showAtLocation(rootView.findViewById(R.id.qq_jy_frame),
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
        // Nothing happens until the count keyboard has been opened once.
        if (mCountKeyBoard != null) {
            mCountKeyBoard.attachEditText(amountEditText);
        }
    }

    private void refreshStockViews() {
        // Fields 5 and 32 are refreshed only when a record is loaded.
        if (mStockRecord != null) {
            PbViewTools.updateFieldText(mStockRecord, 5);
            PbViewTools.updateFieldText(mStockRecord, 32);
        }
    }

    private void updateOrderViews(PbStockRecord stockRecord) {
        if (stockRecord != null) {
            // Spot contracts show the buy/sell group and keep one side enabled; other contracts
            // show the second group, enable both buttons and reset orderType to 203.
            if (PbDataTools.isSpotContract(stockRecord.MarketID, stockRecord.GroupFlag)) {
                xh_pmsp_viewchoosegroup.setVisibility(View.VISIBLE);
                yq_pmsp_viewchoosegroup.setVisibility(View.GONE);
                updateOrderModeViews();
            } else {
                xh_pmsp_viewchoosegroup.setVisibility(View.GONE);
                yq_pmsp_viewchoosegroup.setVisibility(View.VISIBLE);

                buyInOpenBtn.setEnabled(true);
                sellInOpenBtn.setEnabled(true);

                balance_1_kb_tv.setText(getHostActivity().getResources().getString(R.string.IDS_GJS_BuyOpen));
                hold_1_ks_tv.setText(getHostActivity().getResources().getString(R.string.IDS_GJS_SellOpen));
                orderType = 203;
                yqzdBtn.setChecked(true);
            }
        }
    }

    private void updateOrderModeViews() {

        // 201 allows only buying and 202 only selling; any other value leaves both buttons as they
        // were and only relabels them.
        switch (mITradeType) {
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

        balance_1_kb_tv.setText(getHostActivity().getResources().getString(R.string.IDS_GJS_Buy));
        hold_1_ks_tv.setText(getHostActivity().getResources().getString(R.string.IDS_GJS_Sell));

    }

}
