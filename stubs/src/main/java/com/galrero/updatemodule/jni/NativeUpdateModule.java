/*
 * Stand-in for the native upgrade module: keeps the callback it is given and, on Start, registers
 * its service as "PbModuleUpgrade" as the native side did.
 */
package com.galrero.updatemodule.jni;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.updatemodule.PbUpdateModule;
import com.galrero.updatemodule.PbUpdateService;

public class NativeUpdateModule {

    static volatile PbModuleCallbackInterface callback;
    static volatile int moduleId;
    static volatile String dataPath = "";
    private PbUpdateModule listener;
    private PbAPIManagerInterface apiManager;

    public void setAPIManagerListener(PbUpdateModule module, PbAPIManagerInterface manager) {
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

    public int Start() {
        return apiManager.RegModule("PbModuleUpgrade", 0, PbUpdateService.getInstance());
    }

    public int Stop() {
        return apiManager.UnRegModule("PbModuleUpgrade", 0, PbUpdateService.getInstance());
    }
}
