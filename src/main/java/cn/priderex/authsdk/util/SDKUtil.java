package cn.priderex.authsdk.util;

import android.graphics.Bitmap;

import cn.priderex.authsdk.Contants;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 签名与图片工具
 */
public class SDKUtil {
    /**
     * The x-hmac-auth-signature of a request: HMAC-SHA256 with the app secret over the signed
     * values as "key=value" sorted by key and joined by "&", in lower-case hex; "" if it can't be
     * made.
     */
    public static String getHmacSignature(Map<String, String> params, String secret) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder sign = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes("UTF-8"))) {
                sign.append(String.format("%02x", b));
            }
            return sign.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The picture as JPEG; null for null. */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, Contants.previewQuality, out);
        return out.toByteArray();
    }
}
