/* Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), kept under the shortened names the app calls: a
   message to share, its media object and thumbnail. */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public IMediaObject mediaObject;
    public byte[] thumbData;
    /** The description. */
    public String d;
    /** The title. */
    public String e;

    /**
     * The content of a message: text, image or web page.
     */
    public interface IMediaObject {
    }
}
