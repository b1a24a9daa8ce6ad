/*
 * Lets the user edit four preset order quantities, stored separately for each type string passed
 * in the HyType extra. On creation the header and four edit boxes are bound and loadCounts fills
 * them from preferences. Leaving through the header back image or the back key calls
 * saveAllCounts, which writes each box back. Each getter and saver maps the type to its own
 * preference key, with defaults 5, 10, 15 and 20. Types other than 8, 6, 7 and 10 only show the
 * defaults and save nothing.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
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

/**
 * 快速报单键盘设置Activity
 */
public class PbTradeKeyBoradSettingActivity extends PbBaseActivity implements View.OnClickListener {

    private ImageView backButton;

    private EditText editCount1;     //数量选项1
    private EditText editCount2;     //数量选项2
    private EditText editCount3;     //数量选项3
    private EditText editCount4;     //数量选项4

    private String hyType;

    @Override
    public void onPreCreated() {
        super.onPreCreated();

        Intent intent = getIntent();
        hyType = intent.getStringExtra("HyType");
        // With no extra the type falls back to 8, which reads and writes the keys without a
        // suffix.
        if(hyType == null){
            hyType = "8";
        }

        setContentView(R.layout.pb_order_fixed_count_setting_activity);

        PbSystemBarEngine enginer = new PbSystemBarEngine(this);
        enginer.applySystemBarTint();

        // Binds the header and edit boxes, so it must run before loadCounts writes into them.
        updatePageName();

        loadCounts();
    }

    private void updatePageName() {
        initHeader();
        initEditTexts();
    }

