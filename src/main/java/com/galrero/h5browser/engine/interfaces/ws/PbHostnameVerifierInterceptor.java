/*
 * Same shape as javax.net.ssl.HostnameVerifier.verify, where true accepts the host for the
 * session.
 */
package com.galrero.h5browser.engine.interfaces.ws;

import javax.net.ssl.SSLSession;

/**
 * https 请求的主机名校验(替换系统默认校验)
 */
public interface PbHostnameVerifierInterceptor {
    boolean verify(String hostname, SSLSession session);
}
