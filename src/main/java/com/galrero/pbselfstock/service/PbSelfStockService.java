/*
 * Keeps a user's watch list of market/code pairs as one JSON object in memory, mirrors it to the
 * local file selfstock.dat, and, when cloud mode is on with a token and user id, mirrors each
 * change to a remote HTTPS endpoint. The add, delete and replace operations first change the
 * in-memory object, write the file and report through the module callback. They then start a
 * background thread that posts the matching request. Failed posts are appended to a
 * pending-operation queue in preferences, and syncFromCloud pushes that queue or fetches fresh
 * contents. Per-plate timestamps from the server are kept in preferences and sent back with later
 * requests. Call init first, then modifySelfStockParam to set credentials.
 */
package com.galrero.pbselfstock.service;

import android.content.Context;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.https.PbHttpsPost;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbselfstock.bean.PbTagCodeInfo;
import com.galrero.pbselfstock.constant.PbSelfStockConstants;

import java.util.ArrayList;
import java.util.Iterator;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.util.EncodingUtils;

public class PbSelfStockService implements PbSelfStockServiceInterface {

    /**
     * Log tag for PbLog calls in this class.
     */
    private static final String TAG = "PbSelfStockService";
    /**
     * Single shared instance, created on first getInstance call.
     */
    private static PbSelfStockService instance = null;
    /**
     * Context passed to PbFileService when reading or writing selfstock.dat; set by init.
     */
    private Context context;
    /**
     * Holds the "reserv" value passed to modifySelfStockParam.
     */
    private String reserve;
    public String mSaveUser = "";
    /**
     * When true, every cloud push and fetch is skipped and only the memory and file copies change.
     * Set by init and overwritten by modifySelfStockParam.
     */
    private boolean localOnly;// 是否本地模式
    /**
     * Token and user id must both be non-empty before any request is sent; the background threads
     * read them when they run.
     */
    private String token;
    private String userId;
    /**
     * Module id passed as the first argument of every callback.DataAllReturn call.
     */
    private int moduleId;

    /**
     * Plate used by sycSelfStock and by the follow-up sync in sendPlateRequest; the cached reply
     * in sycSelfStock is labelled with this value.
     */
    private static String defaultPlateId = "3";
    /**
     * Receives every result through DataAllReturn; it stays null until init, so init must run
     * before any operation that reports.
     */
    private PbModuleCallbackInterface callback = null;
    /**
     * Cache with the shape {"total": count as string, "plateid": id, "data":
     * [{"market","code"},...]}. It is read and replaced both on the caller's thread and by
     * fetchPlateFromCloud's background thread.
     */
    private JSONObject selfStockJson = new JSONObject();
    /**
     * Counter behind nextRequestId; init resets it to 0.
     */
    private int requestSeq;
    public long mSaveTime;

    /**
     * 获取下一个请求序列号，接近上限时从头开始
     */
    private int nextRequestId() {
        // The wrap comes before the increment, so returned ids stay in 1..MAX_VALUE-1. When
        // requestSeq is MAX_VALUE-1 it resets to 0 and 1 is returned. Positive ids stay apart from
        // the negative codes the public methods return.
        if (requestSeq >= (Integer.MAX_VALUE - 1)) {
            requestSeq = 0;
        }
        requestSeq++;
        return requestSeq;
    }


    /**
     * Synchronized so that two threads cannot each create an instance. The instance's context,
     * callback and credentials are only set later by init.
     */
    public static synchronized PbSelfStockService getInstance() {
        if (instance == null) {
            instance = new PbSelfStockService();
        }

        return instance;
    }

    /**
     * 添加自选股 (发送数据格式 ,plateid=3 ,data:[{market:0,code:"600056"},{marketid:1,code:"600056"}])
     *
     * @param plateId 修改的板块ID
     */
    @Override
    public int addSelfStock(int pageId, int moduleResultId, String plateId, String stockJson) {
        // Return codes: -1 means a plate mismatch or empty input, -2 means the input does not
        // parse to a non-empty array; otherwise the id comes from mergeAddStocks.
        int requestId = -1;
        int selfPlateId;
        // With no cache, an empty object is made and -1 disables the plate check below. Otherwise
        // 3 is kept if reading or converting the cached plateid throws.
        if (selfStockJson == null) {
            selfStockJson = new JSONObject();
            selfPlateId = -1;
        } else {
            selfPlateId = 3;
            try {
                selfPlateId = PbSTD.StringToInt(selfStockJson.getAsString("plateid"));
            } catch (Exception e) {
            }
        }
        // Only one plate is cached at a time. If the cached plate is positive and differs from the
        // request, nothing changes. For example, cached "3" with plateId "1" returns -1.
        if (selfPlateId > 0 && PbSTD.StringToInt(plateId) != selfPlateId) {
            return requestId;
        }
        // 数据有效性的校验
        if (stockJson == null || stockJson.isEmpty()) {
            return requestId;
        }
        requestId = -2;
        // 如果集合中有该股票，则过滤
        JSONArray addedStocksJson;
        try {
            // Input must be a JSON array of {"market","code"} objects; if the parse throws,
            // including a failed cast of a non-array value, -2 is returned.
            addedStocksJson = (JSONArray) JSONValue.parse(stockJson);
        } catch (Exception e) {
            return requestId;
        }
        if (addedStocksJson == null || addedStocksJson.isEmpty()) {
            return requestId;
        }

        // 合并
        requestId = mergeAddStocks(addedStocksJson, plateId, pageId, moduleResultId);

        //推到服务器
        if (!localOnly && token != null && !token.isEmpty() && userId != null && !userId.isEmpty()) {
            // The server expects the key "marketid" while local entries use "market", so each
            // entry is rebuilt.
            JSONArray codes = new JSONArray();
            // Every input entry is sent, including ones that mergeAddStocks skipped because they
            // were already cached.
            for (Object addedStockJson : addedStocksJson) {
                JSONObject jsobj = (JSONObject) addedStockJson;
                String marketId = jsobj.getAsString("market");
                String code = jsobj.getAsString("code");
                JSONObject json = new JSONObject();
                json.put("marketid", marketId);
                json.put("code", code);
                codes.add(json);
            }

            JSONObject requestJson = new JSONObject();
            requestJson.put("method", "addstock");
            requestJson.put("token", token);
            requestJson.put("userid", userId);
            requestJson.put("plateid", plateId);
            requestJson.put("data", codes);
            // A plate with no saved timestamp sends "--".
            String timeStap = getTimeStamp(plateId);
            if (timeStap != null && !timeStap.isEmpty()) {
                requestJson.put("timestamp", timeStap);
            } else {
                requestJson.put("timestamp", "--");
            }
            String postdata = requestJson.toString();
            // Runs on its own thread. On result 0 the server timestamp is saved; on "-1" or -13
            // the request is queued for a later sync.
            sendRequestWithRetry(PbSelfStockConstants.SelfSTOCK_PATH_YUN, postdata, pageId, moduleResultId);
        }
        return requestId;
    }

