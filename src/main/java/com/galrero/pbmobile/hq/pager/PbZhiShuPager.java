/*
 * Shows four groups of six index quotes and opens either a group page or a single contract's
 * detail page when the user taps. initData inflates the layout, loads the four code lists from
 * PbGlobalData and merges them into allCodes, and then calls setupViews. setupViews collects every
 * item view, attaches this pager as the click listener and fills each item's name and three quote
 * values from the HQ data manager. onClick maps a tapped item to its displayed name, and
 * openStockDetail finds that name in allCodes and sends a UI command. Header taps send a different
 * command whose bundle key selects the group. setupViews reads pagerView and the code lists, so
 * initData must run before bindEvents.
 */
package com.galrero.pbmobile.hq.pager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBasePager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbMyListener;
import com.galrero.pbmobile.customui.PbPullToRefreshLayout;
import com.galrero.pbmobile.hq.PbGuPiaoFragment;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

//指数
public class PbZhiShuPager extends PbBasePager implements View.OnClickListener{
    private RelativeLayout shangZhiLayout,shenZhiLayout,guZhiLayout,quanQiuLayout;//上证、深证、估值、全球
    private ImageView shangZhiArrow,shenZhiArrow,guZhiArrow,quanQiuArrow;

    private View shangZhiView,shenZhiView,guZhiView,quanQiuView;//上证、深证、估值、全球的view
    /**
     * Each list holds only the one include container of its group; the item-gathering loops in
     * setupViews iterate over it.
     */
    private ArrayList<View> shangZhiViews,shenZhiViews,guZhiViews,quanQiuViews;

    private ArrayList<View> shangZhiItems,shenZhiItems,guZhiItems,quanQiuItems;//上证、深证、估值、全球的 item（包含名称。价格。涨跌）
    private View pagerView;
    private Context context;

    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;
    public static final int KIND_5 = 5;
    public static final int KIND_6 = 6;
    public static final int KIND_7 = 7;
    public static final int KIND_8 = 8;
    public static final int SORT_1 = 1;
    public static final int SORT_2 = 2;
    public static final int SORT_3 = 3;
    public static final int SORT_4 = 4;
    public static final int SORT_5 = 5;
    public static final int SORT_6 = 6;
    private int pageType = KIND_1;
    private PbGuPiaoFragment fragment;


    /**
     * allCodes is the merged list that openStockDetail searches by name; the other four are the
     * per-group lists taken from PbGlobalData, and each one fills a single group of items.
     */
    private ArrayList<PbCodeInfo> allCodes,gzZhiSzCodes, gnZhiShengZCodes, gnZhiGzQhCodes, guZhiQqCodes;
    /**
     * Set by onClick just before openStockDetail runs; selectedName is the only value
     * openStockDetail reads, and it matches that name against ContractName.
     */
    private View selectedItem;
    private String selectedName;

    /**
     * Keeps the activity as the context and keeps the fragment, which initData updates before
     * building any views.
     */
    public PbZhiShuPager(Activity activity, PbGuPiaoFragment fragment) {
        super(activity);
        context=activity;
        this.fragment = fragment;
    }

