package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhCCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String CHAOYI_SWITCH_KEY = "DefaultOrderMode_CHAOYI_GJS";
    private static final String ORDER_MODE_PREF_KEY = "DefaultOrderMode_GJS";
    public static final int MODE_BUY_CLOSE = 2;
    public static final int MODE_3 = 3;
    public static final int LEVEL_COUNT = 5;
    private static final String CHAOYI_LABEL = "\u8d85\u4e00";
    private static final String DEFAULT_ERROR = "\u59d4\u6258\u5931\u8d25";
    public static final int MODE_2 = 2;
    public static final int MAX_QUANTITY_LIMIT = 100;

    public View rootView2;
    View rootView;
    ViewFlipper contentFlipper;
    private PbQqSJPopWindow popWindow;
    LinearLayout orderLayout;
    private PbQhCCView positionView;
    private PbQhMxView detailView;
    private PbTrendLineView trendLineView;

    private TextView infoText2;
    private TextView hintTextView;
    private TextView infoText8;

    private PbAutoScaleTextView priceText;

    private TextView balanceText;
    private TextView holdText;

    private EditText amountEdit;
    private TextView amountText;
    private TextView feeTextView;

    private ImageView clearIcon;

    private PbModuleObject hqModule;
    private PbModuleObject tradeModule;
    private int[] requestIds;

    public ArrayList<Integer> orderIds;
    private ArrayList<PbTrendRecord> trendRecords;
    private ArrayList<PbDealRecord> dealRecords;
    private ArrayList<PbCJListData> cjListRecords;
    private PbCodeInfo currentCode;
    private PbCodeInfo currentCode2 = null;
    private PbStockRecord currentStock = null;

    // Input handling
    private com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard priceKeyBoard;
    private PbStockDigitKeyBoard digitKeyBoard;
    private PbStockZMKeyBoard letterKeyBoard;

    // Order state
    public boolean fokChecked = false;
    private char inputSeparator;
    private char offsetFlag;
    private String orderPrice;
    private int sessionId;
    private int accountIndex;

    private Dialog dialog;
    private PbAlertDialog alertDialog;

    private float priceTick = 0.0001F;
    private int priceDecimals = 4;
    private int selectedIndex = -1;
    private Timer countdownTimer = null;
    /**
     * The page size leaves room for the LEVEL_COUNT price levels within defaultMaxLines.
     */
    int maxPageSize = defaultMaxLines - LEVEL_COUNT;
    private int orderMode = -1;
    private boolean chaoyiEnabled = false;

    private boolean isAutoRefresh = true;

    private void submitLocalRecord(PbTradeLocalRecord record) {
        int chaidanNum = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "DEFAULT_CHAIDAN_NUM_GJS", 0);
        int remainingQty = PbSTD.StringToInt(record.mWTSL);

        // Splitting applies only when a positive split size is configured and the quantity is
        // strictly larger than it; a quantity equal to the split size, or a setting of 0, goes out
        // as one request.
        if (chaidanNum > 0 && chaidanNum < remainingQty) {
            if (orderIds == null) {
                orderIds = new ArrayList<>();
            }
            // orderIds is emptied before each split send, so it only ever holds the ids of the
            // latest split order.
            orderIds.clear();
            // Split the order into batches of at most chaidanNum; the last batch takes the
            // remainder. Example: quantity 250 with chaidanNum 100 sends 100, 100, 50, and
            // orderIds holds the three request ids in send order.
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
                    // The pause between batches uses the trade data's interval and runs on the
                    // calling thread, so a large quantity blocks that thread for roughly (batch
                    // count minus one) times the interval or more.
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // A split order records its ids only in orderIds and leaves requestIds[5] unchanged; a
            // single order records its id only in requestIds[5].
            showLoadingAndWait();
            return;
        }
        int requestId = PbJYDataManager.getInstance().Request_WT(-1, sessionId, accountIndex,
                record.mMarketCode, record.mStockCode, record.mMMLB, record.mKPBZ,
                record.mWTSL, record.mWTPrice, record.mGDZH, record.mXWH,
                record.mBDFlag, record.mSJType);
        requestIds[5] = requestId;
        showLoadingAndWait();
    }

    private void submitOrderFromInput() {
        // With no selected stock there is nothing to build an order from, so nothing is sent and
        // no loading dialog appears.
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
        // A non-numeric amount is converted by PbSTD.StringToInt; when that gives 0 or less, the
        // batching loop is skipped and the raw text is sent as one request.
        int remainingQty = PbSTD.StringToInt(amountEdit.getText().toString());

        // Same batching rule as submitLocalRecord, but the quantity comes from the amount field
        // and market, account and trade code are derived from currentStock.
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
                        batchQtyText, orderPrice, gdzh, xwh, 0, clearIconFlag());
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

        int requestId = PbJYDataManager.getInstance().Request_WT(-1, sessionId, accountIndex,
                marketCode, tradeCode, inputSeparator, offsetFlag,
                amountEdit.getText().toString(), orderPrice, gdzh, xwh, 0, clearIconFlag());
        requestIds[5] = requestId;
        showLoadingAndWait();
    }


    /**
     * Finds the entry in today's order list whose field "65" equals targetNo (case-insensitive)
     * and, if its status in "156" is cancelable, fills record from it and sends a cancel request
     * whose id goes to requestIds[12]. Only the first cancelable match is sent.
     */
    public void applyDrwtRecord(PbTradeLocalRecord record, String targetNo) {
        JSONArray array = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (array == null) {
            return;
        }
        PbLog.d("WTCD", "drwt" + array.size());
        for (int idx = 0; idx < array.size(); idx++) {
            JSONObject object = (JSONObject) array.get(idx);
            String recordNo = object.getAsString("65");
            // mStockCode is overwritten from every entry scanned, including ones that do not
            // match, so after the loop it holds the code of the last entry visited.
            record.mStockCode = object.getAsString("63");
            // The seat number is looked up with the market code record held before this entry's
            // market field is copied in.
            String xwh = PbJYDataManager
                    .getInstance()
                    .getCurrentTradeData()
                    .GetXWHFromMarket(record.mMarketCode);
            // A null order number in an entry throws here.
            if (!recordNo.equalsIgnoreCase(targetNo)) {
                continue;
            }
            if (PbDataTools.isCancelable(object.getAsString("156"))) {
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
        PbJYDataManager.getInstance().Request_Money(-1, sessionId, accountIndex);
    }


    public void requestHoldStockQuery(String firstValue, String secondValue) {
        int requestId = PbJYDataManager.getInstance().Request_HoldStock(
                -1, sessionId, accountIndex, null, null);
        requestIds[2] = requestId;
    }

    private void requestTrendQuery() {
        JSONObject object = new JSONObject();
        object.put("4", 0);
        object.put("5", 0);
        object.put("6", 0);
        object.put("7", 0);
        String json = object.toJSONString();
        // The trend query is only sent when the quote module is loaded and a stock is selected;
        // otherwise requestIds[0] keeps its previous id.
        if (hqModule.mModuleObj != null && currentStock != null) {
            requestIds[0] = ((PbHQService) hqModule.mModuleObj)
                    .HQQueryTrend(sessionId, accountIndex, currentStock.MarketID,
                            currentStock.ContractID, json);
        }
    }


    public void requestKmslQuery(String firstValue, String secondValue,
                                  PbStockRecord record, char flag) {
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // Quantity queries need a logged-in trade session and a record to derive market and codes
        // from.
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
        // Each side is queried only when its value is neither "0" nor the "----" placeholder, or
        // always when flag is '1'. The first side passes '0' and stores its id in requestIds[6];
        // the second passes '1' and stores it in requestIds[8].
        if (!firstValue.equalsIgnoreCase("0")
                && !firstValue.equalsIgnoreCase("----")
                || flag == '1') {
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
        PbJYDataManager.getInstance().Request_DRWT(-1, sessionId, accountIndex);
    }

    public void resetOrderHint() {
        // No-op for GJS order view.
    }

    public void refreshOrders() {
        if (tradeModule != null && tradeModule.mModuleObj != null) {
            ((PbTradeRequestService) tradeModule.mModuleObj).WTSynFlash(
                    PbJYDataManager.getInstance().getCurrentTradeData().cid, 0, "");
        }
        requestDrwt();
        showLoadingAndWait();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    private void setOrderMode(int mode) {
        orderMode = mode;
        // Modes 0 to 2 turn on the price-mode keys of the price keyboard; every other value,
        // including the -1 initial state, turns them off. Setting any mode also turns off
        // chaoyiEnabled.
        if (orderMode > -1 && orderMode < 3) {
            if (priceKeyBoard != null) {
                priceKeyBoard.setPriceModeEnabled(true);
            }
        } else if (priceKeyBoard != null) {
            priceKeyBoard.setPriceModeEnabled(false);
        }
        chaoyiEnabled = false;
    }

    public void resetOrderForm() {
        cancelPriceTimer();
        clearPriceLabels();
        updateButtonVisibility();
        popWindow = null;
        priceTick = 0.0001F;
        priceDecimals = 4;
        // Restores the default price tick of 0.0001 with 4 decimals to match priceTick and
        // priceDecimals.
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
        dealRecords.clear();
        cjListRecords.clear();
        if (detailView != null) {
            detailView.setData(cjListRecords);
        }
    }

    private void clearTrendRecords() {
        trendRecords.clear();
        if (trendLineView != null) {
            trendLineView.refreshDefault();
        }
    }

    public void onStockSelected(PbStockSearchDataItem item) {
        PbCodeInfo info = new PbCodeInfo();
        info.ContractID = item.code;
        info.MarketID = item.market;
        info.GroupOffset = item.groupOffset;
        info.ContractName = item.name;
        selectedIndex = -1;
        PbGlobalData.getInstance().setCurrentOption(info);
        refreshOption(false);
        // The order mode and the chaoyi switch are reloaded from saved settings on every stock
        // change, replacing whatever was chosen for the previous stock.
        orderMode = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", ORDER_MODE_PREF_KEY, 0);
        chaoyiEnabled = PbPreferenceEngine.getInstance().getBoolean(
                "MySettingConfig", CHAOYI_SWITCH_KEY, false);
        // orderMode indexes TYPE2_LABELS directly, so the saved preference must stay within that
        // array's bounds.
        updateOrderPrice(PbQqSJPopWindow.TYPE2_LABELS[orderMode]);
        refreshStock("", false, false);
        subscribeQuotes(currentCode2, null);
        queryTick();
        requestTrendQuery();
        dismissKeyboards();
    }

    private void dismissKeyboards() {
        if (letterKeyBoard != null && letterKeyBoard.isShowing()) {
            letterKeyBoard.dismiss();
        }
        if (digitKeyBoard != null && digitKeyBoard.isShowing()) {
            digitKeyBoard.dismiss();
        }
    }

    /**
     * Shows a modal loading dialog and starts a timeout of getWtTimeout() seconds. If no reply
     * clears isAutoRefresh by then, the dialog is closed 500 ms later and a -2000 trade message is
     * posted.
     */
    protected void showLoadingAndWait() {
        // Any dialog still shown is closed first, and hideLoading drops the reference, so each
        // call builds and shows a new dialog.
        hideLoading();
        isAutoRefresh = false;
        if (dialog == null) {
            dialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            dialog.setContentView(R.layout.pb_send_loading);
            dialog.setCancelable(false);
        }

        dialog.show();
        // Only one timeout runs at a time; a new send cancels the previous timer so an older
        // timeout cannot close the new dialog.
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
                            // isDestroyed exists only from API 17, so the check is skipped on
                            // older devices; the timeout work is dropped once the host activity is
                            // gone or finishing.
                            if (Build.VERSION.SDK_INT >= 17) {
                                if ((getActivity() == null)
                                        || getActivity().isFinishing()
                                        || getActivity().isDestroyed()) {
                                    return;
                                }
                            }

                            hideLoading();

                            if (!isAutoRefresh) {
                                messageHandler.sendTradeMessage(-2000, sessionId, accountIndex,
                                        PbJYDataManager.getInstance().getCurrentTradeData().cid);
                            }
                        }
                    }, 500);
                }
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    protected void hideLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog.dismiss();
            dialog = null;
        }

    }

    /**
     * Uses field "2" of the reply as the message and falls back to the default error text when the
     * reply is null or the field is null or empty.
     */
    private String getOrderErrorMessage(JSONObject object) {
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
        // An alert already on screen only has its title and text updated. A new alert always uses
        // the fixed title and ignores the title argument.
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

    class TradeTextWatcher implements TextWatcher {
        private EditText editText;
        private TextView hintText;

        public TradeTextWatcher(EditText editText, TextView hintText) {
            this.editText = editText;
            this.hintText = hintText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Keeps the cursor at the end of the text after every edit.
         */
        @Override
        public void afterTextChanged(Editable s) {
            int length = editText.getText().length();
            editText.setSelection(length);
        }
    }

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

            // When the text length changes from a non-empty text that equaled the selected
            // contract's name, the selection is dropped and the form is reset.
            if (lastText != null && !lastText.isEmpty() && lastText.length() != editText.length()) {
                if (currentCode2 != null && currentStock != null && currentStock.ContractName.equals(lastText)) {
                    currentCode = currentCode2;
                    currentCode2 = null;
                    currentStock = null;

                    // currentCode2 was set to null just above, so the current option is set to
                    // null here.
                    PbGlobalData.getInstance().setCurrentOption(currentCode2);
                    resetOrderForm();
                }
            }
        }
    }
}
