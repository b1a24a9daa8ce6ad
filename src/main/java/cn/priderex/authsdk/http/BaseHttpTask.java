/*
 * Base for runnables that POST to one fixed URL. The constructor opens and configures the
 * HttpURLConnection right away, on the caller's thread, and subclasses use that connection when
 * run() executes on a worker thread. The static cookie is shared by every task.
 */
package cn.priderex.authsdk.http;

import android.content.Context;
import android.os.Handler;

import cn.priderex.authsdk.PriderexAuthSDK;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 基础的HTTP请求类，构建Request对象，并在新线程中执行请求。
 * 
 *
 */
public abstract class BaseHttpTask<T> implements Runnable {

	/**
	 * Static, so one session cookie is shared across all tasks and threads; RequestTask sends it
	 * and replaces it from set-cookie replies.
	 */
	public static String cookie;// 保存的 session cookie

	protected Context context;

	protected HttpURLConnection connection;

	// 发送请求的Request对象
	protected T request;

	// 处理结果消息的Handler
	protected Handler handler;

	public BaseHttpTask(Context context, Handler handler, T request, String url) {
		super();

		this.context = context;
		this.handler = handler;
		this.request = request;

		try {
			// An IOException here is only printed; connection stays null and run() reports it as an
			// IO failure.
			openConnection(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void openConnection(String urlString) throws IOException {
		URL url = new URL(urlString);
		connection = (HttpURLConnection) url.openConnection();
		// POST with 30-second connect and read timeouts; setDoOutput is required before the body
		// can be written through getOutputStream.
		connection.setRequestMethod("POST");
		connection.setConnectTimeout(30000);// 超时为30秒
		connection.setReadTimeout(30000);// 超时为30秒
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);// 不用缓存
		connection.addRequestProperty("Content-Type", "text/json; charset=UTF-8");

		// The sign and packageName values are read from PriderexAuthSDK when the task is
		// constructed, not when it runs.
		connection.setRequestProperty("sign", PriderexAuthSDK.getSign());
		connection.setRequestProperty("packageName", PriderexAuthSDK.getPackageName());
	}

}
