/*
 * Turns the current account's raw option holdings into display-ready rows, totals their floating
 * profit and loss, and subscribes to market quotes for those holdings. One shared instance keeps
 * the account number and type set through the chaining setters, and refreshAccountData and
 * subscribePositionHQ pass them on. getPositionData reads the current trade data's hold-stock JSON
 * and joins each row with quote data to derive price, profit, availability and expiry fields.
 * calculateFloatingGain then sums the per-row profit that getPositionData stored under key 141.
 * getPositionData, calculateFloatingGain and subscribePositionHQ each begin with a main-thread
 * check.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 计算期权浮动盈亏的数据管理类
 */
public class OptionDataManager {

    /**
     * A single worker thread, so queued refreshAccountData requests run one at a time in the order
     * they were submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private final PbHQService hqService = (PbHQService) PbH5Utils.queryModule("PbModuleHQ");
    private Handler handler;
    int accountNo, accountType;

    /**
     * Set the account before calling refreshAccountData or subscribePositionHQ; both read
     * accountNo and accountType when they run, and until then the fields hold 0.
     */
    public OptionDataManager setAccount(int accNo, int accType) {
        this.accountNo = accNo;
        this.accountType = accType;
        return this;
    }

    public OptionDataManager setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    private OptionDataManager() {
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance. The
     * second null check inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    private static volatile OptionDataManager instance = null;

    public static OptionDataManager getInstance() {
        if (instance == null) {
            synchronized (OptionDataManager.class) {
                if (instance == null) {
                    instance = new OptionDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Return values of the latest money and hold-stock requests, written on the executor thread by
     * refreshAccountData.
     */
    public int money;
    public int holdStock;

    /**
     * 请求资金和持仓数据
     */
    @WorkerThread
    public void refreshAccountData() {
        // The requests run on the executor, not on the caller's thread, so money and holdStock
        // change some time after this method returns; hold stock is requested after money.
        executor.execute(() -> {
            money = PbJYDataManager.getInstance().Request_Money(-1, accountNo, accountType);
            holdStock = PbJYDataManager.getInstance().Request_HoldStock(-1, accountNo, accountType, "", "");
        });
    }

    /**
     * 计算浮动盈亏
     *
     * @param positionData 持仓数据
     * @return 浮动盈亏的计算结果
     */
    public synchronized String calculateFloatingGain(JSONArray positionData) {
        OptionStockUtils.checkNotMainThread("calFloatingGain invoked in main thread");
        // Empty input yields the placeholder "----" rather than "0".
        if (OptionStockUtils.isEmptyValue(positionData)) {
            return "----";
        }
        BigDecimal sum = BigDecimal.ZERO;
        // BigDecimal keeps the decimal sum exact, so rows holding "12.5" and "-3.25" give "9.25".
        // A field 141 value that is not numeric makes the BigDecimal constructor throw
        // NumberFormatException.
        for (JSONObject jsonObject : (Iterable<JSONObject>) (Iterable) positionData) {
            //141字段为期权浮动盈亏字段
            sum = sum.add(new BigDecimal(jsonObject.getAsString("141")));
        }
        // toPlainString avoids exponent notation, so a sum of 1E+3 prints as 1000.
        return sum.toPlainString();
    }

    /**
     * 获取持仓数据
     *
     * @return 持仓合约
     */
    @WorkerThread
    public synchronized JSONArray getPositionData() {
        OptionStockUtils.checkNotMainThread("refreshPositionData invoked in main thread");
        JSONObject holdStock = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        // Returns null when the trade data has no hold stock yet; otherwise each entry of the data
        // array is enriched in place and that same array is returned.
        if (holdStock == null) return null;
        JSONArray newArray = (JSONArray) holdStock.get("data");
        for (int i = 0; i < newArray.size(); i++) {
            JSONObject tmp = (JSONObject) newArray.get(i);
            //备兑标志
            //125字段为是否备兑字段
            boolean isBei = PbSTD.StringToValue(tmp.getAsString("125")) == 1;
            // The covered flag in field 125 picks the badge stored under bdbz: value 1 selects the
            // covered drawable, and any other value selects the other one.
            tmp.put("bdbz", isBei ? R.drawable.pb_position_bei : R.drawable.pb_position_bao);
            //买卖标志
            //112字段为买卖方向字段
            boolean isQuanLi = PbSTD.StringToValue(tmp.getAsString("112")) == 0;
            int mmbzPic;
            // A covered position gets the covered icon even when field 112 is 0, so the covered
            // flag takes precedence over direction for mmbz.
            if (isBei) {
                mmbzPic = R.drawable.pb_position_beidui;
            } else if (isQuanLi) {
                mmbzPic = R.drawable.pb_position_quanli;
            } else {
                mmbzPic = R.drawable.pb_position_yiwu;
            }
            tmp.put("mmbz", mmbzPic);
            //当前数量
            //135字段为持仓数量字段
            String holdQtyStr = tmp.getAsString("135");
            // The quantity is parsed and turned back into a string to form a normalised
            // currentNum, while the raw string from field 135 still feeds calcProfit below.
            int currentNum = (int) PbSTD.StringToValue(holdQtyStr);
            tmp.put("currentNum", PbSTD.IntToString(currentNum));
            PbStockRecord stockRecord = new PbStockRecord();
            String marketStr = tmp.getAsString("54"), codeStr = tmp.getAsString("63");
            StringBuffer lcMark = new StringBuffer(), strCode = new StringBuffer();
            // Converts the trade market and code into a quote market ID, and fills the two buffers
            // that are used below.
            int marketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketStr, codeStr, lcMark, strCode);
            //将交易市场和代码转换为行情市场和代码
            String market = lcMark.toString(), code = strCode.toString();
            // The code falls back from the converted quote code to field 64, then to the trade
            // code in field 63. The trimmed result overwrites field 64, which the position layout
            // uses for its contract column.
            if (TextUtils.isEmpty(code)) {
                code = tmp.getAsString("64");
            }
            if (TextUtils.isEmpty(code)) {
                //63字段为交易code字段
                code = tmp.getAsString("63");
            }
            //去空格
            code = code.trim();
            tmp.put("64", code);
            // Fills stockRecord from the option quote data for the converted market. Decimals,
            // current price, option details and expiry all come from this record.
            PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, (short) marketID, market, false);
            //小数位数
            tmp.put("reservedDecimal", stockRecord.PriceDecimal);
            //5字段为现价字段
            String nowPrice = PbViewTools.getStringByFieldID(stockRecord, 5);
            // When the quote's field 5 is not numeric, the last clear or close price is formatted
            // with the record's decimals and rate instead, and that result is stored in field 138.
            if (!PbTradeDetailUtils.isNumeric(nowPrice)) {
                int railInt = PbDataTools.getLastClearOrClose(stockRecord);
                nowPrice = PbViewTools.formatPrice(railInt, railInt,  stockRecord.PriceDecimal, stockRecord.PriceRate);
            }
            tmp.put("138", nowPrice);
            //计算每一个合约的盈亏
            String floatProfit = "0";
            // Without option details the profit stays "0". Otherwise it is computed from
            // direction, current price, average open price, held quantity and the contract's
            // strike unit.
            if (stockRecord.OptionRecord != null) {
                //136字段为开仓均价字段
                floatProfit = PbTradeDetailUtils.calcProfit(isQuanLi, nowPrice, tmp.getAsString("136"), holdQtyStr, String.valueOf(stockRecord.OptionRecord.StrikeUnit));
            }
            //盈亏字段存141
            tmp.put("141", floatProfit);
            //计算盈亏百分比
            String profitRate = "-";
            // A percentage is only computed for the right-holder side with a non-zero open price,
            // which also keeps a zero open price out of the calculation; all other rows show "-".
            if (stockRecord.OptionRecord != null && isQuanLi) {
                String openPrice = tmp.getAsString("136");
                if (PbSTD.StringToValue(openPrice) != 0) {
                    profitRate = PbTradeDetailUtils.calcProfitRate(isQuanLi, nowPrice, openPrice);
                }
            }
            tmp.put("1010", profitRate);
            tmp.put("optionType", R.drawable.pb_position_qi);
            String strikeDateStr = "";
            if (stockRecord.OptionRecord != null) {
                //308字段为行权日期字段
                strikeDateStr = PbViewTools.getStringByFieldID(stockRecord, 308);
            }
            //行权时间存dueDate
            tmp.put("dueDate", strikeDateStr);
            // When field 137 equals -99999999, availability is derived as held quantity minus this
            // contract's frozen quantity, floored at 0. For example, 10 held with 4 frozen gives
            // 6, and 10 held with 12 frozen gives 0.
            String avaliable = tmp.getAsString("137");
            //137字段为可用数量字段
            if (avaliable.equalsIgnoreCase("-99999999")) {
                //125字段为备兑标志字段
                int bdbz = Integer.valueOf(tmp.getAsString("125"));
                //计算出对应合约的冻结数量
                int djsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(codeStr, marketStr, isQuanLi, bdbz);
                //持仓数量减去冻结数量即为可用数量
                int total = (int) PbSTD.StringToValue(tmp.getAsString("135"));
                avaliable = PbSTD.IntToString(total - djsl < 0 ? 0 : total - djsl);
            }
            tmp.put("137", avaliable);
            String dueMoney = tmp.getAsString("152");
            //剩余天数
            int daysLeft = 0;
            if (stockRecord.OptionRecord != null) {
                // Days left come from the option's strike date; without option details they stay
                // 0.
                daysLeft = PbViewTools.getRemainingDays(stockRecord.OptionRecord.StrikeDate);
            }
            tmp.put("daysLeft", daysLeft);
            String daysLeftString;
            // Positive days read as days remaining, so 5 gives 剩余5天. Zero reads 剩余0天 for the right
            // holder, and otherwise reads as waiting for the right holder to exercise. Negative
            // days leave the text empty.
            if (daysLeft > 0) {
                daysLeftString = String.format("剩余%d天", daysLeft);
            } else if (daysLeft == 0) {
                daysLeftString = isQuanLi ? "剩余0天" : "等待权利方行权";
            } else {
                daysLeftString = "";
            }
            tmp.put("daysExpression", daysLeftString);
            // Covered positions show field 152 as empty.
            if (isBei) {
                dueMoney = "";
            }
            tmp.put("152", dueMoney);
        }
        return newArray;
    }

    private void postMessage(int what, Object obj) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = what;
            message.obj = obj;
            message.sendToTarget();
        }
    }

    /**
     * 推送持仓数据的行情
     */
    @WorkerThread
    public int subscribePositionHQ() {
        OptionStockUtils.checkNotMainThread("requestPositionHQPushData can not be called from main thread");
        // Returns -9 when no quote module was found; the module is looked up only once, when the
        // instance is created.
        if (null == hqService) {
            return -9;
        }
        ArrayList<PbCodeInfo> listSub = new ArrayList<>();
        JSONObject holdStock = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        if (holdStock != null) {
            JSONArray newArray = (JSONArray) holdStock.get("data");
            //去除重复的合约
            if (newArray != null) {
                for (int i = 0; i < newArray.size(); i++) {
                    JSONObject tmp = (JSONObject) newArray.get(i);
                    String marketStr = tmp.getAsString("54"), codeStr = tmp.getAsString("63");
                    StringBuffer code = new StringBuffer();
                    int marketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketStr, codeStr, code, null);
                    boolean isValid = true;
                    // A contract listed more than once is subscribed once. An entry is skipped
                    // when its market ID matches and its code matches case-insensitively an entry
                    // already in the list.
                    for (int j = 0; j < listSub.size(); j++) {
                        if (marketID == listSub.get(j).MarketID && code.toString().equalsIgnoreCase(listSub.get(j).ContractID)) {
                            isValid = false;
                            break;
                        }
                    }
                    if (isValid) {
                        listSub.add(new PbCodeInfo((short) marketID, code.toString()));
                    }
                }
            }
        }
        // Builds one object per contract, with the market ID under key 2 and the contract ID under
        // key 3, and puts them in an array stored under key 1. With no holdings the array is
        // empty, but HQSubscribe is still called.
        PbJSONArray subJsonArray = new PbJSONArray();
        for (int i = 0; i < listSub.size(); i++) {
            PbCodeInfo cur = listSub.get(i);
            PbJSONObject codeJson = new PbJSONObject();
            codeJson.put("2", PbSTD.IntToString(cur.MarketID), false);
            codeJson.put("3", cur.ContractID, false);
            subJsonArray.add(codeJson.getString());
        }
        PbJSONObject allCodeJson = new PbJSONObject();
        allCodeJson.put("1", subJsonArray.getString(), true);
        String strCode = allCodeJson.toJSONString();
        // Subscribes for the account set through setAccount and returns the service's result code.
        return hqService.HQSubscribe(accountNo, accountType, 0, strCode);
    }
}
