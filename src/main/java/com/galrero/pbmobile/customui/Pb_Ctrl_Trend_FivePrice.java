/*
 * Builds ten rows at construction: sell levels 5 down to 1 on top, then buy levels 1 to 5. Each
 * row has a name cell and equal-width price and volume cells, and gets its id from SELL_ROW_IDS or
 * BUY_ROW_IDS. In every cell array, index i holds level i+1, whatever the row's position on
 * screen. updateData copies up to five entries from the quote record's sell and buy arrays into
 * those cells through fillLevel.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * Five-level quote page of the trend chart's right panel: sell 5 to sell 1 above buy 1 to buy 5,
 * each row with its price and volume. The rows are built here (ids sell1..sell5, buy1..buy5).
 */
public class Pb_Ctrl_Trend_FivePrice extends LinearLayout {

    private static final int LEVELS = 5;
    /**
     * The names, the id arrays and the cell arrays are all indexed by level minus one, so they
     * must stay in the same order.
     */
    private static final String[] LEVEL_NAMES = {"一", "二", "三", "四", "五"};
    private static final int[] SELL_ROW_IDS = {R.id.sell1, R.id.sell2, R.id.sell3, R.id.sell4, R.id.sell5};
    private static final int[] BUY_ROW_IDS = {R.id.buy1, R.id.buy2, R.id.buy3, R.id.buy4, R.id.buy5};

    private TextView[] sellPriceViews = new TextView[LEVELS];
    private TextView[] sellVolumeViews = new TextView[LEVELS];
    private TextView[] buyPriceViews = new TextView[LEVELS];
    private TextView[] buyVolumeViews = new TextView[LEVELS];

    public Pb_Ctrl_Trend_FivePrice(Context context) {
        super(context);
        buildRows(context);
    }

    public Pb_Ctrl_Trend_FivePrice(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildRows(context);
    }

    private void buildRows(Context context) {
        setOrientation(VERTICAL);
        // The loop runs downward, so sell 5 is added first and sits at the top, and sell 1 ends up
        // just above buy 1.
        for (int i = LEVELS - 1; i >= 0; i--) {
            addRow(context, "卖" + LEVEL_NAMES[i], SELL_ROW_IDS[i], sellPriceViews, sellVolumeViews, i);
        }
        for (int i = 0; i < LEVELS; i++) {
            addRow(context, "买" + LEVEL_NAMES[i], BUY_ROW_IDS[i], buyPriceViews, buyVolumeViews, i);
        }
    }

    /**
     * The new cells are stored into the given arrays at index, so this call fills the instance's
     * cell arrays as a side effect.
     */
    private void addRow(Context context, String name, int rowId, TextView[] prices, TextView[] volumes, int index) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setId(rowId);
        TextView nameView = createCell(context, Gravity.LEFT);
        nameView.setText(name);
        prices[index] = createCell(context, Gravity.CENTER);
        volumes[index] = createCell(context, Gravity.RIGHT);
        row.addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(prices[index], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(volumes[index], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    private TextView createCell(Context context, int gravity) {
        TextView cell = new TextView(context);
        cell.setSingleLine(true);
        cell.setGravity(gravity | Gravity.CENTER_VERTICAL);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        cell.setTextColor(context.getResources().getColor(R.color.pb_color18));
        return cell;
    }

    /**
     * Shows the record's five buy and sell levels; prices are coloured against the last clear
     * price. A record without quote data is ignored.
     */
    public void updateData(PbStockRecord stockRecord) {
        // The cells are not cleared here, so the last values shown stay on screen.
        if (stockRecord == null || stockRecord.HQRecord == null) {
            return;
        }
        // Only the price array's length is checked, so each volume array must be at least as long
        // as its price array. Levels beyond the available length keep their earlier text.
        int count = Math.min(LEVELS, stockRecord.HQRecord.sellPrice.length);
        for (int i = 0; i < count; i++) {
            fillLevel(stockRecord, stockRecord.HQRecord.sellPrice[i], stockRecord.HQRecord.sellVolume[i],
                    sellPriceViews[i], sellVolumeViews[i]);
        }
        count = Math.min(LEVELS, stockRecord.HQRecord.buyPrice.length);
        for (int i = 0; i < count; i++) {
            fillLevel(stockRecord, stockRecord.HQRecord.buyPrice[i], stockRecord.HQRecord.buyVolume[i],
                    buyPriceViews[i], buyVolumeViews[i]);
        }
    }

    private void fillLevel(PbStockRecord stockRecord, int price, long volume, TextView priceView, TextView volumeView) {
        priceView.setText(PbViewTools.formatPrice(price, 0, stockRecord.PriceDecimal, stockRecord.PriceRate));
        // Each price is coloured by comparing it with the record's nLastClear.
        priceView.setTextColor(PbViewTools.getPriceColor(price, stockRecord.HQRecord.nLastClear));
        // The volume is divided by VolUnit before formatting, and 1 is passed where the deal page
        // passes VolUnit.
        volumeView.setText(PbViewTools.formatVolume(volume / stockRecord.VolUnit, stockRecord.MarketID, 1, 6, false, false));
    }
}
