/*
 * Sends the token, a video type and a secretKey. Only the status is parsed, plus the message when
 * the status is non-zero. The URL is derived from the base URL, not from a urlPath field.
 */
package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.http.ApiRequest;
import cn.priderex.authsdk.util.MELog;
import cn.priderex.authsdk.util.SDKConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploadRequest extends ApiRequest {

	private String secretKey;
	private String videoType;
	
	public VideoUploadRequest(String videoType, String secretKey) {
		super();
		this.videoType = videoType;
		this.secretKey = secretKey;

		headers = new HashMap<String, String>();
		this.timestamp = System.currentTimeMillis();
	}

	@Override
	public void buildRequestBody() throws JSONException {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("token", PriderexAuthSDK.getToken());
		jsonObject.put("type", videoType);
		jsonObject.put("secretKey", secretKey);
		this.requestBody = jsonObject.toString();
		// 日志中不输出 secretKey
		JSONObject logObject = new JSONObject(requestBody);
		logObject.remove("secretKey");
		MELog.log("CheckVideoRequest==>", "" + logObject.toString());
		
		headers.clear();
		headers.put("data", requestBody);
		headers.put("x-hmac-auth-date", ""+timestamp);
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject jsonResp = new JSONObject(response);

		status = jsonResp.getInt("status");

		// A reply with status 0 leaves errorMessage null.
		if (status != 0) {
			errorMessage = jsonResp.getString("message");
		}

	}

	@Override
	public String getUrl() {
		// replace strips every occurrence of "api" anywhere in the base URL, including inside a
		// host name, before the fixed path is appended.
		return SDKConfig.baseUrl.replace("api", "") + "/api/upload/video";
	}

}
