/*
 * Shows a sortable, horizontally scrollable quote table whose rows depend on the integer "KEY" in
 * the intent's "STOCKBUNDLE" bundle: one name table, several tables, a sector, or rows built from
 * user market rules. onPreCreated builds the views, then initData fills the shared stockItems list
 * (the adapter's data) through initPageData and prepares the long-press menu. Quote subscriptions
 * and base-data queries cover only a window of rows starting at firstVisibleIndex, and are resent
 * on resume, on pull-to-refresh and when scrolling stops. Header taps cycle a sort state per
 * column and send a general-data query. mHandler matches the reply against mRequestCode and
 * replaces stockItems in ranked order. Every request goes through an HQ module that objHQ resolves
 * lazily.
 */
package com.galrero.pbmobile.hq;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbQuickTradeMenuItem;
import com.galrero.pbmobile.customui.PbQuickTradeMenuWindow;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.hq.adapter.PbTOfferHQRightListAdapter;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Acts as its own listener for the header buttons, list scrolling, long presses, horizontal scroll
 * edges and quick-trade menu clicks, so every callback below reads and writes the same fields.
 */
public class PbHQPaiXuActivity extends PbBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, PbObserverCHScrollView.ScrollViewListener, PbQuickTradeMenuWindow.MenuClickCallback {

    protected static final String logTag = "PbHQPaiXuActivity";
    /**快速交易菜单项目标题数组*/
    private static final String[] menuTitles = {"删自选", "快买", "快卖"};
    /**快速交易菜单项目ID数组*/
    private static final int[] menuItemIds = {100, 101, 102};
    public static final String ALLINDEX = "全部";

    /**
     * subscribeHQ and requestZQStockInfo raise lastVisibleIndex to at least firstVisibleIndex plus
     * this value, so a request covers 15 rows even when fewer are on screen.
     */
    private static final int prefetchCount = 15;    //请求行情时至少覆盖的行数
    private static final int modeNone = 0;
    private static final int modeSingle = 1;

    /**
     * Scroller for the header row; it is registered first in scrollViews, so addHViews copies its
     * offset to every scroller added later.
     */
    private PbCHScrollView headerScrollView;
    View headView;
    /**
     * Passed as both session id and receiver id to every HQ and self-stock call, and also handed
     * to the adapter.
     */
    private int mRequestSessionId;   //请求ID
    private int mReceiverId;
    private PbTListView listView;
    protected List<PbCHScrollView> scrollViews = new ArrayList<PbCHScrollView>();

    private ImageView backImageView;
    private ImageView searchImageView;
    private TextView titleView;
    private int columnCount;
    public String mChosedGroup;
    /**
     * Three slots hold codes returned by the module. Slot 0 is overwritten by both subscribeHQ and
     * requestZQStockInfo, slot 1 by requestGeneralData and slot 2 by requestSortByGroup. mHandler
     * accepts a sort reply only when its request number equals slot 1 or slot 2.
     */
    public int[] mRequestCode;//请求码
    private PbTOfferHQRightListAdapter listAdapter;
    private ArrayList<PbCUserMarket> userMarkets;
    private ArrayList<PbCUserMarketMenu> tMarketMenus;
    private ArrayList<PbMyTitleSetting> titleSettings = null;

    private ImageView leftArrow;
    private ImageView rightArrow;

    //记录对每个title的点击状态
    private int sortNone = 0;
    /**
     * The sort states form a right-shift cycle in sortFieldById. A column at sortNone is seeded
     * with sortInitialState (4) and shifted to 2, which is ascending and is sent as direction 0.
     * The next tap shifts 2 to 1, which is descending and is sent as direction 1. The next shifts
     * 1 to 0, which is none and reloads the original order.
     */
    private int sortAscending = 2;
    private int sortDescending = 1;
    private int sortInitialState = 4;
    /**
     * Parallel arrays indexed by title-setting position and sized by initTitleViews; index 0
     * belongs to header cell item2, because item1 is the fixed name column.
     */
    private TextView[] sortViews;
    private int[] sortFieldIds;
    private int[] sortStates;


