/*
 * Draws an intraday price chart for one option contract, either as a single session or as five day
 * slots side by side. It has a price pane above a volume pane, an optional light gray overlay line
 * for a second record, a hold line for some market groups, and an optional right-hand panel. The
 * data lists are fetched once from the PbGlobalData singleton at construction. setStockData
 * supplies the contract record, the session length and the baseline price, and
 * TrendView.computeLayout turns these into the pixel scales that every draw method and touch
 * handler reads. A long press selects a minute, snaps a crosshair to its price and shows an info
 * popup; later moves drag the selection, and lifting the finger dismisses it.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.PbLandscapeDetailActivity;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbColorConstants;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbKDateTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 分时图控件, 包含对盘口的处理逻辑
 */
public class PbTrendLineView extends FrameLayout implements View.OnTouchListener { // 底部布局，包含主显示和右侧布局

    /**
     * Values of the static touchState. DEFAULT_TOUCH_MOVE is set by a long press and makes later
     * ACTION_MOVE events drag the selection; -1 means no gesture is in progress.
     */
    private static final int DEFAULT_TOUCH_DOWN = 1;
    private static final int DEFAULT_TOUCH_MOVE = 2;

    public static final int TYPE_TREND = 1;
    public static final int TYPE_ONE = 2;
    public static final int TYPE_TWO = 3;

    public static final String TAG = PbTrendLineView.class.getSimpleName();
    /**
     * Minute records scaled against stockRecord and drawn as the light gray overlay line in the
     * price pane when showStockOverlay is set. They use stockScale, which is separate from the
     * option's own scale.
     */
    private ArrayList<PbTrendRecord> stockTrendList;        // 生成分时图所需数据-正股价格
    /**
     * Passed unchanged to the right panel by refreshSelection.
     */
    private ArrayList<PbDealRecord> dealRecords;         // 成交明细数据

    /**
     * Holds one list per day. computeLayout flattens them into fiveDayFlatList from the last list
     * to the first, and the draw methods put index 0 in the rightmost of five equal day slots.
     */
    private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrends;// 五日分时数据

    /**
     * Baseline of the price pane: upperGridY stands for this value, and each price is plotted as
     * its difference from it. It stays 0 until setStockData runs.
     */
    private int preClose = 0;                                // 保存昨收价

    /**
     * Created only when the constructor gets showRightPanel true. refreshRightPanel,
     * resetRightPanel, clearRightPanel and showWithRightPanel call it without a null check, so
     * they need that construction mode.
     */
    private Pb_Ctrl_Trend_RightPanel rightPanel;   // 分时图右侧布局
    private DisplayMetrics displayMetrics;
    private int touchOffsetY;//触摸Y轴偏移

    /**
     * Index of the chosen minute: into trendList in single-day mode, or into fiveDayFlatList in
     * five-day mode. updateSelectIndex sets it, and readers check it against the list size before
     * use.
     */
    private int selectedIndex;
    /**
     * Pixel Y of the horizontal crosshair. The touch handlers first set it to the finger's Y, then
     * replace it with the Y of the selected record's price.
     */
    private int crossY;

    //无交易闪烁点控件集合
    private FrameLayout blinkLayout;
    private ImageView blinkHalo;
    private ImageView blinkCore;
    /**
     * Core dot size in pixels. moveBlinkDot subtracts half of it (14) on each axis so the dot is
     * centred on the point it is given.
     */
    private int blinkWidth = 28;
    private int blinkHeight = 28;//核心点宽高相等
    /**
     * Inset of the switch button from the given right edge and top, in pixels from a dimension
     * resource.
     */
    private final int touchPadding = (int) getResources().getDimension(R.dimen.pb_hq_pixel14);//切换按钮边距
    /**
     * Size in pixels of the second oval that showBlinkDot centres in the same frame as the core.
     */
    private final int blinkSize = 16;//光晕初始宽高
    /**
     * Shared by showBlinkDot, which starts it, and setBlinkVisible, which restarts it whenever the
     * dot becomes visible again.
     */
    private AnimationSet blinkAnimation;
    private final float blinkAlpha = 0f;
    /**
     * Length of one scale-and-fade cycle, in milliseconds.
     */
    private final long blinkDuration = 1555;

    //闪烁点布局参数
    private FrameLayout.LayoutParams haloParams;
    private FrameLayout.LayoutParams coreParams;

    /**
     * Digits argument passed to each PbViewTools.formatVolume call in the popup.
     */
    private final int decimalDigits = 6;
    private boolean pendingRefresh = false;

    //是否隐藏期权走势和正股走势
    private boolean qhQqTrendHidden = false;

    /**
     * Popup width in pixels from a dimension resource. It is used both for the popup's layout
     * params and to right-align the popup against plotRight.
     */
    private final int popupWidth;
    /**
     * Side on which showPopup places the popup. 1 aligns its left edge with plotLeft, and 2 aligns
     * its right edge with plotRight. The value is 0 until the first touch, which leaves the
     * popup's X unchanged.
     */
    private int popupSide = 0;
    private boolean showSwitchButton = true;
    /**
     * Cleared by hideSwitchButton. A double tap opens the landscape screen only while this is
     * true.
     */
    private boolean landscapeEnabled = true;

    /**
     * With touch enabled, each event reaches onTouch, which feeds the GestureDetector. Removing
     * the listener stops long press, drag and double tap together.
     */
    public void setTouchEnable(boolean enable) {
        if (enable) {
            this.setClickable(true);
            this.setOnTouchListener(this);
        } else {
            this.setClickable(false);
            this.setOnTouchListener(null);
        }
    }

    /**
     * The order matters. loadData fills displayMetrics and the data lists before buildViews reads
     * displayMetrics to size the columns. The gesture detector must exist before setTouchEnable
     * lets events reach onTouch.
     */
    public PbTrendLineView(Context context, boolean showRightPanel, boolean showStockOverlay, boolean showCompact, boolean showSwitchButton) {
        super(context);
        popupWidth = getResources().getDimensionPixelSize(R.dimen.pb_hq_pixel260);
        this.showRightPanel = showRightPanel;
        this.context = context;
        this.showStockOverlay = showStockOverlay;
        this.showSwitchButton = showSwitchButton;
        this.showCompact = showCompact;
        loadData(this.context);
        buildViews(this.context);
        gestureDetector = new GestureDetector(context, new PbGestureListener());
        setTouchEnable(true);
    }


    /**
     * Only stores the flags and recomputes nothing. Call refreshChart, or wait for a layout pass,
     * before the next draw uses the new mode and its xStep.
     */
    public void setDisplayFlags(boolean fiveDayMode, boolean showStockOverlay) {
        this.fiveDayMode = fiveDayMode;
        this.showStockOverlay = showStockOverlay;
    }

    /**
     * 设置隐藏期权/期货走势
     */
    public void setQhQqTrendHide(boolean hidden) {
        // Read by computeLayout, which hides the legend on its next run when this is true.
        qhQqTrendHidden = hidden;
    }

    /**
     * 转换为全屏, 不显示右侧布局
     */
    public void showChartOnly() {
        // Leaves only the chart column in the row, filling the width and keeping the height
        // currently held in chartParams. The right panel stays detached until showWithRightPanel
        // adds it back.
        rootRow.removeAllViews();
        int fillParent = LinearLayout.LayoutParams.FILL_PARENT;
        int height = chartParams.height;
        rootRow.addView(this.chartColumn, new FrameLayout.LayoutParams(fillParent, height));
    }

    /**
     * 设置布局的宽度
     */
    public void showWithRightPanel() {
        rootRow.removeAllViews();

        // Fixed 70/30 split of the screen width; for example, 1080 px gives 756 and 324. The
        // constructor uses a 68/32 split instead.
        chartParams.width = displayMetrics.widthPixels * 7 / 10;

        rightParams.width = displayMetrics.widthPixels * 3 / 10;
        rootRow.addView(chartColumn, chartParams);
        rootRow.addView(rightPanel, rightParams);
    }

    /**
     * 加载数据
     */
    private void loadData(Context context) {
        // Called only from the constructor, so the view keeps these list references for its
        // lifetime and never fetches them again. fiveDayFlatList is the view's own list, which
        // computeLayout rebuilds.
        globalData = PbGlobalData.getInstance();
        displayMetrics = PbViewTools.getDisplayMetrics(context);
        dealRecords = globalData.getDealDataArray();
        trendList = globalData.getTrendDataArray();
        fiveDayFlatList = new ArrayList<>();
        trendDates = globalData.getTrendDateFive();
        stockTrendList = globalData.getTrendStockDataArray();
        fiveDayTrends = globalData.getTrendDataArrayFive();
    }

    /**
     * Builds the tree: this frame holds mainContent, which holds rootRow (horizontal), which holds
     * chartColumn (vertical: legend, then TrendView), plus the right panel beside the column when
     * requested. The switch button is added last to this frame, so it is drawn above the chart.
     */
    private void buildViews(Context context) {

        FrameLayout mainContent = new FrameLayout(context);
        rootRow = new LinearLayout(context);
        rootRow.setOrientation(LinearLayout.HORIZONTAL);
        chartColumn = new LinearLayout(context);
        chartColumn.setOrientation(LinearLayout.VERTICAL);
        //设置legend
        legendLayout = new LinearLayout(context);
        legendLayout.setOrientation(LinearLayout.HORIZONTAL);
        legendLayout.setGravity(Gravity.CENTER_VERTICAL);
        legendLayout.setPadding(5, 0, 0, 0);

        // The dimension is in pixels and TextView.setTextSize takes sp, so the value is converted
        // first.
        float legendTextSize = PbViewTools.pxToSp(context, getResources().getDimension(R.dimen.pb_screen_F));
        ImageView legendIcon1 = new ImageView(context);
        legendIcon1.setBackgroundResource(R.drawable.pb_point01);
        legendIcon1.setPadding(5, 2, 2, 2);
        legendLayout.addView(legendIcon1);
        TextView legendTextContract = new TextView(context);
        legendTextContract.setTextColor(Color.GRAY);

        legendTextContract.setText("期权走势");
        legendTextContract.setTextSize(legendTextSize);
        legendTextContract.setPadding(0, 0, 10, 0);
        legendLayout.addView(legendTextContract);
        ImageView legendIcon2 = new ImageView(context);
        legendIcon2.setBackgroundResource(R.drawable.pb_point02);
        legendIcon2.setPadding(2, 2, 2, 2);
        legendLayout.addView(legendIcon2);
        TextView legendTextStock = new TextView(context);
        legendTextStock.setTextColor(Color.GRAY);
        legendTextStock.setTextSize(legendTextSize);

        legendTextStock.setText("正股走势");
        legendLayout.addView(legendTextStock);
        legendLayout.setVisibility(VISIBLE);
        chartColumn.addView(legendLayout);
        // The legend is hidden unless the stock overlay is shown and the hide flag is clear.
        if (qhQqTrendHidden || !showStockOverlay) {
            if (legendLayout == null) {
                return;
            }
            legendLayout.setVisibility(GONE);
        }
        // TrendView sits below the legend in the column. showPopup and positionSwitchButton add
        // the legend's measured height to map TrendView coordinates into this frame.
        trendView = new TrendView(context);
        chartColumn.addView(trendView);
        // Both params objects are kept as fields so that showChartOnly and showWithRightPanel can
        // reuse and resize them later.
        chartParams = new LinearLayout.LayoutParams(0, 0);
        rightParams = new LinearLayout.LayoutParams(0, 0);
        if (showRightPanel) {
            // 68/32 split of the screen width, truncated to int; for example, 1080 px gives 734
            // (from 734.4) and 345 (from 345.6).
            chartParams.width = (int) (displayMetrics.widthPixels * 0.68);
            chartParams.height = ViewGroup.LayoutParams.FILL_PARENT;

            rightParams.width = (int) (displayMetrics.widthPixels * 0.32);
            rightParams.height = ViewGroup.LayoutParams.FILL_PARENT;

            rootRow.addView(chartColumn, chartParams);

            rightPanel = new Pb_Ctrl_Trend_RightPanel(context);

            rootRow.addView(rightPanel, rightParams);
        } else {
            if (showCompact) {
                chartParams.width = ViewGroup.LayoutParams.FILL_PARENT;
                chartParams.height = ViewGroup.LayoutParams.FILL_PARENT;

            } else {
                chartParams.width = ViewGroup.LayoutParams.FILL_PARENT;
                chartParams.height = ViewGroup.LayoutParams.FILL_PARENT;
            }
            // No right panel is created in this branch, so rightPanel stays null and only the
            // chart column is added.
            rightParams.width = 0;
            rightParams.height = 0;

            rootRow.addView(chartColumn, chartParams);
        }

        FrameLayout.LayoutParams flayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mainContent.addView(rootRow, flayoutParams);
        addView(mainContent);
        // The button's position is set later by positionSwitchButton, once TrendView has been laid
        // out. Until then it sits at the frame's top-left corner.
        if (showSwitchButton) {
            switchButton = new ImageButton(context);
            switchButton.setBackgroundResource(R.drawable.pb_hq_detail_switch_landscape);
            switchButton.setId(R.id.trend_switch_btn);
            FrameLayout.LayoutParams switchLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            addView(switchButton, switchLayoutParams);
        }
    }

