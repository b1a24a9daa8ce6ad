package com.galrero.pbmobile.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.stockdetail.PbKLinePopWindowAdapter;

/**
 * 交易设置：默认下单数量、加减批量及默认下单价格
 */
public class PbZQTradeSettingFragment extends PbBaseFragment implements View.OnClickListener
{
    private View rootView;
    //默认下单数量
    private EditText etOrderCount;
    //加减批量
    private EditText etAddNum;
    //价格设置
    private TextView tvPriceSet;
    private PbMoreKLinePopWindow popWindow;
    private PbKLinePopWindowAdapter popAdapter;

    /**
     * These values are indexes into PRICE_TYPE_NAMES and into the pop window list, so the two must
     * stay in the same order.
     */
    public static final int MODE_OPPONENT_PRICE=0;
    public static final int MODE_LATEST_PRICE=1;
    public static final int MODE_ORDER_PRICE=2;
    public static final int MODE_OPPONENT_PRICE_PLUS_ONE=3;

    /**
     * The pop window adapter is built from this array, so the position the user picks is used
     * directly as a MODE_ index.
     */
    public static String[] PRICE_TYPE_NAMES = new String[]{"对手价","最新价","挂单价","对手价超一"};
    private int selectedPriceIndex = 0;
    private boolean chaoyiEnabled = false;

    @Override
    public View createContentView()
    {
        rootView = LayoutInflater.from(activity).inflate(R.layout.pb_my_trade_zq_setting_fragment, null);
        startPageMonitor();
        return rootView;
    }

