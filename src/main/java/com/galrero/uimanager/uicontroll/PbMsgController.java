/*
 * Receives module-layer callbacks, turns each callback's JSON text into a JSONObject and passes
 * it, with every other argument unchanged, to the matching notify method on PbUIManager. Text that
 * is null, empty or fails to parse becomes a null object. The timeout callback has no payload, and
 * each callback returns true.
 */
package com.galrero.uimanager.uicontroll;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.platform.data.PbUICallbackInterface;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/*
 * 模块层的回调，解析数据后转交界面管理器
 */
public class PbMsgController implements PbUICallbackInterface {

    /**
     * Set only by the constructor; every callback calls it without a null check, so a non-null
     * manager must be passed in.
     */
    private PbUIManager uiManager = null;
    // 模块层的回调直接由界面管理
    public PbMsgController(PbUIManager manager) {
        this.uiManager = manager;
    }


    /**
     * Unlike the other callbacks, this one logs the raw text and the receiver handle before
     * forwarding, and takes errorCode as a long.
     */
    @Override
    public boolean DataAllReturn(int moduleid, int functionId, int reservId,
                                 int hOwner, int hRecver, int requestNo, long errorCode, int isLastPack, int count,
                                 String jData) {
        JSONObject jObject = null;
        // The cast fails on a top-level JSON value that is not an object, for example "[1,2]"; the
        // exception is caught and a null object is forwarded.
        if (jData != null && !jData.isEmpty()) {
            try {
                jObject = (JSONObject) JSONValue.parse(jData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
            PbLog.d("MSGALL",jData);
            PbLog.d("MSGALL","" + hRecver);
            uiManager.notifyDataAllReturn(moduleid, functionId, reservId,
                    hOwner, hRecver, requestNo, errorCode, isLastPack, count,
                    jObject);

        return true;
    }

    /**
     * Same parsing as DataAllReturn, but errorCode is an int and nothing is logged.
     */
    @Override
    public boolean DataRepReturn(int moduleid, int functionId, int reservId,
                                 int hOwner, int hRecver, int requestNo, int errorCode, int isLastPack,
                                 int count, String jData) {
        JSONObject jObject = null;
        if (jData != null && !jData.isEmpty()) {
            try {
                jObject = (JSONObject) JSONValue.parse(jData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        uiManager.notifyDataRepReturn(moduleid, functionId, reservId, hOwner,
                hRecver, requestNo, errorCode, isLastPack, count, jObject);

        return true;
    }

    @Override
    public boolean DataPush(int moduleid, int functionId, int reservId,
                            int errorCode, String jData) {
        JSONObject jObject = null;
        if (jData != null && !jData.isEmpty()) {
            try {
                jObject = (JSONObject) JSONValue.parse(jData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        uiManager.notifyDataPush(moduleid, functionId, reservId, errorCode,
                jObject);

        return true;
    }

    /**
     * Forwards only the request identifiers; there is no text to parse.
     */
    @Override
    public boolean DataTimeOut(int moduleid, int functionId, int reservId,
                               int hOwner, int hRecver, int requestNo) {
        uiManager.notifyDataTimeOut(moduleid, functionId, reservId, hOwner,
                hRecver, requestNo);

        return true;
    }

    /**
     * The module is identified by an int here, passed through as is; the status text in info is
     * parsed like the data callbacks.
     */
    @Override
    public boolean ModulCurStatus(int ptrModuleName, int status, int hOwner,
                                  int recver, String info) {
        JSONObject jObject = null;
        if (info != null && !info.isEmpty()) {
            try {
                jObject = (JSONObject) JSONValue.parse(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

            uiManager.notifyModulCurStatus(ptrModuleName, status, hOwner,
                    recver, jObject);


        return true;
    }
}
