/*
 * Abstract lifecycle contract for a platform module, reached through one lazily created
 * implementation. Callers fetch the instance and drive it with init, start, stop, restart and
 * modifyParam, each of which returns an int status, while getModuleState reports the current
 * state.
 */
package com.galrero.informationmodule;

import android.content.Context;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.informationmodule.internal.PbInformationModuleImpl;

import net.minidev.json.JSONObject;

/**
 * The news module (id 90004): reads infoserver.cfg on init and registers the news service on start.
 */
public abstract class PbInformationModule {

    private static PbInformationModule instance;

    /**
     * Synchronized so two threads calling it first cannot create two implementations; every later
     * call returns the same object.
     */
    public static synchronized PbInformationModule getInstance() {
        if (instance == null) {
            instance = new PbInformationModuleImpl();
        }
        return instance;
    }

    public abstract int getModuleState();

    public abstract int init(Context context, int moduleId, String filePath, PbAPIManagerInterface apiManager, PbModuleCallbackInterface callback);

    public abstract int modifyParam(JSONObject param);

    public abstract int restart();

    public abstract int start();

    public abstract int stop();
}
