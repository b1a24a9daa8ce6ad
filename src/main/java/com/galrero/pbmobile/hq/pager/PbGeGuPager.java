/*
 * Drives one page of a stock quote list: a pull-to-refresh row list under a header whose columns
 * come from the global stock title settings and scroll sideways through the fragment's registered
 * scroll view. initData must run first; it inflates the layout, sizes the header, builds titles,
 * the adapter and the long-press menu in that order, then adds the view to the page. Rows live in
 * nameItems, one list shared with the adapter and the fragment and refilled in place from the
 * fragment's market groups whenever titles are rebuilt. Tapping a header cycles its sort state and
 * asks the fragment to query sorted data, scrolling reports the visible range to the fragment and
 * resubscribes once the list rests, and a long press opens a menu to toggle the stock in the
 * self-selected list or open a quick buy or sell dialog.
 */
package com.galrero.pbmobile.hq.pager;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBasePager;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbQuickTradeMenuItem;
import com.galrero.pbmobile.customui.PbQuickTradeMenuWindow;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.hq.PbGuPiaoFragment;
import com.galrero.pbmobile.hq.adapter.PbTOfferHQRightListAdapter;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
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
import java.util.Map;

/**
 * Acts as its own listener for vertical list scrolling, row long presses, horizontal header
 * scrolling and quick-menu clicks, so every callback below reads and writes this pager's fields
 * directly.
 */
public class PbGeGuPager extends PbBasePager implements AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, PbObserverCHScrollView.ScrollViewListener, PbQuickTradeMenuWindow.MenuClickCallback{
    /**
     * Row data, one entry per list position after the refresh header; the same list object is
     * handed to the adapter and the fragment, so initTitles clears and refills it instead of
     * replacing it.
     */
    private ArrayList<PbNameTableItem> nameItems;

    /** 用于存放 PbCHScrollView */
    protected List<PbCHScrollView> scrollViews = new ArrayList<PbCHScrollView>();
    private PbCHScrollView headScrollView;
    public PbTListView listView;
    /** 右侧表格头是否需要scroll到指定位置 */
    private boolean resetScroll = false;

    private ImageView leftArrow;
    private ImageView rightArrow;
    private LinearLayout headLayout;
    private TextView[] headerViews;
    /**
     * Parallel to headerViews and sortStates, one slot per title: the sort field code sent to the
     * fragment when that column is sorted.
     */
    private int[] sortTypes;
    private ArrayList<PbMyTitleSetting> cachedTitleSettings;
    private ArrayList<PbMyTitleSetting> titleSettings;
    private DisplayMetrics metrics;
    private PbTOfferHQRightListAdapter adapter;
    /**
     * Current state per title column; only the tapped column keeps a non-zero value.
     */
    private int[] sortStates;
    /**
     * The values let a right shift by one step the cycle: SORT_INIT 4 becomes SORT_DESC 2, then
     * SORT_ASC 1, then SORT_NONE 0.
     */
    private int SORT_NONE = 0;
    private int SORT_DESC = 2; // DESC
    private int SORT_ASC = 1; // ASC
    private int SORT_INIT = 4;

    /**
     * refreshVisibleRows always checks rows 0 to 19 in addition to the rows on screen.
     */
    private int preloadStart = 0;
    private int preloadEnd = 20;

    private int scrollOffset = 0;
    public int lastPosition = 0;

    private PbGuPiaoFragment guPiaoFragment;
    private Context context;
    //当前查询的项目类型
    public int sortField = 0;

    /**
     * applySortState also sets 1 when a column's sort is cleared.
     */
    public int sortDirection = SORT_NONE; // 0为降序，1为升序
    public Boolean flagEnabled = false;

    private View contentView;

    private static final int MODE_A = 0;
    private static final int MODE_B = 1;

    // 快速交易菜单
    private PbQuickTradeMenuWindow menuWindow;
    /**
     * Titles and ids are paired by index; ids 100, 101 and 102 are the cases handled in
     * onMenuItemClick, and the first title is replaced with add or remove text on each long press.
     */
    private static final String[] MENU_TITLES = {"删自选","快买", "快卖"};
    private static final int[] MENU_IDS = {100,101, 102};
    private ArrayList<PbQuickTradeMenuItem> menuItems;
    /**
     * Whether the long-pressed stock was self-selected when the menu opened; decides whether id
     * 100 deletes or adds, and is updated after a successful change.
     */
    private boolean selfStockFlag = false;
    /**
     * One reused instance overwritten on every long press; the menu actions read it after the user
     * picks an item.
     */
    private PbCodeInfo selectedCode;

