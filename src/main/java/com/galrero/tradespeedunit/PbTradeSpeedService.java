/*
 * Exposes the native trade-speed service through one shared, lazily created instance. Each method
 * forwards to a NativeTradeSpeedService and returns its int result unchanged. Byte arrays and
 * their sizes go straight to native code, with no Java-side checks or conversions.
 * PbTradeSpeedModule gets this instance, calls Init on its first start, and passes on the native
 * pointer.
 */
package com.galrero.tradespeedunit;

import com.galrero.tradespeedunit.jni.NativeTradeSpeedService;

public class PbTradeSpeedService {
	/**
	 * Not created until getInstance or PbTradeSpeedModule first asks for it.
	 */
	private static PbTradeSpeedService instance = null;
	private NativeTradeSpeedService nativeService = null;

	public PbTradeSpeedService() {
		if (nativeService == null) {
			nativeService = new NativeTradeSpeedService();
		}
	}

	public static PbTradeSpeedService getInstance() {
		if (instance == null) {
			instance = new PbTradeSpeedService();
		}
		return instance;
	}


	public int GetModulInfo(byte[] buf, int nLen) {
		return nativeService.GetModulInfo(buf, nLen);
	}

	public int GetRunStat(byte[] pucStatus, int nSize) {
		return nativeService.GetRunStat(pucStatus, nSize);
	}

	public int Init() {
		// PbTradeSpeedModule.start calls this once per module object and discards the returned
		// status.
		return nativeService.Init();
	}

	public int TSP_GetCurrentNode(String pszAPIVer) {
		return  nativeService.TSP_GetCurrentNode(pszAPIVer);
	}

	public int TSP_GetDefaultNode(String pszAPIVer) {
		return nativeService.TSP_GetDefaultNode(pszAPIVer);
	}

	public int TSP_GetServerFromFile(int nIndex,byte[] pucPacket) {
		return nativeService.TSP_GetServerFromFile(nIndex,pucPacket);
	}

	public int TSP_GetServerList(String pszAPIVer, int nCount, byte[] pucPacket){
		return nativeService.TSP_GetServerList(pszAPIVer, nCount, pucPacket);
	}
	public int TSP_GetServerListInNode(String pszAPIVer, int nNode, int nCount, byte[] pucPacket) {
		// Sends an empty filter string, so this is the same as the five-argument overload called
		// with "".
		return nativeService.TSP_GetServerListInNode(pszAPIVer, nNode, nCount, pucPacket, "");
	}
	public int TSP_GetServerListInNode(String pszAPIVer, int nNode, int nCount,byte[] pucPacket, String pszFilter){
		return nativeService.TSP_GetServerListInNode(pszAPIVer, nNode, nCount, pucPacket, pszFilter);
	}
	public int TSP_GetServerListOrg(String pszAPIVer, int nNode, byte[] pucPacket){
		return nativeService.TSP_GetServerListOrg(pszAPIVer, nNode, pucPacket);
	}

	public int TSP_SetConLastServer(String pszAPIVer, String pszServer){
		return nativeService.TSP_SetConLastServer(pszAPIVer, pszServer);
	}

	public int TSP_SetCurrentNode(String pszAPIVer, int nNode) {
		// Sends false for bSave, so this is the same as the three-argument overload called with
		// false.
		return nativeService.TSP_SetCurrentNode(pszAPIVer, nNode,false);
	}

	public int TSP_SetCurrentNode(String pszAPIVer, int nNode, boolean bSave) {
		return nativeService.TSP_SetCurrentNode(pszAPIVer, nNode,bSave);
	}

	public int TSP_SetDefaultNode(String pszAPIVer, int nNode) {
		return nativeService.TSP_SetDefaultNode(pszAPIVer, nNode);
	}

	public int TSP_SpeedTest(String pszAPIVer, int nTime, int nCount) {
		return nativeService.TSP_SpeedTest(pszAPIVer, nTime, nCount);
	}


	public int getNativeServicePtr() {
		// PbTradeSpeedModule.getNativeServicePtr returns this native-reported int to its own
		// callers.
		return nativeService.getNativeTradeSpeedServicePtr();
	}

}