    private void initHeader() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        TextView textView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        textView.setVisibility(View.VISIBLE);
        textView.setText(getResources().getString(R.string.IDS_SheZhi));
    }

    private void initEditTexts(){
        editCount1 = (EditText) findViewById(R.id.et_count_first);
        editCount2 = (EditText) findViewById(R.id.et_count_second);
        editCount3 = (EditText) findViewById(R.id.et_count_third);
        editCount4 = (EditText) findViewById(R.id.et_count_fourth);
    }

    private void loadCounts(){

        String count1 = PbSTD.IntToString(getCount1());
        String count2 = PbSTD.IntToString(getCount2());
        String count3 = PbSTD.IntToString(getCount3());
        String count4 = PbSTD.IntToString(getCount4());

        editCount1.setText(count1);
        editCount2.setText(count2);
        editCount3.setText(count3);
        editCount4.setText(count4);

        // Puts each cursor after the prefilled digits; for example, "20" leaves the cursor at
        // position 2.
        editCount1.setSelection(count1.length());
        editCount2.setSelection(count2.length());
        editCount3.setSelection(count3.length());
        editCount4.setSelection(count4.length());
    }

    /**
     * An unrecognised type matches no branch and returns 5 without reading preferences.
     */
    private int getCount1(){
        int count1 = 5;

        if(hyType.equalsIgnoreCase("8")) {
            // The same 5 is passed as the preference default, so an unset key and an unknown type
            // give the same value.
            count1 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count1", 5);
        }
        else if(hyType.equalsIgnoreCase("6")) {
            count1 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count1_qq", 5);
        }
        else if(hyType.equalsIgnoreCase("7")) {
            count1 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count1_gjs", 5);
        }
        else if(hyType.equalsIgnoreCase("10")) {
            count1 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count1_xh", 5);
        }
        return count1;
    }

    /**
     * Same pattern as getCount1, with default 10 and the set_count2 key family.
     */
    private int getCount2(){
        int count2 = 10;

        if(hyType.equalsIgnoreCase("8")) {
            count2 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count2", 10);
        }
        else if(hyType.equalsIgnoreCase("6")) {
            count2 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count2_qq", 10);
        }
        else if(hyType.equalsIgnoreCase("7")) {
            count2 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count2_gjs", 10);
        }
        else if(hyType.equalsIgnoreCase("10")) {
            count2 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count2_xh", 10);
        }
        return count2;
    }

    /**
     * Same pattern, with default 15 and the set_count3 key family.
     */
    private int getCount3(){
        int count3 = 15;

        if(hyType.equalsIgnoreCase("8")) {
            count3 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count3", 15);
        }
        else if(hyType.equalsIgnoreCase("6")) {
            count3 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count3_qq", 15);
        }
        else if(hyType.equalsIgnoreCase("7")) {
            count3 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count3_gjs", 15);
        }
        else if(hyType.equalsIgnoreCase("10")) {
            count3 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count3_xh", 15);
        }
        return count3;
    }

    /**
     * Same pattern, with default 20 and the set_count4 key family.
     */
    private int getCount4(){
        int count4 = 20;
        if(hyType.equalsIgnoreCase("8")) {
            count4 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count4", 20);
        }
        else if(hyType.equalsIgnoreCase("6")) {
            count4 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count4_qq", 20);
        }
        else if(hyType.equalsIgnoreCase("7")) {
            count4 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count4_gjs", 20);
        }
        else if(hyType.equalsIgnoreCase("10")) {
            count4 = PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", "set_count4_xh", 20);
        }
        return count4;
    }

    /**
     * Any parsed value of 0 or less is saved as 5; for example, "0" or "-3" is stored as 5.
     */
    private void saveCount1(){
        int int1 = PbSTD.StringToInt(editCount1.getText().toString());
        if(int1 <= 0){
            int1 = 5;
        }

        // Type 8 writes the unsuffixed key. An unrecognised type writes nothing, so the edits are
        // dropped.
        if(hyType.equalsIgnoreCase("8")){
            PbPreferenceEngine.getInstance().saveInt("com.zhongxinzhengquan.preference.application", "set_count1", int1);
        }
        else if(hyType.equalsIgnoreCase("6")){
            PbPreferenceEngine.getInstance().saveInt("com.zhongxinzhengquan.preference.application", "set_count1_qq", int1);
        }
        else if(hyType.equalsIgnoreCase("7")){
            PbPreferenceEngine.getInstance().saveInt("com.zhongxinzhengquan.preference.application", "set_count1_gjs", int1);
        }
        else if(hyType.equalsIgnoreCase("10")){
            PbPreferenceEngine.getInstance().saveInt("com.zhongxinzhengquan.preference.application", "set_count1_xh", int1);
        }
    }

    /**
     * Same as saveCount1, but values of 0 or less are saved as 10.
     */
    private void saveCount2(){
        int int2 = PbSTD.StringToInt(editCount2.getText().toString());
        if(int2 <= 0){
            int2 = 10;
        }

        if(hyType.equalsIgnoreCase("8")){
            PbPreferenceEngine.getInstance().saveInt("com.zhongxinzhengquan.preference.application", "set_count2", int2);
        }
        else if(hyType.equalsIgnoreCase("6")){
            PbPreferenceEngine.getInstance().saveInt("com.zhongxinzhengquan.preference.application", "set_count2_qq", int2);
        }
        else if(hyType.equalsIgnoreCase("7")){
            PbPreferenceEngine.getInstance().saveInt("com.zhongxinzhengquan.preference.application", "set_count2_gjs", int2);
        }
        else if(hyType.equalsIgnoreCase("10")){
            PbPreferenceEngine.getInstance().saveInt("com.zhongxinzhengquan.preference.application", "set_count2_xh", int2);
        }
    }

    /**
     * Same as saveCount1, but values of 0 or less are saved as 15.
     */
    private void saveCount3(){
        int int3 = PbSTD.StringToInt(editCount3.getText().toString());
        if(int3 <= 0){
            int3 = 15;
        }

        if(hyType.equalsIgnoreCase("8")){
            PbPreferenceEngine.getInstance().saveInt("com.zhongxinzhengquan.preference.application", "set_count3", int3);
        }
        else if(hyType.equalsIgnoreCase("6")){
            PbPreferenceEngine.getInstance().saveInt("com.zhongxinzhengquan.preference.application", "set_count3_qq", int3);
        }
        else if(hyType.equalsIgnoreCase("7")){
            PbPreferenceEngine.getInstance().saveInt("com.zhongxinzhengquan.preference.application", "set_count3_gjs", int3);
        }
        else if(hyType.equalsIgnoreCase("10")){
            PbPreferenceEngine.getInstance().saveInt("com.zhongxinzhengquan.preference.application", "set_count3_xh", int3);
        }
    }

    /**
     * Same as saveCount1, but values of 0 or less are saved as 20.
     */
    private void saveCount4(){
        int int4 = PbSTD.StringToInt(editCount4.getText().toString());
        if(int4 <= 0){
            int4 = 20;
        }

        if(hyType.equalsIgnoreCase("8")){
            PbPreferenceEngine.getInstance().saveInt("com.zhongxinzhengquan.preference.application", "set_count4", int4);
        }
        else if(hyType.equalsIgnoreCase("6")){
            PbPreferenceEngine.getInstance().saveInt("com.zhongxinzhengquan.preference.application", "set_count4_qq", int4);
        }
        else if(hyType.equalsIgnoreCase("7")){
            PbPreferenceEngine.getInstance().saveInt("com.zhongxinzhengquan.preference.application", "set_count4_gjs", int4);
        }
        else if(hyType.equalsIgnoreCase("10")){
            PbPreferenceEngine.getInstance().saveInt("com.zhongxinzhengquan.preference.application", "set_count4_xh", int4);
        }
    }

    @Override
    public void onClick(View v) {

        // Saves before finishing, so the values persist when the header back image is used.
        if(v.getId() == backButton.getId()){
            saveAllCounts();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Saves, then passes the key on to the base class without consuming it.
        if(keyCode == KeyEvent.KEYCODE_BACK){//Back键
            this.saveAllCounts();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Writes all four boxes, and each box falls back to its own default independently of the
     * others.
     */
    private void saveAllCounts(){

        saveCount1();
        saveCount2();
        saveCount3();
        saveCount4();
    }




}
