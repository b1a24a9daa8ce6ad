/*
 * The progress dialog lives in a static field shared by all activities and records its owner,
 * which is the only activity that can dismiss it. Confirm dialogs keep no state.
 */
package com.galrero.pbmobile.qualerex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Dialogs of the video page: one progress dialog at a time, and a confirm dialog whose buttons
 * are reported to a callback.
 */
public class PbUITool {

    public interface ConfirmDialogCallback {
        void onCancel();

        void onConfirm();
    }

    private static ProgressDialog progressDialog = null;

    public static void showProgressDialog(Activity activity, String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Indeterminate and not cancelable, so it stays until the owning activity calls
        // dismissProgressDialog or a later show replaces it.
        progressDialog = ProgressDialog.show(activity, null, message, true, false);
        progressDialog.setOwnerActivity(activity);
    }

    /**
     * Dismisses the progress dialog if the given activity shows it.
     */
    public static void dismissProgressDialog(Activity activity) {
        // A call from another activity does nothing, so one screen cannot close a dialog that
        // another screen opened.
        if (progressDialog != null && progressDialog.getOwnerActivity() == activity) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    public static void showConfirmDialog(Activity activity, String message, final ConfirmDialogCallback callback) {
        // Not cancelable, so back presses and outside taps do not close it. Each button calls the
        // callback, which must therefore be non-null.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .show();
    }
}
