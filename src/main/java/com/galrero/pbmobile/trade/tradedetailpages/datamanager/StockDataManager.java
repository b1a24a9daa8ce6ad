/*
 * Keeps one process-wide list of held positions (PbFutureOption), built from the current trade
 * data's hold rows and cached quotes, and recomputes their floating profit and the account's total
 * profit. loadHoldPositions fills the list, once from the constructor and again whenever it is
 * called. refreshFloatProfit updates prices and profit in place, taking per-lot sizes from
 * getMergedHoldStock, and updateTotalProfit adds those profits to the account figure. Handler
 * pushes and full returns are handed as runnables to a single-thread executor, so they run one at
 * a time in arrival order. The three list-changing methods are synchronized on the instance, but
 * getFutureOptions hands out the live list without locking.
 */
package com.galrero.pbmobile.trade.tradedetailpages.datamanager;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.runnables.PushedDataProcessorRunnable;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.runnables.StockInfoUpdateRunnable;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnDataPushProcessedListener;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class StockDataManager implements OnHandlerMsgListener
{
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile StockDataManager instance;
    /**
     * The same list object is cleared and refilled by loadHoldPositions, so anyone holding an
     * earlier getFutureOptions result sees the new contents.
     */
    private List<PbFutureOption> futureOptions;
    private final PbHQService hqService;
    /**
     * Has a single worker thread, so queued runnables never overlap each other.
     */
    private final ExecutorService executor;
    private OnDataPushProcessedListener dataPushListener;
    private TradeDetailHandler tradeDetailHandler;
    /**
     * Stays null until updateTotalProfit reaches its end; the early returns there leave the
     * previous value in place.
     */
    private String totalProfit;
    private boolean ready;

    /**
     * Registers this manager as a message listener on the handler, passing 0 as the second
     * argument. Passing null only clears the field and registers nothing, and a handler set
     * earlier is not removed.
     */
    public void setTradeDetailHandler(TradeDetailHandler tradeDetailHandler) {
        this.tradeDetailHandler = tradeDetailHandler;
        if (this.tradeDetailHandler != null)
            this.tradeDetailHandler.addListener(this,  0);
    }

    public TradeDetailHandler getTradeDetailHandler() {
        return tradeDetailHandler;
    }

    /**
     * Private, so getInstance is the only way to create one. It needs current trade data with a
     * hold-stock object holding a "data" array, because loadHoldPositions reads them without null
     * checks.
     */
    private StockDataManager()
    {
        executor = Executors.newSingleThreadExecutor();
        // Looks up the quote module by name and casts it; subscribeHq sends its requests through
        // this reference.
        hqService = (PbHQService) PbH5Utils.queryModule("PbModuleHQ");

        loadHoldPositions();
    }

    /**
     * Double-checked locking: the unlocked check skips the lock once the instance exists, and the
     * locked recheck stops two threads from both constructing one.
     */
    public static StockDataManager getInstance()
    {
        if (instance == null)
        {
            synchronized (StockDataManager.class)
            {
                if (instance == null)
                {
                    instance = new StockDataManager();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean onPreProcessMsg(@Nullable JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus)
    {
        return false;
    }

    @Override
    public void onModuleCurrentStatus(Bundle bundle, JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus)
    {

    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus)
    {

    }

    @Override
    public void onDataTimeOut(@Nullable JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) { }

    @Override
    public void onDataRepReturn(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus)
    {

    }

    @Override
    public void onDataPush(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus)
    {
        // Only pushes with module 90000 and function 10 are processed. The runnable captures the
        // handler current at submission time, which may be null.
        if (nModuleID == 90000 && nFunctionID == 10)
            executor.submit(new PushedDataProcessorRunnable(tradeDetailHandler, jData));
    }

    @Override
    public void onDataAllReturn(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus)
    {
        // Full returns are filtered by function ID alone (56014), whatever the module.
        if (nFunctionID == 56014)
            executor.submit(new StockInfoUpdateRunnable(tradeDetailHandler, jData));
    }

    /**
     * Sums each option's floating profit that passes isNumeric, so "----" rows add nothing, then
     * adds field "102" of the first money row. For example, floating values "-120.00" and "----"
     * with "102" = "500" store "380.0". It returns early and keeps the old total when the money
     * "data" array is empty or its first entry is null.
     */
    public synchronized void updateTotalProfit()
    {
        double floatProfit = 0;
        // This local shadows the field but is the same live list.
        List<PbFutureOption> futureOptions = getFutureOptions();

        for (int i = 0; i < futureOptions.size(); i++)
        {
            String FDYK = futureOptions.get(i).getFDYK().toString();
            if (PbTradeDetailUtils.isNumeric(FDYK))
                floatProfit += PbSTD.StringToDouble(FDYK);
        }

        JSONObject moneyInfo = getMoneyInfo();
        // getMoneyInfo must return a non-null object, since it is dereferenced directly.
        JSONArray infoArray = (JSONArray) moneyInfo.get("data");
        if (PbTradeDetailUtils.isEmpty(infoArray)) return;

        JSONObject fundInfo = (JSONObject) infoArray.get(0);
        if (fundInfo == null) return;

        String fundYK = fundInfo.getAsString("102");
        // Falls back to "0" only when the value is empty and not numeric; every other value goes
        // to StringToDouble as it is.
        if (TextUtils.isEmpty(fundYK) && !PbTradeDetailUtils.isNumeric(fundYK))
            fundYK = "0";

        double accProfit = PbSTD.StringToDouble(fundYK);// 账户盈亏
        double totalProfit = accProfit + floatProfit;// 账户总盈亏

        // String.valueOf on a double gives no fixed number of decimals, e.g. "380.0".
        this.totalProfit = String.valueOf(totalProfit);
    }

    /**
     * getMoneyInfo and getMergedHoldStock both read the current trade data through here.
     */
    private PbTradeData getTradeData()
    {
        return PbJYDataManager.getInstance().getCurrentTradeData();
    }

    /**
     * Formats field "97" of the first money row to the given number of decimals via formatNumber.
     * This method and the two below it all need a non-empty money "data" array.
     */
    public String formatFundField97(int precision)
    {
        JSONObject moneyInfo = getMoneyInfo();
        JSONObject item = getFirstDataItem(moneyInfo);
        String value97 = item.getAsString("97");
        return PbTradeDetailUtils.formatNumber(value97, precision);
    }

    public String formatFundField152(int precision)
    {
        JSONObject moneyInfo = getMoneyInfo();
        JSONObject item = getFirstDataItem(moneyInfo);
        String value152 = item.getAsString("152");
        return PbTradeDetailUtils.formatNumber(value152, precision);
    }

    public String formatFundField111(int precision)
    {
        JSONObject moneyInfo = getMoneyInfo();
        JSONObject firstDataItem = getFirstDataItem(moneyInfo);
        String value111 = firstDataItem.getAsString("111");
        return PbTradeDetailUtils.formatNumber(value111, precision);
    }

    /**
     * Requires current trade data to be non-null, because GetMoney is called on it directly.
     */
    public JSONObject getMoneyInfo() { return getTradeData().GetMoney(); }

    /**
     * Subscribes quotes for every non-null option in one request and returns the service's message
     * ID. It returns -1 without calling the service when isEmpty reports the list empty. Each
     * option becomes an item with its quote market under "2" and its code under "3". The items are
     * gathered into an array stored under key "1", and that object's JSON string is sent along
     * with requestID and opType.
     */
    public int subscribeHq(List<PbFutureOption> futureOptions, int requestID, int opType)
    {
        int msgID = -1;
        if (!PbTradeDetailUtils.isEmpty(futureOptions)){
            PbJSONArray reqArray = new PbJSONArray();
            for (int i = 0; i < futureOptions.size(); i++)
            {
                PbFutureOption option = futureOptions.get(i);
                if (option != null)
                {
                    PbJSONObject item = new PbJSONObject();
                    item.put("2", PbSTD.IntToString(option.getHqMarket()), false);
                    item.put("3", option.getHqCode(), false);
                    reqArray.add(item.getString());
                }
            }

            PbJSONObject reqObj = new PbJSONObject();
            reqObj.put("1", reqArray.getString(), true);
            String contant = reqObj.toJSONString();
            msgID = hqService.HQSubscribe(requestID, opType, 0, contant);
        }
        return msgID;
    }

    /**
     * Reads the locally stored quote info for this market and code, parses it as JSON and returns
     * its "HQName" entry. The stored string must parse to an object.
     */
    public String getHqName(String hqCode, String hqMarket)
    {
        String marketCode = PbLocalDataAccess.getInstance().getHQInfo(hqMarket, hqCode);
        JSONObject hqItem = (JSONObject) JSONValue.parse(marketCode);
        return hqItem.getAsString("HQName");
    }

    private int getTradeVolume(String tradeCode, String tradeMarket)
    {
        return PbLocalDataAccess.getInstance().getTradeMSSL(tradeCode, tradeMarket);
    }

    /**
     * Formats field "136" to two decimals, so "7.5" gives "7.50". A null row gives null rather
     * than a string.
     */
    public String formatAveragePrice(JSONObject positionItem)
    {
        if (positionItem == null) return null;

        String tempStr = positionItem.getAsString("136");
        double tempVal = PbSTD.StringToDouble(tempStr);
        return String.format("%.2f", tempVal);
    }

    /**
     * Takes the first element of the "data" array with no checks, so the array must exist and be
     * non-empty.
     */
    private JSONObject getFirstDataItem(JSONObject json)
    {
        JSONArray array = (JSONArray) json.get("data");
        return (JSONObject) array.get(0);
    }

    public List<PbFutureOption> getFutureOptions()
    {
        return futureOptions;
    }

    /**
     * Recomputes the current price and floating profit of each option in place from cached quotes.
     * The lot size comes from a merged hold row matching the option's quote market and code, and
     * defaults to 1. A long position (getMMBZ true) earns (now - average) * lot * quantity, and a
     * short one the reverse. For example, now 105, average 100, lot 10 and quantity 2 give
     * "100.00" long and "-100.00" short. Options whose quote is not cached keep their old price
     * and profit, and the argument is not read.
     */
    public synchronized void refreshFloatProfit(JSONObject tempJson)
    {
        List<PbFutureOption> futureOptions = getFutureOptions();
        PbTradeData tradeData =  PbJYDataManager.getInstance().getCurrentTradeData();
        // Stays null when there is no trade data or no hold object, which leaves every option on a
        // lot size of 1.
        JSONArray jsonArray = null;
        if (tradeData != null && tradeData.GetHoldStock() != null) {
            // Each option looks up its merged row by quote market and code, since options
            // without a cached quote are not in futureOptions.
            jsonArray = getMergedHoldStock();
        }
        if(!PbTradeDetailUtils.isEmpty(futureOptions)) {
            for (int i = 0; i < futureOptions.size(); i++)
            {
                PbFutureOption option = futureOptions.get(i);
                boolean qhqq = option.isQHQQ();
                short hqMarket = option.getHqMarket();
                String hqCode = option.getHqCode();
                PbStockRecord stockRecord = new PbStockRecord();
                // Parses the unformatted average price saved by loadHoldPositions, not the display
                // string with its extra decimal.
                float avgPrice = PbSTD.StringToValue(option.getOriginalAveragePrice().toString());
                float ccNum = PbSTD.StringToValue(option.getCcNum().toString());
                int mssl = 1;

                if(jsonArray!=null){
                    JSONObject tempObj = findHoldRow(jsonArray, option);
                    if(tempObj!=null){
                        mssl = (int) PbSTD.StringToValue(tempObj.getAsString("244"));
                    }
                }
                // The lot size is stored before the quote lookups, so it changes even when no
                // quote is found.
                option.setMSSL(mssl);
                // 期货期权
                if (qhqq)
                {
                    StringBuilder sb = new StringBuilder();
                    // Option positions read the option quote store and the others read the general
                    // store; field 5 of the quote becomes the current price.
                    if (PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord, hqMarket, hqCode, true)) {
                        float newPrice = PbViewTools.getFloatByFieldID(5, stockRecord);
                        option.setNowPrice(Float.toString(newPrice));
                        double floatPL = 0;
                        // Without an option record the profit stays 0 and is still written, as
                        // "0.00".
                        if (stockRecord.OptionRecord != null) {
                            if (option.getMMBZ()) {
                                floatPL = (double) (newPrice - avgPrice) * mssl * ccNum;
                            }
                            else {
                                floatPL = (double) (avgPrice - newPrice) * mssl * ccNum;
                            }

                        }
                        sb.append(String.format("%.2f", floatPL));
                        option.setFDYK(sb.toString());
                    }
                }
                else {
                    if (PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, hqMarket, hqCode, true))
                    {
                        float newPrice = PbViewTools.getFloatByFieldID(5, stockRecord);
                        double fdyk;
                        StringBuilder sb;
                        option.setNowPrice(Float.toString(newPrice));
                        if (option.getMMBZ()){
                            fdyk = (double) (newPrice - avgPrice) * mssl * ccNum;
                        } else{
                            fdyk = (double) (avgPrice - newPrice) * mssl * ccNum;
                        }
                        sb = new StringBuilder();
                        sb.append(String.format("%.2f", fdyk));
                        option.setFDYK(sb.toString());

                        // Only non-option positions notify the listener, passing their list index,
                        // and only while both a listener and a handler are set.
                        if (dataPushListener != null && tradeDetailHandler != null) {
                            dataPushListener.onDataPushProcessed(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first row whose trade market ("54") and code ("63"), converted to a quote market
     * and code, equal the option's. Null rows are skipped, and a null result means no match. The
     * market is compared after a cast to short, the type the option stores.
     */
    private JSONObject findHoldRow(JSONArray rows, PbFutureOption option)
    {
        for (int k = 0; k < rows.size(); k++)
        {
            JSONObject row = (JSONObject) rows.get(k);
            if (row == null) continue;
            StringBuffer codeBuf = new StringBuffer();
            StringBuffer nameBuf = new StringBuffer();
            int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(row.getAsString("54"), row.getAsString("63"), codeBuf, nameBuf);
            if ((short) market == option.getHqMarket() && codeBuf.toString().equals(option.getHqCode()))
                return row;
        }
        return null;
    }

    /**
     * Rebuilds the position list from the current hold rows, clearing it first so that positions
     * no longer held disappear. Option positions (isGroup110OrQQHQMarket true) are added only when
     * a cached option quote exists. Every other position is added, with "----" as its floating
     * profit when no quote is cached.
     */
    public synchronized void loadHoldPositions()
    {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        JSONObject holdStockInfo = tradeData.GetHoldStock();

        // The hold object and its "data" array must both be present; neither is checked for null
        // here.
        JSONArray infoArray = (JSONArray) holdStockInfo.get("data");

        if (futureOptions == null) futureOptions = new ArrayList<>();
        else futureOptions.clear();

        for (int i = 0; i < infoArray.size(); i++)
        {
            // 1.1、创建期权对象
            PbFutureOption futureOption = new PbFutureOption();

            // 1.2、获取单条持仓信息
            JSONObject holdInfo = (JSONObject) infoArray.get(i);

            // 1.3、设置交易代码和交易市场代码
            String tradeCode = holdInfo.getAsString("63");
            String tradeMarket = holdInfo.getAsString("54");
            futureOption.setTradeCode(tradeCode);
            futureOption.setTradeMarket(tradeMarket);

            // 1.4、设置行情代码，行情市场代码，品种组代码
            StringBuffer hqCodeBuf = new StringBuffer();
            StringBuffer hqNameBuf = new StringBuffer();
            // Converts the trade market and code to a quote market, writing the quote code and a
            // name into the two buffers.
            int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeCode, hqCodeBuf, hqNameBuf);
            String hqCode = hqCodeBuf.toString();
            String hyName = hqNameBuf.toString();
            futureOption.setHqMarket((short) hqMarket);
            futureOption.setHqCode(hqCode);

            // 1.5、生成nametable信息，并设置品种组
            short group = 0;
            /** 品种组代码 **/
            PbNameTable nametable = PbHQDataManager.getInstance().getNameTable((short) hqMarket);
            // Without a name table the group stays 0, and that value feeds the option check below.
            if (nametable != null)
            {
                /** 品种组代码 **/
                PbNameTableItem nameItem = new PbNameTableItem();
                nametable.getItemData(nameItem, hqMarket, hqCode);
                group = nameItem.GroupFlag;
                futureOption.setGroupFlag(group);
            }

            // 1.6、设置每手股数
            String tempMssl = holdInfo.getAsString("244");
            double tempVal = PbSTD.StringToValue(tempMssl);
            int mssl = (int) tempVal;
            futureOption.setMSSL(mssl);

            // 1.7、判断是否为期权
            boolean qhqq = PbDataTools.isGroup110OrQQHQMarket(hqMarket, group);
            futureOption.setQHQQ(qhqq);

            // 1.8、设置TBBZ
            String tbbz = holdInfo.getAsString("119");
            if (tbbz != null && !tbbz.isEmpty())
            {
                futureOption.setTBBZ(tbbz);
            }

            // 1.9、设置名称
            if (hyName.isEmpty()) hyName = "";
            // The name falls back from the quote name to field "64", then to the trade code in
            // "63".
            if (hyName.isEmpty())
            {
                hyName = holdInfo.getAsString("64");
            }
            if (hyName == null || hyName.isEmpty())
            {
                hyName = holdInfo.getAsString("63");
            }
            if (qhqq)
            {
                StringBuilder stringBuilder = new StringBuilder();
                ArrayList<String> stringList = new ArrayList<>();

                // When the split succeeds, only its first two parts are joined, with no separator,
                // to form the shown name.
                boolean handled = PbDataTools.splitContractName(hyName, stringList);
                if(handled)
                {
                    stringBuilder.append(stringList.get(0));
                    stringBuilder.append(stringList.get(1));
                    hyName = stringBuilder.toString();
                }
            }
            futureOption.setHyName(hyName);

            // 1.10、设置买卖标志
            boolean mmbz;
            // Field "112" parsing to 0 marks the position as long (mmbz true); any other value
            // marks it short.
            String value112 = holdInfo.getAsString("112");
            double cmpVal = PbSTD.StringToValue(value112);
            if (cmpVal == 0.0)
            {
                mmbz = true;
            }
            else
            {
                mmbz = false;
            }
            futureOption.setMMBZ(mmbz);

            if (qhqq)
            {
                // 1.11、设置持仓标志图标
                int drawableID;
                // Long option positions get one first icon. Short ones get a different first icon
                // plus a third icon.
                if (mmbz)
                {
                    drawableID = R.drawable.pb_position_quanli;
                }
                else
                {
                    drawableID = R.drawable.pb_position_yiwu;
                    futureOption.setImage_three(R.drawable.pb_position_bao);
                }
                futureOption.setImage_one(drawableID);

                // 1.12、设置持仓数量
                String ccNumStr = holdInfo.getAsString("135");
                double ccNum = PbSTD.StringToValue(ccNumStr);
                int ccNumInt = (int) ccNum;
                String ccNumInfo = PbSTD.IntToString(ccNumInt);
                futureOption.setCcNum(ccNumInfo);

                // 1.13、获取行情数据
                PbStockRecord stockRecord = new PbStockRecord();
                if (PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord, (short) hqMarket, hqCode, false))
                {

                    // 2）设置平均价格，并生成平均价格格式化字符串
                    short priceDecimalPre = stockRecord.PriceDecimal;
                    String avgPriceInfo = "", format = "";
                    float averagePriceFloat = 0.0F;
                    try
                    {
                        String avgValStr = holdInfo.getAsString("136");
                        averagePriceFloat = PbSTD.StringToValue(avgValStr);
                        // Builds a format one decimal wider than the quote's price precision.
                        // PriceDecimal 2 gives "%.3f", so 12.5 shows as "12.500". Any exception
                        // leaves the display price empty.
                        format = String.format("%%.%df", priceDecimalPre + 1);
                        avgPriceInfo = String.format(format, averagePriceFloat);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    futureOption.setAveragePrice(avgPriceInfo);
                    futureOption.setOriginalAveragePrice(holdInfo.getAsString("136"));

                    // 3.1）设置浮动盈亏
                    float currentPrice = PbViewTools.getFloatByFieldID(5, stockRecord);
                    // Holds the quantity parsed from "135", the same value as ccNum, and serves as
                    // the quantity factor in the profit below.
                    float tempAvgPrice = PbSTD.StringToValue(ccNumStr);
                    double fdykDouble = 0;
                    if (stockRecord.OptionRecord != null)
                    {
                        if (mmbz)
                        {
                            fdykDouble = (double) (currentPrice - averagePriceFloat) * mssl * tempAvgPrice;
                        }
                        else
                        {
                            fdykDouble = (double) (averagePriceFloat - currentPrice) * mssl * tempAvgPrice;
                        }
                    }
                    String fdykStr = String.format("%.2f", fdykDouble);
                    futureOption.setFDYK(fdykStr);

                    // 1.14、设置第二个图标
                    int qq = R.drawable.pb_position_qi;
                    futureOption.setImage_two(qq);

                    // 1.15、设置到期日
                    String DueDate = "";
                    // The due date (field 308) and the remaining days are filled only when the
                    // quote has an option record; otherwise they stay an empty string and 0.
                    if (stockRecord.OptionRecord != null)
                    {
                        DueDate = PbViewTools.getStringByFieldID(stockRecord, 308);
                    }
                    futureOption.setDueDate(DueDate);

                    // 1.16、可用持仓
                    String value137 = holdInfo.getAsString("137");
                    // "-99999999" in field "137" makes the available quantity computed: the held
                    // quantity in "135" minus GetDJSL, clamped at 0. For example, 10 held with 3
                    // gives 7, and with 12 gives 0. value137 must be non-null, because
                    // equalsIgnoreCase is called on it.
                    if (value137.equalsIgnoreCase("-99999999"))
                    {
                        int cnt_sell = PbSTD.StringToInt(holdInfo.getAsString("125"));
                        int djsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(tradeCode, tradeMarket, mmbz, cnt_sell);
                        value137 = PbSTD.IntToString((PbSTD.StringToInt(holdInfo.getAsString("135")) - djsl < 0 ? 0 : (PbSTD.StringToInt(holdInfo.getAsString("135")) - djsl)));
                    }
                    // A decimal value is truncated to an int, so "7.9" becomes "7".
                    String keyong = PbSTD.IntToString((int) PbSTD.StringToValue(value137));
                    futureOption.setKyNum(keyong);

                    // 1.17、设置天数
                    int days = 0;
                    if (stockRecord.OptionRecord != null)
                    {
                        days = PbViewTools.getRemainingDays(stockRecord.OptionRecord.StrikeDate);
                    }
                    futureOption.setDays(days);

                    // 1.18、设置到期天数描述
                    if (days > 0)
                    {
                        // Positive days show the count. Zero shows a zero-day text for long
                        // positions and a wait-for-exercise text for short ones, and negative days
                        // show an empty string.
                        futureOption.setDueDays(String.format("剩余%d天", days));
                    }
                    else if (days == 0)
                    {
                        if (mmbz)
                        {
                            futureOption.setDueDays("剩余0天");
                        }
                        else
                        {
                            futureOption.setDueDays("等待权利方行权");
                        }
                    }
                    else
                    {
                        futureOption.setDueDays("");
                    }

                    // 1.19、保证金
                    String bjStr = holdInfo.getAsString("152");
                    float bj = PbSTD.StringToValue(bjStr);
                    StringBuilder sb = new StringBuilder();
                    sb.append(String.format("%.2f", bj));
                    futureOption.setBaoZJ(sb.toString());

                    // Only reached when the option quote lookup succeeded, so option positions
                    // without a cached quote are left out of the list.
                    futureOptions.add(futureOption);
                }
            }
            else
            {
                PbStockRecord stockRecord = new PbStockRecord();
                boolean dataStatus = PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, (short) hqMarket, hqCode, false);


                //1、是否支持平今平昨
                int pjpzFlag = 0;// 默认为普通方式 0-普通 1-平今 2-平昨
                // When the market supports it, a missing "503" leaves the flag at 2. Any parsed
                // value other than 1 or 2 becomes 0, so "3" gives 0.
                if (PbTradeData.IsTradeMarketSupportPingJin(tradeMarket))
                {
                    pjpzFlag = 2;
                    String pjpzStr = holdInfo.getAsString("503");
                    if (pjpzStr != null)
                    {
                        pjpzFlag = PbSTD.StringToInt(pjpzStr);
                    }
                    if (pjpzFlag == 2) pjpzFlag = 2;
                    else if (pjpzFlag == 1) pjpzFlag = 1;
                    else pjpzFlag = 0;
                }

                // 2)一、设置持仓标志
                int drawableID;
                if (mmbz) //多仓
                {
                    // The first icon depends on both the direction and the close flag, giving six
                    // possible icons.
                    switch (pjpzFlag)
                    {
                        case 1:
                            drawableID = R.drawable.pb_duojin_qh; //平今
                            break;
                        case 2:
                            drawableID = R.drawable.pb_duozuo_qh; //平昨
                            break;
                        default:
                            drawableID = R.drawable.pb_duocang_qh;
                            break;
                    }
                }
                else
                {
                    switch (pjpzFlag)
                    {
                        case 1:
                            drawableID = R.drawable.pb_kongjin_qh; //平今
                            break;
                        case 2:
                            drawableID = R.drawable.pb_kongzuo_qh; //平昨
                            break;
                        default:
                            drawableID = R.drawable.pb_kongcang_qh;
                            break;
                    }
                }
                futureOption.setImage_one(drawableID);

                // 3）设置持仓数量
                String ccNumStr = holdInfo.getAsString("135");
                double ccNum = PbSTD.StringToValue(ccNumStr);
                int ccNumInt = (int) ccNum;
                String keyChiCangStr = PbSTD.IntToString(ccNumInt);
                futureOption.setCcNum(keyChiCangStr);

                // 4）可平仓数量
                String pcNumStr = holdInfo.getAsString("137");
                double pcNum = PbSTD.StringToValue(pcNumStr);
                int pcNumInt = (int) pcNum;
                String pcNumInfo = PbSTD.IntToString(pcNumInt);
                futureOption.setKyNum(pcNumInfo);

                // 5）设置平均价格，并生成平均价格格式化字符串
                short priceDecimalPre = 0;
                if (dataStatus)
                {
                    priceDecimalPre = stockRecord.PriceDecimal;
                }
                String avgPriceInfo = "", format = "";
                try
                {
                    String avgValStr = holdInfo.getAsString("136");
                    float averagePriceFloat = PbSTD.StringToValue(avgValStr);
                    // Without quote data the precision is 0, so the format is "%.1f" and 12.5
                    // shows as "12.5".
                    format = String.format("%%.%df", priceDecimalPre + 1);
                    avgPriceInfo = String.format(format, averagePriceFloat);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                futureOption.setAveragePrice(avgPriceInfo);
                futureOption.setOriginalAveragePrice(holdInfo.getAsString("136"));

                // 6）设置浮动盈亏
                float data;
                if (dataStatus)
                {
                    // Both branches read field "136", so the average price is the base whatever
                    // the flag.
                    if (pjpzFlag == 1)
                    {
                        String fdykStr = holdInfo.getAsString("136");

                        data = PbSTD.StringToValue(fdykStr);
                    }
                    else
                    {
                        String fdykStr = holdInfo.getAsString("136");
                        data = PbSTD.StringToValue(fdykStr);
                    }
                    // With the integer quantity, current 3500, average 3480, lot 10 and quantity 3
                    // give "600.00" for a long position and "-600.00" for a short one.
                    int LatestVolume = PbSTD.StringToInt(ccNumStr);

                    // 6.1、计算浮动盈亏的值
                    float currentPrice = PbViewTools.getFloatByFieldID(5, stockRecord);
                    double fdykDouble = 0;
                    if (mmbz)
                    {
                        fdykDouble = (currentPrice - data) * mssl * LatestVolume;
                    }
                    else
                    {
                        fdykDouble = (data - currentPrice) * mssl * LatestVolume;
                    }
                    String fdykStr = String.format("%.2f", fdykDouble);
                    futureOption.setFDYK(fdykStr);
                }
                else
                {
                    // 6.2、行情数据不存在置默认值
                    futureOption.setFDYK("----");
                }

                futureOptions.add(futureOption);
            }
        }
    }

    /**
     * Returns the hold "data" rows after copying field "244" into each row from the first stepped
     * option deal whose code "63" and market "54" match case-insensitively. Rows without a match
     * keep their own "244". It returns null when the hold object, its "data" or the deal list's
     * "data" is missing, or when the hold data is empty.
     */
    public JSONArray getMergedHoldStock()
    {
        PbTradeData tradeData = getTradeData();

        /** 获取持仓信息对象 */
        JSONObject holdStockInfo = tradeData.GetHoldStock();
        if (holdStockInfo == null) return null;

        // JSONObject.clone is a shallow map copy, so the clone's "data" is the same array as
        // infoArray and is only used for the emptiness check.
        JSONObject mergeStockInfo = (JSONObject) holdStockInfo.clone();

        /** 获取持仓信息数组 */
        JSONArray infoArray = (JSONArray) holdStockInfo.get("data");
        if (infoArray == null) return null;

        JSONArray dataSubHolCpyArray = new JSONArray();

        // GetStepOptionDealedList must return non-null; only its "data" entry is checked.
        JSONObject dealedOption = PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList();
        /** 获取期权委托成交列表数组 */
        JSONArray teDealedOptionArray = (JSONArray) dealedOption.get("data");
        if (teDealedOptionArray == null) return null;

        if (teDealedOptionArray.size() > 0)
        {
            // Deal rows are copied into a local array, so the scan below reads a fixed list.
            dataSubHolCpyArray.addAll(teDealedOptionArray);
        }
        JSONArray dataSubHolArray = (JSONArray) mergeStockInfo.get("data");
        if (dataSubHolArray != null && dataSubHolArray.size() > 0)
        {
            int itemCntDatCpy = dataSubHolArray.size();

            /** 持仓股量 */
            int cnumSellStock = 0;

            double bcnumSellStock = 0;

            /**
             * 遍历股票持仓数组
             */
            for (int i = 0; i < infoArray.size(); i++)
            {
                JSONObject itemSubHolTmp = (JSONObject) infoArray.get(i);

                String tradeCodeStock = itemSubHolTmp.getAsString("63");

                /** LocalTradeMarket **/
                String localTradeMarketStringStock = itemSubHolTmp.getAsString("54");

                int itemCntDatCpyTemp = dataSubHolCpyArray.size();

                /**
                 * 遍历委托成交数组信息
                 */
                if (itemCntDatCpyTemp > 0)
                {
                    for (int k = 0; k < itemCntDatCpyTemp; k++)
                    {
                        JSONObject itemSubDatCpy = (JSONObject) dataSubHolCpyArray.get(k);
                        String localTradeMarketStringStock1 = itemSubDatCpy.getAsString("54");

                        // Every deal row reached here needs a non-null "63", because
                        // equalsIgnoreCase is called on it.
                        if (itemSubDatCpy.getAsString("63").equalsIgnoreCase(tradeCodeStock)
                                && localTradeMarketStringStock1.equalsIgnoreCase(localTradeMarketStringStock))
                        {
                            String cnumSellStockStr = itemSubDatCpy.getAsString("244");
                            cnumSellStock = PbSTD.StringToInt(cnumSellStockStr);

                            String bcnumSellStockStr = itemSubDatCpy.getAsString("245");
                            bcnumSellStock = PbSTD.StringToValue(bcnumSellStockStr);

                            // Writes into the trade data's own hold rows, so the updated "244"
                            // stays after this call returns.
                            itemSubHolTmp.put("244", String.valueOf(cnumSellStock));
                            break;
                        }
                    }

                    // A row with no matching deal keeps its own value.
                }
            }
        }
        else
        {
            return null;
        }
        return infoArray;
    }

    public boolean isReady() { return ready; }

    public String getTotalProfit()
    {
        return totalProfit;
    }

    /**
     * The listener receives the list index of each non-option position that refreshFloatProfit
     * refreshes; setting null stops the callbacks.
     */
    public void setDataPushListener(OnDataPushProcessedListener listener) {
       this.dataPushListener = listener;
    }
}
