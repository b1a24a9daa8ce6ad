/*
 * Builds in its constructor a vertical column with a price line, a change line, a weighted block
 * of eight indicator labels and the 复权 label. Tapping an indicator label tells the given KLine to
 * select that type and then highlights the label. setTechType can also be called from outside to
 * keep the highlight matched to the chart. updateData refreshes the two text lines from the stock
 * record and can pin the indicator block to a fixed height. setFQEnable greys out and disables the
 * adjustment label.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * Right panel of the landscape K-line chart: the contract's last price and change on top, the
 * technical indicators below (a tap shows that indicator under the candles) and the
 * price-adjustment label, enabled only for day, week and month bars.
 */
public class Pb_LandScape_Ctrl_Kline_RightPanel extends LinearLayout {

    /**
     * TECH_NAMES and TECH_TYPES are parallel arrays: the label at index i selects the type at
     * index i. Both must keep the same length and order, and techViews is sized from TECH_NAMES.
     */
    private static final String[] TECH_NAMES = {"VOL", "MACD", "KDJ", "RSI", "BIAS", "WR", "ATR", "DMI"};
    private static final int[] TECH_TYPES = {PbLandScapeKLineView.TECH_VOL, PbLandScapeKLineView.TECH_MACD,
            PbLandScapeKLineView.TECH_KDJ, PbLandScapeKLineView.TECH_RSI, PbLandScapeKLineView.TECH_BIAS,
            PbLandScapeKLineView.TECH_WR, PbLandScapeKLineView.TECH_ATR, PbLandScapeKLineView.TECH_DMI};

    /**
     * Label clicks call this without a null check, so the panel needs a non-null KLine.
     */
    private PbLandScapeKLineView.KLine kLine;
    private TextView priceView;
    private TextView changeView;
    private LinearLayout techLayout;
    private TextView[] techViews = new TextView[TECH_NAMES.length];
    private TextView fqView;
    private int normalColor;
    private int selectedColor;

    public Pb_LandScape_Ctrl_Kline_RightPanel(Context context, PbLandScapeKLineView.KLine kLine, boolean loadData) {
        super(context);
        this.kLine = kLine;
        setOrientation(VERTICAL);
        normalColor = context.getResources().getColor(R.color.pb_color18);
        selectedColor = context.getResources().getColor(R.color.pb_color19);
        priceView = createText(context);
        changeView = createText(context);
        addView(priceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(changeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        techLayout = new LinearLayout(context);
        techLayout.setOrientation(VERTICAL);
        for (int i = 0; i < TECH_NAMES.length; i++) {
            // A final copy lets each anonymous listener capture its own label's type.
            final int techType = TECH_TYPES[i];
            TextView techView = createText(context);
            techView.setText(TECH_NAMES[i]);
            techView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chart is switched first, then the highlight is moved to match it.
                    Pb_LandScape_Ctrl_Kline_RightPanel.this.kLine.selectTechType(techType);
                    setTechType(techType);
                }
            });
            techViews[i] = techView;
            techLayout.addView(techView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        // A height of 0 with weight 1 gives the indicator block all the space the other three
        // views leave.
        addView(techLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        fqView = createText(context);
        fqView.setText("复权");
        addView(fqView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // VOL starts highlighted. Nothing is sent to kLine here, so the chart's own starting
        // indicator has to match.
        setTechType(PbLandScapeKLineView.TECH_VOL);
    }

    private TextView createText(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setTextColor(context.getResources().getColor(R.color.pb_color18));
        return textView;
    }

    /**
     * Shows the record's last price and change; techHeight is the height given to the indicator
     * list.
     */
    public void updateData(PbStockRecord stockRecord, int techHeight) {
        if (stockRecord != null) {
            // Text and colour come from the same field id, so they always describe the same value.
            priceView.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
            priceView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
            changeView.setText(PbViewTools.getStringByFieldID(stockRecord, 24));
            changeView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 24));
        }
        LayoutParams params = (LayoutParams) techLayout.getLayoutParams();
        // A fixed height replaces the weight, and setting weight to 0 lets that height apply. A
        // techHeight of 0 or less leaves the layout unchanged, and repeating the same height skips
        // setLayoutParams. Example: a first call with 300 changes the height from 0 to 300, and a
        // second call with 300 does nothing.
        if (techHeight > 0 && params.height != techHeight) {
            params.height = techHeight;
            params.weight = 0;
            techLayout.setLayoutParams(params);
        }
    }

    /**
     * Highlights the indicator the chart shows.
     */
    public void setTechType(int techType) {
        for (int i = 0; i < TECH_TYPES.length; i++) {
            // If techType matches no entry, every label gets the normal colour.
            techViews[i].setTextColor(TECH_TYPES[i] == techType ? selectedColor : normalColor);
        }
    }

    public void setFQEnable(boolean enable) {
        fqView.setEnabled(enable);
        // The disabled label uses pb_color17, and enabling it restores the normal colour.
        fqView.setTextColor(enable ? normalColor : getResources().getColor(R.color.pb_color17));
    }
}
