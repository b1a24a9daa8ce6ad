/*
 * Bridges a market-quote service to JavaScript running in a WebView: every public method is a
 * @JavascriptInterface entry point that first checks isModuleAvailable() and otherwise returns a
 * sentinel (-1, an empty string, or nothing). Query and subscribe calls forward requests to the
 * service with the engine's mOwner and mReceiver pair and return nothing themselves. Get calls
 * pull an encoded reply into a byte buffer in up to two passes and turn it into a String. Other
 * getters read the PbLocalDataAccess, PbHQDataManager and PbJYDataManager singletons, and the
 * name-table methods wrap their results in small json-smart objects.
 */
package com.galrero.h5browser.engine.impl;

import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.interfaces.hq.HQInterface;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;

import net.minidev.json.JSONObject;

public class PbHQImpl extends PbBaseModule<PbHQService> implements HQInterface {
    /**
     * Resolved once in the constructor and final, so every call on this instance uses whatever
     * module the lookup returned.
     */
    private final PbHQService hqService;
    /**
     * Starting capacity in bytes for the first pass of each Get method; a positive reported length
     * triggers a second pass into a buffer sized to the reply.
     */
    private final int bufferSize = 3000;
    /**
     * Read only by hqSubscribe and hqUnSubscribe, which become no-ops after the availability check
     * while it is false; this class never assigns it.
     */
    public boolean mbPagerShow = true;

    /**
     * Looks the service up by the module key "PbModuleHQ"; if that key maps to an object of
     * another type, the cast throws ClassCastException and construction fails.
     */
    protected PbHQImpl(PbEngine engine) {
        super(engine);
        hqService = (PbHQService) PbH5Utils.queryModule("PbModuleHQ");
    }

    @Override
    protected PbMODULE_NAME getCurrentModuleEnum() {
        return PbMODULE_NAME.HQ;
    }

    @Override
    @JavascriptInterface
    public String hqGetModuleName() {
        // Every String-returning method uses the same pattern: an empty string when the module is
        // unavailable, otherwise the service or local-data result.
        String strModelName = "";
        if (!isModuleAvailable())
            return strModelName;
        return hqService.GetModulName();
    }

    @Override
    @JavascriptInterface
    public int hqGetModuleVersion() {
        // Unavailable module yields -1, the same sentinel used by the other int getters in this
        // class.
        final int lRet = -1;
        if (!isModuleAvailable())
            return lRet;
        return hqService.GetVersion();
    }

    @Override
    @JavascriptInterface
    public int hqGetRunStatus() {
        final int lRet = -1;
        if (!isModuleAvailable())
            return lRet;
        return hqService.GetRunStatus();
    }

    @Override
    @JavascriptInterface
    public String hqGetConnectionInfo() {
        String requestStr = "";
        if (!isModuleAvailable())
            return requestStr;

        // Two-pass read: the first call fills up to 3000 bytes and returns the reply length; when
        // that is positive a buffer of length + 1 is allocated and the call repeated. For a
        // 5000-byte reply the second buffer holds 5001 bytes; a 40-byte reply also gets a second
        // call, into 41 bytes, because any positive length triggers it.
        byte[] buffer = new byte[bufferSize];
        int length = hqService.HQGetConnectionInfo(buffer, bufferSize);
        if (length > 0) {
            buffer = new byte[length + 1];
            hqService.HQGetConnectionInfo(buffer, length + 1);
        }
        // When the first pass returned zero or less, the original 3000-byte buffer is what gets
        // converted.
        requestStr = PbH5Utils.getValidStr(buffer);
        return requestStr;
    }

    @Override
    @JavascriptInterface
    public int hqConnect(int connectMethod,String serverStr) {
        if (!isModuleAvailable())
            return -1;
        // Connection method and server string reach the service unchanged; its int result goes
        // straight back to JavaScript.
        return hqService.HQConnect(connectMethod, serverStr);
    }

    @Override
    @JavascriptInterface
    public int hqReConnect(int bOutTime) {
        final int lRet = -1;
        if (!isModuleAvailable())
            return lRet;
        // bOutTime is passed through as an int despite its flag-like name.
        return hqService.HQReConnect(bOutTime);
    }

    @Override
    @JavascriptInterface
    public int hqDisconnect(int bOutTime) {
        final int lRet = -1;
        if (!isModuleAvailable())
            return lRet;
        return hqService.HQDisconnect(bOutTime);
    }

