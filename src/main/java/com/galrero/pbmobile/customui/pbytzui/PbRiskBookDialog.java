/*
 * Builder-style wrapper: builder() must be called before any setter, show or dismiss, because it
 * creates the dialog and the views they use. startCountDown disables the confirm button, and a
 * CountDownTimer relabels it every second until it enables it again. release cancels that timer
 * and dismiss always calls it, so ticks stop touching the button once the dialog closes.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.pbmobile.R;

/**
 * Risk disclosure dialog: a title, the disclosure text and a confirm button that can stay disabled
 * for a reading count-down, showing the seconds left.
 */
public class PbRiskBookDialog {
    private final Context context;
    private Dialog dialog;
    private TextView titleView;
    private TextView contentView;
    private Button positiveButton;
    private CountDownTimer countDownTimer;

    public PbRiskBookDialog(Context context) {
        this.context = context;
    }

    /**
     * Calling this again builds a fresh dialog and fresh views, dropping the earlier ones together
     * with their settings.
     */
    public PbRiskBookDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.pb_risk_book_dialog, null);
        titleView = (TextView) view.findViewById(R.id.tv_risk_book_title);
        contentView = (TextView) view.findViewById(R.id.tv_risk_book_content);
        positiveButton = (Button) view.findViewById(R.id.btn_risk_book_positive);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        return this;
    }

    public PbRiskBookDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public PbRiskBookDialog setContent(String content) {
        contentView.setText(content);
        return this;
    }

    public PbRiskBookDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public PbRiskBookDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * The listener runs on click, then the dialog closes.
     */
    public PbRiskBookDialog setPositiveButton(String text, final View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so it must be non-null. It runs
                // before the dialog closes.
                listener.onClick(v);
                dismiss();
            }
        });
        return this;
    }

    public void setPositiveButtonEnabled(boolean enabled) {
        positiveButton.setEnabled(enabled);
    }

    /**
     * Disables the confirm button for seconds seconds, its text counting down as "确认(n)"; then it
     * is enabled with the text "确认".
     */
    public void startCountDown(int seconds) {
        // Cancels any earlier timer first, so two count-downs never write to the same label.
        release();
        setPositiveButtonEnabled(false);
        // Ticks once a second for seconds times 1000 ms; the long literal keeps large second
        // counts from overflowing int.
        countDownTimer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up, e.g. 2400 ms left gives (2400 + 999) / 1000 = 3,
                // and the first tick at 5000 ms shows 5.
                positiveButton.setText(String.format("确认(%d)", (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                positiveButton.setText("确认");
                // Only the timer's finish enables the button again; a count-down cancelled by
                // release leaves it disabled.
                setPositiveButtonEnabled(true);
            }
        };
        countDownTimer.start();
    }

    /**
     * Stops a running count-down.
     */
    public void release() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        // The null check lets this be called before builder() has run.
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        // Stops the count-down even when the dialog is already hidden.
        release();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
