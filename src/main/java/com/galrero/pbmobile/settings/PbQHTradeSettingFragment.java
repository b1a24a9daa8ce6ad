/*
 * Builds the futures trade settings screen and keeps each control in step with a value in the
 * "MySettingConfig" group of PbPreferenceEngine. createContentView inflates the layout, and
 * startPageMonitor finds the views and attaches listeners. initView then reads every stored value
 * into those views and creates the pop-up adapters, so it needs the views to exist first. After
 * that, each edit, toggle, radio choice or pop-up pick writes its value back at once through a
 * small save method, and the matching load method supplies the default when nothing is stored.
 * Price choices are kept as a stored int mode plus a separate chaoyi flag, which the save and load
 * pairs translate to and from a list index.
 */
package com.galrero.pbmobile.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.galrero.uimanager.data.PbLocalDataAccess;

/**
 * 我的交易期货设置界面
 */
public class PbQHTradeSettingFragment extends PbBaseFragment implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener

{

    /**
     * Inflated layout root. Every findViewById in startPageMonitor searches it, so
     * createContentView must set it first.
     */
    private View rootView;
    /**
     * Chooses between the two order screen layouts. onCheckedChanged(RadioGroup, int) stores the
     * choice as 0 or 1 under QHOrderUiStyle.
     */
    private RadioGroup orderStyleGroup;
    private RadioButton traditionalStyleButton;
    private RadioButton threeButtonStyleButton;

    /**
     * Labels showing the chosen price type for plain order, 全平, kjfs and kmkm. Each opens the
     * price pop-up when tapped and always shows an entry of priceTypeNames.
     */
    private TextView orderPriceText;
    private TextView quanPingPriceText;
    private TextView kjfsPriceText;
    private TextView kmkmPriceText;
    /**
     * Labels for the two auto-cancel times. Each shows a number of seconds, or "无" when the stored
     * value is zero or less; kmkmUnitText is hidden whenever the kmkm time is "无".
     */
    private TextView kjfsTimeText;
    private TextView kmkmTimeText;
    private TextView kmkmUnitText;

    /**
     * The pop-up windows are created anew on each tap. The adapters are built once at the end of
     * initView and reused.
     */
    private PbMoreKLinePopWindow pricePopWindow;
    private PbKLinePopWindowAdapter pricePopAdapter;
    private PbCDTimePopWindow kjfsTimePopWindow;
    private PbCDTimePopWindow kmkmTimePopWindow;
    private PbKLinePopWindowAdapter kjfsTimePopAdapter;
    private PbKLinePopWindowAdapter kmkmTimePopAdapter;

    /**
     * confirmToggle and fastTradeTipToggle ask for confirmation before turning off.
     * autoStorageToggle asks for confirmation before turning on.
     */
    private ToggleButton confirmToggle;
    private ToggleButton fastTradeTipToggle;   // 交易回报浮动提示
    private ToggleButton autoStorageToggle;
    /**
     * Number fields, each saved by its own TextWatcher on every change.
     */
    private EditText defaultOrderCountEdit;
    private EditText defaultAddNumEdit;
    private EditText defaultKmkmCountEdit;
    private EditText chaiDanNumEdit;
    private TextView orderCountLabel;
    private TextView orderStyleLabel;

    /**
     * Stored mode values for the price settings. Indexes 0, 1 and 2 of priceTypeNames are stored
     * as MODE_NONE, MODE_ONE and ORDER_MODE_CONFIRM_VALUE. Index 3 is stored as MODE_NONE with its
     * chaoyi flag set.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int ORDER_MODE_CONFIRM_VALUE = 2;
    public static final int ORDER_MODE_CHAOYI_VALUE = 3;

    /**
     * Current list index, from 0 to 3, into priceTypeNames for each price setting, as read by a
     * load method or picked in a pop-up.
     */
    private int orderPriceIndex = 0;    // 直接下单
    private int quanPingPriceIndex = 0;
    private int kjfsPriceIndex = 0;
    private int kmkmPriceIndex = 0;

