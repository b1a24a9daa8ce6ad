/*
 * Exposes the cloud-notification service, found by module name through PbH5Utils.queryModule, to
 * page JavaScript. Each JavascriptInterface method first checks isModuleAvailable; when that fails
 * it returns a fixed result without touching the service: "" for strings, -1 for ints, and nothing
 * for void methods. Int methods forward their arguments and return the service's int unchanged.
 * String queries fill a byte array, call the service a second time with a realLen+1 array whenever
 * the first call returns a positive length, and convert the last array with PbH5Utils.getValidStr.
 * ytzGetProFileMsg also cancels the system notification that PbYTZNotificationQueue recorded for
 * the requested message.
 */
package com.galrero.h5browser.engine.impl;

import android.app.NotificationManager;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.galrero.h5browser.engine.interfaces.ytz.YTZInterface;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.yuntzmodule.PbYunTZRequestService;

/**
 * Built with the owning PbEngine, whose mOwner and mReceiver fields are read by every cloud
 * request below; getCurrentModuleEnum reports it as the YTZ module.
 */
class PbYTZImpl extends PbBaseModule<PbYunTZRequestService> implements YTZInterface {

    /**
     * Resolved once in the constructor and never reassigned, so every call uses the same service
     * object; methods dereference it only after isModuleAvailable passes.
     */
    private final PbYunTZRequestService requestService;

    PbYTZImpl(PbEngine engine) {
        super(engine);
        // Casting a null lookup result yields null, while a non-null object of another type throws
        // ClassCastException here, during construction.
        requestService = (PbYunTZRequestService) PbH5Utils.queryModule("PbModuleYunTZ");
    }
    /**
     * 获取模块名称
     */
    @JavascriptInterface
    @Override
    public String ytzGetModulName() {
        // Same guard pattern as every method below: String methods answer "", int methods -1, and
        // void methods simply return.
        if (!isModuleAvailable()) return "";
        return requestService.GetModulName();
    }
    /**
     * 获取版本
     */
    @JavascriptInterface
    @Override
    public int ytzGetVersion() {
        if (!isModuleAvailable()) return -1;
        return requestService.GetVersion();
    }
    /**
     * 获取RunStatus
     */
    @JavascriptInterface
    @Override
    public int getYTZRunStatus() {
        if (!isModuleAvailable()) return -1;
        return requestService.GetRunStatus();
    }
    /**
     * 检查服务是否已经准备好
     */
    @JavascriptInterface
    @Override
    public int ytzIsServiceReady() {
        if (!isModuleAvailable()) return -1;
        return requestService.IsServiceReady();
    }
    /**
     * 修订一个参数
     */
    @JavascriptInterface
    @Override
    public int ytzModifyParam(String value) {
        if (!isModuleAvailable()) return -1;
        return requestService.ModifyParam(value);
    }
    /**
     * 修改最新消息
     */
    @JavascriptInterface
    @Override
    public int ytzUpdateLatestMsg(String strMsgId, int nLevel) {
        if (!isModuleAvailable()) return -1;
        return requestService.UpdateLatestMsg(strMsgId, nLevel);
    }
    /**
     * The annotations and Javadoc apply to ytzGetLatestMsg below; the annotation placed before the
     * doc comment still marks it for the JavaScript bridge.
     */
    @JavascriptInterface
    /**
     * 获取收到的最新消息的ID
     */
    @Override
    public String ytzGetLatestMsg(int nLevel) {
        if (!isModuleAvailable()) return "";
        // This two-pass read is shared by every String query in this class. The service fills a
        // 3000-byte array and returns an int. A positive return is taken as the needed length, and
        // the call is repeated; for example, a return of 4200 leads to a 4201-byte second array.
        // On zero or a negative return, the first 3000-byte array is what gets converted.
        byte[] dataBuffer = new byte[3000];
        int realLen = requestService.GetLatestMsg(dataBuffer, dataBuffer.length, nLevel);
        if (realLen > 0) {
            // The second array is sized from realLen even when that is below 3000, so the second
            // call always writes into a fresh array exactly one byte longer than the reported
            // length.
            dataBuffer = new byte[realLen + 1];
            requestService.GetLatestMsg(dataBuffer, dataBuffer.length, nLevel);
        }
        // getValidStr receives whichever array the last service call filled.
        return PbH5Utils.getValidStr(dataBuffer);
    }

