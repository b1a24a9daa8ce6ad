/*
 * Edits the out-of-price notice settings kept under "MySettingConfig": a toggle for "only first
 * notice", a notice type and a warning percent. There are two percent keys, one per notice type,
 * and the stored type decides which key is read and written. onPreCreated binds the views first,
 * and only then does loadSettings fill them and attach the text watcher. After that, every toggle
 * change, radio change and text edit is written to preferences at once, with no separate save
 * step.
 */
package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.utils.PbHandler;

import net.minidev.json.JSONObject;

public class PbQQSettingOutOfPriceNoticeActivity extends PbBaseActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,RadioGroup.OnCheckedChangeListener {

    private ImageView backButton;
    private TextView titleText;
    private ToggleButton firstOrderToggle;
    private EditText percentEdit;

    private RadioGroup noticeRadioGroup;
    private RadioButton virtualValueRadio;
    private RadioButton premiumRateRadio;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_my_trade_setting_qq_out_of_price);
        new PbSystemBarEngine(this).applySystemBarTint();
        // The views must be bound before loadSettings runs, because loadSettings writes into them
        // and adds the text watcher.
        updatePageName();
        loadSettings();
    }

    //加载界面元素
    private void updatePageName() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleText.setText(R.string.IDS_QingXuanZe);
        titleText.setVisibility(View.VISIBLE);
        firstOrderToggle = (ToggleButton) findViewById(R.id.tb_out_of_price_first_order);
        percentEdit = (EditText) findViewById(R.id.ed_out_of_percent);
        // The toggle's listener is registered before loadSettings sets the toggle, so that
        // setChecked call can run onCheckedChanged. It writes back the same value, because both
        // sides treat 0 as on.
        firstOrderToggle.setOnCheckedChangeListener(this);

        noticeRadioGroup = (RadioGroup) findViewById(R.id.rgroup_out_of_price_notice);
        // The group listener is already live when loadSettings checks a radio button, so that
        // check can also run the type handler.
        noticeRadioGroup.setOnCheckedChangeListener(this);
        virtualValueRadio = (RadioButton) findViewById(R.id.rb_notice_virtual_value);
        premiumRateRadio = (RadioButton) findViewById(R.id.rb_notice_premium_rate);
    }

    //加载数据
    private void loadSettings(){
        // A stored 0 means "only first notice" is on and 1 means off; the default of 0 turns it on
        // when nothing has been saved.
        int atFirstOrder = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "NoticeAtFirstOrder", 0);
        int percent = 0;
        // Type 2 selects the virtual value and 3 the premium rate, with 2 as the default. Any
        // value other than 2 reads the premium-rate percent key.
        int noticeType = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "NoticeONVirtualValue", 2);
        boolean isNoticeOnVirtualValue = (noticeType == 2)? true:false;

        if (isNoticeOnVirtualValue) {
            //虚拟值价格预警百分比
            percent = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "OutOfPercent_virtual", 10);

        } else {
            //升贴水价格预警百分比
            percent = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "OutOfPercent_price", 10);

        }

        //是否开启"只首次预警"
        boolean isOnAtFirstOrder = (atFirstOrder == 0)? true:false;
        firstOrderToggle.setChecked(isOnAtFirstOrder);

        // The text is set before the watcher is added, so showing the stored value does not
        // trigger a save.
        percentEdit.setText(percent+"");

        percentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {



            }

            @Override
            public void afterTextChanged(Editable s) {
                // A positive value is saved unchanged, zero is saved as 1 while the field still
                // shows 0, and a negative result is not saved. For example, "15" stores 15 and "0"
                // stores 1.
                int percentDes = PbSTD.StringToInt(s.toString().trim());
                if (percentDes > 0)
                {
                    saveOutOfPercent(percentDes);
                }
                else  if (percentDes == 0)
                {
                    percentDes = 1;
                    saveOutOfPercent(percentDes);
                }

            }
        });

        //预警类型
        if (noticeType == 2){
            // If the stored type is neither 2 nor 3, no radio is checked. Checking one here can
            // run onCheckedChanged, which saves the same type again and resets the text to the
            // stored percent; the watcher then saves that same percent.
            virtualValueRadio.setChecked(true);
            // pb_color15 marks the selected option and pb_color17 the other one, the same pairing
            // onCheckedChanged uses.
            virtualValueRadio.setTextColor(getResources().getColor(R.color.pb_color15));
            premiumRateRadio.setTextColor(getResources().getColor(R.color.pb_color17));
        } else if (noticeType == 3){
            //升贴水
            premiumRateRadio.setChecked(true);
            premiumRateRadio.setTextColor(getResources().getColor(R.color.pb_color15));
            virtualValueRadio.setTextColor(getResources().getColor(R.color.pb_color17));
        }


    }

    //保存百分比
    private void saveOutOfPercent(int percentDes){
        // The key is picked from the type in preferences at call time, not from the radio buttons.
        // A new type must therefore be saved before the percent for that type is written.
        int noticeType = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "NoticeONVirtualValue", 2);
        boolean isNoticeOnVirtualValue = (noticeType == 2)? true:false;
        if (isNoticeOnVirtualValue){
            PbPreferenceEngine.getInstance().saveInt("MySettingConfig",
                    "OutOfPercent_virtual", percentDes);
        } else {
            PbPreferenceEngine.getInstance().saveInt("MySettingConfig",
                    "OutOfPercent_price", percentDes);
        }
    }

    //预警类型选择
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.rb_notice_virtual_value){
            virtualValueRadio.setTextColor(getResources().getColor(R.color.pb_color15));
            premiumRateRadio.setTextColor(getResources().getColor(R.color.pb_color17));
            //虚拟值
            saveNoticeType(2);
            int percent = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "OutOfPercent_virtual", 10);
            percentEdit.setText(percent+"");

        } else if (checkedId == R.id.rb_notice_premium_rate){
            //升贴水
            premiumRateRadio.setTextColor(getResources().getColor(R.color.pb_color15));
            virtualValueRadio.setTextColor(getResources().getColor(R.color.pb_color17));
            saveNoticeType(3);
            int percent = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "OutOfPercent_price", 10);
            percentEdit.setText(percent+"");
        }

    }

    //保存预警类型
    private void saveNoticeType(int type){
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig",
                "NoticeONVirtualValue", type);
    }

    /***
     * 服务器消息回调
     */

    PbHandler noticeHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (null != bundle ){
                // Only messages that carry a data bundle and are accepted by preHandleMessage get
                // past these checks.
                if (preHandleMessage(msg))
                {
                    JSONObject jsonObject = (JSONObject) bundle.getSerializable("jData");
                    int dwFunctionNo = msg.what;
                }
            }
        }
    };

    /**
     * 控件点击回调
     */
    @Override
    public void onClick(View v) {
        // Only the header back button is handled here, and it closes the screen.
        switch (v.getId()) {
            case R.id.img_public_head_left_back:
                //返回
                closeActivity();
                break;
        }
    }


    /**
     * 关闭设置界面
     */
    private void closeActivity(){
        finish();
    }

    //只首次预警
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton.getId() == R.id.tb_out_of_price_first_order){
            // Checked saves 0 and unchecked saves 1, the same inverted mapping that loadSettings
            // reads.
            PbPreferenceEngine.getInstance().saveInt("MySettingConfig",
                    "NoticeAtFirstOrder", b ? 0 : 1);
        }
    }

}
