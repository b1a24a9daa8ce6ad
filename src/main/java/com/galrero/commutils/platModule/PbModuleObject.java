/*
 * Out-parameter wrapper, because a Java call cannot reassign its caller's reference.
 */
package com.galrero.commutils.platModule;

/**
 * Holder that a module lookup fills with the service registered under the name asked for.
 */
public class PbModuleObject {
    public Object mModuleObj;
}
