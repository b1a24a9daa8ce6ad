/*
 * Starts the full app through PbAppStartTest.startApp and then watches the queue of started
 * activities for the YTZ dialog-management screen. Robolectric records started intents but does
 * not launch them, so the test builds each one itself from the captured intent. It then checks the
 * dialog text and that the unread count for type 5 drops from 1 to 0. Between the two alerts,
 * recreate() shows that a rebuilt main screen asking again pops up nothing. Then
 * NativeYunTZRequestService.publish injects a new alert and the same cycle repeats.
 */
package com.galrero.pbmobile.ytz;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.PbAppStartTest;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement.PbYTZDialogManagementActivity;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.yuntzmodule.PbYunTZRequestService;
import com.galrero.yuntzmodule.jni.NativeYunTZRequestService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Unread counts and push: the home page of the main screen asks the cloud-notice module for
 * the unread notices that came while the app was away; the price alert among them pops up once and is
 * then read. A new alert the notice server pushes to the device token the app registered at start-up
 * is counted unread, pops up and is read once opened.
 */
@RunWith(RobolectricTestRunner.class)
public class PbUnreadNoticeTest {

    /** The next activity the app starts, waiting for the module's replies (at most millis). */
    private static Intent nextStarted(long millis) throws InterruptedException {
        // Runs millis/20 rounds: 5000 gives 250 rounds and 1500 gives 75. It returns null instead
        // of failing, so callers can also assert that nothing was started.
        for (long i = 0; i < millis / 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the intent, so each popup is returned once only.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void offlineAndPushedPriceAlertsPopUpAndAreThenRead() throws Exception {
        PbFirstMainActivity main = PbAppStartTest.startApp();
        PbYunTZRequestService service = (PbYunTZRequestService) PbH5Utils.queryModule("PbModuleYunTZ");

        Intent started = nextStarted(5000);
        assertNotNull("no notice popped up", started);
        assertEquals(PbYTZDialogManagementActivity.class.getName(), started.getComponent().getClassName());
        // The alert is still unread here; it only becomes read once its dialog activity is built
        // and shown.
        assertEquals(1, service.GetUnReadMsgCountByType(5));
        // The reset makes getLatestDialog return this activity's dialog rather than one from app
        // start-up.
        ShadowDialog.reset();
        Robolectric.buildActivity(PbYTZDialogManagementActivity.class, started).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("价格预警", ((TextView) dialog.findViewById(R.id.tv_notification_title)).getText().toString());
        assertEquals(0, service.GetUnReadMsgCountByType(5));

        // the main screen built again asks again: nothing new pops up
        main.recreate();
        // A shorter 1.5 s wait is enough for an absence check; a returned intent would mean the
        // already-read alert popped up again.
        assertNull(nextStarted(1500));

        // Type 5 matches the type whose unread count the test reads with
        // GetUnReadMsgCountByType(5).
        NativeYunTZRequestService.publish(5, "价格预警", "浦发银行 600000 价格到达 8.00", "1000,600000", 1);
        Intent pushed = nextStarted(5000);
        assertNotNull("the pushed notice did not pop up", pushed);
        assertEquals(1, service.GetUnReadMsgCountByType(5));
        ShadowDialog.reset();
        Robolectric.buildActivity(PbYTZDialogManagementActivity.class, pushed).setup();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("浦发银行 600000 价格到达 8.00", ((TextView) dialog.findViewById(R.id.tv_notification_content)).getText().toString());
        assertEquals(0, service.GetUnReadMsgCountByType(5));
    }
}
