/*
 * Runs a landscape quote screen for one contract. It shows a one-day trend (view type 2), a
 * five-day trend (20), or K-lines for day, week, month (3 to 5) and minute periods (6 to 13). Each
 * request to the PbHQService module stores its returned number in a slot of pendingRequestIds, and
 * onDataAllReturn routes replies by slot and function id, while onDataPush folds live quotes into
 * the title, trend, tick and K-line lists. Chart lists belong to the PbGlobalData singleton, and
 * minute charts merge history bars with bars built from today's trend, gated by dataReadyFlags.
 * setStockAndViewType must run before createContentView, because view setup reads the stock
 * record.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbLandScapeKLineView;
import com.galrero.pbmobile.customui.PbLandScapeTrendLineView;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbKDateTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Acts as its own click, touch, radio-group and reply listener, so UI events and module replies
 * all read and write the same per-instance fields such as viewType, the request slots and the
 * chart lists.
 */
public class PbQiHuoDetailLandscapeFragment extends PbBaseFragment implements View.OnClickListener,
        View.OnTouchListener, RadioGroup.OnCheckedChangeListener, ReferenceHandlerInterface {
    private static final String TAG = "PbQiHuoDetailLandscapeFragment";
    // dataReadyFlags 的位：K线数据已返回、分时数据已处理
    private static final int FLAG_KLINE_READY = 1;
    private static final int FLAG_TREND_READY = 16;
    /**
     * Equals 17, both bits set; live quotes extend minute K-lines only at exactly this value, and
     * requestHistory clears the flags to 0 for each new history request.
     */
    private static final int FLAG_BOTH_READY = FLAG_TREND_READY | FLAG_KLINE_READY;
    private static final int TYPE_NONE = 0;
    private static final int TYPE_ONE = 1;
    /**
     * TYPE_TWO selects the one-day trend chart; elsewhere the bare number 20 selects the five-day
     * trend and 3 to 13 select K-line periods, so a new type has to be added to each switch on
     * viewType.
     */
    private static final int TYPE_TWO = 2;
    private View rootView;
    private PbStockRecord stockRecord;
    private PbGlobalData globalData;
    private PbModuleObject hqModule;
    /**
     * Holds the request number returned for each kind of query, matched against requestNo in
     * onDataAllReturn: slot 0 the trend, 1 the earlier five-day trends, 2 the first K-line
     * history, 3 the quote subscription, 4 an older K-line page and 5 the tick list. A newer
     * request of the same kind overwrites its slot, so a late reply to the older one no longer
     * matches.
     */
    public int[] pendingRequestIds;
    /**
     * Price adjustment read from the first element of a K-line history reply; only mode 2 fills
     * adjustBase and adjustStep, and the update methods pass these to PbDataTools.adjustPrice for
     * bars they build from live quotes.
     */
    int adjustMode;
    float adjustBase;
    float adjustStep;
    /**
     * Number of today's bars at the end of the current minute list, set by the build methods and
     * raised when live quotes add bars; the minute update methods compare the bar index of the
     * quote time against it.
     */
    private int klineCount = 0;
    private int dataReadyFlags = 0;
    private FrameLayout chartContainer;
    private ViewFlipper viewFlipper;
    public RadioGroup periodGroup;
    private RadioButton periodRadio;
    private PbMoreKLinePopWindow popWindow;
    /**
     * Labels for the minute menu; entry i belongs to periodCodes[i], and setupChartByType shows
     * label viewType − 6, so viewType 9 shows the fourth label.
     */
    String[] periodLabels = new String[]{"1分钟", "3分钟", "5分钟", "15分钟", "30分钟", "60分钟", "120分钟",
            "240分钟"};
    /**
     * View types handed to switchViewType for each menu row; the codes run 6 to 13 in the same
     * order as periodLabels.
     */
    int[] periodCodes = new int[]{6, 7, 8, 9, 10, 11, 12, 13};
    /**
     * Called with the chosen menu row; it relabels the minute button and switches to the matching
     * view type.
     */
    PbMoreKLinePopWindow.PopWindowCallBack popCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void onItemSelected(int index) {
            periodRadio.setText(periodLabels[index]);
            // The swap, which adds the view to the flipper, is requested only when leaving a trend
            // view; when a K-line is already shown the same klineView instance is in the flipper,
            // and adding a view that already has a parent throws IllegalStateException.
            if (viewType != TYPE_ONE && viewType != TYPE_TWO && viewType != 20) {
                switchViewType(periodCodes[index], false);
            } else {
                switchViewType(periodCodes[index], true);
            }
        }
    };
    private PbKLinePopWindowAdapter popAdapter;
    private GestureDetector gestureDetector;
    private View titleLayout;
    private View klinePopLayout;
    private View trendPopLayout;
    private PbLandScapeTrendLineView trendView;
    private PbLandScapeKLineView klineView;

    private TextView nameText;
    private TextView priceText;
    private TextView changeText;
    private TextView changePctText;
    private TextView updateTimeText;
    private ImageView closeButton;
    private TextView klineTimeText;
    private TextView klineCloseText;

    private TextView klineChangeText;
    private TextView klineChangePctText;
    private TextView trendTimeText;
    private TextView trendPriceText;
    private TextView trendChangeText;
    private TextView trendVolumeText;

    private TextView trendAvgText;
    private TextView klineOpenText;

    private TextView klineHighText;
    private TextView klineVolumeText;
    private TextView klineSettleText;
    private TextView klineLowText;
    private TextView klineOpenInterestText;
    ReferencePbHandler referenceHandler;
    /**
     * Set to the same number as pageId in initData and passed as both function and sub id on every
     * quote and self-stock call made here.
     */
    private int requestFuncId;
    private int requestSubId;
    /**
     * One trend list per trading day for the five-day view, today's first; fiveDayDates holds the
     * matching trade days in the same order. Both are shared PbGlobalData lists.
     */
    private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrends;
    private ArrayList<Integer> fiveDayDates;
    /**
     * Today's trend points as parsed plus live points appended by updateTrendRecord; it shares
     * record objects with trendSnapshot, except the second record, which the trend reply copies
     * apart before merging.
     */
    private ArrayList<PbTrendRecord> trendList;
    /**
     * Shared list for day bars and for minute views 6, 8 and 11, and also the raw history input
     * that aggregateKLines merges for the other minute views.
     */
    private ArrayList<PbKLineRecord> dayKLines;
    /**
     * Recent ticks for the trend view, replaced by each tick reply and extended by
     * updateDealRecords up to 12 entries.
     */
    private ArrayList<PbDealRecord> dealRecords;
    private ArrayList<PbKLineRecord> weekKLines;
    private ArrayList<PbKLineRecord> monthKLines;
    /**
     * Bars drawn by minute views 7, 9, 10, 12 and 13: merged history followed by today's built
     * bars.
     */
    private ArrayList<PbKLineRecord> minKLines;
    /**
     * Today's bars built by buildKLinesByStep for the merged minute views; aggregateKLines appends
     * them to minKLines after the merged history.
     */
    private ArrayList<PbKLineRecord> tempKLines;
    /**
     * Copy of the parsed trend whose first two records are merged into index 1; it is the input to
     * the build methods, which therefore skip index 0.
     */
    private ArrayList<PbTrendRecord> trendSnapshot;
    /**
     * Set by setStockAndViewType so that the next data reply resets klineView once before drawing
     * the new contract or period.
     */
    private boolean pendingKLineReset = false;
    /**
     * Current chart: 2 one-day trend, 20 five-day trend, 3 day, 4 week, 5 month and 6 to 13 the
     * minute periods; setupChartByType falls back to 2 for anything else.
     */
    private int viewType = TYPE_TWO;
    private TextView selfStockText;
    /**
     * Tells whether the self-stock button currently deletes; set from PbSelfStockManager when
     * views are built and flipped after a successful add or delete.
     */
    private boolean isSelfStock;
    private String tradeType;
    /**
     * Result of PbGlobalData.isTradeSupport for tradeType; onClick checks it again before opening
     * any trade dialog.
     */
    private boolean isTradeSupported;
    /**
     * Chosen by the caller through setStockMode; it picks the layout in createContentView, is
     * passed to the chart view constructors, and changes the volume suffix and the settle and
     * open-interest texts in the info panel.
     */
    private boolean stockMode = false;
    /**
     * 0 no finger down, 1 one finger, 2 several; at 2 onTouch scales the K-line and keeps events
     * from the gesture detector.
     */
    private int touchState = 0;
    float touchDownX = 0;
    float touchDownY = 0;
    /**
     * Distance between the first two pointers when the second one lands; later moves scale by the
     * difference from this starting distance, not from the previous move.
     */
    float pinchScale = 1f;
    /**
     * Passed to trendView.updateView; createContentView sets it to 3 for stock-mode contracts of
     * the isTradeType7Market or isMarket3000Group201 groups, otherwise it keeps its earlier value,
     * starting at 0.
     */
    private int trendDisplayMode;

    /**
     * Must be called before createContentView to affect the layout choice; later calls only affect
     * code that reads stockMode afterwards, such as the info panel and newly built chart views.
     */
    public void setStockMode(boolean isStockMode) {
        stockMode = isStockMode;
    }

    /**
     * Copies the given record into a record this fragment owns, so later pushes update the copy
     * and not the caller's object; a null codeInfo keeps the old contract. Marks pendingKLineReset
     * so the next reply redraws the K-line view from scratch. Must be called before
     * createContentView, which reads stockRecord.MarketID.
     */
    public void setStockAndViewType(PbStockRecord codeInfo, int viewType) {
        if (stockRecord == null) {
            stockRecord = new PbStockRecord();
        }
        if (codeInfo != null) {
            this.stockRecord.copyData(codeInfo);
        }
        this.viewType = viewType;
        pendingKLineReset = true;
    }

    /**
     * Issues the queries for the current viewType, refreshes the title and renews the quote
     * subscription. Trend types ask for today's trend and ticks; K-line types ask for history of a
     * kind shared by several periods, e.g. views 8, 9 and 10 all request kind 2, and the longer
     * bars are derived locally.
     */
    public void requestData() {
        switch (viewType) {
            case TYPE_TWO:
            case 20:
                requestTrend();
                requestTicks();
                break;
            case 3:
                requestHistory(0);
                break;
            case 4:
                requestHistory(5);
                break;
            case 5:
                requestHistory(6);
                break;
            case 6:
            case 7:
                requestHistory(1);
                break;
            case 8:
            case 9:
            case 10:
                requestHistory(2);
                break;
            case 11:
            case 12:
            case 13:
                requestHistory(3);
                break;
            default:
                break;
        }
        // The subscription is renewed on each call, so each resume or unhide replaces
        // pendingRequestIds[3].
        refreshTitle();
        subscribeQuote();
    }

    /**
     * Inflates one of two layouts from stockMode and the contract group, then builds state and
     * views; the order matters because setupViews uses the lists and gesture detector made in
     * initData.
     */
    @Override
    public View createContentView() {
        if (stockMode) {
            if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) ||
                    PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag)) {
                // Only this branch sets trendDisplayMode, so these two groups are drawn with mode
                // 3 by the trend view.
                trendDisplayMode = 3;
                rootView = LayoutInflater.from(activity).inflate(R.layout.pb_hq_detail_fragment_landscape_qihuo, null);
            } else if (PbDataTools.isMarket3000Group100(stockRecord.MarketID, stockRecord.GroupFlag) ||
                    PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID, stockRecord.GroupFlag)) {
                rootView = LayoutInflater.from(activity).inflate(R.layout.pb_hq_detail_fragment_landscape_qihuo, null);
            } else {
                rootView = LayoutInflater.from(activity).inflate(R.layout.pb_hq_detail_fragment_landscape_gupiao, null);
            }
        } else {
            rootView = LayoutInflater.from(activity).inflate(R.layout.pb_hq_detail_fragment_landscape_qihuo, null);
        }
        pageId = 801307;
        // Wraps this fragment and is stored in the inherited handler field before any request goes
        // out.
        referenceHandler = new ReferencePbHandler(this);
        handler = referenceHandler;
        // initData must come before setupViews: the chart setup resets the shared K-line lists
        // through globalData, which initData assigns.
        initData();
        setupViews();
        refreshTitle();
        return rootView;
    }

    /**
     * Re-requests data each time the fragment resumes while shown; a hidden fragment waits for
     * onHiddenChanged instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {// 隐藏状态 更新不用执行
            requestData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // 显示状态变为可见时 重新拉取数据
            requestData();
        }
    }

    /**
     * Subscribes to live quotes for the contract: the market id goes under key 2 and the contract
     * id under key 3 of a contract object, whose string form is listed in an array stored as a
     * string under key 1. Pushed updates then arrive in onDataPush.
     */
    private void subscribeQuote() {
        PbJSONArray contractList = new PbJSONArray();
        PbJSONObject contract = new PbJSONObject();
        // A null stockRecord raises NullPointerException in this block and the subscription is
        // skipped.
        try {
            contract.put("2", PbSTD.IntToString(stockRecord.MarketID), false);
            contract.put("3", stockRecord.ContractID, false);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }

        contractList.add(contract.getString());
        PbJSONObject subObj = new PbJSONObject();
        subObj.put("1", contractList.getString(), true);
        String reqJsonString = subObj.toJSONString();

        // Nothing is sent if the HQ module lookup in initData left mModuleObj empty; the returned
        // number is kept in slot 3.
        if (hqModule.mModuleObj != null) {
            pendingRequestIds[3] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(requestFuncId, requestSubId, 0,
                    reqJsonString);
        }

    }

    /**
     * Handles pushed updates. Service 56005 goes to the hosting activity's pop-window handler;
     * other pushes reload the latest quote for this contract from PbHQDataManager and, if one
     * exists, copy it into stockRecord, refresh the title and extend the data of the current
     * chart.
     */
    @Override
    public void onDataPush(int requestType, int moduleID, int serviceID, long sessionID,
                           int requestID, JSONObject data) {
        if (serviceID == 56005) {
            ((PbBaseActivity) activity).processPopWindow(data, requestID);
        } else {
            boolean klineupdate = false;
            // A fresh record is filled so that a failed lookup leaves stockRecord untouched.
            PbStockRecord newRecord = new PbStockRecord();
            if (PbHQDataManager.getInstance().getHQData_Other().getData(newRecord, stockRecord.MarketID,
                    stockRecord.ContractID, false)) {
                stockRecord.copyData(newRecord);
                refreshTitle();
                if (viewType == TYPE_TWO) {
                    if (trendView != null) {
                        // Trend and tick lists are extended before setStockData so the redraw
                        // includes this quote.
                        updateTrendRecord(newRecord, true);
                        updateDealRecords(newRecord, true);
                        trendView.setStockData(stockRecord, null);
                        trendView.updateView(trendDisplayMode);
                    }
                } else if (viewType == 20) {
                    if (trendView != null) {
                        updateTrendRecord(newRecord, true);
                        updateDealRecords(newRecord, true);
                        // Index 0 of fiveDayTrends is today's trend, so it is replaced with a
                        // fresh copy of trendList that includes this quote; the earlier days stay
                        // as loaded.
                        if (this.fiveDayTrends != null && this.fiveDayTrends.size() > 0) {
                            ArrayList<PbTrendRecord> trendArrayList = new ArrayList<PbTrendRecord>(trendList.size());
                            trendArrayList.addAll(trendList);
                            this.fiveDayTrends.remove(0);
                            this.fiveDayTrends.add(0, trendArrayList);
                        }
                        trendView.setStockData(stockRecord, null);
                        trendView.updateView(trendDisplayMode);
                    }
                } else {
                    // Day, week and month bars are updated on each push; each update method
                    // returns early when the quote has neither last nor open price.
                    if (viewType == 3) {
                        updateDayKLine(stockRecord, true, dayKLines);
                        klineupdate = true;
                    } else if (viewType == 4) {
                        updateWeekKLine(stockRecord, true, weekKLines);
                        klineupdate = true;
                    } else if (viewType == 5) {
                        updateMonthKLine(stockRecord, true, monthKLines);
                        klineupdate = true;
                    } else if (viewType == 7 ||
                            viewType == 9 ||
                            viewType == 10 ||
                            viewType == 12 ||
                            viewType == 13) {
                        // Minute bars take quotes only after both the history and the trend reply
                        // have been merged, so quotes are not applied to lists still being loaded.
                        if (dataReadyFlags == FLAG_BOTH_READY) {
                            updateFuturesMinuteKLine(stockRecord, true, minKLines);
                            klineupdate = true;
                        }
                    } else if (viewType == 6 || viewType == 8 || viewType == 11) {
                        if (dataReadyFlags == FLAG_BOTH_READY) {
                            updateStockMinuteKLine(stockRecord, true, dayKLines);
                            klineupdate = true;
                        }
                    } else {
                        // Any other view type only redraws with the new record.
                        klineupdate = true;
                    }
                    if (klineView != null) {
                        klineView.setStockRecord(stockRecord);
                        if (klineupdate) {
                            klineView.refresh(true);
                        }
                    }
                }
                // For isTradeType7Market contracts the tick list is also re-queried on each push
                // rather than only extended by updateDealRecords.
                if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag)) {
                    requestTicks();
                }
            }
        }
    }


    /**
     * Routes a completed reply by matching requestNo against the slots of pendingRequestIds
     * together with the function id: 11 is parsed as trend data, 13 as K-line data and 12 as tick
     * data. A reply whose number matches no current slot falls through and is ignored.
     */
    @Override
    public void onDataAllReturn(int requestType, int requestNo, int funcID, long sessionID,
                                int requestID, JSONObject data) {
        if (pendingRequestIds[0] == requestNo && funcID == 11) {
            // Parsing can return null; then both trend lists keep their earlier content.
            ArrayList<PbTrendRecord> trendArray = PbHQDataManager.getInstance().parseHQTrendData(data, stockRecord);
            if (trendArray != null) {
                trendList.clear();
                trendList.addAll(trendArray);
                trendSnapshot.clear();
                trendSnapshot.addAll(trendArray);
                if (trendSnapshot.size() > 1) {
                    // 第一条分时记录并入第二条
                    PbTrendRecord firstLine = trendSnapshot.get(0);
                    // The second record is copied before merging so the change does not leak into
                    // trendList, which holds the same record objects.
                    PbTrendRecord firstMinute = new PbTrendRecord();
                    firstMinute.Copy(trendSnapshot.get(1));
                    trendSnapshot.set(1, firstMinute);
                    firstMinute.open = firstLine.open;
                    firstMinute.high = Math.max(firstLine.high, firstMinute.high);
                    firstMinute.low = Math.min(firstLine.low, firstMinute.low);
                    // E.g. a first record with high 105 and volume 10 and a second with high 103
                    // and volume 7 leave index 1 with high 105, volume 17 and the first record's
                    // open.
                    firstMinute.volume = (long) (firstLine.volume + firstMinute.volume);
                    firstMinute.amount = (long) (firstLine.amount + firstMinute.amount);
                }
            }
            // For the one-day trend the view reads the shared trendList directly, so only the
            // stock and a redraw are needed.
            if (viewType == TYPE_TWO) {
                trendView.setStockData(stockRecord, null);
                trendView.updateView(trendDisplayMode);
            } else if (viewType == 20) {
                // A trend reply in the five-day view restarts the sequence: today's list becomes
                // entry 0, then requestFiveDayTrend asks for the next day by index.
                this.fiveDayTrends.clear();
                this.fiveDayDates.clear();
                Integer tradeday = 0;
                // The trade day is read from the reply's Data array.
                JSONArray dataArray = (JSONArray) data.get("Data");
                if (dataArray != null) {
                    int cotractCount = dataArray.size();
                    JSONObject jsonObj = null;
                    for (int i = 0; i < cotractCount; i++) {
                        jsonObj = (JSONObject) dataArray.get(i);
                        // Only the trade day of the last element survives the loop; with an empty
                        // or missing array the day stays 0.
                        tradeday = PbSTD.StringToInt(jsonObj.getAsString("20"));
                    }
                }

                // Today's trade day goes first so fiveDayDates index 0 matches fiveDayTrends index
                // 0.
                this.fiveDayDates.add(tradeday);

                ArrayList<PbTrendRecord> trendArrayList = new ArrayList<PbTrendRecord>(trendList.size());
                trendArrayList.addAll(trendList);
                this.fiveDayTrends.add(trendArrayList);
                // Asks for index 1 because one day is now stored; each slot-1 reply then asks for
                // the next index until five days are held.
                requestFiveDayTrend(this.fiveDayTrends.size());
                trendView.setStockData(stockRecord, null);
                trendView.updateView(trendDisplayMode);
            } else {
                // For minute views the trend reply arrives second, after the history reply has set
                // FLAG_KLINE_READY; today's bars are built here and the trend bit completes the
                // pair.
                if (viewType == 6) {
                    buildDayKLines();
                    dataReadyFlags = dataReadyFlags | FLAG_TREND_READY;
                } else if (viewType == 8) {
                    buildFiveMinuteKLines();
                    dataReadyFlags = dataReadyFlags | FLAG_TREND_READY;
                } else if (viewType == 11) {
                    buildHourKLines();
                    dataReadyFlags = dataReadyFlags | FLAG_TREND_READY;
                } else if (viewType == 7) {
                    // Views 7, 9, 10, 12 and 13 build today's bars from 3, 15, 30, 120 and 240
                    // trend points each, then merge history bars in groups; the argument to
                    // aggregateKLines picks the group size, e.g. 8 gives 3 and 11 gives 2.
                    buildKLinesByStep(3);
                    aggregateKLines(8);
                    dataReadyFlags = dataReadyFlags | FLAG_TREND_READY;
                } else if (viewType == 9) {
                    buildKLinesByStep(15);
                    aggregateKLines(6);
                    dataReadyFlags = dataReadyFlags | FLAG_TREND_READY;
                } else if (viewType == 10) {
                    buildKLinesByStep(30);
                    aggregateKLines(9);
                    dataReadyFlags = dataReadyFlags | FLAG_TREND_READY;
                } else if (viewType == 12) {
                    buildKLinesByStep(120);
                    aggregateKLines(11);
                    dataReadyFlags = dataReadyFlags | FLAG_TREND_READY;
                } else if (viewType == 13) {
                    buildKLinesByStep(240);
                    aggregateKLines(10);
                    dataReadyFlags = dataReadyFlags | FLAG_TREND_READY;
                }
                // The one-time reset requested by setStockAndViewType happens here before the
                // first draw of the new data.
                if (klineView != null) {
                    if (pendingKLineReset) {
                        klineView.reset();
                        pendingKLineReset = false;
                    }
                    klineView.setStockRecord(stockRecord);
                    klineView.refresh(false);
                }
            }
        } else if (pendingRequestIds[1] == requestNo && funcID == 11) {
            // Slot 1 collects the earlier days of the five-day view, one reply per day.
            if (viewType == 20) {
                Integer tradeday = 0;
                JSONArray dataArray = (JSONArray) data.get("Data");
                if (dataArray != null) {
                    int cotractCount = dataArray.size();
                    JSONObject jsonObj = null;
                    for (int i = 0; i < cotractCount; i++) {
                        jsonObj = (JSONObject) dataArray.get(i);
                        tradeday = PbSTD.StringToInt(jsonObj.getAsString("20"));
                    }
                }

                // The date is added before the trend so both lists grow together.
                this.fiveDayDates.add(tradeday);
                ArrayList<PbTrendRecord> trendArray = PbHQDataManager.getInstance().parseHQTrendData(data, stockRecord);
                // A missing trend still takes a place, so dates and trend lists keep the same
                // count.
                if (trendArray == null) {
                    trendArray = new ArrayList<>();
                }
                this.fiveDayTrends.add(trendArray);
                // Stops after five entries: today plus four earlier days.
                if (this.fiveDayTrends.size() < 5) {
                    requestFiveDayTrend(fiveDayTrends.size());
                }
                trendView.setStockData(stockRecord, null);
                trendView.updateView(trendDisplayMode);
            }
        } else if (pendingRequestIds[2] == requestNo && funcID == 13) {
            // History replies are applied only while a K-line view is current, so a late reply
            // after switching to a trend chart is dropped.
            if (viewType != TYPE_TWO && viewType != TYPE_ONE && viewType != 20) {
                PbLog.e("PbQiHuoDetailLandscapeFragment", "mViewType" + viewType);
                // Adjustment resets to none before parsing, so a reply without data leaves prices
                // unadjusted.
                adjustBase = 0;
                adjustStep = 0;
                adjustMode = 0;
                JSONObject jsonObj;
                JSONArray dataArray = (JSONArray) data.get("Data");
                if (dataArray != null && dataArray.size() > 0) {
                    // Only the first element of the reply is read for the adjustment.
                    jsonObj = (JSONObject) dataArray.get(0);
                    adjustBase = 0;
                    adjustStep = 0;
                    // Field 1018 gives the mode; only mode 2 reads base from 1019 and step from
                    // 1020.
                    adjustMode = PbSTD.StringToInt(jsonObj.getAsString("1018"));
                    if (adjustMode == 2) {
                        adjustBase = PbSTD.StringToValue(jsonObj.getAsString("1019"));
                        adjustStep = PbSTD.StringToValue(jsonObj.getAsString("1020"));
                    }

                }
                ArrayList<PbKLineRecord> klineArray = PbHQDataManager.getInstance().parseHQKLineData(data);
                if (klineArray != null) {
                    // The history is stored in dayKLines first; week and month copy it into their
                    // own lists below, and minute views use dayKLines as input for building or
                    // merging.
                    dayKLines.clear();
                    dayKLines.addAll(klineArray);
                }
                dataReadyFlags = dataReadyFlags | FLAG_KLINE_READY;
                // Minute views request today's trend now, so their bars are built only after the
                // history they extend has arrived.
                if (viewType == 6) {
                    requestTrend();
                } else if (viewType == 8) {
                    requestTrend();
                } else if (viewType == 11) {
                    requestTrend();
                } else if (viewType == 3) {
                    // Day bars get today's quote at once, since no trend reply follows for day,
                    // week or month.
                    updateDayKLine(stockRecord, true, dayKLines);
                } else if (viewType == 4) {
                    // Week bars get their own copy of the reply; a null parse leaves the week list
                    // as it was.
                    if (klineArray != null) {
                        weekKLines.clear();
                        weekKLines.addAll(klineArray);
                    }
                    updateWeekKLine(stockRecord, true, weekKLines);
                } else if (viewType == 5) {
                    if (klineArray != null) {
                        monthKLines.clear();
                        monthKLines.addAll(klineArray);
                    }
                    updateMonthKLine(stockRecord, true, monthKLines);
                } else if (viewType == 7
                        || viewType == 9
                        || viewType == 10
                        || viewType == 12
                        || viewType == 13) {
                    requestTrend();
                }

                // Day, week and month draw at once; minute views draw here only when the trend bit
                // is already set, otherwise the trend reply draws them.
                if ((dataReadyFlags & FLAG_BOTH_READY) == FLAG_BOTH_READY
                        || viewType == 3
                        || viewType == 4
                        || viewType == 5) {
                    if (klineView != null) {
                        if (pendingKLineReset) {
                            klineView.reset();
                            pendingKLineReset = false;
                        }
                        klineView.setStockRecord(stockRecord);
                        klineView.refresh(false);
                    }
                }

            }

        } else if (pendingRequestIds[4] == requestNo && funcID == 13) {
            // Clearing the loading flag lets onScroll request the next older page.
            klineView.isLoadingHistory = false;
            if (viewType != TYPE_TWO && viewType != TYPE_ONE && viewType != 20) {
                ArrayList<PbKLineRecord> klineArray = PbHQDataManager.getInstance().parseHQKLineData(data);
                // The older page is prepended to the list of the current view type.
                applyKLinesByType(klineArray);
                if (klineView != null) {
                    klineView.onHistoryLoaded();
                }
            }
        } else if (pendingRequestIds[5] == requestNo
                && funcID == 12) {
            // Tick reply for slot 5: replaces dealRecords with the parsed list, or keeps the old
            // list when parsing fails.
            ArrayList<PbDealRecord> dealArray = PbHQDataManager.getInstance().parseHQDetailData(data);
            if (dealArray != null) {
                dealRecords.clear();
                dealRecords.addAll(dealArray);
            }
            // Only the one-day trend view redraws here; the five-day view picks up ticks on its
            // next redraw.
            if (viewType == TYPE_TWO) {
                trendView.updateView(trendDisplayMode);
            }
        }
    }

    @Override
    public void onDataCurStatus(int nRequestType, int nSessionID, int nServiceID, long nMarketID,
                                int requestID, JSONObject data) {

    }

    @Override
    public void onOtherMessage(int key, Bundle data) {

    }

    /**
     * Looks up the HQ module, binds the chart lists held by PbGlobalData and clears them; any
     * other code holding these same lists sees them emptied. tempKLines and trendSnapshot are
     * private to this instance.
     */
    public void initData() {
        requestFuncId = 801307;
        requestSubId = 801307;
        hqModule = new PbModuleObject();
        // Each request method checks hqModule.mModuleObj for null before calling, so requests are
        // skipped if this lookup leaves it empty.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        globalData = PbGlobalData.getInstance();
        // Six slots, indexed as described at the field.
        pendingRequestIds = new int[6];
        fiveDayTrends = globalData.getTrendDataArrayFive();
        fiveDayDates = globalData.getTrendDateFive();
        trendList = globalData.getLandTrendDataArray();
        dayKLines = globalData.getLandKLineDataArray();
        weekKLines = globalData.getLandKLineWeekArray();
        monthKLines = globalData.getLandKLineMonthArray();
        minKLines = globalData.getLandKLineMinArray();
        dealRecords = globalData.getLandDealDataArray();
        tempKLines = new ArrayList<>();
        trendSnapshot = new ArrayList<>();

        fiveDayTrends.clear();
        fiveDayDates.clear();
        trendList.clear();
        dayKLines.clear();
        weekKLines.clear();
        monthKLines.clear();
        minKLines.clear();
        dealRecords.clear();
        isSelfStock = false;
        // The detector feeds PbGestureListener, which handles long press, taps and scrolling;
        // onTouch forwards single-finger events to it.
        gestureDetector = new GestureDetector(activity, new PbGestureListener());
    }

    /**
     * Binds title views first, then the chart, then the trade and self-stock buttons; each step
     * reads stockRecord, so it must already be set.
     */
    private void setupViews() {
        bindTitleViews();
        setupChartByType();
        setupTradeAndSelfStock();
    }

    /**
     * Shows whether the contract is in the self-stock list and decides whether the trade button is
     * shown. The trade type is the first match among the PbDataTools group tests, and PbGlobalData
     * then says whether that type can be traded.
     */
    private void setupTradeAndSelfStock() {
        selfStockText = (TextView) rootView.findViewById(R.id.tv_landscape_add_delete_mystock);
        selfStockText.setOnClickListener(this);
        if (stockRecord != null) {
            // PbSelfStockManager is matched by contract id and market id.
            if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID,
                    stockRecord.MarketID)) {
                isSelfStock = true;
                selfStockText.setBackgroundResource(R.drawable.pb_hq_detail_landscape_delete_self);
            } else {
                isSelfStock = false;
                selfStockText.setBackgroundResource(R.drawable.pb_hq_detail_landscape_add_self);
            }
        } else {
            isSelfStock = false;
            selfStockText.setBackgroundResource(R.drawable.pb_hq_detail_landscape_add_self);
        }
        View tradeButton = rootView.findViewById(R.id.tv_landscape_trade);
        // Starts empty, so a contract matching none of the tests asks isTradeSupport about the
        // empty type.
        tradeType = "";
        if (PbDataTools.isOptionTypeA(stockRecord.MarketID)) {
            tradeType = "6";
        } else if (PbDataTools.isGroup20To33Or202Or205(stockRecord.MarketID, stockRecord.GroupFlag)) {
            tradeType = "0";
        } else if (PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID, stockRecord.GroupFlag)) {
            tradeType = "10";
        } else if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag)) {
            tradeType = "7";
        } else if (PbDataTools.isTradeType8Market(stockRecord.MarketID, stockRecord.GroupFlag)) {
            tradeType = "8";
        }
        isTradeSupported = PbGlobalData.getInstance().isTradeSupport(tradeType);
        if (isTradeSupported) {
            if (tradeType != "7") {
                tradeButton.setVisibility(View.VISIBLE);
                tradeButton.setOnClickListener(this);
            }else{
                // For trade type 7 the button is hidden unless the contract is also
                // isMarket3000Group100; in that case its visibility stays as the layout sets it.
                if (!PbDataTools.isMarket3000Group100(stockRecord.MarketID,stockRecord.GroupFlag)){
                    tradeButton.setVisibility(View.GONE);
                }
            }
        } else {
            tradeButton.setVisibility(View.GONE);
        }
        // This last check hides the button for these groups whatever the trade support said above.
        if (PbDataTools.isGroup20To33Or202Or205(stockRecord.MarketID, stockRecord.GroupFlag)){
            tradeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Guards the title update, which reads fields of stockRecord.
     */
    private void refreshTitle() {
        if (stockRecord != null) {
            updateTitleTexts();
        }
    }

    /**
     * Finds the title, K-line info and trend info views and shows the plain title with both info
     * panels hidden; the info panels replace it only while a crosshair or popup is active.
     */
    private void bindTitleViews() {
        titleLayout = rootView.findViewById(R.id.llayout_big_trend_kline_title);
        trendPopLayout = rootView.findViewById(R.id.llayout_big_trend_title_pop);
        klinePopLayout = rootView.findViewById(R.id.llayout_big_kline_title_pop);
        // The five-day button appears only for these groups, so other contracts cannot reach view
        // type 20 through the radio group.
        if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) ||
                PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag) ||
                PbDataTools.isMarket3000Group100(stockRecord.MarketID, stockRecord.GroupFlag)||
                PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,stockRecord.GroupFlag)||
                PbDataTools.isGroup20To33Or202Or205(stockRecord.MarketID,stockRecord.GroupFlag)||
                PbDataTools.isGroup10Or120(stockRecord.MarketID, stockRecord.GroupFlag)) {
            rootView.findViewById(R.id.rb_fiveday).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.rb_fiveday).setVisibility(View.GONE);
        }
        nameText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_name);
        priceText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_xianjia);
        changeText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_zd);
        changePctText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_zdf);
        updateTimeText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_gxsj);
        //横屏页不显示涨跌幅度
        changePctText.setVisibility(View.GONE);
        closeButton = (ImageView) rootView.findViewById(R.id.img_pb_big_view_close);
        closeButton.setOnClickListener(this);

        klineTimeText = (TextView) rootView.findViewById(R.id.tv_pb_kline_shijianzhi);
        klineCloseText = (TextView) rootView.findViewById(R.id.tv_pb_kline_close_price);
        klineChangeText = (TextView) rootView.findViewById(R.id.tv_pb_kline_zd);
        klineChangePctText = (TextView) rootView.findViewById(R.id.tv_pb_kline_zdf);
        klineOpenText = (TextView) rootView.findViewById(R.id.tv_pb_kline_kai_zhi);
        klineHighText = (TextView) rootView.findViewById(R.id.tv_pb_kline_gao_zhi);
        klineVolumeText = (TextView) rootView.findViewById(R.id.tv_pb_kline_cjl_zhi);
        klineSettleText = (TextView) rootView.findViewById(R.id.tv_pb_kline_jie_zhi);
        klineLowText = (TextView) rootView.findViewById(R.id.tv_pb_kline_di_zhi);
        klineOpenInterestText = (TextView) rootView.findViewById(R.id.tv_pb_kline_ccl_zhi);
        trendTimeText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_shijianzhi);
        trendPriceText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_jiage);
        trendChangeText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_zhangdiezhi);
        trendVolumeText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_chengjiao);
        trendAvgText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_junjia);

        titleLayout.setVisibility(View.VISIBLE);
        trendPopLayout.setVisibility(View.GONE);
        klinePopLayout.setVisibility(View.GONE);
    }

    /**
     * Fills the title from stockRecord through PbViewTools field ids; options and the
     * isGroup110OrQQHQMarket group show only field 22, others append field 10 in brackets.
     */
    private void updateTitleTexts() {
        if (PbDataTools.isOptionTypeA(stockRecord.MarketID) ||
                PbDataTools.isGroup110OrQQHQMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
            nameText.setText(PbViewTools.getStringByFieldID(stockRecord, 22));

        } else {
            nameText.setText(PbViewTools.getStringByFieldID(stockRecord, 22)
                    + "("
                    + PbViewTools.getStringByFieldID(stockRecord, 10)
                    + ")");
        }
        priceText.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
        priceText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
        // Both parts take the colour of field 5 so they match the price.
        changeText.setText(PbViewTools.getStringByFieldID(stockRecord, 32)
                + "/" + PbViewTools.getStringByFieldID(stockRecord, 24));
        changeText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
        // The update time is divided by 100000 to keep hours and minutes: 143025000 gives 1430,
        // printed as 14:30, and 90512000 gives 905, printed as 9:05.
        String updateDate = String.format("%s:%02d", stockRecord.HQRecord.nUpdateTime /
                100000 / 100, stockRecord.HQRecord.nUpdateTime / 100000 % 100);
        updateTimeText.setText("更新时间:" + updateDate);
    }

    /**
     * Finds the radio group and chart container, wires listeners, then creates the view for the
     * starting viewType, adds it as the flipper's child and checks the matching button. A view
     * object is made only if it is not already there, so the same trendView and klineView are
     * reused by later switches.
     */
    private void setupChartByType() {
        periodGroup = (RadioGroup) rootView.findViewById(R.id.rg_trend_kline);
        periodRadio = (RadioButton) rootView.findViewById(R.id.rb_one_minute_kline);
        chartContainer = (FrameLayout) rootView.findViewById(R.id.pb_hq_detail_landscape_qhxh_framelayout);
        chartContainer.setOnTouchListener(this);
        // Making the container clickable lets its own onTouchEvent consume the down event, so
        // onTouch keeps getting move and up events even when it returns false.
        chartContainer.setLongClickable(true);
        chartContainer.setFocusable(true);
        chartContainer.setClickable(true);
        periodRadio.setOnClickListener(this);
        // The listener is set before the switch below, so checking a button there calls
        // onCheckedChanged, and through it switchViewType, when it changes the checked button.
        periodGroup.setOnCheckedChangeListener(this);
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_detail_trend_kline_flipper);
        switch (viewType) {
            case TYPE_TWO:
                if (trendView == null) {
                    if (PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        // Spot contracts pick their right panel by whether the second sell price
                        // is zero: zero resets the panel, otherwise setWuDangNum is given the
                        // record.
                        if (stockRecord.HQRecord.sellPrice[1] == 0) {
                            trendView = new PbLandScapeTrendLineView(activity, stockMode,
                                    false);
                            trendView.resetRightPanel();
                        } else {
                            trendView = new PbLandScapeTrendLineView(activity, stockMode,
                                    false);
                            trendView.setWuDangNum(stockRecord);
                        }
                    } else {
                        trendView = new PbLandScapeTrendLineView(activity, stockMode,
                                false);
                    }
                }
                // Trade-type-7 contracts outside group 201 also get the reset right panel.
                if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) &&
                        !PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag)) {
                    trendView.resetRightPanel();
                }
                // The first flag is false for the one-day trend and true in the five-day cases.
                trendView.setDisplayModes(false, false);
                trendView.setStockData(stockRecord, null);
                // This is the flipper's first child; later changes go through switchView, which
                // keeps a single child.
                viewFlipper.addView(trendView);
                ((RadioButton) periodGroup.findViewById(R.id.rb_fenshi)).setChecked(true);
                break;
            case 3:
                if (klineView == null) {
                    // The second constructor argument is stockMode for these groups and its
                    // negation for all others; the same test is repeated wherever a klineView is
                    // created.
                    if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group100(stockRecord.MarketID,stockRecord.GroupFlag)||
                            PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,stockRecord.GroupFlag)){
                        klineView = new PbLandScapeKLineView(activity, stockMode, true);
                    }else{
                        klineView = new PbLandScapeKLineView(activity, !stockMode, true);
                    }
                    klineView.setFragment(this);
                }
                // Resets the shared K-line lists and redraws before the period type is set, so no
                // bars from another period remain.
                resetKLineData();
                klineView.setStockRecord(stockRecord);
                // Period type 1 marks daily bars; K-line view types map to period types 3→1, 4→2,
                // 5→3, 6→7, 7→8, 8→4, 9→6, 10→9, 11→5, 12→11 and 13→10, and the minute update
                // methods select their bar span from these values.
                klineView.setPeriodType(1);
                viewFlipper.addView(klineView);
                ((RadioButton) periodGroup.findViewById(R.id.rb_ri_kline)).setChecked(true);
                break;
            case 4:
                if (klineView == null) {
                    if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group100(stockRecord.MarketID,stockRecord.GroupFlag)||
                            PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,stockRecord.GroupFlag)){
                        klineView = new PbLandScapeKLineView(activity, stockMode, true);
                    }else{
                        klineView = new PbLandScapeKLineView(activity, !stockMode, true);
                    }
                    klineView.setFragment(this);
                }
                resetKLineData();
                klineView.setStockRecord(stockRecord);
                klineView.setPeriodType(2);
                viewFlipper.addView(klineView);
                ((RadioButton) periodGroup.findViewById(R.id.rb_week_kline)).setChecked(true);
                break;
            case 5:
                if (klineView == null) {
                    if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group100(stockRecord.MarketID,stockRecord.GroupFlag)||
                            PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,stockRecord.GroupFlag)){
                        klineView = new PbLandScapeKLineView(activity, stockMode, true);
                    }else{
                        klineView = new PbLandScapeKLineView(activity, !stockMode, true);
                    }
                    klineView.setFragment(this);
                }
                resetKLineData();
                klineView.setStockRecord(stockRecord);
                klineView.setPeriodType(3);
                viewFlipper.addView(klineView);
                ((RadioButton) periodGroup.findViewById(R.id.rb_month_kline)).setChecked(true);
                break;
            case 6:
                if (klineView == null) {
                    if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group100(stockRecord.MarketID,stockRecord.GroupFlag)||
                            PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,stockRecord.GroupFlag)){
                        klineView = new PbLandScapeKLineView(activity, stockMode, true);
                    }else {
                        klineView = new PbLandScapeKLineView(activity, !stockMode, true);
                    }
                    klineView.setFragment(this);
                }
                resetKLineData();
                klineView.setStockRecord(stockRecord);
                klineView.setPeriodType(7);
                viewFlipper.addView(klineView);
                ((RadioButton) periodGroup
                        .findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                // The minute button shows the chosen period's label; viewType 6 uses entry 0.
                periodRadio.setText(periodLabels[0]);
                break;
            case 7:
                if (klineView == null) {
                    if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group100(stockRecord.MarketID,stockRecord.GroupFlag)||
                            PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,stockRecord.GroupFlag)){
                        klineView = new PbLandScapeKLineView(activity, stockMode, true);
                    }else{
                        klineView = new PbLandScapeKLineView(activity, !stockMode, true);
                    }
                    klineView.setFragment(this);
                }
                resetKLineData();
                klineView.setStockRecord(stockRecord);
                klineView.setPeriodType(8);
                viewFlipper.addView(klineView);
                ((RadioButton) periodGroup
                        .findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                periodRadio.setText(periodLabels[1]);
                break;
            case 8:
                if (klineView == null) {
                    if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group100(stockRecord.MarketID,stockRecord.GroupFlag)||
                            PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,stockRecord.GroupFlag)){
                        klineView = new PbLandScapeKLineView(activity, stockMode, true);
                    }else{
                        klineView = new PbLandScapeKLineView(activity, !stockMode, true);
                    }
                    klineView.setFragment(this);
                }
                resetKLineData();
                klineView.setStockRecord(stockRecord);
                klineView.setPeriodType(4);
                viewFlipper.addView(klineView);
                ((RadioButton) periodGroup
                        .findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                periodRadio.setText(periodLabels[2]);
                break;
            case 9:
                if (klineView == null) {
                    if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag)||
                            PbDataTools.isMarket3000Group100(stockRecord.MarketID,stockRecord.GroupFlag)||
                            PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(activity, stockMode, true);
                    }else{
                        klineView = new PbLandScapeKLineView(activity, !stockMode, true);
                    }
                    klineView.setFragment(this);
                }
                resetKLineData();
                klineView.setStockRecord(stockRecord);
                klineView.setPeriodType(6);
                viewFlipper.addView(klineView);
                ((RadioButton) periodGroup
                        .findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                periodRadio.setText(periodLabels[3]);
                break;
            case 10:
                if (klineView == null) {
                    if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag)||
                            PbDataTools.isMarket3000Group100(stockRecord.MarketID,stockRecord.GroupFlag)||
                            PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(activity, stockMode, true);
                    }else{
                        klineView = new PbLandScapeKLineView(activity, !stockMode, true);
                    }
                    klineView.setFragment(this);

                }
                resetKLineData();
                // Views 10 to 13 turn off setFQEnable here; views 6 to 9 leave it as it was.
                klineView.setFQEnable(false);
                klineView.setStockRecord(stockRecord);
                klineView.setPeriodType(9);
                viewFlipper.addView(klineView);
                ((RadioButton) periodGroup
                        .findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                periodRadio.setText(periodLabels[4]);
                break;
            case 11:
                if (klineView == null) {
                    if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag)||
                            PbDataTools.isMarket3000Group100(stockRecord.MarketID,stockRecord.GroupFlag)||
                            PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(activity, stockMode, true);
                    }else{
                        klineView = new PbLandScapeKLineView(activity, !stockMode, true);
                    }
                    klineView.setFragment(this);
                }
                resetKLineData();
                klineView.setFQEnable(false);
                klineView.setStockRecord(stockRecord);
                klineView.setPeriodType(5);
                viewFlipper.addView(klineView);
                ((RadioButton) periodGroup
                        .findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                periodRadio.setText(periodLabels[5]);
                break;
            case 12:
                if (klineView == null) {
                    if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group100(stockRecord.MarketID,stockRecord.GroupFlag)||
                            PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(activity, stockMode, true);
                    }else{
                        klineView = new PbLandScapeKLineView(activity, !stockMode, true);
                    }
                    klineView.setFragment(this);
                }
                resetKLineData();
                klineView.setFQEnable(false);
                klineView.setStockRecord(stockRecord);
                klineView.setPeriodType(11);
                viewFlipper.addView(klineView);
                ((RadioButton) periodGroup
                        .findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                periodRadio.setText(periodLabels[6]);
                break;
            case 13:
                if (klineView == null) {
                    if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group100(stockRecord.MarketID,stockRecord.GroupFlag)||
                            PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(activity, stockMode, true);
                    }else{
                        klineView = new PbLandScapeKLineView(activity, !stockMode, true);
                    }
                    klineView.setFragment(this);
                }
                resetKLineData();
                klineView.setFQEnable(false);
                klineView.setStockRecord(stockRecord);
                klineView.setPeriodType(10);
                viewFlipper.addView(klineView);
                ((RadioButton) periodGroup
                        .findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                periodRadio.setText(periodLabels[7]);
                break;
            case 20:
                if (trendView == null) {
                    if (PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        if (stockRecord.HQRecord.sellPrice[1] == 0) {
                            trendView = new PbLandScapeTrendLineView(activity, stockMode,
                                    false);
                            trendView.resetRightPanel();
                        } else {
                            trendView = new PbLandScapeTrendLineView(activity, stockMode,
                                    false);
                            trendView.setWuDangNum(stockRecord);
                        }
                    } else {
                        trendView = new PbLandScapeTrendLineView(activity, stockMode,
                                false);
                    }
                }
                if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) &&
                        !PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag)){
                    trendView.resetRightPanel();
                }
                trendView.setDisplayModes(true, false);
                trendView.setStockData(stockRecord, null);
                viewFlipper.addView(trendView);
                ((RadioButton) periodGroup.findViewById(R.id.rb_fiveday)).setChecked(true);
                break;
            // Unknown types fall back to the one-day trend and its button.
            default:
                viewType = TYPE_TWO;
                if (trendView == null) {
                    if (PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        if (stockRecord.HQRecord.sellPrice[1] == 0) {
                            trendView = new PbLandScapeTrendLineView(activity, false,
                                    false);
                        } else {
                            trendView = new PbLandScapeTrendLineView(activity, stockMode,
                                    false);
                            trendView.setWuDangNum(stockRecord);
                        }
                    } else {
                        trendView = new PbLandScapeTrendLineView(activity, stockMode,
                                false);
                    }
                }
                trendView.setDisplayModes(false, false);
                trendView.setStockData(stockRecord, null);
                viewFlipper.addView(trendView);
                ((RadioButton) periodGroup.findViewById(R.id.rb_fenshi)).setChecked(true);
                break;
        }
    }

    /**
     * Swaps the flipper's single child: the new view is added, shown, and the old one at index 0
     * removed, leaving one child again. Nothing happens if the type is unchanged, which keeps the
     * same view from being added twice.
     */
    private void switchView(int type, View addView) {
        if (type != this.viewType) {
            viewFlipper.addView(addView);
            this.viewType = type;
            viewFlipper.showNext();
            viewFlipper.removeViewAt(0);
        }
    }

    /**
     * 更换界面 并请求数据
     *
     * @param newType
     * @param needAnim 是否切换 ViewFlipper 中显示的视图
     */
    private void switchViewType(int newType, boolean needAnim) {
        // Each branch creates its chart view if needed, prepares it, swaps it in when needAnim is
        // true, sets viewType and sends the first query. viewType is set in each branch because
        // switchView sets it only when it runs. Unknown types do nothing.
        switch (newType) {
            case TYPE_TWO:
                if (trendView == null) {
                    if (PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        if (stockRecord.HQRecord.sellPrice[1] == 0) {
                            trendView = new PbLandScapeTrendLineView(activity, stockMode,
                                    false);
                            trendView.resetRightPanel();
                        } else {
                            trendView = new PbLandScapeTrendLineView(activity, stockMode,
                                    false);
                            trendView.setWuDangNum(stockRecord);
                        }
                    } else {
                        trendView = new PbLandScapeTrendLineView(activity, stockMode,
                                false);
                    }
                }
                if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) &&
                        !PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag)){
                    trendView.resetRightPanel();
                }
                trendView.setDisplayModes(false, false);
                trendView.setStockData(stockRecord, null);
                if (needAnim) {
                    switchView(newType, trendView);
                }
                // Set explicitly because switchView did not run when needAnim was false.
                viewType = TYPE_TWO;
                // Trend and ticks both feed the one-day view; the trend reply redraws it.
                requestTrend();
                requestTicks();
                break;
            case 3:
                if (klineView == null) {
                    if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag)||
                            PbDataTools.isMarket3000Group100(stockRecord.MarketID,stockRecord.GroupFlag)||
                            PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,stockRecord.GroupFlag)){
                        klineView = new PbLandScapeKLineView(activity, stockMode, true);
                    }else{
                        klineView = new PbLandScapeKLineView(activity, !stockMode, true);
                    }
                    klineView.setFragment(this);
                }
                // Resets the shared K-line lists before the new history request, so the reply
                // starts from empty lists.
                resetKLineCacheOnSwitch(false);
                klineView.setStockRecord(stockRecord);

                if (needAnim) {
                    switchView(newType, klineView);
                }
                // The period type is set after the swap; the minute update methods read it through
                // getCurrentKLineType.
                klineView.setPeriodType(1);
                viewType = 3;
                // requestHistory also zeroes dataReadyFlags so pushes wait for the new data.
                requestHistory(0);
                break;
            case 4:
                if (klineView == null) {
                    if( PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group100(stockRecord.MarketID,stockRecord.GroupFlag)||
                            PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,stockRecord.GroupFlag)){
                        klineView = new PbLandScapeKLineView(activity, stockMode, true);
                    }else{
                        klineView = new PbLandScapeKLineView(activity, !stockMode, true);
                    }
                    klineView.setFragment(this);
                }
                resetKLineCacheOnSwitch(false);
                klineView.setStockRecord(stockRecord);
                if (needAnim) {
                    switchView(newType, klineView);
                }
                klineView.setPeriodType(2);
                viewType = 4;
                requestHistory(5);
                break;
            case 5:
                if (klineView == null) {
                    if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group100(stockRecord.MarketID,stockRecord.GroupFlag)||
                            PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,stockRecord.GroupFlag)){
                        klineView = new PbLandScapeKLineView(activity, stockMode, true);
                    }else{
                        klineView = new PbLandScapeKLineView(activity, !stockMode, true);
                    }
                    klineView.setFragment(this);
                }
                resetKLineCacheOnSwitch(false);
                klineView.setStockRecord(stockRecord);

                if (needAnim) {
                    switchView(newType, klineView);
                }
                klineView.setPeriodType(3);
                viewType = 5;
                requestHistory(6);
                break;
            case 6:
                if (klineView == null) {
                    if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag)||
                            PbDataTools.isMarket3000Group100(stockRecord.MarketID,stockRecord.GroupFlag)||
                            PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,stockRecord.GroupFlag)){
                        klineView = new PbLandScapeKLineView(activity, stockMode, true);
                    }else{
                        klineView = new PbLandScapeKLineView(activity, !stockMode, true);
                    }
                    klineView.setFragment(this);
                }
                resetKLineCacheOnSwitch(false);
                klineView.setStockRecord(stockRecord);

                if (needAnim) {
                    switchView(newType, klineView);
                }
                klineView.setPeriodType(7);
                viewType = 6;
                requestHistory(1);
                break;
            case 7:
                if (klineView == null) {
                    if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag)||
                            PbDataTools.isMarket3000Group100(stockRecord.MarketID,stockRecord.GroupFlag)||
                            PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,stockRecord.GroupFlag)){
                        klineView = new PbLandScapeKLineView(activity, stockMode, true);
                    }else{
                        klineView = new PbLandScapeKLineView(activity, !stockMode, true);
                    }
                    klineView.setFragment(this);
                }
                resetKLineCacheOnSwitch(false);
                klineView.setStockRecord(stockRecord);
                if (needAnim) {
                    switchView(newType, klineView);
                }
                klineView.setPeriodType(8);
                viewType = 7;
                // View 7 requests the same history kind as view 6 and merges three bars into one
                // in aggregateKLines.
                requestHistory(1);
                break;
            case 8:
                if (klineView == null) {
                    if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group100(stockRecord.MarketID,stockRecord.GroupFlag)||
                            PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(activity, stockMode, true);
                    }else{
                        klineView = new PbLandScapeKLineView(activity, !stockMode, true);
                    }
                    klineView.setFragment(this);
                }
                resetKLineCacheOnSwitch(false);
                klineView.setStockRecord(stockRecord);
                if (needAnim) {
                    switchView(newType, klineView);
                }
                klineView.setPeriodType(4);
                viewType = 8;
                requestHistory(2);
                break;
            case 9:
                if (klineView == null) {
                    if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group100(stockRecord.MarketID,stockRecord.GroupFlag)||
                            PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(activity, stockMode, true);
                    }else{
                        klineView = new PbLandScapeKLineView(activity, !stockMode, true);
                    }
                    klineView.setFragment(this);
                }
                resetKLineCacheOnSwitch(false);
                klineView.setStockRecord(stockRecord);

                if (needAnim) {
                    switchView(newType, klineView);
                }
                klineView.setPeriodType(6);
                viewType = 9;
                // Views 8, 9 and 10 share history kind 2; view 9 merges three bars and view 10
                // six.
                requestHistory(2);
                break;
            case 10:
                if (klineView == null) {
                    if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group100(stockRecord.MarketID,stockRecord.GroupFlag)||
                            PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(activity, stockMode, true);
                    }else{
                        klineView = new PbLandScapeKLineView(activity, !stockMode, true);
                    }
                    klineView.setFragment(this);
                }
                resetKLineCacheOnSwitch(false);
                klineView.setStockRecord(stockRecord);

                if (needAnim) {
                    switchView(newType, klineView);
                }
                klineView.setPeriodType(9);
                viewType = 10;
                requestHistory(2);
                break;
            case 11:
                if (klineView == null) {
                    if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group100(stockRecord.MarketID,stockRecord.GroupFlag)||
                            PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(activity, stockMode, true);
                    }else{
                        klineView = new PbLandScapeKLineView(activity, !stockMode, true);
                    }
                    klineView.setFragment(this);
                }
                resetKLineCacheOnSwitch(false);
                klineView.setStockRecord(stockRecord);

                if (needAnim) {
                    switchView(newType, klineView);
                }
                klineView.setPeriodType(5);
                viewType = 11;
                // Views 11, 12 and 13 share kind 3; view 12 merges two bars and view 13 four.
                requestHistory(3);
                break;
            case 12:
                if (klineView == null) {
                    if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group100(stockRecord.MarketID,stockRecord.GroupFlag)||
                            PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(activity, stockMode, true);
                    }else{
                        klineView = new PbLandScapeKLineView(activity, !stockMode, true);
                    }
                    klineView.setFragment(this);
                }
                resetKLineCacheOnSwitch(false);
                klineView.setStockRecord(stockRecord);
                if (needAnim) {
                    switchView(newType, klineView);
                }
                klineView.setPeriodType(11);
                viewType = 12;
                requestHistory(3);
                break;
            case 13:
                if (klineView == null) {
                    if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag) ||
                            PbDataTools.isMarket3000Group100(stockRecord.MarketID,stockRecord.GroupFlag)||
                            PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(activity, stockMode, true);
                    }else{
                        klineView = new PbLandScapeKLineView(activity, !stockMode, true);
                    }
                    klineView.setFragment(this);
                }
                resetKLineCacheOnSwitch(false);
                klineView.setStockRecord(stockRecord);

                if (needAnim) {
                    switchView(newType, klineView);
                }
                klineView.setPeriodType(10);
                viewType = 13;
                requestHistory(3);
                break;
            case 20:
                if (trendView == null) {
                    if (PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        if (stockRecord.HQRecord.sellPrice[1] == 0) {
                            trendView = new PbLandScapeTrendLineView(activity,
                                    stockMode, false);
                            trendView.resetRightPanel();
                        } else {
                            trendView = new PbLandScapeTrendLineView(activity,
                                    stockMode, false);

                            trendView.setWuDangNum(stockRecord);
                        }
                    } else {
                        trendView = new PbLandScapeTrendLineView(activity,
                                stockMode, false);
                    }
                }
                if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) &&
                        !PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag)){
                    trendView.resetRightPanel();
                }
                trendView.setDisplayModes(true, false);
                trendView.setStockData(stockRecord, null);
                if (needAnim) {
                    switchView(newType, trendView);
                }
                viewType = 20;
                // The five-day view asks for today's trend first; its reply starts the chain of
                // earlier days.
                requestTrend();
                requestTicks();
                break;
            default:
                break;
        }
    }

    /**
     * Handles the minute button, the close button, the self-stock toggle and the trade button.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rb_one_minute_kline) {
            // Makes sure a klineView exists, since the menu choice leads to requestHistory, which
            // reads klineView.preRequestNum.
            if (klineView == null) {
                if (PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) ||
                        PbDataTools.isMarket3000Group201(stockRecord.MarketID, stockRecord.GroupFlag) ||
                        PbDataTools.isMarket3000Group100(stockRecord.MarketID,stockRecord.GroupFlag)||
                        PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,stockRecord.GroupFlag)) {
                    klineView = new PbLandScapeKLineView(activity, stockMode, true);
                } else {
                    klineView = new PbLandScapeKLineView(activity, !stockMode, true);
                }
                klineView.setFragment(this);
            }
            // The minute menu is entered with setFQEnable off, as setupChartByType does for views
            // 10 to 13.
            klineView.setFQEnable(false);
            showPeriodPopWindow(periodRadio);
        } else if (id == R.id.img_pb_big_view_close) {
            // Closing returns the current viewType to the caller in the viewtype extra with
            // RESULT_FIRST_USER, the same result a double tap sends.
            Intent intent = new Intent();
            intent.putExtra("viewtype", viewType);
            activity.setResult(Activity.RESULT_FIRST_USER, intent);
            activity.finish();
        } else if (id == R.id.tv_landscape_add_delete_mystock) {
            // Finds the list position of this contract by case-insensitive contract id and market
            // id, then deletes that entry; a non-negative result counts as success.
            if (isSelfStock) {
                PbCodeInfo myselfInfo = null;
                int count = PbSelfStockManager.getInstance().getSelfStockNum();
                int delIndex = -1;
                // A null entry in the list is skipped.
                for (int i = 0; i < count; i++) {
                    myselfInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                    if (myselfInfo == null) {
                        continue;
                    }
                    if (stockRecord.ContractID.equalsIgnoreCase(myselfInfo.ContractID)
                            && stockRecord.MarketID == myselfInfo.MarketID) {
                        delIndex = i;
                        break;
                    }
                }
                myselfInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(delIndex);
                int delState = PbSelfStockManager.getInstance().delSelfStock(requestFuncId, requestSubId,
                        "3", myselfInfo);
                if (delState >= 0) {
                    isSelfStock = false;
                    selfStockText
                            .setBackgroundResource(R.drawable.pb_hq_detail_landscape_add_self);
                    Toast toast = Toast.makeText(activity, "该自选已删除！",
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                // Builds a one-item list for addSelfStock; the result codes map to the toasts
                // below: non-negative added, −1 already present, −2 list full.
                PbCodeInfo info = new PbCodeInfo(stockRecord.MarketID,
                        stockRecord.ContractID, stockRecord.GroupOffset,
                        stockRecord.ContractName, stockRecord.GroupFlag);
                ArrayList<PbCodeInfo> infoList = new ArrayList<PbCodeInfo>(1);
                infoList.add(info);
                int addState = PbSelfStockManager.getInstance().addSelfStock(requestFuncId, requestSubId,
                        "3", infoList);

                if (addState >= 0) {
                    isSelfStock = true;
                    selfStockText
                            .setBackgroundResource(R.drawable.pb_hq_detail_landscape_delete_self);
                    Toast toast = Toast.makeText(activity, "已添加到自选！",
                            Toast.LENGTH_LONG);
                    toast.show();
                } else if (addState == -1) {
                    Toast toast = Toast.makeText(activity, "自选已存在！",
                            Toast.LENGTH_LONG);
                    toast.show();
                } else if (addState == -2) {
                    Toast toast = Toast.makeText(activity, "自选超过最大限制！",
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        } else if (id == R.id.tv_landscape_trade) {
            // Opens the register page instead of trading when the cloud token is missing and
            // PbGlobalData says registration must be checked for 802000; otherwise the quick trade
            // dialog opens on page 802601 for trade type 7 and 802301 for the others.
            if (isTradeSupported){
                if(PbRegisterManager.getInstance().isCloudTokenMissing() &&
                        PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)){
                    PbRegisterManager.getInstance().openRegisterPage(false);
                }else{
                    if (tradeType == "7"){
                        PbQuickTradeManager.getInstance().showTradeDialogWithPage(true, stockRecord, 802601);
                    }else{
                        PbQuickTradeManager.getInstance().showTradeDialogWithPage(true, stockRecord, 802301);
                    }
                }
            }
        }
    }

    /**
     * A new popup and adapter are made on each click, listing periodLabels and reporting the
     * chosen row to popCallback.
     */
    private void showPeriodPopWindow(View view) {
        popWindow = new PbMoreKLinePopWindow(activity, view, false);
        popAdapter = new PbKLinePopWindowAdapter(activity, periodLabels);
        popWindow.setAdapter(popAdapter);
        popWindow.setCallBack(popCallback);
    }

    /**
     * Handles the trend, five-day, day, week and month buttons; the minute button is driven by its
     * popup instead.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_fenshi) {
            // Re-enables setFQEnable that the minute views turn off, and resets the minute button
            // to its generic label.
            if (klineView != null) {
                klineView.setFQEnable(true);
            }
            periodRadio.setText("分钟");
            // From the five-day view the trend view is already in the flipper, so it switches
            // without a swap; the five-day button below does the same when coming from the one-day
            // trend.
            if (viewType != 20) {
                switchViewType(TYPE_TWO, true);
            } else {
                switchViewType(TYPE_TWO, false);
            }
        } else if (checkedId == R.id.rb_fiveday) {
            if (klineView != null) {
                klineView.setFQEnable(true);
            }
            periodRadio.setText("分钟");
            if (viewType == TYPE_TWO) {
                switchViewType(20, false);
            } else {
                switchViewType(20, true);
            }
        } else if (checkedId == R.id.rb_ri_kline) {
            if (klineView != null) {
                klineView.setFQEnable(true);
            }
            periodRadio.setText("分钟");
            // Leaving a trend view swaps in klineView; between K-line periods the same view stays
            // in place.
            if (viewType == TYPE_TWO || viewType == 20) {
                switchViewType(3, true);
            } else {
                switchViewType(3, false);
            }
        } else if (checkedId == R.id.rb_week_kline) {
            if (klineView != null) {
                klineView.setFQEnable(true);
            }
            periodRadio.setText("分钟");
            if (viewType == TYPE_TWO || viewType == 20) {
                switchViewType(4, true);
            } else {
                switchViewType(4, false);
            }
        } else if (checkedId == R.id.rb_month_kline) {
            if (klineView != null) {
                klineView.setFQEnable(true);
            }
            periodRadio.setText("分钟");
            if (viewType == TYPE_TWO || viewType == 20) {
                switchViewType(5, true);
            } else {
                switchViewType(5, false);
            }
        }
    }

    /**
     * Appends today's one-minute bars from trendSnapshot to dayKLines, skipping index 0 because it
     * was merged into index 1. Bars with low 0 are dropped and the list stays at 800 by removing
     * the oldest. klineCount ends as the number of bars added.
     */
    private void buildDayKLines() {
        int trendNum = trendSnapshot.size();
        if (trendNum > 0) {
            int kLineNum = dayKLines.size();
            if (kLineNum > 0) {
                PbTrendRecord lastRecord = trendSnapshot.get(0);
                PbKLineRecord klineRecord = dayKLines.get(kLineNum - 1);
                // If history already reaches the first trend point, no bars are built and
                // klineCount counts today's bars that history already holds. Trend times are
                // multiplied by 100 to compare with K-line times, e.g. 930 becomes 93000.
                if (klineRecord.date > lastRecord.date
                        || (klineRecord.date == lastRecord.date && klineRecord.time >= lastRecord.time * 100)) {
                    klineCount = countTodayKLines(lastRecord, dayKLines);
                    return;
                }
            }
            klineCount = 0;
            for (int i = 1; i < trendNum; i++) {
                PbTrendRecord nowRecord = trendSnapshot.get(i);
                PbKLineRecord kLine = new PbKLineRecord();

                kLine.open = nowRecord.open;
                kLine.date = nowRecord.date;
                // Each trend point becomes one bar stamped with its own time and the contract's
                // current clear price.
                kLine.time = nowRecord.time * 100;
                kLine.high = nowRecord.high;
                kLine.low = nowRecord.low;
                kLine.close = nowRecord.now;
                if (stockRecord != null && stockRecord.HQRecord != null) {
                    kLine.clearPrice = stockRecord.HQRecord.nClearPrice;
                }
                kLine.ccl = nowRecord.ccl;
                kLine.volume = (long) nowRecord.volume;
                kLine.amount = (long) nowRecord.amount;
                if (kLine.low > 0) {
                    if (dayKLines.size() >= 800) {
                        dayKLines.remove(0);
                    }
                    dayKLines.add(kLine);
                    klineCount++;
                }
            }
        }

    }

    /**
     * Walks back from the newest bar and counts bars at or after the first trend point, stopping
     * at the first older one; with bars at 93000, 93100 and 93200 and a first point at 930 it
     * returns 3.
     */
    private int countTodayKLines(PbTrendRecord first, ArrayList<PbKLineRecord> kLines) {
        int count = 0;
        for (int i = kLines.size() - 1; i >= 0; i--) {
            PbKLineRecord k = kLines.get(i);
            if (k.date > first.date || (k.date == first.date && k.time >= first.time * 100)) {
                count++;
            } else {
                break;
            }
        }
        return count;
    }

    /**
     * Groups today's trend points into five-point bars for dayKLines, starting at index 1. A full
     * group takes its open from its first point, close and open interest from its last non-zero
     * point, high and low across the group, and sums volume and amount.
     */
    private void buildFiveMinuteKLines() {
        int trendNum = trendSnapshot.size();
        int period = 5;
        if (trendNum > 0) {
            int kLineNum = dayKLines.size();
            if (kLineNum > 0) {
                PbTrendRecord lastRecord = trendSnapshot.get(0);
                PbKLineRecord klineRecord = dayKLines.get(kLineNum - 1);
                // Returns without building when history already covers the first trend point;
                // unlike buildDayKLines it leaves klineCount unchanged.
                if (klineRecord.date > lastRecord.date
                        || (klineRecord.date == lastRecord.date && klineRecord.time >= lastRecord.time * 100)) {
                    return;
                }
            }

            klineCount = 0;
            // With 13 points, 12 are usable after index 0: groupNum is 2 (indices 1–5 and 6–10)
            // and lastGroupFrames is 2 (indices 11 and 12), which form one partial bar.
            int groupNum = (trendNum - 1) / period;
            int lastGroupFrames = (trendNum - 1) % period;
            for (int i = 0; i < groupNum; i++) {
                PbKLineRecord kLine = new PbKLineRecord();

                kLine.open = trendSnapshot.get(i * period + 1).open;
                // A full group is stamped with the date and time of its last point, index i·5+5.
                kLine.date = trendSnapshot.get(i * period + period).date;
                kLine.time = trendSnapshot.get(i * period + period).time * 100;
                kLine.high = trendSnapshot.get(i * period + 1).high;
                kLine.close = trendSnapshot.get(i * period + 1).now;
                kLine.ccl = trendSnapshot.get(i * period + 1).ccl;
                kLine.volume = (long) trendSnapshot.get(i * period + 1).volume;
                kLine.amount = (long) trendSnapshot.get(i * period + 1).amount;
                kLine.low = trendSnapshot.get(i * period + 1).low;
                // j runs over the other four points of the group; close and open interest take the
                // last non-zero value seen.
                for (int j = 1; j < period; j++) {
                    if (trendSnapshot.get(i * period + 1 + j).now > 0) {
                        kLine.close = trendSnapshot.get(i * period + 1 + j).now;
                    }
                    if (trendSnapshot.get(i * period + 1 + j).ccl > 0) {
                        kLine.ccl = trendSnapshot.get(i * period + 1 + j).ccl;
                    }
                    kLine.volume += (long) trendSnapshot.get(i * period + 1 + j).volume;
                    kLine.amount += (long) trendSnapshot.get(i * period + 1 + j).amount;
                    kLine.high = Math.max(kLine.high, trendSnapshot.get(i * period + 1 + j).high);
                    // A zero low is ignored so an empty minute does not pull the bar's low to
                    // zero.
                    if (trendSnapshot.get(i * period + 1 + j).low > 0) {
                        if (kLine.low == 0) {
                            kLine.low = trendSnapshot.get(i * period + 1 + j).low;
                        } else {
                            kLine.low = Math.min(kLine.low, trendSnapshot.get(i * period + 1 + j).low);
                        }
                    }
                }
                if (kLine.low > 0) {
                    if (dayKLines.size() >= 800) {
                        dayKLines.remove(0);
                    }
                    dayKLines.add(kLine);
                    klineCount++;
                }
            }
            // The partial bar is stamped from PbKDateTools.getTimeAfterMinutes with (groupNum+1)·5
            // minutes, 15 for groupNum 2, rather than the time of its last point, which is used
            // only when stockRecord is null.
            if (lastGroupFrames > 0) {
                PbKLineRecord kLine = new PbKLineRecord();

                kLine.open = trendSnapshot.get(groupNum * period + 1).open;
                kLine.date = trendSnapshot.get(trendNum - 1).date;
                if (stockRecord != null) {
                    kLine.time = PbKDateTools.getTimeAfterMinutes(
                            (groupNum + 1) * period, stockRecord) * 100;
                } else {
                    kLine.time = trendSnapshot.get(trendNum - 1).time * 100;
                }
                kLine.close = trendSnapshot.get(groupNum * period + 1).now;
                if (stockRecord != null && stockRecord.HQRecord != null) {
                    kLine.clearPrice = stockRecord.HQRecord.nClearPrice;
                }
                kLine.ccl = trendSnapshot.get(groupNum * period + 1).ccl;
                kLine.high = trendSnapshot.get(groupNum * period + 1).high;
                if (trendSnapshot.get(groupNum * period + 1).low > 0) {
                    kLine.low = trendSnapshot.get(groupNum * period + 1).low;
                }
                kLine.volume = (long) trendSnapshot.get(groupNum * period + 1).volume;
                kLine.amount = (long) trendSnapshot.get(groupNum * period + 1).amount;
                for (int j = 1; j < lastGroupFrames; j++) {
                    if (trendSnapshot.get(groupNum * period + 1 + j).now > 0) {
                        kLine.close = trendSnapshot.get(groupNum * period + 1 + j).now;
                    }
                    if (trendSnapshot.get(groupNum * period + 1 + j).ccl > 0) {
                        kLine.ccl = trendSnapshot.get(groupNum * period + 1 + j).ccl;
                    }
                    kLine.high = Math.max(kLine.high, trendSnapshot.get(groupNum * period + 1 + j).high);
                    // In the partial bar a zero low counts as unset and is replaced by the next
                    // point's low.
                    if (kLine.low == 0) {
                        kLine.low = trendSnapshot.get(groupNum * period + 1 + j).low;
                    } else {
                        kLine.low = Math.min(kLine.low, trendSnapshot.get(groupNum * period + 1 + j).low);
                    }
                    kLine.volume += trendSnapshot.get(groupNum * period + 1 + j).volume;
                    kLine.amount += trendSnapshot.get(groupNum * period + 1 + j).amount;
                }
                if (kLine.low > 0) {
                    if (dayKLines.size() >= 800) {
                        dayKLines.remove(0);
                    }
                    dayKLines.add(kLine);
                    klineCount++;
                }
            }
        }

    }

    /**
     * Same grouping as buildFiveMinuteKLines with 60 points per bar; 150 points give two full bars
     * from indices 1–120 and a partial bar of 29 points.
     */
    private void buildHourKLines() {
        int trendNum = trendSnapshot.size();
        int period = 60;
        if (trendNum > 0) {
            int kLineNum = dayKLines.size();
            if (kLineNum > 0) {
                PbTrendRecord lastRecord = trendSnapshot.get(0);
                PbKLineRecord klineRecord = dayKLines.get(kLineNum - 1);
                if (klineRecord.date > lastRecord.date
                        || (klineRecord.date == lastRecord.date && klineRecord.time >= lastRecord.time * 100)) {
                    return;
                }
            }
            int groupNum = (trendNum - 1) / period;
            int lastGroupFrames = (trendNum - 1) % period;
            klineCount = 0;
            for (int i = 0; i < groupNum; i++) {
                PbKLineRecord kLine = new PbKLineRecord();

                kLine.open = trendSnapshot.get(i * period + 1).open;
                // The bar time is that of its sixtieth point, index i·60+60.
                kLine.date = trendSnapshot.get(i * period + 1 + period - 1).date;
                kLine.time = trendSnapshot.get(i * period + 1 + period - 1).time * 100;
                kLine.high = trendSnapshot.get(i * period + 1).high;
                kLine.close = trendSnapshot.get(i * period + 1).now;
                if (stockRecord != null && stockRecord.HQRecord != null) {
                    kLine.clearPrice = stockRecord.HQRecord.nClearPrice;
                }
                kLine.ccl = trendSnapshot.get(i * period + 1).ccl;
                kLine.volume = (long) trendSnapshot.get(i * period + 1).volume;
                kLine.amount = (long) trendSnapshot.get(i * period + 1).amount;
                kLine.low = trendSnapshot.get(i * period + 1).low;
                for (int j = 1; j < period; j++) {
                    if (trendSnapshot.get(i * period + 1 + j).now > 0) {
                        kLine.close = trendSnapshot.get(i * period + 1 + j).now;
                    }
                    if (trendSnapshot.get(i * period + 1 + j).ccl > 0) {
                        kLine.ccl = trendSnapshot.get(i * period + 1 + j).ccl;
                    }
                    kLine.volume += (long) trendSnapshot.get(i * period + 1 + j).volume;
                    kLine.amount += (long) trendSnapshot.get(i * period + 1 + j).amount;
                    kLine.high = Math.max(kLine.high, trendSnapshot.get(i * period + 1 + j).high);
                    if (trendSnapshot.get(i * period + 1 + j).low > 0) {
                        if (kLine.low == 0) {
                            kLine.low = trendSnapshot.get(i * period + 1 + j).low;
                        } else {
                            kLine.low = Math.min(kLine.low, trendSnapshot.get(i * period + 1 + j).low);
                        }
                    }
                }
                if (kLine.low > 0) {
                    if (dayKLines.size() >= 800) {
                        dayKLines.remove(0);
                    }
                    dayKLines.add(kLine);
                    klineCount++;
                }
            }
            if (lastGroupFrames > 0) {
                PbKLineRecord kLine = new PbKLineRecord();

                kLine.open = trendSnapshot.get(groupNum * period + 1).open;
                kLine.date = trendSnapshot.get(trendNum - 1).date;
                if (stockRecord != null) {
                    kLine.time = PbKDateTools.getTimeAfterMinutes(
                            (groupNum + 1) * period, stockRecord) * 100;
                } else {
                    kLine.time = trendSnapshot.get(trendNum - 1).time * 100;
                }
                kLine.close = trendSnapshot.get(groupNum * period + 1).now;
                if (stockRecord != null && stockRecord.HQRecord != null) {
                    kLine.clearPrice = stockRecord.HQRecord.nClearPrice;
                }
                kLine.ccl = trendSnapshot.get(groupNum * period + 1).ccl;
                kLine.high = trendSnapshot.get(groupNum * period + 1).high;
                if (trendSnapshot.get(groupNum * period + 1).low > 0) {
                    kLine.low = trendSnapshot.get(groupNum * period + 1).low;
                }
                kLine.volume = (long) trendSnapshot.get(groupNum * period + 1).volume;
                kLine.amount = (long) trendSnapshot.get(groupNum * period + 1).amount;
                for (int j = 1; j < lastGroupFrames; j++) {
                    if (trendSnapshot.get(groupNum * period + 1 + j).now > 0) {
                        kLine.close = trendSnapshot.get(groupNum * period + 1 + j).now;
                    }
                    if (trendSnapshot.get(groupNum * period + 1 + j).ccl > 0) {
                        kLine.ccl = trendSnapshot.get(groupNum * period + 1 + j).ccl;
                    }
                    kLine.high = Math.max(kLine.high, trendSnapshot.get(groupNum * period + 1 + j).high);
                    if (kLine.low == 0) {
                        kLine.low = trendSnapshot.get(groupNum * period + 1 + j).low;
                    } else {
                        kLine.low = Math.min(kLine.low, trendSnapshot.get(groupNum * period + 1 + j).low);
                    }
                    kLine.volume += trendSnapshot.get(groupNum * period + 1 + j).volume;
                    kLine.amount += trendSnapshot.get(groupNum * period + 1 + j).amount;
                }
                if (kLine.low > 0) {
                    if (dayKLines.size() >= 800) {
                        dayKLines.remove(0);
                    }
                    dayKLines.add(kLine);
                    klineCount++;
                }
            }
        }

    }

    /**
     * Same grouping as the five-point builder for any period, but writes into tempKLines, which it
     * clears first, and has no check against history; aggregateKLines decides whether these bars
     * are appended. klineCount becomes the number of bars built.
     */
    private void buildKLinesByStep(int period) {
        int trendNum = trendSnapshot.size();
        tempKLines.clear();
        if (trendNum > 0) {
            int groupNum = (trendNum - 1) / period;
            int lastGroupFrames = (trendNum - 1) % period;
            klineCount = 0;
            for (int i = 0; i < groupNum; i++) {
                PbKLineRecord kLine = new PbKLineRecord();

                kLine.open = trendSnapshot.get(i * period + 1).open;
                kLine.date = trendSnapshot.get(i * period + period).date;
                kLine.time = trendSnapshot.get(i * period + period).time * 100;
                kLine.high = trendSnapshot.get(i * period + 1).high;
                kLine.close = trendSnapshot.get(i * period + 1).now;
                if (stockRecord != null && stockRecord.HQRecord != null) {
                    kLine.clearPrice = stockRecord.HQRecord.nClearPrice;
                }
                kLine.ccl = trendSnapshot.get(i * period + 1).ccl;
                kLine.volume = (long) trendSnapshot.get(i * period + 1).volume;
                kLine.amount = (long) trendSnapshot.get(i * period + 1).amount;
                kLine.low = trendSnapshot.get(i * period + 1).low;
                for (int j = 1; j < period; j++) {
                    if (trendSnapshot.get(i * period + 1 + j).now > 0) {
                        kLine.close = trendSnapshot.get(i * period + 1 + j).now;
                    }
                    if (trendSnapshot.get(i * period + 1 + j).ccl > 0) {
                        kLine.ccl = trendSnapshot.get(i * period + 1 + j).ccl;
                    }
                    kLine.volume += (long) trendSnapshot.get(i * period + 1 + j).volume;
                    kLine.amount += (long) trendSnapshot.get(i * period + 1 + j).amount;
                    kLine.high = Math.max(kLine.high, trendSnapshot.get(i * period + 1 + j).high);
                    if (trendSnapshot.get(i * period + 1 + j).low > 0) {
                        if (kLine.low == 0) {
                            kLine.low = trendSnapshot.get(i * period + 1 + j).low;
                        } else {
                            kLine.low = Math.min(kLine.low, trendSnapshot.get(i * period + 1 + j).low);
                        }
                    }
                }
                if (kLine.low > 0) {
                    // tempKLines also stays at 800 by dropping the oldest.
                    if (tempKLines.size() >= 800) {
                        tempKLines.remove(0);
                    }
                    tempKLines.add(kLine);
                    klineCount++;
                }
            }
            if (lastGroupFrames > 0) {
                PbKLineRecord kLine = new PbKLineRecord();

                kLine.open = trendSnapshot.get(groupNum * period + 1).open;
                kLine.date = trendSnapshot.get(trendNum - 1).date;
                if (stockRecord != null) {
                    kLine.time = PbKDateTools.getTimeAfterMinutes(
                            (groupNum + 1) * period, stockRecord) * 100;
                } else {
                    kLine.time = trendSnapshot.get(trendNum - 1).time * 100;
                }
                kLine.close = trendSnapshot.get(groupNum * period + 1).now;
                if (stockRecord != null && stockRecord.HQRecord != null) {
                    kLine.clearPrice = stockRecord.HQRecord.nClearPrice;
                }
                kLine.ccl = trendSnapshot.get(groupNum * period + 1).ccl;
                kLine.high = trendSnapshot.get(groupNum * period + 1).high;
                if (trendSnapshot.get(groupNum * period + 1).low > 0) {
                    kLine.low = trendSnapshot.get(groupNum * period + 1).low;
                }
                kLine.volume = (long) trendSnapshot.get(groupNum * period + 1).volume;
                kLine.amount = (long) trendSnapshot.get(groupNum * period + 1).amount;
                for (int j = 1; j < lastGroupFrames; j++) {
                    if (trendSnapshot.get(groupNum * period + 1 + j).now > 0) {
                        kLine.close = trendSnapshot.get(groupNum * period + 1 + j).now;
                    }
                    if (trendSnapshot.get(groupNum * period + 1 + j).ccl > 0) {
                        kLine.ccl = trendSnapshot.get(groupNum * period + 1 + j).ccl;
                    }
                    kLine.high = Math.max(kLine.high, trendSnapshot.get(groupNum * period + 1 + j).high);
                    if (kLine.low == 0) {
                        kLine.low = trendSnapshot.get(groupNum * period + 1 + j).low;
                    } else {
                        kLine.low = Math.min(kLine.low, trendSnapshot.get(groupNum * period + 1 + j).low);
                    }
                    kLine.volume += trendSnapshot.get(groupNum * period + 1 + j).volume;
                    kLine.amount += trendSnapshot.get(groupNum * period + 1 + j).amount;
                }
                if (kLine.low > 0) {
                    if (tempKLines.size() >= 800) {
                        tempKLines.remove(0);
                    }
                    tempKLines.add(kLine);
                    klineCount++;
                }
            }
        }
    }

    /**
     * Merges the history bars in dayKLines into minKLines, combining up to combineNum neighbours
     * that PbKDateTools.isInTradingSession keeps together, then appends today's bars from
     * tempKLines unless the merged history already reaches the first trend point. The period
     * argument only selects combineNum: 10 gives 4, 8 and 6 give 3, 11 gives 2, any other value 6.
     */
    private void aggregateKLines(int period) {
        int xValueNum = dayKLines.size();
        int combineNum = 6;
        minKLines.clear();
        if (xValueNum > 0) {
            if (period == 10) {
                combineNum = 4;
            } else if (period == 8) {
                combineNum = 3;
            } else if (period == 6) {
                combineNum = 3;
            } else if (period == 11) {
                combineNum = 2;
            }
            // The running bar starts as a copy of the first history bar with volume, amount and
            // volSell zeroed; the loop then adds that same first bar, so its totals are counted
            // once.
            PbKLineRecord nowKLine = new PbKLineRecord();
            nowKLine.Copy(dayKLines.get(0));
            nowKLine.volume = 0;
            nowKLine.amount = 0;
            nowKLine.volSell = 0;
            int count = 0;
            for (int i = 0; i < xValueNum; i++) {
                // A bar joins the running one while isInTradingSession keeps them together and
                // fewer than combineNum bars are in it; e.g. with combineNum 3, bars 1, 2 and 3
                // merge and bar 4 starts a new one.
                if (PbKDateTools.isInTradingSession(
                        nowKLine, dayKLines.get(i),
                        stockRecord)
                        && count < combineNum) {
                    count++;
                    nowKLine.date = dayKLines.get(i).date;
                    nowKLine.time = dayKLines.get(i).time;
                    nowKLine.close = dayKLines.get(i).close;
                    nowKLine.clearPrice = dayKLines.get(i).clearPrice;
                    nowKLine.ccl = dayKLines.get(i).ccl;
                    nowKLine.high = Math.max(nowKLine.high,
                            dayKLines.get(i).high);
                    nowKLine.low = Math.min(nowKLine.low,
                            dayKLines.get(i).low);
                    nowKLine.volume += dayKLines.get(i).volume;
                    nowKLine.volSell += dayKLines.get(i).volSell;
                    nowKLine.amount += dayKLines.get(i).amount;
                    nowKLine.raiseNum = dayKLines.get(i).raiseNum;
                    nowKLine.fallNum = dayKLines.get(i).fallNum;
                } else {
                    minKLines.add(nowKLine);
                    nowKLine = dayKLines.get(i);
                    count = 1;
                }
                // After the last history bar the running bar is stored too.
                if (i >= xValueNum - 1) {
                    minKLines.add(nowKLine);
                }
            }
        }
        // If the merged history already reaches today's first trend point, today's built bars
        // would duplicate it, so they are not appended.
        xValueNum = minKLines.size();
        if (xValueNum > 0) {
            if (trendSnapshot == null || trendSnapshot.size() <= 0) {
                return;
            }
            PbTrendRecord lastRecord = trendSnapshot.get(0);
            PbKLineRecord klineRecord = minKLines.get(xValueNum - 1);
            if (klineRecord.date > lastRecord.date
                    || (klineRecord.date == lastRecord.date && klineRecord.time >= lastRecord.time * 100)) {
                return;
            }
        }
        // Today's bars go after the history, keeping minKLines at 800 by dropping the oldest.
        for (int i = 0; i < tempKLines.size(); i++) {
            if (minKLines.size() >= 800) {
                minKLines.remove(0);
            }
            minKLines.add(tempKLines.get(i));
        }
    }

    /**
     * Applies a live quote to daily bars. With no bars or a newer trade date it starts a new bar
     * from the quote's daily fields; on the same trade date it replaces the last bar's volume,
     * amount and open interest with the quote's totals and refreshes high, low and close. An older
     * trade date changes nothing.
     */
    public void updateDayKLine(PbStockRecord stock, boolean isContinue,
                               ArrayList<PbKLineRecord> kLineDatas) {
        // Returns when told not to continue, for a null stock, or when the quote has neither last
        // nor open price yet.
        if (!isContinue || stock == null
                || (stock.HQRecord.nLastPrice == 0 && stock.HQRecord.nOpenPrice == 0)) {
            return;
        }
        int nKLineNum = kLineDatas.size();
        if (nKLineNum == 0
                || stock.HQRecord.nTradeDate > kLineDatas.get(nKLineNum - 1).date) {
            PbKLineRecord kLine;
            // Holds the list at 800 bars by dropping the oldest.
            if (nKLineNum >= 800) {
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                kLineDatas.remove(0);
            }
            kLine = new PbKLineRecord();
            kLine.date = stock.HQRecord.nTradeDate;
            kLine.volume = (long) stock.HQRecord.volume;
            kLine.amount = (long) stock.HQRecord.amount;
            kLine.high = stock.HQRecord.nHighPrice;
            kLine.low = stock.HQRecord.nLowPrice;
            kLine.open = stock.HQRecord.nOpenPrice;
            kLine.close = stock.HQRecord.nLastPrice;
            kLine.clearPrice = stock.HQRecord.nClearPrice;
            kLine.ccl = stock.HQRecord.dOpenInterest;
            // New bars are adjusted here; updates to the last bar adjust each price they copy.
            if (adjustMode == 2) {
                adjustKLinePrice(kLine, stock.PriceRate, adjustBase, adjustStep);
            }
            kLineDatas.add(kLine);
        } else if (stock.HQRecord.nTradeDate == kLineDatas.get(nKLineNum - 1).date) {
            PbKLineRecord kLine = kLineDatas.get(nKLineNum - 1);
            kLine.volume = (long) stock.HQRecord.volume;
            kLine.amount = (long) stock.HQRecord.amount;
            kLine.ccl = stock.HQRecord.dOpenInterest;
            // A zero high or low in the quote leaves the bar's value in place.
            if (stock.HQRecord.nHighPrice != 0) {
                kLine.high = adjustMode == 2 ? PbDataTools.adjustPrice(stock.HQRecord.nHighPrice, stock.PriceRate, adjustBase, adjustStep) : stock.HQRecord.nHighPrice;
            }
            if (stock.HQRecord.nLowPrice != 0) {
                kLine.low = adjustMode == 2 ? PbDataTools.adjustPrice(stock.HQRecord.nLowPrice, stock.PriceRate, adjustBase, adjustStep) : stock.HQRecord.nLowPrice;
            }
            kLine.close = adjustMode == 2 ? PbDataTools.adjustPrice(stock.HQRecord.nLastPrice, stock.PriceRate, adjustBase, adjustStep) : stock.HQRecord.nLastPrice;
            kLine.clearPrice = stock.HQRecord.nClearPrice;
        }
    }


    /**
     * Routes a page of older bars to the list of the current view: views 3, 6, 8 and 11 use
     * dayKLines, 4 weekKLines, 5 monthKLines, and the merged minute views first convert the page
     * with PbContractDetailUtil.convertKLineByViewType and prepend it to minKLines.
     */
    private void applyKLinesByType(ArrayList<PbKLineRecord> klineList) {
        if (viewType == 6) {
            prependKLines(klineList, dayKLines);
        } else if (viewType == 8) {
            prependKLines(klineList, dayKLines);
        } else if (viewType == 11) {
            prependKLines(klineList, dayKLines);
        } else if (viewType == 3) {
            prependKLines(klineList, dayKLines);
        } else if (viewType == 4) {
            prependKLines(klineList, weekKLines);
        } else if (viewType == 5) {
            prependKLines(klineList, monthKLines);
        } else if (viewType == 7 || viewType == 9 || viewType == 10 || viewType == 12 || viewType == 13) {
            prependKLines(PbContractDetailUtil.convertKLineByViewType(klineList, viewType, stockRecord), minKLines);
        }
    }

    /**
     * Inserts older bars at the front of a list, newest of the page first, until the list holds
     * 800, skipping a bar whose date and time equal the current front bar, which is the overlap at
     * the page boundary. The count inserted goes to klineView.setStartIndexAdd so the view can
     * shift its start index. Empty or null input, or a full list, does nothing.
     */
    private void prependKLines(ArrayList<PbKLineRecord> newKLines, ArrayList<PbKLineRecord> targetArray) {
        if (newKLines == null || newKLines.size() <= 0 || targetArray == null) {
            return;
        }
        int kNum = targetArray.size();
        if (kNum < 800) {
            int moveNum = 0;
            // E.g. a list of 790 bars and a page of 20 whose newest bar equals the current front:
            // that bar is skipped and ten older bars are inserted, reaching 800, and the loop
            // stops.
            for (int i = newKLines.size() - 1; i >= 0; i--) {
                if (kNum < 800) {
                    if (kNum > 0) {
                        PbKLineRecord lastK = targetArray.get(0);
                        if (newKLines.get(i).date != lastK.date
                                || newKLines.get(i).time != lastK.time) {
                            targetArray.add(0, newKLines.get(i));
                            moveNum += 1;
                            kNum = targetArray.size();
                        }
                    } else {
                        targetArray.add(0, newKLines.get(i));
                        moveNum += 1;
                        kNum = targetArray.size();
                    }
                } else {
                    break;
                }
            }
            klineView.setStartIndexAdd(moveNum);
        }
    }

    /**
     * Applies a live quote to weekly bars. A new bar starts when the list is empty, or when the
     * trade date is later and PbKDateTools.isSameDay returns false for it and the last bar's date;
     * otherwise, when isSameDay holds, the last bar is extended.
     */
    public void updateWeekKLine(PbStockRecord stock, boolean isContinue,
                                ArrayList<PbKLineRecord> kLineDatas) {
        if (!isContinue || stock == null
                || (stock.HQRecord.nLastPrice == 0 && stock.HQRecord.nOpenPrice == 0)) {
            return;
        }
        int nKLineNum = kLineDatas.size();
        if (nKLineNum == 0
                || (stock.HQRecord.nTradeDate > kLineDatas.get(nKLineNum - 1).date
                && !PbKDateTools.isSameDay(stock.HQRecord.nTradeDate,
                kLineDatas.get(nKLineNum - 1).date))) {
            PbKLineRecord kLine;
            if (nKLineNum >= 800) {
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                kLineDatas.remove(0);
            }
            kLine = new PbKLineRecord();
            kLine.date = stock.HQRecord.nTradeDate;
            kLine.volume = (long) stock.HQRecord.volume;
            kLine.amount = (long) stock.HQRecord.amount;
            kLine.high = stock.HQRecord.nHighPrice;
            kLine.low = stock.HQRecord.nLowPrice;
            kLine.open = stock.HQRecord.nOpenPrice;
            kLine.close = stock.HQRecord.nLastPrice;
            kLine.ccl = stock.HQRecord.dOpenInterest;
            kLine.clearPrice = stock.HQRecord.nClearPrice;
            if (adjustMode == 2) {
                adjustKLinePrice(kLine, stock.PriceRate, adjustBase, adjustStep);
            }
            kLineDatas.add(kLine);
        } else if (stock.HQRecord.nTradeDate >= kLineDatas.get(nKLineNum - 1).date
                && PbKDateTools.isSameDay(stock.HQRecord.nTradeDate,
                kLineDatas.get(nKLineNum - 1).date)) {
            // The last bar's volume and amount grow by the tick, while daily bars take the quote's
            // totals instead.
            PbKLineRecord kLine = kLineDatas.get(nKLineNum - 1);
            // Volume and amount grow by the tick (currentCJ).
            kLine.volume += (long) stock.HQRecord.currentCJ;
            kLine.amount += (long) (stock.HQRecord.currentCJAveragePrice * stock.HQRecord.currentCJ);
            kLine.ccl = stock.HQRecord.dOpenInterest;
            int nowHigh = stock.HQRecord.nHighPrice;
            if (adjustMode == 2) {
                nowHigh = PbDataTools.adjustPrice(stock.HQRecord.nHighPrice, stock.PriceRate, adjustBase, adjustStep);
            }
            if (kLine.high < nowHigh) {
                kLine.high = nowHigh;
            }
            nowHigh = stock.HQRecord.nLowPrice;
            if (adjustMode == 2) {
                nowHigh = PbDataTools.adjustPrice(stock.HQRecord.nLowPrice, stock.PriceRate, adjustBase, adjustStep);
            }
            // A new low is taken only when the quote's raw low is positive, so a zero low does not
            // lower the bar.
            if (kLine.low > nowHigh && stock.HQRecord.nLowPrice > 0) {
                kLine.low = nowHigh;
            }
            nowHigh = stock.HQRecord.nLastPrice;
            if (adjustMode == 2) {
                nowHigh = PbDataTools.adjustPrice(stock.HQRecord.nLastPrice, stock.PriceRate, adjustBase, adjustStep);
            }
            kLine.close = nowHigh;
            // The bar keeps the latest trade date it has absorbed.
            kLine.date = stock.HQRecord.nTradeDate;
            kLine.clearPrice = stock.HQRecord.nClearPrice;
        }
    }

    /**
     * Same logic as updateWeekKLine, with PbKDateTools.isSameMonth deciding whether the quote
     * extends the last bar or starts a new one.
     */
    public void updateMonthKLine(PbStockRecord stock, boolean isContinue,
                                 ArrayList<PbKLineRecord> kLineDatas) {
        if (!isContinue || stock == null
                || (stock.HQRecord.nLastPrice == 0 && stock.HQRecord.nOpenPrice == 0)) {
            return;
        }
        int nKLineNum = kLineDatas.size();

        if (nKLineNum == 0
                || (stock.HQRecord.nTradeDate > kLineDatas.get(nKLineNum - 1).date
                && !PbKDateTools.isSameMonth(stock.HQRecord.nTradeDate,
                kLineDatas.get(nKLineNum - 1).date))) {
            PbKLineRecord kLine;
            if (nKLineNum >= 800) {
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                kLineDatas.remove(0);
            }
            kLine = new PbKLineRecord();
            kLine.date = stock.HQRecord.nTradeDate;
            kLine.volume = (long) stock.HQRecord.volume;
            kLine.amount = (long) stock.HQRecord.amount;
            kLine.high = stock.HQRecord.nHighPrice;
            kLine.low = stock.HQRecord.nLowPrice;
            kLine.open = stock.HQRecord.nOpenPrice;
            kLine.close = stock.HQRecord.nLastPrice;
            kLine.clearPrice = stock.HQRecord.nClearPrice;
            kLine.ccl = stock.HQRecord.dOpenInterest;
            if (adjustMode == 2) {
                adjustKLinePrice(kLine, stock.PriceRate, adjustBase, adjustStep);
            }
            kLineDatas.add(kLine);
        } else if (stock.HQRecord.nTradeDate >= kLineDatas.get(nKLineNum - 1).date
                && PbKDateTools.isSameMonth(stock.HQRecord.nTradeDate,
                kLineDatas.get(nKLineNum - 1).date)) {
            PbKLineRecord kLine = kLineDatas.get(nKLineNum - 1);
            kLine.volume += (long) stock.HQRecord.currentCJ;
            kLine.amount += (long) (stock.HQRecord.currentCJAveragePrice * stock.HQRecord.currentCJ);
            kLine.ccl = stock.HQRecord.dOpenInterest;
            int nowHigh = stock.HQRecord.nHighPrice;
            if (adjustMode == 2) {
                nowHigh = PbDataTools.adjustPrice(stock.HQRecord.nHighPrice, stock.PriceRate, adjustBase, adjustStep);
            }
            if (kLine.high < nowHigh) {
                kLine.high = nowHigh;
            }
            nowHigh = stock.HQRecord.nLowPrice;
            if (adjustMode == 2) {
                nowHigh = PbDataTools.adjustPrice(stock.HQRecord.nLowPrice, stock.PriceRate, adjustBase, adjustStep);
            }
            if (kLine.low > nowHigh && stock.HQRecord.nLowPrice > 0) {
                kLine.low = nowHigh;
            }
            nowHigh = stock.HQRecord.nLastPrice;
            if (adjustMode == 2) {
                nowHigh = PbDataTools.adjustPrice(stock.HQRecord.nLastPrice, stock.PriceRate, adjustBase, adjustStep);
            }
            kLine.close = nowHigh;
            kLine.clearPrice = stock.HQRecord.nClearPrice;
            kLine.date = stock.HQRecord.nTradeDate;
        }
    }

    /**
     * Extends the merged minute bars of views 7, 9, 10, 12 and 13 from a live quote. It proceeds
     * only when bPriceOrVolumeUpdated is set, clearing it on the fragment's own record, and only
     * inside trading time. The bar span comes from the period type: 8→3, 6→15, 9→30, 11→120 and
     * 10→240 minutes.
     */
    public void updateFuturesMinuteKLine(PbStockRecord stock, boolean isContinue,
                                         ArrayList<PbKLineRecord> kLineDatas) {
        if (!isContinue || stock == null
                || (stock.HQRecord.nLastPrice == 0 && stock.HQRecord.nOpenPrice == 0)) {
            return;
        }
        if (stock.HQRecord != null && stock.HQRecord.bPriceOrVolumeUpdated == true) {
            stock.HQRecord.bPriceOrVolumeUpdated = false;
        } else {
            return;
        }
        // As in the title, the update time is divided by 100000 for isTradingTime, while
        // getMinutesSinceOpen gets it divided by 1000.
        if (PbKDateTools.isTradingTime((stock.HQRecord.nUpdateTime / 100000), stock)) {
            int nowTime = PbKDateTools.getMinutesSinceOpen(stock.HQRecord.nUpdateTime / 1000, stock);
            int klineSpan = 3;
            int nKLineNum = kLineDatas.size();
            int kLineIndex = 0;
            if (getCurrentKLineType() == 8) {
                klineSpan = 3;
                // kLineIndex is the zero-based bar that holds minute nowTime, rounding up: with a
                // 15-minute span, minute 30 gives 1 and minute 31 gives 2.
                kLineIndex = nowTime / 3 + ((nowTime % 3 == 0) ? 0 : 1) - 1;
            } else if (getCurrentKLineType() == 6) {
                klineSpan = 15;
                kLineIndex = nowTime / 15 + ((nowTime % 15 == 0) ? 0 : 1) - 1;
            } else if (getCurrentKLineType() == 9) {
                klineSpan = 30;
                kLineIndex = nowTime / 30 + ((nowTime % 30 == 0) ? 0 : 1) - 1;
            } else if (getCurrentKLineType() == 10) {
                klineSpan = 240;
                kLineIndex = nowTime / 240 + ((nowTime % 240 == 0) ? 0 : 1) - 1;
            } else if (getCurrentKLineType() == 11) {
                klineSpan = 120;
                kLineIndex = nowTime / 120 + ((nowTime % 120 == 0) ? 0 : 1) - 1;
            }
            // A quote for the newest bar updates it in place; a quote that maps to an earlier bar
            // is ignored.
            if (kLineIndex <= klineCount - 1 && nKLineNum > 0) {
                if (kLineIndex == klineCount - 1 && nKLineNum > 0) {
                    PbKLineRecord kLine = kLineDatas.get(nKLineNum - 1);
                    // The newest bar grows by the tick volume, and its high, low and close follow
                    // the last price without adjustment.
                    kLine.volume += (long) stock.HQRecord.currentCJ;
                    kLine.amount += (long) (stock.HQRecord.currentCJAveragePrice
                            * stock.HQRecord.currentCJ);
                    if (kLine.high < stock.HQRecord.nLastPrice) {
                        kLine.high = stock.HQRecord.nLastPrice;
                    }
                    if (kLine.low > stock.HQRecord.nLastPrice) {
                        kLine.low = stock.HQRecord.nLastPrice;
                    }
                    kLine.close = stock.HQRecord.nLastPrice;
                    kLine.clearPrice = stock.HQRecord.nClearPrice;
                    kLine.ccl = stock.HQRecord.dOpenInterest;
                }
            } else {
                // 补齐中间没有成交的K线，最后一根用当前行情生成
                for (int i = klineCount; i <= kLineIndex; i++) {
                    // When the quote falls past the newest bar, missing bars are filled flat at
                    // the previous bar's open with zero volume and the quote's own bar closes the
                    // run; e.g. klineCount 3 and kLineIndex 5 add flat bars 3 and 4 and a quote
                    // bar 5. Each added bar raises klineCount.
                    if (i == kLineIndex) {
                        PbKLineRecord kLine = new PbKLineRecord();
                        kLine.date = stock.HQRecord.nUpdateDate;
                        kLine.volume = (long) stock.HQRecord.currentCJ;
                        kLine.amount = (long) (stock.HQRecord.currentCJAveragePrice * stock.HQRecord.currentCJ);
                        kLine.high = stock.HQRecord.nLastPrice;
                        kLine.low = stock.HQRecord.nLastPrice;
                        kLine.open = stock.HQRecord.nLastPrice;
                        kLine.close = stock.HQRecord.nLastPrice;
                        kLine.clearPrice = stock.HQRecord.nClearPrice;
                        // The bar is stamped with the end of its slot: (kLineIndex+1)·span minutes
                        // passed to getTimeAfterMinutes and multiplied by 100.
                        kLine.time = PbKDateTools.getTimeAfterMinutes(((kLineIndex + 1) * klineSpan), stock) * 100;
                        kLine.ccl = stock.HQRecord.dOpenInterest;
                        if (kLineDatas.size() >= 800) {
                            kLineDatas.remove(0);
                        }
                        kLineDatas.add(kLine);
                        klineCount++;
                    } else {
                        // Filler bars copy from the previous bar, so none are added to an empty
                        // list; the quote bar is still added.
                        if (kLineDatas.size() > 0) {
                            PbKLineRecord kLine = new PbKLineRecord();
                            kLine.date = kLineDatas.get(kLineDatas.size() - 1).date;
                            kLine.volume = 0;
                            kLine.amount = 0;
                            kLine.high = kLineDatas.get(kLineDatas.size() - 1).open;
                            kLine.low = kLineDatas.get(kLineDatas.size() - 1).open;
                            kLine.open = kLineDatas.get(kLineDatas.size() - 1).open;
                            kLine.close = kLineDatas.get(kLineDatas.size() - 1).open;
                            kLine.clearPrice = kLineDatas.get(kLineDatas.size() - 1).clearPrice;
                            kLine.time = PbKDateTools.getTimeAfterMinutes(((i + 1) * klineSpan), stock) * 100;
                            kLine.ccl = kLineDatas.get(kLineDatas.size() - 1).ccl;
                            if (kLineDatas.size() >= 800) {
                                kLineDatas.remove(0);
                            }
                            kLineDatas.add(kLine);
                            klineCount++;
                        }
                    }
                }
            }


        }
    }

    /**
     * Same as updateFuturesMinuteKLine for views 6, 8 and 11, whose bars sit in dayKLines: period
     * type 7 uses a 1-minute span, 4 five minutes and 5 sixty.
     */
    public void updateStockMinuteKLine(PbStockRecord stock, boolean isContinue,
                                       ArrayList<PbKLineRecord> kLineDatas) {
        if (!isContinue || stock == null
                || (stock.HQRecord.nLastPrice == 0 && stock.HQRecord.nOpenPrice == 0)) {
            return;
        }
        if (stock.HQRecord != null && stock.HQRecord.bPriceOrVolumeUpdated == true) {
            stock.HQRecord.bPriceOrVolumeUpdated = false;
        } else {
            return;
        }
        if (PbKDateTools.isTradingTime((stock.HQRecord.nUpdateTime / 100000), stock)) {
            int nowTime = PbKDateTools.getMinutesSinceOpen(stock.HQRecord.nUpdateTime / 1000, stock);
            int klineSpan = 1;
            int nKLineNum = kLineDatas.size();
            int kLineIndex = 0;
            if (getCurrentKLineType() == 7) {
                klineSpan = 1;
                // For one-minute bars the index is nowTime − 1 without rounding, e.g. minute 5 is
                // bar 4.
                kLineIndex = nowTime / 1 - 1;
            } else if (getCurrentKLineType() == 4) {
                klineSpan = 5;
                kLineIndex = nowTime / 5 + ((nowTime % 5 == 0) ? 0 : 1) - 1;
            } else if (getCurrentKLineType() == 5) {
                klineSpan = 60;
                kLineIndex = nowTime / 60 + ((nowTime % 60 == 0) ? 0 : 1) - 1;
            }
            if (kLineIndex <= klineCount - 1 && nKLineNum > 0) {
                if (kLineIndex == klineCount - 1 && nKLineNum > 0) {
                    PbKLineRecord kLine = kLineDatas.get(nKLineNum - 1);
                    kLine.volume += (long) stock.HQRecord.currentCJ;
                    kLine.amount += (long) (stock.HQRecord.currentCJAveragePrice
                            * stock.HQRecord.currentCJ);
                    if (kLine.high < stock.HQRecord.nLastPrice) {
                        kLine.high = stock.HQRecord.nLastPrice;
                    }
                    if (kLine.low > stock.HQRecord.nLastPrice) {
                        kLine.low = stock.HQRecord.nLastPrice;
                    }
                    kLine.close = stock.HQRecord.nLastPrice;
                    kLine.clearPrice = stock.HQRecord.nClearPrice;
                    kLine.ccl = stock.HQRecord.dOpenInterest;
                }
            } else {
                // 补齐中间没有成交的K线，最后一根用当前行情生成
                for (int i = klineCount; i <= kLineIndex; i++) {
                    if (i == kLineIndex) {
                        PbKLineRecord kLine = new PbKLineRecord();
                        kLine.date = stock.HQRecord.nUpdateDate;
                        kLine.volume = (long) stock.HQRecord.currentCJ;
                        kLine.amount = (long) (stock.HQRecord.currentCJAveragePrice * stock.HQRecord.currentCJ);
                        kLine.high = stock.HQRecord.nLastPrice;
                        kLine.low = stock.HQRecord.nLastPrice;
                        kLine.open = stock.HQRecord.nLastPrice;
                        kLine.close = stock.HQRecord.nLastPrice;
                        kLine.clearPrice = stock.HQRecord.nClearPrice;
                        kLine.time = PbKDateTools.getTimeAfterMinutes(((kLineIndex + 1) * klineSpan), stock) * 100;
                        kLine.ccl = stock.HQRecord.dOpenInterest;
                        if (kLineDatas.size() >= 800) {
                            kLineDatas.remove(0);
                        }
                        kLineDatas.add(kLine);
                        klineCount++;
                    } else {
                        if (kLineDatas.size() > 0) {
                            PbKLineRecord kLine = new PbKLineRecord();
                            kLine.date = kLineDatas.get(kLineDatas.size() - 1).date;
                            kLine.volume = 0;
                            kLine.amount = 0;
                            kLine.high = kLineDatas.get(kLineDatas.size() - 1).open;
                            kLine.low = kLineDatas.get(kLineDatas.size() - 1).open;
                            kLine.open = kLineDatas.get(kLineDatas.size() - 1).open;
                            kLine.close = kLineDatas.get(kLineDatas.size() - 1).open;
                            kLine.clearPrice = kLineDatas.get(kLineDatas.size() - 1).clearPrice;
                            kLine.time = PbKDateTools.getTimeAfterMinutes(((i + 1) * klineSpan), stock) * 100;
                            kLine.ccl = kLineDatas.get(kLineDatas.size() - 1).ccl;
                            if (kLineDatas.size() >= 800) {
                                kLineDatas.remove(0);
                            }
                            kLineDatas.add(kLine);
                            klineCount++;
                        }
                    }
                }
            }


        }
    }

    /**
     * Returns the chart's period type, or 1 when no klineView exists yet.
     */
    public int getCurrentKLineType() {
        if (klineView != null) {
            return klineView.getPeriodType();
        } else {
            return 1;
        }
    }

    /**
     * Calls the PbGlobalData reset methods for the four shared K-line lists, then resets and
     * redraws klineView.
     */
    public void resetKLineData() {
        if (viewType != TYPE_TWO || viewType != 20) {
            globalData.resetLandKLineDataArray();
            globalData.resetLandKLineMinArray();
            globalData.resetLandKLineMonthArray();
            globalData.resetLandKLineWeekArray();
            refreshKLineView();
            if (klineView != null) {
                klineView.refresh(false);
            }
        }
    }

    /**
     * Same steps as resetKLineData, used by switchViewType before each new history request.
     */
    public void resetKLineCacheOnSwitch(boolean keepPreKLine) {
        if (viewType != TYPE_TWO || viewType != 20) {
            globalData.resetLandKLineDataArray();
            globalData.resetLandKLineMinArray();
            globalData.resetLandKLineMonthArray();
            globalData.resetLandKLineWeekArray();
            refreshKLineView();
            if (klineView != null) {
                klineView.refresh(false);
            }
        }
    }

    /**
     * Resets klineView when one exists.
     */
    public void refreshKLineView() {
        if (klineView != null) {
            klineView.reset();
        }
    }

    /**
     * Turns a live quote into a trend point: a later time appends a point while the list has at
     * most 1500 entries, the same time adds the tick volume to the last point and moves its price,
     * and an earlier time is dropped.
     */
    public void updateTrendRecord(PbStockRecord stock, boolean isContinue) {
        if (isContinue) {
            int size;
            PbTrendRecord pCurrData = new PbTrendRecord();
            // Trend time keeps the update time divided by 100000, the same scale as the title
            // clock.
            pCurrData.time = stock.HQRecord.nUpdateTime / 100000;
            pCurrData.volume = stock.HQRecord.currentCJ;
            pCurrData.now = stock.HQRecord.nLastPrice;
            pCurrData.date = stock.HQRecord.nTradeDate;
            pCurrData.average = stock.HQRecord.nAveragePrice;

            size = trendList.size();

            if (size == 0
                    || pCurrData.time >= trendList.get(trendList.size() - 1).time) {
                if (size != 0
                        && pCurrData.time <= trendList.get(trendList.size() - 1).time) {
                    PbTrendRecord lastFrameInfo = trendList
                            .get(trendList.size() - 1);
                    lastFrameInfo.volume += pCurrData.volume;
                    lastFrameInfo.time = pCurrData.time;
                    lastFrameInfo.now = pCurrData.now;
                } else if (size <= 1500) {
                    trendList.add(pCurrData);
                }

            }

        }
    }

    /**
     * Adjusts high, low, open and close of one bar with PbDataTools.adjustPrice, passing dec as
     * the price rate and the adjustBase and adjustStep fields set from the history reply.
     */
    public void adjustKLinePrice(PbKLineRecord record, int dec, float base,
                                 float step) {
        record.high = PbDataTools.adjustPrice(record.high, dec, adjustBase, adjustStep);
        record.low = PbDataTools.adjustPrice(record.low, dec, adjustBase, adjustStep);
        record.open = PbDataTools.adjustPrice(record.open, dec, adjustBase, adjustStep);
        record.close = PbDataTools.adjustPrice(record.close, dec, adjustBase, adjustStep);
    }

    /**
     * Passes an event straight to the gesture detector, synchronized on the fragment like onTouch.
     */
    public synchronized boolean handleGestureEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Handles touches on the chart container. K-line views track one-finger moves for the
     * crosshair and two-finger pinches for zoom; trend views move their popup. Afterwards
     * touchState is recomputed and the gesture detector gets the event unless several fingers are
     * down.
     */
    @Override
    public synchronized boolean onTouch(View v, MotionEvent event) {
        if (viewType == 3
                || viewType == 4
                || viewType == 5
                || viewType == 6
                || viewType == 7
                || viewType == 8
                || viewType == 9
                || viewType == 10
                || viewType == 11
                || viewType == 12
                || viewType == 13) {
            klineView.setKLineTop(chartContainer.getTop());
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchState = 1;
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchState = 2;
                    // The starting pinch distance is recorded when the second finger lands.
                    pinchScale = pointerDistance(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    touchState = 0;
                    // Lifting a finger ends scaling and, if the crosshair was showing, hides it
                    // and restores the title.
                    klineView.endScale();
                    if (klineView.crossLineActive) {
                        klineView.hideCrossLine(true);
                        updateInfoPanel(false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchState == 2) {
                        float scale = pointerDistance(event);
                        // Zoom is driven by the distance change since the pinch began, e.g. 200 px
                        // at the start and 260 px now passes 60.
                        klineView.onScale(scale - pinchScale);
                    } else {
                        klineView.setKLineTop(chartContainer.getTop());
                        if (klineView.crossLineActive) {
                            klineView.onMove(event);
                            updateInfoPanel(true);
                        } else {
                            updateInfoPanel(false);
                        }
                    }
                    break;
            }
        } else if (viewType == TYPE_TWO || viewType == 20) {
            // Trend views take no pinch; the popup follows one finger and hides when a finger is
            // lifted.
            trendView.setTrendLineTop(chartContainer.getTop());

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchState = 1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchState = 2;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    touchState = 0;
                    if (trendView.popupVisible) {// 有框先消失框
                        trendView.dismissPopup(true);
                        updateInfoPanel(false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE: {
                    if (touchState != 2) {
                        trendView.setTrendLineTop(chartContainer.getTop());
                        // 框的更新
                        if (trendView.popupVisible) {
                            trendView.handleTouchUp(event);
                            updateInfoPanel(true);
                        } else {
                            updateInfoPanel(false);
                        }
                    }
                    break;
                }
            }
        }
        // 记录触控状态：1 单指，2 多指，0 抬起；多指时不交给手势识别
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchState = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchState = 2;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                touchState = 0;
                break;
        }
        // Multi-finger events stay out of the gesture detector so a pinch is not read as a scroll
        // or long press.
        if (touchState != 2) {
            return gestureDetector.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Distance between pointers 0 and 1, e.g. offsets 30 and 40 give 50; if the event has only one
     * pointer, getX(1) throws IllegalArgumentException and 0 is returned.
     */
    private float pointerDistance(MotionEvent event) {
        float scale = 0;
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            scale = (float) Math.sqrt(x * x + y * y);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return scale;
    }

    /**
     * Shows the data of the selected point in place of the title, or restores the title when
     * visible is false. Trend views fill time, price, average, change and volume from the trend
     * view's selected index; K-line views fill open, high, low, close, volume, settle, open
     * interest and changes from the selected bar, compared with a reference taken from the
     * previous bar.
     */
    private void updateInfoPanel(boolean visible) {
        if (visible) {
            titleLayout.setVisibility(View.GONE);
            if (viewType == TYPE_TWO || viewType == 20) {
                ArrayList<PbTrendRecord> targetTrends = trendView.getCurrentTrendArray();
                if (targetTrends != null) {
                    int index = trendView.getCurrentSelectIndex();
                    if (index >= 0 && index < targetTrends.size()) {
                        // The record is copied so the average fallback below does not change the
                        // chart's data.
                        PbTrendRecord trendRecord = targetTrends.get(index);
                        PbTrendRecord tempTrend = new PbTrendRecord();
                        tempTrend.Copy(trendRecord);
                        String nowString = PbViewTools.formatPrice(tempTrend.now,
                                stockRecord.HQRecord.nLastPrice,
                                stockRecord.PriceDecimal,
                                stockRecord.PriceRate);
                        trendPriceText.setTextColor(PbViewTools.getPriceColor(tempTrend.now, stockRecord.HQRecord.nLastClear));
                        trendPriceText.setText(nowString);
                        // A non-positive average falls back to the nearest earlier positive
                        // average, or to the point's own price when none exists.
                        if (targetTrends.get(0).average <= 0 && index == 0) {
                            tempTrend.average = tempTrend.now;
                        }
                        if (tempTrend.average <= 0 && index > 0) {
                            for (int i = index - 1; i >= 0; i--) {
                                if (targetTrends.get(i).average > 0) {
                                    tempTrend.average = targetTrends.get(i).average;
                                    break;
                                }
                                if (i == 0 && targetTrends.get(0).average <= 0) {
                                    tempTrend.average = tempTrend.now;
                                }
                            }
                        }
                        String avg = PbViewTools.formatPrice(tempTrend.average,
                                stockRecord.HQRecord.nLastPrice,
                                stockRecord.PriceDecimal,
                                stockRecord.PriceRate);
                        trendAvgText.setTextColor(PbViewTools.getPriceColor(tempTrend.average, stockRecord.HQRecord.nLastClear));
                        trendAvgText.setText(avg);
                        // The change is measured against the value from
                        // PbDataTools.getLastClearOrClose and prefixed with + when positive.
                        int lastClear = PbDataTools.getLastClearOrClose(stockRecord);
                        String change = PbViewTools.formatChangeRate(tempTrend.now - lastClear, lastClear, 1, true, true);
                        if (tempTrend.now - lastClear > 0) {
                            change = "+" + change;
                        }
                        trendChangeText.setTextColor(PbViewTools.getPriceColor(tempTrend.now, lastClear));
                        trendChangeText.setText(change);
                        // Stock mode appends a unit suffix to the volume.
                        String amount = PbViewTools.formatVolume((long) tempTrend.volume,
                                stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);
                        trendVolumeText.setTextColor(Color.BLACK);
                        if (stockMode) {
                            amount = amount + "手";
                        }
                        trendVolumeText.setText(amount);
                        String dateString = PbSTD.getDateSringyyyymmdd(tempTrend.date);
                        String month = "";
                        String day = "";
                        // The date string keeps only its last four characters, split into month
                        // and day.
                        if (dateString.length() >= 4) {
                            day = dateString.substring(
                                    dateString.length() - 4,
                                    dateString.length());
                            if (day.length() >= 2) {
                                month = day.substring(0, day.length() - 2);
                                day = day.substring(
                                        day.length() - 2,
                                        day.length());
                            } else {
                                day = "";
                            }
                            dateString = month + day;
                        }
                        String timeString = PbSTD.getTimeSringhhmm(tempTrend.time);

                        trendTimeText.setText(dateString + " " + timeString);
                        klinePopLayout.setVisibility(View.GONE);
                        trendPopLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                ArrayList<PbKLineRecord> targetKLines = klineView.getKLineData();
                int index = klineView.getCurrentSelectIndex();
                if (targetKLines != null && index >= 0 && index < targetKLines.size()) {
                    PbKLineRecord klineRecord = targetKLines.get(index);
                    if (klineRecord != null) {
                        PbKLineRecord tempKLine = klineRecord;
                        // The reference price comes from the previous bar through
                        // PbDataTools.getClearPrice, or from the selected bar itself when it is
                        // the first one.
                        if (index > 0) {
                            tempKLine = targetKLines.get(index - 1);
                        }
                        int lastPrice = PbDataTools.getClearPrice(stockRecord,
                                tempKLine);
                        String open = PbViewTools.formatPrice(klineRecord.open,
                                stockRecord.HQRecord.nLastPrice,
                                stockRecord.PriceDecimal,
                                stockRecord.PriceRate);
                        klineOpenText.setTextColor(PbViewTools.getPriceColor(klineRecord.open, lastPrice));
                        klineOpenText.setText(open);

                        String high = PbViewTools.formatPrice(klineRecord.high,
                                stockRecord.HQRecord.nLastPrice,
                                stockRecord.PriceDecimal,
                                stockRecord.PriceRate);
                        klineHighText.setTextColor(PbViewTools.getPriceColor(klineRecord.high, lastPrice));
                        klineHighText.setText(high);

                        String volume = PbViewTools.formatVolume(klineRecord.volume,
                                stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);
                        klineVolumeText.setTextColor(Color.BLACK);
                        klineVolumeText.setText(volume);

                        // Stock mode shows the close in the settle field; otherwise the bar's
                        // clear price.
                        String clearPrice = "";
                        if (stockMode) {
                            clearPrice = PbViewTools.formatPrice(klineRecord.close, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                        } else {
                            clearPrice = PbViewTools.formatPrice(klineRecord.clearPrice,
                                    stockRecord.HQRecord.nLastPrice,
                                    stockRecord.PriceDecimal,
                                    stockRecord.PriceRate);
                        }
                        klineSettleText.setTextColor(PbViewTools.getPriceColor(klineRecord.clearPrice, lastPrice));
                        klineSettleText.setText(clearPrice);

                        String low = PbViewTools.formatPrice(klineRecord.low,
                                stockRecord.HQRecord.nLastPrice,
                                stockRecord.PriceDecimal,
                                stockRecord.PriceRate);
                        klineLowText.setTextColor(PbViewTools.getPriceColor(klineRecord.low, lastPrice));
                        klineLowText.setText(low);
                        klineOpenInterestText.setTextColor(Color.BLACK);
                        klineOpenInterestText.setText(low);

                        String amount = "";
                        // Stock mode shows a turnover rate from the volume and FlowCapital, except
                        // for isXHGPMarketOrGroup204 contracts, which show open interest as the
                        // non-stock mode does.
                        if (stockMode) {
                            PbStockBaseInfoRecord baseInfo = new PbStockBaseInfoRecord();
                            PbHQDataManager.getInstance().getHQData_Other()
                                    .getStockBaseInfo(baseInfo, stockRecord.MarketID, stockRecord.ContractID);
                            amount = PbViewTools.formatTurnoverRate(klineRecord.volume, baseInfo.FlowCapital, true);
                            if (stockRecord != null) {
                                if (PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID,
                                        stockRecord.GroupFlag)) {

                                    amount = PbViewTools.formatVolume((long) klineRecord.ccl,
                                            stockRecord.MarketID,
                                            stockRecord.VolUnit,
                                            6,
                                            false, false);
                                }

                            }
                        } else {

                            amount = PbViewTools.formatVolume((long) klineRecord.ccl,
                                    stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);
                        }
                        klineOpenInterestText.setTextColor(Color.BLACK);
                        klineOpenInterestText.setText(amount);

                        String change;
                        // For the newest daily bar the change comes from the live quote fields 32
                        // and 24, as in the title; other bars compute it from close minus the
                        // reference price.
                        if (klineView.getPeriodType() == 1
                                && index == targetKLines.size() - 1) {
                            change = PbViewTools.getStringByFieldID(stockRecord, 32);
                        } else {
                            change = PbViewTools.formatPrice(klineRecord.close - lastPrice, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                            if (klineRecord.close - lastPrice > 0) {
                                change = "+" + change;
                            }
                        }
                        klineChangeText.setTextColor(PbViewTools.getPriceColor(klineRecord.close, lastPrice));
                        klineChangeText.setText(change);
                        String changePct;
                        if (klineView.getPeriodType() == 1
                                && index == targetKLines.size() - 1) {
                            changePct = PbViewTools.getStringByFieldID(stockRecord, 24);
                        } else {
                            changePct = PbViewTools.formatChangeRate(klineRecord.close - lastPrice, lastPrice, 1, true, true);
                            if (klineRecord.close - lastPrice > 0) {
                                changePct = "+" + changePct;
                            }
                        }
                        klineChangePctText.setTextColor(PbViewTools.getPriceColor(klineRecord.close, lastPrice));
                        klineChangePctText.setText(changePct);

                        String close = PbViewTools.formatPrice(klineRecord.close, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                        klineCloseText.setTextColor(PbViewTools.getPriceColor(klineRecord.close, lastPrice));
                        klineCloseText.setText(close);

                        String targetText;
                        // Day, week and month bars show the date only; intraday bars show
                        // month-day and the bar time divided by 100, e.g. 93000 passed to
                        // getTimeSringhhmm as 930.
                        if (klineView.getPeriodType() == 1
                                || klineView.getPeriodType() == 2
                                || klineView.getPeriodType() == 3) {
                            String dateString = PbSTD.getDateSringyyyymmdd(targetKLines.get(index).date);
                            String year = dateString;
                            String month = "";
                            String day = "";
                            if (dateString.length() >= 4) {
                                year = dateString.substring(0,
                                        dateString.length() - 4);
                                day = dateString.substring(
                                        dateString.length() - 4,
                                        dateString.length());
                                if (day.length() >= 2) {
                                    month = day.substring(0, day.length() - 2);
                                    day = day.substring(
                                            day.length() - 2, day.length());
                                } else {
                                    day = "";
                                }
                            }
                            targetText = year + month + day;
                        } else {
                            String dateString = PbSTD.getDateSringyyyymmdd(targetKLines.get(index).date);
                            String month = "";
                            String day = "";
                            if (dateString.length() >= 4) {
                                String monthDay = dateString.substring(
                                        dateString.length() - 4,
                                        dateString.length());
                                if (monthDay.length() >= 2) {
                                    month = monthDay.substring(0, monthDay.length() - 2);
                                    day = monthDay.substring(
                                            monthDay.length() - 2, monthDay.length());
                                }
                            }
                            String timeString = PbSTD.getTimeSringhhmm(targetKLines.get(index).time / 100);

                            targetText = month + "-" + day + " " + timeString;
                        }
                        klineTimeText.setText(targetText);
                        klinePopLayout.setVisibility(View.VISIBLE);
                        trendPopLayout.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            klinePopLayout.setVisibility(View.GONE);
            trendPopLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for the tick list with the fixed parameters below and stores the request number in slot
     * 5; the reply replaces dealRecords.
     */
    private void requestTicks() {
        PbJSONObject reqObj = new PbJSONObject();
        reqObj.put("4", "-1", false);
        reqObj.put("5", "2000", false);
        reqObj.put("6", "1", false);
        String jsonString = reqObj.toJSONString();
        if (hqModule.mModuleObj != null) {
            pendingRequestIds[5] = ((PbHQService) hqModule.mModuleObj).HQQueryTick(requestFuncId,
                    requestSubId, stockRecord.MarketID,
                    stockRecord.ContractID,
                    jsonString);
        }
    }

    /**
     * Adds a tick from the quote when its time, the update time divided by 1000, is later than the
     * last tick and its volume is positive; the list keeps the newest 12.
     */
    public void updateDealRecords(PbStockRecord stock, boolean isContinue) {
        if (isContinue) {
            PbDealRecord dealRecord = new PbDealRecord();
            dealRecord.time = stockRecord.HQRecord.nUpdateTime / 1000;
            dealRecord.volume = stockRecord.HQRecord.currentCJ;
            int size = dealRecords.size();
            if ((size == 0 || dealRecord.time > dealRecords.get(size - 1).time) && dealRecord.volume > 0.0) {
                dealRecord.now = stockRecord.HQRecord.nLastPrice;
                dealRecord.inoutflag = (byte) stock.HQRecord.nTradeDirect;
                if (size >= 12) {
                    dealRecords.remove(0);
                }
                dealRecords.add(dealRecord);
            }
        }
    }

    /**
     * Requests the page of bars before the first bar on screen, anchored at that bar's date and,
     * for intraday period types, its time, asking for 200 bars plus klineView.preRequestNum. The
     * number goes to slot 4, and isLoadingHistory blocks further pages until the reply clears it.
     */
    private void requestKLineHistory(int period) {
        PbKLineRecord firstK = klineView.getFirstKLine();
        if (firstK != null) {
            String jsonString = "";
            PbJSONObject reqObj = new PbJSONObject();
            int date = firstK.date;
            int time = firstK.time;
            int type = klineView.getPeriodType();
            reqObj.put("5", "0", false);
            reqObj.put("6", "0", false);
            // Period types 1, 2 and 3 belong to the day, week and month views, which are anchored
            // by date alone.
            if (type == 1 || type == 2 || type == 3) {
                reqObj.put("7", PbSTD.IntToString(date), false);
            } else {
                reqObj.put("7", PbSTD.IntToString(date), false);
                reqObj.put("8", PbSTD.IntToString(time), false);
            }
            reqObj.put("9", PbSTD.IntToString(200), false);
            reqObj.put("10", PbSTD.IntToString(klineView.preRequestNum), false);
            jsonString = reqObj.toJSONString();
            try {
                if (hqModule.mModuleObj != null) {
                    pendingRequestIds[4] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(requestFuncId,
                            requestSubId, stockRecord.MarketID,
                            stockRecord.ContractID,
                            period, jsonString);
                    // Set only after the module call is made, and reset if the call throws
                    // NullPointerException.
                    klineView.isLoadingHistory = true;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                klineView.isLoadingHistory = false;
            }
        }
    }

    /**
     * Requests the newest history of the given kind with zero anchor fields and 200 bars, storing
     * the number in slot 2. dataReadyFlags is cleared first so live quotes do not touch minute
     * bars until the new history and trend are merged.
     */
    private void requestHistory(int klineType) {
        dataReadyFlags = 0;
        String jsonString = "";
        PbJSONObject reqObj = new PbJSONObject();
        int requestNum = 200;
        int prefix = klineView.preRequestNum;
        reqObj.put("5", "0", false);
        reqObj.put("6", "0", false);
        reqObj.put("7", "0", false);
        reqObj.put("8", "0", false);
        reqObj.put("9", PbSTD.IntToString(requestNum), false);
        reqObj.put("10", PbSTD.IntToString(prefix), false);
        jsonString = reqObj.toJSONString();
        try {
            if (hqModule.mModuleObj != null) {
                pendingRequestIds[2] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(requestFuncId,
                        requestSubId, stockRecord.MarketID,
                        stockRecord.ContractID,
                        klineType, jsonString);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests today's trend and stores the number in slot 0; the reply lands in the first branch
     * of onDataAllReturn, which serves the trend views and the minute K-line builders.
     */
    private void requestTrend() {
        String jsonString = "";
        PbJSONObject reqObj = new PbJSONObject();
        reqObj.put("4", "0", false);
        reqObj.put("5", "0", false);
        jsonString = reqObj.toJSONString();
        try {
            if (hqModule.mModuleObj != null) {
                pendingRequestIds[0] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(requestFuncId,
                        requestSubId, stockRecord.MarketID,
                        stockRecord.ContractID,
                        jsonString);
            }
        } catch (NullPointerException e) {
            PbLog.e("PbQiHuoDetailLandscapeFragment", e.toString());
        }
    }

    /**
     * Requests the earlier day at index ind for the five-day view, keyed by the quote's trade
     * date, storing the number in slot 1. Nothing is sent while fiveDayTrends is empty or its last
     * entry is null.
     */
    private void requestFiveDayTrend(int ind) {
        String jsonString = "";
        PbJSONObject reqObj = new PbJSONObject();

        boolean needReq = false;
        if (fiveDayTrends.size() > 0) {
            ArrayList<PbTrendRecord> lastTrend = fiveDayTrends.get(fiveDayTrends.size() - 1);
            if (lastTrend == null || lastTrend.size() < 0) {
                needReq = false;

            } else {
                // Keys 4, 5 and 8 carry the trade date, a fixed 1 and the day index.
                reqObj.put("4",
                        PbSTD.IntToString(stockRecord.HQRecord.nTradeDate), false);
                reqObj.put("5", "1", false);
                reqObj.put("8",
                        PbSTD.IntToString(ind), false);
                needReq = true;
            }
        } else {
            needReq = false;
        }
        if (needReq) {
            jsonString = reqObj.toJSONString();

            if (hqModule.mModuleObj != null) {
                pendingRequestIds[1] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(requestFuncId,
                        requestSubId, stockRecord.MarketID,
                        stockRecord.ContractID,
                        jsonString);
            }

        }
    }

    /**
     * Turns gestures that onTouch forwards into chart actions for the current viewType.
     */
    class PbGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (viewType == TYPE_TWO || viewType == 20) {
                trendView.setTrendLineTop(chartContainer.getTop());
                trendView.handleTouchMove(e);
                if (trendView.popupVisible) {
                    updateInfoPanel(true);
                } else {
                    updateInfoPanel(false);
                }
            } else if (viewType == 3
                    || viewType == 4
                    || viewType == 5
                    || viewType == 6
                    || viewType == 7
                    || viewType == 8
                    || viewType == 9
                    || viewType == 10
                    || viewType == 11
                    || viewType == 12
                    || viewType == 13) {
                klineView.setKLineTop(chartContainer.getTop());
                klineView.onLongPress(e);
                if (klineView.crossLineActive) {
                    updateInfoPanel(true);
                } else {
                    updateInfoPanel(false);
                }
            }
        }

        /**
         * A double tap closes the screen with the same result as the close button.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Intent intent = new Intent();
            intent.putExtra("viewtype", viewType);
            activity.setResult(Activity.RESULT_FIRST_USER, intent);
            activity.finish();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        /**
         * A confirmed single tap goes to the chart's own handler, which can show or hide the
         * crosshair or popup; the info panel follows that state.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (viewType == 3
                    || viewType == 4
                    || viewType == 5
                    || viewType == 6
                    || viewType == 7
                    || viewType == 8
                    || viewType == 9
                    || viewType == 10
                    || viewType == 11
                    || viewType == 12
                    || viewType == 13) {
                klineView.setKLineTop(chartContainer.getTop());
                klineView.onTouch(e);
                if (klineView.crossLineActive) {
                    updateInfoPanel(true);
                } else {
                    updateInfoPanel(false);
                }
            } else if (viewType == TYPE_TWO || viewType == 20) {
                trendView.setTrendLineTop(chartContainer.getTop());
                trendView.handleTouchDown(e);
                if (trendView.popupVisible) {
                    updateInfoPanel(true);
                } else {
                    updateInfoPanel(false);
                }
            }
            return false;
        }

        /**
         * While the crosshair shows, a horizontal scroll moves it and the event is consumed.
         * Otherwise, at the start of the data with no page loading, an older page is requested
         * with the same kind requestData uses for this view; in other cases the chart scrolls.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (viewType == 3
                    || viewType == 4
                    || viewType == 5
                    || viewType == 6
                    || viewType == 7
                    || viewType == 8
                    || viewType == 9
                    || viewType == 10
                    || viewType == 11
                    || viewType == 12
                    || viewType == 13) {
                klineView.setKLineTop(chartContainer.getTop());
                if (klineView.crossLineActive) {
                    // Only a non-zero horizontal distance moves the crosshair.
                    if (distanceX > 0 || distanceX < 0) {
                        klineView.onMove(e2);
                    }
                    return true;
                }
                // Paging back needs klineView.atDataStart and no page already loading.
                if (klineView.atDataStart && !klineView.isLoadingHistory) {
                    switch (viewType) {
                        case 3:
                            requestKLineHistory(0);
                            break;
                        case 4:
                            requestKLineHistory(5);
                            break;
                        case 5:
                            requestKLineHistory(6);
                            break;
                        case 6:
                        case 7:
                            requestKLineHistory(1);
                            break;
                        case 8:
                        case 9:
                        case 10:
                            requestKLineHistory(2);
                            break;
                        case 11:
                        case 12:
                        case 13:
                            requestKLineHistory(3);
                            break;
                    }
                } else {
                    // Otherwise the chart handles the scroll with the current y position and both
                    // distances.
                    klineView.onScroll(e2.getY(), distanceX, distanceY);
                }
            }
            return false;
        }

    }
}
