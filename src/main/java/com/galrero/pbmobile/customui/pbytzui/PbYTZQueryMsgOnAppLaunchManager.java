/*
 * Lazily created singleton for the launch-time notice flow. refreshUnreadCounts sends two
 * unread-count requests and keeps what they return. queryUnreadMsgJson later loads the unread
 * offline notices and pops up those not yet handled. updateMessageContent patches the bean of a
 * showing dialog when its content arrives. The first two methods look up the cloud module first
 * and return quietly when it is absent.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement.PbNotificationDialog;
import com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement.PbYTZDialogQueue;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Cloud notices that arrived while the app was closed: on launch the unread offline notices of
 * types 1 and 3 are requested; once their count comes back (function 111) the unread notices are
 * read from the cloud module and those that pop up are shown. Content replies (function 112)
 * update the notice dialogs on screen.
 */
public class PbYTZQueryMsgOnAppLaunchManager {
    private static PbYTZQueryMsgOnAppLaunchManager instance;
    /** Request numbers of the two unread-count requests, -1 before they are sent. */
    public int unreadCountType1 = -1;
    /**
     * Same meaning as unreadCountType1, for the type 3 request.
     */
    public int unreadCountType3 = -1;

    public static synchronized PbYTZQueryMsgOnAppLaunchManager getInstance() {
        if (instance == null) {
            instance = new PbYTZQueryMsgOnAppLaunchManager();
        }
        return instance;
    }

    public void refreshUnreadCounts(int ownerId, int receiverId) {
        PbYunTZRequestService service = (PbYunTZRequestService) PbH5Utils.queryModule("PbModuleYunTZ");
        if (service == null) {
            return;
        }
        // Types 1 and 3 are requested separately with the same owner and receiver, and each
        // returned value is kept in its own field.
        unreadCountType1 = service.CloudRequestOffLineMsg(ownerId, receiverId, 1, false);
        unreadCountType3 = service.CloudRequestOffLineMsg(ownerId, receiverId, 3, false);
    }

    /**
     * Reads the unread offline notices (a JSON array, or an object holding it under "data") and
     * shows each popup notice not handled yet.
     */
    public void queryUnreadMsgJson(Context context) {
        PbYunTZRequestService service = (PbYunTZRequestService) PbH5Utils.queryModule("PbModuleYunTZ");
        if (service == null) {
            return;
        }
        // Starts with 3000 bytes. If the service reports a larger size, the load is repeated once
        // with size + 1 bytes, e.g. 4500 gives a 4501-byte buffer.
        byte[] buffer = new byte[3000];
        int size = service.LoadOffLineMsg(buffer, buffer.length);
        if (size > buffer.length) {
            buffer = new byte[size + 1];
            service.LoadOffLineMsg(buffer, buffer.length);
        }
        String json = PbH5Utils.getValidStr(buffer);
        // An empty result means there is nothing to show.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // A top-level object is unwrapped to its "data" member. Anything that is still not an
        // array, including text that fails to parse, ends the call.
        Object parsed = JSONValue.parse(json);
        if (parsed instanceof JSONObject) {
            parsed = ((JSONObject) parsed).get("data");
        }
        if (!(parsed instanceof JSONArray)) {
            return;
        }
        for (Object item : (JSONArray) parsed) {
            if (!(item instanceof JSONObject)) {
                continue;
            }
            PbNotificationBean bean = PbYTZUtils.parseNotificationBean((JSONObject) item);
            // Each qualifying notice gets its own wrapper and its own activity start. Beans that
            // fail to parse come back null and are skipped.
            if (bean != null && bean.needPopup && !PbYTZUtils.isHandled(String.valueOf(bean.msgId))) {
                new PbNotificationWrapper(context, bean).show();
            }
        }
    }

    /**
     * A notice's content reply: field 2 is its id, field 5 its content.
     */
    public void updateMessageContent(JSONObject jData) {
        String msgId = jData.getAsString("2");
        String msgContent = jData.getAsString("5");
        // Without an id no dialog can be matched, so a reply with no field 2 is ignored.
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        // The dialog queue is walked under PbYTZUtils.lock.
        synchronized (PbYTZUtils.lock) {
            for (PbNotificationDialog dialog : PbYTZDialogQueue.getInstance(true).getDialogs()) {
                // Matches the dialog's beanId ignoring case and updates only dialogs on screen.
                // The bean is then looked up by the same id as a long, so every showing dialog for
                // this id gets the new content and is redrawn.
                if (dialog != null && msgId.equalsIgnoreCase(dialog.beanId) && dialog.isShowing()) {
                    PbNotificationBean bean = dialog.getNotifications().get(PbSTD.StringToLong(msgId));
                    if (bean != null) {
                        bean.content = msgContent;
                        dialog.refresh();
                    }
                }
            }
        }
    }
}