    /**
     * 添加一条消息
     */
    @JavascriptInterface
    @Override
    public int ytzAddProfileMsg(String pInfo) {
        if (!isModuleAvailable()) return -1;
        return requestService.AddProfileMsg(pInfo);
    }
    /**
     * 获取未读消息数
     */
    @JavascriptInterface
    @Override
    public int ytzGetUnReadMsgCount() {
        if (!isModuleAvailable()) return -1;
        return requestService.GetUnReadMsgCount();
    }
    /**
     * 按类型获取未读消息数
     */
    @JavascriptInterface
    @Override
    public int ytzGetUnReadMsgCountByType(int pType) {
        if (!isModuleAvailable()) return -1;
        return requestService.GetUnReadMsgCountByType(pType);
    }
    /**
     * 加载指定类型的消息
     */
    @JavascriptInterface
    @Override
    public String ytzLoadProFileMsg(int pType, String pData) {
        if (!isModuleAvailable()) return "";
        byte[] dataBuffer = new byte[3000];
        // Same two-pass read, with pType and pData passed unchanged to both calls, so both calls
        // must describe the same result.
        int realLen = requestService.LoadProFileMsg(dataBuffer, dataBuffer.length, pType, pData);
        if (realLen > 0) {
            dataBuffer = new byte[realLen + 1];
            requestService.LoadProFileMsg(dataBuffer, dataBuffer.length, pType, pData);
        }
        return PbH5Utils.getValidStr(dataBuffer);
    }

    /**
     * 加载消息类型
     */
    @JavascriptInterface
    @Override
    public String ytzLoadHDMsgTypes(int pType) {
        if (!isModuleAvailable()) return "";
        byte[] dataBuffer = new byte[3000];
        // Same two-pass read keyed only by pType.
        int realLen = requestService.LoadHDMsgTypes(dataBuffer, dataBuffer.length, pType);
        if (realLen > 0) {
            dataBuffer = new byte[realLen + 1];
            requestService.LoadHDMsgTypes(dataBuffer, dataBuffer.length, pType);
        }
        return PbH5Utils.getValidStr(dataBuffer);
    }

    /**
     * 查询指定类型的已收消息ID
     */
    @JavascriptInterface
    @Override
    public String ytzGetReceivedMsgIds(int pType, String pData) {
        if (!isModuleAvailable()) return "";
        byte[] dataBuffer = new byte[3000];
        // Same two-pass read; the JavaScript name differs from the service method
        // GetReceivedMsgIdsByType it calls.
        int realLen = requestService.GetReceivedMsgIdsByType(dataBuffer, dataBuffer.length, pType, pData);
        if (realLen > 0) {
            dataBuffer = new byte[realLen + 1];
            requestService.GetReceivedMsgIdsByType(dataBuffer, dataBuffer.length, pType, pData);
        }
        return PbH5Utils.getValidStr(dataBuffer);
    }


