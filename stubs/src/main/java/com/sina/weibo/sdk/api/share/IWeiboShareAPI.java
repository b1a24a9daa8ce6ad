/* Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served), kept under the names the app calls: the app's
   handle on the Weibo app. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
    /** Checks that the Weibo app is there; with showDownload, a missing app is offered for download. */
    boolean checkEnvironment(boolean showDownload);

    /** Whether the Weibo app takes share requests. */
    boolean isWeiboAppSupportAPI();

    /** Registers this app with the Weibo app. */
    boolean registerApp();

    void registerWeiboDownloadListener(IWeiboDownloadListener listener);

    boolean sendRequest(SendMessageToWeiboRequest request);
}
