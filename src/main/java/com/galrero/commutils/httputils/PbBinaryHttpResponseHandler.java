/*
 * Response handler that overrides handleSuccess to check the reply's content type. When the type
 * is allowed, it passes the status and the raw bytes to onSuccess(int, byte[]). When it is not, it
 * turns the reply into onFailure with an IOException and the body decoded as text.
 */
package com.galrero.commutils.httputils;

import java.io.IOException;

/**
 * Receives a reply as bytes; a reply whose content type isn't one of the allowed ones is a
 * failure.
 */
public class PbBinaryHttpResponseHandler extends PbAsyncHttpResponseHandler {

    /**
     * Null accepts every content type.
     */
    private final String[] allowedContentTypes;

    public PbBinaryHttpResponseHandler(String[] allowedContentTypes) {
        this.allowedContentTypes = allowedContentTypes;
    }

    public void onSuccess(int statusCode, byte[] binaryData) {
    }

    @Override
    void handleSuccess(int statusCode, String contentType, byte[] body) {
        if (!isAllowed(contentType)) {
            // The rejected body still goes through toText, the same way ordinary failures get
            // their body text.
            onFailure(new IOException("Content type not allowed: " + contentType), toText(contentType, body));
            return;
        }
        onSuccess(statusCode, body);
    }

    /** Compared without blanks and case, so "application/json; charset=utf-8" matches "application/json;charset=UTF-8". */
    private boolean isAllowed(String contentType) {
        if (allowedContentTypes == null) {
            return true;
        }
        if (contentType == null) {
            return false;
        }
        // The whole header must match, parameters included, so an allowed "application/json" does
        // not accept "application/json;charset=UTF-8".
        String actual = contentType.replace(" ", "");
        for (String allowed : allowedContentTypes) {
            if (allowed != null && allowed.replace(" ", "").equalsIgnoreCase(actual)) {
                return true;
            }
        }
        return false;
    }
}
