package com.galrero.commutils.httputils;

import android.content.Context;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs HTTP requests on background threads and reports each through its response handler:
 * onSuccess for a 2xx reply, onFailure for any other reply or when the server can't be reached.
 */
public class PbAsyncHttpClient {

    private static final int TIMEOUT = 10000;

    private static final ExecutorService threadPool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "PbAsyncHttpClient");
            t.setDaemon(true);
            return t;
        }
    });

    public void get(String url, PbAsyncHttpResponseHandler responseHandler) {
        execute("GET", url, null, null, responseHandler);
    }

    public void post(String url, PbRequestParams params, PbAsyncHttpResponseHandler responseHandler) {
        byte[] body = null;
        try {
            body = params == null ? null : params.toFormBody().getBytes("UTF-8");
        } catch (IOException e) {
            responseHandler.sendFailureMessage(e, null, null);
            return;
        }
        execute("POST", url, body, "application/x-www-form-urlencoded", responseHandler);
    }

    public void post(Context context, String url, HttpEntity entity, String contentType, PbAsyncHttpResponseHandler responseHandler) {
        byte[] body = null;
        if (entity != null) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                entity.writeTo(bos);
                body = bos.toByteArray();
            } catch (IOException e) {
                responseHandler.sendFailureMessage(e, null, null);
                return;
            }
        }
        execute("POST", url, body, contentType, responseHandler);
    }

    private void execute(final String method, final String url, final byte[] body, final String contentType,
                         final PbAsyncHttpResponseHandler responseHandler) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setRequestMethod(method);
                    if (contentType != null) {
                        connection.setRequestProperty("Content-Type", contentType);
                    }
                    if (body != null) {
                        connection.setDoOutput(true);
                        OutputStream out = connection.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                    int status = connection.getResponseCode();
                    String replyType = connection.getContentType();
                    if (status >= 200 && status < 300) {
                        responseHandler.sendSuccessMessage(status, replyType, readAll(connection.getInputStream()));
                    } else {
                        responseHandler.sendFailureMessage(new IOException("HTTP " + status + " " + connection.getResponseMessage()),
                                replyType, readAll(connection.getErrorStream()));
                    }
                } catch (Exception e) {
                    responseHandler.sendFailureMessage(e, null, null);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } finally {
            in.close();
        }
    }
}
