/*
 * Base for one API call. A subclass writes JSON into requestBody in buildRequestBody, RequestTask
 * posts it and stores the raw reply in response, and parseResponse then sets status and
 * errorMessage. status stays -1 until a reply has been parsed.
 */
package cn.priderex.authsdk.http;

import java.util.Map;

import org.json.JSONException;

/**
 * 封装单个接口请求数据。
 * 
 *
 */
public abstract class ApiRequest {

	// 请求数据
	protected String requestBody = "";

	// 请求返回的响应消息
	public String response;

	// 接口返回的状态码
	protected int status = -1;

	// 接口返回的错误信息
	protected String errorMessage;

	// 是否取消请求
	public boolean cancelled = false;
	
	/**
	 * When non-null, RequestTask passes this map with the app secret to SDKUtil.getHmacSignature
	 * and sends the result as a header.
	 */
	protected Map<String, String> headers;
	
	/**
	 * Sent as the x-hmac-auth-date header alongside the signature.
	 */
	protected long timestamp;
	/**
	 * 构建请求的URL地址。
	 * 
	 * @return 请求的URL地址
	 */
	public abstract String getUrl();

	/**
	 * 构造请求的数据。
	 * 
	 * @throws JSONException
	 */
	public abstract void buildRequestBody() throws JSONException;

	/**
	 * 解析响应结果。
	 * 
	 */
	public abstract void parseResponse() throws JSONException;

	public String getRequestBody() {
		return requestBody;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getStatus() {
		return status;
	}

	
}
