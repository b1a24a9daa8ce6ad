/*
 * Draws a scrollable, zoomable price chart with a panel of indicator values underneath, plus a
 * floating detail popup and a crosshair for one selected record. The outer FrameLayout owns the
 * record list, the selected index, the scroll offset, the popup view and the gesture entry points.
 * Its inner KLine view does the layout maths, the indicator calculations and all canvas drawing,
 * and it reads and writes those outer fields directly. Gestures come in through the dispatch
 * methods, change the selection, mEndOffset, mBarWidth or the chart and panel modes, and end in
 * invalidate(). Each frame draws the grid, then the main chart, which sets the visible price range
 * and scale, then the indicator panel and the crosshair, which reuse that range. The record list
 * must be set before the inner view's first layout.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;
import com.galrero.uimanager.data.tools.PbColorConstants;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Holds the shared chart state: the record list, scroll offset, selection, popup and display
 * modes. KLine reads and writes these fields directly, so a change here affects drawing,
 * hit-testing and popup filling alike.
 */
public class PbKLineView extends FrameLayout {
    public static final String TAG = PbKLineView.class.getSimpleName();
    /**
     * Inset in pixels between the chart edges and the plot area on each side. layoutChart derives
     * mPlotLeft and mPlotRight from it; for example, a view 1080 pixels wide plots from x = 6 to x
     * = 1074.
     */
    private final int mDefaultMargin = 6;
    /**
     * Period codes passed to setPeriod. Day, week and month each pick their own array from
     * PbGlobalData and show dates as year-month-day. Every other value is treated as intraday for
     * labels and shows month-day plus hh:mm.
     */
    public static final int PERIOD_DAY = 1;
    public static final int PERIOD_WEEK = 2;
    public static final int PERIOD_MONTH = 3;
    public static final int PERIOD_QUARTER = 4;
    public static final int PERIOD_YEAR = 5;
    public static final int PERIOD_MINUTE = 6;
    /**
     * Main-chart modes switched by a tap in the price band. STYLE_CANDLE draws candles with MA
     * lines and STYLE_TIME draws candles with a 20-record band. onTouch steps from 10 to 11 and
     * wraps back to 10.
     */
    public static final int STYLE_CANDLE = 10;
    public static final int STYLE_TIME = 11;
    /**
     * Starting and largest candle width in pixels. Pinch zoom keeps the width between 1 and
     * MAX_BAR_WIDTH, and MAX_BAR_WIDTH also sets mZoomUnit.
     */
    private static final int DEFAULT_BAR_WIDTH = 15;
    private static final int MAX_BAR_WIDTH = 25;
    /**
     * Side on which the popup is placed. A touch on the right half gives POP_SIDE_LEFT and a touch
     * on the left half gives POP_SIDE_RIGHT, so the popup stays away from the finger. The
     * crosshair price label goes to the side opposite the popup.
     */
    private static int POP_SIDE_LEFT = 1;
    private static int POP_SIDE_RIGHT = 2;
    private Context mContext;
    private KLine mKLineView;

    private int mKLineTop;

    /**
     * Current period code. setPeriod also switches mKLineData to the matching array.
     */
    private int mKLinePeriod = PERIOD_DAY;
    /**
     * Indicator panel selector read by drawAll: 1 volume, 2 MACD, 3 KDJ, 4 RSI. Tapping the panel
     * steps it from 1 to 4 and back to 1.
     */
    private int mTechType = 1;

    private int mChartStyle = STYLE_CANDLE;
    private int mLineOffset;
    /**
     * X of the last touch in chart coordinates. fillPopupInfo maps it back to a record with
     * indexAt, so it must be set before showPopup runs.
     */
    private int mTouchX;

    private int mPendingWidth;
    private int mViewHeight;
    /**
     * True while a record is selected and the popup is valid. It gates drawCrossLine, keeps
     * initData from moving the selection to the newest record, and makes refreshData rebuild the
     * popup.
     */
    public boolean mPopupVisible;
    /**
     * Chooses which row the popup shows: the cje row when true, the cc row when false.
     */
    private boolean mShowCJE;

    /**
     * Number of records hidden to the right of the visible window. It is the stored scroll
     * position: getShowNum rebuilds mStartIndex from it, so 0 means the newest record is the last
     * bar drawn.
     */
    private int mEndOffset;
    /**
     * Absolute index into mKLineData of the record whose values the legends, popup and crosshair
     * show. While no popup is open, each data refresh resets it to the last record.
     */
    private int mSelectedIndex;
    /**
     * Record picked by fillPopupInfo. drawCrossLine reads its close when the crosshair follows the
     * candles.
     */
    private PbKLineRecord mSelectedRecord;
    /**
     * Popup width in pixels, taken from a dimension resource. It is used to right-align the popup
     * against mPlotRight.
     */
    private int mPopupWidth;
    private int mZoomBase;
    private float mZoomFactor = 10;
    private double mPriceScale;

    private DisplayMetrics mDisplayMetrics;

    private PbGlobalData mGlobalData;
    /**
     * The list the chart draws. It refers to an array held by PbGlobalData, not a copy, and
     * drawing writes into its records: a non-positive open, high or low is replaced with the
     * close.
     */
    private ArrayList<PbKLineRecord> mKLineData;
    /**
     * Supplies the price decimals, price rate, volume unit and market id for every formatted
     * value. Drawing and popup code return early while it is null.
     */
    private PbStockRecord mStockRecord;

    /**
     * Inflated popup view. showPopup creates it when first needed and hidePopup drops it.
     */
    private View mInfoPopup;
    /**
     * Y of the horizontal crosshair line. setCrossLineY sets it either to the raw touch y or to
     * the y of the selected close.
     */
    private int mCrossLineY;
    public ImageButton mSwitchButton;
    /**
     * Set by onScroll when the window reaches the first record, and by onScale when all records
     * fit on screen.
     */
    public boolean mAtDataStart;
    private boolean mShowSwitchButton = true;
    private int mButtonMargin = 5;

    /**
     * Static, so every instance of this view shares one popup side. setPopPosition writes it, and
     * both showPopup and drawCrossLine read it.
     */
    private static int popSide;
    /**
     * Preference read once at construction. When true, the crosshair's horizontal line and price
     * label track the selected close instead of the finger.
     */
    private boolean mCrossLineFollowKLine;
    private int mDataOffset = 0;
    private double mTempValue = 0;
    private boolean mLoadData = true;

    /**
     * loadData decides whether the day array is bound at once. When it is false, setPeriod or
     * clearData must supply a list before the first layout, because KLine.onLayout reads the
     * list's size. showSwitchButton decides whether the switch button is created and positioned.
     */
    public PbKLineView(Context context, boolean loadData, boolean showSwitchButton) {
        super(context);
        mContext = context;
        mLoadData = loadData;
        mShowSwitchButton = showSwitchButton;
        initData(context);
        initViews(context);
    }

