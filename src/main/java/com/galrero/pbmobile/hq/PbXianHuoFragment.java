/*
 * Shows a board of spot contracts for one market at a time. A horizontal strip picks a market from
 * the global settings, and that market's menus become named groups of name-table items. The list
 * shows either one group or all groups joined, and live quotes are subscribed only for the rows
 * near the screen. initData and initContent build the quick-trade menu and the views; onResume
 * then loads the groups, builds the column headers and list adapter, and subscribes. Market taps,
 * sliding-menu picks, header sort clicks and scrolling all rewrite displayItems in place and then
 * call refreshList and subscribeCurrentPage. Replies arrive on the handler: sort results replace
 * the rows, quote pushes redraw changed rows, and order replies show a result and schedule an
 * automatic cancel.
 */
package com.galrero.pbmobile.hq;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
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
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbQuickTradeMenuItem;
import com.galrero.pbmobile.customui.PbQuickTradeMenuWindow;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.hq.adapter.PbHLVAdapter;
import com.galrero.pbmobile.hq.adapter.PbTOfferHQRightListAdapter;
import com.galrero.pbmobile.hq.myhq.interfaces.OnMineHQTitleClickListener;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Acts as its own list-scroll, long-press, header-scroll, quick-menu and title-click listener, so
 * all of these callbacks land in the methods below and share this fragment's row and sort state.
 */
