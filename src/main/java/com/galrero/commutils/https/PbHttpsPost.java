package com.galrero.commutils.https;

import com.galrero.commutils.fileutils.PbLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous JSON post to the cloud services (http or https).
 */
public class PbHttpsPost {

    private static final String TAG = "PbHttpsPost";

    /**
     * Posts body (UTF-8) to url and gives the reply text, or "-1" when the server can't be
     * reached or doesn't answer with 200.
     */
    public static String doHttpsPost(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write((body == null ? "" : body).getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "-1";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            in.close();
            return bos.toString("UTF-8");
        } catch (Exception e) {
            PbLog.e(TAG, "doHttpsPost " + url + ": " + e);
            return "-1";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