    /**
     * Loads the global data holder, the crosshair preference and the display metrics. initViews
     * needs those metrics for the chart width, so this must run before initViews.
     */
    private void initData(Context context) {
        mGlobalData = PbGlobalData.getInstance();
        // Read only here, so a later change to the preference does not reach this instance.
        mCrossLineFollowKLine = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false);
        mDisplayMetrics = PbViewTools.getDisplayMetrics(context);
        if (mLoadData) {
            mKLineData = mGlobalData.getKLineDataArray();
        }
        mPopupWidth = getResources().getDimensionPixelSize(R.dimen.pb_hq_pixel260);

    }

    /**
     * Nests the KLine view inside two LinearLayouts and a FrameLayout, at full screen width and
     * full parent height, then lays the optional switch button over it. The button is added with
     * wrap-content size and no position; KLine.onLayout places it once the chart bands are known.
     */
    private void initViews(Context context) {
        FrameLayout klineFrameLayout = new FrameLayout(context);
        LinearLayout klineLinearLayout = new LinearLayout(context);
        klineLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout topPriceTextLinearLayout = new LinearLayout(context);
        topPriceTextLinearLayout.setOrientation(LinearLayout.VERTICAL);

        mKLineView = new KLine(context);
        topPriceTextLinearLayout.addView(mKLineView);

        // -1 is MATCH_PARENT, so the chart takes the full screen width in pixels and all the
        // height available.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mDisplayMetrics.widthPixels, -1);
        klineLinearLayout.addView(topPriceTextLinearLayout, layoutParams);
        klineFrameLayout.addView(klineLinearLayout);
        this.addView(klineFrameLayout);

        // The button is added after the chart frame so it draws above the chart. hideSwitchButton
        // relies on this branch having run, because it uses mSwitchButton directly.
        if (mShowSwitchButton) {
            mSwitchButton = new ImageButton(mContext);
            mSwitchButton.setBackgroundResource(R.drawable.pb_hq_detail_switch_landscape);
            mSwitchButton.setId(R.id.kLine_switch_btn);

            FrameLayout.LayoutParams layoutParamsButton = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            this.addView(mSwitchButton, layoutParamsButton);
        }
    }

    public void setKLineTop(int kLineTop) {
        this.mKLineTop = kLineTop;
    }

    public void setStockRecord(PbStockRecord stockRecord) {
        this.mStockRecord = stockRecord;
    }

    public void resetParam(boolean pullRefresh) {
        PbLog.i("KLineView", "resetKLineParam");

    }

    /**
     * Points mKLineData at a new empty list and leaves the list held by PbGlobalData as it was.
     * Drawing then returns early because the size is zero.
     */
    public void clearData() {
        mKLineData = new ArrayList<PbKLineRecord>();
    }

    /**
     * Stores the period and rebinds mKLineData to the matching PbGlobalData array. Codes 6, 8, 9,
     * 10 and 11 all use the minute array; any other code, quarter and year included, falls back to
     * the day array. It does not redraw, so call refreshData afterwards to recompute the averages
     * and the window.
     */
    public void setPeriod(int mPeriod) {
        this.mKLinePeriod = mPeriod;
        if (this.mKLinePeriod == PERIOD_DAY) {
            mKLineData = mGlobalData.getKLineDataArray();
        } else if (this.mKLinePeriod == PERIOD_WEEK) {
            mKLineData = mGlobalData.getKLineWeekArray();
        } else if (this.mKLinePeriod == PERIOD_MONTH) {
            mKLineData = mGlobalData.getKLineMonthArray();
        } else if ((this.mKLinePeriod == 8)
                || (this.mKLinePeriod == 6)
                || (this.mKLinePeriod == 9)
                || (this.mKLinePeriod == 11)
                || (this.mKLinePeriod == 10)) {
            mKLineData = mGlobalData.getKLineMinArray();
        } else {
            mKLineData = mGlobalData.getKLineDataArray();
        }
    }

    public int getKLinePeriod() {
        return this.mKLinePeriod;
    }

    /**
     * Returns the oldest record of the current list, or null when the list is null or empty.
     */
    public PbKLineRecord getFirstKLine() {
        if (mKLineData != null && mKLineData.size() > 0) {
            return mKLineData.get(0);
        }
        return null;
    }

    public void setTechType(int techType) {
        this.mTechType = techType;
    }

    public int getTechType() {
        return mTechType;
    }

    /**
     * Hands the event to KLine.onTouch, which acts only on ACTION_UP. Depending on where the
     * finger lifts, it closes the popup or switches the chart style or the indicator panel.
     */
    public void dispatchLongPress(MotionEvent event) {
        this.mKLineView.onTouch(event);
    }

    /**
     * Hands the event to KLine.onLongPress, which selects the record under the finger and shows
     * the popup and crosshair.
     */
    public void dispatchTouch(MotionEvent event) {
        this.mKLineView.onLongPress(event);
    }

    /**
     * Forwards to KLine.onMove, which moves the selection while the finger drags.
     */
    public void dispatchMove(MotionEvent event) {
        this.mKLineView.onMove(event);
    }

    /**
     * Forwards a scroll. Only viewY and distanceX are used, and only when viewY lies in the price
     * band.
     */
    public void dispatchScroll(float viewY, float distanceX, float distanceY) {
        this.mKLineView.onScroll(viewY, distanceX, distanceY);
    }

    /**
     * Forwards a pinch amount. KLine.onScale divides it by mZoomUnit and adds the result to the
     * width committed at the last scale end.
     */
    public void dispatchScale(float scaleFactor) {
        this.mKLineView.onScale(scaleFactor);
    }

    /**
     * Commits the pinched width as the new base. Call it when the pinch ends; otherwise the next
     * pinch starts from the old width.
     */
    public void dispatchScaleEnd() {
        this.mKLineView.onScaleEnd();
    }

    /**
     * Recomputes the MA values, the default selection and the visible window from the current
     * list, then schedules a redraw. An open popup is checked again and refilled from the last
     * touch x, so it follows the new data or closes if the selection is no longer valid.
     */
    public void refreshData() {
        if (mKLineView != null) {
            mKLineView.refreshChart();
        }
        if (mPopupVisible) {
            refreshPopup();
            showPopup();
        }
    }

    public ArrayList<PbKLineRecord> getKLineData() {
        return mKLineData;
    }

    public int getCurrentSelectIndex() {
        return mSelectedIndex;
    }

    /**
     * Checks the selection without touching the popup contents. An index outside the list, an
     * empty list or a missing stock record closes the popup; otherwise only the visible flag is
     * set. showPopup creates and fills the view.
     */
    public void refreshPopup() {
        if (
                mSelectedIndex < 0
                        || mKLineData == null || mKLineData.size() == 0 || mSelectedIndex >= mKLineData.size()) {
            hidePopup(false);
        } else if (mStockRecord == null) {
            hidePopup(false);
        } else {
            mPopupVisible = true;
        }
    }

    /**
     * Does nothing unless a popup view exists. reDraw asks the chart to redraw so the crosshair
     * disappears; callers that call invalidate themselves pass false.
     */
    public void hidePopup(boolean reDraw) {
        if (mInfoPopup != null) {
            if (mInfoPopup.getParent() != null) {
                removeView(mInfoPopup);
            }
            mInfoPopup = null;
            mPopupVisible = false;
            if (reDraw && mKLineView != null) {
                mKLineView.invalidate();
            }
        }
    }

    /**
     * Moves the first visible index forward by a positive count and ignores zero or negative
     * counts. getShowNum recomputes the start from mEndOffset on the next refresh, scroll or
     * scale.
     */
    public void setStartIndexAdd(int addNum) {
        mKLineView.setStartIndexAdd(addNum);
    }

    /**
     * Creates the popup once, refills it for the current touch x, then places it at the top of the
     * price band. With POP_SIDE_LEFT its left edge is at mPlotLeft; otherwise its right edge is
     * aligned with mPlotRight.
     */
    private void showPopup() {
        if (mKLineData == null || mKLineData.size() == 0 || mStockRecord == null) {
            return;
        }

        // The view is reused between moves, so a drag refills one view instead of inflating a new
        // one each time.
        if (mInfoPopup == null) {
            mInfoPopup = View.inflate(mContext, R.layout.pb_hq_detail_pop_kline_info, null);
            // Added at the fixed popup width so that the right-side x computed below lines up with
            // the plot edge.
            this.addView(mInfoPopup, new LayoutParams(mPopupWidth, LayoutParams.WRAP_CONTENT));
        }
        fillPopupInfo();

        if (popSide == POP_SIDE_LEFT) {
            mInfoPopup.setX(mKLineView.mPlotLeft);
        } else {
            if (mPopupWidth != 0) {
                mInfoPopup.setX(mKLineView.mPlotRight - mPopupWidth);
            }
        }
        // The vertical position is fixed at the price band top; only the side changes.
        mInfoPopup.setY(mKLineView.mPriceTop);
    }

    /**
     * Maps mTouchX to a record, stores it as the selection, and writes its time, open, high, low,
     * close, change rate, volume and either ccl or amount into the popup. Returns early, leaving
     * the previous texts, when the index is out of range or the record is null.
     */
    private void fillPopupInfo() {
        // Selects again from the touch x, so the popup always matches the bar under the finger
        // rather than an index set elsewhere. indexAt already clamps the result to the drawn bars.
        mSelectedIndex = mKLineView.indexAt(mTouchX);
        if (mSelectedIndex < 0 || mSelectedIndex >= mKLineData.size()) {
            return;
        }
        mSelectedRecord = mKLineData.get(mSelectedIndex);
        if (mSelectedRecord == null) {
            return;
        }
        String str = "";
        // For day, week and month the date string is split from its end: the last four characters
        // are month and day and the rest is the year, so an eight-digit yyyymmdd value becomes
        // yyyy-mm-dd. A string shorter than four characters becomes the year, with month and day
        // left empty.
        if (mKLinePeriod == PERIOD_DAY || mKLinePeriod == PERIOD_WEEK || mKLinePeriod == PERIOD_MONTH) {
            String mStr = PbSTD.getDateSringyyyymmdd(mSelectedRecord.date);
            String mDayTmpStr = "";
            String mMonthTmpStr = "";
            String mYearTmpStr;
            if (mStr.length() >= 4) {
                mYearTmpStr = mStr.substring(0, mStr.length() - 4);
                String mTimeTmpStr = mStr.substring(mStr.length() - 4, mStr.length());
                if (mTimeTmpStr.length() >= 2) {
                    mMonthTmpStr = mTimeTmpStr.substring(0, mTimeTmpStr.length() - 2);
                    mDayTmpStr = mTimeTmpStr.substring(mTimeTmpStr.length() - 2, mTimeTmpStr.length());
                }
            } else {
                mYearTmpStr = mStr;
            }

            str = mYearTmpStr + "-" + mMonthTmpStr + "-" + mDayTmpStr;
        } else {
            // Intraday records show only the last four date characters, month and day, followed by
            // hh:mm from the record time divided by 100.
            String mStr = PbSTD.getDateSringyyyymmdd(mSelectedRecord.date);
            if (mStr.length() >= 4) {
                str = mStr.substring(mStr.length() - 4, mStr.length());
            } else {
                str = mStr;
            }

            str += " " + PbSTD.getTimeSringhhmm(mSelectedRecord.time / 100);
        }
        ((TextView) mInfoPopup.findViewById(R.id.pop_kline_time)).setText(str);
        // The reference is the previous record, or the record itself at index 0.
        // PbDataTools.getClearPrice turns it into the value against which every price is coloured
        // and the change rate is computed, so the first record shows no change against itself.
        int mIndexYestoday = mSelectedIndex > 0 ? (mSelectedIndex - 1) : mSelectedIndex;
        PbKLineRecord lyestoday = mKLineData.get(mIndexYestoday);
        int lYestoday = PbDataTools.getClearPrice(mStockRecord, lyestoday);

        String string = PbViewTools.formatPrice(mSelectedRecord.open, mStockRecord.HQRecord.getnLastPrice(),
                mStockRecord.PriceDecimal, mStockRecord.PriceRate);
        TextView tvPriceOpen = (TextView) mInfoPopup.findViewById(R.id.pop_kline_price_origin);
        int mColorTmp = PbViewTools.getPriceColor(mSelectedRecord.open, lYestoday);
        tvPriceOpen.setTextColor(mColorTmp);
        tvPriceOpen.setText(string);

        string = PbViewTools.formatPrice(mSelectedRecord.high, mStockRecord.HQRecord.nLastPrice,
                mStockRecord.PriceDecimal, mStockRecord.PriceRate);
        TextView tvPriceMax = (TextView) mInfoPopup.findViewById(R.id.pop_kline_price_max);
        mColorTmp = PbViewTools.getPriceColor(mSelectedRecord.high, lYestoday);
        tvPriceMax.setTextColor(mColorTmp);
        tvPriceMax.setText(string);

        string = PbViewTools.formatPrice(mSelectedRecord.low, mStockRecord.HQRecord.nLastPrice,
                mStockRecord.PriceDecimal, mStockRecord.PriceRate);
        TextView tvPriceMin = (TextView) mInfoPopup.findViewById(R.id.pop_kline_price_min);
        mColorTmp = PbViewTools.getPriceColor(mSelectedRecord.low, lYestoday);
        tvPriceMin.setTextColor(mColorTmp);
        tvPriceMin.setText(string);

        string = PbViewTools.formatPrice(mSelectedRecord.close, mStockRecord.HQRecord.nLastPrice,
                mStockRecord.PriceDecimal, mStockRecord.PriceRate);
        TextView tvPriceClose = (TextView) mInfoPopup.findViewById(R.id.pop_kline_price_final);
        // The close is coloured from the record's clearPrice field, while its text comes from
        // close.
        mColorTmp = PbViewTools.getPriceColor(mSelectedRecord.clearPrice, lYestoday);
        tvPriceClose.setTextColor(mColorTmp);
        tvPriceClose.setText(string);

        String rangeString = "";
        // The newest weekly record takes its change text from field 24 of the stock record. Every
        // other record computes (close minus reference) over reference and adds a '+' prefix when
        // the change is positive.
        if ((mKLinePeriod == PERIOD_WEEK) && (mSelectedIndex == (mKLineData.size() - 1))) {
            rangeString = PbViewTools.getStringByFieldID(mStockRecord, 24);
        } else {
            rangeString = PbViewTools.formatChangeRate(mSelectedRecord.close - lYestoday, lYestoday, 1, true, true);
            if ((mSelectedRecord.close - lYestoday) > 0) {
                rangeString = "+" + rangeString;
            }
        }
        TextView textViewRange = (TextView) mInfoPopup.findViewById(R.id.pop_kline_price_range);
        mColorTmp = PbViewTools.getPriceColor(mSelectedRecord.close, lYestoday);
        textViewRange.setTextColor(mColorTmp);
        textViewRange.setText(rangeString);

        // Volume is formatted with the stock's volume unit. ccl and amount are formatted with unit
        // 1, and amount passes true as its last flag.
        String buyPrice = PbViewTools.formatVolume(mSelectedRecord.volume, mStockRecord.MarketID,
                mStockRecord.VolUnit, 6, false, false);
        TextView tvBuyPrice = (TextView) mInfoPopup.findViewById(R.id.pop_kline_amount_deal);
        tvBuyPrice.setText(buyPrice);
        String sellPrice = PbViewTools.formatVolume((long) mSelectedRecord.ccl, mStockRecord.MarketID,
                1, 6, false, false);
        TextView tvSellPrice = (TextView) mInfoPopup.findViewById(R.id.pop_kline_amount_hold);
        tvSellPrice.setText(sellPrice);
        String cje = PbViewTools.formatVolume(mSelectedRecord.amount, mStockRecord.MarketID,
                1, 6, false, true);
        TextView tvCje = (TextView) mInfoPopup.findViewById(R.id.pop_kline_cje);
        tvCje.setText(cje);

        View mCCView = mInfoPopup.findViewById(R.id.ll_kline_popinof_cc);
        View mCjeView = mInfoPopup.findViewById(R.id.ll_kline_popinof_cje);

        // Exactly one of the two rows is visible at a time, chosen by setShowCJE.
        if (mShowCJE) {
            mCCView.setVisibility(View.GONE);
            mCjeView.setVisibility(View.VISIBLE);
        } else {
            mCCView.setVisibility(View.VISIBLE);
            mCjeView.setVisibility(View.GONE);
        }
    }

    public void setShowCJE(boolean showCJE) {
        this.mShowCJE = showCJE;
    }

    /**
     * A touch at or left of the chart centre puts the popup on the right; a touch right of the
     * centre puts it on the left. For example, with the chart spanning 0 to 1080, touch x 540
     * gives POP_SIDE_RIGHT and x 541 gives POP_SIDE_LEFT.
     */
    private void setPopPosition(int touchX) {
        if (mKLineView.mChartRect.centerX() >= touchX) {
            popSide = POP_SIDE_RIGHT;
        } else {
            popSide = POP_SIDE_LEFT;
        }
    }

    public void hideSwitchButton() {
        mSwitchButton.setVisibility(View.GONE);
    }

    /**
     * Child view that does the layout maths, the indicator calculations and all drawing, and
     * receives the gestures dispatched by the outer view. It holds no records of its own: the
     * records, selection, modes and scroll offset live in the outer class.
     */
    public class KLine extends View {
        private static final int DEFAULT_LINE_WIDTH = 1;
        /**
         * mBarWidth is the candle width during a pinch. mBarWidthBase is the width committed by
         * onScaleEnd, to which pinch amounts are added.
         */
        private int mBarWidth;
        private int mBarWidthBase;
        /**
         * Pixels between candles. One bar step is mBarWidth + mBarGap, which is 17 at the default
         * width.
         */
        private int mBarGap;
        /**
         * Index of the first visible record. getShowNum derives it from mEndOffset and the number
         * of bars that fit.
         */
        private int mStartIndex;
        private String[] mMaPeriodStrings;
        private PbKLineRecord.PbKAverageInfo[] mMaInfos;
        Paint mPaint;
        Paint mLinePaint;
        /**
         * Horizontal plot limits: the chart edges inset by mDefaultMargin. Candles start at
         * mPlotLeft + 1.
         */
        private int mPlotLeft;
        private int mPlotRight;
        private int mChartLeft;
        private int mChartRight;
        private int mChartTop;
        /**
         * Vertical bands from top to bottom: the price band mPriceTop..mPriceBottom, a strip two
         * text lines high for dates and the panel legend, then the indicator band
         * mTechAreaTop..mChartBottom. mTechLineTop is a dashed guide inside the price band.
         */
        private int mPriceTop;
        private int mPriceBottom;
        private int mTechAreaTop;
        private int mTechLineTop;
        private int mChartBottom;
        /**
         * One eighth of the height left after the top text line and the two-line strip. The bands
         * and guides are laid out in these rows.
         */
        private double mRowHeight;
        Rect mChartRect;
        /**
         * Prices at the top and bottom edges of the price band after the last main-chart draw. The
         * crosshair price and setCrossLineY convert between price and y with them and mPriceScale.
         */
        private int mUpperPriceValue;
        private int mLowerPriceValue;
        /**
         * Highest high and lowest low of the visible records. The candle that reaches each one
         * gets a price label.
         */
        private int mPriceMax;
        private int mPriceMin;
        /**
         * mDataCount is the list size, and mVisibleCount is how many bars fit the plot width.
         * mDisplayCount is how many bars are drawn: the records from the start index minus those
         * hidden to the right, capped at mVisibleCount.
         */
        private int mDataCount;
        private int mDisplayCount;
        private int mVisibleCount;
        // set by a scale gesture so that the touch ending it is ignored
        private boolean mSkipTouch;
        private final int mCrossLineColor;
        private final int mLabelTextColor;
        private int mTextHeight = 0;
        private float mTextSizeValue = getResources().getDimension(R.dimen.pb_xxh_font14);
        private final RectF mPriceLabelRect = new RectF();
        /**
         * Pinch units per pixel of bar width: the screen width divided by MAX_BAR_WIDTH in integer
         * maths, for example 1080 / 25 = 43.
         */
        int mZoomUnit;

        /**
         * Loads the colours and text size, sets the default bar width and gap, and builds one MA
         * slot for each entry of the set_ma preference. The chart rectangle stays empty until
         * onLayout sizes it.
         */
        public KLine(Context context) {
            super(context);

            mLabelTextColor = getResources().getColor(R.color.pb_color15);
            mCrossLineColor = getResources().getColor(R.color.pb_color1);

            mChartLeft = 0;
            mChartRight = 0;
            mChartTop = 0;
            mPlotLeft = 0;
            mPlotRight = 0;
            mPriceTop = 0;
            mPriceBottom = 0;
            mTechLineTop = 0;
            mTechAreaTop = 0;
            mChartBottom = 0;
            mRowHeight = 0;
            mDataCount = 0;
            mSkipTouch = false;
            mZoomUnit = mDisplayMetrics.widthPixels / MAX_BAR_WIDTH * DEFAULT_LINE_WIDTH;
            mChartRect = new Rect();
            mPaint = new Paint();
            mLinePaint = new Paint();
            mPaint.setAntiAlias(true);
            mTextSizeValue = getResources().getDimension(R.dimen.pb_font_17);
            mTextHeight = PbViewTools.getFontHeight(mTextSizeValue);
            mStartIndex = 0;
            mBarGap = 2;
            mBarWidth = DEFAULT_BAR_WIDTH;
            mBarWidthBase = DEFAULT_BAR_WIDTH;
            int[] defaultMAPara =
                    new int[]{5, 10, 20, 60, 250};
            // Comma-separated MA periods from the application preferences, with 5,10,20,60,250 as
            // the default.
            mMaPeriodStrings = PbPreferenceEngine
                    .getInstance().getString("com.zhongxinzhengquan.preference.application", "set_ma", "5,10,20,60,250").split(",");

            int[] displayColor = new int[]{
                    PbColorConstants.MA_COLOR_1, PbColorConstants.MA_COLOR_2,
                    PbColorConstants.MA_COLOR_3, PbColorConstants.MA_COLOR_4, PbColorConstants.MA_COLOR_5
            };

            // One MA entry exists per preference item. Only five colours are defined, so entries
            // beyond the fifth are ignored.
            if (mMaPeriodStrings.length > displayColor.length) {
                mMaPeriodStrings = java.util.Arrays.copyOf(mMaPeriodStrings, displayColor.length);
            }
            mMaInfos = new PbKLineRecord.PbKAverageInfo[mMaPeriodStrings.length];
            for (int i = 0; i < mMaPeriodStrings.length; ++i) {
                mMaInfos[i] = new PbKLineRecord.PbKAverageInfo();
                mMaInfos[i].color = displayColor[i];
                // Each entry is parsed as a double and truncated. A value that parses to 0 or less
                // keeps its slot, but both the calculation and the drawing skip it.
                mMaInfos[i].para = (int) PbSTD.StringToDouble(mMaPeriodStrings[i]);
            }
        }

        /**
         * Accepts 1 to 4 only and redraws only when the value actually changes; any other value is
         * ignored.
         */
        public void setTechTypeIndex(int techType) {
            if (techType >= 1 && techType <= 4) {
                if (techType != mTechType) {
                    mTechType = techType;
                    invalidate();
                }
            }
        }

        /**
         * Y half a text line above the top of the price band.
         */
        public int getLineTop() {
            return mPriceTop - mTextHeight / 2;
        }

        public int getClientHalfWidth() {
            return (mChartRect.right - mChartRect.left) / 2;
        }

        /**
         * Splits the view height into bands. For example, with bottom 850 and text height 20:
         * mChartBottom is 840, mPriceTop is 20, a row is (840 - 20 - 40) / 8 = 97.5, mTechAreaTop
         * is 840 - 195 = 645, mPriceBottom is 645 - 40 = 605, and mTechLineTop is (int)(605 -
         * 292.5) = 312.
         */
        private void layoutChart() {
            mChartLeft = mChartRect.left;
            mChartRight = mChartRect.right;
            mChartTop = 0;
            mPlotLeft = mChartLeft + mDefaultMargin;
            mPlotRight = mChartRect.right - mDefaultMargin;

            mPriceTop = mChartTop + mTextHeight;
            mChartBottom = mChartRect.bottom - 10;
            mRowHeight = (mChartBottom - mPriceTop - mTextHeight * 2) / 8.0;

            mTechAreaTop = (int) (mChartBottom - mRowHeight * 2);
            mPriceBottom = mTechAreaTop - mTextHeight * 2;
            mTechLineTop = (int) (mPriceBottom - mRowHeight * 3);
        }

        /**
         * Goes back to the newest records at the default width, with the first record selected.
         * The next getShowNum call recomputes the start index from the zeroed offset.
         */
        public void resetView() {
            mEndOffset = 0;
            mBarWidth = DEFAULT_BAR_WIDTH;
            mBarWidthBase = DEFAULT_BAR_WIDTH;

            mStartIndex = 0;
            mSelectedIndex = 0;
        }

        public void setStartIndexAdd(int addNum) {
            if (addNum > 0) {
                mStartIndex += addNum;
            }
        }

        /**
         * Refreshes the count, the default selection and the MA values from mKLineData, clears the
         * cached price range and recomputes the window. It runs on layout change and from
         * refreshChart, so new data needs refreshChart before it draws correctly.
         */
        private void initData() {

            PbLog.i(TAG, "dataInit");
            mDataCount = mKLineData.size();

            // With no popup open, the selection moves to the newest record so the legends show the
            // latest values; an open popup keeps its record.
            if (!mPopupVisible && mDataCount > 0) {
                mSelectedIndex = mDataCount - 1;
                PbLog.d("KLineView", "dataInit--->m_iIndex = " + mSelectedIndex + ", mKLineNum = " + mDataCount);
            }
            // The smoothed values are written in place over the copied closes, and then the first
            // para - 1 entries are zeroed; for example, para 5 leaves indices 0 to 3 at 0. Zero
            // means no value: the range scan skips zeros and each line starts at index para - 1. A
            // list shorter than para leaves the whole slot at zero.
            for (int i = 0; i < mMaPeriodStrings.length; ++i) {
                PbSTD.memset(mMaInfos[i].data);
                if (mDataCount >= mMaInfos[i].para && mMaInfos[i].para > 0) {
                    for (int k = 0; k < mDataCount; ++k) {
                        mMaInfos[i].data[k] = mKLineData.get(k).close;
                    }
                    PbAnalyseFunc.smoothIntSeries(mMaInfos[i].data, mDataCount, mMaInfos[i].para);
                    for (int n = 0; n < (mMaInfos[i].para - 1); ++n) {
                        mMaInfos[i].data[n] = 0;
                    }
                }
            }

            mPriceMax = 0;
            mPriceMin = 0;

            mUpperPriceValue = 0;
            mLowerPriceValue = 0;

            // The window must be recomputed after the count changes; otherwise mStartIndex +
            // mDisplayCount could pass the end of the list.
            getShowNum();
        }

        public void refreshChart() {
            initData();
            invalidate();
        }

        /**
         * Runs the layout maths only when the size or position changed. The rectangle holds the
         * view's bounds in parent coordinates, and setPopPosition compares its centerX with the
         * touch x. initData follows so the window matches the new width.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (changed) {
                mChartRect.set(left, top, right, bottom);
                PbLog.d(TAG, "onLayout--->top = " + mChartRect.top + ", bottom = " + mChartRect.bottom + ", left = " + mChartRect.left + ", right = " + mChartRect.right);
                layoutChart();
                // initData reads mKLineData, so the list must be non-null by the time of this
                // first layout.
                initData();
                // The button can be placed only after layoutChart, because its position comes from
                // mPlotRight and mTechAreaTop.
                if (mShowSwitchButton) {
                    positionSwitchButton(mPlotRight, mTechAreaTop);
                }
            }
        }

        /**
         * Puts the button's top-right corner mButtonMargin pixels inside the given corner. For
         * example, with right 1074, top 645 and a button 60 wide: x = 1074 - 60 - 5 = 1009 and y =
         * 650. It uses the measured width, so the button must have been measured first.
         */
        private void positionSwitchButton(int right, int top) {
            int x = right - mSwitchButton.getMeasuredWidth() - mButtonMargin;
            int y = mButtonMargin + top;
            mSwitchButton.setX(x);
            mSwitchButton.setY(y);
        }

        /**
         * Any exception thrown while drawing is caught and dropped. Drawing for that frame stops
         * at the failing step, and whatever was already drawn stays.
         */
        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            try {
                drawSafely(canvas);
            } catch (Exception e) {
            }
        }

        private void drawSafely(Canvas canvas) {
            drawAll(canvas);
        }

        /**
         * The order matters. The main chart recomputes mDataCount and the price range and scale
         * that the volume panel and the crosshair read, and the crosshair is drawn last so it lies
         * over everything else.
         */
        public void drawAll(Canvas canvas) {
            drawGrid(canvas);
            if (PbKLineView.this.mChartStyle == STYLE_TIME) {
                drawBoll(canvas);
            } else {
                drawCandles(canvas);
            }
            // Only types 1 to 4 draw a panel; any other value leaves the indicator band empty
            // apart from the grid.
            if (PbKLineView.this.mTechType == 1) {
                drawVolume(canvas);
            } else if (PbKLineView.this.mTechType == 2) {
                drawMacd(canvas);
            } else if (PbKLineView.this.mTechType == 3) {
                drawKdj(canvas);
            } else if (PbKLineView.this.mTechType == 4) {
                drawRsi(canvas);
            }
            drawCrossLine(canvas);
        }

        /**
         * Solid lines mark the bottom of the price band, the top of the indicator band and the
         * chart bottom. Dashed guides sit at mTechLineTop, at the price band top, and 1.5 and 4.5
         * rows below it, which is y 166 and 458 in the layoutChart example.
         */
        protected void drawGrid(Canvas canvas) {
            mLinePaint.setAntiAlias(true);
            mLinePaint.setPathEffect(null);
            mLinePaint.setColor(PbColorConstants.GRID_LINE_COLOR);
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setStrokeWidth(2);
            canvas.drawLine(mPlotLeft, mPriceBottom, mPlotRight, mPriceBottom, mLinePaint);
            canvas.drawLine(mPlotLeft, mTechAreaTop, mPlotRight, mTechAreaTop, mLinePaint);
            canvas.drawLine(mPlotLeft, mChartBottom, mPlotRight, mChartBottom, mLinePaint);

            mLinePaint.setColor(PbColorConstants.GRID_DASH_COLOR);
            mLinePaint.setStrokeWidth(0.8f);
            mLinePaint.setStyle(Paint.Style.STROKE);
            Path path1 = new Path();
            path1.moveTo(mPlotLeft, mTechLineTop);
            path1.lineTo(mPlotRight, mTechLineTop);
            DashPathEffect dashPathEffect00 = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
            mLinePaint.setPathEffect(dashPathEffect00);
            canvas.drawPath(path1, mLinePaint);
            path1.moveTo(mPlotLeft, mPriceTop);
            path1.lineTo(mPlotRight, mPriceTop);
            canvas.drawPath(path1, mLinePaint);
            path1.moveTo(mPlotLeft, (int) (mPriceTop + mRowHeight * 1.5));
            path1.lineTo(mPlotRight, (int) (mPriceTop + mRowHeight * 1.5));
            canvas.drawPath(path1, mLinePaint);
            path1.moveTo(mPlotLeft, (int) (mPriceTop + mRowHeight * 4.5));
            path1.lineTo(mPlotRight, (int) (mPriceTop + mRowHeight * 4.5));
            canvas.drawPath(path1, mLinePaint);
        }


        /**
         * Draws candle mode. It scans the visible records for the price range, maps prices to y
         * with padding, and draws the candles, the labels for the highest and lowest price, the MA
         * legend and lines, the first and last visible dates, and five price axis labels. It
         * stores the range and mPriceScale for the crosshair.
         */
        protected void drawCandles(Canvas canvas) {
            mDataCount = mKLineData.size();

            // With an empty list or no stock record, nothing is drawn beyond the grid.
            if (mDataCount == 0 || mStockRecord == null) {
                return;
            }

            int mPriceMaxTmp = 0;
            int mPriceMinTmp = 0;

            // mPriceMax and mPriceMin cover only candle highs and lows. The Tmp pair also takes in
            // nonzero MA values so the lines fit on screen, but only the candle extremes get price
            // labels.
            if (mStartIndex >= 0 && mStartIndex < mDataCount) {
                mPriceMax = mKLineData.get(mStartIndex).high;
                mPriceMin = mKLineData.get(mStartIndex).low;
                mPriceMaxTmp = mPriceMax;
                mPriceMinTmp = mPriceMin;

                for (int i = 0; i < mDisplayCount; ++i) {
                    if ((mStartIndex + i) < mKLineData.size()) {
                        mPriceMax = mPriceMax < mKLineData.get(mStartIndex + i).high ? mKLineData
                                .get(mStartIndex + i).high : mPriceMax;
                        mPriceMin = mPriceMin > mKLineData.get(mStartIndex + i).low ? mKLineData
                                .get(mStartIndex + i).low : mPriceMin;

                        // MA slots line up with record indices, so data[mStartIndex + i] is the
                        // average for that bar. Zeros are warm-up entries and are skipped.
                        for (int j = 0; j < mMaPeriodStrings.length; ++j) {
                            int maTmp = mMaInfos[j].data[mStartIndex + i];
                            if (maTmp != 0) {
                                if (mPriceMaxTmp < maTmp) {
                                    mPriceMaxTmp = maTmp;
                                }

                                if (mPriceMinTmp > maTmp) {
                                    mPriceMinTmp = maTmp;
                                }
                            }
                        }
                    } else {
                        break;
                    }
                }
            }

            // A flat window, where every high equals every low, gets a range of 6000 units so the
            // scale below never divides by zero.
            if (mPriceMax <= mPriceMin) {
                mPriceMax = mPriceMin + 6000;
            }

            // The padded range always covers both the candles and the MA values in view.
            if (mPriceMaxTmp < mPriceMax) {
                mPriceMaxTmp = mPriceMax;
            }
            if (mPriceMinTmp > mPriceMin) {
                mPriceMinTmp = mPriceMin;
            }

            // The scale leaves one text line free at the top and bottom. For example, with band
            // 20..605, text height 20 and range 10000..11000: scale = 545 / 1000 = 0.545 px per
            // unit and padding = (int)(20 / 0.545) = 36 units, so lower is 9964 and upper is
            // 11036. Price 10000 then maps to y 605 - 20 = 585, and 11000 maps to 40.
            mPriceScale = (mPriceBottom - mPriceTop - mTextHeight * 2) / (double) (mPriceMaxTmp - mPriceMinTmp);
            int upperPriceValue = mPriceMaxTmp + (int) (mTextHeight / mPriceScale);
            int lowerPriceValue = mPriceMinTmp - (int) (mTextHeight / mPriceScale);
            mUpperPriceValue = upperPriceValue;
            mLowerPriceValue = lowerPriceValue;


            mLinePaint.setAntiAlias(false);
            mLinePaint.setPathEffect(null);
            mLinePaint.setStrokeWidth(2);
            mLinePaint.setStyle(Paint.Style.FILL);

            // Bars start one pixel inside the plot and step by mBarWidth + mBarGap. Every loop
            // below restarts from this x, so bars, lines and hit tests share the same positions.
            int nBarLeft = mPlotLeft + 3 - 2;

            int nLastColor = PbColorConstants.UP_COLOR;
            boolean bHighOut = false, bLowOut = false;
            for (int i = 0; i < mDisplayCount; ++i) {
                if (mStartIndex + i >= mKLineData.size()) {
                    break;
                }
                PbKLineRecord klineTmp = mKLineData.get(mStartIndex + i);

                // A missing price, zero or negative, is filled from the close in the shared record
                // itself. The change therefore persists for later frames and for the popup.
                if (klineTmp.open <= 0) {
                    klineTmp.open = klineTmp.close;
                }
                if (klineTmp.high <= 0) {
                    klineTmp.high = klineTmp.close;
                }
                if (klineTmp.low <= 0) {
                    klineTmp.low = klineTmp.close;
                }

                // Each y is rounded to the nearest pixel by adding 0.5 before truncation.
                int yOpen = mPriceBottom - (int) (((klineTmp.open - lowerPriceValue) * mPriceScale) + 0.5);
                int yHigh = mPriceBottom - (int) (((klineTmp.high - lowerPriceValue) * mPriceScale) + 0.5);
                int yLow = mPriceBottom - (int) (((klineTmp.low - lowerPriceValue) * mPriceScale) + 0.5);
                int yClose = mPriceBottom - (int) (((klineTmp.close - lowerPriceValue) * mPriceScale) + 0.5);


                // Open and high are held only below the band top, and low and close only above the
                // band bottom.
                yOpen = Math.max(yOpen, mPriceTop);
                yHigh = Math.max(yHigh, mPriceTop);
                yLow = Math.min(yLow, mPriceBottom);
                yClose = Math.min(yClose, mPriceBottom);


                // Wick x: with width 15, the wick sits 7 pixels right of the bar's left edge.
                int xCenter = nBarLeft + (mBarWidth - 1) / 2;

                // Only the first candle that reaches the window high gets a label, drawn one text
                // line above the high. If the label would run past mPlotRight, it is right-aligned
                // 2 pixels inside the plot.
                if (klineTmp.high == mPriceMax && !bHighOut) {
                    mPaint.setColor(PbColorConstants.CHART_TEXT_COLOR);
                    mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    mPaint.setTextSize(mTextSizeValue);
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    String sTmp = PbViewTools.formatPrice(mPriceMax, 1,
                            mStockRecord.PriceDecimal, mStockRecord.PriceRate);
                    int iTextWidth = (int) mPaint.measureText(sTmp);
                    if (nBarLeft + iTextWidth > mPlotRight) {
                        PbViewTools.drawPrice(canvas, mPlotRight - iTextWidth - 2, yHigh - mTextHeight, mPriceMax,
                                1, mPriceMax, mStockRecord.PriceDecimal, mStockRecord.PriceRate, mPaint, true);
                    } else {
                        PbViewTools.drawPrice(canvas, nBarLeft, yHigh - mTextHeight, mPriceMax, 1, mPriceMax,
                                mStockRecord.PriceDecimal, mStockRecord.PriceRate, mPaint, true);
                    }
                    bHighOut = true;
                }
                if (klineTmp.low == mPriceMin && !bLowOut) {
                    mPaint.setColor(PbColorConstants.CHART_TEXT_COLOR);
                    mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    mPaint.setTextSize(mTextSizeValue);
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    String sTmp = PbViewTools.formatPrice(mPriceMin, 1,
                            mStockRecord.PriceDecimal, mStockRecord.PriceRate);
                    int iTextWidth = (int) mPaint.measureText(sTmp);
                    if (nBarLeft + iTextWidth > mPlotRight) {
                        PbViewTools.drawPrice(canvas, mPlotRight - iTextWidth - 2, yLow, mPriceMin, 1, mPriceMin,
                                mStockRecord.PriceDecimal, mStockRecord.PriceRate, mPaint, true);
                    } else {
                        PbViewTools.drawPrice(canvas, nBarLeft, yLow, mPriceMin, 1, mPriceMin, mStockRecord.PriceDecimal, mStockRecord.PriceRate, mPaint, true);
                    }
                    bLowOut = true;
                }

                // A rising candle has its body from close at the top down to open, with wicks from
                // the body to the high and the low. When open and close map to the same y, the
                // body is made one pixel tall so it still shows.
                if (klineTmp.close > klineTmp.open) {
                    mLinePaint.setColor(PbColorConstants.UP_COLOR);
                    mLinePaint.setStyle(Paint.Style.FILL);
                    nLastColor = PbColorConstants.UP_COLOR;
                    Rect rect = new Rect();
                    if (yOpen == yClose) {
                        rect.set(nBarLeft, yClose - 1, (mBarWidth + nBarLeft), yOpen);
                    } else {
                        rect.set(nBarLeft, yClose, (mBarWidth + nBarLeft), yOpen);
                    }

                    canvas.drawRect(rect, mLinePaint);
                    canvas.drawLine(xCenter, yClose, xCenter, yHigh, mLinePaint);
                    canvas.drawLine(xCenter, yOpen, xCenter, yLow, mLinePaint);
                } else if (klineTmp.close < klineTmp.open) {
                    mLinePaint.setColor(PbColorConstants.DOWN_COLOR);
                    mLinePaint.setStyle(Paint.Style.FILL);
                    nLastColor = PbColorConstants.DOWN_COLOR;
                    Rect rect = new Rect();
                    if (yOpen == yClose) {
                        rect.set(nBarLeft, yOpen - 1, (mBarWidth + nBarLeft), yClose);
                    } else {
                        rect.set(nBarLeft, yOpen, (mBarWidth + nBarLeft), yClose);
                    }

                    canvas.drawRect(rect, mLinePaint);
                    canvas.drawLine(xCenter, yClose, xCenter, yLow, mLinePaint);
                    canvas.drawLine(xCenter, yOpen, xCenter, yHigh, mLinePaint);
                } else {
                    // When open equals close, the colour compares this close with the previous
                    // record's close. A tie keeps the last colour, and the list's first record
                    // gets the up colour. The candle is drawn as a horizontal tick at the open
                    // plus one line from high to low.
                    if ((mStartIndex + i) > 0) {
                        if (mKLineData.get(mStartIndex + i).close > mKLineData.get(mStartIndex + i - 1).close) {
                            mLinePaint.setColor(PbColorConstants.UP_COLOR);
                            nLastColor = PbColorConstants.UP_COLOR;
                        } else if (mKLineData.get(mStartIndex + i).close < mKLineData.get(mStartIndex + i - 1).close) {
                            mLinePaint.setColor(PbColorConstants.DOWN_COLOR);
                            nLastColor = PbColorConstants.DOWN_COLOR;
                        } else {
                            mLinePaint.setColor(nLastColor);
                        }
                    } else {
                        mLinePaint.setColor(PbColorConstants.UP_COLOR);
                        nLastColor = PbColorConstants.UP_COLOR;
                    }
                    canvas.drawLine(nBarLeft, yOpen, (mBarWidth + nBarLeft), yOpen, mLinePaint);
                    canvas.drawLine(xCenter, yHigh, xCenter, yLow, mLinePaint);
                }
                nBarLeft += (mBarWidth + mBarGap);
            }
            mPaint.setTextSize(mTextSizeValue);
            mPaint.setTextAlign(Paint.Align.LEFT);

            String sTmp = "";
            int x = mPlotLeft;
            // Separators between legend entries; at most five entries are written.
            String sSplit[] = new String[]{"  ", "  ", "  ", "  ", "  "};

            // The first drawn average is labelled 'MA<period>: value' and the others '<period>:
            // value' after a two-space separator. Values come from the selected record, not the
            // last visible one, and an average still in its warm-up shows 0.
            boolean bFirstMA = false;
            for (int i = 0; i < mMaPeriodStrings.length; i++) {
                if (i >= sSplit.length) {
                    break;
                }

                PbKLineRecord.PbKAverageInfo avg = mMaInfos[i];
                if (avg.para >= 1)
                {
                    mPaint.setColor(avg.color);
                    String maInfo = "";
                    if (!bFirstMA) {
                        maInfo += "MA" + avg.para + ": "
                                + PbViewTools.formatPrice(avg.data[mSelectedIndex], 0, mStockRecord.PriceDecimal,
                                mStockRecord.PriceRate);
                        bFirstMA = true;
                    } else {
                        if (sTmp.isEmpty()) {
                            maInfo += (avg.para + ": "
                                    + PbViewTools.formatPrice(avg.data[mSelectedIndex], 0,
                                    mStockRecord.PriceDecimal, mStockRecord.PriceRate));
                        } else {
                            maInfo += (sSplit[i] + (avg.para + ": "
                                    + PbViewTools.formatPrice(avg.data[mSelectedIndex],
                                    0, mStockRecord.PriceDecimal, mStockRecord.PriceRate)));
                        }
                    }
                    sTmp += maInfo;
                    PbViewTools.drawText(canvas, maInfo, x, 0, mChartTop, 0, mPaint);
                    x += mPaint.measureText(maInfo) + 3;
                }
            }

            mLinePaint.setAntiAlias(true);
            mLinePaint.setStyle(Paint.Style.STROKE);
            CornerPathEffect cornerPathEffect = new CornerPathEffect(3);
            mLinePaint.setPathEffect(cornerPathEffect);
            // Each average is drawn as a path through the bar centres with rounded corners. It
            // starts at bar (para - 1 - mStartIndex) when that is positive, which is the first
            // index where the average exists; for example, para 20 and start index 5 give a first
            // point at bar 14, record 19. Points outside the price band are skipped, so the path
            // joins the next point inside the band.
            for (int j = 0; j < mMaPeriodStrings.length; j++) {
                PbKLineRecord.PbKAverageInfo avg = mMaInfos[j];
                if (avg.para >= 1) {
                    int start = 0;
                    if (((avg.para - 1) - mStartIndex) > 0) {
                        start = (avg.para - 1) - mStartIndex;
                    }
                    int nXTemp = start + mStartIndex;
                    nBarLeft = mPlotLeft + 3 - 2;
                    nBarLeft += (mBarWidth + mBarGap) * start;
                    int xCenter = nBarLeft + mBarWidth / 2;
                    // Uses the same price-to-y mapping as the candles, so the lines sit in the
                    // padded range.
                    int yClose = mPriceBottom - (int) ((avg.data[nXTemp] - lowerPriceValue)
                            * mPriceScale + 0.5);
                    Path path = new Path();
                    path.moveTo(xCenter, yClose);
                    for (int i = 1; i < (mDisplayCount - start); ++i) {
                        xCenter += (mBarWidth + mBarGap);
                        yClose = mPriceBottom - (int) ((avg.data[nXTemp + i]
                                - lowerPriceValue) * mPriceScale + 0.5);
                        if ((yClose >= mPriceTop) && (yClose <= mPriceBottom)) {
                            path.lineTo(xCenter, yClose);
                        }
                    }
                    mLinePaint.setColor(avg.color);

                    canvas.drawPath(path, mLinePaint);
                }
            }

            // Date of the first visible record, drawn left-aligned in the strip under the price
            // band. It stays '----' when the start index is out of range.
            String sTmpDate = "----";
            if (mKLinePeriod == PERIOD_DAY || mKLinePeriod == PERIOD_WEEK || mKLinePeriod == PERIOD_MONTH) {
                if (mStartIndex >= 0 && mStartIndex < mDataCount) {
                    String mStrTmp = PbSTD.getDateSringyyyymmdd(mKLineData.get(mStartIndex).date);
                    try {
                        // substring throws for strings shorter than eight characters, and the
                        // catch then falls back to the unformatted date string.
                        sTmpDate = String.format("%s-%s-%s", mStrTmp.substring(0, 4),
                                mStrTmp.substring(4, 6), mStrTmp.substring(6, 8));
                    } catch (Exception e) {
                        sTmpDate = PbSTD.getDateSringyyyymmdd(mKLineData.get(mStartIndex).date);
                    }
                }
            } else {
                if (mStartIndex >= 0 && mStartIndex < mDataCount) {
                    String mStr = PbSTD.getDateSringyyyymmdd(mKLineData.get(mStartIndex).date);
                    String str = "";
                    if (mStr.length() >= 4) {
                        str = mStr.substring(mStr.length() - 4, mStr.length());
                    } else {
                        str = mStr;
                    }

                    sTmpDate = str + " " + PbSTD.getTimeSringhhmm(mKLineData.get(mStartIndex).time / 100);
                }
            }

            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            float mStrokeWidth = getResources().getDimension(R.dimen.pb_font_17);
            mPaint.setTextSize(mStrokeWidth);
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setColor(PbColorConstants.CHART_TEXT_COLOR);
            int mStrWidth = (int) mPaint.measureText(sTmpDate);
            PbViewTools.drawText(canvas, sTmpDate, mPlotLeft + 2, mPlotLeft
                            + 2 + mStrWidth, mPriceBottom, mPriceBottom + mTextHeight,
                    mPaint);

            // Date of the last visible record, at index mStartIndex + mDisplayCount - 1, drawn
            // right-aligned in the same strip.
            sTmpDate = "----";
            if (mKLinePeriod == PERIOD_DAY || mKLinePeriod == PERIOD_WEEK || mKLinePeriod == PERIOD_MONTH) {
                if ((mStartIndex + mDisplayCount - 1) >= 0 && (mStartIndex + mDisplayCount - 1) < mKLineData.size()) {
                    sTmpDate = PbSTD.getDateSringyyyymmdd(mKLineData
                            .get(mStartIndex + mDisplayCount - 1).date);
                }
                try {
                    sTmpDate = String.format("%s-%s-%s", sTmpDate.substring(0, 4),
                            sTmpDate.substring(4, 6), sTmpDate.substring(6, 8));
                } catch (Exception e) {
                    sTmpDate = PbSTD.getDateSringyyyymmdd(mKLineData
                            .get(mStartIndex + mDisplayCount - 1).date);

                }
            } else {
                if ((mStartIndex + mDisplayCount - 1) >= 0 && (mStartIndex + mDisplayCount - 1) < mKLineData.size()) {
                    String mStr = PbSTD.getDateSringyyyymmdd(mKLineData.get(mStartIndex + mDisplayCount - 1).date);
                    String str = "";
                    if (mStr.length() >= 4) {
                        str = mStr.substring(mStr.length() - 4, mStr.length());
                    } else {
                        str = mStr;
                    }

                    sTmpDate = str + " " +
                            PbSTD.getTimeSringhhmm(mKLineData.get(mStartIndex + mDisplayCount - 1).time / 100);
                }
            }

            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mStrokeWidth = getResources().getDimension(R.dimen.pb_font_17);
            mPaint.setTextSize(mStrokeWidth);
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setColor(PbColorConstants.CHART_TEXT_COLOR);
            mStrWidth = (int) mPaint.measureText(sTmpDate);
            PbViewTools.drawText(canvas, sTmpDate, mPlotRight
                            - 2 - mStrWidth, mPlotRight - 2, mPriceBottom,
                    (mPriceBottom + mTextHeight), mPaint);

            // Five axis labels: the lower value, quarter, half, three-quarter and upper value of
            // the padded range, in integer maths. For example, 9964..11036 gives a step of 536 and
            // labels 9964, 10232, 10500, 10768 and 11036. They are placed at fixed row offsets
            // from mPriceBottom, not through mPriceScale.
            int priceStep = (mUpperPriceValue - mLowerPriceValue) / 2;
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setColor(PbColorConstants.AXIS_TEXT_COLOR);
            mPaint.setTextSize(mTextSizeValue);
            mPaint.setTextAlign(Paint.Align.LEFT);
            PbViewTools.drawPrice(canvas, mPlotLeft + 2, mPriceBottom - mTextHeight, mLowerPriceValue,
                    1, mLowerPriceValue, mStockRecord.PriceDecimal,
                    mStockRecord.PriceRate, mPaint, true);

            int iTmp = mLowerPriceValue + ((mUpperPriceValue - mLowerPriceValue) * 1) / 4;

            PbViewTools.drawPrice(canvas, mPlotLeft + 2, (int) (mPriceBottom - mRowHeight - mTextHeight), iTmp, 1, iTmp,
                    mStockRecord.PriceDecimal, mStockRecord.PriceRate, mPaint, true);

            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setTextSize(mTextSizeValue);
            mPaint.setTextAlign(Paint.Align.LEFT);
            PbViewTools.drawPrice(canvas, mPlotLeft + 2, (int) (mPriceBottom - mRowHeight * 3), (mLowerPriceValue + priceStep), 1,
                    (mLowerPriceValue + priceStep), mStockRecord.PriceDecimal,
                    mStockRecord.PriceRate, mPaint, true);

            iTmp = (mLowerPriceValue + (mUpperPriceValue - mLowerPriceValue) * 3 / 4);

            PbViewTools.drawPrice(canvas, mPlotLeft + 2, (int)
                            (mPriceBottom - mRowHeight * 4 - mTextHeight), iTmp, 1, iTmp,
                    mStockRecord.PriceDecimal, mStockRecord.PriceRate, mPaint, true);

            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setTextSize(mTextSizeValue);
            mPaint.setTextAlign(Paint.Align.LEFT);

            PbViewTools.drawPrice(canvas, mPlotLeft + 2, mChartTop + mTextHeight, mUpperPriceValue, 1,
                    (mUpperPriceValue), mStockRecord.PriceDecimal,
                    mStockRecord.PriceRate, mPaint, true);
        }

        /**
         * Draws STYLE_TIME mode: the same candles plus a band over the whole list made of a
         * 20-record middle line and lines two deviations above and below it. The band widens the
         * price range. Instead of padding the range, this mode offsets y by one text line at each
         * end. mUpperPriceValue and mLowerPriceValue are set to the unpadded range here.
         */
        protected void drawBoll(Canvas canvas) {
            mDataCount = mKLineData.size();

            if (mDataCount <= 0 || mStockRecord == null) {
                return;
            }

            // Finds the window's highest high and lowest low, scanned from mStartIndex as in
            // candle mode but without MA values.
            if (mDataCount > 0 && mStartIndex < mDataCount) {
                mPriceMax = mKLineData.get(mStartIndex).high;
                mPriceMin = mKLineData.get(mStartIndex).low;

                for (int i = 0; i < mDisplayCount; ++i) {
                    if ((mStartIndex + i) < mKLineData.size()) {
                        mPriceMax = mPriceMax < mKLineData.get(mStartIndex + i).high ?
                                mKLineData.get(mStartIndex + i).high : mPriceMax;
                        mPriceMin = mPriceMin > mKLineData.get(mStartIndex + i).low ?
                                mKLineData.get(mStartIndex + i).low : mPriceMin;
                    } else {
                        break;
                    }
                }
            }

            if (mPriceMax <= mPriceMin) {
                mPriceMax = mPriceMin + 6000;
            }

            long priceMax = mPriceMax;
            long priceMin = mPriceMin;

            // Rows hold the middle, upper and lower lines, with 800 entries per row indexed by
            // record index.
            long[][] allprice = new long[3][800];

            // With fewer than 20 records no band is computed: the rows stay zero and the range is
            // the candle range alone.
            if (mDataCount >= 20) {
                long[] allTmp = new long[800];
                long[] stdTmp = new long[800];

                for (int i = 0; i < mDataCount; ++i) {
                    allTmp[i] = Math.max(mKLineData.get(i).close, 0);
                }

                System.arraycopy(allTmp, 0, allprice[0], 0, mDataCount);
                System.arraycopy(allTmp, 0, stdTmp, 0, mDataCount);

                // The middle line is the closes smoothed over 20 records by PbAnalyseFunc.
                // computeRmsDeviation then fills stdTmp from the closes and that middle line.
                PbAnalyseFunc.smoothLongSeries(allprice[0], mDataCount, 20);

                PbAnalyseFunc.computeRmsDeviation(stdTmp, allprice[0], mDataCount, 20);

                // Upper is middle + 2 * deviation and lower is middle - 2 * deviation; where the
                // middle is 0, the previous value is carried forward. For example, middle 10500
                // and deviation 200 give upper 10900 and lower 10100.
                allprice[1][0] = 0;
                for (int k = 1; k < mDataCount; ++k) {
                    if (allprice[0][k] > 0) {
                        allprice[1][k] = allprice[0][k] + 2 * stdTmp[k];
                    } else {
                        allprice[1][k] = allprice[1][k - 1];
                    }
                }

                allprice[2][0] = 0;
                for (int k = 1; k < mDataCount; ++k) {
                    if (allprice[0][k] > 0) {
                        allprice[2][k] = allprice[0][k] - 2 * stdTmp[k];
                    } else {
                        allprice[2][k] = allprice[2][k - 1];
                    }
                }

                // Entries 0 to 18 of every row are zeroed, so index 19 is the first record with a
                // band.
                for (int m = 0; m < 3; ++m) {
                    for (int n = 0; n < 19; ++n) {
                        allprice[m][n] = 0;
                    }
                }

                // The top of the range is the larger of the highest visible upper value and the
                // window high. The bottom is the smaller of the lowest positive visible lower
                // value and the window low. Both scans start at the second visible bar.
                long nTmpMax = allprice[1][mStartIndex + 1];

                for (int i = 1; i < mDisplayCount; ++i) {
                    nTmpMax = Math.max(nTmpMax, allprice[1][mStartIndex + i]);
                }

                priceMax = Math.max(nTmpMax, mPriceMax);

                long nTmpMin = priceMax;

                for (int i = 1; i < mDisplayCount; ++i) {
                    long tmp = allprice[2][mStartIndex + i];
                    if (tmp > 0) {
                        nTmpMin = Math.min(nTmpMin, tmp);
                    }
                }

                priceMin = Math.min(nTmpMin, mPriceMin);

                // A flat combined range gets 6000 units, as in candle mode.
                if (priceMax <= priceMin) {
                    priceMax = priceMin + 6000;
                }
            }

            int priceMaxSca = (int) priceMax;
            int priceMinSca = (int) priceMin;
            mUpperPriceValue = priceMaxSca;
            mLowerPriceValue = priceMinSca;

            mLinePaint.setAntiAlias(false);
            mLinePaint.setPathEffect(null);
            mLinePaint.setStrokeWidth(2);
            mLinePaint.setStyle(Paint.Style.FILL);

            // The range is not padded here: y = mPriceBottom - mTextHeight - (price - priceMin) *
            // scale, so priceMin sits one text line above the band bottom and priceMax one text
            // line below the top. For example, band 20..605, text height 20 and range 10000..11000
            // give scale 0.545, with 10000 at y 585 and 11000 at y 40.
            mPriceScale = (double) (mPriceBottom - mPriceTop - (mTextHeight * 2))
                    / (double) (priceMax - priceMin);

            int nBarLeft = mPlotLeft + 3 - 2;

            int nLastColor = PbColorConstants.UP_COLOR;
            boolean bHighOut = false, bLowOut = false;
            for (int i = 0; i < mDisplayCount; ++i) {
                if (mStartIndex + i >= mKLineData.size()) {
                    break;
                }
                PbKLineRecord klineTmp = mKLineData.get(mStartIndex + i);

                if (klineTmp.open <= 0) {
                    klineTmp.open = klineTmp.close;
                }
                if (klineTmp.high <= 0) {
                    klineTmp.high = klineTmp.close;
                }
                if (klineTmp.low <= 0) {
                    klineTmp.low = klineTmp.close;
                }

                // Uses the same mapping for each candle price, then clamps as in candle mode.
                int yOpen = mPriceBottom - mTextHeight - (int) (((klineTmp.open - priceMin) * mPriceScale) + 0.5);
                int yHigh = mPriceBottom - mTextHeight - (int) (((klineTmp.high - priceMin) * mPriceScale) + 0.5);
                int yLow = mPriceBottom - mTextHeight - (int) (((klineTmp.low - priceMin) * mPriceScale) + 0.5);
                int yClose = mPriceBottom - mTextHeight - (int) (((klineTmp.close - priceMin) * mPriceScale) + 0.5);


                yOpen = Math.max(yOpen, mPriceTop);
                yHigh = Math.max(yHigh, mPriceTop);
                yLow = Math.min(yLow, mPriceBottom);
                yClose = Math.min(yClose, mPriceBottom);


                int xCenter = nBarLeft + (mBarWidth - 1) / 2;

                if (klineTmp.high == mPriceMax && !bHighOut)
                {
                    mPaint.setColor(PbColorConstants.CHART_TEXT_COLOR);
                    mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    mPaint.setTextSize(mTextSizeValue);
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    String sTmp = PbViewTools.formatPrice(mPriceMax, 1,
                            mStockRecord.PriceDecimal, mStockRecord.PriceRate);
                    int iTextWidth = (int) mPaint.measureText(sTmp);
                    if (nBarLeft + iTextWidth > mPlotRight) {
                        PbViewTools.drawPrice(canvas, mPlotRight - iTextWidth - 2, yHigh - mTextHeight, mPriceMax,
                                1, mPriceMax, mStockRecord.PriceDecimal, mStockRecord.PriceRate, mPaint, true);
                    } else {
                        PbViewTools.drawPrice(canvas, nBarLeft, yHigh - mTextHeight, mPriceMax, 1,
                                mPriceMax, mStockRecord.PriceDecimal, mStockRecord.PriceRate,
                                mPaint, true);
                    }
                    bHighOut = true;
                }
                if (klineTmp.low == mPriceMin && !bLowOut)
                {
                    mPaint.setColor(PbColorConstants.CHART_TEXT_COLOR);
                    mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    mPaint.setTextSize(mTextSizeValue);
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    String sTmp = PbViewTools.formatPrice(mPriceMin, 1,
                            mStockRecord.PriceDecimal, mStockRecord.PriceRate);
                    int iTextWidth = (int) mPaint.measureText(sTmp);
                    if (nBarLeft + iTextWidth > mPlotRight) {
                        PbViewTools.drawPrice(canvas, mPlotRight - iTextWidth - 2, yLow, mPriceMin, 1,
                                mPriceMin, mStockRecord.PriceDecimal, mStockRecord.PriceRate, mPaint, true);
                    } else {
                        PbViewTools.drawPrice(canvas, nBarLeft, yLow, mPriceMin, 1, mPriceMin, mStockRecord.PriceDecimal, mStockRecord.PriceRate, mPaint, true);
                    }
                    bLowOut = true;
                }

                if (klineTmp.close > klineTmp.open)
                {
                    mLinePaint.setColor(PbColorConstants.UP_COLOR);
                    mLinePaint.setStyle(Paint.Style.FILL);
                    nLastColor = PbColorConstants.UP_COLOR;
                    Rect rect = new Rect();
                    if (yOpen == yClose) {
                        rect.set(nBarLeft, yClose - 1, (mBarWidth + nBarLeft), yOpen);
                    } else {
                        rect.set(nBarLeft, yClose, (mBarWidth + nBarLeft), yOpen);
                    }

                    canvas.drawRect(rect, mLinePaint);
                    canvas.drawLine(xCenter, yClose, xCenter, yHigh, mLinePaint);
                    canvas.drawLine(xCenter, yOpen, xCenter, yLow, mLinePaint);
                } else if (klineTmp.close < klineTmp.open)
                {
                    mLinePaint.setColor(PbColorConstants.DOWN_COLOR);
                    mLinePaint.setStyle(Paint.Style.FILL);
                    nLastColor = PbColorConstants.DOWN_COLOR;
                    Rect rect = new Rect();
                    if (yOpen == yClose) {
                        rect.set(nBarLeft, yOpen - 1, (mBarWidth + nBarLeft), yClose);
                    } else {
                        rect.set(nBarLeft, yOpen, (mBarWidth + nBarLeft), yClose);
                    }

                    canvas.drawRect(rect, mLinePaint);
                    canvas.drawLine(xCenter, yClose, xCenter, yLow, mLinePaint);
                    canvas.drawLine(xCenter, yOpen, xCenter, yHigh, mLinePaint);
                } else {
                    if ((mStartIndex + i) > 0) {
                        if (mKLineData.get(mStartIndex + i).close > mKLineData
                                .get(mStartIndex + i - 1).close)
                        {
                            mLinePaint.setColor(PbColorConstants.UP_COLOR);
                            nLastColor = PbColorConstants.UP_COLOR;
                        } else if (mKLineData.get(mStartIndex + i).close < mKLineData
                                .get(mStartIndex + i - 1).close)
                        {
                            mLinePaint.setColor(PbColorConstants.DOWN_COLOR);
                            nLastColor = PbColorConstants.DOWN_COLOR;
                        } else {
                            mLinePaint.setColor(nLastColor);
                        }
                    } else {
                        mLinePaint.setColor(PbColorConstants.UP_COLOR);
                        nLastColor = PbColorConstants.UP_COLOR;
                    }
                    canvas.drawLine(nBarLeft, yOpen, (mBarWidth + nBarLeft), yOpen,
                            mLinePaint);
                    canvas.drawLine(xCenter, yHigh, xCenter, yLow, mLinePaint);
                }

                nBarLeft += (mBarWidth + mBarGap);
            }
            mPaint.setTextSize(mTextSizeValue);
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setColor(PbColorConstants.BOLL_TITLE_COLOR);
            String sTmp = "";
            int x = mPlotLeft;

            // Legend: the title, then the middle, upper and lower values at the selected record,
            // each placed after the measured width of the text before it.
            sTmp = "  BOLL(20,2)";
            PbViewTools.drawText(canvas, sTmp, x, mPlotRight, mChartTop, 0, mPaint);
            mPaint.setColor(PbColorConstants.BOLL_MID_COLOR);
            x = x + (int) mPaint.measureText(sTmp);
            sTmp = "  BOLL: " + PbSTD.DataToString(allprice[0][mSelectedIndex], mStockRecord.PriceDecimal, mStockRecord.PriceRate);
            PbViewTools.drawText(canvas, sTmp, x, mPlotRight, mChartTop, 0, mPaint);

            mPaint.setColor(PbColorConstants.BOLL_UPPER_COLOR);
            x = x + (int) mPaint.measureText(sTmp);
            sTmp = "  UPPER: " + PbSTD.DataToString(allprice[1][mSelectedIndex], mStockRecord.PriceDecimal, mStockRecord.PriceRate);
            PbViewTools.drawText(canvas, sTmp, x, mPlotRight, mChartTop, 0, mPaint);

            mPaint.setColor(PbColorConstants.BOLL_LOWER_COLOR);
            x = x + (int) mPaint.measureText(sTmp);
            sTmp = "  LOWER: " + PbSTD.DataToString(allprice[2][mSelectedIndex], mStockRecord.PriceDecimal, mStockRecord.PriceRate);
            PbViewTools.drawText(canvas, sTmp, x, mPlotRight, mChartTop, 0, mPaint);
            mLinePaint.setAntiAlias(true);
            mLinePaint.setStyle(Paint.Style.STROKE);
            // Band lines start at the first bar whose record index is 19 or more. For example,
            // start index 0 gives bar 19, and start index 25 gives bar 0.
            int iDiff = 19 - mStartIndex;
            int[] marray = new int[]{PbColorConstants.BOLL_MID_COLOR,
                    PbColorConstants.BOLL_UPPER_COLOR,
                    PbColorConstants.BOLL_LOWER_COLOR
            };

            for (int j = 0; j < 3; ++j) {
                int start = 0;
                if (iDiff > 0) {
                    start = iDiff;
                }

                int nXTemp = start + mStartIndex;
                nBarLeft = mPlotLeft + 3 - 2;
                nBarLeft += (mBarWidth + mBarGap) * start;
                int xCenter = nBarLeft + mBarWidth / 2;

                int yClose = mPriceBottom - mTextHeight
                        - (int) (((allprice[j][nXTemp] - priceMin) * mPriceScale) + 0.5);


                Path path = new Path();
                path.moveTo(xCenter, yClose);
                for (int i = 1; i < (mDisplayCount - start); ++i) {
                    xCenter += (mBarWidth + mBarGap);
                    yClose = mPriceBottom - mTextHeight
                            - (int) (((allprice[j][nXTemp + i] - priceMin) * mPriceScale) + 0.5);


                    // Points outside the price band are skipped, so the line joins the next point
                    // inside the band.
                    if ((yClose >= mPriceTop) && (yClose <= mPriceBottom)) {
                        path.lineTo(xCenter, yClose);
                    }
                }

                mLinePaint.setColor(marray[j]);
                CornerPathEffect cornerPathEffect = new CornerPathEffect(3);
                mLinePaint.setPathEffect(cornerPathEffect);
                canvas.drawPath(path, mLinePaint);
            }
            sTmp = "----";

            if (mKLinePeriod == PERIOD_DAY || mKLinePeriod == PERIOD_WEEK || mKLinePeriod == PERIOD_MONTH) {
                if (mStartIndex >= 0 && mStartIndex < mDataCount) {
                    String mStr = PbSTD.getDateSringyyyymmdd(mKLineData.get(mStartIndex).date);
                    try {
                        sTmp = String.format("%s-%s-%s", mStr.substring(0, 4),
                                mStr.substring(4, 6), mStr.substring(6, 8));
                    } catch (Exception e) {
                        sTmp = PbSTD.getDateSringyyyymmdd(mKLineData.get(mStartIndex).date);
                    }
                }
            } else {
                if (mStartIndex >= 0 && mStartIndex < mDataCount) {
                    String mStr = PbSTD.getDateSringyyyymmdd(mKLineData.get(mStartIndex).date);
                    String str = "";
                    if (mStr.length() >= 4) {
                        str = mStr.substring(mStr.length() - 4, mStr.length());
                    } else {
                        str = mStr;
                    }

                    sTmp = str + " " +
                            PbSTD.getTimeSringhhmm(mKLineData.get(mStartIndex).time / 100);
                }
            }

            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            float fontStrokeWidth = getResources().getDimension(R.dimen.pb_font_17);
            mPaint.setTextSize(fontStrokeWidth);
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setColor(PbColorConstants.CHART_TEXT_COLOR);
            int strWidth = (int) mPaint.measureText(sTmp);
            PbViewTools.drawText(canvas, sTmp, mPlotLeft + 2, mPlotLeft
                            + 2 + strWidth, mPriceBottom, mPriceBottom + mTextHeight,
                    mPaint);

            sTmp = "----";

            if (mKLinePeriod == PERIOD_DAY || mKLinePeriod == PERIOD_WEEK || mKLinePeriod == PERIOD_MONTH) {
                if ((mStartIndex + mDisplayCount - 1) >= 0 && (mStartIndex + mDisplayCount - 1) < mKLineData.size()) {
                    sTmp = PbSTD.getDateSringyyyymmdd(mKLineData.get(mStartIndex + mDisplayCount - 1).date);
                }
                try {
                    sTmp = String.format("%s-%s-%s", sTmp.substring(0, 4),
                            sTmp.substring(4, 6), sTmp.substring(6, 8));
                } catch (Exception e) {
                    sTmp = PbSTD.getDateSringyyyymmdd(mKLineData.get(mStartIndex + mDisplayCount - 1).date);
                }
            } else {
                if ((mStartIndex + mDisplayCount - 1) >= 0 && (mStartIndex + mDisplayCount - 1) < mKLineData.size()) {
                    String mStr = PbSTD.getDateSringyyyymmdd(mKLineData.get(mStartIndex + mDisplayCount - 1).date);
                    String str = "";
                    if (mStr.length() >= 4) {
                        str = mStr.substring(mStr.length() - 4, mStr.length());
                    } else {
                        str = mStr;
                    }

                    sTmp = str + " " +
                            PbSTD.getTimeSringhhmm(mKLineData.get(mStartIndex + mDisplayCount - 1).time / 100);
                }
            }

            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            fontStrokeWidth = getResources().getDimension(R.dimen.pb_font_17);
            mPaint.setTextSize(fontStrokeWidth);
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setColor(PbColorConstants.AXIS_TEXT_COLOR);
            strWidth = (int) mPaint.measureText(sTmp);
            PbViewTools.drawText(canvas, sTmp, mPlotRight
                            - 2 - strWidth, mPlotRight - 2, mPriceBottom,
                    mPriceBottom + mTextHeight, mPaint);

            // Three axis labels: the range bottom, middle and top, for example 10000, 10500 and
            // 11000. The middle label sits 2.5 rows plus one text line above mPriceBottom.
            int iStepY = (int) ((priceMax - priceMin) / 2);

            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setColor(PbColorConstants.AXIS_TEXT_COLOR);
            mPaint.setTextSize(mTextSizeValue);
            mPaint.setTextAlign(Paint.Align.LEFT);

            PbViewTools.drawPrice(canvas, mPlotLeft + 2, mPriceBottom - mTextHeight, priceMinSca, 1, priceMinSca,
                    mStockRecord.PriceDecimal, mStockRecord.PriceRate, mPaint, true);

            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setTextSize(mTextSizeValue);
            mPaint.setTextAlign(Paint.Align.LEFT);

            PbViewTools.drawPrice(canvas, mPlotLeft + 2, (int) (mPriceBottom - mRowHeight * 2.5 - mTextHeight),
                    (int) (priceMin + iStepY), 1, (int) (priceMin + iStepY),
                    mStockRecord.PriceDecimal, mStockRecord.PriceRate, mPaint, true);

            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setTextSize(mTextSizeValue);
            mPaint.setTextAlign(Paint.Align.LEFT);
            PbViewTools.drawPrice(canvas, mPlotLeft + 2, mChartTop + mTextHeight, priceMaxSca, 1, priceMaxSca,
                    mStockRecord.PriceDecimal, mStockRecord.PriceRate, mPaint, true);
        }

        /**
         * Draws the selection crosshair and its labels, but only while the popup is visible. The
         * vertical line crosses both bands at the selected bar. The horizontal line, clamped to
         * the price band, carries a price label on the side away from the popup, and a date label
         * sits in the strip below the price band.
         */
        protected void drawCrossLine(Canvas canvas) {
            if (mKLineData.size() <= 0 || !mPopupVisible) {
                return;
            }

            // Bar centre of the selection, the same formula as xForIndex. For example, plot left
            // 6, five bars past the start, width 15 and gap 2 give 6 + 2 + 85 + 7 = 100.
            int x = mPlotLeft + mBarGap
                    + (mSelectedIndex - mStartIndex)
                    * (mBarWidth + mBarGap) + mBarWidth / 2;
            mLinePaint.setAntiAlias(true);
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setColor(mCrossLineColor);
            mLinePaint.setStrokeWidth(DEFAULT_LINE_WIDTH);
            Path path = new Path();
            path.moveTo(x, mPriceTop);
            path.lineTo(x, mPriceBottom);
            canvas.drawPath(path, mLinePaint);

            path.moveTo(x, mTechAreaTop);
            path.lineTo(x, mChartBottom);
            canvas.drawPath(path, mLinePaint);

            int yClose = mCrossLineY;

            if (yClose >= mPriceBottom) {
                yClose = mPriceBottom;
            }
            if (yClose <= mPriceTop) {
                yClose = mPriceTop;
            }

            if ((yClose >= mPriceTop) && (yClose <= mPriceBottom)) {
                path.moveTo(mPlotLeft, yClose);
                path.lineTo(mPlotRight, yClose);
                canvas.drawPath(path, mLinePaint);

                mPaint.setColor(PbColorConstants.CROSS_LABEL_BG_COLOR);
                mPaint.setAlpha(228);
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mPaint.setTextSize(mTextSizeValue);
                mPaint.setTextAlign(Paint.Align.CENTER);
                String sClosePriceTmp = "----";
                // Free mode reads the price back from y using the range from the last main-chart
                // draw: lower + (mPriceBottom - y) / scale, with the top edge showing the upper
                // value. For example, lower 9964, scale 0.545 and y 313 give 9964 + 292 / 0.545 =
                // 10499 after truncation.
                if (!mCrossLineFollowKLine) {
                    int closePriceValue;
                    if (yClose == mPriceTop) {
                        closePriceValue = mUpperPriceValue;
                    } else {
                        closePriceValue = (int) (mLowerPriceValue + (mPriceBottom - yClose) / mPriceScale);
                    }

                    sClosePriceTmp = PbViewTools.formatPrice(closePriceValue, mStockRecord.HQRecord.nLastPrice,
                            mStockRecord.PriceDecimal, mStockRecord.PriceRate);
                } else {
                    // Follow mode shows the selected record's close, or '----' if no record has
                    // been picked yet.
                    if (mSelectedRecord != null) {
                        sClosePriceTmp = PbViewTools.formatPrice(mSelectedRecord.close,
                                mStockRecord.HQRecord.nLastPrice,
                                mStockRecord.PriceDecimal,
                                mStockRecord.PriceRate);
                    }
                }

                int iWidth = (int) mPaint.measureText(sClosePriceTmp) + 10;
                int iHeight = mTextHeight + 10;
                // POP_SIDE_LEFT puts the popup on the left, so the label box is right-aligned at
                // mPlotRight; otherwise the box starts at mPlotLeft. The box is 10 pixels wider
                // and 10 pixels taller than the text.
                if (popSide == POP_SIDE_LEFT) {
                    mPriceLabelRect.set(mPlotRight - iWidth, yClose - iHeight / 2, mPlotRight, yClose + iHeight / 2);
                } else {
                    mPriceLabelRect.set(mPlotLeft, yClose - iHeight / 2, mPlotLeft + iWidth, yClose + iHeight / 2);
                }

                // Near the band edges the box is moved to stay fully inside the band instead of
                // being centred on the line.
                if (yClose < mPriceTop + iHeight / 2) {
                    mPriceLabelRect.offsetTo(mPriceLabelRect.left, mPriceTop);
                } else if (yClose > mPriceBottom - iHeight / 2) {
                    mPriceLabelRect.offsetTo(mPriceLabelRect.left, mPriceBottom - iHeight);
                }
                mPaint.setColor(mCrossLineColor);
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mPaint.setTextSize(mTextSizeValue);
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawRect(mPriceLabelRect, mPaint);
                mPaint.setColor(mLabelTextColor);
                mPaint.setTextSize(mTextSizeValue);
                PbViewTools.drawText(canvas, sClosePriceTmp, (int) mPriceLabelRect.left,
                        (int) mPriceLabelRect.right, (int) mPriceLabelRect.top, (int) mPriceLabelRect.bottom, mPaint);
            }

            mPaint.setColor(mCrossLineColor);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setTextSize(mTextSizeValue);
            mPaint.setTextAlign(Paint.Align.CENTER);
            // The date box width comes from sample strings in the day and intraday formats, so the
            // box does not change size as the selection moves.
            boolean bDayPeriod = mKLinePeriod == PERIOD_DAY
                    || mKLinePeriod == PERIOD_WEEK || mKLinePeriod == PERIOD_MONTH;
            int iWidth;
            if (bDayPeriod) {
                iWidth = (int) mPaint.measureText("20100101") + 10;
            } else {
                iWidth = (int) mPaint.measureText("0101 00:00") + 10;
            }
            RectF rectTime = new RectF();
            // The date box is centred on the crosshair, then moved so it stays inside the chart
            // edge and the plot limits.
            if (iWidth / 2 + x < mChartRight) {
                rectTime.set(x - iWidth / 2, mPriceBottom + 1, iWidth / 2 + x, mTechAreaTop - 1);
            } else {
                rectTime.set(mChartRight - 1 - iWidth, mPriceBottom + 1, mChartRight - 1, mTechAreaTop - 1);
            }
            if (x < mPlotLeft + iWidth / 2) {
                rectTime.offsetTo(mPlotLeft, rectTime.top);
            } else if (x > (mPlotRight - iWidth / 2)) {
                rectTime.offsetTo(mPlotRight - iWidth, rectTime.top);
            }
            canvas.drawRect(rectTime, mPaint);
            mPaint.setColor(Color.WHITE);
            mPaint.setTextSize(mTextSizeValue);

            String timeStr;
            // Day, week and month show the raw yyyymmdd string here; intraday periods show
            // month-day plus hh:mm.
            if (bDayPeriod) {
                timeStr = PbSTD.getDateSringyyyymmdd(mKLineData.get(mSelectedIndex).date);
            } else {
                String dateStr = PbSTD.getDateSringyyyymmdd(mKLineData.get(mSelectedIndex).date);
                String str = "";
                if (dateStr.length() >= 4) {
                    str = dateStr.substring(dateStr.length() - 4, dateStr.length());
                } else {
                    str = dateStr;
                }

                timeStr = str + " " +
                        PbSTD.getTimeSringhhmm(mKLineData.get(mSelectedIndex).time / 100);
            }
            PbViewTools.drawText(canvas, timeStr, (int) rectTime.left, (int) rectTime.right, (int) rectTime.top, (int) rectTime.bottom, mPaint);
        }

        /**
         * Draws volume bars scaled to the highest volume in the window and coloured like the
         * candles. The legend shows the selected volume, and the axis labels show the window
         * maximum and 0. It relies on mDataCount, mStartIndex and mDisplayCount as last set by the
         * main chart and getShowNum.
         */
        protected void drawVolume(Canvas canvas) {
            if (mDataCount == 0 || mStockRecord == null) {
                return;
            }

            long mTotal = 0;
            if (mDataCount > 0) {
                mTotal = mKLineData.get(mStartIndex).volume;
                for (int i = 0; i < mDisplayCount; ++i) {
                    long mTmp = mKLineData.get(mStartIndex + i).volume;
                    if (mTotal < mTmp) {
                        mTotal = mTmp;
                    }
                }
            }

            mPaint.setTextSize(mTextSizeValue);
            mPaint.setTextAlign(Paint.Align.LEFT);

            mPaint.setColor(PbColorConstants.CHART_TEXT_COLOR);
            // The legend shows the selected record's volume, or 0 when the selection lies outside
            // the list.
            String sTmp = "VOL: "
                    + PbViewTools.formatVolume((mSelectedIndex >= 0 && mSelectedIndex < mDataCount) ? mKLineData.get(mSelectedIndex).volume : 0L,
                    mStockRecord.MarketID, mStockRecord.VolUnit, 6, false, false);
            PbViewTools.drawText(canvas, sTmp, mPlotLeft, mPlotRight, mPriceBottom + mTextHeight, 0, mPaint);

            double iScaleY = 0;
            // The scale maps the window maximum to 2 pixels below the band top. For example, with
            // band 645..840 and maximum 50000, scale = 193 / 50000, and a volume of 25000 gives y
            // = 839 - 97 = 742. With a zero maximum the scale stays 0 and every bar is flat.
            if (mTotal > 0) {
                iScaleY = (double) (mChartBottom - mTechAreaTop - 2) / (double) (mTotal);
            }
            mPaint.setStyle(Paint.Style.FILL);
            int nBarLeft = mPlotLeft + 3 - 2;
            int nLastColor = PbColorConstants.UP_COLOR;
            for (int i = 0; i < mDisplayCount; ++i) {
                PbKLineRecord klineTmp = mKLineData.get(mStartIndex + i);
                long volume = klineTmp.volume;
                // Bars grow upward from the band bottom, rounded to the nearest pixel.
                int y = mChartBottom - 1 - (int) (volume * iScaleY + 0.5);


                // Uses the same colour rule as drawCandles: a rise or fall within the record
                // first, then a comparison with the previous close, then the last colour used.
                if (klineTmp.close > klineTmp.open) {
                    mPaint.setColor(PbColorConstants.UP_COLOR);
                    mPaint.setStyle(Paint.Style.FILL);
                    nLastColor = PbColorConstants.UP_COLOR;
                } else if (klineTmp.close < klineTmp.open) {
                    mPaint.setColor(PbColorConstants.DOWN_COLOR);
                    mPaint.setStyle(Paint.Style.FILL);
                    nLastColor = PbColorConstants.DOWN_COLOR;
                } else {
                    if ((mStartIndex + i) > 0) {
                        if (mKLineData.get(mStartIndex + i).close > mKLineData
                                .get(mStartIndex + i - 1).close) {
                            mPaint.setColor(PbColorConstants.UP_COLOR);
                            mPaint.setStyle(Paint.Style.FILL);
                            nLastColor = PbColorConstants.UP_COLOR;
                        } else if (mKLineData.get(mStartIndex + i).close < mKLineData
                                .get(mStartIndex + i - 1).close) {
                            mPaint.setColor(PbColorConstants.DOWN_COLOR);
                            mPaint.setStyle(Paint.Style.FILL);
                            nLastColor = PbColorConstants.DOWN_COLOR;
                        } else {
                            if (nLastColor == PbColorConstants.UP_COLOR) {
                                mPaint.setStyle(Paint.Style.FILL);
                            } else {
                                mPaint.setStyle(Paint.Style.FILL);
                            }
                            mPaint.setColor(nLastColor);
                        }
                    } else {
                        mPaint.setColor(PbColorConstants.UP_COLOR);
                        mPaint.setStyle(Paint.Style.FILL);
                        nLastColor = PbColorConstants.UP_COLOR;
                    }
                }

                Rect rect = new Rect();
                rect.set(nBarLeft, y, (mBarWidth + nBarLeft), mChartBottom);


                canvas.drawRect(rect, mPaint);

                nBarLeft += (mBarWidth + mBarGap);
            }
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setColor(PbColorConstants.AXIS_TEXT_COLOR);
            mPaint.setTextSize(mTextSizeValue);
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setAntiAlias(true);
            mPaint.setPathEffect(null);
            mPaint.setShader(null);
            mPaint.setStrokeWidth(0.5f);

            // The window maximum is labelled at the band top, and '0' one text line above the band
            // bottom.
            sTmp = PbViewTools.formatVolume(mTotal, mStockRecord.MarketID,
                    mStockRecord.VolUnit, 6, false, false);
            int iTmp = (int) mPaint.measureText(sTmp);
            PbViewTools.drawText(canvas, sTmp, mPlotLeft + 2, iTmp + mPlotLeft + 4, mTechAreaTop, 0, mPaint);

            int iWidth = (int) mPaint.measureText("0");
            PbViewTools.drawText(canvas, "0", mPlotLeft + 2, iWidth + mPlotLeft + 4, mChartBottom - mTextHeight, 0, mPaint);
        }

        /**
         * Computes MACD over the whole list and draws the visible part. DIF is the closes smoothed
         * over p1 minus the closes smoothed over p2, DEA is DIF smoothed over p3, and the bar
         * value is 2 * (DIF - DEA). Parameters come from the set_macd preference, with 12,26,9 as
         * the default.
         */
        protected void drawMacd(Canvas canvas) {
            if (mKLineData.size() <= 0 || mStockRecord == null) {
                return;
            }

            String macdpara = PbPreferenceEngine
                    .getInstance().getString("com.zhongxinzhengquan.preference.application",
                            "set_macd", "12,26,9");

            String[] mac_Paras = macdpara.split(",");
            // Anything other than exactly three comma-separated parts leaves the panel empty.
            if (mac_Paras == null || mac_Paras.length != 3) {
                return;
            }

            int p1 = PbSTD.StringToInt(mac_Paras[0]);
            int p2 = PbSTD.StringToInt(mac_Paras[1]);
            int p3 = PbSTD.StringToInt(mac_Paras[2]);

            int nmax = Math.max(p1, p2);
            int[] cacheClose = new int[800];
            int[] cacheClose_TMP = new int[800];
            int[] ema = new int[800];
            int[] seq = new int[800];
            for (int i = 0; i < mDataCount; ++i) {
                cacheClose[i] = mKLineData.get(i).close;
                cacheClose_TMP[i] = mKLineData.get(i).close;
            }

            // Both smoothings run in place on copies of the closes. The difference is kept in the
            // array named ema, which holds DIF, and its own smoothing in seq, which holds DEA.
            PbAnalyseFunc.smoothIntWithTrend(cacheClose, mDataCount, p1);
            PbAnalyseFunc.smoothIntWithTrend(cacheClose_TMP, mDataCount, p2);

            for (int k = 0; k < mDataCount; ++k) {
                ema[k] = cacheClose[k] - cacheClose_TMP[k];
            }

            System.arraycopy(ema, 0, seq, 0, mDataCount);
            PbAnalyseFunc.smoothIntWithTrend(seq, mDataCount, p3);

            // The maximum starts at 0, so the top of the range is never below zero. DIF is scanned
            // over the whole window, while DEA and the bars are scanned only from bar p3 -
            // mStartIndex onward, which skips DEA's warm-up. A flat range gets 100 units.
            int nMax = 0;
            int nMin = ema[mStartIndex + 0];

            for (int k = 0; k < mDisplayCount; ++k) {
                nMax = Math.max(nMax, ema[mStartIndex + k]);
                nMin = Math.min(nMin, ema[mStartIndex + k]);
            }

            for (int k = Math.max(p3 - mStartIndex, 0); k < mDisplayCount; ++k) {
                nMax = Math.max(nMax, seq[mStartIndex + k]);
                nMin = Math.min(nMin, seq[mStartIndex + k]);
                nMax = Math.max(nMax, (ema[mStartIndex + k] - seq[mStartIndex + k]) * 2);
                nMin = Math.min(nMin, (ema[mStartIndex + k] - seq[mStartIndex + k]) * 2);
            }

            if (nMax <= nMin) {
                nMax = nMin + 100;
            }

            mPaint.setTextSize(mTextSizeValue);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            mPaint.setColor(Color.WHITE);
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setColor(PbColorConstants.MACD_DIF_TEXT_COLOR);
            String sTmp = "";
            sTmp += ("MACD(" + p1 + "," + p2 + "," + p3 + ")  DIF: " + PbSTD
                    .DataToString(ema[mSelectedIndex], 2, mStockRecord.PriceRate));
            int x = mPlotLeft;
            PbViewTools.drawText(canvas, sTmp, x, mPlotRight, mPriceBottom + mTextHeight, 0, mPaint);

            mPaint.setColor(PbColorConstants.MACD_DEA_COLOR);
            x += (int) mPaint.measureText(sTmp);
            sTmp = "";
            sTmp += ("  DEA: " + PbSTD.DataToString(seq[mSelectedIndex], 2, mStockRecord.PriceRate));
            PbViewTools.drawText(canvas, sTmp, x, mPlotRight, mPriceBottom + mTextHeight, 0, mPaint);

            mPaint.setColor(PbColorConstants.MACD_TEXT_COLOR);
            x += (int) mPaint.measureText(sTmp);
            sTmp = "";
            sTmp += ("  MACD: " + PbSTD.DataToString(
                    (ema[mSelectedIndex] - seq[mSelectedIndex]) * 2, 2, mStockRecord.PriceRate));
            PbViewTools.drawText(canvas, sTmp, x, mPlotRight, mPriceBottom + mTextHeight, 0, mPaint);

            int nTmp = (nMax - nMin);
            // For example, with band 645..840 and range -200..300: scale = 194 / 500 = 0.388 px
            // per unit, and the zero line is at 840 - (int)(200 * 0.388 + 0.5) = 762.
            double ScaleY = (double) (mChartBottom - mTechAreaTop - 1) / (double) nTmp;
            int iOriginY = mChartBottom - (int) (((0 - nMin) * ScaleY) + 0.5);

            // The dotted zero line is drawn only when it falls strictly inside the band.
            if (iOriginY > mTechAreaTop && iOriginY < mChartBottom) {
                mLinePaint.setAntiAlias(false);
                mLinePaint.setColor(Color.GRAY);
                DashPathEffect pEffect = new DashPathEffect(new float[]{1, 1}, 0);
                mLinePaint.setPathEffect(pEffect);

                Path path = new Path();
                path.moveTo(mPlotLeft, iOriginY);
                path.lineTo(mPlotRight, iOriginY);

                canvas.drawPath(path, mLinePaint);
            }

            int n = 0 + mStartIndex;
            int nBarLeft = mPlotLeft + 3 - 2;
            nBarLeft += (mBarWidth + mBarGap) * 0;
            int xCenter = nBarLeft + mBarWidth / 2;
            int yClose = mChartBottom - 1 - (int) (((ema[n] - nMin) * ScaleY) + 0.5);

            Path path = new Path();
            // The first DIF point is clamped into the band; later points outside it are skipped.
            if (yClose < mTechAreaTop) {
                yClose = mTechAreaTop;
            } else if (yClose > mChartBottom) {
                yClose = mChartBottom;
            }
            path.moveTo(xCenter, yClose);

            for (int i = 1; i < (mDisplayCount - 0); ++i) {
                xCenter += (mBarWidth + mBarGap);
                yClose = mChartBottom - 1 - (int) (((ema[n + i] - nMin) * ScaleY) + 0.5);
                if ((yClose >= mTechAreaTop) && (yClose <= mChartBottom)) {
                    path.lineTo(xCenter, yClose);
                }
            }

            mLinePaint.setAntiAlias(true);
            mLinePaint.setColor(PbColorConstants.MACD_DIF_LINE_COLOR);
            CornerPathEffect cornerPathEffect = new CornerPathEffect(3);
            mLinePaint.setPathEffect(cornerPathEffect);

            canvas.drawPath(path, mLinePaint);

            n = 0 + mStartIndex;
            nBarLeft = mPlotLeft + 3 - 2;
            nBarLeft += (mBarWidth + mBarGap) * 0;
            xCenter = nBarLeft + mBarWidth / 2;
            yClose = mChartBottom - 1 - (int) (((seq[n] - nMin) * ScaleY) + 0.5);

            Path path0 = new Path();
            if (yClose < mTechAreaTop) {
                yClose = mTechAreaTop;
            } else if (yClose > mChartBottom) {
                yClose = mChartBottom;
            }

            path0.moveTo(xCenter, yClose);

            for (int i = 1; i < (mDisplayCount - 0); ++i) {
                xCenter += (mBarWidth + mBarGap);
                yClose = mChartBottom - 1 - (int) (((seq[n + i] - nMin) * ScaleY) + 0.5);
                if ((yClose >= mTechAreaTop) && (yClose <= mChartBottom)) {
                    path0.lineTo(xCenter, yClose);
                }
            }

            mLinePaint.setColor(PbColorConstants.MACD_DEA_COLOR);

            canvas.drawPath(path0, mLinePaint);

            mLinePaint.setAntiAlias(false);
            nBarLeft = mPlotLeft + 3 - 2;
            nBarLeft += (mBarWidth + mBarGap) * 0;
            xCenter = nBarLeft + mBarWidth / 2;

            // Each bar is a vertical line from the zero line to 2 * (DIF - DEA), in the up colour
            // when positive and the down colour otherwise.
            for (int i = 0; i < (mDisplayCount - 0); ++i) {
                nTmp = 2 * (ema[n + i] - seq[n + i]);

                yClose = mChartBottom - 1 - (int) (((nTmp - nMin) * ScaleY) + 0.5);

                if (nTmp > 0) {
                    mLinePaint.setColor(PbColorConstants.UP_COLOR);
                } else {
                    mLinePaint.setColor(PbColorConstants.DOWN_COLOR);
                }

                canvas.drawLine(xCenter, iOriginY, xCenter, yClose, mLinePaint);
                xCenter += (mBarWidth + mBarGap);
            }
        }

        /**
         * Computes KDJ over the whole list from the set_kdj preference, default 9,3,3, and draws
         * the three visible lines. Values are percentages times 10000, so 50% is stored as 500000.
         * Every visible point is joined, with no check that it lies inside the band.
         */
        protected void drawKdj(Canvas canvas) {
            if (mKLineData.size() <= 0 || mStockRecord == null) {
                return;
            }
            String[] kdjPara = PbPreferenceEngine
                    .getInstance().getString("com.zhongxinzhengquan.preference.application",
                            "set_kdj", "9,3,3").split(",");
            if (kdjPara == null || kdjPara.length != 3) {
                return;
            }

            int p1 = PbSTD.StringToInt(kdjPara[0]);
            int p2 = PbSTD.StringToInt(kdjPara[1]);
            int p3 = PbSTD.StringToInt(kdjPara[2]);

            long[] rsv = new long[800];

            long[] K = new long[800];
            long[] D = new long[800];
            long[] J = new long[800];

            long iH, iL = 0;
            int i = 0;

            // RSV uses the highest high and lowest low over this record and up to p1 - 1 records
            // before it. For example, high 110, low 100 and close 105 give 5 * 1000000 / 10 =
            // 500000. A window with no range gets 1000000.
            for (; i < mDataCount; ++i) {
                iH = mKLineData.get(i).high;
                iL = mKLineData.get(i).low;

                int k = Math.min(i, p1 - 1);

                for (int j = 0; j < k; ++j) {
                    iH = Math.max(iH, mKLineData.get(i - j - 1).high);
                    iL = Math.min(iL, mKLineData.get(i - j - 1).low);
                }

                iH -= iL;
                if (iH > 0) {
                    rsv[i] = (mKLineData.get(i).close - iL) * 100 * 10000 / iH;
                } else {
                    rsv[i] = 1000000;
                }
            }

            // K and D are running averages that give the new value a weight of 1/p2 and 1/p3,
            // rounded by the + 1; J = 3K - 2D. For example, p2 = 3, previous K 500000 and RSV
            // 800000 give (1000000 + 800000 + 1) / 3 = 600000.
            K[0] = rsv[0];
            for (i = 1; i < mDataCount; ++i) {
                K[i] = (K[i - 1] * (p2 - 1) + rsv[i] + 1) / p2;
            }

            D[0] = K[0];
            for (i = 1; i < mDataCount; ++i) {
                D[i] = (D[i - 1] * (p3 - 1) + K[i] + 1) / p3;
            }

            for (i = 0; i < mDataCount; ++i) {
                J[i] = 3 * K[i] - 2 * D[i];
            }

            PbLog.d("KLineView", "m_iStart = " + mStartIndex + ", K.length = " + K.length);

            // The range covers K, D and J over the visible window, with the maximum starting at 0.
            long iMin = K[mStartIndex];
            long iMaxTmp = 0;

            for (int k = 0; k < mDisplayCount; ++k) {
                iMaxTmp = Math.max(iMaxTmp, K[mStartIndex + k]);
                iMaxTmp = Math.max(iMaxTmp, D[mStartIndex + k]);
                iMaxTmp = Math.max(iMaxTmp, J[mStartIndex + k]);

                iMin = Math.min(iMin, K[mStartIndex + k]);
                iMin = Math.min(iMin, D[mStartIndex + k]);
                iMin = Math.min(iMin, J[mStartIndex + k]);
            }

            mPaint.setTextSize(mTextSizeValue);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            mPaint.setColor(Color.WHITE);
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setColor(PbColorConstants.KDJ_K_COLOR);
            String sTmp = "";
            sTmp += ("KDJ(" + p1 + "," + p2 + "," + p3 + ")  K: " + PbSTD.DataToString(K[mSelectedIndex], 2, 0));
            int x = mPlotLeft;
            PbViewTools.drawText(canvas, sTmp, x, mPlotRight, mPriceBottom + mTextHeight, 0, mPaint);
            mPaint.setColor(PbColorConstants.KDJ_D_COLOR);
            x += (int) mPaint.measureText(sTmp);
            sTmp = "";
            sTmp += ("  D: " + PbSTD.DataToString(D[mSelectedIndex], 2, 0));
            PbViewTools.drawText(canvas, sTmp, x, mPlotRight, mPriceBottom + mTextHeight, 0, mPaint);
            mPaint.setColor(PbColorConstants.KDJ_J_COLOR);
            x += (int) mPaint.measureText(sTmp);
            sTmp = "";
            sTmp += ("  J: " + PbSTD.DataToString(J[mSelectedIndex], 2, 0));
            PbViewTools.drawText(canvas, sTmp, x, mPlotRight, mPriceBottom + mTextHeight, 0, mPaint);

            // The vertical scale maps the range onto the band height less one pixel, with the
            // minimum at the bottom.
            long nTmp = (iMaxTmp - iMin);
            double ScaleY = (double) (mChartBottom - mTechAreaTop - 1) / (double) nTmp;

            int xCenter = mPlotLeft + 3 - 2;
            xCenter += mBarWidth / 2;
            int yClose = mChartBottom - 1 - (int) (((K[mStartIndex] - iMin) * ScaleY) + 0.5);

            Path path1 = new Path();
            path1.moveTo(xCenter, yClose);

            for (int i0 = 1; i0 < mDisplayCount; ++i0) {
                xCenter += (mBarWidth + mBarGap);
                yClose = mChartBottom - 1 - (int) (((K[mStartIndex + i0] - iMin) * ScaleY) + 0.5);
                path1.lineTo(xCenter, yClose);
            }

            mLinePaint.setAntiAlias(true);
            mLinePaint.setColor(PbColorConstants.KDJ_K_COLOR);
            CornerPathEffect cornerPathEffect = new CornerPathEffect(3);
            mLinePaint.setPathEffect(cornerPathEffect);

            canvas.drawPath(path1, mLinePaint);

            xCenter = mPlotLeft + 3 - 2;
            xCenter += mBarWidth / 2;
            yClose = mChartBottom - 1 - (int) (((D[mStartIndex] - iMin) * ScaleY) + 0.5);

            Path path2 = new Path();
            path2.moveTo(xCenter, yClose);

            for (int i0 = 1; i0 < mDisplayCount; ++i0) {
                xCenter += (mBarWidth + mBarGap);
                yClose = mChartBottom - 1 - (int) (((D[mStartIndex + i0] - iMin) * ScaleY) + 0.5);
                path2.lineTo(xCenter, yClose);
            }

            mLinePaint.setColor(PbColorConstants.KDJ_D_COLOR);

            canvas.drawPath(path2, mLinePaint);

            xCenter = mPlotLeft + 3 - 2;
            xCenter += mBarWidth / 2;
            yClose = mChartBottom - 1 - (int) (((J[mStartIndex] - iMin) * ScaleY) + 0.5);

            Path path3 = new Path();
            path3.moveTo(xCenter, yClose);

            for (int i0 = 1; i0 < mDisplayCount; ++i0) {
                xCenter += (mBarWidth + mBarGap);
                yClose = mChartBottom - 1 - (int) (((J[mStartIndex + i0] - iMin) * ScaleY) + 0.5);
                path3.lineTo(xCenter, yClose);
            }

            mLinePaint.setColor(PbColorConstants.KDJ_J_COLOR);

            canvas.drawPath(path3, mLinePaint);
        }

        /**
         * Computes two RSI lines over the whole list from the set_rsj preference, default 7,14,
         * and draws the visible part. Values are percentages times 10000.
         */
        protected void drawRsi(Canvas canvas) {
            if (mKLineData.size() <= 0 || mStockRecord == null) {
                return;
            }

            String rsiPara = PbPreferenceEngine
                    .getInstance().getString("com.zhongxinzhengquan.preference.application",
                            "set_rsj", "7,14");
            String[] rsiParaArray = rsiPara.split(",");
            if (rsiParaArray == null || rsiParaArray.length != 2) {
                return;
            }

            int p1 = PbSTD.StringToInt(rsiParaArray[0]);
            int p2 = PbSTD.StringToInt(rsiParaArray[1]);

            int m_TechRSI_6 = p1;
            int m_TechRSI_10 = p2;

            int[] p = new int[]{m_TechRSI_6, m_TechRSI_10};

            double[][] allMUp = new double[2][800];
            long[] mMax = new long[800];
            long[] mMin = new long[800];

            long[][] mUpDow = new long[2][800];

            // Per-record gains and absolute changes, times 10000. The first record is compared
            // with itself and gives 0.
            int iPreClose = mKLineData.get(0).close;
            for (int n = 0; n < mDataCount; ++n) {
                int iTmp = mKLineData.get(n).close;
                long iDay = (iTmp - iPreClose) * 10000L;
                mMax[n] = Math.max(iDay, 0L);
                if (iDay < 0) {
                    iDay = -iDay;
                }
                mMin[n] = iDay;
                iPreClose = iTmp;
            }

            for (int m = 0; m < 2; ++m) {
                System.arraycopy(mMax, 0, mUpDow[0], 0, mDataCount);
                System.arraycopy(mMin, 0, mUpDow[1], 0, mDataCount);

                // Each series is smoothed over p records with weight 1, then the value is smoothed
                // gain / smoothed absolute change, times 1000000 and rounded. For example, gain 3
                // and change 4 give (3000000 + 2) / 4 = 750000, which is 75%. A zero change
                // repeats the previous value, and index 0 is 0.
                PbAnalyseFunc.smoothLongSeriesWeighted(mUpDow[0], mDataCount, p[m], 1);
                PbAnalyseFunc.smoothLongSeriesWeighted(mUpDow[1], mDataCount, p[m], 1);

                allMUp[m][0] = 0;
                for (int k = 1; k < mDataCount; ++k) {
                    if (mUpDow[1][k] > 0) {
                        allMUp[m][k] = (int) ((mUpDow[0][k] * 1000000L + mUpDow[1][k] / 2L) / mUpDow[1][k]);
                    } else {
                        allMUp[m][k] = allMUp[m][k - 1];
                    }
                }
            }

            // The scan starts at the second visible bar. A flat range first gets 10000 units, and
            // then the range is widened to reach at least 200000 and 800000, which are 20% and
            // 80%.
            double tMin = allMUp[0][mStartIndex + 1];
            double tMax = allMUp[0][mStartIndex + 1];

            for (int m = 0; m < 2; ++m) {
                for (int k = 1; k < mDisplayCount; ++k) {
                    double tmp = allMUp[m][mStartIndex + k];

                    tMax = Math.max(tMax, tmp);

                    tMin = Math.min(tMin, tmp);
                }
            }

            if (tMax <= tMin) {
                tMax = 10000.0 + tMin;
            }

            if (tMax < 800000.0) {
                tMax = 800000;
            }

            if (tMin > 200000.0) {
                tMin = 200000;
            }

            mPaint.setTextSize(mTextSizeValue);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            mPaint.setColor(Color.WHITE);
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setColor(PbColorConstants.RSI1_COLOR);
            String sTmp = "";
            // Legend values come from the selected record.
            sTmp += ("RSI(" + p1 + "," + p2 + ")  RSI1: " + PbSTD.DataToString((long) allMUp[0][mSelectedIndex], 2, 0));

            int x = mPlotLeft;
            PbViewTools.drawText(canvas, sTmp, x, mPlotRight, mPriceBottom + mTextHeight, 0, mPaint);
            mPaint.setColor(PbColorConstants.RSI2_COLOR);
            x += (int) mPaint.measureText(sTmp);
            sTmp = "";
            sTmp += ("  RSI2: " + PbSTD.DataToString((long) allMUp[1][mSelectedIndex], 2, 0));

            PbViewTools.drawText(canvas, sTmp, x, mPlotRight, mPriceBottom + mTextHeight, 0, mPaint);

            double nTmp = (tMax - tMin);
            double ScaleY = (double) (mChartBottom - mTechAreaTop - 1) / (nTmp);

            int[] marray = new int[]{PbColorConstants.RSI1_COLOR,
                    PbColorConstants.RSI2_COLOR
            };

            // Each path starts at its first point inside the band and joins only points inside the
            // band after it.
            for (int j = 0; j < 2; ++j) {
                int xCenter = mPlotLeft + 3 - 2;
                xCenter += mBarWidth / 2;

                Path path = new Path();
                // the path starts at the first point that lies inside the tech area
                boolean bFirstPoint = true;
                for (int i = 0; i < mDisplayCount; ++i) {
                    int yClose = mChartBottom - 1 - (int) (((allMUp[j][mStartIndex + i] - tMin) * ScaleY) + 0.5);

                    if ((yClose >= mTechAreaTop) && (yClose <= mChartBottom)) {
                        if (bFirstPoint) {
                            bFirstPoint = false;
                            path.moveTo(xCenter, yClose);
                        } else {
                            path.lineTo(xCenter, yClose);
                        }
                    }
                    xCenter += (mBarWidth + mBarGap);
                }

                mLinePaint.setAntiAlias(true);
                mLinePaint.setColor(marray[j]);
                CornerPathEffect cornerPathEffect = new CornerPathEffect(3);
                mLinePaint.setPathEffect(cornerPathEffect);

                canvas.drawPath(path, mLinePaint);
            }
        }

        /**
         * Computes one WR line from the set_wr preference, default 14: (window high - close) /
         * (window high - window low), as a percentage times 10000, with 1000000 for a window with
         * no range.
         */
        protected void drawWr(Canvas canvas) {
            if (mKLineData.size() <= 0 || mStockRecord == null) {
                return;
            }

            String wrPara = PbPreferenceEngine
                    .getInstance().getString("com.zhongxinzhengquan.preference.application",
                            "set_wr", "14");
            String[] wrParaArray = wrPara.split(",");
            if (wrParaArray == null || wrParaArray.length != 1) {
                return;
            }

            int p1 = PbSTD.StringToInt(wrParaArray[0]);

            int m_TechWR_14 = p1;

            int[] p = new int[]{m_TechWR_14};

            long[][] allUp = new long[1][800];

            for (int m = 0; m < p.length; ++m) {
                for (int i = 0; i < mDataCount; ++i) {
                    int iH = mKLineData.get(i).high;
                    int iL = mKLineData.get(i).low;
                    int n = Math.min(i, p[m] - 1);
                    for (int j = 0; j < n; ++j) {
                        iH = Math.max(iH, mKLineData.get(i - j - 1).high);
                        iL = Math.min(iL, mKLineData.get(i - j - 1).low);
                    }
                    int iRange = iH - iL;
                    if (iRange > 0) {
                        // For example, window high 110, low 100 and close 105 give 5 * 1000000 /
                        // 10 = 500000.
                        allUp[m][i] = (iH - mKLineData.get(i).close) * 100L * 10000L / iRange;
                    } else {
                        allUp[m][i] = 1000000;
                    }
                }
            }

            // The range scan, the 20/80 widening and the drawing of in-band paths match drawRsi.
            double tMin = allUp[0][mStartIndex + 1];
            double tMax = allUp[0][mStartIndex + 1];

            for (int m = 0; m < p.length; ++m) {
                for (int k = 1; k < mDisplayCount; ++k) {
                    double tmp = allUp[m][mStartIndex + k];
                    tMax = Math.max(tMax, tmp);

                    tMin = Math.min(tMin, tmp);
                }
            }

            if (tMax <= tMin) {
                tMax = 10000.0 + tMin;
            }

            if (tMax < 800000.0) {
                tMax = 800000;
            }

            if (tMin > 200000.0) {
                tMin = 200000;
            }

            mPaint.setTextSize(mTextSizeValue);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            mPaint.setColor(Color.WHITE);
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setColor(Color.WHITE);
            String sTmp = "";
            sTmp += ("WR(" + p1 + ")  WR1: " + PbSTD.DataToString(allUp[0][mSelectedIndex], 2, 0));
            int x = mPlotLeft;
            PbViewTools.drawText(canvas, sTmp, x, mPlotRight, mPriceBottom + mTextHeight, 0, mPaint);

            double nTmp = (tMax - tMin);
            double ScaleY = (double) (mChartBottom - mTechAreaTop - 1) / (nTmp);

            int[] marray = new int[]{Color.WHITE,
                    -1119103
            };

            for (int j = 0; j < p.length; ++j) {
                int xCenter = mPlotLeft + 3 - 2;
                xCenter += mBarWidth / 2;

                Path path = new Path();
                boolean bFirstPoint = true;
                for (int i = 0; i < mDisplayCount; ++i) {
                    int yClose = mChartBottom - 1 - (int) (((allUp[j][mStartIndex + i] - tMin) * ScaleY) + 0.5);
                    if ((yClose >= mTechAreaTop) && (yClose <= mChartBottom)) {
                        if (bFirstPoint) {
                            bFirstPoint = false;
                            path.moveTo(xCenter, yClose);
                        } else {
                            path.lineTo(xCenter, yClose);
                        }
                    }
                    xCenter += (mBarWidth + mBarGap);
                }

                mLinePaint.setAntiAlias(true);
                mLinePaint.setColor(marray[j]);
                CornerPathEffect cornerPathEffect = new CornerPathEffect(3);
                mLinePaint.setPathEffect(cornerPathEffect);

                canvas.drawPath(path, mLinePaint);
            }
        }

        /**
         * Computes three BIAS lines, each (close minus the close smoothed over p records) divided
         * by that smoothing, as a percentage times 10000. The stored set_bias value must have
         * three comma-separated parts. The fallback used when nothing is stored has a single part,
         * so in that case the method returns at once.
         */
        protected void drawBias(Canvas canvas) {
            if (mKLineData.size() <= 0 || mStockRecord == null) {
                return;
            }

            String biasPara = PbPreferenceEngine
                    .getInstance().getString("com.zhongxinzhengquan.preference.application",
                            "set_bias", "set_bias");
            String[] biasPara_Array = biasPara.split(",");
            if (biasPara_Array == null || biasPara_Array.length != 3) {
                return;
            }

            int p1 = PbSTD.StringToInt(biasPara_Array[0]);
            int p2 = PbSTD.StringToInt(biasPara_Array[1]);
            int p3 = PbSTD.StringToInt(biasPara_Array[2]);

            int m_TechBias_12 = p1;
            int m_TechBias_26 = p2;
            int m_TechBias_24 = p3;

            int[] p = new int[]{m_TechBias_12, m_TechBias_26, m_TechBias_24};

            double[][] allBias = new double[3][800];
            long[] mClose = new long[800];

            long[][] mUpDow = new long[1][800];

            for (int n = 0; n < mDataCount; ++n) {
                // Closes are scaled by 10000 before smoothing so the division below keeps
                // precision, and negative values become 0. For example, close 105 with smoothing
                // 1000000 gives (1050000 - 1000000) * 1000000 / 1000000 = 50000, which is 5%.
                mClose[n] = Math.max(mKLineData.get(n).close * 10000L, 0L);
            }

            for (int m = 0; m < p.length; ++m) {
                System.arraycopy(mClose, 0, mUpDow[0], 0, mDataCount);
                // Every parameter reuses the same work row and smooths the scaled closes from
                // scratch.
                PbAnalyseFunc.smoothLongSeries(mUpDow[0], mDataCount, p[m]);

                allBias[m][0] = 0;
                for (int k = 1; k < mDataCount; ++k) {
                    if (mUpDow[0][k] > 0) {
                        allBias[m][k] = (mKLineData.get(k).close * 10000L - mUpDow[0][k])
                                * 100L * 10000L
                                / mUpDow[0][k];
                    } else {
                        allBias[m][k] = allBias[m][k - 1];
                    }
                }
            }


            double tMin = allBias[0][mStartIndex + 1];
            double tMax = allBias[0][mStartIndex + 1];

            for (int m = 0; m < p.length; ++m) {
                for (int k = 1; k < mDisplayCount; ++k) {
                    double tmp = allBias[m][mStartIndex + k];

                    tMax = Math.max(tMax, tmp);

                    tMin = Math.min(tMin, tmp);
                }
            }

            // Only a flat range is widened here; there are no 20/80 bounds as in drawRsi.
            if (tMax <= tMin) {
                tMax = tMin + 10000.0;
            }

            mPaint.setTextSize(mTextSizeValue);
            PbSTD.DataToString((long) (tMax + tMin) / 2L, 2, 0);
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setColor(Color.WHITE);

            String sTmp = "";
            int x = mPlotLeft;
            sTmp += ("BIAS(" + p1 + "," + p2 + "," + p3 + ")  BIAS1: " + PbSTD.DataToString((long) allBias[0][mSelectedIndex], 2, 0));
            PbViewTools.drawText(canvas, sTmp, x, mPlotRight, mPriceBottom + mTextHeight, 0, mPaint);
            mPaint.setColor(-1119103);
            x += (int) mPaint.measureText(sTmp);
            sTmp = "";
            sTmp += ("  BIAS2: " + PbSTD.DataToString((long) allBias[1][mSelectedIndex], 2, 0));
            PbViewTools.drawText(canvas, sTmp, x, mPlotRight, mPriceBottom + mTextHeight, 0, mPaint);
            mPaint.setColor(Color.MAGENTA);
            x += (int) mPaint.measureText(sTmp);
            sTmp = "";
            sTmp += ("  BIAS3: " + PbSTD.DataToString((long) allBias[2][mSelectedIndex], 2, 0));
            PbViewTools.drawText(canvas, sTmp, x, mPlotRight, mPriceBottom + mTextHeight, 0, mPaint);

            double nTmp = (tMax - tMin);
            double ScaleY = (double) (mChartBottom - mTechAreaTop - 1) / (nTmp);

            // Line colours follow the legend order: white, the numeric colour, then magenta.
            int[] marray = new int[]{Color.WHITE,
                    -1119103,
                    Color.MAGENTA
            };

            for (int j = 0; j < p.length; ++j) {
                int xCenter = mPlotLeft + 3 - 2;
                xCenter += mBarWidth / 2;

                Path path = new Path();
                boolean bFirstPoint = true;
                for (int i = 0; i < mDisplayCount; ++i) {
                    int yClose = mChartBottom - 1 - (int) (((allBias[j][mStartIndex + i] - tMin) * ScaleY) + 0.5);
                    if ((yClose >= mTechAreaTop) && (yClose <= mChartBottom)) {
                        if (bFirstPoint) {
                            bFirstPoint = false;
                            path.moveTo(xCenter, yClose);
                        } else {
                            path.lineTo(xCenter, yClose);
                        }
                    }
                    xCenter += (mBarWidth + mBarGap);
                }

                mLinePaint.setAntiAlias(true);
                mLinePaint.setColor(marray[j]);
                CornerPathEffect cornerPathEffect = new CornerPathEffect(3);
                mLinePaint.setPathEffect(cornerPathEffect);

                canvas.drawPath(path, mLinePaint);
            }
        }

        /**
         * Derives the visible window from mEndOffset. For example, with plot 6..1074, width 15 and
         * gap 2, (1068 - 2) / 17 = 62 bars fit. With 100 records and offset 0 the start is 38 and
         * 62 bars show; with 30 records the start goes negative, is reset to 0, and 30 bars show.
         */
        private void getShowNum() {
            mDataCount = mKLineData.size();

            if (mDataCount > 0) {
                mVisibleCount = (mPlotRight - mPlotLeft - 2) / (mBarWidth + mBarGap);

                // A plot narrower than one bar step leaves the previous window untouched.
                if (mVisibleCount <= 0) {
                    return;
                }

                mStartIndex = mDataCount - mVisibleCount - mEndOffset;
                if (mDataCount >= mVisibleCount) {
                    mStartIndex = mDataCount - mEndOffset - mVisibleCount;
                }

                if (mStartIndex < 0 || mDataCount < mVisibleCount) {
                    mStartIndex = 0;
                }

                // The drawn count is what remains from the start index after removing the records
                // hidden to the right, capped at the bars that fit and at the list size.
                mDisplayCount = mDataCount - mStartIndex - mEndOffset;

                if (mDisplayCount > mVisibleCount) {
                    mDisplayCount = mVisibleCount;
                }

                if (mDisplayCount > mDataCount) {
                    mDisplayCount = mDataCount;
                }

                // If the window would still run past the end of the list, it falls back to
                // starting at 0.
                if (mStartIndex + mDisplayCount > mDataCount) {
                    mStartIndex = 0;
                }
            }
        }

        /**
         * Maps x to a record by bar steps from one pixel inside the plot, then clamps to the drawn
         * bars. For example, x 100 with plot left 6 and step 17 gives (100 - 7) / 17 = 5, so
         * record mStartIndex + 5, matching the xForIndex example. An x left of the plot gives
         * mStartIndex, and an x past the last bar gives the last drawn record.
         */
        private int indexAt(int x) {
            int index = mStartIndex + (x - mPlotLeft - 1) / (mBarWidth + mBarGap);

            if (index < mStartIndex) {
                index = mStartIndex;
            } else if (index >= mStartIndex + mDisplayCount) {
                index = mStartIndex + mDisplayCount - 1;
            }

            return index;
        }

        /**
         * Inverse of indexAt: the centre x of a record's bar, offset from the plot left by
         * mBarGap.
         */
        private int xForIndex(int index) {
            return mPlotLeft + mBarGap
                    + (index - mStartIndex)
                    * (mBarWidth + mBarGap) + mBarWidth
                    / 2;
        }

        /**
         * Selection gesture. A touch inside the plot's x range selects the bar under it, sets the
         * crosshair y and the popup side, builds the popup and marks it visible; any other touch
         * closes the popup. It redraws in every case except when the touch is swallowed after a
         * pinch or the list is empty.
         */
        public void onLongPress(MotionEvent event) {
            PbLog.d(TAG, "------------------onLongPressLine------------------" + event.getAction());
            mTouchX = (int) event.getX();
            int iTouchY = (int) event.getY();
            // The first touch after a pinch only clears the skip flag.
            if (mSkipTouch) {
                mSkipTouch = false;
                return;
            }

            if (mKLineData == null || mKLineData.size() == 0) {
                return;
            }

            if (mTouchX > mPlotLeft && mTouchX < mPlotRight) {
                mSelectedIndex = indexAt(mTouchX);
                setCrossLineY(iTouchY);
                setPopPosition(mTouchX);
                // Both calls run before the redraw below, so the crosshair appears in the same
                // frame as the popup.
                showPopup();
                refreshPopup();
            }
            else if (mTouchX > mPlotLeft && mTouchX < mPlotRight && iTouchY > mTechAreaTop && iTouchY < mChartBottom) {

                mTechType = mTechType + 1;
                if (mTechType > 4) {
                    mTechType = 1;
                }

            } else {
                hidePopup(false);
            }

            invalidate();
        }

        /**
         * Tap handling, acting only on ACTION_UP. In the price band a tap closes an open popup or
         * else switches between candle and band mode. In the indicator band it closes the popup or
         * else steps the panel from 1 to 4 and around. Anywhere else it closes the popup.
         */
        public void onTouch(MotionEvent event) {

            PbLog.d(TAG, "------------------onTouchLine------------------" + event.getAction());
            int iTouchX = (int) event.getX();
            int iTouchY = (int) event.getY();

            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mSkipTouch) {
                    mSkipTouch = false;
                    PbLog.d(TAG, "------------------onTouchLine------------------" + mSkipTouch);
                    return;
                }

                if (iTouchX > mPlotLeft && iTouchX < mPlotRight && iTouchY > mPriceTop && iTouchY < mPriceBottom) {
                    if (mPopupVisible) {
                        hidePopup(false);
                    } else {
                        mChartStyle++;
                        if (mChartStyle > STYLE_TIME) {
                            mChartStyle = STYLE_CANDLE;
                        }
                    }
                    PbLog.d(TAG, "------------------onTouchLine------------------" + mChartStyle);
                    invalidate();
                }
                else if (iTouchX > mPlotLeft && iTouchX < mPlotRight && iTouchY > mTechAreaTop && iTouchY < mChartBottom) {
                    if (mPopupVisible) {
                        hidePopup(false);
                    } else {
                        mTechType = mTechType + 1;
                        if (mTechType > 4) {
                            mTechType = 1;
                        }
                    }
                    invalidate();
                } else {
                    hidePopup(false);
                    invalidate();
                }
            }
        }

        /**
         * Drag handling for ACTION_MOVE. While the finger stays within the chart edges, the
         * selection, crosshair and popup follow it. Moving outside closes the popup without
         * redrawing here.
         */
        public void onMove(MotionEvent event) {

            mTouchX = (int) event.getX();
            int iTouchY = (int) event.getY();

            if (mKLineData == null || mKLineData.size() == 0) {
                return;
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (mTouchX > mChartLeft && mTouchX < mChartRight) {
                    mSelectedIndex = indexAt(mTouchX);
                    setCrossLineY(iTouchY);
                    setPopPosition(mTouchX);
                    refreshPopup();
                    showPopup();
                    invalidate();
                } else {
                    hidePopup(false);
                }
            }
        }

        /**
         * Follow mode places the line at the selected close, using the range and scale from the
         * last main-chart draw. For example, close 10500 with lower 9964 and scale 0.545 gives 605
         * - 292 = 313. For index 0 or an index out of range, the previous y is kept.
         */
        private void setCrossLineY(int iTouchY) {
            if (!mCrossLineFollowKLine) {
                mCrossLineY = iTouchY;
            } else {
                if (mSelectedIndex > 0 && mSelectedIndex < mKLineData.size()) {
                    PbKLineRecord klineRecord = mKLineData.get(mSelectedIndex);
                    if (klineRecord != null) {
                        int y = mPriceBottom - (int) (((klineRecord.close - mLowerPriceValue) * mPriceScale) + 0.5);
                        mCrossLineY = Math.min(y, mPriceBottom);
                    }
                }
            }
        }

        /**
         * Scrolls the window horizontally. It acts only when the gesture y lies in the price band
         * and the distance is more than one bar step, and it moves whole bars, distance / step.
         * For example, step 17 and distance -40 move two bars toward older records. A positive
         * distance moves toward newer records unless every record already fits.
         */
        public void onScroll(float y, float x, float distanceY) {
            if (y < mPriceTop
                    || y > mPriceBottom
                    ) {
                return;
            }

            int iBarDistance = mBarWidth + mBarGap;
            int x1 = Math.abs((int) x);
            if (x1 <= iBarDistance) {
                return;
            }

            if (mPopupVisible) {
                hidePopup(false);
            }
            int iMoveNum = x1 / iBarDistance;
            if (x < 0) {
                mStartIndex = mStartIndex - iMoveNum;
                mEndOffset += iMoveNum;
            } else {
                if (mVisibleCount > mKLineData.size()) {
                    return;
                }
                mStartIndex = mStartIndex + iMoveNum;
                mEndOffset -= iMoveNum;
            }

            // Both the start and the offset are clamped to 0..mDataCount - mVisibleCount, for
            // example 0..38 for 100 records and 62 bars.
            if (mStartIndex > mDataCount - mVisibleCount) {
                mStartIndex = mDataCount - mVisibleCount;
            }
            if (mStartIndex < 0) {
                mStartIndex = 0;
            }


            if (mEndOffset < 0) {
                mEndOffset = 0;
            }
            if (mEndOffset > mDataCount - mVisibleCount) {
                mEndOffset = mDataCount - mVisibleCount;
            }

            // mAtDataStart is taken from the clamped start before getShowNum rebuilds mStartIndex
            // from mEndOffset; that rebuilt value is what decides what is drawn.
            mAtDataStart = mStartIndex == 0 ? true : false;
            getShowNum();
            invalidate();
        }

        /**
         * Pinch zoom. The amount is divided by mZoomUnit in integer maths and added to the base
         * width, so it must be the total since the pinch began. For example, with unit 43, +130
         * gives 15 + 3 = 18 and -300 gives 15 - 6 = 9. The width is held to 1..MAX_BAR_WIDTH, the
         * popup closes and the window is recomputed.
         */
        public void onScale(float scale) {
            hidePopup(false);
            // Marks the touch that ends the pinch so that onTouch or onLongPress ignores it.
            mSkipTouch = true;
            if (scale > 0) {
                mBarWidth = mBarWidthBase + (int) scale / mZoomUnit;
                if (mBarWidth > MAX_BAR_WIDTH) {
                    mBarWidth = MAX_BAR_WIDTH;
                }
            } else {
                mBarWidth = mBarWidthBase + (int) scale / mZoomUnit;
                if (mBarWidth < 1) {
                    mBarWidth = 1;
                }
                // Uses the bar count from before this change: if every record already fit, the
                // window is at the start of the data.
                if (mVisibleCount > mKLineData.size()) {
                    mAtDataStart = true;
                }
            }

            getShowNum();
            invalidate();
        }

        /**
         * Commits the pinched width so the next pinch starts from it.
         */
        public void onScaleEnd() {
            mBarWidthBase = mBarWidth;
            mSkipTouch = false;
        }

    }
}
