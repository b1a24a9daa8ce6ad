/*
 * Application entry point that sets up process-wide state once: it stores itself for getInstance,
 * installs the crash handler only when PbAppConstants.debugFlag is set, initializes PbGlobal,
 * clears notifications, starts the video SDK when an OEM id is configured and finally turns logcat
 * output off.
 */
package com.galrero.pbmobile;

import android.app.NotificationManager;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.SdkInitDat;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.constants.PbAppConstants;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.qualerex.PbMgrCallback;
import com.galrero.uimanager.data.qualerex.PbVideoSDKHelper;

public class PbMobileApplication extends MultiDexApplication {

    private static PbMobileApplication	instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code called during the rest of onCreate can already use getInstance.
        instance = this;

        if (PbAppConstants.debugFlag) {
            PbCrashHandler crashHandler = PbCrashHandler.getInstance();
            crashHandler.init(getApplicationContext());
        }
        PbGlobal global = PbGlobal.getInstance();
        global.init(instance);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, such as ones left from an earlier run.
        notificationManager.cancelAll();

        //init Qualerex video sdk
        String oemId = PbGlobalData.getInstance().getQualeRexOEMID();
        // A null or empty OEM id skips the video SDK entirely.
        if (!TextUtils.isEmpty(oemId)) {
            PbVideoSDKHelper.getInstance();
            // 1. initialize
            SdkInitDat initDat = new SdkInitDat();
            initDat.oemID = oemId;
            // SDK data goes under the app's private files directory.
            initDat.sdkDatSavePath = getFilesDir().getAbsolutePath() + "/VideoCallDemo";
            initDat.showSDKLogConsole = true;

            // The SDK's native methods are called only when init succeeded.
            if (QualerexVideoSDK.getInstance().init(getApplicationContext(), initDat) == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                // 2. sdk log
                QualerexVideoSDK.getInstance().setLogOpen(true);

                // 3. mgrcallback
                QualerexVideoMgr.getInstance().setMgrCallBack(PbMgrCallback.getInstance());
            }
        }

        PbLog.setLogCat(false);
    }

    /**
     * Null until onCreate has run.
     */
    public static PbMobileApplication getInstance() {
        return instance;
    }
}
