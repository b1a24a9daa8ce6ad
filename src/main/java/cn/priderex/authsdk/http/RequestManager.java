/*
 * Turns ApiRequests into RequestTasks and runs them on a static pool of 10 threads shared by all
 * managers. Each task posts its outcome to this manager's Handler, which runs on the Looper of the
 * thread that created the manager, so listener callbacks and toasts happen there. HTTP 200 goes to
 * onHttpRequestSuccess. Any other code shows a toast, except for the two recognition requests, and
 * then goes to onHttpRequestError. getErrorText gives the same code-to-text mapping as a string.
 */
package cn.priderex.authsdk.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.priderex.authsdk.R;
import cn.priderex.authsdk.http.request.BankCardRecognizeRequest;
import cn.priderex.authsdk.http.request.IdCardRecognizeRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 请求管理类
 * 
 *
 */
public class RequestManager {

    // 请求数最大线程数，超出部分等待
    private final int poolSize = 10;
    /**
     * Created by the first manager that needs it and then reused by every later instance.
     */
    private static ExecutorService executor = null;

    private HttpRequestListener listener;
    private Context context;
    /**
     * Holds only the most recently submitted task; each submit overwrites it.
     */
    private RequestTask currentTask;

    public RequestManager(Context context, HttpRequestListener listener) {
        super();
        this.context = context;
        this.listener = listener;
        ensureExecutor();
    }

    private void ensureExecutor() {
        if (executor == null) {
            // 创建固定大小的线程池
            executor = Executors.newFixedThreadPool(poolSize);
        }
    }

    /**
     * 提交接口请求
     * 
     * @param request
     *            接口请求数据
     */
    public void submitRequest(ApiRequest request) {
        // The task's connection object is created here, on the calling thread, before the task is
        // queued.
        currentTask = new RequestTask(context, request, handler);
        try {
            ensureExecutor();
            // If submit throws, the exception is only printed and the listener is never called for
            // this request.
            executor.submit(currentTask);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void showErrorToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        Log.i("network error", msg);
    }

    
    /**
     * The handler for response message.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // RequestTask always puts this key; a missing key would read as 0 and take the error
            // path.
            int httpCode = msg.getData().getInt("httpCode");

            if (listener != null) {

                // Only the HTTP code decides success; the API status in the body is not checked,
                // so the listener must read getStatus() on a 200.
                if (httpCode == 200) {
                    listener.onHttpRequestSuccess((ApiRequest) msg.obj, httpCode);
                } else {
                    // Recognition requests skip the toast, but the listener still gets
                    // onHttpRequestError.
                    if ((msg.obj instanceof IdCardRecognizeRequest) || (msg.obj instanceof BankCardRecognizeRequest)) {
                        // 识别类请求不弹出错误提示
                    } else {
                        showErrorForCode(httpCode);
                    }
                    listener.onHttpRequestError((ApiRequest) msg.obj, httpCode);
                }

            }
        }
    };


    
    /**
     * Each branch tests a distinct value, so at most one toast appears; unlisted codes such as 0
     * or 302 show nothing.
     */
    private void showErrorForCode(int code) {
        if (code == 400) {
            showErrorToast(code + ":Bad Request!");
        }
        if (code == 401) {
            showErrorToast(code + ":Unauthorized!");
        }
        if (code == 403) {
            showErrorToast(code + ":Forbidden!");
        }
        if (code == 404) {
            showErrorToast(code + ":NotFound!");
        }
        if (code == 500) {
            showErrorToast(code + ":" + context.getString(R.string.server_error));
        }
        if (code == 501) {
            showErrorToast(code + ":" + context.getString(R.string.server_error));
        }
        if (code == 502) {
            showErrorToast(code + ":" + context.getString(R.string.server_error));
        }
        if (code == 503) {
            showErrorToast(code + ":" + context.getString(R.string.server_error));
        }
        // 80001, 80002 and 80003 are the codes RequestTask sends for a JSON parse failure, an IO
        // failure and a socket timeout.
        if (code == 80001) {
            showErrorToast(code + ":" + context.getString(R.string.json_error));
        }
        if (code == 80002) {
            showErrorToast(code + ":" + context.getString(R.string.network_error));
        }
        if (code == 80003) {
            showErrorToast(code + ":" + context.getString(R.string.network_connect_error));
        }
    }
    
    /**
     * Returns the same text that showErrorForCode would toast, prefixed with the code.
     */
    public String getErrorText(int code) {
        if (code == 400) {
            return code + ":Bad Request!";
        }
        if (code == 401) {
            return code + ":Unauthorized!";
        }
        if (code == 403) {
            return code + ":Forbidden!";
        }
        if (code == 404) {
            return code + ":NotFound!";
        }
        if (code == 500) {
            return code + ":" + context.getString(R.string.server_error);
        }
        if (code == 501) {
            return code + ":" + context.getString(R.string.server_error);
        }
        if (code == 502) {
            return code + ":" + context.getString(R.string.server_error);
        }
        if (code == 503) {
            return code + ":" + context.getString(R.string.server_error);
        }
        if (code == 80001) {
            return code + ":" + context.getString(R.string.json_error);
        }
        if (code == 80002) {
            return code + ":" + context.getString(R.string.network_error);
        }
        if (code == 80003) {
            return code + ":" + context.getString(R.string.network_connect_error);
        }
        
        // Unlisted codes fall back to the connect-error text with no code prefix; for example, 302
        // returns only that string.
        return context.getString(R.string.network_connect_error);
    }
}
