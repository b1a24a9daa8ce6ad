/*
 * Lifecycle wrapper that forwards init, start and stop to the NativeUpdateModule this object
 * creates. init keeps the manager and callback and hands them, with the shared instance, to native
 * code. The first start also creates and initialises the shared PbUpdateService before the native
 * module starts. Later starts reuse that service and only restart the native side.
 */
package com.galrero.updatemodule;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.updatemodule.jni.NativeUpdateModule;

/**
 * Java wrapper around the native upgrade module; callers share one instance through
 * getInstance(). The native side registers the service as "PbModuleUpgrade" when the module starts.
 */
public class PbUpdateModule {

    /**
     * Lazily created shared instance; getInstance builds it without locking.
     */
    private static PbUpdateModule instance = null;

    private PbAPIManagerInterface apiManager;
    private PbModuleCallbackInterface callback;

    private NativeUpdateModule nativeModule = null;
    private PbUpdateService service = null;

    public PbUpdateModule() {
        if (nativeModule == null) {
            nativeModule = new NativeUpdateModule();
        }
    }

    public static PbUpdateModule getInstance() {
        if (instance == null) {
            instance = new PbUpdateModule();
        }
        return instance;
    }

    public int init(String publicPath, int moduleId, PbAPIManagerInterface mgr, PbModuleCallbackInterface cb, String param) {
        this.apiManager = mgr;
        this.callback = cb;
        // Passes the static shared instance, with the manager, to the native listener
        // registration.
        nativeModule.setAPIManagerListener(instance, apiManager);
        return nativeModule.Init(publicPath, moduleId, apiManager, callback, param);
    }

    public int start() {
        // The service is created and initialised only once per module object, and before
        // nativeModule.Start runs.
        if (service == null) {
            service = PbUpdateService.getInstance();
            service.Init();
        }
        return nativeModule.Start();
    }

    public int stop() {
        return nativeModule.Stop();
    }
}
