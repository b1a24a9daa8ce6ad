/*
 * Bridges page JavaScript to the information service. Each @JavascriptInterface method first
 * checks that the current page may use the INFO module and returns -1 when it may not. Otherwise
 * it forwards its argument, with the engine's owner and receiver ids, to the matching service call
 * and hands the int result back to the page. The service is looked up by module name once, when
 * the object is built.
 */
package com.galrero.h5browser.engine.impl;

import android.webkit.JavascriptInterface;

import com.galrero.h5browser.engine.interfaces.info.INFOInterface;
import com.galrero.informationservice.interf.PbInformationModuleServiceInterface;

public class PbINFOImpl extends PbBaseModule<PbInformationModuleServiceInterface> implements INFOInterface {
    private final PbInformationModuleServiceInterface infoService;

    protected PbINFOImpl(PbEngine engine) {
        super(engine);
        // Resolved once at construction; this instance keeps the service it found at that time.
        infoService = (PbInformationModuleServiceInterface) PbH5Utils.queryModule("PbModuleInformation");
    }

    @Override
    protected PbMODULE_NAME getCurrentModuleEnum() {
        return PbMODULE_NAME.INFO;
    }

    @Override
    @JavascriptInterface
    public int inforQueryDetailWithJson(String jsonString) {
        // When the page is refused, the service is not called and the page sees -1.
        if (!isModuleAvailable())
            return -1;
        // Owner and receiver are read from the engine at call time, not cached.
        return infoService.inforQueryDetailWithJson(engine.mOwner, engine.mReceiver, jsonString);
    }

    @Override
    @JavascriptInterface
    public int inforQueryDetailWithUrl(String urlString) {
        if (!isModuleAvailable())
            return -1;
        return infoService.inforQueryDetailWithUrl(engine.mOwner, engine.mReceiver, urlString);
    }

    @Override
    @JavascriptInterface
    public int inforQueryListWithJson(String jsonString) {
        if (!isModuleAvailable())
            return -1;
        return infoService.inforQueryListWithJson(engine.mOwner, engine.mReceiver, jsonString);
    }

    @Override
    @JavascriptInterface
    public int inforQueryListWithJsonRe(String jsonString) {
        if (!isModuleAvailable())
            return -1;
        return infoService.inforQueryListWithJsonRe(engine.mOwner, engine.mReceiver, jsonString);
    }

    @Override
    @JavascriptInterface
    public int inforQueryListWithUrl(String urlString) {
        if (!isModuleAvailable())
            return -1;
        return infoService.inforQueryListWithUrl(engine.mOwner, engine.mReceiver, urlString);
    }

    @Override
    @JavascriptInterface
    public int inforQueryListWithUrlRe(String urlString) {
        if (!isModuleAvailable())
            return -1;
        return infoService.inforQueryListWithUrlRe(engine.mOwner, engine.mReceiver, urlString);
    }
}