    /**
     * 删除自选股  (发送数据格式 ,plateid=3 ,delete:[{marketid:0,code:'600056'},{marketid:1,code:'600056'}])
     *
     * @param plateId 修改的板块ID
     */
    @Override
    public int delSelfStock(int pageId, int moduleResultId, String plateId, String stockJson) {
        // Same plate check as addSelfStock: -1 when the cached positive plate differs from plateId
        // or when stockJson is empty.
        int requestId = -1;
        // 接口的有效性判定
        int myPlateId;
        if (selfStockJson == null) {
            selfStockJson = new JSONObject();
            myPlateId = -1;
        } else {
            myPlateId = 3;
            try {
                myPlateId = PbSTD.StringToInt(selfStockJson.getAsString("plateid"));
            } catch (Exception e) {
            }
        }
        if (myPlateId > 0 && PbSTD.StringToInt(plateId) != myPlateId) {
            return requestId;
        }
        // 数据有效性判定
        if (stockJson == null || stockJson.isEmpty()) {
            return requestId;
        }
        // 删除本地刚删除的自选股
        requestId = removeLocalStock(pageId, moduleResultId, plateId, stockJson);
        // 同步到云
        if (!localOnly && token != null && !token.isEmpty() && userId != null && !userId.isEmpty()) {
            JSONObject deleteJson = (JSONObject) JSONValue.parse(stockJson);
            String marketId = deleteJson.getAsString("market");
            String code = deleteJson.getAsString("code");
            // Sent on a background thread; a "-1" reply or result -13 records the delete in the
            // pending queue.
            deleteStockRemote(plateId, marketId, code, pageId, moduleResultId);
        }
        return requestId;
    }

    /**
     * 保存同步的最近时间
     *
     * @param plateId   :1、2、3
     * @param timestamp :时间戳
     */
    public void editTimeStamp(int plateId, String timestamp) {
        // Plates 1, 2 and 3 each have their own preference key; any other plate id writes nothing.
        switch (plateId) {
            case 1:
                PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock", "PbKey_SelfStock_TimeStamp_One_Key", timestamp);
                break;
            case 2:
                PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock", "PbKey_SelfStock_TimeStamp_Two_Key", timestamp);
                break;
            case 3:
                PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock", "PbKey_SelfStock_TimeStamp_Three_Key", timestamp);
                break;
        }
    }

    // 获得最近保存同步的时间
    public long getSavedTime() {
        return mSaveTime;
    }

    /**
     * 从同步的最近时间，获得对应板块的时间戳
     *
     * @param plateId : 1、2、3
     * @return timestamp-对应板块的时间戳
     */
    public String getTimeStamp(String plateId) {
        // Integer.valueOf throws NumberFormatException for a null or non-numeric plate. Plates
        // outside 1..3 return "", which callers send as "--".
        int block = Integer.valueOf(plateId);
        String timeStp = "";
        switch (block) {
            case 1:
                timeStp = PbPreferenceEngine.getInstance().getString("com.galrero.preference.selfstock", "PbKey_SelfStock_TimeStamp_One_Key", "");
                break;
            case 2:
                timeStp = PbPreferenceEngine.getInstance().getString("com.galrero.preference.selfstock", "PbKey_SelfStock_TimeStamp_Two_Key", "");
                break;
            case 3:
                timeStp = PbPreferenceEngine.getInstance().getString("com.galrero.preference.selfstock", "PbKey_SelfStock_TimeStamp_Three_Key", "");
                break;
        }
        return timeStp;
    }


    /**
     * 初始化
     */
    public void init(Context contexts, int moduleid, PbModuleCallbackInterface cb, boolean localOption) {
        // Must run before every other call, because it sets the context used for file access and
        // the callback used for results.
        context = contexts;
        moduleId = moduleid;
        callback = cb;
        localOnly = localOption;
        // Reset before readFromFile so ids start from 1 for each init.
        requestSeq = 0;
        // Loads the file into the cache. If the file is missing or does not parse as a JSON
        // object, the current cache is kept.
        readFromFile();
    }

    /**
     * Reads "localonly", "token", "userid" and "reserv". A missing key gives null, and
     * Boolean.parseBoolean(null) is false.
     */
    public void modifySelfStockParam(String paramjson) {
        boolean newOnly;
        String newToken;
        String newUserId;
        String newReserv;
        try {
            JSONObject p = (JSONObject) JSONValue.parse(paramjson);
            if (p != null) {
                try {
                    newOnly = Boolean.parseBoolean(p.getAsString("localonly"));
                    newToken = p.getAsString("token");
                    newUserId = p.getAsString("userid");
                    newReserv = p.getAsString("reserv");
                } catch (Exception err) {
                    // On an exception or a null parse, all four values fall back to false or
                    // empty. Empty token and user id stop every later cloud request.
                    newOnly = false;
                    newToken = "";
                    newUserId = "";
                    newReserv = "";
                }
            } else {
                newOnly = false;
                newToken = "";
                newUserId = "";
                newReserv = "";
            }
        } catch (Exception err) {
            newOnly = false;
            newToken = "";
            newUserId = "";
            newReserv = "";
        }

        // Assigned after the try blocks so all four fields are always replaced together, never
        // only some.
        localOnly = newOnly;
        token = newToken;
        userId = newUserId;
        reserve = newReserv;
    }

