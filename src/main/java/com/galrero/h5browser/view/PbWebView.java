/*
 * A WebView subclass that sets itself up for a hybrid H5 page and decides where each
 * page-initiated navigation goes. Each constructor installs its own Chrome and page clients and
 * fixed settings: JavaScript and DOM storage on, no cache, file URLs barred from cross-origin
 * access, and geolocation enabled. Native code talks to the page by loading "javascript:" URLs
 * that call page functions such as doShow, callback and refresh. PbWebViewClient intercepts every
 * navigation, toggles screen-capture protection, sends "pobo" links to a lazily created
 * PbWebViewTool, and handles the goBack and close commands using the engine set by addJsBridge.
 */
package com.galrero.h5browser.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uidefine.PbUIPageDef;

public class PbWebView extends WebView {

    /**
     * When false, shouldOverrideUrlLoading lets only the home-auth page through and answers every
     * other URL with a visitor message to native code.
     */
    public boolean isEnable = true;
    private PbWebViewTool webViewTool;
    private Activity activity;
    private PbEngine engine;
    private PbWebViewTool.PbOnLoadUrlWithPageIdListener pageIdListener;
    private PbOnPageStarted pageStartedListener;
    /**
     * Static, so it is shared by every instance and holds the result for the last navigation in
     * any of them: true when that URL contains "goback=0".
     */
    public static boolean mShouldFinish = false;
    public PbWebViewClient pbWebViewClient;

    public void setOnPageStartListener(PbOnPageStarted listener) {
        pageStartedListener = listener;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public PbWebViewClient getPbWebViewClient() {
        return pbWebViewClient;
    }

    public PbWebView(Context context) {
        super(context);
        initWebView(context);
    }

    public PbWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    public PbWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView(context);
    }

    private void initWebView(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException; the activity is
        // needed later for window flags and finish().
        activity = (Activity) context;

        // setWebContentsDebuggingEnabled is static, so this flag applies to all WebViews in the
        // process, not just this one.
        setDebuggingEnabled(PbGlobalData.getInstance().getPoboWebviewDebugEnable());

        setWebChromeClient(new PbWebChromeClient());
        pbWebViewClient = new PbWebViewClient();
        setWebViewClient(pbWebViewClient);

        setHorizontalScrollBarEnabled(false); // 水平不显示
        setVerticalScrollBarEnabled(true); // 垂直显示
        requestFocusFromTouch();

        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // A wide viewport with overview mode lays pages out at their declared width and then zooms
        // out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // JS 自动打开窗口

        webSettings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        webSettings.setTextZoom(100); // 文字放大倍数

        webSettings.setAllowFileAccess(true);
        // These setters exist only from API 16, so older devices keep their default file-URL
        // access.
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowFileAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // 设置缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // getDir creates the private "database" directory if it is missing; its path is reused as
        // the geolocation database location.
        String cacheDirPath = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        //启用地理定位
        webSettings.setGeolocationEnabled(true);
        //设置定位的数据库路径
        webSettings.setGeolocationDatabasePath(cacheDirPath);

        setOnLongClickListener(new OnLongClickListener() {

            @SuppressWarnings("deprecation")
            public boolean onLongClick(View v) {
                // Returning false leaves the long press to the default WebView handling.
                return false;
            }
        });
    }

    private void setDebuggingEnabled(boolean bDebugEnable) {
        if (Build.VERSION.SDK_INT >= 19) {
            this.setWebContentsDebuggingEnabled(bDebugEnable);
        }
    }

    @Override
    public void loadUrl(String url) {
        // All the "javascript:" calls below go through this override unchanged.
        super.loadUrl(url);
    }

    public void onPageHide() {
        if (engine != null) {
            engine.mbPagerShow = false;
            engine.setPagerShow(false);
        }

        // The engine flag is updated before the page is told, with 0 meaning hidden and 1 meaning
        // shown.
        loadUrl("javascript:doShow(0)");
    }

    public void onPageShow() {
        if (engine != null) {
            engine.mbPagerShow = true;
            engine.setPagerShow(true);
        }

        loadUrl("javascript:doShow(1)");
    }

    /**
     * 刷新当前页面
     */
    public void reload() {
        // This overrides WebView.reload, so callers run the page's own reload() function instead
        // of reloading the document.
        loadUrl("javascript:reload()");
    }

    public void backCallback(String phaseId) {
        loadUrl("javascript:backCallback('" + phaseId + "')");
    }

