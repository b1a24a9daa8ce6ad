/*
 * Hosts an H5 page in a PbWebView and carries calls both ways between the page's JavaScript and
 * native code. onPreCreated lets a subclass build the views in initViewCtrl. It then creates a
 * PbEngine bridge named "pbE", reads the URL and title from the intent, and loads the page.
 * Messages that the engine and other managers post to mHandler come back through handleMessage.
 * There they are forwarded to JS callbacks or turned into native actions: opening an account,
 * setting the title, sharing, or storing login data. The back key, the file chooser callbacks and
 * the network receiver are state shared across the lifecycle methods below.
 */
package com.galrero.pbmobile.home;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.cfmmc.app.sjkh.MainActivity;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbBinaryHttpResponseHandler;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.engine.pbnetworkbroadcastreceiver.PbNetworkBroadcastReceiver;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.galrero.pbmobile.sharemanager.PbShareGridViewPopupWindow;
import com.galrero.pbmobile.sharemanager.PbShareInterface;
import com.galrero.pbmobile.sharemanager.PbShareManager;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.qualerex.PbQualerexManager;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.entity.StringEntity;

/**
 * Android <-> Html 通信　bridge
 */
public abstract class PbWebViewBaseActivity extends PbHybridBaseActivity {

    /**
     * Value of msg.what that the back timer posts. handleMessage answers it with
     * backCallback("1"), so it must not clash with the 1000/1002/5000/5001 codes handled there.
     */
    private static final int MSG_BACK_TIMEOUT = 1;
    /**
     * Request code for every chooser this class starts, for both callback styles; onActivityResult
     * only answers the stored callbacks when the result carries this code.
     */
    private static final int REQUEST_FILE_CHOOSER = 1003;

    protected TextView titleView;
    protected TextView subTitleView;
    protected ImageView backIcon;
    protected ImageView closeIcon;
    protected Button actionButton;

    protected String title;
    protected String url;

    /**
     * True only when the intent extra "backInfo" equals "1" (ignoring case); the back key is then
     * reported to the page instead of moving through history.
     */
    protected boolean backInfoEnabled = false;
    /**
     * Time of the last back press that started the timer; a second press within 350 ms of it
     * counts as a double press.
     */
    protected long lastBackPressTime;
    private Timer backTimer = null;

    private Dialog loadingDialog;

    /**
     * Stays 0 unless the extra "orientation" is exactly "1"; onResume passes 1 on to
     * PbQualerexManager.
     */
    private int orientation = 0;

    private PbNetworkBroadcastReceiver networkReceiver;
    /**
     * Single-Uri callback from the openFileChooser overloads; answered and cleared in
     * onActivityResult.
     */
    private ValueCallback<Uri> fileChooserCallback;
    /**
     * Uri-array callback from onShowFileChooser; answered and cleared in onActivityResult.
     */
    private ValueCallback<Uri[]> fileChooserPathsCallback;
    /**
     * Target file for the camera, rebuilt each time a chooser intent is made; used when the result
     * intent carries no data.
     */
    private String cameraPhotoPath;