    /**
     * 模块 token 登录成功后，同步自选股到服务器
     *
     * @param moduleResultId :结果的特别表示id
     * @return 请求的唯一id
     */
    @Override
    public int updateLocaltoCloud(int pageId, int moduleResultId, String plateId) {
        // Returns -1 in local mode or without credentials, -6 for an empty cache, and otherwise a
        // new request id even when no data is sent.
        int requestId = -1;
        // 本地模式，直接返回
        if (localOnly) {
            return requestId;
        }
        // 二种情况: token为空或者未登录
        if (token == null || token.isEmpty()) {
            return requestId;
        }
        if (userId == null || userId.isEmpty()) {
            return requestId;
        }
        if (selfStockJson == null || selfStockJson.isEmpty()) {
            requestId = -6;
            return requestId;
        }
        requestId = nextRequestId();
        // parseSelfStockData returns null when the cache has no "data" key; the size check then
        // skips the request.
        ArrayList<PbTagCodeInfo> stockslist = parseSelfStockData(selfStockJson);
        if ((stockslist != null) && (stockslist.size() > 0)) {
            JSONArray cds = new JSONArray();
            for (PbTagCodeInfo itemObj : stockslist) {
                JSONObject o = new JSONObject();
                o.put("marketid", itemObj.marketId);
                o.put("code", itemObj.code);
                // Inserting at index 0 reverses the order. For example, local [A,B,C] is sent as
                // data [C,B,A].
                cds.add(0, o);
            }

            JSONObject requestJson = new JSONObject();
            requestJson.put("method", "addstock");
            requestJson.put("token", token);
            requestJson.put("userid", userId);
            requestJson.put("plateid", plateId);
            requestJson.put("data", cds);

            String timeStap = getTimeStamp(plateId);
            if (timeStap != null && !timeStap.isEmpty()) {
                requestJson.put("timestamp", timeStap);
            } else {
                requestJson.put("timestamp", "--");
            }
            String postdata = requestJson.toString();
            // On result 0 sendPlateRequest saves the timestamp and then starts syncFromCloud for
            // the default plate.
            sendPlateRequest(PbSelfStockConstants.SelfSTOCK_PATH_YUN, postdata, pageId, moduleResultId);

        }

        return requestId;
    }

    /**
     * 将自选股数据中的 data 数组解析为代码列表
     */
    public ArrayList<PbTagCodeInfo> parseSelfStockData(JSONObject stockJson) {
        // Returns null for null input or a missing "data" key, and an empty list for an empty
        // array.
        ArrayList<PbTagCodeInfo> array = null;

        PbLog.i(TAG, "Start parseSelfStockData");

        if (stockJson == null) {
            PbLog.e(TAG, "Start parseSelfStockData no data recieved");
            return null;
        }
        JSONArray data = (JSONArray) stockJson.get("data");

        if (data != null) {
            int count = data.size();
            array = new ArrayList<PbTagCodeInfo>(count);
            for (int i = 0; i < count; i++) {
                // Each entry must be a JSONObject; otherwise the ClassCastException reaches the
                // caller.
                JSONObject jo = (JSONObject) data.get(i);
                PbTagCodeInfo codeItem = new PbTagCodeInfo();
                codeItem.marketId = jo.getAsString("market");
                codeItem.code = jo.getAsString("code");
                array.add(codeItem);
            }
        }

        PbLog.i(TAG, "end parseSelfStockData");

        return array;
    }

    /**
     * 查询自选股
     */
    @Override
    public int sycSelfStock(int pageId, int moduleResultId) {
        int requestId;
        // The id is taken first so the cached reply and the later cloud reply report under the
        // same request id.
        requestId = nextRequestId();

        // 返回本地的数据或者查询新的数据
        if (selfStockJson == null) {
            // With no cache, an empty object is created and no cached reply is sent.
            selfStockJson = new JSONObject();
        } else {
            // 返回本地缓存数据
            JSONArray data = (JSONArray) selfStockJson.get("data");
            JSONObject sentResult = new JSONObject();
            sentResult.put("data", data);
            sentResult.put("plateid", defaultPlateId);
            String sentResultStr = sentResult.toJSONString();

            callback.DataAllReturn(moduleId, 1, pageId, moduleResultId, requestId, PbSelfStockConstants.Self_FN_SYN, 1L, 1, 1, sentResultStr);
        }

        // Runs asynchronously; its callback arrives after this method has returned.
        if (!localOnly) {
            syncFromCloud(defaultPlateId, pageId, moduleResultId, requestId);
        }
        return requestId;
    }

