/*
 * Answers lookups about the current trade session, quote data, cloud certification and local files
 * through one shared instance, returning mostly plain strings or JSON text. Trade queries read the
 * current trade data and current user from PbJYDataManager, quote queries go through
 * PbHQDataManager's name tables and stock records, and auth and device data come from
 * PbGlobalData. It also keeps its own state: a string key-value map filled by put and read by get,
 * the app version, and four confirmation flags. Each flag is written by a set*TradeConfirm method
 * and read back by the matching show*TradeConfirm method.
 */
package com.galrero.uimanager.data;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.HashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.util.EncodingUtils;

public class PbLocalDataAccess {

    private static final String TAG = "PbLocalDataAccess";

    /**
     * Only setAppVersionInfo writes this and only getAppVersion reads it; it starts empty.
     */
    private String appVersion = "";
    /**
     * The four confirmation flags all default to true. Each is written only by its
     * set*TradeConfirm method and read only by its show*TradeConfirm method (qq for option, gjs
     * for metal, xh for spot).
     */
    private boolean qhTradeConfirm = true;
    private boolean qqTradeConfirm = true;
    private boolean gjsTradeConfirm = true;
    private boolean xhTradeConfirm = true;

    /**
     * Backing store for put, get and clear; put re-creates it and get returns empty if it is ever
     * null.
     */
    private HashMap<String, String> localDataMap = new HashMap<String, String>();

    /**
     * Holder idiom: the JVM initializes INSTANCE the first time getInstance touches this class,
     * which gives lazy, thread-safe creation without explicit locking.
     */
    private static class PbLocalDataAccessHolder
    {
        private static final PbLocalDataAccess INSTANCE = new PbLocalDataAccess();
    }

    /**
     * Private, so the instance held by the holder class is the only one.
     */
    private PbLocalDataAccess()
    {
    }

