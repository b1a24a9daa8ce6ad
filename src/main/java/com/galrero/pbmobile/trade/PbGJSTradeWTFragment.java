/*
 * Order-entry web page at index 902602. Setup and show handling match the other web trade
 * fragments, except that the engine's owner and receiver are set once in initView rather than on
 * each resume. Message 5001 from the page either starts a ten-second wait with a modal loading
 * dialog or ends it. The wait's TimerTask hops back onto h5Handler and ignores itself if a newer
 * timer has replaced it. If requestDone is still false when it fires, it sends message 2001 with
 * err -1 to h5Handler. loadingDialog, timeoutTimer and requestDone are the state these steps
 * share.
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
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 金交所账户委托页面
 */
public class PbGJSTradeWTFragment extends PbBaseWebViewFragment {

    /**
     * Makes the first show skip the reload, since initView's delayed load has just run; later
     * shows reload.
     */
    private boolean firstResume = true;

    private PbModuleObject moduleObject;

    /**
     * Null whenever it was dismissed while showing; a hidden but existing dialog is reused by
     * startTimeoutWait.
     */
    private Dialog loadingDialog;

    /**
     * Always the timer of the most recent wait; a task checks it against its own timer before
     * acting.
     */
    private Timer timeoutTimer;

    /**
     * False while a wait is running. Within this class it becomes true only through the
     * empty-string and failure branches of message 5001.
     */
    private boolean requestDone;

    @Override
    public View createContentView() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pb_public_webview_activity, null);

        webView = (PbWebView) contentView.findViewById(R.id.pbwv);
        pageId = 902602;
        handler = h5Handler;
        return contentView;
    }

    @Override
    public void initView() {
        pageIndex = 902602;
        subIndex = pageIndex;
        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        engine = new PbEngine(pageIndex, subIndex, h5Handler, getActivity());
        // Registered once here; onResume in this class does not repeat it.
        engine.setOwnerAndReceiver(pageIndex, subIndex);

        webView.addJsBridge(engine, "pbE");
        webView.setWebChromeClient(new PbWebChromeClient(activity));

        final String url = engine.parseUrl("gold/view/gold-en.html");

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
        // While hidden, a resume does nothing here; the next onHiddenChanged(false) does the show
        // work instead.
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
        // The cast is reached only when queryModule found the trade module; the web refresh runs
        // either way.
        if (moduleObject != null && moduleObject.mModuleObj != null) {
            ((PbTradeRequestService) moduleObject.mModuleObj).WTSynFlash(PbJYDataManager.getInstance().getCurrentTradeData().cid, 0, "");
        }
        if (webView != null) {
            webView.doRefresh();
        }
    }

    @Override
    public void handleH5Message(Message msg) {
        // Read for every message; these values go unused by the two handled cases.
        Bundle bundle = msg.getData();

        int moduleId = bundle.getInt("moduleId");
        int reservId = bundle.getInt("reservId");
        int functionNO = bundle.getInt("functionNO");
        int size = bundle.getInt("size");

        JSONObject jData = (JSONObject) bundle.getSerializable("jData");

        switch (msg.what) {
            case 1000: {
                // 回调给JS的数据
                PbJSUtils.sendBundleToView(msg.getData(), webView);
                break;
            }
            case 5001: {
                // A non-empty string must be a JSON object whose "Pbkey_Circle_CID" value,
                // converted by PbSTD.StringToInt, becomes the circle id of a new ten-second wait.
                String circleStr = bundle.getString(
                        "Pbkey_Trade_WT_Circle");
                if (!TextUtils.isEmpty(circleStr)){
                    try {
                        JSONObject circleData = (JSONObject) JSONValue.parse(circleStr);
                        int cid = PbSTD.StringToInt(circleData.getAsString("Pbkey_Circle_CID"));
                        requestDone = false;
                        startTimeoutWait(pageIndex,subIndex,cid);
                    }catch (Exception e){
                        requestDone = true;
                        if (timeoutTimer != null){
                            timeoutTimer.cancel();
                        }
                        dismissLoadingDialog();
                    }
                }else {
                    // An empty or missing string marks the request as done and stops any pending
                    // wait without a timeout message.
                    requestDone = true;
                    dismissLoadingDialog();
                    if (timeoutTimer != null){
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
     * Shows the loading dialog and arms a one-shot timer. After 10000 ms, or 10 seconds, the timer
     * reports err -1 through sendResultMessage for owner, recver and circleId, unless requestDone
     * has become true by then.
     */
    public void startTimeoutWait(final int owner,final int recver,final int circleId){
        // Dismissing first nulls a showing dialog, so a fresh one is built below on the current
        // top activity.
        dismissLoadingDialog();

        if (loadingDialog == null) {
            // Built on the activity on top of PbActivityStack, not on this fragment's activity
            // field.
            loadingDialog = new Dialog(PbActivityStack.getInstance().getCurrentActivity(),
                    R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            // Not cancelable, so the dialog stays until dismissLoadingDialog runs.
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        // The previous Timer is cancelled before a new one replaces the field, and a task from an
        // earlier Timer does nothing once it has been replaced.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        // Held in a final local so the posted task can compare its own timer with the field.
        final Timer timer = new Timer();
        timeoutTimer = timer;
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread; posting to h5Handler moves the
                // dialog and message work onto that handler's thread.
                h5Handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (timer != timeoutTimer) {
                            return;
                        }
                        // Either branch dismisses the dialog and cancels the timer, which ends the
                        // timer's thread. Only the unfinished case also reports err -1 for this
                        // circle.
                        if (!requestDone) {
                            dismissLoadingDialog();
                            sendResultMessage(-1,owner,recver,circleId);
                            timeoutTimer.cancel();
                        } else {
                            dismissLoadingDialog();
                            timeoutTimer.cancel();
                        }
                    }
                });
            }
        }, 10000);
    }

    /**
     * The timeout path calls this with err -1 and the circle id as reservId. The message always
     * carries an empty "data" string.
     */
    public void sendResultMessage (int err,int owner,int recver,int reservId) {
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

    /**
     * Cancel runs before dismiss, and the field is cleared only when the dialog was showing.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child views are removed before the web view is destroyed; the null check covers a view
        // that createContentView never set.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
