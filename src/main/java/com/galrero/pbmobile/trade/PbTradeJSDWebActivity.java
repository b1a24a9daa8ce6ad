/*
 * Shows a trade settlement web page by first asking the trade module for login values and then
 * posting them as a form to a web address. On creation it shows a loading dialog, installs the pbE
 * script bridge and a chrome client, starts a 30-second timeout and sends a request for function
 * 6026 through requestLoginKey. handleMessage accepts only the reply with the matching request and
 * function numbers, cancels the timeout and builds a URL-encoded body from the first data record
 * plus fixed fields. loadWebPage then posts that body, either to the configured statement URL or
 * to LOGIN_URL. A negative return code, empty data, an encoding error, a page error or the timeout
 * each end in a modal dialog whose confirm button finishes the activity.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * 交易结算单网页
 */
public class PbTradeJSDWebActivity extends PbHybridBaseActivity implements View.OnClickListener {
    /**
     * Message code posted by the timeout task; it is kept apart from the 1000 code that
     * handleMessage uses for trade replies.
     */
    private static final int MSG_LOAD_FAILED = -1;
    /**
     * POST target used only when the global data holds no statement URL, or holds an empty one.
     */
    private static final String LOGIN_URL = "https://investorservice.cfmmc.com/loginByKey.do";
    /**
     * Kept between failures: showErrorDialog dismisses and resets this one dialog instead of
     * opening a new dialog each time.
     */
    PbAlertDialog errorDialog;
    /**
     * Null when no timeout is pending; startTimeout and cancelTimeout keep at most one live timer.
     */
    private Timer timeoutTimer;
    /**
     * Request number returned by WTRequest, matched against incoming replies; it keeps its
     * previous value when no request was sent.
     */
    private int tradeRequestNo;
    /**
     * URL-encoded form body built in handleMessage and posted by loadWebPage.
     */
    private byte[] postData;
    private TextView titleView;
    private Button tradeButton;
    private PbModuleObject moduleObject;
    /**
     * Created lazily by updatePageName and set back to null by dismissLoading once it has been
     * dismissed.
     */
    private Dialog loadingDialog;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_jsdweb_activity);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        PbSystemBarEngine enginer = new PbSystemBarEngine(this);
        enginer.applySystemBarTint();

        // Views are bound first because initWebView and the later callbacks use webView and
        // tradeButton.
        initViews();
        // Shows the loading dialog; it stays until a reply, a page finish, an error or the timeout
        // dismisses it.
        updatePageName();
        initWebView();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(this.getApplicationContext().getString(R.string.IDS_JiaoYiJieSuanDan));
        titleView.setVisibility(View.VISIBLE);
        webView = (PbWebView) findViewById(R.id.pbwv_trade_jsd);
        tradeButton = (Button) findViewById(R.id.btn_trade_jyjsd);
        tradeButton.setOnClickListener(this);
        // Stays disabled until the trade reply arrives or the page finishes loading.
        tradeButton.setEnabled(false);
    }

    private void initWebView() {

        // uiId and uiHandler must be set before requestLoginKey, because uiId is sent as both of
        // the first two WTRequest arguments.
        uiId = 802309;
        uiHandler = mHandler;
        engine = new PbEngine(primaryIndex, secondaryIndex, mHandler, PbTradeJSDWebActivity.this);
        webView.addJsBridge(engine, "pbE");

        webView.setWebChromeClient(new PbTradeJSDWebActivity.MyWebChromeClient(this));

        // The timer starts before the request, so a request that never answers still ends in the
        // failure dialog. The same happens when no request is sent because there is no current
        // user.
        startTimeout();
        requestLoginKey();
    }

    private void startTimeout() {
        // Cancels any earlier timer, so calling this again leaves a single pending timeout.
        cancelTimeout();

        timeoutTimer = new Timer();

        // 30秒内未加载完成则提示失败
        timeoutTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The task runs once and then cancels its own timer so that the timer thread can
                // end.
                timeoutTimer.cancel();

                // The failure is passed to handleMessage through mHandler, and no view is touched
                // from the timer thread.
                Message msg = new Message();
                msg.what = MSG_LOAD_FAILED;
                mHandler.sendMessage(msg);
            }
        }, 30 * 1000);
    }

    private void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        // Nulling the field lets later calls from startTimeout or onDestroy do nothing.
        timeoutTimer = null;
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped first so it cannot post a failure message after the activity is
        // gone.
        cancelTimeout();
        super.onDestroy();

        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void handleMessage(Message msg) {
        // The bundle is read for every message, including the timeout message, whose empty bundle
        // makes these values 0 and root null.
        Bundle bundle = msg.getData();
        int size = bundle.getInt("size");
        long errorCode = bundle.getLong("errorCode");
        int isLastPack = bundle.getInt("isLastPack");
        int moduleId = bundle.getInt("moduleId");
        int fuctionNo = bundle.getInt("functionNO");
        int reservId = bundle.getInt("reservId");
        int requestNo = bundle.getInt("requestNO");
        JSONObject root = (JSONObject) bundle.getSerializable("jData");

        switch (msg.what) {
            case 1000: {
                // Only the reply to the request sent by requestLoginKey is handled; any other
                // requestNo is ignored.
                if (tradeRequestNo != requestNo) {
                    return;
                }

                // The reply must also be for function 6026, the function requested in
                // requestLoginKey.
                if (fuctionNo != 6026) {
                    return;
                }

                // Once the reply has arrived, the pending timeout must not add a second failure
                // dialog.
                cancelTimeout();
                dismissLoading();

                // The button is enabled even on the error paths below, so the user can still leave
                // through it.
                tradeButton.setEnabled(true);

                // A missing code counts as success. A code that parses below 0 shows the text from
                // field 2, or the generic message when that text is null or empty.
                String code = (String) root.get("1");

                if ((code != null) && (PbSTD.StringToInt(code) < 0)) {
                    String msgText = (String) root.get("2");
                    if (msgText == null || msgText.isEmpty()) {
                        msgText = "加载失败，请稍后查询！";
                    }

                    this.showErrorDialog(msgText);

                    return;
                }

                // Only the first element of data is used; a missing or empty array, or a null
                // first element, fails.
                JSONArray jsonArray = (JSONArray) root.get("data");

                if (jsonArray == null || jsonArray.size() <= 0) {
                    dismissLoading();
                    this.showErrorDialog("加载失败，请稍后查询！");
                    return;
                }

                JSONObject firstRecord = (JSONObject) jsonArray.get(0);

                if (firstRecord == null) {
                    dismissLoading();
                    this.showErrorDialog("加载失败，请稍后查询！");
                    return;
                }

                // 优先补充一个开头。
                String infosTop = "companyID=" + encodeFormValue((String) firstRecord.get("444"));

                // 每个信息补充一个key->value对。

                infosTop = infosTop + "&userid=" + encodeFormValue((String) firstRecord.get("490"));
                // Each value goes through encodeFormValue; for example, a value "a b&c" is
                // appended as "a+b%26c".
                infosTop = infosTop + "&keyid=" + encodeFormValue((String) firstRecord.get("491"));
                infosTop = infosTop + "&passwd=" + encodeFormValue((String) firstRecord.get("492"));

                // 最后补充一些固定内容
                infosTop = infosTop + "&pcompinfo=" + "PB";
                // These fixed values are appended unencoded, since they hold only letters, digits
                // and dots.
                infosTop = infosTop + "&productinfo=" + "SDS";
                infosTop = infosTop + "&productversion=" + "V1.1.1";


                // After URL encoding the body is plain ASCII, so the charset StringEntity applies
                // does not change the bytes.
                try {
                    StringEntity entity = new StringEntity(infosTop);

                    postData = null;
                    try {
                        postData = EntityUtils.toByteArray(entity);

                        // The page loads only after postData is assigned, because loadWebPage
                        // posts it.
                        this.loadWebPage();

                    } catch (IOException e) {
                        dismissLoading();
                        this.showErrorDialog("加载失败，请稍后查询！");
                        return;
                    }

                } catch (UnsupportedEncodingException e) {
                    dismissLoading();
                    this.showErrorDialog("加载失败，请稍后查询！");
                    return;
                }
            }
            break;

            // Posted by the timeout task when no reply or page finish arrives within 30 seconds.
            case MSG_LOAD_FAILED:
                dismissLoading();

                this.showErrorDialog("加载失败，请稍后查询！");

                break;

            default:
                break;
        }

    }

    /**
     * String.valueOf turns a missing field into the text null instead of throwing. If UTF-8 is
     * reported unsupported, the raw text is returned unencoded.
     */
    private static String encodeFormValue(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public void showErrorDialog(String message) {
        // Any dialog still open is dismissed and then reset, so a later failure replaces the
        // message instead of stacking a second dialog.
        if (errorDialog != null) {
            errorDialog.dismiss();
        } else {
            errorDialog = new PbAlertDialog(this).build();
        }

        errorDialog.reset();
        // Back and outside touches cannot cancel this dialog, so its confirm button, which
        // finishes the activity, is the only way out.
        errorDialog.setTitle("提示").setMessage(message).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).show();
    }

    private void requestLoginKey() {

        // Without a current user no request is sent, and only the timeout ends the loading state.
        if (PbJYDataManager.getInstance().getCurrentUser() != null) {
            int requestNo = -1;

            int nsessionID = PbJYDataManager.getInstance().getCurrentUser().getCid();

            //获取交易module对象
            moduleObject = new PbModuleObject();
            // queryModule fills moduleObject, and its mModuleObj is then cast to
            // PbTradeRequestService.
            PbPlatMainController.getInstance().queryModule("PbModuleTrade",
                    0, moduleObject);
            // Sends function 6026 with an empty parameter string; handleMessage compares the
            // returned number against each reply.
            requestNo = ((PbTradeRequestService)moduleObject.mModuleObj).WTRequest(uiId, uiId, nsessionID, 6026, "");

            tradeRequestNo = requestNo;
        }
    }

    private void loadWebPage() {
        // Shows the loading dialog again for the page load; onPageFinished or onReceivedError
        // dismisses it.
        this.updatePageName();

        // The client is installed just before posting, so its callbacks cover this load onward.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoading();
                tradeButton.setEnabled(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                dismissLoading();

                PbTradeJSDWebActivity.this.showErrorDialog("加载失败，请稍后查询！");
            }

        });

        // A configured URL takes priority; a null or empty value falls back to LOGIN_URL.
        String url = PbGlobalData.getInstance().getTradeJSDURL();

        if (url == null || url.isEmpty()) {
            url = LOGIN_URL;
        }

        // postUrl sends postData as the body of a POST request to url.
        webView.postUrl(url, postData);

        WebSettings webSettings = webView.getSettings();

        // 设置webView支持放大、缩小
        webSettings.setSupportZoom(true);


        // 设置webView显示放大、缩小按钮
        webSettings.setBuiltInZoomControls(true);
    }

    public boolean canGoBack() {
        if (webView != null) {
            return webView.canGoBack();
        } else {
            return false;
        }
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web history; on the first page it finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (canGoBack()) {
                goBack();
                return true;
            }else{
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows page confirm and alert calls as PbAlertDialog dialogs, and the page waits until result
     * is confirmed or cancelled.
     */
    class MyWebChromeClient extends WebChromeClient {

        private Context context;

        public MyWebChromeClient(Context context) {
            super();
            this.context = context;
        }

        @Override
        //商户可以根据确认按钮和取消按钮的返回监听自行处理相应的逻辑
        public boolean onJsConfirm(WebView webview, String url, final String message, final JsResult result) {

            new PbAlertDialog(context).build().setTitle("提示").setMessage(message).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.confirm();
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.cancel();
                }
            }).show();

            // Returning true tells WebView the dialog is handled here. Because the dialog cannot
            // be cancelled, one of its buttons always completes result.
            return true;

        }

        //该方法回调警告信息
        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {

            new PbAlertDialog(context).build().setTitle("提示").setMessage(message).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.confirm();
                }
            }).show();

            // As with confirm, the only button completes result, which lets the page script
            // continue.
            return true;

        }
    }

    @Override
    public void onClick(View v) {
        // The bottom button only closes the page; it stays disabled until the reply or the page
        // load arrives.
        if(v.getId() == R.id.btn_trade_jyjsd){
            finish();
        }
    }

    /**
     * Dismisses any visible loading dialog, then shows the kept one or a new one; back can cancel
     * it.
     */
    protected void updatePageName() {

        this.dismissLoading();

        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.ProgressDialogStyle);
            loadingDialog.setContentView(R.layout.pb_list_loading);
            loadingDialog.setCancelable(true);
        }

        loadingDialog.show();
    }

    /**
     * A dialog the user already cancelled is not showing, so it is kept and reused by the next
     * updatePageName.
     */
    protected void dismissLoading() {
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
