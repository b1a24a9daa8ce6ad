/*
 * Shows a market quote screen: a horizontal strip of markets, a list of contracts grouped by each
 * market's menu rules, and horizontally scrolling data columns whose headers come from title
 * settings. Selecting a market, group or sort column rebuilds the shared stockList in place and
 * refreshes the adapter. Quotes are then subscribed for only the rows near the visible window.
 * Sort requests and quote pushes come back through the handler registered under page id 801700:
 * sort replies replace stockList with the server's ranking, and pushes redraw only changed rows.
 * initContent must run before initData, because initGroupList uses the list views it finds, and
 * headViews exists only after refreshTitleHeaders has run from onResume or onHiddenChanged.
 */
package com.galrero.pbmobile.hq;

import android.content.DialogInterface;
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
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbQuickTradeMenuItem;
import com.galrero.pbmobile.customui.PbQuickTradeMenuWindow;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.hq.adapter.PbHLVAdapter;
import com.galrero.pbmobile.hq.adapter.PbTOfferHQRightListAdapter;
import com.galrero.pbmobile.hq.myhq.interfaces.OnMineHQTitleClickListener;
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
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 外盘
 */
public class PbWaiPanFragment extends PbHQBaseFragment
        implements AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener,
        PbObserverCHScrollView.ScrollViewListener, PbQuickTradeMenuWindow.MenuClickCallback,
        OnMineHQTitleClickListener {
    private static final String logTag = "PbWaiPanFragment";
    private View rootView4;
    private DisplayMetrics displayMetrics;
    private PbHorizontalListView groupListView;
    PbHLVAdapter groupAdapter;
    PbTListView rightListView;
    PbTOfferHQRightListAdapter rightAdapter;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private PbCHScrollView headHScrollView;
    /**
     * Header TextViews, one per title setting, built in refreshTitleHeaders; index i lines up with
     * sortTypes[i] and sortStates[i] and with the layout view item(i+2).
     */
    TextView[] headViews;

    /**标题栏**/
    private int[] fieldIds = new int[]{29, 61, 62, 47, 40, 42, 41, 43, 35, 39, 63, 33, 26, 27, 28, 24};

    /** 此文件中使用到的item载体 **/
    private View headView3;
    /**
     * Sized 18 here but replaced in refreshTitleHeaders by an array of the title-setting count,
     * holding each column's sort field id as passed to queryQuoteData.
     */
    private int[] sortTypes = new int[18];
    /**
     * Per-column sort state: 0 none, 2 and 1 the two sorted states; toggleSortState cycles each
     * column 0 → 2 → 1 → 0.
     */
    int[] sortStates = new int[18];
    private View headContainer;
    private PbQuickTradeMenuWindow quickMenuWindow;
    private ArrayList<PbQuickTradeMenuItem> quickMenuItems;
    /**
     * Paired by index with menuIds; onMenuItemClick only acts on id 100, and onItemLongClick
     * disables 101 and 102.
     */
    private static final String[] menuLabels = {"删自选", "快买", "快卖"};
    private static final int[] menuIds = {100, 101, 102};
    private ArrayList<PbMyTitleSetting> mTitleSettingList;

    /**
     * One reused object, overwritten on every long press and passed as-is to the self-stock add
     * call.
     */
    private PbCodeInfo selectedCode;
    /**
     * Set on each long press from the self-stock lookup; selects the first menu item's text and
     * which branch menu id 100 runs.
     */
    private boolean isSelfStock = false;

    public Boolean stateFlag = false;

    /**
     * Inflates the layout, finds the market strip, list and arrows, and hooks this fragment's
     * scroll and long-press handling onto the list before adding the root to contentLayout.
     */
    @Override
    public void initContent() {
        rootView4 = View.inflate(hostActivity, R.layout.pb_hq_qihuo_fragment, null);
        groupListView = (PbHorizontalListView) rootView4.findViewById(R.id.hlv_listview);
        displayMetrics = PbViewTools.getDisplayMetrics(hostActivity);
        rightListView = (PbTListView) rootView4.findViewById(R.id.listView_right);
        leftArrow = (ImageView) rootView4.findViewById(R.id.pb_market_left_arrow);
        rightArrow = (ImageView) rootView4.findViewById(R.id.pb_market_right_arrow);
        // headView3 and headContainer in initViews both refer to the same hv_head header row.
        headView3 = (LinearLayout) rootView4.findViewById(R.id.hv_head);
        rightListView.setOnScrollListener(this);
        rightListView.setOnItemLongClickListener(this);
        // Sets up the list's pull-to-refresh header; that header row is why list positions are one
        // ahead of stockList indexes elsewhere in this class.
        rightListView.initRefreshView();
        initViews();
        contentLayout.addView(rootView4);
    }

    /**
     * Fixes header column widths in screen ninths: the first column takes 3/9 and item2 through
     * item18 take 2/9 each, e.g. on a 1080 px screen 360 px then 240 px, so the first column plus
     * three data columns fill the width.
     */
    private void initViews() {
        headHScrollView = (PbCHScrollView) rootView4
                .findViewById(R.id.horizontalScrollView_qh);
        headContainer = rootView4.findViewById(R.id.hv_head);
        int screenWidth = PbViewTools.getDisplayMetrics(hostActivity).widthPixels;
        ViewGroup.LayoutParams tLayotParams = null;

        View headterme1 = rootView4.findViewById(R.id.item1);
        tLayotParams = headterme1.getLayoutParams();
        tLayotParams.width = screenWidth * 3 / 9;
        headterme1.setLayoutParams(tLayotParams);
        // i runs 1..17, resolving ids item2 through item18 by name at runtime.
        for (int i = 1; i < 18; i++) {
            String itemTag = String.format("item%d", i + 1);
            View headterm = headContainer.findViewById(getResources()
                    .getIdentifier(itemTag, "id", hostActivity.getPackageName()));
            tLayotParams = headterm.getLayoutParams();
            tLayotParams.width = screenWidth * 2 / 9;
            headterm.setLayoutParams(tLayotParams);
        }
        // Clears the listener's previously linked scroll views before adding this header, so
        // horizontal scrolling is synced to this screen's header.
        hqFragmentListener.clearHScrollView();
        hqFragmentListener.addHScrollView(headHScrollView);
        rightListView.setonRefreshListener(refreshListener);
    }

    /**
     * Scratch list reused by loadGroupData; a new list is made per group, so earlier map entries
     * are not changed by later groups.
     */
    private ArrayList<PbNameTableItem> groupItems;
    public static final int SORT_UP = 0;
    public static final int SORT_DOWN = 1;
    private static final int SORT_STATE_NONE = 0;
    private static final int SORT_STATE_ASC = 1;
    /**
     * Sorted-state values: the start value 4 shifted right once gives 2 (mSortStateDesc), and 2
     * shifted again gives 1 (mSortStateAsc).
     */
    private int mSortStateDesc = 2;
    private int mSortStateAsc = 1;
    private int mSortStateStart = 4;

    /**
     * Click handler shared by the header columns; it maps the clicked view back to its column
     * index by comparing ids.
     */
    class OnNeedSortFieldClickListener implements View.OnClickListener {
        TextView[] itemViews;

        public OnNeedSortFieldClickListener() {
            itemViews = new TextView[18];
        }

        @Override
        public void onClick(View v) {
            // Looks up item2..item18 on each click and stops at the first id match; item(i+1) is
            // column i-1, so item2 is column 0.
            for (int i = 1; i < 18; i++) {
                String itemTag = String.format("item%d", i + 1);
                itemViews[i - 1] = (TextView) rootView4.findViewById(hostActivity.getResources()
                        .getIdentifier(itemTag, "id", hostActivity.getPackageName()));
                if (v.getId() == itemViews[i - 1].getId()) {
                    toggleSortState(i - 1, itemViews[i - 1]);
                    break;
                }
            }
        }
    }

    /**
     * After a dialog closes, makes page 801700 the top page again and binds this fragment's
     * handler to its UI listener so quote callbacks reach this screen again.
     */
    class reOnDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface di) {
            uiPageId = 801700;
            uiHandler = handler;
            PbUIManager.getInstance().registerTop(uiPageId);
            PbUIListener oListener = PbUIManager.getInstance().getUIListener(uiPageId);
            if (null != oListener) {
                oListener.regHandler(uiHandler);
            }
        }

    }

    /**
     * 长按Item点击事件
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        boolean flag = false;
        if (null == stockList || stockList.isEmpty()) {
            return flag;
        }
        // The list's header row takes position 0, so list position 3 maps to stockList index 2.
        if (stockList.size() >= 1) {
            position = position - 1;// 去掉头后的实际条数
        }
        // Copies the pressed contract's identity fields into the shared selectedCode used by the
        // menu actions.
        selectedCode.ContractID = stockList.get(position).ContractID;
        selectedCode.ContractName = stockList.get(position).ContractName;
        selectedCode.MarketID = stockList.get(position).MarketID;
        selectedCode.GroupFlag = stockList.get(position).GroupFlag;
        selectedCode.GroupOffset = stockList.get(position).GroupOffset;

        // Items 101 and 102 are turned off each time, so the menu's only active choice is id 100.
        quickMenuWindow.setItemEnabled(101, false);
        quickMenuWindow.setItemEnabled(102, false);
        if (null == quickMenuWindow) {
            quickMenuWindow = new PbQuickTradeMenuWindow(hostActivity, quickMenuItems);

            quickMenuWindow.setMenuClickCallback(this);
        }
        quickMenuWindow.setOutsideTouchable(true);

        // The menu's first item is relabelled to match whether the contract is already in the
        // self-stock list, using one of two fixed labels.
        if (PbSelfStockManager.getInstance().isStockExist(selectedCode.ContractID,
                selectedCode.MarketID)) {
            isSelfStock = true;
            quickMenuWindow.setItemText(0, "删自选");
        } else {
            isSelfStock = false;
            quickMenuWindow.setItemText(0, "加自选");
        }

        // Places the menu's top at the row's screen top minus the row height plus 5 px; e.g. a 120
        // px row at y 800 gives y 685, just above the row.
        int[] viewsLocation = new int[2];
        view.getLocationOnScreen(viewsLocation);
        int popupY = viewsLocation[1];
        quickMenuWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0,
                popupY - view.getHeight() + 5);
        return true;
    }

    @Override
    public void onMenuItemClick(int menuId) {
        if (quickMenuWindow != null && quickMenuWindow.isShowing()) {
            quickMenuWindow.dismiss();
        }
        switch (menuId) {
            case 100:// 加/删自选
                if (isSelfStock) {
                    int stockNum = PbSelfStockManager.getInstance().getSelfStockNum();
                    int pos = -1;
                    PbCodeInfo codeInfo;
                    // Finds the stored entry by case-insensitive ContractID and equal MarketID;
                    // pos stays -1 when nothing matches.
                    for (int i = 0; i < stockNum; i++) {
                        codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                        if ((codeInfo != null) && selectedCode.ContractID
                                .equalsIgnoreCase(codeInfo.ContractID)
                        && (selectedCode.MarketID == codeInfo.MarketID)) {
                            pos = i;
                            break;
                        }
                    }
                    PbCodeInfo del = PbSelfStockManager.getInstance().getSelfStockByIndex(pos);
                    int ret = PbSelfStockManager.getInstance()
                            .delSelfStock(uiPageId, uiPageId, "3", del);
                    // A non-negative return means the delete succeeded; negative results show no
                    // message.
                    if (ret >= 0) {
                        isSelfStock = false;
                        Toast.makeText(hostActivity, "该自选已删除！", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    ArrayList<PbCodeInfo> codes = new ArrayList<PbCodeInfo>(1);
                    codes.add(selectedCode);

                    // Return codes: non-negative is success, -1 means already in the list, -2
                    // means over the list limit, and other negatives show no message.
                    int ret = PbSelfStockManager.getInstance()
                            .addSelfStock(uiPageId, uiPageId, "3", codes);
                    if (ret >= 0) {
                        isSelfStock = true;
                        Toast.makeText(hostActivity, "已添加到自选！", Toast.LENGTH_SHORT).show();
                    } else if (ret == -1) {
                        Toast.makeText(hostActivity, "自选已存在！", Toast.LENGTH_SHORT).show();
                    } else if (ret == -2) {
                        Toast.makeText(hostActivity, "自选超过最大限制！", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求排序行情数据
     *
     * @param pxfx - 排序方向,参考SORT_UP/SORT_DOWN
     * @param pxzb - 排序指标
     */
    public void queryQuoteData(int pxfx, int pxzb) {
        // Sends every contract in stockList, not only the visible rows, so the server ranks the
        // whole current group.
        PbJSONArray pArray = new PbJSONArray(); // 合约列表

        // Request shape: key 2 is the direction and key 3 the field from the Javadoc, and key 4 is
        // the array of {5: market, 6: contract} objects.
        PbJSONObject pJsonSQ = new PbJSONObject(); // 客户端输入
        pJsonSQ.put("2", PbSTD.IntToString(pxfx), false);
        pJsonSQ.put("3", PbSTD.IntToString(pxzb), false);

        for (int i = 0; i < stockList.size(); i++) {
            PbNameTableItem item = stockList.get(i);
            PbJSONObject pJson1 = new PbJSONObject(); // 合约

            pJson1.put("5", PbSTD.IntToString(item.MarketID), false);
            pJson1.put("6", item.ContractID, false);
            pArray.add(pJson1.getString());
        }

        pJsonSQ.put("4", pArray.getString(), true);

        String str = pJsonSQ.toJSONString();
        // Without a loaded module no request is sent and requestNos[1] keeps its old value.
        if (null != moduleObject.mModuleObj) {
            // Function 30 is sent, and the returned request number is kept so the handler can pick
            // out the reply to this sort query.
            requestNos[1] = ((PbHQService) moduleObject.mModuleObj)
                    .HQQueryGeneralData(801700, 801700, 30, str);
        }
    }

    /**
     * 切换排序状态
     *
     * @param column - 需要排序列的下标
     * @param headTerm - 被点击的标题栏
     */
    public void toggleSortState(int column, TextView headTerm) {
        // 点击排序后其他栏状态变化
        for (int i = 0; i < headViews.length; i++) {
            // Resets every other column to unsorted with the neutral arrow, so only one column is
            // sorted at a time.
            if (column != i) {
                sortStates[i] = sortStateNone;
                int drawableId = R.drawable.pb_zx_img_xiala;
                Drawable drawableRight = getActivity().getResources().getDrawable(drawableId);
                drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
                        drawableRight.getMinimumHeight());
                headViews[i].setCompoundDrawables(null, null, drawableRight, null);
            }
        }
        // An unsorted column is set to the start value 4 so the shift below yields 2 on the first
        // click.
        if (sortStates[column] == sortStateNone) {
            sortStates[column] = mSortStateStart;
            setArrowDrawable(R.drawable.pb_zx_img_xiala, headTerm);
        }

        // Shifting drives the cycle: 4 → 2 on the first click, 2 → 1 on the second, 1 → 0 on the
        // third.
        sortStates[column] = sortStates[column] >> 1;
        // State 2 requests SORT_UP (0) and state 1 requests SORT_DOWN (1); the list is reordered
        // only when the handler receives the reply.
        if (sortStates[column] == mSortStateDesc) {
            setArrowDrawable(R.drawable.pb_zx_img_zdf, headTerm);
            queryQuoteData(SORT_UP, sortTypes[column]);
        } else if (sortStates[column] == mSortStateAsc) {
            setArrowDrawable(R.drawable.pb_zx_img_zdf_jiangxu, headTerm);
            queryQuoteData(SORT_DOWN, sortTypes[column]);
        } else if (sortStates[column] == sortStateNone) {
            // 还原成加载的数据
            setArrowDrawable(R.drawable.pb_zx_img_xiala, headTerm);
            // Back to unsorted: regroups from the name tables to restore the loaded order.
            loadGroupData(selectedMarketIndex);

            // A named group is restored from groupedStocks; if that group is missing the method
            // returns without refreshing or resubscribing.
            if (selectedMenuItem != ALL_GROUP_NAME) {
                ArrayList<PbNameTableItem> stockListTmp = groupedStocks.get(selectedMenuItem);
                if (null != stockListTmp) {
                    stockList.clear();
                    stockList.addAll(stockListTmp);
                } else {
                    if (null == stockListTmp) {
                        return;// 失败后不刷新数据
                    }
                }
            } else {
                // For the all-groups choice, concatenates every group in the map's insertion
                // order, i.e. menu order.
                stockList.clear();
                Set<Entry<String, ArrayList<PbNameTableItem>>> sets = groupedStocks.entrySet();
                for (Iterator<Entry<String, ArrayList<PbNameTableItem>>> it = sets.iterator(); it
                        .hasNext();) {
                    Entry<String, ArrayList<PbNameTableItem>> entry = it.next();
                    stockList.addAll(entry.getValue()); // 添加全部合约
                }
            }
            // Refreshes first, then subscribes the rows now in view.
            refreshList();
            subscribeVisibleQuotes(null);
        }
    }

    /**
     * 设置标题箭头方向
     *
     * @param drawables
     * @param headTerm
     */
    public void setArrowDrawable(int drawables, TextView headTerm) {
        // setCompoundDrawables uses the drawable's own bounds, so the bounds are set to its
        // minimum size first; otherwise the arrow would draw at zero size.
        Drawable drawbleRight = getActivity().getResources().getDrawable(drawables);
        drawbleRight.setBounds(0, 0, drawbleRight.getMinimumWidth(),
        drawbleRight.getMinimumHeight());
        headTerm.setCompoundDrawables(null, null, drawbleRight, null);
    }

    @Override
    public void addCHScrollView(PbCHScrollView v) {
        hqFragmentListener.addHViews(v, rightListView);

        if (v instanceof PbObserverCHScrollView) {
            ((PbObserverCHScrollView) v).setOnScrollStopListner(this);
        }
    }

    /**
     * Exclusive end of the row window to subscribe; updated by onScroll and widened in
     * subscribeVisibleQuotes.
     */
    private int visibleEndIndex = 20;

    /**
     * 每一次请求行情的个数
     */
    private static final int pageStep = 15;

    /**
     * Static, so all instances of this fragment share one grouping. LinkedHashMap keeps menu
     * order, which sets the order of the all-groups list and of the data returned by getMenuData.
     */
    public static LinkedHashMap<String, ArrayList<PbNameTableItem>> groupedStocks;

    /**
     * Rows shown by the list adapter; the code refills it in place with clear/addAll and then
     * notifies the adapter, rather than assigning a new list.
     */
    public ArrayList<PbNameTableItem> stockList;

    public static final String ALL_GROUP_NAME = "全部";
    private ArrayList<String> groupNames;
    private ArrayList<PbCUserMarket> marketList;
    int firstVisibleIndex = 0;
    private PbModuleObject moduleObject;

    /** 请求回调句柄 **/
    public int[] requestNos;

    /** 当前点击的合约 **/
    public int selectedIndex2;
    String currentGroup;

    @Override
    public void initData() {
        // Page id and handler are stored so the base class can route server replies for 801700 to
        // this fragment.
        uiPageId = 801700;
        uiHandler = handler;
        // 获取模块对象，后续模块函数调用才可以响应
        requestNos = new int[2];
        moduleObject = new PbModuleObject();
        // Fills moduleObject.mModuleObj; the request methods check it for null and send nothing
        // until it is set.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        stockList = new ArrayList<PbNameTableItem>();
        selectedCode = new PbCodeInfo();
        quickMenuItems = new ArrayList<PbQuickTradeMenuItem>(menuLabels.length);
        // Builds one menu item per label/id pair, stopping at the shorter of the two arrays.
        for (int i = 0; i < menuLabels.length && i < menuIds.length; i++) {
            String label = menuLabels[i];
            PbQuickTradeMenuItem item = new PbQuickTradeMenuItem();
            item.title = label;
            item.iconId = R.drawable.pb_quick_trade_btn_selector;
            item.menuId = menuIds[i];
            item.textColor = hostActivity.getResources().getColor(R.color.pb_color15);
            item.textSize = PbViewTools.pxToSp(hostActivity,hostActivity.getResources().getDimension(R.dimen.pb_font_13));
            quickMenuItems.add(item);
        }
        // The menu window is created once here, so onItemLongClick can use it directly.
        quickMenuWindow = new PbQuickTradeMenuWindow(hostActivity, quickMenuItems);
        quickMenuWindow.setMenuClickCallback(this);
        // Market list is fetched once; later calls keep the list already held.
        if (null == marketList)
            marketList = PbGlobalData.getInstance().getWPsettingList();
        initGroupList();
    }

    @Override
    public void onFirstTitleClick(int position) {
        // Only records the index; nothing is reloaded until a later call uses it.
        selectedMarketIndex = position;
    }

    @Override
    public void onSecondTitleClick(int position) {
        // Also flags needResetOnShow so the next onHiddenChanged(false) runs selectMarket for this
        // index.
        selectedMarketIndex = position;
        needResetOnShow = true;
    }

    @Override
    public void onThirdTitleClick(int position) {
        // Acts at once only while visible and linked to the mine screen; otherwise the click is
        // ignored.
        if (isHidden() || !isLinkedToMine) {
            return;
        }
        selectedMarketIndex = position;
        selectMarket(selectedMarketIndex);
        onSelectedMenuChanged(selectedMenuItem);
    }

    private boolean isLinkedToMine = false;
    private PbWoDeHangQingFragment linkedMineFragment = null;

    /**
     * When linked, group changes are forwarded to the given fragment, and the title bar and market
     * strip are hidden on show.
     */
    public void setLinkedMine(boolean isLinkedToMine, PbWoDeHangQingFragment linkedMineFragment) {
        this.isLinkedToMine = isLinkedToMine;
        this.linkedMineFragment = linkedMineFragment;
    }

    @Override
    protected void onSelectedMenuChanged(String label) {
        // Forwards the group label only while linked to a mine fragment.
        if (null != linkedMineFragment && isLinkedToMine) {
            linkedMineFragment.onSelectedMenuChanged(label);
        }
    }

    public void hideTopBars() {
        if (null != titleBar) {
            titleBar.setVisibility(View.GONE);
        }
        if (null != groupListView) {
            groupListView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化市场列表(横着排列)
     */
    private void initGroupList() {
        // Strip labels are the market names in marketList order, so a strip index is also a
        // marketList index.
        groupNames = new ArrayList<String>();

        for (int i = 0; i < marketList.size(); i++) {
            groupNames.add(marketList.get(i).mName);
        }

        // The strip adapter is created once and reused on later calls.
        if (null == groupAdapter) {
            groupAdapter = new PbHLVAdapter(hostActivity, groupNames, groupListView, 4);
        }
        groupListView.setAdapter(groupAdapter);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The side group menu is hidden only when a different market is picked.
                if (selectedMarketIndex != i) {
                    // 切换市场时隐藏左侧菜单列表
                    slidingMenuList.setVisibility(View.GONE);
                }

                hqFragmentListener.resetToPos();

                groupAdapter.setSelectedIndex(i);
                groupAdapter.notifyDataSetChanged();
                selectedMarketIndex = i;

                // 切换到全部分组，排序和颜色恢复默认状态

                currentFilter = ALL_GROUP_NAME;
                selectedMenuItem = ALL_GROUP_NAME;
                for (int i1 = 0; i1 < headViews.length; i1++) {
                    sortStates[i1] = sortStateNone;
                    Drawable drawableRight = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
                    drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
                            drawableRight.getMinimumHeight());
                    headViews[i1].setCompoundDrawables(null, null, drawableRight, null);
                }
                loadGroupData(selectedMarketIndex);
                firstVisibleIndex = 0;
                needScrollToTop = true;

                // With one group or none, loadGroupData already left that group's contracts in
                // stockList and the group title is hidden; with more, stockList becomes all groups
                // joined.
                if (groupedStocks.size() <= 1) {
                    leftTitleView.setVisibility(View.INVISIBLE);
                } else {
                    leftTitleView.setVisibility(View.VISIBLE);
                    leftTitleView.setText(ALL_GROUP_NAME);

                    stockList.clear();
                    Set<Entry<String, ArrayList<PbNameTableItem>>> sets = groupedStocks.entrySet();
                    for (Iterator<Entry<String, ArrayList<PbNameTableItem>>> it = sets.iterator(); it
                            .hasNext();) {
                        Entry<String, ArrayList<PbNameTableItem>> entry = it.next();
                        stockList.addAll(entry.getValue()); // 添加全部合约
                    }
                }

                // A fresh adapter is built on stockList on every market tap, then quotes are
                // subscribed for the rows now in view.
                rightAdapter = new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(),
                        hostActivity.getApplicationContext(), PbWaiPanFragment.this, stockList, false,
                        16, 18, hostActivity);
                rightListView.setAdapter(rightAdapter);
                subscribeVisibleQuotes(null);
                refreshList();
            }
        });
    }

    /**
     * 外部调用的选择市场接口
     */
    public void selectMarket(int index) {
        // Same reset as a strip tap, except that the strip scrolls to the item, the side menu is
        // left alone, the adapter is kept, and the scroll position is reset only when linked.
        groupAdapter.setSelectedIndex(index);
        groupListView.scrollToItem(index);
        if (isLinkedToMine && null != hqFragmentListener) {
            hqFragmentListener.resetToPos();
        }

        selectedMarketIndex = index;
        currentFilter = ALL_GROUP_NAME;
        selectedMenuItem = ALL_GROUP_NAME;
        for (int i1 = 0; i1 < headViews.length; i1++) {
            sortStates[i1] = sortStateNone;
            Drawable drawableRight = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
                    drawableRight.getMinimumHeight());
            headViews[i1].setCompoundDrawables(null, null, drawableRight, null);
        }
        loadGroupData(selectedMarketIndex);
        firstVisibleIndex = 0;
        needScrollToTop = true;

        // Same one-group-or-none versus several-groups rule as the strip tap.
        if (groupedStocks.size() <= 1) {
            leftTitleView.setVisibility(View.INVISIBLE);
        } else {
            leftTitleView.setVisibility(View.VISIBLE);
            leftTitleView.setText(ALL_GROUP_NAME);

            stockList.clear();
            Set<Entry<String, ArrayList<PbNameTableItem>>> sets = groupedStocks.entrySet();
            for (Iterator<Entry<String, ArrayList<PbNameTableItem>>> it = sets.iterator(); it
                    .hasNext();) {
                Entry<String, ArrayList<PbNameTableItem>> entry = it.next();
                stockList.addAll(entry.getValue()); // 添加全部合约
            }
        }
        subscribeVisibleQuotes(null);
        refreshList();
    }

    /**
     * Running contract count added to by loadGroupData and not reset there; onScroll clamps the
     * window to it.
     */
    private int totalItemCount = 0;
    public int selectedMarketIndex = 0;

    /**
     * 按当前市场的菜单规则加载各分组合约
     */
    private void loadGroupData(int sMarketIndex) {
        if (stockList == null) {
            stockList = new ArrayList<PbNameTableItem>();
        } else {
            stockList.clear();
        }
        // The static map is cleared, not replaced, so every holder of it sees the regrouped data.
        if (groupedStocks == null) {
            groupedStocks = new LinkedHashMap<String, ArrayList<PbNameTableItem>>();
        } else {
            groupedStocks.clear();
        }

        ArrayList<PbCUserMarketMenu> menuList = marketList.get(selectedMarketIndex)
                .getMarketMenuList();
        for (int i = 0; i < menuList.size(); i++) {
            PbCUserMarketMenu menu = menuList.get(i);
            String mtitle = menu.mTitle;
            // stockList serves as the per-menu buffer, so after the loop it holds the last menu's
            // contracts, or nothing when that menu's title is null.
            stockList.clear();
            if (null == mtitle) {
                continue;
            }
            for (PbCUserMarketMenuRule rule : menu.mRules) {
                // 根据Market添加数据 mMarketID, mCategory, mGroupCode, mCode
                short marketid = (short) PbSTD.StringToInt(rule.mMarketID);
                if (marketid <= 0)
                    continue;
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketid);
                if (nameTable == null)
                    continue;
                String category = rule.mCategory;
                // Category is matched case-insensitively: MarketAndCode takes one code,
                // MarketAndGroup one group, and Market the whole market; any other category adds
                // nothing.
                if (category.equalsIgnoreCase("MarketAndCode")) {
                    	ArrayList<PbNameTableItem> tmpList = nameTable.getDataByCode(marketid,rule.mCode);
                    stockList.addAll(tmpList);
                } else if (category.equalsIgnoreCase("MarketAndGroup")) {
                    ArrayList<PbNameTableItem> tmpList = nameTable.getDataByGroup(marketid,rule.mGroupCode);
                    stockList.addAll(tmpList);
                } else if (category.equalsIgnoreCase("Market")) {
                    ArrayList<PbNameTableItem> tmpList = nameTable.getData(marketid);
                    stockList.addAll(tmpList);
                }
            }
            // When two menus share a title, the first keeps its entry and the later one is
            // dropped. E.g. menus A (Market 5) and B (MarketAndGroup 5/g1) give {A: all of market
            // 5, B: group g1}.
            if (groupedStocks.containsKey(mtitle)) {
                continue;
            }
            groupItems = new ArrayList<PbNameTableItem>();
            // Each group gets its own copy of the buffer, because stockList is cleared on the next
            // iteration.
            groupItems.addAll(stockList);
            groupedStocks.put(mtitle, groupItems);
            totalItemCount += groupItems.size();// 合约个数
        }
    }

    /**
     * 调用刷新数据
     */
    final void refreshList() {
        // Jumps to the first row once after a market change, then clears the flag; rightAdapter
        // must already exist here.
        if (needScrollToTop) {
            rightListView.setSelection(0);
            needScrollToTop = false;
        }
        rightAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden fragments skip all reloading and subscribing.
        if (isHidden()) {
            return;
        }

        uiPageId = 801700;
        // 如果数据空则主动加载一次
        if (stockList == null || stockList.size() <= 0) {
            loadGroupData(selectedMarketIndex);
        }
        // When stockList is still empty, it is filled from the currentFilter group, or from the
        // group titled ALL_GROUP_NAME if that group is empty; that key exists only if a menu
        // carries that title.
        if (stockList.size() <= 0) {
            if (currentFilter == null) {
                currentFilter = ALL_GROUP_NAME;
            }
            ArrayList<PbNameTableItem> lstCodes = groupedStocks.get(currentFilter);
            if (lstCodes != null && lstCodes.size() <= 0) {
                currentFilter = ALL_GROUP_NAME;
                lstCodes = groupedStocks.get(currentFilter);
            }
            if (lstCodes != null && lstCodes.size() > 0) {
                stockList.addAll(lstCodes);
            }
        }

        // The first call always rebuilds, since mTitleSettingList starts null; rebuilding also
        // regroups stockList via refreshTitleHeaders.
        if (isTitleSettingsChanged()) {
            refreshTitleHeaders();
            initRightAdapter();
        }
        if (null != hqFragmentListener) {
            hqFragmentListener.resetToPos();
        }
        // currentGroup is passed as a ready request; when it is null, the request is built from
        // the visible rows.
        subscribeVisibleQuotes(currentGroup);
        refreshList();

        if (isLinkedToMine) {
            hideTopBars();
            onSelectedMenuChanged(selectedMenuItem);
        }
    }

    private boolean needResetOnShow = false;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Same reload steps as onResume, run each time the fragment is shown again.
        if (!hidden) {
            uiPageId = 801700;
            if (stockList == null || stockList.size() <= 0) {
                loadGroupData(selectedMarketIndex);
            }
            if (stockList.size() <= 0) {
                if (currentFilter == null) {
                    currentFilter = ALL_GROUP_NAME;
                }
                ArrayList<PbNameTableItem> lstCodes = groupedStocks.get(currentFilter);
                if (lstCodes != null && lstCodes.size() <= 0) {
                    currentFilter = ALL_GROUP_NAME;
                    lstCodes = groupedStocks.get(currentFilter);
                }
                if (lstCodes != null && lstCodes.size() > 0) {
                    stockList.addAll(lstCodes);
                }
            }
            if (isTitleSettingsChanged()) {
                refreshTitleHeaders();
                initRightAdapter();
            }
            if (null != hqFragmentListener) {
                hqFragmentListener.resetToPos();
            }
            subscribeVisibleQuotes(currentGroup);
            refreshList();

            // Applies a market choice deferred by onSecondTitleClick, after the normal refresh.
            if (needResetOnShow) {
                needResetOnShow = false;
                selectMarket(selectedMarketIndex);
            }

            if (isLinkedToMine) {
                hideTopBars();
                onSelectedMenuChanged(selectedMenuItem);
                // Re-adds the header to the listener's synced scroll views and resets the scroll
                // position when linked.
                hqFragmentListener.addHScrollView(headHScrollView);
                hqFragmentListener.resetToPos();
            }
        }
    }

    /**
     * Reports a change when no settings are held yet, when the count differs, or when any pair at
     * the same index fails isEQuqla.
     */
    private boolean isTitleSettingsChanged() {
        boolean ret = false;
        ArrayList<PbMyTitleSetting> settings = PbGlobalData.getInstance()
                .getWPTitleSettingArray_DZ();
        if (mTitleSettingList == null || mTitleSettingList.size() != settings.size()) {
            return true;
        }
        for (int i = 0; i < settings.size(); i++) {
            if (!settings.get(i).isEQuqla(mTitleSettingList.get(i))) {
                return true;
            }
        }
        return ret;
    }

    private void refreshTitleHeaders() {
        mTitleSettingList = PbGlobalData.getInstance().getWPTitleSettingArray_DZ();
        int columnSz = mTitleSettingList.size();
        // Column arrays are resized to the setting count, so their indexes match headViews.
        headViews = new TextView[columnSz];
        sortTypes = new int[columnSz];
        sortStates = new int[columnSz];
        leftArrow.setVisibility(View.INVISIBLE);
        // The right arrow appears only beyond three columns, since the first column plus three
        // 2/9-wide columns fill the screen.
        if (columnSz > 3) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
        }
        // Hides every header view item2..item18 first; only views that get a non-empty name are
        // shown again.
        for (int i = 1; i < 18; i++) {
            String itemTag = String.format("item%d", i + 1);
            TextView rightTV = (TextView) headView3
                    .findViewById(getResources()
                            .getIdentifier(itemTag, "id", hostActivity.getPackageName()));
            rightTV.setVisibility(View.GONE);

        }
        int j = 1;
        // Setting k (from 0) goes to view item(k+2) and column k; a setting with an empty name
        // still takes a slot but stays hidden.
        for (PbMyTitleSetting item : mTitleSettingList) {
            String itemTag = String.format("item%d", j + 1);
            TextView rightTV = (TextView) headView3
                    .findViewById(getResources()
                            .getIdentifier(itemTag, "id", hostActivity.getPackageName()));
            String str = item.name;
            if (str != null && !str.isEmpty()) {
                rightTV.setText(str);
                rightTV.setVisibility(View.VISIBLE);
            }
            rightTV.getLayoutParams().width = displayMetrics.widthPixels * 2 / 9;
            rightTV.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            // Right padding of 20 px keeps the text clear of the arrow drawable.
            rightTV.setPadding(0, 0, 20, 0);
            int drawableId = R.drawable.pb_self_xiala;
            Drawable drawableRight = getActivity().getResources().getDrawable(drawableId);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
                    drawableRight.getMinimumHeight());
            rightTV.setCompoundDrawables(null, null, drawableRight, null);
            // sortType text must be numeric; Integer.valueOf throws NumberFormatException
            // otherwise.
            sortTypes[j - 1] = Integer.valueOf(item.sortType);
            sortStates[j - 1] = sortStateNone;
            headViews[j - 1] = rightTV;
            j++;
        }
        // Each header gets its own listener instance, which finds the column by view id.
        for (TextView view : headViews) {
            view.setOnClickListener(new OnNeedSortFieldClickListener());
        }
        loadGroupData(selectedMarketIndex);
        // With several groups, stockList is refilled with all groups' contracts after the
        // reload, as on a market tap.
        if (groupedStocks.size() > 1) {
            stockList.clear();
            Set<Entry<String, ArrayList<PbNameTableItem>>> sets = groupedStocks.entrySet();
            for (Iterator<Entry<String, ArrayList<PbNameTableItem>>> it = sets.iterator(); it
                    .hasNext();) {
                Entry<String, ArrayList<PbNameTableItem>> entry = it.next();
                stockList.addAll(entry.getValue()); // 添加全部合约
            }
        }
    }

    /**
     * Builds a new adapter on stockList and makes it reload the title settings, so rows match the
     * rebuilt headers.
     */
    private void initRightAdapter() {
        if (stockList == null) {
            stockList = new ArrayList<PbNameTableItem>();
        }
        rightAdapter = new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(),
                hostActivity.getApplicationContext(), this, stockList, false, 16, 18, hostActivity);
        rightListView.setAdapter(rightAdapter);
        rightAdapter.reloadTitleSettings();
    }

    /**
     * A non-null argument is sent as the subscribe request exactly as given; null builds the
     * request from the visible window. An empty stockList sends nothing.
     */
    private void subscribeVisibleQuotes(String phony) {

        if (stockList == null || stockList.size() <= 0) {
            return;
        }
        // 收集可视区域内的合约
        ArrayList<PbNameTableItem> visibleCodeInfos = new ArrayList<PbNameTableItem>();
        // Widens the window to at least pageStep rows: firstVisibleIndex 30 and end 35 give end
        // 45, so rows 30 to 44 are subscribed, cut off at the list size.
        if (visibleEndIndex < firstVisibleIndex + pageStep) {
            visibleEndIndex = firstVisibleIndex + pageStep;
        }
        for (int i = firstVisibleIndex; i < stockList.size() && i < visibleEndIndex; i++) {
            visibleCodeInfos.add(stockList.get(i));
        }

        PbJSONArray levelArray = new PbJSONArray(); // 需要压入PbJSONArray的元素
        for (int i = 0; i < visibleCodeInfos.size(); i++) {
            PbNameTableItem pcodeinfo = visibleCodeInfos.get(i);

            // Each entry is {2: market id text, 3: contract id}, and the array goes under key 1.
            PbJSONObject pJson1 = new PbJSONObject(); // 层次
            pJson1.put("2", PbSTD.IntToString(pcodeinfo.MarketID),
                    false);
            pJson1.put("3", pcodeinfo.ContractID, false);
            levelArray.add(pJson1.getString()); // 需要压入PbJSONArray的元素
        }

        PbJSONObject jsonObject = new PbJSONObject();
        jsonObject.put("1", levelArray.getString(), true);

        String str = phony;
        if (str == null) {
            str = jsonObject.toJSONString();
        }

        // Function 0 is the subscribe call; its request number goes to requestNos[0].
        if (null != moduleObject.mModuleObj) {
            requestNos[0] = ((PbHQService) moduleObject.mModuleObj)
                    .HQSubscribe(801700, 801700, 0, str);
        }

        PbLog.i(logTag, str);
    }

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_ALTERNATE = 1;

    @Override
    public HashMap<String, ArrayList<PbNameTableItem>> getMenuData() {
        return groupedStocks;
    }

    @Override
    public void onSlidingMenuItemClick(String label) {
        super.onSlidingMenuItemClick(label);
        // Any side-menu choice clears all column sorting, even when the label is unchanged.
        for (int i1 = 0; i1 < headViews.length; i1++) {
            sortStates[i1] = sortStateNone;
            Drawable drawableRight = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
                    drawableRight.getMinimumHeight());
            headViews[i1].setCompoundDrawables(null, null, drawableRight, null);
        }

        // Compares by reference; when it differs, currentFilter and selectedMenuItem are updated
        // before the group lookup.
        if (currentFilter != label) {
            currentFilter = label;

            selectedMenuItem = label;

            if (label.equals(ALL_GROUP_NAME)) {
                stockList.clear();
                Set<Entry<String, ArrayList<PbNameTableItem>>> sets = groupedStocks.entrySet();
                for (Iterator<Entry<String, ArrayList<PbNameTableItem>>> it = sets.iterator(); it
                        .hasNext();) {
                    Entry<String, ArrayList<PbNameTableItem>> entry = it.next();
                    stockList.addAll(entry.getValue()); // 添加全部合约
                }

            } else {
                ArrayList<PbNameTableItem> stockListTmp = groupedStocks.get(label);

                // An unknown label returns early after the filter fields have changed, leaving the
                // list, title and subscription as they were.
                if (null != stockListTmp) {
                    stockList.clear();
                    stockList.addAll(stockListTmp);
                } else {
                    if (null == stockListTmp) {
                        return;
                    }
                }
            }
            leftTitleView.setText(label);

            subscribeVisibleQuotes(null);
            refreshList();
        }
    }

    protected List<PbCHScrollView> allCHScrollViews = null;

    /**
     * Idle re-registers the handler and subscribes the rows now in view; a touch drag clears the
     * handler so updates pause while dragging. Other states change nothing.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int state) {
        switch (state) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                super.registerHandler();
                subscribeVisibleQuotes(null);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                super.clearHandler();
                break;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Window end is first plus count, clamped to the field totalItemCount minus 1; the
        // parameter of the same name is not used. E.g. first 10 and count 8 give 18, which becomes
        // 14 if the field is 15.
        firstVisibleIndex = firstVisibleItem;
        visibleEndIndex = firstVisibleItem + visibleItemCount;
        if (visibleEndIndex >= this.totalItemCount) {
            visibleEndIndex = this.totalItemCount - 1;
        }
    }

    /**
     * Returns null when the object or its Data array is missing. It reads only the first Data
     * entry that has a Rank array, keeping the server's rank order.
     */
    public ArrayList<PbNameTableItem> parseSortStockData(JSONObject jData) {
        PbLog.i(logTag, "Start parseSortStockData");

        ArrayList<PbNameTableItem> tmpStockList = null;
        if (null == jData) {
            PbLog.e(logTag, "Start parseSortStockData no data recieved");
            return tmpStockList;
        }
        JSONArray dataArray = (JSONArray) jData.get("Data");
        if (null == dataArray) {
            PbLog.e(logTag, "end parseSortStockData no data recieved");
            return tmpStockList;
        }
        int rspSz = dataArray.size();
        for (int i = 0; i < rspSz; i++) {
            JSONObject tJsonObj = (JSONObject) dataArray.get(i);
            JSONArray rankArray = (JSONArray) tJsonObj.get("Rank");
            if (null == rankArray) {
                continue;
            }
            int rankSz = rankArray.size();
            tmpStockList = new ArrayList<PbNameTableItem>(rankSz);
            for (int j = 0; j < rankSz; j++) {
                JSONObject rankObj = (JSONObject) rankArray.get(j);
                // Key 11 holds the market id and key 10 the contract id; the other fields are
                // filled from the market's name table when one is loaded, else only the ids are
                // set.
                short marketId = (short) PbSTD.StringToInt(rankObj.getAsString("11"));
                String contractId = rankObj.getAsString("10");

                PbNameTable nameTable = PbHQDataManager.getInstance()
                        .getNameTable(marketId);
                PbNameTableItem ni = new PbNameTableItem();
                ni.MarketID = marketId;
                ni.ContractID = contractId;
                if ((null != nameTable)) {
                    nameTable.getItemData(ni, marketId, contractId);
                }
                tmpStockList.add(ni);
            }
            break;
        }
        PbLog.i(logTag, "end parseSortStockData");
        return tmpStockList;
    }

    @Override
    public void onScrollStoped() {
    }

    /**
     * Arrows show which way more columns remain: at the left edge only the right one shows, and at
     * the right edge only the left one.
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
        rightArrow.setVisibility(View.VISIBLE);
    }

    /**
     * 主界面的横向滚动回调方法
     * @param which - 主ScrollX滚动回调事件
     */
    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType which) {
        // Quote updates are handled only while horizontal scrolling is idle; any movement clears
        // the handler.
        if (which == PbObserverCHScrollView.ScrollType.IDLE) {
            super.registerHandler();
        } else {
            super.clearHandler();
        }
    }

    public PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages the base pre-check rejects are dropped.
            if (!preHandleMessage(msg)) {
                return;
            }
            switch (msg.what) {
                case 1000: {// 服务器返回的数据
                    Bundle data = msg.getData();
                    if (null != data) {
                        int requestNO = data.getInt("requestNO");
                        int functionNO = data.getInt("functionNO");
                        int size = data.getInt("size");
                        JSONObject jData = (JSONObject) data
                                .getSerializable("jData");
                        if (null != jData && !jData.isEmpty()) {
                            PbLog.e("handleMessage", jData.toJSONString());
                            // Only the reply to the latest sort query (function 30) is used; it
                            // replaces stockList with the ranked list, builds the adapter if none
                            // exists, and resubscribes the new visible rows.
                            if (requestNos[1] == requestNO && functionNO == 30) {
                                ArrayList<PbNameTableItem> tmpList = parseSortStockData(jData);
                                if (null != tmpList) {
                                    stockList.clear();
                                    stockList.addAll(tmpList);
                                }
                                if (null == rightAdapter) {
                                    rightAdapter = new PbTOfferHQRightListAdapter(
                                            PbMobileApplication.getInstance(),
                                            hostActivity.getApplicationContext(), PbWaiPanFragment.this,
                                            stockList, false, 16, 18, hostActivity);
                                    rightListView.setAdapter(rightAdapter);
                                }
                                rightAdapter.notifyDataSetChanged();
                                subscribeVisibleQuotes(null);
                            }
                        }
                    }
                    break;
                }
                case 1001:
                case 1003:
                case 1004:
                    break;
                case 1002: {// 刷新动态数据
                    Bundle b = msg.getData();
                    if (b != null) {
                        int functionID = b.getInt("functionNO");
                        int reservId = b.getInt("reservId");
                        // Function 56005 carries data for a host-activity popup; other functions
                        // just redraw rows.
                        if (functionID == 56005) {
                            JSONObject rltJsonObj = (JSONObject) b.get("jData");
                            ((PbBaseActivity) hostActivity).processPopWindow(rltJsonObj, reservId);
                        }
                        dismissLoadingDialog();
                        // Function 17 redraws every row in range; otherwise only rows whose record
                        // reports a new update are redrawn.
                        boolean needSort = functionID == 17;
                        // Uses the union of the list's visible positions and the tracked window,
                        // so both the shown and the subscribed rows are covered.
                        int low = Math.min(rightListView.getFirstVisiblePosition(), firstVisibleIndex);
                        int high = Math.max(rightListView.getLastVisiblePosition(), visibleEndIndex);
                        for (int i = low; i < stockList.size() && i < high; i++) {
                            PbNameTableItem ni = stockList.get(i);
                            if (null != ni) {
                                PbStockRecord contractRd = new PbStockRecord();
                                PbHQDataManager.getInstance().getHQData_Other().getData(contractRd,ni.MarketID, ni.ContractID, false);
                                if (contractRd.HQRecord.isbNewUpdated() || needSort) {
                                    // The header row makes list position i+1; subtracting the
                                    // first visible position gives the child, e.g. first visible 5
                                    // and i 7 give child 3. The current view is passed as
                                    // convertView so the adapter can rebind it.
                                    View convertView = rightListView.getChildAt(i + 1 - rightListView.getFirstVisiblePosition());
                                    rightAdapter.getView(i, convertView, rightListView);
                                }
                            }
                        }
                    }
                    break;
                }
                // Any other message dismisses the loading dialog and refreshes the whole list.
                default:{
                    dismissLoadingDialog();
                    refreshList();
                }
                    break;
            }
        }
    };
    /**
     * Pull-to-refresh resubscribes the visible rows, refreshes the adapter, and ends the refresh
     * state; rightAdapter must already exist.
     */
    private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            subscribeVisibleQuotes(currentGroup);
            rightAdapter.notifyDataSetChanged();
            rightListView.onRefreshComplete();
        }
    };
    /**
     * Set by market changes so the next refreshList jumps to the first row once.
     */
    boolean needScrollToTop = false;
    /**
     * Unsorted column state; toggleSortState relies on it being zero, since shifting state 1 right
     * gives 0.
     */
    int sortStateNone = 0;
}
