/*
 * Shows the web page that a PbEngine resolves from "spot/view/spot-dl.html" inside a PbWebView,
 * and relays trade replies to the page's script. createContentView inflates the view and sets
 * pageId and handler. initView then builds the engine on h5Handler, exposes it to the page as
 * "pbE" and loads the URL 75 ms later. Each time the page becomes visible through onResume or
 * onHiddenChanged, it is reloaded (except the first time) and h5Handler is registered with
 * PbJYDataManager. Replies arriving as message 1000 go back to the page as JSON through its
 * "callback" function.
 */
package com.galrero.pbmobile.trade;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONObject;

public class PbXHTradeCJFragment extends PbBaseWebViewFragment {

    /**
     * Shared by onResume and onHiddenChanged, so whichever shows the page first skips reloading
     * the page initView just loaded; every later show reloads it.
     */
    private boolean firstLoad = true;
    private PbModuleObject moduleObject;

    /**
     * 创建视图内容
     *
     * @return View
     */
    @Override
    public View createContentView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.pb_public_webview_activity, null);
        webView = (PbWebView) view.findViewById(R.id.pbwv);
        pageId = 902703;
        handler = h5Handler;
        return view;
    }

    /**
     * 初始化布局
     */
    @Override
    public void initView() {
        pageIndex = 902703;
        subIndex = 902703;
        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        engine = new PbEngine(pageIndex, subIndex, h5Handler, getActivity());
        webView.addJsBridge(engine, "pbE");
        webView.setWebChromeClient(new PbWebChromeClient(activity));
        final String url = engine.parseUrl("spot/view/spot-dl.html");
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        }, 75);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            webView.onPageHide();
        } else {
            webView.onPageShow();
            if (firstLoad) {
                firstLoad = false;
            } else {
                webView.reload();
            }
            PbJYDataManager.getInstance().setHandler(h5Handler);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the engine to this page's pageIndex and subIndex on each resume, before the page
        // is shown.
        engine.setOwnerAndReceiver(pageIndex, subIndex);
        if (!isHidden()) {
            webView.onPageShow();
            if (firstLoad) {
                firstLoad = false;
            } else {
                webView.reload();
            }
            PbJYDataManager.getInstance().setHandler(h5Handler);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPageHide();
    }

    public void openDefaultAccount() {
        if (webView != null) {
            webView.doRefresh();
        }
    }

    /**
     * 处理消息
     *
     * @param msg 消息
     */
    @Override
    public void handleH5Message(Message msg) {
        Bundle bundle = msg.getData();
        int owner = bundle.getInt("moduleId");
        int reservId = bundle.getInt("reservId");
        int functionNO = bundle.getInt("functionNO");
        int size = bundle.getInt("size");
        JSONObject jsonData = (JSONObject) bundle.getSerializable("jData");
        switch (msg.what) {
            case 1000: { //返回 通信回调
                Bundle data = msg.getData();
                JSONObject jsonObject = new JSONObject();
                // Copies every key of the message bundle into the JSON object as it is, except
                // jData, which is added only when its value is not null; the page then gets no
                // jData entry rather than a null one.
                for (String key : data.keySet()) {
                    if ("jData".equals(key)) {
                        if (data.get(key) != null)
                            jsonObject.put(key, (JSONObject) data.get(key));
                    } else {
                        jsonObject.put(key, data.get(key));
                    }
                }
                String jsonStr = jsonObject.toJSONString();
                PbJSUtils.invokeJsCallback(webView, "callback", jsonStr);
            }
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Detaches the child views before the web view is destroyed.
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
