/*
 * Shows each PbGridView's title and content in a two-line grid cell and gives the cell at the
 * selected index a different background.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbGridView;

import java.util.List;

public class PbCorrectHotGridViewAdapter extends BaseAdapter {

    private List<PbGridView> list ;
    private Context context;
    /**
     * Selected index; the start value of -1 matches no position, so no cell is highlighted.
     */
    private int item = -1;


    public PbCorrectHotGridViewAdapter(List<PbGridView> list, Context context) {
        super();
        this.list = list;
        this.context = context;

    }

    /**
     * Only stores the index; the highlight changes when the grid next calls getView, for example
     * after notifyDataSetChanged.
     */
    public void setSelectedPosition(int position) {
        item = position;
    }

    @Override
    public int getCount() {
        // The list must be non-null; there is no null guard here or in getItem.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a fresh cell and the background is chosen
        // anew each time.
        View v = ((LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.pb_qq_saixuan_correcthot_gridview, null);

        TextView tvUp = (TextView) v.findViewById(R.id.gv_textview_up);
        TextView tvDown = (TextView) v.findViewById(R.id.gv_textview_down);

        PbGridView grid = list.get(position);
        tvUp.setText(grid.getTitle());
        tvDown.setText(grid.getContent());

        if (item == position) {
            v.setBackgroundResource(R.drawable.pb_qq_saixuan_gv_se);
        } else {
            v.setBackgroundResource(R.drawable.pb_qq_saixuan_gv_unse);
        }
        return v;
    }

}
