package com.galrero.pbmobile.trade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;

// Trade order fragment; the key handlers below serve the price, count, code and digit keyboards
// and the fok/fak switches.
public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener
{
    public final static int PRICE_OPPONENT = 0;
    public final static int MODE_NEUTRAL   = 2;
    public final static int MODE_3   = 3;

    private TextView codeNameText;
    private TextView infoText1;
    private PbAutoScaleTextView priceText;
    private EditText priceEdit;
    private View  addPriceButton;
    private View limitPriceUpView;
    private PbQHOrderCountKeyBoard countKeyBoard;
    private PbQQCodePriceKeyBoard priceKeyBoard;
    private PbStockDigitKeyBoard digitKeyBoard;
    private PbStockZMKeyBoard letterKeyBoard;
    private EditText amountEdit;
    private PbQqSJPopWindow popWindow;
    public boolean fokChecked = false;
    public boolean fakChecked = false;

    private int orderMode = -1;
    private boolean chaoyiEnabled = false;

    @Override
    public void onFragmentCreate(Bundle savedInstanceState)
    {
        super.onFragmentCreate(savedInstanceState);
    }

    @Override
    public View onFragmentCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onFragmentCreateView(inflater, container, savedInstanceState);
    }

    private View.OnClickListener priceKeyListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.btn_price_duishoujia:
                    // Each preset price key sets the mode, shows its label from TYPE2_LABELS at
                    // the same index (0, 1, 2), then refreshes and schedules a price check after
                    // 100 ms.
                    setOrderMode(PRICE_OPPONENT);
                    updateOrderPrice(  PbQqSJPopWindow.TYPE2_LABELS[0]);
                    onPriceChanged();
                    clearPriceLabels();
                    schedulePriceCheck(100);//延迟检查
                    break;
                case R.id.btn_price_zuixinjia:
                    setOrderMode(1);
                    updateOrderPrice(  PbQqSJPopWindow.TYPE2_LABELS[1]);
                    onPriceChanged();
                    clearPriceLabels();
                    schedulePriceCheck(100);//延迟检查
                    break;
                case R.id.btn_price_guadanjia:
                    setOrderMode(MODE_NEUTRAL);
                    updateOrderPrice(  PbQqSJPopWindow.TYPE2_LABELS[2]);
                    onPriceChanged();
                    clearPriceLabels();
                    schedulePriceCheck(100);//延迟检查
                    break;
                case R.id.btn_price_chaojia:
                    // The super-price key does nothing while the keyboard reports it disabled.
                    if(priceKeyBoard.isChaojiaEnabled() == false) return;
                        // Once set, chaoyiEnabled is not cleared by any key in this listener, so
                        // later digits keep replacing rather than appending.
                        if(!chaoyiEnabled)
                        {
                            chaoyiEnabled = true;
                        }
                    // The super-price key reuses the current mode's label, so it relies on
                    // orderMode being a valid index into TYPE2_LABELS; after a typed digit, point,
                    // delete or clear orderMode is -1 and this lookup would be out of range.
                    updateOrderPrice(PbQqSJPopWindow.TYPE2_LABELS[orderMode]);
                    onPriceChanged();
                    clearPriceLabels();
                    schedulePriceCheck(100);//延迟检查
                    break;
                case R.id.btn_price_0:
                case R.id.btn_price_1:
                case R.id.btn_price_2:
                case R.id.btn_price_3:
                case R.id.btn_price_4:
                case R.id.btn_price_5:
                case R.id.btn_price_6:
                case R.id.btn_price_7:
                case R.id.btn_price_8:
                case R.id.btn_price_9:
                    String priceTxt = ((Button)view).getText().toString();
                    // Digits append only when the field already holds typed text (mode -1 and
                    // super-price off); if a mode label or super-price is showing, the first digit
                    // replaces it. Example: field "12" in mode -1, key "3" gives "123"; field
                    // showing a mode label, key "3" gives "3".
                    if((priceEdit.getText().length()!=0) && (orderMode == -1) && (!chaoyiEnabled))
                    {
                        if (priceTxt != null)
                        {
                            String edtTxt = priceEdit.getText().toString() + priceTxt;
                            priceEdit.setText(edtTxt);
                        }
                    }
                    else
                    {
                        priceEdit.setText(priceTxt);
                    }
                    // Typing a digit leaves any preset price mode, so both the view state and the
                    // field go back to -1, which later keys read as "append to typed text".
                    setOrderMode(-1);
                    orderMode = -1;
                    // A typed price is a limit order, so the info line, the popup selection and
                    // the price-step buttons are reset to the limit-price state here.
                    infoText1.setText(activity.getResources().getString(R.string.IDS_QHXianJiaWeitTuo));
                    if(popWindow!=null)
                    {
                        popWindow.setSelection(0);
                        if(popWindow.isShowing())
                        {
                            popWindow.dismiss();
                        }
                    }
                    limitPriceUpView.setEnabled(true);
                    addPriceButton.setEnabled(true);
                    onPriceChanged();
                    clearPriceLabels();
                    schedulePriceCheck(100);//延迟检查
                    break;

                case R.id.btn_price_point:
                    String pointTxt = ((Button)view).getText().toString();
                    // The point key follows the same append-or-replace rule as the digits; it does
                    // not check for an existing point, so "1.2" plus "." gives "1.2.".
                    if((priceEdit.getText().length()!=0) && (orderMode == -1) && (!chaoyiEnabled))
                    {
                        if (pointTxt != null)
                        {
                            String edtTxt = priceEdit.getText().toString() + pointTxt;
                            priceEdit.setText(edtTxt);
                        }
                    }
                    else
                    {
                        priceEdit.setText(pointTxt);
                    }
                    setOrderMode(-1);
                    orderMode = -1;
                    onPriceChanged();
                    clearPriceLabels();
                    schedulePriceCheck(100);//延迟检查
                    break;

                case R.id.btn_price_del:
                    // Delete trims one character only from typed text; over a mode label or
                    // super-price it empties the whole field, since trimming a label would leave a
                    // partial label.
                    if((orderMode == -1) && (chaoyiEnabled == false))
                    {
                        if(priceEdit.getText().length() > 0)
                        {
                            String edtTxt = priceEdit.getText().toString();
                            // Guarded by the length check above, so substring never gets a
                            // negative end on an empty field.
                            edtTxt = edtTxt.substring(0, edtTxt.length() - 1);
                            priceEdit.setText(edtTxt);
                        }
                    }
                    else
                    {
                        // Whichever branch ran, the field now holds plain typed text or nothing,
                        // so the mode is reset just below.
                        priceEdit.setText("");
                    }
                    setOrderMode(-1);
                    orderMode = -1;
                    onPriceChanged();
                    clearPriceLabels();
                    schedulePriceCheck(100);//延迟检查
                    break;

                case R.id.btn_price_wc:
                    priceKeyBoard.dismiss();
                    break;

                case R.id.btn_price_clear:
                    priceEdit.setText("");
                    orderMode = -1;
                    setOrderMode(-1);
                    onPriceChanged();
                    clearPriceLabels();
                    schedulePriceCheck(100);//延迟检查
                    break;

                case R.id.btn_count_0:
                case R.id.btn_count_1:
                case R.id.btn_count_2:
                case R.id.btn_count_3:
                case R.id.btn_count_4:
                case R.id.btn_count_5:
                case R.id.btn_count_6:
                case R.id.btn_count_7:
                case R.id.btn_count_8:
                case R.id.btn_count_9:
                case R.id.btn_count_00:
                    String amountTxt = ((Button)view).getText().toString();
                    // Count keys always append, including "00"; there is no leading-zero or length
                    // limit here, so "0" then "00" gives "000".
                    if (amountTxt != null)
                    {
                        String edtTxt = amountEdit.getText().toString() + amountTxt;
                        amountEdit.setText(edtTxt);
                    }
                    break;

                // The four preset count keys replace the amount with a stored value; if nothing is
                // stored the defaults are 5, 10, 15 and 20.
                case R.id.btn_count_first://默认第1等分
                    int setCount1 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count1_gjs", 5);
                    String amountTxtf = String.valueOf(setCount1);
                    // String.valueOf on an int never returns null, so this check always passes.
                    if (amountTxtf != null)
                    {
                        amountEdit.setText(amountTxtf);
                    }
                    break;
                case R.id.btn_count_second://默认第2等分
                    int setCount2 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count2_gjs", 10);
                    String amountTxts = String.valueOf(setCount2);
                    if (amountTxts != null)
                    {
                        amountEdit.setText(amountTxts);
                    }
                    break;
                case R.id.btn_count_third://默认第3等分
                    int setCount3 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count3_gjs", 15);
                    String amountTxtt = String.valueOf(setCount3);
                    if (amountTxtt != null)
                    {
                        amountEdit.setText(amountTxtt);
                    }
                    break;
                case R.id.btn_count_fourth://默认第4等分
                    int setCount4 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count4_gjs", 20);
                    String amountTxtfo = String.valueOf(setCount4);
                    if (amountTxtfo != null)
                    {
                        amountEdit.setText(amountTxtfo);
                    }
                    break;

                case R.id.btn_count_wc:
                    countKeyBoard.dismiss();
                    break;

                case R.id.btn_count_del:
                    // Only trims when text exists, so an empty amount is left as is.
                    if(amountEdit.getText().length() > 0)
                    {
                        String amEdtTxt = amountEdit.getText().toString();
                        amEdtTxt = amEdtTxt.substring(0, amEdtTxt.length() - 1);
                        amountEdit.setText(amEdtTxt);
                    }
                    break;

                case R.id.btn_count_clear:
                    amountEdit.setText("");
                    break;

                case R.id.pb_key_fok:
                    // FOK and FAK are mutually exclusive: turning one on turns the other off and
                    // updates its indicator; pressing an active one only turns it off.
                    if (fokChecked) {
                        fokChecked = false;
                    } else {
                        fokChecked = true;
                        fakChecked = false;
                        setFakVisible(fakChecked);
                    }
                    setFokVisible(fokChecked);
                    break;

                case R.id.pb_key_fak:
                    if (fakChecked) {
                        fakChecked = false;
                    } else {
                        fakChecked = true;
                        fokChecked = false;
                        setFokVisible(fokChecked);
                    }
                    setFakVisible(fakChecked);

                    break;
                default:

                    break;

            }
        }
    };

    private View.OnClickListener codeKeyListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            String amountTxt;
            switch (view.getId())
            {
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
                    amountTxt = ((Button)view).getText().toString();
                    // Letters, space and digits all append to the code text, or set it when empty;
                    // the append branch is the same result as setting, so both paths end with the
                    // text plus the key.
                    if(codeNameText.getText().length()==0)
                    {
                        codeNameText.setText(amountTxt);
                    }
                    else
                    {
                        if (amountTxt != null)
                        {
                            String edtTxt = codeNameText.getText().toString() + amountTxt;
                            codeNameText.setText(edtTxt);
                        }
                    }
                    break;

                case R.id.btn_zm_space:
                    amountTxt = ((Button)view).getText().toString();
                    if(codeNameText.getText().length()==0)
                    {
                        codeNameText.setText(amountTxt);
                    }
                    else
                    {
                        if (amountTxt != null)
                        {
                            String edtTxt = codeNameText.getText().toString() + amountTxt;
                            codeNameText.setText(edtTxt);
                        }
                    }
                    break;

                // Switching to digits and confirming both only dismiss the letter keyboard here.
                case R.id.btn_zm_123:
                    letterKeyBoard.dismiss();
                    break;

                case R.id.btn_zm_confirm:
                    letterKeyBoard.dismiss();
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
                    // The plain digit keys are read as TextView while the other keys are cast to
                    // Button, so these keys only need to be TextViews.
                    amountTxt = ((TextView)view).getText().toString();
                    if(codeNameText.getText().length()==0)
                    {
                        codeNameText.setText(amountTxt);
                    }
                    else
                    {
                        if (amountTxt != null)
                        {
                            String edtTxt = codeNameText.getText().toString() + amountTxt;
                            codeNameText.setText(edtTxt);
                        }
                    }
                    break;

                // Prefix keys append their whole label, so several characters may be added at
                // once.
                case R.id.btn_digit_000:
                case R.id.btn_digit_300:
                case R.id.btn_digit_600:
                case R.id.btn_digit_601:
                case R.id.btn_digit_002:
                    amountTxt = ((Button)view).getText().toString();
                    if(codeNameText.getText().length()==0)
                    {
                        codeNameText.setText(amountTxt);
                    }
                    else
                    {
                        if (amountTxt != null)
                        {
                            String edtTxt = codeNameText.getText().toString() + amountTxt;
                            codeNameText.setText(edtTxt);
                        }
                    }
                    break;

                case R.id.btn_digit_ABC:
                    digitKeyBoard.dismiss();
                    break;

                case R.id.btn_digit_confirm:
                    digitKeyBoard.dismiss();
                    break;

                case R.id.btn_digit_clear:
                    // Clearing the code empties it in one step; there is no single-character
                    // delete on the code keyboards.
                    if(codeNameText.getText().length() > 0)
                    {
                        codeNameText.setText("");
                    }
                    break;

                default:
                    break;

            }
        }
    };
}
