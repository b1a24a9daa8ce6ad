/*
 * Runs three worker threads that take commands from the request, query and push queues and send
 * each one through dispatchCommand, which picks a handler by command type; the handler parses
 * market-data, trade or self-selected-stock data into the data-manager singletons and then posts a
 * Message to the UI Handler. Every market-data (module 90000) command bumps the shared counter
 * requestSeq. A 30-second heartbeat timer samples that counter and reconnects the market-data
 * service when it stops moving. A 2-second timer drains the status queue into
 * authentication-expired UI messages. Commands only flow after start(), and stop() clears the
 * running flag and cancels both timers.
 */
package com.galrero.uimanager.uicontroll;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/*
 * 数据循环处理线程，从各队列取出命令处理后通知界面线程
 */

public class PbDataLoopThread {

    /**
     * Receives message codes 1000 to 1004 from the handlers and 2000 from the expiry timer; the
     * handlers skip posting when it is null.
     */
    private Handler uiHandler; // 界面句柄
    Thread requestThread; // 普通请求处理线程
    Thread queryThread; // 主动查询处理线程
    Thread pushThread; // 推送数据处理线程

    /**
     * Starts empty and is filled lazily through queryModule("PbModuleHQ"); its mModuleObj is cast
     * to PbHQService for reconnect, market info, name tables and active checks.
     */
    private PbModuleObject hqModule = null;
    private PbModuleObject tzModule = null;

    /**
     * Each worker loop checks this before taking its next command, so after stop() a thread ends
     * only once its current getCommand call returns.
     */
    private boolean running = false;
    private Timer activeCheckTimer;

    /**
     * Only stores the four queues and the handler; no thread or timer runs until start(). The
     * status queue is read only by the expiry timer, never by a worker thread.
     */
    public PbDataLoopThread(PbDataLoopQueue request, PbDataLoopQueue query,
                            PbDataLoopQueue push, PbDataLoopQueue status, Handler handler) {

        {
            hqModule = new PbModuleObject();
            tzModule = new PbModuleObject();
        }
        requestQueue = request;
        queryQueue = query;
        pushQueue = push;
        statusQueue = status;
        uiHandler = handler;
    }

    /**
     * The three threads share dispatchCommand, so handlers for different queues run at the same
     * time. A Timer or TimerTask can be scheduled only once, so start() works once per instance; a
     * second call, even after stop(), makes Timer.schedule throw IllegalStateException.
     */
    public void start() {
        running = true;

        requestThread = new Thread(new Runnable() {
            public void run() {
                while (running){
                    PbDataCommand command = requestQueue.getCommand();
                    dispatchCommand(command);
                }
            }
        });
        requestThread.start();

        // 序列号异常检测定时器
        heartbeatTimer.schedule(heartbeatTask,30*1000,30*1000);
        // First run after 2 s, then every 2 s; each run handles at most one status command, so
        // expiry messages reach the UI at most once per 2 s.
        expireTimer.schedule(expireTask,2000,2000);

        queryThread = new Thread(new Runnable() {
            public void run() {
                while (running){
                    PbDataCommand command = queryQueue.getCommand();
                    dispatchCommand(command);
                }
            }
        });
        queryThread.start();

        pushThread = new Thread(new Runnable() {
            public void run() {
                while (running){
                    PbDataCommand command = pushQueue.getCommand();
                    dispatchCommand(command);
                }
            }
        });
        pushThread.start();
    }

    /**
     * Threads are not interrupted; they leave their loops only after the command they are waiting
     * for arrives and is dispatched.
     */
    public void stop() {
        running = false;
        heartbeatTimer.cancel();
        expireTimer.cancel();
    }

