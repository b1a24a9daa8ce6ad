/*
 * Wraps one HTTP(S) connection, opened in the constructor through the subclass factory, and runs a
 * single POST or GET on it. Each request stores status code, status message and body in fields,
 * hands them to an optional callback, and closes the connection in a finally block, so a builder
 * serves one request. Headers and subclass SSL settings must be applied before doPost or doGet,
 * which configure and then connect.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

import net.minidev.json.JSONObject;

public abstract class BaseHttpBuilder<HTTPCONN extends HttpURLConnection> {

    protected HTTPCONN connection;
    protected String responseBody;
    protected long timeout;
    protected int responseCode;
    protected String responseMessage;
    protected String url;

    protected BaseHttpBuilder(String url) {
        this.url = url;
        try {
            connection = createConnection(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Connect and read timeouts are both 5000 ms, five seconds each.
        connection.setReadTimeout(5000);
        connection.setConnectTimeout(5000);
        connection.setDoInput(isInputEnabled());
    }

    /**
     * Returns this for chaining; request properties can only be set before the connection is
     * connected.
     */
    public BaseHttpBuilder setHeader(String key, String value) {
        connection.setRequestProperty(key, value);
        return this;
    }

    public String doPost(String argsMap, IOnHttpRespond onHttpRespond) {
        BufferedReader streamReader = null;
        BufferedOutputStream stream = null;
        String result = null;
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // Only HTTPS connections reach configureConnection, and it runs before connect so
            // socket settings take effect.
            if (connection instanceof HttpsURLConnection) {
                configureConnection(connection);
            }
            connection.connect();
            // A null or empty body skips the output stream; bytes use the platform default
            // charset.
            if (!TextUtils.isEmpty(argsMap)) {
                stream = new BufferedOutputStream(connection.getOutputStream());
                stream.write(argsMap.getBytes());
                stream.flush();
            }
            responseCode = connection.getResponseCode();
            responseMessage = connection.getResponseMessage();
            // HttpURLConnection throws from getInputStream on error statuses (400 and above), so
            // those go to onError, though responseCode is already stored.
            streamReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder responseStrBuilder = new StringBuilder();

            String inputStr;
            // readLine drops line breaks, so a two-line body "a\nb" becomes "ab".
            while ((inputStr = streamReader.readLine()) != null)
                responseStrBuilder.append(inputStr);
            responseBody = responseStrBuilder.toString();
            if (onHttpRespond != null) {
                onHttpRespond.onResponse(responseBody, responseCode);
            }
            result = responseStrBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            if (onHttpRespond != null) {
                onHttpRespond.onError();
            }
            e.printStackTrace();
        } finally {
            PbHttpUtils.closeQuietly(streamReader, stream, connection);
        }
        return result;
    }

    /**
     * argsMap must be non-null; it is serialized with toJSONString and sent as the body.
     */
    public String doPost(JSONObject argsMap, IOnHttpRespond onHttpRespond) {
        return doPost(argsMap.toJSONString(), onHttpRespond);
    }

    /**
     * No return value; results arrive through onRespond or the getters, and an empty url returns
     * without calling back.
     */
    public void doGet(IOnHttpRespond onRespond) throws InterruptedException {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        BufferedReader streamReader = null;
        try {
            connection.setRequestMethod("GET");
            if (connection instanceof HttpsURLConnection) {
                configureConnection(connection);
            }
            connection.setDoOutput(false);
            connection.connect();
            responseCode = connection.getResponseCode();
            responseMessage = connection.getResponseMessage();
            streamReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder responseStrBuilder = new StringBuilder();
            String inputStr;
            while ((inputStr = streamReader.readLine()) != null)
                responseStrBuilder.append(inputStr);
            responseBody = responseStrBuilder.toString();
            if (onRespond != null) {
                onRespond.onResponse(responseBody, responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (onRespond != null) {
                onRespond.onError();
            }
        } finally {
            PbHttpUtils.closeQuietly(connection, streamReader);
        }
    }

    /**
     * Called from the base constructor, before subclass field initializers run, so implementations
     * must not rely on subclass fields.
     */
    protected abstract HTTPCONN createConnection(String url) throws Exception;

    protected abstract boolean isInputEnabled();

    protected void configureConnection(HTTPCONN connection) throws Exception {
    }

    /**
     * Null until a request reads the full body; code and message are set earlier, before the body
     * is read.
     */
    public String getResponseBody() {
        return responseBody;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