public class PbXianHuoFragment extends PbHQBaseFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemLongClickListener,
        PbObserverCHScrollView.ScrollViewListener,

        PbQuickTradeMenuWindow.MenuClickCallback,
        OnMineHQTitleClickListener {

    private static final String logTag = "PbXianHuoFragment";

    /**
     * Key and label for the view that joins every group. A market change resets currentFilter and
     * selectedMenuItem to it, and picking it in the sliding menu joins all groups in menu order.
     */
    public static final String allGroupName = "全部";
    /**
     * Smallest number of rows subscribed at once: subscribeCurrentPage raises lastVisibleIndex to
     * at least firstVisibleIndex + 15.
     */
    private static final int pageSize = 15;

    /**
     * Value 0; it seeds sortStateNone.
     */
    private static final int sortStateUnusedA = 0;
    /**
     * Value 1, used as the number one throughout: the sort-request slot in requestIds, the start
     * of the header loops over item2 to item20, the offset from list position to row index, and
     * the y slot of a screen location.
     */
    private static final int sortStateUnusedB = 1;
    /**
     * Quick-trade menu labels, paired by index with the ids in menuActions. onItemLongClick
     * rewrites the first label to match the pressed row's watch-list state.
     */
    private static final String[] menuTitles = {"删自选", "快买", "快卖"};
    /**
     * Menu ids handled in onMenuItemClick: 100 toggles the watch list, 101 is quick buy and 102
     * quick sell. onItemLongClick enables or disables 101 and 102 by these ids.
     */
    private static final int[] menuActions = {100, 101, 102};
    /**
     * Header settings last applied by buildHeaderTitles; hasTitleChanged compares the global list
     * against it, and a null value counts as changed.
     */
    private ArrayList<PbMyTitleSetting> titleSettings;
    /**
     * Rows the list shows. The code changes it in place with clear and addAll, then notifies the
     * adapter that was built over it.
     */
    public ArrayList<PbNameTableItem> displayItems;
    /**
     * Market settings from the global data; each entry gives one name in the market strip and the
     * menus that loadMarketGroups turns into groups.
     */
    private ArrayList<PbCUserMarket> settingList;
    /**
     * Filled by queryModule in initData; its mModuleObj is checked for null before every quote
     * request.
     */
    private PbModuleObject moduleObject;
    /**
     * Two request numbers, which the handler matches against incoming replies: slot 0 holds the
     * latest quote subscription and slot 1 the latest sort query.
     */
    public int[] requestIds;
    /**
     * Passed to subscribeCurrentPage from onResume, onHiddenChanged and the pull refresh; when it
     * is null, that method builds the request from the visible rows.
     */
    String subscribeKey;
    PbTListView listView;
    private PbHorizontalListView horizontalListView;
    PbHLVAdapter marketAdapter;
    private ArrayList<String> marketNames;
    PbTOfferHQRightListAdapter rightListAdapter;
    /**
     * Visible row window, kept by onScroll and widened by subscribeCurrentPage. The 1002 quote
     * handler also uses it to pick the rows to redraw.
     */
    int firstVisibleIndex = 0;
    int lastVisibleIndex = 20;
    private View headLayout;
    private PbCHScrollView headerScrollView;
    /**
     * Scratch list for the group being stored, so each group gets its own copy of displayItems
     * rather than the buffer itself.
     */
    private ArrayList<PbNameTableItem> currentGroupItems;
    /**
     * Groups keyed by menu title in menu order, built by loadMarketGroups. The map is static, so
     * all instances of this fragment share it, and getMenuData hands this same map to the sliding
     * menu.
     */
    public static LinkedHashMap<String, ArrayList<PbNameTableItem>> groupedItems;
    /**
     * Running sum of the sizes of groups stored by loadMarketGroups; onScroll caps
     * lastVisibleIndex at one below it.
     */
    private int totalCount = 0;
    /**
     * Index into settingList of the market being shown.
     */
    public int currentMarketIndex = 0;
    private PbQuickTradeMenuWindow quickTradeMenu;
    private ArrayList<PbQuickTradeMenuItem> menuItems;
    /**
     * One object reused for each long press. onMenuItemClick acts on it, and adding a watch-list
     * entry passes this same object in the list.
     */
    private PbCodeInfo selectedCode;
    /**
     * True when the long-pressed contract was already in the watch list, so menu item 100 deletes
     * it instead of adding it.
     */
    private boolean selfStockFlag = false;
    /**
     * One-shot flag: refreshList scrolls the list to the top when it is set and then clears it.
     */
    boolean resetScroll = false;
    /**
     * Sort state codes for a header column. A click on a column at sortStateNone (0) first sets
     * sortStateCycle (1 << 2 = 4), and every click shifts right by one, so repeated clicks give 2,
     * then 1, then 0, then 2 again.
     */
    int sortStateNone = sortStateUnusedA;
    private int sortStateDescending = 2;
    private int sortStateAscending = 1;
    private int sortStateCycle = sortStateUnusedB << 2;
    /**
     * Server sort field for each header column, taken from the title settings. Both arrays start
     * with 20 slots and are resized to the title count by buildHeaderTitles.
     */
    private int[] sortTypes = new int[20];
    int[] sortStates = new int[20];
    /**
     * Market id text from the last rule with a positive id that loadMarketGroups read;
     * buildHeaderTitles matches it against each title's market list.
     */
    private String marketIdText = "";
    /**
     * Header column views in title order, so index 0 is the view item2. It stays null until
     * buildHeaderTitles runs, and every sort-reset loop reads its length.
     */
    TextView[] headerTextViews;
    private View rootView;
    private View headerRow;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private DisplayMetrics dm;


    /**
     * Inflates the board layout and wires this fragment as the list's scroll and long-press
     * listener, plus the pull-to-refresh listener. It then sizes the header and puts the view into
     * the inherited contentLayout.
     */
    @Override
    public void initContent() {
        rootView = View.inflate(hostActivity, R.layout.pb_hq_cash_fragment, null);
        horizontalListView = rootView.findViewById(R.id.hlv_listview);
        dm = PbViewTools.getDisplayMetrics(hostActivity);
        listView = rootView.findViewById(R.id.listView_right);
        leftArrow = rootView.findViewById(R.id.pb_market_left_arrow);
        rightArrow = rootView.findViewById(R.id.pb_market_right_arrow);
        listView.setOnScrollListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setonRefreshListener(refreshListener);
        listView.initRefreshView();
        initViews();
        contentLayout.addView(rootView);
    }

    /**
     * Sets the fixed header widths: item1 gets three ninths of the screen width and item2 to
     * item20 two ninths each. With 1080 pixels, item1 is 360 and the others 240. The header scroll
     * view then becomes the only horizontal view registered with hqFragmentListener.
     */
    private void initViews() {
        headerScrollView = rootView.findViewById(R.id.horizontalScrollView_qh);
        headerRow = rootView.findViewById(R.id.hv_head);
        int width = PbViewTools.getDisplayMetrics(hostActivity).widthPixels;
        View item1 = rootView.findViewById(R.id.item1);
        ViewGroup.LayoutParams layoutParams = item1.getLayoutParams();
        layoutParams.width = width * 3 / 9;
        item1.setLayoutParams(layoutParams);

        for (int i = sortStateUnusedB; i < 20; i++) {
            String name = String.format("item%d", i + 1);
            View item = headerRow.findViewById(getResources().getIdentifier(name, "id", hostActivity.getPackageName()));
            ViewGroup.LayoutParams layoutParams1 = item.getLayoutParams();
            layoutParams1.width = width * 2 / 9;
            item.setLayoutParams(layoutParams1);
        }

        hqFragmentListener.clearHScrollView();
        hqFragmentListener.addHScrollView(headerScrollView);
    }

    /**
     * Asks the quote service to sort every row in displayItems, not just the visible page. Keys
     * "2" and "3" carry the sort code and field, and key "4" a list of items, each with the market
     * id under "5" and the contract id under "6". The request number goes to requestIds[1], which
     * the handler matches with function 30 to apply parseSortResponse. Nothing is sent while the
     * module object is null.
     */
    public void querySorted(int sortCode, int sortFiled) {
        PbJSONArray contractListArrayObject = new PbJSONArray();
        PbJSONObject contractItemObject;
        String mdata1 = "";
        String mdata2 = "";
        PbJSONObject sendObject = new PbJSONObject();

        String code = PbSTD.IntToString(sortCode);
        sendObject.put("2", code, false);
        code = PbSTD.IntToString(sortFiled);
        sendObject.put("3", code, false);

        for (int i = 0; i < displayItems.size(); i++) {
            PbNameTableItem displayItem = displayItems.get(i);
            contractItemObject = new PbJSONObject();
            mdata2 = PbSTD.IntToString(displayItem.MarketID);
            contractItemObject.put("5", mdata2, false);
            mdata1 = displayItem.ContractID;
            contractItemObject.put("6", mdata1, false);
            contractListArrayObject.add(contractItemObject.getString());
        }
        sendObject.put("4", contractListArrayObject.getString(), true);
        String sendData = sendObject.toJSONString();
        if (moduleObject.mModuleObj != null) {
            requestIds[sortStateUnusedB] = ((PbHQService) moduleObject.mModuleObj).HQQueryGeneralData(801400, 801400, 30, sendData);
        }
    }

    /**
     * Moves one header column a step through its sort states and resets every other column to none
     * with the plain arrow. Tracing repeated clicks: 0 becomes 4 and shifts to 2, which sends
     * querySorted(0, field) with the pb_zx_img_zdf arrow. 2 shifts to 1, which sends
     * querySorted(1, field) with pb_zx_img_zdf_jiangxu. 1 shifts to 0, which drops the server
     * order and rebuilds the rows from the groups.
     */
    public void onHeaderClick(int fieldIndex, TextView textCode) {
        for (int i = 0; i < headerTextViews.length; i++) {
            if (fieldIndex == i) {
                continue;
            } else {
                sortStates[i] = sortStateNone;
                Drawable drawableA = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
                drawableA.setBounds(0, 0, drawableA.getMinimumWidth(), drawableA.getMinimumHeight());
                headerTextViews[i].setCompoundDrawables(null, null, drawableA, null);
            }
        }
        // Only the none state needs the extra step to 4, so that the shift below lands on 2.
        if (sortStates[fieldIndex] == sortStateNone) {
            sortStates[fieldIndex] = sortStateCycle;
            setArrowIcon(R.drawable.pb_self_xiala, textCode);
        }
        sortStates[fieldIndex] = sortStates[fieldIndex] >> sortStateUnusedB;
        if (sortStates[fieldIndex] == sortStateDescending) {
            setArrowIcon(R.drawable.pb_zx_img_zdf, textCode);
            querySorted(0, sortTypes[fieldIndex]);

        } else if (sortStates[fieldIndex] == sortStateAscending) {
            setArrowIcon(R.drawable.pb_zx_img_zdf_jiangxu, textCode);
            querySorted(sortStateUnusedB, sortTypes[fieldIndex]);
        } else if (sortStates[fieldIndex] == sortStateNone) {
            setArrowIcon(R.drawable.pb_self_xiala, textCode);
            loadMarketGroups(currentMarketIndex);
            if (selectedMenuItem != allGroupName) {
                ArrayList<PbNameTableItem> temp = groupedItems.get(selectedMenuItem);
                if (temp != null) {
                    displayItems.clear();
                    displayItems.addAll(temp);
                } else if (temp == null) {
                    return;
                }
            } else {
                displayItems.clear();
                for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : groupedItems.entrySet()) {
                    ArrayList<PbNameTableItem> temp = entry.getValue();
                    displayItems.addAll(temp);
                }
            }
            // The rows in the visible window changed order, so the list is redrawn and quotes are
            // subscribed again for the new rows.
            refreshList();
            subscribeCurrentPage((String) null);
        }
    }

    /**
     * Puts the drawable, at its minimum size, on the right of the header text;
     * setCompoundDrawables draws nothing useful unless the bounds are set first.
     */
    public void setArrowIcon(int resId, TextView textCode) {
        Drawable drawableB = getActivity().getResources().getDrawable(resId);
        drawableB.setBounds(0, 0, drawableB.getMinimumWidth(), drawableB.getMinimumHeight());
        textCode.setCompoundDrawables(null, null, drawableB, null);
    }

    /**
     * Links a header scroll view with the list through hqFragmentListener. An observer scroll view
     * also reports its edges and scroll state back here, which drives the arrow icons and pauses
     * the handler.
     */
    @Override
    public void addCHScrollView(PbCHScrollView headerScrollView) {
        hqFragmentListener.addHViews(headerScrollView, listView);
        if (headerScrollView instanceof PbObserverCHScrollView) {
            PbObserverCHScrollView myScrollView = (PbObserverCHScrollView) headerScrollView;
            myScrollView.setOnScrollStopListner(this);
        }
    }

    /**
     * Sets page id 801400 and the handler, looks up the quote module and takes the spot market
     * settings once. It then builds the three-item quick-trade menu before initMarketMenu wires
     * the market strip.
     */
    @Override
    public void initData() {
        uiPageId = 801400;
        uiHandler = handler;

        // Slot 0 is for subscriptions and slot 1 for sort queries.
        requestIds = new int[2];
        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        displayItems = new ArrayList<>();
        if (settingList == null) {
            settingList = PbGlobalData.getInstance().getXHsettingList();
        }

        selectedCode = new PbCodeInfo();
        menuItems = new ArrayList<PbQuickTradeMenuItem>(menuTitles.length);
        // The loop stops at the shorter of the label and id arrays.
        for (int i = 0; i < menuTitles.length && i < menuActions.length; i++) {
            PbQuickTradeMenuItem menuItem = new PbQuickTradeMenuItem();
            menuItem.title = menuTitles[i];
            menuItem.iconId = R.drawable.pb_quick_trade_btn_selector;
            menuItem.menuId = menuActions[i];
            menuItem.textColor = hostActivity.getResources().getColor(R.color.pb_color15);
            menuItem.textSize = PbViewTools.pxToSp(hostActivity, hostActivity.getResources().getDimension(R.dimen.pb_font_13));
            menuItems.add(menuItem);
        }
        quickTradeMenu = new PbQuickTradeMenuWindow(hostActivity, menuItems);
        quickTradeMenu.setMenuClickCallback(this);
        initMarketMenu();
    }

    /**
     * Fills the market strip with one name per market setting and handles taps on it. Nothing is
     * wired while settingList is null, and the adapter is created once and reused on later calls.
     */
    private void initMarketMenu() {
        marketNames = new ArrayList<>();
        if (settingList != null) {
            for (int i = 0; i < settingList.size(); i++) {

                marketNames.add(settingList.get(i).mName);
            }
            if (marketAdapter == null) {
                marketAdapter = new PbHLVAdapter(hostActivity, marketNames, horizontalListView, 3);
            }
            horizontalListView.setAdapter(marketAdapter);

            // A tap resets group and sort state, reloads the tapped market's groups and header
            // titles, scrolls to the top and resubscribes. The sliding menu is hidden only when
            // the tap picks a different market from the current one.
            horizontalListView.setOnItemClickListener((parent, view, position, id) -> {
                if (currentMarketIndex != position) {
                    slidingMenuList.setVisibility(View.GONE);
                }
                hqFragmentListener.resetToPos();
                marketAdapter.setSelectedIndex(position);
                marketAdapter.notifyDataSetChanged();
                currentMarketIndex = position;
                currentFilter = allGroupName;
                selectedMenuItem = allGroupName;

                // headerTextViews must exist here, so buildHeaderTitles has to have run already,
                // as the first onResume does.
                for (int i = 0; i < headerTextViews.length; i++) {
                    sortStates[i] = sortStateNone;
                    Drawable drawableA = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
                    drawableA.setBounds(0, 0, drawableA.getMinimumWidth(), drawableA.getMinimumHeight());
                    headerTextViews[i].setCompoundDrawables(null, null, drawableA, null);
                }
                this.loadMarketGroups(this.currentMarketIndex);

                // buildHeaderTitles also loads the groups again and rebuilds the header arrays
                // with every column at none.
                buildHeaderTitles();
                firstVisibleIndex = 0;
                resetScroll = true;
                // The group picker title appears only when there is more than one group to pick
                // from.
                if (groupedItems.size() <= 1) {
                    leftTitleView.setVisibility(View.INVISIBLE);
                } else {
                    leftTitleView.setVisibility(View.VISIBLE);
                    leftTitleView.setText(allGroupName);
                    displayItems.clear();
                    for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : groupedItems.entrySet()) {
                        ArrayList<PbNameTableItem> temp = entry.getValue();
                        displayItems.addAll(temp);
                    }
                }
                subscribeCurrentPage((String) null);
                refreshList();
            });
        }

    }

    /**
     * Rebuilds groupedItems for one market: each menu of settingList[marketType] with a non-null
     * title becomes a group holding the items its rules match. A rule with a market id above zero
     * adds items by code (MarketAndCode), by group code (MarketAndGroup) or for the whole market
     * (Market), with categories compared ignoring case; other categories add nothing. Items from
     * several rules of one menu are joined. A menu whose title is already a key is dropped, so the
     * first of two menus with the same title wins.
     */
    private void loadMarketGroups(int marketType) {
        if (displayItems == null) {
            displayItems = new ArrayList<>();
        } else {
            displayItems.clear();
        }
        if (groupedItems == null) {
            groupedItems = new LinkedHashMap<>();
        } else {
            groupedItems.clear();
        }

        if (settingList != null) {
            ArrayList<PbCUserMarketMenu> menuList = settingList.get(marketType).getMarketMenuList();
            for (int i = 0; i < menuList.size(); i++) {
                PbCUserMarketMenu pbCUserMarketMenu = menuList.get(i);
                String menuName = pbCUserMarketMenu.mTitle;
                PbCUserMarketMenuRule targetRule = null;
                // displayItems is cleared for each menu and used as the collecting buffer. On
                // return it therefore holds the items of the last menu processed, or nothing if
                // that menu had a null title.
                displayItems.clear();
                if (menuName != null) {
                    for (PbCUserMarketMenuRule rule : pbCUserMarketMenu.mRules) {
                        // The parsed id is narrowed to short, and only ids above zero after that
                        // are used.
                        Short marketID = (short) PbSTD.StringToInt(rule.mMarketID);
                        if (marketID > 0) {
                            targetRule = rule;
                            // Each accepted rule overwrites marketIdText, so the last one read
                            // wins.
                            marketIdText = PbSTD.IntToString(marketID);
                            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketID);

                            ArrayList<PbNameTableItem> itemArray = new ArrayList<>();
                            if (nameTable != null) {
                                String category = targetRule.mCategory;
                                if (category.equalsIgnoreCase("MarketAndCode")) {
                                    itemArray = nameTable.getDataByCode(marketID, targetRule.mCode);
                                    displayItems.addAll(itemArray);
                                } else if (category.equalsIgnoreCase("MarketAndGroup")) {
                                    itemArray = nameTable.getDataByGroup(marketID, targetRule.mGroupCode);
                                    displayItems.addAll(itemArray);
                                } else if (category.equalsIgnoreCase("Market")) {
                                    itemArray = nameTable.getData(marketID);
                                    displayItems.addAll(itemArray);
                                }
                            } else {
                                // Without a name table the method stops at once: groups already
                                // stored remain, the current menu is not stored and later menus
                                // are not read.
                                return;
                            }
                        }
                    }
                    if (!groupedItems.containsKey(menuName)) {
                        currentGroupItems = new ArrayList<>();
                        currentGroupItems.addAll(displayItems);
                        groupedItems.put(menuName, currentGroupItems);
                        // totalCount grows by each stored group's size.
                        totalCount += currentGroupItems.size();
                    }
                }
            }
        }
    }

    /**
     * Needs rightListAdapter, which setupRightAdapter or the sort reply creates.
     */
    final void refreshList() {
        if (resetScroll) {
            listView.setSelection(0);
            resetScroll = false;
        }
        rightListAdapter.notifyDataSetChanged();
    }

    /**
     * On each resume: load groups if there are no rows, and fall back to the current filter's
     * group when the rows are still empty. It rebuilds the headers and adapter when the title
     * settings changed, then resubscribes, refreshes, and hides the title bar and market strip
     * when active and shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        uiPageId = 801400;
        if (displayItems == null || displayItems.size() <= 0) {
            loadMarketGroups(currentMarketIndex);
        }
        // If the rows are still empty, take the group named by currentFilter, or the allGroupName
        // group when the filter's group is empty. A filter with no group at all leaves the list
        // empty.
        if (displayItems.size() <= 0) {
            if (currentFilter == null) {
                currentFilter = allGroupName;
            }
            ArrayList<PbNameTableItem> temp = groupedItems.get(currentFilter);
            if (temp != null) {
                if (temp.size() <= 0) {
                    currentFilter = allGroupName;
                    temp = groupedItems.get(currentFilter);
                }
            }

            if (temp != null && temp.size() > 0) {
                displayItems.addAll(temp);
            }
        }
        // On the first resume titleSettings is still null, unless buildHeaderTitles already ran,
        // so the header views and the adapter are created here before refreshList needs them.
        if (hasTitleChanged()) {
            buildHeaderTitles();
            setupRightAdapter();
        }
        if (hqFragmentListener != null) {
            hqFragmentListener.resetToPos();
        }
        subscribeCurrentPage(subscribeKey);
        refreshList();
        if (active && !isHidden())
            startMonitor();
    }

    /**
     * When the board is shown again, it resubscribes, refreshes, re-registers the header scroll
     * view if active, and rebuilds the headers if the settings changed; the adapter is not rebuilt
     * here.
     */
    @Override
    public void onHiddenChanged(boolean yes) {
        super.onHiddenChanged(yes);
        if (!yes) {
            subscribeCurrentPage(subscribeKey);
            refreshList();
            if (active) {
                hqFragmentListener.addHScrollView(headerScrollView);
                hqFragmentListener.resetToPos();
            }
            if (hasTitleChanged())
                buildHeaderTitles();
            if (active) {
                startMonitor();
            }
            // A market switch deferred by onSecondTitleClick is applied last, after the headers
            // are up to date.
            if (pendingRefresh) {
                pendingRefresh = false;
                refreshByMarket(currentMarketIndex);
            }
        }
    }

    /**
     * Only records the market index; no reload happens.
     */
    @Override
    public void onFirstTitleClick(int currentMarketIndex) {
        this.currentMarketIndex = currentMarketIndex;
    }

    /**
     * Records the market index and defers a full refresh to the next show in onHiddenChanged.
     */
    @Override
    public void onSecondTitleClick(int currentMarketIndex) {
        this.currentMarketIndex = currentMarketIndex;
        pendingRefresh = true;
    }

    /**
     * Refreshes at once, but only while the board is active and shown; otherwise the index is not
     * even recorded.
     */
    @Override
    public void onThirdTitleClick(int currentMarketIndex) {
        if (!isHidden() && active) {
            this.currentMarketIndex = currentMarketIndex;
            refreshByMarket(this.currentMarketIndex);
        }
    }

    /**
     * Gates the scroll-view re-registration and startMonitor in onResume and onHiddenChanged, and
     * the immediate refresh in onThirdTitleClick.
     */
    public void setActive(boolean isActive) {
        this.active = isActive;
    }

    /**
     * Hides the inherited title bar and the market strip; either may still be null before
     * initialisation.
     */
    public void startMonitor() {
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
        if (horizontalListView != null) {
            horizontalListView.setVisibility(View.GONE);
        }
    }

    /**
     * Switches market by index from outside the strip: it selects the market and scrolls it into
     * view, resets filter and sort state, reloads the groups, scrolls the list to the top and
     * resubscribes. Unlike a strip tap, it keeps the current header titles and uses the
     * pb_zx_img_xiala arrow for the reset. Needs marketAdapter and headerTextViews to exist.
     */
    public void refreshByMarket(int curMarketIndex) {
        marketAdapter.setSelectedIndex(curMarketIndex);
        horizontalListView.scrollToItem(curMarketIndex);
        this.currentMarketIndex = curMarketIndex;
        currentFilter = allGroupName;
        selectedMenuItem = allGroupName;
        for (int i = 0; i < headerTextViews.length; i++) {
            sortStates[i] = sortStateNone;
            Drawable drawableA = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
            drawableA.setBounds(0, 0, drawableA.getMinimumWidth(), drawableA.getMinimumHeight());
            headerTextViews[i].setCompoundDrawables(null, null, drawableA, null);
        }

        this.loadMarketGroups(this.currentMarketIndex);
        firstVisibleIndex = 0;
        resetScroll = true;
        if (groupedItems.size() <= 1) {
            leftTitleView.setVisibility(View.INVISIBLE);
        } else {
            leftTitleView.setVisibility(View.VISIBLE);
            leftTitleView.setText(allGroupName);
            displayItems.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : groupedItems.entrySet()) {
                ArrayList<PbNameTableItem> temp = entry.getValue();
                displayItems.addAll(temp);
            }
        }
        subscribeCurrentPage((String) null);
        refreshList();
    }

    /**
     * Compares the global title settings with the cached list entry by entry using isEQuqla. A
     * null cache or a different length counts as changed, and the first unequal pair ends the
     * scan.
     */
    private boolean hasTitleChanged() {
        boolean result = false;
        ArrayList<PbMyTitleSetting> temp = PbGlobalData.getInstance().getXHTitleSettingArray_DZ();
        if (titleSettings != null) {
            if (titleSettings.size() == temp.size()) {
                for (int i = 0; i < temp.size(); i++) {
                    PbMyTitleSetting mts = temp.get(i);
                    if (mts.isEQuqla(titleSettings.get(i)) != true) {
                        result = true;
                        break;
                    }
                }
            } else {
                result = true;
            }
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Rebuilds the header from the global title settings. It hides item2 to item20, then shows one
     * view per setting from item2 on and sets its text, width, icon and sort field, with its sort
     * state at none. The arrays are sized to the setting count, so headerTextViews[k] is view
     * item(k + 2). The right arrow shows only with more than three titles. It ends by reloading
     * the groups and filling the rows.
     */
    final void buildHeaderTitles() {
        headLayout = (LinearLayout) rootView.findViewById(R.id.hv_head);
        titleSettings = PbGlobalData.getInstance().getXHTitleSettingArray_DZ();
        int titleCount = titleSettings.size();
        headerTextViews = new TextView[titleCount];
        sortTypes = new int[titleCount];
        sortStates = new int[titleCount];
        leftArrow.setVisibility(View.INVISIBLE);
        if (titleCount > 3) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
        }

        for (int i = sortStateUnusedB; i < 20; i++) {
            String name = String.format("item%d", i + 1);
            TextView item = headLayout.findViewById(getResources().getIdentifier(name, "id", hostActivity.getPackageName()));
            item.setVisibility(View.GONE);
        }

        int index = sortStateUnusedB;
        for (PbMyTitleSetting item : titleSettings) {
            String fieldName = String.format("item%d", index + 1);
            TextView fieldView = headLayout.findViewById(getResources().getIdentifier(fieldName, "id", hostActivity.getPackageName()));
            String name = item.name;
            String markets = item.market;
            String title;
            // Default title: the first '|' field of name.
            if (name == null || name.isEmpty()) {
                title = "";
            } else {
                title = PbSTD.GetValue(name, 1, '|');
            }
            ArrayList<String> marketArray = new ArrayList<String>();
            ArrayList<String> titleArray = new ArrayList<String>();
            // Per-market titles: name holds a default followed by one title per entry in market,
            // both split on '|' up to ten fields. The first market entry containing marketIdText
            // as a substring picks the title after the default, or the last title if there are too
            // few. Example: name "A|B|C" and market "10|20" with marketIdText "20" match entry 1
            // and give "C"; with "10" they give "B".
            if (markets != null && !markets.isEmpty() && !markets.equalsIgnoreCase("null") && name != null && !name.isEmpty()) {
                for (int i = 0; i < 10; i++) {
                    String temp = PbSTD.GetValue(markets, i + 1, '|');
                    if (temp.isEmpty()) {
                        break;
                    } else {
                        marketArray.add(temp);
                    }
                }
                for (int i = 0; i < 10; i++) {
                    String temp = PbSTD.GetValue(name, i + 1, '|');
                    if (temp.isEmpty()) {
                        break;
                    } else {
                        titleArray.add(temp);
                    }
                }
                int titleSize = titleArray.size();
                int marketSize = marketArray.size();
                if (marketSize > 0) {
                    for (int i = 0; i < marketSize; i++) {
                        if (marketArray.get(i).contains(marketIdText)) {
                            if (i + 1 < titleSize)
                                title = titleArray.get(i + 1);
                            else
                                title = titleArray.get(titleSize - 1);
                            break;
                        }
                    }
                }
            }
            fieldView.setText(title);
            fieldView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams fieldLayoutParams = fieldView.getLayoutParams();
            fieldLayoutParams.width = dm.widthPixels * 2 / 9;
            fieldView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            fieldView.setPadding(0, 0, 20, 0);
            Drawable drawableA = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
            drawableA.setBounds(0, 0, drawableA.getMinimumWidth(), drawableA.getMinimumHeight());
            fieldView.setCompoundDrawables(null, null, drawableA, null);
            // index starts at 1, so index - 1 is the column's slot in the arrays.
            sortTypes[index - sortStateUnusedB] = Integer.valueOf(item.sortType);
            sortStates[index - sortStateUnusedB] = sortStateNone;
            headerTextViews[index - sortStateUnusedB] = fieldView;
            index++;
        }
        TextView[] supportTargets = headerTextViews;
        for (TextView supportTarget : supportTargets) {
            // Each header view gets its own listener, which finds the column again from the view
            // id.
            supportTarget.setOnClickListener(new OnNeedSortFieldClickListener());
        }
        this.loadMarketGroups(currentMarketIndex);
        // With one group or none, displayItems keeps what loadMarketGroups left in it. With more
        // groups, it shows all groups joined, as on a market tap.
        if (groupedItems.size() > 1) {
            displayItems.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : groupedItems.entrySet()) {
                ArrayList<PbNameTableItem> temp = entry.getValue();
                displayItems.addAll(temp);
            }
        }
    }

    /**
     * Creates the list adapter over displayItems and attaches it to the list. onResume calls this
     * only when the header titles changed, after buildHeaderTitles has refilled the rows.
     */
    private void setupRightAdapter() {
        if (displayItems == null) {
            displayItems = new ArrayList<>();
        }
        rightListAdapter = new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(),
                hostActivity.getApplicationContext(),
                this,
                displayItems,
                false,
                16,
                13,
                hostActivity);
        listView.setAdapter(rightListAdapter);
        rightListAdapter.reloadTitleSettings();
    }

    /**
     * Subscribes quotes for a page of rows starting at firstVisibleIndex. The end is raised to at
     * least firstVisibleIndex + pageSize and capped by the row count: with first 30, last 38 and
     * 100 rows, rows 30 to 44 are sent. Each row goes in with its market id under "2" and contract
     * id under "3", in a list under "1". An empty row list sends nothing.
     */
    private void subscribeCurrentPage(String subscribeKey) {
        if (displayItems != null) {
            if (displayItems.size() > 0) {
                //组装行情请求
                ArrayList<PbNameTableItem> codes = new ArrayList<PbNameTableItem>();
                if (lastVisibleIndex < (firstVisibleIndex + pageSize)) {
                    lastVisibleIndex = (firstVisibleIndex + pageSize);
                }
                for (int i = firstVisibleIndex; i < displayItems.size() && i < lastVisibleIndex; i++) {
                    codes.add(displayItems.get(i));
                }

                PbJSONArray contractListObject = new PbJSONArray();
                PbJSONObject contractInfoObject;
                for (int i = sortStateNone; i < codes.size(); i++) {
                    PbNameTableItem displayItem = codes.get(i);
                    contractInfoObject = new PbJSONObject();
                    String code = PbSTD.IntToString(displayItem.MarketID);
                    contractInfoObject.put("2", code, false);
                    String code2 = displayItem.ContractID;
                    contractInfoObject.put("3", code2, false);
                    contractListObject.add(contractInfoObject.getString());
                }
                PbJSONObject sendObject = new PbJSONObject();
                sendObject.put("1", contractListObject.getString(), true);
                // A non-null key is sent unchanged; assigning the parameter here does not change
                // the subscribeKey field.
                if (subscribeKey == null) {
                    subscribeKey = sendObject.toJSONString();
                }
                if (moduleObject.mModuleObj != null) {
                    // Slot 0 keeps only the latest subscription number.
                    requestIds[sortStateNone] = ((PbHQService) moduleObject.mModuleObj).HQSubscribe(801400, 801400, 0, subscribeKey);
                }
                PbLog.i(logTag, subscribeKey);
            }
        }

    }

    /**
     * Gives the sliding menu the shared group map itself, in menu order.
     */
    @Override
    public HashMap<String, ArrayList<PbNameTableItem>> getMenuData() {
        return groupedItems;
    }

    /**
     * Shows the group picked in the sliding menu. Every column's sort state and arrow are reset
     * first, even when the pick does not change the filter. allGroupName joins all groups in menu
     * order, and any other name shows that group. A name with no group returns without changing
     * the title, the subscription or the list, though currentFilter is already updated.
     */
    @Override
    public void onSlidingMenuItemClick(String t) {
        super.onSlidingMenuItemClick(t);
        for (int i = 0; i < headerTextViews.length; i++) {
            sortStates[i] = sortStateNone;
            Drawable drawableA = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
            drawableA.setBounds(0, 0, drawableA.getMinimumWidth(), drawableA.getMinimumHeight());
            headerTextViews[i].setCompoundDrawables(null, null, drawableA, null);
        }
        if (currentFilter != t) {
            currentFilter = t;
            if (currentFilter.equals(allGroupName)) {
                displayItems.clear();
                for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : groupedItems.entrySet()) {
                    ArrayList<PbNameTableItem> temp = entry.getValue();
                    displayItems.addAll(temp);
                }
            } else {
                ArrayList<PbNameTableItem> temp = groupedItems.get(currentFilter);
                if (temp != null) {
                    displayItems.clear();
                    displayItems.addAll(temp);
                } else if (temp == null) {
                    return;
                }
            }
            leftTitleView.setText(t);
            subscribeCurrentPage((String) null);
            refreshList();
        }
    }

    /**
     * Pauses message handling while the user drags. On idle it restores handling and subscribes
     * the rows now on screen; the fling state changes neither.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            super.registerHandler();
            subscribeCurrentPage((String) null);
        } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            super.clearHandler();
        }
    }

    /**
     * Tracks the visible window, with the end capped at totalCount - 1. Example: first 10 with 8
     * visible gives an end of 18, or 14 if totalCount is 15.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleIndex = firstVisibleItem;
        this.lastVisibleIndex = firstVisibleIndex + visibleItemCount;
        if (lastVisibleIndex >= totalCount) {
            lastVisibleIndex = totalCount - 1;
        }
    }

    /**
     * Turns a sort reply into rows. It reads the "Data" list and uses only the first entry that
     * has a "Rank" list. Each rank entry gives a market id under "11" and a contract id under
     * "10", and that market's name table fills in the rest when it exists. Returns null when the
     * reply, its Data list or every Rank list is missing; an empty Rank list gives an empty list,
     * which then empties the shown rows.
     */
    public ArrayList<PbNameTableItem> parseSortResponse(JSONObject jData) {
        ArrayList<PbNameTableItem> refValue = null;
        PbLog.i(logTag, "Start parseSortStockData");

        if (jData == null) {
            PbLog.e(logTag, "Start parseSortStockData no data recieved");
        } else {
            JSONArray dataArray = (JSONArray) jData.get("Data");

            if (dataArray != null) {
                int groupCount = dataArray.size();
                for (int i = 0; i < groupCount; i++) {
                    JSONObject groupObject = (JSONObject) dataArray.get(i);
                    JSONArray itemInfoObject = (JSONArray) groupObject.get("Rank");
                    if (itemInfoObject != null) {
                        int itemCount = itemInfoObject.size();
                        refValue = new ArrayList<PbNameTableItem>(itemCount);
                        for (int j = 0; j < itemCount; j++) {
                            JSONObject item = (JSONObject) itemInfoObject.get(j);
                            String temp = item.getAsString("11");
                            short marketId = (short) PbSTD.StringToInt(temp);
                            String contractID = item.getAsString("10");
                            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketId);
                            PbNameTableItem nameTableItem = new PbNameTableItem();
                            nameTableItem.MarketID = marketId;
                            nameTableItem.ContractID = contractID;
                            if (nameTable != null) {
                                nameTable.getItemData(nameTableItem, marketId, contractID);
                            }
                            refValue.add(nameTableItem);
                        }
                        break;
                    }
                }
                PbLog.i(logTag, "end parseSortStockData");
            } else {
                PbLog.e(logTag, "end parseSortStockData no data recieved");
            }

        }
        return refValue;
    }

    /**
     * Nothing is done when the header scroll stops; scroll state changes come through
     * onScrollChanged instead.
     */
    @Override
    public void onScrollStoped() {

    }

    /**
     * The edge callbacks keep the arrows pointing to where more columns are: at the left edge only
     * the right arrow shows, at the right edge only the left, and in between both.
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

    @Override
    public void onScrollToMiddle() {
        leftArrow.setVisibility(View.VISIBLE);
        this.rightArrow.setVisibility(View.VISIBLE);
    }

    /**
     * As with list scrolling, a moving header pauses message handling and idle restores it.
     */
    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollState) {
        if (scrollState == PbObserverCHScrollView.ScrollType.IDLE) {
            super.registerHandler();
        } else {
            super.clearHandler();
        }
    }

    /**
     * Opens the quick-trade menu for a pressed row. List positions are one ahead of displayItems
     * indexes, the same offset the 1002 handler uses for child views. The row's identity is copied
     * into selectedCode, and quick buy and sell are enabled only for contracts in the global spot
     * list.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (displayItems == null || displayItems.isEmpty()) {
            return false;
        }
        if (displayItems.size() >= sortStateUnusedB) {
            position = position - sortStateUnusedB;
        }
        selectedCode.ContractID = displayItems.get(position).ContractID;
        selectedCode.ContractName = displayItems.get(position).ContractName;
        selectedCode.MarketID = displayItems.get(position).MarketID;
        selectedCode.GroupFlag = displayItems.get(position).GroupFlag;
        selectedCode.GroupOffset = displayItems.get(position).GroupOffset;
        if (quickTradeMenu == null) {
            quickTradeMenu = new PbQuickTradeMenuWindow(hostActivity, menuItems);
            quickTradeMenu.setMenuClickCallback(this);
        }

        quickTradeMenu.setOutsideTouchable(true);
        boolean inSpotList = isInSpotList(selectedCode);
        if (!inSpotList) {
            quickTradeMenu.setItemEnabled(101, false);
            quickTradeMenu.setItemEnabled(102, false);
        } else {
            quickTradeMenu.setItemEnabled(101, true);
            quickTradeMenu.setItemEnabled(102, true);
        }
        // The first item is labelled add or delete from the watch-list state, and selfStockFlag
        // records which for onMenuItemClick.
        if (PbSelfStockManager.getInstance().isStockExist(selectedCode.ContractID, selectedCode.MarketID)) {
            selfStockFlag = true;
            quickTradeMenu.setItemText(sortStateNone, "删自选");
        } else {
            selfStockFlag = false;
            quickTradeMenu.setItemText(sortStateNone, "加自选");
        }
        // The menu is placed at the left edge, one row height above the pressed row's top, plus 5
        // pixels.
        final int location[] = new int[2];
        view.getLocationOnScreen(location);
        int y = location[sortStateUnusedB];
        quickTradeMenu.showAtLocation(view,
                Gravity.TOP | Gravity.LEFT, 0,
                y - view.getHeight() + 5);
        return true;
    }

    /**
     * Closes the menu if it is showing, then acts on selectedCode.
     */
    @Override
    public void onMenuItemClick(int menuItemId) {
        if ((quickTradeMenu != null) && (quickTradeMenu.isShowing() == true)) {
            quickTradeMenu.dismiss();
        }
        switch (menuItemId) {
            case 100:// 自选
                // Finds the contract's watch-list index, matching the contract id ignoring case
                // and the market id. When nothing matches, the index becomes -1 before the lookup
                // whose result goes to delSelfStock.
                if (selfStockFlag) {
                    int selfStockNum = PbSelfStockManager.getInstance().getSelfStockNum();
                    int i = sortStateNone;
                    for (; i < selfStockNum; i++) {
                        PbCodeInfo selfStock = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                        if (selfStock == null) {
                            continue;
                        }
                        if (selectedCode.ContractID.equalsIgnoreCase(selfStock.ContractID) && selectedCode.MarketID == selfStock.MarketID) {
                            break;
                        }
                    }
                    if (i >= selfStockNum) {
                        i = -1;
                    }
                    int ret = PbSelfStockManager.getInstance().delSelfStock(uiPageId, uiPageId, "3", PbSelfStockManager.getInstance().getSelfStockByIndex(i));
                    if (ret >= 0) {
                        selfStockFlag = false;
                        Toast toast = Toast.makeText(hostActivity, "该自选已删除！", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    // Return codes: zero or more means added, -1 already present and -2 over the
                    // limit; any other value shows nothing.
                    ArrayList<PbCodeInfo> addCodes = new ArrayList<PbCodeInfo>(sortStateUnusedB);
                    addCodes.add(selectedCode);
                    int ret = PbSelfStockManager.getInstance().addSelfStock(uiPageId, uiPageId, "3", addCodes);
                    if (ret >= 0) {
                        selfStockFlag = true;
                        Toast toast = Toast.makeText(hostActivity, "已添加到自选！", Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (ret == -sortStateUnusedB) {
                        Toast toast = Toast.makeText(hostActivity, "自选已存在！", Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (ret == -2) {
                        Toast toast = Toast.makeText(hostActivity, "自选超过最大限制！", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
                break;
            case 101:// 快买
                // Quick buy reads the quote snapshot into a new record. Markets passing
                // isXHGPRuleMarket open the trade dialog on page 802701. Markets passing
                // isMarket3000Group201 open it on this page, with a dismiss listener that
                // re-registers this page afterwards, and then resubscribe. Any other market does
                // nothing, and each path first checks the spot list, alerting when the contract is
                // absent.
                PbStockRecord stockRecordBuy = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(stockRecordBuy, selectedCode.MarketID, selectedCode.ContractID, false);

                if (PbDataTools.isXHGPRuleMarket(selectedCode.MarketID)) {
                    boolean canTrade = this.checkTradable(selectedCode);
                    if (canTrade) {
                        PbQuickTradeManager.getInstance().showTradeDialogWithPage(true, stockRecordBuy, 802701);
                    }
                } else if (PbDataTools.isMarket3000Group201(selectedCode.MarketID, selectedCode.GroupFlag)) {
                    boolean canTrade = this.checkTradable(selectedCode);
                    if (canTrade) {

                        PbQuickTradeManager.getInstance().setDismissListener(new reOnDismissListener());
                        PbQuickTradeManager.getInstance().showTradeDialog(true, stockRecordBuy, uiPageId);
                        this.subscribeCurrentPage((String) null);
                    }
                }
                break;
            case 102:// 快卖
                // Quick sell follows the same paths as quick buy, with false as the first dialog
                // argument.
                PbStockRecord stockRecordSell = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(stockRecordSell, selectedCode.MarketID, selectedCode.ContractID, false);
                if (PbDataTools.isXHGPRuleMarket(selectedCode.MarketID)) {
                    boolean canTrade = this.checkTradable(selectedCode);
                    if (canTrade)
                        PbQuickTradeManager.getInstance().showTradeDialogWithPage(false, stockRecordSell, 802701);
                } else if (PbDataTools.isMarket3000Group201(selectedCode.MarketID, selectedCode.GroupFlag)) {
                    boolean canTrade = this.checkTradable(selectedCode);
                    if (canTrade) {

                        PbQuickTradeManager.getInstance().setDismissListener(new reOnDismissListener());
                        PbQuickTradeManager.getInstance().showTradeDialog(false, stockRecordSell, uiPageId);
                        this.subscribeCurrentPage((String) null);
                    }
                }
                break;
        }
    }

    /**
     * Searches the global spot list for the market id and the contract id ignoring case; when
     * nothing matches, it also shows an alert before returning false.
     */
    private boolean checkTradable(PbCodeInfo targetCode) {
        boolean isTradable = false;
        ArrayList<PbCodeInfo> catAllowedList = PbGlobalData.getInstance().getSpotHY();
        for (int i = 0; i < catAllowedList.size(); i++) {
            PbCodeInfo allowedCode = catAllowedList.get(i);
            if ((allowedCode.MarketID == targetCode.MarketID) && allowedCode.ContractID.equalsIgnoreCase(targetCode.ContractID)) {
                isTradable = true;
                break;
            }
        }
        if (!isTradable) {
            new PbAlertDialog(hostActivity).build()
                    .setTitle("提示")
                    .setMessage("该合约暂时不支持交易!")
                    .setPositiveButton("确定", v -> {
                    })
                    .show();
        }
        return isTradable;
    }

    /**
     * Same search as checkTradable but without the alert, used to enable or disable menu items.
     */
    private boolean isInSpotList(PbCodeInfo targetCode) {
        boolean isTradable = false;
        ArrayList<PbCodeInfo> catAllowedList = PbGlobalData.getInstance().getSpotHY();
        for (int i = 0; i < catAllowedList.size(); i++) {
            PbCodeInfo allowedCode = catAllowedList.get(i);
            if ((allowedCode.MarketID == targetCode.MarketID) && allowedCode.ContractID.equalsIgnoreCase(targetCode.ContractID)) {
                isTradable = true;
                break;
            }
        }

        return isTradable;
    }

    /**
     * After a trade dialog on this page closes, points uiPageId and uiHandler back at this board.
     * It registers the page as top with PbUIManager and gives its UI listener this handler again,
     * so quote replies reach this fragment.
     */
    class reOnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            uiPageId = 801400;
            uiHandler = handler;
            PbUIManager.getInstance().registerTop(uiPageId);
            PbUIListener tempListener = PbUIManager.getInstance().getUIListener(uiPageId);
            if (tempListener != null) {
                tempListener.regHandler(uiHandler);
            }
        }
    }

    /**
     * Maps a clicked header view back to its column. It looks up item2 to item20 by id until one
     * matches the clicked view's id, then calls onHeaderClick with column i - 1; item4, for
     * example, is i = 3 and column 2, the same slot used in headerTextViews.
     */
    class OnNeedSortFieldClickListener implements View.OnClickListener {
        TextView[] headerViews = new TextView[20];

        @Override
        public void onClick(View v) {
            for (int i = PbXianHuoFragment.sortStateUnusedB; i < 20; i++) {
                String name = String.format("item%d", i + 1);
                headerViews[i - PbXianHuoFragment.sortStateUnusedB] = rootView.findViewById(hostActivity.getResources().getIdentifier
                        (name, "id", hostActivity.getPackageName()));
                if (v.getId() == headerViews[i - PbXianHuoFragment.sortStateUnusedB].getId()) {
                    onHeaderClick(i - PbXianHuoFragment.sortStateUnusedB, headerViews[i - PbXianHuoFragment.sortStateUnusedB]);
                    break;
                }
            }
        }
    }

    /**
     * Dispatches module replies once preHandleMessage accepts them. 1000 carries request replies
     * and 1002 quote pushes; 1001, 1003 and 1004 are ignored, and any other code dismisses the
     * loading dialog and refreshes.
     */
    public PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(Message message) {
            boolean result = preHandleMessage(message);
            if (!result) {
                return;
            }
            switch (message.what) {
                case 1000: {
                    Bundle bundle = message.getData();
                    if (bundle != null) {
                        bundle.getInt("moduleId");
                        int requestNo = bundle.getInt("requestNO");
                        int functionNO = bundle.getInt("functionNO");
                        Long errorNO = bundle.getLong("errorCode");
                        int isLastPack = bundle.getInt("isLastPack");
                        int size = bundle.getInt("size");
                        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
                        // Replies with no payload or an empty one are dropped before any matching.
                        if (jData == null) {
                            break;
                        }
                        if (jData.isEmpty()) {
                            break;
                        }
                        PbLog.e("handleMessage", jData.toJSONString());
                        // Only the reply to the latest sort query, with function 30, replaces the
                        // rows. The adapter is created here if such a reply arrives before
                        // setupRightAdapter; the new order is then shown and resubscribed.
                        if (requestIds[sortStateUnusedB] == requestNo && functionNO == 30) {
                            ArrayList<PbNameTableItem> tempdisplayItems = parseSortResponse(jData);
                            if (tempdisplayItems != null) {
                                displayItems.clear();
                                displayItems.addAll(tempdisplayItems);
                            }
                            if (rightListAdapter == null) {
                                rightListAdapter = new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(),
                                        hostActivity.getApplicationContext(),
                                        PbXianHuoFragment.this,
                                        displayItems,
                                        false,
                                        16,
                                        13,
                                        hostActivity);
                                listView.setAdapter(rightListAdapter);
                            }
                            rightListAdapter.notifyDataSetChanged();
                            refreshList();
                            subscribeCurrentPage((String) null);
                        } else {
                            // Order replies are handled only for requests PbQuickTradeManager
                            // still tracks, and each is removed so it is handled once. A negative
                            // error code shows the text under key "2". Otherwise the order number
                            // from key "65" of the first "data" entry, or an empty string, goes
                            // with the request's mLoginType into a PbEntrustNum that is scheduled
                            // for automatic cancel.
                            if ((functionNO == PbJYDataManager.FUNC_WT)) {
                                if (PbQuickTradeManager.getInstance().hasRequest(requestNo)) {
                                    PbRequestItem rItem = PbQuickTradeManager.getInstance().removeRequestItem(requestNo);
                                    if (rItem != null) {
                                        String code = rItem.mLoginType;
                                        if (errorNO < sortStateNone) {
                                            String errorText = jData.getAsString("2");
                                            new PbAlertDialog(PbXianHuoFragment.this.hostActivity)
                                                    .build()
                                                    .setTitle("委托")
                                                    .setMessage(errorText)
                                                    .setCancelable(false)
                                                    .setCanceledOnTouchOutside(false)
                                                    .setPositiveButton("确认", v -> {
                                                    }).show();
                                        } else {
                                            JSONArray dataArray = (JSONArray) jData.get("data");
                                            String entrustNo = "";
                                            if (dataArray != null) {
                                                if (dataArray.size() > sortStateNone) {
                                                    JSONObject resData = (JSONObject) dataArray.get(sortStateNone);
                                                    if (resData != null) {
                                                        entrustNo = resData.getAsString("65");
                                                    }
                                                }
                                            }
                                            Toast toast = Toast.makeText(PbXianHuoFragment.this.hostActivity, "委托已发送", Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER, sortStateNone, sortStateNone);
                                            toast.show();
                                            PbEntrustNum entrustNum = new PbEntrustNum();
                                            entrustNum.entrustNo = entrustNo;
                                            entrustNum.time = sortStateNone;
                                            entrustNum.contractCode = code;
                                            PbAutoCancelTransactionManager.getInstance().setRequestParams(PbXianHuoFragment.this.uiPageId, PbXianHuoFragment.this.uiPageId).scheduleCancel(entrustNum);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
                // Quote push: function 56005 is passed to the activity's popup handling. Then rows
                // in the wider of the list's own visible range and the tracked window are checked,
                // and only rows whose quote is flagged newly updated are redrawn in place.
                case 1002: {
                    Bundle bundle = message.getData();
                    if (bundle != null) {
                        int functionNO = bundle.getInt("functionNO");
                        int reservId = bundle.getInt("reservId");
                        if (functionNO == 56005) {
                            JSONObject jData = (JSONObject) bundle.get("jData");
                            PbBaseActivity hostActivity = (PbBaseActivity) PbXianHuoFragment.this.hostActivity;
                            hostActivity.processPopWindow(jData, reservId);
                        }

                        dismissLoadingDialog();
                        int firstVisiblePos = listView.getFirstVisiblePosition();
                        firstVisiblePos = Math.min(firstVisiblePos, firstVisibleIndex);
                        int lastVisiblePos = listView.getLastVisiblePosition();
                        lastVisiblePos = Math.max(lastVisiblePos, lastVisibleIndex);
                        for (int i = firstVisiblePos; i < displayItems.size() && i < lastVisiblePos; i++) {
                            PbNameTableItem model = displayItems.get(i);
                            if (model != null) {
                                PbStockRecord stockRecord = new PbStockRecord();
                                PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, model.MarketID, model.ContractID, false);
                                if (stockRecord.HQRecord.isbNewUpdated()) {
                                    // Child views are counted from the first visible position and
                                    // include one leading row, hence i + 1. Example: first visible
                                    // 5 and row 7 give child 3.
                                    View view = listView.getChildAt(i + 1 - listView.getFirstVisiblePosition());
                                    rightListAdapter.getView(i, view, listView);
                                }
                            }
                        }

                    }
                    break;
                }
                case 1001:
                case 1003:
                case 1004:
                    break;
                default:
                    dismissLoadingDialog();
                    refreshList();
                    break;
            }
        }
    };

    /**
     * Pull to refresh waits a second off the main thread and resubscribes from there. Back on the
     * main thread it redraws the list and ends the refresh animation.
     */
    private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {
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
                    subscribeCurrentPage(subscribeKey);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    rightListAdapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }
            }.execute(null, null, null);
        }
    };
    /**
     * Set by onSecondTitleClick; the next show in onHiddenChanged clears it and calls
     * refreshByMarket.
     */
    private boolean pendingRefresh = false;
    /**
     * Whether this board is the active page, as set through setActive; it starts false.
     */
    private boolean active = false;
}
