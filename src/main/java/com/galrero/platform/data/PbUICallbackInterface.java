/*
 * PbModuleCallbackImpl forwards to whichever instance getPoboDataCallBack returns. The boolean
 * returned here becomes the module callback's own result.
 */
package com.galrero.platform.data;

/**
 * The UI side's receiver of the module replies, pushes, time-outs and status changes, which
 * registers itself with PbPlatMainController.registerDataCallBack.
 */
public interface PbUICallbackInterface {
    /**
     * errorCode is the only long parameter across these callbacks.
     */
    boolean DataAllReturn(int moduleId, int reservId, int owner, int receiver, int requestNo,
                          int functionNo, long errorCode, int isLastPack, int size, String json);

    boolean DataRepReturn(int moduleId, int reservId, int owner, int receiver, int requestNo,
                          int functionNo, int allFrame, int curFrame, int size, String json);

    boolean DataPush(int moduleId, int reservId, int functionNo, int size, String json);

    boolean DataTimeOut(int moduleId, int reservId, int owner, int receiver, int requestNo, int functionNo);

    boolean ModulCurStatus(int moduleId, int reservId, int status, int size, String json);
}
