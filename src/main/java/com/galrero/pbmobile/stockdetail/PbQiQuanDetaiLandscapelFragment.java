/*
 * Drives a landscape chart screen for one contract and the record linked to it. It sends trend,
 * tick and K-line history queries through the PbHQService module, receives the replies and quote
 * pushes on handler8, and redraws either a PbLandScapeTrendLineView (viewType 2 and 20) or a
 * PbLandScapeKLineView (viewType 3 to 14) held in a ViewFlipper. setStockData must run before
 * createContentView. After that, requestData, the radio group and the period popup all go through
 * changeViewType, which sets viewType and sends the queries; their replies are matched by sequence
 * number against requestIds. For the minute-based K-line views, the history reply comes first and
 * then triggers a trend query, today's trend is rolled into bars, and dataFlags tracks the two
 * steps before live pushes may extend or append bars. Pinch scaling is handled in onTouch, and
 * one-finger gestures go to a GestureDetector that drives crosshairs, panning and paging of older
 * history.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;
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
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbLandScapeKLineView;
import com.galrero.pbmobile.customui.PbLandScapeTrendLineView;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQRecord;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbKDateTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

/**
 * The fragment is its own click, touch and radio-group listener. Nearly every callback and reply
 * branch reads viewType, so viewType must already name the chart that is shown before any of them
 * runs; changeViewType and switchChartView are the places that keep the two in step.
 */
