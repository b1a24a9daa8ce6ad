/*
 * Shows one news article in a WebView. onPreCreated sets the layout, tints the status bar and
 * reads the article id, code, market and type from the launching Intent, then updatePageName binds
 * the header, loads the detail page for that id and picks the title. The back key steps back
 * through the WebView's page history before falling back to default key handling, and a handler
 * forwards one reply type to processPopWindow.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.utils.PbHandler;

import net.minidev.json.JSONObject;

public class PbNewsDetailActivity extends PbBaseActivity {

	WebView  webView ;
	TextView  titleView ;
	View backView;
	private String newsId="";           //新闻ID
	private String newsCode="";         //新闻对应的股票代码
	private short newsMarket=0;
	private int typeId = 0 ;

	private PbSystemBarEngine systemBarEngine;  //顶层状态栏
	
	private static final String newsDetailUrl = "https://news.example/HdNews2/Web/Hd_NewsDetail.aspx?";
	
	@Override
	public void onPreCreated() {
		super.onPreCreated();
		setContentView(R.layout.pb_hq_detail_news_webview);

		//状态栏
		systemBarEngine = new PbSystemBarEngine(this);
		systemBarEngine.applySystemBarTint();

		Intent intent = getIntent();
		newsId = intent.getStringExtra("news_id");
		newsCode = intent.getStringExtra("news_code");
		newsMarket = intent.getShortExtra("news_market", (short) 0);
		
		// Missing extras default to 0 for both market and type. Only type 2 gets the
		// research-report title; 1, 0 and every other value get the news title.
		typeId = intent.getIntExtra("typeid", 0);
		
		// Must come after setContentView, because updatePageName looks up its views in that layout
		// and findViewById would return null otherwise.
		updatePageName();
	}
	

	
	private void updatePageName() {

		
        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
		
		backView = findViewById(R.id.img_public_head_left_back);
		titleView.setVisibility(View.VISIBLE);
		backView.setVisibility(View.VISIBLE);

		webView = (WebView) findViewById(R.id.pb_detail_news_webView);
		// The base URL already ends in "?", so appending "newsid=<id>" completes the query; id
		// 12345 loads ...Hd_NewsDetail.aspx?newsid=12345.
		String tempUrl = String.format("newsid=%s", newsId);
		webView.loadUrl(newsDetailUrl+tempUrl);

		MyWebViewClient myWebViewClient = new MyWebViewClient();
		webView.setWebViewClient(myWebViewClient);
		
		// remove searchBoxJavaBridge_
		webView.removeJavascriptInterface("searchBoxJavaBridge_");  
		
		if(typeId == 1){
			titleView.setText("新闻公告");			
		}else if(typeId == 2){
			titleView.setText("研究报告");
		}else{
			titleView.setText("新闻公告");
		}
		
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				finish();
			}
		});

	}

	/**
	 * 处理按下事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webView.canGoBack()) {
				webView.goBack();
				retValue = true;
			}else{
				retValue =  super.onKeyDown(keyCode, event);
			}
		} else {
			retValue =  super.onKeyDown(keyCode, event);
		}
		return retValue;
	}

	/**
	 * Loads each link in this same WebView, so followed pages join the history that onKeyDown
	 * steps back through.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			webView.loadUrl(url);
			return false;
		}
	}

	/**
	 * 协议
	 */
	PbHandler handler = new PbHandler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// Messages with no data bundle, or rejected by preHandleMessage, are dropped before
			// any field is read.
			if (data == null)
				return;

			if (!preHandleMessage(msg)) {
				return;
			}

			int reservId = data.getInt("reservId");
			int functionNO = data.getInt("functionNO");
			JSONObject jsObj = (JSONObject) data.getSerializable("jData");

			// Only message 1002 carrying function 56005 is acted on: its JSON payload and reservId
			// go to processPopWindow.
			switch (msg.what) {
			case 1002:
				if (functionNO == 56005) {
					processPopWindow(jsObj, reservId);
				}
				break;
			default:
				break;
			}
		}
	};

}
