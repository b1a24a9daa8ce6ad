/*
 * Wraps a NativeHQSpeedService so that each public call passes its arguments unchanged to the
 * native object and returns the native result. getInstance() hands out one lazily created shared
 * instance, which PbHQSpeedModule uses. A directly constructed object gets its own native object.
 */
package com.galrero.hqspeedunit;

import com.galrero.hqspeedunit.jni.NativeHQSpeedService;

public class PbHQSpeedService {
    private static PbHQSpeedService instance = null;

    private NativeHQSpeedService nativeService = null;
    public PbHQSpeedService(){
        if(nativeService==null){
            nativeService = new NativeHQSpeedService();
        }
    }

    public static PbHQSpeedService getInstance(){
        if (instance == null){
            instance = new PbHQSpeedService();
        }
        return instance;
    }

    public String GetModulName()
    {
        return nativeService.GetModulName();
    }
    
    public int GetRunStatus()
    {
        return nativeService.GetRunStatus();
    }
    
    /**
     * buffer and bufferlen are forwarded as given, so the caller owns the array and its stated
     * length.
     */
    public int GetServerList(String marketcode, byte[] buffer, int bufferlen)
    {
        return nativeService.GetServerList(marketcode, buffer, bufferlen);
    } 
    
    public int GetVersion()
    {
        return nativeService.GetVersion();
    }
    
    public int Init()
    {
        return nativeService.Init();
    }
    
    public int RunSpeedTest(String serverlist)
    {
        return nativeService.RunSpeedTest(serverlist);
    }

    /**
     * The int handle comes from the native object and is what
     * PbHQSpeedModule.getNativeServicePtr() returns.
     */
    public int getNativeServicePtr(){
        return nativeService.getNativeHQSpeedServicePtr();
    }

}
