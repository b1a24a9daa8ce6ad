/*
 * Draws a landscape intraday chart: a filled price line, an average line, an optional comparison
 * line, volume bars, an open-interest line for some markets, dashed guides, axis labels and a
 * touch crosshair with price, change and time boxes. The outer FrameLayout holds the shared state
 * (records, mode flags, base price, selected index, touch Y, popup flag) that the inner TrendView
 * reads and writes. Callers set data with setStockData, may call setDisplayModes, and then call
 * refresh or updateView, which reruns calculateLayout before invalidating. Touch events are
 * forwarded to TrendView, which maps X to selectedIndex and shows or hides the crosshair through
 * updatePopup and dismissPopup.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbColorConstants;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Builds its child views once, in the constructor. In five-day mode the day lists are laid out in
 * dayCount equal slots, each tradingMinutes points wide, so pointWidth and every x position depend
 * on both values.
 */
public class PbLandScapeTrendLineView extends FrameLayout {
    public static final String TAG = PbLandScapeTrendLineView.class.getSimpleName();

    private Context context;

    /**
     * Main instrument. Its HQRecord, PriceDecimal, TradeFields and Start/End session arrays drive
     * scaling, labels and session dividers, and drawAll draws nothing while it is null.
     */
    private PbStockRecord stockRecord;
    /**
     * Comparison instrument. Its HQRecord.getnLastClose() is the zero-change level of the grey
     * comparison line, and that line is skipped if this record or its HQRecord is null.
     */
    private PbStockRecord compareStockRecord;
    /**
     * Deal records taken from PbGlobalData. In this class they are only handed to the right panel,
     * in updateView.
     */
    private ArrayList<PbDealRecord> dealRecords;
    /**
     * Single-day trend points, placed one pointWidth apart from plotLeft. Its size is what
     * dataCount holds, and an empty list stops layout scaling and most drawing in both modes.
     */
    private ArrayList<PbTrendRecord> trendRecords;
    /**
     * Five-day points in left-to-right order, rebuilt by calculateLayout from fiveDayTrendLists. A
     * day with an empty, non-null list becomes tradingMinutes blank records, so later days keep
     * their x positions. Touch selection and the crosshair index into this list in five-day mode.
     */
    private ArrayList<PbTrendRecord> fiveDayFlatRecords;
    /**
     * Per-day dates, used to label day slots whose trend list is empty.
     */
    private ArrayList<Integer> trendDates;
    private ArrayList<PbTrendRecord> compareTrendRecords;
    /**
     * Per-day trend lists. Index i is drawn in slot dayCount - 1 - i, so index 0 is the rightmost
     * day. calculateLayout therefore walks this list from the last index down to build
     * fiveDayFlatRecords in left-to-right order.
     */
    private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrendLists;
    /**
     * Created only when the view is constructed with showRight true, and stays null otherwise.
     */
    private Pb_Ctrl_Trend_RightPanel rightPanel;
    private TrendView trendView;
    /**
     * PbGlobalData singleton that initData takes every record list from.
     */
    public PbGlobalData globalData;

    private DisplayMetrics displayMetrics;
    /**
     * Read by initViews in the constructor to choose the layout, and later by updateView. Setting
     * it after construction creates no panel.
     */
    private boolean showRightPanel = true;
    /**
     * Set by updatePopup and cleared by dismissPopup. drawCrosshair draws only while it is true.
     */
    public boolean popupVisible;

    /**
     * Index of the touched point in trendRecords, or in fiveDayFlatRecords in five-day mode.
     */
    private int selectedIndex;
    /**
     * Y of the horizontal crosshair line. The touch handlers first set it to the finger position,
     * then replace it with the y of the selected point's price, so the line sits on the price
     * line.
     */
    private int touchY;
    /**
     * Zero-change price of the main line, set from PbDataTools.getLastClearOrClose in
     * setStockData. Price y values are measured as distances from it.
     */
    private int basePrice;
    /**
     * Vertical offset subtracted from the event Y in releaseTouch. It is set by setTrendLineTop.
     */
    private int topOffset;
    /**
     * Points per trading day: the summed session lengths plus one, or 241 when setStockData finds
     * no positive total.
     */
    private int tradingMinutes = 241;
    /**
     * Chooses between the single-day and five-day branches in layout, drawing and touch handling.
     * It is changed through setDisplayModes.
     */
    private boolean fiveDayMode = false;
    private boolean compareEnabled;
    /**
     * Number of day slots in five-day mode. It is also the factor used to accept an average into
     * the price range.
     */
    private final int dayCount = 5;
    /**
     * Gap in pixels between each side of the view and the plot area.
     */
    private final int horizontalPadding;
    /**
     * Inset of the left price labels and the right rate labels from the plot edges.
     */
    private final int rightPanelOffset;

    /**
     * Canvas-drawn chart with no data of its own; it reads the enclosing view's records and flags.
     * Its geometry fields match the current data only after calculateLayout has run for that data.
     */
    public class TrendView extends View {

        private final int gridColor;
        private final int lineColor;
        private final float textSize;
        /**
         * Height of one text line at textSize. A strip of this height is reserved below the price
         * area for time labels, and labels are shifted by it.
         */
        private int textHeight = 0;
        private int clientLeft = 0;
        private int clientRight = 0;
        private int clientTop = 0;
        private int plotLeft = 0;
        private int plotRight = 0;
        private int plotTop =0;
        /**
         * Y of the zero-change line. A price equal to the base sits here, and plotTop and
         * plotLowerY lie two cells above and below it.
         */
        private int plotUpperY = 0;
        /**
         * Bottom of the price area. The strip from here to plotMiddleY holds the time labels.
         */
        private int plotLowerY = 0;
        /**
         * One sixth of the height left after the top margin and one text line. The price area
         * takes four cells and the volume area two.
         */
        private double cellHeight = 0;
        /**
         * Minutes between the two extra time labels when there is a single session. It is written
         * near the end of drawPriceLine and read by the label code at the start of that method.
         */
        private int timeStepMinutes = 0;
        /**
         * Top of the volume area, two cells above clientBottom.
         */
        private int plotMiddleY = 0;
        private int clientBottom = 0;
        /**
         * Horizontal pixels per data point: the plot width divided by tradingMinutes, or by
         * tradingMinutes * dayCount in five-day mode.
         */
        private double pointWidth = 0;
        /**
         * Pixels per price unit for the main line, chosen so that the largest move from the base
         * spans two cells.
         */
        private double priceScale = 0;
        private double comparePriceScale = 0;
        /**
         * Half of the largest move from the base. It is the price step of one cell, used by the
         * scale labels.
         */
        private int priceHalfRange;
        /**
         * Size of trendRecords, refreshed in calculateLayout and drawPriceLine. drawVolume and
         * drawOpenInterest use the value left there.
         */
        private int dataCount;
        /**
         * Half of the comparison instrument's largest move, computed together with
         * comparePriceScale.
         */
        private int stockHalfRange;

        private int stockDataCount;

        /**
         * Bounds passed in by onLayout. calculateLayout reads its left, right and height.
         */
        Rect clientRect;
        Paint paint;
        /**
         * linePaint strokes and fills the lines, bars and crosshair. paint is shared by text, grid
         * and dashed guides, so each drawing step sets every paint property it needs before use.
         */
        Paint linePaint;
        Paint labelPaint;

     /**
      * Loads colours and text size from resources and sets the outer view's context field.
      * textHeight is fixed here from textSize.
      */
     public TrendView(Context context) {
         super(context);
         gridColor = getResources().getColor(R.color.pb_color15);
         lineColor = getResources().getColor(R.color.pb_color1);
         textSize = getResources().getDimension(R.dimen.pb_xxh_font14);
         PbLandScapeTrendLineView.this.context = context;
         clientRect = new Rect();
         paint = new Paint();
         linePaint = new Paint();
         labelPaint = new Paint();
         textHeight = PbViewTools.getFontHeight(textSize);
        }

        /**
         * Moves the selection back to the first point, without a redraw or a popup change.
         */
        public void resetSelection() {
         selectedIndex = 0;
        }

