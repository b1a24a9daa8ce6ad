/*
 * Builds the whole page in code in initContent, then posts a reload through mHandler. runReload
 * reads the underlyings, expiry months and both option lists from getOptionStore. It pairs them by
 * strike into three parallel lists that share row indexes (mLeftStockList, strikeLabels,
 * mRightStockList), and also fills allOptions for the list mode. It then subscribes quotes and
 * posts an update that marks the row near the underlying price. Every task, listener and
 * comparator comes from an overridable create hook, which lets a subclass run the same flow over
 * another store. Row taps and long presses map back through recordAt to a record for the detail
 * page or the quick menu, whose choice returns in onMenuItemClick.
 */
package com.galrero.pbmobile.hq;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomTargetListDialog;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.customui.PbQuickTradeMenuItem;
import com.galrero.pbmobile.customui.PbQuickTradeMenuWindow;
import com.galrero.pbmobile.customui.PbSheetDialogSelectAdapter;
import com.galrero.pbmobile.customui.PbTHScrollView;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.hq.adapter.PbCustomOptionListAdapter;
import com.galrero.pbmobile.hq.adapter.PbHLVAdapter;
import com.galrero.pbmobile.hq.adapter.PbTOfferListAdapter2;
import com.galrero.pbmobile.hq.adapter.PbTOfferMiddleListAdapter;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQDataQiQuan;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Stock-option T-quote: calls on the left, strikes in the middle, puts on the right, for the
 * chosen underlying and expiry month; the list mode shows all options of the month in one list
 * with sideways-scrolling columns. Quotes come by push; a long press opens the quick trade menu.
 */
