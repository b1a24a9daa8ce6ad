/*
 * A focusable, full-width popup built from an inflated layout, whose keys all get the one click
 * listener passed in; the keyboard handles no key presses itself. bindKeys walks the view tree
 * once, at construction. The StateChangedListener hears true after showAtLocation actually shows
 * the popup and false from the dismiss listener. Both calls pass the EditText bound at that
 * moment, which setInputText can swap. Subclasses can supply another layout through the protected
 * constructor.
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
 * Popup letter keyboard for password fields: letters (btn_zm_a..z), space, delete and finish
 * (zm_btn_*), switches to digits (btn_zm_123) and symbols (btn_zm_ABC). Every key uses the single
 * click listener passed in, so the caller tells keys apart by view id and keeps the typed text.
 */
public class PbABCKeyboard extends PopupWindow {
    /**
     * Called with true when the popup shows and with false on dismiss, with the bound EditText.
     */
    public interface StateChangedListener {
        public void onStateChanged(boolean visible, EditText editText);
    }

    private View.OnClickListener clickListener;
    private EditText editText;
    private StateChangedListener stateListener;

    public PbABCKeyboard(Context context, View.OnClickListener listener, EditText editText) {
        this(context, listener, editText, R.layout.pb_abc_keyboard);
    }

    protected PbABCKeyboard(Context context, View.OnClickListener listener, EditText editText, int layoutId) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(layoutId, null);
        clickListener = listener;
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
        // This gives the popup a semi-transparent black background.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        this.editText = editText;
        bindKeys(contentView);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (stateListener != null) {
                    // The field is read at dismiss time, so a field swapped in with setInputText
                    // is the one reported.
                    stateListener.onStateChanged(false, PbABCKeyboard.this.editText);
                }
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // A call while the popup is already showing is ignored, so the listener is never told true
        // twice in a row.
        if (!isShowing()) {
            super.showAtLocation(parent, gravity, x, y);
            if (stateListener != null) {
                stateListener.onStateChanged(true, this.editText);
            }
        }
    }

    public void setStateChangedListener(StateChangedListener listener) {
        this.stateListener = listener;
    }

    /**
     * Rebinds the keyboard to another field.
     */
    public void setInputText(EditText editText) {
        // The state listener is not called on a rebind; the next show or dismiss reports the new
        // field.
        this.editText = editText;
    }

    private void bindKeys(View view) {
        // A view with an id gets the listener, unless it is a ViewGroup that is not clickable, and
        // its children are then not visited. Other ViewGroups are searched recursively. Views
        // without an id get nothing. Example: a clickable layout with an id that wraps an icon
        // works as one key, and the icon is skipped.
        if (view.getId() != View.NO_ID && (!(view instanceof ViewGroup) || view.isClickable())) {
            view.setOnClickListener(clickListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindKeys(group.getChildAt(i));
            }
        }
    }
}
