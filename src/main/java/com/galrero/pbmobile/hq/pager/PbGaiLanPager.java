/*
 * Builds the market overview page: four index tiles, up to three leading-industry rows and three
 * leading-concept rows that each show their lead stock, and an expandable ranking list whose
 * height is set by hand. initData inflates the layout and gathers each tile's TextViews into
 * parallel lists, so list position i is always tile i. It then calls initData2, which loads the
 * index codes, paints the tiles, builds the adapter and attaches the list listeners; bindEvents
 * repaints everything from the cached quote store. The sector lists and the rank group list and
 * map are shared with the owning fragment. Every tap is turned into a PbUICommand run by
 * PbUIManager, and stock taps first pass a registration check.
 */
package com.galrero.pbmobile.hq.pager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBasePager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbMyListener;
import com.galrero.pbmobile.customui.PbPullToRefreshLayout;
import com.galrero.pbmobile.hq.PbGuPiaoFragment;
import com.galrero.pbmobile.hq.adapter.PbExpandableListAdapter;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbIndexRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 概览页面
 */
public class PbGaiLanPager extends PbBasePager implements View.OnClickListener {
    /**
     * Log tag passed to PbLog when initData2 starts refreshing the page.
     */
    private static final String TAG = "PbGaiLanPager";

    /**
     * Root of the inflated overview layout; initData adds it to contentLayout as its last step.
     */
    View rootView6;

    /**
     * Owning fragment: it supplies the two sector lists and the rank menu config, receives
     * currentPos, and is asked to load a rank group when that group expands.
     */
    PbGuPiaoFragment fragment;

    PbHandler handler;

    /**
     * Assigned in the constructor to the same list objects as fragment.primaryRankList and
     * fragment.secondaryRankList. Changes to those lists' contents show up here, but a later
     * reassignment of the fragment's fields does not.
     */
    public ArrayList<PbNameTableItem> hotSectorList; // 领涨行业
    public ArrayList<PbNameTableItem> relatedSectorList; // 领涨概念
    /**
     * Stocks copied into the global current stock array when a ranking child is tapped;
     * setCurrentStockList replaces it.
     */
    ArrayList<PbNameTableItem> currentStockList;

    /**
     * Created in setupAdapter over groupDataList and groupDataMap; the child click reads row data
     * from it.
     */
    PbExpandableListAdapter adapter;
    /**
     * Keyed by each group's id; setupAdapter puts a fresh empty list under every id before the
     * adapter is built.
     */
    private HashMap<Short, ArrayList<PbTopRankData>> groupDataMap;
    /**
     * Group order matches ExpandableListView group positions, and each entry's isExpand flag
     * decides whether adjustListHeight counts that group's children.
     */
    ArrayList<PbTopRankData> groupDataList;
    ExpandableListView listView;

    /**
     * Fetched once, in initData2, from the global index array; only the first MAX_INDEX_COUNT
     * entries are shown or clickable.
     */
    private ArrayList<PbCodeInfo> indexCodes; // 指数code
    /**
     * Each index list holds four views, in the order incl_shangz, incl_shengz, incl_changye,
     * incl_husheng, which matches positions 0 to 3 of indexCodes.
     */
    private ArrayList<TextView> indexNameViews; // 指数名字各列
    private ArrayList<TextView> indexPriceViews; // 指数价格各列
    private ArrayList<TextView> indexNowPriceViews; // 指数现价各列
    private ArrayList<TextView> indexZdViews; // 指数涨跌各列
    /**
     * Each sector list holds six views: positions 0 to 2 are the incl_lzhybk rows (hotSectorList)
     * and 3 to 5 the incl_lzglbk rows (relatedSectorList).
     */
    private ArrayList<TextView> sectorNameViews; // 领涨行业名字各列
    private ArrayList<TextView> sectorZdfViews; // 领涨行业涨跌幅各列
    private ArrayList<TextView> leadStockNameViews; // 领涨股名字各列
    private ArrayList<TextView> leadStockPriceViews; // 领涨股现价各列
    private ArrayList<TextView> leadStockZdfViews; // 领涨股涨幅各列

