/*
 * Builds a panel of quote fields from an inflated layout and fills it from a selected stock
 * record, with a second record passed along for formatting. The constructor stores the context,
 * fetches display metrics, then inflates the layout and caches the label and value views once, so
 * later refreshes only set text and colors. Callers hand in records through setRecords, which
 * stores both and calls updateDisplay. updateDisplay can also be called alone to redraw from the
 * records already held. Each value is looked up by a numeric field ID through PbViewTools, and a
 * null selected record switches every value view to a placeholder.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * A LinearLayout that holds a single inflated child filling its whole area; everything shown comes
 * from that child, so changes to what appears belong in the layout resource and in updateDisplay.
 */
public class PbQqPanKouView extends LinearLayout {
    /**
     * Kept so initDisplayMetrics can read metrics after the superclass constructor has run; it is
     * the same context given to the superclass.
     */
    protected Context context;
    private DisplayMetrics displayMetrics;
    private View contentView;
    /**
     * Second record handed to every text lookup in updateDisplay as the extra argument; it is
     * never passed to the color lookups, and it is not null-checked here, only stockRecord is.
     */
    private PbStockRecord otherStockRecord;
    /**
     * Selected record driving the display; when null, updateDisplay writes placeholders instead of
     * reading any field.
     */
    private PbStockRecord stockRecord;
    private boolean enabled = false;

    private TextView buyPriceLabel;
    private TextView buyVolumeLabel;
    private TextView sellPriceLabel;
    private TextView sellVolumeLabel;
    private TextView openPriceLabel;
    private TextView turnoverLabel;
    private TextView highPriceLabel;
    private TextView openInterestLabel;
    private TextView lowPriceLabel;
    private TextView dailyChangeLabel;
    private TextView averagePriceLabel;
    private TextView settlementLabel;
    private TextView prevSettlementLabel;
    private TextView prevCloseLabel;
    private TextView upperLimitLabel;
    private TextView outerVolumeLabel;
    private TextView lowerLimitLabel;
    private TextView innerVolumeLabel;
    private TextView latestPriceLabel;
    private TextView changeAmountLabel;

    /**
     * Value views, bound in bindViews and written by updateDisplay; each is paired with one field
     * ID only inside updateDisplay, so adding a row means a binding here plus a matching line in
     * both branches of that method.
     */
    private TextView buyPriceValue;
    private TextView buyVolumeValue;
    private TextView sellPriceValue;
    private TextView sellVolumeValue;
    private TextView openPriceValue;
    private TextView turnoverValue;
    private TextView highPriceValue;
    private TextView openInterestValue;
    private TextView lowPriceValue;
    private TextView dailyChangeValue;
    private TextView averagePriceValue;
    private TextView settlementValue;
    private TextView prevSettlementValue;
    private TextView prevCloseValue;
    private TextView upperLimitValue;
    private TextView outerVolumeValue;
    private TextView lowerLimitValue;
    private TextView innerVolumeValue;
    private TextView latestPriceValue;
    private TextView yhbdlValue;
    private TextView optionFlowValue;
    private TextView optionLeverageValue;
    private TextView optionIndexLeverageValue;
    private TextView optionPremiumRateValue;
    private TextView optionTimeValueText;
    private TextView optionIntrinsicValueText;
    private TextView optionDeltaValue;
    private TextView optionGammaValue;
    private TextView optionThetaValue;
    private TextView optionRhoValue;
    private TextView optionVegaValue;

    /**
     * Declared with the auto-scaling type because it shows two joined values; the cast in
     * bindViews requires the layout to use that class at this ID, otherwise construction fails
     * with a ClassCastException.
     */
    private PbAutoScaleTextView priceChangeValue;

    /**
     * Order matters: the superclass is built first, the context is stored before
     * initDisplayMetrics reads it, and initView finishes before any call to setRecords or
     * updateDisplay, since those write to views bound there. Until one of them runs, the views
     * show whatever the layout defines.
     */
    public PbQqPanKouView(Context context, boolean enabled) {
        super(context);
        this.context = context;
        this.enabled = enabled;
        initDisplayMetrics();
        initView(context);
    }

    private void initDisplayMetrics() {
        this.displayMetrics = PbViewTools.getDisplayMetrics(this.context);
    }

