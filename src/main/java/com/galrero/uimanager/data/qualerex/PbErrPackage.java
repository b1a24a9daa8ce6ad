/*
 * Packs Qualerex SDK error codes into Bundles and posts them to a caller's Handler as what=1000
 * messages, using the same function-number strings that PbQualerexManager puts in its own success
 * bundles.
 */
package com.galrero.uimanager.data.qualerex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;

public class PbErrPackage {
    public static final String FUNC_NO_LOGIN_SUCCESS = "101003";
    public static final String FUNC_NO_QUEUE = "101004";
    public static final String FUNC_NO_LOGIN_FAILED = "101005";

    private PbErrPackage(){

    }

    /**
     * err must be non-null, because err.value() is called on it. The bundle keys are "error" (the
     * enum name) and "errCode". The manager's success bundles use "errorCode" instead, so a
     * receiver reading what=1000 has to check both keys.
     */
    public static Bundle buildErrorBundle(String functionNo,CRVIDEOSDK_ERR_DEF err) {
        Bundle bundle = new Bundle();
        int errType  =  err.value();
        String errInfo = err.name();
        bundle.putString("functionNO", functionNo);
        bundle.putString("error", errInfo);
        bundle.putString("errCode", String.valueOf(errType));
        return bundle;
    }

    /**
     * A success result, a null error or a missing handler sends nothing, so callers can pass every
     * SDK result through here without checking it first.
     */
    public static void sendErrorMessage(String functionNo,CRVIDEOSDK_ERR_DEF err,Handler handler){
        if(handler == null ||  err == null || err == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR)
            return;
        Bundle errBundle = buildErrorBundle(functionNo,err);
        Message messageErr = handler.obtainMessage();
        messageErr.what = 1000;
        messageErr.setData(errBundle);
        messageErr.sendToTarget();
    }
}
