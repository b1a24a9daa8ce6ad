/*
 * Supplies the rows of a drop-down list, one centred text view per string in the array the caller
 * passes in. getView builds each row once: it gets a 10dp padding, 15sp text and the pb_color18
 * colour. When the list offers a recycled TextView, only its text is replaced.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;

/**
 * One text row per label for the drop-down lists of PbMoreKLinePopWindow.
 */
public class PbKLinePopWindowAdapter extends BaseAdapter {

    private Context context;
    private String[] labels;

    public PbKLinePopWindowAdapter(Context context, String[] labels) {
        this.context = context;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        // A null array gives an empty list instead of a NullPointerException; getItem and getView
        // are only called for positions below this count.
        return labels == null ? 0 : labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // Only a recycled TextView is reused; any other view type is left alone and a fresh row is
        // built, so styling is applied only once per row.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(context);
            // 10dp is converted to pixels for the current screen density, e.g. 20px at density
            // 2.0; the cast truncates any fraction.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    context.getResources().getDisplayMetrics());
            textView.setPadding(pad, pad, pad, pad);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setTextColor(context.getResources().getColor(R.color.pb_color18));
        }
        textView.setText(labels[position]);
        return textView;
    }
}
