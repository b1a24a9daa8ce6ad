/* Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served), kept under the names the app uses: text to share. */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    /** The text. */
    public String text;
}
