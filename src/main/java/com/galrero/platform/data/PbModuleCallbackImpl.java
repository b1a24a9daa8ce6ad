/*
 * One shared instance is handed to the modules. Every method fetches the UI callback from the
 * controller on each call, so a callback registered or replaced later applies to the next message
 * without re-initializing any module. Each method returns false while no UI callback is set, and
 * otherwise returns the UI callback's own result.
 */
package com.galrero.platform.data;

import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.platform.PbPlatMainController;

/**
 * The callback every module gets at init: it hands each reply, push, time-out and status on to
 * the PbUICallbackInterface registered with the platform, and drops it while none is.
 */
public class PbModuleCallbackImpl implements PbModuleCallbackInterface {

    /**
     * Created lazily under the class lock, so all modules receive the same callback.
     */
    private static PbModuleCallbackImpl instance = null;

    public static synchronized PbModuleCallbackImpl getInstance() {
        if (instance == null) {
            instance = new PbModuleCallbackImpl();
        }
        return instance;
    }

    @Override
    public boolean DataAllReturn(int moduleId, int reservId, int owner, int receiver, int requestNo,
                                 int functionNo, long errorCode, int isLastPack, int size, String json) {
        PbUICallbackInterface ui = PbPlatMainController.getInstance().getPoboDataCallBack();
        // The && short-circuits: if a DataAllReturn arrives before registration, ui is null,
        // nothing is called, and false goes back to the module.
        return ui != null && ui.DataAllReturn(moduleId, reservId, owner, receiver, requestNo, functionNo, errorCode, isLastPack, size, json);
    }

    @Override
    public boolean DataRepReturn(int moduleId, int reservId, int owner, int receiver, int requestNo,
                                 int functionNo, int allFrame, int curFrame, int size, String json) {
        PbUICallbackInterface ui = PbPlatMainController.getInstance().getPoboDataCallBack();
        // allFrame and curFrame pass through unchanged; this class does no reassembly of frames.
        return ui != null && ui.DataRepReturn(moduleId, reservId, owner, receiver, requestNo, functionNo, allFrame, curFrame, size, json);
    }

    @Override
    public boolean DataPush(int moduleId, int reservId, int functionNo, int size, String json) {
        PbUICallbackInterface ui = PbPlatMainController.getInstance().getPoboDataCallBack();
        // A push carries no owner, receiver or request number, only the module, reserve, function,
        // size and JSON.
        return ui != null && ui.DataPush(moduleId, reservId, functionNo, size, json);
    }

    @Override
    public boolean DataTimeOut(int moduleId, int reservId, int owner, int receiver, int requestNo, int functionNo) {
        PbUICallbackInterface ui = PbPlatMainController.getInstance().getPoboDataCallBack();
        return ui != null && ui.DataTimeOut(moduleId, reservId, owner, receiver, requestNo, functionNo);
    }

    @Override
    public boolean ModulCurStatus(int moduleId, int reservId, int status, int size, String json) {
        PbUICallbackInterface ui = PbPlatMainController.getInstance().getPoboDataCallBack();
        return ui != null && ui.ModulCurStatus(moduleId, reservId, status, size, json);
    }
}
