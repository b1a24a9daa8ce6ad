package com.galrero.pbmobile.trade;
import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.keyboard.PbPasswordDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;

/**
 * Login screen fragment that drives the account field (accountEdit2) and the password field
 * (accountEdit3) through the app's own popup keyboards. Each field has its own letter and digit
 * keyboards.
 */
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View rootView;
    private PbStockZMKeyBoard accountLetterKeyBoard;
    private EditText accountEdit2;
    private EditText accountEdit3;
    private PbPasswordDigitKeyBoard digitKeyboard3;
    private PbStockZMKeyBoard passwordLetterKeyBoard;
    private PbPasswordDigitKeyBoard accountDigitKeyBoard;

    /**
     * One handler serves both the letter and the digit keyboard of the account field, so it
     * switches on the ids of both keyboards. The key's label is the text that gets inserted.
     */
    private View.OnClickListener accountKeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast assumes every view sent here is a Button. Its label, such as "q" or "7", is
            // what is inserted.
            String value = ((Button) v).getText().toString();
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
                case R.id.btn_zm_space:
                    // On an empty field the key text becomes the whole content and the cursor
                    // moves to the end. Any letter key or space is accepted here.
                    if (accountEdit2.getText().length() == 0) {
                        accountEdit2.setText(value);
                        accountEdit2.setSelection(accountEdit2.getText().length());
                    } else {
                        if (null != value) {
                            String text = accountEdit2.getText().toString();
                            // The key text is inserted at the cursor, and the cursor moves one
                            // place past it. For example, "AB" with the cursor at 1 becomes "ACB"
                            // with the cursor at 2.
                            int index = accountEdit2.getSelectionStart();
                            // The edit works on the trimmed text, so leading and trailing spaces
                            // are dropped each time the field is rebuilt.
                            StringBuffer sb = new StringBuffer(text.trim());
                            sb.insert(index, value);
                            accountEdit2.setText(sb.toString());
                            Selection.setSelection(accountEdit2.getText(), index + 1);
                        }
                    }
                    break;

                // Switching to digits hides the letter popup first, so only one keyboard for this
                // field is shown at a time.
                case R.id.btn_zm_123:
                    if (null != accountLetterKeyBoard) {
                        accountLetterKeyBoard.dismiss();
                    }
                    // The digit keyboard is built once and reused. Later switches only rebind it
                    // to the account field.
                    if (null == accountDigitKeyBoard) {
                        accountDigitKeyBoard = new PbPasswordDigitKeyBoard(activity, accountKeyListener, accountEdit2);
                    }
                    else {
                        accountDigitKeyBoard.setEditText(accountEdit2);
                    }
                    // The popup does not take focus, so the EditText keeps its cursor while keys
                    // are tapped. Touches outside the popup still reach it.
                    accountDigitKeyBoard.setOutsideTouchable(true);
                    accountDigitKeyBoard.setFocusable(false);
                    View view = rootView.findViewById(R.id.llayout_trade_login);
                    // Both keyboards anchor to the same login layout at the bottom centre, so
                    // switching replaces one with the other in place.
                    accountDigitKeyBoard.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.btn_zm_del:
                    // Deleting removes the character just before the cursor. For example, "ABC"
                    // with the cursor at 2 becomes "AC" with the cursor at 1.
                    if (accountEdit2.getText().length() > 0) {
                        String text = accountEdit2.getText().toString();
                        int index = accountEdit2.getSelectionStart();
                        // A cursor at position 0 has nothing before it, so the key does nothing
                        // there.
                        if (index > 0) {
                            StringBuffer sb = new StringBuffer(text.trim());
                            sb.delete(index - 1, index);
                            accountEdit2.setText(sb.toString());
                            Selection.setSelection(accountEdit2.getText(), index - 1);
                        }
                    }
                    break;
                // Confirm only closes the letter keyboard. The entered text is left as it is.
                case R.id.btn_zm_confirm:
                    accountLetterKeyBoard.dismiss();
                    break;
                case R.id.btn_digit_1:
                case R.id.btn_digit_2:
                case R.id.btn_digit_3:
                case R.id.btn_digit_4:
                case R.id.btn_digit_5:
                case R.id.btn_digit_6:
                case R.id.btn_digit_7:
                case R.id.btn_digit_8:
                case R.id.btn_digit_9:
                case R.id.btn_digit_0:
                    // Digit keys follow the same insert-at-cursor rule as the letter keys.
                    if (accountEdit2.getText().length() == 0) {
                        accountEdit2.setText(value);
                        accountEdit2.setSelection(accountEdit2.getText().length());
                    } else {
                        if (null != value) {
                            String text = accountEdit2.getText().toString();
                            int index = accountEdit2.getSelectionStart();
                            StringBuffer sb = new StringBuffer(text.trim());
                            sb.insert(index, value);
                            accountEdit2.setText(sb.toString());
                            Selection.setSelection(accountEdit2.getText(), index + 1);
                        }
                    }
                    break;
                // Switching to letters hides the digit popup. The letter keyboard is then created
                // once, or rebound to the account field.
                case R.id.btn_digit_ABC:
                    if (null != accountDigitKeyBoard) {
                        accountDigitKeyBoard.dismiss();
                    }
                    if (null == accountLetterKeyBoard) {
                        // The final true argument is passed the same way for both fields' letter
                        // keyboards.
                        accountLetterKeyBoard = new PbStockZMKeyBoard(activity, accountKeyListener, accountEdit2, true);
                    }
                    else {
                        accountLetterKeyBoard.setEditText(accountEdit2);
                    }

                    accountLetterKeyBoard.setOutsideTouchable(true);
                    accountLetterKeyBoard.setFocusable(false);
                    View accountLLayoutView = rootView.findViewById(R.id.llayout_trade_login);
                    accountLetterKeyBoard.showAtLocation(accountLLayoutView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.btn_digit_del:
                    if (accountEdit2.getText().length() > 0) {
                        String text = accountEdit2.getText().toString();
                        int index = accountEdit2.getSelectionStart();
                        if (index > 0) {
                            StringBuffer sb = new StringBuffer(text.trim());
                            sb.delete(index - 1, index);
                            accountEdit2.setText(sb.toString());
                            Selection.setSelection(accountEdit2.getText(), index - 1);
                        }
                    }
                    break;
            }

        }
    };
    /**
     * This handler mirrors the account handler but writes to the password field. It keeps its own
     * pair of keyboards, digitKeyboard3 and passwordLetterKeyBoard, so the two fields never share
     * a popup.
     */
    private View.OnClickListener passwordKeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String value = ((Button) v).getText().toString();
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
                case R.id.btn_zm_space:
                    // An empty field only takes a space from the letter keys
                    if (accountEdit3.getText().length() == 0) {
                        // Letter keys other than space are ignored while the field is empty. Digit
                        // keys can still start the field.
                        if (value.equals(" ")) {
                            accountEdit3.setText(" ");
                            accountEdit3.setSelection(accountEdit3.getText().length());
                        }
                    } else {
                        if (null != value) {
                            String text = accountEdit3.getText().toString();
                            // Once the field has content, any letter key is inserted at the
                            // cursor, which then moves one place right.
                            int index = accountEdit3.getSelectionStart();
                            StringBuffer sb = new StringBuffer(text.trim());
                            sb.insert(index, value);
                            accountEdit3.setText(sb.toString());
                            Selection.setSelection(accountEdit3.getText(), index + 1);
                        }
                    }
                    break;

                // Switching to digits hides the password letter popup. The digit keyboard is built
                // once and then only rebound to the password field.
                case R.id.btn_zm_123:
                    if (null != passwordLetterKeyBoard) {
                        passwordLetterKeyBoard.dismiss();
                    }
                    if (null == digitKeyboard3) {
                        digitKeyboard3 = new PbPasswordDigitKeyBoard(activity, passwordKeyListener, accountEdit3);
                    }
                    else {
                        digitKeyboard3.setEditText(accountEdit3);
                    }
                    digitKeyboard3.setOutsideTouchable(true);
                    digitKeyboard3.setFocusable(false);
                    View view = rootView.findViewById(R.id.llayout_trade_login);
                    digitKeyboard3.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.btn_zm_del:
                    // Deleting removes the character before the cursor and moves the cursor back
                    // by one. Nothing happens at position 0 or on an empty field.
                    if (accountEdit3.getText().length() > 0) {
                        String text = accountEdit3.getText().toString();
                        int index = accountEdit3.getSelectionStart();
                        if (index > 0) {
                            StringBuffer sb = new StringBuffer(text.trim());
                            sb.delete(index - 1, index);
                            accountEdit3.setText(sb.toString());
                            Selection.setSelection(accountEdit3.getText(), index - 1);
                        }
                    }
                    break;
                // Confirm only closes the password letter keyboard.
                case R.id.btn_zm_confirm:
                    passwordLetterKeyBoard.dismiss();
                    break;
                case R.id.btn_digit_1:
                case R.id.btn_digit_2:
                case R.id.btn_digit_3:
                case R.id.btn_digit_4:
                case R.id.btn_digit_5:
                case R.id.btn_digit_6:
                case R.id.btn_digit_7:
                case R.id.btn_digit_8:
                case R.id.btn_digit_9:
                case R.id.btn_digit_0:
                    // An empty field takes the digit as its whole content. Otherwise the digit is
                    // inserted at the cursor, for example "12" with the cursor at 1 becomes "132"
                    // with the cursor at 2.
                    if (accountEdit3.getText().length() == 0) {
                        accountEdit3.setText(value);
                        accountEdit3.setSelection(accountEdit3.getText().length());
                    } else {
                        if (null != value) {
                            String text = accountEdit3.getText().toString();
                            int index = accountEdit3.getSelectionStart();
                            StringBuffer sb = new StringBuffer(text.trim());
                            sb.insert(index, value);
                            accountEdit3.setText(sb.toString());
                            Selection.setSelection(accountEdit3.getText(), index + 1);
                        }
                    }
                    break;
                // Switching to letters hides the password digit popup and shows the password
                // letter keyboard at the same bottom-centre anchor.
                case R.id.btn_digit_ABC:
                    if (null != digitKeyboard3) {
                        digitKeyboard3.dismiss();
                    }
                    if (null == passwordLetterKeyBoard) {
                        passwordLetterKeyBoard = new PbStockZMKeyBoard(activity, passwordKeyListener, accountEdit3, true);
                    }
                    else {
                        passwordLetterKeyBoard.setEditText(accountEdit3);
                    }

                    passwordLetterKeyBoard.setOutsideTouchable(true);
                    passwordLetterKeyBoard.setFocusable(false);
                    View accountLLayoutView = rootView.findViewById(R.id.llayout_trade_login);
                    passwordLetterKeyBoard.showAtLocation(accountLLayoutView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.btn_digit_del:
                    // This follows the same delete rule as the letter keyboard's delete key, so
                    // both keyboards edit the field the same way.
                    if (accountEdit3.getText().length() > 0) {
                        String text = accountEdit3.getText().toString();
                        int index = accountEdit3.getSelectionStart();
                        if (index > 0) {
                            StringBuffer sb = new StringBuffer(text.trim());
                            sb.delete(index - 1, index);
                            accountEdit3.setText(sb.toString());
                            Selection.setSelection(accountEdit3.getText(), index - 1);
                        }
                    }
                    break;
            }
        }
    };
}
