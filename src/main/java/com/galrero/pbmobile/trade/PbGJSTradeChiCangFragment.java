/*
 * Holdings page backed by a web view. Setup and show handling match the other web trade fragments:
 * PbEngine for index 902604 registered as "pbE", the page loaded 75 ms after initView, and a
 * firstResume flag so that only later shows reload. handleH5Message reads the common result fields
 * from every message bundle and then acts on what. Codes 1000 and 1002 are repacked into one JSON
 * object and passed to the page's JS function "callback". Code 504 shows a blocking re-login
 * dialog. Code 5000 selects a contract and switches the hosting PbTradeDetailActivity to its first
 * order tab.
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
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 金交所账户持仓页面
 */
public class PbGJSTradeChiCangFragment extends PbBaseWebViewFragment {

    /**
     * Cleared on the first show from onResume or onHiddenChanged; while it is true the show does
     * not reload the page.
     */
    private boolean firstResume = true;

    /**
     * Filled by queryModule in initView; mModuleObj may remain null, which openDefaultAccount
     * guards against.
     */
    private PbModuleObject moduleObject;

    @Override
    public View createContentView() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pb_public_webview_activity, null);

        webView = (PbWebView) contentView.findViewById(R.id.pbwv);
        pageId = 902604;
        handler = h5Handler;
        return contentView;
    }

    @Override
    public void initView() {
        pageIndex = 902604;

        subIndex = pageIndex;
        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        engine = new PbEngine(pageIndex, subIndex, h5Handler, getActivity());

        webView.addJsBridge(engine, "pbE");
        webView.setWebChromeClient(new PbWebChromeClient(activity));

        // Resolved immediately; the load is posted 75 ms later so it runs after initView has
        // returned.
        final String url = engine.parseUrl("gold/view/gold-po.html");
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
            // The first show keeps the page loaded by initView; every later show reloads it.
            if (firstResume) {
                firstResume = false;
            } else {
                webView.reload();
            }
            PbJYDataManager.getInstance().setHandler(h5Handler);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, even when hidden, so the engine is re-registered before the page
        // is shown again.
        engine.setOwnerAndReceiver(pageIndex, subIndex);
        if (!isHidden()) {
            webView.onPageShow();
            if (firstResume) {
                firstResume = false;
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
        // The cast happens only when the trade module was found; the web refresh runs either way.
        if (moduleObject != null && moduleObject.mModuleObj != null) {
            ((PbTradeRequestService) moduleObject.mModuleObj).WTSynFlash(PbJYDataManager.getInstance().getCurrentTradeData().cid, 0, "");
        }
        if (webView != null) {
            webView.doRefresh();
        }
    }

    @Override
    public void handleH5Message(Message msg) {
        // These fields are read for every message, whatever its what; missing int keys read as 0
        // and a missing jData as null.
        Bundle bundle = msg.getData();

        int moduleId = bundle.getInt("moduleId");
        int reservId = bundle.getInt("reservId");
        int functionNO = bundle.getInt("functionNO");
        int size = bundle.getInt("size");

        JSONObject jData = (JSONObject) bundle.getSerializable("jData");

        switch (msg.what) {
            // Every result field is copied under its own key. For example, requestNO 3 and
            // isLastPack 1 appear as "requestNO":3 and "isLastPack":1 next to the nested jData
            // object, and the JSON string is passed to the page's "callback".
            case 1000: {
                // 回调给JS的数据

                int requestNO = bundle.getInt("requestNO");
                long errorCode = bundle.getLong("errorCode");
                int isLastPack = bundle.getInt("isLastPack");

                JSONObject retJson = new JSONObject();

                retJson.put("moduleId", moduleId);
                retJson.put("reservId", reservId);
                retJson.put("requestNO", requestNO);
                retJson.put("functionNO", functionNO);
                retJson.put("errorCode", errorCode);
                retJson.put("isLastPack", isLastPack);
                retJson.put("size", size);
                retJson.put("jData", jData);

                String data = retJson.toJSONString();
                PbJSUtils.invokeJsCallback(webView, "callback", data);
            }
            break;
            case 1002: {
                // Only moduleId 90000 with functionNO 10 (0x0a) is forwarded. The object carries
                // no requestNO, errorCode or isLastPack keys. Any other 1002 message is dropped.
                if (moduleId == 90000 && functionNO == 0x0a) {
                    JSONObject retJson = new JSONObject();

                    retJson.put("moduleId", moduleId);
                    retJson.put("reservId", reservId);
                    retJson.put("functionNO", functionNO);
                    retJson.put("size", size);
                    retJson.put("jData", jData);

                    String data = retJson.toJSONString();
                    PbJSUtils.invokeJsCallback(webView, "callback", data);


                }
            }
            break;
            // The dialog cannot be closed by back or an outside touch, so confirming is the only
            // way out. It says the online session timed out and asks the user to log in again.
            case 504: {
                new PbAlertDialog(activity).build().setTitle("提示").setMessage("在线时间超时，请重新登录")
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // An empty Intent is passed with UI command 802002 and the current
                                // activity.
                                Intent intent = new Intent();
                                PbUICommand uiCommand = new PbUICommand(802002,
                                        activity, intent, true);
                                PbUIManager.getInstance().execUICommand(uiCommand);
                            }
                        }).show();
            }
            break;
            // The bundle holds a JSON string with "market" and "code" keys that names a contract
            // to open for ordering.
            case 5000: {
                String strINTENT_DATA = bundle.getString(
                        "Pbkey_H5_Position_XD_Data");
                JSONObject json = (JSONObject) JSONValue.parse(strINTENT_DATA);
                // The parsed market is narrowed to short. A zero market or a missing or empty code
                // leaves the case with no effect.
                short marketID = (short) PbSTD.StringToValue(json.getAsString("market"));
                String code = json.getAsString("code");
                if (marketID != 0 && !(code == null || code.isEmpty())) {
                    // Outside a PbTradeDetailActivity the message is ignored. Inside one, the
                    // contract is stored as the current option before setOrderPageChecked(0) runs,
                    // so it is already set during that call.
                    if (activity instanceof PbTradeDetailActivity) {
                        PbCodeInfo codeInfo = new PbCodeInfo();
                        codeInfo.MarketID = marketID;
                        codeInfo.ContractID = code;
                        PbGlobalData.getInstance().setCurrentOption(codeInfo);
                        ((PbTradeDetailActivity) activity).setOrderPageChecked(0);
                    }
                }
            }
            break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        // The web view is emptied of child views before destroy; the null check covers a view that
        // createContentView never set.
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
