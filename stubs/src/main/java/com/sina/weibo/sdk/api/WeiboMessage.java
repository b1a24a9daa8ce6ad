/* Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served): a message to post. */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
