/*
 * Shows a password-change web page in a PbWebView, driven by a PbEngine that posts results back to
 * handleMessage through mHandler. onPreCreated binds the view, then builds the engine and loads
 * the intent's "url" extra through engine.parseUrl. Message 5000 carries the page's auth JSON,
 * which updates PbGlobalData and ends in an alert that closes the screen.
 */
package com.galrero.pbmobile.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.view.WindowManager;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbMimaModifyActivity extends PbHybridBaseActivity
{
	private String pageUrl;

	public PbMimaModifyActivity()
	{
	}
	
	@Override
	public void handleMessage(Message msg) 
	{
		Bundle b = msg.getData();
		int reservId = b.getInt("reservId");
		int iFunctionNo = b.getInt("functionNO");
		JSONObject jData = (JSONObject) b.getSerializable("jData");
		switch (msg.what) {
		// Message 1002 opens a pop window only for function 56005, and other function numbers are
		// ignored.
		case 1002:
		{
			if(iFunctionNo == 56005)
			{
				processPopWindow(jData, reservId);
			}
		}
		break;
		case 5000: //接收密码修改界面返回值
		{
			String strData = b.getString("PbKey_H5_Home_Auth_Data");
			// A null or empty payload changes nothing and leaves the screen open.
			if(strData != null && !strData.isEmpty()){
				JSONObject jsonObj = (JSONObject) JSONValue.parse(strData);
				// JSONValue.parse gives null for text it cannot parse, so global data stays
				// untouched in that case.
				if (null == jsonObj)
					return;
				PbGlobalData.getInstance().setCloudCertifyTokenInfo(jsonObj);
				
				String loginName = jsonObj.getAsString("loginName");
				String loginPwd = jsonObj.getAsString("pwd");
				String strLoginType = jsonObj.getAsString("loginType");
				// The login type arrives as text and is converted before being stored with the
				// name and password.
				int loginType = PbSTD.StringToInt(strLoginType);
				PbGlobalData.getInstance().setHQUserInfo(loginName, loginPwd, loginType);
				String message = "修改密码成功";
				// Neither the back key nor an outside touch dismisses this dialog, so its button,
				// which finishes the activity, is the only way out.
				new PbAlertDialog(PbMimaModifyActivity.this)
						.build().setMessage(message)
						.setCancelable(false)
						.setCanceledOnTouchOutside(false)
						.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						})
						.show();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onPreCreated() 
	{
		super.onPreCreated();
		setContentView(R.layout.pb_public_webview_activity);
		PbSystemBarEngine engine = new PbSystemBarEngine(this);
		engine.applySystemBarTint();

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// uiId must be set before setupEngine, which copies it into primaryIndex and
		// secondaryIndex.
		uiId = 905010;
		uiHandler = mHandler;
		// Binding webView comes first because setupEngine and loadPage both use it.
		updatePageName();
		setupEngine();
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

	private void updatePageName()
	{
		webView = (PbWebView) findViewById(R.id.pbwv);
	}

	private void setupEngine()
	{
		primaryIndex = uiId;
		secondaryIndex = uiId;

		engine = new PbEngine(primaryIndex, secondaryIndex, mHandler, this);
		
		// The chrome client and the JS interface are installed before loadPage so the page has
		// both from its first script.
		webView.setWebChromeClient(new MyWebChromeClient(this));		
		engine.injectJsInterface(webView);		
		
		loadPage();
	}
	
	private void loadPage()
	{
		pageUrl = getIntent().getStringExtra("url");
		webView.loadUrl(engine.parseUrl(pageUrl));
	}
	
	/**
	 * Replaces the WebView's default JavaScript dialogs with PbAlertDialog; returning true tells
	 * the WebView that this client will resolve the JsResult.
	 */
	class MyWebChromeClient extends WebChromeClient
	{
		private Context context;
		public MyWebChromeClient(Context context)
		{
			this.context = context;
		}
		@Override
		public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result)
		{
			// The dialog is not cancellable, so the page's pending confirm is resolved only by one
			// of the two buttons.
			new PbAlertDialog(context)
			.build().setTitle("提示").setMessage(message)
			.setCancelable(false)
			.setCanceledOnTouchOutside(false)
			.setPositiveButton("确认", new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					result.confirm();
				}
			}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					result.cancel();
				}
			})
			.show();
			return true;
		}
		@Override
		public boolean onJsAlert(WebView view, String url, final String message, final JsResult result)
		{		
			new PbAlertDialog(context)
			.build().setTitle("提示").setMessage(message)
			.setCancelable(false)
			.setCanceledOnTouchOutside(false)
			.setPositiveButton("确认", new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					result.confirm();
				}
			})							
			.show();
			return true; 
		}	
	}	
}
