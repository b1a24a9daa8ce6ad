package com.galrero.pbmobile.trade;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Timer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Order-entry fragment for this market. It handles quick reverse (closing a held position and
 * opening the same side again), cancelling an entrust, and choosing order prices from quote fields
 * by mode.
 */
public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    public static final String TAG = "PbGJSTradeOrderFragment";
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    private TextView infoText1;
    private TextView infoText2;              //最小变动价
    private TextView hintTextView;
    ViewFlipper contentFlipper;
    private EditText priceEdit;                        //委托价格
    public PbTradeLocalRecord buyOpenRecord;          //平仓
    public PbTradeLocalRecord buyRecord;              //反手
    private JSONObject holdStockCopy;
    private PbAlertDialog confirmDialog;
    private int[] requestIds;
    private int sessionId;
    private int accountIndex;

    private PbStockRecord currentStock = null;
    private float priceTick = 0.0001f;                 // 最小变动价
    private int priceDecimals = 4;
    private Timer refreshTimer = null;
    private int orderMode = -1;
    private boolean chaoyiEnabled = false;

    /**
     * 反手
     */
    private void handleReverseMessage(Message msg) {
        PbJYDataManager.getInstance().resetOnlineTime();
        int arg1 = msg.arg1;
        if (holdStockCopy == null) {
            return;
        }

        JSONArray holdStockArray = (JSONArray) holdStockCopy.get("data");
        // Returns when arg1 is past the last row. A negative arg1 is not rejected here and would
        // make get() throw.
        if (holdStockArray == null || arg1 > holdStockArray.size() - 1) {
            return;
        }
        JSONObject holdStock = (JSONObject) holdStockArray.get(arg1);
        // This check repeats the bounds test already done above, so it never returns.
        if (arg1 >= holdStockArray.size()) {
            return;
        }

        String MMLB_oppsite = holdStock.b("112");
        boolean isReserve = PbSTD.StringToValue(MMLB_oppsite) == 0.0F;
        String stockName = holdStock.b("64");
        if (stockName == null || stockName.isEmpty()) {
            stockName = holdStock.b("63");
        }
        holdStock.b("136");
        String stockCode = holdStock.b("63");
        String market = holdStock.b("54");
        // The default of '2' is kept unless the market supports PingJin and field 503 is present.
        // Only the first character of field 503 is read.
        char tpyzbz = '2';
        if (PbTradeData.IsTradeMarketSupportPingJin(holdStock.b("54"))) {
            String pjlb = holdStock.b("503");
            if (pjlb != null) {
                tpyzbz = pjlb.charAt(0);
            }
        }
        // A value of '1' gives kpbz 1. Any other character, including the default '2', gives kpbz
        // 0. kpbz then picks GetJCDJSL or GetDJSL, and '2' or '1' for buyOpenRecord.mKPBZ.
        int kpbz;
        if (tpyzbz == '2') {
            kpbz = 0;
        } else if (tpyzbz == '1') {
            kpbz = 1;
        } else {
            kpbz = 0;
        }
        String hyzl = holdStock.b("137");
        // The sentinel "-99999999" in field 137 makes the quantity be computed from field 135
        // minus the amount reported by GetDJSL or GetJCDJSL. The difference is clamped at zero, so
        // for example 5 - 8 gives 0 and never a negative quantity.
        if (hyzl.equalsIgnoreCase("-99999999")) {
            // Integer.valueOf throws NumberFormatException if field 135 is not an integer string,
            // so this path needs a numeric value there.
            int djs = Integer.valueOf(holdStock.b("135"));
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
        // The row is read again from holdStockCopy at the same index. The earlier bounds check
        // covers it only because holdStockCopy is not replaced in between.
        JSONObject jo = (JSONObject) ((JSONArray) holdStockCopy.get("data")).get(arg1);
        String code = jo.b("63");
        String tradeMarket = jo.b("54");
        buyOpenRecord.mMarketCode = buyRecord.mMarketCode = market;
        buyOpenRecord.mStockCode = buyRecord.mStockCode = stockCode;

        String button = "";
        // A field 112 value starting with '0' makes the closing leg sell with mMMLB '1'. Any other
        // first character makes it buy with '0'. charAt(0) throws if the field is empty.
        if (jo.b("112").charAt(0) == '0') {
            button = "卖出平仓";
            buyOpenRecord.mMMLB = '1';
        } else {
            button = "买入平仓";
            buyOpenRecord.mMMLB = '0';
        }
        String button2 = "";
        // The opening leg copies the closing leg's side, so the two legs always share one mMMLB
        // value.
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

        int defaultMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_GJS", 0);
        // Both legs are priced with findTrueMode false, so the MODE_0 tick offset follows the
        // DefaultKJFSMode_CHAOYI_GJS preference.
        String price1 = resolveKJFSPrice(defaultMode, stockRecord, buyOpenRecord.mMMLB, false);
        String price2 = resolveKJFSPrice(defaultMode, stockRecord, buyRecord.mMMLB, false);
        // Modes 0, 1 and 2 abort with an alert when either price parses to 0. A missing quote
        // therefore never sends a zero-priced reverse. Modes 3 and 4 skip this check.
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
        
        // kpbz 1 marks the closing leg '2', otherwise '1'. The opening leg is always '0'.
        if (kpbz != 0) {
            buyOpenRecord.mKPBZ = '2';
        } else {
            buyOpenRecord.mKPBZ = '1';
        }
        buyRecord.mKPBZ = '0';

        String GDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(tradeMarket);
        String XWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tradeMarket);

        buyOpenRecord.mGDZH = GDZH;
        buyOpenRecord.mXWH = XWH;
        buyOpenRecord.mSJType = '0';

        buyRecord.mGDZH = GDZH;
        buyRecord.mXWH = XWH;
        buyRecord.mSJType = '0';

        // One dialog instance is reused. It is dismissed and reset before each use, so options
        // from the previous confirmation do not carry over.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(r()).build();
        }
        confirmDialog.reset();

        // The cid is captured now, so a confirm press later still sends on the connection that was
        // current when the dialog opened.
        final int cid = PbJYDataManager.getInstance().getCurrentCid();

        // When Is_XDCDFS_Set_GJS is false, the reverse starts immediately with no confirmation
        // dialog. The default is true, which asks first.
        if (PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true) == false) {
            PbGjsKJFSManager.getInstance().setRecords(buyOpenRecord, buyRecord);
            PbGjsKJFSManager.getInstance().startQuickReverse(sessionId, accountIndex, cid, messageHandler);
        } else {
            confirmDialog.setTitle("委托确认")
                    .setOptionValues(stockName, buyOpenRecord.mStockCode, buyOpenRecord.mWTPrice, buyOpenRecord.mWTSL, null)
                    .setTradeType(button)
                    .showFsLayout()
                    .setFsValues(stockName, buyRecord.mStockCode, buyRecord.mWTPrice, buyRecord.mWTSL)
                    .setTradeTypeFs(button2)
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
        PbJYDataManager.getInstance().resetOnlineTime();
        final PbTradeLocalRecord cancelRecord = new PbTradeLocalRecord();
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        JSONArray listData = currentTradeData.GetDRWT_CD();// 可撤
        String wtbh, wtshj, hy_name, wtjg, wtzthm, dhhm;

        // Returns on a null list or a position past the end. A negative pos is not guarded.
        if (listData == null || pos > listData.size() - 1) {
            return;
        }
        JSONObject listItem = (JSONObject) listData.get(pos);
        if(listItem == null){
            return;
        }
        // 委托编号
        listItem.b("65");
        hy_name = listItem.b("64");
        cancelRecord.mStockCode = listItem.b("63");
        wtbh = cancelRecord.mWTBH = listItem.b("65");
        wtshj = cancelRecord.mWTSHJ = listItem.b("159");
        cancelRecord.mGDZH = cancelRecord.mGDZH;
        cancelRecord.mMarketCode = listItem.b("54");
        cancelRecord.mXWH = currentTradeData.GetXWHFromMarket(cancelRecord.mMarketCode);
        cancelRecord.mXDXW = listItem.b("162");
        cancelRecord.mWTZT = listItem.b("156");
        wtzthm = cancelRecord.mWTZTMC = listItem.b("157");
        cancelRecord.mBiaodiCode = listItem.b("121");
        cancelRecord.mBiaodiMC = listItem.b("122");
        wtjg = cancelRecord.mWTPrice = listItem.b("129");
        String wtsl_key = listItem.b("130");
        String cjsl_key = listItem.b("113");
        int wt_sl = 0;
        if (wtsl_key != null) {
            wt_sl = (int) PbSTD.StringToValue(wtsl_key);
        }
        int cj_sl = 0;
        if (cjsl_key != null) {
            cj_sl = (int) PbSTD.StringToValue(cjsl_key);
        }
        // The cancel quantity is the unfilled remainder. For example, 10 ordered with 3 filled
        // gives 7. A missing field counts as 0.
        cancelRecord.mWTSL = String.valueOf(wt_sl - cj_sl);
        dhhm = listItem.b("44");

        // The account falls back to a market lookup because the field is never taken from the row
        // itself.
        if (cancelRecord.mGDZH == null) {
            cancelRecord.mGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(cancelRecord.mMarketCode);
        }

        if (confirmDialog != null) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(r()).build();
        }
        confirmDialog.reset();

        // As in quick reverse, a false Is_XDCDFS_Set_GJS sends the cancel at once. Otherwise the
        // request is sent only from the dialog's confirm button.
        if (PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true) == false) {
            // Slot 12 of requestIds keeps the id of the cancel request so its response can be
            // matched later.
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
                    .setOrderInfo(items)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestIds[12] = PbJYDataManager.getInstance()
                                    .Request_WTCD(-1, sessionId, accountIndex,
                                            cancelRecord.mWTBH, cancelRecord.mWTSHJ, cancelRecord.mGDZH,
                                            cancelRecord.mMarketCode, cancelRecord.mStockCode, cancelRecord.mXWH,
                                            cancelRecord.mXDXW, dhhm);
                            // The dialog labels are restored on both buttons, because setOrderInfo
                            // changed them and the dialog instance is shared.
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

    /**
     * Safe to call more than once. The reference is cleared even if no timer was running.
     */
    private void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
    }

    /**
     * Maps a quick-reverse price mode to a quote field. MODE_0 and MODE_2 choose field 72 or 73
     * from the side, in opposite directions. An unknown mode returns "". The local chaoyiEnabled
     * shadows the field of the same name.
     */
    private String resolveKJFSPrice(int mode, PbStockRecord stock, char mmlb, boolean findTrueMode) {
        String price = "";
        boolean chaoyiEnabled = false;
        switch (mode) {
            case MODE_0: {
                // findTrueMode selects which preference turns on the one-tick offset in MODE_0.
                if (findTrueMode) {
                    chaoyiEnabled = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_GJS", false);
                } else {
                    chaoyiEnabled = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_GJS", false);
                }
                if (mmlb == '1') {
                    price = PbViewTools.getStockFieldString(stock, 72);
                    if (chaoyiEnabled) {
                        // With the offset on, side '1' moves the price one tick down and the other
                        // side moves it one tick up, rounded to priceDecimals. For example, with a
                        // tick of 0.01, 4.50 becomes 4.49 for side '1'.
                        price = PbViewTools.offsetPriceByTick(price, priceTick, false, priceDecimals);
                    }
                } else {
                    price = PbViewTools.getStockFieldString(stock, 73);
                    if (chaoyiEnabled) {
                        price = PbViewTools.offsetPriceByTick(price, priceTick, true, priceDecimals);
                    }
                }
                break;
            }
            case MODE_1:
                price = PbViewTools.getStockFieldString(stock, 5);
                break;
            case MODE_2:
                if (mmlb == '1') {
                    price = PbViewTools.getStockFieldString(stock, 73);
                } else {
                    price = PbViewTools.getStockFieldString(stock, 72);
                }
                break;
            case MODE_3:
                price = PbViewTools.getStockFieldString(stock, 70);
                break;
            case MODE_4:
                price = PbViewTools.getStockFieldString(stock, 71);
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
        String value = "";
        if (currentStock != null) {
            // With the offset on, modes 3 and 4 match no branch and leave the value "".
            if (orderMode == -1 || chaoyiEnabled) {
                if (chaoyiEnabled) {
                    if (orderMode == MODE_0 || orderMode == MODE_2) {
                        if (isBuy) {
                            value = PbViewTools.getStockFieldString(currentStock, 73);
                            // An empty primary field falls back to the opposite quote field, so
                            // one missing side still yields a price.
                            if (value.isEmpty()) {
                                value = PbViewTools.getStockFieldString(currentStock, 72);
                            }
                            value = PbViewTools.offsetPriceByTick(value, priceTick, true, priceDecimals);
                        } else {
                            value = PbViewTools.getStockFieldString(currentStock, 72);
                            if (value.isEmpty()) {
                                value = PbViewTools.getStockFieldString(currentStock, 73);
                            }
                            value = PbViewTools.offsetPriceByTick(value, priceTick, false, priceDecimals);
                        }
                    } else if (orderMode == MODE_1) {
                        value = PbViewTools.getStockFieldString(currentStock, 5);
                        if (value.isEmpty()) {
                            value = PbViewTools.getStockFieldString(currentStock, 73);
                        }
                        if (isBuy) {
                            value = PbViewTools.offsetPriceByTick(value, priceTick, true, priceDecimals);
                        } else {
                            value = PbViewTools.offsetPriceByTick(value, priceTick, false, priceDecimals);
                        }
                    }
                } else {
                    value = priceEdit.getText().toString();
                }
            } else {
                switch (orderMode) {
                    case MODE_0:
                    case MODE_2:
                        priceEdit.getText().toString();
                        if (isBuy) {
                            value = PbViewTools.getStockFieldString(currentStock, 73);
                            if (value.isEmpty()) {
                                value = PbViewTools.getStockFieldString(currentStock, 72);
                            }
                        } else {
                            value = PbViewTools.getStockFieldString(currentStock, 72);
                            if (value.isEmpty()) {
                                value = PbViewTools.getStockFieldString(currentStock, 73);
                            }
                        }
                        break;
                    case MODE_1:
                        value = PbViewTools.getStockFieldString(currentStock, 5);
                        if (value.isEmpty()) {
                            value = PbViewTools.getStockFieldString(currentStock, 73);
                        }
                        break;
                    case MODE_3:
                        value = PbViewTools.getStockFieldString(currentStock, 70);
                        break;
                    case MODE_4:
                        value = PbViewTools.getStockFieldString(currentStock, 71);
                        break;
                    default:
                        break;
                }
            }
        }
        return value;
    }

    /**
     * Like resolvePriceByMode but keyed on tradeMode, where '1' is treated as the side that is
     * offset downward. With the offset on, a missing or "----" quote becomes "0" and is not
     * offset. An unknown mode with no offset returns the market-order label string.
     */
    private String resolveFixedPrice(char tradeMode) {
        String value = "";
        if (currentStock != null) {
            // With the offset on, only modes 0 to 2 produce a price. Other modes return "".
            if (orderMode == -1 || chaoyiEnabled) {
                if (chaoyiEnabled) {
                    if (orderMode == MODE_0) {
                        if (tradeMode == '1') {
                            value = PbViewTools.getStockFieldString(currentStock, 72);
                            if (value == null || value.isEmpty() || value.equalsIgnoreCase("----")) {
                                value = "0";
                            } else {
                                value = PbViewTools.offsetPriceByTick(value, priceTick, false, priceDecimals);
                            }
                        } else {
                            value = PbViewTools.getStockFieldString(currentStock, 73);
                            if (value == null || value.isEmpty() || value.equalsIgnoreCase("----")) {
                                value = "0";
                            } else {
                                value = PbViewTools.offsetPriceByTick(value, priceTick, true, priceDecimals);
                            }
                        }
                    } else if (orderMode == MODE_1) {
                        if (tradeMode == '1') {
                            value = PbViewTools.getStockFieldString(currentStock, 5);
                            if (value == null || value.isEmpty() || value.equalsIgnoreCase("----")) {
                                value = "0";
                            } else {
                                value = PbViewTools.offsetPriceByTick(value, priceTick, false, priceDecimals);
                            }
                        } else {
                            value = PbViewTools.getStockFieldString(currentStock, 5);
                            if (value == null || value.isEmpty() || value.equalsIgnoreCase("----")) {
                                value = "0";
                            } else {
                                value = PbViewTools.offsetPriceByTick(value, priceTick, true, priceDecimals);
                            }
                        }
                    } else if (orderMode == MODE_2) {
                        if (tradeMode == '1') {
                            value = PbViewTools.getStockFieldString(currentStock, 73);
                            if (value == null || value.isEmpty() || value.equalsIgnoreCase("----")) {
                                value = "0";
                            } else {
                                value = PbViewTools.offsetPriceByTick(value, priceTick, false, priceDecimals);
                            }
                        } else {
                            value = PbViewTools.getStockFieldString(currentStock, 72);
                            if (value == null || value.isEmpty() || value.equalsIgnoreCase("----")) {
                                value = "0";
                            } else {
                                value = PbViewTools.offsetPriceByTick(value, priceTick, true, priceDecimals);
                            }
                        }
                    }
                } else {
                    value = priceEdit.getText().toString();
                }
            } else {
                switch (orderMode) {
                    case MODE_0:
                        priceEdit.getText().toString();
                        if (tradeMode == '1') {
                            value = PbViewTools.getStockFieldString(currentStock, 72);
                        } else {
                            value = PbViewTools.getStockFieldString(currentStock, 73);
                        }
                        break;
                    case MODE_1:
                        value = PbViewTools.getStockFieldString(currentStock, 5);
                        break;
                    case MODE_2:
                        if (tradeMode == '1') {
                            value = PbViewTools.getStockFieldString(currentStock, 73);
                        } else {
                            value = PbViewTools.getStockFieldString(currentStock, 72);
                        }
                        break;
                    case MODE_3:
                        value = PbViewTools.getStockFieldString(currentStock, 70);
                        break;
                    case MODE_4:
                        value = PbViewTools.getStockFieldString(currentStock, 71);
                        break;
                    default:
                        value = t().getString(com.galrero.pbmobile.R.string.IDS_QHShiJiaWeitTuo);
                        break;
                }
            }
        }
        return value;
    }

    /**
     * The tick is reset to 0.0001 first, so it stays at that default unless a matching row is
     * found.
     */
    private void refreshPriceTick() {
        priceTick = 0.0001f;
        if (currentStock != null) {
            String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(currentStock.MarketID, currentStock.GroupOffset);
            PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (currentTradeData != null) {
                JSONObject holdStockCopy = currentTradeData.GetStepOptionDealedList();
                // This local copy shadows the holdStockCopy field, so quick reverse still reads
                // its own snapshot.
                JSONArray holdStockArray = (JSONArray) holdStockCopy.get("data");
                if (holdStockArray != null) {
                    JSONObject holdStock;
                    String market;
                    String code;
                    String minPrice;
                    int len = holdStockArray.size();
                    for (int i = 0; i < len; i++) {
                        holdStock = (JSONObject) holdStockArray.get(i);
                        market = holdStock.b("54");
                        code = holdStock.b("63");
                        StringBuffer szHQCode = new StringBuffer();
                        PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, szHQCode, null);
                        // A row matches when its converted quote code equals the contract id and
                        // its trade market equals the contract's market. Only the first match is
                        // used.
                        if (szHQCode.toString().equalsIgnoreCase(currentStock.ContractID) && market.equalsIgnoreCase(tradeMarket)) {
                            holdStock.b("280");
                            minPrice = holdStock.b("245");
                            // Field 245 sets the tick used by every offset above. The same value,
                            // with trailing zeros removed, is shown in both labels.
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
}
