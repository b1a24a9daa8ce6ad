/* Stand-in for the QQ open SDK (com.tencent.tauth; the QQ app isn't here), kept under the names the app calls:
   shares to QQ and to Qzone. A request that holds what its type needs is accepted and the listener is told
   onComplete with {"ret":0}; an incomplete one gets onError, as from QQ. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class Tencent {
    /** req_type of a share of a local image. */
    private static final int SHARE_IMAGE = 5;
    private static final int ERROR_PARAMS = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Shares to QQ: an image share (req_type 5) needs an existing imageLocalUrl, any other a title and targetUrl.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        boolean complete;
        if (params.getInt("req_type", 1) == SHARE_IMAGE) {
            String image = params.getString("imageLocalUrl");
            complete = !TextUtils.isEmpty(image) && new File(image).isFile();
        } else {
            complete = !TextUtils.isEmpty(params.getString("title")) && !TextUtils.isEmpty(params.getString("targetUrl"));
        }
        // QQ's SDK opens QQ and reports through the listener once the user finishes; here the
        // listener is called at once on the caller's thread and the activity goes unused.
        answer(complete, listener);
    }

    /**
     * Shares to Qzone: needs a title and targetUrl.
     */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(!TextUtils.isEmpty(params.getString("title")) && !TextUtils.isEmpty(params.getString("targetUrl")),
                listener);
    }

    private void answer(boolean complete, IUiListener listener) {
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(appId) || !complete) {
            listener.onError(new UiError(ERROR_PARAMS, "传入参数有误!", null));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("ret", 0));
        } catch (JSONException e) {
            listener.onError(new UiError(ERROR_PARAMS, e.getMessage(), null));
        }
    }
}
