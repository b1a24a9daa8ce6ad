/*
 * Builds a settings screen for trade options whose preference keys end in _XH, and writes each
 * choice to PbPreferenceEngine under the "MySettingConfig" group as soon as the user changes it.
 * createContentView inflates the layout and startPageMonitor finds the views and attaches text
 * watchers, a toggle listener and click listeners. initView then reads every stored value back
 * into those views and builds the list adapters, so it relies on createContentView having run
 * first. Clicks on the price and time labels open popups whose callbacks store the picked index or
 * seconds and refresh the label. Each of the four price settings is stored as an int plus a
 * separate boolean flag, which the load methods combine back into one index.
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
 * Serves as the click listener for the six popup labels and as the checked-change listener for the
 * confirm toggle. State lives in the views, in the index and flag fields, and in preferences.
 */
public class PbXHTradeSettingFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Default returned by both timeout loaders when nothing is stored. It equals
     * CD_TIME_VALUES[2], so with no stored value the label shows 10 and the unit label is visible.
     */
    public static final int DEFAULT_TIMEOUT_SECONDS = 10;
    /**
     * Price-mode indexes used by the load/save pairs. They match positions 0 to 3 of
     * ORDER_PRICE_TYPES, so a mode can index that array directly.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_CHAOYI = 3;

    private View rootView;
    private ToggleButton confirmToggle;
    private EditText defaultOrderCountEdit;
    private EditText addNumEdit;
    private EditText kmkmCountEdit;
    private EditText chaidanNumEdit;

    private PbMoreKLinePopWindow morePopWindow;
    private PbCDTimePopWindow kjfsTimePopWindow;
    private PbCDTimePopWindow kmkmTimePopWindow;
    private TextView orderPriceText;
    private TextView quanpingPriceText;
    private TextView kjfsPriceText;
    private TextView kmkmPriceText;
    private TextView kjfsTimeText;
    private TextView kmkmTimeText;
    private TextView kjfsTimeUnitText;
    private TextView kmkmTimeUnitText;

    /**
     * Index into ORDER_PRICE_TYPES currently shown for each of the four price settings. It is set
     * by the load methods in initView and by the popup callbacks.
     */
    private int orderPriceIndex = 0;
    private int quanpingPriceIndex = 0;
    private int kjfsPriceIndex = 0;
    private int kmkmPriceIndex = 0;
    /**
     * Mirrors the stored boolean that marks MODE_CHAOYI. Both save and load overwrite it, because
     * the int key alone stores 0 for both MODE_NONE and MODE_CHAOYI.
     */
    private boolean orderChaoyiEnabled = false;
    private boolean quanpingChaoyiEnabled = false;
    private boolean kjfsChaoyiEnabled = false;
    private boolean kmkmChaoyiEnabled = false;
    /**
     * Starts as true, the same default initView passes when it reads the stored confirm flag.
     */
    private boolean confirmEnabled = true;

    /**
     * Built once in initView and reused by every popup. They are null until initView runs.
     */
    private PbKLinePopWindowAdapter priceAdapter;
    private PbKLinePopWindowAdapter kjfsTimeAdapter;
    private PbKLinePopWindowAdapter kmkmTimeAdapter;

    /**
     * Labels for the price popup. Position 3 is the one that maps to MODE_CHAOYI.
     */
    public static String[] ORDER_PRICE_TYPES = {"对手价", "最新价", "挂单价", "对手价超一"};
    /**
     * Parallel to CD_TIME_VALUES: a popup position picks the label from one array and the stored
     * seconds from the other, so the two must keep the same length and order.
     */
    public static String[] CD_TIME_LABELS = {"3秒", "5秒", "10秒", "15秒"};
    public static int[] CD_TIME_VALUES = {3, 5, 10, 15};
    /**
     * Same pairing with one extra last entry whose value 0 means no timeout. Only the kmkm time
     * popup uses this pair.
     */
    public static String[] CD_TIME_LABELS_WITH_NONE = {"3秒", "5秒", "10秒", "15秒", "无"};
    public static int[] CD_TIME_VALUES_WITH_NONE = {3, 5, 10, 15, 0};

    @Override
    public View createContentView() {
        // Inflates without a parent view group. Views are looked up straight afterwards, so the
        // fields are set before initView uses them.
        rootView = LayoutInflater.from(activity).inflate(R.layout.pb_my_trade_xh_setting_fragment, null);
        startPageMonitor();
        return rootView;
    }

    /**
     * Finds every input view and attaches its listener. It loads no stored values; initView does
     * that afterwards.
     */
    private void startPageMonitor() {
        confirmToggle = rootView.findViewById(R.id.tb_xd_cd_fs_confirm_set_xh);
        confirmToggle.setOnCheckedChangeListener(this);

        defaultOrderCountEdit = rootView.findViewById(R.id.et_my_defalut_order_count_set);
        // Saves each positive count at once. A parsed 0 opens a warning that cannot be cancelled,
        // and both of its buttons reset the stored value and the field to 1. Negative results are
        // neither saved nor warned about.
        defaultOrderCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is skipped, so clearing the field while editing neither saves nor
                // warns.
                if (!s.toString().isEmpty()) {
                    int value = PbSTD.StringToInt(s.toString().trim());
                    if (value > 0) {
                        saveDefaultOrderCount(value);
                    }
                    // Example: typing 0 lands here. After either button, setText("1") fires this
                    // watcher again with 1, which takes the value > 0 branch and saves 1 a second
                    // time.
                    if (value == 0) {
                        new PbAlertDialog(PbXHTradeSettingFragment.this.activity).build()
                                .setTitle("警告")
                                .setMessage("输入数值不符合规则,请重新输入")
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Both buttons perform the same reset, so closing the
                                        // dialog never leaves 0 stored for this key.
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
                                }).show();
                    }
                }
            }
        });

        addNumEdit = rootView.findViewById(R.id.et_my_defalut_order_count_add_num);
        // Same rules as the default-count watcher, but for DefaultOrderCount_AddNum_XH: positive
        // values are saved, 0 warns and resets to 1, and empty or negative input is ignored.
        addNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().isEmpty()) {
                    int value = PbSTD.StringToInt(s.toString().trim());
                    if (value > 0) {
                        saveAddNum(value);
                    }
                    if (value == 0) {
                        new PbAlertDialog(PbXHTradeSettingFragment.this.activity).build()
                                .setTitle("警告")
                                .setMessage("输入数值不符合规则,请重新输入")
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        saveAddNum(1);
                                        addNumEdit.setText("1");
                                    }
                                })
                                .setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        saveAddNum(1);
                                        addNumEdit.setText("1");
                                    }
                                }).show();
                    }
                }
            }
        });

        // All four price labels share this fragment's onClick, which tells them apart by view id.
        orderPriceText = rootView.findViewById(R.id.tv_my_default_order_price_set);
        quanpingPriceText = rootView.findViewById(R.id.tv_my_default_quanping_price);
        kjfsPriceText = rootView.findViewById(R.id.tv_my_default_kjfs_price);
        kmkmPriceText = rootView.findViewById(R.id.tv_my_default_kmkm_price);
        orderPriceText.setOnClickListener(this);
        quanpingPriceText.setOnClickListener(this);
        kjfsPriceText.setOnClickListener(this);
        kmkmPriceText.setOnClickListener(this);

        kmkmCountEdit = rootView.findViewById(R.id.et_my_defalut_kmkm_count);
        // Same positive and zero handling as the other count fields, writing Default_KMKM_NUM_XH.
        kmkmCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().isEmpty()) {
                    int value = PbSTD.StringToInt(s.toString().trim());
                    if (value > 0) {
                        saveKmkmCount(value);
                    }
                    if (value == 0) {
                        new PbAlertDialog(PbXHTradeSettingFragment.this.activity).build()
                                .setTitle("警告")
                                .setMessage("输入数值不符合规则,请重新输入")
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        saveKmkmCount(1);
                                        kmkmCountEdit.setText("1");
                                    }
                                })
                                .setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        saveKmkmCount(1);
                                        kmkmCountEdit.setText("1");
                                    }
                                }).show();
                    }
                }
            }
        });

        // Each timeout label has its own unit label, which the refresh methods hide when the
        // stored value is not positive.
        kjfsTimeText = rootView.findViewById(R.id.tv_my_kjfs_zdcd_time);
        kjfsTimeText.setOnClickListener(this);
        kjfsTimeUnitText = rootView.findViewById(R.id.text_second_kjfs);

        kmkmTimeText = rootView.findViewById(R.id.tv_my_kmkm_zdcd_time);
        kmkmTimeText.setOnClickListener(this);
        kmkmTimeUnitText = rootView.findViewById(R.id.text_second_kmkm);

        chaidanNumEdit = rootView.findViewById(R.id.et_my_defalut_chaidan_num);
        // Unlike the other count fields, this watcher accepts 0, has no empty-text check and opens
        // no dialog. Any negative result is stored as 0.
        chaidanNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int value = PbSTD.StringToInt(s.toString().trim());
                // Example: "3" saves 3, "0" saves 0, and a negative number such as -2 saves 0.
                if (value >= 0) {
                    saveChaidanNum(value);
                } else {
                    saveChaidanNum(0);
                }
            }
        });
    }

    /**
     * Copies every stored value into the views. It dereferences the fields set in
     * startPageMonitor, so createContentView must have run first.
     */
    @Override
    public void initView() {
        super.initView();

        // The stored flag defaults to true. setChecked calls onCheckedChanged only when it changes
        // the toggle's state, and a change to false opens the same warning dialog as a user
        // switching it off.
        confirmEnabled = PbPreferenceEngine.getInstance()
                .getBoolean("MySettingConfig", "Is XDCDFS_Set_XH", true);
        confirmToggle.setChecked(confirmEnabled);

        // setText fires the watcher attached earlier, which saves the loaded value back unchanged;
        // for example, 5 is read and saved again as 5. setSelection then puts the cursor after the
        // last character.
        defaultOrderCountEdit.setText(String.valueOf(loadDefaultOrderCount()));
        defaultOrderCountEdit.setSelection(defaultOrderCountEdit.getText().toString().length());

        addNumEdit.setText(String.valueOf(loadAddNum()));
        addNumEdit.setSelection(addNumEdit.getText().toString().length());

        // Each load method returns a value from 0 to 3, even for unexpected stored ints, so these
        // array lookups stay in range.
        orderPriceIndex = loadOrderMode();
        orderPriceText.setText(ORDER_PRICE_TYPES[orderPriceIndex]);
        quanpingPriceIndex = loadQuanpingMode();
        quanpingPriceText.setText(ORDER_PRICE_TYPES[quanpingPriceIndex]);
        kjfsPriceIndex = loadKjfsMode();
        kjfsPriceText.setText(ORDER_PRICE_TYPES[kjfsPriceIndex]);
        kmkmPriceIndex = loadKmkmMode();
        kmkmPriceText.setText(ORDER_PRICE_TYPES[kmkmPriceIndex]);
        kmkmCountEdit.setText(String.valueOf(loadKmkmCount()));
        kmkmCountEdit.setSelection(kmkmCountEdit.getText().toString().length());

        // Refreshes the kjfs timeout label and its unit from the stored seconds, as
        // refreshKmkmTimeText does for kmkm.
        openDefaultAccount();
        refreshKmkmTimeText();

        // The chaidan watcher saves whatever it parses, so this setText stores the loaded number
        // again; that number is 0 when nothing was stored.
        chaidanNumEdit.setText(String.valueOf(loadChaidanNum()));
        chaidanNumEdit.setSelection(chaidanNumEdit.getText().toString().length());

        // Each adapter is built from the same array its callback indexes, which keeps popup
        // positions and stored values matched.
        priceAdapter = new PbKLinePopWindowAdapter(activity, ORDER_PRICE_TYPES);
        kjfsTimeAdapter = new PbKLinePopWindowAdapter(activity, CD_TIME_LABELS);
        kmkmTimeAdapter = new PbKLinePopWindowAdapter(activity, CD_TIME_LABELS_WITH_NONE);
    }

    /**
     * Switching the toggle on saves true at once, both to preferences and to PbLocalDataAccess.
     * Switching it off goes through a dialog, and nothing is stored until its positive button is
     * pressed.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.tb_xd_cd_fs_confirm_set_xh) {
            if (isChecked) {
                confirmEnabled = true;
                PbPreferenceEngine.getInstance()
                        .saveBoolean("MySettingConfig", "Is XDCDFS_Set_XH", true);
                PbLocalDataAccess.getInstance().setXHTradeConfirm(true);
            } else {
                // While the dialog is open, the toggle already shows off but storage still holds
                // true. The dialog cannot be cancelled, so one of its two buttons must be pressed.
                new PbAlertDialog(activity).build()
                        .setTitle("警告")
                        .setMessage("关闭此功能后，下单、撤单、全平、反手将没有确认提示，请谨慎使用")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmEnabled = false;
                                PbPreferenceEngine.getInstance()
                                        .saveBoolean("MySettingConfig", "Is XDCDFS_Set_XH", false);
                                PbLocalDataAccess.getInstance().setXHTradeConfirm(false);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Re-checking fires this listener again with true, which saves
                                // true again and keeps the view and storage in step.
                                confirmToggle.setChecked(true);
                            }
                        }).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Sends each click, by view id, to one of three popup helpers, pairing each label with the
        // callback for its setting. Any other id is ignored.
        int id = v.getId();
        if (id == R.id.tv_my_default_order_price_set) {
            showPricePopup(orderPriceText, orderPriceCallback);
        } else if (id == R.id.tv_my_default_quanping_price) {
            showPricePopup(quanpingPriceText, quanpingPriceCallback);
        } else if (id == R.id.tv_my_default_kjfs_price) {
            showPricePopup(kjfsPriceText, kjfsPriceCallback);
        } else if (id == R.id.tv_my_default_kmkm_price) {
            showPricePopup(kmkmPriceText, kmkmPriceCallback);
        } else if (id == R.id.tv_my_kjfs_zdcd_time) {
            showKjfsTimePopup(kjfsTimeText, kjfsTimeCallback);
        } else if (id == R.id.tv_my_kmkm_zdcd_time) {
            showKmkmTimePopup(kmkmTimeText, kmkmTimeCallback);
        }
    }

    /**
     * The position comes from priceAdapter, so it indexes ORDER_PRICE_TYPES. The label, the index
     * field and storage are updated together.
     */
    PbMoreKLinePopWindow.PopWindowCallBack orderPriceCallback
            = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int position) {
            orderPriceText.setText(ORDER_PRICE_TYPES[position]);
            orderPriceIndex = position;
            saveOrderMode(orderPriceIndex);
        }
    };

    /**
     * Same flow as orderPriceCallback, using the QuanPing keys through saveQuanpingMode.
     */
    PbMoreKLinePopWindow.PopWindowCallBack quanpingPriceCallback
            = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int position) {
            quanpingPriceText.setText(ORDER_PRICE_TYPES[position]);
            quanpingPriceIndex = position;
            saveQuanpingMode(quanpingPriceIndex);
        }
    };

    /**
     * Same flow, storing through saveKjfsMode.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kjfsPriceCallback
            = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int position) {
            kjfsPriceText.setText(ORDER_PRICE_TYPES[position]);
            kjfsPriceIndex = position;
            saveKjfsMode(kjfsPriceIndex);
        }
    };

    /**
     * Same flow, storing through saveKmkmMode.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kmkmPriceCallback
            = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int position) {
            kmkmPriceText.setText(ORDER_PRICE_TYPES[position]);
            kmkmPriceIndex = position;
            saveKmkmMode(kmkmPriceIndex);
        }
    };

    /**
     * Maps the position through CD_TIME_VALUES, so this path stores only 3, 5, 10 or 15. It then
     * reads storage again to redraw the label.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kjfsTimeCallback
            = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int position) {
            saveKjfsTimeout(CD_TIME_VALUES[position]);
            openDefaultAccount();
        }
    };

    /**
     * Position 4 maps to 0, which refreshKmkmTimeText shows as "无" with the unit hidden. The other
     * positions store 3, 5, 10 or 15.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kmkmTimeCallback
            = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int position) {
            saveKmkmTimeout(CD_TIME_VALUES_WITH_NONE[position]);
            refreshKmkmTimeText();
        }
    };

    /**
     * Creates a new PbMoreKLinePopWindow on each click. All four price settings share
     * priceAdapter; only the callback differs.
     */
    private void showPricePopup(View anchor,
                                PbMoreKLinePopWindow.PopWindowCallBack callBack) {
        morePopWindow = new PbMoreKLinePopWindow(activity, anchor, false);
        morePopWindow.setAdapter(priceAdapter);
        morePopWindow.setCallBack(callBack);
    }

    /**
     * Each click builds a new PbCDTimePopWindow with the four-entry adapter and calls
     * showPopup(true) on it.
     */
    private void showKjfsTimePopup(View anchor,
                                   PbMoreKLinePopWindow.PopWindowCallBack callBack) {
        kjfsTimePopWindow = new PbCDTimePopWindow(activity, anchor, false);
        kjfsTimePopWindow.setAdapter(kjfsTimeAdapter);
        kjfsTimePopWindow.setCallBack(callBack);
        kjfsTimePopWindow.showPopup(true);
    }

    /**
     * Same as the kjfs helper, but uses the five-entry adapter that includes the no-timeout
     * choice.
     */
    private void showKmkmTimePopup(View anchor,
                                   PbMoreKLinePopWindow.PopWindowCallBack callBack) {
        kmkmTimePopWindow = new PbCDTimePopWindow(activity, anchor, false);
        kmkmTimePopWindow.setAdapter(kmkmTimeAdapter);
        kmkmTimePopWindow.setCallBack(callBack);
        kmkmTimePopWindow.showPopup(true);
    }

    /**
     * Reads KJFS_ZDCD_TIME_XH (default 10). It shows the number with its unit, or "无" with the
     * unit made invisible when the value is 0 or less. INVISIBLE keeps the unit's layout space.
     */
    private void openDefaultAccount() {
        int time = loadKjfsTimeout();
        if (time <= 0) {
            kjfsTimeText.setText("无");
            kjfsTimeUnitText.setVisibility(View.INVISIBLE);
        } else {
            kjfsTimeText.setText(String.valueOf(time));
            kjfsTimeUnitText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same display logic for KMKM_ZDCD_TIME_XH. Example: after the last popup entry is picked, 0
     * is stored and the label reads "无".
     */
    private void refreshKmkmTimeText() {
        int time = loadKmkmTimeout();
        if (time <= 0) {
            kmkmTimeText.setText("无");
            kmkmTimeUnitText.setVisibility(View.INVISIBLE);
        } else {
            kmkmTimeText.setText(String.valueOf(time));
            kmkmTimeUnitText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each count setter and getter uses one int key. The getters default to 1, the same value the
     * warning dialogs write on reset.
     */
    private void saveDefaultOrderCount(int count) {
        PbPreferenceEngine.getInstance()
                .saveInt("MySettingConfig", "DefaultOrderCount_XH", count);
    }

    private int loadDefaultOrderCount() {
        return PbPreferenceEngine.getInstance()
                .getInt("MySettingConfig", "DefaultOrderCount_XH", 1);
    }

    private void saveAddNum(int num) {
        PbPreferenceEngine.getInstance()
                .saveInt("MySettingConfig", "DefaultOrderCount_AddNum_XH", num);
    }

    private int loadAddNum() {
        return PbPreferenceEngine.getInstance()
                .getInt("MySettingConfig", "DefaultOrderCount_AddNum_XH", 1);
    }

    private void saveKmkmCount(int count) {
        PbPreferenceEngine.getInstance()
                .saveInt("MySettingConfig", "Default_KMKM_NUM_XH", count);
    }

    private int loadKmkmCount() {
        return PbPreferenceEngine.getInstance()
                .getInt("MySettingConfig", "Default_KMKM_NUM_XH", 1);
    }

    /**
     * Stores seconds. loadKjfsTimeout returns DEFAULT_TIMEOUT_SECONDS when the key is missing.
     */
    private void saveKjfsTimeout(int time) {
        PbPreferenceEngine.getInstance()
                .saveInt("MySettingConfig", "KJFS_ZDCD_TIME_XH", time);
    }

    private int loadKjfsTimeout() {
        return PbPreferenceEngine.getInstance()
                .getInt("MySettingConfig", "KJFS_ZDCD_TIME_XH", DEFAULT_TIMEOUT_SECONDS);
    }

    /**
     * Writes the seconds first and only then calls PbQuickTradeDialog.loadAutoCancelSeconds. The
     * kjfs timeout setter makes no such call.
     */
    private void saveKmkmTimeout(int time) {
        PbPreferenceEngine.getInstance()
                .saveInt("MySettingConfig", "KMKM_ZDCD_TIME_XH", time);
        PbQuickTradeDialog.loadAutoCancelSeconds();
    }

    private int loadKmkmTimeout() {
        return PbPreferenceEngine.getInstance()
                .getInt("MySettingConfig", "KMKM_ZDCD_TIME_XH", DEFAULT_TIMEOUT_SECONDS);
    }

    /**
     * Defaults to 0, unlike the counts above, whose default is 1.
     */
    private void saveChaidanNum(int num) {
        PbPreferenceEngine.getInstance()
                .saveInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_XH", num);
    }

    private int loadChaidanNum() {
        return PbPreferenceEngine.getInstance()
                .getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_XH", 0);
    }

    /**
     * Splits a mode into an int key and a boolean key. MODE_NONE, MODE_ONE and MODE_TWO store 0, 1
     * or 2 with the flag false, while MODE_CHAOYI stores 0 with the flag true. Example: picking
     * position 3 writes 0 and true.
     */
    private void saveOrderMode(int mode) {
        // Stays 0 for MODE_NONE, for MODE_CHAOYI and for any value outside 0 to 3. An unknown mode
        // also leaves the flag at its previous value, which is then written.
        int n0 = 0;
        switch (mode) {
            case MODE_NONE:
                orderChaoyiEnabled = false;
                break;
            case MODE_ONE:
                n0 = 1;
                orderChaoyiEnabled = false;
                break;
            case MODE_TWO:
                n0 = 2;
                orderChaoyiEnabled = false;
                break;
            case MODE_CHAOYI:
                orderChaoyiEnabled = true;
                break;
        }
        PbPreferenceEngine.getInstance()
                .saveInt("MySettingConfig", "DefaultOrderMode_XH", n0);
        PbPreferenceEngine.getInstance()
                .saveBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_XH", orderChaoyiEnabled);
    }

    /**
     * Reverses saveOrderMode: int 0 with flag true gives MODE_CHAOYI, 1 and 2 give MODE_ONE and
     * MODE_TWO, and anything else gives MODE_NONE. Example: stored 0 and true returns 3, which
     * ORDER_PRICE_TYPES can index.
     */
    private int loadOrderMode() {
        int mode = PbPreferenceEngine.getInstance()
                .getInt("MySettingConfig", "DefaultOrderMode_XH", 0);
        orderChaoyiEnabled = PbPreferenceEngine.getInstance()
                .getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_XH", false);
        switch (mode) {
            case 0:
                if (orderChaoyiEnabled) {
                    return MODE_CHAOYI;
                } else {
                    return MODE_NONE;
                }
            case 1:
                return MODE_ONE;
            case 2:
                return MODE_TWO;
            // A stored int outside 0 to 2 falls back to MODE_NONE and ignores the flag.
            default:
                return MODE_NONE;
        }
    }

    /**
     * Same encoding as saveOrderMode, written to the QuanPing keys and updating
     * quanpingChaoyiEnabled.
     */
    private void saveQuanpingMode(int mode) {
        int n0 = 0;
        switch (mode) {
            case MODE_NONE:
                quanpingChaoyiEnabled = false;
                break;
            case MODE_ONE:
                n0 = 1;
                quanpingChaoyiEnabled = false;
                break;
            case MODE_TWO:
                n0 = 2;
                quanpingChaoyiEnabled = false;
                break;
            case MODE_CHAOYI:
                quanpingChaoyiEnabled = true;
                break;
        }
        PbPreferenceEngine.getInstance()
                .saveInt("MySettingConfig", "DefaultQuanPingMode_XH", n0);
        PbPreferenceEngine.getInstance()
                .saveBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_XH", quanpingChaoyiEnabled);
    }

    /**
     * Same decoding as loadOrderMode, read from the QuanPing keys.
     */
    private int loadQuanpingMode() {
        int mode = PbPreferenceEngine.getInstance()
                .getInt("MySettingConfig", "DefaultQuanPingMode_XH", 0);
        quanpingChaoyiEnabled = PbPreferenceEngine.getInstance()
                .getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_XH", false);
        switch (mode) {
            case 0:
                if (quanpingChaoyiEnabled) {
                    return MODE_CHAOYI;
                } else {
                    return MODE_NONE;
                }
            case 1:
                return MODE_ONE;
            case 2:
                return MODE_TWO;
            default:
                return MODE_NONE;
        }
    }

    /**
     * Same encoding, written to the KJFS keys and updating kjfsChaoyiEnabled.
     */
    private void saveKjfsMode(int mode) {
        int n0 = 0;
        switch (mode) {
            case MODE_NONE:
                kjfsChaoyiEnabled = false;
                break;
            case MODE_ONE:
                n0 = 1;
                kjfsChaoyiEnabled = false;
                break;
            case MODE_TWO:
                n0 = 2;
                kjfsChaoyiEnabled = false;
                break;
            case MODE_CHAOYI:
                kjfsChaoyiEnabled = true;
                break;
        }
        PbPreferenceEngine.getInstance()
                .saveInt("MySettingConfig", "DefaultKJFSMode_XH", n0);
        PbPreferenceEngine.getInstance()
                .saveBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_XH", kjfsChaoyiEnabled);
    }

    /**
     * Same decoding, read from the KJFS keys.
     */
    private int loadKjfsMode() {
        int mode = PbPreferenceEngine.getInstance()
                .getInt("MySettingConfig", "DefaultKJFSMode_XH", 0);
        kjfsChaoyiEnabled = PbPreferenceEngine.getInstance()
                .getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_XH", false);
        switch (mode) {
            case 0:
                if (kjfsChaoyiEnabled) {
                    return MODE_CHAOYI;
                } else {
                    return MODE_NONE;
                }
            case 1:
                return MODE_ONE;
            case 2:
                return MODE_TWO;
            default:
                return MODE_NONE;
        }
    }

    /**
     * Same encoding, written to the KMKM keys and updating kmkmChaoyiEnabled.
     */
    private void saveKmkmMode(int mode) {
        int n0 = 0;
        switch (mode) {
            case MODE_NONE:
                kmkmChaoyiEnabled = false;
                break;
            case MODE_ONE:
                n0 = 1;
                kmkmChaoyiEnabled = false;
                break;
            case MODE_TWO:
                n0 = 2;
                kmkmChaoyiEnabled = false;
                break;
            case MODE_CHAOYI:
                kmkmChaoyiEnabled = true;
                break;
        }
        PbPreferenceEngine.getInstance()
                .saveInt("MySettingConfig", "DefaultKMKMMode_XH", n0);
        PbPreferenceEngine.getInstance()
                .saveBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_XH", kmkmChaoyiEnabled);
    }

    /**
     * Same decoding, read from the KMKM keys. Stored 2 with any flag returns MODE_TWO.
     */
    private int loadKmkmMode() {
        int mode = PbPreferenceEngine.getInstance()
                .getInt("MySettingConfig", "DefaultKMKMMode_XH", 0);
        kmkmChaoyiEnabled = PbPreferenceEngine.getInstance()
                .getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_XH", false);
        switch (mode) {
            case 0:
                if (kmkmChaoyiEnabled) {
                    return MODE_CHAOYI;
                } else {
                    return MODE_NONE;
                }
            case 1:
                return MODE_ONE;
            case 2:
                return MODE_TWO;
            default:
                return MODE_NONE;
        }
    }
}
