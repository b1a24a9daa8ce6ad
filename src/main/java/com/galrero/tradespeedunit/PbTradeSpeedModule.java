/*
 * Wraps a native trade-speed module in a lazily created shared instance and links it to the shared
 * PbTradeSpeedService. init registers this object and the manager with native code before the
 * native Init; start fetches the service, runs its Init only once, then starts the native module.
 */
package com.galrero.tradespeedunit;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.tradespeedunit.jni.NativeTradeSpeedModule;

public class PbTradeSpeedModule {
	/**
	 * Created on the first getInstance call, but the public constructor still allows separate
	 * instances.
	 */
	private static PbTradeSpeedModule instance = null;
	private NativeTradeSpeedModule nativeModule = null;
	/**
	 * Stays null, so getTradeSpeedService returns null, until getNativeServicePtr or start has
	 * run.
	 */
	private PbTradeSpeedService service = null;
	/**
	 * Keeps the service's Init to one run per module object, even when start is called again after
	 * stop.
	 */
	private boolean serviceInited = false;

	private int flag;
	private PbModuleCallbackInterface callback;
	private PbAPIManagerInterface apiManager;

	public PbTradeSpeedModule() {
		if (nativeModule == null) {
			nativeModule = new NativeTradeSpeedModule();
		}
	}

	public static PbTradeSpeedModule getInstance() {
		if (instance == null) {
			instance = new PbTradeSpeedModule();
		}

		return instance;
	}

	static {
		// Runs when the class is first used, before any constructor, and loads PoboTradeSpeed
		// before the JNI library.
		System.loadLibrary("PoboTradeSpeed");
		System.loadLibrary("PoboTradeSpeedJNI");
	}

	public int getNativeServicePtr(){
		if(service==null){
			service=PbTradeSpeedService.getInstance();
		}
		return service.getNativeServicePtr();
	}

	public PbTradeSpeedService getTradeSpeedService(){
		return service;
	}

	public int init(String strDataPath, int moduleId,
					PbAPIManagerInterface apiManager,
					PbModuleCallbackInterface callback, String strInitData) {
		this.apiManager = apiManager;
		this.callback = callback;

		// This passes this object, the one being initialised, as the listener.
		nativeModule.setAPIManagerListener(this,this.apiManager);
		return nativeModule.Init(strDataPath, moduleId, apiManager, callback,
				strInitData);
	}

	public int modifyParam(String strModifyData) {
		return nativeModule.ModifyParam(strModifyData);
	}

	public int reStart() {
		return nativeModule.ReStart();
	}

	/**
	 * The service's Init() runs on the first start(), also when getNativeServicePtr set the service.
	 */
	public int start() {
		if(service==null){
			service=PbTradeSpeedService.getInstance();
		}
		if(!serviceInited){
			service.Init();
			serviceInited = true;
		}
		return nativeModule.Start();
	}

	public int stop() {
		return nativeModule.Stop();
	}



}
