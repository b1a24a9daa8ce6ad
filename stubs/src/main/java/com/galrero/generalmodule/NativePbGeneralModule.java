/*
 * Stand-in for the native general-channel (libPoboGeneral) module: keeps the callback it is given
 * and, on Start, registers its service as "PbModulePBGP" as the native side did.
 */
package com.galrero.generalmodule;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;

public class NativePbGeneralModule {

    static volatile PbModuleCallbackInterface callback;
    static volatile int moduleId;
    static volatile String dataPath = "";
    private PbGeneralModule listener;
    private PbAPIManagerInterface apiManager;

    public void setAPIManagerListener(PbGeneralModule module, PbAPIManagerInterface manager) {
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
        return apiManager.RegModule("PbModulePBGP", 0, listener.getGeneralService());
    }

    public int Stop() {
        return apiManager.UnRegModule("PbModulePBGP", 0, listener.getGeneralService());
    }
}
