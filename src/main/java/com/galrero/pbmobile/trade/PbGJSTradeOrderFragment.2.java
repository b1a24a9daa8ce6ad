package com.galrero.pbmobile.trade;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbGjsSelfView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Trade order screen for one contract. Quote and trade replies arrive through the handler below,
 * and it refreshes prices, the five price levels, holdings, funds and today's orders from them.
 */
public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    public static final String TAG = "PbGJSTradeOrderFragment";

    public static final int LEVEL_COUNT = 5;
    private static final String CHAOYI_LABEL = "超一";
    public static final int PRICE_OPPONENT = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_BUY_CLOSE = 2;
    /**
     * MODE_NEUTRAL, MODE_BUY_CLOSE and MODE_2 all equal 2, and MODE_1 and MODE_QUICK both equal 1,
     * so a check against one of them also matches the others.
     */
    public static final int MODE_NEUTRAL = 2;
    public static final int MODE_2 = MODE_BUY_CLOSE;
    public static final int MODE_3 = 3;
    public static final int MODE_0 = 0;
    public static final int MODE_QUICK = 1;

    ArrayList<PbStockSearchDataItem> searchResults;
    ArrayList<PbStockSearchDataItem> searchHistory;
    View rootView2;

    private int currentMode = MODE_QUICK;
    private TextView codeNameText;

    private PbQqSJPopWindow popWindow;
    private PbTrendLineView trendLineView;
    private int sessionId;  //交易会话id
    private int accountIndex;   //交易账号ID

    private PbCodeInfo currentCode2 = null;
    private PbStockRecord currentStock = null;
    private EditText priceEdit;
    private TextView holdText;
    public boolean fokChecked = false;
    private PbAutoScaleTextView priceText;
    private TextView amountText;
    private PbStockDigitKeyBoard digitKeyBoard;//数字键盘
    private PbStockZMKeyBoard letterKeyBoard;//字母键盘
    private com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard countKeyBoard;
    private com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard priceKeyBoard;
    private PbGjsSelfView selfView;

    private PbModuleObject tradeModule;

    public PbTradeLocalRecord buyRecord;
    public ArrayList<Integer> orderIds;

    private JSONObject accountJson;
    private JSONObject accountJson2;
    private JSONArray dealedArray;
    private int[] requestIds;
    private int[] columnWidths;
    private ArrayList<PbTrendRecord> trendRecords;
    private ArrayList<PbDealRecord> dealRecords;
    private String marketPriceText;
    private long lastTickTime = 0L;
    private int lastPosition = 0;
    private int orderMode = -1;
    private boolean chaoyiEnabled = false;
    private boolean isAutoRefresh = true;

    /**
     * Dispatches on msg.what. The bundle carries moduleId, reservId, requestNO and functionNO, and
     * replies are routed by function number together with the stored request number.
     */
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            msg.getData();

            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }
            if (!preHandleMessage(msg)) {
                return;
            }

            int moduleId = bundle.getInt("moduleId");
            int subId = bundle.getInt("reservId");
            int requestNo = bundle.getInt("requestNO");
            int funcNo = bundle.getInt("functionNO");
            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
            // Messages from module 90002 are handled only when their reservId equals the current
            // connection id. Messages from every other module always pass this check.
            if (moduleId != 90002 || subId == PbJYDataManager.getInstance().getCurrentCid()) {
                switch (msg.what) {
                    case 1000:
                        bundle.getInt("isLastPack");
                        bundle.getInt("size");
                        if (jData != null) {
                            // Field "1" holds the error code. A negative value marks a failed
                            // request in the order and cancel branches below.
                            int errorno = PbSTD.StringToInt(jData.getAsString("1"));

                            // Each slot of requestIds belongs to one outgoing request. A reply is
                            // accepted only when both the slot and the function number match, so a
                            // late reply to an older request is ignored.
                            if (requestIds[0] == requestNo && funcNo == 11) {
                                ArrayList<PbTrendRecord> trendList = PbHQDataManager.getInstance().parseHQTrendData(jData, currentStock);
                                if (trendList != null) {
                                    trendRecords.clear();
                                    trendRecords.addAll(trendList);
                                }
                                // The trend data is always stored, but the line view is redrawn
                                // only while MODE_3 is showing.
                                if (currentMode == MODE_3) {
                                    trendLineView.refreshDefault();
                                }
                            } else if (requestIds[3] == requestNo && funcNo == 12) {
                                ArrayList<PbDealRecord> dealList = PbHQDataManager.getInstance().parseHQDetailData(jData);
                                if (dealList != null) {
                                    dealRecords.clear();
                                    dealRecords.addAll(dealList);
                                }
                            } else if (funcNo == 6012) {
                                loadMoney();
                                refreshZjItems();
                            } else if (requestIds[2] == requestNo && funcNo == 6014) {//持仓
                                accountJson = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
                                subscribeQuotes((PbCodeInfo) null, (ArrayList) null);
                                refreshHoldStock(true);
                                updateTotalProfit();
                            } else if (funcNo == 6044) {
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
                                    showSummaryCounts(columnWidths);
                                    updateButtonVisibility();
                                }
                            } else if (funcNo == 6021
                                    && (requestNo == requestIds[5] || requestNo == requestIds[10]
                                    || requestNo == requestIds[11])) {
                                //委托返回
                                isAutoRefresh = true;
                                hideLoading();
                                String errTxt;
                                if (errorno < 0) {//错误
                                    errTxt = getOrderErrorMessage(jData);
                                    showOrderAlert("委托", errTxt);
                                } else {//正确
                                    // On success the hint is reset and today's orders are
                                    // requested again. Field "65" of the first row is shown as the
                                    // order number, or an empty string when there is no row.
                                    resetOrderHint();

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
                                // Only replies whose request number is still in orderIds are
                                // handled here. Each is removed once it is handled, so a duplicate
                                // reply is ignored.
                                if ((orderIds.size() > 0) && (orderIds.contains(requestNo))) {
                                    // The cast to Object makes this remove by value rather than by
                                    // index.
                                    orderIds.remove((Object) requestNo);
                                    // Auto refresh is re-enabled only after every pending order in
                                    // the batch has replied.
                                    if (orderIds.size() == 0) {
                                        isAutoRefresh = true;
                                    }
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
                                isAutoRefresh = true;
                                hideLoading();
                                {
                                    // Today's orders reply starts a chain: holdings and funds are
                                    // queried next, and their replies refresh those views.
                                    dealedArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                                    accountJson2 = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
                                    requestHoldStockQuery((String) null, (String) null);
                                    requestMoney();
                                    if (currentMode == MODE_BUY_CLOSE) {
                                        refreshKChart();
                                    }
                                }
                            } else if (funcNo == 6022) {//撤单
                                isAutoRefresh = true;
                                hideLoading();
                                // The error text is read before the result is checked, but it is
                                // shown only when the error code is negative.
                                String errTxt = getOrderErrorMessage(jData);
                                if (errorno < 0) {//错误
                                    Toast.makeText(activity, errTxt, Toast.LENGTH_SHORT).show();
                                } else {//正确
                                    Toast.makeText(activity, "撤单请求已发送成功", Toast.LENGTH_SHORT).show();
                                }
                                try {
                                    // Blocks the handler thread for 1.5 s before today's orders
                                    // are queried again.
                                    Thread.sleep(1500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                requestDrwt();
                            }
                        }
                        break;
                    case 11: {
                        String price = (String) msg.obj;
                        if (currentStock != null && !TextUtils.isEmpty(price)) {
                            priceEdit.setText(price);
                            // A price typed or picked by the user clears any market order mode and
                            // its price labels.
                            orderMode = -1;
                            setOrderMode(-1);
                            clearPriceLabels();
                            // The price check runs 100 ms later, after the text change has been
                            // applied.
                            schedulePriceCheck(100L);
                        }
                        break;
                    }
                    case 1002: {
                        if (PbJYDataManager.getInstance().getCurrentTradeData() != null && moduleId == 90000) {
                            // The self view is updated only in mode 4.
                            if (currentMode == 4 && selfView != null) {
                                selfView.update();
                            }

                            PbStockRecord item = new PbStockRecord();
                            if (currentCode2 != null) {
                                // Quote fields are refreshed only when data for the current
                                // contract is found. With no contract selected, only holdings are
                                // refreshed.
                                if (PbHQDataManager.getInstance().getHQData_Other().getData(item, currentCode2.MarketID, currentCode2.ContractID, false)) {
                                    currentStock = item;
                                    refreshStockViews();
                                    updateOrderViews(item, true);
                                    addDealRecord(item, true);
                                    if (currentMode == MODE_3 && trendLineView != null) {
                                        trendLineView.setStockData(currentStock, null);
                                        trendLineView.refreshDefault();
                                    }
                                    refreshStock("", false, true);
                                    refreshFiveLevel();
                                    refreshHoldStock(false);
                                }
                            } else {
                                refreshHoldStock(false);
                            }

                            updateTotalProfit();

                            // Scans the cancelable orders. The first one whose quote has just been
                            // updated and whose getOrderDelay result is above zero stores that
                            // delay, starts the refresh timer, and ends the scan.
                            JSONArray dealedArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                            if (dealedArray != null) {
                                for (int index = 0; index < dealedArray.size(); index++) {
                                    JSONObject dealedItem = (JSONObject) dealedArray.get(index);
                                    String value = dealedItem.getAsString("54");
                                    String contractCode = dealedItem.getAsString("63");
                                    StringBuffer codeBuffer = new StringBuffer();
                                    // Converts the trade market and code in fields "54" and "63"
                                    // into a quote market id. The quote code is written into
                                    // codeBuffer.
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
                    case 10:
                        // Resets the position to 0 before the holdings list is rebuilt.
                        lastPosition = 0;
                        refreshHoldStock(true);
                        break;
                    case 100000: {
                        int subTopId = msg.arg1;
                        handleHQChangeData(subTopId);
                        break;
                    }
                    case 1003: {
                        msg.getData();
                        Bundle errorBundle = msg.getData();
                        // A timeout from the trade module with no bundle shows the default timeout
                        // text.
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
                        // A null or empty field "2" falls back to the timeout text.
                        String errTxt = error == null || error.isEmpty() ? "发送数据超时" : error;
                        showOrderAlert("提示", errTxt);
                        break;
                    }
                    case 1004: {
                        msg.getData();
                        Bundle statusBundle = msg.getData();
                        if (statusBundle != null) {
                            // This reads status from the outer bundle, which is the same object
                            // that getData returned.
                            int status = bundle.getInt("status");
                            if (moduleId == 90000) {
                                // For the quote module, status 20 re-subscribes the current
                                // contract and re-requests ticks and the trend. Every other status
                                // for that module is dropped.
                                if (status == 20) {
                                    subscribeQuotes(currentCode2, null);
                                    queryTick();
                                    requestTrendQuery();
                                }
                                break;
                            }
                            JSONObject errorItem = (JSONObject) statusBundle.getSerializable("jData");
                            if (errorItem == null) {
                                subId = statusBundle.getInt("reservId", 0);
                                status = statusBundle.getInt("status", 0);
                                // Only a trade module status of -1 or -2 with no payload leads to
                                // a reconnect. Other statuses without a payload are dropped.
                                if (statusBundle.getInt("moduleId", 0) != 90002 || status != -1 && status != -2) {
                                    break;
                                }
                                if (tradeModule != null) {
                                    ((PbTradeRequestService) tradeModule.mModuleObj).WTReconnect(sessionId, accountIndex, subId, "");
                                    break;
                                }
                            }
                            // Reached with a payload, or when a reconnect is due but tradeModule
                            // is null.
                            String error = errorItem.getAsString("2");
                            showOrderAlert("提示", error);
                        }
                        break;
                    }
                    case 504:
                        // The dialog cannot be dismissed other than by its button, so the user has
                        // to go back to page 802002 to log in again.
                        new PbAlertDialog(activity).build()
                                .setTitle("提示")
                                .setMessage("在线时间超时，请重新登录")
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The popup and keyboard references are cleared before
                                        // leaving the page.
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
                    case 100001: {
                        int evnetId = msg.arg1;
                        handleCloseMessage(msg);
                        break;
                    }
                    case 100002: {
                        int evnetId = msg.arg1;
                        handleSplitMessage(msg);
                        break;
                    }
                    case 100032: {
                        int pos = bundle.getInt("pos");
                        selectCodeInfo(pos);
                        break;
                    }
                    case 100011: {
                        int evnetId = msg.arg1;
                        selectOrderStock(evnetId);
                        break;
                    }
                    case 100003:
                        // A contract is picked automatically only when the search returned exactly
                        // one result and the typed text matches its name, external code, code or
                        // short spelling, ignoring case.
                        if (searchResults.size() == 1) {
                            PbStockSearchDataItem result2 = searchResults.get(0);
                            String cell = codeNameText.getText().toString();
                            if (cell.equalsIgnoreCase(result2.name) || cell.equalsIgnoreCase(result2.extcode)
                                    || cell.equalsIgnoreCase(result2.code) || cell.equalsIgnoreCase(result2.jianpin)) {
                                onStockSelected(result2);
                            }
                        }
                        break;
                    case 100010: {
                        setOrderMode(-1);
                        String type = msg.getData().getString("sjlx");
                        // An empty sjlx restores the saved default order mode and the saved
                        // super-one setting. orderMode is then used as the index into
                        // TYPE2_LABELS.
                        if (type.isEmpty()) {
                            orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_GJS", 0);
                            chaoyiEnabled = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", false);
                            updateOrderPrice(PbQqSJPopWindow.TYPE2_LABELS[orderMode]);
                        } else {
                            updateOrderPrice(type);
                            // Only an explicitly chosen market price type is kept in
                            // marketPriceText.
                            marketPriceText = type;
                        }
                        updateOrderMode();
                        clearPriceLabels();
                        schedulePriceCheck(100L);
                        break;
                    }
                    case 100020: {
                        int arg = msg.arg1;
                        selectSelfStock(arg);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };
}
