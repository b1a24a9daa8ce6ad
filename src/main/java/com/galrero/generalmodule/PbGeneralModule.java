/*
 * Wraps a native general module: loading the class loads two native libraries, and each instance
 * owns a NativePbGeneralModule to which init, modifyParam, reStart, start and stop pass their
 * arguments and return its int results. A shared instance comes from getInstance, and the
 * PbGeneralService wrapper is created and initialized lazily on the first start. init hands the
 * API manager and callback to the native side, so it is meant to run before start.
 */
package com.galrero.generalmodule;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;

public class PbGeneralModule {
    static {
        // Runs once when the class is first loaded, so both libraries must be present before any
        // native call is made.
        System.loadLibrary("PoboGeneral");
        System.loadLibrary("PoboGeneralJNI");
    }
    private int status;
    private PbGeneralService generalService = null;
    private static PbGeneralModule instance = null;
    private NativePbGeneralModule nativeModule = null;
    private PbAPIManagerInterface apiManager;
    private PbModuleCallbackInterface callback;

    public PbGeneralModule() {
        if (nativeModule == null) {
            nativeModule = new NativePbGeneralModule();
        }
    }

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static PbGeneralModule getInstance() {
        if (instance == null) {
            instance = new PbGeneralModule();
        }
        return instance;
    }

    public PbGeneralService getGeneralService() {
        return generalService;
    }

    public int getNativeServicePtr() {
        PbGeneralService service = generalService;
        if (service==null) {
            // Falls back to the shared service without calling its Init, unlike start.
            service = PbGeneralService.getInstance();
        }
        return service.getNativeServicePtr();
    }

    public int init(String szPath, int moduleId, PbAPIManagerInterface apiManager, PbModuleCallbackInterface callback, String szParam) {
        this.apiManager = apiManager;
        this.callback = callback;
        // Passes the static instance field, which only getInstance sets, rather than this.
        nativeModule.setAPIManagerListener(instance, this.apiManager);
        return nativeModule.Init(szPath, moduleId, apiManager, callback, szParam);
    }

    public int modifyParam(String szParam) {
        return nativeModule.ModifyParam(szParam);
    }

    public int reStart() {
        return nativeModule.ReStart();
    }

    public int start() {
        // Only the first start creates and initializes the service; later calls reuse it before
        // starting the native module.
        if (generalService==null) {
            generalService = PbGeneralService.getInstance();
            generalService.Init();
        }
        return nativeModule.Start();
    }

    public int stop() {
        return nativeModule.Stop();
    }

}
