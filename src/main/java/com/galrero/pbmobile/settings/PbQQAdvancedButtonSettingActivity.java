/*
 * Lets the user choose one of two modes, shows which one is stored under
 * MySettingConfig/GaoJiButtonUiMode (0 when unset), and returns the choice to the caller.
 * onPreCreated sets the layout and bar tint, binds the header and both mode rows, then loads the
 * stored value, so the images exist before one is marked. Tapping a mode row, the header back
 * image or the back key all end in finishWithMode, which finishes with result code 1 and the mode
 * in an extra.
 */
package com.galrero.pbmobile.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.utils.PbHandler;

import net.minidev.json.JSONObject;

public class PbQQAdvancedButtonSettingActivity extends PbBaseActivity implements View.OnClickListener {

    private static final int MODE_A = 0;
    private static final int MODE_B = 1;

    private ImageView backImage;
    private TextView titleText;

    private LinearLayout modeALayout;
    private LinearLayout modeBLayout;

    private ImageView modeAImage;
    private ImageView modeBImage;

    /**
     * -1 means nothing selected; it stays -1 when the stored value is neither 0 nor 1, and that -1
     * is then what finishWithMode returns.
     */
    private int selectedMode = -1;

    /**
     * Messages that preHandleMessage rejects are dropped before the bundle is read.
     */
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data != null) {
                if (!preHandleMessage(msg)) {
                    return;
                }

                int reservId = data.getInt("reservId");
                int functionNo = data.getInt("functionNO");
                JSONObject jData = (JSONObject) data.getSerializable("jData");
                switch (msg.what) {
                    case 1002:
                        // 功能号56005的应答弹出提示窗口
                        if (functionNo == 56005) {
                            processPopWindow(jData
                                    , reservId);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_my_trade_setting_advanced_mode_choose_activity);

        // 沉浸式布局
        PbSystemBarEngine pbSystemBarEngine = new PbSystemBarEngine(this);
        pbSystemBarEngine.applySystemBarTint();

        // Must run before loadSavedMode, because selectMode uses modeAImage and modeBImage, which
        // are looked up here.
        updatePageName();
        loadSavedMode();
    }

    private void updatePageName() {
        backImage = (ImageView) this.findViewById(R.id.img_public_head_left_back);
        backImage.setImageResource(R.drawable.pb_my_setting_back_selector);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);

        titleText = (TextView) this.findViewById(R.id.tv_public_head_middle_name);
        titleText.setText(R.string.IDS_QingXuanZe);
        titleText.setVisibility(View.VISIBLE);

        modeALayout = (LinearLayout) findViewById(R.id.llayout_advanced_modeA);
        modeBLayout = (LinearLayout) findViewById(R.id.llayout_advanced_modeB);

        modeALayout.setOnClickListener(this);
        modeBLayout.setOnClickListener(this);

        modeAImage = (ImageView) findViewById(R.id.iv_select_modeA);
        modeBImage = (ImageView) findViewById(R.id.iv_select_modeB);
    }

    private void loadSavedMode() {
        // Default 0 selects MODE_A when nothing is stored. Example: a stored 2 matches no case in
        // selectMode, so neither image is marked.
        int advancedModeValue = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "GaoJiButtonUiMode", 0);
        selectMode(advancedModeValue);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_public_head_left_back) {
            // Returns the current selection unchanged.
            finishWithMode(selectedMode);
        } else if (id == R.id.llayout_advanced_modeA) {
            // Tapping a row selects it and finishes at once, with no confirm step.
            selectMode(MODE_A);
            finishWithMode(selectedMode);
        } else if (id == R.id.llayout_advanced_modeB) {
            selectMode(MODE_B);
            finishWithMode(selectedMode);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sets the result and finishes before the default key handling runs.
            finishWithMode(selectedMode);
        }

        return super.onKeyDown(keyCode, event);
    }

    private void selectMode(int mode) {
        switch (mode) {
            case MODE_A:
                // Skips redrawing when this mode is already selected; the first call always passes
                // since selectedMode starts at -1.
                if (mode != selectedMode) {
                    selectedMode = mode;
                    modeAImage.setSelected(true);
                    modeBImage.setSelected(false);
                }
                break;
            case MODE_B:
                if (mode != selectedMode) {
                    selectedMode = mode;
                    modeBImage.setSelected(true);
                    modeAImage.setSelected(false);
                }
                break;
        }
    }

    private void finishWithMode(int mode) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        // The extra uses the same key name as the stored preference.
        bundle.putInt("GaoJiButtonUiMode",mode);
        data.putExtras(bundle);
        // Result code 1 is not Activity.RESULT_OK (-1), so the caller must check for 1.
        this.setResult(1, data);
        this.finish();
    }
}
