/*
 * Shows a quote detail page for one contract (stockRecord) together with a second record,
 * optionRecord, which is looked up from stockRecord.OptionRecord. The page has a header of quote
 * values, a chart area and a lower panel. The chart area flips between a gain/loss view, a one-day
 * or five-day trend line and K-line charts of several periods, and the lower panel shows deal
 * ticks, an order book or news. User actions and lifecycle calls go through showViewType and
 * initData, which send trend, tick, history and subscription queries through the PbHQService
 * module and keep the returned request numbers in requestIds. Replies and pushed quote updates
 * arrive as messages on handler9, which matches them against requestIds and the function number,
 * parses them into lists obtained from PbGlobalData, and refreshes the views. Between replies,
 * pushed updates extend those lists in place through the append and update methods, and the
 * current viewType decides which list and which method apply.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbDetailBottomMenuItem;
import com.galrero.pbmobile.customui.PbDetailBottomMenuWindow;
import com.galrero.pbmobile.customui.PbGainLossView;
import com.galrero.pbmobile.customui.PbKLineView;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbQhDetailNewsView;
import com.galrero.pbmobile.customui.PbQqPanKouView;
import com.galrero.pbmobile.customui.PbScrollView;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbKDateTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQiQuanDetailFragment extends PbBaseFragment implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, PbStartupDataQuery.AllHQQueryReturnInterface, PbDetailBottomMenuWindow.BottomMenuClickCallback {
    /**
     * Static, so the touch state is shared by all instances of this fragment. onTouch and
     * PbGestureListener move it between NONE, TOUCH_SCROLL, TOUCH_ZOOM and TOUCH_LONG_PRESS, and
     * ACTION_UP returns it to NONE.
     */
    public static int touchMode;
    public static final int TOUCH_ZOOM = 1;
    public static final int TOUCH_LONG_PRESS = 2;
    public static final int TOUCH_SCROLL = 3;
    private static final String TAG = "PbQiQuanDetailFragment";
    /**
     * Bit flags OR-ed into loadedFlags: the K-line reply sets 1 and the trend reply sets 16, so
     * both together give 17.
     */
    private static final int FLAG_KLINE_READY = 1; // K线数据
    private static final int FLAG_TREND_READY = 16; // 分时数据
    /**
     * For the minute-period views 6 to 13, pushed updates extend the K-line list only when
     * loadedFlags equals this value. queryKLineHistory sets loadedFlags back to 0 before each new
     * history request.
     */
    private static final int FLAG_ALL_READY = FLAG_TREND_READY | FLAG_KLINE_READY;
    private static final int VIEW_TYPE_NONE = 0;
    private static final int VIEW_TYPE_FIRST = 1;
    private static final int VIEW_TYPE_SECOND = 2;
    protected static final int NONE = -1;
    /**
     * The bottom menu is configured by these three parallel arrays. With one entry labelled "删自选"
     * and code 100, initBottomButtons, initData and onClick take the single-item path, where the
     * self-stock button deletes directly instead of opening PbDetailBottomMenuWindow.
     */
    private static final String[] MENU_LABELS = {"删自选"};
    private static final int[] MENU_CODES = {100};
    private static final int[] MENU_ICONS = {R.drawable.pb_detail_button_delete_btn};

    private View rootView;
    private PbOnStockDetailFragmentListener detailListener;
    private PbSystemBarEngine systemBarEngine;

    private PbModuleObject moduleHQ;
    private PbModuleObject moduleSelfStock;
    /**
     * Both ids are set to 801203 in initModulesAndData and passed as the first two arguments of
     * each PbHQService and PbSelfStockManager call made here.
     */
    private int subscribeRequestId;
    private int queryRequestId;
    /**
     * Readiness bits for the minute-period views; see FLAG_ALL_READY. appendedBarCount below
     * counts today's bars at the end of the current K-line list. updateMinuteKLine and
     * updateBaseMinuteKLine compare it with a bar index derived from the minutes since open to
     * decide whether to update the last bar or append new ones.
     */
    private int loadedFlags = 0;
    // 本次追加的K线根数
    private int appendedBarCount = 0;

    private GestureDetector gestureDetector;  //手势识别器
    private int viewType = 1;
    /**
     * panelType records which lower panel switchNewsPanel was last asked for, while panelMode
     * changes only when switchPanel actually swaps the flipper content. handler9 and initData test
     * panelMode to decide whether mxView, panKouView or qhNewsView needs new data.
     */
    private int panelType = 0; // 0--明细 1--盘口 2--新闻
    private int panelMode = 0; // 0--明细 1--盘口 2--新闻
    /**
     * Latest request number per query kind, compared with the requestNO of replies in handler9.
     * Slot 0 is the day trend, 1 the subscription, 2 history (of stockRecord, or of the
     * OptionRecord contract for viewType 14), 3 ticks, 4 the OptionRecord trend or extra history
     * (told apart by function number 11 or 13), and 5 earlier days for the five-day view. A reply
     * whose number no longer matches its slot misses every branch of the dispatch.
     */
    public int[] requestIds;

    /**
     * trendList holds the current day's trend records as parsed. trendDayList holds the same
     * records, but with index 0 folded into a copied index 1, and is the source for turning the
     * day into K-line bars.
     */
    private ArrayList<PbTrendRecord> trendList;
    private ArrayList<PbTrendRecord> trendDayList;
    /**
     * Used by viewType 20. Index 0 is the current day, and each later list is an earlier day
     * appended by a requestIds[5] reply; requests stop once five lists are held.
     */
    private ArrayList<ArrayList<PbTrendRecord>> trendFiveDayLists;
    // 标的分时
    private ArrayList<PbTrendRecord> stockTrendList;

    //K线数据
    private ArrayList<PbKLineRecord> kLineDayList;
    /**
     * Week and month bars have their own shared lists, updated from pushes by updateWeekKLine and
     * updateMonthKLine.
     */
    private ArrayList<PbKLineRecord> kLineWeekList;
    private ArrayList<PbKLineRecord> kLineMonthList;
    private ArrayList<PbKLineRecord> kLineMinuteList;
    /**
     * Bars built from today's trend by aggregateTrendBy; rebuildKLineByPeriod appends them after
     * the merged history in kLineMinuteList.
     */
    private ArrayList<PbKLineRecord> kLineAggregateList;
    //成交明细
    private ArrayList<PbDealRecord> dealList;

    private PbGlobalData globalData;
    private PbStockRecord stockRecord;
    /**
     * Filled from stockRecord.OptionRecord's market and code through searchBiaoDi and
     * getBiaoDiData. It is passed alongside stockRecord to the header, gain/loss, trend and
     * order-book views, and viewType 14 charts it directly.
     */
    private PbStockRecord optionRecord;

    private PbGainLossView gainLossView;
    private PbTrendLineView trendLineView;
    private PbKLineView kLineView;

    private boolean isSelfStock;
    /**
     * Toggled by the img_detail_qq_xiala click; true means middleDropView is hidden.
     */
    private boolean middleTabsCollapsed = false;

    /**
     * the top quote pannel
     */
    private View middleTabsView;
    private View biaoDiItemView;
    private PbAutoScaleTextView nowPriceText;
    private PbAutoScaleTextView changeText;
    private PbAutoScaleTextView changePercentText;

    private TextView spareNameText;
    private TextView spareLabelText;
    private TextView cclNameText;
    private TextView lowNameText;
    private PbAutoScaleTextView lowValueText;
    private TextView totalVolumeNameText;
    private PbAutoScaleTextView totalVolumeValueText;
    private TextView currentVolumeNameText;
    private PbAutoScaleTextView currentVolumeValueText;
    private TextView biaoDiNameText;
    private PbAutoScaleTextView spareValueText;
    private PbAutoScaleTextView spareScaleText;
    private PbAutoScaleTextView biaoDiNameValueText;
    private PbAutoScaleTextView biaoDiChangeText;
    private PbAutoScaleTextView biaoDiChangePercentText;
    private PbAutoScaleTextView expiryText;

    private ImageView expandImage;

    /**
     * the dropdown quote pannel
     */
    private View middleDropView;

    private TextView yinboNameText;
    private TextView xushiNameText;
    private TextView cclNameTextSecond;
    private TextView cangchaNameText;
    private TextView yijiaNameText;

    private TextView yinboValueText;
    private TextView xushiValueText;
    private TextView cclValueText;
    private TextView cangchaValueText;
    private TextView yijiaValueText;

    //button
    private Button buyButton;
    private Button sellButton;
    private Button addSelfButton;
    private Button tradeButton;

    /**
     * the main chart container
     */
    private RelativeLayout fenshiLayout;
    // radios
    private RadioButton ykfxRadio;
    private RadioButton fenshiRadio;
    private RadioButton fiveDayRadio;
    private RadioButton rixianRadio;
    private RadioButton biaoDiRadio;
    // the dynamic content place holder
    private FrameLayout chartFrame;
    // animation-supported view flipper
    private ViewFlipper chartFlipper;

    private RelativeLayout gainLossBottomLayout;

    // views for news panel
    private View newsLayout;
    private View bottomLayout;
    private PbScrollView scrollView;

    // radio and flipper
    private RadioGroup newsRadioGroup;
    private ViewFlipper newsFlipper;

    private ListView newsListView;
    public PbQqPanKouView panKouView;
    private PbQhMxView mxView;
    private PbQhDetailNewsView qhNewsView;
    // news views
    private PbNewsReportAdapter newsAdapter;
    private RelativeLayout noticeLayout;

    private RelativeLayout hintLayout;
    private View detailLayout;
    /**
     * Last height seen for detailLayout. The layout listener recomputes the chart height only when
     * this changes, and switchChartView sets it to 0 so the next layout pass recomputes after a
     * view swap.
     */
    private int lastDetailHeight;

    public RadioGroup trendKlineGroup;

    /**
     * Height of gainLossView, captured when leaving viewType 1 or on the first layout change
     * inside it. It is restored to the chart flipper while viewType 1 is shown and its bottom list
     * has a height.
     */
    private int savedChartHeight;
    private ArrayList<PbCJListData> dealFilterList;

    private PointF firstPoint;
    private PointF secondPoint;
    private float pinchStartDistance;
    private float pinchDistance;

    private ArrayList<PbNews> newsItems;
    public ArrayList<PbNews> newsList;

    private PbDetailBottomMenuWindow bottomMenuWindow;
    private ArrayList<PbDetailBottomMenuItem> bottomMenuItems;
    private int bottomMenuCount;
    private PbMoreKLinePopWindow moreKLinePopWindow;
    private PbKLinePopWindowAdapter kLinePopAdapter;
    /**
     * Labels of the more-periods popup. Position i puts periodLabels[i] on biaoDiRadio and opens
     * view type periodValues[i], so "1分钟" maps to 6 and "240分钟" to 13.
     */
    String[] periodLabels = {
            "1分钟", "3分钟", "5分钟",
            "15分钟", "30分钟", "60分钟", "120分钟", "240分钟"};
    int[] periodValues = {6, 7, 8, 9, 10, 11, 12, 13};
    /**
     * pageSize feeds only dealFilterCount here.
     */
    int pageSize = 20;
    /**
     * Number of deal rows asked from getFilterDealList: 20 - 1 = 19.
     */
    int dealFilterCount = pageSize - 1;

    /**
     * Handles three message kinds: -1 from requestNews when news arrived, 1000 for query replies
     * and 1002 for pushed updates. When preHandleMessage returns false, the message is dropped
     * before the switch.
     */
    PbHandler handler9 = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (!preHandleMessage(msg)) {
                return;
            }
            switch (msg.what) {
                // Sent by requestNews after newsItems was refilled; the list is handed over only
                // if the news panel (panelMode 2) is current.
                case -1: {
                    if (panelMode == 2) {
                        qhNewsView.setNewsList(newsItems);
                    }
                }
                break;
                // Query replies. A quick-trade order reply is handled first. Then one branch is
                // chosen by which requestIds slot matches requestNO and by functionNO (11 trend,
                // 12 ticks, 13 K-line, per the branch comments). Finally the reply is reported to
                // PbStartupDataQuery.
                case 1000: {
                    Bundle reciverdata = msg.getData();

                    if (reciverdata != null) {
                        int requestNO = reciverdata.getInt("requestNO");
                        int functionNO = reciverdata.getInt("functionNO");
                        Long errorCode = reciverdata.getLong("errorCode");
                        JSONObject jsData = (JSONObject) reciverdata.getSerializable("jData");

                        // 判断是否是快速交易登录后的委托回包
                        if (jsData != null && !jsData.isEmpty() && functionNO == PbJYDataManager.FUNC_WT && PbQuickTradeManager.getInstance().hasRequest(requestNO)) {
                            // A null item ends handling through the break below, which leaves the
                            // switch, so the chart branches and the PbStartupDataQuery report are
                            // skipped for this message.
                            PbRequestItem requestItem = PbQuickTradeManager.getInstance().removeRequestItem(requestNO);
                            if (requestItem == null) {
                                break;
                            }

                            String strLoginType = requestItem.mLoginType;
                            // 委托失败，提示委托返回信息
                            if (errorCode < 0) {
                                // On a negative errorCode, the text under key "2" of the reply is
                                // shown in a non-cancelable dialog whose button only closes it.
                                String strError = jsData.getAsString("2");
                                PbAlertDialog dialog = new PbAlertDialog(activity);
                                dialog.build().setTitle("委托").setMessage(strError).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                            } else {
                                // 委托发送
                                String mWeituoNum = "";
                                // On success, the order number is read from the first element of
                                // "data" and stays empty if that array is missing or empty. It is
                                // handed, together with the login type, to
                                // PbAutoCancelTransactionManager, which schedules a cancel using
                                // pageId.
                                JSONArray jsVec = (JSONArray) jsData.get("data");
                                if (jsVec != null && jsVec.size() > 0) {
                                    JSONObject object = (JSONObject) jsVec.get(0);
                                    if (object != null) {
                                        mWeituoNum = object.getAsString("65");
                                    }
                                }
                                Toast toast = Toast.makeText(activity, "委托已发送", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                // 记录委托号，交给自动撤单管理
                                PbEntrustNum num = new PbEntrustNum();
                                num.entrustNo = mWeituoNum;
                                num.time = 0;
                                num.contractCode = strLoginType;
                                PbAutoCancelTransactionManager.getInstance().setRequestParams(pageId, pageId).scheduleCancel(num);
                            }
                        }
                        // Day-trend reply: trendList is replaced and trendDayList rebuilt.
                        // viewType then decides whether the trend chart redraws, the five-day set
                        // restarts from today, or the day is turned into K-line bars for a
                        // minute-period view.
                        if (requestIds[0] == requestNO && functionNO == 11) { // 处理分时数据

                            ArrayList<PbTrendRecord> newTrendList = PbHQDataManager.getInstance().parseHQTrendData(jsData, stockRecord);
                            if (newTrendList != null) {
                                trendList.clear();
                                trendList.addAll(newTrendList);
                                trendDayList.clear();
                                trendDayList.addAll(newTrendList);

                                // Folds the first trend record into the second, so conversions
                                // that start at index 1 still count its volume, amount and price
                                // range; e.g. volumes 30 and 12 give 42 in the copy. The copy
                                // replaces index 1 in trendDayList only, so the record object
                                // shared with trendList keeps its own values.
                                if (trendDayList.size() > 1) {
                                    PbTrendRecord trendRecord = trendDayList.get(0);
                                    PbTrendRecord trendRecord1 = new PbTrendRecord();
                                    trendRecord1.Copy(trendDayList.get(1));
                                    trendDayList.set(1, trendRecord1);

                                    trendRecord1.open = trendRecord.open;
                                    trendRecord1.high = Math.max(trendRecord.high, trendRecord1.high);
                                    trendRecord1.low = Math.min(trendRecord.low, trendRecord1.low);
                                    trendRecord1.volume = (long) (trendRecord.volume + trendRecord1.volume);
                                    trendRecord1.amount = (long) (trendRecord.amount + trendRecord1.amount);
                                }
                            }
                            if (viewType == 2) {
                                trendLineView.setStockData(stockRecord, optionRecord);
                                trendLineView.refreshDefault();
                            } else if (viewType == 20) {
                                // Restarts the five-day set. Today's records are copied into a
                                // fresh list at index 0, and queryPreviousTrendDay asks for an
                                // earlier day based on that list's first date; the reply arrives
                                // in the requestIds[5] branch.
                                trendFiveDayLists.clear();
                                ArrayList<PbTrendRecord> fiveDayList = new ArrayList<>(trendList.size());
                                fiveDayList.addAll(trendList);
                                trendFiveDayLists.add(fiveDayList);
                                queryPreviousTrendDay();
                                trendLineView.setStockData(stockRecord, optionRecord);
                                trendLineView.refreshDefault();
                            } else {
                                // Runs after the history reply has triggered queryTrend. Views 6,
                                // 8 and 11 append today's bars into kLineDayList, while 7, 9, 10,
                                // 12 and 13 build kLineAggregateList and rebuild kLineMinuteList;
                                // e.g. viewType 9 groups 15 trend records and merges history with
                                // period 6. The trend bit then completes loadedFlags.
                                if (viewType == 6) {
                                    appendTrendAsDayKLine();
                                    loadedFlags |= FLAG_TREND_READY;
                                } else if (viewType == 8) {
                                    aggregateTrendBy5();
                                    loadedFlags |= FLAG_TREND_READY;
                                } else if (viewType == 11) {
                                    aggregateTrendBy60();
                                    loadedFlags |= FLAG_TREND_READY;
                                } else if (viewType == 7) {
                                    aggregateTrendBy(3);
                                    rebuildKLineByPeriod(8);
                                    loadedFlags |= FLAG_TREND_READY;
                                } else if (viewType == 9) {
                                    aggregateTrendBy(15);
                                    rebuildKLineByPeriod(6);
                                    loadedFlags |= FLAG_TREND_READY;
                                } else if (viewType == 10) {
                                    aggregateTrendBy(30);
                                    rebuildKLineByPeriod(9);
                                    loadedFlags |= FLAG_TREND_READY;
                                } else if (viewType == 12) {
                                    aggregateTrendBy(120);
                                    rebuildKLineByPeriod(11);
                                    loadedFlags |= FLAG_TREND_READY;
                                } else if (viewType == 13) {
                                    aggregateTrendBy(240);
                                    rebuildKLineByPeriod(10);
                                    loadedFlags |= FLAG_TREND_READY;
                                }
                                // For any viewType other than 2 and 20, the chart reloads here,
                                // even before the K-line reply has set its bit.
                                if (kLineView != null) {
                                    kLineView.resetParam(false);
                                    kLineView.setStockRecord(stockRecord);
                                    kLineView.refreshData();
                                }
                            }

                        } else if (requestIds[5] == requestNO && functionNO == 11) { // 五日分时
                            // Earlier-day replies are used only while the five-day view is shown.
                            // A null parse still adds an empty list, after which
                            // queryPreviousTrendDay finds no date to ask from and sends nothing.
                            if (viewType == 20) {
                                ArrayList<PbTrendRecord> newTrendList = PbHQDataManager.getInstance().parseHQTrendData(jsData, stockRecord);
                                if (newTrendList == null) {
                                    newTrendList = new ArrayList<>();
                                }
                                trendFiveDayLists.add(newTrendList);
                                if (trendFiveDayLists.size() < 5) {
                                    queryPreviousTrendDay();
                                }
                                trendLineView.setStockData(stockRecord, optionRecord);
                                trendLineView.refreshDefault();
                            }
                        } else if (requestIds[2] == requestNO && functionNO == 13) { // 处理K线数据
                            // Trend and gain/loss views ignore K-line replies; the break also
                            // skips the PbStartupDataQuery report at the end.
                            if ((viewType == 2)
                                    || (viewType == 1)
                                    || (viewType == 20)) {
                                break;
                            }
                            PbLog.e(TAG, "mViewType" + viewType);
                            ArrayList<PbKLineRecord> newKLineList = PbHQDataManager.getInstance()
                                    .parseHQKLineData(jsData);
                            if (newKLineList != null) {
                                kLineDayList.clear();
                                kLineDayList.addAll(newKLineList);
                            }

                            // The K-line bit is set even when parsing returned null. Minute-period
                            // views then fetch today's trend with queryTrend, while 3, 4, 5 and 14
                            // extend their list at once from the current quote.
                            loadedFlags |= FLAG_KLINE_READY;

                            if (viewType == 6) {
                                queryTrend();
                            } else if (viewType == 8) {
                                queryTrend();
                            } else if (viewType == 11) {
                                queryTrend();
                            } else if (viewType == 14) {
                                updateSmallPeriodKLine(optionRecord, true, kLineDayList);
                            } else if (viewType == 3) {
                                updateSmallPeriodKLine(stockRecord, true, kLineDayList);
                            } else if (viewType == 4) {
                                if (newKLineList != null) {
                                    kLineWeekList.clear();
                                    kLineWeekList.addAll(newKLineList);
                                }
                                updateWeekKLine(stockRecord, true, kLineWeekList);
                            } else if (viewType == 5) {
                                if (newKLineList != null) {
                                    kLineMonthList.clear();
                                    kLineMonthList.addAll(newKLineList);
                                }
                                updateMonthKLine(stockRecord, true, kLineMonthList);
                            } else if (viewType == 7
                                    || viewType == 9
                                    || viewType == 10
                                    || viewType == 12
                                    || viewType == 13) {
                                queryTrend();
                            }

                            // Redraws now if both bits are set or the view needs no trend data.
                            // For a minute-period view, the first K-line reply leaves loadedFlags
                            // at 1, so the redraw waits for the trend reply.
                            if ((((loadedFlags & FLAG_ALL_READY) == FLAG_ALL_READY)
                                    || (viewType == 3)
                                    || (viewType == 4)
                                    || (viewType == 5)
                                    || (viewType == 14)) && kLineView != null) {
                                if (viewType == 14) {
                                    kLineView.resetParam(false);
                                    kLineView.setStockRecord(optionRecord);
                                    kLineView.refreshData();
                                } else {
                                    kLineView.resetParam(false);
                                    kLineView.setStockRecord(stockRecord);
                                    kLineView.refreshData();
                                }
                            }

                        } else if (requestIds[3] == requestNO && functionNO == 12) { // 处理成交明细数据
                            // Tick reply replaces dealList. When the detail panel (panelMode 0) is
                            // current, getFilterDealList reduces it to dealFilterCount rows for
                            // mxView.
                            ArrayList<PbDealRecord> newDealList = PbHQDataManager.getInstance().parseHQDetailData(jsData);

                            if (newDealList != null) {
                                dealList.clear();
                                dealList.addAll(newDealList);
                            }

                            if (viewType == 2) {
                                trendLineView.refreshDefault();
                            }

                            if (panelMode == 0) {
                                ArrayList<PbCJListData> newDealFilterList = PbHQDataManager.getInstance().getFilterDealList(stockRecord, dealList, dealFilterCount);
                                if (newDealFilterList != null) {
                                    dealFilterList.clear();
                                    dealFilterList.addAll(newDealFilterList);
                                }
                                mxView.setData(dealFilterList);
                            }
                        } else if (requestIds[4] == requestNO && functionNO == 11) { // 处理标的分时
                            // Trend of the OptionRecord contract, parsed against optionRecord into
                            // stockTrendList; only viewType 2 redraws with it.
                            ArrayList<PbTrendRecord> newTrendList = PbHQDataManager.getInstance().parseHQTrendData(jsData, optionRecord);

                            if (newTrendList != null) {
                                stockTrendList.clear();
                                stockTrendList.addAll(newTrendList);
                            }
                            if (viewType == 2) {
                                trendLineView.refreshDefault();
                            }
                        } else if (requestIds[4] == requestNO && functionNO == 13) { // 处理补充的历史K线
                            // Extra history requested by requestMoreHistory. applyKLineData puts
                            // the older bars in front of the list for the current viewType, the
                            // chart is marked as no longer at its data start, and klineNeedsReload
                            // permits the next request when the user reaches the start again.
                            if (viewType == 2) {
                                break;
                            }
                            ArrayList<PbKLineRecord> newKLineList = PbHQDataManager.getInstance()
                                    .parseHQKLineData(jsData);

                            applyKLineData(newKLineList);
                            if (kLineView != null) {
                                kLineView.refreshData();
                                kLineView.mAtDataStart = false;
                                klineNeedsReload = true;
                            }
                        }
                        // Passes this fragment, which implements AllHQQueryReturnInterface, so
                        // that PbStartupDataQuery can call back onAllHQQueryReturn.
                        PbStartupDataQuery.getInstance().checkAllHQQueryReturn(PbQiQuanDetailFragment.this);
                    }
                }
                break;
                // Pushed updates. Function 17 reruns initData and 56005 hands a popup to the
                // activity. Any other function refreshes stockRecord and then optionRecord from
                // PbHQDataManager's data and updates whatever matches viewType.
                case 1002: {
                    Bundle reciverdata = msg.getData();
                    if (reciverdata != null) {
                        int functionNo = reciverdata.getInt("functionNO");
                        if (functionNo == 17) {
                            initData();
                            break;
                        }
                        int reservId = reciverdata.getInt("reservId");

                        if (functionNo == 56005) {
                            JSONObject jData = (JSONObject) reciverdata.get("jData");
                            PbBaseActivity baseAct = (PbBaseActivity) activity;
                            baseAct.processPopWindow(jData, reservId);
                            break;
                        }
                        PbStockRecord tempStockRecord = new PbStockRecord();
                        // Reads into a temporary record; stockRecord is overwritten only when
                        // getData succeeds, and the temporary record is what the append methods
                        // below receive.
                        boolean bGetHQData = PbHQDataManager.getInstance().getHQData_QQ().getData(tempStockRecord, stockRecord.MarketID, stockRecord.ContractID, false);
                        if (bGetHQData) {
                            stockRecord.copyData(tempStockRecord);
                            refreshHeader();
                            if (detailListener != null) {
                                detailListener.updateStockData(stockRecord);
                            }

                            // Grows dealList by one entry for a push that raised total volume or
                            // changed the price; see appendDealFromUpdate.
                            appendDealFromUpdate(tempStockRecord, true);
                            boolean updateKLine = true;
                            // 修改现有分时或者K线数据
                            if (viewType == 1) {
                                if (gainLossView != null) {
                                    gainLossView.updateRecords(stockRecord, optionRecord);
                                }
                            } else if (viewType == 2) {
                                if (trendLineView != null) {
                                    appendTrendPoint(tempStockRecord, true);
                                    appendDealFromLatest(tempStockRecord, true);
                                    trendLineView.setStockData(stockRecord, optionRecord);
                                    trendLineView.refreshDefault();
                                }
                            } else if (viewType == 20) {
                                if (trendLineView != null) {
                                    appendTrendPoint(tempStockRecord, true);
                                    appendDealFromLatest(tempStockRecord, true);

                                    // Keeps index 0 of the five-day set in step with trendList by
                                    // replacing it with a fresh copy after the new point was
                                    // appended.
                                    if (trendFiveDayLists != null && trendFiveDayLists.size() > 0) {
                                        ArrayList<PbTrendRecord> trendRecords = new ArrayList<>(trendList.size());
                                        trendRecords.addAll(trendList);
                                        trendFiveDayLists.remove(0);
                                        trendFiveDayLists.add(0, trendRecords);
                                    }
                                    trendLineView.setStockData(stockRecord, optionRecord);
                                    trendLineView.refreshDefault();
                                }
                            } else {
                                if (viewType == 3) {
                                    updateSmallPeriodKLine(stockRecord, true, kLineDayList);
                                } else if (viewType == 14) {
                                    updateSmallPeriodKLine(optionRecord, true, kLineDayList);
                                } else if (viewType == 3) {
                                    appendIntradayPoint(optionRecord, true);
                                } else if (viewType == 4) {
                                    updateWeekKLine(stockRecord, true, kLineWeekList);
                                } else if (viewType == 5) {
                                    // Minute-period views: 6, 8 and 11 update kLineDayList with
                                    // updateBaseMinuteKLine, and the rest (7, 9, 10, 12, 13)
                                    // update kLineMinuteList with updateMinuteKLine. Both wait
                                    // until loadedFlags equals FLAG_ALL_READY.
                                    updateMonthKLine(stockRecord, true, kLineMonthList);
                                } else if (viewType != 7
                                        && viewType != 9
                                        && viewType != 10
                                        && viewType != 12
                                        && viewType != 13) {
                                    if (viewType == 6
                                            || viewType == 8
                                            || viewType == 11) {
                                        if (loadedFlags == FLAG_ALL_READY) {
                                            updateBaseMinuteKLine(stockRecord, true, kLineDayList);
                                            updateKLine = true;
                                        } else {
                                            updateKLine = false;
                                        }
                                    }
                                } else if (loadedFlags == FLAG_ALL_READY) {
                                    updateMinuteKLine(stockRecord, true, kLineMinuteList);
                                    updateKLine = true;
                                } else {
                                    updateKLine = false;
                                }
                                // kLineView gets the fresh stockRecord even when the redraw is
                                // held back, so the later refresh after the trend reply uses it.
                                if (kLineView != null) {
                                    kLineView.setStockRecord(stockRecord);
                                    if (updateKLine) {
                                        kLineView.refreshData();
                                    }
                                }
                            }
                            if (panelMode == 0) {
                                // The filter list is rebuilt only when at least two deals exist;
                                // otherwise mxView is given the previous filter result again.
                                if (dealList.size() > 1) {
                                    ArrayList<PbCJListData> newDealFilterList = PbHQDataManager.getInstance().getFilterDealList(stockRecord, dealList, dealFilterCount);
                                    if (newDealFilterList != null) {
                                        dealFilterList.clear();
                                        dealFilterList.addAll(newDealFilterList);
                                    }
                                }
                                mxView.setData(dealFilterList);
                            }

                        }

                        // Second half of the push. The OptionRecord snapshot refreshes
                        // optionRecord and the header, and it extends stockTrendList for the trend
                        // view (2) or the optionRecord K-line view (14).
                        PbStockRecord tempOptionRecord = new PbStockRecord();
                        if (stockRecord.OptionRecord != null) {
                            bGetHQData = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiData(tempOptionRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, false);

                            if (bGetHQData) {
                                optionRecord.copyData(tempOptionRecord);
                                refreshHeader();

                                if (viewType == 1) {
                                    if (gainLossView != null) {
                                        gainLossView.updateRecords(stockRecord, optionRecord);
                                    }
                                } else if (viewType == 2) {
                                    appendIntradayPoint(tempOptionRecord, true);
                                    trendLineView.setStockData(stockRecord, optionRecord);
                                    trendLineView.refreshDefault();
                                } else if (viewType == 14) {
                                    appendIntradayPoint(tempOptionRecord, true);
                                    kLineView.setStockRecord(optionRecord);
                                    kLineView.refreshData();
                                }

                                // The order book shows both records, so it is refreshed once
                                // optionRecord has changed.
                                if (panelMode == 1) {
                                    panKouView.setRecords(stockRecord, optionRecord);
                                }
                            }
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    boolean firstResumeDone = false;
    /**
     * Called when a period is picked in the more-periods popup. The flipper swap is needed only
     * when coming from view 1, 2 or 20, because all K-line view types share kLineView.
     */
    PbMoreKLinePopWindow.PopWindowCallBack periodPopCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int position) {
            biaoDiRadio.setText(periodLabels[position]);
            if (viewType != 1
                    && viewType != 2
                    && viewType != 20) {
                showViewType(periodValues[position], false);
            } else {
                showViewType(periodValues[position], true);
            }
        }
    };
    boolean unusedFlag = false;
    // 是否允许在K线滑到最左端时请求更多历史数据
    private boolean klineNeedsReload = true;

    /**
     * Routes older bars from requestMoreHistory to the list the current viewType draws from. For
     * views 7, 9, 10, 12 and 13, the bars are first converted by
     * PbContractDetailUtil.convertKLineByViewType and then go into kLineMinuteList. View types
     * without a branch leave the lists unchanged.
     */
    private void applyKLineData(ArrayList<PbKLineRecord> newKLineList) {
        if (viewType == 6) {
            prependKLineData(newKLineList, kLineDayList);
        } else if (viewType == 8) {
            prependKLineData(newKLineList, kLineDayList);
        } else if (viewType == 11) {
            prependKLineData(newKLineList, kLineDayList);
        } else if (viewType == 3 || viewType == 14) {
            prependKLineData(newKLineList, kLineDayList);
        } else if (viewType == 4) {
            prependKLineData(newKLineList, kLineWeekList);
        } else if (viewType == 5) {
            prependKLineData(newKLineList, kLineMonthList);
        } else if (viewType == 7 || viewType == 9 || viewType == 10 || viewType == 12 || viewType == 13) {
            prependKLineData(PbContractDetailUtil.convertKLineByViewType(newKLineList, viewType, stockRecord), kLineMinuteList);
        }
    }

    // 将更早的K线插到列表头部，总数不超过800根
    private void prependKLineData(ArrayList<PbKLineRecord> source, ArrayList<PbKLineRecord> target) {
        // Walks the older bars from newest to oldest, inserting each at the front, so the list
        // stays oldest first. A bar whose date and time equal the current first bar is skipped as
        // overlap. Insertion stops at 800 bars; e.g. 790 held and 20 received adds at most 10. The
        // added count goes to kLineView.setStartIndexAdd, so kLineView must already exist.
        if (source != null && source.size() > 0 && target != null) {
            int size = target.size();
            if (size < 800) {
                int index = source.size() - 1;
                int addedCount = 0;
                for (; index >= 0 && size < 800; index--) {
                    if (size > 0) {
                        PbKLineRecord first = target.get(0);
                        if (source.get(index).date == first.date && source.get(index).time == first.time) {
                            continue;
                        }
                    }
                    target.add(0, source.get(index));
                    size = target.size();
                    addedCount++;
                }
                kLineView.setStartIndexAdd(addedCount);
            }
        }
    }

    /**
     * Builds a deal from a pushed snapshot, with time nUpdateTime / 1000. The first deal is kept
     * only if total volume is non-zero, and it takes currentCJ as its volume. Later deals need a
     * time not earlier than the last one and either a higher total or a different price; their
     * volume is the rise in total, e.g. 1200 then 1250 gives 50.
     */
    public void appendDealFromUpdate(PbStockRecord record, boolean update) {
        if (update) {
            PbDealRecord dealRecord = new PbDealRecord();
            dealRecord.time = record.HQRecord.nUpdateTime / 1000;
            dealRecord.now = record.HQRecord.nLastPrice;
            dealRecord.totalVolume = record.HQRecord.volume;
            dealRecord.ccl = record.HQRecord.dOpenInterest;
            dealRecord.inoutflag = (byte) record.HQRecord.nTradeDirect;
            if (dealList.size() == 0) {
                if (record.HQRecord.volume != 0.0) {
                    dealRecord.volume = record.HQRecord.currentCJ;
                    dealList.add(dealRecord);
                }
            } else if (dealRecord.time >= dealList.get(dealList.size() - 1).time && (dealRecord.totalVolume
                    > dealList.get(dealList.size() - 1).totalVolume || dealRecord.now != dealList.get(dealList.size() - 1).now)) {
                dealRecord.volume = dealRecord.totalVolume - dealList.get(dealList.size() - 1).totalVolume;
                dealList.add(dealRecord);
            }
        }
    }

    /**
     * Entry point for the contract to show. It copies the given record into stockRecord (keeping
     * the old data when null), makes sure optionRecord exists, scrolls the page to the top, and
     * fills optionRecord through searchBiaoDi when stockRecord.OptionRecord is set.
     */
    public void loadStockRecord(PbStockRecord record) {
        if (stockRecord == null) {
            stockRecord = new PbStockRecord();
        }
        if (record != null) {
            stockRecord.copyData(record);
        }
        if (optionRecord == null) {
            optionRecord = new PbStockRecord();
        }
        if (scrollView != null && scrollView.getScrollY() != 0) {
            scrollView.smoothScrollTo(0, 0);
        }
        if (stockRecord.OptionRecord != null) {
            PbHQDataManager.getInstance().getHQData_QQ()
                    .searchBiaoDi(optionRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode);
        }
    }

    @Override
    public void initData() {

        // Sets the self-stock button image from PbSelfStockManager membership. With the single
        // "删自选" menu, a held contract shows the delete image; otherwise it shows the more-menu
        // image. A missing stockRecord counts as not held.
        if ((bottomMenuCount == 1) && MENU_LABELS[0].equals("删自选")) {
            if (stockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    isSelfStock = true;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                } else {
                    isSelfStock = false;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                isSelfStock = false;
                addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        } else if (stockRecord != null) {
            if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                isSelfStock = true;
                addSelfButton.setBackgroundResource(R.drawable.pb_detail_bottom_more);
            } else {
                isSelfStock = false;
                addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        } else {
            isSelfStock = false;
            addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
        }

        // Resends the queries for the current viewType, using the same history period numbers as
        // requestMoreHistory: 0 for 3 and 14, 5 for 4, 6 for 5, 1 for 6 and 7, 2 for 8 to 10, and
        // 3 for 11 to 13. viewType 1 sends no chart query.
        switch (viewType) {
            case 2:
                queryTrend();
                queryTick();
                queryOptionTrend();
                break;
            case 3:
                queryKLineHistory(0);
                queryTick();
                break;
            case 4:
                queryKLineHistory(5);
                break;
            case 5:
                queryKLineHistory(6);
                break;
            case 6:
            case 7:
                queryKLineHistory(1);
                break;
            case 8:
            case 9:
            case 10:
                queryKLineHistory(2);
                break;
            case 11:
            case 12:
            case 13:
                queryKLineHistory(3);
                break;
            case 14:
                queryOptionHistory(0);
                queryTick();
                break;
            case 20:
                queryTrend();
                queryTick();
                break;
            default:
                break;
        }
        if (viewType != 1) {
            requestNews();
        }
        if (panelMode == 1) {
            panKouView.setRecords(stockRecord, optionRecord);
        }
        if (panelMode == 0) {
            mxView.setData(dealFilterList);
        }

        refreshHeader();

        // initData runs on visible resume, on unhide, after onAllHQQueryReturn and on pushed
        // function 17, and each run subscribes again.
        startPageMonitor();

        subscribeHQ();
    }

    /**
     * Picks a market-type string from the first PbDataTools check that matches stockRecord's
     * market and group ("6", "0", "10", "7" or "8", or empty if none). It then asks PbGlobalData
     * whether trading is supported for that type. Buy, sell and trade buttons are shown only if it
     * is, while the self-stock button stays visible.
     */
    public void startPageMonitor() {
        if (stockRecord != null) {
            String marketType = "";
            if (PbDataTools.isOptionTypeA(stockRecord.MarketID)) {
                marketType = "6";
            } else if (PbDataTools.isGroup20To33Or202Or205(stockRecord.MarketID, stockRecord.GroupFlag)) {
                marketType = "0";
            } else if (PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID, stockRecord.GroupFlag)) {
                marketType = "10";
            } else if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag)) {
                marketType = "7";
            } else if (PbDataTools.isTradeType8Market(stockRecord.MarketID, stockRecord.GroupFlag)) {
                marketType = "8";
            }
            boolean bTradeSupport = PbGlobalData.getInstance().isTradeSupport(marketType);
            addSelfButton.setVisibility(View.VISIBLE);
            if (bTradeSupport) {
                buyButton.setVisibility(View.VISIBLE);
                sellButton.setVisibility(View.VISIBLE);
                tradeButton.setVisibility(View.VISIBLE);
            } else {
                tradeButton.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
                sellButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View createContentView() {
        // handler9 is installed as the base fragment's handler and pageId is set before
        // initialization. initModulesAndData comes first because it creates systemBarEngine, which
        // refreshHeader needs, and newsItems, which setupNewsViews wraps in an adapter.
        rootView = LayoutInflater.from(activity).inflate(R.layout.pb_hq_detail_fragment_qiquan, null);

        // pageId is passed to the quick-trade dialogs and to the auto-cancel manager.
        pageId = 801203;
        handler = handler9;
        initModulesAndData();
        initViews();
        refreshHeader();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden fragments skip the refresh; onHiddenChanged does it when they are shown. Thanks
        // to firstResumeDone, the first visible resume also calls
        // PbStartupDataQuery.queryAllHQ(true) once per fragment instance.
        if (!isHidden()) {
            initData();

            if (!firstResumeDone) {
                firstResumeDone = true;
                if (PbStartupDataQuery.getInstance().queryAllHQ(true)) {

                }
            }
        }
    }

    /**
     * Full refresh: rereads both snapshots, clears the K-line data and chart position, then runs
     * initData to resend queries and resubscribe.
     */
    @Override
    public void onAllHQQueryReturn() {
        refreshStockSnapshot();
        resetKLineData();
        initData();
    }

    /**
     * Reads the latest snapshots without touching the charts; a failed read leaves the record as
     * it was. It uses stockRecord without a null check, so loadStockRecord must have run first.
     */
    private void refreshStockSnapshot() {
        PbStockRecord tempStockRecord = new PbStockRecord();
        boolean bGetHQData = PbHQDataManager.getInstance().getHQData_QQ().getData(tempStockRecord, stockRecord.MarketID, stockRecord.ContractID, false);
        if (bGetHQData) {
            stockRecord.copyData(tempStockRecord);
        }

        tempStockRecord = new PbStockRecord();
        if (stockRecord.OptionRecord != null) {
            bGetHQData = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiData(tempStockRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, false);
            if (bGetHQData) {
                optionRecord.copyData(tempStockRecord);
            }
        }
    }

    /**
     * Each record becomes a small JSON object with its market under key "2" and its contract under
     * key "3". Both objects are collected into an array whose text goes under key "1", so
     * stockRecord and optionRecord are subscribed in one request whose number is kept in
     * requestIds[1].
     */
    private void subscribeHQ() {

        PbJSONArray jsonCodeList = new PbJSONArray();
        PbJSONObject jsonCode = new PbJSONObject();
        jsonCode.put("2", PbSTD.IntToString(stockRecord.MarketID), false);
        jsonCode.put("3", stockRecord.ContractID, false);
        jsonCodeList.add(jsonCode.getString());

        jsonCode = new PbJSONObject();
        jsonCode.put("2", PbSTD.IntToString(optionRecord.MarketID), false);
        jsonCode.put("3", optionRecord.ContractID, false);
        jsonCodeList.add(jsonCode.getString());

        PbJSONObject dataJsonObject = new PbJSONObject();
        dataJsonObject.put("1", jsonCodeList.getString(), true);
        String mSubData = dataJsonObject.toJSONString();
        if (moduleHQ.mModuleObj != null) {
            this.requestIds[1] = ((PbHQService) moduleHQ.mModuleObj).HQSubscribe(subscribeRequestId, queryRequestId, 0, mSubData);
        }

    }

    /**
     * Both ids equal the page number that createContentView sets as pageId. The chart and deal
     * lists come from PbGlobalData and are cleared, dropping data left there earlier, while
     * kLineAggregateList and trendDayList belong to this fragment alone.
     */
    private void initModulesAndData() {
        // 行情订阅使用
        subscribeRequestId = 801203;
        queryRequestId = 801203;

        moduleHQ = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleHQ);

        moduleSelfStock = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleSelfStock);

        globalData = PbGlobalData.getInstance();
        gestureDetector = new GestureDetector(activity, new PbGestureListener());
        requestIds = new int[6];
        stockTrendList = globalData.getTrendStockDataArray();
        trendFiveDayLists = globalData.getTrendDataArrayFive();
        trendList = globalData.getTrendDataArray();
        kLineDayList = globalData.getKLineDataArray();
        kLineWeekList = globalData.getKLineWeekArray();
        kLineMonthList = globalData.getKLineMonthArray();
        kLineMinuteList = globalData.getKLineMinArray();
        dealList = globalData.getDealDataArray();

        kLineAggregateList = new ArrayList<>();
        trendDayList = new ArrayList<>();

        isSelfStock = false;
        viewType = 1;
        stockTrendList.clear();
        trendFiveDayLists.clear();
        dealList.clear();
        trendList.clear();
        kLineDayList.clear();
        kLineWeekList.clear();
        kLineMonthList.clear();
        kLineMinuteList.clear();
        dealFilterList = new ArrayList<>();
        systemBarEngine = new PbSystemBarEngine(activity);

        newsList = new ArrayList<>();
        newsItems = new ArrayList<>();
    }

    /**
     * findChartViews must run before initBottomButtons, which sets the visibility of the
     * hintLayout that findChartViews looks up.
     */
    private void initViews() {
        findTopViews();
        findDropViews();
        findChartViews();
        initBottomButtons();
        setupNewsViews();
    }

    /**
     * Skipped until stockRecord exists; recolors the system bar for stockRecord and rewrites both
     * quote panels.
     */
    private void refreshHeader() {
        if (stockRecord != null) {
            systemBarEngine.updateSystemBarTint(stockRecord, 5);

            refreshTopValues();
            refreshBottomValues();
        }
    }

    private void findTopViews() {
        middleTabsView = rootView.findViewById(R.id.ind_detail_qq_middle_tvs);
        middleTabsView.setFocusable(true);
        middleTabsView.setFocusableInTouchMode(true);
        middleTabsView.requestFocus();

        biaoDiItemView = rootView.findViewById(R.id.llayout_detail_qq_biaodi_tiaomu);
        biaoDiItemView.setOnClickListener(this);
        nowPriceText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_qq_detail_now_price);
        changeText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_qq_detail_zd);
        changePercentText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_qq_detail_zdf);

        cclNameText = (TextView) rootView.findViewById(R.id.tv_detail_qq_ccl_name);
        lowNameText = (TextView) rootView.findViewById(R.id.tv_detail_qq_zuidi_name);
        totalVolumeNameText = (TextView) rootView.findViewById(R.id.tv_detail_qq_zongshou_name);
        currentVolumeNameText = (TextView) rootView.findViewById(R.id.tv_detail_qq_xianshou_name);
        biaoDiNameText = (TextView) rootView.findViewById(R.id.tv_detail_qq_biaodi_name);

        lowValueText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qq_zuidi_zhi);
        totalVolumeValueText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qq_zongshou_zhi);
        currentVolumeValueText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qq_xianshou_zhi);
        biaoDiNameValueText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qq_biaodi_name_zhi);

        biaoDiChangeText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qq_biaodi_zd);
        biaoDiChangePercentText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qq_biaodi_zdf);
        expiryText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qq_daoqiri);

        expandImage = (ImageView) rootView.findViewById(R.id.img_detail_qq_xiala);
        expandImage.setOnClickListener(this);
    }

    private void findDropViews() {
        middleDropView = rootView.findViewById(R.id.ind_detail_qq_middle_tvs_xiala);

        yinboNameText = (TextView) rootView.findViewById(R.id.tv_detail_qq_yinbo_name);
        xushiNameText = (TextView) rootView.findViewById(R.id.tv_detail_qq_xushi_name);
        cclNameTextSecond = (TextView) rootView.findViewById(R.id.tv_detail_qq_ccl_name);
        cangchaNameText = (TextView) rootView.findViewById(R.id.tv_detail_qq_cangcha_name);
        yijiaNameText = (TextView) rootView.findViewById(R.id.tv_detail_qq_yijia_name);

        yinboValueText = (TextView) rootView.findViewById(R.id.tv_detail_qq_yinbo_zhi);
        xushiValueText = (TextView) rootView.findViewById(R.id.tv_detail_qq_xushi_zhi);
        cclValueText = (TextView) rootView.findViewById(R.id.tv_detail_qq_ccl);
        cangchaValueText = (TextView) rootView.findViewById(R.id.tv_detail_qq_cangcha_zhi);
        yijiaValueText = (TextView) rootView.findViewById(R.id.tv_detail_qq_yijia_zhi);
    }

    private void findChartViews() {

        detailLayout = rootView.findViewById(R.id.rl_qq_detail);
        scrollView = (PbScrollView) rootView.findViewById(R.id.scrollview_qq_detail);
        newsLayout = rootView.findViewById(R.id.ind_detail_qq_news);
        middleTabsView = rootView.findViewById(R.id.ind_detail_qq_middle_tvs);
        hintLayout = (RelativeLayout) rootView.findViewById(R.id.ind_hq_detail_hint);
        fenshiLayout = (RelativeLayout) rootView.findViewById(R.id.ind_detail_qhxh_ll_fenshi);

        bottomLayout = rootView.findViewById(R.id.ind_detail_qq_buttom_relayout);

        // trend and kline panels
        trendKlineGroup = (RadioGroup) rootView.findViewById(R.id.rg_qq_trend_kline);
        trendKlineGroup.setOnCheckedChangeListener(this);
        ykfxRadio = (RadioButton) rootView.findViewById(R.id.rb_qq_ykfx);
        fenshiRadio = (RadioButton) rootView.findViewById(R.id.rb_qq_fenshi);
        fiveDayRadio = (RadioButton) rootView.findViewById(R.id.rb_qq_fiveday);
        rixianRadio = (RadioButton) rootView.findViewById(R.id.rb_qq_rixian);
        biaoDiRadio = (RadioButton) rootView.findViewById(R.id.rb_qq_biaodi);
        biaoDiRadio.setOnClickListener(this);
        chartFrame = (FrameLayout) rootView.findViewById(R.id.pb_detail_trend_kline_framelayout);
        chartFrame.setOnTouchListener(this);
        chartFrame.setClickable(true);
        chartFrame.setFocusable(true);
        chartFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_detail_trend_kline_flipper);
        // end of trend and kline panels

        setupLayoutListener();
        // Needs middleTabsView and scrollView found above, and the listener casts the host
        // activity to PbMarketDetailActivity.
        setupScrollListener();

        // gainLossView becomes the flipper's first child, which switchChartView later replaces.
        gainLossView = new PbGainLossView(rootView, activity, stockRecord, optionRecord);

        chartFlipper.addView(gainLossView);
    }

    private void setupScrollListener() {
        // Measured with an unspecified spec because the page may not be laid out yet. The height
        // is taken once, so the scroll threshold does not follow later size changes.
        middleTabsView.measure(0, 0);
        final int middleTabsHeight = middleTabsView.getMeasuredHeight();

        final PbMarketDetailActivity detailActivity = (PbMarketDetailActivity) getActivity();
        scrollView.setOnScrollchangedListener(new PbScrollView.onScrollchangedListener() {
            @Override
            public void onScrolled(int x, int y, int oldx, int oldy) {
                // Once the scroll passes the tabs' height, the activity switches its subtitle for
                // stockRecord, and switches it back when scrolled above.
                if (y > middleTabsHeight) {
                    detailActivity.changeSubTitle(true, stockRecord);
                } else {
                    detailActivity.changeSubTitle(false, stockRecord);
                }

                // 非盈亏分析视图时，向上滚动隐藏提示栏
                if (viewType != 1) {
                    // Outside viewType 1, the hint bar returns at the top (y ≤ 0) and hides
                    // whenever the scroll position grows; decreasing scroll leaves it as it is
                    // until the top.
                    if (y <= 0) {
                        hintLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (y - oldy > 0) {
                            hintLayout.setVisibility(View.GONE);
                        }
                    }
                }

            }
        });
    }

    /**
     * Sizes the chart flipper whenever detailLayout's height changes. In viewType 1 the saved
     * height is restored; otherwise the chart gets the space left after the other sections.
     */
    private void setupLayoutListener() {
        lastDetailHeight = detailLayout.getHeight();
        detailLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int tempHeight = detailLayout.getHeight();
                // Layout passes that keep the same height return early.
                if (lastDetailHeight == tempHeight) {
                    return;
                }
                lastDetailHeight = tempHeight;
                ViewGroup.LayoutParams layoutParams = chartFlipper.getLayoutParams();
                // gainLossView's height is saved on the first change, and it is applied only when
                // the bottom list already has a height.
                if (viewType == 1) {
                    int oldHeight = gainLossView.getHeight();
                    if (savedChartHeight == 0) {
                        savedChartHeight = oldHeight;
                    }

                    oldHeight = gainLossView.getBottomLvHeight();
                    if (oldHeight > 0) {
                        layoutParams.height = savedChartHeight;
                    }
                } else {
                    int newsPanelHeight = newsLayout.getHeight();
                    int fenshiRadioHeight = fenshiLayout.getHeight();
                    int middleTabsHeight = middleTabsView.getHeight();
                    int buttonHeight = bottomLayout.getHeight();
                    int hintHeight = hintLayout.getHeight();
                    // E.g. a 1800-pixel detail layout minus 200, 120, 300, 150 and 80 for the
                    // news, radio row, tabs, buttons and hint bar leaves 950 for the chart.
                    layoutParams.height = lastDetailHeight - newsPanelHeight - fenshiRadioHeight - middleTabsHeight - buttonHeight - hintHeight;
                }
                chartFlipper.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * The lower flipper starts with mxView as its only child, which switchPanel relies on. A news
     * row click opens PbNewsDetailActivity with that item's id and type plus stockRecord's code
     * and market.
     */
    private void setupNewsViews() {
        // 资讯、研报、公告
        newsRadioGroup = (RadioGroup) rootView.findViewById(R.id.ind_detail_qq_news);
        newsRadioGroup.setOnCheckedChangeListener(this);
        newsFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_qq_hq_flipper);

        if (mxView == null) {
            mxView = new PbQhMxView(activity, true);
        }

        newsFlipper.addView(mxView);
        if (qhNewsView == null) {
            qhNewsView = new PbQhDetailNewsView(getActivity());
            qhNewsView.setOnClick(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent intent = new Intent();
                    String newsId = "";
                    int typeId = 0;
                    // A position beyond newsItems still opens the detail page, with an empty id
                    // and type 0.
                    if (newsItems != null) {
                        if (newsItems.size() > position) {
                            newsId = newsItems.get(position).newsId;
                            typeId = newsItems.get(position).type;
                        }
                    }
                    intent.putExtra("news_id", newsId);
                    intent.putExtra("typeid", typeId);
                    String contactCode = stockRecord.ContractID;
                    short contactMarket = stockRecord.MarketID;
                    intent.putExtra("news_code", contactCode);
                    intent.putExtra("news_market", contactMarket);
                    intent.setClass(activity, PbNewsDetailActivity.class);
                    startActivity(intent);
                }
            });
        }
        if (newsListView == null) {
            if (newsItems != null) {
                newsAdapter = new PbNewsReportAdapter(activity, newsItems);
            }
        }
        noticeLayout = (RelativeLayout) rootView.findViewById(R.id.pb_detail_qq_rlayout_news_notice);
        if (viewType == 1) {
            noticeLayout.setVisibility(View.GONE);
        } else {
            noticeLayout.setVisibility(View.VISIBLE);
        }
        // end of 资讯、研报、公告
    }

    /**
     * Adds the new view, flips to it and removes the old first child, so a flipper holding one
     * child keeps one; asking for the current panel changes nothing.
     */
    private void switchPanel(int panelType, View src) {
        if (panelType != panelMode) {
            newsFlipper.addView(src);
            panelMode = panelType;
            newsFlipper.showNext();
            newsFlipper.removeViewAt(0);
        }
    }

    /**
     * Fetches news on a new thread into a local list, then posts the result back through handler9
     * to fill newsList and newsItems.
     */
    private void requestNews() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<PbNews> fetched = new ArrayList<>();
                // hasRecord is decided on the worker thread before fetching and reused in the
                // posted runnable, so both halves agree. Without optionRecord.HQRecord, nothing is
                // fetched and newsList is emptied, while newsItems keeps its old entries.
                final boolean hasRecord = optionRecord.HQRecord != null;
                if (hasRecord) {
                    PbHttpUtil.getNewsList(optionRecord.HQRecord.ContractID, optionRecord.HQRecord.MarketID, fetched);
                }
                handler9.post(new Runnable() {
                    @Override
                    public void run() {
                        newsList.clear();
                        newsList.addAll(fetched);
                        if (hasRecord) {
                            // 如果返回回来的数据不为0，更新界面
                            newsItems.clear();
                            // newsItems is cleared before the size check, so an empty reply leaves
                            // the news data empty without sending message -1.
                            if (newsList.size() > 0) {
                                newsItems.addAll(newsList);
                                handler9.sendEmptyMessage(-1);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Header values come from PbViewTools.getStringByFieldID using numbered fields of stockRecord
     * and optionRecord, and colors come from systemBarEngine with style 5. The optionRecord change
     * line joins two strings with two spaces.
     */
    private void refreshTopValues() {
        biaoDiItemView.setBackgroundColor(systemBarEngine.getHeaderBackgroundColor(stockRecord, 5));
        middleTabsView.setBackgroundColor(systemBarEngine.getHeaderBackgroundColor(stockRecord, 5));
        nowPriceText.setText(PbViewTools.getStringByFieldID(stockRecord, 5, optionRecord));
        changeText.setText(PbViewTools.getStringByFieldID(stockRecord, 32, optionRecord));
        changePercentText.setText(PbViewTools.getStringByFieldID(stockRecord, 24, optionRecord));
        lowValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 311, optionRecord));
        totalVolumeValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 6, optionRecord));
        currentVolumeValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 8, optionRecord));
        biaoDiNameValueText.setText(PbViewTools.getStringByFieldID(optionRecord, 22));

        biaoDiChangeText.setText(PbViewTools.getStringByFieldID(optionRecord, 5));
        String changeStr = PbViewTools.getStringByFieldID(optionRecord, 32);
        String rateStr = PbViewTools.getStringByFieldID(optionRecord, 24);
        biaoDiChangePercentText.setText(String.format("%s  %s", changeStr, rateStr));
        // The expiry line adds the days left until StrikeDate, e.g. 12 formats as "剩余12天". It is
        // written only when stockRecord.OptionRecord exists; otherwise expiryText keeps its
        // earlier text.
        if (stockRecord.OptionRecord != null) {
            int dayLeft = PbViewTools.getRemainingDays(stockRecord.OptionRecord.StrikeDate);
            String str = String.format("%s到期(剩余%d天)",
                    PbViewTools.getStringByFieldID(stockRecord, 308, optionRecord),
                    Integer.valueOf(dayLeft));
            expiryText.setText(str);
        }

        cclNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        lowNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        totalVolumeNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        currentVolumeNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        biaoDiNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));

        ((PbMarketDetailActivity) getActivity()).updateSubTile(stockRecord);
    }

    /**
     * Fills the drop-down panel the same way, using stockRecord fields with optionRecord as the
     * second argument.
     */
    private void refreshBottomValues() {
        middleDropView.setBackgroundColor(systemBarEngine.getDropdownBackgroundColor(stockRecord, 5));

        yinboValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 320, optionRecord));
        xushiValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 309, optionRecord));
        cclValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 305, optionRecord));
        cangchaValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 306, optionRecord));
        yijiaValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 304, optionRecord));

        yinboNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        xushiNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        cclNameTextSecond.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        cangchaNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        yijiaNameText.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
    }

    /**
     * Swaps the chart flipper to src and updates viewType; asking for the same type does nothing.
     * Leaving view 1 saves its height. Entering another view shows the notice and hint bars and
     * reloads news, while entering view 1 hides them.
     */
    private void switchChartView(int newType, View src) {
        if (newType != viewType) {
            chartFlipper.addView(src);
            int lastType = viewType;

            viewType = newType;
            chartFlipper.showNext();
            chartFlipper.removeViewAt(0);
            // Zeroing the remembered height makes the layout listener resize the flipper on its
            // next call.
            lastDetailHeight = 0;
            if (viewType == 1) {
                noticeLayout.setVisibility(View.GONE);
                gainLossBottomLayout.setVisibility(View.VISIBLE);
                hintLayout.setVisibility(View.GONE);
            } else {
                if (lastType == 1) {
                    savedChartHeight = gainLossView.getHeight();
                }
                noticeLayout.setVisibility(View.VISIBLE);
                gainLossBottomLayout.setVisibility(View.GONE);
                hintLayout.setVisibility(View.VISIBLE);
                requestNews();
            }
        }
    }

    /**
     * Shows a chart type: 1 gainLossView, 2 and 20 trendLineView, and 3, 4, 6 to 13 and 14
     * kLineView (14 with optionRecord, the rest with stockRecord). The chart view is created on
     * first use and its data reset, the flipper is swapped only when firstLoad is true, and the
     * matching queries are sent. viewType 5 has no case here.
     */
    private void showViewType(int newType, boolean firstLoad) {
        switch (newType) {
            case 1:
                if (gainLossView == null) {
                    gainLossView = new PbGainLossView(rootView, activity, stockRecord, optionRecord);
                }
                gainLossView.updateRecords(stockRecord, optionRecord);
                // firstLoad is false when the chart view already on screen is reused, e.g. moving
                // between the five-day and day trends keeps trendLineView.
                if (firstLoad) {
                    switchChartView(newType, gainLossView);
                }
                viewType = 1;
                break;
            case 2: {
                if (trendLineView == null) {
                    trendLineView = new PbTrendLineView(activity, true, true, false, true);
                    if (trendLineView.switchButton != null) {
                        trendLineView.switchButton.setOnClickListener(this);
                    }
                }
                trendLineView.setDisplayFlags(false, true);
                trendLineView.legendLayout.setVisibility(View.VISIBLE);
                trendLineView.setStockData(stockRecord, optionRecord);

                if (firstLoad) {
                    switchChartView(newType, trendLineView);
                }
                viewType = 2;
                queryTrend();
                queryTick();
                queryOptionTrend();
            }
            break;
            case 3: {
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                // Clears the shared K-line arrays and chart position before the new history
                // arrives; resetKLineData skips this while viewType is still 2.
                resetKLineData();
                kLineView.setStockRecord(stockRecord);

                if (firstLoad) {
                    switchChartView(newType, kLineView);
                }
                kLineView.setPeriod(1);
                viewType = 3;
                queryKLineHistory(0);
                queryTick();
            }
            break;
            case 4: {
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                if (firstLoad) {
                    switchChartView(newType, kLineView);
                }
                kLineView.setPeriod(2);
                viewType = 4;
                queryKLineHistory(5);
            }
            break;
            case 6: {
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);

                if (firstLoad) {
                    switchChartView(newType, kLineView);
                }
                kLineView.setPeriod(7);
                viewType = 6;
                queryKLineHistory(1);
            }
            break;
            case 7: {
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);

                if (firstLoad) {
                    switchChartView(newType, kLineView);
                }
                kLineView.setPeriod(8);
                viewType = 7;
                queryKLineHistory(1);
            }
            break;
            case 8: {
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);

                if (firstLoad) {
                    switchChartView(newType, kLineView);
                }
                resetKLineData();
                kLineView.setPeriod(4);
                viewType = 8;
                queryKLineHistory(2);
            }
            break;
            case 9: {
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);

                if (firstLoad) {
                    switchChartView(newType, kLineView);
                }
                kLineView.setPeriod(6);
                viewType = 9;
                queryKLineHistory(2);
            }
            break;
            case 10: {
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);

                if (firstLoad) {
                    switchChartView(newType, kLineView);
                }
                kLineView.setPeriod(9);
                viewType = 10;
                queryKLineHistory(2);
            }
            break;
            case 11: {
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);

                if (firstLoad) {
                    switchChartView(newType, kLineView);
                }
                kLineView.setPeriod(5);
                viewType = 11;
                queryKLineHistory(3);
            }
            break;
            case 12: {
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, false);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);

                if (firstLoad) {
                    switchChartView(newType, kLineView);
                }
                kLineView.setPeriod(11);
                viewType = 12;
                queryKLineHistory(3);
            }
            break;
            case 13: {
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);

                if (firstLoad) {
                    switchChartView(newType, kLineView);
                }
                kLineView.setPeriod(10);
                viewType = 13;
                queryKLineHistory(3);
            }
            break;
            case 14: {
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData();
                kLineView.setStockRecord(optionRecord);
                if (firstLoad) {
                    switchChartView(newType, kLineView);
                }
                kLineView.setPeriod(1);
                viewType = 14;
                queryOptionHistory(0);
                queryTick();
            }
            break;
            case 20:
                if (trendLineView == null) {
                    trendLineView = new PbTrendLineView(activity, true, false, false, true);
                    if (trendLineView.switchButton != null) {
                        trendLineView.switchButton.setOnClickListener(this);
                    }
                }
                trendLineView.setDisplayFlags(true, false);
                trendLineView.legendLayout.setVisibility(View.GONE);
                trendLineView.setStockData(stockRecord, optionRecord);

                if (firstLoad) {
                    switchChartView(newType, trendLineView);
                }
                viewType = 20;
                queryTrend();
                queryTick();
                break;
            default:
                break;
        }
    }

    /**
     * Sends a fixed history payload for stockRecord in the given period, with 200 under key "9"
     * and "0" under the other keys. A new number in requestIds[2] means an older pending reply no
     * longer matches.
     */
    private void queryKLineHistory(int period) {
        loadedFlags = 0;
        PbJSONObject jsonHis = new PbJSONObject();
        jsonHis.put("5", "0", false);
        jsonHis.put("6", "0", false);
        jsonHis.put("7", "0", false);
        jsonHis.put("8", "0", false);
        jsonHis.put("9", PbSTD.IntToString(200), false);
        jsonHis.put("10", "0", false);
        String mSubData = jsonHis.toJSONString();
        if (moduleHQ.mModuleObj != null) {
            this.requestIds[2] = ((PbHQService) moduleHQ.mModuleObj).HQQueryHistory(subscribeRequestId, queryRequestId, stockRecord.MarketID, stockRecord.ContractID, period, mSubData);
        }
    }

    /**
     * Tick query for stockRecord; its number goes to requestIds[3], which the tick branch of
     * handler9 matches.
     */
    private void queryTick() {
        PbJSONObject jsonTrend = new PbJSONObject();
        jsonTrend.put("4", "-1", false);
        jsonTrend.put("5", "2000", false);
        jsonTrend.put("6", "1", false);
        String mSubData = jsonTrend.toJSONString();
        if (moduleHQ.mModuleObj != null) {
            this.requestIds[3] = ((PbHQService) moduleHQ.mModuleObj).HQQueryTick(subscribeRequestId, queryRequestId, stockRecord.MarketID, stockRecord.ContractID, mSubData);
        }
    }

    /**
     * Day-trend query for stockRecord. Its reply goes to the requestIds[0] branch, where viewType
     * routes it to the trend chart, the five-day set or a minute K-line view.
     */
    private void queryTrend() {
        PbJSONObject jsonTrend = new PbJSONObject();
        jsonTrend.put("4", "0", false);
        jsonTrend.put("5", "0", false);
        String mSubData = jsonTrend.toJSONString();
        if (moduleHQ.mModuleObj != null) {
            this.requestIds[0] = ((PbHQService) moduleHQ.mModuleObj).HQQueryTrend(subscribeRequestId, queryRequestId, stockRecord.MarketID, stockRecord.ContractID, mSubData);
        }
    }

    /**
     * Bases the query on the first record's date in the last list of trendFiveDayLists. Nothing is
     * sent when the set or that list is empty, which ends the five-day chain.
     */
    private void queryPreviousTrendDay() {
        PbJSONObject jsonTrend = new PbJSONObject();
        boolean mNeedQueryTrend = false;
        if (trendFiveDayLists.size() > 0) {
            ArrayList<PbTrendRecord> tempList = trendFiveDayLists.get(trendFiveDayLists.size() - 1);
            if (tempList != null && tempList.size() > 0) {
                jsonTrend.put("4", PbSTD.IntToString(tempList.get(0).date), false);
                jsonTrend.put("5", "1", false);
                mNeedQueryTrend = true;
            }
        }
        if (mNeedQueryTrend) {
            String mSubData = jsonTrend.toJSONString();
            if (moduleHQ.mModuleObj != null) {
                this.requestIds[5] = ((PbHQService) moduleHQ.mModuleObj).HQQueryTrend(subscribeRequestId, queryRequestId, stockRecord.MarketID, stockRecord.ContractID, mSubData);
            }
        }
    }

    /**
     * Same trend query for the stockRecord.OptionRecord contract. It shares requestIds[4] with
     * requestMoreHistory, and handler9 separates the two by function number.
     */
    private void queryOptionTrend() {
        if (stockRecord.OptionRecord != null) {
            PbJSONObject jsonTrend = new PbJSONObject();
            jsonTrend.put("4", "0", false);
            jsonTrend.put("5", "0", false);
            String mSubData = jsonTrend.toJSONString();
            if (moduleHQ.mModuleObj != null) {
                this.requestIds[4] = ((PbHQService) moduleHQ.mModuleObj).HQQueryTrend(subscribeRequestId, queryRequestId, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, mSubData);
            }
        }
    }

    /**
     * History query for the stockRecord.OptionRecord contract used by viewType 14. It reuses
     * requestIds[2], so its reply goes through the ordinary K-line branch.
     */
    private void queryOptionHistory(int period) {
        if (stockRecord.OptionRecord != null) {
            PbJSONObject jsonHis = new PbJSONObject();
            jsonHis.put("5", "0", false);
            jsonHis.put("6", "0", false);
            jsonHis.put("7", "0", false);
            jsonHis.put("8", "0", false);
            jsonHis.put("9", PbSTD.IntToString(200), false);
            jsonHis.put("10", "0", false);
            String mSubData = jsonHis.toJSONString();
            if (moduleHQ.mModuleObj != null) {
                this.requestIds[2] = ((PbHQService) moduleHQ.mModuleObj).HQQueryHistory(subscribeRequestId, queryRequestId, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, period, mSubData);
            }
        }
    }

    /**
     * Binds the four bottom buttons and sets the lower bars for the initial viewType. With the
     * current single "删自选" entry, no PbDetailBottomMenuWindow is built here; showBottomMenuAt
     * builds one on demand.
     */
    private void initBottomButtons() {
        buyButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_buy);
        sellButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_sell);
        addSelfButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_add_zixuan);
        tradeButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_trade);
        buyButton.setVisibility(View.VISIBLE);
        sellButton.setVisibility(View.VISIBLE);
        addSelfButton.setVisibility(View.VISIBLE);
        tradeButton.setVisibility(View.VISIBLE);
        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);
        addSelfButton.setOnClickListener(this);
        tradeButton.setOnClickListener(this);

        gainLossBottomLayout = (RelativeLayout) rootView.findViewById(R.id.llayout_gain_loss_bottom);

        if (viewType != 1) {
            gainLossBottomLayout.setVisibility(View.GONE);
            hintLayout.setVisibility(View.VISIBLE);
        } else {
            gainLossBottomLayout.setVisibility(View.VISIBLE);
            hintLayout.setVisibility(View.GONE);
        }

        // bottomMenuCount comes from MENU_CODES, and together with MENU_LABELS[0] it picks the
        // direct-delete or menu behaviour used throughout.
        bottomMenuCount = MENU_CODES.length;
        if ((bottomMenuCount == 1) && MENU_LABELS[0].equals("删自选")) {
            if (stockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    isSelfStock = true;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                } else {
                    isSelfStock = false;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                isSelfStock = false;
                addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        } else {
            if (stockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    isSelfStock = true;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_bottom_more);
                } else {
                    isSelfStock = false;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                isSelfStock = false;
                addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }

            // Builds one menu item per label, stopping at the shorter of MENU_LABELS and
            // MENU_CODES, each with the shared selector background, color and text size.
            bottomMenuItems = new ArrayList<>(MENU_LABELS.length);
            for (int i = 0; i < MENU_LABELS.length && i < MENU_CODES.length; i++) {
                PbDetailBottomMenuItem item = new PbDetailBottomMenuItem();
                item.title = MENU_LABELS[i];
                item.id = MENU_CODES[i];
                item.backgroundResId = R.drawable.pb_detail_bottom_menu_selector;
                item.iconResId = MENU_ICONS[i];
                item.textColor = activity.getResources().getColor(R.color.pb_color18);
                item.textSize = PbViewTools.pxToSp(activity, activity.getResources().getDimension(R.dimen.pb_font_7));
                bottomMenuItems.add(item);
            }
            bottomMenuWindow = new PbDetailBottomMenuWindow(activity, bottomMenuItems);
            bottomMenuWindow.setClickCallback(this);
        }
    }

    /**
     * Routes clicks. The arrow toggles the drop-down panel, and buy, sell and trade open quick
     * trading after a registration check. The self-stock button adds or removes the contract, and
     * the chart switch buttons open the landscape page.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_detail_qq_xiala) {
            if (middleTabsCollapsed) {
                middleDropView.setVisibility(View.VISIBLE);
                middleTabsCollapsed = false;
            } else {
                middleDropView.setVisibility(View.GONE);
                middleTabsCollapsed = true;
            }
        } else if (id == R.id.btn_detail_buttom_buy) {
            // When the cloud token is missing and PbGlobalData requires a registration login for
            // "802000", the registration page opens instead of the trade dialog.
            if (PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                PbRegisterManager.getInstance().openRegisterPage(false);
            } else {
                PbQuickTradeManager.getInstance().showTradeDialog(true, stockRecord, pageId);
            }
        } else if (id == R.id.btn_detail_buttom_sell) {
            if (PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                PbRegisterManager.getInstance().openRegisterPage(false);
            } else {
                PbQuickTradeManager.getInstance().showTradeDialog(false, stockRecord, pageId);
            }
        } else if (id == R.id.btn_detail_buttom_trade) {
            if (PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                PbRegisterManager.getInstance().openRegisterPage(false);
            } else {
                PbQuickTradeManager.getInstance().showTradeDialogWithPage(true, stockRecord, 802201);
            }
        } else if (id == R.id.btn_detail_buttom_add_zixuan) {
            // Already held: with the single delete menu the contract is removed at once; otherwise
            // the menu pops up above the button.
            if (isSelfStock) {
                if ((bottomMenuCount == 1) && MENU_LABELS[0].equals("删自选")) {

                    int selfStockNum = PbSelfStockManager.getInstance().getSelfStockNum();
                    int i;
                    // Finds the held entry with the same contract id and market. If none matches,
                    // i becomes -1 before being passed to getSelfStockByIndex.
                    for (i = 0; i < selfStockNum; i++) {
                        if (stockRecord.ContractID.equals(PbSelfStockManager.getInstance().getSelfStockByIndex(i).ContractID) && stockRecord.MarketID == PbSelfStockManager.getInstance().getSelfStockByIndex(i).MarketID) {
                            break;
                        }
                    }
                    if (i >= selfStockNum) {
                        i = -1;
                    }
                    PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                    int ret;
                    ret = PbSelfStockManager.getInstance().delSelfStock(subscribeRequestId, queryRequestId, "3", codeInfo);

                    // A non-negative return counts as success and puts the add image back on the
                    // button.
                    if (ret >= 0) {
                        isSelfStock = false;
                        addSelfButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_add_self));
                        Toast.makeText(activity, "该自选已删除！", Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                showBottomMenuAt(addSelfButton);
            } else {
                // Sends a single PbCodeInfo built from stockRecord. A non-negative return marks
                // the contract as held, while -1 and -2 show the already-held and over-limit
                // messages.
                PbCodeInfo codeinfo = new PbCodeInfo(stockRecord.MarketID, stockRecord.ContractID, stockRecord.GroupOffset, stockRecord.ContractName, stockRecord.GroupFlag);
                ArrayList<PbCodeInfo> codeInfoList = new ArrayList<>(1);
                codeInfoList.add(codeinfo);

                int ret = PbSelfStockManager.getInstance().addSelfStock(subscribeRequestId, queryRequestId, "3", codeInfoList);
                if (ret >= 0) {
                    isSelfStock = true;
                    // With the current one-entry MENU_LABELS, a successful add shows the delete
                    // image.
                    if (MENU_LABELS.length == 1) {
                        addSelfButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                    } else {
                        addSelfButton.setBackgroundResource(R.drawable.pb_detail_bottom_more);
                    }
                    Toast.makeText(activity, "已添加到自选股！", Toast.LENGTH_LONG).show();
                } else if (ret == -1) {
                    Toast.makeText(activity, "自选股已存在！", Toast.LENGTH_LONG).show();
                } else if (ret == -2) {
                    Toast.makeText(activity, "自选股超过最大限制！", Toast.LENGTH_LONG).show();
                }
            }
        } else if (id != R.id.llayout_detail_qq_biaodi_tiaomu
                && (id == R.id.kLine_switch_btn || id == R.id.trend_switch_btn)) {
            openLandscapeDetail();
        }
    }

    /**
     * Opens PbLandscapeDetailActivity with request code 1, passing market, code, group flag and
     * viewType; onActivityResult reads the view type it returns.
     */
    private void openLandscapeDetail() {
        Intent intent1 = new Intent();
        intent1.putExtra("market", stockRecord.MarketID);
        intent1.putExtra("code", stockRecord.ContractID);
        intent1.putExtra("groupflag", stockRecord.GroupFlag);
        intent1.putExtra("viewtype", viewType);
        intent1.setClass(getActivity(), PbLandscapeDetailActivity.class);
        startActivityForResult(intent1, 1);
    }

    private void showBottomMenuAt(View v) {
        if (bottomMenuWindow == null) {
            bottomMenuWindow = new PbDetailBottomMenuWindow(activity, bottomMenuItems);
            bottomMenuWindow.setClickCallback(this);
        }

        bottomMenuWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int left = location[0];
        v.getLocationOnScreen(location);
        // Places the menu at the button's left edge, with its top at the button's screen top minus
        // the window's height, so it opens upward.
        int bottom = location[1] - bottomMenuWindow.getHeight();
        bottomMenuWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, left, bottom);
    }

    /**
     * Code 100 is the only menu entry. The window is closed first, then the contract is located
     * and removed as in onClick.
     */
    @Override
    public void onMenuItemClick(int ItemID) {
        if (bottomMenuWindow != null && bottomMenuWindow.isShowing()) {
            bottomMenuWindow.dismiss();
        }
        switch (ItemID) {
            case 100: {

                int selfStockNum = PbSelfStockManager.getInstance().getSelfStockNum();
                int i;
                for (i = 0; i < selfStockNum; i++) {
                    if (stockRecord.ContractID.equals(PbSelfStockManager.getInstance().getSelfStockByIndex(i).ContractID) && stockRecord.MarketID == PbSelfStockManager.getInstance().getSelfStockByIndex(i).MarketID) {
                        break;
                    }
                }
                if (i >= selfStockNum) {
                    i = -1;
                }
                PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                int ret;
                ret = PbSelfStockManager.getInstance().delSelfStock(subscribeRequestId, queryRequestId, "3", codeInfo);

                if (ret >= 0) {
                    isSelfStock = false;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                    Toast.makeText(activity, "该自选股已删除！", Toast.LENGTH_LONG).show();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * The detector built in initModulesAndData uses PbGestureListener, so these fragment-level
     * callbacks are not the ones it calls; they return false and do nothing.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Chart radios reset biaoDiRadio's label, which the period popup may have changed. They pass
     * firstLoad true only when the chart view changes: K-line types share kLineView, and 2 and 20
     * share trendLineView. The remaining radios pick the lower panel.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_qq_ykfx) {
            biaoDiRadio.setText("标的");
            showViewType(1, true);
        } else if (checkedId == R.id.rb_qq_fenshi) {
            biaoDiRadio.setText("标的");
            // Coming from the five-day view, trendLineView is already on screen, so no swap
            // happens.
            if (viewType != 20) {
                showViewType(2, true);
            } else {
                showViewType(2, false);
            }
        } else if (checkedId == R.id.rb_qq_fiveday) {
            biaoDiRadio.setText("标的");
            if (viewType == 2) {
                showViewType(20, false);
            } else {
                showViewType(20, true);
            }
        } else if (checkedId == R.id.rb_qq_rixian) {
            biaoDiRadio.setText("标的");
            // Coming from view 1, 2 or 20, the flipper swaps to kLineView; from another K-line
            // type it stays.
            if (viewType == 1 || viewType == 2 || viewType == 20) {
                showViewType(3, true);
            } else {
                showViewType(3, false);
            }
        } else if (checkedId == R.id.rb_qq_biaodi) {
            biaoDiRadio.setText("标的");
            if (viewType == 1 || viewType == 2 || viewType == 20) {
                showViewType(14, true);
            } else {
                showViewType(14, false);
            }
        } else if (checkedId == R.id.rb_qq_mingxi) {
            switchNewsPanel(0);
        } else if (checkedId == R.id.rb_qq_pankou) {
            switchNewsPanel(1);
        } else if (checkedId == R.id.rb_qq_xinwen) {
            switchNewsPanel(2);
        } else if (checkedId == R.id.rb_qq_yanbao) {
            switchNewsPanel(3);
        }
    }

    /**
     * Lower panel: 0 shows ticks, creating mxView if needed and requesting ticks; 1 shows the
     * order book with both records; 2 shows news and reloads it on each call. A value of 3 has no
     * case and leaves the panel as it is.
     */
    public void switchNewsPanel(int which) {
        switch (which) {
            case 0:
                if (panelType != which) {
                    panelType = which;
                    if (mxView == null) {
                        mxView = new PbQhMxView(activity, true);
                    }
                    switchPanel(which, mxView);
                    if (!newsFlipper.isShown()) {
                        newsFlipper.setVisibility(View.VISIBLE);
                    }
                    queryTick();
                }
                break;
            case 1:
                if (panelType != which) {
                    panelType = which;
                    if (panKouView == null) {
                        panKouView = new PbQqPanKouView(activity, true);
                    }
                    switchPanel(which, panKouView);
                    if (!newsFlipper.isShown()) {
                        newsFlipper.setVisibility(View.VISIBLE);
                    }
                    panKouView.setRecords(stockRecord, optionRecord);
                }
                break;
            case 2: {
                if (panelType != which) {
                    panelType = which;
                }
                switchPanel(which, qhNewsView);
                requestNews();
            }
            break;
            default:
                break;
        }
    }

    // 将当日分时逐条转换为1分钟K线
    private void appendTrendAsDayKLine() {
        // Converts today's trend into one bar per record appended to kLineDayList, skipping index
        // 0, which was folded into index 1. Trend times are multiplied by 100 both for bar times
        // and for the coverage check below.
        int size = trendDayList.size();
        if (size > 0) {
            int kLineSize = kLineDayList.size();
            if (kLineSize > 0) {
                PbTrendRecord firstTrend = trendDayList.get(0);
                PbKLineRecord lastKLine = kLineDayList.get(kLineSize - 1);
                // The history already covers today when its last bar is on a later date, or on the
                // same date at or after the first trend record's time × 100. In that case nothing
                // is appended.
                if (lastKLine.date > firstTrend.date || lastKLine.date == firstTrend.date && lastKLine.time >= firstTrend.time * 100) {
                    appendedBarCount = 0;
                    // Counts trailing bars dated the trend's date, e.g. bars dated D-1, D, D, D
                    // from oldest give appendedBarCount 3.
                    for (int k = kLineSize - 1; k >= 0 && kLineDayList.get(k).date == firstTrend.date; k--) {
                        appendedBarCount++;
                    }
                    return;
                }
            }
            appendedBarCount = 0;
            for (int i = 1; i < size; i++) {
                PbTrendRecord trendRecord = trendDayList.get(i);
                PbKLineRecord kLineRecord = new PbKLineRecord();
                kLineRecord.open = trendRecord.open;
                kLineRecord.date = trendRecord.date;
                kLineRecord.time = trendRecord.time * 100;
                kLineRecord.high = trendRecord.high;
                kLineRecord.low = trendRecord.low;
                kLineRecord.close = trendRecord.now;
                kLineRecord.ccl = trendRecord.ccl;
                kLineRecord.volume = (long) trendRecord.volume;
                kLineRecord.amount = (long) trendRecord.amount;
                // Records with a zero low make no bar. The list is capped at 800 by dropping the
                // oldest bar before adding.
                if (kLineRecord.low > 0) {
                    if (kLineDayList.size() >= 800) {
                        kLineDayList.remove(0);
                    }
                    kLineDayList.add(kLineRecord);
                    appendedBarCount++;
                }
            }
        }
    }

    // 将当日分时按5分钟合并为K线
    private void aggregateTrendBy5() {
        // Groups today's trend records 5 at a time from index 1 into kLineDayList, after the same
        // coverage check as appendTrendAsDayKLine. With 12 records, (12 - 1) / 5 = 2 full groups
        // use indices 1-5 and 6-10, and the remainder 1 makes a partial bar from index 11.
        int size = trendDayList.size();
        if (size > 0) {
            int kLineSize = kLineDayList.size();
            if (kLineSize > 0) {
                PbTrendRecord firstTrend = trendDayList.get(0);
                PbKLineRecord lastKLine = kLineDayList.get(kLineSize - 1);
                if (lastKLine.date > firstTrend.date || lastKLine.date == firstTrend.date && lastKLine.time >= firstTrend.time * 100) {
                    return;
                }
            }
            appendedBarCount = 0;
            int groups = (size - 1) / 5;
            int remainder = (size - 1) % 5;
            for (int g = 0; g < groups; g++) {
                PbKLineRecord record = new PbKLineRecord();
                // In a full group, open comes from the first record and date and time from the
                // fifth. Close and open interest take the latest positive value, volume and amount
                // are summed, high is the maximum, and low the minimum of the positive lows.
                record.open = trendDayList.get(g * 5 + 1).open;
                record.date = trendDayList.get(g * 5 + 5).date;
                record.time = trendDayList.get(g * 5 + 5).time * 100;
                record.high = trendDayList.get(g * 5 + 1).high;
                record.close = trendDayList.get(g * 5 + 1).now;
                record.ccl = trendDayList.get(g * 5 + 1).ccl;
                record.volume = (long) trendDayList.get(g * 5 + 1).volume;
                record.amount = (long) trendDayList.get(g * 5 + 1).amount;
                record.low = trendDayList.get(g * 5 + 1).low;
                for (int k = 1; k < 5; k++) {
                    if (trendDayList.get(g * 5 + 1 + k).now > 0) {
                        record.close = trendDayList.get(g * 5 + 1 + k).now;
                    }
                    if (trendDayList.get(g * 5 + 1 + k).ccl > 0.0) {
                        record.ccl = trendDayList.get(g * 5 + 1 + k).ccl;
                    }
                    record.volume += (long) trendDayList.get(g * 5 + 1 + k).volume;
                    record.amount += (long) trendDayList.get(g * 5 + 1 + k).amount;
                    record.high = Math.max(record.high, trendDayList.get(g * 5 + 1 + k).high);
                    if (trendDayList.get(g * 5 + 1 + k).low > 0) {
                        if (record.low == 0) {
                            record.low = trendDayList.get(g * 5 + 1 + k).low;
                        } else {
                            record.low = Math.min(record.low, trendDayList.get(g * 5 + 1 + k).low);
                        }
                    }
                }
                if (record.low > 0) {
                    if (kLineDayList.size() >= 800) {
                        kLineDayList.remove(0);
                    }
                    kLineDayList.add(record);
                    appendedBarCount++;
                }
            }
            // The partial bar's time is not read from a record: (groups + 1) × 5 minutes, e.g. 15
            // for two full groups, is passed to PbKDateTools.getTimeAfterMinutes for stockRecord
            // and scaled by 100.
            if (remainder > 0) {
                PbKLineRecord record = new PbKLineRecord();
                record.open = trendDayList.get(groups * 5 + 1).open;
                record.date = trendDayList.get(size - 1).date;
                if (stockRecord != null) {
                    record.time = PbKDateTools.getTimeAfterMinutes((groups + 1) * 5, stockRecord) * 100;
                } else {
                    record.time = trendDayList.get(size - 1).time * 100;
                }
                record.close = trendDayList.get(groups * 5 + 1).now;
                record.ccl = trendDayList.get(groups * 5 + 1).ccl;
                record.high = trendDayList.get(groups * 5 + 1).high;
                if (trendDayList.get(groups * 5 + 1).low > 0) {
                    record.low = trendDayList.get(groups * 5 + 1).low;
                }
                record.volume = (long) trendDayList.get(groups * 5 + 1).volume;
                record.amount = (long) trendDayList.get(groups * 5 + 1).amount;
                for (int k = 1; k < remainder; k++) {
                    if (trendDayList.get(groups * 5 + 1 + k).now > 0) {
                        record.close = trendDayList.get(groups * 5 + 1 + k).now;
                    }
                    if (trendDayList.get(groups * 5 + 1 + k).ccl > 0.0) {
                        record.ccl = trendDayList.get(groups * 5 + 1 + k).ccl;
                    }
                    record.high = Math.max(record.high, trendDayList.get(groups * 5 + 1 + k).high);
                    if (record.low == 0) {
                        record.low = trendDayList.get(groups * 5 + 1 + k).low;
                    } else if (trendDayList.get(groups * 5 + 1 + k).low > 0) {
                        record.low = Math.min(record.low, trendDayList.get(groups * 5 + 1 + k).low);
                    }
                    record.volume = (long) (record.volume + trendDayList.get(groups * 5 + 1 + k).volume);
                    record.amount = (long) (record.amount + trendDayList.get(groups * 5 + 1 + k).amount);
                }
                if (record.low > 0) {
                    if (kLineDayList.size() >= 800) {
                        kLineDayList.remove(0);
                    }
                    kLineDayList.add(record);
                    appendedBarCount++;
                }
            }
        }
    }

    // 将当日分时按60分钟合并为K线
    private void aggregateTrendBy60() {
        // Same scheme with groups of 60. E.g. 150 records give (150 - 1) / 60 = 2 full groups
        // (indices 1-60 and 61-120) and a partial bar from indices 121-149, timed with 3 × 60 =
        // 180 minutes.
        int size = trendDayList.size();
        if (size > 0) {
            int kLineSize = kLineDayList.size();
            if (kLineSize > 0) {
                PbTrendRecord firstTrend = trendDayList.get(0);
                PbKLineRecord lastKLine = kLineDayList.get(kLineSize - 1);
                if (lastKLine.date > firstTrend.date || lastKLine.date == firstTrend.date && lastKLine.time >= firstTrend.time * 100) {
                    return;
                }
            }
            int groups = (size - 1) / 60;
            int remainder = (size - 1) % 60;
            appendedBarCount = 0;
            for (int g = 0; g < groups; g++) {
                PbKLineRecord record = new PbKLineRecord();
                record.open = trendDayList.get(g * 60 + 1).open;
                record.date = trendDayList.get(g * 60 + 1 + 59).date;
                record.time = trendDayList.get(g * 60 + 1 + 59).time * 100;
                record.high = trendDayList.get(g * 60 + 1).high;
                record.close = trendDayList.get(g * 60 + 1).now;
                record.ccl = trendDayList.get(g * 60 + 1).ccl;
                record.volume = (long) trendDayList.get(g * 60 + 1).volume;
                record.amount = (long) trendDayList.get(g * 60 + 1).amount;
                record.low = trendDayList.get(g * 60 + 1).low;
                for (int k = 1; k < 60; k++) {
                    if (trendDayList.get(g * 60 + 1 + k).now > 0) {
                        record.close = trendDayList.get(g * 60 + 1 + k).now;
                    }
                    if (trendDayList.get(g * 60 + 1 + k).ccl > 0.0) {
                        record.ccl = trendDayList.get(g * 60 + 1 + k).ccl;
                    }
                    record.volume += (long) trendDayList.get(g * 60 + 1 + k).volume;
                    record.amount += (long) trendDayList.get(g * 60 + 1 + k).amount;
                    record.high = Math.max(record.high, trendDayList.get(g * 60 + 1 + k).high);
                    if (trendDayList.get(g * 60 + 1 + k).low > 0) {
                        if (record.low == 0) {
                            record.low = trendDayList.get(g * 60 + 1 + k).low;
                        } else {
                            record.low = Math.min(record.low, trendDayList.get(g * 60 + 1 + k).low);
                        }
                    }
                }
                if (record.low > 0) {
                    if (kLineDayList.size() >= 800) {
                        kLineDayList.remove(0);
                    }
                    kLineDayList.add(record);
                    appendedBarCount++;
                }
            }
            if (remainder > 0) {
                PbKLineRecord record = new PbKLineRecord();
                record.open = trendDayList.get(groups * 60 + 1).open;
                record.date = trendDayList.get(size - 1).date;
                if (stockRecord != null) {
                    record.time = PbKDateTools.getTimeAfterMinutes((groups + 1) * 60, stockRecord) * 100;
                } else {
                    record.time = trendDayList.get(size - 1).time * 100;
                }
                record.close = trendDayList.get(groups * 60 + 1).now;
                record.ccl = trendDayList.get(groups * 60 + 1).ccl;
                record.high = trendDayList.get(groups * 60 + 1).high;
                if (trendDayList.get(groups * 60 + 1).low > 0) {
                    record.low = trendDayList.get(groups * 60 + 1).low;
                }
                record.volume = (long) trendDayList.get(groups * 60 + 1).volume;
                record.amount = (long) trendDayList.get(groups * 60 + 1).amount;
                for (int k = 1; k < remainder; k++) {
                    if (trendDayList.get(groups * 60 + 1 + k).now > 0) {
                        record.close = trendDayList.get(groups * 60 + 1 + k).now;
                    }
                    if (trendDayList.get(groups * 60 + 1 + k).ccl > 0.0) {
                        record.ccl = trendDayList.get(groups * 60 + 1 + k).ccl;
                    }
                    record.high = Math.max(record.high, trendDayList.get(groups * 60 + 1 + k).high);
                    if (record.low == 0) {
                        record.low = trendDayList.get(groups * 60 + 1 + k).low;
                    } else if (trendDayList.get(groups * 60 + 1 + k).low > 0) {
                        record.low = Math.min(record.low, trendDayList.get(groups * 60 + 1 + k).low);
                    }
                    record.volume = (long) (record.volume + trendDayList.get(groups * 60 + 1 + k).volume);
                    record.amount = (long) (record.amount + trendDayList.get(groups * 60 + 1 + k).amount);
                }
                if (record.low > 0) {
                    if (kLineDayList.size() >= 800) {
                        kLineDayList.remove(0);
                    }
                    kLineDayList.add(record);
                    appendedBarCount++;
                }
            }
        }
    }

    // 将当日分时按指定分钟数合并为K线，结果放入kLineAggregateList
    private void aggregateTrendBy(int minutes) {
        // Generic grouping for views 7, 9, 10, 12 and 13. Unlike the 5 and 60 versions, it writes
        // into kLineAggregateList, which is cleared first even for an empty day, and it has no
        // coverage check; rebuildKLineByPeriod does that. appendedBarCount ends as the number of
        // bars produced.
        int size = trendDayList.size();
        kLineAggregateList.clear();
        if (size > 0) {
            int groups = (size - 1) / minutes;
            int remainder = (size - 1) % minutes;
            appendedBarCount = 0;
            for (int g = 0; g < groups; g++) {
                PbKLineRecord record = new PbKLineRecord();
                record.open = trendDayList.get(g * minutes + 1).open;
                record.date = trendDayList.get(g * minutes + minutes).date;
                record.time = trendDayList.get(g * minutes + minutes).time * 100;
                record.high = trendDayList.get(g * minutes + 1).high;
                record.close = trendDayList.get(g * minutes + 1).now;
                record.ccl = trendDayList.get(g * minutes + 1).ccl;
                record.volume = (long) trendDayList.get(g * minutes + 1).volume;
                record.amount = (long) trendDayList.get(g * minutes + 1).amount;
                record.low = trendDayList.get(g * minutes + 1).low;
                for (int k = 1; k < minutes; k++) {
                    if (trendDayList.get(g * minutes + 1 + k).now > 0) {
                        record.close = trendDayList.get(g * minutes + 1 + k).now;
                    }
                    if (trendDayList.get(g * minutes + 1 + k).ccl > 0.0) {
                        record.ccl = trendDayList.get(g * minutes + 1 + k).ccl;
                    }
                    record.volume += (long) trendDayList.get(g * minutes + 1 + k).volume;
                    record.amount += (long) trendDayList.get(g * minutes + 1 + k).amount;
                    record.high = Math.max(record.high, trendDayList.get(g * minutes + 1 + k).high);
                    if (trendDayList.get(g * minutes + 1 + k).low > 0) {
                        if (record.low == 0) {
                            record.low = trendDayList.get(g * minutes + 1 + k).low;
                        } else {
                            record.low = Math.min(record.low, trendDayList.get(g * minutes + 1 + k).low);
                        }
                    }
                }
                if (record.low > 0) {
                    if (kLineAggregateList.size() >= 800) {
                        kLineAggregateList.remove(0);
                    }
                    kLineAggregateList.add(record);
                    appendedBarCount++;
                }
            }
            if (remainder > 0) {
                PbKLineRecord record = new PbKLineRecord();
                record.open = trendDayList.get(groups * minutes + 1).open;
                record.date = trendDayList.get(size - 1).date;
                if (stockRecord != null) {
                    record.time = PbKDateTools.getTimeAfterMinutes((groups + 1) * minutes, stockRecord) * 100;
                } else {
                    record.time = trendDayList.get(size - 1).time * 100;
                }
                record.close = trendDayList.get(groups * minutes + 1).now;
                record.ccl = trendDayList.get(groups * minutes + 1).ccl;
                record.high = trendDayList.get(groups * minutes + 1).high;
                if (trendDayList.get(groups * minutes + 1).low > 0) {
                    record.low = trendDayList.get(groups * minutes + 1).low;
                }
                record.volume = (long) trendDayList.get(groups * minutes + 1).volume;
                record.amount = (long) trendDayList.get(groups * minutes + 1).amount;
                for (int k = 1; k < remainder; k++) {
                    if (trendDayList.get(groups * minutes + 1 + k).now > 0) {
                        record.close = trendDayList.get(groups * minutes + 1 + k).now;
                    }
                    if (trendDayList.get(groups * minutes + 1 + k).ccl > 0.0) {
                        record.ccl = trendDayList.get(groups * minutes + 1 + k).ccl;
                    }
                    record.high = Math.max(record.high, trendDayList.get(groups * minutes + 1 + k).high);
                    if (record.low == 0) {
                        record.low = trendDayList.get(groups * minutes + 1 + k).low;
                    } else if (trendDayList.get(groups * minutes + 1 + k).low > 0) {
                        record.low = Math.min(record.low, trendDayList.get(groups * minutes + 1 + k).low);
                    }
                    record.volume = (long) (record.volume + trendDayList.get(groups * minutes + 1 + k).volume);
                    record.amount = (long) (record.amount + trendDayList.get(groups * minutes + 1 + k).amount);
                }
                if (record.low > 0) {
                    if (kLineAggregateList.size() >= 800) {
                        kLineAggregateList.remove(0);
                    }
                    kLineAggregateList.add(record);
                    appendedBarCount++;
                }
            }
        }
    }

    // 将历史K线合并为目标周期，再接上由当日分时合成的K线
    private void rebuildKLineByPeriod(int period) {
        // Merges kLineDayList into kLineMinuteList, up to mergeCount bars per output while
        // PbKDateTools.isInTradingSession accepts the next bar, then appends kLineAggregateList.
        // mergeCount is 6 by default and 4, 3, 3 and 2 for periods 10, 8, 6 and 11, e.g. viewType
        // 12 passes 11 and merges pairs.
        int mergeCount = 6;
        int size = kLineDayList.size();
        kLineMinuteList.clear();
        if (size > 0) {
            if (period == 10) {
                mergeCount = 4;
            } else if (period == 8) {
                mergeCount = 3;
            } else if (period == 6) {
                mergeCount = 3;
            } else if (period == 11) {
                mergeCount = 2;
            }
            // The first output starts as a copy of bar 0 with zero volume, amount and volSell, so
            // bar 0 is counted once when the loop merges it at i = 0.
            PbKLineRecord record = new PbKLineRecord();
            record.Copy(kLineDayList.get(0));
            record.volume = 0L;
            record.amount = 0L;
            record.volSell = 0.0;
            int merged = 0;
            for (int i = 0; i < size; i++) {
                // When the session check fails or mergeCount is reached, the finished bar is
                // stored and the current source bar starts the next group with merged = 1. E.g.
                // with mergeCount 3 and five bars in one session, the outputs cover sources 0-2
                // and 3-4.
                if (PbKDateTools.isInTradingSession(record, kLineDayList.get(i), stockRecord) && merged < mergeCount) {
                    merged++;
                    record.date = kLineDayList.get(i).date;
                    record.time = kLineDayList.get(i).time;
                    record.close = kLineDayList.get(i).close;
                    record.clearPrice = kLineDayList.get(i).clearPrice;
                    record.ccl = kLineDayList.get(i).ccl;
                    record.high = Math.max(record.high, kLineDayList.get(i).high);
                    record.low = Math.min(record.low, kLineDayList.get(i).low);
                    record.volume += kLineDayList.get(i).volume;
                    record.volSell += kLineDayList.get(i).volSell;
                    record.amount += kLineDayList.get(i).amount;
                    record.raiseNum = kLineDayList.get(i).raiseNum;
                    record.fallNum = kLineDayList.get(i).fallNum;
                } else {
                    kLineMinuteList.add(record);
                    record = kLineDayList.get(i);
                    merged = 1;
                }
                // The last group is stored after the final source bar, whether that bar was merged
                // or started a new group.
                if (i >= size - 1) {
                    kLineMinuteList.add(record);
                }
            }
        }
        // When merged history exists, an empty trendDayList stops here, and today's bars are
        // appended only if history ends before the first trend record. Each addition drops the
        // oldest bar once 800 are held.
        int minuteSize = kLineMinuteList.size();
        if (minuteSize > 0) {
            if (trendDayList == null || trendDayList.size() <= 0) {
                return;
            }
            PbTrendRecord firstTrend = trendDayList.get(0);
            PbKLineRecord lastKLine = kLineMinuteList.get(minuteSize - 1);
            if (lastKLine.date > firstTrend.date || lastKLine.date == firstTrend.date && lastKLine.time >= firstTrend.time * 100) {
                return;
            }
        }
        for (int i = 0; i < kLineAggregateList.size(); i++) {
            if (kLineMinuteList.size() >= 800) {
                kLineMinuteList.remove(0);
            }
            kLineMinuteList.add(kLineAggregateList.get(i));
        }
    }

    /**
     * Keeps a per-date list current from a snapshot; quotes with zero last and open prices are
     * ignored. The same trade date as the last bar overwrites its volume, amount, open interest,
     * close and non-zero high and low. An earlier date is ignored, and a later date or an empty
     * list appends a new bar.
     */
    public void updateSmallPeriodKLine(PbStockRecord record, boolean update, ArrayList<PbKLineRecord> list) {
        if (update && record != null && (record.HQRecord.nLastPrice != 0 || record.HQRecord.nOpenPrice != 0)) {
            int size = list.size();
            if (size != 0 && record.HQRecord.nTradeDate <= list.get(size - 1).date) {
                if (record.HQRecord.nTradeDate == list.get(size - 1).date) {
                    PbKLineRecord lastRecord = list.get(size - 1);
                    lastRecord.volume = (long) record.HQRecord.volume;
                    lastRecord.amount = (long) record.HQRecord.amount;
                    lastRecord.ccl = record.HQRecord.dOpenInterest;
                    if (record.HQRecord.nHighPrice != 0) {
                        lastRecord.high = record.HQRecord.nHighPrice;
                    }
                    if (record.HQRecord.nLowPrice != 0) {
                        lastRecord.low = record.HQRecord.nLowPrice;
                    }
                    lastRecord.close = record.HQRecord.nLastPrice;
                }
            } else {
                // Trimming happens before adding, so a full list of 800 stays at 800.
                if (size >= 800) {
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    list.remove(0);
                }
                PbKLineRecord newRecord = new PbKLineRecord();
                newRecord.date = record.HQRecord.nTradeDate;
                newRecord.volume = (long) record.HQRecord.volume;
                newRecord.amount = (long) record.HQRecord.amount;
                newRecord.high = record.HQRecord.nHighPrice;
                newRecord.low = record.HQRecord.nLowPrice;
                newRecord.open = record.HQRecord.nOpenPrice;
                newRecord.close = record.HQRecord.nLastPrice;
                newRecord.ccl = record.HQRecord.dOpenInterest;
                list.add(newRecord);
            }
        }
    }

    /**
     * Week version: the last bar is updated when PbKDateTools.isSameDay accepts the two dates and
     * the trade date is not earlier. Volume grows by currentCJ and amount by currentCJ ×
     * currentCJAveragePrice per push, e.g. 10 × 3.5 adds 35. High and positive low only widen the
     * range.
     */
    public void updateWeekKLine(PbStockRecord record, boolean update, ArrayList<PbKLineRecord> list) {
        if (update && record != null && (record.HQRecord.nLastPrice != 0 || record.HQRecord.nOpenPrice != 0)) {
            int size = list.size();
            // A date not later than the last bar that fails isSameDay enters this branch and
            // changes nothing; a later date that fails it starts a new bar.
            if (size != 0 && (record.HQRecord.nTradeDate <= list.get(size - 1).date
                    || PbKDateTools.isSameDay(record.HQRecord.nTradeDate, list.get(size - 1).date))) {
                if (record.HQRecord.nTradeDate >= list.get(size - 1).date
                        && PbKDateTools.isSameDay(record.HQRecord.nTradeDate, list.get(size - 1).date)) {
                    PbKLineRecord lastRecord = list.get(size - 1);
                    // Volume and amount are built up per trade from currentCJ.
                    lastRecord.volume += (long) record.HQRecord.currentCJ;
                    lastRecord.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                    lastRecord.ccl = record.HQRecord.dOpenInterest;
                    if (lastRecord.high < record.HQRecord.nHighPrice) {
                        lastRecord.high = record.HQRecord.nHighPrice;
                    }
                    if (lastRecord.low > record.HQRecord.nLowPrice && record.HQRecord.nLowPrice > 0) {
                        lastRecord.low = record.HQRecord.nLowPrice;
                    }
                    lastRecord.close = record.HQRecord.nLastPrice;
                    lastRecord.date = record.HQRecord.nTradeDate;
                }
            } else {
                if (size >= 800) {
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    list.remove(0);
                }
                PbKLineRecord newRecord = new PbKLineRecord();
                newRecord.date = record.HQRecord.nTradeDate;
                newRecord.volume = (long) record.HQRecord.volume;
                newRecord.amount = (long) record.HQRecord.amount;
                newRecord.high = record.HQRecord.nHighPrice;
                newRecord.low = record.HQRecord.nLowPrice;
                newRecord.open = record.HQRecord.nOpenPrice;
                newRecord.close = record.HQRecord.nLastPrice;
                newRecord.ccl = record.HQRecord.dOpenInterest;
                list.add(newRecord);
            }
        }
    }

    /**
     * Month version, matching updateWeekKLine except that PbKDateTools.isSameMonth decides whether
     * the push belongs to the last bar.
     */
    public void updateMonthKLine(PbStockRecord record, boolean update, ArrayList<PbKLineRecord> list) {
        if (update && record != null && (record.HQRecord.nLastPrice != 0 || record.HQRecord.nOpenPrice != 0)) {
            int size = list.size();
            if (size != 0 && (record.HQRecord.nTradeDate <= list.get(size - 1).date
                    || PbKDateTools.isSameMonth(record.HQRecord.nTradeDate, list.get(size - 1).date))) {
                if (record.HQRecord.nTradeDate >= list.get(size - 1).date
                        && PbKDateTools.isSameMonth(record.HQRecord.nTradeDate, list.get(size - 1).date)) {
                    PbKLineRecord lastRecord = list.get(size - 1);
                    lastRecord.volume += (long) record.HQRecord.currentCJ;
                    lastRecord.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                    lastRecord.ccl = record.HQRecord.dOpenInterest;
                    if (lastRecord.high < record.HQRecord.nHighPrice) {
                        lastRecord.high = record.HQRecord.nHighPrice;
                    }
                    if (lastRecord.low > record.HQRecord.nLowPrice && record.HQRecord.nLowPrice > 0) {
                        lastRecord.low = record.HQRecord.nLowPrice;
                    }
                    lastRecord.close = record.HQRecord.nLastPrice;
                    lastRecord.date = record.HQRecord.nTradeDate;
                }
            } else {
                if (size >= 800) {
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    list.remove(0);
                }
                PbKLineRecord newRecord = new PbKLineRecord();
                newRecord.date = record.HQRecord.nTradeDate;
                newRecord.volume = (long) record.HQRecord.volume;
                newRecord.amount = (long) record.HQRecord.amount;
                newRecord.high = record.HQRecord.nHighPrice;
                newRecord.low = record.HQRecord.nLowPrice;
                newRecord.open = record.HQRecord.nOpenPrice;
                newRecord.close = record.HQRecord.nLastPrice;
                newRecord.ccl = record.HQRecord.dOpenInterest;
                list.add(newRecord);
            }
        }
    }

    /**
     * Push update for views 7, 9, 10, 12 and 13 on kLineMinuteList. The bar index comes from the
     * minutes since open and the chart period; e.g. period 8 uses 3-minute slots, so minute 7
     * gives 7 / 3 = 2, plus 1 for the remainder, minus 1, which is index 2, and minute 6 gives
     * index 1.
     */
    public void updateMinuteKLine(PbStockRecord record, boolean update, ArrayList<PbKLineRecord> list) {
        if (update && record != null && (record.HQRecord.nLastPrice != 0 || record.HQRecord.nOpenPrice != 0)
                && record.HQRecord != null && record.HQRecord.bPriceOrVolumeUpdated) {
            // Clearing the flag first means a second call with the same snapshot does nothing, so
            // only fresh pushes advance bars.
            record.HQRecord.bPriceOrVolumeUpdated = false;
            // nUpdateTime / 100000 feeds the trading-time check and / 1000 the minute count, e.g.
            // 93512000 gives 935 and 93512.
            if (PbKDateTools.isTradingTime(record.HQRecord.nUpdateTime / 100000, record)) {
                int minutes = PbKDateTools.getMinutesSinceOpen(record.HQRecord.nUpdateTime / 1000, record);
                int size = list.size();
                int barIndex;
                int periodMinutes;
                if (getKLinePeriod() == 8) {
                    int count = minutes / 3;
                    barIndex = (minutes % 3 == 0 ? 0 : 1) + count - 1;
                    periodMinutes = 3;
                } else if (getKLinePeriod() == 6) {
                    int count = minutes / 15;
                    barIndex = (minutes % 15 == 0 ? 0 : 1) + count - 1;
                    periodMinutes = 15;
                } else if (getKLinePeriod() == 9) {
                    int count = minutes / 30;
                    barIndex = (minutes % 30 == 0 ? 0 : 1) + count - 1;
                    periodMinutes = 30;
                } else if (getKLinePeriod() == 10) {
                    int count = minutes / 240;
                    barIndex = (minutes % 240 == 0 ? 0 : 1) + count - 1;
                    periodMinutes = 240;
                } else if (getKLinePeriod() == 11) {
                    int count = minutes / 120;
                    barIndex = (minutes % 120 == 0 ? 0 : 1) + count - 1;
                    periodMinutes = 120;
                } else {
                    barIndex = 0;
                    periodMinutes = 3;
                }
                // appendedBarCount is the number of today's bars in the list. An index equal to
                // count - 1 adds the push to the last bar, smaller indices are ignored, and a
                // larger one appends bars up to it.
                if (barIndex <= this.appendedBarCount - 1 && size > 0) {
                    if (barIndex == this.appendedBarCount - 1 && size > 0) {
                        PbKLineRecord lastRecord = list.get(size - 1);
                        lastRecord.volume += (long) record.HQRecord.currentCJ;
                        lastRecord.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                        if (lastRecord.high < record.HQRecord.nLastPrice) {
                            lastRecord.high = record.HQRecord.nLastPrice;
                        }
                        if (lastRecord.low > record.HQRecord.nLastPrice) {
                            lastRecord.low = record.HQRecord.nLastPrice;
                        }
                        lastRecord.close = record.HQRecord.nLastPrice;
                        lastRecord.ccl = record.HQRecord.dOpenInterest;
                    }
                } else {
                    // Starts at the first index not yet present, so slots without pushes still get
                    // bars and bar index stays aligned with position. E.g. with count 1 and index
                    // 2, a filler bar is added for index 1, then a new bar from the push.
                    for (int index = this.appendedBarCount; index <= barIndex; index++) {
                        if (index == barIndex) {
                            PbKLineRecord newRecord = new PbKLineRecord();
                            newRecord.date = record.HQRecord.nUpdateDate;
                            newRecord.volume = (long) record.HQRecord.currentCJ;
                            newRecord.amount = (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                            newRecord.high = record.HQRecord.nLastPrice;
                            newRecord.low = record.HQRecord.nLastPrice;
                            newRecord.open = record.HQRecord.nLastPrice;
                            newRecord.close = record.HQRecord.nLastPrice;
                            newRecord.time = PbKDateTools.getTimeAfterMinutes((barIndex + 1) * periodMinutes, record) * 100;
                            newRecord.ccl = record.HQRecord.dOpenInterest;
                            if (list.size() >= 800) {
                                list.remove(0);
                            }
                            list.add(newRecord);
                            this.appendedBarCount++;
                        } else if (list.size() > 0) {
                            PbKLineRecord newRecord = new PbKLineRecord();
                            newRecord.date = list.get(list.size() - 1).date;
                            newRecord.volume = 0L;
                            newRecord.amount = 0L;
                            newRecord.high = list.get(list.size() - 1).open;
                            newRecord.low = list.get(list.size() - 1).open;
                            newRecord.open = list.get(list.size() - 1).open;
                            newRecord.close = list.get(list.size() - 1).open;
                            newRecord.time = PbKDateTools.getTimeAfterMinutes((index + 1) * periodMinutes, record) * 100;
                            newRecord.ccl = list.get(list.size() - 1).ccl;
                            if (list.size() >= 800) {
                                list.remove(0);
                            }
                            list.add(newRecord);
                            this.appendedBarCount++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same mechanism for views 6, 8 and 11 on kLineDayList. Chart periods 7, 4 and 5 use 1, 5 and
     * 60 minutes; for 1-minute bars the index is minutes - 1, e.g. minute 30 gives index 29.
     */
    public void updateBaseMinuteKLine(PbStockRecord record, boolean update, ArrayList<PbKLineRecord> list) {
        if (update && record != null && (record.HQRecord.nLastPrice != 0 || record.HQRecord.nOpenPrice != 0)
                && record.HQRecord != null && record.HQRecord.bPriceOrVolumeUpdated) {
            record.HQRecord.bPriceOrVolumeUpdated = false;
            if (PbKDateTools.isTradingTime(record.HQRecord.nUpdateTime / 100000, record)) {
                int minutes = PbKDateTools.getMinutesSinceOpen(record.HQRecord.nUpdateTime / 1000, record);
                int size = list.size();
                int barIndex;
                int periodMinutes;
                if (getKLinePeriod() == 7) {
                    barIndex = minutes / 1 - 1;
                    periodMinutes = 1;
                } else if (getKLinePeriod() == 4) {
                    int count = minutes / 5;
                    barIndex = (minutes % 5 == 0 ? 0 : 1) + count - 1;
                    periodMinutes = 5;
                } else if (getKLinePeriod() == 5) {
                    int count = minutes / 60;
                    barIndex = (minutes % 60 == 0 ? 0 : 1) + count - 1;
                    periodMinutes = 60;
                } else {
                    barIndex = 0;
                    periodMinutes = 1;
                }
                if (barIndex <= this.appendedBarCount - 1 && size > 0) {
                    if (barIndex == this.appendedBarCount - 1 && size > 0) {
                        PbKLineRecord lastRecord = list.get(size - 1);
                        lastRecord.volume += (long) record.HQRecord.currentCJ;
                        lastRecord.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                        if (lastRecord.high < record.HQRecord.nLastPrice) {
                            lastRecord.high = record.HQRecord.nLastPrice;
                        }
                        if (lastRecord.low > record.HQRecord.nLastPrice) {
                            lastRecord.low = record.HQRecord.nLastPrice;
                        }
                        lastRecord.close = record.HQRecord.nLastPrice;
                        lastRecord.ccl = record.HQRecord.dOpenInterest;
                    }
                } else {
                    for (int index = this.appendedBarCount; index <= barIndex; index++) {
                        if (index == barIndex) {
                            PbKLineRecord newRecord = new PbKLineRecord();
                            newRecord.date = record.HQRecord.nUpdateDate;
                            newRecord.volume = (long) record.HQRecord.currentCJ;
                            newRecord.amount = (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                            newRecord.high = record.HQRecord.nLastPrice;
                            newRecord.low = record.HQRecord.nLastPrice;
                            newRecord.open = record.HQRecord.nLastPrice;
                            newRecord.close = record.HQRecord.nLastPrice;
                            newRecord.time = PbKDateTools.getTimeAfterMinutes((barIndex + 1) * periodMinutes, record) * 100;
                            newRecord.ccl = record.HQRecord.dOpenInterest;
                            if (list.size() >= 800) {
                                list.remove(0);
                            }
                            list.add(newRecord);
                            this.appendedBarCount++;
                        } else if (list.size() > 0) {
                            PbKLineRecord newRecord = new PbKLineRecord();
                            newRecord.date = list.get(list.size() - 1).date;
                            newRecord.volume = 0L;
                            newRecord.amount = 0L;
                            newRecord.high = list.get(list.size() - 1).open;
                            newRecord.low = list.get(list.size() - 1).open;
                            newRecord.open = list.get(list.size() - 1).open;
                            newRecord.close = list.get(list.size() - 1).open;
                            newRecord.time = PbKDateTools.getTimeAfterMinutes((index + 1) * periodMinutes, record) * 100;
                            newRecord.ccl = list.get(list.size() - 1).ccl;
                            if (list.size() >= 800) {
                                list.remove(0);
                            }
                            list.add(newRecord);
                            this.appendedBarCount++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Falls back to 1 when no K-line chart exists yet, which both minute update methods handle in
     * their default branch.
     */
    public int getKLinePeriod() {
        return kLineView != null ? kLineView.getKLinePeriod() : 1;
    }

    /**
     * Does nothing while viewType is 2. Otherwise it clears the four K-line arrays held by
     * PbGlobalData, then resets and redraws the chart.
     */
    public void resetKLineData() {
        if (viewType != 2) {
            globalData.resetKLineDataArray();
            globalData.resetKLineMinArray();
            globalData.resetKLineMonthArray();
            globalData.resetKLineWeekArray();
            resetKLineViewParam();
            if (kLineView != null) {
                kLineView.refreshData();
            }
        }
    }

    public void resetKLineViewParam() {
        if (kLineView != null) {
            kLineView.resetParam(false);
        }
    }

    /**
     * Appends a deal for the trend views from stockRecord's latest trade; only the trade direction
     * comes from the argument. It needs a strictly later time than the last deal and a positive
     * currentCJ, and with 12 or more entries the oldest is dropped first.
     */
    public void appendDealFromLatest(PbStockRecord record, boolean update) {
        if (update) {
            PbDealRecord dealRecord = new PbDealRecord();
            dealRecord.time = stockRecord.HQRecord.nUpdateTime / 1000;
            dealRecord.volume = stockRecord.HQRecord.currentCJ;
            int size = dealList.size();
            if ((size == 0 || dealRecord.time > dealList.get(size - 1).time) && dealRecord.volume > 0.0) {
                dealRecord.now = stockRecord.HQRecord.nLastPrice;
                dealRecord.inoutflag = (byte) record.HQRecord.nTradeDirect;
                if (size >= 12) {
                    dealList.remove(0);
                }
                dealList.add(dealRecord);
            }
        }
    }

    /**
     * Adds a point to trendList with time nUpdateTime / 100000, e.g. 93512000 gives 935. A point
     * at the last point's time is merged into it: volume is added, and price and open interest are
     * replaced. An earlier point is ignored, and a later one is appended while the list holds at
     * most 1500 records.
     */
    public void appendTrendPoint(PbStockRecord record, boolean update) {
        if (update) {
            PbTrendRecord trendRecord = new PbTrendRecord();
            trendRecord.time = record.HQRecord.nUpdateTime / 100000;
            trendRecord.volume = record.HQRecord.currentCJ;
            trendRecord.now = record.HQRecord.nLastPrice;
            trendRecord.date = record.HQRecord.nTradeDate;
            trendRecord.ccl = record.HQRecord.dOpenInterest;
            trendRecord.average = record.HQRecord.nAveragePrice;
            int size = trendList.size();
            if (size == 0 || trendRecord.time >= trendList.get(trendList.size() - 1).time) {
                // Given the outer check, this is true exactly when the two times are equal.
                if (size != 0 && trendRecord.time <= trendList.get(trendList.size() - 1).time) {
                    PbTrendRecord lastRecord = trendList.get(trendList.size() - 1);
                    lastRecord.volume += trendRecord.volume;
                    lastRecord.time = trendRecord.time;
                    lastRecord.now = trendRecord.now;
                    lastRecord.ccl = trendRecord.ccl;
                } else if (size <= 1500) {
                    trendList.add(trendRecord);
                }
            }
        }
    }

    /**
     * Same merge-or-append rule for stockTrendList, carrying only time, volume and price.
     */
    public void appendIntradayPoint(PbStockRecord record, boolean update) {
        if (update) {
            PbTrendRecord trendRecord = new PbTrendRecord();
            trendRecord.time = record.HQRecord.nUpdateTime / 100000;
            trendRecord.volume = record.HQRecord.currentCJ;
            trendRecord.now = record.HQRecord.nLastPrice;
            int size = stockTrendList.size();
            if (size == 0 || trendRecord.time >= stockTrendList.get(stockTrendList.size() - 1).time) {
                if (size != 0 && trendRecord.time <= stockTrendList.get(stockTrendList.size() - 1).time) {
                    PbTrendRecord lastRecord = stockTrendList.get(stockTrendList.size() - 1);
                    lastRecord.volume += trendRecord.volume;
                    lastRecord.time = trendRecord.time;
                    lastRecord.now = trendRecord.now;
                } else if (size <= 1500) {
                    stockTrendList.add(trendRecord);
                }
            }
        }
    }

    /**
     * The host activity must implement PbOnStockDetailFragmentListener; handler9 reports refreshed
     * stockRecord data to it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            detailListener = (PbOnStockDetailFragmentListener) activity;
            return;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Showing the fragment again reloads it, as onResume does for visible fragments.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }

    /**
     * Touch state machine for the chart frame. Every event is also fed to the gesture detector,
     * whose result is returned.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A first finger on K-line views 3 and 14 enables horizontal scrolling, and its position
        // is kept so a second finger can measure the starting pinch distance.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (viewType == 3 || viewType == 14) {
                    touchMode = TOUCH_SCROLL;
                }
                if (firstPoint == null) {
                    firstPoint = new PointF();
                }
                firstPoint.set(event.getX(0), event.getY(0));
                break;
            case MotionEvent.ACTION_UP:
                if (touchMode == TOUCH_LONG_PRESS) {
                    handleLongPress(event, false);
                }
                touchMode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_ZOOM) {
                    handlePinchZoom(event);
                    break;
                }
                if (touchMode == TOUCH_LONG_PRESS) {
                    handleCrossLineMove(event);
                }
                break;
            // A pinch starts on viewType 3 always, and on 14 unless a long press is active; other
            // view types keep their mode.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (viewType != 3 && (viewType != 14 || touchMode == TOUCH_LONG_PRESS)) {
                    break;
                }
                touchMode = TOUCH_ZOOM;
                firstPoint.set(event.getX(0), event.getY(0));
                if (secondPoint == null) {
                    secondPoint = new PointF();
                }
                secondPoint.set(event.getX(1), event.getY(1));
                pinchStartDistance = distance(firstPoint, secondPoint);
                break;
            // Lifting a finger ends zoom through dispatchScaleEnd; the remaining finger does not
            // return to scroll mode until the next ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                if (touchMode == TOUCH_ZOOM) {
                    kLineView.dispatchScaleEnd();
                    touchMode = NONE;
                }
                break;
            default:
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Scales by the difference between the current and starting finger distance, e.g. fingers
     * moving from 200 to 260 pixels apart pass 60. Reaching the data start requests older bars
     * once, until the reply sets klineNeedsReload again.
     */
    private void handlePinchZoom(MotionEvent event) {
        if (kLineView != null) {
            kLineView.requestDisallowInterceptTouchEvent(true);
            firstPoint.set(event.getX(0), event.getY(0));
            secondPoint.set(event.getX(1), event.getY(1));
            pinchDistance = distance(firstPoint, secondPoint);
            if (kLineView.mAtDataStart && klineNeedsReload) {
                requestMoreHistory();
                klineNeedsReload = false;
            }
            kLineView.dispatchScale(pinchDistance - pinchStartDistance);
        }
    }

    /**
     * Euclidean distance between the two points.
     */
    private float distance(PointF first, PointF second) {
        return (float) Math.sqrt(Math.pow(first.x - second.x, 2.0) + Math.pow(first.y - second.y, 2.0));
    }

    // 请求当前最早一根K线之前的历史数据
    private void requestMoreHistory() {
        // Builds a history request anchored on the chart's first bar: its date, plus its time when
        // the chart period is not 1, 2 or 3. The period number follows viewType as in initData,
        // with 0 for 3 and 14. The request targets stockRecord.OptionRecord for viewType 14 and
        // stockRecord otherwise, under requestIds[4].
        int period = 0;
        PbKLineRecord firstKLine = kLineView.getFirstKLine();
        if (firstKLine != null) {
            PbJSONObject jsonHis = new PbJSONObject();
            int kLinePeriod = kLineView.getKLinePeriod();
            jsonHis.put("5", "0", false);
            jsonHis.put("6", "0", false);
            if (kLinePeriod != 1 && kLinePeriod != 2 && kLinePeriod != 3) {
                jsonHis.put("7", PbSTD.IntToString(firstKLine.date), false);
                jsonHis.put("8", PbSTD.IntToString(firstKLine.time), false);
            } else {
                jsonHis.put("7", PbSTD.IntToString(firstKLine.date), false);
            }
            jsonHis.put("9", PbSTD.IntToString(200), false);
            jsonHis.put("10", "0", false);
            String mSubData = jsonHis.toJSONString();
            switch (viewType) {
                case 4:
                    period = 5;
                    break;
                case 5:
                    period = 6;
                    break;
                case 6:
                case 7:
                    period = 1;
                    break;
                case 8:
                case 9:
                case 10:
                    period = 2;
                    break;
                case 11:
                case 12:
                case 13:
                    period = 3;
                    break;
                default:
                    break;
            }
            // A NullPointerException while sending sets klineNeedsReload again, so a later scroll
            // or pinch can retry.
            try {
                if (moduleHQ.mModuleObj != null) {
                    if (viewType == 14 && stockRecord.OptionRecord != null) {
                        requestIds[4] = ((PbHQService) moduleHQ.mModuleObj).HQQueryHistory(subscribeRequestId, queryRequestId, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, period, mSubData);
                    } else {
                        requestIds[4] = ((PbHQService) moduleHQ.mModuleObj).HQQueryHistory(subscribeRequestId, queryRequestId, stockRecord.MarketID, stockRecord.ContractID, period, mSubData);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                klineNeedsReload = true;
            }
        }
    }

    /**
     * Only K-line views 3 and 14 react: a press forwards the event with dispatchTouch, and a
     * release hides the popup.
     */
    private void handleLongPress(MotionEvent event, boolean pressed) {
        if (viewType != 2 && viewType != 20 && (viewType == 3 || viewType == 14)) {
            if (pressed) {
                kLineView.dispatchTouch(event);
            } else {
                kLineView.hidePopup(true);
            }
        }
    }

    public void handleCrossLineMove(MotionEvent event) {
        if (viewType != 2 && viewType != 20 && (viewType == 3 || viewType == 14) && kLineView != null) {
            kLineView.requestDisallowInterceptTouchEvent(true);
            kLineView.dispatchMove(event);
        }
    }

    /**
     * The landscape page returns its last viewType. A different one, with request and result code
     * 1, checks the matching radio, whose listener then switches the chart; a matching viewType
     * returns before super.onActivityResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            int resultViewType = data.getIntExtra("viewtype", 0);
            if (resultViewType == this.viewType) {
                return;
            }
            if (requestCode == 1 && resultCode == 1) {
                checkRadioByViewType(resultViewType);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps 2, 3, 14 and 20 to their radios and any other type to the fenshi radio.
     */
    private void checkRadioByViewType(int type) {
        switch (type) {
            case 2:
                ((RadioButton) trendKlineGroup.findViewById(R.id.rb_qq_fenshi)).setChecked(true);
                break;
            case 3:
                ((RadioButton) trendKlineGroup.findViewById(R.id.rb_qq_rixian)).setChecked(true);
                break;
            case 14:
                ((RadioButton) trendKlineGroup.findViewById(R.id.rb_qq_biaodi)).setChecked(true);
                break;
            case 20:
                ((RadioButton) trendKlineGroup.findViewById(R.id.rb_qq_fiveday)).setChecked(true);
                break;
            default:
                ((RadioButton) trendKlineGroup.findViewById(R.id.rb_qq_fenshi)).setChecked(true);
                break;
        }
    }

    /**
     * Detector callbacks behind onTouch: a single tap on views 3 and 14 goes to dispatchLongPress,
     * and a double tap opens the landscape page.
     */
    class PbGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        /**
         * Setting the mode here lets onTouch route later moves to handleCrossLineMove and the
         * final ACTION_UP to hide the popup.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            touchMode = TOUCH_LONG_PRESS;
            handleLongPress(e, true);
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (viewType == 3 || viewType == 14) {
                kLineView.dispatchLongPress(e);
            }
            return super.onSingleTapUp(e);
        }

        /**
         * Horizontal drags in scroll mode move the K-line chart and request older history once at
         * the data start. For vertical drags the parent is not asked to stop intercepting.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // 仅在横向滑动时拖动K线
            boolean handled = false;
            if (kLineView != null && (viewType == 3 || viewType == 14)) {
                if ((touchMode == TOUCH_SCROLL) && (Math.abs(distanceX) > Math.abs(distanceY))) {
                    kLineView.requestDisallowInterceptTouchEvent(true);
                    if (kLineView.mAtDataStart && klineNeedsReload) {
                        klineNeedsReload = false;
                        requestMoreHistory();
                    }
                    kLineView.dispatchScroll(e2.getY(), distanceX, distanceY);
                }

                handled = super.onScroll(e1, e2, distanceX, distanceY);
            }

            return handled;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            openLandscapeDetail();
            return super.onDoubleTap(e);
        }
    }
}
