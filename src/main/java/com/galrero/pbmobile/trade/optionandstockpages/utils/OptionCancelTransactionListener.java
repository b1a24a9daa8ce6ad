/*
 * Turns a row click into a message for the supplied Handler. onClick takes a message from that
 * handler, sets what to 100011 and arg1 to the stored position, and sends it. With no handler the
 * click is ignored.
 */
package com.galrero.pbmobile.trade.optionandstockpages.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public class OptionCancelTransactionListener implements View.OnClickListener {

    private Context context;

    private Handler handler;

    private int position;

    public OptionCancelTransactionListener(int pos, Context context,
                                           Handler handler) {
        this.position = pos;
        this.context = context;
        this.handler = handler;

    }

    @Override
    public void onClick(View view) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = 100011;
        msg.arg1 = position;
        handler.sendMessage(msg);
    }

}
