/*
 * Builds a bottom popup quantity keyboard: ten digit keys, a "00" key, four preset quantity keys,
 * and delete, done, plus and minus keys, all sent to one external click listener. The preset
 * labels are read from preferences, with a separate set of keys for each hyType value and defaults
 * of 5, 10, 15 and 20. The settings icon opens PbTradeKeyBoradSettingActivity for the same hyType,
 * and refreshCounts rereads the labels afterwards.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;

public class PbTradeOrderCountKeyBoard extends PopupWindow {

    public static final int TYPE_DEFAULT = 1;

    private TextView[] countButtons;
    private TextView count00Button;
    private TextView firstCountButton;
    private TextView secondCountButton;
    private TextView thirdCountButton;
    private TextView fourthCountButton;
    private TextView completeButton;
    private TextView plusButton;
    private TextView minusButton;

    private LinearLayout deleteLayout;
    private ImageView nextSettingButton;
    private ImageView keySettingButton;

    private View rootView;

    /**
     * Replaced by the constructor argument, which must not be null because updateCountLabels calls
     * equalsIgnoreCase on it.
     */
    private String hyType = "8";

    private View.OnClickListener keyListener;

    private Context context;

    private StringBuffer inputBuffer;

    private EditText inputField;
    private LinearLayout deleteButton;

    public PbTradeOrderCountKeyBoard(String nHyType,Context context,
                                     View.OnClickListener keyListener, EditText editText) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.pb_sl_count_keyboard, null);


        this.keyListener = keyListener;
        hyType = nHyType;
        setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
        inputBuffer = new StringBuffer();

        this.inputField = editText;
        inputBuffer.append(this.inputField.getText().toString());
        initViews();
    }

    /**
     * Unlike the price keyboard, this also rebinds inputField to the new EditText and rereads the
     * preset labels.
     */
    public void resetInput(EditText editText) {
        inputBuffer.setLength(0);
        inputBuffer.append(editText.getText().toString());
        inputField = editText;
        updateCountLabels();
    }

    protected void initViews() {
        countButtons = new TextView[10];
        for (int i = 0; i < 10; i++) {
            String keyReference = String.format("btn_count_%d", i);
            // Looks up btn_count_0 to btn_count_9 by name; each must exist in the layout or the
            // listener call throws.
            countButtons[i] = (TextView) rootView.findViewById(context.getResources().getIdentifier(keyReference, "id", context.getPackageName()));
            countButtons[i].setOnClickListener(keyListener);
        }
        count00Button = (TextView) rootView.findViewById(R.id.btn_count_00);
        firstCountButton = (TextView) rootView.findViewById(R.id.btn_count_first);
        secondCountButton = (TextView) rootView.findViewById(R.id.btn_count_second);
        thirdCountButton = (TextView) rootView.findViewById(R.id.btn_count_third);
        fourthCountButton = (TextView) rootView.findViewById(R.id.btn_count_fourth);

        deleteButton = (LinearLayout) rootView.findViewById(R.id.btn_count_del);
        completeButton = (TextView) rootView.findViewById(R.id.btn_count_wc);
        plusButton = (TextView) rootView.findViewById(R.id.btn_count_jia);
        minusButton = (TextView) rootView.findViewById(R.id.btn_count_jian);
        // Reads the same R.id.btn_count_del view as deleteButton, so the two listener calls
        // install the same listener on one view.
        deleteLayout = (LinearLayout) rootView.findViewById(R.id.btn_count_del);
        nextSettingButton = (ImageView) rootView.findViewById(R.id.pb_next_setting);
        nextSettingButton.setOnClickListener(keyListener);

        count00Button.setOnClickListener(keyListener);
        firstCountButton.setOnClickListener(keyListener);
        secondCountButton.setOnClickListener(keyListener);
        thirdCountButton.setOnClickListener(keyListener);
        fourthCountButton.setOnClickListener(keyListener);
        completeButton.setOnClickListener(keyListener);
        deleteButton.setOnClickListener(keyListener);
        plusButton.setOnClickListener(keyListener);
        minusButton.setOnClickListener(keyListener);
        deleteLayout.setOnClickListener(keyListener);

        keySettingButton = (ImageView) rootView.findViewById(R.id.pb_key_setting);
        // The settings key is handled here rather than by keyListener; since no new-task flag is
        // added, context must be an Activity.
        keySettingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 键盘设置
                Intent intent = new Intent(context,
                        PbTradeKeyBoradSettingActivity.class);
                intent.putExtra("HyType", hyType);
                context.startActivity(intent);
            }
        });

        // Fills the preset labels once at creation; they change later only through refreshCounts
        // or resetInput.
        refreshCounts();
    }

    /**
     * Public hook so callers can reload the labels, for example after returning from the settings
     * screen.
     */
    public void refreshCounts() {
        updateCountLabels();
    }

    /**
     * Type "8" reads set_count1 to set_count4, "6" the same keys with _qq, "7" with _gjs and "10"
     * with _xh. Any other type keeps 5/10/15/20 without reading preferences, and the same defaults
     * apply to keys never stored.
     */
    private void updateCountLabels() {
        int count1 = 5;
        int count2 = 10;
        int count3 = 15;
        int count4 = 20;
        if (hyType.equalsIgnoreCase("8")) {
            count1 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application",
                    "set_count1", 5);
            count2 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application",
                    "set_count2", 10);
            count3 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application",
                    "set_count3", 15);
            count4 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application",
                    "set_count4", 20);
        } else if (hyType.equalsIgnoreCase("6")) {
            count1 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application",
                    "set_count1_qq", 5);
            count2 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application",
                    "set_count2_qq", 10);
            count3 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application",
                    "set_count3_qq", 15);
            count4 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application",
                    "set_count4_qq", 20);
        } else if (hyType.equalsIgnoreCase("7")) {
            count1 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application",
                    "set_count1_gjs", 5);
            count2 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application",
                    "set_count2_gjs", 10);
            count3 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application",
                    "set_count3_gjs", 15);
            count4 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application",
                    "set_count4_gjs", 20);
        } else if (hyType.equalsIgnoreCase("10")) {
            count1 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application",
                    "set_count1_xh", 5);
            count2 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application",
                    "set_count2_xh", 10);
            count3 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application",
                    "set_count3_xh", 15);
            count4 = PbPreferenceEngine.getInstance().getInt(
                    "com.zhongxinzhengquan.preference.application",
                    "set_count4_xh", 20);
        }

        // Each label is the number followed by a fixed suffix character; for example, with type
        // "6" and set_count2_qq stored as 30, the second key shows 30 plus that suffix.
        firstCountButton.setText(String.format("%d\u624b",
                count1));
        secondCountButton.setText(String.format("%d\u624b",
                count2));
        thirdCountButton.setText(String.format("%d\u624b",
                count3));
        fourthCountButton.setText(String.format("%d\u624b",
                count4));
    }
}
