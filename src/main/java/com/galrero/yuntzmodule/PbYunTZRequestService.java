/*
 * Lazily created shared holder of one NativeYunTZRequestService, reached through getInstance. The
 * methods fall into groups: status queries, push start and stop, local profile-message edits,
 * buffer readers that fill a caller-owned array, and owner/receiver requests that go to the cloud.
 * None of them keeps state in Java; every rule about arguments and results lives in native code.
 */
package com.galrero.yuntzmodule;

import com.galrero.yuntzmodule.jni.NativeYunTZRequestService;

/**
 * Java front for the native cloud-notice (YunTZ) service; every method forwards its arguments
 * unchanged and returns the native result. The buffer readers return the length of the text.
 */
public class PbYunTZRequestService {

    /**
     * One service object per process once getInstance has been called; nothing resets it.
     */
    private static PbYunTZRequestService instance = null;
    private NativeYunTZRequestService nativeService = null;

    public PbYunTZRequestService() {
        if (nativeService == null) {
            nativeService = new NativeYunTZRequestService();
        }
    }

    /**
     * Builds the instance without locking, so concurrent first calls could each build one; the
     * last assignment wins.
     */
    public static PbYunTZRequestService getInstance() {
        if (instance == null) {
            instance = new PbYunTZRequestService();
        }
        return instance;
    }

    /**
     * PbYunTZModule.start calls this once, when it first creates the shared service.
     */
    public int Init() {
        return nativeService.Init();
    }

    /**
     * The name string comes from native code as is; it may differ from the registered service
     * name.
     */
    public String GetModulName() {
        return nativeService.GetModulName();
    }

    public int GetVersion() {
        return nativeService.GetVersion();
    }

    public int GetRunStatus() {
        return nativeService.GetRunStatus();
    }

    /**
     * Readiness is an int from native code, not a boolean, so callers compare it themselves.
     */
    public int IsServiceReady() {
        return nativeService.IsServiceReady();
    }

    /**
     * param is passed through unparsed; its format is whatever the native module expects.
     */
    public int ModifyParam(String param) {
        return nativeService.ModifyParam(param);
    }

    /**
     * Pairs with StopPushService; nothing in Java tracks whether push is already running.
     */
    public int StartPushService(String param) {
        return nativeService.StartPushService(param);
    }

    public int StopPushService() {
        return nativeService.StopPushService();
    }

    /**
     * The add, update and delete calls edit locally held profile messages by the given text, key
     * or id.
     */
    public int AddProfileMsg(String info) {
        return nativeService.AddProfileMsg(info);
    }

    public int UpdateProfileMsg(String key, String value) {
        return nativeService.UpdateProfileMsg(key, value);
    }

    public int DeleteProfileMsg(String info) {
        return nativeService.DeleteProfileMsg(info);
    }

    /**
     * Marks one message, named by msgId, as read.
     */
    public int UpdateReaded(String msgId) {
        return nativeService.UpdateReaded(msgId);
    }

    /**
     * level picks which latest-message slot is updated; GetLatestMsg reads it back with the same
     * level.
     */
    public int UpdateLatestMsg(String msgId, int level) {
        return nativeService.UpdateLatestMsg(msgId, level);
    }

    /**
     * Caller supplies the array and its capacity. Only the first returned-count bytes of buffer
     * hold the text, so decode just that many.
     */
    public int GetLatestMsg(byte[] buffer, int bufferlen, int level) {
        return nativeService.GetLatestMsg(buffer, bufferlen, level);
    }

    /**
     * Counts come straight from native code; GetUnReadMsgCountByType narrows the count to one
     * type.
     */
    public int GetUnReadMsgCount() {
        return nativeService.GetUnReadMsgCount();
    }

    public int GetUnReadMsgCountByType(int type) {
        return nativeService.GetUnReadMsgCountByType(type);
    }

    public int GetProFileMsg(byte[] buffer, int bufferlen, String msgId) {
        return nativeService.GetProFileMsg(buffer, bufferlen, msgId);
    }

