/*
 * Loads the speed-test native libraries and exposes one shared module object whose calls forward
 * to a NativeHQSpeedModule. The expected order is getInstance(), then init(), then start().
 * start() fetches the PbHQSpeedService singleton and initializes it once before the native Start.
 * stop(), reStart() and modifyParam() go straight to native. getHQSpeedService() returns null
 * until start() or getNativeServicePtr() has fetched the service.
 */
package com.galrero.hqspeedunit;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.hqspeedunit.jni.NativeHQSpeedModule;

public class PbHQSpeedModule {

    public static String MODULE_NAME = "pbhqspeedunit";
    static{
        // Both libraries load when the class is first used, so a missing library fails with
        // UnsatisfiedLinkError before any member can be reached.
        System.loadLibrary("PoboHQSpeed");
        System.loadLibrary("PoboHQSpeedJNI");
    }

    private static PbHQSpeedModule instance = null;

    private PbAPIManagerInterface apiManager;
    private PbModuleCallbackInterface callback;
    private int flag;

    private NativeHQSpeedModule nativeModule = null;
    private PbHQSpeedService service = null;
    private boolean serviceInited = false;

    public PbHQSpeedModule(){
        if(nativeModule==null){
            nativeModule = new NativeHQSpeedModule();
        }
    }

    public static PbHQSpeedModule getInstance(){
        if(instance==null){
            instance = new PbHQSpeedModule();
        }
        return instance;
    }

    public PbHQSpeedService getHQSpeedService(){
        return service;
    }

    public int getNativeServicePtr(){
        if(service==null){
            service = PbHQSpeedService.getInstance();
        }
        return service.getNativeServicePtr();
    }

    public int init(String publicPath, int moduleId,PbAPIManagerInterface mgr, PbModuleCallbackInterface cb,String servertype){
        this.apiManager = mgr;
        this.callback = cb;
        // Passes the static instance field rather than this, so the listener gets a non-null
        // module only after getInstance() has created the singleton.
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
     * The service's Init() runs only on the first start(), so a later
     * start() goes straight to the native Start.
     */
    public int  start(){
        if(service==null){
            service = PbHQSpeedService.getInstance();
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
