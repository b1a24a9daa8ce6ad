package com.galrero.pbmobile.trade;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    public static final int MODE_NEUTRAL = 2;
    public static final int MODE_OPEN = 204;
    public static final String TAG = "PbGJSTradeOrderFragment";
    public static final int FLAG_FIRST = 1;
    public static final int FLAG_SECOND = 2;
    public static final int FLAG_THIRD = 3;
    public static final int FLAG_FOURTH = 4;

    public PbTradeLocalRecord buyOpenRecord2;
    public PbTradeLocalRecord cancelRecord;
    public PbTradeLocalRecord sellOpenRecord;

    View rootView2;

    // 买入、卖出按钮上的价格
    private TextView buyOpenText, sellOpenText;
    private JSONObject holdStockCopy;
    private PbAutoScaleTextView priceText;
    private ImageView hqDetailImage;
    private TextView hintTextView;
    private EditText priceEdit;
    private EditText amountEdit;

    // 委托确认对话框
    private PbAlertDialog confirmDialog;

    // 可选合约列表
    private ArrayList<PbCodeInfo> codeInfoList;
    // 当前合约在列表中的索引
    private int selectedCodeIndex;

    private char inputSeparator;//买卖类别
    private char offsetFlag;//开平标志

    private String orderPrice;//下单价格
    private String marketPriceText;//市价类文本

    // 当前合约代码信息
    private PbCodeInfo currentCode2 = null;

    // 当前合约
    private PbStockRecord currentStock = null;

    private int displayState = 0;

    private int nOrderType = 203;//203 自动开仓, 204 开仓, 205 平仓

    private float priceTick = (float)0.0001;
    private int priceDecimals = 4;

    private int addNumStep = 1;

    private int selectedIndex = -1;
    //平仓相关
    private boolean closeTodayFlag = false;

    private int matchState = 0;

    private int orderMode = -1;
    private boolean chaoyiEnabled = false;

    /**
     * 根据持仓刷新买卖价格显示
     */
    public void refreshPriceDisplay() {

        if (currentStock == null) {
            buyOpenText.setText("----");
            sellOpenText.setText("----");
        } else {
            matchState = 0;

            // The holding rows are read from the "data" array of the copied holdings. When it is
            // absent, the scan is skipped and matchState stays 0.
            JSONArray arr = (JSONArray) holdStockCopy.get("data");
            // 持仓方向：-1 无，0、1 各为一个方向，2 两个方向都有
            int holdState = -1;
            if (arr != null) {
                int size = arr.size();
                JSONObject itemJS;
                String mTradeCode, mTradeMarket;
                StringBuffer tcode = new StringBuffer();
                // The scan sets matchState to 1 when only zero-quantity rows match the current
                // contract, 2 when only non-zero rows match, and 3 when both kinds match. Reaching
                // 3 stops the scan early.
                for (int i = 0; i < size; i++) {
                    itemJS = (JSONObject) arr.get(i);
                    mTradeCode = itemJS.getAsString("63");
                    mTradeMarket = itemJS.getAsString("54");
                    tcode.setLength(0);
                    // A row counts only when its trade market and code convert to the current
                    // contract's market ID and, ignoring case, its contract ID. tcode is cleared
                    // before each call so that codes from earlier rows do not carry over.
                    if (PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(mTradeMarket,
                            mTradeCode,
                            tcode,
                            null) == currentStock.MarketID && tcode.toString().equalsIgnoreCase(currentStock.ContractID)) {
                        String quantityStr = itemJS.getAsString("112");
                        float quantityVal = PbSTD.StringToValue(quantityStr);
                        char mmlb;
                        // The side character is read from the row only for markets that support
                        // this. Otherwise, or when the field is missing, '2' is assumed, so those
                        // rows always map to holdState 0.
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
                        // The first matching row fixes the starting direction: '1' gives 1 and
                        // anything else gives 0. Later rows can only move holdState to
                        // MODE_NEUTRAL once both directions have appeared.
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
                        if (matchState == 3) {
                            break;
                        }
                    }
                }
            }

            // 两个方向都有持仓时不更新显示状态
            if (holdState == MODE_NEUTRAL) {
                // Adding 12 moves states 1 and 2 to 13 and 14. Both fall to the default branch
                // below, so displayState keeps its previous value. State 3 is not shifted and
                // still maps normally.
                if (matchState == 1 || matchState == 2) {
                    matchState += 12;
                }
            }

            // The mapping is 0 to 0, 1 (zero-quantity only) to 2, 2 (non-zero only) to 1, and 3 to
            // 3. Values 1 and 2 are crossed on purpose, so do not reorder them.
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

            // A selected holding row overrides the state derived above. Its quantity alone picks
            // displayState 2 or 1, and its side character sets closeTodayFlag. This happens only
            // when the index is within the array and at least one row matched.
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
                        // Only side '1' turns closeTodayFlag on. '2' and any other character leave
                        // it off.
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

            // With no matching holding there is nothing to close, so the close-today flag is
            // always cleared here. This also applies when a selection was made earlier.
            if (matchState == 0) {
                closeTodayFlag = false;
            }

            String priceText = getOrderPriceText(inputSeparator);
            // Modes 0, 1 and 2 show quote fields taken straight from the record. Modes 0 and 2
            // swap which field goes to the buy label and which to the sell label. Mode 1 shows the
            // same field on both labels.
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
                if (priceText.isEmpty()) {
                    priceText = "--";
                }
                buyOpenText.setText(priceText);
                sellOpenText.setText(priceText);
            }

            updateButtonVisibility();


        }

    }

    /**
     * The first entry with the same market ID and case-insensitively equal contract ID wins. If
     * nothing matches, selectedCodeIndex keeps its old value.
     */
    private void selectCodeIndex(PbCodeInfo contractInfo) {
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

    /**
     * Only orderMode 9 yields '1'. Every other mode, including -1 for manual price, yields '0'.
     */
    private char getQuoteFlag() {
        char cRet = '0';
        if (orderMode == 9) {
            cRet = '1';
        }
        return cRet;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.galrero.pbmobile.R.id.gjs_jy_option_choose:
                showContractSelect();
                break;
            case com.galrero.pbmobile.R.id.zq_jy_iv_hq_detail:
                // When registration is required for the detail page, the register screen is shown
                // and navigation stops.
                if (PbRegisterManager.getInstance().needRegister()
                        && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                    PbRegisterManager.getInstance().showRegister(false);
                    break;
                }
                // Navigation needs a non-empty contract ID and a non-zero market. The intent
                // carries the market, code and group flag resolved through the name table rather
                // than the raw code info.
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
            case com.galrero.pbmobile.R.id.qq_reduceprice:
                if (currentStock != null) {
                    String price;
                    // In manual mode the typed price is the base. Otherwise the base comes from
                    // the current quote, and an empty quote aborts with a toast so that no price
                    // is stepped from nothing.
                    if (orderMode == -1 && !chaoyiEnabled) {
                        price = priceEdit.getText().toString();
                    } else {
                        price = getBasePriceText('0', Boolean.valueOf(false));
                        if (price.isEmpty()) {
                            Toast.makeText(activity, "\u65e0\u6cd5\u83b7\u53d6\u6b63\u786e\u7684\u4ef7\u683c", 0).show();
                            break;
                        }
                    }
                    // Stepping down by one tick uses priceTick and priceDecimals. For example,
                    // 3.1250 with a tick of 0.0001 becomes 3.1249.
                    priceEdit.setText(PbViewTools.getPriceByStep(price, priceTick, false, priceDecimals));
                    // Any price button switches to manual mode (-1) before the labels are
                    // refreshed. This makes refreshPriceDisplay take the last branch and show the
                    // typed price.
                    orderMode = -1;
                    updatePriceModeView(-1);
                    refreshPriceDisplay();
                    clearPriceLabels();
                    schedulePriceCheck(100L);
                }
                break;
            case com.galrero.pbmobile.R.id.qq_addprice:
                if (currentStock != null) {
                    String price;
                    if (orderMode == -1 && !chaoyiEnabled) {
                        price = priceEdit.getText().toString();
                    } else {
                        // Adding price asks for the base with '1' and true, the opposite of the
                        // reduce button's '0' and false.
                        price = getBasePriceText('1', Boolean.valueOf(true));
                        if (price.isEmpty()) {
                            Toast.makeText(activity, "\u65e0\u6cd5\u83b7\u53d6\u6b63\u786e\u7684\u4ef7\u683c", 0).show();
                            break;
                        }
                    }
                    priceEdit.setText(PbViewTools.getPriceByStep(price, priceTick, true, priceDecimals));
                    orderMode = -1;
                    updatePriceModeView(-1);
                    refreshPriceDisplay();
                    clearPriceLabels();
                    schedulePriceCheck(100L);
                }
                break;
            case com.galrero.pbmobile.R.id.qq_reduceamount:
                if (currentStock != null) {
                    String amountStr = amountEdit.getText().toString();
                    // An empty amount field is left untouched, so the buttons never invent a
                    // starting quantity.
                    if (amountStr.length() > 0) {
                        int amount;
                        try {
                            amount = Integer.parseInt(amountStr);
                        } catch (Exception e) {
                            // Decimal text falls back to truncation. For example, "3.7" becomes 3.
                            amount = (int) Double.parseDouble(amountStr);
                        }
                        // A negative amount is reset to 0 rather than stepped.
                        if (amount < 0) {
                            amountEdit.setText("0");
                            break;
                        }
                        int newAmount = amount - addNumStep;
                        // The result never goes below 0. For example, 1 minus a step of 5 gives 0.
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
                        // Adding has no lower bound to enforce. For example, 2 plus a step of 1
                        // gives 3.
                        int newAmount = amount + addNumStep;
                        amountEdit.setText(String.valueOf(newAmount));
                    }
                }
                break;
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
        // Nothing happens without a current contract. The online timer is reset before validation,
        // so even a rejected attempt counts as activity.
        if (currentStock != null) {
            PbJYDataManager.getInstance().resetOnlineTime();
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
                    // Spot contracts are checked first and ignore nOrderType. Only 203 sets
                    // autoFlag, which sends the order through splitting. An unknown type leaves
                    // inputSeparator and offsetFlag at their previous values.
                    if (type == 100) {
                        if (PbDataTools.isSpotTrade(currentStock.MarketID, currentStock.GroupFlag)) {
                            inputSeparator = '0';
                            offsetFlag = '0';
                            tradeTypeText = "\u4e70\u5165";
                            confirmText = "\u786e\u8ba4\u4e70\u5165";
                            autoFlag = 0;
                        } else if (nOrderType == 203) {
                            inputSeparator = '0';
                            offsetFlag = '0';
                            tradeTypeText = "\u4e70\u5165\u5f00\u4ed3";
                            confirmText = "\u786e\u8ba4\u81ea\u52a8\u4e70\u5165\u5f00\u4ed3";
                            autoFlag = 1;
                        } else if (nOrderType == 204) {
                            inputSeparator = '0';
                            offsetFlag = '0';
                            tradeTypeText = "\u4e70\u5165\u5f00\u4ed3";
                            confirmText = "\u786e\u8ba4\u4e70\u5165\u5f00\u4ed3";
                            autoFlag = 0;
                        } else if (nOrderType == 205) {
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
                        if (PbDataTools.isSpotTrade(currentStock.MarketID, currentStock.GroupFlag)) {
                            inputSeparator = '1';
                            offsetFlag = '0';
                            tradeTypeText = "\u5356\u51fa";
                            confirmText = "\u786e\u8ba4\u5356\u51fa";
                            autoFlag = 0;
                        } else if (nOrderType == 203) {
                            inputSeparator = '1';
                            offsetFlag = '0';
                            tradeTypeText = "\u5356\u51fa\u5f00\u4ed3";
                            confirmText = "\u786e\u8ba4\u81ea\u52a8\u5356\u51fa\u5f00\u4ed3";
                            autoFlag = 1;
                        } else if (nOrderType == 204) {
                            inputSeparator = '1';
                            offsetFlag = '0';
                            tradeTypeText = "\u5356\u51fa\u5f00\u4ed3";
                            confirmText = "\u786e\u8ba4\u5356\u51fa\u5f00\u4ed3";
                            autoFlag = 0;
                        } else if (nOrderType == 205) {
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
                    // getOrderPriceText depends on the side.
                    if (autoFlag == 0) {
                        String price = getOrderPriceText(inputSeparator);
                        // && binds tighter than ||. The order goes through when the mode is
                        // outside 0, 1 and 2, or when the price parses to a non-zero value. For
                        // example, mode 1 with a price of "0" is rejected.
                        if (orderMode != 0 && orderMode != 2 && orderMode != 1 || PbSTD.StringToValue(price) != 0.0F) {
                            orderPrice = price;
                            // The market-price literal is replaced by marketPriceText only when
                            // that text is non-empty.
                            if (marketPriceText != null && !marketPriceText.isEmpty() && orderPrice.equalsIgnoreCase("\u5e02\u4ef7")) {
                                orderPrice = marketPriceText;
                            }
                            // The confirmation preference defaults to true, so the dialog is shown
                            // unless the user turned it off.
                            if (!PbPreferenceEngine.getInstance()
                                    .getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true)) {
                                submitOrderFromInput();
                            } else {
                                // One dialog instance is reused. It is dismissed and reset before
                                // being filled again, so content from an earlier order is not left
                                // on it.
                                if (confirmDialog != null) {
                                    confirmDialog.dismiss();
                                } else {
                                    confirmDialog = new PbAlertDialog(r()).build();
                                }
                                confirmDialog.reset();
                                confirmDialog.setTitle("\u59d4\u6258\u786e\u8ba4")
                                        .setOrderInfo(currentStock.ContractName, currentStock.ExchContractID, orderPrice, amount, null)
                                        .setOrderTypeText(tradeTypeText).setCancelable(false).setCanceledOnTouchOutside(false)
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
                        // Auto-open builds a full local record from the current trade account.
                        // This includes the market, the converted trade code, and the account and
                        // seat fields resolved for that market.
                        String price = getOrderPriceText(inputSeparator);
                        if (orderMode != 0 && orderMode != 2 && orderMode != 1 || PbSTD.StringToValue(price) != 0.0F) {
                            orderPrice = price;
                            if (marketPriceText != null && !marketPriceText.isEmpty() && orderPrice.equalsIgnoreCase("\u5e02\u4ef7")) {
                                orderPrice = marketPriceText;
                            }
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
                            // splitOrder fills cancelRecord, buyOpenRecord2 and sellOpenRecord,
                            // which are read right after. Their mWTSL values must be integer text,
                            // or Integer.valueOf throws.
                            splitOrder(record);
                            if (!PbPreferenceEngine.getInstance()
                                    .getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true)) {
                                // Each part with a positive quantity is sent in the fixed order:
                                // cancel record, buy-open record, sell-open record.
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
                                    submitLocalRecord(record);
                                }
                            } else {
                                if (confirmDialog != null) {
                                    confirmDialog.dismiss();
                                } else {
                                    confirmDialog = new PbAlertDialog(r()).build();
                                }
                                confirmDialog.reset();
                                // With confirmation on, the whole record goes to
                                // showClosePositionDialog instead of being submitted here.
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

}