public class PbQiQuanDetaiLandscapelFragment extends PbBaseFragment implements View.OnClickListener,View.OnTouchListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "PbQiQuanDetaiLandscapelFragment";

    /**
     * These are bits in dataFlags. The history reply for a K-line view sets 0x01, and turning
     * today's trend into bars sets 0x10. Only 0x01 | 0x10 = 0x11 means both halves are merged. The
     * push path for minute views compares dataFlags with exactly this value, so a list holding
     * history without today's bars is never updated from pushes.
     */
    private static final int FLAG_KLINE_LOADED = 0x01;
    private static final int FLAG_REFRESH_DONE = 0x10;
    private static final int FLAG_ALL_LOADED = 0x11;

    /**
     * These are the values held in touchState. ACTION_DOWN sets 1, a second finger
     * (ACTION_POINTER_DOWN) sets 2 for a pinch in progress, and lifting a finger returns to 0.
     * onTouch feeds the gesture detector only while the state is not 2.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_READY = 2;

    /**
     * Trend points of the linked record kept in optionRecord. The requestIds[4] reply fills this
     * list, and pushOptionTrendRecord extends it on pushes while viewType is 2.
     */
    private ArrayList<PbTrendRecord> stockTrendData;
    /**
     * Trend points of stockRecord for the current session, refilled in place from each
     * requestIds[0] reply and extended point by point by pushTrendRecord. The merged first bar is
     * built in trendSnapshot instead, so this list keeps the server's sequence intact for pushes
     * to append to.
     */
    private ArrayList<PbTrendRecord> landTrendData;
    /**
     * Working copy of the latest trend reply. Entry 1 is replaced by a merge of entries 0 and 1,
     * and the append and build methods start reading bars at index 1, so entry 0 still counts
     * toward the first bar.
     */
    private ArrayList<PbTrendRecord> trendSnapshot;
    /**
     * One trend list per session for viewType 20. Index 0 is today's copy of landTrendData, and
     * each later entry is an earlier session, appended as requestIds[5] replies arrive until five
     * are held.
     */
    private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrendData;

    /**
     * Tick records from the requestIds[3] reply. pushDealRecord appends to this list on pushes.
     */
    private ArrayList<PbDealRecord> dealRecords;

    /**
     * Despite its name, this list holds the history reply for views 3, 6, 8, 11 and 14, and it is
     * also the raw input that buildPeriodKLines merges for views 7, 9, 10, 12 and 13. Views 6, 8
     * and 11 get today's bars appended here directly.
     */
    private ArrayList<PbKLineRecord> dayKLineData;//data array
    /**
     * History for viewType 4. It is filled from the same parsed reply that is also stored in
     * dayKLineData, and updateWeekKLine extends it on pushes.
     */
    private ArrayList<PbKLineRecord> weekKLineData;//data array
    /**
     * History for viewType 5. It is filled the same way as weekKLineData and is extended by
     * updateMonthKLine.
     */
    private ArrayList<PbKLineRecord> monthKLineData;//data array
    /**
     * Merged bars for views 7, 9, 10, 12 and 13. buildPeriodKLines builds it from dayKLineData
     * plus tempKLineData, and updateLongPeriodKLine extends it on pushes.
     */
    private ArrayList<PbKLineRecord> minuteKLineData;//data array
    /**
     * Today's bars built from trendSnapshot by buildNMinuteKLines. They wait here until
     * buildPeriodKLines appends them to minuteKLineData. The list is private to this fragment,
     * unlike the K-line lists taken from PbGlobalData.
     */
    private ArrayList<PbKLineRecord> tempKLineData;

    private PbGlobalData globalData;

    /**
     * Quote record of the displayed contract. setStockData creates it if needed, and each push
     * refreshes it in place through copyData, so it stays the same object that was handed to the
     * chart views. createContentView and the init methods read its MarketID and GroupFlag.
     */
    private PbStockRecord stockRecord;
    /**
     * Record filled by searchBiaoDi from stockRecord.OptionRecord, and later by getBiaoDiData on
     * pushes. viewType 14 charts and titles this record instead of stockRecord, and
     * subscribeQuotes subscribes to it alongside stockRecord.
     */
    private PbStockRecord optionRecord;

    /**
     * Chart for viewType 2 and 20. It is created lazily and reused when switching between the two,
     * so only setDisplayModes and setStockData differ between them.
     */
    private PbLandScapeTrendLineView trendLineView;
    /**
     * Chart for every K-line viewType. It is created lazily and shared by all of them, which is
     * why moving between K-line types needs no flipper swap, only a new period type and fresh
     * data.
     */
    private PbLandScapeKLineView kLineView;

    /**
     * Whether the contract is in the self-stock list. It decides both the icon of addDeleteView
     * and whether a tap on it deletes or adds.
     */
    private boolean inSelfStock;
    private TextView addDeleteView;
    /**
     * Result of isTradeSupport for this contract's market code. It controls whether the trade
     * button is shown and wired.
     */
    private boolean tradeSupported;
    private GestureDetector gestureDetector;

    /**
     * moduleId and reservId are both set to 801204 in initData8 and passed unchanged on every
     * service call made here.
     */
    private int moduleId;
    private int reservId;
    /**
     * Filled by queryModule in initData8. Every query and subscribe method checks its mModuleObj
     * and sends nothing when it is null.
     */
    private PbModuleObject moduleObject;

    private View rootView;

    /**
     * Frame that receives all chart touches. Its top edge is handed to the chart views before each
     * touch so they can place touch y values within their own area.
     */
    private FrameLayout chartContainer;
    private ViewFlipper viewFlipper;

    /**
     * Button whose text shows the selected minute period. onCheckedChanged resets its text for the
     * other radio choices.
     */
    private RadioButton periodButton;
    private PbMoreKLinePopWindow morePopWindow;
    private PbKLinePopWindowAdapter popAdapter;

    /**
     * Header shown when no crosshair or popup is active. updateCrossInfo swaps it with
     * klinePopLayout or trendPopLayout.
     */
    private View trendKlineTitleLayout;
    private View klinePopLayout;
    private View trendPopLayout;

    private TextView titleNameView;
    private TextView titlePriceView;
    private TextView titleChangeView;
    private TextView titleChangePercentView;
    private TextView titleUpdateTimeView;
    private ImageView closeView;

    /**
     * Fields of the K-line crosshair popup, filled by updateCrossInfo for the selected bar.
     */
    private TextView klineTimeView;
    private TextView klineCloseView;
    private TextView klineChangeView;
    private TextView klineChangePercentView;
    private TextView klineOpenView;
    private TextView klineHighView;
    private TextView klineVolumeView;

    private TextView klineClearPriceView;
    private TextView klineLowView;
    private TextView klineOpenInterestView;

    /**
     * Fields of the trend popup, filled by updateCrossInfo for the selected point.
     */
    private TextView trendTimeView;
    private TextView trendPriceView;
    private TextView trendChangeView;
    private TextView trendVolumeView;
    private TextView trendAverageView;

    /**
     * Set to 3 or 4 in createContentView and passed to trendLineView.updateView on trend redraws.
     */
    private int marketType;

    /**
     * Sequence numbers of outstanding requests, one slot per kind: 0 trend of stockRecord, 1 quote
     * subscription, 2 initial history (stockRecord or, for viewType 14, optionRecord), 3 ticks, 4
     * trend of the linked record, 5 earlier sessions, 6 older history of stockRecord, 7 older
     * history of optionRecord. A reply is handled only when its requestNO matches the slot, so a
     * newer request in the same slot makes older replies fall through.
     */
    public int[] requestIds;

    public RadioGroup trendKlineGroup;

    /**
     * Set by setStockData so that the next draw of the K-line view calls reset once, then cleared
     * by the draw that consumed it.
     */
    private boolean needResetKLine = false;

    /**
     * Progress bits of the two-step load for minute K-line views, using the FLAG_ constants.
     * queryKLine resets it to 0.
     */
    private int dataFlags = 0;
    /**
     * Number of bars in the current session already in the bar list. The append and build methods
     * set it from the bars they create, and the push updaters compare it with the bar index
     * derived from the update time, to decide between extending the last bar and appending new
     * ones.
     */
    private int klineCount=0;

    /**
     * Current touch state, one of the STATE_ values. It is read by onTouch to route moves to
     * scaling or to the crosshair, and to keep pinches away from the gesture detector.
     */
    private int touchState = 0;


    /**
     * Popup labels. periodValues holds the viewType for the label at the same index, so choosing
     * index 3 switches to viewType 9 and index 0 to viewType 6.
     */
    String[] periodLabels = {"1分钟","3分钟","5分钟","15分钟","30分钟","60分钟","120分钟","240分钟"};
    int[]  periodValues = {6,7,8,9,10,11,12,13};

    /**
     * Starts at 2. It is normally set by setStockData before the views are built, and
     * initChartArea falls back to 2 for any value it does not handle.
     */
    private int viewType = 2;

    /**
     * Installed as the base handler in createContentView. Message 1000 carries replies to queries:
     * requestNO is matched against requestIds, and functionNO tells the kind (11 trend, 12 the
     * HQQueryTick reply, 13 history, going by the parse calls). Message 1002 carries no data; it
     * signals that the latest quote can be read from the HQ data stores.
     */
    PbHandler handler8 = new PbHandler(){
        @Override
        public void handleMessage(Message msg) {
            boolean found = false;
            // Nothing is done unless the base class's preHandleMessage accepts the message.
            if (preHandleMessage(msg)) {
                switch (msg.what) {
                    case 1000:
                    {
                        Bundle b = msg.getData();
                        if (b != null) {
                            b.getInt("moduleId");
                            b.getInt("reservId");
                            int req_seq_id = b.getInt("requestNO");
                            int msg_id = b.getInt("functionNO");
                            JSONObject jData = (JSONObject) b.getSerializable("jData");
                            // Reply to queryTrendData for stockRecord. The trend views draw it
                            // directly. For the minute K-line views it is the second step of the
                            // load: today's trend is turned into bars after the history reply.
                            if (requestIds[0] == req_seq_id && msg_id == 11) {
                                //更新分时数据
                                ArrayList<PbTrendRecord> temp = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);
                                if (temp != null) {
                                    // Both lists are refilled in place from the same parsed
                                    // records. Before the merge below, they share their element
                                    // objects.
                                    landTrendData.clear();
                                    landTrendData.addAll(temp);
                                    trendSnapshot.clear();
                                    trendSnapshot.addAll(temp);
                                    // Entry 1 absorbs entry 0: it takes entry 0's open, the wider
                                    // high and low, and the summed volume and amount. For example,
                                    // highs 105 and 103 give 105, and volumes 40 and 60 give 100.
                                    // Because bar building starts at index 1, entry 0 ends up in
                                    // the first bar rather than being dropped.
                                    if (trendSnapshot.size() > 1) {
                                        PbTrendRecord trend1 = trendSnapshot.get(0);
                                        // A fresh copy replaces entry 1 in trendSnapshot only. The
                                        // merge therefore does not change the record object that
                                        // landTrendData also holds, and pushes keep appending to
                                        // an unmerged series.
                                        PbTrendRecord trend2 = new PbTrendRecord();
                                        trend2.Copy(trendSnapshot.get(1));
                                        trendSnapshot.set(1, trend2);
                                        trend2.open = trend1.open;
                                        trend2.high = Math.max(trend1.high, trend2.high);
                                        trend2.low = Math.min(trend1.low, trend2.low);
                                        trend2.volume = (long) (trend1.volume + trend2.volume);
                                        trend2.amount = (long) (trend1.amount + trend2.amount);
                                    }
                                }
                                // viewType 2 redraws the reply as is. viewType 20 restarts the
                                // list of sessions with today's copy and asks for the session
                                // before it. Any other type is a K-line view waiting for its
                                // second step.
                                if (viewType == 2) {
                                    trendLineView.setStockData(stockRecord, optionRecord);
                                    trendLineView.updateView(marketType);
                                } else if (viewType == 20) {
                                    // Cleared so that a repeated trend reply restarts the chain
                                    // from today, instead of adding a second copy of today behind
                                    // earlier sessions.
                                    fiveDayTrendData.clear();
                                    // A separate list, so later pushes into landTrendData do not
                                    // reach this entry. The push path replaces entry 0 with a new
                                    // copy instead.
                                    ArrayList<PbTrendRecord> tempTrend = new ArrayList<>(landTrendData.size());
                                    tempTrend.addAll(landTrendData);
                                    fiveDayTrendData.add(tempTrend);
                                    queryFiveDayTrend();
                                    trendLineView.setStockData(stockRecord, optionRecord);
                                    trendLineView.updateView(marketType);
                                } else {
                                    // Second step for K-line views. Views 6, 8 and 11 append
                                    // today's bars straight onto dayKLineData. Views 7, 9, 10, 12
                                    // and 13 build today's bars at their period size and rebuild
                                    // minuteKLineData from history plus those bars. Each case then
                                    // sets FLAG_REFRESH_DONE.
                                    if (viewType == 6) {
                                        appendTrendToDayKLine();
                                        dataFlags |= FLAG_REFRESH_DONE;
                                    } else if (viewType == 8) {
                                        appendTrendTo5MinKLine();
                                        dataFlags |= FLAG_REFRESH_DONE;
                                    } else if (viewType == 11) {
                                        appendTrendToHourKLine();
                                        dataFlags |= FLAG_REFRESH_DONE;
                                    } else if (viewType == 7) {
                                        // Three-unit bars from today's trend go to tempKLineData,
                                        // and buildPeriodKLines(8) merges the history with its
                                        // limit for period 8 before appending them. The pairs
                                        // below follow the same pattern with block sizes 15, 30,
                                        // 120 and 240 and period types 6, 9, 11 and 10.
                                        buildNMinuteKLines(3);
                                        buildPeriodKLines(8);
                                        dataFlags |= FLAG_REFRESH_DONE;
                                    } else if (viewType == 9) {
                                        buildNMinuteKLines(15);
                                        buildPeriodKLines(6);
                                        dataFlags |= FLAG_REFRESH_DONE;
                                    } else if (viewType == 10) {
                                        buildNMinuteKLines(30);
                                        buildPeriodKLines(9);
                                        dataFlags |= FLAG_REFRESH_DONE;
                                    } else if (viewType == 12) {
                                        buildNMinuteKLines(120);
                                        buildPeriodKLines(11);
                                        dataFlags |= FLAG_REFRESH_DONE;
                                    } else if (viewType == 13) {
                                        buildNMinuteKLines(240);
                                        buildPeriodKLines(10);
                                        dataFlags |= FLAG_REFRESH_DONE;
                                    }
                                    // The view is redrawn after the second step whether or not the
                                    // history flag is set, and a reset pending from setStockData
                                    // is applied once first.
                                    if (kLineView != null) {
                                        if (needResetKLine) {
                                            kLineView.reset();
                                            needResetKLine = false;
                                        }
                                        kLineView.setStockRecord(stockRecord);
                                        kLineView.refresh(false);
                                    }
                                }
                            } else if (requestIds[5] == req_seq_id && msg_id == 11) {
                                if (viewType == 20) {
                                    //更新分时数据
                                    ArrayList<PbTrendRecord> temp = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);
                                    // A null parse still adds an empty list, so the count grows.
                                    // queryFiveDayTrend then finds no first record to date the
                                    // next request, and the chain stops there.
                                    if (temp == null) {
                                        temp = new ArrayList<>();
                                    }

                                    fiveDayTrendData.add(temp);
                                    // Requests continue one at a time until five lists are held.
                                    // Index 0 is today, and each reply supplies the date for the
                                    // next request.
                                    if (fiveDayTrendData.size() < 5) {
                                        queryFiveDayTrend();
                                    }
                                    trendLineView.setStockData(stockRecord, optionRecord);
                                    trendLineView.updateView(marketType);
                                }
                            } else if (requestIds[2] == req_seq_id && msg_id == 13) {
                                // Ignored when the user has moved to a trend view since the
                                // request was sent.
                                if (viewType != 2 && viewType != 1 && viewType != 20) {
                                    PbLog.e(TAG, "mViewType" + viewType);
                                    //日周期更新
                                    ArrayList<PbKLineRecord> temp = PbHQDataManager.getInstance().parseHQKLineData(jData);
                                    if (temp != null) {
                                        dayKLineData.clear();
                                        dayKLineData.addAll(temp);
                                    }
                                    // Marks the history half of dataFlags. For minute views, the
                                    // trend query sent below supplies the other half when its
                                    // reply arrives.
                                    dataFlags = dataFlags | FLAG_KLINE_LOADED;


                                    // Views 6, 8 and 11 append today's bars onto dayKLineData once
                                    // the trend reply arrives.
                                    if (viewType == 6) {
                                        queryTrendData();
                                    } else if (viewType == 8) {
                                        queryTrendData();
                                    } else if (viewType == 11) {
                                        queryTrendData();
                                    } else if (viewType == 3) {
                                        updateDayKLine(stockRecord, true, dayKLineData);
                                    } else if (viewType == 14) {
                                        updateDayKLine(optionRecord, true, dayKLineData);
                                    } else if (viewType == 4) {
                                        if (temp != null) {
                                            weekKLineData.clear();
                                            weekKLineData.addAll(temp);
                                        }
                                        updateWeekKLine(stockRecord, true, weekKLineData);
                                    } else if (viewType == 5) {
                                        if (temp != null) {
                                            monthKLineData.clear();
                                            monthKLineData.addAll(temp);
                                        }
                                        updateMonthKLine(stockRecord, true, monthKLineData);
                                    } else if (viewType == 7 || viewType == 9 || viewType == 10
                                            || viewType == 12 || viewType == 13) {
                                        queryTrendData();
                                    }

                                    // Views 3, 4 and 5 have nothing more to wait for and draw at
                                    // once. The minute views draw here only if both flags are
                                    // already set, which the trend step otherwise handles.
                                    if ((((dataFlags & FLAG_ALL_LOADED) == FLAG_ALL_LOADED) || viewType == 3 || viewType == 4 || viewType == 5)
                                            && kLineView != null) {
                                        if (needResetKLine) {
                                            kLineView.reset();
                                            needResetKLine = false;
                                        }
                                        kLineView.setStockRecord(stockRecord);
                                        kLineView.refresh(false);
                                    }

                                    // viewType 14 is drawn against optionRecord with the pending
                                    // reset. Any other view with both flags set is reset
                                    // unconditionally and drawn against stockRecord.
                                    // isLoadingHistory is cleared so that a scroll to the data
                                    // start can page again.
                                    if (((dataFlags & FLAG_ALL_LOADED) == FLAG_ALL_LOADED) || viewType == 14) {
                                        kLineView.isLoadingHistory = false;
                                        if (kLineView != null) {
                                            if (viewType == 14) {
                                                if (needResetKLine) {
                                                    kLineView.reset();
                                                    needResetKLine = false;
                                                }
                                                kLineView.setStockRecord(optionRecord);
                                                kLineView.refresh(false);

                                            } else {
                                                kLineView.reset();
                                                kLineView.setStockRecord(stockRecord);
                                                kLineView.refresh(false);
                                            }
                                        }
                                    }
                                }
                            } else if (requestIds[7] == req_seq_id && msg_id == 13) {

                                //日周期更新

                                kLineView.isLoadingHistory = false;
                                if (viewType != 2 && viewType != 1 && viewType != 20) {
                                    ArrayList<PbKLineRecord> temp = PbHQDataManager.getInstance().parseHQKLineData(jData);
                                    setKLineData(temp);
                                    if (kLineView != null) {
                                        kLineView.refresh(false);
                                    }
                                }
                            } else if (requestIds[6] == req_seq_id && msg_id == 13) {

                                //日周期更新
                                kLineView.isLoadingHistory = false;
                                if (viewType != 2 && viewType != 1 && viewType != 20) {
                                    ArrayList<PbKLineRecord> temp = PbHQDataManager.getInstance().parseHQKLineData(jData);
                                    setKLineData(temp);
                                    if (kLineView != null) {
                                        kLineView.onHistoryLoaded();
                                    }
                                }
                            } else if (requestIds[3] == req_seq_id && msg_id == 12) {
                                ArrayList<PbDealRecord> temp = PbHQDataManager.getInstance().parseHQDetailData(jData);
                                if (temp != null) {
                                    dealRecords.clear();
                                    dealRecords.addAll(temp);
                                }
                                if (viewType == 2) {
                                    trendLineView.refresh();
                                }
                            } else if (requestIds[4] == req_seq_id && msg_id == 11) {
                                ArrayList<PbTrendRecord> temp = PbHQDataManager.getInstance().parseHQTrendData(jData, optionRecord);
                                if (temp != null) {
                                    stockTrendData.clear();
                                    stockTrendData.addAll(temp);
                                }
                                if (viewType == 2) {
                                    trendLineView.refresh();
                                }
                            }
                        }
                    }
                    break;
                    // Push handling. The latest quote is read into a new record from the QQ store
                    // for option-type-A markets or the QHQQ store for Group110-or-QQHQ markets;
                    // neither store is read for other markets.
                    case 1002:
                    {
                        // viewType 14 refreshes optionRecord from getBiaoDiData, updates the
                        // header, its trend points and its daily bar, and draws. When that data is
                        // found, it then leaves the case without touching stockRecord.
                        if(viewType == 14){
                            PbStockRecord optionUnderlying = new PbStockRecord();
                            boolean foundHQ = false;
                            if (PbDataTools.isOptionTypeA(stockRecord.MarketID)) {
                                foundHQ = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiData(optionUnderlying,optionRecord.MarketID,optionRecord.ContractID,false);
                            } else if (PbDataTools.isGroup110OrQQHQMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
                                foundHQ = PbHQDataManager.getInstance().getHQData_QHQQ().getBiaoDiData(optionUnderlying,optionRecord.MarketID,optionRecord.ContractID,false);
                            }
                            if(foundHQ){
                                optionRecord.copyData(optionUnderlying);
                                refreshHeader();
                                pushOptionTrendRecord(optionUnderlying,true);
                                updateDayKLine(optionRecord, true, dayKLineData);
                                kLineView.setStockRecord(optionRecord);
                                kLineView.refresh(false);
                                // Ends the push handling for viewType 14. If no BiaoDi data was
                                // found, control continues into the stockRecord path below.
                                break;
                            }
                        }
                        // foundHQ stays false for markets neither store covers, and then
                        // everything inside the check below is skipped.
                        PbStockRecord stockRecordUpdate = new PbStockRecord();
                        boolean foundHQ = false;
                        if (PbDataTools.isOptionTypeA(stockRecord.MarketID)) {
                            foundHQ =  PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecordUpdate, stockRecord.MarketID, stockRecord.ContractID, false);
                        } else if (PbDataTools.isGroup110OrQQHQMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
                            foundHQ =  PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecordUpdate, stockRecord.MarketID, stockRecord.ContractID, false);
                        }
                        if (foundHQ) {
                            // stockRecord is updated in place, so it stays the same object that
                            // was passed to the chart views.
                            stockRecord.copyData(stockRecordUpdate);
                            refreshHeader();

                            // Trend views add the push to landTrendData and dealRecords and
                            // redraw. The trend view reads its data through the records passed in
                            // setStockData.
                            if(viewType == 2){
                                if(trendLineView !=null){
                                    pushTrendRecord(stockRecordUpdate,true);
                                    pushDealRecord(stockRecordUpdate,true);
                                    trendLineView.setStockData(stockRecord, optionRecord);
                                    trendLineView.refresh();

                                }
                            }
                            else if(viewType == 20){
                                if(trendLineView !=null){
                                    pushTrendRecord(stockRecordUpdate,true);
                                    pushDealRecord(stockRecordUpdate,true);
                                    // Entry 0 of the session list is replaced by a new copy of
                                    // landTrendData, so today's curve includes the push while
                                    // earlier sessions stay untouched.
                                    if(fiveDayTrendData !=null && fiveDayTrendData.size()>0){
                                        ArrayList<PbTrendRecord> tempTrend = new ArrayList<>(landTrendData.size());
                                        tempTrend.addAll(landTrendData);
                                        fiveDayTrendData.remove(0);
                                        fiveDayTrendData.add(0,tempTrend);
                                    }
                                    trendLineView.setStockData(stockRecord, optionRecord);
                                    trendLineView.refresh();
                                }
                            } else {
                                // Tracks whether a bar list changed. The minute views apply a push
                                // only after both halves of dataFlags are in, so a push arriving
                                // between the history reply and the trend reply does not write
                                // into a half-built list.
                                boolean updatePushKLine = false;
                                if (viewType == 3) {
                                    updateDayKLine(stockRecord, true, dayKLineData);
                                    updatePushKLine = true;
                                } else if (viewType == 4) {
                                    updateWeekKLine(stockRecord, true, weekKLineData);
                                    updatePushKLine = true;
                                } else if (viewType == 14) {
                                    updateDayKLine(optionRecord, true, dayKLineData);
                                    updatePushKLine = true;
                                } else if (viewType == 5) {
                                    updateMonthKLine(stockRecord, true, monthKLineData);
                                    updatePushKLine = true;
                                } else if (viewType == 7 || viewType == 9 || viewType == 10
                                        || viewType == 12 || viewType == 13) {
                                    // Requires exactly 0x11. A value of 0x01 alone means today's
                                    // bars have not been built into minuteKLineData yet.
                                    if (dataFlags == FLAG_ALL_LOADED) {
                                        // Long-period views update minuteKLineData, which holds
                                        // the merged bars.
                                        updateLongPeriodKLine(stockRecord, true, minuteKLineData);
                                        updatePushKLine = true;
                                    }
                                } else if (viewType == 6 || viewType == 8 || viewType == 11) {
                                    if (dataFlags == FLAG_ALL_LOADED) {
                                        // Short-period views update dayKLineData directly, because
                                        // their bars were appended there.
                                        updateShortPeriodKLine(stockRecord, true, dayKLineData);
                                        updatePushKLine = true;
                                    }
                                } else {
                                    updatePushKLine = true;
                                }
                                if (kLineView != null) {
                                    kLineView.setStockRecord(stockRecord);
                                    if (updatePushKLine) {
                                        // refresh(true) runs only when a bar was changed;
                                        // otherwise only the view's record is updated.
                                        kLineView.refresh(true);
                                    }
                                }
                            }
                        }
                        // On viewType 2, the linked record and its trend points are also
                        // refreshed, but only for option-type-A markets; only there is
                        // getBiaoDiData read.
                        if (viewType == 2) {

                            PbStockRecord optionUnderlying = new PbStockRecord();
                            boolean foundBiaoDi = found;
                            if (PbDataTools.isOptionTypeA(stockRecord.MarketID)) {
                                foundBiaoDi = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiData(optionUnderlying,optionRecord.MarketID,optionRecord.ContractID,false);
                            }

                            if (foundBiaoDi && PbDataTools.isOptionTypeA(stockRecord.MarketID)) {
                                optionRecord.copyData(optionUnderlying);
                                pushOptionTrendRecord(optionUnderlying, true);
                                trendLineView.setStockData(stockRecord, optionRecord);
                                trendLineView.updateView(marketType);
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Must be called before createContentView, which reads stockRecord.MarketID. A null argument
     * still leaves an empty stockRecord behind, so the later field reads do not fail on the record
     * reference itself.
     */
    public void setStockData(PbStockRecord stockRecord, int viewType) {
        if (this.stockRecord == null) {
            this.stockRecord = new PbStockRecord();
        }
        // The contract's fields are filled into the fragment's own record through copyData.
        if (stockRecord != null) {
            this.stockRecord.copyData(stockRecord);
        }

        if (this.optionRecord == null) {
            this.optionRecord = new PbStockRecord();
        }
        // When the contract has an OptionRecord, searchBiaoDi fills optionRecord from its
        // StockMarket and StockCode, using the QQ store for option-type-A markets and the QHQQ
        // store otherwise. Without one, optionRecord stays an empty record.
        if (this.stockRecord.OptionRecord != null) {
            if (PbDataTools.isOptionTypeA(this.stockRecord.MarketID)) {
                PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(this.optionRecord, this.stockRecord.OptionRecord.StockMarket, this.stockRecord.OptionRecord.StockCode);
            } else {
                PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(this.optionRecord, this.stockRecord.OptionRecord.StockMarket, this.stockRecord.OptionRecord.StockCode);
            }
        }
        // Only the field is set here. initChartArea builds the matching chart from it later.
        this.viewType = viewType;
        // Forces one reset of the K-line view at its next draw, so state kept from a previous
        // contract does not carry over.
        needResetKLine = true;
    }



    /**
     * Sends the queries for the current viewType. Trend views need trend and ticks, plus the
     * linked trend for viewType 2. K-line views need history; for the minute views, its reply then
     * triggers the trend query. Runs on resume and whenever the fragment becomes visible.
     */
    public void requestData() {
        switch (this.viewType) {
            case 2:
                queryTrendData();
                queryTickData();
                queryOptionTrend();
                break;
            case 3:
                // The argument is the history type passed to HQQueryHistory. Several views share
                // one type because their bars come from the same raw reply: for example, 6 uses
                // the records directly while 7 merges them in groups of three.
                queryKLine(0);
                break;
            case 4:
                queryKLine(5);
                break;
            case 5:
                queryKLine(6);
                break;
            case 6:
            case 7:
                queryKLine(1);
                break;
            case 8:
            case 9:
            case 10:
                queryKLine(2);
                break;
            case 11:
            case 12:
            case 13:
                queryKLine(3);
                break;
            case 14:
                queryOptionKLine(0);
                queryTickData();
                break;
            case 20:
                queryTrendData();
                queryTickData();
                break;
            default:
                break;
        }
        // The header and the quote subscription are refreshed for every view type, including those
        // the switch does not handle.
        refreshHeader();
        subscribeQuotes();
    }

    /**
     * Lets a host pass touch events straight to the gesture detector, bypassing the pinch handling
     * in onTouch.
     */
    public boolean handleGesture(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // Returns the gesture detector's result, or false while a pinch is active.
        boolean ret = false;
        // K-line views: pinch zoom and moves of a visible crosshair are handled here, and long
        // press, scroll and tap go through the gesture detector at the end.
        if (viewType == 14 || viewType == 3 || viewType == 4 || viewType == 5 ||
                viewType == 6 || viewType == 7 || viewType == 8 || viewType == 9 ||
                viewType == 10 || viewType == 11 || viewType == 12 || viewType == 13
                ) {
            // The view needs the container's top to map touch y values into its own area. It is
            // refreshed on every event because the layout can move.
            kLineView.setKLineTop(chartContainer.getTop());
            switch ((event.getAction() & MotionEvent.ACTION_MASK)) {
                case MotionEvent.ACTION_DOWN:
                    touchState = STATE_LOADING;
                    // The position of the first finger is recorded on ACTION_DOWN.
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    touchState = STATE_IDLE;
                    // Lifting any finger ends scaling and hides an active crosshair together with
                    // its popup, restoring the header.
                    kLineView.endScale();
                    if (kLineView.crossLineActive) {
                        kLineView.hideCrossLine(true);
                        updateCrossInfo(false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // With two fingers down, the change in finger distance since
                    // ACTION_POINTER_DOWN drives scaling. For example, 200 pixels at the start and
                    // 260 now gives +60, while 150 gives −50.
                    if (touchState == STATE_READY) {
                        float distance = getPinchSpacing(event);
                        float delta = distance - pinchStartSpacing;
                        kLineView.onScale(delta);
                    } else {
                        kLineView.setKLineTop(chartContainer.getTop());
                        if (kLineView.crossLineActive) {
                            kLineView.onMove(event);
                            updateCrossInfo(true);
                        } else {
                            updateCrossInfo(false);
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchState = STATE_READY;
                    // The spacing at the moment the second finger lands is the baseline for all
                    // later moves in this pinch.
                    pinchStartSpacing = getPinchSpacing(event);
                    break;
                default:
                    break;
            }
        }
        else if(viewType == 2 || viewType == 20){
            trendLineView.setTrendLineTop(chartContainer.getTop());
            switch ((event.getAction() & MotionEvent.ACTION_MASK)) {
                case MotionEvent.ACTION_DOWN:
                    touchState = STATE_LOADING;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    touchState = STATE_IDLE;
                    if (trendLineView.popupVisible) {
                        trendLineView.dismissPopup(true);
                        updateCrossInfo(false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchState != STATE_READY) {
                        trendLineView.setTrendLineTop(chartContainer.getTop());
                        if (trendLineView.popupVisible) {
                            trendLineView.handleTouchMove(event);
                            updateCrossInfo(true);
                        } else {
                            updateCrossInfo(false);
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchState = STATE_READY;
                    break;
                default:
                    break;
            }
        }
        // touchState is set again for every view type, so views outside both branches above also
        // get the pinch guard below.
        switch ((event.getAction() & MotionEvent.ACTION_MASK)) {
            case MotionEvent.ACTION_DOWN:
                touchState = STATE_LOADING;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                touchState = STATE_IDLE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchState = STATE_READY;
                break;
            default:
                break;
        }

        // During a pinch the detector is not fed, so two-finger moves do not also scroll,
        // long-press or tap.
        if (touchState != STATE_READY) {
            ret = gestureDetector.onTouchEvent(event);
        }
        return ret;
    }

    @Override
    public View createContentView() {
        // initData8 runs before initAllViews because checking a radio button there can fire
        // onCheckedChanged, whose queries use moduleObject and requestIds.
        rootView = LayoutInflater.from(activity).inflate(R.layout.pb_hq_detail_fragment_landscape_qiquan, null);
        // pageId and handler are base-class fields. Setting handler routes the service replies to
        // handler8.
        pageId = 801204;
        handler = handler8;
        // marketType is 3 for trade-type-7 or option-type-A markets and 4 otherwise. It is passed
        // to the trend view on redraws.
        if(!PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag) && !PbDataTools.isOptionTypeA(stockRecord.MarketID)){
            marketType = 4;
        }else{
            marketType = 3;
        }
        initData8();
        initAllViews();
        // The header is filled once here. refreshHeader runs again on every push and with each
        // requestData.
        refreshHeader();
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Hidden fragments skip the request. onHiddenChanged sends it when the fragment is shown.
        if(!isHidden())
        {
            requestData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            requestData();
        }
    }

    /**
     * Subscribes both stockRecord and optionRecord in one request. Each entry is a JSON object
     * with the market ID under key 2 and the contract ID under key 3, and the array's string form
     * is put under key 1 of the request.
     */
    private void subscribeQuotes(){
        PbJSONArray jsonArray = new PbJSONArray();
        PbJSONObject jStInfo = new PbJSONObject();
        jStInfo.put("2", PbSTD.IntToString(stockRecord.MarketID), false);
        jStInfo.put("3", stockRecord.ContractID, false);
        jsonArray.add(jStInfo.getString());

        jStInfo = new PbJSONObject();
        jStInfo.put("2", PbSTD.IntToString(optionRecord.MarketID), false);
        jStInfo.put("3", optionRecord.ContractID, false);
        jsonArray.add(jStInfo.getString());

        PbJSONObject jData = new PbJSONObject();
        jData.put("1", jsonArray.getString(), true);
        String request = jData.toJSONString();
        if (moduleObject.mModuleObj != null) {
            // The subscription's sequence number is kept in slot 1; no branch of handler8 compares
            // against it.
            requestIds[1] = ((PbHQService) moduleObject.mModuleObj).HQSubscribe(moduleId, reservId, 0, request);
        }

    }

    /**
     * Looks up the HQ module, binds the list fields to lists obtained from PbGlobalData, and
     * clears them, so a new screen starts without the previous contract's data. The handler later
     * refills these lists in place with clear and addAll, so the fields keep pointing at the lists
     * obtained here.
     */
    private void initData8() {
        moduleId = 801204;
        reservId = 801204;
        moduleObject = new PbModuleObject();
        // queryModule fills moduleObject by module name. If its mModuleObj ends up null, every
        // query method here skips its request.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);

        globalData = PbGlobalData.getInstance();


        // Eight slots, one per request kind, as listed on the field. They start at 0.
        requestIds = new int[8];
        stockTrendData = globalData.getTrendStockDataArray();
        fiveDayTrendData = globalData.getTrendDataArrayFive();
        landTrendData = globalData.getLandTrendDataArray();
        dayKLineData = globalData.getLandKLineDataArray();
        weekKLineData = globalData.getLandKLineWeekArray();
        monthKLineData = globalData.getLandKLineMonthArray();
        minuteKLineData = globalData.getLandKLineMinArray();
        dealRecords = globalData.getLandDealDataArray();
        // These two lists belong to this fragment alone and are not cleared here, since both are
        // new.
        tempKLineData = new ArrayList<>();
        trendSnapshot = new ArrayList<>();

        stockTrendData.clear();
        fiveDayTrendData.clear();
        dealRecords.clear();

        landTrendData.clear();
        dayKLineData.clear();
        weekKLineData.clear();
        monthKLineData.clear();
        minuteKLineData.clear();

        inSelfStock = false;

        // The detector delivers long press, scroll, tap and double tap to PbGestureListener;
        // onTouch decides which events reach it.
        gestureDetector = new GestureDetector(activity, new PbGestureListener());
    }

    /**
     * Order matters: initChartArea can fire onCheckedChanged, which writes the title views and
     * periodButton's text, so initTitleViews runs before it.
     */
    private void initAllViews() {
        initTitleViews();
        initChartArea();
        initTopButtons();
    }

    private void initTopButtons() {
        addDeleteView = (TextView) rootView.findViewById(R.id.tv_landscape_add_delete_mystock);
        addDeleteView.setOnClickListener(this);
        if (stockRecord != null) {
            // Whether the contract is already in the self-stock list decides the button's icon and
            // whether the next tap deletes or adds.
            if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                inSelfStock = true;
                addDeleteView.setBackgroundResource(R.drawable.pb_hq_detail_landscape_delete_self);
            } else {
                inSelfStock = false;
                addDeleteView.setBackgroundResource(R.drawable.pb_hq_detail_landscape_add_self);
            }
        } else {
            inSelfStock = false;
            addDeleteView.setBackgroundResource(R.drawable.pb_hq_detail_landscape_add_self);
        }


        View tradeView = rootView.findViewById(R.id.tv_landscape_trade);
        // The first matching market check picks the code passed to isTradeSupport. A contract that
        // matches none of them passes an empty string.
        String stockTypeStr = "";
        if(PbDataTools.isOptionTypeA(stockRecord.MarketID)) {
            stockTypeStr = "6";
        } else if(PbDataTools.isGroup20To33Or202Or205(stockRecord.MarketID, stockRecord.GroupFlag)) {
            stockTypeStr = "0";
        } else if(PbDataTools.isXHGPMarketOrGroup204(stockRecord.MarketID, stockRecord.GroupFlag)) {
            stockTypeStr = "10";
        } else if(PbDataTools.isTradeType7Market(stockRecord.MarketID, stockRecord.GroupFlag)) {
            stockTypeStr = "7";
        } else if(PbDataTools.isTradeType8Market(stockRecord.MarketID, stockRecord.GroupFlag)){
            stockTypeStr = "8";
        }
        // The trade button is shown and given a click listener only when isTradeSupport accepts
        // the code; otherwise it is removed from the layout.
        tradeSupported = PbGlobalData.getInstance().isTradeSupport(stockTypeStr);
        if (tradeSupported) {
            tradeView.setVisibility(View.VISIBLE);
            tradeView.setOnClickListener(this);
        } else {
            tradeView.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the title from stockRecord or optionRecord, depending on viewType, but only once a
     * stockRecord exists.
     */
    private void refreshHeader() {

        if (stockRecord!= null ) {
            updateTitleInfo();
        }
    }

    private void initTitleViews() {
        trendKlineTitleLayout = rootView.findViewById(R.id.llayout_big_trend_kline_title);
        trendPopLayout = rootView.findViewById(R.id.llayout_big_trend_title_pop);
        klinePopLayout = rootView.findViewById(R.id.llayout_big_kline_title_pop);

        // The five-session radio button is hidden for Group110-or-QQHQ markets, so viewType 20
        // cannot be chosen there from the radio group.
        if (PbDataTools.isGroup110OrQQHQMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
            rootView.findViewById(R.id.rb_fiveday).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.rb_fiveday).setVisibility(View.VISIBLE);
        }
        titleNameView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_name);
        titlePriceView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_xianjia);
        titleChangeView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_zd);
        titleChangePercentView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_zdf);
        titleUpdateTimeView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_gxsj);

        closeView = (ImageView) rootView.findViewById(R.id.img_pb_big_view_close);
        closeView.setOnClickListener(this);

        klineTimeView = (TextView) rootView.findViewById(R.id.tv_pb_kline_shijianzhi);
        klineCloseView = (TextView) rootView.findViewById(R.id.tv_pb_kline_close_price);
        klineChangeView = (TextView) rootView.findViewById(R.id.tv_pb_kline_zd);
        klineChangePercentView = (TextView) rootView.findViewById(R.id.tv_pb_kline_zdf);

        klineOpenView = (TextView) rootView.findViewById(R.id.tv_pb_kline_kai_zhi);
        klineHighView = (TextView) rootView.findViewById(R.id.tv_pb_kline_gao_zhi);
        klineVolumeView = (TextView) rootView.findViewById(R.id.tv_pb_kline_cjl_zhi);

        klineClearPriceView = (TextView) rootView.findViewById(R.id.tv_pb_kline_jie_zhi);
        klineLowView = (TextView) rootView.findViewById(R.id.tv_pb_kline_di_zhi);
        klineOpenInterestView = (TextView) rootView.findViewById(R.id.tv_pb_kline_ccl_zhi);

        trendTimeView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_shijianzhi);
        trendPriceView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_jiage);
        trendChangeView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_zhangdiezhi);
        trendVolumeView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_chengjiao);
        trendAverageView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_junjia);

        // The screen starts with the header visible and both crosshair popups hidden.
        // updateCrossInfo switches between these three.
        trendKlineTitleLayout.setVisibility(View.VISIBLE);
        trendPopLayout.setVisibility(View.GONE);
        klinePopLayout.setVisibility(View.GONE);
    }

    private void updateTitleInfo() {
        // Gives optionRecord an HQRecord before its update time is read below.
        if (optionRecord.HQRecord == null) {
            optionRecord.HQRecord = new PbHQRecord();
        }
        if(viewType == 14)
        {
            // viewType 14 shows optionRecord and every other view shows stockRecord. The change
            // and change-rate texts take the colour of field 5, like the price.
            titleNameView.setText(PbViewTools.getStringByFieldID(optionRecord, 22) + "(" + PbViewTools.getStringByFieldID(optionRecord, 10) + ")");

            titlePriceView.setText(PbViewTools.getStringByFieldID(optionRecord, 5));
            titlePriceView.setTextColor(PbViewTools.getColorByFieldID(optionRecord, 5));

            titleChangeView.setText(PbViewTools.getStringByFieldID(optionRecord, 32));
            titleChangeView.setTextColor(PbViewTools.getColorByFieldID(optionRecord, 5));

            titleChangePercentView.setText(PbViewTools.getStringByFieldID(optionRecord, 24));
            titleChangePercentView.setTextColor(PbViewTools.getColorByFieldID(optionRecord, 5));

            // nUpdateTime / 100000 is read as an hhmm value. For example, 93512000 gives 935,
            // which is shown as 9:35.
            String updateTime = String.format("%s:%02d",(optionRecord.HQRecord.nUpdateTime /100000) / 100,(optionRecord.HQRecord.nUpdateTime /100000) % 100 );
            titleUpdateTimeView.setText(updateTime);
        }else {
            titleNameView.setText(PbViewTools.getStringByFieldID(stockRecord, 22) + "(" + PbViewTools.getStringByFieldID(stockRecord, 10) + ")");

            titlePriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
            titlePriceView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));

            titleChangeView.setText(PbViewTools.getStringByFieldID(stockRecord, 32));
            titleChangeView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));

            titleChangePercentView.setText(PbViewTools.getStringByFieldID(stockRecord, 24));
            titleChangePercentView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
            String updateTime = String.format("%s:%02d", (stockRecord.HQRecord.nUpdateTime / 100000) / 100, (stockRecord.HQRecord.nUpdateTime / 100000) % 100);
            titleUpdateTimeView.setText(updateTime);
        }
    }

    /**
     * Builds the chart for the initial viewType and checks the matching radio button. The listener
     * is attached first, so a check that changes the selection also runs onCheckedChanged, which
     * sends that view's queries.
     */
    private void initChartArea() {
        trendKlineGroup = (RadioGroup)rootView.findViewById(R.id.rg_trend_kline);
        periodButton = (RadioButton) rootView.findViewById(R.id.rb_one_minute_kline);
        periodButton.setVisibility(View.GONE);
        periodButton = (RadioButton) rootView.findViewById(R.id.rb_month_kline);
        periodButton.setVisibility(View.GONE);
        periodButton = (RadioButton) rootView.findViewById(R.id.rb_week_kline);
        periodButton.setVisibility(View.GONE);
        ((RadioButton) rootView.findViewById(R.id.rb_land_biaodi)).setVisibility(View.VISIBLE);
        periodButton.setVisibility(View.GONE);
        // The frame is made clickable and long-clickable, so it keeps receiving MOVE and UP events
        // after ACTION_DOWN even though onTouch usually returns false.
        chartContainer = (FrameLayout) rootView.findViewById(R.id.pb_hq_detail_landscape_qq_framelayout);
        chartContainer.setOnTouchListener(this);
        chartContainer.setLongClickable(true);
        chartContainer.setClickable(true);
        periodButton.setOnClickListener(this);
        trendKlineGroup.setOnCheckedChangeListener(this);


        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_detail_trend_kline_flipper);
        // Each K-line case maps viewType to a period type: 3→1, 4→2, 5→3, 6→7, 7→8, 8→4, 9→6,
        // 10→9, 11→5, 12→11, 13→10 and 14→1. getKLineCycle reads the value back to choose the
        // bucket size for pushes, and the crosshair popup uses it to choose the date format.
        switch (viewType) {
            case 2:
                if (trendLineView == null) {
                    // The trend view for viewType 2 is built with arguments true, true, and its
                    // second display mode depends on the market. viewType 20 builds it with true,
                    // false and display modes true, false.
                    trendLineView = new PbLandScapeTrendLineView(activity, true, true);
                }
                if(PbDataTools.isGroup110OrQQHQMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
                    trendLineView.setDisplayModes(false, false);
                }else{
                    trendLineView.setDisplayModes(false, true);
                }
                trendLineView.setStockData(stockRecord, optionRecord);
                viewFlipper.addView(trendLineView);
                ((RadioButton)trendKlineGroup.findViewById(R.id.rb_fenshi)).setChecked(true);
                break;
            case 3:
                if (kLineView == null) {
                    kLineView = new PbLandScapeKLineView(activity, true, true);
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                kLineView.setPeriodType(1);
                viewFlipper.addView(kLineView);
                ((RadioButton)trendKlineGroup.findViewById(R.id.rb_ri_kline)).setChecked(true);
                break;
            case 4:
                if (kLineView == null) {
                    kLineView = new PbLandScapeKLineView(activity, true, true);
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                kLineView.setPeriodType(2);
                viewFlipper.addView(kLineView);
                ((RadioButton)trendKlineGroup.findViewById(R.id.rb_week_kline)).setChecked(true);
                break;

            case 5:
                if (kLineView == null) {
                    kLineView = new PbLandScapeKLineView(activity, true, true);
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                kLineView.setPeriodType(3);
                viewFlipper.addView(kLineView);
                ((RadioButton)trendKlineGroup.findViewById(R.id.rb_month_kline)).setChecked(true);
                break;
            case 6:
                if (kLineView == null) {
                    kLineView = new PbLandScapeKLineView(activity, true, true);
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                kLineView.setPeriodType(7);
                viewFlipper.addView(kLineView);
                ((RadioButton)trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                // The period button shows the label for the chosen minute period; views 7 to 13
                // use labels 1 to 7 in the same way.
                periodButton.setText(periodLabels[0]);
                break;
            case 7:
                if (kLineView == null) {
                    kLineView = new PbLandScapeKLineView(activity, true, true);
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                kLineView.setPeriodType(8);
                viewFlipper.addView(kLineView);
                ((RadioButton)trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                periodButton.setText(periodLabels[1]);
                break;
            case 8:
                if (kLineView == null) {
                    kLineView = new PbLandScapeKLineView(activity, true, true);
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                resetKLineData();
                kLineView.setPeriodType(4);
                viewFlipper.addView(kLineView);
                ((RadioButton)trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                periodButton.setText(periodLabels[2]);
                break;
            case 9:
                if (kLineView == null) {
                    kLineView = new PbLandScapeKLineView(activity, true, true);
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                kLineView.setPeriodType(6);
                viewFlipper.addView(kLineView);
                ((RadioButton)trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                periodButton.setText(periodLabels[3]);
                break;
            case 10:
                if (kLineView == null) {
                    kLineView = new PbLandScapeKLineView(activity, true, true);
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                kLineView.setPeriodType(9);
                viewFlipper.addView(kLineView);
                ((RadioButton)trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                periodButton.setText(periodLabels[4]);
                break;
            case 11:
                if (kLineView == null) {
                    kLineView = new PbLandScapeKLineView(activity, true, true);
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                kLineView.setPeriodType(5);
                viewFlipper.addView(kLineView);
                ((RadioButton)trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                periodButton.setText(periodLabels[5]);
                break;
            case 12:
                if (kLineView == null) {
                    kLineView = new PbLandScapeKLineView(activity, true, true);
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                kLineView.setPeriodType(11);
                viewFlipper.addView(kLineView);
                ((RadioButton)trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                periodButton.setText(periodLabels[6]);
                break;
            case 13:
                if (kLineView == null) {
                    kLineView = new PbLandScapeKLineView(activity, true, true);
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                kLineView.setPeriodType(10);
                viewFlipper.addView(kLineView);
                ((RadioButton)trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                periodButton.setText(periodLabels[7]);
                break;
            case 14:
                if (kLineView == null) {
                    kLineView = new PbLandScapeKLineView(activity, true, true);
                }
                resetKLineData();
                // viewType 14 draws optionRecord with period type 1, the same type as viewType 3.
                kLineView.setStockRecord(optionRecord);
                kLineView.setPeriodType(1);
                viewFlipper.addView(kLineView);
                ((RadioButton)trendKlineGroup.findViewById(R.id.rb_land_biaodi)).setChecked(true);
                break;
            case 20:
                if (trendLineView == null) {
                    trendLineView = new PbLandScapeTrendLineView(activity, true, false);
                }
                trendLineView.setDisplayModes(true, false);

                trendLineView.setStockData(stockRecord, optionRecord);
                viewFlipper.addView(trendLineView);
                ((RadioButton)trendKlineGroup.findViewById(R.id.rb_fiveday)).setChecked(true);
                break;
            default:
                // Any value without a case falls back to viewType 2 and its trend chart.
                viewType = 2;
                if (trendLineView == null) {
                    trendLineView = new PbLandScapeTrendLineView(activity, true, true);
                }
                if(PbDataTools.isGroup110OrQQHQMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
                    trendLineView.setDisplayModes(false, false);
                }else{
                    trendLineView.setDisplayModes(false, true);
                }
                trendLineView.setStockData(stockRecord, optionRecord);
                viewFlipper.addView(trendLineView);
                ((RadioButton)trendKlineGroup.findViewById(R.id.rb_fenshi)).setChecked(true);
                break;
        }
    }

    /**
     * Adds the new chart, shows it, and removes the old one at index 0, so the flipper holds a
     * single child. Nothing happens when the type is unchanged. viewType is set here, before the
     * caller sends queries.
     */
    private void switchChartView(int viewType, View view) {
        if (viewType != this.viewType) {
            viewFlipper.addView(view);
            this.viewType = viewType;
            viewFlipper.showNext();
            viewFlipper.removeViewAt(0);
        }
    }

    /**
     * Prepares the chart for the new type, swaps it into the flipper only when the second argument
     * is true, sets viewType, then sends that view's queries. onCheckedChanged and the popup pass
     * true when moving between the trend and K-line families, because each family reuses one view
     * instance that is already shown.
     */
    private void changeViewType(int viewType, boolean refreshData) {
        switch (viewType) {
            case 2:
                if (trendLineView == null) {
                    trendLineView = new PbLandScapeTrendLineView(activity, true, true);
                }
                if(PbDataTools.isGroup110OrQQHQMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
                    trendLineView.setDisplayModes(false, false);
                }else{
                    trendLineView.setDisplayModes(false, true);
                }
                trendLineView.setStockData(stockRecord, optionRecord);
                // The swap, and with it the viewType change, happens before the queries, so their
                // replies are handled for the new type.
                if (refreshData) {
                    switchChartView(viewType, trendLineView);
                }
                this.viewType = 2;
                // Same queries as requestData for viewType 2: trend, ticks and the linked record's
                // trend.
                queryTrendData();
                queryTickData();
                queryOptionTrend();
                break;
            case 3:
                if (kLineView == null) {
                    kLineView = new PbLandScapeKLineView(activity, true, true);
                }
                // The shared K-line lists are reset and the view redrawn before the new history is
                // requested, so bars of the previous type are not mixed with the new ones.
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                if (refreshData) {
                    switchChartView(viewType, kLineView);
                }
                kLineView.setPeriodType(1);
                this.viewType = 3;
                // queryKLine also resets dataFlags, so pushes are held back until this type's
                // history is in.
                queryKLine(0);
                break;
            case 4:
                if (kLineView == null) {
                    kLineView = new PbLandScapeKLineView(activity, true, true);
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                if (refreshData) {
                    switchChartView(viewType, kLineView);
                }
                kLineView.setPeriodType(2);
                this.viewType = 4;
                queryKLine(5);
                break;
            case 5:
                if (kLineView == null) {
                    kLineView = new PbLandScapeKLineView(activity, true, true);
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                if (refreshData) {
                    switchChartView(viewType, kLineView);
                }
                kLineView.setPeriodType(3);
                this.viewType = 5;
                queryKLine(6);
                break;

            case 6:
                if (kLineView == null) {
                    kLineView = new PbLandScapeKLineView(activity, true, true);
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                if (refreshData) {
                    switchChartView(viewType, kLineView);
                }
                kLineView.setPeriodType(7);
                this.viewType = 6;
                queryKLine(1);
                // Views 6 and 7 share history type 1. They differ in period type and in how the
                // trend reply is turned into bars.
                PbLog.e("onChangeView========", "VIEW_KLINE_1M");
                break;
            case 7:
                if (kLineView == null) {
                    kLineView = new PbLandScapeKLineView(activity, true, true);
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                if (refreshData) {
                    switchChartView(viewType, kLineView);
                }
                kLineView.setPeriodType(8);
                this.viewType = 7;
                queryKLine(1);
                PbLog.e("onChangeView========", "VIEW_KLINE_3M");
                break;
            case 8:
                if (kLineView == null) {
                    kLineView = new PbLandScapeKLineView(activity, true, true);
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                if (refreshData) {
                    switchChartView(viewType, kLineView);
                }
                resetKLineData();
                kLineView.setPeriodType(4);
                this.viewType = 8;
                // Views 8, 9 and 10 share history type 2.
                queryKLine(2);
                PbLog.e("onChangeView========", "VIEW_KLINE_5M");
                break;
            case 9:
                if (kLineView == null) {
                    kLineView = new PbLandScapeKLineView(activity, true, true);
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                if (refreshData) {
                    switchChartView(viewType, kLineView);
                }
                kLineView.setPeriodType(6);
                this.viewType = 9;
                queryKLine(2);
                PbLog.e("onChangeView========", "VIEW_KLINE_15M");
                break;
            case 10:
                if (kLineView == null) {
                    kLineView = new PbLandScapeKLineView(activity, true, true);
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                if (refreshData) {
                    switchChartView(viewType, kLineView);
                }
                kLineView.setPeriodType(9);
                this.viewType = 10;
                queryKLine(2);
                PbLog.e("onChangeView========", "VIEW_KLINE_30M");
                break;
            case 11:
                if (kLineView == null) {
                    kLineView = new PbLandScapeKLineView(activity, true, true);
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                if (refreshData) {
                    switchChartView(viewType, kLineView);
                }
                kLineView.setPeriodType(5);
                this.viewType = 11;
                // Views 11, 12 and 13 share history type 3.
                queryKLine(3);
                break;
            case 12:
                if (kLineView == null) {
                    kLineView = new PbLandScapeKLineView(activity, true, true);
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                if (refreshData) {
                    switchChartView(viewType, kLineView);
                }
                kLineView.setPeriodType(11);
                this.viewType = 12;
                queryKLine(3);
                break;
            case 13:
                if (kLineView == null) {
                    kLineView = new PbLandScapeKLineView(activity, true, true);
                }
                resetKLineData();
                kLineView.setStockRecord(stockRecord);
                if (refreshData) {
                    switchChartView(viewType, kLineView);
                }
                kLineView.setPeriodType(10);
                this.viewType = 13;
                queryKLine(3);
                break;
            case 14:
                if (kLineView == null) {
                    kLineView = new PbLandScapeKLineView(activity, true, true);
                }
                resetKLineData();
                // viewType 14 charts optionRecord and requests its history with queryOptionKLine.
                // The reply arrives on slot 2 like the others.
                kLineView.setStockRecord(optionRecord);
                if (refreshData) {
                    switchChartView(viewType, kLineView);
                }
                kLineView.setPeriodType(1);
                this.viewType = 14;
                queryOptionKLine(0);
                break;
            case 20:
                if (trendLineView == null) {
                    trendLineView = new PbLandScapeTrendLineView(activity, true, false);
                }
                trendLineView.setDisplayModes(true, false);
                trendLineView.setStockData(stockRecord, optionRecord);
                if (refreshData) {
                    switchChartView(viewType, trendLineView);
                }
                this.viewType = 20;
                // Only trend and ticks are requested. The trend reply then starts the chain of
                // earlier sessions.
                queryTrendData();
                queryTickData();
                break;
            default:
                break;
        }
    }

    /**
     * Requests history of stockRecord ending at the first bar held by the view, so older bars can
     * be prepended when scrolling reaches the data start. The reply arrives on slot 6. Field 9 is
     * 200, as in queryKLine.
     */
    private void requestPrevKLine(int queryType) {
        PbKLineRecord firstRecord;
        firstRecord = kLineView.getFirstKLine();
        // With no bars there is no anchor, so nothing is requested and isLoadingHistory keeps its
        // value.
        if (firstRecord != null) {
            PbJSONObject jData = new PbJSONObject();
            int endDate = firstRecord.date;
            int endTime = firstRecord.time;
            int cycleType = kLineView.getPeriodType();
            jData.put("5", "0", false);
            jData.put("6", "0", false);
            // Period types 1, 2 and 3 send only the date in field 7; the others also send the
            // bar's time in field 8.
            if (cycleType != 1 && cycleType != 2 && cycleType != 3) {
                jData.put("7", PbSTD.IntToString(endDate), false);
                jData.put("8", PbSTD.IntToString(endTime), false);
            } else {
                jData.put("7", PbSTD.IntToString(endDate), false);
            }
            jData.put("9", PbSTD.IntToString(200), false);
            jData.put("10", "0", false);
            String request = jData.toJSONString();
            try {
                if (moduleObject.mModuleObj != null) {
                    requestIds[6] = ((PbHQService) moduleObject.mModuleObj).HQQueryHistory(moduleId, reservId, stockRecord.MarketID, stockRecord.ContractID, queryType, request);
                    // isLoadingHistory stops further scroll requests until the reply clears it.
                    kLineView.isLoadingHistory = true;
                }
            } catch (NullPointerException e) {
                // A NullPointerException thrown by the service call clears the flag, so the next
                // scroll can try again.
                e.printStackTrace();
                kLineView.isLoadingHistory = false;
            }
        }
    }

    /**
     * Same request for optionRecord, used by viewType 14, with the reply on slot 7.
     */
    private void requestPrevOptionKLine(int queryType) {
        PbKLineRecord firstRecord;
        firstRecord = kLineView.getFirstKLine();
        if (firstRecord != null) {
            PbJSONObject jData = new PbJSONObject();
            int endDate = firstRecord.date;
            int endTime = firstRecord.time;
            int cycleType = kLineView.getPeriodType();
            jData.put("5", "0", false);
            jData.put("6", "0", false);
            if (cycleType != 1 && cycleType != 2 && cycleType != 3) {
                jData.put("7", PbSTD.IntToString(endDate), false);
                jData.put("8", PbSTD.IntToString(endTime), false);
            } else {
                jData.put("7", PbSTD.IntToString(endDate), false);
            }
            jData.put("9", PbSTD.IntToString(200), false);
            jData.put("10", "0", false);
            String request = jData.toJSONString();
            try {
                if (moduleObject.mModuleObj != null) {
                    requestIds[7] = ((PbHQService) moduleObject.mModuleObj).HQQueryHistory(moduleId, reservId, optionRecord.MarketID, optionRecord.ContractID, queryType, request);
                    kLineView.isLoadingHistory = true;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                kLineView.isLoadingHistory = false;
            }
        }
    }

    private void queryKLine(int queryType) {
        // Resets dataFlags because a new history request starts the two-step load again. Fields 7
        // and 8 are 0 here, where the paging request sends an anchor date and time.
        dataFlags = 0;
        PbJSONObject jData = new PbJSONObject();
        jData.put("5", "0", false);
        jData.put("6", "0", false);
        jData.put("7", "0", false);
        jData.put("8", "0", false);
        jData.put("9", PbSTD.IntToString(200), false);
        jData.put("10", "0", false);
        String request = jData.toJSONString();
        if (moduleObject.mModuleObj != null) {
            requestIds[2] = ((PbHQService) moduleObject.mModuleObj).HQQueryHistory(moduleId, reservId, stockRecord.MarketID, stockRecord.ContractID, queryType, request);
        }
    }

    private void queryOptionKLine(int queryType) {

        // Unlike queryKLine, dataFlags is left as it is; viewType 14 draws without waiting for the
        // flags.
        PbJSONObject jData = new PbJSONObject();
        jData.put("5", "0", false);
        jData.put("6", "0", false);
        jData.put("7", "0", false);
        jData.put("8", "0", false);
        jData.put("9", PbSTD.IntToString(200), false);
        jData.put("10", "0", false);
        String request = jData.toJSONString();
        if (moduleObject.mModuleObj != null) {
            requestIds[2] = ((PbHQService) moduleObject.mModuleObj).HQQueryHistory(moduleId, reservId, optionRecord.MarketID, optionRecord.ContractID, queryType, request);
        }
    }

    private void queryTickData() {
        PbJSONObject jData = new PbJSONObject();
        jData.put("4", "-1", false);
        jData.put("5", "2000", false);
        jData.put("6", "1", false);
        String request = jData.toJSONString();
        if (moduleObject.mModuleObj != null) {
            // Tick records for stockRecord, kept in slot 3. The reply replaces dealRecords.
            requestIds[3] = ((PbHQService) moduleObject.mModuleObj).HQQueryTick(moduleId, reservId, stockRecord.MarketID, stockRecord.ContractID, request);
        }
    }

    private void queryTrendData() {
        // Fields 4 and 5 are both 0 here; queryFiveDayTrend uses the same fields to ask for an
        // earlier session.
        PbJSONObject jData = new PbJSONObject();
        jData.put("4", "0", false);
        jData.put("5", "0", false);
        String request = jData.toJSONString();
        if (moduleObject.mModuleObj != null) {
            requestIds[0] = ((PbHQService) moduleObject.mModuleObj).HQQueryTrend(moduleId, reservId, stockRecord.MarketID, stockRecord.ContractID, request);
        }
    }

    /**
     * Asks for the session before the last list held: field 4 carries the date of that list's
     * first record and field 5 is 1. With no lists, or an empty last list, nothing is sent, which
     * ends the chain.
     */
    private void queryFiveDayTrend() {
        PbJSONObject jData = new PbJSONObject();
        int size = fiveDayTrendData.size();
        boolean success = false;
        if (size > 0) {
            ArrayList<PbTrendRecord> trendRecords = fiveDayTrendData.get(size - 1);
            if (trendRecords != null && trendRecords.size() > 0) {
                jData.put("4", PbSTD.IntToString(trendRecords.get(0).date), false);
                jData.put("5", "1", false);
                success = true;
            }
        }
        if (success) {
            String request = jData.toJSONString();
            if (moduleObject.mModuleObj != null) {
                requestIds[5] = ((PbHQService) moduleObject.mModuleObj).HQQueryTrend(moduleId, reservId, stockRecord.MarketID, stockRecord.ContractID, request);
            }
        }
    }

    private void queryOptionTrend() {
        PbJSONObject jData = new PbJSONObject();
        jData.put("4", "0", false);
        jData.put("5", "0", false);
        String request = jData.toJSONString();
        // Uses the market and code from stockRecord.OptionRecord and is skipped when the contract
        // has none.
        if (moduleObject.mModuleObj != null && stockRecord.OptionRecord!= null) {
            requestIds[4] = ((PbHQService) moduleObject.mModuleObj).HQQueryTrend(moduleId, reservId, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, request);
        }
    }

    @Override
    public void onClick(View v)
    {
        int vId = v.getId();
        // The period button opens the list of minute periods.
        if(vId == R.id.rb_one_minute_kline){
            showPeriodPopup(periodButton);
        }else  if (vId== R.id.img_pb_big_view_close){
            Intent intent = new Intent();
            intent.putExtra("viewtype", viewType);
            activity.setResult(1, intent);
            activity.finish();
        } else if (vId == R.id.tv_landscape_add_delete_mystock) {
            // Deleting first finds the self-stock entry with the same contract ID, compared
            // case-insensitively, and the same market ID.
            if (inSelfStock == true) {
                int count = PbSelfStockManager.getInstance().getSelfStockNum();
                int select_index = -1;
                PbCodeInfo codeInfo = null;
                for (int i = 0; i < count; i++) {
                    codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                    if (codeInfo != null && stockRecord.ContractID.equalsIgnoreCase(codeInfo.ContractID) && stockRecord.MarketID == codeInfo.MarketID) {
                        select_index = i;
                        break;
                    }
                }
                codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(select_index);
                int result = PbSelfStockManager.getInstance().delSelfStock(moduleId, reservId, "3", codeInfo);
                // A non-negative result counts as success and switches the button to its add
                // state.
                if (result >= 0) {
                    inSelfStock = false;
                    addDeleteView.setBackgroundResource(R.drawable.pb_hq_detail_landscape_add_self);
                    Toast.makeText(activity, "该自选已删除！", Toast.LENGTH_LONG).show();
                }
            } else {
                // Adding builds a one-element list from the record's market, contract, group
                // offset, name and group flag.
                PbCodeInfo info = new PbCodeInfo(stockRecord.MarketID, stockRecord.ContractID, stockRecord.GroupOffset,
                        stockRecord.ContractName, stockRecord.GroupFlag);
                ArrayList<PbCodeInfo> cListInfo = new ArrayList<PbCodeInfo>(1);
                cListInfo.add(info);
                int result = PbSelfStockManager.getInstance().addSelfStock(moduleId, reservId, "3", cListInfo);
                // Results −1 and −2 each show their own message; other negative results show
                // nothing.
                if (result >= 0) {
                    inSelfStock = true;
                    addDeleteView.setBackgroundResource(R.drawable.pb_hq_detail_landscape_delete_self);

                    Toast.makeText(activity, "已添加到自选！", Toast.LENGTH_LONG).show();

                } else if (result == -1) {
                    Toast.makeText(activity, "自选已存在！", Toast.LENGTH_LONG).show();
                } else if (result == -2) {
                    Toast.makeText(activity, "自选超过最大限制！", Toast.LENGTH_LONG).show();
                }
            }
        } else if (vId == R.id.tv_landscape_trade) {
            // When the cloud token is missing and registration is required, the register page
            // opens instead of the trade dialog.
            if (PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                PbRegisterManager.getInstance().openRegisterPage(false);
            } else {
                PbQuickTradeManager.getInstance().showTradeDialog(true, stockRecord, 802301);
            }
        }
    }

    /**
     * Builds a new popup on each tap, listing periodLabels. The choice comes back through
     * popCallBack.
     */
    private void showPeriodPopup(View anchoredView){
        morePopWindow = new PbMoreKLinePopWindow(activity, anchoredView, false);

        popAdapter = new PbKLinePopWindowAdapter(activity, periodLabels);
        morePopWindow.setAdapter(popAdapter);
        morePopWindow.setCallBack(popCallBack);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each branch resets the period button text, switches the chart, and refreshes the title,
        // which follows viewType because viewType 14 shows optionRecord.
        if (checkedId == R.id.rb_fenshi) {
            periodButton.setText("分钟");
            // Going from viewType 20 to 2 keeps the same trend view, so no swap is needed. From a
            // K-line view, the trend view is swapped in.
            if(viewType != 20){
                changeViewType(2, true);
            }else{
                changeViewType(2, false);
            }
            updateTitleInfo();
        } else if (checkedId == R.id.rb_fiveday) {
            periodButton.setText("分钟");
            if(viewType == 2){
                changeViewType(20, false);
            }else{
                changeViewType(20, true);
            }
            updateTitleInfo();
        } else if (checkedId == R.id.rb_ri_kline) {
            periodButton.setText("分钟");
            // From a trend view, the K-line view must be swapped in; between K-line types the
            // shared view stays and only its data changes.
            if(viewType == 2 || viewType == 20 ){
                changeViewType(3, true);
            }else{
                changeViewType(3, false);
            }
            updateTitleInfo();
        } else if (checkedId == R.id.rb_week_kline) {
            periodButton.setText("分钟");
            if(viewType == 2 || viewType == 20 ){
                changeViewType(4, true);
            }else{
                changeViewType(4, false);
            }
            updateTitleInfo();
        } else if (checkedId == R.id.rb_month_kline) {
            periodButton.setText("分钟");
            if(viewType == 2 || viewType == 20 ){
                changeViewType(5, true);
            }else{
                changeViewType(5, false);
            }
            updateTitleInfo();
        } else if (checkedId == R.id.rb_land_biaodi) {
            periodButton.setText("分钟");
            if(viewType == 2 || viewType == 20 ){
                changeViewType(14, true);
            }else{
                changeViewType(14, false);
            }
            updateTitleInfo();
        }
    }

    /**
     * The index maps through periodValues. A swap is needed only when coming from a trend view,
     * since all K-line types share kLineView.
     */
    PbMoreKLinePopWindow.PopWindowCallBack popCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {

        @Override
        public void onItemSelected(int index) {
            periodButton.setText(periodLabels[index]);
            if (viewType != 1 && viewType != 2 && viewType != 20) {
                changeViewType(periodValues[index], false);
            } else {
                changeViewType(periodValues[index], true);
            }
        }
    };


    /**
     * Used by viewType 6. Each trend record from index 1 with a positive low becomes one bar on
     * dayKLineData, with its time multiplied by 100 to match the bars' time scale, so 935 becomes
     * 93500.
     */
    private void appendTrendToDayKLine(){

        int size = trendSnapshot.size();
        if(size>0) {
            int kcount = dayKLineData.size();
            if (kcount > 0) {
                PbTrendRecord trend = trendSnapshot.get(0);
                PbKLineRecord klineRecord = dayKLineData.get(kcount - 1);
                // If the last history bar is at or after the first trend record, the history
                // already covers the session. In that case only the trailing bars with the trend's
                // date are counted into klineCount, and nothing is appended.
                if (klineRecord.date > trend.date ||
                        (klineRecord.date == trend.date && klineRecord.time >= trend.time * 100)) {
                    klineCount = 0;
                    // For example, three bars at the end of the list with that date give a
                    // klineCount of 3, which the push updater then treats as the bars already
                    // built.
                    for (int k = kcount - 1; k >= 0 && dayKLineData.get(k).date == trend.date; k--) {
                        klineCount++;
                    }
                    return;
                }
            }

            // klineCount restarts here and counts each bar appended, so pushes know how many
            // session bars exist.
            klineCount = 0;
            for (int i = 1; i < size; i++) {
                PbTrendRecord trend = trendSnapshot.get(i);
                PbKLineRecord kLineInfo = new PbKLineRecord();
                kLineInfo.open = trend.open;
                kLineInfo.date = trend.date;
                kLineInfo.time = trend.time * 100;
                kLineInfo.high = trend.high;
                kLineInfo.low = trend.low;
                kLineInfo.close = trend.now;
                kLineInfo.ccl = trend.ccl;
                kLineInfo.volume = (long) trend.volume;
                kLineInfo.amount = (long) trend.amount;

                // Records with a zero low produce no bar and are not counted.
                if(kLineInfo.low>0)
                {

                    // At 800 bars the oldest is dropped before each append, so the list does not
                    // grow past 800 here.
                    if(dayKLineData.size()>=800)
                    {
                        dayKLineData.remove(0);
                    }
                    dayKLineData.add(kLineInfo);
                    klineCount++;
                }
            }
        }

    }
    /**
     * Used by viewType 8. Groups trend records from index 1 into blocks of five and appends one
     * bar per block to dayKLineData, with the same coverage check as the daily version.
     */
    private void appendTrendTo5MinKLine()
    {
        int size = trendSnapshot.size();
        if(size>0)
        {
            int kcount = dayKLineData.size();
            if(kcount>0)
            {
                PbTrendRecord trend = trendSnapshot.get(0);
                PbKLineRecord klineRecord = dayKLineData.get(kcount-1);
                if(klineRecord.date>trend.date ||
                        (klineRecord.date==trend.date&&klineRecord.time>=trend.time*100))
                {
                    // Here the early return leaves klineCount unchanged.
                    return;
                }
            }


            klineCount = 0;
            // Example: 13 records give count (13−1)/5 = 2 full blocks, indices 1–5 and 6–10, and
            // extra 2 for a partial block of indices 11 and 12.
            int count = (size-1)/5;
            int extra = (size-1)%5;
            for(int i=0; i<count;i++)
            {
                PbKLineRecord kLineInfo = new PbKLineRecord();
                kLineInfo.open = trendSnapshot.get(i * 5 + 1).open;
                // A full block takes its date and time from its last record and its open from its
                // first.
                kLineInfo.date = trendSnapshot.get(i*5+5).date;
                kLineInfo.time = trendSnapshot.get(i*5+5).time*100;
                kLineInfo.high = trendSnapshot.get(i * 5 + 1).high;
                kLineInfo.close = trendSnapshot.get(i * 5 + 1).now;
                kLineInfo.ccl = trendSnapshot.get(i*5+1).ccl;
                kLineInfo.volume = (long) trendSnapshot.get(i * 5 + 1).volume;
                kLineInfo.amount = (long) trendSnapshot.get(i * 5 + 1).amount;
                kLineInfo.low = trendSnapshot.get(i * 5 + 1).low;

                // Within a block, close and ccl take the last positive value, volume and amount
                // are summed, high is the maximum, and low is the smallest positive value.
                for (int j = 1; j < 5; j++) {
                    if (trendSnapshot.get(i * 5 + 1 + j).now > 0) {
                        kLineInfo.close = trendSnapshot.get(i * 5 + 1 + j).now;
                    }
                    if (trendSnapshot.get(i * 5 + 1 + j).ccl > 0) {
                        kLineInfo.ccl = trendSnapshot.get(i * 5 + 1 + j).ccl;
                    }
                    kLineInfo.volume += (long) trendSnapshot.get(i * 5 + 1 + j).volume;
                    kLineInfo.amount += (long) trendSnapshot.get(i * 5 + 1 + j).amount;
                    kLineInfo.high = Math.max(kLineInfo.high, trendSnapshot.get(i * 5 + 1 + j).high);
                    if (trendSnapshot.get(i * 5 + 1 + j).low > 0) {
                        if (kLineInfo.low == 0) {
                            kLineInfo.low = trendSnapshot.get(i * 5 + 1 + j).low;
                        } else {
                            kLineInfo.low = Math.min(kLineInfo.low, trendSnapshot.get(i * 5 + 1 + j).low);
                        }
                    }
                }

                // A block whose low stayed 0 produces no bar.
                if (kLineInfo.low > 0) {

                    if (dayKLineData.size() >= 800) {
                        dayKLineData.remove(0);
                    }
                    dayKLineData.add(kLineInfo);
                    klineCount++;
                }
            }

            // The partial block's time is the end of its slot, from getTimeAfterMinutes((count +
            // 1) * 5). In the example that is 15 after the start, and its date comes from the last
            // record.
            if(extra>0)
            {
                PbKLineRecord kLineInfo = new PbKLineRecord();
                kLineInfo.open = trendSnapshot.get(count * 5 + 1).open;
                kLineInfo.date = trendSnapshot.get(size-1).date;
                if(stockRecord!=null) {
                    kLineInfo.time = PbKDateTools.getTimeAfterMinutes((count + 1) * 5, stockRecord) * 100;
                }else {
                    kLineInfo.time = trendSnapshot.get(size - 1).time * 100;
                }
                kLineInfo.close = trendSnapshot.get(count * 5 + 1).now;
                kLineInfo.ccl = trendSnapshot.get(count*5+1).ccl;
                kLineInfo.high = trendSnapshot.get(count*5+1).high;
                if(trendSnapshot.get(count*5+1).low > 0)
                {
                    kLineInfo.low = trendSnapshot.get(count*5+1).low;
                }
                kLineInfo.volume = (long) trendSnapshot.get(count*5+1).volume;
                kLineInfo.amount = (long) trendSnapshot.get(count*5+1).amount;
                for(int j=1;j<extra;j++)
                {
                    if(trendSnapshot.get(count*5+1+j).now>0)
                    {
                        kLineInfo.close = trendSnapshot.get(count*5+1+j).now;
                    }
                    if(trendSnapshot.get(count*5+1+j).ccl>0)
                    {
                        kLineInfo.ccl = trendSnapshot.get(count*5+1+j).ccl;
                    }
                    kLineInfo.high = Math.max(kLineInfo.high, trendSnapshot.get(count*5+1+j).high);
                    if(kLineInfo.low==0)
                    {
                        kLineInfo.low = trendSnapshot.get(count*5+1+j).low;
                    }
                    else
                    {
                        kLineInfo.low = Math.min(kLineInfo.low, trendSnapshot.get(count*5+1+j).low);
                    }
                    kLineInfo.volume = (long) (kLineInfo.volume + trendSnapshot.get(count*5+1+j).volume);
                    kLineInfo.amount = (long) (kLineInfo.amount + trendSnapshot.get(count*5+1+j).amount);
                }

                if(kLineInfo.low>0)
                {
                    if(dayKLineData.size()>=800)
                    {
                        dayKLineData.remove(0);
                    }
                    dayKLineData.add(kLineInfo);
                    klineCount++;
                }
            }
        }
    }

    /**
     * Used by viewType 11. Same scheme with blocks of 60: for example, 130 records give (130−1)/60
     * = 2 full blocks and a partial block of 9 records.
     */
    private void appendTrendToHourKLine()
    {
        int size = trendSnapshot.size();
        if(size>0)
        {
            int kcount = dayKLineData.size();
            if(kcount>0)
            {
                PbTrendRecord trend = trendSnapshot.get(0);
                PbKLineRecord klineRecord = dayKLineData.get(kcount-1);
                if(klineRecord.date>trend.date ||
                        (klineRecord.date==trend.date&&klineRecord.time>=trend.time*100))
                {
                    return;
                }
            }


            int count = (size-1)/60;
            int extra = (size-1)%60;
            klineCount = 0;
            for(int i=0; i<count;i++)
            {
                PbKLineRecord kLineInfo = new PbKLineRecord();
                kLineInfo.open = trendSnapshot.get(i * 60 + 1).open;
                kLineInfo.date = trendSnapshot.get(i * 60 + 1 + 59).date;
                // A full block's date and time come from its 60th record, at offset 1 + 59.
                kLineInfo.time = trendSnapshot.get(i * 60 + 1 + 59).time * 100;
                kLineInfo.high = trendSnapshot.get(i * 60 + 1).high;
                kLineInfo.close = trendSnapshot.get(i * 60 + 1).now;
                kLineInfo.ccl = trendSnapshot.get(i * 60 + 1).ccl;
                kLineInfo.volume = (long) trendSnapshot.get(i * 60 + 1).volume;
                kLineInfo.amount = (long) trendSnapshot.get(i * 60 + 1).amount;
                kLineInfo.low = trendSnapshot.get(i * 60 + 1).low;

                for (int j = 1; j < 60; j++) {
                    if (trendSnapshot.get(i * 60 + 1 + j).now > 0) {
                        kLineInfo.close = trendSnapshot.get(i * 60 + 1 + j).now;
                    }
                    if (trendSnapshot.get(i * 60 + 1 + j).ccl > 0) {
                        kLineInfo.ccl = trendSnapshot.get(i * 60 + 1 + j).ccl;
                    }
                    kLineInfo.volume += (long) trendSnapshot.get(i * 60 + 1 + j).volume;
                    kLineInfo.amount += (long) trendSnapshot.get(i * 60 + 1 + j).amount;
                    kLineInfo.high = Math.max(kLineInfo.high, trendSnapshot.get(i * 60 + 1 + j).high);
                    if (trendSnapshot.get(i * 60 + 1 + j).low > 0) {
                        if (kLineInfo.low == 0) {
                            kLineInfo.low = trendSnapshot.get(i * 60 + 1 + j).low;
                        } else {
                            kLineInfo.low = Math.min(kLineInfo.low, trendSnapshot.get(i * 60 + 1 + j).low);
                        }
                    }
                }

                if (kLineInfo.low > 0) {

                    if (dayKLineData.size() >= 800) {
                        dayKLineData.remove(0);
                    }
                    dayKLineData.add(kLineInfo);
                    klineCount++;
                }
            }

            if(extra>0)
            {
                PbKLineRecord kLineInfo = new PbKLineRecord();
                kLineInfo.open = trendSnapshot.get(count * 60 + 1).open;
                kLineInfo.date = trendSnapshot.get(size-1).date;
                if (stockRecord != null) {
                    // The partial block's time is the end of its 60-wide slot.
                    kLineInfo.time = PbKDateTools.getTimeAfterMinutes((count + 1) * 60,stockRecord) * 100;
                }else{
                    kLineInfo.time = trendSnapshot.get(size-1).time*100;
                }
                kLineInfo.close = trendSnapshot.get(count * 60 + 1).now;
                kLineInfo.ccl = trendSnapshot.get(count*60+1).ccl;
                kLineInfo.high = trendSnapshot.get(count*60+1).high;
                if(trendSnapshot.get(count*60+1).low > 0)
                {
                    kLineInfo.low = trendSnapshot.get(count*60+1).low;
                }
                kLineInfo.volume = (long) trendSnapshot.get(count*60+1).volume;
                kLineInfo.amount = (long) trendSnapshot.get(count*60+1).amount;
                for(int j=1;j<extra;j++)
                {
                    if(trendSnapshot.get(count*60+1+j).now>0)
                    {
                        kLineInfo.close = trendSnapshot.get(count*60+1+j).now;
                    }
                    if(trendSnapshot.get(count*60+1+j).ccl>0)
                    {
                        kLineInfo.ccl = trendSnapshot.get(count*60+1+j).ccl;
                    }
                    kLineInfo.high = Math.max(kLineInfo.high, trendSnapshot.get(count*60+1+j).high);
                    if(kLineInfo.low==0)
                    {
                        kLineInfo.low = trendSnapshot.get(count*60+1+j).low;
                    }
                    else
                    {
                        kLineInfo.low = Math.min(kLineInfo.low, trendSnapshot.get(count*60+1+j).low);
                    }
                    kLineInfo.volume = (long) (kLineInfo.volume + trendSnapshot.get(count*60+1+j).volume);
                    kLineInfo.amount = (long) (kLineInfo.amount + trendSnapshot.get(count*60+1+j).amount);
                }

                if(kLineInfo.low>0)
                {
                    if(dayKLineData.size()>=800)
                    {
                        dayKLineData.remove(0);
                    }
                    dayKLineData.add(kLineInfo);
                    klineCount++;
                }
            }
        }
    }
    /**
     * Same grouping with a block size of minutes, writing to tempKLineData, which is cleared
     * first. buildPeriodKLines later appends these bars to minuteKLineData. Blocks start at index
     * 1 and take their date and time from their last record.
     */
    private void buildNMinuteKLines(int minutes)
    {

        int size = trendSnapshot.size();
        tempKLineData.clear();
        if(size>0) {
            // Example with minutes 15 and 40 records: (40−1)/15 = 2 full blocks and 9 records in a
            // partial block.
            int count = (size - 1) / minutes;
            int extra = (size - 1) % minutes;
            klineCount = 0;
            for (int i = 0; i < count; i++) {
                PbKLineRecord kLineInfo = new PbKLineRecord();
                kLineInfo.open = trendSnapshot.get(i * minutes + 1).open;
                kLineInfo.date = trendSnapshot.get(i * minutes + minutes).date;
                kLineInfo.time = trendSnapshot.get(i * minutes + minutes).time * 100;
                kLineInfo.high = trendSnapshot.get(i * minutes + 1).high;
                kLineInfo.close = trendSnapshot.get(i * minutes + 1).now;
                kLineInfo.ccl = trendSnapshot.get(i * minutes + 1).ccl;
                kLineInfo.volume = (long) trendSnapshot.get(i * minutes + 1).volume;
                kLineInfo.amount = (long) trendSnapshot.get(i * minutes + 1).amount;
                kLineInfo.low = trendSnapshot.get(i * minutes + 1).low;

                for (int j = 1; j < minutes; j++) {
                    if (trendSnapshot.get(i * minutes + 1 + j).now > 0) {
                        kLineInfo.close = trendSnapshot.get(i * minutes + 1 + j).now;
                    }
                    if (trendSnapshot.get(i * minutes + 1 + j).ccl > 0) {
                        kLineInfo.ccl = trendSnapshot.get(i * minutes + 1 + j).ccl;
                    }
                    kLineInfo.volume += (long) trendSnapshot.get(i * minutes + 1 + j).volume;
                    kLineInfo.amount += (long) trendSnapshot.get(i * minutes + 1 + j).amount;
                    kLineInfo.high = Math.max(kLineInfo.high, trendSnapshot.get(i * minutes + 1 + j).high);
                    if (trendSnapshot.get(i * minutes + 1 + j).low > 0) {
                        if (kLineInfo.low == 0) {
                            kLineInfo.low = trendSnapshot.get(i * minutes + 1 + j).low;
                        } else {
                            kLineInfo.low = Math.min(kLineInfo.low, trendSnapshot.get(i * minutes + 1 + j).low);
                        }
                    }
                }

                if (kLineInfo.low > 0) {

                    // tempKLineData is capped at 800 like the other bar lists.
                    if (tempKLineData.size() >= 800) {
                        tempKLineData.remove(0);
                    }
                    tempKLineData.add(kLineInfo);
                    klineCount++;
                }
            }

            if (extra > 0) {
                PbKLineRecord kLineInfo = new PbKLineRecord();
                kLineInfo.open = trendSnapshot.get(count * minutes + 1).open;
                kLineInfo.date = trendSnapshot.get(size - 1).date;
                if (stockRecord != null) {
                    kLineInfo.time = PbKDateTools.getTimeAfterMinutes((count + 1) * minutes, stockRecord) * 100;
                } else {
                    kLineInfo.time = trendSnapshot.get(size - 1).time * 100;
                }
                kLineInfo.close = trendSnapshot.get(count * minutes + 1).now;
                kLineInfo.ccl = trendSnapshot.get(count * minutes + 1).ccl;
                kLineInfo.high = trendSnapshot.get(count * minutes + 1).high;
                if (trendSnapshot.get(count * minutes + 1).low > 0) {
                    kLineInfo.low = trendSnapshot.get(count * minutes + 1).low;
                }
                kLineInfo.volume = (long) trendSnapshot.get(count * minutes + 1).volume;
                kLineInfo.amount = (long) trendSnapshot.get(count * minutes + 1).amount;
                for (int j = 1; j < extra; j++) {
                    if (trendSnapshot.get(count * minutes + 1 + j).now > 0) {
                        kLineInfo.close = trendSnapshot.get(count * minutes + 1 + j).now;
                    }
                    if (trendSnapshot.get(count * minutes + 1 + j).ccl > 0) {
                        kLineInfo.ccl = trendSnapshot.get(count * minutes + 1 + j).ccl;
                    }
                    kLineInfo.high = Math.max(kLineInfo.high, trendSnapshot.get(count * minutes + 1 + j).high);
                    if (kLineInfo.low == 0) {
                        kLineInfo.low = trendSnapshot.get(count * minutes + 1 + j).low;
                    } else {
                        kLineInfo.low = Math.min(kLineInfo.low, trendSnapshot.get(count * minutes + 1 + j).low);
                    }
                    kLineInfo.volume = (long) (kLineInfo.volume + trendSnapshot.get(count * minutes + 1 + j).volume);
                    kLineInfo.amount = (long) (kLineInfo.amount + trendSnapshot.get(count * minutes + 1 + j).amount);
                }

                if (kLineInfo.low > 0) {
                    if (tempKLineData.size() >= 800) {
                        tempKLineData.remove(0);
                    }
                    tempKLineData.add(kLineInfo);
                    klineCount++;
                }
            }
        }
    }

    /**
     * Rebuilds minuteKLineData from dayKLineData by merging runs of consecutive records while
     * isInTradingSession accepts the pair and the run is below its limit. It then appends today's
     * bars from tempKLineData unless the merged history already reaches the session's first trend
     * record. The argument matches the view's K-line period type.
     */
    private void buildPeriodKLines(int period)
    {

        int size = dayKLineData.size();
        minuteKLineData.clear();
        if(size>0) {
            // Merge limit by period type: 10→4, 8→3, 6→3, 11→2, and 6 for the others, including 9.
            int maxperiod = 6;
            if (period == 10) {
                maxperiod = 4;
            } else if (period == 8) {
                maxperiod = 3;
            } else if (period == 6) {
                maxperiod = 3;
            } else if (period == 11) {
                maxperiod = 2;
            }
            // The first bar starts as a copy of the first record with volume, amount and volSell
            // zeroed, so the loop's first pass adds that record's values back exactly once.
            PbKLineRecord klineRecord = new PbKLineRecord();
            klineRecord.Copy(dayKLineData.get(0));
            klineRecord.volume = 0L;
            klineRecord.amount = 0L;
            klineRecord.volSell = 0.0;

            int mergeKLineCount = 0;
            for (int i = 0; i < size; i++) {
                // Example with limit 3 and five records in one session: the first three merge into
                // one bar, the fourth starts a second bar that absorbs the fifth, and the last bar
                // is added when the loop reaches the end.
                if (PbKDateTools.isInTradingSession(klineRecord, dayKLineData.get(i), stockRecord) && mergeKLineCount < maxperiod) {
                    mergeKLineCount++;
                    klineRecord.date = dayKLineData.get(i).date;
                    klineRecord.time = dayKLineData.get(i).time;
                    klineRecord.close = dayKLineData.get(i).close;
                    klineRecord.clearPrice = dayKLineData.get(i).clearPrice;
                    klineRecord.ccl = dayKLineData.get(i).ccl;
                    //更新高低开收及时间
                    klineRecord.high = Math.max(klineRecord.high, dayKLineData.get(i).high);
                    klineRecord.low = Math.min(klineRecord.low, dayKLineData.get(i).low);
                    //更新量、仓
                    klineRecord.volume += dayKLineData.get(i).volume;
                    klineRecord.volSell += dayKLineData.get(i).volSell;
                    klineRecord.amount += dayKLineData.get(i).amount;
                    klineRecord.raiseNum = dayKLineData.get(i).raiseNum;
                    klineRecord.fallNum = dayKLineData.get(i).fallNum;
                } else {
                    minuteKLineData.add(klineRecord);
                    // The next bar starts from the record itself and its run count restarts at 1.
                    klineRecord = dayKLineData.get(i);
                    mergeKLineCount = 1; //更新下周期计数
                }

                //需更新最后一根K线数据
                if (i >= size - 1) {
                    minuteKLineData.add(klineRecord);
                }

            }
        }
            // If the merged history already reaches the first trend record's time, today's bars
            // would duplicate it and are not appended. With no trend snapshot, nothing is appended
            // either.
            int nKLineNum = minuteKLineData.size();
            if (nKLineNum > 0) {
                if(trendSnapshot==null || trendSnapshot.size()<=0)
                {
                    return;
                }

                PbTrendRecord trend = trendSnapshot.get(0);
                PbKLineRecord klineRecord = minuteKLineData.get(nKLineNum - 1);
                if (klineRecord.date > trend.date ||
                        (klineRecord.date == trend.date && klineRecord.time >= trend.time * 100)) {
                    return;
                }
            }

            // Today's bars are appended in order, and the oldest is dropped whenever the list
            // holds 800.
            for (int i = 0; i < tempKLineData.size(); i++) {
                if (minuteKLineData.size() >= 800) {
                    minuteKLineData.remove(0);
                }
                minuteKLineData.add(tempKLineData.get(i));
            }


    }
    /**
     * Applies the current quote to the last daily bar. A later trade date starts a new bar from
     * the day's totals, the same date overwrites the last bar, and an earlier date is ignored.
     * Returns early on a non-push call, a null record, or when both the last and open prices are
     * 0.
     */
    public void updateDayKLine(PbStockRecord stockRecord, boolean isPushData, ArrayList<PbKLineRecord> klineRecords)
    {

        if(isPushData == false || stockRecord == null)
            return;

        if(stockRecord.HQRecord == null)
        {
            // Creates an HQRecord so the price checks below do not fail on a record that lacks
            // one.
            stockRecord.HQRecord = new PbHQRecord();
        }
        if(stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0 )
            return;

        int nKLineNum = klineRecords.size();
        // 检查是否为合法的推送数据
        if ( nKLineNum==0 || (stockRecord.HQRecord.nTradeDate >klineRecords.get(nKLineNum - 1).date )) {
            //生成新的K线数据并压入KLine队列尾部

            if (nKLineNum >= 800) {
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                klineRecords.remove(0);
            }

            // A new bar takes the day's cumulative volume, amount, high, low, open, last price and
            // open interest.
            PbKLineRecord kLineInfoNew = new PbKLineRecord();
            kLineInfoNew.date = stockRecord.HQRecord.nTradeDate;
            kLineInfoNew.volume = (long) stockRecord.HQRecord.volume;
            kLineInfoNew.amount = (long) stockRecord.HQRecord.amount;
            kLineInfoNew.high = stockRecord.HQRecord.nHighPrice;
            kLineInfoNew.low = stockRecord.HQRecord.nLowPrice;
            kLineInfoNew.open = stockRecord.HQRecord.nOpenPrice;
            kLineInfoNew.close = stockRecord.HQRecord.nLastPrice;
            kLineInfoNew.ccl = stockRecord.HQRecord.dOpenInterest;
            //压入K线集合
            klineRecords.add(kLineInfoNew);
        }else{

            if(stockRecord.HQRecord.nTradeDate==klineRecords.get(nKLineNum-1).date)
            {
                PbKLineRecord curRec = klineRecords.get(nKLineNum-1);
                // Volume and amount are assigned rather than added, because the quote carries the
                // day's totals.
                curRec.volume=(long) stockRecord.HQRecord.volume;
                curRec.amount=(long) stockRecord.HQRecord.amount;
                curRec.ccl = stockRecord.HQRecord.dOpenInterest;

                // A high or low of 0 is treated as absent and keeps the bar's previous value.
                if(stockRecord.HQRecord.nHighPrice!=0)
                {
                    curRec.high = stockRecord.HQRecord.nHighPrice;
                }
                if(stockRecord.HQRecord.nLowPrice!=0)
                {
                    curRec.low = stockRecord.HQRecord.nLowPrice;
                }
                curRec.close = stockRecord.HQRecord.nLastPrice;
            }
        }
    }
    /**
     * Rebuilds weekKLineData from dayKLineData, grouping records that isSameDay treats as one
     * period. A bar is closed on a weekday-5 record, when the next record falls outside its group,
     * or at the last record.
     */
    private void buildWeekKLines(){
        int nKLineNum = this.dayKLineData.size();
        PbKLineRecord klineRecord = null;
        this.weekKLineData.clear();
        for(int i = 0; i < nKLineNum; i++){
            PbKLineRecord prevRecord = this.dayKLineData.get(i);
            PbKLineRecord dayKLineRecord;
            // When the daily list is full at 800, leading records in the same group as the record
            // after them are skipped, so a group cut off by the cap does not form a bar.
            if(i==0 && nKLineNum==800)
            {
                dayKLineRecord = this.dayKLineData.get(i+1);
                // 跳过与后一根同周的开头数据
                while(PbKDateTools.isSameDay(prevRecord.date, dayKLineRecord.date)&& i<nKLineNum-1)
                {
                    prevRecord = this.dayKLineData.get(i);
                    dayKLineRecord = this.dayKLineData.get(++i);
                }
            }
            else
            {
                dayKLineRecord = prevRecord;
            }

            // A new bar is started from the current record when there is none yet or the record
            // falls outside the open bar's group.
            if(klineRecord==null || PbKDateTools.isSameDay(dayKLineRecord.date, klineRecord.date)==false)
            {
                klineRecord = new PbKLineRecord();
                klineRecord.open = dayKLineRecord.open;
                klineRecord.date = dayKLineRecord.date;
                klineRecord.high = dayKLineRecord.high;
                klineRecord.low = dayKLineRecord.low;
                klineRecord.close = dayKLineRecord.close;
                klineRecord.volume = dayKLineRecord.volume;
                klineRecord.amount = dayKLineRecord.amount;
            }


            int nDayWeek = PbKDateTools.getWeekday(dayKLineRecord.date);

            // A weekday-5 record closes the bar. It is merged in if the bar began on an earlier
            // day, or taken as it is if the bar was just started from it.
            if(nDayWeek==5)
            {
                int klineWeekDay = PbKDateTools.getWeekday(klineRecord.date);
                if(klineWeekDay != 5)
                {
                    klineRecord.volume += dayKLineRecord.volume;
                    klineRecord.amount += dayKLineRecord.amount;
                    klineRecord.date = dayKLineRecord.date;
                    klineRecord.close = dayKLineRecord.close;
                    if(klineRecord.high < dayKLineRecord.high){ klineRecord.high = dayKLineRecord.high; }
                    if(klineRecord.low > dayKLineRecord.low){ klineRecord.low = dayKLineRecord.low; }
                    //压入K线集合
                    this.weekKLineData.add(klineRecord);
                }
                else
                {
                    klineRecord.open = dayKLineRecord.open;
                    klineRecord.date = dayKLineRecord.date;
                    klineRecord.high = dayKLineRecord.high;
                    klineRecord.low = dayKLineRecord.low;
                    klineRecord.volume = dayKLineRecord.volume;
                    klineRecord.amount = dayKLineRecord.amount;
                    klineRecord.close = dayKLineRecord.close;
                    //压入K线集合
                    this.weekKLineData.add(klineRecord);
                }
            }
            else
            {
                // Volume and amount are added only when the previous record is in the same group,
                // so a record that just started the bar is not counted twice.
                if(i != 0)
                {
                    PbKLineRecord dayKLineRecord2 = this.dayKLineData.get(i-1);
                    //判断是不是同一周
                    if(PbKDateTools.isSameDay(dayKLineRecord.date, dayKLineRecord2.date))
                    {
                        klineRecord.volume += dayKLineRecord.volume;
                        klineRecord.amount += dayKLineRecord.amount;
                    }
                }//if
                if(klineRecord.high < dayKLineRecord.high){ klineRecord.high = dayKLineRecord.high; }
                if(klineRecord.low > dayKLineRecord.low){ klineRecord.low = dayKLineRecord.low; }
                // The bar is pushed when the next record starts a new group, or at the end of the
                // list.
                if(i < nKLineNum-1)
                {
                    PbKLineRecord dayKLineRecord2 = this.dayKLineData.get(i+1);
                    //判断是不是同一周，如果不是，那么压入K线集合
                    if( PbKDateTools.isSameDay(dayKLineRecord.date, dayKLineRecord2.date)==false)
                    {
                        klineRecord.date = dayKLineRecord.date;
                        klineRecord.close = dayKLineRecord.close;
                        //压入K线集合
                        this.weekKLineData.add(klineRecord);
                    }
                }
                else
                {
                    klineRecord.date = dayKLineRecord.date;
                    klineRecord.close = dayKLineRecord.close;
                    //压入K线集合
                    this.weekKLineData.add(klineRecord);
                }
            }

        }//for
    }
    /**
     * On the same week, currentCJ and its traded value are added to volume and amount. High and
     * low only widen, and low ignores zero.
     */
    public void updateWeekKLine(PbStockRecord stockRecord, boolean isPushData, ArrayList<PbKLineRecord> klineRecords)
    {
        // Returns early on a non-push call or a null record, and when both the last and open
        // prices are 0.
        if(isPushData == false || stockRecord == null)
            return;
        if(stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0 )
            return;
        // A new bar is started when the list is empty, or when the trade date is later and
        // isSameDay places it outside the last bar's period. The new bar takes the day's totals.
        int nKLineNum = klineRecords.size();
        // 检查是否为合法的推送数据
        if ( nKLineNum==0 || (stockRecord.HQRecord.nTradeDate > klineRecords.get(nKLineNum - 1).date &&
                !PbKDateTools.isSameDay(stockRecord.HQRecord.nTradeDate, klineRecords.get(nKLineNum - 1).date))) {
            //生成新的K线数据并压入KLine队列尾部

            if (nKLineNum >= 800) {
                // At 800 bars the oldest is dropped before the new one is added.
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                klineRecords.remove(0);
            }

            PbKLineRecord kLineInfoNew = new PbKLineRecord();
            kLineInfoNew.date = stockRecord.HQRecord.nTradeDate;
            kLineInfoNew.volume = (long) stockRecord.HQRecord.volume;
            kLineInfoNew.amount = (long) stockRecord.HQRecord.amount;
            kLineInfoNew.high = stockRecord.HQRecord.nHighPrice;
            kLineInfoNew.low = stockRecord.HQRecord.nLowPrice;
            kLineInfoNew.open = stockRecord.HQRecord.nOpenPrice;
            kLineInfoNew.close = stockRecord.HQRecord.nLastPrice;
            kLineInfoNew.ccl = stockRecord.HQRecord.dOpenInterest;
            //压入K线集合
            klineRecords.add(kLineInfoNew);
        }else{

            // Only a date on or after the last bar, within the same period, updates it; other
            // dates leave the list unchanged.
            if(stockRecord.HQRecord.nTradeDate >= klineRecords.get(nKLineNum-1).date && PbKDateTools.isSameDay(stockRecord.HQRecord.nTradeDate, klineRecords.get(nKLineNum - 1).date) == true)
            {
                PbKLineRecord curRec = klineRecords.get(nKLineNum-1);
                curRec.volume += (long) stockRecord.HQRecord.currentCJ;
                // The amount grows by currentCJAveragePrice × currentCJ; for example, 120 × 5 adds
                // 600.
                curRec.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                curRec.ccl = stockRecord.HQRecord.dOpenInterest;

                if(curRec.high < stockRecord.HQRecord.nHighPrice)
                {
                    curRec.high = stockRecord.HQRecord.nHighPrice;
                }
                if (curRec.low > stockRecord.HQRecord.nLowPrice && stockRecord.HQRecord.nLowPrice > 0)
                {
                    curRec.low = stockRecord.HQRecord.nLowPrice;
                }
                curRec.close = stockRecord.HQRecord.nLastPrice;
                // The bar's date moves to the latest trade date, so later pushes compare against
                // it.
                curRec.date = stockRecord.HQRecord.nTradeDate;
            }
        }
    }
    /**
     * Rebuilds monthKLineData from dayKLineData by month, closing a bar on the month's last day
     * (getDay equal to getDaysInMonth), when the next record is in another month, or at the end of
     * the list.
     */
    private void buildMonthKLines(){
        int nKLineNum = this.dayKLineData.size();
        PbKLineRecord klineRecord = null;
        this.monthKLineData.clear();
        for(int i = 0; i < nKLineNum; i++){
            PbKLineRecord prevRecord = this.dayKLineData.get(i);
            PbKLineRecord dayKLineRecord;
            if(i==0 && nKLineNum==800)
            {
                // When the daily list is full at 800, leading records sharing a month with the
                // next record are skipped, as in the weekly version.
                dayKLineRecord = this.dayKLineData.get(i+1);
                // 跳过与后一根同月的开头数据
                while(PbKDateTools.isSameMonth(prevRecord.date, dayKLineRecord.date)&& i<nKLineNum-1)
                {
                    prevRecord = this.dayKLineData.get(i);
                    dayKLineRecord = this.dayKLineData.get(++i);
                }
            }
            else
            {
                dayKLineRecord = prevRecord;
            }

            // A new bar is started from the current record when none is open or the record is in
            // another month.
            if(klineRecord==null || PbKDateTools.isSameMonth(dayKLineRecord.date, klineRecord.date)==false)
            {
                klineRecord = new PbKLineRecord();
                klineRecord.open = dayKLineRecord.open;
                klineRecord.date = dayKLineRecord.date;
                klineRecord.high = dayKLineRecord.high;
                klineRecord.low = dayKLineRecord.low;
                klineRecord.close = dayKLineRecord.close;
                klineRecord.volume = dayKLineRecord.volume;
                klineRecord.amount = dayKLineRecord.amount;
            }

            int date = dayKLineRecord.date;
            int month = PbKDateTools.getMonth(date);
            // On the last day of a month, the bar is pushed unchanged if it was just started from
            // this record; otherwise this record is merged in first.
            if(PbKDateTools.getDay(date) == PbKDateTools.getDaysInMonth(date))
            {
                if(klineRecord.date == dayKLineRecord.date)
                {
                    //压入K线集合
                    this.monthKLineData.add(klineRecord);
                }
                else
                {
                    klineRecord.volume += dayKLineRecord.volume;
                    klineRecord.amount += dayKLineRecord.amount;
                    klineRecord.date = dayKLineRecord.date;
                    klineRecord.close = dayKLineRecord.close;
                    if(klineRecord.high < dayKLineRecord.high){ klineRecord.high = dayKLineRecord.high; }
                    if(klineRecord.low > dayKLineRecord.low){ klineRecord.low = dayKLineRecord.low; }
                    //压入K线集合
                    this.monthKLineData.add(klineRecord);
                }
            }
            else
            {
                if(i != 0 && PbKDateTools.getMonth(this.dayKLineData.get(i-1).date) == month)
                {
                    klineRecord.volume += dayKLineRecord.volume;
                    klineRecord.amount += dayKLineRecord.amount;
                }
                if(klineRecord.high < dayKLineRecord.high){ klineRecord.high = dayKLineRecord.high; }
                if(klineRecord.low > dayKLineRecord.low){ klineRecord.low = dayKLineRecord.low; }
                // Before the last record, a change of month in the next record closes the bar with
                // this record's date and close.
                if(i < nKLineNum-1)
                {
                    //判断是不是同一月，如果不是，那么压入K线集合
                    if(PbKDateTools.getMonth(this.dayKLineData.get(i+1).date) != month)
                    {
                        klineRecord.date = dayKLineRecord.date;
                        klineRecord.close = dayKLineRecord.close;
                        this.monthKLineData.add(klineRecord);
                    }
                    else
                    {
                        klineRecord.volume += dayKLineRecord.volume;
                        long amount = klineRecord.amount;
                        klineRecord.amount = dayKLineRecord.amount + amount;
                    }
                }
                else
                {
                    klineRecord.date = dayKLineRecord.date;
                    klineRecord.close = dayKLineRecord.close;
                    //压入K线集合
                    this.monthKLineData.add(klineRecord);
                }
            }
        }//for
    }

    /**
     * Routes older history to the list for the current view: views 3, 6, 8, 11 and 14 to
     * dayKLineData, 4 and 5 to their own lists, and 7, 9, 10, 12 and 13 to minuteKLineData after
     * convertKLineByViewType has turned the raw records into that view's bars.
     */
    private void setKLineData(ArrayList<PbKLineRecord> klineRecords) {
        if (viewType == 6) {
            mergeHistoryKLines(klineRecords, dayKLineData);
        } else if (viewType == 8) {
            mergeHistoryKLines(klineRecords, dayKLineData);
        } else if (viewType == 11) {
            mergeHistoryKLines(klineRecords, dayKLineData);
        } else if (viewType == 3) {
            mergeHistoryKLines(klineRecords, dayKLineData);
        } else if (viewType == 14) {
            mergeHistoryKLines(klineRecords, dayKLineData);
        } else if (viewType == 4) {
            mergeHistoryKLines(klineRecords, weekKLineData);
        } else if (viewType == 5) {
            mergeHistoryKLines(klineRecords, monthKLineData);
        } else if (viewType == 7 || viewType == 9 || viewType == 10 || viewType == 12 || viewType == 13) {
            mergeHistoryKLines(PbContractDetailUtil.convertKLineByViewType(klineRecords, viewType, stockRecord), minuteKLineData);
        }
    }

    // 将更早的历史K线插入到现有数据前面
    private void mergeHistoryKLines(ArrayList<PbKLineRecord> historyRecords, ArrayList<PbKLineRecord> klineRecords) {
        // A null or empty history, a null list, or a list already at 800 changes nothing and skips
        // setStartIndexAdd. Otherwise records are taken from the newest backwards and stop at 800;
        // for example, 790 bars and 200 history records add 10.
        if (historyRecords != null && historyRecords.size() > 0 && klineRecords != null) {
            int nKLineNum = klineRecords.size();
            if (nKLineNum < 800) {
                int i = historyRecords.size() - 1;
                int addCount = 0;
                for (; i >= 0 && nKLineNum < 800; i--) {
                    if (nKLineNum > 0) {
                        PbKLineRecord firstRecord = klineRecords.get(0);
                        // The reply can repeat the bar it was anchored on. A record equal in date
                        // and time to the current first bar is skipped and not counted.
                        if (historyRecords.get(i).date == firstRecord.date && historyRecords.get(i).time == firstRecord.time) {
                            continue;
                        }
                    }
                    klineRecords.add(0, historyRecords.get(i));
                    nKLineNum = klineRecords.size();
                    addCount++;
                }
                // The number of bars actually added is reported to the view through
                // setStartIndexAdd.
                kLineView.setStartIndexAdd(addCount);
            }
        }
    }

    /**
     * Same rules as updateWeekKLine, with isSameMonth as the period test: a new bar for a later
     * month, an incremental update within the same month, and no change otherwise.
     */
    public void updateMonthKLine(PbStockRecord stockRecord, boolean isPushData, ArrayList<PbKLineRecord> klineRecords)
    {
        if(isPushData == false || stockRecord == null)
            return;
        if(stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0 )
            return;
        int nKLineNum = klineRecords.size();
        // 检查是否为合法的推送数据
        if ( nKLineNum==0 || (stockRecord.HQRecord.nTradeDate > klineRecords.get(nKLineNum - 1).date &&
                !PbKDateTools.isSameMonth(stockRecord.HQRecord.nTradeDate, klineRecords.get(nKLineNum - 1).date))) {
            //生成新的K线数据并压入KLine队列尾部

            if (nKLineNum >= 800) {
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                klineRecords.remove(0);
            }

            PbKLineRecord kLineInfoNew = new PbKLineRecord();
            kLineInfoNew.date = stockRecord.HQRecord.nTradeDate;
            kLineInfoNew.volume = (long) stockRecord.HQRecord.volume;
            kLineInfoNew.amount = (long) stockRecord.HQRecord.amount;
            kLineInfoNew.high = stockRecord.HQRecord.nHighPrice;
            kLineInfoNew.low = stockRecord.HQRecord.nLowPrice;
            kLineInfoNew.open = stockRecord.HQRecord.nOpenPrice;
            kLineInfoNew.close = stockRecord.HQRecord.nLastPrice;
            kLineInfoNew.ccl = stockRecord.HQRecord.dOpenInterest;
            //压入K线集合
            klineRecords.add(kLineInfoNew);
        }else{

            if(stockRecord.HQRecord.nTradeDate >= klineRecords.get(nKLineNum-1).date &&PbKDateTools.isSameMonth(stockRecord.HQRecord.nTradeDate, klineRecords.get(nKLineNum - 1).date) == true)
            {
                PbKLineRecord curRec = klineRecords.get(nKLineNum-1);
                curRec.volume += (long) stockRecord.HQRecord.currentCJ;
                curRec.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                curRec.ccl = stockRecord.HQRecord.dOpenInterest;

                if(curRec.high < stockRecord.HQRecord.nHighPrice)
                {
                    curRec.high = stockRecord.HQRecord.nHighPrice;
                }
                if (curRec.low > stockRecord.HQRecord.nLowPrice && stockRecord.HQRecord.nLowPrice > 0)
                {
                    curRec.low = stockRecord.HQRecord.nLowPrice;
                }
                curRec.close = stockRecord.HQRecord.nLastPrice;
                curRec.date = stockRecord.HQRecord.nTradeDate;
            }
        }
    }
    /**
     * Applies a push to minuteKLineData for views 7, 9, 10, 12 and 13. The update time becomes a
     * bar index for the view's bucket size: a later index appends bars, the current index extends
     * the last bar, and an earlier one changes nothing.
     */
    public void updateLongPeriodKLine(PbStockRecord stockRecord, boolean isPushData, ArrayList<PbKLineRecord> klineRecords)
    {
        if(isPushData == false || stockRecord == null)
            return;

        if(stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0 )
            return;
        // bPriceOrVolumeUpdated is cleared once read, so one quote snapshot is applied only once
        // even if several pushes reach this method.
        if(stockRecord.HQRecord == null || !stockRecord.HQRecord.bPriceOrVolumeUpdated )
        {
            return;
        }
        else
        {
            stockRecord.HQRecord.bPriceOrVolumeUpdated = false;
        }
        // Pushes outside trading time, as judged by isTradingTime on nUpdateTime / 100000, are
        // dropped.
        if ( !PbKDateTools.isTradingTime( stockRecord.HQRecord.nUpdateTime/100000, stockRecord) ) //剔除非交易数据
        {
            return;
        }

        int nKLineNum = klineRecords.size();
        // nCurMinite comes from getMinutesSinceOpen with nUpdateTime / 1000 and is the position
        // within the session used to place the bar.
        int nCurMinite = PbKDateTools.getMinutesSinceOpen(stockRecord.HQRecord.nUpdateTime/1000, stockRecord);
        int nCurPeriod = 1;
        int nCurRate = 3;
        int nCurKIndex = 0;
        // Bucket sizes by period type: 8→3, 6→15, 9→30, 11→120 and 10→240, matching the block
        // sizes buildNMinuteKLines uses for the same views. The index rounds up: 7 with size 3
        // gives period 3 and index 2, while 6 gives period 2 and index 1.
        if(getKLineCycle()==8)
        {
            nCurRate = 3;
            nCurPeriod = nCurMinite / 3 + (nCurMinite % 3 == 0 ? 0 : 1);
            nCurKIndex = nCurPeriod - 1;
        }
        else if(getKLineCycle()==6)
        {
            nCurRate = 15;
            nCurPeriod = nCurMinite / 15 + (nCurMinite % 15 == 0 ? 0 : 1);
            nCurKIndex = nCurPeriod - 1;
        }
        else if(getKLineCycle()==9)
        {
            nCurRate = 30;
            nCurPeriod = nCurMinite / 30 + (nCurMinite % 30 == 0 ? 0 : 1);
            nCurKIndex = nCurPeriod - 1;
        }
        else if(getKLineCycle()==11)
        {
            nCurRate = 120;
            nCurPeriod = nCurMinite / 120 + (nCurMinite % 120 == 0 ? 0 : 1);
            nCurKIndex = nCurPeriod - 1;
        }
        else if(getKLineCycle()==10)
        {
            nCurRate = 240;
            nCurPeriod = nCurMinite / 240 + (nCurMinite % 240 == 0 ? 0 : 1);
            nCurKIndex = nCurPeriod - 1;
        }

        // Example: klineCount 4 and index 6 add flat fillers for slots 4 and 5, then bar 6 from
        // the push, leaving klineCount at 7. An empty list also takes this branch.
        if(nCurKIndex > klineCount - 1 || nKLineNum <= 0)
        {
            for(int i=klineCount; i<=nCurKIndex; i++)
            {
                if (i == nCurKIndex)
                {
                    //生成新的K线数据并压入KLine队列尾部
                    PbKLineRecord kLineInfoNew = new PbKLineRecord();
                    kLineInfoNew.date = stockRecord.HQRecord.nUpdateDate;
                    kLineInfoNew.volume = (long)stockRecord.HQRecord.currentCJ;
                    kLineInfoNew.amount = (long)(stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                    kLineInfoNew.high = stockRecord.HQRecord.nLastPrice;
                    kLineInfoNew.low = stockRecord.HQRecord.nLastPrice;
                    kLineInfoNew.open = stockRecord.HQRecord.nLastPrice;
                    kLineInfoNew.close = stockRecord.HQRecord.nLastPrice;
                    // A new bar's time is the end of its slot, from getTimeAfterMinutes((index +
                    // 1) × bucket size), multiplied by 100 to match the bars' time scale. Its
                    // prices all start at the last price.
                    kLineInfoNew.time = PbKDateTools.getTimeAfterMinutes((nCurKIndex+1)*nCurRate, stockRecord)*100;
                    kLineInfoNew.ccl = stockRecord.HQRecord.dOpenInterest;
                    //压入K线集合
                    if(klineRecords.size()>= 800)
                    {
                        klineRecords.remove(0);
                    }
                    klineRecords.add(kLineInfoNew);
                    klineCount++;
                }
                else if(klineRecords.size()>0)
                {
                    // A filler for a slot without pushes repeats the previous bar's open as all
                    // four prices, with zero volume and amount and the previous open interest.
                    PbKLineRecord kLineInfoNew = new PbKLineRecord();
                    kLineInfoNew.date = klineRecords.get(klineRecords.size()-1).date;
                    kLineInfoNew.volume = 0L;
                    kLineInfoNew.amount = 0L;
                    kLineInfoNew.high = klineRecords.get(klineRecords.size()-1).open;
                    kLineInfoNew.low = klineRecords.get(klineRecords.size()-1).open;
                    kLineInfoNew.open = klineRecords.get(klineRecords.size()-1).open;
                    kLineInfoNew.close = klineRecords.get(klineRecords.size()-1).open;
                    kLineInfoNew.time = PbKDateTools.getTimeAfterMinutes((i+1)*nCurRate, stockRecord)*100;
                    kLineInfoNew.ccl = klineRecords.get(klineRecords.size()-1).ccl ;


                    if(klineRecords.size()>= 800)
                    {
                        klineRecords.remove(0);
                    }
                    klineRecords.add(kLineInfoNew);
                    klineCount++;
                }
            }
        }
        else if(nCurKIndex == klineCount - 1 && nKLineNum > 0) // 在一个短周期内
        {
            // Still in the last bar's slot: volume and amount grow by the trade, high and low
            // widen to the last price, and close and open interest follow the quote.
            PbKLineRecord kLineInfoNew = klineRecords.get(nKLineNum-1);
            kLineInfoNew.volume += (long)stockRecord.HQRecord.currentCJ;
            kLineInfoNew.amount += (long)(stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
            if(kLineInfoNew.high < stockRecord.HQRecord.nLastPrice)
            {
                kLineInfoNew.high = stockRecord.HQRecord.nLastPrice;
            }
            if(kLineInfoNew.low > stockRecord.HQRecord.nLastPrice)
            {
                kLineInfoNew.low = stockRecord.HQRecord.nLastPrice;
            }
            kLineInfoNew.close = stockRecord.HQRecord.nLastPrice;
            kLineInfoNew.ccl = stockRecord.HQRecord.dOpenInterest;

        }
    }
    /**
     * Same flow for views 6, 8 and 11, applied to dayKLineData.
     */
    public void updateShortPeriodKLine(PbStockRecord stockRecord, boolean isPushData, ArrayList<PbKLineRecord> klineRecords)
    {
        if(isPushData == false || stockRecord == null)
            return;

        if(stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0 )
            return;

        if(stockRecord.HQRecord == null || !stockRecord.HQRecord.bPriceOrVolumeUpdated )
        {
            return;
        }
        else
        {
            stockRecord.HQRecord.bPriceOrVolumeUpdated = false;
        }

        if ( !PbKDateTools.isTradingTime( stockRecord.HQRecord.nUpdateTime/100000, stockRecord) ) //剔除非交易数据
        {
            return;
        }

        int nKLineNum = klineRecords.size();
        int nCurMinite = PbKDateTools.getMinutesSinceOpen(stockRecord.HQRecord.nUpdateTime/1000, stockRecord);
        int nCurPeriod = 1;
        int nCurRate = 1;
        int nCurKIndex = 0;
        // Period type 7 uses size 1 without rounding up, so minute 1 gives index 0. Types 4 and 5
        // use sizes 5 and 60 with rounding up, so minute 61 with size 60 gives period 2 and index
        // 1.
        if(getKLineCycle()==7)
        {
            nCurRate = 1;
            nCurPeriod = nCurMinite / 1;
            nCurKIndex = nCurPeriod - 1;
        }
        else if(getKLineCycle()==4)
        {
            nCurRate = 5;
            nCurPeriod = nCurMinite / 5 + (nCurMinite % 5 == 0 ? 0 : 1);
            nCurKIndex = nCurPeriod - 1;
        }
        else if(getKLineCycle()==5)
        {
            nCurRate = 60;
            nCurPeriod = nCurMinite / 60 + (nCurMinite % 60 == 0 ? 0 : 1);
            nCurKIndex = nCurPeriod - 1;
        }

        // Slots after the last counted bar are filled and a new bar is added for the current slot,
        // exactly as in updateLongPeriodKLine.
        if(nCurKIndex > klineCount - 1 || nKLineNum <= 0 )
        {
            for(int i=klineCount; i<=nCurKIndex; i++)
            {
                if (i == nCurKIndex)
                {
                    //生成新的K线数据并压入KLine队列尾部
                    PbKLineRecord kLineInfoNew = new PbKLineRecord();
                    kLineInfoNew.date = stockRecord.HQRecord.nUpdateDate;
                    kLineInfoNew.volume = (long)stockRecord.HQRecord.currentCJ;
                    kLineInfoNew.amount = (long)(stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                    kLineInfoNew.high = stockRecord.HQRecord.nLastPrice;
                    kLineInfoNew.low = stockRecord.HQRecord.nLastPrice;
                    kLineInfoNew.open = stockRecord.HQRecord.nLastPrice;
                    kLineInfoNew.close = stockRecord.HQRecord.nLastPrice;
                    kLineInfoNew.time = PbKDateTools.getTimeAfterMinutes((nCurKIndex+1)*nCurRate, stockRecord)*100;
                    kLineInfoNew.ccl = stockRecord.HQRecord.dOpenInterest;
                    //压入K线集合
                    if(klineRecords.size()>= 800)
                    {
                        klineRecords.remove(0);
                    }
                    klineRecords.add(kLineInfoNew);
                    klineCount++;
                }
                else if(klineRecords.size()>0)
                {
                    PbKLineRecord kLineInfoNew = new PbKLineRecord();
                    kLineInfoNew.date = klineRecords.get(klineRecords.size()-1).date;
                    kLineInfoNew.volume = 0L;
                    kLineInfoNew.amount = 0L;
                    kLineInfoNew.high = klineRecords.get(klineRecords.size()-1).open;
                    kLineInfoNew.low = klineRecords.get(klineRecords.size()-1).open;
                    kLineInfoNew.open = klineRecords.get(klineRecords.size()-1).open;
                    kLineInfoNew.close = klineRecords.get(klineRecords.size()-1).open;
                    kLineInfoNew.time = PbKDateTools.getTimeAfterMinutes((i+1)*nCurRate, stockRecord)*100;
                    kLineInfoNew.ccl = klineRecords.get(klineRecords.size()-1).ccl;

                    //压入K线集合
                    if(klineRecords.size()>= 800)
                    {
                        klineRecords.remove(0);
                    }
                    klineRecords.add(kLineInfoNew);
                    klineCount++;
                }
            }
        }
        else if(nCurKIndex == klineCount - 1 && nKLineNum > 0) // 在一个短周期内
        {
            // Still in the last bar's slot, the last bar absorbs the trade.
            PbKLineRecord kLineInfoNew = klineRecords.get(nKLineNum-1);
            kLineInfoNew.volume += (long)stockRecord.HQRecord.currentCJ;
            kLineInfoNew.amount += (long)(stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
            if(kLineInfoNew.high < stockRecord.HQRecord.nLastPrice)
            {
                kLineInfoNew.high = stockRecord.HQRecord.nLastPrice;
            }
            if(kLineInfoNew.low > stockRecord.HQRecord.nLastPrice)
            {
                kLineInfoNew.low = stockRecord.HQRecord.nLastPrice;
            }
            kLineInfoNew.close = stockRecord.HQRecord.nLastPrice;
            kLineInfoNew.ccl = stockRecord.HQRecord.dOpenInterest;

        }
    }
    /**
     * Returns the K-line view's period type, or 1 when no K-line view exists; both push updaters
     * pick their bucket size from it.
     */
    public int getKLineCycle()
    {
        return this.kLineView!=null?this.kLineView.getPeriodType():1;
    }

    /**
     * Reports whether the K-line crosshair is shown, or false when no K-line view exists.
     */
    public boolean isKLineCrossShowing()
    {
        return this.kLineView!=null? this.kLineView.crossLineActive : false;
    }

    public void resetKLineData()
    {
        // Resets the four shared K-line lists in PbGlobalData and redraws an existing K-line view,
        // so it shows no bars until new history arrives.
        if(this.viewType != 2 || this.viewType != 20){
            this.globalData.resetLandKLineDataArray();
            this.globalData.resetLandKLineMinArray();
            this.globalData.resetLandKLineMonthArray();
            this.globalData.resetLandKLineWeekArray();
            if(this.kLineView!=null)
            {
                this.kLineView.refresh(false);
            }
        }
    }

    public void resetKLineView()
    {
        if(this.kLineView!=null)
        {
            // Only the view's own state is reset; the data lists are left as they are.
            this.kLineView.reset();
        }
    }
    /**
     * Appends a tick built from the fragment's stockRecord, which the push has just refreshed,
     * taking only the trade direction from the argument. A tick is kept only when its time is
     * later than the last one and its volume is positive.
     */
    public void pushDealRecord(PbStockRecord stockRecord, boolean isPushData)
    {
        if(isPushData == false)
            return;
        PbDealRecord dealRecord = new PbDealRecord();
        // time is nUpdateTime / 1000, a finer scale than the trend points' / 100000.
        dealRecord.time = this.stockRecord.HQRecord.nUpdateTime/1000;
        dealRecord.volume = this.stockRecord.HQRecord.currentCJ;
        int logNum = dealRecords.size();
        // 检查是否为合法的推送数据
        if ((logNum == 0 || dealRecord.time > dealRecords.get(logNum-1).time)&&dealRecord.volume >0) {
            dealRecord.now = this.stockRecord.HQRecord.nLastPrice;
            dealRecord.inoutflag = (byte)stockRecord.HQRecord.nTradeDirect;

            // With 12 or more ticks held, the oldest is removed before each append, so a list at
            // or below 12 never grows past 12.
            if(logNum >= 12)
            {
                dealRecords.remove(0);
            }
            dealRecords.add(dealRecord);
        }
    }
    /**
     * Adds the push to landTrendData. A later time appends a point, the same time merges into the
     * last point, and an earlier time is ignored.
     */
    public void pushTrendRecord(PbStockRecord stockRecord, boolean isPushData)
    {
        if(isPushData == false)
            return;
        PbTrendRecord trendRecord = new PbTrendRecord();
        // time is nUpdateTime / 100000, the same hhmm value the title shows.
        trendRecord.time = stockRecord.HQRecord.nUpdateTime/100000;
        trendRecord.volume = stockRecord.HQRecord.currentCJ;
        trendRecord.now = stockRecord.HQRecord.nLastPrice;
        trendRecord.date = stockRecord.HQRecord.nTradeDate;
        trendRecord.ccl = stockRecord.HQRecord.dOpenInterest;
        //计算均价
        if(PbDataTools.usesLastClearPrice(stockRecord.MarketID, stockRecord.GroupFlag))
        {
            // For these markets the quote's own nAveragePrice is used directly.
            trendRecord.average = stockRecord.HQRecord.nAveragePrice;
        }
        else
        {
            // Otherwise the average is amount × PriceRate / volume / Multiplier; for example,
            // amount 1,000,000, PriceRate 1000, volume 200 and Multiplier 10 give 500,000. A zero
            // result reuses the last point's average, or the current price when at most one point
            // exists.
            int iAveragePrice = 0;
            if(stockRecord.HQRecord.volume != 0 && this.stockRecord.Multiplier != 0){
                iAveragePrice = (int) (stockRecord.HQRecord.amount *this.stockRecord.PriceRate /stockRecord.HQRecord.volume/ this.stockRecord.Multiplier );
            }
            if (iAveragePrice == 0) {
                if(landTrendData.size()<=1){
                    trendRecord.average = trendRecord.now;
                }else{
                    trendRecord.average = landTrendData.get(landTrendData.size()-1).average;
                }
            } else {
                trendRecord.average = iAveragePrice;
            }
        }

        int logNum = landTrendData.size();
        // 检查是否为合法的推送数据
        if ( (logNum == 0 || trendRecord.time >= landTrendData.get(logNum-1).time) ) {

            // A strictly later time adds a point. Appending is allowed while the list holds 1500
            // or fewer, so it can reach 1501.
            if (logNum == 0 || trendRecord.time > landTrendData.get(logNum-1).time) {
                int nTrendNum = landTrendData.size();
                if(nTrendNum <= 1500)
                {
                    landTrendData.add(trendRecord);
                }
            }
            else {
                // Same time: volume accumulates, and price, time and open interest take the latest
                // values.
                if (trendRecord.time <= landTrendData.get(logNum-1).time) {
                    PbTrendRecord curRec = landTrendData.get(landTrendData.size()  -1);
                    curRec.volume += trendRecord.volume;
                    curRec.time = trendRecord.time;
                    curRec.now = trendRecord.now;
                    curRec.ccl = trendRecord.ccl;
                }
            }
        }
    }
    /**
     * Same append-or-merge rule for stockTrendData, without an average or open interest.
     */
    public void pushOptionTrendRecord(PbStockRecord stockRecord, boolean isPushData)
    {
        if(isPushData == false)
            return;
        PbTrendRecord trendRecord = new PbTrendRecord();
        trendRecord.time = stockRecord.HQRecord.nUpdateTime/100000;
        trendRecord.volume = stockRecord.HQRecord.currentCJ;
        trendRecord.now = stockRecord.HQRecord.nLastPrice;

        int logNum = stockTrendData.size();
        // 检查是否为合法的推送数据
        if ( (logNum == 0 || trendRecord.time >= stockTrendData.get(logNum-1).time) ) {

            if (logNum == 0 || trendRecord.time > stockTrendData.get(logNum-1).time) {
                int nTrendNum = stockTrendData.size();
                if(nTrendNum <= 1500)
                {
                    stockTrendData.add(trendRecord);
                }
            }
            else {
                if (trendRecord.time <= stockTrendData.get(logNum-1).time) {
                    PbTrendRecord curRec = stockTrendData.get(stockTrendData.size()  -1);
                    curRec.volume += trendRecord.volume;
                    curRec.time = trendRecord.time;
                    curRec.now = trendRecord.now;
                }
            }
        }
    }

    // implement 2 fingers pinching operation

    float downX = 0;
    float downY = 0;

    PointF downPoint = new PointF();
    PointF pinchPoint = new PointF();
    /**
     * Finger distance when the second finger lands; the baseline for the deltas passed to onScale.
     */
    float pinchStartSpacing = 1.0f;

    /**
     * Distance between the first two pointers; for example, points (100, 0) and (400, 400) are 500
     * apart. With a single pointer, getX(1) throws IllegalArgumentException and 0 is returned.
     */
    private float getPinchSpacing(MotionEvent event) {
        float spacing = 0.0f;
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            spacing = (float) Math.sqrt(x * x + y * y);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }

        return spacing;
    }

    /**
     * With isShow true, replaces the header with the trend or K-line popup filled from the
     * selected point. With false, restores the header and hides both popups.
     */
    private void updateCrossInfo(boolean isShow) {
        if (isShow) {
            trendKlineTitleLayout.setVisibility(View.GONE);
            if (viewType == 2 || viewType == 20) {
                ArrayList<PbTrendRecord> trendRecords = trendLineView.getCurrentTrendArray();
                if (trendRecords != null) {
                    int index = trendLineView.getCurrentSelectIndex();
                    // An index outside the list leaves the header hidden and fills no popup.
                    if (index >= 0 && index < trendRecords.size()) {
                        PbTrendRecord trendRecord = trendRecords.get(index);
                        String price = PbViewTools.formatPrice(trendRecord.now, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                        trendPriceView.setTextColor(PbViewTools.getPriceColor(trendRecord.now, stockRecord.HQRecord.nLastClear));
                        trendPriceView.setText(price);

                        // A missing average is filled into the data itself: the nearest earlier
                        // positive average, or the current price when there is none. Example:
                        // averages 0, 0, 512, 0 at index 3 give 512.
                        if (trendRecords.get(0).average <= 0 && index == 0) {
                            trendRecord.average = trendRecord.now;
                        }
                        if (trendRecord.average <= 0 && index > 0) {
                            for (int i = index - 1; i >= 0; i--) {

                                if( trendRecords.get(i).average > 0) {
                                    trendRecord.average = trendRecords.get(i).average;
                                    break;
                                }

                                if (i == 0 && trendRecords.get(0).average <= 0) {
                                    trendRecord.average = trendRecord.now;
                                }
                            }
                        }
                        String avgPrice = PbViewTools.formatPrice(trendRecord.average, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                        trendAverageView.setTextColor(PbViewTools.getPriceColor(trendRecord.average, stockRecord.HQRecord.nLastClear));
                        trendAverageView.setText(avgPrice);

                        // The change is against getLastClearOrClose, with a plus sign for gains,
                        // and the change text is coloured by the same comparison.
                        int clearPrice = PbDataTools.getLastClearOrClose(stockRecord);
                        String change = PbViewTools.formatChangeRate(trendRecord.now - clearPrice, clearPrice, 1, true,true);
                        if (trendRecord.now - clearPrice > 0) {
                            change = "+" + change;
                        }
                        trendChangeView.setTextColor(PbViewTools.getPriceColor(trendRecord.now, clearPrice));
                        trendChangeView.setText(change);

                        String volume = PbViewTools.formatVolume((long) trendRecord.volume, stockRecord.MarketID, stockRecord.VolUnit, 6,  false,false);
                        trendVolumeView.setTextColor(volume.startsWith("--") ? 0xFF000000 : 0xFF000000);
                        trendVolumeView.setText(volume);

                        // Only the last four characters of the yyyymmdd string are shown, followed
                        // by hhmm.
                        String shortDateStr = PbSTD.getDateSringyyyymmdd(trendRecord.date);
                        if (shortDateStr.length() >= 4) {
                            shortDateStr = shortDateStr.substring(shortDateStr.length() - 4, shortDateStr.length());
                        }
                        String timeStr = PbSTD.getTimeSringhhmm(trendRecord.time);
                        trendTimeView.setText(shortDateStr + " " + timeStr);
                        klinePopLayout.setVisibility(View.GONE);
                        trendPopLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // K-line branch: the popup is filled from the bar under the crosshair, as reported
                // by the view.
                ArrayList<PbKLineRecord> kLineRecords = kLineView.getKLineData();
                int currentIndex = kLineView.getCurrentSelectIndex();
                if (kLineRecords != null && currentIndex >= 0 && currentIndex < kLineRecords.size()) {
                    PbKLineRecord kLineRecord = kLineRecords.get(currentIndex);
                    if (kLineRecord != null) {
                        // The reference price comes from the previous bar when there is one, so
                        // change and colours compare with the prior bar. The first bar is passed
                        // to getClearPrice itself.
                        if (currentIndex > 0) {
                            kLineRecord = kLineRecords.get(currentIndex - 1);
                        }
                        int clearPrice = PbDataTools.getClearPrice(stockRecord, kLineRecord);
                        String myVolume;
                        String openPrice = PbViewTools.formatPrice(kLineRecords.get(currentIndex).open, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                        klineOpenView.setTextColor(PbViewTools.getPriceColor(kLineRecords.get(currentIndex).open, clearPrice));
                        klineOpenView.setText(openPrice);

                        String highPrice = PbViewTools.formatPrice(kLineRecords.get(currentIndex).high, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                        klineHighView.setTextColor(PbViewTools.getPriceColor(kLineRecords.get(currentIndex).high, clearPrice));
                        klineHighView.setText(highPrice);

                        myVolume = PbViewTools.formatVolume(kLineRecords.get(currentIndex).volume, stockRecord.MarketID, stockRecord.VolUnit, 6,  false,false);
                        klineVolumeView.setTextColor(myVolume.startsWith("--") ? 0xFF000000 : 0xFF000000);
                        klineVolumeView.setText(myVolume);

                        String clearPriceStr = PbViewTools.formatPrice(kLineRecords.get(currentIndex).clearPrice, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                        klineClearPriceView.setTextColor(PbViewTools.getPriceColor(kLineRecords.get(currentIndex).clearPrice, clearPrice));
                        klineClearPriceView.setText(clearPriceStr);


                        String lowPrice = PbViewTools.formatPrice(kLineRecords.get(currentIndex).low, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                        klineLowView.setTextColor(PbViewTools.getPriceColor(kLineRecords.get(currentIndex).low, clearPrice));
                        klineLowView.setText(lowPrice);

                        myVolume = PbViewTools.formatVolume((long) kLineRecords.get(currentIndex).ccl, stockRecord.MarketID, stockRecord.VolUnit, 6,  false,false);
                        klineOpenInterestView.setTextColor(myVolume.startsWith("--") ? 0xFF000000 : 0xFF000000);
                        klineOpenInterestView.setText(myVolume);


                        String change;
                        // For period type 1 on the last bar, change and rate are taken from quote
                        // fields 32 and 24, the same fields the title shows, instead of being
                        // computed.
                        if (kLineView.getPeriodType() == 1 && currentIndex == kLineRecords.size() - 1) {
                            change = PbViewTools.getStringByFieldID(stockRecord, 32);
                        } else {
                            change = PbViewTools.formatPrice(kLineRecords.get(currentIndex).close - clearPrice, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                            if (kLineRecords.get(currentIndex).close - clearPrice > 0) {
                                change = "+" + change;
                            }
                        }
                        klineChangeView.setTextColor(PbViewTools.getPriceColor(kLineRecords.get(currentIndex).close, clearPrice));
                        klineChangeView.setText(change);

                        String changePercent;
                        if (kLineView.getPeriodType() == 1 && currentIndex == kLineRecords.size() - 1) {
                            changePercent = PbViewTools.getStringByFieldID(stockRecord, 24);
                        } else {
                            changePercent = PbViewTools.formatChangeRate(kLineRecords.get(currentIndex).close - clearPrice, clearPrice, 1, true,true);
                            if (kLineRecords.get(currentIndex).close - clearPrice > 0) {
                                changePercent = "+" + changePercent;
                            }
                        }
                        klineChangePercentView.setTextColor(PbViewTools.getPriceColor(kLineRecords.get(currentIndex).close, clearPrice));
                        klineChangePercentView.setText(changePercent);

                        String closePrice = PbViewTools.formatPrice(kLineRecords.get(currentIndex).close, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                        klineCloseView.setTextColor(PbViewTools.getPriceColor(kLineRecords.get(currentIndex).close, clearPrice));
                        klineCloseView.setText(closePrice);

                        String dateStr;
                        // Period types 1, 2 and 3 show the full date. Others show the last four
                        // date characters and hhmm from time / 100; for example, 93500 gives 935.
                        if (kLineView.getPeriodType() == 1 || kLineView.getPeriodType() == 2 || kLineView.getPeriodType() == 3) {
                            dateStr = PbSTD.getDateSringyyyymmdd(kLineRecords.get(currentIndex).date);
                        } else {
                            String shortDateStr = PbSTD.getDateSringyyyymmdd(kLineRecords.get(currentIndex).date);
                            if (shortDateStr.length() >= 4) {
                                shortDateStr = shortDateStr.substring(shortDateStr.length() - 4, shortDateStr.length());
                            }
                            int time = kLineRecords.get(currentIndex).time / 100;
                            String timeStr = PbSTD.getTimeSringhhmm(time);
                            dateStr = shortDateStr + " " + timeStr;
                        }
                        klineTimeView.setText(dateStr);
                        klinePopLayout.setVisibility(View.VISIBLE);
                        trendPopLayout.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            trendKlineTitleLayout.setVisibility(View.VISIBLE);
            klinePopLayout.setVisibility(View.GONE);
            trendPopLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the one-finger gestures that onTouch passes on outside pinches. Each branch reads
     * viewType to choose the trend or K-line view.
     */
    class PbGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returns false; onTouch still passes the following events because it calls the
            // detector itself.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press starts the trend popup or the K-line crosshair, and the header swaps
            // according to the view's resulting state.
            if (viewType == 2 || viewType == 20) {
                trendLineView.setTrendLineTop(chartContainer.getTop());
                trendLineView.handleTouchDown(e);
                if (trendLineView.popupVisible) {
                    updateCrossInfo(true);
                } else {
                    updateCrossInfo(false);
                }
            } else if (viewType == 14 || viewType == 3 || viewType == 4
                    || viewType == 5 || viewType == 6 || viewType == 7
                    || viewType == 8 || viewType == 9 || viewType == 10
                    || viewType == 11
                    || viewType == 12
                    || viewType == 13

                    ) {
                kLineView.setKLineTop(chartContainer.getTop());
                kLineView.onLongPress(e);
                if (kLineView.crossLineActive) {
                    updateCrossInfo(true);
                } else {
                    updateCrossInfo(false);
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if ( viewType == 14 || viewType == 3 || viewType == 4
                    || viewType == 5 ||
                    viewType == 6 || viewType == 7
                    || viewType == 8||viewType == 9
                    ||viewType == 10||viewType == 11||
                    viewType == 12||viewType == 13){
                kLineView.setKLineTop(chartContainer.getTop());
                // With a crosshair shown, horizontal scrolling moves it and the event is reported
                // as consumed.
                if (kLineView.crossLineActive ) {
                    if ((distanceX > 0) || (distanceX < 0)) {
                        kLineView.onMove(e2);
                    }
                    return true;
                } else {
                    // At the data start with no load in progress, scrolling requests older history
                    // instead of panning, using the same history types as requestData; viewType 14
                    // pages optionRecord.
                    if (kLineView.atDataStart == true && kLineView.isLoadingHistory == false) {
                        switch (viewType) {
                            case 3:
                                requestPrevKLine(0);
                                break;
                            case 4:
                                requestPrevKLine(5);
                                break;
                            case 5:
                                requestPrevKLine(6);
                                break;
                            case 6:
                            case 7:
                                requestPrevKLine(1);
                                break;
                            case 8:
                            case 9:
                            case 10:
                                requestPrevKLine(2);
                                break;
                            case 11:
                            case 12:
                            case 13:
                                requestPrevKLine(3);
                                break;
                            case 14:
                                requestPrevOptionKLine(0);
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Otherwise the view pans by the scroll distances.
                        kLineView.onScroll(e2.getY(), distanceX, distanceY);
                    }
                }
                if (kLineView.crossLineActive) {
                    updateCrossInfo(true);
                } else {
                    updateCrossInfo(false);
                }
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap is forwarded to the chart, and the header or popup follows whether the
            // crosshair or popup is shown afterwards.
            if (viewType == 14 || viewType == 3 || viewType == 4
                    || viewType == 5 ||
                    viewType == 6 || viewType == 7
                    || viewType == 8 || viewType == 9
                    ||viewType == 10||viewType == 11||
                    viewType == 12||viewType == 13){
                kLineView.setKLineTop(chartContainer.getTop());
                kLineView.onTouch(e);
                if (kLineView.crossLineActive) {
                    updateCrossInfo(true);
                } else {
                    updateCrossInfo(false);
                }
            }else if (viewType == 2 || viewType == 20) {
                trendLineView.setTrendLineTop(chartContainer.getTop());
                trendLineView.handleTouchUp(e);
                if (trendLineView.popupVisible) {
                    updateCrossInfo(true);
                } else {
                    updateCrossInfo(false);
                }
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Same exit as the close button: result code 1, with the current viewType under
            // "viewtype".
            Intent intent = new Intent();
            intent.putExtra("viewtype", viewType);
            activity.setResult(1, intent);
            activity.finish();
            return super.onDoubleTap(e);
        }
    }
}
