/*
 * Lazily created shared holder of one NativeUpdateService. getInstance builds it on first call
 * without locking. Each method is a single pass-through, so argument checking and result meaning
 * belong entirely to native code.
 */
package com.galrero.updatemodule;

import com.galrero.updatemodule.jni.NativeUpdateService;

/**
 * Java front for the native upgrade service; every method forwards its arguments unchanged and
 * returns the native result. The Request* calls answer through the module callback.
 */
public class PbUpdateService {

    private static PbUpdateService instance = null;
    private NativeUpdateService nativeService = null;

    public PbUpdateService() {
        if (nativeService == null) {
            nativeService = new NativeUpdateService();
        }
    }

    /**
     * Concurrent first calls could each build an instance; the last assignment wins.
     */
    public static PbUpdateService getInstance() {
        if (instance == null) {
            instance = new PbUpdateService();
        }
        return instance;
    }

    /**
     * PbUpdateModule.start calls this once, when it first creates the shared service.
     */
    public int Init() {
        return nativeService.Init();
    }

    /**
     * bufferlen is passed as given, independently of buffer.length; the caller owns the array.
     */
    public int GetUpdateAppInfo(byte[] buffer, int bufferlen, String json) {
        return nativeService.GetUpdateAppInfo(buffer, bufferlen, json);
    }

    /**
     * mode is handed to native code without any range check here.
     */
    public int BeginUpdate(int mode, String json) {
        return nativeService.BeginUpdate(mode, json);
    }

    public int EndUpdate(String json) {
        return nativeService.EndUpdate(json);
    }

    public int ResetUpdateStep(String json) {
        return nativeService.ResetUpdateStep(json);
    }

    /**
     * The int returned is only the immediate native status; the answer itself comes later through
     * the module callback.
     */
    public int RequestVersionCheck(int owner, int receiver, String json) {
        return nativeService.RequestVersionCheck(owner, receiver, json);
    }

    /**
     * Same owner/receiver pattern as RequestVersionCheck: immediate status now, answer later.
     */
    public int RequestDownloadResource(int owner, int receiver, String json) {
        return nativeService.RequestDownloadResource(owner, receiver, json);
    }

    public int RequestUpdateResource(int owner, int receiver, String json) {
        return nativeService.RequestUpdateResource(owner, receiver, json);
    }

    public int RequestUpdateFeedback(int owner, int receiver, String json) {
        return nativeService.RequestUpdateFeedback(owner, receiver, json);
    }
}
