/*
 * Stand-in for the native HQ speed-test (libPoboHQSpeed) module: keeps the callback it is given
 * and, on Start, registers its service as "PbModuleHQSpeed" as the native side did.
 */
package com.galrero.hqspeedunit.jni;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.hqspeedunit.PbHQSpeedModule;

public class NativeHQSpeedModule {

    static volatile PbModuleCallbackInterface callback;
    static volatile int moduleId;
    static volatile String dataPath = "";
    private PbHQSpeedModule listener;
    private PbAPIManagerInterface apiManager;

    public void setAPIManagerListener(PbHQSpeedModule module, PbAPIManagerInterface manager) {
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
        return apiManager.RegModule("PbModuleHQSpeed", 0, listener.getHQSpeedService());
    }

    public int Stop() {
        return apiManager.UnRegModule("PbModuleHQSpeed", 0, listener.getHQSpeedService());
    }
}
