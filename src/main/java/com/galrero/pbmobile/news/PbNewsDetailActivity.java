/*
 * Shows one web page from the intent's url extra through an engine that the page reaches as the
 * JavaScript object pbE. The setup order matters: updatePageName binds webView and mHandler,
 * initEngine builds the engine from mHandler and attaches it to webView, and only then does
 * loadPage use the engine to resolve the URL. Engine replies arrive in handleMessage. The back key
 * walks the web history before leaving the activity.
 */
package com.galrero.pbmobile.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.platform.PbPlatMainController;

import net.minidev.json.JSONObject;

public class PbNewsDetailActivity extends PbHybridBaseActivity {
	private PbModuleObject moduleObject	= null;
	private String pageUrl;

	private int ownerId;
	private int receiverId;

	// 视图定义
	@Override
	public void onPreCreated() {
		setContentView(R.layout.pb_public_webview_activity);
		PbSystemBarEngine pbSystemBarEngine = new PbSystemBarEngine(this);
		pbSystemBarEngine.applySystemBarTint();
		updatePageName();
		initEngine();
	};

	// 视图定义
	private void updatePageName() {
		webView = (PbWebView) findViewById(R.id.pbwv);
		// Same id the engine uses as owner and receiver in initEngine.
		uiId = 904002;
		uiHandler = mHandler;
	}

	// 初始化engine对象
	private void initEngine() {
		ownerId = 904002;
		// The receiver equals the owner, so engine replies come back to this activity's handler.
		receiverId = ownerId;
		moduleObject = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule("PbModuleInformation", 0, moduleObject);

		engine = new PbEngine(ownerId, receiverId, mHandler, this);
		engine.setOwnerAndReceiver(ownerId, receiverId);

		webView.addJsBridge(engine, "pbE");

		// Runs last because parseUrl needs the engine built above.
		loadPage();
	}

	// 加载页面
	private void loadPage() {
		Intent intent = getIntent();
		pageUrl = intent.getStringExtra("url");
		pageUrl = engine.parseUrl(pageUrl);
		webView.loadUrl(pageUrl);
	}

	@Override
	public void handleMessage(Message msg) {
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
					processPopWindow(jData, nReservId);
				}
				break;

			default:
				break;
		}
	}

	/*
	 * webview是否可以后退
	 */
	public boolean canGoBack() {
		if (webView != null && webView.canGoBack()) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * webview后退
	 */
	public void goBack() {
		if (webView != null) {
			webView.goBack();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bIsHandled = false;
		// Back goes to the previous web page while history exists; only at the first page does the
		// default key handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
			goBack();
			return true;
		}

		bIsHandled = super.onKeyDown(keyCode, event);
		return bIsHandled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}
	}


}
