/*
 * Hosts a settings screen whose content area shows one of eight settings fragments, chosen from a
 * horizontal tab list. On creation it builds two views of the supported categories from
 * PbGlobalData.isHQSupport codes: tabTypes, whose size only decides whether the tab list is
 * visible, and typeNames, the labels the adapter displays. A tab click stores the list index and
 * calls selectPosition, which bounds-checks it and passes it to openTypeAt. openTypeAt maps the
 * label text back to a fragment number for showFragment, which creates that fragment on first use
 * and swaps it in. Before each swap, and when the back button finishes the activity,
 * detachFragments calls startPageMonitor on the outgoing fragment unless that fragment's own flag
 * is already set.
 */
package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.hq.adapter.PbHQHLVAdapter;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONObject;

/**
 * The OnClickListener interface serves only the header back button; tab clicks use a separate
 * listener installed in initTypeList.
 */
public class PbTitleSettingActivity extends PbBaseActivity implements View.OnClickListener{

    private ImageView backButton; //返回按钮
    private TextView titleText; //标题
    private LinearLayout titleTypeLayout; //二级菜单
    private PbHorizontalListView typeListView; //品种类型
    private PbHQHLVAdapter typeAdapter; //品种类型Adapter
    /**
     * Labels shown in the tab list, in list order; openTypeAt reads the label at a clicked index
     * to choose the fragment, so this list is what ties a tab position to a fragment.
     */
    private ArrayList<String> typeNames; //品种真实名称
    /**
     * Index i holds the label for the TYPE_ constant whose value is i, e.g.
     * typeLabels[TYPE_SELF_SELECTED] is 自选; the labels must stay distinct because openTypeAt acts
     * on the first label equal to the clicked entry.
     */
    private String[] typeLabels = {"期货","期货期权","股票","股票期权","贵金属","现货","外盘","自选"}; //品种类型数据源
    /**
     * Only its size is ever read: it always holds TYPE_SELF_SELECTED, so the tab list becomes
     * visible once at least one more category is supported.
     */
    private List<Integer> tabTypes; //品种类型

    private static final int TYPE_FUTURES = 0; //期货
    private static final int TYPE_FUTURES_OPTION = 1; //期货期权
    private static final int TYPE_STOCK = 2; //股票
    private static final int TYPE_STOCK_OPTION = 3; //股票期权
    private static final int TYPE_PRECIOUS_METAL = 4; //贵金属
    private static final int TYPE_SPOT = 5; //现货
    private static final int TYPE_FUTURES_OPTION_MARKET = 6; //期货期权市场
    private static final int TYPE_SELF_SELECTED = 7; //自选

