package com.galrero.h5browser.engine.impl;

import com.galrero.h5browser.engine.interfaces.info.INFOInterface;

public class PbINFOImpl extends PbBaseModule implements INFOInterface {

    protected PbINFOImpl(PbEngine engine) {
        super(engine);
    }

    @Override
    protected PbMODULE_NAME getCurrentModuleEnum() {
        return PbMODULE_NAME.INFO;
    }
}
