/*
 * Loads the quote native libraries in order and exposes one shared module object that forwards
 * lifecycle calls to a NativeHQModule. Callers use getInstance(), then init() with the API manager
 * and callback, then start(). start() fetches the PbHQService singleton, runs its Init() once,
 * then calls the native Start. getHQService() stays null until start() or getNativeServicePtr()
 * has fetched that service.
 */
package com.galrero.hqunit;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.hqunit.jni.NativeHQModule;

public class PbHQModule {

    public static String MODULE_NAME = "pbhqunit";
    static{
        // PoboHQSpeed is loaded here as well as in PbHQSpeedModule, and these three load in the
        // listed order when the class is first used.
        System.loadLibrary("PoboHQSpeed");
        System.loadLibrary("PoboHQData");
        System.loadLibrary("PoboHQDataJNI");
    }

    private static PbHQModule instance = null;

    private PbAPIManagerInterface apiManager;
    private PbModuleCallbackInterface callback;
    private int flag;

    private NativeHQModule nativeModule = null;
    private PbHQService service = null;
    private boolean serviceInited = false;

    public PbHQModule(){
        if(nativeModule==null){
            nativeModule = new NativeHQModule();
        }
    }

    public static PbHQModule getInstance(){
        if(instance==null){
            instance = new PbHQModule();
        }
        return instance;
    }

    public PbHQService getHQService(){
        return service;
    }

    public int getNativeServicePtr(){
        if(service==null){
            service = PbHQService.getInstance();
        }
        return service.getNativeServicePtr();
    }

    public int init(String publicPath, int moduleId,PbAPIManagerInterface mgr, PbModuleCallbackInterface cb,String servertype){
        this.apiManager = mgr;
        this.callback = cb;
        // The static instance field is registered, not this, so init() on an object built without
        // getInstance() registers null.
        nativeModule.setAPIManagerListener(instance,apiManager);
        return nativeModule.Init(publicPath,moduleId,apiManager,callback,servertype);
    }

    public int  modifyParam(String marketType){
        return nativeModule.ModifyParam(marketType);
    }

    public int reStart(){
        return nativeModule.ReStart();
    }

    /**
     * The service's Init() runs on the first start(); repeated starts skip it.
     */
    public int  start(){
        if(service==null){
            service = PbHQService.getInstance();
        }
        if(!serviceInited){
            service.Init();
            serviceInited = true;
        }
        return nativeModule.Start();
    }

    public int stop(){
        return nativeModule.Stop();
    }
}