    /**
     * The click handler sets this to the tapped list index, then showFragment replaces it with a
     * fixed per-fragment code (for example 6 when PbQHQQTitleSettingFragment is shown), so after a
     * switch it holds that code rather than the tab index.
     */
    public int mCurrentPosition = 0;
    /**
     * The fragment now in R.id.flayout_content_main, or null before the first showFragment; it is
     * passed as the outgoing fragment to switchFragment and decides which fragment detachFragments
     * acts on.
     */
    private Fragment currentFragment6 = null;
    /**
     * Each fragment field stays null until its category is first shown, then is kept and reused on
     * later switches.
     */
    private PbQHTitleSettingFragment futuresFragment=null;//期货
    private PbQQTitleSettingFragment stockOptionFragment=null;//期权
    private PbWPTitleSettingFragment outsideFragment=null;//外盘
    private PbXHTitleSettingFragment spotFragment=null;//现货
    private PbGPTitleSettingFragment stockFragment=null;//股票
    private PbGoldTitleSettingFragment goldFragment=null;//贵金属
    private PbQHQQTitleSettingFragment futuresOptionFragment=null;//期货期权市场
    private PbSELFTitleSettingFragment selfFragment=null;//自选股


    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_my_title_setting_activity);
        PbSystemBarEngine systemBarEngine = new PbSystemBarEngine(this);
        systemBarEngine.applySystemBarTint();
        // Order matters: the layout must be set before views are looked up by id, and
        // updatePageName must fill tabTypes before initViews reaches initTypeList, which reads its
        // size.
        updatePageName();
        initViews();
    }

    /**
     * Rebuilds tabTypes from scratch, always starting with TYPE_SELF_SELECTED so it is never
     * empty. Example: if only code 6 is supported the list is [TYPE_SELF_SELECTED, TYPE_STOCK],
     * size 2.
     */
    private void updatePageName() {
        tabTypes = new ArrayList<>();
        tabTypes.add(TYPE_SELF_SELECTED);
        if (PbGlobalData.getInstance().isHQSupport("8")) { //期货
            tabTypes.add(TYPE_FUTURES);
        }
        // Needs both code 8 and a non-empty market list from getQHQQHQMarketFromMainCfg; support
        // for code 8 alone adds only TYPE_FUTURES.
        if (PbGlobalData.getInstance().isHQSupport("8")
                && PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg().size() > 0) { //期货期权市场
            tabTypes.add(TYPE_FUTURES_OPTION_MARKET);
        }
        if (PbGlobalData.getInstance().isHQSupport("0")) { //贵金属
            tabTypes.add(TYPE_PRECIOUS_METAL);
        }
        if (PbGlobalData.getInstance().isHQSupport("6")) { //股票
            tabTypes.add(TYPE_STOCK);
        }
        if (PbGlobalData.getInstance().isHQSupport("7")) { //现货
            tabTypes.add(TYPE_SPOT);
        }
        if (PbGlobalData.getInstance().isHQSupport("10")) { //股票期权
            tabTypes.add(TYPE_STOCK_OPTION);
        }
        if (PbGlobalData.getInstance().isHQSupport("9")) { //期货期权
            tabTypes.add(TYPE_FUTURES_OPTION);
        }
    }

    /**
     * Sets up the shared header (back arrow and title) and then the tab list; typeListView must be
     * found before initTypeList uses it.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleText.setText(R.string.IDS_Title_Setting);
        titleText.setVisibility(View.VISIBLE);

        typeListView = (PbHorizontalListView) findViewById(R.id.hlv_listview); //品种类型
        initTypeList();
    }

    /**
     * Fills typeNames, binds the adapter, opens the first tab and installs the click listener.
     * Entries are appended without clearing, so this expects the single call per activity instance
     * that initViews makes.
     */
    private void initTypeList() {
        titleTypeLayout = (LinearLayout) findViewById(R.id.ll_title_setting_type_title);

        // With only the self-selected entry there is nothing to switch between, so the list is
        // hidden; the self-selected content is still opened by selectPosition below.
        if (tabTypes.size() > 1) {
            typeListView.setVisibility(View.VISIBLE);
        } else {
            typeListView.setVisibility(View.GONE);
        }
        if(typeNames==null){
            typeNames = new ArrayList<>();
        }
        // The self-selected label is always first, so index 0 always opens
        // PbSELFTitleSettingFragment; the remaining labels follow in the order of the checks
        // below, each tied to one isHQSupport code.
        typeNames.add(typeLabels[TYPE_SELF_SELECTED]);
        if (PbGlobalData.getInstance().isHQSupport("8")) {//期货
            typeNames.add(typeLabels[TYPE_FUTURES]);
        }
        if (PbGlobalData.getInstance().isHQSupport("8")
                && PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg().size() > 0) {//期货期权
            typeNames.add(typeLabels[TYPE_FUTURES_OPTION]);
        }
        if (PbGlobalData.getInstance().isHQSupport("0")) {//股票
            typeNames.add(typeLabels[TYPE_STOCK]);
        }
        if (PbGlobalData.getInstance().isHQSupport("6")) {//股票期权
            typeNames.add(typeLabels[TYPE_STOCK_OPTION]);
        }
        if (PbGlobalData.getInstance().isHQSupport("7")) {//贵金属
            typeNames.add(typeLabels[TYPE_PRECIOUS_METAL]);
        }
        if (PbGlobalData.getInstance().isHQSupport("10")) {//现货
            typeNames.add(typeLabels[TYPE_SPOT]);
        }
        if (PbGlobalData.getInstance().isHQSupport("9")) {//外盘
            typeNames.add(typeLabels[TYPE_FUTURES_OPTION_MARKET]);
        }
        // Built once, with the list it displays; its last argument is typeNames.size()-1, computed
        // after every label has been added.
        if (typeAdapter == null) {
            typeAdapter = new PbHQHLVAdapter(this, typeNames, typeListView, typeNames.size()-1);
        }
        typeListView.setAdapter(typeAdapter);
        // mCurrentPosition is still 0 here, so the first screen shown is the self-selected
        // fragment.
        selectPosition(mCurrentPosition);
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight is moved and redrawn before the content switch, so the selected
                // tab matches the fragment shown.
                typeAdapter.setSelectedIndex(position);
                typeAdapter.notifyDataSetChanged();
                mCurrentPosition = position;
                selectPosition(mCurrentPosition);
            }
        });

    }

    /**
     * Messages without a data bundle are dropped, and the rest must pass preHandleMessage before
     * their fields are read.
     */
    PbHandler uiHandler = new PbHandler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle == null)
                return;
            if (preHandleMessage(msg)) {
                int reservId = bundle.getInt("reservId");
                int functionNO = bundle.getInt("functionNO");
                JSONObject jData = (JSONObject) bundle.getSerializable("jData");
                // Only what 1002 with functionNO 56005 does anything, passing jData and reservId
                // to processPopWindow; every other code is ignored.
                switch (msg.what) {
                    case 1002: {
                        switch (functionNO) {
                            case 56005:
                                processPopWindow(jData, reservId);
                                break;
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Removes no fragment: it finds which fragment is current and, if that fragment's own flag
     * (saveStarted, uploaded, isSaved, saveRequested, isSaving or saving) is false, calls its
     * startPageMonitor. At most one branch runs because currentFragment6 matches at most one
     * field; with no current fragment nothing happens.
     */
    private void detachFragments() {
        if(futuresFragment!=null
                &&currentFragment6 == futuresFragment
                &&!futuresFragment.saveStarted){
            futuresFragment.startPageMonitor();
        }
        if(selfFragment!=null
                &&currentFragment6 == selfFragment
                &&!selfFragment.uploaded){
            selfFragment.startPageMonitor();
        }
        if(outsideFragment!=null
                &&currentFragment6 == outsideFragment
                &&!outsideFragment.isSaved){
            outsideFragment.startPageMonitor();
        }
        if(stockOptionFragment!=null
                &&currentFragment6 == stockOptionFragment
                &&!stockOptionFragment.saveRequested){
            stockOptionFragment.startPageMonitor();
        }
        if(spotFragment!=null
                &&currentFragment6 == spotFragment
                &&!spotFragment.isSaving){
            spotFragment.startPageMonitor();
        }
        if(stockFragment!=null
                &&currentFragment6 == stockFragment
                &&!stockFragment.saving){
            stockFragment.startPageMonitor();
        }
        if(goldFragment!=null
                &&currentFragment6 == goldFragment
                &&!goldFragment.saving){
            goldFragment.startPageMonitor();
        }
        if(futuresOptionFragment!=null
                &&currentFragment6 == futuresOptionFragment
                &&!futuresOptionFragment.saveStarted){
            futuresOptionFragment.startPageMonitor();
        }
    }

    /**
     * Only the header back button is handled; the current fragment gets the same detachFragments
     * check as on a tab switch before the activity finishes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_public_head_left_back:
                detachFragments();
                finish();
                break;
        }
    }

    /**
     * Opens the tab at a list index only when typeNames has an entry there; indexes outside 0 to 7
     * or past the end of the list do nothing. Example: with three labels, 3 is ignored while 2
     * reaches openTypeAt(2). The parameter hides the field of the same name.
     */
    private void selectPosition(int mCurrentPosition) {
        switch (mCurrentPosition){
            case 0: //自选
                if (typeNames.size()>0)
                    openTypeAt(0);
                break;
            case 1:
                if (typeNames.size()>1)
                    openTypeAt(1);
                break;
            case 2:
                if (typeNames.size()>2)
                    openTypeAt(2);
                break;
            case 3:
                if (typeNames.size()>3)
                    openTypeAt(3);
                break;
            case 4:
                if (typeNames.size()>4)
                    openTypeAt(4);
                break;
            case 5:
                if (typeNames.size()>5)
                    openTypeAt(5);
                break;
            case 6:
                if (typeNames.size()>6)
                    openTypeAt(6);
                break;
            case 7:
                if (typeNames.size()>7)
                    openTypeAt(7);
                break;
        }
    }

    /**
     * Takes a fragment number, not a list index: 0 to 7 are the typeLabels index of the label
     * openTypeAt matched. Each branch stores a fixed code in mCurrentPosition, runs
     * detachFragments while currentFragment6 is still the outgoing fragment, creates its fragment
     * on first use, swaps it in and only then records it as current; other numbers do nothing.
     */
    private void showFragment(int position) {
        if(position==0){//期货
            mCurrentPosition = 0;
            detachFragments();
            if (futuresFragment == null)
                futuresFragment = new PbQHTitleSettingFragment();
            switchFragment(currentFragment6, futuresFragment, R.id.flayout_content_main, null);
            currentFragment6 = futuresFragment;
        }else if(position==1){//期货期权
            // Reached for the label 期货期权 (typeLabels[1]); it shows PbQHQQTitleSettingFragment and
            // stores 6.
            mCurrentPosition = 6;
            detachFragments();
            if (futuresOptionFragment == null)
                futuresOptionFragment = new PbQHQQTitleSettingFragment();
            switchFragment(currentFragment6, futuresOptionFragment, R.id.flayout_content_main, null);
            currentFragment6 = futuresOptionFragment;
        }else if(position==2){//股票
            mCurrentPosition = 4;
            detachFragments();
            if (stockFragment == null)
                stockFragment = new PbGPTitleSettingFragment();
            switchFragment(currentFragment6, stockFragment, R.id.flayout_content_main, null);
            currentFragment6 = stockFragment;
        }else if(position==3){//股票期权
            mCurrentPosition = 2;
            detachFragments();
            if (stockOptionFragment == null)
                stockOptionFragment = new PbQQTitleSettingFragment();
            switchFragment(currentFragment6, stockOptionFragment, R.id.flayout_content_main, null);
            currentFragment6 = stockOptionFragment;
        }else if(position==4){//贵金属
            mCurrentPosition = 5;
            detachFragments();
            if (goldFragment == null)
                goldFragment = new PbGoldTitleSettingFragment();
            switchFragment(currentFragment6, goldFragment, R.id.flayout_content_main, null);
            currentFragment6 = goldFragment;
        }else if(position==5){//现货
            mCurrentPosition = 3;
            detachFragments();
            if (spotFragment == null)
                spotFragment = new PbXHTitleSettingFragment();
            switchFragment(currentFragment6, spotFragment, R.id.flayout_content_main, null);
            currentFragment6 = spotFragment;
        }else if(position==6){//外盘
            // Reached for the label 外盘 (typeLabels[6]), which initTypeList adds for code 9; it
            // shows PbWPTitleSettingFragment and stores 1.
            mCurrentPosition = 1;
            detachFragments();
            if (outsideFragment == null)
                outsideFragment = new PbWPTitleSettingFragment();
            switchFragment(currentFragment6, outsideFragment, R.id.flayout_content_main, null);
            currentFragment6 = outsideFragment;
        }else if(position==7){//自选
            mCurrentPosition = 7;
            detachFragments();
            if (selfFragment == null)
                selfFragment = new PbSELFTitleSettingFragment();
            switchFragment(currentFragment6, selfFragment, R.id.flayout_content_main, null);
            currentFragment6 = selfFragment;
        }
    }

    /**
     * Compares typeNames.get(position) with each typeLabels entry and passes the matching label's
     * index to showFragment; every position branch runs the same comparisons. Example: with codes
     * 8 and 0 supported and no futures-option market, typeNames is [自选, 期货, 股票], so position 2
     * reads 股票 (typeLabels[2]) and calls showFragment(2), the PbGPTitleSettingFragment. A position
     * outside 0 to 7 shows nothing, and callers must keep it below typeNames.size(), as
     * selectPosition does.
     */
    private void openTypeAt(int position) {
        if(position==0){
            if(typeNames.get(position).toString().equals(typeLabels[TYPE_FUTURES])){
                showFragment(0);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_FUTURES_OPTION])){
                showFragment(1);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_STOCK])){
                showFragment(2);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_STOCK_OPTION])){
                showFragment(3);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_PRECIOUS_METAL])){
                showFragment(4);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_SPOT])){
                showFragment(5);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_FUTURES_OPTION_MARKET])){
                showFragment(6);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_SELF_SELECTED])){
                showFragment(7);
            }
        }else if(position==1){
            if(typeNames.get(position).toString().equals(typeLabels[TYPE_FUTURES])){
                showFragment(0);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_FUTURES_OPTION])){
                showFragment(1);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_STOCK])){
                showFragment(2);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_STOCK_OPTION])){
                showFragment(3);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_PRECIOUS_METAL])){
                showFragment(4);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_SPOT])){
                showFragment(5);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_FUTURES_OPTION_MARKET])){
                showFragment(6);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_SELF_SELECTED])){
                showFragment(7);
            }
        }else if(position==2){
            if(typeNames.get(position).toString().equals(typeLabels[TYPE_FUTURES])){
                showFragment(0);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_FUTURES_OPTION])){
                showFragment(1);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_STOCK])){
                showFragment(2);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_STOCK_OPTION])){
                showFragment(3);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_PRECIOUS_METAL])){
                showFragment(4);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_SPOT])){
                showFragment(5);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_FUTURES_OPTION_MARKET])){
                showFragment(6);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_SELF_SELECTED])){
                showFragment(7);
            }
        }else if(position==3){
            if(typeNames.get(position).toString().equals(typeLabels[TYPE_FUTURES])){
                showFragment(0);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_FUTURES_OPTION])){
                showFragment(1);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_STOCK])){
                showFragment(2);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_STOCK_OPTION])){
                showFragment(3);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_PRECIOUS_METAL])){
                showFragment(4);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_SPOT])){
                showFragment(5);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_FUTURES_OPTION_MARKET])){
                showFragment(6);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_SELF_SELECTED])){
                showFragment(7);
            }
        }else if(position==4){
            if(typeNames.get(position).toString().equals(typeLabels[TYPE_FUTURES])){
                showFragment(0);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_FUTURES_OPTION])){
                showFragment(1);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_STOCK])){
                showFragment(2);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_STOCK_OPTION])){
                showFragment(3);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_PRECIOUS_METAL])){
                showFragment(4);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_SPOT])){
                showFragment(5);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_FUTURES_OPTION_MARKET])){
                showFragment(6);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_SELF_SELECTED])){
                showFragment(7);
            }
        }else if(position==5){
            if(typeNames.get(position).toString().equals(typeLabels[TYPE_FUTURES])){
                showFragment(0);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_FUTURES_OPTION])){
                showFragment(1);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_STOCK])){
                showFragment(2);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_STOCK_OPTION])){
                showFragment(3);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_PRECIOUS_METAL])){
                showFragment(4);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_SPOT])){
                showFragment(5);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_FUTURES_OPTION_MARKET])){
                showFragment(6);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_SELF_SELECTED])){
                showFragment(7);
            }
        }else if(position==6){
            if(typeNames.get(position).toString().equals(typeLabels[TYPE_FUTURES])){
                showFragment(0);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_FUTURES_OPTION])){
                showFragment(1);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_STOCK])){
                showFragment(2);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_STOCK_OPTION])){
                showFragment(3);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_PRECIOUS_METAL])){
                showFragment(4);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_SPOT])){
                showFragment(5);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_FUTURES_OPTION_MARKET])){
                showFragment(6);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_SELF_SELECTED])){
                showFragment(7);
            }
        }else if(position==7){
            if(typeNames.get(position).toString().equals(typeLabels[TYPE_FUTURES])){
                showFragment(0);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_FUTURES_OPTION])){
                showFragment(1);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_STOCK])){
                showFragment(2);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_STOCK_OPTION])){
                showFragment(3);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_PRECIOUS_METAL])){
                showFragment(4);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_SPOT])){
                showFragment(5);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_FUTURES_OPTION_MARKET])){
                showFragment(6);
            }else if(typeNames.get(position).toString().equals(typeLabels[TYPE_SELF_SELECTED])){
                showFragment(7);
            }
        }
    }
}
