/*
 * Builds a pop-up keypad for typing an order quantity. It inflates its layout, fills the screen
 * width and sends every key and the fixed-count icon to one caller-supplied click listener, so the
 * caller decides what each press does. It keeps a copy of the bound EditText's text in a buffer,
 * which is refilled when bindEditText points it at another field. Four preset buttons are labelled
 * from integers in the application preferences, with the key set picked by hyType. The settings
 * icon opens PbTradeKeyBoradSettingActivity with that same hyType.
 */
package com.galrero.pbmobile.trade;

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

public class PbQHOrderCountKeyBoard extends PopupWindow {
    public final static int DEFAULT_TYPE = 1;

    private View contentView;
    private Context context;
    /**
     * Copy of the bound field's text. The constructor takes it, and bindEditText replaces it
     * rather than appending to it.
     */
    private StringBuffer inputBuffer;
    private EditText editText;

    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;
    private Button fourthButton;
    private Button clearButton;
    private Button delButton;
    private Button wcButton;

    private Button[] countButtons;

    /**
     * Shared by the ten digit keys, the 00, preset, done, clear and delete buttons and the
     * fixed-count icon, so the listener must tell them apart from the clicked view.
     */
    private View.OnClickListener clickListener;
    private ImageView fixedCountImage;
    private ImageView settingImage;

    /**
     * Chooses the preference keys for the preset labels and is passed on to the settings screen.
     * "8", "6", "7" and "10" each have their own keys; any other value keeps 5, 10, 15 and 20. The
     * constructor overwrites the "8" default.
     */
    private String hyType = "8";

    private Button zeroButton;

    /**
     * type and ed must be non-null: ed's text is read at once, and type is compared in
     * updateCountLabels during initButtons. clickListener and hyType are set before initButtons
     * runs, because it attaches the listener and reads hyType for the labels.
     */
    public PbQHOrderCountKeyBoard(String type, Context context, View.OnClickListener listener, EditText ed) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pb_xd_count_keyboard, null);
        clickListener = listener;
        hyType = type;
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the keypad takes input; with a background drawable set, touches outside the
        // window dismiss it.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.ActionSheetDialogAnimation);
        // ARGB 0xb0000000 is black at alpha 0xb0, that is 176 of 255, about 69 percent opaque.
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // init
        inputBuffer = new StringBuffer();
        editText = ed;
        inputBuffer.append(editText.getText().toString());
        initButtons();
    }

    /**
     * Retargets the keypad to another field. The buffer is emptied before the new text goes in, so
     * nothing from the old field is left in front of it. The preset labels are then re-read,
     * picking up values saved in settings since construction.
     */
    public void bindEditText(EditText ed) {
        inputBuffer.setLength(0);
        inputBuffer.append(ed.getText().toString());
        editText = ed;
        updateCountLabels();
    }

    /**
     * The digit keys are found by building the names btn_count_0 to btn_count_9 and resolving them
     * with getIdentifier, so the layout needs all ten ids. A missing one makes findViewById return
     * null and setOnClickListener throw.
     */
    protected void initButtons() {
        countButtons = new Button[10];
        for (int i = 0; i < 10; i++) {
            // For i = 3 this gives "btn_count_3".
            String buttonName = String.format("btn_count_%d", i);
            countButtons[i] = (Button) contentView.findViewById(context.getResources().getIdentifier(buttonName, "id", context.getPackageName()));
            countButtons[i].setOnClickListener(clickListener);
        }
        zeroButton = (Button) contentView.findViewById(R.id.btn_count_00);
        firstButton = (Button) contentView.findViewById(R.id.btn_count_first);
        secondButton = (Button) contentView.findViewById(R.id.btn_count_second);
        thirdButton = (Button) contentView.findViewById(R.id.btn_count_third);
        fourthButton = (Button) contentView.findViewById(R.id.btn_count_fourth);

        delButton = (Button) contentView.findViewById(R.id.btn_count_del);
        clearButton = (Button) contentView.findViewById(R.id.btn_count_clear);
        wcButton = (Button) contentView.findViewById(R.id.btn_count_wc);

        zeroButton.setOnClickListener(clickListener);
        firstButton.setOnClickListener(clickListener);
        secondButton.setOnClickListener(clickListener);
        thirdButton.setOnClickListener(clickListener);
        fourthButton.setOnClickListener(clickListener);
        wcButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        delButton.setOnClickListener(clickListener);

        //固定数量
        fixedCountImage = (ImageView) contentView.findViewById(R.id.pb_key_gudingshuliang);
        settingImage = (ImageView) contentView.findViewById(R.id.pb_key_setting);
        fixedCountImage.setOnClickListener(clickListener);
        // Unlike the other keys, the settings icon is handled here. It starts the settings
        // activity with the extra "HyType", so that screen edits the key set these labels read.
        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PbQHOrderCountKeyBoard.this.context, PbTradeKeyBoradSettingActivity.class);
                i.putExtra("HyType", hyType);
                context.startActivity(i);
            }
        });
        refreshCounts();
    }

    private void refreshCounts() {
        updateCountLabels();
    }

    /**
     * Starts from 5, 10, 15 and 20. For a known hyType it replaces each with the stored
     * preference, using that same number as the fallback when the key is missing. Example: hyType
     * "6" with set_count2_qq stored as 30 and nothing else stored shows 5手, 30手, 15手 and 20手.
     * Within this class this runs only from initButtons and bindEditText.
     */
    private void updateCountLabels() {
        int count1 = 5;
        int count2 = 10;
        int count3 = 15;
        int count4 = 20;

        // Compared ignoring case; a null hyType throws here.
        if (hyType.equalsIgnoreCase("8")) {
            count1 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count1", 5);
            count2 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count2", 10);
            count3 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count3", 15);
            count4 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count4", 20);

        } else if (hyType.equalsIgnoreCase("6")) {
            count1 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count1_qq", 5);
            count2 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count2_qq", 10);
            count3 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count3_qq", 15);
            count4 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count4_qq", 20);

        } else if (hyType.equalsIgnoreCase("7")) {
            count1 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count1_gjs", 5);
            count2 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count2_gjs", 10);
            count3 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count3_gjs", 15);
            count4 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count4_gjs", 20);

        } else if (hyType.equalsIgnoreCase("10")) {
            count1 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count1_xh", 5);
            count2 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count2_xh", 10);
            count3 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count3_xh", 15);
            count4 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count4_xh", 20);
        }
        firstButton.setText(String.format("%d手", count1));
        secondButton.setText(String.format("%d手", count2));
        thirdButton.setText(String.format("%d手", count3));
        fourthButton.setText(String.format("%d手", count4));
    }
}
