/*
 * Drives the app under Robolectric the way a person would. holdPort uses an OS file lock, kept
 * until the JVM exits, so that parallel test JVMs take turns with a loopback port. waitFor polls a
 * condition while idling the main looper and sleeping in real time, which lets background threads
 * post their replies. startApp launches the startup activity and uses waitFor to drain started
 * intents until the main screen's intent appears. Tests then build the main activity from that
 * intent.
 */
package com.galrero.pbmobile.selfstock;

import android.content.Intent;
import android.os.Looper;

import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app as a person would: from the launcher activity, idling the main looper while the engine stand-in answers. */
public final class PbAppRun {

    /**
     * Nothing ever releases these locks, and keeping them here keeps them reachable, so each port
     * stays held until the JVM exits.
     */
    private static final List<FileLock> HELD_PORTS = new ArrayList<FileLock>();

    private PbAppRun() {
    }

    /**
     * Holds a loopback port that the app's settings name until this test JVM exits: a test class in another fork
     * (they run side by side) that serves the same port waits here for it.
     */
    public static void holdPort(int port) throws IOException {
        // There is one lock file per port in the shared temp directory, so every JVM on the
        // machine contends on the same path. WRITE is required because an exclusive FileChannel
        // lock needs a writable channel.
        FileChannel channel = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "pbmobile-port-" + port + ".lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        try {
            // lock() blocks while another JVM holds this file, which in practice lasts until that
            // JVM exits.
            HELD_PORTS.add(channel.lock());
        } catch (OverlappingFileLockException heldHere) {
            // This JVM already holds the lock from an earlier call for the same port, so the extra
            // channel is closed and a repeated call returns without blocking.
            channel.close();
        }
    }

    /** Lets the main looper and the background replies run until done holds (at most timeoutMs). */
    public static void waitFor(BooleanSupplier done, long timeoutMs) {
        // The deadline uses wall-clock time, because idling advances only the looper's virtual
        // clock.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs whatever the last check or the late replies posted, so callers see a
        // settled UI. Callers use waitFor(() -> true, 0) as just this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity and returns the intent of the next screen it opens. */
    public static Intent startApp() {
        // as in a new process, where the launcher's first-launch flag starts set
        PbStartupActivity.isStartupActivityFirstLaunched = true;
        Robolectric.buildActivity(PbStartupActivity.class).setup();
        final Intent[] main = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Drains every intent started so far and skips intermediate screens until one targets
            // the main activity. Intents are consumed here, so later reads see only what follows.
            while (main[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (PbFirstMainActivity.class.getName().equals(next.getComponent().getClassName())) {
                    main[0] = next;
                }
            }
            return main[0] != null;
        }, 30000);
        return main[0];
    }
}