    /**
     * Read only in initData to show or hide the sector block, so it must be set before initData
     * runs; changing it later has no effect on the layout.
     */
    public boolean showLzBlock;

    /**
     * Matches the four index tiles wired up in initData, so loops over indexCodes never index past
     * the view lists when more codes are returned.
     */
    private static final int MAX_INDEX_COUNT = 4;

    /**
     * Only stores references; the fragment must be non-null because its two rank lists are read
     * here.
     */
    public PbGaiLanPager(Activity activity,
                         ArrayList<PbTopRankData> groupDataList,
                         HashMap<Short, ArrayList<PbTopRankData>> groupDataMap,
                         PbHandler hanlder, PbGuPiaoFragment fragment,
                         ArrayList<PbNameTableItem> currentStockList) {
        super(activity);
        this.groupDataList = groupDataList;
        this.groupDataMap = groupDataMap;
        this.fragment = fragment;
        this.handler = hanlder;
        this.currentStockList = currentStockList;
        hotSectorList = this.fragment.primaryRankList;
        relatedSectorList = this.fragment.secondaryRankList;
    }

    @Override
    public void initData() {
        // Steps run in order: the view lists must be filled before initData2, because
        // updateIndexViews writes into them, and listView must be found before setupAdapter sets
        // its adapter.
        rootView6 = View
                .inflate(activity, R.layout.pb_hq_gupiao_husheng_pager, null);
        // Marks the overview as the fragment's current page.
        fragment.currentPos = fragment.overviewPos;
        View inclShangzhi = rootView6.findViewById(R.id.incl_shangz);
        View inclShenzhi = rootView6.findViewById(R.id.incl_shengz);
        View inclChuangye = rootView6.findViewById(R.id.incl_changye);
        View inclHusheng = rootView6.findViewById(R.id.incl_husheng);
        View inclLzhybk1 = rootView6.findViewById(R.id.incl_lzhybk1);
        View inclLzhybk2 = rootView6.findViewById(R.id.incl_lzhybk2);
        View inclLzhybk3 = rootView6.findViewById(R.id.incl_lzhybk3);
        View inclLzglbk1 = rootView6.findViewById(R.id.incl_lzglbk1);
        View inclLzglbk2 = rootView6.findViewById(R.id.incl_lzglbk2);
        View inclLzglbk3 = rootView6.findViewById(R.id.incl_lzglbk3);
        // All ten tiles share this pager as their click listener; onClick tells them apart by view
        // id.
        inclShangzhi.setOnClickListener(this);
        inclShenzhi.setOnClickListener(this);
        inclChuangye.setOnClickListener(this);
        inclHusheng.setOnClickListener(this);
        inclLzhybk1.setOnClickListener(this);
        inclLzglbk1.setOnClickListener(this);
        inclLzhybk2.setOnClickListener(this);
        inclLzglbk2.setOnClickListener(this);
        inclLzhybk3.setOnClickListener(this);
        inclLzglbk3.setOnClickListener(this);
        // The lists are rebuilt on every initData call, so they only ever hold views from the
        // latest inflated layout.
        indexNameViews = new ArrayList<TextView>();
        indexNowPriceViews = new ArrayList<TextView>();
        indexPriceViews = new ArrayList<TextView>();
        indexZdViews = new ArrayList<TextView>();
        sectorNameViews = new ArrayList<TextView>();
        sectorZdfViews = new ArrayList<TextView>();
        leadStockNameViews = new ArrayList<TextView>();
        leadStockPriceViews = new ArrayList<TextView>();
        leadStockZdfViews = new ArrayList<TextView>();
        indexNameViews.add((TextView) inclShangzhi
                .findViewById(R.id.tv_name));
        indexNameViews.add((TextView) inclShenzhi
                .findViewById(R.id.tv_name));
        indexNameViews.add((TextView) inclChuangye
                .findViewById(R.id.tv_name));
        indexNameViews.add((TextView) inclHusheng
                .findViewById(R.id.tv_name));
        indexNowPriceViews.add((TextView) inclShangzhi
                .findViewById(R.id.tv_detail_now_price));
        indexNowPriceViews.add((TextView) inclShenzhi
                .findViewById(R.id.tv_detail_now_price));
        indexNowPriceViews.add((TextView) inclChuangye
                .findViewById(R.id.tv_detail_now_price));
        indexNowPriceViews.add((TextView) inclHusheng
                .findViewById(R.id.tv_detail_now_price));
        indexPriceViews.add((TextView) inclShangzhi
                .findViewById(R.id.tv_detail_price));
        indexPriceViews.add((TextView) inclShenzhi
                .findViewById(R.id.tv_detail_price));
        indexPriceViews.add((TextView) inclChuangye
                .findViewById(R.id.tv_detail_price));
        indexPriceViews.add((TextView) inclHusheng
                .findViewById(R.id.tv_detail_price));
        indexZdViews.add((TextView) inclShangzhi
                .findViewById(R.id.tv_detail_zd));
        indexZdViews.add((TextView) inclShenzhi
                .findViewById(R.id.tv_detail_zd));
        indexZdViews.add((TextView) inclChuangye
                .findViewById(R.id.tv_detail_zd));
        indexZdViews.add((TextView) inclHusheng
                .findViewById(R.id.tv_detail_zd));
        // Industry rows are added before concept rows so that the +3 offset used for concepts in
        // bindSectorItems lands on incl_lzglbk1 to 3.
        sectorNameViews.add((TextView) inclLzhybk1
                .findViewById(R.id.tv_bankuai_name));
        sectorNameViews.add((TextView) inclLzhybk2
                .findViewById(R.id.tv_bankuai_name));
        sectorNameViews.add((TextView) inclLzhybk3
                .findViewById(R.id.tv_bankuai_name));
        sectorNameViews.add((TextView) inclLzglbk1
                .findViewById(R.id.tv_bankuai_name));
        sectorNameViews.add((TextView) inclLzglbk2
                .findViewById(R.id.tv_bankuai_name));
        sectorNameViews.add((TextView) inclLzglbk3
                .findViewById(R.id.tv_bankuai_name));
        sectorZdfViews.add((TextView) inclLzhybk1
                .findViewById(R.id.tv_bankuai_zdf));
        sectorZdfViews.add((TextView) inclLzhybk2
                .findViewById(R.id.tv_bankuai_zdf));
        sectorZdfViews.add((TextView) inclLzhybk3
                .findViewById(R.id.tv_bankuai_zdf));
        sectorZdfViews.add((TextView) inclLzglbk1
                .findViewById(R.id.tv_bankuai_zdf));
        sectorZdfViews.add((TextView) inclLzglbk2
                .findViewById(R.id.tv_bankuai_zdf));
        sectorZdfViews.add((TextView) inclLzglbk3
                .findViewById(R.id.tv_bankuai_zdf));
        leadStockNameViews.add((TextView) inclLzhybk1
                .findViewById(R.id.tv_detail_stock_name));
        leadStockNameViews.add((TextView) inclLzhybk2
                .findViewById(R.id.tv_detail_stock_name));
        leadStockNameViews.add((TextView) inclLzhybk3
                .findViewById(R.id.tv_detail_stock_name));
        leadStockNameViews.add((TextView) inclLzglbk1
                .findViewById(R.id.tv_detail_stock_name));
        leadStockNameViews.add((TextView) inclLzglbk2
                .findViewById(R.id.tv_detail_stock_name));
        leadStockNameViews.add((TextView) inclLzglbk3
                .findViewById(R.id.tv_detail_stock_name));
        leadStockPriceViews.add((TextView) inclLzhybk1
                .findViewById(R.id.tv_detail_stock_price));
        leadStockPriceViews.add((TextView) inclLzhybk2
                .findViewById(R.id.tv_detail_stock_price));
        leadStockPriceViews.add((TextView) inclLzhybk3
                .findViewById(R.id.tv_detail_stock_price));
        leadStockPriceViews.add((TextView) inclLzglbk1
                .findViewById(R.id.tv_detail_stock_price));
        leadStockPriceViews.add((TextView) inclLzglbk2
                .findViewById(R.id.tv_detail_stock_price));
        leadStockPriceViews.add((TextView) inclLzglbk3
                .findViewById(R.id.tv_detail_stock_price));
        leadStockZdfViews.add((TextView) inclLzhybk1
                .findViewById(R.id.tv_detail_stock_zdf));
        leadStockZdfViews.add((TextView) inclLzhybk2
                .findViewById(R.id.tv_detail_stock_zdf));
        leadStockZdfViews.add((TextView) inclLzhybk3
                .findViewById(R.id.tv_detail_stock_zdf));
        leadStockZdfViews.add((TextView) inclLzglbk1
                .findViewById(R.id.tv_detail_stock_zdf));
        leadStockZdfViews.add((TextView) inclLzglbk2
                .findViewById(R.id.tv_detail_stock_zdf));
        leadStockZdfViews.add((TextView) inclLzglbk3
                .findViewById(R.id.tv_detail_stock_zdf));
        listView = (ExpandableListView) rootView6
                .findViewById(R.id.expandableListView);
        PbPullToRefreshLayout refreshView = (PbPullToRefreshLayout) rootView6
                .findViewById(R.id.refresh_view);
        PbMyListener listener = new PbMyListener();
        refreshView.setOnRefreshListener(listener);
        LinearLayout layout = (LinearLayout) rootView6.findViewById(R.id.llayout_lzbk);
        // Shows or hides the whole leading-sector block according to showLzBlock.
        if (showLzBlock) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
        // Loads the index data and the list adapter before the root view is attached.
        initData2();
        contentLayout.addView(rootView6);
    }

