/*
 * Handles its own clicks. The constructors register the button through super, and the overridden
 * setOnClickListener only stores the caller's listener, which onClick calls first. If that
 * listener called setWorkFlag(true), the flag is cleared and a CountDownTimer starts. The timer
 * disables the button and shows the remaining whole seconds followed by textAfter each second.
 * When it finishes it restores textBefore and enables the button. The timer is cancelled when the
 * view leaves the window.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Button for requesting a verification code: after a click that the caller accepts (it sets the
 * work flag in its click listener) the button is disabled and counts down "n" + textAfter; then it
 * shows textBefore again.
 */
public class PbTimeButton extends Button implements View.OnClickListener {
    private String textBefore = "";
    private String textAfter = "";
    private long countDownMillis = 60000L;
    private boolean workFlag = false;
    private View.OnClickListener outerListener;
    private CountDownTimer timer;

    public PbTimeButton(Context context) {
        super(context);
        // This must go through super, because this class's own setOnClickListener only stores the
        // listener.
        super.setOnClickListener(this);
    }

    public PbTimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(this);
    }

    public PbTimeButton setTextBefore(String textBefore) {
        this.textBefore = textBefore;
        setText(textBefore);
        return this;
    }

    public PbTimeButton setTextAfter(String textAfter) {
        this.textAfter = textAfter;
        return this;
    }

    public PbTimeButton setCountDownMillis(long millis) {
        this.countDownMillis = millis;
        return this;
    }

    /**
     * Set by the click listener: true starts the count-down after the click.
     */
    public void setWorkFlag(boolean workFlag) {
        this.workFlag = workFlag;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        outerListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (outerListener != null) {
            outerListener.onClick(v);
        }
        if (workFlag) {
            // Clearing the flag means the next click counts down only if the listener sets the
            // flag again.
            workFlag = false;
            startCountDown();
        }
    }

    private void startCountDown() {
        setEnabled(false);
        timer = new CountDownTimer(countDownMillis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining time is rounded up: 1500 ms left gives (1500+999)/1000 = 2, so "0"
                // is never shown before onFinish.
                setText(((millisUntilFinished + 999) / 1000) + textAfter);
            }

            @Override
            public void onFinish() {
                setEnabled(true);
                setText(textBefore);
            }
        };
        timer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The timer is null if no countdown has ever started. After cancel, onFinish does not run,
        // so the button keeps its disabled state and countdown text.
        if (timer != null) {
            timer.cancel();
        }
    }
}
