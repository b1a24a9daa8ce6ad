/*
 * Shows a scrollable, zoomable price-bar chart for one instrument in a wide layout. An outer frame
 * holds the bar list, the selected bar and the cross-line state, and an inner view draws a main
 * chart above a sub chart. The main chart shows either candles with up to five moving averages or
 * Bollinger bands, and the sub chart shows one of eight indicators. The outer frame picks its bar
 * list from the shared global data by period type. The host forwards touch, scroll and pinch
 * events, which the inner view turns into a window of bars described by startIndex, endIndex,
 * visibleBars and barOffset. initData has to run after the list changes and after layout, because
 * it recomputes the moving averages and the window that onDraw reads. Bollinger bands and
 * sub-chart indicators are rebuilt from the whole list on each draw, with prices held as scaled
 * integers. The scaleMin, scaleMax and yScale left behind by the main-chart draw are reused to
 * turn a touch height into a price.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;
import com.galrero.uimanager.data.tools.PbColorConstants;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Owns the bar list, the selected bar (currentIndex), the cross-line flags and the optional right
 * panel. The inner KLine class reads and writes these outer fields directly, so a change made here
 * changes what the next draw shows and where the next gesture lands.
 */
public class PbLandScapeKLineView extends FrameLayout {

    /**
     * Sub-chart indicator ids. drawChart dispatches on them, and selectTechType accepts only 1 to
     * 8. Taps step the id from TECH_VOL up to TECH_DMI and then wrap, so a new id has to stay
     * inside that range or those bounds have to move with it.
     */
    public static final int TECH_VOL = 1;
    public static final int TECH_MACD = 2;
    public static final int TECH_KDJ = 3;
    public static final int TECH_RSI = 4;
    public static final int TECH_BIAS = 5;
    public static final int TECH_WR = 6;
    public static final int TECH_ATR = 7;
    public static final int TECH_DMI = 8;

    /**
     * Main-chart styles. A tap inside the main chart steps klineStyle from 10 to 11 and wraps back
     * to 10. drawChart draws Bollinger bands only for KLINE_STYLE_BOLL and candles for any other
     * value.
     */
    public static final int KLINE_STYLE_CANDLE = 10;
    public static final int KLINE_STYLE_BOLL = 11;

    public static final int FQ_NONE = 0;
    public static final int FQ_FORWARD = 1;
    public static final int FQ_BACKWARD = 2;

    /**
     * True while a bar is highlighted. drawCrossLine returns at once when it is false. initData
     * leaves currentIndex alone while it is true, so freshly loaded data does not move a selection
     * the user made.
     */
    public boolean crossLineActive;
    /**
     * Both range updates recompute this flag. It is true exactly when startIndex is 0, meaning the
     * first record in the list is on screen. onHistoryLoaded clears it after records are put in
     * front.
     */
    public boolean atDataStart;
    /** Set by the host while a request for older bars is out, so only one goes at a time. */
    public boolean isLoadingHistory;
    /** Bars requested before the start date with each history request. */
    public int preRequestNum;
    private static final int DEFAULT_ZOOM_COUNT = 15;
    /**
     * Upper limit in pixels for barWidth when zooming in. It also sets zoomStep, the pinch
     * distance that equals one pixel of bar width.
     */
    private static final int MAX_BAR_WIDTH = 25;
    private static final int DEFAULT_BAR_WIDTH = 5;
    public static final String TAG = PbLandScapeKLineView.class.getSimpleName();
    /**
     * Period code set by setPeriodType. Codes 1, 2 and 3 format axis and cross-line dates as a
     * full date. Any other code shows the last four date characters followed by a time.
     */
    private int periodType = 1;
    private int techType = TECH_VOL;
    private int klineStyle = KLINE_STYLE_CANDLE;
    /**
     * Written by KLine.setLineTop. getLineTop works its value out from the layout and does not
     * read this field.
     */
    public int lineTop = 0;
    public boolean flag = false;
    private PbStockRecord stockRecord;
    /**
     * When false, the constructor does not fetch a list and the right panel is built with the same
     * flag. The list then stays null until setPeriodType or clearData assigns one.
     */
    private boolean loadData = true;
    private boolean showRightPanel = true;
    /**
     * Index into kLineData of the selected bar, used by the header values, the cross line and
     * setCrossLineY. initData moves it to the last record while no cross line is shown. Scrolling
     * and a finger lift move it to the last visible bar.
     */
    private int currentIndex;
    /**
     * Pixel y of the horizontal cross line. drawCrossLine clamps it into the main chart. In follow
     * mode setCrossLineY replaces the touch height with the y of the selected bar's close.
     */
    private int crossLineY;
    /**
     * Pixels per price unit in the main chart, as left by the last drawCandles or drawBoll.
     * setCrossLineY reads it; each sub-chart method works with its own local scale instead.
     */
    private double yScale;
    private PbGlobalData globalData;
    private Context context;
    private DisplayMetrics metrics;
    private KLine kLine;

    /**
     * Left and right inset of the chart frame inside the view, taken from the same dimension as
     * labelOffset. Field initialisers run after super(), so getResources is already usable at this
     * point.
     */
    private final int horizontalPadding = (int) getResources().getDimension(R.dimen.pb_hq_pixel14);
    private final int labelOffset = (int) getResources().getDimension(R.dimen.pb_hq_pixel14) - 3;
    /**
     * Read once from preferences in initState, defaulting to false. True snaps the cross line to
     * the selected bar's close and labels that close. False keeps the line at the finger and
     * labels the price under it.
     */
    private boolean crossLineFollow;
    private Pb_LandScape_Ctrl_Kline_RightPanel rightPanel;
    private PbBaseFragment fragment;
    private int kLineTop;
    /**
     * The same list object PbGlobalData returns; it is not a copy. Drawing also writes into its
     * records when an open, high or low is 0 or below, so those fixes are visible to anyone else
     * reading the list.
     */
    private ArrayList<PbKLineRecord> kLineData;

    /**
     * The assignments have to come first because initState and buildViews read loadData and
     * showRightPanel. initState also has to run before buildViews: building KLine runs its
     * zoomStep initialiser, which reads metrics, and initState is what sets metrics.
     */
    public PbLandScapeKLineView(Context context, boolean loadData, boolean showRightPanel) {
        super(context);
        this.showRightPanel = showRightPanel;
        this.context = context;
        this.loadData = loadData;
        initState(context);
        buildViews(context);
    }

