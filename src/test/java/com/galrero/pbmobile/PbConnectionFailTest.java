/*
 * Points the quote or trade connection at a loopback port where nothing listens, and checks how
 * start-up and login react. The quote test replaces the first seeded quote server with one on a
 * just-freed port. It expects the launcher to stay on its progress page for 3 s, then binds that
 * port and expects the main screen within 20 s. The trade test picks the other node on the login
 * page and waits for the connection-error dialog. @After restores both the quote server entry and
 * the trade node, because both persist in the JVM.
 */
package com.galrero.pbmobile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.enginestub.EngineSeed;
import com.galrero.pbmobile.customui.PbProgressBar;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.trade.PbTradeLoginJobTest;
import com.galrero.pbmobile.trade.PbTradeLoginOtherActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Failed connections: the quote server or the trade node the engines are configured with can't be reached (nothing
 * listens on its loopback port).
 */
@RunWith(RobolectricTestRunner.class)
public class PbConnectionFailTest {

    private JSONObject localQuoteServer;

    @After
    public void configuredServerAgain() {
        if (localQuoteServer != null) {
            // Puts the original entry back into the shared seed list, which later tests read.
            EngineSeed.get().list("hqServers").set(0, localQuoteServer);
        }
        // the trade engine keeps the node chosen last for the next login in this JVM
        PbModuleObject holder = new PbModuleObject();
        // Resets the trade engine's current node, so the node picked by the login test does not
        // carry over.
        PbPlatMainController.getInstance().queryModule("PbModuleTradeSpeed", 0, holder);
        ((PbTradeSpeedService) holder.mModuleObj).TSP_SetCurrentNode("0", 1, true);
    }

    /** The start's request for the main screen, if it made one. */
    private static Intent mainScreenAsked() {
        Intent next;
        // Drains the started-activity queue; other starts are consumed, so each call sees only
        // starts made since the previous call.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && PbFirstMainActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /**
     * With the configured quote server down the start stays on its progress page, short of the market data, and
     * keeps reconnecting; when the server comes up the start goes on to the main screen.
     */
    @Test
    public void quoteServerDownHoldsTheStartUntilItComesUp() throws Exception {
        // Binding to port 0 and then closing yields a free loopback port with nothing listening on
        // it.
        ServerSocket probe = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        int port = probe.getLocalPort();
        probe.close();
        JSONArray servers = EngineSeed.get().list("hqServers");
        localQuoteServer = (JSONObject) servers.get(0);
        JSONObject down = new JSONObject();
        down.put("name", "行情");
        down.put("address", "127.0.0.1");
        down.put("port", port);
        // Replaces the first entry in place, so the start-up that follows reads the unreachable
        // address.
        servers.set(0, down);

        PbStartupActivity.isStartupActivityFirstLaunched = true;
        PbStartupActivity startup = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
        // For 3 s of real time the looper advances in 50 ms steps, and no main screen may be
        // requested.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            assertNull("the start went on without quotes", mainScreenAsked());
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, startup.findViewById(R.id.rlayout_progressbar).getVisibility());
        // 75 is where the start stands when it connects; the market info and code tables (status 4, 5) move it on
        int progress = ((PbProgressBar) startup.findViewById(R.id.pbprogressbar)).getProgress();
        assertEquals(75, progress);

        ServerSocket server = new ServerSocket();
        // Reuse lets the port that the probe just released be bound again even while it is still
        // closing.
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        try {
            Intent main = null;
            end = System.currentTimeMillis() + 20000;
            // Waits up to 20 s for the reconnect. The socket never accepts or sends data, so a TCP
            // connection alone must let the start go on.
            while (main == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                main = mainScreenAsked();
                Thread.sleep(50);
            }
            assertNotNull("the start did not go on once the quote server was up", main);
        } finally {
            // Closed in finally, so the port is freed even when the assertion fails.
            server.close();
        }
    }

    /** The login page's node choice points the login at 备用交易, where nothing listens: the login fails. */
    @Test
    public void unreachableTradeNodeFailsTheLogin() throws Exception {
        PbTradeLoginOtherActivity page = PbTradeLoginJobTest.openLoginPage();
        // choose returns the node names offered; that list must also contain the other node named
        // in the assertion.
        List<String> nodes = PbTradeLoginJobTest.choose(page, R.id.rlayout_jiaoyifuwuqi, R.id.lv_jy_server, "备用交易");
        assertTrue(nodes.toString(), nodes.contains("本机交易"));
        PbTradeLoginJobTest.typeAndLogin(page, "100001", "111111");
        // Polls every 20 ms, for up to 30 s, until the latest dialog is showing with the
        // connection-failure text.
        long end = System.currentTimeMillis() + 30000;
        boolean shown = false;
        while (!shown && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            shown = dialog != null && dialog.isShowing() && PbTradeLoginJobTest.texts(
                    dialog.getWindow().getDecorView(), new ArrayList<String>()).contains("连接失败，请检查网络!");
            Thread.sleep(20);
        }
        assertTrue("no connection error shown", shown);
        // After the failure, the login page stays open and account 100001 is not among the
        // logged-in users.
        assertFalse(page.isFinishing());
        for (PbUser user : PbJYDataManager.getInstance().getAlreadyLoginUserArray()) {
            assertFalse("100001".equals(user.getAccount()));
        }
    }
}
