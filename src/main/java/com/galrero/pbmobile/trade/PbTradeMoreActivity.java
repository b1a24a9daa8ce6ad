/*
 * Shows a web page in a PbWebView and bridges it to native trade data. The page URL comes from the
 * "url" extra, and a PbEngine is exposed to JavaScript as "pbE". Messages that PbJYDataManager
 * delivers to mHandler arrive in handleMessage, which packs them into JSON and passes them to the
 * page's "callback" function. The handler is registered only between onResume and onPause, and
 * every resume after the first reloads the page. A 504 message opens a blocking dialog, and the
 * back key walks the web history before leaving the screen.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

public class PbTradeMoreActivity extends PbHybridBaseActivity {

    /**
     * Cleared on the first onResume, so only later resumes reload the page.
     */
    private boolean isFirstShow = true; // 网页加载标志
    private String pageUrl;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_public_webview_activity);
        PbSystemBarEngine mPbSystemBarEngine = new PbSystemBarEngine(this);
        mPbSystemBarEngine.applySystemBarTint();
        // updatePageName must run first, because setupEngine and loadPageUrl use the webView it
        // assigns.
        updatePageName();
        setupEngine();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the engine with the indices fixed in setupEngine each time the page comes to the
        // front.
        engine.setOwnerAndReceiver(primaryIndex, secondaryIndex);
        webView.onPageShow();
        if (isFirstShow) {// 初始化页面第一次显示不刷新
            isFirstShow = false;
        } else {
            webView.reload();
        }

        // Data messages reach this page only while it is in the foreground; onPause clears the
        // handler again.
        PbJYDataManager.getInstance().setHandler(mHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPageHide();
        PbJYDataManager.getInstance().setHandler(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the child views before destroying the web view.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    private void updatePageName() {
        webView = (PbWebView) findViewById(R.id.pbwv);
        uiId = 902105;
        // The same handler serves both the base class and the engine, so all messages end up in
        // handleMessage.
        uiHandler = mHandler;
    }

    private void setupEngine() {
        primaryIndex = 902105;
        secondaryIndex = 902105;
        engine = new PbEngine(primaryIndex, secondaryIndex, mHandler, this);
        // Page scripts reach the engine through the global name "pbE".
        webView.addJsBridge(engine, "pbE");
        webView.setWebChromeClient(new PbWebChromeClient(this));
        loadPageUrl();
    }

    @Override
    public void handleMessage(Message msg) {
        // Common fields are read before the switch, so any missing key reads as 0, or as null for
        // jData.
        Bundle data = msg.getData();
        int moduleId = data.getInt("moduleId");
        int reservId = data.getInt("reservId");
        int functionNO = data.getInt("functionNO");
        int size = data.getInt("size");
        JSONObject jData = (JSONObject) data.getSerializable("jData");
        // Any what value other than 504, 1000 and 1002 is ignored.
        switch (msg.what) {
            case 504: { // 超时
                // The dialog cannot be cancelled or dismissed by an outside touch, so confirming
                // is the only way out, and it runs UI command 802002 with an empty intent.
                PbAlertDialog dialog = new PbAlertDialog(this);
                dialog.build().setTitle("提示").setMessage("在线时间超时，请重新登录")
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                // 跳转到交易登录界面
                                PbUICommand cmd = new PbUICommand(
                                        802002,
                                        PbTradeMoreActivity.this, intent, true);
                                PbUIManager.getInstance().execUICommand(cmd);
                            }
                        }).show();
            }
            break;
            case 1000: {
                // 如果是正常的协议包，那么直接发送给js层
                int requestNO = data.getInt("requestNO");
                long errorCode = data.getLong("errorCode");
                int isLastPack = data.getInt("isLastPack");
                JSONObject jsObject = new JSONObject();
                jsObject.put("moduleId", moduleId);
                jsObject.put("reservId", reservId);
                jsObject.put("requestNO", requestNO);
                jsObject.put("functionNO", functionNO);
                jsObject.put("errorCode", errorCode);
                jsObject.put("isLastPack", isLastPack);
                jsObject.put("size", size);
                jsObject.put("jData", jData);
                String jsResultStr = jsObject.toJSONString();
                PbJSUtils.invokeJsCallback(webView, "callback", jsResultStr);
            }
            break;
            case 1002: {
                // Only listed module and function pairs reach the page, without requestNO,
                // errorCode or isLastPack; for example, moduleId 90000 with functionNO 11 is
                // dropped.
                if (moduleId == 90000) {
                    if (functionNO == 10) {
                        JSONObject jsObject = new JSONObject();
                        jsObject.put("moduleId", moduleId);
                        jsObject.put("reservId", reservId);
                        jsObject.put("functionNO", functionNO);
                        jsObject.put("size", size);
                        jsObject.put("jData", jData);
                        String jsResultStr = jsObject.toJSONString();
                        PbJSUtils.invokeJsCallback(webView, "callback", jsResultStr);
                    }
                } else if (moduleId == 90002) {
                    if (functionNO == 56004
                            || functionNO == 56005
                            || functionNO == 56006
                            || functionNO == 56014) {
                        JSONObject jsObject = new JSONObject();
                        jsObject.put("moduleId", moduleId);
                        jsObject.put("reservId", reservId);
                        jsObject.put("functionNO", functionNO);
                        jsObject.put("size", size);
                        jsObject.put("jData", jData);
                        String jsResultStr = jsObject.toJSONString();
                        PbJSUtils.invokeJsCallback(webView, "callback", jsResultStr);
                    }
                    // 56005 is both forwarded to the page and passed, with its reservId, to
                    // processPopWindow.
                    if (functionNO == 56005) {
                        processPopWindow(jData, reservId);
                    }
                }
            }
            break;
        }
    }

    private void loadPageUrl() {
        Intent intent = getIntent();
        pageUrl = intent.getStringExtra("url");
        // The engine rewrites the raw URL before loading; the result is final so the Runnable can
        // capture it.
        final String url = engine.parseUrl(pageUrl);
        // Loading is deferred by 50 ms through the view's message queue instead of running inside
        // onPreCreated.
        webView.postDelayed(new Runnable() {

            @Override
            public void run() {
                webView.loadUrl(url);
            }
        }, 50);
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The back key steps through web history first, and only falls through to the default
        // handling once there is no page to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
