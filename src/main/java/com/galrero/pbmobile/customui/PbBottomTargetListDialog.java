/*
 * Wraps a platform Dialog showing a title above a divider-free list, centred on a transparent
 * window. Setting the adapter also resizes the window from the row count. Tapping a row reports
 * its position to the callback and then dismisses the dialog.
 */
package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;

public class PbBottomTargetListDialog {

    private Context context  = null;;
    private Dialog dialog = null;
    private final Window window;
    /**
     * Fixed window height used once the adapter has five or more rows.
     */
    private final float fullHeight;
    /**
     * Per-row height used to size the window for fewer than five rows.
     */
    private final float itemRowHeight;
    private ListView listView;
    private TextView titleView;
    private DialogcallbackTarget callback = null;

    public static interface DialogcallbackTarget
    {
        public void onItemSelected(int index);
    };

    public PbBottomTargetListDialog(Context context)
    {
        this.context = context;
        this.dialog = new Dialog(this.context, R.style.PbSearchDialogStyle);

        this.dialog.setContentView(R.layout.pb_view_sheet_dialog);

        window = this.dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // Colour 0 is fully transparent, so only the layout's own background is drawn.
        window.setBackgroundDrawable(new ColorDrawable(0));
        fullHeight = context.getResources().getDimension(R.dimen.pb_hq_pixel764);
        itemRowHeight = context.getResources().getDimension(R.dimen.pb_hq_pixel115);

        this.listView = (ListView) this.dialog.findViewById(R.id.device_list);
        this.listView.setDivider(null);
        this.listView.setDividerHeight(0);

        titleView = (TextView)dialog.findViewById(R.id.txt_mydialog_title);
        // 加入ListView的OnItem事件
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent,View view, int position, long id)
            {
                // setCallback must have been called before a row is tapped, since the callback is
                // used without a null check; it runs before the dismiss.
                callback.onItemSelected(position);
                dismiss();
            }
        });
    }

    public void setCallback(DialogcallbackTarget cb){
        callback = cb;
    }

    public void setCancelable(boolean flag){
        dialog.setCancelable(flag);
    }

    public void setCanceledOnTouchOutside(boolean flag){
        dialog.setCanceledOnTouchOutside(flag);
    }


    /**
     * The adapter must be non-null, and the window is sized from its count at this moment only;
     * later count changes do not resize it.
     */
    public void setAdapter(ListAdapter adapter){
        this.listView.setAdapter(adapter);
        //改变窗口的高度

        updateWindowSize(adapter);

    }
    private void updateWindowSize(ListAdapter adapter){
        WindowManager.LayoutParams lp = window.getAttributes();
        // E.g. 3 rows gives (3 + 1) × row height + 6 px; 5 or more rows always gives fullHeight.
        if(adapter.getCount() >= 5)
            lp.height = (int) fullHeight;
        else
            lp.height = (int) (itemRowHeight*(adapter.getCount() + 1) + 6);

        // Width comes from a dimension resource, independent of content.
        lp.width = (int) context.getResources().getDimension(R.dimen.pb_hq_pixel720);
        window.setAttributes(lp);
    }
    public void setTitle(String title){
        titleView.setText(title);
    }
    public void show(){
        this.dialog.show();
    }

    /**
     * hide keeps the dialog for a later show, whereas dismiss removes it.
     */
    public void hide(){
        this.dialog.hide();
    }
    public void dismiss(){
        this.dialog.dismiss();
    }

}
