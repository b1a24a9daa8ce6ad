/*
 * Runs one ApiRequest on a worker thread. It builds the body, adds the cookie and HMAC headers,
 * writes the body, then reads the response code. Only on 200 does it read the body, save any
 * set-cookie, and call parseResponse. Exactly one message reaches the handler per run: the HTTP
 * code on normal completion, or 80001/80003/80002 for JSON, timeout and other IO failures.
 */
package cn.priderex.authsdk.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.util.MELog;
import cn.priderex.authsdk.util.SDKUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.json.JSONException;

/**
 * 由非UI线程发起的HTTP POST请求（挂起任务）。
 * 
 *
 */
public class RequestTask extends BaseHttpTask<ApiRequest> {

	public RequestTask(Context context, ApiRequest request, Handler handler) {
		super(context, handler, request, request.getUrl());
	}

	/**
	 * 将结果状态处理之后逐个传递到Handler中。
	 */
	public void sendResultMessage(int responseCode) {
		Message msg = new Message();
		Bundle data = new Bundle();
		// RequestManager's handler reads this key to choose between success and error.
		data.putInt("httpCode", responseCode);
		msg.setData(data);
		// The request itself travels with the message, so the handler can read its parsed fields,
		// status and errorMessage.
		msg.obj = request;

		handler.sendMessage(msg);
	}

	/**
	 * Empty hook, called with the API status after a successful parse; subclasses can override it.
	 */
	public void onResponseCode(int code) {

	}

	@Override
	public void run() {
		int responseCode = 0;

		try {
			// No connection means openConnection failed (e.g. a malformed URL); it is reported as an
			// IO failure.
			if (connection == null)
				throw new IOException("connection not opened");
			// 构建请求的提交数据
			request.buildRequestBody();

			// sava url
			MELog.log("V2-url", ":"+request.getUrl());
			// 传入 cookie
			if (cookie != null && cookie.length() > 0)
				connection.setRequestProperty("Cookie", cookie);
			
			// The signature header is the app key, a colon, then an HMAC over the request's
			// headers map keyed by the app secret. The date header repeats the timestamp stored in
			// that map.
			if(request.headers!=null) {
				connection.setRequestProperty("x-hmac-auth-signature", 
						PriderexAuthSDK.getAppKey()+":"+SDKUtil.getHmacSignature(request.headers,PriderexAuthSDK.getAppSecret()));
				connection.setRequestProperty("x-hmac-auth-date", ""+request.timestamp);
			}
			
			DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
			// getBytes() uses the platform default charset, which is UTF-8 on Android and matches
			// the declared Content-Type.
			outStream.write(request.getRequestBody().getBytes());
			outStream.flush();
			outStream.close();
			
			responseCode = connection.getResponseCode();
			MELog.log("V2-contentLength", ":"+connection.getContentLength());
			// Any code other than 200 skips reading and parsing, so response stays null and status
			// stays -1; the handler still gets the raw code.
			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				request.response = readStream(connection.getInputStream());
				
				// 保存服务端返回的 cookie
				String jsessionid = connection.getHeaderField("set-cookie");
				// The shared cookie is replaced only when a 200 reply carries a non-empty
				// set-cookie header.
				if(jsessionid!=null&&jsessionid.length()>0) {
					cookie=jsessionid;
				}
				
				// sava jsessionid
				MELog.log("V2-cookie", ":"+jsessionid);
				
				// save response
				MELog.log("V2-responseContent", ":"+request.response);

				// A JSONException here sends 80001 even though the HTTP call returned 200.
				request.parseResponse();

				this.onResponseCode(request.getStatus());

				break;

			default:
				break;
			}

			// Reached only when nothing threw; each catch below sends its own code instead.
			sendResultMessage(responseCode);

		} catch (JSONException e) {
			sendResultMessage(80001);
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is an IOException, so this catch must stay before the
			// IOException one to keep its separate code.
			sendResultMessage(80003);
		} catch (IOException e) {
			sendResultMessage(80002);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}


	/**
	 * Returns the literal text "null" when the stream is null. Bytes are decoded with the default
	 * charset.
	 */
	public String readStream(InputStream is) throws IOException {
		String responseStr = "null";
		if (is != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = is.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			responseStr = baos.toString();
			is.close();
		}
		return responseStr;
	}

}