    @Override
    public void initData() {
            // pagerView must exist before anything below runs, because every view lookup here and
            // in setupViews goes through it.
            pagerView = View.inflate(activity, R.layout.pb_hq_gupiao_guzhi_pager,null);

            fragment.currentPos=fragment.zhiShuPos;
            shangZhiLayout=(RelativeLayout) pagerView.findViewById(R.id.rl_shangz);
            shenZhiLayout=(RelativeLayout) pagerView.findViewById(R.id.rl_shenz);
            guZhiLayout=(RelativeLayout) pagerView.findViewById(R.id.rl_guzhi);
            quanQiuLayout=(RelativeLayout) pagerView.findViewById(R.id.rl_quanqiu);

            // The four headers use this pager as their listener, and onClick maps their ids to the
            // group-page command.
            shangZhiLayout.setOnClickListener(this);
            shenZhiLayout.setOnClickListener(this);
            guZhiLayout.setOnClickListener(this);
            quanQiuLayout.setOnClickListener(this);

        // Created only once, so later calls keep the same list object that loadCodeLists appends
        // to.
        if (allCodes==null){
            allCodes=new ArrayList<>();
        }

        PbPullToRefreshLayout standardPullLayout = (PbPullToRefreshLayout) pagerView
                .findViewById(R.id.refresh_view);
        standardPullLayout.setOnRefreshListener(new PbMyListener());
        // loadCodeLists ends by calling setupViews, so views are set up here and again on the next
        // line; the second pass finds the same views and refreshes the same text.
        loadCodeLists();
        setupViews();

        // Added last, so the pager appears in the inherited content layout only after its views
        // are filled.
        contentLayout.addView(pagerView);
    }
    /**
     * Fetches the four group code lists and appends them to allCodes, then refreshes the views
     * from them.
     */
    private void loadCodeLists(){
        //读取各codelist存入allCodes
        if (gzZhiSzCodes==null
                || gnZhiShengZCodes==null
                || gnZhiGzQhCodes==null
                || guZhiQqCodes==null) //初始化的时候可能为null，所以判断一下
        {
            // All four are fetched again together, even when only one of them was null.
            gzZhiSzCodes=PbGlobalData.getInstance().getGZZhiSZArray();
            gnZhiShengZCodes=PbGlobalData.getInstance().getGNZhiShengZArray();
            gnZhiGzQhCodes=PbGlobalData.getInstance().getGNZhiGZQHArray();
            guZhiQqCodes=PbGlobalData.getInstance().getGuZhiQQArray();
        }

        // Appends only when all four lists are present, in the order Shanghai, Shenzhen,
        // gnZhiGzQh, guZhiQq. allCodes is not cleared here, so entries from earlier calls stay
        // ahead of the new ones, and openStockDetail uses the first name match it finds.
        if (allCodes!=null
                && gzZhiSzCodes!=null
                && gnZhiShengZCodes!=null
                && gnZhiGzQhCodes!=null
                && guZhiQqCodes!=null){
            allCodes.addAll(gzZhiSzCodes);
            allCodes.addAll(gnZhiShengZCodes);
            allCodes.addAll(gnZhiGzQhCodes);
            allCodes.addAll(guZhiQqCodes);
        }
        // Runs after the append so the quote text matches the lists just loaded.
        setupViews();

    }