    /**
     * Chaoyi flags that go with each stored mode. The save and load methods set them as a side
     * effect of translating an index.
     */
    private boolean orderModeChaoyi = false;
    private boolean quanPingModeChaoyi = false;
    private boolean kjfsModeChaoyi = false;
    private boolean kmkmModeChaoyi = false;

    /**
     * Pop-up items and display names for the price settings. A stored setting maps back to one of
     * these four positions.
     */
    public static String[] priceTypeNames = new String[]{"对手价", "最新价", "挂单价", "对手价超一"};

    /**
     * Auto-cancel choices for kjfs. Labels and seconds sit at the same positions, so
     * timeSeconds[i] is the value behind timeLabels[i].
     */
    public static String[] timeLabels = new String[]{"3秒", "5秒", "10秒", "15秒"};
    public static int[] timeSeconds = new int[]{3, 5, 10, 15};

    /**
     * Auto-cancel choices for kmkm, with a last "无" entry whose value 0 means no automatic cancel.
     * Positions match between the two arrays.
     */
    public static String[] timeLabelsWithNone = new String[]{"3秒", "5秒", "10秒", "15秒", "无"};
    public static int[] timeSecondsWithNone = new int[]{3, 5, 10, 15, 0};

    public static final int MAX_DEFAULT_VALUE = 10;
    /**
     * Mirror the stored confirmation and trade-report tip settings. initView and the toggle
     * handlers set them.
     */
    private boolean confirmEnabled = true;
    private boolean fastTradeTipEnabled = true; // 交易回报浮动提示