    /**
     * 刷新右侧布局
     */
    public void refreshRightPanel() {
        rightPanel.hide();
    }

    /**
     * 重置右侧布局
     */
    public void resetRightPanel() {
        rightPanel.destroy();
    }

    /**
     * 清空右侧布局数据
     */
    public void clearRightPanel() {
        rightPanel.show();
    }

    /**
     * 设置买卖盘数据
     */
    public void setWuDangNum(PbStockRecord stockBaseRecord) {
        // A null record is ignored, so the panel keeps its last book data.
        if (stockBaseRecord != null) {
            rightPanel.setWuDangNum(stockBaseRecord);
        }
    }

    /**
     * Contract whose chart is drawn. drawAll draws nothing while it is null; its sessions, prices
     * and decimal settings drive scaling and label formatting.
     */
    private PbStockRecord optionStock; //期权数据记录
    /**
     * Record for the overlay line. Its last close is the overlay's baseline in computeLayout and
     * drawPriceCurve.
     */
    private PbStockRecord stockRecord;

    /**
     * Single-day minute records. computeLayout may overwrite zero averages inside these records,
     * and the list's size gates drawing in both modes.
     */
    private ArrayList<PbTrendRecord> trendList;        // 生成分时图所需数据
    private ArrayList<PbTrendRecord> fiveDayFlatList;    // 生成五日分时图所需数据-期权
    private ArrayList<Integer> trendDates;            // 查询得到的日期

    /**
     * Number of minute slots across the x-axis in single-day mode, and per day slot in five-day
     * mode. It is 241 until setStockData computes it.
     */
    private int totalMinutes = 241;                        // 总分钟数

    private boolean showRightPanel = true;        // 是否显示右侧布局
    private boolean fiveDayMode = false;        // 是否显示五日分时图

    private boolean showStockOverlay;                // 是否显示正股叠加
    private boolean showCompact = false;

    /**
     * Copies of TrendView's plotRight and plotLeft, made in computeLayout for updateSelectIndex
     * and moveBlinkDot. Both are -1 before the first layout.
     */
    private int maxX = -1;
    private int minX = -1;

    /**
     * 设置股票数据
     */
    public void setStockData(PbStockRecord optionData, PbStockRecord stockBaseRecord) {
        optionStock = optionData;
        stockRecord = stockBaseRecord;

        // The session total is recomputed only when an option record is given. With null, the
        // previous total goes through the check below.
        if (optionStock != null) {
            totalMinutes = 0;
            for (int i = 0; i < optionStock.TradeFields; i++) {
                int mins = PbSTD.getMinutes(optionStock.Start[i], optionStock.End[i]);
                totalMinutes += mins;
            }
        }

        // A zero or negative total falls back to 241. Otherwise one slot is added so that both the
        // first and the last minute get a point; for example, two 120-minute sessions give 241.
        if (totalMinutes <= 0) {
            totalMinutes = 241;
        } else {
            totalMinutes += 1;
        }

        // Baseline for price scaling, plotting and axis labels. computeLayout must run after this
        // for the scales to match the new contract.
        preClose = PbDataTools.getLastClearOrClose(optionStock);
    }

    /**
     * Forwards to onTouchLine, which dismisses the popup on ACTION_UP.
     */
    public void dispatchTouchLine(MotionEvent event) {
        trendView.onTouchLine(event);
    }

    /**
     * Called from onLongPress. It selects the minute under the finger and shows the popup.
     */
    private void dispatchTouchHold(MotionEvent event) {
        trendView.onTouchSelect(event);
    }

    /**
     * Called from onTouch for ACTION_MOVE once a long press has set touchState to
     * DEFAULT_TOUCH_MOVE.
     */
    private void dispatchTouchMove(MotionEvent event) {
        trendView.onTouchDrag(event);
    }


    /**
     * 刷新选中数据，并显示弹出小窗口
     *
     * @param dataPosition 选中的下标
     */
    public void refreshSelection(int dataPosition) {
        // Recomputes layout and scales and schedules a redraw before the panel and popup update,
        // so all three reflect the same data.
        if (trendView != null) {
            trendView.refreshChart();
        }
        // dataPosition goes only to the right panel. The chart's own selection stays at
        // selectedIndex.
        if (showRightPanel && rightPanel != null) {
            rightPanel.updateData(optionStock, dealRecords, dataPosition);
        }
        // Refills an open popup with the record now at selectedIndex, or dismisses it if that
        // index is out of range.
        if (popupShowing) {
            showPopup();
        }
    }

    /**
     * 以下标4刷新右侧布局信息
     */
    public void refreshDefault() {
        refreshSelection(4);
    }

    /**
     * 隐藏切换到横屏模式按钮
     */
    public void hideSwitchButton() {
        // Also stops a double tap from opening the landscape screen. switchButton exists only when
        // the view was built with showSwitchButton true.
        switchButton.setVisibility(View.GONE);
        landscapeEnabled = false;
    }

    /**
     * 关闭信息弹窗
     *
     * @param repaint 是否刷新视图
     */
    private void dismissPopup(boolean repaint) {
        // Removing the view and clearing the reference makes the next showPopup inflate a fresh
        // one. Pass repaint true when the crosshair should vanish at once, because drawCrosshair
        // draws only while popupShowing is set.
        if (popupView != null) {
            if (popupView.getParent() != null) {
                removeView(popupView);
            }

            popupView = null;
            popupShowing = false;
            if (repaint && trendView != null) {
                trendView.invalidate();
            }

        }
    }

    public int getCurrentSelectIndex() {
        return selectedIndex;
    }

    /**
     * 设置是否显示右侧布局
     */
    public void setShowRight(boolean isShowRight) {
        // Only stores the flag, which refreshSelection and drawGrid read. It does not add or
        // remove the panel.
        showRightPanel = isShowRight;
    }


    private Context context;

    public PbGlobalData globalData;

    public TrendView trendView;
    public LinearLayout legendLayout;

    private LinearLayout rootRow;
    private LinearLayout chartColumn;

    private LinearLayout.LayoutParams chartParams;
    private LinearLayout.LayoutParams rightParams;

    public ImageButton switchButton;

    /**
     * Record last shown in the popup. drawCrosshair reads it for the price label, so the label and
     * the popup agree.
     */
    private PbTrendRecord selectedRecord;                    // 保存当前选中的点的数据
    /**
     * Read by drawCrosshair and refreshSelection. showPopup sets it and dismissPopup clears it.
     */
    public boolean popupShowing;                            // 标记弹出窗口是否显示
    private GestureDetector gestureDetector;                // 识别各种手势

    private View popupView;                                 // 选中点的信息弹窗

    /**
     * Checks selectedIndex against the list for the current mode and dismisses the popup when it
     * is out of range, for example before any data has arrived. Otherwise it inflates and adds the
     * popup if needed, refills its fields, places it on the side chosen by setPopPosition just
     * below the top of the price pane, and marks it shown.
     */
    public void showPopup() {
        int topPadding = 0;
        if (fiveDayMode) {
            if (selectedIndex < 0 || selectedIndex >= fiveDayFlatList.size()) {
                PbLog.d(TAG, "PopupInfo--->DismissInfo");
                dismissPopup(false);
                return;
            }
        } else {
            if (selectedIndex < 0 || selectedIndex >= trendList.size()) {
                PbLog.d(TAG, "PopupInfo--->DismissInfo");
                dismissPopup(false);
                return;
            }
        }
        // Inflated once and reused until dismissPopup removes it.
        if (popupView == null) {
            popupView = View.inflate(context, R.layout.pb_hq_detail_pop_trendline_info, null);
            FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(popupView, fParams);
        }

        fillPopupInfo();

        // The legend sits above TrendView inside the column, so its height is added to convert
        // TrendView's plotTop into this frame's coordinates.
        if (showStockOverlay) {
            topPadding = legendLayout.getMeasuredHeight();
        }
        // Side 1 (finger on the right half) puts the popup at the left plot edge. Side 2
        // right-aligns it so it ends at plotRight.
        if (popupSide == 1) {
            popupView.setX(trendView.plotLeft);
        } else if (popupSide == 2) {
            if (popupWidth != 0) {
                popupView.setX(trendView.plotRight - popupWidth);
            }
        }
        popupView.setY(topPadding + trendView.plotTop);

        popupShowing = true;
    }

