/*
 * Converts Android Bundles to JSON text and hands such text to a page in a PbWebView by calling a
 * named JavaScript function. sendBundleToView builds a JSONObject from every Bundle key and passes
 * its JSON string to invokeJsCallback under the function name callback. invokeJsCallback runs the
 * text through escapeToHtml, escapes it for a single-quoted JS literal and runs the call 500 ms
 * later. bundleToJson builds the same JSON but returns it instead of sending it.
 */
package com.galrero.pbmobile.utils;

import android.os.Bundle;
import android.webkit.ValueCallback;

import com.galrero.commutils.fileutils.PbApiVersionUtil;
import com.galrero.h5browser.view.PbWebView;

import net.minidev.json.JSONObject;

import java.util.Set;

/*
JS工具类
 */
public class PbJSUtils
{
    private PbJSUtils()
    {

    }

    public static String escapeToHtml(String str)
    {
        if(null == str || str.isEmpty())
        {
            return "";
        }
        // Works on literal backslash escapes as they appear in JSON text. Longer patterns go
        // first, so \\\" is not half-consumed by the \" rule and \r\n yields one <br>, not two:
        // a\r\nb becomes a<br>b.
        return str.replace("\\\\\\\"", "&quot;")
                .replace("\\\"", "&quot;").replace("\\r\\n", "<br>")
                .replace("\\r", "<br>").replace("\\n", "<br>").replace("\\t",
                        "&nbsp;&nbsp;&nbsp;&nbsp;");
    }


    public static String bundleToJson(Bundle bundle)
    {
        String jData = " bundle is null";
        if(bundle != null)
        {
            JSONObject object = new JSONObject();
            Set<String> keys = bundle.keySet();
            for (String key : keys)
            {
                // The jData value must be a JSONObject, because the cast throws otherwise. A null
                // jData is left out, while other keys are copied even when their value is null.
                if ("jData".equals(key))
                {
                    if (bundle.get(key) != null)
                    {
                        object.put(key, (JSONObject) bundle.get(key));
                    }
                }
                else
                {
                    object.put(key, bundle.get(key));
                }
            }
            jData = object.toJSONString();
        }
        return jData;
    }
    
    public static void sendBundleToView(Bundle bundle,PbWebView webView)
    {
        if(bundle != null && webView != null)
        {
            JSONObject object = new JSONObject();
            Set<String> keys = bundle.keySet();
            for (String key : keys)
            {
                if ("jData".equals(key))
                {
                    if (bundle.get(key) != null)
                    {
                        object.put(key, (JSONObject) bundle.get(key));
                    }
                }
                else
                {
                    object.put(key, bundle.get(key));
                }
            }
            invokeJsCallback(webView, "callback", object.toJSONString());
        }
    }

    public static void invokeJsCallback(final PbWebView webView, final String callbackName,  String msg)
    {
        // 单引号需转义，否则会截断JS字符串参数
        msg = escapeToHtml(msg).replace("\\", "\\\\").replace("'", "\\'");
        // Backslashes are doubled and single quotes escaped so the text survives inside '...':
        // it's becomes it\'s. A null msg comes back from escapeToHtml as an empty string.
        final String escaped = msg;
        // Runs 500 ms later on the view's thread. On KitKat and later it uses evaluateJavascript
        // and ignores the result; on older versions it loads a javascript: URL. callbackName is
        // inserted unescaped.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                String url = "javascript:" + callbackName + "(" + "'" + escaped + "'" + ")";
                if (PbApiVersionUtil.hasKitKat()) {
                    webView.evaluateJavascript(url,
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                }
                            });
                }else {
                    webView.loadUrl(url);
                }


            }
        }, 500);
    }

}