    /**
     * Inflates the layout without a parent, so layout parameters on its root are dropped; that is
     * why MATCH_PARENT parameters are set on the child by hand before it is added. The focus flags
     * let the panel take focus on touch as well as through key navigation.
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pb_jy_qq_pankou_view, null);
        // 初始化所有控件引用
        bindViews();
        LayoutParams contentViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(contentViewParams);
        setFocusable(true);
        setFocusableInTouchMode(true);
        addView(contentView);
        // The panel sets its own parameters to fill the parent; a parent that adds this view with
        // explicit parameters replaces these.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
    }

    /**
     * Caches each view once so updateDisplay does no lookups on each refresh. The label views are
     * bound here alongside the values, but only the value views are written by updateDisplay.
     */
    private void bindViews() {
        buyPriceLabel = (TextView) contentView.findViewById(R.id.tv_buyjia);
        buyVolumeLabel = (TextView) contentView.findViewById(R.id.tv_buyliang);
        sellPriceLabel = (TextView) contentView.findViewById(R.id.tv_selljia);
        sellVolumeLabel = (TextView) contentView.findViewById(R.id.tv_sellliang);
        openPriceLabel = (TextView) contentView.findViewById(R.id.tv_kaipan);
        turnoverLabel = (TextView) contentView.findViewById(R.id.tv_chengjiaoliang);
        highPriceLabel = (TextView) contentView.findViewById(R.id.tv_zuigao);
        openInterestLabel = (TextView) contentView.findViewById(R.id.tv_chicangliang);
        lowPriceLabel = (TextView) contentView.findViewById(R.id.tv_zuidi);
        dailyChangeLabel = (TextView) contentView.findViewById(R.id.tv_rizeng);
        averagePriceLabel = (TextView) contentView.findViewById(R.id.tv_junjia);
        settlementLabel = (TextView) contentView.findViewById(R.id.tv_jiesuan);
        prevSettlementLabel = (TextView) contentView.findViewById(R.id.tv_zuojie);
        prevCloseLabel = (TextView) contentView.findViewById(R.id.tv_zuoshou);
        upperLimitLabel = (TextView) contentView.findViewById(R.id.tv_zhangting);
        outerVolumeLabel = (TextView) contentView.findViewById(R.id.tv_waipan);
        lowerLimitLabel = (TextView) contentView.findViewById(R.id.tv_dieting);
        innerVolumeLabel = (TextView) contentView.findViewById(R.id.tv_neipan);

        buyPriceValue = (TextView) contentView.findViewById(R.id.tv_buyjia_content);
        buyVolumeValue = (TextView) contentView.findViewById(R.id.tv_buyliang_content);
        sellPriceValue = (TextView) contentView.findViewById(R.id.tv_selljia_content);
        sellVolumeValue = (TextView) contentView.findViewById(R.id.tv_sellliang_content);
        openPriceValue = (TextView) contentView.findViewById(R.id.tv_kaipan_content);
        turnoverValue = (TextView) contentView.findViewById(R.id.tv_chengjiaoliang_content);
        highPriceValue = (TextView) contentView.findViewById(R.id.tv_zuigao_content);
        openInterestValue = (TextView) contentView.findViewById(R.id.tv_chicangliang_content);
        lowPriceValue = (TextView) contentView.findViewById(R.id.tv_zuidi_content);
        dailyChangeValue = (TextView) contentView.findViewById(R.id.tv_rizeng_content);
        averagePriceValue = (TextView) contentView.findViewById(R.id.tv_junjia_content);
        settlementValue = (TextView) contentView.findViewById(R.id.tv_jiesuan_content);
        prevSettlementValue = (TextView) contentView.findViewById(R.id.tv_zuojie_content);
        prevCloseValue = (TextView) contentView.findViewById(R.id.tv_zuoshou_content);
        upperLimitValue = (TextView) contentView.findViewById(R.id.tv_zhangting_content);
        outerVolumeValue = (TextView) contentView.findViewById(R.id.tv_waipan_content);
        lowerLimitValue = (TextView) contentView.findViewById(R.id.tv_dieting_content);
        innerVolumeValue = (TextView) contentView.findViewById(R.id.tv_neipan_content);

        // The latest-price row and the combined change view are bound apart from the grid above;
        // the change view goes into the auto-scaling field.
        latestPriceLabel = (TextView) contentView.findViewById(R.id.tv_zuixing);
        latestPriceValue = (TextView) contentView.findViewById(R.id.tv_zxjia_content);
        changeAmountLabel = (TextView) contentView.findViewById(R.id.tv_zandie);
        priceChangeValue = (PbAutoScaleTextView) contentView.findViewById(R.id.tv_zhandie_content);

        // Option figures, each paired in updateDisplay with a field ID between 300 and 320.
        yhbdlValue = (TextView) contentView.findViewById(R.id.tv_pk_yhbdl_content);
        optionFlowValue = (TextView) contentView.findViewById(R.id.tv_pk_llj_content);
        optionLeverageValue = (TextView) contentView.findViewById(R.id.tv_pk_hq_ggl_content);
        optionIndexLeverageValue = (TextView) contentView.findViewById(R.id.tv_pk_hq_zsggl_content);
        optionPremiumRateValue = (TextView) contentView.findViewById(R.id.tv_pk_hq_yjl_content);
        optionTimeValueText = (TextView) contentView.findViewById(R.id.tv_pk_hq_sjjz_content);
        optionIntrinsicValueText = (TextView) contentView.findViewById(R.id.tv_pk_nzjj_content);
        optionDeltaValue = (TextView) contentView.findViewById(R.id.tv_pk_hq_delta_content);
        optionGammaValue = (TextView) contentView.findViewById(R.id.tv_pk_hq_gamma_content);
        optionThetaValue = (TextView) contentView.findViewById(R.id.tv_pk_hq_theta_content);
        optionRhoValue = (TextView) contentView.findViewById(R.id.tv_pk_hq_rho_content);
        optionVegaValue = (TextView) contentView.findViewById(R.id.tv_pk_hq_vega_content);
    }

