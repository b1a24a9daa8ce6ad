/*
 * Wraps a Dialog holding a ListView whose rows come from a JSON array. Calls follow a fixed order:
 * construct, buildDialog to inflate the layout and create the dialog, setData to attach the
 * adapter, then show. setData before buildDialog does nothing because listView is still null, and
 * show before buildDialog has no dialog to show. refreshList redraws the rows only while the
 * dialog is visible.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;

import net.minidev.json.JSONArray;

public class PbZSZYAlertDialog {
    private Context context;
    private Display display;
    private Dialog dialog;
    private ListView listView;
    private PbZSZYDialogListViewAdapter adapter;
    private Handler handler;
    private JSONArray data;
    private PbZSZYDialogListViewAdapter listAdapter;

    public PbZSZYAlertDialog(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public PbZSZYAlertDialog buildDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.pb_zszy_dialog,null);
        listView = (ListView)view.findViewById(R.id.lv_zszy);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // Width is 90 percent of the display width, truncated: a 1080-pixel display gives 972; the
        // height wraps the content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (display.getWidth() * 0.9),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view, params);

        return this;
    }

    public PbZSZYAlertDialog setData(Handler handler, JSONArray data){
        // Uses the handler passed here, not the one given to the constructor; any null argument
        // leaves the list unchanged.
        if(listView != null && handler != null && data != null) {
            listAdapter = new PbZSZYDialogListViewAdapter(context, data, handler);
            listView.setAdapter(listAdapter);
        }
        return this;
    }

    public void refreshList(){
        if(listAdapter != null && isShowing()){
            // Reads the adapter back from the dialog's list view rather than from the listAdapter
            // field.
            ListView listView = (ListView)dialog.findViewById(R.id.lv_zszy);
            PbZSZYDialogListViewAdapter adapter = (PbZSZYDialogListViewAdapter) listView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    public void show() {

        // Showing is skipped when the context is an activity that is finishing, since its window
        // is going away.
        if(context instanceof Activity){
            boolean isFinishing =((Activity)context).isFinishing();
            if(!isFinishing){
                dialog.show();
            }
        }else{
            dialog.show();
        }
    }

    /**
     * 判断 dialog 是否已经 弹出。
     * @return 如果已经 弹出，则返回 true;否则返回 false。
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * 如果 dialog 已经 弹出，那么隐藏 dialog。
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


}