    @Override
    public void bindEvents() {
        updateIndexViews();
        refreshAdapter();
        bindSectorItems();
    }

    /**
     * Fills industry row i from hotSectorList[i] and concept row i+3 from relatedSectorList[i].
     * Each item is searched in the quote store; a miss sets all five texts of that row to "--". On
     * a hit, the name, the change text (field 24) and its colour (field 23) come from the record,
     * and the lead stock comes from its IndexRecord.
     */
    private void bindSectorItems() {
        if (hotSectorList != null) {
            int hotSize = hotSectorList.size();
            for (int i = 0; i < hotSize; i++) {
                PbNameTableItem item = hotSectorList.get(i);
                PbStockRecord record = new PbStockRecord();
                if (PbHQDataManager.getInstance().getHQData_Other()
                        .search(record, item.MarketID, item.ContractID)) {
                    String name = record.ContractName;
                    String zdfText = PbViewTools.getStringByFieldID(record, 24);
                    int zdfColor = PbViewTools.getColorByFieldID(record, 23);
                    PbIndexRecord indexRecord = record.IndexRecord;
                    // 领涨股格式为 "代码.市场"
                    String[] leadParts = record.IndexRecord.LeadStock.split("\\.");
                    if (leadParts.length >= 2) {
                        String leadCode = leadParts[0];
                        int market;
                        if (leadParts[1].contains("SHSE")) {
                            market = 1000;
                        } else {
                            market = 1001;
                        }
                        // The name table supplies the lead stock's name and its price decimals and
                        // rate used by formatPrice. If the table is missing, nameTableItem stays a
                        // freshly constructed item.
                        PbNameTable nameTable = PbHQDataManager.getInstance()
                                .getNameTable((short) market);
                        PbNameTableItem nameTableItem = new PbNameTableItem();
                        if (nameTable != null) {
                            nameTable.getItemData(nameTableItem, market, leadCode);
                        }
                        String leadPrice = PbViewTools.formatPrice(indexRecord.LeadStockPrice, indexRecord.LeadStockPrice,
                                nameTableItem.PriceDecimal, nameTableItem.PriceRate);
                        sectorNameViews.get(i).setText(name);
                        sectorZdfViews.get(i).setText(zdfText);
                        sectorZdfViews.get(i).setTextColor(zdfColor);
                        leadStockNameViews.get(i).setText(nameTableItem.ContractName);
                        leadStockPriceViews.get(i).setText(leadPrice);
                        // The lead stock's rise is shown with two decimals and a percent sign,
                        // e.g. 3.456 becomes "3.46%".
                        leadStockZdfViews.get(i).setText(String.format("%.2f", indexRecord.LeadStockUpRate) + "%");
                    }
                } else {
                    sectorNameViews.get(i).setText("--");
                    sectorZdfViews.get(i).setText("--");
                    leadStockNameViews.get(i).setText("--");
                    leadStockPriceViews.get(i).setText("--");
                    leadStockZdfViews.get(i).setText("--");
                }
            }
        }

        // Same steps as the industry loop, with every view index shifted by 3 into the concept
        // rows.
        if (relatedSectorList != null) {
            int relatedSize = relatedSectorList.size();
            for (int i = 0; i < relatedSize; i++) {
                PbNameTableItem item = relatedSectorList.get(i);
                PbStockRecord record = new PbStockRecord();
                if (PbHQDataManager.getInstance().getHQData_Other()
                        .search(record, item.MarketID, item.ContractID)) {
                    String name = record.ContractName;
                    String zdfText = PbViewTools.getStringByFieldID(record, 24);
                    int zdfColor = PbViewTools.getColorByFieldID(record, 23);
                    PbIndexRecord indexRecord = record.IndexRecord;
                    String[] leadParts = record.IndexRecord.LeadStock.split("\\.");
                    if (leadParts.length >= 2) {
                        String leadCode = leadParts[0];
                        int market;
                        if (leadParts[1].contains("SHSE")) {
                            market = 1000;
                        } else {
                            market = 1001;
                        }
                        PbNameTable nameTable = PbHQDataManager.getInstance()
                                .getNameTable((short) market);
                        PbNameTableItem nameTableItem = new PbNameTableItem();
                        if (nameTable != null) {
                            nameTable.getItemData(nameTableItem, market, leadCode);
                        }
                        String leadPrice = PbViewTools.formatPrice(indexRecord.LeadStockPrice, indexRecord.LeadStockPrice,
                                nameTableItem.PriceDecimal, nameTableItem.PriceRate);
                        // 领涨概念排在三行领涨行业之后
                        sectorNameViews.get(i + 3).setText(name);
                        sectorZdfViews.get(i + 3).setText(zdfText);
                        sectorZdfViews.get(i + 3).setTextColor(zdfColor);
                        leadStockNameViews.get(i + 3).setText(
                                nameTableItem.ContractName);
                        leadStockPriceViews.get(i + 3).setText(leadPrice);
                        leadStockZdfViews.get(i + 3).setText(
                                String.format("%.2f", indexRecord.LeadStockUpRate) + "%");
                    }
                } else {
                    sectorNameViews.get(i + 3).setText("--");
                    sectorZdfViews.get(i + 3).setText("--");
                    leadStockNameViews.get(i + 3).setText("--");
                    leadStockPriceViews.get(i + 3).setText("--");
                    leadStockZdfViews.get(i + 3).setText("--");
                }
            }
        }
    }

