/*
 * Hosts the web page for "spot/view/spot-po.html" with page id 902704 in the same way as the other
 * trade fragments, and adds more message handling. handleH5Message serves four message codes. Code
 * 5000 switches the host detail activity to its order page for a code picked in the page, and 1000
 * returns a reply to the page's "callback" function. Code 1002 forwards pushed data to the page
 * for chosen modules, and 504 shows a login timeout dialog. firstLoad keeps the first show after
 * initView from reloading the page; every later show through onResume or onHiddenChanged reloads
 * it and registers h5Handler with PbJYDataManager.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbXHTradeChiCangFragment extends PbBaseWebViewFragment {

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
        pageId = 902704;
        handler = h5Handler;
        return view;
    }

    /**
     * 初始化布局
     */
    @Override
    public void initView() {
        pageIndex = 902704;
        subIndex = 902704;
        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        engine = new PbEngine(pageIndex, subIndex, h5Handler, getActivity());
        webView.addJsBridge(engine, "pbE");
        webView.setWebChromeClient(new PbWebChromeClient(activity));
        final String url = engine.parseUrl("spot/view/spot-po.html");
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
        // Rebinds the engine to this page's ids on every resume.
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
            case 5000: {  //切换到下单页
                // The string holds a JSON object with "market" and "code"; the market is narrowed
                // to short, so a value outside the short range wraps (70000 becomes 4464).
                String codeInfo = bundle.getString("Pbkey_H5_Position_XD_Data");
                JSONObject cInfo = (JSONObject) JSONValue.parse(codeInfo);
                short marketId = (short) PbSTD.StringToValue(cInfo.getAsString("market"));
                String code = cInfo.getAsString("code");
                // Acts only for a non-zero market, a non-empty code and a PbTradeDetailActivity
                // host; otherwise the message is dropped. The chosen code is stored as the global
                // current option, and then the host checks its order page at index 0.
                if (marketId != 0 && code != null && !code.isEmpty() && activity instanceof PbTradeDetailActivity) {
                    PbCodeInfo curCode = new PbCodeInfo();
                    curCode.MarketID = marketId;
                    curCode.ContractID = code;
                    PbGlobalData.getInstance().setCurrentOption(curCode);
                    ((PbTradeDetailActivity) activity).setOrderPageChecked(0);
                }
            }
            break;
            case 1000: { //返回 通信回调
                int requestNO = bundle.getInt("requestNO");
                long errorCode = bundle.getLong("errorCode");
                int isLastPack = bundle.getInt("isLastPack");

                // Unlike the other trade fragments, builds the reply from a fixed set of eight
                // keys, so other bundle keys are not passed on. A missing int or long key reads as
                // 0, and jData is put even when it is null.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("moduleId", owner);
                jsonObject.put("reservId", reservId);
                jsonObject.put("requestNO", requestNO);
                jsonObject.put("functionNO", functionNO);
                jsonObject.put("errorCode", errorCode);
                jsonObject.put("isLastPack", isLastPack);
                jsonObject.put("size", size);
                jsonObject.put("jData", jsonData);
                String jsonStr = jsonObject.toJSONString();
                PbJSUtils.invokeJsCallback(webView, "callback", jsonStr);
            }
            break;
            case 1002:  //将数据转发给网页
                // Forwards module 90000 data only for function 10, and module 90002 data for any
                // function; data from other modules is ignored.
                if (owner == 90000) {
                    if (functionNO == 10) {
                        PbJSUtils.sendBundleToView(bundle, webView);
                    }
                } else if (owner == 90002) {
                    PbJSUtils.sendBundleToView(bundle, webView);
                }
                break;
            case 504:  //登录超时
                // Built as non-cancelable, including touches outside it; its confirm button runs
                // UI command 802002 with the host activity and an empty intent.
                PbAlertDialog dialog = new PbAlertDialog(activity).build();
                dialog.setTitle("提示").setMessage("在线时间超时，请重新登录").setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                PbUICommand uiCommand = new PbUICommand(802002, activity, intent, true);
                                PbUIManager.getInstance().execUICommand(uiCommand);
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