    /**
     * Looks up the four group containers and their six items each, sets this pager as the click
     * listener on all of them, and then writes names and quotes into the items. It does this for
     * the global group first, then Shanghai, then Shenzhen, then the guZhi group.
     */
    private void setupViews() {
        shangZhiView= pagerView.findViewById(R.id.incl_shangz);
        shenZhiView= pagerView.findViewById(R.id.incl_shenz);
        guZhiView= pagerView.findViewById(R.id.incl_guzhi);
        quanQiuView= pagerView.findViewById(R.id.incl_quanqiu);
        shangZhiViews=new ArrayList<>();
        shenZhiViews=new ArrayList<>();
        guZhiViews=new ArrayList<>();
        quanQiuViews=new ArrayList<>();
        shangZhiViews.add(shangZhiView);
        shenZhiViews.add(shenZhiView);
        guZhiViews.add(guZhiView);
        quanQiuViews.add(quanQiuView);

        // No case in onClick matches these container ids, so tapping a container itself falls into
        // the default branch and does nothing.
        shangZhiView.setOnClickListener(this);
        shenZhiView.setOnClickListener(this);
        guZhiView.setOnClickListener(this);
        quanQiuView.setOnClickListener(this);




        // Each group has its own set of six item ids. onClick depends on these lists keeping that
        // order, because item k of a group is read as index k.
        shangZhiItems=new ArrayList<>();
        for (View v:shangZhiViews
                ) {
            shangZhiItems.add(v.findViewById(R.id.incld_one));
            shangZhiItems.add(v.findViewById(R.id.incld_two));
            shangZhiItems.add(v.findViewById(R.id.incld_three));
            shangZhiItems.add(v.findViewById(R.id.incld_four));
            shangZhiItems.add(v.findViewById(R.id.incld_five));
            shangZhiItems.add(v.findViewById(R.id.incld_six));
        }
        for (View v:shangZhiItems
                ) {
            v.setOnClickListener(this);
        }
        shenZhiItems=new ArrayList<>();
        for (View v:shenZhiViews
             ) {
            shenZhiItems.add(v.findViewById(R.id.incld_shenzhenone));
            shenZhiItems.add(v.findViewById(R.id.incld_shenzhentwo));
            shenZhiItems.add(v.findViewById(R.id.incld_shenzhenthree));
            shenZhiItems.add(v.findViewById(R.id.incld_shenzhenfour));
            shenZhiItems.add(v.findViewById(R.id.incld_shenzhenfive));
            shenZhiItems.add(v.findViewById(R.id.incld_shenzhensix));
        }
        for (View v:shenZhiItems
                ) {
            v.setOnClickListener(this);
        }
        guZhiItems=new ArrayList<>();
        for (View v:guZhiViews
                ) {
            guZhiItems.add(v.findViewById(R.id.incld_oneb));
            guZhiItems.add(v.findViewById(R.id.incld_twob));
            guZhiItems.add(v.findViewById(R.id.incld_threeb));
            guZhiItems.add(v.findViewById(R.id.incld_fourb));
            guZhiItems.add(v.findViewById(R.id.incld_fiveb));
            guZhiItems.add(v.findViewById(R.id.incld_sixb));
        }
        for (View v:guZhiItems
                ) {
            v.setOnClickListener(this);
        }
        quanQiuItems=new ArrayList<>();
        for (View v:quanQiuViews
                ) {
            quanQiuItems.add(v.findViewById(R.id.incld_onec));
            quanQiuItems.add(v.findViewById(R.id.incld_twoc));
            quanQiuItems.add(v.findViewById(R.id.incld_threec));
            quanQiuItems.add(v.findViewById(R.id.incld_fourc));
            quanQiuItems.add(v.findViewById(R.id.incld_fivec));
            quanQiuItems.add(v.findViewById(R.id.incld_sixc));
        }
        for (View v:quanQiuItems
                ) {
            v.setOnClickListener(this);
        }

        // 每组6个item，索引在每组开始时归零
        int i=0;
        // The four slots are reused for every item. Slot 0 is the name, and slots 1 to 3 receive
        // fields 17, 5 and 24. Across all four loops i runs 0 to 5 and then wraps. For example,
        // with 4 codes in a list, items 0 to 3 are filled, items 4 and 5 only advance i to 6, and
        // the next loop's first pass resets it to 0.
        TextView[] textViews = {null,null,null,null};
        for (View view:quanQiuItems
                ) {
            if (i==6){
                i=0;
            }

            textViews[0] =view.findViewById(R.id.tv_name);
            textViews[1] =view.findViewById(R.id.tv_detail_now_price);
            textViews[2] =view.findViewById(R.id.tv_detail_price);
            textViews[3] =view.findViewById(R.id.tv_detail_zd);

            // An empty list returns from setupViews entirely, so the Shanghai, Shenzhen and guZhi
            // groups below are not filled on this pass either.
            if (guZhiQqCodes.size()<=0){
                return;
            }
            // i is still advanced for an unfilled item, so it reaches 6 at the end of this group
            // and wraps to 0 for the next group.
            if (i>=guZhiQqCodes.size()){
                i++;
                continue;
            }
            textViews[0].setText(guZhiQqCodes.get(i).ContractName);
            // A fresh record is created for each item and filled in by search only on success.
            PbStockRecord item = new PbStockRecord();


            // The lookup uses the market and contract id of the code at the same index. A failed
            // lookup shows "--" in all three value slots and leaves the name already set.
            if (!PbHQDataManager.getInstance().getHQData_Other().search(item, guZhiQqCodes.get(i).MarketID, guZhiQqCodes.get(i).ContractID)) {
                textViews[1].setText("--");
                textViews[2].setText("--");
                textViews[3].setText("--");
            } else {
                textViews[1].setText(PbViewTools.getStringByFieldID(item, 17));
                textViews[1].setTextColor(PbViewTools.getColorByFieldID(item, 17));
                textViews[2].setText(PbViewTools.getStringByFieldID(item, 5));
                textViews[2].setTextColor(PbViewTools.getColorByFieldID(item, 5));
                textViews[3].setText(PbViewTools.getStringByFieldID(item, 24));
                // The third value takes its text from field 24 but its color from field 23. The
                // other two slots use the same field for text and color.
                textViews[3].setTextColor(PbViewTools.getColorByFieldID(item, 23));
            }
            i++;
        }
        // Reached only if the global loop did not return. That loop made six passes, so i is 6
        // here and the first pass resets it to 0.
        for (View view:shangZhiItems
                ) {
            if (i==6){
                i=0;
            }

            textViews[0] =view.findViewById(R.id.tv_name);
            textViews[1] =view.findViewById(R.id.tv_detail_now_price);
            textViews[2] =view.findViewById(R.id.tv_detail_price);
            textViews[3] =view.findViewById(R.id.tv_detail_zd);

                // Items beyond the Shanghai code list size are skipped, with i still advanced.
                if (i>=gzZhiSzCodes.size()){
                    i++;
                    continue;
                }
                textViews[0].setText(gzZhiSzCodes.get(i).ContractName);
                PbStockRecord item = new PbStockRecord();

                if (!PbHQDataManager.getInstance().getHQData_Other().search(item, gzZhiSzCodes.get(i).MarketID, gzZhiSzCodes.get(i).ContractID)) {
                    textViews[1].setText("--");
                    textViews[2].setText("--");
                    textViews[3].setText("--");
                } else {
                    textViews[1].setText(PbViewTools.getStringByFieldID(item, 17));
                    textViews[1].setTextColor(PbViewTools.getColorByFieldID(item, 17));
                    textViews[2].setText(PbViewTools.getStringByFieldID(item, 5));
                    textViews[2].setTextColor(PbViewTools.getColorByFieldID(item, 5));
                    textViews[3].setText(PbViewTools.getStringByFieldID(item, 24));
                    textViews[3].setTextColor(PbViewTools.getColorByFieldID(item, 23));
                }
            i++;

        }
        // Starts with i at 6 from the Shanghai loop, which advances i on every pass, skipped or
        // not.
        for (View view:shenZhiItems
                ) {
            if (i==6){
                i=0;
            }
            textViews[0] =view.findViewById(R.id.tv_name);
            textViews[1] =view.findViewById(R.id.tv_detail_now_price);
            textViews[2] =view.findViewById(R.id.tv_detail_price);
            textViews[3] =view.findViewById(R.id.tv_detail_zd);

                // As with the Shanghai loop, items beyond the Shenzhen code list size are skipped.
                if (i>=gnZhiShengZCodes.size()){
                    i++;
                    continue;
                }
                textViews[0].setText(gnZhiShengZCodes.get(i).ContractName);
                PbStockRecord item = new PbStockRecord();

                if (!PbHQDataManager.getInstance().getHQData_Other().search(item, gnZhiShengZCodes.get(i).MarketID, gnZhiShengZCodes.get(i).ContractID)) {
                    textViews[1].setText("--");
                    textViews[2].setText("--");
                    textViews[3].setText("--");
                } else {
                    textViews[1].setText(PbViewTools.getStringByFieldID(item, 17));
                    textViews[1].setTextColor(PbViewTools.getColorByFieldID(item, 17));
                    textViews[2].setText(PbViewTools.getStringByFieldID(item, 5));
                    textViews[2].setTextColor(PbViewTools.getColorByFieldID(item, 5));
                    textViews[3].setText(PbViewTools.getStringByFieldID(item, 24));
                    textViews[3].setTextColor(PbViewTools.getColorByFieldID(item, 23));
                }
            i++;

        }
        // Unlike the three loops above, this skip does not advance i. Once i reaches the list
        // size, every remaining item in this group is skipped and keeps whatever text it already
        // shows.
        for (View view:guZhiItems
                ) {
            if (i==6){
                i=0;
            }
            if (i>=gnZhiGzQhCodes.size()){
                continue;
            }
            textViews[0] =view.findViewById(R.id.tv_name);
            textViews[1] =view.findViewById(R.id.tv_detail_now_price);
            textViews[2] =view.findViewById(R.id.tv_detail_price);
            textViews[3] =view.findViewById(R.id.tv_detail_zd);

                textViews[0].setText(gnZhiGzQhCodes.get(i).ContractName);
                PbStockRecord item = new PbStockRecord();

                if (!PbHQDataManager.getInstance().getHQData_Other().search(item, gnZhiGzQhCodes.get(i).MarketID, gnZhiGzQhCodes.get(i).ContractID)) {
                    textViews[1].setText("--");
                    textViews[2].setText("--");
                    textViews[3].setText("--");
                } else {
                    textViews[1].setText(PbViewTools.getStringByFieldID(item, 17));
                    textViews[1].setTextColor(PbViewTools.getColorByFieldID(item, 17));
                    textViews[2].setText(PbViewTools.getStringByFieldID(item, 5));
                    textViews[2].setTextColor(PbViewTools.getColorByFieldID(item, 5));
                    textViews[3].setText(PbViewTools.getStringByFieldID(item, 24));
                    textViews[3].setTextColor(PbViewTools.getColorByFieldID(item, 23));
                }
            i++;

        }
    }

