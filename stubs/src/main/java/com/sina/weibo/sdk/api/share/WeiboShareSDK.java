/* Stand-in for the Weibo SDK (com.sina.weibo.sdk; the Weibo app isn't here): makes the app's handle on the Weibo
   app. Weibo counts as installed when the package com.sina.weibo is; a request whose content is complete is
   accepted while it is installed. Without it, the offered download counts as declined: the download listener is
   told onCancel. */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;

public class WeiboShareSDK {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            private IWeiboDownloadListener downloadListener;
            private boolean downloadOffered;

            @Override
            public boolean checkEnvironment(boolean showDownload) {
                boolean installed = isWeiboAppSupportAPI();
                // Unlike the Weibo SDK, which shows a dialog offering the download, nothing is
                // shown here and the offer counts as declined at once.
                if (!installed && showDownload) {
                    downloadOffered = true;
                    declineDownload();
                }
                return installed;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean registerApp() {
                return isWeiboAppSupportAPI() && !TextUtils.isEmpty(appKey);
            }

            @Override
            public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
                downloadListener = listener;
                declineDownload();
            }

            @Override
            public boolean sendRequest(SendMessageToWeiboRequest request) {
                // The Weibo SDK starts the Weibo app's share screen here; this only returns
                // whether the request would be accepted, and nothing is posted.
                return isWeiboAppSupportAPI() && request != null && request.message != null && isComplete(request.message.mediaObject);
            }

            private void declineDownload() {
                if (downloadOffered && downloadListener != null) {
                    downloadOffered = false;
                    downloadListener.onCancel();
                }
            }
        };
    }

    private static boolean isComplete(BaseMediaObject media) {
        if (media instanceof TextObject) {
            return !TextUtils.isEmpty(((TextObject) media).text);
        } else if (media instanceof WebpageObject) {
            return !TextUtils.isEmpty(((WebpageObject) media).actionUrl);
        }
        return media instanceof ImageObject && ((ImageObject) media).imageData != null;
    }
}
