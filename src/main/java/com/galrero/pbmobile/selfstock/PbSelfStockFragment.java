/*
 * Shows the user's self-stock list as a quote table that scrolls sideways, under a marquee of
 * index quotes, with sorting by column, a quick-trade menu on long press and live quote
 * subscription. Whenever the page becomes visible, reloadSelfStock rebuilds displayItems from
 * PbSelfStockManager through loadSelfStockList, subscribes the rows near the viewport through
 * subscribeHQ and syncs the stored list. Quote pushes and trade replies arrive in handler5, which
 * redraws the visible rows through refreshVisibleQuotes or reloads the whole list. displayItems,
 * originalItems and the sort keys are static, so every instance shares the shown order and the
 * unsorted copy that cancelling a sort restores.
 */
package com.galrero.pbmobile.selfstock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbMarqueeView;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbQuickTradeMenuItem;
import com.galrero.pbmobile.customui.PbQuickTradeMenuWindow;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.stockdetail.PbKLinePopWindowAdapter;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Acts as the click target for the title buttons and header cells, the long-click target for rows,
 * the start-up query callback, the scroll observer that drives the edge arrows, and the receiver
 * of quick-trade menu clicks.
 */
public class PbSelfStockFragment extends PbBaseFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, PbStartupDataQuery.AllHQQueryReturnInterface, PbObserverCHScrollView.ScrollViewListener,
        PbQuickTradeMenuWindow.MenuClickCallback {
    private static final String TAG = "PbSelfStockFragment";

    private View rootView;
    private TextView editText;
    private TextView titleText;
    private ImageView searchIcon;
    private ImageView updateIcon;
    /**
     * Set to 803000 in initView together with moduleId, and passed with moduleId to delSelfStock
     * when a row is deleted from the menu.
     */
    private int reservId;
    /**
     * Starts empty; subscribeHQ fills mModuleObj through queryModule("PbModuleHQ") the first time
     * it finds it null, then casts it to PbHQService to send subscriptions.
     */
    private PbModuleObject hqSubscribeModule;
    private PbModuleObject hqModule;
    private static final int DEFAULT_FIELD_ID = 15;
    private int moduleId;
    /**
     * Searched by containsHQField, which onItemLongClick calls with the row's market id; a match
     * hides the quick buy and quick sell entries.
     */
    public int[] hqFieldIds = {4000, 4001, 5000, 5001, 5002, 5003, 5004, 7000, 8000, 11000, 13000, 13001, 13014, 13015};
    private PbCHScrollView headerScrollView;
    /**
     * True while no column sort is active, so the left title button opens the edit page; false
     * while sorted, so the same button reads "取消排序" and restores the unsorted order.
     */
    private boolean editMode;
    /**
     * Set after the title button cancels a sort; the next header click then starts that column at
     * descending state 2 instead of continuing its old cycle.
     */
    private boolean resetSortOnNextClick = false;
    private DisplayMetrics mDisplayMetrics;

    public void setSortIconState(int sortIconState) {
        this.sortIconState = sortIconState;
    }

    /**
     * Both keys are static, so a sort chosen in one instance stays active for the next one until
     * initHeaderColumns or a cancel resets them to SORT_KEY_NONE.
     */
    private static int sortIconState = PbSelfStockFragment.SORT_KEY_NONE;
    private static int sortOrder = PbSelfStockFragment.SORT_KEY_NONE;

    private TextView addStockText;
    private View headerView;
    /**
     * Passed by reference to the list adapter, so every load and sort clears and refills this same
     * list in place and then calls notifyDataSetChanged; assigning a new list would leave the
     * adapter showing the old one.
     */
    private static ArrayList<PbNameTableItem> displayItems;//用来显示的自选列表
    /**
     * Set after visits to the search or edit pages, where the list may change without changing its
     * size; the next startPageMonitor then recopies originalItems even when the sizes match.
     */
    private static Boolean forceRefresh = false;//是否强制更新原始列表的拷贝

    private PbTListView listView;
    private PbTOfferSelfHQRightListAdapter listAdapter;

    private int[] columnIds;
    private int[] sortFieldIds;
    private int[] sortStates;

    private PbOnSelfFragmentListener listener;
    private PbMoreKLinePopWindow klinePopWindow;
    private PbKLinePopWindowAdapter klinePopAdapter;
    /**
     * Saved by startPageMonitor before sorting and copied back into displayItems whenever a sort
     * is cancelled or the header columns are rebuilt.
     */
    private static ArrayList<PbNameTableItem> originalItems;//用来记录所有自选列表,方便恢复顺序
    private ArrayList<PbCodeInfo> selfStockCodes;
    /**
     * Set from different lists in different places: loadSelfStockList stores the count of all
     * self-stock codes before the market filter, while resetListPosition and refreshVisibleQuotes
     * store the size of displayItems.
     */
    private int stockCount = 0;
    /**
     * Window of displayItems indices that subscribeHQ subscribes, updated by the list's scroll
     * listener; lastVisible is exclusive and starts at 20 before any scroll event.
     */
    private int firstVisible = 0;
    private int lastVisible = 20;

    /**
     * Parallel arrays: loadSelfStockList filters rows by the tab id in currentMarketTab, where 100
     * keeps every row and 101 to 106 each keep rows that match one PbDataTools market test.
     */
    private String[] marketTabNames = {"全部", "股票", "期货", "期权", "现货", "贵金属", "外汇",};
    private int[] marketTabIds = {100, 101, 102, 103, 104, 105, 106};
    private int currentMarketTab = marketTabIds[0];

    /**
     * Parallel arrays read by index in initMenu, so the fourth label "询价" gets id 105 and the
     * fifth and sixth get 103 and 104; onMenuItemClick and onItemLongClick refer to the entries by
     * these ids.
     */
    private static final String[] MENU_LABELS = {"删自选", "快买", "快卖", "询价", "预警", "条件单"};
    private static final int[] MENU_ITEM_IDS = {100, 101, 102, 105, 103, 104};
    private PbQuickTradeMenuWindow menuWindow;
    private ArrayList<PbQuickTradeMenuItem> menuItems;
    /**
     * Row index in displayItems saved by onItemLongClick after removing the header offset, and
     * read by onMenuItemClick to fetch the row from the adapter.
     */
    private int selectedPosition = -1;
    /**
     * Per-column click states kept in sortStates: 0 is unsorted, 2 descending, 1 ascending, and 4
     * is the start value that one right shift turns into 2.
     */
    private int SORT_OFF = 0;
    private int SORT_DESC_STATE = 2;
    private int SORT_ASC_STATE = 1;
    private int SORT_CYCLE_START = 4;
    public boolean isSorted = false;

    /**
     * SORT_KEY_* values go into sortIconState and sortOrder, while SORT_DESCENDING and
     * SORT_ASCENDING go only into sortOrder and choose the comparator direction in
     * startPageMonitor.
     */
    private static final int SORT_KEY_DESC = 10;
    private static final int SORT_KEY_ASC = 11;
    private static final int SORT_KEY_NONE = 12;
    private static final int SORT_DESCENDING = 13;
    private static final int SORT_ASCENDING = 14;
    /**
     * Column id read by the comparator's switch; onSortHeaderClicked copies it from sortFieldIds
     * for the clicked column.
     */
    private int sortFieldId = 5; // 排序字段id

    private ArrayList<PbCodeInfo> indexList;//跑马灯显示的指数
    private PbMarqueeView marqueeView;//跑马灯

    /**
     * The init calls run in this order on purpose: initMenu creates the static displayItems that
     * initListView hands to the adapter, initHeaderColumns needs the arrows found by
     * initTitleViews, and initMarquee fills indexList, which subscribeHQ later iterates.
     */
    @Override
    public View createContentView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.pb_mystock_fragment, null);
        pageId = 803000;
        // Quote and trade messages for page 803000 reach handler5; reOnDismissListener restores
        // these two values after a quick-trade dialog has taken the page over.
        handler = handler5;

        initMenu();
        initTitleViews();
        initHeaderColumns();//依赖：title的设置和两个arrow
        initListView();
        initMarquee();

        return rootView;
    }

    @Override
    public void initView() {
        super.initView();
        // Puts the title button in edit mode, and creates the two module holders and the code list
        // that subscribeHQ and loadSelfStockList fill later.
        editMode = true;
        moduleId = 803000;
        reservId = 803000;
        hqModule = new PbModuleObject();
        hqSubscribeModule = new PbModuleObject();
        selfStockCodes = new ArrayList<>();
    }

    /**
     * Refreshes the list on resume only when isHidden() is false.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!isHidden()) {
            reloadSelfStock();
        }
    }

    /**
     * Runs on resume and whenever the fragment is shown again. It rebuilds columns and adapter
     * only when the stored title settings changed, scrolls the list to the top, resets the tab to
     * "all", reloads rows, subscribes the rows near the top, queries bound accounts for the
     * adapter and syncs the self-stock list.
     */
    private void reloadSelfStock() {
        // Resets the host's linked horizontal scroll views to the start and hides the left arrow
        // to match.
        if (listener != null) {
            listener.resetToPosSelf();
            leftArrow.setVisibility(View.INVISIBLE);
        }
        // The listener for page 803000 is looked up again on each reload and handed to the list
        // view.
        listView.setPbUIListener(PbUIManager.getInstance().getUIListener(pageId));

        //判断是否需要刷新tab标题
        if (isTitleSettingChanged()) {
            // A new adapter is needed because the row layout is loaded from the title settings in
            // loadTitleSettings; scrolling the header back to x = 0 keeps it aligned with the new
            // rows.
            initHeaderColumns();
            initListAdapter();
            headerScrollView.scrollTo(0, 0);
        }

        // resetListPosition uses the size from the previous load; refreshListView then reloads
        // displayItems and notifies the adapter again.
        resetListPosition();
        currentMarketTab = marketTabIds[0];
        refreshListView();
        subscribeHQ(false);
        queryBindAccounts();
        PbSelfStockManager.getInstance().sycSelfStock(-1, -1);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            reloadSelfStock();
        } else {
            // The list is synced with (-1, -1) when the page is hidden, the same call made on
            // pause and on each reload.
            PbSelfStockManager.getInstance().sycSelfStock(-1, -1);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PbSelfStockManager.getInstance().sycSelfStock(-1, -1);

    }

    //菜单初始化
    private void initMenu() {
        // displayItems is static, so it is created only by the first instance and reused after
        // that.
        if (displayItems == null)
            displayItems = new ArrayList<PbNameTableItem>();

        mDisplayMetrics = PbViewTools.getDisplayMetrics(activity);
        menuItems = new ArrayList<>(MENU_LABELS.length);

        for (int i = 0; i < MENU_LABELS.length && i < MENU_ITEM_IDS.length; i++) {
            PbQuickTradeMenuItem item = new PbQuickTradeMenuItem();
            item.title = MENU_LABELS[i];
            item.iconId = R.drawable.pb_quick_trade_btn_selector;
            item.menuId = MENU_ITEM_IDS[i];
            item.textColor = activity.getResources().getColor(R.color.pb_color15);
            item.textSize = PbViewTools.pxToSp(activity, activity
                    .getResources().getDimension(R.dimen.pb_font_13));
            menuItems.add(item);
        }

        menuWindow = new PbQuickTradeMenuWindow(activity, menuItems);
        menuWindow.setMenuClickCallback(this);
    }

    //title初始化
    private void initTitleViews() {
        editText = (TextView) rootView.findViewById(R.id.tv_public_head_left);
        titleText = (TextView) rootView.findViewById(R.id.tv_public_head_middle_name);
        searchIcon = (ImageView) rootView.findViewById(R.id.img_public_head_right_search);
        updateIcon = (ImageView) rootView.findViewById(R.id.img_public_head_right_update);

        editText.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        searchIcon.setVisibility(View.VISIBLE);
        updateIcon.setVisibility(View.VISIBLE);
        updateIcon.setOnClickListener(this);
        updateIcon.setVisibility(View.GONE);
        editText.setText(R.string.IDS_BianJi);
        editText.setOnClickListener(this);
        titleText.setText(R.string.IDS_ZiXuan);
        searchIcon.setOnClickListener(this);

        leftArrow = (ImageView) rootView.findViewById(R.id.pb_market_left_arrow);
        rightArrow = (ImageView) rootView.findViewById(R.id.pb_market_right_arrow);

        addStockText = (TextView) rootView.findViewById(R.id.tv_pb_mystock_add);
        addStockText.setOnClickListener(this);
    }

    //----------------------以下是column初始化-------------
    private ArrayList<PbMyTitleSetting> titleSettings;

    private ImageView leftArrow;
    private ImageView rightArrow;
    private TextView[] headerViews;

    /**
     * Reports a change when no settings have been stored yet, when the counts differ, or when any
     * pair at the same index fails isEQuqla; the loop stops at the first mismatch.
     */
    private boolean isTitleSettingChanged() {
        ArrayList<PbMyTitleSetting> titleSettings_DZ = PbGlobalData.getInstance().getSELFTitleSettingArray_DZ();
        boolean isChanged = false;
        if (titleSettings != null && titleSettings.size() == titleSettings_DZ.size()) {
            for (int i = 0; i < titleSettings_DZ.size(); i++) {
                boolean isEQual = titleSettings_DZ.get(i).isEQuqla(titleSettings.get(i));
                if (!isEQual) {
                    isChanged = true;
                    break;
                }
            }
        } else {
            isChanged = true;
        }

        return isChanged;
    }

    /**
     * Rebuilds the header from the current title settings: column i of the settings lands in view
     * item(i + 2), gets width 2/9 of the screen, a neutral sort icon, its sort field id and state
     * 0. It then drops any active sort and restores the saved unsorted order.
     */
    private void initHeaderColumns() {
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.hv_head);
        titleSettings = PbGlobalData.getInstance().getSELFTitleSettingArray_DZ();
        headerViews = new TextView[titleSettings.size()];
        sortFieldIds = new int[titleSettings.size()];
        sortStates = new int[titleSettings.size()];

        leftArrow.setVisibility(View.INVISIBLE);
        // item1 takes 3/9 of the screen and each other column 2/9, so three columns fill exactly
        // 3/9 + 6/9 = the full width; only a fourth column overflows and needs the right arrow.
        if (titleSettings.size() > 3) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
        }

        //对于之前显示了，但之后需要隐藏的那一个，需要进行隐藏
        for (int i = 1; i < 51; i++) {
            String id = String.format("item%d", i + 1);
            int resID = getResources().getIdentifier(
                    id, "id", activity.getPackageName());
            TextView headerView = (TextView) linearLayout.findViewById(resID);
            headerView.setVisibility(View.GONE);
        }

        int columnNum = 1;
        // columnNum starts at 1 so the first setting maps to view item2 and array slot 0; with 5
        // settings item2 to item6 become slots 0 to 4.
        for (PbMyTitleSetting ts : titleSettings) {
            String id = String.format("item%d", columnNum + 1);
            int resID = getResources().getIdentifier(
                    id, "id", activity.getPackageName());
            TextView headerView = (TextView) linearLayout.findViewById(resID);
            String value = ts.name;
            if (value != null && !value.isEmpty()) {
                if (headerView != null) {
                    headerView.setText(value);
                    headerView.setVisibility(View.VISIBLE);
                } else
                    return;
            }
            headerView.getLayoutParams();
            headerView.getLayoutParams().width = mDisplayMetrics.widthPixels * 2 / 9;
            headerView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            headerView.setPadding(0, 0, 20, 0);

            setSortIcon(R.drawable.pb_zx_img_xiala, headerView);
            // The setting's id string becomes the sort field id that the comparator switches on,
            // e.g. id "5" sorts by field 5.
            sortFieldIds[columnNum - 1] = Integer.valueOf(ts.id);
            sortStates[columnNum - 1] = SORT_OFF;
            headerViews[columnNum - 1] = headerView;
            columnNum++;
        }

        // Each header gets its own listener instance, which works out which column was clicked
        // from the view id.
        for (TextView header : headerViews) {
            header.setOnClickListener(new OnNeedSortFieldClickListener());
        }

        // Rebuilding the columns cancels any sort, so the title button returns to edit mode and
        // the unsorted copy is put back when one exists.
        isSorted = false;

        editText.setText("编辑");
        editMode = true;
        sortOrder = SORT_KEY_NONE;
        sortIconState = SORT_KEY_NONE;
        if (originalItems != null) {
            displayItems.clear();
            displayItems.addAll(originalItems);
        }
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    /**
     * Maps a clicked header view to its column by walking item2 to item51 and comparing ids; the
     * match at loop index i is column i, e.g. a click on item4 calls onSortHeaderClicked(2, …).
     */
    class OnNeedSortFieldClickListener implements View.OnClickListener {
        TextView[] view = new TextView[50];

        @Override
        public void onClick(View v) {
            for (int i = 0; i < 50; i++) {
                String id = String.format("item%d", i + 2);
                view[i] = (TextView) rootView.findViewById(activity.getResources().getIdentifier(
                        id, "id", activity.getPackageName()));
                if (v.getId() == view[i].getId()) {
                    onSortHeaderClicked(i, view[i]);
                    break;
                }
            }
        }
    }

    /**
     * Sets the first column to 3/9 and every other header column to 2/9 of the screen width,
     * skipping ids that the layout lacks. The host listener is dereferenced here, so this needs
     * onAttach to have stored an activity that implements PbOnSelfFragmentListener.
     */
    private void adjustHeaderWidths() {
        headerScrollView = (PbCHScrollView) rootView.findViewById(R.id.horizontalScrollView_qh);
        headerView = rootView.findViewById(R.id.hv_head);

        int displayWidth = PbViewTools.getDisplayMetrics(activity).widthPixels;
        View item1 = rootView.findViewById(R.id.item1);
        ViewGroup.LayoutParams params = item1.getLayoutParams();
        params.width = displayWidth * 3 / 9;
        item1.setLayoutParams(params);

        for (int i = 1; i < 51; i++) {
            String id = String.format("item%d", i + 1);
            int resID = getResources().getIdentifier(
                    id, "id", activity.getPackageName());
            View item = headerView.findViewById(resID);
            if (item == null)
                continue;
            ViewGroup.LayoutParams paramsR = item.getLayoutParams();
            paramsR.width = displayWidth * 2 / 9;
            item.setLayoutParams(paramsR);
        }
        //清除后重新添加表头的横向滑动控件
        listener.clearSelfHScrollView();
        listener.addSelfHScrollView(headerScrollView);
    }

    //--------------------以下是listView的初始化------------------
    private void initListAdapter() {
        if (listView == null)
            listView = (PbTListView) rootView.findViewById(R.id.lv_pb_mystock_listview);

        listAdapter = new PbTOfferSelfHQRightListAdapter(PbMobileApplication.getInstance(), activity.getApplicationContext(), this, displayItems, false, 50, 803000, activity);
        listView.setAdapter(listAdapter);
        listAdapter.loadTitleSettings();

    }

    /**
     * Creates the adapter, shows either the "add stock" prompt or the list depending on
     * stockCount, and wires scrolling, long press and pull-to-refresh. stockCount is still 0 at
     * this point on first creation, so the prompt shows until refreshListView runs.
     */
    private void initListView() {
        initListAdapter();
        if (stockCount <= 0) {
            addStockText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            addStockText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Subscriptions are renewed only when scrolling stops, using the window that
                // onScroll recorded, so a fling does not send one request per frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    subscribeHQ(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // firstVisibleItem counts the refresh header (position 0), so the first row's index
                // in displayItems is one less. lastVisible is exclusive and clamped to
                // stockCount - 1. With an empty list it becomes -1, and subscribeHQ later widens it
                // to firstVisible + 15.
                firstVisible = Math.max(firstVisibleItem - 1, 0);
                lastVisible = firstVisibleItem + visibleItemCount;
                if (lastVisible >= stockCount) {
                    lastVisible = stockCount - 1;
                }
            }
        });
        listView.setOnItemLongClickListener(this);
        listView.setonRefreshListener(refreshListener);
        listView.initRefreshView();

        if (listener != null)
            listener.resetToPosSelf();
        adjustHeaderWidths();
    }

    /**
     * Pull-to-refresh sleeps one second on the AsyncTask's worker thread, resubscribes the visible
     * window, then on the UI thread redraws the list and closes the refresh header.
     */
    private PbTListView.OnRefreshListener refreshListener
            = new PbTListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    subscribeHQ(false);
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
     * indexList is loaded only the first time; the marquee shows these indices, and subscribeHQ
     * adds every one of them to each subscription.
     */
    private void initMarquee() {
        marqueeView = (PbMarqueeView) rootView.findViewById(R.id.ind_pb_mystock_marquee);
        if (indexList == null)
            indexList = PbGlobalData.getInstance().getHSZhiShuArray();
        marqueeView.setCodeList(indexList);
        marqueeView.refresh();
    }
    //----------------------以上是listView及跑马灯的初始化------------------

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_public_head_right_search) {//进入搜索界面
            Intent intent2 = new Intent();
            intent2.setClass(activity, PbStockSearchActivity.class);
            startActivity(intent2);
            // Set so the first sort after returning recopies originalItems even if the list kept
            // its size.
            forceRefresh = true;
        } else if (id == R.id.img_public_head_right_update) {//手动刷新
            subscribeHQ(false);
        } else if (id == R.id.tv_public_head_left) {//编辑或取消排序
            if (editMode) {
                Intent intent = new Intent();
                PbUICommand UICmd = new PbUICommand(803001, activity, intent, false);
                PbUIManager.getInstance().execUICommand(UICmd);
                forceRefresh = true;
            } else if (!editMode) {
                editMode = true;
                editText.setText("编辑");
                sortOrder = SORT_KEY_NONE;
                Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                if (sortedHeaderView != null)
                    sortedHeaderView.setCompoundDrawables(null, null, drawable, null);

                isSorted = false;
                sortOrder = SORT_KEY_NONE;
                sortIconState = SORT_KEY_NONE;
                if (originalItems != null) {
                    displayItems.clear();
                    displayItems.addAll(originalItems);
                    listAdapter.notifyDataSetChanged();
                }
                resetSortOnNextClick = true;
            }
        } else if (id == R.id.tv_pb_mystock_add) {//进入搜索界面
            Intent intent = new Intent();
            intent.setClass(activity, PbStockSearchActivity.class);
            startActivity(intent);
            forceRefresh = true;
        }
    }

    //账号查询，将结果分发并显示到列表的各个row中去
    private void queryBindAccounts() {

        PbBindAccountManager.getInstance().queryConditionCodes(new PbBindAccountManager.OnQueryInterface() {
            @Override
            public void onSuccess(List<Object> list) {
                if (list != null && listAdapter != null) {
                    listAdapter.updateSelectedCodes(list);
                }
            }

            @Override
            public void onError(Throwable ex) {
                if (ex.getMessage() != null) {
                    PbLog.e(ex.getMessage());
                }
            }
        });
    }


    private String stripUnits(String str) {
        String delete1= "万";
        String delete2= "亿";
        String delete3= "%";
        String delete4= "-";
        if (str.contains(delete1)) {
            str.replace(delete1, "0000");
        } else if (str.contains(delete2)) {
            str.replace(delete2, "00000000");
        } else if (str.contains(delete3)) {
            str.replace(delete3, "");
        } else if (str.contains(delete4)) {
            str.replace(delete4, "");
        }
        return str;
    }

    /**
     * Reloads displayItems and then chooses between the empty prompt and the list by stockCount,
     * which counts all self-stock codes rather than only the rows that pass the market filter.
     */
    private void refreshListView() {
        loadSelfStockList();
        if (stockCount <= 0) {
            addStockText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            addStockText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scrolls the list to the first row and redraws it; onAllHQQueryReturn also calls this once
     * the start-up quote queries have returned.
     */
    private void resetListPosition() {
        stockCount = displayItems.size();
        listView.setSelection(0);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Rebinds only the rows on screen. start is the list's first visible position and end stops at
     * childCount + start + 1 or the list size; each row is drawn into child view index + 1 − first
     * visible position, the +1 skipping the refresh header. For example, with first position 3, 6
     * children and 20 items, indices 3 to 9 are checked and index 3 lands in child 1.
     */
    private void refreshVisibleQuotes(boolean forceUpdate) {
        stockCount = displayItems.size();
        int start = Math.max(listView.getFirstVisiblePosition(), 0);
        int end = Math.min(listView.getChildCount() + start + 1, displayItems
                .size());
        for (int index = start; index < end; index++) {
            final PbNameTableItem nameTableItem = displayItems.get(index);
            if (nameTableItem == null) {
                continue;
            }
            PbStockRecord stockRecord = new PbStockRecord();

            // The record comes from one of three quote stores, chosen by the same market tests
            // that subscribeHQ and the comparator use.
            if (PbDataTools.isOptionTypeA(nameTableItem.MarketID)) {
                PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord,
                        nameTableItem.MarketID, nameTableItem.ContractID, true);
            } else if (PbDataTools.isGroup110OrQQHQMarket(nameTableItem.MarketID, nameTableItem.GroupFlag)) {
                PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord,
                        nameTableItem.MarketID, nameTableItem.ContractID, true);
            } else {
                PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord,
                        nameTableItem.MarketID, nameTableItem.ContractID, true);
            }

            // A row is redrawn only when its quote record reports a fresh update, unless
            // forceUpdate asks for every row in range.
            if ((stockRecord.HQRecord != null && stockRecord.HQRecord.isbNewUpdated()) || forceUpdate) {
                View view = listView.getChildAt(index + 1 -
                        listView.getFirstVisiblePosition());
                listAdapter.getView(index, view, listView);
            }
        }
    }

    /**
     * Rebuilds displayItems from PbSelfStockManager's list: each code is resolved through its
     * market's name table, codes without a name table are skipped, and currentMarketTab decides
     * which items are kept. An active sort is then applied again before the adapter is notified.
     */
    private void loadSelfStockList() {

        if (selfStockCodes == null)
            selfStockCodes = new ArrayList<>();
        selfStockCodes.clear();
        ArrayList<PbCodeInfo> stocks = PbSelfStockManager.getInstance().getSelfStockList();
        if (stocks != null && stocks.size() > 0)
            selfStockCodes.addAll(stocks);

        // This count covers every code, including ones that the name-table check or the market
        // filter drop below.
        stockCount = selfStockCodes.size();

        // The list is cleared and refilled in place because the adapter holds this exact list
        // object.
        displayItems.clear();
        for (int i = 0; i < stockCount; i++) {
            PbCodeInfo selfStock = selfStockCodes.get(i);
            if (selfStock == null)
                continue;

            PbNameTable nameTable = PbHQDataManager.getInstance().
                    getNameTable(selfStock.MarketID);
            if (nameTable == null)
                continue;
            PbNameTableItem item = new PbNameTableItem();
            nameTable.getItemData(item, selfStock.MarketID,
                    selfStock.ContractID);
            // Tab 100 and any unknown tab id keep every item; the other tabs each keep items that
            // pass one PbDataTools test, and tab 102 accepts either of two tests.
            switch (currentMarketTab) {
                case 100:
                    displayItems.add(item);
                    break;
                case 101:
                    if (PbDataTools.isGroup20To33Or202Or205(item.MarketID, item.GroupFlag))
                        displayItems.add(item);
                    break;
                case 102:
                    if (PbDataTools.isGroup100To102(item.MarketID, item.GroupFlag) || PbDataTools.isGroup110OrQQHQMarket(item.MarketID, item.GroupFlag))
                        displayItems.add(item);
                    break;
                case 103:
                    if (PbDataTools.isOptionTypeA(item.MarketID))
                        displayItems.add(item);
                    break;
                case 104:
                    if (PbDataTools.isXHGPMarketOrGroup204(item.MarketID, item.GroupFlag))
                        displayItems.add(item);
                    break;
                case 105:
                    if (PbDataTools.isTradeType7Market(item.MarketID, item.GroupFlag))
                        displayItems.add(item);
                    break;
                case 106:
                    if (PbDataTools.isGroup201(item.MarketID, item.GroupFlag))
                        displayItems.add(item);
                    break;
                default:
                    displayItems.add(item);
                    break;
            }

        }

        // With a sort active, startPageMonitor saves a new unsorted copy if the row count changed,
        // then sorts the fresh rows by the current column.
        if (sortOrder != SORT_KEY_NONE) {
            startPageMonitor();
        }
        listAdapter.notifyDataSetChanged();
    }

    //订阅时对展示出来的全部品种进行订阅
    private void subscribeHQ(boolean subscribeAll) {

        if (hqSubscribeModule == null)
            hqSubscribeModule = new PbModuleObject();

        // The HQ module is looked up on first use only; if the lookup leaves mModuleObj null,
        // nothing is sent.
        if (hqSubscribeModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule(
                    "PbModuleHQ", 0, hqSubscribeModule);
        }

        if (hqSubscribeModule.mModuleObj != null) {
            PbJSONArray subCodes = new PbJSONArray();
            if (!subscribeAll) {
                // Widens a short window to at least 15 rows, e.g. firstVisible 4 and lastVisible 9
                // becomes rows 4 to 18, and an empty-list value of -1 becomes firstVisible + 15;
                // the loop bound on displayItems.size() then cuts it to the real list.
                if (lastVisible < firstVisible + 15) {
                    lastVisible = firstVisible + 15;
                }
                for (int index = firstVisible; index < displayItems.size()
                        && index < lastVisible; index++) {
                    PbNameTableItem nameTableItem = displayItems.get(index);
                    if (nameTableItem != null) {
                        // For option rows the underlying is added only when the option's record is
                        // found and carries OptionRecord data, and searchBiaoDi finds the
                        // underlying from OptionRecord's StockMarket and StockCode.
                        if (PbDataTools.isOptionTypeA(nameTableItem.MarketID)) {
                            PbStockRecord stockRecord = new PbStockRecord();
                            boolean ret = PbHQDataManager.getInstance()
                                    .getHQData_QQ().getData(stockRecord,
                                            nameTableItem.MarketID, nameTableItem.ContractID, false);
                            //返回数据存在时才对标的进行订阅
                            if (ret && stockRecord != null
                                    && stockRecord.OptionRecord != null) {
                                PbStockRecord stockRecord2 = new PbStockRecord();
                                ret = PbHQDataManager.getInstance().getHQData_QQ()
                                        .searchBiaoDi(stockRecord2, stockRecord.OptionRecord.StockMarket,
                                                stockRecord.OptionRecord.StockCode);
                                if (ret) {
                                    PbJSONObject subCode = new PbJSONObject();
                                    subCode.put("2", PbSTD.IntToString(stockRecord2.MarketID), false);
                                    subCode.put("3", stockRecord2.ContractID, false);
                                    subCodes.add(subCode.getString());
                                }
                            }
                        } else if (PbDataTools.isGroup110OrQQHQMarket(nameTableItem.MarketID, nameTableItem.GroupFlag)) {
                            PbStockRecord stockRecord = new PbStockRecord();
                            boolean ret = PbHQDataManager.getInstance()
                                    .getHQData_QHQQ().getData(stockRecord,
                                            nameTableItem.MarketID, nameTableItem.ContractID, false);
                            //返回数据存在时才对标的进行订阅
                            if (ret && stockRecord != null
                                    && stockRecord.OptionRecord != null) {
                                PbStockRecord stockRecord2 = new PbStockRecord();
                                ret = PbHQDataManager.getInstance().getHQData_QHQQ()
                                        .searchBiaoDi(stockRecord2, stockRecord.OptionRecord.StockMarket,
                                                stockRecord.OptionRecord.StockCode);
                                if (ret) {
                                    PbJSONObject subCode = new PbJSONObject();
                                    subCode.put("2", PbSTD.IntToString(stockRecord2.MarketID), false);
                                    subCode.put("3", stockRecord2.ContractID, false);
                                    subCodes.add(subCode.getString());
                                }
                            }
                        }
                        //无论哪个市场,标的是否存在,自选中的合约肯定要订阅
                        PbJSONObject subCode = new PbJSONObject();
                        // Added after the underlying, so an option row yields two entries and any
                        // other row one.
                        subCode.put("2", PbSTD.IntToString(nameTableItem.MarketID), false);
                        subCode.put("3", nameTableItem.ContractID, false);
                        subCodes.add(subCode.getString());
                    }
                }
                //对页面顶部跑马灯的指数进行订阅
                for (int index = 0; index < indexList.size(); index++) {
                    // Index entries are added on every call without the visible-window limit, so
                    // the marquee keeps receiving quotes whatever the list shows.
                    PbCodeInfo indexCode = indexList.get(index);
                    if (indexCode != null) {
                        PbJSONObject subCode = new PbJSONObject();
                        subCode.put("2", PbSTD.IntToString(indexCode.MarketID), false);
                        subCode.put("3", indexCode.ContractID, false);
                        subCodes.add(subCode.getString());
                    }
                }
            }

            PbJSONObject jData = new PbJSONObject();
            jData.put("1", subCodes.getString(), true);
            // The array of entry strings is wrapped under key "1" of one object, and its JSON text
            // is the payload of HQSubscribe.
            String jDataStr = jData.toJSONString();

            ((PbHQService) hqSubscribeModule.mModuleObj).HQSubscribe(
                    803000, 803000, 0,
                    jDataStr);
        }

    }

    //----------------------以下是快捷菜单的点击事件-------------------
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // The list's position 0 is the refresh header, so a non-empty list shifts the position
        // down by one to index displayItems.
        if (displayItems.size() >= 1)
            position = position - 1;
        if (menuWindow == null) {
            menuWindow = new PbQuickTradeMenuWindow(activity, menuItems);
            menuWindow.setMenuClickCallback(this);
        }
        menuWindow.setOutsideTouchable(true);
        selectedPosition = position;
        // The menu is tailored only when the index points at a real row; otherwise it is shown
        // with the entries from its previous use.
        if (position < displayItems.size()) {
            PbNameTableItem item = displayItems.get(position);
            // Quick buy and sell are hidden for markets that any of these tests flag, including
            // the trade-type-7 markets other than the one accepted by isMarket3000Group100.
            if (PbDataTools.isSpecialMarketOrGroup200(item.MarketID, item.GroupFlag)
                    || PbDataTools.isGroup10Or120(item.MarketID, item.GroupFlag)
                    || (PbDataTools.isTradeType7Market(item.MarketID, item.GroupFlag) && !PbDataTools.isMarket3000Group100(item.MarketID, item.GroupFlag))
                    || containsHQField(item.MarketID)) {
                menuWindow.setItemVisible(101, false);
                menuWindow.setItemVisible(102, false);
            } else {
                menuWindow.setItemVisible(101, true);
                menuWindow.setItemVisible(102, true);
            }

            //快捷交易菜单文字显示
            if (PbDataTools.isMarket3000Group100(item.MarketID, item.GroupFlag) || PbDataTools.isGroup20To33Or202Or205(item.MarketID, item.GroupFlag)) {
                // Entries at positions 1 and 2 are the quick buy and quick sell labels; two market
                // groups show the plain "买入" and "卖出" instead.
                menuWindow.setItemText(1, "买入");
                menuWindow.setItemText(2, "卖出");
            } else {
                menuWindow.setItemText(1, "快买");
                menuWindow.setItemText(2, "快卖");
            }

            //交易菜单显示
            if (PbDataTools.isGroup110OrQQHQMarket(item.MarketID, item.GroupFlag)) {
                // For rows in the QHQQ store, field 5 of the record decides the set: a zero value
                // hides quick buy and sell, any other value hides the inquiry entry 105. All other
                // markets hide the inquiry entry.
                PbStockRecord stockRecordCP = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecordCP, item.MarketID, item.ContractID, false);
                float fOptionAttribute = PbSTD.StringToValue(PbViewTools.getStringByFieldID(stockRecordCP, 5));
                if (fOptionAttribute == 0) {
                    ArrayList<Integer> hiddenMDs = new ArrayList<Integer>();
                    hiddenMDs.add(101);
                    hiddenMDs.add(102);
                    menuWindow.hideItems(hiddenMDs);
                } else {
                    ArrayList<Integer> hiddenMDs = new ArrayList<Integer>();
                    hiddenMDs.add(105);
                    menuWindow.hideItems(hiddenMDs);
                }
            } else {
                ArrayList<Integer> hiddenMDs = new ArrayList<Integer>();
                hiddenMDs.add(105);
                menuWindow.hideItems(hiddenMDs);
            }

            //条件单菜单选项检测
            boolean enableCYTZ = PbYTZUtils.canTradeByMarketCode(item.MarketID, item.GroupFlag);
            // Alert (103) and condition order (104) entries are enabled only when cloud trade
            // support is reported and the row is a futures or futures-option item; the alert entry
            // stays visible only while PbYTZUtils reports the user as unregistered, and the
            // condition entry only where canTradeByMarketCode allows it.
            if (PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1) && isFuturesItem(item)) {//支持云交易且为期货或期货期权时才显示
                menuWindow.setItemEnabled(103, true);
                menuWindow.setItemEnabled(104, true);
                if (PbYTZUtils.isUnregistered()) {
                    menuWindow.setItemVisible(103, true);
                } else {
                    menuWindow.setItemVisible(103, false);
                }

                if (enableCYTZ) {
                    menuWindow.setItemVisible(104, true);
                } else {
                    menuWindow.setItemVisible(104, false);
                }
            } else {
                menuWindow.setItemEnabled(103, false);
                menuWindow.setItemEnabled(104, false);
            }
        }

        // The menu is placed at the screen left edge, one row height above the pressed row's top
        // plus 5 pixels.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        view.getLocationOnScreen(location);
        int y = location[1];

        menuWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP,
                0, y - view.getHeight() + 5);

        return true;
    }

    /**
     * Accepts rows in the QHQQ option markets or in groups 100 to 102, the same two tests the
     * futures tab uses in loadSelfStockList.
     */
    private boolean isFuturesItem(PbNameTableItem item) {
        return PbDataTools.isGroup110OrQQHQMarket(item.MarketID, item.GroupFlag) || PbDataTools.isGroup100To102(item.MarketID, item.GroupFlag);
    }

    /**
     * Dismisses the menu and acts on the row saved in selectedPosition: 100 deletes it from the
     * self-stock list, 101 and 102 open a buy or sell dialog, 105 starts a quick trade through the
     * QHQQ record, 103 opens the alert page and 104 opens the condition-order page.
     */
    @Override
    public void onMenuItemClick(int menuId) {
        int pos = -1;
        if (menuWindow != null && menuWindow.isShowing()) {
            menuWindow.dismiss();
        }

        PbNameTableItem item;

        PbCodeInfo codeInfo;
        int selfStockNum;
        switch (menuId) {
            // The adapter row is matched against the stored self-stock list by market id and
            // case-insensitive contract id, so deletion uses the manager's own entry at that
            // index; a toast confirms when delSelfStock returns 0 or more.
            case 100:
                selfStockNum = PbSelfStockManager.getInstance().getSelfStockNum();
                item = (PbNameTableItem) listAdapter.getItem(selectedPosition);
                for (int i = 0; i < selfStockNum; i++) {
                    codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                    if (codeInfo != null && item.ContractID.equalsIgnoreCase(codeInfo.ContractID) && item.MarketID == codeInfo.MarketID) {
                        pos = i;
                        break;
                    }
                }
                codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(pos);
                int num = PbSelfStockManager.getInstance().delSelfStock(moduleId, reservId, "3", codeInfo);
                menuWindow.dismiss();
                if (num >= 0) {
                    Toast.makeText(activity, "该自选已删除！", Toast.LENGTH_SHORT).show();
                }
                break;
            case 101:
                // When the cloud token is missing and page 802000 needs a registered login, the
                // register page opens instead of the trade dialog.
                if(PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)){
                    PbRegisterManager.getInstance().openRegisterPage(false);
                    break;
                }
                // The record is filled from the quote store that matches the row's market, with
                // the same three-way choice used elsewhere in this class.
                item = (PbNameTableItem) listAdapter.getItem(selectedPosition);
                PbStockRecord stockRecord2 = new PbStockRecord();
                if (PbDataTools.isOptionTypeA(item.MarketID)) {
                    PbHQDataManager.getInstance().getHQData_QQ()
                            .search(stockRecord2, item.MarketID, item.ContractID);
                } else if (PbDataTools.isGroup110OrQQHQMarket(item.MarketID, item.GroupFlag)) {
                    PbHQDataManager.getInstance().getHQData_QHQQ()
                            .search(stockRecord2, item.MarketID, item.ContractID);
                } else {
                    PbHQDataManager.getInstance().getHQData_Other()
                            .search(stockRecord2, item.MarketID, item.ContractID);
                }

                if (PbDataTools.isTradeType7Market(item.MarketID, item.GroupFlag) ||
                        PbDataTools.isTradeType7Market(item.MarketID, item.GroupFlag)) {
                    // For trade-type-7 markets the contract must appear in the gold contract list;
                    // checkGoldContract shows a notice and this case stops when it does not.
                    if (!checkGoldContract(item))
                        break;
                }

                // Two market groups open the buy dialog on a dedicated page id; every other market
                // uses this page's id and a dismiss listener, which gives the page its handler
                // back when the dialog closes.
                if (PbDataTools.isGroup20To33Or202Or205(item.MarketID, item.GroupFlag)) {
                    PbQuickTradeManager.getInstance().showTradeDialogWithPage(true, stockRecord2, 802101);
                } else if (PbDataTools.isMarket3000Group100(item.MarketID, item.GroupFlag)) {
                    PbQuickTradeManager.getInstance().showTradeDialogWithPage(true, stockRecord2, 802601);
                } else {
                    PbQuickTradeManager.getInstance().setDismissListener(new reOnDismissListener());
                    PbQuickTradeManager.getInstance().showTradeDialog(true, stockRecord2, pageId);
                    subscribeHQ(false);
                }
                break;
            case 102:
                // Mirrors case 101 with false as the first argument and page 802102 for the first
                // market group.
                if(PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)){
                    PbRegisterManager.getInstance().openRegisterPage(false);
                    break;
                }
                item = (PbNameTableItem) listAdapter.getItem(selectedPosition);
                PbStockRecord stockRecord = new PbStockRecord();
                if (PbDataTools.isOptionTypeA(item.MarketID)) {
                    PbHQDataManager.getInstance().getHQData_QQ()
                            .search(stockRecord, item.MarketID, item.ContractID);
                } else if (PbDataTools.isGroup110OrQQHQMarket(item.MarketID, item.GroupFlag)) {
                    PbHQDataManager.getInstance().getHQData_QHQQ()
                            .search(stockRecord, item.MarketID, item.ContractID);
                } else {
                    PbHQDataManager.getInstance().getHQData_Other()
                            .search(stockRecord, item.MarketID, item.ContractID);
                }

                if (PbDataTools.isTradeType7Market(item.MarketID, item.GroupFlag) ||
                        PbDataTools.isTradeType7Market(item.MarketID, item.GroupFlag)) {
                    if (!checkGoldContract(item))
                        break;
                }

                if (PbDataTools.isGroup20To33Or202Or205(item.MarketID, item.GroupFlag)) {
                    PbQuickTradeManager.getInstance().showTradeDialogWithPage(false, stockRecord, 802102);
                } else if (PbDataTools.isMarket3000Group100(item.MarketID, item.GroupFlag)) {
                    PbQuickTradeManager.getInstance().showTradeDialogWithPage(false, stockRecord, 802601);
                } else {
                    PbQuickTradeManager.getInstance().setDismissListener(new reOnDismissListener());
                    PbQuickTradeManager.getInstance().showTradeDialog(false, stockRecord, pageId);
                    subscribeHQ(false);
                }
                break;
            case 105:
                // The inquiry path always reads the QHQQ store, since onItemLongClick leaves entry
                // 105 visible only for rows in the QHQQ option markets.
                item = (PbNameTableItem) listAdapter.getItem(selectedPosition);
                PbStockRecord stockRecord1 = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData_QHQQ().search(stockRecord1, item.MarketID, item.ContractID);

                PbQuickTradeManager.getInstance().setDismissListener(new reOnDismissListener());
                PbQuickTradeManager.getInstance().startQuickTrade(stockRecord1, pageId);

                break;

            case 103:
                // Opens the alert page for the row's market and contract id.
                item = (PbNameTableItem) listAdapter.getItem(selectedPosition);
                PbYTZUtils.openAlertPage(getContext(), item.MarketID, item.ContractID);
                break;

            case 104:
                // Loads the row's quote record and opens the condition-order web page
                // "condition/index.html#/setCon/3?" for it.
                item = (PbNameTableItem) listAdapter.getItem(selectedPosition);
                PbStockRecord stockRecord4 = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(stockRecord4, item.MarketID, item.ContractID, false);
                PbQuickTradeManager.getInstance().placeQuickOrder(getContext(), stockRecord4, true, item.MarketID, item.ContractID, "condition/index.html#/setCon/3?", -1);
                break;

            default:
                break;
        }
    }

    /**
     * Searches the gold contract list for a match on market id and case-insensitive contract id.
     * On no match it shows a "不支持交易" notice whose button only closes it, and returns false so the
     * caller skips the trade.
     */
    private boolean checkGoldContract(PbNameTableItem item) {
        boolean bRet = false;
        ArrayList<PbCodeInfo> contractList = PbGlobalData.getInstance().getGoldHY();
        for (int i = 0; i < contractList.size(); i++) {
            PbCodeInfo code = contractList.get(i);
            if (code.MarketID == item.MarketID && code.ContractID.equalsIgnoreCase(item.ContractID)) {
                bRet = true;
                break;
            }
        }
        if (!bRet) {
            new PbAlertDialog(activity).build().setTitle("提示")
                    .setMessage("该合约暂时不支持交易!").setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        }
        return bRet;
    }
    //----------------------以上是快捷菜单的点击事件-------------------

    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {
        // Scrolling pauses the page's refresh work and the idle state resumes it, through the base
        // fragment's registerHandler() and unregisterHandler().
        if (scrollType == PbObserverCHScrollView.ScrollType.IDLE) {
            super.registerHandler();
        } else {
            super.unregisterHandler();
        }
    }

    @Override
    public void onScrollStoped() {

    }

    @Override
    public void onScrollToLeftEdge() {
        // At the left edge only the right arrow can apply, and only when more than three columns
        // overflow the screen.
        leftArrow.setVisibility(View.INVISIBLE);
        if (titleSettings != null && titleSettings.size() > 3) {
            rightArrow.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onScrollToRightEdge() {
        // At the right edge nothing more lies to the right, so only the left arrow shows.
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onScrollToMiddle() {
        // In the middle both directions have more columns, with the right arrow again limited to
        // more than three columns.
        leftArrow.setVisibility(View.VISIBLE);
        if (titleSettings != null && titleSettings.size() > 3) {
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAllHQQueryReturn() {
        // Called by PbStartupDataQuery once it finds every start-up quote query answered.
        resetListPosition();
    }

    /**
     * Linear search of hqFieldIds; returns true on the first equal entry and false for any value
     * not in the array.
     */
    public boolean containsHQField(int fieldId) {
        boolean bRet = false;

        int fieldIdNum = hqFieldIds.length;
        for (int i = 0; i < fieldIdNum; i++) {
            if (fieldId == hqFieldIds[i]) {
                bRet = true;
                break;
            }
        }
        return bRet;
    }

    //排序时用来保存当前点击的titleView
    private TextView sortedHeaderView;

    //进行头部点击事件的统一处理
    public void onSortHeaderClicked(int positon, TextView header) {
        // Clicking one column clears the state and icon of every other column, so only one column
        // sorts at a time.
        for (int i = 0; i < headerViews.length; i++) {
            if (positon != i) {//不是当前选中项
                sortStates[i] = SORT_OFF;
                Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                headerViews[i].setCompoundDrawables(null, null, drawable, null);
            }
        }
        //当前选中项首次被点击
        if (sortStates[positon] == SORT_OFF) {
            sortStates[positon] = SORT_CYCLE_START;
            setSortIcon(R.drawable.pb_zx_img_xiala, header);
        }

        // One right shift moves through the cycle: a first click sets 4 and shifts to 2
        // (descending), a second gives 1 (ascending), a third gives 0 (unsorted), and a fourth
        // starts over at 4 → 2.
        sortStates[positon] = sortStates[positon] >> 1;//每次点击都将sort减为原来的一半
        // After a cancel from the title button the column may still hold 2 or 1; forcing 2 makes
        // the next click start at descending again.
        if (resetSortOnNextClick) {
            sortStates[positon] = 2;
            resetSortOnNextClick = false;
        }
        // Either sorted state stores the column's field id and direction, switches the title
        // button to cancel mode, sorts through startPageMonitor and redraws.
        if (sortStates[positon] == SORT_DESC_STATE) {
            setSortIcon(R.drawable.pb_zx_img_zdf, header);
            sortedHeaderView = header;
            editMode = false;
            editText.setText("取消排序");
            sortOrder = SORT_DESCENDING;
            sortIconState = SORT_KEY_DESC;
            sortFieldId = sortFieldIds[positon];
            isSorted = true;
            startPageMonitor();
            listAdapter.notifyDataSetChanged();
        } else if (sortStates[positon] == SORT_ASC_STATE) {
            setSortIcon(R.drawable.pb_zx_img_zdf_jiangxu, header);
            sortedHeaderView = header;
            editMode = false;
            editText.setText("取消排序");
            sortOrder = SORT_ASCENDING;
            sortIconState = SORT_KEY_ASC;
            isSorted = true;
            sortFieldId = sortFieldIds[positon];
            startPageMonitor();
            listAdapter.notifyDataSetChanged();

        } else if (sortStates[positon] == SORT_OFF) {
            // Returning to state 0 ends the sort and puts back the copy saved before sorting
            // began.
            setSortIcon(R.drawable.pb_zx_img_xiala, header);
            editMode = true;
            editText.setText("编辑");
            isSorted = false;
            sortOrder = SORT_KEY_NONE;
            sortIconState = SORT_KEY_NONE;
            if (originalItems != null) {
                displayItems.clear();
                displayItems.addAll(originalItems);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Used for all three header icons: neutral, descending and ascending.
     */
    public void setSortIcon(int iconId, TextView header) {
        Drawable drawable = getActivity().getResources().getDrawable(iconId);
        // 这一步必须要做否则不会显示
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        // 画在右边
        header.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Reclaims the page after a quick-trade dialog closes by restoring page id 803000 and
     * handler5, registering the page as top again and attaching handler5 to its UI listener.
     */
    class reOnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            pageId = 803000;
            handler = handler5;
            PbUIManager.getInstance().registerTop(pageId);
            PbUIListener listener = PbUIManager.getInstance().getUIListener(pageId);
            if (listener != null) {
                listener.regHandler(handler);
            }
        }
    }

    /**
     * Each row's horizontal scroll view is registered with the host together with the list, so all
     * rows scroll with the header; observer views also get this fragment as their stop listener,
     * which drives onScrollChanged.
     */
    @Override
    public void onCHScroll(PbCHScrollView scrollView) {
        listener.addSelfHViews(scrollView, listView);
        if (scrollView instanceof PbObserverCHScrollView) {
            ((PbObserverCHScrollView) (scrollView)).setOnScrollStopListner(this);
        }
    }

    /**
     * Saves the unsorted order when needed and then, when a sort key is set, sorts displayItems in
     * place. Collections.sort is stable, so rows that compare equal keep their current order.
     */
    public void startPageMonitor() {
        if (originalItems == null)
            originalItems = new ArrayList<PbNameTableItem>();
        //将每次有改变的自选列表原始数据进行拷贝
        if (originalItems.size() != displayItems.size() || forceRefresh) {
            // The copy is taken only when the row count changed or forceRefresh is set, so
            // repeated re-sorts of the same rows keep the order from before the first sort.
            originalItems.clear();
            originalItems.addAll(displayItems);
            forceRefresh = false;
        }

        if (sortOrder != SORT_KEY_NONE) {
            // The comparator reads a fresh quote record for each row on every comparison, plus the
            // underlying record for option rows, from the same three stores used elsewhere in this
            // class.
            Collections.sort(displayItems, new Comparator<PbNameTableItem>() {
                public int compare(PbNameTableItem nti1, PbNameTableItem nti2) {
                    PbStockRecord sr1 = new PbStockRecord();
                    PbStockRecord biaodi1 = new PbStockRecord();

                    if (PbDataTools.isOptionTypeA(nti1.MarketID)) {
                        PbHQDataManager.getInstance().getHQData_QQ().getData(sr1, nti1.MarketID, nti1.ContractID, false);
                        //标的单独取标的的数据
                        PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(biaodi1, nti1.MarketID, nti1.ContractID);
                    } else if (PbDataTools.isGroup110OrQQHQMarket(nti1.MarketID, nti1.GroupFlag)) {
                        PbHQDataManager.getInstance().getHQData_QHQQ().getData(sr1, nti1.MarketID, nti1.ContractID, false);
                        //标的单独取标的的数据
                        PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(biaodi1, nti1.MarketID, nti1.ContractID);
                    } else {
                        PbHQDataManager.getInstance().getHQData_Other().getData(sr1, nti1.MarketID, nti1.ContractID, false);
                    }

                    PbStockRecord sr2 = new PbStockRecord();
                    PbStockRecord biaodi2 = new PbStockRecord();
                    if (PbDataTools.isOptionTypeA(nti2.MarketID)) {
                        PbHQDataManager.getInstance().getHQData_QQ().getData(sr2, nti2.MarketID, nti2.ContractID, false);
                        //标的单独取标的的数据
                        PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(biaodi2, nti2.MarketID, nti2.ContractID);
                    } else if (PbDataTools.isGroup110OrQQHQMarket(nti2.MarketID, nti2.GroupFlag)) {
                        PbHQDataManager.getInstance().getHQData_QHQQ().getData(sr2, nti2.MarketID, nti2.ContractID, false);
                        //标的单独取标的的数据
                        PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(biaodi2, nti2.MarketID, nti2.ContractID);
                    } else {
                        PbHQDataManager.getInstance().getHQData_Other().getData(sr2, nti2.MarketID, nti2.ContractID, false);
                    }
                    // Stays 0 for any sortFieldId missing from the switch, so an unknown column
                    // leaves the order unchanged.
                    int RetORN = 0;

                    float value1;
                    float value2;
                    long value12;
                    long value22;

                    switch (sortFieldId) {
                        case 1:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 1, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 1, biaodi2));
                            // Under SORT_DESCENDING a larger first value returns 1 and goes after
                            // the smaller one, so values 3.2 and 1.5 end up as 1.5, 3.2; the other
                            // order returns -1 and puts 3.2 first.
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 2:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 2, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 2, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 3:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 3, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 3, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 4:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 4, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 4, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 5:
                            // Some fields, such as 5, 17, 31, 72 and 73, are read without the
                            // underlying record, while most others pass it so the display text can
                            // use it.
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 5));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 5));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 6:
                            // The volume text is shortened with 万/亿 from seven digits on, so it is
                            // read through getFloatByFieldID, which applies the unit.
                            value12 = (long) PbViewTools.getFloatByFieldID(6, sr1);
                            value22 = (long) PbViewTools.getFloatByFieldID(6, sr2);
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value12 > value22) ? 1 : ((value12 == value22) ? 0 : -1);
                            } else
                                RetORN = (value12 > value22) ? -1 : ((value12 == value22) ? 0 : 1);
                            break;
                        case 7:
                            value1 = PbViewTools.getFloatByFieldID(7, sr1);
                            value2 = PbViewTools.getFloatByFieldID(7, sr2);
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 8:
                            value1 = PbViewTools.getFloatByFieldID(8, sr1);
                            value2 = PbViewTools.getFloatByFieldID(8, sr2);
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 14:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 14, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 14, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 15:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 15, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 15, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 16:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 16, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 16, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 17:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 17));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 17));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 18:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 18, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 18, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 23:
                            // Column id 23 is compared by field 24's text with every "%" removed,
                            // e.g. "3.5%" becomes "3.5" before conversion.
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 24).replaceAll("%", ""));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 24).replaceAll("%", ""));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 25:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 25, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 25, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 27:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 27, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 27, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 31:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 31));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 31));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 60:
                            value1 = PbViewTools.getFloatByFieldID(60, sr1);
                            value2 = PbViewTools.getFloatByFieldID(60, sr2);
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 61:
                            value1 = PbViewTools.getFloatByFieldID(61, sr1);
                            value2 = PbViewTools.getFloatByFieldID(61, sr2);
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 62:
                            value1 = PbViewTools.getFloatByFieldID(62, sr1);
                            value2 = PbViewTools.getFloatByFieldID(62, sr2);
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 72:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 72));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 72));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 73:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 73));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 73));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 75:
                            value1 = PbViewTools.getFloatByFieldID(75, sr1);
                            value2 = PbViewTools.getFloatByFieldID(75, sr2);
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 80:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 80, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 80, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 83:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 83, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 83, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 163:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 163, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 163, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 300:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 300, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 300, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 301:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 301, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 301, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 302:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 302, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 302, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 303:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 303, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 303, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 304:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 304, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 304, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 305:
                            value1 = PbViewTools.getFloatByFieldID(305, sr1);
                            value2 = PbViewTools.getFloatByFieldID(305, sr2);
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 306:
                            value1 = PbViewTools.getFloatByFieldID(306, sr1);
                            value2 = PbViewTools.getFloatByFieldID(306, sr2);
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 307:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 307, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 307, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 308:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 308, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 308, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 314:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 314, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 314, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 315:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 315, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 315, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 316:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 316, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 316, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 317:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 317, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 317, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 318:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 318, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 318, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 319:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 319, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 319, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 320:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 320, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 320, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                        case 400:
                            value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr1, 400, biaodi1));
                            value2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(sr2, 400, biaodi2));
                            if (sortOrder == SORT_DESCENDING) {
                                RetORN = (value1 > value2) ? 1 : ((value1 == value2) ? 0 : -1);
                            } else
                                RetORN = (value1 > value2) ? -1 : ((value1 == value2) ? 0 : 1);
                            break;
                    }

                    // Each case writes RetORN only after both values are read, and every case uses
                    // the same three-way comparison.
                    return RetORN;
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement PbOnSelfFragmentListener; any other host fails here
        // with a ClassCastException carrying the activity's description.
        super.onAttach(activity);
        try {
            listener = (PbOnSelfFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }

    }

    /**
     * Created with the fragment and installed as the page handler in createContentView and again
     * after trade dialogs close. Message 1000 carries request replies and 1002 carries pushes;
     * messages without a data bundle or rejected by preHandleMessage are dropped.
     */
    PbHandler handler5 = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data == null)
                return;

            boolean ret = true;

            ret = preHandleMessage(msg);
            if (!ret) {
                return;
            }
            // These keys come from the message bundle; getInt and getLong give 0 for a missing
            // key.
            int notified_moduleId = data.getInt("moduleId");
            int notified_reservId = data.getInt("reservId");
            int notified_requestNo = data.getInt("requestNO");
            int notified_functionNo = data.getInt("functionNO");
            Long nReturnCode = data.getLong("errorCode");

            switch (msg.what) {
                case 1000: {
                    // Module 90000 replies are reported to the start-up query, and
                    // onAllHQQueryReturn resets the list once all of them are in. Module 90005 reports a self-stock change; on success the list is
                    // reloaded and resubscribed.
                    if (notified_moduleId == 90000) {
                        PbStartupDataQuery.getInstance().checkAllHQQueryReturn(PbSelfStockFragment.this);
                    }
                    JSONObject jData = (JSONObject) data.getSerializable("jData");
                    if (notified_moduleId == 90005) {
                        if (nReturnCode >= 0) {
                            refreshListView();
                            subscribeHQ(false);
                        }
                    } else {
                        // A reply with a non-empty payload is matched in two ways: order replies
                        // by function number FUNC_WT together with a request that
                        // PbQuickTradeManager still tracks, and inquiry replies by function number
                        // 6075.
                        if (jData != null && !jData.isEmpty()) {
                            if (notified_functionNo == PbJYDataManager.FUNC_WT
                                    && PbQuickTradeManager.getInstance().hasRequest(notified_requestNo)) {
                                // The tracked request is removed before the reply is shown, so a
                                // repeated reply with the same request number is no longer
                                // matched.
                                PbRequestItem requestItem = PbQuickTradeManager.getInstance().removeRequestItem(notified_requestNo);
                                if (requestItem != null) {
                                    String description = requestItem.mLoginType;
                                    // A negative return code shows the payload's key "2" text in a
                                    // dialog that only its button can close.
                                    if (nReturnCode < 0) {
                                        String rsp = jData.getAsString("2");
                                        new PbAlertDialog(activity).build().setTitle("委托").setMessage(rsp).setCancelable(false)
                                                .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }).show();
                                    } else {
                                        // On success the order number is key "65" of the first
                                        // element of "data", or empty when that array is missing
                                        // or empty; it is shown in a toast and handed with time 0
                                        // to the auto-cancel manager, whose contract code comes
                                        // from the request's mLoginType.
                                        JSONArray arrays = (JSONArray) jData.get("data");
                                        JSONObject object;
                                        String entrustNo = "";
                                        if (arrays != null && arrays.size() > 0) {
                                            object = (JSONObject) arrays.get(0);
                                            if (object != null) {
                                                entrustNo = object.getAsString("65");
                                            }
                                        }

                                        String msgT = String.format("委托编号：%s", entrustNo);
                                        Toast.makeText(activity, msgT, Toast.LENGTH_SHORT).show();
                                        PbEntrustNum entrustNum = new PbEntrustNum();
                                        entrustNum.entrustNo = entrustNo;
                                        entrustNum.time = 0;
                                        entrustNum.contractCode = description;

                                        PbAutoCancelTransactionManager.getInstance().setRequestParams(pageId, pageId).scheduleCancel(entrustNum);
                                    }
                                }
                            } else if (notified_functionNo == 6075) {
                                // A failed inquiry shows the payload's key "2" text in a dialog; a
                                // success only shows a toast.
                                if (nReturnCode < 0) {
                                    String rsp = jData.getAsString("2");
                                    new PbAlertDialog(activity).build().setTitle("询价").setMessage(rsp).setCancelable(false)
                                            .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).show();
                                } else {
                                    Toast.makeText(activity, "询价请求已发送", Toast.LENGTH_SHORT).show();
                                }
                            } else if (notified_functionNo == 6075) {
                                if (nReturnCode < 0) {
                                    String rsp = jData.getAsString("2");
                                    new PbAlertDialog(activity).build().setTitle("询价").setMessage(rsp).setCancelable(false)
                                            .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).show();
                                } else {
                                    Toast.makeText(activity, "询价请求已发送", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                    break;
                }
                case 1002: {
                    // Function 56005 closes the trade wait dialog and hands the payload to the
                    // host activity's processPopWindow with the reserve id, then stops without
                    // touching the list.
                    if (notified_functionNo == 56005) {
                        PbQuickTradeManager.getInstance().dismissWaitDialog();
                        JSONObject jData = (JSONObject) data.get("jData");
                        ((PbBaseActivity) activity).processPopWindow(jData, notified_reservId);
                        break;
                    }
                    boolean force;
                    // Function 56006 also closes the wait dialog but redraws only rows with fresh
                    // quotes; function 17 forces a resubscription and a redraw of every visible
                    // row.
                    if (notified_functionNo == 56006) {
                        PbQuickTradeManager.getInstance().dismissWaitDialog();
                        force = false;
                    } else if (notified_functionNo == 17) {
                        //列表推送到来时使用强制刷新
                        force = true;
                    } else {
                        force = false;
                    }

                    if (force) {
                        subscribeHQ(false);
                    }

                    // Every other 1002 push redraws the visible rows that report new data and
                    // refreshes the marquee.
                    refreshVisibleQuotes(force);
                    if (marqueeView != null) {
                        marqueeView.refresh();
                    }
                    break;
                }
                default:
                    break;
            }

        }
    };

}
