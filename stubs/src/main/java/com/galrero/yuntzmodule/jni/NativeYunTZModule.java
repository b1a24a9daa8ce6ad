/*
 * Stand-in for the native cloud-notice (YunTZ) module: keeps the callback it is given and, on
 * Start, registers its service as "PbModuleYunTZ" as the native side did.
 */
package com.galrero.yuntzmodule.jni;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.yuntzmodule.PbYunTZModule;
import com.galrero.yuntzmodule.PbYunTZRequestService;

public class NativeYunTZModule {

    static volatile PbModuleCallbackInterface callback;
    static volatile int moduleId;
    static volatile String dataPath = "";
    private PbYunTZModule listener;
    private PbAPIManagerInterface apiManager;

    public void setAPIManagerListener(PbYunTZModule module, PbAPIManagerInterface manager) {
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
        return apiManager.RegModule("PbModuleYunTZ", 0, PbYunTZRequestService.getInstance());
    }

    public int Stop() {
        return apiManager.UnRegModule("PbModuleYunTZ", 0, PbYunTZRequestService.getInstance());
    }
}
