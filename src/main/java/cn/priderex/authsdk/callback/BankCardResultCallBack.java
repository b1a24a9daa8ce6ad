package cn.priderex.authsdk.callback;

import android.os.Bundle;

/**
 * 银行卡识别结果回调接口
 *
 *
 */
public interface BankCardResultCallBack {

    /**
     * 
     * @param byteImage
     *            银行卡原始照片
     * @param dataBundle
     *            银行卡识别信息
     */
    public void onBankCardResult(byte[] byteImage, Bundle dataBundle);

    /**
     * 
     * @param resultCode
     *            错误码
     * @param errorMessage
     *            错误信息
     */
    public void onBankCardError(int resultCode, String errorMessage);
}
