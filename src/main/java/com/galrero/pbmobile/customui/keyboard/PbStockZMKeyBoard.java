/*
 * Inflates a key layout into a full-width popup and walks its view tree once, wiring each key
 * either to the caller's listener or, for delete on a non-password field, to a local handler that
 * trims the bound EditText. Subclasses choose the layout through the protected constructor. The
 * field can be swapped later with bindEditText, because the delete handler reads the editText
 * field at click time rather than capturing it.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;

/**
 * Popup letter keyboard for contract codes: letters (btn_zm_a..z), space, confirm and the switch to
 * digits (btn_zm_123) go to the caller's listener. Delete (btn_zm_del) takes the last character off
 * the bound field itself, except for a password field, whose caller keeps the real text and gets
 * delete through its listener too.
 */
public class PbStockZMKeyBoard extends PopupWindow {
    private View.OnClickListener clickListener;
    private EditText editText;
    private boolean isPassword;

    public PbStockZMKeyBoard(Context context, View.OnClickListener listener, EditText editText, boolean isPassword) {
        this(context, listener, editText, isPassword, R.layout.pb_stock_zm_keyboard);
    }

    protected PbStockZMKeyBoard(Context context, View.OnClickListener listener, EditText editText,
                                boolean isPassword, int layoutId) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(layoutId, null);
        clickListener = listener;
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background drawable set, a focusable PopupWindow takes key focus and closes on a
        // touch outside it.
        setFocusable(true);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        this.editText = editText;
        this.isPassword = isPassword;
        // Must run after isPassword is stored, because bindKeys reads it to decide who handles
        // delete; changing isPassword later has no effect on the wiring.
        bindKeys(contentView);
    }

    /**
     * Rebinds the keyboard to another field.
     */
    public void bindEditText(EditText editText) {
        this.editText = editText;
    }

    private void bindKeys(View view) {
        // A view with an id counts as one key unless it is a non-clickable ViewGroup, which is
        // descended into instead; views without an id are only descended into.
        if (view.getId() == R.id.btn_zm_del && !isPassword) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops one character from the end and moves the cursor to the end, e.g. "IF2"
                    // becomes "IF". An empty field is left untouched.
                    if (editText.getText().length() > 0) {
                        String text = editText.getText().toString();
                        editText.setText(text.substring(0, text.length() - 1));
                        editText.setSelection(editText.getText().length());
                    }
                }
            });
        } else if (view.getId() != View.NO_ID && (!(view instanceof ViewGroup) || view.isClickable())) {
            // A clickable container that has an id is bound as a single key, so its children are
            // never visited.
            view.setOnClickListener(clickListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindKeys(group.getChildAt(i));
            }
        }
    }
}
