/*
 * Stand-in for the native trade speed-test (libPoboTradeSpeed) module: keeps the callback it is
 * given and, on Start, registers its service as "PbModuleTradeSpeed" as the native side did.
 */
package com.galrero.tradespeedunit.jni;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.tradespeedunit.PbTradeSpeedModule;

public class NativeTradeSpeedModule {

    static volatile PbModuleCallbackInterface callback;
    static volatile int moduleId;
    static volatile String dataPath = "";
    private PbTradeSpeedModule listener;
    private PbAPIManagerInterface apiManager;

    public void setAPIManagerListener(PbTradeSpeedModule module, PbAPIManagerInterface manager) {
        listener = module;
        apiManager = manager;
    }

    public int Init(String path, int id, PbAPIManagerInterface manager, PbModuleCallbackInterface cb, String param) {
        apiManager = manager;
        callback = cb;
        moduleId = id;
        dataPath = path;
        return 0;
    }

    public int ModifyParam(String param) {
        return 0;
    }

    public int ReStart() {
        Stop();
        return Start();
    }

    public int Start() {
        return apiManager.RegModule("PbModuleTradeSpeed", 0, listener.getTradeSpeedService());
    }

    public int Stop() {
        return apiManager.UnRegModule("PbModuleTradeSpeed", 0, listener.getTradeSpeedService());
    }
}
