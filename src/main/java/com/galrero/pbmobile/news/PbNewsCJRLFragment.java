/*
 * Shows a financial-calendar page in a web view. setJumpUrl must be called before initView, which
 * loads that URL or a fixed default when it is empty. H5 messages with what 1002 and functionNO
 * 56005 are passed to the host activity's popup handling. The web view is torn down in onDestroy.
 */
package com.galrero.pbmobile.news;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;

import net.minidev.json.JSONObject;

public class PbNewsCJRLFragment extends PbBaseWebViewFragment {
    private View rootView;
    private String jumpUrl;

    @Override
    public View createContentView(){
        rootView = LayoutInflater.from(activity).inflate(R.layout.pb_public_webview_activity, null);
        webView = (PbWebView) rootView.findViewById(R.id.pbwv);
        // 904001 matches the calendar tab's pageId in PbNewsActivity.
        pageId = 904001;
        return rootView;
    }

    @Override
    public void initView(){
        // jumpUrl is read only here, so a URL set after initView has run is not loaded.
        if(jumpUrl != null && !jumpUrl.isEmpty()){
            // If loadUrl throws for the given URL, the default calendar page is loaded instead.
            try {
                webView.loadUrl(jumpUrl);
            } catch (Exception e) {
                webView.loadUrl("https://news.example/Data/CAIJING/FinancialCalendarNosge.html");
            }
        }else {
            webView.loadUrl("https://news.example/Data/CAIJING/FinancialCalendarNosge.html");
        }
    }


    @Override
    public void handleH5Message(android.os.Message msg){
        switch (msg.what) {

            case 1002:
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    int functionNo				= bundle.getInt("functionNO");
                    int nReservId				= bundle.getInt("reservId");
                    if (functionNo == 56005) {
                        // The cast requires the host activity to be a PbBaseActivity.
                        JSONObject jData			= (JSONObject) bundle.get("jData");
                        ((PbBaseActivity)activity).processPopWindow(jData, nReservId);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(webView != null)
        {
            // Child views are removed before destroy so the web view is released without attached
            // children.
            webView.removeAllViews();
            webView.destroy();
        }
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
}