    /**
     * Replaces both records and redraws at once; passing null as selected blanks the panel. Both
     * references are kept as given, so later changes inside the same record objects appear only
     * after the next updateDisplay call.
     */
    public void setRecords(PbStockRecord selected, PbStockRecord secondary) {
        this.stockRecord = selected;
        this.otherStockRecord = secondary;
        updateDisplay();
    }

    /**
     * Touches views directly, so it must run on the UI thread as Android requires for view
     * updates. Each row asks PbViewTools for the text of one field ID from stockRecord, with
     * otherStockRecord forwarded, and most price rows also ask for a color using stockRecord
     * alone.
     */
    public void updateDisplay() {
        if (stockRecord != null) {
            // Text and color for a row come from two separate calls; a row that only calls the
            // text lookup keeps whatever color it already had.
            buyPriceValue.setText(PbViewTools.getStringByFieldID(stockRecord, 72, otherStockRecord));
            buyPriceValue.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 72));
            buyVolumeValue.setText(PbViewTools.getStringByFieldID(stockRecord, 60, otherStockRecord));

            sellPriceValue.setText(PbViewTools.getStringByFieldID(stockRecord, 73, otherStockRecord));
            sellPriceValue.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 73));
            sellVolumeValue.setText(PbViewTools.getStringByFieldID(stockRecord, 61, otherStockRecord));

            openPriceValue.setText(PbViewTools.getStringByFieldID(stockRecord, 2, otherStockRecord));
            openPriceValue.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 2));
            turnoverValue.setText(PbViewTools.getStringByFieldID(stockRecord, 6, otherStockRecord));

            highPriceValue.setText(PbViewTools.getStringByFieldID(stockRecord, 3, otherStockRecord));
            highPriceValue.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 3));
            openInterestValue.setText(PbViewTools.getStringByFieldID(stockRecord, 305, otherStockRecord));

            lowPriceValue.setText(PbViewTools.getStringByFieldID(stockRecord, 4, otherStockRecord));
            lowPriceValue.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 4));
            dailyChangeValue.setText(PbViewTools.getStringByFieldID(stockRecord, 306, otherStockRecord));
            dailyChangeValue.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 306));

            averagePriceValue.setText(PbViewTools.getStringByFieldID(stockRecord, 18, otherStockRecord));
            averagePriceValue.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 18));
            settlementValue.setText(PbViewTools.getStringByFieldID(stockRecord, 31, otherStockRecord));
            settlementValue.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 31));

            prevSettlementValue.setText(PbViewTools.getStringByFieldID(stockRecord, 163, otherStockRecord));
            prevSettlementValue.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 163));
            prevCloseValue.setText(PbViewTools.getStringByFieldID(stockRecord, 1, otherStockRecord));
            prevCloseValue.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 1));

            upperLimitValue.setText(PbViewTools.getStringByFieldID(stockRecord, 70, otherStockRecord));
            upperLimitValue.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 70));
            outerVolumeValue.setText(PbViewTools.getStringByFieldID(stockRecord, 75, otherStockRecord));
            outerVolumeValue.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 70));

            lowerLimitValue.setText(PbViewTools.getStringByFieldID(stockRecord, 71, otherStockRecord));
            lowerLimitValue.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 71));
            innerVolumeValue.setText(PbViewTools.getStringByFieldID(stockRecord, 62, otherStockRecord));
            innerVolumeValue.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 71));

            latestPriceValue.setText(PbViewTools.getStringByFieldID(stockRecord, 5, otherStockRecord));
            latestPriceValue.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
            // Joins two field lookups with a slash into one string; for example, lookups returning
            // 0.12 and 1.50 give 0.12/1.50. Its color comes from the same field ID as the latest
            // price rather than from either joined field.
            priceChangeValue.setText(PbViewTools.getStringByFieldID(stockRecord, 32, otherStockRecord) + "/" +
                    PbViewTools.getStringByFieldID(stockRecord, 24, otherStockRecord));
            priceChangeValue.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));

            // Option rows set text only, so their color is never changed by this method and stays
            // as the layout defines it.
            yhbdlValue.setText(PbViewTools.getStringByFieldID(stockRecord, 320, otherStockRecord)); // 隐含波动率
            optionFlowValue.setText(PbViewTools.getStringByFieldID(stockRecord, 319, otherStockRecord)); // 理论价
            optionLeverageValue.setText(PbViewTools.getStringByFieldID(stockRecord, 300, otherStockRecord)); // 杠杆比率
            optionIndexLeverageValue.setText(PbViewTools.getStringByFieldID(stockRecord, 301, otherStockRecord)); // 指数杠杆
            optionPremiumRateValue.setText(PbViewTools.getStringByFieldID(stockRecord, 304, otherStockRecord)); // 溢价率
            optionTimeValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 303, otherStockRecord)); // 时间价值
            optionIntrinsicValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 302, otherStockRecord)); // 内在价值
            optionDeltaValue.setText(PbViewTools.getStringByFieldID(stockRecord, 314, otherStockRecord));
            optionGammaValue.setText(PbViewTools.getStringByFieldID(stockRecord, 315, otherStockRecord));
            optionThetaValue.setText(PbViewTools.getStringByFieldID(stockRecord, 316, otherStockRecord));
            optionRhoValue.setText(PbViewTools.getStringByFieldID(stockRecord, 317, otherStockRecord));
            optionVegaValue.setText(PbViewTools.getStringByFieldID(stockRecord, 318, otherStockRecord));
        } else {
            // Only text is reset in this branch; colors set while showing an earlier record stay,
            // so a panel blanked after a record keeps that record's colors. Labels are not touched
            // in either branch. The views reset here must match those written in the first branch,
            // or a view keeps stale text after the record is cleared.
            buyPriceValue.setText("--");
            buyVolumeValue.setText("--");
            sellPriceValue.setText("--");
            sellVolumeValue.setText("--");
            openPriceValue.setText("--");
            turnoverValue.setText("--");
            highPriceValue.setText("--");
            openInterestValue.setText("--");
            lowPriceValue.setText("--");
            dailyChangeValue.setText("--");
            averagePriceValue.setText("--");
            settlementValue.setText("--");
            prevSettlementValue.setText("--");
            prevCloseValue.setText("--");
            upperLimitValue.setText("--");
            outerVolumeValue.setText("--");
            lowerLimitValue.setText("--");
            innerVolumeValue.setText("--");
            latestPriceValue.setText("--");
            // The combined view gets one placeholder rather than two joined with a slash.
            priceChangeValue.setText("--");
            yhbdlValue.setText("--");
            optionFlowValue.setText("--");
            optionLeverageValue.setText("--");
            optionIndexLeverageValue.setText("--");
            optionPremiumRateValue.setText("--");
            optionTimeValueText.setText("--");
            optionIntrinsicValueText.setText("--");
            optionDeltaValue.setText("--");
            optionGammaValue.setText("--");
            optionThetaValue.setText("--");
            optionRhoValue.setText("--");
            optionVegaValue.setText("--");
        }
    }
}