    // 心跳检测：行情序列号长时间未变化时重连
    Timer heartbeatTimer = new Timer();
    /**
     * lastSeq holds the counter value seen on the previous tick. Example: the tick at 30 s sees
     * requestSeq 57 and stores it. If the tick at 60 s still sees 57, the reconnect path runs; if
     * it sees 80, it stores 80 instead. lastSeq is not updated after a reconnect, so every later
     * tick with no new market data repeats the reconnect.
     */
    TimerTask heartbeatTask = new TimerTask() {
        long lastSeq = 0;
        public void run() {
            // The lastSeq != 0 test keeps the check from firing before any market-data command has
            // been counted, because requestSeq stays 0 until the first one.
            if (lastSeq == requestSeq && lastSeq != 0) {
                if (hqModule != null
                        && hqModule.mModuleObj == null) {
                    PbPlatMainController.getInstance().queryModule(
                            "PbModuleHQ", 0, hqModule); // 获取行情模块
                }
                if (hqModule != null
                        && hqModule.mModuleObj != null) {
                    // While the cloud token is valid it reconnects at once. Otherwise it queues a
                    // type-4 status command for module 90000, which the expiry timer turns into a
                    // UI message.
                    if(!PbGlobalData.getInstance().isCloudCertifyTokenExpired()) {
                        ((PbHQService) hqModule.mModuleObj).HQReConnect(-1);
                        PbLog.d("HQREconnect");
                    }else
                    {
                        PbDataCommand command = new PbDataCommand(4);
                        command.mModuleID = 90000;
                        // Enqueues only while the size is 2 or less, so this path never pushes the
                        // queue past 3 entries.
                        if(statusQueue.getQueueSize() <= 2)
                            statusQueue.enqueue(command);
                    }
                }
            }else{
                lastSeq = requestSeq;
            }
        }
    };

    // 从状态队列取出命令后通知界面认证过期
    Timer expireTimer = new Timer();
    TimerTask expireTask = new TimerTask() {
        public void run() {
            // A null command means the queue is empty on this tick. The command's module and
            // status are read, but the message is fixed: what 2000 with jData
            // {"data":"认证过期","err":0}.
            PbDataCommand command = statusQueue.getCommand();
            if (command == null) return;
            int moduleID = command.mModuleID;
            int status = command.mStatus;
            JSONObject errData;
            Message message = uiHandler.obtainMessage();
            message.what = 2000;
            Bundle bundle = new Bundle();
            errData = new JSONObject();
            errData.put("data","认证过期");
            errData.put("err",0);
            bundle.putSerializable("jData", errData);
            message.setData(bundle);
            uiHandler.sendMessage(message);
        }
    };


    /**
     * Liveness counter for the market-data link: 0 only before the first module-90000 command,
     * then it cycles 1 to 9999. Each handler increments it, takes the value modulo 10000 and turns
     * 0 into 1, so 9999 goes to 10000, then 0, then 1.
     */
    private long requestSeq = 0;

    private PbDataLoopQueue requestQueue; // 请求队列
    private PbDataLoopQueue queryQueue; // 查询队列
    private PbDataLoopQueue pushQueue; // 推送队列
    /**
     * Filled by outside producers and also by this class, from the heartbeat task and from status
     * 1 when the token has expired.
     */
    private PbDataLoopQueue statusQueue; // 状态队列

    /**
     * Null commands and types outside 0 to 4 are dropped with no UI message.
     */
    private void dispatchCommand(PbDataCommand command) {
        if(command == null) return;
        switch (command.mCommandType) {
            case 0: // 请求返回
                processDataReturn(command);
                break;
            case 1: // 请求分帧返回
                processFrameReturn(command);
                break;
            case 2: // 主动推送数据
                processPush(command);
                break;
            case 3: // 请求返回，可判断是否成功
                processSendResult(command);
                break;
            case 4: // 状态变化
                processStatusChange(command);
                break;
        }
    }

