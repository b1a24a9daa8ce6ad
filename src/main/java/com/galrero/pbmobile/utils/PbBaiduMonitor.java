/*
 * Passes app resume and pause events and page start and end events to StatService, but only when
 * PbGlobalData holds a non-empty SDK app key; otherwise both methods do nothing. Callers pass true
 * for the start side and false for the end side, using the same context and page name for each
 * pair.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.galrero.uimanager.data.PbGlobalData;

public class PbBaiduMonitor {
    private PbBaiduMonitor() {
    }

    /**
     * resume and pause state report
     */
    public static void reportResumeOrPause(boolean report, Context mContext) {
        if (!TextUtils.isEmpty(PbGlobalData.getInstance().getBaiduSdkAppKey())) {
            // true maps to onResume and false to onPause.
            if (report) {
                StatService.onResume(mContext);
            } else {
                StatService.onPause(mContext);
            }
        }
    }

    /**
     * page start or end state report
     */
    public static void reportPageStartOrEnd(boolean report, Context mContext,String page) {
        if (!TextUtils.isEmpty(PbGlobalData.getInstance().getBaiduSdkAppKey())) {
            // The page string must match between the start call and the end call.
            if (report) {
                StatService.onPageStart(mContext, page);
            } else {
                StatService.onPageEnd(mContext, page);
            }
        }

    }
}
