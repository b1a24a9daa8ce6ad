/*
 * Registers the device with the XG push library and reports device, push and broker details to the
 * cloud push module. initPush is the entry point. It registers when push is enabled by the global
 * XG configuration, and the success callback stores the token and reports again. Separately, it
 * reports once after a login name exists. The public flags registered, loginReported and
 * tokenSynced are shared state between these calls and decide when initPush has nothing left to
 * do.
 */
package com.galrero.pbmobile.ytz;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.yuntzmodule.PbYunTZRequestService;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.Map;

/**
 * 系统参数管理类  管理腾讯移动推送的注册及用户信息上报
 */
public class PbYTZSystemParamManager {

    /**
     * Set only in the registration success callback, so every initPush call before then starts
     * another registration.
     */
    public boolean registered = false;
    public String deviceToken = null;
    public boolean loginReported = false;
    /**
     * Becomes true only when a report actually included a non-empty device token.
     */
    public boolean tokenSynced = false;
    private Map<String, String> xgConfig;
    private boolean pushEnabled;
    /**
     * Volatile, so the double-checked creation in getInstance never publishes a partly built
     * instance.
     */
    private volatile static PbYTZSystemParamManager instance = null;
    private PbModuleObject moduleObject;

    private PbYTZSystemParamManager() {
        try {
            xgConfig = PbGlobalData.getInstance().getXgConfigInfo();
            if (xgConfig != null) {
                // Push stays disabled when the configuration is absent or construction throws,
                // because the caught exception leaves pushEnabled false.
                pushEnabled = xgConfig.get("enable").equalsIgnoreCase("true");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PbYTZSystemParamManager getInstance() {
        if (instance == null) {
            synchronized (PbYTZSystemParamManager.class) {
                if (instance == null) {
                    instance = new PbYTZSystemParamManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns early once the token has been sent and the login has been reported. It registers with the push service when enabled
     * and configured, and separately reports parameters once after a login name exists.
     */
    public void initPush() {
        if(tokenSynced && loginReported) {
            return;
        }

        if(!registered && pushEnabled && xgConfig != null && xgConfig.size() > 0) {
            Context context = PbGlobalData.getInstance().getContext();
            XGIOperateCallback xgIOperateCallback = new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    PbLog.d("TPush", "消息中心注册成功，设备token为：" + data);
                    deviceToken = (String) data;
                    registered = true;
                    // Reporting again here sends the new token, which is what lets tokenSynced,
                    // and so the early return in initPush, become true.
                    reportSystemParams();

                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    String tips = "消息中心注册失败，错误码：" + errCode + ",错误信息：" + msg;

                }
            };
            XGPushConfig.setAccessKey(context, xgConfig.get("accesskey"));
            // Access id and key come straight from the global XG configuration map.
            XGPushConfig.setAccessId(context, PbSTD.StringToLong(xgConfig.get("accessid")));
            XGPushConfig.enableDebug(context, false);
            XGPushManager.registerPush(context, xgIOperateCallback);
        }

        // loginReported is set even when reportSystemParams found no module and sent nothing.
        if (!loginReported && !TextUtils.isEmpty(PbGlobalData.getInstance().getLoginName())) {
            reportSystemParams();
            loginReported = true;
        }

    }

    /**
     * Builds a JSON object with four numbered sections, each a list serialized to a string, and
     * sends it through ModifyParam on the cloud push module.
     */
    public void reportSystemParams() {
        Context context = PbGlobalData.getInstance().getContext();
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        // The holder object is cached; the module lookup is repeated on each call until it fills
        // mModuleObj.
        if (moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleYunTZ", 0, moduleObject);
        }
        // If the module cannot be resolved, nothing is sent and tokenSynced keeps its value.
        if (moduleObject.mModuleObj != null) {

            PbJSONArray transDataList = new PbJSONArray();
            PbJSONObject transData = new PbJSONObject();
            transData.put("1", "100", false);
            transData.put("2", "0", false);
            transDataList.add(transData.getString());

            PbJSONArray deviceInfoList = new PbJSONArray();
            PbJSONObject deviceInfo = new PbJSONObject();
            String deviceId = PbActivityUtils.getDeviceId(context);
            deviceId = deviceId.length() > 32 ? deviceId.substring(0, 32) : deviceId; // 截取前32位
            deviceInfo.put("1", deviceId, false);
            deviceInfo.put("2", "2", false);
            deviceInfo.put("3", "android", false);
            deviceInfoList.add(deviceInfo.getString());

            PbJSONArray pushInfoList = new PbJSONArray();
            PbJSONObject pushInfo = new PbJSONObject();
            pushInfo.put("2", "5090002", false);
            // Before registration succeeds, the report goes out without field 3, so tokenSynced
            // stays false.
            if (!TextUtils.isEmpty(deviceToken)) {
                pushInfo.put("3", deviceToken, false);
                tokenSynced = true;
            }
            pushInfo.put("4", "2", false);
            // The version is sent as an empty string if the package lookup fails.
            String version = "";
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            pushInfo.put("5", version, false);

            PbJSONArray brokerInfoList = new PbJSONArray();
            PbJSONObject brokerInfo = new PbJSONObject();
            brokerInfo.put("2", "2", false);
            // A guest login sends the JG account in field 3; otherwise the login name is sent.
            if(PbGlobalData.getInstance().isGuestLogin()){
                brokerInfo.put("3", PbGlobalData.getInstance().getJGAccount(), false);
                PbLog.d("YTZ", "jgAccount : " + PbGlobalData.getInstance().getJGAccount());
            }else{
                brokerInfo.put("3", PbGlobalData.getInstance().getLoginName(), false);
                PbLog.d("YTZ", "loginName : " + PbGlobalData.getInstance().getLoginName());
            }
            brokerInfo.put("4", PbGlobalData.getInstance().getJGID(), false);
            brokerInfoList.add(brokerInfo.getString());

            PbJSONObject baseInfo = new PbJSONObject();
            // Each sub-list is serialized to a string before it is nested under its numeric key in
            // the base object.
            pushInfoList.add(pushInfo.getString());
            baseInfo.put("1", transDataList.getString(), true);
            baseInfo.put("101", deviceInfoList.getString(), true);
            baseInfo.put("102", pushInfoList.getString(), true);
            baseInfo.put("103", brokerInfoList.getString(), true);

            String params = baseInfo.toJSONString();
            // The module's return code is only logged; a failed report is not retried here.
            int ret = ((PbYunTZRequestService) (moduleObject.mModuleObj)).ModifyParam(params);

            PbLog.d("YTZ", "ret : " + ret);
        }
    }
}