        /**
         * Recomputes pixel geometry from clientRect, then the price scale from the data. Example:
         * a 605 px tall view gives clientBottom 600 and plotTop 5, and with textHeight 25 a cell
         * is (600 - 5 - 25) / 6 = 95. That puts plotUpperY at 195, plotLowerY at 385 and
         * plotMiddleY at 410. Geometry is always refreshed, but scaling returns early when
         * trendRecords is empty or stockRecord is null.
         */
        private void calculateLayout() {
            //设置文本大小
            paint.setTextSize(textSize);
            clientLeft = clientRect.left;
            clientRight = clientRect.right;
            clientBottom = clientRect.height();
            // Keeps the last 5 px as a bottom margin.
            clientBottom = clientBottom - 5;
            clientTop = 0;
            PbLog.d(TAG, "drawInit--->mClientRect--->top = " + clientRect.top + ", bottom = " + clientRect.bottom);
            plotTop = clientTop + 5;

            // Six equal cells share the height left after the top margin and one text line.
            cellHeight = (clientBottom - plotTop - textHeight) / 6d;
            plotMiddleY = (int) (clientBottom - cellHeight * 2);
            plotUpperY = (int) (plotTop + cellHeight * 2);
            // plotLowerY lands exactly four cells below plotTop, which leaves a text-line strip
            // above plotMiddleY.
            plotLowerY = plotMiddleY - textHeight;

            plotLeft = clientLeft + horizontalPadding;
            plotRight = clientRight - horizontalPadding;

            int width = plotRight - plotLeft;
            int tradingMinutesD = tradingMinutes;

            // Example: a 960 px plot with 241 points gives about 3.98 px per point. When 5 * 241
            // points share the same width, it gives about 0.80 px per point.
            if (fiveDayMode) {
                pointWidth = (double) width / (tradingMinutesD * dayCount);
            } else {
                pointWidth = (double) width / tradingMinutesD;
            }

            // Cleared before the early return, so the scale labels collapse onto the base price
            // when there is no data.
            priceHalfRange = 0;
            dataCount = trendRecords.size();

            // This check uses trendRecords even in five-day mode, so the five-day flat list is
            // rebuilt only while the single-day list is non-empty. priceScale keeps its previous
            // value when this returns.
            if (dataCount <= 0 || stockRecord == null) {
                return;
            }

            int high = 0;
            int low = 0;

            // The range starts from the quote's high and low, each falling back to getnLastClear()
            // when zero. Every point below then widens it.
            if (stockRecord.HQRecord.nHighPrice != 0) {
                high = stockRecord.HQRecord.nHighPrice;
            } else {
                high = stockRecord.HQRecord.getnLastClear();
            }
            if (stockRecord.HQRecord.nLowPrice != 0) {
                low = stockRecord.HQRecord.nLowPrice;
            } else {
                low = stockRecord.HQRecord.getnLastClear();
            }
            PbTrendRecord trendRecord = null;
            if (fiveDayMode) {
                // fiveDayFlatRecords is rebuilt from scratch on every layout pass.
                fiveDayFlatRecords.clear();
                ArrayList<PbTrendRecord> fiveDayTrendList = null;
                // Walking from the last list to the first puts the rightmost slot's day at the end
                // of the flat list.
                for (int i = fiveDayTrendLists.size() - 1; i >= 0; i--) {
                    fiveDayTrendList = fiveDayTrendLists.get(i);
                    if (fiveDayTrendList != null && fiveDayTrendList.size() > 0) {
                        fiveDayFlatRecords.addAll(fiveDayTrendList);
                        for (int j = 0; j < fiveDayTrendList.size(); j++) {
                            trendRecord = fiveDayTrendList.get(j);
                            if (trendRecord.now != 0) {
                                high = Math.max(trendRecord.now, high);
                                low = Math.min(trendRecord.now, low);
                            }

                            // An average widens the range only when it is within a factor of
                            // dayCount of nLastPrice. With nLastPrice 1000, an average must be
                            // above 200 and below 5000.
                            if (trendRecord.average != 0 && trendRecord.average * dayCount > stockRecord.HQRecord.nLastPrice && trendRecord.average < stockRecord.HQRecord.nLastPrice * dayCount) {
                                high = Math.max(trendRecord.average, high);
                                low = Math.min(trendRecord.average, low);
                            }

                            // Zero averages are filled in place, with basePrice for a day's first
                            // point and the previous point's average otherwise, so the five-day
                            // average line has no gaps inside a day. The fill runs after the range
                            // check, so a filled value never widens the range.
                            if (trendRecord.average == 0) {
                                if (j == 0) {
                                    trendRecord.average = basePrice;
                                } else {
                                    trendRecord.average = fiveDayTrendList.get(j - 1).average;
                                }
                            }
                        }
                    } else if (fiveDayTrendList != null) {
                        // An empty day still takes a full slot of blank records, so the days after
                        // it keep their x positions.
                        for (int k = 0; k < tradingMinutes; ++k) {
                            trendRecord = new PbTrendRecord();
                            fiveDayFlatRecords.add(trendRecord);
                        }
                    }
                }
            } else {
                for (int i = 0; i < dataCount; i++) {
                    trendRecord = trendRecords.get(i);
                    if (trendRecord.now != 0) {
                        high = Math.max(trendRecord.now, high);
                        low = Math.min(trendRecord.now, low);
                    }

                    if (trendRecord.average != 0 && trendRecord.average * dayCount > stockRecord.HQRecord.nLastPrice && trendRecord.average < stockRecord.HQRecord.nLastPrice * dayCount) {
                        high = Math.max(trendRecord.average, high);
                        low = Math.min(trendRecord.average, low);
                    }
                }
            }

            // high and low become distances from basePrice, and the larger one is kept. Example:
            // base 1000, high 1030 and low 980 give distances 30 and 20, so high is 30. With 95 px
            // cells, priceScale is then 190 / 30 and priceHalfRange is 15.
            if (high > 0) {
                high -= basePrice;
                if (high < 0) {
                    high = -high;
                }
            }
            if (low > 0) {
                low = basePrice - low;
                if (low < 0) {
                    low = -low;
                }
            }

            high = Math.max(low, high);

            // With no move at all, the range defaults to four steps taken from a table indexed by
            // PriceDecimal; PriceDecimal 2 gives 4 * 100 = 400. A PriceDecimal outside the table
            // leaves the range at zero, and the floor of 2 below then applies.
            if (high == 0) {
                int[] a_nArray = {10 * 1000, 1000, 100, 10, 1};
                if (stockRecord.PriceDecimal >= 0 && stockRecord.PriceDecimal < a_nArray.length) {
                    high = 4 * a_nArray[stockRecord.PriceDecimal];
                }
            }
            // The floor keeps the division below away from zero and keeps priceHalfRange at least
            // 1.
            if (high < 2) {
                high = 2;
            }
            if (high > 0) {
                // plotLowerY - plotUpperY is two cells, so a move of size high reaches exactly
                // plotTop or plotLowerY.
                priceScale = ((double) plotLowerY - plotUpperY) / (double) high;
            }
            // Integer halving: an odd range such as 31 gives 15.
            priceHalfRange = high / 2;

            // The comparison instrument gets its own scale by the same steps, using
            // getnLastClose() as its base and ignoring averages. If the check below fails,
            // comparePriceScale keeps its previous value.
            if (compareEnabled) {
                stockDataCount = compareTrendRecords.size();
                if (stockDataCount > 0 && compareStockRecord != null && compareStockRecord.HQRecord != null) {
                    if (compareStockRecord.HQRecord.nHighPrice != 0) {
                        high = compareStockRecord.HQRecord.nHighPrice;
                    } else {
                        high = compareStockRecord.HQRecord.getnLastClose();
                    }

                    if (compareStockRecord.HQRecord.nLowPrice != 0) {
                        low = compareStockRecord.HQRecord.nLowPrice;
                    } else {
                        low = compareStockRecord.HQRecord.getnLastClose();
                    }

                    for (int i = 0; i < stockDataCount; i++) {
                        trendRecord = compareTrendRecords.get(i);

                        if (trendRecord.now != 0) {
                            high = Math.max(trendRecord.now, high);
                            low = Math.min(trendRecord.now, low);
                        }
                    }

                    if (high > 0) {
                        high -= compareStockRecord.HQRecord.getnLastClose();
                        if (high < 0) {
                            high = -high;
                        }
                    }
                    if (low > 0) {
                        low = compareStockRecord.HQRecord.getnLastClose() - low;
                        if (low < 0) {
                            low = -low;
                        }
                    }

                    high = Math.max(low, high);

                    if (high == 0) {
                        int[] a_nArray = {10 * 1000, 1000, 100, 10, 1};
                        if (compareStockRecord.PriceDecimal >= 0 && compareStockRecord.PriceDecimal < a_nArray.length) {
                            high = 4 * a_nArray[compareStockRecord.PriceDecimal];
                        }
                    }
                    if (high < 2) {
                        high = 2;
                    }
                    if (high > 0) {
                        comparePriceScale = ((double) plotLowerY - plotUpperY) / (double) high;
                    }
                    stockHalfRange = high / 2;
                }
            }
        }

        /**
         * Entry point used by updateView. It recomputes geometry and scale against the current
         * data, then schedules a redraw.
         */
        public void refreshLayout() {
         calculateLayout();
         invalidate();
        }

