/*
 * Shows a screen for picking an option contract, with a back arrow and two header tabs. The tabs
 * swap the list area between an all-contracts fragment and a self-selected fragment. onPreCreated
 * sets the layout, tints the system bar, then wires the header, adds the first fragment and checks
 * its tab.
 */
package com.galrero.pbmobile.trade;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

public class PbQQTradeOptionSelectActivity extends PbBaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

    private ImageView backImage;
    private RadioGroup tabGroup;
    private RadioButton allRadio;
    private RadioButton selfStockRadio;
    private FragmentManager fragmentManager;
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_qq_option_select_activity);
//初始化系统状体栏效果
        new PbSystemBarEngine(this).applySystemBarTint();
        updatePageName();
    }

    /**
     * Reuses shared header ids and relabels them for this screen. The checked-change listener is
     * attached before the tab is checked. If the layout did not already have that tab checked,
     * setChecked runs onCheckedChanged and replaces the fragment just added with a fresh one.
     */
    private void updatePageName() {
        backImage = (ImageView) findViewById(R.id.img_public_head_left_back);
        backImage.setOnClickListener(this);
        backImage.setVisibility(View.VISIBLE);
        tabGroup = (RadioGroup) findViewById(R.id.rgroup_public_head_jiaoyi_licai);
        tabGroup.setOnCheckedChangeListener(this);
        tabGroup.setVisibility(View.VISIBLE);

        allRadio = (RadioButton) findViewById(R.id.rb_trade_or_all);
        allRadio.setText(getResources().getString(R.string.IDS_QuanBu));
        selfStockRadio = (RadioButton) findViewById(R.id.rb_licai_or_mystock);
        selfStockRadio.setText(getResources().getString(R.string.IDS_ZiXuan));

        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().add(R.id.trade_option_list_framelayout,new PbQQTradeSelectAllFragment()).commit();
        ((RadioButton) tabGroup.findViewById(R.id.rb_trade_or_all)).setChecked(true);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_public_head_left_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every switch creates a new fragment, so filters chosen in a list are not kept when
        // moving between tabs.
        switch (checkedId){
            case R.id.rb_trade_or_all:
                fragmentManager.beginTransaction().replace(R.id.trade_option_list_framelayout,new PbQQTradeSelectAllFragment()).commit();
                break;
            case R.id.rb_licai_or_mystock:
                fragmentManager.beginTransaction().replace(R.id.trade_option_list_framelayout,new PbQQTradeSelectSelfStockFragment()).commit();
                break;
            default:
                break;
        }
    }
}
