/*
 * Hosts the user's "mine" H5 page in a PbWebView and turns messages from that page into native
 * actions. createContentView inflates the layout, sets pageId and handler, and builds a PbEngine
 * bound to h5Handler, exposing it to the page as "pbE". initView then loads the page, so it needs
 * the engine and webView that createContentView creates. handleH5Message dispatches on msg.what:
 * it shows pop windows, or it routes open-account and customer-service links to other apps, the
 * dialer or QQ. The firstResume flag is shared by onResume and onHiddenChanged, so the first
 * display skips a reload and later displays reload the page.
 */
package com.galrero.pbmobile.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexManager;

import net.minidev.json.JSONObject;

public class PbUserFragment extends PbBaseWebViewFragment {
    private View rootView;
    private TextView titleView;
    private boolean firstResume = true;

    @Override
    public void handleH5Message(Message msg) {
        // getInt returns 0 for a missing key and the cast gives null for a missing jData, so
        // messages without these fields fall through the checks below.
        Bundle bundle = msg.getData();
        int reservId = bundle.getInt("reservId");
        int functionNO = bundle.getInt("functionNO");
        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
        switch (msg.what) {
            case 1002:
                // Only function 56005 opens a pop window, and activity must be a PbBaseActivity or
                // the cast throws ClassCastException.
                if (functionNO == 56005) {
                    ((PbBaseActivity) activity).processPopWindow(jData, reservId);
                }
                break;
            case 5000:
                // A 5000 message can carry both an open-account key and a customer-service key;
                // each one is checked independently, so one message can trigger two actions.
                String linkType = bundle.getString("Pbkey_H5_Open_Account");
                if (linkType != null && !linkType.isEmpty()) {
                    // Matching ignores case, and a value that matches none of the four constants
                    // does nothing.
                    if (linkType.equalsIgnoreCase("PbValue_H5_Home_QH_Open_Account")) {
                        // 跳转期货开户页面
                        openAccountChannel();
                    } else if (linkType.equalsIgnoreCase("PbValue_H5_Home_ZQ_Open_Account")) {
                        launchBrokerApp();
                    } else if (linkType.equalsIgnoreCase("PbValue_H5_Home_Third_APP_1")) {
                        launchAppOrPrompt("", "", "");
                    } else if (linkType.equalsIgnoreCase("PbValue_H5_Home_Third_APP_2")) {
                        launchAppOrPrompt("", "APP未安装，是否前往下载！", "");
                    }
                }
                String csType = bundle.getString("Pbkey_H5_Customer_Service");
                if (csType != null && !csType.isEmpty()) {
                    // The tag is stripped with replace, so "qq12345" becomes "12345"; replace
                    // removes every occurrence, and a value containing both tags is treated as QQ
                    // because qq is checked first.
                    if (csType.contains("qq")) {
                        openQQChat(csType.replace("qq", ""));
                    } else if (csType.contains("tel")) {
                        dialPhone(csType.replace("tel", ""));
                    }
                }
                break;
        }
    }

    /**
     * createContentView sets pageId to 805001 afterwards, so a value set before the view is
     * created is overwritten.
     */
    public void setFunctionId(int functionNo) {
        this.pageId = functionNo;
    }

    @Override
    public View createContentView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.pb_my_user_fragment, null);
        pageId = 805001;
        // handler and the engine share h5Handler, the same handler that onActivityResult passes to
        // PrideRexManager.
        handler = h5Handler;
        openDefaultAccount();
        return rootView;
    }

    private void openDefaultAccount() {
        titleView = (TextView) rootView.findViewById(R.id.tv_public_head_middle_name);
        ImageView settingView = (ImageView) rootView.findViewById(R.id.im_setting);
        settingView.setVisibility(View.GONE);
        titleView.setText(R.string.IDS_WoDe);
        titleView.setVisibility(View.VISIBLE);

        // The engine posts page messages to h5Handler, and the page reaches it through the
        // JavaScript object name "pbE".
        engine = new PbEngine(pageIndex, subIndex, h5Handler, getActivity());
        webView = (PbWebView) rootView.findViewById(R.id.pbwv_setting);
        webView.setVisibility(View.VISIBLE);
        webView.addJsBridge(engine, "pbE");
        webView.setWebChromeClient(new PbWebChromeClient(activity));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            // Child views are removed before destroy so the WebView is torn down empty after the
            // fragment view is gone.
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void initView() {
        super.initView();
        // parseUrl turns the relative page path into the URL that is actually loaded.
        String h5Path = engine.parseUrl("mine/index.html#/");
        webView.loadUrl(h5Path);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hiding only notifies the page; the reload and refresh happen when it is shown again.
            webView.onPageHide();
        } else {
            // firstResume is cleared by whichever of onHiddenChanged and onResume runs first, so
            // only the first display skips the reload.
            if (firstResume) {
                firstResume = false;
            } else {
                webView.reload();
            }
            webView.onPageShow();
            webView.doRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is skipped here; onHiddenChanged handles it once it becomes visible.
        if (!isHidden()) {
            if (firstResume) {
                firstResume = false;
            } else {
                webView.reload();
            }
            webView.onPageShow();
            webView.doRefresh();
        }
    }

    private void dialPhone(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No dialer is available on this device, so there is nothing to open.
        }
    }

    /**
     * 打开QQ聊天
     *
     * @param qq qq号码
     */
    private void openQQChat(String qq) {
        String url;
        try {
            url = String.format("mqqwpa://im/chat?chat_type=wpa&uin=%s&version=1", qq);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "请安装QQ", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so the PrideRex flow can report back to the H5 page through
        // h5Handler.
        PrideRexManager.onActivityResult(requestCode, resultCode, data, h5Handler, getActivity());
    }
}
