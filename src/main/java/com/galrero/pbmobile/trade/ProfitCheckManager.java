/*
 * Singleton that vets an order before it is sent. check stores the callback and decides two
 * things: whether a risk warning is due, and whether a sell with offset flag '1' must be checked
 * against the transaction fee. A warning applies to buy orders whose two records differ, when the
 * price-out check is on and the contract is either unwarned or first-order-only notices are off.
 * The warning dialog compares the absolute virtual value or premium rate with a configured
 * threshold and waits for confirmation; otherwise, or after confirming, control moves to the fee
 * check or to finishCheck. Warned contracts are remembered in memory.
 */
package com.galrero.pbmobile.trade;

import android.view.View;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.HashMap;

public class ProfitCheckManager {

    private static ProfitCheckManager instance;
    /**
     * Read once in the constructor, so later changes to the global settings are not seen by this
     * instance.
     */
    private final boolean priceOutCheckEnabled;
    private final boolean transactionFeeCheckEnabled;
    /**
     * Created lazily by isAlerted. markAlerted writes to it directly, so isAlerted must have run
     * first; shouldNotifyFirstOrder makes that call when first-order notices are on.
     */
    HashMap<String, String> alertedKeys;
    /**
     * Fallback of 20, replaced in the constructor by the global fee.
     */
    private int transactionFee = 20;
    private PbModuleObject tradeModule = new PbModuleObject();
    /**
     * checkType, afterCheck and the two flags are per-call state that check sets and that the
     * dialog callback and the fee check read. A second check made before the dialog is answered
     * overwrites them.
     */
    private int checkType;
    private AfterCheck afterCheck;
    private boolean needsWarning;
    private boolean needsCheckAfterAlert;

