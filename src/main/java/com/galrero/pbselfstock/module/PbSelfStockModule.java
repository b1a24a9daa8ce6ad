/*
 * Singleton adapter that the platform controller drives through init, start and stop. init stores
 * the callbacks, module id and restart flag, and reads selfstockserver.cfg to override the cloud
 * URL. start lazily creates and initialises the PbSelfStockService singleton with those stored
 * values, then registers it under "PbModuleSelfStock". stop unregisters it. init must therefore
 * run before start, and modifyParam does nothing until start has created the service.
 */
package com.galrero.pbselfstock.module;

import android.content.Context;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.pbselfstock.constant.PbSelfStockConstants;
import com.galrero.pbselfstock.service.PbSelfStockService;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbSelfStockModule implements PbSelfStockModuleInterface {
    /**
     * Static, so the context from the most recent init is the one start hands to the service.
     */
    private static Context appContext = null;
    private static PbSelfStockModule instance;
    public PbAPIManagerInterface mForPlatModule;
    public PbModuleCallbackInterface mForPlatData;
    public PbSelfStockService mService = null;
    private int moduleId;
    private boolean enableFlag;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static final synchronized PbSelfStockModule getInstance() {
        if (instance == null) {
            instance = new PbSelfStockModule();
        }

        return instance;
    }

    @Override
    public int init(Context context, int moduleId, String szAppPath, PbAPIManagerInterface cbForPlatModule, PbModuleCallbackInterface cbForPlatData, boolean isRestart) {
        this.mForPlatModule = cbForPlatModule;
        this.mForPlatData = cbForPlatData;
        this.moduleId = moduleId;

        appContext = context;
        // Kept only so that start can pass it to the service.
        this.enableFlag = isRestart;

        if (szAppPath != null && !szAppPath.isEmpty()) {
            PbFileService pbFileService = new PbFileService(appContext);
            String szJson = "";
            // szAppPath may be a directory or the full config path. For example "/data/files"
            // becomes "/data/files/selfstockserver.cfg", while a path already containing the file
            // name is read as is.
            if (!szAppPath.contains("/selfstockserver.cfg")){
                szJson = pbFileService.readFileFromPath(szAppPath + "/" + "selfstockserver.cfg");
            } else {
                szJson = pbFileService.readFileFromPath(szAppPath);
            }
            if (szJson != null && !szJson.isEmpty()) {
                // A parse error, a non-object JSON value or a null parse result throws inside the
                // try and is ignored, so the previous URL stays in place.
                try {
                    JSONObject jsonObject = (JSONObject) JSONValue.parse(szJson);
                    String tempPath = jsonObject.getAsString("cloudServiceUrl");
                    if (tempPath != null && !tempPath.isEmpty()) {
                        PbSelfStockConstants.SelfSTOCK_PATH_YUN = tempPath;
                    }
                } catch (Exception e) {
                }
            }

        }
        // Returns 0 even when the config file is missing or unreadable.
        return 0;
    }

    @Override
    public int modifyParam(String szParam) {
        if (mService != null) {
            mService.modifySelfStockParam(szParam);
        }
        return 0;
    }

    @Override
    public int restart() {
        return 0;
    }

    @Override
    public int start() {
        // The service is created and initialised once only. A later init followed by start does
        // not re-run service init, so changed init arguments do not reach the service.
        if (mService == null) {
            mService = PbSelfStockService.getInstance();
            mService.init(appContext, moduleId, mForPlatData, enableFlag);
        }

        // Registration happens on every start call. mForPlatModule comes from init, so calling
        // start before init throws a NullPointerException here.
        mForPlatModule.RegModule("PbModuleSelfStock", 0, mService);
        return 0;
    }

    @Override
    public int stop() {
        // Passes the current mService, which is still null if start never ran.
        mForPlatModule.UnRegModule("PbModuleSelfStock", 0, mService);
        return 0;
    }
}
