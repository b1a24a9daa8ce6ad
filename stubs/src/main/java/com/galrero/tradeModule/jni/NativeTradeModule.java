/*
 * Stand-in for the native trade module: keeps the callback it is given and, on Start, registers
 * its service as "PbModuleTrade" as the native side did.
 */
package com.galrero.tradeModule.jni;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.tradeModule.PbTradeModule;
import com.galrero.tradeModule.PbTradeRequestService;

public class NativeTradeModule {

    static volatile PbModuleCallbackInterface callback;
    static volatile int moduleId;
    static volatile String dataPath = "";
    private PbTradeModule listener;
    private PbAPIManagerInterface apiManager;

    public void setAPIManagerListener(PbTradeModule module, PbAPIManagerInterface manager) {
        listener = module;
        apiManager = manager;
    }

    public int Init(String path, int id, PbAPIManagerInterface manager, PbModuleCallbackInterface cb) {
        apiManager = manager;
        callback = cb;
        moduleId = id;
        dataPath = path;
        return 0;
    }

    public int Start() {
        return apiManager.RegModule("PbModuleTrade", 0, PbTradeRequestService.getInstance());
    }

    public int Stop() {
        return apiManager.UnRegModule("PbModuleTrade", 0, PbTradeRequestService.getInstance());
    }
}
