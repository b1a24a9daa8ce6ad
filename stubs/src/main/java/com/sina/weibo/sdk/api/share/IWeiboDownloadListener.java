/* Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served): told when the user doesn't get the missing Weibo
   app. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboDownloadListener {
    void onCancel();
}
