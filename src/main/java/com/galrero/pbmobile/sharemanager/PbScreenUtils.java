/*
 * Builds one fixed file path, so each new screenshot overwrites the previous one.
 */
package com.galrero.pbmobile.sharemanager;

import com.galrero.uimanager.data.PbGlobalData;

import java.io.File;

/**
 * Where the screenshot shared to WeChat, QQ and Weibo is kept: in the app's cache folder.
 */
public class PbScreenUtils {
    private PbScreenUtils() {
    }

    public static String getScreenShotPath() {
        // Relies on PbGlobalData already holding a context.
        return PbGlobalData.getInstance().getContext().getCacheDir().getPath() + File.separator + "pb_screenshot.png";
    }
}