    public void dataReturn(final String data) {

        // Null or empty data sends nothing to the page.
        if (data == null || data.isEmpty()) {
            return;
        }

        // The data goes in a single-quoted script string, so its backslashes, quotes and line breaks
        // are escaped.
        final String escaped = data.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // Posting runs the load on the view's UI thread, so this method can be called from another
        // thread; for example, data it's becomes callback('it\'s').
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:callback('" + escaped + "')");
            }
        });
    }

    public void doRefresh() {
        loadUrl("javascript:refresh()");
    }

    /**
     * Does nothing unless both an engine and a non-empty name are given; the tool is built once,
     * with the first engine passed here.
     */
    public void addJsBridge(PbEngine engine, String nativeObj) {
        if (engine != null && !TextUtils.isEmpty(nativeObj)) {
            this.engine = engine;
            engine.injectJsInterface(this);
            if (null == webViewTool) {
                webViewTool = new PbWebViewTool(activity, engine);
            }
        }

    }

    public class PbWebViewClient extends WebViewClient {

        /**
         * Private, so only the enclosing view creates this client.
         */
        private PbWebViewClient() {

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel(); // 证书校验失败时不继续加载
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // An empty or null URL is swallowed without loading anything.
            if (null == url || 0 == url.length()) {
                return true;
            }
            if (url.contains("goback=0")) {
                mShouldFinish = true;
            } else {
                mShouldFinish = false;
            }

            // FLAG_SECURE blocks screenshots and screen recording while these pages are open; any
            // other URL clears it, so the flag follows the last navigation.
            if (url.contains("option-bk.html")
                    || url.contains("future-bank-balance.html")
                    || url.contains("gold-bk.html") || url.contains("spot-bk.html") || url.contains("reg-one.html") || url.contains("reg/index.html")
                    || url.contains("stock-bk.html")) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
            if (!isEnable) {
                if (webViewTool == null)
                    webViewTool = new PbWebViewTool(activity, engine);
                // The home-auth page id is matched as its decimal string anywhere in the URL.
                if (url.contains(PbSTD.IntToString(PbUIPageDef.PBPAGE_ID_HOME_AUTH))) {
                    webViewTool.jumpToAuthH5(PbUIPageDef.PBPAGE_ID_HOME_AUTH, url);
                } else {
                    if (engine != null) {
                        engine.SYS().sendMessageToNative("PbKey_Home_isVisitor", "当前账号无此权限");
                    }
                }
            } else {
                if (url.startsWith("pobo")) {
                    if (webViewTool == null) {
                        webViewTool = new PbWebViewTool(activity, engine);
                    }
                    // The view's listener is handed over only if the tool has none yet, so a
                    // listener already set on the tool is kept.
                    if (pageIdListener != null && webViewTool.getOnLoadUrlWithPageIdListener() == null)
                        webViewTool.setOnLoadUrlWithPageIdListener(pageIdListener);
                    webViewTool.jumpToNative(url);
                } else if (url.endsWith("goBack")) {//拦截goback
                    // Steps back in history when possible; on the first page the whole activity
                    // closes.
                    if (view.canGoBack()) {
                        view.goBack();
                    } else {
                        activity.finish();
                    }
                } else if (url.endsWith("close")) {//拦截close命令
                    activity.finish();
                } else if (url.startsWith("http") || url.contains("html")) {
                    loadUrl(url);
                }
            }
            // Returning true means the WebView never loads a URL by itself; every load comes from
            // the branches above.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (null != pageStartedListener) {
                pageStartedListener.onPageStarted(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (view != null) {
                // Clearing and then requesting focus puts the view back in focus after each page
                // finishes.
                view.clearFocus();
                view.requestFocus();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    private class PbWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // The dialog cannot be cancelled, so the callback is called exactly once with the
            // user's choice; the last argument, false, stops the choice from being remembered.
            new AlertDialog.Builder(getContext()).setTitle("提示").setMessage("是否允许 " + origin + " 获取您的位置？")
                    .setCancelable(false)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    }).show();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false passes Back up to the activity instead of letting the WebView handle
            // it.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Gets the URL of each page as it starts loading, through the listener set by
     * setOnPageStartListener.
     */
    public interface PbOnPageStarted {
        void onPageStarted(String url);
    }

    public void setOnLoadUrlWithPageIdListener(PbWebViewTool.PbOnLoadUrlWithPageIdListener listener) {
        pageIdListener = listener;
    }
}
