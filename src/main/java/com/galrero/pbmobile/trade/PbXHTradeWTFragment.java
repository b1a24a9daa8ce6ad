/*
 * Hosts the web page for "spot/view/spot-en.html" (page id 902702) and adds a request timeout with
 * a loading dialog. When message 5001 carries a "Pbkey_Circle_CID", startRequestTimeout shows a
 * non-cancelable loading dialog and arms a 10 s timer. If the timer fires for the latest request
 * and that request is not marked failed, the dialog is closed and sendResultMessage posts a result
 * with error -1 to h5Handler. requestFailed, timeoutTimer and loadingDialog are the state these
 * steps share, and the timer callback reaches them by posting to h5Handler. Visibility handling
 * and the 1000 reply path match PbXHTradeCJFragment.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbXHTradeWTFragment extends PbBaseWebViewFragment {

    /**
     * The timer task compares its own timer against this field to tell whether it is still the
     * current one.
     */
    private Timer timeoutTimer;
    private Dialog loadingDialog;
    /**
     * Set when the latest 5001 message could not be read; a timer callback that still runs then
     * only closes the dialog, without sending a result.
     */
    private boolean requestFailed;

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
        pageId = 902702;
        handler = h5Handler;
        return view;
    }

    /**
     * 初始化布局
     */
    @Override
    public void initView() {
        pageIndex = 902702;
        subIndex = 902702;
        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        engine = new PbEngine(pageIndex, subIndex, h5Handler, getActivity());
        // Binds the engine to this page's ids once here; unlike the other trade fragments,
        // onResume does not rebind it.
        engine.setOwnerAndReceiver(pageIndex, subIndex);
        webView.addJsBridge(engine, "pbE");
        webView.setWebChromeClient(new PbWebChromeClient(activity));
        final String url = engine.parseUrl("spot/view/spot-en.html");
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
            break;
            // Expects a JSON string under "Pbkey_Trade_WT_Circle" whose "Pbkey_Circle_CID" gives
            // the request's reservId; for example, "37" arms a timeout that will report reservId
            // 37. An empty string or any failure while parsing marks the request failed, cancels
            // the pending timer and closes the dialog.
            case 5001: { //启动请求超时计时
                String responseData = bundle.getString("Pbkey_Trade_WT_Circle");
                if (!TextUtils.isEmpty(responseData)) {
                    try {
                        JSONObject jsonObj = (JSONObject) JSONValue.parse(responseData);
                        String reservIdStr = jsonObj.getAsString("Pbkey_Circle_CID");
                        int circleReservId = PbSTD.StringToInt(reservIdStr);
                        requestFailed = false;
                        startRequestTimeout(pageIndex, subIndex, circleReservId);
                    } catch (Exception e) {
                        requestFailed = true;
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                        }
                        dismissLoading();
                    }
                } else {
                    requestFailed = true;
                    dismissLoading();
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Only the most recent timer is kept in timeoutTimer. If this is called again while a timer is
     * running, the earlier timer is cancelled and its pending work is ignored.
     */
    public void startRequestTimeout(final int owner, final int recver, final int reservId) {
        // A dialog that is still showing is closed and dropped first, so a fresh one is built on
        // the activity that is current now; a dialog that exists but is not showing is reused.
        dismissLoading();
        if (loadingDialog == null) {
            loadingDialog = new Dialog(PbActivityStack.getInstance().getCurrentActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        final Timer timer = new Timer();
        timeoutTimer = timer;
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own background thread, so the work is posted to
                // h5Handler to touch the dialog and the fields from the handler's thread.
                h5Handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A callback posted by a timer that has since been replaced is stale and
                        // does nothing.
                        if (timer != timeoutTimer) {
                            return;
                        }
                        // Cancelling a timer does not recall a callback it has already posted, so
                        // a request marked failed after the timer fired still reaches here, and
                        // that case only closes the dialog. Trace: a 5001 message with id 37 and
                        // no later 5001 within 10000 ms gives message 2001 with err -1, owner and
                        // recver 902702, and reservId 37.
                        if (!requestFailed) {
                            dismissLoading();
                            sendResultMessage(-1, owner, recver, reservId);
                            timeoutTimer.cancel();
                        } else {
                            dismissLoading();
                            timeoutTimer.cancel();
                        }
                    }
                });
            }
        }, 10000);
    }

    /**
     * Posts message 2001 to h5Handler carrying an empty "data" string plus err, owner, recver and
     * reservId; the timeout path passes err -1.
     */
    public void sendResultMessage(int err, int owner, int recver, int reservId) {
        Message message = h5Handler.obtainMessage();
        message.what = 2001;
        Bundle bundle = new Bundle();
        bundle.putString("data", "");
        bundle.putInt("err", err);
        bundle.putInt("owner", owner);
        bundle.putInt("recver", recver);
        bundle.putInt("reservId", reservId);
        message.setData(bundle);
        h5Handler.sendMessage(message);
    }

    public void dismissLoading() {
        // Does nothing unless the dialog is showing; after closing it, clears the field so the
        // next startRequestTimeout builds a new dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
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
