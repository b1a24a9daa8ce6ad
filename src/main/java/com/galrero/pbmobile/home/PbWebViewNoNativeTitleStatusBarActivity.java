/*
 * Shows a web page full-screen with no native title bar. It sets the layout, fills in the web
 * view, handler and page id fields inherited from the base activity, and then sets the status bar
 * style.
 */
package com.galrero.pbmobile.home;

import android.view.WindowManager;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

/**
 * 客户有自己Title，依赖于H5页面中的返回按钮触发
 */

public class PbWebViewNoNativeTitleStatusBarActivity extends PbWebViewBaseActivity {

    @Override
    public void initViewCtrl() {
        setContentView(R.layout.pb_public_webview_statusbar_activity);
        // The keyboard stays hidden on entry, and the window resizes when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        PbSystemBarEngine mStatusBarEngine = new PbSystemBarEngine(this);

        webView = (PbWebView) findViewById(R.id.pbwv);
        uiHandler = mHandler;
        uiId = 900014;

        mStatusBarEngine.setStatusBarStyle(true, null,false);
    }
}