    /**
     * Another buffer reader: same array, capacity and returned-length rule as GetLatestMsg.
     */
    public int LoadProFileMsg(byte[] buffer, int bufferlen, int type, String data) {
        return nativeService.LoadProFileMsg(buffer, bufferlen, type, data);
    }

    public int LoadProfileTypeMsg(byte[] buffer, int bufferlen, int typeFlag, int type, String path) {
        return nativeService.LoadProfileTypeMsg(buffer, bufferlen, typeFlag, type, path);
    }

    public int LoadProfileTypesMsg(byte[] buffer, int bufferlen, String info) {
        return nativeService.LoadProfileTypesMsg(buffer, bufferlen, info);
    }

    public int LoadHDMsgTypes(byte[] buffer, int bufferlen, int type) {
        return nativeService.LoadHDMsgTypes(buffer, bufferlen, type);
    }

    /**
     * Takes no filter; everything selected is written into the caller's buffer.
     */
    public int LoadHDMsgDivdTypes(byte[] buffer, int bufferlen) {
        return nativeService.LoadHDMsgDivdTypes(buffer, bufferlen);
    }

    public int LoadOffLineMsg(byte[] buffer, int bufferlen) {
        return nativeService.LoadOffLineMsg(buffer, bufferlen);
    }

    public int GetMsgTypeById(byte[] buffer, int bufferlen, int msgType) {
        return nativeService.GetMsgTypeById(buffer, bufferlen, msgType);
    }

    /**
     * type and data together select which received message ids are written into buffer.
     */
    public int GetReceivedMsgIdsByType(byte[] buffer, int bufferlen, int type, String data) {
        return nativeService.GetReceivedMsgIdsByType(buffer, bufferlen, type, data);
    }

    public int CheckTodayMsgTypes() {
        return nativeService.CheckTodayMsgTypes();
    }

    /**
     * Takes owner and receiver like the Cloud calls below, rather than a buffer, so its result is
     * an immediate status.
     */
    public int GetMsgInfoById(int owner, int receiver, String info) {
        return nativeService.GetMsgInfoById(owner, receiver, info);
    }

    public int HandleMsgHistoryQuery(int owner, int receiver, int type, String info) {
        return nativeService.HandleMsgHistoryQuery(owner, receiver, type, info);
    }

    /**
     * The Cloud* calls all take owner and receiver first; each returns only the native call's
     * immediate status.
     */
    public int CloudRequestMsgTypeQuery(int owner, int receiver) {
        return nativeService.CloudRequestMsgTypeQuery(owner, receiver);
    }

    public int CloudRequestBindingEquipment(int owner, int receiver, int type) {
        return nativeService.CloudRequestBindingEquipment(owner, receiver, type);
    }

    /**
     * read is the only boolean argument in this class and is passed through unchanged.
     */
    public int CloudRequestOffLineMsg(int owner, int receiver, int type, boolean read) {
        return nativeService.CloudRequestOffLineMsg(owner, receiver, type, read);
    }

    public int CloudRequestInquire(int owner, int receiver) {
        return nativeService.CloudRequestInquire(owner, receiver);
    }

    /**
     * userId, password and phoneType are passed as plain Strings.
     */
    public int CloudRequestBindOtherAccount(int owner, int receiver, String userId, int vipType, String password, int departId, String phoneType) {
        return nativeService.CloudRequestBindOtherAccount(owner, receiver, userId, vipType, password, departId, phoneType);
    }

    public int CloudRequestOtherAccountBindRelateQuery(int owner, int receiver, String userId, String password) {
        return nativeService.CloudRequestOtherAccountBindRelateQuery(owner, receiver, userId, password);
    }

    /**
     * time and date are both passed as text; no format is checked here.
     */
    public int CloudReportOnMsgReadedStatus(int owner, int receiver, String time, String date) {
        return nativeService.CloudReportOnMsgReadedStatus(owner, receiver, time, date);
    }
}
