/* Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served), kept under the shortened names the app uses: a web
   page to share. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WebpageObject extends BaseMediaObject {
    /** The object's unique id. */
    public String j;
    /** The page's address. */
    public String k;
    /** The description. */
    public String l;
    /** The image's address. */
    public String h;
    /** The default text of the post. */
    public String o;
    public byte[] thumbData;

    /** Sets the thumbnail. */
    public void a(Bitmap thumb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
