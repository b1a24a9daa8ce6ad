/*
 * Sends the front and back ID card images with the token. On status 0 it converts the reply's data
 * object into a Bundle. The Bundle uses fixed keys, and two server fields are renamed: cid becomes
 * idcard and customerid becomes token. A non-zero status stores the server message instead, and
 * callers read the Bundle through getResult.
 */
package cn.priderex.authsdk.http.request;

import android.os.Bundle;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.http.ApiRequest;
import cn.priderex.authsdk.util.Base64Util;
import cn.priderex.authsdk.util.MELog;
import cn.priderex.authsdk.util.SDKConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IdCardOcrRequest extends ApiRequest {

	/**
	 * Null until a status-0 reply is parsed; after that it is never null.
	 */
	private Bundle result;
	private byte[] frontImage;
	private byte[] backImage;
	private final String urlPath = "/api/ocr/id";
	
	public IdCardOcrRequest(byte[] frontImage, byte[] backImage) {
		super();
		this.frontImage = frontImage;
		this.backImage = backImage;
		
		headers = new HashMap<String, String>();
		this.timestamp = System.currentTimeMillis();
	}

	@Override
	public void buildRequestBody() throws JSONException {

		JSONObject jsonObject = new JSONObject();
		// Both sides are sent, front under image and back under imageBack.
		jsonObject.put("image", "" + Base64Util.encode(frontImage));
		jsonObject.put("token", PriderexAuthSDK.getToken());
		jsonObject.put("imageBack", "" + Base64Util.encode(backImage));
		this.requestBody = jsonObject.toString();
		MELog.log("CheckIdCardRequest==>", "" + jsonObject.toString());
		
		headers.clear();
		headers.put("data", requestBody);
		headers.put("x-hmac-auth-date", ""+timestamp);
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject jsonResp = new JSONObject(response);

		status = jsonResp.getInt("status");

		if (status == 0) {
			// 解析身份证信息
			result = parseIdCardInfo(jsonResp);
		} else {
			errorMessage = jsonResp.getString("message");
		}

	}

	@Override
	public String getUrl() {
		return SDKConfig.baseUrl + urlPath;
	}

	public Bundle getResult() {
		return this.result;
	}
	
	/**
	 * Builds an empty Bundle when data is absent. Otherwise it always writes all ten keys, using
	 * "" for any field the server omitted. A data value that is not an object throws and is
	 * reported as 80001.
	 */
	private Bundle parseIdCardInfo(JSONObject jsonResp) throws JSONException {
		Bundle result = new Bundle();
		// 解析身份证信息
		if (jsonResp.has("data")) {
			if (jsonResp.getJSONObject("data").has("name")) {
				result.putString("name", jsonResp.getJSONObject("data")
						.getString("name"));
			} else {
				result.putString("name", "");
			}

			// The server's cid field is stored under the key idcard.
			if (jsonResp.getJSONObject("data").has("cid")) {
				result.putString("idcard", jsonResp.getJSONObject("data")
						.getString("cid"));
			} else {
				result.putString("idcard", "");
			}
			
			// The server's customerid field is stored under the key token.
			if (jsonResp.getJSONObject("data").has("customerid")) {
				result.putString("token", jsonResp.getJSONObject("data")
						.getString("customerid"));
			} else {
				result.putString("token", "");
			}

			if (jsonResp.getJSONObject("data").has("sex")) {
				result.putString("sex", jsonResp.getJSONObject("data")
						.getString("sex"));
			} else {
				result.putString("sex", "");
			}

			if (jsonResp.getJSONObject("data").has("folk")) {
				result.putString("folk", jsonResp.getJSONObject("data")
						.getString("folk"));
			} else {
				result.putString("folk", "");
			}

			if (jsonResp.getJSONObject("data").has("birthday")) {
				result.putString("birthday",
						jsonResp.getJSONObject("data").getString("birthday"));
			} else {
				result.putString("birthday", "");
			}

			if (jsonResp.getJSONObject("data").has("address")) {
				result.putString("address", jsonResp.getJSONObject("data")
						.getString("address"));
			} else {
				result.putString("address", "");
			}

			if (jsonResp.getJSONObject("data").has("authority")) {
				result.putString("authority", jsonResp.getJSONObject("data")
						.getString("authority"));
			} else {
				result.putString("authority", "");
			}

			// validateFrom and validateTo keep the server's names and string format unchanged.
			if (jsonResp.getJSONObject("data").has("validateFrom")) {
				result.putString("validateFrom", jsonResp.getJSONObject("data")
						.getString("validateFrom"));
			} else {
				result.putString("validateFrom", "");
			}

			if (jsonResp.getJSONObject("data").has("validateTo")) {
				result.putString("validateTo", jsonResp.getJSONObject("data")
						.getString("validateTo"));
			} else {
				result.putString("validateTo", "");
			}

		}
		
		return result;
	}

}
