/*
 * Lets page script start GET or POST requests over plain HTTP or HTTPS, with the result delivered
 * later through an Android Handler rather than as a return value. The script-facing method checks
 * the method name and body type. It then packs them, the module's handler and any registered
 * interceptors into a request task, which is queued on one executor shared by all instances. The
 * task opens the connection on that worker thread, reads the whole response, and posts message
 * 3001 with the text, or 3002 on any exception. For HTTPS the task builds a trust manager and a
 * hostname verifier that defer to the interceptors when they are set and to the platform defaults
 * otherwise.
 */
package com.galrero.h5browser.engine.impl;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.galrero.h5browser.engine.interfaces.ws.PbHostnameVerifierInterceptor;
import com.galrero.h5browser.engine.interfaces.ws.PbTrustManagerInterceptor;
import com.galrero.h5browser.engine.interfaces.ws.WSInterface;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PbWSImpl extends PbBaseModule implements WSInterface {
    private final String tag = "PbWebService";
    /**
     * Static and created once under the class lock with a volatile double check, so every instance
     * feeds the same single worker thread. Requests therefore run one at a time in the order
     * queued, and a slow request (up to 10 s to connect plus 10 s per read) delays all later ones.
     */
    private static volatile ExecutorService executor;

    /**
     * Held only to be copied into each request when it is queued, so a request already queued
     * keeps whatever was set at that moment.
     */
    private PbHostnameVerifierInterceptor hostnameVerifierInterceptor;
    private PbTrustManagerInterceptor trustManagerInterceptor;


    public PbWSImpl(PbEngine engine) {
        super(engine);
        if (executor == null) {
            synchronized (PbWSImpl.class) {
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
            }
        }
    }

    @Override
    protected PbMODULE_NAME getCurrentModuleEnum(){
        return PbMODULE_NAME.WS;
    }

    /**
     * Callable from page script. Returns 0 once the request is queued, and -1 when the module is
     * unavailable, paramsType is not 0 or 1, or the method is neither get nor post in any letter
     * case. For example, ("u", "Put", "", 0) returns -1 and queues nothing. A 0 only means queued;
     * the outcome arrives later as a handler message.
     */
    @Override
    @JavascriptInterface
    public int httpOrHttpsRequest(String url, String requestMethod, String params, int paramsType) {
        int ret = -1;
        if (isModuleAvailable()) {
            // paramsType 1 later sends form-urlencoded and 0 sends JSON; the URL itself is not
            // checked here.
            if ((paramsType == 0 || paramsType == 1) && ("get".equalsIgnoreCase(requestMethod) || "post".equalsIgnoreCase(requestMethod))) {
                httpOrHttpsRequest httpsRequest = new httpOrHttpsRequest(url, requestMethod, params, paramsType, getHandler());
                if (hostnameVerifierInterceptor != null) {
                    httpsRequest.setHostnameVerifierInterceptor(hostnameVerifierInterceptor);
                }
                if (trustManagerInterceptor != null) {
                    httpsRequest.setTrustManagerInterceptor(trustManagerInterceptor);
                }
                // The request runs on the worker thread, so this call returns before any network
                // work begins.
                executor.execute(httpsRequest);
                ret = 0;
            }
        }

        return ret;
    }

    @Override
    public void setNameVerifierIntercepter(PbHostnameVerifierInterceptor pbHostnameVerifierInterceptor) {
        // A null argument is ignored, so once an interceptor is set it cannot be cleared through
        // this setter.
        if (pbHostnameVerifierInterceptor != null) {
            this.hostnameVerifierInterceptor = pbHostnameVerifierInterceptor;
        }
    }

    @Override
    public void setTrustManagerIntercepter(PbTrustManagerInterceptor pbTrustManagerInterceptor) {
        // Same null rule as the hostname setter: a set interceptor stays until replaced by another
        // non-null one.
        if (pbTrustManagerInterceptor != null) {
            this.trustManagerInterceptor = pbTrustManagerInterceptor;
        }
    }

    /**
     * One queued request. Its fields are fixed at construction except the two interceptors, which
     * are set before the task is handed to the executor.
     */
    private static class httpOrHttpsRequest implements Runnable {
        private final String url;
        private final String requestMethod;
        private final String body;
        private final int contentType;
        private final Handler handler;

        private PbTrustManagerInterceptor trustManagerInterceptor;
        private PbHostnameVerifierInterceptor hostnameVerifierInterceptor;

        public httpOrHttpsRequest(String url, String requestMethod, String body, int contentType, Handler handler) {
            this.url = url;
            // Upper-cased because HttpURLConnection.setRequestMethod accepts only upper-case names
            // such as "GET", while the caller's check ignored case.
            this.requestMethod = requestMethod.toUpperCase();
            this.body = body;
            this.handler = handler;
            this.contentType = contentType;
        }

        @Override
        public void run() {
            if (url.startsWith("http://")) {
                BufferedOutputStream out = null;
                HttpURLConnection httpUrlConnection = null;
                BufferedReader reader = null;
                // POST configures the connection, connects, writes the body and then reads the
                // reply, in that order.
                if (requestMethod.equalsIgnoreCase("post")) {
                    try {
                        URL mUrl = new URL(url);
                        // 1. 打开连接
                        httpUrlConnection = (HttpURLConnection) mUrl.openConnection();
                        // 设置连接超时
                        httpUrlConnection.setConnectTimeout(10 * 1000);
                        httpUrlConnection.setReadTimeout(10 * 1000);
                        // 2. request properties
                        httpUrlConnection.setRequestMethod(requestMethod);
                        httpUrlConnection.setDoOutput(true);
                        httpUrlConnection.setDoInput(true);
                        httpUrlConnection.setUseCaches(false);
                        httpUrlConnection.setInstanceFollowRedirects(true);
                        // contentType 1 labels the body as form data, and every other value (only
                        // 0 reaches here) labels it as JSON. The body is sent exactly as given,
                        // with no encoding applied.
                        if (contentType == 1) {
                            httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        } else {
                            httpUrlConnection.setRequestProperty("Content-Type", "application/json");
                        }
                        // 3. connect
                        httpUrlConnection.connect();
                        // 4. write body

                        out = new BufferedOutputStream(httpUrlConnection.getOutputStream());
                        // The body is sent as UTF-8 bytes. A null body throws here and is reported
                        // as 3002.
                        out.write(body.getBytes("utf-8"));
                        out.flush();
                        // 5. read response
                        reader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream(), "utf-8"));
                        StringBuilder builder = new StringBuilder();
                        // Reads one char at a time until -1; the BufferedReader keeps this from
                        // becoming one socket read per char. getInputStream throws for status
                        // codes of 400 and above, so those replies also end as 3002.
                        int temp = reader.read();
                        while (temp != -1) {
                            builder.append(((char) temp));
                            temp = reader.read();
                        }

                        Message msg = handler.obtainMessage();
                        msg.what = 3001;
                        // The receiver gets the StringBuilder itself, not a String.
                        msg.obj = builder;
                        msg.sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = handler.obtainMessage();
                        msg.what = 3002;
                        msg.sendToTarget();
                    } finally {
                        // Runs after both success and failure. The helpers get whatever was
                        // assigned, which is still null if setup failed before the stream or
                        // connection existed.
                        PbH5Utils.closeConnection(httpUrlConnection);
                        PbH5Utils.closeStream(out, reader);
                    }
                }

                // GET ignores body and contentType and never opens an output stream.
                if (requestMethod.equalsIgnoreCase("get")) {
                    try {
                        URL mUrl = new URL(url);
                        //计算到了一个连接 HttpURLConnection extends URLConnection
                        httpUrlConnection = (HttpURLConnection) mUrl.openConnection();
                        httpUrlConnection.setConnectTimeout(10 * 1000);
                        httpUrlConnection.setReadTimeout(10 * 1000);
                        httpUrlConnection.setRequestMethod(requestMethod);
                        //真正发起访问
                        //一旦这一行出现，就会访问接口
                        httpUrlConnection.connect();
                        reader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream(), "utf-8"));
                        StringBuilder builder = new StringBuilder();
                        int temp = reader.read();
                        while (temp != -1) {
                            builder.append(((char) temp));
                            temp = reader.read();
                        }

                        Message msg = handler.obtainMessage();
                        msg.what = 3001;
                        msg.obj = builder;
                        msg.sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = handler.obtainMessage();
                        msg.what = 3002;
                        msg.sendToTarget();
                    } finally {
                        PbH5Utils.closeConnection(httpUrlConnection);
                        PbH5Utils.closeStream(reader);
                    }

                }

            }

            // A fresh trust manager and verifier are made per request, so interceptors copied into
            // one request never affect another.
            if (url.startsWith("https://")) {
                PbTrustManager manager = new PbTrustManager();
                PbHostnameVerifier verifier = new PbHostnameVerifier();
                if (hostnameVerifierInterceptor != null) {
                    verifier.setInterceptor(hostnameVerifierInterceptor);
                }
                if (trustManagerInterceptor != null) {
                    manager.setInterceptor(trustManagerInterceptor);
                }
                HttpsURLConnection httpURLConnection = null;
                BufferedOutputStream out = null;
                BufferedReader reader = null;
                if (requestMethod.equalsIgnoreCase("post")) {
                    try {
                        // This trust manager is the only one given to the context, so each server
                        // certificate check during the handshake goes through
                        // PbTrustManager.checkServerTrusted.
                        TrustManager[] tm = {manager};
                        SSLContext sslContext = SSLContext.getInstance("SSL");
                        sslContext.init(null, tm, new SecureRandom());
                        //从上述SSLContext对象中得到SSLSocketFactory对象
                        SSLSocketFactory ssf = sslContext.getSocketFactory();


                        URL mUrl = new URL(url);
                        httpURLConnection = (HttpsURLConnection) mUrl.openConnection();
                        httpURLConnection.setConnectTimeout(10 * 1000);
                        httpURLConnection.setReadTimeout(10 * 1000);
                        httpURLConnection.setRequestMethod(requestMethod);
                        // The socket factory and verifier must be set before connect(), because
                        // the handshake happens there.
                        httpURLConnection.setSSLSocketFactory(ssf);
                        httpURLConnection.setHostnameVerifier(verifier);
                        httpURLConnection.setDoOutput(true);
                        httpURLConnection.setDoInput(true);
                        httpURLConnection.setUseCaches(false);
                        if (contentType == 1) {
                            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        } else {
                            httpURLConnection.setRequestProperty("Content-Type", "application/json");
                        }
                        httpURLConnection.connect();
                        out = new BufferedOutputStream(httpURLConnection.getOutputStream());
                        out.write(body.getBytes("utf-8"));
                        out.flush();

                        reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "utf-8"));
                        StringBuilder builder = new StringBuilder();
                        int temp = reader.read();
                        while (temp != -1) {
                            builder.append(((char) temp));
                            temp = reader.read();
                        }

                        Message msg = handler.obtainMessage();
                        msg.what = 3001;
                        msg.obj = builder;
                        msg.sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = handler.obtainMessage();
                        msg.what = 3002;
                        msg.sendToTarget();
                    } finally {
                        PbH5Utils.closeConnection(httpURLConnection);
                        PbH5Utils.closeStream(reader, out);
                    }
                }
                // HTTPS GET repeats the POST setup, but with no output stream and no Content-Type.
                if (requestMethod.equalsIgnoreCase("get")) {
                    try {
                        //申明SSLContext对象，其实是指定协议
                        TrustManager[] tm = {manager};
                        SSLContext sslContext = SSLContext.getInstance("SSL");
                        sslContext.init(null, tm, new SecureRandom());
                        //从上述SSLContext对象中得到SSLSocketFactory对象
                        SSLSocketFactory ssf = sslContext.getSocketFactory();

                        URL mUrl = new URL(url);
                        //计算到了一个连接 HttpURLConnection extends URLConnection
                        httpURLConnection = (HttpsURLConnection) mUrl.openConnection();
                        httpURLConnection.setConnectTimeout(10 * 1000);
                        httpURLConnection.setReadTimeout(10 * 1000);
                        httpURLConnection.setRequestMethod(requestMethod);
                        httpURLConnection.setSSLSocketFactory(ssf);
                        httpURLConnection.setHostnameVerifier(verifier);

                        httpURLConnection.connect();
                        StringBuilder builder = new StringBuilder();
                        reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "utf-8"));
                        int temp = reader.read();
                        while (temp != -1) {
                            builder.append(((char) temp));
                            temp = reader.read();
                        }

                        Message msg = handler.obtainMessage();
                        msg.what = 3001;
                        msg.obj = builder;
                        msg.sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = handler.obtainMessage();
                        msg.what = 3002;
                        msg.sendToTarget();
                    } finally {
                        PbH5Utils.closeConnection(httpURLConnection);
                        PbH5Utils.closeStream(reader);
                    }
                }


            }
        }

        public void setTrustManagerInterceptor(PbTrustManagerInterceptor interceptor) {
            this.trustManagerInterceptor = interceptor;
        }

        public void setHostnameVerifierInterceptor(PbHostnameVerifierInterceptor interceptor) {
            this.hostnameVerifierInterceptor = interceptor;
        }
    }

    /**
     * Routes each certificate check to the interceptor when one is set. With no interceptor,
     * server checks go to the platform trust manager.
     */
    private static class PbTrustManager implements X509TrustManager {
        private PbTrustManagerInterceptor interceptor;

        public PbTrustManager() {

        }

        public PbTrustManager(PbTrustManagerInterceptor interceptor) {
            if (interceptor != null) {
                this.interceptor = interceptor;
            }
        }

        public void setInterceptor(PbTrustManagerInterceptor interceptor) {
            if (interceptor != null) {
                this.interceptor = interceptor;
            }
        }

        // Platform trust manager used when no interceptor has been set
        private static X509TrustManager systemTrustManager() throws CertificateException {
            // Looked up anew on each call. Initialising the factory with a null KeyStore makes it
            // use the platform's default trusted roots, and the first X509 manager it offers is
            // returned.
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager trustManager : factory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        return (X509TrustManager) trustManager;
                    }
                }
            } catch (GeneralSecurityException e) {
                // Wrapped so the failure surfaces as a certificate error. That aborts the
                // handshake and ends the request as 3002.
                throw new CertificateException(e);
            }
            // Reached when the factory offers no X509 manager, so the server check fails rather
            // than passes.
            throw new CertificateException("No system X509TrustManager");
        }


        /**
         * Delegates to the interceptor if one is set; otherwise it returns without throwing.
         */
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (interceptor != null) {
                interceptor.checkClientTrusted(chain, authType);
            }
        }

        /**
         * Throwing here rejects the server and the request ends as 3002. With no interceptor, the
         * verdict is the platform manager's.
         */
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

            if (interceptor != null) {
                interceptor.checkServerTrusted(chain, authType);
            } else {
                systemTrustManager().checkServerTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            if (interceptor != null) {
                return interceptor.getAcceptedIssuers();
            }
            return null;
        }
    }

    /**
     * Checks the host name against the session: by the interceptor when set, otherwise by the
     * platform's default verifier. A false result fails the connection, which is reported as 3002.
     */
    private static class PbHostnameVerifier implements HostnameVerifier {
        private PbHostnameVerifierInterceptor interceptor;

        public PbHostnameVerifier() {
        }

        public PbHostnameVerifier(PbHostnameVerifierInterceptor interceptor) {
            this.interceptor = interceptor;
        }

        public void setInterceptor(PbHostnameVerifierInterceptor interceptor) {
            if (interceptor != null) {
                this.interceptor = interceptor;
            }
        }

        @Override
        public boolean verify(String s, SSLSession sslSession) {
            if (interceptor != null) {
                return interceptor.verify(s, sslSession);
            }
            // The default is read at call time, so any verifier installed later through
            // HttpsURLConnection.setDefaultHostnameVerifier is the one used.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    }
}
