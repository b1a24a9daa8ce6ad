/*
 * Callback for the timeout codes 1001 and 1003 routed by ReferencePbHandler, with the main
 * callbacks' fields.
 */
package com.galrero.pbmobile.hq;

import net.minidev.json.JSONObject;

public interface ReferenceTimeoutHandlerInterface {
    void onTimeoutAllReturn(int iModuleID, int iRequestNo, int iFunctionNo, long lErrorNo, int reportID, JSONObject data);
    void onTimeoutPush(int iModuleID, int iRequestNo, int iFunctionNo, long lErrorNo, int reportID, JSONObject data);
}
