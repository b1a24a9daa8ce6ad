/*
 * Shows a bare spinner screen that a touch outside cannot close. It finishes as soon as its launch
 * intent, or any later intent delivered to it, carries dismissProgress set to true.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * Progress screen shown while a cloud trade account is being bound (started by
 * PbBindAccountManager). It closes when started again with the extra "dismissProgress".
 */
public class PbCloudBindProgressActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        setFinishOnTouchOutside(false);
        // Checking the launch intent as well as onNewIntent covers a dismiss request that starts a
        // fresh instance instead of reaching a running one.
        finishIfDismissed(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finishIfDismissed(intent);
    }

    private void finishIfDismissed(Intent intent) {
        if (intent != null && intent.getBooleanExtra("dismissProgress", false)) {
            finish();
        }
    }
}
