/*
 * Sends the connectivity broadcast after setting Robolectric's ConnectivityManager to a
 * disconnected, then a connected, Wi-Fi network. This exercises the receiver declared in the
 * manifest. Losing the network must show the expected toast and store false in PbGlobalData.
 * Regaining it must store true without any toast. The launcher is set up first so the app's
 * start-up has run.
 */
package com.galrero.pbmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.uimanager.data.PbGlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The network-change receiver of the manifest: a lost network is told and stored, a regained one stored. */
@RunWith(RobolectricTestRunner.class)
public class PbNetworkChangeTest {

    private static void network(boolean up) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set before the broadcast, so the receiver sees the new state when
        // it handles the event.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the main looper so the receiver and any toast it posts have run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectivityChangeIsToldAndStored() {
        PbStartupActivity.isStartupActivityFirstLaunched = true;
        Robolectric.buildActivity(PbStartupActivity.class).setup();

        network(false);
        assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
        assertFalse(PbGlobalData.getInstance().getNetWorkStatus());

        // Clears recorded toasts, so the null check below sees only toasts caused by the
        // reconnection.
        ShadowToast.reset();
        network(true);
        assertTrue(PbGlobalData.getInstance().getNetWorkStatus());
        assertEquals(null, ShadowToast.getLatestToast());
    }
}
