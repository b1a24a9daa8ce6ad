package com.galrero.pbmobile.trade;

import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.keyboard.PbABCKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbSymbolKeyboard;

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View rootView;

    private LinearLayout llayoutTypeSelector;

    private EditText commPwdInput;
    private EditText focusedEditText;
    private int keyboardOffset;
    private int originalScrollY;

    public PbDigitKeyboard commPwdKeyboard;
    public PbSymbolKeyboard symbolKeyboard;
    public PbABCKeyboard abcKeyboard4;

    /**
     * One listener serves the digit, letter and symbol keyboards. Every key edits commPwdInput,
     * whichever keyboard is showing, so a new keyboard must be built with this listener and bound
     * to the same field.
     */
    private View.OnClickListener keyboardKeyListener =new View.OnClickListener() {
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
                case R.id.digit_btn_comma:
                case R.id.digit_btn_stop:
                case R.id.digit_btn_wh:
                case R.id.digit_btn_th:
                case R.id.digit_btn_fx:
                case R.id.digit_btn_mh:
                case R.id.digit_btn_aide: {
                    Button btn = (Button) v;
                    String str = btn.getText().toString();

                    // An empty field is replaced outright and the caret put at the end. This skips
                    // reading a selection that may not yet be placed in text that was never
                    // edited.
                    if (commPwdInput.getText().length() == 0) {
                        commPwdInput.setText(str);
                        commPwdInput.setSelection(commPwdInput.getText().length());
                        break;
                    }

                    // A switch with only a default branch, so every label is inserted as typed.
                    // Labels that need special handling would get their own cases here.
                    switch (str) {
                        default:
                            if (null != str) {
                                String editText = commPwdInput.getText().toString();
                                // Text goes in at the selection start, not appended. For example,
                                // "ab" with the caret at 1 and "5" pressed gives "a5b" with the
                                // caret at 2.
                                int sel = commPwdInput.getSelectionStart();
                                StringBuffer nb = new StringBuffer(editText).insert(sel, str);
                                commPwdInput.setText(nb.toString());
                                // The caret moves forward by one position, which matches
                                // single-character key labels.
                                Selection.setSelection(commPwdInput.getText(), sel + 1);
                            }
                            break;
                    }
                }
                break;
                // Switching to letters dismisses the digit keyboard first, so only one popup is
                // shown at a time.
                case R.id.digit_btn_abc: {
                    if (null != commPwdKeyboard) {
                        commPwdKeyboard.dismiss();
                    }
                    // Each keyboard is built on first use only and reused afterwards. A reused one
                    // is rebound to commPwdInput in case the field it held has changed.
                    if (null == abcKeyboard4) {
                        abcKeyboard4 = new PbABCKeyboard(activity, keyboardKeyListener, commPwdInput);
                        attachKeyboard(abcKeyboard4);
                    } else {
                        abcKeyboard4.setEditText(commPwdInput);
                    }
                    // A non-focusable popup leaves input focus with the EditText beneath, so its
                    // caret and selection stay live while keys are pressed. Outside-touchable lets
                    // the popup see touches outside its bounds.
                    abcKeyboard4.setOutsideTouchable(true);
                    abcKeyboard4.setFocusable(false);
                    // Anchored to the login layout and shown along the bottom edge, centred
                    // horizontally, with no offset.
                    abcKeyboard4.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                            0);
                }
                break;
                // Backspace removes the character just before the caret. For example, "abc" with
                // the caret at 2 becomes "ac" with the caret at 1. With the caret at 0 nothing
                // changes, and an empty field is left alone.
                case R.id.digit_btn_delete: {
                    if (commPwdInput.getText().length() > 0) {
                        String editText = commPwdInput.getText().toString();
                        int sel = commPwdInput.getSelectionStart();
                        if (sel > 0) {
                            StringBuffer nb = new StringBuffer(editText).delete(sel - 1, sel);
                            commPwdInput.setText(nb.toString());
                            Selection.setSelection(commPwdInput.getText(), sel - 1);
                        }
                    }
                }
                break;
                // The "add" key on the digit keyboard swaps it for the symbol keyboard, following
                // the same dismiss, create-or-rebind, show steps as the other switches.
                case R.id.digit_btn_add: {
                    if (null != commPwdKeyboard) {
                        commPwdKeyboard.dismiss();
                    }
                    if (null == symbolKeyboard) {
                        symbolKeyboard = new PbSymbolKeyboard(activity, keyboardKeyListener, commPwdInput);
                        attachKeyboard(symbolKeyboard);
                    } else {
                        symbolKeyboard.setEditText(commPwdInput);
                    }
                    symbolKeyboard.setOutsideTouchable(true);
                    symbolKeyboard.setFocusable(false);
                    symbolKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
                // Space follows the same rules as a character key: it fills an empty field,
                // otherwise it goes in at the caret, which then moves past it.
                case R.id.digit_btn_Space: {
                    if (commPwdInput.getText().length() == 0) {
                        commPwdInput.setText(" ");
                        commPwdInput.setSelection(commPwdInput.getText().length());
                        break;
                    }
                    if (" " != null || " " == " ") {
                        String editText = commPwdInput.getText().toString();
                        int sel = commPwdInput.getSelectionStart();
                        StringBuffer nb = new StringBuffer(editText).insert(sel, " ");
                        commPwdInput.setText(nb.toString());
                        if (" " == "") {
                            Selection.setSelection(commPwdInput.getText(), sel);
                        } else {
                            Selection.setSelection(commPwdInput.getText(), sel + 1);
                        }
                    }
                }
                break;
                case R.id.digit_btn_finish: {
                    commPwdKeyboard.dismiss();
                }
                break;

                // Letter keys on the ABC keyboard. Insertion behaves exactly as for the digit keys
                // above.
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
                case R.id.btn_zm_m: {
                    Button btn = (Button) v;
                    String str = btn.getText().toString();

                    if (commPwdInput.getText().length() == 0) {
                        commPwdInput.setText(str);
                        commPwdInput.setSelection(commPwdInput.getText().length());
                        break;
                    }

                    switch (str) {
                        default:
                            if (null != str) {
                                String editText = commPwdInput.getText().toString();
                                int sel = commPwdInput.getSelectionStart();
                                StringBuffer nb = new StringBuffer(editText).insert(sel, str);
                                commPwdInput.setText(nb.toString());
                                Selection.setSelection(commPwdInput.getText(), sel + 1);
                            }
                            break;
                    }
                }
                break;
                // On the ABC keyboard this key opens the symbol keyboard, and the ABC popup is
                // dismissed first.
                case R.id.btn_zm_ABC: {
                    if (null != abcKeyboard4) {
                        abcKeyboard4.dismiss();
                    }
                    if (null == symbolKeyboard) {
                        symbolKeyboard = new PbSymbolKeyboard(activity, keyboardKeyListener, commPwdInput);
                        attachKeyboard(symbolKeyboard);
                    } else {
                        symbolKeyboard.setEditText(commPwdInput);
                    }
                    symbolKeyboard.setOutsideTouchable(true);
                    symbolKeyboard.setFocusable(false);
                    symbolKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
                // Returns from letters to the digit keyboard, which is created here if letters
                // were reached some other way.
                case R.id.btn_zm_123: {
                    if (null != abcKeyboard4) {
                        abcKeyboard4.dismiss();
                    }
                    if (null == commPwdKeyboard) {
                        commPwdKeyboard = new PbDigitKeyboard(activity, keyboardKeyListener, commPwdInput);
                        attachKeyboard(commPwdKeyboard);
                    } else {
                        commPwdKeyboard.setEditText(commPwdInput);
                    }
                    commPwdKeyboard.setOutsideTouchable(true);
                    commPwdKeyboard.setFocusable(false);
                    commPwdKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
                // Same backspace rule as the digit keyboard: one character before the caret, and
                // only when the caret is past 0.
                case R.id.zm_btn_delete: {
                    if (commPwdInput.getText().length() > 0) {
                        String editText = commPwdInput.getText().toString();
                        int sel = commPwdInput.getSelectionStart();
                        if (sel > 0) {
                            StringBuffer nb = new StringBuffer(editText).delete(sel - 1, sel);
                            commPwdInput.setText(nb.toString());
                            Selection.setSelection(commPwdInput.getText(), sel - 1);
                        }
                    }
                }
                break;
                case R.id.zm_btn_space: {
                    if (commPwdInput.getText().length() == 0) {
                        commPwdInput.setText(" ");
                        commPwdInput.setSelection(commPwdInput.getText().length());
                        break;
                    }
                    if (" " != null || " " == " ") {
                        String editText = commPwdInput.getText().toString();
                        int sel = commPwdInput.getSelectionStart();
                        StringBuffer nb = new StringBuffer(editText).insert(sel, " ");
                        commPwdInput.setText(nb.toString());
                        if (" " == "") {
                            Selection.setSelection(commPwdInput.getText(), sel);
                        } else {
                            Selection.setSelection(commPwdInput.getText(), sel + 1);
                        }
                    }
                }
                break;
                case R.id.zm_btn_finish: {
                    abcKeyboard4.dismiss();
                }
                break;

                // Symbol-keyboard keys. Their button text, not the id, decides what is inserted.
                case R.id.btn_fh_1:
                case R.id.btn_fh_2:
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
                case R.id.btn_fh_z: {
                    Button btn = (Button) v;
                    String str = btn.getText().toString();

                    if (commPwdInput.getText().length() == 0) {
                        commPwdInput.setText(str);
                        commPwdInput.setSelection(commPwdInput.getText().length());
                        break;
                    }

                    switch (str) {
                        default:
                            if (null != str) {
                                String editText = commPwdInput.getText().toString();
                                int sel = commPwdInput.getSelectionStart();
                                StringBuffer nb = new StringBuffer(editText).insert(sel, str);
                                commPwdInput.setText(nb.toString());
                                Selection.setSelection(commPwdInput.getText(), sel + 1);
                            }
                            break;
                    }
                }
                break;
                // Leaving the symbol keyboard for letters dismisses the symbol popup before the
                // ABC one is shown.
                case R.id.btn_fh_ABC: {
                    if (null != symbolKeyboard) {
                        symbolKeyboard.dismiss();
                    }
                    if (null == abcKeyboard4) {
                        abcKeyboard4 = new PbABCKeyboard(activity, keyboardKeyListener, commPwdInput);
                        attachKeyboard(abcKeyboard4);
                    } else {
                        abcKeyboard4.setEditText(commPwdInput);
                    }
                    abcKeyboard4.setOutsideTouchable(true);
                    abcKeyboard4.setFocusable(false);
                    abcKeyboard4.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
                // Leaving the symbol keyboard for digits dismisses the symbol popup before the
                // digit one is shown.
                case R.id.btn_fh_123: {
                    if (null != symbolKeyboard) {
                        symbolKeyboard.dismiss();
                    }
                    if (null == commPwdKeyboard) {
                        commPwdKeyboard = new PbDigitKeyboard(activity, keyboardKeyListener, commPwdInput);
                        attachKeyboard(commPwdKeyboard);
                    } else {
                        commPwdKeyboard.setEditText(commPwdInput);
                    }
                    commPwdKeyboard.setOutsideTouchable(true);
                    commPwdKeyboard.setFocusable(false);
                    commPwdKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
                case R.id.fh_btn_delete: {
                    if (commPwdInput.getText().length() > 0) {
                        String editText = commPwdInput.getText().toString();
                        int sel = commPwdInput.getSelectionStart();
                        if (sel > 0) {
                            StringBuffer nb = new StringBuffer(editText).delete(sel - 1, sel);
                            commPwdInput.setText(nb.toString());
                            Selection.setSelection(commPwdInput.getText(), sel - 1);
                        }
                    }
                }
                break;
                case R.id.fh_btn_space: {
                    if (commPwdInput.getText().length() == 0) {
                        commPwdInput.setText(" ");
                        commPwdInput.setSelection(commPwdInput.getText().length());
                        break;
                    }
                    if (" " != null || " " == " ") {
                        String editText = commPwdInput.getText().toString();
                        int sel = commPwdInput.getSelectionStart();
                        StringBuffer nb = new StringBuffer(editText).insert(sel, " ");
                        commPwdInput.setText(nb.toString());
                        if (" " == "") {
                            Selection.setSelection(commPwdInput.getText(), sel);
                        } else {
                            Selection.setSelection(commPwdInput.getText(), sel + 1);
                        }
                    }
                }
                break;
                case R.id.fh_btn_finish: {

                    symbolKeyboard.dismiss();
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Scrolls the type-selector layout to keyboardOffset, so the content moves up by that much
     * while a keyboard covers the lower part of the screen. keyboardOffset has to be set before
     * this is posted.
     */
    private final Runnable scrollToOffsetRunnable = new Runnable() {

        @Override
        public void run() {
            llayoutTypeSelector.scrollTo(0, keyboardOffset);
        }
    };

    /**
     * Undoes the keyboard scroll. It clears the offset and the focused field so a later scroll
     * starts from nothing, then returns to originalScrollY rather than to 0.
     */
    private final Runnable resetScrollRunnable = new Runnable() {
        @Override
        public void run() {
            keyboardOffset = 0;
            focusedEditText = null;

            llayoutTypeSelector.scrollTo(0, originalScrollY);
        }
    };

    /**
     * Posted rather than run directly, so the scroll reset happens after the current click has
     * been fully dispatched.
     */
    private View.OnClickListener resetScrollClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            handler.post(resetScrollRunnable);
        }
    };
}
