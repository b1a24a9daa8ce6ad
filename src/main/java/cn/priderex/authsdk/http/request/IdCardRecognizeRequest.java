package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.http.ApiRequest;

/**
 * 身份证识别接口请求: a recognition request, for which RequestManager shows no error toast.
 */
public abstract class IdCardRecognizeRequest extends ApiRequest {
}
