/*
 * Shows option contracts that match a filter condition saved in preferences, and keeps their
 * quotes live while the screen is visible. On each resume the screen reads the saved condition, or
 * writes a default one, and shows it as text. It then loads the matching records from the HQ data
 * manager into the adapter and subscribes quotes for them. Pausing the screen or touch-scrolling
 * the list unsubscribes; when scrolling stops, the screen subscribes again. Quote messages reach
 * mHandler and reload the list. A long press fills the shared codeInfo and opens a quick menu
 * whose first item adds or removes that contract from the self-selected list.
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
import com.galrero.pbmobile.customui.PbQuickTradeMenuItem;
import com.galrero.pbmobile.customui.PbQuickTradeMenuWindow;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.hq.adapter.PbCustomOptionListAdapter;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbOptionFilterCondition;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

/**
 * 期权赛选界面
 */
public class PbHQSaiXuanActivity extends PbBaseActivity implements View.OnClickListener, PbQuickTradeMenuWindow.MenuClickCallback{
    /** 标题 */
    private View titleBar;
    private ImageView backButton;
    private TextView titleText;
    private PbCHScrollView horizontalScrollView;
    protected static final String TAG = "PbHQSaiXuanActivity";
    private View headView;
    /**
     * 期权赛选结果列表，自定义listview实例
     */
    private PbTListView listView;

    private TextView currentText;
    private ImageView updateButton;
    private PbModuleObject moduleObject;
    /**
     * Single slot holding the return code of the last HQSubscribe call; a negative value is only
     * logged.
     */
    private int[] subscribeResult;

    /**
     * Current filtered records, replaced on every loadData. subscribeHQ and the long-press handler
     * read them by the same index the adapter shows.
     */
    ArrayList<PbStockRecord> stockList;

    /**
     * 期权赛选结果列表，自定义listview适配器
     */
    private PbCustomOptionListAdapter adapter;
    private PbOptionFilterCondition filterCondition;

    //添加自选菜单
    private static final String[] menuLabels = new String[] {"删自选","快买","快卖","预警","条件单"};
    /**
     * Parallel to menuLabels, so ids 100 to 104 go with the five labels in order. onMenuItemClick
     * only acts on 100, the add/delete item.
     */
    private static final int[] menuIds = new int[] {100,101,102,103,104};
    PbQuickTradeMenuWindow menuWindow;
    ArrayList<PbQuickTradeMenuItem> menuItems;
    /**
     * Contract taken from the last long-pressed row; the menu callback reads it after the popup is
     * shown.
     */
    PbCodeInfo codeInfo;
    /**
     * Set at long-press time from the self-stock manager and flipped after a successful add or
     * delete, so it drives both the first menu label and which branch onMenuItemClick takes.
     */
    boolean isSelfStock = false;

    @Override
    public void onPreCreated()
    {
        super.onPreCreated();
        setContentView(R.layout.pb_qq_saixuan_activity);

        // mHandler is already built by its field initializer by the time this runs, so the base
        // activity receives a ready handler.
        uiId = 801201;
        uiHandler = mHandler;

        subscribeResult = new int[1];
        codeInfo = new PbCodeInfo();

        menuItems = new ArrayList<PbQuickTradeMenuItem>(menuLabels.length);

        // Bounded by both arrays, so a length mismatch cannot index past the shorter one.
        for (int i = 0; i < menuLabels.length && i < menuIds.length;i++){
            PbQuickTradeMenuItem menuItem = new PbQuickTradeMenuItem();
            menuItem.title = menuLabels[i];
            menuItem.iconId= R.drawable.pb_quick_trade_btn_selector;
            menuItem.menuId = menuIds[i];
            menuItem.textColor= getResources().getColor(R.color.pb_color15);
            // The dimension is read in pixels and converted to sp before it is stored as the item
            // text size.
            menuItem.textSize = PbViewTools.pxToSp(this,getResources().getDimension(R.dimen.pb_font_13));
            menuItems.add(menuItem);

        }
        // The popup is built once here; the long-press handler only rebuilds it if it is null.
        menuWindow = new PbQuickTradeMenuWindow(this,menuItems);
        menuWindow.setMenuClickCallback(this);

        // Binds the title views and then builds the list, so every view exists before onResume
        // fills and subscribes it.
        updatePageName();
    }

    private void updatePageName() {
        titleBar = findViewById(R.id.incl_head_titlebar);
        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getResources().getText(R.string.IDS_qiquansaixuan));

