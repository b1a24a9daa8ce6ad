/*
 * Shows a popup keypad for entering an order quantity. Digit keys, a double-zero key, four
 * quick-quantity keys, delete, clear, a done key and a fixed-quantity icon all go to one
 * caller-supplied click listener. The four quick keys show quantities read from saved preferences,
 * using a separate set of keys for each type code given to the constructor. A settings icon opens
 * the keyboard settings activity with that code. Labels are re-read on each setInputText, so
 * values changed there show up once the keypad is rebound.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbTradeKeyBoradSettingActivity;

public class PbQHOrderCountKeyBoard extends PopupWindow {
    public static final int DEFAULT_MODE = 1;
    /**
     * Type code that picks which saved quick-quantity set is shown. The constructor always
     * overwrites this initial value, and it must not be null, since it is compared with
     * equalsIgnoreCase.
     */
    private String hyType = "8";


    private Context context;
    private View contentView;

    private Button[] countButtons;

    private Button button00;
    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;
    private Button fourthButton;
    private Button deleteButton;
    private Button clearButton;
    private Button wcButton;

    private ImageView fixedCountIcon;
    private ImageView settingIcon;

    private StringBuffer inputBuffer;
    private View.OnClickListener clickListener;
    private EditText editText;

    /**
     * Also re-reads the quick-quantity labels, which is how values edited in the settings activity
     * reach a keypad that already exists.
     */
    public void setInputText(EditText editText) {
        inputBuffer.setLength(0);
        inputBuffer.append(editText.getText().toString());
        this.editText = editText;
        updateCountLabels();
    }

    public PbQHOrderCountKeyBoard(String hytype,
                                  Context context, View.OnClickListener listener, EditText editText) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pb_xd_count_keyboard, null);
        clickListener = listener;
        hyType = hytype;
        setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        inputBuffer = new StringBuffer();
        this.editText = editText;
        inputBuffer.append(this.editText.getText().toString());
        initViews();
    }

    protected void initViews() {
        countButtons = new Button[10];
        // Index i resolves the id named btn_count_i from the app package, so i = 4 gives
        // btn_count_4. All ten must exist in the layout, or the listener call throws on null.
        for (int i = 0; i < countButtons.length; i++) {
            String idFmt = "btn_count_%d";
            String idStr = String.format(idFmt, i);
            int resId = context.getResources().getIdentifier(idStr, "id",
                    context.getPackageName());
            countButtons[i] = (Button) contentView.findViewById(resId);
            countButtons[i].setOnClickListener(clickListener);
        }
        button00 = (Button) contentView.findViewById(R.id.btn_count_00);

        firstButton = (Button) contentView.findViewById(R.id.btn_count_first);
        secondButton = (Button) contentView.findViewById(R.id.btn_count_second);
        thirdButton = (Button) contentView.findViewById(R.id.btn_count_third);
        fourthButton = (Button) contentView.findViewById(R.id.btn_count_fourth);
        deleteButton = (Button) contentView.findViewById(R.id.btn_count_del);
        clearButton = (Button) contentView.findViewById(R.id.btn_count_clear);
        wcButton = (Button) contentView.findViewById(R.id.btn_count_wc);

        button00.setOnClickListener(clickListener);
        firstButton.setOnClickListener(clickListener);
        secondButton.setOnClickListener(clickListener);
        thirdButton.setOnClickListener(clickListener);
        fourthButton.setOnClickListener(clickListener);
        wcButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);

        fixedCountIcon = (ImageView) contentView.findViewById(R.id.pb_key_gudingshuliang);
        settingIcon = (ImageView) contentView.findViewById(R.id.pb_key_setting);
        fixedCountIcon.setOnClickListener(clickListener);
        // Opens the settings screen with the type code under the HyType extra, so it can edit the
        // matching key set instead of going through the shared listener.
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PbTradeKeyBoradSettingActivity.class);
                intent.putExtra("HyType", hyType);
                context.startActivity(intent);
            }
        });
        // Fills the quick-quantity labels once at construction, before any rebinding.
        refresh();
    }

    private void refresh() {
        updateCountLabels();
    }
    /**
     * Picks the saved keys by type code: 8 uses set_count1 to set_count4, 6 adds the _qq suffix, 7
     * adds _gjs and 10 adds _xh. Any other code, and any key never saved, falls back to 5, 10, 15
     * and 20. The whole string must match, so 08 matches none. Example: code 6, with only
     * set_count2_qq saved as 30, labels the keys 5, 30, 15 and 20.
     */
    private void updateCountLabels() {
        int count1 = 5;
        int count2 = 10;
        int count3 = 15;
        int count4 = 20;
        if (hyType.equalsIgnoreCase("8")) {
            count1 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application", "set_count1", 5);
            count2 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application", "set_count2", 10);
            count3 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application", "set_count3", 15);
            count4 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application", "set_count4", 20);
        }
        else if ( hyType.equalsIgnoreCase("6")) {
            count1 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application", "set_count1_qq", 5);
            count2 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application", "set_count2_qq", 10);
            count3 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application", "set_count3_qq", 15);
            count4 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application", "set_count4_qq", 20);
        }
        else if ( hyType.equalsIgnoreCase("7")) {
            count1 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application", "set_count1_gjs", 5);
            count2 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application", "set_count2_gjs", 10);
            count3 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application", "set_count3_gjs", 15);
            count4 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application", "set_count4_gjs", 20);
        }
        else if ( hyType.equalsIgnoreCase("10")) {
            count1 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application", "set_count1_xh", 5);
            count2 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application", "set_count2_xh", 10);
            count3 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application", "set_count3_xh", 15);
            count4 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application", "set_count4_xh", 20);
        }
        // Each label is the count followed by a fixed unit suffix, so count1 = 5 shows 5 then the
        // suffix.
        firstButton.setText(String.format("%d手", count1));
        secondButton.setText(String.format("%d手", count2));
        thirdButton.setText(String.format("%d手", count3));
        fourthButton.setText(String.format("%d手", count4));
    }
}
