/*
 * Full-screen variant of the web page activity with no native title bar. initViewCtrl sets the
 * layout and the system bar tint, then assigns webView, uiHandler and uiId 900005 before the base
 * class uses them.
 */
package com.galrero.pbmobile.home;

import android.view.KeyEvent;
import android.view.WindowManager;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

public class PbWebViewNoNativeTitleActivity extends PbWebViewBaseActivity 
{
	@Override
	public void initViewCtrl() 
    {
        setContentView(R.layout.pb_public_webview_activity);
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
     		   WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    
	    PbSystemBarEngine engine = new PbSystemBarEngine(this);
	    engine.applySystemBarTint();

        webView = (PbWebView) findViewById(R.id.pbwv);
        uiHandler = mHandler;
        uiId = 900005;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // When the shared mShouldFinish flag is set, back finishes the page, yet the base handler
        // still runs and may consume the key itself.
        if (!backInfoEnabled)
        {
            if (keyCode == KeyEvent.KEYCODE_BACK && PbWebView.mShouldFinish) 
            {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
