/*
 * Stands in for the platform around a module under test: it is both the registry that modules
 * register their service objects with and the callback sink their replies reach. RegModule and
 * UnRegModule fill and empty a concurrent name map that QueryModule and service read back.
 * DataAllReturn queues each complete reply, and next drains that queue on the test thread while
 * idling the Robolectric main looper, so that replies posted there are delivered between polls.
 * Every other callback is accepted and dropped. writeConf and waitFor are static helpers a test
 * calls before and while driving a module.
 */
package com.galrero.commutils;

import android.content.Context;
import android.os.Looper;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.commutils.platModule.PbModuleObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The platform side of a module under test (the platform layer sits above the base layer):
 * the service registry the module registers with, and the replies the module sends back.
 */
public class ModuleRecorder implements PbAPIManagerInterface, PbModuleCallbackInterface {

    /**
     * Holds the fields of one DataAllReturn call; errorCode, reservId, isLastPack and size are not
     * kept, so a test matches on the ids and reads json.
     */
    public static class Reply {
        public final int moduleId, owner, receiver, requestNo, functionNo;
        public final String json;

        Reply(int moduleId, int owner, int receiver, int requestNo, int functionNo, String json) {
            this.moduleId = moduleId;
            this.owner = owner;
            this.receiver = receiver;
            this.requestNo = requestNo;
            this.functionNo = functionNo;
            this.json = json;
        }
    }

    /**
     * Keyed by module name, so a second RegModule under the same name replaces the first;
     * ConcurrentHashMap rejects null keys and values with a NullPointerException.
     */
    private final Map<String, Object> services = new ConcurrentHashMap<String, Object>();
    /**
     * Unbounded FIFO filled by DataAllReturn on whatever thread calls it and drained only by next;
     * a reply that next skips is gone for good.
     */
    private final BlockingQueue<Reply> replies = new LinkedBlockingQueue<Reply>();

    /** Writes a file of the unpacked configuration and gives the folder the platform hands the modules. */
    public static String writeConf(Context context, String name, byte[] content) throws IOException {
        // The files are placed under filesDir/pbres/public/conf, the same place the unpacked
        // configuration zip lands; the result of mkdirs is ignored, so an existing folder is fine.
        File dir = new File(context.getFilesDir(), "pbres/public/conf");
        dir.mkdirs();
        // A file of the same name is overwritten.
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(content);
        out.close();
        // Returns the folder, not the written file.
        return dir.getPath();
    }

    /** Runs the main looper (where HTTP replies are delivered) until condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before each round, so one that already holds returns at once
        // without running the looper.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs only messages due now; the sleep lets background threads progress and post
            // more before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Flag 0 is passed and the -1 result is dropped, so an unregistered name gives null.
     */
    public Object service(String name) {
        PbModuleObject obj = new PbModuleObject();
        QueryModule(name, 0, obj);
        return obj.mModuleObj;
    }

    /** The next reply that matches, skipping others. */
    public Reply next(Predicate<Reply> match) throws InterruptedException {
        // Each round idles the looper and then waits up to 20 ms for a reply; a reply that fails
        // match is taken off the queue and discarded.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Reply r = replies.poll(20, TimeUnit.MILLISECONDS);
            if (r != null && match.test(r)) {
                return r;
            }
        }
        throw new AssertionError("no reply");
    }

    @Override
    public int RegModule(String moduleName, int flag, Object service) {
        // Always reports 0 and ignores flag.
        services.put(moduleName, service);
        return 0;
    }

    @Override
    public int UnRegModule(String moduleName, int flag, Object service) {
        // Removes by name alone, whatever service object is passed.
        services.remove(moduleName);
        return 0;
    }

    @Override
    public int QueryModule(String moduleName, int flag, Object moduleObject) {
        Object service = services.get(moduleName);
        ((PbModuleObject) moduleObject).mModuleObj = service;
        return service != null ? 0 : -1;
    }

    @Override
    public boolean DataAllReturn(int moduleId, int reservId, int owner, int receiver, int requestNo,
                                 int functionNo, long errorCode, int isLastPack, int size, String json) {
        replies.add(new Reply(moduleId, owner, receiver, requestNo, functionNo, json));
        return true;
    }

    @Override
    public boolean DataRepReturn(int moduleId, int reservId, int owner, int receiver, int requestNo,
                                 int functionNo, int allFrame, int curFrame, int size, String json) {
        // Partial frames are not queued, so next only ever sees replies delivered whole through
        // DataAllReturn.
        return true;
    }

    @Override
    public boolean DataPush(int moduleId, int reservId, int functionNo, int size, String json) {
        return true;
    }

    @Override
    public boolean DataTimeOut(int moduleId, int reservId, int owner, int receiver, int requestNo, int functionNo) {
        return true;
    }

    @Override
    public boolean ModulCurStatus(int moduleId, int reservId, int status, int size, String json) {
        return true;
    }
}
