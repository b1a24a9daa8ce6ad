/*
 * Builds a profit chart over a table of outcomes. The constructor stacks the chart (a fifth of the
 * screen height), a header row and a list whose adapter reads the shared records list.
 * updateRecords refills that list in place, then refreshes the adapter and redraws the chart, so
 * the table and the curve always show the same rows.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.PbGainLossListViewAdapter;
import com.galrero.uimanager.data.PbProfitRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;

/**
 * Gain/loss at expiry of holding one option contract bought at its last price, for underlying
 * prices from 20% below to 20% above the current one: a profit curve above a table of the
 * underlying price, yield, profit and underlying change.
 */
public class PbGainLossView extends LinearLayout {

    /**
     * Ten steps give eleven rows, from -20% to +20% in 4% steps.
     */
    private static final int STEPS = 10;
    /**
     * Fraction of the underlying price covered on each side of the current price.
     */
    private static final float RANGE = 0.2f;

    private ArrayList<PbProfitRecord> records = new ArrayList<PbProfitRecord>();
    private PbGainLossListViewAdapter adapter;
    private ProfitChart chart;
    private ListView bottomListView;

    public PbGainLossView(View rootView, Activity activity, PbStockRecord optionRecord, PbStockRecord underlyingRecord) {
        super(activity);
        setOrientation(VERTICAL);
        // For example, a 1920 px tall display gives a 384 px chart.
        int chartHeight = activity.getResources().getDisplayMetrics().heightPixels / 5;
        chart = new ProfitChart(activity);
        addView(chart, new LayoutParams(LayoutParams.MATCH_PARENT, chartHeight));
        addView(createHeader(activity), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bottomListView = new ListView(activity);
        // The adapter holds this same list, so records must be cleared and refilled rather than
        // replaced.
        adapter = new PbGainLossListViewAdapter(activity, records);
        bottomListView.setAdapter(adapter);
        addView(bottomListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        updateRecords(optionRecord, underlyingRecord);
    }

    private LinearLayout createHeader(Context context) {
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        String[] titles = {"到期标的价", "收益率", "收益", "标的涨跌"};
        for (String title : titles) {
            TextView cell = new TextView(context);
            cell.setText(title);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(context.getResources().getColor(R.color.pb_color18));
            // A zero width with weight 1 splits the header into four equal columns.
            header.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        return header;
    }

    /**
     * Recomputes the table for the given option and underlying quotes. Without a strike, a last
     * option price or an underlying price the table stays empty.
     */
    public void updateRecords(PbStockRecord option, PbStockRecord underlying) {
        // Cleared first, so invalid inputs leave an empty table instead of stale rows.
        records.clear();
        if (option != null && option.OptionRecord != null && option.HQRecord != null && option.PriceRate > 0
                && underlying != null && underlying.HQRecord != null && underlying.PriceRate > 0) {
            float strike = option.OptionRecord.StrikePrice;
            // Prices are stored as integers scaled by PriceRate: for example, nLastPrice 1250 with
            // PriceRate 1000 gives 1.25.
            float premium = (float) option.HQRecord.nLastPrice / option.PriceRate;
            float underlyingPrice = (float) underlying.HQRecord.nLastPrice / underlying.PriceRate;
            // A strike unit that is not positive counts as 1.
            int unit = option.OptionRecord.StrikeUnit > 0 ? option.OptionRecord.StrikeUnit : 1;
            // OptionCP 0 is treated as a call; every other value is treated as a put.
            boolean isCall = option.OptionRecord.OptionCP == 0;
            if (strike > 0 && premium > 0 && underlyingPrice > 0) {
                for (int i = 0; i <= STEPS; i++) {
                    // i=0 gives -0.2, i=5 gives 0 and i=10 gives +0.2.
                    float change = -RANGE + 2 * RANGE * i / STEPS;
                    float price = underlyingPrice * (1 + change);
                    // For example, a call with strike 3.0, premium 0.1, underlying 3.0 and unit
                    // 10000: at i=10 the price is 3.6, intrinsic 0.6, sy 5000 and syl 5.0; at i=0
                    // the price is 2.4, intrinsic 0, sy -1000 and syl -1.0.
                    float intrinsic = isCall ? Math.max(price - strike, 0) : Math.max(strike - price, 0);
                    PbProfitRecord record = new PbProfitRecord();
                    record.price = price;
                    record.sy = (intrinsic - premium) * unit;
                    // The yield is per unit of premium and independent of unit, so a bought option
                    // never falls below -1.0.
                    record.syl = (intrinsic - premium) / premium;
                    // Stored as a fraction, such as -0.2, not as a percentage.
                    record.rate = change;
                    records.add(record);
                }
            }
        }
        // Refreshed even when records is empty, so the table and the chart clear.
        adapter.notifyDataSetChanged();
        chart.invalidate();
    }

    public int getBottomLvHeight() {
        return bottomListView.getHeight();
    }

    /**
     * Profit curve over the table's underlying prices, with the zero line.
     */
    private class ProfitChart extends View {
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint axisPaint = new Paint();

        ProfitChart(Context context) {
            super(context);
            linePaint.setStrokeWidth(3);
            linePaint.setColor(Color.RED);
            axisPaint.setColor(Color.GRAY);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int count = records.size();
            // At least two points are needed for a line, and count - 1 is used as a divisor below.
            if (count < 2) {
                return;
            }
            // Starting from 0 keeps the zero line inside the plotted range even when every profit
            // has the same sign.
            float min = 0;
            float max = 0;
            for (PbProfitRecord record : records) {
                min = Math.min(min, record.sy);
                max = Math.max(max, record.sy);
            }
            float span = max - min;
            // span is 0 only when every profit is 0; using 1 avoids dividing by zero and puts the
            // zero line at the bottom.
            if (span <= 0) {
                span = 1;
            }
            int width = getWidth();
            int height = getHeight();
            // min maps to the bottom and max to the top: with min -1000, max 5000 and a height of
            // 300, zeroY is 300 - 1000/6000*300 = 250.
            float zeroY = height - (0 - min) / span * height;
            canvas.drawLine(0, zeroY, width, zeroY, axisPaint);
            float lastX = 0;
            float lastY = 0;
            for (int i = 0; i < count; i++) {
                // Points are evenly spaced, the first at x 0 and the last at the full width.
                float x = (float) width * i / (count - 1);
                float y = height - (records.get(i).sy - min) / span * height;
                if (i > 0) {
                    canvas.drawLine(lastX, lastY, x, y, linePaint);
                }
                lastX = x;
                lastY = y;
            }
        }
    }
}