    @Override
    public View createContentView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.pb_my_trade_qh_setting_fragment, null);
        // Runs before the view is returned, so the fields it fills are ready by the time initView
        // uses them.
        startPageMonitor();
        return rootView;
    }

    /**
     * Finds every control in rootView and attaches listeners. The radio group, the three toggles
     * and the clickable labels go to this fragment's own handlers, while each number field gets
     * its own TextWatcher that saves on every change.
     */
    private void startPageMonitor() {
        orderStyleGroup = (RadioGroup) rootView.findViewById(R.id.rgroup_my_trade_qh_order_ui_style);
        orderStyleGroup.setOnCheckedChangeListener(this);
        traditionalStyleButton = (RadioButton) rootView.findViewById(R.id.rb_order_style_traditional);
        threeButtonStyleButton = (RadioButton) rootView.findViewById(R.id.rb_order_style_three_button);

        confirmToggle = (ToggleButton) rootView.findViewById(R.id.tb_xd_cd_fs_confirm_set_qh);
        fastTradeTipToggle = (ToggleButton) rootView.findViewById(R.id.tb_jyhbfdts_set_qh);// 交易回报浮动提示
        autoStorageToggle = (ToggleButton) rootView.findViewById(R.id.tb_auto_storage_tb);
        confirmToggle.setOnCheckedChangeListener(this);
        fastTradeTipToggle.setOnCheckedChangeListener(this);
        autoStorageToggle.setOnCheckedChangeListener(this);

        defaultOrderCountEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_order_count_set);
        // Saves the default order quantity on each edit. An empty field saves nothing and a
        // positive value is saved at once. A value of 0 opens a warning whose two buttons both
        // reset the field and the stored value to 1. A negative parse result saves nothing and
        // shows no dialog.
        defaultOrderCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skipping empty text lets the user clear the field while typing without a save or
                // a warning, and the last saved value stays in place.
                if (!s.toString().isEmpty()) {
                    int num = PbSTD.StringToInt(s.toString().trim());
                    if (num > 0) {
                        saveDefaultOrderCount(num);
                    }
                    // Example: typing "0" lands here. Pressing either button saves 1 and sets the
                    // text to "1", which runs afterTextChanged again and saves 1 a second time
                    // through the num > 0 branch.
                    if (num == 0) {
                        //重新输入
                        new PbAlertDialog(activity)
                                .build()
                                .setTitle("警告")
                                .setMessage("输入数值不符合规则,请重新输入")
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Both buttons do the same reset, so closing the warning
                                        // either way leaves 1 in the field and in storage.
                                        saveDefaultOrderCount(1);
                                        defaultOrderCountEdit.setText("1");
                                    }
                                })
                                .setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        saveDefaultOrderCount(1);
                                        defaultOrderCountEdit.setText("1");
                                    }
                                })
                                .show();
                    }
                }
            }
        });

        defaultAddNumEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_order_count_add_num);
        // Same rules as the order quantity field, applied to the add-num value stored under
        // DefaultOrderCount_AddNum_QH: a positive value is saved, empty text is ignored, and 0
        // prompts a reset to 1.
        defaultAddNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().isEmpty()) {
                    int num = PbSTD.StringToInt(s.toString().trim());
                    if (num > 0) {
                        saveDefaultAddNum(num);
                    }
                    if (num == 0) {
                        //重新输入
                        new PbAlertDialog(activity)
                                .build()
                                .setTitle("警告")
                                .setMessage("输入数值不符合规则,请重新输入")
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        saveDefaultAddNum(1);
                                        defaultAddNumEdit.setText("1");
                                    }
                                })
                                .setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        saveDefaultAddNum(1);
                                        defaultAddNumEdit.setText("1");
                                    }
                                })
                                .show();
                    }
                }
            }
        });

        // The four price labels share onClick, which tells them apart by view id and gives each
        // its own callback.
        orderPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_order_price_set);
        quanPingPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_quanping_price);
        kjfsPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_kjfs_price);
        kmkmPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_kmkm_price);
        orderPriceText.setOnClickListener(this);
        quanPingPriceText.setOnClickListener(this);
        kjfsPriceText.setOnClickListener(this);
        kmkmPriceText.setOnClickListener(this);

        defaultKmkmCountEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_kmkm_count);
        // Same positive, empty and zero rules for the kmkm default quantity, stored under
        // Default_KMKM_NUM_QH.
        defaultKmkmCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().isEmpty()) {
                    int num = PbSTD.StringToInt(s.toString().trim());
                    if (num > 0) {
                        saveKmkmCount(num);
                    }
                    if (num == 0) {
                        //重新输入
                        new PbAlertDialog(activity)
                                .build()
                                .setTitle("警告")
                                .setMessage("输入数值不符合规则,请重新输入")
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        saveKmkmCount(1);
                                        defaultKmkmCountEdit.setText("1");
                                    }
                                })
                                .setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        saveKmkmCount(1);
                                        defaultKmkmCountEdit.setText("1");
                                    }
                                })
                                .show();
                    }
                }
            }
        });

        // The time labels open the time pop-ups through onClick. kmkmUnitText gets no listener and
        // only changes visibility.
        kjfsTimeText = (TextView) rootView.findViewById(R.id.tv_my_kjfs_zdcd_time);
        kjfsTimeText.setOnClickListener(this);
        kmkmTimeText = (TextView) rootView.findViewById(R.id.tv_my_kmkm_zdcd_time);
        kmkmTimeText.setOnClickListener(this);
        kmkmUnitText = (TextView) rootView.findViewById(R.id.tv_kmkm_zdcd_unit);

        chaiDanNumEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_chaidan_num);
        // Unlike the three quantity fields, zero is a valid value here and there is no warning
        // dialog. Any non-negative parse result is saved and a negative one is replaced by 0, so
        // this watcher never stores a value below 0.
        chaiDanNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // There is no empty check here, so clearing the field also goes through
                // PbSTD.StringToInt and saves its result under the same non-negative rule.
                int num = PbSTD.StringToInt(s.toString().trim());
                if (num >= 0) {
                    saveChaiDanNum(num);
                }
                else {
                    saveChaiDanNum(0);
                }
            }
        });
    }

    /**
     * Loads every stored setting into the views found in startPageMonitor, then builds the pop-up
     * adapters, so it must run after createContentView. The listeners are already attached, so
     * several setText and setChecked calls here pass through the same handlers as user input.
     */
    @Override
    public void initView() {
        super.initView();
        // Checking a radio button here also fires onCheckedChanged(RadioGroup, int), which writes
        // the same style value back.
        restoreOrderStyle();

        // Both tips default to on when nothing is stored. setChecked runs the change listener only
        // when the state really changes, and this toggle's handler has no isPressed check, so a
        // change made here goes through the same branch as a tap.
        confirmEnabled = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true);
        confirmToggle.setChecked(confirmEnabled);
        fastTradeTipEnabled = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QH", true); // 浮动提示
        // 交易回报浮动提示
        fastTradeTipToggle.setChecked(fastTradeTipEnabled);

        // Auto storage defaults to off. Its handler ignores changes that do not come from a press,
        // so this setChecked neither saves nor opens a dialog.
        boolean isAutoStorage = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_AUTO_STORAGE_SET_QH", false);
        autoStorageToggle.setChecked(isAutoStorage);

        // setText fires the field's TextWatcher, which saves the loaded value again. setSelection
        // then puts the cursor after the last digit.
        defaultOrderCountEdit.setText(String.valueOf(loadDefaultOrderCount()));
        defaultOrderCountEdit.setSelection(defaultOrderCountEdit.getText().toString().length());
        defaultAddNumEdit.setText(String.valueOf(loadDefaultAddNum()));
        defaultAddNumEdit.setSelection(defaultAddNumEdit.getText().toString().length());

        // Each load returns an index from 0 to 3, so the priceTypeNames lookup stays in range even
        // for an unknown stored mode.
        orderPriceIndex = loadOrderMode();
        orderPriceText.setText(priceTypeNames[orderPriceIndex]);
        quanPingPriceIndex = loadQuanPingMode();
        quanPingPriceText.setText(priceTypeNames[quanPingPriceIndex]);
        kjfsPriceIndex = loadKjfsMode();
        kjfsPriceText.setText(priceTypeNames[kjfsPriceIndex]);
        kmkmPriceIndex = loadKmkmMode();
        kmkmPriceText.setText(priceTypeNames[kmkmPriceIndex]);

        defaultKmkmCountEdit.setText(String.valueOf(loadKmkmCount()));
        defaultKmkmCountEdit.setSelection(defaultKmkmCountEdit.getText().toString().length());

        // A value of zero or less is shown as "无". Otherwise only the number is shown, without the
        // 秒 suffix used in the pop-up labels.
        int kjfsTime = loadKjfsTime();
        if (kjfsTime <= 0) {
            kjfsTimeText.setText("无");
        }
        else {
            kjfsTimeText.setText(String.valueOf(kjfsTime));
        }
        // The unit label is hidden together with "无" so that no unit appears beside it, and it is
        // shown again for a real number of seconds.
        int kmkmTime = loadKmkmTime();
        if (kmkmTime <= 0) {
            kmkmTimeText.setText("无");
            kmkmUnitText.setVisibility(View.INVISIBLE);
        }
        else {
            kmkmTimeText.setText(String.valueOf(kmkmTime));
            kmkmUnitText.setVisibility(View.VISIBLE);
        }

        // Defaults to 0 when nothing is stored. setText saves it again through the watcher.
        chaiDanNumEdit.setText(String.valueOf(loadChaiDanNum()));
        chaiDanNumEdit.setSelection(chaiDanNumEdit.getText().toString().length());

        // popWindow的adapter
        pricePopAdapter = new PbKLinePopWindowAdapter(activity, priceTypeNames);
        // The kjfs list has four time choices and the kmkm list adds a fifth "无" choice. The price
        // adapter built just above is shared by all four price labels.
        kjfsTimePopAdapter = new PbKLinePopWindowAdapter(activity, timeLabels);
        kmkmTimePopAdapter = new PbKLinePopWindowAdapter(activity, timeLabelsWithNone);
    }


    /**
     * Recolors the two style buttons so the checked one uses pb_color15 and the other uses
     * pb_color17, then stores 0 for traditional or 1 for three-button. Any other checked id,
     * including -1 from a cleared group, changes nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_order_style_traditional) {
            traditionalStyleButton.setTextColor(getResources().getColor(R.color.pb_color15));
            threeButtonStyleButton.setTextColor(getResources().getColor(R.color.pb_color17));
            saveOrderUiStyle(0);
        }
        else if (checkedId == R.id.rb_order_style_three_button) {
            threeButtonStyleButton.setTextColor(getResources().getColor(R.color.pb_color15));
            traditionalStyleButton.setTextColor(getResources().getColor(R.color.pb_color17));
            saveOrderUiStyle(1);
        }
    }

    /**
     * Handles all three toggles by view id. Turning confirmation or the trade-report tip off does
     * not save right away: it opens a warning, only the confirm button stores false, and cancel
     * sets the toggle back on.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.tb_xd_cd_fs_confirm_set_qh) {
            if (isChecked) {
                confirmEnabled = true;
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true);
                // The confirmation switch goes to PbLocalDataAccess as well as to the preference,
                // so both hold the same value after either branch.
                PbLocalDataAccess.getInstance().setQHTradeConfirm(true);// 打开交易确认
            }
            else {
                // Until the user answers, the toggle already shows off while the stored value is
                // still true.
                new PbAlertDialog(activity)
                        .build()
                        .setTitle("警告")
                        .setMessage("关闭此功能后，下单、撤单、全平、反手将没有确认提示，请谨慎使用")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmEnabled = false;
                                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", false);
                                PbLocalDataAccess.getInstance().setQHTradeConfirm(false);// 关闭交易确认
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Re-checking fires this handler again with isChecked true, which
                                // stores true and turns confirmation back on in PbLocalDataAccess.
                                confirmToggle.setChecked(true);
                            }
                        })
                        .show();
            }
        }
        // 交易回报浮动提示
        else if (id == R.id.tb_jyhbfdts_set_qh) {
            // Unlike the confirmation toggle, this setting is kept only in the preference store
            // and is not passed to PbLocalDataAccess.
            if (isChecked) {
                fastTradeTipEnabled = true;
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QH", true);
            }
            else {
                // 弹出框提示用户风险信息
                new PbAlertDialog(activity)
                        .build()
                        .setTitle("警告")
                        .setMessage("交易回报将没有浮动提示，请谨慎使用")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fastTradeTipEnabled = false;
                                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QH", false);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel turns the toggle back on, which re-enters this handler
                                // and stores true again.
                                fastTradeTipToggle.setChecked(true);
                            }
                        })
                        .show();
            }
        }
        else if (id == R.id.tb_auto_storage_tb) {
            // isPressed limits saving to user taps, so setChecked called from code leaves the
            // stored value alone and opens no dialog.
            if (buttonView.isPressed()) {
                if (isChecked) {
                    // Turning on asks for confirmation through a dialog with only a positive
                    // button, and true is stored only when that button is pressed. Turning off is
                    // stored at once with no dialog.
                    new PbAlertDialog(activity)
                            .build()
                            .setTitle(getString(R.string.IDS_AutoStorage))
                            .setMessage(getString(R.string.IDS_AutoStorage_tips))
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton(getString(R.string.IDS_AutoStorage_Confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_AUTO_STORAGE_SET_QH", true);
                                }
                            })
                            .show();
                }
                else {
                    PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_AUTO_STORAGE_SET_QH", false);
                }
            }
        }

    }

    /**
     * Sends taps on the four price labels and the two time labels to their pop-ups. Each call
     * pairs a label with the callback that updates that label and its stored value.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.tv_my_default_order_price_set) {
            showPricePopup(orderPriceText, orderPriceCallBack);
        }
        else if (id == R.id.tv_my_default_quanping_price) {
            showPricePopup(quanPingPriceText, quanPingPriceCallBack);
        }
        else if (id == R.id.tv_my_default_kjfs_price) {
            showPricePopup(kjfsPriceText, kjfsPriceCallBack);
        }
        else if (id == R.id.tv_my_default_kmkm_price) {
            showPricePopup(kmkmPriceText, kmkmPriceCallBack);
        }
        else if (id == R.id.tv_my_kjfs_zdcd_time) {
            showKjfsTimePopup(kjfsTimeText, kjfsTimeCallBack);
        }
        else if (id == R.id.tv_my_kmkm_zdcd_time) {
            showKmkmTimePopup(kmkmTimeText, kmkmTimeCallBack);
        }

    }

    /**
     * Builds a new price pop-up with the tapped label, the shared price adapter and the given
     * callback. The field is replaced by a new window on each tap.
     */
    private void showPricePopup(View view, PbMoreKLinePopWindow.PopWindowCallBack callBack) {
        pricePopWindow = new PbMoreKLinePopWindow(activity, view, false);
        pricePopWindow.setAdapter(pricePopAdapter);
        pricePopWindow.setCallBack(callBack);
    }

    /**
     * Builds a kjfs time pop-up with the four-choice adapter and shows it at once. The field is
     * replaced by a new window on each tap.
     */
    private void showKjfsTimePopup(View view, PbMoreKLinePopWindow.PopWindowCallBack callBack) {
        kjfsTimePopWindow = new PbCDTimePopWindow(activity, view, false);
        kjfsTimePopWindow.setAdapter(kjfsTimePopAdapter);
        kjfsTimePopWindow.setCallBack(callBack);
        kjfsTimePopWindow.showPopup(true);
    }

    /**
     * Works like the kjfs pop-up, but uses the list that ends in "无".
     */
    private void showKmkmTimePopup(View view, PbMoreKLinePopWindow.PopWindowCallBack callBack) {
        kmkmTimePopWindow = new PbCDTimePopWindow(activity, view, false);
        kmkmTimePopWindow.setAdapter(kmkmTimePopAdapter);
        kmkmTimePopWindow.setCallBack(callBack);
        kmkmTimePopWindow.showPopup(true);
    }

    /**
     * Each price callback copies the picked position into the label, the index field and storage.
     * position is used directly as an index into priceTypeNames, so it must be 0 to 3.
     */
    PbMoreKLinePopWindow.PopWindowCallBack orderPriceCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int position) {
            orderPriceText.setText(priceTypeNames[position]);
            orderPriceIndex = position;
            saveOrderMode(orderPriceIndex);
        }
    };

    PbMoreKLinePopWindow.PopWindowCallBack quanPingPriceCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int position) {
            quanPingPriceText.setText(priceTypeNames[position]);
            quanPingPriceIndex = position;
            saveQuanPingMode(quanPingPriceIndex);
        }
    };

    PbMoreKLinePopWindow.PopWindowCallBack kjfsPriceCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int position) {
            kjfsPriceText.setText(priceTypeNames[position]);
            kjfsPriceIndex = position;
            saveKjfsMode(kjfsPriceIndex);
        }
    };

    PbMoreKLinePopWindow.PopWindowCallBack kmkmPriceCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int position) {
            kmkmPriceText.setText(priceTypeNames[position]);
            kmkmPriceIndex = position;
            saveKmkmMode(kmkmPriceIndex);
        }
    };

    /**
     * Ignores positions outside timeSeconds. The picked seconds are shown as a number and stored;
     * for example, position 2 shows "10" and stores 10.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kjfsTimeCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int position) {
            if (position >= 0 && position < timeSeconds.length) {
                String second = PbSTD.IntToString(timeSeconds[position]);
                if (timeSeconds[position] <= 0) {
                    second = "无";
                }
                kjfsTimeText.setText(second);
                saveKjfsTime(timeSeconds[position]);
            }
        }
    };

    /**
     * Example: position 4 of timeSecondsWithNone is 0, so the label shows "无", the unit is hidden
     * and 0 is stored. Position 0 shows "3" with the unit visible and stores 3.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kmkmTimeCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int position) {
            if (position >= 0 && position < timeSecondsWithNone.length) {
                String second = PbSTD.IntToString(timeSecondsWithNone[position]);
                if (timeSecondsWithNone[position] <= 0) {
                    second = "无";
                    kmkmUnitText.setVisibility(View.INVISIBLE);
                }
                else {
                    kmkmUnitText.setVisibility(View.VISIBLE);
                }
                kmkmTimeText.setText(second);
                saveKmkmTime(timeSecondsWithNone[position]);
            }
        }
    };

    /**
     * Stores 0 for traditional and 1 for three-button. restoreOrderStyle reads the value back
     * through openDefaultAccount.
     */
    private void saveOrderUiStyle(int type) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "QHOrderUiStyle", type);
    }

    /**
     * Reads the stored order screen style, defaulting to 0 (traditional) when nothing is saved.
     */
    private int openDefaultAccount() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "QHOrderUiStyle", 0);
    }

    /**
     * Checks and colors the button for the stored style. A stored value other than 0 or 1 matches
     * no case and leaves both buttons as the layout set them.
     */
    private void restoreOrderStyle() {
        switch (openDefaultAccount()) {
            case 0:
                traditionalStyleButton.setChecked(true);
                traditionalStyleButton.setTextColor(getResources().getColor(R.color.pb_color15));
                threeButtonStyleButton.setTextColor(getResources().getColor(R.color.pb_color17));
                break;
            case 1:
                threeButtonStyleButton.setChecked(true);
                threeButtonStyleButton.setTextColor(getResources().getColor(R.color.pb_color15));
                traditionalStyleButton.setTextColor(getResources().getColor(R.color.pb_color17));
                break;
        }
    }

    /**
     * The three quantity settings each default to 1 when unset. The watchers only pass values of 1
     * or more.
     */
    private void saveDefaultOrderCount(int count) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderCount_QH", count);
    }

    private int loadDefaultOrderCount() {

        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_QH", 1);
    }

    private void saveDefaultAddNum(int count) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderCount_AddNum_QH", count);
    }

    private int loadDefaultAddNum() {

        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_QH", 1);
    }

    private void saveKmkmCount(int count) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "Default_KMKM_NUM_QH", count);
    }

    private int loadKmkmCount() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "Default_KMKM_NUM_QH", 1);
    }

    /**
     * Both auto-cancel times default to 10 seconds when unset. A stored 0 is shown as "无".
     */
    private void saveKjfsTime(int time) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "KJFS_ZDCD_TIME_QH", time);
    }

    private int loadKjfsTime() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QH", 10);
    }

    /**
     * The new time is written before PbQuickTradeDialog.loadAutoCancelSeconds runs, so that reload
     * reads the value just saved. The kjfs time has no such reload.
     */
    private void saveKmkmTime(int time) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "KMKM_ZDCD_TIME_QH", time);
        PbQuickTradeDialog.loadAutoCancelSeconds();
    }

    private int loadKmkmTime() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_QH", 10);
    }

    /**
     * Holds the chaidan number. 0 is both the unset default and a valid saved value.
     */
    private void saveChaiDanNum(int num) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QH", num);
    }

    private int loadChaiDanNum() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QH", 0);
    }

    /**
     * Turns a priceTypeNames index into a stored pair: an int mode and a chaoyi flag. Example:
     * index 3 stores MODE_NONE (0) with the flag true, while index 0 stores the same mode with the
     * flag false, so the flag alone tells 对手价 from 对手价超一. Any other index falls back to MODE_NONE,
     * and the flag then keeps whatever value the field already held.
     */
    private void saveOrderMode(int mode) {
        switch (mode) {
            case 0:
                orderModeChaoyi = false;
                mode = MODE_NONE;
                break;
            case 1:
                orderModeChaoyi = false;
                mode = MODE_ONE;
                break;
            case 2:
                orderModeChaoyi = false;
                mode = ORDER_MODE_CONFIRM_VALUE;
                break;
            case 3:
                orderModeChaoyi = true;
                mode = MODE_NONE;
                break;
            default:
                mode = MODE_NONE;
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderMode_QH", mode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", orderModeChaoyi);
    }

    /**
     * Reverses saveOrderMode, reading the int and the flag and leaving the flag in
     * orderModeChaoyi. Example: stored (0, true) returns 3 and (0, false) returns 0. Modes 1 and 2
     * return themselves, and any other stored int returns 0 whatever the flag, which keeps the
     * result a valid priceTypeNames index.
     */
    private int loadOrderMode() {
        int mode;
        mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
        orderModeChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);
        switch (mode) {
            case MODE_NONE:
                if (orderModeChaoyi) {
                    mode = 3;
                }
                break;
            case MODE_ONE:
                mode = 1;
                break;
            case ORDER_MODE_CONFIRM_VALUE:
                mode = 2;
                break;
            default:
                mode = 0;
                break;

        }

        return mode;
    }

    /**
     * Same index-to-pair mapping as saveOrderMode, written under the DefaultQuanPingMode_QH keys
     * and kept in quanPingModeChaoyi.
     */
    private void saveQuanPingMode(int mode) {
        switch (mode) {
            case 0:
                quanPingModeChaoyi = false;
                mode = MODE_NONE;
                break;
            case 1:
                quanPingModeChaoyi = false;
                mode = MODE_ONE;
                break;
            case 2:
                quanPingModeChaoyi = false;
                mode = ORDER_MODE_CONFIRM_VALUE;
                break;
            case 3:
                quanPingModeChaoyi = true;
                mode = MODE_NONE;
                break;
            default:
                mode = MODE_NONE;
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultQuanPingMode_QH", mode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_QH", quanPingModeChaoyi);
    }

    /**
     * Same reverse mapping as loadOrderMode for the 全平 keys. A stored mode of 2 returns 2 with
     * either flag, since the flag only matters when the mode is MODE_NONE.
     */
    private int loadQuanPingMode() {
        int mode;
        mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultQuanPingMode_QH", 0);
        quanPingModeChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_QH", false);
        switch (mode) {
            case MODE_NONE:
                if (quanPingModeChaoyi) {
                    mode = 3;
                }
                break;
            case MODE_ONE:
                mode = 1;
                break;
            case ORDER_MODE_CONFIRM_VALUE:
                mode = 2;
                break;
            default:
                mode = 0;
                break;

        }

        return mode;
    }

    /**
     * Same mapping for the kjfs price, stored under DefaultKJFSMode_QH and
     * DefaultKJFSMode_CHAOYI_QH.
     */
    private void saveKjfsMode(int mode) {
        switch (mode) {
            case 0:
                kjfsModeChaoyi = false;
                mode = MODE_NONE;
                break;
            case 1:
                kjfsModeChaoyi = false;
                mode = MODE_ONE;
                break;
            case 2:
                kjfsModeChaoyi = false;
                mode = ORDER_MODE_CONFIRM_VALUE;
                break;
            case 3:
                kjfsModeChaoyi = true;
                mode = MODE_NONE;
                break;
            default:
                mode = MODE_NONE;
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultKJFSMode_QH", mode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QH", kjfsModeChaoyi);
    }

    /**
     * Returns 0 to 3 for the kjfs price in the same way. For example, stored (1, true) returns 1,
     * because the flag is checked only in the MODE_NONE case.
     */
    private int loadKjfsMode() {
        int mode;
        mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_QH", 0);
        kjfsModeChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QH", false);
        switch (mode) {
            case MODE_NONE:
                if (kjfsModeChaoyi) {
                    mode = 3;
                }
                break;
            case MODE_ONE:
                mode = 1;
                break;
            case ORDER_MODE_CONFIRM_VALUE:
                mode = 2;
                break;
            default:
                mode = 0;
                break;

        }

        return mode;
    }

    /**
     * Same mapping for the kmkm price, stored under the DefaultKMKMMode_QH keys.
     */
    private void saveKmkmMode(int mode) {
        switch (mode) {
            case 0:
                kmkmModeChaoyi = false;
                mode = MODE_NONE;
                break;
            case 1:
                kmkmModeChaoyi = false;
                mode = MODE_ONE;
                break;
            case 2:
                kmkmModeChaoyi = false;
                mode = ORDER_MODE_CONFIRM_VALUE;
                break;
            case 3:
                kmkmModeChaoyi = true;
                mode = MODE_NONE;
                break;
            default:
                mode = MODE_NONE;
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultKMKMMode_QH", mode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QH", kmkmModeChaoyi);
    }

    /**
     * Reverse mapping for the kmkm price. An empty store gives (0, false) and so index 0, 对手价.
     */
    private int loadKmkmMode() {
        int mode;
        mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_QH", 0);
        kmkmModeChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QH", false);
        switch (mode) {
            case MODE_NONE:
                if (kmkmModeChaoyi) {
                    mode = 3;
                }
                break;
            case MODE_ONE:
                mode = 1;
                break;
            case ORDER_MODE_CONFIRM_VALUE:
                mode = 2;
                break;
            default:
                mode = 0;
                break;

        }

        return mode;
    }
}
