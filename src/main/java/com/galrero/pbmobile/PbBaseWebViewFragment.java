/*
 * Base fragment for pages that show content in a PbWebView. Its H5Handler passes each message
 * through preHandleMessage with the risk-signing and eligibility managers and stops when that
 * returns false, pushes some messages straight into the web view and hands the rest to the
 * subclass's handleH5Message.
 */
package com.galrero.pbmobile;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.trade.eligibility.PbEligibilityManager;
import com.galrero.pbmobile.trade.eligibility.PbRiskSigningManager;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.pbmobile.utils.PbMsgPreProcessor;

/**
 * Fragment基类
 *
 */
public abstract class PbBaseWebViewFragment extends PbBaseFragment {
    protected PbWebView webView;
    protected PbEngine engine;

    @Override
    public View createContentView() {
        // Returns no view; subclasses that show one override this.
        return null;
    }

    public PbWebView getWebView() {
        return webView;
    }

    protected abstract void handleH5Message(Message message);

    private class H5Handler extends PbHandler {
        PbBaseWebViewFragment fragment;

        public H5Handler(PbBaseWebViewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message message) {
            Bundle bundle = message.getData();
            // A message without a data bundle, or one preHandleMessage rejects, goes no further.
            if ((bundle == null)||!preHandleMessage(message, new PbMsgPreProcessor[]{
                    PbRiskSigningManager.getInstance(),
                    PbEligibilityManager.getInstance()
            }))
                return;

            int msgId = message.what;
            int moduleId = bundle.getInt("moduleId");
            switch (msgId) {
                case 1000: {
                    // Message 1000 is sent to the web view and then still reaches handleH5Message.
                    PbJSUtils.sendBundleToView(message.getData(), webView);
                    break;
                }
                case 1002: {
                    // H5模块的刷新消息直接转给WebView
                    if (moduleId == 90007) {
                        if (fragment != null && fragment.getActivity() != null && fragment.getWebView() != null) {
                            PbJSUtils.sendBundleToView(bundle, fragment.getWebView());
                        }
                        return;
                    }
                    break;
                }
                default:
                    break;
            }

            if (fragment != null)
                fragment.handleH5Message(message);
        }
    }

    /**
     * Built when the fragment is constructed; as an inner class it reads the outer webView
     * directly.
     */
    public PbHandler h5Handler = new H5Handler(this);


}
