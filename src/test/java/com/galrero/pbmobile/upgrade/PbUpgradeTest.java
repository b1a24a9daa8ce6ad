/*
 * Drives the startup upgrade check under Robolectric. Each test rewrites appVersion in the seeded
 * "upgrade" JSON, then launches PbStartupActivity and pumps the main looper until a dialog shows
 * or the progress bar reaches 70. updateDialog picks out the latest dialog only when its title
 * matches the new-version text, and the tests then assert on PbUpgradeManager's update info and on
 * the About screen. The @Before hook remembers the seeded version and clears UpdateAvoidVersion,
 * and @After writes the version back, because the seed object is changed in place and a skip
 * stored by one test would otherwise suppress the dialog in the next.
 */
package com.galrero.pbmobile.upgrade;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.enginestub.EngineSeed;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbProgressBar;
import com.galrero.pbmobile.settings.PbSettingAboutActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;

import net.minidev.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Upgrade: at start the upgrade check compares the update server's app version (the
 * stand-in's seed) with the installed one (the manifest's 1.0.0) and offers a newer one in a dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PbUpgradeTest {

    /**
     * Live reference into the seed tree, so put() on it changes what the next check reads;
     * restoreServerVersion relies on this being the same object.
     */
    private JSONObject server;
    private String seededVersion;

    @Before
    public void keepServerVersion() {
        server = (JSONObject) EngineSeed.get().root.get("upgrade");
        seededVersion = server.getAsString("appVersion");
        PbPreferenceEngine.getInstance().saveString("com.zhongxinzhengquan.preference.application", "UpdateAvoidVersion", "");
    }

    @After
    public void restoreServerVersion() {
        server.put("appVersion", seededVersion);
    }

    /** Starts the app's launcher and lets the engine answer until the upgrade dialog shows or the check ends. */
    private static PbStartupActivity startAndWaitForCheck() throws InterruptedException {
        // Without the reset, getLatestDialog could return a dialog left over from an earlier
        // launch, and the loop would stop at once.
        ShadowDialog.reset();
        PbStartupActivity.isStartupActivityFirstLaunched = true; // a fresh process each time
        PbStartupActivity startup = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
        PbProgressBar progress = (PbProgressBar) startup.findViewById(R.id.pbprogressbar);
        // At most 100 rounds of 100 ms looper time, about 10 s in all. The loop ends early once
        // progress reaches 70 or a dialog is showing. It never fails by itself; the callers assert
        // on what they find.
        for (int i = 0; i < 100 && progress.getProgress() < 70; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                break;
            }
            // The real sleep lets work on other threads post its results to the main looper before
            // the next idle.
            Thread.sleep(20);
        }
        return startup;
    }

    private static Dialog updateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView title = (TextView) dialog.findViewById(R.id.txt_title);
        // Any other dialog, or one with a different title, yields null, so the callers can assert
        // that no upgrade dialog shows without being confused by unrelated popups.
        return "发现新版本".contentEquals(title.getText()) ? dialog : null;
    }

    @Test
    public void newerServerVersionIsOfferedAndShownInAbout() throws Exception {
        server.put("appVersion", "9.1.0.0");
        startAndWaitForCheck();

        Dialog dialog = updateDialog();
        assertNotNull("the update dialog", dialog);
        assertEquals("9.1.0.0", PbUpgradeManager.getInstance().getAppUpdateInfo().shortVersion);
        dialog.findViewById(R.id.btn_neg).performClick(); // 跳过
        // Idling runs the dismissal that the click posted before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // Even after the skip, the About screen shows the offered version and makes its update
        // badge visible.
        PbSettingAboutActivity about = Robolectric.buildActivity(PbSettingAboutActivity.class).setup().get();
        assertEquals("9.1.0.0", ((TextView) about.findViewById(R.id.tv_my_check_update)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.iv_about_version_update).getVisibility());
    }

    @Test
    public void sameVersionGoesOnWithoutADialog() throws Exception {
        server.put("appVersion", "1.0.0.0");
        PbStartupActivity startup = startAndWaitForCheck();

        assertNull(updateDialog());
        assertFalse(PbUpgradeManager.getInstance().getAppUpdateInfo().exists);
        assertTrue(((PbProgressBar) startup.findViewById(R.id.pbprogressbar)).getProgress() >= 70);
        PbSettingAboutActivity about = Robolectric.buildActivity(PbSettingAboutActivity.class).setup().get();
        assertEquals(View.GONE, about.findViewById(R.id.iv_about_version_update).getVisibility());
    }

    @Test
    public void aSkippedVersionIsNotOfferedAgain() throws Exception {
        server.put("appVersion", "9.2.0.0");
        startAndWaitForCheck();
        Dialog dialog = updateDialog();
        assertNotNull(dialog);
        ((CheckBox) dialog.findViewById(R.id.check_notify)).setChecked(true); // 不再提示本次更新
        dialog.findViewById(R.id.btn_neg).performClick();

        startAndWaitForCheck();
        assertNull(updateDialog());
        assertEquals("9.2.0.0", PbUpgradeManager.getInstance().getAppUpdateInfo().shortVersion);
    }
}
