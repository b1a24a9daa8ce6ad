package com.galrero.pbmobile.trade;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTrendRecord;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener {
    public static final String TAG = "PbGJSTradeOrderFragment";

    public final static int MODE_0 = 0;
    public final static int MODE_1 = 1;
    public final static int MODE_2 = 2;
    public final static int MODE_3 = 3;
    public final static int MODE_4 = 4;

    private ArrayList<PbCodeInfo> codeInfoList;
    private ArrayList<PbTrendRecord> trendRecords;
    private ArrayList<PbDealRecord> dealRecords;
    private int selectedIndex = -1;
    private TextView holdText;
    private TextView feeTextView;
    private TextView balanceText;
    private PbAlertDialog confirmDialog;
    private JSONObject holdStockCopy;
    private PbStockRecord currentStock = null;

    public PbTradeLocalRecord buyOpenRecord;
    public PbTradeLocalRecord cancelRecord;
    public PbTradeLocalRecord buyOpenRecord2;
    public PbTradeLocalRecord sellOpenRecord;

    /**
     * Builds one confirmation dialog for up to three orders, in the fixed order buyOpenRecord2,
     * cancelRecord, sellOpenRecord. A record is included only when its mWTSL parses to a positive
     * integer; a non-numeric mWTSL throws NumberFormatException, and a count of zero shows no
     * dialog.
     */
    private void showClosePositionDialog(final PbTradeLocalRecord localRecord){
        final PbTradeLocalRecord localRecord1 = new PbTradeLocalRecord();
        final PbTradeLocalRecord localRecord2 = new PbTradeLocalRecord();

        // count: number of orders to send; flag: bit mask of which records carry a volume
        int count = 0;
        int flag = 0;
        String sTradeType = "";
        String sTradeType2 = "";
        String sTradeType3 = "";

        // Bit 4 marks buyOpenRecord2, bit 2 cancelRecord and bit 1 sellOpenRecord. For example,
        // volumes 3, 0 and 5 give count 2 and flag 4 + 1 = 5.
        if(Integer.valueOf(buyOpenRecord2.mWTSL) > 0){
            count++;
            flag |= 4;
        }

        if(Integer.valueOf(cancelRecord.mWTSL) > 0){
            count++;
            flag |= 2;
        }

        if(Integer.valueOf(sellOpenRecord.mWTSL) > 0){
            count++;
            flag |=1;
        }

        //三单一起报
        if(count == 3) {
            // mMMLB '0' is labelled as buy and '1' as sell; any other value leaves the label
            // empty.
            if(buyOpenRecord2.mMMLB == '0'){
                sTradeType = "买入平今";
            }else if(buyOpenRecord2.mMMLB == '1'){
                sTradeType = "卖出平今";
            }

            if(cancelRecord.mMMLB == '0'){
                sTradeType2 = "买入平仓";
            }else if(cancelRecord.mMMLB == '1'){
                sTradeType2 = "卖出平仓";
            }

            if(sellOpenRecord.mMMLB == '0'){
                sTradeType3 = "买入开仓";
            }else if(sellOpenRecord.mMMLB == '1'){
                sTradeType3 = "卖出开仓";
            }

            // With all three records present, they are submitted directly, in the same order they
            // are listed in the dialog.
            confirmDialog.setTitle("委托确认").setOptionValues(currentStock.ContractName, currentStock.ExchContractID, buyOpenRecord2.mWTPrice, buyOpenRecord2.mWTSL, null)
            .setTradeType(sTradeType).showFsLayout().setFsValues(currentStock.ContractName, currentStock.ExchContractID, cancelRecord.mWTPrice, cancelRecord.mWTSL)
            .setTradeTypeFs(sTradeType2).showFsLayout2().setFs2Values(currentStock.ContractName, currentStock.ExchContractID, sellOpenRecord.mWTPrice, sellOpenRecord.mWTSL)
            .setTradeTypeFs2(sTradeType3).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认自动净仓", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitLocalRecord(buyOpenRecord2);
                    submitLocalRecord(cancelRecord);
                    submitLocalRecord(sellOpenRecord);
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            }).show();
        }

        //两单一起报
        if(count == 2){
            // The two local records are reused across calls, so they are cleared before one of the
            // three pairs is copied in.
            localRecord1.clear();
            localRecord2.clear();

            // The flag holds only two bits here, so exactly one of these three branches matches;
            // each pairs the records in the fixed order 4, then 2, then 1.
            if(flag == 4 + 2){
                localRecord1.copy(buyOpenRecord2);
                localRecord2.copy(cancelRecord);

                if(buyOpenRecord2.mMMLB == '0'){
                    sTradeType = "买入平今";
                }else if(buyOpenRecord2.mMMLB == '1'){
                    sTradeType = "卖出平今";
                }

                if(cancelRecord.mMMLB == '0'){
                    sTradeType2 = "买入平仓";
                }else if(cancelRecord.mMMLB == '1'){
                    sTradeType2 = "卖出平仓";
                }
            }else if(flag == 1 + 4){
                localRecord1.copy(buyOpenRecord2);
                localRecord2.copy(sellOpenRecord);

                if(buyOpenRecord2.mMMLB == '0'){
                    sTradeType = "买入平今";
                }else if(buyOpenRecord2.mMMLB == '1'){
                    sTradeType = "卖出平今";
                }

                if(sellOpenRecord.mMMLB == '0'){
                    sTradeType2 = "买入开仓";
                }else if(sellOpenRecord.mMMLB == '1'){
                    sTradeType2 = "卖出开仓";
                }
            }else if(flag == 2 + 1){
                localRecord1.copy(cancelRecord);
                localRecord2.copy(sellOpenRecord);

                if(cancelRecord.mMMLB == '0'){
                    sTradeType = "买入平仓";
                }else if(cancelRecord.mMMLB == '1'){
                    sTradeType = "卖出平仓";
                }

                if(sellOpenRecord.mMMLB == '0'){
                    sTradeType2 = "买入开仓";
                }else if(sellOpenRecord.mMMLB == '1'){
                    sTradeType2 = "卖出开仓";
                }
            }

            confirmDialog.setTitle("委托确认").setOptionValues(currentStock.ContractName, currentStock.ExchContractID, localRecord1.mWTPrice, localRecord1.mWTSL, null)
                        .setTradeType(sTradeType).showFsLayout().setFsValues(currentStock.ContractName, currentStock.ExchContractID, localRecord2.mWTPrice, localRecord2.mWTSL)
                        .setTradeTypeFs(sTradeType2).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认自动净仓", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                submitLocalRecord(localRecord1);
                                submitLocalRecord(localRecord2);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }).show();
        }

        //单独一单报
        if(count == 1){
            // For a single order, the flag equals exactly one bit, and that selects which record
            // is copied.
            localRecord1.clear();

            if(flag == 4){
                localRecord1.copy(buyOpenRecord2);

                if(buyOpenRecord2.mMMLB == '0'){
                    sTradeType = "买入平今";
                }else if(buyOpenRecord2.mMMLB == '1'){
                    sTradeType = "卖出平今";
                }
            }else if(flag == 2){
                localRecord1.copy(cancelRecord);

                if(cancelRecord.mMMLB == '0'){
                    sTradeType = "买入平仓";
                }else if(cancelRecord.mMMLB == '1'){
                    sTradeType = "卖出平仓";
                }
            }else if(flag == 1){
                localRecord1.copy(sellOpenRecord);

                if(sellOpenRecord.mMMLB == '0'){
                    sTradeType = "买入开仓";
                }else if(sellOpenRecord.mMMLB == '1'){
                    sTradeType = "卖出开仓";
                }
            }

            confirmDialog.setTitle("委托确认").setOptionValues(currentStock.ContractName, currentStock.ExchContractID, localRecord1.mWTPrice, localRecord1.mWTSL, null)
                    .setTradeType(sTradeType).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认自动净仓", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitLocalRecord(localRecord1);
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            }).show();
        }
    }

    /**
     * Adds one tick to the intraday trend. A tick whose time is earlier than the last point is
     * dropped. A tick in the same time bucket is merged into the last point: its volume is added
     * and its time and price are taken.
     */
    public void addTrendRecord(PbStockRecord stock, boolean isNewStock){
        if(isNewStock){
            PbTrendRecord record = new PbTrendRecord();
            // Dividing nUpdateTime by 100000 makes the bucket coarser than the per-deal time,
            // which divides by 1000.
            record.time = stock.HQRecord.nUpdateTime / 100000;
            record.volume = stock.HQRecord.currentCJ;
            record.now = stock.HQRecord.nLastPrice;

            int size = trendRecords.size();

            // The empty branch lets a tick pass on; the else returns for an out-of-order tick.
            if(size == 0 || record.time >= trendRecords.get(trendRecords.size() - 1).time){

            }else{
                return;
            }

            // The earlier check guarantees time >= last, so this condition is true only for an
            // equal time, which means the same bucket.
            if(size != 0 && record.time <= trendRecords.get(trendRecords.size() - 1).time){
                PbTrendRecord temp = trendRecords.get(trendRecords.size() - 1);
                temp.volume += record.volume;
                temp.time = record.time;
                temp.now = record.now;
            }else{
                // The list is capped, so new buckets are not appended once it holds more than 1500
                // points.
                if (size > 1500){
                    return;
                }
                trendRecords.add(record);
            }
        }
    }

    /**
     * Appends a deal only when its time has not gone backwards and either the total volume has
     * grown or the price has changed. Its volume is the difference in total volume from the
     * previous deal; for example, totals 1200 and then 1250 give a volume of 50.
     */
    public void addDealRecord(PbStockRecord stockRecord, boolean isNewStock){
        if(isNewStock){
            PbDealRecord dealRecord = new PbDealRecord();
            dealRecord.time = stockRecord.HQRecord.nUpdateTime / 1000;
            dealRecord.now = stockRecord.HQRecord.nLastPrice;
            dealRecord.totalVolume = stockRecord.HQRecord.volume;
            dealRecord.ccl = stockRecord.HQRecord.dOpenInterest;
            dealRecord.inoutflag = (byte) stockRecord.HQRecord.nTradeDirect;

            // The first deal uses currentCJ as its volume because there is no earlier total to
            // subtract from; a zero total volume means no trade has happened yet, so nothing is
            // recorded.
            if(dealRecords.size() == 0){
                if(stockRecord.HQRecord.volume == 0){
                    return;
                }else{
                    dealRecord.volume = stockRecord.HQRecord.currentCJ;
                    dealRecords.add(dealRecord);
                    return;
                }
            }

                if(dealRecord.time >= dealRecords.get(dealRecords.size() - 1).time && (dealRecord.totalVolume > dealRecords.get(dealRecords.size() - 1).totalVolume || dealRecord.now != dealRecords.get(dealRecords.size() - 1).now)){
                dealRecord.volume = dealRecord.totalVolume - dealRecords.get(dealRecords.size() - 1).totalVolume;
                dealRecords.add(dealRecord);
            }
        }
    }

    /**
     * Selects the position-th self-selected stock that also appears in codeInfoList. A stock
     * matched by several codeInfoList entries is added once for each match, which shifts the
     * positions after it.
     */
    private void selectSelfStock(int position) {
        clearDealRecords();
        clearTrendRecords();

        PbCodeInfo currentStock = null;
        ArrayList<PbCodeInfo> stockList = PbSelfStockManager.getInstance().getSelfStockList();
        ArrayList<PbCodeInfo> finalStockList = new ArrayList<>();
        for (int i = 0; i < stockList.size(); i++) {
            PbCodeInfo stockInfo = stockList.get(i);
            PbNameTable namTable = PbHQDataManager.getInstance().getNameTable(stockInfo.MarketID);
            if (namTable != null) {
                PbNameTableItem nameItem = new PbNameTableItem();
                namTable.getItemData(nameItem, stockInfo.MarketID, stockInfo.ContractID);
                if (nameItem == null) {
                    return;
                }

                int count = codeInfoList.size();

                for(int i1 = 0; i1 < count; i1++){
                    PbCodeInfo codeInfoItem = codeInfoList.get(i1);
                    if(nameItem.MarketID == codeInfoItem.MarketID && nameItem.ContractID.equalsIgnoreCase(codeInfoItem.ContractID)){
                        finalStockList.add(stockInfo);
                    }
                }
            }
        }

        if (position < finalStockList.size()) {
            currentStock = finalStockList.get(position);
            PbGlobalData.getInstance().setCurrentOption(currentStock);

            String zdsl = "0";

            // The closable quantity comes from the hold record for the selected contract; when no
            // hold matches, the price is refreshed with an empty string rather than "0".
            JSONArray data = (JSONArray) holdStockCopy.get("data");
            if(data != null)
            {
                for (int i = 0; i < data.size(); i++)
                {
                    JSONObject record = (JSONObject) data.get(i);
                    String code = record.getAsString("63");
                    String market = record.getAsString("54");
                    if (code.equalsIgnoreCase(currentStock.ContractID) && market.equalsIgnoreCase(String.valueOf(currentStock.MarketID))) {
                        zdsl = record.getAsString("137");

                        boolean bback = false;
                        // A field 112 value of zero selects the bback variant when the frozen
                        // quantity is queried.
                        float positionTime = (float) PbSTD.StringToValue(record.getAsString("112"));
                        if (positionTime == 0.0f) {
                            bback = true;
                        } else {
                            bback = false;
                        }
                        char pingJinFlag = 0;
                        // Markets without close-today support are treated as flag '2', which means
                        // no split between today's and older positions. Any flag other than '1' or
                        // '2' also falls back to 0.
                        if (PbTradeData.IsTradeMarketSupportPingJin(market)) {
                            String ptable = record.getAsString("503");
                            if (ptable != null) {
                                pingJinFlag = ptable.charAt(0);
                            }
                        } else {
                            pingJinFlag = '2';
                        }

                        int nPingJin = 0;
                        if (pingJinFlag == '2') {
                            nPingJin = 0;
                        } else if (pingJinFlag == '1') {
                            nPingJin = 1;
                        }

                        // "-99999999" means the closable quantity has to be derived as the hold in
                        // field 135 minus the frozen quantity, clamped at 0. For example, a hold
                        // of 10 with 4 frozen gives 6.
                        if (zdsl.equalsIgnoreCase("-99999999")) {
                            int kcsl = 0;
                            if (nPingJin == 0) {
                                kcsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market, bback, 0);
                            } else {
                                kcsl = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(code, market, bback, 0);
                            }
                            int holdst = Integer.valueOf(record.getAsString("135"));
                            int quanpingNum = holdst - kcsl;
                            if (quanpingNum < 0) {
                                quanpingNum = 0;
                            }
                            zdsl = PbSTD.IntToString(quanpingNum);
                        }
                    }
                }
                if (zdsl.equalsIgnoreCase("0")) {
                    refreshWithPrice("");
                } else {
                    refreshWithPrice(zdsl);
                }
                subscribeQuotes(currentStock, null);
            }
        }
    }

    /**
     * Clicking the selected row again clears selectedIndex, and clicking another row selects it.
     * An index out of range returns before the quote records are used.
     */
    private void selectOrderStock(int position) {
        clearDealRecords();
        clearTrendRecords();

        PbStockRecord currentStock = new PbStockRecord();
        JSONArray data = (JSONArray) holdStockCopy.get("data");

        if(data != null && position <= data.size() - 1){
            if(selectedIndex == position){
                selectedIndex = -1;
            }else{
                selectedIndex = position;
            }
        }else{
            return;
        }

        JSONObject stock = (JSONObject) data.get(position);

        String code = stock.getAsString("63");
        String market = stock.getAsString("54");
        String zdsl = stock.getAsString("137");
        boolean bback = false;
        float positionTime = (float) PbSTD.StringToValue(stock.getAsString("112"));
        if (positionTime == 0.0f) {
            bback = true;
        } else {
            bback = false;
        }
        char pingJinFlag = 0;
        if (PbTradeData.IsTradeMarketSupportPingJin(market)) {
            String ptable = stock.getAsString("503");
            if (ptable != null) {
                pingJinFlag = ptable.charAt(0);
            }
        } else {
            pingJinFlag = '2';
        }

        int nPingJin = 0;
        if (pingJinFlag == '2') {
            nPingJin = 0;
        } else if (pingJinFlag == '1') {
            nPingJin = 1;
        }

        if (zdsl.equalsIgnoreCase("-99999999")) {
            int kcsl = 0;
            if (nPingJin == 0) {
                kcsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market, bback, 0);
            } else {
                kcsl = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(code, market, bback, 0);
            }
            int holdst = Integer.valueOf(stock.getAsString("135"));
            int quanpingNum = holdst - kcsl;
            if (quanpingNum < 0) {
                quanpingNum = 0;
            }
            zdsl = PbSTD.IntToString(quanpingNum);
        }

        StringBuffer marketcode = new StringBuffer();
        short qqMarketNo = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, marketcode, null);

        PbCodeInfo currentCode = new PbCodeInfo();
        // When no quote record exists for the mapped market and code, the current option is still
        // set from the mapped values so that the subscription has a target.
        if (PbHQDataManager.getInstance().getHQData_Other().getData(currentStock, qqMarketNo, marketcode.toString(), false)) {
            currentCode.ContractID = currentStock.ContractID;
            currentCode.MarketID = currentStock.MarketID;

            PbGlobalData.getInstance().setCurrentOption(currentCode);
        }
        else {
            currentCode.ContractID = marketcode.toString();
            currentCode.MarketID = qqMarketNo;

            PbGlobalData.getInstance().setCurrentOption(currentCode);
        }

        // The order volume shown comes from the user's default count setting, which is 1 if unset,
        // not from the hold quantity computed above.
        int nDefaultValue = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_GJS", 1);
        refreshWithPrice(String.valueOf(nDefaultValue));
        subscribeQuotes(currentCode, null);
    }

    /**
     * Ignores positions outside codeInfoList. A valid one resets the price, then requests the
     * trend and subscribes to quotes.
     */
    private void selectCodeInfo(int position) {
        if(position < 0 || position >= codeInfoList.size())
            return;
        PbCodeInfo codeInfo = codeInfoList.get(position);
        PbGlobalData.getInstance().setCurrentOption(codeInfo);
        refreshWithPrice("");
        requestTrendQuery();
        subscribeQuotes(codeInfo, null);
    }

    /**
     * Builds and confirms a close-all order for the hold row in msg.arg1. The online timer is
     * reset first so that the user action counts as activity even when the row is missing.
     */
    private void handleCloseMessage(Message msg) {
        PbJYDataManager.getInstance().resetOnlineTime();

        int index = msg.arg1;

        if (holdStockCopy == null) {
            return;
        }

        JSONArray data = (JSONArray) holdStockCopy.get("data");

        if(data == null || index > data.size() - 1){
            return;
        }

        JSONObject holdStock = (JSONObject) data.get(index);

        if (index < data.size()) {
            boolean isPortfolioAccount = false;
            float ckye = (float) PbSTD.StringToValue(holdStock.getAsString("112"));
            if (ckye == 0.0f) {
                isPortfolioAccount = true;
            } else {
                isPortfolioAccount = false;
            }

            int pingJinFlag = 0;
            char pingJinFlag2 = 0;
            String market = holdStock.getAsString("54");
            if (PbTradeData.IsTradeMarketSupportPingJin(market)) {
                String ptable = holdStock.getAsString("503");
                if (ptable != null) {
                    pingJinFlag2 = ptable.charAt(0);
                }
            } else {
                pingJinFlag2 = '2';
            }
            if (pingJinFlag2 == '2') {
                pingJinFlag = 0;
            } else if (pingJinFlag2 == '1') {
                pingJinFlag = 1;
            }

            String title = holdStock.getAsString("64");

            if (title == null || title.isEmpty()) {
                title =  holdStock.getAsString("63");
            }

            String code = holdStock.getAsString("136");
            // The code from field 136 is immediately overwritten, so only field 63 is used.
            code =  holdStock.getAsString("63");
            String orderMarket = holdStock.getAsString("54");
            String orderCode = holdStock.getAsString("63");

            String zdsl = holdStock.getAsString("137");
            if (zdsl.equalsIgnoreCase("-99999999")) {
                int kcsl = 0;
                if (pingJinFlag == 0) {
                    kcsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(orderCode, orderMarket, isPortfolioAccount, 0);
                } else {
                    kcsl = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(orderCode, orderMarket, isPortfolioAccount, 0);
                }
                int holdst = Integer.valueOf(holdStock.getAsString("135"));
                int quanpingNum = holdst - kcsl;
                if (quanpingNum < 0) {
                    quanpingNum = 0;
                }
                zdsl = PbSTD.IntToString(quanpingNum);
            }
            //获取市场+代码
            buyOpenRecord.clear();
            JSONArray records = (JSONArray) holdStockCopy.get("data");
            JSONObject record = (JSONObject) records.get(index);
            code = record.getAsString("63");
            market = record.getAsString("54");

            buyOpenRecord.mMarketCode = market;
            buyOpenRecord.mStockCode = code;


            String sTradeType = "";

            String sMMSL = "0.00";

            //计算买卖类别
            char mmlb = record.getAsString("112").charAt(0);
            if (mmlb == '0') {
                buyOpenRecord.mMMLB = '1';
                sTradeType = "卖出平仓";
            } else {
                buyOpenRecord.mMMLB = '0';
                sTradeType = "买入平仓";
            }

            StringBuffer marketcode = new StringBuffer();
            short qqMarketNo = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, marketcode, null);
            PbStockRecord stockDetail = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData_Other().getData(stockDetail, qqMarketNo, marketcode.toString(), false);

            int ptmode;
            // Close-all modes 0, 1 and 2 require a real price. A price that resolves to 0 aborts
            // with an alert instead of sending an order.
            ptmode = (int) PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultQuanPingMode_GJS", 0);

            sMMSL = getOrderPrice(ptmode, stockDetail, buyOpenRecord.mMMLB, true);

            if (ptmode == 0 || ptmode == 2 || ptmode == 1) {
                if (PbSTD.StringToValue(sMMSL) == 0.0f) {
                    new PbAlertDialog(activity).build().setTitle("提示").setMessage("无法获取正确的价格").setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            }).show();
                    return;
                }
            }

            buyOpenRecord.mWTPrice = sMMSL;
            buyOpenRecord.mWTSL = zdsl;

            // Markets that support close-today close with mKPBZ '2'; the others use '1'.
            if (pingJinFlag != 0) {
                buyOpenRecord.mKPBZ = '2';
            } else {
                buyOpenRecord.mKPBZ = '1';
            }
            String tmpPrice = buyOpenRecord.mWTPrice;

            if (buyOpenRecord.mBDFlag == 1) {
                tmpPrice = buyOpenRecord.mWTPrice + " 备兑";
            }

            String gddm = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(market);
            String gddm_num = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(market);

            buyOpenRecord.mGDZH = gddm;
            buyOpenRecord.mXWH = gddm_num;
            buyOpenRecord.mSJType = '0';

            // When order confirmation is turned off, the order is submitted at once without a
            // dialog.
            if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true)) {
                submitSplitOrder(buyOpenRecord, true);
            } else {
                // One dialog instance is reused. An existing one is dismissed and reset so that no
                // fields from a previous order carry over.
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                } else {
                    confirmDialog = new PbAlertDialog(getContext()).build();
                }
                confirmDialog.reset();
                confirmDialog.setTitle("委托确认")
                .setOptionValues(title, buyOpenRecord.mStockCode, tmpPrice, buyOpenRecord.mWTSL, null)
                .setTradeType(sTradeType).setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认全部平仓", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submitSplitOrder(buyOpenRecord, true);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).show();
            }
        }
    }
}