    /**
     * Needs popupView to exist; showPopup guarantees this by inflating before it calls here. Reads
     * the selected record from the list for the current mode and writes date, time, price,
     * average, change, volume and hold or amount into the popup's views.
     */
    private void fillPopupInfo() {
        if (trendList != null) {
            if (fiveDayMode) {
                if (selectedIndex < 0 || selectedIndex >= fiveDayFlatList.size()) {
                    return;
                }

                selectedRecord = fiveDayFlatList.get(selectedIndex);
            } else {
                if (selectedIndex < 0 || selectedIndex >= trendList.size()) {
                    return;
                }

                selectedRecord = trendList.get(selectedIndex);
            }

            String dateStr = PbSTD.getDateSringyyyymmdd(selectedRecord.date);
            String monthDay = "";
            String month = "";
            String day = "";
            // The date's last four characters are split two and two around a hyphen. A string
            // shorter than four characters leaves both parts empty, so only the hyphen is shown.
            if (dateStr.length() >= 4) {
                monthDay = dateStr.substring(dateStr.length() - 4, dateStr.length());
            }
            if (monthDay.length() >= 2) {
                month = monthDay.substring(0, monthDay.length() - 2);
                day = monthDay.substring(monthDay.length() - 2, monthDay.length());
            }
            String date = month + "-" + day;
            String time = PbSTD.getTimeSringhhmm(selectedRecord.time);

            popupDate = (TextView) popupView.findViewById(R.id.pop_kline_date);
            popupTime = (TextView) popupView.findViewById(R.id.pop_kline_time);
            popupDate.setText(date);
            popupTime.setText(time);

            // The price and average texts both take their color from the record's price against
            // nLastClear, not from the average itself.
            String price = PbViewTools.formatPrice(selectedRecord.now, optionStock.HQRecord.nLastPrice, optionStock.PriceDecimal, optionStock.PriceRate);
            popupPrice = (TextView) popupView.findViewById(R.id.pop_trendLine_price);
            popupPrice.setTextColor(PbViewTools.getPriceColor(selectedRecord.now, optionStock.HQRecord.nLastClear));
            popupPrice.setText(price);

            String average = PbViewTools.formatPrice(selectedRecord.average, optionStock.HQRecord.nLastPrice, optionStock.PriceDecimal, optionStock.PriceRate);
            popupAverage = (TextView) popupView.findViewById(R.id.pop_trendLine_average);
            popupAverage.setTextColor(PbViewTools.getPriceColor(selectedRecord.now, optionStock.HQRecord.nLastClear));
            popupAverage.setText(average);


            // The change is measured from the contract's baseline. A plus sign is added only for a
            // rise; for example, a price of 1050 over a baseline of 1000 is prefixed, and a price
            // of 1000 is not.
            int preClose = PbDataTools.getLastClearOrClose(optionStock);
            String zf = PbViewTools.formatChangeRate(selectedRecord.now - preClose, preClose, 1, true, true);

            if (selectedRecord.now - preClose > 0) {
                zf = "+" + zf;
            }
            popupChange = (TextView) popupView.findViewById(R.id.pop_trendLine_down);
            popupChange.setTextColor(PbViewTools.getPriceColor(selectedRecord.now, preClose));
            popupChange.setText(zf);


            // Volume is formatted with the contract's VolUnit, while hold and amount pass a unit
            // of 1.
            String volStr = PbViewTools.formatVolume((long) selectedRecord.volume, optionStock.MarketID, optionStock.VolUnit, decimalDigits, false, false);
            popupVolume = (TextView) popupView.findViewById(R.id.pop_trendLine_turnover);
            popupVolume.setText(volStr);

            holdRow = popupView.findViewById(R.id.ll_popinof_cc);
            turnoverRow = popupView.findViewById(R.id.ll_popinof_cje);

            String holdStr = PbViewTools.formatVolume((long) selectedRecord.ccl, optionStock.MarketID, 1, decimalDigits, false, false);
            popupHold = (TextView) popupView.findViewById(R.id.pop_trendLine_hold);
            popupHold.setText(holdStr);

            String cjeStr = PbViewTools.formatVolume((long) selectedRecord.amount, optionStock.MarketID, 1, decimalDigits, false, true);
            popupTurnover = (TextView) popupView.findViewById(R.id.pop_trendLine_cje);
            popupTurnover.setText(cjeStr);

            // Only one of the two rows is visible: amount when showTurnover is set, hold
            // otherwise.
            if (showTurnover) {
                turnoverRow.setVisibility(View.VISIBLE);
                holdRow.setVisibility(View.GONE);
            } else {
                holdRow.setVisibility(View.VISIBLE);
                turnoverRow.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Chooses the amount row over the hold row in the popup; set through setShowCJE.
     */
    boolean showTurnover;

    TextView popupTime;
    TextView popupDate;
    TextView popupPrice;
    TextView popupAverage;
    TextView popupChange;
    TextView popupVolume;
    TextView popupHold;
    TextView popupTurnover;


    View holdRow;
    View turnoverRow;


    public void setShowCJE(boolean showCJE) {
        showTurnover = showCJE;
    }

    /**
     * 返回价格高低值的颜色，高于比较价为红色，低于比较价为绿色
     *
     * @param now       当前价格
     * @param comparePx 比较的价格
     */
    public static int getPriceColor(int now, int comparePx) {
        // A zero price with a nonzero reference gets its own color, and this case is checked first
        // so a missing price is not colored as a fall. Otherwise, higher and lower prices get
        // distinct colors and equal prices keep DEFAULT_TEXT_COLOR.
        int textColor = PbColorConstants.DEFAULT_TEXT_COLOR;
        if (now == 0 && comparePx != 0) {
            textColor = Color.parseColor("#ffffff");
        } else if (now > comparePx) {
            textColor = Color.parseColor("#fe0000");
        } else if (now < comparePx) {
            textColor = Color.parseColor("#00ff41");
        }
        return textColor;
    }


    /**
     * 刷新选中条目的下标
     */
    private void updateSelectIndex(int baseX) {
        // Converts pixel X to a minute index by its distance from the plot's left edge in xStep
        // units, truncated. For example, X 300 with minX 6 and xStep 2.49 gives 118.07, so index
        // 118. An X past the last record, or left of minX, selects the last record, so dragging
        // beyond the data pins the crosshair to the latest minute.
        double posX = (baseX - minX) / trendView.xStep;
        if (fiveDayMode) {
            if (posX >= 0 && posX < fiveDayFlatList.size()) {
                selectedIndex = (int) posX;
            } else {
                selectedIndex = fiveDayFlatList.size() - 1;
            }
        } else {
            if (posX >= 0 && posX < trendList.size()) {
                selectedIndex = (int) posX;
            } else {
                selectedIndex = trendList.size() - 1;
            }
        }
    }


    @SuppressWarnings("deprecation")
    @Deprecated
    private void showBlinkDot() {

        if ((null != blinkLayout) && (blinkLayout.getParent() != null)) {
            // 若闪烁点已显示, 则直接返回, 保证不重复设置动画
            return;
        }

        // Builds the blinking marker: two centred ovals in one frame, with a repeating
        // scale-from-zero and fade-to-0.3 animation on the core over blinkDuration. The frame is
        // added to chartColumn as invisible; moveBlinkDot positions it and setBlinkVisible shows
        // it.
        blinkHalo = new ImageView(context);
        blinkCore = new ImageView(context);

        GradientDrawable coreDrawable = new GradientDrawable();
        coreDrawable.setShape(GradientDrawable.OVAL);
        int frsSystemColor = getResources().getColor(R.color.pb_color2);
        coreDrawable.setColor(frsSystemColor);

        GradientDrawable haloDrawable = new GradientDrawable();
        haloDrawable.setShape(GradientDrawable.OVAL);
        frsSystemColor = getResources().getColor(R.color.pb_color2);
        haloDrawable.setColor(frsSystemColor);

        // View.setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            blinkHalo.setBackgroundDrawable(haloDrawable);
            blinkCore.setBackgroundDrawable(coreDrawable);
        } else {
            blinkHalo.setBackground(haloDrawable);
            blinkCore.setBackground(coreDrawable);
        }

        haloParams = new FrameLayout.LayoutParams(blinkSize, blinkSize);
        coreParams = new FrameLayout.LayoutParams(blinkWidth, blinkHeight);

        haloParams.gravity = Gravity.CENTER;
        coreParams.gravity = Gravity.CENTER;
        blinkLayout = new FrameLayout(context);
        blinkLayout.addView(blinkHalo, haloParams);
        blinkLayout.addView(blinkCore, coreParams);

        // Both pivots are at half the view's own size, so the dot grows outward from its centre.
        ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.3f);
        scale.setRepeatCount(-1);
        alphaAnimation.setRepeatCount(-1);
        blinkAnimation = new AnimationSet(true);
        blinkAnimation.addAnimation(scale);
        blinkAnimation.addAnimation(alphaAnimation);
        blinkAnimation.setInterpolator(new DecelerateInterpolator());
        blinkAnimation.setFillAfter(false);
        blinkAnimation.setDuration(blinkDuration);

        final FrameLayout.LayoutParams flayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        chartColumn.addView(blinkLayout, flayoutParams);
        blinkLayout.setVisibility(View.INVISIBLE);
        blinkCore.startAnimation(blinkAnimation);
    }

    /**
     * 判断是否为交易时间
     */
    private boolean isTradingTime() {
        // Formats the wall-clock time as HHmm and parses it to an int (09:35 becomes 935), which
        // PbKDateTools.isTradingTime checks against the contract's sessions.
        SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
        Date date = new Date(System.currentTimeMillis());
        String currentTime = sdf.format(date); // 时间转字符串
        int time = Integer.parseInt(currentTime);
        return PbKDateTools.isTradingTime(time, optionStock);
    }

    /**
     * Detaches the marker and clears the reference, so the guard in showBlinkDot lets the next
     * call build a new one.
     */
    public void removeBlinkDot() {
        if (chartColumn != null && blinkLayout != null) {
            if (blinkLayout.getParent() != null) {
                chartColumn.removeView(blinkLayout);
            }
            blinkLayout = null;
        }
    }

    /**
     * 设置闪烁点的可见性
     */
    private void setBlinkVisible(boolean visibility) {
        // Acts only on an attached marker. Showing restarts the core animation only when the frame
        // was GONE or INVISIBLE, so repeated calls while it is visible do not restart the cycle.
        if (blinkLayout != null && blinkLayout.getParent() != null) {
            if (!visibility) {
                blinkLayout.setVisibility(View.GONE);
            } else if (visibility && blinkAnimation != null) {
                if (blinkLayout.getVisibility() == View.GONE || blinkLayout.getVisibility() == View.INVISIBLE) {
                    blinkLayout.setVisibility(View.VISIBLE);
                    blinkCore.startAnimation(blinkAnimation);
                }
            }
        }
    }

    /**
     * 移动闪烁点到指定位置
     */
    @Deprecated
    private void moveBlinkDot(double posX, double posY) {
        // Does nothing outside trading hours or when no marker is attached.
        if (blinkLayout != null && blinkLayout.getParent() != null && isTradingTime()) {
            // Offsets by half the core size (14 px on each axis) so the given point lands at the
            // dot's centre. Then it clamps left into minX to maxX and top into plotTop to
            // plotBottom.
            int left = (int) (posX - blinkWidth / 2);
            int top = (int) (posY - blinkHeight / 2);

            if (left < minX) {
                left = minX;
            }
            if (left > maxX) {
                left = maxX;
            }
            if (top < trendView.plotTop) {
                top = trendView.plotTop;
            }
            if (top > trendView.plotBottom) {
                top = trendView.plotBottom;
            }
            blinkLayout.setX(left);
            blinkLayout.setY(top);
            setBlinkVisible(true);
        }
    }


    /**
     * Places the button's right edge touchPadding inside the given right edge, and its top
     * touchPadding below the given top. The legend's height is added when the overlay legend sits
     * above TrendView. onLayout passes plotRight and midGridY, which puts the button at the top
     * right of the volume pane.
     */
    private void positionSwitchButton(int right, int top) {
        int x = right - switchButton.getMeasuredWidth() - touchPadding;
        int verticalOffset = touchPadding;
        if (showStockOverlay) {
            verticalOffset += legendLayout.getMeasuredHeight();
        }
        int y = top + verticalOffset;
        switchButton.setX(x);
        switchButton.setY(y);
    }

    /**
     * Each event is passed to the GestureDetector at the end, which is where long press and double
     * tap are detected. The switch handles only what the detector does not: after a long press has
     * set DEFAULT_TOUCH_MOVE, moves drag the selection, and lifting the finger dismisses the popup
     * and resets the state.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (touchState == DEFAULT_TOUCH_DOWN) {
                    touchState = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == DEFAULT_TOUCH_MOVE) {
                    // Keeps a scrolling parent from taking over the gesture while the crosshair is
                    // being dragged.
                    requestDisallowInterceptTouchEvent(true);
                    dispatchTouchMove(event);
                }
                break;
            // Only a drag in progress dismisses the popup here, with a repaint. touchState is
            // reset on each lift.
            case MotionEvent.ACTION_UP:

                if (touchState == DEFAULT_TOUCH_MOVE) {
                    dismissPopup(true);
                }

                touchState = -1;
            default:

                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Static, so one value is shared by every instance of this view. It is -1 when idle, and
     * DEFAULT_TOUCH_MOVE from a long press until ACTION_UP.
     */
    public static int touchState;

    class PbGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            // The state is set before dispatching so that the following ACTION_MOVE events in
            // onTouch go to the drag handler.
            touchState = DEFAULT_TOUCH_MOVE;
            dispatchTouchHold(e);
            super.onLongPress(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Opening the landscape screen needs an Activity context for startActivityForResult,
            // and both switch flags.
            if (context instanceof Activity && showSwitchButton && landscapeEnabled) {
                openLandscapeDetail();
            }
            return super.onDoubleTap(e);
        }
    }

    /**
     * Sends the contract's market, code and group flag with view type 2 to
     * PbLandscapeDetailActivity, using request code 1. It needs optionStock to be set.
     */
    private void openLandscapeDetail() {
        if (landscapeEnabled) {
            Intent intent = new Intent();
            intent.putExtra("market", optionStock.MarketID);
            intent.putExtra("code", optionStock.ContractID);
            intent.putExtra("groupflag", optionStock.GroupFlag);
            intent.putExtra("viewtype", 2);
            intent.setClass(context, PbLandscapeDetailActivity.class);
            ((Activity) context).startActivityForResult(intent, 1);
        }
    }

    //画图层
    public class TrendView extends View {
        /**
         * Inner view that draws everything. It reads and writes the outer class's lists, preClose,
         * selectedIndex and crossY directly. Vertical layout, top to bottom: plotTop, upperGridY
         * (the baseline), plotBottom, a textHeight band for time labels, midGridY, then the volume
         * pane down to chartBottom; computeLayout sets all of them.
         */
        private int chartBottom;
        private int plotLeft;

        private int plotRight;
        private int plotTop;//上方矩形框顶部

        private int upperGridY;
        private int plotBottom;
        private double gridStep;

        private int timeSpan;
        private int midGridY;
        private int dataCount;//折线图数据量

        private int stockCount;

        private int halfRange;
        private int stockHalfRange;
        /**
         * Pixel height of one line of label text at labelTextSize, measured once in the
         * constructor.
         */
        private int textHeight = 0;
        private final float labelTextSize = getResources().getDimension(R.dimen.pb_font_14);

