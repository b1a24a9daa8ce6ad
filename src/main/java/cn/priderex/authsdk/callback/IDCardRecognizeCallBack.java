package cn.priderex.authsdk.callback;

import cn.priderex.authsdk.http.bean.IdCardInfo;

/**
 * 身份证识别结果回调接口
 *
 *
 */
public interface IDCardRecognizeCallBack {

    /**
     *
     * @param idCardInfo
     *            身份证信息
     */
    public void onIdCardRecognized(IdCardInfo idCardInfo,int resultCode, String errorMessage);
}
