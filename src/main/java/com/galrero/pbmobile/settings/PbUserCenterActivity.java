/*
 * Shows a web page in a PbWebView with a PbEngine script bridge, and handles engine messages and
 * the page's dialog, geolocation and file-upload requests in native code. onPreCreated sets the
 * layout and the uiId and handler the base class uses, then finds the web view, creates the
 * engine, attaches the bridge and chrome client, and finally loads the url from the launching
 * intent. File uploads go through a chooser that offers the camera and an image picker. The
 * pending WebView callback and the camera file path are kept in fields until onActivityResult
 * delivers a value and clears them.
 */
package com.galrero.pbmobile.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

import java.io.File;

import net.minidev.json.JSONObject;

/**
 *@Description 个人中心
 */

public class PbUserCenterActivity extends PbHybridBaseActivity {

    /**
     * what 1002 with functionNO 56005 goes to processPopWindow, and what 5000 can close the
     * screen; the bundle fields are read before the switch even when the case does not use them.
     */
    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        int reservId = bundle.getInt("reservId");
        int functionNO = bundle.getInt("functionNO");
        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
        switch (msg.what) {
            case 1002: {
                switch (functionNO) {
                    case 56005:
                        processPopWindow(jData, reservId);
                        break;
                }
            }
            break;
            case 5000:
                // A missing or empty PbKey_H5_APP_RESTART leaves the screen open; otherwise the
                // exit-login toast is shown, the device is unbound through PbRegisterManager and
                // the activity finishes.
                if (!TextUtils.isEmpty(bundle.getString("PbKey_H5_APP_RESTART"))) {
                    Toast.makeText(this, R.string.PB_EXIT_LOGIN, Toast.LENGTH_SHORT).show();
                    PbRegisterManager.getInstance().unbindCloudEquipment();
                    finish();
                }
                break;
        }
    }

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_public_webview_activity);
        new PbSystemBarEngine(this).applySystemBarTint();
        // initEngine reuses this uiId as both engine indexes, and uiHandler and the engine both
        // use mHandler.
        uiId = 905002;
        uiHandler = mHandler;
        // initWebView must run first because initEngine attaches the bridge and chrome client to
        // webView.
        initWebView();
        initEngine();
    }

    private String url;
    private void initWebView() {
        webView = (PbWebView) findViewById(R.id.pbwv);
    }

    private void initEngine() {
        primaryIndex = uiId;
        secondaryIndex = uiId;
        engine = new PbEngine(primaryIndex, secondaryIndex, mHandler, this);
        // The bridge and chrome client are attached before loadUrl so the first page load already
        // has them.
        webView.addJsBridge(engine, "pbE");
        webView.setWebChromeClient(new PbWebViewBaseChromeClient(this));
        loadUrl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Sets FLAG_SECURE, which keeps the window out of screenshots and non-secure displays, only
     * when the url contains reg-one.html; any other url, including a missing one, clears the flag.
     * The raw url goes through engine.parseUrl before loading.
     */
    private void loadUrl() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        if (url != null && url.contains("reg-one.html")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        webView.loadUrl(engine.parseUrl(url));
    }

    class PbWebViewBaseChromeClient extends WebChromeClient {
        private Context context;

        public PbWebViewBaseChromeClient(Context context) {
            this.context = context;
        }

        //申请定位权限
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // The dialog cannot be dismissed without a button, so the callback is always invoked;
            // the third argument false means the choice is not retained for later requests from
            // that origin.
            new PbAlertDialog(context).build()
                    .setTitle("提示")
                    .setMessage("是否允许 " + origin + " 获取您的位置？")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }

        //js Confirm提示框
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Returning true tells WebView this confirm is handled here, so result.confirm or
            // result.cancel must be called; the non-cancelable dialog makes sure one of them runs.
            new PbAlertDialog(context).build()
                    .setTitle("提示")
                    .setMessage(message)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.cancel();
                        }
                    })
                    .show();
            return true;
        }

        //js alert提示框
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // There is only a confirm button; tapping it calls result.confirm, which lets the page
            // script continue.
            new PbAlertDialog(context).build()
                    .setTitle("提示")
                    .setMessage(message)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.confirm();
                        }
                    })
                    .show();
            return true;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePaths, FileChooserParams fileChooserParams) {
            // Stores the array callback used by newer WebViews; returning true commits to
            // answering it from onActivityResult. fileChooserParams is not read, so the chooser
            // always offers images.
            filePathsCallback = filePaths;
            startActivityForResult(createFileChooserIntent(), REQUEST_CODE_FILE_CHOOSER);
            return true;
        }

        /**
         * These openFileChooser overloads are not overrides; they route the single-Uri callback
         * form to the same chooser, and acceptType and capture are not used.
         */
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            openFileChooser(uploadFile, acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
            filePathCallback = uploadFile;
            startActivityForResult(createFileChooserIntent(), REQUEST_CODE_FILE_CHOOSER);
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            openFileChooser(uploadFile, "");
        }
    }

    /**
     * Each callback is set when a chooser opens and cleared after it receives a value.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathsCallback;
    /**
     * Links the chooser launch to its result in onActivityResult.
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 1003;
    /**
     * Photo file the camera intent is told to write; rebuilt every time a chooser is created, so
     * it refers to the latest request.
     */
    private String cameraImagePath;
    private Intent createFileChooserIntent() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooserIntent = createChooserIntent(createCameraIntent());
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "请选择要上传的文件");
        return chooserIntent;
    }

    private Intent createCameraIntent() {
        //系统相机
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        //创建图片文件存放的位置
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File file = new File(dir.getAbsolutePath()+File.separator+"browser-photos");
        // The result of mkdirs is ignored; when the folder already exists it does nothing.
        file.mkdirs();//创建存放照片的文件夹，照片全部放入该文件夹
        //文件名字
        cameraImagePath = file.getAbsolutePath() + File.separator +
                System.currentTimeMillis() + ".jpg";
        // The file name is the current time in milliseconds, e.g. 123456 gives
        // .../DCIM/browser-photos/123456.jpg; the camera writes its full-size image to this file
        // URI.
        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
        return camera;
    }

    /**
     * Wraps any number of intents as EXTRA_INITIAL_INTENTS of an ACTION_CHOOSER intent; the caller
     * adds EXTRA_INTENT and the title.
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        return chooser;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are handled only by the superclass call above.
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            if (resultCode == Activity.RESULT_OK) {
                if (filePathCallback != null || filePathsCallback != null) {
                    // A picker returns the chosen Uri in data, but the camera writes to
                    // cameraImagePath and may return no data, so a null result falls back to that
                    // file when it exists.
                    Uri result = data == null? null: data.getData();
                    if (result == null) {
                        File imgFile = new File(cameraImagePath);
                        if (imgFile.exists()) {
                            result = Uri.fromFile(imgFile);//相机拍照时返回数据为空，需要手动获取
                            // The media scan broadcast lets the new photo show up in other apps'
                            // media queries.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                        }
                    }
                    try {
                        if (filePathCallback != null) {
                            filePathCallback.onReceiveValue(result);
                            filePathCallback = null;
                        }
                        if (filePathsCallback != null) {
                            // The array callback gets null, not an empty array, when nothing was
                            // chosen.
                            filePathsCallback.onReceiveValue(result == null ? null : new Uri[]{result});
                            // Clearing the field means a later result cannot reach a callback that
                            // has already been answered.
                            filePathsCallback = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A cancelled or failed chooser still answers any pending callback with null, so
                // WebView is not left waiting on this request.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                if (filePathsCallback != null) {
                    filePathsCallback.onReceiveValue(null);
                    filePathsCallback = null;
                }
            }
        }
    }
}
