/*
 * Popup keypad for entering an order quantity into a bound EditText. Every key, including the four
 * quick-pick keys, forwards to the caller's click listener, so the caller does the actual editing.
 * The popup itself owns a three-way mode (plain count, fixed money, fixed count), chosen by a
 * radio group, that relabels the quick-pick keys. Preset values and units come from shared
 * preferences at construction and again in bindEditText, and the settings icon opens an activity
 * for editing them in the two fixed modes.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;

public class PbZqOrderCountKeyBoard extends PopupWindow implements RadioGroup.OnCheckedChangeListener {
    public final static int KEYBOARD_TYPE = 1;
    /**
     * Quick-pick key modes: MODE_COUNT labels the keys with position fractions, and the two fixed
     * modes label them with preset amounts.
     */
    public final static int MODE_COUNT = 0;
    public final static int MODE_FIX_MONEY = 1;
    public final static int MODE_FIX_COUNT = 2;
    private Context context;
    private View.OnClickListener clickListener;
    private Button[] countButtons;
    private Button zeroButton, deleteButton, clearButton,
            firstButton, secondButton, thirdButton, fourthButton, wanButton;
    private ImageView fixCountIcon, settingIcon;
    private int mode = MODE_COUNT;
    /**
     * Four presets each, parsed from comma-separated preference strings; the label methods read
     * indexes 0 to 3.
     */
    private int[] fixMoneyValues, fixCountValues;
    private StringBuffer inputBuffer;
    private EditText amountEdit;
    private View contentView;
    /**
     * These defaults match the preference fallbacks and are overwritten by loadSettings before any
     * label is drawn.
     */
    private String fixMoneyValueConfig = "5,10,50,100", fixCountValueConfig = "5,10,50,100"
            , fixMoneyUnit = "万元", fixCountUnit = "万股";

    /**
     * contentView must be inflated before initButtons runs. The popup is focusable and has a
     * translucent black backdrop, and the field's current text seeds inputBuffer.
     */
    public PbZqOrderCountKeyBoard(Context context, View.OnClickListener onClickListener, EditText editText) {
        super(context);
        this.context = context;
        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pb_xd_zq_count_keyboard, null);
        clickListener = onClickListener;
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        inputBuffer = new StringBuffer();
        amountEdit = editText;
        inputBuffer.append(amountEdit.getText().toString());
        initButtons();
    }

    public int getMode()
    {
        return mode;
    }

    public int[] getFixMoneyValues()
    {
        return fixMoneyValues;
    }

    public int[] getFixCountValues()
    {
        return fixCountValues;
    }

    public String getFixMoneyUnit()
    {
        return fixMoneyUnit;
    }

    public String getFixCountUnit()
    {
        return fixCountUnit;
    }

    /**
     * Retargets the keyboard to another field. It resets the buffer from that field's text,
     * reloads the stored presets and reapplies the current mode so the key labels match the stored
     * values.
     */
    public void bindEditText(EditText editText)
    {
        inputBuffer.setLength(0);
        inputBuffer.append(editText.getText().toString());
        amountEdit = editText;
        loadSettings();
        setMode(mode);
    }

    /**
     * The digit keys are resolved by building the names btn_count_0 to btn_count_9 and passing
     * them to getIdentifier, so the layout must define all ten ids.
     */
    protected void initButtons()
    {
        countButtons = new Button[10];
        for (int i = 0; i < 10; i++) {
            String buttonName = String.format("btn_count_%d", i);
            countButtons[i] = ((Button) contentView.findViewById(context.getResources().getIdentifier(buttonName, "id",
                    context.getPackageName())));
            countButtons[i].setOnClickListener(clickListener);
        }
        zeroButton = ((Button) contentView.findViewById(R.id.btn_count_00));
        firstButton = ((Button) contentView.findViewById(R.id.btn_count_first));
        secondButton = ((Button) contentView.findViewById(R.id.btn_count_second));
        thirdButton = ((Button) contentView.findViewById(R.id.btn_count_third));
        fourthButton = ((Button) contentView.findViewById(R.id.btn_count_fourth));
        deleteButton = ((Button) contentView.findViewById(R.id.btn_count_del));
        clearButton = ((Button) contentView.findViewById(R.id.btn_count_clear));
        wanButton= (Button)contentView.findViewById(R.id.btn_count_wc);
        zeroButton.setOnClickListener(clickListener);
        firstButton.setOnClickListener(clickListener);
        secondButton.setOnClickListener(clickListener);
        thirdButton.setOnClickListener(clickListener);
        fourthButton.setOnClickListener(clickListener);
        wanButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);

        settingIcon= (ImageView)contentView.findViewById(R.id.pb_key_setting);
        // The arrays must exist before initSettingViews, because its setMode call builds labels
        // from them. fixCountIcon is only assigned inside initSettingViews, so its listener can
        // only be attached afterwards.
        initValueArrays();
        initSettingViews();
        fixCountIcon.setOnClickListener(clickListener);
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAmountSettings();
            }
        });
    }

    private void initValueArrays()
    {
        fixMoneyValues=new int[4];
        fixCountValues=new int[4];
        loadSettings();
    }

    /**
     * Each stored list is split on commas and parsed into its array; with the default
     * "5,10,50,100" the money presets become {5,10,50,100}. The arrays have four slots, so a
     * stored list must have at most four entries, and a shorter list leaves the later slots with
     * their previous values.
     */
    private void loadSettings()
    {
        fixMoneyUnit = PbPreferenceEngine.getInstance().getString("com.zhongxinzhengquan.preference.application", "set_fix_money_unit", "万元");
        fixCountUnit= PbPreferenceEngine.getInstance().getString("com.zhongxinzhengquan.preference.application", "set_fix_count_unit", "万股");
        fixMoneyValueConfig = PbPreferenceEngine.getInstance().getString("com.zhongxinzhengquan.preference.application", "set_fix_money", "5,10,50,100");
        fixCountValueConfig = PbPreferenceEngine.getInstance().getString("com.zhongxinzhengquan.preference.application", "set_fix_count", "5,10,50,100");
        String[] words=fixMoneyValueConfig.split(",");
        for (int i=0;i<words.length;i++) {
            fixMoneyValues[i] = PbSTD.StringToInt(words[i]);
        }
        words=fixCountValueConfig.split(",");
        for (int i=0;i<words.length;i++) {
            fixCountValues[i] = PbSTD.StringToInt(words[i]);
        }
    }

    /**
     * Registers this popup as the mode group's listener, then labels the keys for the starting
     * mode, MODE_COUNT.
     */
    private void initSettingViews()
    {
        fixCountIcon=(ImageView)contentView.findViewById(R.id.pb_key_gudingshuliang);
        RadioGroup radioGroup=(RadioGroup)contentView.findViewById(R.id.pb_zq_xd_num_typechoose);
        radioGroup.setOnCheckedChangeListener(this);
        setMode(mode);
    }

    public void hideCountLayout()
    {
        RelativeLayout relativeLayout=(RelativeLayout)contentView.findViewById(R.id.pb_qh_count_uplay);
        relativeLayout.setVisibility(View.GONE);
    }

    /**
     * The keys are relabelled even when the mode is unchanged; bindEditText relies on this to show
     * presets it has just reloaded.
     */
    private void setMode(int newMode) {
        if (mode != newMode) {
            mode = newMode;
        }
        switch (mode) {
            case MODE_FIX_MONEY:
                setFixMoneyTexts();
                setSettingIconVisible(true);
                break;
            case MODE_FIX_COUNT:
                setFixCountTexts();
                setSettingIconVisible(true);
                break;
            case MODE_COUNT:
                setInputModeTexts();
                setSettingIconVisible(false);
                break;
        }
    }

    /**
     * Only the labels change here; what each fraction computes is left to the caller's click
     * listener.
     */
    private void setInputModeTexts()
    {
        firstButton.setText("1/4 仓");
        secondButton.setText("1/3 仓");
        thirdButton.setText("1/2 仓");
        fourthButton.setText("全 仓");
    }

    /**
     * Each label is the value followed by the unit, so 10 with the default unit gives "10万元".
     */
    private void setFixMoneyTexts()
    {
        firstButton.setText(fixMoneyValues[0]+fixMoneyUnit);
        secondButton.setText(fixMoneyValues[1]+fixMoneyUnit);
        thirdButton.setText(fixMoneyValues[2]+fixMoneyUnit);
        fourthButton.setText(fixMoneyValues[3]+fixMoneyUnit);
    }

    private void setFixCountTexts()
    {
        firstButton.setText(fixCountValues[0]+fixCountUnit);
        secondButton.setText(fixCountValues[1]+fixCountUnit);
        thirdButton.setText(fixCountValues[2]+fixCountUnit);
        fourthButton.setText(fixCountValues[3]+fixCountUnit);
    }

    /**
     * Only the two fixed modes launch the settings activity. The boolean tells the activity which
     * preset set to edit, and the unit is stored under a mode-specific key. In count mode the
     * bundle stays empty and nothing is started.
     */
    private void openAmountSettings()
    {
        Bundle bundle = new Bundle();
        if(mode==MODE_FIX_MONEY)
        {
            bundle.putBoolean("FixMoneyOrCount", true);
            bundle.putString("FixMoneyUint", fixMoneyUnit);
        }
        else if(mode==MODE_FIX_COUNT)
        {
            bundle.putBoolean("FixMoneyOrCount", false);
            bundle.putString("FixCountUnit", fixCountUnit);
        }
        if(mode!=MODE_COUNT)
        {
            Intent intent = new Intent(context, PbZQAmountKeyBoradSettingActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    private void setSettingIconVisible(boolean visible)
    {
        if(visible)
            settingIcon.setVisibility(View.VISIBLE);
        else
            settingIcon.setVisibility(View.GONE);
    }

    /**
     * Maps the three radio buttons to the modes; any other id leaves the mode unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId)
        {
            case R.id.pb_zq_xd_num_input_radio:
                setMode(MODE_COUNT);
                break;
            case R.id.pb_zq_xd_num_fixmoney_radio:
                setMode(MODE_FIX_MONEY);
                break;
            case R.id.pb_zq_xd_num_fixnum_radio:
                setMode(MODE_FIX_COUNT);
                break;
        }
    }
}
