/*
 * Declares one HTTP or HTTPS request call taking a url, a method, params and a paramsType, plus
 * setters for the host-name and certificate interceptors.
 */
package com.galrero.h5browser.engine.interfaces.ws;

public interface WSInterface {
    int httpOrHttpsRequest(String url, String requestMethod, String params, int paramsType);

    void setNameVerifierIntercepter(PbHostnameVerifierInterceptor pbHostnameVerifierInterceptor);

    void setTrustManagerIntercepter(PbTrustManagerInterceptor pbTrustManagerInterceptor);
}
