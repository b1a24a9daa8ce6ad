/*
 * Builds header controls around a web view and wires their taps. initViewCtrl sets the layout and
 * keyboard mode, tints the system bar, binds the header views and web view in setupWebView, and
 * then sets the page id and handler. The lookups can only run after setContentView, because
 * findViewById needs the layout in place.
 */
package com.galrero.pbmobile.home;

import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

/**
 * 带原生标题栏的H5页面
 */

public class PbWebViewWithNativeTitleActivity extends PbWebViewBaseActivity implements View.OnClickListener{

    @Override
    public void initViewCtrl() {
        setContentView(R.layout.pb_qa_system_webview_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        PbSystemBarEngine mStatusBarEngine = new PbSystemBarEngine(this);
        mStatusBarEngine.applySystemBarTint();

        //其他初始化
        setupWebView();
        parseIntentExtras();
    }

    private void setupWebView() {
        backIcon = (ImageView) findViewById(R.id.img_public_head_left_back);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back walks the web history first and closes the screen only when there is no
                // page left to go back to.
                if (canGoBack()) {
                    goBack();
                } else {
                    finish();
                }
            }
        });


        //右边关闭
        closeIcon = (ImageView) findViewById(R.id.img_public_right_close);
        closeIcon.setVisibility(View.VISIBLE);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close leaves at once, whatever the web history holds.
                finish();
            }
        });


        //title
        titleView = (TextView)findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);

        subTitleView = (TextView) findViewById(R.id.tv_public_head_right);
        // The home link starts hidden; when it is shown, a tap closes the H5 page first and then
        // the screen.
        subTitleView.setVisibility(View.GONE);
        subTitleView.setText(getResources().getString(R.string.IDS_shouye));
        subTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭H5的页面
                closeH5Page();

                finish();
            }
        });

        webView = (PbWebView) findViewById(R.id.pbwv_qasys);

        actionButton = (Button) findViewById(R.id.btn_jyjsd);
        actionButton.setOnClickListener(this);
        // The button starts disabled; once it is enabled, a tap reaches onClick below, which
        // closes the screen.
        actionButton.setEnabled(false);
    }
    

    private void parseIntentExtras() {
        // Reads no intent; it only sets the page id and the handler.
        uiId = 900004;
        uiHandler = mHandler;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_jyjsd:

                finish();
                break;

        }
    }
}
