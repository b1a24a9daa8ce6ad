/*
 * Starts and stops the cloud push service through the module that is looked up once, when the
 * singleton is built. startPush sends the cloud-certify user id, broker id and token as one JSON
 * string and keeps the returned code in lastPushResult. Start and stop both do nothing unless
 * cloud trade support was reported at construction, and that flag is never re-read afterwards.
 */
package com.galrero.pbmobile.ytz;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import net.minidev.json.JSONObject;

/**
 * 云推送服务的启动与停止
 */
public class PbYTZDataPushManager {

    /**
     * Return code of the most recent StartPushService call; it is not updated by stopPush.
     */
    int lastPushResult;
    boolean cloudTradeSupported = false;

    private static PbYTZDataPushManager instance;
    private PbYunTZRequestService requestService;

    private PbYTZDataPushManager() {
        requestService = (PbYunTZRequestService) PbH5Utils.queryModule("PbModuleYunTZ");
        cloudTradeSupported = PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1);
    }

    /**
     * Synchronized, so concurrent first calls still build only one instance and query the module
     * only once.
     */
    public static synchronized PbYTZDataPushManager getInstance() {
        if (instance == null) {
            instance = new PbYTZDataPushManager();
        }
        return instance;
    }

    public void startPush() {
        if (cloudTradeSupported) {
            String userId = PbSTD.LongtoString(PbGlobalData.getInstance().getCloudCertifyUserId());
            String brokerId = PbGlobalData.getInstance().getJGID();
            String token = PbGlobalData.getInstance().getCloudCertifyToken();

            JSONObject json = new JSONObject();

            json.put("UserID", userId);
            json.put("BrokerID", brokerId);
            json.put("Token", token);
            json.put("Platform", "ANDROID");
            json.put("Method", "1");

            // Only the start result is kept; stopPush discards the code from stopPushService.
            lastPushResult = startPushService(json.toJSONString());
        }
    }

    public void stopPush() {
        if (cloudTradeSupported) {
            stopPushService();
        }

    }

    public int startPushService(String param) {
        return requestService.StartPushService(param);
    }

    public int stopPushService() {
        return requestService.StopPushService();
    }

}
