/*
 * Has the same three methods as javax.net.ssl.X509TrustManager; a check rejects a chain by
 * throwing CertificateException.
 */
package com.galrero.h5browser.engine.interfaces.ws;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * https 请求的证书校验(替换系统默认校验)
 */
public interface PbTrustManagerInterceptor {
    void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException;

    void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException;

    X509Certificate[] getAcceptedIssuers();
}