    @Override
    @JavascriptInterface
    public int hqCheckActive(int type) {
        final int lRet = -1;
        if (!isModuleAvailable())
            return lRet;
        // type is forwarded as is, and the service's status code is returned unaltered.
        return hqService.HQCheckActive(type);
    }

    @Override
    @JavascriptInterface
    public void hqSubscribe(int market, String code) {
        if (!isModuleAvailable())
            return;

        if(this.mbPagerShow){
            // Uses the same owner and receiver pair that every Query method passes to the service.
            hqService.HQSubscribe(engine.mOwner, engine.mReceiver, market, code);
        }
    }

    @Override
    @JavascriptInterface
    public void hqUnSubscribe(int market, String code) {
        if (!isModuleAvailable())
            return;

        // Gated by the same flag as hqSubscribe, so if mbPagerShow turns false between the two
        // calls the earlier subscription is left in place at the service.
        if(this.mbPagerShow){
            hqService.HQUnSubscribe(engine.mOwner, engine.mReceiver, market, code);
        }
    }

    @Override
    @JavascriptInterface
    public void hqQueryBaseData(int market, String code) {
        if (!isModuleAvailable())
            return;
        // Query methods return void; nothing the service produces for this request is handed back
        // through this call.
        hqService.HQQueryBaseData(engine.mOwner, engine.mReceiver, market, code);
    }

    @Override
    @JavascriptInterface
    public void hqQueryQuotation(String codelist) {
        if (!isModuleAvailable())
            return;
        hqService.HQQueryQuotation(engine.mOwner, engine.mReceiver, codelist);
    }

    @Override
    @JavascriptInterface
    public void hqQueryTrend(int market, String code, String date) {
        if (!isModuleAvailable())
            return;
        // market is narrowed to short, so values outside -32768..32767 wrap; for example 70000
        // becomes 4464.
        hqService.HQQueryTrend(engine.mOwner, engine.mReceiver, (short) market, code, date);
    }

    @Override
    @JavascriptInterface
    public void hqQueryTick(int market, String code, @Nullable String date) {
        if (!isModuleAvailable())
            return;
        // date may be null and is passed through unchanged for the service to interpret.
        hqService.HQQueryTick(engine.mOwner, engine.mReceiver, (short) market, code, date);
    }

    @Override
    @JavascriptInterface
    public void hqQueryHistory(int market, String code, int count, @Nullable String date) {
        if (!isModuleAvailable())
            return;
        // count stays an int while market is narrowed to short, as in the trend and tick queries.
        hqService.HQQueryHistory(engine.mOwner, engine.mReceiver, (short) market, code, count, date);
    }

    @Override
    @JavascriptInterface
    public void hqQueryContractRank(int market, int querytype, @Nullable String sortobj) {
        if (!isModuleAvailable())
            return;
        // Unlike trend, tick and history, the rank query keeps market as an int.
        hqService.HQQueryContractRank(engine.mOwner, engine.mReceiver, market, querytype, sortobj);
    }

    @Override
    @JavascriptInterface
    public void hqQueryConfigFile(String filename, String ext1, String ext2) {
        if (!isModuleAvailable())
            return;
        // filename and both extra strings are forwarded untouched.
        hqService.HQQueryConfigFile(engine.mOwner, engine.mReceiver, filename, ext1, ext2);
    }

    @Override
    @JavascriptInterface
    public void hqQueryGeneralData(int srctype, String params) {
        if (!isModuleAvailable())
            return;
        // srctype selects the kind of general data and params carries its arguments, both opaque
        // here.
        hqService.HQQueryGeneralData(engine.mOwner, engine.mReceiver, srctype, params);
    }

    @Override
    @JavascriptInterface
    public void hqClearQueryQueue() {
        if (!isModuleAvailable())
            return;
        // Clears pending requests for this owner and receiver pair only as far as the service
        // applies that scoping.
        hqService.HQClearQueryQueue(engine.mOwner, engine.mReceiver);
    }

    @Override
    @JavascriptInterface
    public String hqGetMarketInfo(int market) {
        String requestStr = "";
        if (!isModuleAvailable())
            return requestStr;

        byte[] buffer = new byte[bufferSize];
        // Both passes pass identical arguments so the second fetches the reply whose length the
        // first reported; market is narrowed to short here as well.
        int length = hqService.HQGetMarketInfo(buffer, bufferSize, (short) market);
        if (length > 0) {
            buffer = new byte[length + 1];
            hqService.HQGetMarketInfo(buffer, length + 1, (short) market);
        }
        requestStr = PbH5Utils.getValidStr(buffer);
        return requestStr;
    }

