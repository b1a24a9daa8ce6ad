/*
 * Reuses PbABCKeyboard's popup and key reporting and only swaps in the symbol layout through its
 * layout-id constructor.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * Popup symbol keyboard for password fields: symbols (btn_fh_a..z, btn_fh_1, btn_fh_2), space,
 * delete and finish (fh_btn_*), switches to digits (btn_fh_123) and letters (btn_fh_ABC). Keys are
 * reported to the caller's listener like those of PbABCKeyboard.
 */
public class PbSymbolKeyboard extends PbABCKeyboard {
    public PbSymbolKeyboard(Context context, View.OnClickListener listener, EditText editText) {
        // Unlike the letter keyboards this takes no isPassword flag; the symbol layout itself is
        // passed on to PbABCKeyboard.
        super(context, listener, editText, R.layout.pb_symbol_keyboard);
    }
}
