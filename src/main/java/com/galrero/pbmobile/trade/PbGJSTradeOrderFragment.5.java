package com.galrero.pbmobile.trade;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 交易:下单
 */
public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    public static final int TYPE_BUY_CLOSE = 3;
    public static final int TYPE_SELL_OPEN = 2;
    public static final int ORDER_TYPE_205 = 205;
    public static final int TYPE_BUY_OPEN = 0;
    public static final String TAG = "PbGJSTradeOrderFragment";
    public static final int MODE_2 = 2;
    View rootView;
    private boolean dataReady = false;
    private PbCodeInfo currentCode2 = null;
    private PbStockRecord currentStock = null;
    private PbQQCodePriceKeyBoard priceKeyBoard;
    private TextView infoText2;
    private TextView availableAmountText;
    private TextView marginText;
    private TextView balanceText;
    private TextView holdText;
    private TextView amountText;
    private TextView feeTextView;
    private TextView infoText8;
    private TextView infoText9;
    private TextView infoText10;
    private TextView infoText11;

    private ImageView fokIcon;
    public PbTradeLocalRecord buyOpenRecord, buyOpenRecord2, sellOpenRecord;

    public ArrayList<Integer> orderIds;
    ArrayList<PbStockSearchDataItem> searchItems;
    ArrayList<PbStockSearchDataItem> filteredSearchItems;
    public boolean fokChecked = false;
    private ImageView clearIcon;
    private EditText priceEdit;

    public ArrayList<String> stockNameList;
    private TextView[] labelTexts;
    private TextView[] valueTexts;
    private int[] columnWidths;
    /**
     * Defaults to 203, which selects the matchState-driven layout in updateButtonVisibility.
     */
    private int orderType = 203;   //当前的委托类型

    private int currentMode = 1;
    private JSONObject quoteJson;
    private JSONObject holdStockCopy;
    private JSONObject accountJson;

    private ArrayList<PbTradeZJRecord> zjRecords;

    private Timer priceTimer = null;
    /**
     * matchState picks which quantity views are shown when orderType is 203.
     */
    private int matchState = 0;//0.买开 1.卖平 2.卖开 3.买平
    private Timer blinkTimer = null;
    private long lastTickTime = 0;
    int pageSize = 25;
    /**
     * Computed once at construction as 25 - 5 = 20. Changing pageSize later does not update it.
     */
    int preloadThreshold = pageSize - 5;

    private void updateExtraViews() {
    }

    private void setFokState(boolean checked) {
        if (fokIcon != null) {
            if (checked) {
                fokIcon.setImageResource(R.drawable.pb_order_fok);
                fokIcon.setVisibility(View.VISIBLE);
            } else {
                fokIcon.setVisibility(View.GONE);
            }
        }
        if (priceKeyBoard != null) {
            priceKeyBoard.setFokMode(checked);
        }
    }

    /**
     * Unlike setFokState, this requires fokIcon to be non-null.
     */
    private void setFakState(boolean checked) {
        if (checked) {
            fokIcon.setImageResource(R.drawable.pb_order_fak);
            fokIcon.setVisibility(View.VISIBLE);
        } else {
            fokIcon.setVisibility(View.GONE);
        }
        if (priceKeyBoard != null) {
            priceKeyBoard.setFakMode(checked);
        }
    }

    /**
     * 读取资金显示项，交易数据中没有时从配置文件读取
     */
    private void initZjRecords() {
        // The list is recreated on each call. Config records are appended to the shared
        // m_ZJDataList, so later calls take the early return.
        zjRecords = new ArrayList<>();
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData == null) {
            return;
        }

        if (currentTradeData.m_ZJDataList != null && currentTradeData.m_ZJDataList.size() > 0) {
            zjRecords.addAll(currentTradeData.m_ZJDataList);
            return;
        }

        // Formatting with an empty argument gives "qsconfig_.ini". A file size of 0 or more counts
        // as present; otherwise PbTradeConfig.ini is used.
        String qsConfigName = String.format("qsconfig_%s.ini", "");
        boolean hasQsConfig = new PbFileService(mActivity.getApplicationContext()).getFileSize(qsConfigName) >= 0;
        PbIniFile iniFile = new PbIniFile();
        String configPath;
        if (hasQsConfig) {
            configPath = PbGlobalData.getInstance().getPbresConfPathWithFileName(qsConfigName);
        } else {
            configPath = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTradeConfig.ini");
        }
        iniFile.setFilePathAndName(mActivity, configPath);
        // Reads item1 to itemN from section gold_money_wt. Lines with an empty title are skipped,
        // and the second step value is read only if the first one is present.
        int count = iniFile.ReadInt("gold_money_wt", "icount", 0);
        for (int i = 0; i < count; i++) {
            String line = iniFile.ReadString("gold_money_wt", String.format("item%d", i + 1), "");
            if (line.isEmpty()) {
                continue;
            }
            String title = PbSTD.GetValue(line, 1, ',');
            if (title.isEmpty()) {
                continue;
            }
            PbTradeZJRecord record = new PbTradeZJRecord();
            record.mTitle = title;
            String step1 = PbSTD.GetValue(line, 2, ',');
            if (!step1.isEmpty()) {
                record.mStepVaules[0] = PbSTD.StringToInt(step1);
                String step2 = PbSTD.GetValue(line, 3, ',');
                if (!step2.isEmpty()) {
                    record.mStepVaules[1] = PbSTD.StringToInt(step2);
                }
            }
            currentTradeData.m_ZJDataList.add(record);
        }

        // Falls back to two fixed items when the config yields none. A backup step of -1 means
        // there is no backup field.
        if (currentTradeData.m_ZJDataList.size() <= 0) {
            // 默认显示项
            String[] titles = {"总资产", "可用资金"};
            int[] steps = {97, 93};
            int[] backupSteps = {-1, -1};
            for (int i = 0; i < 2; i++) {
                PbTradeZJRecord record = new PbTradeZJRecord();
                record.mTitle = titles[i];
                record.mStepVaules[0] = steps[i];
                record.mStepVaules[1] = backupSteps[i];
                currentTradeData.m_ZJDataList.add(record);
            }
        }
        zjRecords.addAll(currentTradeData.m_ZJDataList);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshAll();
            refreshInfoTexts();
            openDefaultAccount();
            // Mode 2 views are refreshed only when the fragment becomes visible.
            if (currentMode == MODE_2)
                refreshMode2();
            requestHoldStockQuery(null, null);
            requestMoney();
            subscribeQuotes(currentCode2, null);
            PbJYDataManager.getInstance().setHandler(messageHandler);
        }
    }


    @Override
    public void onResume() {
        // Refreshes only when visible. The trade message handler is registered even when the
        // fragment is hidden.
        if (!isHidden()) {
            refreshAll();
            refreshInfoTexts();
            openDefaultAccount();
            updateOrderViews(currentStock);
            requestHoldStockQuery(null, null);
            requestMoney();
            subscribeQuotes(currentCode2, null);
            refreshCountKeyBoard();
        }
        PbJYDataManager.getInstance().setHandler(messageHandler);
        hideSoftKeyboard(priceEdit);
        super.onResume();
    }

    @Override
    public void onPause() {
        hideLoading();
        super.onPause();
    }

    public void openDefaultAccount() {
        refreshStock("", false, false);
        showSummaryCounts(columnWidths);
        refreshZjItems();
    }


    /***
     * 显示汇总信息：买开,卖平,卖开,买平的数量
     *
     * @param counts
     */
    public void showSummaryCounts(int[] counts) {
        // counts must hold at least four entries. A zero count leaves the previous text in place.
        // Index 1 goes to infoText10 and index 2 to infoText9.
        if (!dataReady) {
            return;
        }

        String firstLine = "";
        if (counts[0] > 0) {
            firstLine = firstLine + String.format("买开：%d", counts[0]);
            String str = String.valueOf(counts[0]);
            infoText8.setText(str);
        }

        if (counts[1] > 0) {
            firstLine = firstLine + String.format(" 卖平：%d", counts[1]);
            String str = String.valueOf(counts[1]);
            infoText10.setText(str);
        }

        if (counts[2] > 0) {
            firstLine = firstLine + String.format(" 卖开：%d", counts[2]);
            String str = String.valueOf(counts[2]);
            infoText9.setText(str);
        }

        if (counts[3] > 0) {
            firstLine = firstLine + String.format(" 买平：%d", counts[3]);
            String str = String.valueOf(counts[3]);
            infoText11.setText(str);
        }
    }

    /***
     * 更新资金显示项
     */
    private void refreshZjItems() {
        // labelTexts and valueTexts must have at least as many entries as zjRecords. Each data row
        // rewrites the same views, so the last row wins.
        if (quoteJson == null || !dataReady) {
            return;
        }

        JSONArray dataArray = (JSONArray) quoteJson.get("data");
        if (dataArray != null) {
            int count = dataArray.size();

            for (int i = 0; i < count; i++) {
                JSONObject item = (JSONObject) dataArray.get(i);
                String k = "";

                for (int j = 0; j < zjRecords.size(); j++) {
                    PbTradeZJRecord record = zjRecords.get(j);

                    labelTexts[j].setText(record.mTitle + ":");

                    k = PbTradeData.GetFieldValueStringWithBackup(
                            record.mStepVaules[0], record.mStepVaules[1], item);

                    if (k != null && !k.isEmpty()) {
                        valueTexts[j].setText(k);
                    } else {
                        valueTexts[j].setText("--");
                    }
                }
            }
        } else {
            availableAmountText.setText("--");
            marginText.setText("--");
        }
    }

    /**
     * Cuts the string after two decimals, with no rounding: "3.14159" becomes "3.14", while "3.1"
     * and "12" are returned unchanged. Null or empty input is returned as is.
     */
    private String truncateToTwoDecimals(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }

        int dotIndex = input.indexOf(".");
        int length = input.length();

        if (dotIndex != -1 && (length - dotIndex) > 2) {
            return input.substring(0, dotIndex + 3); // 包括小数点之后的两位
        } else {
            return input;
        }
    }

    /**
     * Only the first row of quoteJson data is used for the total. When field 98 is empty, the
     * total becomes the sum of fields 93, 94 and 152. Both quoteJson and accountJson must be
     * present, or nothing is updated.
     */
    private void updateTotalProfit() {
        if (quoteJson == null || accountJson == null) {
            return;
        }

        double totalProfitLoss = 0;

        String totalProfitLossString = null;
        JSONArray dataArray = (JSONArray) quoteJson.get("data");
        if (dataArray != null) {
            JSONObject item = (JSONObject) dataArray.get(0);
            totalProfitLossString = item.b("98");
            double dataJYSZ = PbSTD.StringToValue(item.b("93"));
            double dataYHSS = PbSTD.StringToValue(item.b("94"));
            double dataGJSZ = PbSTD.StringToValue(item.b("152"));
            if (totalProfitLossString != null && !totalProfitLossString.isEmpty()) {
                totalProfitLoss = PbSTD.StringToDouble(totalProfitLossString);
            } else {
                totalProfitLoss = dataJYSZ + dataYHSS + dataGJSZ;
            }
        }

        fillDealedCounts();

        double pingCangProfit = 0d; // 平仓盈亏

        dataArray = (JSONArray) accountJson.get("data");

        if (dataArray != null) {
            // Iterates over a clone so that replacing the account data during the loop cannot
            // disturb the iteration.
            JSONArray array = (JSONArray) dataArray.clone();

            for (int i = 0; i < array.size(); i++) {
                JSONObject item = (JSONObject) array.get(i);

                String cpdm = item.b("63");
                String jybs = item.b("54");

                // bsbz is 1 when field 112 parses to 0, and 0 otherwise.
                int bsbz = (PbSTD.StringToValue(item.b("112")) == 0f) ? 1 : 0;

                PbStockRecord record = new PbStockRecord();
                StringBuffer ContractID = new StringBuffer();
                PbNameTableItem item3 = PbTradeData.GetNameTableItemFromTradeMarketAndCode(jybs, cpdm);
                if (item3 != null) {
                    PbHQDataManager.getInstance().getHQData_Other().getData(record,
                            item3.MarketID, item3.ContractID, false);
                }

                int pingJinType = 0;
                if (PbTradeData.IsTradeMarketSupportPingJin(jybs)) {
                    int publicPingJinType = 2;
                    String strPingJinType = item.b("503");
                    if (strPingJinType != null) {
                        publicPingJinType = (int) (PbSTD.StringToValue(strPingJinType));
                    }

                    if (publicPingJinType == 2) {
                        pingJinType = 2;
                    } else if (publicPingJinType == 1) {
                        pingJinType = 1;
                    }
                }

                String holdNumber = "";
                if (pingJinType == 1) {
                    holdNumber = item.b("135");
                } else {
                    holdNumber = item.b("135");
                }
                int qsbs = 0;
                if (item3 != null) {
                    qsbs = record.PriceDecimal;
                }
                try {
                    String wtjg;
                    if (pingJinType == 1) {
                        wtjg = item.b("136");
                    } else {
                        wtjg = item.b("136");
                    }
                    // With a price precision of 2 the pattern becomes "%.3f". Parsing failures of
                    // field 136 are caught and only printed.
                    String format = String.format("%%.%df", qsbs + 1);
                    String.format(format, Float.valueOf(wtjg));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (pingJinType == 1) {
                    item.b("137");
                } else {
                    item.b("137");
                }

                if (item3 != null) {
                    double price;
                    if (pingJinType == 1) {
                        price = PbSTD.StringToDouble(item.b("136"));
                    } else {
                        price = PbSTD.StringToDouble(item.b("136"));
                    }

                    // Contributes only when a name-table item was found, so quote data has been
                    // loaded into record.
                    int sl = (int) PbSTD.StringToValue(holdNumber);
                    int cjsl = (int) PbSTD.StringToValue(item.b("244"));
                    double price2 = PbViewTools.getPriceByField(5, record);
                    double tempPrice;
                    if (bsbz != 0) {
                        // Example: latest 10.5, price 10, cjsl 10, sl 2 gives (10.5 - 10) × 10 × 2
                        // = 10 when bsbz is non-zero. Otherwise the sign flips.
                        tempPrice = (price2 - price) * cjsl * sl;
                    } else {
                        tempPrice = (price - price2) * cjsl * sl;
                    }
                    pingCangProfit = pingCangProfit + tempPrice;
                }
            }

            // The margin label shows the total plus the summed profit, formatted to two decimals.
            // It is set only when account data exists.
            marginText.setText(String.format("%.2f", (totalProfitLoss + pingCangProfit)));
        }
    }

    /**
     * 启动定时刷新
     */
    private void startRefreshTimer() {
        // Does nothing unless lastTickTime is positive. That value is used as both the first delay
        // and the period, in milliseconds.
        if (lastTickTime > 0) {
            cancelRefreshTimer();

            blinkTimer = new Timer();
            blinkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    requestHoldStockQuery(null, null);
                    // The task cancels its own timer after the first hold query and reopens the
                    // account channel, so in practice it fires once per start.
                    cancelRefreshAndQuery();
                }
            }, lastTickTime, lastTickTime);
        }
    }

    /**
     * Setting the field to null after cancel lets the next start check for an existing timer
     * reliably.
     */
    private void cancelRefreshTimer() {
        if (blinkTimer != null) {
            blinkTimer.cancel();
        }
        blinkTimer = null;
    }

    private void cancelRefreshAndQuery() {
        cancelRefreshTimer();
        openAccountChannel();
    }

    /**
     * Restarts the delayed quote check. Any earlier pending check is cancelled first, so only one
     * runs at a time. Nothing is scheduled when the price box is empty or there is no current
     * contract.
     */
    private void schedulePriceCheck(long delay) {
        cancelPriceTimer();
        if (priceEdit.getText().length() > 0) {
            if (currentStock != null && !currentStock.ContractID.isEmpty()) {
                priceTimer = new Timer();
                priceTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread, not the UI thread. The quote flag is read
                        // once, while bid and ask are re-read on each retry.
                        int i = 0;
                        char flag = getQuoteFlag();
                        String bid1 = getPriceText('0');
                        String ask1 = getPriceText('1');
                        // 等待行情价格，最多重试10次
                        while (flag != '1' &&
                                (bid1.equalsIgnoreCase("0") || bid1.equalsIgnoreCase("----")) &&
                                (ask1.equalsIgnoreCase("0") || ask1.equalsIgnoreCase("----")) &&
                                i < 10) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            bid1 = getPriceText('0');
                            ask1 = getPriceText('1');

                            // Polls every 500 ms, at most 10 times (about 5 seconds), while both
                            // best prices still read "0" or "----". If all 10 tries pass, no query
                            // is sent.
                            i += 1;
                        }

                        if (i < 10) {
                            if (currentStock != null) {
                                requestKmslQuery(bid1, ask1, currentStock, flag);
                            }
                        }
                    }
                }, delay);
            }
        }
    }

    /**
     * 计算委托的刷新延时
     *
     * @param item
     * @param stock
     * @return 延时毫秒数
     */
    private long getOrderDelay(JSONObject item, PbStockRecord stock) {
        // Returns 2000 ms when field 127 starts with anything other than '0' or is '\0'. Otherwise
        // it returns 1000 or 0 depending on how the order price compares with the latest and
        // average prices. Prices count as equal within ±0.00009.
        long result = 0;

        String tp2 = item.b("127");
        char priceType = '0';
        if (tp2 != null && tp2.length() > 0) {
            priceType = tp2.charAt(0);
        }

        if ('0' == priceType
                || priceType == '\0') {
            String bsbz = item.b("117");
            // Field 117 equal to 0 means a buy order here. Anything else is handled as a sell.
            boolean orderBuy = (PbSTD.StringToValue(bsbz) == 0);
            float orderPrice = PbSTD.StringToValue(item.b("129"));
            float latestPrice = PbViewTools.getPriceByField(5, stock);
            float averagePrice = (float) stock.HQRecord.currentCJAveragePrice; //均价

            if (orderBuy) {
                // 买单
                if (stock.HQRecord.sellPrice[0] < 1) {
                    return 0;
                }
                float latestDiff = orderPrice - latestPrice;
                float averageDiff = orderPrice - averagePrice;
                // && binds tighter than ||, so "averagePrice != 0" guards only the average
                // comparison. For example, a buy at 10.05 with the latest price at 10.00 gives a
                // difference of 0.05, which is above the tolerance, so the result is 1000.
                if (latestDiff > 0.00009f || averageDiff > 0.00009f && averagePrice != 0) {
                    return 1000;
                }
                if (latestDiff <= 0.00009f && latestDiff > -0.00009f
                        || averageDiff <= 0.00009f && averageDiff > -0.00009f && averagePrice != 0) {
                    // When the order price equals the latest or average price, the delay is 1000
                    // only if currentCJ is positive, otherwise 0.
                    return stock.HQRecord.currentCJ > 0 ? 1000 : 0;
                }
            } else {
                // 卖单
                if (stock.HQRecord.buyPrice[0] < 1) {
                    return 0;
                }
                // Sell side mirrors the buy side, with the differences reversed so that selling
                // below the market counts as positive.
                float latestDiff = latestPrice - orderPrice;
                float averageDiff = averagePrice - orderPrice;
                if (latestDiff > 0.00009f || averageDiff > 0.00009f && averagePrice != 0) {
                    return 1000;
                }
                if (latestDiff <= 0.00009f && latestDiff > -0.00009f
                        || averageDiff <= 0.00009f && averageDiff > -0.00009f && averagePrice != 0) {
                    return stock.HQRecord.currentCJ > 0 ? 1000 : 0;
                }
            }
            result = 0;
        } else {
            result = 2000;
        }
        return result;
    }

    /**
     * 取消价格查询定时器
     */
    private void cancelPriceTimer() {
        if (priceTimer != null) {
            priceTimer.cancel();
        }

        priceTimer = null;
    }

    /**
     * With no current stock, all quantity and info views are hidden. Otherwise holdStockCopy must
     * already be non-null.
     */
    private void updateButtonVisibility() {
        int sum1, sum2;

        sum1 = 0;
        sum2 = 0;

        if (currentStock == null) {
            holdText.setVisibility(View.INVISIBLE);
            amountText.setVisibility(View.INVISIBLE);
            balanceText.setVisibility(View.INVISIBLE);
            feeTextView.setVisibility(View.INVISIBLE);
            infoText8.setVisibility(View.INVISIBLE);
            infoText9.setVisibility(View.INVISIBLE);
            infoText10.setVisibility(View.INVISIBLE);
            infoText11.setVisibility(View.INVISIBLE);

            return;
        }

        JSONArray dataArray = (JSONArray) holdStockCopy.get("data");
        if (dataArray != null) {
            JSONArray array = (JSONArray) dataArray.clone();

            for (int i = 0; i < array.size(); i++) {
                JSONObject item = (JSONObject) array.get(i);
                String cpdm = item.b("63");
                String jybs = item.b("54");
                item.b("112");
                StringBuffer ContractID2 = new StringBuffer();

                int MarketID2 = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(jybs, cpdm, ContractID2, null);

                // Only holdings whose converted quote market and contract match the current stock
                // are counted. The code comparison ignores case.
                if (!(currentStock.ContractID.equalsIgnoreCase(ContractID2.toString())
                        && currentStock.MarketID == MarketID2)) {
                    continue;
                }

                boolean isBuy = (PbSTD.StringToValue(item.b("112")) == 0f);
                String weituosl = item.b("137");
                int pingJinType = 2;
                if (PbTradeData.IsTradeMarketSupportPingJin(jybs)) {
                    int marketSupportPingJinType = 2;
                    String strPingJinType = item.b("503");
                    if (strPingJinType != null) {
                        // Integer.valueOf throws on a non-integer field 503, as it does for fields
                        // 135 and 137 below.
                        marketSupportPingJinType = Integer.valueOf(strPingJinType);
                    }

                    if (marketSupportPingJinType == 2) {
                        pingJinType = 2;
                    } else if (marketSupportPingJinType == 1) {
                        pingJinType = 1;
                    }
                }

                // "-99999999" in field 137 means the quantity is derived as field 135 minus the
                // frozen amount, clamped at 0. For example, total 10 with 3 frozen gives 7. When
                // pingJinType is 1, the frozen amount comes from GetJCDJSL, otherwise from
                // GetDJSL.
                if (weituosl != null && weituosl.equalsIgnoreCase("-99999999")) {
                    int fulltotal = Integer.valueOf(item.b("135"));
                    int zrkysl = 0;
                    if (pingJinType == 1) {
                        zrkysl = fulltotal - PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(cpdm, jybs, isBuy, 0);
                        if (zrkysl < 0) {
                            zrkysl = 0;
                        }
                    } else {
                        zrkysl = fulltotal - PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(cpdm, jybs, isBuy, 0);
                        if (zrkysl < 0) {
                            zrkysl = 0;
                        }
                    }
                    weituosl = PbSTD.IntToString(zrkysl);
                }

                // Buy-side quantities go to sum2 (infoText11) and the rest go to sum1
                // (infoText10).
                if (isBuy) {
                    sum2 += Integer.valueOf(weituosl);
                } else {
                    sum1 += Integer.valueOf(weituosl);
                }
            }

            // Stock-connect markets take precedence over the order type. After that, orderType
            // 205, 204 and 203 are checked in turn, and for 203 the layout is chosen by
            // matchState.
            if (PbDataTools.isStockConnect(currentStock.MarketID, currentStock.GroupFlag)) {
                amountText.setVisibility(View.VISIBLE);
                holdText.setVisibility(View.VISIBLE);
                balanceText.setVisibility(View.INVISIBLE);
                feeTextView.setVisibility(View.INVISIBLE);

                infoText8.setVisibility(View.VISIBLE);
                infoText9.setVisibility(View.VISIBLE);
                infoText10.setVisibility(View.INVISIBLE);
                infoText11.setVisibility(View.INVISIBLE);

                infoText10.setText("" + sum1);
                infoText11.setText("" + sum2);
            } else if (orderType == ORDER_TYPE_205) {
                amountText.setVisibility(View.INVISIBLE);
                holdText.setVisibility(View.INVISIBLE);
                balanceText.setVisibility(View.VISIBLE);
                feeTextView.setVisibility(View.VISIBLE);

                infoText8.setVisibility(View.INVISIBLE);
                infoText9.setVisibility(View.INVISIBLE);
                infoText10.setVisibility(View.VISIBLE);
                infoText11.setVisibility(View.VISIBLE);

                infoText10.setText("" + sum1);
                infoText11.setText("" + sum2);

            } else if (orderType == 204) {
                amountText.setVisibility(View.VISIBLE);
                holdText.setVisibility(View.VISIBLE);
                balanceText.setVisibility(View.INVISIBLE);
                feeTextView.setVisibility(View.INVISIBLE);

                infoText8.setVisibility(View.VISIBLE);
                infoText9.setVisibility(View.VISIBLE);
                infoText10.setVisibility(View.INVISIBLE);
                infoText11.setVisibility(View.INVISIBLE);

                infoText10.setText("" + sum1);
                infoText11.setText("" + sum2);

            } else if (orderType == 203) {
                if (matchState == 0) {//买开
                    amountText.setVisibility(View.VISIBLE);
                    holdText.setVisibility(View.VISIBLE);
                    balanceText.setVisibility(View.INVISIBLE);
                    feeTextView.setVisibility(View.INVISIBLE);

                    infoText8.setVisibility(View.VISIBLE);
                    infoText9.setVisibility(View.VISIBLE);
                    infoText10.setVisibility(View.INVISIBLE);
                    infoText11.setVisibility(View.INVISIBLE);

                    infoText10.setText("" + sum1);
                    infoText11.setText("" + sum2);

                } else if (matchState == 3) {//买平
                    amountText.setVisibility(View.INVISIBLE);
                    holdText.setVisibility(View.INVISIBLE);
                    balanceText.setVisibility(View.VISIBLE);
                    feeTextView.setVisibility(View.VISIBLE);

                    infoText8.setVisibility(View.INVISIBLE);
                    infoText9.setVisibility(View.INVISIBLE);
                    infoText10.setVisibility(View.VISIBLE);
                    infoText11.setVisibility(View.VISIBLE);

                    infoText10.setText("" + sum1);
                    infoText11.setText("" + sum2);
                } else if (matchState == 1) {//卖平
                    amountText.setVisibility(View.INVISIBLE);
                    holdText.setVisibility(View.VISIBLE);
                    balanceText.setVisibility(View.INVISIBLE);
                    feeTextView.setVisibility(View.VISIBLE);

                    infoText8.setVisibility(View.VISIBLE);
                    infoText9.setVisibility(View.INVISIBLE);
                    infoText10.setVisibility(View.INVISIBLE);
                    infoText11.setVisibility(View.VISIBLE);

                    infoText10.setText("" + sum1);
                    infoText11.setText("" + sum2);

                } else if (matchState == 2) {//卖开
                    amountText.setVisibility(View.VISIBLE);
                    holdText.setVisibility(View.INVISIBLE);
                    balanceText.setVisibility(View.VISIBLE);
                    feeTextView.setVisibility(View.INVISIBLE);

                    infoText8.setVisibility(View.INVISIBLE);
                    infoText9.setVisibility(View.VISIBLE);
                    infoText10.setVisibility(View.VISIBLE);
                    infoText11.setVisibility(View.INVISIBLE);

                    infoText10.setText("" + sum1);
                    infoText11.setText("" + sum2);
                }
            }
        }
    }
}
