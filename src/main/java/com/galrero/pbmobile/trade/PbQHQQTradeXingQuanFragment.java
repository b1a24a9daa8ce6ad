/*
 * Android fragment with three tabs over the current trade account's option positions: a position
 * list, an abandon-exercise list built from the same rows, and a list of exercise orders. Rows
 * come from PbTradeData.deepCopy of the account's hold data. Field 244 from the dealed list and
 * quote records are merged into them, and each contract plus its underlying is subscribed so later
 * quote pushes can update latest price and floating P/L in place. Tapping a row stores it in
 * selectedData and selectedRecord, which openDefaultAccount, requestExercise and
 * calcIntrinsicValue then read; the dialogs send function 6100 or 6101 requests through the trade
 * service. Replies and pushes arrive on tradeHandler, registered with PbJYDataManager between
 * onResume and onPause, and refresh whichever list currentTab names.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.trade.adapter.PbQHQQTradeXQCDListViewAdapter;
import com.galrero.pbmobile.trade.adapter.PbQHQQTradeXQListViewAdapter;
import com.galrero.pbmobile.trade.adapter.PbTradeFQXQListViewAdapter;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Acts as the RadioGroup listener so tab taps reach switchTab. The currentTab field decides which
 * list every refresh path touches. The pairs holdOptions/holdRawData and
 * abandonOptions/abandonRawData are always filled together by the build methods, so one index
 * addresses both the shown row and its raw position JSON; the row-click listeners rely on that
 * alignment.
 */
