/*
 * Base activity for hybrid pages that host a PbWebView. Before creation continues it installs
 * H5Handler as uiHandler; that handler drops messages without a bundle or rejected by
 * preHandleMessage, sends module 90007 refreshes to the web view and passes everything else to the
 * subclass's handleMessage.
 */
package com.galrero.pbmobile;

import android.os.Bundle;
import android.os.Message;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.pbmobile.utils.PbJSUtils;

/**
 * 混合Activity 基类
 *
 */
public abstract class PbHybridBaseActivity extends PbBaseActivity {
    public PbWebView webView;
    protected PbEngine engine;

    public PbWebView getPbWebView() {
        return webView;
    }

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // mHandler is assigned during construction, so it already exists when onPreCreated runs.
        uiHandler = mHandler;
    }

    /**
     * Static, so it holds the activity only through this field, not through an implicit outer
     * reference.
     */
    private static class H5Handler extends PbHandler{
        PbHybridBaseActivity activity;
        public H5Handler(PbHybridBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message message) {
            Bundle bundle = message.getData();
            if ((bundle == null)||!preHandleMessage(message))
                return;

            int msgId = message.what;
            int moduleId = bundle.getInt("moduleId");
            switch (msgId) {
                case 1002:{
                    // H5模块的刷新消息直接转给WebView
                    if (moduleId == 90007) {
                        if (activity != null && activity.getPbWebView() != null) {
                            PbJSUtils.sendBundleToView(bundle, activity.getPbWebView());
                        }
                        return;
                    }
                    break;
                }
                default:
                    break;
            }

            if (activity != null)
                activity.handleMessage(message);
        }
    }

    public PbHandler mHandler = new H5Handler(this);

    public abstract void handleMessage(Message message);
}