    /**
     * Every caller shares this one instance, so map entries and flags set anywhere are seen
     * everywhere.
     */
    public static final PbLocalDataAccess getInstance()
    {
        return PbLocalDataAccessHolder.INSTANCE;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersionInfo(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setQHTradeConfirm(boolean isQHTradeConfirm){
        this.qhTradeConfirm = isQHTradeConfirm;
    }

    public void setQQTradeConfirm(boolean isQQTradeConfirm){
        this.qqTradeConfirm = isQQTradeConfirm;
    }

    public void setGJSTradeConfirm(boolean isGJSTradeConfirm){
        this.gjsTradeConfirm = isGJSTradeConfirm;
    }

    public void setXHTradeConfirm(boolean isXHTradeConfirm){
        this.xhTradeConfirm = isXHTradeConfirm;
    }

    //设置本地的键值对
    public boolean put(String key, String value)
    {
        // Creates the map on demand. A duplicate key overwrites the earlier value, and the method
        // returns true in every case.
        if(localDataMap == null){
            localDataMap = new HashMap<String, String>();
        }
        localDataMap.put(key, value);
        return true;
    }

    //根据key值获取value
    public String get(String key)
    {
        // Returns an empty string rather than null, both when the map is missing and when the key
        // is absent or maps to null. Callers therefore cannot tell a stored empty value from a
        // missing key.
        if (localDataMap == null) {
            return "";
        }

        String value = localDataMap.get(key);
        if(value == null) {
            value = "";
        }
        return value;
    }

    //清除本地数据
    public void clear()
    {
        // Empties the entries but keeps the same map object for later put calls.
        localDataMap.clear();
    }

    //清除当前的认证信息
    public void clearAuthData()
    {
        // Delegates entirely to PbGlobalData; this object keeps no auth state of its own.
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
    }

    //获取当前交易的请求号
    public int getTradeCurrentConnectionCID()
    {
        // Returns -1 when there is no current trade data.
        PbTradeData pTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (pTradeData != null) {
            return pTradeData.cid;
        }
        return -1;
    }

    //获取当前登录的用户信息
    public String getTradeCurrentAccountInfo(String type)
    {
        // Stays null when there is no current user, when the type is unknown, and for the password
        // key, whose branch is empty.
        String sValue = null;
        PbUser pUser = PbJYDataManager.getInstance().getCurrentUser();
        if (pUser != null) {
            // Key matching ignores case, so "pbkey_trade_login_account" still returns the account.
            if ("PbKey_Trade_Login_Type".equalsIgnoreCase(type)) {
                sValue = pUser.getLoginType();
            } else if ("PbKey_Trade_Login_Account_Type".equalsIgnoreCase(type)) {
                sValue = pUser.getAccountType();
            } else if ("PbKey_Trade_Login_Account".equalsIgnoreCase(type)) {
                sValue = pUser.getAccount();
            } else if ("PbKey_Trade_Login_Password".equalsIgnoreCase(type)) {
                //密码不返回
            } else if ("PbKey_Trade_Server_NAME".equalsIgnoreCase(type)) {
                sValue = pUser.getTradeServerName();
            } else if ("PbKey_Trade_Server_IP".equalsIgnoreCase(type)) {
                sValue = pUser.getTradeServerIP();
            } else if ("PbKey_Trade_Server_XWLB".equalsIgnoreCase(type)) {
                sValue = pUser.getXwlb();
            }
        }
        return sValue;
    }

    //置空当前账户的登录状态
    public void setTradeCurrentAccLoginOutState()
    {
        // Clears the login flag only when current trade data exists, then removes the current user
        // from the user list and removes the trade data stored under that user's cid.
        if(PbJYDataManager.getInstance().getCurrentTradeData() != null){
            //断开交易连接成功
            PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag = false;
        }

        // 移除当前用户信息
        PbUser pCurrentUser = PbJYDataManager.getInstance().getCurrentUser();
        // The cid is read from the user object, which stays usable after the user is removed from
        // the list.
        Integer nCurrentCid = pCurrentUser.getCid();
        PbJYDataManager.getInstance().mUserArray.remove(pCurrentUser);
        PbJYDataManager.getInstance().mTradeDataMap.remove(nCurrentCid);

        //重置跳转登录类型
        PbJYDataManager.getInstance().resetGotoLoginType();
    }

    //获取当前交易最小的限价手数
    public int getTradeMSSL(String securityCode, String tradeCode) {
        // Returns -1 when the step option list has no "data" array or no record matches.
        int xjMinOrder = -1;
        JSONArray stepOptionList = (JSONArray) (PbJYDataManager.getInstance()
                .getCurrentTradeData().GetStepOptionDealedList()
                .get("data"));
        if (stepOptionList == null) {
            PbLog.e(TAG, "getTradeMSSL---stepOptionList is null!");
            return xjMinOrder;
        }
        // Scans for the first record whose field "54" equals tradeCode and field "63" equals
        // securityCode, both case-insensitively, and converts its field "244" with
        // PbSTD.StringToInt. Example: with tradeCode "A" and securityCode "x1", the record
        // {"54":"a","63":"X1","244":"5"} gives 5.
        int count = stepOptionList.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                JSONObject record = (JSONObject) stepOptionList.get(i);
                String market = record.getAsString("54");

                String contractCode = record
                        .getAsString("63");

                if (market.equalsIgnoreCase(tradeCode)
                        && contractCode.equalsIgnoreCase(securityCode)) {
                    String strTemp = record.getAsString("244");
                    xjMinOrder = PbSTD.StringToInt(strTemp);
                    break;
                }
            }
        }
        return xjMinOrder;
    }


    //获取交易所对应的股东账户
    public String getTradeGDZH(String tradeCode){
        return PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(tradeCode);
    }