    /**
     * Replaces the stock list handed to the detail page on a child tap and re-measures the list
     * height.
     */
    public void setCurrentStockList(
            ArrayList<PbNameTableItem> currentStockList) {
        this.currentStockList = currentStockList;
        adjustListHeight(listView);
    }

    /**
     * Redraws the ranking rows after the fragment changes the data in groupDataMap; this needs
     * setupAdapter to have run first.
     */
    public void refreshAdapter() {
        ((BaseExpandableListAdapter) listView.getExpandableListAdapter())
                .notifyDataSetChanged();
    }

    /**
     * 更新指数数据。
     */
    private void updateIndexViews() {
        int count = indexCodes.size();
        for (int i = 0; i < MAX_INDEX_COUNT && i < count; i++) {
            this.indexNameViews.get(i).setText(indexCodes.get(i).ContractName);
            PbStockRecord record = new PbStockRecord();
            if (PbHQDataManager
                    .getInstance()
                    .getHQData_Other()
                    .getData(record, indexCodes.get(i).MarketID,
                            indexCodes.get(i).ContractID, false)) {
                String ztText = PbViewTools.getStringByFieldID(record, 5);
                String zxText = PbViewTools.getStringByFieldID(record, 17);
                String zdejdfText = PbViewTools.getStringByFieldID(record, 24);
                indexPriceViews.get(i).setText(ztText);
                indexPriceViews.get(i).setTextColor(PbViewTools.getColorByFieldID(record, 5));
                indexNowPriceViews.get(i).setText(zxText);
                indexNowPriceViews.get(i).setTextColor(PbViewTools.getColorByFieldID(record, 17));
                indexZdViews.get(i).setText(zdejdfText);
                indexZdViews.get(i).setTextColor(PbViewTools.getColorByFieldID(record, 23));
            } else {
                indexNowPriceViews.get(i).setText("--");
                indexPriceViews.get(i).setText("--");
                indexZdViews.get(i).setText("--");
            }
        }
    }

