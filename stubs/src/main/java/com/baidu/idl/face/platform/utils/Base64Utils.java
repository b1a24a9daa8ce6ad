/* Stand-in for the Baidu face liveness SDK (com.baidu.idl.face.platform, not served), kept under the name the
   app calls: Base64 decoding of the images a check returns. */
package com.baidu.idl.face.platform.utils;

import android.util.Base64;

public class Base64Utils {
    /** Decodes text with the android.util.Base64 flags. */
    public static byte[] decode(String text, int flags) {
        return Base64.decode(text, flags);
    }
}
