/*
 * All input comes from the launching Intent in onCreate, and the activity shows one non-cancelable
 * PbAlertDialog. Every button calls finish, so the activity ends as soon as the dialog is
 * answered. In error mode there is only a confirm button. In binding mode the two buttons call
 * bindAccount or cancelBinding on the manager with the same user info.
 */
package com.galrero.pbmobile.trade.yun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;

/**
 * Dialog screen that PbBindAccountManager starts for cloud account binding: with "errMsg" it shows
 * the error; otherwise it asks whether to bind the account in "current_user_info", using the text
 * in "dialog_content" and "positive_btn_content".
 */
public class PbCloudBindDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With cancelable and cancel-on-outside-touch both false, the back key and outside taps
        // cannot dismiss the dialog, so only a button press closes it.
        PbAlertDialog dialog = new PbAlertDialog(this).build().setTitle("提示")
                .setCancelable(false).setCanceledOnTouchOutside(false);
        String errMsg = intent.getStringExtra("errMsg");
        // A non-null errMsg takes priority even if user-info extras are also present.
        if (errMsg != null) {
            dialog.setMessage(errMsg).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            // Declared final so both click listeners can capture it. If the extra is missing, null
            // is passed to the manager.
            final PbBindAccountManager.BasicUserInfo info = intent.getParcelableExtra("current_user_info");
            String positive = intent.getStringExtra("positive_btn_content");
            dialog.setMessage(intent.getStringExtra("dialog_content"))
                    .setPositiveButton(positive != null ? positive : "确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PbBindAccountManager.getInstance().bindAccount(info);
                            finish();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PbBindAccountManager.getInstance().cancelBinding(info);
                            finish();
                        }
                    });
        }
        dialog.show();
    }
}