        currentText = (TextView) findViewById(R.id.tv_current);
        updateButton = (ImageView) findViewById(R.id.btn_update);
        updateButton.setOnClickListener(this);

        initListView();
    }


    // 初始化列表
    @SuppressWarnings("deprecation")
    private void initListView() {
        horizontalScrollView = (PbCHScrollView) findViewById(R.id.horizontalScrollView1);
        headView = findViewById(R.id.hv_head);

        // 列
        ViewGroup.LayoutParams params;
        @SuppressWarnings("deprecation")
        int windowsWidth = PbViewTools.getDisplayMetrics(this).widthPixels;
        TextView titleItem1 = (TextView) findViewById(R.id.item1);
        params = titleItem1.getLayoutParams();
        // The first column takes 3/7 of the screen width and each later column takes 2/7. For
        // example, at 1080 px wide that is 462 px and 308 px, using integer division.
        params.width = windowsWidth * 3 / 7;
        titleItem1.setLayoutParams(params);

        // 自适应
        for (int index = 1; index < 19; index++) {
            String viewId = String.format("item%d", index + 1);
            int resId = getResources().getIdentifier(viewId, "id",
                    getPackageName());
            TextView itemText = (TextView) headView.findViewById(resId);
            params = itemText.getLayoutParams();
            params.width = windowsWidth * 2 / 7;
            itemText.setLayoutParams(params);
        }

        // The listeners and the adapter are attached only on the first call; later calls only
        // reset the refresh listener and the scroll registration.
        if (listView == null) {
            listView = (PbTListView) findViewById(R.id.hotoption_listView1);
            // 更新行情
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int state) {
                    switch (state) {
                        // Quotes stop while a finger drags the list. The fling state has no case,
                        // so the subscription stays off until the list settles to idle.
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 触摸后滚动
                            unsubscribeHQ();
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 停住
                            // 重新订阅行情
                            subscribeHQ();
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {

                }
            });

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Shifts the list position back by one when there are records, so position 1
                    // maps to stockList index 0.
                    if (stockList.size() >= 1) {
                        position -= 1;
                    }
                    codeInfo.ContractID = stockList.get(position).ContractID;
                    codeInfo.ContractName = stockList.get(position).ContractName;
                    codeInfo.MarketID = stockList.get(position).MarketID;
                    codeInfo.GroupFlag = stockList.get(position).GroupFlag;
                    codeInfo.GroupOffset = stockList.get(position).GroupOffset;
                    if (menuWindow == null) {
                        menuWindow = new PbQuickTradeMenuWindow(PbHQSaiXuanActivity.this, menuItems);
                        menuWindow.setMenuClickCallback(PbHQSaiXuanActivity.this);
                    }

                    menuWindow.setOutsideTouchable(true);
                    // The first menu label and isSelfStock both come from whether the contract is
                    // already in the self-selected list, so the label shown matches the action
                    // onMenuItemClick will take.
                    if (PbSelfStockManager.getInstance().isStockExist(codeInfo.ContractID,codeInfo.MarketID)) {
                        isSelfStock = true;
                        menuWindow.setItemText(0, "删自选");
                    }else {
                        isSelfStock = false;
                        menuWindow.setItemText(0, "加自选");
                    }

                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    // location[1] is the row's top edge on screen. The popup's y is top minus row
                    // height plus 5, e.g. top 800 and height 120 give y 685, just above the row.
                    int mViewHeight = location[1];
                    menuWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP,
                            0, mViewHeight - view.getHeight() + 5);
                    return true;
                }
            });

            // An empty list is created before the adapter is built, so the adapter and the size
            // checks never see null.
            if (stockList == null) {
                stockList = new ArrayList<PbStockRecord>();
            }

            adapter = new PbCustomOptionListAdapter(this, stockList, headView);
            listView.setAdapter(adapter);
        }

        listView.setonRefreshListener(refreshListener);

        // Registers the header's horizontal scroll view once, so onScrollChanged can move it
        // together with the row views.
        if (!hViews.contains(horizontalScrollView)) {
            hViews.add(horizontalScrollView);
        }
    }

    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle res;
            int functionId = 0;
            res = msg.getData();
            if (res != null) {
                // When the base-class filter returns false, the message is dropped before its
                // function number is read.
                if (!preHandleMessage(msg)) {
                    return;
                }
                functionId = res.getInt("functionNO");
                int reservId = res.getInt("reservId");
                switch (msg.what) {
                    // For message 1002, function 56005 passes its jData and reservId to
                    // processPopWindow. Any other function number reloads the filtered list from
                    // the data manager.
                    case 1002:
                        if (functionId == 56005) {
                            JSONObject jParam = (JSONObject) res
                                    .get("jData");
                            processPopWindow(jParam, reservId);
                        } else {
                            loadData();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Pull-to-refresh does not query anything new: it waits one second on a background thread,
     * then ends the refresh animation and redraws the existing records.
     */
    private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            //noinspection unchecked
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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

    @Override
    protected void onResume() {
        super.onResume();

        // The order matters: queryStockList uses filterCondition, so the condition must be read
        // first. Subscribing comes last so it covers the newly loaded list.
        refreshCondition();
        loadData();
        // queryStockList never returns null, so this toast fires when no contract matches the
        // condition.
        if (stockList == null || stockList.size() <= 0)
        {
            Toast.makeText(this, "当前筛选条件暂无合约", Toast.LENGTH_SHORT).show();
        }
        subscribeHQ();
    }

    @Override
    protected void onPause()
    {
        // Quotes are cancelled before the base class handles the pause, so no subscription stays
        // open while the screen is hidden.
        unsubscribeHQ();
        super.onPause();
    }

    @SuppressWarnings("null")
    private void refreshCondition() {
        readDetailScreen();
        updateConditionText();
    }

    private void updateConditionText() {
        String zfText = null;
        String leverText = null;
        String activeText = null;

        // Period codes 0 to 5 map to short, medium and long rise, then short, medium and long
        // fall. Any other code leaves the text null, and it prints as "null" in the line below.
        if (filterCondition.getFilterPeriod() == 0) {
            zfText = "短期看涨 看涨幅度";
        }else if (filterCondition.getFilterPeriod() == 1) {
            zfText = "中期看涨 看涨幅度";
        }else if (filterCondition.getFilterPeriod() == 2) {
            zfText = "长期看涨 看涨幅度";
        }else if (filterCondition.getFilterPeriod() == 3) {
            zfText = "短期看跌 看跌幅度";
        }else if (filterCondition.getFilterPeriod() == 4) {
            zfText = "中期看跌 看跌幅度";
        }else if (filterCondition.getFilterPeriod() == 5) {
            zfText = "长期看跌 看跌幅度";
        }
        if (filterCondition.getLeverId() == 0) {
            leverText = "杠杆倍数<10";
        }else if (filterCondition.getLeverId() == 1) {
            leverText = "杠杆倍数10~20";
        }else if (filterCondition.getLeverId() == 2) {
            leverText = "杠杆倍数>20";
        }else if (filterCondition.getLeverId() == 3) {
            leverText = "杠杆倍数全部";
        }
        if (filterCondition.getVitality() == 0) {
            activeText = "活跃度不活跃";
        }else if (filterCondition.getVitality() == 1) {
            activeText = "活跃度一般";
        }else if (filterCondition.getVitality() == 2) {
            activeText = "活跃度活跃 ";
        }

        // ZDF is a fraction shown as a whole percent: the default 0.05 times 100 gives 5, so the
        // default text reads the contract name, the medium-term fall label and "5%", then a line
        // with all levers and inactive.
        String conditionText = (filterCondition == null) ? "获取出错"
                : (filterCondition.getContractName() + " " + zfText + " " + (int)(filterCondition.getZDF()*100.0f)
                + "%" + "\n" + leverText + " " + activeText);
        currentText.setText(conditionText);
    }

    private void subscribeHQ(){
        // The HQ module is fetched lazily and kept in moduleObject. If the query does not fill it,
        // the method does nothing and no subscription is sent.
        if (moduleObject == null)
            moduleObject = new PbModuleObject();
        if (moduleObject.mModuleObj == null)
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);

        if (null != moduleObject.mModuleObj)
        {
            ArrayList<PbCodeInfo> stockInfoArray = new ArrayList<PbCodeInfo>();
            // Each record's quote market and contract id, plus its group offset, name and group
            // flag, become one code entry.
            for (int i = 0; i < stockList.size();i++) {
                stockInfoArray.add(new PbCodeInfo(stockList.get(i).HQRecord.MarketID, stockList.get(i).HQRecord.ContractID, stockList.get(i).GroupOffset,
                        stockList.get(i).ContractName, stockList.get(i).GroupFlag));
            }
            // Adds whatever codes the option data returns for these entries, so one request covers
            // both sets.
            stockInfoArray.addAll(PbHQDataManager.getInstance().getHQData_QQ().getStockListByOptionList(stockInfoArray));

            // Each entry carries the market under key "2" and the contract id under key "3"; the
            // array of entries goes under key "1".
            PbJSONArray jArrayIn = new PbJSONArray();
            for (int i = 0; i < stockInfoArray.size(); i++)
            {
                PbCodeInfo codeInfo = stockInfoArray.get(i);
                PbJSONObject jZXG = new PbJSONObject();
                jZXG.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
                jZXG.put("3", codeInfo.ContractID, false);
                jArrayIn.add(jZXG.getString());
            }
            PbJSONObject jobjTemp = new PbJSONObject();
            jobjTemp.put("1", jArrayIn.getString(), true);
            String jData = jobjTemp.toJSONString();
            // The same id 801200 is passed twice, and only a negative return code is acted on, by
            // logging it.
            subscribeResult[0] = ((PbHQService) moduleObject.mModuleObj).HQSubscribe(801200, 801200, 0, jData);
            if (subscribeResult[0] < 0)
            {
                PbLog.e(TAG, "HQSubscribe Errorcode=" + subscribeResult[0]);
            }

        }
    }

    private void unsubscribeHQ(){
        if (moduleObject == null)
            moduleObject = new PbModuleObject();
        if (moduleObject.mModuleObj == null)
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        if (null != moduleObject.mModuleObj)
        {
            // Sends the same subscribe request as subscribeHQ, with the same ids, but with an
            // empty code list under key "1".
            String jData = "{"+"\"1\":[]}";
            ((PbHQService) moduleObject.mModuleObj).HQSubscribe(801200, 801200, 0, jData);
        }
    }

    public void readDetailScreen(){
        // The condition is stored as seven fields separated by '|': contract id, market, name,
        // period, ZDF, lever and vitality. The default is written as "All|0|全部标的|4|0.05|3|0".
        String preqdl = PbPreferenceEngine.getInstance().getString("com.zhongxinzhengquan.preference.application", "hq_query_condition", "");

        // A new condition object is built on every read, so settings saved by the settings screen
        // take effect on the next resume.
        filterCondition = new PbOptionFilterCondition();

        // An empty string means nothing has been saved yet. The defaults are saved at once, so
        // later reads take the parsing branch.
        if (preqdl.isEmpty())
        {
            filterCondition.setContractID("All");
            filterCondition.setMarketID((short) 0);
            filterCondition.setContractName("全部标的");
            filterCondition.setFilterPeriod((short) 4);
            filterCondition.setZDF(0.05f);
            filterCondition.setLeverId((short) 3);
            filterCondition.setVitality((short) 0);

            String newCondition = filterCondition.getContractID() + "|"
                    + (int) filterCondition.getMarketID() + "|"
                    + filterCondition.getContractName() + "|"
                    + filterCondition.getFilterPeriod() + "|"
                    + filterCondition.getZDF() + "|"
                    + filterCondition.getLeverId() + "|"
                    + filterCondition.getVitality();

            PbPreferenceEngine.getInstance().saveString("com.zhongxinzhengquan.preference.application","hq_query_condition", newCondition);

        }else {
            // Field numbers 1 to 7 follow the same order the default string is written in above.
            filterCondition.setContractID(PbSTD.GetValue(preqdl, 1, '|'));
            filterCondition.setMarketID((short)PbSTD.StringToInt(PbSTD.GetValue(preqdl, 2, '|')));
            filterCondition.setContractName(PbSTD.GetValue(preqdl, 3, '|'));
            filterCondition.setFilterPeriod((short)PbSTD.StringToInt(PbSTD.GetValue(preqdl, 4, '|')));
            filterCondition.setZDF(PbSTD.StringToValue(PbSTD.GetValue(preqdl, 5, '|')));
            filterCondition.setLeverId((short)PbSTD.StringToInt(PbSTD.GetValue(preqdl, 6, '|')));
            filterCondition.setVitality((short) PbSTD.StringToInt(PbSTD.GetValue(preqdl, 7, '|')));
        }

    }

    // 加载数据
    public void loadData() {
        try {
            // If the query throws, the previous list and adapter records are kept, but the adapter
            // is still told to redraw.
            stockList = queryStockList();
            adapter.setRecords(stockList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    private ArrayList<PbStockRecord> queryStockList() {
        // A null result from the data manager becomes an empty list, so callers can check size()
        // without a null test.
        ArrayList<PbStockRecord> filterArray = PbHQDataManager.getInstance().getHQData_QQ().getOptionListWithHQ(filterCondition);
        if (filterArray == null) {
            filterArray = new ArrayList<PbStockRecord>();
        }
        return filterArray;
    }


    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Moves every registered scroll view to the new offset except the one being touched. A
        // null entry ends the loop for all the views after it.
        for (PbCHScrollView hSView : hViews) {
            if (null == hSView)
                return;
            if (mTouchView != hSView)
                hSView.smoothScrollTo(l, t);
        }
    }

    @Override
    public void addHViews(final PbCHScrollView hScrollView) {

        // A view is only added when the list already holds one. The new view is scrolled to the
        // first view's x through a posted runnable, so the scroll happens after the list has
        // handled the view.
        if (!hViews.isEmpty()) {
            PbCHScrollView scrollView = hViews.get(0);
            if (scrollView != null) {
                final int scrollX = scrollView.getScrollX();
                if (scrollX != 0) {
                    listView.post(new Runnable() {
                        public void run() {
                            hScrollView.scrollTo(scrollX, 0);
                        }
                    });
                }
            }
            hViews.add(hScrollView);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.img_public_head_left_back:
                finish();
                break;
            case R.id.btn_update:
                // Opens the filter settings screen; when it returns, onResume rereads the saved
                // condition and reloads the list.
                intent.setClass(this, PbSaiXuanSettingActivity.class);
                startActivity(intent);
                break;
            default: break;
        }

    }

    @Override
    public void onMenuItemClick(int position){
        // The popup is closed before the action runs, whichever item was pressed.
        if (menuWindow != null && menuWindow.isShowing()){
            menuWindow.dismiss();
        }
        switch (position){
            case 100:{
                // Deleting first finds the selected contract's index in the self-selected list,
                // matching the contract id without case and the market exactly. tmpPos stays -1
                // when no entry matches.
                if (isSelfStock) {
                    int selfNum = PbSelfStockManager.getInstance().getSelfStockNum();
                    int tmpPos = -1;
                    for (int i = 0; i < selfNum; i++) {
                        PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                        if (codeInfo != null)
                        {
                            if (this.codeInfo.ContractID.equalsIgnoreCase(codeInfo.ContractID)
                                    && this.codeInfo.MarketID == codeInfo.MarketID) {
                                tmpPos = i;
                                break;
                            }
                        }
                    }

                    PbCodeInfo codeInfo =  PbSelfStockManager.getInstance().getSelfStockByIndex(tmpPos);
                    // The base activity's primary and secondary indices are passed through
                    // unchanged to the manager, along with the found entry.
                    int result = primaryIndex,selectedSet = secondaryIndex;
                    result = PbSelfStockManager.getInstance().delSelfStock(result, selectedSet, "3", codeInfo);
                    if (result >= 0) {
                        String notiStrExist = "该自选已删除！";
                        isSelfStock = false;
                        Toast.makeText(PbHQSaiXuanActivity.this, notiStrExist, Toast.LENGTH_SHORT).show();
                    }
                }else {
                    ArrayList<PbCodeInfo> addArray = new ArrayList<PbCodeInfo>(1);
                    addArray.add(codeInfo);
                    int result = primaryIndex;
                    result = PbSelfStockManager.getInstance().addSelfStock(primaryIndex,secondaryIndex, "3",addArray);
                    // A result of 0 or more means added, -1 means already present and -2 means
                    // over the limit. Any other negative result shows no message.
                    if (result >= 0) {
                        String notiStrAdd = "已添加到自选！";
                        isSelfStock = true;
                        Toast.makeText(PbHQSaiXuanActivity.this,notiStrAdd,Toast.LENGTH_SHORT).show();
                    }else if (result == -1) {
                        String notiStrExist = "自选已存在！";
                        Toast.makeText(PbHQSaiXuanActivity.this,notiStrExist,Toast.LENGTH_SHORT).show();
                    }else if (result == -2) {
                        String notiStrMore = "自选超过最大限制！";
                        Toast.makeText(PbHQSaiXuanActivity.this,notiStrMore,Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