        private final int rectColor = getResources().getColor(R.color.pb_color1);
        private final int labelTextColor = getResources().getColor(R.color.pb_color15);

        /**
         * Horizontal bounds copied from clientRect. onTouchDrag accepts touches between these, a
         * wider range than the plot itself.
         */
        private int leftEdge = 0;
        private int rightEdge = 0;//mClientRect.right

        private int chartTop = 0;

        /**
         * Bounds from the last onLayout that reported a change, in the parent's coordinates.
         * computeLayout uses its left, right and height.
         */
        Rect clientRect;
        /**
         * paint draws the grid, text and label boxes; linePaint draws curves, bars and the
         * crosshair.
         */
        Paint paint;
        Paint linePaint;
        Paint fillPaint;

        public TrendView(Context context) {
            super(context);
            // Writes the outer class's context field, which showPopup and the blink marker use to
            // create views.
            PbTrendLineView.this.context = context;
            clientRect = new Rect();
            paint = new Paint();
            linePaint = new Paint();
            fillPaint = new Paint();

            textHeight = PbViewTools.getFontHeight(labelTextSize);

        }

        public void resetSelection() {
            selectedIndex = 0;
        }

        /**
         * Recomputes all pixel geometry and price scales from clientRect and the current data, and
         * in five-day mode rebuilds fiveDayFlatList. It must run before drawing and touch
         * handling, and again after data or flags change; refreshChart and onLayout call it.
         */
        private void computeLayout() {

            leftEdge = clientRect.left;
            rightEdge = clientRect.right;
            // Leaves five pixels of margin at the bottom and, through plotTop, at the top.
            chartBottom = clientRect.height() - 5;
            chartTop = 0;
            PbLog.d(PbTrendLineView.TAG, "drawInit--->mClientRect--->top = " + (clientRect.top) + ", bottom = " + (clientRect.bottom));

            plotTop = chartTop + 5;

            // The height minus the margins and the time-label band is cut into six equal steps:
            // two above the baseline, two below it, and two for volume. For example, height 605
            // and textHeight 20 give chartBottom 600, plotTop 5, gridStep 95.83, midGridY 408,
            // upperGridY 196 and plotBottom 388.
            gridStep = (chartBottom - plotTop - textHeight) / 6.0;

            midGridY = (int) (chartBottom - gridStep * 2);

            upperGridY = (int) (plotTop + gridStep * 2);    //分时图区域

            // plotBottom lies two steps below upperGridY, so the price pane is symmetric around
            // the baseline.
            plotBottom = midGridY - textHeight;
            paint.setTextSize(labelTextSize);
            //计算XY坐标
            plotLeft = leftEdge + 6;

            paint.setTextSize(labelTextSize);

            plotRight = rightEdge - 6;

            maxX = plotRight;
            minX = plotLeft;

            // xStep is pixels per minute slot, and five-day mode fits five day slots into the same
            // width. For example, a 600 px plot with 241 minutes gives about 2.49 px, and about
            // 0.50 px in five-day mode.
            int maxCount = totalMinutes;
            if (fiveDayMode) {
                xStep = (plotRight - plotLeft) / (double) (maxCount * 5);
            } else {
                xStep = (plotRight - plotLeft) / (double) maxCount;
            }

            // Hides the legend when the hide flag is set; it is not made visible again here.
            if (qhQqTrendHidden) {
                if (legendLayout == null) {
                    return;
                }
                legendLayout.setVisibility(GONE);
            }
            // The scaling block below runs only when there are single-day records and a contract.
            // Otherwise halfRange stays 0 and priceScale keeps its previous value.
            halfRange = 0;
            dataCount = trendList.size();
            if (dataCount > 0 && optionStock != null) {
                int maxPrice = 0;
                int minPrice = 0;
                // The range starts from the high and low, or from nLastClear when either is zero,
                // and then widens to include each nonzero minute price.
                maxPrice = optionStock.HQRecord.nHighPrice != 0 ? optionStock.HQRecord.nHighPrice : optionStock.HQRecord.getnLastClear();
                minPrice = optionStock.HQRecord.nLowPrice != 0 ? optionStock.HQRecord.nLowPrice : optionStock.HQRecord.getnLastClear();

                if (fiveDayMode) {
                    fiveDayFlatList.clear();
                    // Days are appended from the last list to the first, so fiveDayTrends index 0
                    // ends up at the right end of the flat list. This matches the rightmost day
                    // slot used by the draw methods.
                    for (int day = fiveDayTrends.size() - 1; day >= 0; day--) {
                        ArrayList<PbTrendRecord> oneDayTrends = fiveDayTrends.get(day);
                        if (oneDayTrends != null && oneDayTrends.size() > 0) {
                            fiveDayFlatList.addAll(oneDayTrends);
                            for (int i = 0; i < oneDayTrends.size(); i++) {
                                PbTrendRecord standard = oneDayTrends.get(i);
                                if (standard.now != 0) {
                                    maxPrice = Math.max(standard.now, maxPrice);
                                    minPrice = Math.min(standard.now, minPrice);
                                }
                                // An average widens the range only when it is within a factor of
                                // five of nLastPrice in either direction. For example, with a last
                                // price of 1000, only averages from 201 to 4999 count, so an
                                // average far from the price does not stretch the scale.
                                if (standard.average != 0) {
                                    if (standard.average * 5 > optionStock.HQRecord.nLastPrice && standard.average < optionStock.HQRecord.nLastPrice * 5) {
                                        maxPrice = Math.max(standard.average, maxPrice);
                                        minPrice = Math.min(standard.average, minPrice);
                                    }
                                }

                                // Zero averages are filled inside the records themselves: from the
                                // baseline for a day's first minute, or from the previous minute
                                // otherwise. This changes the shared lists that came from
                                // PbGlobalData.
                                if (standard.average == 0) {
                                    if (i == 0) {
                                        standard.average = preClose;
                                    } else {
                                        standard.average = oneDayTrends.get(i - 1).average;
                                    }
                                }
                            }
                        } else {
                            // A day whose list is present but empty is padded with totalMinutes
                            // blank records, so the days after it keep their slot positions. A
                            // null day adds nothing.
                            if (oneDayTrends != null) {
                                for (int k = 0; k < totalMinutes; k++) {
                                    PbTrendRecord standard = new PbTrendRecord();
                                    fiveDayFlatList.add(standard);
                                }
                            }
                        }
                    }
                } else {
                    // 计算绝对值最大的价格差
                    for (int i = 0; i < dataCount; i++) {
                        PbTrendRecord standard = trendList.get(i);
                        if (standard.now != 0) {
                            maxPrice = Math.max(standard.now, maxPrice);
                            minPrice = Math.min(standard.now, minPrice);
                        }
                        if (standard.average != 0) {
                            if (standard.average * 5 > optionStock.HQRecord.nLastPrice && standard.average < optionStock.HQRecord.nLastPrice * 5) {
                                maxPrice = Math.max(standard.average, maxPrice);
                                minPrice = Math.min(standard.average, minPrice);
                            }
                        }

                        if (standard.average == 0) {
                            if (i == 0) {
                                standard.average = preClose;
                            } else {
                                standard.average = trendList.get(i - 1).average;
                            }
                        }
                    }
                }

                // Both extremes become distances from the baseline, and the larger one becomes the
                // price change shown across one half of the pane.
                if (maxPrice > 0) {
                    maxPrice -= preClose;
                    if (maxPrice < 0) {
                        maxPrice = -maxPrice;
                    }
                }

                if (minPrice > 0) {
                    minPrice = preClose - minPrice;
                    if (minPrice < 0) {
                        minPrice = -minPrice;
                    }
                }

                // For example, a baseline of 1000 with a high of 1080 and a low of 950 gives
                // distances of 80 and 50, so priceDiff is 80.
                int priceDiff = Math.max(minPrice, maxPrice);
                // A flat range uses a table entry chosen by PriceDecimal, times four; PriceDecimal
                // 2 gives 400. A decimal outside 0 to 4 leaves 0, which the next check raises to
                // 2.
                if (priceDiff == 0) {
                    int[] baseSteps = {10000, 1000, 100, 10, 1};
                    if (optionStock.PriceDecimal >= 0 && optionStock.PriceDecimal < baseSteps.length) {
                        priceDiff = baseSteps[optionStock.PriceDecimal] * 4;
                    }
                }

                if (priceDiff < 2) {
                    priceDiff = 2;
                }
                // priceScale is pixels per price unit. With priceDiff 80 and 192 px from
                // upperGridY to plotBottom it is 2.4, so a price of 1080 lands at 196 - 80 * 2.4 =
                // 4, about the top of the pane.
                if (priceDiff > 0) {
                    priceScale = (plotBottom - upperGridY) / (double) priceDiff;
                }
                // Price change per grid step, used for the axis labels and the crosshair
                // percentage. Integer division, so both 80 and 81 give 40.
                halfRange = priceDiff / 2;

                // The overlay gets its own scale, computed the same way but around stockRecord's
                // last close, so both lines fill the pane whatever their price levels.
                if (showStockOverlay) {
                    stockCount = stockTrendList.size();
                    if (stockCount > 0 && stockRecord != null) {
                        maxPrice = stockRecord.HQRecord.nHighPrice != 0 ? stockRecord.HQRecord.nHighPrice : stockRecord.HQRecord.getnLastClose();
                        minPrice = stockRecord.HQRecord.nLowPrice != 0 ? stockRecord.HQRecord.nLowPrice : stockRecord.HQRecord.getnLastClose();

                        // 计算绝对值最大的价格差
                        for (int i = 0; i < stockCount; i++) {
                            PbTrendRecord standard = stockTrendList.get(i);
                            if (standard.now != 0) {
                                maxPrice = Math.max(standard.now, maxPrice);
                                minPrice = Math.min(standard.now, minPrice);
                            }
                        }

                        if (maxPrice > 0) {
                            maxPrice -= stockRecord.HQRecord.getnLastClose();
                            if (maxPrice < 0) {
                                maxPrice = -maxPrice;
                            }
                        }

                        if (minPrice > 0) {
                            minPrice = stockRecord.HQRecord.getnLastClose() - minPrice;
                            if (minPrice < 0) {
                                minPrice = -minPrice;
                            }
                        }

                        priceDiff = Math.max(minPrice, maxPrice);
                        if (priceDiff == 0) {
                            int[] baseSteps = {10000, 1000, 100, 10, 1};
                            if (stockRecord.PriceDecimal >= 0 && stockRecord.PriceDecimal < baseSteps.length) {
                                priceDiff = baseSteps[stockRecord.PriceDecimal] * 4;
                            }
                        }

                        if (priceDiff < 2) {
                            priceDiff = 2;
                        }
                        if (priceDiff > 0) {
                            stockScale = (plotBottom - upperGridY) / (double) priceDiff;
                        }
                        stockHalfRange = priceDiff / 2;
                    }
                }
            }
        }

        /**
         * Entry point after data changes: recompute geometry and scales, then schedule onDraw.
         */
        public void refreshChart() {
            computeLayout();
            invalidate();
        }

