/*
 * Records network availability when a broadcast arrives: it asks the connectivity service through
 * the current activity, stores the result in PbGlobalData, calls jyReconnect when a network is up
 * and shows a toast when none is.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.galrero.uimanager.data.PbGlobalData;

public class PbBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //当有网络连接状态发生变化的时候会触发
        //判断是否有网络
        //没有网络Toast提示

        Activity act = PbActivityStack.getInstance().getCurrentActivity();
        // With no current activity nothing is recorded and the stored status keeps its old value.
        if (act == null)
            return;

        ConnectivityManager manager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
            return;

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isNetWorkAvailable = false;
        // A network that is still connecting already counts as available.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            isNetWorkAvailable = true;
        }
        PbGlobalData.getInstance().setNetWorkStatus(isNetWorkAvailable);
        if (isNetWorkAvailable) {
            PbGlobalData.getInstance().jyReconnect();
        } else {
            Toast.makeText(act, "网络不给力", Toast.LENGTH_LONG).show();
        }
    }
}
