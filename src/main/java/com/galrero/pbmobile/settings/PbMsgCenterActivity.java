/*
 * Shows a message-center web page in a PbWebView whose PbEngine, bridged to JavaScript as "pbE",
 * posts server replies to handleMessage. Reply message 1000 is repacked as JSON and passed to the
 * page's "callback" function. The page reloads on every resume after the first, and the back key
 * walks web history before closing the activity.
 */
package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONObject;

public class PbMsgCenterActivity extends PbHybridBaseActivity
{
	/**
	 * Tells the first onResume, which follows the load in onPreCreated, apart from later returns
	 * that need a reload.
	 */
	private boolean firstResume = true;
	private String pageUrl;

	public PbMsgCenterActivity()
	{
	}

	@Override
	public void onPreCreated() 
	{
		super.onPreCreated();
		setContentView(R.layout.pb_public_webview_activity);
		PbSystemBarEngine engine = new PbSystemBarEngine(this);
		engine.applySystemBarTint();

		updatePageName();
		setupEngine();
	}

	@Override
	public void onResume(){
		super.onResume();
		// Skipping the first resume avoids loading the page twice on start.
		if(!firstResume){
			webView.onPageShow();
			webView.reload();
		}
		firstResume = false;
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if(webView != null)
		{
			webView.removeAllViews();
			webView.destroy();
		}
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		webView.onPageHide();
		// Clears the handler held by PbJYDataManager while the screen is paused.
		PbJYDataManager.getInstance().setHandler(null);

	}

	private void updatePageName()
	{
		webView = (PbWebView) findViewById(R.id.pbwv);
		uiId = 905003;
		uiHandler = mHandler;
	}

	private void setupEngine()
	{
		primaryIndex = 905003;
		secondaryIndex = 905003;
		engine = new PbEngine(primaryIndex, secondaryIndex, mHandler, this);
		webView.addJsBridge(engine, "pbE");
		webView.setWebChromeClient(new PbWebChromeClient(this));		
		loadPage();
	}

	@Override
	public void handleMessage(Message msg) 
	{
		Bundle b = msg.getData();
		int mainId = b.getInt("moduleId");
		int reservId = b.getInt("reservId");
		int iFunctionNo = b.getInt("functionNO");
		int iSize = b.getInt("size");
		JSONObject jData = (JSONObject) b.getSerializable("jData");
		switch (msg.what) {
		case 1000:
		{
			int iRequestNo = b.getInt("requestNO");
			long errorCode = b.getLong("errorCode");
			int isLastPack = b.getInt("isLastPack");
			// Every bundle field is copied into one JSON object (moduleId, reservId, requestNO,
			// functionNO, errorCode, isLastPack, size, jData), so the page sees the whole reply; a
			// missing int key arrives as 0.
			JSONObject result = new JSONObject();
			result.put("moduleId", mainId);
			result.put("reservId", reservId);
			result.put("requestNO", iRequestNo);
			result.put("functionNO", iFunctionNo);
			result.put("errorCode", errorCode);
			result.put("isLastPack", isLastPack);
			result.put("size", iSize);
			result.put("jData", jData);
			String json = result.toJSONString();
			PbJSUtils.invokeJsCallback(webView, "callback", json);
			break;
		}
		case 1002:
		{
			// Pop windows are shown only for module 90002 with function 56005.
			if(mainId == 90002)
			{
				if(iFunctionNo == 56005)
				{
					processPopWindow(jData, reservId);
				}
			}
			break;
		}
		default:
			break;
		}
	}	

	private void loadPage()
	{
		pageUrl = getIntent().getStringExtra("url");
		webView.loadUrl(engine.parseUrl(pageUrl));
	}

	/**
	 * canGoBack and goBack tolerate a null webView, so a back key that arrives before the view is
	 * bound falls through to the default handling.
	 */
	public boolean canGoBack(){
		return webView != null && webView.canGoBack();
	}

	public void goBack(){
		if(webView != null)
			webView.goBack();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//如果webview能后退则做back处理，否则同普通页面做关闭处理
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(canGoBack()){
				goBack();
				return true;
			}else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
