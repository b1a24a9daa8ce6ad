/*
 * postJson opens a connection, writes the body and reads the whole answer only when the status is
 * 200. Every exception is printed and turned into null, and the connection is always disconnected
 * in finally.
 */
package com.galrero.uimanager.data.ocrsdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP for the identity managers.
 */
public class Utils {
    /**
     * POSTs the JSON body signed with x-hmac-auth-date and x-hmac-auth-signature; the answer's
     * text, or null if there is none (no connection, or a status other than 200).
     */
    public static String postJson(String url, String body, long authDate, String sign) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Both the connect timeout and the timeout for each read are 30 s, so a stalled server
            // makes the call fail within those limits instead of blocking its thread.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The date is sent as decimal text; for example, 12345 is sent as "12345".
            connection.setRequestProperty("x-hmac-auth-date", "" + authDate);
            connection.setRequestProperty("x-hmac-auth-signature", sign);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1, so an answer of any length is kept
            // whole.
            for (int n; (n = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
