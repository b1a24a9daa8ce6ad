/*
 * Stand-in for the native HQ speed-test service: lists the quote servers of the seed file and
 * times a connect to each (reply function 1 through the module callback).
 */
package com.galrero.hqspeedunit.jni;

import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.enginestub.EngineCore;
import com.galrero.enginestub.EngineProbe;
import com.galrero.enginestub.EngineSeed;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class NativeHQSpeedService {

    private static volatile int runStatus = 0;

    public String GetModulName() {
        return "pbhqspeedunit";
    }

    public int GetRunStatus() {
        return runStatus;
    }

    public int GetVersion() {
        return 1;
    }

    public int Init() {
        return 0;
    }

    public int getNativeHQSpeedServicePtr() {
        return System.identityHashCode(this);
    }

    private static JSONArray servers() {
        JSONArray list = new JSONArray();
        for (Object o : EngineSeed.get().list("hqServers")) {
            JSONObject s = (JSONObject) o;
            JSONObject server = new JSONObject();
            server.put("Name", s.getAsString("name"));
            server.put("IP", s.getAsString("address"));
            server.put("Port", s.getAsString("port"));
            list.add(server);
        }
        return list;
    }

    public int GetServerList(String marketCode, byte[] buffer, int bufferlen) {
        JSONObject all = new JSONObject();
        all.put("Servers", servers());
        return EngineCore.fill(buffer, bufferlen, all.toJSONString());
    }

    /** Times the seed's quote servers whose address appears in serverList (all when it is empty). */
    public int RunSpeedTest(final String serverList) {
        final int requestNo = EngineCore.nextRequestNo();
        runStatus = 1;
        EngineCore.post(new Runnable() {
            @Override
            public void run() {
                JSONArray result = new JSONArray();
                for (Object o : servers()) {
                    JSONObject s = (JSONObject) o;
                    String ip = s.getAsString("IP");
                    if (serverList == null || serverList.isEmpty() || serverList.contains(ip)) {
                        s.put("Delay", String.valueOf(EngineProbe.connectTime(ip, Integer.parseInt(s.getAsString("Port")), 1000)));
                        result.add(s);
                    }
                }
                JSONObject reply = new JSONObject();
                reply.put("Servers", result);
                runStatus = 0;
                String json = reply.toJSONString();
                PbModuleCallbackInterface cb = NativeHQSpeedModule.callback;
                if (cb != null) {
                    cb.DataAllReturn(NativeHQSpeedModule.moduleId, 0, 0, 0, requestNo, 1, 0, 1, EngineCore.bytes(json).length, json);
                }
            }
        });
        return requestNo;
    }
}