    @Override
    @JavascriptInterface
    public String hqGetNameTable(int market) {
        String requestStr = "";
        if (!isModuleAvailable())
            return requestStr;

        byte[] buffer = new byte[bufferSize];
        // Same two-pass read as hqGetMarketInfo, keyed only by market.
        int length = hqService.HQGetNameTable(buffer, bufferSize, (short) market);
        if (length > 0) {
            buffer = new byte[length + 1];
            hqService.HQGetNameTable(buffer, length + 1, (short) market);
        }
        requestStr = PbH5Utils.getValidStr(buffer);
        return requestStr;
    }

    @Override
    @JavascriptInterface
    public String hqGetMarketStatus(int market) {
        String requestStr = "";
        if (!isModuleAvailable())
            return requestStr;

        byte[] buffer = new byte[bufferSize];
        // Same two-pass read, returning the market status reply as a String.
        int length = hqService.HQGetMarketStatus(buffer, bufferSize, (short) market);
        if (length > 0) {
            buffer = new byte[length + 1];
            hqService.HQGetMarketStatus(buffer, length + 1, (short) market);
        }
        requestStr = PbH5Utils.getValidStr(buffer);
        return requestStr;
    }

    @Override
    @JavascriptInterface
    public String hqGetQuotation(int market, String code, String date) {
        String requestStr = "";
        if (!isModuleAvailable())
            return requestStr;

        byte[] buffer = new byte[bufferSize];
        // code and date are sent on both passes; date is not null-checked here.
        int length = hqService.HQGetQuotation(buffer, bufferSize, (short) market, code, date);
        if (length > 0) {
            buffer = new byte[length + 1];
            hqService.HQGetQuotation(buffer, length + 1, (short) market, code, date);
        }
        requestStr = PbH5Utils.getValidStr(buffer);
        return requestStr;
    }

    @Override
    @JavascriptInterface
    public String hqGetBaseData(int market, String code, int anchorid, String date) {
        String requestStr = "";
        if (!isModuleAvailable())
            return requestStr;

        byte[] buffer = new byte[bufferSize];
        // anchorid is forwarded identically on both passes, alongside the short market.
        int length = hqService.HQGetBaseData(buffer, bufferSize, (short) market, code, anchorid, date);
        if (length > 0) {
            buffer = new byte[length + 1];
            hqService.HQGetBaseData(buffer, length + 1, (short) market, code, anchorid, date);
        }
        requestStr = PbH5Utils.getValidStr(buffer);
        return requestStr;
    }

    @Override
    @JavascriptInterface
    public String hqGetTrend(int market, String code, String date) {
        String requestStr = "";
        if (!isModuleAvailable())
            return requestStr;

        byte[] buffer = new byte[bufferSize];
        // Same two-pass read as hqGetQuotation, for trend data.
        int length = hqService.HQGetTrend(buffer, bufferSize, (short) market, code, date);
        if (length > 0) {
            buffer = new byte[length + 1];
            hqService.HQGetTrend(buffer, length + 1, (short) market, code, date);
        }
        requestStr = PbH5Utils.getValidStr(buffer);
        return requestStr;
    }

    @Override
    @JavascriptInterface
    public String hqGetTick(int market, String code, String date) {
        String requestStr = "";
        if (!isModuleAvailable())
            return requestStr;

        byte[] buffer = new byte[bufferSize];
        // Same two-pass read, for tick data.
        int length = hqService.HQGetTick(buffer, bufferSize, (short) market, code, date);
        if (length > 0) {
            buffer = new byte[length + 1];
            hqService.HQGetTick(buffer, length + 1, (short) market, code, date);
        }
        requestStr = PbH5Utils.getValidStr(buffer);
        return requestStr;
    }

    @Override
    @JavascriptInterface
    public String hqGetHistory(int market, String code, int anchorid, String date) {
        String requestStr = "";
        if (!isModuleAvailable())
            return requestStr;

        byte[] buffer = new byte[bufferSize];
        // Mirrors hqGetBaseData's argument layout, with anchorid passed on both passes.
        int length = hqService.HQGetHistory(buffer, bufferSize, (short) market, code, anchorid, date);
        if (length > 0) {
            buffer = new byte[length + 1];
            hqService.HQGetHistory(buffer, length + 1, (short) market, code, anchorid, date);
        }
        requestStr = PbH5Utils.getValidStr(buffer);
        return requestStr;
    }

