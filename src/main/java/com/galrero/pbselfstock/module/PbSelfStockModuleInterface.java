/*
 * Lifecycle contract for the watchlist module. init receives the platform's module registry and
 * its data callback, and every call reports its outcome as an int.
 */
package com.galrero.pbselfstock.module;

import android.content.Context;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;

public interface PbSelfStockModuleInterface {
    int init(Context context, int moduleId, String szAppPath, PbAPIManagerInterface cbForPlatModule, PbModuleCallbackInterface cbForPlatData, boolean isRestart);

    int modifyParam(String szParam);

    int restart();

    int start();

    int stop();
}