    // 按模块解析返回数据后通知界面
    private void processDataReturn(PbDataCommand command) {
        int moduleID = command.mModuleID;
        int functionNO = command.mFunctionNo;
        JSONObject jsonObject = command.mJsonData;


        // Set false for market-data functions 2, 5, 10 and 999. Their results go into
        // PbHQDataManager, so the message still goes out, but without the raw jData.
        boolean notifyUI = true;

        if (moduleID == 90000) // 行情
        {
            requestSeq++;
            requestSeq %= 10000;
            if(requestSeq == 0) requestSeq = 1;

            switch (functionNO) {
                case 2:
                    PbHQDataManager.getInstance().parseStockInfoData(jsonObject);
                    notifyUI = false;
                    break;
                case 5:
                    PbHQDataManager.getInstance().parseOptionInfoData(jsonObject);
                    notifyUI = false;
                    break;
                case 10:
                    PbHQDataManager.getInstance().parseHQQuotationData(jsonObject, functionNO);
                    notifyUI = false;
                    break;
                case 999:
                    PbHQDataManager.getInstance().parseGlobalParamInfoData(jsonObject);
                    notifyUI = false;
                    break;
                default:
                    break;
            }

            // Runs for every market-data return after the switch, including function numbers the
            // switch does not parse.
            PbHQStartQueryManager.getInstance().processHQStartupQuery(command);
        }
        else if (moduleID == 90002) // 交易
        {
            // Trade returns with function 0 skip parsing but are still forwarded to the UI below.
            if (functionNO != 0) {
                PbJYDataManager.getInstance().parseJYData(jsonObject, functionNO,
                        command.mErrorcode, command.mhOwner, command.mhRecv, command.mReservid);
            }
        }
        else if (moduleID == 90005) // 自选股
        {
            PbSelfStockManager.getInstance().parseSelfStock(jsonObject);
        }

        {
            // Posted for every module, including ones with no parsing branch; routing fields,
            // errorCode (as a long) and isLastPack let the UI match the reply to its request.
            if (uiHandler != null) {
                Message message = uiHandler.obtainMessage();
                message.what = 1000;
                Bundle bundle = new Bundle();
                bundle.putInt("moduleId", moduleID);
                bundle.putInt("reservId", command.mReservid);
                bundle.putInt("owner", command.mhOwner);
                bundle.putInt("recver", command.mhRecv);
                bundle.putInt("requestNO", command.mReqNo);
                bundle.putInt("functionNO", functionNO);
                bundle.putLong("errorCode", command.mErrorcode);
                bundle.putInt("isLastPack", command.mIsLastPack);
                bundle.putInt("size", command.mJsonDataSize);
                if (notifyUI) { // 此处已解析的行情数据不再附带原始数据
                    bundle.putSerializable("jData", command.mJsonData);
                }
                message.setData(bundle);
                uiHandler.sendMessage(message);
            }
        }
    }

    /**
     * Forwards one frame of a multi-frame reply as what 1001, with allFrame and currentFrame. No
     * parsing is done; the raw jData is always attached.
     */
    private void processFrameReturn(PbDataCommand command) {
        int moduleID = command.mModuleID;

        if (moduleID == 90000) {
            requestSeq++;
            requestSeq %= 10000;
            if (requestSeq == 0) requestSeq = 1;
        }

        {
            if (uiHandler != null) {
                Message message = uiHandler.obtainMessage();
                message.what = 1001;
                Bundle bundle = new Bundle();
                bundle.putInt("moduleId", moduleID);
                bundle.putInt("reservId", command.mReservid);
                bundle.putInt("owner", command.mhOwner);
                bundle.putInt("recver", command.mhRecv);
                bundle.putInt("requestNO", command.mReqNo);
                bundle.putInt("functionNO", command.mFunctionNo);
                bundle.putInt("allFrame", command.mAllFrame);
                bundle.putInt("currentFrame", command.mCurFrame);
                bundle.putInt("size", command.mJsonDataSize);
                bundle.putSerializable("jData", command.mJsonData);
                message.setData(bundle);
                uiHandler.sendMessage(message);
            }
        }
    }

