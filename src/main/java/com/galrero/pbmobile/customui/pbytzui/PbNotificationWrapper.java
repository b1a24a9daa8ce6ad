/*
 * Packs one notice into a list extra and starts the dialog management activity with it, so the
 * dialog can appear over whatever screen is current.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.content.Context;
import android.content.Intent;

import com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement.PbYTZDialogManagementActivity;

import java.util.ArrayList;

/**
 * In-app popup of cloud notices: hands them to PbYTZDialogManagementActivity, which shows the
 * notice dialog over the current screen.
 */
public class PbNotificationWrapper {
    private final Context context;
    private final ArrayList<PbNotificationBean> notifications = new ArrayList<>();

    public PbNotificationWrapper(Context context, PbNotificationBean bean) {
        this.context = context;
        notifications.add(bean);
    }

    public void show() {
        Intent intent = new Intent(context, PbYTZDialogManagementActivity.class);
        // NEW_TASK lets show() start the activity from a context that is not an Activity, such as
        // the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The receiving activity reads the list under this key, so the key string must match on
        // both sides.
        intent.putParcelableArrayListExtra("pb_notification_custom_style", notifications);
        context.startActivity(intent);
    }
}