    private int removeLocalStock(int pageId, int moduleResultId, String plateId, String stockJson) {
        int requestId = -1;

        try {
            //数据有效性的校验
            if (selfStockJson == null) {
                return requestId;
            }
            // The result is discarded. The call throws when "total" is missing, and the catch then
            // returns -1.
            PbSTD.StringToInt(selfStockJson.get("total").toString());
            // The id is taken before the search, so a later -1 still uses up a sequence number.
            requestId = nextRequestId();
            JSONArray localStocks = (JSONArray) selfStockJson.get("data");
            if (localStocks == null) {
                return -1;
            } else {
                boolean found = false;
                int count = localStocks.size();
                JSONObject obj = (JSONObject) JSONValue.parse(stockJson);
                String existCode = obj.getAsString("code");
                String existMarketId = obj.getAsString("market");
                // Only the first match is removed. Both code and market must be non-null and match
                // without regard to case.
                for (int i = 0; i < count; ++i) {
                    JSONObject localItem = (JSONObject) localStocks.get(i);
                    String validCode = localItem.getAsString("code");
                    String validMarketId = localItem.getAsString("market");
                    if (existCode == null || (!existCode.equalsIgnoreCase(validCode))) {
                        continue;
                    }
                    if (existMarketId == null || (!existMarketId.equalsIgnoreCase(validMarketId))) {
                        continue;
                    }
                    localStocks.remove(i);
                    found = true;
                    break;
                }
                if (found) {
                    // The total is written back as a string so it matches the format used by
                    // mergeAddStocks and setLocalStocks.
                    selfStockJson.put("data", localStocks);
                    selfStockJson.put("total", PbSTD.IntToString(localStocks.size()));
                    writeToFile();
                }
                else {
                    return -1;
                }
            }
            JSONObject sentResult = new JSONObject();
            sentResult.put("data", localStocks);
            sentResult.put("plateid", plateId);
            String sentResultStr = sentResult.toJSONString();
            // The callback is sent only after a stock was found, removed and written to file.
            callback.DataAllReturn(moduleId, 1, pageId, moduleResultId, requestId, PbSelfStockConstants.Self_FN_DEL_ONE, 1L, 1, 1, sentResultStr);
        } catch (Exception e) {
            // A malformed stockJson, a non-object entry or a null callback all end here as -1.
            return -1;
        }

        return requestId;
    }

