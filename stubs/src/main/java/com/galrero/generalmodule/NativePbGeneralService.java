/*
 * Stand-in for the native general-channel (PBGP) service: a session set with PBGPSetSessionInfo
 * and activated with PBGPActiveSession; each request is answered from that session (its info,
 * the request and a running sequence number): asynchronously through the module callback with
 * the request type as function number, or synchronously for PBGPReadSyncResponse(type, ...).
 */
package com.galrero.generalmodule;

import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.enginestub.EngineCore;
import com.galrero.enginestub.EngineMarket;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.HashMap;
import java.util.Map;

public class NativePbGeneralService {

    private static String sessionInfo = "";
    private static boolean active = false;
    private static int sequence = 0;
    private static final Map<Integer, String> syncResponses = new HashMap<Integer, String>();

    public String GetModulName() {
        return "pbgeneralmodule";
    }

    public int GetRunStatus() {
        return active ? 1 : 0;
    }

    public int GetVersion() {
        return 1;
    }

    public int Init() {
        return 0;
    }

    public int getNativeGeneralServicePtr() {
        return System.identityHashCode(this);
    }

    public synchronized int PBGPSetSessionInfo(String info) {
        sessionInfo = info == null ? "" : info;
        active = false;
        return 0;
    }

    public synchronized int PBGPActiveSession() {
        active = !sessionInfo.isEmpty();
        return active ? 0 : -1;
    }

    private static synchronized String answer(int type, String data) {
        JSONObject reply = new JSONObject();
        Object session = JSONValue.parse(sessionInfo);
        reply.put("Type", type);
        reply.put("Seq", ++sequence);
        reply.put("Session", session != null ? session : sessionInfo);
        Object request = data == null || data.isEmpty() ? null : JSONValue.parse(data);
        reply.put("Request", request != null ? request : data);
        reply.put("Time", String.valueOf(EngineMarket.time(EngineMarket.now())));
        return reply.toJSONString();
    }

    public int PBGPSendAsyncRequest(final int owner, final int receiver, final int type, final String data, int length) {
        if (!active) {
            return -1;
        }
        final int requestNo = EngineCore.nextRequestNo();
        EngineCore.post(new Runnable() {
            @Override
            public void run() {
                String json = answer(type, data);
                PbModuleCallbackInterface cb = NativePbGeneralModule.callback;
                if (cb != null) {
                    cb.DataAllReturn(NativePbGeneralModule.moduleId, 0, owner, receiver, requestNo, type, 0, 1,
                            EngineCore.bytes(json).length, json);
                }
            }
        });
        return requestNo;
    }

    public int PBGPSendSyncRequest(int type, String data, int length) {
        if (!active) {
            return -1;
        }
        String json = answer(type, data);
        synchronized (syncResponses) {
            syncResponses.put(type, json);
        }
        return 0;
    }

    public int PBGPReadSyncResponse(int type, byte[] buffer, int bufferlen) {
        String json;
        synchronized (syncResponses) {
            json = syncResponses.get(type);
        }
        return json == null ? -1 : EngineCore.fill(buffer, bufferlen, json);
    }
}
