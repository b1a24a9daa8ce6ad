/*
 * Drives an Android order screen for one chosen contract. The user picks it through a search box
 * with custom letter and digit key boards. The screen shows its quote and price step, builds buy
 * or sell orders from the price and amount boxes, and sends them through PbJYDataManager, split
 * into chunks when a split count is set. Replies and pushes come back on uiHandler, which matches
 * the ids kept in requestIds and splitRequestIds, closes the sending dialog, shows the result and
 * reloads holdings, cancelable orders, ticks or trend data. A ViewFlipper shows one tab view at a
 * time, swapped in by switchTab, and holding or order rows can be closed in full, reversed or
 * cancelled through messages the tab views post to uiHandler. createContentView must run before
 * initView, because initView uses the radio groups and buttons that createContentView binds.
 */
package com.galrero.pbmobile.trade;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbGoldMxView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.PbXhCCView;
import com.galrero.pbmobile.customui.PbXhFiveView;
import com.galrero.pbmobile.customui.PbXhKCView;
import com.galrero.pbmobile.customui.PbXhSelfView;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.adapter.PbFastSearchAdapter;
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
import com.galrero.uimanager.data.PbTradeDataItem;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbJYDefine;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXHTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener
{
    /**
     * setPriceText puts this in place of the last character of a price-mode label while
     * superOrderMode is on, so the box shows that the quote will be shifted one step.
     */
    private static final String superModeSuffix = "超一";
    private static final float defaultZero = 0;
    /**
     * Values of currentQhMode set by the futures radio group, together with the ZD, KC and PC
     * codes below; placeOrder turns them into orderOffset '0' for ZD and KC, '1' for PC and '2'
     * for PJ, and only ZD takes the auto split path.
     */
    public final static int QH_PJ_MODE = 203;
    /**
     * Values of currentGpMode set by the stock buy and sell radio buttons; updateOpenButtons
     * enables only the order button that matches the mode.
     */
    public final static int GP_BUY_MODE = 204;
    public final static int GP_SELL_MODE = 205;
    /**
     * Action codes that the two order buttons pass to placeOrder; index markets map them to plain
     * buy or sell, other markets combine them with currentQhMode.
     */
    public final static int BUY_IN_OPEN_ACTION = 100;
    public final static int SELL_IN_OPEN_ACTION = 101;
    /**
     * Values of orderPriceMode for the three quote-driven modes, and indexes into
     * PbQqSJPopWindow.REMAIN_LIMIT_NAMES; -1 means the price box holds a typed number.
     */
    public final static int PRICE_MODE_OPPONENT = 0;
    public final static int PRICE_MODE_LATEST = 1;
    public final static int PRICE_MODE_QUOTE = 2;
    public final static int QH_ZD_MODE = 200;
    public final static int QH_KC_MODE = 201;
    public final static int QH_PC_MODE = 202;
    private RadioGroup segmentRadioGroup;
    private RadioGroup kpSegmentRadioGroup;
    private PbAutoCompleteTextView stockSearchInput;
    private ImageView optionClearButton;
    private PbQHOrderCountKeyBoard orderCountKeyBoard;
    private PbQQCodePriceKeyBoard priceKeyBoard;
    private PbStockDigitKeyBoard digitKeyBoard;
    private PbStockZMKeyBoard letterKeyBoard;
    /**
     * Money reply taken from the current trade data by loadMoneyData; updateZjViews reads its
     * "data" array to fill the two amount views.
     */
    private JSONObject moneyData;
    /**
     * Title and field-id pairs for the money views, filled once by loadZjRecords; entry j is drawn
     * into zjTitleViews[j] and zjAmountViews[j].
     */
    private ArrayList<PbTradeZJRecord> zjRecords;
    private TextView zjTitleText1;
    private TextView zjTitleText2;
    private TextView zjAmountText1;
    private TextView zjAmountText2;
    /**
     * Two-element arrays indexed in step with zjRecords, so updateZjViews can draw at most two
     * records.
     */
    private TextView[] zjTitleViews;
    private TextView[] zjAmountViews;
    private EditText priceInput;
    private EditText amountInput;
    /**
     * Matches shown in the search drop-down; PbFastSearchAdapter gets the same list object, and
     * item clicks and the single-match check in uiHandler read it by position.
     */
    ArrayList<PbStockSearchDataItem> searchResultList;
    /**
     * Every contract the search may offer, filled by loadSearchList from the cached list or from
     * the tradable set.
     */
    ArrayList<PbStockSearchDataItem> searchStockPool;
    ViewFlipper contentFlipper;
    /**
     * Task ids of one chunked order; each 6021 reply with a listed id removes it, and
     * requestFinished turns true once the list is empty.
     */
    public ArrayList<Integer> splitRequestIds;
    /**
     * Reused order records: this and reverseOrderRecord hold the two legs built from a holding
     * row, the next three hold the parts from prepareAutoCloseRecords. Confirm callbacks read them
     * when clicked, so a later build changes what a pending dialog sends.
     */
    public PbTradeLocalRecord orderRecord;
    public PbTradeLocalRecord reverseOrderRecord;
    public PbTradeLocalRecord closeOrderRecord;
    public PbTradeLocalRecord closeTodayRecord;
    public PbTradeLocalRecord openRemainderRecord;
    /**
     * Direction and offset chars set by placeOrder; sendOrder reads them later, also from a
     * confirm callback, so placeOrder must set them before any send.
     */
    private char orderDirection;
    private char orderOffset;
    private ArrayList<PbTrendRecord> trendRecords;
    private ArrayList<PbDealRecord> dealRecords;
    private ArrayList<PbCJListData> dealListData;
    private ArrayList<RadioButton> menuButtons;
    private ArrayList<Integer> menuSegmentIds;
    /**
     * Tab id of the view held by contentFlipper; swapContentView checks it, while switchTab checks
     * currentTabIndex, and both start as the first menu segment id.
     */
    private int currentViewType;
    /**
     * Task ids by slot: 0 trend, 1 quote subscribe, 3 ticks, 5 an order from sendOrder or
     * sendSplitOrder, 10 an unsplit sendOrderRecord order, 12 a cancel. uiHandler matches slots 3,
     * 5 and 10 against the reply's requestNO.
     */
    private int[] requestIds;
    private PbCodeInfo previousCodeInfo;
    private PbAlertDialog confirmDialog;
    private PbModuleObject hqModule;
    private PbTradeRequestService tradeService;
    private int requestModuleNo;
    private int requestFuncNo;
    /**
     * Four counters; every price change clears them through clearQuoteCounts, and 6044 replies
     * pass them to applyQuoteCounts.
     */
    private int[] quoteCounts;
    /**
     * Cancelable order list last taken from GetDRWT_CD after a 6019 reply or a 56004 push of kind
     * 1.
     */
    private JSONArray todayEntrustArray;
    private JSONObject holdStockData;
    private PbXhCCView positionView;
    private PbXhKCView kcView;
    private PbGoldMxView goldDetailView;
    private PbTrendLineView trendView;
    private PbXhSelfView selfStockView;
    private PbXhFiveView fiveLevelView;
    private TextView upStepView2;
    private TextView downStepView2;
    private TextView downStepView;
    private TextView upStepView;
    private View reducePriceButton;
    private View addPriceButton;
    private View addAmountButton;
    private View reduceAmountButton;
    private RadioGroup futuresRadioGroup;
    private RadioGroup stockRadioGroup;
    private RadioButton stockBuyRadioButton;
    private RadioButton stockSellRadioButton;
    private RadioButton extraRadioButton;
    private View buyOpenButton;
    private View sellOpenButton;
    private JSONObject cachedData;
    private PbAutoScaleTextView nowPriceText;
    private TextView nowChangeText;
    private TextView buyPriceLabel;
    private PbAutoScaleTextView buyPriceText;
    private PbAutoScaleTextView buyAmountText;
    private TextView sellPriceLabel;
    private PbAutoScaleTextView sellPriceText;
    private PbAutoScaleTextView sellAmountText;
    private TextView buyOpenText;
    private TextView sellOpenText;
    private PbAlertDialog alertDialog;
    private Dialog loadingDialog;
    private String marketPriceText;
    private String orderPriceText;
    /**
     * Detail-tab list modes chosen by updateDealListMode; the filter mode builds rows with
     * getFilterDealList, the gegu mode with getGeguDealList, both capped by filterCount.
     */
    private int DEAL_FILTER_MODE = 1000;
    private int DEAL_GEGU_MODE = 1001;
    private int dealListMode = DEAL_FILTER_MODE;
    private int defaultSelection = 2;
    /**
     * Amount added or removed by the amount plus and minus buttons; initView reads it from
     * DefaultOrderCount_AddNum_XH, default 1.
     */
    private int addStep = 1;
    private int currentQhMode = QH_ZD_MODE;
    private int currentGpMode = GP_BUY_MODE;
    /**
     * Tab ids are also the RadioButton ids set in buildMenuButtons and indexes into tabTitles, so
     * configured segment ids must stay in 0 to 5.
     */
    private final int TAB_HOLD = 0;
    private final int TAB_CANCEL = 1;
    private final int TAB_DETAIL = 2;
    private final int TAB_TREND = 3;
    private final int TAB_SELF = 4;
    private final int TAB_FIVE = 5;
    private String[] tabTitles = new String[]{"持仓", "可撤", "明细", "走势 ", "自选  ", "五档"};
    private PbCodeInfo currentCodeInfo = null;
    private PbStockRecord currentStockRecord = null;
    /**
     * Price step of the current contract from updatePriceStep, 0 when the step list has no entry;
     * every one-step price shift in the quote modes uses it.
     */
    private float priceUnit = 0;
    /**
     * -1 means the price box holds a typed number; 0 to 2 are the quote modes, and setPriceText
     * keeps this in line with the label shown.
     */
    private int orderPriceMode = -1;
    /**
     * When true the quote price of the current mode is shifted one step before it is shown and
     * sent; setOrderPriceMode always sets it back to false.
     */
    private boolean superOrderMode = false;
    /**
     * queryTickData asks for 25 ticks, and filterCount, 25 - 5 = 20, caps the rows the detail list
     * keeps from them.
     */
    int tickQueryCount = 25;
    int filterCount = tickQueryCount - 5;
    /**
     * Send timeout armed by showSendingLoading; requestFinished is set to false on each send and
     * back to true by the reply, so an answered request raises no timeout error.
     */
    private Timer timeoutTimer = null;
    private boolean requestFinished = true;
    /**
     * One-shot sync timer started by checkQuoteUpdate with the delay held in refreshIntervalMs.
     */
    private Timer refreshTimer = null;
    private long refreshIntervalMs = 0;
    private Timer spareTimer = null;
    /**
     * Set when a login-type "10" reply carries errorCode -7; from then on showEntrustAlert shows
     * nothing.
     */
    boolean sessionExpired = false;
    public View rootView;
    public int currentTabIndex;
    /**
     * Single entry point for trade replies (what 1000), pushes (1002) and tab-view events (100000
     * and above); createContentView makes it the page handler and it is passed to the tab views
     * and the search adapter.
     */
    PbHandler uiHandler = new PbHandler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Messages without a data bundle, or ones preHandleMessage turns down, are dropped
            // before any field is read.
            Bundle bd = msg.getData();
            if (bd == null)
            {
                return;
            }
            if(!preHandleMessage(msg))
            {
                return;
            }
            int moduleID = bd.getInt("moduleId");
            int reservId = bd.getInt("reservId");
            int taskID = bd.getInt("requestNO");
            int funID = bd.getInt("functionNO");
            JSONObject jobj = (JSONObject) bd.getSerializable("jData");
            // Module 90002 messages whose reservId differs from the current cid belong to another
            // account and are ignored.
            if (moduleID == 90002
                    && reservId != PbJYDataManager.getInstance().getCurrentCid())
            {
                return;
            }
            switch (msg.what)
            {
                case 1000:
                {
                    if (jobj == null)
                    {
                        break;
                    }
                    // For login type "10", errorCode -7 marks the session expired and closes the
                    // sending dialog; the expired flag then mutes the error alerts that follow.
                    int cid = PbSTD.StringToInt(bd.getString("reservId"));
                    String loginType = PbJYDataManager.getInstance().getLoginTypeByCid(cid);
                    if (!TextUtils.isEmpty(loginType) && loginType.equalsIgnoreCase("10"))
                    {
                        int errorCode = PbSTD.StringToInt(bd.getString("errorCode"));
                        if (errorCode == -7)
                        {
                            sessionExpired = true;
                            dismissSendingLoading();
                        }
                    }
                    // Field "1" is the result code. A negative code shows the error text from
                    // field "2", closes the dialog and, for functions 6019, 6021 and 6022, ends
                    // the pending request so the timeout stays quiet.
                    int code = PbSTD.StringToInt(jobj.getAsString("1"));
                    if (code < 0)
                    {
                        String errorInfo = getErrorMessage(jobj);
                        showEntrustAlert("委托", errorInfo);
                        dismissSendingLoading();
                        if (funID == 6021
                                || funID == 6019
                                || funID == 6022)
                        {
                            requestFinished = true;
                        }
                    } else
                    {
                        // Reply to an order sent unsplit (id in slot 5 or 10): the request ends,
                        // today's entrusts are reloaded, the number from field "65" of the first
                        // data row is shown in a centered toast, and a sync follows. With no data
                        // row the toast shows an empty number.
                        if(funID == 6021
                                && (taskID == requestIds[5] || taskID == requestIds[10]))
                        {
                            requestFinished = true;
                            dismissSendingLoading();
                            requestTodayEntrust();
                            String orderNum = "";
                            JSONArray rArray = (JSONArray) jobj.get("data");
                            if (rArray != null && rArray.size() >0)
                            {
                                JSONObject jsonrecord = (JSONObject) rArray.get(0);
                                if (jsonrecord != null)
                                {
                                    orderNum = jsonrecord.getAsString("65");
                                }
                            }
                            String infoString = String.format("委托已发送,委托编号：%s", orderNum);
                            Toast toast=Toast.makeText(PbActivityStack.getInstance().getCurrentActivity(), infoString,Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            requestTradeSync();
                        }
                        else if(funID == 6021)
                        {
                            if (splitRequestIds != null && splitRequestIds.size()>0 && splitRequestIds.contains(taskID))
                            {
                                splitRequestIds.remove((Integer)taskID);
                                if(splitRequestIds.size() == 0)
                                {
                                    requestFinished = true;
                                }
                                dismissSendingLoading();
                                if (code < 0)
                                {
                                    String errorInfo = getErrorMessage(jobj);
                                    showEntrustAlert("委托", errorInfo);
                                }
                                else
                                {
                                    requestTodayEntrust();
                                    JSONArray rArray = (JSONArray) jobj.get("data");
                                    if(rArray != null && rArray.size() > 0)
                                    {
                                        JSONObject orderResult = (JSONObject) rArray.get(0);
                                        String orderNum = orderResult.getAsString("65");
                                        String infoString = String.format("委托已发送,委托编号：%s", orderNum);
                                        Toast toast=Toast.makeText(PbActivityStack.getInstance().getCurrentActivity(), infoString,Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                }
                            }
                        }
                        else if (funID == 6022)
                        {
                            requestFinished = true;
                            dismissSendingLoading();
                            String message = jobj.getAsString("2");
                            if (code < 0)
                            {
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                Toast.makeText(activity, "撤单请求已发送成功", Toast.LENGTH_SHORT).show();
                            }

                            // Waits before reloading entrusts, so the list can show the
                            // cancel. The reload is posted 1.5 s later.
                            postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    requestTodayEntrust();
                                }
                            }, 1500);
                        }
                        else if (funID == 6019)
                        {
                            requestFinished = true;
                            dismissSendingLoading();
                            todayEntrustArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                            requestTradeSync();
                            if (currentViewType == TAB_CANCEL)
                            {
                                if(kcView != null)
                                {
                                    kcView.refresh();
                                }
                            }
                        }
                        else if (funID == 6013)
                        {
                            requestTradeSync();
                        }
                        else if (funID == 6012)
                        {
                            requestMoneyAndRefresh();
                        }
                        else if (requestIds[3] == taskID && funID == 0x0c)
                        {
                            if (currentStockRecord != null)
                            {
                                updateDealListMode(currentStockRecord.MarketID, currentStockRecord.GroupFlag);
                                ArrayList<PbDealRecord> mList = PbHQDataManager.getInstance().parseHQDetailData(jobj);
                                if (mList != null)
                                {
                                    dealRecords.clear();
                                    dealRecords.addAll(mList);
                                }
                                if (currentViewType == TAB_DETAIL)
                                {
                                    if(dealListMode == DEAL_FILTER_MODE)
                                    {
                                        ArrayList<PbCJListData> dList = PbHQDataManager.getInstance().getFilterDealList(currentStockRecord, dealRecords, filterCount);
                                        if (dList != null)
                                        {
                                            dealListData.clear();
                                            dealListData.addAll(dList);
                                        }
                                    }
                                    else if (dealListMode == DEAL_GEGU_MODE)
                                    {
                                        ArrayList<PbCJListData> dList = PbHQDataManager.getInstance().getGeguDealList(currentStockRecord, dealRecords, filterCount);
                                        if (dList != null)
                                        {
                                            dealListData.clear();
                                            dealListData.addAll(dList);
                                        }
                                    }
                                    if (goldDetailView != null)
                                    {
                                        goldDetailView.setDealData(dealListData);
                                    }
                                }
                            }
                        }
                        else if (funID == 0x0b)
                        {
                            ArrayList<PbTrendRecord> tList = PbHQDataManager.getInstance().parseHQTrendData(jobj, currentStockRecord);
                            if (tList != null)
                            {
                                trendRecords.clear();
                                trendRecords.addAll(tList);
                            }
                            if (currentViewType == TAB_TREND)
                            {
                                if (trendView!=null)
                                {
                                    trendView.setStockData(currentStockRecord,null);
                                }
                                trendView.refreshDefault();
                            }
                        }
                        else if (funID == 6014)
                        {
                            refreshHoldings(true);
                        }
                        else if (funID == 6044)
                        {
                            JSONArray rArray = (JSONArray) jobj.get("data");
                            if (rArray != null && rArray.size() > 0)
                            {
                                JSONObject jObject = (JSONObject) rArray.get(0);
                                applyQuoteCounts(quoteCounts);
                                refreshPlaceholder();
                            }
                        }
                    }
                    break;
                }
                // Pushes are ignored until current trade data exists, since the branches below
                // read from it.
                case 1002:
                    if (PbJYDataManager.getInstance().getCurrentTradeData() == null)
                    {
                        return;
                    }
                    // Quote push: the self list is redrawn if shown; for a non-zero function
                    // number the current quote is redrawn with fixed true (no preference reload or
                    // new query), the holdings list is refreshed and pending orders are checked
                    // for a sync timer.
                    if (moduleID == 90000)
                    {
                        if(currentViewType == TAB_SELF)
                        {
                            if (selfStockView != null)
                            {
                                selfStockView.refresh();
                            }
                        }
                        if (funID != 0)
                        {
                            if (currentCodeInfo != null)
                            {
                                onCodeChanged("",true,currentCodeInfo);
                            }
                            refreshHoldings(false);
                            checkQuoteUpdate();
                        }
                    }
                    else if (moduleID == 90002)
                    {
                        switch (funID)
                        {
                            // 56004 pushes carry a kind in field "223": 1 reloads the cancelable
                            // list, 5 reloads holdings, 3 and any other kind change nothing.
                            case 56004:
                                int zdUpDown = PbSTD.StringToInt(jobj.getAsString("223"));
                                if (zdUpDown == 1)
                                {
                                    todayEntrustArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                                    if (currentViewType == TAB_CANCEL)
                                    {
                                        if(kcView != null)
                                        {
                                            kcView.refresh();
                                        }
                                    }
                                } else if (zdUpDown == 3)
                                {
                                } else if (zdUpDown == 5)
                                {
                                    refreshHoldings(true);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // When exactly one search result is left and the typed text equals its name,
                // extcode, code or jianpin, ignoring case, it is selected as if tapped.
                case 100003:
                    if (searchResultList.size() == 1)
                    {
                        PbStockSearchDataItem filterStockItem = searchResultList.get(0);
                        String enteredText = stockSearchInput.getText().toString();
                        if (enteredText.equalsIgnoreCase(filterStockItem.name) || enteredText.equalsIgnoreCase(filterStockItem.extcode) || enteredText.equalsIgnoreCase(filterStockItem.code) || enteredText.equalsIgnoreCase(filterStockItem.jianpin))
                        {
                            selectSearchItem(filterStockItem);
                        }
                    }
                    break;
                // Tab views send a row index in arg1: 100000 selects a holding, 100001 closes it
                // in full, 100002 reverses it, 100005 opens its detail page and 100011 cancels a
                // cancelable order.
                case 100000:
                    int holdingIndex = msg.arg1;
                    selectHoldingStock(holdingIndex);
                    break;
                case 100001:
                    int closeIndex = msg.arg1;
                    closeAllPosition(closeIndex);
                    break;
                case 100002:
                    int reverseIndex = msg.arg1;
                    reversePosition(reverseIndex);
                    break;
                case 100005:
                    int detailIndex = msg.arg1;
                    openHoldingDetail(detailIndex);
                    break;
                case 100011:
                    int cancelIndex = msg.arg1;
                    revokeOrder(cancelIndex);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Listener for the letter and digit search key boards: character and prefix keys add their
     * label to stockSearchInput, ABC and 123 switch boards, clear empties the box and the confirm
     * keys close their board.
     */
    private View.OnClickListener keyBoardClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_digit_0:
                case R.id.btn_digit_1:
                case R.id.btn_digit_2:
                case R.id.btn_digit_3:
                case R.id.btn_digit_4:
                case R.id.btn_digit_5:
                case R.id.btn_digit_6:
                case R.id.btn_digit_7:
                case R.id.btn_digit_8:
                case R.id.btn_digit_9:
                {
                    // An empty box takes the label as it is; otherwise the label is appended, e.g.
                    // "60" plus the "0" key gives "600". Each setText fires the search watcher
                    // again.
                    String s = ((TextView) v).getText().toString();
                    if (stockSearchInput.getText().length() == 0)
                    {
                        stockSearchInput.setText(s);
                    }
                    else
                    {
                        if (s != null)
                        {
                            String firstString = stockSearchInput.getText().toString();
                            String hisString = firstString + s;
                            stockSearchInput.setText(hisString);
                        }
                    }
                }
                break;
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
                {
                    String s = ((Button) v).getText().toString();
                    if (stockSearchInput.getText().length() == 0)
                    {
                        stockSearchInput.setText(s);
                    }
                    else
                    {
                        if (s != null)
                        {
                            String firstString = stockSearchInput.getText().toString();
                            String hisString = firstString + s;
                            stockSearchInput.setText(hisString);
                        }
                    }
                }
                break;
                case R.id.btn_zm_space:
                {
                    String s = ((Button) v).getText().toString();
                    if (stockSearchInput.getText().length() == 0)
                    {
                        stockSearchInput.setText(s);
                    }
                    else
                    {
                        if (s != null)
                        {
                            String firstString = stockSearchInput.getText().toString();
                            String hisString = firstString + s;
                            stockSearchInput.setText(hisString);
                        }
                    }
                }
                break;
                // Switching to letters closes the digit board, which must exist because this key
                // is on it; the letter board is built once and rebound to the search box on later
                // shows.
                case R.id.btn_digit_ABC:
                {
                    digitKeyBoard.dismiss();
                    if (letterKeyBoard == null)
                    {
                        letterKeyBoard = new PbStockZMKeyBoard(activity, keyBoardClickListener, stockSearchInput, false);
                        letterKeyBoard.setOutsideTouchable(true);
                        letterKeyBoard.setFocusable(false);
                        letterKeyBoard.showAtLocation((View) rootView.findViewById(R.id.qq_jy_up), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                    else
                    {
                        letterKeyBoard.bindEditText(stockSearchInput);
                        letterKeyBoard.setOutsideTouchable(true);
                        letterKeyBoard.setFocusable(false);
                        letterKeyBoard.showAtLocation((View) rootView.findViewById(R.id.qq_jy_up), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                    break;
                }
                // Switching back closes the letter board and shows the digit board, built on first
                // use and rebound afterwards, anchored to the same qq_jy_up view.
                case R.id.btn_zm_123:
                {
                    letterKeyBoard.dismiss();
                    if (digitKeyBoard == null)
                    {
                        digitKeyBoard = new PbStockDigitKeyBoard(activity, keyBoardClickListener, stockSearchInput);
                        digitKeyBoard.setOutsideTouchable(true);
                        digitKeyBoard.setFocusable(false);
                        digitKeyBoard.showAtLocation((View) rootView.findViewById(R.id.qq_jy_up), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                    else
                    {
                        digitKeyBoard.bindEditText(stockSearchInput);
                        digitKeyBoard.setOutsideTouchable(true);
                        digitKeyBoard.setFocusable(false);
                        digitKeyBoard.showAtLocation((View) rootView.findViewById(R.id.qq_jy_up), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                    break;
                }
                case R.id.btn_digit_clear:
                {
                    if (stockSearchInput.getText().length() > 0)
                    {
                        stockSearchInput.setText("");
                    }
                }
                break;
                case R.id.btn_digit_confirm:
                {
                    digitKeyBoard.dismiss();
                }
                break;
                case R.id.btn_zm_confirm:
                {
                    letterKeyBoard.dismiss();
                }
                break;
                // Prefix keys append their whole label in one step, in the same way as a single
                // digit.
                case R.id.btn_digit_600:
                case R.id.btn_digit_601:
                case R.id.btn_digit_300:
                case R.id.btn_digit_000:
                case R.id.btn_digit_002:
                {
                    String s = ((Button) v).getText().toString();
                    if (stockSearchInput.getText().length() == 0)
                    {
                        stockSearchInput.setText(s);
                    }
                    else
                    {
                        if (s != null)
                        {
                            String firstString = stockSearchInput.getText().toString();
                            String hisString = firstString + s;
                            stockSearchInput.setText(hisString);
                        }
                    }
                }
                break;
                default:
                {
                    break;
                }
            }
        }
    };
    /**
     * Listener for the price and amount key boards. Every price key leaves the box in manual mode
     * -1 except the three mode keys and the super key, and each price change clears quoteCounts
     * and refreshes the order buttons.
     */
    private View.OnClickListener priceCountClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                // Delete trims one character from a typed price, but while a mode label is shown
                // (mode not -1 or super on) the whole text is cleared, since the label holds no
                // number to trim.
                case R.id.btn_price_del:
                    if (orderPriceMode == -1 && superOrderMode == false)
                    {
                        if (priceInput.getText().length() > 0)
                        {
                            String firstString = priceInput.getText().toString();
                            firstString = firstString.substring(0, firstString.length() - 1);
                            priceInput.setText(firstString);
                        }
                    }
                    else
                    {
                        priceInput.setText("");
                    }
                    setOrderPriceMode(-1);
                    orderPriceMode = -1;
                    updateOrderButtons();

                    clearQuoteCounts();
                    scheduleRefresh(100);
                    break;
                case R.id.btn_price_clear:
                    priceInput.setText("");
                    orderPriceMode = -1;
                    setOrderPriceMode(-1);
                    updateOrderButtons();

                    clearQuoteCounts();
                    scheduleRefresh(100);
                    break;
                case R.id.btn_price_point:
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
                    String s = ((Button) v).getText().toString();
                    // While a mode label is shown the first key replaces it instead of being
                    // appended, e.g. a label then "5" gives "5"; later digits append, "5" then "."
                    // then "2" gives "5.2".
                    if (priceInput.getText().length() == 0 || orderPriceMode != -1 || superOrderMode == true)
                    {
                        priceInput.setText(s);
                    }
                    else
                    {
                        if (s != null)
                        {
                            String firstString = priceInput.getText().toString();
                            String hisString = firstString + s;
                            priceInput.setText(hisString);
                        }
                    }

                    setOrderPriceMode(-1);
                    orderPriceMode = -1;
                    updateOrderButtons();
                    clearQuoteCounts();
                    scheduleRefresh(100);
                    break;
                }
                case R.id.btn_price_wc:
                {
                    priceKeyBoard.dismiss();
                    break;
                }
                // Mode keys store the mode and clear super mode first; setPriceText then maps the
                // label back to the same code, so orderPriceMode and the box agree.
                case R.id.btn_price_duishoujia:
                    setOrderPriceMode(PRICE_MODE_OPPONENT);
                    setPriceText(PbQqSJPopWindow.REMAIN_LIMIT_NAMES[0]);
                    updateOrderButtons();

                    clearQuoteCounts();
                    scheduleRefresh(100);
                    break;
                case R.id.btn_price_zuixinjia:
                    setOrderPriceMode(PRICE_MODE_LATEST);
                    setPriceText(PbQqSJPopWindow.REMAIN_LIMIT_NAMES[1]);
                    updateOrderButtons();

                    clearQuoteCounts();
                    scheduleRefresh(100);
                    break;
                case R.id.btn_price_guadanjia:
                    setOrderPriceMode(PRICE_MODE_QUOTE);
                    setPriceText(PbQqSJPopWindow.REMAIN_LIMIT_NAMES[2]);
                    updateOrderButtons();

                    clearQuoteCounts();
                    scheduleRefresh(100);
                    break;
                case R.id.btn_price_chaojia:
                    if (priceKeyBoard.isOverPriceEnabled())
                    {
                        if (!superOrderMode)
                        {
                            superOrderMode = true;
                        }
                        // Super mode keeps the current quote mode and only changes the label. It
                        // relies on orderPriceMode being 0 to 2, which isOverPriceEnabled
                        // implies.
                        String superLabel = PbQqSJPopWindow.REMAIN_LIMIT_NAMES[orderPriceMode];
                        setPriceText(superLabel);
                        updateOrderButtons();

                        clearQuoteCounts();
                        scheduleRefresh(100);
                    }
                    break;
                // Amount delete trims the last character of the amount box and refreshes the price
                // labels on the order buttons.
                case R.id.btn_count_del:
                {
                    if (amountInput.getText().length() > 0)
                    {
                        String s = amountInput.getText().toString();
                        s = s.substring(0, s.length() - 1);
                        amountInput.setText(s);
                    }
                    updateOrderButtons();
                    break;
                }
                case R.id.btn_count_clear:
                    amountInput.setText("");
                    break;
                // Amount keys, including "00", append their label, e.g. "1" then "00" gives "100".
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
                case R.id.btn_count_0:
                {
                    String s = ((Button) v).getText().toString();
                    if (null != s)
                    {
                        String countString = amountInput.getText().toString();
                        countString += s;
                        amountInput.setText(countString);
                    }
                    updateOrderButtons();
                    break;
                }
                // Preset amount keys replace the box with stored counts, defaults 5, 10, 15 and 20
                // for the four keys.
                case R.id.btn_count_first:
                {
                    int firstCount = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count1_xh", 5);
                    String s = String.valueOf(firstCount);
                    if (null != s)
                    {
                        amountInput.setText(s);
                    }
                }
                break;
                case R.id.btn_count_second:
                {
                    int secondCount = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count2_xh", 10);
                    String s = String.valueOf(secondCount);
                    if (null != s)
                    {
                        amountInput.setText(s);
                    }
                    break;
                }
                case R.id.btn_count_third:
                {
                    int thridCount = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count3_xh", 15);
                    String s = String.valueOf(thridCount);
                    if (null != s)
                    {
                        amountInput.setText(s);
                    }
                    break;
                }
                case R.id.btn_count_fourth:
                {
                    int fourthCount = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count4_xh", 20);
                    String s = String.valueOf(fourthCount);
                    if (null != s)
                    {
                        amountInput.setText(s);
                    }
                    break;
                }
                case R.id.btn_count_wc:
                {
                    orderCountKeyBoard.dismiss();
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
    };

    @Override
    public void initView()
    {
        // A non-zero STOCK_MARKET and a non-empty STOCK_CODE in the arguments preselect the
        // contract and make it the global current option.
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            short market = bundle.getShort("STOCK_MARKET");
            String code = bundle.getString("STOCK_CODE");
            if (market != 0 && !TextUtils.isEmpty(code))
            {
                currentCodeInfo = new PbCodeInfo(market, code);
                PbGlobalData.getInstance().setCurrentOption(currentCodeInfo);
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(currentCodeInfo.MarketID);
                if (nameTable != null)
                {
                    PbNameTableItem item = new PbNameTableItem();
                    nameTable.getItemData(item, currentCodeInfo.MarketID, currentCodeInfo.ContractID);
                    // Index markets show the stock buy and sell group; other markets show the four
                    // futures modes with both order buttons enabled.
                    if (PbDataTools.isIndexMarket(item.MarketID))
                    {
                        stockRadioGroup.setVisibility(View.VISIBLE);
                        futuresRadioGroup.setVisibility(View.GONE);
                    }
                    else
                    {
                        stockRadioGroup.setVisibility(View.GONE);
                        futuresRadioGroup.setVisibility(View.VISIBLE);
                        buyOpenButton.setEnabled(true);
                        sellOpenButton.setEnabled(true);
                    }
                }
            }
        }
        // Data holders are prepared before setCodeInfo runs: money titles, the HQ module, the
        // shared trend and deal arrays, 20 request slots, and the five order records, each kept if
        // already set.
        loadZjRecords();
        quoteCounts = new int[4];
        holdStockData = new JSONObject();
        // Module and function number 802701 tag every request this page sends, the same number
        // createContentView stores in pageId.
        requestModuleNo = 802701;
        requestFuncNo = 802701;
        hqModule = new PbModuleObject();
        // hqModule.mModuleObj stays null if no HQ module is found, and every HQ request below
        // checks it before casting.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        tradeService = (PbTradeRequestService) PbH5Utils.queryModule("PbModuleTrade");
        trendRecords = PbGlobalData.getInstance().getTrendDataArray();
        dealRecords = PbGlobalData.getInstance().getDealDataArray();
        dealListData = new ArrayList<PbCJListData>();
        requestIds = new int[20];
        if (orderRecord == null)
        {
            orderRecord = new PbTradeLocalRecord();
        }
        if (reverseOrderRecord == null)
        {
            reverseOrderRecord = new PbTradeLocalRecord();
        }
        if (closeOrderRecord == null)
        {
            closeOrderRecord = new PbTradeLocalRecord();
        }
        if (closeTodayRecord == null)
        {
            closeTodayRecord = new PbTradeLocalRecord();
        }
        if (openRemainderRecord == null)
        {
            openRemainderRecord = new PbTradeLocalRecord();
        }
        addStep = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_XH", 1);
        // firstEntry false loads the default price mode; with a contract it also fills the search
        // box and starts tick, trend and quote requests. With no contract only the price defaults
        // are set.
        setCodeInfo(false, currentCodeInfo);
    }

    @Override
    public View createContentView()
    {
        // Binds every widget and listener; the stock and futures radio groups, the order buttons
        // and the price and amount boxes must exist before initView and loadOrderDefaults use
        // them.
        rootView = activity.getLayoutInflater().inflate(R.layout.pb_jy_xh_order_frag, null);
        nowPriceText = (PbAutoScaleTextView) rootView.findViewById(R.id.xh_jy_tv_nowprice);
        nowChangeText = (TextView) rootView.findViewById(R.id.xh_jy_tv_nowzd);
        stockBuyRadioButton = (RadioButton) rootView.findViewById(R.id.pb_xh_gpmr_radio);
        stockSellRadioButton = (RadioButton) rootView.findViewById(R.id.pb_xh_gpmc_radio);
        futuresRadioGroup = (RadioGroup) rootView.findViewById(R.id.pb_xh_xd_qh_viewchoose);
        futuresRadioGroup.setOnCheckedChangeListener(this);
        stockRadioGroup = (RadioGroup) rootView.findViewById(R.id.pb_xh_xd_gp_viewchoose);
        stockRadioGroup.setOnCheckedChangeListener(this);
        buyOpenButton = rootView.findViewById(R.id.order_buy_in_open);
        buyOpenButton.setOnClickListener(this);
        sellOpenButton = rootView.findViewById(R.id.order_sell_in_open);
        sellOpenButton.setOnClickListener(this);
        reducePriceButton = rootView.findViewById(R.id.qq_reduceprice);
        reducePriceButton.setOnClickListener(this);
        addPriceButton = rootView.findViewById(R.id.qq_addprice);
        addPriceButton.setOnClickListener(this);
        addAmountButton = rootView.findViewById(R.id.qq_addamount);
        addAmountButton.setOnClickListener(this);
        reduceAmountButton = rootView.findViewById(R.id.qq_reduceamount);
        reduceAmountButton.setOnClickListener(this);
        buyOpenText = (TextView) rootView.findViewById(R.id.tv_order_buy_open);
        sellOpenText = (TextView) rootView.findViewById(R.id.tv_order_sell_open);
        buyPriceLabel = (TextView) rootView.findViewById(R.id.xh_jy_tv_buypricetext);
        buyPriceText = (PbAutoScaleTextView) rootView.findViewById(R.id.xh_jy_tv_buyprice);
        buyAmountText = (PbAutoScaleTextView) rootView.findViewById(R.id.xh_jy_tv_buyamount);
        sellPriceLabel = (TextView) rootView.findViewById(R.id.xh_jy_tv_sellpricetext);
        sellPriceText = (PbAutoScaleTextView) rootView.findViewById(R.id.xh_jy_tv_sellprice_val);
        sellAmountText = (PbAutoScaleTextView) rootView.findViewById(R.id.xh_jy_tv_sellamount);
        upStepView2 = (TextView) rootView.findViewById(R.id.zqupmin2);
        downStepView2 = (TextView) rootView.findViewById(R.id.zqdownmin2);
        downStepView = (TextView) rootView.findViewById(R.id.zqdownmin);
        upStepView = (TextView) rootView.findViewById(R.id.zqupmin);
        initStockSearch();
        initPriceAndAmountInputs();
        segmentRadioGroup = (RadioGroup) rootView.findViewById(R.id.pb_xh_xd_viewchoose);
        // Same layout id as futuresRadioGroup, so setKpSegmentTitles writes the titles of the
        // futures mode buttons.
        kpSegmentRadioGroup = (RadioGroup) rootView.findViewById(R.id.pb_xh_xd_qh_viewchoose);
        contentFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_xh_xd_flipper);
        contentFlipper.setOnTouchListener(this);
        contentFlipper.setLongClickable(true);
        // Menu segments come from a "|" separated id list, e.g. "0|2|3" builds the holding, detail
        // and trend tabs in that order; every part must parse as an int or parseInt throws.
        String[] segmentIds = PbGlobalData.getInstance().getXHOrderMenuSegmentTitiles().split("\\|");
        menuSegmentIds = new ArrayList<Integer>();
        for (String segmentId : segmentIds)
        {
            menuSegmentIds.add(Integer.parseInt(segmentId));
        }
        buildMenuButtons(activity);
        createMenuViews(activity);
        setKpSegmentTitles();
        initZjViews();
        // pageId and handler are fields of PbBaseFragment; the handler field is set to uiHandler.
        pageId = 802701;
        handler = uiHandler;
        return rootView;
    }

    public void applyQuoteCounts(int[] counts)
    {
    }

    @Deprecated
    private void refreshPlaceholder()
    {
    }

    /**
     * Stock buy mode checks the buy radio and enables only the buy button, stock sell mode only
     * the sell button; any other currentGpMode leaves both as they were.
     */
    private void updateOpenButtons()
    {
        if (currentGpMode == GP_BUY_MODE)
        {
            stockBuyRadioButton.setChecked(true);
            buyOpenButton.setEnabled(true);
            sellOpenButton.setEnabled(false);
        } else if (currentGpMode == GP_SELL_MODE)
        {
            stockSellRadioButton.setChecked(true);
            buyOpenButton.setEnabled(false);
            sellOpenButton.setEnabled(true);
        }
    }

    /**
     * Resets the price mode, super mode, step labels and amount from MySettingConfig. The stored
     * mode is used as an index into REMAIN_LIMIT_NAMES, so it must be a valid index.
     */
    private void loadOrderDefaults()
    {
        orderPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_XH", 0);
        superOrderMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_XH", false);
        upStepView2.setText(String.valueOf(PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_XH", 1)));
        downStepView2.setText(String.valueOf(PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_XH", 1)));
        // superOrderMode is read before setPriceText runs, so the label gets the super suffix at
        // once when the setting is on.
        String priceString = PbQqSJPopWindow.REMAIN_LIMIT_NAMES[orderPriceMode];
        setPriceText(priceString);
        updateOrderButtons();

        int countInt = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_XH", 1);
        String defaultCount = String.valueOf(countInt);
        amountInput.setText(defaultCount);
    }

    private void initStockSearch()
    {
        // Search box with a drop-down under itself, shown from the first character, full width.
        stockSearchInput = (PbAutoCompleteTextView) rootView.findViewById(R.id.xh_jy_option_choose);
        stockSearchInput.addTextChangedListener(new OptionTextWatcher(stockSearchInput, stockSearchInput));
        stockSearchInput.setDropDownAnchor(R.id.xh_jy_option_choose);
        stockSearchInput.resetPopupOffsets();
        stockSearchInput.setThreshold(1);
        stockSearchInput.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        stockSearchInput.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // On release the input type becomes TYPE_NULL and the system keyboard is hidden,
                // so only the custom letter board types into the box.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    stockSearchInput.setInputType(InputType.TYPE_NULL);
                    hideKeyboard(stockSearchInput);

                    if (letterKeyBoard == null)
                    {
                        letterKeyBoard = new PbStockZMKeyBoard(activity, keyBoardClickListener, stockSearchInput, false);
                    } else
                    {
                        letterKeyBoard.bindEditText(stockSearchInput);
                    }
                    // An empty box gets a fixed filter string before the board opens.
                    if (TextUtils.isEmpty(stockSearchInput.getText()))
                    {
                        stockSearchInput.setFilterText("Usless Text For All Result{");
                    }
                    letterKeyBoard.setOutsideTouchable(true);
                    letterKeyBoard.setFocusable(false);
                    letterKeyBoard.showAtLocation((View) rootView.findViewById(R.id.qq_jy_up), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                // Returning false lets the view handle the touch as well.
                return false;
            }
        });
        // The drop-down shows at most five rows of the dimension's height.
        int cellHeight = getResources().getDimensionPixelSize(R.dimen.pb_trade_search_result_item_height);
        stockSearchInput.setMaxShowCount(5);
        stockSearchInput.setItemHeight(cellHeight);
        loadSearchList();

        PbFastSearchAdapter adapter = new PbFastSearchAdapter(activity, searchResultList, searchStockPool, uiHandler);
        stockSearchInput.setAdapter(adapter);
        // A tapped result becomes currentCodeInfo and is loaded with fixed false, which reloads
        // price defaults, the price step and the radio groups; the global option is not set here.
        stockSearchInput.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                PbStockSearchDataItem item = searchResultList.get(position);
                PbCodeInfo record = new PbCodeInfo();
                record.ContractID = item.code;
                record.MarketID = item.market;
                record.GroupOffset = item.groupOffset;
                record.ContractName = item.name;
                currentCodeInfo = record;
                dismissKeyBoards();
                onCodeChanged(null,false,currentCodeInfo);
            }
        });
        optionClearButton = (ImageView) rootView.findViewById(R.id.xh_option_clear);
        // Clearing the box also drops currentStockRecord, so placeOrder and the price and amount
        // buttons do nothing until a new contract is chosen.
        optionClearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                stockSearchInput.setText("");
                currentStockRecord = null;
            }
        });

        // The detail-list mode follows the contract's market and group flag when a contract is
        // already loaded.
        if(currentStockRecord != null)
        {
            updateDealListMode(currentStockRecord.MarketID,currentStockRecord.GroupFlag);
        }
    }

    /**
     * The search pool comes from the trade data's cached list when it has entries; otherwise it is
     * built from the full list and each kept entry is cached through addStockIntoSearchList for
     * the next time.
     */
    private void loadSearchList()
    {
        searchResultList = new ArrayList<PbStockSearchDataItem>();
        searchStockPool = new ArrayList<PbStockSearchDataItem>();
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null)
        {
            ArrayList<PbStockSearchDataItem> cacheList = tradeData.getSearchStockList();
            if (cacheList != null && cacheList.size() >= 1)
            {
                searchStockPool.clear();
                searchStockPool.addAll(cacheList);
            } else
            {
                ArrayList<PbStockSearchDataItem> fullList = PbGlobalData.getInstance().getSearchCodeArrayByLoginType("10");
                CopyOnWriteArrayList<PbTradeDataItem> sList = tradeData.getCanTradeOptionList();
                if (sList != null && sList.size() >= 1)
                {
                    // Maps each tradable hqCode to its trade market; a full-list entry is kept
                    // only when its code is in the map and the mapped market equals its own trade
                    // market, ignoring case.
                    HashMap<String, String> simpleMap = new HashMap<String, String>();
                    for (PbTradeDataItem item : sList)
                    {
                        simpleMap.put(item.hqCode, item.tradeMarket);
                    }
                    for (int i = 0; i < fullList.size(); i++)
                    {
                        PbStockSearchDataItem record = fullList.get(i);
                        String codeString = simpleMap.get(record.code);
                        String market = PbTradeData.GetTradeMarketFromHQMarket(record.market, -1);
                        if (codeString != null && codeString.equalsIgnoreCase(market))
                        {
                            tradeData.addStockIntoSearchList(record);
                            searchStockPool.add(record);
                        }
                    }
                }
            }
        }
    }

    //隐藏键盘
    public void hideKeyboard(EditText editText)
    {
        // The flag 2 passed to hideSoftInputFromWindow is InputMethodManager.HIDE_NOT_ALWAYS.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive())
        {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 2);
        }
    }

    /**
     * Reads the cid of the current trade data, so it needs that data to exist; requestTradeSync
     * simply calls this.
     */
    private void syncTradeFlash()
    {
        if (tradeService != null)
        {
            tradeService.WTSynFlash(PbJYDataManager.getInstance().getCurrentTradeData().cid, 0, "");
        }
    }

    /**
     * Unlike the drop-down click, this path also sets the global option, loads the order defaults
     * before setCodeInfo and recomputes the price step afterwards.
     */
    public void selectSearchItem(PbStockSearchDataItem item)
    {
        PbCodeInfo record = new PbCodeInfo();
        record.ContractID = item.code;
        record.MarketID = item.market;
        record.GroupOffset = item.groupOffset;
        record.ContractName = item.name;
        currentCodeInfo = record;
        PbGlobalData.getInstance().setCurrentOption(currentCodeInfo);
        loadOrderDefaults();

        setCodeInfo(false, currentCodeInfo);

        dismissKeyBoards();
        // updatePriceStep reads the currentStockRecord that setCodeInfo loads, so it has to run
        // after it.
        updatePriceStep();
    }

    private void dismissKeyBoards()
    {
        if (letterKeyBoard != null && letterKeyBoard.isShowing())
        {
            letterKeyBoard.dismiss();
        }
        if (digitKeyBoard != null && digitKeyBoard.isShowing())
        {
            digitKeyBoard.dismiss();
        }
    }

    private void initPriceAndAmountInputs()
    {
        priceInput = (EditText) rootView.findViewById(R.id.pb_qq_price);
        amountInput = (EditText) rootView.findViewById(R.id.pb_qq_amount);
        // Both boxes get a watcher that only keeps the cursor at the end of the text.
        priceInput.addTextChangedListener(new TradeTextWatcher(priceInput, null));
        priceInput.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    priceInput.setInputType(InputType.TYPE_NULL);
                    priceInput.setHorizontallyScrolling(false);
                    priceInput.setMaxLines(5);
                    hideKeyboard(priceInput);
                    if (priceKeyBoard == null)
                    {
                        priceKeyBoard = new PbQQCodePriceKeyBoard(activity, true, priceCountClickListener, priceInput);
                        priceKeyBoard.initViews();
                    }
                    else
                    {
                        priceKeyBoard.setInputText(priceInput);
                    }
                    // setOrderPriceMode clears superOrderMode, so its value is saved and put back;
                    // the call enables the keyboard's over-price key for modes 0 to 2.
                    if (orderPriceMode >= 0 && orderPriceMode <= 2)
                    {
                        boolean isSuper = superOrderMode;
                        setOrderPriceMode(orderPriceMode);
                        superOrderMode = isSuper;
                    }
                    priceKeyBoard.setOutsideTouchable(true);
                    priceKeyBoard.setFocusable(false);
                    priceKeyBoard.showAtLocation((View) rootView.findViewById(R.id.qq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });
        amountInput.addTextChangedListener(new TradeTextWatcher(amountInput, null));
        amountInput.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    amountInput.setInputType(InputType.TYPE_NULL);
                    hideKeyboard(amountInput);

                    if (orderCountKeyBoard == null)
                    {
                        // The amount keyboard is built once on first touch and rebound to the
                        // amount box on later touches.
                        orderCountKeyBoard = new PbQHOrderCountKeyBoard("10", activity, priceCountClickListener, amountInput);
                    }
                    else
                    {
                        orderCountKeyBoard.setInputText(amountInput);
                    }
                    orderCountKeyBoard.setOutsideTouchable(true);
                    orderCountKeyBoard.setFocusable(false);
                    orderCountKeyBoard.showAtLocation((View) rootView.findViewById(R.id.qq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });
    }

    /**
     * Rebinds an existing amount keyboard to the amount box, used on resume.
     */
    private void refreshCountKeyBoard()
    {
        if(orderCountKeyBoard != null)
        {
            orderCountKeyBoard.setInputText(amountInput);
        }
    }

    /**
     * Starts a sync, tick and trend queries and today's entrusts, then shows the sending dialog,
     * so requestFinished stays false until a reply that sets it or the timeout.
     */
    public void startPageMonitor()
    {
        requestTradeSync();
        queryTickData();
        queryTrendData();
        requestTodayEntrust();
        showSendingLoading();
    }

    @Override
    public void onResume()
    {
        // Only while visible: the radio groups follow the contract's market as in onCodeChanged,
        // the step, defaults and order buttons are refreshed, then money, entrusts and a sync are
        // requested.
        if (!isHidden())
        {
            hideKeyboard(stockSearchInput);
            if(currentStockRecord != null)
            {
                if (PbDataTools.isIndexMarket(currentStockRecord.MarketID))
                {
                    stockRadioGroup.setVisibility(View.VISIBLE);
                    futuresRadioGroup.setVisibility(View.GONE);
                    updateOpenButtons();
                }
                else
                {
                    stockRadioGroup.setVisibility(View.GONE);
                    futuresRadioGroup.setVisibility(View.VISIBLE);
                    buyOpenButton.setEnabled(true);
                    sellOpenButton.setEnabled(true);
                    // Non-index markets set currentGpMode back to buy, so the next index contract
                    // opens in buy mode.
                    currentGpMode = GP_BUY_MODE;
                }
                updatePriceStep();
                loadOrderDefaults();
                updateOrderButtons();
                refreshPlaceholder();
            }
            refreshCountKeyBoard();
            requestMoney();
            requestTodayEntrust();
            requestTradeSync();
        }
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hiddenChanged) {
        super.onHiddenChanged(hiddenChanged);
        // On being shown: the cancel tab is redrawn or the holding tab synced, quotes are
        // subscribed again and the trade data manager's handler is set back to uiHandler.
        if(!hiddenChanged)
        {
            if (currentViewType == TAB_CANCEL)
            {
                if(kcView != null)
                {
                    kcView.refresh();
                }
            }
            else if (currentViewType == TAB_HOLD)
            {
                requestTradeSync();
            }
            subscribeQuotes(currentCodeInfo, null);
            PbJYDataManager.getInstance().setHandler(uiHandler);
        }
    }

    /**
     * Titles from a comma list fill the futures mode buttons in order; extra titles or extra
     * buttons are left alone.
     */
    private void setKpSegmentTitles()
    {
        String kpTitlesString = PbGlobalData.getInstance().getXHOrderKPSegmentTitiles();
        String[] kpTitles = kpTitlesString.split("\\,");
        int num = kpSegmentRadioGroup.getChildCount();
        for (int i = 0; i < kpSegmentRadioGroup.getChildCount() &&  i < kpTitles.length; ++i)
        {
            RadioButton child = (RadioButton) kpSegmentRadioGroup.getChildAt(i);
            child.setText(kpTitles[i]);
        }
    }

    private void buildMenuButtons(Context ctx)
    {
        // The list is cleared and rebuilt; buttons are added to segmentRadioGroup without removing
        // earlier ones.
        if (menuButtons == null)
        {
            menuButtons = new ArrayList<RadioButton>();
        }
        menuButtons.clear();
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        for (int i = 0; i < menuSegmentIds.size(); ++i)
        {
            RadioButton button = new RadioButton(ctx);
            // The first button is checked and gets the left background, indexes 1 to 3 the middle
            // one and every later index the right one.
            if(i == 0)
            {
                button.setChecked(true);
                button.setBackgroundResource(R.drawable.pb_jy_qh_xd_left_selector);
            }
            else if(i < 4)
            {
                button.setBackgroundResource(R.drawable.pb_jy_qh_xd_middle_selector);
            }
            else
            {
                button.setBackgroundResource(R.drawable.pb_jy_qh_xd_right_selector);
            }
            button.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            button.setTextColor(activity.getResources().getColorStateList(R.drawable.pb_jy_qh_xd_text_selector));
            float textSize = activity.getResources().getDimension(R.dimen.pb_font_25);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // The button id equals the segment id, which onCheckedChanged reads as a tab id, and
            // the title is tabTitles at that id.
            button.setId(menuSegmentIds.get(i));
            button.setText(tabTitles[menuSegmentIds.get(i)]);
            button.setGravity(Gravity.CENTER);
            segmentRadioGroup.addView(button, params);
            menuButtons.add(button);
        }
        segmentRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * A view is built for each configured segment, but only the first segment's view goes into the
     * flipper; the others wait for swapContentView. The first id then becomes both currentTabIndex
     * and currentViewType.
     */
    private void createMenuViews(Context ctx)
    {
        for (int i = 0; i < menuSegmentIds.size(); ++i)
        {
            int value = menuSegmentIds.get(i);
            switch (value)
            {
                case TAB_HOLD:
                    positionView = new PbXhCCView(activity, uiHandler);
                    if(i == 0)
                    {
                        if(positionView == null)
                        {
                            positionView = new PbXhCCView(activity, uiHandler);
                        }
                        contentFlipper.addView(positionView);
                    }
                    break;
                case TAB_CANCEL:
                    kcView = new PbXhKCView(activity, uiHandler);
                    if(i == 0)
                    {
                        if(kcView == null)
                        {
                            kcView = new PbXhKCView(activity, uiHandler);
                        }
                        contentFlipper.addView(kcView);
                    }
                    break;
                case TAB_DETAIL:
                    goldDetailView = new PbGoldMxView(activity, true, true, false);
                    if(i == 0)
                    {
                        if(goldDetailView == null)
                        {
                            goldDetailView = new PbGoldMxView(activity, true, true, false);
                        }
                        // The detail view shows the filter title only in the filter mode; the gegu
                        // mode turns filtering off.
                        if(dealListMode == DEAL_FILTER_MODE)
                        {
                            goldDetailView.setFilterMode(true);
                            goldDetailView.setFilterTitleVisible(true);
                        }
                        else if(dealListMode == DEAL_GEGU_MODE)
                        {
                            goldDetailView.setFilterMode(false);
                        }
                        contentFlipper.addView(goldDetailView);
                    }
                    break;
                case TAB_TREND:
                    trendView = new PbTrendLineView(activity, false, false, true, false);
                    if(i == 0)
                    {
                        if(trendView == null)
                        {

                            trendView = new PbTrendLineView(activity, false, false, true, false);
                        }
                        // The trend view's legend row is hidden on this screen.
                        trendView.legendLayout.setVisibility(View.GONE);
                        contentFlipper.addView(trendView);
                    }
                    break;
                case TAB_SELF:
                    createSelfView(i);
                    break;
                case TAB_FIVE:
                    fiveLevelView = new PbXhFiveView(activity,uiHandler);
                    if(i == 0)
                    {
                        if(fiveLevelView == null)
                        {
                            fiveLevelView = new PbXhFiveView(activity,uiHandler);
                        }
                        contentFlipper.addView(fiveLevelView);
                    }
                    break;
                default:
                    break;
            }
        }
        if(menuSegmentIds.size() > 0)
        {
            currentTabIndex = menuSegmentIds.get(0);
            currentViewType = menuSegmentIds.get(0);
        }
    }

    /**
     * The self view is built once; tapping one of its items selects that contract through
     * selectSelfStock. It goes into the flipper only when it is the first segment.
     */
    private void createSelfView(int index)
    {
        if(selfStockView == null)
        {
            selfStockView = new PbXhSelfView(activity);
            selfStockView.setOnItemClickListener(new PbXhSelfView.onSelfItemClickListenner()
            {
                @Override
                public void onSelfItemClick(PbNameTableItem item, int column)
                {
                    selectSelfStock(item);
                }
            });
        }
        if(index == 0)
        {
            contentFlipper.addView(selfStockView);
        }
    }

    private void initZjViews()
    {
        zjTitleText1 = (TextView) rootView.findViewById(R.id.pb_jy_zj_text1);
        zjTitleText2 = (TextView) rootView.findViewById(R.id.pb_jy_zj_text2);
        zjAmountText1 = (TextView) rootView.findViewById(R.id.pb_jy_zj_amount1);
        zjAmountText2 = (TextView) rootView.findViewById(R.id.pb_jy_zj_amount2);
        zjTitleViews = new TextView[]{zjTitleText1, zjTitleText2};
        zjAmountViews = new TextView[]{zjAmountText1, zjAmountText2};
    }

    /**
     * Uses the trade data's cached m_ZJDataList when it has records. Otherwise each cash_money_wt
     * key itemN, N from 1 to icount, is read as "title,first,second"; entries without a title are
     * skipped and missing numbers keep their defaults. Results are stored back into m_ZJDataList.
     */
    private void loadZjRecords()
    {
        zjRecords = new ArrayList<PbTradeZJRecord>();
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null)
        {
            return;
        }
        if (tradeData.m_ZJDataList != null && tradeData.m_ZJDataList.size() > 0)
        {
            zjRecords.addAll(tradeData.m_ZJDataList);
            return;
        }
        String fileName = "";
        String path = String.format("qsconfig_%s.ini", fileName);
        PbFileService service = new PbFileService(activity.getApplicationContext());
        long zjFileSize = service.getFileSize(path);
        // A size below 0 is taken as a missing file, and the fallback PbCashTradeConfig.ini is
        // read instead.
        boolean isExist = zjFileSize < 0 ? false : true;
        PbIniFile iniFile = new PbIniFile();
        if (isExist)
        {
            path = PbGlobalData.getInstance().getPbresConfPathWithFileName(path);
            iniFile.setFilePathAndName(activity, path);
        } else
        {
            String defPath = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbCashTradeConfig.ini");
            iniFile.setFilePathAndName(activity, defPath);
        }
        int size = iniFile.ReadInt("cash_money_wt", "icount", 0);
        for (int i = 0; i < size; ++i)
        {
            String key = String.format("item%d", i + 1);
            String value = "";
            value = iniFile.ReadString("cash_money_wt", key, value);
            if (value.isEmpty())
            {
                continue;
            }
            String title = PbSTD.GetValue(value, 1, ',');
            if (title.isEmpty())
            {
                continue;
            }
            PbTradeZJRecord r = new PbTradeZJRecord();
            r.mTitle = title;
            // e.g. "A,12,34" gives title "A" with values 12 and 34, while "A,12" stores the record
            // with only the first value set.
            String string1 = PbSTD.GetValue(value, 2, ',');
            if (string1.isEmpty())
            {
                tradeData.m_ZJDataList.add(r);
                continue;
            } else
            {
                r.mStepVaules[0] = PbSTD.StringToInt(string1);
            }
            String string2 = PbSTD.GetValue(value, 3, ',');
            if (string2.isEmpty())
            {
                tradeData.m_ZJDataList.add(r);
                continue;
            } else
            {
                r.mStepVaules[1] = PbSTD.StringToInt(string2);
            }
            tradeData.m_ZJDataList.add(r);
        }
        // When no item could be read, two built-in records with fixed titles and field ids are
        // used.
        if (tradeData.m_ZJDataList.size() <= 0)
        {
            String[] titles = new String[]{"可用资金", "风险度"};
            int[] one = new int[]{93, 345};
            int[] two = new int[]{-1, 107};
            for (int i = 0; i < 2; ++i)
            {
                PbTradeZJRecord r = new PbTradeZJRecord();
                r.mTitle = titles[i];
                r.mStepVaules[0] = one[i];
                r.mStepVaules[1] = two[i];
                tradeData.m_ZJDataList.add(r);
            }
        }
        zjRecords.addAll(tradeData.m_ZJDataList);

    }

    /**
     * Takes the money reply already held by the trade data and redraws the money views; no new
     * request is sent.
     */
    private void requestMoneyAndRefresh()
    {
        loadMoneyData();
        updateZjViews();
    }

    private void loadMoneyData()
    {
        if (moneyData == null)
        {
            moneyData = new JSONObject();
        }
        moneyData = PbJYDataManager.getInstance().getCurrentTradeData().GetMoney();
    }

    /**
     * Each data row rewrites both views, so the last row's values are shown. A value missing under
     * both field ids shows "--", and a reply without "data" blanks both amounts.
     */
    private void updateZjViews()
    {
        if (moneyData != null)
        {
            JSONArray array = (JSONArray) moneyData.get("data");
            if (array != null)
            {
                int count = array.size();
                for (int i = 0; i < count; ++i)
                {
                    JSONObject dic = (JSONObject) array.get(i);
                    for (int j = 0; j < zjRecords.size(); ++j)
                    {
                        PbTradeZJRecord zjRecord = zjRecords.get(j);
                        TextView titleView = zjTitleViews[j];
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(zjRecord.mTitle);
                        buffer.append(":");
                        titleView.setText(buffer.toString());
                        // The second field id is used when the first gives no value.
                        String valueString = PbTradeData.GetFieldValueStringWithBackup(zjRecord.mStepVaules[0], zjRecord.mStepVaules[1], dic);
                        if (valueString != null && !valueString.isEmpty())
                        {
                            TextView valueView = zjAmountViews[j];
                            valueView.setText(valueString);
                        } else
                        {
                            TextView valueView = zjAmountViews[j];
                            valueView.setText("--");
                        }
                    }
                }
            } else
            {
                zjAmountText1.setText("--");
                zjAmountText2.setText("--");
            }
        }
    }

    /**
     * Returns '1' only when orderPriceMode is 9, else '0'; sendOrder passes it as the last request
     * argument.
     */
    private char getKpFlag()
    {
        char flag = '0';
        if (orderPriceMode == 9)
        {
            flag = '1';
        }
        return flag;
    }

    @Deprecated
    private void scheduleRefresh(long delay)
    {
    }

    /**
     * Price sent for direction buyOrSell. QUOTE reads field 73 for '1' and 72 otherwise, OPPONENT
     * the reverse, LATEST field 5, modes 3 and 4 fields 70 and 71. In super mode the quote is
     * shifted one step and a missing or "----" quote gives "0". Manual mode returns the typed
     * text; with no contract the result is "".
     */
    private String getOrderPrice(char buyOrSell)
    {
        String priceText = "";
        if(currentStockRecord != null)
        {
            if (orderPriceMode != -1 && superOrderMode == false)
            {
                switch (orderPriceMode)
                {
                    case PRICE_MODE_QUOTE:
                        if (buyOrSell == '1')
                        {
                            priceText = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                        } else
                        {
                            priceText = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                        }
                        break;
                    case PRICE_MODE_OPPONENT:
                        if (buyOrSell == '1')
                        {
                            priceText = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                        } else
                        {
                            priceText = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                        }
                        break;
                    case PRICE_MODE_LATEST:
                        priceText = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                        break;
                    case 3:
                        priceText = PbViewTools.getStringByFieldID(currentStockRecord, 70);
                        break;
                    case 4:
                        priceText = PbViewTools.getStringByFieldID(currentStockRecord, 71);
                        break;
                    default:
                        // Any other mode gives the resource text IDS_QHShiJiaWeitTuo.
                        priceText = getResources().getString(R.string.IDS_QHShiJiaWeitTuo);
                        break;
                }
            } else
            {
                // In super mode the buy side ('1') passes false to getPriceByStep and the other
                // side true, the opposite of the add button's use.
                if (superOrderMode)
                {
                    if (orderPriceMode == PRICE_MODE_OPPONENT)
                    {
                        if (buyOrSell == '1')
                        {
                            priceText = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                            // placeOrder rejects this "0" in modes 0 to 2 with a price alert.
                            if (priceText == null || priceText.isEmpty() || priceText.equalsIgnoreCase("----"))
                            {
                                priceText = "0";
                            } else
                            {
                                priceText = PbViewTools.getPriceByStep(priceText, priceUnit, false, currentStockRecord.PriceDecimal);
                            }
                        } else
                        {
                            priceText = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                            if (priceText == null || priceText.isEmpty() || priceText.equalsIgnoreCase("----"))
                            {
                                priceText = "0";
                            } else
                            {
                                priceText = PbViewTools.getPriceByStep(priceText, priceUnit, true, currentStockRecord.PriceDecimal);
                            }
                        }
                    } else if (orderPriceMode == PRICE_MODE_LATEST)
                    {
                        if (buyOrSell == '1')
                        {
                            priceText = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                            if (priceText == null || priceText.isEmpty() || priceText.equalsIgnoreCase("----"))
                            {
                                priceText = "0";
                            } else
                            {
                                priceText = PbViewTools.getPriceByStep(priceText, priceUnit, false, currentStockRecord.PriceDecimal);
                            }
                        } else
                        {
                            priceText = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                            if (priceText == null || priceText.isEmpty() || priceText.equalsIgnoreCase("----"))
                            {
                                priceText = "0";
                            } else
                            {
                                priceText = PbViewTools.getPriceByStep(priceText, priceUnit, true, currentStockRecord.PriceDecimal);
                            }
                        }
                    } else if (orderPriceMode == 2)
                    {
                        if (buyOrSell == '1')
                        {
                            priceText = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                            if (priceText == null || priceText.isEmpty() || priceText.equalsIgnoreCase("----"))
                            {
                                priceText = "0";
                            } else
                            {
                                priceText = PbViewTools.getPriceByStep(priceText, priceUnit, false, currentStockRecord.PriceDecimal);
                            }
                        } else
                        {
                            priceText = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                            if (priceText == null || priceText.isEmpty() || priceText.equalsIgnoreCase("----"))
                            {
                                priceText = "0";
                            } else
                            {
                                priceText = PbViewTools.getPriceByStep(priceText, priceUnit, true, currentStockRecord.PriceDecimal);
                            }
                        }
                    }
                } else
                {
                    priceText = priceInput.getText().toString();
                }
            }
        }
        return priceText;
    }

    private void emptyUpdate() {
    }

    /**
     * One listener for three groups: ids 0 to 5 come from the tab buttons of buildMenuButtons, the
     * others are layout radio ids for the futures and stock modes.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        switch (checkedId)
        {
            case TAB_HOLD:
                switchTab(TAB_HOLD, true);
                break;
            case TAB_CANCEL:
                switchTab(TAB_CANCEL, true);
                break;
            case TAB_DETAIL:
                switchTab(TAB_DETAIL, true);
                break;
            case TAB_TREND:
                switchTab(TAB_TREND, true);
                break;
            case TAB_SELF:
                switchTab(TAB_SELF, true);
                break;
            case TAB_FIVE:
                switchTab(TAB_FIVE, true);
                break;
            case R.id.pb_xh_qhzd_radio:
                currentQhMode = QH_ZD_MODE;
                refreshPlaceholder();
                break;
            case R.id.pb_xh_qhkc_radio:
                currentQhMode = QH_KC_MODE;
                refreshPlaceholder();
                break;
            case R.id.pb_xh_qhpc_radio:
                currentQhMode = QH_PC_MODE;
                refreshPlaceholder();
                break;
            case R.id.pb_xh_qhpj_radio:
                currentQhMode = QH_PJ_MODE;
                refreshPlaceholder();
                break;
            case R.id.pb_xh_gpmr_radio:
                currentGpMode = GP_BUY_MODE;
                refreshPlaceholder();
                break;
            case R.id.pb_xh_gpmc_radio:
                currentGpMode = GP_SELL_MODE;
                refreshPlaceholder();
                break;
        }
    }

    /**
     * Switching reloads data for the tab being entered. Reselecting the current tab does nothing.
     */
    private void switchTab(int index, boolean shouldRecreate)
    {
        switch (index)
        {
            // Each case builds its view if missing, swaps it in and starts that tab's data: a sync
            // for holdings, a redraw for cancels, ticks for detail, trend data for trend, a quote
            // subscription for the self list.
            case TAB_HOLD:
                if (currentTabIndex != index)
                {
                    currentTabIndex = index;
                    View targetView = positionView;
                    if(targetView == null)
                    {
                        targetView = positionView = new PbXhCCView(activity, uiHandler);
                    }
                    if (shouldRecreate)
                    {
                        swapContentView(index, targetView);
                    }
                    requestTradeSync();
                }
                break;
            case TAB_CANCEL:
                if (currentTabIndex != index)
                {
                    currentTabIndex = index;
                    View targetView = kcView;
                    if(targetView == null)
                    {
                        targetView = kcView = new PbXhKCView(activity, uiHandler);
                    }
                    kcView.refresh();
                    if (shouldRecreate)
                    {
                        swapContentView(index, targetView);
                    }
                }
                break;
            case TAB_DETAIL:
                if (currentTabIndex != index)
                {
                    currentTabIndex = index;
                    View targetView = goldDetailView;
                    if(targetView == null)
                    {
                        targetView = goldDetailView = new PbGoldMxView(activity, true, true, false);
                    }
                    if(dealListMode == DEAL_FILTER_MODE)
                    {
                        goldDetailView.setFilterMode(true);
                        goldDetailView.setFilterTitleVisible(true);
                    }
                    else if(dealListMode == DEAL_GEGU_MODE)
                    {
                        goldDetailView.setFilterMode(false);
                    }
                    if (shouldRecreate)
                    {
                        swapContentView(index, targetView);
                    }
                    queryTickData();
                }
                break;
            case TAB_TREND:
                if (currentTabIndex != index)
                {
                    currentTabIndex = index;
                    View targetView = trendView;
                    if(targetView == null)
                    {

                        targetView = trendView = new PbTrendLineView(activity, false, false, true, false);
                    }
                    if (shouldRecreate)
                    {
                        swapContentView(index, targetView);
                    }
                    queryTrendData();
                }
                break;
            case TAB_SELF:
                if (currentTabIndex != index)
                {
                    currentTabIndex = index;
                    // The self view is assumed to exist here, since createSelfView builds it for
                    // any configured self segment.
                    selfStockView.refresh();
                    if (shouldRecreate)
                    {
                        swapContentView(index, selfStockView);
                    }
                    subscribeQuotes(null, null);
                }
                break;
            case TAB_FIVE:
                if (currentTabIndex != index)
                {
                    currentTabIndex = index;
                    View targetView = fiveLevelView;
                    if(targetView == null)
                    {
                        targetView = fiveLevelView = new PbXhFiveView(activity, uiHandler);
                    }
                    if (shouldRecreate)
                    {
                        swapContentView(index, targetView);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The flipper keeps one child: the new view is appended, shown, and the old first child
     * removed, e.g. detail to trend leaves only the trend view. Equal ids return early.
     */
    private void swapContentView(int index, View newView)
    {
        if (index == currentViewType)
        {
            return;
        }
        contentFlipper.addView(newView);
        currentViewType = index;
        contentFlipper.showNext();
        contentFlipper.removeViewAt(0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.qq_reduceprice:
            {
                if (currentStockRecord != null)
                {
                    String priceText = "";
                    // In manual mode the typed price is the base; otherwise the current quote from
                    // getOrderPriceForSend is used, and an empty quote stops with a toast.
                    if (orderPriceMode == -1 && superOrderMode == false)
                    {
                        priceText = priceInput.getText().toString();
                    } else
                    {
                        priceText = getOrderPriceForSend('0', false);
                        if (priceText.isEmpty())
                        {
                            Toast.makeText(activity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // The shifted value is written as a typed price and the mode set to manual, so
                    // later quote changes no longer move it.
                    priceText = PbViewTools.getPriceByStep(priceText, priceUnit, false, currentStockRecord.PriceDecimal);
                    priceInput.setText(priceText);
                    orderPriceMode = -1;
                    setOrderPriceMode(orderPriceMode);
                    updateOrderButtons();
                    clearQuoteCounts();
                    scheduleRefresh(100);
                }
                break;
            }
            case R.id.qq_addprice:
            {
                if (currentStockRecord != null)
                {
                    String priceText = "";
                    if (orderPriceMode == -1 && superOrderMode == false)
                    {
                        priceText = priceInput.getText().toString();
                    } else
                    {
                        priceText = getOrderPriceForSend('1', true);
                        if (priceText.isEmpty())
                        {
                            Toast.makeText(activity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    priceText = PbViewTools.getPriceByStep(priceText, priceUnit, true, currentStockRecord.PriceDecimal);
                    priceInput.setText(priceText);

                    orderPriceMode = -1;
                    setOrderPriceMode(orderPriceMode);
                    updateOrderButtons();
                    clearQuoteCounts();
                    updateOrderButtons();
                    scheduleRefresh(100);
                }
                break;
            }
            case R.id.qq_reduceamount:
            {
                if (currentStockRecord != null)
                {
                    // An empty amount is left alone. "12.5" fails parseInt and becomes 12 through
                    // the double fallback; text that fails both parsers throws.
                    String volString = amountInput.getText().toString();
                    int vol = 0;
                    if (volString.length() > 0)
                    {
                        try
                        {
                            vol = Integer.parseInt(volString);
                        } catch (Exception e)
                        {
                            double f = Double.parseDouble(volString);
                            vol = (int) f;
                        }
                        // A negative amount is reset to "0"; otherwise addStep is subtracted and
                        // the result floored at 0, e.g. 3 minus a step of 5 gives 0.
                        if (vol < 0)
                        {
                            amountInput.setText("0");
                            return;
                        }
                        vol -= addStep;
                        if (vol < 0)
                        {
                            vol = 0;
                        }
                        amountInput.setText(String.valueOf(vol));
                    }
                }
                break;
            }
            case R.id.qq_addamount:
            {
                if (currentStockRecord != null)
                {
                    String volString = amountInput.getText().toString();
                    int vol = 0;
                    if (volString.length() > 0)
                    {
                        try
                        {
                            vol = Integer.parseInt(volString);
                        } catch (Exception e)
                        {
                            double f = Double.parseDouble(volString);
                            vol = (int) f;
                        }
                        // Adding has no upper bound, e.g. 12 with a step of 5 gives "17".
                        vol += addStep;
                        amountInput.setText(String.valueOf(vol));
                    }
                }
                break;
            }
            case R.id.order_buy_in_open:
                placeOrder(BUY_IN_OPEN_ACTION);
                break;
            case R.id.order_sell_in_open:
                placeOrder(SELL_IN_OPEN_ACTION);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the holding object of the current trade data, so that data must exist.
     */
    private JSONObject getHoldStockData()
    {
        return PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
    }

    /**
     * Returns the row at index row of the holding data, or null when there is no data or row is
     * past the end.
     */
    private JSONObject getHoldItem(int row)
    {
        JSONArray jsonArray;
        JSONObject dicHoldStock = getHoldStockData();
        if (dicHoldStock != null)
        {
            jsonArray = (JSONArray) dicHoldStock.get("data");
        } else
        {
            jsonArray = null;
        }
        if (jsonArray != null && row <= jsonArray.size() - 1)
        {
            return (JSONObject) jsonArray.get(row);
        }
        return null;
    }

    private void openHoldingDetail(int index)
    {
        JSONObject jsonrecord = getHoldItem(index);
        if (jsonrecord != null)
        {
            // With the cloud token missing and page 801001 flagged for a registration check, the
            // registration page opens instead of the detail page.
            if (PbRegisterManager.getInstance().isCloudTokenMissing())
            {
                if (PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false))
                {
                    PbRegisterManager.getInstance().openRegisterPage(false);//跳转注册
                    return;
                }
            }
            String tradeMarketCode = jsonrecord.getAsString("54");
            String tradeContractCode = jsonrecord.getAsString("63");
            StringBuffer codeBuffer = new StringBuffer();
            StringBuffer nameBuffer = new StringBuffer();

            // The trade market and code of the row are converted to a quote market and code;
            // market id 0 or a missing name table stops here, otherwise the item found in that
            // table fills the intent for UI command 801001.
            int hqMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarketCode, tradeContractCode, codeBuffer, nameBuffer);
            if (hqMarketID == 0 || codeBuffer.toString() == null)
            {
                return;
            }

            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable((short) hqMarketID);
            if (nameTable == null)
            {
                return;
            }

            PbNameTableItem item = new PbNameTableItem();
            nameTable.getItemData(item, (short) hqMarketID, codeBuffer.toString());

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

    /**
     * Cancels row index of the cancelable list, either at once or after a confirm dialog; the
     * request id goes into slot 12.
     */
    private void revokeOrder(int index)
    {
        PbJYDataManager.getInstance().resetOnlineTime();
        final PbTradeLocalRecord broadcastRequest = new PbTradeLocalRecord();
        JSONArray jsonArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (jsonArray == null || index > jsonArray.size() - 1)
        {
            return;
        }
        JSONObject jsonrecord = (JSONObject) jsonArray.get(index);
        if (jsonrecord != null)
        {
            String wtbh = jsonrecord.getAsString("65");
            String conName = jsonrecord.getAsString("64");
            broadcastRequest.mStockCode = jsonrecord.getAsString("63");
            broadcastRequest.mWTBH = jsonrecord.getAsString("65");
            broadcastRequest.mWTSHJ = jsonrecord.getAsString("159");
            broadcastRequest.mGDZH = broadcastRequest.mGDZH;
            broadcastRequest.mMarketCode = jsonrecord.getAsString("54");
            broadcastRequest.mXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(broadcastRequest.mMarketCode);
            broadcastRequest.mXDXW = jsonrecord.getAsString("162");
            broadcastRequest.mWTZT = jsonrecord.getAsString("156");
            broadcastRequest.mWTZTMC = jsonrecord.getAsString("157");
            broadcastRequest.mBiaodiCode = jsonrecord.getAsString("121");
            broadcastRequest.mBiaodiMC = jsonrecord.getAsString("122");
            broadcastRequest.mWTPrice = jsonrecord.getAsString("129");
            String str1 = jsonrecord.getAsString("130");
            String str2 = jsonrecord.getAsString("113");
            // Amount to cancel is field 130 minus field 113, an empty value counting as 0, e.g. 10
            // and 4 give "6".
            int iLoseWTSL = (str1 != null) ? (int) PbSTD.StringToValue(str1.length() == 0 ? "0" : str1) : 0;
            int iRealWTSL = (str2 != null) ? (int) PbSTD.StringToValue(str2.length() == 0 ? "0" : str2) : 0;
            broadcastRequest.mWTSL = String.valueOf(iLoseWTSL - iRealWTSL);
            final String bdFlag = jsonrecord.getAsString("44");
            // mGDZH is looked up from the row's market when it is still null.
            if (broadcastRequest.mGDZH == null)
            {
                broadcastRequest.mGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(broadcastRequest.mMarketCode);
            }
            // One confirm dialog is reused for cancels and orders; an open one is dismissed and
            // reset before it is filled again.
            if (confirmDialog != null)
            {
                confirmDialog.dismiss();

            } else
            {
                confirmDialog = new PbAlertDialog(getActivity()).build();
            }
            confirmDialog.reset();
            // With the confirm setting Is XDCDFS_Set_XH off, the cancel goes out at once; by
            // default a dialog lists number, time, status, name, price and amount first.
            if (PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_XH", true) == false)
            {
                requestIds[12] = PbJYDataManager.getInstance().Request_WTCD(-1, requestModuleNo, requestFuncNo,
                        broadcastRequest.mWTBH,
                        broadcastRequest.mWTSHJ,
                        broadcastRequest.mGDZH,
                        broadcastRequest.mMarketCode,
                        broadcastRequest.mStockCode,
                        broadcastRequest.mXWH,
                        broadcastRequest.mXDXW,
                        bdFlag);
                showSendingLoading();

            } else
            {
                ArrayList<String> dataList = new ArrayList<String>();
                dataList.add("委托编号:");
                dataList.add(broadcastRequest.mWTBH);
                dataList.add("委托时间:");
                dataList.add(broadcastRequest.mWTSHJ);
                dataList.add("委托状态:");
                dataList.add(broadcastRequest.mWTZTMC);
                dataList.add("合约名称:");
                dataList.add(conName);
                dataList.add("委托价格:");
                dataList.add(broadcastRequest.mWTPrice);
                dataList.add("撤单数量:");
                dataList.add(broadcastRequest.mWTSL);

                confirmDialog.setTitle("撤单确认").setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setEntrustList(dataList).setPositiveButton("确认", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        requestIds[12] = PbJYDataManager.getInstance().Request_WTCD(-1, requestModuleNo, requestFuncNo,
                                broadcastRequest.mWTBH,
                                broadcastRequest.mWTSHJ,
                                broadcastRequest.mGDZH,
                                broadcastRequest.mMarketCode,
                                broadcastRequest.mStockCode,
                                broadcastRequest.mXWH,
                                broadcastRequest.mXDXW,
                                bdFlag);
                        // Both buttons restore the dialog's default labels so the next use of the
                        // shared dialog starts clean.
                        confirmDialog.setDefaultLabels();
                        showSendingLoading();
                    }
                }).setNegativeButton("取消", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        confirmDialog.setDefaultLabels();
                    }
                }).show();
            }
        }
    }

    private void selectHoldingStock(int index)
    {
        // Detail and trend data are cleared first, so the old contract's lists are not shown under
        // the new one.
        clearDealData();
        clearTrendData();
        JSONObject jsonrecord = getHoldItem(index);
        if (jsonrecord != null)
        {
            String contractId = jsonrecord.getAsString("63");
            String marketCode = jsonrecord.getAsString("54");
            StringBuffer codeBuffer = new StringBuffer();
            StringBuffer nameBuffer = new StringBuffer();
            int marketIndex = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, contractId, codeBuffer, nameBuffer);
            PbStockRecord record = new PbStockRecord();
            PbCodeInfo codeInfo = new PbCodeInfo();
            // On an HQ cache hit the record's own ids are used; on a miss the converted code and
            // market are used as they are. Either way the contract is loaded with fixed false.
            if(PbHQDataManager.getInstance().getHQData_Other().getData(record, (short) marketIndex, codeBuffer.toString(), false))
            {
                codeInfo.ContractID = record.ContractID;
                codeInfo.MarketID = record.MarketID;
                PbGlobalData.getInstance().setCurrentOption(codeInfo);
                currentCodeInfo = codeInfo;
            }
            else
            {
                codeInfo.ContractID = codeBuffer.toString();
                codeInfo.MarketID = (short)marketIndex;
                PbGlobalData.getInstance().setCurrentOption(codeInfo);
                currentCodeInfo = codeInfo;
            }
            int holdCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_XH", 1);
            onCodeChanged(null, false, currentCodeInfo);
        }
    }

    /**
     * Builds one order that closes a holding row in full, priced by DefaultQuanPingMode_XH, and
     * sends it through sendOrderRecord with chunk tracking, directly or after confirmation.
     */
    private void closeAllPosition(int index)
    {
        PbJYDataManager.getInstance().resetOnlineTime();
        JSONObject jsonrecord = getHoldItem(index);
        if (jsonrecord == null)
        {
            return;
        }
        boolean personFlag;
        // personFlag is true when field 112 reads as 0; it selects the side passed to the count
        // lookups below.
        if (PbSTD.StringToValue(jsonrecord.getAsString("112")) == 0)
        {
            personFlag = true;
        } else
        {
            personFlag = false;
        }
        String kpbzType = jsonrecord.getAsString("742");
        // Field 742's first char picks the close kind: only '2', which a missing or empty flag
        // defaults to, gives mKPBZ '2'; '1' and any other char give '1'.
        char kpbz = '2';
        if (kpbzType != null && !kpbzType.isEmpty())
        {
            kpbz = kpbzType.charAt(0);
        }
        int kpbzIndex = 0;
        if (kpbz == '1')
        {
            kpbzIndex = 0;
        } else if (kpbz == '2')
        {
            kpbzIndex = 1;
        }
        String nameString = jsonrecord.getAsString("64");
        if (nameString == null || nameString.isEmpty())
        {
            nameString = jsonrecord.getAsString("63");
        }
        String avgPriceString = jsonrecord.getAsString("136");
        String contractCode = jsonrecord.getAsString("63");
        String marketCode = jsonrecord.getAsString("54");
        String volString = jsonrecord.getAsString("137");

        // "-99999999" in field 137 is replaced by field 135 minus GetDJSL (kind index 0) or
        // GetJCDJSL, floored at 0, e.g. 10 minus 3 gives "7" and 10 minus 12 gives "0".
        if (volString.equalsIgnoreCase("-99999999"))
        {
            int miVol = 0;
            if (kpbzIndex == 0)
            {
                miVol = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(contractCode, marketCode, personFlag, 0);
            } else
            {
                miVol = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(contractCode, marketCode, personFlag, 0);
            }
            int vol = Integer.valueOf(jsonrecord.getAsString("135")) - miVol;
            if (vol < 0)
            {
                vol = 0;
            }
            volString = PbSTD.IntToString(vol);
        }
        String nameWithCountString = String.format("%s        均价：%s    %s张", nameString, avgPriceString, volString);

        orderRecord.clear();
        orderRecord.mMarketCode = marketCode;
        orderRecord.mStockCode = contractCode;
        String orderTypeString = null;
        // Field 112 starting with '0' gives mMMLB '1', labelled a sell close; any other first char
        // gives '0', labelled a buy close.
        if (jsonrecord.getAsString("112").charAt(0) == '0')
        {
            orderRecord.mMMLB = '1';
            orderTypeString = "卖出平仓";
        } else
        {
            orderRecord.mMMLB = '0';
            orderTypeString = "买入平仓";
        }
        StringBuffer tradeCodeBuffer = new StringBuffer();
        StringBuffer tradeNameBuffer = new StringBuffer();
        int marketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, contractCode, tradeCodeBuffer, tradeNameBuffer);
        PbStockRecord stockRecord = new PbStockRecord();
        // The stock record is filled from the HQ cache for the row's contract, which may differ
        // from the one on screen; a miss leaves it empty and the price check below catches the
        // zero.
        PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, (short) marketID, tradeCodeBuffer.toString(), false);

        int quanPingMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultQuanPingMode_XH", 0);

        String priceText = getPriceByMode(quanPingMode, stockRecord, orderRecord.mMMLB, true);

        // In modes 0 to 2 a price that reads as 0 stops with an alert, so no order with a zero
        // price is sent.
        if ((quanPingMode == 0 || quanPingMode == 2 || quanPingMode == 1) && PbSTD.StringToValue(priceText) == 0)
        {
            PbAlertDialog dialog = new PbAlertDialog(activity).build();
            dialog.setTitle("提示").setMessage("无法获取正确的价格").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                }
            }).show();
            return;
        }
        orderRecord.mWTPrice = priceText;

        orderRecord.mWTSL = volString;
        if (kpbzIndex != 0)
        {
            orderRecord.mKPBZ = '2';
        } else
        {
            orderRecord.mKPBZ = '1';
        }

        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(marketCode);
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketCode);
        orderRecord.mGDZH = gdzh;
        orderRecord.mXWH = xwh;
        orderRecord.mSJType = '0';
        // The setting off sends at once; otherwise a confirm dialog shows name, code, price and
        // amount with the close label.
        if (PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_XH", true) == false)
        {
            sendOrderRecord(orderRecord, true);
        } else
        {
            if (confirmDialog != null)
            {
                confirmDialog.dismiss();
            } else
            {
                confirmDialog = new PbAlertDialog(getActivity()).build();
            }
            confirmDialog.reset();

            confirmDialog.setTitle("委托确认").setOptionContent(nameString, orderRecord.mStockCode, priceText,
                    orderRecord.mWTSL, null).setTradeType(orderTypeString).setCancelable(false).setCanceledOnTouchOutside(
                    false).setPositiveButton("确认全部平仓", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    sendOrderRecord(orderRecord, true);
                }
            })
                    .setNegativeButton("取消", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                        }
                    }).show();
        }
    }

    /**
     * Builds two records from a holding row: a full close, and an open of the same amount with the
     * same mMMLB and mKPBZ '0'. Both are priced by DefaultKJFSMode_XH and handed to
     * PbXhKJFSManager, at once or after confirmation.
     */
    private void reversePosition(int index)
    {
        PbJYDataManager.getInstance().resetOnlineTime();
        JSONObject jsonrecord = getHoldItem(index);
        if (jsonrecord != null)
        {
            boolean personFlag;
            if (PbSTD.StringToValue(jsonrecord.getAsString("112")) == 0)
            {
                personFlag = true;
            } else
            {
                personFlag = false;
            }

            String nameString = jsonrecord.getAsString("64");
            if (nameString == null || nameString.isEmpty())
            {
                nameString = jsonrecord.getAsString("63");
            }
            String contractCode = jsonrecord.getAsString("63");
            String marketCode = jsonrecord.getAsString("54");
            String kpbzType = jsonrecord.getAsString("742");
            char kpbz = '2';
            // A missing or empty flag string keeps the default, as in closeAllPosition.
            if (kpbzType != null && !kpbzType.isEmpty())
            {
                kpbz = kpbzType.charAt(0);
            }
            int kpbzIndex = 0;
            if (kpbz == '1')
            {
                kpbzIndex = 0;
            } else if (kpbz == '2')
            {
                kpbzIndex = 1;
            }
            String volString = jsonrecord.getAsString("137");
            // The amount is derived in the same way as in closeAllPosition and is shared by both
            // legs.
            if (volString.equalsIgnoreCase("-99999999"))
            {
                int miVol = 0;
                if (kpbzIndex == 0)
                {
                    miVol = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(contractCode, marketCode, personFlag, 0);
                } else
                {
                    miVol = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(contractCode, marketCode, personFlag, 0);
                }
                int vol = Integer.valueOf(jsonrecord.getAsString("135")) - miVol;
                if (vol < 0)
                {
                    vol = 0;
                }
                volString = PbSTD.IntToString(vol);
            }
            orderRecord.clear();
            reverseOrderRecord.clear();
            orderRecord.mMarketCode = reverseOrderRecord.mMarketCode = marketCode;
            orderRecord.mStockCode = reverseOrderRecord.mStockCode = contractCode;
            String firOrderTypeString = null;
            String secOrderTypeString = "";
            if (jsonrecord.getAsString("112").charAt(0) == '0')
            {
                orderRecord.mMMLB = '1';
                firOrderTypeString = "卖出平仓";
            } else
            {
                orderRecord.mMMLB = '0';
                firOrderTypeString = "买入平仓";
            }
            if (orderRecord.mMMLB == '0')
            {
                reverseOrderRecord.mMMLB = '0';
                secOrderTypeString = "买入开仓";
            } else if (orderRecord.mMMLB == '1')
            {
                secOrderTypeString = "卖出开仓";
                reverseOrderRecord.mMMLB = '1';
            }
            StringBuffer tradeCodeBuffer = new StringBuffer();
            StringBuffer tradeNameBuffer = new StringBuffer();
            int marketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, contractCode, tradeCodeBuffer, tradeNameBuffer);
            PbStockRecord stockRecord = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, (short) marketID, tradeCodeBuffer.toString(), false);

            int reverseMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_XH", 0);
            String priceText1 = getPriceByMode(reverseMode, stockRecord, orderRecord.mMMLB, false);
            String priceText2 = getPriceByMode(reverseMode, stockRecord, reverseOrderRecord.mMMLB, false);
            // In modes 0 to 2 either price reading as 0 stops both legs.
            if (reverseMode == 0 || reverseMode == 2 || reverseMode == 1)
            {
                float price1Value = PbSTD.StringToValue(priceText1);
                float price2Value = PbSTD.StringToValue(priceText2);
                if (price1Value == 0 || price2Value == 0)
                {
                    PbAlertDialog dialog = new PbAlertDialog(activity).build();
                    dialog.setTitle("提示").setMessage("无法获取正确的价格").setCancelable(false)
                            .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {

                        }
                    }).show();
                    return;
                }
            }
            orderRecord.mWTPrice = priceText1;
            reverseOrderRecord.mWTPrice = priceText2;
            orderRecord.mWTSL = reverseOrderRecord.mWTSL = volString;
            if (kpbzIndex != 0)
            {
                orderRecord.mKPBZ = '2';
            } else
            {
                orderRecord.mKPBZ = '1';
            }
            reverseOrderRecord.mKPBZ = '0';
            String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(marketCode);
            String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketCode);
            orderRecord.mGDZH = gdzh;
            orderRecord.mXWH = xwh;
            orderRecord.mSJType = '0';
            reverseOrderRecord.mGDZH = gdzh;
            reverseOrderRecord.mXWH = xwh;
            reverseOrderRecord.mSJType = '0';
            if (confirmDialog != null)
            {
                confirmDialog.dismiss();
            } else
            {
                confirmDialog = new PbAlertDialog(getActivity()).build();
            }
            confirmDialog.reset();
            // The cid is captured when the dialog is built, so the confirm click uses the account
            // that was current then.
            final int currentCid = PbJYDataManager.getInstance().getCurrentCid();
            if (PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_XH", true) == false)
            {
                PbXhKJFSManager.getInstance().setRecords(orderRecord, reverseOrderRecord);
                PbXhKJFSManager.getInstance().startReverse(requestModuleNo, requestFuncNo, currentCid);
            } else
            {
                confirmDialog.setTitle("委托确认").setOptionContent(nameString, orderRecord.mStockCode, orderRecord.mWTPrice,
                        orderRecord.mWTSL, null).setTradeType(firOrderTypeString).showFsLayout2().setFs2Content(nameString,
                        reverseOrderRecord.mStockCode, reverseOrderRecord.mWTPrice,
                        reverseOrderRecord.mWTSL).setFs2TradeType(secOrderTypeString).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认快捷反手", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        PbXhKJFSManager.getInstance().setRecords(orderRecord, reverseOrderRecord);
                        PbXhKJFSManager.getInstance().startReverse(requestModuleNo, requestFuncNo, currentCid);
                    }
                })
                        .setNegativeButton("取消", new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                            }
                        }).show();
            }
        }
    }

    private void selectSelfStock(PbNameTableItem item)
    {
        // Clears detail and trend data, makes the self-list item the current option and loads it
        // with fixed false.
        clearDealData();
        clearTrendData();
        PbCodeInfo record = new PbCodeInfo();
        record.MarketID = item.MarketID;
        record.ContractID = item.ContractID;
        record.GroupFlag = item.GroupFlag;
        record.ContractName = item.ContractName;
        record.GroupFlag = item.GroupFlag;
        currentCodeInfo = record;
        PbGlobalData.getInstance().setCurrentOption(currentCodeInfo);

        JSONArray holdArray = null;
        JSONObject holdObject = getHoldStockData();
        if (holdObject != null)
        {
            holdArray = (JSONArray) holdObject.get("data");
        }
        onCodeChanged("",false,currentCodeInfo);
    }

    /**
     * Returns the amount of the last row matching the contract's code and market id, with
     * "-99999999" derived as in closeAllPosition and "0" turned into ""; a null list or contract
     * gives null.
     */
    @Deprecated
    @Nullable
    private String getHoldCountForCode(PbCodeInfo codeInfo, JSONArray holdArray)
    {
        String holdCount = "0";
        if (holdArray == null || codeInfo == null)
        {
            return null;
        }
        for (int i = 0; i < holdArray.size(); ++i)
        {
            JSONObject jsonrecord = (JSONObject)holdArray.get(i);
            String contractId = jsonrecord.getAsString("63");
            String marketCode = jsonrecord.getAsString("54");
            if(contractId.equalsIgnoreCase(codeInfo.ContractID) && marketCode.equalsIgnoreCase(String.valueOf(codeInfo.MarketID)))
            {
                holdCount = jsonrecord.getAsString("137");
                boolean personFlag;
                if (PbSTD.StringToValue(jsonrecord.getAsString("112")) == 0)
                {
                    personFlag = true;
                } else
                {
                    personFlag = false;
                }
                String kpbzString = jsonrecord.getAsString("742");
                char kpbz = '2';
                if (kpbzString != null)
                {
                    kpbz = kpbzString.charAt(0);
                }
                int kpbzIndex = 0;
                if (kpbz == '1')
                {
                    kpbzIndex = 0;
                } else if (kpbz == '2')
                {
                    kpbzIndex = 1;
                }
                if (holdCount.equalsIgnoreCase("-99999999"))
                {
                    int miVol = 0;
                    if (kpbzIndex == 0)
                    {
                        miVol = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(contractId, marketCode, personFlag, 0);
                    } else
                    {
                        miVol = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(contractId, marketCode, personFlag, 0);
                    }
                    int vol = Integer.valueOf(jsonrecord.getAsString("135")) - miVol;
                    if (vol < 0)
                    {
                        vol = 0;
                    }
                    holdCount = PbSTD.IntToString(vol);
                }
            }
        }
        if(holdCount.equalsIgnoreCase("0"))
        {
            holdCount = "";
        }
        return holdCount;
    }

    /**
     * Checks the price and amount boxes, maps the pressed button and current mode to
     * orderDirection and orderOffset, then either sends directly or opens a confirm dialog; ZD
     * mode first splits the amount into close and open parts.
     */
    private void placeOrder(int actionType)
    {
        if (null == currentStockRecord)
        {
            return;
        }
        String actionTitle = "";
        String confirmText = "";
        boolean shouldSplit = false;
        PbJYDataManager.getInstance().resetOnlineTime();


        // An empty price or amount shows an alert and sends nothing.
        if (priceInput.getText().toString().isEmpty())
        {
            PbAlertDialog dialog = new PbAlertDialog(activity).build();
            dialog.setTitle("提示").setMessage("请输入委托价格").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                }
            }).show();
            return;
        }
        String sl = amountInput.getText().toString();
        if (sl.isEmpty())
        {
            PbAlertDialog dialog = new PbAlertDialog(activity).build();
            dialog.setTitle("提示").setMessage("请输入委托数量").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                }
            }).show();
            return;
        }
        // Index markets send a plain buy ('0') or sell ('1') with offset '0'; otherwise the
        // futures mode picks the offset and ZD turns on the split path.
        if (actionType == BUY_IN_OPEN_ACTION)
        {
            if (PbDataTools.isIndexMarket(currentStockRecord.MarketID))
            {
                orderDirection = '0';
                orderOffset = '0';
                actionTitle = "买入";
                confirmText = "确认买入";
            }
            else if (currentQhMode == QH_ZD_MODE)
            {
                orderDirection = '0';
                orderOffset = '0';
                shouldSplit = true;
                actionTitle = "买入开仓";
                confirmText = "确认自动买入开仓";
            } else if (currentQhMode == QH_KC_MODE)
            {
                orderDirection = '0';
                orderOffset = '0';
                actionTitle = "买入开仓";
                confirmText = "确认买入开仓";
            } else if (currentQhMode == QH_PC_MODE)
            {
                orderDirection = '0';
                orderOffset = '1';
                actionTitle = "买入平仓";
                confirmText = "确认买入平仓";
            } else if (currentQhMode == QH_PJ_MODE)
            {
                orderDirection = '0';
                orderOffset = '2';
                actionTitle = "买入平今";
                confirmText = "确认买入平今";
            }
        } else if (actionType == SELL_IN_OPEN_ACTION)
        {
            if (PbDataTools.isIndexMarket(currentStockRecord.MarketID))
            {
                orderDirection = '1';
                orderOffset = '0';
                actionTitle = "卖出";
                confirmText = "确认卖出";
            }
            else if (currentQhMode == QH_ZD_MODE)
            {
                orderDirection = '1';
                orderOffset = '0';
                shouldSplit = true;
                actionTitle = "卖出开仓";
                confirmText = "确认自动卖出开仓";
            } else if (currentQhMode == QH_KC_MODE)
            {
                orderDirection = '1';
                orderOffset = '0';
                actionTitle = "卖出开仓";
                confirmText = "确认卖出开仓";
            } else if (currentQhMode == QH_PC_MODE)
            {
                orderDirection = '1';
                orderOffset = '1';
                actionTitle = "卖出平仓";
                confirmText = "确认卖出平仓";
            } else if (currentQhMode == QH_PJ_MODE)
            {
                orderDirection = '1';
                orderOffset = '2';
                actionTitle = "卖出平今";
                confirmText = "确认卖出平今";
            }
        }
        // Non-split orders: the price from getOrderPrice is rejected when it reads as 0 in modes 0
        // to 2.
        if (shouldSplit == false)
        {
            String orderPrice = getOrderPrice(orderDirection);
            if ((orderPriceMode == 0 || orderPriceMode == 2 || orderPriceMode == 1) && PbSTD.StringToValue(orderPrice) == 0)
            {
                PbAlertDialog dialog = new PbAlertDialog(activity).build();
                dialog.setTitle("提示").setMessage("无法获取正确的价格").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {

                    }
                }).show();
                return;
            }
            orderPriceText = orderPrice;
            // A price text equal to the market-price label is replaced by marketPriceText when
            // that is set.
            if (marketPriceText != null && !marketPriceText.isEmpty() && orderPriceText.equalsIgnoreCase("市价"))
            {
                orderPriceText = marketPriceText;
            }

            // With confirmation off, sendOrder runs at once using the fields just set.
            if (PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_XH", true) == false)
            {
                sendOrder();
                return;
            }

            if (confirmDialog != null)
            {
                confirmDialog.dismiss();
            } else
            {
                confirmDialog = new PbAlertDialog(getActivity()).build();
            }
            confirmDialog.reset();

            confirmDialog.setTitle("委托确认").setOptionContent(currentStockRecord.ContractName, currentStockRecord.ExchContractID,
                    orderPriceText, sl, null).setTradeType(actionTitle).setCancelable(false).setCanceledOnTouchOutside(
                    false).setPositiveButton(confirmText, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    sendOrder();
                }
            })
                    .setNegativeButton("取消", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                        }
                    }).show();
         } else
        {
            // 判断是否有平仓数量
            String orderPrice = getOrderPrice(orderDirection);
            if ((orderPriceMode == 0 || orderPriceMode == 2 || orderPriceMode == 1) && PbSTD.StringToValue(orderPrice) == 0)
            {
                PbAlertDialog dialog = new PbAlertDialog(activity).build();
                dialog.setTitle("提示").setMessage("无法获取正确的价格").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                    }
                }).show();
                return;
            }
            orderPriceText = orderPrice;
            if (marketPriceText != null && !marketPriceText.isEmpty() && orderPriceText.equalsIgnoreCase("市价"))
            {
                orderPriceText = marketPriceText;
            }

            // ZD orders: a record for the whole amount is built with the trade market, code and
            // account of the current contract, then split by prepareAutoCloseRecords.
            PbTradeLocalRecord autoRecord = new PbTradeLocalRecord();
            String tradeMarketCode = PbTradeData.GetTradeMarketFromHQMarket(currentStockRecord.MarketID, currentStockRecord.GroupOffset);
            String machineCode = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(tradeMarketCode);
            String orgNo = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tradeMarketCode);
            String targetCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(currentStockRecord.ContractID, currentStockRecord.ExchContractID, currentStockRecord.MarketID);
            autoRecord.mMarketCode = tradeMarketCode;
            autoRecord.mStockCode = targetCode;
            autoRecord.mMMLB = orderDirection;
            autoRecord.mKPBZ = orderOffset;
            autoRecord.mWTSL = amountInput.getText().toString();
            autoRecord.mWTPrice = orderPriceText;
            autoRecord.mGDZH = machineCode;
            autoRecord.mXWH = orgNo;
            prepareAutoCloseRecords(autoRecord);
            // Without confirmation each part with a positive amount is sent in the order
            // close-today, close, open; the whole record goes out only when all three parts are
            // zero.
            if (PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_XH", true) == false)
            {
                if (Integer.valueOf(closeTodayRecord.mWTSL) > 0)
                {
                    sendSplitOrder(closeTodayRecord);
                }
                if (Integer.valueOf(closeOrderRecord.mWTSL) > 0)
                {
                    sendSplitOrder(closeOrderRecord);
                }
                if (Integer.valueOf(openRemainderRecord.mWTSL) > 0)
                {
                    sendSplitOrder(openRemainderRecord);
                }
                if (Integer.valueOf(closeTodayRecord.mWTSL) <= 0
                        && Integer.valueOf(closeOrderRecord.mWTSL) <= 0
                        && Integer.valueOf(openRemainderRecord.mWTSL) <= 0)
                {
                    sendSplitOrder(autoRecord);
                }
            } else
            {
                if (confirmDialog != null)
                {
                    confirmDialog.dismiss();
                } else
                {
                    confirmDialog = new PbAlertDialog(getActivity()).build();
                }
                confirmDialog.reset();
                showAutoCloseConfirm(autoRecord);
            }
        }
    }

    /**
     * Fills the shared confirm dialog with the parts that have a positive amount, e.g. close-today
     * plus open gives mask 4 | 1 = 5 and count 2. With all three parts at zero no dialog is shown.
     */
    private void showAutoCloseConfirm(PbTradeLocalRecord record)
    {
        int count = 0;
        // bit 4: close today, bit 2: close, bit 1: open
        byte mask = 0;
        final PbTradeLocalRecord firstRecord = new PbTradeLocalRecord();
        final PbTradeLocalRecord secondRecord = new PbTradeLocalRecord();
        new PbTradeLocalRecord();
        if (Integer.valueOf(closeTodayRecord.mWTSL) > 0)
        {
            count = 1;
            mask = (byte) 4;
        }
        if (Integer.valueOf(closeOrderRecord.mWTSL) > 0)
        {
            count++;
            mask |= 2;
        }
        if (Integer.valueOf(openRemainderRecord.mWTSL) > 0)
        {
            count++;
            mask |= 1;
        }
        String secondTypeString;
        String firstTypeString;
        // Three parts: the dialog's callback sends the shared records themselves, so the values
        // read are those present when the button is pressed.
        if (count == 3)
        {
            if (closeTodayRecord.mMMLB == '0')
            {
                firstTypeString = "买入平今";
            } else if (closeTodayRecord.mMMLB == '1')
            {
                firstTypeString = "卖出平今";
            } else
            {
                firstTypeString = "";
            }
            if (closeOrderRecord.mMMLB == '0')
            {
                secondTypeString = "买入平仓";
            } else if (closeOrderRecord.mMMLB == '1')
            {
                secondTypeString = "卖出平仓";
            } else
            {
                secondTypeString = "";
            }
            String thirdTypeString = openRemainderRecord.mMMLB == '0' ? "买入开仓" : openRemainderRecord.mMMLB == '1' ? "卖出开仓" : "";
            confirmDialog.setTitle("委托确认").setOptionContent(currentStockRecord.ContractName, currentStockRecord.ExchContractID,
                    closeTodayRecord.mWTPrice, closeTodayRecord.mWTSL, null).setTradeType(firstTypeString)
                    .showFsLayout2().setFs2Content(currentStockRecord.ContractName, currentStockRecord.ExchContractID,
                    closeOrderRecord.mWTPrice, closeOrderRecord.mWTSL).setFs2TradeType(secondTypeString).showFsLayout()
                    .setFsContent(currentStockRecord.ContractName, currentStockRecord.ExchContractID,
                    openRemainderRecord.mWTPrice, openRemainderRecord.mWTSL).setFsTradeType(thirdTypeString)
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认自动净仓", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    sendSplitOrder(closeTodayRecord);
                    sendSplitOrder(closeOrderRecord);
                    sendSplitOrder(openRemainderRecord);
                }
            }).setNegativeButton("取消", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            }).show();
        } else
        {
            secondTypeString = "";
            firstTypeString = "";
        }
        // Two parts are copied into the final firstRecord and secondRecord, so rebuilding the
        // shared records later does not change what this dialog sends.
        if (count == 2)
        {
            firstRecord.clear();
            secondRecord.clear();
            if (mask == 6)
            {
                firstRecord.copy(closeTodayRecord);
                secondRecord.copy(closeOrderRecord);
                if (closeTodayRecord.mMMLB == '0')
                {
                    firstTypeString = "买入平今";
                } else if (closeTodayRecord.mMMLB == '1')
                {
                    firstTypeString = "卖出平今";
                }
                if (closeOrderRecord.mMMLB == '0')
                {
                    secondTypeString = "买入平仓";
                } else if (closeOrderRecord.mMMLB == '1')
                {
                    secondTypeString = "卖出平仓";
                }
            } else if (mask == 5)
            {
                firstRecord.copy(closeTodayRecord);
                secondRecord.copy(openRemainderRecord);
                if (closeTodayRecord.mMMLB == '0')
                {
                    firstTypeString = "买入平今";
                } else if (closeTodayRecord.mMMLB == '1')
                {
                    firstTypeString = "卖出平今";
                }
                if (openRemainderRecord.mMMLB == '0')
                {
                    secondTypeString = "买入开仓";
                } else if (openRemainderRecord.mMMLB == '1')
                {
                    secondTypeString = "卖出开仓";
                }
            } else if (mask == 3)
            {
                firstRecord.copy(closeOrderRecord);
                secondRecord.copy(openRemainderRecord);
                if (closeOrderRecord.mMMLB == '0')
                {
                    firstTypeString = "买入平仓";
                } else if (closeOrderRecord.mMMLB == '1')
                {
                    firstTypeString = "卖出平仓";
                }
                if (openRemainderRecord.mMMLB == '0')
                {
                    secondTypeString = "买入开仓";
                } else if (openRemainderRecord.mMMLB == '1')
                {
                    secondTypeString = "卖出开仓";
                }
            }
            confirmDialog.setTitle("委托确认").setOptionContent(currentStockRecord.ContractName, currentStockRecord.ExchContractID,
                    firstRecord.mWTPrice, firstRecord.mWTSL, null).setTradeType(firstTypeString).showFsLayout2()
                    .setFs2Content(currentStockRecord.ContractName, currentStockRecord.ExchContractID,
                    secondRecord.mWTPrice, secondRecord.mWTSL).setFs2TradeType(secondTypeString)
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认自动净仓", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    sendSplitOrder(firstRecord);
                    sendSplitOrder(secondRecord);
                }
            }).setNegativeButton("取消", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            }).show();
        }
        // One part: mask 4, 2 or 1 picks close-today, close or open, copied into firstRecord with
        // its label.
        if (count == 1)
        {
            firstRecord.clear();
            if (mask == 4)
            {
                firstRecord.copy(closeTodayRecord);
                if (closeTodayRecord.mMMLB == '0')
                {
                    firstTypeString = "买入平今";
                } else if (closeTodayRecord.mMMLB == '1')
                {
                    firstTypeString = "卖出平今";
                }
            } else if (mask == 2)
            {
                firstRecord.copy(closeOrderRecord);
                if (closeOrderRecord.mMMLB == '0')
                {
                    firstTypeString = "买入平仓";
                } else if (closeOrderRecord.mMMLB == '1')
                {
                    firstTypeString = "卖出平仓";
                }
            } else if (mask == 1)
            {
                firstRecord.copy(openRemainderRecord);
                if (openRemainderRecord.mMMLB == '0')
                {
                    firstTypeString = "买入开仓";
                } else if (openRemainderRecord.mMMLB == '1')
                {
                    firstTypeString = "卖出开仓";
                }
            }
            confirmDialog.setTitle("委托确认").setOptionContent(currentStockRecord.ContractName, currentStockRecord.ExchContractID,
                    firstRecord.mWTPrice, firstRecord.mWTSL, null).setTradeType(firstTypeString)
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认自动净仓", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    sendSplitOrder(firstRecord);
                }
            }).setNegativeButton("取消", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            }).show();
        }
    }

    /**
     * Splits record's amount into close-today, close and open parts using the holding rows of the
     * same code and market on the side opposite the order; the part that cannot be closed is
     * opened.
     */
    private void prepareAutoCloseRecords(PbTradeLocalRecord record)
    {
        closeOrderRecord.clear();
        closeTodayRecord.clear();
        openRemainderRecord.clear();
        closeOrderRecord.mWTSL = "0";
        closeTodayRecord.mWTSL = "0";
        openRemainderRecord.mWTSL = "0";
        JSONObject holdObject = getHoldStockData();
        int closeVol;
        int closeTodayVol;
        if (holdObject != null)
        {
            JSONArray holdArray = (JSONArray) holdObject.get("data");
            // Holding data without a "data" array means nothing to close, so the whole record
            // becomes the open part.
            if (holdArray == null)
            {
                openRemainderRecord.mStockCode = record.mStockCode;
                openRemainderRecord.mMarketCode = record.mMarketCode;
                openRemainderRecord.mWTPrice = record.mWTPrice;
                openRemainderRecord.mKPBZ = record.mKPBZ;
                openRemainderRecord.mMMLB = record.mMMLB;
                openRemainderRecord.mGDZH = record.mGDZH;
                openRemainderRecord.mXWH = record.mXWH;
                openRemainderRecord.mSJType = record.mSJType;
                openRemainderRecord.mWTSL = record.mWTSL;
                return;
            }
            closeVol = 0;
            closeTodayVol = 0;
            boolean matched = false;
            for (int i = 0; i < holdArray.size(); i++)
            {
                JSONObject jsonrecord = (JSONObject) holdArray.get(i);
                String code = jsonrecord.getAsString("63");
                String market = jsonrecord.getAsString("54");
                String direction = jsonrecord.getAsString("112");
                // a position in the opposite direction of the order
                char holdDirection = record.mMMLB == '1' ? '0' : '1';
                if (record.mStockCode.equalsIgnoreCase(code) && record.mMarketCode.equalsIgnoreCase(market)
                        && holdDirection == direction.charAt(0))
                {
                    closeTodayRecord.mStockCode = code;
                    closeTodayRecord.mMarketCode = market;
                    closeOrderRecord.mStockCode = code;
                    closeOrderRecord.mMarketCode = market;
                    openRemainderRecord.mStockCode = code;
                    openRemainderRecord.mMarketCode = market;
                    // In markets that support close-today, a row flagged '2' (or with no flag)
                    // feeds closeTodayRecord with kind '2' and other rows feed closeOrderRecord
                    // with kind '1'; elsewhere every match feeds closeOrderRecord. A later match
                    // of the same kind replaces the earlier amount.
                    if (PbTradeData.IsTradeMarketSupportPingJin(record.mMarketCode))
                    {
                        char kpbz = '2';
                        String kpbzType = jsonrecord.getAsString("742");
                        if (kpbzType != null && !kpbzType.isEmpty())
                        {
                            kpbz = kpbzType.charAt(0);
                        }
                        if (kpbz == '2')
                        {
                            boolean personFlag = PbSTD.StringToValue(jsonrecord.getAsString("112")) == 0;
                            closeTodayRecord.mWTPrice = record.mWTPrice;
                            openRemainderRecord.mWTPrice = record.mWTPrice;
                            String volString = jsonrecord.getAsString("137");
                            if (volString.equalsIgnoreCase("-99999999"))
                            {
                                int miVol = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market, personFlag, 0);
                                int vol = Integer.valueOf(jsonrecord.getAsString("135")) - miVol;
                                if (vol < 0)
                                {
                                    vol = 0;
                                }
                                volString = PbSTD.IntToString(vol);
                            }
                            closeTodayVol = Integer.valueOf(volString);
                            closeTodayRecord.mKPBZ = '2';
                            closeTodayRecord.mMMLB = record.mMMLB;
                            openRemainderRecord.mKPBZ = record.mKPBZ;
                            openRemainderRecord.mMMLB = record.mMMLB;
                            closeTodayRecord.mGDZH = record.mGDZH;
                            closeTodayRecord.mXWH = record.mXWH;
                            closeTodayRecord.mSJType = record.mSJType;
                            openRemainderRecord.mGDZH = record.mGDZH;
                            openRemainderRecord.mXWH = record.mXWH;
                            openRemainderRecord.mSJType = record.mSJType;
                        } else
                        {
                            boolean personFlag = PbSTD.StringToValue(jsonrecord.getAsString("112")) == 0;
                            closeOrderRecord.mWTPrice = record.mWTPrice;
                            openRemainderRecord.mWTPrice = record.mWTPrice;
                            String volString = jsonrecord.getAsString("137");
                            if (volString.equalsIgnoreCase("-99999999"))
                            {
                                int miVol = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market, personFlag, 0);
                                int vol = Integer.valueOf(jsonrecord.getAsString("135")) - miVol;
                                if (vol < 0)
                                {
                                    vol = 0;
                                }
                                volString = PbSTD.IntToString(vol);
                            }
                            closeVol = Integer.valueOf(volString);
                            closeOrderRecord.mKPBZ = '1';
                            closeOrderRecord.mMMLB = record.mMMLB;
                            openRemainderRecord.mKPBZ = record.mKPBZ;
                            openRemainderRecord.mMMLB = record.mMMLB;
                            closeOrderRecord.mGDZH = record.mGDZH;
                            closeOrderRecord.mXWH = record.mXWH;
                            closeOrderRecord.mSJType = record.mSJType;
                            openRemainderRecord.mGDZH = record.mGDZH;
                            openRemainderRecord.mXWH = record.mXWH;
                            openRemainderRecord.mSJType = record.mSJType;
                        }
                        matched = true;
                    } else
                    {
                        boolean personFlag = PbSTD.StringToValue(jsonrecord.getAsString("112")) == 0;
                        closeOrderRecord.mWTPrice = record.mWTPrice;
                        openRemainderRecord.mWTPrice = record.mWTPrice;
                        String volString = jsonrecord.getAsString("137");
                        if (volString.equalsIgnoreCase("-99999999"))
                        {
                            int miVol = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market, personFlag, 0);
                            int vol = Integer.valueOf(jsonrecord.getAsString("135")) - miVol;
                            if (vol < 0)
                            {
                                vol = 0;
                            }
                            volString = PbSTD.IntToString(vol);
                        }
                        closeVol = Integer.valueOf(volString);
                        closeOrderRecord.mKPBZ = '1';
                        closeOrderRecord.mMMLB = record.mMMLB;
                        openRemainderRecord.mKPBZ = record.mKPBZ;
                        openRemainderRecord.mMMLB = record.mMMLB;
                        closeOrderRecord.mGDZH = record.mGDZH;
                        closeOrderRecord.mXWH = record.mXWH;
                        closeOrderRecord.mSJType = record.mSJType;
                        openRemainderRecord.mGDZH = record.mGDZH;
                        openRemainderRecord.mXWH = record.mXWH;
                        openRemainderRecord.mSJType = record.mSJType;
                        matched = true;
                    }
                }
            }
            if (!matched)
            {
                openRemainderRecord.mStockCode = record.mStockCode;
                openRemainderRecord.mMarketCode = record.mMarketCode;
                openRemainderRecord.mWTSL = record.mWTSL;
                openRemainderRecord.mWTPrice = record.mWTPrice;
                openRemainderRecord.mKPBZ = record.mKPBZ;
                openRemainderRecord.mMMLB = record.mMMLB;
                openRemainderRecord.mGDZH = record.mGDZH;
                openRemainderRecord.mXWH = record.mXWH;
                openRemainderRecord.mSJType = record.mSJType;
            }
        } else
        {
            closeVol = 0;
            closeTodayVol = 0;
        }
        // Caps the close parts at the order amount, close-today first. e.g. order 10, close-today
        // 4, close 8: 10 < 12 and 10 > 4, so close becomes 6 and open 0. Order 3: close 0,
        // close-today 3. Order 15: open 15 - 4 - 8 = 3.
        int totalVol = Integer.valueOf(record.mWTSL);
        if (totalVol < closeTodayVol + closeVol)
        {
            if (totalVol > closeTodayVol)
            {
                closeVol = totalVol - closeTodayVol;
            } else
            {
                closeVol = 0;
                closeTodayVol = totalVol;
            }
        }
        int openVol = totalVol - closeTodayVol - closeVol;
        closeTodayRecord.mWTSL = String.valueOf(closeTodayVol);
        closeOrderRecord.mWTSL = String.valueOf(closeVol);
        openRemainderRecord.mWTSL = String.valueOf(openVol);
    }

    /**
     * Sends the current contract's order from the amount box with orderDirection, orderOffset and
     * orderPriceText, which placeOrder must have set; the trade market, account and trade code
     * come from the current stock record.
     */
    private void sendOrder()
    {
        if(currentStockRecord != null)
        {
            String marketCode = PbTradeData.GetTradeMarketFromHQMarket(currentStockRecord.MarketID, currentStockRecord.GroupOffset);
            String machineCode = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(marketCode);
            String orgNo = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketCode);
            String targetCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(currentStockRecord.ContractID, currentStockRecord.ExchContractID, currentStockRecord.MarketID);
            int splitCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_XH", 0);
            int totalCount = PbSTD.StringToInt(amountInput.getText().toString());
            // With split count 3 and amount 10, four requests of 3, 3, 3 and 1 go out, each id
            // tracked in splitRequestIds; a split count of 0, or one not below the amount, sends
            // one request into slot 5.
            if (splitCount > 0 && splitCount < totalCount)
            {
                if (splitRequestIds == null)
                {
                    splitRequestIds = new ArrayList<Integer>();
                }
                splitRequestIds.clear();
                while (totalCount > 0)
                {
                    int vol = (totalCount > splitCount) ? splitCount : totalCount;
                    totalCount -= vol;
                    String vols = PbSTD.IntToString(vol);
                    int taskid = PbJYDataManager.getInstance().Request_WT(-1, requestModuleNo, requestFuncNo,
                            marketCode, targetCode, orderDirection, orderOffset, vols, orderPriceText,
                            machineCode, orgNo, 0, getKpFlag());
                    splitRequestIds.add(taskid);
                    try
                    {
                        // The calling thread sleeps m_wtIntervalTime ms between chunks.
                        Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                showSendingLoading();
            } else
            {
                requestIds[5] = PbJYDataManager.getInstance().Request_WT(-1, requestModuleNo, requestFuncNo,
                        marketCode, targetCode, orderDirection, orderOffset, amountInput.getText().toString(), orderPriceText,
                        machineCode, orgNo, 0, getKpFlag());
                showSendingLoading();
            }
        }
    }

    /**
     * Sends a prepared record with the same chunk rule as sendOrder, using the record's own
     * fields, mBDFlag and mSJType; every call clears splitRequestIds before adding its chunks.
     */
    private void sendSplitOrder(PbTradeLocalRecord aRecord)
    {
        int splitCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_XH", 0);
        int totalCount = PbSTD.StringToInt(aRecord.mWTSL);
        if (splitCount > 0 && splitCount < totalCount)
        {
            if (splitRequestIds == null)
            {
                splitRequestIds = new ArrayList<Integer>();
            }
            splitRequestIds.clear();
            while (totalCount > 0)
            {
                int vol = (totalCount > splitCount) ? splitCount : totalCount;
                totalCount -= vol;
                String vols = PbSTD.IntToString(vol);
                int taskid = PbJYDataManager.getInstance().Request_WT(-1, requestModuleNo, requestFuncNo,
                        aRecord.mMarketCode, aRecord.mStockCode, aRecord.mMMLB, aRecord.mKPBZ,
                        vols, aRecord.mWTPrice, aRecord.mGDZH, aRecord.mXWH, aRecord.mBDFlag, aRecord.mSJType);
                splitRequestIds.add(taskid);
                try
                {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            showSendingLoading();
        } else
        {
            requestIds[5] = PbJYDataManager.getInstance().Request_WT(-1, requestModuleNo, requestFuncNo,
                    aRecord.mMarketCode, aRecord.mStockCode, aRecord.mMMLB, aRecord.mKPBZ, aRecord.mWTSL, aRecord.mWTPrice,
                    aRecord.mGDZH, aRecord.mXWH, aRecord.mBDFlag, aRecord.mSJType);
            showSendingLoading();
        }
    }

    /**
     * Looks up wtbh in the cancelable list and sends a cancel for the first matching row whose
     * status passes isNotSpecialTradeType, then returns; matching rows that fail the status check
     * are logged and skipped.
     */
    public void resendEntrust(PbTradeLocalRecord aRecord, String wtbh)
    {
        JSONArray jsonArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();

        if (jsonArray != null)
        {
            PbLog.d("WTCD", "drwt" + jsonArray.size());
            for (int i = 0; i < jsonArray.size(); i++)
            {
                JSONObject jsonrecord = (JSONObject) jsonArray.get(i);
                String tempWTBH = jsonrecord.getAsString("65");
                aRecord.mStockCode = jsonrecord.getAsString("63");
                String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(aRecord.mMarketCode);
                if (tempWTBH.equalsIgnoreCase(wtbh)) //相同委托单号
                {
                    if (PbDataTools.isNotSpecialTradeType(jsonrecord.getAsString("156")))  //可撤委托
                    {
                        aRecord.mWTBH = jsonrecord.getAsString("65");
                        aRecord.mWTSHJ = jsonrecord.getAsString("160");
                        aRecord.mGDZH = aRecord.mGDZH;
                        aRecord.mMarketCode = jsonrecord.getAsString("54");
                        aRecord.mXWH = xwh;
                        aRecord.mXDXW = jsonrecord.getAsString("162");
                        aRecord.mWTZT = jsonrecord.getAsString("156");
                        aRecord.mWTZTMC = jsonrecord.getAsString("157");
                        aRecord.mBiaodiCode = jsonrecord.getAsString("121");
                        aRecord.mBiaodiMC = jsonrecord.getAsString("122");
                        aRecord.mWTPrice = jsonrecord.getAsString("129");
                        aRecord.mWTSL = jsonrecord.getAsString("130");
                        String bdFlag = jsonrecord.getAsString("44");
                        PbLog.d("WTCD", aRecord.mWTBH);
                        requestIds[12] = PbJYDataManager.getInstance().Request_WTCD(-1, requestModuleNo, requestFuncNo, aRecord.mWTBH, aRecord.mWTSHJ, aRecord.mGDZH, aRecord.mMarketCode, aRecord.mStockCode, aRecord.mXWH, aRecord.mXDXW, bdFlag);
                        return;
                    }
                    PbLog.d("WTCD", "drwtcontinuetempWTBH");
                }
            }
        }
    }

    /**
     * Sends a prepared record with the GFD time condition, the ANY volume condition and fixed
     * extra arguments, split by the same chunk rule. needSplitRequestIds true makes chunk ids
     * tracked and puts an unsplit id into slot 10.
     */
    public void sendOrderRecord(PbTradeLocalRecord aRecord, boolean needSplitRequestIds)
    {
        int splitCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_XH", 0);
        int totalCount = PbSTD.StringToInt(aRecord.mWTSL);
        String marketCode = aRecord.mMarketCode;
        String contractCode = aRecord.mStockCode;
        if (splitCount > 0 && splitCount < totalCount)
        {
            if (needSplitRequestIds)
            {
                if (splitRequestIds == null)
                {
                    splitRequestIds = new ArrayList<Integer>();
                }
                splitRequestIds.clear();
            }
            while (totalCount > 0)
            {
                int vol = (totalCount > splitCount) ? splitCount : totalCount;
                totalCount -= vol;
                String vols = PbSTD.IntToString(vol);
                char protectFlag = PbJYDefine.TIME_CONDITION_GFD;
                char refPriceType = PbJYDefine.VOLUME_CONDITION_ANY;
                int taskid = PbJYDataManager.getInstance().Request_WT(-1, requestModuleNo, requestFuncNo,
                        marketCode, contractCode, aRecord.mMMLB, aRecord.mKPBZ, vols, aRecord.mWTPrice,
                        aRecord.mGDZH, aRecord.mXWH, aRecord.mBDFlag, aRecord.mSJType, '2', protectFlag, refPriceType, '1', "0");
                if (needSplitRequestIds)
                {
                    splitRequestIds.add(taskid);
                }
                try
                {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            showSendingLoading();
        } else
        {
            char protectFlag = PbJYDefine.TIME_CONDITION_GFD;
            char refPriceType = PbJYDefine.VOLUME_CONDITION_ANY;
            if (needSplitRequestIds)
            {
                requestIds[10] = PbJYDataManager.getInstance().Request_WT(-1, requestModuleNo, requestFuncNo,
                        marketCode, contractCode, aRecord.mMMLB, aRecord.mKPBZ, aRecord.mWTSL, aRecord.mWTPrice,
                        aRecord.mGDZH, aRecord.mXWH, aRecord.mBDFlag, aRecord.mSJType, '2', protectFlag, refPriceType, '1', "0");
            }
            showSendingLoading();
        }
    }

    /**
     * Finds the current contract in the step list by converted code and trade market; its field
     * 245 becomes priceUnit and, stripped of trailing zeros by subZeroAndDot, the text of both
     * step labels. No match leaves priceUnit 0 and the labels as they were.
     */
    private void updatePriceStep()
    {
        priceUnit = 0;
        if(currentStockRecord != null)
        {
            String contractId = currentStockRecord.ContractID;
            String marketCode = PbTradeData.GetTradeMarketFromHQMarket(currentStockRecord.MarketID, currentStockRecord.GroupOffset);
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData != null)
            {
                JSONObject dic = tradeData.GetStepOptionDealedList();
                JSONArray jsonArray = (JSONArray) dic.get("data");
                if (jsonArray != null)
                {
                    int size = jsonArray.size();
                    for (int i = 0; i < size; ++i)
                    {
                        JSONObject jsonrecord = (JSONObject) jsonArray.get(i);
                        String code = jsonrecord.getAsString("54");
                        String symbol = jsonrecord.getAsString("63");
                        StringBuffer codeBuffer = new StringBuffer();
                        StringBuffer nameBuffer = new StringBuffer();
                        PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(code, symbol, codeBuffer, nameBuffer);
                        if (codeBuffer.toString().equalsIgnoreCase(contractId) && code.equalsIgnoreCase(marketCode))
                        {
                            String unitStr = jsonrecord.getAsString("245");
                            priceUnit = PbSTD.StringToValue(unitStr);

                            String valueString = PbSTD.subZeroAndDot(unitStr);
                            downStepView.setText(valueString);
                            upStepView.setText(valueString);
                            break;
                        }
                    }
                }
            }

        }
    }

    /**
     * Price for closing or reversing from a setting mode: 0 takes the opposite-side quote (field
     * 72 for '1', else 73), shifted a step when the matching super setting is on; 1 field 5; 2 the
     * same-side quote; 3 and 4 fields 70 and 71; others "".
     */
    private String getPriceByMode(int byMode, PbStockRecord stockRecord, char buyOrSell, boolean isQuanPing) {
        String priceText = "";
        switch (byMode) {
            case 0:
            {
                boolean superMode ;
                if(isQuanPing)
                {
                    superMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_XH", false);
                }
                else
                {
                    superMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_XH", false);
                }
                // Mode 0 checks currentStockRecord. With no current record the result is empty.
                if (currentStockRecord == null)
                {
                    priceText = "";
                }
                else
                {
                    if (buyOrSell == '1')
                    {
                        priceText = PbViewTools.getStringByFieldID(stockRecord, 72);
                        // The one-step shift uses the step and decimals of stockRecord's own
                        // contract.
                        if (superMode)
                        {
                            priceText = PbViewTools.getPriceByStep(priceText, getPriceStepFor(stockRecord), false, stockRecord.PriceDecimal);
                        }
                    }
                    else
                    {
                        priceText = PbViewTools.getStringByFieldID(stockRecord, 73);
                        if (superMode)
                        {
                            priceText = PbViewTools.getPriceByStep(priceText, getPriceStepFor(stockRecord), true, stockRecord.PriceDecimal);
                        }
                    }
                }
                break;
            }
            case 1:
                priceText = PbViewTools.getStringByFieldID(stockRecord, 5);
                break;
            case 2:
                if (buyOrSell == '1')
                {
                    priceText = PbViewTools.getStringByFieldID(stockRecord, 73);
                }
                else
                {
                    priceText = PbViewTools.getStringByFieldID(stockRecord, 72);
                }
                break;
            case 3:
                priceText = PbViewTools.getStringByFieldID(stockRecord, 70);
                break;
            case 4:
                priceText = PbViewTools.getStringByFieldID(stockRecord, 71);
                break;
            default:
                break;
        }
        return priceText;
    }

    /**
     * Same step lookup as updatePriceStep, but for any record and without touching the views; 0
     * when the record, the trade data or a match is missing.
     */
    private float getPriceStepFor(PbStockRecord record)
    {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (record == null || tradeData == null)
        {
            return 0;
        }
        String marketCode = PbTradeData.GetTradeMarketFromHQMarket(record.MarketID, record.GroupOffset);
        JSONArray jsonArray = (JSONArray) tradeData.GetStepOptionDealedList().get("data");
        if (jsonArray != null)
        {
            for (int i = 0; i < jsonArray.size(); ++i)
            {
                JSONObject jsonrecord = (JSONObject) jsonArray.get(i);
                String code = jsonrecord.getAsString("54");
                StringBuffer codeBuffer = new StringBuffer();
                PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(code, jsonrecord.getAsString("63"), codeBuffer, new StringBuffer());
                if (codeBuffer.toString().equalsIgnoreCase(record.ContractID) && code.equalsIgnoreCase(marketCode))
                {
                    return PbSTD.StringToValue(jsonrecord.getAsString("245"));
                }
            }
        }
        return 0;
    }

    /**
     * Base price for the add and reduce buttons. OPPONENT and QUOTE both read field 73 when
     * increase is true and 72 otherwise, each falling back to the other; LATEST reads field 5,
     * falling back to 73. Super mode adds a one-step shift in the button's direction, and manual
     * mode returns the typed text.
     */
    private String getOrderPriceForSend(char buyOrSell, Boolean increase)
    {
        String priceText = "";
        if(currentStockRecord != null)
        {
            if (orderPriceMode != -1 && superOrderMode == false)
            {
                switch (orderPriceMode)
                {
                    case PRICE_MODE_OPPONENT:
                    case PRICE_MODE_QUOTE:
                        if (increase)
                        {
                            priceText = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                            if(priceText.isEmpty())
                            {
                                priceText = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                            }
                            break;
                        }
                        priceText = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                        if (priceText.isEmpty())
                        {
                            priceText = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                        }
                        break;
                    case PRICE_MODE_LATEST:
                        priceText = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                        if(priceText.isEmpty())
                        {
                            priceText = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                        }
                        break;
                    default:
                        break;
                }
            }
            else
            {
                if (superOrderMode)
                {
                    if (orderPriceMode == PRICE_MODE_OPPONENT || orderPriceMode == PRICE_MODE_QUOTE)
                    {
                        if (increase == true)
                        {
                            priceText = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                            if (priceText.isEmpty())
                            {
                                priceText = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                            }
                            priceText = PbViewTools.getPriceByStep(priceText, priceUnit, true, currentStockRecord.PriceDecimal);
                        } else
                        {
                            priceText = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                            if (priceText.isEmpty())
                            {
                                priceText = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                            }
                            priceText = PbViewTools.getPriceByStep(priceText, priceUnit, false, currentStockRecord.PriceDecimal);
                        }
                    } else if (orderPriceMode == PRICE_MODE_LATEST)
                    {
                        priceText = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                        if (priceText.isEmpty())
                        {
                            priceText = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                        }
                        if (increase == true)
                        {
                            priceText = PbViewTools.getPriceByStep(priceText, priceUnit, true, currentStockRecord.PriceDecimal);
                        } else
                        {
                            priceText = PbViewTools.getPriceByStep(priceText, priceUnit, false, currentStockRecord.PriceDecimal);
                        }

                    }
                } else
                {
                    priceText = priceInput.getText().toString();
                }
            }
        }
        return priceText;
    }

    /**
     * Empties both deal lists and pushes the empty list to the detail view.
     */
    private void clearDealData()
    {
        dealRecords.clear();
        dealListData.clear();
        if(goldDetailView != null)
        {
            goldDetailView.setDealData(dealListData);
        }
    }

    private void clearTrendData()
    {
        trendRecords.clear();
        if(trendView != null)
        {
            trendView.refreshDefault();
        }
    }

    /**
     * firstEntry false resets the price mode and super mode from MySettingConfig. A non-null
     * codeInfo is then loaded into currentStockRecord, and with firstEntry false the search box is
     * filled and ticks, trend data and quotes requested.
     */
    public void setCodeInfo(boolean firstEntry, PbCodeInfo codeInfo)
    {
        if (firstEntry == false)
        {
            orderPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_XH", 0);
            superOrderMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_XH", false);
            String priceString = PbQqSJPopWindow.REMAIN_LIMIT_NAMES[orderPriceMode];
            setPriceText(priceString);
        }
        if (codeInfo != null)
        {
            PbStockRecord record = new PbStockRecord();
            // A cache hit becomes currentStockRecord; a miss goes through loadStockRecord, which
            // sets it to null when the name table has no entry either.
            if(PbHQDataManager.getInstance().getHQData_Other().getData(record, codeInfo.MarketID, codeInfo.ContractID, false))
            {
                currentStockRecord = record;
            }
            else
            {
                loadStockRecord(codeInfo);
            }
            if (firstEntry == false)
            {
                if (currentStockRecord != null)
                {
                    stockSearchInput.setTextWithoutFilter(currentStockRecord.ContractName, 0.0);
                    queryTickData();
                    queryTrendData();
                    subscribeQuotes(codeInfo, null);
                }
                scheduleRefresh(100);
            }
        }
    }

    /**
     * Puts the null placeholder into the quote views, clears the step, order defaults, holding
     * selection and deal and trend data, as after the contract is cleared.
     */
    public void resetQuoteViews()
    {
        nowPriceText.setText(getResources().getString(R.string.IDS_QH_NULL));
        nowPriceText.setTextColor(PbViewTools.getColorByChange(0));
        nowChangeText.setText(getResources().getString(R.string.IDS_QH_NULL));
        nowChangeText.setTextColor(PbViewTools.getColorByChange(0));

        buyPriceText.setText(getResources().getString(R.string.IDS_QH_NULL));
        buyAmountText.setText(getResources().getString(R.string.IDS_QH_NULL));
        sellPriceText.setText(getResources().getString(R.string.IDS_QH_NULL));
        sellAmountText.setText(getResources().getString(R.string.IDS_QH_NULL));
        emptyUpdate();
        clearQuoteCounts();
        refreshPlaceholder();
        priceUnit = 0;
        downStepView.setText("");
        upStepView.setText("");
        loadOrderDefaults();
        if(positionView != null)
        {
            positionView.resetSelection();
        }
        clearDealData();
        clearTrendData();
    }

    /**
     * Loads codeInfo and redraws the quote. fixed true is the push path: no preference reload, no
     * new queries and no change to the radio groups. A contract that cannot be loaded empties the
     * search box and resets the views.
     */
    public void onCodeChanged(String searchCode,boolean fixed,PbCodeInfo codeInfo)
    {
        setCodeInfo(fixed,codeInfo);
        updateOrderButtons();
        if (currentStockRecord == null)
        {
            stockSearchInput.setText("");
            resetQuoteViews();
            return;
        }
        if (!fixed)
        {
            stockSearchInput.setTextWithoutFilter(currentStockRecord.ContractName, 0.0);
            updatePriceStep();
            loadOrderDefaults();
            refreshPlaceholder();

            if(PbDataTools.isIndexMarket(currentStockRecord.MarketID))
            {
                stockRadioGroup.setVisibility(View.VISIBLE);
                futuresRadioGroup.setVisibility(View.GONE);
                updateOpenButtons();
            }
            else
            {
                stockRadioGroup.setVisibility(View.GONE);
                futuresRadioGroup.setVisibility(View.VISIBLE);
                buyOpenButton.setEnabled(true);
                sellOpenButton.setEnabled(true);
                currentGpMode = GP_BUY_MODE;
            }
        }

        // Last price and change (fields 5 and 17) take their colors from the record; the two quote
        // fields 72 and 73 and their amounts 60 and 61 fill the buy and sell rows.
        String nowPrice = PbViewTools.getStringByFieldID(currentStockRecord, 5);
        nowPriceText.setTextColor(PbViewTools.getColorByFieldID(currentStockRecord, 5));
        nowPriceText.setText(nowPrice);
        String zd = PbViewTools.getStringByFieldID(currentStockRecord, 17);
        nowChangeText.setTextColor(PbViewTools.getColorByFieldID(currentStockRecord, 17));
        nowChangeText.setText(zd);

        buyPriceText.setText(PbViewTools.getStringByFieldID(currentStockRecord, 72));
        buyAmountText.setText(PbViewTools.getStringByFieldID(currentStockRecord, 60));
        sellPriceText.setText(PbViewTools.getStringByFieldID(currentStockRecord, 73));
        sellAmountText.setText(PbViewTools.getStringByFieldID(currentStockRecord, 61));
    }

    /**
     * Builds a record from the name table when the HQ cache has no entry: the matching item's
     * decimals, units, names and group data are copied in, then the market code and trade fields
     * are added.
     */
    private void loadStockRecord(PbCodeInfo codeInfo)
    {
        if (codeInfo != null)
        {
            PbStockRecord stockRecord = new PbStockRecord();
            if (PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, codeInfo.MarketID, codeInfo.ContractID, false) == false)
            {
                currentStockRecord = null;
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
                if (nameTable != null)
                {
                    for (int i = 0; i < nameTable.getNum(codeInfo.MarketID); ++i)
                    {
                        PbNameTableItem item = nameTable.getItemData(i);
                        if (item != null)
                        {
                            if (item.MarketID == codeInfo.MarketID && codeInfo.ContractID.equalsIgnoreCase(item.ContractID))
                            {
                                currentStockRecord = stockRecord;
                                currentStockRecord.PriceDecimal = item.PriceDecimal;
                                currentStockRecord.PriceRate = item.PriceRate;
                                currentStockRecord.VolUnit = item.VolUnit;
                                currentStockRecord.ContractName = item.ContractName;
                                currentStockRecord.ContractID = item.ContractID;
                                currentStockRecord.MarketID = item.MarketID;
                                currentStockRecord.GroupCode = item.GroupCode;
                                currentStockRecord.GroupOffset = item.GroupOffset;
                                currentStockRecord.ExchContractID = item.ExchContractID;
                                currentStockRecord.GroupOffset = item.GroupOffset;
                                currentStockRecord.GroupFlag = item.GroupFlag;
                                break;
                            }
                        }
                    }
                }
                // This runs only when a name-table entry matched.
                if (currentStockRecord != null)
                {
                    // The group info supplies trade fields, start and end times and the group
                    // flag; a failed lookup is logged and the record is kept without them.
                    PbMarketBasicInfo.PbMarketGroupInfo groupInfo = PbHQDataManager.getInstance().getMarketInfo().searchMarketGroupInfo(currentStockRecord.MarketID, null,
                            currentStockRecord.GroupOffset);//获取分组的信息

                    PbMarketBasicInfo stockMarketInfo = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(currentStockRecord.MarketID);
                    if (stockMarketInfo != null)
                    {

                        currentStockRecord.MarketCode = stockMarketInfo.Code;
                    }
                    if (groupInfo != null) {

                        currentStockRecord.TradeFields = groupInfo.TradeFields;
                        PbSTD.memcpy(currentStockRecord.Start, groupInfo.Start, 4);
                        PbSTD.memcpy(currentStockRecord.End, groupInfo.End, 4);
                        currentStockRecord.GroupFlag = groupInfo.Flag;
                    } else {
                        PbLog.e("MyApp", "ERROR: MarketInfo.search failed,marketId=" + currentStockRecord.HQRecord.MarketID + ",code=" + currentStockRecord.HQRecord.ContractID);
                    }
                    // The built record is added to the HQ store with addRecord.
                    PbHQDataManager.getInstance().getHQData_Other().addRecord(currentStockRecord,false);
                }
            }
        }
    }

    /**
     * Maps a label to its code through REMAIN_LIMIT_NAMES and REMAIN_LIMIT_CODES; empty or unknown
     * text gives -1. In super mode the label's last character is replaced by superModeSuffix,
     * which needs orderPriceMode to be a known code.
     */
    public void setPriceText(String string)
    {
        int index = PbSTD.IsHave(PbQqSJPopWindow.REMAIN_LIMIT_NAMES, string);
        if (!string.isEmpty() && index >= 0)
        {
            orderPriceMode = PbQqSJPopWindow.REMAIN_LIMIT_CODES[index];
        } else
        {
            orderPriceMode = -1;
        }
        if (superOrderMode)
        {
            String temp = PbQqSJPopWindow.REMAIN_LIMIT_NAMES[orderPriceMode];
            string = temp.substring(0, temp.length() - 1);
            string += superModeSuffix;
        }
        priceInput.setText(string);
    }

    /**
     * requestMerge true rebuilds the holdings list from fresh holding data merged with the step
     * list, then fetches money and resubscribes quotes; false only redraws the list. Nothing
     * happens without a holding view or trade data.
     */
    public void refreshHoldings(boolean requestMerge)
    {
        if(positionView != null)
        {
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData != null)
            {
                if (requestMerge)
                {
                    holdStockData = tradeData.GetHoldStock();
                    if (holdStockData != null)
                    {
                        mergeHoldStock();
                        // The view gets a clone of holdStockData.
                        positionView.updateFromJson((JSONObject) holdStockData.clone());
                        requestMoney();
                        subscribeQuotes(null, null);
                    }
                } else
                {
                    positionView.refreshList();
                }
            }
        }
    }

    /**
     * Shows on each order button the price that side would use. OPPONENT gives the buy button
     * field 73 and the sell button 72, QUOTE the reverse, LATEST field 5 on both; manual mode
     * shows getOrderPrice with the last orderDirection on both, or IDS_Null when empty.
     */
    public void updateOrderButtons()
    {
        String buyText;
        String sellText;
        if(currentStockRecord == null)
        {
            buyOpenText.setText("----");
            sellOpenText.setText("----");
        }
        else
        {
            if (!superOrderMode)
            {
                if (orderPriceMode == PRICE_MODE_OPPONENT)
                {
                    buyText = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                    sellText = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                    buyOpenText.setText(buyText);
                    sellOpenText.setText(sellText);
                } else if (orderPriceMode == PRICE_MODE_LATEST)
                {
                    buyText = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                    sellText = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                    buyOpenText.setText(buyText);
                    sellOpenText.setText(sellText);
                } else if (orderPriceMode == PRICE_MODE_QUOTE)
                {
                    buyText = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                    sellText = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                    buyOpenText.setText(buyText);
                    sellOpenText.setText(sellText);
                } else if (orderPriceMode == -1)
                {
                    String priceForTrade = getOrderPrice(orderDirection);
                    if (TextUtils.isEmpty(priceForTrade))
                    {
                        priceForTrade = getResources().getString(R.string.IDS_Null);
                    }
                    buyOpenText.setText(priceForTrade);
                    sellOpenText.setText(priceForTrade);
                }

            }else
            {
                buyText = "";
                sellText = "";
                if (orderPriceMode == PRICE_MODE_OPPONENT)
                {
                    buyText = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                    sellText = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                } else if (orderPriceMode == PRICE_MODE_LATEST)
                {
                    buyText = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                    sellText = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                } else if (orderPriceMode == PRICE_MODE_QUOTE)
                {
                    buyText = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                    sellText = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                }
                // In super mode the buy price passes true and the sell price false to the one-step
                // shift; an empty quote shows "--" and "----" is kept unshifted.
                if (buyText.isEmpty())
                {
                    buyText = "--";
                } else if (!buyText.equalsIgnoreCase("----"))
                {
                    buyText = PbViewTools.getPriceByStep(buyText, priceUnit, true, currentStockRecord.PriceDecimal);
                }
                if (sellText.isEmpty())
                {
                    sellText = "--";
                } else if (!sellText.equalsIgnoreCase("----"))
                {
                    sellText = PbViewTools.getPriceByStep(sellText, priceUnit, false, currentStockRecord.PriceDecimal);
                }

                buyOpenText.setText(buyText);
                sellOpenText.setText(sellText);
            }

            refreshPlaceholder();
        }
    }

    /**
     * Copies field 244 of the matching step record into each holding record with the same fields
     * 63 and 54, writing into the records held by holdStockData; nothing changes when the step
     * list has no "data".
     */
    public void mergeHoldStock()
    {
        JSONArray resultArray = new JSONArray();
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        JSONObject dic = tradeData.GetStepOptionDealedList();
        JSONArray jsonArray1 = (JSONArray) dic.get("data");
        if (jsonArray1 != null)
        {
            if (jsonArray1.size() > 0)
            {
                resultArray.addAll(jsonArray1);
            }
            JSONArray jsonArray2 = (JSONArray) holdStockData.get("data");
            if (jsonArray2 != null && jsonArray2.size() > 0)
            {
                int count2 = jsonArray2.size();
                int vol = 0;
                for (int i = 0; i < jsonArray2.size(); ++i)
                {
                    JSONObject jsonrecord = (JSONObject) jsonArray2.get(i);
                    String code = jsonrecord.getAsString("63");
                    String market = jsonrecord.getAsString("54");
                    int size = resultArray.size();
                    if (size > 0)
                    {
                        for (int j = 0; j < size; ++j)
                        {
                            JSONObject jsonrecord2 = (JSONObject) resultArray.get(j);
                            String market2 = jsonrecord2.getAsString("54");
                            if (jsonrecord2.getAsString("63").equalsIgnoreCase(code) && market2.equalsIgnoreCase(market))
                            {
                                vol = (int) PbSTD.StringToValue(jsonrecord2.getAsString("244"));
                                float p = PbSTD.StringToValue(jsonrecord2.getAsString("245"));
                                break;
                            }
                        }
                        jsonrecord.put("244", String.valueOf(vol));
                    }
                }
            }
        }
    }

    public void detailHoldListWithDRCJ()
    {
        PbJYDataManager.getInstance().detailHoldListWithDRCJ();
    }

    /**
     * Subscribes quotes for codeInfo (which also becomes currentCodeInfo), then each holding's
     * converted contract, then self-list contracts that pass isXHGPMarketOrGroup204. Holdings are
     * compared only with the first insertedCount entries of stockList, self stocks with the whole
     * list. The id goes into slot 1.
     */
    private void subscribeQuotes(PbCodeInfo codeInfo, ArrayList<PbCodeInfo> stockList)
    {
        if (null == stockList)
        {
            stockList = new ArrayList<PbCodeInfo>();
        }
        if (codeInfo != null)
        {
            currentCodeInfo = codeInfo;
            stockList.add(codeInfo);
        }
        holdStockData = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        if (holdStockData != null)
        {
            JSONArray holdArray = (JSONArray) holdStockData.get("data");
            if (holdArray != null)
            {
                int insertedCount = 0;
                for (int index = 0; index < holdArray.size(); ++index)
                {
                    JSONObject jsonrecord = (JSONObject) holdArray.get(index);
                    String market = jsonrecord.getAsString("54");
                    String code = jsonrecord.getAsString("63");
                    StringBuffer codeBuffer = new StringBuffer();
                    StringBuffer nameBuffer = new StringBuffer();
                    int marketIndex = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, codeBuffer, nameBuffer);
                    boolean insertFlag = true;
                    for (int i = 0; i < insertedCount; ++i)
                    {
                        if (marketIndex == stockList.get(i).MarketID && codeBuffer.toString().equalsIgnoreCase(stockList.get(i).ContractID))
                        {
                            insertFlag = false;
                            break;
                        }
                    }
                    if (insertFlag)
                    {
                        PbCodeInfo insertInfo = new PbCodeInfo((short)marketIndex,codeBuffer.toString());
                        stockList.add(insertInfo);
                        insertedCount++;
                    }
                }
            }
        }
        ArrayList<PbCodeInfo> selfCodeArray = PbSelfStockManager.getInstance().getSelfStockList();
        if (selfCodeArray != null)
        {
            for (int i = 0; i < selfCodeArray.size(); ++i)
            {
                PbCodeInfo codeString = selfCodeArray.get(i);
                String contractId = codeString.ContractID;
                short marketId = codeString.MarketID;
                if(PbDataTools.isXHGPMarketOrGroup204(marketId, codeString.GroupFlag))
                {
                    boolean shouldInsert = true;
                    for (int j = 0; j < stockList.size(); ++j)
                    {
                        if (marketId == stockList.get(j).MarketID && contractId.equalsIgnoreCase(stockList.get(j).ContractID))
                        {
                            shouldInsert = false;
                            break;
                        }
                    }
                    if (shouldInsert)
                    {
                        stockList.add(codeString);
                    }
                }
            }
        }
        PbJSONArray resultArray = new PbJSONArray();
        for (int index = 0; index < stockList.size(); ++index)
        {
            PbCodeInfo item = stockList.get(index);
            PbJSONObject jsonObject = new PbJSONObject();
            // Each contract becomes an object with market under "2" and code under "3"; the array
            // is sent under key "1".
            jsonObject.put("2", PbSTD.IntToString(item.MarketID), false);
            jsonObject.put("3", item.ContractID, false);
            resultArray.add(jsonObject.getString());
        }
        PbJSONObject jsonObject = new PbJSONObject();
        jsonObject.put("1", resultArray.getString(), true);
        String jsonString = jsonObject.toJSONString();
        if (hqModule.mModuleObj != null)
        {
            requestIds[1] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(requestModuleNo, requestFuncNo, 0, jsonString);
        }
    }

    private void requestMoney()
    {
        PbJYDataManager.getInstance().Request_Money(-1, requestModuleNo, requestFuncNo);
    }

    public void requestTodayEntrust()
    {
        PbJYDataManager.getInstance().Request_DRWT(-1, requestModuleNo, requestFuncNo);
    }

    public void requestTodayDeal()
    {
        PbJYDataManager.getInstance().Request_DRCJ(-1, requestModuleNo, requestFuncNo);
    }

    public void requestTradeSync()
    {
        syncTradeFlash();
    }


    /**
     * Tick query for the current contract asking for tickQueryCount items; the id goes into slot
     * 3, which the handler matches before accepting the reply.
     */
    private void queryTickData() {
        PbJSONObject jsonObject = new PbJSONObject();
        jsonObject.put("4", String.valueOf(-1), false);
        jsonObject.put("5", String.valueOf(tickQueryCount), false);
        jsonObject.put("6", String.valueOf(1), false);
        String jsonString = jsonObject.getString();
        if (hqModule.mModuleObj != null && currentStockRecord != null) {
            requestIds[3] = ((PbHQService) hqModule.mModuleObj).HQQueryTick(requestModuleNo, requestFuncNo, currentStockRecord.MarketID, currentStockRecord.ContractID, jsonString);
        }
    }

    /**
     * Trend query for the current contract with four zero parameters; the id goes into slot 0, and
     * trend replies are handled by function number alone.
     */
    private void queryTrendData() {
        JSONObject jRequest = new JSONObject();
        jRequest.put("4", 0);
        jRequest.put("5", 0);
        jRequest.put("6", 0);
        jRequest.put("7", 0);
        String jsonString = jRequest.toJSONString();
        if (hqModule.mModuleObj != null && currentStockRecord != null) {
            requestIds[0] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(requestModuleNo, requestFuncNo, currentStockRecord.MarketID, currentStockRecord.ContractID, jsonString);
        }
    }

    /**
     * The task cancels its own timer before syncing, so each start gives a single sync
     * refreshIntervalMs after it; a non-positive interval starts nothing.
     */
    private void startRefreshTimer()
    {
        if (refreshIntervalMs > 0)
        {
            stopRefreshTimer();
            refreshTimer = new Timer();
            refreshTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    stopRefreshTimer();
                    requestTradeSync();
                }
            }, refreshIntervalMs, refreshIntervalMs);
        }
    }

    private void stopRefreshTimer()
    {
        if(refreshTimer != null)
        {
            refreshTimer.cancel();
        }
        refreshTimer = null;
    }

    /**
     * Starts the sync timer for the first cancelable order whose contract has a newly updated
     * quote and a positive interval from computeRefreshInterval.
     */
    private void checkQuoteUpdate()
    {
        JSONArray array = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        JSONObject drwt = null;
        if (array != null)
        {
            for (int i = 0; i < array.size(); ++i)
            {
                drwt = (JSONObject) array.get(i);
                String market = drwt.getAsString("54");
                String code = drwt.getAsString("63");
                StringBuffer codeBuffer = new StringBuffer();
                StringBuffer nameBuffer = new StringBuffer();
                int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, codeBuffer, nameBuffer);
                PbStockRecord record = new PbStockRecord();
                if (PbHQDataManager.getInstance().getHQData_Other().getData(record, (short) hqMarket, codeBuffer.toString(), true))
                {
                    if (record.HQRecord.bNewUpdated)
                    {
                        long interval = computeRefreshInterval(drwt, record);
                        if (interval > 0)
                        {
                            refreshIntervalMs = interval;
                            startRefreshTimer();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Decides if a pending order's quote warrants a sync in 3000 ms. A field 127 starting with any
     * char but '0' always does. A buy (field 117 reads 0) does when its price is above the last or
     * the average price; && binds first, so the average test counts only when jjPrice is non-zero.
     */
    private long computeRefreshInterval(JSONObject drwtItem, PbStockRecord record)
    {
        String kpflag = drwtItem.getAsString("127");
        char kaipin = '0';
        if (kpflag != null && kpflag.length() > 0)
        {
            kaipin = kpflag.charAt(0);
        }
        if ('0' != kaipin && kaipin != 0)
        {
            return 3000;
        }
        boolean isBuy = PbSTD.StringToValue(drwtItem.getAsString("117")) == 0;
        float weituo = PbSTD.StringToValue(drwtItem.getAsString("129"));
        float nowPrice = PbViewTools.getFloatByFieldID(5, record);
        float jjPrice = (float) record.HQRecord.currentCJAveragePrice;
        if (isBuy)
        {
            if (record.HQRecord.sellPrice[0] < 1)
            {
                return 0;
            }
            // e.g. a buy at 10.05 with last 10.00 gives diffNow 0.05 > 9e-05, so 3000; a buy equal
            // to the last price within 9e-05 returns 3000 only when currentCJ is above 0.
            float diffNow = weituo - nowPrice;
            float diffAvg = weituo - jjPrice;
            if (diffNow > 9e-05F || diffAvg > 9e-05F && jjPrice != 0)
            {
                return 3000;
            }
            if (diffNow <= 9e-05F && diffNow > -9e-05F || diffAvg <= 9e-05F && diffAvg > -9e-05F && jjPrice != 0)
            {
                return record.HQRecord.currentCJ > 0 ? 3000 : 0;
            }
        } else
        {
            // Sells mirror the buy test, with no best buy price (below 1) giving 0 and the
            // differences taken the other way round.
            if (record.HQRecord.buyPrice[0] < 1)
            {
                return 0;
            }
            float diffNow = nowPrice - weituo;
            float diffAvg = jjPrice - weituo;
            if (diffNow > 9e-05F || diffAvg > 9e-05F && jjPrice != 0)
            {
                return 3000;
            }
            if (diffNow <= 9e-05F && diffNow > -9e-05F || diffAvg <= 9e-05F && diffAvg > -9e-05F && jjPrice != 0)
            {
                return record.HQRecord.currentCJ > 0 ? 3000 : 0;
            }
        }
        return 0;
    }

    /**
     * Shows the sending dialog and arms the timeout: after getWtTimeout() seconds plus 500 ms,
     * e.g. 30 gives 30500 ms, the dialog is closed and, if requestFinished is still false, a trade
     * connect error -2000 is sent for the current cid. Each call cancels the previous timer.
     */
    protected void showSendingLoading()
    {
        dismissSendingLoading();
        requestFinished = false;
        if (loadingDialog == null)
        {
            loadingDialog = new Dialog(PbActivityStack.getInstance().getCurrentActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        if(timeoutTimer != null)
        {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                if(uiHandler != null)
                {
                    uiHandler.postDelayed(new Runnable()
                    {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                        @Override
                        public void run()
                        {
                            // isDestroyed needs API 17, which the TargetApi annotation marks; the
                            // check skips the work once the activity is gone.
                            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed())
                            {
                                dismissSendingLoading();
                                if(!requestFinished)
                                {
                                    uiHandler.sendTradeConnectError(-2000, requestModuleNo, requestFuncNo, PbJYDataManager.getInstance().getCurrentTradeData().cid);
                                }
                            }
                        }
                    }, 500);
                }
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    /**
     * The dialog is set to null after closing, so the next showSendingLoading builds a fresh one
     * on the then-current activity.
     */
    protected void dismissSendingLoading()
    {
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Field "2" of the reply, or the fixed failure text when the reply or that field is missing or
     * empty.
     */
    private String getErrorMessage(JSONObject data)
    {
        String message = "委托失败";
        if(data != null)
        {
            message = data.getAsString("2");
        }
        if(message == null || message.isEmpty())
        {
            message = "委托失败";
        }
        return message;
    }

    /**
     * One alert is reused: while it is open only its title and text change; otherwise it is reset
     * and shown with the fixed title. After the session has expired nothing is shown.
     */
    private void showEntrustAlert(String title, String message)
    {
        if(!sessionExpired)
        {
            if (alertDialog == null)
            {
                alertDialog = new PbAlertDialog(activity).build().setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                    }
                });
            }
            if(alertDialog.isShowing())
            {
                alertDialog.setTitle(title).setMessage(message);
            }
            else
            {
                alertDialog.setTitle("委托").setMessage(message).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                    }
                }).show();
            }
        }
    }

    /**
     * Stores the mode, enables the keyboard's over-price key only for modes 0 to 2, and always
     * turns super mode off; callers that need super mode keep must save and restore it.
     */
    private void setOrderPriceMode(int priceMode)
    {
        orderPriceMode = priceMode;
        if(priceMode > -1 && priceMode < 3)
        {
            if(priceKeyBoard != null)
            {
                priceKeyBoard.setOverPriceEnabled(true);
            }
        }
        else
        {
            if( priceKeyBoard != null )
            {
                priceKeyBoard.setOverPriceEnabled(false);
            }
        }
        superOrderMode = false;
    }

    private void clearQuoteCounts()
    {
        if(quoteCounts != null)
        {
            quoteCounts[0] = 0;
            quoteCounts[1] = 0;
            quoteCounts[2] = 0;
            quoteCounts[3] = 0;
        }
    }

    /**
     * Market 0 is ignored; type-7 markets use the filter list, index markets the gegu list, and
     * any other market keeps the current mode.
     */
    private void updateDealListMode(int marketId, int groupFlag)
    {
        if (marketId == 0)
        {
            return;
        }
        if(PbDataTools.isTradeType7Market(marketId, groupFlag))
        {
            dealListMode = DEAL_FILTER_MODE;
        }
        else if(PbDataTools.isIndexMarket(marketId))
        {
            dealListMode = DEAL_GEGU_MODE;
        }
    }

    /**
     * Watches the search box: shows the clear icon while text is present, and drops the selected
     * contract when the user edits the name that was filled in.
     */
    class OptionTextWatcher implements TextWatcher
    {
        private EditText editText;
        private TextView textView;
        private String beforeString;

        public OptionTextWatcher(EditText editText, TextView textView)
        {
            this.editText = editText;
            this.textView = textView;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if (s.length() > 0)
            {
                optionClearButton.setVisibility(View.VISIBLE);
            } else
            {
                optionClearButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            beforeString = String.valueOf(s);
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // The cursor is kept at the end after every change, including the setText calls of the
            // key boards.
            int position = editText.getText().length();
            editText.setSelection(position);

            // A length change away from a text equal to the loaded contract's name clears the
            // selection, e.g. "ABC" trimmed to "AB"; the old contract is kept in previousCodeInfo
            // and the quote views reset.
            if (beforeString != null && !beforeString.isEmpty() && (beforeString.length() != editText.length()))
            {
                //如果文字有变化的话
                if (currentCodeInfo != null)
                {
                    if (currentStockRecord != null && currentStockRecord.ContractName.equals(beforeString))
                    {
                        previousCodeInfo = currentCodeInfo;
                        currentCodeInfo = null;
                        currentStockRecord = null;
                        resetQuoteViews();
                    }
                }
            }
        }
    }

    /**
     * Keeps the cursor at the end of the price or amount box after each change; the other two
     * callbacks do nothing.
     */
    class TradeTextWatcher implements TextWatcher
    {
        private EditText editText;
        private TextView textView;

        public TradeTextWatcher(EditText editText, TextView textView)
        {
            this.editText = editText;
            this.textView = textView;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            int position = editText.getText().length();
            editText.setSelection(position);
        }
    }
}
