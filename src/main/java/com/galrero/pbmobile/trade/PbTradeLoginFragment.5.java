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

/**
 * 交易登录界面
 */
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private EditText accountEdit2;
    public PbDigitKeyboard digitKeyboard2; // 数字
    public PbABCKeyboard abcKeyboard3; // 字母
    public PbSymbolKeyboard symbolKeyboard4; // 符号
    private View rootView;

    // Shared click handler of the letter, digit and symbol keyboards; switches between them and edits accountEdit2
    private View.OnClickListener keyClickListener3 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String key = null;
            switch (v.getId()) {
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
                    // The label text of the pressed button is what gets inserted, so changing a
                    // key's label changes what is typed.
                    key = ((Button) v).getText().toString();
                    // An empty field is filled with the key and the caret goes to the end, so
                    // there is no caret position to read.
                    if (accountEdit2.getText().length() == 0) {
                        accountEdit2.setText(key);
                        accountEdit2.setSelection(accountEdit2.getText().length());
                    } else if (key != null) {
                        String tempStr = accountEdit2.getText().toString();
                        // The text is inserted at the start of the selection. A selected range is
                        // not replaced; the key goes in front of it.
                        int index = accountEdit2.getSelectionStart();
                        StringBuffer sb = new StringBuffer(tempStr);
                        sb.insert(index, key);
                        accountEdit2.setText(sb.toString());
                        // The caret moves forward by exactly one, which fits a one-character
                        // label. For example, text "ab" with the caret at 1 and key "x" gives
                        // "axb" with the caret at 2.
                        Selection.setSelection(accountEdit2.getText(), index + 1);
                    }
                    break;
                case R.id.zm_btn_finish:
                    abcKeyboard3.dismiss();
                    break;
                case R.id.zm_btn_space:
                    if (accountEdit2.getText().length() == 0) {
                        accountEdit2.setText(" ");
                        accountEdit2.setSelection(accountEdit2.getText().length());
                    } else if (" " != null || " " == " ") {
                        String tempStr = accountEdit2.getText().toString();
                        int index = accountEdit2.getSelectionStart();
                        StringBuffer sb = new StringBuffer(tempStr);
                        sb.insert(index, " ");
                        accountEdit2.setText(sb.toString());
                        if (" " == "") {
                            Selection.setSelection(accountEdit2.getText(), index);
                        } else {
                            Selection.setSelection(accountEdit2.getText(), index + 1);
                        }
                    }

                    break;
                case R.id.zm_btn_delete:
                    // Deletion removes only the character just before the caret, like a backspace
                    // key.
                    if (accountEdit2.getText().length() > 0) {
                        String tempStr = accountEdit2.getText().toString();
                        int index = accountEdit2.getSelectionStart();
                        // When the caret is at position 0 there is nothing before it, so the text
                        // is left unchanged. This also avoids a negative index in delete.
                        if (index > 0) {

                            StringBuffer sb = new StringBuffer(tempStr);

                            // For example, text "abc" with the caret at 2 becomes "ac" with the
                            // caret at 1.
                            sb.delete(index - 1, index);
                            accountEdit2.setText(sb.toString());
                            Selection.setSelection(accountEdit2.getText(), index - 1);
                        }
                    }

                    break;
                // The letter keyboard is dismissed before the symbol keyboard is shown, so only
                // one custom keyboard popup is on screen at a time.
                case R.id.btn_zm_ABC:
                    if (abcKeyboard3 != null) {
                        abcKeyboard3.dismiss();
                    }
                    // Each keyboard is built once, the first time it is needed, and then reused.
                    // It is given this same listener, so its keys are also handled here.
                    if (symbolKeyboard4 == null) {
                        symbolKeyboard4 = new PbSymbolKeyboard(activity, keyClickListener3,
                                accountEdit2);
                        initKeyboardPopup(symbolKeyboard4);
                    } else {
                        // A keyboard that is reused is bound to the account field again before it
                        // is shown.
                        symbolKeyboard4.setEditText(accountEdit2);
                    }

                    symbolKeyboard4.setOutsideTouchable(true);
                    // The popup is not focusable, so focus and the caret stay in the account field
                    // while the keys are pressed.
                    symbolKeyboard4.setFocusable(false);
                    // The keyboard is anchored to the login layout and sits at the bottom of the
                    // screen, centred horizontally.
                    symbolKeyboard4.showAtLocation(
                            rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // This switches from the letter keyboard to the digit keyboard in the same way:
                // dismiss, create or rebind, then show.
                case R.id.btn_zm_123:
                    if (abcKeyboard3 != null) {
                        abcKeyboard3.dismiss();
                    }
                    if (digitKeyboard2 == null) {
                        digitKeyboard2 = new PbDigitKeyboard(activity, keyClickListener3,
                                accountEdit2);
                        initKeyboardPopup(digitKeyboard2);
                    } else {
                        digitKeyboard2.setEditText(accountEdit2);
                    }
                    digitKeyboard2.setOutsideTouchable(true);
                    digitKeyboard2.setFocusable(false);
                    digitKeyboard2.showAtLocation(
                            rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // This switches from the digit keyboard back to the letter keyboard.
                case R.id.digit_btn_abc:
                    if (digitKeyboard2 != null) {
                        digitKeyboard2.dismiss();
                    }
                    if (abcKeyboard3 == null) {
                        abcKeyboard3 = new PbABCKeyboard(activity, keyClickListener3,
                                accountEdit2);
                        initKeyboardPopup(abcKeyboard3);
                    } else {
                        abcKeyboard3.setEditText(accountEdit2);
                    }

                    abcKeyboard3.setOutsideTouchable(true);
                    abcKeyboard3.setFocusable(false);
                    abcKeyboard3.showAtLocation(
                            rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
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
                case R.id.digit_btn_comma:
                case R.id.digit_btn_stop:
                case R.id.digit_btn_wh:
                case R.id.digit_btn_mh:
                case R.id.digit_btn_th:
                case R.id.digit_btn_aide:
                case R.id.digit_btn_fx:
                    // The digit and punctuation keys insert their labels using the same rules as
                    // the letter keys.
                    key = ((Button) v).getText().toString();
                    if (accountEdit2.getText().length() == 0) {
                        accountEdit2.setText(key);
                        accountEdit2.setSelection(accountEdit2.getText().length());
                    } else if (key != null) {
                        String tempStr = accountEdit2.getText().toString();
                        int index = accountEdit2.getSelectionStart();
                        StringBuffer sb = new StringBuffer(tempStr);
                        sb.insert(index, key);
                        accountEdit2.setText(sb.toString());
                        Selection.setSelection(accountEdit2.getText(), index + 1);
                    }
                    break;
                case R.id.digit_btn_finish:
                    digitKeyboard2.dismiss();
                    break;
                case R.id.digit_btn_Space:
                    // The space key inserts one space at the caret, or fills an empty field with
                    // it.
                    if (accountEdit2.getText().length() == 0) {
                        accountEdit2.setText(" ");
                        accountEdit2.setSelection(accountEdit2.getText().length());
                    } else if (" " != null || " " == " ") {
                        String tempStr = accountEdit2.getText().toString();
                        int index = accountEdit2.getSelectionStart();
                        StringBuffer sb = new StringBuffer(tempStr);
                        sb.insert(index, " ");
                        accountEdit2.setText(sb.toString());
                        if (" " == "") {
                            Selection.setSelection(accountEdit2.getText(), index);
                        } else {
                            Selection.setSelection(accountEdit2.getText(), index + 1);
                        }
                    }

                    break;
                // The backspace on the digit keyboard follows the same rules as the one on the
                // letter keyboard.
                case R.id.digit_btn_delete:
                    if (accountEdit2.getText().length() > 0) {
                        String tempStr = accountEdit2.getText().toString();
                        int index = accountEdit2.getSelectionStart();
                        if (index > 0) {

                            StringBuffer sb = new StringBuffer(tempStr);

                            sb.delete(index - 1, index);
                            accountEdit2.setText(sb.toString());
                            Selection.setSelection(accountEdit2.getText(), index - 1);
                        }
                    }

                    break;
                // This switches from the digit keyboard to the symbol keyboard.
                case R.id.digit_btn_add:
                    if (digitKeyboard2 != null) {
                        digitKeyboard2.dismiss();
                    }
                    if (symbolKeyboard4 == null) {
                        symbolKeyboard4 = new PbSymbolKeyboard(activity, keyClickListener3,
                                accountEdit2);
                        initKeyboardPopup(symbolKeyboard4);
                    } else {
                        symbolKeyboard4.setEditText(accountEdit2);
                    }

                    symbolKeyboard4.setOutsideTouchable(true);
                    symbolKeyboard4.setFocusable(false);
                    symbolKeyboard4.showAtLocation(
                            rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                case R.id.fh_btn_finish:
                    symbolKeyboard4.dismiss();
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
                    // The symbol keys insert their button labels, even though their ids are
                    // lettered a to z.
                    key = ((Button) v).getText().toString();
                    if (accountEdit2.getText().length() == 0) {
                        accountEdit2.setText(key);
                        accountEdit2.setSelection(accountEdit2.getText().length());
                    } else if (key != null) {
                        String tempStr = accountEdit2.getText().toString();
                        int index = accountEdit2.getSelectionStart();
                        StringBuffer sb = new StringBuffer(tempStr);
                        sb.insert(index, key);
                        accountEdit2.setText(sb.toString());
                        Selection.setSelection(accountEdit2.getText(), index + 1);
                    }
                    break;
                case R.id.fh_btn_space:
                    if (accountEdit2.getText().length() == 0) {
                        accountEdit2.setText(" ");
                        accountEdit2.setSelection(accountEdit2.getText().length());
                    } else if (" " != null || " " == " ") {
                        String tempStr = accountEdit2.getText().toString();
                        int index = accountEdit2.getSelectionStart();
                        StringBuffer sb = new StringBuffer(tempStr);
                        sb.insert(index, " ");
                        accountEdit2.setText(sb.toString());
                        if (" " == "") {
                            Selection.setSelection(accountEdit2.getText(), index);
                        } else {
                            Selection.setSelection(accountEdit2.getText(), index + 1);
                        }
                    }

                    break;
                // The backspace on the symbol keyboard removes the character before the caret, and
                // does nothing when the caret is at 0.
                case R.id.fh_btn_delete:
                    if (accountEdit2.getText().length() > 0) {
                        String tempStr = accountEdit2.getText().toString();
                        int index = accountEdit2.getSelectionStart();
                        if (index > 0) {

                            StringBuffer sb = new StringBuffer(tempStr);

                            sb.delete(index - 1, index);
                            accountEdit2.setText(sb.toString());
                            Selection.setSelection(accountEdit2.getText(), index - 1);
                        }
                    }

                    break;
                // This switches from the symbol keyboard to the letter keyboard.
                case R.id.btn_fh_ABC:
                    if (symbolKeyboard4 != null) {
                        symbolKeyboard4.dismiss();
                    }
                    if (abcKeyboard3 == null) {
                        abcKeyboard3 = new PbABCKeyboard(activity, keyClickListener3,
                                accountEdit2);
                        initKeyboardPopup(abcKeyboard3);
                    } else {
                        abcKeyboard3.setEditText(accountEdit2);
                    }

                    abcKeyboard3.setOutsideTouchable(true);
                    abcKeyboard3.setFocusable(false);
                    abcKeyboard3.showAtLocation(
                            rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // This switches from the symbol keyboard to the digit keyboard.
                case R.id.btn_fh_123:
                    if (symbolKeyboard4 != null) {
                        symbolKeyboard4.dismiss();
                    }
                    if (digitKeyboard2 == null) {
                        digitKeyboard2 = new PbDigitKeyboard(activity, keyClickListener3,
                                accountEdit2);
                        initKeyboardPopup(digitKeyboard2);
                    } else {
                        digitKeyboard2.setEditText(accountEdit2);
                    }
                    digitKeyboard2.setOutsideTouchable(true);
                    digitKeyboard2.setFocusable(false);
                    digitKeyboard2.showAtLocation(
                            rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // Clicks from any other view are ignored.
                default:
                    break;
            }
        }
    };


}
