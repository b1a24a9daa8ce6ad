/*
 * Sends a live face image, Base64-encoded, with the token. On status 0 it keeps data.nextStep when
 * present, and otherwise it stores the server message. getNextStep is how callers read the
 * outcome.
 */
package cn.priderex.authsdk.http.request;

import android.util.Log;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.http.ApiRequest;
import cn.priderex.authsdk.util.Base64Util;
import cn.priderex.authsdk.util.MELog;
import cn.priderex.authsdk.util.SDKConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceCompareRequest extends ApiRequest {

	private String faceIdA;
	private String faceIdB;
	private byte[] realImageBytes;

	/**
	 * Null until a status-0 reply that contains data.nextStep.
	 */
	private String nextStep;
	
	private final String urlPath = "/api/face/compare";

	public FaceCompareRequest(String faceIdA, String faceIdB, byte[] realImageBytes) {
		super();
		this.faceIdA = faceIdA;
		this.faceIdB = faceIdB;
		this.realImageBytes = realImageBytes;

		headers = new HashMap<String, String>();
		this.timestamp = System.currentTimeMillis();
	}

	@Override
	public void buildRequestBody() throws JSONException {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("token", PriderexAuthSDK.getToken());
		// The only image in the body; no empty-string prefix is used here, unlike the other
		// requests.
		jsonObject.put("realimage", Base64Util.encode(realImageBytes));
		this.requestBody = jsonObject.toString();
		MELog.log("CheckFaceRequest==>", "" + jsonObject.toString());

		headers.clear();
		headers.put("data", requestBody);
		headers.put("x-hmac-auth-date", ""+timestamp);
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject jsonResp = new JSONObject(response);
		
		// Logs through android.util.Log directly, unlike the MELog calls elsewhere.
		Log.i("parseResponse()", jsonResp.toString());

		status = jsonResp.getInt("status");

		if (status == 0) {
			// 解析nextStep失败时,认为验证不通过
			if (jsonResp.has("data") && jsonResp.getJSONObject("data").has("nextStep")) {
				this.nextStep = jsonResp.getJSONObject("data").getString("nextStep");
			}
		} else {
			errorMessage = jsonResp.getString("message");
		}
	}

	@Override
	public String getUrl() {
		return SDKConfig.baseUrl + urlPath;
	}

	public String getNextStep() {
		return nextStep;
	}

}
