/*
 * Settings screen that reads and writes trading preferences in the "MySettingConfig" group of
 * PbPreferenceEngine. createContentView inflates the layout and bindViews attaches listeners.
 * initData must run after that, because it fills the widgets from stored values and builds the
 * adapters that the pop-up windows opened from onClick depend on. Edit fields save their numbers
 * as the text changes. The confirm toggle saves a flag and copies it into PbLocalDataAccess. The
 * price and delay pop-ups pass a chosen position to callbacks that update the view, a mode index
 * and the stored value. Each price mode is stored as an integer plus a separate boolean, and the
 * load methods rebuild the 0–3 index from that pair.
 */
package com.galrero.pbmobile.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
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
 * Acts as the click listener for the four price views and two delay views, and as the
 * checked-change listener for the confirm toggle.
 */
public class PbGJSTradeSettingFragment extends PbBaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Fallback for both stored delay keys when nothing has been saved yet. Since 10 is also an
     * entry in DELAY_VALUES, a fresh install shows the number 10 rather than "无".
     */
    public static final int DEFAULT_DELAY_MAX = 10;
    /**
     * Positions 0–3 in PRICE_TYPE_NAMES and in the price pop-up list. Only MODE_ONE and MODE_TWO
     * are stored as their own numbers; MODE_NONE and MODE_THREE both store 0 and are told apart by
     * a separate boolean key.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    /**
     * Entry order must match the MODE_* constants, because initData indexes this array with a
     * loaded mode and the callbacks store the clicked position as a mode.
     */
    public static String[] PRICE_TYPE_NAMES = new String[]{"对手价", "最新价", "挂单价", "对手价超一"};
    /**
     * DELAY_LABELS and DELAY_VALUES are parallel arrays. A position picked in the kjfs delay
     * pop-up indexes DELAY_VALUES, so position 2 stores 10.
     */
    public static String[] DELAY_LABELS = new String[]{"3秒", "5秒", "10秒","15秒"};
    public static int[] DELAY_VALUES = new int[]{3, 5, 10, 15};
    /**
     * Same pairing plus a last entry that maps "无" to 0. Any stored value of 0 or less makes
     * refreshKmkmTime show "无" and hide the seconds label.
     */
    public static String[] DELAY_LABELS_WITH_NONE = new String[]{"3秒", "5秒", "10秒", "15秒","无"};
    public static int[] DELAY_VALUES_WITH_NONE = new int[]{3, 5, 10, 15, 0};
    /**
     * Set by createContentView; bindViews reads views from it, so it must be inflated first.
     */
    private View rootView;
    private ToggleButton confirmToggle;
    private EditText orderCountEdit;
    private EditText addNumEdit;
    private EditText chaidanNumEdit;
    /**
     * The four price views show the name of the stored mode and open the shared price pop-up when
     * clicked.
     */
    private TextView orderPriceView;
    private TextView quanpingPriceView;
    private TextView kjfsPriceView;
    private TextView kmkmPriceView;
    private TextView kjfsTimeView;
    private TextView kmkmTimeView;
    /**
     * Labels next to the delay values; they become INVISIBLE when the delay is shown as "无".
     */
    private TextView kjfsSecondView;
    private TextView kmkmSecondView;
    private EditText kmkmCountEdit;
    /**
     * Shared by all four price pop-ups. It is created in initData, so it is null until then.
     */
    private PbKLinePopWindowAdapter priceAdapter;
    /** kjfs自动撤单时间弹出列表适配器 */
    private PbKLinePopWindowAdapter kjfsTimeAdapter;

    /** kmkm自动撤单时间弹出列表适配器（含“无”选项） */
    private PbKLinePopWindowAdapter kmkmTimeAdapter;
    /** 自定义PopWindow */
    private PbMoreKLinePopWindow popWindow;
    /** kjfs自动撤单时间PopupWindow */
    private PbCDTimePopWindow kjfsTimePopWindow;

    /** kmkm自动撤单时间PopupWindow */
    private PbCDTimePopWindow kmkmTimePopWindow;
    /**
     * Hold the last loaded or selected position (0–3) for each price setting.
     */
    private int orderModeIndex = MODE_NONE;
    private int quanpingModeIndex = MODE_NONE;
    private int kjfsModeIndex = MODE_NONE;
    private int kmkmModeIndex = MODE_NONE;

    /**
     * Written by both the load and the save methods. A true value means a stored mode of 0 stands
     * for MODE_THREE rather than MODE_NONE.
     */
    private boolean chaoyiOrderMode = false;
    private boolean chaoyiQuanpingMode = false;
    private boolean chaoyiKjfsMode = false;
    private boolean chaoyiKmkmMode = false;

    /**
     * Mirrors the confirm toggle; it defaults to true, matching the preference default.
     */
    private boolean confirmEnabled = true;

    @Override
    public View createContentView() {
        // Inflated with no parent view; the fragment base class receives the returned root.
        rootView = LayoutInflater.from(activity).inflate(
                R.layout.pb_my_trade_gjs_setting_fragment, null);
        bindViews();
        return rootView;
    }

    private void bindViews() {
        confirmToggle = (ToggleButton) rootView
                .findViewById(R.id.tb_xd_cd_fs_confirm_set_gjs);
        // Registered before initData calls setChecked, so the initial restore also passes through
        // onCheckedChanged whenever it changes the toggle's state.
        confirmToggle.setOnCheckedChangeListener(this);

        orderCountEdit = (EditText) rootView
                .findViewById(R.id.et_my_defalut_order_count_set);
        orderCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is skipped, so clearing the field while typing saves nothing and
                // keeps the previous stored value.
                if (!s.toString().isEmpty())
                {
                    int num = PbSTD.StringToInt(s.toString().trim());
                    // A positive number is saved at once. Zero opens a dialog that cannot be
                    // dismissed by tapping outside, so one of its two buttons must be pressed.
                    if (num > 0) {
                        saveOrderCount(num);
                    }

                    if (num == 0) {
                        new PbAlertDialog(activity).build().setTitle("警告")
                                .setMessage("输入数值不符合规则,请重新输入").setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Both buttons restore 1. setText then runs this watcher
                                        // again with "1", which saves 1 a second time.
                                        saveOrderCount(1);
                                        orderCountEdit.setText("1");
                                    }
                                })
                                .setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        saveOrderCount(1);
                                        orderCountEdit.setText("1");
                                    }
                                }).show();
                    }
                }
            }
        });

        addNumEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_order_count_add_num);
        // Follows the same rules as the order count field, using its own preference key.
        addNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().isEmpty())
                {
                    int num = PbSTD.StringToInt(s.toString().trim());
                    if (num > 0) {
                        saveAddNum(num);
                    }
                    if (num == 0) {
                        new PbAlertDialog(activity).build().setTitle("警告")
                                .setMessage("输入数值不符合规则,请重新输入").setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        saveAddNum(1);
                                        addNumEdit.setText("1");
                                    }
                                })
                                .setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        saveAddNum(1);
                                        addNumEdit.setText("1");
                                    }
                                }).show();
                    }
                }
            }
        });

        orderPriceView = (TextView) rootView.findViewById(R.id.tv_my_default_order_price_set);
        quanpingPriceView = (TextView) rootView.findViewById(R.id.tv_my_default_quanping_price);
        kjfsPriceView = (TextView) rootView.findViewById(R.id.tv_my_default_kjfs_price);
        kmkmPriceView = (TextView) rootView.findViewById(R.id.tv_my_default_kmkm_price);

        // All four price views route to onClick, which picks the matching callback by view id.
        orderPriceView.setOnClickListener(this);
        quanpingPriceView.setOnClickListener(this);
        kjfsPriceView.setOnClickListener(this);
        kmkmPriceView.setOnClickListener(this);

        kmkmCountEdit = (EditText) rootView
                .findViewById(R.id.et_my_defalut_kmkm_count);
        // Follows the same rules as the order count field: empty is ignored, positive is saved,
        // and zero triggers the reset-to-1 dialog.
        kmkmCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().isEmpty())
                {
                    int num = PbSTD.StringToInt(s.toString().trim());
                    if (num > 0) {
                        saveKmkmCount(num);
                    }
                    if (num == 0) {
                        new PbAlertDialog(activity).build().setTitle("警告")
                                .setMessage("输入数值不符合规则,请重新输入").setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        saveKmkmCount(1);
                                        kmkmCountEdit.setText("1");
                                    }
                                })
                                .setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        saveKmkmCount(1);
                                        kmkmCountEdit.setText("1");
                                    }
                                }).show();
                    }
                }
            }
        });

        kjfsTimeView = (TextView) rootView.findViewById(R.id.tv_my_kjfs_zdcd_time);
        // Both delay views open PbCDTimePopWindow lists through onClick.
        kjfsTimeView.setOnClickListener(this);

        kmkmTimeView = (TextView) rootView.findViewById(R.id.tv_my_kmkm_zdcd_time);
        kmkmTimeView.setOnClickListener(this);

        kjfsSecondView = (TextView) rootView.findViewById(R.id.text_second_kjfs);
        kmkmSecondView = (TextView) rootView.findViewById(R.id.text_second_kmkm);

        chaidanNumEdit = (EditText) rootView
                .findViewById(R.id.et_my_defalut_chaidan_num);
        // Unlike the other watchers there is no empty check, so every change is parsed and saved.
        // Zero is a valid value here, and a negative result is stored as 0.
        chaidanNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int num = PbSTD.StringToInt(s.toString().trim());
                if (num >= 0) {
                    saveChaidanNum(num);
                } else {
                    saveChaidanNum(0);
                }

            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // The confirm flag defaults to true when it has never been saved.
        confirmEnabled = PbPreferenceEngine.getInstance().getBoolean(
                "MySettingConfig", "Is_XDCDFS_Set_GJS", true);
        confirmToggle.setChecked(confirmEnabled);

        // setText fires the watchers attached in bindViews, so each loaded value is saved straight
        // back. setSelection moves the caret to the end of the text.
        orderCountEdit.setText(String.valueOf(loadOrderCount()));
        orderCountEdit.setSelection(orderCountEdit.getText().toString().length());
        addNumEdit.setText(String.valueOf(loadAddNum()));
        addNumEdit.setSelection(addNumEdit.getText().toString().length());

        // Each mode is loaded before it indexes PRICE_TYPE_NAMES. The load call also refreshes the
        // matching chaoyi flag.
        orderModeIndex = loadOrderMode();
        orderPriceView.setText(PRICE_TYPE_NAMES[orderModeIndex]);
        quanpingModeIndex = loadQuanpingMode();
        quanpingPriceView.setText(PRICE_TYPE_NAMES[quanpingModeIndex]);
        kjfsModeIndex = loadKjfsMode();
        kjfsPriceView.setText(PRICE_TYPE_NAMES[kjfsModeIndex]);
        kmkmModeIndex = loadKmkmMode();
        kmkmPriceView.setText(PRICE_TYPE_NAMES[kmkmModeIndex]);

        kmkmCountEdit.setText(String.valueOf(loadKmkmCount()));
        kmkmCountEdit.setSelection(kmkmCountEdit.getText().toString().length());
        // Delay texts come from preferences rather than from the adapters, so they can be shown
        // before the adapters exist.
        refreshKjfsTime();
        refreshKmkmTime();

        chaidanNumEdit.setText(String.valueOf(loadChaidanNum()));
        chaidanNumEdit.setSelection(chaidanNumEdit.getText().toString().length());

        // Adapters are built last. onClick pop-ups opened before initData finishes would get a
        // null adapter.
        priceAdapter = new PbKLinePopWindowAdapter(activity, PRICE_TYPE_NAMES);
        kjfsTimeAdapter = new PbKLinePopWindowAdapter(activity, DELAY_LABELS);
        kmkmTimeAdapter = new PbKLinePopWindowAdapter(activity, DELAY_LABELS_WITH_NONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only the confirm toggle is handled; other buttons using this listener are ignored.
        if (compoundButton.getId() == R.id.tb_xd_cd_fs_confirm_set_gjs) {
            // Turning confirmation on saves immediately. Turning it off only takes effect after
            // the warning dialog is confirmed.
            if (b) {
                confirmEnabled = true;
                PbPreferenceEngine.getInstance().saveBoolean(
                        "MySettingConfig", "Is_XDCDFS_Set_GJS", true);
                // The preference survives restarts, while PbLocalDataAccess receives the same
                // value for use during the current session.
                PbLocalDataAccess.getInstance().setGJSTradeConfirm(true);
            } else {
                new PbAlertDialog(activity).build().setTitle("警告")
                        .setMessage("关闭此功能后，下单、撤单、全平、反手将没有确认提示，请谨慎使用")
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmEnabled = false;
                                PbPreferenceEngine.getInstance().saveBoolean(
                                        "MySettingConfig",
                                        "Is_XDCDFS_Set_GJS", false);
                                PbLocalDataAccess.getInstance().setGJSTradeConfirm(false);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cancelling re-checks the toggle. That calls onCheckedChanged
                                // again with true, which saves true and restores the session flag.
                                confirmToggle.setChecked(true);
                            }
                        }).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatch is by view id. Each price view has its own callback so a selection updates only
        // that row.
        int id = view.getId();
        if (id == R.id.tv_my_default_order_price_set) {
            showPricePopWindow(orderPriceView, priceCallback);
        } else if (id == R.id.tv_my_default_quanping_price) {
            showPricePopWindow(quanpingPriceView, quanpingCallback);
        } else if (id == R.id.tv_my_default_kjfs_price) {
            showPricePopWindow(kjfsPriceView, kjfsCallback);
        } else if (id == R.id.tv_my_default_kmkm_price) {
            showPricePopWindow(kmkmPriceView, kmkmCallback);
        } else if (id == R.id.tv_my_kjfs_zdcd_time) {
            showKjfsTimePopWindow(kjfsTimeView, kjfsTimeCallback);
        } else if (id == R.id.tv_my_kmkm_zdcd_time) {
            showKmkmTimePopWindow(kmkmTimeView, kmkmTimeCallback);
        }
    }

    /**
     * Creates a new window on every click and replaces the previous popWindow reference. The
     * adapter is shared, and the callback decides which setting the chosen position updates.
     */
    private void showPricePopWindow(View anchorView, PbMoreKLinePopWindow.PopWindowCallBack callBack) {
        popWindow = new PbMoreKLinePopWindow(activity, anchorView, false);
        popWindow.setAdapter(priceAdapter);
        popWindow.setCallBack(callBack);
    }

    /**
     * 初始化自定义PopupWindow
     *
     * @param view
     *            弹出窗口依附的控件
     */
    private void showKjfsTimePopWindow(View view, PbMoreKLinePopWindow.PopWindowCallBack callBack) {
        // Unlike the price pop-up, each delay pop-up is shown immediately with showPopup(true)
        // after its adapter and callback are set.
        kjfsTimePopWindow = new PbCDTimePopWindow(activity, view, false);
        kjfsTimePopWindow.setAdapter(kjfsTimeAdapter);
        kjfsTimePopWindow.setCallBack(callBack);
        kjfsTimePopWindow.showPopup(true);
    }

    /**
     * 初始化自定义PopupWindow
     *
     * @param view
     *            弹出窗口依附的控件
     */
    private void showKmkmTimePopWindow(View view, PbMoreKLinePopWindow.PopWindowCallBack callBack) {
        // Uses the adapter that includes the "无" entry, so kmkm can choose no delay while kjfs
        // cannot.
        kmkmTimePopWindow = new PbCDTimePopWindow(activity, view, false);
        kmkmTimePopWindow.setAdapter(kmkmTimeAdapter);
        kmkmTimePopWindow.setCallBack(callBack);
        kmkmTimePopWindow.showPopup(true);
    }

    private void refreshKjfsTime() {
        int delayTime = loadKjfsTime();
        // A stored 0 (or any negative value) is shown as "无" with the seconds label hidden. A
        // value such as 10 is shown as "10" with the label visible.
        if (delayTime <= 0) {
            kjfsTimeView.setText("无");
            kjfsSecondView.setVisibility(View.INVISIBLE);
        } else {
            kjfsTimeView.setText(String.valueOf(delayTime));
            kjfsSecondView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshKmkmTime() {
        int delayTime = loadKmkmTime();
        if (delayTime <= 0) {
            kmkmTimeView.setText("无");
            kmkmSecondView.setVisibility(View.INVISIBLE);
        } else {
            kmkmTimeView.setText(String.valueOf(delayTime));
            kmkmSecondView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The save/load pairs below each use one key in "MySettingConfig". The load defaults are 1 for
     * the counts, DEFAULT_DELAY_MAX for the delays and 0 for the chaidan number.
     */
    private void saveOrderCount(int num) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderCount_GJS", num);
    }

    private int loadOrderCount() {
        int num = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "DefaultOrderCount_GJS", 1);
        return num;
    }

    private void saveAddNum(int num) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderCount_AddNum_GJS", num);
    }

    private int loadAddNum() {
        int num = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "DefaultOrderCount_AddNum_GJS", 1);
        return num;
    }

    private void saveKmkmCount(int num) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "Default_KMKM_NUM_GJS", num);
    }

    private int loadKmkmCount() {
        int num = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "Default_KMKM_NUM_GJS", 1);
        return num;
    }

    private void saveKjfsTime(int num) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "KJFS_ZDCD_TIME_GJS", num);
    }

    /**
     * Returns 10 when nothing is stored, so refreshKjfsTime shows "10" with the seconds label.
     */
    private int loadKjfsTime() {
        int num = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "KJFS_ZDCD_TIME_GJS", DEFAULT_DELAY_MAX);
        return num;
    }

    private void saveKmkmTime(int num) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "KMKM_ZDCD_TIME_GJS", num);
        // After the new value is saved, PbQuickTradeDialog.loadAutoCancelSeconds is called. The
        // kjfs delay save has no such follow-up call.
        PbQuickTradeDialog.loadAutoCancelSeconds();
    }

    private int loadKmkmTime() {
        int num = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "KMKM_ZDCD_TIME_GJS", DEFAULT_DELAY_MAX);
        return num;
    }

    private void saveChaidanNum(int num) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_GJS", num);
    }

    private int loadChaidanNum() {
        int num = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "DEFAULT_CHAIDAN_NUM_GJS", 0);
        // A default of 0 matches the chaidan field, which accepts 0 as a stored value.
        return num;
    }

    private void saveOrderMode(int mode) {
        // Maps a list position to the stored pair. Position 1 becomes (1, false), 2 becomes (2,
        // false), 0 becomes (0, false) and 3 becomes (0, true). An unknown position stores 0 and
        // leaves the flag at its current value.
        int setMode = 0;
        switch (mode) {
            case MODE_ONE:
                setMode = 1;
                chaoyiOrderMode = false;
                break;
            case MODE_TWO:
                setMode = 2;
                chaoyiOrderMode = false;
                break;
            case MODE_THREE:
                setMode = 0;
                chaoyiOrderMode = true;
                break;
            case MODE_NONE:
                setMode = 0;
                chaoyiOrderMode = false;
                break;
            default:
                break;
        }
        // Both keys are always written together, so a later load sees a consistent pair.
        PbPreferenceEngine.getInstance().saveInt(
                "MySettingConfig", "DefaultOrderMode_GJS", setMode);
        PbPreferenceEngine.getInstance().saveBoolean(
                "MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", chaoyiOrderMode);
    }

    /**
     * Reverses saveOrderMode. Stored 1 or 2 return as is, stored 0 returns MODE_THREE when the
     * flag is true and MODE_NONE otherwise, and any other stored number falls back to MODE_NONE.
     * For example, (0, true) returns 3.
     */
    private int loadOrderMode() {
        int mode = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "DefaultOrderMode_GJS", 0);
        // The flag is read into the field as a side effect, so it stays in step with the returned
        // index.
        chaoyiOrderMode = PbPreferenceEngine.getInstance().getBoolean(
                "MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", false);
        int num = MODE_NONE;
        switch (mode) {
            case 1:
                num = MODE_ONE;
                break;
            case 2:
                num = MODE_TWO;
                break;
            case 0:
                if (chaoyiOrderMode) {
                    num = MODE_THREE;
                } else {
                    num = MODE_NONE;
                }
                break;
            default:
                num = MODE_NONE;
                break;
        }
        return num;
    }

    /**
     * Same position-to-pair mapping as saveOrderMode, written to the quanping keys.
     */
    private void saveQuanpingMode(int mode) {
        int setMode = 0;
        switch (mode) {
            case MODE_ONE:
                setMode = 1;
                chaoyiQuanpingMode = false;
                break;
            case MODE_TWO:
                setMode = 2;
                chaoyiQuanpingMode = false;
                break;
            case MODE_THREE:
                setMode = 0;
                chaoyiQuanpingMode = true;
                break;
            case MODE_NONE:
                setMode = 0;
                chaoyiQuanpingMode = false;
                break;
            default:
                break;
        }
        PbPreferenceEngine.getInstance().saveInt(
                "MySettingConfig", "DefaultQuanPingMode_GJS", setMode);
        PbPreferenceEngine.getInstance().saveBoolean(
                "MySettingConfig", "DefaultQuanPingMode_CHAOYI_GJS", chaoyiQuanpingMode);
    }

    /**
     * Same decoding as loadOrderMode for the quanping keys, so (2, any flag) returns MODE_TWO.
     */
    private int loadQuanpingMode() {
        int mode = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "DefaultQuanPingMode_GJS", 0);
        chaoyiQuanpingMode = PbPreferenceEngine.getInstance().getBoolean(
                "MySettingConfig", "DefaultQuanPingMode_CHAOYI_GJS", false);
        int num = MODE_NONE;
        switch (mode) {
            case 1:
                num = MODE_ONE;
                break;
            case 2:
                num = MODE_TWO;
                break;
            case 0:
                if (chaoyiQuanpingMode) {
                    num = MODE_THREE;
                } else {
                    num = MODE_NONE;
                }
                break;
            default:
                num = MODE_NONE;
                break;
        }
        return num;
    }

    /**
     * Same mapping as saveOrderMode, written to the kjfs mode keys.
     */
    private void saveKjfsMode(int mode) {
        int setMode = 0;
        switch (mode) {
            case MODE_ONE:
                setMode = 1;
                chaoyiKjfsMode = false;
                break;
            case MODE_TWO:
                setMode = 2;
                chaoyiKjfsMode = false;
                break;
            case MODE_THREE:
                setMode = 0;
                chaoyiKjfsMode = true;
                break;
            case MODE_NONE:
                setMode = 0;
                chaoyiKjfsMode = false;
                break;
            default:
                break;
        }
        PbPreferenceEngine.getInstance().saveInt(
                "MySettingConfig", "DefaultKJFSMode_GJS", setMode);
        PbPreferenceEngine.getInstance().saveBoolean(
                "MySettingConfig", "DefaultKJFSMode_CHAOYI_GJS", chaoyiKjfsMode);
    }

    /**
     * Same decoding as loadOrderMode for the kjfs mode keys. It also refreshes chaoyiKjfsMode.
     */
    private int loadKjfsMode() {
        int mode = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "DefaultKJFSMode_GJS", 0);
        chaoyiKjfsMode = PbPreferenceEngine.getInstance().getBoolean(
                "MySettingConfig", "DefaultKJFSMode_CHAOYI_GJS", false);
        int num = MODE_NONE;
        switch (mode) {
            case 1:
                num = MODE_ONE;
                break;
            case 2:
                num = MODE_TWO;
                break;
            case 0:
                if (chaoyiKjfsMode) {
                    num = MODE_THREE;
                } else {
                    num = MODE_NONE;
                }
                break;
            default:
                num = MODE_NONE;
                break;
        }
        return num;
    }

    /**
     * Same mapping as saveOrderMode, written to the kmkm mode keys.
     */
    private void saveKmkmMode(int mode) {
        int setMode = 0;
        switch (mode) {
            case MODE_ONE:
                setMode = 1;
                chaoyiKmkmMode = false;
                break;
            case MODE_TWO:
                setMode = 2;
                chaoyiKmkmMode = false;
                break;
            case MODE_THREE:
                setMode = 0;
                chaoyiKmkmMode = true;
                break;
            case MODE_NONE:
                setMode = 0;
                chaoyiKmkmMode = false;
                break;
            default:
                break;
        }
        PbPreferenceEngine.getInstance().saveInt(
                "MySettingConfig", "DefaultKMKMMode_GJS", setMode);
        PbPreferenceEngine.getInstance().saveBoolean(
                "MySettingConfig", "DefaultKMKMMode_CHAOYI_GJS", chaoyiKmkmMode);
    }

    /**
     * Same decoding as loadOrderMode for the kmkm mode keys, so (0, false) returns MODE_NONE.
     */
    private int loadKmkmMode() {
        int mode = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "DefaultKMKMMode_GJS", 0);
        chaoyiKmkmMode = PbPreferenceEngine.getInstance().getBoolean(
                "MySettingConfig", "DefaultKMKMMode_CHAOYI_GJS", false);
        int num = MODE_NONE;
        switch (mode) {
            case 1:
                num = MODE_ONE;
                break;
            case 2:
                num = MODE_TWO;
                break;
            case 0:
                if (chaoyiKmkmMode) {
                    num = MODE_THREE;
                } else {
                    num = MODE_NONE;
                }
                break;
            default:
                num = MODE_NONE;
                break;
        }
        return num;
    }

    /**
     * The position comes from priceAdapter, which was built from PRICE_TYPE_NAMES, so it equals a
     * MODE_* value. The label is updated first, then the index, then the stored pair.
     */
    PbMoreKLinePopWindow.PopWindowCallBack priceCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int position) {
            orderPriceView.setText(PRICE_TYPE_NAMES[position]);
            orderModeIndex = position;
            saveOrderMode(orderModeIndex);
        }
    };

    /**
     * Same steps as priceCallback, applied to the quanping view and keys.
     */
    PbMoreKLinePopWindow.PopWindowCallBack quanpingCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int position) {
            quanpingPriceView.setText(PRICE_TYPE_NAMES[position]);
            quanpingModeIndex = position;
            saveQuanpingMode(quanpingModeIndex);
        }
    };

    /**
     * Same steps as priceCallback, applied to the kjfs price view and keys.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kjfsCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int position) {
            kjfsPriceView.setText(PRICE_TYPE_NAMES[position]);
            kjfsModeIndex = position;
            saveKjfsMode(kjfsModeIndex);
        }
    };

    /**
     * Same steps as priceCallback, applied to the kmkm price view and keys.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kmkmCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int position) {
            kmkmPriceView.setText(PRICE_TYPE_NAMES[position]);
            kmkmModeIndex = position;
            saveKmkmMode(kmkmModeIndex);
        }
    };

    /** kjfs自动撤单时间选择回调 */
    PbMoreKLinePopWindow.PopWindowCallBack kjfsTimeCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int position) {
            // Maps the position through DELAY_VALUES, so position 0 stores 3. The refresh then
            // re-reads the preference rather than reusing the chosen value.
            saveKjfsTime(DELAY_VALUES[position]);
            refreshKjfsTime();
        }
    };

    /** kmkm自动撤单时间选择回调 */
    PbMoreKLinePopWindow.PopWindowCallBack kmkmTimeCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int position) {
            // Uses the arrays that include "无", so the last position (4) stores 0 and the refresh
            // shows "无" with the seconds label hidden.
            saveKmkmTime(DELAY_VALUES_WITH_NONE[position]);
            refreshKmkmTime();
        }
    };

}
