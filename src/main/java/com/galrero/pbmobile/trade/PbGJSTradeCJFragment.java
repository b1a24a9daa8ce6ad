/*
 * Hosts a web page in a fragment, wires it to a native bridge and forwards native results into it.
 * initView looks up the trade module, creates a PbEngine for page index 902603, registers it on
 * the web view as "pbE", and loads the resolved page after a short delay. onResume and
 * onHiddenChanged share the firstResume flag, so the first show keeps the page that initView
 * loaded and every later show reloads it. Each show also hands h5Handler to PbJYDataManager. Only
 * messages with what 1000 reach the page.
 */
package com.galrero.pbmobile.trade;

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
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;

public class PbGJSTradeCJFragment extends PbBaseWebViewFragment
{

    /**
     * Cleared by whichever of onResume or onHiddenChanged first shows the page; while it is true,
     * showing skips the reload because initView's load is still current.
     */
    private boolean firstResume = true;

    /**
     * Filled by queryModule in initView; its mModuleObj can stay null, which openDefaultAccount
     * checks before casting.
     */
    private PbModuleObject moduleObject;

    @Override
    public View createContentView() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pb_public_webview_activity, null);

        webView = (PbWebView) contentView.findViewById(R.id.pbwv);
        // Matches the pageIndex set in initView; handler becomes the same h5Handler that the
        // engine and PbJYDataManager later receive.
        pageId = 902603;
        handler = h5Handler;
        return contentView;
    }

    @Override
    public void initView() {
        pageIndex = 902603;
        subIndex = pageIndex;

        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);

        engine = new PbEngine(pageIndex, subIndex, h5Handler, getActivity());
        webView.addJsBridge(engine, "pbE");
        webView.setWebChromeClient(new PbWebChromeClient(activity));

        // The url is resolved now, while engine is set, and the load itself is posted 75 ms later
        // on the web view.
        final String url = engine.parseUrl("gold/view/gold-dl.html");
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
            // Reload only on the second and later shows; the first show follows the initial
            // delayed load.
            if(firstResume){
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
        // Re-registers the page indexes with the engine on every resume, even when the fragment is
        // hidden.
        engine.setOwnerAndReceiver(pageIndex, subIndex);
        if (!isHidden()) {
            webView.onPageShow();
            if(firstResume){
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
        // Both the module object and its mModuleObj must be present before the cast; otherwise
        // only the web refresh below runs.
        if (moduleObject != null && moduleObject.mModuleObj != null) {
            ((PbTradeRequestService) moduleObject.mModuleObj).WTSynFlash(PbJYDataManager.getInstance().getCurrentTradeData().cid, 0, "");
        }
        if (webView != null) {
            webView.doRefresh();
        }
    }

    @Override
    public void handleH5Message(Message msg) {
        switch (msg.what) {
            // The whole message bundle goes to the page unchanged.
            case 1000: {
                // 回调给JS的数据
                PbJSUtils.sendBundleToView(msg.getData(), webView);
            }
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
