package cn.priderex.authsdk.http;

/**
 * Told on the UI thread how a request of RequestManager ended: HTTP 200 (the request then holds
 * the parsed status), or the HTTP status / local error code.
 */
public interface HttpRequestListener {
    void onHttpRequestSuccess(ApiRequest request, int seq);

    void onHttpRequestError(ApiRequest request, int seq);
}
