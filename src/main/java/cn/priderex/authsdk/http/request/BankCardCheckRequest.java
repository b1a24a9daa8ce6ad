/*
 * Looks up a card number's bank name and card type. The constructor seeds a BankCardInfo with the
 * number, the body carries cardno and token, and a status-0 reply copies data.bankname and
 * data.cardtype into it. Missing fields leave earlier values unchanged, and a non-zero status
 * stores the server message instead.
 */
package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.http.ApiRequest;
import cn.priderex.authsdk.http.bean.BankCardInfo;
import cn.priderex.authsdk.util.MELog;
import cn.priderex.authsdk.util.SDKConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardCheckRequest extends ApiRequest {

	private BankCardInfo bankCardInfo;
	private String cardNumber;
	private final String urlPath = "/api/bankcard/check";
	
	public BankCardCheckRequest(String cardNumber) {
		super();
		this.cardNumber = cardNumber;
		
		headers = new HashMap<String, String>();
		bankCardInfo = new BankCardInfo();
		// Fixed at construction, so every rebuild of the body signs with the same date.
		this.timestamp = System.currentTimeMillis();
		bankCardInfo.setCardNo(cardNumber);
	}

	@Override
	public void buildRequestBody() throws JSONException {

		JSONObject jsonObject = new JSONObject();
		// The string concatenation turns a null number into the text "null" rather than omitting
		// the key.
		jsonObject.put("cardno", "" + cardNumber);
		jsonObject.put("token", PriderexAuthSDK.getToken());
		this.requestBody = jsonObject.toString();
		MELog.log("GetBankCardInfoRequest==>", "" + jsonObject.toString());
		
		// Rebuilt on each call so the map RequestTask signs holds exactly the body being sent and
		// its timestamp.
		headers.clear();
		headers.put("data", requestBody);
		headers.put("x-hmac-auth-date", ""+timestamp);
		
	}

	@Override
	public void parseResponse() throws JSONException {

		JSONObject jsonResp = new JSONObject(response);

		status = jsonResp.getInt("status");

		if (status == 0) {
			// 解析卡类型、银行信息
			if (jsonResp.has("data")) {
				if (jsonResp.getJSONObject("data").has("bankname")) {
					bankCardInfo.setBankName(jsonResp.getJSONObject("data").getString("bankname"));
				}
				if (jsonResp.getJSONObject("data").has("cardtype")) {
					bankCardInfo.setCardType(jsonResp.getJSONObject("data").getString("cardtype"));
				}
			}
		} else {
			// getString throws if message is absent, which RequestTask reports as 80001.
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
