/*
 * Static wrappers around the analytics SDK. init configures UMConfigure for a phone device and
 * sets the normal scenario type. resumeMonitor and pauseMonitor forward to MobclickAgent with the
 * application instance, and setLogEnabled toggles SDK logging.
 */
package com.galrero.pbmobile.utils;

import android.app.Application;
import android.text.TextUtils;

import com.galrero.pbmobile.PbMobileApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

/**
 * 友盟统计
 */


public class PbUmengMonitor
{
    private PbUmengMonitor()
    {
    }

    public static void init(Application application)
    {
        // Each method makes its SDK call only when this TextUtils.isEmpty check on the string
        // literal is false, so all four share the same guard.
        if(!TextUtils.isEmpty(""))
        {
            UMConfigure.init(application, "", "0",
                    UMConfigure.DEVICE_TYPE_PHONE, "");
            // 场景类型设置
            MobclickAgent.setScenarioType(application, MobclickAgent.EScenarioType.E_DUM_NORMAL);
        }
    }

    public static void resumeMonitor()
    {
        if(!TextUtils.isEmpty(""))
        {
            MobclickAgent.onResume(PbMobileApplication.getInstance());
        }
    }

    public static void pauseMonitor()
    {
        if(!TextUtils.isEmpty(""))
        {
            MobclickAgent.onPause(PbMobileApplication.getInstance());
        }
    }

    public static void setLogEnabled(boolean enabled)
    {
        if(!TextUtils.isEmpty(""))
        {
            UMConfigure.setLogEnabled(enabled);
        }
    }
}