    /**
     * Receives module replies once initData installs it as uiHandler. A message with what 1000 and
     * function 30 carries a sort ranking; what 1002 only triggers a redraw of rows whose quote
     * data was updated.
     */
    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int functionNO = bundle.getInt("functionNO");
            int sessionId = bundle.getInt("requestNO");
            JSONObject jObjDatas = (JSONObject) bundle.getSerializable("jData");
            switch (msg.what) {
                case 1000:
                    // A reply counts as a sort result only when its request number matches one of
                    // the two sort slots, so other replies carrying function 30 are ignored.
                    if ((mRequestCode[1] == sessionId || mRequestCode[2] == sessionId) && functionNO == 30) {//排序请求回包
                        ArrayList<PbNameTableItem> sortedData = parseSortStockData(jObjDatas);
                        if (null != sortedData) {
                            // The list is refilled in place only when parsing produced a list; if
                            // parsing returns null the old order stays, but the adapter is still
                            // notified.
                            stockItems.clear();
                            stockItems.addAll(sortedData);
                        }
                        listAdapter.notifyDataSetChanged();

                        // A new order puts different rows in the visible window, so the quote
                        // subscription and base-data query are resent for it.
                        subscribeHQ(null);//订阅行情
                        requestZQStockInfo(stockItems,null);//请求基础数据
                    }
                // Case 1000 has no break, so after a sort reply control falls into this case and
                // the visible rows are refreshed as well.
                case 1002:
                    // Uses the wider of the list's own visible range and the range stored by
                    // onScroll. For example, list range 5 to 12 and stored range 4 to 13 give rows
                    // 4 through 12, because the upper bound is exclusive.
                    int visibleFirst=listView.getFirstVisiblePosition();
                    visibleFirst=Math.min(visibleFirst,firstVisibleIndex);
                    int visibleLast=listView.getLastVisiblePosition();
                    visibleLast=Math.max(visibleLast,lastVisibleIndex);
                    int len=stockItems.size();
                    for(int i=visibleFirst;i<len&&i<visibleLast;i++){
                        PbNameTableItem tItem=stockItems.get(i);
                        if(null==tItem)continue;
                        PbStockRecord tRecord=new PbStockRecord();
                        // Reads the cached quote into a fresh record only to test its update flag.
                        PbHQDataManager.getInstance().getHQData_Other().getData(tRecord,tItem.MarketID,tItem.ContractID,true);
                        if(tRecord.HQRecord.isbNewUpdated()) {
                            // Child views sit one position after data indices, matching the
                            // position - 1 mapping in onItemLongClick. Passing the existing child
                            // to getView lets the adapter rebind that single row instead of
                            // calling notifyDataSetChanged.
                            View v = listView.getChildAt(i + 1 - listView.getFirstVisiblePosition());
                            listAdapter.getView(i, v, listView);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * On pull-to-refresh, the background thread waits one second and resends the quote
     * subscription. onPostExecute then runs on the UI thread to redraw the list and close the
     * refresh header.
     */
    private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    subscribeHQ(null);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    listAdapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }
            }.execute(null, null, null);
        }
    };

    /**
     * Row window used by requests. It starts as 0 to 20, is updated by onScroll and is widened by
     * the request methods.
     */
    private int firstVisibleIndex = 0;
    private int lastVisibleIndex = firstVisibleIndex+prefetchCount+5;

    /**
     * List size at the last request. onScroll clamps lastVisibleIndex to itemCount - 1, so before
     * any request (itemCount 0) the index becomes -1 until a request method widens it again.
     */
    private int itemCount = 0;
    /**
     * Page kind from the intent. Values 1 to 5 and 8 have their own branch in initPageData and any
     * other value takes the default branch; 5 and 8 also select the sortable title set.
     */
    private int pageType = 1;

    /**快速交易菜单ITEM对象的集合*/
    private ArrayList<PbQuickTradeMenuItem> items;
    /**快速交易菜单*/
    private PbQuickTradeMenuWindow tMenuWindow;
    /**
     * Each request method resolves this lazily through queryModule("PbModuleHQ"); if the lookup
     * leaves mModuleObj null, the request is skipped without notice.
     */
    private PbModuleObject objHQ;

    /**用来保存当前点击的是哪个自选cell，用来提供长按菜单点击用户操作的响应*/
    private PbCodeInfo tCurrentClickCodeInfo;
    /**判断是否自选*/
    private boolean isExist;

    /**
     * Created once in initData and handed to the adapter; later code clears and refills this same
     * instance and never assigns a new list.
     */
    private ArrayList<PbNameTableItem> stockItems;

    /**
     * setContentView must run before initView looks up views, and initView must run before
     * initData, which uses listView and titleView.
     */
    @Override
    public void onPreCreated() {
        // 设置activity显示的ui图层
        super.onPreCreated();

        setContentView(R.layout.pb_hq_listview_activity);
        new PbSystemBarEngine(this).applySystemBarTint();

        initView();
        initData();
    }

    /**
     * Binds the title bar and list, sizes the header cells and registers the header scroller.
     */
    public void initView() {

        //请求ID
        mReceiverId = 801107;
        mRequestSessionId = 801107;

        //标题
        backImageView = (ImageView) findViewById(R.id.img_public_head_left_back);
        searchImageView = (ImageView) findViewById(R.id.img_public_head_right_search);
        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(this);
        backImageView.setVisibility(View.VISIBLE);
        searchImageView.setOnClickListener(this);
        searchImageView.setVisibility(View.VISIBLE);

        //列表
        listView = (PbTListView) findViewById(R.id.listView1);
        // Scroll callbacks keep the request window current and resend requests when scrolling
        // stops; refreshListener handles pull-to-refresh.
        listView.setOnScrollListener(this);
        listView.setonRefreshListener(refreshListener);

        leftArrow = (ImageView) findViewById(R.id.pb_market_left_arrow);
        rightArrow = (ImageView) findViewById(R.id.pb_market_right_arrow);
        // The header starts at its left edge, so only the right arrow shows until the edge
        // callbacks change the arrows.
        leftArrow.setVisibility(View.INVISIBLE);

        //表头
        headView = findViewById(R.id.hv_head);
        // Name column item1 takes 3/9 of the screen width and cells item2 to item23 take 2/9 each.
        // On a 1080 px screen that is 360 px plus 240 px per column, so the name and three columns
        // fill the width and the remaining columns scroll.
        int width=PbViewTools.getDisplayMetrics(this).widthPixels;
        View tHeadView=findViewById(R.id.item1);
        ViewGroup.LayoutParams para=tHeadView.getLayoutParams();
        para.width=width*3/9;
        tHeadView.setLayoutParams(para);
        int ResoucreMum=22;
        // The 22 cells are found by resource name "item2" to "item23" through getIdentifier, so
        // the layout must define each of them.
        for(int i=1;i<ResoucreMum+1;i++){
            String strResId = String.format("item%d",i+1);
            int ResId = getResources().getIdentifier(strResId, "id", getPackageName());
            tHeadView =headView.findViewById(ResId);
            ViewGroup.LayoutParams para1=tHeadView.getLayoutParams();
            para1.width=width*2/9;
            tHeadView.setLayoutParams(para1);
        }

        //表头滑动
        headerScrollView = (PbCHScrollView) findViewById(R.id.horizontalScrollView_qh);
        addHViews(headerScrollView);

    }

    public void initData() {

        // These are inherited fields; onScrollStateChanged later switches uiHandler between
        // mHandler and null.
        uiId=801107;
        uiHandler = mHandler;

        mReceiverId = 801107;
        mRequestSessionId = 801107;
        stockItems = new ArrayList<PbNameTableItem>();
        //请求码
        mRequestCode = new int[3];

        // The intent must carry the "STOCKBUNDLE" parcelable; initPageData reads further keys from
        // it for pages 5 and 8.
        Bundle bundle = getIntent().getParcelableExtra("STOCKBUNDLE");
        pageType = bundle.getInt("KEY");
        // The column count comes from the same title-setting list that initTitleViews later uses
        // for this page type.
        if(pageType==8||pageType==5){
            columnCount = PbGlobalData.getInstance().getGPTitleSettingArray_DZ().size();
        }else{
            columnCount = PbGlobalData.getInstance().getGPZSTitleSettingArray_DZ().size();
        }

        listAdapter=new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(),
                getApplicationContext(),null, stockItems,
                false,columnCount,mRequestSessionId,this);
        listView.setAdapter(listAdapter);

        // initPageData needs the adapter in place, because its branches notify it after filling
        // stockItems.
        initPageData();

        // The menu is built after the data; onItemLongClick relies on items and
        // tCurrentClickCodeInfo, which are created there.
        updatePageName();

        listView.setOnItemLongClickListener(this);
    }

    /**
     * Finds the title setting whose id matches, ignoring case, and runs sortFieldById on its
     * header cell; index j maps to cell item(j+2), the same mapping initTitleViews uses. Because
     * sortFieldById shifts the state first, isUp true (state 2) ends as descending with direction
     * 1. isUp false (state 0, seeded to 4, shifted to 2) ends as ascending with direction 0.
     * Requires titleSettings and sortViews from initTitleViews.
     */
    public void sortByOuter(String id, boolean isUp, int sortFiled) {
        int j = 0;
        for (PbMyTitleSetting setting : titleSettings) {
            if (setting.id.equalsIgnoreCase(id)) {
                TextView tv;
                String strResId = String.format("item%d",(j+2));
                int ResId = getResources().getIdentifier(strResId, "id", getPackageName());
                tv = (TextView) headView.findViewById(ResId);
                if(isUp){
                    sortStates[j] = sortAscending;
                }else {
                    sortStates[j] = sortNone;
                }
                sortFieldById(j, tv);

                break;
            }
            // Reached only for settings before the match, because a match breaks out first. Each
            // such pass sends a group sort whose direction and field are fixed by sortFiled; for
            // example, sortFiled 3 sends direction 1 with field 65. If no id matches, this runs
            // once per setting.
            switch (sortFiled){
                case 0:
                    requestSortByGroup(1, 62);
                    break;
                case 3:
                    requestSortByGroup(1, 65);
                    break;
                case 6:
                    requestSortByGroup(1, 1021);
                    break;
                case 101:
                    requestSortByGroup(0, 62);
                    break;
                default:break;
            }
            j += 1;
        }
    }

    /**
     * 按外部传入的字段触发初始排序
     *
     * @param sortFiled
     */
    private void sortByFieldId(int sortFiled) {
        // Maps the outer field code to a title id and a direction flag; codes other than 0, 3, 6
        // and 101 leave the list in its loaded order.
        switch (sortFiled) {
            case 0:
                sortByOuter("23", true, 0);
                break;
            case 3:
                sortByOuter("25", true, 3);
                break;
            case 6:
                sortByOuter("15", true, 6);
                break;
            case 101:
                sortByOuter("23", false, 101);
                break;
            default:
                break;
        }
    }

    /**
     * 请求排序
     *
     * @param sortDir 0，1 上下
     * @param type    字段id
     */
    public void requestSortByGroup(int sortDir, int type) {
        // Flattens every rule of every menu of every user market into one list and sends them as a
        // group sort. Only loadGeGuData fills userMarkets, so on other pages nothing is sent. The
        // loop also leaves tMarketMenus holding the last market's menus.
        int j = 0;
        int i = 0;
        ArrayList<PbCUserMarketMenuRule> rules = new ArrayList<PbCUserMarketMenuRule>();
        if (userMarkets != null) {
            j = userMarkets.size();
            for (i = 0; i < j; i++) {
                tMarketMenus = userMarkets.get(i).getMarketMenuList();
                int k = tMarketMenus.size();
                for (int l = 0; l < k; l++) {
                    PbCUserMarketMenu aMarketMenu = tMarketMenus.get(l);
                    ArrayList<PbCUserMarketMenuRule> aRules = aMarketMenu.mRules;
                    rules.addAll(aRules);
                }
            }
            requestGeneralDataByGroup(rules,sortDir, type);
        }
    }

    /**
     * Builds {"2": direction, "3": field, "4": [{"5": market, "7": group offset}...]} and sends it
     * as function 30. The returned code goes to mRequestCode[2] so that mHandler can recognise the
     * reply. Without a module nothing is sent and the slot keeps its old value.
     */
    public void requestGeneralDataByGroup(ArrayList<PbCUserMarketMenuRule> arrayList,int sortDir, int type) {

        if (objHQ == null) {
            objHQ = new PbModuleObject();
        }
        if (objHQ.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, objHQ);
        }
        if (objHQ.mModuleObj != null) {

            PbJSONArray array = new PbJSONArray();
            PbJSONObject jsonObject = new PbJSONObject();

            jsonObject.put("2", PbSTD.IntToString(sortDir), false);
            jsonObject.put("3", PbSTD.IntToString(type), false);

            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                PbCUserMarketMenuRule rule = arrayList.get(i);

                PbJSONObject json = new PbJSONObject();
                json.put("5", rule.mMarketID, false);
                // The rule's market id text is parsed and narrowed to short before the offset
                // lookup; the offset is then turned into text by string concatenation.
                json.put("7", PbHQDataManager.getInstance().getMarketGroupOffset(
                        (short) PbSTD.StringToInt(rule.mMarketID),rule.mGroupCode) + "", false);

                array.add(json.getString());
            }

            jsonObject.put("4", array.getString(), true);
            String requetData = jsonObject.toJSONString();

            if (objHQ.mModuleObj != null) {
                int failed = ((PbHQService) objHQ.mModuleObj).HQQueryGeneralData(mRequestSessionId, mReceiverId, 30, requetData);
                mRequestCode[2] = failed;
            }
        }
    }

    /**
     * Builds the long-press quick-trade menu with one item per title, up to the shorter of
     * menuTitles and menuItemIds (three here). Each item gets the shared selector icon, a color
     * and a text size converted from the dimension's pixels to sp. Also creates the empty
     * PbCodeInfo that onItemLongClick fills.
     */
    private void updatePageName() {
        //快速交易操作行情码表
        tCurrentClickCodeInfo = new PbCodeInfo();

        //建立当前菜单列表
        items = new ArrayList<PbQuickTradeMenuItem>(menuTitles.length);

        int count = menuTitles.length;
        for (int i = 0; i < count && i < menuItemIds.length; i++) {
            PbQuickTradeMenuItem item = new PbQuickTradeMenuItem();
            item.title = menuTitles[i];
            item.iconId = R.drawable.pb_quick_trade_btn_selector;
            item.menuId = menuItemIds[i];
            //给菜单项目设置字体
            item.textColor = getResources().getColor(R.color.pb_color15);
            // 获取指定的单位为 'px' 数值，根据屏幕密度计算 Dimension
            @SuppressWarnings("deprecation")
            float size = getResources().getDimension(R.dimen.pb_font_13);
            // 将像素 px 转为 sp 单位的数值
            item.textSize = PbViewTools.pxToSp(this, size);
            //把创建好的菜单项目添加到菜单列表中
            items.add(item);
        }

        // Created once here; onItemLongClick rebuilds it only if this reference is null.
        tMenuWindow = new PbQuickTradeMenuWindow(this, items);
        tMenuWindow.setMenuClickCallback(this);
    }

    /**
     * 页面数据初始化
     */
    private void initPageData() {
        // Fills stockItems for the page type and sets the title. sortFieldById also calls this on
        // pages other than 8 to restore the unsorted order.
        switch (pageType) {
            case 1:
            {
                titleView.setText(getString(R.string.IDS_shangzzhizhu));
                PbNameTable tTable = PbHQDataManager.getInstance().getNameTable((short) 1000);
                // Keeps only the rows that pass PbDataTools.isFundRecord.
                filterStocksByTable(pageType, tTable);
            }
            break;
            case 2:
            {
                titleView.setText(getString(R.string.IDS_szzhishu));
                PbNameTable tTable = PbHQDataManager.getInstance().getNameTable((short) 1001);
                filterStocksByTable(pageType, tTable);
            }
            break;
            case 3:
            {
                titleView.setText(getString(R.string.IDS_gzqh));
                //获取国内指数期货的合约
                ArrayList<PbCodeInfo> tGNZhiGZQHArray = PbGlobalData.getInstance().getGNZhiGZQHArray();
                //获取行情数据表
                ArrayList<PbNameTable> tNameTables = new ArrayList<PbNameTable>();
                for (int i = 0, count = tGNZhiGZQHArray.size(); i < count; i++) {
                    PbCodeInfo tCodeInfo = tGNZhiGZQHArray.get(i);
                    PbNameTable tNameTable = PbHQDataManager.getInstance().getNameTable(tCodeInfo.MarketID);
                    //过滤重复的码表
                    if (!tNameTables.contains(tNameTable)) {
                        tNameTables.add(tNameTable);
                    }
                }
                filterStocksByTables(pageType, tNameTables);
            }
            break;
            case 4:
            {
                titleView.setText(getString(R.string.IDS_quanqiu));
                //获取外盘指股票指数的合约
                ArrayList<PbCodeInfo> tGuZhiQQArray = PbGlobalData.getInstance().getGuZhiQQArray();
                //获取行情数据表
                ArrayList<PbNameTable> tNameTables = new ArrayList<PbNameTable>();
                for (int i = 0, count = tGuZhiQQArray.size(); i < count; i++) {
                    PbCodeInfo tCodeInfo = tGuZhiQQArray.get(i);
                    PbNameTable tNameTable = PbHQDataManager.getInstance().getNameTable(tCodeInfo.MarketID);
                    //过滤重复的码表
                    if (!tNameTables.contains(tNameTable)) {
                        tNameTables.add(tNameTable);
                    }
                }
                filterStocksByTables(pageType, tNameTables);
            }
            break;
            case 5:
            {
                // Sector page: members come from getZQBKStocks for the "BKCODE" value and are not
                // filtered by isFundRecord. Members whose market has no name table are skipped.
                Bundle bundle = getIntent().getParcelableExtra("STOCKBUNDLE");
                String BKCode = bundle.getString("BKCODE");
                String name = bundle.getString("BKNAME");
                ArrayList<PbCodeInfo> bkStocks = PbGlobalData.getInstance().getZQBKStocks(BKCode);
                titleView.setText(name);
                stockItems.clear();
                for (int i = 0, count = bkStocks.size(); i < count; i++) {
                    PbCodeInfo bkStock = bkStocks.get(i);
                    PbNameTable tNameTable = PbHQDataManager.getInstance()
                            .getNameTable(bkStock.MarketID);
                    if (tNameTable == null) {
                        continue;
                    }
                    ArrayList<PbNameTableItem> childStocks = tNameTable
                            .getDataByCode(bkStock.MarketID, bkStock.ContractID);
                    stockItems.addAll(childStocks);
                }
                listAdapter.notifyDataSetChanged();
            }
            break;
            case 8:
            {
                Bundle bundle = getIntent().getParcelableExtra("STOCKBUNDLE");
                String name = bundle.getString("TOP_FIELD_NAME");
                bundle.getShort("TOP_FIELD_SORTFIELED");
                // The field code is read as a short and widened when it is passed to
                // sortByFieldId.
                short sortFileds = bundle.getShort("TOP_FIELD_ID");
                titleView.setText(name);
                stockItems.clear();
                // loadGeGuData returns null when no user markets are configured, which leaves the
                // list empty.
                ArrayList<PbNameTableItem> tData = loadGeGuData();
                if (tData != null) {
                    stockItems.addAll(tData);
                }

                // Header cells and sort arrays must exist before sortByFieldId, because it indexes
                // sortViews and sortStates.
                refreshTitleIfChanged();

                sortByFieldId(sortFileds);
            }
            break;
            default:
            {
                titleView.setText(getString(R.string.IDS_shangzzhizhu));
                ArrayList<PbCodeInfo> tArray = PbGlobalData.getInstance().getGuZhiQQArray();
                PbNameTable tNameTable = PbHQDataManager.getInstance().getNameTable((short) 1001);
                filterStocksByTable(pageType, tNameTable);
            }
            break;
        }
    }

    /**
     * Gathers rows for the user's market settings. Each rule needs a positive market id and an
     * existing name table. Category "MarketAndCode" takes one code, "MarketAndGroup" takes a group
     * and "Market" takes the whole market, compared without case; other categories add nothing. A
     * row matched by several rules is added once per rule. Stores userMarkets for
     * requestSortByGroup and returns null only when there are no settings.
     */
    public ArrayList<PbNameTableItem> loadGeGuData() {
        ArrayList<PbNameTableItem> data = new ArrayList<PbNameTableItem>();
        userMarkets = PbGlobalData.getInstance().getGPsettingList();
        if (userMarkets == null) {
            return null;
        }
        for (int i = 0, count = userMarkets.size(); i < count; i++) {
            PbCUserMarket tCUserMarket = userMarkets.get(i);
            String tTitle = tCUserMarket.mName;
            tMarketMenus = tCUserMarket.getMarketMenuList();

            for (int j = 0, count2 = tMarketMenus.size(); j < count2; j++) {
                PbCUserMarketMenu tMarketMenu = tMarketMenus.get(j);
                ArrayList<PbCUserMarketMenuRule> tRules = tMarketMenu.mRules;
                // 按规则类别从码表中取数据
                for (PbCUserMarketMenuRule rule : tRules) {
                    // The parsed market text is narrowed to short, so zero, negative and
                    // wrapped-around values all fail the check below.
                    Short tMarketID = (short) PbSTD.StringToInt(rule.mMarketID);
                    if (tMarketID > 0) {
                        PbNameTable tNameTable = PbHQDataManager.getInstance().getNameTable(tMarketID);
                        if (tNameTable != null) {
                            String category = rule.mCategory;
                            if (category.equalsIgnoreCase("MarketAndCode")) {
                                ArrayList<PbNameTableItem> aData = tNameTable.getDataByCode(tMarketID, rule.mCode);
                                data.addAll(aData);
                            } else if (category.equalsIgnoreCase("MarketAndGroup")) {
                                ArrayList<PbNameTableItem> aData = tNameTable.getDataByGroup(tMarketID, rule.mGroupCode);
                                data.addAll(aData);
                            } else if (category.equalsIgnoreCase("Market")) {
                                ArrayList<PbNameTableItem> aData = tNameTable.getData(tMarketID);
                                data.addAll(aData);
                            }
                        }
                    }
                }//规则
            }
        }
        return data;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageType != 8) {
            refreshTitleIfChanged();
            subscribeHQ(null);//订阅当前表格内容
            requestZQStockInfo(stockItems,null);
        }
    }

    @Override
    public void onScrollToLeftEdge() { /*滑动到左边缘的状态*/
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollToRightEdge() { /*滑动到右边缘的状态*/
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScrollToMiddle() { /*滑动到中间的状态*/
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {
    }

    @Override
    public void onScrollStoped() {
    }

    /**
     * Keeps the header and rows horizontally in step. Every registered scroller except mTouchView,
     * the one being moved, is scrolled to the same offset.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        //头部和中间内容连动
        for (PbCHScrollView scrollView : scrollViews) {
            //当前的scrollview是移动的，则不需要move
            if (mTouchView != scrollView) {
                scrollView.smoothScrollTo(l, t);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        firstVisibleIndex = firstVisibleItem;
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
        if (lastVisibleIndex >= itemCount) {
            lastVisibleIndex = itemCount - 1;
        }
    }

    /**
     * Compares the global title settings for this page type with the cached titleSettings item by
     * item through isEQuqla. A null cache or a different size also counts as a change; header
     * cells are rebuilt only when something changed.
     */
    private void refreshTitleIfChanged() {
        //更新标题行
        headView = (LinearLayout) findViewById(R.id.hv_head);

        ArrayList<PbMyTitleSetting> items;
        if(pageType==5||pageType==8){
            items = PbGlobalData.getInstance().getGPTitleSettingArray_DZ();
        }else{
            items = PbGlobalData.getInstance().getGPZSTitleSettingArray_DZ();
        }

        boolean diff=false;
        if(titleSettings==null||titleSettings.size()!=items.size()){
            diff=true;
        }else{
            int count=items.size();
            for(int i=0;i<count;i++){
                if(!items.get(i).isEQuqla(titleSettings.get(i))){
                    diff=true;
                    break;
                }
            }
        }
        if(diff==true){
            initTitleViews();
        }
    }
    /**
     * Caches the current title list and reallocates sortViews, sortFieldIds and sortStates at its
     * size, so every column starts again at sortNone (0).
     */
    private void initTitleViews(){

        if(pageType==5||pageType==8){
            titleSettings = PbGlobalData.getInstance().getGPTitleSettingArray_DZ();
        }else{
            titleSettings = PbGlobalData.getInstance().getGPZSTitleSettingArray_DZ();
        }
        int count = titleSettings.size();

        sortViews = new TextView[count];
        sortFieldIds = new int[count];
        sortStates = new int[count];

        // With three columns, the name column and three cells exactly fill the width given the
        // sizing in initView, so neither arrow is shown.
        if(count == 3)
        {
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        }
        // Hides header cells starting at item2; the next loop shows each cell whose setting has a
        // non-empty name, so cells with blank names stay hidden.
        for(int i=1;i<titleSettings.size();i++){
            String strResId = String.format("item%d",(i+1));
            int ResId = getResources().getIdentifier(strResId, "id", getPackageName());
            TextView tv = (TextView)headView.findViewById(ResId);
            tv.setVisibility(View.GONE);
        }

        int j = 1;
        for (PbMyTitleSetting setting:titleSettings) {
            String strResId = String.format("item%d",(j+1));
            int ResId = getResources().getIdentifier(strResId, "id", getPackageName());
            TextView tv = (TextView)headView.findViewById(ResId);
            String name = setting.name;
            if (null != name && !name.isEmpty()) {
                tv.setText(setting.name);
                tv.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams para=tv.getLayoutParams();
            para.width=PbViewTools.getDisplayMetrics(this).widthPixels*2/9;

            tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            // Only pages 5 and 8 get the drop-down icon and sort bookkeeping. sortType must be
            // numeric text, or Integer.valueOf throws NumberFormatException.
            if(pageType==5||pageType==8){
                Drawable nav_up=getResources().getDrawable(R.drawable.pb_self_xiala);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                tv.setCompoundDrawables(null, null, nav_up, null);
                sortFieldIds[j-1] = Integer.valueOf(setting.sortType);
                sortStates[j-1] = sortNone;
                sortViews[j-1] = tv;
            }
            j++;
        }

        // Each sortable cell gets its own listener instance; the listener finds its column by
        // comparing view ids.
        if(pageType==5||pageType==8){
            TextView[] temp = sortViews;
            for(TextView tv : temp){

                OnNeedSortFieldClickListener listener = new OnNeedSortFieldClickListener();
                tv.setOnClickListener(listener);

            }
        }
    }

    /**
     * 解析排序行情数据
     *
     * @param jsonObj
     */
    public ArrayList<PbNameTableItem> parseSortStockData(JSONObject jsonObj) {
        // Reads the ranking from jsonObj. "Data" is an array of nodes, and only the first node
        // that carries a "Rank" array is used. Each rank entry gives a market ("11", parsed to
        // short) and a contract ("10"); the remaining fields are filled from the market's name
        // table when one exists. Returns null when there is no object, no "Data" or no node with
        // "Rank", and an empty list when "Rank" is empty.
        PbLog.i(logTag, "Start parseSortStockData");
        if (jsonObj == null) {
            PbLog.e(logTag, "Start parseSortStockData no data recieved");
            return null;
        }
        JSONArray data = (JSONArray) jsonObj.get("Data");
        if (data == null) {
            PbLog.e(logTag, "end parseSortStockData no data recieved");
            return null;
        }
        int count = data.size();
        ArrayList<PbNameTableItem> items = null;
        for (int i = 0; i < count; i++) {
            JSONObject node = (JSONObject) data.get(i);
            JSONArray gItems = (JSONArray) node.get("Rank");
            if (null == gItems) {//如果没有数据返回继续循环
                continue;
            }
            int countItem = gItems.size();
            items = new ArrayList<PbNameTableItem>(countItem);
            for (int j = 0; j < countItem; j++) {
                JSONObject item = (JSONObject) gItems.get(j);
                PbNameTable nameTable = null;
                short tMarketID = (short) PbSTD.StringToInt(item.getAsString("11"));
                String tContractID = item.getAsString("10");
                nameTable = PbHQDataManager.getInstance().getNameTable(tMarketID);
                PbNameTableItem tItem = new PbNameTableItem();
                tItem.MarketID = tMarketID;
                tItem.ContractID = tContractID;
                if (nameTable != null) {
                    nameTable.getItemData(tItem, tMarketID, tContractID);
                }
                items.add(tItem);
            }
            break;
        }
        PbLog.i(logTag, "end parseSortStockData");
        return items;
    }

    @Override
    public void addHViews(final PbCHScrollView hScrollView) {
        if (!scrollViews.isEmpty()) {
            final int size = scrollViews.get(0).getScrollX();
            if (size != 0) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        hScrollView.scrollTo(size, 0);
                    }
                });
            }
        }
        this.scrollViews.add(hScrollView);
        if (hScrollView instanceof PbObserverCHScrollView) {
            ((PbObserverCHScrollView) hScrollView).setOnScrollStopListner(this);
        }
    }

    /**
     * Subscribes to pushed quotes for the row window. lastVisibleIndex is raised to at least
     * firstVisibleIndex + 15 and itemCount is refreshed. Rows from firstVisibleIndex up to both
     * bounds (exclusive) are sent as {"1": [{"2": market, "3": contract}...]}. For example, window
     * 30 to 35 with 40 rows becomes 30 to 45 and sends rows 30 to 39. A non-null strRequest
     * replaces the built JSON, and the returned code goes to mRequestCode[0].
     */
    private void subscribeHQ(String strRequest) {
        // An empty list means there is nothing to subscribe, and the window fields stay unchanged.
        if (stockItems == null || stockItems.size() <= 0) {
            return;
        }

        if (objHQ == null) {
            objHQ = new PbModuleObject();
        }
        if (objHQ.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, objHQ);
        }
        if (objHQ.mModuleObj != null) {

            ArrayList<PbNameTableItem> requestItems = new ArrayList<PbNameTableItem>();
            if(lastVisibleIndex < (firstVisibleIndex+prefetchCount)){
                lastVisibleIndex=firstVisibleIndex+prefetchCount;
            }
            // itemCount is updated before the loop, so onScroll clamps against the size seen by
            // the most recent request.
            itemCount = stockItems.size();
            for(int i=firstVisibleIndex;i<itemCount && i<lastVisibleIndex;++i){
                requestItems.add(stockItems.get(i));
            }

            PbJSONArray codes = new PbJSONArray();
            int len = requestItems.size();
            for (int i = 0; i < len; i++) {
                PbNameTableItem t = requestItems.get(i);

                PbJSONObject jo = new PbJSONObject();
                jo.put("2", PbSTD.IntToString(t.MarketID), false);
                jo.put("3", t.ContractID, false);
                codes.add(jo.getString());
            }
            PbJSONObject jdata = new PbJSONObject();
            jdata.put("1",codes.getString(), true);
            if (strRequest == null) {
                strRequest = jdata.toJSONString();
            }
            PbLog.d("HQPush request" );
            if(objHQ.mModuleObj !=null) {
                int nRequestCode = ((PbHQService) objHQ.mModuleObj).HQSubscribe(mRequestSessionId, mReceiverId,
                        0,
                        strRequest);
                mRequestCode[0] = nRequestCode;
            }
            PbLog.i(logTag, strRequest);
        }
    }

    /**
     * Applies the same window logic as subscribeHQ to itemList, but sends {"2": [{"3": market,
     * "4": contract}...]} as a base-data query with function 2. Its code also goes to
     * mRequestCode[0], replacing the subscription's code when both are sent.
     */
    public void requestZQStockInfo(ArrayList<PbNameTableItem> itemList,String strRequest) {
        if (itemList==null || itemList.size() <= 0) {
            return;
        }

        if (objHQ == null) {
            objHQ = new PbModuleObject();
        }
        if (objHQ.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, objHQ);
        }
        if (objHQ.mModuleObj != null) {

            ArrayList<PbNameTableItem> requestItems = new ArrayList<>();
            if(lastVisibleIndex < (firstVisibleIndex+prefetchCount)){
                lastVisibleIndex=firstVisibleIndex+prefetchCount;
            }
            itemCount = itemList.size();
            for(int i=firstVisibleIndex;i<itemCount && i<lastVisibleIndex;++i){
                requestItems.add(itemList.get(i));
            }

            PbJSONArray codes = new PbJSONArray();
            int len = requestItems.size();
            for (int i = 0; i < len; i++) {
                PbNameTableItem t = requestItems.get(i);

                PbJSONObject jo = new PbJSONObject();
                jo.put("3", PbSTD.IntToString(t.MarketID), false);
                jo.put("4", t.ContractID, false);
                codes.add(jo.getString());
            }
            PbJSONObject jdata = new PbJSONObject();
            jdata.put("2",codes.getString(), true);
            if (strRequest == null) {
                strRequest = jdata.toJSONString();
            }
            PbLog.d("HQPush request" );
            if(objHQ.mModuleObj !=null) {
                int nRequestCode = ((PbHQService) objHQ.mModuleObj).HQQueryBaseData(mRequestSessionId, mReceiverId,
                        2, strRequest);
                mRequestCode[0] = nRequestCode;
            }
            PbLog.i(logTag, strRequest);
        }
    }

    /**
     * Click handler for sortable header cells. It looks up cells item2 to item23 in turn and, for
     * the one whose id equals the clicked view's id, passes its zero-based column index (item2 is
     * 0) to sortFieldById. On page 8 it also replaces the page title.
     */
    class OnNeedSortFieldClickListener implements View.OnClickListener {

        TextView[] itemViews = new TextView[23];
        @Override
        public void onClick(View view) {//点击相应的设置排序
            for(int i=1;i<22+1;i++){
                String strResId = String.format("item%d",(i+1));
                int ResId = getResources().getIdentifier(strResId, "id", getPackageName());
                itemViews[i-1]  = (TextView)headView.findViewById(ResId);
                if(view.getId() == itemViews[i-1] .getId()){
                    sortFieldById(i-1, itemViews[i-1]);
                    if(pageType==8)titleView.setText("个股排序");
                    break;
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_public_head_left_back://返回
                finish();
                break;

            case R.id.img_public_head_right_search://搜索
                Intent search = new Intent();
                search.setClass(PbHQPaiXuActivity.this, PbStockSearchActivity.class);
                startActivity(search);
                break;
        }
    }

    /**
     * 过滤码表中的数据
     * @param pageType
     * @param tables
     */
    private void filterStocksByTables(int pageType, ArrayList<PbNameTable> tables) {
        // Refills stockItems from several tables, keeping the rows accepted by
        // PbDataTools.isFundRecord. A null list returns before clearing, so the previous rows
        // stay; null tables inside the list are skipped.
        if (tables == null) {
            return;
        }

        stockItems.clear();

        if (tables != null) {
            //过滤需要显示的码表数据
            for (int i=0,tCount = tables.size(); i < tCount; i++) {
                PbNameTable t = tables.get(i);
                if (t == null) {
                    continue;
                }

                for (int j=0,nCount = t.mCodeTableList.size(); j<nCount; j++) {
                    // A throwaway record with market, contract and group flag exists only to feed
                    // the isFundRecord test.
                    PbStockRecord record = new PbStockRecord();
                    PbNameTableItem data = t.mCodeTableList.get(j);
                    record.MarketID = data.MarketID;
                    record.ContractID = data.ContractID;
                    record.GroupFlag = data.GroupFlag;
                    if (PbDataTools.isFundRecord(record)) {
                        stockItems.add(data);
                    }
                }
            }
            listAdapter.notifyDataSetChanged();

        }
    }

    /**
     * 过滤码表中的数据
     * @param pageType
     * @param table
     */
    private void filterStocksByTable(int pageType, PbNameTable table) {
        // Single-table version of filterStocksByTables with the same filter; a null table leaves
        // stockItems untouched.
        if (table == null) {
            return;
        }
        stockItems.clear();

        //过滤需要显示的码表数据
        for (int j=0,nCount = table.mCodeTableList.size(); j<nCount; j++) {
            PbStockRecord record = new PbStockRecord();
            PbNameTableItem data = table.mCodeTableList.get(j);
            record.MarketID = data.MarketID;
            record.ContractID = data.ContractID;
            record.GroupFlag = data.GroupFlag;
            if (PbDataTools.isFundRecord(record)) {
                stockItems.add(data);
            }
        }

        listAdapter.notifyDataSetChanged();

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            uiHandler = mHandler;
            subscribeHQ(null);//订阅行情
            requestZQStockInfo(stockItems, null);
        } else if (scrollState== AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            uiHandler = null;
        }
    }


    /**
     * 给标题设置右侧图标
     *
     * @param id
     * @param tv
     */
    public void setDrawable(int id, TextView tv) {
        // Drawables need bounds before setCompoundDrawables, which draws them at those bounds;
        // here the bounds are the drawable's minimum size.
        Drawable nav_up = getResources().getDrawable(id);
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        tv.setCompoundDrawables(null, null, nav_up, null);
    }

    /**
     * Advances one column's sort state and resets every other column to sortNone with the default
     * icon. Page 8 sorts by group rules through requestSortByGroup; other pages send their current
     * rows through requestGeneralData. Returning to sortNone reloads the unsorted list. Requires
     * sortViews, which initTitleViews builds.
     */
    public void sortFieldById(int position, TextView tv) {

        int count = sortViews.length;
        for(int i=0;i<count;i++){
            if(position!=i){
                sortStates[i] = sortNone;
                Drawable nav_up=getResources().getDrawable(R.drawable.pb_self_xiala);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                sortViews[i].setCompoundDrawables(null, null, nav_up, null);
            }
        }
        // A fresh column is seeded with 4 so that the shift below lands on ascending (2); an
        // already sorted column moves on to 1 (descending) or 0 (none).
        if(sortStates[position] == sortNone){
            sortStates[position] = sortInitialState;
            setDrawable(R.drawable.pb_self_xiala,tv);
        }

        sortStates[position] = sortStates[position] >> 1;
        if(sortStates[position] == sortAscending){
            setDrawable(R.drawable.pb_zx_img_zdf,tv);
            if(pageType==8){
                requestSortByGroup(0, sortFieldIds[position]);
                // The order changes only when mHandler handles the reply; this notify redraws the
                // current order.
                listAdapter.notifyDataSetChanged();
            }else {
                requestGeneralData(0, sortFieldIds[position]);
            }
        }else if(sortStates[position] == sortDescending){
            setDrawable(R.drawable.pb_zx_img_zdf_jiangxu,tv);
            if(pageType==8){
                requestSortByGroup(1, sortFieldIds[position]);
                listAdapter.notifyDataSetChanged();
            }else {
                requestGeneralData(1, sortFieldIds[position]);
            }
        }else if(sortStates[position] == sortNone){
            setDrawable(R.drawable.pb_self_xiala,tv);
            // Other pages reload through initPageData. Page 8 reloads its rule rows directly and
            // resubscribes, because initPageData's page 8 branch would run the initial sort again.
            if(pageType!=8){
                initPageData();
            }else{
                stockItems.clear();
                ArrayList<PbNameTableItem> tData = loadGeGuData();
                if (tData != null) {
                    stockItems.addAll(tData);
                }
                subscribeHQ(null);//订阅行情
                requestZQStockInfo(stockItems,null);//请求基础数据
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 请求排序
     *
     * @param sortDir 0，1 上下
     * @param type    字段id
     */
    public void requestGeneralData(int sortDir, int type) {

        // Asks for a ranking of every row now in stockItems, not just the window, as {"2":
        // direction, "3": field, "4": [{"5": market, "6": contract}...]}. The request is sent as
        // function 30, and the returned code is stored in mRequestCode[1] for mHandler to match.
        if (objHQ == null) {
            objHQ = new PbModuleObject();
        }
        if (objHQ.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, objHQ);
        }
        if (objHQ.mModuleObj != null) {

            PbJSONArray array = new PbJSONArray();
            PbJSONObject jsonObject = new PbJSONObject();

            jsonObject.put("2", PbSTD.IntToString(sortDir), false);
            jsonObject.put("3", PbSTD.IntToString(type), false);

            for (int i=0,size = stockItems.size(); i < size; i++) {
                PbNameTableItem item = stockItems.get(i);

                PbJSONObject json = new PbJSONObject();
                json.put("5", PbSTD.IntToString(item.MarketID), false);
                json.put("6", item.ContractID, false);

                array.add(json.getString());
            }

            jsonObject.put("4", array.getString(), true);
            String requetData = jsonObject.toJSONString();

            if (objHQ.mModuleObj != null) {
                int failed = ((PbHQService) objHQ.mModuleObj).HQQueryGeneralData(mRequestSessionId, mReceiverId,
                        30, requetData);
                mRequestCode[1] = failed;
            }
        }
    }

    @Override
    public void onMenuItemClick(int id) {

        if (tMenuWindow != null && tMenuWindow.isShowing()) {
            tMenuWindow.dismiss();
        }

        switch (id) {
            case 100:
                // onItemLongClick sets isExist. The self-stock list is searched for the same
                // contract (ignoring case) and market to find the index to delete; a non-negative
                // result from delSelfStock counts as success.
                if (isExist) {
                    //从自选中删除该股票;
                    int count = PbSelfStockManager.getInstance().getSelfStockNum();//得到自选的总数量
                    int add = -1;
                    for (int i = 0; i < count; i++) {
                        PbCodeInfo tInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                        if (tInfo != null) {
                            if (tCurrentClickCodeInfo.ContractID.equalsIgnoreCase(tInfo.ContractID)
                                    && tCurrentClickCodeInfo.MarketID == tInfo.MarketID) {
                                add = i;
                                break;
                            }
                        }
                    }
                    PbCodeInfo tCodeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(add);
                    int nRet = PbSelfStockManager.getInstance().delSelfStock(mRequestSessionId, mReceiverId, "3", tCodeInfo);

                    if (nRet >= 0) {
                        isExist = false;
                        Toast.makeText(this, "该自选已删除！", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    //新增该股票到自选中
                    ArrayList<PbCodeInfo> tCodeInfoArray = new ArrayList<PbCodeInfo>(1);
                    tCodeInfoArray.add(tCurrentClickCodeInfo);

                    // Result codes: a non-negative value means added, -1 means already present and
                    // -2 means the list is full; any other negative value shows no message.
                    int nRequest = PbSelfStockManager.getInstance().addSelfStock(mRequestSessionId, mReceiverId, "3", tCodeInfoArray);
                    if (nRequest >= 0) {
                        isExist = true;
                        Toast.makeText(this, "已添加到自选！", Toast.LENGTH_SHORT).show();
                    } else if (nRequest == -1) {
                        Toast.makeText(this, "自选已存在！", Toast.LENGTH_SHORT).show();
                    } else if (nRequest == -2) {
                        Toast.makeText(this, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case 101:
                // Buying and selling first require registration when the cloud token is missing
                // and the check for "802000" asks for it. Otherwise the cached quote is loaded and
                // a dialog opens, buy for 101 and sell for 102, only for market and group
                // combinations accepted by isGroup20To33Or202Or205.
                if (PbRegisterManager.getInstance().isCloudTokenMissing() && (PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false))) {
                    PbRegisterManager.getInstance().openRegisterPage(false);
                } else {
                    PbStockRecord tHQRecord = new PbStockRecord();
                    PbHQDataManager.getInstance().getHQData(tHQRecord, tCurrentClickCodeInfo.MarketID, tCurrentClickCodeInfo.ContractID, false);
                    if (PbDataTools.isGroup20To33Or202Or205(tCurrentClickCodeInfo.MarketID, tCurrentClickCodeInfo.GroupFlag)) {
                        PbQuickTradeManager.getInstance().showTradeDialogWithPage(true, tHQRecord, 802101);
                    }
                }
                break;

            case 102:
                if (PbRegisterManager.getInstance().isCloudTokenMissing() && (PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false))) {
                    PbRegisterManager.getInstance().openRegisterPage(false);
                } else {
                    PbStockRecord tHQRecord = new PbStockRecord();
                    PbHQDataManager.getInstance().getHQData(tHQRecord, tCurrentClickCodeInfo.MarketID, tCurrentClickCodeInfo.ContractID, false);
                    if (PbDataTools.isGroup20To33Or202Or205(tCurrentClickCodeInfo.MarketID, tCurrentClickCodeInfo.GroupFlag)) {
                        PbQuickTradeManager.getInstance().showTradeDialogWithPage(false, tHQRecord, 802102);

                    }
                }
                break;
        }
    }



    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (stockItems == null || stockItems.isEmpty()) {
            return false;
        }

        // The empty case already returned, so this condition is always true and list position p
        // maps to index p - 1. For example, position 3 maps to index 2, the same one-row offset
        // used in mHandler.
        int currentStockOrder = (stockItems.size() >= 1) ? (position - 1) : position;
        PbNameTableItem tNameTableItem = stockItems.get(currentStockOrder);
        if (tNameTableItem == null) {
            return false;
        } else {
            // Copies the row into the shared code info that onMenuItemClick reads later.
            tCurrentClickCodeInfo.ContractID = tNameTableItem.ContractID;
            tCurrentClickCodeInfo.ContractName = tNameTableItem.ContractName;
            tCurrentClickCodeInfo.MarketID = tNameTableItem.MarketID;
            tCurrentClickCodeInfo.GroupFlag = tNameTableItem.GroupFlag;
            tCurrentClickCodeInfo.GroupOffset = tNameTableItem.GroupOffset;

            if (tMenuWindow == null) {
                tMenuWindow = new PbQuickTradeMenuWindow(this, items);
                tMenuWindow.setMenuClickCallback(this);
            }
            // 点击窗口外部可关闭
            tMenuWindow.setOutsideTouchable(true);

            // Items 1 and 2 are relabelled on every long press; item 0 reads remove or add
            // depending on whether the stock is already a self stock.
            tMenuWindow.setItemText(1, "买入");
            tMenuWindow.setItemText(2, "卖出");

            //判断是否自选，然后设置菜单文字
            isExist = PbSelfStockManager.getInstance().isStockExist(tCurrentClickCodeInfo.ContractID, tCurrentClickCodeInfo.MarketID);
            if (isExist) {
                tMenuWindow.setItemText(0, "删自选");
            } else {
                tMenuWindow.setItemText(0, "加自选");
            }

            //部分品种禁用快买快卖
            if (PbDataTools.isGroup10Or120(tCurrentClickCodeInfo.MarketID, tCurrentClickCodeInfo.GroupFlag) || PbDataTools.isSpecialMarketOrGroup200(tCurrentClickCodeInfo.MarketID, tCurrentClickCodeInfo.GroupFlag)) {
                tMenuWindow.setItemEnabled(101, false);
                tMenuWindow.setItemEnabled(102, false);
            } else {
                tMenuWindow.setItemEnabled(101, true);
                tMenuWindow.setItemEnabled(102, true);
            }
            int[] location = new int[2];
            // 获取点击控件的坐标
            view.getLocationOnScreen(location);
            // horizontal holds the row's screen y. The menu is placed one row height above it plus
            // 5 px; for example, top 800 and height 120 give y 685. Returning true consumes the
            // long press.
            int horizontal = location[1];

            tMenuWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, 0, horizontal - view.getHeight() + 5);

            return true;
        }
    }
}
