/*
 * Uploads a card photo to the /func/ocr/bankcard path without a token in the body. A status-0
 * reply becomes a new BankCardOCRInfo. RequestManager recognises this type and suppresses its
 * error toast, while the listener is still told of the failure.
 */
package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.http.ApiRequest;
import cn.priderex.authsdk.http.bean.BankCardOCRInfo;
import cn.priderex.authsdk.util.Base64Util;
import cn.priderex.authsdk.util.MELog;
import cn.priderex.authsdk.util.SDKConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡识别接口请求
 */
public class BankCardRecognizeRequest extends ApiRequest {

    private byte[] imageBytes;

    private final String urlPath = "/func/ocr/bankcard";

    /**
     * Stays null unless the reply has status 0 and a data object.
     */
    private BankCardOCRInfo ocrInfo;

    public BankCardRecognizeRequest(byte[] imageBytes) {
        super();
        this.imageBytes = imageBytes;
        headers = new HashMap<String, String>();
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public void buildRequestBody() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Unlike the other card requests, the body carries only the image, with no token.
        jsonObject.put("image", "" + Base64Util.encode(imageBytes));
        this.requestBody = jsonObject.toString();
        MELog.log("RecognizeBankCardRequest==>", "" + jsonObject.toString());

        headers.clear();
        headers.put("data", requestBody);
        headers.put("x-hmac-auth-date", "" + timestamp);
    }

    @Override
    public void parseResponse() throws JSONException {
        JSONObject jsonResp = new JSONObject(response);
        // Logs the whole parsed response before the status is read.
        MELog.log("RecognizeBankCardResponse==>", "" + jsonResp.toString());

        status = jsonResp.getInt("status");

        if (status == 0) {
            ocrInfo = parseBankCardInfo(jsonResp);

        } else {
            errorMessage = jsonResp.getString("message");
        }
    }

    @Override
    public String getUrl() {
        return SDKConfig.baseUrl + urlPath;
    }

    public BankCardOCRInfo getOcrInfo() {
        return this.ocrInfo;
    }

    /**
     * optJSONObject yields null when data is missing or not an object, giving a null result.
     * optString returns "" for absent keys, so missing fields become empty strings instead of
     * throwing.
     */
    private BankCardOCRInfo parseBankCardInfo(JSONObject jsonResp) {
        BankCardOCRInfo bankCardOCRInfo = null;
        JSONObject jsonObjectData = jsonResp.optJSONObject("data");
        if (jsonObjectData != null) {
            bankCardOCRInfo = new BankCardOCRInfo();
            bankCardOCRInfo.setBankName(jsonObjectData.optString("bankname"));
            bankCardOCRInfo.setCardNo(jsonObjectData.optString("cardno"));
            bankCardOCRInfo.setCardType(jsonObjectData.optString("cardtype"));
        }
        return bankCardOCRInfo;
    }

}
