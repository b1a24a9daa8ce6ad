package cn.priderex.authsdk.callback;

import cn.priderex.authsdk.http.bean.BankCardOCRInfo;

/**
 * 银行卡识别结果回调接口
 *
 *
 */
public interface BankCardRecognizeCallBack {

    /**
     * @param bankCardOCRInfo
     *            银行卡信息
     */
    public void onBankCardRecognized(BankCardOCRInfo bankCardOCRInfo, int resultCode, String errorMessage);
}
