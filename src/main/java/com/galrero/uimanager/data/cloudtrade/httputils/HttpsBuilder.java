/*
 * HTTPS variant that opens an HttpsURLConnection and, just before connect, fills in TLS settings
 * the caller did not supply. Setters apply a verifier or socket factory to the connection at once
 * and remember it, so configureSsl leaves it in place.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

import java.io.IOException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpsBuilder extends BaseHttpBuilder<HttpsURLConnection> {

    /**
     * Non-null only after a setter call; null makes configureSsl install a default.
     */
    private HostnameVerifier hostnameVerifier;
    private SSLSocketFactory sslSocketFactory;

    public HttpsBuilder(String url) {
        super(url);
    }

    @Override
    protected boolean isInputEnabled() {
        return true;
    }

    @Override
    protected HttpsURLConnection createConnection(String url) throws Exception {
        return openHttpsConnection(url);
    }

    /**
     * 打开 https 连接
     */
    protected HttpsURLConnection openHttpsConnection(String url) throws IOException {
        return (HttpsURLConnection) new URL(url).openConnection();
    }

    public HttpsBuilder setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        // A null argument is ignored and keeps whatever the connection already had.
        if (hostnameVerifier != null) {
            this.hostnameVerifier = hostnameVerifier;
            connection.setHostnameVerifier(hostnameVerifier);
        }
        return this;
    }

    public HttpsBuilder setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
        if (sslSocketFactory != null) {
            this.sslSocketFactory = sslSocketFactory;
            connection.setSSLSocketFactory(sslSocketFactory);
        }
        return this;
    }

    @Override
    protected void configureConnection(HttpsURLConnection connection) throws Exception {

        configureSsl(connection);
    }

    protected void configureSsl(HttpsURLConnection connection) throws Exception {
        if (hostnameVerifier == null) {
            // Uses the platform's default verifier when none was set.
            connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        }
        if (sslSocketFactory == null) {
            // A new TLS context and socket factory are built on each call, with no custom key
            // managers.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // null trust managers: the platform's default certificate validation is used
            sslContext.init(null, null, new SecureRandom());
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
        }
    }
}