public class PbQiQuanFragment extends PbHQBaseFragment implements PbStartupDataQuery.AllHQQueryReturnInterface,
        PbQuickTradeMenuWindow.MenuClickCallback {

    /** T-quote and list display modes. */
    static final int MODE_T = 20;
    static final int MODE_LIST = 21;

    /**
     * Ids given to the quick-menu items and received back in onMenuItemClick.
     */
    private static final int MENU_SELF = 100;
    private static final int MENU_BUY = 101;
    private static final int MENU_SELL = 102;
    /**
     * Both 0: compareRecords treats field 0 as the strike and order 0 as ascending; any other
     * field is read through PbViewTools.getFloatByFieldID.
     */
    private static final int SORT_BY_STRIKE = 0;
    private static final int SORT_ASCENDING = 0;

    /**
     * Null until initContent; every reload, refresh and update task and the refresh message go
     * through it.
     */
    PbHandler mHandler;
    /**
     * Toggled by the mode button and read by refreshDisplayMode.
     */
    int mDisplayMode = MODE_T;

    /** Underlying of the shown options. */
    PbStockRecord mBiaoDiRecord = new PbStockRecord();
    /**
     * Set by runReload from the chosen underlying entry, and subscribed along with the options.
     */
    short mBiaoDiMarket;
    String mBiaoDiCode = "";

    PbTListView mLeftListView;
    PbTListView mMiddleListView;
    PbTListView mRightListView;
    PbTListView mCustomListView;
    /**
     * The adapters hold these same list objects; runReload clears and refills them and then
     * notifies, so the lists must never be replaced.
     */
    PbTOfferListAdapter2 mLeftAdapter;
    PbTOfferListAdapter2 mRightAdapter;
    PbTOfferMiddleListAdapter mMiddleAdapter;
    PbCustomOptionListAdapter mCustomAdapter;
    /**
     * Same length and same index per row; a side with no option at a row's strike holds an empty
     * PbStockRecord.
     */
    ArrayList<PbStockRecord> mLeftStockList = new ArrayList<PbStockRecord>();
    ArrayList<PbStockRecord> mRightStockList = new ArrayList<PbStockRecord>();
    private ArrayList<String> strikeLabels = new ArrayList<String>();
    /**
     * The calls followed by the puts of the month: the rows of the list mode and the contracts
     * that are subscribed.
     */
    private ArrayList<PbStockRecord> allOptions = new ArrayList<PbStockRecord>();

    private ArrayList<PbCodeInfo> biaoDiList = new ArrayList<PbCodeInfo>();
    /**
     * Indexes into biaoDiList and months; runReload resets either one to 0 when its list has
     * shrunk below it.
     */
    private int biaoDiIndex;
    private ArrayList<String> months = new ArrayList<String>();
    private int monthIndex;

    private View contentView;
    private LinearLayout innerHead;
    private TextView biaoDiNameView;
    private TextView biaoDiPriceView;
    private TextView biaoDiChangeView;
    private TextView modeButton;
    private PbHorizontalListView monthListView;
    private PbHLVAdapter monthAdapter;
    private LinearLayout tTable;
    private PbTHScrollView leftScroll;
    private PbTHScrollView rightScroll;
    /**
     * Must be set before initContent to hide the title bar there; showHead also keeps it hidden
     * while this is set.
     */
    private boolean embedded;
    /**
     * Lets updateLayout switch only when the orientation and the current layout disagree.
     */
    private boolean fullScreen;
    /**
     * Guards syncLists against re-entry from the onScroll calls that its own moves cause.
     */
    private boolean syncing;

    /**
     * Filled by queryModule; subscribeQuotes checks mModuleObj before casting it.
     */
    private PbModuleObject hqModule = new PbModuleObject();
    private PbQuickTradeMenuWindow quickMenu;
    /**
     * Record of the last long press, read when a menu item is picked.
     */
    private PbStockRecord selectedRecord;

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    /** Store of this page's options and underlyings. */
    protected PbHQDataQiQuan getOptionStore() {
        return PbHQDataManager.getInstance().getHQData_QQ();
    }

    /** Page id of this T-quote and of its screener. */
    protected int getPageId() {
        return 801200;
    }

    protected int getScreenerPageId() {
        return 801201;
    }

    protected boolean isStockOption() {
        return true;
    }

    protected PbHandler createHandler() {
        return new PbQiQuanHandler(this);
    }

    protected Runnable createRefreshTask() {
        return PbQiQuanRefreshTask.create(this);
    }

    protected Runnable createReloadTask() {
        return PbQiQuanReloadTask.create(this);
    }

    protected Runnable createUpdateTask() {
        return PbQiQuanUpdateTask.create(this);
    }

    protected AdapterView.OnItemLongClickListener createListLongClickListener() {
        return PbQiQuanItemLongClickListener.create(this);
    }

    protected AdapterView.OnItemClickListener createListClickListener() {
        return PbQiQuanItemClickListener.create(this);
    }

    protected AdapterView.OnItemLongClickListener createOptionLongClickListener() {
        return PbQiQuanItemLongClickOptionListener.create(this);
    }

    protected AdapterView.OnItemClickListener createOptionClickListener() {
        return PbQiQuanItemClickOptionListener.create(this);
    }

    protected AdapterView.OnItemLongClickListener createMenuLongClickListener() {
        return PbQiQuanItemLongClickMenuListener.create(this);
    }

    protected View.OnTouchListener createListTouchListener() {
        return PbQiQuanTouchListener.getInstance();
    }

    @SuppressWarnings("unchecked")
    protected Comparator<PbStockRecord> createComparator(int sortField, int sortOrder) {
        return PbQiQuanSortComparator.create(sortField, sortOrder);
    }

    @Override
    public void initData() {
        // The page id of the subclass, if any, becomes the registered page id and the id used for
        // subscriptions.
        uiPageId = getPageId();
        uiHandler = mHandler;
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
    }

    /**
     * Runs from onCreateView, before initData: the handler the views post to is made here.
     */
    @Override
    public void initContent() {
        mHandler = createHandler();
        DisplayMetrics metrics = hostActivity.getResources().getDisplayMetrics();
        LinearLayout root = new LinearLayout(hostActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        contentView = root;

        innerHead = new LinearLayout(hostActivity);
        innerHead.setOrientation(LinearLayout.VERTICAL);
        LinearLayout biaoDiRow = new LinearLayout(hostActivity);
        biaoDiRow.setOrientation(LinearLayout.HORIZONTAL);
        biaoDiRow.setGravity(Gravity.CENTER_VERTICAL);
        biaoDiNameView = createText();
        biaoDiNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseBiaoDi();
            }
        });
        biaoDiPriceView = createText();
        biaoDiChangeView = createText();
        modeButton = createText();
        modeButton.setText("列表");
        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling only swaps the visible views and redraws them; no reload is needed, as
                // allOptions already holds the month's options.
                mDisplayMode = mDisplayMode == MODE_T ? MODE_LIST : MODE_T;
                modeButton.setText(mDisplayMode == MODE_T ? "列表" : "T型");
                refreshDisplayMode();
            }
        });
        TextView screenerButton = createText();
        screenerButton.setText("筛选");
        screenerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screener opens with an empty intent; getScreenerPageId lets a subclass
                // choose the page.
                PbUIManager.getInstance().execUICommand(new PbUICommand(getScreenerPageId(), hostActivity, new Intent(), false));
            }
        });
        biaoDiRow.addView(biaoDiNameView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
        biaoDiRow.addView(biaoDiPriceView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        biaoDiRow.addView(biaoDiChangeView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        biaoDiRow.addView(modeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        biaoDiRow.addView(screenerButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        innerHead.addView(biaoDiRow);
        monthListView = new PbHorizontalListView(hostActivity);
        monthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored before the reload is posted, so runReload loads this month
                // and rebuilds the strip with it selected.
                monthIndex = position;
                monthAdapter.setSelectedIndex(position);
                monthListView.scrollToItem(position);
                mHandler.post(createReloadTask());
            }
        });
        innerHead.addView(monthListView);
        root.addView(innerHead);

        // T table: calls | strikes | puts, each side scrolling sideways through its columns.
        int sideWidth = metrics.widthPixels * 2 / 5;
        int columnCount = 4;
        tTable = new LinearLayout(hostActivity);
        tTable.setOrientation(LinearLayout.HORIZONTAL);
        mLeftListView = new PbTListView(hostActivity);
        mMiddleListView = new PbTListView(hostActivity);
        mRightListView = new PbTListView(hostActivity);
        // The left adapter gets true and the right false; both hold mBiaoDiRecord, which runReload
        // passes to searchBiaoDi as the same object, so the adapters are never remade.
        mLeftAdapter = new PbTOfferListAdapter2(hostActivity, sideWidth, mLeftStockList, true, columnCount, isStockOption(), mBiaoDiRecord);
        mRightAdapter = new PbTOfferListAdapter2(hostActivity, sideWidth, mRightStockList, false, columnCount, isStockOption(), mBiaoDiRecord);
        mMiddleAdapter = new PbTOfferMiddleListAdapter(hostActivity, strikeLabels);
        leftScroll = new PbTHScrollView(hostActivity);
        leftScroll.addView(buildSide(mLeftListView, mLeftAdapter, true, sideWidth, columnCount));
        rightScroll = new PbTHScrollView(hostActivity);
        rightScroll.addView(buildSide(mRightListView, mRightAdapter, false, sideWidth, columnCount));
        LinearLayout middle = new LinearLayout(hostActivity);
        middle.setOrientation(LinearLayout.VERTICAL);
        TextView strikeTitle = createText();
        strikeTitle.setText("行权价");
        middle.addView(strikeTitle);
        mMiddleListView.setAdapter(mMiddleAdapter);
        middle.addView(mMiddleListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        tTable.addView(leftScroll, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2));
        tTable.addView(middle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        tTable.addView(rightScroll, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2));
        addTHScrollView(leftScroll);
        addTHScrollView(rightScroll);
        root.addView(tTable, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // The list mode starts hidden; refreshDisplayMode swaps it with tTable.
        mCustomListView = new PbTListView(hostActivity);
        mCustomAdapter = new PbCustomOptionListAdapter(hostActivity, this, allOptions, null);
        mCustomListView.setAdapter(mCustomAdapter);
        mCustomListView.setVisibility(View.GONE);
        root.addView(mCustomListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // Call rows use the list listeners and put rows the option listeners; the custom list gets
        // only a long-press listener, so a tap there opens nothing.
        mLeftListView.setOnItemClickListener(createListClickListener());
        mRightListView.setOnItemClickListener(createOptionClickListener());
        mLeftListView.setOnItemLongClickListener(createListLongClickListener());
        mRightListView.setOnItemLongClickListener(createOptionLongClickListener());
        mCustomListView.setOnItemLongClickListener(createMenuLongClickListener());
        // Only the middle list gets this touch listener, and it gets no scroll listener, so it
        // never drives the side lists and only follows them through syncLists.
        mMiddleListView.setOnTouchListener(createListTouchListener());
        AbsListView.OnScrollListener scrollSync = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                syncLists(view);
            }
        };
        mLeftListView.setOnScrollListener(scrollSync);
        mRightListView.setOnScrollListener(scrollSync);
        // One listener serves all three pull lists, so any pull subscribes again.
        PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mHandler.post(createRefreshTask());
            }
        };
        mLeftListView.setonRefreshListener(refreshListener);
        mRightListView.setonRefreshListener(refreshListener);
        mCustomListView.setonRefreshListener(refreshListener);

        contentLayout.addView(contentView);
        if (embedded) {
            titleBar.setVisibility(View.GONE);
        }
        // The first load goes through the handler, like every later one.
        mHandler.post(createReloadTask());
    }

    private LinearLayout buildSide(ListView listView, PbTOfferListAdapter2 adapter, boolean reversed, int sideWidth, int columnCount) {
        LinearLayout side = new LinearLayout(hostActivity);
        side.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(hostActivity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        ArrayList<PbMyTitleSetting> titles = isStockOption() ? PbGlobalData.getInstance().getQQTitleSettingArray_DZ()
                : PbGlobalData.getInstance().getQHQQTitleSettingArray_DZ();
        // With no titles the header stays empty and the list is given just sideWidth.
        int count = titles == null ? 0 : titles.size();
        int totalWidth = 0;
        for (int i = 0; i < count; i++) {
            // the same widths the adapter gives the cells: four narrow ones next to the strikes
            int column = reversed ? count - 1 - i : i;
            // Example with six titles, sideWidth 432 and four columns: columns 0-3 are 108px and
            // columns 4-5 are 144px, 720px in all, so the side scrolls sideways; with three titles
            // the 324px total is raised to 432 below.
            int width = column < 4 ? sideWidth / columnCount : sideWidth / (columnCount - 1);
            TextView title = createText();
            // On the call side the order is reversed, so title 0 sits at the right end, next to
            // the strikes.
            title.setText(titles.get(reversed ? count - 1 - i : i).name);
            header.addView(title, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            totalWidth += width;
        }
        side.addView(header);
        listView.setAdapter(adapter);
        side.addView(listView, new LinearLayout.LayoutParams(Math.max(totalWidth, sideWidth), LinearLayout.LayoutParams.MATCH_PARENT));
        return side;
    }

    private TextView createText() {
        TextView textView = new TextView(hostActivity);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setTextColor(hostActivity.getResources().getColor(R.color.pb_color18));
        return textView;
    }

    /** Keeps the three T lists at the same row as the one that scrolled. */
    private void syncLists(AbsListView source) {
        // An empty source is skipped because it has no first child to read an offset from.
        if (syncing || source.getChildCount() == 0) {
            return;
        }
        // Set before the other lists are moved, so their onScroll calls during the loop return at
        // once.
        syncing = true;
        int first = source.getFirstVisiblePosition();
        // The first row's top offset is copied as well, so rows line up to the pixel and not just
        // by index.
        int top = source.getChildAt(0).getTop();
        for (ListView list : new ListView[]{mLeftListView, mMiddleListView, mRightListView}) {
            // a list already at that row is left alone: moving it lays it out again, which calls onScroll back
            if (list != source && (list.getChildCount() == 0 || list.getFirstVisiblePosition() != first
                    || list.getChildAt(0).getTop() != top)) {
                list.setSelectionFromTop(first, top);
            }
        }
        syncing = false;
    }

    private void chooseBiaoDi() {
        // Nothing to choose until a reload has filled the underlying list.
        if (biaoDiList.isEmpty()) {
            return;
        }
        ArrayList<String> names = new ArrayList<String>();
        for (PbCodeInfo info : biaoDiList) {
            names.add(info.ContractName);
        }
        final PbBottomTargetListDialog dialog = new PbBottomTargetListDialog(hostActivity);
        // The shown name is passed so the sheet can mark the current underlying.
        dialog.setAdapter(new PbSheetDialogSelectAdapter(hostActivity, names, biaoDiNameView.getText()));
        dialog.setTitle("期权标的:");
        dialog.setCallback(new PbBottomTargetListDialog.DialogcallbackTarget() {
            @Override
            public void onItemSelected(int index) {
                biaoDiIndex = index;
                // The old month index belonged to another underlying's dates, so it restarts at
                // the first month.
                monthIndex = 0;
                mHandler.post(createReloadTask());
            }
        });
        dialog.show();
    }

    /**
     * Loads the option chain of the chosen underlying and month, pairs calls and puts by strike,
     * subscribes the quotes and redraws.
     */
    void runReload() {
        PbHQDataQiQuan store = getOptionStore();
        biaoDiList.clear();
        ArrayList<PbCodeInfo> biaoDis = store.getBiaoDiListWithDeal();
        if (biaoDis != null) {
            biaoDiList.addAll(biaoDis);
        }
        // Everything is cleared first, so an empty underlying list leaves blank tables rather than
        // stale rows.
        mLeftStockList.clear();
        mRightStockList.clear();
        strikeLabels.clear();
        allOptions.clear();
        months.clear();
        if (biaoDiList.isEmpty()) {
            refreshDisplayMode();
            return;
        }
        // Example: the list shrank to 3 entries while index 4 was chosen, so the first underlying
        // is shown.
        if (biaoDiIndex >= biaoDiList.size()) {
            biaoDiIndex = 0;
        }
        PbCodeInfo biaoDi = biaoDiList.get(biaoDiIndex);
        mBiaoDiMarket = biaoDi.MarketID;
        mBiaoDiCode = biaoDi.ContractID;
        store.searchBiaoDi(mBiaoDiRecord, mBiaoDiMarket, mBiaoDiCode);
        ArrayList<String> dates = store.getDateArray(mBiaoDiCode, mBiaoDiMarket);
        if (dates != null) {
            months.addAll(dates);
        }
        if (monthIndex >= months.size()) {
            monthIndex = 0;
        }
        // the strip's column width is fixed when its adapter is made, so a new one comes with each list
        if (!months.isEmpty()) {
            monthAdapter = new PbHLVAdapter(hostActivity, new ArrayList<String>(months), monthListView, 4);
            monthAdapter.setSelectedIndex(monthIndex);
            monthListView.setAdapter(monthAdapter);
        }
        // Month strings are parsed as ints; with no months, date 0 is passed to the store.
        int date = months.isEmpty() ? 0 : PbSTD.StringToInt(months.get(monthIndex));
        ArrayList<PbStockRecord> calls = loadRecords(store.getOptionList(mBiaoDiCode, mBiaoDiMarket, date, (byte) 0));
        ArrayList<PbStockRecord> puts = loadRecords(store.getOptionList(mBiaoDiCode, mBiaoDiMarket, date, (byte) 1));
        // Both sides must be sorted ascending by the same comparator, because pairByStrike walks
        // them as a merge.
        Comparator<PbStockRecord> byStrike = createComparator(SORT_BY_STRIKE, SORT_ASCENDING);
        Collections.sort(calls, byStrike);
        Collections.sort(puts, byStrike);
        pairByStrike(calls, puts);
        allOptions.addAll(calls);
        allOptions.addAll(puts);
        // Subscribing and redrawing come before the posted update, so the update finds filled
        // lists.
        subscribeQuotes();
        updateBiaoDiInfo();
        refreshDisplayMode();
        mHandler.post(createUpdateTask());
    }

    private ArrayList<PbStockRecord> loadRecords(ArrayList<PbCodeInfo> codes) {
        ArrayList<PbStockRecord> records = new ArrayList<PbStockRecord>();
        if (codes == null) {
            return records;
        }
        for (PbCodeInfo code : codes) {
            PbStockRecord record = new PbStockRecord();
            getOptionStore().getData(record, code.MarketID, code.ContractID, false);
            // When the store has no data for a code it leaves ContractID empty, so the code's
            // identity is copied in to let the row still be subscribed, opened and added to the
            // self list.
            if (record.ContractID.isEmpty()) {
                record.MarketID = code.MarketID;
                record.ContractID = code.ContractID;
                record.ContractName = code.ContractName;
                record.GroupFlag = code.GroupFlag;
            }
            records.add(record);
        }
        return records;
    }

    /** One row per strike: a side without an option at that strike gets an empty record. */
    private void pairByStrike(ArrayList<PbStockRecord> calls, ArrayList<PbStockRecord> puts) {
        // Merge example: call strikes [10, 11, 12] and put strikes [11, 12, 13] give four rows: 10
        // with an empty put, 11 and 12 with both, and 13 with an empty call.
        int i = 0;
        int j = 0;
        Comparator<PbStockRecord> byStrike = createComparator(SORT_BY_STRIKE, SORT_ASCENDING);
        while (i < calls.size() || j < puts.size()) {
            PbStockRecord call = i < calls.size() ? calls.get(i) : null;
            PbStockRecord put = j < puts.size() ? puts.get(j) : null;
            // A side that has run out counts as larger, so each remaining record of the other side
            // gets its own row.
            int order = call == null ? 1 : (put == null ? -1 : byStrike.compare(call, put));
            // When the two strikes are equal, or only the call exists, the label is taken from the
            // call.
            PbStockRecord strikeSource = order <= 0 ? call : put;
            mLeftStockList.add(order <= 0 ? call : new PbStockRecord());
            mRightStockList.add(order >= 0 ? put : new PbStockRecord());
            strikeLabels.add(strikeSource.OptionRecord == null ? "--"
                    : PbViewTools.formatFloat(strikeSource.OptionRecord.StrikePrice, 0, strikeSource.PriceDecimal));
            if (order <= 0) {
                i++;
            }
            if (order >= 0) {
                j++;
            }
        }
    }

    private void subscribeQuotes() {
        // The module is looked up again in case the query in initData did not fill it.
        if (hqModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        }
        if (hqModule.mModuleObj == null || allOptions.isEmpty()) {
            return;
        }
        PbJSONArray contracts = new PbJSONArray();
        ArrayList<PbCodeInfo> codes = new ArrayList<PbCodeInfo>();
        for (PbStockRecord record : allOptions) {
            codes.add(new PbCodeInfo(record.MarketID, record.ContractID));
        }
        // The underlying is added after all options, so its price is subscribed too.
        codes.add(new PbCodeInfo(mBiaoDiMarket, mBiaoDiCode));
        for (PbCodeInfo code : codes) {
            PbJSONObject contract = new PbJSONObject();
            // Each contract carries the market as a string and the code, under fixed keys, and is
            // collected into one array inside the request.
            contract.put("2", PbSTD.IntToString(code.MarketID), false);
            contract.put("3", code.ContractID, false);
            contracts.add(contract.getString());
        }
        PbJSONObject request = new PbJSONObject();
        request.put("1", contracts.getString(), true);
        ((PbHQService) hqModule.mModuleObj).HQSubscribe(uiPageId, uiPageId, 0, request.toJSONString());
    }

    /** Pull-to-refresh: quotes are subscribed again and the pull headers are closed. */
    void runRefresh() {
        subscribeQuotes();
        mHandler.sendEmptyMessage(1);
    }

    /** Marks the strike row nearest the underlying price and scrolls the T table to it. */
    void runUpdate() {
        int selected = 0;
        // Without a quote, or with a PriceRate of 0, the price cannot be derived and row 0 is
        // marked.
        if (mBiaoDiRecord.HQRecord != null && mBiaoDiRecord.PriceRate > 0) {
            // Example: nLastPrice 28500 and PriceRate 10000 give 2.85; with strikes [2.70, 2.80,
            // 2.90, 3.00] row 2 is marked, the first at or above the price; if every strike is
            // below it, row 0 stays marked.
            float price = (float) mBiaoDiRecord.HQRecord.nLastPrice / mBiaoDiRecord.PriceRate;
            for (int i = 0; i < mLeftStockList.size(); i++) {
                // The call side is used when it has option data, otherwise the put of the same
                // row, which has the same strike.
                PbStockRecord record = mLeftStockList.get(i).OptionRecord != null ? mLeftStockList.get(i) : mRightStockList.get(i);
                if (record.OptionRecord != null && record.OptionRecord.StrikePrice >= price) {
                    selected = i;
                    break;
                }
            }
        }
        mLeftAdapter.setSelectedIndex(selected);
        mRightAdapter.setSelectedIndex(selected);
        mMiddleAdapter.setSelectedIndex(selected);
        // All three lists scroll to two rows before the marked one, never below 0, and stay
        // aligned.
        int position = Math.max(0, selected - 2);
        mLeftListView.setSelection(position);
        mMiddleListView.setSelection(position);
        mRightListView.setSelection(position);
    }

    /** Underlying name, price and change in the inner header. */
    void updateBiaoDiInfo() {
        // Called before initContent has built the views, there is nothing to fill.
        if (biaoDiNameView == null) {
            return;
        }
        if (!biaoDiList.isEmpty() && biaoDiIndex < biaoDiList.size()) {
            biaoDiNameView.setText(biaoDiList.get(biaoDiIndex).ContractName);
        }
        if (mBiaoDiRecord.HQRecord != null) {
            // Text and colour come from the same field id, so they always match.
            biaoDiPriceView.setText(PbViewTools.getStringByFieldID(mBiaoDiRecord, 5));
            biaoDiPriceView.setTextColor(PbViewTools.getColorByFieldID(mBiaoDiRecord, 5));
            biaoDiChangeView.setText(PbViewTools.getStringByFieldID(mBiaoDiRecord, 24));
            biaoDiChangeView.setTextColor(PbViewTools.getColorByFieldID(mBiaoDiRecord, 24));
        }
    }

    /** Refreshes the options' records from the store. */
    void updateOptionInfo() {
        for (PbStockRecord record : allOptions) {
            // Records are refreshed in place; the list-mode adapter holds these same objects.
            getOptionStore().getData(record, record.MarketID, record.ContractID, false);
        }
    }

    /** Shows the views of the current display mode and redraws them. */
    void refreshDisplayMode() {
        // A reload can run before initContent has built the tables; it is then skipped.
        if (tTable == null) {
            return;
        }
        boolean listMode = mDisplayMode == MODE_LIST;
        tTable.setVisibility(listMode ? View.GONE : View.VISIBLE);
        mCustomListView.setVisibility(listMode ? View.VISIBLE : View.GONE);
        // Only the list mode reads the store again here; the T mode marks its side adapters before
        // notifying them.
        if (listMode) {
            updateOptionInfo();
            mCustomAdapter.notifyDataSetChanged();
        } else {
            mLeftAdapter.markNeedsRefresh();
            mRightAdapter.markNeedsRefresh();
            mLeftAdapter.notifyDataSetChanged();
            mRightAdapter.notifyDataSetChanged();
            mMiddleAdapter.notifyDataSetChanged();
        }
    }

    /** A call row was tapped: its detail page opens. */
    void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // recordAt yields null for the pull header and for an empty side, so those taps do
        // nothing.
        openDetail(recordAt(mLeftStockList, position));
    }

    /** A put row was tapped: its detail page opens. */
    void onOptionItemClick(AdapterView<?> parent, View view, int position, long id) {
        openDetail(recordAt(mRightStockList, position));
    }

    boolean onListItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return showQuickMenu(view, recordAt(mLeftStockList, position));
    }

    boolean onOptionItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return showQuickMenu(view, recordAt(mRightStockList, position));
    }

    boolean onMenuItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The custom list's positions go through the same one-row header offset.
        return showQuickMenu(view, recordAt(allOptions, position));
    }

    /** The middle (strike) list does not scroll by itself; it follows the option lists. */
    static boolean onListTouch(View view, MotionEvent event) {
        // True only for moves, which consumes them; down and up still reach the list.
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Orders options by strike (sortField 0) or by the given quote field, ascending for order 0
     * and descending otherwise; records without option data come last.
     */
    static int compareRecords(int sortField, int sortOrder, PbStockRecord lhs, PbStockRecord rhs) {
        if (lhs.OptionRecord == null || rhs.OptionRecord == null) {
            // A record without option data sorts after one with it in both directions, since this
            // branch ignores sortOrder; two such records compare as equal.
            return lhs.OptionRecord == null ? (rhs.OptionRecord == null ? 0 : 1) : -1;
        }
        float left = sortField == SORT_BY_STRIKE ? lhs.OptionRecord.StrikePrice : PbViewTools.getFloatByFieldID(sortField, lhs);
        float right = sortField == SORT_BY_STRIKE ? rhs.OptionRecord.StrikePrice : PbViewTools.getFloatByFieldID(sortField, rhs);
        int result = Float.compare(left, right);
        // Descending is the negation of Float.compare.
        return sortOrder == SORT_ASCENDING ? result : -result;
    }

    /** Rows of the T lists are counted after the pull header. */
    private static PbStockRecord recordAt(ArrayList<PbStockRecord> records, int position) {
        // Example: position 0 is the pull header, giving index -1 and null; a placeholder with an
        // empty ContractID also gives null, so empty cells do nothing.
        int index = position - 1;
        if (index < 0 || index >= records.size() || records.get(index).ContractID.isEmpty()) {
            return null;
        }
        return records.get(index);
    }

    private void openDetail(PbStockRecord record) {
        if (record == null) {
            return;
        }
        Intent intent = new Intent();
        // The detail page 801001 gets the market, code and group flag as extras.
        intent.putExtra("market", record.MarketID);
        intent.putExtra("code", record.ContractID);
        intent.putExtra("groupflag", record.GroupFlag);
        PbUIManager.getInstance().execUICommand(new PbUICommand(801001, hostActivity, intent, false));
    }

    private boolean showQuickMenu(View anchor, PbStockRecord record) {
        if (record == null) {
            return false;
        }
        selectedRecord = record;
        // The menu is built once and reused; only the first item's text changes from one press to
        // the next.
        if (quickMenu == null) {
            String[] titles = {"加自选", "快买", "快卖"};
            int[] ids = {MENU_SELF, MENU_BUY, MENU_SELL};
            ArrayList<PbQuickTradeMenuItem> items = new ArrayList<PbQuickTradeMenuItem>();
            for (int i = 0; i < titles.length; i++) {
                PbQuickTradeMenuItem item = new PbQuickTradeMenuItem();
                item.title = titles[i];
                item.menuId = ids[i];
                item.iconId = R.drawable.pb_quick_trade_btn_selector;
                item.textColor = hostActivity.getResources().getColor(R.color.pb_color15);
                items.add(item);
            }
            quickMenu = new PbQuickTradeMenuWindow(hostActivity, items);
            quickMenu.setMenuClickCallback(this);
        }
        quickMenu.setItemText(0, PbSelfStockManager.getInstance().isStockExist(record.ContractID, record.MarketID) ? "删自选" : "加自选");
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Shown at the left edge, one row height above the pressed row's screen top.
        quickMenu.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, 0, location[1] - anchor.getHeight());
        return true;
    }

    @Override
    public void onMenuItemClick(int menuID) {
        // The menu closes first, whichever item was picked.
        if (quickMenu != null && quickMenu.isShowing()) {
            quickMenu.dismiss();
        }
        if (selectedRecord == null) {
            return;
        }
        switch (menuID) {
            case MENU_SELF:
                PbSelfStockManager selfStocks = PbSelfStockManager.getInstance();
                // Toggles membership: the contract is deleted if it is already in the self list,
                // otherwise it is added; after an add, 0 or more means success, -1 that it already
                // exists and -2 that the limit is reached, and other negative results show
                // nothing.
                if (selfStocks.isStockExist(selectedRecord.ContractID, selectedRecord.MarketID)) {
                    PbCodeInfo code = new PbCodeInfo(selectedRecord.MarketID, selectedRecord.ContractID);
                    if (selfStocks.delSelfStock(uiPageId, uiPageId, "3", code) >= 0) {
                        Toast.makeText(hostActivity, "该自选已删除！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ArrayList<PbCodeInfo> codes = new ArrayList<PbCodeInfo>(1);
                    codes.add(new PbCodeInfo(selectedRecord.MarketID, selectedRecord.ContractID, selectedRecord.GroupOffset,
                            selectedRecord.ContractName, selectedRecord.GroupFlag));
                    int result = selfStocks.addSelfStock(uiPageId, uiPageId, "3", codes);
                    if (result >= 0) {
                        Toast.makeText(hostActivity, "已添加到自选！", Toast.LENGTH_SHORT).show();
                    } else if (result == -1) {
                        Toast.makeText(hostActivity, "自选已存在！", Toast.LENGTH_SHORT).show();
                    } else if (result == -2) {
                        Toast.makeText(hostActivity, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case MENU_BUY:
            case MENU_SELL:
                // A buy dialog for MENU_BUY, a sell dialog otherwise, for the pressed record.
                PbQuickTradeManager.getInstance().showTradeDialog(menuID == MENU_BUY, selectedRecord, uiPageId);
                break;
            default:
                break;
        }
    }

    /** Rows of the list mode scroll sideways together with the others of the host. */
    @Override
    public void addCHScrollView(PbCHScrollView scrollView) {
        if (hqFragmentListener != null) {
            // Each list-mode row scroller is registered with the host together with
            // mCustomListView.
            hqFragmentListener.addHViews(scrollView, mCustomListView);
        }
    }

    /** Start-up option data has arrived: the chain is loaded again. */
    @Override
    public void onAllHQQueryReturn() {
        // Goes through the handler like every other reload.
        mHandler.post(createReloadTask());
    }

    public void showHead(boolean show) {
        // While embedded, the title bar stays hidden whatever is asked.
        titleBar.setVisibility(show && !embedded ? View.VISIBLE : View.GONE);
    }

    public void showInnerHead(boolean show) {
        if (innerHead != null) {
            innerHead.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Full screen (landscape): only the table is shown. */
    public void enterFullScreen() {
        fullScreen = true;
        showInnerHead(false);
    }

    public void exitFullScreen() {
        fullScreen = false;
        showInnerHead(true);
    }

    /** Lays the page out for the current orientation: full screen in landscape. */
    public void updateLayout() {
        // Switches only on a change, so repeated calls in the same orientation do nothing.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape && !fullScreen) {
            enterFullScreen();
        } else if (!landscape && fullScreen) {
            exitFullScreen();
        }
    }
}
