/*
 * Builds ten rows at construction, and the rows share the height equally. Each row has three
 * equal-width single-line cells: time on the left, price centred and volume on the right.
 * updateData maps the last ten deals of the list onto the rows in order. With ten or more deals
 * the newest lands on the bottom row. With fewer, the top rows fill and the rest are blanked. A
 * row is also blanked when the stock record or its deal entry is null.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Deal-detail page of the trend chart's right panel: the newest deals, one row each with time,
 * price and volume, the newest at the bottom. The rows are built here.
 */
public class Pb_Ctrl_Trend_Detail extends LinearLayout {

    /**
     * This sets the size of all three cell arrays and how many deals are shown.
     */
    private static final int ROWS = 10;

    private TextView[] timeViews = new TextView[ROWS];
    private TextView[] priceViews = new TextView[ROWS];
    private TextView[] volumeViews = new TextView[ROWS];

    public Pb_Ctrl_Trend_Detail(Context context) {
        super(context);
        buildRows(context);
    }

    public Pb_Ctrl_Trend_Detail(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildRows(context);
    }

    private void buildRows(Context context) {
        setOrientation(VERTICAL);
        for (int i = 0; i < ROWS; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            timeViews[i] = createCell(context, Gravity.LEFT);
            priceViews[i] = createCell(context, Gravity.CENTER);
            volumeViews[i] = createCell(context, Gravity.RIGHT);
            // A width of 0 with weight 1 splits the row into equal thirds whatever the text
            // lengths.
            row.addView(timeViews[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            row.addView(priceViews[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            row.addView(volumeViews[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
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
     * Shows the last deals of the list. dealIndex is the caller's refresh kind; the page always
     * shows the newest deals.
     */
    public void updateData(PbStockRecord stockRecord, ArrayList<PbDealRecord> dealRecords, int dealIndex) {
        int count = dealRecords == null ? 0 : dealRecords.size();
        // Example: with 25 deals, first is 15 and the rows show indices 15 to 24. With 4 deals,
        // first is 0, rows 0 to 3 are filled and rows 4 to 9 are blank.
        int first = Math.max(0, count - ROWS);
        for (int row = 0; row < ROWS; row++) {
            int index = first + row;
            if (stockRecord == null || index >= count || dealRecords.get(index) == null) {
                // Blanking clears text left over from an earlier, longer list.
                timeViews[row].setText("");
                priceViews[row].setText("");
                volumeViews[row].setText("");
                continue;
            }
            PbDealRecord deal = dealRecords.get(index);
            // The time is read as an HHMMSS integer: 93512 gives 93512/10000 = 9 and 93512/100%100
            // = 35, so "09:35"; the seconds are dropped.
            timeViews[row].setText(String.format("%02d:%02d", deal.time / 10000, deal.time / 100 % 100));
            priceViews[row].setText(PbViewTools.formatPrice(deal.now, 0, stockRecord.PriceDecimal, stockRecord.PriceRate));
            if (stockRecord.HQRecord != null) {
                // Without quote data the price keeps whatever colour the cell had before.
                priceViews[row].setTextColor(PbViewTools.getPriceColor(deal.now, stockRecord.HQRecord.nLastClear));
            }
            // Here the raw volume is passed with VolUnit as an argument, whereas the five-level
            // page divides by VolUnit itself before formatting.
            volumeViews[row].setText(PbViewTools.formatVolume((long) deal.volume, stockRecord.MarketID,
                    stockRecord.VolUnit, 6, false, false));
        }
    }
}