    /**
     * A message is posted only when replyPush ends up true. Market status (17) replies only if
     * parseMarketStatusData returns true, and then without data. Quotes (10, 16) are parsed and
     * sent with data. The heartbeat (0) posts nothing. Other market-data functions, all trade
     * pushes and every other module are sent with data.
     */
    private void processPush(PbDataCommand command) {
        boolean replyPush = false; // 是否通知界面，不需要界面刷新的推送不通知前端
        boolean noParam = false; // 是否不附带数据，有些推送只是数据变化，不需要传出数据
        int moduleID = command.mModuleID;
        int functionNO = command.mFunctionNo;
        JSONObject jsonObject = command.mJsonData;

        if (moduleID == 90000) {
            requestSeq++;
            requestSeq %= 10000;
            if (requestSeq == 0) requestSeq = 1;

            switch (functionNO) {
                case 17: {
                    replyPush = PbHQDataManager.getInstance().parseMarketStatusData(jsonObject);
                    noParam = true;
                    break;
                }

                case 10:
                case 16: {
                    PbHQDataManager.getInstance().parseHQQuotationData(jsonObject, functionNO);
                    replyPush = true;
                    break;
                }

                // replyPush stays false here, so noParam has no effect and heartbeats only count
                // toward requestSeq.
                case 0:{ // 心跳
                    PbLog.d("HQPUSH","heartbeat");
                    noParam = true;
                    break;
                }
                default: {
                    replyPush = true;
                    break;
                }
            }
        } else if (moduleID == 90002) {
            replyPush = true;
            PbJYDataManager.getInstance().parseJYPushData(jsonObject, functionNO, command.mErrorcode, command.mReservid);

        } else {
            replyPush = true;
        }

        if (uiHandler != null)
        {
            if (replyPush == true)
            {
                Message message = uiHandler.obtainMessage();
                message.what = 1002;
                Bundle bundle = new Bundle();
                bundle.putInt("moduleId", moduleID);
                bundle.putInt("reservId", command.mReservid);
                bundle.putInt("functionNO", functionNO);
                bundle.putInt("size", command.mJsonDataSize);
                if(!noParam) bundle.putSerializable("jData", command.mJsonData);
                message.setData(bundle);
                uiHandler.sendMessage(message);
            }
        }
    }

    /**
     * Posted as what 1003 with routing fields only; no size or jData is included.
     */
    private void processSendResult(PbDataCommand command) {
        int moduleID = command.mModuleID;
        if (moduleID == 90000) {
            requestSeq++;
            requestSeq %= 10000;
            if (requestSeq == 0) requestSeq = 1;
        }

        {
            if (uiHandler != null) {
                Message message = uiHandler.obtainMessage();
                message.what = 1003;
                Bundle bundle = new Bundle();
                bundle.putInt("moduleId", moduleID);
                bundle.putInt("reservId", command.mReservid);
                bundle.putInt("owner", command.mhOwner);
                bundle.putInt("recver", command.mhRecv);
                bundle.putInt("requestNO", command.mReqNo);
                bundle.putInt("functionNO", command.mFunctionNo);
                message.setData(bundle);
                uiHandler.sendMessage(message);
            }
        }
    }

