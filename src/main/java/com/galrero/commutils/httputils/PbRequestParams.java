/*
 * Collects form fields in insertion order and encodes them as a URL-encoded POST body.
 */
package com.galrero.commutils.httputils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of a POST request.
 */
public class PbRequestParams {

    /**
     * LinkedHashMap keeps insertion order in the body; putting a key again replaces its value but
     * keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        // Null keys or values are dropped silently, so toFormBody never encodes a null.
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    /** The fields as an application/x-www-form-urlencoded body. */
    String toFormBody() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes before every field except the first; an empty map gives an
                // empty string.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this path is not expected to be reached.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
