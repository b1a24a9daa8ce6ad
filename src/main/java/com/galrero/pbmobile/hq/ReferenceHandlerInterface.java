/*
 * Each data callback carries the module, request and function numbers, an error number and a JSON
 * body. The status callback puts a status value where the others carry a report ID, and
 * onOtherMessage gets the raw message number and bundle.
 */
package com.galrero.pbmobile.hq;

import android.os.Bundle;

import net.minidev.json.JSONObject;

/**
 * Gets the request results that ReferencePbHandler hands on: replies (1000), pushes (1002),
 * module status (1004) and any other message.
 */
public interface ReferenceHandlerInterface {
    void onDataAllReturn(int iModuleID, int iRequestNo, int iFunctionNo, long lErrorNo, int reportID, JSONObject data);

    void onDataPush(int iModuleID, int iRequestNo, int iFunctionNo, long lErrorNo, int reportID, JSONObject data);

    void onDataCurStatus(int iModuleID, int iRequestNo, int iFunctionNo, long lErrorNo, int status, JSONObject data);

    void onOtherMessage(int what, Bundle data);
}
