package cn.priderex.authsdk.callback;

/**
 * 人脸认证结果回调接口
 * 
 *
 */
public interface AuthenticationCallBack {

    /**
     * 人脸认证成功
     */
    public void onAuthenticationSuccess();

    /**
     * 人脸认证失败
     */
    public void onAuthenticationFailed(int resultCode, String errorMessage);
}
