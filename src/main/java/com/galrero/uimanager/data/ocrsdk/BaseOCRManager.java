/*
 * Subclasses implement recognize and release, hand background work to execute, and report through
 * sendImages or sendError, both of which end in send. The executor is static and single-threaded,
 * so tasks from all managers run one after another, in the order they were submitted, on one
 * shared thread.
 */
package com.galrero.uimanager.data.ocrsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galrero.uimanager.data.ocrsdk.priderex.Const;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the identity-check managers: runs a check's steps off the UI thread and sends its
 * outcome to the page's handler as message 1000, whose bundle the host hands to the page
 * ("errorCode" "0" with the user info under "ocrdata", or "errorCode" "-1" with "errorMsg").
 */
public abstract class BaseOCRManager {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    protected Activity activity;
    protected Handler handler;
    protected boolean running;

    public BaseOCRManager(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /** Starts the check when running is true. */
    public void startIdAuth(boolean running) {
        // The flag is stored before recognize runs, and recognize is called whatever the flag's
        // value.
        this.running = running;
        recognize();
    }

    public abstract void recognize();

    public abstract void release();

    protected void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Each image string is added only when it is non-null, so a page must treat a missing key as
     * no image.
     */
    protected void sendImages(Handler handler, String ocrJson, String frontImage, String backImage) {
        Bundle bundle = new Bundle();
        bundle.putString("errorCode", String.valueOf(Const.RESULT_OK));
        bundle.putString(Const.KEY_OCR_DATA, ocrJson);
        if (frontImage != null) {
            bundle.putString(Const.KEY_FRONT_IMAGE, frontImage);
        }
        if (backImage != null) {
            bundle.putString(Const.KEY_BACK_IMAGE, backImage);
        }
        send(handler, bundle);
    }

    protected void sendError(Handler handler, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("errorCode", "-1");
        bundle.putString("errorMsg", message);
        send(handler, bundle);
    }

    protected void sendVerifyError(Handler handler) {
        // Sends a fixed failure message through the same -1 path as sendError.
        sendError(handler, "认证失败");
    }

    private void send(Handler handler, Bundle bundle) {
        // obtainMessage ties the message to this handler, so it is delivered on the handler's
        // thread rather than on the executor's thread.
        Message message = handler.obtainMessage(1000);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
