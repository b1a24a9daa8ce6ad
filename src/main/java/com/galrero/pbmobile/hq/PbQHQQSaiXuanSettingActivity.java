/*
 * Settings screen where the user builds an option filter condition from five choices: an
 * underlying, one of six period and direction grid cells, a lever radio, a vitality radio, and a
 * change size taken from a snapping seek bar. On start, onPreCreated finds the views and
 * readDetailScreen loads a saved pipe-separated string of seven fields, writing defaults first if
 * none exists. updatePageName then copies those values into the fields and widgets. User events
 * change only the fields targetName, filterPeriod, stock_hq_zdf, stock_LeverId and stock_Vitality,
 * and the start button writes them back under getConditionKey. Picking an underlying, or changing
 * the period or change size, collects matching code infos and shows an estimated price in a popup
 * above the seek bar.
 */
package com.galrero.pbmobile.hq;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomTargetListDialog;
import com.galrero.pbmobile.customui.PbGridView;
import com.galrero.pbmobile.customui.PbSheetDialogSelectAdapter;
import com.galrero.pbmobile.hq.adapter.PbCorrectHotGridViewAdapter;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQDataQiQuan;
import com.galrero.uimanager.data.PbOptionFilterCondition;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PbQHQQSaiXuanSettingActivity extends PbBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,SeekBar.OnSeekBarChangeListener {

    private Context context;
    private View titleBar;
    private ImageView backButton,searchButton;

    private TextView titleText;
    private RadioGroup marketRadioGroup;
    private RadioButton leverRadio0,leverRadio1,leverRadio2,leverRadio3;
    private Button startButton;

    TextView targetText;
    private TextView zdTitleText;
    private LinearLayout targetLayout;
    private GridView optionGridView;
    private PbCorrectHotGridViewAdapter gridAdapter;
    private PbBottomTargetListDialog targetDialog;
    /**
     * Names listed in the target dialog, rebuilt on every open; the dialog callback indexes this
     * field, so it must stay the sorted list the adapter was given.
     */
    ArrayList<String> targetNames;
    /**
     * Entries from getTargetList whose stripped name equals the chosen target;
     * updateEstimatedPrice reads only the first one.
     */
    private ArrayList<PbCodeInfo> codeInfos;
    /**
     * Condition loaded by readDetailScreen and read by updatePageName; saveCondition builds its
     * own local instance and does not write to this one.
     */
    private PbOptionFilterCondition filterCondition;
    /**
     * Chosen underlying name, saved as the contract name field; it is the only part of the target
     * that saveCondition keeps.
     */
    String targetName;

    private LinearLayout marketLayout;
    private SeekBar zdSeekBar;
    private RadioGroup vitalityRadioGroup;
    private RadioButton vitalityRadio0,vitalityRadio1;
    private RelativeLayout zdLayout;

    /**
     * Grid cell index 0 to 5; cells 0 to 2 are the rising cases and 3 to 5 the falling ones.
     */
    private int filterPeriod = 0;
    /**
     * Change size as a fraction, one of 0.05, 0.1, 0.15, 0.2, 0.3 or 0.5 once the seek bar snaps.
     */
    public float stock_hq_zdf = 0;
    /**
     * Lever id; 3 is the default and is shown on the first lever radio, not the fourth.
     */
    public int stock_LeverId = 3;
    public int stock_Vitality = 0;

    /**
     * Created on first use and then reused, so repeated estimates move one window instead of
     * stacking new ones.
     */
    private PopupWindow popupWindow2 ;
    private LinearLayout popupLayout;
    private TextView popupText;


    /**
     * Preference key of the saved filter; the stock-option settings screen uses its own.
     */
    protected String getConditionKey() {
        return "hq_qhqh_query_condition";
    }

    /**
     * Option store whose underlyings are offered as filter targets.
     */
    protected PbHQDataQiQuan getOptionData() {
        return PbHQDataManager.getInstance().getHQData_QHQQ();
    }

    /**
     * Title string resource shown in the header bar; protected like the two methods above so
     * another screen can reuse this layout.
     */
    protected int getTitleResId() {
        return R.string.IDS_qhqqsaixuan;
    }

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_hq_qq_saixuan);
        context = this;
        initData();
        initViews();
        readDetailScreen();
        updatePageName();
    }

    public void readDetailScreen() {
        // An empty result, the default passed here, means no condition has been saved yet.
        String sString = PbPreferenceEngine.getInstance().getString(
                "com.zhongxinzhengquan.preference.application", getConditionKey(), "");
        filterCondition = new PbOptionFilterCondition();
        // First run: fill in defaults and store them at once, so every later start takes the
        // parsing branch below.
        if (sString.isEmpty()) {
            filterCondition.setContractID("All");
            filterCondition.setMarketID((short) 0);
            filterCondition.setContractName("全部标的");
            filterCondition.setFilterPeriod((short)4);
            filterCondition.setZDF(0.05f);
            filterCondition.setLeverId((short)3);
            filterCondition.setVitality((short)0);

            // Stored layout is contractID|marketID|contractName|period|zdf|lever|vitality; with
            // the defaults above it reads All|0|<default name>|4|0.05|3|0.
            sString = filterCondition.getContractID();
            sString += "|" + filterCondition.getMarketID();
            sString += "|" + filterCondition.getContractName();
            sString += "|" + filterCondition.getFilterPeriod();
            sString += "|" + filterCondition.getZDF();
            sString += "|" + filterCondition.getLeverId();
            sString += "|" + filterCondition.getVitality();

            PbPreferenceEngine.getInstance().saveString(
                    "com.zhongxinzhengquan.preference.application",
                    getConditionKey(), sString);
        } else {
            String contractID, contractName;
            short MarketID, FilterPeriod, LeverId, Vitality;
            float Zdf;

            // Indexes 1 to 7 follow the order in which the fields are written above and in
            // saveCondition, so both writers and this reader must change together.
            contractID = PbSTD.GetValue(sString, 1, '|');
            filterCondition.setContractID(contractID);

            MarketID = (short) PbSTD.StringToInt(PbSTD.GetValue(sString, 2, '|'));
            filterCondition.setMarketID(MarketID);

            contractName = PbSTD.GetValue(sString, 3, '|');
            filterCondition.setContractName(contractName);

            FilterPeriod = (short) PbSTD.StringToInt(PbSTD.GetValue(sString, 4, '|'));
            filterCondition.setFilterPeriod(FilterPeriod);

            // The parsed value must equal one of the six seek bar steps for updatePageName to move
            // the bar.
            Zdf = PbSTD.StringToValue(PbSTD.GetValue(sString, 5, '|'));
            filterCondition.setZDF(Zdf);

            LeverId = (short) PbSTD.StringToInt(PbSTD.GetValue(sString, 6, '|'));
            filterCondition.setLeverId(LeverId);

            Vitality = (short) PbSTD.StringToInt(PbSTD.GetValue(sString, 7, '|'));
            filterCondition.setVitality(Vitality);

        }
    }

    private void updatePageName() {

        // The loaded values are copied into fields, because the event handlers change these fields
        // and saveCondition reads them.
        targetName = filterCondition.getContractName();
        filterPeriod = filterCondition.getFilterPeriod();
        stock_hq_zdf = filterCondition.getZDF();
        stock_LeverId = filterCondition.getLeverId();
        stock_Vitality = filterCondition.getVitality();

        String name = "全部标的";
        // An empty stored name falls back to the default label.
        if(!targetName.isEmpty() &&targetName != null){
            name = targetName;
        }
        targetText.setText(name);

        // The grid is built here, after loading, so the saved period can preselect a cell; a
        // period of 4 selects the fifth cell.
        initGridView();
        gridAdapter.setSelectedPosition(filterCondition.getFilterPeriod());

        //杠杆
        if(stock_LeverId == 0){
            // The stored lever id maps to radios as 0 to the second, 1 to the third, 2 to the
            // fourth and 3 to the first, the inverse of onCheckedChanged; checking a radio also
            // fires that listener, which writes the same id back.
            leverRadio1.setChecked(true);
        }else if(stock_LeverId == 1){
            leverRadio2.setChecked(true);
        }else if(stock_LeverId == 2){
            leverRadio3.setChecked(true);
        }else if(stock_LeverId == 3){
            leverRadio0.setChecked(true);
        }

        //活性
        if(stock_Vitality == 0){
            // The checked vitality radio gets pb_color15 and the other gets pb_color17, the same
            // colouring onCheckedChanged applies.
            vitalityRadio0.setChecked(true);
            vitalityRadio0.setTextColor(getResources().getColor(R.color.pb_color15));
            vitalityRadio1.setTextColor(getResources().getColor(R.color.pb_color17));
        }else if(stock_Vitality == 1){
            vitalityRadio1.setChecked(true);
            vitalityRadio1.setTextColor(getResources().getColor(R.color.pb_color15));
            vitalityRadio0.setTextColor(getResources().getColor(R.color.pb_color17));
        }

        // Exact float matches against the six steps set progress 0, 10, ... 50, the positions
        // onStopTrackingTouch snaps to; any other value leaves the bar where it is.
        if(stock_hq_zdf == 0.05f){
            zdSeekBar.setProgress(0);
        }else if(stock_hq_zdf == 0.1f){
            zdSeekBar.setProgress(10);
        }else if(stock_hq_zdf == 0.15f){
            zdSeekBar.setProgress(20);
        }else if(stock_hq_zdf == 0.2f){
            zdSeekBar.setProgress(30);
        }else if(stock_hq_zdf == 0.3f){
            zdSeekBar.setProgress(40);
        }else if(stock_hq_zdf == 0.5f){
            zdSeekBar.setProgress(50);
        }

        // Rising cells 0 to 2 get the rise heading; falling cells get the fall heading.
        if(filterPeriod < 3){
            zdTitleText.setText(getResources().getString(R.string.IDS_kanzhanghudu));
        }else{
            zdTitleText.setText(getResources().getString(R.string.IDS_kandiehudu));
        }
    }

    private void initData() {
        // codeInfos is kept if it is already set; targetNames always starts empty.
        targetNames = new ArrayList<String>();
        if (codeInfos == null) {
            codeInfos = new ArrayList<>();
        }
    }

    /**
     * Both radio groups report to this activity, and onCheckedChanged tells them apart by button
     * id, so the lever and vitality ids must stay distinct.
     */
    private void initViews() {
        titleBar = findViewById(R.id.incl_head_titlebar);
        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        searchButton = (ImageView) findViewById(R.id.img_public_head_right_search);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(this);
        searchButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getResources().getText(getTitleResId()));

        marketRadioGroup = (RadioGroup) findViewById(R.id.ganggan_radiogroup);
        leverRadio0 = (RadioButton) findViewById(R.id.ganggan_0);
        leverRadio1 = (RadioButton) findViewById(R.id.ganggan_1);
        leverRadio2 = (RadioButton) findViewById(R.id.ganggan_2);
        leverRadio3 = (RadioButton) findViewById(R.id.ganggan_3);
        marketRadioGroup.setOnCheckedChangeListener(this);

        startButton = (Button) findViewById(R.id.correct_hot_page_start_optional_btn);
        startButton.setOnClickListener(this);

        marketLayout = (LinearLayout)findViewById(R.id.ll_shichang);
        targetLayout = (LinearLayout)findViewById(R.id.ll_biaodiwu);
        targetText = (TextView)findViewById(R.id.tv_biaodiwu);
        targetLayout.setOnClickListener(this);
        optionGridView = (GridView)findViewById(R.id.correct_hotoption_gv);
        zdTitleText = (TextView) findViewById(R.id.tv_zdtitle);
        zdLayout = (RelativeLayout)findViewById(R.id.rlayout_qhqq_saixuan_zd);
        zdSeekBar = (SeekBar) findViewById(R.id.seekbar_zdtitle);
        zdSeekBar.setOnSeekBarChangeListener(this);
        vitalityRadioGroup = (RadioGroup) findViewById(R.id.huoyue_radiogroup);
        vitalityRadio0 = (RadioButton) findViewById(R.id.huoyue_0);
        vitalityRadio1 = (RadioButton) findViewById(R.id.huoyue_1);
        vitalityRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Six cells whose titles and contents pair by index; a cell's position is the filterPeriod
     * value it stands for. Each call replaces the adapter.
     */
    private void initGridView() {
        List<PbGridView> gridList = new ArrayList<PbGridView>();
        String[] titleStr = {"短期看涨","中期看涨","长期看涨 ","短期看跌 ","中期看跌", "长期看跌"};
        String[] contentStr = { "约一个月","1~3个月","3~12个月","一个月左右", "1~3个月","3~12个月"};

        for (int i = 0; i < titleStr.length; i++) {
            PbGridView gridView = new PbGridView();
            gridView.setTitle(titleStr[i]);
            gridView.setContent(contentStr[i]);
            gridList.add(gridView);
        }

        gridAdapter =new PbCorrectHotGridViewAdapter(gridList,this);
        optionGridView.setAdapter(gridAdapter);

        optionGridView.setOnItemClickListener(this);
    }

    private void saveCondition() {
        // ContractID is written empty and the market as 0 whatever target was chosen, so on reload
        // the target is known only by its name.
        PbOptionFilterCondition filterCondition = new PbOptionFilterCondition();

        filterCondition.setContractID("");
        filterCondition.setMarketID((short) 0);
        filterCondition.setContractName(targetName);
        filterCondition.setFilterPeriod((short)filterPeriod);
        filterCondition.setZDF(stock_hq_zdf);
        filterCondition.setLeverId((short)stock_LeverId);
        filterCondition.setVitality((short)stock_Vitality);

        // Same seven-field order as readDetailScreen, so the string round-trips through that
        // parser.
        String sString = filterCondition.getContractID();
        sString += "|" + filterCondition.getMarketID();
        sString += "|" + filterCondition.getContractName();
        sString += "|" + filterCondition.getFilterPeriod();
        sString += "|" + filterCondition.getZDF();
        sString += "|" + filterCondition.getLeverId();
        sString += "|" + filterCondition.getVitality();

        PbPreferenceEngine.getInstance()
                .saveString("com.zhongxinzhengquan.preference.application", getConditionKey(),sString);

    }

    @Override
    public void onClick(View v) {
        // The start button saves and closes; the back button closes without saving, which discards
        // any changes.
        if(v.getId()==R.id.correct_hot_page_start_optional_btn){
            //完成
            saveCondition();
            this.finish();
        }else if(v.getId()==R.id.img_public_head_left_back){
            //返回
            this.finish();
        }else if(v.getId()==R.id.img_public_head_right_search){
            //搜索
            Intent it = new Intent();
            it.setClass(this, PbStockSearchActivity.class);
            startActivity(it);
        }else if (v.getId()==R.id.ll_biaodiwu) {
            // A new dialog and a freshly built list are made on each tap, so the names reflect the
            // option data as it is now.
            targetDialog = new PbBottomTargetListDialog(context);
            ArrayList<PbCodeInfo> lists = getTargetList();

            if (lists != null) {
                targetNames.clear();
                for (int i = 0; i < lists.size(); i++) {
                    // Trailing digits are stripped, so contracts that differ only in their numeric
                    // suffix, such as a hypothetical AB2301 and AB2305, collapse to one name, AB.
                    String contractName = stripContractSuffix(lists.get(i).ContractName);
                    targetNames.add(contractName);
                }
            }


            //去除重复的标的名字
            Set<String> s = new HashSet<>(targetNames);
            // The HashSet drops duplicate names but loses their order, which is why the list is
            // sorted next; the all-targets entry is sorted in with the rest.
            targetNames = new ArrayList<>(s);

            //排序
            Collections.sort(targetNames);


            final PbSheetDialogSelectAdapter select = new PbSheetDialogSelectAdapter(context, targetNames, targetText.getText());
            targetDialog.setTitle("标的物:");
            targetDialog.setAdapter(select);
            targetDialog.setCallback(new PbBottomTargetListDialog.DialogcallbackTarget() {
                @Override
                public void onItemSelected(int position) {
                    // The position indexes the sorted deduplicated list, the same one handed to
                    // the adapter.
                    targetName = targetNames.get(position);
                    filterByName(targetName);
                    targetText.setText(targetName);

                }
            });
            targetDialog.show();
        }
    }

    /**
     * Rebuilds codeInfos with every target entry whose stripped name equals targetName. For the
     * all-targets entry, the match has market 0, so no popup is shown.
     */
    private void filterByName(String targetName) {
        if(codeInfos == null){
            codeInfos = new ArrayList<>();
        }

        codeInfos.clear();

        ArrayList<PbCodeInfo> lists = getTargetList();
        for (int i = 0; i < lists.size(); i++) {
            PbCodeInfo codeInfo = lists.get(i);
            String biaoDi= codeInfo.ContractName;
            biaoDi = stripContractSuffix(biaoDi);

            if(targetName.equals(biaoDi) ){
                codeInfos.add(codeInfo);
                // The estimate is refreshed after each match; because it reads only the first
                // collected entry, each refresh shows the same price and simply re-places the
                // popup.
                updateEstimatedPrice();
            }
        }

    }

    /**
     * Removes a trailing run of digits. index holds the start of the current digit run and resets
     * to -1 at each non-digit, so after the loop it marks a run that reaches the end of the
     * string. For AB2301, index is 2 and the result is AB. For AB23C, index is -1 and the name is
     * unchanged. A name made only of digits has index 0, so it is kept whole.
     */
    private String stripContractSuffix( String contractName) {
        char[] SRC = contractName.toCharArray();
        if (contractName!=null){
            char[] contractName2;
            int index = -1;
            for (int i = 0; i < SRC.length; i++) {
                if (Character.isDigit(SRC[i]) && index == -1) {
                    index = i;
                    continue;
                }
                if (!Character.isDigit(SRC[i])) {
                    index=-1;
                    continue;
                }
            }
            if (index > 0) {
                contractName2 = new char[index];
                for (int i = 0; i < contractName2.length; i++) {
                    contractName2[i] = SRC[i];
                }
                contractName= String.valueOf(contractName2);
            } else {
                contractName= String.valueOf(SRC);
            }
        }
        return contractName;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
        if (radioButtonId == R.id.ganggan_0) {
            // Inverse of the mapping in updatePageName: the first radio means lever id 3, and the
            // others mean 0, 1 and 2 in order.
            stock_LeverId = 3;
        } else if (radioButtonId == R.id.ganggan_1) {
            stock_LeverId = 0;
        } else if (radioButtonId == R.id.ganggan_2) {
            stock_LeverId = 1;
        } else if (radioButtonId == R.id.ganggan_3) {
            stock_LeverId = 2;
        } else if (radioButtonId == R.id.huoyue_0) {
            // Vitality changes also recolour both radios, so the checked one always shows
            // pb_color15.
            stock_Vitality = 0;
            vitalityRadio0.setTextColor(getResources().getColor(R.color.pb_color15));
            vitalityRadio1.setTextColor(getResources().getColor(R.color.pb_color17));
        } else if (radioButtonId == R.id.huoyue_1) {
            stock_Vitality = 1;
            vitalityRadio1.setTextColor(getResources().getColor(R.color.pb_color15));
            vitalityRadio0.setTextColor(getResources().getColor(R.color.pb_color17));
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        // The adapter is told the selection and redrawn, and the position becomes the saved
        // period.
        gridAdapter.setSelectedPosition(i);
        gridAdapter.notifyDataSetChanged();
        filterPeriod = i;

        if(filterPeriod < 3){
            zdTitleText.setText(getResources().getString(R.string.IDS_kanzhanghudu));
        }else{
            zdTitleText.setText(getResources().getString(R.string.IDS_kandiehudu));
        }

        // A change of direction changes whether the estimate scales the price up or down, so it is
        // recomputed for the current codeInfos.
        updateEstimatedPrice();
    }

    /**
     * Returns a new list, never null: a synthetic all-targets entry first, with ContractID All and
     * MarketID 0, then every underlying from getBiaoDiListWithDeal except those with market 0 or
     * an empty id or name.
     */
    private ArrayList<PbCodeInfo> getTargetList() {
        ArrayList<PbCodeInfo> lists = new ArrayList<PbCodeInfo>();
        ArrayList<PbCodeInfo> AllBiaoDi = getOptionData()
                .getBiaoDiListWithDeal();

        // 全标的
        PbCodeInfo allKeyCodeInfo = new PbCodeInfo();
        allKeyCodeInfo.ContractName = context.getResources().getString(
                R.string.IDS_QuanBuBiaoDi);
        allKeyCodeInfo.ContractID = "All";
        allKeyCodeInfo.GroupFlag = 0;
        allKeyCodeInfo.MarketID = 0;
        allKeyCodeInfo.GroupFlag = 0;
        lists.add(allKeyCodeInfo);

        for (int i = 0; i < AllBiaoDi.size(); i++) {
            PbCodeInfo codeInfo = AllBiaoDi.get(i);

            // Because real market-0 entries are skipped, the synthetic entry is the only market-0
            // one, which lets updateEstimatedPrice recognise it.
            if( codeInfo.MarketID == 0 || TextUtils.isEmpty(codeInfo.ContractID) || TextUtils.isEmpty(codeInfo.ContractName)){
                continue;
            }

            lists.add(codeInfo);
        }
        return lists;
    }

    /**
     * Nothing is done while dragging; the value is applied and snapped only when the touch is
     * released.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int seekBarId = seekBar.getId();
        if(seekBarId == R.id.seekbar_zdtitle){

            // Progress snaps to the nearest multiple of 10 and sets the fraction: below 5 gives 0
            // and 0.05, 5 to 14 gives 10 and 0.1, 15 to 24 gives 20 and 0.15, 25 to 34 gives 30
            // and 0.2, 35 to 44 gives 40 and 0.3, and 45 or more gives 50 and 0.5. A release at 27
            // therefore gives 30 and 0.2.
            int i = zdSeekBar.getProgress();
            if(i < 5){
                zdSeekBar.setProgress(0);
                stock_hq_zdf = 0.05f;
            }else if(i >=5 && i < 15){
                zdSeekBar.setProgress(10);
                stock_hq_zdf = 0.1f;
            }else if(i >=15 && i < 25){
                zdSeekBar.setProgress(20);
                stock_hq_zdf = 0.15f;
            }else if(i >=25 && i < 35){
                zdSeekBar.setProgress(30);
                stock_hq_zdf = 0.2f;
            }else if(i >=35 && i < 45){
                zdSeekBar.setProgress(40);
                stock_hq_zdf = 0.3f;
            }else if(i >=45 ){
                zdSeekBar.setProgress(50);
                stock_hq_zdf = 0.5f;
            }

            // With a target chosen, the matches are rebuilt, which redraws the popup at the new
            // thumb position with the new fraction.
            if(targetName != null && !targetName.isEmpty()){
                filterByName(targetName);
            }

        }else{
            zdSeekBar.setProgress(1);
        }
    }

    private void updateEstimatedPrice() {
        // With no match, this falls back to a new PbCodeInfo. An entry with a null id or market 0,
        // such as the all-targets entry, ends the method without a popup.
        PbCodeInfo tmpCodeInfo  = new PbCodeInfo();

        if(codeInfos == null ||codeInfos.isEmpty()){

        }else{
            tmpCodeInfo = codeInfos.get(0);
        }

        if(tmpCodeInfo.ContractID == null || tmpCodeInfo.MarketID == 0){
            return;
        }else{
            PbStockRecord stockRecord = new PbStockRecord();
            // Fills stockRecord with the underlying's quote for the chosen market and contract.
            getOptionData().searchBiaoDi(stockRecord,tmpCodeInfo.MarketID, tmpCodeInfo.ContractID);

            //根据看涨看跌性质，判断涨跌方向
            boolean isZhangHu = true;
            // Periods below 3 are rising cases and scale the price up; the rest scale it down.
            if(filterPeriod < 3){
                isZhangHu = true;
            }else{
                isZhangHu = false;
            }

            // Example: a value of 10.00 with a fraction of 0.1 gives 11.00 for a rising case and
            // 9.00 for a falling one.
            float nowPrice = PbViewTools.getFloatByFieldID(5, stockRecord);
            float pingguPrice = nowPrice;
            if(isZhangHu){
                pingguPrice = nowPrice*(1+stock_hq_zdf );
            }else{
                pingguPrice = nowPrice*(1-stock_hq_zdf );
            }


            // Formatted to the underlying's own number of price decimals.
            String Text = PbViewTools.formatFloat(pingguPrice,0,stockRecord.PriceDecimal);
            showPopup(Text);

        }
    }

    private void showPopup(String Text) {
        // The popup content is built once; later calls only change the text.
        if(popupLayout == null) {
            popupLayout = new LinearLayout(this);
            popupLayout.setBackground(getResources().getDrawable(R.drawable.pb_qq_shaixuan_pop));
            popupLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            popupText = new TextView (this);
            popupText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            popupText.setTextColor(Color.WHITE);

            popupLayout.addView(popupText);
        }

        popupText.setText(Text);

        // The window is created once; if it is already showing it is dismissed first, so the
        // showAtLocation below can place it at the new position.
        if(popupWindow2 == null){
            //参数为1.弹出View 2.宽度 3.高度
            popupWindow2 = new PopupWindow(popupLayout,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow2.setFocusable(false);
            //设置允许在外点击消失
            popupWindow2.setOutsideTouchable(true);
            //设置一个空的背景 点外部退出窗口不然无法消失
            popupWindow2.setBackgroundDrawable(new BitmapDrawable());
        }else if(popupWindow2.isShowing()){
            popupWindow2.dismiss();
        }


        int[] locations = new int[2];

        zdSeekBar.getLocationOnScreen(locations);
        int sx = locations[0];
        int sy = locations[1];

        // The bar width is divided into 50 steps and multiplied by the progress to find the thumb
        // offset. A 500-pixel bar at progress 20 gives 200.
        int deltaX = zdSeekBar.getMeasuredWidth();
        double delta2 = deltaX / 50.0;
        double widthSeek = delta2 * zdSeekBar.getProgress();

        zdLayout.getLocationOnScreen(locations);
        int dx = locations[0];
        int dy = locations[1];

        // The content is measured explicitly so its width and height are known before it is shown.
        popupWindow2.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // x is the seek bar's offset inside zdLayout plus the thumb offset, minus half the popup
        // width, which centres the popup on the thumb. With a bar offset of 16, a thumb offset of
        // 200 and an 80-pixel popup, x is 176. y places the popup's bottom at zdLayout's top.
        int popupPosition = (sx - dx) + (int)widthSeek - (popupWindow2.getContentView().getMeasuredWidth()/2);
        int popupPositionUp = dy - popupWindow2.getContentView().getMeasuredHeight();


        //显示PopupWindow 1.父View 2.位置 3.偏移x 4.偏移y
        popupWindow2.showAtLocation(zdLayout, Gravity.LEFT | Gravity.TOP, popupPosition , popupPositionUp);

    }
}