    @Override
    public void bindEvents() {

        // Runs the whole view setup again: it re-collects the item views, re-attaches listeners
        // and rewrites the quote text from the current HQ data. It relies on initData having
        // already inflated pagerView and loaded the lists.
        setupViews();
    }

    @Override
    public void onClick(View v) {
        // This intent and bundle are used only by the four header cases; the item cases build
        // their own intent in openStockDetail.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.putExtra("STOCKBUNDLE", bundle);
        switch (v.getId()){
            // Each item case picks the item at its position in its group's list, reads the name
            // that setupViews wrote into it, and looks that name up in openStockDetail.
            case R.id.incld_one:
                selectedItem=shangZhiItems.get(0);
                // findViewById returns the view itself when the view's own id matches, so this
                // reads the tv_name inside the tapped item. An item that setupViews did not fill
                // still carries whatever text its layout gives it.
                selectedName = ((TextView)selectedItem.findViewById(R.id.incld_one).findViewById(R.id.tv_name)).getText().toString();
                openStockDetail();
                break;
            case R.id.incld_two:
                selectedItem=shangZhiItems.get(1);
                selectedName = ((TextView)selectedItem.findViewById(R.id.incld_two).findViewById(R.id.tv_name)).getText().toString();
                openStockDetail();
                break;
            case R.id.incld_three:
                selectedItem=shangZhiItems.get(2);
                selectedName = ((TextView)selectedItem.findViewById(R.id.incld_three).findViewById(R.id.tv_name)).getText().toString();
                openStockDetail();
                break;
            case R.id.incld_four:
                selectedItem=shangZhiItems.get(3);
                selectedName = ((TextView)selectedItem.findViewById(R.id.incld_four).findViewById(R.id.tv_name)).getText().toString();
                openStockDetail();
                break;
            case R.id.incld_five:
                selectedItem=shangZhiItems.get(4);
                selectedName = ((TextView)selectedItem.findViewById(R.id.incld_five).findViewById(R.id.tv_name)).getText().toString();
                openStockDetail();
                break;
            case R.id.incld_six:
                selectedItem=shangZhiItems.get(5);
                selectedName = ((TextView)selectedItem.findViewById(R.id.incld_six).findViewById(R.id.tv_name)).getText().toString();
                openStockDetail();
                break;
            case R.id.incld_shenzhenone:
                selectedItem=shenZhiItems.get(0);
                selectedName = ((TextView)selectedItem.findViewById(R.id.incld_shenzhenone).findViewById(R.id.tv_name)).getText().toString();
                openStockDetail();
                break;
            case R.id.incld_shenzhentwo:
                selectedItem=shenZhiItems.get(1);
                selectedName = ((TextView)selectedItem.findViewById(R.id.incld_shenzhentwo).findViewById(R.id.tv_name)).getText().toString();
                openStockDetail();
                break;
            case R.id.incld_shenzhenthree:
                selectedItem=shenZhiItems.get(2);
                selectedName = ((TextView)selectedItem.findViewById(R.id.incld_shenzhenthree).findViewById(R.id.tv_name)).getText().toString();
                openStockDetail();
                break;
            case R.id.incld_shenzhenfour:
                selectedItem=shenZhiItems.get(3);
                selectedName = ((TextView)selectedItem.findViewById(R.id.incld_shenzhenfour).findViewById(R.id.tv_name)).getText().toString();
                openStockDetail();
                break;
            case R.id.incld_shenzhenfive:
                selectedItem=shenZhiItems.get(4);
                selectedName = ((TextView)selectedItem.findViewById(R.id.incld_shenzhenfive).findViewById(R.id.tv_name)).getText().toString();
                openStockDetail();
                break;
            case R.id.incld_shenzhensix:
                selectedItem=shenZhiItems.get(5);
                selectedName = ((TextView)selectedItem.findViewById(R.id.incld_shenzhensix).findViewById(R.id.tv_name)).getText().toString();
                openStockDetail();
                break;
            case R.id.incld_oneb:
                selectedItem=guZhiItems.get(0);
                selectedName = ((TextView)selectedItem.findViewById(R.id.incld_oneb).findViewById(R.id.tv_name)).getText().toString();
                openStockDetail();
                break;
            case R.id.incld_twob:
                selectedItem=guZhiItems.get(1);
                selectedName = ((TextView)selectedItem.findViewById(R.id.incld_twob).findViewById(R.id.tv_name)).getText().toString();
                openStockDetail();
                break;
            case R.id.incld_threeb:
                selectedItem=guZhiItems.get(2);
                selectedName = ((TextView)selectedItem.findViewById(R.id.incld_threeb).findViewById(R.id.tv_name)).getText().toString();
                openStockDetail();
                break;
            case R.id.incld_fourb:
                selectedItem=guZhiItems.get(3);
                selectedName = ((TextView)selectedItem.findViewById(R.id.incld_fourb).findViewById(R.id.tv_name)).getText().toString();
                openStockDetail();
                break;
            case R.id.incld_fiveb:
                selectedItem=guZhiItems.get(4);
                selectedName = ((TextView)selectedItem.findViewById(R.id.incld_fiveb).findViewById(R.id.tv_name)).getText().toString();
                openStockDetail();
                break;
            case R.id.incld_sixb:
                selectedItem=guZhiItems.get(5);
                selectedName = ((TextView)selectedItem.findViewById(R.id.incld_sixb).findViewById(R.id.tv_name)).getText().toString();
                openStockDetail();
                break;
            case R.id.incld_onec:
                selectedItem=quanQiuItems.get(0);
                selectedName = ((TextView)selectedItem.findViewById(R.id.incld_onec).findViewById(R.id.tv_name)).getText().toString();
                openStockDetail();
                break;
            case R.id.incld_twoc:
                selectedItem=quanQiuItems.get(1);
                selectedName = ((TextView)selectedItem.findViewById(R.id.incld_twoc).findViewById(R.id.tv_name)).getText().toString();
                openStockDetail();
                break;
            case R.id.incld_threec:
                selectedItem=quanQiuItems.get(2);
                selectedName = ((TextView)selectedItem.findViewById(R.id.incld_threec).findViewById(R.id.tv_name)).getText().toString();
                openStockDetail();
                break;
            case R.id.incld_fourc:
                selectedItem=quanQiuItems.get(3);
                selectedName = ((TextView)selectedItem.findViewById(R.id.incld_fourc).findViewById(R.id.tv_name)).getText().toString();
                openStockDetail();
                break;
            case R.id.incld_fivec:
                selectedItem=quanQiuItems.get(4);
                selectedName = ((TextView)selectedItem.findViewById(R.id.incld_fivec).findViewById(R.id.tv_name)).getText().toString();
                openStockDetail();
                break;
            case R.id.incld_sixc:
                selectedItem=quanQiuItems.get(5);
                selectedName = ((TextView)selectedItem.findViewById(R.id.incld_sixc).findViewById(R.id.tv_name)).getText().toString();
                openStockDetail();
                break;
            // All four headers send the same command id; only the bundle's KEY differs, from
            // KIND_1 for rl_shangz through KIND_4 for rl_quanqiu.
            case R.id.rl_shangz:
                bundle.putInt("KEY", KIND_1);
                intent.putExtra("STOCKBUNDLE", bundle);
                PbUICommand uiCommandShangZ = new PbUICommand(801107, activity,
                        intent, false);
                PbUIManager.getInstance().execUICommand(uiCommandShangZ);
                break;
            case R.id.rl_shenz:
                bundle.putInt("KEY", KIND_2);
                intent.putExtra("STOCKBUNDLE", bundle);
                PbUICommand uiCommandShenZ = new PbUICommand(801107, activity,
                        intent, false);
                PbUIManager.getInstance().execUICommand(uiCommandShenZ);
                break;
            case R.id.rl_guzhi:
                bundle.putInt("KEY", KIND_3);
                intent.putExtra("STOCKBUNDLE", bundle);
                PbUICommand uiCommandGuZhi = new PbUICommand(801107, activity,
                        intent, false);
                PbUIManager.getInstance().execUICommand(uiCommandGuZhi);
                break;
            case R.id.rl_quanqiu:
                bundle.putInt("KEY", KIND_4);
                intent.putExtra("STOCKBUNDLE", bundle);
                PbUICommand uiCommandQuanQ = new PbUICommand(801107, activity,
                        intent, false);
                PbUIManager.getInstance().execUICommand(uiCommandQuanQ);
                break;
            // Taps on the four include containers arrive here and are ignored.
            default:
                break;
        }
    }
    /**
     * Takes the first allCodes entry whose ContractName equals selectedName, looks up its
     * name-table item, and either opens the registration page or sends the detail command. Nothing
     * happens if no name matches.
     */
    private void openStockDetail() {
        for (PbCodeInfo item:allCodes
             ) {
           // Matching is by display name only. If two codes share a name, the earlier one in
           // allCodes is used, which with the append order means Shanghai before Shenzhen before
           // the rest.
           if (item.ContractName.equals(selectedName)){
               if ((allCodes != null) && (allCodes.size() > 0)) {
                   PbNameTable nametable = PbHQDataManager.getInstance()
                           .getNameTable(item.MarketID);
                   // A market without a name table moves on to the next entry with the same name
                   // instead of stopping.
                   if (null == nametable) {
                       continue;
                   }
                   PbNameTableItem its = new PbNameTableItem();
                   // Fills its with the market, contract and group flag that the intent below
                   // sends.
                   nametable.getItemData(its, item.MarketID, item.ContractID);

                   if (null != its) { // 防止找不到对应的合约
                       // When the cloud token is missing and a registration check is required for
                       // command 801001, the registration page opens instead of the detail
                       // command.
                       if (PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)){
                           PbRegisterManager.getInstance().openRegisterPage(false);
                       }else {
                           // The extras come from the name-table item, not from the allCodes
                           // entry, so the group flag is known only after that lookup.
                           Intent intent = new Intent();
                           intent.putExtra("market", its.MarketID);
                           intent.putExtra("code", its.ContractID);
                           intent.putExtra("groupflag", its.GroupFlag);
                           PbUICommand uiCommand = new PbUICommand(801001, activity,
                                   intent, false);
                           PbUIManager.getInstance().execUICommand(uiCommand);
                       }
                   }

               }
               // Stops after the first name match that gets past the name-table check, whether the
               // registration page or the detail page was opened.
               return;
           }
        }
    }

}