    /**
     * Only module 90000 statuses are interpreted. For any other module noParam stays true, so the
     * what-1004 message carries no jData.
     */
    private void processStatusChange(PbDataCommand command) {
        PbLog.e("SKYTEST","processStatusChange start");
        boolean replyUI = false;
        boolean noParam = true;
        int moduleID = command.mModuleID;
        int status = command.mStatus;
        JSONObject jsonObject = command.mJsonData;

        if (moduleID == 90000) {
            requestSeq++;
            requestSeq %= 10000;
            if(requestSeq == 0) requestSeq = 1;

            switch (status) {
                case 1: { // 连接断开，必要时重连
                    replyUI = true;
                    boolean reconnect = true;
                    // An ErrID of -1000 or lower turns off reconnecting. For example, "-1001"
                    // leaves replyUI true, so the UI gets the error data. A missing or empty
                    // ErrID, or a higher code such as "-5", reconnects.
                    String errID = jsonObject != null ? jsonObject.getAsString("ErrID") : null;
                    if (errID != null && !errID.isEmpty()) {
                        int errCode = PbSTD.StringToInt(errID);
                        if (errCode <= -1000) {
                            String errText = jsonObject.getAsString("Error");
                            reconnect = false;
                        }
                    }
                    if (reconnect) {
                        if (hqModule != null
                                && hqModule.mModuleObj == null) {
                            PbPlatMainController.getInstance().queryModule(
                                    "PbModuleHQ", 0, hqModule); // 获取行情模块
                        }
                        // When the module still cannot be found, nothing is done and replyUI stays
                        // true.
                        if (hqModule.mModuleObj != null) {
                            // After a reconnect call replyUI becomes false, so the status message
                            // below goes out without data. When the token has expired, the same
                            // command is queued again for the expiry timer, under the same cap of
                            // 3 entries.
                            if(!PbGlobalData.getInstance().isCloudCertifyTokenExpired()) {
                                int ret = ((PbHQService) hqModule.mModuleObj)
                                        .HQReConnect(-1);
                                replyUI = false;
                                PbLog.d("HQREconnect");
                            }else{
                                if(statusQueue.getQueueSize() <= 2)
                                    statusQueue.enqueue(command);
                            }
                        }
                    }
                    // The what-1004 message is always posted; replyUI only decides whether jData
                    // goes with it.
                    noParam = !replyUI;
                    break;
                }

                case 2:{ // 连接中
                    PbLog.d("HQREconnect connecting");
                    break;
                }

                case 3: { // 启动活跃检测
                    startActiveCheck();
                    break;
                }

                // For each market id in "Markets" that PbHQDataManager lacks, it fetches the
                // market's JSON text from the service into one reused buffer and parses it. If
                // parsing fails, obj stays null and is still passed to parseMarketInfoData.
                case 4: { // 市场信息更新
                    if (jsonObject != null) {
                        JSONArray markets = (JSONArray) jsonObject.get("Markets");
                        if (markets != null) {
                            int count = markets.size();
                            if (hqModule != null
                                    && hqModule.mModuleObj == null) {
                                PbPlatMainController.getInstance().queryModule(
                                        "PbModuleHQ", 0, hqModule); // 获取行情模块
                            }

                            // 6 × 1024 = 6144 bytes, the most HQGetMarketInfo may write; a length
                            // of 0 or less, or a missing module, skips that market.
                            int maxSize = 6 * 1024;
                            byte[] data = new byte[maxSize];
                            for (int i = 0; i < count; i++) {
                                // Each entry is turned into text and then into an int by
                                // PbSTD.StringToInt; it is passed to the service as a short.
                                int market = PbSTD.StringToInt(markets.get(i)
                                        .toString());
                                if (PbHQDataManager.getInstance()
                                        .isMarketInfoExist(market) == false) {
                                    int len = -1;
                                    if (hqModule.mModuleObj != null) {
                                        len = ((PbHQService) hqModule.mModuleObj)
                                                .HQGetMarketInfo(data, maxSize,
                                                        (short) market);
                                    }
                                    if (len > 0) {
                                        JSONObject obj = null;
                                        try {
                                            obj = (JSONObject) JSONValue
                                                    .parse(data);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        PbHQDataManager.getInstance()
                                                .parseMarketInfoData(obj,
                                                        market);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }

                // Name tables come from the same "Markets" key and are loaded through the binary
                // path, not JSON parsing.
                case 5: { // 码表更新
                    if (jsonObject != null) {
                        JSONArray ids = (JSONArray) jsonObject.get("Markets");
                        if (ids != null) {
                            int count = ids.size();

                            if (hqModule != null
                                    && hqModule.mModuleObj == null) {
                                PbPlatMainController.getInstance().queryModule(
                                        "PbModuleHQ", 0, hqModule); // 获取行情模块
                            }

                            loadNameTablesFromNative(ids);
                        }
                    }
                    break;
                }

                // Status 20 and any status not listed above forward their raw jData to the UI.
                case 20: {
                    noParam = false;
                    break;
                }

                default: {
                    noParam = false;
                    break;
                }
            }
        }

        PbLog.e("SKYTEST","processStatusChange before send");

        // Sent once for every status command of any module.
        if (uiHandler != null) {
            {
                Message message = uiHandler.obtainMessage();
                message.what = 1004;
                Bundle bundle = new Bundle();
                bundle.putInt("moduleId", moduleID);
                bundle.putInt("reservId", command.mReservid);
                bundle.putInt("status", command.mStatus);
                bundle.putInt("size", command.mJsonDataSize);
                if (!noParam) {
                    bundle.putSerializable("jData", command.mJsonData);
                }
                message.setData(bundle);
                uiHandler.sendMessage(message);
                PbLog.e("SKYTEST","processStatusChange end send");
            }
        }
    }

    /**
     * JSON path for name tables: for each id not yet loaded, it fetches the table's JSON text into
     * a 2 × 1024 × 1024 = 2,097,152-byte buffer allocated once per call, parses it and hands the
     * result, or null on a parse failure, to parseCodeTableData, logging parse and total times.
     */
    private void parseNameTables(JSONArray names)
    {
        int count = names.size();
        long time = System.currentTimeMillis();
        int maxSize = 2 * 1024 * 1024;
        byte[] data = new byte[maxSize];
        for (int i = 0; i < count; i++) {
            int id = PbSTD.StringToInt(names.get(i).toString());
            if (!PbHQDataManager.getInstance().isNameTableExist((short) id)) {
                int len = -1;
                if (hqModule.mModuleObj != null) {
                    len = ((PbHQService) hqModule.mModuleObj)
                            .HQGetNameTable(data, maxSize, (short) id);
                }
                if (len > 0) {
                    PbLog.e("SKYTESTs", "jsonsmart: before parse");
                    long parseTime = System.currentTimeMillis();
                    JSONObject obj = null;
                    try {
                        obj = (JSONObject) JSONValue.parse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PbLog.e("SKYTESTs", "jsonsmart:" + (System.currentTimeMillis() - parseTime));
                    PbHQDataManager.getInstance().parseCodeTableData(obj, id);
                }
            }
        }
        PbLog.d("tmark"," get name table parse jsonString. time:"+(System.currentTimeMillis() - time));
    }

    /**
     * All ids are converted before any table is loaded; the logged time covers the whole batch.
     */
    private void loadNameTablesFromNative(JSONArray names)
    {
        int count = names.size();
        long time = System.currentTimeMillis();

        int[] nameids = new int[count];
        for (int i = 0; i < count; i++) {
            int id = PbSTD.StringToInt(names.get(i).toString());
            nameids[i] = id;
        }

        for (int i = 0; i < count; i++) {
            loadNameTableFromNative(nameids[i]);
        }
        PbLog.d("tmark"," get name table from native. time:"+(System.currentTimeMillis() - time));
    }

    /**
     * Ids whose table already exists are skipped. When the module is missing or
     * HQGetNameTableBinary returns 0 or less, nothing is stored and no error is reported.
     */
    private void loadNameTableFromNative(int id)
    {
        if (!PbHQDataManager.getInstance().isNameTableExist((short) id)) {
            int len = -1;
            if (hqModule.mModuleObj != null) {
                PbNameTable nameTable = new PbNameTable();
                len = ((PbHQService) hqModule.mModuleObj)
                        .HQGetNameTableBinary(nameTable, id);
                if (len > 0) {
                    PbHQDataManager.getInstance().setCodeTableDataFromNative(nameTable, id);
                }
            }
        }
    }

    /**
     * Cancelling any earlier timer keeps only one active check running when status 3 arrives more
     * than once. The new timer calls HQCheckActive first after 30 s and then every 30 s; its
     * return value is ignored.
     */
    private void startActiveCheck() {
        if (activeCheckTimer != null) {
            activeCheckTimer.cancel();
            activeCheckTimer.purge();
        }
        activeCheckTimer = new Timer();
        activeCheckTimer.schedule(new TimerTask() {
            public void run() {
                int ret = ((PbHQService) hqModule.mModuleObj)
                        .HQCheckActive(-1);
            }
        }, 30 * 1000, 30 * 1000);
    }
}
