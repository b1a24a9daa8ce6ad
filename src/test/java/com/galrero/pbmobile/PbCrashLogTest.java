/*
 * Checks that the crash handler installed when Robolectric creates the application writes an
 * uncaught exception to a log file. A temporary SecurityManager turns the handler's process exit
 * into a SecurityException, so the test JVM survives; finally restores the previous manager. The
 * log directory is then scanned for a file containing the exception message. That file must also
 * contain the exception class, a Version line and a MODEL line.
 */
package com.galrero.pbmobile;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The crash log: an uncaught exception is written to a log file by the handler the app installs. */
@RunWith(RobolectricTestRunner.class)
public class PbCrashLogTest {

    @Test
    @SuppressWarnings("removal")
    public void uncaughtExceptionWritesCrashLog() throws Exception {
        // the application (created by Robolectric) installed the handler
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof PbCrashHandler);
        // the handler ends the process after writing the log; the test JVM must live on
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Any exit throws instead; every other permission is allowed, so the test itself keeps
            // running.
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
            @Override public void checkPermission(Permission perm) { }
        });
        try {
            Thread crashing = new Thread(() -> { throw new IllegalStateException("crash for the log"); });
            crashing.start();
            // Waits at most 20 s for the crashing thread, whose uncaught exception goes to the
            // default handler.
            crashing.join(20000);
        } finally {
            System.setSecurityManager(previous);
        }
        String found = null;
        File[] logs = new File(PbCrashHandler.LOG_DIR).listFiles();
        // A null from listFiles (no such directory) is treated as no files; when several files
        // match, the last one read is kept.
        for (File log : logs == null ? new File[0] : logs) {
            String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            if (text.contains("crash for the log")) found = text;
        }
        assertTrue("no crash log in " + PbCrashHandler.LOG_DIR, found != null);
        // the Version line carries the installed version name (the manifest's 1.0.0)
        assertTrue(found.contains("java.lang.IllegalStateException") && found.contains("Version: 1.0.0\n") && found.contains("MODEL: "));
    }
}