    private void initState(Context context) {
        globalData = PbGlobalData.getInstance();
        metrics = PbViewTools.getDisplayMetrics(context);
        crossLineFollow = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false);
        if (loadData) {
            kLineData = globalData.getLandKLineDataArray();
        }
    }

    /**
     * Nests the views as a frame, then a horizontal row, then a vertical column holding KLine.
     * With the right panel, the column gets five sixths of the screen width and the panel one
     * sixth. These widths come from the display metrics rather than from the parent's size.
     */
    private void buildViews(Context context) {
        FrameLayout layout = new FrameLayout(context);
        LinearLayout layout1 = new LinearLayout(context);
        layout1.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout layout2 = new LinearLayout(context);
        layout2.setOrientation(LinearLayout.VERTICAL);
        kLine = new KLine(context);
        layout2.addView(kLine);
        if (showRightPanel) {
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(metrics.widthPixels * 5 / 6, FrameLayout.LayoutParams.MATCH_PARENT);
            layout1.addView(layout2, params);
            final FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(metrics.widthPixels * 1 / 6, FrameLayout.LayoutParams.MATCH_PARENT);
            rightPanel = new Pb_LandScape_Ctrl_Kline_RightPanel(context, kLine, loadData);
            layout1.addView(rightPanel, params2);
        } else {
            layout1.addView(layout2, new FrameLayout.LayoutParams(metrics.widthPixels, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        layout.addView(layout1);
        this.addView(layout);
    }

    public void setFragment(PbBaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setKLineTop(int top) {
        this.kLineTop = top;
    }

    public void setStockRecord(PbStockRecord stockRecord) {
        this.stockRecord = stockRecord;
    }

    /**
     * Returns the window to the newest bars at the default width. KLine.reset sets startIndex and
     * endIndex to -1; initData then puts endIndex on the last record, and updateStartRange puts
     * startIndex one screen before it. The cross line is hidden without a redraw, so the caller
     * has to invalidate when needed.
     */
    public void reset() {
        PbLog.i("KLineView", "resetKLineParam");
        kLine.reset();
        kLine.initData(false);
        hideCrossLine(false);
    }

    /**
     * Swaps in a new empty list and leaves the global arrays untouched. After the next initData
     * the main chart draws nothing and each sub-chart method returns early, until setPeriodType
     * binds a list again.
     */
    public void clearData() {
        kLineData = new ArrayList<>();
    }

    /**
     * Only rebinds kLineData to one of the global lists. It neither recomputes the averages nor
     * redraws, so refresh or redraw has to follow. Codes 6, 8, 9, 10 and 11 share the minute list,
     * and any unknown code falls back to the day list, like code 1.
     */
    public void setPeriodType(int type) {
        periodType = type;
        if (periodType == 1) {
            kLineData = globalData.getLandKLineDataArray();
        } else if (periodType == 2) {
            kLineData = globalData.getLandKLineWeekArray();
        } else if (periodType == 3) {
            kLineData = globalData.getLandKLineMonthArray();
        } else if (periodType == 8
                || periodType == 6
                || periodType == 9
                || periodType == 11
                || periodType == 10) {
            kLineData = globalData.getLandKLineMinArray();
        } else {
            kLineData = globalData.getLandKLineDataArray();
        }
    }

    /**
     * Returns null for a null or empty list, otherwise the record at index 0.
     */
    public PbKLineRecord getFirstKLine() {
        PbKLineRecord firstKLine = null;
        if (kLineData != null && kLineData.size() > 0) {
            firstKLine = kLineData.get(0);
        }
        return firstKLine;
    }

    /**
     * After addNum records are put in front of the list, shifting the window by the same count
     * keeps the same records on screen.
     */
    public void setStartIndexAdd(int addNum) {
        kLine.setStartIndexAdd(addNum);
    }

    public int getPeriodType() {
        return periodType;
    }

    public void setTechType(int type) {
        techType = type;
    }

    public int getTechType() {
        return techType;
    }

    /**
     * The view does not listen for touches itself; the host forwards each gesture here. Event
     * coordinates are compared straight against KLine's layout fields, so they must be in KLine's
     * own coordinate space.
     */
    public void onTouch(MotionEvent event) {
        kLine.onTouch(event);
    }

    public void onLongPress(MotionEvent event) {
        kLine.onLongPress(event);
    }

    public void onMove(MotionEvent event) {
        kLine.onMove(event);
    }

    /**
     * y is the touch height, used to ignore scrolls outside the main chart. Only distanceX moves
     * the window.
     */
    public void onScroll(float y, float distanceX, float distanceY) {
        kLine.onScroll(y, distanceX, distanceY);
    }

    public void onScale(float scaleFactor) {
        kLine.onScale(scaleFactor);
    }

    public void endScale() {
        kLine.onScaleEnd();
    }

    /**
     * Recomputes KLine's data and window; bIndexEnd true also pins endIndex to the last record. It
     * then passes the stock record and a third of the screen height to the right panel. An active
     * cross line is rechecked, so it is dropped if the selected index has fallen outside the list.
     */
    public void refresh(boolean bIndexEnd) {
        if(kLine != null) {
            kLine.refresh(bIndexEnd);
        }
        if(showRightPanel && rightPanel != null) {
            rightPanel.updateData(stockRecord, metrics.heightPixels / 3);
        }
        if (crossLineActive) {
            updateCrossLine();
        }
    }

    /**
     * Called after older bars were put in front of the data: the start is no longer reached.
     */
    public void onHistoryLoaded() {
        // Calling redraw rather than refresh(true) keeps endIndex where it was. Combined with a
        // prior setStartIndexAdd, the bars on screen stay the same after history arrives.
        atDataStart = false;
        redraw();
    }

    /**
     * Works like refresh(false) but skips the cross-line recheck, so the selection and the
     * cross-line flag stay as they are.
     */
    public void redraw() {
        if(kLine != null) {
            kLine.refresh();
        }
        if(showRightPanel && rightPanel != null) {
            rightPanel.updateData(stockRecord, metrics.heightPixels / 3);
        }
    }

    public ArrayList<PbKLineRecord> getKLineData() {
        return kLineData;
    }

    public int getCurrentSelectIndex() {
        return currentIndex;
    }

    /**
     * Turns the cross line on when currentIndex points into the list and a stock record is set,
     * and off in any other case. It does not redraw. kLineData must be non-null when this is
     * called.
     */
    public void updateCrossLine() {
        if (currentIndex >= 0 && currentIndex < kLineData.size()) {
            if (stockRecord == null) {
                hideCrossLine(false);
            } else {
                crossLineActive = true;
            }
        } else {
            hideCrossLine(false);
        }
    }

    /**
     * With refresh false only the flag changes. That form suits callers that invalidate afterwards
     * themselves.
     */
    public void hideCrossLine(boolean refresh) {
        crossLineActive = false;
        if (refresh && kLine != null) {
            kLine.invalidate();
        }
    }

    /**
     * Has an effect only when the right panel was built.
     */
    public void setFQEnable(boolean enable) {
        if(rightPanel != null) {
            rightPanel.setFQEnable(enable);
        }
    }

    /**
     * Draws the chart and owns the bar window. startIndex is the first list index drawn, endIndex
     * the last one the window may reach, visibleCount the number of slots that fit, visibleBars
     * the number filled, and barOffset the count of empty slots before the first bar. A slot is
     * barWidth + barGap pixels wide, and drawing and hit-testing derive x positions from that slot
     * width.
     */
    public class KLine extends View {

        /**
         * Colour of text drawn inside the cross-line price and date boxes.
         */
        private final int highlightTextColor = getResources().getColor(R.color.pb_color15);
        private final int crossColor = getResources().getColor(R.color.pb_color1);
        private int textHeight = 0;

        private float fontSize = 10;

        private int plotLeft = 0;
        private int plotRight = 0;
        private int plotTop = 0;

        /**
         * Edges set by computeLayout. chartTop to chartBottom is the main chart and subChartTop to
         * plotBottom is the sub chart. The two text lines between chartBottom and subChartTop hold
         * the dates and the indicator header.
         */
        private int chartLeft = 0;
        private int chartRight = 0;
        private int chartTop = 0;
        private int chartBottom = 0;
        private int gridMidY = 0;
        private int subChartTop = 0;
        private int plotBottom = 0;
        /**
         * One eighth of the height that remains after one text line at the top and two between the
         * panels. The main chart spans six of these units and the sub chart two.
         */
        private double gridUnit = 0;
        /**
         * Cached list size. initData, drawCandles and drawBoll refresh it, while the sub-chart
         * methods only read it. Drawing the main chart first therefore keeps it current for the
         * sub chart.
         */
        private int dataCount = 0;
        private int visibleBars;
        private String maSetting;
        private String[] maParams;
        /**
         * Five moving-average slots, each with a period, a colour and a per-bar value array filled
         * by initData. A value of 0 marks a bar that has no average yet.
         */
        private PbKLineRecord.PbKAverageInfo[] maInfos;
        private int startIndex;
        private int visibleCount;
        private int barGap;
        private int barWidth;
        /**
         * Number of empty slots drawn before the first bar; every x position shifts right by that
         * many slots. onScale sets it to 0, and onScroll lowers it toward 0.
         */
        private int barOffset;
        /**
         * Set by onScale so that the touch or long press ending a pinch is swallowed and does not
         * toggle the style or move the cross line. Each handler clears it when it swallows an
         * event, and onScaleEnd clears it as well.
         */
        private boolean skipNextEvent = false;
        /**
         * Pinch distance per pixel of bar width: the screen width divided by MAX_BAR_WIDTH. For
         * example, 1080 / 25 = 43, so a 130-pixel pinch adds 130 / 43 = 3 pixels.
         */
        int zoomStep = metrics.widthPixels / MAX_BAR_WIDTH;
        /**
         * Highest high and lowest low of the visible bars, found during drawing. Only bars
         * matching these get the high and low price labels. The axis uses the wider scaleMax and
         * scaleMin instead.
         */
        private int maxPrice;
        private int minPrice;
        /**
         * Bar width when the current pinch started. onScale adds the pinch amount to it, and
         * onScaleEnd stores the result so the next pinch continues from there.
         */
        private int defaultBarWidth;
        /**
         * A value of -1 means unset. initData then places it on the last record.
         */
        private int endIndex;

        /**
         * KLine's position in its parent, as of the last layout change. computeLayout and
         * getClientHalfWidth read it.
         */
        Rect bounds = new Rect();
        Paint paint = new Paint();
        Paint linePaint = new Paint();

        /**
         * Starts with startIndex -1, so the first range update places the window on the newest
         * bars. Bars are 15 pixels wide with 2-pixel gaps. The moving-average periods come from
         * the saved set_ma preference, or 5,10,20,60,250 when none is saved.
         */
        public KLine(Context context) {
            super(context);
            paint.setAntiAlias(true);
            fontSize = getResources().getDimension(R.dimen.pb_font_17);
            textHeight = PbViewTools.getFontHeight(fontSize);
            startIndex = -1;
            barGap = 2;
            barWidth = 15;
            defaultBarWidth = barWidth;
            maSetting = PbPreferenceEngine.getInstance().getString("com.zhongxinzhengquan.preference.application", "set_ma", "5,10,20,60,250");
            maParams = maSetting.split(",");
            // There are always five slots. Entries beyond the fifth are ignored, matching this
            // array and the five-colour table. A setting with fewer leaves later slots null,
            // and initData and the line drawing skip those.
            maInfos = new PbKLineRecord.PbKAverageInfo[5];
            int[] colors = new int[] {PbColorConstants.MA_COLOR_1, PbColorConstants.MA_COLOR_2, PbColorConstants.MA_COLOR_3, PbColorConstants.MA_COLOR_4, PbColorConstants.MA_COLOR_5};
            for (int i = 0; i < maParams.length && i < maInfos.length; i++) {
                maInfos[i] = new PbKLineRecord.PbKAverageInfo();
                maInfos[i].color = colors[i];
                // A period that parses below 1 leaves its slot without values, because initData
                // and the header both skip such periods.
                maInfos[i].para = (int) PbSTD.StringToDouble(maParams[i]);
            }
        }

        /**
         * Ignores ids outside TECH_VOL..TECH_DMI and ids equal to the current one, so a redraw is
         * requested only on a real change. It writes the outer techType field.
         */
        public void selectTechType(int type) {
            if (type >= TECH_VOL && type <= TECH_DMI) {
                if (type != techType) {
                    techType = type;
                    invalidate();
                }
            }
        }

        /**
         * Stores the value on the outer view, then asks the fragment, when one is set, to run its
         * initData.
         */
        public void setLineTop(int lineTop) {
            PbLandScapeKLineView.this.lineTop = lineTop;
            if (fragment != null) {
                fragment.initData();
            }

        }

        /**
         * Returns the middle of the text line above the main chart. For example, chartTop 20 and
         * textHeight 20 give 10.
         */
        public int getLineTop() {
            return chartTop - textHeight / 2;
        }

        public int getClientHalfWidth() {
            return (bounds.right - bounds.left) / 2;
        }

        /**
         * Example with bounds.bottom 800 and textHeight 20: plotBottom is 790, and gridUnit is
         * (790 - 20 - 40) / 8 = 91.25. subChartTop is (int)(790 - 182.5) = 607, chartBottom is
         * 567, and gridMidY is (int)(567 - 273.75) = 293. The vertical extent comes from
         * bounds.bottom, with the top fixed at 0.
         */
        private void computeLayout() {
            plotLeft = bounds.left;
            plotRight = bounds.right;
            plotTop = 0;
            chartLeft = plotLeft + horizontalPadding;
            chartRight = bounds.right - horizontalPadding;
            chartTop = plotTop + textHeight;
            plotBottom = bounds.bottom - 10;
            gridUnit = (plotBottom - chartTop - textHeight * 2) / 8.0;
            subChartTop = (int) (plotBottom - gridUnit * 2);
            chartBottom = subChartTop - textHeight * 2;
            gridMidY = (int) (chartBottom - gridUnit * 3);
        }

        /**
         * The -1 indexes make initData and updateStartRange place the window on the newest bars.
         * Bar width and the pinch base return to 15, and currentIndex returns to 0 until initData
         * moves it.
         */
        public void reset() {
            startIndex = -1;
            endIndex = -1;
            barOffset = 0;
            barWidth = 15;
            defaultBarWidth = barWidth;
            currentIndex = 0;
        }

        /**
         * Counts of 0 or less are ignored. Example: a window of 10..67 with 50 records put in
         * front becomes 60..117, which shows the same records as before.
         */
        public void setStartIndexAdd(int addNum) {
            if (addNum > 0) {
                startIndex += addNum;
                endIndex += addNum;
                PbLog.d(TAG, "ERR:AddEND:" + endIndex);
            }
        }

        /**
         * Refreshes dataCount and endIndex from the list, recomputes the averages, clears the
         * cached price range and rederives the window. A null list leaves everything as it was.
         * bIndexEnd true forces endIndex to the last record even after the user has scrolled away.
         */
        private void initData(boolean bIndexEnd) {
            PbLog.i(TAG,"dataInit");
            if (kLineData != null) {
                dataCount = kLineData.size();
                if (endIndex == -1 || bIndexEnd) {
                    endIndex = dataCount - 1;
                    PbLog.d(TAG, "ERR:IntEND:" + endIndex);
                }
                // While the cross line is shown, the selection stays where the user put it;
                // otherwise it follows the newest record.
                if (!crossLineActive && dataCount > 0) {
                    currentIndex = dataCount - 1;
                    PbLog.d("KLineView", "dataInit--->m_iIndex = " + currentIndex + ", mKLineNum = " + dataCount);
                }
                for (int i = 0; i < 5; ++i) {
                    if (maInfos[i] != null && maInfos[i].para > 0) {
                        // memset clears the old values first. A slot whose period exceeds the
                        // record count therefore keeps all zeros, which the range scan in
                        // drawCandles skips.
                        PbSTD.memset(maInfos[i].data);
                        if (dataCount >= maInfos[i].para && maInfos[i].para > 0) {
                            for (int j = 0; j < dataCount; ++j) {
                                maInfos[i].data[j] = kLineData.get(j).close;
                            }
                            // Smooths the copied closes in place over para bars. The first para -
                            // 1 results are then zeroed, since fewer than para bars lie behind
                            // them. Example: period 5 leaves indexes 0 to 3 at 0, and the first
                            // value appears at index 4.
                            PbAnalyseFunc.smoothIntSeries(maInfos[i].data, dataCount, maInfos[i].para);
                            for (int j = 0; j < maInfos[i].para - 1; ++j) {
                                maInfos[i].data[j] = 0;
                            }
                        }
                    }
                }
                // The price range is rebuilt on every draw; zeroing it here only drops stale
                // values until that draw happens.
                maxPrice = 0;
                minPrice = 0;
                scaleMax = 0;
                scaleMin = 0;
                updateStartRange(bIndexEnd);
            }
        }

        /**
         * The no-argument form below keeps endIndex where it is, which is what a redraw after
         * prepending history needs.
         */
        public void refresh(boolean bIndexEnd) {
            initData(bIndexEnd);
            invalidate();
        }

        public void refresh() {
            initData(false);
            invalidate();
        }

        /**
         * Only a size or position change recomputes the layout. initData follows because
         * visibleCount depends on chartLeft and chartRight.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (changed) {
                bounds.set(left, top, right, bottom);
                PbLog.d(TAG,"onLayout--->top = " + bounds.top + ", bottom = " + bounds.bottom + ", left = " + bounds.left + ", right = " + bounds.right);
                computeLayout();
                initData(false);
            }
        }

        /**
         * Any exception thrown while drawing is caught and dropped. The frame stops where the
         * failure happened, and the view keeps handling later draws.
         */
        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            try {
                drawContent(canvas);
            } catch (Exception e) {
            }
        }

        private void drawContent(Canvas canvas) {
            drawChart(canvas);
        }

        /**
         * Order matters. The grid goes first, then the main chart, which refreshes the dataCount
         * that the volume panel checks. One sub-chart indicator comes next, and the cross line is
         * drawn last so it lies on top.
         */
        public void drawChart(Canvas canvas) {
            drawGrid(canvas);
            if (klineStyle == KLINE_STYLE_BOLL) {
                drawBoll(canvas);
            } else {
                drawCandles(canvas);
            }
            if (techType == TECH_VOL) {
                drawVolume(canvas);
            } else if (techType == TECH_MACD) {
                drawMacd(canvas);
            } else if (techType == TECH_KDJ) {
                drawKdj(canvas);
            } else if (techType == TECH_RSI) {
                drawRsi(canvas);
            } else if (techType == TECH_WR) {
                drawWr(canvas);
            } else if (techType == TECH_BIAS) {
                drawBias(canvas);
            } else if (techType == TECH_ATR) {
                drawAtr(canvas);
            } else if (techType == TECH_DMI) {
                drawDmi(canvas);
            }
            drawCrossLine(canvas);
        }

        /**
         * Draws solid frames around both panels, then dashed lines at chartTop, chartTop + 1.5
         * units, gridMidY (3 units above chartBottom) and chartTop + 4.5 units. These split the
         * six-unit main chart into quarters, and the candle price labels sit at the same heights.
         */
        protected void drawGrid(Canvas canvas) {
            linePaint.setAntiAlias(true);
            linePaint.setPathEffect(null);
            linePaint.setColor(PbColorConstants.FRAME_LINE_COLOR);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(2);
            int lineOffset = textHeight - 1;
            // The top border sits textHeight - 1 above chartTop, so the header text line lies
            // inside the frame.
            canvas.drawLine(chartLeft, chartTop - lineOffset, chartRight, chartTop - lineOffset, linePaint);
            canvas.drawLine(chartLeft, chartBottom, chartRight, chartBottom, linePaint);

            canvas.drawLine(chartLeft, chartTop - lineOffset, chartLeft, chartBottom, linePaint);
            canvas.drawLine(chartRight, chartTop - lineOffset, chartRight, chartBottom, linePaint);

            canvas.drawLine(chartLeft, subChartTop, chartRight, subChartTop, linePaint);
            canvas.drawLine(chartLeft, plotBottom, chartRight, plotBottom, linePaint);

            canvas.drawLine(chartLeft, subChartTop, chartLeft, plotBottom, linePaint);
            canvas.drawLine(chartRight, subChartTop, chartRight, plotBottom, linePaint);

            linePaint.setColor(PbColorConstants.GRID_LINE_COLOR);
            linePaint.setStrokeWidth(0.8f);
            Path path = new Path();
            path.moveTo(chartLeft, gridMidY);
            path.lineTo(chartRight, gridMidY);
            // Dashes of 5 pixels on and 5 off, with a phase of 1.
            DashPathEffect effect = new DashPathEffect(new float[] {5, 5, 5, 5}, 1);
            linePaint.setPathEffect(effect);
            canvas.drawPath(path, linePaint);

            path.moveTo(chartLeft, (int) (chartTop + gridUnit * 1.5));
            path.lineTo(chartRight, (int) (chartTop + gridUnit * 1.5));
            canvas.drawPath(path, linePaint);

            path.moveTo(chartLeft, (int) (chartTop + gridUnit * 4.5));
            path.lineTo(chartRight, (int) (chartTop + gridUnit * 4.5));
            canvas.drawPath(path, linePaint);

            path.moveTo(chartLeft, chartTop);
            path.lineTo(chartRight, chartTop);
            canvas.drawPath(path, linePaint);
        }

        /**
         * Padded price range of the main chart, as left by the last main-chart draw. The axis
         * labels, the cross-line price and setCrossLineY map y to price with it, and initData
         * resets it to 0.
         */
        private int scaleMax = 0;
        private int scaleMin = 0;

        /**
         * Finds the price range of the visible bars and widens it for the averages and for
         * padding. It then draws the bars, the high and low labels, the average header and lines,
         * the first and last dates under the chart, and five price labels. Nothing is drawn while
         * the list is empty or no stock record is set.
         */
        protected void drawCandles(Canvas canvas) {
            dataCount = kLineData.size();
            if (dataCount != 0 && stockRecord != null) {
                int tempMax = 0;
                int tempMin = 0;
                if (startIndex >= 0 && startIndex < dataCount) {
                    try {
                        maxPrice = kLineData.get(startIndex).high;
                        minPrice = kLineData.get(startIndex).low;
                    } catch (Exception e) {
                        if (dataCount >= 1) {
                            maxPrice = kLineData.get(0).high;
                            minPrice = kLineData.get(0).low;
                        } else {
                            minPrice = 0;
                            maxPrice = 0;
                        }
                    }
                    // tempMax and tempMin start from the bar extremes and also take in average
                    // values, so the average lines fit on the scale. maxPrice and minPrice stay
                    // the bar extremes for the labels. An average of 0 means no value and is
                    // skipped.
                    tempMax = maxPrice;
                    tempMin = minPrice;
                    for (int i = 0; i < visibleBars; i++) {
                        if (startIndex + i < kLineData.size()) {
                            maxPrice = maxPrice < kLineData.get(startIndex + i).high ? kLineData.get(startIndex + i).high : maxPrice;
                            minPrice = minPrice > kLineData.get(startIndex + i).low ? kLineData.get(startIndex + i).low : minPrice;
                            for (int j = 0; j < 5; j++) {
                                if (maInfos[j] == null) {
                                    continue;
                                }
                                int data = maInfos[j].data[startIndex + i];
                                if (0 == data) {
                                    continue;
                                }
                                if (tempMax < data) {
                                    tempMax = data;
                                }

                                if (tempMin > data) {
                                    tempMin = data;
                                }

                            }
                        }
                    }
                }
                // A flat or empty range is widened by 6000 price units. That keeps tempMax above
                // tempMin, so the divisions below have a non-zero divisor.
                if (maxPrice <= minPrice) {
                    maxPrice = minPrice + 6000;
                }
                if (tempMax < maxPrice) {
                    tempMax = maxPrice;
                }

                if (tempMin > minPrice) {
                    tempMin = minPrice;
                }

                // This first scale leaves two text heights spare; otherNUm converts one text
                // height into price units. Example: a 547-pixel chart with textHeight 20 and a
                // 10000-unit range gives 507 / 10000 = 0.0507, and otherNUm is (int)(20 / 0.0507)
                // = 394.
                yScale = (chartBottom - chartTop - textHeight * 2) / (double) (tempMax - tempMin);
                int otherNUm = (int) (textHeight / yScale);
                scaleMax = tempMax + otherNUm;
                scaleMin = tempMin - otherNUm;

                linePaint.setAntiAlias(false);
                linePaint.setPathEffect(null);
                linePaint.setStrokeWidth(2);
                linePaint.setStyle(Paint.Style.FILL);

                // The scale is recomputed over the full chart height for the padded range.
                // Example: 547 / (10000 + 2 * 394) gives about 0.0507, leaving about one text
                // height free at each end.
                yScale = (chartBottom - chartTop) / (double) (scaleMax - scaleMin);
                // x of the first bar's left edge: chartLeft, plus barOffset empty slots, plus 1
                // pixel.
                int offset = chartLeft + barOffset * ((barWidth) + (barGap)) + 1;
                int oldColor = PbColorConstants.UP_COLOR;
                PbLog.d(TAG, "showNum:" + visibleBars);
                PbLog.d(TAG, "shtart:" + startIndex);
                PbLog.d(TAG, "shOffset:" + barOffset);
                PbLog.d(TAG, "shEnd:" + endIndex);
                boolean bCheckHighData = false;
                boolean bCheckLowData = false;
                for (int i = 0; i < visibleBars; i++) {
                    if (startIndex + i < kLineData.size()) {
                        PbKLineRecord kLine = kLineData.get(startIndex + i);
                        // A missing open, high or low (0 or below) is replaced by the close in the
                        // shared record itself, so later draws and other readers of the list see
                        // the filled value.
                        if (kLine.open <= 0) {
                            kLine.open = kLine.close;
                        }
                        if (kLine.high <= 0) {
                            kLine.high = kLine.close;
                        }
                        if (kLine.low <= 0) {
                            kLine.low = kLine.close;
                        }
                        // Price to y: chartBottom - (price - scaleMin) * yScale, rounded. Example:
                        // scaleMin 9606, yScale 0.05 and chartBottom 567 map a price of 10606 to
                        // 567 - 50 = 517. Despite the names, top holds the open's y and bottom
                        // holds the close's y.
                        int top = chartBottom - (int) ((kLine.open - scaleMin) * yScale + 0.5);
                        int high = chartBottom - (int) ((kLine.high - scaleMin) * yScale + 0.5);
                        int low = chartBottom - (int) ((kLine.low - scaleMin) * yScale + 0.5);
                        int bottom = chartBottom - (int) ((kLine.close - scaleMin) * yScale + 0.5);
                        top = Math.max(top, chartTop);
                        high = Math.max(high, chartTop);
                        low = Math.min(low, chartBottom);
                        bottom = Math.min(bottom, chartBottom);
                        // Wick x: the bar's centre, for example offset + 7 for 15-pixel bars.
                        int middle = offset + ((barWidth - 1) / 2);
                        // Only the first bar that reaches maxPrice gets the high label, drawn one
                        // text height above its wick. If the label would cross chartRight, it is
                        // right-aligned 2 pixels inside the edge instead.
                        if (kLine.high == maxPrice) {
                            if (!bCheckHighData) {
                                bCheckHighData = true;
                                paint.setColor(PbColorConstants.LABEL_COLOR);
                                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                                paint.setTextSize(fontSize);
                                paint.setTextAlign(Paint.Align.LEFT);
                                int widthNum = (int) paint.measureText(PbViewTools.formatPrice(maxPrice, 1, stockRecord.PriceDecimal, stockRecord.PriceRate));
                                if (offset + widthNum > chartRight) {
                                    PbViewTools.drawPrice(canvas, chartRight - widthNum - 2, high - textHeight, maxPrice, 1, maxPrice, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
                                } else {
                                    PbViewTools.drawPrice(canvas, offset, high - textHeight, maxPrice, 1, maxPrice, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
                                }
                            }

                        }
                        // Only the first bar that reaches minPrice gets the low label, drawn at
                        // its wick bottom, with the same right-edge rule as the high label.
                        if (kLine.low == minPrice) {
                            if (!bCheckLowData) {
                                bCheckLowData = true;
                                paint.setColor(PbColorConstants.LABEL_COLOR);
                                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                                paint.setTextSize(fontSize);
                                paint.setTextAlign(Paint.Align.LEFT);
                                int widthNum = (int) paint.measureText(PbViewTools.formatPrice(minPrice, 1, stockRecord.PriceDecimal, stockRecord.PriceRate));
                                if (offset + widthNum > chartRight) {
                                    PbViewTools.drawPrice(canvas, chartRight - widthNum - 2, low, minPrice, 1, minPrice, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
                                } else {
                                    PbViewTools.drawPrice(canvas, offset, low, minPrice, 1, minPrice, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
                                }
                            }
                        }

                        // Rising bar: the close's y is above the open's, so the body runs from
                        // bottom (close) down to top (open); equal heights get a 1-pixel body. The
                        // upper wick runs from the close to the high, and the lower wick from the
                        // open to the low.
                        if (kLine.close > kLine.open) {
                            oldColor = PbColorConstants.UP_COLOR;
                            linePaint.setColor(PbColorConstants.UP_COLOR);
                            linePaint.setStyle(Paint.Style.FILL);
                            Rect rect = new Rect();
                            if (top == bottom) {
                                rect.set(offset, bottom - 1, (barWidth) + offset, top);

                            } else {
                                rect.set(offset, bottom, (barWidth) + offset, top);
                            }
                            canvas.drawRect(rect, linePaint);
                            canvas.drawLine(middle, bottom, middle, high, linePaint);
                            canvas.drawLine(middle, top, middle, low, linePaint);
                        } else if (kLine.close < kLine.open) {
                            oldColor = PbColorConstants.DOWN_COLOR;
                            linePaint.setColor(PbColorConstants.DOWN_COLOR);
                            linePaint.setStyle(Paint.Style.FILL);
                            Rect rect = new Rect();
                            if (top == bottom) {
                                rect.set(offset, top - 1, (barWidth) + offset, bottom);
                            } else {
                                rect.set(offset, top, (barWidth) + offset, bottom);
                            }
                            canvas.drawRect(rect, linePaint);
                            canvas.drawLine(middle, bottom, middle, low, linePaint);
                            canvas.drawLine(middle, top, middle, high, linePaint);
                        } else {
                            // Unchanged bar: it is coloured by comparing its close with the
                            // previous record's close. On a tie it keeps the last colour used in
                            // this draw, and the first record of the list is coloured up. It is
                            // drawn as a horizontal tick plus a high-to-low line.
                            if (startIndex + i > 0) {
                                if (kLineData.get(startIndex + i).close > kLineData.get(startIndex + i - 1).close) {
                                    oldColor = PbColorConstants.UP_COLOR;
                                    linePaint.setColor(PbColorConstants.UP_COLOR);
                                } else if (kLineData.get(startIndex + i).close < kLineData.get(startIndex + i - 1).close) {
                                    oldColor = PbColorConstants.DOWN_COLOR;
                                    linePaint.setColor(PbColorConstants.DOWN_COLOR);
                                } else {
                                    linePaint.setColor(oldColor);
                                }
                            } else {
                                oldColor = PbColorConstants.UP_COLOR;
                                linePaint.setColor(PbColorConstants.UP_COLOR);
                            }
                            canvas.drawLine(offset, top, (barWidth) + offset, top, linePaint);
                            canvas.drawLine(middle, high, middle, low, linePaint);
                        }
                        offset += (barWidth) + (barGap);


                    }
                }

                // 绘制均线
                paint.setTextSize(fontSize);
                // One entry per active average is written along the top text line. The first gets
                // an MA prefix; later entries get two spaces and the period. Each shows the value
                // at currentIndex in its own colour, and averageX advances by each entry's width
                // plus 3 pixels.
                paint.setTextAlign(Paint.Align.LEFT);
                String average = "";
                int averageX = chartLeft + labelOffset;
                String[] maStrings = new String[]{"  ", "  ", "  ", "  ", "  "};
                boolean bleft = false;
                for (int i = 0; i < maInfos.length && i < maStrings.length; i++) {

                    if (maInfos[i] == null || maInfos[i].para < 1) {
                        continue;
                    }

                    paint.setColor(maInfos[i].color);
                    String str = "";
                    if (!bleft) {
                        str = "MA" + maInfos[i].para + ": " + PbViewTools.formatPrice(maInfos[i].data[currentIndex], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
                        average += str;
                        bleft = true;

                    } else {
                        if (0 == average.length()) {
                            str = "" + maInfos[i].para + ": " + PbViewTools.formatPrice(maInfos[i].data[currentIndex], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
                            average += str;
                        } else {
                            str = "" + maStrings[i] + maInfos[i].para + ": " + PbViewTools.formatPrice(maInfos[i].data[currentIndex], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
                            average += str;
                        }
                    }

                    PbViewTools.drawText(canvas, str, averageX, 0, plotTop, 0, paint);
                    averageX += (int) (paint.measureText(str) + 3);
                }

                linePaint.setAntiAlias(true);
                linePaint.setStyle(Paint.Style.STROKE);
                CornerPathEffect effect = new CornerPathEffect(3);
                linePaint.setPathEffect(effect);
                // counter skips the bars whose average is still 0. For example, period 20 with
                // startIndex 5 gives counter 14, so the line starts at list index 19. Points
                // outside the main chart are skipped, and the path joins the neighbours on either
                // side of them.
                for (int j = 0; j < 5; j++) {
                    if (maInfos[j] == null) {
                        continue;
                    }
                    int counter = 0;
                    int temp = maInfos[j].para - 1 - startIndex;
                    if (temp > 0) {
                        counter = temp;
                    }
                    offset = chartLeft + 1 + (barWidth + barGap) * (barOffset + counter);
                    int startOffset = offset + barWidth / 2;
                    int top = chartBottom - (int) ((maInfos[j].data[startIndex + counter] - scaleMin) * yScale + 0.5);
                    Path path = new Path();
                    path.moveTo(startOffset, top);
                    for (int i = 1; i < visibleBars - counter; i++) {
                        startOffset += barWidth + barGap;
                        top = chartBottom - (int) ((maInfos[j].data[startIndex + counter + i] - scaleMin) * yScale + 0.5);
                        if (top < chartTop || top > chartBottom) {
                            continue;
                        }
                        path.lineTo(startOffset, top);
                    }
                    linePaint.setColor(maInfos[j].color);
                    canvas.drawPath(path, linePaint);

                }
                // For periods 1 to 3, the first visible record's date is shown as yyyy-mm-dd from
                // an 8-character date string; a shorter string makes substring throw, and the raw
                // string is shown. Other periods show the string's last four characters plus the
                // time.
                String startTime = "----";
                if (periodType == 1 || periodType == 2 || periodType == 3) {
                    if (startIndex >= 0 && startIndex < dataCount) {
                        String tmp = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex).date);
                        PbLog.d(TAG, "Time " + startIndex + ":" + tmp);
                        try {
                            startTime = String.format("%s-%s-%s", tmp.substring(0, 4), tmp.substring(4, 6), tmp.substring(6, 8));
                        } catch (Exception e) {
                            startTime = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex).date);
                        }

                    }
                } else {
                    if (startIndex >= 0 && startIndex < dataCount) {
                        String tmp = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex).date);
                        String temp = tmp;
                        if (temp.length() >= 4) {
                            temp = temp.substring(temp.length() - 4, temp.length());
                        }

                        // Dividing time by 100 drops its last two decimal digits before
                        // getTimeSringhhmm formats it.
                        startTime = temp + " " + PbSTD.getTimeSringhhmm(kLineData.get(startIndex).time / 100);
                    }
                }

                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                float textSize = getResources().getDimension(R.dimen.pb_font_17);
                paint.setTextSize(textSize);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(PbColorConstants.LABEL_COLOR);
                int textWidth = (int) paint.measureText(startTime);
                PbViewTools.drawText(canvas, startTime, chartLeft + 2, chartLeft + 2 + textWidth, chartBottom, chartBottom + textHeight, paint);
                String endTime = "----";

                // The right end is labelled from the last visible record, index startIndex +
                // visibleBars - 1, right-aligned 2 pixels inside chartRight.
                if (periodType == 1 || periodType == 2 || periodType == 3) {
                    if (startIndex + visibleBars - 1 >= 0 && startIndex + visibleBars - 1 < kLineData.size()) {
                        endTime = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex + visibleBars - 1).date);
                    }
                    try {
                        endTime = String.format("%s-%s-%s", endTime.substring(0, 4), endTime.substring(4, 6), endTime.substring(6, 8));
                    } catch (Exception e) {
                        endTime = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex + visibleBars - 1).date);
                    }
                } else {
                    if (startIndex + visibleBars - 1 >= 0 && startIndex + visibleBars - 1 < kLineData.size()) {
                        String tmp = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex + visibleBars - 1).date);
                        String temp = tmp;
                        if (temp.length() >= 4) {
                            temp = temp.substring(temp.length() - 4, temp.length());
                        }

                        endTime = temp + " " + PbSTD.getTimeSringhhmm(kLineData.get(startIndex + visibleBars - 1).time / 100);
                    }
                }

                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                textSize = getResources().getDimension(R.dimen.pb_font_17);
                paint.setTextSize(textSize);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(PbColorConstants.LABEL_COLOR);
                textWidth = (int) paint.measureText(endTime);
                PbViewTools.drawText(canvas, endTime, chartRight - 2 - textWidth, chartRight - 2, chartBottom, chartBottom + textHeight, paint);
                // Five axis labels: scaleMin plus 0 to 3 quarters at chartBottom minus 0, 1.5, 3
                // and 4.5 grid units, and scaleMax at the top. For example, scaleMin 9606 and
                // scaleMax 20394 give a stepValue of 10788 / 4 = 2697.
                int stepValue = (scaleMax - scaleMin) / 4;
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(PbColorConstants.AXIS_TEXT_COLOR);
                paint.setTextSize(fontSize);
                paint.setTextAlign(Paint.Align.LEFT);
                averageX = labelOffset + chartLeft;
                PbViewTools.drawPrice(canvas, averageX, chartBottom - textHeight, scaleMin, 1, scaleMin, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
                PbViewTools.drawPrice(canvas, averageX, (int) (chartBottom - 1.5 * gridUnit), (scaleMin + stepValue), 1, (scaleMin + stepValue), stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
                PbViewTools.drawPrice(canvas, averageX, (int) (chartBottom - 3 * gridUnit), (scaleMin + stepValue * 2), 1, (scaleMin + stepValue * 2), stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
                PbViewTools.drawPrice(canvas, averageX, (int) (chartBottom - 4.5 * gridUnit), (scaleMin + stepValue * 3), 1, (scaleMin + stepValue * 3), stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
                PbViewTools.drawPrice(canvas, averageX, plotTop + textHeight, scaleMax, 1, scaleMax, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
            }

        }

        /**
         * Same layout as drawCandles, but it shows 20-bar Bollinger bands instead of moving
         * averages, and the scale widens to fit the bands over the visible bars. Bands are
         * computed only with at least 20 records; with fewer, the band arrays stay 0 and only the
         * bar range sets the scale.
         */
        protected void drawBoll(Canvas canvas) {
            dataCount = kLineData.size();
            if (dataCount <= 0 || stockRecord == null) {
                return;
            }

            if (dataCount > 0) {
                if (startIndex < dataCount) {
                    try {
                        maxPrice = kLineData.get(startIndex).high;
                        minPrice = kLineData.get(startIndex).low;
                    } catch (Exception e) {
                        if (dataCount >= 1) {
                            maxPrice = kLineData.get(0).high;
                            minPrice = kLineData.get(0).low;
                        } else {
                            minPrice = 0;
                            maxPrice = 0;
                        }
                    }

                    for (int i = 0; i < visibleBars; i++) {
                        if (startIndex + i < kLineData.size()) {
                            maxPrice = maxPrice < kLineData.get(startIndex + i).high ? kLineData.get(startIndex + i).high : maxPrice;
                            minPrice = minPrice > kLineData.get(startIndex + i).low ? kLineData.get(startIndex + i).low : minPrice;
                        }
                    }
                }
                if (maxPrice <= minPrice) {
                    maxPrice = minPrice + 6000;
                }
                long maxShow = maxPrice;
                long minShow = minPrice;

                // Rows of bollData: 0 is the middle band, 1 the upper and 2 the lower, indexed by
                // list position. Closes are copied into nPrice with negatives turned to 0. The
                // 800-entry buffers hold at most 800 records.
                long bollData[][] = new long[3][800];
                if (dataCount >= 20) {
                    long nPrice[] = new long[800];
                    long nWidth[] = new long[800];
                    for (int i = 0; i < dataCount; ++i) {
                        nPrice[i] = Math.max(kLineData.get(i).close, 0);
                    }
                    System.arraycopy(nPrice, 0, bollData[0], 0, dataCount);
                    System.arraycopy(nPrice, 0, nWidth, 0, dataCount);
                    // Row 0 becomes the closes smoothed over 20 bars. nWidth becomes the deviation
                    // that computeRmsDeviation derives from the closes and row 0. The bands sit 2
                    // widths above and below the middle, so a middle of 10000 with width 150 gives
                    // 10300 and 9700.
                    PbAnalyseFunc.smoothLongSeries(bollData[0], dataCount, 20);
                    PbAnalyseFunc.computeRmsDeviation(nWidth, bollData[0], dataCount, 20);
                    bollData[1][0] = 0;
                    for (int i = 1; i < dataCount; ++i) {
                        // A bar with no middle value copies the band value of the bar before it.
                        if (bollData[0][i] > 0) {
                            bollData[1][i] = bollData[0][i] + 2 * nWidth[i];
                        } else {
                            bollData[1][i] = bollData[1][i-1];
                        }
                    }
                    bollData[2][0] = 0;
                    for (int i = 1; i < dataCount; ++i) {
                        if (bollData[0][i] > 0) {
                            bollData[2][i] = bollData[0][i] - 2 * nWidth[i];
                        } else {
                            bollData[2][i] = bollData[2][i-1];
                        }
                    }
                    // The first 19 entries of each row are set to 0, since no 20-bar window ends
                    // before index 19.
                    for (int i = 0; i < 3; ++i) {
                        for (int j = 0; j < 19; ++j) {
                            bollData[i][j] = 0;
                        }
                    }
                }
                // maxShow takes the highest upper band from the second visible bar on, and minShow
                // the lowest lower band above 0. Each is then combined with the bar extremes. A
                // flat result again gets 6000 units.
                if (dataCount >= 20) {
                    long tempMax = bollData[1][startIndex + 1];
                    for (int i = 1; i < visibleBars; i++) {
                        long data = bollData[1][startIndex + i];
                        tempMax = Math.max(tempMax, data);
                    }
                    maxShow = Math.max(tempMax, maxPrice);
                    long tempMin = maxShow;
                    for (int i = 1; i < visibleBars; i++) {
                        long data = bollData[2][startIndex + i];
                        if (data <= 0) {
                            continue;
                        }
                        tempMin = Math.min(tempMin, data);
                    }
                    minShow = Math.min(tempMin, minPrice);
                    if (maxShow <= minShow) {
                        maxShow = minShow + 6000;
                    }
                }
                // Padding works as in drawCandles. The local longs shadow the fields and are
                // copied back, so the cross line and setCrossLineY use this scale.
                yScale = (chartBottom - chartTop - textHeight * 2) / (double) (maxShow - minShow);
                long otherNUm = (int) (textHeight / yScale);
                long scaleMax = maxShow + otherNUm;
                long scaleMin = minShow - otherNUm;

                this.scaleMax = (int)scaleMax;
                this.scaleMin = (int)scaleMin;

                linePaint.setAntiAlias(false);
                linePaint.setPathEffect(null);
                linePaint.setStrokeWidth(2);
                linePaint.setStyle(Paint.Style.FILL);

                yScale = (chartBottom - chartTop) / (double) (scaleMax - scaleMin);
                int offset = chartLeft + barOffset * ((barWidth) + (barGap)) + 1;
                int oldColor = PbColorConstants.UP_COLOR;
                boolean bCheckHighData = false;
                boolean bCheckLowData = false;
                for (int i = 0; i < visibleBars; i++) {
                    if (startIndex + i < kLineData.size()) {
                        PbKLineRecord kLine = kLineData.get(startIndex + i);
                        if (kLine.open <= 0) {
                            kLine.open = kLine.close;
                        }
                        if (kLine.high <= 0) {
                            kLine.high = kLine.close;
                        }
                        if (kLine.low <= 0) {
                            kLine.low = kLine.close;
                        }
                        int top = chartBottom - (int) ((kLine.open - scaleMin) * yScale + 0.5);
                        int high = chartBottom - (int) ((kLine.high - scaleMin) * yScale + 0.5);
                        int low = chartBottom - (int) ((kLine.low - scaleMin) * yScale + 0.5);
                        int bottom = chartBottom - (int) ((kLine.close - scaleMin) * yScale + 0.5);
                        top = Math.max(top, chartTop);
                        high = Math.max(high, chartTop);
                        low = Math.min(low, chartBottom);
                        bottom = Math.min(bottom, chartBottom);
                        int middle = offset + ((barWidth - 1) / 2);
                        if (kLine.high == maxPrice) {
                            if (!bCheckHighData) {
                                bCheckHighData = true;
                                paint.setColor(PbColorConstants.LABEL_COLOR);
                                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                                paint.setTextSize(fontSize);
                                paint.setTextAlign(Paint.Align.LEFT);
                                int widthNum = (int) paint.measureText(PbViewTools.formatPrice(maxPrice, 1, stockRecord.PriceDecimal, stockRecord.PriceRate));
                                if (offset + widthNum > chartRight) {
                                    PbViewTools.drawPrice(canvas, chartRight - widthNum - 2, high - textHeight, maxPrice, 1, maxPrice, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
                                } else {
                                    PbViewTools.drawPrice(canvas, offset, high - textHeight, maxPrice, 1, maxPrice, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
                                }
                            }

                        }
                        if (kLine.low == minPrice) {
                            if (!bCheckLowData) {
                                bCheckLowData = true;
                                paint.setColor(PbColorConstants.LABEL_COLOR);
                                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                                paint.setTextSize(fontSize);
                                paint.setTextAlign(Paint.Align.LEFT);
                                int widthNum = (int) paint.measureText(PbViewTools.formatPrice(minPrice, 1, stockRecord.PriceDecimal, stockRecord.PriceRate));
                                if (offset + widthNum > chartRight) {
                                    PbViewTools.drawPrice(canvas, chartRight - widthNum - 2, low, minPrice, 1, minPrice, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
                                } else {
                                    PbViewTools.drawPrice(canvas, offset, low, minPrice, 1, minPrice, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
                                }
                            }
                        }

                        if (kLine.close > kLine.open) {
                            oldColor = PbColorConstants.UP_COLOR;
                            linePaint.setColor(PbColorConstants.UP_COLOR);
                            linePaint.setStyle(Paint.Style.FILL);
                            Rect rect = new Rect();
                            if (top == bottom) {
                                rect.set(offset, bottom - 1, (barWidth) + offset, top);

                            } else {
                                rect.set(offset, bottom, (barWidth) + offset, top);
                            }
                            canvas.drawRect(rect, linePaint);
                            canvas.drawLine(middle, bottom, middle, high, linePaint);
                            canvas.drawLine(middle, top, middle, low, linePaint);
                        } else if (kLine.close < kLine.open) {
                            oldColor = PbColorConstants.DOWN_COLOR;
                            linePaint.setColor(PbColorConstants.DOWN_COLOR);
                            linePaint.setStyle(Paint.Style.FILL);
                            Rect rect = new Rect();
                            if (top == bottom) {
                                rect.set(offset, top - 1, (barWidth) + offset, bottom);
                            } else {
                                rect.set(offset, top, (barWidth) + offset, bottom);
                            }
                            canvas.drawRect(rect, linePaint);
                            canvas.drawLine(middle, bottom, middle, low, linePaint);
                            canvas.drawLine(middle, top, middle, high, linePaint);
                        } else {
                            if (startIndex + i > 0) {
                                if (kLineData.get(startIndex + i).close > kLineData.get(startIndex + i - 1).close) {
                                    oldColor = PbColorConstants.UP_COLOR;
                                    linePaint.setColor(PbColorConstants.UP_COLOR);
                                } else if (kLineData.get(startIndex + i).close < kLineData.get(startIndex + i - 1).close) {
                                    oldColor = PbColorConstants.DOWN_COLOR;
                                    linePaint.setColor(PbColorConstants.DOWN_COLOR);
                                } else {
                                    linePaint.setColor(oldColor);
                                }
                            } else {
                                oldColor = PbColorConstants.UP_COLOR;
                                linePaint.setColor(PbColorConstants.UP_COLOR);
                            }
                            canvas.drawLine(offset, top, (barWidth) + offset, top, linePaint);
                            canvas.drawLine(middle, high, middle, low, linePaint);
                        }
                        offset += (barWidth) + (barGap);
                    }
                }

                // The header shows the fixed parameters, then the middle, upper and lower values
                // at currentIndex. Each entry is placed after the measured widths of the entries
                // before it.
                paint.setTextSize(fontSize);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(PbColorConstants.BOLL_TITLE_COLOR);
                PbViewTools.drawText(canvas,"  BOLL(20,2)", chartLeft, chartRight, plotTop, 0, paint);

                paint.setColor(PbColorConstants.BOLL_MID_COLOR);
                PbViewTools.drawText(canvas,"  BOLL: " + PbSTD.DataToString(bollData[0][currentIndex], stockRecord.PriceDecimal, stockRecord.PriceRate), chartLeft + (int)paint.measureText("  BOLL(20,2)"), chartRight, plotTop, 0, paint);

                paint.setColor(PbColorConstants.BOLL_UPPER_COLOR);
                PbViewTools.drawText(canvas,"  UPPER: " + PbSTD.DataToString(bollData[1][currentIndex], stockRecord.PriceDecimal, stockRecord.PriceRate), chartLeft + (int)paint.measureText("  BOLL(20,2)") + (int)paint.measureText("  BOLL: " + PbSTD.DataToString(bollData[0][currentIndex], stockRecord.PriceDecimal, stockRecord.PriceRate)), chartRight, plotTop, 0, paint);

                paint.setColor(PbColorConstants.BOLL_LOWER_COLOR);
                PbViewTools.drawText(canvas,"  LOWER: " + PbSTD.DataToString(bollData[2][currentIndex], stockRecord.PriceDecimal, stockRecord.PriceRate), chartLeft + (int)paint.measureText("  BOLL(20,2)") + (int)paint.measureText("  BOLL: " + PbSTD.DataToString(bollData[0][currentIndex], stockRecord.PriceDecimal, stockRecord.PriceRate)) + (int)paint.measureText("  UPPER: " + PbSTD.DataToString(bollData[1][currentIndex], stockRecord.PriceDecimal, stockRecord.PriceRate)), chartRight, plotTop, 0, paint);

                linePaint.setAntiAlias(true);
                linePaint.setStyle(Paint.Style.STROKE);
                int[] colors = new int[]{PbColorConstants.BOLL_MID_COLOR, PbColorConstants.BOLL_UPPER_COLOR, PbColorConstants.BOLL_LOWER_COLOR};
                // counter = 19 - startIndex skips the zeroed leading entries. Points outside the
                // main chart are skipped, as they are for the averages.
                for (int j = 0; j < 3; j++) {
                    int counter = 0;
                    int temp = 19 - startIndex;
                    if (temp > 0) {
                        counter = temp;
                    }
                    offset = chartLeft + 1 + (barWidth + barGap) * (barOffset + counter);
                    int startOffset = offset + barWidth / 2;
                    int top = chartBottom - (int) ((bollData[j][startIndex + counter] - scaleMin) * yScale + 0.5);
                    Path path = new Path();
                    path.moveTo(startOffset, top);
                    for (int i = 1; i < visibleBars - counter; i++) {
                        startOffset += barWidth + barGap;
                        top = chartBottom - (int) ((bollData[j][startIndex + counter + i] - scaleMin) * yScale + 0.5);
                        if (top < chartTop || top > chartBottom) {
                            continue;
                        }
                        path.lineTo(startOffset, top);
                    }
                    linePaint.setColor(colors[j]);
                    CornerPathEffect effect = new CornerPathEffect(3);
                    linePaint.setPathEffect(effect);
                    canvas.drawPath(path, linePaint);
                }

                String startTime = "----";
                if (periodType == 1 || periodType == 2 || periodType == 3) {
                    if (startIndex >= 0 && startIndex < dataCount) {
                        String tmp = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex).date);
                        try {
                            startTime = String.format("%s-%s-%s", tmp.substring(0, 4), tmp.substring(4, 6), tmp.substring(6, 8));
                        } catch (Exception e) {
                            startTime = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex).date);
                        }

                    }
                } else {
                    if (startIndex >= 0 && startIndex < dataCount) {
                        String tmp = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex).date);
                        String temp = tmp;
                        if (temp.length() >= 4) {
                            temp = temp.substring(temp.length() - 4, temp.length());
                        }

                        startTime = temp + " " + PbSTD.getTimeSringhhmm(kLineData.get(startIndex).time / 100);
                    }
                }

                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                float textSize = getResources().getDimension(R.dimen.pb_font_17);
                paint.setTextSize(textSize);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(PbColorConstants.LABEL_COLOR);
                int textWidth = (int) paint.measureText(startTime);
                PbViewTools.drawText(canvas, startTime, chartLeft + 2, chartLeft + 2 + textWidth, chartBottom, chartBottom + textHeight, paint);
                String endTime = "----";

                if (periodType == 1 || periodType == 2 || periodType == 3) {
                    if (startIndex + visibleBars - 1 >= 0 && startIndex + visibleBars - 1 < kLineData.size()) {
                        endTime = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex + visibleBars - 1).date);
                    }
                    try {
                        endTime = String.format("%s-%s-%s", endTime.substring(0, 4), endTime.substring(4, 6), endTime.substring(6, 8));
                    } catch (Exception e) {
                        endTime = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex + visibleBars - 1).date);
                    }
                } else {
                    if (startIndex + visibleBars - 1 >= 0 && startIndex + visibleBars - 1 < kLineData.size()) {
                        String tmp = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex + visibleBars - 1).date);
                        String temp = tmp;
                        if (temp.length() >= 4) {
                            temp = temp.substring(temp.length() - 4, temp.length());
                        }

                        endTime = temp + " " + PbSTD.getTimeSringhhmm(kLineData.get(startIndex + visibleBars - 1).time / 100);
                    }
                }

                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                textSize = getResources().getDimension(R.dimen.pb_font_17);
                paint.setTextSize(textSize);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(PbColorConstants.AXIS_TEXT_COLOR);
                textWidth = (int) paint.measureText(endTime);
                PbViewTools.drawText(canvas, endTime, chartRight - 2 - textWidth, chartRight - 2, chartBottom, chartBottom + textHeight, paint);
                // The labels use the same quarters as drawCandles but sit one text height higher
                // and start 2 pixels inside chartLeft.
                int stepValue = (int) ((scaleMax - scaleMin) / 4);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setTextSize(fontSize);
                paint.setTextAlign(Paint.Align.LEFT);
                PbViewTools.drawPrice(canvas, chartLeft + 2, chartBottom - textHeight, (int) scaleMin, 1, (int) scaleMin, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
                PbViewTools.drawPrice(canvas, chartLeft + 2, (int) (chartBottom - textHeight - 1.5 * gridUnit), (int) (scaleMin + stepValue), 1, (int) (scaleMin + stepValue), stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
                PbViewTools.drawPrice(canvas, chartLeft + 2, (int) (chartBottom - textHeight - 3 * gridUnit), (int) (scaleMin + stepValue * 2), 1, (int) (scaleMin + stepValue * 2), stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
                PbViewTools.drawPrice(canvas, chartLeft + 2, (int) (chartBottom - textHeight - 4.5 * gridUnit), (int) (scaleMin + stepValue * 3), 1, (int) (scaleMin + stepValue * 3), stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
                PbViewTools.drawPrice(canvas, chartLeft + 2, plotTop + textHeight, (int) scaleMax, 1, (int) scaleMax, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
            }

        }

        /**
         * Draws a vertical line through the selected bar in both panels, and a horizontal line
         * with a price box at the clamped touch height. A date box sits between the panels.
         * Nothing is drawn without data or while the cross line is off.
         */
        protected void drawCrossLine(Canvas canvas) {
            if (kLineData.size() <= 0 || !crossLineActive) {
                return;
            }
            // Centre x of the selected bar. For example, currentIndex = startIndex + 3 with
            // barOffset 0, 15-pixel bars and 2-pixel gaps gives chartLeft + 2 + 51 + 7 = chartLeft
            // + 60.
            int crossX = chartLeft + 2 + (currentIndex - startIndex + barOffset) * (barWidth + barGap) + barWidth / 2;

            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(crossColor);
            Path path = new Path();
            path.moveTo(crossX, chartTop);
            path.lineTo(crossX, chartBottom);
            canvas.drawPath(path, linePaint);
            path.moveTo(crossX, subChartTop);
            path.lineTo(crossX, plotBottom);
            canvas.drawPath(path, linePaint);
            // The height is clamped into the main chart, so the horizontal line and price box stay
            // there even when the finger is over the sub chart.
            int touchY = crossLineY;
            if (touchY >= chartBottom) {
                touchY = chartBottom;
            }
            if (touchY <= chartTop) {
                touchY = chartTop;
            }

            if (touchY >= chartTop && touchY <= chartBottom) {
                path.moveTo(chartLeft, touchY);
                path.lineTo(chartRight, touchY);
                canvas.drawPath(path, linePaint);
                paint.setColor(crossColor);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setTextSize(fontSize);
                paint.setTextAlign(Paint.Align.CENTER);
                String value;

                if (!crossLineFollow) {
                    // valueRange is the number of price units per pixel, kept fractional so a
                    // scale narrower than the chart height still maps each y to a price.
                    double valueRange = (scaleMax - scaleMin) / (double) (chartBottom - chartTop);
                    // Example: scaleMin 9606 and scaleMax 20394 over a 547-pixel chart give 19.72
                    // units per pixel, so 100 pixels above chartBottom reads 9606 + 1972 = 11578.
                    // At chartTop the value is scaleMax exactly.
                    int data = touchY == chartTop ? scaleMax : scaleMin + (int) (valueRange * (chartBottom - touchY) + 0.5);
                    value = PbViewTools.formatPrice(data, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                } else {
                    value = PbViewTools.formatPrice(kLineData.get(currentIndex).close, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                }
                int width = (int) paint.measureText(value);
                width += 10;
                int tmpTextHeight = textHeight + 10;
                RectF rect = new RectF();
                // The price box sits at the left edge, centred on the line, 10 pixels wider than
                // the text and 10 taller. It moves inside the main chart when the line is within
                // half a box of either edge.
                rect.set(chartLeft, touchY - tmpTextHeight / 2, width + chartLeft, tmpTextHeight / 2 + touchY);

                if (touchY < chartTop + tmpTextHeight / 2) {
                    rect.offsetTo(rect.left, chartTop);
                } else if (touchY > chartBottom - tmpTextHeight / 2) {
                    rect.offsetTo(rect.left, chartBottom - tmpTextHeight);
                }
                canvas.drawRoundRect(rect, 2, 2, paint);

                paint.setColor(highlightTextColor);
                paint.setTextSize(fontSize);
                PbViewTools.drawText(canvas, value, (int) rect.left, (int) rect.right, (int) rect.top, (int) rect.bottom, paint);
            }

            paint.setColor(crossColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTextSize(fontSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // The date box width is measured from a sample string shaped like the period's label,
            // plus 10 pixels, not from the real text.
            int width = (int) paint.measureText("20100101");
            width += 10;
            if (periodType == 1 || periodType == 2 || periodType == 3) {
                width = (int) paint.measureText("20100101");
                width += 10;
            } else {
                width = (int) paint.measureText("0101 00:00");
                width += 10;
            }

            RectF rect = new RectF();
            // The box is centred on crossX between the panels, shifted left of plotRight when it
            // would overflow, and then kept between chartLeft and chartRight.
            if (crossX + width / 2 < plotRight) {
                rect.set(crossX - width / 2, chartBottom + 1, crossX + width / 2, subChartTop - 1);
            } else {
                rect.set(plotRight - 1 - width, chartBottom + 1, plotRight - 1, subChartTop - 1);
            }

            if (crossX < chartLeft + width / 2) {
                rect.offsetTo(chartLeft, rect.top);
            } else if (crossX > chartRight - width / 2) {
                rect.offsetTo(chartRight - width, rect.top);
            }

            canvas.drawRoundRect(rect, 2, 2, paint);

            paint.setColor(highlightTextColor);
            paint.setTextSize(fontSize);
            String time;
            // Periods 1 to 3 show the raw date string. Other periods show its last four characters
            // plus the time, using the same rule as the axis labels.
            if (periodType == 1 || periodType == 2 || periodType == 3) {
                time = PbSTD.getDateSringyyyymmdd(kLineData.get(currentIndex).date);
            } else {
                String tmp = PbSTD.getDateSringyyyymmdd(kLineData.get(currentIndex).date);
                String temp = tmp;
                if (temp.length() >= 4) {
                    temp = temp.substring(temp.length() - 4, temp.length());
                }

                time = temp + " " + PbSTD.getTimeSringhhmm(kLineData.get(currentIndex).time / 100);
            }
            PbViewTools.drawText(canvas, time, (int) rect.left, (int) rect.right, (int) rect.top, (int) rect.bottom, paint);
        }

        /**
         * Scales the volume bars so the largest visible volume fills the sub chart less 2 pixels.
         * It labels that maximum at the top and 0 at the bottom, and writes the selected bar's
         * volume in the header line. It relies on the dataCount set by the main-chart draw.
         */
        protected void drawVolume(Canvas canvas) {
            if (dataCount == 0 || stockRecord == null) {
                return;
            }
            long maxVolume = 0;
            if (dataCount > 0) {
                if (startIndex >= 0 && startIndex < kLineData.size()) {
                    try {
                        maxVolume = kLineData.get(startIndex).volume;
                    } catch (Exception e) {
                    }
                }

                for (int i = 0; i < visibleBars; i++) {
                    long temp = 0;
                    if (startIndex + i >= 0 && startIndex + i < kLineData.size()) {
                        temp = (kLineData.get(startIndex + i).volume);
                    }
                    if (maxVolume < temp) {
                        maxVolume = temp;
                    }
                }
            }

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(PbColorConstants.AXIS_TEXT_COLOR);
            paint.setTextSize(fontSize);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setAntiAlias(true);
            paint.setPathEffect(null);
            paint.setShader(null);
            paint.setStrokeWidth(0.5f);
            String str = PbViewTools.formatVolume(maxVolume, stockRecord.MarketID, stockRecord.VolUnit, 6, false, true);
            float textWidth;
            try {
                textWidth = (paint.measureText(str));
            } catch (Exception e) {
                textWidth = (paint.measureText("0"));
            }
            PbViewTools.drawText(canvas, str, chartLeft, chartLeft + (int) textWidth, subChartTop, 0, paint);

            try {
                textWidth = (paint.measureText("0"));
            } catch (Exception e) {
                textWidth = (paint.measureText("0"));
            }
            PbViewTools.drawText(canvas, "0", chartLeft, chartLeft + (int) textWidth, plotBottom - textHeight, 0, paint);

            paint.setTextSize(fontSize);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(PbColorConstants.LABEL_COLOR);
            PbViewTools.drawText(canvas,"VOL: " + PbViewTools.formatVolume(currentIndex >= 0 && currentIndex < dataCount ? kLineData.get(currentIndex).volume : 0, stockRecord.MarketID, stockRecord.VolUnit, 6, false, true), chartLeft, chartRight, chartBottom + textHeight, 0, paint);

            // Example: a 183-pixel panel with a maximum volume of 1,000,000 gives 181 / 1,000,000
            // pixels per unit, so a volume of 500,000 is 91 pixels tall. A maximum of 0 keeps the
            // scale at 0, and every bar collapses to the bottom.
            double volumeDistance = 0;
            if (maxVolume > 0) {
                volumeDistance = (plotBottom - subChartTop - 2) / (double) maxVolume;
            }

            // Colours follow the candle rule. close above open is up and below is down. A flat bar
            // compares its close with the previous close and keeps the last colour on a tie; the
            // first record is up.
            int oldColor = PbColorConstants.UP_COLOR;

            paint.setStyle(Paint.Style.FILL);
            // Starts at the same x as the candles, so each volume bar lines up under its candle.
            int barStartXPosition = chartLeft + barOffset * ((barWidth) + (barGap)) + 1;
            int barTopYPosition;
            int k;
            for (int i = 0; i < visibleBars; i++) {
                PbKLineRecord kLine = null;
                k = startIndex + i;
                if (k >= 0 && k < kLineData.size()) {
                    kLine = kLineData.get(startIndex + i);
                }
                if (kLine != null) {
                    long volume = kLine.volume;
                    barTopYPosition = plotBottom - 1 - (int) (volume * volumeDistance + 0.5);
                    if ((kLine.close > kLine.open)) {
                        paint.setColor(PbColorConstants.UP_COLOR);
                        paint.setStyle(Paint.Style.FILL);
                        oldColor = PbColorConstants.UP_COLOR;
                    } else if ((kLine.close < kLine.open)) {
                        paint.setColor(PbColorConstants.DOWN_COLOR);
                        paint.setStyle(Paint.Style.FILL);
                        oldColor = PbColorConstants.DOWN_COLOR;
                    } else {
                        k = startIndex + i;
                        if (k > 0) {
                            if (kLineData.get(startIndex + i).close > kLineData.get(startIndex + i - 1).close) {
                                paint.setColor(PbColorConstants.UP_COLOR);
                                paint.setStyle(Paint.Style.FILL);
                                oldColor = PbColorConstants.UP_COLOR;
                            } else if (kLineData.get(startIndex + i).close < kLineData.get(startIndex + i - 1).close) {
                                paint.setColor(PbColorConstants.DOWN_COLOR);
                                paint.setStyle(Paint.Style.FILL);
                                oldColor = PbColorConstants.DOWN_COLOR;
                            } else {
                                if (oldColor == PbColorConstants.UP_COLOR) {
                                    paint.setStyle(Paint.Style.FILL);
                                } else {
                                    paint.setStyle(Paint.Style.FILL);
                                }
                                paint.setColor(oldColor);
                            }
                        } else {
                            paint.setColor(PbColorConstants.UP_COLOR);
                            paint.setStyle(Paint.Style.FILL);
                            oldColor = PbColorConstants.UP_COLOR;
                        }
                    }

                    Rect rect = new Rect();
                    rect.set(barStartXPosition, barTopYPosition, (barWidth) + barStartXPosition, plotBottom);
                    canvas.drawRect(rect, paint);
                }
                barStartXPosition += (barWidth) + (barGap);
            }

        }

        /**
         * Reads the fast, slow and signal periods from the set_macd preference, defaulting to
         * 12,26,9. Any other number of fields draws nothing. The 800-entry buffers hold at most
         * 800 records.
         */
        protected void drawMacd(Canvas canvas) {
            if (kLineData.size() <= 0 || stockRecord == null) {
                return;
            }

            String data = PbPreferenceEngine.getInstance().getString("com.zhongxinzhengquan.preference.application", "set_macd", "12,26,9");
            String[] paras = data.split(",");
            if (paras != null && paras.length == 3) {
                int nFastPeriod = PbSTD.StringToInt(paras[0]);
                int nSlowPeriod = PbSTD.StringToInt(paras[1]);
                int nSmoothPeriod = PbSTD.StringToInt(paras[2]);

                int nFastSmoothData[] = new int[800];
                int nSlowSmoothData[] = new int[800];
                int nDiffData[] = new int[800];
                int nAvgDiffData[] = new int[800];

                // DIF is the fast smoothed close minus the slow one. DEA is DIF smoothed again
                // over the third period, and the bar is 2 * (DIF - DEA). Example: fast 10500, slow
                // 10300 and DEA 150 give a DIF of 200 and a bar of 100.
                for (int i = 0; i < dataCount; ++i) {
                    nFastSmoothData[i] = kLineData.get(i).close;
                    nSlowSmoothData[i] = kLineData.get(i).close;
                }
                PbAnalyseFunc.smoothIntWithTrend(nFastSmoothData, dataCount, nFastPeriod);
                PbAnalyseFunc.smoothIntWithTrend(nSlowSmoothData, dataCount, nSlowPeriod);
                for (int i = 0; i < dataCount; ++i) {
                    nDiffData[i] = nFastSmoothData[i] - nSlowSmoothData[i];
                }
                System.arraycopy(nDiffData, 0, nAvgDiffData, 0, dataCount);
                PbAnalyseFunc.smoothIntWithTrend(nAvgDiffData, dataCount, nSmoothPeriod);

                // max starts at 0, so the top of the scale is never below zero. DIF covers each
                // visible bar; DEA and the bars count only from nMACDStart, the first visible
                // offset at or past list index nSmoothPeriod. With period 9 and startIndex 4,
                // nMACDStart is 5, which is list index 9.
                int max = 0;
                int min = nDiffData[startIndex];
                for (int i = 0; i < visibleBars; ++i) {
                    int temp = nDiffData[startIndex + i];
                    max = Math.max(max, temp);
                    min = Math.min(min, temp);
                }
                int nMACDStart = nSmoothPeriod - startIndex;
                if (nMACDStart <= 0) {
                    nMACDStart = 0;
                }
                for (int i = nMACDStart; i < visibleBars; ++i) {
                    int temp1 = nAvgDiffData[startIndex + i];
                    max = Math.max(max, temp1);
                    min = Math.min(min, temp1);
                    int temp2 = 2 * (nDiffData[startIndex + i] - nAvgDiffData[startIndex + i]);
                    max = Math.max(max, temp2);
                    min = Math.min(min, temp2);
                }
                if (max <= min) {
                    max = min + 100;
                }

                paint.setTextSize(fontSize);
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.setColor(PbColorConstants.AXIS_TEXT_COLOR);
                int tmpTextHeight = PbViewTools.getFontHeight(fontSize);
                // The minimum and maximum labels are right-aligned to end 2 pixels left of
                // chartLeft, inside the horizontal padding.
                PbViewTools.drawText(canvas, PbSTD.DataToString(max, 2, stockRecord.PriceRate), 0, chartLeft - 2, subChartTop, 0, paint);
                PbViewTools.drawText(canvas, PbSTD.DataToString(min, 2, stockRecord.PriceRate), 0, chartLeft - 2, plotBottom - tmpTextHeight, 0, paint);

                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(PbColorConstants.MACD_DIF_COLOR);
                PbViewTools.drawText(canvas,"MACD(" + nFastPeriod + "," + nSlowPeriod + "," + nSmoothPeriod + ")  DIF: " + PbSTD.DataToString(nDiffData[currentIndex], 2, stockRecord.PriceRate), chartLeft, chartRight, chartBottom + textHeight, 0, paint);
                paint.setColor(PbColorConstants.MACD_DEA_COLOR);
                PbViewTools.drawText(canvas,"  DEA: " + PbSTD.DataToString(nAvgDiffData[currentIndex], 2, stockRecord.PriceRate), chartLeft + (int)paint.measureText("MACD(" + nFastPeriod + "," + nSlowPeriod + "," + nSmoothPeriod + ")  DIF: " + PbSTD.DataToString(nDiffData[currentIndex], 2, stockRecord.PriceRate)), chartRight, chartBottom + textHeight, 0, paint);
                paint.setColor(PbColorConstants.MACD_BAR_COLOR);
                PbViewTools.drawText(canvas,"  MACD: " + PbSTD.DataToString(2 * (nDiffData[currentIndex] - nAvgDiffData[currentIndex]), 2, stockRecord.PriceRate), chartLeft + (int)paint.measureText("MACD(" + nFastPeriod + "," + nSlowPeriod + "," + nSmoothPeriod + ")  DIF: " + PbSTD.DataToString(nDiffData[currentIndex], 2, stockRecord.PriceRate)) + (int)paint.measureText("  DEA: " + PbSTD.DataToString(nAvgDiffData[currentIndex], 2, stockRecord.PriceRate)), chartRight, chartBottom + textHeight, 0, paint);

                // Value to y in the sub chart: plotBottom - 1 - (value - min) * scale, with scale
                // = (plotBottom - subChartTop - 1) / (max - min). scaleY is where 0 lands; the
                // dashed zero line is drawn only when it falls strictly inside the panel.
                double yScale = (plotBottom - subChartTop - 1) / (double) (max - min);
                int scaleY = plotBottom - (int) ((0 - min) * yScale + 0.5);

                if (scaleY > subChartTop && scaleY < plotBottom) {
                    linePaint.setAntiAlias(false);
                    linePaint.setColor(Color.GRAY);
                    DashPathEffect effect = new DashPathEffect(new float[] {1, 1}, 0);
                    linePaint.setPathEffect(effect);
                    Path path = new Path();
                    path.moveTo(chartLeft, scaleY);
                    path.lineTo(chartRight, scaleY);
                    canvas.drawPath(path, linePaint);
                }

                // counter stays 0, so the DIF and DEA lines start at the first visible bar. Their
                // first point is clamped into the panel, and later points outside it are skipped.
                int counter = 0;
                int temp = 0;
                if (temp > 0) {
                    counter = temp;
                }
                int offset = chartLeft + 1 + (barWidth + barGap) * (barOffset + counter);
                int startOffset = offset + barWidth / 2;
                int top = plotBottom - 1 - (int) ((nDiffData[startIndex + counter] - min) * yScale + 0.5);
                Path path = new Path();
                if (top < subChartTop) {
                    top = subChartTop;
                } else if (top > plotBottom) {
                    top = plotBottom;
                }
                path.moveTo(startOffset, top);
                for (int i = 1; i < visibleBars - counter; i++) {
                    startOffset += barWidth + barGap;
                    top = plotBottom - 1 - (int) ((nDiffData[startIndex + counter + i] - min) * yScale + 0.5);
                    if (top < subChartTop || top > plotBottom) {
                        continue;
                    }
                    path.lineTo(startOffset, top);
                }
                linePaint.setAntiAlias(true);
                linePaint.setColor(PbColorConstants.MACD_DIF_COLOR);
                CornerPathEffect effect = new CornerPathEffect(3);
                linePaint.setPathEffect(effect);
                canvas.drawPath(path, linePaint);

                counter = 0;
                temp = 0;
                if (temp > 0) {
                    counter = temp;
                }
                offset = chartLeft + 1 + (barWidth + barGap) * (barOffset + counter);
                startOffset = offset + barWidth / 2;
                top = plotBottom - 1 - (int) ((nAvgDiffData[startIndex + counter] - min) * yScale + 0.5);
                path = new Path();
                if (top < subChartTop) {
                    top = subChartTop;
                } else if (top > plotBottom) {
                    top = plotBottom;
                }
                path.moveTo(startOffset, top);
                for (int i = 1; i < visibleBars - counter; i++) {
                    startOffset += barWidth + barGap;
                    top = plotBottom - 1 - (int) ((nAvgDiffData[startIndex + counter + i] - min) * yScale + 0.5);
                    if (top < subChartTop || top > plotBottom) {
                        continue;
                    }
                    path.lineTo(startOffset, top);
                }
                linePaint.setColor(PbColorConstants.MACD_DEA_COLOR);
                canvas.drawPath(path, linePaint);

                linePaint.setAntiAlias(false);
                // Histogram bars are drawn as vertical lines at the bar centres, from the zero
                // line to the value. Positive values use the up colour, and zero or negative
                // values the down colour.
                int barOffsetPositionX = chartLeft + 1 + (barWidth + barGap) * (barOffset + counter);
                barOffsetPositionX += barWidth / 2;
                int barEndYPosition;
                for (int i = 0; i < visibleBars - counter; i++) {
                    int value = 2 * (nDiffData[startIndex + counter + i] - nAvgDiffData[startIndex + counter + i]);
                    barEndYPosition = plotBottom - 1 - (int) ((value - min) * yScale + 0.5);
                    if (value > 0) {
                        linePaint.setColor(PbColorConstants.UP_COLOR);
                    } else {
                        linePaint.setColor(PbColorConstants.DOWN_COLOR);
                    }
                    canvas.drawLine(barOffsetPositionX, scaleY, barOffsetPositionX, barEndYPosition, linePaint);
                    barOffsetPositionX += barWidth + barGap;
                }
            }

        }

        /**
         * Reads the window, K and D periods from the set_kdj preference, defaulting to 9,3,3. Any
         * other number of fields draws nothing.
         */
        protected void drawKdj(Canvas canvas) {
            if (kLineData.size() <= 0 || stockRecord == null) {
                return;
            }

            String data = PbPreferenceEngine.getInstance().getString("com.zhongxinzhengquan.preference.application", "set_kdj", "9,3,3");
            String[] paras = data.split(",");
            if (paras != null && paras.length == 3) {
                int nDatePeriod = PbSTD.StringToInt(paras[0]);
                int nKPeriod = PbSTD.StringToInt(paras[1]);
                int nDPeriod = PbSTD.StringToInt(paras[2]);

                long nRSVData[] = new long[800];
                long K[] = new long[800];
                long D[] = new long[800];
                long J[] = new long[800];

                // RSV places the close within the highest high and lowest low of this bar and up
                // to nDatePeriod - 1 bars before it, scaled so that 100 percent is 1,000,000. For
                // example, high 110, low 100 and close 105 give 5 * 1,000,000 / 10 = 500,000. A
                // flat window gives 1,000,000.
                for (int i = 0; i < dataCount; ++i) {
                    int high_i = kLineData.get(i).high;
                    int low_i = kLineData.get(i).low;
                    int endNum = Math.min(i, nDatePeriod - 1);
                    for (int j = 0; j < endNum; ++j) {
                        high_i = Math.max(high_i, kLineData.get(i - j - 1).high);
                        low_i = Math.min(low_i, kLineData.get(i - j - 1).low);
                    }
                    int a = high_i - low_i;
                    if (a > 0) {
                        nRSVData[i] = (kLineData.get(i).close - low_i) * 100L * 10000L / a;
                    } else {
                        nRSVData[i] = 1000000;
                    }
                }
                // K and D start from the first RSV and follow (previous * (n - 1) + new + 1) / n.
                // For example, a previous K of 500,000 and an RSV of 800,000 with n = 3 give
                // 1,800,001 / 3 = 600,000. J is 3K - 2D.
                K[0] = nRSVData[0];
                for (int i = 1; i < dataCount; ++i) {
                    K[i] = (K[i-1] * (nKPeriod - 1) + nRSVData[i] + 1) / nKPeriod;
                }
                D[0] = K[0];
                for (int i = 1; i < dataCount; ++i) {
                    D[i] = (D[i-1] * (nDPeriod - 1) + K[i] + 1) / nDPeriod;
                }
                for (int i = 0; i < dataCount; ++i) {
                    J[i] = 3 * K[i] - 2 * D[i];
                }

                PbLog.d("KLineView", "m_iStart = " + startIndex + ", K.length = " + K.length);
                // min starts from K at the first visible bar and max from 0. Both then cover K, D
                // and J over the visible bars.
                long min = K[startIndex];
                long max = 0;
                for (int i = 0; i < visibleBars; ++i) {
                    max = Math.max(max, K[startIndex + i]);
                    max = Math.max(max, D[startIndex + i]);
                    max = Math.max(max, J[startIndex + i]);
                    min = Math.min(min, K[startIndex + i]);
                    min = Math.min(min, D[startIndex + i]);
                    min = Math.min(min, J[startIndex + i]);
                }

                paint.setTextSize(fontSize);
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.setColor(PbColorConstants.AXIS_TEXT_COLOR);
                int tmpTextHeight = PbViewTools.getFontHeight(fontSize);
                PbViewTools.drawText(canvas, PbSTD.DataToString(max, 2, 0), 0, chartLeft - 2, subChartTop, 0, paint);
                PbViewTools.drawText(canvas, PbSTD.DataToString(min, 2, 0), 0, chartLeft - 2, plotBottom - tmpTextHeight, 0, paint);

                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(PbColorConstants.KDJ_K_COLOR);
                PbViewTools.drawText(canvas, "KDJ(" + nDatePeriod + "," + nKPeriod + "," + nDPeriod + ")  K: " + PbSTD.DataToString(K[currentIndex], 2, 0), chartLeft, chartRight, chartBottom + textHeight, 0, paint);
                paint.setColor(PbColorConstants.KDJ_D_COLOR);
                PbViewTools.drawText(canvas, "  D: " + PbSTD.DataToString(D[currentIndex], 2, 0), chartLeft + (int)paint.measureText("KDJ(" + nDatePeriod + "," + nKPeriod + "," + nDPeriod + ")  K: " + PbSTD.DataToString(K[currentIndex], 2, 0)), chartRight, chartBottom + textHeight, 0, paint);
                paint.setColor(PbColorConstants.KDJ_J_COLOR);
                PbViewTools.drawText(canvas, "  J: " + PbSTD.DataToString(J[currentIndex], 2, 0), chartLeft + (int)paint.measureText("KDJ(" + nDatePeriod + "," + nKPeriod + "," + nDPeriod + ")  K: " + PbSTD.DataToString(K[currentIndex], 2, 0)) + (int)paint.measureText("  D: " + PbSTD.DataToString(D[currentIndex], 2, 0)), chartRight, chartBottom + textHeight, 0, paint);

                // All three lines are drawn for each visible bar without clipping. A flat range
                // with max equal to min has no fallback here.
                double yScale = (plotBottom - subChartTop - 1) / (double) (max - min);
                int offset = chartLeft + 1 + barOffset * (barWidth + barGap);
                int startOffset = offset + barWidth / 2;
                int top = plotBottom - 1 - (int) ((K[startIndex] - min) * yScale + 0.5);
                Path path = new Path();
                path.moveTo(startOffset, top);
                for (int i = 1; i < visibleBars; i++) {
                    startOffset += barWidth + barGap;
                    top = plotBottom - 1 - (int) ((K[startIndex + i] - min) * yScale + 0.5);
                    path.lineTo(startOffset, top);
                }
                linePaint.setAntiAlias(true);
                linePaint.setColor(PbColorConstants.KDJ_K_COLOR);
                CornerPathEffect effect = new CornerPathEffect(3);
                linePaint.setPathEffect(effect);
                canvas.drawPath(path, linePaint);

                offset = chartLeft + 1 + barOffset * (barWidth + barGap);
                startOffset = offset + barWidth / 2;
                top = plotBottom - 1 - (int) ((D[startIndex] - min) * yScale + 0.5);
                path = new Path();
                path.moveTo(startOffset, top);
                for (int i = 1; i < visibleBars; i++) {
                    startOffset = startOffset + barWidth + barGap;
                    top = plotBottom - 1 - (int) ((D[startIndex + i] - min) * yScale + 0.5);
                    path.lineTo(startOffset, top);
                }
                linePaint.setColor(PbColorConstants.KDJ_D_COLOR);
                canvas.drawPath(path, linePaint);

                offset = chartLeft + 1 + barOffset * (barWidth + barGap);
                startOffset = offset + barWidth / 2;
                top = plotBottom - 1 - (int) ((J[startIndex] - min) * yScale + 0.5);
                path = new Path();
                path.moveTo(startOffset, top);
                for (int i = 1; i < visibleBars; i++) {
                    startOffset = startOffset + barWidth + barGap;
                    top = plotBottom - 1 - (int) ((J[startIndex + i] - min) * yScale + 0.5);
                    path.lineTo(startOffset, top);
                }
                linePaint.setColor(PbColorConstants.KDJ_J_COLOR);
                canvas.drawPath(path, linePaint);
            }
        }

        /**
         * Reads two periods from the set_rsj preference, defaulting to 7,14. Any other number of
         * fields draws nothing.
         */
        protected void drawRsi(Canvas canvas) {
            if (kLineData.size() <= 0 || stockRecord == null) {
                return;
            }

            String data = PbPreferenceEngine.getInstance().getString("com.zhongxinzhengquan.preference.application", "set_rsj", "7,14");
            String[] paras = data.split(",");
            if (paras != null && paras.length == 2) {
                int nDatePeriods[] = new int[2];
                nDatePeriods[0] = PbSTD.StringToInt(paras[0]);
                nDatePeriods[1] = PbSTD.StringToInt(paras[1]);

                double nRSIData[][] = new double[2][800];
                long nAScendData[] = new long[800];
                long nABScendData[] = new long[800];
                long nAscendData[][] = new long[2][800];
                // Each bar's change from the previous close is multiplied by 10000. The first
                // record compares with itself, so its change is 0. Rises feed the up series, and
                // absolute changes feed the second series.
                int preClose = kLineData.get(0).close;
                for (int i = 0; i < dataCount; ++i) {
                    int nPrice = kLineData.get(i).close;
                    long a = (long) (nPrice - preClose) * 10000;
                    nAScendData[i] = Math.max(a, 0);
                    nABScendData[i] = a > 0 ? a : -a;
                    preClose = nPrice;
                }

                for (int i = 0; i < 2; ++i) {
                    System.arraycopy(nAScendData, 0, nAscendData[0], 0, dataCount);
                    System.arraycopy(nABScendData, 0, nAscendData[1], 0, dataCount);

                    // For each period, both series are smoothed with weight 1. RSI is smoothed
                    // rises over smoothed absolute changes, rounded, with 100 percent as
                    // 1,000,000. For example, 300 and 600 give (300,000,000 + 300) / 600 =
                    // 500,000. A zero denominator repeats the previous value.
                    PbAnalyseFunc.smoothLongSeriesWeighted(nAscendData[0], dataCount, nDatePeriods[i], 1);
                    PbAnalyseFunc.smoothLongSeriesWeighted(nAscendData[1], dataCount, nDatePeriods[i], 1);
                    nRSIData[i][0] = 0;
                    for (int j = 1; j < dataCount; ++j) {
                        if (nAscendData[1][j] > 0) {
                            nRSIData[i][j] = (int) ((nAscendData[0][j] * 1000000L + nAscendData[1][j] / 2L) / nAscendData[1][j]);
                        } else {
                            nRSIData[i][j] = nRSIData[i][j-1];
                        }
                    }
                }
                // The range covers both lines from the second visible bar on. A flat range gets
                // 10000 added, and the range is then stretched to include at least 20 to 80
                // percent (200,000 to 800,000).
                double max = nRSIData[0][startIndex + 1];
                double min = max;
                for (int j = 0; j < 2; ++j) {
                    for (int k = 1; k < visibleBars; ++k) {
                        max = Math.max(max, nRSIData[j][startIndex + k]);
                        min = Math.min(min, nRSIData[j][startIndex + k]);
                    }
                }
                if (max <= min) {
                    max = min + 10000;
                }
                if (max < 80 * 10000) {
                    max = 80 * 10000;
                }
                if (min > 20 * 10000) {
                    min = 20 * 10000;
                }

                paint.setTextSize(fontSize);
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.setColor(PbColorConstants.AXIS_TEXT_COLOR);
                int tmpTextHeight = PbViewTools.getFontHeight(fontSize);
                PbViewTools.drawText(canvas, PbSTD.DataToString((long) max, 2, 0), 0, chartLeft - 2, subChartTop, 0, paint);
                PbViewTools.drawText(canvas, PbSTD.DataToString((long) min, 2, 0), 0, chartLeft - 2, plotBottom - tmpTextHeight, 0, paint);

                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(PbColorConstants.RSI1_COLOR);
                PbViewTools.drawText(canvas, "RSI(" + nDatePeriods[0] + "," + nDatePeriods[1] + ")  RSI1: " + PbSTD.DataToString((long) nRSIData[0][currentIndex], 2, 0), chartLeft, chartRight, chartBottom + textHeight, 0, paint);
                paint.setColor(PbColorConstants.RSI2_COLOR);
                PbViewTools.drawText(canvas, "  RSI2: " + PbSTD.DataToString((long) nRSIData[1][currentIndex], 2, 0), chartLeft + (int)paint.measureText("RSI(" + nDatePeriods[0] + "," + nDatePeriods[1] + ")  RSI1: " + PbSTD.DataToString((long) nRSIData[0][currentIndex], 2, 0)), chartRight, chartBottom + textHeight, 0, paint);

                int nColors[] = new int[] {PbColorConstants.RSI1_COLOR, PbColorConstants.RSI2_COLOR};
                double yScale = (plotBottom - subChartTop - 1) / (max - min);
                for (int i = 0; i < 2; ++i) {
                    int offset = chartLeft + 1 + barOffset * ((barWidth) + (barGap));
                    offset += barWidth / 2;
                    boolean bMove = true;
                    Path path = new Path();
                    // Points outside the panel are skipped while x keeps advancing, so later
                    // points stay under their bars. The path starts at the first point inside.
                    for (int j = 0; j < visibleBars; ++j) {
                        int y = plotBottom - 1 - (int) ((nRSIData[i][startIndex + j] - min) * yScale + 0.5);
                        if (y < subChartTop || y > plotBottom) {
                            offset += barWidth + barGap;
                            continue;
                        }
                        if (bMove) {
                            bMove = false;
                            path.moveTo(offset, y);
                        } else {
                            path.lineTo(offset, y);
                        }
                        offset += barWidth + barGap;
                    }
                    linePaint.setAntiAlias(true);
                    linePaint.setColor(nColors[i]);
                    CornerPathEffect effect = new CornerPathEffect(3);
                    linePaint.setPathEffect(effect);
                    canvas.drawPath(path, linePaint);
                }
            }
        }

        /**
         * Reads one period from the set_wr preference, defaulting to 14. Any other number of
         * fields draws nothing.
         */
        protected void drawWr(Canvas canvas) {
            if (kLineData.size() <= 0 || stockRecord == null) {
                return;
            }

            String data = PbPreferenceEngine.getInstance().getString("com.zhongxinzhengquan.preference.application", "set_wr", "14");
            String[] paras = data.split(",");
            if (paras != null && paras.length == 1) {
                int nDatePeriods[] = new int[1];
                nDatePeriods[0] = PbSTD.StringToInt(paras[0]);

                long nRSIData[][] = new long[1][800];
                for (int n = 0; n < nDatePeriods.length; ++n) {
                    // WR is how far the close sits below the window's highest high, as a share of
                    // the window range, with 100 percent as 1,000,000. For example, high 110, low
                    // 100 and close 108 give 2 * 1,000,000 / 10 = 200,000. A flat window gives
                    // 1,000,000.
                    for (int i = 0; i < dataCount; ++i) {
                        int high_i = kLineData.get(i).high;
                        int low_i = kLineData.get(i).low;
                        int endNum = Math.min(i, nDatePeriods[n] - 1);
                        for (int j = 0; j < endNum; ++j) {
                            high_i = Math.max(high_i, kLineData.get(i - j - 1).high);
                            low_i = Math.min(low_i, kLineData.get(i - j - 1).low);
                        }
                        int d = high_i - low_i;
                        if (d > 0) {
                            nRSIData[n][i] = (high_i - kLineData.get(i).close) * 100L * 10000L / d;
                        } else {
                            nRSIData[n][i] = 1000000;
                        }
                    }
                }
                double max = nRSIData[0][startIndex + 1];
                double min = max;
                for (int j = 0; j < nDatePeriods.length; ++j) {
                    for (int k = 1; k < visibleBars; ++k) {
                        max = Math.max(max, nRSIData[j][startIndex + k]);
                        min = Math.min(min, nRSIData[j][startIndex + k]);
                    }
                }
                // Same range rules as RSI: a flat range gets 10000 added, and the range is then
                // stretched to include 20 to 80 percent.
                if (max <= min) {
                    max = min + 10000;
                }
                if (max < 80 * 10000) {
                    max = 80 * 10000;
                }
                if (min > 20 * 10000) {
                    min = 20 * 10000;
                }

                paint.setTextSize(fontSize);
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.setColor(PbColorConstants.AXIS_TEXT_COLOR);
                int tmpTextHeight = PbViewTools.getFontHeight(fontSize);
                PbViewTools.drawText(canvas, PbSTD.DataToString((long) max, 2, 0), 0, chartLeft - 2, subChartTop, 0, paint);
                PbViewTools.drawText(canvas, PbSTD.DataToString((long) min, 2, 0), 0, chartLeft - 2, plotBottom - tmpTextHeight, 0, paint);

                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(PbColorConstants.WR_COLOR);
                PbViewTools.drawText(canvas, "WR(" + nDatePeriods[0] + ")  WR1: " + PbSTD.DataToString(nRSIData[0][currentIndex], 2, 0), chartLeft, chartRight, chartBottom + textHeight, 0, paint);

                // One period gives one line, so the loop runs once, and both colour entries are
                // the same.
                int nColors[] = new int[] {PbColorConstants.WR_COLOR, PbColorConstants.WR_COLOR};
                double yScale = (plotBottom - subChartTop - 1) / (max - min);
                for (int i = 0; i < nDatePeriods.length; ++i) {
                    int offset = chartLeft + 1 + barOffset * ((barWidth) + (barGap));
                    offset += barWidth / 2;
                    boolean bMove = true;
                    Path path = new Path();
                    for (int j = 0; j < visibleBars; ++j) {
                        int y = plotBottom - 1 - (int) ((nRSIData[i][startIndex + j] - min) * yScale + 0.5);
                        if (y < subChartTop || y > plotBottom) {
                            offset += barWidth + barGap;
                            continue;
                        }
                        if (bMove) {
                            bMove = false;
                            path.moveTo(offset, y);
                        } else {
                            path.lineTo(offset, y);
                        }
                        offset += barWidth + barGap;
                    }
                    linePaint.setAntiAlias(true);
                    linePaint.setColor(nColors[i]);
                    CornerPathEffect effect = new CornerPathEffect(3);
                    linePaint.setPathEffect(effect);
                    canvas.drawPath(path, linePaint);
                }
            }
        }

        /**
         * Reads three periods from the set_bias preference, defaulting to 6,12,24. Any other
         * number of fields draws nothing.
         */
        protected void drawBias(Canvas canvas) {
            if (kLineData.size() <= 0 || stockRecord == null) {
                return;
            }

            String data = PbPreferenceEngine.getInstance().getString("com.zhongxinzhengquan.preference.application", "set_bias", "6,12,24");
            String[] paras = data.split(",");
            if (paras != null && paras.length == 3) {
                int nDatePeriods[] = new int[3];
                nDatePeriods[0] = PbSTD.StringToInt(paras[0]);
                nDatePeriods[1] = PbSTD.StringToInt(paras[1]);
                nDatePeriods[2] = PbSTD.StringToInt(paras[2]);

                double nRSIData[][] = new double[3][800];
                long nPrice[] = new long[800];
                long nTempData[][] = new long[1][800];

                // BIAS is how far the close sits from its smoothed value over each period, as a
                // share of that value, with 100 percent as 1,000,000. Closes are multiplied by
                // 10000 first. For example, close 105 and smoothed 100 give 50,000, which is 5
                // percent.
                for (int i = 0; i < dataCount; ++i) {
                    nPrice[i] = Math.max((long)kLineData.get(i).close * 10000, 0);
                }

                for (int j = 0; j < 3; ++j) {
                    System.arraycopy(nPrice, 0, nTempData[0], 0, dataCount);
                    PbAnalyseFunc.smoothLongSeries(nTempData[0], dataCount, nDatePeriods[j]);
                    nRSIData[j][0] = 0;
                    for (int i = 1; i < dataCount; ++i) {
                        if (nTempData[0][i] > 0) {
                            nRSIData[j][i] = ((long) kLineData.get(i).close * 10000L - nTempData[0][i]) * 100L * 10000L / nTempData[0][i];
                        } else {
                            nRSIData[j][i] = nRSIData[j][i-1];
                        }
                    }
                }
                // The range covers all three lines from the second visible bar on, with no fixed
                // 20 to 80 band, since BIAS can be negative.
                double max = nRSIData[0][startIndex + 1];
                double min = max;
                for (int j = 0; j < 3; ++j) {
                    for (int k = 1; k < visibleBars; ++k) {
                        max = Math.max(max, nRSIData[j][startIndex + k]);
                        min = Math.min(min, nRSIData[j][startIndex + k]);
                    }
                }
                if (max <= min) {
                    max = min + 10000;
                }

                paint.setTextSize(fontSize);
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.setColor(PbColorConstants.AXIS_TEXT_COLOR);
                int tmpTextHeight = PbViewTools.getFontHeight(fontSize);
                PbViewTools.drawText(canvas, PbSTD.DataToString((long) max, 2, 0), 0, chartLeft - 2, subChartTop, 0, paint);
                PbViewTools.drawText(canvas, PbSTD.DataToString((long) min, 2, 0), 0, chartLeft - 2, plotBottom - tmpTextHeight, 0, paint);

                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(PbColorConstants.BIAS1_COLOR);
                PbViewTools.drawText(canvas, "BIAS(" + nDatePeriods[0] + "," + nDatePeriods[1] + "," + nDatePeriods[2] + ")  BIAS1: " + PbSTD.DataToString((long) nRSIData[0][currentIndex], 2, 0), chartLeft, chartRight, chartBottom + textHeight, 0, paint);
                paint.setColor(PbColorConstants.BIAS2_COLOR);
                PbViewTools.drawText(canvas, "  BIAS2: " + PbSTD.DataToString((long) nRSIData[1][currentIndex], 2, 0), chartLeft + (int)paint.measureText("BIAS(" + nDatePeriods[0] + "," + nDatePeriods[1] + "," + nDatePeriods[2] + ")  BIAS1: " + PbSTD.DataToString((long) nRSIData[0][currentIndex], 2, 0)), chartRight, chartBottom + textHeight, 0, paint);
                paint.setColor(PbColorConstants.BIAS3_COLOR);
                PbViewTools.drawText(canvas, "  BIAS3: " + PbSTD.DataToString((long) nRSIData[2][currentIndex], 2, 0), chartLeft + (int)paint.measureText("BIAS(" + nDatePeriods[0] + "," + nDatePeriods[1] + "," + nDatePeriods[2] + ")  BIAS1: " + PbSTD.DataToString((long) nRSIData[0][currentIndex], 2, 0)) + (int) paint.measureText("  BIAS2: " + PbSTD.DataToString((long) nRSIData[1][currentIndex], 2, 0)), chartRight, chartBottom + textHeight, 0, paint);

                int nColors[] = new int[] {PbColorConstants.BIAS1_COLOR, PbColorConstants.BIAS2_COLOR, PbColorConstants.BIAS3_COLOR};
                double yScale = (plotBottom - subChartTop - 1) / (max - min);
                for (int i = 0; i < 3; ++i) {
                    int offset = chartLeft + 1 + barOffset * ((barWidth) + (barGap));
                    offset += barWidth / 2;
                    boolean bMove = true;
                    Path path = new Path();
                    for (int j = 0; j < visibleBars; ++j) {
                        int y = plotBottom - 1 - (int) ((nRSIData[i][startIndex + j] - min) * yScale + 0.5);
                        if (y < subChartTop || y > plotBottom) {
                            offset += barWidth + barGap;
                            continue;
                        }
                        if (bMove) {
                            bMove = false;
                            path.moveTo(offset, y);
                        } else {
                            path.lineTo(offset, y);
                        }
                        offset += barWidth + barGap;
                    }
                    linePaint.setAntiAlias(true);
                    linePaint.setColor(nColors[i]);
                    CornerPathEffect effect = new CornerPathEffect(3);
                    linePaint.setPathEffect(effect);
                    canvas.drawPath(path, linePaint);
                }
            }
        }

        /**
         * Reads one period from the set_atr preference, defaulting to 15. Any other number of
         * fields draws nothing.
         */
        protected void drawAtr(Canvas canvas) {
            if (kLineData.size() <= 0 || stockRecord == null) {
                return;
            }

            String data = PbPreferenceEngine.getInstance().getString("com.zhongxinzhengquan.preference.application", "set_atr", "15");
            String[] paras = data.split(",");
            if (paras != null && paras.length == 1) {
                int nDatePeriods[] = new int[1];
                nDatePeriods[0] = PbSTD.StringToInt(paras[0]);

                int tmpTR[] = new int[800];
                int tmpATR[] = new int[800];
                // TR is the largest of the high-low range and the distances from the previous
                // close to the high and to the low. For example, high 110, low 100 and previous
                // close 95 give max(10, 15, 5) = 15. The first record has a TR of 0.
                for (int i = 0; i < dataCount; ++i) {
                    PbKLineRecord kr = kLineData.get(i);
                    if (kr == null) {
                        tmpTR[i] = 0;
                    } else if (i == 0) {
                        tmpTR[i] = 0;
                    } else {
                        int HHigh = kr.high;
                        int LLow = kr.low;
                        int ND = kLineData.get(i - 1).close;
                        tmpTR[i] = Math.max(HHigh - LLow, Math.abs(ND - HHigh));
                        tmpTR[i] = Math.max(tmpTR[i], Math.abs(ND - LLow));
                    }
                }
                System.arraycopy(tmpTR, 0, tmpATR, 0, dataCount);
                // ATR is TR smoothed over the period. The ATR line skips list indexes below the
                // period, while the TR line starts at the first visible bar.
                PbAnalyseFunc.smoothIntSeries(tmpATR, dataCount, nDatePeriods[0]);
                double max = tmpTR[startIndex + 1];
                double min = max;
                for (int i = 1; i < visibleBars; ++i) {
                    max = Math.max(max, tmpTR[startIndex + i]);
                    min = Math.min(min, tmpTR[startIndex + i]);
                    max = Math.max(max, tmpATR[startIndex + i]);
                    min = Math.min(min, tmpATR[startIndex + i]);
                }
                if (max <= min) {
                    max = min + 10000;
                }

                paint.setTextSize(fontSize);
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.setColor(PbColorConstants.AXIS_TEXT_COLOR);
                int tmpTextHeight = PbViewTools.getFontHeight(fontSize);
                PbViewTools.drawText(canvas, PbSTD.DataToString((long) max, 2, stockRecord.PriceRate), 0, chartLeft - 2, subChartTop, 0, paint);
                PbViewTools.drawText(canvas, PbSTD.DataToString((long) min, 2, stockRecord.PriceRate), 0, chartLeft - 2, plotBottom - tmpTextHeight, 0, paint);

                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(PbColorConstants.ATR_TR_COLOR);
                PbViewTools.drawText(canvas, "ATR(" + nDatePeriods[0] + ")  TR: " + PbSTD.DataToString(tmpTR[currentIndex], 2, stockRecord.PriceRate), chartLeft, chartRight, chartBottom + textHeight, 0, paint);
                paint.setColor(PbColorConstants.ATR_COLOR);
                PbViewTools.drawText(canvas, "  ATR: " + PbSTD.DataToString(tmpATR[currentIndex], 2, stockRecord.PriceRate), chartLeft + (int)paint.measureText("ATR(" + nDatePeriods[0] + ")  TR: " + PbSTD.DataToString(tmpTR[currentIndex], 2, stockRecord.PriceRate)), chartRight, chartBottom + textHeight, 0, paint);

                int nColors[] = new int[] {PbColorConstants.ATR_TR_COLOR, PbColorConstants.ATR_COLOR};
                double yScale = (plotBottom - subChartTop - 1) / (max - min);
                int offset = chartLeft + 1 + barOffset * ((barWidth) + (barGap));
                offset += barWidth / 2;
                boolean bMove = true;
                Path path = new Path();
                for (int j = 0; j < visibleBars; ++j) {
                    int y = plotBottom - 1 - (int) ((tmpTR[startIndex + j] - min) * yScale + 0.5);
                    if (y >= subChartTop && y <= plotBottom) {
                        if (bMove) {
                            bMove = false;
                            path.moveTo(offset, y);
                        } else {
                            path.lineTo(offset, y);
                        }
                    }
                    offset += barWidth + barGap;
                }
                linePaint.setAntiAlias(true);
                linePaint.setColor(nColors[0]);
                CornerPathEffect effect = new CornerPathEffect(3);
                linePaint.setPathEffect(effect);
                canvas.drawPath(path, linePaint);

                offset = chartLeft + 1 + barOffset * ((barWidth) + (barGap));
                offset += barWidth / 2;
                bMove = true;
                path = new Path();
                for (int j = 0; j < visibleBars; ++j) {
                    if (startIndex + j < nDatePeriods[0]) {
                        offset += barWidth + barGap;
                        continue;
                    }
                    int y = plotBottom - 1 - (int) ((tmpATR[startIndex + j] - min) * yScale + 0.5);
                    if (y >= subChartTop && y <= plotBottom) {
                        if (bMove) {
                            bMove = false;
                            path.moveTo(offset, y);
                        } else {
                            path.lineTo(offset, y);
                        }
                    }
                    offset += barWidth + barGap;
                }
                linePaint.setAntiAlias(true);
                linePaint.setColor(nColors[1]);
                CornerPathEffect effect2 = new CornerPathEffect(3);
                linePaint.setPathEffect(effect2);
                canvas.drawPath(path, linePaint);
            }
        }

        /**
         * Reads the DI and ADX periods from the set_dmi preference, defaulting to 14,6. Any other
         * number of fields draws nothing.
         */
        protected void drawDmi(Canvas canvas) {
            if (kLineData.size() <= 0 || stockRecord == null) {
                return;
            }

            String data = PbPreferenceEngine.getInstance().getString("com.zhongxinzhengquan.preference.application", "set_dmi", "14,6");
            String[] paras = data.split(",");
            if (paras != null && paras.length == 2) {
                int nDatePeriod = PbSTD.StringToInt(paras[0]);
                int PDMDPeriod = PbSTD.StringToInt(paras[1]);

                int tmpTR[] = new int[800];
                int HD[] = new int[800];
                int LDN[] = new int[800];
                int PDM[] = new int[800];
                int PDN[] = new int[800];
                int PDI[] = new int[800];
                int MDI[] = new int[800];
                int ADX[] = new int[800];
                int ADXR[] = new int[800];
                // TR is computed as in drawAtr and then smoothed over nDatePeriod. HD is the high
                // minus the previous high, and LDN is the previous low minus the low.
                for (int i = 0; i < dataCount; ++i) {
                    PbKLineRecord kr = kLineData.get(i);
                    if (kr == null) {
                        tmpTR[i] = 0;
                    } else if (i == 0) {
                        tmpTR[i] = 0;
                    } else {
                        int HHigh = kr.high;
                        int LLow = kr.low;
                        int ND = kLineData.get(i - 1).close;
                        tmpTR[i] = Math.max(HHigh - LLow, Math.abs(HHigh - ND));
                        tmpTR[i] = Math.max(tmpTR[i], Math.abs(ND - LLow));
                    }
                }
                PbAnalyseFunc.smoothIntWithTrend(tmpTR, dataCount, nDatePeriod);
                for (int i = 0; i < dataCount; ++i) {
                    PbKLineRecord kr = kLineData.get(i);
                    if (kr == null) {
                        HD[i] = 0;
                    } else if (i == 0) {
                        HD[i] = 0;
                    } else {
                        HD[i] = kr.high - kLineData.get(i - 1).high;
                    }
                }
                for (int i = 0; i < dataCount; ++i) {
                    PbKLineRecord kr = kLineData.get(i);
                    if (kr == null) {
                        LDN[i] = 0;
                    } else if (i == 0) {
                        LDN[i] = 0;
                    } else {
                        int nPrice = kr.low;
                        LDN[i] = kLineData.get(i - 1).low - nPrice;
                    }
                }
                // PDM keeps HD only when it is positive and larger than LDN, and PDN does the
                // reverse; both are then smoothed. For example, HD 5 with LDN 2 gives PDM 5 and
                // PDN 0.
                for (int i = 0; i < dataCount; ++i) {
                    if (HD[i] <= 0 || HD[i] <= LDN[i]) {
                        PDM[i] = 0;
                    } else {
                        PDM[i] = HD[i];
                    }
                }
                PbAnalyseFunc.smoothIntWithTrend(PDM, dataCount, nDatePeriod);
                for (int i = 0; i < dataCount; ++i) {
                    if (LDN[i] <= 0 || LDN[i] <= HD[i]) {
                        PDN[i] = 0;
                    } else {
                        PDN[i] = LDN[i];
                    }
                }
                PbAnalyseFunc.smoothIntWithTrend(PDN, dataCount, nDatePeriod);
                // PDI and MDI are the smoothed moves as a percentage of smoothed TR. For example,
                // 30 over 120 gives 25. Both are 0 for the first nDatePeriod - 1 bars and wherever
                // TR is 0.
                for (int i = 0; i < dataCount; ++i) {
                    if (0 == tmpTR[i] || i < (nDatePeriod - 1)) {
                        PDI[i] = 0;
                    } else {
                        PDI[i] = PDM[i] * 100 / tmpTR[i];
                    }
                }
                for (int i = 0; i < dataCount; ++i) {
                    if (0 == tmpTR[i] || i < (nDatePeriod - 1)) {
                        MDI[i] = 0;
                    } else {
                        MDI[i] = PDN[i] * 100 / tmpTR[i];
                    }
                }
                // ADX is |MDI - PDI| / (MDI + PDI) * 100, so PDI 25 and MDI 15 give 25. It is 0
                // until nDatePeriod + PDMDPeriod - 1 bars exist, or when both DIs are 0.
                for (int i = 0; i < dataCount; ++i) {
                    if ((MDI[i] + PDI[i]) == 0 || (i < (nDatePeriod + PDMDPeriod - 1))) {
                        ADX[i] = 0;
                    } else {
                        ADX[i] = (int) ((float) Math.abs(MDI[i] - PDI[i]) / (MDI[i] + PDI[i]) * 100);
                    }
                }
                // ADX is smoothed over PDMDPeriod, and ADXR is that result smoothed once more. The
                // first nDatePeriod + 2 * PDMDPeriod - 1 entries of ADXR are zeroed, which is 25
                // with the defaults.
                PbAnalyseFunc.smoothIntWithTrend(ADX, dataCount, PDMDPeriod);
                System.arraycopy(ADX, 0, ADXR, 0, dataCount);
                PbAnalyseFunc.smoothIntWithTrend(ADXR, dataCount, PDMDPeriod);
                for (int i = 0; i < (nDatePeriod + PDMDPeriod + PDMDPeriod - 1); ++i) {
                    ADXR[i] = 0;
                }

                double max = PDI[startIndex + 1];
                double min = max;
                for (int j = 1; j < visibleBars; ++j) {
                    max = Math.max(max, PDI[startIndex + j]);
                    min = Math.min(min, PDI[startIndex + j]);
                    max = Math.max(max, MDI[startIndex + j]);
                    min = Math.min(min, MDI[startIndex + j]);
                    max = Math.max(max, ADX[startIndex + j]);
                    min = Math.min(min, ADX[startIndex + j]);
                    max = Math.max(max, ADXR[startIndex + j]);
                    min = Math.min(min, ADXR[startIndex + j]);
                }
                if (max <= min) {
                    max = min + 10000;
                }

                paint.setTextSize(fontSize);
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.setColor(PbColorConstants.AXIS_TEXT_COLOR);
                int tmpTextHeight = PbViewTools.getFontHeight(fontSize);
                PbViewTools.drawText(canvas, PbSTD.DataToString((long) max, 0, 1), 0, chartLeft - 2, subChartTop, 0, paint);
                PbViewTools.drawText(canvas, PbSTD.DataToString((long) min, 0, 1), 0, chartLeft - 2, plotBottom - tmpTextHeight, 0, paint);

                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(PbColorConstants.DMI_PDI_COLOR);
                PbViewTools.drawText(canvas, "DMI(" + nDatePeriod + "," + PDMDPeriod + ")  PDI: " + PbSTD.DataToString(PDI[currentIndex], 0, 1), chartLeft, chartRight, chartBottom + textHeight, 0, paint);
                paint.setColor(PbColorConstants.DMI_MDI_COLOR);
                PbViewTools.drawText(canvas, "  MDI: " + PbSTD.DataToString(MDI[currentIndex], 0, 1), chartLeft + (int)paint.measureText("DMI(" + nDatePeriod + "," + PDMDPeriod + ")  PDI: " + PbSTD.DataToString(PDI[currentIndex], 0, 1)), chartRight, chartBottom + textHeight, 0, paint);
                paint.setColor(PbColorConstants.DMI_ADX_COLOR);
                PbViewTools.drawText(canvas, "  ADX: " + PbSTD.DataToString(ADX[currentIndex], 0, 1), chartLeft + (int)paint.measureText("DMI(" + nDatePeriod + "," + PDMDPeriod + ")  PDI: " + PbSTD.DataToString(PDI[currentIndex], 0, 1)) + (int)paint.measureText("  MDI: " + PbSTD.DataToString(MDI[currentIndex], 0, 1)), chartRight, chartBottom + textHeight, 0, paint);
                paint.setColor(PbColorConstants.DMI_ADXR_COLOR);
                PbViewTools.drawText(canvas, "  ADXR: " + PbSTD.DataToString(ADXR[currentIndex], 0, 1), chartLeft + (int)paint.measureText("DMI(" + nDatePeriod + "," + PDMDPeriod + ")  PDI: " + PbSTD.DataToString(PDI[currentIndex], 0, 1)) + (int)paint.measureText("  MDI: " + PbSTD.DataToString(MDI[currentIndex], 0, 1)) + (int)paint.measureText("  ADX: " + PbSTD.DataToString(ADX[currentIndex], 0, 1)), chartRight, chartBottom + textHeight, 0, paint);

                int nColors[] = new int[] {PbColorConstants.DMI_PDI_COLOR, PbColorConstants.DMI_MDI_COLOR, PbColorConstants.DMI_ADX_COLOR, PbColorConstants.DMI_ADXR_COLOR};
                double yScale = (plotBottom - subChartTop - 1) / (max - min);
                int offset = chartLeft + 1 + barOffset * ((barWidth) + (barGap));
                offset += barWidth / 2;
                boolean bMove = true;
                Path path = new Path();
                // PDI and MDI are drawn from list index nDatePeriod, ADX from nDatePeriod +
                // PDMDPeriod, and ADXR from nDatePeriod + 2 * PDMDPeriod. Skipped bars still
                // advance x, so points stay under their bars.
                for (int j = 0; j < visibleBars; ++j) {
                    if (startIndex + j < nDatePeriod) {
                        offset += barWidth + barGap;
                        continue;
                    }
                    int y = plotBottom - 1 - (int) ((PDI[startIndex + j] - min) * yScale + 0.5);
                    if (y >= subChartTop && y <= plotBottom) {
                        if (bMove) {
                            bMove = false;
                            path.moveTo(offset, y);
                        } else {
                            path.lineTo(offset, y);
                        }
                    }
                    offset += barWidth + barGap;
                }
                linePaint.setAntiAlias(true);
                linePaint.setColor(nColors[0]);
                CornerPathEffect effect1 = new CornerPathEffect(3);
                linePaint.setPathEffect(effect1);
                canvas.drawPath(path, linePaint);

                offset = chartLeft + 1 + barOffset * ((barWidth) + (barGap));
                offset += barWidth / 2;
                bMove = true;
                path = new Path();
                for (int j = 0; j < visibleBars; ++j) {
                    if (startIndex + j < nDatePeriod) {
                        offset += barWidth + barGap;
                        continue;
                    }
                    int y = plotBottom - 1 - (int) ((MDI[startIndex + j] - min) * yScale + 0.5);
                    if (y >= subChartTop && y <= plotBottom) {
                        if (bMove) {
                            bMove = false;
                            path.moveTo(offset, y);
                        } else {
                            path.lineTo(offset, y);
                        }
                    }
                    offset += barWidth + barGap;
                }
                linePaint.setAntiAlias(true);
                linePaint.setColor(nColors[1]);
                CornerPathEffect effect2 = new CornerPathEffect(3);
                linePaint.setPathEffect(effect2);
                canvas.drawPath(path, linePaint);

                offset = chartLeft + 1 + barOffset * ((barWidth) + (barGap));
                offset += barWidth / 2;
                bMove = true;
                path = new Path();
                for (int j = 0; j < visibleBars; ++j) {
                    if (startIndex + j < (nDatePeriod + PDMDPeriod)) {
                        offset += barWidth + barGap;
                        continue;
                    }
                    int y = plotBottom - 1 - (int) ((ADX[startIndex + j] - min) * yScale + 0.5);
                    if (y >= subChartTop && y <= plotBottom) {
                        if (bMove) {
                            bMove = false;
                            path.moveTo(offset, y);
                        } else {
                            path.lineTo(offset, y);
                        }
                    }
                    offset += barWidth + barGap;
                }
                linePaint.setAntiAlias(true);
                linePaint.setColor(nColors[2]);
                CornerPathEffect effect3 = new CornerPathEffect(3);
                linePaint.setPathEffect(effect3);
                canvas.drawPath(path, linePaint);

                offset = chartLeft + 1 + barOffset * ((barWidth) + (barGap));
                offset += barWidth / 2;
                bMove = true;
                path = new Path();
                for (int j = 0; j < visibleBars; ++j) {
                    if (startIndex + j < (nDatePeriod + PDMDPeriod + PDMDPeriod)) {
                        offset += barWidth + barGap;
                        continue;
                    }
                    int y = plotBottom - 1 - (int) ((ADXR[startIndex + j] - min) * yScale + 0.5);
                    if (y >= subChartTop && y <= plotBottom) {
                        if (bMove) {
                            bMove = false;
                            path.moveTo(offset, y);
                        } else {
                            path.lineTo(offset, y);
                        }
                    }
                    offset += barWidth + barGap;
                }
                linePaint.setAntiAlias(true);
                linePaint.setColor(nColors[3]);
                CornerPathEffect effect4 = new CornerPathEffect(3);
                linePaint.setPathEffect(effect4);
                canvas.drawPath(path, linePaint);
            }
        }

        /**
         * Example with slots of 17 pixels and chartRight - chartLeft = 1000: visibleCount is 998 /
         * 17 = 58. With 200 records and startIndex -1, startIndex becomes 142. visibleBars comes
         * from endIndex when it is set and is capped at 58.
         */
        private void updateStartRange(boolean bIndexEnd) {
            if (dataCount > 0) {
                visibleCount = (chartRight - chartLeft - 2) / ((barWidth) + (barGap));
                if (visibleCount > 0) {
                    // Follows a new record only when the window was at the end. For example, with
                    // 58 slots and startIndex 142, a 201st record makes dataCount - visibleCount
                    // 143, which equals startIndex + 1, so startIndex moves to 143. A window
                    // scrolled back stays put.
                    boolean bLast = bIndexEnd && (startIndex + 1 == dataCount - visibleCount);
                    if (startIndex == -1 || bLast) {
                        startIndex = dataCount - visibleCount;
                    }
                    if (startIndex < 0) {
                        startIndex = 0;
                    }
                    // With endIndex set, the count is measured back from it; otherwise it runs to
                    // the end of the list. It is never more than the number of slots.
                    visibleBars = endIndex >= 0 ? endIndex + 1 - startIndex : dataCount - startIndex;
                    if (visibleBars > visibleCount) {
                        visibleBars = visibleCount;
                    }
                    if (startIndex == 0) {
                        atDataStart = true;
                    } else {
                        atDataStart = false;
                    }
                }
            }
        }

        /**
         * Same as updateStartRange, except visibleBars is always measured from endIndex. That fits
         * zooming, where endIndex is the anchor: endIndex 100 with startIndex 56 gives 45 bars.
         */
        private void updateEndRange(boolean bIndexEnd) {
            if (dataCount > 0) {
                visibleCount = (chartRight - chartLeft - 2) / ((barWidth) + (barGap));
                if (visibleCount > 0) {
                    boolean bLast = bIndexEnd && (startIndex + 1 == dataCount - visibleCount);
                    if (startIndex == -1 || bLast) {
                        startIndex = dataCount - visibleCount;
                    }
                    if (startIndex < 0) {
                        startIndex = 0;
                    }
                    visibleBars = endIndex - startIndex + 1;
                    if (visibleBars > visibleCount) {
                        visibleBars = visibleCount;
                    }
                    if (startIndex == 0) {
                        atDataStart = true;
                    } else {
                        atDataStart = false;
                    }
                }
            }
        }

        // Maps a touch x coordinate to a visible bar index.
        private int indexForX(int x) {
            // Example: 40 pixels right of chartLeft + 1, with 17-pixel slots and barOffset 0,
            // gives 40 / 17 = 2, so startIndex + 2 is selected. Touches before or after the bars
            // clamp to the first or last visible bar.
            int index = (x - chartLeft - 1) / ((barWidth) + (barGap)) + startIndex - barOffset;
            if (index < startIndex) {
                index = startIndex;
            } else if (index >= startIndex + visibleBars) {
                index = startIndex + visibleBars - 1;
            }
            return index;
        }

        /**
         * Stores the press height first. Unless a pinch just ended, a press with x inside the
         * chart selects the bar under the finger and shows the cross line, and any other press
         * hides it.
         */
        public void onLongPress(MotionEvent event) {
            PbLog.d(TAG, "------------------onLongPressLine------------------" + event.getAction());
            int clickX = (int) event.getX();
            int clickY = (int) event.getY();
            crossLineY = clickY;
            if (skipNextEvent) {
                skipNextEvent = false;
            } else {
                if (clickX > chartLeft && clickX < chartRight) {
                    currentIndex = indexForX(clickX);
                    // The index is set before setCrossLineY, because follow mode reads the
                    // selected bar's close.
                    setCrossLineY(clickY);
                    updateCrossLine();
                    invalidate();
                } else if (clickX > chartLeft && clickX < chartRight && clickY > subChartTop && clickY < plotBottom) {
                    techType++;
                    if (techType > TECH_DMI) {
                        techType = TECH_VOL;
                    }
                    if(rightPanel != null) {
                        rightPanel.setTechType(techType);
                    }
                    invalidate();
                } else {
                    hideCrossLine(false);
                    invalidate();
                }
            }
        }

        /**
         * A finger lift moves the selection to the last visible bar before the tap is handled, so
         * the header values return to that bar.
         */
        public void onTouch(MotionEvent event) {
            PbLog.d(TAG, "------------------onTouchLine------------------" + event.getAction());
            int clickX = (int) event.getX();
            int clickY = (int) event.getY();

            if (event.getAction() == MotionEvent.ACTION_UP) {
                currentIndex = (startIndex + visibleBars) - 1;
            }

            if (skipNextEvent) {
                skipNextEvent = false;
                PbLog.d(TAG, "------------------onTouchLine------------------" + skipNextEvent);
            } else {
                // A tap in the main chart hides an active cross line; otherwise it switches
                // between candles and Bollinger bands.
                if (clickX > chartLeft && clickX < chartRight && clickY > chartTop && clickY < chartBottom) {
                    if (crossLineActive) {
                        hideCrossLine(false);
                    } else {
                        klineStyle++;
                        if (klineStyle > KLINE_STYLE_BOLL) {
                            klineStyle = KLINE_STYLE_CANDLE;
                        }
                    }
                    invalidate();
                } else if (clickX > chartLeft && clickX < chartRight && clickY > subChartTop && clickY < plotBottom) {
                    if (crossLineActive) {
                        hideCrossLine(false);
                    } else {
                        techType++;
                        if (techType > TECH_DMI) {
                            techType = TECH_VOL;
                        }
                        if(rightPanel != null) {
                            rightPanel.setTechType(techType);
                        }
                    }
                    invalidate();
                } else {
                    hideCrossLine(false);
                    invalidate();
                }
            }
        }

        /**
         * Handles only ACTION_MOVE. An x inside plotLeft..plotRight reselects through indexForX,
         * whose clamping maps the padding on each side to the first or last visible bar. The view
         * redraws even when x is outside.
         */
        public void onMove(MotionEvent event) {
            int clickX = (int) event.getX();
            int clickY = (int) event.getY();
            crossLineY = clickY;
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (clickX > plotLeft && clickX < plotRight) {
                    currentIndex = indexForX(clickX);
                    setCrossLineY(clickY);
                    updateCrossLine();
                }
                invalidate();
            }
        }

        /**
         * Centre x of a list index, counted from startIndex, with barOffset not taken into
         * account. For example, startIndex + 3 with 15-pixel bars and 2-pixel gaps gives chartLeft
         * + 2 + 51 + 7 = chartLeft + 60.
         */
        private int xForIndex(int index) {
            return chartLeft + barGap + (index - startIndex) * ((barWidth) + (barGap)) + barWidth / 2;
        }

        /**
         * Scrolls whole bars by horizontal distance, and only when y lies inside the main chart.
         * Each real move hides the cross line, recomputes the range and selects the last visible
         * bar.
         */
        public void onScroll(float y, float distanceX, float distanceY) {
            if (y < chartTop || y > chartBottom) {
                return;
            }
            int totalDistance = (barWidth) + (barGap);
            int absDistance = Math.abs((int) distanceX);
            // Movements shorter than one slot are ignored; otherwise len whole slots are applied.
            // For example, 40 pixels with 17-pixel slots moves 2 bars.
            if (absDistance > totalDistance) {
                hideCrossLine(false);

                int len = absDistance / totalDistance;

                // At the start of the list, only a positive distanceX acts, and only when the
                // records plus the empty slots exceed a screen. It then removes len empty slots,
                // extends endIndex by len and sets startIndex to len. A negative distanceX changes
                // nothing here.
                if (startIndex == 0) {
                    int s = startIndex + dataCount + barOffset;
                    int t = visibleCount;
                    if (s > t) {
                        PbLog.d(TAG, "onScroll:start1:" + startIndex);
                        PbLog.d(TAG, "onScroll:kline:" + dataCount);
                        PbLog.d(TAG, "onScroll:offset1:" + barOffset);
                        PbLog.d(TAG, "onScroll:screenum:" + visibleCount);

                        if (distanceX > 0) {
                            barOffset = barOffset - len;
                            endIndex = endIndex + len;
                            if (startIndex < dataCount - 1) {
                                startIndex = len;
                            }
                            if (barOffset < 0) {
                                barOffset = 0;
                            }
                            if (endIndex > dataCount - 1) {
                                endIndex = dataCount - 1;
                            }
                            if (endIndex < 0) {
                                endIndex = 0;
                            }

                        }
                    }
                } else {
                    PbLog.d(TAG, "ERR:ENDFSTART1:" + startIndex);
                    // A negative distanceX moves the window toward earlier records, and a positive
                    // one toward later records. For example, startIndex 100 with len 2 and
                    // distanceX -40 becomes 98, and endIndex becomes 98 + 57 = 155 with 58 slots.
                    if (distanceX < 0) {
                        startIndex = startIndex - len;
                    } else {
                        startIndex = startIndex + len;
                    }
                    // startIndex is kept between 0 and the last full screen. endIndex then becomes
                    // the end of a full window, capped at the last record.
                    if (startIndex > dataCount - visibleCount) {
                        PbLog.d(TAG, "ERR:ENDFKLINENUM1:" + dataCount);
                        PbLog.d(TAG, "ERR:ENDCREENNUM1:" + visibleCount);
                        startIndex = dataCount - visibleCount;
                    }
                    if (startIndex < 0) {
                        startIndex = 0;
                        endIndex = startIndex + visibleCount - 1;
                        PbLog.d(TAG, "ERR:HISEND4:" + endIndex);
                        if (endIndex > dataCount - 1) {
                            endIndex = dataCount - 1;
                            PbLog.d(TAG, "ERR:HISEND5:" + endIndex);
                        }
                    } else {
                        endIndex = startIndex + visibleCount - 1;
                        PbLog.d(TAG, "ENDF2SCREEN:" + visibleCount);
                        PbLog.d(TAG, "ENDF2START:" + startIndex);
                        PbLog.d(TAG, "ENDF2:" + endIndex);
                        PbLog.d(TAG, "ERR:HISEND6:" + endIndex + ":" + startIndex);
                        if (endIndex > dataCount - 1) {
                            endIndex = dataCount - 1;
                            PbLog.d(TAG, "ERR:HISEND7:" + endIndex);
                        }
                        barOffset = 0;
                    }
                }
                PbLog.d(TAG, "onScoll:Start:" + startIndex);
                PbLog.d(TAG, "onScoll:Offset:" + barOffset);
                // updateStartRange recomputes visibleBars and atDataStart for the new window.
                updateStartRange(false);
                currentIndex = (startIndex + visibleBars) - 1;
                invalidate();
            }
        }

        /**
         * Sets the bar width from the pinch amount and the width at the start of the pinch. For
         * example, x 130 with zoomStep 43 adds 3 pixels. The result is capped at MAX_BAR_WIDTH
         * when zooming in and floored at 1 when zooming out.
         */
        public void onScale(float x) {
            hideCrossLine(false);
            skipNextEvent = true;
            int reSetBarWidth;
            if (x > 0) {
                reSetBarWidth = (int) x / zoomStep;
                barWidth = defaultBarWidth + reSetBarWidth;
                if (barWidth > MAX_BAR_WIDTH) {
                    barWidth = MAX_BAR_WIDTH;
                }
            } else {
                reSetBarWidth = (int) x / zoomStep;
                barWidth = defaultBarWidth + reSetBarWidth;
                if (barWidth < 1) {
                    barWidth = 1;
                }
            }

            int screenNum = visibleCount;
            //计算可见K线个数
            visibleCount = (chartRight - chartLeft - 2) / ((barWidth) + (barGap));
            PbLog.d(TAG, "onScall:End1:" + endIndex);
            PbLog.d(TAG, "onScall:screen1:" + visibleCount);
            // The window keeps its right end: endIndex 100 with 45 slots gives startIndex 56. If
            // that would be negative, say -8, endIndex moves right by 8 so the window starts at 0.
            // endIndex is then capped at the last record.
            startIndex = endIndex - visibleCount + 1;
            if (startIndex < 0) {
                PbLog.d(TAG, "ERR:OFFSET1:" + barOffset);
                barOffset = -startIndex;
                startIndex = 0;
                endIndex = endIndex + barOffset;
                barOffset = 0;
                if (startIndex + dataCount + barOffset > visibleCount) {
                    PbLog.d(TAG, "ERR:END:" + endIndex);
                    PbLog.d(TAG, "ERR:KLineNum:" + dataCount);
                    PbLog.d(TAG, "ERR:OFFSET:" + barOffset);
                    PbLog.d(TAG, "ERR:SCREENum:" + visibleCount);
                }
            } else {
                barOffset = 0;
            }
            if (endIndex > dataCount - 1) {
                PbLog.d(TAG, "ERR:HISEND8:" + endIndex);
                endIndex = dataCount - 1;
                PbLog.d(TAG, "ERR:HISEND8:" + endIndex);
            }
            PbLog.d(TAG, "onScall:Start:" + startIndex);
            PbLog.d(TAG, "onScall:End:" + endIndex);
            PbLog.d(TAG, "onScall:Offset:" + barOffset);
            // updateEndRange measures visibleBars back from the anchored endIndex.
            updateEndRange(false);
            PbLog.d(TAG, "onScall:KLine:" + dataCount);

            invalidate();
        }

        /**
         * Stores the zoomed width as the base for the next pinch and lets the next touch through.
         */
        public void onScaleEnd() {
            defaultBarWidth = barWidth;
            skipNextEvent = false;
        }

        /**
         * In follow mode, y comes from the selected bar's close using the last main-chart scale,
         * clamped only at chartBottom. For example, close 10606, scaleMin 9606, yScale 0.05 and
         * chartBottom 567 give 517. Only indexes from 1 inside the list with a valid startIndex
         * are snapped; otherwise the touch height the caller already stored stays.
         */
        private void setCrossLineY(int touchY) {
            if (!crossLineFollow) {
                crossLineY = touchY;
            } else {
                if (currentIndex > 0 && currentIndex < kLineData.size()) {
                    PbKLineRecord kLineRecord = kLineData.get(currentIndex);
                    if (kLineRecord == null) {
                        return;
                    }
                    if (startIndex < 0 || startIndex >= dataCount) {
                        return;
                    }
                    int endValue = chartBottom - (int) ((kLineRecord.close - scaleMin) * yScale + 0.5);
                    if (endValue > chartBottom) {
                        endValue = chartBottom;
                    }
                    crossLineY = endValue;
                }
            }
        }
    }


}
