/*
 * Shows a list in a separate PopupWindow placed above or below an anchor view, sized from the
 * anchor's width. setAdapter fills the list and setCallBack receives the clicked position, after
 * which the popup closes. Both should be called before showPopup, since clicks call the callback
 * without a null check.
 */
package com.galrero.pbmobile.settings;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.stockdetail.PbKLinePopWindowAdapter;

public class PbCDTimePopWindow extends PopupWindow {

    private Context context;
    private View anchorView;
    private PopupWindow dropdownWindow;
    private ListView listView;
    private PbMoreKLinePopWindow.PopWindowCallBack callBack;

    /**
     * The width is read from the anchor now, so it is 0 if the anchor has not been laid out yet;
     * the narrow form uses 80%, for example 400 pixels for a 500-pixel anchor.
     */
    public PbCDTimePopWindow(Context context, View anchorView, boolean needNarrowWidth) {

        this.context = context;
        this.anchorView = anchorView;
        dropdownWindow = new PopupWindow(this.context);
        View root = LayoutInflater.from(this.context).inflate(R.layout.pb_hq_detail_pop_more_kline_listview, null);
        dropdownWindow.setContentView(root);
        int width = anchorView.getWidth();
        if (!needNarrowWidth) {
            dropdownWindow.setWidth(width);
            dropdownWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            dropdownWindow.setWidth(width * 8 / 10);
            dropdownWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dropdownWindow
                .setBackgroundDrawable(new ColorDrawable(this.context
                        .getResources().getColor(R.color.pb_color15)));
        // Being focusable lets the popup take touches and be dismissed with back or an outside
        // touch.
        dropdownWindow.setFocusable(true);
        listView = (ListView) root.findViewById(R.id.lv_pb_detail_pop_kline);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                callBack.onItemSelected(position);
                dropdownWindow.dismiss();
            }
        });
    }

    /**
     * Shows nothing when the list has no adapter or no rows. Each row is measured with
     * unconstrained specs and the heights are summed along with the dividers: three 100-pixel rows
     * and a 2-pixel divider give 304.
     */
    public void showPopup(boolean showAbove) {
        int[] arrayOfInt = new int[2];
        anchorView.getLocationOnScreen(arrayOfInt);
        int x = arrayOfInt[0];
        int y = arrayOfInt[1];
        int height = anchorView.getMeasuredHeight();
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null && adapter.getCount() > 0) {
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View view = adapter.getView(i, null, listView);
                view.measure(0, 0);
                totalHeight += view.getMeasuredHeight();
            }
            int resultHeight = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
            // Screen coordinates with top-left gravity: above means moving up by the list height,
            // below means adding the anchor's measured height to its top.
            if (showAbove)
                dropdownWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, x, y - resultHeight);
            else
                dropdownWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, x, y + height);
        }
    }

    public void setCallBack(PbMoreKLinePopWindow.PopWindowCallBack callBack) {
        this.callBack = callBack;
    }

    public void setAdapter(PbKLinePopWindowAdapter adapter) {
        listView.setAdapter(adapter);
    }

}
