/*
 * Routes JavaScript alert and confirm calls from a WebView to in-app PbAlertDialog dialogs instead
 * of the default browser dialogs, and leaves console messages to the default handling. Each dialog
 * handler returns true after showing its dialog, which tells the WebView the call is handled here,
 * so the page's script waits until a button confirms or cancels the JsResult.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class PbWebChromeClient extends WebChromeClient
{
    /**
     * Context used to build every dialog; it is set once in the constructor.
     */
    private Context context = null;

    public PbWebChromeClient(Context context)
    {
        this.context = context;
    }

    // 以应用内对话框显示 js 的 alert
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
    {
        // The dialog can't be closed by back or by an outside touch, so the button is the only way
        // out and result.confirm() is reached before the script resumes.
        new PbAlertDialog(context).build().setTitle("提示")
                .setMessage(message).setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        result.confirm();
                    }
                })
                .show();
        return true;
    }

    // 以应用内对话框显示 js 的 confirm
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
    {
        // The positive button confirms, so JS confirm() returns true, and the negative button
        // cancels, so it returns false; with cancelling disabled, one of the two buttons must
        // settle the result.
        new PbAlertDialog(context).build().setTitle("提示")
                .setMessage(message).setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        result.confirm();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        result.cancel();
                    }
                })
                .show();
        return true;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage)
    {
        // Passes the message unchanged to WebChromeClient's default handling.
        return super.onConsoleMessage(consoleMessage);
    }
}
