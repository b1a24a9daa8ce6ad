/*
 * Builds a single-line ticker text from a list of codes. Each entry is the contract name followed
 * by two fields of the record found in the shared quote store, or by dashes when the store has no
 * record. The text view is set up once as an endlessly repeating marquee. setCodeList only stores
 * the list, and refresh must be called to rebuild and show the text.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * One-line scrolling ticker of index quotes: name, price and change percent of each code, the
 * quote parts in their rise/fall colour.
 */
public class PbMarqueeView extends TextView {
    private ArrayList<PbCodeInfo> codeList = new ArrayList<>();

    public PbMarqueeView(Context context) {
        this(context, null);
    }

    public PbMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without end.
        setMarqueeRepeatLimit(-1);
        // A marquee only runs while its view is selected, so the view is selected from the start.
        setSelected(true);
    }

    public void setCodeList(ArrayList<PbCodeInfo> codes) {
        // The list is kept by reference, not copied; null becomes an empty list, so refresh needs
        // no null check.
        codeList = codes == null ? new ArrayList<PbCodeInfo>() : codes;
    }

    /**
     * Rebuilds the ticker from the latest quotes held for the codes.
     */
    public void refresh() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (PbCodeInfo code : codeList) {
            if (code == null) {
                continue;
            }
            builder.append(code.ContractName).append(" ");
            // A fresh record for every code; when the search misses, the record goes unused and
            // dashes stand in.
            PbStockRecord record = new PbStockRecord();
            if (PbHQDataManager.getInstance().getHQData_Other().search(record, code.MarketID, code.ContractID)) {
                int start = builder.length();
                builder.append(PbViewTools.getStringByFieldID(record, 5)).append(" ")
                        .append(PbViewTools.getStringByFieldID(record, 24));
                // The colour comes from the same field as the first value and spans both values,
                // so the name keeps the default colour.
                builder.setSpan(new ForegroundColorSpan(PbViewTools.getColorByFieldID(record, 5)), start,
                        builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.append("--");
            }
            // Four spaces separate one entry from the next.
            builder.append("    ");
        }
        setText(builder);
    }
}
