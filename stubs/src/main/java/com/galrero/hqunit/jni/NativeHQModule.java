/*
 * Stand-in for the native market-data module (libPoboHQData/libPoboHQDataJNI): keeps the
 * callback it is given and, on Start, registers the HQ service as "PbModuleHQ" as the native side
 * did.
 */
package com.galrero.hqunit.jni;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.hqunit.PbHQModule;

public class NativeHQModule {

    static volatile PbModuleCallbackInterface callback;
    static volatile int moduleId;
    private PbHQModule listener;
    private PbAPIManagerInterface apiManager;

    public void setAPIManagerListener(PbHQModule module, PbAPIManagerInterface manager) {
        listener = module;
        apiManager = manager;
    }

    public int Init(String path, int id, PbAPIManagerInterface manager, PbModuleCallbackInterface cb, String serverType) {
        apiManager = manager;
        callback = cb;
        moduleId = id;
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
        return apiManager.RegModule("PbModuleHQ", 0, listener.getHQService());
    }

    public int Stop() {
        NativeHQService.stopPushes();
        return apiManager.UnRegModule("PbModuleHQ", 0, listener.getHQService());
    }
}
