/*
 * Builds one tab view per model. Each tab gets an equal share of the screen width, and the
 * selected tab gets an underline under its text and a highlight color. The selection is only a
 * stored position and setSelectedPosition does not refresh, so the caller must call
 * notifyDataSetChanged for a new selection to show.
 */
package com.galrero.pbmobile.hq.myhq.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;

import java.util.List;

/**
 * Tabs of the my-quotes page: one per chosen market, the selected one underlined; a model marked
 * checked is the "+" tab that opens the settings.
 */
public class PbMineHQMenuListAdapter extends BaseAdapter {

    private static final int MAX_COLUMNS = 5;
    private Activity activity;
    private List<PbMineHQModel> models;
    private int selectedPosition = 0;
    private DisplayMetrics metrics;

    public PbMineHQMenuListAdapter(Activity activity, List<PbMineHQModel> models) {
        this.activity = activity;
        this.models = models;
        this.metrics = activity.getResources().getDisplayMetrics();
    }

    @Override
    public int getCount() {
        return models == null ? 0 : models.size();
    }

    @Override
    public Object getItem(int position) {
        return getModel(position);
    }

    public PbMineHQModel getModel(int position) {
        if (models != null && position >= 0 && position < models.size()) {
            return models.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.pb_hq_t_view_hlv_item, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.hlv_tv);
        ViewGroup.LayoutParams lp = textView.getLayoutParams();
        if (lp != null) {
            // Screen width divided by the tab count, capped at MAX_COLUMNS: 1080 px with 3 tabs
            // gives 360 each, and with 8 tabs each still gets 216.
            lp.width = metrics.widthPixels / Math.max(1, Math.min(getCount(), MAX_COLUMNS));
        }
        // Unlike getModel, this indexes the list directly, so it relies on the position being
        // valid.
        PbMineHQModel model = models.get(position);
        String text = model.checked ? "+" : (model.shortName == null || model.shortName.isEmpty() ? model.marketName : model.shortName);
        textView.setText(text);
        // The "+" tab never shows as selected, even when it sits at the selected position.
        if (position == selectedPosition && !model.checked) {
            Paint paint = new Paint();
            paint.setTextSize(textView.getTextSize());
            Drawable underline = activity.getResources().getDrawable(R.drawable.pb_hq_blue_gdt_long);
            // The underline is as wide as the label's measured text, not the whole cell, and as
            // tall as the drawable's minimum height.
            underline.setBounds(0, 0, (int) paint.measureText(text), underline.getMinimumHeight());
            textView.setCompoundDrawables(null, null, null, underline);
            textView.setTextColor(activity.getResources().getColorStateList(R.color.pb_color1));
        } else {
            // Resetting the drawable and color matters because row views are reused; without it a
            // recycled view would keep the previous selection's underline.
            textView.setCompoundDrawables(null, null, null, null);
            textView.setTextColor(activity.getResources().getColorStateList(R.color.pb_color18));
        }
        return convertView;
    }
}
