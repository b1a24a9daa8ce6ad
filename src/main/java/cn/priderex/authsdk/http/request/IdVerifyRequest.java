/*
 * Checks an ID number and real name against the server, sending cid, name and token. The outcome
 * is only the status and the server message, which callers read through getStatus and
 * getErrorMessage.
 */
package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.http.ApiRequest;
import cn.priderex.authsdk.util.MELog;
import cn.priderex.authsdk.util.SDKConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IdVerifyRequest extends ApiRequest {

	private String idNumber;
	private String realName;
	private final String urlPath = "/api/id/verify";
	
	public IdVerifyRequest(String idNumber, String realName) {
		super();
		this.idNumber = idNumber;
		this.realName = realName;
		
		headers = new HashMap<String, String>();
		this.timestamp = System.currentTimeMillis();
	}

	@Override
	public void buildRequestBody() throws JSONException {


		JSONObject jsonObject = new JSONObject();
		// A null number or name becomes the text "null" through concatenation.
		jsonObject.put("cid", "" + idNumber);
		jsonObject.put("name", "" + realName);
		jsonObject.put("token", PriderexAuthSDK.getToken());
		this.requestBody = jsonObject.toString();
		MELog.log("CheckUserRequest==>", "" + jsonObject.toString());
		
		headers.clear();
		headers.put("data", requestBody);
		headers.put("x-hmac-auth-date", ""+timestamp);
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject jsonResp = new JSONObject(response);
		MELog.log("CheckUserRequest==>", "" + jsonResp.toString());

		status = jsonResp.getInt("status");

		// Both branches read message, so even a successful reply without it throws and is reported
		// as 80001.
		if (status == 0) {
			// 解析身份证验证结果
			errorMessage = jsonResp.getString("message");
		} else {
			errorMessage = jsonResp.getString("message");
		}
	}

	@Override
	public String getUrl() {
		return SDKConfig.baseUrl + urlPath;
	}

}
