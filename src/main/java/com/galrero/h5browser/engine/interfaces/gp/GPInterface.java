/*
 * Declares calls for the module name, version and run status, session setup, and typed requests
 * sent asynchronously or synchronously, with gpReadSyncResponse taking the same type argument.
 */
package com.galrero.h5browser.engine.interfaces.gp;

public interface GPInterface {
    String gpGetModulName();

    int gpGetVersion();

    int gpGetRunStatus();

    int gpSetSessionInfo(String s);

    int gpActiveSession();

    int gpSendAsyncRequest(int type, String param);

    int gpSendSyncRequest(int type, String param);

    String gpReadSyncResponse(int type);
}
