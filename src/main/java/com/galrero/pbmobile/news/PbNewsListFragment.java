/*
 * Shows the news list page in a web view driven by an engine bridged to JavaScript as pbE, with
 * replies going to h5Handler. initView loads the URL set through setJumpUrl or, when none is set,
 * info/index.html, both resolved by the engine. The host activity hides and shows this fragment
 * instead of replacing it, so visibility changes and resume tell the page it is hidden or shown
 * and reload it. isFirstShow keeps the page from being reloaded right after its initial load.
 */
package com.galrero.pbmobile.news;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.platform.PbPlatMainController;

import net.minidev.json.JSONObject;

public class PbNewsListFragment extends PbBaseWebViewFragment {
    private PbModuleObject moduleObject	= null;
    private String jumpUrl;
    private View rootView;
    /**
     * Cleared on the first change from hidden to visible; from then on each resume and each
     * re-show reloads the page.
     */
    private boolean isFirstShow = true;

    @Override
    public View createContentView(){
        rootView = LayoutInflater.from(activity).inflate(R.layout.pb_public_webview_activity, null);
        webView = (PbWebView) rootView.findViewById(R.id.pbwv);
        pageId = 904000;
        // The same h5Handler is given to the engine in initView, so engine replies reach
        // handleH5Message.
        handler = h5Handler;
        return rootView;
    }

    @Override
    public void initView(){
        // Used as the engine's two ids; 904000 is also this fragment's pageId and the news tab's
        // pageId in PbNewsActivity.
        pageIndex = 904000;
        subIndex = 904000;

        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleInformation", 0, moduleObject);

        engine = new PbEngine(pageIndex, subIndex, h5Handler, getActivity());

        webView.addJsBridge(engine, "pbE");
        // jumpUrl must be set before initView runs; it goes through parseUrl like the default
        // page.
        if(jumpUrl != null && !jumpUrl.isEmpty()) {
            webView.loadUrl(engine.parseUrl(this.jumpUrl));
        }else {
            String url = engine.parseUrl("info/index.html");
            webView.loadUrl(url);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            webView.onPageHide();
        }else{
            // the first show is loaded by initView, later ones reload
            if(!isFirstShow) {
                webView.onPageShow();
                webView.reload();
            }
            isFirstShow = false;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Skipped until isFirstShow is cleared, so the first resume after initView does not load
        // the page twice.
        if(!isFirstShow) {
            webView.reload();
            webView.onPageShow();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Runs on every pause, including the first, so the page always learns it is hidden.
        webView.onPageHide();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(webView != null)
        {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void handleH5Message(Message msg) {
        Bundle bundle = msg.getData();
        int nReservId				= bundle.getInt("reservId");
        int nFunctionNo				= bundle.getInt("functionNO");
        JSONObject jData			= (JSONObject) bundle.getSerializable("jData");
        switch (msg.what) {
            case 1000:
                // Forwards the whole message bundle to the page.
                PbJSUtils.sendBundleToView(msg.getData(), webView);
                break;

            case 1002:
                if (nFunctionNo == 56005) {
                    ((PbBaseActivity)activity).processPopWindow(jData, nReservId);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Must be called before initView to take effect; PbNewsActivity does this before switching the
     * fragment in.
     */
    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
}
