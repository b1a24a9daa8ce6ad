/*
 * Abstract front for the platform controller, created lazily so that every caller shares one
 * PbPlatMainControllerImpl. The callback stored by registerDataCallBack is what
 * getPoboDataCallBack returns to the module callback. queryModule looks up a module's service by
 * name.
 */
package com.galrero.platform;

import android.content.Context;

import com.galrero.platform.data.PbUICallbackInterface;
import com.galrero.platform.internal.PbPlatMainControllerImpl;

import java.util.HashMap;

/**
 * The platform's main control: unpacks the module configuration, starts the modules and hands
 * module lookups and engine callbacks on. The one instance is a PbPlatMainControllerImpl.
 */
public abstract class PbPlatMainController {

    private static PbPlatMainController instance = null;

    /**
     * Synchronized on the class, so two threads calling at first use cannot create two
     * controllers.
     */
    public static synchronized PbPlatMainController getInstance() {
        if (instance == null) {
            instance = new PbPlatMainControllerImpl();
        }
        return instance;
    }

    public abstract void initialize(Context context);

    public abstract void startModule();

    public abstract boolean copyPbresConf(String szSourcePath, String szUrl, String szFileName, boolean isDeleteLast);

    public abstract void destroy();

    public abstract HashMap<String, Object> getMapPbModuleObject();

    public abstract PbUICallbackInterface getPoboDataCallBack();

    public abstract void registerDataCallBack(PbUICallbackInterface dataCallback);

    public abstract void setModuleConfPath(String szConfPath);

    public abstract void setModuleParam(int index, String param);

    public abstract int queryModule(String strModuleName, int iFunction, Object moduleObject);
}
