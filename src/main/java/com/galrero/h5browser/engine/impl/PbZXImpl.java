/*
 * Module that adds no calls of its own; it only supplies ZX as the name its base class checks
 * permissions under.
 */
package com.galrero.h5browser.engine.impl;

import com.galrero.h5browser.engine.interfaces.zx.ZXInterface;

public class PbZXImpl extends PbBaseModule implements ZXInterface {

    protected PbZXImpl(PbEngine engine) {
        super(engine);
    }

    @Override
    protected PbMODULE_NAME getCurrentModuleEnum() {
        return PbMODULE_NAME.ZX;
    }
}
