package cn.priderex.authsdk.util;

import android.util.Base64;

/**
 * Base64 of the images the requests send.
 */
public class Base64Util {
    /** The bytes in Base64 on one line; null for null. */
    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
