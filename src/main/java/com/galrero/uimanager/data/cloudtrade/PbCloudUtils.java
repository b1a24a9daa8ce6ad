/*
 * Static helpers for emptiness checks across arrays and collections, a guard that rejects calls on
 * the Android main thread, and quiet closing of streams and connections.
 */
package com.galrero.uimanager.data.cloudtrade;

import android.os.Looper;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PbCloudUtils {
    private PbCloudUtils() {
    }

    /**
     * check array or map or set or list is empty,if null,return true;
     */
    public static boolean isEmpty(Object var) {
        // Starts true so a null argument counts as empty.
        boolean result = true;
        if (var != null) {
            /*数组类型的判空*/
            if (var instanceof Object[]) {
                // Only reference arrays match Object[]; a primitive array such as int[] falls to
                // the final branch.
                result = ((Object[]) var).length > 0 ? false : true;
            }else if (var instanceof Set) {/*Set 对象*/
                result = ((Set) var).size() == 0 ? true : false;
            }else if (var instanceof List) {/*List 对象*/
                result = ((List) var).size() == 0 ? true : false;
            }else if (var instanceof Map) {/*Map 对象*/
                result = ((Map) var).size() == 0 ? true : false;
            }else {
                // Any other non-null value, including an empty String, is reported as not empty.
                result = false;
            }
        }
        return result;
    }

    /**
     * 判断当前是否主线程，是的话抛异常。
     */
    public static void assertNotOnMainThread(String message) throws Exception {
        // Compares the current thread with the thread that owns the main Looper; on the main
        // thread a RuntimeException carries the message.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new RuntimeException(message);
        }
    }

    public static void assertNotOnMainThread() throws Exception {
        assertNotOnMainThread("");
    }

    /**
     * close io
     */
    public static void closeQuietly(Object... objs) {
        // A call with no arguments passes a zero-length array, so this returns before the loop.
        if (isEmpty(objs)) {
            return;
        }
        for (Object obj : objs) {
            if (obj != null) {
                if (obj instanceof Closeable) {
                    try {
                        ((Closeable) obj).close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Checked on its own because HttpURLConnection is not Closeable; disconnect
                // releases the connection.
                if (obj instanceof HttpURLConnection) {
                    ((HttpURLConnection) obj).disconnect();
                }
            }
        }
    }
}
