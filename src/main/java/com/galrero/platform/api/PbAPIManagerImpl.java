/*
 * Process-wide map from module name to service object. Every method locks the instance, so
 * registrations and lookups from different threads do not interleave. Results follow a 0 for found
 * or done, -1 otherwise convention.
 */
package com.galrero.platform.api;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleObject;

import java.util.HashMap;

/**
 * Registry of the module services by name: each module registers its service when it starts,
 * and QueryModule fills the caller's PbModuleObject with it (null when none is registered).
 */
public class PbAPIManagerImpl implements PbAPIManagerInterface {

    private static PbAPIManagerImpl instance = null;

    private final HashMap<String, Object> services = new HashMap<String, Object>();

    public static synchronized PbAPIManagerImpl getInstance() {
        if (instance == null) {
            instance = new PbAPIManagerImpl();
        }
        return instance;
    }

    @Override
    public synchronized int RegModule(String moduleName, int flag, Object service) {
        // A later registration under the same name replaces the earlier one and still returns 0.
        services.put(moduleName, service);
        return 0;
    }

    @Override
    public synchronized int UnRegModule(String moduleName, int flag, Object service) {
        // Removal goes by name only and returns -1 when nothing was registered under that name.
        return services.remove(moduleName) != null ? 0 : -1;
    }

    @Override
    public synchronized int QueryModule(String moduleName, int flag, Object moduleObject) {
        Object service = services.get(moduleName);
        // Any other object type is left untouched, but the return value still reports whether the
        // service exists.
        if (moduleObject instanceof PbModuleObject) {
            ((PbModuleObject) moduleObject).mModuleObj = service;
        }
        return service != null ? 0 : -1;
    }
}
