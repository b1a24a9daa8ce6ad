/*
 * Shows a list of option contracts chosen by a filter condition that is saved in preferences,
 * keeps live quotes subscribed for them, and lets a long press add or remove a contract from the
 * self-stock list or open a quick buy or sell dialog. onResume reads the condition (writing a
 * default on first run) and shows it as text. It then builds the list on an io thread and installs
 * it with a fresh adapter on the main thread. Quote subscription and visible-row refresh run as
 * tasks on one single-thread executor and share optionList under the activity's monitor. Handler
 * messages trigger row redraws once data has loaded, and all horizontal scroll views in hViews
 * scroll together.
 */
package com.galrero.pbmobile.hq;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbQuickTradeMenuItem;
import com.galrero.pbmobile.customui.PbQuickTradeMenuWindow;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.hq.adapter.PbSaiXuanQQListAdapter;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbOptionFilterCondition;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONObject;

/**
 * 期权筛选
 */
public class PbQQSaiXuanActivity extends PbBaseActivity implements View.OnClickListener,
        PbObserverCHScrollView.ScrollViewListener, PbQuickTradeMenuWindow.MenuClickCallback {
    /**
     * Log tag; only used when HQSubscribe returns a negative code.
     */
    protected static final String TAG = "PbHQSaiXuanActivity";

    /**
     * Header row whose column widths initViews sets; every adapter built in filterOptionCodeList
     * is given it.
     */
    View headView;
    private PbCHScrollView headScrollView;
    private View headTitleBar;

    PbTListView listView;
    /**
     * Replaced as a whole in filterOptionCodeList (under the activity monitor) and read by
     * executor tasks, so the shown code never mutates it while those tasks iterate, except in
     * MyTask.
     */
    ArrayList<PbCodeInfo> optionList;
    PbSaiXuanQQListAdapter adapter;
    PbOptionFilterCondition filterCondition;

    private PbModuleObject moduleObject;
    /**
     * One-element holder for the last HQSubscribe return value; a negative value is logged.
     */
    private int[] subscribeResult;
    private TextView conditionText;
    private TextView titleText;
    private ImageView backButton;
    private ImageView updateButton;
    private MyTask filterTask;

    private ImageView leftArrow;
    private ImageView rightArrow;

    //长按菜单
    private static final String[] MENU_TITLES = new String[]{"\u5220\u81ea\u9009", "\u5feb\u4e70", "\u5feb\u5356"};
    /**
     * Parallel to MENU_TITLES: the id at each index is what onMenuItemClick receives for the title
     * at the same index. The text of index 0 is replaced on each long press according to
     * self-stock membership.
     */
    private static final int[] MENU_IDS = new int[]{
            100,//自选
            101,//快买
            102,//快卖
    };
    /**
     * Set on every long press and flipped after a successful add or delete; selects the delete or
     * add branch for menu id 100.
     */
    boolean isSelfStock = false;
    PbQuickTradeMenuWindow menuWindow;
    ArrayList<PbQuickTradeMenuItem> menuItems;
    /**
     * Single reused instance; each long press overwrites its fields from the pressed row, and the
     * menu actions read them.
     */
    PbCodeInfo selectedCode;
    /**
     * One thread, so subscribe and visible-refresh tasks run one after another in the order they
     * were queued, never in parallel.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onPreCreated() {
        super.onPreCreated();

        setContentView(R.layout.pb_qq_saixuan_activity);

        // The same value is passed as both ids to HQSubscribe and to the quick trade dialog.
        uiId = 801201;
        // The handler keeps a strong reference to this activity; onDestroy clears its queue and
        // drops it.
        uiHandler = new FilterHandler(this);
        subscribeResult = new int[1];

        // Order matters: updatePageName installs a long-click listener on listView, which
        // initViews looks up.
        initTitleBar();
        initViews();
        updatePageName();
    }

    boolean dataLoaded = false;
    /**
     * Builds the long-press menu and its listener; the selected contract is copied into
     * selectedCode before the menu is shown.
     */
    private void updatePageName() {
        selectedCode = new PbCodeInfo();

        menuItems = new ArrayList<>(MENU_TITLES.length);
        PbQuickTradeMenuItem item;
        // Bounded by the shorter of the two arrays; both have three entries, so three items are
        // built.
        for (int i = 0; i < MENU_TITLES.length && i < MENU_IDS.length; i++) {
            item = new PbQuickTradeMenuItem();
            item.title = MENU_TITLES[i];
            item.iconId = R.drawable.pb_quick_trade_btn_selector;
            item.menuId = MENU_IDS[i];
            item.textColor = getResources().getColor(R.color.pb_color15);
            item.textSize = PbViewTools.pxToSp(this, getResources().getDimension(R.dimen.pb_font_13));
            menuItems.add(item);
        }
        menuWindow = new PbQuickTradeMenuWindow(this, menuItems);
        menuWindow.setMenuClickCallback(this);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Shifts the adapter position down by one whenever the list is non-empty, so
                // position 1 maps to optionList index 0; refreshVisibleStocks uses the same
                // one-row offset in the opposite direction.
                if(optionList.size()>=1){
                    position--;
                }
                // Fields are copied rather than keeping the list element, so a later list
                // replacement does not change what the menu acts on.
                selectedCode.ContractID = optionList.get(position).ContractID;
                selectedCode.ContractName = optionList.get(position).ContractName;
                selectedCode.MarketID = optionList.get(position).MarketID;
                selectedCode.GroupFlag = optionList.get(position).GroupFlag;
                selectedCode.GroupOffset = optionList.get(position).GroupOffset;
                if (menuWindow == null) {
                    menuWindow = new PbQuickTradeMenuWindow(PbQQSaiXuanActivity.this, menuItems);
                    menuWindow.setMenuClickCallback(PbQQSaiXuanActivity.this);
                }
                menuWindow.setOutsideTouchable(true);

                // Decides both the first item's text and which branch onMenuItemClick takes for id
                // 100.
                if (PbSelfStockManager.getInstance().isStockExist(selectedCode.ContractID, selectedCode.MarketID)) {
                    isSelfStock = true;
                    menuWindow.setItemText(0, "\u5220\u81ea\u9009");
                } else {
                    isSelfStock = false;
                    menuWindow.setItemText(0, "\u52a0\u81ea\u9009");
                }
                int posX = 0;
                int posY = 0;
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                posY = location[1];
                // Places the menu at the screen's left edge, one row height above the pressed row
                // plus 5 px. Example: row top at 600 px and height 120 gives y = 485.
                menuWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, posX, posY - view.getHeight() + 5);
                return true;
            }
        });

    }

    private void initTitleBar() {
        headTitleBar = findViewById(R.id.incl_head_titlebar);

        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getResources().getText(R.string.IDS_qiquansaixuan));
        conditionText = (TextView) findViewById(R.id.tv_current);
        updateButton = (ImageView) findViewById(R.id.btn_update);
        updateButton.setOnClickListener(this);
    }

    private void initViews() {

        headScrollView = (PbCHScrollView) findViewById(R.id.horizontalScrollView1);
        headView = this.findViewById(R.id.hv_head);
        // The first column takes 3/7 of the screen width and each other column 2/7. Example: a
        // 1080 px screen gives 462 px and 308 px.
        int screenWidth = PbViewTools.getDisplayMetrics(this).widthPixels;
        View item1 = findViewById(R.id.item1);
        ViewGroup.LayoutParams layoutParams = item1.getLayoutParams();
        layoutParams.width = screenWidth * 3 / 7;
        item1.setLayoutParams(layoutParams);
        // i runs 1..18, so the ids item2 to item19 are looked up by resource name; that is 18
        // columns after item1.
        for (int i = 1; i < 19; i++) {
            View vItem = headView.findViewById(getResources().getIdentifier(String.format("item%d", (i + 1)), "id", getPackageName()));
            ViewGroup.LayoutParams itemLayoutParams = vItem.getLayoutParams();
            itemLayoutParams.width = screenWidth * 2 / 7;
            vItem.setLayoutParams(itemLayoutParams);
        }
        leftArrow = (ImageView)findViewById(R.id.pb_qq_market_left_arrow);
        rightArrow = (ImageView)findViewById(R.id.pb_qq_market_right_arrow);

        // Initial arrow state matches a scroll view resting at its left edge; the onScrollTo*
        // callbacks update it later.
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.VISIBLE);

        // The list is looked up and its scroll listener attached only once, even if initViews runs
        // again.
        if (listView == null) {
            listView = (PbTListView) this.findViewById(R.id.hotoption_listView1);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Quotes are subscribed only while the list is idle; the subscription is
                    // dropped during a touch scroll so row redraws do not fight the scrolling.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        subscribeQuote();
                    } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                        unsubscribeQuote();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }
        listView.setonRefreshListener(refreshListener);
        // Registers the header scroll view first. addHViews aligns new rows to hViews.get(0) and
        // only adds a row when the list is already non-empty.
        if (!hViews.contains(headScrollView)) {
            hViews.add(headScrollView);
        }
    }

    /**
     * Pull-to-refresh waits one second on a background thread, queues a new subscription, then
     * ends the refresh animation and redraws the list on the main thread.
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
                    // Only queues work onto the executor, so this background thread returns
                    // without waiting for the subscription.
                    subscribeQuote();

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    listView.onRefreshComplete();
                    adapter.notifyDataSetChanged();
                }
            }.execute();
        }
    };


    public void filterOptionCodeList() {
        // Builds the list on an io thread and delivers it on the main thread, with delayError
        // false and a buffer of 100. The result arrives as a raw Object and is cast back to a list
        // in accept.
        Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {
                // A fresh list is built here and assigned on the main thread together with its
                // adapter rather than clearing the old one, so refreshVisibleStocks and
                // subscribeQuote tasks already running keep iterating their own list instead of
                // one being emptied under them.
                ArrayList<PbCodeInfo> newList = new ArrayList<>();
                // Uses filterCondition as loaded by readDetailScreen; onResume calls
                // loadFilterState first, so the condition is current.
                newList.addAll(PbHQDataManager.getInstance().getHQData_QQ().getOptionList(filterCondition));
                emitter.onNext(newList);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(),false,100)
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        List<PbCodeInfo> codeInfos = (List<PbCodeInfo>) o;
                        // Takes the same monitor that refreshVisibleStocks holds while it
                        // iterates, so the list is never swapped in the middle of that loop.
                        synchronized (PbQQSaiXuanActivity.this) {
                            optionList = (ArrayList<PbCodeInfo>) codeInfos;
                        }
                        // A new adapter is built for each result instead of updating the old one.
                        adapter = new PbSaiXuanQQListAdapter(PbQQSaiXuanActivity.this, codeInfos, headView);
                        listView.setAdapter(adapter);
                        // Once set, handler messages from module 90000 start redrawing visible
                        // rows.
                        dataLoaded = true;
                        // An empty result shows a toast and subscribes nothing.
                        if (codeInfos.size() <= 0) {
                            Toast.makeText(PbQQSaiXuanActivity.this, "\u5f53\u524d\u7b5b\u9009\u6761\u4ef6\u6682\u65e0\u5408\u7ea6", Toast.LENGTH_SHORT).show();
                        } else {
                            // subscribeQuote itself queues a task, so this runnable only queues
                            // the real subscription behind any tasks already waiting on the
                            // executor.
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    subscribeQuote();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * 仅更新当前可见行情
     */
    private void refreshVisibleStocks() {
        // Nothing to refresh before the first list and adapter exist.
        if (listView == null || adapter == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The monitor is held for the whole loop, so optionList cannot be reassigned while
                // rows are read.
                synchronized (PbQQSaiXuanActivity.this) {
                    //获取可见区域
                    int start = Math.max(listView.getFirstVisiblePosition(), 0);
                    int size = listView.getChildCount();
                    start = Math.max(start, 0);
                    // Visible range is clamped to the list length. Example: first visible position
                    // 4, 10 children, 12 entries gives i = 4..11.
                    int end = Math.min(start + size, optionList.size());
                    PbCodeInfo codeInfo;
                    PbStockRecord stockRecord;
                    for (int i = start; i < end; i++) {
                        codeInfo = optionList.get(i);
                        stockRecord = new PbStockRecord();
                        // Fills a new record for each visible row from the quote data store.
                        PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, codeInfo.MarketID, codeInfo.ContractID, true);

                        final int finalIndex = i;
                        final PbStockRecord finalStockRecord = stockRecord;
                        // Views are touched only on the UI thread, so each row gets its own posted
                        // runnable.
                        PbQQSaiXuanActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (PbQQSaiXuanActivity.this) {
                                    // Only rows whose record is flagged as newly updated are
                                    // redrawn.
                                    if (finalStockRecord.HQRecord != null && finalStockRecord.HQRecord.isbNewUpdated()) {
                                        // Redraws the row in place by passing its current child as
                                        // the convertView, instead of calling
                                        // notifyDataSetChanged. Example: finalIndex 5 with first
                                        // visible position 4 gives child 2.
                                        View view = listView.getChildAt(finalIndex + 1 - listView.getFirstVisiblePosition());
                                        adapter.getView(finalIndex, view, listView);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The condition must be loaded before filtering, because filterOptionCodeList reads
        // filterCondition.
        loadFilterState();
        filterOptionCodeList();
    }

    @Override
    protected void onPause() {
        // Quotes stay subscribed only while the page is in the foreground; onResume subscribes
        // again after refiltering.
        unsubscribeQuote();
        super.onPause();
    }

    private void loadFilterState() {
        readDetailScreen();//读取条件
        updateConditionText();
    }

    private void updateConditionText() {
        // Maps stored ids to labels. An id outside the handled values leaves its label null, and
        // string concatenation then prints "null".
        String vString = null, period = null, lever = null;
        if (filterCondition.getFilterPeriod() == 0) {
            period = "\u77ed\u671f\u770b\u6da8 \u770b\u6da8\u5e45\u5ea6";
        } else if (filterCondition.getFilterPeriod() == 1) {
            period = "\u4e2d\u671f\u770b\u6da8 \u770b\u6da8\u5e45\u5ea6";
        } else if (filterCondition.getFilterPeriod() == 2) {
            period = "\u957f\u671f\u770b\u6da8 \u770b\u6da8\u5e45\u5ea6";
        } else if (filterCondition.getFilterPeriod() == 3) {
            period = "\u77ed\u671f\u770b\u8dcc \u770b\u8dcc\u5e45\u5ea6";
        } else if (filterCondition.getFilterPeriod() == 4) {
            period = "\u4e2d\u671f\u770b\u8dcc \u770b\u8dcc\u5e45\u5ea6";
        } else if (filterCondition.getFilterPeriod() == 5) {
            period = "\u957f\u671f\u770b\u8dcc \u770b\u8dcc\u5e45\u5ea6";
        }

        if (filterCondition.getLeverId() == 0) {
            lever = "\u6760\u6746\u500d\u6570<10";
        } else if (filterCondition.getLeverId() == 1) {
            lever = "\u6760\u6746\u500d\u657010~20";
        } else if (filterCondition.getLeverId() == 2) {
            lever = "\u6760\u6746\u500d\u6570>20";
        } else if (filterCondition.getLeverId() == 3) {
            lever = "\u6760\u6746\u500d\u6570\u5168\u90e8";
        }

        if (filterCondition.getVitality() == 0) {
            vString = "\u6d3b\u8dc3\u5ea6-\u5168\u90e8";
        } else if (filterCondition.getVitality() == 1) {
            vString = "\u6d3b\u8dc3\u5ea6-\u6d3b\u8dc3";
        }

        // The ZDF value is shown as a whole percentage. Example: 0.05 becomes (int) 5.0, shown as
        // "5%".
        String text = filterCondition == null ? "\u83b7\u53d6\u51fa\u9519" : filterCondition.getContractName() + " " + period + " " +
                ((int) (filterCondition.getZDF() * 100) + "%" + "\n" + lever + " " + vString);

        conditionText.setText(text);
    }

    /**
     * 订阅行情
     */
    final void subscribeQuote() {
        // The whole body runs on the executor thread, after any tasks queued before it.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The HQ module is fetched lazily; queryModule is expected to fill
                // moduleObject.mModuleObj.
                if (moduleObject == null) {
                    moduleObject = new PbModuleObject();
                }
                if (moduleObject.mModuleObj == null) {
                    PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
                }
                // Nothing is sent until the module is available and the list has entries.
                if (moduleObject.mModuleObj != null && optionList != null && !optionList.isEmpty()) {
                    // Takes a snapshot of the current list, then appends the codes that
                    // getStockListByOptionList returns for it, so those are subscribed too.
                    ArrayList<PbCodeInfo> codeList = new ArrayList<>();
                    codeList.addAll(optionList);
                    codeList.addAll(PbHQDataManager.getInstance().getHQData_QQ().getStockListByOptionList(codeList));
                    PbJSONArray jNameArr2 = new PbJSONArray();
                    // Each code becomes an object with key "2" holding the market id as a string
                    // and key "3" holding the contract id.
                    for (int i = 0; i < codeList.size(); i++) {
                        PbCodeInfo codeInfo = codeList.get(i);
                        PbJSONObject jTempObj = new PbJSONObject();
                        jTempObj.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
                        jTempObj.put("3", codeInfo.ContractID, false);
                        jNameArr2.add(jTempObj.getString());
                    }
                    PbJSONObject jOutObj = new PbJSONObject();
                    // The array is wrapped under key "1" as one batch subscription request.
                    jOutObj.put("1", jNameArr2.getString(), true);  //批量订阅
                    String jsonString = jOutObj.toJSONString();
                    // The result is kept in subscribeResult and checked right after.
                    subscribeResult[0] = ((PbHQService) moduleObject.mModuleObj).HQSubscribe(801201, 801201, 0, jsonString);
                    if (subscribeResult[0] < 0) {
                        PbLog.e(TAG, "HQSubscribe Errorcode=" + subscribeResult[0]);
                    }
                }
            }
        });
    }

    /**
     * Runs on the calling thread (onPause and the scroll listener), not on the executor, so it can
     * run before a queued subscribe task.
     */
    private void unsubscribeQuote() {
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        }
        // Sends an empty array under key "1" with the same ids subscribeQuote uses; this is the
        // request the page sends to stop its quote updates.
        if (moduleObject.mModuleObj != null) {
            ((PbHQService) moduleObject.mModuleObj).HQSubscribe(801201, 801201, 0, "{\"1\":[]}");
        }
    }

    /**
     * Reads the condition as one '|'-separated string of seven fields. On first run it builds the
     * default condition and saves it.
     */
    public void readDetailScreen() {
        String querycondition = PbPreferenceEngine.getInstance().getString(
                "com.zhongxinzhengquan.preference.application", "hq_query_condition", "");
        filterCondition = new PbOptionFilterCondition();
        // An empty string means nothing has been saved yet. The default is written back so later
        // reads take the parsing branch.
        if (querycondition.isEmpty()) {//默认筛选项
            filterCondition.setContractID("All");
            filterCondition.setMarketID((short) 0);
            filterCondition.setContractName("\u5168\u90e8\u6807\u7684");
            filterCondition.setFilterPeriod((short) 0);
            filterCondition.setZDF(0.05f);
            filterCondition.setLeverId((short) 3);
            filterCondition.setVitality((short) 0);
            // Field order is contract id, market id, contract name, period, ZDF, lever id,
            // vitality, matching indexes 1..7 in the parsing branch. Example:
            // "All|0|<name>|0|0.05|3|0".
            String text = filterCondition.getContractID() + "|" +
                    filterCondition.getMarketID() + "|" + filterCondition.getContractName() + "|" +
                    filterCondition.getFilterPeriod() + "|" + filterCondition.getZDF() + "|" +
                    filterCondition.getLeverId() + "|" + filterCondition.getVitality();
            PbPreferenceEngine.getInstance().saveString("com.zhongxinzhengquan.preference.application", "hq_query_condition", text);
        } else {
            filterCondition.setContractID(PbSTD.GetValue(querycondition, 1, '|'));
            filterCondition.setMarketID((short) PbSTD.StringToInt(PbSTD.GetValue(querycondition, 2, '|')));
            filterCondition.setContractName(PbSTD.GetValue(querycondition, 3, '|'));
            filterCondition.setFilterPeriod((short) PbSTD.StringToInt(PbSTD.GetValue(querycondition, 4, '|')));
            filterCondition.setZDF(PbSTD.StringToValue(PbSTD.GetValue(querycondition, 5, '|')));
            filterCondition.setLeverId((short) PbSTD.StringToInt(PbSTD.GetValue(querycondition, 6, '|')));
            filterCondition.setVitality((short) PbSTD.StringToInt(PbSTD.GetValue(querycondition, 7, '|')));
        }
    }

    /**
     * Scrolls every registered horizontal view to the given offset except mTouchView; the loop
     * stops at the first null entry.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        for (PbCHScrollView scrollView : hViews) {
            if (scrollView == null) {
                break;
            }
            if (mTouchView != scrollView) {
                scrollView.smoothScrollTo(l, t);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending callbacks and messages so none reach this activity after it is
        // destroyed.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The intent is only used by the settings button.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.img_public_head_left_back:
                finish();
                break;
            case R.id.btn_update:
                // Opens filter settings; when this page resumes, onResume reloads the saved
                // condition and refilters.
                intent.setClass(this, PbSaiXuanSettingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {

    }

    @Override
    public void onScrollStoped() {

    }

    /**
     * The arrows show which directions still have columns to scroll to: left edge hides the left
     * arrow, right edge hides the right one, and the middle shows both.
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
     * Brings a newly created row scroll view to the first view's horizontal offset. The scroll is
     * posted so it runs after the row is laid out. Rows are registered only when hViews already
     * has an entry.
     */
    @Override
    public void addHViews(PbCHScrollView v) {
        if (!hViews.isEmpty()) {
            PbCHScrollView firstView = hViews.get(0);
            if (firstView != null) {
                final int scrollX = firstView.getScrollX();
                if (scrollX != 0) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            v.scrollTo(scrollX, 0);
                        }
                    });
                }
            }
            hViews.add(v);
            if (v instanceof PbObserverCHScrollView) {
                ((PbObserverCHScrollView) v).setOnScrollStopListner(this);
            }
        }
    }

    /**
     * Dispatches a long-press menu choice on selectedCode; the menu is dismissed first.
     */
    @Override
    public void onMenuItemClick(int menuId) {
        if (menuWindow != null && menuWindow.isShowing()) {
            menuWindow.dismiss();
        }
        int result = -2;
        switch (menuId) {
            case 100://自选
                // Finds the matching self-stock entry by contract id (case-insensitive) and market
                // id; index stays -1 when there is no match.
                if (isSelfStock) {//从自选删除
                    int selfNum = PbSelfStockManager.getInstance().getSelfStockNum();
                    int index = -1;
                    for (int i = 0; i < selfNum; i++) {
                        PbCodeInfo code = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                        if (code != null && selectedCode.ContractID.equalsIgnoreCase(code.ContractID)
                                && selectedCode.MarketID == code.MarketID) {
                            index = i;
                            break;
                        }
                    }
                    PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(index);
                    // On success (result >= 0) isSelfStock is cleared so the next long press
                    // offers adding again.
                    result = PbSelfStockManager.getInstance().delSelfStock(primaryIndex, secondaryIndex, "3", codeInfo);
                    if (result >= 0) {
                        isSelfStock = false;
                        Toast.makeText(this, "\u8be5\u81ea\u9009\u5df2\u5220\u9664\uff01", Toast.LENGTH_SHORT).show();
                    }
                } else {//添加到自选
                    ArrayList<PbCodeInfo> selectedCodes = new ArrayList<>(1);
                    selectedCodes.add(selectedCode);
                    // Result codes: >= 0 added, -1 and -2 each show their own toast, and other
                    // negative values show nothing.
                    result = PbSelfStockManager.getInstance().addSelfStock(primaryIndex, secondaryIndex, "3", selectedCodes);
                    if (result >= 0) {
                        isSelfStock = true;
                        Toast.makeText(this, "\u5df2\u6dfb\u52a0\u5230\u81ea\u9009\uff01", Toast.LENGTH_SHORT).show();
                    } else if (result == -1) {
                        Toast.makeText(this, "\u81ea\u9009\u5df2\u5b58\u5728\uff01", Toast.LENGTH_SHORT).show();
                    } else if (result == -2) {
                        Toast.makeText(this, "\u81ea\u9009\u8d85\u8fc7\u6700\u5927\u9650\u5236\uff01", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 101://快买
                // When the cloud token is missing and a registration check is required, the
                // register page is opened instead of a trade dialog.
                if (PbRegisterManager.getInstance().isCloudTokenMissing() &&
                        PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    PbRegisterManager.getInstance().openRegisterPage(false);
                    return;
                }
                PbStockRecord stockRecord = new PbStockRecord();
                // Market type decides which data store fills the record: option markets of type A
                // use the QQ store, all others use the Other store.
                if (PbDataTools.isOptionTypeA(selectedCode.MarketID)) {
                    PbHQDataManager.getInstance().getHQData_QQ().search(stockRecord, selectedCode.MarketID, selectedCode.ContractID);
                } else {
                    PbHQDataManager.getInstance().getHQData_Other().search(stockRecord, selectedCode.MarketID, selectedCode.ContractID);
                }
                // true opens the buy dialog; the 102 branch passes false for sell.
                PbQuickTradeManager.getInstance().showTradeDialog(true, stockRecord, uiId);
                break;
            case 102://快卖
                if (PbRegisterManager.getInstance().isCloudTokenMissing() &&
                        PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    PbRegisterManager.getInstance().openRegisterPage(false);
                    return;
                }
                PbStockRecord stockRecord2 = new PbStockRecord();
                if (PbDataTools.isOptionTypeA(selectedCode.MarketID)) {
                    PbHQDataManager.getInstance().getHQData_QQ().search(stockRecord2, selectedCode.MarketID, selectedCode.ContractID);
                } else {
                    PbHQDataManager.getInstance().getHQData_Other().search(stockRecord2, selectedCode.MarketID, selectedCode.ContractID);
                }
                PbQuickTradeManager.getInstance().showTradeDialog(false, stockRecord2, uiId);
                break;
            default:
                break;
        }
    }

    /**
     * Static handler that holds the activity through an explicit field set in the constructor.
     */
    private static class FilterHandler extends PbHandler {
        private PbQQSaiXuanActivity activity;

        public FilterHandler(PbQQSaiXuanActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are handled only when preHandleMessage returns true.
            if (preHandleMessage(msg)) {
                switch (msg.what) {
                    case 1002:
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            int functionNO = bundle.getInt("functionNO");//功能号
                            int reserve = bundle.getInt("reservId");//uiID
                            // Function number 56005 passes jData and the reservId to
                            // processPopWindow. Any other function number redraws visible rows,
                            // but only when the list has loaded and the message comes from module
                            // 90000.
                            if (functionNO == 56005) {
                                JSONObject jData = (JSONObject) bundle.get("jData");
                                activity.processPopWindow(jData, reserve);
                            } else {
                                int moduleId = bundle.getInt("moduleId");
                                if (activity.dataLoaded
                                        && moduleId == 90000) {
                                    activity.refreshVisibleStocks();
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Refills the existing optionList in place and hands it to the current adapter, instead of
     * building a new list and adapter.
     */
    private class MyTask extends AsyncTask<PbOptionFilterCondition, Void, String> {

        @Override
        protected void onPreExecute() {
            if (optionList == null) {
                optionList = new ArrayList<>();
            }
        }

        @Override
        protected String doInBackground(PbOptionFilterCondition... params) {
            // Clears and refills the shared list on the background thread.
            optionList.clear();
            optionList.addAll(PbHQDataManager.getInstance().getHQData_QQ().getOptionList(params[0]));
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (optionList.size() <= 0) {
                Toast.makeText(PbQQSaiXuanActivity.this, "\u5f53\u524d\u7b5b\u9009\u6761\u4ef6\u6682\u65e0\u5408\u7ea6", Toast.LENGTH_SHORT).show();
            } else {
                subscribeQuote();
            }

            // Uses the adapter already installed; onPostExecute runs on the main thread.
            adapter.setCodeList(optionList);
            dataLoaded = true;
        }
    }
}