    /**
     * 页面事件监测
     */
    private void startPageMonitor()
    {
        etOrderCount = (EditText) rootView.findViewById(R.id.et_my_defalut_order_count_set);
        etOrderCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Empty text is ignored, so clearing the field to type a new number shows no
                // dialog and keeps the last saved value.
                if(!s.toString().isEmpty())
                {
                    // Only a positive value is saved. A value of 0 opens a dialog that cannot be
                    // dismissed without pressing a button.
                    int amount = PbSTD.StringToInt(s.toString().trim());
                    if(amount>0) {
                        saveDefaultOrderCount(amount);
                    }
                    if(amount==0){
                        new PbAlertDialog(activity)
                                .build()
                                .setTitle("警告")
                                .setMessage("输入数值不符合规则,请重新输入")
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    // Both buttons do the same thing: they reset the count to 100.
                                    @Override
                                    public void onClick(View v) {
                                        //重置为100
                                        saveDefaultOrderCount(100);
                                        // This setText fires this watcher again with "100", which
                                        // saves 100 a second time and shows no dialog.
                                        etOrderCount.setText("100");
                                    }
                                })
                                .setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //重置为100
                                        saveDefaultOrderCount(100);
                                        etOrderCount.setText("100");
                                    }
                                }).show();
                    }
                }
            }
        });
        etAddNum = (EditText) rootView.findViewById(R.id.et_my_defalut_order_count_add_num);
        etAddNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if(!s.toString().isEmpty())
                {
                    // Here zero and negative values both open the reset dialog.
                    int amount = PbSTD.StringToInt(s.toString().trim());
                    if(amount>0)
                    {
                        saveDefaultAddNum(amount);
                    }
                    if(amount<=0){
                        new PbAlertDialog(activity)
                                .build()
                                .setTitle("警告")
                                .setMessage("输入数值不符合规则,请重新输入")
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //重置为100
                                        saveDefaultAddNum(100);
                                        // This setText fires the watcher again with "100", which
                                        // saves 100 a second time.
                                        etAddNum.setText("100");
                                    }
                                })
                                .setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //重置为100
                                        saveDefaultAddNum(100);
                                        etAddNum.setText("100");
                                    }
                                }).show();
                    }
                }
            }
        });
        tvPriceSet = (TextView) rootView.findViewById(R.id.tv_my_default_order_price_set);
        tvPriceSet.setOnClickListener(this);
    }

    @Override
    public void initView()
    {
        super.initView();
        // This setText also fires the watcher, so the value just loaded is saved back unchanged.
        // If nothing is stored, the default is 100.
        etOrderCount.setText(String.valueOf(openDefaultAccount()));
        // Moves the cursor to the end of the text so typing adds to the loaded number.
        etOrderCount.setSelection(etOrderCount.getText().toString().length());
        etAddNum.setText(String.valueOf(loadDefaultAddNum()));
        etAddNum.setSelection(etAddNum.getText().toString().length());
        // This must run before setText, because the index chosen also sets chaoyiEnabled from
        // storage.
        selectedPriceIndex = loadOrderMode();
        tvPriceSet.setText(PRICE_TYPE_NAMES[selectedPriceIndex]);
        // popAdapter is created here, so showPopWindow depends on initView having run.
        popAdapter = new PbKLinePopWindowAdapter(activity, PRICE_TYPE_NAMES);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_my_default_order_price_set:
                showPopWindow(tvPriceSet, popCallBack);
                break;
            default:
                break;
        }
    }

    /**
     * A new window is created on every click, and it reuses the same adapter and callback.
     */
    private void showPopWindow(View ancehor, PbMoreKLinePopWindow.PopWindowCallBack  popCallBack)
    {
        //弹出价格类型选择窗口
        popWindow = new PbMoreKLinePopWindow(activity, ancehor, false);
        popWindow.setAdapter(popAdapter);
        popWindow.setCallBack(popCallBack);
    }

    // 价格类型选择--回调
    PbMoreKLinePopWindow.PopWindowCallBack popCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int p) {
            // p is the adapter position, which matches PRICE_TYPE_NAMES and the MODE_ constants.
            tvPriceSet.setText(PRICE_TYPE_NAMES[p]);
            selectedPriceIndex = p;
            saveOrderMode(selectedPriceIndex);
        }
    };

    private void saveDefaultOrderCount(int orderCount){
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig","DefaultOrderCount_ZQ", orderCount);
    }

    /**
     * Reads the default order count, which is 100 when nothing is stored.
     */
    private int openDefaultAccount() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig","DefaultOrderCount_ZQ", 100);
    }

    private void saveDefaultAddNum(int addNum){
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig","DefaultOrderCount_AddNum_ZQ", addNum);
    }

    private int loadDefaultAddNum() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig","DefaultOrderCount_AddNum_ZQ", 100);
    }

    private void saveOrderMode(int index){
        int savedMode;
        switch (index){
            case MODE_OPPONENT_PRICE:
                chaoyiEnabled = false;
                savedMode = 0;
                break;
            // The four UI choices are stored as a mode of 0 to 2 plus a boolean flag. Choice 3
            // (对手价超一) is saved as mode 0 with the flag set to true. Choices 0 to 2 are saved as
            // their own number with the flag false.
            case MODE_LATEST_PRICE:
                chaoyiEnabled = false;
                savedMode = 1;
                break;
            case MODE_ORDER_PRICE:
                chaoyiEnabled = false;
                savedMode = 2;
                break;
            case MODE_OPPONENT_PRICE_PLUS_ONE:
                chaoyiEnabled = true;
                savedMode = 0;
                break;
            // An index outside 0 to 3 is saved as mode 0, and the flag keeps whatever value it
            // already had.
            default:
                savedMode = 0;
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig","DefaultOrderMode_ZQ",savedMode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig","DefaultOrderMode_CHAOYI_ZQ",chaoyiEnabled);
    }

    /**
     * This reverses saveOrderMode. The flag only matters when the mode is 0. For example, mode 0
     * with the flag true gives index 3, and mode 1 gives index 1 whatever the flag holds. An
     * unknown mode falls back to 对手价.
     */
    private int loadOrderMode(){
        int savedMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig","DefaultOrderMode_ZQ", 0);
        int selectedIndex;
        chaoyiEnabled = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig","DefaultOrderMode_CHAOYI_ZQ", false);
        switch (savedMode)
        {
            case 0:
                if(chaoyiEnabled){
                    selectedIndex = MODE_OPPONENT_PRICE_PLUS_ONE;
                }else {
                    selectedIndex = MODE_OPPONENT_PRICE;
                }
                break;
            case 1:
                selectedIndex = MODE_LATEST_PRICE;
                break;
            case 2:
                selectedIndex = MODE_ORDER_PRICE;
                break;
            default:
                selectedIndex = MODE_OPPONENT_PRICE;
                break;
        }

        return selectedIndex;
    }

}
