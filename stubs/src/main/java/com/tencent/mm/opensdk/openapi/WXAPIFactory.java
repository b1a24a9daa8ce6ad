/* Stand-in for the WeChat open SDK (com.tencent.mm.opensdk; the WeChat app isn't here): makes the app's handle on
   WeChat. WeChat counts as installed when the package com.tencent.mm is; a complete share request is accepted
   while it is installed. */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** The largest thumbnail WeChat takes. */
    private static final int THUMB_LIMIT = 32 * 1024;

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return b() && !TextUtils.isEmpty(id);
            }

            @Override
            public boolean b() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                return b() && req != null && !TextUtils.isEmpty(req.transaction)
                        && isComplete(req.message);
            }
        };
    }

    private static boolean isComplete(WXMediaMessage message) {
        if (message == null || (message.thumbData != null && message.thumbData.length > THUMB_LIMIT)) {
            return false;
        }
        WXMediaMessage.IMediaObject media = message.mediaObject;
        if (media instanceof WXTextObject) {
            return !TextUtils.isEmpty(((WXTextObject) media).text);
        } else if (media instanceof WXWebpageObject) {
            return !TextUtils.isEmpty(((WXWebpageObject) media).webpageUrl);
        }
        return media instanceof WXImageObject && ((WXImageObject) media).imageData.length > 0;
    }
}
