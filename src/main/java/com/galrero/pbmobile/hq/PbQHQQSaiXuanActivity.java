/*
 * Shows a list of options picked by a saved filter condition, with horizontally scrolling columns,
 * live quote subscriptions and a long-press trade menu. Each onResume reads the condition from
 * preferences, writing a default if none is stored, and narrows the underlying list to codeList.
 * loadData then queries option records for each underlying on an io thread and installs a new
 * adapter on the main thread. After that it subscribes quotes for those records and their
 * underlyings. Scroll state, onPause and handler messages drop, renew or redraw those quotes, and
 * the long-press menu acts on the contract copied into selectedCode.
 */
package com.galrero.pbmobile.hq;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.hq.adapter.PbCustomQHOptionListAdapter;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbOptionFilterCondition;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONObject;

/**
 * Serves as its own click listener for the title bar buttons, its own horizontal-scroll callback
 * that toggles the edge arrows, and its own quick-trade menu callback.
 */
public class PbQHQQSaiXuanActivity extends PbBaseActivity implements View.OnClickListener,
        PbObserverCHScrollView.ScrollViewListener, PbQuickTradeMenuWindow.MenuClickCallback
{
    protected static final String TAG = "PbHQSaiXuanActivity";

    /**
     * Titles and ids are paired by index, and title 0 is rewritten on every long press to match
     * whether the contract is already a self-stock; ids 103 and 104 are also the ones hidden or
     * enabled per contract.
     */
    private static final String[] MENU_TITLES = {"删自选", "快买", "快卖", "预警", "条件单"};
    private static final int[] MENU_IDS = {100, 101, 102, 103, 104};

    private View titleBar;
    private ImageView backButton;
    private TextView titleText;
    private ImageView leftArrow;
    private ImageView rightArrow;

    private PbCHScrollView headScrollView;

    View headView;

    private PbTListView listView;

    private PbModuleObject moduleObject;

    /**
     * One-element holder for the return of the last HQSubscribe call; a negative value is only
     * logged.
     */
    private int[] subscribeCode;

    /**
     * Replaced with a new list by loadData, or cleared and refilled in place by MyTask; the
     * adapter, subscribeHQ, the long-press handler and updatePageName all read it.
     */
    ArrayList<PbStockRecord> stockRecords;

    /**
     * Underlyings whose name matches the condition, rebuilt by filterCodeList each time
     * readDetailScreen runs.
     */
    ArrayList<PbCodeInfo> codeList;

    PbCustomQHOptionListAdapter adapter;
    PbOptionFilterCondition filterCondition;

    private TextView conditionText;
    private ImageView updateButton;

    private MyTask task;

    /**
     * Set once results reach the adapter; the handler only refreshes visible rows after this is
     * true.
     */
    boolean dataLoaded = false;

    /**
     * A single thread, so the quote subscription after a load and the row refreshes from
     * updatePageName run one at a time, off the main thread.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Worked out on each long press and read by menu id 100 to choose between delete and add;
     * flipped after a successful call.
     */
    boolean isSelfStock = false;

    PbQuickTradeMenuWindow menuWindow;
    ArrayList<PbQuickTradeMenuItem> menuItems;

    /**
     * One reused object, overwritten by each long press and read by the menu callback afterwards.
     */
    PbCodeInfo selectedCode;

    /**
     * The layout must be set before the init methods look up views. initViews must run before
     * initMenu, because initMenu attaches its long-click listener to the listView that initViews
     * assigns.
     */
    @Override
    public void onPreCreated()
    {
        super.onPreCreated();
        setContentView(R.layout.pb_qq_saixuan_activity);

        uiId = 801311;
        uiHandler = new FilterHandler(this);
        subscribeCode = new int[1];

        codeList = new ArrayList<>();
        initTitleBar();
        initViews();
        initMenu();

    }

    private void initMenu()
    {
        selectedCode = new PbCodeInfo();
        menuItems = new ArrayList<>(MENU_TITLES.length);

        // Bounded by both arrays, so a length mismatch drops the extra entries instead of indexing
        // past the shorter one.
        for (int i = 0; i < MENU_TITLES.length && i < MENU_IDS.length; i++)
        {
            PbQuickTradeMenuItem item = new PbQuickTradeMenuItem();
            item.title = MENU_TITLES[i];
            item.iconId = R.drawable.pb_quick_trade_btn_selector;
            item.menuId = MENU_IDS[i];
            item.textColor = getResources().getColor(R.color.pb_color15);
            item.textSize = PbViewTools.pxToSp(this, getResources().getDimension(R.dimen.pb_font_13));
            menuItems.add(item);
        }

        menuWindow = new PbQuickTradeMenuWindow(PbQHQQSaiXuanActivity.this, menuItems);
        menuWindow.setMenuClickCallback(this);
        // Copies the pressed record's identifiers into selectedCode, adapts the menu to that
        // contract, and shows the menu above the row; returning true consumes the long press.
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            // 列表带有头部，位置需减一
            if (stockRecords.size() >= 1){
                // For example, a press at list position 3 reads stockRecords index 2.
                position--;
            }
            selectedCode.ContractID = stockRecords.get(position).ContractID;
            selectedCode.ContractName = stockRecords.get(position).ContractName;
            selectedCode.MarketID = stockRecords.get(position).MarketID;
            selectedCode.GroupFlag = stockRecords.get(position).GroupFlag;
            selectedCode.GroupOffset = stockRecords.get(position).GroupOffset;

            if (menuWindow == null)
            {
                menuWindow = new PbQuickTradeMenuWindow(PbQHQQSaiXuanActivity.this, menuItems);
                menuWindow.setMenuClickCallback(this);
            }

            menuWindow.setOutsideTouchable(true);


            // The first menu item becomes delete or add depending on the self-stock list;
            // isSelfStock keeps that answer for onMenuItemClick.
            if (PbSelfStockManager.getInstance().isStockExist(selectedCode.ContractID, selectedCode.MarketID))
            {
                isSelfStock = true;
                menuWindow.setItemText(0, "删自选");
            } else
            {
                isSelfStock = false;
                menuWindow.setItemText(0, "加自选");
            }

            // When cloud trading is not supported for this market and group, the alert and
            // condition-order items are hidden. Otherwise both are enabled only for self-stocks:
            // the alert item also depends on isUnregistered, and the condition item on
            // canTradeByMarketCode.
            if (!PbGlobalData.getInstance().checkCloudTradeSupport(selectedCode.MarketID, selectedCode.GroupFlag))
            {
                ArrayList<Integer> removeIds = new ArrayList<>();
                removeIds.add(103);
                removeIds.add(104);
                menuWindow.hideItems(removeIds);
            }
            else
            {
                if (isSelfStock)
                {
                    if (PbYTZUtils.isUnregistered())
                    {
                        menuWindow.setItemEnabled(103, true);
                    } else
                    {
                        menuWindow.setItemEnabled(103, false);
                    }

                    if (PbYTZUtils.canTradeByMarketCode(selectedCode.MarketID, selectedCode.GroupFlag))
                    {
                        menuWindow.setItemEnabled(104, true);
                    }
                    else
                    {
                        menuWindow.setItemEnabled(104, false);
                    }
                }
                else
                {
                    menuWindow.setItemEnabled(103, false);
                    menuWindow.setItemEnabled(104, false);
                }
            }


            // The y offset is the row's screen top minus its height plus 5, so the menu opens
            // about one row above the pressed row; a row at y 600 with height 80 gives 525.
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int yCoord = location[1];
            menuWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, 0,
                    yCoord - view.getHeight() + 5);
            return true;
        });
    }

    private void initTitleBar()
    {
        titleBar = findViewById(R.id.incl_head_titlebar);
        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getResources().getText(R.string.IDS_qhqqsaixuan));
        conditionText = findViewById(R.id.tv_current);
        updateButton = findViewById(R.id.btn_update);
        updateButton.setOnClickListener(this);
    }

    /**
     * Sizes the header columns as fractions of the screen width, sets up the list scroll and
     * refresh listeners, and registers the header scroller for horizontal sync.
     */
    private void initViews()
    {
        headScrollView = (PbCHScrollView) findViewById(R.id.horizontalScrollView1);
        headView = findViewById(R.id.hv_head);

        int screenWidth = PbViewTools.getDisplayMetrics(this).widthPixels;

        View item1View = findViewById(R.id.item1);
        ViewGroup.LayoutParams layoutParamItem1 = item1View.getLayoutParams();
        // The first column takes 3/7 of the width and every other column 2/7; on a 1080 px screen
        // that is 462 px and 308 px after integer division.
        layoutParamItem1.width = screenWidth * 3 / 7;
        item1View.setLayoutParams(layoutParamItem1);

        // i from 1 to 18 resolves ids item2 to item19 by name, so each of these ids must exist
        // inside headView.
        for(int i = 1; i < 19; i ++)
        {
            String resName = String.format("item%d", (i+1));
            int resId = getResources().getIdentifier(resName, "id", getPackageName());
            View view = headView.findViewById(resId);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = screenWidth * 2 / 7;
            view.setLayoutParams(layoutParams);
        }

        leftArrow = findViewById(R.id.pb_qq_market_left_arrow);
        rightArrow = findViewById(R.id.pb_qq_market_right_arrow);
        // The arrows start in the left-edge state, matching an unscrolled header.
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.VISIBLE);

        // The null guard attaches the scroll listener only once, even if initViews runs again.
        if (listView == null)
        {
            listView = (PbTListView) findViewById(R.id.hotoption_listView1);
            listView.setOnScrollListener(new AbsListView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState)
                {
                    // Quotes are renewed when scrolling settles and dropped while a finger drags
                    // the list; a fling state matches neither branch and changes nothing.
                    if (scrollState == SCROLL_STATE_IDLE)
                    {
                        subscribeHQ();
                    } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
                    {
                        unsubscribeHQ();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {
                }
            });
        }
        listView.setonRefreshListener(refreshListener);

        // hViews comes from the base class; registering the header scroller there lets
        // onScrollChanged move it together with the row scrollers.
        if (!hViews.contains(headScrollView))
        {
            hViews.add(headScrollView);
        }
    }

    /**
     * Pull-to-refresh waits about one second on a background thread, then ends the refresh
     * animation and redraws the records already held by the adapter.
     */
    private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... params)
                {
                    try
                    {
                        Thread.sleep(1000);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result)
                {
                    listView.onRefreshComplete();
                    adapter.notifyDataSetChanged();
                }
            }.execute();
        }
    };

    /**
     * Static nested class with an explicit activity reference; preHandleMessage decides whether a
     * message is processed at all.
     */
    private static class FilterHandler extends PbHandler
    {
        private PbQHQQSaiXuanActivity activity;

        public FilterHandler(PbQHQQSaiXuanActivity activity)
        {
            this.activity = activity;
        }

        public void handleMessage(Message msg)
        {
            if (!preHandleMessage(msg))
            {
                return;
            }

            switch (msg.what)
            {
                // Message 1002 carries a bundle. Function number 56005 hands its JSON payload and
                // reserve id to processPopWindow. Any other function refreshes the visible rows,
                // but only when the module id is 90000 and data has already loaded.
                case 1002:
                    Bundle bundle = msg.getData();
                    if (bundle != null)
                    {
                        int functionNo = bundle.getInt("functionNO");
                        int reservId = bundle.getInt("reservId");
                        if (functionNo == 56005)
                        {

                            JSONObject jData = (JSONObject) bundle.get("jData");
                            activity.processPopWindow(jData, reservId);

                        } else
                        {
                            int moduleId = bundle.getInt("moduleId");
                            if (activity.dataLoaded && (moduleId == 90000))
                            {
                                activity.updatePageName();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A second loader besides loadData: onPreExecute makes sure the list exists on the UI thread,
     * the background step fills it, and onPostExecute shows it.
     */
    private class MyTask extends AsyncTask<PbOptionFilterCondition, String, String>
    {
        protected void onPreExecute()
        {
            if (stockRecords == null)
            {
                stockRecords = new ArrayList<PbStockRecord>();
            }
        }

        protected void onPostExecute(String result)
        {
            showFilterResult(result);
        }

        @Override
        protected String doInBackground(PbOptionFilterCondition... params)
        {
            return loadFilterResults(params);
        }

        /**
         * Sets the shared filterCondition's contract id and market to each underlying in turn
         * before querying, so afterwards the condition holds the last underlying's values. The
         * returned null is passed on to showFilterResult, which ignores it.
         */
        protected String loadFilterResults(PbOptionFilterCondition... params)
        {
            stockRecords.clear();
            for (int i = 0; i < codeList.size(); i++)
            {
                PbCodeInfo codeInfo = codeList.get(i);
                filterCondition.ContractID = codeInfo.ContractID;
                filterCondition.MarketID = codeInfo.MarketID;
                ArrayList<PbStockRecord> list = PbHQDataManager.getInstance().getHQData_QHQQ().getOptionListWithHQ(filterCondition);
                stockRecords.addAll(list);
            }

            return null;
        }

        /**
         * An empty result shows a toast and skips subscribing. In both cases the records go to the
         * adapter that loadData created.
         */
        protected void showFilterResult(String result)
        {
            if (stockRecords.size() == 0)
            {
                Toast.makeText(PbQHQQSaiXuanActivity.this, "当前筛选条件暂无合约", Toast.LENGTH_SHORT).show();
            }
            else
            {
                subscribeHQ();
            }

            adapter.setRecords(stockRecords);
            adapter.notifyDataSetChanged();
            dataLoaded = true;

        }
    }

    /**
     * Works in two passes. The first drops entries with market 0 or an empty id or name. The
     * second keeps an underlying when the condition name is the catch-all value or equals the
     * underlying's name with its trailing digits removed. For example, "XY12" matches the
     * condition name "XY".
     */
    private void filterCodeList(String contractName)
    {
        codeList.clear();
        ArrayList<PbCodeInfo> temp = PbHQDataManager.getInstance().getHQData_QHQQ().getBiaoDiListWithDeal();

        for (int i = 0; i < temp.size(); i++)
        {
            PbCodeInfo tempCodeInfo = temp.get(i);
            if (tempCodeInfo.MarketID == 0 || TextUtils.isEmpty(tempCodeInfo.ContractID) || TextUtils.isEmpty(tempCodeInfo.ContractName))
            {
                // Stepping i back after a removal checks the element that shifted into slot i.
                temp.remove(i);
                i--;
            }
        }

        for (int i = 0; i < temp.size(); i++)
        {
            PbCodeInfo codeInfo = temp.get(i);
            if (contractName.equals("全部标的") || contractName.equals(stripTrailingDigits(codeInfo.ContractName)))
            {
                codeList.add(codeInfo);
            }
        }
    }

    /**
     * Records where the current run of digits begins and resets at each non-digit, so after the
     * loop num is the start of the trailing digit run, or -1 if there is none. "AB123" gives "AB"
     * and "A1B2" gives "A1B". An all-digit string gives num 0 and is returned unchanged.
     */
    private String stripTrailingDigits(String str)
    {
        char[] out = str.toCharArray();
        if (str != null)
        {
            int num = -1;
            for (int i = 0; i < out.length; ++i)
            {
                char c = out[i];
                if (Character.isDigit(c) && num == -1)
                {
                    num = i;
                } else if (!Character.isDigit(c))
                {
                    num = -1;
                }
            }
            if (num > 0)
            {
                char[] s = new char[num];
                for (int i = 0; i < s.length; i++)
                {
                    s[i] = out[i];
                }
                str = new String(s);
            } else
            {
                str = new String(out);
            }
        }
        return str;
    }

    /**
     * Builds the record list on an io thread and delivers it to the main thread, where a new
     * adapter is created and set on each call. Quote subscription then runs on the executor, not
     * on the main thread.
     */
    public void loadData()
    {
        Observable.create((e) -> {
            // A fresh list is assigned rather than clearing the old one, so the list given to the
            // previous adapter is left as it was.
            stockRecords = new ArrayList<>();
            for (int i = 0; i < codeList.size(); i++)
            {
                PbCodeInfo codeInfo = codeList.get(i);
                filterCondition.ContractID = codeInfo.ContractID;
                filterCondition.MarketID = codeInfo.MarketID;
                ArrayList<PbStockRecord> list = PbHQDataManager.getInstance().getHQData_QHQQ().getOptionListWithHQ(filterCondition);
                stockRecords.addAll(list);
            }
            e.onNext(stockRecords);
            e.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribe((o) -> {
                    List aleResult = (List) o;
                    adapter = new PbCustomQHOptionListAdapter(this, aleResult, headView);
                    listView.setAdapter(adapter);
                    dataLoaded = true;
                    if (stockRecords.size() == 0)
                    {
                        Toast.makeText(this, "当前筛选条件暂无合约", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        executor.execute(() -> {
                            subscribeHQ();
                        });
                    }
                });
    }

    /**
     * readDetailScreenAndUpdate must come first, because loadData uses the filterCondition and
     * codeList it builds; this is also how changes made on the settings screen take effect after
     * returning.
     */
    protected void onResume()
    {
        super.onResume();
        readDetailScreenAndUpdate();
        loadData();
    }

    /**
     * Drops the quote subscription while the screen is not in the foreground; onResume subscribes
     * again through loadData.
     */
    protected void onPause()
    {
        unsubscribeHQ();
        super.onPause();
    }

    private void readDetailScreenAndUpdate()
    {
        readDetailScreen();
        updateConditionText();
    }

    /**
     * Maps period codes 0 to 5, lever codes 0 to 3 and vitality codes 0 to 1 to labels; any other
     * code leaves its label null, which prints as "null". The change threshold is shown as a whole
     * percent, so 0.05 becomes "5%".
     */
    private void updateConditionText()
    {
        String period = null;

        if (filterCondition.getFilterPeriod() == 0)
        {
            period = "短期看涨 看涨幅度";
        }
        else if(filterCondition.getFilterPeriod() == 1)
        {
            period = "中期看涨 看涨幅度";
        }
        else if(filterCondition.getFilterPeriod() == 2)
        {
            period = "长期看涨 看涨幅度";
        }
        else if(filterCondition.getFilterPeriod() == 3)
        {
            period = "短期看跌 看跌幅度";
        }
        else if(filterCondition.getFilterPeriod() == 4)
        {
            period = "中期看跌 看跌幅度";
        }
        else if(filterCondition.getFilterPeriod() == 5)
        {
            period = "长期看跌 看跌幅度";
        }

        String level = null;
        if (filterCondition.getLeverId() == 0)
        {
            level = "杠杆倍数<10";
        }
        else if(filterCondition.getLeverId() == 1)
        {
            level = "杠杆倍数10~20";
        }
        else if(filterCondition.getLeverId() == 2)
        {
            level = "杠杆倍数>20";
        }
        else if(filterCondition.getLeverId() == 3)
        {
            level = "杠杆倍数全部";
        }

        String vitality = null;
        if (filterCondition.getVitality() == 0)
        {
            vitality = "活跃度-全部";
        }
        else if (filterCondition.getVitality() == 1)
        {
            vitality = "活跃度-活跃";
        }

        conditionText.setText(filterCondition == null ? "获取出错" :
                filterCondition.getContractName() + " " + period + " " + (int)(filterCondition.getZDF() * 100) + "%" + "\n" + level + " " + vitality);
    }


    /**
     * Looks up the quote module lazily and does nothing if it cannot be found.
     */
    final void subscribeHQ()
    {
        if (moduleObject == null)
        {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        }
        if (moduleObject.mModuleObj != null)
        {
            // Each displayed option is listed together with the underlyings returned by
            // getStockListByOptionList, so the underlying quotes update as well.
            ArrayList<PbCodeInfo> myselfParams = new ArrayList<PbCodeInfo>();
            for(int i = 0; i < stockRecords.size(); i ++)
            {
                myselfParams.add(new PbCodeInfo(stockRecords.get(i).MarketID, stockRecords.get(i).ContractID, stockRecords.get(i).GroupOffset, stockRecords.get(i).ContractName, stockRecords.get(i).GroupFlag));
            }

            ArrayList<PbCodeInfo> stockParams = PbHQDataManager.getInstance().getHQData_QHQQ().getStockListByOptionList(myselfParams);

            myselfParams.addAll(stockParams);

            // Each entry puts the market under key "2" and the code under key "3", and the whole
            // array goes under key "1".
            PbJSONArray reqList = new PbJSONArray();
            for (int i = 0; i < myselfParams.size(); i++)
            {
                PbCodeInfo codeInfo = myselfParams.get(i);

                PbJSONObject jo = new PbJSONObject();
                jo.put("2", PbSTD.IntToString(codeInfo.MarketID), false);	// 市场
                jo.put("3", codeInfo.ContractID, false);					// 代码
                reqList.add(jo.getString());
            }

            PbJSONObject reqJsonObj = new PbJSONObject();
            reqJsonObj.put("1", reqList.getString(), true);
            String jsonParams = reqJsonObj.toJSONString();

            subscribeCode[0] = ((PbHQService) moduleObject.mModuleObj).HQSubscribe(801200, 801200, 0,
                        jsonParams);
            if (subscribeCode[0] < 0)
            {
                PbLog.e(TAG, "HQSubscribe Errorcode=" + subscribeCode[0]);
            }
        }
    }

    /**
     * Sends the same request ids as subscribeHQ with an empty list under key "1".
     */
    private void unsubscribeHQ()
    {
        if (moduleObject == null)
        {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        }
        if (moduleObject.mModuleObj != null)
        {
            String jsonParams = "{\"1\":[]}";
            ((PbHQService) moduleObject.mModuleObj).HQSubscribe(801200, 801200, 0,
                        jsonParams);
        }
    }

    /**
     * The stored string is ContractID|MarketID|ContractName|FilterPeriod|ZDF|LeverId|Vitality and
     * is read by 1-based field index. When nothing is stored, the defaults (catch-all name, market
     * 0, period 0, threshold 0.05, lever 3, vitality 0) are saved in the same format.
     */
    public void readDetailScreen()
    {
        String query_condition = PbPreferenceEngine.getInstance().getString("com.zhongxinzhengquan.preference.application", "hq_qhqh_query_condition", "");
        filterCondition = new PbOptionFilterCondition();
        if (query_condition.isEmpty())
        {
            filterCondition.setContractID("All");
            filterCondition.setMarketID((short)0);
            filterCondition.setContractName("全部标的");
            filterCondition.setFilterPeriod((short) 0);
            filterCondition.setZDF(0.05f);
            filterCondition.setLeverId((short) 3);
            filterCondition.setVitality((short) 0);
            String queryStr = filterCondition.getContractID() + "|" + filterCondition.getMarketID() + "|" + filterCondition.getContractName() + "|"
                    + filterCondition.getFilterPeriod() + "|" + filterCondition.getZDF() + "|"
                    + filterCondition.getLeverId() + "|" + filterCondition.getVitality();
            PbPreferenceEngine.getInstance().saveString("com.zhongxinzhengquan.preference.application", "hq_qhqh_query_condition", queryStr);
        }
        else
        {
            filterCondition.setContractID(PbSTD.GetValue(query_condition, 1, '|'));
            filterCondition.setMarketID((short)PbSTD.StringToInt(PbSTD.GetValue(query_condition, 2, '|')));
            filterCondition.setContractName(PbSTD.GetValue(query_condition, 3, '|'));
            filterCondition.setFilterPeriod((short) PbSTD.StringToInt(PbSTD.GetValue(query_condition, 4, '|')));
            filterCondition.setZDF(PbSTD.StringToValue(PbSTD.GetValue(query_condition, 5, '|')));
            filterCondition.setLeverId((short) PbSTD.StringToInt(PbSTD.GetValue(query_condition, 6, '|')));
            filterCondition.setVitality((short) PbSTD.StringToInt(PbSTD.GetValue(query_condition, 7, '|')));
        }

        // Rebuilding codeList here keeps it in step with the condition that was just read.
        filterCodeList(filterCondition.getContractName());
    }

    /**
     * Passes the new offset to every registered horizontal scroller except the one being touched,
     * so the header and all rows move together; the loop stops at the first null entry.
     */
    public void onScrollChanged(int x, int y, int oldx, int oldy)
    {
        for (PbCHScrollView view : hViews)
        {
            if (view == null)
            {
                break;
            }
            // 防止重复滑动
            if (mTouchView != view)
                view.smoothScrollTo(x, y);
        }
    }

    /**
     * Adds a row scroller only when hViews already has an entry, which initViews ensures by
     * registering the header. The new row is moved to the first scroller's current offset, and
     * observer scrollers report their edge events back to this activity.
     */
    public void addHViews(final PbCHScrollView hScrollView)
    {
        if (!hViews.isEmpty())
        {
            PbCHScrollView firstView = hViews.get(0);
            if (firstView != null)
            {
                int scrollX = firstView.getScrollX();
                // 新加入的行同步当前横向滚动位置
                if (scrollX != 0)
                {
                    // Posting the scroll to the list's queue applies the offset on a later
                    // main-loop pass rather than immediately.
                    listView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            hScrollView.scrollTo(scrollX, 0);
                        }
                    });
                }
            }

            hViews.add(hScrollView);
            if (hScrollView instanceof PbObserverCHScrollView)
            {
                PbObserverCHScrollView observerCHScrollView = (PbObserverCHScrollView) hScrollView;
                observerCHScrollView.setOnScrollStopListner(this);
            }

        }
    }

    /**
     * Back closes the screen. The update button opens the settings screen, and onResume reads its
     * saved condition on return.
     */
    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent();
        int id = view.getId();
        if (id == R.id.img_public_head_left_back)
        {
            finish();
        }
        else if (id == R.id.btn_update)
        {
            intent.setClass(this, PbQHQQSaiXuanSettingActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Dismisses the menu first and then acts on selectedCode. 100 adds or deletes the self-stock,
     * 101 and 102 open the quick-trade dialog as buy or sell with freshly fetched quote data, 103
     * opens the alert page, and 104 places a condition order.
     */
    @Override
    public void onMenuItemClick(int menuId) {
        if (menuWindow !=null && menuWindow.isShowing())
        {
            menuWindow.dismiss();
        }

        switch (menuId)
        {
            case 100:
            {
                if (isSelfStock)
                {
                    // Finds the self-stock entry by case-insensitive contract id and an equal
                    // market before deleting it.
                    int curIndex = -1;
                    int num = PbSelfStockManager.getInstance().getSelfStockNum();
                    for (int index = 0; index < num; index++)
                    {
                        PbCodeInfo infoRecord = PbSelfStockManager.getInstance().getSelfStockByIndex(index);
                        if((infoRecord != null) && (selectedCode.ContractID.equalsIgnoreCase(infoRecord.ContractID))
                                && (selectedCode.MarketID == infoRecord.MarketID))
                        {
                            curIndex = index;
                            break;
                        }
                    }

                    PbCodeInfo delCode = PbSelfStockManager.getInstance().getSelfStockByIndex(curIndex);
                    int delsuc = PbSelfStockManager.getInstance().delSelfStock(uiId, uiId, "3", delCode);
                    if (delsuc >= 0)
                    {
                        isSelfStock = false;
                        Toast.makeText(PbQHQQSaiXuanActivity.this, "该自选股已删除！", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {

                    ArrayList<PbCodeInfo> addinfocode = new ArrayList<>(1);
                    addinfocode.add(selectedCode);

                    int successCode = PbSelfStockManager
                            .getInstance()
                            .addSelfStock(
                                    uiId, uiId, "3",
                                    addinfocode);
                    if (successCode >= 0)
                    {
                        isSelfStock = true;
                        Toast.makeText(PbQHQQSaiXuanActivity.this, "已添加到自选股！", Toast.LENGTH_SHORT).show();
                    } else
                    {
                        // Return code -1 means the stock already exists and -2 means the limit was
                        // exceeded; other negative codes show no message.
                        if (successCode == -1)
                        {
                            Toast.makeText(PbQHQQSaiXuanActivity.this, "自选股已存在！", Toast.LENGTH_SHORT).show();
                        } else if (successCode == -2)
                        {
                            Toast.makeText(PbQHQQSaiXuanActivity.this, "自选股超过最大限制！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            }
            case 101:
            {
                PbStockRecord stockRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(stockRecord, selectedCode.MarketID, selectedCode.ContractID,
                        false);
                PbQuickTradeManager.getInstance().showTradeDialog(true, stockRecord, uiId);
                break;
            }
            case 102:
            {
                PbStockRecord stockRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(stockRecord, selectedCode.MarketID, selectedCode.ContractID,
                        false);
                PbQuickTradeManager.getInstance().showTradeDialog(false, stockRecord, uiId);
                break;
            }
            case 103:
            {
                if (selectedCode != null) {
                    PbYTZUtils.openAlertPage(this, selectedCode.MarketID, selectedCode.ContractID);
                }
                break;
            }
            case 104:
            {
                //条件单
                PbStockRecord stockRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord, selectedCode.MarketID, selectedCode.ContractID, false);
                PbQuickTradeManager.getInstance().placeQuickOrder(this, stockRecord, true, selectedCode.MarketID,selectedCode.ContractID, "condition/index.html#/setCon/3?", -1);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType)
    {

    }

    @Override
    public void onScrollStoped()
    {

    }

    /**
     * The arrows show which horizontal directions still have columns: at the left edge only the
     * right arrow shows, at the right edge only the left one, and in the middle both.
     */
    @Override
    public void onScrollToLeftEdge()
    {
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollToRightEdge()
    {
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScrollToMiddle()
    {
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }

    /**
     * Clears pending messages and drops the handler so queued messages are not delivered after
     * destruction.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (uiHandler != null)
        {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    /**
     * On the executor, fetches fresh quote data for each visible record, with the end clamped to
     * the record count. On the UI thread it re-renders only the rows whose quote is flagged as
     * newly updated, passing the existing child view to adapter.getView.
     */
    private void updatePageName()
    {
        if (listView == null || adapter == null)
            return;

        executor.execute(()-> {
            int start = Math.max(listView.getFirstVisiblePosition(), 0);
            int end = Math.min(start + listView.getChildCount(), stockRecords.size());

            for (int position = start; position < end; position ++)
            {
                PbStockRecord temp = new PbStockRecord();
                // A new temp record and a final copy of the position are made on each iteration
                // because the UI-thread lambda runs later and must see this row's values.
                final int index = position;
                PbStockRecord stockRecord = stockRecords.get(position);
                PbHQDataManager.getInstance().getHQData_QHQQ().getData(temp, stockRecord.MarketID, stockRecord.ContractID, true);

                runOnUiThread(()-> {
                    if (temp.HQRecord != null && temp.HQRecord.isbNewUpdated())
                    {
                        // The child index is the record position plus one minus the first visible
                        // position; for example, record 5 with first visible position 3 uses child
                        // 3.
                        View itemView = listView.getChildAt(index + 1 - listView.getFirstVisiblePosition());
                        adapter.getView(index, itemView, listView);
                    }
                });
            }
        });
    }
}
