package com.galrero.pbmobile.trade;

import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.keyboard.PbABCKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbSymbolKeyboard;

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private EditText accountEdit3;
    public PbDigitKeyboard accountKeyboard;
    public PbABCKeyboard abcKeyboard2;
    public PbSymbolKeyboard symbolKeyboard3;


    private View rootView;

    // Handles the keys of the letter, digit and symbol keyboards, typing into the account field
    // and switching between the keyboards.
    private View.OnClickListener keyClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.digit_btn_1:
                case R.id.digit_btn_2:
                case R.id.digit_btn_3:
                case R.id.digit_btn_4:
                case R.id.digit_btn_5:
                case R.id.digit_btn_6:
                case R.id.digit_btn_7:
                case R.id.digit_btn_8:
                case R.id.digit_btn_9:
                case R.id.digit_btn_0:
                case R.id.digit_btn_stop:
                case R.id.digit_btn_comma:
                case R.id.digit_btn_wh:
                case R.id.digit_btn_th:
                case R.id.digit_btn_mh:
                case R.id.digit_btn_fx:
                case R.id.digit_btn_aide:
                    String param2 = ((Button) v).getText().toString();
                    // An empty field skips the cursor lookup and the text is set directly, with
                    // the cursor put at the end. So the first key works even when the field has
                    // never had a cursor.
                    if (accountEdit3.getText().length() == 0) {
                        accountEdit3.setText(param2);
                        accountEdit3.setSelection(accountEdit3.getText().length());
                    } else {
                        if (param2 != null) {
                            String oldText2 = accountEdit3.getText().toString();
                            // The selection end is ignored. With a range selected the key is
                            // inserted at its start and nothing is replaced.
                            int index2 = accountEdit3.getSelectionStart();
                            StringBuffer sb2 = new StringBuffer(oldText2);
                            // Typed text goes in at the cursor, not at the end.
                            // StringBuffer.insert throws if the selection start is -1 or past the
                            // end, so the field must hold a cursor before any key is pressed.
                            sb2.insert(index2, param2);
                            accountEdit3.setText(sb2.toString());
                            // The cursor moves on by exactly one place. A button whose label is
                            // longer than one character would leave the cursor inside the text it
                            // just inserted, e.g. "ab|c" becomes "abXY|c" only if the step is 2.
                            Selection.setSelection(accountEdit3.getText(), index2 + 1);
                        }
                    }
                    break;

                case R.id.btn_fh_a:
                case R.id.btn_fh_b:
                case R.id.btn_fh_c:
                case R.id.btn_fh_d:
                case R.id.btn_fh_e:
                case R.id.btn_fh_f:
                case R.id.btn_fh_g:
                case R.id.btn_fh_h:
                case R.id.btn_fh_i:
                case R.id.btn_fh_j:
                case R.id.btn_fh_k:
                case R.id.btn_fh_l:
                case R.id.btn_fh_m:
                case R.id.btn_fh_n:
                case R.id.btn_fh_o:
                case R.id.btn_fh_p:
                case R.id.btn_fh_q:
                case R.id.btn_fh_r:
                case R.id.btn_fh_s:
                case R.id.btn_fh_t:
                case R.id.btn_fh_u:
                case R.id.btn_fh_v:
                case R.id.btn_fh_w:
                case R.id.btn_fh_x:
                case R.id.btn_fh_y:
                case R.id.btn_fh_z:
                case R.id.btn_fh_1:
                case R.id.btn_fh_2:
                    String param3 = ((Button) v).getText().toString();
                    if (accountEdit3.getText().length() == 0) {
                        accountEdit3.setText(param3);
                        accountEdit3.setSelection(accountEdit3.getText().length());
                    } else {
                        if (param3 != null) {
                            String oldText3 = accountEdit3.getText().toString();
                            int index3 = accountEdit3.getSelectionStart();
                            StringBuffer sb3 = new StringBuffer(oldText3);
                            sb3.insert(index3, param3);
                            accountEdit3.setText(sb3.toString());
                            Selection.setSelection(accountEdit3.getText(), index3 + 1);
                        }
                    }
                    break;

                case R.id.fh_btn_delete:
                    // Delete removes the one character before the cursor. With the cursor at 0, or
                    // an empty field, nothing changes.
                    if (accountEdit3.getText().length() > 0) {
                        String oldText3 = accountEdit3.getText().toString();
                        int index3 = accountEdit3.getSelectionStart();
                        if (index3 > 0) {
                            StringBuffer sb3 = new StringBuffer(oldText3);
                            sb3.delete(index3 - 1, index3);
                            accountEdit3.setText(sb3.toString());
                            // The cursor steps back by one to stay just after the character that
                            // now precedes it. For example, "abc" with the cursor at 2 becomes
                            // "ac" with the cursor at 1.
                            Selection.setSelection(accountEdit3.getText(), index3 - 1);
                        }
                    }
                    break;
                case R.id.fh_btn_space:
                    // Space follows the same insert-at-cursor rule as a typed key. The inserted
                    // string is one character long, so the cursor moves by one.
                    String section3 = " ";
                    if (accountEdit3.getText().length() == 0) {
                        accountEdit3.setText(section3);
                        accountEdit3.setSelection(accountEdit3.getText().length());
                    } else if (section3 != null || section3 == " ") {
                        String oldText3 = accountEdit3.getText().toString();
                        int index3 = accountEdit3.getSelectionStart();
                        StringBuffer sb3 = new StringBuffer(oldText3);
                        sb3.insert(index3, section3);
                        accountEdit3.setText(sb3.toString());
                        if (section3 == "") {
                            Selection.setSelection(accountEdit3.getText(), index3);
                        } else {
                            Selection.setSelection(accountEdit3.getText(), index3 + 1);
                        }
                    }
                    break;
                case R.id.btn_fh_ABC:
                    // Only one custom keyboard is shown at a time. The one being left is dismissed
                    // before the next is shown.
                    if (symbolKeyboard3 != null) {
                        symbolKeyboard3.dismiss();
                    }
                    // Each keyboard is built once, on first use, and then kept in its field. On
                    // later use it is pointed at the account field again rather than rebuilt.
                    if (abcKeyboard2 == null) {
                        abcKeyboard2 = new PbABCKeyboard(activity, keyClickListener2, accountEdit3);
                        attachKeyboard(abcKeyboard2);
                    } else {
                        abcKeyboard2.setEditText(accountEdit3);
                    }
                    // Not focusable, so the popup does not take focus from the account field and
                    // its cursor. It can also be closed by a touch outside it.
                    abcKeyboard2.setOutsideTouchable(true);
                    abcKeyboard2.setFocusable(false);
                    // The keyboard is anchored to the login layout and docked at the bottom,
                    // centred horizontally. The layout must be inflated into rootView before any
                    // switch key is pressed.
                    abcKeyboard2.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.btn_fh_123:
                    if (symbolKeyboard3 != null) {
                        symbolKeyboard3.dismiss();
                    }
                    if (accountKeyboard == null) {
                        accountKeyboard = new PbDigitKeyboard(activity, keyClickListener2, accountEdit3);
                        attachKeyboard(accountKeyboard);
                    } else {
                        accountKeyboard.setEditText(accountEdit3);
                    }
                    accountKeyboard.setOutsideTouchable(true);
                    accountKeyboard.setFocusable(false);
                    accountKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.fh_btn_finish:
                    // No null check here. The finish key can only be pressed on a symbol keyboard
                    // that is shown, so symbolKeyboard3 has already been created.
                    symbolKeyboard3.dismiss();
                    break;

                case R.id.btn_zm_q:
                case R.id.btn_zm_w:
                case R.id.btn_zm_e:
                case R.id.btn_zm_r:
                case R.id.btn_zm_t:
                case R.id.btn_zm_y:
                case R.id.btn_zm_u:
                case R.id.btn_zm_i:
                case R.id.btn_zm_o:
                case R.id.btn_zm_p:
                case R.id.btn_zm_a:
                case R.id.btn_zm_s:
                case R.id.btn_zm_d:
                case R.id.btn_zm_f:
                case R.id.btn_zm_g:
                case R.id.btn_zm_h:
                case R.id.btn_zm_j:
                case R.id.btn_zm_k:
                case R.id.btn_zm_l:
                case R.id.btn_zm_z:
                case R.id.btn_zm_x:
                case R.id.btn_zm_c:
                case R.id.btn_zm_v:
                case R.id.btn_zm_b:
                case R.id.btn_zm_n:
                case R.id.btn_zm_m:
                    String param = ((Button) v).getText().toString();
                    if (accountEdit3.getText().length() == 0) {
                        accountEdit3.setText(param);
                        accountEdit3.setSelection(accountEdit3.getText().length());
                    } else {
                        if (param != null) {
                            String oldText = accountEdit3.getText().toString();
                            int index = accountEdit3.getSelectionStart();
                            StringBuffer sb = new StringBuffer(oldText);
                            sb.insert(index, param);
                            accountEdit3.setText(sb.toString());
                            Selection.setSelection(accountEdit3.getText(), index + 1);
                        }
                    }
                    break;
                case R.id.zm_btn_finish:
                    // The finish key is pressed on the letter keyboard, so abcKeyboard2 already
                    // exists when this runs.
                    abcKeyboard2.dismiss();
                    break;
                case R.id.zm_btn_space:
                    String lineSpliter = " ";
                    if (accountEdit3.getText().length() == 0) {
                        accountEdit3.setText(lineSpliter);
                        accountEdit3.setSelection(accountEdit3.getText().length());
                    } else if (lineSpliter != null || lineSpliter == " ") {
                        String oldText = accountEdit3.getText().toString();
                        int index = accountEdit3.getSelectionStart();
                        StringBuffer sb = new StringBuffer(oldText);
                        sb.insert(index, lineSpliter);
                        accountEdit3.setText(sb.toString());
                        if (lineSpliter == "") {
                            Selection.setSelection(accountEdit3.getText(), index);
                        } else {
                            Selection.setSelection(accountEdit3.getText(), index + 1);
                        }
                    }

                    break;
                case R.id.zm_btn_delete:
                    if (accountEdit3.getText().length() > 0) {
                        String oldText = accountEdit3.getText().toString();
                        int index = accountEdit3.getSelectionStart();
                        if (index > 0) {
                            StringBuffer sb = new StringBuffer(oldText);
                            sb.delete(index - 1, index);
                            accountEdit3.setText(sb.toString());
                            Selection.setSelection(accountEdit3.getText(), index - 1);
                        }
                    }

                    break;
                // On the letter keyboard this key opens the symbol keyboard, in spite of its name.
                case R.id.btn_zm_ABC:
                    if (abcKeyboard2 != null) {
                        abcKeyboard2.dismiss();
                    }
                    if (symbolKeyboard3 == null) {
                        symbolKeyboard3 = new PbSymbolKeyboard(activity, keyClickListener2, accountEdit3);
                        attachKeyboard(symbolKeyboard3);
                    } else {
                        symbolKeyboard3.setEditText(accountEdit3);
                    }
                    symbolKeyboard3.setOutsideTouchable(true);
                    symbolKeyboard3.setFocusable(false);
                    symbolKeyboard3.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    break;
                // Switches from the letter keyboard to the digit keyboard. The digit keyboard is
                // shared with the account field as accountKeyboard.
                case R.id.btn_zm_123:
                    if (abcKeyboard2 != null) {
                        abcKeyboard2.dismiss();
                    }
                    if (accountKeyboard == null) {
                        accountKeyboard = new PbDigitKeyboard(activity, keyClickListener2, accountEdit3);
                        attachKeyboard(accountKeyboard);
                    } else {
                        accountKeyboard.setEditText(accountEdit3);
                    }
                    accountKeyboard.setOutsideTouchable(true);
                    accountKeyboard.setFocusable(false);
                    accountKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    break;

                case R.id.digit_btn_delete:
                    if (accountEdit3.getText().length() > 0) {
                        String oldText4 = accountEdit3.getText().toString();
                        int index4 = accountEdit3.getSelectionStart();
                        if (index4 > 0) {
                            StringBuffer sb4 = new StringBuffer(oldText4);
                            sb4.delete(index4 - 1, index4);
                            accountEdit3.setText(sb4.toString());
                            Selection.setSelection(accountEdit3.getText(), index4 - 1);
                        }
                    }
                    break;
                case R.id.digit_btn_Space:
                    String space = " ";
                    if (accountEdit3.getText().length() == 0) {
                        accountEdit3.setText(space);
                        accountEdit3.setSelection(accountEdit3.getText().length());
                    } else if (space != null || space == " ") {
                        String oldText4 = accountEdit3.getText().toString();
                        int index4 = accountEdit3.getSelectionStart();
                        StringBuffer sb4 = new StringBuffer(oldText4);
                        sb4.insert(index4, space);
                        accountEdit3.setText(sb4.toString());
                        if (space == "") {
                            Selection.setSelection(accountEdit3.getText(), index4);
                        } else {
                            Selection.setSelection(accountEdit3.getText(), index4 + 1);
                        }
                    }
                    break;
                // Switches from the digit keyboard to the letter keyboard.
                case R.id.digit_btn_abc:
                    if (accountKeyboard != null) {
                        accountKeyboard.dismiss();
                    }
                    if (abcKeyboard2 == null) {
                        abcKeyboard2 = new PbABCKeyboard(activity, keyClickListener2, accountEdit3);
                        attachKeyboard(abcKeyboard2);
                    } else {
                        abcKeyboard2.setEditText(accountEdit3);
                    }
                    abcKeyboard2.setOutsideTouchable(true);
                    abcKeyboard2.setFocusable(false);
                    abcKeyboard2.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    break;
                // On the digit keyboard this key opens the symbol keyboard.
                case R.id.digit_btn_add:
                    if (accountKeyboard != null) {
                        accountKeyboard.dismiss();
                    }
                    if (symbolKeyboard3 == null) {
                        symbolKeyboard3 = new PbSymbolKeyboard(activity, keyClickListener2, accountEdit3);
                        attachKeyboard(symbolKeyboard3);
                    } else {
                        symbolKeyboard3.setEditText(accountEdit3);
                    }
                    symbolKeyboard3.setOutsideTouchable(true);
                    symbolKeyboard3.setFocusable(false);
                    symbolKeyboard3.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.digit_btn_finish:
                    // Reached only from a digit keyboard that is shown, so accountKeyboard is
                    // already set.
                    accountKeyboard.dismiss();
                    break;

                // Unknown ids are ignored, so a key added to a layout without a case here does
                // nothing.
                default:
                    break;
            }
        }
    };

}