    @Override
    @JavascriptInterface
    public String hqGetContractRank(int market, int querytype, String sortobj) {
        String requestStr = "";
        if (!isModuleAvailable())
            return requestStr;

        byte[] buffer = new byte[bufferSize];
        // Market stays an int here, matching hqQueryContractRank.
        int length = hqService.HQGetContractRank(buffer, bufferSize, market, querytype, sortobj);
        if (length > 0) {
            buffer = new byte[length + 1];
            hqService.HQGetContractRank(buffer, length + 1, market, querytype, sortobj);
        }
        requestStr = PbH5Utils.getValidStr(buffer);
        return requestStr;
    }

    @Override
    @JavascriptInterface
    public String hqGetGeneralData(int srctype, String params) {
        String requestStr = "";
        if (!isModuleAvailable())
            return requestStr;

        byte[] buffer = new byte[bufferSize];
        // Same two-pass read with srctype and params, the counterpart of hqQueryGeneralData.
        int length = hqService.HQGetGeneralData(buffer, bufferSize, srctype, params);
        if (length > 0) {
            buffer = new byte[length + 1];
            hqService.HQGetGeneralData(buffer, length + 1, srctype, params);
        }
        requestStr = PbH5Utils.getValidStr(buffer);
        return requestStr;
    }

    @Override
    @JavascriptInterface
    public int hqGetPriceRate(String market, String id) {
        int ret = -1;
        if (!isModuleAvailable())
            return ret;

        // The local-data reads below do not touch hqService but still wait on isModuleAvailable(),
        // returning -1 or "" until the module is ready.
        ret = PbLocalDataAccess.getInstance().getHQPriceRate(market, id);
        return ret;
    }

    @Override
    @JavascriptInterface
    public String hqGetDueDate(String market, String id) {
        String ret = "";
        if (!isModuleAvailable())
            return ret;

        // String getters in this group return "" both when the module is unavailable and whenever
        // the local store itself returns "".
        ret = PbLocalDataAccess.getInstance().getHQDueDate(market, id);
        return ret;
    }

    @Override
    @JavascriptInterface
    public int hqGetPriceDecimal(String market, String id) {
        int ret = -1;
        if (!isModuleAvailable())
            return ret;

        // Market and id stay strings here, unlike the service calls, which take a numeric market.
        ret = PbLocalDataAccess.getInstance().getHQPriceDecimal(market, id);
        return ret;
    }

    @Override
    @JavascriptInterface
    public int hqGetGroupFlag(String market, String id) {
        int ret = -1;
        if (!isModuleAvailable())
            return ret;

        ret = PbLocalDataAccess.getInstance().getHQGroupFlag(market, id);
        return ret;
    }

    @Override
    @JavascriptInterface
    public String hqGetZDInfo(String market, String id) {
        String requestStr = "";
        if (!isModuleAvailable())
            return requestStr;

        // Returns the local store's string for this market and id without parsing it.
        requestStr = PbLocalDataAccess.getInstance().getHQZDInfo(market, id);
        return requestStr;
    }

    @Override
    @JavascriptInterface
    public String hqGetNowPrice(String market, String id) {
        String requestStr = "";
        if (!isModuleAvailable())
            return requestStr;

        requestStr = PbLocalDataAccess.getInstance().getHQNowPrice(market, id);
        return requestStr;
    }

    @Override
    @JavascriptInterface
    public String hqGetLastBasePrice(String market, String id) {
        String requestStr = "";
        if (!isModuleAvailable())
            return requestStr;

        requestStr = PbLocalDataAccess.getInstance().getHQLastBasePrice(market, id);
        return requestStr;
    }

    @Override
    @JavascriptInterface
    public int hqGetOptionStrikeUnit(String market, String id) {
        int ret = -1;
        if (!isModuleAvailable())
            return ret;

        // Returns -1 when the module is unavailable, so callers cannot tell that case apart from a
        // stored value of -1.
        ret = PbLocalDataAccess.getInstance().getOptionStrikeUnit(market, id);
        return ret;
    }

    @Override
    @JavascriptInterface
    public String getHQDetailRecentBrowe(int limit) {
        String requestStr = "";
        if (!isModuleAvailable())
            return requestStr;

        // limit is passed straight to the local store, which decides how many recently browsed
        // entries to return.
        requestStr = PbLocalDataAccess.getInstance().getHQDetailRecentBrowsed(limit);
        return requestStr;
    }

