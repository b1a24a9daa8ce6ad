/* Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), kept under the shortened names the app calls: the
   app's handle on WeChat. */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Whether WeChat is installed. */
    boolean b();

    boolean sendReq(SendMessageToWX.Req req);
}
