/*
 * Turns Android connectivity broadcasts into the browser events the page listens for. Each time it
 * fires, it asks ConnectivityManager for the active network and dispatches either an online or an
 * offline event on window inside the PbWebView given at construction. The receiver keeps no record
 * of the previous state, so repeated broadcasts can fire the same event several times.
 */
package com.galrero.h5browser.engine.pbnetworkbroadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.webkit.ValueCallback;

import com.galrero.h5browser.view.PbWebView;

public class PbNetworkBroadcastReceiver extends BroadcastReceiver
{
    /**
     * The view that receives every dispatched event; it is set once, in the constructor.
     */
    PbWebView webView;

    public PbNetworkBroadcastReceiver(PbWebView webView)
    {
        this.webView = webView;
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(null != connectivityManager){
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            boolean networkAvailable = false;
            // A null NetworkInfo means there is no active network, so it counts as offline; a
            // network that is still connecting already counts as online.
            if ((netInfo != null && netInfo.isConnectedOrConnecting())) {
                networkAvailable = true;
            }
            if(networkAvailable) {
                // evaluateJavascript exists from API 19; older versions run the same script as a
                // javascript: URL through loadUrl.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    webView.evaluateJavascript("javascript:window.dispatchEvent(new Event(\"online\"))", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            ignoreResult(s);
                        }

                        // The script's return value is not needed, so the callback discards it.
                        public void ignoreResult(String s) {
                        }
                    });
                } else {
                    webView.loadUrl("javascript:window.dispatchEvent(new Event(\"online\"))");
                }
            }
            else{
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    webView.evaluateJavascript("javascript:window.dispatchEvent(new Event(\"offline\"))", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            ignoreResult(s);
                        }

                        public void ignoreResult(String s) {
                        }
                    });
                } else {
                    webView.loadUrl("javascript:window.dispatchEvent(new Event(\"offline\"))");
                }
            }
        }
    }
}
