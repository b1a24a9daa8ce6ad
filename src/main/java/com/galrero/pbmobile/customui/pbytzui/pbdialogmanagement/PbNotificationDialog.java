/*
 * Wraps an Android Dialog that shows one or more notification beans through a PbDialogViewHolder
 * and sizes it to a fraction of the screen window. Callers build it with a notification map, chain
 * the button setters, attach a listener and then call show(). show() adds the dialog to a
 * PbYTZDialogQueue and dismissDialog() takes it out again. If setQueue was never called, both
 * calls use the shared queue from getInstance(true), so setQueue has to come before show() for add
 * and remove to reach the same list.
 */
package com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.pbytzui.PbDialogViewHolder;
import com.galrero.pbmobile.customui.pbytzui.PbNotificationBean;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.utils.PbActivityUtils;

import java.util.LinkedHashMap;

public class PbNotificationDialog implements View.OnClickListener{
    public final static int TYPE_ONE = 1;
    public final static int TYPE_TWO = 2;
    /**
     * Width and default height of the window as fractions passed to setWindowSizeRatio; the height
     * becomes 0.7 when the pager indicator is shown.
     */
    private final static float WINDOW_WIDTH_RATIO = 0.85F;
    private final static float WINDOW_HEIGHT_RATIO = 0.65F;
    private PbYTZDialogQueue queue;
    /**
     * Set only when the dialog holds exactly one notification; the activity's handler compares it
     * with the msgId of a detail reply to find the dialog to refresh.
     */
    public String beanId;
    private Context context;


    private final Dialog dialog;
    private PbDialogViewHolder viewHolder;
    /**
     * The map given to the constructor; setNotifications hands a new map only to the view holder,
     * so getNotifications keeps returning this one.
     */
    private LinkedHashMap<Long, PbNotificationBean> notifications;
    private PbDialogViewHolder.OnButtonClickedListener buttonListener;

    public void setQueue(PbYTZDialogQueue q) {
        this.queue = q;
    }

    public LinkedHashMap<Long, PbNotificationBean> getNotifications() {
        return notifications;
    }

    public void setNotifications(LinkedHashMap<Long, PbNotificationBean> notifications) {
        this.viewHolder.setNotifications(notifications);
    }

    public PbNotificationDialog(Context context, LinkedHashMap<Long, PbNotificationBean> notifications) {
        this.notifications = notifications;
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // Builds the window and content view right away, so the view holder is ready for the
        // chained setters that follow construction.
        initDialog(context);
    }

    private void initDialog(Context context) {
        this.context = context;
        // 设置窗口属性
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 给dialog加载View并且显示
        viewHolder = new PbDialogViewHolder(context);
        dialog.setContentView(viewHolder.dialogView);
        // 设置窗口属性
        viewHolder.setNotifications(notifications);
        // With two or more notifications, beanId stays null, so detail replies never refresh a
        // multi-notification dialog.
        if (notifications != null && notifications.size() == 1) {
            PbNotificationBean pbNotificationBean = PbYTZUtils.getBeanAt(notifications, 0);
            if (null != pbNotificationBean) beanId = String.valueOf(pbNotificationBean.msgId);
        }

        // 窗口属性
        dialog.setCancelable(false);
        // Back presses and outside touches cannot close the dialog by default, so it normally
        // closes through dismissDialog, which also updates the queue.
        dialog.setCanceledOnTouchOutside(false);

        // 设置回调 View 也已经加载完毕了
        viewHolder.setHeightListener(new PbDialogViewHolder.AdjustWindowHeightAfterViewPagerIndicatorIsSet() {
            @Override
            public void onIndicatorSet(boolean shouldShowIndicator) {
                // 按是否显示指示器分别设置Window的大小
                if (shouldShowIndicator) {
                    PbActivityUtils.setWindowSizeRatio(context, dialog.getWindow(), WINDOW_WIDTH_RATIO,  0.7F);
                } else {
                    PbActivityUtils.setWindowSizeRatio(context, dialog.getWindow(), WINDOW_WIDTH_RATIO,  WINDOW_HEIGHT_RATIO);
                }
            }
        });
        // Initial size applied at once; the callback above may change the height later.
        PbActivityUtils.setWindowSizeRatio(context, dialog.getWindow(), WINDOW_WIDTH_RATIO,  WINDOW_HEIGHT_RATIO);
    }


    public PbNotificationDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }
    public PbNotificationDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    /**
     * 控制按钮显示
     */
    public PbNotificationDialog configureButtons(boolean showLeftButton, boolean showPosButton) {
        viewHolder.setButtonsVisible(showLeftButton, showPosButton);
        return this;
    }

    /**
     * 控制按钮及文本
     */
    public PbNotificationDialog configureButtonsWithText(boolean showLeftButton, String leftButtonText,
                                                         boolean showPosButton, String posButtonText) {
        viewHolder.setButtonTexts(showLeftButton, leftButtonText, showPosButton, posButtonText);
        return this;
    }
    public void show() {

        if (queue == null) {
            // Enqueueing happens before showing, and a full queue dismisses its oldest dialog
            // first.
            PbYTZDialogQueue.getInstance(true).enqueue(this);
        } else {
            queue.enqueue(this);
        }

        dialog.show();
    }
    public void dismissDialog() {
        // The dialog is removed from the queue after it is dismissed; an emptied queue may finish
        // the management activity.
        dialog.dismiss();

        if (queue == null) {
            PbYTZDialogQueue.getInstance(true).remove(this);
        } else {
            queue.remove(this);
        }
    }
    public void refresh() {// 刷新Dialog内容
        viewHolder.refresh();
    }
    public boolean isShowing() {
        return dialog.isShowing();
    }

    @Override
    public void onClick(View v) {
        if (buttonListener != null) {
            // The left button calls onPositiveClicked and the pos button calls onLeftClicked; the
            // activity's listeners are written for this pairing.
            if (v == viewHolder.leftButton) {
                buttonListener.onPositiveClicked(v, this);
            } else if (v == viewHolder.posButton) {
                buttonListener.onLeftClicked(v, this);
            }
        }
    }
    /**
     * Call this after the button setters; it makes this dialog the click listener of both buttons
     * and replaces any listener set on them before.
     */
    public void setOnButtonClickedListener(PbDialogViewHolder.OnButtonClickedListener buttonClickedListener) {
        this.buttonListener = buttonClickedListener;
        viewHolder.leftButton.setOnClickListener(this);
        viewHolder.posButton.setOnClickListener(this);
    }

}
