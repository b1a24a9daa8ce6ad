/* Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): the request that shares a message to a chat or to
   the moments timeline. */
package com.tencent.mm.opensdk.modelmsg;

public class SendMessageToWX {
    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
