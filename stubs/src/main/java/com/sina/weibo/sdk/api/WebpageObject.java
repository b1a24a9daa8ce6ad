/* Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served), kept under the names the app uses: a web page
   to share. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WebpageObject extends BaseMediaObject {
    /** The object's unique id. */
    public String identify;
    /** The page's address. */
    public String actionUrl;
    /** The description. */
    public String description;
    /** The image's address. */
    public String imageUrl;
    /** The default text of the post. */
    public String defaultText;
    public byte[] thumbData;

    /** Sets the thumbnail. */
    public void setThumbImage(Bitmap thumb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