    /**
     * 获取指定信息
     */
    @JavascriptInterface
    @Override
    public String ytzGetProFileMsg(String pInfo) {
        if (!isModuleAvailable()) return "";
        byte[] dataBuffer = new byte[3000];
        // Same two-pass read keyed by pInfo, which is also the message id looked up for the
        // notification below.
        int realLen = requestService.GetProFileMsg(dataBuffer, dataBuffer.length, pInfo);
        if (realLen > 0) {
            dataBuffer = new byte[realLen + 1];
            requestService.GetProFileMsg(dataBuffer, dataBuffer.length, pInfo);
        }
        // 删除通知
        NotificationManager notManager = (NotificationManager)PbGlobalData.getInstance().getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The queue looks up pInfo case-insensitively. When pInfo was never queued, or its slot
        // has since been reused by a newer message, the lookup returns -1, and that value is what
        // gets passed to cancel.
        int notificationId = PbYTZNotificationQueue.getInstance().getNotificationId(pInfo);
        // Cancelling happens on every call that passes the availability check, so reading a
        // message's text also clears its system notification, whatever the service returned.
        notManager.cancel(notificationId);

        return PbH5Utils.getValidStr(dataBuffer);
    }
    /**
     * 加载指定类型的消息
     */
    @JavascriptInterface
    @Override
    public String ytzLoadProfileTypeMsg(int pTypeFlag, int pType, String LogFilePath) {
        if (!isModuleAvailable()) return "";
        byte[] dataBuffer = new byte[3000];
        // Same two-pass read; all three arguments, including LogFilePath, are repeated on the
        // second call.
        int realLen = requestService.LoadProfileTypeMsg(dataBuffer, dataBuffer.length, pTypeFlag, pType, LogFilePath);
        if (realLen > 0) {
            dataBuffer = new byte[realLen+1];
            requestService.LoadProfileTypeMsg(dataBuffer, dataBuffer.length, pTypeFlag, pType, LogFilePath);
        }
        return PbH5Utils.getValidStr(dataBuffer);
    }
    /**
     * 加载多个类型的消息
     */
    @JavascriptInterface
    @Override
    public String ytzLoadProfileTypesMsg(String pInfo) {
        if (!isModuleAvailable()) return "";
        byte[] dataBuffer = new byte[3000];
        // Same two-pass read keyed by pInfo.
        int realLen = requestService.LoadProfileTypesMsg(dataBuffer, dataBuffer.length, pInfo);
        if (realLen > 0) {
            dataBuffer = new byte[realLen+1];
            requestService.LoadProfileTypesMsg(dataBuffer, dataBuffer.length, pInfo);
        }
        return PbH5Utils.getValidStr(dataBuffer);
    }
    /**
     * 更新消息
     */
    @JavascriptInterface
    @Override
    public void ytzUpdateProfileMsg(String pKey, String pValue) {
        if (!isModuleAvailable()) return ;
        // Void bridge methods discard whatever the service returns, so scripts get no status back.
        requestService.UpdateProfileMsg(pKey, pValue);
    }

    /**
     * 更新消息的已读状态
     */
    @JavascriptInterface
    @Override
    public void ytzUpdateReaded(String pMsgTime) {
        if (!isModuleAvailable()) return ;
        requestService.UpdateReaded(pMsgTime);
    }

    /**
     * 根据ID获取资讯类型
     */
    @JavascriptInterface
    @Override
    public String ytzGetMsgType(int pMsgType) {
        if (!isModuleAvailable()) return "";
        byte[] dataBuffer = new byte[3000];
        // Same two-pass read keyed by the numeric message type.
        int realLen = requestService.GetMsgTypeById(dataBuffer, dataBuffer.length, pMsgType);
        if (realLen > 0) {
            dataBuffer = new byte[realLen+1];
            requestService.GetMsgTypeById(dataBuffer, dataBuffer.length, pMsgType);
        }
        return PbH5Utils.getValidStr(dataBuffer);
    }
    /**
     * 校验今日消息类型
     */
    @JavascriptInterface
    @Override
    public int ytzCheckTodayMsgTypes() {
        if (!isModuleAvailable()) return -1;
        return requestService.CheckTodayMsgTypes();
    }
    /**
     * 加载消息类型分组
     */
    @JavascriptInterface
    @Override
    public String ytzLoadHDMsgDivdTypes() {
        if (!isModuleAvailable()) return "";
        byte[] dataBuffer = new byte[3000];
        // Same two-pass read with no arguments beyond the array and its length.
        int realLen = requestService.LoadHDMsgDivdTypes(dataBuffer, dataBuffer.length);
        if (realLen > 0) {
            dataBuffer = new byte[realLen+1];
            requestService.LoadHDMsgDivdTypes(dataBuffer, dataBuffer.length);
        }
        return PbH5Utils.getValidStr(dataBuffer);
    }

    /**
     * 请求历史消息
     */
    @JavascriptInterface
    @Override
    public int ytzHandleMsgHistoryQuery(int pType, String pInfo) {
        if (!isModuleAvailable()) return -1;
        // The engine's mOwner and mReceiver go ahead of the script's arguments; the returned int
        // is the service's own code, not the query result itself.
        return requestService.HandleMsgHistoryQuery(engine.mOwner, engine.mReceiver, pType, pInfo);
    }

    /**
     * 根据ID获取消息
     */
    @JavascriptInterface
    @Override
    public int ytzGetMsgInfo(String pInfo) {
        if (!isModuleAvailable()) return -1;
        return requestService.GetMsgInfoById(engine.mOwner, engine.mReceiver, pInfo);
    }