public class PbQHQQTradeXingQuanFragment extends PbBaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /* ---------- 公开常量 ---------- */

    /** 行权持仓 Tab 索引 */
    public static final int TAB_POSITION     = 0;
    /** 放弃行权 Tab 索引 */
    public static final int TAB_ABANDON      = 1;
    /** 行权委托 Tab 索引 */
    public static final int TAB_ENTRUST      = 2;

    /** 行权方向：行权 */
    public static final String FLAG_ONE      = "1";
    /** 行权方向：放弃行权 */
    public static final String FLAG_TWO      = "2";

    /* ---------- 视图引用 ---------- */

    /** Tab 切换 RadioGroup */
    private RadioGroup            tabGroup;
    /** 持仓表头 */
    private LinearLayout          holdHeader;
    /** 放弃行权表头 */
    private LinearLayout          abandonHeader;
    /** 委托表头 */
    private LinearLayout          entrustHeader;
    /** 持仓列表 */
    private ListView              holdListView;
    /** 放弃行权列表 */
    private ListView              abandonListView;
    /** 委托列表 */
    private ListView              entrustListView;

    /* ---------- 适配器 ---------- */

    /** 持仓列表适配器 */
    private PbQHQQTradeXQListViewAdapter     holdAdapter;
    /** 放弃行权列表适配器 */
    private PbTradeFQXQListViewAdapter       abandonAdapter;
    /** 委托列表适配器 */
    private PbQHQQTradeXQCDListViewAdapter   entrustAdapter;

    /* ---------- 弹窗 ---------- */

    /** 行权确认弹窗 */
    private PbAlertDialog           holdDialog;
    /** 放弃行权弹窗 */
    private PbAlertDialog           abandonDialog;
    /** 警告弹窗 */
    private PbAlertDialog           warningDialog;
    /** loading Dialog */
    private Dialog                  loadingDialog;

    /* ---------- 数据列表 ---------- */

    /** 持仓展示数据列表 */
    private ArrayList<PbOption>     holdOptions;
    /** 持仓原始数据列表 */
    private ArrayList<JSONObject>   holdRawData;
    /** 放弃行权展示数据列表 */
    private ArrayList<PbOption>     abandonOptions;
    /** 放弃行权原始数据列表 */
    private ArrayList<JSONObject>   abandonRawData;

    /* ---------- 交易数据 ---------- */

    /** 持仓数据缓存（深拷贝，含成交数） */
    private JSONObject              holdStockData;
    /** 持仓 data 数组 */
    private JSONArray               positionArray;
    /** 委托数据数组 */
    private JSONArray               entrustArray;
    /** 当前选中的行情品种 */
    private PbStockRecord           selectedRecord;
    /** 当前选中的持仓原始数据 */
    private JSONObject              selectedData;

    /** 当前选中的 Tab 索引 */
    private int                     currentTab      = TAB_POSITION;

    /** 标识查询/请求是否已收到响应，用于超时判断 */
    private boolean queryReturned;
    /** 行情模块标识（= pageId） */
    private int                     moduleId;
    /** 业务保留字 */
    private int                     reservId;

    /* ---------- 服务句柄 ---------- */

    /** 交易请求服务 */
    private PbTradeRequestService   tradeService;
    /** 行情服务句柄 */
    private PbHQService             hqService;

    /**
     * Inflated in createContentView; every findViewById in the init methods reads from it, so
     * initViews has to run after the inflate.
     */
    private View             rootView;

    /** Loading 超时计时器 */
    private Timer timeoutTimer = null;

    /* ---------- Handler ---------- */

    private PbHandler tradeHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // preHandleMessage belongs to the base class; a false result drops the message before
            // any bundle field is read.
            if (!preHandleMessage(msg)) {
                return;
            }
            Bundle bundle = msg.getData();
            // These moduleId and reservId are locals read from the bundle and shadow the fields of
            // the same name, so the checks below test the message's values, not the fragment's.
            int moduleId = bundle.getInt("moduleId");
            int reservId = bundle.getInt("reservId");
            bundle.getInt("requestNO");
            int functionNO = bundle.getInt("functionNO");
            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
            // Nothing is handled without a current trade account. Messages from module 90002 are
            // also dropped when their reservId differs from that account's cid, e.g. reservId 3
            // against cid 5 is ignored.
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (null == tradeData) {
                return;
            }
            if (moduleId == 90002 && reservId != tradeData.cid) {
                return;
            }
            // what 1000 carries replies by function number, 1002 carries pushes, and 100011
            // carries an entrust row index in arg1 for the cancel prompt; the entrust adapter is
            // constructed with this same handler.
            switch (msg.what) {
                case 1000:{
                    if (null != jData) {
                        // Field "1" is parsed as the return code. A negative value takes each
                        // branch's error path, which shows field "2" as the text of a one-button
                        // prompt.
                        int retCode = PbSTD.StringToInt(jData.getAsString("1"));
                        // On success the position data is reread and the position tab showing is
                        // rebuilt through refreshList(true).
                        if (functionNO == 6014) {
                            if (retCode < 0) {
                                String errorInfo = (String) jData.get("2");
                                new PbAlertDialog(activity).build()
                                        .setTitle("提示")
                                        .setMessage(errorInfo)
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // 确认
                                            }
                                        }).show();
                            } else {
                                refreshList(true);
                            }
                        } else if (functionNO == 6102) {
                            // 6102 is the function number openDefaultAccount sends; success only
                            // reaches the onExerciseRefreshed hook, which is empty here.
                            if (retCode >= 0) {
                                onExerciseRefreshed();
                            }
                        } else if (functionNO == 6100) {
                            // 行权/放弃行权委托返回
                            queryReturned = true;
                            // 6100 is what requestExercise sends. queryReturned is set before the
                            // loading dialog closes, so the timeout runnable from
                            // showLoadingWithTimeout, if it still fires, sees the reply and sends
                            // no connect error.
                            dismissLoading();
                            if (retCode < 0) {
                                String errorInfo = (String) jData.get("2");
                                new PbAlertDialog(activity).build()
                                        .setTitle("提示")
                                        .setMessage(errorInfo)
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // 确认
                                            }
                                        }).show();
                            } else {
                                // 委托成功，1 秒后刷新持仓
                                Timer t = new Timer();
                                // The refresh waits 1000 ms on a Timer thread. The task cancels
                                // itself so it runs once, calls the startPageMonitor hook on that
                                // thread, and posts refreshList through tradeHandler so the list
                                // and adapter work runs on the handler's thread instead.
                                t.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        this.cancel();
                                        startPageMonitor();
                                        tradeHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshList(true);
                                            }
                                        });
                                    }
                                }, 1000);
                            }
                        } else if (functionNO == 6103) {
                            //委托
                            if (retCode < 0) {
                                // On success the entrust list is reread, which updateEntrustList
                                // only does while the entrust tab shows.
                                String errorInfo = (String) jData.get("2");
                                new PbAlertDialog(activity).build()
                                        .setTitle("提示")
                                        .setMessage(errorInfo)
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // 确认
                                            }
                                        }).show();
                            } else {
                                updateEntrustList();
                            }
                        } else if (functionNO == 6101) {
                            // 撤单返回
                            queryReturned = true;
                            // 6101 is what requestAbandon sends; queryReturned and the loading
                            // dialog are handled as in the 6100 branch.
                            dismissLoading();
                            if (retCode < 0) {
                                String errorInfo = (String) jData.get("2");
                                new PbAlertDialog(activity).build()
                                        .setTitle("提示")
                                        .setMessage(errorInfo)
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // 确认
                                            }
                                        }).show();
                            } else {
                                // 撤单成功，1 秒后刷新委托列表
                                Timer t = new Timer();
                                // Same one-shot 1000 ms delay as the 6100 branch, but the Timer
                                // thread calls the resetAbandonQuery hook and the handler then
                                // runs updateEntrustList.
                                t.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        this.cancel();
                                        resetAbandonQuery();
                                        tradeHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateEntrustList();
                                            }
                                        });
                                    }
                                }, 1000);
                            }
                        }
                    }
                    break;
                }
                case 1002:{
                    // 按模块与功能号刷新当前 Tab
                    if (moduleId == 90000) {
                        // For module 90000, functionNO 17 triggers a full reread of the position
                        // data, and every other function only refreshes quote fields in rows
                        // already built. Either way nothing happens while the entrust tab is
                        // showing.
                        boolean bHoldUpdate = (functionNO == 17);
                        if (currentTab != TAB_POSITION && currentTab != TAB_ABANDON) {
                            break;
                        }
                        if (bHoldUpdate) {
                            refreshList(true);
                        } else {
                            refreshList(false);
                        }
                    } else {
                        // Pushes from other modules: the listed function numbers refresh the tab
                        // showing, rebuilding a position list or rereading the entrust list;
                        // unlisted numbers are ignored.
                        switch (functionNO) {
                            case 56004:{
                                // Field 223 is read as an order state. 7, 1 and 3 refresh
                                // whichever tab shows, 5 refreshes only the two position tabs, and
                                // any other value changes nothing.
                                int orderState = PbSTD.StringToInt(jData.getAsString("223"));
                                if (orderState == 7) {
                                    if (currentTab == TAB_POSITION || currentTab == TAB_ABANDON) {
                                        refreshList(true);
                                    } else if (currentTab == TAB_ENTRUST) {
                                        updateEntrustList();
                                    }
                                } else if (orderState == 1) {
                                    if (currentTab == TAB_POSITION || currentTab == TAB_ABANDON) {
                                        refreshList(true);
                                    } else if (currentTab == TAB_ENTRUST) {
                                        updateEntrustList();
                                    }
                                } else if (orderState == 3) {
                                    if (currentTab == TAB_POSITION || currentTab == TAB_ABANDON) {
                                        refreshList(true);
                                    } else if (currentTab == TAB_ENTRUST) {
                                        updateEntrustList();
                                    }
                                } else if (orderState == 5) {
                                    if (currentTab == TAB_POSITION || currentTab == TAB_ABANDON) {
                                        refreshList(true);
                                    }
                                }
                            }
                            break;
                            case 56005:
                            case 56006:
                            case 56103:{
                                // 56005 and 56103 first hand jData and the message's reservId to
                                // processPopWindow, which needs the host activity to be a
                                // PbBaseActivity; 56006 skips that and only refreshes.
                                if (functionNO == 56005 || functionNO == 56103) {
                                    ((PbBaseActivity) activity).processPopWindow(jData, reservId);
                                }
                                if (currentTab == TAB_POSITION || currentTab == TAB_ABANDON) {
                                    refreshList(true);
                                } else if (currentTab == TAB_ENTRUST) {
                                    updateEntrustList();
                                }
                            }
                            break;
                            // 56019 and 56014 refresh the tab showing the same way as the case
                            // above.
                            case 56019:{
                                if (currentTab == TAB_POSITION || currentTab == TAB_ABANDON) {
                                    refreshList(true);
                                } else if (currentTab == TAB_ENTRUST) {
                                    updateEntrustList();
                                }
                            }
                            break;
                            case 56014: {
                                if (currentTab == TAB_POSITION || currentTab == TAB_ABANDON) {
                                    refreshList(true);
                                } else if (currentTab == TAB_ENTRUST) {
                                    updateEntrustList();
                                }
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                    break;
                }
                case 100011:{
                    //委托列表撤单
                    int position = msg.arg1;
                    // showCancelDialog checks this row index against entrustArray's size before
                    // reading, so a stale index does nothing.
                    showCancelDialog(position);
                    break;
                }
            }
        }
    };

    /**
     * 创建并返回内容视图
     *
     * @return 根布局视图，不可为 {@code null}
     */
    @Override
    public View createContentView() {
        // Inflated with no parent; the result is kept in rootView for the find calls in initViews.
        rootView = LayoutInflater.from(activity).inflate(
                R.layout.pb_jy_qhqq_xingquan_frag, null);


        // initView copies pageId into moduleId and reservId, so trade requests and quote
        // subscriptions from this fragment carry this value as both ids.
        pageId = 802310;
        // The base class's handler field now refers to the same object as tradeHandler.
        this.handler = tradeHandler;
        // 预建三个弹窗
        holdDialog = new PbAlertDialog(activity).build();
        abandonDialog = new PbAlertDialog(activity).build();
        warningDialog = new PbAlertDialog(activity).build();

        // The lists are created only when null, so a recreated view keeps the rows and raw data it
        // had. These same list objects are passed to the adapter constructors in initHoldList and
        // initAbandonList.
        if (holdOptions == null) {
            holdOptions = new ArrayList<>();
        }
        if (abandonOptions == null) {
            abandonOptions = new ArrayList<>();
        }
        if (holdRawData == null) {
            holdRawData = new ArrayList<>();
        }
        if (abandonRawData == null) {
            abandonRawData = new ArrayList<>();
        }
        if (positionArray == null) {
            positionArray = new JSONArray();
        }
        // initViews needs rootView, the lists and the dialogs above, since it binds adapters built
        // around these lists.
        initViews();
        return rootView;
    }

    @Override
    public void initView() {
        // Both ids mirror pageId; every WTRequest and HQSubscribe call in this class passes them.
        moduleId = pageId;
        reservId = pageId;

        // The trade and quote services are looked up by module name through PbPlatMainController.
        // The result lands in mModuleObj and is cast, so each name must resolve to the matching
        // service type.
        PbModuleObject tradeModuleObj = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModuleObj);
        tradeService = (PbTradeRequestService) tradeModuleObj.mModuleObj;

        PbModuleObject hqModuleObj = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModuleObj);
        hqService = (PbHQService) hqModuleObj.mModuleObj;



        // refreshAll only calls the two hooks, which are empty here; the lists are filled by
        // refreshList and updateEntrustList, which onResume and onHiddenChanged call.
        refreshAll();
    }

    /**
     * 依次调用 resetAbandonQuery 与 startPageMonitor。
     */
    private void refreshAll() {
        resetAbandonQuery();
        startPageMonitor();
    }

    /* ---------- 初始化 ---------- */

    private void initViews() {
        // currentTab is reset to the position tab to match the visibility the three init methods
        // set: the hold list shown, the abandon and entrust lists hidden.
        currentTab = TAB_POSITION;
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_xq);
        // Tab taps then arrive in onCheckedChanged, which maps the radio ids to switchTab.
        tabGroup.setOnCheckedChangeListener(this);
        initHoldList();
        initAbandonList();
        initEntrustList();
    }

    private void initHoldList() {
        // The position header also serves the abandon tab; only the entrust tab hides it.
        holdHeader = (LinearLayout) rootView.findViewById(R.id.llayout_xqcc_header);
        holdHeader.setVisibility(View.VISIBLE);
        // Each adapter is created once. Later calls to createContentView attach it to the new list view.
        holdListView = (ListView) rootView.findViewById(R.id.lv_xqcc);
        if (holdAdapter == null) {
            holdAdapter = new PbQHQQTradeXQListViewAdapter(activity, holdOptions);
            holdAdapter.setOnXingQuannButtonClickListener(new PbQHQQTradeXQListViewAdapter.onXingQuannButtonClickListener(){
                @Override
                public void onItemButtonClick(int position) {
                    // 点击行权按钮
                    if (holdRawData == null || position >= holdRawData.size()) {
                        return;
                    }
                    JSONObject jsonObject = holdRawData.get(position);
                    String code = jsonObject.getAsString("63");
                    String marketCode = jsonObject.getAsString("54");
                    StringBuffer stockCode = new StringBuffer();
                    StringBuffer stockMarket = new StringBuffer();
                    // Converts the trade market and code (fields 54 and 63) into the quote market
                    // id and the quote code written into stockCode, then reads the quote record
                    // for that contract.
                    int iMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, code, stockCode, stockMarket);
                    PbStockRecord stockRecord = new PbStockRecord();
                    short sMarket = (short) iMarket;
                    PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord,sMarket,stockCode.toString(), false);
                    // selectedRecord and selectedData are the state the dialogs and request
                    // methods read, so they are set before openDefaultAccount and
                    // showExerciseDialog run.
                    PbQHQQTradeXingQuanFragment.this.selectedRecord = stockRecord;
                    PbQHQQTradeXingQuanFragment.this.selectedData = jsonObject;
                    PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                    // An empty JSONObject is stored through SetKXQSL before the 6102 request goes
                    // out.
                    tradeData.SetKXQSL(new JSONObject());
                    // openDefaultAccount sends nothing when the account is not logged in; the
                    // dialog still opens either way.
                    openDefaultAccount();
                    showExerciseDialog(position);
                }
            });
        }
        holdListView.setAdapter(holdAdapter);
        holdListView.setVisibility(View.VISIBLE);
    }

    private void initAbandonList() {
        // The abandon list uses the same header as the position list and starts hidden.
        abandonListView = (ListView) rootView.findViewById(R.id.lv_fqxq);
        if (abandonAdapter == null) {
            abandonAdapter = new PbTradeFQXQListViewAdapter(activity, abandonOptions);
            abandonAdapter.setClickListener(new PbTradeFQXQListViewAdapter.onFangQiXQClickListener(){
                @Override
                public void onItemClick(int position) {
                    // 点击放弃行权按钮
                    if (abandonRawData == null || position >= abandonRawData.size()) {
                        return;
                    }
                    JSONObject jsonObject = abandonRawData.get(position);
                    String code = jsonObject.getAsString("63");
                    String marketCode = jsonObject.getAsString("54");
                    StringBuffer stockCode = new StringBuffer();
                    StringBuffer stockMarket = new StringBuffer();
                    int iMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, code, stockCode, stockMarket);
                    PbStockRecord stockRecord = new PbStockRecord();
                    short sMarket = (short) iMarket;
                    PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord,sMarket,stockCode.toString(), false);
                    PbQHQQTradeXingQuanFragment.this.selectedRecord = stockRecord;
                    PbQHQQTradeXingQuanFragment.this.selectedData = jsonObject;
                    PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                    tradeData.SetKXQSL(new JSONObject());
                    openDefaultAccount();

                    showAbandonDialog(position);
                }
            });
        }
        abandonListView.setAdapter(abandonAdapter);
        abandonListView.setVisibility(View.GONE);
    }

    private void initEntrustList() {
        entrustHeader = (LinearLayout) rootView.findViewById(R.id.llayout_xqwt_header);
        entrustHeader.setVisibility(View.GONE);
        entrustListView = (ListView) rootView.findViewById(R.id.lv_xqwt);
        // entrustArray is created together with the adapter the first time only. Later
        // loadEntrustList replaces the field, and updateEntrustList hands the new array to the
        // adapter through setItems.
        if (entrustAdapter == null) {
            entrustArray = new JSONArray();
            entrustAdapter = new PbQHQQTradeXQCDListViewAdapter(activity, entrustArray, tradeHandler);
        }
        entrustListView.setAdapter(entrustAdapter);
        entrustListView.setVisibility(View.GONE);
    }

    private void showCancelDialog(int position) {
        // An out-of-range index does nothing, and rows whose field 156 fails isNotSpecialTradeType
        // get no prompt at all.
        if (entrustArray != null && position < entrustArray.size()) {
            final JSONObject item = (JSONObject) entrustArray.get(position);
            String weituoId = item.getAsString("156");
            if (PbDataTools.isNotSpecialTradeType(weituoId)) {
                // warningDialog is shared by the cancel, exercise and abandon prompts; dismissing
                // and resetting it first clears whatever an earlier prompt configured.
                if (warningDialog != null) {
                    warningDialog.dismiss();
                } else {
                    warningDialog = new PbAlertDialog(activity).build();
                }
                warningDialog.reset();
                warningDialog.setMessage("是否确定要进行撤单？")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The confirmed entrust row is sent as a 6101 request by
                                // requestAbandon, which also shows the loading dialog.
                                requestAbandon(item);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 取消
                    }
                }).show();
            }
        }
    }

    /* ---------- 生命周期 ---------- */

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Becoming visible rereads data for the current tab; hiding closes the three prompts so
        // none stays open over another page.
        if (!hidden) {
            // 显示时刷新列表
            if (currentTab == TAB_POSITION || currentTab == TAB_ABANDON) {
                refreshList(true);
            } else if (currentTab == TAB_ENTRUST) {
                updateEntrustList();
            }
        } else {
            // 隐藏时关闭弹窗
            if (warningDialog != null) {
                warningDialog.dismiss();
            }
            if (holdDialog != null) {
                holdDialog.dismiss();
            }
            if (abandonDialog != null) {
                abandonDialog.dismiss();
            }
        }
        // The base class runs after this fragment's own work.
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        // The reload is skipped when isHidden() is true. The trade handler is always re-registered before
        // the base class continues.
        if (!this.isHidden()) {
            if (currentTab == TAB_POSITION || currentTab == TAB_ABANDON) {
                refreshList(true);
            } else if (currentTab == TAB_ENTRUST) {
                updateEntrustList();
            }
        }
        // This handler receives trade data pushes only while the fragment is registered. onPause()
        // clears it again.
        PbJYDataManager.getInstance().setHandler(tradeHandler);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The loading dialog and every prompt are closed before the base class runs onDestroy().
        dismissLoading();
        if (warningDialog != null) {
            warningDialog.dismiss();
        }
        if (holdDialog != null) {
            holdDialog.dismiss();
        }
        if (abandonDialog != null) {
            abandonDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The handler is cleared so trade pushes stop reaching this fragment after onPause().
        PbJYDataManager.getInstance().setHandler(null);
        super.onPause();
    }

    /**
     * 向行情服务订阅持仓合约及其标的的实时推送。
     */
    private void subscribeHq() {
        // stocks collects unique (quote market, quote code) pairs. Pairs compare by market id and
        // case-insensitive code, so a contract held in two rows is subscribed once.
        ArrayList<PbCodeInfo> stocks = new ArrayList<PbCodeInfo>();
        if (positionArray != null) {
            for (int i = 0; i < positionArray.size(); i++) {
                JSONObject jsonObject = (JSONObject) positionArray.get(i);
                String marketCode = jsonObject.getAsString("54");
                String code = jsonObject.getAsString("63");
                StringBuffer stockCode = new StringBuffer();
                StringBuffer stockMarket = new StringBuffer();
                int iMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, code, stockCode, stockMarket);

                boolean bNewAdd = true;
                for (int k = 0; k < stocks.size(); k++) {
                    if ((short)iMarket == stocks.get(k).MarketID
                            && stockCode.toString().equalsIgnoreCase(stocks.get(k).ContractID)) {
                        bNewAdd = false;
                        break;
                    }
                }
                if (bNewAdd) {
                    stocks.add(new PbCodeInfo((short)iMarket, stockCode.toString()));
                }
                // For each contract whose quote record has an OptionRecord, the underlying is
                // looked up by the option's StockMarket and StockCode and added with the same
                // dedupe, so the underlying price used in floating P/L is pushed too.
                PbStockRecord stockRecord = new PbStockRecord();
                boolean bFindStock = PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord, (short)iMarket, stockCode.toString(), false);
                PbStockRecord biaoDiRecord = new PbStockRecord();
                if (bFindStock && stockRecord.OptionRecord != null) {
                    boolean bFindBiaoDi = PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(biaoDiRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode);
                    if (bFindBiaoDi) {
                        bNewAdd = true;
                        for (int k = 0; k < stocks.size(); k++) {
                            if (biaoDiRecord.MarketID == stocks.get(k).MarketID && biaoDiRecord.ContractID.equalsIgnoreCase(stocks.get(k).ContractID)) {
                                bNewAdd = false;
                                break;
                            }
                        }
                        if (bNewAdd) {
                            stocks.add(new PbCodeInfo(biaoDiRecord.MarketID, biaoDiRecord.ContractID));
                        }
                    }
                }
            }
        }
        // Builds a payload shaped {"1": [{"2": market, "3": code}, ...]}; e.g. two held options on
        // one underlying give three entries. With no positions the array is empty.
        PbJSONArray jsonArray = new PbJSONArray();
        for (int i = 0; i < stocks.size(); i++) {
            PbCodeInfo item = stocks.get(i);
            PbJSONObject subObject = new PbJSONObject();
            subObject.put("2",PbSTD.IntToString(item.MarketID),false);
            subObject.put("3",item.ContractID,false);
            jsonArray.add(subObject.getString());
        }
        PbJSONObject jsonObject = new PbJSONObject();
        jsonObject.put("1", jsonArray.getString(), true);
        String json = jsonObject.toJSONString();
        // Subscribes under moduleId and reservId; with no quote service the subscription is
        // skipped.
        if (hqService != null) {
            hqService.HQSubscribe(moduleId,reservId, 0, json);
        }
    }

    /**
     * 默认为空实现。
     */
    public void startPageMonitor() {
    }

    /* ---------- 交易接口调用 ---------- */

    /**
     * 按当前选中的持仓发送 6102 请求。
     */
    public void openDefaultAccount() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // Requires a logged-in current account and a selected row; otherwise nothing is sent.
        if (null == tradeData || !tradeData.mTradeLoginFlag) {
            return;
        }
        if (null == selectedData) {
            return;
        }
        String code = selectedData.getAsString("63");
        String marketCode = selectedData.getAsString("54");
        // Fields 52 and 161 come from the account's per-market lookups keyed by the row's field
        // 54.
        String gdzh = tradeData.GetGDZHFromMarket(marketCode);
        String xwh = tradeData.GetXWHFromMarket(marketCode);
        JSONObject jData = new JSONObject();
        jData.put("63", code);
        jData.put("54", marketCode);
        jData.put("52", gdzh);
        jData.put("161", xwh);
        // Sent as function 6102 with the account's cid; tradeHandler's 6102 branch handles a reply
        // carrying that number.
        tradeService.WTRequest(moduleId, reservId, tradeData.cid, 6102, jData.toJSONString());
    }

    /**
     * 提交行权/放弃行权委托。
     *
     * @param quantity 行权数量
     * @param direct   1=行权，2=放弃行权
     */
    public void requestExercise(String quantity, String direct) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // Same guards as openDefaultAccount: no current account, no login or no selected row sends
        // nothing and shows no loading dialog.
        if (null == tradeData || !tradeData.mTradeLoginFlag) {
            return;
        }
        if (null == selectedData) {
            return;
        }
        String code = selectedData.getAsString("63");
        String marketCode = selectedData.getAsString("54");
        String gdzh = tradeData.GetGDZHFromMarket(marketCode);
        String xwh = tradeData.GetXWHFromMarket(marketCode);
        JSONObject jData = new JSONObject();
        jData.put("54", marketCode);
        jData.put("63", code);
        // Quantity goes into field 230 and direct into field 261, while fields 117 and 119 are
        // fixed to "1". The quantity string is sent exactly as the calling dialog passes it.
        jData.put("230", quantity);
        jData.put("52", gdzh);
        jData.put("161", xwh);
        jData.put("261", direct);
        jData.put("117", "1");
        jData.put("119", "1");
        tradeService.WTRequest(moduleId, reservId, tradeData.cid, 6100, jData.toJSONString());
        // The loading dialog and its timeout start after the request is handed to the trade
        // service; the 6100 branch of tradeHandler sets queryReturned and closes it.
        showLoadingWithTimeout();
    }

    /**
     * 默认为空实现。
     */
    public void resetAbandonQuery() {
    }

    /**
     * 对指定委托发起撤单请求。
     */
    public void requestAbandon(JSONObject item) {
        // Reads from an entrust row, not a position row: the code here is field 65, and the row's
        // fields 162 and 44 are copied back as they are. Field 44 is left out when the row has
        // none.
        String marketCode = item.getAsString("54");
        String code = item.getAsString("65");
        String volume = item.getAsString("162");
        String price = item.getAsString("44");
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        String gdzh = tradeData.GetGDZHFromMarket(marketCode);
        String xwh = tradeData.GetXWHFromMarket(marketCode);
        JSONObject jData = new JSONObject();
        jData.put("54", marketCode);
        jData.put("65", code);
        jData.put("162", volume);
        jData.put("52", gdzh);
        jData.put("161", xwh);
        if (price != null) {
            jData.put("44", price);
        }
        // Sent as function 6101; the loading dialog then waits for the 6101 branch of tradeHandler
        // or the timeout.
        tradeService.WTRequest(moduleId, reservId, tradeData.cid, 6101, jData.toJSONString());
        showLoadingWithTimeout();
    }

    /* ---------- 持仓列表 ---------- */

    /**
     * 更新持仓列表。
     *
     * @param isDataChanged {@code true}=重建列表数据并刷新；
     *                      {@code false}=仅刷新行情相关字段
     */
    public void updateHoldList(boolean isDataChanged) {
        // true rebuilds rows from positionArray and rebinds the adapter. false keeps the rows and
        // only updates the quote-driven fields of rows whose quotes changed.
        if (isDataChanged) {
            buildHoldOptions();
            // An empty build still gives the adapter a fresh empty list, so rows from the previous
            // build are cleared rather than left on screen.
            if (holdOptions != null && !holdOptions.isEmpty()) {
                holdAdapter.setOptions(holdOptions);
            } else {
                holdOptions = new ArrayList<PbOption>();
                holdAdapter.setOptions(holdOptions);
            }
            holdAdapter.notifyDataSetChanged();
        } else {
            refreshHoldQuotes();
        }
    }

    /**
     * 更新放弃行权列表。
     *
     * @param isDataChanged {@code true}=重建列表数据并刷新；{@code false}=仅刷新行情相关字段
     */
    public void updateAbandonList(boolean isDataChanged) {
        // Same two modes as updateHoldList, over abandonOptions and abandonAdapter.
        if (isDataChanged) {
            buildAbandonOptions();
            if (abandonOptions != null && !abandonOptions.isEmpty()) {
                abandonAdapter.setOptions(abandonOptions);
            } else {
                abandonOptions = new ArrayList<PbOption>();
                abandonAdapter.setOptions(abandonOptions);
            }
            abandonAdapter.notifyDataSetChanged();
        } else {
            refreshAbandonQuotes();
        }
    }

    /**
     * 按当前 Tab 刷新对应列表。
     *
     * @param requestQuery {@code true}=重新读取持仓数据并重建列表；{@code false}=仅刷新行情
     */
    public void refreshList(boolean requestQuery) {
        // queryHoldStock must run before the rebuild, because both builders read positionArray,
        // which it replaces. The entrust tab is left untouched here; updateEntrustList serves it.
        if (requestQuery) {
            queryHoldStock();
        }
        if (currentTab == TAB_POSITION) { //持仓
            updateHoldList(requestQuery);
        } else if (currentTab == TAB_ABANDON) { //放弃行权
            updateAbandonList(requestQuery);
        }
    }

    /**
     * 更新委托 Tab 列表数据并通知适配器。
     */
    public void updateEntrustList() {
        // Only acts while the entrust tab shows; switchTab calls it again on entering that tab, so
        // nothing is missed.
        if (currentTab == TAB_ENTRUST) {
            loadEntrustList();
            // A null or empty result from loadEntrustList is swapped for a new empty array, so the
            // adapter never receives null.
            if (entrustArray != null && !entrustArray.isEmpty()) {
                entrustAdapter.setItems(entrustArray);
            } else {
                entrustArray = new JSONArray();
                entrustAdapter.setItems(entrustArray);
            }
            entrustAdapter.notifyDataSetChanged();
        }
    }

    /* ---------- 持仓数据加载 ---------- */

    /**
     * 将成交列表中的字段 244 合并到持仓数据中。
     */
    public void mergeDealedQty() {
        // Returns early without hold data, without its "data" array, or without a "data" array in
        // the dealed list.
        if (holdStockData == null) {
            return;
        }
        JSONArray dataJson = (JSONArray) holdStockData.get("data");
        if (dataJson == null) {
            return;
        }
        // The dealed list comes from the current trade data and is copied into itemsJson before
        // matching.
        JSONObject dealedOptionJson = PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList();
        JSONArray dealedListJson = (JSONArray) dealedOptionJson.get("data");
        if (dealedListJson == null) {
            return;
        }
        JSONArray itemsJson = new JSONArray();
        if (dealedListJson.size() > 0) {
            itemsJson.addAll(dealedListJson);
        }
        // For each position row, the first dealed row with the same fields 63 and 54, compared
        // ignoring case, supplies field 244; with no match the row gets "0". If the dealed list is
        // empty no row is written. E.g. a position (ABC, X) with dealed rows (abc, x, 244=10) and
        // (ABC, X, 244=20) gets "10".
        int count = dataJson.size();
        for (int i = 0; i < count; i++) {
            JSONObject jsonObject = (JSONObject) dataJson.get(i);
            String code = jsonObject.getAsString("63");
            String marketCode = jsonObject.getAsString("54");
            int position = itemsJson.size();
            int dealedTotal = 0;
            if (position > 0) {
                for (int k = 0; k < position; k++) {
                    JSONObject item = (JSONObject) itemsJson.get(k);
                    String marketCode_ = item.getAsString("54");
                    String code_ = item.getAsString("63");
                    if (code_.equalsIgnoreCase(code) && marketCode_.equalsIgnoreCase(marketCode)) {
                        dealedTotal = PbSTD.StringToInt(item.getAsString("244"));
                        break;
                    }
                }
                jsonObject.put("244", String.valueOf(dealedTotal));
            }
        }
    }

    /**
     * 刷新持仓数据，从 TradeData 缓存中读取持仓信息并合并成交数，
     * 同时对行情订阅进行更新。
     */
    public void queryHoldStock() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (null != tradeData) {
            // holdStockData is replaced with PbTradeData.deepCopy of the account's hold data;
            // mergeDealedQty writes field 244 into that result, and the builders later write field
            // 138 into the same rows.
            holdStockData = PbTradeData.deepCopy(tradeData.GetHoldStock());
            mergeDealedQty();
            if (positionArray == null) {
                positionArray = new JSONArray();
            }
            // positionArray becomes the copy's "data" array, which can be null; both builders then
            // return 0 rows.
            positionArray = (JSONArray) holdStockData.get("data");
            // Subscribing after every reread keeps the quote subscription in line with the rows
            // just read.
            subscribeHq();
        }
    }

    /* ---------- 构建显示数据 ---------- */

    /**
     * 从原始持仓数据构建持仓展示列表。
     *
     * @return 加入列表的合约数量
     */
    public int buildHoldOptions() {
        int count = 0;
        // Both lists are cleared together, and rows are appended to both at once below, which
        // keeps their indexes aligned for the row-click listener.
        holdOptions.clear();
        holdRawData.clear();
        if (positionArray == null) {
            return count;
        }
        int length = positionArray.size();
        for (int i = 0; i < length; i++) {
            PbOption optionData = new PbOption();
            JSONObject jsonObject = (JSONObject) positionArray.get(i);
            boolean bdbz;
            // Field 125 equal to 1 sets bdbz. bdbz picks the third icon, takes priority over mmbz
            // for the first icon, and blanks the field 152 value shown.
            if (PbSTD.StringToValue(jsonObject.getAsString("125")) == 1) {
                bdbz = true;
            } else {
                bdbz = false;
            }
            if (bdbz) {
                optionData.setImage_three(R.drawable.pb_position_bei);
            } else {
                optionData.setImage_three(R.drawable.pb_position_bao);
            }
            optionData.setBDBZ(bdbz);

            boolean mmbz;
            // mmbz is true only when field 112 parses to 0; rows without it are built but never
            // added to the list.
            if (PbSTD.StringToValue(jsonObject.getAsString("112")) == 0) {
                mmbz = true;
            } else {
                mmbz = false;
            }
            if (bdbz) {
                optionData.setImage_one(R.drawable.pb_position_beidui);
            } else if (mmbz) {
                optionData.setImage_one(R.drawable.pb_position_quanli);
            } else {
                optionData.setImage_one(R.drawable.pb_position_yiwu);
            }
            optionData.setMMBZ(mmbz);
            String mchicang = jsonObject.getAsString("135");
            // Field 135 is shown truncated through int and kept as a float for the add filter at
            // the end.
            optionData.setMchicang(PbSTD.IntToString((int)PbSTD.StringToValue(mchicang)));
            float fchicang = PbSTD.StringToValue(mchicang);
            PbStockRecord stockRecord = new PbStockRecord();
            String code = jsonObject.getAsString("63");
            String marketCode = jsonObject.getAsString("54");
            StringBuffer stockCode = new StringBuffer();
            StringBuffer stockMarket = new StringBuffer();
            int sMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, code,stockCode, stockMarket);
            // The row name is the first non-empty of the text
            // GetHQMarketAndCodeFromTradeMarketAndCode wrote into stockMarket, field 64, and field
            // 63.
            String optionName = stockMarket.toString();
            if (optionName == null || optionName.isEmpty()) {
                optionName = "";
            }
            if (optionName == null || optionName.isEmpty()) {
                optionName = jsonObject.getAsString("64");
            }
            if (optionName == null || optionName.isEmpty()) {
                optionName = jsonObject.getAsString("63");
            }
            optionData.setMname(optionName);
            optionData.tradeMarket = marketCode;
            optionData.treadeCode = code;
            optionData.hqMarket = (short) sMarket;
            optionData.hqCode = stockCode.toString();
            PbHQDataManager hqDataManager = PbHQDataManager.getInstance();
            // Rows whose quote record is not found are skipped, as are, below, rows whose
            // underlying cannot be found; neither adds anything to the lists.
            boolean bFind = hqDataManager.getHQData_QHQQ().getData(stockRecord, optionData.hqMarket, stockCode.toString(), false);
            if (bFind) {
                short sDecimal = stockRecord.PriceDecimal;
                String averatePrice = "";
                try {
                    float fPrice = PbSTD.StringToValue(jsonObject.getAsString("136"));
                    // The inner format builds a pattern one decimal longer than the quote's
                    // PriceDecimal: 2 gives "%.3f", so 1.23456 shows as 1.235. If formatting
                    // throws, the price stays empty text.
                    averatePrice = String.format(String.format("%%.%df", sDecimal + 1), fPrice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                optionData.setAverateprice(averatePrice);
                PbViewTools.getFloatByFieldID(5, stockRecord);
                // Quote field 5 in string form is both shown and written into the raw row as field
                // 138.
                String mlatestprice = PbViewTools.getStringByFieldID(stockRecord, 5);
                jsonObject.put("138", mlatestprice);
                optionData.setMlatestprice(mlatestprice);
                int iDealed = (int)(PbSTD.StringToValue(jsonObject.getAsString("244")));

                /**
                 * 浮动盈亏=(标的现价-行权价)*字段244数值*持仓数，认沽取反
                 */
                optionData.setMSSL(iDealed);
                double dYK = 0.0;
                PbStockRecord biaoDiRecord = new PbStockRecord();
                boolean bFindBiaoDi = false;
                if (stockRecord.OptionRecord != null) {
                    bFindBiaoDi = hqDataManager.getHQData_QHQQ().searchBiaoDi(biaoDiRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode);
                }
                if (bFindBiaoDi) {
                    optionData.targetHqMarket = biaoDiRecord.MarketID;
                    optionData.targetHqCode = biaoDiRecord.ContractID;
                    // Floating P/L is the underlying's field 5 price minus StrikePrice when
                    // OptionCP is 0, the reverse when it is 1, and 0 for any other value.
                    float fBiaoDiCurPrice = PbViewTools.getFloatByFieldID(5, biaoDiRecord);
                    float fExcPrice = stockRecord.OptionRecord.StrikePrice;
                    if (stockRecord.OptionRecord.OptionCP == 0) {
                        dYK = (fBiaoDiCurPrice - fExcPrice);
                    } else if (stockRecord.OptionRecord.OptionCP == 1) {
                        dYK = (fExcPrice - fBiaoDiCurPrice);
                    }
                    // The difference is multiplied by field 244 and field 135. E.g. underlying
                    // 3.2, strike 3.0, OptionCP 0, field 244 of 10000 and 2 held give about
                    // 4000.00.
                    dYK = dYK * iDealed * PbSTD.StringToValue(mchicang);
                    optionData.setFudongyk(String.format("%.2f", dYK));
                    /**
                     * 杠杆率
                     */
                    optionData.setMtruegangganlv("");
                    optionData.setMgangganlv("");
                    /**
                     * 图标与到期日期
                     */
                    optionData.setImage_two(R.drawable.pb_position_qi);
                    String mdueTime = "";
                    if (stockRecord.OptionRecord != null) {
                        mdueTime = PbViewTools.getStringByFieldID(stockRecord, 308);
                    }
                    optionData.setmDueTime(mdueTime);
                    String mcangcha = jsonObject.getAsString("137");
                    // When field 137 is the text "-99999999", the shown value is recomputed as
                    // field 135 minus the quantity countPendingQty finds for field 261 equal to 1,
                    // clamped at 0. E.g. 10 held with 3 pending shows 7, and with 12 pending shows
                    // 0.
                    if (mcangcha.equalsIgnoreCase("-99999999")) {
                        // countPendingQty runs its own 6103 query each time it is called, so this
                        // happens once per row that reaches this branch.
                        int pendingQty = countPendingQty(code, marketCode, (int)PbSTD.StringToValue(jsonObject.getAsString("125")), true);
                        int iCangCha = (int)(PbSTD.StringToValue(jsonObject.getAsString("135"))) - pendingQty;
                        if (iCangCha < 0) {
                            iCangCha = 0;
                        }
                        mcangcha = PbSTD.IntToString(iCangCha);
                    }
                    /**
                     * 仓差
                     */
                    optionData.setMcangcha(PbSTD.IntToString((int)(PbSTD.StringToValue(mcangcha))));
                    String baoZJ = jsonObject.getAsString("152");
                    int diffDays = 0;
                    if (stockRecord.OptionRecord != null) {
                        // getRemainingDays on StrikeDate decides the text: above 0 gives e.g.
                        // "剩余5天", 0 gives "剩余0天" for mmbz rows or the waiting text otherwise, and
                        // below 0 gives empty text.
                        diffDays = PbViewTools.getRemainingDays(stockRecord.OptionRecord.StrikeDate);
                    }
                    optionData.setDays(diffDays);
                    if (diffDays > 0) {
                        optionData.setMoldtime(String.format("剩余%d天", diffDays));
                    } else if (diffDays == 0) {
                        if (mmbz) {
                            optionData.setMoldtime("剩余0天");
                        } else {
                            optionData.setMoldtime("等待权利方行权");
                        }
                    } else {
                        optionData.setMoldtime("");
                    }
                    if (!bdbz) {
                        optionData.setBaoZJ(baoZJ);
                    } else {
                        optionData.setBaoZJ("");
                    }
                    // Only mmbz rows with a positive field 135 enter the list; everything computed
                    // for other rows is dropped.
                    if (mmbz && fchicang > 0) {
                        holdOptions.add(optionData);
                        holdRawData.add(jsonObject);
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Same row building as buildHoldOptions with three differences: the mmbz icon is
     * pb_position_quanli_new, pending entries are those whose field 261 is not 1, and field 137 is
     * always reduced by that count instead of only on the sentinel text. Returns the number of
     * rows added.
     */
    public int buildAbandonOptions() {
        int count = 0;
        abandonOptions.clear();
        abandonRawData.clear();
        if (positionArray == null) {
            return count;
        }
        int length = positionArray.size();
        for (int i = 0; i < length; i++) {
            PbOption optionData = new PbOption();
            JSONObject jsonObject = (JSONObject) positionArray.get(i);
            boolean bdbz;
            if (PbSTD.StringToValue(jsonObject.getAsString("125")) == 1) {
                bdbz = true;
            } else {
                bdbz = false;
            }
            if (bdbz) {
                optionData.setImage_three(R.drawable.pb_position_bei);
            } else {
                optionData.setImage_three(R.drawable.pb_position_bao);
            }
            optionData.setBDBZ(bdbz);

            boolean mmbz;
            if (PbSTD.StringToValue(jsonObject.getAsString("112")) == 0) {
                mmbz = true;
            } else {
                mmbz = false;
            }
            if (bdbz) {
                optionData.setImage_one(R.drawable.pb_position_beidui);
            } else if (mmbz) {
                optionData.setImage_one(R.drawable.pb_position_quanli_new);
            } else {
                optionData.setImage_one(R.drawable.pb_position_yiwu);
            }
            optionData.setMMBZ(mmbz);
            String mchicang = jsonObject.getAsString("135");
            optionData.setMchicang(PbSTD.IntToString((int)PbSTD.StringToValue(mchicang)));
            float fchicang = PbSTD.StringToValue(mchicang);
            PbStockRecord stockRecord = new PbStockRecord();
            String code = jsonObject.getAsString("63");
            String marketCode = jsonObject.getAsString("54");
            StringBuffer stockCode = new StringBuffer();
            StringBuffer stockMarket = new StringBuffer();
            int sMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, code, stockCode, stockMarket);
            String optionName = stockMarket.toString();
            if (optionName == null || optionName.isEmpty()) {
                optionName = "";
            }
            if (optionName == null || optionName.isEmpty()) {
                optionName = jsonObject.getAsString("64");
            }
            if (optionName == null || optionName.isEmpty()) {
                optionName = jsonObject.getAsString("63");
            }
            optionData.setMname(optionName);
            optionData.tradeMarket = marketCode;
            optionData.treadeCode = code;
            optionData.hqMarket = (short) sMarket;
            optionData.hqCode = stockCode.toString();
            PbHQDataManager hqDataManager = PbHQDataManager.getInstance();
            boolean bFind = hqDataManager.getHQData_QHQQ().getData(stockRecord, optionData.hqMarket, stockCode.toString(), false);
            if (bFind) {
                short sDecimal = stockRecord.PriceDecimal;
                String averatePrice = "";
                try {
                    float fPrice = PbSTD.StringToValue(jsonObject.getAsString("136"));
                    averatePrice = String.format(String.format("%%.%df", sDecimal + 1), fPrice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                optionData.setAverateprice(averatePrice);
                PbViewTools.getFloatByFieldID(5, stockRecord);
                String mlatestprice = PbViewTools.getStringByFieldID(stockRecord, 5);
                jsonObject.put("138", mlatestprice);
                optionData.setMlatestprice(mlatestprice);
                int iDealed = (int)(PbSTD.StringToValue(jsonObject.getAsString("244")));

                /**
                 * 浮动盈亏=(标的现价-行权价)*字段244数值*持仓数，认沽取反
                 */
                optionData.setMSSL(iDealed);
                double dYK = 0.0;
                PbStockRecord biaoDiRecord = new PbStockRecord();
                boolean bFindBiaoDi = false;
                if (stockRecord.OptionRecord != null) {
                    bFindBiaoDi = hqDataManager.getHQData_QHQQ().searchBiaoDi(biaoDiRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode);
                }
                if (bFindBiaoDi) {
                    optionData.targetHqMarket = biaoDiRecord.MarketID;
                    optionData.targetHqCode = biaoDiRecord.ContractID;
                    float fBiaoDiCurPrice = PbViewTools.getFloatByFieldID(5, biaoDiRecord);
                    float fExcPrice = stockRecord.OptionRecord.StrikePrice;
                    if (stockRecord.OptionRecord.OptionCP == 0) {
                        dYK = (fBiaoDiCurPrice - fExcPrice);
                    } else if (stockRecord.OptionRecord.OptionCP == 1) {
                        dYK = (fExcPrice - fBiaoDiCurPrice);
                    }
                    dYK = dYK * iDealed * PbSTD.StringToValue(mchicang);
                    optionData.setFudongyk(String.format("%.2f", dYK));
                    /**
                     * 杠杆率
                     */
                    optionData.setMtruegangganlv("");
                    optionData.setMgangganlv("");
                    /**
                     * 图标与到期日期
                     */
                    optionData.setImage_two(R.drawable.pb_position_qi);
                    String mdueTime = "";
                    if (stockRecord.OptionRecord != null) {
                        mdueTime = PbViewTools.getStringByFieldID(stockRecord, 308);
                    }
                    optionData.setmDueTime(mdueTime);
                    // E.g. field 137 of 5 with 2 pending shows 3; 1 with 2 pending is clamped to
                    // 0.
                    int pendingQty = countPendingQty(code, marketCode, (int)PbSTD.StringToValue(jsonObject.getAsString("125")), false);
                    int iCangCha = (int)(PbSTD.StringToValue(jsonObject.getAsString("137"))) - pendingQty;
                    if (iCangCha < 0) {
                        iCangCha = 0;
                    }
                    /**
                     * 仓差
                     */
                    optionData.setMcangcha(PbSTD.IntToString((int)(PbSTD.StringToValue(PbSTD.IntToString(iCangCha)))));
                    String baoZJ = jsonObject.getAsString("152");
                    int diffDays = 0;
                    if (stockRecord.OptionRecord != null) {
                        diffDays = PbViewTools.getRemainingDays(stockRecord.OptionRecord.StrikeDate);
                    }
                    optionData.setDays(diffDays);
                    if (diffDays > 0) {
                        optionData.setMoldtime(String.format("剩余%d天", diffDays));
                    } else if (diffDays == 0) {
                        if (mmbz) {
                            optionData.setMoldtime("剩余0天");
                        } else {
                            optionData.setMoldtime("等待权利方行权");
                        }
                    } else {
                        optionData.setMoldtime("");
                    }
                    if (!bdbz) {
                        optionData.setBaoZJ(baoZJ);
                    } else {
                        optionData.setBaoZJ("");
                    }
                    // Same filter as the position list, so both tabs list the same contracts and
                    // differ in their icon and the quantity shown.
                    if (mmbz && fchicang > 0) {
                        abandonOptions.add(optionData);
                        abandonRawData.add(jsonObject);
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /* ---------- 局部刷新行情 ---------- */

    /**
     * 行情推送到达时刷新持仓列表中各项的盈亏。
     */
    public void refreshHoldQuotes() {
        // jsonArray caches underlying records fetched in this pass, so several options on one
        // underlying make one getBiaoDiData lookup and share its isbNewUpdated flag.
        ArrayList<PbStockRecord> jsonArray = new ArrayList<PbStockRecord>();
        // There is nothing to refresh until a build has added rows.
        if (holdOptions == null || holdOptions.isEmpty()) {
            return;
        }
        int length = holdOptions.size();
        for (int i = 0; i < length; i++) {
            PbOption optionData = holdOptions.get(i);
            if (optionData == null) {
                continue;
            }
            PbStockRecord stockRecord = new PbStockRecord();
            PbStockRecord biaoDiRecord = new PbStockRecord();
            PbHQDataManager hqDataManager = PbHQDataManager.getInstance();
            // The last argument is true here, where the builders pass false; this lookup's
            // isbNewUpdated flag decides whether the row changes.
            boolean bFind = hqDataManager.getHQData_QHQQ().getData(stockRecord, optionData.hqMarket, optionData.hqCode, true);
            if (bFind) {
                boolean bNewUpdated = stockRecord.HQRecord.isbNewUpdated();
                boolean bBiaoDiFind = false;
                PbStockRecord curBiaoDiRecord = null;
                boolean bBiaoDiNew = false;
                for (int j = 0, size = jsonArray.size(); j < size; j++) {
                    PbStockRecord item = jsonArray.get(j);
                    if (item.MarketID == optionData.targetHqMarket && item.ContractID.equalsIgnoreCase(optionData.targetHqCode)) {
                        bBiaoDiFind = true;
                        curBiaoDiRecord = item;
                        break;
                    }
                }
                if (bBiaoDiFind && curBiaoDiRecord != null) {
                    bBiaoDiNew = curBiaoDiRecord.HQRecord.isbNewUpdated();
                } else {
                    bBiaoDiFind = hqDataManager.getHQData_QHQQ().getBiaoDiData(biaoDiRecord, optionData.targetHqMarket, optionData.targetHqCode, true);
                    // A row whose underlying is not found is skipped and keeps its old values.
                    if (!bBiaoDiFind) {
                        continue;
                    }
                    bBiaoDiNew = biaoDiRecord.HQRecord.isbNewUpdated();
                    jsonArray.add(biaoDiRecord);
                    curBiaoDiRecord = biaoDiRecord;
                }
                // A row is redrawn when its own quote or its underlying's quote reports an update.
                if (bNewUpdated || bBiaoDiNew) {
                    optionData.setMlatestprice(PbViewTools.getStringByFieldID(stockRecord, 5));
                    /**
                     * 浮动盈亏
                     */
                    float fBiaoDiCurPrice = PbViewTools.getFloatByFieldID(5, curBiaoDiRecord);
                    float fExcPrice = stockRecord.OptionRecord.StrikePrice;
                    double dFudongyk = 0.0;;
                    int sMultiplier = stockRecord.Multiplier;
                    if (stockRecord.OptionRecord.OptionCP == 0) {
                        dFudongyk = (fBiaoDiCurPrice - fExcPrice);
                    } else if (stockRecord.OptionRecord.OptionCP == 1) {
                        dFudongyk = (fExcPrice - fBiaoDiCurPrice);
                    }
                    // This P/L multiplies by the quote record's Multiplier and the row's shown
                    // holding; e.g. a difference of 0.1, Multiplier 10000 and holding 3 give
                    // 3000.00.
                    dFudongyk = dFudongyk * sMultiplier * PbSTD.StringToValue(optionData.getMchicang().toString());
                    optionData.setFudongyk(String.format("%.2f", dFudongyk));
                    // Only this row's view is redrawn: nPos is its offset among visible children,
                    // e.g. first visible 4 and i of 6 give child 2. For a row off screen
                    // getChildAt returns null, which getView then receives as convertView.
                    int nFirstPos = holdListView.getFirstVisiblePosition();
                    int nPos = i - nFirstPos;
                    View view = holdListView.getChildAt(nPos);
                    holdAdapter.getView(i, view, holdListView);
                }
            }
        }
    }

    /**
     * 行情推送到达时刷新放弃行权列表中各项的盈亏。
     */
    public void refreshAbandonQuotes() {
        // Mirror of refreshHoldQuotes over abandonOptions and abandonListView, with the same
        // per-pass underlying cache, skip rules and redraw rule.
        ArrayList<PbStockRecord> jsonArray = new ArrayList<PbStockRecord>();
        if (abandonOptions == null || abandonOptions.isEmpty()) {
            return;
        }
        int length = abandonOptions.size();
        for (int i = 0; i < length; i++) {
            PbOption optionData = abandonOptions.get(i);
            if (optionData == null) {
                continue;
            }
            PbStockRecord stockRecord = new PbStockRecord();
            PbStockRecord biaoDiRecord = new PbStockRecord();
            PbHQDataManager hqDataManager = PbHQDataManager.getInstance();
            boolean bFind = hqDataManager.getHQData_QHQQ().getData(stockRecord, optionData.hqMarket, optionData.hqCode, true);
            if (bFind) {
                boolean bNewUpdated = stockRecord.HQRecord.isbNewUpdated();
                boolean bBiaoDiFind = false;
                PbStockRecord curBiaoDiRecord = null;
                boolean bBiaoDiNew = false;
                for (int j = 0, size = jsonArray.size(); j < size; j++) {
                    PbStockRecord item = jsonArray.get(j);
                    if (item.MarketID == optionData.targetHqMarket && item.ContractID.equalsIgnoreCase(optionData.targetHqCode)) {
                        bBiaoDiFind = true;
                        curBiaoDiRecord = item;
                        break;
                    }
                }
                if (bBiaoDiFind && curBiaoDiRecord != null) {
                    bBiaoDiNew = curBiaoDiRecord.HQRecord.isbNewUpdated();
                } else {
                    bBiaoDiFind = hqDataManager.getHQData_QHQQ().getBiaoDiData(biaoDiRecord, optionData.targetHqMarket, optionData.targetHqCode, true);
                    if (!bBiaoDiFind) {
                        continue;
                    }
                    bBiaoDiNew = biaoDiRecord.HQRecord.isbNewUpdated();
                    jsonArray.add(biaoDiRecord);
                    curBiaoDiRecord = biaoDiRecord;
                }
                if (bNewUpdated || bBiaoDiNew) {
                    optionData.setMlatestprice(PbViewTools.getStringByFieldID(stockRecord, 5));
                    /**
                     * 浮动盈亏
                     */
                    float fBiaoDiCurPrice = PbViewTools.getFloatByFieldID(5, curBiaoDiRecord);
                    float fExcPrice = stockRecord.OptionRecord.StrikePrice;
                    double dFudongyk = 0.0;;
                    int sMultiplier = stockRecord.Multiplier;
                    if (stockRecord.OptionRecord.OptionCP == 0) {
                        dFudongyk = (fBiaoDiCurPrice - fExcPrice);
                    } else if (stockRecord.OptionRecord.OptionCP == 1) {
                        dFudongyk = (fExcPrice - fBiaoDiCurPrice);
                    }
                    dFudongyk = dFudongyk * sMultiplier * PbSTD.StringToValue(optionData.getMchicang().toString());
                    optionData.setFudongyk(String.format("%.2f", dFudongyk));
                    int nFirstPos = abandonListView.getFirstVisiblePosition();
                    int nPos = i - nFirstPos;
                    View view = abandonListView.getChildAt(nPos);
                    abandonAdapter.getView(i, view, abandonListView);
                }
            }
        }
    }

    // =========================================================================
    // 未成交委托数量统计
    // =========================================================================

    /**
     * 查询委托列表，统计指定合约有效委托的未成交数量（委托数量 - 成交数量）。
     *
     * @param code         合约代码
     * @param marketCode   交易所代码
     * @param type         字段 125 的取值（备兑标志）
     * @param isBuyOrSell  {@code true}=统计字段 261 为 1 的委托；{@code false}=统计其余委托
     * @return 未成交数量合计
     */
    public synchronized int countPendingQty(String code, String marketCode, int type, boolean isBuyOrSell) {
        // Runs a synchronous 6103 query through WTRequestRe using PbJYDataManager's current cid;
        // the method is synchronized, so concurrent callers take turns.
        PbTradeRequestService tradeService = this.tradeService;
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        int count = 0;
        // The buffer starts at 500000 bytes.
        int length = 500000;
        JSONObject jsonObject = null;
        byte[] pbrequestData = new byte[length];
        // 缓冲区不足时按返回长度的两倍扩容后重试
        while (true) {
            if (length == 0) {
                break;
            }
            // A return of 0 ends the loop and the buffer is parsed. A positive return reallocates
            // at twice that size and asks again, e.g. 600000 gives a 1200000-byte buffer. A
            // negative return gives 0, since nothing has been counted yet.
            length = tradeService.WTRequestRe(cid, 6103, length, pbrequestData);
            if (length == 0) {
                break;
            } else if (length < 0) {
                return count;
            } else {
                length = length * 2;
                pbrequestData = new byte[length];
            }
        }
        try {
            // A parse failure is only printed; jsonObject stays null and the count stays 0.
            jsonObject = (JSONObject) JSONValue.parse(pbrequestData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonObject != null) {
            JSONArray array = (JSONArray) jsonObject.get("data");
            if (array != null) {
                int iSize = array.size();
                for (int i = 0; i < iSize; i++) {
                    JSONObject item = (JSONObject) array.get(i);
                    String weituoId = item.getAsString("156");
                    String valid = item.getAsString("117");
                    // Only entries whose field 117 equals "1" and whose field 156 passes
                    // isNotSpecialTradeType are counted.
                    if (String.valueOf('1').equalsIgnoreCase(valid) && PbDataTools.isNotSpecialTradeType(weituoId)) {
                        String optionCode = item.getAsString("63");
                        String marketCodeStr = item.getAsString("54");
                        String typeStr = item.getAsString("125");
                        int recordType = 0;
                        if (typeStr != null) {
                            try {
                                // An unparsable or absent field 125 leaves recordType at 0, so
                                // such entries match type 0.
                                recordType = Integer.valueOf(typeStr);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        boolean bFind = false;
                        // bFind records whether field 261 is 1; an entry counts only when that
                        // equals isBuyOrSell and code, market and type all match.
                        bFind = ((int)PbSTD.StringToValue(item.getAsString("261")) == 1) ? true : false;
                        if (code.equalsIgnoreCase(optionCode) && marketCode.equalsIgnoreCase(marketCodeStr) && bFind == isBuyOrSell) {
                            if (recordType == type) {
                                String volumeStr = item.getAsString("130");
                                String cjVolumeStr = item.getAsString("113");
                                // Each match adds field 130 minus field 113: entries (5, 2) and
                                // (3, 0) give 6. A negative difference lowers the total.
                                count = count + ((int)PbSTD.StringToValue(volumeStr) - (int)PbSTD.StringToValue(cjVolumeStr));
                            }
                        }
                    }
                }
            }
        }
        return count;
    }

    // =========================================================================
    // 加载行权委托列表
    // =========================================================================

    /**
     * 从 TradeData 缓存中加载行权委托列表到 {@link #entrustArray}。
     */
    public void loadEntrustList() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null) {
            // Replaces entrustArray with the account's GetFJYWT_XQWT array, which can be null;
            // showCancelDialog and the adapter then work from whatever this set.
            entrustArray = tradeData.GetFJYWT_XQWT();
        }
    }

    /* ---------- 自定义弹窗 ---------- */

    /**
     * 显示行权确认弹窗。
     *
     * @param position 持仓列表位置
     */
    public void showExerciseDialog(int position) {
        // Invalid positions return silently. selectedRecord must already be set by the row-click
        // listener, since its HQRecord and ContractName are read before the row is checked.
        if (holdOptions == null || holdOptions.isEmpty() || position < 0 || position >= holdOptions.size()) {
            return;
        }
        PbOption optionData = holdOptions.get(position);
        String num = "";
        String contractCode = selectedRecord.HQRecord.ContractID;
        int iMarket = (int)selectedRecord.HQRecord.MarketID;
        String strPos1 = selectedRecord.ContractName;
        if (optionData != null) {
            // The prefilled quantity is the row's shown field 137 value, or getWTSL when that is
            // empty; an empty result shows "--" in the text and leaves the edit box empty.
            num = optionData.getMcangcha().toString();
            if (num == null || num.isEmpty()) {
                num = optionData.getWTSL().toString();
            }
            strPos1 = optionData.getMname().toString();
        }
        String content = "";
        if (num == null || (num != null && num.isEmpty())) {
            content = "--";
            num = "";
        } else {
            content = num;
        }
        // The text is the row name, a newline, and the available quantity.
        content = String.format("%s\n可行权数量：%s", strPos1, content);
        if (holdDialog == null) {
            holdDialog = new PbAlertDialog(activity).build();
        }
        // reset clears the buttons and text from the last use of this shared dialog before it is
        // configured again.
        holdDialog.reset();
        holdDialog.setMessage(content);
        holdDialog.setEditText(num);
        holdDialog.setCanceledOnTouchOutside(false)
                .setPositiveButton("确认行权", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String exc = holdDialog.getEditText();
                        // The edit text is parsed as a float only for the check that it is above
                        // 0, and later as an int by StringToInt for the value estimate.
                        float fQty = PbSTD.StringToValue(exc);
                        if (fQty <= 0) {
                            new PbAlertDialog(activity).build()
                                    .setTitle("提示")
                                    .setMessage("行权数量不能为小于或等于0 ")
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // 确认
                                        }
                                    }).show();
                        } else {
                            // getMSSL holds the field 244 value set by buildHoldOptions and is
                            // passed as calcIntrinsicValue's multiplier.
                            int iPosition = optionData.getMSSL();
                            double dValue = calcIntrinsicValue(PbSTD.StringToInt(exc), iPosition);
                            boolean bShowDialog = false;
                            // Only a strictly negative estimate asks for confirmation; 0, which
                            // includes no underlying found, submits directly.
                            if (dValue < 0.0) {
                                bShowDialog = true;
                            }

                            if (bShowDialog) {
                                // E.g. underlying 2.9, strike 3.0, OptionCP 0, quantity 2 and
                                // multiplier 10000 give -2000.00 in this text.
                                String content = String.format("当前合约价值为%.2f小于0，若您行权会给您带来损失，是否继续行权？", dValue);
                                if (warningDialog != null) {
                                    warningDialog.dismiss();
                                } else {
                                    warningDialog = new PbAlertDialog(activity).build();
                                }
                                warningDialog.reset();
                                warningDialog.setTitle("提示")
                                        .setMessage(content)
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setPositiveButton("继续行权", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The raw edit text is submitted with FLAG_ONE, the
                                                // same call as the direct path below.
                                                requestExercise(exc, FLAG_ONE);
                                            }
                                        }).setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        /* 取消 */
                                    }
                                }).show();
                                return;
                            }
                            requestExercise(exc, FLAG_ONE);
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 取消 */
            }
        }).show();
    }

    /**
     * 显示放弃行权确认弹窗。
     *
     * @param position 放弃行权列表位置
     */
    public void showAbandonDialog(int position) {
        // Same guards and prefill rules as showExerciseDialog, over abandonOptions; selectedRecord
        // has to be set first.
        if (abandonOptions == null || abandonOptions.isEmpty() || position < 0 || position >= abandonOptions.size()) {
            return;
        }
        PbOption optionData = abandonOptions.get(position);
        String num = "";
        String contractCode = selectedRecord.HQRecord.ContractID;
        int iMarket = (int)selectedRecord.HQRecord.MarketID;
        String strPos1 = selectedRecord.ContractName;
        if (optionData != null) {
            num = optionData.getMcangcha().toString();
            if (num == null || num.isEmpty()) {
                num = optionData.getWTSL().toString();
            }
            strPos1 = optionData.getMname().toString();
        }
        String content = "";
        if (num == null || ((num != null && num.isEmpty()))) {
            content = "--";
            num = "";
        } else {
            content = num;
        }
        if (abandonDialog == null) {
            abandonDialog = new PbAlertDialog(activity).build();
        }
        abandonDialog.reset();
        //按交易所区分提示内容
        String marketCode = optionData.tradeMarket;
        // The row's trade market decides the flow: "DCE" shows a yes/no prompt with no quantity
        // box, while "CZCE" and every other market share the same quantity-input flow.
        if ("DCE".equalsIgnoreCase(marketCode)) {
            content = String.format("%s\n是否取消自动行权", strPos1);
            abandonDialog.setMessage(content);
            showDceAbandonConfirm(num);
        } else if ("CZCE".equalsIgnoreCase(marketCode)) {
            content = String.format("%s\n可放弃行权数量：%s", strPos1, content);
            abandonDialog.setMessage(content);
            abandonDialog.setEditText(num);
            showAbandonInput(content, num);
        } else {
            content = String.format("%s\n可放弃行权数量：%s", strPos1, content);
            abandonDialog.setMessage(content);
            abandonDialog.setEditText(num);
            showAbandonInput(content, num);
        }
    }

    /**
     * Yes sends requestExercise with quantity "0" and FLAG_ONE; no does nothing.
     */
    private void showDceAbandonConfirm(String num) {
        abandonDialog.setCanceledOnTouchOutside(false)
                .setPositiveButton("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestExercise("0", FLAG_ONE);
                    }
                }).setNegativeButton("否", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 否 */
            }
        }).show();
    }

    /**
     * Confirm casts the parsed edit text to int, truncating toward zero. 0 or less shows the
     * warning and sends nothing; otherwise that int goes out with FLAG_TWO.
     */
    private void showAbandonInput(String content, final String num) {
        abandonDialog.setCanceledOnTouchOutside(false)
                .setPositiveButton("确认放弃", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int exc = (int)PbSTD.StringToValue(abandonDialog.getEditText());
                        int abandonable = (int)PbSTD.StringToValue(num);
                        if (exc <= 0) {
                            if (warningDialog != null) {
                                warningDialog.dismiss();
                            } else {
                                warningDialog = new PbAlertDialog(activity).build();
                            }
                            warningDialog.reset();
                            warningDialog.setTitle("提示")
                                    .setMessage("放弃行权数量不能小于或等于0")
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // 确认
                                        }
                                    }).show();
                        } else {
                            requestExercise(String.valueOf(exc), FLAG_TWO);
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 取消 */
            }
        }).show();
    }


    /**
     * 6102 请求成功后的回调，默认为空实现。
     */
    private void onExerciseRefreshed() {
    }

    /**
     * 计算行权时的内在价值。
     * 用标的合约实时现价与行权价做差 × 行权数量 × 合约乘数，结果用于行权确认对话框展示。
     * <p>
     * 若未找到标的行情，则返回 0.0。
     *
     * @param quantity   用户输入的行权数量
     * @param multiplier 合约乘数
     * @return 内在价值金额，负数表示当前亏损
     */
    public double calcIntrinsicValue(int quantity, int multiplier) {
        // selectedRecord must be non-null. Without an OptionRecord or a found underlying, 0.0 is
        // returned.
        double result = 0.0;
        // 查询标的合约实时行情
        PbStockRecord biaoDiRecord = new PbStockRecord();
        boolean bFind = false;
        if (this.selectedRecord.OptionRecord != null) {
            bFind = PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(biaoDiRecord, this.selectedRecord.OptionRecord.StockMarket, this.selectedRecord.OptionRecord.StockCode);
        }
        if (bFind) {
            float fBiaoDiCurPrice = PbViewTools.getFloatByFieldID(5, biaoDiRecord);
            float fExcPrice = selectedRecord.OptionRecord.StrikePrice;
            if (selectedRecord.OptionRecord.OptionCP == 0) {
                result = (fBiaoDiCurPrice - fExcPrice);
            } else if (selectedRecord.OptionRecord.OptionCP == 1) {
                result = (fExcPrice - fBiaoDiCurPrice);
            }
            // E.g. a difference of 0.1 with multiplier 10000 and quantity 3 gives 3000.0; OptionCP
            // other than 0 or 1 leaves the difference at 0.
            result = result * multiplier * quantity;
        }
        return result;
    }

    /**
     * 处理 Tab 选择变化。
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids other than the three tab buttons are ignored.
        switch (checkedId) {
            case R.id.rb_xqcc:
                switchTab(TAB_POSITION);
                break;
            case R.id.rb_fqxq:
                switchTab(TAB_ABANDON);
                break;
            case R.id.rb_xqwt:
                switchTab(TAB_ENTRUST);
                break;
            default:
                break;
        }
    }

    /**
     * 切换到指定 Tab，更新表头可见性、列表可见性并刷新数据。
     *
     * @param tab 目标 Tab 索引
     */
    private void switchTab(int tab) {
        switch (tab) {
            case TAB_POSITION:
                // Reselecting the tab already shown does nothing. currentTab is set before the
                // refresh because refreshList and updateEntrustList branch on it.
                if (currentTab != tab) {
                    startPageMonitor();
                    updateTabIcons(TAB_POSITION);
                    currentTab = tab;
                    holdHeader.setVisibility(View.VISIBLE);
                    entrustHeader.setVisibility(View.GONE);
                    holdListView.setVisibility(View.VISIBLE);
                    abandonListView.setVisibility(View.GONE);
                    entrustListView.setVisibility(View.GONE);
                    refreshList(true);
                }
                break;
            // The abandon tab keeps the position header visible and swaps only the lists.
            case TAB_ABANDON:
                if (currentTab != tab) {
                    startPageMonitor();
                    updateTabIcons(TAB_ABANDON);
                    currentTab = tab;
                    holdHeader.setVisibility(View.VISIBLE);
                    entrustHeader.setVisibility(View.GONE);
                    holdListView.setVisibility(View.GONE);
                    abandonListView.setVisibility(View.VISIBLE);
                    entrustListView.setVisibility(View.GONE);
                    refreshList(true);
                }
                break;
            case TAB_ENTRUST:
                // The entrust tab calls the resetAbandonQuery hook where the other tabs call
                // startPageMonitor; both hooks are empty here.
                if (currentTab != tab) {
                    resetAbandonQuery();
                    updateTabIcons(TAB_ENTRUST);
                    currentTab = tab;
                    holdHeader.setVisibility(View.GONE);
                    entrustHeader.setVisibility(View.VISIBLE);
                    holdListView.setVisibility(View.GONE);
                    abandonListView.setVisibility(View.GONE);
                    entrustListView.setVisibility(View.VISIBLE);
                    updateEntrustList();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 切换 Tab 时更新 RadioButton 的底部指示条，仅选中项显示。
     */
    private void updateTabIcons(int checkedIndex) {
        // Takes the group's first three children as the position, abandon and entrust RadioButtons
        // in that order. Only the selected one gets a bottom bar, and the abandon button uses the
        // long bar.
        RadioButton rbXQCC = (RadioButton) tabGroup.getChildAt(0);
        RadioButton rbFQXQ = (RadioButton) tabGroup.getChildAt(1);
        RadioButton rbXQWT = (RadioButton) tabGroup.getChildAt(2);
        switch (checkedIndex) {
            case 0:
                rbXQCC.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.pb_xingquan_selected_shortbar);
                rbFQXQ.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                rbXQWT.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 1:
                rbXQCC.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                rbFQXQ.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.pb_xingquan_selected_long_bar);
                rbXQWT.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 2:
                rbXQCC.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                rbFQXQ.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                rbXQWT.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.pb_xingquan_selected_shortbar);
                break;
            default:
                break;
        }
    }

    /* ==== loading ==== */

    /**
     * 显示带超时保护的 Loading 对话框。
     */
    protected void showLoadingWithTimeout() {
        // dismissLoading closes and nulls a dialog that is showing, so a new Dialog is then built
        // on the activity from PbActivityStack; a hidden one that still exists is reused.
        dismissLoading();
        // Cleared here so that only a 6100 or 6101 reply handled after this call marks the request
        // as answered.
        queryReturned = false;
        if (loadingDialog == null) {
            loadingDialog = new Dialog(PbActivityStack.getInstance().getCurrentActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();

        // 启动超时计时器：超过 PbGlobalData.getInstance().getWtTimeout() 秒未收到查询回调则视为超时
        if (timeoutTimer != null) {
            // A previous timeout is cancelled so only the latest request can report an error.
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
        timeoutTimer = new Timer();
        // Fires after getWtTimeout() seconds, e.g. 10 gives 10000 ms, then posts a runnable 500 ms
        // later, about 10.5 s in all. That runnable exits if the activity is gone, closes the
        // loading dialog, and sends a connect error with code -1 only when queryReturned is still
        // false.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (tradeHandler != null) {
                    tradeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                                return;
                            }
                            dismissLoading();
                            if (!queryReturned) {
                                tradeHandler.sendTradeConnectError(-1, moduleId, reservId, PbJYDataManager.getInstance().getCurrentTradeData().cid);
                            }
                        }
                    }, 500L);
                }
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    /**
     * 关闭 Loading 对话框。
     */
    protected void dismissLoading() {
        // Nulling the field makes the next showLoadingWithTimeout build a new Dialog; one that
        // exists but is not showing is left as it is.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
