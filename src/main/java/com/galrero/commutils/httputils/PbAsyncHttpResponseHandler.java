/*
 * Delivers the result of an HTTP request to overridable callbacks. Callers in this package report
 * the outcome through sendSuccessMessage or sendFailureMessage with the status, content type and
 * raw body. send packs these into a Message and either posts it to the Handler bound to the
 * constructing thread's looper or handles it at once on the calling thread. handleMessage then
 * unpacks it and decodes the body with toText before calling onSuccess or onFailure, and
 * subclasses change success delivery by overriding handleSuccess.
 */
package com.galrero.commutils.httputils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the outcome of a PbAsyncHttpClient request. Callbacks run on the thread (looper)
 * that created the handler, normally the main thread; without a looper they run on the
 * request thread.
 */
public class PbAsyncHttpResponseHandler {

    /**
     * Message.what codes; each one selects the payload layout that handleMessage expects to find
     * in obj.
     */
    static final int SUCCESS_MESSAGE = 0;
    static final int FAILURE_MESSAGE = 1;

    /**
     * Null when the constructing thread had no looper; in that case send runs the callbacks
     * directly on the sending thread.
     */
    private final Handler handler;

    public PbAsyncHttpResponseHandler() {
        // myLooper belongs to the constructing thread, so the handler must be created on the
        // thread that should receive the callbacks.
        Looper looper = Looper.myLooper();
        if (looper != null) {
            handler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    // Routes posted messages to the outer handleMessage, so a subclass override of
                    // it applies to them as well.
                    PbAsyncHttpResponseHandler.this.handleMessage(msg);
                }
            };
        } else {
            handler = null;
        }
    }

    /** The reply body of a 2xx answer, as text. */
    public void onSuccess(String content) {
    }

    public void onFailure(Throwable error) {
    }

    /** content is the error reply body, or null when there was none. */
    public void onFailure(Throwable error, String content) {
        // This default drops the body text, so a subclass that overrides only the one-argument
        // form still receives every failure.
        onFailure(error);
    }

    void sendSuccessMessage(int statusCode, String contentType, byte[] body) {
        // Payload order is status, content type, body, and handleMessage casts the entries back by
        // that index; status is boxed to Integer.
        send(SUCCESS_MESSAGE, new Object[]{statusCode, contentType, body});
    }

    void sendFailureMessage(Throwable error, String contentType, byte[] body) {
        send(FAILURE_MESSAGE, new Object[]{error, contentType, body});
    }

    private void send(int what, Object obj) {
        if (handler != null) {
            // obtainMessage stores the payload in obj, which gives the same Message shape as the
            // direct path below.
            handler.sendMessage(handler.obtainMessage(what, obj));
        } else {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = obj;
            handleMessage(msg);
        }
    }

    protected void handleMessage(Message msg) {
        Object[] response = (Object[]) msg.obj;
        switch (msg.what) {
            case SUCCESS_MESSAGE:
                // Unboxing response[0] relies on sendSuccessMessage having stored an Integer at
                // that index.
                handleSuccess((Integer) response[0], (String) response[1], (byte[]) response[2]);
                break;
            case FAILURE_MESSAGE:
                // Failures always receive the body as text, or null when there was no body,
                // whatever subclass is in use.
                onFailure((Throwable) response[0], toText((String) response[1], (byte[]) response[2]));
                break;
        }
    }

    /**
     * Hook that subclasses override to take the raw bytes and status instead of decoded text.
     */
    void handleSuccess(int statusCode, String contentType, byte[] body) {
        onSuccess(toText(contentType, body));
    }

    /** body decoded with the charset its content type names, UTF-8 otherwise. */
    static String toText(String contentType, byte[] body) {
        if (body == null) {
            return null;
        }
        String charset = "UTF-8";
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                // Example: text/html; charset="ISO-8859-1" yields the part charset="ISO-8859-1",
                // substring(8) keeps "ISO-8859-1", and removing the quotes leaves ISO-8859-1; a
                // later charset part overrides an earlier one.
                if (p.toLowerCase().startsWith("charset=")) {
                    charset = p.substring(8).trim().replace("\"", "");
                }
            }
        }
        try {
            return new String(body, charset);
        } catch (java.io.UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default charset instead of
            // failing.
            return new String(body);
        }
    }
}
