/*
 * Callback for one request: onResponse gets body and status; onError any failure.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

public interface IOnHttpRespond {
    void onResponse(String body, int statusCode);
    void onError();
}
