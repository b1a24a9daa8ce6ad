/*
 * Declares the callbacks through which modules hand back replies, pushes, time-outs and status
 * changes. Each callback carries the module and reserve ids and, where there is a payload, its
 * JSON text and size.
 */
package com.galrero.commutils.platModule;

/**
 * Replies, pushes, time-outs and status changes of the modules, each with its JSON text.
 */
public interface PbModuleCallbackInterface {
    boolean DataAllReturn(int moduleId, int reservId, int owner, int receiver, int requestNo,
                          int functionNo, long errorCode, int isLastPack, int size, String json);

    boolean DataRepReturn(int moduleId, int reservId, int owner, int receiver, int requestNo,
                          int functionNo, int allFrame, int curFrame, int size, String json);

    /**
     * Unlike the reply callbacks, pushes and status changes take no owner, receiver or request
     * number.
     */
    boolean DataPush(int moduleId, int reservId, int functionNo, int size, String json);

    /**
     * A time-out carries the routing ids of the request but no payload.
     */
    boolean DataTimeOut(int moduleId, int reservId, int owner, int receiver, int requestNo, int functionNo);

    boolean ModulCurStatus(int moduleId, int reservId, int status, int size, String json);
}