    @Override
    public void handleMessage(Message msg) {
        // Every case reads the same bundle keys; a missing int or long key reads as 0, and a
        // missing string reads as null.
        Bundle data = msg.getData();
        int size = data.getInt("size");
        data.getLong("errorCode");
        data.getInt("isLastPack");
        int moduleId = data.getInt("moduleId");
        int functionNo = data.getInt("functionNO");
        int reservId = data.getInt("reservId");
        data.getInt("requestNO");
        // Null when the bundle has no "jData"; the cast assumes any stored value is a JSONObject.
        JSONObject jData = (JSONObject) data.getSerializable("jData");

        switch (msg.what) {
            case MSG_BACK_TIMEOUT:
                // A single back press timed out, so the page gets "1"; onKeyDown sends "2" for a
                // double press.
                webView.backCallback("1");
                break;
            case 1002: {
	            // This pair is tested before the empty check, so it reaches processPopWindow even
	            // when jData is null or empty.
	            if (moduleId == 90002 && functionNo == 56005) {
		            processPopWindow(jData, reservId);
		        } else if (jData != null && !jData.isEmpty()) {
		            // Only module 90000 replies are wrapped and sent to the page's "callback"
		            // function, e.g.
		            // {"moduleId":90000,"reservId":r,"functionNO":f,"size":s,"jData":{...}}; other
		            // modules with data are dropped here.
		            if(moduleId == 90000) {
				            JSONObject response = new JSONObject();
				            response.put("moduleId", moduleId);
				            response.put("reservId", reservId);
				            response.put("functionNO", functionNo);
				            response.put("size", size);
				            response.put("jData", jData);

				            String responseStr = response.toJSONString();

				            PbJSUtils.invokeJsCallback(webView, "callback", responseStr);
	                }

	            }
                break;
            }
            case 1000:
	            // Hands the whole bundle to PbJSUtils for delivery to the page, without the checks
	            // used for 1002.
	            PbJSUtils.sendBundleToView(msg.getData(), webView);
                break;
            case 5000: {
                // Page command: a non-empty value picks the native action, and only when it is
                // absent or empty is the login data below examined.
                String pushNewPageString = data.getString("Pbkey_H5_Open_Account");
                if (pushNewPageString != null && !pushNewPageString.isEmpty()) {
                    if (pushNewPageString.equalsIgnoreCase("PbValue_H5_Home_QH_Open_Account")) {
                        procOpenAccount();
                    } else if (pushNewPageString.equalsIgnoreCase("PbValue_H5_Home_ZQ_Open_Account")) {
                        promptDownloadApp();
                    } else if (pushNewPageString.equalsIgnoreCase("PbValue_H5_Home_Third_APP_1")) {
                        launchOrDownloadApp("", "", "");
                    } else if (pushNewPageString.equalsIgnoreCase("PbValue_H5_Home_Third_APP_2")) {
                        launchOrDownloadApp("", "APP未安装，是否前往下载！", "");
                    }
                } else {
                    String authInfoStr = data.getString("PbKey_H5_Home_Auth_Data");
                    if (authInfoStr != null && !authInfoStr.isEmpty()) {
                        // The auth JSON is kept globally, the login name, password and numeric
                        // loginType are stored as quote user info, and the device is bound before
                        // the page closes.
                        JSONObject authInfo = (JSONObject) JSONValue.parse(authInfoStr);
                        if (authInfo != null) {
                            PbGlobalData.getInstance().setCloudCertifyTokenInfo(authInfo);
                            String hqUserName = authInfo.getAsString("loginName");
                            String hqPassword = authInfo.getAsString("pwd");
                            authInfo.getAsString("loginType");
                            authInfo.getAsString("userId");
                            authInfo.getAsString("token");
                            authInfo.getAsString("tokenBeginTime");
                            authInfo.getAsString("tokenActiveTime");
							int loginType = PbSTD.StringToInt(authInfo.getAsString("loginType"));

	                        PbGlobalData.getInstance().setHQUserInfo(hqUserName, hqPassword, loginType);
	                        PbRegisterManager.getInstance().bindCloudEquipment();
                            // finish only schedules closing, so the title, phone, share and
                            // adequacy checks below still run in this same call.
                            finish();
                        }
                    }
                }

                // Each of these keys is checked on its own, so one 5000 message can set the title,
                // dial, share and set the result together.
                String pageTitle = data.getString("Pbkey_H5_Tabbar_Title");
                if (pageTitle != null && !pageTitle.isEmpty()) {
                    title = pageTitle;
                    if (titleView != null) {
                        titleView.setText(title);
                    }
                }

                String servicePhone = data.getString("Pbkey_H5_Customer_Service");
                if (!TextUtils.isEmpty(servicePhone)){
                    PbH5Utils.dailQQorPhone(servicePhone,this);
                }

	            shareFromBundle(data);

                String stockBuyIsOK = data.getString("PbKey_H5_Stock_Adequancy");
                // The result turns to OK only when the value equals the key's own name.
                // onPreCreated sets RESULT_CANCELED first, so callers otherwise see a cancel.
                if ("PbKey_H5_Stock_Adequancy".equals(stockBuyIsOK)) {
                    setResult(RESULT_OK);
                }
                break;
            }

            case 5001:
                // A non-empty "Pbkey_Circle_MSG" shows the loading dialog and an empty one hides
                // it. Any parse failure, a non-object value or a missing string ends in the catch,
                // which also hides it.
                String str_Msg = data.getString("Pbkey_Default_Circle");
                try {
                    JSONObject object = (JSONObject) JSONValue.parse(str_Msg);
                    String groupId = object.getAsString("Pbkey_Circle_MSG");
                    if (!TextUtils.isEmpty(groupId)) {
                        updatePageName();
                    } else {
                        hideLoading();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoading();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPreCreated() {
        // initViewCtrl must run first, because the subclass assigns webView there and setupWebView
        // uses it at once.
        initViewCtrl();
        setupWebView();
        setResult(RESULT_CANCELED);
    }

    /*
     * 初始化webview
     */

    private void setupWebView() {
		// Downloads are handed to an outside app via ACTION_VIEW. If none can open the URL, the
		// exception is printed and nothing is downloaded.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        // The engine must exist before parseIntentExtras, which calls engine.parseUrl on relative
        // page paths.
        engine = new PbEngine(primaryIndex, secondaryIndex, mHandler, this);
        webView.addJsBridge(engine, "pbE");
        webView.setWebChromeClient(new PbWebViewBaseChromeClient(this));
        webView.setOnPageStartListener(new PbWebView.PbOnPageStarted() {
            @Override
            public void onPageStarted(String originUrl) {
                // Every page start, including redirects, passes the URL to the engine; the
                // returned value is not used here.
                engine.parseUrl(originUrl);
            }
        });

        if (!TextUtils.isEmpty(PbGlobalData.getInstance().getBaiduSdkAppKey())) {
            // The Baidu statistics JS bridge is bound only when an app key is configured.
            StatService.bindJSInterface(this, webView, webView.getPbWebViewClient());//百度统计
        }

        parseIntentExtras();

        if (title != null && !title.isEmpty() && titleView != null) {
            titleView.setText(title);
        }

		// A substring test on the URL from the extras, so any URL containing either path gets the
		// secure flag.
		if (url != null && (url.contains("reg-one.html") || url.contains("reg/index.html"))){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); //使截屏、录屏等无效
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE); //解除对截屏、录屏的限制
		}

        // Runs last so that url has already been set by parseIntentExtras.
        loadUrlDelayed();
    }

    // 解析Intent
    private void parseIntentExtras() {
        Bundle extras = getIntent().getExtras();

        // Without extras, title and url stay null, backInfoEnabled keeps its default, and
        // loadUrlDelayed loads nothing.
        if (extras == null) {
            return;
        }

        //h5是登录页面关闭页面
		String goback = getIntent().getStringExtra("goback");
		// mShouldFinish is static on PbWebView and shared by all pages. Once "goback=0" sets it
		// true, this method leaves it unchanged for later activities.
		if (!PbWebView.mShouldFinish) {
			if (!TextUtils.isEmpty(goback) && "goback=0".equals(goback)) {
				PbWebView.mShouldFinish = true;
			} else {
				PbWebView.mShouldFinish = false;
			}
		}

        String backInfo = getIntent().getStringExtra("backInfo");
        if (backInfo != null && backInfo.equalsIgnoreCase("1")) {
            backInfoEnabled = true;
        } else {
            backInfoEnabled = false;
        }

        String pageTitle = extras.getString("title");
        if (pageTitle != null && !pageTitle.isEmpty()) {
            try {
                // Undoes URL encoding, e.g. "My%20Page" or "My+Page" becomes "My Page"; if UTF-8
                // were unsupported the raw text would be kept.
                pageTitle = URLDecoder.decode(pageTitle, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String pageUrl = extras.getString("url");
        // title and url are set only inside this block, so a title sent without a URL is ignored.
        if (pageUrl != null && !pageUrl.isEmpty()) {
            // "http" also matches "https". Other values are resolved by the engine when they
            // contain "html" and otherwise become empty, which loads nothing.
            if (!(pageUrl.startsWith("http"))) {
                if (pageUrl.contains("html")) {
                    pageUrl = engine.parseUrl(pageUrl);
                } else {
                    pageUrl = "";
                }
            }

            String right = extras.getString("orientation");
            if (right != null && right.equalsIgnoreCase("1")) {
                orientation = PbSTD.StringToInt(right);
            }

            title = pageTitle;
            url = pageUrl;
        }
    }

    /**
     * Loads after a 75 ms delay on the view's queue; an empty or null url skips loading.
     */
    private void loadUrlDelayed() {
        if (!TextUtils.isEmpty(url)) {
            // 稍作延时后再加载页面
            webView.postDelayed(new Runnable() {
                public void run() {
                    webView.loadUrl(url);
                }
            }, 75);
        }
    }

    /**
     * Hook for subclasses to set the layout and assign webView and uiId. The base version does
     * nothing, so a subclass that skips it leaves setupWebView without a view.
     */
    public void initViewCtrl() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the engine and PbQualerexManager on every resume, because another page may have
        // taken them over while this one was paused.
        engine.setOwnerAndReceiver(uiId, uiId);
        PbQualerexManager.getInstance().bind(mHandler, this);
        if (orientation == 1) {
            PbQualerexManager.getInstance().setOrientation(1);
        }

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new PbNetworkBroadcastReceiver(webView);
        // Registered on each resume and unregistered in onPause; the field is nulled there so that
        // onDestroy does not unregister it a second time.
        registerReceiver(networkReceiver, filter);

        if (webView != null) {
            // Reloads on every resume, so the page is fetched again after returning from another
            // activity.
            webView.reload();
            webView.onPageShow();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        if (webView != null) {
            webView.onPageHide();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Child views are removed before destroy so the WebView is torn down empty.
            webView.removeAllViews();
            webView.destroy();
        }
        // Guard needed because onPause normally unregisters first; unregistering an unknown
        // receiver throws IllegalArgumentException.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * 是否可以返回上一个页面
     */
    public boolean canGoBack() {
        if (webView != null && webView.canGoBack()) {
            return true;
        } else {
            return false;

        }
    }

    /**
     * 返回上一个页面
     */
    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }
    public void closeH5Page(){
    	if(webView!=null){
    		webView.onPageHide();
    	}
    }

    private void startBackTimer() {
        // Only one timer is pending at a time; any earlier one is cancelled first.
        cancelBackTimer();
        backTimer = new Timer();
        backTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so the timeout is posted to mHandler and backCallback
                // runs on the handler's thread instead.
                backTimer.cancel();
                Message message = new Message();
                message.what = MSG_BACK_TIMEOUT;
                mHandler.sendMessage(message);
            }
        }, 350);
    }

    private void cancelBackTimer() {
        if (backTimer != null) {
            backTimer.cancel();
        }
        backTimer = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Example: a press at t=1000 with last=0 gives a difference over 350, so it
                // records 1000 and starts the timer. A press at t=1200 gives 200, so the timer is
                // cancelled and the page gets "2". With no second press, the timer sends "1" about
                // 350 ms later.
                if (backInfoEnabled) {
                    long curTime = System.currentTimeMillis();
                    if ((curTime - lastBackPressTime) > 350) {
                        lastBackPressTime = curTime;
                        startBackTimer();
                    } else {
                        cancelBackTimer();
                        webView.backCallback("2");
                    }
                    // The key is consumed here, so neither history navigation nor finish happens
                    // while backInfoEnabled is set.
                    return true;
                }
                if (canGoBack()) {
                    goBack();
                    return true;
                }
                // With no history left the activity finishes, then falls through to the superclass
                // key handler.
                finish();
                break;
            default:

                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private Intent createFileChooserIntent() {
        // The gallery picker limited to images is the main choice, and the camera is offered as an
        // extra option.
        Intent photoIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoIntent.addCategory(Intent.CATEGORY_OPENABLE);
        photoIntent.setType("image/*");

        // Builds a fresh camera intent, which also replaces cameraPhotoPath, every time a chooser
        // is opened.
        Intent chooser = createChooserIntent(createCameraIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, photoIntent);
        chooser.putExtra(Intent.EXTRA_TITLE, "请选择要上传的文件");

        return chooser;
    }

    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Photos go to DCIM/browser-photos, named by the current time in milliseconds plus ".jpg";
        // the result of mkdirs is not checked.
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();

        cameraPhotoPath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPhotoPath)));

