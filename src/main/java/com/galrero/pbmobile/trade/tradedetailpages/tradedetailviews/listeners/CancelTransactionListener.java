/*
 * Click listener for a cancellable order row that turns a tap into a Handler message carrying the
 * row's position, so the cancel logic runs wherever that handler processes it.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listeners;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

/**
 * 做在委托ListItem中， 当点击时使用的监听器
 * 根据传入的position，去调用取消委托的逻辑
 */

public class CancelTransactionListener implements View.OnClickListener {

   private int position;
    private Handler handler;

    public CancelTransactionListener(int position, BaseViewHolder listItem, Handler handler) {
        this.position = position;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            // what tells the receiving handler which request this is; arg1 carries the position
            // captured when the listener was built, and with no handler the tap does nothing.
            msg.what = 100012;
            msg.arg1 = position;
            handler.sendMessage(msg);
        }
    }

}
