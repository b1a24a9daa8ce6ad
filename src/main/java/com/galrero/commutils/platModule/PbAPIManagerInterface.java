/*
 * Declares the name-keyed calls to register, unregister and look up a service; the meaning of flag
 * and of the int results is left to the implementation.
 */
package com.galrero.commutils.platModule;

/**
 * Registry of module services by name: modules register their service when they start, and
 * callers look it up into a {@link PbModuleObject}.
 */
public interface PbAPIManagerInterface {
    int RegModule(String moduleName, int flag, Object service);

    int UnRegModule(String moduleName, int flag, Object service);

    int QueryModule(String moduleName, int flag, Object moduleObject);
}