    private PbHorizontalListView horizontalListView;

    /**
     * Only stores references; no views exist until initData runs.
     */
    public PbGeGuPager(Activity activity, PbGuPiaoFragment guPiaoFragment, ArrayList<PbNameTableItem> nameItems) {
        super(activity);
        this.context = activity;
        this.guPiaoFragment = guPiaoFragment;
        this.nameItems = nameItems;
    }

    @Override
    public void initData() {
        // Every lookup below searches this inflated tree, so it must come first.
        contentView = View.inflate(activity, R.layout.pb_hq_stock_fragment, null);
        listView = (PbTListView)contentView.findViewById(R.id.listView_right);
        horizontalListView = (PbHorizontalListView) contentView.findViewById(R.id.hlv_listview);
        metrics = PbViewTools.getDisplayMetrics(activity);
        leftArrow = (ImageView) contentView.findViewById(R.id.pb_market_left_arrow);
        rightArrow = (ImageView) contentView.findViewById(R.id.pb_market_right_arrow);
        headLayout = (LinearLayout) contentView.findViewById(R.id.hv_head);
        // The header starts at its left edge, so the left arrow starts hidden.
        leftArrow.setVisibility(View.INVISIBLE);
        listView.setOnScrollListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setonRefreshListener(this.refreshListener);
        // Header cells get their widths here before initTitles fills captions into them.
        initHeaderLayout();
        // adapter is only assigned by initAdapter below, so this notifies an adapter from an
        // earlier initData call, if any.
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
        listView.initRefreshView();
        // initTitles refills nameItems from the market groups before initAdapter hands that list
        // to a new adapter and subscribes to it.
        initTitles();
        initAdapter();
        initQuickMenu();
        guPiaoFragment.setListView(listView);
        contentLayout.addView(contentView);
    }

    /**
     * Builds one item per title that also has an id; all share the same selector icon, text color
     * and the 13 font dimension converted from pixels to sp.
     */
    private void initQuickMenu() {
        // 快速交易菜单
        selectedCode = new PbCodeInfo();
        int size = MENU_TITLES.length;
        menuItems = new ArrayList<PbQuickTradeMenuItem>(size);
        for (int i = 0; i < size; i++) {
            if (i < MENU_IDS.length) {
                PbQuickTradeMenuItem item = new PbQuickTradeMenuItem();
                item.title = MENU_TITLES[i];
                item.iconId = R.drawable.pb_quick_trade_btn_selector;
                item.menuId = MENU_IDS[i];
                item.textColor = activity.getResources().getColor(
                        R.color.pb_color15);
                item.textSize = PbViewTools.pxToSp(activity, activity
                        .getResources().getDimension(R.dimen.pb_font_13));
                menuItems.add(item);
            }
        }
        menuWindow = new PbQuickTradeMenuWindow(activity, menuItems);
        menuWindow.setMenuClickCallback(this);
    }

