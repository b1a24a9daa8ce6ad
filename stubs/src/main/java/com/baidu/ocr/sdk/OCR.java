/* Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk; its token server can't be reached here), kept under the
   names the app calls. initAccessToken makes the token on this device, for this app's package, and
   tells the listener; the camera screen takes it as its native token. */
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;

import java.util.UUID;

public class OCR {
    private static final OCR instance = new OCR();
    private volatile AccessToken accessToken;

    /** The instance. */
    public static OCR getInstance() {
        return instance;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        if (context == null) {
            listener.onError(new OCRError("context is null"));
            return;
        }
        AccessToken token = new AccessToken(context.getPackageName() + "." + UUID.randomUUID().toString().replace("-", ""));
        accessToken = token;
        listener.onResult(token);
    }

    /** The token initAccessToken made, or null before it. */
    public String getToken() {
        AccessToken token = accessToken;
        return token == null ? null : token.getAccessToken();
    }
}
