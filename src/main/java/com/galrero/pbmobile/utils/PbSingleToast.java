/*
 * Lazily created singleton that owns one long-duration Toast built from the global context.
 * showText swaps the text and shows it again, so successive messages reuse that Toast.
 */
package com.galrero.pbmobile.utils;

import android.widget.Toast;

import com.galrero.uimanager.data.PbGlobalData;

/**
 * toast提示单例
 */

public class PbSingleToast
{
    private static PbSingleToast instance;
    private static Toast toast;
    private PbSingleToast()
    {
        toast = Toast.makeText(PbGlobalData.getInstance().getContext(),"", Toast.LENGTH_LONG);
    }

    public static PbSingleToast getInstance()
    {
        if(null == instance)
        {
            instance = new PbSingleToast();
        }
        return instance;
    }

    public void showText(String msg)
    {
        toast.setText(msg);
        toast.show();
    }
}
