/*
 * Reuses the letter keyboard's popup setup and key wiring and only swaps in the stock search
 * layout through the protected constructor.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * Letter keyboard of the stock search, with a digit row (btn_sz_0..9) and a dash key (btn_sz_gan)
 * over the letters; keys behave as in PbStockZMKeyBoard.
 */
public class PbNewStockZMKeyBoard extends PbStockZMKeyBoard {
    public PbNewStockZMKeyBoard(Context context, View.OnClickListener listener, EditText editText, boolean isPassword) {
        // The layout id decides which views bindKeys walks, so the digit row and dash key are
        // reported to the caller's listener like the letters.
        super(context, listener, editText, isPassword, R.layout.pb_new_stock_zm_keyboard);
    }
}
