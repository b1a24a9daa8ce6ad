/*
 * Builds the QQ trade settings page and keeps each control in step with a key in the
 * "MySettingConfig" group of PbPreferenceEngine. createContentView inflates the layout, and
 * startPageMonitor looks up the views and attaches listeners. initView then loads the stored
 * values into those views and builds the list adapters that the pop-up pickers use, so it depends
 * on the views already having been found. After that, most changes are written back as soon as
 * they happen: text watchers, radio and toggle listeners, picker callbacks and the advanced-button
 * screen's result each save their own key, and turning off a confirmation toggle first asks for
 * confirmation in a dialog. The four price pickers share one label list and store a choice as an
 * integer mode plus a separate boolean flag.
 */
package com.galrero.pbmobile.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbQuickTradeDialog;
import com.galrero.pbmobile.stockdetail.PbKLinePopWindowAdapter;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbLocalDataAccess;

/**
 * Implements three listener interfaces itself. The two onCheckedChanged overloads are told apart
 * by parameter type, one for the style RadioGroup and one for the toggle buttons, and onClick
 * dispatches on view id.
 */
public class PbQQTradeSettingFragment extends PbBaseFragment implements View.OnClickListener,
    ToggleButton.OnCheckedChangeListener,RadioGroup.OnCheckedChangeListener {

    /**
     * The style values stored under QQOrderUiStyle are SIMPLE and ADVANCED, and the advanced
     * button modes stored under GaoJiButtonUiMode are NONE and NORMAL. The normal-style radio
     * saves UI_MODE_SIMPLE, not UI_MODE_NORMAL.
     */
    public static final int UI_MODE_NONE = 0;
    public static final int UI_MODE_NORMAL = 1;
    public static final int UI_MODE_SIMPLE = 2;
    public static final int UI_MODE_ADVANCED = 3;

    /**
     * Matches the literal 10 that loadKjfsTime and loadKmkmTime use as their default. Those
     * methods do not read this constant, so changing it leaves their defaults as they are.
     */
    public static final int DEFAULT_TIME_SECONDS = 10;

    public static final int OPTION_OFF = 0;
    public static final int OPTION_ONE = 1;
    public static final int OPTION_THREE = 3;
    public static final int OPTION_FOUR = 4;


    /**
     * Parallel arrays: label i describes timeValues[i] seconds. The kjfs time callback maps the
     * picked row back through timeValues, so both arrays must keep the same length and order as
     * the labels the picker shows.
     */
    public static String[] timeLabels = {"3秒", "5秒", "10秒", "15秒"};
    public static int[] timeValues = {3, 5, 10, 15};

    /**
     * Same as above with one extra final entry whose value is 0, which refreshKmkmTime displays as
     * 无. Only the kmkm time picker uses these arrays, and picking index 4 stores 0.
     */
    public static String[] timeLabelsWithNone = {"3秒", "5秒", "10秒", "15秒", "无"};
    public static int[] timeValuesWithNone = {3, 5, 10, 15, 0};


    /**
     * An index into this array is the in-memory price choice for all four price pickers. Index 3
     * has no stored mode of its own and is saved as mode 0 with the matching CHAOYI flag set.
     */
    public static String[] priceTypeLabels = {"对手价", "最新价", "挂单价", "对手价超一"};
    /**
     * getAdvancedModeLabel picks entry 1 for UI_MODE_NORMAL and entry 0 for any other
     * advancedUiMode.
     */
    public static String[] orderModeLabels = {"买开，卖平，卖开，买平","买开，卖开，卖平，买平"};

    private View rootView;

    private RadioGroup orderStyleGroup;

    private ToggleButton confirmToggle;
    private ToggleButton fluctuationPromptToggle;
    private ToggleButton sellCostNoticeToggle;

    private RadioButton normalStyleRadio;
    private RadioButton advancedStyleRadio;
    private EditText defaultOrderCountEdit;
    private EditText defaultOrderAddNumEdit;
    private EditText defaultKmkmCountEdit;
    private EditText defaultChaidanNumEdit;
    private TextView orderPriceText;
    private TextView quanpingPriceText;
    private TextView kjfsPriceText;
    private TextView kmkmPriceText;
    private TextView kjfsTimeText;
    private TextView kmkmTimeText;
    private TextView kjfsSecondText;
    private TextView kmkmSecondText;
    private RelativeLayout advancedModeLayout;
    private RelativeLayout outOfNoticeLayout;
    private TextView advancedIndexText;



    private RelativeLayout costCheckLayout;


    /**
     * The popup fields are replaced each time a picker row is tapped. The three adapters are
     * created once, at the end of initView, and every new popup reuses them.
     */
    private PbMoreKLinePopWindow morePopWindow;
    private PbKLinePopWindowAdapter klineAdapter;
    private PbCDTimePopWindow kjfsTimePopWindow;
    private PbCDTimePopWindow kmkmTimePopWindow;
    private PbKLinePopWindowAdapter timeAdapter;
    private PbKLinePopWindowAdapter timeAdapterWithNone;

    /**
     * Current positions in priceTypeLabels, in the range 0 to 3. They are set by the load methods
     * in initView and updated by the price callbacks.
     */
    private int orderPriceIndex = 0;
    private int quanpingPriceIndex = 0;
    private int kjfsPriceIndex = 0;
    private int kmkmPriceIndex = 0;

    /**
     * Each flag is set as a side effect of the load and save methods for its price setting, and is
     * true only when the choice is index 3.
     */
    private boolean defaultOrderModeChaoyi = false;
    private boolean quanpingModeChaoyi = false;
    private boolean kjfsModeChaoyi = false;
    private boolean kmkmModeChaoyi = false;

    /**
     * Loaded from GaoJiButtonUiMode in initView and replaced in onActivityResult.
     * getAdvancedModeLabel reads this field, so it must be set before the label is refreshed.
     */
    private int advancedUiMode = UI_MODE_NONE;

    /**
     * Mirrors the two confirmation toggles. A field becomes true when its toggle is turned on, and
     * false only after the warning dialog's confirm button.
     */
    private boolean xdCdFsConfirmEnabled = true;
    private boolean jyhbFdtsEnabled = true;

    @Override
    public View createContentView() {
        // The layout is inflated without a parent, and its views are looked up right away so that
        // initView can fill them.
        rootView = LayoutInflater.from(activity).inflate(R.layout.pb_my_trade_qq_setting_fragment, null);
        startPageMonitor();
        return rootView;
    }

    /**
     * Finds the controls and attaches their listeners. Apart from the sell-cost toggle it loads no
     * stored values; initView does that later.
     */
    private void startPageMonitor(){
        orderStyleGroup = (RadioGroup) rootView.findViewById(R.id.rgroup_my_trade_qq_order_ui_style);
        orderStyleGroup.setOnCheckedChangeListener(this);
        normalStyleRadio = (RadioButton) rootView.findViewById(R.id.rb_order_style_normal);
        advancedStyleRadio= (RadioButton) rootView.findViewById(R.id.rb_order_style_advanced);

        confirmToggle = (ToggleButton) rootView.findViewById(R.id.tb_xd_cd_fs_confirm_set_qq);
        fluctuationPromptToggle = (ToggleButton) rootView.findViewById(R.id.tb_jyhbfdts_set_qq);
        confirmToggle.setOnCheckedChangeListener(this);
        fluctuationPromptToggle.setOnCheckedChangeListener(this);

        sellCostNoticeToggle = (ToggleButton) rootView.findViewById(R.id.tb_sell_cost_notice);
        sellCostNoticeToggle.setOnCheckedChangeListener(this);
        // The listener is attached before setChecked. If restoring the value changes the toggle's
        // state, onCheckedChanged runs and writes the same value back to SellCoverCost.
        boolean sellCoverCost = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "SellCoverCost", true);
        sellCostNoticeToggle.setChecked(sellCoverCost);

        costCheckLayout = (RelativeLayout)rootView.findViewById(R.id.rrlayout_cost_check);

        defaultOrderCountEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_order_count_set);
        defaultOrderCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A parsed value above 0 is stored as it is, and 0 is stored as 1, so this watcher
                // never stores less than 1. A negative result writes nothing and keeps the
                // previous value. Example: typing 5 stores 5, and typing 0 stores 1.
                int count = PbSTD.StringToInt(s.toString().trim());
                if (count > 0) {
                    saveDefaultOrderCount(count);
                } else if (count == 0) {
                    saveDefaultOrderCount(1);
                }
            }
        });

        defaultOrderAddNumEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_order_count_add_num);
        defaultOrderAddNumEdit.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the order count: a value above 0 is stored, 0 becomes 1, and a
                // negative value is not stored.
                int count = PbSTD.StringToInt(s.toString().trim());
                if (count > 0) {
                    saveDefaultAddNum(count);
                } else if (count == 0) {
                    saveDefaultAddNum(1);
                }
            }
        });
        orderPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_order_price_set);
        quanpingPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_quanping_price);
        kjfsPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_kjfs_price);
        kmkmPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_kmkm_price);
        orderPriceText.setOnClickListener(this);
        quanpingPriceText.setOnClickListener(this);
        kjfsPriceText.setOnClickListener(this);
        kmkmPriceText.setOnClickListener(this);

        defaultKmkmCountEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_kmkm_count);
        defaultKmkmCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule again for the kmkm count, so a stored 0 here becomes 1.
                int count = PbSTD.StringToInt(s.toString().trim());
                if (count > 0) {
                    saveDefaultKmkmNum(count);
                } else if (count == 0) {
                    saveDefaultKmkmNum(1);
                }
            }
        });

        kjfsTimeText = (TextView) rootView.findViewById(R.id.tv_my_kjfs_zdcd_time);
        kjfsTimeText.setOnClickListener(this);

        kmkmTimeText = (TextView) rootView.findViewById(R.id.tv_my_kmkm_zdcd_time);
        kmkmTimeText.setOnClickListener(this);

        kjfsSecondText = (TextView) rootView.findViewById(R.id.text_second_kjfs);
        kmkmSecondText = (TextView) rootView.findViewById(R.id.text_second_kmkm);

        defaultChaidanNumEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_chaidan_num);
        defaultChaidanNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the other counts, 0 is a valid stored value here and is also the load
                // default. A negative result is stored as 0 instead of being skipped.
                int count = PbSTD.StringToInt(s.toString().trim());
                if (count >= 0) {
                    saveDefaultChaidanNum(count);
                } else {
                    saveDefaultChaidanNum(0);
                }
            }
        });

        advancedModeLayout = (RelativeLayout)rootView.findViewById(R.id.rlayout_advanced_mode);
        advancedModeLayout.setOnClickListener(this);
        advancedIndexText = (TextView)(rootView.findViewById(R.id.tv_gaoji_index));
        outOfNoticeLayout = (RelativeLayout)(rootView.findViewById(R.id.rlayout_out_of_notice));
        outOfNoticeLayout.setOnClickListener(this);

        //超价提示是否显示
        if (!PbGlobalData.getInstance().getWTPriceOutCheck()) {
            // The row and both of its dividers are hidden together. Its click listener stays
            // attached, but a GONE view receives no taps.
            outOfNoticeLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.out_of_price_divider1).setVisibility(View.GONE);
            rootView.findViewById(R.id.out_of_price_divider2).setVisibility(View.GONE);
        }

        //成本检测是否显示
        if (!PbGlobalData.getInstance().getWTTransactionFeeCheck()) {
        // Same pattern as the out-of-price row, controlled by the transaction-fee check in
        // PbGlobalData.
        costCheckLayout.setVisibility(View.GONE);
        rootView.findViewById(R.id.cost_check_divider1).setVisibility(View.GONE);
        rootView.findViewById(R.id.cost_check_divider2).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the views that startPageMonitor found, so it must run after createContentView. The
     * listeners are already attached, so several of the steps below also fire them.
     */
    @Override
    public void initView() {
        super.initView();
        // Checking a radio here fires onCheckedChanged(RadioGroup, int), which colors the radios
        // again and saves the same style again.
        applyOrderUiStyle();
        xdCdFsConfirmEnabled = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true);
        // setChecked fires onCheckedChanged only when the state changes. A change to checked
        // writes true back; a change to unchecked would open the warning dialog.
        confirmToggle.setChecked(xdCdFsConfirmEnabled);
        jyhbFdtsEnabled = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QQ", true);
        fluctuationPromptToggle.setChecked(jyhbFdtsEnabled);

        // setText fires the watcher, which stores the shown value again. setSelection puts the
        // cursor after the last character.
        defaultOrderCountEdit.setText(String.valueOf(loadDefaultOrderCount()));
        defaultOrderCountEdit.setSelection(defaultOrderCountEdit.getText().toString().length());
        defaultOrderAddNumEdit.setText(String.valueOf(loadDefaultAddNum()));
        defaultOrderAddNumEdit.setSelection(defaultOrderAddNumEdit.getText().toString().length());

        orderPriceIndex = loadDefaultOrderMode();
        // The load methods only return values from 0 to 3, so the lookup stays inside
        // priceTypeLabels.
        orderPriceText.setText(priceTypeLabels[orderPriceIndex]);

        quanpingPriceIndex = loadQuanpingMode();
        quanpingPriceText.setText(priceTypeLabels[quanpingPriceIndex]);
        kjfsPriceIndex = loadKjfsMode();
        kjfsPriceText.setText(priceTypeLabels[kjfsPriceIndex]);

        kmkmPriceIndex = loadKmkmMode();
        kmkmPriceText.setText(priceTypeLabels[kmkmPriceIndex]);

        defaultKmkmCountEdit.setText(String.valueOf(loadDefaultKmkmNum()));
        defaultKmkmCountEdit.setSelection(defaultKmkmCountEdit.getText().toString().length());

        // Shows the stored kjfs time. A value of 0 or less shows 无 and hides the seconds unit.
        openDefaultAccount();

        refreshKmkmTime();

        defaultChaidanNumEdit.setText(String.valueOf(loadDefaultChaidanNum()));
        defaultChaidanNumEdit.setSelection(defaultChaidanNumEdit.getText().toString().length());

        // advancedUiMode has to be assigned before getAdvancedModeLabel is called, because the
        // label is derived from this field.
        advancedUiMode = loadAdvancedUiMode();
        advancedIndexText.setText(getAdvancedModeLabel());

        // The pickers opened from onClick read these adapter fields, so they depend on initView
        // having run.
        klineAdapter = new PbKLinePopWindowAdapter(activity, priceTypeLabels);
        timeAdapter = new PbKLinePopWindowAdapter(activity, timeLabels);
        timeAdapterWithNone = new PbKLinePopWindowAdapter(activity, timeLabelsWithNone);
    }

    /**
     * The checked radio gets pb_color15 and the other gets pb_color17. The normal radio stores
     * UI_MODE_SIMPLE and the advanced radio stores UI_MODE_ADVANCED; any other id changes nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(checkedId == R.id.rb_order_style_normal){
            normalStyleRadio.setTextColor(getResources().getColor(R.color.pb_color15));
            advancedStyleRadio.setTextColor(getResources().getColor(R.color.pb_color17));
            saveOrderUiStyle(UI_MODE_SIMPLE);
        }else {
            if(checkedId == R.id.rb_order_style_advanced){
                advancedStyleRadio.setTextColor(getResources().getColor(R.color.pb_color15));
                normalStyleRadio.setTextColor(getResources().getColor(R.color.pb_color17));
                saveOrderUiStyle(UI_MODE_ADVANCED);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if(id == R.id.tb_xd_cd_fs_confirm_set_qq){
            if(isChecked){
                xdCdFsConfirmEnabled = true;
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true);
                // The XDCDFS setting is also passed to PbLocalDataAccess. The JYHB setting below
                // is only written to preferences.
                PbLocalDataAccess.getInstance().setQQTradeConfirm(true);
            }else{
                new PbAlertDialog(activity).build().setTitle("警告")
                        .setMessage("关闭此功能后，下单、撤单、全平、反手将没有确认提示，请谨慎使用")
                        .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        xdCdFsConfirmEnabled = false;
                        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", false);
                        PbLocalDataAccess.getInstance().setQQTradeConfirm(false);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmToggle.setChecked(true);
                    }
                }).show();
            }
        }else if(id == R.id.tb_jyhbfdts_set_qq){
            if(isChecked){
                jyhbFdtsEnabled = true;
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QQ", true);
            }else{
                new PbAlertDialog(activity).build().setTitle("警告")
                        .setMessage("交易回报将没有浮动提示，请谨慎使用")
                        .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jyhbFdtsEnabled = false;
                        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QQ", false);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fluctuationPromptToggle.setChecked(true);
                    }
                }).show();
            }
        }else if(id == R.id.tb_sell_cost_notice){
            // No dialog here: both states are written directly.
            PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "SellCoverCost", isChecked);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 0, the advanced-button screen, with result code 1 is handled. Nothing here
        // handles the out-of-price screen started with request 3. If the GaoJiButtonUiMode extra
        // is missing, it reads as 0, which is UI_MODE_NONE.
        if (requestCode == 0 && resultCode == 1 ) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                advancedUiMode = bundle.getInt("GaoJiButtonUiMode", 0);
                saveAdvancedUiMode(advancedUiMode);
                advancedIndexText.setText(getAdvancedModeLabel());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_my_default_order_price_set) {
            showPricePopWindow(orderPriceText,orderPriceCallback);
        } else if (id == R.id.tv_my_default_quanping_price) {
            showPricePopWindow(quanpingPriceText,quanpingPriceCallback);
        } else if (id == R.id.tv_my_default_kjfs_price) {
            showPricePopWindow(kjfsPriceText,kjfsPriceCallback);
        } else if (id == R.id.tv_my_default_kmkm_price) {
            showPricePopWindow(kmkmPriceText,kmkmPriceCallback);
        } else if (id == R.id.rlayout_advanced_mode) {
            // Its result comes back through onActivityResult with request code 0.
            Intent intent = new Intent(activity, PbQQAdvancedButtonSettingActivity.class);
            startActivityForResult(intent, 0);
        } else if (id == R.id.tv_my_kjfs_zdcd_time) {
            showKjfsTimePopWindow(kjfsTimeText,kjfsTimeCallback);
        } else if (id == R.id.tv_my_kmkm_zdcd_time) {
            showKmkmTimePopWindow(kmkmTimeText,kmkmTimeCallback);
        } else if (id == R.id.rlayout_out_of_notice) {
            Intent intent = new Intent(activity, PbQQSettingOutOfPriceNoticeActivity.class);
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Each price callback updates the label, the index field and the stored mode, in that order.
     * The index is a position in priceTypeLabels.
     */
    PbMoreKLinePopWindow.PopWindowCallBack orderPriceCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int index) {
            orderPriceText.setText(priceTypeLabels[index]);
            orderPriceIndex = index;
            saveDefaultOrderMode(orderPriceIndex);
        }
    };

    PbMoreKLinePopWindow.PopWindowCallBack quanpingPriceCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int index) {
            quanpingPriceText.setText(priceTypeLabels[index]);
            quanpingPriceIndex = index;
            saveQuanpingMode(quanpingPriceIndex);
        }
    };

    PbMoreKLinePopWindow.PopWindowCallBack kjfsPriceCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int index) {
            kjfsPriceText.setText(priceTypeLabels[index]);
            kjfsPriceIndex = index;
            saveKjfsMode(kjfsPriceIndex);
        }
    };

    PbMoreKLinePopWindow.PopWindowCallBack kmkmPriceCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int index) {
            kmkmPriceText.setText(priceTypeLabels[index]);
            kmkmPriceIndex = index;
            saveKmkmMode(kmkmPriceIndex);
        }
    };

    /**
     * Maps the picked row through timeValues, saves it, and then redraws the kjfs time label from
     * the store rather than from the index.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kjfsTimeCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int index) {
            saveKjfsTime(timeValues[index]);
            openDefaultAccount();
        }
    };

    /**
     * Uses timeValuesWithNone because this picker lists the extra 无 row. Example: the last row
     * stores 0, and refreshKmkmTime then shows 无 with the unit hidden.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kmkmTimeCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int index) {
            saveKmkmTime(timeValuesWithNone[index]);
            refreshKmkmTime();
        }
    };

    /**
     * Builds a new picker over the price labels, anchored at the tapped text view. The callback
     * passed in decides which of the four settings is saved.
     */
    private void showPricePopWindow(View view, PbMoreKLinePopWindow.PopWindowCallBack callback) {
        morePopWindow = new PbMoreKLinePopWindow(activity, view, false);
        morePopWindow.setAdapter(klineAdapter);
        morePopWindow.setCallBack(callback);
    }

    /**
     * Creates a new popup on each tap, replacing the field's previous reference, and shows it with
     * the four-entry time list.
     */
    private void showKjfsTimePopWindow(View view, PbMoreKLinePopWindow.PopWindowCallBack callback) {
        kjfsTimePopWindow = new PbCDTimePopWindow(activity, view, false);
        kjfsTimePopWindow.setAdapter(timeAdapter);
        kjfsTimePopWindow.setCallBack(callback);
        kjfsTimePopWindow.showPopup(true);
    }

    /**
     * Same as the kjfs picker, but with the five-entry list that includes 无.
     */
    private void showKmkmTimePopWindow(View view, PbMoreKLinePopWindow.PopWindowCallBack callback) {
        kmkmTimePopWindow = new PbCDTimePopWindow(activity, view, false);
        kmkmTimePopWindow.setAdapter(timeAdapterWithNone);
        kmkmTimePopWindow.setCallBack(callback);
        kmkmTimePopWindow.showPopup(true);
    }

    /**
     * A stored value of 0 or less shows 无 and hides the seconds unit. INVISIBLE keeps the unit's
     * space, so the row layout does not shift.
     */
    private void openDefaultAccount() {
        int time = loadKjfsTime();
        if (time <= 0) {
            kjfsTimeText.setText("无");
            kjfsSecondText.setVisibility(View.INVISIBLE);
        } else {
            kjfsTimeText.setText(String.valueOf(time));
            kjfsSecondText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Same display rule as openDefaultAccount, applied to KMKM_ZDCD_TIME_QQ.
     */
    private void refreshKmkmTime() {
        int kmkmTime = loadKmkmTime();
        if (kmkmTime <= 0) {
            kmkmTimeText.setText("无");
            kmkmSecondText.setVisibility(View.INVISIBLE);
        } else {
            kmkmTimeText.setText(String.valueOf(kmkmTime));
            kmkmSecondText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The radio group writes UI_MODE_SIMPLE or UI_MODE_ADVANCED here. When nothing is stored,
     * loadOrderUiStyle returns UI_MODE_ADVANCED.
     */
    private void saveOrderUiStyle(int mode){
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "QQOrderUiStyle", mode);
    }
    private int loadOrderUiStyle(){
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "QQOrderUiStyle", UI_MODE_ADVANCED);
    }

    /**
     * Any stored value other than SIMPLE or ADVANCED leaves both radios unchecked and without a
     * color change.
     */
    private void applyOrderUiStyle(){
        switch (loadOrderUiStyle()) {
            case UI_MODE_SIMPLE: {
                normalStyleRadio.setChecked(true);
                normalStyleRadio.setTextColor(getResources().getColor(R.color.pb_color15));
                advancedStyleRadio.setTextColor(getResources().getColor(R.color.pb_color17));
                break;
            }
            case UI_MODE_ADVANCED: {
                advancedStyleRadio.setChecked(true);
                advancedStyleRadio.setTextColor(getResources().getColor(R.color.pb_color15));
                normalStyleRadio.setTextColor(getResources().getColor(R.color.pb_color17));
                break;
            }
            default:
                break;
        }
    }
    /**
     * The default order count and the add number both default to 1 when unset.
     */
    private void saveDefaultOrderCount(int count) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderCount_QQ", count);
    }

    private int loadDefaultOrderCount() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_QQ", 1);
    }

    private void saveDefaultAddNum(int count) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderCount_AddNum_QQ", count);
    }

    private int loadDefaultAddNum() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_QQ", 1);
    }

    private void saveDefaultKmkmNum(int count) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "Default_KMKM_NUM_QQ", count);
    }

    private int loadDefaultKmkmNum() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "Default_KMKM_NUM_QQ", 1);
    }

    /**
     * Stores seconds taken from timeValues. A missing key loads as 10.
     */
    private void saveKjfsTime(int count) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "KJFS_ZDCD_TIME_QQ", count);
    }

    private int loadKjfsTime() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QQ", 10);
    }

    /**
     * After the write, calls PbQuickTradeDialog.loadAutoCancelSeconds. saveKjfsTime makes no such
     * call.
     */
    private void saveKmkmTime(int count) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "KMKM_ZDCD_TIME_QQ", count);
        PbQuickTradeDialog.loadAutoCancelSeconds();
    }

    private int loadKmkmTime() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_QQ", 10);
    }


    private void saveDefaultChaidanNum(int count) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ", count);
    }

    private int loadDefaultChaidanNum() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ", 0);
    }

    /**
     * Maps a picker index to a stored mode and CHAOYI flag. Indexes 0, 1 and 2 store that mode
     * with the flag false, and index 3 stores mode 0 with the flag true. Any other index stores
     * mode 0 and saves the flag's current field value unchanged. Example: choosing index 3 writes
     * DefaultOrderMode_QQ = 0 and DefaultOrderMode_CHAOYI_QQ = true.
     */
    private void saveDefaultOrderMode(int defaultOrderMode){
        int mode = 0;
        switch (defaultOrderMode) {
            case 0:
                mode = 0;
                defaultOrderModeChaoyi = false;
                break;
            case 1:
                mode = 1;
                defaultOrderModeChaoyi = false;
                break;
            case 2:
                mode = 2;
                defaultOrderModeChaoyi = false;
                break;
            case 3:
                mode = 0;
                defaultOrderModeChaoyi = true;
                break;
            default:
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderMode_QQ", mode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QQ", defaultOrderModeChaoyi);
    }

    /**
     * Reverses saveDefaultOrderMode. Stored mode 0 with the flag true returns 3, and mode 0 with
     * the flag false returns 0. Mode 1 or 2 returns itself whatever the flag says, and an unknown
     * stored mode returns 0. In every case the flag is copied into the field.
     */
    private int loadDefaultOrderMode() {
        int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QQ", 0);
        defaultOrderModeChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QQ", false);
        int modeNum = 0;
        switch (mode) {
            case 0:
                modeNum = 0;
                if (defaultOrderModeChaoyi) {
                    modeNum = 3;
                }
                break;
            case 1:
                modeNum = 1;
                break;
            case 2:
                modeNum = 2;
                break;
            default:
                break;
        }
        return modeNum;
    }

    /**
     * Same mapping as saveDefaultOrderMode, written to DefaultQuanPingMode_QQ and its CHAOYI key.
     */
    private void saveQuanpingMode(int defaultOrderMode){
        int mode = 0;
        switch (defaultOrderMode) {
            case 0:
                mode = 0;
                quanpingModeChaoyi = false;
                break;
            case 1:
                mode = 1;
                quanpingModeChaoyi = false;
                break;
            case 2:
                mode = 2;
                quanpingModeChaoyi = false;
                break;
            case 3:
                mode = 0;
                quanpingModeChaoyi = true;
                break;
            default:
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultQuanPingMode_QQ", mode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_QQ", quanpingModeChaoyi);
    }

    /**
     * Same reverse mapping as loadDefaultOrderMode, so a stored mode 0 with the flag set returns
     * index 3.
     */
    private int loadQuanpingMode() {
        int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultQuanPingMode_QQ", 0);
        quanpingModeChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_QQ", false);
        int modeNum = 0;
        switch (mode) {
            case 0:
                modeNum = 0;
                if (quanpingModeChaoyi) {
                    modeNum = 3;
                }
                break;
            case 1:
                modeNum = 1;
                break;
            case 2:
                modeNum = 2;
                break;
            default:
                break;
        }
        return modeNum;
    }

    /**
     * Same mapping as saveDefaultOrderMode, written to DefaultKJFSMode_QQ and its CHAOYI key.
     */
    private void saveKjfsMode(int defaultOrderMode){
        int mode = 0;
        switch (defaultOrderMode) {
            case 0:
                mode = 0;
                kjfsModeChaoyi = false;
                break;
            case 1:
                mode = 1;
                kjfsModeChaoyi = false;
                break;
            case 2:
                mode = 2;
                kjfsModeChaoyi = false;
                break;
            case 3:
                mode = 0;
                kjfsModeChaoyi = true;
                break;
            default:
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultKJFSMode_QQ", mode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QQ", kjfsModeChaoyi);
    }

    /**
     * Same reverse mapping as loadDefaultOrderMode, for the kjfs price.
     */
    private int loadKjfsMode() {
        int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_QQ", 0);
        kjfsModeChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QQ", false);
        int modeNum = 0;
        switch (mode) {
            case 0:
                modeNum = 0;
                if (kjfsModeChaoyi) {
                    modeNum = 3;
                }
                break;
            case 1:
                modeNum = 1;
                break;
            case 2:
                modeNum = 2;
                break;
            default:
                break;
        }
        return modeNum;
    }

    /**
     * Same mapping as saveDefaultOrderMode, written to DefaultKMKMMode_QQ and its CHAOYI key.
     */
    private void saveKmkmMode(int defaultOrderMode){
        int mode = 0;
        switch (defaultOrderMode) {
            case 0:
                mode = 0;
                kmkmModeChaoyi = false;
                break;
            case 1:
                mode = 1;
                kmkmModeChaoyi = false;
                break;
            case 2:
                mode = 2;
                kmkmModeChaoyi = false;
                break;
            case 3:
                mode = 0;
                kmkmModeChaoyi = true;
                break;
            default:
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultKMKMMode_QQ", mode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QQ", kmkmModeChaoyi);
    }

    /**
     * Same reverse mapping as loadDefaultOrderMode, for the kmkm price.
     */
    private int loadKmkmMode() {
        int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_QQ", 0);
        kmkmModeChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QQ", false);
        int modeNum = 0;
        switch (mode) {
            case 0:
                modeNum = 0;
                if (kmkmModeChaoyi) {
                    modeNum = 3;
                }
                break;
            case 1:
                modeNum = 1;
                break;
            case 2:
                modeNum = 2;
                break;
            default:
                break;
        }
        return modeNum;
    }

    /**
     * Called only from onActivityResult, with the value the advanced-button screen returned.
     */
    private void saveAdvancedUiMode(int mode) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "GaoJiButtonUiMode", mode);
    }

    private int loadAdvancedUiMode() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "GaoJiButtonUiMode", UI_MODE_NONE);
    }

    /**
     * Example: advancedUiMode 1 gives entry 1, 买开，卖开，卖平，买平. A value of 0, or any value other than
     * 1, gives entry 0.
     */
    private String getAdvancedModeLabel() {
       int index = 0;
       switch (advancedUiMode){
           case UI_MODE_NORMAL:
               index = 1;
               break;
           case UI_MODE_NONE:
           default:
               index = 0;
       }
        return  orderModeLabels[index];
    }
}