    /**
     * 查询该时间段是否有更新，有则更新本地
     */
    private int syncFromCloud(String plateId, int pageId, int moduleResultId, int requestId) {
        // 本地模式，直接返回
        if (localOnly) {
            // Returns 0 on every path; the result is delivered only by the work started on the
            // thread.
            return 0;
        }
        if (token == null || token.isEmpty()) {
            return 0;
        }
        if (userId == null || userId.isEmpty()) {
            return 0;
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject requestJson = new JSONObject();
                    requestJson.put("method", "getstock");
                    requestJson.put("token", token);
                    requestJson.put("userid", userId);
                    // A type 1 getstock request. The raw reply is saved under PbKey_SelfStock_Key
                    // before saveAllTimeStamp, which reads that key, so the timestamps come from
                    // this reply.
                    requestJson.put("type", 1);
                    String postdata = requestJson.toString();
                    String response = PbHttpsPost.doHttpsPost(PbSelfStockConstants.SelfSTOCK_PATH_YUN, postdata);
                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock", "PbKey_SelfStock_Key", response);
                    saveAllTimeStamp();

                    // If the pending queue is not empty, the queue is pushed first and no fetch is
                    // made on this pass. Otherwise the plate contents are fetched.
                    String datas = PbPreferenceEngine.getInstance().getString("com.galrero.preference.selfstock", "PbKey_SelfStock_Syn_Key", "");
                    if (!datas.isEmpty()) {
                        // 有未同步的本地操作，先推送到云
                        JSONObject localBcakUp = (JSONObject) JSONValue.parse(datas);
                        // The queue's array of recorded operations becomes the data of a single
                        // plate entry with that plate's timestamp.
                        JSONArray data = (JSONArray) localBcakUp.get("data");

                        JSONObject sendJson = new JSONObject();
                        sendJson.put("data", data);
                        sendJson.put("plateid", plateId);
                        String timestamp = getTimeStamp(plateId);
                        if (timestamp != null && !timestamp.isEmpty()) {
                            sendJson.put("timestamp", timestamp);
                        } else {
                            sendJson.put("timestamp", "--");
                        }
                        JSONArray sendJsons = new JSONArray();
                        sendJsons.add(sendJson);
                        JSONObject sendJsonObject = new JSONObject();
                        sendJsonObject.put("token", token);
                        sendJsonObject.put("userid", userId);
                        sendJsonObject.put("data", sendJsons);
                        String sendphyb = sendJsonObject.toString();

                        // The batch holds only token, user id and a one-element data array.
                        pushSyncCloud(sendphyb, pageId, moduleResultId, requestId);
                    } else {
                        fetchPlateFromCloud(plateId, pageId, moduleResultId, requestId);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
        return 0;
    }

    /**
     * 从云同步自选股
     */
    private int fetchPlateFromCloud(String plateId, int pageId, int moduleResultId, int requestId) {
        // Returns 0 when skipped for local mode or missing credentials, and 1 once the thread is
        // started.
        int success = 0;

        // 本地模式，直接返回
        if (localOnly) {
            return success;
        }

        if (token == null || token.isEmpty()) {
            return success;
        }
        if (userId == null || userId.isEmpty()) {
            return success;
        }
        success = 1;
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject requestJson = new JSONObject();
                    requestJson.put("method", "getstock");
                    requestJson.put("token", token);
                    requestJson.put("userid", userId);
                    // Type 2 with getcontent 1 requests the contents of one plate, unlike the type
                    // 1 request in syncFromCloud.
                    requestJson.put("type", 2);
                    requestJson.put("plateid", plateId);
                    requestJson.put("getcontent", 1);
                    String postdata = requestJson.toString();
                    String response = PbHttpsPost.doHttpsPost(PbSelfStockConstants.SelfSTOCK_PATH_YUN, postdata);

                    if (!response.isEmpty()) {
                        JSONObject responseData = (JSONObject) JSONValue.parse(response);
                        // The parsed reply replaces the whole cache and is written to file before
                        // the callback, so the file matches what the caller receives.
                        selfStockJson = responseData;
                        writeToFile();
                        if (selfStockJson != null) {
                            JSONArray data = (JSONArray) selfStockJson.get("data");
                            JSONObject sentResult = new JSONObject();
                            sentResult.put("plateid", plateId);
                            // An empty array is used when the reply has no data, so the callback
                            // always carries a data array.
                            if (data != null) {
                                sentResult.put("data", data);
                            } else {
                                sentResult.put("data", new JSONArray());
                            }
                            String sentResultStr = sentResult.toJSONString();
                            callback.DataAllReturn(moduleId, 1, pageId, moduleResultId, requestId, PbSelfStockConstants.Self_FN_SYN, 1L, 1, 1, sentResultStr);
                        }

                    }
                } catch (Exception e) {
                }
            }
        };
        thread.start();
        return 1;
    }

    /**
     * 重置自选股
     *
     * @param moduleResultId :结果的特别表示id
     */
    @Override
    public int updateSelfStock(int pageId, int moduleResultId, String plateId, String newStockJson, String orginalStockJson) {
        // Same plate check as addSelfStock; -1 is returned when the cached positive plate differs.
        int requestId = -1;
        int selfPlateId;
        if (selfStockJson == null) {
            selfStockJson = new JSONObject();
            selfPlateId = -1;
        } else {
            selfPlateId = 3;
            try {
                selfPlateId = PbSTD.StringToInt(selfStockJson.getAsString("plateid"));
            } catch (Exception e) {
            }
        }

        // 接口的有效性判定
        if (selfPlateId > 0 && PbSTD.StringToInt(plateId) != selfPlateId) {
            return requestId;
        }
        // Replaces the whole local list with newStockJson, writes the file and reports before any
        // network work.
        requestId = setLocalStocks(newStockJson, plateId, pageId, moduleResultId);

        //推送到服务器
        if (!localOnly && token != null && !token.isEmpty() && userId != null && !userId.isEmpty()) {
            JSONObject delAddJson = new JSONObject();
            JSONArray add = new JSONArray();
            // The new list becomes the "data" (add) array and the original list the "delete" array
            // of one changepos_replace request.
            if (newStockJson != null && !newStockJson.isEmpty()) {
                JSONArray newStocks;
                try {
                    newStocks = (JSONArray) JSONValue.parse(newStockJson);
                } catch (Exception e) {
                    // The local replacement has already happened, so returning here leaves the
                    // cloud copy unchanged.
                    return requestId;
                }
                for (Object stock : newStocks) {
                    JSONObject stockJson = (JSONObject) stock;
                    String marketId = stockJson.getAsString("market");
                    String code = stockJson.getAsString("code");
                    JSONObject addItem = new JSONObject();
                    addItem.put("marketid", marketId);
                    addItem.put("code", code);
                    add.add(addItem);
                }
            }
            delAddJson.put("data", add);
            JSONArray originalStocks = new JSONArray();
            JSONArray delete = new JSONArray();
            if (orginalStockJson != null && !orginalStockJson.isEmpty()) {
                originalStocks = (JSONArray) JSONValue.parse(orginalStockJson);
                for (Object stock : originalStocks) {
                    JSONObject stockJson = (JSONObject) stock;
                    String marketId = stockJson.getAsString("market");
                    String code = stockJson.getAsString("code");
                    JSONObject deleteItem = new JSONObject();
                    deleteItem.put("marketid", marketId);
                    deleteItem.put("code", code);
                    delete.add(deleteItem);
                }
            }
            delAddJson.put("delete", delete);
            delAddJson.put("method", "changepos_replace");
            delAddJson.put("token", token);
            delAddJson.put("userid", userId);
            delAddJson.put("plateid", plateId);
            String timeStap = getTimeStamp(plateId);
            if (timeStap != null && !timeStap.isEmpty()) {
                delAddJson.put("timestamp", timeStap);
            } else {
                delAddJson.put("timestamp", "--");
            }
            String delAddStr = delAddJson.toString();
            // The original list is passed along so that a failed request can be queued with it as
            // the delete list.
            sendRequestAsync(delAddStr, pageId, moduleResultId, originalStocks.toJSONString());
        }
        return requestId;
    }

    /**
     * 推送本地自选股到云
     */
    private int pushSyncCloud(String httpRequest, int pageId, int moduleResultId, int requestId) {
        // Returns 0 on every path, even after starting the thread.
        int reqSuccess = 0;
        // 本地模式，直接返回
        if (localOnly) {
            return reqSuccess;
        }
        if (token == null || (token != null && token.isEmpty())) {
            return reqSuccess;
        }
        if (userId == null || (userId != null && userId.isEmpty())) {
            return reqSuccess;
        }
        Thread thread = new Thread() {
            private String result;

            @Override
            public void run() {
                try {
                    result = PbHttpsPost.doHttpsPost(PbSelfStockConstants.SelfSTOCK_PATH_YUN, httpRequest);
                    // In this class a reply of "-1" from doHttpsPost is treated as a failed post.
                    if (result != null && !result.equals("-1")) {
                        // 推送成功后清空待同步的操作记录
                        Object reply = JSONValue.isValidJson(result) ? JSONValue.parse(result) : null;
                        // The queue is cleared only when the reply is a JSON object with result
                        // "0"; otherwise it stays for the next sync.
                        if (reply instanceof JSONObject && "0".equals(((JSONObject) reply).getAsString("result"))) {
                            PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock", "PbKey_SelfStock_Syn_Key", "");
                        }
                    }
                    // The raw reply goes under "msg" in every case that does not throw, including
                    // failures.
                    JSONObject sentResult = new JSONObject();
                    sentResult.put("msg", result);
                    String sentResultStr = sentResult.toJSONString();
                    callback.DataAllReturn(moduleId, 1, pageId, moduleResultId, requestId, PbSelfStockConstants.Self_FN_SYN, 1L, 1, 1, sentResultStr);
                } catch (Exception e) {
                }

            }
        };
        thread.start();
        return reqSuccess;
    }

    /**
     * 从本地文件读取自选股数据
     */
    private synchronized int readFromFile() {
        // A negative size from getFileSize means there is no file; the buffer has one byte more
        // than the file.
        PbLog.d(TAG, "Start writeToFile");
        int success = -1;

        PbFileService svr = new PbFileService(context);
        int nMyStockLen = svr.getFileSize("selfstock.dat");
        if (nMyStockLen >= 0) {
            byte pData[] = new byte[nMyStockLen + 1];

            nMyStockLen = svr.readFile("selfstock.dat", pData);

            if (nMyStockLen != -1) {
                // Decoded as UTF-8, which matches the bytes writeToFile produces on Android, where
                // the default charset is UTF-8.
                String jsontestStr = EncodingUtils.getString(pData, "UTF-8");
                JSONObject json = null;
                try {
                    json = (JSONObject) JSONValue.parse(jsontestStr);
                } catch (Exception e) {
                }
                if (json != null) {
                    selfStockJson = json;
                }
                // Returns 0 once the read succeeds, even if the parse fails and the old cache is
                // kept.
                success = 0;
            }
        }

        return success;
    }

    /**
     * Returns 0 at once; the url argument is not used and the post goes to SelfSTOCK_PATH_YUN.
     */
    private int sendRequestWithRetry(String url, String postdata, int pageId, int moduleResultId) {
        int code = 0;
        Thread thread = new Thread() {
            private String result;

            @Override
            public void run() {
                try {
                    result = PbHttpsPost.doHttpsPost(PbSelfStockConstants.SelfSTOCK_PATH_YUN, postdata);
                    // A "-1" reply queues the add request for a later sync.
                    if (null != result && result.equals("-1")) {
                        appendAddSyncOp(result, postdata);
                    } else {
                        JSONObject jsobj = (JSONObject) JSONValue.parse(result);
                        Integer serverRet = Integer.valueOf(jsobj.getAsString("result"));
                        JSONObject jobj = (JSONObject) JSONValue.parse(postdata);
                        Integer reqPlateId = Integer.valueOf(jobj.getAsString("plateid"));
                        // Result 0 saves the server timestamp for the plate in the request; -13
                        // queues the request; any other code is ignored.
                        switch (serverRet) {
                            case 0:
                                String newTimeStap = jsobj.getAsString("timestamp");
                                editTimeStamp(reqPlateId, newTimeStap);
                                break;
                            case -13:
                                appendAddSyncOp(result, postdata);
                                break;
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        thread.start();
        return code;
    }

    /**
     * Returns 0 at once; the outcome is handled only on the thread.
     */
    private int sendPlateRequest(String url, String postdata, int pageId, int moduleResultId) {
        int code = 0;
        Thread thread = new Thread() {
            private String result;
            @Override
            public void run() {
                try {
                    result = PbHttpsPost.doHttpsPost(PbSelfStockConstants.SelfSTOCK_PATH_YUN, postdata);

                    if (null != result && result.equals("-1")) {
                        appendAddSyncOp(result, postdata);
                    }

                    JSONObject jsobj = (JSONObject) JSONValue.parse(result);
                    Integer serverRet = PbSTD.StringToInt(jsobj.getAsString("result"));
                    JSONObject jobj = (JSONObject) JSONValue.parse(postdata);
                    Integer reqPlateId = PbSTD.StringToInt(jobj.getAsString("plateid"));
                    switch (serverRet) {
                        case 0:
                            String newTimeStap = jsobj.getAsString("timestamp");
                            editTimeStamp(reqPlateId, newTimeStap);
                            // After a successful push, a full sync for the default plate follows
                            // with the fixed request id 5 in its callbacks.
                            syncFromCloud(defaultPlateId, pageId, moduleResultId, 5);
                            break;

                        case -13:
                            // Result -13 queues the whole request just as a "-1" reply does.
                            appendAddSyncOp("-1", postdata);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        };
        thread.start();
        return code;
    }

    /**
     * 当设置自选股，增加自选股操作失败时，记录次操作，当有网络时重新发送
     *
     * @param jsonToServer :发送的请求
     */
    private void appendAddSyncOp(String res, String jsonToServer) {
        // The queue is stored as {"data":[{"method","data"},...]} under PbKey_SelfStock_Syn_Key,
        // and each call appends one entry.
        try {
            JSONObject opJson = (JSONObject) JSONValue.parse(jsonToServer);
            JSONObject result = new JSONObject();
            String method = opJson.getAsString("method");
            result.put("method", method);
            JSONArray data = (JSONArray) opJson.get("data");
            result.put("data", data);
            String originalDatas = PbPreferenceEngine.getInstance().getString("com.galrero.preference.selfstock", "PbKey_SelfStock_Syn_Key", "");
            // The first entry creates the wrapper object; later calls parse it, add to it and save
            // it again.
            if (originalDatas.isEmpty()) {
                JSONArray array = new JSONArray();
                array.add(result);
                JSONObject jObj = new JSONObject();
                jObj.put("data", array);
                String save = jObj.toString();
                PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock", "PbKey_SelfStock_Syn_Key", save);
            } else {
                JSONObject originalJson = (JSONObject) JSONValue.parse(originalDatas);
                JSONArray original = (JSONArray) originalJson.get("data");
                original.add(result);
                PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock", "PbKey_SelfStock_Syn_Key", originalJson.toString());
            }
        } catch (Exception e) {
        }
    }

    private void appendMarketCodeSyncOp(String res, String jsonToServer, String marketId, String code) {
        // Records only when res is "-1". The entry holds method, marketid and code instead of a
        // data array.
        if (null != res && res.equals("-1")) {
            JSONObject opJson = (JSONObject) JSONValue.parse(jsonToServer);
            JSONObject result = new JSONObject();
            String method = opJson.getAsString("method");
            result.put("method", method);
            result.put("marketid", marketId);
            result.put("code", code);
            String originalDatas = PbPreferenceEngine.getInstance().getString("com.galrero.preference.selfstock", "PbKey_SelfStock_Syn_Key", "");

            if (originalDatas.isEmpty()) {
                JSONArray array = new JSONArray();
                array.add(result);
                JSONObject jObj = new JSONObject();
                jObj.put("data", array);
                String save = jObj.toString();
                PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock", "PbKey_SelfStock_Syn_Key", save);
            } else {
                // Not inside a try, so a malformed stored queue throws to the calling thread's
                // catch.
                JSONObject originalJson = (JSONObject) JSONValue.parse(originalDatas);
                JSONArray original = (JSONArray) originalJson.get("data");
                original.add(result);
                PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock", "PbKey_SelfStock_Syn_Key", originalJson.toString());
            }
        }

    }


    /**
     * Records only when res is "-1". The entry holds method, the add array and a delete array.
     */
    private void appendDeleteSyncOp(String res, String jsonToServer, String originalJson) {
        if (null != res && res.equals("-1")) {
            JSONObject opJson = (JSONObject) JSONValue.parse(jsonToServer);
            JSONArray deleteOps = (JSONArray) opJson.get("delete");
            JSONArray adds = (JSONArray) opJson.get("data");
            String method = opJson.getAsString("method");
            JSONObject result = new JSONObject();
            result.put("method", method);
            result.put("data", adds);
            result.put("delete", deleteOps);
            JSONArray objects = (JSONArray) JSONValue.parse(originalJson);
            // The delete list is then set from originalJson, replacing the one read from the
            // request.
            result.put("delete", objects);
            String originalDatas = PbPreferenceEngine.getInstance().getString("com.galrero.preference.selfstock", "PbKey_SelfStock_Syn_Key", "");
            if (originalDatas.isEmpty()) {
                JSONArray array = new JSONArray();
                array.add(result);
                JSONObject jObj = new JSONObject();
                jObj.put("data", array);
                String save = jObj.toString();
                PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock", "PbKey_SelfStock_Syn_Key", save);
            } else {
                JSONObject oiginJson = (JSONObject) JSONValue.parse(originalDatas);
                JSONArray original = (JSONArray) oiginJson.get("data");
                original.add(result);
                PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock", "PbKey_SelfStock_Syn_Key", oiginJson.toString());
            }
        }
    }

    /**
     * Returns -1 at once, whatever the network outcome.
     */
    private int sendRequestAsync(String httpRequest, int pageId, int moduleResultId, String addStock) {
        int success = -1;
        Thread thread = new Thread() {
            private String result;

            @Override
            public void run() {
                try {
                    result = PbHttpsPost.doHttpsPost(PbSelfStockConstants.SelfSTOCK_PATH_YUN, httpRequest);
                    // appendDeleteSyncOp checks the reply itself, so it records the request only
                    // when the reply is "-1".
                    appendDeleteSyncOp(result, httpRequest, addStock);
                    JSONObject resultJson = (JSONObject) JSONValue.parse(result);
                    Integer serverRet = Integer.valueOf(resultJson.getAsString("result"));
                    JSONObject reqJson = (JSONObject) JSONValue.parse(httpRequest);
                    Integer reqPlateId = Integer.valueOf(reqJson.getAsString("plateid"));
                    switch (serverRet) {
                        // Result -10 is handled like 0: the server timestamp is saved for the
                        // plate.
                        case -10:
                        case 0:
                            String newTimeStap = resultJson.getAsString("timestamp");
                            editTimeStamp(reqPlateId, newTimeStap);
                            break;
                        case -13:
                            // Result -13 is recorded by passing "-1" explicitly.
                            appendDeleteSyncOp("-1", httpRequest, addStock);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        };
        thread.start();
        return success;
    }

    /**
     * 本地自选股字段数据存储
     *
     * @param addJsonStock :添加的自选股
     */
    private int setLocalStocks(String addJsonStock, String plateId, int pageId, int moduleResultId) {
        // Only market and code are copied from each entry, so any other fields in the input are
        // dropped.
        int requestId = -1;
        try {
            JSONArray newStocks = (JSONArray) JSONValue.parse(addJsonStock);
            JSONArray filterResult = new JSONArray();
            Iterator<Object> newStocksIte = newStocks.iterator();
            while (newStocksIte.hasNext()) {
                JSONObject next = (JSONObject) newStocksIte.next();
                String marketId = next.getAsString("market");
                String code = next.getAsString("code");
                JSONObject json = new JSONObject();
                json.put("market", marketId);
                json.put("code", code);
                filterResult.add(json);
            }
            // If the parse or the loop threw earlier, the cache is left untouched; past this point
            // it is cleared and rebuilt with total, plateid and data.
            selfStockJson.clear();
            int count = filterResult.size();
            selfStockJson.put("total", PbSTD.IntToString(count));
            selfStockJson.put("plateid", plateId);
            selfStockJson.put("data", filterResult);
            writeToFile();

            requestId = nextRequestId();
            JSONObject sentResult = new JSONObject();
            sentResult.put("data", filterResult);
            sentResult.put("plateid", plateId);
            String sentResultStr = sentResult.toJSONString();
            // The function code passed here is the literal 1, not a constant.
            callback.DataAllReturn(moduleId, 1, pageId, moduleResultId, requestId, 1, 1L, 1, 1, sentResultStr);
        } catch (Exception e) {
            // Null input, a non-array value or a non-object entry returns -1.
            return requestId;
        }
        return requestId;
    }

    /**
     * 本地数据 写入文件
     * 将内存中的自选股 JSON 数据保存到本地文件
     */
    private void writeToFile() {
        // Writes the whole cache each time; there is no partial update.
        PbLog.d(TAG, "Start writeToFile");
        String strMyStockJson = selfStockJson.toJSONString();
        byte pData[] = strMyStockJson.getBytes();
        PbFileService fileServer = new PbFileService(context);
        try {
            // Save errors are logged and not thrown, so callers carry on with memory and file
            // possibly out of step.
            fileServer.saveToFile("selfstock.dat", pData, pData.length);
            PbLog.i("MyHd_________", "SaveMyStockData_Zj Success!");
        } catch (Exception err) {
            PbLog.e("MyHd_________", "SaveMyStockData_Zj Error!");
        }
    }

    private int mergeAddStocks(JSONArray stocksArray, String plateId, int pageId, int moduleResultId) {
        int requestId;
        // The converted total is not used; the stored total is recounted below.
        Object totalObj = selfStockJson.get("total");
        if (totalObj != null) {
            PbSTD.StringToInt(totalObj.toString());
        }
        // 筛选出本地需要添加的自选股
        JSONArray localStocks = (JSONArray) selfStockJson.get("data");
        JSONArray filterResult = new JSONArray();
        // With no cached data, the input array is stored as given, including any duplicates inside
        // it.
        if (localStocks != null) {
            for (Object stockObj : stocksArray) {
                JSONObject stock = (JSONObject) stockObj;
                String marketId = stock.getAsString("market");
                String code = stock.getAsString("code");
                boolean filtered = true;
                Iterator<Object> ite = localStocks.iterator();
                while (ite.hasNext()) {
                    JSONObject localStock = (JSONObject) ite.next();
                    String localMarketId = localStock.getAsString("market");
                    String localCode = localStock.getAsString("code");
                    // A match needs both market and code, compared without regard to case. For
                    // example, local [{0,600056}] and input [{0,600056},{1,600056}] add only
                    // {1,600056}.
                    if (localMarketId != null && localMarketId.equalsIgnoreCase(marketId)
                            && localCode != null && localCode.equalsIgnoreCase(code)) {
                        filtered = false;
                        break;
                    }
                }
                if (filtered) {
                    filterResult.add(stockObj);
                }
            }
            if (filterResult.size() > 0) {
                // New stocks go in front in input order. For example, local [A] with input [B,C]
                // gives [B,C,A].
                localStocks.addAll(0, filterResult);
            }
            stocksArray = localStocks;
        }


        selfStockJson.put("data", stocksArray);
        selfStockJson.put("total", PbSTD.IntToString(stocksArray.size()));
        // The requested plate becomes the cached plate, and the plate check in later calls
        // compares against it.
        selfStockJson.put("plateid", plateId);
        writeToFile();

        requestId = nextRequestId();
        JSONObject sentResult = new JSONObject();
        sentResult.put("data", stocksArray);
        sentResult.put("plateid", plateId);
        String sentResultStr = sentResult.toJSONString();
        // Reported as Self_FN_ADD with the full merged list, not just the added entries.
        callback.DataAllReturn(moduleId, 1, pageId, moduleResultId, requestId, PbSelfStockConstants.Self_FN_ADD, 1L, 1, 1, sentResultStr);

        return requestId;
    }


    /**
     * Returns 0 at once; the request is built and sent on the thread.
     */
    private int deleteStockRemote(final String plateId, final String marketId, final String code, final int pageId, final int moduleResultId) {
        int code0 = 0;
        Thread thread = new Thread() {
            private String resultStr;
            private String request;

            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("method", "deletestock");
                    json.put("token", token);
                    json.put("userid", userId);
                    json.put("plateid", plateId);
                    json.put("marketid", marketId);
                    json.put("code", code);
                    // Read on the thread, so a timestamp saved just before the thread runs is the
                    // one sent.
                    String timeStamp = getTimeStamp(plateId);
                    if (timeStamp != null && !timeStamp.isEmpty()) {
                        json.put("timestamp", timeStamp);
                    } else {
                        json.put("timestamp", "--");
                    }
                    request = json.toString();
                    resultStr = PbHttpsPost.doHttpsPost(PbSelfStockConstants.SelfSTOCK_PATH_YUN, request);
                    // Records the delete only when the reply is "-1".
                    appendMarketCodeSyncOp(resultStr, request, marketId, code);
                    JSONObject jobj = (JSONObject) JSONValue.parse(resultStr);
                    Integer serverRet = Integer.valueOf(jobj.getAsString("result"));
                    switch (serverRet) {
                        case 0:
                            String newTimeStap = jobj.getAsString("timestamp");
                            // On result 0 the new timestamp is saved for the plate; -13 queues the
                            // delete like a failure.
                            editTimeStamp(Integer.valueOf(plateId), newTimeStap);
                            break;
                        case -13:
                            appendMarketCodeSyncOp("-1", request, marketId, code);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        };
        thread.start();
        return code0;
    }
    // 保存全部的时间戳，以便于手动刷新
    public void saveAllTimeStamp() {
        // Reads the raw getstock reply saved by syncFromCloud, expected as
        // {"data":[{"plateid","timestamp"},...]}.
        String cloudReturn = PbPreferenceEngine.getInstance().getString("com.galrero.preference.selfstock", "PbKey_SelfStock_Key", "");
        if (cloudReturn == null) {
            return;
        }
        JSONObject localBcakUp = (JSONObject) JSONValue.parse(cloudReturn);
        JSONArray data = (JSONArray) localBcakUp.get("data");
        for (Object all : data) {
            JSONObject alls = (JSONObject) all;
            String timestamp = alls.getAsString("timestamp");
            String plateId = alls.getAsString("plateid");
            // Plates outside 1..3 are skipped; a non-numeric plateid throws to the caller, whose
            // catch in syncFromCloud logs it.
            int block = Integer.valueOf(plateId);
            switch (block) {
                case 1:
                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock", "PbKey_SelfStock_TimeStamp_One_Key", timestamp);
                    break;
                case 2:
                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock", "PbKey_SelfStock_TimeStamp_Two_Key", timestamp);
                    break;
                case 3:
                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock", "PbKey_SelfStock_TimeStamp_Three_Key", timestamp);
                    break;
            }
        }
    }
}