        private void drawWithLog(Canvas canvas) {
            PbLog.i("ScreenDetailActivity", "Received push data1 drawNow");
            drawAll(canvas);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Geometry is recomputed here only when the bounds changed; data changes need
            // refreshChart instead.
            if (changed) {
                clientRect.set(left, top, right, bottom);
                PbLog.d(PbTrendLineView.TAG, "onLayout--->top = " + (clientRect.top) + ", bottom = " + (clientRect.bottom) + ", left = " + (clientRect.left) + ", right = " + (clientRect.right));
                computeLayout();
                // Repositions the switch button against the new plotRight and midGridY.
                if (showSwitchButton) {
                    positionSwitchButton(plotRight, midGridY);
                }
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            drawWithLog(canvas);
        }

        /**
         * The draw order sets the layering: grid, then price curve and overlay, then volume bars,
         * then the hold line for the listed market groups, and the crosshair last so it is on top.
         * Nothing is drawn until setStockData has provided a contract.
         */
        public void drawAll(Canvas canvas) {
            if (optionStock == null)
                return;

            //背景
            drawGrid(canvas);
            //分时线
            drawPriceCurve(canvas);
            //量柱
            drawVolume(canvas);

            // The hold line is drawn only for contracts that pass one of these PbDataTools market
            // or group checks.
            if (PbDataTools.isOptionTypeA(optionStock.MarketID) || PbDataTools.isGroup100To102(optionStock.MarketID, optionStock.GroupFlag) || PbDataTools.isMarket3000Group100(optionStock.MarketID, optionStock.GroupFlag)
                    || PbDataTools.isGroup204(optionStock.MarketID, optionStock.GroupFlag)) {
                // 仓位图
                drawPositionCurve(canvas);
            }

            //十字线+信息框
            drawCrosshair(canvas);
        }

        protected void drawCrosshair(Canvas canvas) {
            // Drawn only while the popup is showing, so dismissing the popup and invalidating also
            // hides the crosshair.
            if (trendList.size() > 0 && popupShowing) {

                // Uses the same X formula as the volume bars; for example, index 118 with xStep
                // 2.49 and plotLeft 6 gives 300.
                int baseX = (int) (plotLeft + 1 + xStep * selectedIndex);

                // 绘制十字线
                linePaint.setAntiAlias(true);
                linePaint.setStyle(Style.STROKE);
                linePaint.setColor(getResources().getColor(R.color.pb_color1));
                linePaint.setStrokeWidth(1f);

                // The vertical line is drawn in the price pane and again in the volume pane,
                // skipping the time-label band between them.
                Path crossPath = new Path();
                // 竖线
                crossPath.moveTo(baseX, plotTop);
                crossPath.lineTo(baseX, plotBottom);
                canvas.drawPath(crossPath, linePaint);
                crossPath.moveTo(baseX, midGridY);
                crossPath.lineTo(baseX, chartBottom);
                canvas.drawPath(crossPath, linePaint);


                // 横线
                int y = crossY;
                crossPath.moveTo(plotLeft, y);
                crossPath.lineTo(plotRight, y);
                canvas.drawPath(crossPath, linePaint);

                //绘制价格、涨跌幅和时间标签
                paint.setStyle(Style.FILL_AND_STROKE);
                paint.setTextSize(labelTextSize);
                paint.setTextAlign(Paint.Align.CENTER);
                String crossPrice = "----";
                int rectW;
                if (fiveDayMode) {
                    // 左侧为价格
                    if (selectedRecord != null) {
                        crossPrice = PbViewTools.formatPrice(selectedRecord.now, optionStock.HQRecord.nLastPrice, optionStock.PriceDecimal, optionStock.PriceRate);
                    }

                    // The price box sits on the left edge, vertically centred on the crosshair,
                    // and is pushed back inside the pane when it would cross plotTop or
                    // plotBottom. For example, y 10 with a 30 px box would start at -5, so it is
                    // moved to start at plotTop.
                    rectW = (int) paint.measureText(crossPrice) + 10;
                    int rectH = textHeight + 10;
                    RectF rectF = new RectF();
                    rectF.set(plotLeft, y - rectH / 2, (rectW + plotLeft), (rectH / 2 + y));
                    if (y - rectH / 2 < plotTop) {
                        rectF.offsetTo(plotLeft, plotTop);
                    } else if ((rectH / 2 + y) > plotBottom) {
                        rectF.offsetTo(plotLeft, (plotBottom - rectH));
                    }

                    paint.setColor(rectColor);
                    canvas.drawRect(rectF, paint);
                    paint.setColor(labelTextColor);
                    PbViewTools.drawText(canvas, crossPrice, (int) rectF.left, (int) rectF.right, (int) rectF.top, (int) rectF.bottom, paint);

                    // 右侧为百分比
                    int percent = (int) (halfRange * (upperGridY - crossY) / gridStep);
                    String crossPercent = PbViewTools.formatChangeRate(percent, preClose, optionStock.HQRecord.getnLastPrice(), true, true);

                    rectW = (int) paint.measureText(crossPercent) + 10;
                    rectF.set((plotRight - rectW), (y - rectH / 2), plotRight, (rectH / 2 + y));

                    if (y - rectH / 2 < plotTop) {
                        rectF.offsetTo((plotRight - rectW), plotTop);
                    } else if (y - rectH / 2 > plotBottom) {
                        rectF.offsetTo((plotRight - rectW), (plotBottom - rectH));
                    }

                    paint.setColor(rectColor);
                    canvas.drawRect(rectF, paint);
                    paint.setColor(labelTextColor);
                    PbViewTools.drawText(canvas, crossPercent, (int) rectF.left, (int) rectF.right, (int) rectF.top, (int) rectF.bottom, paint);

                    // 底部为时间
                    String showText = "0101 00:23";
                    // The fixed sample text sets the time box's width, so the box does not change
                    // size from minute to minute.
                    rectW = (int) paint.measureText(showText) + 10;
                    // The time box sits in the band between the price and volume panes and is kept
                    // inside the plot horizontally.
                    rectF.set((baseX - rectW / 2), (plotBottom + 1), (rectW / 2 + baseX), (midGridY - 1));

                    if (baseX - rectW < plotLeft) {
                        rectF.offsetTo(plotLeft, (plotBottom + 1));
                    } else if (baseX + rectW > plotRight) {
                        rectF.offsetTo(plotRight - rectW, (plotBottom + 1));
                    }

                    paint.setColor(rectColor);
                    canvas.drawRect(rectF, paint);

                    // The label shows the last four characters of the formatted date, followed by
                    // the time.
                    String date = PbSTD.getDateSringyyyymmdd(fiveDayFlatList.get(selectedIndex).date);
                    String monthDay = date;
                    if (monthDay.length() >= 4) {
                        monthDay = monthDay.substring(monthDay.length() - 4, monthDay.length());
                    }
                    String time = PbSTD.getTimeSringhhmm(fiveDayFlatList.get(selectedIndex).time);
                    paint.setColor(Color.WHITE);
                    PbViewTools.drawText(canvas, monthDay + " " + time, (int) rectF.left, (int) rectF.right, (int) rectF.top, (int) rectF.bottom, paint);
                } else {
                    // 左侧为价格
                    if (selectedRecord != null) {
                        crossPrice = PbViewTools.formatPrice(selectedRecord.now, optionStock.HQRecord.nLastPrice, optionStock.PriceDecimal, optionStock.PriceRate);
                    }

                    rectW = (int) paint.measureText(crossPrice) + 10;
                    int rectH = textHeight + 10;
                    RectF rectF = new RectF();
                    rectF.set(plotLeft, (y - rectH / 2), (rectW + plotLeft), (rectH / 2 + y));
                    if (y - rectH / 2 < plotTop) {
                        rectF.offsetTo(plotLeft, plotTop);
                    } else if ((rectH / 2 + y) > plotBottom) {
                        rectF.offsetTo(plotLeft, (plotBottom - rectH));
                    }

                    paint.setColor(rectColor);
                    canvas.drawRect(rectF, paint);
                    paint.setColor(labelTextColor);
                    PbViewTools.drawText(canvas, crossPrice, (int) rectF.left, (int) rectF.right, (int) rectF.top, (int) rectF.bottom, paint);

                    // 右侧为百分比
                    int percent = (int) (halfRange * (upperGridY - crossY) / gridStep);
                    String crossPercent = PbViewTools.formatChangeRate(percent, preClose, optionStock.HQRecord.getnLastPrice(), true, true);

                    rectW = (int) paint.measureText(crossPercent) + 10;
                    rectF.set((plotRight - rectW), (y - rectH / 2), plotRight, (rectH / 2 + y));

                    if (y - rectH / 2 < plotTop) {
                        rectF.offsetTo((plotRight - rectW), plotTop);
                    } else if ((rectH / 2 + y) > plotBottom) {
                        rectF.offsetTo((plotRight - rectW), (plotBottom - rectH));
                    }

                    paint.setColor(rectColor);
                    canvas.drawRect(rectF, paint);
                    paint.setColor(labelTextColor);
                    PbViewTools.drawText(canvas, crossPercent, (int) rectF.left, (int) rectF.right, (int) rectF.top, (int) rectF.bottom, paint);

                    //底部为时间
                    String showText = "0101 00:23";
                    rectW = (int) paint.measureText(showText) + 10;
                    rectF.set((baseX - rectW / 2), (plotBottom + 1), (rectW / 2 + baseX), (midGridY - 1));

                    if ((baseX + rectW / 2) > plotRight) {
                        rectF.offsetTo((plotRight - rectW), (plotBottom + 1));
                    } else if (baseX - rectW / 2 < plotLeft) {
                        rectF.offsetTo(plotLeft, (plotBottom + 1));
                    }

                    paint.setColor(rectColor);
                    canvas.drawRect(rectF, paint);
                    String date = PbSTD.getDateSringyyyymmdd(trendList.get(selectedIndex).date);
                    String monthDay = date;
                    if (monthDay.length() >= 4) {
                        monthDay = monthDay.substring(monthDay.length() - 4, monthDay.length());
                    }
                    String time = PbSTD.getTimeSringhhmm(trendList.get(selectedIndex).time);
                    paint.setColor(labelTextColor);
                    PbViewTools.drawText(canvas, monthDay + " " + time, (int) rectF.left, (int) rectF.right, (int) rectF.top, (int) rectF.bottom, paint);
                }
            }
        }

        /**
         * xStep is pixels per minute slot; priceScale and stockScale are pixels per price unit for
         * the option and overlay lines. computeLayout sets all three.
         */
        private double xStep;
        private double priceScale;
        private double stockScale;


        // 绘制背景框线
        protected void drawGrid(Canvas canvas) {
            // 外框线

            paint.setAntiAlias(true);
            paint.setColor(PbColorConstants.GRID_LINE_COLOR);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setPathEffect(null);
            paint.setShader(null);

            // Draws solid lines at plotTop, plotBottom and midGridY, plus one two steps below
            // midGridY at the volume pane's bottom. The side borders are drawn only when the right
            // panel is shown.
            int gridY = upperGridY;
            // 上矩形顶，底线和外框线
            canvas.drawLine(plotLeft, plotTop, plotRight, plotTop, paint);
            canvas.drawLine(plotLeft, plotBottom, plotRight, plotBottom, paint);
            if (showRightPanel) {
                canvas.drawLine(plotRight, plotTop, plotRight, plotBottom, paint);
                canvas.drawLine(plotLeft, plotTop, plotLeft, plotBottom, paint);
            }

            // 下矩形顶，底线和外框线
            paint.setColor(PbColorConstants.GRID_LINE_COLOR);
            canvas.drawLine(plotLeft, midGridY, plotRight, midGridY, paint);
            // Two steps below midGridY, which matches chartBottom up to rounding.
            gridY = (int) (midGridY + gridStep);
            gridY = (int) (gridY + gridStep);
            canvas.drawLine(plotLeft, gridY, plotRight, gridY, paint);
            if (showRightPanel) {
                canvas.drawLine(plotRight, midGridY, plotRight, chartBottom, paint);
                canvas.drawLine(plotLeft, midGridY, plotLeft, chartBottom, paint);
            }

        }

        /**
         * 绘制分时线
         */
        protected void drawPriceCurve(Canvas canvas) {
            if (optionStock == null) {
                PbLog.e(TAG, "mOptionData == null");
                return;
            }

            paint.setStyle(Style.FILL_AND_STROKE);

            // Time-axis labels come first. In five-day mode, each day slot gets a date label at
            // its left edge in slot 4 - day, so fiveDayTrends index 0 is rightmost. A non-null
            // empty day takes its label from trendDates instead.
            if (fiveDayMode) {
                int k = fiveDayTrends.size();
                float startPosition = plotLeft;
                for (int day = 0; day < k; day++) {
                    ArrayList<PbTrendRecord> oneDayTrends = fiveDayTrends.get(day);

                    paint.setTextSize(labelTextSize);
                    paint.setColor(Color.GRAY);
                    paint.setStrokeWidth(1);
                    paint.setTextAlign(Paint.Align.CENTER);

                    float xStart = 0;

                    String showText = "";
                    float w = 0;

                    // Uses the date of the day's last record without its first four characters;
                    // for example, an eight-character value keeps its last four.
                    if (oneDayTrends != null && oneDayTrends.size() > 0) {
                        showText = PbSTD.IntToString(oneDayTrends.get(oneDayTrends.size() - 1).date);
                        if (showText.length() > 4) {
                            showText = showText.substring(4);
                        }
                        w = paint.measureText(showText);
                        xStart = plotLeft + (float) (totalMinutes * xStep) * (4 - day);
                        float padding = 2;
                        xStart += padding;
                        PbViewTools.drawText(canvas, showText, (int) xStart, (int) (xStart + w), plotBottom, Gravity.NO_GRAVITY, paint);
                    } else if (oneDayTrends != null && trendDates != null && day < trendDates.size() - 1) {
                        showText = PbSTD.IntToString(trendDates.get(day));
                        if (showText.length() > 4) {
                            showText = showText.substring(4);
                        }
                        w = paint.measureText(showText);
                        xStart = plotLeft + (float) (totalMinutes * xStep) * (4 - day);
                        float padding = 2;
                        xStart += padding;
                        PbViewTools.drawText(canvas, showText, (int) xStart, (int) (xStart + w), plotBottom, Gravity.NO_GRAVITY, paint);
                    }
                }
            } else {
                // In single-day mode, each session's start label follows the previous end label,
                // and each end label is right-aligned at its session's right edge.
                if (totalMinutes > 1) {
                    //分时图的开始时间和结束时间的显示
                    int fields = optionStock.TradeFields;

                    float xStart = plotLeft;
                    for (int i = 0; i < fields; i++) {
                        paint.setTextSize(labelTextSize);
                        paint.setColor(Color.GRAY);
                        paint.setStrokeWidth(1);
                        paint.setTextAlign(Paint.Align.CENTER);

                        String showText = PbSTD.getTimeSringhhmm(optionStock.Start[i]);
                        int value = PbSTD.getMinutes(optionStock.Start[i], optionStock.End[i]);
                        float w = paint.measureText(showText);
                        if (i == 0) {
                            xStart += paint.measureText("/");
                        } else {
                            xStart += (paint.measureText("/") + w);
                        }
                        PbViewTools.drawText(canvas, showText, (int) xStart, (int) (xStart + w), plotBottom, Gravity.NO_GRAVITY, paint);

                        showText = PbSTD.getTimeSringhhmm(optionStock.End[i]);
                        if (i != fields - 1)
                            showText += "/";
                        w = paint.measureText(showText);
                        // Advances by the session's width less the end label's width and 1 px, so
                        // the end text finishes at the session boundary. For example, 120 minutes
                        // at 2.49 px is about 299 px.
                        xStart += (float) (value * xStep) - w - 1;
                        // 超过两个交易时段时只显示最后的结束时间
                        if (fields > 2) {
                            if (i == fields - 1) {
                                PbViewTools.drawText(canvas, showText, (int) (xStart), (int) (xStart + w), plotBottom, Gravity.NO_GRAVITY, paint);
                            }
                        } else {
                            PbViewTools.drawText(canvas, showText, (int) (xStart), (int) (xStart + w), plotBottom, Gravity.NO_GRAVITY, paint);
                        }
                    }

                    // 只有一个交易时段时，额外显示两个中间时间
                    if (fields == 1) {
                        xStart = plotLeft;
                        // timeSpan is assigned later in this method, where the session dividers
                        // are drawn. These two labels therefore use the value from the previous
                        // draw, and are left out on a first draw while it is still 0.
                        if (timeSpan > 0) {
                            for (int i = 1; i <= 2; i++) {
                                paint.setTextSize(labelTextSize);
                                paint.setColor(Color.GRAY);
                                paint.setStrokeWidth(1);
                                paint.setTextAlign(Paint.Align.CENTER);

                                // Each label is centred at start plus timeSpan * i, the same
                                // places as the two extra dividers; for example, timeSpan 60 gives
                                // one and two hours after the start.
                                String showText = PbSTD.getTimeSringhhmm(PbSTD.getTimeWithAdd(optionStock.Start[0], timeSpan * i));
                                int value = timeSpan;

                                float w = paint.measureText(showText);
                                xStart += (float) (value * xStep) - 1;
                                PbViewTools.drawText(canvas, showText, (int) (xStart - w / 2), (int) (xStart + w / 2), plotBottom, Gravity.NO_GRAVITY, paint);
                            }
                        }
                    }

                }
            }

            // 绘制价格折线
            dataCount = trendList.size();
            // With no single-day records, nothing further is drawn in either mode, including the
            // five-day curve.
            if (dataCount <= 0) {
                PbLog.e(TAG, "mDataNum <= 0");
                return;
            }

            if (fiveDayMode) {
                int k = fiveDayTrends.size();
                if (k > 0) {
                    int count = fiveDayFlatList.size();
                    // With fewer than five days, the curve starts 5 - k day slots in from the
                    // left; for example, three days start two slots in.
                    double xStart = plotLeft + (5 - k) * (xStep * totalMinutes);

                    double baseX = xStart;
                    double baseY = 0;
                    PbTrendRecord standard = null;

                    // 连接数据的折线
                    Path path = new Path();
                    // 填充区域
                    Path pathFill = new Path();
                    int preClose = PbTrendLineView.this.preClose;
                    for (int i = 0; i < count; i++) {
                        standard = fiveDayFlatList.get(i);
                        if (standard != null) {
                            // In five-day mode a minute with no price drops to plotBottom, unlike
                            // single-day mode, which holds the last price.
                            if (standard.now == 0) {
                                baseY = plotBottom;
                            } else {
                                baseY = upperGridY - (standard.now - preClose) * priceScale;
                            }

                            // The fill path starts at the bottom, follows the curve, and is closed
                            // back down to plotBottom after the loop.
                            if (i == 0) {
                                path.moveTo((float) baseX, (float) baseY);
                                pathFill.moveTo((float) baseX, (float) plotBottom);
                            } else {
                                baseX += xStep;
                                path.lineTo((float) baseX, (float) baseY);
                                pathFill.lineTo((float) baseX, (float) baseY);
                            }
                        }
                    }
                    // 闭合区域
                    pathFill.lineTo((float) baseX, (float) plotBottom);

                    // 画价格分时图
                    linePaint.setAntiAlias(true);
                    linePaint.setPathEffect(null);
                    linePaint.setStyle(Style.STROKE);
                    linePaint.setStrokeWidth(2.5f);
                    linePaint.setColor(PbColorConstants.TREND_LINE_COLOR);
                    canvas.drawPath(path, linePaint);

                    // 填充区域
                    linePaint.setAntiAlias(true);
                    linePaint.setPathEffect(null);
                    linePaint.setStyle(Style.FILL);
                    linePaint.setStrokeWidth(2.5f);
                    linePaint.setColor(PbColorConstants.TREND_FILL_COLOR);
                    canvas.drawPath(pathFill, linePaint);
                }
            } else {
                PbTrendRecord standard = null;
                double baseX = plotLeft;

                double baseY = 0;
                // 连接数据的折线
                Path path = new Path();

                // 填充区域
                Path pathFill = new Path();
                int preClose = PbTrendLineView.this.preClose;
                int price = preClose;
                int lastPrice = price;
                for (int i = 0; i < dataCount; i++) {
                    standard = trendList.get(i);
                    if (standard != null) {
                        // A zero price repeats the last nonzero price, starting from the baseline,
                        // so gaps show as flat segments.
                        if (standard.now != 0) {
                            lastPrice = standard.now;
                        }
                        price = lastPrice;
                        // For example, price 1080, baseline 1000, priceScale 2.4 and upperGridY
                        // 196 give Y 4.
                        baseY = upperGridY - (price - preClose) * priceScale;

                        if (i == 0) {
                            path.moveTo((float) baseX, (float) baseY);
                            pathFill.moveTo(plotLeft, (float) plotBottom);
                        } else {
                            baseX += xStep;
                            path.lineTo((float) baseX, (float) baseY);
                            pathFill.lineTo((float) baseX, (float) baseY);
                        }
                    }
                }

                pathFill.lineTo((float) baseX, (float) plotBottom);

                // 画价格分时图
                linePaint.setAntiAlias(true);
                linePaint.setPathEffect(null);
                linePaint.setStyle(Style.STROKE);
                linePaint.setStrokeWidth(4.5f);
                linePaint.setColor(PbColorConstants.TREND_LINE_COLOR);
                canvas.drawPath(path, linePaint);

                // 填充区域
                linePaint.setAntiAlias(true);
                linePaint.setPathEffect(null);
                linePaint.setStyle(Style.FILL);
                linePaint.setStrokeWidth(2.5f);
                linePaint.setColor(PbColorConstants.TREND_FILL_COLOR);
                canvas.drawPath(pathFill, linePaint);

                if (showSwitchButton && dataCount != 0) {
                }
            }
            // 绘制正股叠加折线
            if (showStockOverlay && stockTrendList.size() > 0) {
                stockCount = stockTrendList.size();
                // An empty stock overlay skips only this block. An unset stock record returns
                // here, and the dashed grid, session dividers, average line and axis labels below
                // are then skipped for that frame.
                if (stockCount <= 0) {
                    PbLog.e(TAG, "mStockDataNum <= 0");
                    return;
                }

                if (stockRecord == null)
                    return;

                // 画直线
                linePaint.setAntiAlias(true);
                linePaint.setPathEffect(null);
                linePaint.setStyle(Style.STROKE);
                linePaint.setStrokeWidth(2);
                linePaint.setColor(Color.LTGRAY);

                double baseX = plotLeft;
                double baseY = 0;

                // 连接数据的折线
                Path path = new Path();

                // The overlay is measured from stockRecord's last close using stockScale, so its
                // baseline also sits at upperGridY. Zero prices repeat the last price.
                int preClose = stockRecord.HQRecord.getnLastClose();
                int price = preClose;
                for (int i = 0; i < stockCount; i++) {
                    PbTrendRecord standard = stockTrendList.get(i);
                    if (standard != null) {
                        if (standard.now != 0) {
                            price = standard.now;
                        }
                        baseY = upperGridY - (price - preClose) * stockScale;
                        if (i == 0) {
                            path.moveTo((float) baseX, (float) baseY);
                        } else {
                            baseX += xStep;
                            path.lineTo((float) baseX, (float) baseY);
                        }
                    }
                }

                canvas.drawPath(path, linePaint);
            }

            // Dashed guides at the baseline and one grid step above and below it.
            paint.setColor(PbColorConstants.DASH_LINE_COLOR);
            paint.setStrokeWidth((float) 0.8);
            paint.setStyle(Style.STROKE);
            Path path = new Path();

            path.moveTo(plotLeft, upperGridY);
            path.lineTo(plotRight, upperGridY);
            /* 设置虚线 */
            PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
            // The same Path keeps its earlier segments, so each drawPath call below also redraws
            // the lines already added to it.
            paint.setPathEffect(effects);
            canvas.drawPath(path, paint);

            int lineY = (upperGridY - plotBottom) / 2 + plotBottom;
            path.moveTo(plotLeft, lineY);
            path.lineTo(plotRight, lineY);
            canvas.drawPath(path, paint);

            lineY = upperGridY + (plotTop - upperGridY) / 2;
            path.moveTo(plotLeft, lineY);
            path.lineTo(plotRight, lineY);
            canvas.drawPath(path, paint);

            // 画竖直分隔线
            if (!fiveDayMode) {
                // Single-day mode draws one divider in both panes between each pair of sessions,
                // at the summed width of the sessions before it.
                int count = optionStock.TradeFields;
                if (count <= 0) {
                    count = 1;
                }

                int offset = 0;
                int value;
                for (int j = 1; j < count; j++) {
                    value = PbSTD.getMinutes(optionStock.Start[j - 1], optionStock.End[j - 1]);
                    offset += (int) (value * xStep);
                    path.moveTo(plotLeft + offset, plotTop);
                    path.lineTo(plotLeft + offset, plotBottom);
                    canvas.drawPath(path, paint);
                    path.moveTo(plotLeft + offset, midGridY);
                    path.lineTo(plotLeft + offset, chartBottom);
                    canvas.drawPath(path, paint);
                }

                if (count == 1) {
                    // 只有一个交易时段时，平均分成三份并向下取整到30分钟，多画两条线
                    int step = PbSTD.getMinutes(optionStock.Start[0], optionStock.End[0]) / 3;
                    // For example, 240 minutes gives 80, trimmed by 80 % 30 = 20 to 60, so the
                    // dividers fall 60 and 120 minutes in. timeSpan keeps this step for the time
                    // labels.
                    if (step % 30 != 0) {
                        int decimal = step % 30;
                        step -= decimal;
                    }
                    timeSpan = step;
                    offset = 0;
                    for (int j = 0; j < 2; j++) {
                        offset += (int) (step * xStep);
                        path.moveTo(plotLeft + offset, plotTop);
                        path.lineTo(plotLeft + offset, plotBottom);
                        canvas.drawPath(path, paint);
                        path.moveTo(plotLeft + offset, midGridY);
                        path.lineTo(plotLeft + offset, chartBottom);
                        canvas.drawPath(path, paint);
                    }
                }

                dataCount = trendList.size();
                if (dataCount <= 0)
                    return;

                // 如果均线数值为0，则不绘制均线
                int validNum = 0;
                for (int i = 0; i < dataCount - 1; i++) {
                    if (trendList.get(i).average > 0) {
                        validNum = 1;
                        break;
                    }
                }

                if (validNum == 0)
                    return;


                linePaint.setAntiAlias(true);
                linePaint.setPathEffect(null);
                linePaint.setStyle(Style.STROKE);
                linePaint.setStrokeWidth(2);
                linePaint.setColor(PbColorConstants.AVERAGE_LINE_COLOR);

                double baseX = plotLeft;
                double baseY = 0;
                // 连接数据的折线
                Path averagePath = new Path();

                PbTrendRecord standard = null;
                // The average line uses nLastClear as its baseline rather than the preClose from
                // setStockData. Zero averages repeat the previous average.
                int preClose = optionStock.HQRecord.getnLastClear();
                int averagePrice = preClose;
                for (int i = 0; i < dataCount; i++) {
                    standard = trendList.get(i);
                    if (standard != null) {
                        if (standard.average != 0) {
                            averagePrice = standard.average;
                        }
                        baseY = upperGridY - (averagePrice - preClose) * priceScale;
                        if (i == 0) {
                            averagePath.moveTo((float) baseX, (float) baseY);
                        } else {
                            baseX += xStep;
                            averagePath.lineTo((float) baseX, (float) baseY);
                        }
                    }
                }

                canvas.drawPath(averagePath, linePaint);
            } else {
                // Five-day mode draws four dividers between the five day slots, each totalMinutes
                // slots wide.
                int offset = 0;
                int value;
                for (int j = 1; j < 5; j++) {
                    value = totalMinutes;
                    offset += (int) (value * xStep);
                    path.moveTo(plotLeft + offset, plotTop);
                    path.lineTo(plotLeft + offset, plotBottom);
                    canvas.drawPath(path, paint);
                    path.moveTo(plotLeft + offset, midGridY);
                    path.lineTo(plotLeft + offset, chartBottom);
                    canvas.drawPath(path, paint);
                }

                //绘制五日均价线
                int k = fiveDayTrends.size();
                if (k > 0) {
                    int count = fiveDayFlatList.size();

                    // 如果所有均线数值为0，则不绘制均线
                    int validNum = 0;
                    for (int i = 0; i < count; i++) {
                        if (fiveDayFlatList.get(i).average > 0) {
                            validNum = 1;
                            break;
                        }
                    }
                    if (validNum == 0)
                        return;

                    linePaint.setAntiAlias(true);
                    linePaint.setPathEffect(null);
                    linePaint.setStyle(Style.STROKE);
                    linePaint.setStrokeWidth(2);
                    linePaint.setColor(PbColorConstants.AVERAGE_LINE_COLOR);

                    double xStart = plotLeft;
                    double baseX = (5 - k) * (xStep * totalMinutes) + xStart;
                    double baseY = 0;
                    PbTrendRecord standard = null;

                    // 连接数据的折线
                    Path path1 = new Path();
                    int preClose = PbTrendLineView.this.preClose;
                    for (int i = 0; i < count; i++) {
                        standard = fiveDayFlatList.get(i);
                        if (standard != null) {
                            // Zero averages in five-day mode drop to plotBottom, as the five-day
                            // price curve does.
                            if (standard.average == 0) {
                                baseY = plotBottom;
                            } else {
                                baseY = upperGridY - (standard.average - preClose) * priceScale;
                            }

                            if (i == 0) {
                                path1.moveTo((float) baseX, (float) baseY);
                            } else {
                                baseX += xStep;
                                path1.lineTo((float) baseX, (float) baseY);
                            }
                        }
                    }

                    canvas.drawPath(path1, linePaint);
                }
            }

            paint.setTextSize(labelTextSize);
            paint.setAntiAlias(true);
            paint.setColor(PbColorConstants.LABEL_TEXT_COLOR);
            paint.setStyle(Style.FILL_AND_STROKE);
            paint.setPathEffect(null);
            paint.setShader(null);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setStrokeWidth(0.5f);
            //画左侧
            int startOffset = 2;
            // Left axis: the baseline price at upperGridY, and baseline plus or minus halfRange
            // and 2 * halfRange at one and two grid steps away. For example, baseline 1000 and
            // halfRange 40 give 920, 960, 1000, 1040 and 1080. The lowest label is lifted by
            // textHeight so it stays inside the pane.
            int yUpGridOffset = upperGridY;
            PbViewTools.drawPrice(canvas, plotLeft + startOffset, yUpGridOffset, preClose, 1, preClose, optionStock.PriceDecimal, optionStock.PriceRate, paint, false);
            yUpGridOffset = (int) (yUpGridOffset - gridStep);
            PbViewTools.drawPrice(canvas, plotLeft + startOffset, yUpGridOffset, preClose + halfRange, 1, preClose, optionStock.PriceDecimal, optionStock.PriceRate, paint, false);
            yUpGridOffset = (int) (yUpGridOffset - gridStep);
            PbViewTools.drawPrice(canvas, plotLeft + startOffset, yUpGridOffset, preClose + halfRange * 2, 1, preClose, optionStock.PriceDecimal, optionStock.PriceRate, paint, false);
            yUpGridOffset = (int) (upperGridY + gridStep);
            PbViewTools.drawPrice(canvas, plotLeft + startOffset, yUpGridOffset, preClose - halfRange, 1, preClose, optionStock.PriceDecimal, optionStock.PriceRate, paint, false);
            yUpGridOffset = (int) (upperGridY + (int) gridStep - textHeight + gridStep);
            PbViewTools.drawPrice(canvas, plotLeft + startOffset, yUpGridOffset, preClose - halfRange * 2, 1, preClose, optionStock.PriceDecimal, optionStock.PriceRate, paint, false);

            // 画右侧
            paint.setTextSize(labelTextSize);
            yUpGridOffset = upperGridY;
            // The right axis shows the same offsets as change rates against the baseline, at
            // matching heights.
            PbViewTools.drawRateLabel(canvas, plotRight - startOffset, yUpGridOffset, 0, 1, preClose, true, true, paint, false);
            yUpGridOffset = (int) (yUpGridOffset - gridStep);
            PbViewTools.drawRateLabel(canvas, plotRight - startOffset, yUpGridOffset, halfRange, 1, preClose, true, true, paint, false);
            yUpGridOffset = (int) (yUpGridOffset - gridStep);
            PbViewTools.drawRateLabel(canvas, plotRight - startOffset, yUpGridOffset, halfRange * 2, 1, preClose, true, true, paint, false);
            yUpGridOffset = (int) (yUpGridOffset - gridStep);
            yUpGridOffset = (int) (upperGridY - textHeight + (int) gridStep + gridStep);
            PbViewTools.drawRateLabel(canvas, plotRight - startOffset, yUpGridOffset, -halfRange * 2, 1, preClose, true, true, paint, false);
            yUpGridOffset = (int) (upperGridY + gridStep);
            PbViewTools.drawRateLabel(canvas, plotRight - startOffset, yUpGridOffset, -halfRange, 1, preClose, true, true, paint, false);

        }

        /**
         * 绘制成交量
         */
        protected void drawVolume(Canvas canvas) {
            // Uses dataCount from the last computeLayout or drawPriceCurve, so with no single-day
            // records nothing is drawn in either mode.
            if (dataCount <= 0 || optionStock == null) {
                PbLog.e(TAG, "mDataNum <= 0");
                return;
            }

            double baseY = 0;
            long maxVolume = 0;

            if (fiveDayMode) {
                int k = fiveDayTrends.size();
                for (int i = 0; i < k; i++) {
                    ArrayList<PbTrendRecord> oneDayTrends = fiveDayTrends.get(i);
                    if (oneDayTrends != null) {
                        for (int j = 0; j < oneDayTrends.size(); j++) {
                            PbTrendRecord standard = oneDayTrends.get(j);
                            if (standard != null) {
                                maxVolume = (long) Math.max(standard.volume, maxVolume);
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < dataCount; i++) {
                    PbTrendRecord standard = trendList.get(i);
                    if (standard != null) {
                        maxVolume = (long) Math.max(standard.volume, maxVolume);
                    }
                }
            }

            if (maxVolume > 0) {
                // Two grid steps of height correspond to the largest volume. For example,
                // maxVolume 500 and gridStep 95.83 give 0.383 px per unit, so a volume of 250
                // draws a 95.8 px bar. A zero maximum leaves the scale at 0 and every bar flat.
                baseY = (gridStep * 2) / maxVolume;
            }

            linePaint.setAntiAlias(true);
            linePaint.setStyle(Style.STROKE);
            linePaint.setPathEffect(null);
            if (fiveDayMode) {
                int k = fiveDayTrends.size();
                for (int day = 0; day < k; day++) {
                    // Day slot 4 - day, so index 0 is rightmost, as with the date labels. Bars
                    // start 1 px inside the slot edge.
                    double baseX = 1.0 + (plotLeft + xStep * totalMinutes * (4 - day));
                    ArrayList<PbTrendRecord> oneDayTrends = fiveDayTrends.get(day);
                    if (oneDayTrends != null) {
                        for (int i = 0; i < oneDayTrends.size(); i++) {
                            // The first bar of each day is compared with the contract's opening
                            // price, and later bars with the previous minute's price. Up, down and
                            // unchanged each get their own color.
                            if (i == 0) {
                                if (oneDayTrends.get(0).now > optionStock.HQRecord.nOpenPrice) {
                                    linePaint.setStrokeWidth(2);
                                    linePaint.setColor(PbColorConstants.VOLUME_UP_COLOR);
                                } else if (oneDayTrends.get(0).now < optionStock.HQRecord.nOpenPrice) {
                                    linePaint.setStrokeWidth(2);
                                    linePaint.setColor(PbColorConstants.VOLUME_DOWN_COLOR);
                                } else {
                                    linePaint.setStrokeWidth(2);
                                    linePaint.setColor(PbColorConstants.TREND_LINE_COLOR);
                                }
                            } else {
                                if (oneDayTrends.get(i).now > oneDayTrends.get(i - 1).now) {
                                    linePaint.setStrokeWidth(2);
                                    linePaint.setColor(PbColorConstants.VOLUME_UP_COLOR);
                                } else if (oneDayTrends.get(i).now < oneDayTrends.get(i - 1).now) {
                                    linePaint.setStrokeWidth(2);
                                    linePaint.setColor(PbColorConstants.VOLUME_DOWN_COLOR);
                                } else {
                                    linePaint.setStrokeWidth(2);
                                    linePaint.setColor(PbColorConstants.TREND_LINE_COLOR);
                                }
                            }

                            float startX = (float) (baseX);
                            PbTrendRecord standard = oneDayTrends.get(i);
                            if (standard != null) {
                                float startY = (float) (chartBottom - 1 - standard.volume * baseY);
                                if (startY < midGridY) {
                                    startY = midGridY;
                                }
                                // Bars taller than the pane are clamped to midGridY. A zero volume
                                // gives a top of chartBottom - 1, which draws a zero-length line.
                                if (startY >= midGridY && startY < chartBottom) {
                                    canvas.drawLine(startX, startY, startX, chartBottom - 1, linePaint);
                                }
                                baseX += xStep;
                            }
                        }
                    }
                }
            } else {
                double xStart = plotLeft + 1;
                double baseX = xStart;
                for (int i = 0; i < dataCount; i++) {

                    if (i == 0) {
                        if (trendList.get(0).now > optionStock.HQRecord.nOpenPrice) {
                            linePaint.setStrokeWidth(2);
                            linePaint.setColor(PbColorConstants.VOLUME_UP_COLOR);
                        } else if (trendList.get(0).now < optionStock.HQRecord.nOpenPrice) {
                            linePaint.setStrokeWidth(2);
                            linePaint.setColor(PbColorConstants.VOLUME_DOWN_COLOR);
                        } else {
                            linePaint.setStrokeWidth(2);
                            linePaint.setColor(PbColorConstants.TREND_LINE_COLOR);
                        }
                    } else {
                        if (trendList.get(i).now > trendList.get(i - 1).now) {
                            linePaint.setStrokeWidth(2);
                            linePaint.setColor(PbColorConstants.VOLUME_UP_COLOR);
                        } else if (trendList.get(i).now < trendList.get(i - 1).now) {
                            linePaint.setStrokeWidth(2);
                            linePaint.setColor(PbColorConstants.VOLUME_DOWN_COLOR);
                        } else {
                            linePaint.setStrokeWidth(2);
                            linePaint.setColor(PbColorConstants.TREND_LINE_COLOR);
                        }
                    }

                    float startX = (float) (baseX);
                    PbTrendRecord standard = trendList.get(i);
                    if (standard != null) {
                        float startY = (float) (chartBottom - 1 - standard.volume * baseY);
                        if (startY < midGridY) {
                            startY = midGridY;
                        }
                        if (startY >= midGridY && startY < chartBottom) {
                            canvas.drawLine(startX, startY, startX, chartBottom - 1, linePaint);
                        }
                        baseX += xStep;
                    }
                }
            }

            paint.setStyle(Style.FILL_AND_STROKE);
            paint.setColor(PbColorConstants.LABEL_TEXT_COLOR);
            paint.setTextSize(labelTextSize);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setAntiAlias(true);
            paint.setPathEffect(null);
            paint.setShader(null);
            paint.setStrokeWidth(0.5f);
            int offset = 2;
            int width;
            String volumeStr;
            // Axis labels: the largest volume at the top of the volume pane, and 0 near its
            // bottom.
            volumeStr = PbViewTools.formatVolume(maxVolume, optionStock.MarketID, optionStock.VolUnit, 6, false, false);
            width = (int) paint.measureText(volumeStr);
            PbViewTools.drawText(canvas, volumeStr, plotLeft + offset, width + plotLeft + offset + offset, midGridY, Gravity.NO_GRAVITY, paint);
            width = (int) paint.measureText("0");
            PbViewTools.drawText(canvas, "0", plotLeft + offset, width + plotLeft + offset + offset, chartBottom - textHeight, Gravity.NO_GRAVITY, paint);
        }

        /**
         * 绘制持仓线
         */
        protected void drawPositionCurve(Canvas canvas) {
            // The hold line fills the upper half of the volume pane: the smallest positive ccl
            // maps to chartBottom - gridStep, and the largest to midGridY.
            if (dataCount <= 0 || optionStock == null) {
                PbLog.e(TAG, "mDataNum <= 0");
                return;
            }
            double baseY = 0;
            long maxHold = 0;
            long minHold = 0;
            if (fiveDayMode) {
                int k = fiveDayTrends.size();
                for (int i = 0; i < k; i++) {
                    ArrayList<PbTrendRecord> oneDayTrends = fiveDayTrends.get(i);
                    if (oneDayTrends != null) {
                        for (int j = 0; j < oneDayTrends.size(); j++) {
                            PbTrendRecord standard = oneDayTrends.get(j);
                            if (standard != null) {
                                maxHold = (long) Math.max(standard.ccl, maxHold);
                                // minHold tracks only positive values, so zero entries do not pull
                                // the minimum down.
                                if (standard.ccl > 0) {
                                    if (minHold > 0) {
                                        minHold = (long) Math.min(standard.ccl, minHold);
                                    } else {
                                        minHold = (long) standard.ccl;
                                    }
                                }
                            }
                        }
                    }
                }


                // A flat or empty range is widened by 100 so the division below never sees zero.
                // For example, all values at 1000 give a range of 1000 to 1100, which puts the
                // line at the bottom of its band.
                if (maxHold <= minHold) {
                    maxHold = minHold + 100;
                }
                // For example, minHold 1000 and maxHold 1200 with gridStep 95.83 give 0.479 px per
                // unit, so 1100 plots 47.9 px above chartBottom - gridStep.
                if (maxHold > 0) {
                    baseY = (gridStep) / (maxHold - minHold);
                }

                linePaint.setAntiAlias(true);
                linePaint.setStyle(Style.STROKE);
                linePaint.setPathEffect(null);
                linePaint.setStrokeWidth(2);
                linePaint.setColor(PbColorConstants.HOLD_LINE_COLOR);

                // Starts 5 - k day slots in, like the five-day price curve, and advances one xStep
                // per flattened record.
                double baseX = plotLeft + xStep * totalMinutes * (5 - k) + 1.0;

                // 数据距离绘图区的顶部的位置
                float startY;
                // 连接数据的折线
                Path path = new Path();
                double hold = 0;
                for (int i = 0; i < fiveDayFlatList.size(); i++) {
                    PbTrendRecord standard = fiveDayFlatList.get(i);
                    if (standard != null) {
                        // A zero ccl repeats the last positive value. Before any positive value,
                        // the point sits at the bottom of the band.
                        if (standard.ccl > 0) {
                            hold = standard.ccl;
                        }

                        startY = (float) (chartBottom - gridStep);
                        if (hold > 0) {
                            startY = (float) (chartBottom - gridStep - (hold - minHold) * baseY);
                        }
                        if (i == 0) {
                            path.moveTo((float) baseX, startY);
                        } else {
                            path.lineTo((float) baseX, startY);
                        }
                        baseX += xStep;
                    }
                }

                canvas.drawPath(path, linePaint);
            } else {
                for (int i = 0; i < dataCount; i++) {
                    PbTrendRecord standard = trendList.get(i);
                    if (standard != null) {
                        maxHold = (long) Math.max(standard.ccl, maxHold);
                        if (standard.ccl > 0) {
                            if (minHold > 0) {
                                minHold = (long) Math.min(standard.ccl, minHold);
                            } else {
                                minHold = (long) standard.ccl;
                            }
                        }
                    }
                }

                if (maxHold <= minHold) {
                    maxHold = minHold + 100;
                }
                if (maxHold > 0) {
                    baseY = (gridStep) / (maxHold - minHold);
                }


                linePaint.setAntiAlias(true);
                linePaint.setStyle(Style.STROKE);
                linePaint.setPathEffect(null);
                linePaint.setStrokeWidth(2);
                linePaint.setColor(PbColorConstants.HOLD_LINE_COLOR);

                double xStart = plotLeft + 1;
                double baseX = xStart;

                // 数据距离绘图区的顶部的位置
                float startY;
                // 连接数据的折线
                Path path = new Path();
                double hold = 0;
                for (int i = 0; i < dataCount; i++) {
                    PbTrendRecord standard = trendList.get(i);
                    if (standard != null) {
                        if (standard.ccl > 0) {
                            hold = standard.ccl;
                        }

                        startY = (float) (chartBottom - gridStep);
                        if (hold > 0) {
                            startY = (float) (chartBottom - gridStep - (hold - minHold) * baseY);
                        }
                        if (i == 0) {
                            path.moveTo((float) baseX, startY);
                        } else {
                            path.lineTo((float) baseX, startY);
                        }
                        baseX += xStep;
                    }
                }

                canvas.drawPath(path, linePaint);
            }
        }


        /**
         * 处理长按预览
         */
        public void onTouchSelect(MotionEvent event) {
            // Long-press handler. It picks the popup's side, and when X is strictly inside the
            // plot it selects the minute and snaps crossY to that record's price before showing
            // the popup. Outside the plot it dismisses only on ACTION_UP.
            int touchX = (int) event.getX();
            int touchY = (int) event.getY();
            crossY = touchY;
            setPopPosition(touchX);
            if (touchX > plotLeft && touchX < plotRight) {
                updateSelectIndex(touchX);

                if (fiveDayMode) {
                    if (fiveDayFlatList != null && selectedIndex >= 0 && selectedIndex < fiveDayFlatList.size()) {
                        PbTrendRecord standard = fiveDayFlatList.get(selectedIndex);
                        if (standard != null) {
                            // The snap uses nLastClear as its baseline, and a zero price is drawn
                            // at the baseline itself.
                            int tempPrice = optionStock.HQRecord.getnLastClear();
                            int curPrice = standard.now == 0 ? tempPrice : standard.now;
                            int cursor = (int) (upperGridY - (curPrice - tempPrice) * priceScale);
                            crossY = cursor;
                        }
                    }
                } else {
                    if (trendList != null && selectedIndex >= 0 && selectedIndex < trendList.size()) {
                        PbTrendRecord standard = trendList.get(selectedIndex);
                        if (standard != null) {
                            int tempPrice = optionStock.HQRecord.getnLastClear();
                            int curPrice = standard.now == 0 ? tempPrice : standard.now;
                            int cursor = (int) (upperGridY - (curPrice - tempPrice) * priceScale);
                            crossY = cursor;
                        }
                    }
                }

                showPopup();
                invalidate();
            } else {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismissPopup(false);
                    invalidate();
                }
            }
        }

        /**
         * 处理手指触控滑动
         */
        public void onTouchDrag(MotionEvent event) {
            // Handles only ACTION_MOVE. Its X bounds are leftEdge and rightEdge, wider than the
            // plot, so a drag just past plotLeft still selects a minute; an X beyond them
            // dismisses the popup.
            int touchX = (int) event.getX();
            int touchY = (int) event.getY();
            crossY = touchY;
            // With no single-day records there is nothing to select, in either mode.
            if (trendList == null || trendList.size() == 0) {
                return;
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                setPopPosition(touchX);
                if (touchX > leftEdge && touchX < rightEdge) {
                    updateSelectIndex(touchX);

                    if (fiveDayMode) {
                        if (fiveDayFlatList != null && selectedIndex >= 0 && selectedIndex < fiveDayFlatList.size()) {
                            PbTrendRecord standard = fiveDayFlatList.get(selectedIndex);
                            if (standard != null) {
                                int tempPrice = optionStock.HQRecord.getnLastClear();
                                int curPrice = standard.now == 0 ? tempPrice : standard.now;
                                int cursor = (int) (upperGridY - (curPrice - tempPrice) * priceScale);
                                crossY = cursor;
                            }
                        }
                    } else {
                        if (trendList != null && selectedIndex >= 0 && selectedIndex < trendList.size()) {
                            PbTrendRecord standard = trendList.get(selectedIndex);
                            if (standard != null) {
                                int tempPrice = optionStock.HQRecord.getnLastClear();
                                int curPrice = standard.now == 0 ? tempPrice : standard.now;
                                int cursor = (int) (upperGridY - (curPrice - tempPrice) * priceScale);
                                crossY = cursor;
                            }
                        }
                    }

                    showPopup();
                    invalidate();
                } else {
                    dismissPopup(false);
                    invalidate();
                }
            }
        }

        // 处理分时线点击抬起
        public void onTouchLine(MotionEvent event) {
            PbLog.d(PbTrendLineView.TAG, "------------------onTouchLine------------------" + event.getAction());
            int touchX = (int) event.getX();
            int touchY = (int) event.getY();
            touchY -= touchOffsetY;
            // On ACTION_UP the popup is dismissed wherever the finger lifts: inside either pane
            // only if it is showing, and elsewhere unconditionally. Each case redraws so the
            // crosshair disappears.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (touchX > plotLeft && touchX < plotRight && touchY > plotTop && touchY < plotBottom) {
                    if (popupShowing) {
                        dismissPopup(false);
                    }
                    invalidate();
                } else if (touchX > plotLeft && touchX < plotRight && touchY > midGridY && touchY < chartBottom) {
                    if (popupShowing) {
                        dismissPopup(false);
                    }
                    invalidate();
                } else {
                    dismissPopup(false);
                    invalidate();
                }
            }
        }

        /**
         * 获取分割线的Y坐标
         */
        public int getLineTop() {
            // Half a text line above plotTop.
            return plotTop - (textHeight / 2);
        }

        private void setPopPosition(int touchX) {
            // The popup goes on the half opposite the finger. A touch at or left of the centre
            // gives side 2 (right-aligned); otherwise side 1.
            if (touchX <= clientRect.centerX()) {
                popupSide = 2;
            } else {
                popupSide = 1;
            }
        }

        public int getClientHalfWidth() {
            return (clientRect.right - clientRect.left) / 2;
        }
    }

}
