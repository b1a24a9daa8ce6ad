/*
 * Wraps a Dialog that neither the back key nor an outside touch can close, so it ends only through
 * a button or dismiss(). Each button first reports to the listener and then closes the dialog if
 * its flag asks for it. Texts and flags are set with setLeftButton and setRightButton, normally
 * before show.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.pbmobile.R;

/**
 * Dialog about the accounts linked to a trade login, with a left and a right button. Clicks go to
 * the OnButtonClickedListener; a button set with dismissOnClick also closes the dialog.
 */
public class PbLinkAccountsDialogs {

    public interface OnButtonClickedListener {
        void onPositiveClicked(View view, PbLinkAccountsDialogs dialog);

        void onLeftClicked(View view, PbLinkAccountsDialogs dialog);
    }

    private final Dialog dialog;
    private final TextView contentView;
    private final Button leftButton;
    private final Button rightButton;
    /**
     * Both flags start false, so a button keeps the dialog open until its setter passes
     * dismissOnClick true.
     */
    private boolean leftDismisses;
    private boolean rightDismisses;
    /**
     * May stay null; clicks then only apply the dismiss flag.
     */
    private OnButtonClickedListener listener;

    public PbLinkAccountsDialogs(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pb_link_accounts_dialog, null);
        contentView = (TextView) view.findViewById(R.id.tv_link_accounts_content);
        leftButton = (Button) view.findViewById(R.id.btn_link_accounts_left);
        rightButton = (Button) view.findViewById(R.id.btn_link_accounts_right);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener runs while the dialog is still showing and may close it itself;
                    // the later dismiss() then finds it hidden and does nothing.
                    listener.onLeftClicked(v, PbLinkAccountsDialogs.this);
                }
                if (leftDismisses) {
                    dismiss();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The right button is reported through onPositiveClicked.
                    listener.onPositiveClicked(v, PbLinkAccountsDialogs.this);
                }
                if (rightDismisses) {
                    dismiss();
                }
            }
        });
    }

    public void setLeftButton(String text, boolean dismissOnClick) {
        leftButton.setText(text);
        leftDismisses = dismissOnClick;
    }

    public void setRightButton(String text, boolean dismissOnClick) {
        rightButton.setText(text);
        rightDismisses = dismissOnClick;
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setButtonListener(OnButtonClickedListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // The isShowing check turns a second call into a no-op, e.g. when the listener and the
        // dismiss flag both close the dialog.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
