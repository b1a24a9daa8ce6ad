package com.galrero.pbmobile.ytz;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement.PbYTZDialogManagementActivity;
import com.galrero.pbmobile.settings.PbSystemSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19 (cloud notices): an XG push text message reaches the app's receiver and is shown. */
@RunWith(RobolectricTestRunner.class)
public class PbCloudNoticeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void push(String title, String content, String custom) {
        Intent intent = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName());
        intent.putExtra("title", title).putExtra("content", content).putExtra("custom_content", custom);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void alertInTheForegroundOpensTheNoticeDialogOnce() {
        Robolectric.buildActivity(PbSystemSettingActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        push("价格预警", "浦发银行 600000 价格到达 7.90", "{\"k\":\"9001,5\",\"p\":\"1000,600000\",\"l\":\"1\"}");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PbYTZDialogManagementActivity.class.getName(), started.getComponent().getClassName());
        ShadowDialog.reset();
        Robolectric.buildActivity(PbYTZDialogManagementActivity.class, started).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("价格预警", text(dialog, R.id.tv_notification_title));
        assertTrue(text(dialog, R.id.tv_notification_content).contains("7.90"));
        assertEquals("下单", ((Button) dialog.findViewById(R.id.btn_notification_positive)).getText().toString());

        // the same notice pushed again is not shown a second time
        push("价格预警", "浦发银行 600000 价格到达 7.90", "{\"k\":\"9001,5\",\"p\":\"1000,600000\",\"l\":\"1\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noticeInTheBackgroundIsPostedAsANotification() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        push("条件单", "条件单已触发", "{\"k\":\"9002,4\",\"p\":\"1000,600000,,,20\",\"l\":\"1\"}");

        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("条件单", shadowOf(notification).getContentTitle().toString());
    }

    @Test
    public void brokenPushIsDroppedWithoutNotice() {
        Robolectric.buildActivity(PbSystemSettingActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        push("价格预警", "x", "not json");
        push("价格预警", "x", "{\"k\":\"9003\"}"); // a key without its type
        assertNull(shadowOf(app).getNextStartedActivity());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
