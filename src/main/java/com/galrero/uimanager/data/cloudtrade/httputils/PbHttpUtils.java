/*
 * Builder factory and small helpers: createBuilder picks the HTTP or HTTPS builder from the URL
 * prefix and presets a JSON Content-Type, and closeQuietly releases streams and connections.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public final class PbHttpUtils {

    private PbHttpUtils() {
    }

    /**
     * close io
     */
    public static void closeQuietly(Object... objs) {
        // A null or zero-length argument array returns at once.
        if (objs == null || objs.length < 1) {
            return;
        }
        for (Object obj : objs) {
            if (obj != null) {
                if (obj instanceof Closeable) {
                    try {
                        ((Closeable) obj).close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (obj instanceof HttpURLConnection) {
                    ((HttpURLConnection) obj).disconnect();
                }
            }
        }
    }


    public static boolean isEmpty(List list) {
        return list == null || list.size() == 0;
    }

    public static boolean isEmpty(Map map) {
        return map == null || map.size() == 0;
    }


    /**
     * Returns null for an empty URL, a scheme other than http or https, or a constructor failure.
     */
    public static BaseHttpBuilder createBuilder(String url) {
        BaseHttpBuilder builder = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                if (url.startsWith("https")) {
                    builder = new HttpsBuilder(url);
                    builder.setHeader("Content-Type", "application/json");
                } else if (url.startsWith("http")) {
                    builder = new HttpBuilder(url);
                    builder.setHeader("Content-Type", "application/json");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return builder;
    }

    public static BaseHttpBuilder createBuilderWithHeader(String url, String headerKey, String headerValue) {
        BaseHttpBuilder builder = createBuilder(url);
        if (builder == null) {
            return null;
        }
        // setRequestProperty replaces an earlier value, so passing Content-Type here overrides the
        // JSON default.
        builder.setHeader(headerKey, headerValue);
        return builder;
    }
}
