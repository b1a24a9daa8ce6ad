/*
 * Plain HTTP variant: opens the connection with URL.openConnection, casts it to HttpURLConnection
 * and enables reading the response.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

import java.net.HttpURLConnection;
import java.net.URL;

public class HttpBuilder extends BaseHttpBuilder<HttpURLConnection> {

    public HttpBuilder(String url) throws Exception {
        super(url);
    }

    @Override
    protected boolean isInputEnabled() {
        return true;
    }

    @Override
    protected HttpURLConnection createConnection(String url) throws Exception {
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
