/*
 * Starts and stops the native trade module through one shared instance. init passes the API
 * manager and module callback to the native side and has to run before start. start creates the
 * shared PbTradeRequestService and calls its Init once, then starts the native module. stop
 * forwards straight to the native side.
 */
package com.galrero.tradeModule;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.tradeModule.jni.NativeTradeModule;

/**
 * Java wrapper around the native trade module; callers share one instance through getInstance().
 * The native side registers the trade service as "PbModuleTrade" when the module starts.
 */
public class PbTradeModule {

    private static PbTradeModule instance = null;

    private PbAPIManagerInterface apiManager;
    private PbModuleCallbackInterface callback;

    private NativeTradeModule nativeModule = null;
    private PbTradeRequestService service = null;

    public PbTradeModule() {
        if (nativeModule == null) {
            nativeModule = new NativeTradeModule();
        }
    }

    public static PbTradeModule getInstance() {
        if (instance == null) {
            instance = new PbTradeModule();
        }
        return instance;
    }

    public int init(String publicPath, int moduleId, PbAPIManagerInterface mgr, PbModuleCallbackInterface cb) {
        this.apiManager = mgr;
        this.callback = cb;
        // The listener registered here is the static shared instance, not this, and it stays null
        // until getInstance has run.
        nativeModule.setAPIManagerListener(instance, apiManager);
        return nativeModule.Init(publicPath, moduleId, apiManager, callback);
    }

    public int start() {
        if (service == null) {
            service = PbTradeRequestService.getInstance();
            service.Init();
        }
        return nativeModule.Start();
    }

    public int stop() {
        return nativeModule.Stop();
    }
}
