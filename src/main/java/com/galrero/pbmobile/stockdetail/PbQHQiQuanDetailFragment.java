/*
 * Shows the detail page for one option contract. The page has a header of prices for the option
 * and its underlying, and a chart area that flips between a gain/loss view, intraday and five-day
 * trend lines, and several k-line periods. Below that sit a panel of ticks, order book or news,
 * and buy, sell, trade and watchlist buttons. Data arrives through messageHandler: query replies
 * are matched by the request ids kept in requestIds plus a function number, while pushes trigger
 * cache reads from PbHQDataManager and then incremental updates of the shared trend, tick and
 * k-line lists. The integer viewType selects the chart and decides which requests refreshData
 * sends and how each reply is handled. stockRecord must be set through setStockRecord before the
 * view is created, because the setup code reads it without null checks.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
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
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbAsyncHttpResponseHandler;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.informationutils.PbInfoConstant;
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
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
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
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Acts as its own click, touch, radio-group, dialog-dismiss, startup-query and bottom-menu
 * listener, so one onClick and one onCheckedChanged route every button and both tab groups by view
 * id. The GestureDetector callbacks it implements are not the ones gestureDetector calls; that
 * detector is built with PbGestureListener.
 */
public class PbQHQiQuanDetailFragment extends PbBaseFragment implements DialogInterface.OnDismissListener,
        GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener,
        PbStartupDataQuery.AllHQQueryReturnInterface, PbDetailBottomMenuWindow.BottomMenuClickCallback
{
    private static final String TAG = "PbQiQuanDetailFragment";


    /**
     * Touch modes written by onTouch and PbGestureListener. touchMode is static, so every instance
     * of this fragment shares one value, and onTouch sets it to -1 when a gesture ends, a value
     * outside these three constants.
     */
    public final static int TOUCH_ZOOM = 1;
    public final static int TOUCH_LONG_PRESS = 2;
    public final static int TOUCH_SCROLL = 3;
    public static int touchMode;

    private static final int DEFAULT_FLAG = 1;
    /**
     * Bit set once intraday trend records have been folded into minute bars. The history reply ORs
     * in 0x01, so FLAG_ALL_READY (0x11) means both the history and the trend half of a minute
     * chart have arrived.
     */
    private static final int FLAG_CHART_READY = 0x0010;
    private static final int FLAG_ALL_READY = 0x0011;

    /**
     * Root inflated in createContentView; every findViewById in the init methods searches under
     * it.
     */
    private View rootView;
    private PbGlobalData globalData;

    /**
     * The option shown on the page, refreshed in place with copyData so views holding this object
     * keep seeing current values; underlyingRecord is the contract found through
     * stockRecord.OptionRecord.
     */
    private PbStockRecord stockRecord;
    private PbStockRecord underlyingRecord;
    private PbModuleObject hqModule;
    private PbModuleObject selfStockModule;

    /**
     * Ids of the last request of each kind, checked against the reply's request number in
     * messageHandler: slot 0 option trend, 1 subscription, 2 history k-lines, 3 ticks, 4
     * underlying trend or older k-lines, 5 previous-day trend. Slot 4 is shared, and replies are
     * told apart by function number 11 or 13.
     */
    public int[] requestIds;

    private PbGainLossView gainLossView;// 盈亏分析
    private PbTrendLineView trendLineView;// 分时
    private PbKLineView kLineView; //K线

    public RadioGroup tabGroup;
    private RadioButton ykfxRadio;
    private RadioButton fenshiRadio;
    private RadioButton fivedayRadio;
    private RadioButton rixianRadio;
    private RadioButton biaoDiRadio;

    private ImageView dropdownArrow;

    private View bottomLayout;
    private Button buyButton, sellButton, addSelfButton, tradeButton;

    private View contentLayout;
    private int contentHeight;
    private PbScrollView scrollView;
    private RelativeLayout hintLayout;
    private RelativeLayout noticeLayout;
    private View trendLayout;
    private View newsLayout;
    private View middleTvsRow;
    private View dropdownPanel;
    private View biaoDiRow;
    private View bottomRelayout;

    private PbAutoScaleTextView nowPriceText, changeText, changePercentText;
    private PbAutoScaleTextView lowPriceValue, totalVolumeValue, currentVolumeValue, underlyingValue,
            underlyingChange, underlyingChangePercent, expiryText;
    private PbAutoScaleTextView spareValueText, spareChangeText, sparePriceText;
    private TextView impliedVolValue, extrinsicValue, openInterestValue, spreadValue, theoreticalValue;
    private TextView lowPriceLabel, totalVolumeLabel, currentVolumeLabel, underlyingNameLabel;
    private TextView spareLabel, spareNameLabel, spareTitleLabel;
    private TextView impliedVolLabel, extrinsicLabel, openInterestLabel, spreadLabel, theoreticalLabel;

    private RadioGroup newsTabGroup;
    private ViewFlipper newsFlipper;
    private ViewFlipper trendKlineFlipper;
    private FrameLayout trendKlineFrame;

    private GestureDetector gestureDetector;

    /**
     * Both are set to pageId in initData and passed with every query, subscription and watchlist
     * call.
     */
    private int requestNo;
    private int reserveNo;

    /**
     * Trend records for the underlying, filled from slot-4 trend replies and extended by
     * updateUnderlyingTrendRecords.
     */
    private ArrayList<PbTrendRecord> trendStockRecords;
    /**
     * The option's intraday trend, taken from PbGlobalData in initData, replaced on each slot-0
     * reply and extended by pushes.
     */
    private ArrayList<PbTrendRecord> trendRecords;
    /**
     * Copy of the latest trend reply whose first record has been folded into the second. The
     * minute-bar builders read only this list and skip its index 0.
     */
    private ArrayList<PbTrendRecord> trendSnapshot;
    /**
     * One trend list per day for the five-day view; index 0 is today and each later index is an
     * earlier day.
     */
    private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrends;

    private ArrayList<PbDealRecord> dealRecords;
    /**
     * Holds day bars, but for the 1, 5 and 60 minute views it also holds those minute bars, and
     * for 3 to 240 minute views it is the base that mergeMinuteKLines groups from.
     */
    private ArrayList<PbKLineRecord> dailyKLines; //日K
    private ArrayList<PbKLineRecord> weeklyKLines; //周K
    private ArrayList<PbKLineRecord> monthlyKLines;
    /**
     * Bars of the composite 3, 15, 30, 120 and 240 minute views, rebuilt by mergeMinuteKLines and
     * extended by updateMultiMinuteKLine.
     */
    private ArrayList<PbKLineRecord> minuteKLines;
    /**
     * Output of buildPeriodKLines, which mergeMinuteKLines appends after the history bars.
     */
    private ArrayList<PbKLineRecord> aggregatedKLines; // 由分时合成的分钟k线


    private PbSystemBarEngine systemBarEngine;
    /**
     * Current chart: 1 gain/loss, 2 intraday trend, 20 five-day trend, 3 day, 4 week, 5 month, 6
     * to 13 minute periods (see periodValues), 14 the underlying's day bars.
     */
    private int viewType = 1;

    private int gainLossHeight;

    /**
     * Makes onResume ask PbStartupDataQuery for a full query only the first time the fragment
     * resumes.
     */
    boolean hasQueried = false;

    private ListView newsListView;
    private PbNewsReportAdapter newsAdapter;
    private PbMoreKLinePopWindow moreKLinePopWindow;
    private PbKLinePopWindowAdapter kLinePopAdapter;

    private boolean isSelfStock;

    private PbQhMxView mxView;
    public PbQqPanKouView panKouView;
    private PbQhDetailNewsView detailNewsView;
    public ArrayList<PbNews> newsBuffer;
    /**
     * Last tab chosen in switchDetailTab; it guards creating a panel and sending its request,
     * while detailTab tracks which view newsFlipper actually holds.
     */
    private int subViewType = 0;
    private int pageSize = 10;

    /**
     * Panel shown in newsFlipper: 0 ticks in mxView, 1 order book in panKouView, 2 news in
     * detailNewsView. messageHandler refreshes only the panel whose tab is current.
     */
    private int detailTab = 0;
    private static int[] menuItemIds;

    private PbDetailBottomMenuWindow bottomMenuWindow;
    private ArrayList<PbDetailBottomMenuItem> bottomMenuItems;
    private int bottomMenuCount;
    private String[] bottomMenuTitles;
    private int[] bottomMenuIcons;

    private PbOnStockDetailFragmentListener stockDetailListener;

    private int reservedIndex;
    private int reservedOffset;
    private int reservedCount;
    private int reservedMode;
    private int reservedFlag;
    private int reservedState;

    /**
     * Filtered tick rows shown by mxView; getFilterDealList is asked for dealFilterSize rows,
     * which is 10 - 1 = 9.
     */
    private ArrayList<PbCJListData> dealListItems;
    int defaultFilterCount = 10;
    int dealFilterSize = defaultFilterCount - 1;

    private boolean dropdownCollapsed = false;
    private final static int STATE_NONE = 0;
    private final static int STATE_TREND = 1;
    private final static int STATE_KLINE = 2;

    /**
     * Readiness bits for minute charts; requestKLine zeroes it, and push handling appends bars
     * incrementally only while it equals FLAG_ALL_READY.
     */
    private int chartDataFlags = 0;
    /**
     * Number of today's bars synthesized from the trend; the incremental minute updaters compare
     * it with the bar index of the push's minute to decide between updating the last bar and
     * appending new ones.
     */
    private int generatedKLineCount = 0;

    /**
     * Parallel arrays for the period popup: picking index i shows label periodLabels[i] and calls
     * showChart(periodValues[i]), so 1 minute is view 6, 3 is 7, 5 is 8, 15 is 9, 30 is 10, 60 is
     * 11, 120 is 12 and 240 is 13.
     */
    String[] periodLabels = {"1分钟", "3分钟", "5分钟", "15分钟", "30分钟", "60分钟", "120分钟", "240分钟"};
    int[] periodValues = {6, 7, 8, 9, 10, 11, 12, 13};


    /**
     * Negative so it cannot clash with the 1000 and 1002 message codes handled by the same
     * handler.
     */
    protected static final int MSG_NEWS_READY = -1;
    private ArrayList<PbNews> newsItems;

    /**
     * Finger positions for pinch zoom; touchPoint1 is created on ACTION_DOWN and reused for the
     * first finger when the second goes down.
     */
    private PointF touchPoint1, touchPoint2;
    // 当有两个手指按在屏幕上时，计算两指之间的距离
    private float startDistance;
    private float currentDistance;

    /**
     * Receives every reply and push for this page. Code 1000 carries query replies, matched by
     * request number and function number; code 1002 signals pushes or service events, after which
     * the fresh record is read from the cache.
     */
    PbHandler messageHandler = new PbHandler() {

        @Override
        public void handleMessage(Message msg) {

            // Messages that preHandleMessage rejects are dropped before any routing.
            if (!preHandleMessage(msg)) {
                return;
            }

            switch (msg.what) {
                // Posted by requestNews after newsItems is refilled; the list is handed to the
                // news view only when the news tab is showing.
                case MSG_NEWS_READY:
                    if (detailTab == 2) {
                        detailNewsView.setNewsList(newsItems);
                    }
                    break;
                // Query reply. Its bundle carries the request number, function number, error code
                // and JSON payload. An order reply is checked first, and then the same message
                // goes on through the request-id checks below.
                case 1000: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        int requestNumber = bundle.getInt("requestNO");
                        int functionNo = bundle.getInt("functionNO");
                        Long errorCode = bundle.getLong("errorCode");
                        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
                        // 委托下单应答
                        if (jData != null && !jData.isEmpty() && functionNo == PbJYDataManager.FUNC_WT
                                && PbQuickTradeManager.getInstance().hasRequest(requestNumber)) {
                            // Taking the item out of the quick-trade manager means a later reply
                            // with the same number no longer passes hasRequest; a missing item
                            // ends handling of this message.
                            PbRequestItem item = PbQuickTradeManager.getInstance().removeRequestItem(requestNumber);
                            if (item == null) {
                                break;
                            }
                            String mLoginType = item.mLoginType;

                            // A negative error code shows the text stored under key "2" in a
                            // dialog whose confirm button only closes it.
                            if (errorCode < 0) {
                                String strErr = jData.getAsString("2");
                                new PbAlertDialog(activity)
                                        .build().setTitle("委托").setMessage(strErr).setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }).show();

                            } else {
                                // The entrust number is read from key "65" of the first data
                                // record and stays empty when the data array is missing or empty;
                                // it is shown in a toast and handed with the request's login type
                                // to PbAutoCancelTransactionManager.
                                String entrustNum = "";
                                JSONArray data = (JSONArray) jData.get("data");
                                if (data != null && data.size() > 0) {
                                    JSONObject recordObj = (JSONObject) data.get(0);
                                    if (recordObj != null) {
                                        entrustNum = recordObj.getAsString("65");
                                    }
                                }
                                String srt = String.format("委托编号：%s", entrustNum);
                                Toast.makeText(activity, srt, Toast.LENGTH_SHORT).show();
                                PbEntrustNum entrustNo = new PbEntrustNum();
                                entrustNo.entrustNo = entrustNum;
                                entrustNo.time = 0;
                                entrustNo.contractCode = mLoginType;

                                PbAutoCancelTransactionManager.getInstance()
                                        .setRequestParams(requestNo, reserveNo)
                                        .scheduleCancel(entrustNo);
                            }
                        }
                        // The option's intraday trend reply: trendRecords gets the full reply, and
                        // trendSnapshot gets a copy used for building minute bars.
                        if (requestIds[0] == requestNumber && functionNo == 11) {
                            ArrayList<PbTrendRecord> dataArray = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);
                            if (dataArray != null) {
                                trendRecords.clear();
                                trendRecords.addAll(dataArray);

                                trendSnapshot.clear();
                                trendSnapshot.addAll(dataArray);
                                // Folds record 0 into record 1 on a fresh copy, so trendRecords
                                // keeps its own unchanged object. Example: record 0 open 10, high
                                // 11, low 9, volume 100, and record 1 high 12, low 9.5, volume 50
                                // give record 1 open 10, high 12, low 9 and volume 150. The
                                // builders start at index 1, so nothing from record 0 is lost.
                                if (trendSnapshot.size() > 1) {
                                    PbTrendRecord first = trendSnapshot.get(0);
                                    PbTrendRecord second = new PbTrendRecord();
                                    second.Copy(trendSnapshot.get(1));
                                    trendSnapshot.set(1, second);
                                    second.open = first.open;
                                    second.high = Math.max(first.high, second.high);
                                    second.low = Math.min(first.low, second.low);
                                    second.volume = (long) (first.volume + second.volume);
                                    second.amount = (long) (first.amount + second.amount);
                                }
                            }

                            // Intraday draws directly. Five-day starts its list with today, then
                            // requests the day before; the slot-5 branch keeps that chain going
                            // until five lists exist.
                            if (viewType == 2) {
                                trendLineView.setStockData(stockRecord, underlyingRecord);
                                trendLineView.refreshDefault();
                            } else if (viewType == 20) {
                                fiveDayTrends.clear();
                                ArrayList<PbTrendRecord> fiveDayTrend = new ArrayList<PbTrendRecord>(
                                        trendRecords.size());
                                fiveDayTrend.addAll(trendRecords);
                                fiveDayTrends.add(fiveDayTrend);
                                requestPreviousDayTrend();
                                trendLineView.setStockData(stockRecord, underlyingRecord);
                                trendLineView.refreshDefault();
                            } else {
                                // The 1, 5 and 60 minute views write synthesized bars into
                                // dailyKLines. The other minute views first build period bars from
                                // the trend, then group the history bars with mergeMinuteKLines
                                // and append the built ones. Either way the trend half is now
                                // present, so bit 0x10 is set.
                                if (viewType == 6)//1分钟 K线
                                {
                                    buildOneMinuteKLines();
                                    chartDataFlags |= FLAG_CHART_READY;
                                } else if (viewType == 8)// 5分钟 K线
                                {
                                    buildFiveMinuteKLines();
                                    chartDataFlags |= FLAG_CHART_READY;
                                } else if (viewType == 11)//60分钟 K线
                                {
                                    buildSixtyMinuteKLines();
                                    chartDataFlags |= FLAG_CHART_READY;
                                } else if (viewType == 7) {
                                    // Each buildPeriodKLines length is paired with the kLineView
                                    // period id that mergeMinuteKLines turns into a group size:
                                    // 3-minute groups three 1-minute bars, 15 three 5-minute bars,
                                    // 30 six 5-minute bars, 120 two 60-minute bars and 240 four
                                    // 60-minute bars.
                                    buildPeriodKLines(3);
                                    mergeMinuteKLines(8);
                                    chartDataFlags |= FLAG_CHART_READY;
                                } else if (viewType == 9) {
                                    buildPeriodKLines(15);
                                    mergeMinuteKLines(6);
                                    chartDataFlags |= FLAG_CHART_READY;
                                } else if (viewType == 10) {
                                    buildPeriodKLines(30);
                                    mergeMinuteKLines(9);
                                    chartDataFlags |= FLAG_CHART_READY;
                                } else if (viewType == 12) {
                                    buildPeriodKLines(120);
                                    mergeMinuteKLines(11);
                                    chartDataFlags |= FLAG_CHART_READY;
                                } else if (viewType == 13) {
                                    buildPeriodKLines(240);
                                    mergeMinuteKLines(10);
                                    chartDataFlags |= FLAG_CHART_READY;
                                }
                                if (kLineView != null) {
                                    kLineView.resetParam(false);
                                    kLineView.setStockRecord(stockRecord);
                                    kLineView.refreshData();
                                }
                            }

                        } else if (requestIds[5] == requestNumber && functionNo == 11) {
                            // Earlier days for the five-day view. A null parse still adds an empty
                            // list; requestPreviousDayTrend then finds no date in that list and
                            // sends nothing, so an empty day ends the chain early.
                            if (viewType == 20) {
                                ArrayList<PbTrendRecord> dataArray = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);
                                if (dataArray == null) {
                                    dataArray = new ArrayList<PbTrendRecord>();
                                }
                                fiveDayTrends.add(dataArray);
                                // Stops asking once today plus four earlier days are held.
                                if (fiveDayTrends.size() < 5) {
                                    requestPreviousDayTrend();
                                }
                                trendLineView.setStockData(stockRecord, underlyingRecord);
                                trendLineView.refreshDefault();
                            }
                        } else if (requestIds[2] == requestNumber && functionNo == 13//请求历史数据
                                ) {
                            // History replies are not used by the gain/loss and trend views.
                            if (viewType == 2 || viewType == 1 || viewType == 20) {
                                break;
                            }
                            PbLog.e(TAG, "mViewType" + viewType);
                            ArrayList<PbKLineRecord> dataArray = PbHQDataManager.getInstance().parseHQKLineData(jData);
                            if (dataArray != null) {
                                dailyKLines.clear();
                                dailyKLines.addAll(dataArray);
                            }
                            // Marks the history half of a minute chart as present; the trend half
                            // is requested next, so its reply finds this bit already set.
                            chartDataFlags |= 0x01;
                            if (viewType == 6)// K线(1分钟)数据分析处理
                            {
                                requestTrend();
                            } else if (viewType == 8) {
                                requestTrend();
                            } else if (viewType == 11) {
                                requestTrend();
                            } else if (viewType == 14) {
                                // Day, week and month views have no trend half: the latest quote
                                // is merged into the history at once and the chart drawn in the
                                // check below. Week and month data is also copied into dailyKLines
                                // above before being copied into its own list.
                                updateDayKLine(underlyingRecord, true, dailyKLines);
                            } else if (viewType == 3)// 日线
                            {
                                updateDayKLine(stockRecord, true, dailyKLines);
                            } else if (viewType == 4)// 周线
                            {
                                if (dataArray != null) {
                                    weeklyKLines.clear();
                                    weeklyKLines.addAll(dataArray);
                                }
                                updateWeekKLine(stockRecord, true, weeklyKLines);
                            } else if (viewType == 5)//月线
                            {
                                if (dataArray != null) {
                                    monthlyKLines.clear();
                                    monthlyKLines.addAll(dataArray);
                                }
                                updateMonthKLine(stockRecord, true, monthlyKLines);
                            } else if (viewType == 7 ||
                                    viewType == 9 ||
                                    viewType == 10 ||
                                    viewType == 12 ||
                                    viewType == 13) {
                                requestTrend();
                            }
                            // Minute views draw here only when both bits are already set;
                            // otherwise they draw when the trend reply arrives. View 14 draws the
                            // underlying's record and the rest draw the option.
                            if (((chartDataFlags & 0x11) == FLAG_ALL_READY || viewType == 3
                                    || viewType == 4 || viewType == 5 || viewType == 14)
                                    && kLineView != null) {
                                if (viewType == 14) {
                                    kLineView.resetParam(false);
                                    kLineView.setStockRecord(underlyingRecord);
                                    kLineView.refreshData();
                                } else {
                                    kLineView.resetParam(false);
                                    kLineView.setStockRecord(stockRecord);
                                    kLineView.refreshData();
                                }
                            }
                        } else if (requestIds[3] == requestNumber
                                && functionNo == 12) {
                            // Tick reply: dealRecords is emptied even when parsing fails, so a
                            // failed reply clears the tick list.
                            ArrayList<PbDealRecord> dataArray = PbHQDataManager.getInstance().parseHQDetailData(jData);
                            dealRecords.clear();
                            if (dataArray != null) {
                                dealRecords.addAll(dataArray);
                            }

                            if (viewType == 2) {
                                trendLineView.refreshDefault();
                            }
                            // Only the tick tab reads the filtered rows, so they are rebuilt only
                            // while that tab is current.
                            if (detailTab == 0) {
                                ArrayList<PbCJListData> mData = PbHQDataManager.getInstance().getFilterDealList(
                                        stockRecord, dealRecords, dealFilterSize);
                                dealListItems.clear();
                                if (mData != null) {
                                    dealListItems.addAll(mData);
                                }

                                mxView.setData(dealListItems);
                            }

                        } else if (requestIds[4] == requestNumber && functionNo == 11) {
                            // Underlying trend for the intraday chart, parsed against
                            // underlyingRecord rather than the option.
                            ArrayList<PbTrendRecord> dataArray = PbHQDataManager.getInstance().parseHQTrendData(jData, underlyingRecord);
                            if (dataArray != null) {
                                trendStockRecords.clear();
                                trendStockRecords.addAll(dataArray);
                            }
                            if (viewType == 2) {
                                trendLineView.refreshDefault();
                            }
                        } else if (requestIds[4] == requestNumber && functionNo == 13) {

                            // Slot 4 with function 13 is the reply to requestMoreKLine, which
                            // prepends older bars to whichever list the current view uses.
                            if (viewType == 2) {
                                break;
                            }
                            ArrayList<PbKLineRecord> dataArray = PbHQDataManager.getInstance().parseHQKLineData(jData);
                            mergeHistoryKLines(dataArray);

                            if (kLineView != null) {
                                kLineView.refreshData();
                                // Clearing mAtDataStart and setting canLoadKLine lets the next
                                // scroll or pinch at the left edge send another request for older
                                // bars.
                                kLineView.mAtDataStart = false;
                                canLoadKLine = true;
                            }
                        }
                        // Each processed reply is reported to PbStartupDataQuery, which calls
                        // onAllHQQueryReturn on this fragment through its interface.
                        PbStartupDataQuery.getInstance().checkAllHQQueryReturn(PbQHQiQuanDetailFragment.this);
                    }
                    break;
                }

                // Push or service event. Function 56005 hands its payload to the activity's popup
                // handling, function 17 re-requests the whole page, and anything else reads the
                // latest option and underlying records from the cache.
                case 1002: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        int funtonNo = bundle.getInt("functionNO");
                        int reservId = bundle.getInt("reservId");
                        if (funtonNo == 56005) {
                            JSONObject jData = (JSONObject) bundle.get("jData");
                            ((PbBaseActivity) activity).processPopWindow(jData, reservId);
                            break;
                        }
                        if (funtonNo == 17) {
                            refreshData();
                            break;
                        }
                        PbStockRecord record = new PbStockRecord();
                        // Copies into a fresh record first, so stockRecord changes only when the
                        // cache lookup succeeds.
                        if (PbHQDataManager.getInstance().getHQData_QHQQ().getData(record, stockRecord.MarketID, stockRecord.ContractID, false)) {
                            stockRecord.copyData(record);
                            updateHeaderViews();

                            if (stockDetailListener != null) {
                                stockDetailListener.updateStockData(stockRecord);
                            }

                            // The tick list grows from the push before any chart uses it.
                            updateDealRecords(record, true);
                            boolean flag = true;
                            // Each chart applies the push its own way. Gain/loss recomputes from
                            // both records. Trend views extend the trend and tick lists, and
                            // five-day also replaces today's list at index 0 with a copy of
                            // trendRecords. Bar views merge the quote into the bar list they draw.
                            if (viewType == 1) {
                                if (gainLossView != null) {
                                    gainLossView.updateRecords(stockRecord, underlyingRecord);
                                }
                            } else if (viewType == 2) {
                                if (trendLineView != null) {
                                    updateTrendRecords(record, true);
                                    addTrendDealRecord(record, true);
                                    trendLineView.setStockData(stockRecord, underlyingRecord);
                                    trendLineView.refreshDefault();
                                }
                            } else if (viewType == 20) {
                                if (trendLineView != null) {
                                    updateTrendRecords(record, true);
                                    addTrendDealRecord(record, true);
                                    if (fiveDayTrends != null && fiveDayTrends.size() > 0) {
                                        ArrayList<PbTrendRecord> trendRecord = new ArrayList<PbTrendRecord>(
                                                trendRecords.size());
                                        trendRecord.addAll(trendRecords);

                                        fiveDayTrends.remove(0);
                                        fiveDayTrends.add(0, trendRecord);

                                    }
                                    trendLineView.setStockData(stockRecord, underlyingRecord);
                                    trendLineView.refreshDefault();
                                }
                            } else {
                                if (viewType == 3) {
                                    updateDayKLine(stockRecord, true, dailyKLines);
                                } else if (viewType == 14) {
                                    updateDayKLine(underlyingRecord, true, dailyKLines);
                                } else if (viewType == 3) {
                                    updateUnderlyingTrendRecords(underlyingRecord, true);
                                } else if (viewType == 4) {
                                    updateWeekKLine(stockRecord, true, weeklyKLines);
                                } else if (viewType == 5) {
                                    updateMonthKLine(stockRecord, true, monthlyKLines);
                                } else if (viewType == 7 || viewType == 9 ||
                                        viewType == 10 || viewType == 12 ||
                                        viewType == 13) {
                                    // Minute pushes are merged only when history and trend have
                                    // both arrived; before that, flag stays false and the chart is
                                    // not redrawn, so a push cannot add a bar ahead of the reply
                                    // that would build the day's bars.
                                    if (chartDataFlags == FLAG_ALL_READY) {
                                        updateMultiMinuteKLine(stockRecord, true, minuteKLines);
                                        flag = true;
                                    } else {
                                        flag = false;
                                    }
                                } else if (viewType == 6 || viewType == 8 ||
                                        viewType == 11) {
                                    if (chartDataFlags == FLAG_ALL_READY) {
                                        updateMinuteKLine(stockRecord, true, dailyKLines);
                                        flag = true;
                                    } else {
                                        flag = false;
                                    }
                                }
                                if (kLineView != null) {
                                    kLineView.setStockRecord(stockRecord);
                                    if (flag) {
                                        kLineView.refreshData();
                                    }
                                }
                            }


                            // 更新成交明细列表
                            if (detailTab == 0) {
                                // Needs at least two tick records before refiltering; otherwise
                                // mxView is given the rows it already had.
                                if (dealRecords.size() > 1) {
                                    ArrayList<PbCJListData> mData = PbHQDataManager.getInstance().getFilterDealList(
                                            stockRecord, dealRecords, dealFilterSize);
                                    if (mData != null) {
                                        dealListItems.clear();
                                        dealListItems.addAll(mData);
                                    }
                                }
                                mxView.setData(dealListItems);
                            }

                        }

                        // The underlying is looked up whether or not the option lookup succeeded.
                        // When it is found, the charts that show it are refreshed and handling
                        // ends. When it is not found, the whole page is re-requested through
                        // refreshData.
                        PbStockRecord biaoDiRecord = new PbStockRecord();

                        if (stockRecord.OptionRecord != null && PbHQDataManager.getInstance().getHQData_QHQQ().getBiaoDiData(
                                biaoDiRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, false))
                        {
                            underlyingRecord.copyData(biaoDiRecord);
                            updateHeaderViews();

                            if (viewType == 1) {
                                if (gainLossView != null) {
                                    gainLossView.updateRecords(stockRecord, underlyingRecord);
                                }

                            } else if (viewType == 2) {
                                updateUnderlyingTrendRecords(biaoDiRecord, true);
                                trendLineView.setStockData(stockRecord, underlyingRecord);
                                trendLineView.refreshDefault();

                            } else if (viewType == 14) {
                                updateUnderlyingTrendRecords(biaoDiRecord, true);
                                kLineView.setStockRecord(underlyingRecord);
                                kLineView.refreshData();
                            }
                            // The order book shows both records, so it is refreshed only while its
                            // tab is current.
                            if (detailTab == 1) {
                                panKouView.setRecords(stockRecord, underlyingRecord);
                            }
                            break;
                        }
                        refreshData();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    boolean hasQueriedPlaceholder;

    /**
     * Opens the news detail page for a tapped row, passing the row's id and type along with the
     * option's code and market.
     */
    AdapterView.OnItemClickListener newsItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.putExtra("news_id", newsItems.get(position).newsId);
            intent.putExtra("typeid", newsItems.get(position).type);
            String newsCode = stockRecord.ContractID;
            short newsMarket = stockRecord.MarketID;
            intent.putExtra("news_code", newsCode);
            intent.putExtra("news_market", newsMarket);
            intent.setClass(activity, PbNewsDetailActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Called from the period popup with the index of the chosen label. The underlying tab's radio
     * text is replaced with that label, and the flipper is swapped only when the current chart is
     * gain/loss or a trend, because every bar view shares one kLineView.
     */
    PbMoreKLinePopWindow.PopWindowCallBack periodSelectCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int period) {

            biaoDiRadio.setText(periodLabels[period]);
            if (viewType != 1 && viewType != 2 && viewType != 20) {
                showChart(periodValues[period], false);
            } else {
                showChart(periodValues[period], true);
            }
        }
    };

    boolean popFlag = false;
    private boolean canLoadKLine = true; // 是否可以加载更多K线数据，有请求未返回时不可再请求

    /**
     * Routes older bars from requestMoreKLine to the list the current view draws. Composite minute
     * views first convert the raw bars with PbContractDetailUtil.convertKLineByViewType.
     */
    private void mergeHistoryKLines(ArrayList<PbKLineRecord> dataArray) {
        if (viewType == 6)// K线(1分钟)数据分析处理
        {
            prependKLines(dataArray, dailyKLines);
        } else if (viewType == 8)// K线(5分钟)数据分析处理
        {
            prependKLines(dataArray, dailyKLines);
        } else if (viewType == 11)// K线(60分钟)数据分析处理
        {
            prependKLines(dataArray, dailyKLines);
        } else if (viewType == 3 || viewType == 14)// K线(日线)数据分析处理
        {
            prependKLines(dataArray, dailyKLines);
        } else if (viewType == 4)// 周线
        {
            prependKLines(dataArray, weeklyKLines);
        } else if (viewType == 5)// 月线
        {
            prependKLines(dataArray, monthlyKLines);
        } else if (viewType == 7 || viewType == 9 ||
                viewType == 10 || viewType == 12 ||
                viewType == 13) {
            ArrayList<PbKLineRecord> klineHistory = PbContractDetailUtil.convertKLineByViewType(dataArray, viewType, stockRecord);
            prependKLines(klineHistory, minuteKLines);
        }
    }

    // 把更早的历史k线插到已有k线之前，最多保留800条
    private void prependKLines(ArrayList<PbKLineRecord> dataArray, ArrayList<PbKLineRecord> klineHistory) {
        if (dataArray != null && dataArray.size() > 0 && klineHistory != null) {
            // Nothing is added once the list holds 800 bars.
            int nkLineSize = klineHistory.size();
            if (nkLineSize < 800) {
                int newAdd = 0;
                // Walks the new data from its newest bar to its oldest, inserting each at the
                // front, so the final order stays oldest first. A bar is skipped when its date and
                // time equal the current first bar, which drops the overlap at the seam.
                for (int index = dataArray.size() - 1; index >= 0; index--) {
                    if (nkLineSize < 800) {
                        boolean flag = false;
                        // Example: with 790 bars held and 20 new ones without overlap, the 10
                        // newest are inserted and the loop adds nothing after the size reaches
                        // 800.
                        if (nkLineSize > 0) {
                            PbKLineRecord firstTemp = klineHistory.get(0);
                            if (dataArray.get(index).date == firstTemp.date
                                    && dataArray.get(index).time == firstTemp.time) {
                                flag = true;
                            }
                        }
                        if (!flag) {
                            newAdd = newAdd + 1;
                            klineHistory.add(0, dataArray.get(index));
                            nkLineSize = klineHistory.size();
                        }
                    }
                }
                // Tells the chart how many bars were inserted before its current start so it can
                // shift its starting index by that amount.
                kLineView.setStartIndexAdd(newAdd);
            }
        }
    }

    /**
     * Appends one tick from the latest quote when flag is true. The first tick is stored only if
     * the day's volume is non-zero and uses the last trade size. After that a tick is added only
     * when its time is not earlier than the last tick's and either the total volume rose or the
     * price changed.
     */
    public void updateDealRecords(PbStockRecord record, boolean flag) {
        if (flag) {
            PbDealRecord rec = new PbDealRecord();
            // nUpdateTime / 1000 gives the tick's time; for example 103015000 becomes 103015.
            rec.time = record.HQRecord.nUpdateTime / 1000;
            rec.now = record.HQRecord.nLastPrice;
            rec.totalVolume = record.HQRecord.volume;
            rec.ccl = record.HQRecord.dOpenInterest;
            rec.inoutflag = (byte) record.HQRecord.nTradeDirect;
            if (dealRecords.size() == 0) {
                if (record.HQRecord.volume != 0) {
                    rec.volume = record.HQRecord.currentCJ;
                    dealRecords.add(rec);
                }
            } else if (rec.time >= dealRecords.get(dealRecords.size() - 1).time
                    && (rec.totalVolume > dealRecords.get(dealRecords.size() - 1).totalVolume || rec.now != dealRecords
                    .get(dealRecords.size() - 1).now)) {
                // The tick's volume is the rise in total volume; for example a last total of 1200
                // and a new total of 1250 give 50. A price change with an unchanged total yields a
                // zero-volume tick.
                rec.volume = rec.totalVolume - dealRecords.get(dealRecords.size() - 1).totalVolume;
                dealRecords.add(rec);
            }
        }
    }

    /**
     * Copies the given record into stockRecord, creating both records on first use so later code
     * can copy into them in place. A null argument keeps the previous option but still scrolls to
     * the top and looks up the underlying again.
     */
    public void setStockRecord(PbStockRecord subRecord) {
        if (stockRecord == null) {
            stockRecord = new PbStockRecord();
        }

        if(subRecord!=null){
            stockRecord.copyData(subRecord);
        }

        if (underlyingRecord == null) {
            underlyingRecord = new PbStockRecord();
        }

        if (scrollView != null && scrollView.getScrollY() != 0) {
            scrollView.smoothScrollTo(0, 0);
        }

        // searchBiaoDi fills underlyingRecord from the option's StockMarket and StockCode; options
        // without OptionRecord leave it as it was.
        if (stockRecord.OptionRecord != null) {
            PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(underlyingRecord,
                    stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode);
        }
    }

    // 刷新自选状态并重新请求当前页面数据
    public void refreshData()
    {
        // Sets the watchlist button's state first. With a single delete menu item, a watched
        // option shows the delete icon and the button deletes directly. With a larger menu, it
        // shows the more icon and the button opens the menu. An unwatched or missing option shows
        // the add icon either way.
        if (bottomMenuCount == 1 && bottomMenuTitles[0].equals("删自选"))
        {
            if (stockRecord != null)
            {
                // 判断是否加入自选
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID,
                        stockRecord.MarketID))
                {
                    isSelfStock = true;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                } else
                {
                    isSelfStock = false;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);

                }
            } else
            {
                isSelfStock = false;
                addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        } else
        {
            if (stockRecord != null)
            {
                // 判断是否加入自选
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID,
                        stockRecord.MarketID))
                {
                    isSelfStock = true;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_bottom_more);
                } else
                {
                    isSelfStock = false;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);

                }
            } else
            {
                isSelfStock = false;
                addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        }
        // Re-requests what the current chart needs, using the same period numbers as showChart;
        // view 1 requests nothing here. Minute views request only history, and the trend follows
        // from the history reply.
        switch (viewType) {
            case 3:
                requestKLine(0);
                break;
            case 4:
                requestKLine(5);
                break;
            case 5:
                requestKLine(6);
                break;
            case 6:
            case 7:
                requestKLine(1);
                break;
            case 8:
            case 9:
            case 10:
                requestKLine(2);
                break;
            case 11:
            case 12:
            case 13:
                requestKLine(3);
                break;
            case 14:
                requestUnderlyingKLine(0);
                break;
            case 2:
                requestTrend();
                requestTick();// 成交明细
                requestUnderlyingTrend();
                break;
            case 20:
                requestTrend();
                requestTick();
                break;
            default:
                break;
        }

        // News is not requested for gain/loss, where the notice panel is hidden.
        if (viewType != 1) {
            requestNews();
        }

        updateHeaderViews();

        updateBottomButtons();

        // The subscription is renewed on every refresh, so pushes follow whichever option and
        // underlying are current.
        subscribeHQ();

    }

    /**
     * Shows all four trade and watchlist buttons whenever a record is present, whatever the market
     * checks in the condition return.
     */
    public void updateBottomButtons() {
        if (stockRecord != null) {
            if (PbDataTools.isIndexMarket(stockRecord.MarketID) || PbDataTools.isGroup110OrQQHQMarket(stockRecord.MarketID, stockRecord.GroupFlag) ||
                    PbDataTools.isGroup110OrQQHQMarket(stockRecord.MarketID, stockRecord.GroupFlag)
                    || !PbDataTools.isGroup100To102(stockRecord.MarketID, stockRecord.GroupFlag)) {
            }

            addSelfButton.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.VISIBLE);
            sellButton.setVisibility(View.VISIBLE);
            tradeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the page once per view creation. pageId must be set before initData because initData
     * copies it into requestNo and reserveNo, and handler is pointed at messageHandler so replies
     * to this page arrive there.
     */
    @Override
    public View createContentView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.pb_hq_detail_fragment_qh_qiquan, null);
        pageId = 801313;
        handler = messageHandler;
        // Data comes before views because the chart views are built from the lists and records
        // that initData prepares.
        initData();
        initViews();
        updateHeaderViews();
        return rootView;
    }

    /**
     * The order matters: initPriceViews finds middleTvsRow, which initChartViews measures, and
     * initChartViews finds hintLayout, which initBottomButtons shows or hides.
     */
    private void initViews() {
        initPriceViews();
        initDropdownViews();
        initChartViews();
        initBottomButtons();
        initDetailTabs();
    }

    /**
     * Does nothing until a record is set; otherwise it recolours the system bar for the record and
     * refills the price header and the dropdown panel.
     */
    private void updateHeaderViews() {
        if (stockRecord != null) {
            systemBarEngine.updateSystemBarTint(stockRecord, 5);

            updatePriceViews();

            updateDropdownViews();
        }

    }

    @Override
    public void onResume(){

        super.onResume();
        // Returns early if isHidden() reports true, skipping the refresh.
        if(isHidden()){
            return;
        }
        // Resets the k-line display order before refreshing, the same sequence onHiddenChanged
        // runs when the fragment is shown again.
        setKLineDetailOrder(true);
        refreshData();
        // Only the first resume asks PbStartupDataQuery for a full query; onAllHQQueryReturn
        // handles the result.
        if (!hasQueried) {
            hasQueried = true;
            if (PbStartupDataQuery.getInstance().queryAllHQ(false)) {
                return;
            }

        }

    }

    /**
     * Called once the startup queries have returned: records are reloaded from the cache, k-line
     * lists reset and every request sent again.
     */
    @Override
    public void onAllHQQueryReturn()
    {
        updateRecordsFromCache();// 更新记录
        resetKLineData(false);
        refreshData();
    }

    /**
     * Same two cache reads as the push branch of messageHandler, without touching any view; a
     * failed lookup leaves that record unchanged.
     */
    private void updateRecordsFromCache() {
        PbStockRecord record = new PbStockRecord();
        if (PbHQDataManager.getInstance().getHQData_QHQQ().getData(record, stockRecord.MarketID, stockRecord.ContractID, false)) {
            stockRecord.copyData(record);
        }
        PbStockRecord biaoDiRecord = new PbStockRecord();
        if (stockRecord.OptionRecord != null && PbHQDataManager.getInstance().getHQData_QHQQ().getBiaoDiData(
                biaoDiRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, false)) {
            underlyingRecord.copyData(biaoDiRecord);
        }
    }

    /**
     * Subscribes the option and its underlying in one call. Each entry puts the market under key
     * "2" and the code under key "3", and the entry strings are wrapped as an array under key "1".
     * Nothing is sent when the HQ module was not found in initData.
     */
    private void subscribeHQ() {
        PbJSONArray array = new PbJSONArray();

        PbJSONObject stockData = new PbJSONObject();
        stockData.put("2", PbSTD.IntToString(stockRecord.MarketID), false);
        stockData.put("3", stockRecord.ContractID, false);
        array.add(stockData.getString());

        PbJSONObject biaoDiData = new PbJSONObject();
        biaoDiData.put("2", PbSTD.IntToString(underlyingRecord.MarketID), false);
        biaoDiData.put("3", underlyingRecord.ContractID, false);
        array.add(biaoDiData.getString());


        PbJSONObject requestData = new PbJSONObject();
        requestData.put("1", array.getString(), true);

        String formatJson = requestData.toJSONString();
        if (hqModule.mModuleObj != null) {
            requestIds[1] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(requestNo, reserveNo, 0, formatJson);
        }

    }

    public void initData() {

        // Both numbers are the page id set just before in createContentView.
        requestNo = pageId;
        reserveNo = pageId;

        // Modules are looked up by name from PbPlatMainController; when a lookup finds nothing,
        // mModuleObj stays null and every request method skips its call.
        hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        selfStockModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, selfStockModule);

        globalData = PbGlobalData.getInstance();

        gestureDetector = new GestureDetector(activity, new PbGestureListener());

        // Six slots, one per request kind listed at the field.
        requestIds = new int[6];

        // These lists belong to the PbGlobalData singleton, so clearing them below also empties
        // them for any other code that reads the same arrays.
        trendStockRecords = globalData.getTrendStockDataArray();
        fiveDayTrends = globalData.getTrendDataArrayFive();
        trendRecords = globalData.getTrendDataArray();
        dailyKLines = globalData.getKLineDataArray();
        weeklyKLines = globalData.getKLineWeekArray();
        monthlyKLines = globalData.getKLineMonthArray();
        minuteKLines = globalData.getKLineMinArray();
        dealRecords = globalData.getDealDataArray();
        aggregatedKLines = new ArrayList<PbKLineRecord>();
        trendSnapshot = new ArrayList<PbTrendRecord>();

        isSelfStock = false;

        // The page always opens on gain/loss, which initBottomButtons and initDetailTabs rely on
        // to choose their starting visibility.
        viewType = 1;// 盈亏分析

        trendStockRecords.clear();
        fiveDayTrends.clear();
        dealRecords.clear();
        trendRecords.clear();
        dailyKLines.clear();
        weeklyKLines.clear();
        monthlyKLines.clear();
        minuteKLines.clear();

        dealListItems = new ArrayList<PbCJListData>();
        systemBarEngine = new PbSystemBarEngine(activity);
        newsBuffer = new ArrayList<PbNews>();
        newsItems = new ArrayList<PbNews>();
    }

    private void initPriceViews() {
        middleTvsRow = rootView.findViewById(R.id.ind_detail_qq_middle_tvs);
        // Giving the header row focus in touch mode keeps it holding the initial focus when the
        // page opens.
        middleTvsRow.setFocusable(true);
        middleTvsRow.setFocusableInTouchMode(true);
        middleTvsRow.requestFocus();

        biaoDiRow = rootView.findViewById(R.id.llayout_detail_qq_biaodi_tiaomu);
        biaoDiRow.setOnClickListener(this);

        nowPriceText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_qq_detail_now_price);
        changeText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_qq_detail_zd);
        changePercentText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_qq_detail_zdf);

        lowPriceLabel = (TextView) rootView.findViewById(R.id.tv_detail_qq_zuidi_name);
        totalVolumeLabel = (TextView) rootView.findViewById(R.id.tv_detail_qq_zongshou_name);
        currentVolumeLabel = (TextView) rootView.findViewById(R.id.tv_detail_qq_xianshou_name);
        underlyingNameLabel = (TextView) rootView.findViewById(R.id.tv_detail_qq_biaodi_name);

        openInterestValue = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qq_ccl);
        lowPriceValue = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qq_zuidi_zhi);
        totalVolumeValue = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qq_zongshou_zhi);
        currentVolumeValue = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qq_xianshou_zhi);
        underlyingValue = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qq_biaodi_name_zhi);
        underlyingChange = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qq_biaodi_zd);
        underlyingChangePercent = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qq_biaodi_zdf);
        expiryText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qq_daoqiri);

        // The arrow toggles the dropdown panel in onClick.
        dropdownArrow = (ImageView) rootView.findViewById(R.id.img_detail_qq_xiala);
        dropdownArrow.setOnClickListener(this);

    }

    private void initDropdownViews() {
        dropdownPanel = rootView.findViewById(R.id.ind_detail_qq_middle_tvs_xiala);
        impliedVolLabel = (TextView) rootView.findViewById(R.id.tv_detail_qq_yinbo_name);
        extrinsicLabel = (TextView) rootView.findViewById(R.id.tv_detail_qq_xushi_name);
        openInterestLabel = (TextView) rootView.findViewById(R.id.tv_detail_qq_ccl_name);
        spreadLabel = (TextView) rootView.findViewById(R.id.tv_detail_qq_cangcha_name);
        theoreticalLabel = (TextView) rootView.findViewById(R.id.tv_detail_qq_yijia_name);

        impliedVolValue = (TextView) rootView.findViewById(R.id.tv_detail_qq_yinbo_zhi);
        extrinsicValue = (TextView) rootView.findViewById(R.id.tv_detail_qq_xushi_zhi);
        spreadValue = (TextView) rootView.findViewById(R.id.tv_detail_qq_cangcha_zhi);
        theoreticalValue = (TextView) rootView.findViewById(R.id.tv_detail_qq_yijia_zhi);

    }

    /**
     * Finds the chart area and its tabs and adds the gain/loss view as the flipper's only child.
     * switchChartView relies on that single child, since it always removes index 0 after adding.
     */
    private void initChartViews() {
        contentLayout = rootView.findViewById(R.id.rl_qhqq_detail);
        scrollView = (PbScrollView) rootView.findViewById(R.id.scrollview_qq_detail);

        newsLayout = rootView.findViewById(R.id.ind_detail_qq_news);
        hintLayout = (RelativeLayout) rootView.findViewById(R.id.ind_hq_detail_hint);
        bottomRelayout = rootView.findViewById(R.id.ind_detail_qq_buttom_relayout);
        trendLayout = rootView.findViewById(R.id.ind_detail_qhqq_ll_fenshi);
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_qq_trend_kline);
        tabGroup.setOnCheckedChangeListener(this);

        ykfxRadio = (RadioButton) rootView.findViewById(R.id.rb_qq_ykfx);
        fenshiRadio = (RadioButton) rootView.findViewById(R.id.rb_qq_fenshi);
        fivedayRadio = (RadioButton) rootView.findViewById(R.id.rb_qq_fiveday);
        // The five-day tab starts hidden; it is never made visible in this class.
        fivedayRadio.setVisibility(View.GONE);
        rixianRadio = (RadioButton) rootView.findViewById(R.id.rb_qq_rixian);
        biaoDiRadio = (RadioButton) rootView.findViewById(R.id.rb_qq_biaodi);
        biaoDiRadio.setOnClickListener(this);

        trendKlineFrame = (FrameLayout) rootView.findViewById(R.id.pb_detail_trend_kline_framelayout);
        trendKlineFrame.setOnTouchListener(this);
        trendKlineFrame.setClickable(true);
        trendKlineFrame.setFocusable(true);

        trendKlineFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_detail_trend_kline_flipper);

        // Both listeners read views found above, so they must be installed after those lookups.
        initLayoutChangeListener();
        initScrollListener();

        // Built with the records as they are now; showChart refreshes it with updateRecords when
        // the tab is chosen.
        gainLossView = new PbGainLossView(rootView, activity, stockRecord, underlyingRecord);
        trendKlineFlipper.addView(gainLossView);


    }

    private void initScrollListener() {
        // Measures the header row with unspecified sizes so its height is known before layout;
        // scrolling past that height switches the activity's subtitle. The host activity must be
        // PbMarketDetailActivity because of the cast.
        middleTvsRow.measure(0, 0);
        int measuredHeight = middleTvsRow.getMeasuredHeight();
        PbMarketDetailActivity mainActivity = (PbMarketDetailActivity) getActivity();
        scrollView.setOnScrollchangedListener(new PbScrollView.onScrollchangedListener() {
            @Override
            public void onScrolled(int l, int t, int oldl, int oldt) {
                if (t > measuredHeight) {
                    mainActivity.changeSubTitle(true, stockRecord);
                } else {
                    mainActivity.changeSubTitle(false, stockRecord);
                }
                // Outside gain/loss, the hint bar shows at the top and hides when scrolling down,
                // where t grows over oldt; scrolling up below the top leaves it as it is.
                if (viewType != 1) {
                    if (t <= 0) {
                        hintLayout.setVisibility(View.VISIBLE);
                    } else if (t - oldt > 0) {
                        hintLayout.setVisibility(View.GONE);
                    }
                }

            }
        });
        // Lifting a finger anywhere in the scroll view hides the day-chart popup; returning false
        // leaves normal scrolling alone.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    handleKLineLongPress(event, false);
                }
                return false;
            }
        });
    }

    /**
     * Sizes the chart flipper whenever the content height changes. switchChartView sets
     * contentHeight to 0 so the next layout pass recomputes for the new chart even if the content
     * height is unchanged.
     */
    private void initLayoutChangeListener() {
        contentHeight = contentLayout.getHeight();
        contentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                int newContentHeight = contentLayout.getHeight();
                if (contentHeight != newContentHeight) {
                    contentHeight = newContentHeight;
                    ViewGroup.LayoutParams params = trendKlineFlipper.getLayoutParams();
                    // For gain/loss, the first measured height of the view is kept and applied
                    // only once its bottom list has a height.
                    if (viewType == 1) {
                        int newGainLossHeight = gainLossView.getHeight();
                        if (gainLossHeight == 0) {
                            gainLossHeight = newGainLossHeight;
                        }
                        if (gainLossView.getBottomLvHeight() > 0) {
                            params.height = gainLossHeight;
                        }
                    } else {
                        int height = newsLayout.getHeight();
                        int fenshiHeight = trendLayout.getHeight();
                        int middleHeight = middleTvsRow.getHeight();
                        int buttomHeight = bottomRelayout.getHeight();
                        int hintHeight = hintLayout.getHeight();
                        // Every other chart gets what remains of the content height. Example:
                        // content 1800, news tabs 120, trend area 100, header 300, bottom row 150
                        // and hint 60 leave 1070.
                        params.height = contentHeight - height - fenshiHeight - middleHeight - buttomHeight - hintHeight;
                    }
                    trendKlineFlipper.setLayoutParams(params);
                }
            }
        });
    }


    /**
     * Starts the detail flipper with the tick view, matching detailTab 0. The news view is created
     * once, and its row click guards the index against newsItems, sending an empty id and type 0
     * when the row is out of range.
     */
    private void initDetailTabs() {
        newsTabGroup = (RadioGroup) rootView.findViewById(R.id.ind_detail_qq_news);
        newsTabGroup.setOnCheckedChangeListener(this);

        newsFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_qq_hq_flipper);

        if (mxView == null) {
            mxView = new PbQhMxView(activity, true);
        }
        newsFlipper.addView(mxView);

        if (detailNewsView == null) {
            detailNewsView = new PbQhDetailNewsView(getActivity());
            detailNewsView.setOnClick(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    Intent intent = new Intent();

                    String newId = "",newsCode="";
                    int typeid= 0;
                    short newsMarket = 0;
                    if(newsItems!=null&&newsItems.size()>position){
                        newId =  newsItems.get(position).newsId;
                        typeid = newsItems.get(position).type;
                    }
                    intent.putExtra("news_id", newId);
                    intent.putExtra("typeid", typeid);

                    newsCode=  stockRecord.ContractID;
                    newsMarket= stockRecord.MarketID;
                    intent.putExtra("news_code", newsCode);
                    intent.putExtra("news_market", newsMarket);

                    intent.setClass(activity, PbNewsDetailActivity.class);
                    startActivity(intent);
                }
            });
        }

        // Only the adapter is built; newsListView is never assigned, so this test always passes.
        if (newsListView == null) {
            newsAdapter = new PbNewsReportAdapter(activity,newsItems);
        }

        noticeLayout = (RelativeLayout) rootView.findViewById(R.id.pb_detail_qq_rlayout_news_notice);
        // The notice panel follows the chart type: hidden for gain/loss, shown otherwise, as
        // switchChartView also does.
        if (viewType == 1) {
            noticeLayout.setVisibility(View.GONE);
        } else {
            noticeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the new panel, shows it, then removes the old one at index 0, so the flipper holds
     * exactly one child afterwards. The same view must not be added while it is already shown,
     * which the detailTab check prevents.
     */
    private void switchDetailView(int subType, View subView) {
        if (subType != detailTab) {
            newsFlipper.addView(subView);
            detailTab = subType;
            newsFlipper.showNext();
            newsFlipper.removeViewAt(0);
        }
    }

    /**
     * Fetches news keyed on the first four characters of the underlying code, so a code shorter
     * than four characters makes substring throw. No request is made while the underlying code is
     * empty.
     */
    private void requestNews() {
        if (!TextUtils.isEmpty(underlyingRecord.ContractID)) {
            String url = String.format(
                    PbInfoConstant.LIST_ROOT_URL + "type=kv&key=%s&doc=json",
                    underlyingRecord.ContractID.substring(0, 4));
            final PbAsyncHttpClient client = new PbAsyncHttpClient();
            client.get(url, new PbAsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);

                    // newsItems is cleared only after the body parses. Any exception leaves
                    // whatever entries were added so far and sends no MSG_NEWS_READY.
                    if (content == null || content.isEmpty()) {
                        return;
                    }
                    try {
                        JSONObject oobject = (JSONObject) JSONValue
                                .parse(content);
                        JSONArray list = (JSONArray) oobject.get("Indexes");
                        newsItems.clear();
                        for (Object item : list) {
                            JSONObject obj = (JSONObject) item;
                            PbNews news =
                            new PbNews();
                            news.setPubTime(String.valueOf(obj.get("Pubtime")));
                            news.setTitle(String.valueOf(obj.get("Title")));
                            news.setNewsId(String.valueOf(obj.get("ID")));
                            newsItems.add(news);
                        }
                        // The list is handed to the news view on the handler, not in this
                        // callback.
                        messageHandler.sendEmptyMessage(MSG_NEWS_READY);
                    } catch (Exception e) {
                    }

                }

            });
        }
    }

    /**
     * Fills the header with display strings from PbViewTools.getStringByFieldID, each picked by a
     * numeric field id and, for option fields, computed with the underlying record. The
     * underlying's change and percent share one text view, separated by two spaces.
     */
    private void updatePriceViews() {

        biaoDiRow.setBackgroundColor(systemBarEngine.getHeaderBackgroundColor(stockRecord, 5));
        middleTvsRow.setBackgroundColor(systemBarEngine.getHeaderBackgroundColor(stockRecord, 5));
        nowPriceText.setText(PbViewTools.getStringByFieldID(stockRecord, 5, underlyingRecord));// 现价
        changeText.setText(PbViewTools.getStringByFieldID(stockRecord, 32, underlyingRecord));
        changePercentText.setText(PbViewTools.getStringByFieldID(stockRecord, 24, underlyingRecord));

        lowPriceValue.setText(PbViewTools.getStringByFieldID(stockRecord, 311, underlyingRecord));
        totalVolumeValue.setText(PbViewTools.getStringByFieldID(stockRecord, 6, underlyingRecord));
        currentVolumeValue.setText(PbViewTools.getStringByFieldID(stockRecord, 8, underlyingRecord));

        underlyingValue.setText(PbViewTools.getStringByFieldID(underlyingRecord, 22));
        underlyingChange.setText(PbViewTools.getStringByFieldID(underlyingRecord, 5));
        String biaodiZhangdie = PbViewTools.getStringByFieldID(underlyingRecord, 32);
        String biaodiZhangfu = PbViewTools.getStringByFieldID(underlyingRecord, 24);
        underlyingChangePercent.setText(String.format("%s  %s", biaodiZhangdie, biaodiZhangfu));

        // The expiry line appears only for records with OptionRecord and counts the days left from
        // StrikeDate.
        if (stockRecord.OptionRecord != null) {
            int surplusDays = PbViewTools.getRemainingDays(stockRecord.OptionRecord.StrikeDate);
            String dayToPerform = String.format("%s到期(剩余%d天)", PbViewTools.getStringByFieldID(stockRecord, 308, underlyingRecord), surplusDays);
            expiryText.setText(dayToPerform);
        }

        lowPriceLabel.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        totalVolumeLabel.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        currentVolumeLabel.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        underlyingNameLabel.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        // Also pushes the record to the host activity's subtitle, so the host must be
        // PbMarketDetailActivity.
        PbMarketDetailActivity activity = (PbMarketDetailActivity) getActivity();
        activity.updateSubTile(this.stockRecord);


    }

    /**
     * Fills the collapsible panel the same way as the header, with the option's fields computed
     * against the underlying.
     */
    private void updateDropdownViews() {

        dropdownPanel.setBackgroundColor(systemBarEngine.getDropdownBackgroundColor(stockRecord, 5));

        impliedVolValue.setText(PbViewTools.getStringByFieldID(stockRecord, 320, underlyingRecord));
        extrinsicValue.setText(PbViewTools.getStringByFieldID(stockRecord, 309, underlyingRecord));
        openInterestValue.setText(PbViewTools.getStringByFieldID(stockRecord, 305, underlyingRecord));
        spreadValue.setText(PbViewTools.getStringByFieldID(stockRecord, 306, underlyingRecord));
        theoreticalValue.setText(PbViewTools.getStringByFieldID(stockRecord, 304, underlyingRecord));

        impliedVolLabel.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        extrinsicLabel.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        openInterestLabel.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        spreadLabel.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));
        theoreticalLabel.setTextColor(systemBarEngine.getLabelTextColor(stockRecord, 5));


    }

    // 切换图表区显示的视图
    private void switchChartView(int type, View view) {
        // Same add, show and remove sequence as switchDetailView. lastViewType is kept to save the
        // gain/loss height when leaving it. The bottom trade row belongs to gain/loss only, while
        // the hint and notice bars and a news request go with every other chart.
        if (type != viewType) {
            trendKlineFlipper.addView(view);
            int lastViewType = viewType;
            viewType = type;
            trendKlineFlipper.showNext();
            trendKlineFlipper.removeViewAt(0);
            // Forces initLayoutChangeListener to resize the flipper on the next layout pass.
            contentHeight = 0;
            if (viewType == 1) {
                noticeLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                hintLayout.setVisibility(View.GONE);
            } else {
                if (lastViewType == 1) {
                    gainLossHeight = gainLossView.getHeight();
                }
                noticeLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                hintLayout.setVisibility(View.VISIBLE);
                requestNews();
            }
        }
    }

    /**
     * Prepares the chart for a view type, swaps it into the flipper when switchView is true, then
     * sets viewType and sends its requests. Callers pass false when the flipper already holds the
     * same object, since all bar types share kLineView and both trend types share trendLineView.
     * switchChartView must run before viewType is set, because it compares the two.
     */
    private void showChart(int type, boolean switchView) {
        switch (type) {
            case 1:
                if (gainLossView == null) {
                    gainLossView = new PbGainLossView(rootView, activity, stockRecord, underlyingRecord);
                }
                gainLossView.updateRecords(stockRecord, underlyingRecord);
                if (switchView) {
                    switchChartView(type, gainLossView);
                }
                viewType = 1;
                break;
            case 2:
                if (trendLineView == null) {
                    trendLineView = new PbTrendLineView(activity, true, true, false, true);
                    if (trendLineView.switchButton != null) {
                        trendLineView.switchButton.setOnClickListener(this);
                    }
                }
                // The second display flag is turned off for markets matched by
                // isXHGPMarketOrGroup204.
                if (PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID, stockRecord.GroupFlag)) {
                    trendLineView.setDisplayFlags(false, false);
                } else {
                    trendLineView.setDisplayFlags(false, true);
                }
                trendLineView.setQhQqTrendHide(true);
                trendLineView.setStockData(stockRecord, underlyingRecord);
                if (switchView) {
                    switchChartView(type, trendLineView);
                }
                // Intraday needs the option trend, the ticks and the underlying trend, each stored
                // in its own requestIds slot.
                viewType = 2;
                requestTrend();
                requestTick();
                requestUnderlyingTrend();
                break;
            case 3:
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                // Each bar case clears the shared k-line lists before asking for new history, so
                // bars from the previous period are not mixed in.
                resetKLineData(true);
                kLineView.setStockRecord(stockRecord);
                if (switchView) {
                    switchChartView(type, kLineView);
                }
                // setPeriod takes the chart's own period id; getKLineType later reads it back to
                // choose the bar length for pushes.
                kLineView.setPeriod(1);
                viewType = 3;
                requestKLine(0);
                requestTick();
                break;
            case 4:
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData(true);
                kLineView.setStockRecord(stockRecord);
                if (switchView) {
                    switchChartView(type, kLineView);
                }
                kLineView.setPeriod(2);
                viewType = 4;
                requestKLine(5);
                requestTick();
                break;
            case 6:
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData(true);
                kLineView.setStockRecord(stockRecord);
                if (switchView) {
                    switchChartView(type, kLineView);
                }
                // 1-minute bars come from the same history request as 3-minute ones (period 1).
                // The trend reply then decides whether they are used directly or grouped.
                kLineView.setPeriod(7);
                viewType = 6;
                requestKLine(1);
                break;
            case 7:
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData(true);
                kLineView.setStockRecord(stockRecord);
                if (switchView) {
                    switchChartView(type, kLineView);
                }
                // Period id 8 becomes a 3-bar group size in mergeMinuteKLines and a 3-minute bar
                // length in updateMultiMinuteKLine.
                kLineView.setPeriod(8);
                viewType = 7;
                requestKLine(1);
                break;
            case 8:
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData(true);
                kLineView.setStockRecord(stockRecord);
                if (switchView) {
                    switchChartView(type, kLineView);
                }
                resetKLineData(true);
                kLineView.setPeriod(4);
                viewType = 8;
                requestKLine(2);
                break;
            case 9:
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData(true);
                kLineView.setStockRecord(stockRecord);
                if (switchView) {
                    switchChartView(type, kLineView);
                }
                kLineView.setPeriod(6);
                viewType = 9;
                requestKLine(2);
                break;
            case 10:
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData(true);
                kLineView.setStockRecord(stockRecord);
                if (switchView) {
                    switchChartView(type, kLineView);
                }
                kLineView.setPeriod(9);
                viewType = 10;
                requestKLine(2);
                break;
            case 11:
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData(true);
                kLineView.setStockRecord(stockRecord);
                if (switchView) {
                    switchChartView(type, kLineView);
                }
                kLineView.setPeriod(5);
                viewType = 11;
                requestKLine(3);
                break;
            case 12:
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData(true);
                kLineView.setStockRecord(stockRecord);
                if (switchView) {
                    switchChartView(type, kLineView);
                }
                kLineView.setPeriod(11);
                viewType = 12;
                requestKLine(3);
                break;
            case 13:
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData(true);
                kLineView.setStockRecord(stockRecord);
                if (switchView) {
                    switchChartView(type, kLineView);
                }
                kLineView.setPeriod(10);
                viewType = 13;
                requestKLine(3);
                break;
            case 14:
                if (kLineView == null) {
                    kLineView = new PbKLineView(activity, true, true);
                    if (kLineView.mSwitchButton != null) {
                        kLineView.mSwitchButton.setOnClickListener(this);
                    }
                }
                resetKLineData(true);
                // The underlying's day bars are drawn on kLineView with underlyingRecord and
                // requested under its own market and code.
                kLineView.setStockRecord(underlyingRecord);
                if (switchView) {
                    switchChartView(type, kLineView);
                }
                kLineView.setPeriod(1);
                viewType = 14;
                requestUnderlyingKLine(0);
                requestTick();
                break;
            case 20:
                if (trendLineView == null) {
                    // Created without the second flag of the intraday constructor when five-day is
                    // opened first.
                    trendLineView = new PbTrendLineView(activity, true, false, false, true);
                    if (trendLineView.switchButton != null) {
                        trendLineView.switchButton.setOnClickListener(this);
                    }
                }
                trendLineView.setQhQqTrendHide(true);
                trendLineView.setDisplayFlags(true, false);
                trendLineView.setStockData(stockRecord, underlyingRecord);
                if (switchView) {
                    switchChartView(type, trendLineView);
                }
                viewType = 20;
                requestTrend();
                requestTick();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for option history with fixed parameters and stores the id in slot 2. chartDataFlags is
     * zeroed first, so ready bits left from the previous chart cannot make a minute chart draw
     * before its own history and trend arrive.
     */
    private void requestKLine(int mPeriod) {
        chartDataFlags = 0;
        PbJSONObject jObj = new PbJSONObject();
        jObj.put("5", "0", false);
        jObj.put("6", "0", false);
        jObj.put("7", "0", false);
        jObj.put("8", "0", false);
        jObj.put("9", PbSTD.IntToString(200), false);
        jObj.put("10", "0", false);

        String formatJson = jObj.toJSONString();
        if (hqModule.mModuleObj != null) {
            requestIds[2] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(requestNo, reserveNo,
                    stockRecord.MarketID, stockRecord.ContractID, mPeriod, formatJson);
        }
    }

    /**
     * Requests the option's ticks into slot 3; its reply refills dealRecords.
     */
    private void requestTick() {

        PbJSONObject jObj = new PbJSONObject();
        jObj.put("4", "-1", false);
        jObj.put("5", "2000", false);
        jObj.put("6", "1", false);

        String formatJson = jObj.toJSONString();
        if (hqModule.mModuleObj != null) {
            requestIds[3] = ((PbHQService) hqModule.mModuleObj).HQQueryTick(requestNo, reserveNo,
                    stockRecord.MarketID, stockRecord.ContractID, formatJson);
        }
    }

    /**
     * Requests the option's current trend into slot 0; for minute charts this reply also supplies
     * the bars built from the trend.
     */
    private void requestTrend() {
        PbJSONObject jObj = new PbJSONObject();
        jObj.put("4", "0", false);
        jObj.put("5", "0", false);

        String formatJson = jObj.toJSONString();
        if (hqModule.mModuleObj != null) {
            requestIds[0] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(requestNo, reserveNo,
                    stockRecord.MarketID, stockRecord.ContractID, formatJson);
        }
    }

    // 请求已有最早一天之前的分时数据
    private void requestPreviousDayTrend() {
        // Looks at the last list in fiveDayTrends, the earliest day held so far, and sends the
        // date of its first record under key "4". Nothing is sent while no list exists or the last
        // list is empty.
        boolean requestFlag = false;
        PbJSONObject jObj = new PbJSONObject();
        int size = fiveDayTrends.size();
        if (size > 0) {
            ArrayList<PbTrendRecord> trendArray = fiveDayTrends.get(fiveDayTrends.size() - 1);
            if (trendArray != null && trendArray.size() > 0) {
                jObj.put("4", PbSTD.IntToString(trendArray.get(0).date), false);
                jObj.put("5", "1", false);
                requestFlag = true;
            }
        }

        if (requestFlag) {
            String formatJson = jObj.toJSONString();
            if (hqModule.mModuleObj != null) {
                requestIds[5] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(requestNo, reserveNo,
                        stockRecord.MarketID, stockRecord.ContractID, formatJson);
            }
        }

    }

    /**
     * Requests the underlying's trend into slot 4; options without OptionRecord send nothing.
     */
    private void requestUnderlyingTrend() {
        if (stockRecord.OptionRecord != null) {
            PbJSONObject jObj = new PbJSONObject();
            jObj.put("4", "0", false);
            jObj.put("5", "0", false);

            String formatJson = jObj.toJSONString();
            if (hqModule.mModuleObj != null) {
                requestIds[4] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(requestNo, reserveNo,
                        stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, formatJson);
            }
        }

    }

    /**
     * Same parameters as requestKLine, but for the underlying's market and code, and without
     * resetting chartDataFlags.
     */
    private void requestUnderlyingKLine(int mPeriod) {
        if (stockRecord.OptionRecord != null) {
            PbJSONObject jObj = new PbJSONObject();
            jObj.put("5", "0", false);
            jObj.put("6", "0", false);
            jObj.put("7", "0", false);
            jObj.put("8", "0", false);
            jObj.put("9", PbSTD.IntToString(200), false);
            jObj.put("10", "0", false);

            String formatJson = jObj.toJSONString();
            if (hqModule.mModuleObj != null) {
                requestIds[2] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(requestNo, reserveNo,
                        stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, mPeriod, formatJson);
            }
        }
    }

    /**
     * Wires the four bottom buttons, sets the bottom row and hint bar for the starting chart, and
     * builds the watchlist menu. hintLayout must already be found by initChartViews.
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

        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.llayout_gain_loss_bottom);
        if (viewType != 1) {
            bottomLayout.setVisibility(View.GONE);
            hintLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            hintLayout.setVisibility(View.GONE);
        }

        // 底部菜单
        if (PbGlobalData.getInstance().checkCloudTradeSupport(stockRecord.MarketID, stockRecord.GroupFlag)) {
            // Markets that support cloud trading get three menu entries, alert, conditional order
            // and delete from watchlist; others get only delete. The ids 100, 101 and 102 are the
            // ones onMenuItemClick switches on.
            menuItemIds = new int[]{101, 102, 100};
            bottomMenuTitles = new String[]{"预警", "条件单", "删自选"};
            int resIdTradeWarning = R.drawable.pb_hq_detail_yujing_selector;
            int resIdConditionOrder = R.drawable.pb_hq_detail_tiaojiandan_selector;
            int resIdDeleteSelf = R.drawable.pb_detail_bottom_pop_delete_self;
            bottomMenuIcons = new int[]{resIdTradeWarning, resIdConditionOrder, resIdDeleteSelf};
        } else {
            menuItemIds = new int[]{100};
            bottomMenuTitles = new String[]{"删自选"};
            bottomMenuIcons = new int[]{R.drawable.pb_detail_button_delete_btn};
        }
        bottomMenuCount = menuItemIds.length;

        // The single-entry case needs no popup, so the menu window is built only in the other
        // branch; the icon logic repeats refreshData's.
        if (bottomMenuCount == 1 && bottomMenuTitles[0].equals("删自选")) {
            if (stockRecord != null) {
                // 判断是否加入自选
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID,
                        stockRecord.MarketID)) {
                    isSelfStock = true;
                    addSelfButton
                            .setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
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
                // 判断是否加入自选
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID,
                        stockRecord.MarketID)) {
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
            // Builds one menu item per id. The alert entry is enabled by PbYTZUtils.isUnregistered
            // and the conditional-order entry by the market's trade check.
            bottomMenuItems = new ArrayList<>(bottomMenuTitles.length);
            for (int i = 0; i < bottomMenuTitles.length && i < menuItemIds.length; i++) {
                PbDetailBottomMenuItem menuItem = new PbDetailBottomMenuItem();

                menuItem.id = menuItemIds[i];
                menuItem.iconResId = bottomMenuIcons[i];
                bottomMenuItems.add(menuItem);

                // 预警
                if (menuItem.id == 101) {
                    menuItem.enabled = PbYTZUtils.isUnregistered();
                }

                // 条件单
                if (menuItem.id == 102) {
                    menuItem.enabled = PbYTZUtils.canTradeByMarketCode(stockRecord.MarketID, stockRecord.GroupFlag);
                }
            }
            bottomMenuWindow = new PbDetailBottomMenuWindow(activity, bottomMenuItems);
            bottomMenuWindow.setClickCallback(this);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both switch buttons open the landscape page for the current chart.
            case R.id.kLine_switch_btn://横屏显示
            case R.id.trend_switch_btn:
                openLandscape();
                break;
            case R.id.btn_detail_buttom_add_zixuan:
                // For a watched option, a single-entry menu deletes directly and a larger one
                // opens the popup, which offers delete among its items.
                if (isSelfStock) {// 要删除自选

                    // Finds the watchlist index by case-insensitive code and equal market.
                    // indexToRemove stays -1 when no entry matches.
                    if (bottomMenuCount == 1 && bottomMenuTitles[0].equals("删自选")) {
                        PbCodeInfo stockInfo;
                        int num = PbSelfStockManager.getInstance().getSelfStockNum();
                        int indexToRemove = -1;
                        for (int i = 0; i < num; i++) {
                            stockInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                            if (stockInfo != null
                                    && (stockRecord.ContractID
                                    .equalsIgnoreCase(stockInfo.ContractID))
                                    && stockRecord.MarketID == stockInfo.MarketID) {
                                indexToRemove = i;
                                break;
                            }
                        }
                        PbCodeInfo stockInfo1 = PbSelfStockManager.getInstance().getSelfStockByIndex(indexToRemove);
                        // A result of 0 or more means the delete was accepted; the button returns
                        // to the add icon.
                        int result = PbSelfStockManager.getInstance().delSelfStock(requestNo, reserveNo, "3", stockInfo1);
                        if (result >= 0) {
                            isSelfStock = false;
                            addSelfButton.setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.pb_detail_add_self));
                            Toast.makeText(activity, "该自选已删除！",
                                    Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // 弹出菜单
                        showBottomMenu(addSelfButton);
                    }
                } else {
                    // Adds the option with its market, code, group offset, name and group flag.
                    PbCodeInfo stockInfo = new PbCodeInfo(stockRecord.MarketID,
                            stockRecord.ContractID, stockRecord.GroupOffset,
                            stockRecord.ContractName, stockRecord.GroupFlag);
                    ArrayList<PbCodeInfo> mCodeList = new ArrayList<>(1);
                    mCodeList.add(stockInfo);
                    int result = PbSelfStockManager.getInstance().addSelfStock(requestNo, reserveNo,
                            "3", mCodeList);
                    // On success the icon follows the menu size: delete when the menu has one
                    // entry, more otherwise.
                    if (result >= 0) {
                        isSelfStock = true;
                        if (bottomMenuTitles.length == 1) {
                            addSelfButton
                                    .setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                        } else {
                            addSelfButton
                                    .setBackgroundResource(R.drawable.pb_detail_bottom_more);
                        }
                        Toast.makeText(activity, "已添加到自选！", Toast.LENGTH_LONG).show();
                    } else if (result == -1) {
                        Toast.makeText(activity, "自选已存在！", Toast.LENGTH_LONG).show();
                    } else if (result == -2) {
                        Toast.makeText(activity, "自选超过最大限制！",
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.btn_detail_buttom_trade:
                // All three trade buttons first open registration when the cloud token is missing
                // and the check for this page id is required.
                if (PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    PbRegisterManager.getInstance().openRegisterPage(false);
                    break;
                }
                // The trade button opens the dialog under a fixed page id and sets no dismiss
                // listener, unlike buy and sell.
                PbQuickTradeManager.getInstance().showTradeDialogWithPage(true, stockRecord,
                        802201);
                break;
            case R.id.btn_detail_buttom_sell:
                if (PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    PbRegisterManager.getInstance().openRegisterPage(false);
                    break;
                }
                // Registering this fragment as dismiss listener lets onDismiss take back the
                // page's handler when the trade dialog closes.
                PbQuickTradeManager.getInstance().setDismissListener(this);
                PbQuickTradeManager.getInstance().showTradeDialog(false, stockRecord,
                        pageId);
                break;
            case R.id.btn_detail_buttom_buy:
                if (PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    PbRegisterManager.getInstance().openRegisterPage(false);
                    break;
                }
                PbQuickTradeManager.getInstance().setDismissListener(this);
                PbQuickTradeManager.getInstance().showTradeDialog(true, stockRecord, pageId);
                break;

            case R.id.img_detail_qq_xiala:

                // Toggles the dropdown panel; dropdownCollapsed records which state is showing.
                if (!dropdownCollapsed) {
                    dropdownPanel.setVisibility(View.GONE);
                    dropdownCollapsed = true;
                } else {
                    dropdownPanel.setVisibility(View.VISIBLE);
                    dropdownCollapsed = false;
                }
                break;

            case R.id.rb_qq_biaodi://标的
                // Shows the underlying's day bars, swapping the flipper only when the current
                // chart is not already a bar chart.
                if (viewType == 1 || viewType == 2|| viewType == 20) {
                    showChart(14, true);
                } else {
                    showChart(14, false);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Opens the landscape page with the option's market, code, group flag and current view type.
     * Request code 1 is the one onActivityResult checks.
     */
    private void openLandscape()
    {

        Intent currentIntent = new Intent();

        currentIntent.putExtra("market", stockRecord.MarketID);
        currentIntent.putExtra("code", stockRecord.ContractID);
        currentIntent.putExtra("groupflag", stockRecord.GroupFlag);
        currentIntent.putExtra("viewtype", viewType);

        currentIntent.setClass(getActivity(), PbLandscapeDetailActivity.class);
        startActivityForResult(currentIntent, 1);

    }

    // 弹出自选菜单
    private void showBottomMenu(View anchor) {
        // Builds the window on demand if initBottomButtons did not, sets it to close on outside
        // touches, and places its top-left corner at the button's x and the button's top minus the
        // window height, so it opens above the button.
        if (bottomMenuWindow == null) {
            bottomMenuWindow = new PbDetailBottomMenuWindow(activity, bottomMenuItems);
            bottomMenuWindow.setClickCallback(this);
        }
        bottomMenuWindow.setOutsideTouchable(true);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0];
        anchor.getLocationOnScreen(location);
        int y = location[1] - bottomMenuWindow.getHeight();


        bottomMenuWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, x, y);
    }

    // 底部菜单点击回调
    @Override
    public void onMenuItemClick(int itemId) {
        // Closes the popup before acting, then runs the chosen action: delete from watchlist (same
        // search as onClick), the alert page, or a conditional order through
        // PbQuickTradeManager.placeQuickOrder.
        if (bottomMenuWindow != null && bottomMenuWindow.isShowing()) {
            bottomMenuWindow.dismiss();
        }
        switch(itemId)
        {
            // 删自选
            case 100:
                PbCodeInfo stockInfo;
                int num = PbSelfStockManager.getInstance().getSelfStockNum();
                int indexToRemove = -1;
                for (int i = 0; i < num; i++)
                {
                    stockInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                    if (stockInfo != null
                            && (stockRecord.ContractID
                            .equalsIgnoreCase(stockInfo.ContractID))
                            && stockRecord.MarketID == stockInfo.MarketID)
                    {
                        indexToRemove = i;
                        break;
                    }
                }
                PbCodeInfo stockInfo1 = PbSelfStockManager.getInstance().getSelfStockByIndex(indexToRemove);
                int result = PbSelfStockManager.getInstance().delSelfStock(requestNo, reserveNo, "3", stockInfo1);
                if (result >= 0)
                {
                    isSelfStock = false;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                    Toast.makeText(activity, "该自选已删除！",
                            Toast.LENGTH_LONG).show();
                }
                break;

            // 预警
            case 101:
                // Only the alert entry checks stockRecord for null.
                if(stockRecord != null)
                {
                    PbYTZUtils.openAlertPage(getContext(), stockRecord.MarketID, stockRecord.ContractID);
                }
                break;

            // 条件单
            case 102:
                PbQuickTradeManager.getInstance().placeQuickOrder(getContext(), stockRecord, true, stockRecord.MarketID,
                        stockRecord.ContractID, "condition/index.html#/setCon/3?", -1);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the period popup from periodLabels and routes selections to periodSelectCallback.
     */
    private void initMoreKLinePopWindow(View v) {
        moreKLinePopWindow = new PbMoreKLinePopWindow(activity, v, false);
        kLinePopAdapter =new PbKLinePopWindowAdapter(activity, periodLabels);
        moreKLinePopWindow.setAdapter(kLinePopAdapter);
        moreKLinePopWindow.setCallBack(periodSelectCallback);
    }

    /**
     * OnGestureListener callbacks on the fragment itself. They consume nothing, and the detector
     * built in initData uses PbGestureListener instead.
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
     * Handles both radio groups, the chart tabs and the detail tabs, by checked id. Every chart
     * tab resets the underlying tab's text, which the period popup may have replaced.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_qq_mingxi:
                //明细
                switchDetailTab(0);
                break;
            case R.id.rb_qq_pankou:
                //盘口
                switchDetailTab(1);
                break;
            case R.id.rb_qq_xinwen:
                //新闻
                switchDetailTab(2);
                break;
            case R.id.rb_qq_yanbao:
                //研报
                switchDetailTab(3);
                break;

            case R.id.rb_qq_ykfx:
                //盈亏分析
                biaoDiRadio.setText("标的");
                showChart(1, true);
                break;
            case R.id.rb_qq_fenshi:
                //分时
                biaoDiRadio.setText("标的");
                // Intraday shares trendLineView with five-day, so coming from five-day only
                // reconfigures the view in place.
                if (viewType != 20) {
                    showChart(2, true);
                } else {
                    showChart(2, false);
                }

                break;
            case R.id.rb_qq_fiveday:
                //五日
                biaoDiRadio.setText("标的");
                if (viewType == 2) {
                    showChart(20, false);
                } else {
                    showChart(20, true);
                }
                break;
            case R.id.rb_qq_rixian:
                //日K
                biaoDiRadio.setText("标的");
                // Day bars swap the flipper only when coming from gain/loss or a trend chart;
                // otherwise kLineView is already showing.
                if (viewType == 1 || viewType == 2|| viewType == 20) {
                    showChart(3, true);
                } else {
                    showChart(3, false);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Switches the detail panel. Ticks are re-requested when their tab opens. The order book is
     * filled from both records at once. News is requested every time its tab is chosen, even when
     * it is already current.
     */
    public void switchDetailTab(int subType) {
        switch (subType) {
            case 0:
                if (subViewType != subType) {
                    subViewType = subType;
                    if (mxView == null)
                        mxView = new PbQhMxView(activity, true);
                    switchDetailView(subType, mxView);
                    if (!newsFlipper.isShown()) {
                        newsFlipper.setVisibility(View.VISIBLE);
                    }

                    // The tick reply refills mxView, because by then detailTab is 0.
                    requestTick();
                }
                break;
            case 2:
                if (subViewType != subType) {
                    subViewType = subType;
                }
                switchDetailView(subType, detailNewsView);
                requestNews();
                break;
            case 1:
                if (subViewType != subType) {
                    subViewType = subType;
                    if (panKouView == null)
                        panKouView = new PbQqPanKouView(activity, true);
                    switchDetailView(subType, panKouView);
                    if (!newsFlipper.isShown()) {
                        newsFlipper.setVisibility(View.VISIBLE);
                    }
                    panKouView.setRecords(stockRecord, underlyingRecord);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Turns each trend record after index 0 into a 1-minute bar appended to dailyKLines.
     * generatedKLineCount ends up as the number of today's bars, which updateMinuteKLine uses to
     * locate the last bar.
     */
    private void buildOneMinuteKLines()// 分时合成1分钟k线
    {
        // An empty snapshot leaves both the bars and generatedKLineCount unchanged.
        int nTickTrendSize = trendSnapshot.size();
        if (nTickTrendSize > 0) {
            int nkLineSize = dailyKLines.size();
            boolean flag = false;
            if (nkLineSize > 0) {
                PbTrendRecord firstTemp = trendSnapshot.get(0);
                PbKLineRecord lastTemp = dailyKLines.get(nkLineSize - 1);

                // If the newest history bar is on a later date, or the same date at or after the
                // snapshot's first time, history already covers today and nothing is built. Times
                // are compared with the trend time scaled by 100, so a trend time of 930 is
                // compared as 93000.
                if (lastTemp.date > firstTemp.date) {
                    flag = true;
                } else if (lastTemp.date == firstTemp.date) {
                    if (lastTemp.time >= firstTemp.time * 100) {
                        flag = true;
                        generatedKLineCount = 0;
                        // In that case generatedKLineCount is the run of history bars at the end
                        // that share the snapshot's first date.
                        for (int k = nkLineSize - 1; k >= 0 && dailyKLines.get(k).date == firstTemp.date; k--) {
                            generatedKLineCount++;
                        }
                    }
                }
            }

            // 如果最新的tick的数据时间晚于最后一条k线的话，生成新的k线
            if (!flag) {
                generatedKLineCount = 0;
                // snapshot第一条数据作开盘数据,不要用
                for (int index = 1; index < nTickTrendSize; index++) {
                    PbKLineRecord tempKLine = new PbKLineRecord();
                    tempKLine.open = trendSnapshot.get(index).open;// 开盘价

                    tempKLine.date = trendSnapshot.get(index).date;// 日期

                    tempKLine.time = trendSnapshot.get(index).time * 100;// 时间

                    tempKLine.high = trendSnapshot.get(index).high;// 最高价
                    tempKLine.low = trendSnapshot.get(index).low;
                    tempKLine.close = trendSnapshot.get(index).now;// 收盘价，即当前价
                    tempKLine.ccl = trendSnapshot.get(index).ccl;
                    tempKLine.volume = (long) trendSnapshot.get(index).volume;// 总交易量
                    tempKLine.amount = (long) trendSnapshot.get(index).amount;// 总交易额

                    // Records with a low of 0 produce no bar. Otherwise the oldest bar is dropped
                    // once 800 are held, so the list never grows past 800.
                    if(tempKLine.low>0){
                        if (dailyKLines.size() >= 800) {
                            dailyKLines.remove(0);
                        }
                        dailyKLines.add(tempKLine);
                        generatedKLineCount++;
                    }

                }
            }
        }
    }

    /**
     * Groups the snapshot, skipping index 0, into 5-minute bars appended to dailyKLines, plus one
     * partial bar for the leftover records. Only runs when history does not already cover today,
     * by the same test as the 1-minute builder.
     */
    private void buildFiveMinuteKLines() // 分时合成5分钟k线
    {
        int nTickTrendSize = trendSnapshot.size();
        if (nTickTrendSize > 0) {
            int nkLineSize = dailyKLines.size();
            boolean flag = false;
            if (nkLineSize > 0) {
                PbTrendRecord firstTemp = trendSnapshot.get(0);
                PbKLineRecord lastTemp = dailyKLines.get(nkLineSize - 1);

                if (lastTemp.date > firstTemp.date) {
                    flag = true;
                } else if (lastTemp.date == firstTemp.date) {
                    if (lastTemp.time >= firstTemp.time * 100) {
                        flag = true;
                    }
                }
            }
            // 如果最新的tick的数据时间晚于最后一条k线的话，生成新的k线
            if (!flag) {
                // Example: 13 records give j = 12, h = 2 full bars and g = 2 leftover records.
                generatedKLineCount = 0;

                int j = nTickTrendSize - 1;// 1分钟图tick个数
                int h = j / 5;// 1分钟图tick生成5分钟k，能生成几条
                int g = j % 5;// 1分钟图tick生成5分钟k，还剩几条

                // Full bar l covers records l*5+1 to l*5+5, so with 13 records the bars use 1 to 5
                // and 6 to 10. Open comes from the first record, and date and time from the fifth.
                for (int l = 0; l < h; l++) {
                    PbKLineRecord tempKLine = new PbKLineRecord();

                    tempKLine.open = trendSnapshot.get(l * 5 + 1).open;// 开盘价
                    tempKLine.date = trendSnapshot.get(l * 5 + 5).date;// 日期
                    tempKLine.time = trendSnapshot.get(l * 5 + 5).time * 100;// 时间
                    tempKLine.high = trendSnapshot.get(l * 5 + 1).high;// 最高价
                    tempKLine.close = trendSnapshot.get(l * 5 + 1).now;// 收盘价，即当前价
                    tempKLine.ccl = trendSnapshot.get(l * 5 + 1).ccl;// 持仓量
                    tempKLine.volume = (long) trendSnapshot.get(l * 5 + 1).volume;// 总交易量
                    tempKLine.amount = (long) trendSnapshot.get(l * 5 + 1).amount;// 总交易额
                    tempKLine.low = trendSnapshot.get(l * 5 + 1).low;// 最低价

                    // 合成5分钟k线收盘价和持仓量
                    for (int index = 1; index < 5; index++) {
                        // Close and ccl become the last positive values in the group. Volume and
                        // amount are summed, high is the maximum, and low is the minimum over
                        // positive lows.
                        if (trendSnapshot.get(l * 5 + 1 + index).now > 0) {
                            tempKLine.close = trendSnapshot.get(l * 5 + 1 + index).now;
                        }
                        if (trendSnapshot.get(l * 5 + 1 + index).ccl > 0) {
                            tempKLine.ccl = trendSnapshot.get(l * 5 + 1 + index).ccl;
                        }
                        tempKLine.volume += (long) trendSnapshot.get(l * 5 + 1 + index).volume;// 总交易量
                        tempKLine.amount += (long) trendSnapshot.get(l * 5 + 1 + index).amount;// 总交易额
                        tempKLine.high = Math.max(tempKLine.high, trendSnapshot.get(l * 5 + 1 + index).high);
                        if (trendSnapshot.get(l * 5 + 1 + index).low > 0) {
                            if (tempKLine.low == 0) {
                                tempKLine.low = trendSnapshot.get(l * 5 + 1 + index).low;
                            } else {
                                tempKLine.low = Math.min(tempKLine.low, trendSnapshot.get(l * 5 + 1 + index).low);
                            }
                        }
                    }

                    // A bar whose low stays 0 is dropped; each added bar is counted in
                    // generatedKLineCount and keeps the list within 800.
                    if(tempKLine.low>0){
                        if (dailyKLines.size() >= 800) {
                            dailyKLines.remove(0);
                        }
                        dailyKLines.add(tempKLine);
                        generatedKLineCount++;
                    }

                }
                // Leftover records 11 and 12 in the 13-record example form one bar starting at
                // h*5+1.
                if (g > 0) {
                    PbKLineRecord tempKLine = new PbKLineRecord();

                    tempKLine.open = trendSnapshot.get(h * 5 + 1).open;
                    tempKLine.date = trendSnapshot.get(nTickTrendSize - 1).date;
                    if (stockRecord != null) {
                        // Its time is the end of the bar's slot, getTimeAfterMinutes((h+1)*5), 15
                        // minutes in the example, rather than the time of the last record.
                        tempKLine.time = PbKDateTools.getTimeAfterMinutes((h + 1) * 5, stockRecord) * 100;
                    } else {
                        tempKLine.time = trendSnapshot.get(nTickTrendSize - 1).time * 100;
                    }

                    tempKLine.close = trendSnapshot.get(h * 5 + 1).now;
                    tempKLine.ccl = trendSnapshot.get(h * 5 + 1).ccl;
                    tempKLine.high = trendSnapshot.get(h * 5 + 1).high;
                    if (trendSnapshot.get(h * 5 + 1).low > 0) {
                        tempKLine.low = trendSnapshot.get(h * 5 + 1).low;
                    }
                    tempKLine.volume = (long) trendSnapshot.get(h * 5 + 1).volume;// 总交易量
                    tempKLine.amount = (long) trendSnapshot.get(h * 5 + 1).amount;

                    for (int index = 1; index < g; index++) {
                        if (trendSnapshot.get(h * 5 + 1 + index).now > 0) {
                            tempKLine.close = trendSnapshot.get(h * 5 + 1 + index).now;
                        }
                        if (trendSnapshot.get(h * 5 + 1 + index).ccl > 0) {
                            tempKLine.ccl = trendSnapshot.get(h * 5 + 1 + index).ccl;
                        }
                        tempKLine.high = Math.max(tempKLine.high, trendSnapshot.get(h * 5 + 1 + index).high);
                        if (tempKLine.low == 0) {
                            tempKLine.low = trendSnapshot.get(h * 5 + 1 + index).low;
                        } else {
                            tempKLine.low = Math.min(tempKLine.low, trendSnapshot.get(h * 5 + 1 + index).low);
                        }
                        tempKLine.volume = (long) (tempKLine.volume + trendSnapshot.get(h * 5 + 1 + index).volume);// 总交易量
                        tempKLine.amount = (long) (tempKLine.amount + trendSnapshot.get(h * 5 + 1 + index).amount);// 总交易额
                    }
                    if(tempKLine.low>0){
                        if (dailyKLines.size() >= 800) {
                            dailyKLines.remove(0);
                        }
                        dailyKLines.add(tempKLine);
                        generatedKLineCount++;
                    }

                }
            }
        }
    }

    /**
     * Same grouping as the 5-minute builder with 60 records per bar, appended to dailyKLines.
     */
    private void buildSixtyMinuteKLines()//分时合成60分钟k线
    {
        int nTickTrendSize = trendSnapshot.size();
        if (nTickTrendSize > 0) {
            int nkLineSize = dailyKLines.size();

            boolean flag = false;
            if (nkLineSize > 0) {
                PbTrendRecord firstTemp = trendSnapshot.get(0);
                PbKLineRecord lastTemp = dailyKLines.get(nkLineSize - 1);

                if (lastTemp.date > firstTemp.date) {
                    flag = true;
                } else if (lastTemp.date == firstTemp.date) {
                    if (lastTemp.time >= firstTemp.time * 100) {
                        flag = true;
                    }
                }
            }

            // 如果最新的tick的数据时间晚于最后一条k线的话，生成新的k线
            if (!flag) {
                // Example: 131 records give j = 130, p = 2 full bars over records 1 to 60 and 61
                // to 120, and q = 10 leftovers, 121 to 130, whose bar is timed by
                // getTimeAfterMinutes(180).
                int j = nTickTrendSize - 1;// 1分钟图tick个数
                int p = j / 60;// 1分钟图tick生成60分钟k，能生成几条
                int q = j % 60;// 1分钟图tick生成60分钟k，还剩几条
                generatedKLineCount = 0;

                for (int l = 0; l < p; l++) {
                   PbKLineRecord tempKLine = new PbKLineRecord();

                    tempKLine.open = trendSnapshot.get(l * 60 + 1).open;// 开盘价

                    // Date and time come from the last record of the group, index l*60+60.
                    tempKLine.date = trendSnapshot.get(l * 60 + 1 + 59).date;// 日期
                    tempKLine.time = trendSnapshot.get(l * 60 + 1 + 59).time * 100;// 时间

                    tempKLine.high = trendSnapshot.get(l * 60 + 1).high;// 最高价
                    tempKLine.close = trendSnapshot.get(l * 60 + 1).now;// 收盘价，即当前价
                    tempKLine.ccl = trendSnapshot.get(l * 60 + 1).ccl;// 持仓量
                    tempKLine.volume = (long) trendSnapshot.get(l * 60 + 1).volume;// 总交易量
                    tempKLine.amount = (long) trendSnapshot.get(l * 60 + 1).amount;// 总交易额
                    tempKLine.low = trendSnapshot.get(l * 60 + 1).low;// 最低价

                    // 合成60分钟k线收盘价和持仓量
                    for (int index = 1; index < 60; index++) {
                        if (trendSnapshot.get(l * 60 + 1 + index).now > 0) {
                            tempKLine.close = trendSnapshot.get(l * 60 + 1 + index).now;
                        }
                        if (trendSnapshot.get(l * 60 + 1 + index).ccl > 0) {
                            tempKLine.ccl = trendSnapshot.get(l * 60 + 1 + index).ccl;
                        }

                        tempKLine.volume += (long) trendSnapshot.get(l * 60 + 1 + index).volume;// 总交易量
                        tempKLine.amount += (long) trendSnapshot.get(l * 60 + 1 + index).amount;// 总交易额
                        tempKLine.high = Math.max(tempKLine.high, trendSnapshot.get(l * 60 + 1 + index).high);
                        if (trendSnapshot.get(l * 60 + 1 + index).low > 0) {
                            if (tempKLine.low == 0) {
                                tempKLine.low = trendSnapshot.get(l * 60 + 1 + index).low;
                            } else {
                                tempKLine.low = Math.min(tempKLine.low, trendSnapshot.get(l * 60 + 1 + index).low);
                            }
                        }
                    }
                    if(tempKLine.low>0){
                        if (dailyKLines.size() >= 800) {
                            dailyKLines.remove(0);
                        }
                        dailyKLines.add(tempKLine);
                        generatedKLineCount++;
                    }

                }
                if (q > 0) {
                   PbKLineRecord tempKLine = new PbKLineRecord();

                    tempKLine.open = trendSnapshot.get(p * 60 + 1).open;
                    tempKLine.date = trendSnapshot.get(nTickTrendSize - 1).date;
                    if (stockRecord != null) {
                        tempKLine.time = PbKDateTools.getTimeAfterMinutes((p + 1) * 60, stockRecord) * 100;
                    } else {
                        tempKLine.time = trendSnapshot.get(nTickTrendSize - 1).time * 100;
                    }

                    tempKLine.close = trendSnapshot.get(p * 60 + 1).now;
                    tempKLine.ccl = trendSnapshot.get(p * 60 + 1).ccl;
                    tempKLine.high = trendSnapshot.get(p * 60 + 1).high;
                    if (trendSnapshot.get(p * 60 + 1).low > 0) {
                        tempKLine.low = trendSnapshot.get(p * 60 + 1).low;
                    }
                    tempKLine.volume = (long) trendSnapshot.get(p * 60 + 1).volume;// 总交易量
                    tempKLine.amount = (long) trendSnapshot.get(p * 60 + 1).amount; // 总交易额

                    for (int index = 1; index < q; index++) {
                        if (trendSnapshot.get(p * 60 + 1 + index).now > 0) {
                            tempKLine.close = trendSnapshot.get(p * 60 + 1 + index).now;
                        }
                        if (trendSnapshot.get(p * 60 + 1 + index).ccl > 0) {
                            tempKLine.ccl = trendSnapshot.get(p * 60 + 1 + index).ccl;
                        }
                        tempKLine.high = Math.max(tempKLine.high, trendSnapshot.get(p * 60 + 1 + index).high);
                        if (tempKLine.low == 0) {
                            tempKLine.low = trendSnapshot.get(p * 60 + 1 + index).low;
                        } else {
                            tempKLine.low = Math.min(tempKLine.low, trendSnapshot.get(p * 60 + 1 + index).low);
                        }
                        tempKLine.volume = (long) (tempKLine.volume + trendSnapshot.get(p * 60 + 1 + index).volume);// 总交易量
                        tempKLine.amount = (long) (tempKLine.amount + trendSnapshot.get(p * 60 + 1 + index).amount);// 总交易额
                    }
                    if(tempKLine.low>0){
                        if (dailyKLines.size() >= 800) {
                            dailyKLines.remove(0);
                        }
                        dailyKLines.add(tempKLine);
                        generatedKLineCount++;
                    }
                }
            }
        }
    }

    /**
     * Same grouping for any length mPeriod, written into aggregatedKLines, which is cleared first,
     * instead of dailyKLines. mergeMinuteKLines appends the result after the grouped history.
     */
    private void buildPeriodKLines(int mPeriod)// 分时合成mPeriod分钟k线
    {
        int nTickTrendSize = trendSnapshot.size();
        aggregatedKLines.clear();
        if (nTickTrendSize > 0)
        {
            // snapshot第一条数据作开盘数据,不要用
            int h = (nTickTrendSize - 1) / mPeriod;// 1分钟图tick生成period分钟k，能生成几条
            int g = (nTickTrendSize - 1) % mPeriod;// 1分钟图tick生成period分钟k，还剩几条
            // Example: mPeriod 15 and 40 records give h = 2 full bars over records 1 to 15 and 16
            // to 30, and g = 9 leftovers over 31 to 39, timed at getTimeAfterMinutes(45).
            generatedKLineCount = 0;

            for (int l = 0; l < h; l++) {
                PbKLineRecord tempKLine = new PbKLineRecord();
                tempKLine.open = trendSnapshot.get(l * mPeriod + 1).open;// 开盘价
                tempKLine.date = trendSnapshot.get(l * mPeriod + mPeriod).date;// 日期

                tempKLine.time = trendSnapshot.get(l * mPeriod + mPeriod).time * 100;// 时间

                tempKLine.high = trendSnapshot.get(l * mPeriod + 1).high;// 最高价
                tempKLine.close = trendSnapshot.get(l * mPeriod + 1).now;// 收盘价，即当前价
                tempKLine.ccl = trendSnapshot.get(l * mPeriod + 1).ccl;// 持仓量
                tempKLine.volume = (long) trendSnapshot.get(l * mPeriod + 1).volume;// 总交易量
                tempKLine.amount = (long) trendSnapshot.get(l * mPeriod + 1).amount;// 总交易额

                tempKLine.low = trendSnapshot.get(l * mPeriod + 1).low;// 最低价

                // 合成period分钟k线收盘价和持仓量
                for (int index = 1; index < mPeriod; index++) {
                    if (trendSnapshot.get(l * mPeriod + 1 + index).now > 0) {
                        tempKLine.close = trendSnapshot.get(l * mPeriod + 1 + index).now;
                    }
                    if (trendSnapshot.get(l * mPeriod + 1 + index).ccl > 0) {
                        tempKLine.ccl = trendSnapshot.get(l * mPeriod + 1 + index).ccl;
                    }
                    tempKLine.volume += (long) trendSnapshot.get(l * mPeriod + 1 + index).volume;// 总交易量
                    tempKLine.amount += (long) trendSnapshot.get(l * mPeriod + 1 + index).amount;// 总交易额

                    tempKLine.high = Math.max(tempKLine.high, trendSnapshot.get(l * mPeriod + 1 + index).high);

                    if (trendSnapshot.get(l * mPeriod + 1 + index).low > 0) {
                        if (tempKLine.low == 0) {
                            tempKLine.low = trendSnapshot.get(l * mPeriod + 1 + index).low;
                        } else {
                            tempKLine.low = Math.min(tempKLine.low, trendSnapshot.get(l * mPeriod + 1 + index).low);
                        }
                    }

                }
                // Bars with a low of 0 are dropped, and the list is kept within 800.
                if(tempKLine.low>0){
                    if (aggregatedKLines.size() >= 800) {
                        aggregatedKLines.remove(0);
                    }
                    aggregatedKLines.add(tempKLine);
                    generatedKLineCount++;
                }


            }
            // The partial bar follows the same rules as the 5-minute builder's, using mPeriod as
            // the slot length.
            if (g > 0) {
                PbKLineRecord tempKLine = new PbKLineRecord();

                tempKLine.open = trendSnapshot.get(h * mPeriod + 1).open;
                tempKLine.date = trendSnapshot.get(nTickTrendSize - 1).date;
                if (stockRecord != null) {
                    tempKLine.time = PbKDateTools.getTimeAfterMinutes((h + 1) * mPeriod, stockRecord) * 100;
                } else {
                    tempKLine.time = trendSnapshot.get(nTickTrendSize - 1).time * 100;
                }

                tempKLine.close = trendSnapshot.get(h * mPeriod + 1).now;
                tempKLine.ccl = trendSnapshot.get(h * mPeriod + 1).ccl;
                tempKLine.high = trendSnapshot.get(h * mPeriod + 1).high;
                if (trendSnapshot.get(h * mPeriod + 1).low > 0) {
                    tempKLine.low = trendSnapshot.get(h * mPeriod + 1).low;
                }
                tempKLine.volume = (long) trendSnapshot.get(h * mPeriod + 1).volume;// 总交易量
                tempKLine.amount = (long) trendSnapshot.get(h * mPeriod + 1).amount;// 总交易额

                for (int index = 1; index < g; index++) {
                    if (trendSnapshot.get(h * mPeriod + 1 + index).now > 0) {
                        tempKLine.close = trendSnapshot.get(h * mPeriod + 1 + index).now;
                    }
                    if (trendSnapshot.get(h * mPeriod + 1 + index).ccl > 0) {
                        tempKLine.ccl = trendSnapshot.get(h * mPeriod + 1 + index).ccl;
                    }
                    tempKLine.high = Math.max(tempKLine.high, trendSnapshot.get(h * mPeriod + 1 + index).high);

                    if (tempKLine.low == 0) {
                        tempKLine.low = trendSnapshot.get(h * mPeriod + 1 + index).low;
                    } else {
                        tempKLine.low = Math.min(tempKLine.low, trendSnapshot.get(h * mPeriod + 1 + index).low);

                    }
                    tempKLine.volume = (long) (tempKLine.volume + trendSnapshot.get(h * mPeriod + 1 + index).volume);// 总交易量
                    tempKLine.amount = (long) (tempKLine.amount + trendSnapshot.get(h * mPeriod + 1 + index).amount);// 总交易额

                }
                if(tempKLine.low>0){
                    if (aggregatedKLines.size() >= 800) {
                        aggregatedKLines.remove(0);
                    }
                    aggregatedKLines.add(tempKLine);
                    generatedKLineCount++;
                }

            }
        }
    }

    // 合成3分钟之上k线(合成1分钟k)
    private void mergeMinuteKLines(int mPeriod) {
        // Regroups the base bars in dailyKLines into the composite period in minuteKLines, then
        // appends today's bars from aggregatedKLines unless the history already reaches today.
        // minuteKLines is cleared even when dailyKLines is empty.
        int nkLineSize = dailyKLines.size();
        minuteKLines.clear();
        if (nkLineSize > 0) {
            // Group size per period id, matching setPeriod in showChart: 8 gives 3, 6 gives 3, 9
            // keeps the default 6, 11 gives 2 and 10 gives 4. Example: for 30-minute bars, six
            // 5-minute bars make one group.
            int errorIndex = 6;
            if (mPeriod == 10) {
                errorIndex = 4;
            } else if (mPeriod == 8) {
                errorIndex = 3;
            } else if (mPeriod == 6) {
                errorIndex = 3;
            } else if (mPeriod == 11) {
                errorIndex = 2;
            }

            // The first group starts as a copy of bar 0 with volume, amount and volSell zeroed; if
            // the first pass takes bar 0 into the group, its totals are then counted exactly once.
            PbKLineRecord tempKLine = new PbKLineRecord();
            tempKLine.Copy(dailyKLines.get(0));
            tempKLine.volume = 0;
            tempKLine.amount = 0;
            tempKLine.volSell = 0;

            int nStartIndex = 0;
            // A bar joins the current group while PbKDateTools.isInTradingSession accepts it and
            // the group holds fewer than errorIndex bars. The group takes the bar's date, time,
            // close, clearPrice, ccl and counts, widens high and low, and adds volume, volSell and
            // amount.
            for (int index = 0; index < nkLineSize; index++) {
                if (PbKDateTools
                        .isInTradingSession(tempKLine, dailyKLines.get(index), stockRecord) && nStartIndex < errorIndex) {
                    nStartIndex++;
                    tempKLine.date = dailyKLines.get(index).date;
                    tempKLine.time = dailyKLines.get(index).time;
                    tempKLine.close = dailyKLines.get(index).close;
                    tempKLine.clearPrice = dailyKLines.get(index).clearPrice;
                    tempKLine.ccl = dailyKLines.get(index).ccl;
                    tempKLine.high = Math.max(tempKLine.high, dailyKLines.get(index).high);
                    tempKLine.low = Math.min(tempKLine.low, dailyKLines.get(index).low);
                    tempKLine.volume += dailyKLines.get(index).volume;// 总交易量
                    tempKLine.volSell += dailyKLines.get(index).volSell;
                    tempKLine.amount += dailyKLines.get(index).amount;// 总交易额
                    tempKLine.raiseNum = dailyKLines.get(index).raiseNum;
                    tempKLine.fallNum = dailyKLines.get(index).fallNum;
                } else {
                    // Otherwise the finished group is stored, and the rejected bar starts the next
                    // group with a count of 1.
                    minuteKLines.add(tempKLine);
                    nStartIndex = 1;
                    tempKLine = dailyKLines.get(index);
                }
                // The group in progress is stored after the last bar so the final partial group is
                // kept.
                if (index >= nkLineSize - 1) {
                    minuteKLines.add(tempKLine);
                }
            }
        }

        // Same coverage test as the builders: if the last grouped bar is on a later date, or the
        // same date at or after the snapshot's first time times 100, today's built bars are not
        // appended. An empty snapshot also stops here.
        nkLineSize = minuteKLines.size();
        if (nkLineSize > 0) {
            if (trendSnapshot == null || trendSnapshot.size() <= 0) {
                return;
            }
            PbTrendRecord firstTemp = trendSnapshot.get(0);
            PbKLineRecord lastTemp = minuteKLines.get(nkLineSize - 1);
            if (lastTemp.date > firstTemp.date) {
                return;
            } else if (lastTemp.date == firstTemp.date) {
                if (lastTemp.time >= firstTemp.time * 100) {
                    return;
                }
            }
        }

        // Appends today's built bars, dropping the oldest once 800 are held.
        for (int index = 0; index < aggregatedKLines.size(); index++) {
            if (minuteKLines.size() >= 800) {
                minuteKLines.remove(0);
            }
            minuteKLines.add(aggregatedKLines.get(index));
        }
    }

    /**
     * Merges the latest quote into a day-bar list. A quote with neither last nor open price is
     * ignored. A trade date equal to the last bar's overwrites that bar with the day's totals, an
     * earlier date is ignored, and a later date or an empty list appends a new bar.
     */
    public void updateDayKLine(PbStockRecord record, boolean realPush, ArrayList<PbKLineRecord> historyKlines) // 日线
    {
        if (realPush && record != null && record.HQRecord != null
                && (record.HQRecord.nLastPrice != 0 || record.HQRecord.nOpenPrice != 0)) {
            int klineSize = historyKlines.size();
            if (klineSize != 0 && record.HQRecord.nTradeDate <= historyKlines.get(klineSize - 1).date) {
                // High and low are replaced only when the quote has a non-zero value, so a quote
                // without them keeps the bar's values.
                if (record.HQRecord.nTradeDate == historyKlines.get(klineSize - 1).date) {
                    PbKLineRecord tempKLine = historyKlines.get(klineSize - 1);
                    tempKLine.volume = (long) record.HQRecord.volume;// 总交易量
                    tempKLine.amount = (long) record.HQRecord.amount;// 总交易额
                    tempKLine.ccl = record.HQRecord.dOpenInterest;
                    if (record.HQRecord.nHighPrice != 0) {
                        tempKLine.high = record.HQRecord.nHighPrice;// 最高价
                    }
                    if (record.HQRecord.nLowPrice != 0) {
                        tempKLine.low = record.HQRecord.nLowPrice;// 最低价
                    }
                    tempKLine.close = record.HQRecord.nLastPrice;// 收盘价，即当前价
                }
            } else {
                // At 800 bars the oldest is dropped before appending.
                if (klineSize >= 800) {
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    historyKlines.remove(0);
                }
                PbKLineRecord tempKLine = new PbKLineRecord();
                tempKLine.date = record.HQRecord.nTradeDate;
                tempKLine.volume = (long) record.HQRecord.volume;// 总交易量
                tempKLine.amount = (long) record.HQRecord.amount;// 总交易额
                tempKLine.high = record.HQRecord.nHighPrice;// 最高价
                tempKLine.low = record.HQRecord.nLowPrice;// 最低价
                tempKLine.open = record.HQRecord.nOpenPrice;// 开盘价
                tempKLine.close = record.HQRecord.nLastPrice;// 收盘价，即当前价
                tempKLine.ccl = record.HQRecord.dOpenInterest;
                historyKlines.add(tempKLine);
            }
        }
    }

    /**
     * Merges the quote into a week-bar list. It adds to the last bar when the trade date is on or
     * after it and PbKDateTools.isSameDay accepts the pair. It appends a new bar from the day's
     * totals when neither that test nor date-not-later holds, and otherwise changes nothing.
     */
    public void updateWeekKLine(PbStockRecord record, boolean realPush, ArrayList<PbKLineRecord> historyKlines) // 周线
    {
        if (realPush && record != null
                && (record.HQRecord.nLastPrice != 0 || record.HQRecord.nOpenPrice != 0)) {
            int klineSize = historyKlines.size();
            if (klineSize != 0 && (record.HQRecord.nTradeDate <= historyKlines.get(klineSize - 1).date
                    || PbKDateTools.isSameDay(record.HQRecord.nTradeDate, historyKlines.get(klineSize - 1).date))) {
                // Unlike day bars, which take the day's totals, this adds the latest trade size
                // and size times its average price, widens high and low with positive values, and
                // moves the bar's date to the trade date.
                if (record.HQRecord.nTradeDate >= historyKlines.get(klineSize - 1).date
                        && PbKDateTools.isSameDay(record.HQRecord.nTradeDate, historyKlines.get(klineSize - 1).date)) {
                    PbKLineRecord tempKLine = historyKlines.get(klineSize - 1);
                    // Weekly volume and amount grow by each push's current trade.
                    tempKLine.volume += (long) record.HQRecord.currentCJ;// 总交易量
                    tempKLine.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);// 总交易额
                    tempKLine.ccl = record.HQRecord.dOpenInterest;
                    if (tempKLine.high < record.HQRecord.nHighPrice) {
                        tempKLine.high = record.HQRecord.nHighPrice;// 最高价
                    }
                    if (tempKLine.low > record.HQRecord.nLowPrice && record.HQRecord.nLowPrice > 0) {
                        tempKLine.low = record.HQRecord.nLowPrice;// 最低价
                    }
                    tempKLine.close = record.HQRecord.nLastPrice;// 收盘价，即当前价
                    tempKLine.date = record.HQRecord.nTradeDate;
                }
            } else {
                // A new bar starts from the day's totals and keeps the list within 800.
                if (klineSize >= 800) {
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    historyKlines.remove(0);
                }
                PbKLineRecord tempKLine = new PbKLineRecord();
                tempKLine.date = record.HQRecord.nTradeDate;
                tempKLine.volume = (long) record.HQRecord.volume;// 总交易量
                tempKLine.amount = (long) record.HQRecord.amount;// 总交易额
                tempKLine.high = record.HQRecord.nHighPrice;// 最高价
                tempKLine.low = record.HQRecord.nLowPrice;// 最低价
                tempKLine.open = record.HQRecord.nOpenPrice;// 开盘价
                tempKLine.close = record.HQRecord.nLastPrice;// 收盘价，即当前价
                tempKLine.ccl = record.HQRecord.dOpenInterest;
                historyKlines.add(tempKLine);
            }
        }
    }

    /**
     * Same rules as updateWeekKLine, with PbKDateTools.isSameMonth deciding whether the quote
     * belongs to the last month bar.
     */
    public void updateMonthKLine(PbStockRecord record, boolean realPush, ArrayList<PbKLineRecord> historyKlines) // 月线
    {
        if (realPush && record != null
                && (record.HQRecord.nLastPrice != 0 || record.HQRecord.nOpenPrice != 0)) {
            int klineSize = historyKlines.size();
            if (klineSize != 0 && (record.HQRecord.nTradeDate <= historyKlines.get(klineSize - 1).date
                    || PbKDateTools.isSameMonth(record.HQRecord.nTradeDate, historyKlines.get(klineSize - 1).date))) {
                if (record.HQRecord.nTradeDate >= historyKlines.get(klineSize - 1).date
                        && PbKDateTools.isSameMonth(record.HQRecord.nTradeDate, historyKlines.get(klineSize - 1).date)) {
                    PbKLineRecord tempKLine = historyKlines.get(klineSize - 1);
                    tempKLine.volume += (long) record.HQRecord.currentCJ;// 总交易量
                    tempKLine.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);// 总交易额
                    tempKLine.ccl = record.HQRecord.dOpenInterest;
                    if (tempKLine.high < record.HQRecord.nHighPrice) {
                        tempKLine.high = record.HQRecord.nHighPrice;// 最高价
                    }
                    if (tempKLine.low > record.HQRecord.nLowPrice && record.HQRecord.nLowPrice > 0) {
                        tempKLine.low = record.HQRecord.nLowPrice;// 最低价
                    }
                    tempKLine.close = record.HQRecord.nLastPrice;// 收盘价，即当前价
                    tempKLine.date = record.HQRecord.nTradeDate;
                }
            } else {
                if (klineSize >= 800) {
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    historyKlines.remove(0);
                }
                PbKLineRecord tempKLine = new PbKLineRecord();
                tempKLine.date = record.HQRecord.nTradeDate;
                tempKLine.volume = (long) record.HQRecord.volume;// 总交易量
                tempKLine.amount = (long) record.HQRecord.amount;// 总交易额
                tempKLine.high = record.HQRecord.nHighPrice;// 最高价
                tempKLine.low = record.HQRecord.nLowPrice;// 最低价
                tempKLine.open = record.HQRecord.nOpenPrice;// 开盘价
                tempKLine.close = record.HQRecord.nLastPrice;// 收盘价，即当前价
                tempKLine.ccl = record.HQRecord.dOpenInterest;
                historyKlines.add(tempKLine);
            }
        }
    }

    /**
     * Applies a push to the composite minute bars in historyKlines. It runs only for records whose
     * price-or-volume flag is set, and clears that flag so the same push is not applied twice.
     * Pushes outside trading time, per PbKDateTools.isTradingTime, change nothing.
     */
    public void updateMultiMinuteKLine(PbStockRecord record, boolean realPush, ArrayList<PbKLineRecord> historyKlines) //3 15 30 240 分钟k
    {
        if (realPush && record != null
                && (record.HQRecord.nLastPrice != 0 || record.HQRecord.nOpenPrice != 0)
                && record.HQRecord != null && record.HQRecord.bPriceOrVolumeUpdated) {
            record.HQRecord.bPriceOrVolumeUpdated = false;
            // nUpdateTime / 100000 is passed to the trading-time check and nUpdateTime / 1000 to
            // the minute count since the open.
            if (PbKDateTools.isTradingTime(record.HQRecord.nUpdateTime / 100000, record)) {
                int nMinute = PbKDateTools.getMinutesSinceOpen(record.HQRecord.nUpdateTime / 1000, record);//获取分钟数
                int klineSize = historyKlines.size();
                int kLineIndex;
                int barInterval;
                // The push's bar index is the 1-based slot of its minute, minus 1. For 15-minute
                // bars, minute 31 gives 1 + 2 - 1 = 2, the third bar, and minute 30 gives 0 + 2 -
                // 1 = 1. Period ids not listed fall back to index 0 with 3-minute slots.
                if (getKLineType() == 8) {
                    kLineIndex = (nMinute % 3 == 0 ? 0 : 1) + nMinute / 3 - 1;
                    barInterval = 3;
                } else if (getKLineType() == 6) {
                    kLineIndex = (nMinute % 15 == 0 ? 0 : 1) + nMinute / 15 - 1;
                    barInterval = 15;
                } else if (getKLineType() == 9) {
                    kLineIndex = (nMinute % 30 == 0 ? 0 : 1) + nMinute / 30 - 1;
                    barInterval = 30;
                } else if (getKLineType() == 10) {
                    kLineIndex = (nMinute % 240 == 0 ? 0 : 1) + nMinute / 240 - 1;
                    barInterval = 240;
                } else if (getKLineType() == 11) {
                    kLineIndex = (nMinute % 120 == 0 ? 0 : 1) + nMinute / 120 - 1;
                    barInterval = 120;
                } else {
                    kLineIndex = 0;
                    barInterval = 3;
                }
                // An index below the last built bar is ignored. An index equal to it adds the
                // trade to the last bar: volume and amount grow, high and low widen to the last
                // price, and close and ccl are replaced.
                if (kLineIndex <= generatedKLineCount - 1 && klineSize > 0) {
                    if (kLineIndex == generatedKLineCount - 1 && klineSize > 0) {
                        PbKLineRecord lastKline = historyKlines.get(klineSize - 1);
                        lastKline.volume += (long) record.HQRecord.currentCJ;
                        lastKline.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                        if (lastKline.high < record.HQRecord.nLastPrice) {
                            lastKline.high = record.HQRecord.nLastPrice;
                        }
                        if (lastKline.low > record.HQRecord.nLastPrice) {
                            lastKline.low = record.HQRecord.nLastPrice;
                        }
                        lastKline.close = record.HQRecord.nLastPrice;
                        lastKline.ccl = record.HQRecord.dOpenInterest;
                    }
                } else {
                    // A later index appends bars up to it. Example: with generatedKLineCount 2 and
                    // index 4, slots 2 and 3 get flat bars at the previous bar's open with zero
                    // volume, and slot 4 gets a bar from the push, so the count becomes 5.
                    for (int index = generatedKLineCount; index <= kLineIndex; index++) {
                        if (index == kLineIndex) {
                            PbKLineRecord tempKLine = new PbKLineRecord();
                            tempKLine.date = record.HQRecord.nUpdateDate;
                            tempKLine.volume = (long) record.HQRecord.currentCJ;
                            tempKLine.amount = (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                            tempKLine.high = record.HQRecord.nLastPrice;
                            tempKLine.low = record.HQRecord.nLastPrice;
                            tempKLine.open = record.HQRecord.nLastPrice;
                            tempKLine.close = record.HQRecord.nLastPrice;
                            // Each bar's time is the end of its slot,
                            // getTimeAfterMinutes((index+1)*barInterval), times 100.
                            tempKLine.time = PbKDateTools.getTimeAfterMinutes((kLineIndex + 1) * barInterval, record) * 100;
                            tempKLine.ccl = record.HQRecord.dOpenInterest;
                            if (historyKlines.size() >= 800) {
                                historyKlines.remove(0);
                            }
                            historyKlines.add(tempKLine);
                            generatedKLineCount++;
                        } else if (historyKlines.size() > 0) {
                            // 没有成交的时段用上一根k线的开盘价补齐
                            PbKLineRecord tempKLine = new PbKLineRecord();
                            tempKLine.date = historyKlines.get(historyKlines.size() - 1).date;
                            tempKLine.volume = 0;
                            tempKLine.amount = 0;
                            tempKLine.high = historyKlines.get(historyKlines.size() - 1).open;
                            tempKLine.low = historyKlines.get(historyKlines.size() - 1).open;
                            tempKLine.open = historyKlines.get(historyKlines.size() - 1).open;
                            tempKLine.close = historyKlines.get(historyKlines.size() - 1).open;
                            tempKLine.time = PbKDateTools.getTimeAfterMinutes((index + 1) * barInterval, record) * 100;
                            tempKLine.ccl = historyKlines.get(historyKlines.size() - 1).ccl;
                            if (historyKlines.size() >= 800) {
                                historyKlines.remove(0);
                            }
                            historyKlines.add(tempKLine);
                            generatedKLineCount++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same logic as updateMultiMinuteKLine for the 1, 5 and 60 minute charts, which keep their
     * bars in dailyKLines.
     */
    public void updateMinuteKLine(PbStockRecord record, boolean realPush, ArrayList<PbKLineRecord> historyKlines) //1 5 60 分钟k
    {
        if (realPush && record != null
                && (record.HQRecord.nLastPrice != 0 || record.HQRecord.nOpenPrice != 0)
                && record.HQRecord != null && record.HQRecord.bPriceOrVolumeUpdated) {
            record.HQRecord.bPriceOrVolumeUpdated = false;//是否更新过价格和数量
            if (PbKDateTools.isTradingTime(record.HQRecord.nUpdateTime / 100000, record)) {
                int nMinute = PbKDateTools.getMinutesSinceOpen(record.HQRecord.nUpdateTime / 1000, record);//获取分钟数
                int klineSize = historyKlines.size();
                int kLineIndex;
                int barInterval;
                // Period id 7 means 1-minute slots, where minute n is bar n - 1. Id 4 means
                // 5-minute slots, so minute 12 gives 1 + 2 - 1 = 2. Id 5 means 60-minute slots.
                if (getKLineType() == 7)
                {
                    kLineIndex = nMinute / 1 - 1;
                    barInterval = 1;
                } else if (getKLineType() == 4)
                {
                    kLineIndex = (nMinute % 5 == 0 ? 0 : 1) + nMinute / 5 - 1;
                    barInterval = 5;
                } else if (getKLineType() == 5)
                {
                    kLineIndex = (nMinute % 60 == 0 ? 0 : 1) + nMinute / 60 - 1;
                    barInterval = 60;
                } else {
                    kLineIndex = 0;
                    barInterval = 1;
                }
                // Only the last built bar is updated in place; pushes for earlier slots are
                // ignored.
                if (kLineIndex <= generatedKLineCount - 1 && klineSize > 0) {
                    if (kLineIndex == generatedKLineCount - 1 && klineSize > 0) {
                        PbKLineRecord lastKline = historyKlines.get(klineSize - 1);

                        lastKline.volume += (long) record.HQRecord.currentCJ;
                        lastKline.amount += (long) (record.HQRecord.currentCJAveragePrice
                                * record.HQRecord.currentCJ);
                        if (lastKline.high < record.HQRecord.nLastPrice) {
                            lastKline.high = record.HQRecord.nLastPrice;
                        }
                        if (lastKline.low > record.HQRecord.nLastPrice) {
                            lastKline.low = record.HQRecord.nLastPrice;
                        }
                        lastKline.close = record.HQRecord.nLastPrice;
                        lastKline.ccl = record.HQRecord.dOpenInterest;
                    }
                } else {
                    // Missing slots are filled with flat zero-volume bars at the previous bar's
                    // open before the push's own bar is added, each counted in
                    // generatedKLineCount.
                    for (int index = generatedKLineCount; index <= kLineIndex; index++) {
                        if (index == kLineIndex) {
                            PbKLineRecord tempKLine = new PbKLineRecord();
                            tempKLine.date = record.HQRecord.nUpdateDate;
                            tempKLine.volume = (long) record.HQRecord.currentCJ;
                            tempKLine.amount = (long) (record.HQRecord.currentCJAveragePrice
                                    * record.HQRecord.currentCJ);

                            tempKLine.high = record.HQRecord.nLastPrice;
                            tempKLine.low = record.HQRecord.nLastPrice;
                            tempKLine.open = record.HQRecord.nLastPrice;
                            tempKLine.close = record.HQRecord.nLastPrice;

                            tempKLine.time = PbKDateTools.getTimeAfterMinutes((kLineIndex + 1) * barInterval, record) * 100;

                            tempKLine.ccl = record.HQRecord.dOpenInterest;
                            if (historyKlines.size() >= 800) {
                                historyKlines.remove(0);
                            }
                            historyKlines.add(tempKLine);
                            generatedKLineCount++;
                        } else if (historyKlines.size() > 0) {
                            // 没有成交的时段用上一根k线的开盘价补齐
                            PbKLineRecord tempKLine = new PbKLineRecord();
                            tempKLine.date = historyKlines.get(historyKlines.size() - 1).date;
                            tempKLine.volume = 0;
                            tempKLine.amount = 0;
                            tempKLine.high = historyKlines.get(historyKlines.size() - 1).open;
                            tempKLine.low = historyKlines.get(historyKlines.size() - 1).open;
                            tempKLine.open = historyKlines.get(historyKlines.size() - 1).open;
                            tempKLine.close = historyKlines.get(historyKlines.size() - 1).open;
                            tempKLine.time = PbKDateTools.getTimeAfterMinutes((index + 1) * barInterval, record) * 100;
                            tempKLine.ccl = historyKlines.get(historyKlines.size() - 1).ccl;
                            if (historyKlines.size() >= 800) {
                                historyKlines.remove(0);
                            }
                            historyKlines.add(tempKLine);
                            generatedKLineCount++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns kLineView's period id, or 1 before any bar chart has been created.
     */
    public int getKLineType() {
        if (kLineView != null) {
            return kLineView.getKLinePeriod();
        }
        return 1;
    }


    /**
     * Reports whether the k-line view's popup is showing; false before that view exists.
     */
    public boolean isKLinePopupShown() {
        if (kLineView != null) {
            return kLineView.mPopupVisible;
        }
        return false;
    }

    /**
     * Intraday keeps its data; every other chart has PbGlobalData reset its k-line arrays, then
     * the view's display order is set and the view redrawn.
     */
    public void resetKLineData(boolean bDetailOrder) {
        if (viewType != 2) {
            globalData.resetKLineDataArray();
            globalData.resetKLineMinArray();
            globalData.resetKLineMonthArray();
            globalData.resetKLineWeekArray();
            setKLineDetailOrder(bDetailOrder);
            if(kLineView!=null){
                kLineView.refreshData();
            }
        }
    }

    /**
     * Passes the order flag to kLineView.resetParam; before the view exists this does nothing.
     */
    public void setKLineDetailOrder(boolean bDetailOrder) {

        if (kLineView != null) {
            kLineView.resetParam(bDetailOrder);
        }
    }

    /**
     * Adds one tick from stockRecord's latest trade, not from the record argument except for its
     * trade direction. The tick is kept only when its time is strictly later than the last tick's
     * and its trade size is positive.
     */
    public void addTrendDealRecord(PbStockRecord record, boolean flag) {

        if (flag) {
            PbDealRecord rec = new PbDealRecord();
            rec.time = stockRecord.HQRecord.nUpdateTime / 1000;
            rec.volume = stockRecord.HQRecord.currentCJ;
            int size = dealRecords.size();
            if ((size == 0 || rec.time > dealRecords.get(size - 1).time)
                    && rec.volume > 0) {
                rec.now = stockRecord.HQRecord.nLastPrice;
                rec.inoutflag = (byte) record.HQRecord.nTradeDirect;
                // Once 12 or more ticks are held, each addition first drops the oldest, so the
                // count stays the same from then on.
                if (size >= 12) {
                    dealRecords.remove(0);
                }
                dealRecords.add(rec);
            }
        }

    }

    /**
     * Merges a push into the option's trend. A record with the same time as the last one adds its
     * volume and updates time, price and ccl. A later one is appended while 1500 or fewer are
     * held. An earlier one is ignored.
     */
    public void updateTrendRecords(PbStockRecord record, boolean flag) // 分时图
    {

        if (flag) {
            PbTrendRecord temTrendRecord = new PbTrendRecord();
            // nUpdateTime / 100000 matches the time scale of trend records; for example 103015000
            // becomes 1030.
            temTrendRecord.time = record.HQRecord.nUpdateTime / 100000;
            temTrendRecord.volume = record.HQRecord.currentCJ;
            temTrendRecord.now = record.HQRecord.nLastPrice;

            temTrendRecord.date = record.HQRecord.nTradeDate;
                /* 持仓量 */
            temTrendRecord.ccl = record.HQRecord.dOpenInterest;

            /* 均价 */
            temTrendRecord.average = record.HQRecord.nAveragePrice;



            int size = trendRecords.size();
            if (size == 0 || temTrendRecord.time >= trendRecords.get(trendRecords.size() - 1).time) {
                // Within the outer test, this holds only when the two times are equal.
                if (size != 0 && temTrendRecord.time <= trendRecords.get(trendRecords.size() - 1).time) {

                    PbTrendRecord trendRecord = trendRecords.get(trendRecords.size() - 1);
                    trendRecord.volume += temTrendRecord.volume;
                    trendRecord.time = temTrendRecord.time;
                    trendRecord.now = temTrendRecord.now;
                    trendRecord.ccl = temTrendRecord.ccl;
                } else {
                    if (size <= 1500) {
                        trendRecords.add(temTrendRecord);
                    }
                }
            }

        }

    }

    /**
     * Same merge for the underlying's trend list, without ccl or average price.
     */
    public void updateUnderlyingTrendRecords(PbStockRecord record, boolean flag) // 标的信息
    {

        if (flag) {
            PbTrendRecord temTrendRecord = new PbTrendRecord();
            temTrendRecord.time = record.HQRecord.nUpdateTime / 100000;

            temTrendRecord.volume = record.HQRecord.currentCJ;
            temTrendRecord.now = record.HQRecord.nLastPrice;

            int size = trendStockRecords.size();
            if (size == 0 || temTrendRecord.time >= trendStockRecords.get(trendStockRecords.size() - 1).time) {
                if (size != 0 && temTrendRecord.time <= trendStockRecords.get(trendStockRecords.size() - 1).time) {

                    PbTrendRecord trendRecord = trendStockRecords.get(trendStockRecords.size() - 1);
                    trendRecord.volume += temTrendRecord.volume;
                    trendRecord.time = temTrendRecord.time;
                    trendRecord.now = temTrendRecord.now;
                } else {
                    if (size <= 1500) {
                        trendStockRecords.add(temTrendRecord);
                    }
                }
            }
        }

    }

    /**
     * The host activity must implement PbOnStockDetailFragmentListener, which receives every
     * refreshed stockRecord; any other host makes attaching throw.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            stockDetailListener = (PbOnStockDetailFragmentListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Showing the fragment again resets the k-line order and re-requests the page, as onResume
     * does.
     */
    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setKLineDetailOrder(true);
            refreshData();
        }
    }

    /**
     * Drives zoom, scroll and cursor on the day charts (views 3 and 14) before passing every event
     * on to gestureDetector, whose result is returned.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            // Scroll mode is set only for day charts; touchPoint1 is created here so the
            // second-finger branch can reuse it.
            case MotionEvent.ACTION_DOWN:
                if (viewType == 3 || viewType == 14) {
                    touchMode = TOUCH_SCROLL;
                }
                if (touchPoint1 == null) {
                    touchPoint1 = new PointF();
                }
                touchPoint1.set(event.getX(0), event.getY(0));
                break;
            // Releasing after a long press hides the popup; every release resets touchMode.
            case MotionEvent.ACTION_UP:
                if (touchMode == TOUCH_LONG_PRESS) {
                    handleKLineLongPress(event, false);
                }
                touchMode = -1;
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_ZOOM) {
                    zoomKLine(event);
                } else if (touchMode == TOUCH_LONG_PRESS) {
                    moveKLineCursor(event);
                }
                break;

            // A second finger starts a pinch on the day chart, and on the underlying's chart
            // unless a long press is active. The starting distance is stored for zoomKLine.
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (viewType == 3 ||
                        (viewType == 14 && touchMode != TOUCH_LONG_PRESS)) {
                    touchMode = TOUCH_ZOOM;// 缩放
                    // 记录开始手指间的距离
                    touchPoint1.set(event.getX(0), event.getY(0));
                    if (touchPoint2 == null) {
                        touchPoint2 = new PointF();
                    }
                    touchPoint2.set(event.getX(1), event.getY(1));
                    startDistance = distance(touchPoint1, touchPoint2);
                }
            }
            break;
            // Lifting one finger of a pinch ends scaling on the chart and leaves pinch mode.
            case MotionEvent.ACTION_POINTER_UP:
                if (touchMode == TOUCH_ZOOM) {
                    kLineView.dispatchScaleEnd();
                    touchMode = -1;
                }
                break;
            default:
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Passes the change in finger distance since the pinch started to the chart. Example: a pinch
     * that began 200 apart and is now 260 apart gives 60. Reaching the oldest bar requests older
     * history once until its reply resets canLoadKLine.
     */
    private void zoomKLine(MotionEvent event) {
        if (kLineView != null) {
            kLineView.requestDisallowInterceptTouchEvent(true);
            // 记录当前两指间距离
            touchPoint1.set(event.getX(0), event.getY(0));
            touchPoint2.set(event.getX(1), event.getY(1));
            currentDistance = distance(touchPoint1, touchPoint2);
            if (kLineView.mAtDataStart && canLoadKLine) {
                requestMoreKLine();
                canLoadKLine = false;
            }
            kLineView.dispatchScale(currentDistance - startDistance);
        }
    }

    /**
     * Straight-line distance; points (0,0) and (3,4) give 5.
     */
    private float distance(PointF pointF1, PointF pointF2) {
        return (float) Math.sqrt(Math.pow(pointF1.x - pointF2.x, 2) + Math.pow(pointF1.y - pointF2.y, 2));
    }

    /**
     * Runs when the buy or sell dialog closes. It restores this page's id and handler and
     * registers them with PbUIManager again so pushes and replies reach messageHandler.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        pageId = 801313;
        handler = messageHandler;
        PbUIManager.getInstance().registerTop(pageId);
        PbUIListener listener = PbUIManager.getInstance().getUIListener(pageId);
        if(listener!=null){
            listener.regHandler(handler);
        }
    }

    // 请求当前最早一根k线之前的历史k线
    private void requestMoreKLine() {
        // Asks for bars older than the chart's first bar and stores the id in slot 4, where
        // messageHandler tells it apart from the underlying trend by function 13. Day and
        // underlying views keep period 0, as in requestKLine. Nothing is sent when the chart has
        // no first bar.
        int period = 0;
        PbKLineRecord kLineRecord = kLineView.getFirstKLine();
        if (kLineRecord != null) {
            PbJSONObject jObj = new PbJSONObject();
            int mPeriod = kLineView.getKLinePeriod();
            jObj.put("5", "0", false);
            jObj.put("6", "0", false);
            // Chart periods 1, 2 and 3 send only the first bar's date; other periods also send its
            // time.
            if (mPeriod == 1 ||
                    mPeriod == 2 ||
                    mPeriod == 3) {
                jObj.put("7", PbSTD.IntToString(kLineRecord.date), false);
            } else {
                jObj.put("7", PbSTD.IntToString(kLineRecord.date), false);
                jObj.put("8", PbSTD.IntToString(kLineRecord.time), false);
            }

            jObj.put("9", PbSTD.IntToString(200), false);
            jObj.put("10", "0", false);

            String formatJson = jObj.toJSONString();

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

            try {
                if (hqModule.mModuleObj != null) {
                    // The underlying's chart asks for the underlying's history; a null pointer
                    // thrown here re-enables loading so the next scroll can retry.
                    if (viewType == 14 && stockRecord.OptionRecord != null) {
                        requestIds[4] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(requestNo, reserveNo,
                                stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, period, formatJson);
                    } else {
                        requestIds[4] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(requestNo, reserveNo,
                                stockRecord.MarketID, stockRecord.ContractID, period, formatJson);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                canLoadKLine = true;
            }
        }
    }

    /**
     * Only the day charts react: a press forwards the event to the chart, a release hides its
     * popup.
     */
    private void handleKLineLongPress(MotionEvent event, boolean down) {
        if (viewType != 2
                && viewType != 20) {
            if (viewType == 3 || viewType == 14) {
                if (down) {
                    kLineView.dispatchTouch(event);
                } else {
                    kLineView.hidePopup(true);
                }

            }
        }
    }

    /**
     * Forwards finger movement during a long press on a day chart and stops parents from taking
     * over the gesture.
     */
    public void moveKLineCursor(MotionEvent e) {
        if (viewType != 2) {
            if (viewType == 3 || viewType == 14) {
                if (kLineView != null) {
                    kLineView.requestDisallowInterceptTouchEvent(true);
                    kLineView.dispatchMove(e);
                }
            }
        }
    }

    /**
     * Handles the return from the landscape page. When it comes back on a different chart with
     * request code 1 and result 1, the matching tab is checked, and onCheckedChanged then switches
     * the chart.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data!=null){
            int type_to_switch = data.getIntExtra("viewtype",0);
            // Returning on the same chart skips everything, including the superclass call.
            if(type_to_switch ==this.viewType) {
                return;
            }
            if(requestCode==1&&resultCode==1){
                checkViewTypeRadio(type_to_switch);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps the returned view type to a tab: intraday, day bars or the underlying tab, with
     * intraday for every other type.
     */
    private void checkViewTypeRadio(int viewType){
        switch (viewType){
            case 2:
                RadioButton radioButton = (RadioButton) tabGroup.findViewById(R.id.rb_qq_fenshi);
                radioButton.setChecked(true);
                break;
            case 3:
                RadioButton radioButton1 = (RadioButton) tabGroup.findViewById(R.id.rb_qq_rixian);
                radioButton1.setChecked(true);
                break;
            case 14:
                RadioButton radioButton2 = (RadioButton) tabGroup.findViewById(R.id.rb_qq_biaodi);
                radioButton2.setChecked(true);
                break;
            default:
                RadioButton radioButton3 = (RadioButton) tabGroup.findViewById(R.id.rb_qq_fenshi);
                radioButton3.setChecked(true);
                break;
        }
    }

    /**
     * Gesture callbacks used by gestureDetector. SimpleOnGestureListener also implements the
     * double-tap interface, which GestureDetector picks up from the listener it is given.
     */
    class PbGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Long press enters cursor mode on every chart except five-day, though only the day charts
         * act on it.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            if (viewType != 20) {
                touchMode = TOUCH_LONG_PRESS;// 长按
                handleKLineLongPress(e, true);
                super.onLongPress(e);
            }

        }

        /**
         * A single tap on a day chart is forwarded through the chart's dispatchLongPress.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (viewType == 3 || viewType == 14) {
                kLineView.dispatchLongPress(e);
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean result = false;
            if (kLineView != null
                    && (viewType == 3 ||
                    viewType == 14)) {

                // Only a mostly horizontal drag that started in scroll mode moves the chart; at
                // the oldest bar it requests older history once, and canLoadKLine is cleared
                // before the request.
                if (touchMode == TOUCH_SCROLL && Math.abs(distanceX) > Math.abs(distanceY)) {
                    kLineView.requestDisallowInterceptTouchEvent(true);
                    if (kLineView.mAtDataStart && canLoadKLine) {
                        canLoadKLine = false;
                        requestMoreKLine();
                    }
                    kLineView.dispatchScroll(e2.getY(), distanceX, distanceY);
                }
                result = super.onScroll(e1, e2, distanceX, distanceY);
            }
            return result;
        }

        /**
         * A double tap anywhere on the chart area opens the landscape page, like the switch
         * buttons.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            openLandscape();
            return super.onDoubleTap(e);
        }
    }
}