        /**
         * Logs each draw, then delegates to drawAll.
         */
        private void drawWithLog(Canvas canvas) {
            PbLog.i("ScreenDetailActivity", "Received push data1 drawNow");
            drawAll(canvas);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
         super.onLayout(changed, left, top, right, bottom);
            // Geometry is recomputed here only when the bounds change. Data changes go through
            // refreshLayout instead.
            if (changed) {
                clientRect.set(left, top, right, bottom);
                PbLog.d(TAG, "onLayout--->top = " + clientRect.top + ", bottom = " + clientRect.bottom +
                        ", left = " + clientRect.left + ", right = " + clientRect.right);
                calculateLayout();
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
         super.onDraw(canvas);
         drawWithLog(canvas);
        }

        /**
         * The grid is drawn first so everything else lies over it, and the crosshair last so its
         * boxes cover the lines beneath.
         */
        public void drawAll(Canvas canvas) {
         if (stockRecord == null)
             return;
            //网格
            drawGrid(canvas);
            //分时走势线
            drawPriceLine(canvas);
            //成交量柱状线
            drawVolume(canvas);
            //持仓量
            if (PbDataTools.isOptionTypeA(stockRecord.MarketID) || PbDataTools.isGroup100To102(stockRecord.MarketID, stockRecord.GroupFlag)
                    || PbDataTools.isMarket3000Group100(stockRecord.MarketID, stockRecord.GroupFlag) || PbDataTools.isGroup204(stockRecord.MarketID, stockRecord.GroupFlag))
             {
             // Open interest is drawn only for the market and group combinations accepted by the
             // PbDataTools checks above.
             drawOpenInterest(canvas);
             }
            //十字线
            drawCrosshair(canvas);
        }

        /**
         * Draws the crosshair and three labels: the price at the left, the change against
         * getnLastClear() at the right, and the date and time under the point. It reads the
         * current mode's list at selectedIndex, relying on updatePopup having found the index in
         * range when it set popupVisible.
         */
        protected void drawCrosshair(Canvas canvas) {
         if (trendRecords.size() > 0 && popupVisible) {
             // The x position matches the price line's points, offset by 1 px. With pointWidth 4
             // and selectedIndex 60, the line is at plotLeft + 241.
             int xPoint = (int) (plotLeft + 1 + (pointWidth * selectedIndex));

             linePaint.setAntiAlias(true);//设置抗锯齿
             linePaint.setStyle(Paint.Style.STROKE);//设置样式
             linePaint.setStrokeWidth(1);//设置线宽
             Path path = new Path();

             /*竖线*/
             path.moveTo(xPoint, plotTop);
             path.lineTo(xPoint, plotLowerY);//此处-可以设置虚线效果
             linePaint.setColor(this.lineColor);
             canvas.drawPath(path, linePaint);

             // The vertical line is drawn in two pieces so that it skips the time-label strip
             // between plotLowerY and plotMiddleY.
             path.moveTo(xPoint, plotMiddleY);
             path.lineTo(xPoint, clientBottom);
             canvas.drawPath(path, linePaint);

             int lineY = touchY;

             path.moveTo(plotLeft, lineY);
             path.lineTo(plotRight, lineY);
             canvas.drawPath(path,linePaint);

             //写文字
             paint.setStyle(Paint.Style.FILL_AND_STROKE);
             paint.setTextSize(textSize);
             paint.setTextAlign(Paint.Align.CENTER);
             String label;

             int price = 0;
             if (fiveDayMode) {
                 price = fiveDayFlatRecords.get(selectedIndex).now;
                 label = PbViewTools.formatPrice(price, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                 // Each box is 10 px wider and taller than its text and is centred on the
                 // horizontal line.
                 int width = (int) paint.measureText(label) + 10;
                 int height = textHeight + 10;

                 RectF rect = new RectF();
                 // In five-day mode the left box is only kept from rising above plotTop. The right
                 // box below is also kept above plotLowerY.
                 if (lineY - height / 2 < plotTop) {
                     rect.set(plotLeft, plotTop, plotLeft + width, plotTop + height);
                 } else {
                     rect.set(plotLeft, lineY - (height / 2), plotLeft + width, lineY + (height / 2));
                 }
                 paint.setColor(lineColor);
                 canvas.drawRoundRect(rect, 2, 2, paint);

                 paint.setTextSize(textSize);
                 paint.setColor(gridColor);
                 PbViewTools.drawText(canvas, label, (int) rect.left, (int) rect.right, (int) rect.top, (int) rect.bottom, paint);

                 // The change is measured from getnLastClear(), which can differ from the
                 // basePrice the line is drawn from.
                 int diffValue = price - stockRecord.HQRecord.getnLastClear();
                 label = PbViewTools.formatChangeRate(diffValue, stockRecord.HQRecord.getnLastClear(), price, true, true);
                 int rightPanelW = (int) paint.measureText(label) + 10;
                 rect.set(plotRight - rightPanelW, lineY - (height / 2), plotRight, lineY + (height / 2));
                 if (lineY - height / 2 < plotTop) {
                     rect.offsetTo(plotRight - rightPanelW, plotTop);
                 } else if (lineY + (height / 2) > plotLowerY) {
                     rect.offsetTo(plotRight - rightPanelW, plotLowerY - height);
                 }

                 paint.setColor(lineColor);
                 canvas.drawRoundRect(rect, 2, 2, paint);

                 paint.setColor(gridColor);
                 paint.setTextSize(textSize);
                 PbViewTools.drawText(canvas, label, (int) rect.left, (int) rect.right, (int) rect.top, (int) rect.bottom, paint);

                 /*x轴日期*/
                 width = (int) paint.measureText("0101 00:23") + 10;
                 height = textHeight + 10;
                 rect.set(xPoint - width / 2, plotLowerY + 1, xPoint + width / 2, clientBottom - 1);
                 if (xPoint + width / 2 > plotRight) {
                     rect.offsetTo(plotRight - width, plotLowerY + 1);
                 } else if (xPoint - width  < plotLeft) {
                     rect.offsetTo(plotLeft, plotLowerY + 1);
                 }
                 paint.setColor(lineColor);
                 canvas.drawRoundRect(rect, 2, 2, paint);

                 // Only the last four characters of the formatted date are shown, followed by the
                 // time.
                 String dateString = PbSTD.getDateSringyyyymmdd(fiveDayFlatRecords.get(selectedIndex).date);
                 if (dateString.length() >= 4) {
                     dateString = dateString.substring(dateString.length() - 4,dateString.length());
                 }
                    String timeString = PbSTD.getTimeSringhhmm(fiveDayFlatRecords.get(selectedIndex).time);
                    paint.setColor(gridColor);
                    PbViewTools.drawText(canvas, dateString + " " + timeString, (int)rect.left, (int) rect.right, (int) rect.top, (int) rect.bottom, paint);
                } else {
                 price = trendRecords.get(selectedIndex).now;

                 label = PbViewTools.formatPrice(price, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                 int width = (int) paint.measureText(label) + 10;
                 int height = textHeight + 10;

                 RectF rect = new RectF();
                 // In single-day mode the price box is clamped both to plotTop and to plotLowerY -
                 // height.
                 rect.set(plotLeft, lineY - (height / 2), plotLeft + width, lineY + (height / 2));
                 if (lineY - height / 2 < plotTop) {
                     rect.offsetTo(plotLeft, plotTop);
                 } else if (lineY + (height / 2) > plotLowerY) {
                     rect.offsetTo(plotLeft, plotLowerY - height);
                 }
                 paint.setColor(lineColor);
                 canvas.drawRoundRect(rect, 2, 2, paint);

                 paint.setColor(gridColor);
                 paint.setTextSize(textSize);
                 PbViewTools.drawText(canvas, label, (int) rect.left, (int) rect.right, (int) rect.top, (int) rect.bottom, paint);

                 int diffValue = price - stockRecord.HQRecord.getnLastClear();
                 label = PbViewTools.formatChangeRate(diffValue, stockRecord.HQRecord.getnLastClear(), price, true, true);
                 int rightPanelW = (int) paint.measureText(label) + 10;
                 rect.set(plotRight - rightPanelW, lineY - (height / 2), plotRight, lineY + (height / 2));
                 if (lineY - height / 2 < plotTop) {
                     rect.offsetTo(plotRight - rightPanelW, plotTop);
                 } else if (lineY + (height / 2) > plotLowerY) {
                     rect.offsetTo(plotRight - rightPanelW, plotLowerY - height);
                 }
                 paint.setColor(lineColor);
                 canvas.drawRoundRect(rect, 2, 2, paint);

                 paint.setColor(gridColor);
                 paint.setTextSize(textSize);
                 PbViewTools.drawText(canvas, label, (int) rect.left, (int) rect.right, (int) rect.top, (int) rect.bottom, paint);

                 /*x轴日期*/
                 paint.setTextSize(textSize);
                 paint.setTextAlign(Paint.Align.CENTER);

                 width = (int) paint.measureText("0101 00:23") + 10;
                 height = textHeight + 10;
                 rect.set(xPoint - width / 2, plotLowerY + 1, xPoint + width / 2, clientBottom - 1);
                 // The left shift triggers when xPoint is within a full box width of plotLeft,
                 // while the right shift uses half a width.
                 if (xPoint - width  < plotLeft) {
                     rect.offsetTo(plotLeft,plotLowerY + 1);
                 } else if (xPoint + width / 2 > plotRight) {
                     rect.offsetTo(plotRight - width, plotLowerY + 1);
                 }
                 paint.setColor(lineColor);
                 canvas.drawRoundRect(rect, 2, 2, paint);

                 String dateString = PbSTD.getDateSringyyyymmdd(trendRecords.get(selectedIndex).date);
                 if (dateString.length() >= 4) {
                     dateString = dateString.substring(dateString.length() - 4, dateString.length());
                 }
                String timeString = PbSTD.getTimeSringhhmm(trendRecords.get(selectedIndex).time);
                 // The single-day date text is drawn in white rather than gridColor.
                 paint.setColor(Color.WHITE);
                 paint.setTextSize(textSize);
                 PbViewTools.drawText(canvas, dateString + " " + timeString, (int)rect.left, (int) rect.right, (int) rect.top, (int) rect.bottom, paint);
             }
            }
        }

        //画表格线
        protected void drawGrid(Canvas canvas) {
         paint.setAntiAlias(true);//设置抗锯齿
         paint.setColor(PbColorConstants.GRID_LINE_COLOR);//画笔颜色
         paint.setStyle(Paint.Style.STROKE);//设置样式
         paint.setStrokeWidth(2);//设置线宽
         paint.setPathEffect(null);
         paint.setShader(null);

         int lineY = plotUpperY;

         // Solid frame around the price area, from plotTop to plotLowerY.
         canvas.drawLine(plotLeft, plotTop, plotRight, plotTop, paint);
         canvas.drawLine(plotLeft, plotLowerY, plotRight, plotLowerY, paint);
         canvas.drawLine(plotLeft, plotTop, plotLeft, plotLowerY, paint);
         canvas.drawLine(plotRight, plotTop, plotRight, plotLowerY, paint);

         //成交量
         paint.setColor(PbColorConstants.GRID_LINE_COLOR);//画笔颜色
         canvas.drawLine(plotLeft, plotMiddleY, plotRight, plotMiddleY, paint);
         // Two cells below plotMiddleY is clientBottom (410 + 95 + 95 = 600 in the layout
         // example), so this line closes the volume box.
         int positionY = (int) (plotMiddleY + cellHeight);
         positionY = (int) (positionY + cellHeight);
         canvas.drawLine(plotLeft, positionY, plotRight, positionY, paint);
         //时间轴
         canvas.drawLine(plotLeft, plotMiddleY, plotLeft, clientBottom, paint);
         canvas.drawLine(plotRight, plotMiddleY, plotRight, clientBottom, paint);
        }

        //画分割线及时间轴
        protected void drawPriceLine(Canvas canvas) {
         // Draws, in order: time or date labels, the main line with its fill, the comparison line,
         // dashed guides, session dividers, the average line and the scale labels. Several early
         // returns skip every later step; for example, the scale labels are not drawn when no
         // average is found.
         if (stockRecord == null) {
             PbLog.e(TAG, "mOptionData == null");
             return;
         }
         //设置实心属性
         paint.setStyle(Paint.Style.FILL_AND_STROKE);
         if (fiveDayMode) {
             int size = fiveDayTrendLists.size();
             float left = plotLeft;
             for (int i = 0; i < size; i++) {
                 ArrayList<PbTrendRecord> fiveDayTrendList = fiveDayTrendLists.get(i);
                 if (fiveDayTrendList != null && fiveDayTrendList.size() > 0) {
                     paint.setTextSize(textSize);
                     paint.setColor(Color.GRAY);
                     paint.setStrokeWidth(1);
                     paint.setTextAlign(Paint.Align.CENTER);
                     // Each non-empty day is labelled at the left edge of its slot (dayCount - 1 -
                     // i) with its last record's date, keeping only the characters after the
                     // fourth.
                     String dateSrt = PbSTD.IntToString(fiveDayTrendList.get(fiveDayTrendList.size() - 1).date);
                     if (dateSrt.length() > 4) {
                         dateSrt = dateSrt.substring(4);
                     }

                     //字符串的宽度
                     float stringWidth = paint.measureText(dateSrt);
                     left = plotLeft + (float) (tradingMinutes * pointWidth) * (dayCount - 1 - i);
                     left += 2;
                     PbViewTools.drawText(canvas, dateSrt, (int) left, (int) (left + stringWidth), plotLowerY, 0, paint);
                 } else if (fiveDayTrendList != null) {
                     // Empty days fall back to trendDates, but only for indexes below
                     // trendDates.size() - 1.
                     if (trendDates != null && i < trendDates.size() - 1) {
                         String dateSrt = PbSTD.IntToString(trendDates.get(i));
                         if (dateSrt.length() > 4) {
                             dateSrt = dateSrt.substring(4);
                         }

                         //字符串的宽度
                         float stringWidth = paint.measureText(dateSrt);
                         left = plotLeft + (float) (tradingMinutes * pointWidth) * (dayCount - 1 - i);
                         left += 2;
                         PbViewTools.drawText(canvas, dateSrt, (int) left, (int) (left + stringWidth), plotLowerY, 0, paint);
                     }
                 }

             }
         } else if (tradingMinutes > 1) {//分时
             // Draws one start label and one end label per session. Every end label except the
             // last gets a trailing '/', so neighbouring sessions read as end/start.
             int count = stockRecord.TradeFields;
             float left = plotLeft;
             for (int i = 0; i < count; i++) {
                 //画笔文字大小
                 paint.setTextSize(textSize);
                 //画笔颜色
                 paint.setColor(Color.GRAY);
                 paint.setStrokeWidth(1);
                 paint.setTextAlign(Paint.Align.CENTER);

                 String start = PbSTD.getTimeSringhhmm(stockRecord.Start[i]);
                 int startMinutes = PbSTD.getMinutes(stockRecord.Start[i], stockRecord.End[i]);

                 String end= PbSTD.getTimeSringhhmm(stockRecord.End[i]);

                 //字符串的宽度
                 float s1 = paint.measureText(start);
                 // The first start label is pushed right by the width of one '/'. Later start
                 // labels are placed after the previous end label, whose position left now holds.
                 float startLeft;
                 if (i == 0) {
                     startLeft = left + paint.measureText("/");
                 } else {
                     startLeft = left + (paint.measureText("/") + s1);
                 }

                 PbViewTools.drawText(canvas, start, (int) startLeft, (int) (startLeft + s1), plotLowerY, 0, paint);

                 if (i != count - 1) {
                     end += "/";
                 }

                 //字符串的宽度
                 float e1 = paint.measureText(end);
                 // The end label is right-aligned to where the session ends, startMinutes *
                 // pointWidth after its start label.
                 left = (float) (startMinutes * pointWidth) + startLeft - e1 - 1;

                 PbViewTools.drawText(canvas, end, (int) left, (int) (e1 + left), plotLowerY, 0, paint);
             }

             // Adds two labels at timeStepMinutes and twice that after the first start, centred on
             // the dividers. timeStepMinutes is set further down in this method, so these labels
             // use the previous draw's value and are skipped while it is still 0.
             if (count == 1 && timeStepMinutes > 0) {
                 float left2 = plotLeft;

                 for (int i = 1; i <= 2; i++) {
                     //画笔文字大小

                     paint.setTextSize(textSize);
                     //画笔颜色
                     paint.setColor(Color.GRAY);
                     paint.setStrokeWidth(1);
                     paint.setTextAlign(Paint.Align.CENTER);

                     String str = PbSTD.getTimeSringhhmm(PbSTD.getTimeWithAdd(stockRecord.Start[0], i * timeStepMinutes));
                     int range = timeStepMinutes;
                     float stringWidth2 = paint.measureText(str);
                     left2 = left2 + (float) (pointWidth * range) - 1;

                     PbViewTools.drawText(canvas, str, (int) (left2 - (stringWidth2 / 2)), (int) (left2 + (stringWidth2 / 2)), plotLowerY, 0, paint);
                 }
             }
         }

         // dataCount is refreshed here, and drawVolume and drawOpenInterest, which run next, use
         // this value.
         dataCount = trendRecords.size();
         if (dataCount <= 0) {
             PbLog.e(TAG, "mDataNum <= 0");
             return;
         }

         // The five-day line starts (dayCount - number of day lists) slots from plotLeft and
         // advances one pointWidth per flat record. Points whose now is 0, padded blank days
         // included, drop to plotLowerY.
         if (fiveDayMode) {
             int fiveDayTrendListSize = fiveDayTrendLists.size();
             if (fiveDayTrendListSize > 0) {
                 double startX = plotLeft;
                 double middleX = (dayCount - fiveDayTrendListSize) * (pointWidth * tradingMinutes);
                 double startLeft = startX + middleX;

                 Path path = new Path();
                 // linePath traces the same points but starts and ends on plotLowerY, which gives
                 // a closed area for the fill.
                 Path linePath = new Path();
                 PbTrendRecord trendRecord = null;
                 int startY = basePrice;

                 double nowValue;
                 int size = fiveDayFlatRecords.size();
                 for (int i = 0; i < size; i++) {
                     trendRecord = fiveDayFlatRecords.get(i);
                     if (trendRecord == null) {
                         continue;
                     }

                     if (trendRecord.now == 0) {
                         nowValue = plotLowerY;
                     } else {
                         nowValue = plotUpperY - ((trendRecord.now - startY) * priceScale);
                     }

                     if (i == 0) {
                         path.moveTo((float) startLeft, (float)nowValue);
                         linePath.moveTo((float) startLeft,plotLowerY);
                     } else {
                         startLeft += pointWidth;
                         path.lineTo((float) startLeft, (float) nowValue);
                         linePath.lineTo((float)startLeft,(float)nowValue);
                     }
                 }
                 linePath.lineTo((float) startLeft,plotLowerY);
                 linePaint.setAntiAlias(true);
                 linePaint.setPathEffect(null);
                 linePaint.setStyle(Paint.Style.STROKE);
                 linePaint.setStrokeWidth(2.5f);
                 linePaint.setColor(PbColorConstants.TREND_LINE_COLOR);
                 canvas.drawPath(path, linePaint);

                 linePaint.setAntiAlias(true);
                 linePaint.setPathEffect(null);
                 linePaint.setStyle(Paint.Style.FILL);
                 linePaint.setStrokeWidth(2.5f);
                 linePaint.setColor(PbColorConstants.TREND_FILL_COLOR);
                 canvas.drawPath(linePath, linePaint);
             }
         } else {
             double left = plotLeft;

             Path path = new Path();
             Path linePath = new Path();

             PbTrendRecord trendRecord = null;
             int startY = basePrice;
             int trendNowValue = basePrice;
             double nowValue;

             for (int i = 0; i < dataCount; i++) {
                 trendRecord = trendRecords.get(i);
                 if (trendRecord == null) {
                     continue;
                 }

                 // In single-day mode a zero price repeats the last non-zero one, starting from
                 // basePrice, so gaps stay flat. Example: base 1000 at 190 / 30 px per unit puts a
                 // price of 1015 at y = 195 - 15 * 6.33, about 100.
                 if (trendRecord.now != 0) {
                     trendNowValue = trendRecord.now;
                 }
                 nowValue = plotUpperY - ((trendNowValue - startY) * priceScale);

                 if (i == 0) {
                     path.moveTo((float) left, (float)nowValue);
                     linePath.moveTo(plotLeft,plotLowerY);
                 } else {
                     left += pointWidth;
                     path.lineTo((float) left, (float) nowValue);
                     linePath.lineTo((float)left,(float)nowValue);
                 }
             }

             linePath.lineTo((float) left,plotLowerY);
             //设置抗锯齿
                linePaint.setAntiAlias(true);
             linePaint.setPathEffect(null);
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setStrokeWidth(2.5f);
                linePaint.setColor(PbColorConstants.TREND_LINE_COLOR);
                canvas.drawPath(path, linePaint);

             linePaint.setAntiAlias(true);
             linePaint.setPathEffect(null);
             linePaint.setStyle(Paint.Style.FILL);
             linePaint.setStrokeWidth(2.5f);
             linePaint.setColor(PbColorConstants.TREND_FILL_COLOR);
             canvas.drawPath(linePath, linePaint);
         }

            // The comparison line shares plotUpperY as its zero line but uses comparePriceScale,
            // so both lines fill the same height whatever their price levels.
            if (compareEnabled && !compareTrendRecords.isEmpty()) {
                stockDataCount = compareTrendRecords.size();
                // Returning inside this block leaves drawPriceLine entirely, so the dashed guides,
                // average line and scale labels are not drawn.
                if (stockDataCount <= 0) {
                    PbLog.e(TAG, "mStockDataNum <= 0");
                    return;
                }

                if (compareStockRecord == null)
                    return;
                //设置抗锯齿
                linePaint.setAntiAlias(true);
             linePaint.setPathEffect(null);
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setStrokeWidth(2);
                linePaint.setColor(Color.LTGRAY);

                double left = plotLeft;

                Path path = new Path();

                if (compareStockRecord.HQRecord == null)
                    return;
                PbTrendRecord trendRecord = null;
                int stockStartY = compareStockRecord.HQRecord.getnLastClose();
                int stockNowValue = stockStartY;
                double nowY;
                for (int i = 0; i < stockDataCount; i++) {
                    trendRecord = compareTrendRecords.get(i);
                    if (trendRecord == null) {
                        continue;
                    }

                    if (trendRecord.now != 0) {
                        stockNowValue = trendRecord.now;
                    }
                    nowY = plotUpperY - ((stockNowValue - stockStartY) * comparePriceScale);

                    if (i == 0) {
                        path.moveTo((float) left, (float)nowY);
                    } else {
                        left += pointWidth;
                        path.lineTo((float)left, (float)nowY);
                    }
                }

                canvas.drawPath(path, linePaint);
            }

            // Draws dashed guides at the base line and one cell above and below it, at the
            // midpoints towards plotTop and plotLowerY.
            paint.setColor(PbColorConstants.DASH_LINE_COLOR);
         paint.setStrokeWidth(0.8f);
         paint.setStyle(Paint.Style.STROKE);

         Path path = new Path();
         path.moveTo(plotLeft, plotUpperY);
         path.lineTo(plotRight, plotUpperY);
         //虚线
         int a_nLen = 4;
         // Dashes and gaps are 5 px each, with a phase of 1.
         DashPathEffect effects = new DashPathEffect(new float[]{a_nLen + 1, a_nLen + 1,
                 a_nLen + 1, a_nLen + 1}, 1);
         paint.setPathEffect(effects);

         canvas.drawPath(path, paint);
         int positionY = (plotUpperY - plotLowerY) / 2;
         positionY = plotLowerY + positionY;
         path.moveTo(plotLeft, positionY);
         path.lineTo(plotRight, positionY);
         canvas.drawPath(path, paint);
         positionY = (plotTop - plotUpperY) / 2 + plotUpperY;
         path.moveTo(plotLeft, positionY);
         path.lineTo(plotRight, positionY);
         canvas.drawPath(path, paint);

         int left = 0;

         if (!fiveDayMode) {
             // A TradeFields value of zero or less is treated as one session.
             int fields = stockRecord.TradeFields <= 0 ? 1 : stockRecord.TradeFields;

             // Draws one divider per session boundary, in both the price and the volume area, at
             // the summed widths of the earlier sessions.
             for (int index = 1; index < fields; ++index) {
                 int min = PbSTD.getMinutes(stockRecord.Start[index - 1], stockRecord.End[index - 1]);

                 left += (int) (min * pointWidth);
                 path.moveTo(plotLeft + left, plotTop);
                 path.lineTo(plotLeft + left, plotLowerY);
                 canvas.drawPath(path, paint);
                 path.moveTo(plotLeft + left, plotMiddleY);
                 path.lineTo(plotLeft + left, clientBottom);
                 canvas.drawPath(path, paint);
             }

             // A single session is split by two dividers at a third of its length, rounded down to
             // a multiple of 30 minutes. Example: 240 minutes gives 80, then 60, so dividers fall
             // at 60 and 120 minutes.
             if (fields == 1) {
                 int min = PbSTD.getMinutes(stockRecord.Start[0], stockRecord.End[0]);
                 min /= 3;

                 if (min % 30 != 0) {
                     min -= (min % 30);
                 }

                 timeStepMinutes = min;
                 left = 0;

                 for (int index = 0; index < 2; ++index) {
                     left += (int) (min * pointWidth);
                     path.moveTo(plotLeft + left, plotTop);
                     path.lineTo(plotLeft + left, plotLowerY);
                     canvas.drawPath(path, paint);
                     path.moveTo(plotLeft + left, plotMiddleY);
                     path.lineTo(plotLeft + left, clientBottom);
                     canvas.drawPath(path, paint);
                 }
             }

             dataCount = trendRecords.size();

             if (dataCount <= 0)
                 return;
             //设置均价线
             boolean load = false;
             PbTrendRecord trendRecord = null;

             for (int i = 0; i < dataCount - 1; i++) {
                 trendRecord = trendRecords.get(i);
                 if (trendRecord.average > 0) {
                     load = true;
                     break;
                 }
             }

             if (!load)
                 return;

             //设置抗锯齿
             linePaint.setAntiAlias(true);//设置抗锯齿
             linePaint.setPathEffect(null);
             linePaint.setStyle(Paint.Style.STROKE);//设置样式
             linePaint.setStrokeWidth(2);
             linePaint.setColor(PbColorConstants.AVERAGE_LINE_COLOR);

             double startX = plotLeft;
             // The single-day average line is measured from getnLastClear(), not basePrice, and
             // zero averages repeat the last value.
             int startY = stockRecord.HQRecord.getnLastClear();

             Path avepath = new Path();
             int dataLastValue = startY;
             double nValue;

             for (int i = 0; i < dataCount; i++) {
                 trendRecord = trendRecords.get(i);
                 if (trendRecord == null) {
                     continue;
                 }

                 if (trendRecord.average != 0) {
                     dataLastValue = trendRecord.average;
                 }

                 nValue = plotUpperY - ((dataLastValue - startY) * priceScale);

                 if (i == 0) {
                     avepath.moveTo((float) startX, (float)nValue);
                 } else {
                     startX += pointWidth;
                     avepath.lineTo((float)startX, (float)nValue);
                 }
             }

             canvas.drawPath(avepath, linePaint);
         } else {
             left = 0;

             // Four dividers mark the boundaries between the five day slots.
             for (int index = 1; index < dayCount; ++index) {
                 left += (int) (tradingMinutes * pointWidth);
                 path.moveTo(plotLeft + left, plotTop);
                 path.lineTo(plotLeft + left, plotLowerY);
                 canvas.drawPath(path, paint);
                 path.moveTo(plotLeft + left, plotMiddleY);
                 path.lineTo(plotLeft + left, clientBottom);
                 canvas.drawPath(path, paint);
             }

             int fiveDayTrendListSize = fiveDayTrendLists.size();
             if (fiveDayTrendListSize > 0) {

                 // As in single-day mode, finding no positive average ends the method before the
                 // scale labels.
                 boolean load = false;
                 int size = fiveDayFlatRecords.size();
                 for (int i = 0; i < size; i++) {
                     PbTrendRecord trendRecord = fiveDayFlatRecords.get(i);
                     if (trendRecord.average > 0) {
                         load = true;
                         break;
                     }
                 }
                 if (!load)
                     return;

                 //设置抗锯齿
                 linePaint.setAntiAlias(true);//设置抗锯齿
                 linePaint.setPathEffect(null);
                 linePaint.setStyle(Paint.Style.STROKE);//设置样式
                 linePaint.setStrokeWidth(2);
                 linePaint.setColor(PbColorConstants.AVERAGE_LINE_COLOR);

                 double startX = plotLeft;
                 double middleX = (dayCount - fiveDayTrendListSize) * (pointWidth * tradingMinutes);
                 double startLeft = middleX + startX;

                 Path path3 = new Path();
                 double nowValue;
                 int startY = basePrice;
                 PbTrendRecord trendRecord;

                 for (int i = 0; i < size; i++) {
                     trendRecord = fiveDayFlatRecords.get(i);
                     if (trendRecord == null) {
                         continue;
                     }

                     // Zero averages, such as those of padded blank days, drop to plotLowerY.
                     if (trendRecord.average == 0) {
                         nowValue = plotLowerY;
                     } else {
                         nowValue = plotUpperY - ((trendRecord.average - startY) * priceScale);
                     }

                     if (i == 0) {
                         path3.moveTo((float) startLeft, (float)nowValue);
                     } else {
                         startLeft += pointWidth;
                         path3.lineTo((float)startLeft, (float)nowValue);
                     }
                 }

                 canvas.drawPath(path3, linePaint);
             }
         }

         //画左边圆角坐标柱
         paint.setTextSize(textSize);
         paint.setAntiAlias(true);
         paint.setStyle(Paint.Style.FILL_AND_STROKE);

         paint.setColor(PbColorConstants.LABEL_TEXT_COLOR);
         paint.setPathEffect(null);
         paint.setShader(null);
         paint.setTextAlign(Paint.Align.LEFT);
         paint.setStrokeWidth(0.5f);

         // Left labels sit at the base line and one and two cells above and below it, showing
         // lastClear plus or minus priceHalfRange steps. With lastClear 1000 and priceHalfRange 15
         // they read 1000, 1015, 1030, 985 and 970.
         int nLeft = plotLeft + rightPanelOffset;
         PbViewTools.drawPrice(canvas, nLeft, plotUpperY, stockRecord.HQRecord.getnLastClear(), 1, stockRecord.HQRecord.getnLastClear(), stockRecord.PriceDecimal, stockRecord.PriceRate, paint, false);
         PbViewTools.drawPrice(canvas, nLeft, (int) (plotUpperY - cellHeight), stockRecord.HQRecord.getnLastClear() + priceHalfRange, 1, basePrice, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, false);
         PbViewTools.drawPrice(canvas, nLeft, (int) ((int) (plotUpperY - cellHeight) - cellHeight), stockRecord.HQRecord.getnLastClear() + priceHalfRange * 2, 1, stockRecord.HQRecord.getnLastClear(), stockRecord.PriceDecimal, stockRecord.PriceRate, paint, false);
         PbViewTools.drawPrice(canvas, nLeft, (int) (plotUpperY + cellHeight), stockRecord.HQRecord.getnLastClear() - priceHalfRange, 1, basePrice, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, false);
         // The lowest price label is right-aligned just left of the plot and lifted by one text
         // height.
         PbViewTools.drawPriceRightAligned(canvas, plotLeft - 2, (int) (plotUpperY + (int) cellHeight - textHeight + cellHeight), stockRecord.HQRecord.getnLastClear() - priceHalfRange * 2, 1, stockRecord.HQRecord.getnLastClear(), stockRecord.PriceDecimal, stockRecord.PriceRate, paint, false);

         //画右边圆角坐标柱
         paint.setTextSize(textSize);
         // Right labels show the same five steps as rates against getnLastClear(): 0,
         // ±priceHalfRange and ±2 * priceHalfRange.
         nLeft = plotRight - rightPanelOffset;
         PbViewTools.drawRateLabel(canvas, nLeft, plotUpperY, 0, 1, stockRecord.HQRecord.getnLastClear(), true, true, paint, false);
         PbViewTools.drawRateLabel(canvas, nLeft, (int) (plotUpperY - cellHeight), priceHalfRange, 1, stockRecord.HQRecord.getnLastClear(), true, true, paint, false);
         PbViewTools.drawRateLabel(canvas, nLeft, (int) ((int) (plotUpperY - cellHeight) - cellHeight), priceHalfRange * 2, 1, stockRecord.HQRecord.getnLastClear(), true, true, paint, false);
         PbViewTools.drawRateLabel(canvas, nLeft, (int) (plotUpperY - textHeight + (int) cellHeight + cellHeight), -priceHalfRange * 2, 1, stockRecord.HQRecord.getnLastClear(), true, true, paint, false);
         PbViewTools.drawRateLabel(canvas, nLeft, (int) (plotUpperY + cellHeight), -priceHalfRange, 1, stockRecord.HQRecord.getnLastClear(), true, true, paint, false);
        }

        //画成交量
        protected void drawVolume(Canvas canvas) {
         // Bars fill the two-cell volume area, scaled so the largest volume reaches plotMiddleY.
         // dataCount is the value left by drawPriceLine.
         if (dataCount <= 0 || stockRecord == null) {
             PbLog.e(TAG, "mDataNum <= 0");
             return;
         }
         long nMaxVol = 0;

         if (fiveDayMode) {
             int fiveDayTrendListSize = fiveDayTrendLists.size();

             for (int i = 0; i < fiveDayTrendListSize; ++i) {
                 ArrayList<PbTrendRecord> trendList = fiveDayTrendLists.get(i);
                 if (trendList == null) {
                     continue;
                 }

                 for (int j = 0; j < trendList.size(); ++j) {
                     PbTrendRecord trendRecord = trendList.get(j);

                     if (trendRecord != null) {
                         nMaxVol = (long) Math.max(trendRecord.volume, nMaxVol);
                     }
                 }
             }
         } else {
             for (int i = 0; i < dataCount; i++) {
                 PbTrendRecord trendRecord = trendRecords.get(i);
                 if (trendRecord != null) {
                     nMaxVol = (long) Math.max(trendRecord.volume, nMaxVol);
                 }
             }
         }

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(PbColorConstants.LABEL_TEXT_COLOR);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setAntiAlias(true);
            paint.setPathEffect(null);
            paint.setShader(null);
            paint.setStrokeWidth(0.5f);

            // Prints the largest volume at the top of the volume area and '0' at its bottom.
            String labelText = PbViewTools.formatVolume(nMaxVol, stockRecord.MarketID,
                    stockRecord.VolUnit, 6, false,false);

            int stringWidth = (int) paint.measureText(labelText);
            PbViewTools.drawText(canvas, labelText, plotLeft, plotLeft + stringWidth, plotMiddleY, 0, paint);

            int zStringWidth = (int) paint.measureText("0");
            PbViewTools.drawText(canvas, "0", plotLeft, plotLeft + zStringWidth, clientBottom - textHeight, 0, paint);

            double nacc = 0.0;

            // Example: 95 px cells and a maximum of 5000 give 0.038 px per unit, so a volume of
            // 2500 draws a 95 px bar.
            if (nMaxVol > 0) {
                nacc = (cellHeight * 2) / nMaxVol;
            }

            //设置抗锯齿
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setPathEffect(null);
            PbTrendRecord trendRecord = null;
            if (fiveDayMode) {
                int fiveDayTrendListSize = fiveDayTrendLists.size();
                for (int i = 0; i < fiveDayTrendListSize; ++i) {
                    // Each day's bars start at that day's own slot (dayCount - 1 - i) plus 1 px,
                    // matching the date labels.
                    double startX = plotLeft + pointWidth * tradingMinutes * (dayCount - 1 - i);
                    startX += 1;

                    ArrayList<PbTrendRecord> trendList = fiveDayTrendLists.get(i);
                    if (trendList == null) {
                        continue;
                    }

                    for (int j = 0; j < trendList.size(); ++j) {
                        // A bar is coloured by its price against the previous point, or against
                        // nOpenPrice for a day's first point. Higher uses the up colour, lower the
                        // down colour, and equal the trend line colour.
                        if (j == 0) {
                            if (trendList.get(0).now > stockRecord.HQRecord.nOpenPrice) {
                                linePaint.setStrokeWidth(2);
                                linePaint.setColor(PbColorConstants.VOLUME_UP_COLOR);
                            } else if (trendList.get(0).now < stockRecord.HQRecord.nOpenPrice) {
                                linePaint.setStrokeWidth(2);
                                linePaint.setColor(PbColorConstants.VOLUME_DOWN_COLOR);
                            } else {
                                linePaint.setStrokeWidth(2);
                                linePaint.setColor(PbColorConstants.TREND_LINE_COLOR);
                            }
                        } else {
                            if (trendList.get(j).now > trendList.get(j - 1).now) {
                                linePaint.setStrokeWidth(2);
                                linePaint.setColor(PbColorConstants.VOLUME_UP_COLOR);
                            } else if (trendList.get(j).now < trendList.get(j - 1).now) {
                                linePaint.setStrokeWidth(2);
                                linePaint.setColor(PbColorConstants.VOLUME_DOWN_COLOR);
                            } else {
                                linePaint.setStrokeWidth(2);
                                linePaint.setColor(PbColorConstants.TREND_LINE_COLOR);
                            }
                        }
                        float drawStartX = (float) startX;
                        trendRecord = trendList.get(j);

                        if (trendRecord != null) {
                            float drawEndY = (float) (clientBottom - 1 - trendRecord.volume * nacc);

                            //当有极大的成交量时，防止绘图太高
                            if (drawEndY < plotMiddleY) {
                                drawEndY = plotMiddleY;
                            }

                            // A bar is drawn only when its top, after clamping, lies inside the
                            // volume area.
                            if (drawEndY >= plotMiddleY && drawEndY < clientBottom) {
                                canvas.drawLine(drawStartX, drawEndY, drawStartX, clientBottom - 1, linePaint);
                            }

                            // x advances only for non-null records.
                            startX += pointWidth;
                        }
                    }
                }
            } else {
                double startX = plotLeft + 1;
                for (int i = 0; i < dataCount; i++) {
                    if (i == 0) {
                        if (trendRecords.get(0).now > stockRecord.HQRecord.nOpenPrice) {
                            linePaint.setStrokeWidth(2);
                            linePaint.setColor(PbColorConstants.VOLUME_UP_COLOR);
                        } else if (trendRecords.get(0).now < stockRecord.HQRecord.nOpenPrice) {
                            linePaint.setStrokeWidth(2);
                            linePaint.setColor(PbColorConstants.VOLUME_DOWN_COLOR);
                        } else {
                            linePaint.setStrokeWidth(2);
                            linePaint.setColor(PbColorConstants.TREND_LINE_COLOR);
                        }
                    } else {
                        if (trendRecords.get(i).now > trendRecords.get(i - 1).now) {
                            linePaint.setStrokeWidth(2);
                            linePaint.setColor(PbColorConstants.VOLUME_UP_COLOR);
                        } else if (trendRecords.get(i).now < trendRecords.get(i - 1).now) {
                            linePaint.setStrokeWidth(2);
                            linePaint.setColor(PbColorConstants.VOLUME_DOWN_COLOR);
                        } else {
                            linePaint.setStrokeWidth(2);
                            linePaint.setColor(PbColorConstants.TREND_LINE_COLOR);
                        }
                    }
                    float drawStartX = (float) startX;
                    trendRecord = trendRecords.get(i);

                    if (trendRecord != null) {
                        float drawEndY = (float) (clientBottom - 1 - trendRecord.volume * nacc);

                        //当有极大的成交量时，防止绘图太高
                        if (drawEndY < plotMiddleY) {
                            drawEndY = plotMiddleY;
                        }

                        if (drawEndY >= plotMiddleY && drawEndY < clientBottom) {
                            canvas.drawLine(drawStartX, drawEndY, drawStartX, clientBottom - 1, linePaint);
                        }

                        startX += pointWidth;
                    }
                }
            }
        }

        //画持仓量
        protected void drawOpenInterest(Canvas canvas) {
         // The open-interest line spans the upper cell of the volume area. The smallest positive
         // ccl sits at clientBottom - cellHeight and the largest at plotMiddleY.
         if (dataCount <= 0 || stockRecord == null) {
             PbLog.e(TAG, "mDataNum <= 0");
             return;
         }

         long nMaxCcl = 0;
         long nMinCcl = 0;

         if (fiveDayMode) {
             int fiveDayTrendListSize = fiveDayTrendLists.size();

             for (int i = 0; i < fiveDayTrendListSize; ++i) {
                 ArrayList<PbTrendRecord> trendList = fiveDayTrendLists.get(i);

                 if (trendList == null) {
                     continue;
                 }

                 for (int j = 0; j < trendList.size(); ++j) {
                     PbTrendRecord trendRecord = trendList.get(j);
                     if (trendRecord != null) {
                         nMaxCcl = (long)Math.max(trendRecord.ccl, nMaxCcl);

                         // nMinCcl tracks only positive ccl values, so zeros do not pull the
                         // minimum down.
                         if (trendRecord.ccl > 0) {
                             if (nMinCcl > 0) {
                                 nMinCcl = (long)Math.min(trendRecord.ccl, nMinCcl);
                             } else {
                                 nMinCcl = (long)trendRecord.ccl;
                             }
                         }
                     }
                 }
             }

             // When all values are equal or none is positive, the span becomes 100, so the scale
             // division below is never by zero.
             if (nMaxCcl <= nMinCcl) {
                 nMaxCcl = nMinCcl + 100;
             }
             double nScale = 0.0;

             if (nMaxCcl > 0) {
                 // Example: min 2000, max 2400 and 95 px cells give 0.2375 px per unit, so a ccl
                 // of 2200 is drawn 47.5 px above clientBottom - 95.
                 nScale = cellHeight / (nMaxCcl - nMinCcl);
             }

             //设置抗锯齿
             linePaint.setAntiAlias(true);
             linePaint.setStyle(Paint.Style.STROKE);//设置样式
             linePaint.setPathEffect(null);
             linePaint.setStrokeWidth(2);//设置线宽
             linePaint.setColor(PbColorConstants.HOLD_LINE_COLOR);

             // Unlike the volume bars, the five-day open-interest line starts at the first used
             // slot and runs through fiveDayFlatRecords point by point.
             double startX = plotLeft + pointWidth * tradingMinutes * (dayCount - fiveDayTrendListSize);
             startX += 1;

             Path path = new Path();
             PbTrendRecord trendRecord = null;
             double nCcl = 0;
             float posY;

             for (int i = 0; i < fiveDayFlatRecords.size(); i++) {
                 trendRecord = fiveDayFlatRecords.get(i);
                 if (trendRecord == null) {
                     continue;
                 }

                 // A zero ccl repeats the last positive value. Before the first positive value,
                 // points sit at clientBottom - cellHeight.
                 if (trendRecord.ccl > 0) {
                     nCcl = trendRecord.ccl;
                 }
                 posY = (float) (clientBottom - cellHeight);

                 if (nCcl > 0) {
                     posY = (float) (clientBottom - cellHeight - (nCcl - nMinCcl) * nScale);
                 }
                 float posX = (float) startX;

                 if (i == 0) {
                     path.moveTo(posX, posY);
                 } else {
                     path.lineTo(posX, posY);
                 }
                 startX += pointWidth;
             }
             canvas.drawPath(path, linePaint);
         } else {
             for (int i = 0; i < dataCount; i++) {
                 PbTrendRecord trendRecord = trendRecords.get(i);

                 if (trendRecord != null) {
                     nMaxCcl = (long)Math.max(trendRecord.ccl, nMaxCcl);

                     if (trendRecord.ccl > 0) {
                         if (nMinCcl > 0) {
                             nMinCcl = (long)(Math.min(trendRecord.ccl, nMinCcl));
                         } else {
                             nMinCcl = (long)trendRecord.ccl;
                         }
                     }
                 }
             }

             if (nMaxCcl <= nMinCcl) {
                 nMaxCcl = nMinCcl + 100;
             }
             double nScale = 0.0;

             if (nMaxCcl > 0) {
                 nScale = cellHeight / (nMaxCcl - nMinCcl);
             }

             //设置抗锯齿
             linePaint.setAntiAlias(true);
             linePaint.setStyle(Paint.Style.STROKE);//设置样式
             linePaint.setPathEffect(null);
             linePaint.setStrokeWidth(2);//设置线宽
             linePaint.setColor(PbColorConstants.HOLD_LINE_COLOR);

             double startX = plotLeft;
             PbTrendRecord trendRecord = null;
             startX+=1;
             Path path = new Path();
             double nCcl = 0;
             float posY;
             float posX;

             for (int i = 0; i < dataCount; i++) {
                 trendRecord = trendRecords.get(i);
                 if (trendRecord == null) {
                     continue;
                 }

                 if (trendRecord.ccl > 0) {
                     nCcl = trendRecord.ccl;
                 }
                 posY = (float) (clientBottom - cellHeight);

                 if (nCcl > 0) {
                     posY = (float) (clientBottom - cellHeight - (nCcl - nMinCcl) * nScale);
                 }

                 posX = (float) startX;

                 if (i == 0) {
                     path.moveTo(posX, posY);
                 } else {
                     path.lineTo(posX, posY);
                 }
                 startX += pointWidth;
             }
             canvas.drawPath(path, linePaint);
         }
        }

        /**
         * A touch down inside the plot's x range makes the touched column selectedIndex and shows
         * the popup; outside that range, only an ACTION_UP hides the popup. Example: X at plotLeft
         * + 100 with pointWidth 4 gives index 25.
         */
        public void selectByTouchDown(MotionEvent event) {
            int X = (int)event.getX();
            int Y = (int)event.getY();
            touchY = Y;
            if (X > plotLeft && X < plotRight) {
                if (fiveDayMode) {
                    double index = ((double) X - plotLeft) / pointWidth;

                    if (fiveDayFlatRecords != null) {
                        int size = fiveDayFlatRecords.size();

                        // An index past the data selects the last point.
                        if (index >= 0 && index < size) {
                            selectedIndex = (int) index;
                        } else {
                            selectedIndex = size - 1;
                        }

                        if (selectedIndex >= 0 && selectedIndex < fiveDayFlatRecords.size()) {
                            PbTrendRecord trendRecord = fiveDayFlatRecords.get(selectedIndex);
                            if (trendRecord != null) {
                                // touchY snaps to the selected point's price, using the same scale
                                // as the line. A zero price snaps to the base line.
                                int startY = PbDataTools.getLastClearOrClose(stockRecord);
                                int trendNowValue = startY;

                                if (trendRecord.now == 0) {
                                    trendNowValue = startY;
                                } else {
                                    trendNowValue = trendRecord.now;
                                }

                                double nowValue = plotUpperY - ((trendNowValue - startY) * priceScale);
                                touchY = (int) nowValue;
                            }
                        }
                    }
                } else {
                    double index = ((double) X - plotLeft) / pointWidth;

                    if (index >= 0 && index < dataCount) {
                        selectedIndex = (int) index;
                    } else {
                        selectedIndex = dataCount - 1;
                    }

                    if (trendRecords != null && selectedIndex >= 0 && selectedIndex < trendRecords.size()) {
                        PbTrendRecord trendRecord = trendRecords.get(selectedIndex);

                        if (trendRecord != null) {
                            // The snap base in single-day mode is getnLastClear().
                            int startY = stockRecord.HQRecord.getnLastClear();
                            int trendNowValue = startY;

                            if (trendRecord.now == 0) {
                                trendNowValue = startY;
                            } else {
                                trendNowValue = trendRecord.now;
                            }

                            double nowValue = plotUpperY - ((trendNowValue - startY) * priceScale);
                            touchY = (int) nowValue;
                        }
                    }
                }

                updatePopup();
                invalidate();
            }else if(event.getAction() == MotionEvent.ACTION_UP) {
             dismissPopup(false);
             invalidate();
            }
        }

        /**
         * During a drag, X anywhere inside the client bounds keeps the crosshair, and the index is
         * clamped to 0 or to the last point; leaving the bounds hides the crosshair. Events other
         * than ACTION_MOVE only update touchY.
         */
        public void selectByTouchMove(MotionEvent event) {
            int X = (int)event.getX();
            int Y = (int)event.getY();
            touchY = Y;
         if (event.getAction() == MotionEvent.ACTION_MOVE) {
             if (X > clientLeft && X < clientRight) {
                 if (fiveDayMode) {
                     double index = ((double) X - plotLeft) / pointWidth;

                     if (fiveDayFlatRecords != null) {
                         int size = fiveDayFlatRecords.size();

                         if (index >= 0 && index < size) {
                             selectedIndex = (int) index;
                         } else if (index < 0) {
                             selectedIndex = 0;
                         } else {
                             selectedIndex = size - 1;
                         }

                         if (selectedIndex >= 0 && selectedIndex < fiveDayFlatRecords.size()) {
                             PbTrendRecord trendRecord = fiveDayFlatRecords.get(selectedIndex);
                             if (trendRecord != null) {
                                 int startY = PbDataTools.getLastClearOrClose(stockRecord);
                                 int trendNowValue = startY;

                                 if (trendRecord.now == 0) {
                                     trendNowValue = startY;
                                 } else {
                                     trendNowValue = trendRecord.now;
                                 }

                                 double nowValue = plotUpperY - ((double) (trendNowValue - startY) * priceScale);
                                 touchY = (int) nowValue;
                             }
                         }
                     }
                 } else {
                     double index = (X - plotLeft) / pointWidth;

                     if (index >= 0 && index < dataCount) {
                         selectedIndex = (int) index;
                     } else if (index < 0) {
                         selectedIndex = 0;
                     } else {
                         selectedIndex = dataCount - 1;
                     }

                     if (trendRecords != null && selectedIndex >= 0 && selectedIndex < trendRecords.size()) {
                         PbTrendRecord trendRecord = trendRecords.get(selectedIndex);

                         if (trendRecord != null) {
                             int startY = stockRecord.HQRecord.getnLastClear();
                             int trendNowValue = startY;

                             if (trendRecord.now == 0) {
                                 trendNowValue = startY;
                             } else {
                                 trendNowValue = trendRecord.now;
                             }

                             double nowValue = plotUpperY - ((trendNowValue - startY) * priceScale);
                             touchY = (int) nowValue;
                         }
                     }
                 }
                 updatePopup();
                 invalidate();
             }else{
              dismissPopup(false);
              invalidate();
             }
         }
        }

        /**
         * On ACTION_UP, Y is shifted by topOffset, and every branch ends with the popup hidden and
         * a redraw, whichever area the finger leaves from.
         */
        public void releaseTouch(MotionEvent event){
         int X = (int)event.getX();
         int Y = (int)event.getY();
         Y -= topOffset;
         if(event.getAction() == MotionEvent.ACTION_UP)
         {
          if(X>plotLeft && X<plotRight && Y>plotTop && Y<plotLowerY)
          {
           if(popupVisible)
           {
               dismissPopup(false);
           }
           invalidate();
          }
          else if(X>plotLeft && X<plotRight && Y>plotMiddleY && Y<clientBottom)
          {
           if(popupVisible)
           {
               dismissPopup(false);
           }
           invalidate();
          }
          else
          {
              dismissPopup(false);
              invalidate();
          }
         }
        }

        /**
         * Returns the plot top minus half a text line.
         */
        public int getLineTop(){
            return plotTop - textHeight / 2;
        }

        /**
         * Half the width of the bounds stored by the last changed layout.
         */
        public int getClientHalfWidth(){
            return (clientRect.right - clientRect.left) / 2;
        }
    }

    /**
     * Reads the dimensions before initData and initViews. initData must run first because
     * initViews sizes the panels from displayMetrics.
     */
    public PbLandScapeTrendLineView(Context context, boolean showRight, boolean compare) {
        super(context);
        horizontalPadding = (int) getResources().getDimension(R.dimen.pb_hq_pixel14);
        // Three pixels less than the plot padding.
        rightPanelOffset = (int) getResources().getDimension(R.dimen.pb_hq_pixel14) - 3;
        showRightPanel = showRight;
        this.context = context;
        compareEnabled = compare;
        initData(this.context);
        initViews(this.context);
    }

    /**
     * Only stores the flags. Call refresh or updateView afterwards so calculateLayout rebuilds the
     * flat list and the scales for the new mode.
     */
    public void setDisplayModes(boolean fiveDay, boolean compare) {
        fiveDayMode = fiveDay;
        compareEnabled = compare;
    }

    /**
     * Takes the record lists from the PbGlobalData singleton. fiveDayFlatRecords is the only list
     * this view creates itself.
     */
    private void initData(Context context) {
        this.globalData = PbGlobalData.getInstance();
        this.displayMetrics = PbViewTools.getDisplayMetrics(context);
        this.dealRecords = this.globalData.getLandDealDataArray();
        this.trendRecords = this.globalData.getLandTrendDataArray();
        this.fiveDayFlatRecords = new ArrayList<>();
        this.trendDates = this.globalData.getTrendDateFive();
        this.compareTrendRecords = this.globalData.getTrendStockDataArray();
        this.fiveDayTrendLists = this.globalData.getTrendDataArrayFive();
    }

    private void initViews(Context context) {
        FrameLayout contentLayout = new FrameLayout(context);
        LinearLayout horizontalLayout = new LinearLayout(context);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout trendLayout = new LinearLayout(context);
        trendLayout.setOrientation(LinearLayout.VERTICAL);

        this.trendView = new TrendView(context);
        trendLayout.addView(this.trendView);

        // With the right panel, the chart gets four fifths of the screen width and the panel one
        // fifth, and the panel is told its width less 5 px. On a 1920 px screen that is 1536, 384
        // and 379.
        if(this.showRightPanel){
            FrameLayout.LayoutParams trendParams = new FrameLayout.LayoutParams(this.displayMetrics.widthPixels * 4/5, FrameLayout.LayoutParams.MATCH_PARENT);
            horizontalLayout.addView(trendLayout,trendParams);

            FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(this.displayMetrics.widthPixels * 1/5, FrameLayout.LayoutParams.MATCH_PARENT);
            this.rightPanel = new Pb_Ctrl_Trend_RightPanel(context, this.displayMetrics.widthPixels * 1/5 - 5);
            horizontalLayout.addView(this.rightPanel, rightParams);
        } else{
            FrameLayout.LayoutParams trendParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            horizontalLayout.addView(trendLayout,trendParams);
        }

        contentLayout.addView(horizontalLayout);
        this.addView(contentLayout);

    }

    public void setTrendLineTop(int top){
        this.topOffset = top;
    }

    /**
     * Sets both instruments and derives tradingMinutes and basePrice, but does not redraw, so
     * follow it with refresh. Example: two 120-minute sessions give 240 + 1 = 241 points.
     */
    public void setStockData(PbStockRecord stockRecord, PbStockRecord compare) {
        this.stockRecord = stockRecord;
        this.compareStockRecord = compare;

        if (this.stockRecord != null) {
            tradingMinutes = 0;
            for (int i = 0; i < this.stockRecord.TradeFields; i++) {
                int minutes = PbSTD.getMinutes(this.stockRecord.Start[i], this.stockRecord.End[i]);
                tradingMinutes += minutes;
            }
        }

        if (tradingMinutes <= 0) {
            tradingMinutes = 241;
        } else {
            // One extra point, so the trading range gets a point at both its first and its last
            // minute.
            ++tradingMinutes;
        }

        basePrice = PbDataTools.getLastClearOrClose(stockRecord);
    }

    public void handleTouchDown(MotionEvent event){
        this.trendView.selectByTouchDown(event);
    }

    public void handleTouchMove(MotionEvent event){
        this.trendView.selectByTouchMove(event);
    }

    public void handleTouchUp(MotionEvent event){
        trendView.releaseTouch(event);
    }

    /**
     * Refreshes, passing 5 as the type for the right panel.
     */
    public void refresh() {
        updateView(5);
    }

    /**
     * Recomputes layout and redraws, pushes the stock and deal data to the right panel, then
     * rechecks the popup, since new data may leave selectedIndex out of range.
     */
    public void updateView(int nType) {
        if(this.trendView != null){
            this.trendView.refreshLayout();
        }

        if (showRightPanel && this.rightPanel != null) {
            rightPanel.updateData(this.stockRecord, this.dealRecords, nType);
        }

        if(popupVisible){
            updatePopup();
        }
    }

    /**
     * With must false, the caller is expected to invalidate, and the touch handlers do so right
     * after calling it.
     */
    public void dismissPopup(boolean must) {
        popupVisible = false;
        if (must && trendView != null) {
            this.trendView.invalidate();
        }
    }

    public int getCurrentSelectIndex() {
        return selectedIndex;
    }

    /**
     * Returns the list that selectedIndex indexes in the current mode.
     */
    public ArrayList<PbTrendRecord> getCurrentTrendArray() {
        return fiveDayMode ? fiveDayFlatRecords : trendRecords;
    }

    /**
     * Shows the popup only when selectedIndex is inside the current mode's list and a stock record
     * is set. It does not redraw.
     */
    public void updatePopup() {
        boolean hidden = false;
        if (fiveDayMode) {
            if (selectedIndex < 0 || selectedIndex >= fiveDayFlatRecords.size()) {
                hidden = true;
            }
        } else if (selectedIndex < 0 || selectedIndex >= trendRecords.size()) {
            hidden = true;
        }

        if (hidden) {
            PbLog.d(TAG, "PopupInfo--->DismissInfo");
            this.dismissPopup(false);
            return;
        }

        if (stockRecord == null) {
            this.dismissPopup(false);
        } else {
            this.popupVisible = true;
        }
    }

    public void setShowRight(boolean showRight){
        this.showRightPanel = showRight;
    }

    /**
     * Needs a view built with the right panel, since rightPanel is null otherwise.
     */
    public void resetRightPanel(){
        rightPanel.destroy();
    }

    /**
     * Ignores a null record. Like resetRightPanel, it needs the right panel to exist.
     */
    public void setWuDangNum(PbStockRecord stockRecord) {
        if (stockRecord != null) {
            this.rightPanel.setWuDangNum(stockRecord);
        }
    }
}
