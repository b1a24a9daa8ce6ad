/*
 * Configures and runs the information service as a platform module. init stores the context, API
 * manager, callback and module id, and may replace the list and detail root URLs from an
 * infoserver.cfg JSON file. start fetches the shared service singleton, initializes it once per
 * held reference and registers it with the API manager. stop unregisters it and drops the
 * reference. init must run before start, because start uses the stored context, callback and API
 * manager.
 */
package com.galrero.informationmodule.internal;

import android.content.Context;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.informationmodule.PbInformationModule;
import com.galrero.informationservice.PbInformationService;
import com.galrero.informationutils.PbInfoConstant;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbInformationModuleImpl extends PbInformationModule {

    private int moduleState;
    /**
     * Static, so the context passed to the latest init is shared by every instance and handed to
     * the service on start.
     */
    private static Context appContext = null;
    private PbAPIManagerInterface apiManager;
    private PbModuleCallbackInterface callback;
    private PbInformationService service = null;
    private int moduleId;

    @Override
    public int getModuleState() {
        return moduleState;
    }

    @Override
    public int init(Context context, int moduleId, String filePath, final PbAPIManagerInterface apiManager, PbModuleCallbackInterface callback) {

        //初始化参数
        PbInformationModuleImpl.appContext = context;
        this.apiManager = apiManager;
        this.callback = callback;
        this.moduleId = moduleId;

        if (filePath != null && !filePath.isEmpty()) {
            PbFileService fs = new PbFileService(appContext);
            String configJson;
            // A directory path gets the file name appended, e.g. "/data/cfg" becomes
            // "/data/cfg/infoserver.cfg"; a path that already names the file is read as is.
            if ( !filePath.contains("/infoserver.cfg")) {
                configJson = fs.readFileFromPath(filePath + "/infoserver.cfg");
            } else {
                configJson = fs.readFileFromPath(filePath);
            }
            if (configJson!=null && !configJson.isEmpty()) {
                try {
                    // update release app urls
                    JSONObject obj = (JSONObject) JSONValue.parse(configJson);

                    String listUrl = obj.getAsString("infoListUrl");
                    if (listUrl!=null && !listUrl.isEmpty()) {
                        // Overwrites the process-wide root, so every later request URL built by
                        // the service uses it; absent or empty keys keep the built-in default.
                        PbInfoConstant.LIST_ROOT_URL = listUrl;
                    }
                    String detailUrl = obj.getAsString("infoDetailUrl");
                    if (detailUrl!=null && !detailUrl.isEmpty()) {
                        PbInfoConstant.DETAIL_ROOT_URL = detailUrl;
                    }
                } catch (Exception e) {
                }
            }
        }

        return 0;
    }

    @Override
    public int modifyParam(JSONObject param) {
        moduleState = PbInfoConstant.NEWS_STATE_MOD;
        return 0;
    }

    @Override
    public int restart() {
        stop();
        start();
        // Set after start runs, so the state ends as RESTART rather than the STOP written by stop.
        moduleState = PbInfoConstant.NEWS_STATE_RESTART;
        return 0;
    }

    @Override
    public int start() {

        if (service == null) {
            service = PbInformationService.getInstance();
            service.init(appContext, moduleId, callback);
        }

        apiManager.RegModule("PbModuleInformation", 0, service);

        return 0;
    }

    /**
     * InformationModule stop
     */
    @Override
    public int stop() {
        apiManager.UnRegModule("PbModuleInformation", 0, null);
        service = null;
        moduleState = PbInfoConstant.NEWS_STATE_STOP;
        return 0;
    }
}
