/*
 * Each cell is a FrameLayout built in code. It holds a name label and an empty-slot label, and the
 * empty-slot label takes the name label's place when a model has no market name. Two fields hide
 * cells during animations: with itemVisible false the last cell is invisible, and removePosition
 * hides one marked cell until removeMarkedItem deletes it. setItemVisible does not refresh, so its
 * change shows on the next notifyDataSetChanged, such as the one addItem makes.
 */
package com.galrero.pbmobile.hq.myhq.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;

import java.util.List;

/**
 * Cells of one market grid on the my-quotes settings screen. An added cell can stay hidden until
 * the move animation lands on it, and a cell marked for removal is dropped when its animation
 * ends.
 */
public class PbOtherAdapter extends BaseAdapter {

    protected Context context;
    protected List<PbMineHQModel> models;
    protected boolean isUserGrid;
    // 最后一项是否显示
    protected boolean itemVisible = true;
    // 待删除的位置
    protected int removePosition = -1;

    public PbOtherAdapter(Context context, List<PbMineHQModel> models, boolean isUserGrid) {
        this.context = context;
        this.models = models;
        this.isUserGrid = isUserGrid;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout cell;
        TextView textView;
        TextView nullView;
        // A recycled view is reused only if it is one of these cells, recognised by the text_item
        // id; anything else is rebuilt.
        if (convertView instanceof FrameLayout && convertView.findViewById(R.id.text_item) != null) {
            cell = (FrameLayout) convertView;
            textView = (TextView) cell.findViewById(R.id.text_item);
            nullView = (TextView) cell.findViewById(R.id.text_item_null);
        } else {
            cell = new FrameLayout(context);
            // 8 dp converted to pixels for the screen density, for example 16 px at density 2.0.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    context.getResources().getDisplayMetrics());
            textView = new TextView(context);
            textView.setId(R.id.text_item);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setPadding(pad, pad, pad, pad);
            textView.setTextColor(context.getResources().getColor(R.color.pb_color18));
            // The background is set only when a cell is built, so a recycled cell keeps it; one
            // adapter has a single isUserGrid value, so all its cells match.
            textView.setBackgroundResource(isUserGrid ? R.drawable.pb_qq_saixuan_gv_se : R.drawable.pb_qq_saixuan_gv_unse);
            nullView = new TextView(context);
            nullView.setId(R.id.text_item_null);
            nullView.setGravity(Gravity.CENTER);
            nullView.setPadding(pad, pad, pad, pad);
            cell.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            cell.addView(nullView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        PbMineHQModel model = models.get(position);
        // A null or empty market name makes a placeholder: the name label turns invisible but
        // keeps its space, and the empty-slot label is shown.
        boolean placeholder = model.marketName == null || model.marketName.isEmpty();
        textView.setText(placeholder ? "" : model.marketName);
        textView.setVisibility(placeholder ? View.INVISIBLE : View.VISIBLE);
        nullView.setVisibility(placeholder ? View.VISIBLE : View.GONE);
        // 新加入的最后一项在动画结束前不显示; 待删除项也不再显示
        boolean hidden = (!itemVisible && position == models.size() - 1) || position == removePosition;
        cell.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        return cell;
    }

    public void addItem(PbMineHQModel model) {
        models.add(model);
        notifyDataSetChanged();
    }

    public void markRemovePosition(int position) {
        removePosition = position;
        // Only hides the cell; the model stays in the list until removeMarkedItem, so the other
        // cells keep their positions in the meantime.
        notifyDataSetChanged();
    }

    public void removeMarkedItem() {
        // An out-of-range mark removes nothing, but the mark is still reset to -1 and the grid is
        // refreshed.
        if (removePosition >= 0 && removePosition < models.size()) {
            models.remove(removePosition);
        }
        removePosition = -1;
        notifyDataSetChanged();
    }

    public void setItemVisible(boolean visible) {
        this.itemVisible = visible;
    }
}
