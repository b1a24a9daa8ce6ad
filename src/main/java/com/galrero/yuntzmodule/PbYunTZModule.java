/*
 * Lifecycle wrapper that forwards init, start and stop to the NativeYunTZModule this object
 * creates. init keeps the manager and callback and hands them, with the shared instance, to native
 * code. The first start also creates and initialises the shared PbYunTZRequestService before the
 * native module starts. Later starts reuse that service and only restart the native side.
 */
package com.galrero.yuntzmodule;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.yuntzmodule.jni.NativeYunTZModule;

/**
 * Java wrapper around the native cloud-notice (YunTZ) module; callers share one instance through
 * getInstance(). The native side registers the service as "PbModuleYunTZ" when the module starts.
 */
public class PbYunTZModule {

    /**
     * Lazily created shared instance; getInstance builds it without locking.
     */
    private static PbYunTZModule instance = null;

    private PbAPIManagerInterface apiManager;
    private PbModuleCallbackInterface callback;

    private NativeYunTZModule nativeModule = null;
    private PbYunTZRequestService service = null;

    public PbYunTZModule() {
        if (nativeModule == null) {
            nativeModule = new NativeYunTZModule();
        }
    }

    public static PbYunTZModule getInstance() {
        if (instance == null) {
            instance = new PbYunTZModule();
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
            service = PbYunTZRequestService.getInstance();
            service.Init();
        }
        return nativeModule.Start();
    }

    public int stop() {
        return nativeModule.Stop();
    }
}
