/*
 * Uploads a bank card photo as Base64 with the token. On status 0 it fills a BankCardInfo from
 * data.bankname, data.cardno and data.cardtype. Absent fields leave the info's values unset, and a
 * non-zero status stores the server message.
 */
package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.http.ApiRequest;
import cn.priderex.authsdk.http.bean.BankCardInfo;
import cn.priderex.authsdk.util.Base64Util;
import cn.priderex.authsdk.util.MELog;
import cn.priderex.authsdk.util.SDKConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardOcrRequest extends ApiRequest {

	private BankCardInfo bankCardInfo;
	private byte[] imageBytes;
	private final String urlPath = "/api/ocr/bankcard";
	
	public BankCardOcrRequest(byte[] imageBytes) {
		super();
		this.imageBytes = imageBytes;
		
		headers = new HashMap<String, String>();
		bankCardInfo = new BankCardInfo();
		this.timestamp = System.currentTimeMillis();
	}

	@Override
	public void buildRequestBody() throws JSONException {

		JSONObject jsonObject = new JSONObject();
		// Base64Util encodes the raw image bytes; the empty-string prefix makes the value a string
		// even if encode returns null.
		jsonObject.put("image", "" + Base64Util.encode(imageBytes));
		jsonObject.put("token", PriderexAuthSDK.getToken());
		this.requestBody = jsonObject.toString();
		MELog.log("CheckBankCardRequest==>", "" + jsonObject.toString());

		// Cleared and refilled so the signed map matches this body and the construction timestamp.
		headers.clear();
		headers.put("data", requestBody);
		headers.put("x-hmac-auth-date", ""+timestamp);
	}

	@Override
	public void parseResponse() throws JSONException {

		JSONObject jsonResp = new JSONObject(response);

		status = jsonResp.getInt("status");

		if (status == 0) {
			// 解析银行卡信息
			if (jsonResp.has("data")) {
				if (jsonResp.getJSONObject("data").has("bankname")) {
					bankCardInfo.setBankName(jsonResp.getJSONObject("data").getString("bankname"));
				}
				if (jsonResp.getJSONObject("data").has("cardno")) {
					// Trims the number and removes every space, for example " 1234 5678 9012 "
					// becomes "123456789012".
					bankCardInfo.setCardNo(jsonResp.getJSONObject("data").getString("cardno").trim().replace(" ", ""));
				}
				if (jsonResp.getJSONObject("data").has("cardtype")) {
					bankCardInfo.setCardType(jsonResp.getJSONObject("data").getString("cardtype"));
				}
			}

		} else {
			// A missing message key throws here and surfaces as 80001.
			errorMessage = jsonResp.getString("message");
		}

	}

	@Override
	public String getUrl() {
		return SDKConfig.baseUrl + urlPath;
	}

	public BankCardInfo getBankCardInfo() {
		return bankCardInfo;
	}

}
