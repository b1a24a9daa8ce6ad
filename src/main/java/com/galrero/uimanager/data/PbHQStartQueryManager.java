/*
 * Runs the start-up market data queries against the PbHQService held by the module given to
 * setModule, and tracks each request until its reply arrives. startQuery clears the tracking list.
 * Depending on the markets and support flags the global configuration reports, it then sends
 * base-data, general-data and config-file requests, and each send is recorded as a DataQueryEntry
 * holding the code the service returned. processHQStartupQuery matches incoming PbDataCommand
 * replies against those codes. It starts the quotation request once base data has returned, and it
 * either saves the config-file reply to preferences or schedules a retry. Callers poll
 * isAllStartQueryReady or isQuering, and may mark unanswered entries with setStatusWhenTimeout
 * before resending them with sendTimeoutQueries.
 */
package com.galrero.uimanager.data;

import android.content.Context;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.uimanager.uicontroll.PbDataCommand;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbHQStartQueryManager {

    private static final String logTag = PbHQStartQueryManager.class.getName();

    /**
     * Single shared instance, created lazily by getInstance, so every field below is shared by all
     * callers.
     */
    private static PbHQStartQueryManager instance;
    /**
     * Holder whose mModuleObj is cast to PbHQService for every query; setModule must set it before
     * startQuery or any resend.
     */
    PbModuleObject moduleObject;

    //请求状态---------------------------------//
    // 请求中
    public static final int QUERYING = 11;
    // 请求成功（服务器返回）
    public static final int SUCCESS = 12;
    // 请求超时（未收到服务器返回）
    public static final int TIMEOUT = 13;

    /**
     * True once every recorded entry has returned, as computed by updateAllReturnedState; while
     * true, processHQStartupQuery ignores further replies until resetQueryStatus clears it.
     */
    boolean allReturned = false;

    /**
     * Preference file and key under which the last successful config-file reply is stored as JSON;
     * queryConfigFile reads FileSize, FileDate and FileTime back from it.
     */
    public static final String APP_PREFERENCE = "com.galrero.preference.application";
    public static final String PREF_KEY_HQ_ZLHY = "hq_zlhy_preference";

    /**
     * Remaining config-file retries and the delay in milliseconds before the next one.
     * retryZlhyDownload decrements the count and adds 7000 to the delay, so retries run after 3000
     * ms and then 10000 ms, and a third failure is not retried.
     */
    int retryCount = 2;
    long retryDelay = 3000;
    /**
     * Set when a config-file reply is saved; cleared only by resetZLHYState, not by
     * resetQueryStatus.
     */
    boolean zlhyUpdated = false;
    
    /**
     * Held weakly so the manager does not keep the Context alive; queryConfigFile returns -1
     * without sending if it has been collected.
     */
    private WeakReference<Context> contextRef;

    //----------------------------------------//

    public static final synchronized PbHQStartQueryManager getInstance() {
        // Created under the class lock of this synchronized static method, so concurrent first
        // calls get the same instance.
        if (instance == null) {
            instance = new PbHQStartQueryManager();
        }
        return instance;
    }

    private int moduleId;
    
    /**
     * Stores the context, the service holder and the uiframe id, which sendConfigFileRequest
     * passes as both module ids to HQQueryConfigFile.
     */
    public void setModule(Context context, PbModuleObject module, int uiframe) {
        contextRef = new WeakReference<Context>(context);
        moduleObject = module;
        moduleId = uiframe;
    }

    public boolean startQuery() {
        int ret = 0;

        // Clears entries from any earlier run so that replies and readiness are judged only
        // against requests sent now.
        resetQueryStatus();

        // Base and general data are requested only when this support flag is set or the main
        // config lists markets of that kind, and general data is sent only after the base-data
        // send returned a non-negative code.
        if (PbGlobalData.getInstance().isHQSupport("6")
                || PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg().size() > 0) {
            // queryBaseData returns 0 without sending or recording anything when both market lists
            // are empty, so start-up continues.
            ret = queryBaseData();
            if (ret >= 0) {
                ret = queryGeneralData();
                if (ret < 0) {
                    return false;
                }
            } else {
                // 查询基础数据失败则退出
                return false;
            }
        }
        // The config-file request is independent of the branch above. A negative result, including
        // -1 when the context is gone, makes startQuery return false, but requests already sent
        // stay recorded.
        if (PbGlobalData.getInstance().isHQSupport("8")
                || PbGlobalData.getInstance().isHQSupport("0")) {
            ret = queryConfigFile();
            if (ret < 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Finds timed-out requests only if setStatusWhenTimeout ran first; otherwise the list is empty
     * and the call just clears all tracking.
     */
    public void sendTimeoutQueries() {
        ArrayList<Integer> timeoutReqs = getTimeoutQueries();

        // The orders are copied out before the reset, because resetQueryStatus clears the entries
        // they came from; each resend then records a fresh entry.
        resetQueryStatus();

        // A resent BASEDATA reply will again trigger queryQuotation in processHQStartupQuery,
        // while a timed-out QUOTATION is resent directly here.
        for (Integer funcNo: timeoutReqs) {
            if (funcNo == HQ_QUERY_FUNCION_NO.BASEDATA) {
                // 机构基础信息
                queryBaseData();
            } else if (funcNo == HQ_QUERY_FUNCION_NO.GENERALDATA) {
                // 扩展数据
                queryGeneralData();
            } else if (funcNo == HQ_QUERY_FUNCION_NO.QUOTATION) {
                // 报价列表
                queryQuotation();
            } else if (funcNo == HQ_QUERY_FUNCION_NO.CONFIGFILE) {
                // 股市买卖指标数据
                queryConfigFile();
            }
        }
    }

    /**
     * 更新请求状态列表
     * @param order_
     * @param ret
     */
    public synchronized void setDataQueryRequestCode(int order_, int ret, boolean needWait) {
        // Appends one QUERYING entry per sent request, negative codes included. Entries with
        // needWait false are skipped by isAllStartQueryReady but still counted by
        // updateAllReturnedState.
        if (null == queryEntries) {
            queryEntries = new ArrayList<>();
        }

        DataQueryEntry entry = new DataQueryEntry();
        entry.order = order_;
        entry.requestCode = ret;
        entry.returned = false;
        entry.needWait = needWait;  // 需要等待返回信息
        entry.status = QUERYING;
        queryEntries.add(entry);
        PbLog.d("zlhy", " sent data request. order:"+order_+" request code:"+ret);
    }

    /**
     * Records an entry that must return before isAllStartQueryReady reports ready; used for base
     * data and quotation.
     */
    public void setDataQueryRequestCode(int order_, int ret) {
        setDataQueryRequestCode(order_, ret, true);
    }

    /**
     * Each value tags a DataQueryEntry's order, and BASEDATA and GENERALDATA are also passed to
     * the service as function numbers. Replies are matched on request code plus this order, not on
     * the reply's function number.
     */
    public interface HQ_QUERY_FUNCION_NO {
        /**
         * 机构基础信息
         */
        int BASEDATA = 5;
        /**
         * 扩展数据
         */
        int GENERALDATA = 999;
        /**
         * 报价列表
         */
        int QUOTATION = 10;
        /**
         * 股市买卖指标数据
         */
        int CONFIGFILE = 11927552;
    }

    /**
     * 查询基础信息
     * @return
     */
    private int queryBaseData() {
        int ret;
        // 查询基础信息
        PbJSONObject reqJson =  new PbJSONObject();

        // One object per configured market from both lists, each with the market under key 3; the
        // array's string is nested under key 2 of the request.
        PbJSONArray jsonArray = new PbJSONArray();
        ArrayList<String> arrHuiQiMarket = PbGlobalData.getInstance().getQQHQMarketFromMainCfg();
        if(arrHuiQiMarket != null){
            for (String iMarket: arrHuiQiMarket) {
                PbJSONObject obj = new PbJSONObject();
                obj.put("3", iMarket, false);
                jsonArray.add(obj.getString());
            }
        }

        ArrayList<String> arrQHQQMarket = PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg();
        if(arrQHQQMarket != null){
            for (String iMarket: arrQHQQMarket) {
                PbJSONObject obj = new PbJSONObject();
                obj.put("3", iMarket, false);
                jsonArray.add(obj.getString());
            }
        }

        // Sends only when a market exists. For example, two markets in the first list and none in
        // the second send one request carrying two objects, recorded as BASEDATA.
        if (arrHuiQiMarket.size() != 0 || arrQHQQMarket.size() != 0) {
            reqJson.put("2", jsonArray.getString(), true);

            String jsonString = reqJson.toJSONString();
            ret = ((PbHQService) moduleObject.mModuleObj).HQQueryBaseData(0, 0,
                    HQ_QUERY_FUNCION_NO.BASEDATA, jsonString);
            if (ret < 0) {
                PbLog.e(logTag, "HQQueryBaseData Errorcode=" + ret);
            }
            // 更新状态列表
            this.setDataQueryRequestCode(HQ_QUERY_FUNCION_NO.BASEDATA, ret);
        } else {
            ret = 0;
        }
        return ret;
    }

    /**
     * 查询扩展数据
     *
     * @return
     */
    private int queryGeneralData() {
        int ret;

        // 查询扩展数据
        PbJSONObject reqJson =  new PbJSONObject();
        reqJson.put("2",  "999", false);
        String jsonString = reqJson.toJSONString();
        ret = ((PbHQService) moduleObject.mModuleObj).HQQueryGeneralData(0, 0,
                HQ_QUERY_FUNCION_NO.GENERALDATA, jsonString);
        // Whatever the code, the entry below is recorded with needWait false, so
        // isAllStartQueryReady does not wait for this reply though allReturned does.
        if (ret < 0) {
            PbLog.e(logTag, "HQQueryGeneralData Errorcode=" + ret);
        }

        // 更新状态列表
        this.setDataQueryRequestCode(HQ_QUERY_FUNCION_NO.GENERALDATA, ret, false);
        return ret;
    }


    /**
     * 查询报价
     * 注：需先查询基础信息！！！
     *
     * @return
     */
    private int queryQuotation() {
        ArrayList<String> arrHuiQiMarket;

        //先查询全部的 汇期行情
        arrHuiQiMarket = PbGlobalData.getInstance().getQQHQMarketFromMainCfg();

        // Collects, in order, the markets of the first list, each getBiaoDiList record of the QQ
        // data as market id plus contract id, then the markets and records of the QHQQ side, all
        // into one request.
        PbJSONArray jsonArray = new PbJSONArray();

        if(arrHuiQiMarket != null){
            for (String iMarket : arrHuiQiMarket) {
                PbJSONObject obj = new PbJSONObject();
                obj.put("3", iMarket, false);
                jsonArray.add(obj.getString());
            }
        }

        // A null record list is skipped and an empty one adds nothing.
        ArrayList<PbStockRecord> BiaoDiList = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiList();
        if (BiaoDiList != null) {
            int count = BiaoDiList.size();
            for (int i = 0; i < count; i++) {
                PbStockRecord record = BiaoDiList.get(i);
                PbJSONObject obj = new PbJSONObject();
                obj.put("3", PbSTD.IntToString(record.MarketID), false);
                obj.put("4", record.ContractID, false);
                jsonArray.add(obj.getString());
            }

        }

        arrHuiQiMarket = PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg();

        if(arrHuiQiMarket != null){
            for (String iMarket : arrHuiQiMarket) {
                PbJSONObject obj = new PbJSONObject();
                obj.put("3", iMarket, false);
                jsonArray.add(obj.getString());
            }
        }

        ArrayList<PbStockRecord> BiaoDiList1 = PbHQDataManager.getInstance().getHQData_QHQQ().getBiaoDiList();
        if (BiaoDiList1 != null) {
            int count = BiaoDiList1.size();
            for (int i = 0; i < count; i++) {
                PbStockRecord record = BiaoDiList1.get(i);
                PbJSONObject obj = new PbJSONObject();
                obj.put("3", PbSTD.IntToString(record.MarketID), false);
                obj.put("4", record.ContractID, false);
                jsonArray.add(obj.getString());
            }
        }
        // Unlike queryBaseData, this request is sent even when the array is empty.
        PbJSONObject reqJson =  new PbJSONObject();
        reqJson.put("2", jsonArray.getString(), true);
        String firstJsonString = reqJson.toJSONString();

        // The quotation call takes no function number; the entry is tagged QUOTATION with the
        // returned code so its reply can be matched.
        int ret = ((PbHQService) moduleObject.mModuleObj).HQQueryQuotation(0, 0, firstJsonString);
        if (ret < 0) {
            PbLog.e(logTag, "HQQueryQuotation Errorcode=" + ret);
        }
        // 更新状态列表
        this.setDataQueryRequestCode(HQ_QUERY_FUNCION_NO.QUOTATION, ret);
        return ret;
    }

    /**
     * 查询股市买卖指标文件
     *
     * @return
     */
    private int queryConfigFile() {
        // 查询股市买卖指标文件
        int ret = 0;
        String zlhyString;
        String fileSize = null;
        String fileDate = null;
        String fileTime = null;

        Context context = contextRef.get();
        if (context == null) {
            return -1;
        }

        // Reads the JSON saved from the last successful reply; parse errors are swallowed and
        // leave zlhyObj null.
        zlhyString = PbPreferenceEngine.getInstance().getString(APP_PREFERENCE, PREF_KEY_HQ_ZLHY, "");

        JSONObject zlhyObj = null;
        try {
            zlhyObj = (JSONObject) JSONValue.parse(zlhyString);
        } catch (Exception e) {
        }

        if (zlhyObj != null ) {
            fileSize = (String) zlhyObj.get("FileSize");
            fileDate = (String) zlhyObj.get("FileDate");
            fileTime = (String) zlhyObj.get("FileTime");
        }

        // The three saved fields are sent back under keys 2, 3 and 4 only when all are present and
        // non-empty; otherwise every key is sent as the string 0.
        if (fileSize != null && !fileSize.isEmpty()
                && fileDate != null && !fileDate.isEmpty()
                && fileTime != null && !fileTime.isEmpty()) {
            PbJSONObject reqJson =  new PbJSONObject();
            reqJson.put("2", fileSize, true);
            reqJson.put("3", fileDate, true);
            reqJson.put("4", fileTime, true);
            zlhyString = reqJson.toJSONString();
        } else {
            zlhyString = "{\"2\":\"0\",\"3\":\"0\",\"4\":\"0\"}";
        }

        // 更新状态列表
        if (PbGlobalData.getInstance().isHQSupport("0")) {
            // The first support flag wins and passes a wildcard block pattern, while the other
            // passes one named file. With neither set, nothing is sent, no entry is recorded and 0
            // is returned.
            ret = sendConfigFileRequest(context, zlhyString, "..\\block\\*.ini");
            this.setDataQueryRequestCode(HQ_QUERY_FUNCION_NO.CONFIGFILE, ret, false);
        } else if (PbGlobalData.getInstance().isHQSupport("8")) {
            ret = sendConfigFileRequest(context, zlhyString, "..\\block\\1000.ini");
            this.setDataQueryRequestCode(HQ_QUERY_FUNCION_NO.CONFIGFILE, ret, false);
        }

        return ret;
    }

    /**
     * Passes the block pattern, the app's files directory with a trailing separator and the
     * version JSON, and returns the service code unchanged.
     */
    private int sendConfigFileRequest(Context context, String zlhyString, String blockfile) {
        int ret =  ((PbHQService) moduleObject.mModuleObj).HQQueryConfigFile(moduleId, moduleId,
                blockfile, context.getFilesDir().getPath() + File.separator, zlhyString);
        PbLog.d("zlhy", " trade future. zlhy request sent:" + zlhyString + " block:" + blockfile );
        return ret;
    }

    /**
     * 处理行情查询基础数据结果返回
     */
    public synchronized void processHQStartupQuery(PbDataCommand data) {
        // Replies are ignored once all entries returned or when nothing is tracked, so a late
        // reply after completion changes no state.
        if (allReturned || queryEntries == null || queryEntries.isEmpty()) {
            return;
        }

        boolean quotationReq = false;

        int reqNo = data.mReqNo;
        int functionNo = data.mFunctionNo;
        JSONObject json = data.mJsonData;

        // An entry matches when its request code equals mReqNo and its order is one of the four
        // kinds; each match is marked SUCCESS even if the reply carries an error code.
        for (DataQueryEntry ent : queryEntries) {
            if (ent.requestCode == reqNo && ent.order == HQ_QUERY_FUNCION_NO.BASEDATA) {
                ent.returned = true;
                ent.status = SUCCESS;
                PbLog.d("zlhy", " request returned. order:"+ent.order+" code:"+reqNo + "  function no:"+functionNo);
                quotationReq = true;
            } else if (ent.requestCode == reqNo && ent.order == HQ_QUERY_FUNCION_NO.QUOTATION) {
                ent.returned = true;
                ent.status = SUCCESS;
                // Both quotation data sets are re-sorted when the quotation reply arrives.
                PbHQDataManager.getInstance().getHQData_QQ().sort();
                PbHQDataManager.getInstance().getHQData_QHQQ().sort();
                PbLog.d("zlhy", " request returned. order:"+ent.order+" code:"+reqNo + "  function no:"+functionNo);
            } else if (ent.requestCode == reqNo && ent.order == HQ_QUERY_FUNCION_NO.CONFIGFILE) {
                ent.returned = true;
                ent.status = SUCCESS;
                PbLog.d("zlhy", " request returned. order:"+ent.order+" code:"+reqNo + "  function no:"+functionNo);

                // On failure the entry still counts as returned, and the retry records its own new
                // entry. On success the whole reply JSON is saved under the key queryConfigFile
                // reads next time, and the global ZLHY data is reloaded.
                if (data.mErrorcode < 0L) {
                    // zlhy download failed, retry it
                    retryZlhyDownload();
                    PbLog.d("zlhy", " !!! zlhy is updated from server failed !!!!");
                } else {
                    PbPreferenceEngine.getInstance().saveString(APP_PREFERENCE, PREF_KEY_HQ_ZLHY, json.toString());
                    PbGlobalData.getInstance().initZLHY();
                    zlhyUpdated = true;
                    PbLog.d("zlhy", " zlhy is updated from server success");
                }

            } else if (ent.requestCode == reqNo && ent.order == HQ_QUERY_FUNCION_NO.GENERALDATA) {
                ent.returned = true;
                ent.status = SUCCESS;
                PbLog.d("zlhy", " request returned. order:"+ent.order+" code:"+reqNo + "  function no:"+functionNo);
            }
        }

        // 基础数据返回以后才开始请求报价
        if (quotationReq) {
            // Sent after the loop because queryQuotation appends to queryEntries, and appending
            // during the for-each would throw ConcurrentModificationException; its new unreturned
            // entry also keeps allReturned false below.
            queryQuotation();
        }

        // 刷新状态标志
        updateAllReturnedState();
    }

    /**
     * Schedules one delayed resend on a new Timer thread while retries remain, and that thread
     * calls queryConfigFile and then recomputes allReturned. Example: the first failure resends
     * after 3000 ms, the second after 10000 ms, and the third is only logged.
     */
    private void retryZlhyDownload() {
        if (retryCount > 0) {
            new Timer().schedule(new TimerTask(){
                @Override
                public void run(){
                    queryConfigFile();
                    updateAllReturnedState();
                }
            }, retryDelay);

            PbLog.d("zlhy", " try download zlhy again from server in delay:"+retryDelay);
            retryDelay += 7000;
            retryCount--;
        }
    }

    /**
     * zlhy是否更新完
     * @return
     */
    public boolean isZLHYUpdated() {
        return zlhyUpdated;
    }

    public void resetZLHYState() {
        zlhyUpdated = false;
    }

    /**
     * A missing or empty list counts as not all returned; otherwise one unreturned entry, needWait
     * or not, keeps the flag false.
     */
    private synchronized void updateAllReturnedState() {
        if (queryEntries == null || queryEntries.isEmpty()) {
            allReturned = false;
            return;
        }

        for (DataQueryEntry ent : queryEntries) {
            if (!ent.returned) {
                allReturned = false;
                return;
            }
        }

        allReturned = true;
        PbLog.d("zlhy", " all request returned #$%#%$");
    }

    /**
     * Ready when everything returned, when the list is missing or empty, or when every needWait
     * entry returned. GENERALDATA and CONFIGFILE entries carry no needWait, so an outstanding
     * config-file reply does not block readiness.
     */
    public synchronized boolean isAllStartQueryReady() {
        if (allReturned) {
            return true;
        }

        if (queryEntries == null) {
            return true;
        }

        for (DataQueryEntry ent : queryEntries) {
            if (ent.needWait && !ent.returned) {
                return false;
            }
        }

        return true;
    }

    /**
     * Marks each unreturned entry TIMEOUT, which stops isQuering reporting it and lets
     * getTimeoutQueries return its order; entries that returned keep SUCCESS.
     */
    public synchronized void setStatusWhenTimeout() {
        if (queryEntries != null) {
            for (DataQueryEntry ent : queryEntries) {
                if (!ent.returned) {
                    ent.status = TIMEOUT;
                }
            }
        }
    }

    /**
     * False with no list, an empty list, or all entries returned or timed out.
     */
    public synchronized boolean isQuering() {
        if (queryEntries == null) {
            return false;
        }

        for (DataQueryEntry ent : queryEntries) {
            if (ent.status == QUERYING) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a new list of orders in entry order; an order appears twice if that kind was
     * recorded twice.
     */
    public synchronized ArrayList<Integer> getTimeoutQueries() {
        ArrayList<Integer> timeOrders = new ArrayList<>();

        if (queryEntries == null) {
            return timeOrders;
        }
        for (DataQueryEntry ent: queryEntries) {
            if (ent.status == TIMEOUT) {
                timeOrders.add(ent.order);
            }
        }

        return timeOrders;
    }


    /**
     * Keeps the list object but empties it; zlhyUpdated and the retry counters are left untouched.
     */
    public synchronized void resetQueryStatus() {
        if (queryEntries != null) {
            queryEntries.clear();
        }
        allReturned = false;
    }

    // 发起过的请求状态保存
    private ArrayList<DataQueryEntry> queryEntries;
    /**
     * One record per sent request, created only by setDataQueryRequestCode.
     */
    class DataQueryEntry {
        int order;  // 查询类型（HQ_QUERY_FUNCION_NO）
        int requestCode;  // 接口返回值
        boolean returned;  // 是否已收到服务器返回
        boolean needWait;  // 是否需要等待服务器返回
        int status; // 请求状态
    }

}
