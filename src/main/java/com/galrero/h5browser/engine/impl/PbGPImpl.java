/*
 * Script-callable bridge to the general service. Each method checks isModuleAvailable, then passes
 * the call to the PbGeneralService found under the module name PbModulePBGP, and it returns "" or
 * -1 when the module is not available. Request payloads are sent with their encoded byte length,
 * and async requests also carry the engine's owner and receiver. Sync responses are read into a
 * byte buffer and turned into a string with trailing zeros removed.
 */
package com.galrero.h5browser.engine.impl;

import android.webkit.JavascriptInterface;

import com.galrero.generalmodule.PbGeneralService;
import com.galrero.h5browser.engine.interfaces.gp.GPInterface;

public class PbGPImpl extends PbBaseModule<PbGeneralService> implements GPInterface {

    private final PbGeneralService generalService;
    /**
     * Size of the first read attempt in gpReadSyncResponse.
     */
    private final int bufferSize = 3000;
    public boolean mbPagerShow = true;

    protected PbGPImpl(PbEngine engine) {
        super(engine);
        // Looked up once at construction, and the cast assumes the platform returns a
        // PbGeneralService for this name.
        generalService = (PbGeneralService) PbH5Utils.queryModule("PbModulePBGP");
    }

    @JavascriptInterface
    @Override
    public String gpGetModulName() {
        return isModuleAvailable() ? generalService.GetModulName() : "";
    }

    @JavascriptInterface
    @Override
    public int gpGetVersion() {
        return isModuleAvailable() ? generalService.GetVersion() : -1;
    }

    @JavascriptInterface
    @Override
    public int gpGetRunStatus() {
        return isModuleAvailable() ? generalService.GetRunStatus() : -1;

    }

    @JavascriptInterface
    @Override
    public int gpSetSessionInfo(String s) {
        return isModuleAvailable() ? generalService.PBGPSetSessionInfo(s) : -1;

    }

    @JavascriptInterface
    @Override
    public int gpActiveSession() {
        return isModuleAvailable() ? generalService.PBGPActiveSession() :-1;
    }

    @JavascriptInterface
    @Override
    public int gpSendAsyncRequest(int type, String param) {

        if (!isModuleAvailable()) {
            return -1;
        }
        int length = 0;
        if (param != null && !param.isEmpty()) {
            // Uses the platform default charset, so a multi-byte character counts more than once.
            // "abc" gives 3, while a null or empty param gives 0.
            length = param.getBytes().length;
        }
        return generalService.PBGPSendAsyncRequest(engine.mOwner, engine.mReceiver, type, param, length);
    }

    @JavascriptInterface
    @Override
    public int gpSendSyncRequest(int type, String param) {

        if (!isModuleAvailable()) {
            return -1;
        }
        int length = 0;
        if (param != null && !param.isEmpty()) {
            length = param.getBytes().length;
        }
        return generalService.PBGPSendSyncRequest(type, param, length);
    }

    @JavascriptInterface
    @Override
    public String gpReadSyncResponse(int type) {
        if (!isModuleAvailable()) {
            return "";
        }
        String response = "";
        // A fresh zeroed buffer for each call, so any bytes the service leaves unwritten are zero.
        byte[] buffer = new byte[bufferSize];
        int dataLen = generalService.PBGPReadSyncResponse(type, buffer, bufferSize);
        // When the first read reports a positive length, the response is read again into a buffer
        // one byte longer than that length, so the extra byte stays zero.
        if (dataLen > 0) {
            // 缓冲区不足时按返回的长度重新读取
            buffer = new byte[dataLen + 1];
            generalService.PBGPReadSyncResponse(type, buffer, dataLen + 1);
        }
        // Trailing zero bytes are dropped, and a buffer of all zeros yields "".
        response = PbH5Utils.getValidStr(buffer);
        return response;
    }

    @Override
    protected PbMODULE_NAME getCurrentModuleEnum() {
        return PbMODULE_NAME.GP;
    }
}