    //获取交易所对应的席位号
    public String getTradeXWH(String tradeCode){
        return PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tradeCode);
    }

    //返回交易单元
    public String getCurrentJYGT(){
        return PbJYDataManager.getInstance().getCurrentTradeData().mJYGT;
    }

    //重置跟交易的连接保活时间
    public void resetKeepAccOnlineTimer(){
        PbJYDataManager.getInstance().resetOnlineTime();
    }

    //根据交易市场代码返回行情市场代码和行情合约代码
    public String getHQInfo(String strTradeCode, String strContractNo){
        // The static converter fills these two buffers with the quote code and name and returns
        // the quote market id.
        StringBuffer strBuffHQCode = new StringBuffer();
        StringBuffer strBuffHQName = new StringBuffer();
        // Argument order: the contract number comes first, then the trade market code.
        int nHQMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strContractNo, strTradeCode, strBuffHQCode, strBuffHQName);
        String strHQCode = strBuffHQCode.toString();
        String strHQName = strBuffHQName.toString();
        // Packs the result as a JSON object string: HQCode and HQName as strings, HQMarket as a
        // number.
        JSONObject hqObj = new JSONObject();
        hqObj.put("HQCode", strHQCode);
        hqObj.put("HQMarket", nHQMarket);
        hqObj.put("HQName", strHQName);
        return hqObj.toJSONString();
    }

    //根据行情代码返回交易市场代码
    public String getGPTradeMarketFromHQCode(String hqCode) {
       return   PbGlobalData.getInstance().getGPTradeMarketFromHQCode(hqCode);
    }

    //返回当前连接上交易的账户信息,使用json组包方式
    public String getTradeConnectionAccountInfo(){
        // Returns an empty string, not "[]", when no user is logged in.
        ArrayList<PbUser> alreadyLoginUserArray = PbJYDataManager.getInstance().getAlreadyLoginUserArray();
        if(alreadyLoginUserArray == null || alreadyLoginUserArray.isEmpty()){
            return "";
        }

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;
        PbUser pUser;
        // Builds one JSON object per logged-in user. The keys reuse getTradeCurrentAccountInfo's
        // type names plus PbKey_Trade_Login_CID; there is no XWLB key and no password.
        for (int i = 0; i < alreadyLoginUserArray.size(); i++) {
            pUser = alreadyLoginUserArray.get(i);

            jsonObject = new JSONObject();
            jsonObject.put("PbKey_Trade_Login_Type", pUser.getLoginType());
            jsonObject.put("PbKey_Trade_Login_Account_Type", pUser.getAccountType());
            jsonObject.put("PbKey_Trade_Login_Account", pUser.getAccount());
            jsonObject.put("PbKey_Trade_Server_NAME", pUser.getTradeServerName());
            jsonObject.put("PbKey_Trade_Server_IP", pUser.getTradeServerIP());
            jsonObject.put("PbKey_Trade_Login_CID",pUser.getCid());

            jsonArray.add(jsonObject);
        }

        String jsonString = jsonArray.toJSONString();

        return jsonString;
    }

    //判断最新一个通讯id（CID）是否交易成功
    public boolean getIsTradeConnected(int cid){
        return PbJYDataManager.getInstance().isTradeConnected(cid);
    }

    //获取当前合约的priceRate
    public int getHQPriceRate(String hqCode, String hqMarket)
    {
        // The market text is parsed with PbSTD.StringToInt and narrowed to short, the market id
        // type the name tables take.
        short marketId = (short) PbSTD.StringToInt(hqMarket);
        PbNameTable table = PbHQDataManager.getInstance().getNameTable(marketId);
        // Stays 0, with an error logged, when the market has no name table. Otherwise it is the
        // PriceRate of the item the table fills for hqCode.
        int nPriceRate = 0;
        if (table == null) {
            PbLog.e(TAG, "getHQPriceRate error!");
        } else {
            PbNameTableItem nameItem = new PbNameTableItem();
            table.getItemData(nameItem, marketId, hqCode);
            nPriceRate = nameItem.PriceRate;
        }

        return  nPriceRate;
    }

    //获取当前合约的到期时间
    public String getHQDueDate(String hqCode,String hqMarket)
    {
        // The PbCodeInfo only carries the parsed market id into the getHQData call.
        PbCodeInfo codeInfo = new PbCodeInfo((short)PbSTD.StringToInt(hqMarket),hqCode);
        String dueDate = "";
        PbStockRecord stockRecord = new PbStockRecord();
        boolean isExist = PbHQDataManager.getInstance().getHQData(stockRecord, codeInfo.MarketID, hqCode,false);
        // Stays empty when the contract is not found; otherwise the option record's StrikeDate is
        // formatted by PbViewTools.formatDate.
        if (isExist) {
            dueDate = PbViewTools.formatDate(String.valueOf(stockRecord.OptionRecord.StrikeDate));
        }
        return dueDate;
    }

    //获取当前合约的小数位数
    public int getHQPriceDecimal(String hqCode,String hqMarket){
        // Same name-table lookup as getHQPriceRate but without logging; returns 0 when the table
        // is missing.
        short marketId = (short) PbSTD.StringToInt(hqMarket);
        PbNameTable table = PbHQDataManager.getInstance().getNameTable(marketId);
        short nPriceDecimal = 0;
        if (table != null) {
            PbNameTableItem nameItem = new PbNameTableItem();
            table.getItemData(nameItem, marketId, hqCode);
            nPriceDecimal = nameItem.PriceDecimal;
        }
        return  nPriceDecimal;
    }

    //获取当前合约的GroupFlag
    public int getHQGroupFlag(String hqCode,String hqMarket){
        // Returns 0 when the market has no name table. isGoldFutureOrSpot and isSpotQHorZQRule
        // build on this value.
        short marketId = (short) PbSTD.StringToInt(hqMarket);
        PbNameTable table = PbHQDataManager.getInstance().getNameTable(marketId);
        short nGroupFlag = 0;
        if (table != null) {
            PbNameTableItem nameItem = new PbNameTableItem();
            table.getItemData(nameItem, marketId, hqCode);
            nGroupFlag = nameItem.GroupFlag;
        }
        return  nGroupFlag;
    }

    //获取当前合约的涨跌和涨跌幅
    public  String getHQZDInfo(String hqCode,String hqMarket){
        short marketId = (short) PbSTD.StringToInt(hqMarket);
        PbStockRecord stockRecord = new PbStockRecord();
        // Whether getHQData finds the contract is not checked; both fields are formatted from
        // stockRecord either way.
        PbHQDataManager.getInstance().getHQData(stockRecord, marketId, hqCode,false);
        // Field 32 is returned under HQZD and field 24 under HQZDF, each as formatted text.
        String strZD = PbViewTools.getStringByFieldID(stockRecord, 32);
        String strZDF = PbViewTools.getStringByFieldID(stockRecord, 24);
        JSONObject zdObj = new JSONObject();
        zdObj.put("HQZD", strZD);
        zdObj.put("HQZDF", strZDF);
        return  zdObj.toJSONString();
    }

    //获取当前合约的最新价
    public String getHQNowPrice(String hqCode,String hqMarket){
        short marketId = (short) PbSTD.StringToInt(hqMarket);
        PbStockRecord stockRecord = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(stockRecord, marketId, hqCode,false);
        // Returns the field 5 text as formatted by PbViewTools.
        return PbViewTools.getStringByFieldID(stockRecord, 5);
    }

    //获取当前合约的（最新基准价）昨结基准价
    public String getHQLastBasePrice(String hqCode,String hqMarket){
        short marketId = (short) PbSTD.StringToInt(hqMarket);
        PbStockRecord stockRecord = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(stockRecord, marketId, hqCode,false);
        // The base price comes from PbDataTools.getLastClearOrClose. It is formatted with the
        // record's own PriceDecimal and PriceRate and is passed to formatPrice as both the value
        // and the reference price.
        int nBasePrice = PbDataTools.getLastClearOrClose(stockRecord);
        int nPriceRate;
        nPriceRate = stockRecord.PriceRate;
        return PbViewTools.formatPrice(nBasePrice, nBasePrice, stockRecord.PriceDecimal, nPriceRate);
    }
    //判断市场是黄金贵金属还是现货贵金属
    public  int isGoldFutureOrSpot(String hqCode,String hqMarket){
        // The checks run in order, so the first matching market and group test wins. A missing
        // name table gives group flag 0, which is still tested.
        int tag = -1; // 0:黄金贵金属   1:现货贵金属   -1:不是贵金属
        short marketId = (short) PbSTD.StringToInt(hqMarket);
        int nGroupFlag = getHQGroupFlag(hqCode,hqMarket);
        if (PbDataTools.isMarket3000Group100(marketId, nGroupFlag)) {
            tag = 0;
        } else if (PbDataTools.isMarket3000Group201(marketId, nGroupFlag)) {
            tag = 1;
        }
        return  tag;
    }

    //判断现货或者期权的规则
    public  int isSpotQHorZQRule(String hqCode,String hqMarket){
        // Returns 0 when isGroup204 holds for the market and group flag. Otherwise it returns 1
        // when the market alone passes isXHGPRuleMarket, and -1 when neither holds.
        int tag = -1; // 0:期权   1:现货   -1:默认除了期权的快速交易规则
        short marketId = (short) PbSTD.StringToInt(hqMarket);
        int nGroupFlag = getHQGroupFlag(hqCode,hqMarket);
        if (PbDataTools.isGroup204(marketId, nGroupFlag)) {
            tag = 0;
        } else if (PbDataTools.isXHGPRuleMarket(marketId)) {
            tag = 1;
        }
        return  tag;
    }

    //获取当前合约的期权执行价的放大倍数
    public  int getOptionStrikeUnit(String hqCode, String hqMarket){
        // Stays 1 when the market has no name table or the contract record is not found.
        int optionStrikeUnit = 1;
        short marketId = (short) PbSTD.StringToInt(hqMarket);
        PbStockRecord stockRecord = new PbStockRecord();
        boolean isExist = loadHQRecord(stockRecord, marketId, hqCode);
        if (isExist){
            optionStrikeUnit = stockRecord.OptionRecord.StrikeUnit;
        }
        return  optionStrikeUnit;
    }

    //按合约类型从对应的行情数据中读取记录
    private boolean loadHQRecord(PbStockRecord stockRecord,short marketId, String hqCode)
    {
        // Chooses which quote store to read by the contract's group flag. It returns false without
        // touching stockRecord when the market has no name table.
        boolean isExist = false;
        PbNameTable table = PbHQDataManager.getInstance().getNameTable(marketId);
        if (table != null) {
            PbNameTableItem nameItem = new PbNameTableItem();
            table.getItemData(nameItem, marketId, hqCode);

            // The group check runs first, so a market that also passes isOptionTypeA is still read
            // from the QHQQ store when its group matches.
            if (PbDataTools.isGroup110OrQQHQMarket(marketId, nameItem.GroupFlag)) {
                isExist = PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord, marketId, hqCode, false);

            } else if (PbDataTools.isOptionTypeA(marketId)) {
                isExist = PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, marketId, hqCode, false);

            } else {
                isExist = PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, marketId, hqCode, false);

            }
        }
        return  isExist;
    }

    //获取APP认证信息（基于云认证）
    public String getAppCertifyInfo(String key){
        // Matches case-insensitively. An unknown key returns an empty string, and key must not be
        // null because equalsIgnoreCase is called on it.
        String strData = "";
        if(key.equalsIgnoreCase("PbKey_H5_Home_Auth_LoginName")){
            strData = PbGlobalData.getInstance().getLoginName();

        }
        if(key.equalsIgnoreCase("PbKey_H5_Home_Auth_Token")){
            strData = PbGlobalData.getInstance().getCloudCertifyToken();

        }
        if(key.equalsIgnoreCase("PbKey_H5_Home_Auth_UserId")){
            // The numeric user id is turned into text with PbSTD.LongtoString.
            strData = PbSTD.LongtoString(PbGlobalData.getInstance().getCloudCertifyUserId());

        }

        return  strData;
    }

    //判断这个文件是否存在
    public boolean isHasLocalFile(String filePath){
        boolean isHas = false;
        // A file size of zero or more counts as present, so an empty file counts too; a negative
        // size is taken as absent.
        PbFileService fileService = new PbFileService(PbGlobalData.getInstance().getContext());
        isHas = fileService.getFileSize(filePath) >= 0;
        return isHas;
    }

    //获取期货二次确认框
    public boolean showFutureTradeConfirm(){
        return qhTradeConfirm;
    }

    //获取期权二次确认框
    public boolean showOptionTradeConfrim(){
        return qqTradeConfirm;
    }

    //获取贵金属二次确认框
    public boolean showMetalTradeConfrim(){
        return gjsTradeConfirm;
    }

    //获取现货二次确认框
    public boolean showSpotTradeConfrim(){
        return xhTradeConfirm;
    }

    //获取设备信息
    public String getDeviceJsonInfo(){
        String phoneNum = PbGlobalData.getInstance().getPhoneNum();
        String jgid = PbGlobalData.getInstance().getJGID();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // The jgid entry is added only when it is non-null, so the map may be empty.
        if(jgid != null){
            hashMap.put("jgid", jgid);
        }
        return PbGlobalData.getInstance().getDeviceJsonInfo("",phoneNum,hashMap);
    }

    //读取配置文件信息（ Json 信息 ）
    public String readConfig(String configFile){
        PbFileService fileService = new PbFileService(PbGlobalData.getInstance().getContext());
        // Returns whatever PbFileService.readFileWithPath yields for the path, unparsed.
        return fileService.readFileWithPath(configFile);
    }

    //获取ZLHY合约列表，最多numContract条
    public String getHQZLHYWithNum(int numContract) {
        // A count of zero or less means no limit. For example, 0 with 12 codes returns all 12.
        if(numContract <= 0) {
            numContract = Integer.MAX_VALUE;
        }
        ArrayList<Short> list_market = PbGlobalData.getInstance().getZLHYMarketList();
        ArrayList<String> list_code = PbGlobalData.getInstance().getZLHYCodeList();
        // The limit is bounded by the code list size, and the market list is read at the same
        // index, so the two lists must line up position by position.
        int maxContractNum = Math.min(numContract, list_code.size());
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = null;
        for (int i = 0; i < maxContractNum; i++) {
            short hqMarket = list_market.get(i);
            String hqCode = list_code.get(i);
            PbNameTable table = PbHQDataManager.getInstance().getNameTable(hqMarket);
            PbNameTableItem itemData = new PbNameTableItem();
            table.getItemData(itemData, hqMarket, hqCode);
            String name = itemData.ContractName;

            jsonObject = new JSONObject();
            jsonObject.put("code", hqCode);
            // The market is written as a string here, while getSelfStock writes it as a number.
            jsonObject.put("market", PbSTD.IntToString(hqMarket));
            jsonObject.put("name", TextUtils.isEmpty(name) ? "" : name);
            jsonArray.add(jsonObject);
        }

        return jsonArray.toJSONString();
    }

    //获取最近浏览的合约信息，最多9条
    public String getHQDetailRecentBrowsed(int numContract)
    {
        String jsonString = null;
        // Clamps the count into 1..9: zero or less becomes 9 and anything above 9 becomes 9. For
        // example, 3 stays 3 and 20 becomes 9.
        if(numContract <= 0) {
            numContract = 9;
        }
        if (numContract >= 9) {
            numContract = 9;
        }

        PbLog.d(TAG, "Start readFile");
        //判断本地是否存在PbHomeThreeContracts.json文件
        String strDataFile = "PbHomeThreeContracts.json";
        PbFileService pbFileService = new PbFileService(PbGlobalData.getInstance().getContext());
        int nFileSize = pbFileService.getFileSize(strDataFile);
        // Returns null, not an empty string, when the file is missing, unreadable, not a JSON
        // array, or fails to parse.
        if (nFileSize < 0) {
            return jsonString;
        }
        byte[] buff = new byte[nFileSize + 1];
        int nRet = pbFileService.readFile(strDataFile, buff);
        if (nRet == -1) {
            return jsonString;
        }

        JSONArray jsonarray_source = null;
        // 使用缓冲区读取文件
        String configData = EncodingUtils.getString(buff, "UTF-8");
        try {
            // A cast failure here, or a non-object element in the loop below, is caught and leaves
            // the result null.
            jsonarray_source = (JSONArray) JSONValue.parse(configData);
            if (jsonarray_source == null) {
                return jsonString;
            }

            JSONArray jsonArray_dest = new JSONArray();
            // Copies the first min(count, array size) entries in file order; for example, count 9
            // with a 4-entry file gives 4.
            int MaxRecentCount = Math.min(numContract, jsonarray_source.size());
            for (int i = 0; i < MaxRecentCount; i++) {
                JSONObject jsonObject_item = (JSONObject) jsonarray_source.get(i);
                jsonArray_dest.add(jsonObject_item);
            }
            jsonString = jsonArray_dest.toJSONString();
        } catch (Exception e) {
        }
        return jsonString;
    }

    //获取用户设置中的自选股列表
    public String getSelfStock(int maxCount){
        ArrayList<PbCodeInfo> selfStockList = null;
        ArrayList<PbCodeInfo> tempCodeList = new ArrayList<PbCodeInfo>();
        int count = Integer.MAX_VALUE;
        // A maxCount of zero or less means no limit.
        if(maxCount > 0){
            count = maxCount;
        }
        selfStockList = PbSelfStockManager.getInstance().getSelfStockList();
        // Returns null, not an empty array, when there are no self-selected stocks.
        if (selfStockList == null || selfStockList.size() <= 0) {
            return null;
        }

        // The loop walks this separate ArrayList filled from the manager's list.
        tempCodeList.addAll(selfStockList);
        int maxContractNum = Math.min(count, tempCodeList.size());
        JSONArray jSelfStockArray = new JSONArray();
        JSONObject jSelfStockObject = null;
        int index =0;
        for (PbCodeInfo codeInfo : tempCodeList) {

            jSelfStockObject = new JSONObject();
            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
            // Entries whose market has no name table are skipped and do not count toward the
            // limit. For example, maxCount 2 with [A (no table), B, C] yields B and C.
            if (nameTable == null) {
                continue;
            }
            PbNameTableItem nameItem = new PbNameTableItem();
            nameTable.getItemData(nameItem, codeInfo.MarketID, codeInfo.ContractID);
            jSelfStockObject.put("name",TextUtils.isEmpty(nameItem.ContractName)?"":nameItem.ContractName);
            // The market is written as a number here, while getHQZLHYWithNum writes it as a
            // string.
            jSelfStockObject.put("market", codeInfo.MarketID);
            jSelfStockObject.put("code", codeInfo.ContractID);
            jSelfStockArray.add(jSelfStockObject);
            index ++;
            if(index == maxContractNum){
                break;
            }
        }

        String jsonString = jSelfStockArray.toJSONString();

        return jsonString;
    }
}
