package com.galrero.pbmobile.trade;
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

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    /** Keyboard **/
    private String password;
    public PbSymbolKeyboard symbolKeyboard2;
    public PbDigitKeyboard digitKeyboard;
    public PbABCKeyboard abcKeyboard;
    private boolean passwordVisible = false;

    private EditText accountEdit;
    private View rootView;

    /**
     * Single click handler shared by the letter, digit and symbol keyboards. Character keys append
     * to password and echo either the key text or "●" into accountEdit, depending on
     * passwordVisible.
     */
    private View.OnClickListener keyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Button tmp;
            int id = v.getId();
            switch (id){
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
                case R.id.digit_btn_wh:
                case R.id.digit_btn_th:
                case R.id.digit_btn_mh:
                case R.id.digit_btn_aide:
                case R.id.digit_btn_stop:
                case R.id.digit_btn_comma:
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
                case R.id.digit_btn_fx:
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
                    // Every id in this group is a Button whose label is the character to type, so
                    // the text is read straight from the button.
                    tmp = (Button) v;
                    String vskey = tmp.getText().toString();
                    // An empty field restarts the stored text: password is replaced, not appended
                    // to, so it stays in step with what is shown.
                    if (accountEdit.getText().length() == 0) {
                        password = vskey;
                        // When hidden, each typed character shows as one "●", so the field length
                        // always equals password length.
                        if (passwordVisible) {
                            accountEdit.setText(vskey);
                        } else {
                            accountEdit.setText("●");
                        }
                        // Keeps the cursor at the end after setText so later input lands after the
                        // last character.
                        accountEdit.setSelection(accountEdit.getText().length());
                    }else if (vskey != null) {
                        String todisplay = accountEdit.getText().toString();
                        if (!passwordVisible) {
                            todisplay = todisplay + "●";
                        } else {
                            todisplay = todisplay + vskey;
                        }
                        // The real characters live only in password; the field may hold only "●"
                        // marks, so the two must grow one character at a time together.
                        password += vskey;
                        accountEdit.setText(todisplay);
                        accountEdit.setSelection(accountEdit.getText().length());
                    }
                    break;
                case R.id.digit_btn_delete:
                case R.id.fh_btn_delete:
                case R.id.zm_btn_delete:
                    if (accountEdit.getText().length() > 0) {
                        String todisplay = accountEdit.getText().toString();
                        // Removes the last shown character; with the length check above, an empty
                        // field is left untouched.
                        todisplay = todisplay.substring(0, todisplay.length() - 1);
                        // Both strings shrink by one together. If password is already empty while
                        // the field is not, the field is cleared so the two do not drift apart.
                        if (password.length() > 0) {
                            password = password.substring(0, password.length() - 1);
                            accountEdit.setText(todisplay);
                            accountEdit.setSelection(accountEdit.getText().length());
                        }else{
                            accountEdit.setText("");
                        }
                    }
                    break;
                // Switching keyboards dismisses the current one first so only one panel is shown
                // at a time.
                case R.id.btn_fh_123:
                    if (PbTradeLoginFragment.this.symbolKeyboard2 != null) {
                        PbTradeLoginFragment.this.symbolKeyboard2.dismiss();
                    }

                    // Each keyboard is built once and reused; on reuse it is pointed at
                    // accountEdit again instead of being rebuilt.
                    if (PbTradeLoginFragment.this.digitKeyboard == null) {
                        PbTradeLoginFragment.this.digitKeyboard = new PbDigitKeyboard(activity, PbTradeLoginFragment.this.keyClickListener, accountEdit);
                        PbTradeLoginFragment.this.initKeyboard(PbTradeLoginFragment.this.digitKeyboard);
                    } else {
                        PbTradeLoginFragment.this.digitKeyboard.setEditText(accountEdit);
                    }

                    // Outside touches close the panel, and it stays unfocusable so the edit field
                    // keeps focus and the system keyboard is not raised.
                    PbTradeLoginFragment.this.digitKeyboard.setOutsideTouchable(true);
                    PbTradeLoginFragment.this.digitKeyboard.setFocusable(false);
                    // Anchored to the login layout at the bottom centre, with no offset.
                    PbTradeLoginFragment.this.digitKeyboard.showAtLocation(PbTradeLoginFragment.this.rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // The letter keyboard's "ABC" key leads to the symbol keyboard.
                case R.id.btn_zm_ABC:
                    if (PbTradeLoginFragment.this.abcKeyboard != null){
                        PbTradeLoginFragment.this.abcKeyboard.dismiss();
                    }
                    if (PbTradeLoginFragment.this.symbolKeyboard2 == null){
                        PbTradeLoginFragment.this.symbolKeyboard2 = new PbSymbolKeyboard(activity, PbTradeLoginFragment.this.keyClickListener, accountEdit);
                        PbTradeLoginFragment.this.initKeyboard(PbTradeLoginFragment.this.symbolKeyboard2);
                    }else{
                        PbTradeLoginFragment.this.symbolKeyboard2.setEditText(accountEdit);
                    }
                    // set outside click the pick window disapper, ture dissappear,false no dissapper.
                    PbTradeLoginFragment.this.symbolKeyboard2.setOutsideTouchable(true);
                    //set the pick window focusing or not
                    PbTradeLoginFragment.this.symbolKeyboard2.setFocusable(false);
                    PbTradeLoginFragment.this.symbolKeyboard2.showAtLocation(PbTradeLoginFragment.this.rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // The symbol keyboard's "ABC" key returns to the letter keyboard.
                case R.id.btn_fh_ABC:
                    if (PbTradeLoginFragment.this.symbolKeyboard2 != null) {
                        PbTradeLoginFragment.this.symbolKeyboard2.dismiss();
                    }
                    if (PbTradeLoginFragment.this.abcKeyboard == null) {
                        PbTradeLoginFragment.this.abcKeyboard = new PbABCKeyboard(activity, PbTradeLoginFragment.this.keyClickListener, accountEdit);
                        PbTradeLoginFragment.this.initKeyboard(PbTradeLoginFragment.this.abcKeyboard);
                    } else {
                        PbTradeLoginFragment.this.abcKeyboard.setEditText(accountEdit);
                    }

                    PbTradeLoginFragment.this.abcKeyboard.setOutsideTouchable(true);
                    PbTradeLoginFragment.this.abcKeyboard.setFocusable(false);
                    PbTradeLoginFragment.this.abcKeyboard.showAtLocation(PbTradeLoginFragment.this.rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // The digit keyboard's "abc" key returns to the letter keyboard.
                case R.id.digit_btn_abc:
                    if (PbTradeLoginFragment.this.digitKeyboard != null){
                        PbTradeLoginFragment.this.digitKeyboard.dismiss();
                    }
                    if (PbTradeLoginFragment.this.abcKeyboard == null){
                        PbTradeLoginFragment.this.abcKeyboard = new PbABCKeyboard(activity, PbTradeLoginFragment.this.keyClickListener, accountEdit);
                        PbTradeLoginFragment.this.initKeyboard(PbTradeLoginFragment.this.abcKeyboard);
                    }else{
                        PbTradeLoginFragment.this.abcKeyboard.setEditText(accountEdit);
                    }

                    // set outside click the pick window disapper, ture dissappear,false no dissapper.
                    PbTradeLoginFragment.this.abcKeyboard.setOutsideTouchable(true);
                    //set the pick window focusing or not
                    PbTradeLoginFragment.this.abcKeyboard.setFocusable(false);
                    PbTradeLoginFragment.this.abcKeyboard.showAtLocation(PbTradeLoginFragment.this.rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // The digit keyboard's add key opens the symbol keyboard.
                case R.id.digit_btn_add:
                    if (PbTradeLoginFragment.this.digitKeyboard != null) {
                        PbTradeLoginFragment.this.digitKeyboard.dismiss();
                    }

                    if (PbTradeLoginFragment.this.symbolKeyboard2 == null) {
                        PbTradeLoginFragment.this.symbolKeyboard2 = new PbSymbolKeyboard(activity, PbTradeLoginFragment.this.keyClickListener, accountEdit);
                        PbTradeLoginFragment.this.initKeyboard(PbTradeLoginFragment.this.symbolKeyboard2);
                    } else {
                        PbTradeLoginFragment.this.symbolKeyboard2.setEditText(accountEdit);
                    }

                    PbTradeLoginFragment.this.symbolKeyboard2.setOutsideTouchable(true);
                    PbTradeLoginFragment.this.symbolKeyboard2.setFocusable(false);
                    PbTradeLoginFragment.this.symbolKeyboard2.showAtLocation(PbTradeLoginFragment.this.rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // The letter keyboard's "123" key opens the digit keyboard.
                case R.id.btn_zm_123:
                    if (PbTradeLoginFragment.this.abcKeyboard != null) {
                        PbTradeLoginFragment.this.abcKeyboard.dismiss();
                    }

                    if (PbTradeLoginFragment.this.digitKeyboard == null) {
                        PbTradeLoginFragment.this.digitKeyboard = new PbDigitKeyboard(activity, PbTradeLoginFragment.this.keyClickListener, accountEdit);
                        PbTradeLoginFragment.this.initKeyboard(PbTradeLoginFragment.this.digitKeyboard);
                    } else {
                        PbTradeLoginFragment.this.digitKeyboard.setEditText(accountEdit);
                    }
                    PbTradeLoginFragment.this.digitKeyboard.setOutsideTouchable(true);
                    PbTradeLoginFragment.this.digitKeyboard.setFocusable(false);
                    PbTradeLoginFragment.this.digitKeyboard.showAtLocation(PbTradeLoginFragment.this.rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // The finish key is only on the letter keyboard, which has been created by the
                // time it can be pressed.
                case R.id.zm_btn_finish:
                    PbTradeLoginFragment.this.abcKeyboard.dismiss();
                    break;
                // Space follows the same rules as a character key, with " " as the character.
                case R.id.zm_btn_space:
                    if (accountEdit.getText().length() == 0) {
                        password =  " ";
                        if(passwordVisible)
                            accountEdit.setText(" ");
                        else
                            accountEdit.setText("●");
                        accountEdit.setSelection(accountEdit.getText().length());
                    }else if (" " != null || " " == " ") {
                        String todisplay = accountEdit.getText().toString();
                        if (!passwordVisible) {
                            todisplay = todisplay + "●";
                        } else {
                            todisplay = todisplay + " ";
                        }
                        password += " ";
                        accountEdit.setText(todisplay);
                        accountEdit.setSelection(accountEdit.getText().length());
                    }
                    break;
                // Same space handling for the digit keyboard.
                case R.id.digit_btn_Space:
                    if (accountEdit.getText().length() == 0) {
                        password = " ";
                        if (passwordVisible) {
                            accountEdit.setText(" ");
                        } else {
                            accountEdit.setText("●");
                        }
                        accountEdit.setSelection(accountEdit.getText().length());
                    }else if (" " != null || " " == " ") {
                        String todisplay = accountEdit.getText().toString();
                        if (!passwordVisible) {
                            todisplay = todisplay + "●";
                        } else {
                            todisplay = todisplay + " ";
                        }

                        password += " ";
                        accountEdit.setText(todisplay);
                        accountEdit.setSelection(accountEdit.getText().length());
                    }
                    break;
                // Reached only from the digit keyboard, so digitKeyboard exists here.
                case R.id.digit_btn_finish:
                    PbTradeLoginFragment.this.digitKeyboard.dismiss();
                    break;
                // Reached only from the symbol keyboard, so symbolKeyboard2 exists here.
                case R.id.fh_btn_finish:
                    PbTradeLoginFragment.this.symbolKeyboard2.dismiss();
                    break;
                // Same space handling for the symbol keyboard.
                case R.id.fh_btn_space:
                    if (accountEdit.getText().length() == 0) {
                        password =  " ";
                        if(passwordVisible)
                            accountEdit.setText(" ");
                        else
                            accountEdit.setText("●");
                        accountEdit.setSelection(accountEdit.getText().length());
                    }else if (" " != null || " " == " ") {
                        String todisplay = accountEdit.getText().toString();
                        if (!passwordVisible) {
                            todisplay = todisplay + "●";
                        } else {
                            todisplay = todisplay + " ";
                        }
                        password += " ";
                        accountEdit.setText(todisplay);
                        accountEdit.setSelection(accountEdit.getText().length());
                    }
                    break;
                // Ids not listed, including any other keyboard keys, are ignored.
                default:
                    break;
            }
        }

    };
}
