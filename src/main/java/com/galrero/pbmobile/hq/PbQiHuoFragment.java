/*
 * Shows a list of contracts with live market data in a host activity. It has market tabs along the
 * top, an optional grouping picked from a sliding menu, and a horizontally scrollable table whose
 * sortable columns come from global title settings. loadStockLists builds groupedStocks from the
 * selected tab's menu rules, or from the ZLHY market and code lists on the default tab. stockList
 * holds the rows on screen, and rightAdapter renders them. The visible rows are subscribed through
 * PbHQService, and handler redraws updated rows, applies server sort results and reacts to
 * quick-trade order replies. requestNos, the visible window indexes and the sort state arrays are
 * shared by these paths, so the views and adapter must exist before refreshStockList runs or a
 * push arrives.
 */
package com.galrero.pbmobile.hq;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.hq.adapter.PbHLVAdapter;
import com.galrero.pbmobile.hq.adapter.PbTOfferHQRightListAdapter;
import com.galrero.pbmobile.hq.myhq.interfaces.OnMineHQTitleClickListener;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.trade.eligibility.PbRiskSigningManager;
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
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Implements the list scroll, long-press, horizontal scroll observer, quick-trade menu and
 * mine-title callbacks, so one object coordinates all of them through the fields below.
 */
public class PbQiHuoFragment extends PbHQBaseFragment
        implements AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, PbObserverCHScrollView.ScrollViewListener,
        PbQuickTradeMenuWindow.MenuClickCallback, OnMineHQTitleClickListener {
    private static final String TAG = "PbQiHuoFragment";
    private View headView2;
    private PbCHScrollView horizontalScrollView;
    /**
     * Table body. Its adapter positions are one greater than stockList indexes, and both the
     * long-press handler and the push redraw adjust for that offset.
     */
    PbTListView rightListView;
    /**
     * Passed to subscribeHQPush as a ready-made request body. When it is null, the body is built
     * from the visible window instead.
     */
    String lastQueryKey;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private LinearLayout headLayout;
    private DisplayMetrics dm;
    PbTOfferHQRightListAdapter rightAdapter;
    /**
     * Rows currently displayed. The list is cleared and refilled in place, and the same instance
     * is handed to each new rightAdapter.
     */
    ArrayList<PbNameTableItem> stockList;
    /**
     * Column settings the header was last built from. isTitleSettingChanged compares against it,
     * and null forces a rebuild.
     */
    private ArrayList<PbMyTitleSetting> titleSettings;
    /**
     * Header TextViews in column order. Position i here matches sortTypes[i] and sortStates[i].
     */
    private TextView[] sortTitleViews;
    /**
     * Maps each menu title to its contracts, kept in menu order because it is a LinkedHashMap.
     * Concatenating its values in that order gives the "全部" view for non-default tabs.
     */
    public LinkedHashMap<String, ArrayList<PbNameTableItem>> groupedStocks;
    private int[] sortFieldIds = {
            29, 61, 62, 47, 40, 42, 41, 43, 35, 39, 63, 33, 26, 27, 28, 24, 23,
    };

    /**返回和接收数据的handler对象**/
    public PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(final Message msg) {
            // Each message carries reservId, requestNO (matched against requestNos), functionNO
            // and errorCode in its data bundle. A message without a bundle is ignored entirely.
            Bundle bundle = msg.getData();
            if (bundle != null) {
                // preHandleMessage gets the first look, together with the risk-signing manager.
                // When it returns false, nothing below runs for this message.
                if (!preHandleMessage(msg, PbRiskSigningManager.getInstance()))
                    return;
                int resHandleId = bundle.getInt("reservId");
                int funcId = bundle.getInt("requestNO");
                int PBFunctionNO = bundle.getInt("functionNO");
                Long errorCode = bundle.getLong("errorCode");
                switch (msg.what) {
                    /**服务器返回的数据在这里**/
                    case 1000: {
                        JSONObject jReply = (JSONObject) bundle.getSerializable("jData");
                        if (jReply != null && !jReply.isEmpty()) {
                            PbLog.e("handleMessage", jReply.toJSONString());

                            // 排序请求返回
                            if (requestNos[1] == funcId && PBFunctionNO == 30) {
                                ArrayList<PbNameTableItem> parsedList = parseSortStockData(jReply);
                                // parseSortStockData returns null when no Rank data came back. The
                                // current rows are then kept as they were rather than emptied.
                                if (parsedList != null) {
                                    stockList.clear();
                                    stockList.addAll(parsedList);
                                }

                                // A sort reply can arrive before refreshData has built the
                                // adapter, so it is created here over the same stockList.
                                if (rightAdapter == null) {
                                    rightAdapter = new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(), hostActivity.getApplicationContext(),
                                            PbQiHuoFragment.this, stockList, false,
                                            17, 11, hostActivity);
                                    rightListView.setAdapter(rightAdapter);
                                }

                                // Redraw in the new order, then resubscribe, because different
                                // contracts may now be in the visible window.
                                refreshStockList();
                                subscribeHQPush(null);
                            }

                            // Only order replies registered with PbQuickTradeManager are handled
                            // here. Removing the item consumes that registration.
                            if(PBFunctionNO == PbJYDataManager.FUNC_WT && PbQuickTradeManager.getInstance().hasRequest(funcId)) {
                                PbRequestItem item = PbQuickTradeManager.getInstance().removeRequestItem(funcId);
                                if (item == null) {
                                    // This break leaves the whole switch, so the function-number
                                    // check further down is skipped for this message.
                                    break;
                                }

                                // The request item's mLoginType field carries the contract code
                                // for this order, which is copied into the auto-cancel record.
                                String contractCode = item.mLoginType;
                                // A negative errorCode is shown as a modal dialog with the server
                                // text under key "2". Its confirm handler does nothing further.
                                if (errorCode < 0) {
                                    String errorStr = jReply.getAsString("2");
                                    new PbAlertDialog(hostActivity).build().setTitle("委托").setMessage(errorStr).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton(
                                            "确认", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                }
                                            }).show();
                                } else {
                                    // Stays empty when the reply has no data rows, so the toast
                                    // and the auto-cancel record then carry an empty order number.
                                    String entrustNo = "";
                                    JSONArray jDataArray = (JSONArray) jReply.get("data");
                                    if (jDataArray != null && jDataArray.size() > 0) {
                                        JSONObject jEntrustNoData = (JSONObject) jDataArray.get(0);
                                        if (jEntrustNoData != null) {
                                            entrustNo = jEntrustNoData.getAsString("65");
                                        }
                                    }

                                    String strTips = String.format("委托编号：%s", entrustNo);
                                    Toast.makeText(hostActivity, strTips, Toast.LENGTH_SHORT).show();
                                    PbEntrustNum pbEntrustNum = new PbEntrustNum();
                                    pbEntrustNum.entrustNo = entrustNo;
                                    pbEntrustNum.time = 0;//委托报单成功时候倒计时是0
                                    pbEntrustNum.contractCode = contractCode;
                                    PbAutoCancelTransactionManager.getInstance().setRequestParams(moduleId, subModuleId);
                                    PbAutoCancelTransactionManager.getInstance().scheduleCancel(pbEntrustNum);
                                }
                            }
                        }

                        // Checked for every 1000 message, including empty replies, because it sits
                        // outside the non-empty check.
                        if (PBFunctionNO == 11927552) {
                            onZlhyUpdated();
                        }
                    }
                        break;
                    /**服务器推送的数据在这里**/
                    case 1002: {
                        // Function 56005 ends the wait dialog, lets the host activity show a popup
                        // built from the payload, and skips the row redraw below.
                        if (PBFunctionNO == 56005) {
                            PbQuickTradeManager.getInstance().dismissWaitDialog();
                            JSONObject jPopData = (JSONObject) bundle.get("jData");
                            ((PbBaseActivity) hostActivity).processPopWindow(jPopData, resHandleId);
                            break;
                        }
                        // Function 56006 also ends the wait dialog, but then falls through to the
                        // normal redraw.
                        if (PBFunctionNO == 56006) {
                            PbQuickTradeManager.getInstance().dismissWaitDialog();
                        }
                        dismissLoadingDialog();

                        //刷新当前屏幕上的行情
                        boolean force = (PBFunctionNO == 17) ? true : false;  //是否强制刷新
                        // The range is the union of the list's own visible span and the tracked
                        // window. Example: the list shows 3 to 9 while firstVisibleIndex is 2 and
                        // lastVisibleIndex is 12. Rows 2 through 11 are then checked, capped by
                        // stockList.size().
                        int first = Math.min(rightListView.getFirstVisiblePosition(), firstVisibleIndex);
                        int last = Math.max(rightListView.getLastVisiblePosition(), lastVisibleIndex);
                        for (int i = first; i < stockList.size() && i < last; i++) {
                            PbNameTableItem item = stockList.get(i);
                            if (item == null) {
                                continue;
                            }

                            PbStockRecord stockRecord = new PbStockRecord();
                            // Fills a fresh record from the quote cache for this market and
                            // contract. Its new-update flag decides whether the row is redrawn.
                            PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, item.MarketID, item.ContractID, true);
                            if (!stockRecord.HQRecord.isbNewUpdated() && !force) {
                                continue;
                            }
                            // Maps a data index to a child view. The +1 skips the list's leading
                            // row, and subtracting the first visible position turns it into a
                            // child index. getChildAt returns null for an index outside the
                            // children.
                            int firstViewPos = i + 1 - rightListView.getFirstVisiblePosition();
                            View cv = rightListView.getChildAt(firstViewPos);
                            // The on-screen child is passed as the view to reuse, so the adapter
                            // can rebind just that row instead of the whole list being notified.
                            rightAdapter.getView(i, cv, rightListView);
                        }
                    }
                    break;

                    // These message types need no action on this page.
                    case 1001:
                    case 1003:
                    case 1004:
                        break;

                    default:
                        // Any other message type ends loading and redraws from the current
                        // stockList.
                        dismissLoadingDialog();
                        refreshStockList();
                        break;
                }
            }
        }
    };

    /** 已选中的自选股票 **/
    private boolean isSelfStock = false;
    /** 自选股票信息，对应长按所选中的股票 **/
    private PbCodeInfo selectedCode;
    /** listView滑动到头的标志 **/
    private boolean needScrollToTop = false;
    /**
     * 长按菜单项目
     */
    private static final String[] QUICK_TRADE_LABELS = new String[] { "删自选", "快买", "快卖", "预警", "条件单"};
    private static final int[] QUICK_TRADE_IDS = new int[] { 100, 101, 102, 103, 104};
    private ArrayList<PbQuickTradeMenuItem> quickTradeMenuItems;
    private PbQuickTradeMenuWindow quickTradeMenu;

    /**
     * Sort states form a shift cycle. SORT_INITIAL 4 halves to 2 (SORT_DESC), then to 1
     * (SORT_ASC), then to 0 (SORT_NONE). Successive clicks on one column therefore go descending,
     * ascending, unsorted.
     */
    private int SORT_NONE = 0;
    private int SORT_DESC = 2;
    private int SORT_ASC = 1;
    private int SORT_INITIAL = 4;
    /**
     * Field id sent to the server for each column, taken from that column's title setting.
     */
    private int[] sortTypes;
    /**
     * Current state per column. Clicking a column resets all the others to SORT_NONE.
     */
    private int[] sortStates;
    private ArrayList<PbCUserMarket> userMarkets;
    private String currentMenuTitle;
    private ArrayList<PbCUserMarketMenu> marketMenus;
    public static final int DEFAULT_MARKET = 0;
    private static final int PAGE_SIZE = 15;
    /**
     * Index 0 holds the last subscribe request number and index 1 the last sort request number.
     * The handler matches sort replies against index 1.
     */
    public int[] requestNos;    //请求后返回的代号
    public int moduleId;
    public int subModuleId;
    //模块对象
    private PbModuleObject moduleObject;
    /**
     * Window of stockList indexes to subscribe, updated by onScroll. subscribeHQPush widens it to
     * at least PAGE_SIZE rows, and the push redraw merges it with the list's visible span.
     */
    int firstVisibleIndex = 0;
    int lastVisibleIndex = 20;
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    /**
     * Row count used to clamp lastVisibleIndex in onScroll. loadStockLists sets it from the
     * groups, and subscribeHQPush resets it to stockList.size().
     */
    private int listCount = 0;

    private View contentView;
    private PbHorizontalListView marketTabList;
    private ArrayList<String> marketNames;
    private PbHLVAdapter marketTabAdapter;
    /**
     * Index into userMarkets of the shown tab. DEFAULT_MARKET (0) is built from the ZLHY lists
     * instead of from menu rules.
     */
    public int currentMarketIndex = DEFAULT_MARKET;

    /**
     * Runs when the reply for function 11927552 arrives. The default tab is reselected only if it
     * is the one showing, so a user on another tab stays there.
     */
    final void onZlhyUpdated() {
        PbLog.d("zlhy", " zlhy is updated on data return");

        if (currentMarketIndex == DEFAULT_MARKET) {
            selectMarketTab(DEFAULT_MARKET);
        }
    }

    @Override
    public void initContent() {
        // Inflates the layout and wires the list callbacks. initData's market tabs and all later
        // refresh paths rely on the views found here.
        contentView = View.inflate(hostActivity, R.layout.pb_hq_qihuo_fragment, null);
        marketTabList = (PbHorizontalListView) contentView.findViewById(R.id.hlv_listview);
        dm = PbViewTools.getDisplayMetrics(hostActivity);

        rightListView = (PbTListView) contentView.findViewById(R.id.listView_right);
        leftArrow = (ImageView) contentView.findViewById(R.id.pb_market_left_arrow);
        rightArrow = (ImageView) contentView.findViewById(R.id.pb_market_right_arrow);
        headLayout = (LinearLayout) contentView.findViewById(R.id.hv_head);

        rightListView.setOnScrollListener(this);
        rightListView.setOnItemLongClickListener(this);
        rightListView.setonRefreshListener(refreshListener);
        // updateButton is inherited. It resubscribes with lastQueryKey, which falls back to a
        // visible-window body when null.
        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                subscribeHQPush(lastQueryKey);
            }
        });

        rightListView.initRefreshView();

        if (hqFragmentListener != null) {
            hqFragmentListener.resetToPos();
        }

        // initHeaderViews needs contentView, so it runs after inflation and before the view is
        // added to contentLayout.
        initHeaderViews();

        contentLayout.addView(contentView);


    }

    public void hideHeaderViews() {

        // In WoDe mode the title bar and market tab strip are hidden. Either view may still be
        // null and is then skipped.
        if (titleBar != null)
            titleBar.setVisibility(View.GONE);
        if (marketTabList != null)
            marketTabList.setVisibility(View.GONE);
    }

    private PbWoDeHangQingFragment woDeFragment = null;

    public void setWoDeParent(boolean bIsWoDe, PbWoDeHangQingFragment woDeFragment) {
        // Turns on WoDe mode and keeps the parent, so menu changes can be forwarded to it.
        isWoDeMode = bIsWoDe;
        this.woDeFragment = woDeFragment;
    }

    /**
     * Tab index last applied from a page id intent, or -1 until one is applied.
     */
    private int lastPageIndex = -1;

    private boolean isWoDeMode = false;

    @Override
    protected void onSelectedMenuChanged(String label) {
        // Forwarded only in WoDe mode with a parent set. Otherwise menu changes stay local.
        if (woDeFragment != null && isWoDeMode) {
            woDeFragment.onSelectedMenuChanged(label);
        }
    }


    @Override
    public void onFirstTitleClick(int index) {
        // Only records the index. The tab is not reloaded here.
        currentMarketIndex = index;
    }


    @Override
    public void onSecondTitleClick(int index) {
        // Records the index and marks a pending change. onHiddenChanged applies it through
        // onThirdTitleClick when this fragment is shown again.
        currentMarketIndex = index;
        pendingMarketChange = true;
    }

    // 标志：点击mine标题后，再切换到行情tab，需要刷新右侧列表
    private boolean pendingMarketChange = false;

    /**
     * Works only in WoDe mode and returns early when isHidden() is true.
     */
    @Override
    public void onThirdTitleClick(int index) {
        if (isHidden())
            return;

        if (!isWoDeMode)
            return;

        currentMarketIndex = index;
        // setMarketTab reloads rows for the new tab and normally resets selectedMenuItem to "全部",
        // which is then reported to the WoDe parent.
        setMarketTab(currentMarketIndex);

        onSelectedMenuChanged(selectedMenuItem);
    }

    private void initHeaderViews() {
        // 滚动视图
        horizontalScrollView = (PbCHScrollView) contentView.findViewById(R.id.horizontalScrollView_qh);
        headView2 = contentView.findViewById(R.id.hv_head);

        // Column widths are fractions of the screen width: item1 gets 3/9, and item2 to item18 get
        // 2/9 each. On a 1080 px screen that is 360 px plus 240 px per column, so item1 and three
        // columns fill the width. This matches the right arrow appearing only for more than three
        // titles.
        int screenWidth = PbViewTools.getDisplayMetrics(hostActivity).widthPixels;

        View tvItem1 = contentView.findViewById(R.id.item1);
        ViewGroup.LayoutParams params1 = tvItem1.getLayoutParams();
        params1.width = screenWidth * 3 / 9;
        tvItem1.setLayoutParams(params1);

        // Looks up item2 through item18 by resource name and skips any that are not found.
        for (int index = 1; index < 18; index++) {
            String itemId = String.format("item%d", index + 1);
            View itemView = headView2.findViewById(getResources().getIdentifier(itemId, "id", hostActivity.getPackageName()));
            if (itemView != null) {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.width = screenWidth * 2 / 9;
                itemView.setLayoutParams(params);
            }
        }

        // The listener's horizontal scroll views are cleared first, so only this header's scroll
        // view stays registered.
        hqFragmentListener.clearHScrollView();
        hqFragmentListener.addHScrollView(horizontalScrollView);

    }

    public void requestSortData(int sortASC, int fieldID) {

        // Key "2" is the order flag and "3" the field id. Key "4" holds an array with one object
        // per stockList row, market under "5" and contract under "6", so the request covers
        // exactly the rows currently listed.
        PbJSONArray array = new PbJSONArray();
        PbJSONObject contentObj = new PbJSONObject();
        contentObj.put("2", PbSTD.IntToString(sortASC), false);
        contentObj.put("3", PbSTD.IntToString(fieldID), false);

        //加入商品列表
        for (int i = 0; i < stockList.size(); i++) {
            PbNameTableItem item = stockList.get(i);

            PbJSONObject obj = new PbJSONObject();
            obj.put("5", PbSTD.IntToString(item.MarketID), false);
            obj.put("6", item.ContractID, false);

            array.add(obj.getString());
        }

        contentObj.put("4", array.getString(), true);
        String request = contentObj.toJSONString();
        // With no HQ module the request is not sent, and requestNos[1] keeps its old value.
        if (moduleObject.mModuleObj != null) {
            // The returned number is stored so the handler can pair the reply with this request.
            requestNos[1] = ((PbHQService) moduleObject.mModuleObj).HQQueryGeneralData(801300, 801300,
                    30, request);
        }
    }


    public void onSortFieldClicked(int position, TextView view) {
        // Other columns lose their sort state and arrow, so only one column sorts at a time.
        for (int i = 0; i < sortTitleViews.length; i++) {
            if (position != i) {
                sortStates[i] = SORT_NONE;
                Drawable nav_up = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                sortTitleViews[i].setCompoundDrawables(null, null, nav_up, null);
            }
        }


        // A column at SORT_NONE starts from SORT_INITIAL, so the shift below lands on SORT_DESC.
        // Example: 0 becomes 4, then 2, which sends order flag 0.
        if (sortStates[position] == SORT_NONE) {
            sortStates[position] = SORT_INITIAL;
            setArrowDrawable(R.drawable.pb_zx_img_xiala, view);
        }
        // Each click halves the state: 2, then 1, then 0.
        sortStates[position] = sortStates[position] >> 1;

        if (sortStates[position] == SORT_DESC) {
            setArrowDrawable(R.drawable.pb_zx_img_zdf, view);
            // The order flag is 0 in the SORT_DESC state and 1 in the SORT_ASC state. The new
            // order arrives later through the handler.
            requestSortData(0, sortTypes[position]);
        } else if (sortStates[position] == SORT_ASC) {
            setArrowDrawable(R.drawable.pb_zx_img_zdf_jiangxu, view);
            requestSortData(1, sortTypes[position]);
        } else {
            // Back to unsorted: rows are rebuilt locally from groupedStocks in menu order, with no
            // server request.
            if (sortStates[position] == SORT_NONE) {
                setArrowDrawable(R.drawable.pb_zx_img_xiala, view);

                // Reloading clears stockList and rebuilds the groups, so the selected group, or
                // all groups, must be copied back in.
                loadStockLists(currentMarketIndex);

                if (selectedMenuItem != "全部") {
                    ArrayList<PbNameTableItem> items = groupedStocks.get(selectedMenuItem);
                    if (items != null) {
                        stockList.clear();
                        stockList.addAll(items);
                    } else if (items == null) {
                        return;
                    }
                } else {
                    // On the default tab, stockList is already the "全部" group after loading, so
                    // nothing is copied.
                    if (currentMarketIndex != DEFAULT_MARKET) {
                        stockList.clear();
                        for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : groupedStocks.entrySet()) {
                            ArrayList<PbNameTableItem> items = entry.getValue();
                            stockList.addAll(items);
                        }
                    }
                }

                refreshStockList();

                subscribeHQPush(null);

                return;
            }
        }


    }

    public void setArrowDrawable(int src, TextView view) {
        // Bounds must be set before setCompoundDrawables, which draws a drawable at its bounds.
        // The arrow goes to the right of the text.
        Drawable nav_up = getActivity().getResources().getDrawable(src);
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        view.setCompoundDrawables(null, null, nav_up, null);
    }


    @Override
    public void addCHScrollView(PbCHScrollView scrollView) {
        // Registers the scroll view with the listener together with rightListView. Observer scroll
        // views also report to this fragment, so onScrollChanged can pause updates while they
        // move.
        hqFragmentListener.addHViews(scrollView, rightListView);

        /**为了判断 onScrollChanged 中，scrollView是那个**/
        if (scrollView instanceof PbObserverCHScrollView) {
            ((PbObserverCHScrollView) scrollView).setOnScrollStopListner(this);
        }
    }

    @Override
    public void initData() {
        // Page and module ids are all 801300. uiHandler is set to handler so the base class
        // registers this page's handler.
        uiPageId = 801300;
        uiHandler = handler;
        moduleId = 801300;
        subModuleId = 801300;
        // requestNos must exist before any subscribe or sort call stores a request number into it.
        requestNos = new int[2];
        moduleObject = new PbModuleObject();
        // Fills moduleObject.mModuleObj with the HQ service when available. subscribeHQPush
        // retries this lookup if it is still null.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);

        if (userMarkets == null) {
            //只初始化1次
            userMarkets = PbGlobalData.getInstance().getQHsettingList();
        }
        //云交易不支持时不显示预警和条件单
        boolean cloudTradeEnable = PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1);

        selectedCode = new PbCodeInfo();
        quickTradeMenuItems = new ArrayList<>(QUICK_TRADE_LABELS.length);

        // Items keep their ids from QUICK_TRADE_IDS. The "预警" and "条件单" labels are dropped when
        // cloud trade is unsupported, so menu positions can differ from ids.
        for (int i = 0; i < QUICK_TRADE_LABELS.length && i < QUICK_TRADE_IDS.length; i++) {
            String label = QUICK_TRADE_LABELS[i];
            if (cloudTradeEnable || (!"预警".equals(label) && !"条件单".equals(label))) {
                PbQuickTradeMenuItem menuItem = new PbQuickTradeMenuItem();
                menuItem.title = label;
                menuItem.iconId = R.drawable.pb_quick_trade_btn_selector;
                menuItem.menuId = QUICK_TRADE_IDS[i];
                menuItem.textColor = hostActivity.getResources().getColor(R.color.pb_color15);
                menuItem.textSize = PbViewTools.pxToSp(hostActivity, hostActivity.getResources().getDimension(R.dimen.pb_font_13));
                quickTradeMenuItems.add(menuItem);
            }
        }

        quickTradeMenu = new PbQuickTradeMenuWindow(hostActivity, quickTradeMenuItems);
        quickTradeMenu.setMenuClickCallback(this);

        // Starts as an empty list. rightAdapter is created later over this same instance.
        stockList = new ArrayList<PbNameTableItem>();

        // initMarketTabs needs marketTabList from initContent.
        initMarketTabs();
    }

    private void initMarketTabs() {
        marketNames = new ArrayList<>();
        // One tab per user market, named by mName and kept in userMarkets order, so a tab's
        // position equals currentMarketIndex.
        for (int i = 0; i < userMarkets.size(); i++) {
            marketNames.add(userMarkets.get(i).mName);
        }

        // The adapter is created only once. Later calls reattach the existing one.
        if (marketTabAdapter == null) {
            marketTabAdapter = new PbHLVAdapter(hostActivity, marketNames, marketTabList, 5);
        }

        marketTabList.setAdapter(marketTabAdapter);
        marketTabList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectMarketTab(position);
            }
        });
    }

    private void selectMarketTab(int position) {
        // The sliding menu is hidden only when the tab actually changes.
        if (currentMarketIndex != position) {
            slidingMenuList.setVisibility(View.GONE);
        }

        hqFragmentListener.resetToPos();

        marketTabAdapter.setSelectedIndex(position);
        marketTabAdapter.notifyDataSetChanged();

        currentMarketIndex = position;
        // The filter and selected menu go back to "全部" and every sort arrow is cleared, so the
        // chosen tab starts unsorted and unfiltered.
        currentFilter = "全部";
        selectedMenuItem = "全部";

        for (int i = 0; i < sortTitleViews.length; i++) {
            sortStates[i] = SORT_NONE;
            Drawable nav_up = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            sortTitleViews[i].setCompoundDrawables(null, null, nav_up, null);
        }

        loadStockLists(currentMarketIndex);
        // The subscribe window restarts at row 0, and the next refreshStockList jumps to the top.
        firstVisibleIndex = 0;
        needScrollToTop = true;

        // The left title names the selected group. It is hidden when there is at most one group.
        if (groupedStocks.size() <= 1) {
            leftTitleView.setVisibility(View.INVISIBLE);
        } else {
            leftTitleView.setVisibility(View.VISIBLE);
            leftTitleView.setText("全部");
        }

        // Non-default tabs show all groups concatenated. The default tab already has stockList
        // filled by loadStockLists. With no groups, stockList is left empty.
        if (currentMarketIndex != DEFAULT_MARKET) {
            if (groupedStocks.size() > 0) {
                stockList.clear();
                for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : groupedStocks.entrySet()) {
                    ArrayList<PbNameTableItem> items = entry.getValue();
                    stockList.addAll(items);
                }
            }
        }

        refreshStockList();

        subscribeHQPush(null);
    }

    private void loadStockLists(int marketIndex) {
        // Rebuilds groupedStocks and leaves stockList in a tab-dependent state. On the default tab
        // it is the "全部" group itself; on other tabs it ends empty and callers refill it.
        listCount = 0;
        if (userMarkets == null) {
            userMarkets = PbGlobalData.getInstance().getQHsettingList();
        }

        if (stockList == null) {
            stockList = new ArrayList<PbNameTableItem>();
        } else {
            stockList.clear();
        }

        if (marketIndex == DEFAULT_MARKET) {
            if (groupedStocks == null) {
                groupedStocks = new LinkedHashMap<>();
            } else {
                groupedStocks.clear();
            }

            // The two ZLHY lists are parallel: entry i of the market list pairs with code i.
            // Non-positive market ids and markets without a name table are skipped.
            ArrayList<Short> ZlhyShortList = PbGlobalData.getInstance().getZLHYMarketList();
            ArrayList<String> ZlhyCodeList = PbGlobalData.getInstance().getZLHYCodeList();

            if (ZlhyShortList != null && ZlhyShortList.size() > 0) {
                for (int i = 0; i < ZlhyShortList.size(); i++) {
                    Short marketID = ZlhyShortList.get(i);
                    if (marketID > 0) {
                        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketID);
                        if (nameTable != null) {
                            ArrayList<PbNameTableItem> subList = nameTable.getDataByCode(marketID, ZlhyCodeList.get(i));
                            stockList.addAll(subList);
                        }
                    }
                }

                // The group stores the stockList instance itself, not a copy, so later changes to
                // stockList also change this group. It is added only when the market list is
                // non-empty.
                groupedStocks.put("全部", stockList);
                listCount = stockList.size();
            }
        } else {
            PbCUserMarket currentMarket = userMarkets.get(currentMarketIndex);
            if (groupedStocks == null) {
                groupedStocks = new LinkedHashMap<>();
            } else {
                groupedStocks.clear();
            }
            // Each menu's rules add contracts to stockList, used here as scratch space. The result
            // is copied into the menu's group, and stockList is cleared before the next menu.
            marketMenus = currentMarket.getMarketMenuList();

            for (int i = 0; i < marketMenus.size(); i++) {
                PbCUserMarketMenu submarketMenu = marketMenus.get(i);

                currentMenuTitle = submarketMenu.mTitle;
                // Menus without a title are skipped and contribute no group.
                if (currentMenuTitle == null) {
                    continue;
                }

                for (PbCUserMarketMenuRule rule : submarketMenu.mRules) {
                    // Market ids come from strings cast to short. Any id of zero or below skips
                    // the rule.
                    Short marketID = (short) PbSTD.StringToInt(rule.mMarketID);
                    if (marketID > 0) {
                        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketID);
                        if (nameTable != null) {
                            String category = rule.mCategory;

                            // The category picks the lookup, compared ignoring case: MarketAndCode
                            // by contract code, MarketAndGroup by group code, Market for the whole
                            // market. Any other category adds nothing.
                            if (category.equalsIgnoreCase("MarketAndCode")) {
                                ArrayList<PbNameTableItem> subList = nameTable.getDataByCode(marketID, rule.mCode);
                                stockList.addAll(subList);
                            } else if (category.equalsIgnoreCase("MarketAndGroup")) {
                                ArrayList<PbNameTableItem> subList = nameTable.getDataByGroup(marketID, rule.mGroupCode);
                                stockList.addAll(subList);
                            } else if (category.equalsIgnoreCase("Market")) {
                                ArrayList<PbNameTableItem> subList = nameTable.getData(marketID);
                                stockList.addAll(subList);
                            }
                        }
                    }
                }

                // If two menus share a title, only the first one's contracts are kept; the later
                // one's are discarded by the clear below. listCount sums the sizes of the stored
                // groups.
                if (!groupedStocks.containsKey(currentMenuTitle)) {
                    ArrayList<PbNameTableItem> subList = new ArrayList<>();
                    subList.addAll(stockList);
                    groupedStocks.put(currentMenuTitle, subList);
                    listCount += subList.size();
                }
                stockList.clear();
            }
        }
    }

    final void refreshStockList() {
        // Needs rightAdapter to exist. needScrollToTop is a one-shot flag set by tab changes and
        // consumed here.
        rightAdapter.notifyDataSetChanged();
        if (needScrollToTop) {
            rightListView.setSelection(0);
            needScrollToTop = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment skips refreshing; onHiddenChanged does it when the fragment is shown.
        if (isHidden()) {
            return;
        }
        refreshData();

        // In WoDe mode the page id intent is applied but left in place. Otherwise it is consumed,
        // so a later resume does not switch tabs again.
        if(isWoDeMode) {
            applyPageIdIntent();
            hideHeaderViews();
            onSelectedMenuChanged(selectedMenuItem);
        } else {
            consumePageIdIntent();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only showing the fragment does work here; hiding it changes nothing.
        if (hidden == false) {
            refreshData();

            // A second-title click made while hidden is applied now through onThirdTitleClick,
            // which still requires WoDe mode.
            if (pendingMarketChange) {
                pendingMarketChange = false;
                onThirdTitleClick(currentMarketIndex);
            }

            if(isWoDeMode) {
                applyPageIdIntent();
                hideHeaderViews();
                onSelectedMenuChanged(selectedMenuItem);
                // Re-registers the header scroll view with the listener and resets its position.
                hqFragmentListener.addHScrollView(horizontalScrollView);
                hqFragmentListener.resetToPos();
            } else {
                consumePageIdIntent();
            }
        }
    }

    private void refreshData() {
        if (hqFragmentListener != null) {
            hqFragmentListener.resetToPos();
        }

        // Attaches this page's UI listener to the list on every refresh.
        rightListView.setPbUIListener(PbUIManager.getInstance().getUIListener(uiPageId));

        // Lists are loaded only when both stockList and groupedStocks are empty, so existing
        // groups and filters survive a normal resume.
        if (stockList == null || stockList.size() <= 0) {
            if (groupedStocks == null || groupedStocks.size() <= 0) {
                loadStockLists(currentMarketIndex);
            }
        }

        // A pending ZLHY update reloads the default tab, and the flag is cleared so the update is
        // applied once.
        if (PbHQStartQueryManager.getInstance().isZLHYUpdated() && currentMarketIndex == DEFAULT_MARKET) {
            loadStockLists(currentMarketIndex);
            PbHQStartQueryManager.getInstance().resetZLHYState();
            PbLog.d("zlhy", " zlhy is reloaded on qihou fragment");
        }

        // An empty stockList is refilled from the group of currentFilter. If that group exists but
        // is empty, it falls back to "全部".
        if (stockList.size() <= 0) {
            if (currentFilter == null) {
                currentFilter = "全部";
            }

            ArrayList<PbNameTableItem> itemList = groupedStocks.get(currentFilter);
            if (itemList != null) {
                if (itemList.size() <= 0) {
                    currentFilter = "全部";
                    itemList = groupedStocks.get(currentFilter);
                }
            }

            if (itemList != null) {
                if (itemList.size() > 0) {
                    stockList.addAll(itemList);
                }
            }
        }

        // On the first call titleSettings is null, so this branch builds the header and
        // rightAdapter before refreshStockList below, which needs the adapter.
        if (isTitleSettingChanged()) {
            initSortTitles();
            initRightAdapter();
            // The header is scrolled back to the left because its columns may have changed.
            horizontalScrollView.scrollTo(0, 0);
        }

        refreshStockList();

        // Subscribes lastQueryKey as given, or the visible window when it is null.
        subscribeHQPush(lastQueryKey);
    }

    private boolean isTitleSettingChanged() {
        ArrayList<PbMyTitleSetting> settings = PbGlobalData.getInstance().getQHTitleSettingArray_DZ();
        // Reports a change when nothing is cached, the counts differ, or any pair at the same
        // position is not isEQuqla. Reordered columns therefore count as changed.
        if (titleSettings != null && titleSettings.size() == settings.size()) {
            for (int i = 0; i < settings.size(); i++) {
                if (!settings.get(i).isEQuqla(titleSettings.get(i))) {
                    return true;
                }
            }
        } else {
            return true;
        }

        return false;
    }

    private void initSortTitles() {
        titleSettings = PbGlobalData.getInstance().getQHTitleSettingArray_DZ();
        int titleCount = titleSettings.size();
        // The three arrays are sized by the title count and indexed by column position.
        sortTitleViews = new TextView[titleCount];
        sortTypes = new int[titleCount];
        sortStates = new int[titleCount];

        // The header starts scrolled to the left, so the left arrow is hidden. The right arrow
        // shows only with more than three columns, matching the 3/9 and 2/9 widths.
        leftArrow.setVisibility(View.INVISIBLE);
        if (titleCount > 3) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
        }

        // item2 to item18 are all hidden first, so columns left over from a longer previous
        // setting disappear.
        for (int index = 1; index < 18; index++) {
            String itemId = String.format("item%d", index + 1);
            TextView titleText = (TextView) headLayout.findViewById(getResources().getIdentifier(itemId, "id", hostActivity.getPackageName()));
            titleText.setVisibility(View.GONE);
        }

        // Setting k goes to view item(k+2), leaving item1 out of the sortable columns.
        // OnNeedSortFieldClickListener undoes the same offset.
        int index = 1;

        for (PbMyTitleSetting ts : titleSettings) {
            String itemId = String.format("item%d", index + 1);
            TextView titleText = (TextView) headLayout.findViewById(getResources().getIdentifier(itemId, "id", hostActivity.getPackageName()));
            String titleStr = ts.name;
            // A title without text stays hidden, but it still takes a column position and gets a
            // click listener.
            if (titleStr != null && !titleStr.isEmpty()) {
                titleText.setText(titleStr);
                titleText.setVisibility(View.VISIBLE);
            }
            titleText.getLayoutParams().width = dm.widthPixels * 2 / 9;
            titleText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            titleText.setPadding(0, 0, 20, 0);
            Drawable nav_up = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            titleText.setCompoundDrawables(null, null, nav_up, null);

            //设置position 的type
            sortTypes[index - 1] = Integer.valueOf(ts.sortType);
            sortStates[index - 1] = SORT_NONE;

            sortTitleViews[index - 1] = titleText;

            index++;
        }

        // Each column gets its own listener instance, which finds the column by view id.
        for (TextView tv : sortTitleViews) {
            tv.setOnClickListener(new OnNeedSortFieldClickListener());
        }


        // Rows are reloaded after the header is built, so the current menu selection is reapplied
        // to the fresh groups.
        loadStockLists(currentMarketIndex);

        // Unlike onSortFieldClicked, a missing group here leaves stockList as loadStockLists left
        // it and carries on.
        if (!Objects.equals(selectedMenuItem, "全部")) {
            ArrayList<PbNameTableItem> items = groupedStocks.get(selectedMenuItem);
            if (items != null) {
                stockList.clear();
                stockList.addAll(items);
            }
        } else {
            if (currentMarketIndex != DEFAULT_MARKET) {
                stockList.clear();
                for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : groupedStocks.entrySet()) {
                    ArrayList<PbNameTableItem> items = entry.getValue();
                    stockList.addAll(items);
                }
            }
        }
    }

    private void initRightAdapter() {
        // Builds a new adapter over stockList whenever the titles change, and has it reload its
        // column settings.
        rightAdapter = new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(), hostActivity.getApplicationContext(),
                PbQiHuoFragment.this, stockList, false, 17, 11, hostActivity);
        rightListView.setAdapter(rightAdapter);
        rightAdapter.reloadTitleSettings();
    }

    private void subscribeHQPush(String request) {
        // Nothing is subscribed for an empty list.
        if (stockList == null || stockList.size() <= 0) {
            return;
        }
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        // The HQ module is looked up again if initData did not get it. Without it, the call is
        // dropped.
        if (moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        }
        if (moduleObject.mModuleObj == null) {
            return;
        }

        ArrayList<PbNameTableItem> curItems = new ArrayList<>();
        // The window covers at least PAGE_SIZE rows from firstVisibleIndex. Example:
        // firstVisibleIndex 30 and lastVisibleIndex 38 widen to 45, so rows 30 to 44 are sent if
        // they exist.
        if (lastVisibleIndex < firstVisibleIndex + PAGE_SIZE) {
            lastVisibleIndex = firstVisibleIndex + PAGE_SIZE;
        }

        // listCount is resynced to the current row count here.
        listCount = stockList.size();
        for (int i = firstVisibleIndex; i < stockList.size() && i < lastVisibleIndex; i++) {
            PbNameTableItem item = stockList.get(i);
            curItems.add(item);
        }

        PbJSONArray contractArray = new PbJSONArray();
        for (int i = 0; i < curItems.size(); i++) {
            PbNameTableItem item = curItems.get(i);
            PbJSONObject obj = new PbJSONObject();
            // Each contract is an object with the market under "2" and the contract under "3". The
            // objects are collected into an array under key "1".
            obj.put("2", PbSTD.IntToString(item.MarketID), false);
            obj.put("3", item.ContractID, false);
            contractArray.add(obj.getString());
        }

        PbJSONObject contentObj = new PbJSONObject();
        String strBody;
        contentObj.put("1", contractArray.getString(), true);
        // A non-null request is sent unchanged, and the body built above is discarded.
        if (request == null) {
            strBody = contentObj.toJSONString();
        } else {
            strBody = request;
        }

        PbLog.d("HQPush request");
        if (moduleObject.mModuleObj != null) {
            // The subscribe request number goes into requestNos[0].
            requestNos[0] = ((PbHQService) moduleObject.mModuleObj).HQSubscribe(801300, 801300,
                    0, strBody);
        }
        PbLog.i(TAG, strBody);
    }

    /** 快速下单对话框关闭响应。 **/
    class reOnDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // When the quick-trade dialog closes, page 801300 is registered as top again and
            // handler is reattached to its UI listener, so this page's messages reach handler
            // again.
            uiPageId = 801300;
            uiHandler = handler;
            PbUIManager.getInstance().registerTop(uiPageId);
            PbUIListener uiListener = PbUIManager.getInstance().getUIListener(uiPageId);
            if (uiListener != null) {
                uiListener.regHandler(uiHandler);
            }
        }
    }

    @Override
    public void onMenuItemClick(int id) {
        // The menu is closed before any action runs.
        if (quickTradeMenu != null && quickTradeMenu.isShowing()) {
            quickTradeMenu.dismiss();
        }

        switch (id) {
            case 100:
                // isSelfStock was set from the self-stock list when the menu opened, so id 100
                // removes or adds the contract accordingly.
                if (isSelfStock) {
                    int targetIndex = -1;
                    int selfStockNum = PbSelfStockManager.getInstance().getSelfStockNum();
                    // Finds the entry with the same market and a contract id that is equal
                    // ignoring case.
                    for (int x = 0; x < selfStockNum; x++) {
                        PbCodeInfo myItem = PbSelfStockManager.getInstance().getSelfStockByIndex(x);
                        if (myItem == null) {
                            continue;
                        }
                        if (selectedCode.ContractID.equalsIgnoreCase(myItem.ContractID) && selectedCode.MarketID == myItem.MarketID) {
                            targetIndex = x;
                            break;
                        }
                    }

                    PbCodeInfo item = PbSelfStockManager.getInstance().getSelfStockByIndex(targetIndex);
                    int delReq = PbSelfStockManager.getInstance().delSelfStock(moduleId, subModuleId, "3", item);
                    // A non-negative result counts as success and flips isSelfStock.
                    if (delReq >= 0) {
                        isSelfStock = false;
                        Toast.makeText(hostActivity, "该自选已删除！", Toast.LENGTH_SHORT).show();
                    }


                } else {
                    ArrayList<PbCodeInfo> list = new ArrayList<>(1);
                    list.add(selectedCode);
                    int addReq = PbSelfStockManager.getInstance().addSelfStock(moduleId, subModuleId, "3", list);

                    // Non-negative means success, -1 that the contract is already present, and -2
                    // that the limit is reached, as the messages show. Other negative values show
                    // nothing.
                    if (addReq >= 0) {
                        isSelfStock = true;
                        Toast.makeText(hostActivity, "已添加到自选！", Toast.LENGTH_SHORT).show();
                    } else if (addReq == -1) {
                        Toast.makeText(hostActivity, "自选已存在！", Toast.LENGTH_SHORT).show();
                    } else if (addReq == -2) {
                        Toast.makeText(hostActivity, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 101:
                // If the registration check is needed and the cloud token is missing, the register
                // page opens instead of the trade dialog.
                if(PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)){
                    PbRegisterManager.getInstance().openRegisterPage(false);
                    return;
                }
                // A fresh record is filled from quote data for the selected contract and handed to
                // the trade dialog; true opens the buy side and false the sell side.
                PbStockRecord buyStockRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(buyStockRecord, selectedCode.MarketID, selectedCode.ContractID, false);
                // The dismiss listener restores this page's handler when the dialog closes.
                PbQuickTradeManager.getInstance().setDismissListener(new reOnDismissListener());
                PbQuickTradeManager.getInstance().showTradeDialog(true, buyStockRecord, uiPageId);
                subscribeHQPush(null);
                break;
            case 102:
                if(PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)){
                    PbRegisterManager.getInstance().openRegisterPage(false);
                    return;
                }
                PbStockRecord sellStockRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(sellStockRecord, selectedCode.MarketID, selectedCode.ContractID, false);
                PbQuickTradeManager.getInstance().setDismissListener(new reOnDismissListener());
                PbQuickTradeManager.getInstance().showTradeDialog(false, sellStockRecord, uiPageId);
                subscribeHQPush(null);
                break;
            case 103: //预警
                PbYTZUtils.openAlertPage(getContext(), selectedCode.MarketID, selectedCode.ContractID);
                break;
            case 104: //条件单
                PbStockRecord record = new PbStockRecord();
                // The conditional order opens only if the contract is found in the other-quote
                // cache.
                if (PbHQDataManager.getInstance().getHQData_Other().search(record, selectedCode.MarketID, selectedCode.ContractID)) {
                    PbQuickTradeManager.getInstance().placeQuickOrder(getContext(), record, true, record.MarketID, record.ContractID, "condition/index.html#/setCon/3?", -1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public HashMap<String, ArrayList<PbNameTableItem>> getMenuData() {
        // Returns the live map, not a copy, so callers see later reloads.
        return groupedStocks;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press on an empty list is not consumed.
        if (stockList == null || stockList.isEmpty()) {
            return false;
        }
        // The position is shifted by one to skip the leading row, matching the +1 used in the push
        // redraw.
        if (stockList.size() >= 1) {
            position = position - 1;
        }

        // The pressed contract is copied into selectedCode, which every menu action reads.
        selectedCode.ContractID = stockList.get(position).ContractID;
        selectedCode.ContractName = stockList.get(position).ContractName;
        selectedCode.MarketID = stockList.get(position).MarketID;
        selectedCode.GroupFlag = stockList.get(position).GroupFlag;
        selectedCode.GroupOffset = stockList.get(position).GroupOffset;

        if (quickTradeMenu == null) {
            quickTradeMenu = new PbQuickTradeMenuWindow(hostActivity, quickTradeMenuItems);
            quickTradeMenu.setMenuClickCallback(this);
        }

        quickTradeMenu.setOutsideTouchable(true);
        // Item 0 toggles between delete and add, depending on whether the contract is already a
        // self-stock.
        if (PbSelfStockManager.getInstance().isStockExist(selectedCode.ContractID, selectedCode.MarketID)) {
            isSelfStock = true;
            quickTradeMenu.setItemText(0, "删自选");
        } else {
            isSelfStock = false;
            quickTradeMenu.setItemText(0, "加自选");
        }

        // The 预警 and 条件单 items are shown only with cloud trade support. They are enabled only when
        // the contract is also a self-stock and the extra PbYTZUtils check passes.
        boolean cloudTradeEnable = PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1);

        quickTradeMenu.setItemVisible(103, cloudTradeEnable);
        quickTradeMenu.setItemVisible(104, cloudTradeEnable);
        quickTradeMenu.setItemEnabled(103, cloudTradeEnable && isSelfStock && PbYTZUtils.isUnregistered());
        quickTradeMenu.setItemEnabled(104, cloudTradeEnable && isSelfStock && PbYTZUtils.canTradeByMarketCode(selectedCode.MarketID, selectedCode.GroupFlag));

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int y = location[1];
        // Places the menu at the left edge, one row height above the pressed row's top plus 5 px.
        quickTradeMenu.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, y - view.getHeight() + 5);

        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Updates pause while a finger drags the list. At rest they resume with a new subscription
        // for the rows now visible. The fling state changes nothing here.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

            super.registerHandler();

            subscribeHQPush(null);

        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {

            super.clearHandler();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Records the visible window, with lastVisibleIndex clamped to listCount - 1. Example:
        // first 10, count 8 and listCount 15 give 14, which subscribeHQPush later widens to 25.
        firstVisibleIndex = firstVisibleItem;
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
        if (lastVisibleIndex >= listCount) {
            lastVisibleIndex = listCount - 1;
        }
    }

    @Override
    public void onSlidingMenuItemClick(String pageName) {


        // Sort state is cleared on every menu click, even when the same item is picked again.
        super.onSlidingMenuItemClick(pageName);
        //清空排序标记
        for (int i = 0; i < sortTitleViews.length; i++) {
            sortStates[i] = SORT_NONE;
            Drawable nav_up = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            sortTitleViews[i].setCompoundDrawables(null, null, nav_up, null);
        }

        // Picking the current filter again returns before anything else changes.
        if (Objects.equals(pageName, currentFilter)) {
            return;
        }
        currentFilter = pageName;
        selectedMenuItem = pageName;
        // "全部" shows all groups concatenated in menu order. Any other name selects its own group.
        if (pageName.equals("全部")) {
            stockList.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : groupedStocks.entrySet()) {
                ArrayList<PbNameTableItem> items = entry.getValue();
                stockList.addAll(items);
            }
        } else {
            ArrayList<PbNameTableItem> items = groupedStocks.get(pageName);
            // An unknown name still updates currentFilter and selectedMenuItem, but leaves the
            // rows and the title unchanged.
            if (items == null) {
                return;
            }
            stockList.clear();
            stockList.addAll(items);
        }
        leftTitleView.setText(pageName);
        // Resubscribes the new rows, then redraws them from the same stockList.
        subscribeHQPush(null);
        refreshStockList();
    }


    @Override
    public void onScrollStoped() {

    }


    @Override
    public void onScrollToLeftEdge() {
        // The edge callbacks show an arrow only on the side that still has hidden columns.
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
        rightArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {
        // Horizontal scrolling pauses updates while moving and re-registers handler when idle,
        // without resubscribing.
        if (scrollType == PbObserverCHScrollView.ScrollType.IDLE) {
            super.registerHandler();
        } else {
            super.clearHandler();
        }
    }


    /**
     * 点击排序
     */
    class OnNeedSortFieldClickListener implements View.OnClickListener {

        /**
         * Holds the looked-up header views. Only the first 17 slots are written.
         */
        TextView[] itemViews = new TextView[18];

        @Override
        public void onClick(View v) {
            // Matches the clicked view against item2 to item18 by id. item(i+1) maps to column
            // i-1, so item2 is column 0. The loop stops at the first match.
            for (int i = 1; i < 18; i++) {
                String itemId = String.format("item%d", i + 1);
                itemViews[i - 1] = (TextView) contentView.findViewById(hostActivity.getResources().getIdentifier(itemId, "id", hostActivity.getPackageName()));
                if (v.getId() == itemViews[i - 1].getId()) {
                    onSortFieldClicked(i - 1, itemViews[i - 1]);
                    break;
                }
            }
        }
    }

    private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Sleeps one second on whichever thread calls onRefresh, then resubscribes, redraws
            // and marks the refresh complete.
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            subscribeHQPush(lastQueryKey);
            rightAdapter.notifyDataSetChanged();
            rightListView.onRefreshComplete();
        }
    };


    /**
     * 解析排序请求返回的合约列表
     */
    public ArrayList<PbNameTableItem> parseSortStockData(JSONObject jsonObject) {

        // Returns null when the reply is null, has no Data array, or has no Data entry with a Rank
        // array.
        ArrayList<PbNameTableItem> list = null;
        PbLog.i(TAG, "Start parseSortStockData");

        if (jsonObject != null) {

            JSONArray array = (JSONArray) jsonObject.get("Data");

            if (array != null) {
                int array_len = array.size();
                PbNameTable nameTable;
                // Only the first Data entry carrying a Rank array is used; the break after its
                // loop ignores the rest.
                for (int i = 0; i < array_len; i++) {
                    //逐条解析
                    JSONObject item = (JSONObject) array.get(i);
                    JSONArray rankArray = (JSONArray) item.get("Rank");
                    if (rankArray == null) continue;
                    int len = rankArray.size();
                    list = new ArrayList<PbNameTableItem>(len);
                    for (int j = 0; j < len; j++) {
                        item = (JSONObject) rankArray.get(j);
                        short marketID = (short) PbSTD.StringToInt(item.getAsString("11"));//11是代表MarketID
                        String contractID = item.getAsString("10");//10是代表ContractID
                        nameTable = PbHQDataManager.getInstance().getNameTable(marketID);
                        PbNameTableItem nameTableItem = new PbNameTableItem();
                        nameTableItem.MarketID = marketID;
                        nameTableItem.ContractID = contractID;

                        //取出合约名称等信息
                        if (nameTable != null) {
                            // Name and other details come from the name table when the market has
                            // one. Otherwise only the market and contract are set.
                            nameTable.getItemData(nameTableItem, marketID, contractID);
                        }
                        list.add(nameTableItem);
                    }
                    break;
                }
                PbLog.i(TAG, "end parseSortStockData");
                return list;
            }
            PbLog.e(TAG, "end parseSortStockData no data recieved");
        } else {
            PbLog.e(TAG, "Start parseSortStockData no data recieved");
        }
        return list;
    }


    //设置市场的tab
    public void setMarketTab(int index) {
        if (marketTabAdapter != null) {
            marketTabAdapter.setSelectedIndex(index);
        }
        // Unlike selectMarketTab, this scrolls the tab strip to the item and does not hide the
        // sliding menu.
        marketTabList.scrollToItem(index);

        // The listener position is reset here only in WoDe mode.
        if (isWoDeMode && hqFragmentListener != null) {
            hqFragmentListener.resetToPos();
        }

        currentMarketIndex = index;

        currentFilter = "全部";
        selectedMenuItem = "全部";

        // Before initSortTitles has run there are no header views. The index and filter are then
        // recorded, and the method returns without loading rows.
        if (sortTitleViews != null) {
            for (int i = 0; i < sortTitleViews.length; i++) {
                sortStates[i] = SORT_NONE;
                Drawable nav_up = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                sortTitleViews[i].setCompoundDrawables(null, null, nav_up, null);
            }
        } else {
            return;
        }

        loadStockLists(currentMarketIndex);

        firstVisibleIndex = 0;
        needScrollToTop = true;

        if (groupedStocks.size() <= 1) {
            leftTitleView.setVisibility(View.INVISIBLE);
        } else {
            leftTitleView.setVisibility(View.VISIBLE);
            leftTitleView.setText("全部");
        }

        if (currentMarketIndex != DEFAULT_MARKET) {
            if (groupedStocks.size() > 0) {
                stockList.clear();
                for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : groupedStocks.entrySet()) {
                    ArrayList<PbNameTableItem> items = entry.getValue();
                    stockList.addAll(items);
                }
            }
        }

        refreshStockList();

        subscribeHQPush(null);
    }

    public void consumePageIdIntent() {
        Intent intent = hostActivity.getIntent();
        // getInt returns 0 when pageId is absent, and 0 matches no case in selectTabByPageId.
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            int pageId = bundle.getInt("pageId");
            selectTabByPageId(pageId);

            // After a positive page id, the host intent is replaced with an empty one, so the same
            // request is not applied on the next resume.
            if(pageId > 0) {
                Intent emptyIntent = new Intent();
                hostActivity.setIntent(emptyIntent);
            }
        }
    }

    public void applyPageIdIntent() {

        // Same lookup as consumePageIdIntent, but the intent is kept, so the page id is read again
        // each time WoDe mode resumes or shows.
        Intent skinIntent = hostActivity.getIntent();
        Bundle bundle = skinIntent.getExtras();

        if (bundle != null) {
            int pageId = bundle.getInt("pageId");
            selectTabByPageId(pageId);
        }

    }

    public void selectTabByPageId(int pageId) {
        int index = -1;
        // Each supported page id maps to a market type id, which is looked up among the tabs. An
        // unknown page id, or a type not among the tabs, leaves the tab unchanged.
        switch (pageId) {
            case 801301:
                index = findTabIndexById(602);
                break;
            case 801302:
                index = findTabIndexById(805);
                break;
            case 801303:
                index = findTabIndexById(806);
                break;
            case 801304:
                index = findTabIndexById(808);
                break;
            case 801305:
                index = findTabIndexById(807);
                break;
            case 801308:
                index = findTabIndexById(820);
                break;
            default:
                break;
        }
        if (index < 0) {
            return;
        }

        // A page index already applied is not applied again, even if the user has since changed
        // tabs. Example: type 805 sits at tab 3 and 801302 selects it, then the user moves to tab
        // 1; a second 801302 does nothing.
        if (lastPageIndex != index) {
            lastPageIndex = index;
            // setMarketTab is skipped when that tab is already showing.
            if (currentMarketIndex != index) {
                setMarketTab(index);
            }
        }
    }

    private int findTabIndexById(int marketType) {
        if (userMarkets == null) {
            userMarkets = PbGlobalData.getInstance().getQHsettingList();
        }

        int retIndex = -1;
        for (int index = 0; index < userMarkets.size(); index++) {
            // mIds is parsed as a double and truncated to int. The first matching tab wins, and -1
            // means none matched.
            int curType = (int) PbSTD.StringToDouble(userMarkets.get(index).mIds);
            if (marketType == curType) {
                retIndex = index;
                break;
            }
        }

        return retIndex;
    }


}
