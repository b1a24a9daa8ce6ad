/*
 * Base for the modules exposed to H5 pages. It holds the shared engine and reads the engine's
 * handler and current URL. It asks PbConfManager, on every call, whether the page at that URL may
 * use the module that getCurrentModuleEnum names.
 */
package com.galrero.h5browser.engine.impl;

import android.os.Handler;

import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;

/**
 * H5 模块基类
 *
 * @param <T> 模块所用的服务类型
 */
public abstract class PbBaseModule<T> {

    protected PbEngine engine;

    protected PbBaseModule(PbEngine engine) {
        this.engine = engine;
    }

    /**
     * 当前模块
     */
    protected abstract PbMODULE_NAME getCurrentModuleEnum();

    /**
     * 当前页面是否可以使用本模块(黑白名单)
     */
    protected boolean isModuleAvailable() {
        return PbConfManager.getInstance().queryPermission(getUrl(), getCurrentModuleEnum());
    }

    protected Handler getHandler() {
        return engine.mHandler;
    }

    protected String getUrl() {
        return engine.getCurrentUrl();
    }
}