    private ProfitCheckManager() {
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);
        priceOutCheckEnabled = PbGlobalData.getInstance().getWTPriceOutCheck();
        transactionFeeCheckEnabled = PbGlobalData.getInstance().getWTTransactionFeeCheck();
        transactionFee = PbGlobalData.getInstance().getWTTransactionFee();
    }

    public PbTradeInfo createTradeInfo() {
        return new PbTradeInfo();
    }

    public synchronized static ProfitCheckManager getInstance() {
        if (instance == null) {
            instance = new ProfitCheckManager();
        }
        return instance;
    }

    /**
     * Example: a buy (flag '0') on a record other than groupCheckRecord, with the price-out check
     * on and the contract not yet warned, sets needsWarning. A sell with offset '1' and both fee
     * settings on sets needsCheckAfterAlert.
     */
    public void check(int checkType, AfterCheck afterCheck, PbStockRecord groupCheckRecord, PbStockRecord record, PbTradeInfo tradeInfo) {
        this.checkType = checkType;
        this.afterCheck = afterCheck;

        needsWarning = isBuyOrder(tradeInfo)
                && isRecordChanged(groupCheckRecord, record)
                && needsSellCoverNotice(groupCheckRecord);

        needsCheckAfterAlert = isCoverOrder(tradeInfo) && isSellCoverCostEnabled();
        if (tradeInfo != null) {
            showWarningOrConfirm(tradeInfo, groupCheckRecord, record);
        }
    }

    private boolean isBuyOrder(PbTradeInfo tradeInfo) {
        return tradeInfo.buySellFlag == '0';
    }

    private boolean isRecordChanged(PbStockRecord groupCheckRecord, PbStockRecord record) {
        return !PbViewTools.isSameRecord(groupCheckRecord, record);
    }

    private boolean isCoverOrder(PbTradeInfo tradeInfo) {
        return tradeInfo.offsetFlag == '1' && tradeInfo.buySellFlag == '1';
    }

    /**
     * A non-zero priceMode uses field 5 of the record instead of the typed price. If the parsed
     * price is zero or negative, the price falls back to getLastClearOrClose, converted with
     * PriceDecimal and PriceRate.
     */
    private float getOrderPrice(PbTradeInfo tradeInfo, PbStockRecord record) {
        String inputPriceString = tradeInfo.price;
        String marketPriceString = tradeInfo.priceMode != '0' ? PbViewTools.getStringByFieldID(record, 5) : inputPriceString;
        float inputOrderPrice = PbSTD.StringToValue(marketPriceString);
        if (inputOrderPrice <= 0 && record != null && record.HQRecord != null) {
            inputOrderPrice = PbViewTools.convertPrice(PbDataTools.getLastClearOrClose(record), record.PriceDecimal, record.PriceRate);
        }
        return inputOrderPrice;
    }

    private void showWarningOrConfirm(final PbTradeInfo tradeInfo, final PbStockRecord groupCheckRecord, final PbStockRecord record) {
        if (needsWarning) {
            // Notice mode 2 (the default) selects virtual value; any other value selects premium
            // rate. Each has its own threshold, defaulting to 10.
            int profitFollowConfig = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "NoticeONVirtualValue", 2);
            final float orderPrice = getOrderPrice(tradeInfo, groupCheckRecord);
            boolean virtualFocused = profitFollowConfig == 2;
            float profit;
            if (virtualFocused) {
                profit = Math.abs(PbViewTools.getVirtualValue(groupCheckRecord, record));
            } else {
                profit = Math.abs(PbViewTools.getPremiumRate(orderPrice, groupCheckRecord, record));
            }
            // Rounds to two decimals, e.g. 12.345 becomes round(1234.5) = 1235, then 12.35. That
            // exceeds 10, so the dialog shows; a value of exactly 10 would not.
            profit = Math.round(profit * 100) / 100f;

            int alertPercentThreshold;
            if (virtualFocused) {
                alertPercentThreshold = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "OutOfPercent_virtual", 10);
            } else {
                alertPercentThreshold = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "OutOfPercent_price", 10);
            }

            if (profit > alertPercentThreshold) {
                final PbAlertDialog alertDialog = new PbAlertDialog(PbActivityStack.getInstance().getCurrentActivity()).build();
                String priceType = "";
                if (virtualFocused) {
                    priceType = "虚值度";
                } else {
                    priceType = "溢价率";

                }
                String message = String.format("%s合约", groupCheckRecord.ContractName) +
                        String.format("%s(%s%%), 大于%s%%, \n确定下单吗?", priceType, profit, alertPercentThreshold);
                alertDialog.setMessage(message)
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A contract is marked only in first-order mode, so later orders
                                // on it skip the dialog until clearAlerts runs or the notice mode
                                // changes.
                                if (PbPreferenceEngine.getInstance().getInt("MySettingConfig", "NoticeAtFirstOrder", 0) == 0) {
                                    //首单提示
                                    markAlerted(groupCheckRecord.MarketCode, groupCheckRecord.ContractID);
                                }

                                if (needsCheckAfterAlert) {
                                    checkStrikeLimit(tradeInfo, groupCheckRecord, record);
                                } else {
                                    finishCheck();
                                }
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                // Returning here makes the fee check and the callbacks wait for the user;
                // cancelling calls neither callback.
                return;//wait for confirm
            }
        }

        if (needsCheckAfterAlert) {
            checkStrikeLimit(tradeInfo, groupCheckRecord, record);
        } else {
            finishCheck();
        }
    }

    /**
     * Reports onCancel and clears the callback, so that callback fires at most once per check.
     */
    private void finishCheck() {
        if (afterCheck != null) {
            afterCheck.onCancel();
            afterCheck = null;
        }
    }

    /**
     * strikeCost is the order price times StrikeUnit, e.g. 0.0015 × 10000 = 15, which is below the
     * default fee of 20. In that case the order-check request is sent and onProceed fires only if
     * it returns a positive value. A cost at or above the fee, missing option data or a
     * non-positive result all end in finishCheck. The strike price is written into tradeInfo for
     * the request.
     */
    private void checkStrikeLimit(PbTradeInfo tradeInfo, PbStockRecord groupCheckRecord, PbStockRecord record) {
        if (groupCheckRecord != null && groupCheckRecord.OptionRecord != null) {
            float inputAmount = PbSTD.StringToValue(tradeInfo.lot);
            float orderPrice = getOrderPrice(tradeInfo, groupCheckRecord);
            float strikeCost = orderPrice * groupCheckRecord.OptionRecord.StrikeUnit;
            tradeInfo.strike = String.valueOf(groupCheckRecord.OptionRecord.StrikePrice);

            if (strikeCost < getTransactionFee()) {
                if (requestOrderCheck(tradeInfo, groupCheckRecord) > 0) {
                    if (afterCheck != null) {
                        afterCheck.onProceed();
                    }
                } else {
                    finishCheck();
                }
            } else {
                finishCheck();
            }
        } else {
            finishCheck();
        }


    }

    private float getTransactionFee() {
        return transactionFee;
    }

    private boolean needsSellCoverNotice(PbStockRecord stockRecord) {
        return priceOutCheckEnabled && shouldNotifyFirstOrder(stockRecord);
    }

    private boolean isSellCoverCostEnabled() {
        boolean isRecalcCoverCost = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "SellCoverCost", true);
        return transactionFeeCheckEnabled && isRecalcCoverCost;
    }

    /**
     * When NoticeAtFirstOrder is 0, the warning applies only to contracts not yet in alertedKeys;
     * any other value warns on every qualifying order.
     */
    private boolean shouldNotifyFirstOrder(PbStockRecord stockRecord) {
        boolean notifyFirstOrder = false;
        if (PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "NoticeAtFirstOrder", 0) == 0) {
            if (!isAlerted(stockRecord.MarketCode, stockRecord.ContractID)) {
                notifyFirstOrder = true;
            }
        } else {
            notifyFirstOrder = true;
        }
        return notifyFirstOrder;
    }

    /* 检查合约是否已经提示过溢价率或虚值度风险 */
    public boolean isAlerted(String marketCode, String contractId) {

        // A null market code or contract id counts as not alerted.
        boolean isAlerted = false;
        if (marketCode != null && contractId != null) {
            if (alertedKeys == null) {
                alertedKeys = new HashMap<String, String>();
            }
            String alertKey = buildAlertKey(marketCode, contractId);
            if (alertedKeys.containsKey(alertKey)) {
                isAlerted = true;
            }
        }
        return isAlerted;
    }

    /* 标记合约已经被提示过风险 */
    public void markAlerted(String marketCode, String contractId) {
        String key = buildAlertKey(marketCode, contractId);
        alertedKeys.put(key, "alerted");
    }

    /**
     * Prefixing the notice mode keeps virtual-value and premium-rate marks apart, e.g. "2%" +
     * market + "%" + contract.
     */
    private String buildAlertKey(String marketCode, String contractId) {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "NoticeONVirtualValue", 2) + "%" + marketCode + "%" + contractId;
    }

    public void clearAlerts() {
        if (alertedKeys != null) {
            alertedKeys.clear();
        }
    }

    /**
     * Maps the quote market to a trade market and looks up the two account values for it from the
     * current trade data. The price from field 5 is sent only when priceMode is non-zero;
     * otherwise an empty string is sent. Returns the request's int result.
     */
    private int requestOrderCheck(PbTradeInfo tradeInfo, PbStockRecord record) {
        String marketId = PbTradeData.GetTradeMarketFromHQMarket(record.MarketID, record.GroupFlag);
        String contractId = record.ContractID;
        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(marketId);
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketId);
        String orderPrice = tradeInfo.priceMode != '0' ? String.valueOf(PbViewTools.getFloatByFieldID(5, record)) : "";
        return PbJYDataManager.getInstance().Request_JYCC(checkType, checkType, gdzh, xwh, marketId, contractId, tradeInfo.offsetFlag,tradeInfo.buySellFlag, tradeInfo.strike, tradeInfo.price, tradeInfo.lot, tradeInfo.priceMode, orderPrice);
    }

    /**
     * onProceed is called only after a positive order-check result; every other completion through
     * finishCheck calls onCancel.
     */
    public interface AfterCheck {
        void onProceed();

        void onCancel();
    }

    /**
     * A non-static inner class, so instances come from createTradeInfo on the singleton. Here
     * buySellFlag '0' means buy and '1' sell, offsetFlag '1' on a sell triggers the fee check, and
     * priceMode '0' uses the typed price.
     */
    public class PbTradeInfo {
        public String price;
        public String strike;
        public String lot;
        public char offsetFlag;
        public char buySellFlag;
        public int orderCount;
        public char priceMode;
        public int marketFlag;
        public String priceText;
    }
}