    /**
     * indexCodes is loaded only when it is still null, so later calls reuse the same array. The
     * names are written first so the tiles are labelled even when no quote is available yet.
     */
    private void initData2() {
        if (indexCodes == null) {
            indexCodes = PbGlobalData.getInstance().getHSZhiShuArray();
        }
        int count = indexCodes.size();
        for (int i = 0; i < MAX_INDEX_COUNT && i < count; i++) {
            this.indexNameViews.get(i).setText(indexCodes.get(i).ContractName);
        }
        PbLog.i(TAG, "马上刷新沪深页面数据");
        updateIndexViews();
        setupAdapter();
        bindListeners();
    }

    private void bindListeners() {
        // Collapsing clears the group's isExpand flag and re-measures the list at once. Expanding
        // sets the flag and asks the fragment to load that rank; the height is not re-measured
        // here. Returning false lets ExpandableListView perform its normal expand or collapse.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                if (parent.isGroupExpanded(groupPosition)) {
                    groupDataList.get(groupPosition).isExpand = false;
                    adjustListHeight(listView);
                } else {
                    groupDataList.get(groupPosition).isExpand = true;
                    fragment.selectHQPageRank(groupPosition);
                }
                return false;
            }
        });
        // Shows the registration page when the cloud token is missing and command 801001 needs a
        // login check. Otherwise it replaces the global current stock array with currentStockList
        // and opens detail command 801001. The extras are the tapped row's market and code, its
        // position as stockindex, and group flag 20.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                if (PbRegisterManager.getInstance().isCloudTokenMissing() &&
                        PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                    PbRegisterManager.getInstance().openRegisterPage(false);
                } else {
                    PbGlobalData.getInstance().mCurrentStockArray.clear();
                    PbTopRankData data = adapter.getChildData(groupPosition, childPosition);
                    PbGlobalData.getInstance().mCurrentStockArray.addAll(currentStockList);
                    Intent intent = new Intent();
                    intent.putExtra("market", data.market);
                    intent.putExtra("code", data.code);
                    intent.putExtra("stockindex", childPosition);
                    intent.putExtra("groupflag", (short) 20);
                    PbUICommand iniviewCommand = new PbUICommand(
                            801001, activity, intent,
                            false);
                    PbUIManager.getInstance().execUICommand(iniviewCommand);
                }

                return false;
            }
        });
    }

    /**
     * 初始化行情指标适配器
     */
    public void setupAdapter() {
        fragment.loadTopRankMenuConfig();
        for (int i = 0; i < groupDataList.size(); i++) {
            ArrayList<PbTopRankData> dataList = new ArrayList<>();
            groupDataMap.put(groupDataList.get(i).id, dataList);
        }
        adapter = new PbExpandableListAdapter(activity, groupDataList, groupDataMap, handler);
        listView.setAdapter(adapter);
        adjustListHeight(listView);
    }

    /**
     * 调整列表高度自适应内容
     */
    private void adjustListHeight(ExpandableListView listView) {
        BaseExpandableListAdapter listAdapter = (BaseExpandableListAdapter) listView.getExpandableListAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int groupSize = listAdapter.getGroupCount();
        for (int i = 0; i < groupSize; i++) {
            View listItem = listAdapter.getGroupView(i, true, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
            if (groupDataList.get(i).isExpand) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View childItem = listAdapter.getChildView(i, j, false, null, listView);
                    childItem.measure(0, 0);
                    totalHeight += childItem.getMeasuredHeight();
                }
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int divideHeight = listView.getDividerHeight(); // 获取分隔线高度
        params.height = totalHeight + (divideHeight * (listAdapter.getGroupCount() - 1)); // 分隔线有（组数-1）根
        listView.setLayoutParams(params);
    }

    /**
     * Returns early only when both indexCodes and hotSectorList are null. Otherwise it maps the
     * tile id to a position and opens that entry only if the backing list is long enough, so a
     * short list leaves its extra tiles inert.
     */
    @Override
    public void onClick(View v) {
        if (indexCodes == null && hotSectorList == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.incl_shangz:
                if (indexCodes.size() > 0) {
                    openStockDetail(indexCodes.get(0).MarketID, indexCodes.get(0).ContractID);
                }
                break;
            case R.id.incl_shengz:
                if (indexCodes.size() > 1) {
                    openStockDetail(indexCodes.get(1).MarketID, indexCodes.get(1).ContractID);
                }
                break;
            case R.id.incl_changye:
                if (indexCodes.size() > 2) {
                    openStockDetail(indexCodes.get(2).MarketID, indexCodes.get(2).ContractID);
                }
                break;
            case R.id.incl_husheng:
                if (indexCodes.size() > 3) {
                    openStockDetail(indexCodes.get(3).MarketID, indexCodes.get(3).ContractID);
                }
                break;
            case R.id.incl_lzhybk1:
                if (hotSectorList != null && hotSectorList.size() > 0) {
                    openBlockDetail(hotSectorList.get(0));
                }
                break;
            case R.id.incl_lzhybk2:
                if (hotSectorList != null && hotSectorList.size() > 1) {
                    openBlockDetail(hotSectorList.get(1));
                }
                break;
            case R.id.incl_lzhybk3:
                if (hotSectorList != null && hotSectorList.size() > 2) {
                    openBlockDetail(hotSectorList.get(2));
                }
                break;
            case R.id.incl_lzglbk1:
                if (relatedSectorList != null && relatedSectorList.size() > 0) {
                    openBlockDetail(relatedSectorList.get(0));
                }
                break;
            case R.id.incl_lzglbk2:
                if (relatedSectorList != null && relatedSectorList.size() > 1) {
                    openBlockDetail(relatedSectorList.get(1));
                }
                break;
            case R.id.incl_lzglbk3:
                if (relatedSectorList != null && relatedSectorList.size() > 2) {
                    openBlockDetail(relatedSectorList.get(2));
                }
                break;
        }
    }

    /**
     * Opens block detail command 801107 with a bundle under "STOCKBUNDLE" that holds KEY 5 and the
     * block's ContractID and ContractName. Unlike stock taps, this path has no registration check.
     */
    private void openBlockDetail(PbNameTableItem pbNameTableItem) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY", 5);
        bundle.putString("BKCODE", pbNameTableItem.ContractID);
        bundle.putString("BKNAME", pbNameTableItem.ContractName);
        data.putExtra("STOCKBUNDLE", bundle);
        PbUICommand uiCommand = new PbUICommand(801107,
                activity, data, false);
        PbUIManager.getInstance().execUICommand(uiCommand);
    }

    /**
     * 进入个股详情
     */
    private void openStockDetail(short market, String code) {
        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(market);
        if (nameTable != null) {
            PbNameTableItem nameTableItem = new PbNameTableItem();
            nameTable.getItemData(nameTableItem, market, code);
            if (nameTableItem != null) {
                if (PbRegisterManager.getInstance().isCloudTokenMissing() &&
                        PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                    PbRegisterManager.getInstance().openRegisterPage(false);
                } else {
                    Intent data = new Intent();
                    data.putExtra("market", nameTableItem.MarketID);
                    data.putExtra("code", nameTableItem.ContractID);
                    data.putExtra("groupflag", nameTableItem.GroupFlag);
                    PbUICommand uiCommand = new PbUICommand(801001, activity, data, false);
                    PbUIManager.getInstance().execUICommand(uiCommand);
                }
            }
        }
    }
}