    @Override
    @JavascriptInterface
    public String getHQZLHY(int limit) {
        String requestStr = "";
        if (!isModuleAvailable())
            return requestStr;

        // Same pass-through of limit, for the list built by getHQZLHYWithNum.
        requestStr = PbLocalDataAccess.getInstance().getHQZLHYWithNum(limit);
        return requestStr;
    }

    @JavascriptInterface
    @Override
    public int hqGetHqType(String marketid, String id, int stockType) {
        if (!isModuleAvailable())
            return -1;
        // Checks run in a fixed order and the first match wins: a market matching both the option
        // test and the index test yields the option result. marketid is re-parsed with
        // PbSTD.StringToInt for each test, and every result is itself parsed from a string
        // literal.
        if (PbDataTools.isGroup100To102(PbSTD.StringToInt(marketid), stockType)
                || PbDataTools.isGroup110OrQQHQMarket(PbSTD.StringToInt(marketid), stockType)) {
            //commodity
            return PbSTD.StringToInt("8");
        }

        if (PbDataTools.isOptionTypeA(PbSTD.StringToInt(marketid))) {
            //option
            return PbSTD.StringToInt("6");
        }

        if (PbDataTools.isIndexMarket(PbSTD.StringToInt(marketid))) {
            //index
            return PbSTD.StringToInt("0");
        }

        // This branch and the one at 520 return the same code; the later one is reached only when
        // this test fails.
        if (PbDataTools.isXHGPMarketOrGroup204(PbSTD.StringToInt(marketid), stockType)) {
            //hk
            return PbSTD.StringToInt("10");
        }
        if (PbDataTools.isMarket3000Group100(PbSTD.StringToInt(marketid), stockType)
                || PbDataTools.isMarket3000Group201(PbSTD.StringToInt(marketid), stockType)) {
            //future opt
            return PbSTD.StringToInt("7");
        }
        if (PbDataTools.isXHGPRuleMarket(PbSTD.StringToInt(marketid))
                || PbDataTools.isGroup204(PbSTD.StringToInt(marketid), stockType)) {
            //future
            return PbSTD.StringToInt("10");
        }
        //HQTYPE_AG
        return PbSTD.StringToInt("9");
    }

    @Override
    @JavascriptInterface
    public String getHQInfo(String id, String marketid) {
        String message = "";
        if (!isModuleAvailable())
            return message;

        // Filled by getItemData only when a name table exists for the market; otherwise
        // ContractName stays at whatever a fresh item holds.
        PbNameTableItem stNameTableItem = new PbNameTableItem();
        int wMarketId = PbSTD.StringToInt(marketid);
        // The parsed market id is narrowed to short for the table lookup but passed as an int to
        // getItemData.
        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable((short) wMarketId);
        JSONObject obj = new JSONObject();
        String contractName = "";
        // With no name table the reply is {"name":""}; only a found table can supply a contract
        // name.
        if (nameTable != null) {
            nameTable.getItemData(stNameTableItem, wMarketId, id);
            contractName = stNameTableItem.ContractName;
        }
        obj.put("name", contractName);
        message = obj.toJSONString();
        return message;
    }

    @Override
    @JavascriptInterface
    public String hqGetWTInfo(String id, String marketid, int stockType) {
        String message = "";
        if (!isModuleAvailable())
            return message;
        // The looked-up item supplies ContractID, ExchContractID and MarketID for the trade-code
        // conversion below.
        PbNameTableItem stNameTableItem = new PbNameTableItem();
        int wMarketId = PbSTD.StringToInt(marketid);
        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable((short) wMarketId);
        if (nameTable != null) {
            nameTable.getItemData(stNameTableItem, wMarketId, id);
        }
        // Trade data is chosen by stockType, independently of the market and id being converted.
        PbTradeData tradeData = PbJYDataManager
                .getInstance().getCurrentTradeData(stockType);

        // 转换交易市场代码
        String wTradeMarket = PbTradeData
                .GetTradeMarketFromHQMarket(Integer.valueOf(marketid), -1);

        //商品代码转交易代码
        String wTradeCode = tradeData.GetTradeCodeFromHQCode(
                stNameTableItem.ContractID,
                stNameTableItem.ExchContractID,
                stNameTableItem.MarketID);
        // The reply carries exactly two keys, WTCode and WTMarket, taken from the two conversions
        // above.
        JSONObject obj = new JSONObject();
        obj.put("WTCode", wTradeCode);
        obj.put("WTMarket", wTradeMarket);
        message = obj.toJSONString();
        return message;
    }
}
