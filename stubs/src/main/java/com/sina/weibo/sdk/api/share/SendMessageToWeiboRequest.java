/* Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served): the request that posts a message to Weibo. */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest {
    public String transaction;
    public WeiboMessage message;
}