    /**
     * Covers the union of the on-screen rows and the preload window and rebinds only rows whose
     * quote reports a fresh update; e.g. with positions 30 to 38 visible, start is min(30, 0) = 0
     * and end max(38, 20) = 38, so rows 0 to 37 are checked.
     */
    public void refreshVisibleRows() {
        int start = Math.min(listView.getFirstVisiblePosition(), preloadStart);
        int end = Math.max(listView.getLastVisiblePosition(), preloadEnd);
        int count = nameItems.size();

        int startIndex = start;
        while (startIndex < count && startIndex < end) {
            PbNameTableItem item = nameItems.get(startIndex);
            if (item != null) {
                PbStockRecord record = new PbStockRecord();
                // A new record is filled from the market data store for each row only to read its
                // updated flag.
                PbHQDataManager.getInstance().getHQData_Other().getData(record, item.MarketID, item.ContractID, true);
                if (record.HQRecord.isbNewUpdated()) {
                    // List position 0 is the refresh header, so data row n sits at position n + 1
                    // and its child index is that minus the first visible position; e.g. row 5
                    // with first visible position 3 gives child 3.
                    View view = listView.getChildAt(startIndex + 1 - listView.getFirstVisiblePosition());
                    // Passing the existing child makes the adapter rebind that row in place
                    // instead of redrawing the whole list.
                    adapter.getView(startIndex, view, listView);
                }
            }
            startIndex++;
        }
    }
    @Override
    public void bindEvents() {
        // Before initData builds the adapter there is nothing to rebind.
        if (adapter != null)
            refreshVisibleRows();
    }
    /**
     * Rebuilds titles and adapter only when the configured titles differ from the cached ones;
     * either way the list is notified, and after a rebuild it also jumps to the top.
     */
    public void refreshList() {
        if (isTitleChanged()) {
            initTitles();
            initAdapter();
        }
        resetListPosition();
    }


    /**
     * Waits about one second, requests base data for every row, then on the main thread redraws
     * the list and closes the refresh header.
     */
    private PbTListView.OnRefreshListener refreshListener  =   new PbTListView.OnRefreshListener()
    {

        @Override
        public void onRefresh()
        {
            new AsyncTask<Void, Void, Void>(){

                /**
                 * 此方法在后台线程执行，完成任务的主要工作，通常需要较长的时间。
                 */
                @Override
                protected Void doInBackground(Void... params)
                {
                    try
                    {
                        // An interrupted sleep is only logged; the query below still runs.
                        Thread.sleep(1000);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Runs on the AsyncTask background thread, not the UI thread.
                    guPiaoFragment.queryStockBaseData(nameItems, null);

                    return null;
                }

                /**
                 * 后台任务结束后在主线程中执行，刷新列表并结束下拉刷新状态。
                 */
                @Override
                protected void onPostExecute(Void result){
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }

            }.execute(null, null, null);
        }
    };

    /**
     * 判断个股标题信息是否改变
     *
     * @return 个股标题信息是否改变，true->改变 false->未改变
     */
    public boolean isTitleChanged() {
        boolean isChanged = false;
        ArrayList<PbMyTitleSetting> titleSettingList = PbGlobalData.getInstance().getGPTitleSettingArray_DZ();
        // No cache or a different count means changed without comparing entries; otherwise entries
        // are compared pairwise by position, so the same titles in a new order also count as
        // changed.
        if ((titleSettings == null)
                || (titleSettings.size() != titleSettingList.size())) {
            return true;
        }
        for (int i = 0; i < titleSettingList.size(); i++) {
            PbMyTitleSetting title = titleSettingList.get(i);
            PbMyTitleSetting cachedTitle = titleSettings.get(i);
            if (!title.isEQuqla(cachedTitle)) {
                isChanged = true;
                break;
            }
        }

        return isChanged;
    }
    /**
     * Creates a new adapter over nameItems on each call, replacing the list's previous one, and
     * subscribes quotes for all rows; title settings are reloaded after the adapter is attached.
     */
    private void initAdapter() {
        adapter = new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(),
                activity.getApplicationContext(), guPiaoFragment, nameItems,
                false, 16, 10, activity);
        listView.setAdapter(adapter);

        guPiaoFragment.subscribeStocks(nameItems, null, true);
        //重新加载标题配置
        adapter.reloadTitleSettings();
    }