    /**
     * 请求消息类型查询
     */
    @JavascriptInterface
    @Override
    public int ytzCloudRequestBindingEquipmentMsgQuery() {
        if (!isModuleAvailable()) return -1;
        // Calls CloudRequestMsgTypeQuery, the same service method as ytzCloudRequestMsgTypeQuery
        // below, so the two script entry points send identical requests.
        return requestService.CloudRequestMsgTypeQuery(engine.mOwner, engine.mReceiver);
    }

    /**
     * 请求绑定推送设备
     */
    @JavascriptInterface
    @Override
    public void ytzCloudRequestBindingEquipment(int pMsgType) {
        if (!isModuleAvailable()) return ;
        // As with the other void methods, any result from the binding request is dropped.
        requestService.CloudRequestBindingEquipment(engine.mOwner, engine.mReceiver, pMsgType);
    }


    /**
     * 请求离线消息
     */
    @JavascriptInterface
    @Override
    public int ytzCloudRequestOffLineMsg(int pType, boolean pRead) {
        if (!isModuleAvailable()) return -1;
        // pRead is passed straight through with pType after the engine's owner and receiver.
        return requestService.CloudRequestOffLineMsg(engine.mOwner, engine.mReceiver, pType, pRead);
    }
    /**
     * 发起查询请求
     */
    @JavascriptInterface
    @Override
    public int ytzCloudRequestInquire() {
        if (!isModuleAvailable()) return -1;
        return requestService.CloudRequestInquire(engine.mOwner, engine.mReceiver);
    }
    /**
     * 查询支持的消息类型列表
     */
    @JavascriptInterface
    @Override
    public int ytzCloudRequestMsgTypeQuery() {
        if (!isModuleAvailable()) return -1;
        return requestService.CloudRequestMsgTypeQuery(engine.mOwner, engine.mReceiver);
    }
    /**
     * 请求绑定资讯账号
     */
    @JavascriptInterface
    @Override
    public int ytzCloudRequestBindOtherAccount(String pUserID, int pVipType, String pPassWord, int pDepartId,
                                               String pPhoneType) {
        if (!isModuleAvailable()) return -1;
        // The five script arguments are forwarded in their declared order after the engine's owner
        // and receiver.
        return requestService.CloudRequestBindOtherAccount(engine.mOwner, engine.mReceiver, pUserID, pVipType, pPassWord,
                pDepartId, pPhoneType);
    }

    /**
     * 绑定到其他帐号的帐号捆绑关系检查
     */
    @JavascriptInterface
    @Override
    public int ytzCloudRequestOtherAccountBindRelateQuery(String pUserID, String pPassWord) {
        if (!isModuleAvailable()) return -1;
        return requestService.CloudRequestOtherAccountBindRelateQuery(engine.mOwner, engine.mReceiver, pUserID, pPassWord);
    }

    /**
     * 上报消息的查看状态
     */
    @JavascriptInterface
    @Override
    public int ytzCloudReportOnMsgReadedStatus(String pTime, String pDate) {
        if (!isModuleAvailable()) return -1;
        // The read status is reported through the engine's owner and receiver, with pTime and
        // pDate passed as given.
        return requestService.CloudReportOnMsgReadedStatus(engine.mOwner, engine.mReceiver, pTime, pDate);
    }

    /**
     * 删除指定消息
     */
    @JavascriptInterface
    @Override
    public int ytzDeleteProfileMsg(String pInfo) {
        if (!isModuleAvailable()) return -1;
        // Deletes through the service only; unlike ytzGetProFileMsg, no system notification is
        // cancelled here.
        return requestService.DeleteProfileMsg(pInfo);
    }
    /**
     * 加载离线消息
     */
    @JavascriptInterface
    @Override
    public String ytzLoadOffLineMsg() {
        if (!isModuleAvailable()) return "";
        byte[] dataBuffer = new byte[3000];
        // Same two-pass read as the other String queries.
        int realLen = requestService.LoadOffLineMsg(dataBuffer, dataBuffer.length);
        if (realLen > 0) {
            dataBuffer = new byte[realLen+1];
            requestService.LoadOffLineMsg(dataBuffer, dataBuffer.length);
        }
        return PbH5Utils.getValidStr(dataBuffer);
    }

    @Override
    protected PbMODULE_NAME getCurrentModuleEnum() {
        // Tells PbBaseModule which module enum this bridge represents.
        return PbMODULE_NAME.YTZ;
    }
}
