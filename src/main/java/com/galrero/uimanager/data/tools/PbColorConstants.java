/*
 * Holds fixed ARGB colours for quote texts, charts and indicator lines. All of them are opaque
 * except the trend fill. Rise and buy share one red, and fall and sell share one green, so a
 * change to one pair should be matched in the other to keep them alike. PbViewTools reads
 * UP_COLOR, DOWN_COLOR, COLOR_EQUAL and DEFAULT_TEXT_COLOR to colour prices, changes and order
 * statuses.
 */
package com.galrero.uimanager.data.tools;

/**
 * Colours of quote texts and charts (ARGB). Rise red, fall green, no change or no data mid grey, which reads both
 * on the lists' light rows and on the charts' and quote boxes' dark ground.
 */
public class PbColorConstants {
    // 涨跌平
    public static final int UP_COLOR = 0xFFFE0000;
    /**
     * Used by PbViewTools.getPriceColor and getColorByChange for prices below the reference and
     * for negative changes.
     */
    public static final int DOWN_COLOR = 0xFF00FF41;
    public static final int COLOR_EQUAL = 0xFF888888;
    /**
     * Equal to COLOR_EQUAL, so a field without data and an unchanged price look the same on
     * screen.
     */
    public static final int DEFAULT_TEXT_COLOR = 0xFF888888;
    // 买卖方向
    public static final int COLOR_BUY = 0xFFFE0000;
    /**
     * Must stay equal to DOWN_COLOR if sell texts are to match falling prices.
     */
    public static final int COLOR_SELL = 0xFF00FF41;
    // 坐标与文字
    public static final int AXIS_TEXT_COLOR = 0xFF9A9A9A;
    public static final int LABEL_COLOR = 0xFF9A9A9A;
    public static final int LABEL_TEXT_COLOR = 0xFFDCDCDC;
    public static final int CHART_TEXT_COLOR = 0xFFDCDCDC;
    /**
     * Background of the crosshair label, drawn under LABEL_TEXT_COLOR text.
     */
    public static final int CROSS_LABEL_BG_COLOR = 0xFF3C4A5C;
    // 网格与边框
    public static final int GRID_LINE_COLOR = 0xFF2F3640;
    public static final int GRID_DASH_COLOR = 0xFF2F3640;
    public static final int FRAME_LINE_COLOR = 0xFF444C58;
    public static final int DASH_LINE_COLOR = 0xFF6C7480;
    // 分时
    public static final int TREND_LINE_COLOR = 0xFFFFFFFF;
    /**
     * Alpha 0x33 is 51 of 255, about 20%, so the area under the trend line lets the grid show
     * through.
     */
    public static final int TREND_FILL_COLOR = 0x33FFFFFF;
    public static final int AVERAGE_LINE_COLOR = 0xFFFFC000;
    public static final int HOLD_LINE_COLOR = 0xFF00B0FF;
    /**
     * Volume bars reuse the rise and fall colours so bars match the price texts.
     */
    public static final int VOLUME_UP_COLOR = 0xFFFE0000;
    public static final int VOLUME_DOWN_COLOR = 0xFF00FF41;
    // 均线
    public static final int MA_COLOR_1 = 0xFFFFFFFF;
    public static final int MA_COLOR_2 = 0xFFFFC000;
    public static final int MA_COLOR_3 = 0xFFFF00FF;
    public static final int MA_COLOR_4 = 0xFF00FF00;
    public static final int MA_COLOR_5 = 0xFF00B0FF;
    // 指标
    public static final int MACD_DIF_COLOR = 0xFFFFFFFF;
    public static final int MACD_DIF_LINE_COLOR = 0xFFFFFFFF;
    public static final int MACD_DIF_TEXT_COLOR = 0xFFFFFFFF;
    public static final int MACD_DEA_COLOR = 0xFFFFC000;
    public static final int MACD_BAR_COLOR = 0xFFFF00FF;
    public static final int MACD_TEXT_COLOR = 0xFFDCDCDC;
    public static final int KDJ_K_COLOR = 0xFFFFFFFF;
    public static final int KDJ_D_COLOR = 0xFFFFC000;
    public static final int KDJ_J_COLOR = 0xFFFF00FF;
    public static final int RSI1_COLOR = 0xFFFFFFFF;
    public static final int RSI2_COLOR = 0xFFFFC000;
    public static final int WR_COLOR = 0xFFFFFFFF;
    public static final int BOLL_TITLE_COLOR = 0xFFDCDCDC;
    public static final int BOLL_MID_COLOR = 0xFFFFFFFF;
    public static final int BOLL_UPPER_COLOR = 0xFFFFC000;
    public static final int BOLL_LOWER_COLOR = 0xFFFF00FF;
    public static final int BIAS1_COLOR = 0xFFFFFFFF;
    public static final int BIAS2_COLOR = 0xFFFFC000;
    public static final int BIAS3_COLOR = 0xFFFF00FF;
    public static final int DMI_PDI_COLOR = 0xFFFFFFFF;
    public static final int DMI_MDI_COLOR = 0xFFFFC000;
    public static final int DMI_ADX_COLOR = 0xFFFF00FF;
    public static final int DMI_ADXR_COLOR = 0xFF00FF00;
    public static final int ATR_TR_COLOR = 0xFFFFFFFF;
    public static final int ATR_COLOR = 0xFFFFC000;
}