    /**
     * Caches the current title settings and rebuilds headerViews, sortTypes and sortStates with
     * one slot per title, all unsorted.
     */
    public void initTitles() {
        titleSettings = PbGlobalData.getInstance().getGPTitleSettingArray_DZ();
        int totalTitles = titleSettings.size();
        headerViews = new TextView[totalTitles];
        sortTypes = new int[totalTitles];
        sortStates = new int[totalTitles];

        if (totalTitles == 3) {
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        }
        int start = 1;
        int end = 23;
        // Cells item2 to item23 are hidden first so cells beyond the current title count stay
        // hidden; item1, the fixed left column, is left alone.
        for (int i = start; i < end; i++) {
            String idString = String.format("item%d", i + 1);
            TextView itemView = (TextView) headLayout.findViewById(activity
                    .getResources().getIdentifier(idString, "id",
                            activity.getPackageName()));
            itemView.setVisibility(TextView.GONE);
        }
        int index = 1;
        // Title k, counted from 0, goes into cell item(k + 2) and slot k of the arrays; the layout
        // has cells only up to item23, which is room for 22 titles.
        for (PbMyTitleSetting title : titleSettings) {
            String idString = String.format("item%d", index + 1);
            TextView itemView = (TextView) headLayout.findViewById(activity
                    .getResources().getIdentifier(idString, "id",
                            activity.getPackageName()));
            String caption = title.name;
            // A title with an empty name keeps its cell hidden but still gets an array slot and a
            // click listener.
            if ((caption != null) && (!caption.isEmpty())) {
                itemView.setText(caption);
                itemView.setVisibility(TextView.VISIBLE);
            }
            // Two ninths of the screen width, e.g. 240 px on a 1080 px wide screen.
            itemView.getLayoutParams().width = 2 * metrics.widthPixels / 9;
            itemView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            Drawable draw = activity.getResources().getDrawable(R.drawable.pb_self_xiala);
            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
            itemView.setCompoundDrawables(null, null, draw, null);
            sortTypes[index - 1] = Integer.valueOf(title.sortType);
            sortStates[index - 1] = SORT_NONE;
            headerViews[index - 1] = itemView;
            index++;
        }
        for (TextView itemView : headerViews) {
            itemView.setOnClickListener(new OnNeedSortFieldClickListener());
        }

        // The fragment regroups rows by market before the groups are copied back into nameItems.
        guPiaoFragment.rebuildMarketGroups();

        // 按市场分组重新填充列表数据
        ArrayList<PbNameTableItem> items = new ArrayList<PbNameTableItem>();
        Map<String, ArrayList<PbNameTableItem>> marketGroups = guPiaoFragment.getMarketGroupMap();
        // With no group map nameItems is left as it was; otherwise it becomes all groups
        // concatenated in the map's iteration order.
        if (marketGroups != null) {
            nameItems.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : marketGroups.entrySet()) {
                ArrayList<PbNameTableItem> stocks = entry.getValue();
                items.addAll(stocks);
            }
            nameItems.addAll(items);
        }
        // Row order may have changed, so the next resetListPosition jumps to the top.
        resetScroll = true;
    }

    /**
     * Finds the title whose id matches sortId, ignoring case, and runs it through applySortState.
     * For each title passed over before the match, and for every title when none matches, it sends
     * the call chosen by type: 0, 6 and 3 call queryUserMarketRules(1, …) with 62, 1021 and 65,
     * 101 calls queryUserMarketRules(0, 62), and other types send nothing.
     */
    public void onSortSelected(String sortId, boolean desc, int type) {
        int index = 0;
        for (PbMyTitleSetting title : titleSettings) {
            if (title.id.equalsIgnoreCase(sortId)) {
                // Title index 0 lives in cell item2, so the cell number is index + 2.
                String itemIdString = String.format("item%d", index + 2);
                TextView itemView = (TextView) headLayout
                        .findViewById(activity.getResources().getIdentifier(
                                itemIdString, "id",
                                activity.getPackageName()));
                // The state set here is shifted once more in applySortState. desc=true (0→4) ends
                // as SORT_DESC (2) and requests direction 0; desc=false (2) ends as SORT_ASC (1)
                // and requests direction 1.
                if (desc) {
                    sortStates[index] = SORT_NONE;
                } else {
                    sortStates[index] = SORT_DESC;
                }
                applySortState(index, itemView);
                break;
            }
            // Without a fragment the loop stops before any request is sent.
            if (guPiaoFragment == null) {
                break;
            }
            // 发排序请求
            switch (type) {
                case 0:
                    guPiaoFragment.queryUserMarketRules(1, 62);
                    break;
                case 6:
                    guPiaoFragment.queryUserMarketRules(1, 1021);
                    break;
                case 3:
                    guPiaoFragment.queryUserMarketRules(1, 65);
                    break;
                case 101:
                    guPiaoFragment.queryUserMarketRules(0, 62);
                    break;
            }

            index++;
        }
    }

    /**
     * Clears every column's state and restores the dropdown icon without sending any query.
     */
    public void resetSortIcons() {
        for (int i = 0; i < headerViews.length; i++) {
            sortStates[i] = SORT_NONE;
            Drawable draw = context.getResources().getDrawable(R.drawable.pb_self_xiala);
            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
            headerViews[i].setCompoundDrawables(null, null, draw, null);
        }
    }

    /**
     * Looks up cells item2 to item23 on each tap and applies the sort for the first whose id
     * equals the tapped view's id; cell item(i + 1) maps to column i - 1, as in initTitles.
     */
    class OnNeedSortFieldClickListener implements View.OnClickListener {
        /**
         * Filled on each click and shadows the pager's headerViews field; only its first 22 slots
         * are used.
         */
        TextView[] headerViews = new TextView[23];

        @Override
        public void onClick(View v) {
            int start = 1;
            int end = 23;
            for (int i = start; i < end; i++) {

                String idString = String.format("item%d", i + 1);
                headerViews[i - 1] = (TextView) contentView.findViewById(activity.getResources()
                        .getIdentifier(idString, "id",
                                activity.getPackageName()));
                if (v.getId() != headerViews[i - 1].getId()) {
                    continue;
                }
                applySortState(i - 1, headerViews[i - 1]);
                break;
            }
        }
    }

    // 排序规则
    public void applySortState(int i, TextView itemView) {

        // Every other column returns to unsorted with the dropdown icon, so only one column is
        // sorted at a time.
        for (int j = 0; j < headerViews.length; j++) {
            if (i == j) {
                continue;
            }

            sortStates[j] = SORT_NONE;
            Drawable draw = activity.getResources().getDrawable(R.drawable.pb_self_xiala);
            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
            headerViews[j].setCompoundDrawables(null, null, draw, null);
        }

        // An unsorted column is lifted to SORT_INIT so the shift lands it on SORT_DESC; from
        // SORT_DESC a tap yields SORT_ASC and from SORT_ASC it yields SORT_NONE, giving unsorted,
        // descending, ascending, unsorted.
        if (sortStates[i] == SORT_NONE) {
            sortStates[i] = SORT_INIT;
            setHeaderIcon(R.drawable.pb_self_xiala, itemView);
        }

        sortStates[i] = sortStates[i] >> 1;
        // Descending queries with first argument 0, ascending with 1, and clearing refreshes the
        // fragment's list instead of querying; sortField records the column in every case.
        if (sortStates[i] == SORT_DESC) {
            // 高到底
            this.setHeaderIcon(R.drawable.pb_zx_img_zdf, itemView);
            sortDirection = 0;
            guPiaoFragment.queryUserMarketRules(0, sortTypes[i]);
        } else if (sortStates[i] == SORT_ASC) {
            this.setHeaderIcon(R.drawable.pb_zx_img_zdf_jiangxu, itemView);
            sortDirection = 1;
            guPiaoFragment.queryUserMarketRules(1, sortTypes[i]);
        } else if (sortStates[i] == SORT_NONE) {
            // 不排序
            this.setHeaderIcon(R.drawable.pb_self_xiala, itemView);
            sortDirection = 1;
            guPiaoFragment.refreshSelectedList();
            adapter.notifyDataSetChanged();
        }
        sortField = sortTypes[i];
    }

    /**
     * The fixed first cell gets three ninths of the screen width and cells item2 to item23 two
     * ninths each, e.g. 360 px and 240 px on a 1080 px screen, so three title columns fit beside
     * the first cell before the header must scroll.
     */
    private void initHeaderLayout() {
        headScrollView = (PbCHScrollView) contentView.findViewById(R.id.horizontalScrollView_qh);
        headView = contentView.findViewById(R.id.hv_head);
        int screenWidth = PbViewTools.getDisplayMetrics(activity).widthPixels;
        View itemView = contentView.findViewById(R.id.item1);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.width = screenWidth * 3 / 9;
        itemView.setLayoutParams(params);

        int start = 1;
        int end = 23;
        for (int i = start; i < end; i++) {
            String idString = String.format("item%d", i + 1);
            itemView = headView.findViewById(activity.getResources()
                    .getIdentifier(idString, "id", activity.getPackageName()));
            params = itemView.getLayoutParams();
            params.width = screenWidth * 2 / 9;
            itemView.setLayoutParams(params);
        }
        //将右侧的表头的HVScrollView加入具体的一页数据中
        guPiaoFragment.registerHScrollView(headScrollView);
    }

    /** 表头布局 */
    private View headView;
    /**
     * setCompoundDrawables draws nothing without bounds, so the drawable is first bounded to its
     * minimum size and then placed on the cell's right side.
     */
    public void setHeaderIcon(int id, TextView itemView) {
        Drawable draw = activity.getResources().getDrawable(id);
        draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
        itemView.setCompoundDrawables(null, null, draw, null);
    }

    /**
     * 刷新列表，需要时将列表内容回到顶部
     */
    public void resetListPosition() {
        // The jump to the top happens once per initTitles call; clearing the flag keeps the scroll
        // position on later refreshes.
        adapter.notifyDataSetChanged();

        if (resetScroll) {
            listView.setSelection(0);
            resetScroll = false;
        }
    }

    /**
     * Closes the menu first, then acts on selectedCode as filled by the last long press.
     */
    @Override
    public void onMenuItemClick(int menuId) {
        if (menuWindow != null && menuWindow.isShowing()) {
            menuWindow.dismiss();
        }
        switch (menuId) {
            case 100:
                //自选
                if(selfStockFlag){//已经是自选删自选
                    // Looks for the entry with the same contract id, ignoring case, and the same
                    // market id; index stays -1 when none matches and is passed on unchanged.
                    int index = -1;
                    int count = PbSelfStockManager.getInstance().getSelfStockList().size();
                    for (int i = 0; i < count; i++) {
                        //ContractID相同 且MarketID相同
                        if (selectedCode.ContractID.equalsIgnoreCase(PbSelfStockManager.getInstance().getSelfStockList().get(i).ContractID) && selectedCode.MarketID == PbSelfStockManager.getInstance().getSelfStockList().get(i).MarketID) {
                            index = i;
                            break;
                        }
                        index = -1;
                    }

                    PbCodeInfo stockcode = PbSelfStockManager.getInstance().getSelfStockByIndex(index);
                    int ret = PbSelfStockManager.getInstance().delSelfStock(guPiaoFragment.getUIPageId(),guPiaoFragment.getUIPageId(),"3",stockcode);
                    // Any non-negative result counts as deleted.
                    if (ret >= 0) {
                        selfStockFlag = false;
                        Toast.makeText(activity, "该自选已删除！",Toast.LENGTH_SHORT).show();

                    }
                }else{
                    ArrayList<PbCodeInfo> listCode = new ArrayList<PbCodeInfo>(1);
                    listCode.add(selectedCode);
                    int ret = PbSelfStockManager.getInstance()
                            .addSelfStock(guPiaoFragment.getUIPageId(),guPiaoFragment.getUIPageId(),"3", listCode);
                    // 0 means added; -1 and -2 show their own messages and leave the flag
                    // unchanged; other results show nothing.
                    if (ret == 0) {
                        selfStockFlag = true;
                        Toast.makeText(activity, "已添加到自选！",Toast.LENGTH_SHORT).show();
                    } else if (ret == -1) {
                        Toast.makeText(activity, "自选已存在！",Toast.LENGTH_SHORT).show();
                    } else if (ret == -2) {
                        Toast.makeText(activity, "自选超过最大限制！",Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case 101:
                //开户处理
                //弹出登录窗口
                if (PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    PbRegisterManager.getInstance().openRegisterPage(false);
                    return;
                }
                PbStockRecord netValue = new PbStockRecord();
                // Loads the current quote for the selected stock; the buy dialog, page 802101,
                // opens only for markets and groups accepted by isGroup20To33Or202Or205.
                PbHQDataManager.getInstance().getHQData(netValue, selectedCode.MarketID, selectedCode.ContractID, false);
                if (PbDataTools.isGroup20To33Or202Or205(selectedCode.MarketID, selectedCode.GroupFlag)) {
                    PbQuickTradeManager.getInstance().showTradeDialogWithPage(true, netValue, 802101);
                }
                break;
            case 102:
                //开户处理
                //弹出登录窗口
                if (PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    PbRegisterManager.getInstance().openRegisterPage(false);
                    return;
                }
                PbStockRecord netValue1 = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(netValue1, selectedCode.MarketID, selectedCode.ContractID, false);

                if (PbDataTools.isGroup20To33Or202Or205(selectedCode.MarketID, selectedCode.GroupFlag)) {
                    // Same check as the buy case, but false opens the sell side on page 802102.
                    PbQuickTradeManager.getInstance().showTradeDialogWithPage(false, netValue1, 802102);
                }
                break;

        }
    }

    /**
     * Records the pressed row into selectedCode, relabels the menu and shows it; returning true
     * consumes the press so no click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if(nameItems == null || nameItems.isEmpty()) {
            return false;
        }

        // Position 0 is the refresh header, so position 1 is the first data row; after the empty
        // check this shift always runs.
        if(nameItems.size() >= 1) {
            position -= 1;
        }

        PbNameTableItem item = nameItems.get(position);
        if(item == null) {
            return false;
        }

        selectedCode.ContractID = item.ContractID;
        selectedCode.ContractName = item.ContractName;
        selectedCode.MarketID = item.MarketID;
        selectedCode.GroupFlag = item.GroupFlag;
        selectedCode.GroupOffset = item.GroupOffset;

        if (menuWindow == null) {
            menuWindow = new PbQuickTradeMenuWindow(activity, menuItems);
            menuWindow.setMenuClickCallback(this);
        }
        menuWindow.setItemText(1, "买入");
        menuWindow.setItemText(2, "卖出");
        menuWindow.setOutsideTouchable(true);
        // The first entry reads remove when the stock is already self-selected and add otherwise,
        // and selfStockFlag records which for onMenuItemClick.
        if(PbSelfStockManager.getInstance().isStockExist(selectedCode.ContractID, selectedCode.MarketID)){
            selfStockFlag = true;
            menuWindow.setItemText(0, "删自选");
        }else{
            selfStockFlag = false;
            menuWindow.setItemText(0, "加自选");
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int y = location[1];
        // Puts the menu's top at the row's top minus its height plus 5 px, about one row above the
        // pressed row; e.g. a row at y 600 and 120 px tall gives y 485.
        menuWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, 0, y - view.getHeight() + 5);

        return true;
    }

    /**
     * When scrolling stops, the fragment's actions turn back on and all rows are resubscribed and
     * requeried; a finger drag turns them off, and a fling changes nothing.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

            guPiaoFragment.setActionVisible(true);
            guPiaoFragment.subscribeStocks(nameItems,null, true);
            guPiaoFragment.queryStockBaseData(nameItems,null);
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            guPiaoFragment.setActionVisible(false);
        }
    }

    /**
     * Reports the visible range as startIndex and an end pageLimit capped at totalCount - 1; e.g.
     * first 10, 8 visible and totalCount 15 give pageLimit 18, capped to 14.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        guPiaoFragment.startIndex= firstVisibleItem;
        guPiaoFragment.pageLimit = firstVisibleItem + visibleItemCount;
        if(guPiaoFragment.pageLimit>=guPiaoFragment.totalCount){
            guPiaoFragment.pageLimit = guPiaoFragment.totalCount-1;
        }
    }

    /**
     * The horizontal header scroll follows the same rule: only IDLE turns the fragment's actions
     * back on.
     */
    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {
        if (scrollType == PbObserverCHScrollView.ScrollType.IDLE) {
            //开启定时器
            guPiaoFragment.setActionVisible(true);
        } else {
            //将定时器关闭
            guPiaoFragment.setActionVisible(false);
        }
    }

    @Override
    public void onScrollStoped() {

    }

    /**
     * The arrows mark the directions that still hide columns: at the left edge only the right
     * arrow shows, at the right edge only the left one.
     */
    @Override
    public void onScrollToLeftEdge() {
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.VISIBLE);

    }

    @Override
    public void onScrollToRightEdge() {
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Between the edges columns are hidden on both sides, so both arrows show.
     */
    @Override
    public void onScrollToMiddle() {
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }
}
