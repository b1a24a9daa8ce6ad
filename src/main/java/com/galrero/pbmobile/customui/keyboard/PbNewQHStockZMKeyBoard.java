/*
 * Reuses the letter keyboard's popup setup and key wiring and only swaps in the futures order-page
 * layout through the protected constructor.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * Letter keyboard for futures contract names on the order page, with the digit row and dash key of
 * PbNewStockZMKeyBoard; keys behave as in PbStockZMKeyBoard.
 */
public class PbNewQHStockZMKeyBoard extends PbStockZMKeyBoard {
    public PbNewQHStockZMKeyBoard(Context context, View.OnClickListener listener, EditText editText, boolean isPassword) {
        // The layout id decides which views bindKeys walks, so this layout's digit and dash keys
        // also go to the caller's listener.
        super(context, listener, editText, isPassword, R.layout.pb_new_qh_stock_zm_keyboard);
    }
}
