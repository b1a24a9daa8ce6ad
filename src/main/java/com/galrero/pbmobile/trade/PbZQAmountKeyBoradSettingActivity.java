/*
 * Settings screen for four preset quick-order values in editable fields. The boolean extra
 * "FixMoneyOrCount" chooses between the fixed-money set and the fixed-count set. onPreCreated
 * builds the layout and header, binds the views, and then loads the chosen set and its unit from
 * the application preferences. Leaving through the header back button or the hardware back key
 * rewrites the chosen set from the four fields; the unit is shown but never saved here.
 */
package com.galrero.pbmobile.trade;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

public class PbZQAmountKeyBoradSettingActivity extends PbBaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private EditText firstEdit;
    private EditText secondEdit;
    private EditText thirdEdit;
    private EditText fourthEdit;

    private TextView firstUnitText;
    private TextView secondUnitText;
    private TextView thirdUnitText;
    private TextView fourthUnitText;

    private String fixMoneyUnit;
    private String fixMoneyValues;
    private String fixCountUnit;
    private String fixCountValues;
    /**
     * Stays false when the intent has no extras; the fields are then left empty, and saving writes
     * the count set.
     */
    private boolean fixMoneyMode;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_order_fixed_count_setting_activity);
        PbSystemBarEngine pbSystemBarEngine = new PbSystemBarEngine(this);
        pbSystemBarEngine.applySystemBarTint();
        updatePageName();
        // readIntent must follow updatePageName because filling the fields needs the views bound
        // there.
        readIntent();
    }

    private void updatePageName()
    {
        initHeader();
        initSettingViews();
    }

    /**
     * @brief 初始化页面头部栏
     */
    private void initHeader() {

        // 返回按钮
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        TextView titleTextView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(getResources().getString(R.string.IDS_SheZhi));
    }

    private void initSettingViews(){
        titleText = findViewById(R.id.tv_count_setting_title);
        firstEdit = findViewById(R.id.et_count_first);
        secondEdit = findViewById(R.id.et_count_second);
        thirdEdit = findViewById(R.id.et_count_third);
        fourthEdit = findViewById(R.id.et_count_fourth);
        firstUnitText = findViewById(R.id.tv_count_first);
        secondUnitText = findViewById(R.id.tv_count_second);
        thirdUnitText = findViewById(R.id.tv_count_third);
        fourthUnitText = findViewById(R.id.tv_count_fourth);
    }

    private void readIntent(){
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            fixMoneyMode = bundle.getBoolean("FixMoneyOrCount");
            if(fixMoneyMode)
                initFixMoneyMode();
            else
                initFixCountMode();
        }
    }

    private void initFixMoneyMode(){
        titleText.setText(getResources().getString(R.string.IDS_ZQ_GudingJinEXiaDan));
        // When nothing is stored, the unit defaults to the shown text and the values to
        // "5,10,50,100".
        fixMoneyUnit = PbPreferenceEngine.getInstance().getString("com.zhongxinzhengquan.preference.application", "set_fix_money_unit", "万元");
        fixMoneyValues = PbPreferenceEngine.getInstance().getString("com.zhongxinzhengquan.preference.application", "set_fix_money", "5,10,50,100");
        fillEditFields(fixMoneyValues,fixMoneyUnit);
    }

    private void initFixCountMode(){
        titleText.setText(getResources().getString(R.string.IDS_ZQ_GudingShuLiangXiaDan));
        fixCountUnit = PbPreferenceEngine.getInstance().getString("com.zhongxinzhengquan.preference.application", "set_fix_count_unit", "万股");
        fixCountValues = PbPreferenceEngine.getInstance().getString("com.zhongxinzhengquan.preference.application", "set_fix_count", "5,10,50,100");
        fillEditFields(fixCountValues,fixCountUnit);
    }

    /**
     * Needs at least four comma-separated values; anything shorter leaves the fields and unit
     * labels untouched, and values past the fourth are ignored. Each cursor is placed at the end
     * of its text.
     */
    private void fillEditFields(String values,String unit) {
        if(values == null || values.isEmpty())
            return;

        String[] value = values.split(",");
        if(value == null || value.length < 4)
            return;

        firstEdit.setText(value[0]);
        secondEdit.setText(value[1]);
        thirdEdit.setText(value[2]);
        fourthEdit.setText(value[3]);
        firstEdit.setSelection(value[0].length());
        secondEdit.setSelection(value[1].length());
        thirdEdit.setSelection(value[2].length());
        fourthEdit.setSelection(value[3].length());
        firstUnitText.setText(unit);
        secondUnitText.setText(unit);
        thirdUnitText.setText(unit);
        fourthUnitText.setText(unit);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == backButton.getId()){
            saveSettings();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Saves before passing the key on, so the values are stored whatever the default back
        // handling then does.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            saveSettings();
        }
        return super.onKeyDown(keyCode,event);
    }

    /**
     * Writes only the set for the current mode.
     */
    private void saveSettings(){
        if(fixMoneyMode){
            fixMoneyValues = buildValueString();
            saveMoneyValues();
        }else{
            fixCountValues = buildValueString();
            saveCountValues();
        }
    }

    //若修改固定金额、固定数额小于等于0，值取默认值
    private String buildValueString(){
        // Each slot has its own default. Example: fields "0", "20", "-3" and "200" yield
        // "5,20,50,200".
        int[] value = new int[4];

        String firstValue = firstEdit.getText().toString();
        value[0] = PbSTD.StringToInt(firstValue);
        if(value[0] <= 0)
            value[0] = 5;
        String secondValue = secondEdit.getText().toString();
        value[1] = PbSTD.StringToInt(secondValue);
        if(value[1] <= 0)
            value[1] = 10;
        String thirdValue = thirdEdit.getText().toString();
        value[2] = PbSTD.StringToInt(thirdValue);
        if(value[2] <= 0)
            value[2] = 50;
        String fourthValue = fourthEdit.getText().toString();
        value[3] = PbSTD.StringToInt(fourthValue);
        if(value[3] <= 0)
            value[3] = 100;
        return (value[0] + "," + value[1] + "," + value[2] + "," + value[3]);
    }

    private void saveMoneyValues(){
        PbPreferenceEngine.getInstance().saveString("com.zhongxinzhengquan.preference.application", "set_fix_money", fixMoneyValues);
    }

    private void saveCountValues(){
        PbPreferenceEngine.getInstance().saveString("com.zhongxinzhengquan.preference.application", "set_fix_count", fixCountValues);
    }
}
