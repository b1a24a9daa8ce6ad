/*
 * Popup list placed directly below an anchor view and shown from inside its own constructor, so
 * the anchor must already be laid out and attached when the popup is created. Its width comes from
 * the anchor, its height wraps the list, and touches outside close it. Rows arrive through
 * setAdapter, which runs after the window is already showing. A tap on a row reports the position
 * to the callback, if one is set, and always dismisses the window.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.PbKLinePopWindowAdapter;

/**
 * Drop-down list shown right under its anchor as soon as it is made (K-line minute periods, price
 * types, delay times). A tap on a row goes to the callback with the row's position and closes
 * the window.
 */
public class PbMoreKLinePopWindow extends PopupWindow {

    public interface PopWindowCallBack {
        void onItemSelected(int position);
    }

    private ListView listView;
    private PopWindowCallBack callBack;

    public PbMoreKLinePopWindow(Context context, View anchorView, boolean needNarrowWidth) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.pb_hq_detail_pop_more_kline_listview, null);
        setContentView(root);
        // Read at construction: an anchor 500 px wide gives 400 in narrow mode and 500 otherwise,
        // while an anchor not yet measured gives 0.
        int width = anchorView.getWidth();
        // 窄模式为锚点宽度的80%
        setWidth(needNarrowWidth ? width * 8 / 10 : width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.pb_color15)));
        // Being focusable and outside-touchable lets a tap outside or the back key close the
        // popup.
        setFocusable(true);
        setOutsideTouchable(true);
        listView = (ListView) root.findViewById(R.id.lv_pb_detail_pop_kline);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callBack != null) {
                    callBack.onItemSelected(position);
                }
                dismiss();
            }
        });
        // Screen coordinates of the anchor; adding its height puts the popup's top edge at the
        // anchor's bottom edge.
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, location[0], location[1] + anchorView.getHeight());
    }

    public void setAdapter(PbKLinePopWindowAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setCallBack(PopWindowCallBack callBack) {
        this.callBack = callBack;
    }
}