        return cameraIntent;
    }

    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        return chooser;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Every result is offered to PrideRexManager first, whatever its request code.
        PrideRexManager.onActivityResult(requestCode, resultCode, intent, mHandler, this);

        if (requestCode == REQUEST_FILE_CHOOSER) {
            if (resultCode == RESULT_OK) {
                if (fileChooserCallback != null || fileChooserPathsCallback != null) {
                    Uri data = (intent == null ? null : intent.getData());

                    // The camera writes to the EXTRA_OUTPUT file and returns no data, so the saved
                    // photo is used when it exists and is broadcast to the media scanner.
                    if (data == null) {
                        File imageFile = new File(cameraPhotoPath);
                        if (imageFile.exists()) {
                            data = Uri.fromFile(imageFile);

                            Intent mediaScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);

                            sendBroadcast(mediaScan);
                        }
                    }

                    try {
                        // Each pending callback is answered once and cleared, so the next chooser
                        // starts with fresh callbacks.
                        if (fileChooserCallback != null) {
                            fileChooserCallback.onReceiveValue(data);
                            fileChooserCallback = null;
                        }
                        if (fileChooserPathsCallback != null) {
                            // A single pick is wrapped in a one-element array; no pick is passed
                            // as null rather than an empty array.
                            fileChooserPathsCallback.onReceiveValue(data == null ? null : new Uri[]{data});
                            fileChooserPathsCallback = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // On cancel both callbacks still get null, since WebView expects every pending
                // callback to be answered before it opens another chooser.
                if (fileChooserCallback != null) {
                    fileChooserCallback.onReceiveValue(null);
                    fileChooserCallback = null;
                }
                if (fileChooserPathsCallback != null) {
                    fileChooserPathsCallback.onReceiveValue(null);
                    fileChooserPathsCallback = null;
                }
            }
        }
    }

    /**
     * Despite its name, this shows the loading dialog. hideLoading nulls any visible dialog first,
     * so a new one is built each time; the back key can cancel it.
     */
    protected void updatePageName() {
        hideLoading();
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.ProgressDialogStyle);
            loadingDialog.setContentView(R.layout.pb_list_loading);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.show();
    }

    protected void hideLoading() {
        // Only a showing dialog is cleared, so one that was built but never shown stays referenced
        // and is reused.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    //分享
    private void shareFromBundle(Bundle data) {
        // "Pbkey_H5_SHARE" holds JSON with type, url, title and des. Three targets are built with
        // keys "0", "1" and "2" and shown in a popup. A null value does nothing, and parse errors,
        // including a non-object value, are printed with no popup.
        String str = data.getString("Pbkey_H5_SHARE");

        if (str != null) {
            try {
                JSONObject object = (JSONObject) JSONValue.parse(str);

                String type = object.getAsString("type");
                String PbValue_URL = object.getAsString("url");
                String PbValue_Title = object.getAsString("title");
                String PbValue_Content = object.getAsString("des");

                PbShareDataInterface.WxDataBean wxDataBean = new PbShareDataInterface.WxDataBean();
                wxDataBean.shareType = type;
                wxDataBean.url = PbValue_URL;
                wxDataBean.title = PbValue_Title;
                wxDataBean.description = PbValue_Content;
                wxDataBean.key = "0";
                wxDataBean.appId = PbGlobalData.getInstance().getWXAppID();
                wxDataBean.label = "微信";
                wxDataBean.iconRes = R.drawable.pb_share_icon_wx_tofriend;
                wxDataBean.activity = this;

                // This bean gets no description, unlike the other two.
                PbShareDataInterface.WxDataBean wxfriendsBean = new PbShareDataInterface.WxDataBean();
                wxfriendsBean.shareType = type;
                wxfriendsBean.url = PbValue_URL;
                wxfriendsBean.title = PbValue_Title;
                wxfriendsBean.key = "1";
                wxfriendsBean.appId = PbGlobalData.getInstance().getWXAppID();
                wxfriendsBean.label = "朋友圈";
                wxfriendsBean.iconRes = R.drawable.pb_share_icon_wx_friends;
                wxfriendsBean.activity = this;

                PbShareDataInterface.QQDataBean qqDataBean = new PbShareDataInterface.QQDataBean();
                qqDataBean.shareType = type;
                qqDataBean.targetUrl = PbValue_URL;
                qqDataBean.title = PbValue_Title;
                qqDataBean.summary = PbValue_Content;
                qqDataBean.key = "2";
                qqDataBean.appId = PbGlobalData.getInstance().getQQAppID();
                qqDataBean.label = "QQ";
                qqDataBean.activity = this;
                qqDataBean.iconRes = R.drawable.pb_share_icon_qq;

                PbShareGridViewPopupWindow.onItemClick clickGridViewItem = new PbShareGridViewPopupWindow.onItemClick() {
                    @Override
                    public void onShare(PbShareInterface shareType, String content) {
                        // A tapped share item is reported to the page as functionNO 102001, with
                        // the tapped content under "shareTap".
                        JSONObject object = new JSONObject();
                        object.put("functionNO", "102001");
                        object.put("shareTap", content);
                        webView.dataReturn(object.toString());
                    }
                };
                PbShareManager
                .getInstance()
                .setShareData(wxDataBean, wxfriendsBean, qqDataBean)
                .setItemClickListener(clickGridViewItem)
                .show(getWindow().getDecorView(),this);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the configured channel URL (func 5, with the phone number) for broker and channel IDs
     * and then opens MainActivity with them. A missing URL, a failed request or an unexpected
     * reply opens it with the stored defaults through openMainActivity.
     */
    public void procOpenAccount(){
        String poboUrl = PbGlobalData.getInstance().getPoboChannelMgrURL();
        if (poboUrl != null && !poboUrl.isEmpty()){
            PbAsyncHttpClient client = new PbAsyncHttpClient();
            String[] allowedTypes = new String[] { "application/json;charset=UTF-8" };
            StringEntity stringEntity = null;
            String userPhone = PbGlobalData.getInstance().getPhoneNum();
            try {
                // Without a phone number the default activity is opened here, and stringEntity
                // stays null for the post below.
                if (userPhone != null && !userPhone.isEmpty()) {
	                PbJSONObject headerObject = new PbJSONObject();
	                PbJSONObject dataObject = new PbJSONObject();

                    dataObject.put("phone", "" + userPhone, false);

                    headerObject.put("func", "5", true);
                    // The data field carries the data object already serialized to a JSON string.
                    headerObject.put("data", dataObject.toJSONString(), true);
                    String jsonString = headerObject.toJSONString();
                    stringEntity = new StringEntity(jsonString, "utf-8");
                    stringEntity.setContentEncoding("UTF-8");
                    stringEntity.setContentType("application/json");
                } else {
                    openMainActivity();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                openMainActivity();
            }

            client.post(this, poboUrl, stringEntity, "application/json", new PbBinaryHttpResponseHandler(allowedTypes) {
                @Override
                protected void handleMessage(Message msg) {
                    try {
                        // Any exception thrown while the superclass handles the reply falls back
                        // to the default activity.
                        super.handleMessage(msg);
                    } catch (Exception e) {
                        openMainActivity();
                    }
                }

                @Override
                public void onSuccess(int statusCode, byte[] headers) {
                    super.onSuccess(statusCode, headers);
                    // The received body bytes are decoded with the platform's default charset.
                    String response = new String(headers);
                    if (response == null || response.isEmpty()) {
                        openMainActivity();
                    } else {
                        String channel = null;
                        String broker = null;
                        JSONObject channelObject = (JSONObject) JSONValue.parse(response);
                        if (channelObject == null) {
                            openMainActivity();
                        } else if (channelObject != null && PbSTD.StringToInt((channelObject.getAsString("func"))) == 5) {
                            JSONObject dataObject = (JSONObject) channelObject.get("data");
                            if (dataObject != null) {
                                JSONArray resultArray = (JSONArray) dataObject.get("result");
                                if (resultArray != null && resultArray.size() > 0) {
                                    JSONObject object = (JSONObject) resultArray.get(0);
                                    broker = (String) object.get("ORG_ID");
                                    channel = (String) object.get("CHANNEL_ID");
                                }
                            }

                            String authCode = PbGlobalData.getInstance().getKaiHuBrokerId();
                            Intent intent = new Intent(PbWebViewBaseActivity.this, MainActivity.class);
                            intent.putExtra("brokerId", authCode);
                            if (channel == null || channel.isEmpty()) {
                                channel = "";
                            }
                            if (broker == null || broker.isEmpty()) {
                                broker = "";
                            }
                            // ORG_ID "A1" with CHANNEL_ID "C9" gives "@A1$C9". If both are empty
                            // the extra is left out, but brokerId is always the stored
                            // KaiHuBrokerId.
                            if (!channel.isEmpty() || !broker.isEmpty()) {
                                intent.putExtra("channel", "@" + broker + "$" + channel);
                            }
                            intent.putExtra("packName", "com.galrero.pbmobile");
	                        startActivity(intent);
                        } else {
                            openMainActivity();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    openMainActivity();
                }
            });

        } else {
            openMainActivity();
        }
    }

    private void openMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);

	    intent.putExtra("brokerId", PbGlobalData.getInstance().getKaiHuBrokerId());
	    String channel = PbGlobalData.getInstance().getKaiHuQudao();
	    String broker = PbGlobalData.getInstance().getKaiHuYYB();
	    if(channel!=null&&!channel.isEmpty()&&broker!=null&&!broker.isEmpty())
	    {
		    intent.putExtra("channel", "@" + broker + "$" + channel);
	    }
	    else if(broker!=null&&!broker.isEmpty())
	    {
		    intent.putExtra("channel", "@" + broker + "$");
	    }
	    else if(channel!=null&&!channel.isEmpty())
	    {
		    intent.putExtra("channel", "@$" + channel);
	    }

	    intent.putExtra("packName", "com.galrero.pbmobile");
        startActivity(intent);
    }

    /**
     * Replaces the page's alert, confirm and geolocation prompts with PbAlertDialog, and sends
     * file inputs to the chooser in the outer activity.
     */
    class PbWebViewBaseChromeClient extends WebChromeClient {

        private Context context;

        public PbWebViewBaseChromeClient(Context context) {
            this.context = context;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            new PbAlertDialog(context).build().setTitle("提示").setMessage("是否允许 " + origin + " 获取您的位置？")
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The final false asks the WebView not to keep the choice, so the next
                            // location request from this origin prompts again.
                            callback.invoke(origin, true, false);
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.invoke(origin, false, false);
                }
            }).show();
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

            // Returning true means the dialog is handled here. The dialog cannot be dismissed
            // without a button, so the JsResult always gets confirm or cancel.
            new PbAlertDialog(context).build().setTitle("提示").setMessage(message).setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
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

            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Same pattern with a single button; the page's alert stays blocked until it is
            // tapped.
            new PbAlertDialog(context).build().setTitle("提示").setMessage(message)
                    .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.confirm();
                }
            }).show();
            return true;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePaths, FileChooserParams fileChooserParams) {
            // fileChooserParams is not read; the chooser always offers images and the camera.
            fileChooserPathsCallback = filePaths;
            startActivityForResult(createFileChooserIntent(), REQUEST_FILE_CHOOSER);
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadLocalData, String accept, String capture) {
            openFileChooser(uploadLocalData, accept);
        }

        public void openFileChooser(ValueCallback<Uri> uploadLocalData, String acceptedTypes) {
            fileChooserCallback = uploadLocalData;
            startActivityForResult(createFileChooserIntent(), REQUEST_FILE_CHOOSER);
        }

        public void openFileChooser(ValueCallback<Uri> uploadLocalData) {
            this.openFileChooser(uploadLocalData, "");
        }
    }
}
