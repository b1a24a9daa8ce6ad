/*
 * Passes Android Messages to callback interfaces held through weak references, so the handler does
 * not keep its receivers alive. handleMessage reads module, report, request, function and error
 * fields plus a JSON payload from the message Bundle. It routes by what: codes 1000, 1002 and 1004
 * go to the main handler, 1001 and 1003 go to the optional timeout handler, and other codes go to
 * onOtherMessage.
 */
package com.galrero.pbmobile.hq;

import android.os.Bundle;
import android.os.Message;

import com.galrero.pbmobile.utils.PbHandler;

import java.lang.ref.WeakReference;

import net.minidev.json.JSONObject;

public class ReferencePbHandler extends PbHandler {

    WeakReference<ReferenceHandlerInterface> handlerRef;
    WeakReference<ReferenceTimeoutHandlerInterface> timeoutHandlerRef;

    /**
     * With this constructor timeoutHandlerRef stays null, so getTimeoutHandler returns null and
     * timeout messages are dropped.
     */
    public ReferencePbHandler(ReferenceHandlerInterface handler) {
        handlerRef = new WeakReference<>(handler);
    }

    public ReferencePbHandler(ReferenceHandlerInterface handler, ReferenceTimeoutHandlerInterface timeoutHandler) {
        handlerRef = new WeakReference<>(handler);
        timeoutHandlerRef = new WeakReference<>(timeoutHandler);
    }

    /**
     * Returns the main handler, or null once it has been garbage-collected.
     */
    public ReferenceHandlerInterface showRemoteLoginDialog() {
        return handlerRef.get();
    }

    public ReferenceTimeoutHandlerInterface getTimeoutHandler() {
        return timeoutHandlerRef == null ? null : timeoutHandlerRef.get();
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages are processed only when preHandleMessage allows it and the main handler is
        // still alive; this also applies to timeout codes.
        if (preHandleMessage(msg)) {
            ReferenceHandlerInterface handler = showRemoteLoginDialog();
            if (handler != null) {
                Bundle bundle = msg.getData();
                // A data code without a Bundle is dropped before the field reads.
                if (isDataMessage(msg.what) && bundle == null) {
                    return;
                }
                int iModuleId = bundle.getInt("moduleId");
                int iReportID = bundle.getInt("reservId");
                int iRequestNo = bundle.getInt("requestNO");
                int iFunctionNo = bundle.getInt("functionNO");
                // Missing int and long keys read as 0 under Bundle defaults, and jData is null
                // when absent.
                Long lErrorNo = bundle.getLong("errorCode");
                JSONObject jData = (JSONObject) bundle.getSerializable("jData");
                switch (msg.what) {
                    case 1000: {
                        handler.onDataAllReturn(iModuleId, iRequestNo,iFunctionNo, lErrorNo, iReportID, jData);
                        break;
                    }
                    case 1001: {
                        if (getTimeoutHandler() != null) {
                            getTimeoutHandler().onTimeoutAllReturn(iModuleId, iRequestNo,iFunctionNo, lErrorNo, iReportID, jData);
                        }
                        break;
                    }
                    case 1002: {
                        handler.onDataPush(iModuleId, iRequestNo,iFunctionNo, lErrorNo, iReportID, jData);
                        break;
                    }
                    case 1003: {
                        if (getTimeoutHandler() != null) {
                            getTimeoutHandler().onTimeoutPush(iModuleId, iRequestNo,iFunctionNo, lErrorNo, iReportID, jData);
                        }
                        break;
                    }
                    case 1004: {
                        // For 1004 the status value takes the place of the report ID in the
                        // callback.
                        int iStatus = bundle.getInt("status");
                        handler.onDataCurStatus(iModuleId, iRequestNo,iFunctionNo, lErrorNo, iStatus, jData);
                        break;
                    }
                    default:
                        handler.onOtherMessage(msg.what, msg.getData());
                        break;
                }
            }
        }
    }

    /**
     * The five codes whose messages carry the Bundle fields read above.
     */
    private boolean isDataMessage(int what) {
        return (what == 1000 ||
                what == 1002 ||
                what == 1001 ||
                what == 1003 ||
                what == 1004);
    }
}
