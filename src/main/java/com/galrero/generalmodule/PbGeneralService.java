/*
 * Java front for a native general-protocol service: every method passes its arguments unchanged to
 * one NativePbGeneralService and returns its result, with no checks of its own. A single shared
 * instance comes from getInstance. PbGeneralModule calls Init on it when starting, and callers use
 * the PBGP methods to set session info, activate a session and exchange sync or async requests.
 */
package com.galrero.generalmodule;

public class PbGeneralService {
    private NativePbGeneralService nativeService = null;
    private static PbGeneralService instance = null;

    public PbGeneralService() {
        if (nativeService == null) {
            nativeService = new NativePbGeneralService();
        }
    }

    /**
     * Creates the shared instance on the first call and is not synchronized.
     */
    public static PbGeneralService getInstance() {
        if (instance == null) {
            instance = new PbGeneralService();
        }
        return instance;
    }
    public String GetModulName() {
        return nativeService.GetModulName();
    }
    public int GetRunStatus() {
        return nativeService.GetRunStatus();
    }
    public int GetVersion() {
        return nativeService.GetVersion();
    }
    public int Init() {
        return nativeService.Init();
    }
    public int PBGPActiveSession() {
        return nativeService.PBGPActiveSession();
    }
    public int PBGPReadSyncResponse(int iHandle, byte[] szBuffer, int iBufLen) {
        // The native side fills szBuffer, and iBufLen tells it how many bytes it may write.
        return nativeService.PBGPReadSyncResponse(iHandle, szBuffer, iBufLen);
    }
    public int PBGPSendAsyncRequest(int iOwner, int iReceiver, int iType, String pData, int iDateLen) {
        return nativeService.PBGPSendAsyncRequest(iOwner, iReceiver, iType, pData, iDateLen);
    }
    public int PBGPSendSyncRequest(int iType, String pData, int iDateLen) {
        return nativeService.PBGPSendSyncRequest(iType, pData, iDateLen);
    }
    public int PBGPSetSessionInfo(String szInfo) {
        return nativeService.PBGPSetSessionInfo(szInfo);
    }

    public int getNativeServicePtr() {
        // Returns the native pointer as an int handle, which PbGeneralModule exposes unchanged.
        return nativeService.getNativeGeneralServicePtr();
    }
}
